package unnamed;

import java.io.IOException;

/**
 * A channel's stream as applied at once (live apply, and the device's answer, status 0x6000F),
 * 8 bytes: int resolution, short frame rate, short bitrate (kbps).
 */
public class ChannelState {
    public int resolution;
    public short frameRate;
    public short bitrate;

    /** Size on the wire. */
    public static int size() {
        return 8;
    }

    /** Reads the record at offset; throws when data is too short. */
    public static ChannelState parse(byte[] data, int offset) throws IOException {
        if (offset < 0 || offset + size() > data.length) {
            throw new IOException("short ChannelState");
        }
        ChannelState state = new ChannelState();
        state.resolution = ByteUtil.readInt(data, offset);
        state.frameRate = (short) ((data[offset + 4] & 0xFF) | (data[offset + 5] & 0xFF) << 8);
        state.bitrate = (short) ((data[offset + 6] & 0xFF) | (data[offset + 7] & 0xFF) << 8);
        return state;
    }
}
