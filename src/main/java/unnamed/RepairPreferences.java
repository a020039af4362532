/*
 * Stores and reads integer flags in private preferences, each value in its own file whose name
 * matches its key. A null context reads as 0 and writes nothing, and setters read first so an
 * unchanged value causes no write. Writes use apply, so they are queued rather than finished on
 * return.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class RepairPreferences {
    public static int getHadRepaired(Context context) {
        if (context == null) {
            return 0;
        }
        // Mode 0 is private mode, and the file and entry share one name.
        SharedPreferences prefs = context.getSharedPreferences("hadRepairDevice", 0);
        return prefs.getInt("hadRepairDevice", 0);

    }

    public static void setHadRepaired(Context context, int value) {
        if (context == null) {
            return;
        }
        // If the stored value already equals the new one, no editor is opened at all.
        int repair = getHadRepaired(context);
        if (repair == value) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("hadRepairDevice", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("hadRepairDevice", value);
        editor.apply();
    }

    public static int getAgreeRepair(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences("agreeRepairDevice", 0);
        return prefs.getInt("agreeRepairDevice", 0);

    }

    public static void setAgreeRepair(Context context, int value) {
        if (context == null) {
            return;
        }
        int agree = getAgreeRepair(context);
        if (agree == value) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("agreeRepairDevice", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("agreeRepairDevice", value);
        editor.apply();
    }

    /**
     * The generic form of the pair above: an empty or null key gives 0, and each distinct key
     * creates a separate preferences file.
     */
    public static int getPrefInt(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        return prefs.getInt(key, 0);

    }

    public static void setPrefInt(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // As with the fixed keys, equal values are not written again.
        int old = getPrefInt(context, key);
        if (old == value) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(key, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

}
