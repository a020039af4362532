/*
 * Turns two int fields into an 8-byte array: each value is passed through
 * ByteOrderConverter.convert, then written with DataOutputStream.writeInt, which emits four
 * big-endian bytes per int, first field first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class IntPairRecord
{
	int firstValue;

	int secondValue;

	public byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(buffer);

		ByteOrderConverter byteOrderConverter = new ByteOrderConverter();

		// Each field's converted value is written; the fields keep their values.
		outputStream.writeInt(byteOrderConverter.convert(firstValue));
		outputStream.writeInt(byteOrderConverter.convert(secondValue));

		byte[] value = buffer.toByteArray();
		return value;
	}

	/**
	 * Matches the length toBytes returns, two four-byte ints.
	 */
	public static int byteSize()
	{
		return 8;
	}
}
