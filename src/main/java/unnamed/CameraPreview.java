package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beldevo.network.MainViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone camera's preview for taking a face photo (FaceCaptureView): it opens the back camera
 * (or the front one after switchCamera), shows its preview, reports how many faces the camera
 * sees (PreviewListener), takes a picture into a file (PhotoCapture.PhotoListener) and counts the
 * faces in a picture (detectFaces).
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /** The number of faces the camera sees changed. */
    public interface PreviewListener {
        void onFaceCountChanged(int count);
    }

    /** getCameraIndex of the back and the front camera. */
    public static final int BACK_CAMERA = 97;
    public static final int FRONT_CAMERA = 98;

    private final MainViewActivity activity;
    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private PreviewListener previewListener;
    private PhotoCapture.PhotoListener photoListener;
    private boolean previewing;

    public CameraPreview(Context context, MainViewActivity activity) {
        super(context);
        this.activity = activity;
    }

    /** The page that hears the face count and gets the photos. */
    public <T extends PreviewListener & PhotoCapture.PhotoListener> void setCallback(T callback) {
        previewListener = callback;
        photoListener = callback;
    }

    /** Opens the camera; the preview starts with startPreview. */
    public void init() {
        getHolder().addCallback(this);
        openCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                camera = Camera.open(i);
                break;
            }
        }
        if (camera == null && count > 0) {
            camera = Camera.open(0);
        }
        if (camera != null) {
            camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
                @Override
                public void onFaceDetection(Camera.Face[] faces, Camera c) {
                    if (previewListener != null) {
                        previewListener.onFaceCountChanged(faces == null ? 0 : faces.length);
                    }
                }
            });
        }
    }

    public void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Logger.error(e.toString());
        }
        camera.startPreview();
        previewing = true;
        try {
            camera.startFaceDetection();
        } catch (RuntimeException e) {
            // a camera without face detection reports no counts
        }
    }

    public void stopPreview() {
        if (camera == null || !previewing) {
            return;
        }
        try {
            camera.stopFaceDetection();
        } catch (RuntimeException e) {
            // it was not running
        }
        camera.stopPreview();
        previewing = false;
    }

    public void releaseCamera() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** Opens the camera again after releaseCamera (the album was opened). */
    public void reopenCamera() {
        openCamera();
    }

    /** Takes a picture: it is saved as a JPEG in the app's cache and given to the PhotoListener. */
    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                previewing = false;
                File file = new File(getContext().getCacheDir(), "face.jpg");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data == null ? new byte[0] : data);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    Logger.error(e.toString());
                    return;
                }
                if (photoListener != null) {
                    photoListener.onPhotoTaken(file.getAbsolutePath());
                }
            }
        });
    }

    /** Changes between the back and the front camera and shows its preview. */
    public void switchCamera() {
        releaseCamera();
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        openCamera();
        startPreview();
    }

    /** FRONT_CAMERA or BACK_CAMERA, the one in use. */
    public int getCameraIndex() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? FRONT_CAMERA : BACK_CAMERA;
    }

    public void setFlashOn(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /** The number of faces (up to 5) in bitmap, by the platform's face detector. */
    public int detectFaces(Bitmap bitmap) {
        // The detector wants an RGB_565 picture of even width.
        Bitmap picture = bitmap.copy(Bitmap.Config.RGB_565, false);
        if (picture.getWidth() % 2 != 0) {
            picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth() - 1, picture.getHeight());
        }
        FaceDetector.Face[] faces = new FaceDetector.Face[5];
        int count = new FaceDetector(picture.getWidth(), picture.getHeight(), faces.length).findFaces(picture, faces);
        picture.recycle();
        return count;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null && previewing) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Logger.error(e.toString());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
