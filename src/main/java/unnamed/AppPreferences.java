/*
 * Saves and loads strings in one private preferences file, opened on first use and cached in the
 * static field; blank keys are skipped on save and give an empty string on load.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import com.beldevo.network.LaunchApplication;

public class AppPreferences {

    public static SharedPreferences prefs;

    public static void saveString(String key, String value) {
        if (CommonUtils.isEmptyString(key)) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String loadString(String key) {
        if (CommonUtils.isEmptyString(key)) {
            return "";
        }
        // An unknown key gives null here, which differs from the empty string returned for a blank
        // key.
        return getPrefs().getString(key, null);
    }

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = LaunchApplication.getInstance().getSharedPreferences("PrefTVT",
                    Activity.MODE_PRIVATE);
        }
        return prefs;
    }

}
