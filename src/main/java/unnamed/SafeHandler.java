package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread Handler that hands its messages to a callback instead of being subclassed, so
 * that no panel is held by an anonymous Handler subclass.
 */
public class SafeHandler extends Handler {

    public interface MessageCallback {
        void handleMessage(Message msg);
    }

    private final MessageCallback callback;

    public SafeHandler(MessageCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
