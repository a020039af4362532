package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Globals shared by the views: the screen size in the current orientation (screenWidth and
 * screenHeight, with width and height kept equal to them), its short and long side, the text
 * sizes in sp, and the branding values that AppConfigLoader fills for the package.
 */
public class ScreenMetrics {
    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static int height;
    public static int shortSide;
    public static int longSide;
    public static boolean fullScreen = false;

    public static int textSize = 16;
    public static int labelTextSize = 15;
    public static int buttonTextSize = 16;
    public static int tooltipTextSize = 12;
    public static int cellTextSize = 12;
    public static int axisTextSize = 10;

    public static String softwarePath = "";
    public static String backupPath = "";
    public static String appraisePath = "";
    public static String defaultchsPath = "";
    public static String sharePath = "";
    public static String nat = "";
    public static boolean extendFile = false;
    public static boolean appraise = false;
    public static boolean tencent = false;
    public static boolean update = true;
    public static boolean feedback = false;
    public static boolean downloadQRCODE = true;
    public static boolean onlylandscapeversion = false;
    public static String backupPathNew = "";

    /**
     * Reads the display size of the activity's window into the size fields.
     */
    public static void refreshScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = width = dm.widthPixels;
        screenHeight = height = dm.heightPixels;
        shortSide = Math.min(screenWidth, screenHeight);
        longSide = Math.max(screenWidth, screenHeight);
    }

    /**
     * Puts the size fields back to the display after a caller swapped them for measuring.
     */
    public static void restoreScreenSize(Activity activity) {
        refreshScreenSize(activity);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float textSizeToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
