package unnamed;

/**
 * The connection of type 7 (NAT kind 10001); DeviceConnector chooses it by the type that the device's HTTP probe or NAT traversal
 * reported. It speaks ServerClient's framing.
 */
public class NatConnection extends ServerClient {

    public NatConnection(DeviceConnector connector, String userName, String password) {
        super(connector, userName, password);
    }
}
