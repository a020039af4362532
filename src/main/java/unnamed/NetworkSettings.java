package unnamed;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The network settings and state of a type-8 device, status id 113, little-endian. Addresses
 * are UTF-8 text, NUL-padded.
 * <pre>
 *   0 i32 selectedIndex (the interface in use)   4 i32 interface count n (at least 1)
 *   8 n interfaces of 172 bytes:
 *       u8 linkStatus (1 connected), u8 dhcpEnabled (1 on), 2 reserved,
 *       static address block, DHCP address block (84 bytes each: i16 mode (1 the static
 *       address is used), 2 reserved, ipAddress[16], subnetMask[16], gateway[16], dns1[16],
 *       dns2[16])
 *   then MAC address text[20], u16 httpPort, u16 serverPort,
 *   PPPoE: i32 status (1 connected), account[32], password[32], ipAddress[16], serverName[32]
 * </pre>
 */
public class NetworkSettings {
    public int selectedIndex;
    public NetworkInterface[] interfaces = new NetworkInterface[0];
    public MacInfo macInfo = new MacInfo();
    public int httpPort;
    public int serverPort;
    public Pppoe pppoe = new Pppoe();

    /** One network interface: its link, its DHCP switch and its two address blocks. */
    public static class NetworkInterface {
        public byte linkStatus;
        public Switch dhcpEnabled = new Switch();
        public AddressBlock staticAddress = new AddressBlock();
        public AddressBlock dhcpAddress = new AddressBlock();
    }

    /** An on/off setting, 1 on. */
    public static class Switch {
        public int enabled;
    }

    /** The addresses of an interface, static or from DHCP. */
    public static class AddressBlock {
        public short mode;
        public byte[] ipAddress = new byte[16];
        public byte[] subnetMask = new byte[16];
        public byte[] gateway = new byte[16];
        public byte[] dns1 = new byte[16];
        public byte[] dns2 = new byte[16];
    }

    /** The device's MAC address as text. */
    public static class MacInfo {
        public byte[] address = new byte[20];
    }

    /** The PPPoE dial-up: its state and settings. */
    public static class Pppoe {
        public int status;
        public byte[] account = new byte[32];
        public byte[] password = new byte[32];
        public byte[] ipAddress = new byte[16];
        public byte[] serverName = new byte[32];
    }

    /**
     * Reads the record that starts at offset; IOException when data ends before it does or the
     * selected interface is not among those listed.
     */
    public static NetworkSettings parse(byte[] data, int offset) throws IOException {
        try {
            ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            in.position(offset);
            NetworkSettings settings = new NetworkSettings();
            settings.selectedIndex = in.getInt();
            int count = in.getInt();
            if (count < 1 || count > in.remaining() / 172 || settings.selectedIndex < 0
                    || settings.selectedIndex >= count) {
                throw new IOException("bad interface count " + count + " or index " + settings.selectedIndex);
            }
            settings.interfaces = new NetworkInterface[count];
            for (int i = 0; i < count; i++) {
                NetworkInterface nic = new NetworkInterface();
                nic.linkStatus = in.get();
                nic.dhcpEnabled.enabled = in.get();
                in.getShort();
                readAddress(in, nic.staticAddress);
                readAddress(in, nic.dhcpAddress);
                settings.interfaces[i] = nic;
            }
            in.get(settings.macInfo.address);
            settings.httpPort = in.getShort() & 0xFFFF;
            settings.serverPort = in.getShort() & 0xFFFF;
            settings.pppoe.status = in.getInt();
            in.get(settings.pppoe.account);
            in.get(settings.pppoe.password);
            in.get(settings.pppoe.ipAddress);
            in.get(settings.pppoe.serverName);
            return settings;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new IOException("network settings record cut short", e);
        }
    }

    private static void readAddress(ByteBuffer in, AddressBlock block) {
        block.mode = in.getShort();
        in.getShort();
        in.get(block.ipAddress);
        in.get(block.subnetMask);
        in.get(block.gateway);
        in.get(block.dns1);
        in.get(block.dns2);
    }
}
