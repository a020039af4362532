package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.seldefen.network.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The QR code scanner the add-device page opens: a preview of the camera (when the phone has
 * one) under a scan frame, a back button and an album button to read a picture instead. Camera
 * frames and the picture are decoded with zxing. The text read is put in
 * ScreenMetrics.qrCodeResult and the host is told onScanFinished(1); a picture without a code
 * gives onScanFinished(0), and back gives 2.
 */
public class QrCodeView extends BaseView implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    /** Request code of the album picker, whose result comes back through onActivityResult. */
    public static final int REQUEST_PICTURE = 0x5152;
    /** Request code of the camera permission. */
    public static final int REQUEST_CAMERA = 0x5153;

    private final BaseView host;
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private TextureView previewView;
    private Camera camera;
    private SurfaceTexture previewSurface;
    /** Set while a camera frame is decoded, so that frames coming meanwhile are skipped. */
    private volatile boolean decoding;
    /** Set once a result was told to the host (or the scan was released): nothing more is told. */
    private volatile boolean finished;

    public QrCodeView(Context context, BaseView host, MainViewActivity activity) {
        super(context, activity);
        this.host = host;
    }

    /** Builds the scanner at the size of its layout params and opens the camera, if there is one. */
    public void start() {
        int w = getLayoutParams().width;
        int h = getLayoutParams().height;
        int titleHeight = Dimens.titleHeight * h / 1136;
        int buttonSize = Dimens.backButtonSize * h / 1136;
        int padding = Dimens.horizontalPadding * w / 640;
        setBackgroundColor(Color.BLACK);
        setClickable(true);

        previewView = new TextureView(getContext());
        previewView.setSurfaceTextureListener(this);
        addView(previewView, new LayoutParams(w, h - titleHeight, 0, titleHeight));

        // The scan frame: a square of two thirds of the width in the middle of the preview.
        int frame = w * 2 / 3;
        int frameTop = titleHeight + (h - titleHeight - frame) / 2;
        addTextView(getContext(), this, R.drawable.qrcode_scan_frame, frame, frame, (w - frame) / 2, frameTop, 1);
        TextView hint = addTextView(getContext(), this, getResources().getString(R.string.QRCode_Scan_Hint),
                Color.WHITE, ScreenMetrics.textSize, Gravity.CENTER, w, titleHeight, 0, frameTop + frame + padding, 1);
        hint.setSingleLine(false);

        BaseView titleBar = addLayout(getContext(), this, w, titleHeight, 0, 0);
        titleBar.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
        addTextView(getContext(), titleBar, getResources().getString(R.string.QRCode_Scan_Title),
                Color.WHITE, ScreenMetrics.titleTextSize, Gravity.CENTER, w, titleHeight, 0, 0, 1);
        addImageButton(getContext(), titleBar, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1,
                false, new ButtonCallback() {
                    @Override
                    public void onButtonClick(View v, boolean isPressed) {
                        release();
                        tellHost(2);
                    }
                }, padding * 2 + buttonSize, buttonSize, titleHeight, buttonSize, 0, 0);
        TextView album = addTextView(getContext(), titleBar, getResources().getString(R.string.QRCode_Scan_Album),
                Color.WHITE, ScreenMetrics.textSize, Gravity.CENTER, w / 4, titleHeight, w - w / 4, 0, 1);
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture();
            }
        });
        openCamera();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** Closes the camera; the scanner tells the host nothing more. */
    public void release() {
        finished = true;
        closeCamera();
        decoder.shutdown();
    }

    @Override
    public void onResume() {
        openCamera();
    }

    @Override
    public void onVisibilityChanged(int visibility, boolean isFirstShow) {
        if (visibility == VISIBLE) {
            openCamera();
        } else {
            closeCamera();
        }
    }

    /** A picture picked in the album (REQUEST_PICTURE) is read. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICTURE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        Bitmap picture = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContext().getContentResolver().openInputStream(data.getData())) {
            if (in != null) {
                BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            Logger.error("QR picture " + data.getData() + ": " + e);
        }
        // The picture is read at most about the size of the screen.
        int limit = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (limit > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > limit) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = getContext().getContentResolver().openInputStream(data.getData())) {
            picture = in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            Logger.error("QR picture " + data.getData() + ": " + e);
        }
        decodePicture(picture);
    }

    /** Reads the QR code of a picture: the host is told 1 with its text, or 0 when it has none. */
    public void decodePicture(Bitmap picture) {
        String text = null;
        if (picture != null) {
            int w = picture.getWidth();
            int h = picture.getHeight();
            int[] pixels = new int[w * h];
            picture.getPixels(pixels, 0, w, 0, 0, w, h);
            text = decode(new RGBLuminanceSource(w, h, pixels));
        }
        if (text != null) {
            onCodeRead(text);
        } else if (!finished) {
            release();
            tellHost(0);
        }
    }

    /**
     * Reads a camera preview frame (NV21 or another YUV form whose first width x height bytes are
     * the luminance); a frame without a code is skipped and the scan goes on.
     */
    public void decodeFrame(byte[] yuv, int width, int height) {
        String text = decode(new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false));
        if (text != null) {
            onCodeRead(text);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding || finished || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    decodeFrame(data, width, height);
                } finally {
                    decoding = false;
                }
            }
        });
    }

    private static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, java.util.Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return null;
        }
    }

    private void onCodeRead(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                ScreenMetrics.qrCodeResult = text;
                release();
                tellHost(1);
            }
        });
    }

    private void tellHost(int resultCode) {
        if (host != null) {
            host.onScanFinished(resultCode);
        }
    }

    private void pickPicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (mainController != null) {
            mainController.startActivityForResult(intent, REQUEST_PICTURE);
        }
    }

    /** Opens the camera (the first one), when the phone has one and the scan still runs. */
    private void openCamera() {
        if (camera != null || finished || previewView == null || Camera.getNumberOfCameras() == 0) {
            return;
        }
        // Without the camera permission it is asked for; the camera opens on the next resume.
        if (getContext().checkSelfPermission(android.Manifest.permission.CAMERA)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            if (mainController != null) {
                mainController.requestPermissions(new String[] {android.Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            return;
        }
        try {
            camera = Camera.open(0);
            camera.setPreviewCallback(this);
            if (previewSurface != null) {
                camera.setPreviewTexture(previewSurface);
                camera.startPreview();
            }
        } catch (RuntimeException | IOException e) {
            Logger.error("camera: " + e);
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        previewSurface = surface;
        if (camera != null) {
            try {
                camera.setPreviewTexture(surface);
                camera.startPreview();
            } catch (IOException e) {
                Logger.error("camera preview: " + e);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        previewSurface = null;
        closeCamera();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
