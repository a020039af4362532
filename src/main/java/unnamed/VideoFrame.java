package unnamed;

/**
 * One received video frame waiting in a window's queue: a copy of its data and what the device
 * said of it (channel, times in microseconds, key frame, size, frame and stream numbers, codec).
 */
public class VideoFrame {
    public int channel;
    public byte[] data;
    public int length;
    public long absoluteTime;
    public boolean keyFrame;
    public int width;
    public int height;
    public long relativeTime;
    public ServerClient client;
    public int frameSeq;
    public int videoIndex;
    public int codecType;

    /** Takes the frame's values; data is copied, as the network buffer is reused. */
    public void fill(int channel, byte[] data, int length, long absoluteTime, boolean keyFrame, int width, int height,
            long relativeTime, ServerClient client, int frameSeq, int videoIndex, int codecType) {
        this.channel = channel;
        this.data = new byte[length];
        System.arraycopy(data, 0, this.data, 0, length);
        this.length = length;
        this.absoluteTime = absoluteTime;
        this.keyFrame = keyFrame;
        this.width = width;
        this.height = height;
        this.relativeTime = relativeTime;
        this.client = client;
        this.frameSeq = frameSeq;
        this.videoIndex = videoIndex;
        this.codecType = codecType;
    }

    /** Drops the frame's data and values once it is used. */
    public void recycle() {
        data = null;
        length = 0;
        absoluteTime = 0;
        keyFrame = false;
        width = 0;
        height = 0;
        relativeTime = 0;
        client = null;
        frameSeq = 0;
        videoIndex = 0;
    }
}
