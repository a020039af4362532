/*
 * Reads one long value from a byte array after skipping a prefix of the given size.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class FileDigest {
    long timestamp;

    public FileDigest() {
        timestamp = 0;
    }

    public static FileDigest parse(byte[] bytes, int size) throws IOException {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        DataInputStream reader = new DataInputStream(stream);
        ByteOrderConverter order = new ByteOrderConverter();
        FileDigest digest = new FileDigest();

        // skip the leading bytes before the value
        reader.read(bytes, 0, size);
        // A 64-byte buffer is read after the prefix and converted by ByteOrderConverter.toLong
        // into the timestamp.
        bytes = new byte[64];
        reader.read(bytes, 0, bytes.length);
        digest.timestamp = order.toLong(bytes);
        stream.close();
        reader.close();

        return digest;
    }
}
