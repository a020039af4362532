/*
 * Parses a header at a given offset in a byte array. It reads two single bytes, then a short, an
 * int and two shorts converted by ByteOrderConverter, for 12 bytes. A timestamp and an extra byte
 * follow when the expected length is greater than 12.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

@SuppressWarnings("unused")
class ExtendedHeader {
    public byte kind;
    public byte flags;
    public short widthA;
    public int id;
    public short heightA;
    public short heightB;
    public long timestamp;
    public byte extra;
    public byte[] reserved = new byte[3];
    public int[] values = new int[6];

    public static ExtendedHeader fromBytes(byte[] data, int off, int expLen) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        ExtendedHeader hdr = new ExtendedHeader();

        byte[] tmpArr = new byte[4];
        ByteOrderConverter bc = new ByteOrderConverter();

        // Moves the stream past the first off bytes; reading them into the start of data itself
        // leaves the array unchanged.
        dis.read(data, 0, off);

        hdr.kind = dis.readByte();
        hdr.flags = dis.readByte();
        dis.read(tmpArr, 0, 2);
        hdr.widthA = bc.bytesToShort(tmpArr);
        dis.read(tmpArr, 0, 4);
        hdr.id = bc.bytesToInt(tmpArr);
        dis.read(tmpArr, 0, 2);
        hdr.heightA = bc.bytesToShort(tmpArr);
        dis.read(tmpArr, 0, 2);
        hdr.heightB = bc.bytesToShort(tmpArr);

        // The 4 timestamp bytes fill the first half of an 8-byte array whose last four bytes stay
        // zero before bytesToLong converts it.
        if (12 < expLen) {
            dis.read(tmpArr, 0, 4);
            byte[] timestampBytes = new byte[8];
            System.arraycopy(tmpArr, 0, timestampBytes, 0, 4);
            hdr.timestamp = bc.bytesToLong(timestampBytes);
            hdr.extra = dis.readByte();
        }

        dis.close();
        bis.close();

        return hdr;
    }

}
