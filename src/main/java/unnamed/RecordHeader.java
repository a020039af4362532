/*
 * Reads and writes a 24-byte record header: kind and flags bytes, two padding bytes, an int
 * checksum and two FileTime values. fromBytes skips a prefix, then passes each 8-byte time slice
 * to FileTime.fromBytes. toBytes appends each FileTime's own 8-byte encoding, so FileTime defines
 * how the times are laid out.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@SuppressWarnings("unused")
class RecordHeader {
    public byte kind;
    public byte flags;
    public byte[] padding = new byte[2];
    public int checksum;
    public FileTime createdTime = new FileTime();
    /**
     * Both times start as new FileTime objects with zero halves, so toBytes works before they are
     * set.
     */
    public FileTime modifiedTime = new FileTime();

    public static RecordHeader fromBytes(byte[] data, int offset) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        RecordHeader recordHeader = new RecordHeader();

        ByteOrderConverter byteOrderConverter = new ByteOrderConverter();
        // One shared 8-byte buffer: it first takes the 4 checksum bytes, then each time slice in
        // turn.
        byte[] fileTimeBytes = new byte[FileTime.getSize()];

        // Skips the first offset bytes by reading them into the start of data itself, which leaves
        // the array unchanged.
        dataInputStream.read(data, 0, offset);
        // type
        recordHeader.kind = dataInputStream.readByte();
        // flags
        recordHeader.flags = dataInputStream.readByte();
        // padding
        dataInputStream.read(recordHeader.padding, 0, recordHeader.padding.length);
        // checksum
        dataInputStream.read(fileTimeBytes, 0, 4);
        recordHeader.checksum = byteOrderConverter.bytesToInt(fileTimeBytes);
        // created time
        dataInputStream.read(fileTimeBytes, 0, FileTime.getSize());
        // Offset 0 because the slice already starts at the time's first byte.
        recordHeader.createdTime = FileTime.fromBytes(fileTimeBytes, 0);
        // modified time
        dataInputStream.read(fileTimeBytes, 0, FileTime.getSize());
        recordHeader.modifiedTime = FileTime.fromBytes(fileTimeBytes, 0);


        dataInputStream.close();
        byteArrayInputStream.close();

        return recordHeader;
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        ByteOrderConverter byteOrderConverter = new ByteOrderConverter();

        // type
        dataOutputStream.writeByte(kind);
        // flags
        dataOutputStream.writeByte(flags);
        // padding
        dataOutputStream.write(padding, 0, padding.length);
        // checksum
        dataOutputStream.writeInt(byteOrderConverter.swapInt(checksum));
        // createdTime
        dataOutputStream.write(createdTime.toBytes(), 0, FileTime.getSize());
        // modifiedTime
        dataOutputStream.write(modifiedTime.toBytes(), 0, FileTime.getSize());


        byte[] recordHeaderBytes = byteArrayOutputStream.toByteArray();
        dataOutputStream.close();
        byteArrayOutputStream.close();
        return recordHeaderBytes;
    }

    /**
     * 1 + 1 + 2 + 4 + 8 + 8 = 24 bytes, the length toBytes produces.
     */
    public static int getSize() {
        return 24;
    }
}
