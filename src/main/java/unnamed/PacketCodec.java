/*
 * Moves configuration records between byte arrays and their model objects with hand-written
 * little-endian helpers, field by field at fixed offsets from the position given. Readers build a
 * fresh object. Writers fill dest and return offset plus the record type's size(), so a container
 * is written by chaining calls, each starting at the position the last one returned: header, then
 * entries, then element records. Nothing checks bounds, so an offset or a record that runs past
 * the array ends in ArrayIndexOutOfBoundsException.
 */
package unnamed;

/**
 * Reads and writes the parts of a configuration container (PacketHeader, ChannelEntry and the
 * element records) at a position in a byte array, little-endian as on the wire. The writers
 * return the position just after what they wrote.
 */
public class PacketCodec {

    /** Reads the container header that starts at offset. */
    public static PacketHeader readHeader(byte[] data, int offset) {
        PacketHeader header = new PacketHeader();
        // Three ints at 0, 4 and 8: header length, item count and type.
        header.headerLength = readInt(data, offset);
        header.itemCount = readInt(data, offset + 4);
        header.type = readInt(data, offset + 8);
        return header;
    }

    /** Reads the item entry that starts at offset. */
    public static ChannelEntry readEntry(byte[] data, int offset) {
        ChannelEntry entry = new ChannelEntry();
        // Three shorts at 0, 2 and 4, then the length as an int at 8; bytes 6 and 7 are skipped on
        // reading.
        entry.id = readShort(data, offset);
        entry.count = readShort(data, offset + 2);
        entry.elementSize = readShort(data, offset + 4);
        entry.length = readInt(data, offset + 8);
        return entry;
    }

    /** Reads the name that starts at offset. */
    public static NameBlock readName(byte[] data, int offset) {
        NameBlock name = new NameBlock();
        // Copies NameBlock.size() bytes, 32, as they are; the text is not decoded and its NUL
        // padding stays.
        System.arraycopy(data, offset, name.bytes, 0, NameBlock.size());
        return name;
    }

    /** Reads the preset entry (PresetEntry) that starts at offset. */
    public static PresetEntry parsePresetEntry(byte[] data, int offset) {
        PresetEntry entry = new PresetEntry();
        // State at 0, number at 4, then as many name bytes as entry.name holds, starting at 8.
        entry.state = readInt(data, offset);
        entry.number = readInt(data, offset + 4);
        System.arraycopy(data, offset + 8, entry.name, 0, entry.name.length);
        return entry;
    }

    /** Reads the cruise entry (CruiseEntry) that starts at offset. */
    public static CruiseEntry parseCruiseEntry(byte[] data, int offset) {
        CruiseEntry entry = new CruiseEntry();
        // Number at 0, step count at 4, step offset at 8, then the name bytes from 12.
        entry.number = readInt(data, offset);
        entry.stepCount = readInt(data, offset + 4);
        entry.stepOffset = readInt(data, offset + 8);
        System.arraycopy(data, offset + 12, entry.name, 0, entry.name.length);
        return entry;
    }

    /** Reads the cruise step (CruiseStepEntry) that starts at offset. */
    public static CruiseStepEntry parseCruiseStepEntry(byte[] data, int offset) {
        CruiseStepEntry step = new CruiseStepEntry();
        // Three ints: number, dwell time and speed at 0, 4 and 8.
        step.number = readInt(data, offset);
        step.dwellTime = readInt(data, offset + 4);
        step.speed = readInt(data, offset + 8);
        return step;
    }

    /** Writes header at offset. */
    public static int write(PacketHeader header, byte[] dest, int offset) {
        writeInt(header.headerLength, dest, offset);
        writeInt(header.itemCount, dest, offset + 4);
        writeInt(header.type, dest, offset + 8);
        // Returns the position after the header so that the first entry can be written there.
        return offset + PacketHeader.size();
    }

