package unnamed;

/**
 * The direct connection of type 4; DeviceConnector chooses it by the type that the device's HTTP probe or NAT traversal
 * reported. It speaks ServerClient's framing.
 */
public class DirectConnection extends ServerClient {

    public DirectConnection(DeviceConnector connector, String userName, String password) {
        super(connector, userName, password);
    }
}
