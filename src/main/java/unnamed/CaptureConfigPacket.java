/*
 * Packs and unpacks a fixed 112-byte record holding these fields in order: index, a 12-byte
 * reserved block, 20 slot ints, timeout, interval, flags, one mode byte and a 3-byte tail. toBytes
 * passes every int through ByteOrderConverter.convertInt before DataOutputStream writes it.
 * fromBytes turns each 4-byte group back with bytesToInt, so the two methods must keep the same
 * field order. The settings, pending and count fields are not part of the byte layout.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CaptureConfigPacket {
	
	public int			      index;
	public byte			      reserved[] = new byte[12];
	public int				  slots[] = new int[20];
	public int				  timeout;	
	public int                interval;	
	public int                flags;
	public byte				  mode;
	public byte				  tail[] = new byte[3];
	public CaptureFrame	      settings = new CaptureFrame();
	public int           pending = 0;	
	public int     count = 0;
	
	public byte[] toBytes() throws IOException
	{
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		
		DataOutputStream dos = new DataOutputStream(outStream);  
		ByteOrderConverter converter = new ByteOrderConverter();
		
		// The converted values are written directly, so the fields keep their values.
		dos.writeInt(converter.convertInt(index));
		dos.write(reserved);
		
		// The loop count of 20 matches the slots array length; a slots array shorter than 20 would
		// throw ArrayIndexOutOfBoundsException here.
		for(int i=0;i<20;i++)
		{
			dos.writeInt(converter.convertInt(slots[i]));
		}
		dos.writeInt(converter.convertInt(timeout));
		dos.writeInt(converter.convertInt(interval));
		dos.writeInt(converter.convertInt(flags));
		dos.write(mode);
		dos.write(tail,0,tail.length);
		
		outStream.close();
		dos.close();
		
		return outStream.toByteArray();
	}
	
	public static CaptureConfigPacket fromBytes(byte[] bytes,int length)throws IOException
	{
		ByteArrayInputStream im = new 
				ByteArrayInputStream(bytes);
		DataInputStream dis = new DataInputStream(im);
		byte[] buffer = new byte[8]; 
		ByteOrderConverter converter = new ByteOrderConverter();
		CaptureConfigPacket captureConfig = new CaptureConfigPacket();
		
		dis.read(bytes,0,length);
		dis.read(buffer,0,4);
		captureConfig.index = converter.bytesToInt(buffer);
		dis.read(captureConfig.reserved,0,captureConfig.reserved.length);
		
		for(int i=0;i<20;i++)
		{
			dis.read(buffer,0,4);
			captureConfig.slots[i] = converter.bytesToInt(buffer);
		}
		
		dis.read(buffer,0,4);
		captureConfig.timeout = converter.bytesToInt(buffer);
		dis.read(buffer,0,4);
		captureConfig.interval = converter.bytesToInt(buffer);
		dis.read(buffer,0,4);
		captureConfig.flags = converter.bytesToInt(buffer);
		captureConfig.mode = dis.readByte();
		dis.read(captureConfig.tail,0,captureConfig.tail.length);
		
		return captureConfig;
	}
	
	public static int size()
	{
		// 4 (index) + 12 (reserved) + 20 * 4 (slots) + 3 * 4 (timeout, interval, flags) + 1 (mode)
		// + 3 (tail) = 112, the length toBytes produces.
		return 112;
	}

}
