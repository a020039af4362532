package unnamed;

import java.util.ArrayList;

/**
 * The push subscriptions the push settings page works on: the devices' records as they are now
 * and as they were last saved.
 */
public interface ConfigStore {
    ArrayList<DeviceRecord> getDevices();

    ArrayList<DeviceRecord> getSavedDevices();
}
