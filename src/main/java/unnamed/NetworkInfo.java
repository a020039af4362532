package unnamed;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The network state of a type-6 device, status id 393223 (0x60007), 28 bytes little-endian:
 * <pre>
 *   0 u16 httpPort     2 u16 serverPort
 *   4 i32 ipAddress    8 i32 subnetMask   12 i32 gateway   16 i32 dns1   20 i32 dns2
 *  24 u8 approach (0 static, 1 DHCP, 2 PPPoE)   25 u8 linkStatus (1 connected)
 *  26 u8 ddnsStatus (1 connected)               27 reserved
 * </pre>
 * An IPv4 address is held as its four bytes in wire order, the first octet in the low byte.
 */
public class NetworkInfo {
    public int httpPort;
    public int serverPort;
    public int ipAddress;
    public int subnetMask;
    public int gateway;
    public int dns1;
    public int dns2;
    public byte approach;
    public byte linkStatus;
    public byte ddnsStatus;

    /** Size of the record on the wire. */
    public static int size() {
        return 28;
    }

    /** Reads the record that starts at offset; IOException when data ends before it does. */
    public static NetworkInfo parse(byte[] data, int offset) throws IOException {
        try {
            ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            in.position(offset);
            NetworkInfo info = new NetworkInfo();
            info.httpPort = in.getShort() & 0xFFFF;
            info.serverPort = in.getShort() & 0xFFFF;
            info.ipAddress = in.getInt();
            info.subnetMask = in.getInt();
            info.gateway = in.getInt();
            info.dns1 = in.getInt();
            info.dns2 = in.getInt();
            info.approach = in.get();
            info.linkStatus = in.get();
            info.ddnsStatus = in.get();
            in.get();
            return info;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new IOException("network info record cut short", e);
        }
    }
}