    /** Writes entry at offset; the padding bytes are written as 0. */
    public static int write(ChannelEntry entry, byte[] dest, int offset) {
        ByteUtil.writeShort(entry.id, dest, offset);
        ByteUtil.writeShort(entry.count, dest, offset + 2);
        ByteUtil.writeShort(entry.elementSize, dest, offset + 4);
        ByteUtil.writeShort((short) 0, dest, offset + 6);
        writeInt(entry.length, dest, offset + 8);
        return offset + ChannelEntry.size();
    }

    /** Reads the long name (TextBlock) that starts at offset. */
    public static TextBlock readTextBlock(byte[] data, int offset) {
        TextBlock text = new TextBlock();
        System.arraycopy(data, offset, text.data, 0, TextBlock.size());
        return text;
    }

    /** Reads the FlagField that starts at offset. */
    public static FlagField readFlagField(byte[] data, int offset) {
        FlagField field = new FlagField();
        field.enabled = readInt(data, offset);
        field.x = readShort(data, offset + 4);
        field.y = readShort(data, offset + 6);
        return field;
    }

    /** Reads the storage entry (RangeBlock) that starts at offset. */
    public static RangeBlock readRangeBlock(byte[] data, int offset) {
        RangeBlock range = new RangeBlock();
        System.arraycopy(data, offset, range.data, 0, range.data.length);
        range.quota = readInt(data, offset + 32);
        range.used = readInt(data, offset + 36);
        return range;
    }

    /** Reads the WeekSchedule that starts at offset. */
    public static WeekSchedule readWeekSchedule(byte[] data, int offset) {
        WeekSchedule week = new WeekSchedule();
        for (int day = 0; day < 7; day++) {
            for (int hour = 0; hour < 24; hour++) {
                // Each of the 7 × 24 hour slots is 8 bytes, so the block is 1344 bytes; day 1,
                // hour 2 sits at (24 + 2) * 8 = 208. The low int is masked before the high int is
                // shifted in, as in readLong.
                int at = offset + (day * 24 + hour) * 8;
                week.days[day].hours[hour] = (readInt(data, at) & 0xFFFFFFFFL) | (long) readInt(data, at + 4) << 32;
            }
        }
        return week;
    }

    /** Reads the AccountRecord that starts at offset. */
    public static AccountRecord readAccount(byte[] data, int offset) {
        AccountRecord record = new AccountRecord();
        // Layout: username 0–31, password 32–63, user type 64, MAC binding flag 68, MAC address
        // 72–77, permissions 80, then six channel masks.
        System.arraycopy(data, offset, record.username, 0, 32);
        System.arraycopy(data, offset + 32, record.password, 0, 32);
        record.userType = readInt(data, offset + 64);
        record.macBound = readInt(data, offset + 68);
        System.arraycopy(data, offset + 72, record.macAddress, 0, 6);
        record.permissions = readInt(data, offset + 80);
        int at = offset + 88;
        // Six 8-byte masks follow at 88, 96 and so on up to 128, so the read ends at byte 136.
        record.liveviewChannelMask = readLong(data, at);
        record.manualRecordChannelMask = readLong(data, at + 8);
        record.playbackChannelMask = readLong(data, at + 16);
        record.backupChannelMask = readLong(data, at + 24);
        record.ptzChannelMask = readLong(data, at + 32);
        record.remoteLiveviewChannelMask = readLong(data, at + 40);
        return record;
    }

    /** Writes name at offset. */
    public static int write(NameBlock name, byte[] dest, int offset) {
        // Copies exactly 32 bytes; name.bytes must hold at least that many, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(name.bytes, 0, dest, offset, NameBlock.size());
        return offset + NameBlock.size();
    }

    /** Writes field at offset. */
    public static int write(FlagField field, byte[] dest, int offset) {
        writeInt(field.enabled, dest, offset);
        // enabled at 0, x at 4 and y at 6, mirroring readFlagField.
        ByteUtil.writeShort(field.x, dest, offset + 4);
        ByteUtil.writeShort(field.y, dest, offset + 6);
        return offset + FlagField.size();
    }

