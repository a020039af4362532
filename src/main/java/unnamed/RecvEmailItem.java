package unnamed;

/** One e-mail receiver (item 0x60B, one record each): 64 bytes of UTF-8 address, NUL-padded. */
public class RecvEmailItem {
    public byte[] address = new byte[64];

    /** Size on the wire. */
    public static int size() {
        return 64;
    }
}
