package unnamed;

/**
 * A channel's stream encoding (items 0x401 record stream, 0x402 network sub-stream), 12 bytes:
 * resolution, frame rate, encode type (0 VBR, 1 CBR) and quality (one byte each), int bitrate
 * (kbps), int reserved.
 */
public class ChannelParams {
    public int resolution;
    public int frameRate;
    public byte encodeType;
    public byte quality;
    public int bitrate;
    public int reserved;

    /** Size on the wire. */
    public static int size() {
        return 12;
    }
}
