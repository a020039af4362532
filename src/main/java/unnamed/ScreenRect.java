/*
 * Packs a rectangle's four short edges into an 8-byte array, two bytes each at offsets 0, 2, 4 and
 * 6 in the order left, top, right, bottom.
 */
package unnamed;

class ScreenRect {
    public short left;
    public short top;
    public short right;
    public short bottom;

    public byte[] toBytes() {
        byte[] bytes = new byte[ScreenRect.getSize()];
        ByteUtil.writeShort(this.left, bytes, 0);
        ByteUtil.writeShort(this.top, bytes, 2);
        ByteUtil.writeShort(this.right, bytes, 4);
        ByteUtil.writeShort(this.bottom, bytes, 6);
        return bytes;
    }

    public static int getSize() {
        return 8;
    }
}
