package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The head of one cruise as a type-7 device lists them (configuration item 2128), 44 bytes: int
 * id, int number (from 1), int stepCount, then the name (32 bytes of UTF-8 text, NUL-padded).
 * Its stepCount CruiseStep records follow it. Little-endian.
 */
public class CruiseHeader {
    public int id;
    public int number;
    public int stepCount;
    public byte[] name = new byte[32];

    /** Size of a header on the wire. */
    public static int size() {
        return 44;
    }

    /** Reads the header that starts at offset. */
    public static CruiseHeader parse(byte[] data, int offset) throws IOException {
        if (offset < 0 || offset + size() > data.length) {
            throw new IOException("cruise header past the end");
        }
        ByteBuffer in = ByteBuffer.wrap(data, offset, size()).order(ByteOrder.LITTLE_ENDIAN);
        CruiseHeader header = new CruiseHeader();
        header.id = in.getInt();
        header.number = in.getInt();
        header.stepCount = in.getInt();
        in.get(header.name);
        return header;
    }
}
