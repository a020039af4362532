/*
 * Serializes four ints (start, end, duration and limit) into a 16-byte record and reads them back
 * in the same order, passing each value through ByteOrderConverter both ways: convertInt before
 * writing, bytesToInt after reading a 4-byte group.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ChannelInfoPacket {
	int start;
	int end;
	int duration;
	
	int limit;
	
	public byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		
		DataOutputStream dos = new DataOutputStream(outStream);  
		ByteOrderConverter converter = new ByteOrderConverter();
		
		// The converted values are written directly, so the fields keep their values.
		dos.writeInt(converter.convertInt(start));
		dos.writeInt(converter.convertInt(end));
		dos.writeInt(converter.convertInt(duration));
		dos.writeInt(converter.convertInt(limit));
		
		outStream.close();
		dos.close();
		
		return outStream.toByteArray();
	}
	
	public static ChannelInfoPacket fromBytes(byte[] bytes,int length)throws IOException
	{
		ByteArrayInputStream im = new 
				ByteArrayInputStream(bytes);

		DataInputStream dis = new DataInputStream(im);
		ByteOrderConverter converter = new ByteOrderConverter();
		ChannelInfoPacket requestData = new ChannelInfoPacket();
		
		dis.read(bytes,0,length);
		
		// One 4-byte buffer is reused for every field; each read overwrites it before bytesToInt
		// runs.
		byte[] buffer = new byte[4]; 
		
		dis.read(buffer,0,4);
		requestData.start = converter.bytesToInt(buffer);
		
		dis.read(buffer,0,4);
		requestData.end = converter.bytesToInt(buffer);
		
		dis.read(buffer,0,4);
		requestData.duration = converter.bytesToInt(buffer);
		
		dis.read(buffer,0,4);
		requestData.limit = converter.bytesToInt(buffer);
		
		im.close();
		dis.close();
		
		return requestData;
	}
	
	public static int size()
	{
		// Four 4-byte ints, so 4 * 4 = 16 bytes, matching what toBytes writes.
		return 16;
	}
}
