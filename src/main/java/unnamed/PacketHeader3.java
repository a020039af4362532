/*
 * Decodes a fixed-layout binary header from a byte array into public fields, converting every int
 * and short through ByteOrderConverter. parse takes the fields in one fixed order from a single
 * stream over buf: seven 4-byte ints, two 2-byte values, a 16-byte serial, an 8-byte mac, eight
 * shorts and four 68-byte blocks, 344 bytes in all.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 数据包头解析
 */
class PacketHeader3 {
	public int magic;
	public int version;
	public int size;
	public int flags;
	public int timeout;
	public int timestamp;
	public int reserved;
	public int channelCount;
	public int channelMask;
	/**
	 * serial and mac are copied as raw bytes, 16 and 8 of them.
	 */
	public byte[] serial = new byte[16];
	public byte[] mac = new byte[6 + 2];
	public short type;
	public short codec;
	public short bitrate;
	public short sampleRate;
	public short frameSize;
	public short frameCount;
	public short gain;
	public short volume;
	/**
	 * dataA to dataD each take 68 raw bytes, in that order, at the end of the header.
	 */
	public byte[] dataA = new byte[64 + 4];
	public byte[] dataB = new byte[64 + 4];
	public byte[] dataC = new byte[64 + 4];
	public byte[] dataD = new byte[64 + 4];

	/**
	 * The first read copies length bytes of buf onto themselves, leaving buf unchanged but moving
	 * the stream on, so fields start at offset length; with length 0 they start at the beginning.
	 * A buf that ends early raises no exception, and fields past its end keep whatever the scratch
	 * buffer or the zeroed arrays already held.
	 */
	public static PacketHeader3 parse(byte[] buf, int length)
			throws IOException {
		ByteArrayInputStream memStream = new ByteArrayInputStream(buf);
		DataInputStream input = new DataInputStream(memStream);
		ByteOrderConverter converter = new ByteOrderConverter();
		PacketHeader3 header = new PacketHeader3();
		input.read(buf, 0, length);

		// One 68-byte scratch array serves every numeric field; each read refills only its leading
		// bytes.
		byte[] buffer = new byte[64 + 4];
		input.read(buffer, 0, 4);
		header.magic = converter.toInt(buffer);

		input.read(buffer, 0, 4);
		header.version = converter.toInt(buffer);

		input.read(buffer, 0, 4);
		header.size = converter.toInt(buffer);

		input.read(buffer, 0, 4);
		header.flags = converter.toInt(buffer);

		input.read(buffer, 0, 4);
		header.timeout = converter.toInt(buffer);

		input.read(buffer, 0, 4);
		header.timestamp = converter.toInt(buffer);

		input.read(buffer, 0, 4);
		header.reserved = converter.toInt(buffer);

		// Zeroed before each 2-byte read so bytes 2 and 3 are 0 instead of left over from the int
		// before when toInt converts them.
		Arrays.fill(buffer, (byte) 0);
		input.read(buffer, 0, 2);
		header.channelCount = converter.toInt(buffer);

		Arrays.fill(buffer, (byte) 0);
		input.read(buffer, 0, 2);
		header.channelMask = converter.toInt(buffer);

		input.read(header.serial, 0, header.serial.length);

		input.read(header.mac, 0, header.mac.length);

		input.read(buffer, 0, 2);
		header.type = converter.toShort(buffer);

		input.read(buffer, 0, 2);
		header.codec = converter.toShort(buffer);

		input.read(buffer, 0, 2);
		header.bitrate = converter.toShort(buffer);

		input.read(buffer, 0, 2);
		header.sampleRate = converter.toShort(buffer);

		input.read(buffer, 0, 2);
		header.frameSize = converter.toShort(buffer);

		input.read(buffer, 0, 2);
		header.frameCount = converter.toShort(buffer);

		input.read(buffer, 0, 2);
		header.gain = converter.toShort(buffer);

		input.read(buffer, 0, 2);
		header.volume = converter.toShort(buffer);

		input.read(header.dataA, 0, header.dataA.length);
		input.read(header.dataB, 0, header.dataB.length);
		input.read(header.dataC, 0, header.dataC.length);
		input.read(header.dataD, 0, header.dataD.length);
		memStream.close();
		input.close();
		return header;

	}
}
