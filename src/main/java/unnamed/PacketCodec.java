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
        header.headerLength = readInt(data, offset);
        header.itemCount = readInt(data, offset + 4);
        header.type = readInt(data, offset + 8);
        return header;
    }

    /** Reads the item entry that starts at offset. */
    public static ChannelEntry readEntry(byte[] data, int offset) {
        ChannelEntry entry = new ChannelEntry();
        entry.id = readShort(data, offset);
        entry.count = readShort(data, offset + 2);
        entry.elementSize = readShort(data, offset + 4);
        entry.length = readInt(data, offset + 8);
        return entry;
    }

    /** Reads the name that starts at offset. */
    public static NameBlock readName(byte[] data, int offset) {
        NameBlock name = new NameBlock();
        System.arraycopy(data, offset, name.bytes, 0, NameBlock.size());
        return name;
    }

    /** Reads the preset entry (PresetEntry) that starts at offset. */
    public static PresetEntry parsePresetEntry(byte[] data, int offset) {
        PresetEntry entry = new PresetEntry();
        entry.state = readInt(data, offset);
        entry.number = readInt(data, offset + 4);
        System.arraycopy(data, offset + 8, entry.name, 0, entry.name.length);
        return entry;
    }

    /** Reads the cruise entry (CruiseEntry) that starts at offset. */
    public static CruiseEntry parseCruiseEntry(byte[] data, int offset) {
        CruiseEntry entry = new CruiseEntry();
        entry.number = readInt(data, offset);
        entry.stepCount = readInt(data, offset + 4);
        entry.stepOffset = readInt(data, offset + 8);
        System.arraycopy(data, offset + 12, entry.name, 0, entry.name.length);
        return entry;
    }

    /** Reads the cruise step (CruiseStepEntry) that starts at offset. */
    public static CruiseStepEntry parseCruiseStepEntry(byte[] data, int offset) {
        CruiseStepEntry step = new CruiseStepEntry();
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

    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xFF)
                | (data[offset + 1] & 0xFF) << 8
                | (data[offset + 2] & 0xFF) << 16
                | (data[offset + 3] & 0xFF) << 24;
    }

    private static short readShort(byte[] data, int offset) {
        return (short) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
    }

    private static void writeInt(int value, byte[] dest, int offset) {
        dest[offset] = (byte) value;
        dest[offset + 1] = (byte) (value >> 8);
        dest[offset + 2] = (byte) (value >> 16);
        dest[offset + 3] = (byte) (value >> 24);
    }
}
