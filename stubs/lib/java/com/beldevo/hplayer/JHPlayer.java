package com.beldevo.hplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceView;

import com.sdk.mediacodec.H264Decode;

/**
 * Stand-in for the hardware video player library (outside code). The device stand-in's frames
 * each carry a small picture (PNG): inputVideo decodes it with BitmapFactory and shows it on the
 * player's surface view (FrameSurface, whose getShownBitmap is the picture shown). A capture saves
 * the next picture shown as a BMP and reports it through onPlayResult. Audio is not played.
 */
public class JHPlayer {

    /** What the player reports to its owner. */
    public interface PlayCallback {
        void onDecodeError();

        void onDecodeSuccess(int channel, int decodeType);

        void onPlayResult(boolean result, String videoPath, String audioPath);
    }

    /** The surface the player shows its pictures on. */
    public static class FrameSurface extends SurfaceView {
        private volatile Bitmap shown;

        public FrameSurface(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        /** The picture shown now, or null. */
        public Bitmap getShownBitmap() {
            return shown;
        }

        void show(Bitmap bitmap) {
            shown = bitmap;
            postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Bitmap bitmap = shown;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
            }
        }
    }

    private final FrameSurface surface;
    private PlayCallback callback;
    private volatile boolean surfaceReady;
    private volatile boolean running;
    private boolean decoding;
    private int mode;
    private int displayMode;
    private int volume;
    private String captureVideo;
    private String captureAudio;

    public JHPlayer(Context context) {
        surface = new FrameSurface(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Readies the surface; isReady is true from then on. */
    public void initSurface() {
        surfaceReady = true;
    }

    public boolean isReady() {
        return surfaceReady;
    }

    public void setCallback(PlayCallback callback) {
        this.callback = callback;
    }

    public SurfaceView getSurfaceView() {
        return surface;
    }

    /** Starts playing a stream of width x height. */
    public synchronized void start(int width, int height) {
        running = true;
        decoding = false;
    }

    public synchronized void stop() {
        running = false;
    }

    /** Stops and clears the picture shown. */
    public synchronized void release() {
        running = false;
        surface.show(null);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void resume() {
        running = true;
    }

    public void refresh() {
        surface.postInvalidate();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /** Saves the next picture shown as a BMP at videoPath; audioPath is handed back with it. */
    public synchronized void capture(String videoPath, String audioPath) {
        captureVideo = videoPath;
        captureAudio = audioPath;
    }

    public void inputVideo(byte[] data, int length, long absoluteTime, long relativeTime, int width, int height,
            boolean keyFrame) {
        String video = null;
        String audio = null;
        Bitmap bitmap;
        synchronized (this) {
            if (!running) {
                return;
            }
            bitmap = BitmapFactory.decodeByteArray(data, 0, length);
            if (bitmap != null && captureVideo != null) {
                video = captureVideo;
                audio = captureAudio;
                captureVideo = null;
                captureAudio = null;
            }
        }
        PlayCallback owner = callback;
        if (bitmap == null) {
            if (owner != null) {
                owner.onDecodeError();
            }
            return;
        }
        surface.show(bitmap);
        if (!decoding) {
            decoding = true;
            if (owner != null) {
                owner.onDecodeSuccess(0, 0);
            }
        }
        if (video != null && owner != null) {
            owner.onPlayResult(H264Decode.saveBmp(bitmap, video), video, audio);
        }
    }

    public void inputAudio(byte[] data, int length, long absoluteTime, long relativeTime) {
    }
}
