/*
 * Holds one shared, ordered list of brightness listeners through the single instance; adding skips
 * a listener already present, and removing reports whether it was there.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Keeps the activities that follow the app's brightness setting.
 */
public class BrightnessManager {
    private static final BrightnessManager instance = new BrightnessManager();
    private final ArrayList<BrightnessListener> listeners = new ArrayList<BrightnessListener>();

    public static BrightnessManager getInstance() {
        return instance;
    }

    public void addListener(BrightnessListener listener) {
        // Because the duplicate check uses equals, a listener equal to one already kept is not
        // added again, so one removeListener call takes it out.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean removeListener(BrightnessListener listener) {
        return listeners.remove(listener);
    }
}
