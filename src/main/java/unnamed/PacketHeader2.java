/*
 * Reads and writes a 12-byte packet header of kind and flags bytes, three shorts and an int
 * checksum. fromBytes skips a prefix of the given length, then reads the fields in order. toBytes
 * writes the same order, using ByteOrderConverter for the shorts and the int.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@SuppressWarnings("unused")
class PacketHeader2 {
    public byte kind;
    public byte flags;
    public short lengthA;
    public short lengthB;
    public short lengthC;
    public int checksum;

    public static PacketHeader2 fromBytes(byte[] data, int length) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        PacketHeader2 hdr = new PacketHeader2();

        byte[] tmpArr = new byte[4];

        ByteOrderConverter bc = new ByteOrderConverter();

        // Skips the first length bytes; reading them into the start of data itself leaves data
        // unchanged and advances the stream.
        dis.read(data, 0, length);

        hdr.kind = dis.readByte();
        hdr.flags = dis.readByte();
        dis.read(tmpArr, 0, 2);
        hdr.lengthA = bc.bytesToShort(tmpArr);
        dis.read(tmpArr, 0, 2);
        hdr.lengthB = bc.bytesToShort(tmpArr);
        dis.read(tmpArr, 0, 2);
        hdr.lengthC = bc.bytesToShort(tmpArr);
        dis.read(tmpArr, 0, 4);
        hdr.checksum = bc.bytesToInt(tmpArr);

        dis.close();
        bis.close();

        return hdr;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        ByteOrderConverter bc = new ByteOrderConverter();

        dos.writeByte(kind);
        dos.writeByte(flags);
        // Only the first 2 bytes of each shortToBytes result are written.
        dos.write(bc.shortToBytes(lengthA), 0, 2);
        dos.write(bc.shortToBytes(lengthB), 0, 2);
        dos.write(bc.shortToBytes(lengthC), 0, 2);
        dos.writeInt(bc.swapInt(checksum));

        byte[] retVal = bos.toByteArray();

        dos.close();
        bos.close();

        return retVal;
    }

    /**
     * 1 + 1 + 2 + 2 + 2 + 4 = 12 bytes, which matches what toBytes writes.
     */
    public static int getSize() {
        return 12;
    }

}
