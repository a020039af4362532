/*
 * Serializes and parses a fixed header of eleven int fields followed by two long times. toBytes
 * writes the ints through ByteOrderConverter.swapInt and the longs with plain writeLong. fromBytes
 * skips a leading prefix, then reads the same field order back through bytesToInt and bytesToLong.
 * getSize gives the packed length.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class DatabaseHeader {
    int recordCount = 0;

    int pageSize = 0;

    int offsetA = 0;

    int offsetB = 0;

    int offsetC = 0;

    int offsetD = 0;

    int sizeA = 0;

    int sizeB = 0;

    int sizeC = 0;

    int sizeD = 0;

    int sizeE = 0;

    long startTime = 0;

    long endTime = 0;

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        ByteOrderConverter bc = new ByteOrderConverter();

        // Every int is byte-swapped before being written big-endian.
        dos.writeInt(bc.swapInt(recordCount));

        dos.writeInt(bc.swapInt(pageSize));

        dos.writeInt(bc.swapInt(offsetA));

        dos.writeInt(bc.swapInt(offsetB));

        dos.writeInt(bc.swapInt(offsetC));

        dos.writeInt(bc.swapInt(offsetD));

        dos.writeInt(bc.swapInt(sizeA));

        dos.writeInt(bc.swapInt(sizeB));

        dos.writeInt(bc.swapInt(sizeC));

        dos.writeInt(bc.swapInt(sizeD));

        dos.writeInt(bc.swapInt(sizeE));

        // The two times are written as they are by writeLong, without the swap that the ints above
        // get.
        dos.writeLong(startTime);
        dos.writeLong(endTime);

        bos.close();
        dos.close();

        return bos.toByteArray();
    }

    /**
     * Skips the first len bytes of data by reading them back into the start of data itself. This
     * leaves the array unchanged and moves the stream past them; the fields then follow in toBytes
     * order.
     */
    public static DatabaseHeader fromBytes(byte[] data, int len) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        ByteOrderConverter bc = new ByteOrderConverter();

        DatabaseHeader hdr = new DatabaseHeader();

        dis.read(data, 0, len);

        // Sized for the 8-byte times; each int read fills only its first 4 bytes.
        byte[] tmpArr = new byte[8];

        dis.read(tmpArr, 0, 4);
        hdr.recordCount = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.pageSize = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.offsetA = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.offsetB = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.offsetC = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.offsetD = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.sizeA = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.sizeB = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.sizeC = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.sizeD = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 4);
        hdr.sizeE = bc.bytesToInt(tmpArr);

        dis.read(tmpArr, 0, 8);
        hdr.startTime = (long)bc.bytesToLong(tmpArr);

        dis.read(tmpArr, 0, 8);
        hdr.endTime = (long)bc.bytesToLong(tmpArr);

        bis.close();
        dis.close();

        return hdr;
    }

    /**
     * 15 * 4 = 60 bytes, the same as 11 ints of 4 bytes plus 2 longs of 8 bytes, which is the
     * length toBytes produces.
     */
    public static int getSize() {
        return 15 * 4;
    }
}
