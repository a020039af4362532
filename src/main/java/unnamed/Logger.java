package unnamed;

import android.os.Environment;
import android.util.Log;

import com.beldevo.network.LaunchApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's log: every call goes to android.util.Log under one tag, and is appended to app.log in
 * the folder the log upload sends (logsys/logger/, on external storage when it is mounted, else in
 * the app's files, as PrivacyLayout picks it). A message with arguments is formatted with
 * String.format; a tag given as first argument replaces the default tag.
 */
public class Logger {
    public static final String TAG = "DVRClient";

    public static void info(Object msg) {
        write(Log.INFO, TAG, String.valueOf(msg));
    }

    public static void info(String tag, Object... args) {
        write(Log.INFO, tag, join(args));
    }

    public static void debug(Object msg) {
        write(Log.DEBUG, TAG, String.valueOf(msg));
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void log(Object msg) {
        write(Log.VERBOSE, TAG, String.valueOf(msg));
    }

    public static void error(Object msg) {
        write(Log.ERROR, TAG, String.valueOf(msg));
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void trace(Object msg) {
        write(Log.VERBOSE, TAG, String.valueOf(msg));
    }

    public static void print(Object msg) {
        write(Log.INFO, TAG, String.valueOf(msg));
    }

    public static void warn(Object msg) {
        write(Log.WARN, TAG, String.valueOf(msg));
    }

    private static synchronized void write(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
        LaunchApplication app = LaunchApplication.getInstance();
        if (app == null) {
            return;
        }
        File folder = new File((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? ScreenMetrics.storagePath : app.getFilesDir().getAbsolutePath()) + "/" + ScreenMetrics.appFolder + "/logsys/logger/");
        folder.mkdirs();
        try (FileWriter out = new FileWriter(new File(folder, "app.log"), true)) {
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file: " + e);
        }
    }

    private static String join(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object a : args) {
            sb.append(a);
        }
        return sb.toString();
    }
}
