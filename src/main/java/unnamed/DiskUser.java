package unnamed;

import java.io.IOException;

/**
 * A user logged in to a type-8 device, as listed by status id 114: 32 bytes of UTF-8 user name
 * and 32 bytes of UTF-8 text of where the user is connected from, both NUL-padded. The reply is
 * the records one after another.
 */
public class DiskUser {
    public byte[] nameBytes = new byte[32];
    public byte[] valueBytes = new byte[32];

    /** Size of the record on the wire. */
    public static int size() {
        return 64;
    }

    /** Reads the record that starts at offset; IOException when data ends before it does. */
    public static DiskUser parse(byte[] data, int offset) throws IOException {
        if (offset < 0 || data.length - offset < size()) {
            throw new IOException("user record cut short");
        }
        DiskUser user = new DiskUser();
        System.arraycopy(data, offset, user.nameBytes, 0, 32);
        System.arraycopy(data, offset + 32, user.valueBytes, 0, 32);
        return user;
    }
}
