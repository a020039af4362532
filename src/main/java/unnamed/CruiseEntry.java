package unnamed;

/**
 * One cruise of a channel as a type-6 device lists them (configuration item 0xF840 + channel
 * from 0; the item's count is the number of cruises), 44 bytes: int number (from 1), int
 * stepCount, int stepOffset (where its CruiseStepEntry records start in the item's data, after
 * all the entries), then the name, 32 bytes of UTF-8 text, NUL-padded. Little-endian;
 * PacketCodec.parseCruiseEntry reads it.
 */
public class CruiseEntry {
    public int number;
    public int stepCount;
    public int stepOffset;
    public byte[] name = new byte[32];

    /** Size of an entry on the wire. */
    public static int size() {
        return 44;
    }
}
