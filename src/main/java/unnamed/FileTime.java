/*
 * Holds a 64-bit count of 100-nanosecond units, split into an unsigned low half and a signed high
 * int. It converts that count to and from epoch milliseconds, and to and from 8 bytes written low
 * half first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class FileTime {
    /**
     * Kept within 0..2^32-1, because setMillis and fromBytes both mask it.
     */
    public long low;
    public int high;

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        ByteOrderConverter byteOrderConverter = new ByteOrderConverter();
        dataOutputStream.writeInt(byteOrderConverter.swapInt((int) this.low));
        dataOutputStream.writeInt(byteOrderConverter.swapInt(this.high));
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        dataOutputStream.close();
        byteArrayOutputStream.close();
        return byteArray;
    }

    public static int getSize() {
        return 8;
    }

    public static FileTime fromBytes(byte[] data, int off) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        FileTime fileTime = new FileTime();
        ByteOrderConverter byteOrderConverter = new ByteOrderConverter();
        byte[] buffer = new byte[4];
        dataInputStream.read(data, 0, off);
        dataInputStream.read(buffer, 0, 4);
        fileTime.low = (byteOrderConverter.bytesToInt(buffer) & 0xFFFFFFFFL);
        dataInputStream.read(buffer, 0, 4);
        fileTime.high = byteOrderConverter.bytesToInt(buffer);
        dataInputStream.close();
        byteArrayInputStream.close();
        return fileTime;
    }

    public void setMillis(long timestamp) {
        // Adds the fixed offset and scales milliseconds to 100-nanosecond units: millis 0 gives
        // 116444736000000000, so high is 27111902 and low is 3577643008.
        long fileTime = (timestamp + 11644473600000L) * 10000L;
        high = (int) (fileTime >>32 & 0xFFFFFFFF);
        low = (fileTime & 0xFFFFFFFFL);
    }

    public long getMillis() {
        // The integer division drops any part smaller than a millisecond.
        return getValue() / 10000L - 11644473600000L;
    }

    public long getValue() {
        // Shifting the high int left by 32 discards its sign extension, and low fills the bottom
        // 32 bits.
        long high64L = ((long)(high & 0xFFFFFFFF))<<32L;
        return (high64L & 0xFFFFFFFFFFFFFFFFL) | (low & 0xFFFFFFFFFFFFFFFFL);
    }
}
