package unnamed;

import java.util.Arrays;

/**
 * A 16-byte GUID-like id, laid out as on the wire: a 4-byte int, two 2-byte shorts (all three
 * little-endian) and 8 raw bytes. Its text form is the usual
 * XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX without braces.
 */
public class CaptureFrame {
    public int data1;
    public short data2;
    public short data3;
    public byte[] data4 = new byte[8];

    /** Returns an id with every byte 0, the same as {@code new CaptureFrame()}. */
    public static CaptureFrame createEmpty() {
        return new CaptureFrame();
    }

    /** A new id, different from every other (a request's own id, FaceSearchPanel's face images). */
    public static CaptureFrame create() {
        return fromString(java.util.UUID.randomUUID().toString());
    }

    /** Size of the id on the wire. */
    public static int getSize() {
        return 16;
    }

    /** Reads the 16 bytes that start at offset off of data. */
    public static CaptureFrame fromBytes(byte[] data, int off) {
        CaptureFrame frame = new CaptureFrame();
        frame.data1 = (data[off] & 0xFF)
                | (data[off + 1] & 0xFF) << 8
                | (data[off + 2] & 0xFF) << 16
                | (data[off + 3] & 0xFF) << 24;
        frame.data2 = (short) ((data[off + 4] & 0xFF) | (data[off + 5] & 0xFF) << 8);
        frame.data3 = (short) ((data[off + 6] & 0xFF) | (data[off + 7] & 0xFF) << 8);
        System.arraycopy(data, off + 8, frame.data4, 0, 8);
        return frame;
    }

    /** Returns the 16 bytes in the layout fromBytes reads. */
    public byte[] toBytes() {
        byte[] bytes = new byte[getSize()];
        bytes[0] = (byte) data1;
        bytes[1] = (byte) (data1 >> 8);
        bytes[2] = (byte) (data1 >> 16);
        bytes[3] = (byte) (data1 >> 24);
        bytes[4] = (byte) data2;
        bytes[5] = (byte) (data2 >> 8);
        bytes[6] = (byte) data3;
        bytes[7] = (byte) (data3 >> 8);
        System.arraycopy(data4, 0, bytes, 8, 8);
        return bytes;
    }

    /**
     * Parses the text form without braces, in either letter case. Example:
     * "00000001-0002-0003-0405-060708090A0B" gives data1 1, data2 2, data3 3 and data4 04 05 06 07
     * 08 09 0A 0B. Null or malformed text gives the empty id.
     */
    public static CaptureFrame fromString(String text) {
        CaptureFrame frame = new CaptureFrame();
        if (text == null) {
            return frame;
        }
        text = text.trim();
        if (text.length() != 36 || text.charAt(8) != '-' || text.charAt(13) != '-'
                || text.charAt(18) != '-' || text.charAt(23) != '-') {
            return frame;
        }
        String hex = text.substring(0, 8) + text.substring(9, 13) + text.substring(14, 18)
                + text.substring(19, 23) + text.substring(24);
        byte[] raw = new byte[16];
        for (int i = 0; i < 16; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return new CaptureFrame();
            }
            raw[i] = (byte) (high << 4 | low);
        }
        // The text gives the first three groups most significant byte first.
        frame.data1 = (raw[0] & 0xFF) << 24 | (raw[1] & 0xFF) << 16 | (raw[2] & 0xFF) << 8
                | (raw[3] & 0xFF);
        frame.data2 = (short) ((raw[4] & 0xFF) << 8 | (raw[5] & 0xFF));
        frame.data3 = (short) ((raw[6] & 0xFF) << 8 | (raw[7] & 0xFF));
        System.arraycopy(raw, 8, frame.data4, 0, 8);
        return frame;
    }

    /** Returns the upper-case text form without braces, the form fromString reads. */
    @Override
    public String toString() {
        return String.format("%08X-%04X-%04X-%02X%02X-%02X%02X%02X%02X%02X%02X",
                data1, data2 & 0xFFFF, data3 & 0xFFFF,
                data4[0], data4[1], data4[2], data4[3],
                data4[4], data4[5], data4[6], data4[7]);
    }

    /** Two ids are equal when all 16 bytes are. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CaptureFrame)) {
            return false;
        }
        CaptureFrame frame = (CaptureFrame) other;
        return data1 == frame.data1 && data2 == frame.data2 && data3 == frame.data3
                && Arrays.equals(data4, frame.data4);
    }

    @Override
    public int hashCode() {
        int result = data1;
        result = 31 * result + data2;
        result = 31 * result + data3;
        result = 31 * result + Arrays.hashCode(data4);
        return result;
    }
}
