package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen density helpers for activities.
 */
public class DensityUtil {

    /**
     * Puts the app's display density back on the activity's metrics, where creating a WebView can
     * leave another one, and keeps their width and height in the orientation the activity shows
     * (landscape: the long side across).
     */
    public static void applyOrientation(Activity activity, boolean landscape) {
        DisplayMetrics app = activity.getApplicationContext().getResources().getDisplayMetrics();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        dm.density = app.density;
        dm.scaledDensity = app.scaledDensity;
        dm.densityDpi = app.densityDpi;
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        dm.widthPixels = landscape ? longSide : shortSide;
        dm.heightPixels = landscape ? shortSide : longSide;
    }
}
