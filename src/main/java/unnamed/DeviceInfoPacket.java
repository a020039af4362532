/*
 * Serializes a device record into the 140-byte layout that getPacketSize reports. The three header
 * integers go through ByteOrderConverter.swap before the big-endian writeInt, later integers are
 * laid out low byte first by intToBytes, and the two shorts go through writeShort.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class DeviceInfoPacket {
    public int sessionId;
    public int userId;
    public int channelCount;
    public byte[] deviceName = new byte[20];
    public byte[] macAddress = new byte[6];
    public short port;
    public int videoWidth;
    public int videoHeight;
    public int frameRate;
    public int bitRate;
    public int audioRate;
    public short audioChannels;
    public byte[] reserved2 = new byte[2];
    public int alarmFlags;
    public int storageFlags;
    public int ptzFlags;
    public int netFlags;
    public int extFlags;
    public byte[] reserved3 = new byte[28];
    public byte statusByte;
    public byte[] reserved4 = new byte[27];

    /**
     * Places the value low byte first: 0x01020304 becomes bytes 04, 03, 02, 01.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[3] = ((byte) (value >> 24 & 0xFF));
        bytes[2] = ((byte) (value >> 16 & 0xFF));
        bytes[1] = ((byte) (value >> 8 & 0xFF));
        bytes[0] = ((byte) (value & 0xFF));
        return bytes;
    }

    public byte[] toBytes()
            throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(byteStream);

        ByteOrderConverter converter = new ByteOrderConverter();
        // The three header ints are written swapped; their fields keep the values they had, so
        // every toBytes call writes them in the same order.
        output.writeInt(converter.swap(this.sessionId));
        output.writeInt(converter.swap(this.userId));
        output.writeInt(converter.swap(this.channelCount));
        output.write(this.deviceName, 0, this.deviceName.length);
        output.write(this.macAddress, 0, this.macAddress.length);

        // writeShort emits the high byte first, the reverse of the intToBytes order used for the
        // integers around it.
        output.writeShort(this.port);

        output.write(intToBytes(this.videoWidth), 0, 4);
        output.write(intToBytes(this.videoHeight), 0, 4);
        output.write(intToBytes(this.frameRate), 0, 4);
        output.write(intToBytes(this.bitRate), 0, 4);
        output.write(intToBytes(this.audioRate), 0, 4);
        output.writeShort(this.audioChannels);
        output.write(this.reserved2, 0, this.reserved2.length);

        output.write(intToBytes(this.alarmFlags), 0, 4);
        output.write(intToBytes(this.storageFlags), 0, 4);
        output.write(intToBytes(this.ptzFlags), 0, 4);
        output.write(intToBytes(this.netFlags), 0, 4);
        output.write(intToBytes(this.extFlags), 0, 4);

        output.write(this.reserved3, 0, this.reserved3.length);

        output.writeByte(this.statusByte);

        output.write(this.reserved4, 0, this.reserved4.length);

        byteStream.close();
        output.close();
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns everything
        // written.
        return byteStream.toByteArray();
    }

    /**
     * 140 = 12 header bytes + 20 + 6 + 2 + 20 for five ints + 2 + 2 + 20 for five ints + 28 + 1 +
     * 27; it must match what toBytes writes.
     */
    public static int getPacketSize() {
        return 140;
    }
}
