package unnamed;

/**
 * How the record streams share the device's encoder at HD1 and D1 (item 0x409), 12 bytes: int
 * mode, long channelMask (bit n for channel n + 1). In mode 1 only the channels in channelMask
 * record D1 at the full frame rate; the others, and HD1, get a quarter of it.
 */
public class ChannelRecordRule {
    public int mode;
    public long channelMask;

    /** Size on the wire. */
    public static int size() {
        return 12;
    }
}
