/*
 * Decodes a fixed-layout channel record from a byte array into public fields. It skips the first
 * length bytes, then reads each field in wire order, converting every 4-byte integer with
 * ByteOrderConverter.toInt.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class ChannelInfoPacket2 {
    public int sessionId;
    public int channelId;
    public int streamType;
    public int width;
    public int height;
    public int frameRate;
    public int bitRate;
    public int keyInterval;
    /**
     * The eight raw bytes are kept as read; no text decoding is done here.
     */
    public byte[] nameBytes = new byte[8];
    public int encodeMode;
    public byte enableFlag;
    public byte[] reservedBytes = new byte[3];
    public int extraValue;
    public byte endFlag;
    public byte[] trailerBytes = new byte[3];
    public int[] offsets = new int[2];

    public static ChannelInfoPacket2 parse(byte[] data, int length)
            throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(byteStream);
        ChannelInfoPacket2 packet = new ChannelInfoPacket2();
        ByteOrderConverter converter = new ByteOrderConverter();
        byte[] buffer = new byte[4];

        // Reading from the stream into its own backing array at offset 0 copies the bytes onto
        // themselves, so the only effect is to move the stream past the first length bytes; with
        // length 12, sessionId is taken from bytes 12 to 15.
        input.read(data, 0, length);
        // One 4-byte buffer is reused for every integer field, each read overwriting it before
        // toInt converts it.
        input.read(buffer, 0, 4);

        packet.sessionId = converter.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.channelId = converter.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.streamType = converter.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.width = converter.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.height = converter.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.frameRate = converter.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.bitRate = converter.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.keyInterval = converter.toInt(buffer);
        input.read(packet.nameBytes, 0, 8);
        input.read(buffer, 0, 4);
        packet.encodeMode = converter.toInt(buffer);
        // readByte throws EOFException if the data ends here, while the read calls used for
        // multi-byte fields return short instead of throwing.
        packet.enableFlag = input.readByte();
        input.read(packet.reservedBytes, 0, 3);
        input.read(buffer, 0, 4);
        packet.extraValue = converter.toInt(buffer);
        packet.endFlag = input.readByte();

        input.close();
        byteStream.close();
        return packet;
    }
}
