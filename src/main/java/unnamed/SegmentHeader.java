/*
 * Parses a 40-byte header after skipping a prefix of the given size. Each int is read as 4 bytes
 * and converted with ByteOrderConverter. readFully throws EOFException if the input ends early.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class SegmentHeader {
    int offset;
    int width;
    int height;
    int stride;
    int crc;
    int size;
    int pitch;
    int version;
    int count;
    byte[] tag = new byte[2];
    byte[] flags = new byte[2];

    public static SegmentHeader parse(byte[] bytes, int size) throws IOException {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        DataInputStream reader = new DataInputStream(stream);
        ByteOrderConverter order = new ByteOrderConverter();
        SegmentHeader header = new SegmentHeader();
        // skip the leading bytes before the header fields
        reader.readFully(bytes, 0, size);
        // The read order is version, offset, count, 2 tag bytes, 2 flag bytes, then width, height,
        // stride, pitch, crc and size. This differs from the order the fields are declared in.
        // Nine 4-byte ints plus 4 bytes make 40.
        bytes = new byte[4];
        reader.readFully(bytes, 0, bytes.length);
        header.version = order.toInt(bytes);
        reader.readFully(bytes, 0, bytes.length);
        header.offset = order.toInt(bytes);
        reader.readFully(bytes, 0, bytes.length);
        header.count = order.toInt(bytes);
        reader.readFully(header.tag, 0, header.tag.length);
        reader.readFully(header.flags, 0, header.flags.length);
        reader.readFully(bytes, 0, bytes.length);
        header.width = order.toInt(bytes);
        reader.readFully(bytes, 0, bytes.length);
        header.height = order.toInt(bytes);
        reader.readFully(bytes, 0, bytes.length);
        header.stride = order.toInt(bytes);
        reader.readFully(bytes, 0, bytes.length);
        header.pitch = order.toInt(bytes);
        reader.readFully(bytes, 0, bytes.length);
        header.crc = order.toInt(bytes);
        reader.readFully(bytes, 0, bytes.length);
        // header.size is the last field read. It is not the size parameter, which only sets the
        // length of the skipped prefix.
        header.size = order.toInt(bytes);
        stream.close();
        reader.close();

        return header;
    }
}
