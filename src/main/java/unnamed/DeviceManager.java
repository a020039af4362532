package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The saved devices, kept in the app's preferences as JSON, and the connectors that keep them
 * logged in, by address.
 */
public class DeviceManager {
    private static final String KEY_DEVICES = "devices";

    private ArrayList<DeviceInfo> devices;
    private final HashMap<String, DeviceConnector> connectors = new HashMap<String, DeviceConnector>();

    /**
     * The device whose address (byAddress) or name equals key, or null.
     */
    public synchronized DeviceInfo findDevice(String key, boolean byAddress) {
        for (DeviceInfo device : getDevices()) {
            if (key.equals(byAddress ? device.address : device.deviceSn)) {
                return device;
            }
        }
        return null;
    }

    public synchronized DeviceConnector findConnector(String address) {
        return connectors.get(address);
    }

    /** Forgets the connector kept for address. */
    public synchronized void remove(String address) {
        connectors.remove(address);
    }

    /** Saves a new device, or replaces the entry with the same address. */
    public synchronized void addDevice(DeviceInfo device) {
        if (!replace(device)) {
            getDevices().add(device);
        }
    }

    /** Replaces the entry with the same address; a device not saved yet is not added. */
    public synchronized void updateDevice(DeviceInfo device) {
        replace(device);
    }

    private boolean replace(DeviceInfo device) {
        ArrayList<DeviceInfo> list = getDevices();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).address.equals(device.address)) {
                list.set(i, device);
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the device list to the preferences; the argument is the callers' flag and does not
     * change what is written.
     */
    public synchronized void save(boolean flag) {
        AppPreferences.saveString(KEY_DEVICES, new Gson().toJson(getDevices()));
    }

    public synchronized ArrayList<DeviceInfo> getDevices() {
        if (devices == null) {
            String json = AppPreferences.loadString(KEY_DEVICES);
            devices = json == null ? null
                    : new Gson().<ArrayList<DeviceInfo>>fromJson(json, new TypeToken<ArrayList<DeviceInfo>>() {}.getType());
            if (devices == null) {
                devices = new ArrayList<DeviceInfo>();
            }
        }
        return devices;
    }
}
