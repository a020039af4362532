package unnamed;

/**
 * A device's saved push subscription (the events it pushes to this phone), by the device's
 * address.
 */
public class DeviceRecord {
    public String address = "";
}
