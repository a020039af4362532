package unnamed;

/**
 * A channel's stream encoding on hybrid and IP devices (items 0x40A, 0x40C), 16 bytes: int
 * resolution, short frame rate, byte encode type (0 VBR, 1 CBR), byte quality, int bitrate
 * (kbps), int reserved.
 */
public class ChannelSettingV2 {
    public int resolution;
    public short frameRate;
    public byte encodeType;
    public byte quality;
    public int bitrate;
    public int reserved;

    /** Size on the wire. */
    public static int size() {
        return 16;
    }
}
