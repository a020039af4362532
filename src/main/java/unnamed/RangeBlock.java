package unnamed;

/**
 * A storage entry (item 295): 32 bytes of UTF-8 name, NUL-padded, then int quota and int used
 * (both in MB).
 */
public class RangeBlock {
    public byte[] data = new byte[32];
    public int quota;
    public int used;

    /** Size on the wire. */
    public static int size() {
        return 40;
    }
}
