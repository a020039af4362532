package unnamed;

/**
 * The bitrates a resolution can record at, on devices with extended streams (item 0x40D, one
 * per resolution), 64 bytes: int resolution, then 15 int bitrates (kbps; 0: unused).
 */
public class StreamBitrateInfo {
    public int resolution;
    public int[] bitrates = new int[15];

    /** Size on the wire. */
    public static int size() {
        return 64;
    }
}