    /** Writes week at offset. */
    public static int write(WeekSchedule week, byte[] dest, int offset) {
        for (int day = 0; day < 7; day++) {
            for (int hour = 0; hour < 24; hour++) {
                // Mirrors readWeekSchedule: each slot goes out low int first, at (day * 24 + hour)
                // * 8.
                writeLong(week.days[day].hours[hour], dest, offset + (day * 24 + hour) * 8);
            }
        }
        return offset + WeekSchedule.size();
    }

    /** Writes record at offset; the padding bytes are written as 0. */
    public static int write(AccountRecord record, byte[] dest, int offset) {
        System.arraycopy(record.username, 0, dest, offset, 32);
        System.arraycopy(record.password, 0, dest, offset + 32, 32);
        writeInt(record.userType, dest, offset + 64);
        writeInt(record.macBound, dest, offset + 68);
        // Uses the same offsets as readAccount, so a record that is read and written back keeps
        // the bytes these fields cover.
        System.arraycopy(record.macAddress, 0, dest, offset + 72, 6);
        writeInt(record.permissions, dest, offset + 80);
        int at = offset + 88;
        writeLong(record.liveviewChannelMask, dest, at);
        writeLong(record.manualRecordChannelMask, dest, at + 8);
        writeLong(record.playbackChannelMask, dest, at + 16);
        writeLong(record.backupChannelMask, dest, at + 24);
        writeLong(record.ptzChannelMask, dest, at + 32);
        writeLong(record.remoteLiveviewChannelMask, dest, at + 40);
        return offset + AccountRecord.size();
    }

    /** Reads the ChannelParams that starts at offset. */
    public static ChannelParams readChannelParams(byte[] data, int offset) {
        ChannelParams params = new ChannelParams();
        // Resolution and frame rate are read as unsigned bytes, 0 to 255; encode type and quality
        // stay signed, so a byte 0xFF reads as -1 there.
        params.resolution = data[offset] & 0xFF;
        params.frameRate = data[offset + 1] & 0xFF;
        params.encodeType = data[offset + 2];
        params.quality = data[offset + 3];
        params.bitrate = readInt(data, offset + 4);
        params.reserved = readInt(data, offset + 8);
        return params;
    }

    /** Reads the ChannelSettingV2 that starts at offset. */
    public static ChannelSettingV2 readChannelSettingV2(byte[] data, int offset) {
        ChannelSettingV2 setting = new ChannelSettingV2();
        // Resolution int at 0, frame rate short at 4, encode type and quality bytes at 6 and 7,
        // bitrate at 8, reserved at 12.
        setting.resolution = readInt(data, offset);
        setting.frameRate = readShort(data, offset + 4);
        setting.encodeType = data[offset + 6];
        setting.quality = data[offset + 7];
        setting.bitrate = readInt(data, offset + 8);
        setting.reserved = readInt(data, offset + 12);
        return setting;
    }

    /** Reads the ChannelSetting that starts at offset. */
    public static ChannelSetting readChannelSetting(byte[] data, int offset) {
        ChannelSetting setting = new ChannelSetting();
        // Three ints at 0, 4 and 8.
        setting.resolution = readInt(data, offset);
        setting.maxFrameRate = readInt(data, offset + 4);
        setting.maxBitrate = readInt(data, offset + 8);
        return setting;
    }

    /** Reads the ChannelRecordRule that starts at offset. */
    public static ChannelRecordRule readRecordRule(byte[] data, int offset) {
        ChannelRecordRule rule = new ChannelRecordRule();
        rule.mode = readInt(data, offset);
        // The mask is a long that starts at 4, right after the mode, and is read low int first.
        rule.channelMask = readLong(data, offset + 4);
        return rule;
    }

    /** Reads the StreamBitrateInfo that starts at offset. */
    public static StreamBitrateInfo readStreamBitrateInfo(byte[] data, int offset) {
        StreamBitrateInfo info = new StreamBitrateInfo();
        info.resolution = readInt(data, offset);
        // Reads as many ints as info.bitrates holds, the i-th at offset + 4 + i * 4; with 3 slots
        // they lie at 4, 8 and 12.
        for (int i = 0; i < info.bitrates.length; i++) {
            info.bitrates[i] = readInt(data, offset + 4 + i * 4);
        }
        return info;
    }

