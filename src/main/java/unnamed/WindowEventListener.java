package unnamed;

import android.view.MotionEvent;

/**
 * What a video window (VideoView) reports to the grid that holds it (PlayerManager): its
 * touches and gestures, its frames' times, decoding, captures and recordings; and what it asks
 * of the grid (the split, whether a time may play).
 */
public interface WindowEventListener {
    /** The number of windows the grid shows (1: one window). */
    int getWinMode();

    /** The window rendered a frame of channel at time (us); -257 first frame, -256 no data. */
    void onFrameTime(VideoView window, int channel, long time);

    /** Whether the window of address and channel may play time now (synced playback). */
    boolean canPlay(String address, int channel, long time);

    /** A snapshot was saved at path ("" when it failed), with its label. */
    void onCaptured(String path, String label);

    /** A recording stopped; path is its cover picture. */
    void onRecordStopped(String path);

    /** Hardware decoding started (true) or failed (false). */
    void onDecodeResult(boolean success);

    void onHardwareStopped();

    void onRecordRequest(VideoView window);

    void onTouchDown(VideoView window);

    void onTouchDownSecondary(VideoView window);

    void onTouchUp(VideoView window, int totalDy, MotionEvent event);

    boolean onDrag(VideoView window, int dx, int dy, int totalDx, int totalDy, MotionEvent event, boolean moving);

    void onSingleTap(VideoView window);

    void onDoubleTap(VideoView window);

    /** A one-finger fling on channel: 1 leftward, 2 rightward. */
    void onFling(int direction, int channel, MotionEvent event);

    /** A two-finger swipe. */
    void onSwipe(boolean direction);

    /** The window is about to change its size for a zoom. */
    void beforeZoom();

    void onLongPress();
}
