/*
 * Packs and unpacks a 20-byte packet: two ints passed through ByteOrderConverter, 4 reserved
 * bytes, one flag byte and 7 payload bytes. toBytes and parse use the same field order, and parse
 * first skips a prefix of the given size.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class PacketInfo {
    public int sessionId;
    public int sequence;
    public byte[] reserved = new byte[4];
    public byte flag;
    public byte[] payload = new byte[7];

    /**
     * 4 + 4 + 4 + 1 + 7 = 20. This holds only while reserved and payload keep their lengths of 4
     * and 7.
     */
    public static int getSize() {
        return 20;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(stream);
        ByteOrderConverter order = new ByteOrderConverter();

        // The swapInt results are written directly, so the fields keep their values.
        writer.writeInt(order.swapInt(sessionId));
        writer.writeInt(order.swapInt(sequence));
        writer.write(reserved);
        writer.writeByte(flag);
        writer.write(payload);
        byte[] data = stream.toByteArray();
        writer.close();
        stream.close();

        return data;
    }

    public static PacketInfo parse(byte[] bytes, int size) throws IOException {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        DataInputStream reader = new DataInputStream(stream);
        // For each int, only the first 4 bytes of this buffer are filled before toInt converts it.
        byte[] buffer = new byte[8];
        ByteOrderConverter order = new ByteOrderConverter();
        PacketInfo info = new PacketInfo();

        // skip the leading bytes before the packet fields
        reader.read(bytes, 0, size);
        reader.read(buffer, 0, 4);
        info.sessionId = order.toInt(buffer);
        reader.read(buffer, 0, 4);
        info.sequence = order.toInt(buffer);
        // reserved and payload are filled in place, so their array lengths decide how many bytes
        // are read.
        reader.read(info.reserved, 0, info.reserved.length);
        info.flag = reader.readByte();
        reader.read(info.payload, 0, info.payload.length);
        reader.close();
        stream.close();

        return info;
    }
}
