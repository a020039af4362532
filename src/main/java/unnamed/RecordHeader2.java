/*
 * Decodes a 16-byte record header of four ints, id, offset, length and crc, each converted by
 * ByteOrderConverter.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 记录头解析
 */
class RecordHeader2 {
	public int id;
	public int offset;
	public int length;
	public int crc;

	/**
	 * As in PacketHeader3.parse, the first read skips length bytes of buf, so the four ints come
	 * from offset length onward.
	 */
	public static RecordHeader2 parse(byte[] buf, int length)
			throws IOException {
		ByteArrayInputStream memStream = new ByteArrayInputStream(buf);
		DataInputStream input = new DataInputStream(memStream);
		ByteOrderConverter converter = new ByteOrderConverter();
		RecordHeader2 header = new RecordHeader2();
		input.read(buf, 0, length);
		byte[] buffer = new byte[4];

		input.read(buffer, 0, 4);
		header.id = converter.toInt(buffer);

		input.read(buffer, 0, 4);
		header.offset = converter.toInt(buffer);

		input.read(buffer, 0, 4);
		header.length = converter.toInt(buffer);

		input.read(buffer, 0, 4);
		header.crc = converter.toInt(buffer);

		return header;

	}

	/**
	 * Matches the four 4-byte fields parse reads.
	 */
	public static int headerSize() {
		return 4 * 4;
	}
}
