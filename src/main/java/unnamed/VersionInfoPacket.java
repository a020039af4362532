/*
 * Decodes two 4-byte integers, major then minor, that follow a header of length bytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class VersionInfoPacket {
    int major;
    int minor;

    public static VersionInfoPacket parse(byte[] data, int length)
            throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(byteStream);
        ByteOrderConverter converter = new ByteOrderConverter();

        VersionInfoPacket packet = new VersionInfoPacket();
        // readFully throws EOFException when data holds fewer than length + 8 bytes in total; for
        // example, 10 bytes with length 4 fail on minor.
        input.readFully(data, 0, length);
        byte[] buffer = new byte[4];
        input.readFully(buffer, 0, 4);
        packet.major = converter.toInt(buffer);
        input.readFully(buffer, 0, 4);
        packet.minor = converter.toInt(buffer);

        byteStream.close();
        input.close();
        return packet;
    }
}
