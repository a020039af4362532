/*
 * Decodes a 36-byte storage record after skipping length header bytes: a 4-byte version followed
 * by four 8-byte counts, converted by ByteOrderConverter.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class StorageInfoPacket {
    int version;
    long totalBytes;
    long usedBytes;
    long freeBytes;
    long capacityBytes;

    public static StorageInfoPacket parse(byte[] data, int length)
            throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(byteStream);
        ByteOrderConverter converter = new ByteOrderConverter();
        StorageInfoPacket packet = new StorageInfoPacket();

        input.read(data, 0, length);
        // The buffer is sized for the longs; the first read fills only its first 4 bytes, for
        // version.
        byte[] buffer = new byte[8];
        input.read(buffer, 0, 4);
        packet.version = converter.toInt(buffer);
        input.read(buffer, 0, 8);
        packet.totalBytes = converter.toLong(buffer);
        input.read(buffer, 0, 8);
        packet.usedBytes = converter.toLong(buffer);
        input.read(buffer, 0, 8);
        packet.freeBytes = converter.toLong(buffer);
        input.read(buffer, 0, 8);
        packet.capacityBytes = converter.toLong(buffer);

        byteStream.close();
        input.close();
        return packet;
    }

    /**
     * 36 = 4 + 4 × 8, matching the five reads in parse.
     */
    public static int getSize() {
        return 36;
    }
}
