package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of an activity's window, 0 to 255, and the system's brightness setting.
 */
public class BrightnessTools {
    /** The app's brightness, shared by its activities; -1 while none was chosen. */
    public static int activityBrightness = -1;

    private final Activity activity;

    public BrightnessTools(Activity activity) {
        this.activity = activity;
    }

    public static void setBrightness(Activity activity, int value) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Math.max(1, Math.min(255, value)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public boolean isAutoBrightness() {
        ContentResolver resolver = activity.getContentResolver();
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public int getSystemBrightness() {
        return Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /** Lets the window follow the system's automatic brightness. */
    public void applyAutoBrightness() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }
}
