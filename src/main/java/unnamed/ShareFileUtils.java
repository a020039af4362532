package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * URIs under which other apps may read the app's files when they are shared.
 */
public class ShareFileUtils {

    /**
     * A content URI of file served by ShareFileProvider; the share intent grants the receiving
     * app read access to it. type is the file's MIME type as the caller shares it, which the
     * provider works out again from the file name.
     */
    public static Uri getFileUri(Context context, String type, File file) {
        return ShareFileProvider.getUri(context, file);
    }
}
