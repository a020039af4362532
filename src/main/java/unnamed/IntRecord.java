/*
 * Turns one int field into a four-byte array by passing it through ByteOrderConverter.convert and
 * writing the result with DataOutputStream.writeInt, which emits big-endian bytes; byteSize
 * reports that fixed length.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class IntRecord
{
	int value;

	public byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream outputStream = new DataOutputStream(buffer);

		ByteOrderConverter byteOrderConverter = new ByteOrderConverter();

		// The field keeps its original value after the call.
		outputStream.writeInt(byteOrderConverter.convert(value));

		byte[] data = buffer.toByteArray();
		return data;
	}

	public static int byteSize()
	{
		return 4;
	}
}
