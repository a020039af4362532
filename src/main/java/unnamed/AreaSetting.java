package unnamed;

/**
 * A channel's motion detection area (motion item 0x902), 140 bytes: int sensitivity (0 to 7),
 * then the grid: int rows, int columns and 32 row masks (int each, bit c set when column c of
 * that row is watched; rows past the grid's are 0). Little-endian.
 */
public class AreaSetting {
    public int sensitivity;
    public Grid grid = new Grid();

    /** The area's cells: rows by columns, data the row masks (rows * 4 bytes used). */
    public static class Grid {
        public int rows;
        public int columns;
        public byte[] data = new byte[32 * 4];
    }

    /** Size on the wire. */
    public static int size() {
        return 12 + 32 * 4;
    }
}
