package unnamed;

/**
 * Told of what happens to a device connection: onEvent with the client, the device's information
 * and an event code (0 or 13 logged in, 1 login refused with DeviceInfo.errorCode, 3 connection
 * broken, 101 connect or login failed, 102 no connection object), and onError with a NAT
 * traversal error code for an address.
 */
public interface ActionListener {
    void onEvent(ServerClient client, DeviceInfo deviceInfo, int event);

    void onError(String address, int code);
}
