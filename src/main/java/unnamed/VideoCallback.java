package unnamed;

import android.view.MotionEvent;

/**
 * The live page's PTZ entry points: a touch on the video to position a type-10 camera, a PTZ key
 * code, and the zoom keys. The page's ControlCallback methods (PtzPanel's touches and keys) come
 * here.
 */
public interface VideoCallback {
    void handlePtzTouch(MotionEvent e);
    void sendPtzCommand(int code);
    void handleZoomKey(boolean dir, boolean mode);
}
