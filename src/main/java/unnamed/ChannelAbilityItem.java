package unnamed;

/** One resolution an IP channel can encode (in AlarmConfig), 12 bytes as ChannelSetting. */
public class ChannelAbilityItem {
    public int resolution;
    public int maxFrameRate;
    public int maxBitrate;

    /** Size on the wire. */
    public static int size() {
        return 12;
    }
}
