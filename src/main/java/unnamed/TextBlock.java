package unnamed;

/**
 * A long name, 64 bytes of UTF-8 text, NUL-padded: the device name (item 259) of devices whose
 * names may be longer than 32 bytes (name length item 0xFC01 over 32).
 */
public class TextBlock {
    public byte[] data = new byte[size()];

    /** Size on the wire. */
    public static int size() {
        return 64;
    }
}
