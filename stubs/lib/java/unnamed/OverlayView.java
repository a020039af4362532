package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.sdk.mediacodec.H264Decode;

/**
 * Stand-in for the software renderer's drawing view (outside code, part of the video library).
 * The device stand-in's frames each carry a small picture (PNG): renderFrame decodes it with
 * BitmapFactory and draws it, zoomed and panned as set (getShownBitmap is the picture shown). A
 * capture saves the next picture drawn as a BMP and reports it through the listener's
 * onPlayResult. It draws in onDraw, so it needs no surface; the fisheye moves (moveView,
 * rotateView, scaleView, setTransform) and the render models change nothing here.
 */
public class OverlayView extends View {

    /** What the renderer reports to its owner. */
    public interface RenderListener {
        void setPlaybackTimeDelta(long delta);

        void onRecordRequest();

        void onStateCheck();

        /** A capture was saved (result true) at videoPath, with audioPath handed back. */
        void onPlayResult(boolean result, String videoPath, String audioPath);
    }

    private RenderListener listener;
    private volatile Bitmap shown;
    private volatile float zoom = 1;
    private volatile float panX;
    private volatile float panY;
    private int renderModel;
    private int streamKind;
    private String captureVideo;
    private String captureAudio;

    public OverlayView(Context context) {
        super(context);
    }

    public void setRenderListener(RenderListener listener) {
        this.listener = listener;
    }

    /** The picture shown now, or null. */
    public Bitmap getShownBitmap() {
        return shown;
    }

    public boolean isSurfaceCreated() {
        return true;
    }

    public boolean isReady() {
        return true;
    }

    /** Clears the picture shown. */
    public void release() {
        shown = null;
        postInvalidate();
    }

    public void setRenderModel(int model) {
        renderModel = model;
    }

    public void setStreamKind(int kind) {
        streamKind = kind;
    }

    public void setZOrderMediaOverlay(boolean mediaOverlay) {
    }

    /** Saves the next picture drawn as a BMP at videoPath; audioPath is handed back with it. */
    public synchronized void capture(String videoPath, String audioPath) {
        captureVideo = videoPath;
        captureAudio = audioPath;
    }

    public void renderFrame(int channel, byte[] data, int length, int width, int height, long absoluteTime,
            long relativeTime, int codecType, String name, int windowMode, boolean keyFrame) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (bitmap == null) {
            return;
        }
        shown = bitmap;
        postInvalidate();
        String video;
        String audio;
        synchronized (this) {
            video = captureVideo;
            audio = captureAudio;
            captureVideo = null;
            captureAudio = null;
        }
        if (video != null && listener != null) {
            listener.onPlayResult(H264Decode.saveBmp(bitmap, video), video, audio);
        }
    }

    /** Zooms the picture by scale about its centre, moved by (x, y) in halves of the view's size (y up). */
    public void setZoom(float scale, float x, float y) {
        zoom = scale;
        setPan(x, y);
    }

    public void setPan(float x, float y) {
        panX = x;
        panY = y;
        postInvalidate();
    }

    public void moveView(int index, float x, float y) {
    }

    public void rotateView(int index, float angle) {
    }

    public void scaleView(int index, float ratio) {
    }

    public void setTransform(float[] vertices) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = shown;
        if (bitmap == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        canvas.save();
        canvas.translate(panX * w / 2, -panY * h / 2);
        canvas.scale(zoom, zoom, w / 2f, h / 2f);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
        canvas.restore();
    }
}
