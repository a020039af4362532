package unnamed;

/**
 * One resolution a local channel can encode, with its most frames a second and bitrate (status
 * 0x6000E, per channel one per stream), 12 bytes: int resolution, int max frame rate, int max
 * bitrate (kbps).
 */
public class ChannelSetting {
    public int resolution;
    public int maxFrameRate;
    public int maxBitrate;

    /** Size on the wire. */
    public static int size() {
        return 12;
    }
}
