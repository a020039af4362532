package unnamed;

/**
 * The sub-stream's limits (item 0xFC1F), 32 bytes of ints: resolution mask (each bit set is a
 * resolution id the page offers: 1 QCIF and so on), default resolution, PAL and NTSC most frames a second,
 * PAL and NTSC default frame rates, PAL and NTSC resource limits (frames a second over all
 * channels at CIF).
 */
public class CapsInfo {
    public int resolutionMask;
    public int defaultResolution;
    public int palMaxFrameRate;
    public int ntscMaxFrameRate;
    public int palDefaultFrameRate;
    public int ntscDefaultFrameRate;
    public int palResourceLimit;
    public int ntscResourceLimit;

    /** Size on the wire. */
    public static int size() {
        return 32;
    }
}
