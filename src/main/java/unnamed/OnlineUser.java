package unnamed;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A user logged in to a type-6 device, as listed by status id 393219 (0x60003): 32 bytes of
 * UTF-8 name, NUL-padded, and the IPv4 address the user is connected from (first octet in the
 * low byte). In that reply each user is followed by 4 bytes of session number.
 */
public class OnlineUser {
    public byte[] nameBytes = new byte[32];
    public int address;

    /** Size of the record on the wire, without the session number that follows it. */
    public static int size() {
        return 36;
    }

    /** Reads the record that starts at offset; IOException when data ends before it does. */
    public static OnlineUser parse(byte[] data, int offset) throws IOException {
        try {
            ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            in.position(offset);
            OnlineUser user = new OnlineUser();
            in.get(user.nameBytes);
            user.address = in.getInt();
            return user;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new IOException("online user record cut short", e);
        }
    }
}
