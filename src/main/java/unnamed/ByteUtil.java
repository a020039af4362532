package unnamed;

/**
 * Static helpers for little-endian values in byte arrays, the device's wire order.
 * <p>
 * The readers take the value from the start of the array and ignore any bytes past its width.
 */
class ByteUtil {

    /** Reads a little-endian int from bytes 0 to 3. Example: 04 03 02 01 gives 0x01020304. */
    public static int toInt(byte[] bytes) {
        return (bytes[0] & 0xFF)
                | (bytes[1] & 0xFF) << 8
                | (bytes[2] & 0xFF) << 16
                | (bytes[3] & 0xFF) << 24;
    }

    /** Reads a little-endian short from bytes 0 and 1. Example: 34 12 gives 0x1234. */
    public static short toShort(byte[] bytes) {
        return (short) ((bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8);
    }

    /** Reads a little-endian long from bytes 0 to 7. */
    public static long toLong(byte[] bytes) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = value << 8 | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Writes value into dest at offset and offset + 1, least significant byte first. Example:
     * 0x1234 at offset 2 sets dest[2] = 0x34 and dest[3] = 0x12.
     */
    public static void writeShort(short value, byte[] dest, int offset) {
        dest[offset] = (byte) (value & 0xFF);
        dest[offset + 1] = (byte) (value >> 8 & 0xFF);
    }

    /**
     * Copies bytes from src, starting at srcOffset, to the start of dest: as many as dest holds or
     * src has left, whichever is fewer. src and dest may be the same array (a shift to the left).
     * Example: src 01 02 03 04, dest of 2 bytes, srcOffset 1 gives dest 02 03.
     */
    public static void copyFrom(byte[] src, byte[] dest, int srcOffset) {
        int n = Math.min(dest.length, src.length - srcOffset);
        if (n > 0) {
            System.arraycopy(src, srcOffset, dest, 0, n);
        }
    }

    /** Reads a little-endian int from data at offset. */
    public static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF)
                | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    /** Reads a little-endian long from data at offset. */
    public static long readLong(byte[] data, int offset) {
        return (readInt(data, offset) & 0xFFFFFFFFL) | (long) readInt(data, offset + 4) << 32;
    }

    /** Writes value into dest at offset, least significant byte first. */
    public static void writeLong(long value, byte[] dest, int offset) {
        writeInt((int) value, dest, offset);
        writeInt((int) (value >> 32), dest, offset + 4);
    }

    /** Writes value into dest at offset, least significant byte first. */
    public static void writeInt(int value, byte[] dest, int offset) {
        dest[offset] = (byte) value;
        dest[offset + 1] = (byte) (value >> 8);
        dest[offset + 2] = (byte) (value >> 16);
        dest[offset + 3] = (byte) (value >> 24);
    }

    /**
     * Copies all of src (as much as fits) into dest starting at destOffset. Example: src 01 02,
     * dest of 4 bytes, destOffset 1 gives dest 00 01 02 00.
     */
    public static void copyTo(byte[] src, byte[] dest, int destOffset) {
        int n = Math.min(src.length, dest.length - destOffset);
        if (n > 0) {
            System.arraycopy(src, 0, dest, destOffset, n);
        }
    }
}