    /** Reads the ChannelAbility that starts at offset. */
    public static ChannelAbility readChannelAbility(byte[] data, int offset) {
        ChannelAbility ability = new ChannelAbility();
        ability.resolutionMask = readInt(data, offset);
        return ability;
    }

    /** Reads the CapsInfo that starts at offset. */
    public static CapsInfo readCapsInfo(byte[] data, int offset) {
        CapsInfo caps = new CapsInfo();
        // Eight ints at 0 to 28, in steps of 4.
        caps.resolutionMask = readInt(data, offset);
        caps.defaultResolution = readInt(data, offset + 4);
        caps.palMaxFrameRate = readInt(data, offset + 8);
        caps.ntscMaxFrameRate = readInt(data, offset + 12);
        caps.palDefaultFrameRate = readInt(data, offset + 16);
        caps.ntscDefaultFrameRate = readInt(data, offset + 20);
        caps.palResourceLimit = readInt(data, offset + 24);
        caps.ntscResourceLimit = readInt(data, offset + 28);
        return caps;
    }

    /** Reads the EmailConfig that starts at offset. */
    public static EmailConfig readEmailConfig(byte[] data, int offset) {
        EmailConfig config = new EmailConfig();
        // Layout: SMTP server 0–63, port 64, ssl 68, sender 72–135, password 136–167.
        System.arraycopy(data, offset, config.smtpServer, 0, 64);
        config.port = readInt(data, offset + 64);
        config.ssl = readInt(data, offset + 68);
        System.arraycopy(data, offset + 72, config.sender, 0, 64);
        System.arraycopy(data, offset + 136, config.password, 0, 32);
        return config;
    }

    /** Reads the RecvEmailItem that starts at offset. */
    public static RecvEmailItem readRecvEmailItem(byte[] data, int offset) {
        RecvEmailItem item = new RecvEmailItem();
        // Copies RecvEmailItem.size() bytes into address, which must be at least that long.
        System.arraycopy(data, offset, item.address, 0, RecvEmailItem.size());
        return item;
    }

    /** Writes params at offset. */
    public static int write(ChannelParams params, byte[] dest, int offset) {
        // The (byte) casts keep only the low 8 bits: a resolution of 300 goes out as 44.
        dest[offset] = (byte) params.resolution;
        dest[offset + 1] = (byte) params.frameRate;
        dest[offset + 2] = params.encodeType;
        dest[offset + 3] = params.quality;
        writeInt(params.bitrate, dest, offset + 4);
        writeInt(params.reserved, dest, offset + 8);
        return offset + ChannelParams.size();
    }

    /** Writes setting at offset. */
    public static int write(ChannelSettingV2 setting, byte[] dest, int offset) {
        writeInt(setting.resolution, dest, offset);
        ByteUtil.writeShort(setting.frameRate, dest, offset + 4);
        // Uses the same offsets as readChannelSettingV2.
        dest[offset + 6] = setting.encodeType;
        dest[offset + 7] = setting.quality;
        writeInt(setting.bitrate, dest, offset + 8);
        writeInt(setting.reserved, dest, offset + 12);
        return offset + ChannelSettingV2.size();
    }

    /** Writes config at offset. */
    public static int write(EmailConfig config, byte[] dest, int offset) {
        // Uses the same offsets as readEmailConfig; each byte array must be at least as long as
        // its slot.
        System.arraycopy(config.smtpServer, 0, dest, offset, 64);
        writeInt(config.port, dest, offset + 64);
        writeInt(config.ssl, dest, offset + 68);
        System.arraycopy(config.sender, 0, dest, offset + 72, 64);
        System.arraycopy(config.password, 0, dest, offset + 136, 32);
        return offset + EmailConfig.size();
    }

