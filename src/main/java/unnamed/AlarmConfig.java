package unnamed;

import java.io.IOException;

/**
 * An IP channel's state and encoding abilities (status 0x1401, one per IP channel), 56 bytes:
 * int channel (0-based, over all channels), int status (0 offline), then four
 * ChannelAbilityItem records (resolution 0: none).
 */
public class AlarmConfig {
    public int channel;
    public int status;
    public ChannelAbilityItem[] abilities = new ChannelAbilityItem[4];

    /** Size on the wire. */
    public static int size() {
        return 8 + 4 * ChannelAbilityItem.size();
    }

    /** Reads the record at offset; throws when data is too short. */
    public static AlarmConfig parse(byte[] data, int offset) throws IOException {
        if (offset < 0 || offset + size() > data.length) {
            throw new IOException("short AlarmConfig");
        }
        AlarmConfig config = new AlarmConfig();
        config.channel = ByteUtil.readInt(data, offset);
        config.status = ByteUtil.readInt(data, offset + 4);
        for (int i = 0; i < config.abilities.length; i++) {
            int at = offset + 8 + i * ChannelAbilityItem.size();
            ChannelAbilityItem item = new ChannelAbilityItem();
            item.resolution = ByteUtil.readInt(data, at);
            item.maxFrameRate = ByteUtil.readInt(data, at + 4);
            item.maxBitrate = ByteUtil.readInt(data, at + 8);
            config.abilities[i] = item;
        }
        return config;
    }
}
