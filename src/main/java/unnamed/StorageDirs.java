package unnamed;

import android.content.Context;

import com.beldevo.network.LaunchApplication;

import java.io.File;

/**
 * The storage roots the app keeps its files under: the phone's shared storage (primary) and a
 * removable card when there is one (secondary).
 */
public class StorageDirs {

    /** The shared storage root (ScreenMetrics.storagePath). */
    public String getPrimaryDir() {
        return ScreenMetrics.storagePath;
    }

    /** The root of a removable card, or null when there is none. */
    public String getSecondaryDir() {
        Context context = LaunchApplication.getInstance();
        if (context == null) {
            return null;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                int at = path.indexOf("/Android/data/");
                return at > 0 ? path.substring(0, at) : path;
            }
        }
        return null;
    }

    /** Whether the shared storage has at least megabytes free. */
    public boolean hasSpace(int megabytes) {
        return toMegabytes(new File(getPrimaryDir()).getUsableSpace()) >= megabytes;
    }

    /** bytes in whole megabytes. */
    public long toMegabytes(long bytes) {
        return bytes / (1024 * 1024);
    }
}
