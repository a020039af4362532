package unnamed;

/**
 * The connection of type 8 (NAT kind 4); DeviceConnector chooses it by the type that the device's HTTP probe or NAT traversal
 * reported. It speaks ServerClient's framing.
 */
public class NatConnectionB extends ServerClient {

    public NatConnectionB(DeviceConnector connector, String userName, String password) {
        super(connector, userName, password);
    }
}
