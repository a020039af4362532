package unnamed;

/**
 * The result of a NAT traversal that DeviceConnector may hold while it connects by serial.
 */
public class TraversalClient {
}
