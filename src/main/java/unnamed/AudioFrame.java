package unnamed;

/** One audio frame read from a local recording: its data, length and time (ms). */
public class AudioFrame {
    public byte[] data;
    public int length;
    public long timestamp;
}
