package unnamed;

/**
 * One preset of a channel as a type-6 device lists them (configuration item 0xF800 + channel
 * from 0), 40 bytes: int state (1 set, 0 empty), int number (from 1), then the name, 32 bytes of
 * UTF-8 text, NUL-padded. Little-endian; PacketCodec.parsePresetEntry reads it.
 */
public class PresetEntry {
    public int state;
    public int number;
    public byte[] name = new byte[32];

    /** Size of an entry on the wire. */
    public static int size() {
        return 40;
    }
}
