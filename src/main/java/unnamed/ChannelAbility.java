package unnamed;

/**
 * The resolutions a channel can record, on devices with extended streams (item 0x40E, one per
 * channel), 4 bytes: int resolutionMask (bits as CapsInfo's).
 */
public class ChannelAbility {
    public int resolutionMask;

    /** Size on the wire. */
    public static int size() {
        return 4;
    }
}
