package unnamed;

import android.view.MotionEvent;

/**
 * What the live page's parts ask of the page that holds them (LiveViewPanel, PlaybackPanel):
 * PlayerManager reports its windows' gestures and states, PtzPanel its PTZ keys, presets and
 * cruises, ColorConfigView its lens keys and saves, ShareTipView2 a share.
 */
public interface ControlCallback {
    // PlayerManager: its windows
    boolean isPlayMessageEnabled();
    void onPlayMessage(String text);
    void onPlayStarted(String windowAddress, String windowName);
    void onChannelAreaTap();
    void onChannelSwitchSlide(boolean direction);
    void onSlideSwitch(VideoView window, int count, boolean next);
    void onSlideSwitchDrag(boolean down, boolean right, int distance, boolean done);
    void onDragMove();
    void onSwapPrepare();
    void onDeleteDone();
    void onPlaybackChange(boolean checked);
    void onRecordClose(VideoView window);
    void onStartDecode();
    void onStopDecode();
    void onWindowAction(VideoView window);
    void onWindowDelete(VideoView window, ServerClient client, int channel);
    void onWindowProgress(VideoView window, int splitIndex, long timeStamp);
    void onWindowRelease(VideoView window);
    void onWindowSelected(VideoView window);
    void onWindowSingleTap(VideoView window);
    void onWindowsChanged();
    void restartStream(VideoView window, ServerClient client, int channel, boolean mainStream);

    // PtzPanel
    void onPtzTouch(MotionEvent event);
    void onPtzAction(int code);
    void onPtzControl(boolean start, int selectedIndex, boolean isPPTZ);
    void onPtzStop();
    void onPresetCall(int position);
    void onCruiseControl(int index, boolean isUp);
    void onPtzClose();

    // ColorConfigView
    void onSaved();
    void onIrChangeFocus(boolean on);
    void onPtzLensControl(boolean pressing, int ptzMode, boolean up);
    void onLensControl(boolean pressing, int ptzMode, boolean up);
    void onPtzLensTapped();
    void onLensTapped();
    void onLensReset();
    void onManualFocus();

    // ShareTipView2
    void onShare(String filePath, String fileName);
}
