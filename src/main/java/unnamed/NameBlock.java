package unnamed;

/**
 * A name as the binary configuration items carry it (alarm output names, item 1795; device name,
 * item 259): 32 bytes of UTF-8 text, NUL-padded.
 */
public class NameBlock {
    public byte[] bytes = new byte[size()];

    /** Size of a name on the wire. */
    public static int size() {
        return 32;
    }
}
