/*
 * Holds a device description decoded from a fixed binary layout. parse skips a leading header of
 * length bytes and fills the fields in wire order through ByteUtil, and getSn turns the NUL-padded
 * serial bytes into a String. Wire order differs from declaration order: headerSize and totalSize
 * come right after structVersion, before the serial.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

class DeviceDetailPacket implements Cloneable {
    public int structVersion;
    public byte[] deviceSn = new byte[20];
    public byte[] macAddress = new byte[6];
    public short port;
    public int videoWidth;
    public int videoHeight;
    public int frameRate;
    public int bitRate;
    public int audioRate;
    public int audioChannels;
    public int audioBits;
    public int alarmFlags;
    public int storageFlags;
    public int ptzFlags;
    public int netFlags;
    public int extFlags;
    public long timestamp;
    public int channelMask;
    public byte[] nameBytes = new byte[16];
    public int headerSize;
    public int totalSize;
    public int mode;
    public int deviceType;
    public int deviceModel;
    public int deviceVersion;
    public byte flagFirst;
    public byte flagSecond;
    public byte flagThird;
    public byte flagFourth;
    public int codecParam;
    public int codecParamExtra;
    public byte optionFirst;
    public byte optionSecond;
    public byte optionThird;
    public byte optionFourth;
    public byte[] configBlock = new byte[56];
    public byte[] keyBlock = new byte[16];
    public byte[] authBlock = new byte[16];
    public byte[] tailBlock = new byte[12];
    public int parsedFlag = 0;

    /** The serial number, the NUL-padded text of deviceSn. */
    public String getSn() {
        // Counts bytes up to the first zero or the full 20, so a serial filling all 20 bytes is
        // taken whole; bytes A, B, 0 give AB.
        int n = 0;
        while (n < deviceSn.length && deviceSn[n] != 0) {
            n++;
        }
        return new String(deviceSn, 0, n, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static DeviceDetailPacket parse(byte[] data, int length)
            throws IOException {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(byteStream);
        ByteUtil byteUtil = new ByteUtil();
        DeviceDetailPacket packet = new DeviceDetailPacket();

        // Reading into data itself leaves its bytes unchanged and only moves the stream past the
        // first length bytes.
        input.read(data, 0, length);
        // Eight bytes are needed for the timestamp long; shorter reads fill only the front of the
        // buffer and leave the rest from earlier reads.
        byte[] buffer = new byte[8];
        input.read(buffer, 0, 4);
        packet.structVersion = byteUtil.toInt(buffer);

        input.read(buffer, 0, 4);
        packet.headerSize = byteUtil.toInt(buffer);

        input.read(buffer, 0, 4);
        packet.totalSize = byteUtil.toInt(buffer);

        input.read(packet.deviceSn, 0, 20);
        input.read(packet.macAddress, 0, 6);

        // The 2-byte port goes through toShort.
        input.read(buffer, 0, 2);
        packet.port = byteUtil.toShort(buffer);

        input.read(buffer, 0, 4);
        packet.videoWidth = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.videoHeight = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.frameRate = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.bitRate = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.audioRate = byteUtil.toInt(buffer);

        // The buffer is zeroed first because toInt converts the whole buffer after only 2 bytes
        // were read, so the untouched bytes are zero rather than left over from audioRate.
        Arrays.fill(buffer, (byte) 0);
        input.read(buffer, 0, 2);
        packet.audioChannels = byteUtil.toInt(buffer);

        Arrays.fill(buffer, (byte) 0);
        input.read(buffer, 0, 2);
        packet.audioBits = byteUtil.toInt(buffer);

        input.read(buffer, 0, 4);
        packet.alarmFlags = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.storageFlags = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.ptzFlags = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.netFlags = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.extFlags = byteUtil.toInt(buffer);

        // A full 8 bytes for the long timestamp.
        input.read(buffer, 0, 8);
        packet.timestamp = byteUtil.toLong(buffer);
        input.read(buffer, 0, 4);
        packet.channelMask = byteUtil.toInt(buffer);

        input.read(packet.nameBytes, 0, packet.nameBytes.length);

        input.read(buffer, 0, 4);

        // mode keeps only the first byte of this 4-byte word, and deviceType is converted from the
        // same four bytes.
        packet.mode = buffer[0];

        packet.deviceType = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.deviceModel = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.deviceVersion = byteUtil.toInt(buffer);
        packet.flagFirst = input.readByte();
        packet.flagSecond = input.readByte();
        packet.flagThird = input.readByte();
        packet.flagFourth = input.readByte();
        input.read(buffer, 0, 4);
        packet.codecParam = byteUtil.toInt(buffer);
        input.read(buffer, 0, 4);
        packet.codecParamExtra = byteUtil.toInt(buffer);
        packet.optionFirst = input.readByte();
        packet.optionSecond = input.readByte();
        packet.optionThird = input.readByte();
        packet.optionFourth = input.readByte();

        input.read(packet.configBlock, 0, packet.configBlock.length);

        input.read(packet.keyBlock, 0, packet.keyBlock.length);
        input.read(packet.authBlock, 0, packet.authBlock.length);
        input.read(packet.tailBlock, 0, packet.tailBlock.length);

        // Reset to 0 on every parse.
        packet.parsedFlag = 0;

        byteStream.close();
        input.close();
        return packet;
    }
}
