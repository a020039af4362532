package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One preset of the PTZ channel as a type-7 device lists them (configuration item 2064), 36
 * bytes: int index (from 0), then the name, 32 bytes of UTF-8 text, NUL-padded. Little-endian.
 */
public class PresetRecord {
    public int index;
    public byte[] name = new byte[32];

    /** Size of a record on the wire. */
    public static int size() {
        return 36;
    }

    /** Reads the record that starts at offset. */
    public static PresetRecord parse(byte[] data, int offset) throws IOException {
        if (offset < 0 || offset + size() > data.length) {
            throw new IOException("preset record past the end");
        }
        ByteBuffer in = ByteBuffer.wrap(data, offset, size()).order(ByteOrder.LITTLE_ENDIAN);
        PresetRecord record = new PresetRecord();
        record.index = in.getInt();
        in.get(record.name);
        return record;
    }
}
