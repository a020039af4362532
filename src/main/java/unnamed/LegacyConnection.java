package unnamed;

/**
 * The connection of the older devices, types 6 and 9 (NAT kind 3); DeviceConnector chooses it by the type that the device's HTTP probe or NAT traversal
 * reported. It speaks ServerClient's framing.
 */
public class LegacyConnection extends ServerClient {

    public LegacyConnection(DeviceConnector connector, String userName, String password) {
        super(connector, userName, password);
    }
}
