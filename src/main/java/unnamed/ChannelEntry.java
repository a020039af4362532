package unnamed;

/**
 * One item entry of a configuration container, 12 bytes after the PacketHeader: short item id,
 * short count of elements, short element size, 2 bytes padding, int length of the item's data
 * block (count * element size, 0 in a get request). All little-endian. The data blocks follow all
 * the entries, in entry order.
 */
public class ChannelEntry {
    public short id;
    public short count;
    public short elementSize;
    public int length;

    /** Size of an entry on the wire. */
    public static int size() {
        return 12;
    }
}
