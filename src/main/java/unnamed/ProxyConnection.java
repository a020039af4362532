package unnamed;

/**
 * The connection of type 10 (NAT kind 20001); DeviceConnector chooses it by the type that the device's HTTP probe or NAT traversal
 * reported. It speaks ServerClient's framing.
 */
public class ProxyConnection extends ServerClient {

    public ProxyConnection(DeviceConnector connector, String userName, String password) {
        super(connector, userName, password);
    }
}
