package unnamed;

/**
 * The 12-byte header of a configuration container (command 3 CONFIG, see ServerClient): the
 * header's own length, the number of item entries that follow it and the container type
 * (1 get, 2 get defaults, 3 set). All three are little-endian ints.
 */
public class PacketHeader {
    public int headerLength = size();
    public int itemCount;
    public int type;

    /** Size of the header on the wire. */
    public static int size() {
        return 12;
    }
}
