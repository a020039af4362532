package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps the push messages received (newest first, at most 100, in the preferences) and the
 * listeners that each new one is handed to.
 */
public class PushMessageManager {
    private static final ArrayList<PushMessageListener> listeners = new ArrayList<PushMessageListener>();
    private static final String KEY_MESSAGES = "pushMessages";
    private static ArrayList<FaceMessage> messages;

    public static void addListener(PushMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static boolean removeListener(PushMessageListener listener) {
        return listeners.remove(listener);
    }

    /** The messages kept, newest first. */
    public static synchronized ArrayList<FaceMessage> getMessages() {
        if (messages == null) {
            String json = AppPreferences.loadString(KEY_MESSAGES);
            messages = json == null ? null : new Gson().<ArrayList<FaceMessage>>fromJson(json,
                    new TypeToken<ArrayList<FaceMessage>>() {}.getType());
            if (messages == null) {
                messages = new ArrayList<FaceMessage>();
            }
        }
        return messages;
    }

    /** A message arrived (on the main thread): it is kept unread and handed to the listeners. */
    public static void deliver(FaceMessage message) {
        synchronized (PushMessageManager.class) {
            message.isRead = false;
            getMessages().add(0, message);
            while (messages.size() > 100) {
                messages.remove(messages.size() - 1);
            }
            save();
        }
        for (PushMessageListener listener : new ArrayList<PushMessageListener>(listeners)) {
            listener.onMessage(new boolean[] {true}, message, false);
        }
    }

    /** Marks the message with id read (null: all of them). */
    public static synchronized void markRead(String id) {
        for (FaceMessage m : getMessages()) {
            if (id == null || m.id.equals(id)) {
                m.isRead = true;
            }
        }
        save();
    }

    /** Deletes the message with id (null: all of them). */
    public static synchronized void delete(String id) {
        for (int i = getMessages().size() - 1; i >= 0; i--) {
            if (id == null || messages.get(i).id.equals(id)) {
                messages.remove(i);
            }
        }
        save();
    }

    /** How many messages are unread. */
    public static synchronized int getUnreadCount() {
        int count = 0;
        for (FaceMessage m : getMessages()) {
            count += m.isRead ? 0 : 1;
        }
        return count;
    }

    private static void save() {
        AppPreferences.saveString(KEY_MESSAGES, new Gson().toJson(messages));
    }
}
