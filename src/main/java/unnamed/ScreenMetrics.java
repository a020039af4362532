package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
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
    public static boolean extendFile = false;
    public static boolean appraise = false;
    public static boolean tencent = false;
    public static boolean update = true;
    public static boolean feedback = false;
    public static boolean downloadQRCODE = true;
    public static boolean onlylandscapeversion = false;
    public static String backupPathNew = "";

    /** Shared by all RecorderInterface instances, so video frame writes never interleave. */
    public static final Object recordLock = new Object();

    /** The saved devices. */
    public static DeviceManager deviceManager = new DeviceManager();
    /** The NAT traversal server, "host[:port]", from the package's branding (custom.xml). */
    public static String serverAddress = "";
    /** How devices are reached: 1 LAN only, 2 WAN first, 0 either. */
    public static int connectMode = 0;
    /** 1 while the phone is on a mobile network (getNetworkType 3 or more), else 0. */
    public static int networkType = 0;
    /** Set while the app is closing, so no new connection starts. */
    public static boolean exiting = false;
    /** Whether NAT traversal errors are reported to the listener. */
    public static boolean reportErrors = false;
    /** Values the NAT traversal service is told about the client. */
    public static int deviceType = 0;
    public static String sessionFlag = "";
    public static String appId = "";
    public static String productCode = "";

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

    public static boolean isLanMode() {
        return connectMode == 1;
    }

    public static boolean isWanMode() {
        return connectMode == 2;
    }

    /**
     * The phone's network: 0 none, 1 Wi-Fi, 2 Ethernet, 3 mobile.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 2;
            default:
                return 3;
        }
    }

    /** text URL-encoded as UTF-8; the flag is the callers' and does not change the result. */
    public static String encode(String text, int flag) {
        try {
            return java.net.URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
