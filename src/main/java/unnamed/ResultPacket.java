/*
 * Decodes a 16-byte result record that follows a header of headerLength bytes: result code,
 * timestamp, sequence and length, 4 bytes each through ByteOrderConverter.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class ResultPacket {
    public int resultCode;
    public long timestamp;
    public int sequence;
    public int length;

    public static ResultPacket parse(byte[] data, int headerLength)
            throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(
                data);

        DataInputStream input = new DataInputStream(byteStream);

        ByteOrderConverter converter = new ByteOrderConverter();

        byte[] buffer = new byte[4];
        ResultPacket packet = new ResultPacket();

        input.read(data, 0, headerLength);

        // readFully throws EOFException if fewer than 16 bytes remain after the header.
        input.readFully(buffer, 0, 4);
        packet.resultCode = converter.toInt(buffer);

        input.readFully(buffer, 0, 4);

        // Only timestamp uses toUnsignedInt and a long field; the other three fields are ints from
        // toInt.
        packet.timestamp = converter.toUnsignedInt(buffer);

        input.readFully(buffer, 0, 4);
        packet.sequence = converter.toInt(buffer);

        input.readFully(buffer, 0, 4);
        packet.length = converter.toInt(buffer);
        input.close();
        byteStream.close();
        return packet;
    }
}
