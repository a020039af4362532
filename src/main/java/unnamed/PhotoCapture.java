package unnamed;

import android.graphics.Bitmap;

/**
 * What a photo taken by the camera preview (CameraPreview.takePicture) is handed to.
 */
public class PhotoCapture {
    /** The photo was saved as a JPEG file at path; the listener returns it decoded. */
    public interface PhotoListener {
        Bitmap onPhotoTaken(String path);
    }
}
