package unnamed;

import java.io.IOException;

/**
 * An IP channel's record bitrate limit (item 0x40B, one per IP channel), 8 bytes: int limitMode
 * (1: the bitrate may not exceed maxBitrate), int maxBitrate (kbps).
 */
public class ChannelAlarmLimit {
    public int limitMode;
    public int maxBitrate;

    /** Size on the wire. */
    public static int size() {
        return 8;
    }

    /** Reads the record at offset; throws when data is too short. */
    public static ChannelAlarmLimit parse(byte[] data, int offset) throws IOException {
        if (offset < 0 || offset + size() > data.length) {
            throw new IOException("short ChannelAlarmLimit");
        }
        ChannelAlarmLimit limit = new ChannelAlarmLimit();
        limit.limitMode = ByteUtil.readInt(data, offset);
        limit.maxBitrate = ByteUtil.readInt(data, offset + 4);
        return limit;
    }
}
