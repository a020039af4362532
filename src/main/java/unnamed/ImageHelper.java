package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a picture shareable: one other apps cannot open (a snapshot kept as BMP) is copied as a
 * JPEG into the app's cache, and the copy is deleted again on release.
 */
public class ImageHelper {
    private File converted;

    /**
     * The path to share for the picture at path: path itself for a PNG or JPEG, else the JPEG
     * copy (path again when it cannot be read). The flag is the callers' and does not change the
     * result.
     */
    public String convertImage(Context context, String path, boolean flag) {
        release();
        String lower = path.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return path;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        File dir = new File(context.getCacheDir(), "share");
        dir.mkdirs();
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        File out = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try (FileOutputStream output = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
        } catch (IOException e) {
            Logger.error("cannot convert " + path + ": " + e);
            return path;
        }
        converted = out;
        return out.getPath();
    }

    /** Deletes the last copy made, if any. */
    public void release() {
        if (converted != null) {
            converted.delete();
            converted = null;
        }
    }

    /**
     * The picture at path read at no more than about w x h pixels, or null when it cannot be
     * read (DeviceInfoPanel). The flag and the last argument are the callers' and do not change
     * the result.
     */
    public Bitmap getBitmap(String path, int w, int h, boolean flag, Object extra) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (w > 0 && h > 0 && (options.outWidth / (options.inSampleSize * 2) >= w
                || options.outHeight / (options.inSampleSize * 2) >= h)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** A recording's picture: the hidden ".<name>.bmp" its VideoView saved beside it, read at about w x h. */
    public Bitmap getVideoThumbnail(Context context, String path, int w, int h) {
        File file = new File(path);
        String name = file.getName();
        return getBitmap(file.getParent() + "/." + name.substring(0, name.lastIndexOf('.')) + ".bmp", w, h, false, context);
    }
}