    /** Writes item at offset. */
    public static int write(RecvEmailItem item, byte[] dest, int offset) {
        System.arraycopy(item.address, 0, dest, offset, RecvEmailItem.size());
        return offset + RecvEmailItem.size();
    }

    private static long readLong(byte[] data, int offset) {
        // The low int is masked to 32 unsigned bits before joining; otherwise a low half of
        // 0xFFFFFFFF would sign-extend, and with a high half of 0 the result would be -1 instead
        // of 4294967295.
        return (readInt(data, offset) & 0xFFFFFFFFL) | (long) readInt(data, offset + 4) << 32;
    }

    private static void writeLong(long value, byte[] dest, int offset) {
        // Low 32 bits first, then the high 32; the cast to int drops everything above them.
        writeInt((int) value, dest, offset);
        writeInt((int) (value >> 32), dest, offset + 4);
    }

    private static int readInt(byte[] data, int offset) {
        // Each byte is masked with 0xFF before shifting so that its sign does not spread; bytes 01
        // 00 00 80 give 0x80000001, which is -2147483647.
        return (data[offset] & 0xFF)
                | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    private static short readShort(byte[] data, int offset) {
        // The result is signed: bytes 00 80 give -32768, so callers that want 0–65535 must mask
        // with 0xFFFF.
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    private static void writeInt(int value, byte[] dest, int offset) {
        // Lowest byte first; each cast keeps the 8 bits that the shift brought down.
        dest[offset] = (byte) value;
        dest[offset + 1] = (byte) (value >> 8);
        dest[offset + 2] = (byte) (value >> 16);
        dest[offset + 3] = (byte) (value >> 24);
    }
    /** Reads the PTZ link (PtzLink) that starts at offset. */
    public static PtzLink readPtzLink(byte[] data, int offset) {
        PtzLink link = new PtzLink();
        // Six single bytes, each flag followed by its number: preset at 0–1, cruise at 2–3, track
        // at 4–5.
        link.presetEnabled = data[offset];
        link.preset = data[offset + 1];
        link.cruiseEnabled = data[offset + 2];
        link.cruise = data[offset + 3];
        link.trackEnabled = data[offset + 4];
        link.track = data[offset + 5];
        return link;
    }

    /** Writes link at offset. */
    public static int write(PtzLink link, byte[] dest, int offset) {
        dest[offset] = link.presetEnabled;
        dest[offset + 1] = link.preset;
        dest[offset + 2] = link.cruiseEnabled;
        dest[offset + 3] = link.cruise;
        dest[offset + 4] = link.trackEnabled;
        dest[offset + 5] = link.track;
        // Returns offset plus PtzLink.size(), like the other writers.
        return offset + PtzLink.size();
    }

    /** Reads the motion area (AreaSetting) that starts at offset. */
    public static AreaSetting readAreaSetting(byte[] data, int offset) {
        AreaSetting setting = new AreaSetting();
        // Sensitivity, rows and columns are ints at 0, 4 and 8; the row masks follow from 12,
        // grid.data.length bytes of them, with row r's four bytes at 12 + r * 4.
        setting.sensitivity = readInt(data, offset);
        setting.grid.rows = readInt(data, offset + 4);
        setting.grid.columns = readInt(data, offset + 8);
        System.arraycopy(data, offset + 12, setting.grid.data, 0, setting.grid.data.length);
        return setting;
    }

    /** Writes setting at offset. */
    public static int write(AreaSetting setting, byte[] dest, int offset) {
        writeInt(setting.sensitivity, dest, offset);
        writeInt(setting.grid.rows, dest, offset + 4);
        writeInt(setting.grid.columns, dest, offset + 8);
        // Copies at most 128 bytes (32 rows of 4), the size that MotionAreaView.getValues returns;
        // a shorter grid.data copies only its own length.
        System.arraycopy(setting.grid.data, 0, dest, offset + 12, Math.min(setting.grid.data.length, 32 * 4));
        return offset + AreaSetting.size();
    }
}
