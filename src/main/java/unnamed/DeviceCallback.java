package unnamed;

import android.view.MotionEvent;

/**
 * A pressed button's report (SelectImageView's callback, LandscapeSidebar's talk icon): press,
 * release, click and cancel by view id, the raw touch, and a state change.
 */
public interface DeviceCallback {
    void onCancel();
    void onPressed(int viewId);
    void onTouch(MotionEvent event);
    void onReleased(int viewId);
    void onClicked(int viewId);
    void onStateChanged(boolean selected, boolean pressed);
}
