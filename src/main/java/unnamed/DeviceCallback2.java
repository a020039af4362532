package unnamed;

/**
 * Told when a device has been unbound (DeviceManager2.unbindDevice), with its serial number and
 * the id that names its cached-file folders beside the serial (serial#@#id).
 */
public interface DeviceCallback2 {
    void onUnbound(String serial, String device);
}
