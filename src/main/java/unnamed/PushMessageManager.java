package unnamed;

import java.util.ArrayList;

/**
 * Keeps the listeners that push messages are handed to.
 */
public class PushMessageManager {
    private static final ArrayList<PushMessageListener> listeners = new ArrayList<PushMessageListener>();

    public static void addListener(PushMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static boolean removeListener(PushMessageListener listener) {
        return listeners.remove(listener);
    }
}
