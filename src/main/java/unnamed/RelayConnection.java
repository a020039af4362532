package unnamed;

/**
 * The relayed connection of type 5; DeviceConnector chooses it by the type that the device's HTTP probe or NAT traversal
 * reported. It speaks ServerClient's framing.
 */
public class RelayConnection extends ServerClient {

    public RelayConnection(DeviceConnector connector, String userName, String password) {
        super(connector, userName, password);
    }
}
