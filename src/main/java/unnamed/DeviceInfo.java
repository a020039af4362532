package unnamed;

import java.util.ArrayList;

/**
 * One device: how it is reached and logged in to (address, or serial number for NAT traversal;
 * user, password, ports, protocol type), what it reported about itself at login (device,
 * channels) and its live state (client, online, errorCode).
 */
public class DeviceInfo {
    /** The address the device is saved under: "ip:port", a domain, or its serial number. */
    public String address = "";
    /** The name the user gave the device. */
    public String deviceSn = "";
    public String alternateAddress = "";
    public String userName = "";
    public String password = "";
    public int cmdPort;
    public int dataPort;
    /** The protocol type learned at the last login (4 to 10), 0 while unknown. */
    public int serverType;
    public String extraInfo = "";
    /** Set once the device has logged in and its entry holds what it reported. */
    public boolean cached;
    /** The device's reason for refusing a login (2: wrong user name or password). */
    public int errorCode;

    /** What the device reported about itself at login. */
    public DeviceDetailPacket device;
    public transient ServerClient client;
    public transient boolean online;
    public int channelCount;
    public ArrayList<String> channelNames = new ArrayList<String>();
}
