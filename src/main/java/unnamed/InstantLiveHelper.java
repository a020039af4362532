package unnamed;

import android.content.Context;
import android.os.Vibrator;

/**
 * A short vibration that marks the start of a gesture on the live page (a channel or a device
 * lifted to be dragged onto the video); detach stops it.
 */
public class InstantLiveHelper {
    private static final long VIBRATE_MS = 60;
    private Vibrator vibrator;

    public void attach(Context context) {
        if (context == null) {
            return;
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
    }

    public void detach() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
