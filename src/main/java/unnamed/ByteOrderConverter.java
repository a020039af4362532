package unnamed;

/**
 * Converts between the device's little-endian wire order and Java values.
 * <p>
 * The readers take the value from the start of the array (index 0 is the least significant
 * byte) and ignore any bytes past the value's width. The swap methods reverse the byte order of
 * a value, so that DataOutputStream's big-endian writeInt/writeShort/writeLong put it on the wire
 * least significant byte first.
 */
class ByteOrderConverter {

    /** Reads a little-endian int from bytes 0 to 3. Example: 04 03 02 01 gives 0x01020304. */
    public int toInt(byte[] bytes) {
        return (bytes[0] & 0xFF)
                | (bytes[1] & 0xFF) << 8
                | (bytes[2] & 0xFF) << 16
                | (bytes[3] & 0xFF) << 24;
    }

    /** Same as {@link #toInt(byte[])}. */
    public int bytesToInt(byte[] bytes) {
        return toInt(bytes);
    }

    /** Reads bytes 0 to 3 as a little-endian unsigned int. Example: FF FF FF FF gives 4294967295. */
    public long toUnsignedInt(byte[] bytes) {
        return toInt(bytes) & 0xFFFFFFFFL;
    }

    /** Reads a little-endian short from bytes 0 and 1. Example: 34 12 gives 0x1234. */
    public short toShort(byte[] bytes) {
        return (short) ((bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8);
    }

    /** Same as {@link #toShort(byte[])}. */
    public short bytesToShort(byte[] bytes) {
        return toShort(bytes);
    }

    /** Reads a little-endian long from bytes 0 to 7. */
    public long toLong(byte[] bytes) {
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = value << 8 | (bytes[i] & 0xFF);
        }
        return value;
    }

    /** Same as {@link #toLong(byte[])}. */
    public long bytesToLong(byte[] bytes) {
        return toLong(bytes);
    }

    /** Returns the two bytes of value, least significant first. Example: 0x1234 gives 34 12. */
    public byte[] shortToBytes(short value) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) (value >> 8 & 0xFF);
        return bytes;
    }

    /** Reverses the byte order of value. Example: 0x01020304 gives 0x04030201. */
    public int swapInt(int value) {
        return Integer.reverseBytes(value);
    }

    /** Same as {@link #swapInt(int)}. */
    public int swap(int value) {
        return swapInt(value);
    }

    /** Same as {@link #swapInt(int)}. */
    public int convert(int value) {
        return swapInt(value);
    }

    /** Same as {@link #swapInt(int)}. */
    public int convertInt(int value) {
        return swapInt(value);
    }
}
