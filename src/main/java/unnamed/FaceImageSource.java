package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The face photo taken or picked (FaceCaptureView) that a search by picture (FaceSearchPanel) or a
 * new face (FaceFeatureView) sends to the device: the picture, its JPEG bytes and its size.
 */
public class FaceImageSource {
    private static Bitmap bitmap;
    private static byte[] imageData;

    public static synchronized void setBitmap(Bitmap picture) {
        bitmap = picture;
        imageData = null;
        if (picture != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            imageData = out.toByteArray();
        }
    }

    public static synchronized Bitmap getBitmap() {
        return bitmap;
    }

    /** The picture as JPEG, null when none was set. */
    public static synchronized byte[] getImageData() {
        return imageData;
    }

    /** The picture's width and height (0, 0 when none was set). */
    public static synchronized int[] getImageSize() {
        return bitmap == null ? new int[] {0, 0} : new int[] {bitmap.getWidth(), bitmap.getHeight()};
    }
}
