package unnamed;

import android.util.Log;

/**
 * The app's log: every call goes to android.util.Log under one tag. A message with arguments is
 * formatted with String.format; a tag given as first argument replaces the default tag.
 */
public class Logger {
    public static final String TAG = "DVRClient";

    public static void info(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, Object... args) {
        Log.i(tag, join(args));
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void log(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void error(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void trace(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void print(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object a : args) {
            sb.append(a);
        }
        return sb.toString();
    }
}
