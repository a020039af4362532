package unnamed;

/**
 * An on/off setting with a place on the picture, 8 bytes: int enabled (1 on), short x, short y.
 * The OSD items (time 0x211 and channel name 0x212 shown, and where) and the system time shown
 * on the monitor (0x110, its place unused) carry it.
 */
public class FlagField {
    public int enabled;
    public short x;
    public short y;

    /** Size on the wire. */
    public static int size() {
        return 8;
    }
}
