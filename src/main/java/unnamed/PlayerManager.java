/*
 * Lays out a fixed array of VideoView windows in one of several split layouts and routes stream,
 * audio and gesture events between those windows and a ControlCallback. setWindowCount builds
 * every child view and must run after this view's layout params are set, before any method that
 * touches the windows. setSplitMode and relayout then position the windows, while onTouchUp drives
 * getGridPosition, findExchangeTarget, relocateWindow and swapWindows together to swap windows by
 * drag and drop. Windows are matched to streams by player index plus server address, and selection
 * is a flag on each window, read through getSelectedWindow. Double tap enters or leaves a
 * single-window view, parking the other windows' bindings in pendingWindows, and static
 * ScreenMetrics fields such as splitCount, syncPlayback and fullViewWidth/Height are shared with
 * other code.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.seldefen.network.R;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * VideoView instances are built with this manager as their listener, so their taps, drags, frame
 * times and captures arrive through the WindowEventListener methods below.
 */
@SuppressLint("NewApi")
public class PlayerManager extends BaseView implements WindowEventListener {

    /**
     * Largest gap canPlay accepts between a requested start time and another playback window's
     * play time, compared as a raw difference of those values.
     */
    final int maxTimeDiff = 200000;
    private BaseView parentView = null;
    /**
     * mainContainer fills this view, and windowContainer sits inside it below a strip bottomHeight
     * tall. deleteView is that strip at the top of this view and shows only while a bound window
     * is being dragged.
     */
    private BaseView mainContainer = null, deleteView = null, windowContainer = null;
    private TextView deleteText = null;
    private boolean operationEnabled = true;
    /**
     * w and h are cached from getLayoutParams() in setWindowCount and relayout; bottomHeight is
     * the height of the top strip.
     */
    private int w = 0, h = 0, bottomHeight = 0;
    /**
     * Number of windows currently laid out; it is also 1 during the single-window view entered by
     * double tap.
     */
    private int splitMode = 0;
    /**
     * Array order is layout order: slot i is placed in cell i of the current split mode, and
     * swapWindows reorders the array.
     */
    private VideoView[] windows = null;
    /**
     * Bindings of the windows hidden on entering the single-window view; each entry holds address,
     * channelNo (player index) and windowIndex (slot).
     */
    private ArrayList<DeviceInfo> pendingWindows = new ArrayList<DeviceInfo>();
    private ControlCallback callback = null;
    private int pendingDelay = 0;
    private BaseView tipView = null;
    private ShareTipView2 tipPopup;
    private boolean fullScreen = false;
    private boolean tipEnabled = true;
    private int spacing;
    private int toolbarHeight;
    private int thumbWidth = 0;
    private int tipFlag = 0;
    private int playChannles = 0;
    private String lastServerAddress = "";
    private String lastServerName = "";
    private boolean isPreCodeStream = false;

    /**
     * Stores references only. No child view exists until setWindowCount runs.
     */
    public PlayerManager(Context context, BaseView parent, ControlCallback callback, boolean isNetWorkStream) {
        super(context);
        parentView = parent;
        this.callback = callback;
        isPreCodeStream = isNetWorkStream;
    }

    public void setWindowCount(int windowCount) {
        // getLayoutParams() must already be set here. Sizes scale by screenHeight/1136,
        // multiplying first to keep integer precision: a unit of 100 on a 2272-pixel-tall screen
        // gives 100 * 2272 / 1136 = 200.
        w = getLayoutParams().width;
        h = getLayoutParams().height;
        bottomHeight = Dimens.bottomBarUnit * ScreenMetrics.screenHeight / 1136;
        spacing = Dimens.spacingUnit * ScreenMetrics.screenHeight / 1136;
        toolbarHeight = ScreenMetrics.screenHeight * 32 / 1136;
        // mainContainer must exist before createVideoWindows, which adds windowContainer into it.
        // The delete strip is added afterwards, so it comes later in this view's child order.
        mainContainer = addLayout(getContext(), this, w, h, 0, 0);
        // thumbUnit / 2 is divided first in integers, so an odd unit loses its half: 101 becomes
        // 50 before the screenWidth/640 scaling.
        thumbWidth = Dimens.thumbUnit / 2 * ScreenMetrics.screenWidth / 640;
        this.windowCount = windowCount;
        createVideoWindows(windowCount);
        createDeleteButton();
        // The tip view comes last because it reads h and attaches its popup to mainContainer.
        initTipView();
    }

    public void setOperationEnabled(boolean enabled) {
        // While false, onSwipe, onDoubleTap, onFling and both touch-down handlers do nothing, and
        // onDrag and onTouchUp only report vertical slides.
        operationEnabled = enabled;
        // Either value turns off the selected window's long-press response; without a selection
        // only the flag changes.
        VideoView video = getSelectedWindow();
        if (video != null) {
            video.setLongPressResponse(false);
        }
    }

    private int deleteBtnS = 0;

    private void createDeleteButton() {
        // deleteBtnS is the side of the square delete icon, centred in the strip: with w 720, a
        // strip of 100 and an icon of 60 it sits at (330, 20).
        deleteBtnS = Dimens.deleteUnit * ScreenMetrics.screenHeight / 1136;
        deleteView = addLayout(getContext(), this, w, bottomHeight, 0, 0);
        deleteView.setVisibility(INVISIBLE);
        // The tag holds a Boolean that onDrag sets to true while the finger is over the strip and
        // that onTouchUp reads to decide deletion. Starting it at false means that cast never sees
        // null.
        deleteView.setTag(false);
        deleteText = addTextView(getContext(), deleteView, "", deleteBtnS, deleteBtnS, (w - deleteBtnS) / 2, (bottomHeight - deleteBtnS) / 2, 1);
        deleteText.setBackgroundResource(R.drawable.deletebtn50_white);

    }

    /**
     * Follows the window that started in slot 1 through swaps; swapWindows updates it and
     * restoreSwapWindow moves that window back.
     */
    private int primaryWindowIndex = 1;

    public void restoreSwapWindow() {
        // Only array slots and stored indexes change; the windows are not laid out again here.
        if (primaryWindowIndex != 1)
            swapWindows(primaryWindowIndex, 1);
    }

    private int windowCount = 0;

    private void createVideoWindows(int windowCount) {
        this.windows = new VideoView[windowCount];
        // The window area starts at y = bottomHeight, leaving the top strip for the delete bar,
        // and is black behind any gaps between cells.
        windowContainer = addLayout(getContext(), mainContainer, w, h - bottomHeight, 0, bottomHeight);
        windowContainer.setBackgroundColor(Color.BLACK);
        for (int i = 0; i < windowCount; i++) {
            this.windows[i] = new VideoView(getContext(), this);
            // Original position and window index both start as i; only the window index is updated
            // later, by swapWindows.
            this.windows[i].setOrigPosition(i);
            this.windows[i].setBackgroundColor(Color.BLACK);
            this.windows[i].setPlayVideoState(false);
            this.windows[i].setVideoWindowIndex(i);
            this.windows[i].relayout();
            // Only window 1, the small inset of the two-window layout, gets the media-overlay Z
            // order, so its surface can draw above window 0's.
            if (i == 1)
                this.windows[i].setZOrderMediaOverlay(true);
            windowContainer.addView(this.windows[i]);
            this.windows[i].hideStatusText();
        }
    }

    public void relayout(boolean isFull) {
        w = getLayoutParams().width;
        h = getLayoutParams().height;
        // In full screen the window area takes the whole height; otherwise the top strip is kept
        // free. deleteView keeps the strip size in both cases.
        int btmH = isFull ? 0 : bottomHeight;

        // ScreenMetrics.fullViewWidth and viewHeight are updated first, because resetSelectedScale and
        // findExchangeTarget read them.
        ScreenMetrics.fullViewWidth = w;
        ScreenMetrics.fullViewHeight = h - btmH;

        if (tipPopup != null) tipPopup.updateLayout(w, h);
        // A visible delete strip is hidden before the layout changes; its tag is left as it is.
        if (deleteView != null && deleteView.getVisibility() == VISIBLE) {
            deleteView.setVisibility(INVISIBLE);
        }
        layoutView(mainContainer, w, h, 0, 0);
        layoutView(deleteView, w, bottomHeight, 0, 0);
        layoutView(deleteText, deleteBtnS, deleteBtnS, (w - deleteBtnS) / 2, (bottomHeight - deleteBtnS) / 2);
        layoutView(windowContainer, w, h - btmH, 0, btmH);

        // In full screen only the selected window is resized to the whole area, and its
        // translation is cleared, so a dragged or moved window returns to the origin. Without a
        // selection the method stops here, after the containers were already resized.
        if (fullScreen) {
            int selectW = windowContainer.getLayoutParams().width;
            int selectH = windowContainer.getLayoutParams().height;
            VideoView selectedWindow = getSelectedWindow();
            if (selectedWindow == null) return;
            layoutView(selectedWindow, selectW, selectH, 0, 0);
            selectedWindow.relayout();
            selectedWindow.setTranslationX(0);
            selectedWindow.setTranslationY(0);
            selectedWindow.resetRenderDims();
        } else {
            // Passing true keeps ScreenMetrics.splitCount and skips resetSelectedRender, so a
            // relayout changes neither the chosen split nor the selected window's render settings.
            setSplitMode(splitMode, true);
        }
    }

    public void dismissTip() {
        if (tipPopup != null)
            tipPopup.hidePopup();
    }

    public void releaseWindow(VideoView window) {
        if (window == null) return;
        window.cancelNoDataTimer();
        // The previous index and address are saved before clearing so getPlayerDevice can compare
        // them with a later binding. Index -1 marks the window as unbound for every lookup in this
        // class.
        window.setPrePlayIndex(window.getPlayerIndex());
        window.setPlayerIndex(-1);
        window.setPreServerAddr(window.getServerAddress());
        window.stopHardware();
        window.reset();
        window.hideOverlayView();
        window.hideStatusText();
        window.setClosing(true);
        window.setPlayVideoState(false);
        window.setServerAddress("");
        window.setServerName("");
        window.setCanPtzShow(false);
        window.setCanColorShow(false);
        window.relayout();
    }

    public void releaseAllWindows() {
        for (int i = 0; i < windowCount; i++) {
            VideoView video = windows[i];
            // Unlike releaseWindow, unbound windows are skipped, the overlay is not hidden,
            // setClosing is not called, and reset runs before stopHardware.
            if (video == null || video.getPlayerIndex() <= -1)
                continue;
            video.cancelNoDataTimer();
            video.setPrePlayIndex(video.getPlayerIndex());
            video.setPlayerIndex(-1);
            video.setPreServerAddr(video.getServerAddress());
            video.reset();
            video.stopHardware();
            video.hideStatusText();
            video.setPlayVideoState(false);
            video.setServerAddress("");
            video.setServerName("");
            video.setCanPtzShow(false);
            video.setCanColorShow(false);
            video.relayout();
        }
    }

    public ArrayList<DeviceInfo> getPlayerDevice() {
        // Groups bound windows by server address in order of first appearance: windows on A/0, A/3
        // and B/1 give two entries, A with indexes [0, 3] and B with [1]. Each entry's client
        // comes from the first window seen for that address.
        ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        for (int i = 0; i < windowCount; i++) {
            VideoView window = windows[i];
            // Windows with index -1 or no client are left out.
            if (window.getPlayerIndex() == -1 || window.getServerClient() == null)
                continue;
            // When a window is bound again to the same address and index it had before release,
            // its previous index is reset to -1.
            if (window.getPreServerAddr().equals(window.getServerAddress())) {
                if (window.getPrePlayerIndex() == window.getPlayerIndex()) {//序号与地址相同
                    window.setPrePlayIndex(-1);
                }
            }
            boolean added = false;
            for (int j = 0; j < devices.size(); j++) {
                DeviceInfo device = devices.get(j);
                if (device.address.equals(window.getServerAddress())) {
                    device.playerIndexes.add(window.getPlayerIndex());
                    added = true;
                    break;
                }
            }
            if (!added) {
                DeviceInfo device = new DeviceInfo();
                device.address = window.getServerAddress();
                device.client = window.getServerClient();
                device.playerIndexes.add(window.getPlayerIndex());
                devices.add(device);
            }
        }
        return devices;
    }

    public int getSplitMode() {
        return splitMode;
    }

    public boolean resetSelectedScale() {
        // Acts only when the selected window was zoomed with two fingers. It then sizes it to
        // ScreenMetrics.fullViewWidth/Height, clears translation and zoom, and returns true; those
        // fields must be current, which is why relayout updates them first.
        VideoView selectedWindow = getSelectedWindow();
        if (selectedWindow != null && selectedWindow.getIfScaleWithTwoFingers()) {
            layoutView(selectedWindow, ScreenMetrics.fullViewWidth, ScreenMetrics.fullViewHeight, 0, 0);
            selectedWindow.relayout();
            selectedWindow.setTranslationX(0);
            selectedWindow.setTranslationY(0);
            selectedWindow.resetZoom();
            selectedWindow.resetRenderDims();
            return true;
        }
        return false;
    }

    public boolean setSplitMode(int splitMode, boolean fullscreen) {

        // 0 is rejected before anything changes. Values other than 1, 2, 4, 6, 8, 9, 13 and 16
        // still update visibility and splitMode but lay nothing out.
        if (splitMode == 0)
            return false;

        // fullscreen true means a re-layout of the same mode, so the render reset and the shared
        // splitCount update are skipped.
        if (!fullscreen) {
            resetSelectedRender();
        }

        int selectW = windowContainer.getLayoutParams().width;
        int selectH = windowContainer.getLayoutParams().height;

        for (int i = 0; i < windowCount; i++) {
            VideoView v = windows[i];
            if (v != null) {
                // Slots below splitMode are shown. In any multi-window mode a window in live mode
                // gets onDecodeError, and unbound ones are marked as not playing.
                if (i < splitMode) {
                    v.setVisibility(VISIBLE);
                    if (splitMode > 1) {
                        if (v.isLiveMode()) v.onDecodeError();
                    }
                    if (v.getPlayerIndex() <= -1) {
                        v.setPlayVideoState(false);
                    }
                } else {
                    // Slots past the mode are hidden and closed; their play state is cleared only
                    // on a real mode change.
                    v.setVisibility(INVISIBLE);
                    v.setClosing(true);
                    v.hideStatusText();
                    v.hideFlashlight();
                    if (!fullscreen) v.setPlayVideoState(false);
                }
            }
        }
        this.splitMode = splitMode;
        if (!fullscreen) ScreenMetrics.splitCount = splitMode;

        // Any mode other than 1 ends full screen.
        if (this.splitMode != 1)
            fullScreen = false;

        // i is the grid row, j the grid column
        if (splitMode == 1) {
            VideoView target = windows[0];
            // Mode 1 shows only slot 0, filling the container.
            layoutView(target, selectW, selectH, 0, 0);
            target.relayout();
            resetSelectedScale();
        } else if (splitMode == 2) {
            resetSelectedScale();

            // Mode 2 is picture-in-picture: slot 0 fills the container and slot 1 takes a quarter
            // of it, 3 pixels in from the top and right edges, raised to the front. With a
            // 720x1180 area slot 1 is 360x590 at (357, 3).
            layoutView(windows[0], selectW, selectH, 0, 0);
            windows[0].relayout();
            layoutView(windows[1], selectW / 2, selectH / 2, selectW / 2 - 3, 3);
            windows[1].relayout();
            windows[1].bringToFront();
        } else if (splitMode == 4) {
            resetSelectedScale();
            // A 2x2 grid filled row by row. Integer division drops remainders, so a width of 721
            // gives 360-pixel cells and a spare pixel column on the right.
            int idx = 0;
            int w = selectW / 2;
            int h = selectH / 2;
            for (int i = 0; i < 2; i++)
                for (int j = 0; j < 2; j++) {
                    layoutView(windows[idx], w, h, j * w, i * h);
                    windows[idx].relayout();
                    idx++;
                }
        } else if (splitMode == 6) {
            resetSelectedScale();
            // A 3x3 grid where slot 0 spans the top-left 2x2 block. The three cells it covers are
            // skipped without advancing idx, so slots 1 to 5 land at (row, column) (0,2), (1,2),
            // (2,0), (2,1), (2,2), matching getGridPosition.
            int idx = 0;
            int w = selectW / 3;
            int h = selectH / 3;
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++) {
                    if ((i == 0 && j == 0)) {
                        layoutView(windows[idx], w * 2, h * 2, 0, 0);
                        windows[idx].relayout();
                    } else if ((i == 1 && j == 0) || (i == 0 && j == 1) || (i == 1 && j == 1)) {
                        continue;
                    } else {
                        layoutView(windows[idx], w, h, j * w, i * h);
                        windows[idx].relayout();
                    }
                    idx++;
                }
        } else if (splitMode == 8) {
            resetSelectedScale();
            // A 4x4 grid where slot 0 spans the top-left 3x3 block and slots 1 to 7 fill column 3
            // and then row 3: (0,3), (1,3), (2,3), (3,0), (3,1), (3,2), (3,3).
            int idx = 0;
            int w = selectW / 4;
            int h = selectH / 4;
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++) {
                    if ((i == 0 && j == 0)) {
                        layoutView(windows[idx], w * 3, h * 3, 0, 0);
                        windows[idx].relayout();
                    } else if ((i == 1 && j == 0) || (i == 2 && j == 0) || (i == 0 && j == 1) || (i == 1 && j == 1) || (i == 2 && j == 1) || (i == 0 && j == 2) || (i == 1 && j == 2) || (i == 2 && j == 2)) {
                        continue;
                    } else {
                        layoutView(windows[idx], w, h, j * w, i * h);
                        windows[idx].relayout();
                    }
                    idx++;
                }

        } else if (splitMode == 9) {
            resetSelectedScale();
            // A plain 3x3 grid in reading order; nine windows are needed.
            int idx = 0;
            int w = selectW / 3;
            int h = selectH / 3;
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++) {
                    layoutView(windows[idx], w, h, j * w, i * h);
                    windows[idx].relayout();
                    idx++;
                }
        } else if (splitMode == 13) {
            resetSelectedScale();
            // A 4x4 grid whose 2x2 block at row 1, column 1 holds slot 5. The other three cells of
            // that block are skipped, so slots 0-4 and 6-12 fill the remaining twelve cells.
            int idx = 0;
            int w = selectW / 4;
            int h = selectH / 4;
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++) {
                    if ((i == 1 && j == 1)) {
                        layoutView(windows[idx], w * 2, h * 2, j * w, i * h);
                        windows[idx].relayout();
                    } else if ((i == 2 && j == 1) || (i == 1 && j == 2) || (i == 2 && j == 2)) {
                        continue;
                    } else {
                        layoutView(windows[idx], w, h, j * w, i * h);
                        windows[idx].relayout();
                    }
                    idx++;
                }
        } else if (splitMode == 16) {
            resetSelectedScale();
            // A plain 4x4 grid in reading order; sixteen windows are needed.
            int idx = 0;
            int w = selectW / 4;
            int h = selectH / 4;
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++) {
                    layoutView(windows[idx], w, h, j * w, i * h);
                    windows[idx].relayout();
                    idx++;
                }
        }
        // The loop stops at the first selected visible slot. Only when no visible slot is selected
        // are all hidden slots deselected and slot 0 selected, so a selection then always exists.
        boolean hasSelected = false;
        for (int i = 0; i < windows.length; i++) {
            VideoView view = windows[i];
            if (i < splitMode) {
                if (view.getSelectState()) {
                    hasSelected = true;
                    break;
                }
            } else view.setSelected(false);
        }
        if (!hasSelected) {
            windows[0].setSelected(true);
        }
        // The result is false on every path.
        return false;
    }

    public VideoView getSelectedWindow() {
        // Returns the first selected window in slot order, or null when none is selected.
        for (int i = 0; i < windowCount; i++) {
            VideoView window = windows[i];
            if (window != null && window.getSelectState()) {
                return window;
            }
        }
        return null;
    }

    public int getSelectedPlayerIndex() {
        VideoView selectedWindow = getSelectedWindow();
        // -1 without a selection, the same value that marks an unbound window.
        return selectedWindow != null ? selectedWindow.getPlayerIndex() : -1;
    }

    public VideoView findWindowByServer(int playerIndex, String address, boolean flag) {
        for (int i = 0; i < windowCount; i++) {
            VideoView window = windows[i];
            if (window != null) {
                // flag true compares the server address and false compares the server name; the
                // player index must match as well.
                String addressOrname = window.getServerAddress();
                if (!flag)
                    addressOrname = window.getServerName();
                if (window.getPlayerIndex() == playerIndex && addressOrname.equals(address)) {
                    return window;
                }
            }
        }
        return null;
    }

    public VideoView getWindow(int windowIndex) {
        // An out-of-range index gives null instead of throwing.
        if (windowIndex >= 0 && windowIndex < windowCount) {
            return windows[windowIndex];
        }
        return null;
    }

    public void setWindowParams(int playerIndex, int headerIndex, int streamType, ServerClient serverClient, int splitMode, int splitIndex, int cstatus) {
        for (int i = 0; i < windowCount; i++) {
            VideoView med = windows[i];
            // Only the first window bound to this player index at the client's address is updated.
            // A null client matches only windows whose address is empty, as released windows have.
            if (med != null && med.getPlayerIndex() == playerIndex && med.getServerAddress().equals(serverClient == null ? "" : serverClient.getAddress())) {
                med.setWindowParams(playerIndex, headerIndex, streamType, splitMode, splitIndex, cstatus);
                break;
            }
        }
    }

    public void onStreamData(int playerIndex, byte[] data, int size, long time, boolean h264, int tag1, int tag2, long type, ServerClient serverClient, int width, int height, int rotate) {
        for (int i = 0; i < windowCount; i++) {
            VideoView media = windows[i];
            // A frame goes to the first window whose index, address and event mode all match, the
            // last compared with the height argument. Frames that match no window are dropped.
            if (media == null || media.getPlayerIndex() != playerIndex || !media.getServerAddress().equals(serverClient == null ? "" : serverClient.getAddress()) || media.getEventMode() != height) {
                continue;
            }
            media.onVideoData(playerIndex, data, size, time, h264, tag1, tag2, type, width, height, rotate);
            break;
        }
    }

    public void setWindowVolume(int playerIndex, int volume) {
        for (int i = 0; i < windowCount; i++) {
            VideoView med = windows[i];
            // Volume goes to the first window whose audio state is on, as set by setAudioOwner;
            // playerIndex is passed on and not used for matching.
            if (med.getAudioState()) {
                med.setVolume(playerIndex, volume);
                break;
            }
        }
    }

    public void onAudioData(int playerIndex, byte[] data, int size, long time, long type) {
        for (int i = 0; i < windowCount; i++) {
            VideoView media = windows[i];
            // Audio data follows the same rule: only the first window with audio on receives it.
            if (media.getAudioState()) {
                media.onAudioData(playerIndex, data, size, time, type);
                break;
            }
        }
    }

    public void onWindowDoubleClick(VideoView view, int newSplitMode) {
        if (view == null) return;
        // newSplitMode is the mode at the time of the tap. 1 means the single-window view is
        // showing and is left here; any other value enters it with view.
        if (newSplitMode == 1) {
            // When the saved split count is also 1 there is no grid to return to.
            if (ScreenMetrics.splitCount == 1) {
                return;
            }
            fullScreen = false;
            view.setPtzShowingState(false);
            view.setCanPtzShow(false);
            view.setColorShowingState(false);
            view.setCanColorShow(false);
            // The saved grid is restored before rebinding, so splitMode is no longer 1 and
            // bindWindow's canPreCode check sees the grid.
            setSplitMode(ScreenMetrics.splitCount, false);
            // The window that stayed visible keeps its own binding, so its entry is dropped and
            // not rebound below.
            removePending(view);
            // A bound window either restarts its stream with true when
            // ScreenMetrics.useRecordStream is set, or stops recording, reports the close and, in
            // live mode, stops hardware.
            if (view.hasChannel()) {
                if (ScreenMetrics.useRecordStream) {
                    if (callback != null) {
                        callback.restartStream(view, view.getServerClient(), view.getPlayerIndex(), true);
                    }
                } else {
                    boolean recording = view.getRecordState();
                    if (recording)
                        view.toggleRecord();
                    if (callback != null)
                        callback.onRecordClose(view);
                    if (view.isLiveMode())
                        view.stopHardware();
                }

            }
            if (pendingWindows == null) return;
            // rebind the windows that were hidden when going full screen
            for (int i = 0; i < pendingWindows.size(); i++) {
                DeviceInfo info = pendingWindows.get(i);
                if (info == null) continue;
                VideoView window = getWindow(info.windowIndex);
                // Each pending entry is rebound through the device manager's current entry for its
                // address. An entry whose device is no longer found stays unbound, yet the second
                // loop still passes its window to restartStream.
                DeviceInfo device = ScreenMetrics.deviceManager.findDevice(info.address, true);
                if (device != null) {
                    bindWindow(device.deviceSn, device.client, info.channelNo, window, device.address);
                }
            }
            // syncPlayback is recomputed only after every window is rebound, because isSameServer
            // reads their addresses.
            ScreenMetrics.syncPlayback = isSameServer();
            for (int i = 0; i < pendingWindows.size(); i++) {
                DeviceInfo info = pendingWindows.get(i);
                if (info == null) continue;
                VideoView window = getWindow(info.windowIndex);
                if (callback != null)
                    callback.restartStream(window, window.getServerClient(), window.getPlayerIndex(), false);
            }
            // Clearing after both loops means a second exit has nothing left to rebind.
            pendingWindows.clear();
        } else {
            // keep the selected window, hide and remember the others
            ScreenMetrics.syncPlayback = true;
            // splitMode becomes 1 at once, so canPreCode and later checks treat the view as
            // single-window, while ScreenMetrics.splitCount still holds the grid to return to.
            splitMode = 1;
            if (pendingWindows == null)
                pendingWindows = new ArrayList<DeviceInfo>();
            pendingWindows.clear();
            // Only slots below newSplitMode are scanned. Each unselected one is recorded with its
            // address, player index and slot, reported deleted to the callback when it has a
            // client, released and hidden.
            for (int i = 0; i < newSplitMode; i++) {
                VideoView window = windows[i];
                if (window == null || window.getSelectState())
                    continue;
                DeviceInfo device = new DeviceInfo();
                device.address = window.getServerAddress();
                device.channelNo = window.getPlayerIndex();
                device.windowIndex = i;
                pendingWindows.add(device);
                
                ServerClient serverClient = window.getServerClient();
                if (serverClient != null && callback != null) {
                    callback.onWindowDelete(window, serverClient, device.channelNo);
                    callback.onDeleteDone();
                }
                releaseWindow(window);
                window.hideOverlayView();
                window.hideStatusText();
                window.setVisibility(INVISIBLE);
            }
            // The kept window is not released. With useRecordStream it restarts its stream,
            // otherwise its recording is stopped and the close is reported.
            if (view.hasChannel()) {
                if (ScreenMetrics.useRecordStream) {
                    if (callback != null) {
                        callback.restartStream(view, view.getServerClient(), view.getPlayerIndex(), true);
                    }
                } else {
                    boolean recording = view.getRecordState();
                    if (recording)
                        view.toggleRecord();
                    if (callback != null)
                        callback.onRecordClose(view);
                }
            }
            int w = 0;
            int h = 0;
            // Portrait keeps the top strip free while landscape uses the whole view: a 720x1280
            // portrait view with a 100-pixel strip gives 720x1180.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                w = this.w;
                h = this.h - bottomHeight;
            } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                w = this.w;
                h = this.h;
            }
            layoutView(view, w, h, 0, 0);
            view.relayout();
            fullScreen = true;
        }

        Logger.info(" operation--->gesture:Double Click :" + newSplitMode + " to " + splitMode);
        // The callback hears about the change only after either branch has finished its layout.
        if (callback != null)
            callback.onWindowsChanged();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        // Leaving full screen swaps the selected window into slot 0. A selected window is
        // required, and no layout is redone.
        if (!this.fullScreen) {
            if (getSelectedWindow().getVideoWindowIndex() != 0) {
                swapWindows(getSelectedWindow().getVideoWindowIndex(), 0);
            }
        }
    }

    public VideoView findWindowByAddress(String address, int playerIndex) {
        // Scans the whole array, hidden slots included, and returns the first window with this
        // address and index.
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window.getServerAddress().equals(address) && window.getPlayerIndex() == playerIndex) {
                return window;
            }
        }
        return null;
    }

    public void bindWindow(String name, ServerClient client, int playerIndex, VideoView window, String serverAddress) {
        if (window == null)
            return;
        // The old decoder of a bound window is stopped before rebinding. A negative new index
        // returns after that step and keeps the old binding.
        if (window.getPlayerIndex() >= 0 && window.getServerClient() != null) {
            window.stopDecoder();
        }
        if (playerIndex < 0)
            return;
        window.setPlayerIndex(playerIndex);
        window.setServerClient(client);
        window.setServerName(name);
        window.setServerAddress(serverAddress);
        // stopHardware runs after every new binding. Pre-coded streaming is on only while
        // canPreCode holds, and then follows ScreenMetrics.useRecordStream.
        window.stopHardware();
        window.setPreCodeStream(canPreCode() ? ScreenMetrics.useRecordStream : false);
    }

    public boolean canPreCode() {
        // True only in single-window mode when the shared multiStreamSupported flag equals 1.
        return ScreenMetrics.multiStreamSupported == 1 && splitMode == 1;
    }

    private void removePending(VideoView window) {
        if (window == null) return;
        // Removes at most one entry, the first with this window's address and player index.
        for (int i = 0; i < pendingWindows.size(); i++) {
            DeviceInfo device = pendingWindows.get(i);
            if (window.getServerAddress().equals(device.address) && window.getPlayerIndex() == device.channelNo) {
                pendingWindows.remove(i);
                break;
            }
        }
    }

    public void clearPending() {
        if (pendingWindows != null) {
            pendingWindows.clear();
        }
    }

    @Override
    public void onSwipe(boolean direction) {

        // A two-finger swipe only forwards its direction to the callback; with operation disabled
        // it is logged and dropped.
        Logger.info("operation--->Two finger slide switching channel");
        if (!operationEnabled) {
            return;
        }
        if (callback != null)
            callback.onChannelSwitchSlide(direction);

    }

    @Override
    public void onSingleTap(VideoView target) {

        // Single taps reach the callback even while operation is disabled.
        if (target == null) return;
        if(callback!=null){
            callback.onWindowSingleTap(target);
        }
    }

    @Override
    public void onDoubleTap(VideoView view) {
        if (operationEnabled == false) {
            return;
        }
        if (view == null)
            return;
        // A plain single-window split that was not entered by double tap has no view to toggle.
        if (splitMode == 1 && !fullScreen)
            return;
        onWindowDoubleClick(view, splitMode);
        // onWindowRelease is sent after the layout has changed.
        if (callback != null)
            callback.onWindowRelease(view);

    }

    int getMaxPlayerIndex() {
        int max = 0;

        // Single mode returns the selected window's index and needs a selection. Otherwise this is
        // the largest bound index among visible slots, or 0 when none is bound.
        if (splitMode == 1)
            max = getSelectedWindow().getPlayerIndex();
        else {
            for (int i = 0; i < this.splitMode; i++) {
                VideoView window = windows[i];
                if (window == null)
                    continue;
                int playerIndex = window.getPlayerIndex();
                if (playerIndex == -1) continue;
                if (playerIndex > max)
                    max = playerIndex;
            }
        }

        return max;
    }

    int getMinPlayerIndex() {
        // Same as getMaxPlayerIndex but for the minimum, scanning ScreenMetrics.splitCount slots;
        // with nothing bound the result stays Integer.MAX_VALUE.
        int min = Integer.MAX_VALUE;
        if (splitMode == 1)
            min = getSelectedWindow().getPlayerIndex();
        else {
            for (int i = 0; i < ScreenMetrics.splitCount; i++) {
                VideoView window = windows[i];
                if (window == null)
                    continue;
                int playerIndex = window.getPlayerIndex();
                if (playerIndex == -1) continue;
                if (playerIndex < min)
                    min = playerIndex;
            }
        }

        return min;
    }

    @Override
    public void onFling(int direction, int count, MotionEvent e) {
        if (!operationEnabled) {
            return;
        }
        VideoView window = getSelectedWindow();
        if (window == null) {
            return;
        }
        // In single mode a window wider than this view, as after zooming, does not switch channel
        // on a fling.
        if (splitMode == 1 && window.getLayoutParams().width > w)
            return;

        Logger.info("operation--->Single finger slide switching channel");
        // Only single-window mode acts: direction 1 reports true and direction 2 false. Other
        // directions and grid modes do nothing beyond logging.
        if (splitMode == 1) {
            if (direction == 1) {
                if (callback != null)
                    callback.onSlideSwitch(window, 1, true);
            } else if (direction == 2) {
                if (callback != null)
                    callback.onSlideSwitch(window, 1, false);
            }
        }
    }

    @Override
    public void onLongPress() {
        if (callback != null) {
            callback.onChannelAreaTap();
        }
    }

    @Override
    public void onDecodeResult(boolean checked) {
        if (callback != null)
            callback.onPlaybackChange(checked);
    }

    @Override
    public void onTouchDown(VideoView window) {
        if (!operationEnabled) {
            return;
        }
        if (window == null) return;
        VideoView selectedWindow = getSelectedWindow();
        // Selection moves to the touched window only when a selection exists and it shows a
        // different channel; with no selection nothing is selected here.
        if (selectedWindow != null && !selectedWindow.isSameChannel(window)) {
            selectedWindow.setSelected(false);
            window.setSelected(true);
        }
        // The window, its progress bar and its flash image are raised so a drag draws above
        // neighbouring windows.
        window.bringToFront();
        window.getProgressBar().bringToFront();
        window.getM_iFlashImageView().bringToFront();
        if (callback != null)
            callback.onWindowSelected(window);
    }

    @Override
    public void onTouchDownSecondary(VideoView window) {
        if (!operationEnabled) {
            return;
        }
        if (window == null) return;
        VideoView selectView = getSelectedWindow();
        // Same selection change as onTouchDown but nothing is raised. onTouchUp uses it to hand
        // selection to the other window in the two-window layout.
        if (selectView != null && !selectView.isSameChannel(window)) {
            selectView.setSelected(false);
            window.setSelected(true);
        }
        if (callback != null)
            callback.onWindowSelected(window);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onDrag(VideoView view, int dx, int dy, int totalDx, int totalDy, MotionEvent e, boolean moving) {
        // pressed tells whether the gesture was taken as a vertical slide, and it is the value
        // returned.
        boolean pressed = false;
        if (!operationEnabled) {
            if (splitMode == 1) {
                // A drag counts as vertical when |totalDx| is at most half its length, that is at
                // least 60 degrees from horizontal: totalDx 30 and totalDy 80 give 30 / 85.4 =
                // 0.35.
                if ((float) Math.abs(totalDx) / (float) Math.sqrt(Math.abs(totalDx) * Math.abs(totalDx) + Math.abs(totalDy) * Math.abs(totalDy)) <= 0.5) {
                    pressed = true;
                    // Downward travel over 20 pixels with a sideways offset under an eighth of the
                    // screen width reports a slide. The screen half under the finger sets the
                    // first flag, the direction sets the second, and |totalDy| is passed as the
                    // distance.
                    if (view.getTranslationY() + totalDy > 20 && Math.abs(view.getTranslationX() + totalDx) < ScreenMetrics.screenWidth / 8) {
                        if ((e.getRawX() > 0) && (e.getRawX() < ScreenMetrics.screenWidth / 2)) {
                            if (callback != null)
                                callback.onSlideSwitchDrag(true, false, Math.abs(totalDy), false);
                        } else if ((e.getRawX() > ScreenMetrics.screenWidth / 2) && (e.getRawX() < ScreenMetrics.screenWidth)) {
                            if (callback != null)
                                callback.onSlideSwitchDrag(false, false, Math.abs(totalDy), false);
                        }
                    } else if (view.getTranslationY() + totalDy < -20 && Math.abs(view.getTranslationX() + totalDx) < ScreenMetrics.screenWidth / 8) {
                        if ((e.getRawX() > 0) && (e.getRawX() < ScreenMetrics.screenWidth / 2)) {
                            if (callback != null)
                                callback.onSlideSwitchDrag(true, true, Math.abs(totalDy), false);
                        } else if ((e.getRawX() > ScreenMetrics.screenWidth / 2) && (e.getRawX() < ScreenMetrics.screenWidth)) {
                            if (callback != null)
                                callback.onSlideSwitchDrag(false, true, Math.abs(totalDy), false);
                        }
                    }
                } else pressed = false;
            } else
                pressed = false;
            return pressed;
        }
        // From here on windows are moved, so a view is required.
        if (view == null) return false;

        // In single mode a window taller than the full view, as after zooming, is not moved here.
        if (splitMode == 1 && view.getLayoutParams().height > ScreenMetrics.fullViewHeight) {
            return false;
        }

        if (splitMode == 1) {
            // A two-finger scale in progress owns the gesture.
            if (view.getIfScaleWithTwoFingers()) {
                return false;
            }
            if (moving) {

                // From rest, one upward step larger than 10 pixels is needed to start. After that
                // any step keeping the translation below -10 applies, so downward steps past that
                // point are ignored.
                if (view.getTranslationY() + dy < -10) {
                    view.setTranslationY(view.getTranslationY() + dy);
                }
                // The delete strip appears, animated in, once a bound window moves more than 10
                // pixels in one step. bringToFront raises this whole manager first so the strip
                // draws above sibling views.
                if (deleteView != null && deleteView.getVisibility() == INVISIBLE && view.getPlayerIndex() != -1) {
                    if (Math.abs(dy) > 10) {
                        bringToFront();
                        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.up_in);
                        deleteView.startAnimation(anim);
                        deleteView.setVisibility(VISIBLE);
                        deleteView.bringToFront();
                    }
                }
            } else {
                // When the finger is not moving, the same vertical-slide test as the disabled
                // branch runs.
                if ((float) Math.abs(totalDx) / (float) Math.sqrt(Math.abs(totalDx) * Math.abs(totalDx) + Math.abs(totalDy) * Math.abs(totalDy)) <= 0.5) {
                    pressed = true;
                    if (view.getTranslationY() + totalDy > 20 && Math.abs(view.getTranslationX() + totalDx) < ScreenMetrics.screenWidth / 8) {
                        if ((e.getRawX() > 0) && (e.getRawX() < ScreenMetrics.screenWidth / 2)) {
                            if (callback != null)
                                callback.onSlideSwitchDrag(true, false, Math.abs(totalDy), false);
                        } else if ((e.getRawX() > ScreenMetrics.screenWidth / 2) && (e.getRawX() < ScreenMetrics.screenWidth)) {
                            if (callback != null)
                                callback.onSlideSwitchDrag(false, false, Math.abs(totalDy), false);
                        }
                    } else if (view.getTranslationY() + totalDy < -20 && Math.abs(view.getTranslationX() + totalDx) < ScreenMetrics.screenWidth / 8) {
                        if ((e.getRawX() > 0) && (e.getRawX() < ScreenMetrics.screenWidth / 2)) {
                            if (callback != null)
                                callback.onSlideSwitchDrag(true, true, Math.abs(totalDy), false);
                        } else if ((e.getRawX() > ScreenMetrics.screenWidth / 2) && (e.getRawX() < ScreenMetrics.screenWidth)) {
                            if (callback != null)
                                callback.onSlideSwitchDrag(false, true, Math.abs(totalDy), false);
                        }
                    }
                } else pressed = false;
            }

        } else {
            // In grid modes the window follows the finger freely, and the strip appears on a step
            // over 10 pixels on either axis.
            view.setTranslationX(view.getTranslationX() + dx);
            view.setTranslationY(view.getTranslationY() + dy);
            if (deleteView != null && deleteView.getVisibility() == INVISIBLE && view.getPlayerIndex() != -1) {
                if ((Math.abs(dx) > 10) || (Math.abs(dy) > 10)) {
                    bringToFront();
                    deleteView.bringToFront();
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.up_in);
                    deleteView.startAnimation(anim);
                    deleteView.setVisibility(VISIBLE);
                }
            }
        }
        if (callback != null)
            callback.onDragMove();
        // check if in delete zone
        if (Math.abs(totalDy) >= 15 && isInDeleteZone(view, e)) {
            // The tag set here is what onTouchUp checks; the colour and icon only show the armed
            // state. Moving back out, or travelling less than 15 pixels vertically, disarms it.
            if (deleteView != null) {
                deleteView.setBackgroundColor(getResources().getColor(R.color.live_delete_video_sure));
                deleteText.setBackgroundResource(R.drawable.deletebtn50_white_open);
                deleteView.setTag(true);
            }
        } else if (deleteView != null) {
            deleteView.setBackgroundColor(getResources().getColor(R.color.live_delete_video));
            deleteText.setBackgroundResource(R.drawable.deletebtn50_white);
            deleteView.setTag(false);
        }
        return pressed;
    }

    /**
     * Set in onTouchUp when the drop deletes the window, so the swap step that follows is skipped.
     */
    private boolean deleteFlag = false;

    @SuppressLint("NewApi")
    @Override
    public void onTouchUp(VideoView view, int totalDy, MotionEvent e) {
        // With operation disabled, single mode ends the slide, choosing the flag by which half of
        // the screen the finger lifted in; totalDy is ignored.
        if (!operationEnabled) {
            if (splitMode == 1) {
                if (e.getRawX() <= ScreenMetrics.screenWidth / 2) {
                    if (callback != null)
                        callback.onSlideSwitchDrag(true, false, 0, true);
                } else if ((e.getRawX() > ScreenMetrics.screenWidth / 2)) {
                    if (callback != null)
                        callback.onSlideSwitchDrag(false, false, 0, true);
                }
            }
            return;
        }
        if (view == null) return;
        deleteFlag = false;
        // The strip's tag decides deletion. A strip that was showing is hidden on every drop that
        // reaches here.
        if (deleteView != null && deleteView.getVisibility() == VISIBLE) {
            if ((boolean) deleteView.getTag())
                deleteFlag = true;
            deleteView.setVisibility(INVISIBLE);
            if ((boolean) deleteView.getTag()) {
                Logger.info("operation--->gesture delete videoview");
                deleteWindow(view);
                deleteView.setTag(false);
                deleteFlag = true;
            }
        }
        // A release with no vertical travel changes no layout.
        if (totalDy == 0) {
            return;
        }
        // Cell size for the current mode: portrait keeps the top strip free and landscape uses all
        // of h. For example, a 720x1280 portrait view with a 100 strip in mode 9 gives 240x393.
        int selectW = w;
        int selectH = h - bottomHeight;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (landscape) {
            selectW = w;
            selectH = h;
        }
        // Single mode also reports the end of the slide before the layout steps.
        if (splitMode == 1) {
            if (e.getRawX() <= ScreenMetrics.screenWidth / 2) {
                if (callback != null)
                    callback.onSlideSwitchDrag(true, false, 0, true);
            } else if ((e.getRawX() > ScreenMetrics.screenWidth / 2)) {
                if (callback != null)
                    callback.onSlideSwitchDrag(false, false, 0, true);
            }
        }
        if (splitMode == 4) {
            selectW = selectW / 2;
            selectH = selectH / 2;
        } else if (splitMode == 6 || splitMode == 9) {
            selectW = selectW / 3;
            selectH = selectH / 3;
        } else if (splitMode == 8 || splitMode == 13 || splitMode == 16) {
            selectW = selectW / 4;
            selectH = selectH / 4;
        }

        // The dragged window's slot defaults to 0 when it is not found among the visible slots.
        int currIndex = 0;
        for (int i = 0; i < splitMode; i++) {
            if (windows[i] == view) {
                currIndex = i;
                break;
            }
        }
        // -1 means there is no target; a drop that just deleted the window never swaps.
        int exchangeIndex = findExchangeTarget(currIndex, e, totalDy);
        if (exchangeIndex != -1 && deleteFlag == false) {

            // In the two-window layout the slots are not swapped. Selection passes to the other
            // window, and the dragged window is put back in its own place.
            if (splitMode == 2) {
                if (callback != null)
                    callback.onSwapPrepare();
                for (int i = 0; i < 2; i++) {
                    VideoView window = windows[i];
                    if (!view.isSameChannel(window)) {
                        onTouchDownSecondary(window);
                        break;
                    }
                }
                int[] index = getGridPosition(currIndex);
                int selectedX = index[0];
                int selectedY = index[1];
                view.setTranslationX(0);
                view.setTranslationY(0);

                relocateWindow(currIndex, selectedX, selectedY, selectW, selectH);

            } else {
                // Each window is laid out in the other's cell, then the array entries are swapped
                // so slot order matches the new positions. Example in mode 6: dropping slot 3 on
                // slot 0 puts slot 3's window at (0,0) at double size and slot 0's at row 2,
                // column 0.
                int[] index = getGridPosition(currIndex);
                int selectedX = index[0];
                int selectedY = index[1];
                int[] plIndex = getGridPosition(exchangeIndex);
                int plX = plIndex[0];
                int plY = plIndex[1];
                view.setTranslationX(0);
                view.setTranslationY(0);
                relocateWindow(currIndex, plX, plY, selectW, selectH);
                relocateWindow(exchangeIndex, selectedX, selectedY, selectW, selectH);
                swapWindows(currIndex, exchangeIndex);
            }

        } else {
            // With no target, the dragged window snaps back into its own cell.
            int[] index = getGridPosition(currIndex);
            int selectedX = index[0];
            int selectedY = index[1];
            view.setTranslationX(0);
            view.setTranslationY(0);
            relocateWindow(currIndex, selectedX, selectedY, selectW, selectH);
        }
    }

    // returns {row, column} of the window index in the current split mode
    public int[] getGridPosition(int currIndex) {
        // Mode 4 computes i / 2 and i % 2, so slot 3 gives {1, 1}. Other modes use fixed tables
        // that match setSplitMode's layouts, so mode 6 slot 3 gives {2, 0}. Mode 2 slot 1 gives
        // {0, 1}, the marker relocateWindow reads as the inset. Mode 1, unknown modes and indexes
        // past a table give {0, 0}.
        int[] _index = new int[2];
        int i = currIndex;
        int selectedX = 0, selectedY = 0;
        if (splitMode == 2) {
            if (i == 0) {
                selectedX = 0;
                selectedY = 0;
            } else if (i == 1) {
                selectedX = 0;
                selectedY = 1;
            }
        } else if (splitMode == 4) {
            selectedX = i / 2;
            selectedY = i % 2;
        } else if (splitMode == 6) {
            if (i == 0) {
                selectedX = 0;
                selectedY = 0;
            } else if (i == 1) {
                selectedX = 0;
                selectedY = 2;
            } else if (i == 2) {
                selectedX = 1;
                selectedY = 2;
            } else if (i == 3) {
                selectedX = 2;
                selectedY = 0;
            } else if (i == 4) {
                selectedX = 2;
                selectedY = 1;
            } else if (i == 5) {
                selectedX = 2;
                selectedY = 2;
            }
        } else if (splitMode == 8) {
            if (i == 0) {
                selectedX = 0;
                selectedY = 0;
            } else if (i == 1) {
                selectedX = 0;
                selectedY = 3;
            } else if (i == 2) {
                selectedX = 1;
                selectedY = 3;
            } else if (i == 3) {
                selectedX = 2;
                selectedY = 3;
            } else if (i == 4) {
                selectedX = 3;
                selectedY = 0;
            } else if (i == 5) {
                selectedX = 3;
                selectedY = 1;
            } else if (i == 6) {
                selectedX = 3;
                selectedY = 2;
            } else if (i == 7) {
                selectedX = 3;
                selectedY = 3;
            }
        } else if (splitMode == 9) {
            if (i == 0) {
                selectedX = 0;
                selectedY = 0;
            } else if (i == 1) {
                selectedX = 0;
                selectedY = 1;
            } else if (i == 2) {
                selectedX = 0;
                selectedY = 2;
            } else if (i == 3) {
                selectedX = 1;
                selectedY = 0;
            } else if (i == 4) {
                selectedX = 1;
                selectedY = 1;
            } else if (i == 5) {
                selectedX = 1;
                selectedY = 2;
            } else if (i == 6) {
                selectedX = 2;
                selectedY = 0;
            } else if (i == 7) {
                selectedX = 2;
                selectedY = 1;
            } else if (i == 8) {
                selectedX = 2;
                selectedY = 2;
            }
        } else if (splitMode == 13) {
            if (i == 0) {
                selectedX = 0;
                selectedY = 0;
            } else if (i == 1) {
                selectedX = 0;
                selectedY = 1;
            } else if (i == 2) {
                selectedX = 0;
                selectedY = 2;
            } else if (i == 3) {
                selectedX = 0;
                selectedY = 3;
            } else if (i == 4) {
                selectedX = 1;
                selectedY = 0;
            } else if (i == 5) {
                selectedX = 1;
                selectedY = 1;
            } else if (i == 6) {
                selectedX = 1;
                selectedY = 3;
            } else if (i == 7) {
                selectedX = 2;
                selectedY = 0;
            } else if (i == 8) {
                selectedX = 2;
                selectedY = 3;
            } else if (i == 9) {
                selectedX = 3;
                selectedY = 0;
            } else if (i == 10) {
                selectedX = 3;
                selectedY = 1;
            } else if (i == 11) {
                selectedX = 3;
                selectedY = 2;
            } else if (i == 12) {
                selectedX = 3;
                selectedY = 3;
            }
        } else if (splitMode == 16) {
            if (i == 0) {
                selectedX = 0;
                selectedY = 0;
            } else if (i == 1) {
                selectedX = 0;
                selectedY = 1;
            } else if (i == 2) {
                selectedX = 0;
                selectedY = 2;
            } else if (i == 3) {
                selectedX = 0;
                selectedY = 3;
            } else if (i == 4) {
                selectedX = 1;
                selectedY = 0;
            } else if (i == 5) {
                selectedX = 1;
                selectedY = 1;
            } else if (i == 6) {
                selectedX = 1;
                selectedY = 2;
            } else if (i == 7) {
                selectedX = 1;
                selectedY = 3;
            } else if (i == 8) {
                selectedX = 2;
                selectedY = 0;
            } else if (i == 9) {
                selectedX = 2;
                selectedY = 1;
            } else if (i == 10) {
                selectedX = 2;
                selectedY = 2;
            } else if (i == 11) {
                selectedX = 2;
                selectedY = 3;
            } else if (i == 12) {
                selectedX = 3;
                selectedY = 0;
            } else if (i == 13) {
                selectedX = 3;
                selectedY = 1;
            } else if (i == 14) {
                selectedX = 3;
                selectedY = 2;
            } else if (i == 15) {
                selectedX = 3;
                selectedY = 3;
            }
        }
        _index[0] = selectedX;
        _index[1] = selectedY;
        return _index;
    }

    public boolean relocateWindow(int index, int selectedX, int selectedY, int selectW, int selectH) {

        int currIndex = index;
        // An index outside the window array gives false. selectedX is the row and selectedY the
        // column, so the x offset is column times cell width.
        if (currIndex < 0 || currIndex >= windowCount)
            return false;
        if (splitMode == 1) {
            layoutView(windows[currIndex], selectW, selectH, selectedY * selectW, selectedX * selectH);
            windows[currIndex].relayout();
        } else if (splitMode == 2) {
            // Mode 2 does not use a grid: {0,0} fills the given size and {0,1} makes the
            // quarter-size inset at the top right, as in setSplitMode. onTouchUp passes the whole
            // area here.
            if (selectedX == 0 && selectedY == 0) {
                layoutView(windows[currIndex], selectW, selectH, 0, 0);
                windows[currIndex].relayout();
            } else if (selectedX == 0 && selectedY == 1) {
                layoutView(windows[currIndex], selectW / 2, selectH / 2, selectW / 2 - 3, 3);
                windows[currIndex].relayout();
            }

        } else if (splitMode == 4) {
            layoutView(windows[currIndex], selectW, selectH, selectedY * selectW, selectedX * selectH);
            windows[currIndex].relayout();
        } else if (splitMode == 6) {
            // The anchor cell {0,0} gets the double-size window; the cells it covers return false
            // without layout.
            if (selectedX == 0 && selectedY == 0) {
                layoutView(windows[currIndex], selectW * 2, selectH * 2, 0, 0);
                windows[currIndex].relayout();
            } else {
                if ((selectedX == 1 && selectedY == 0) || (selectedX == 0 && selectedY == 1) || (selectedX == 1 && selectedY == 1)) {
                    return false;
                } else {
                    layoutView(windows[currIndex], selectW, selectH, selectedY * selectW, selectedX * selectH);
                    windows[currIndex].relayout();
                }
            }
        } else if (splitMode == 8) {
            // The same rule with a triple-size anchor at {0,0} covering eight cells.
            if (selectedX == 0 && selectedY == 0) {
                layoutView(windows[currIndex], selectW * 3, selectH * 3, 0, 0);
                windows[currIndex].relayout();
            } else {
                if ((selectedX == 1 && selectedY == 0) || (selectedX == 2 && selectedY == 0) || (selectedX == 0 && selectedY == 1) || (selectedX == 1 && selectedY == 1) || (selectedX == 2 && selectedY == 1) || (selectedX == 0 && selectedY == 2) || (selectedX == 1 && selectedY == 2) || (selectedX == 2 && selectedY == 2)) {
                    return false;
                } else {
                    layoutView(windows[currIndex], selectW, selectH, selectedY * selectW, selectedX * selectH);
                    windows[currIndex].relayout();
                }
            }

        } else if (splitMode == 9) {
            layoutView(windows[currIndex], selectW, selectH, selectedY * selectW, selectedX * selectH);
            windows[currIndex].relayout();
        } else if (splitMode == 13) {
            if (selectedX == 1 && selectedY == 1) {
                // In mode 13 the big window's anchor is {1,1}, so it is offset by one cell in each
                // direction and spans two.
                layoutView(windows[currIndex], selectW * 2, selectH * 2, selectedY * selectW, selectedX * selectH);
                windows[currIndex].relayout();
            } else {
                if ((selectedX == 2 && selectedY == 1) || (selectedX == 1 && selectedY == 2) || (selectedX == 2 && selectedY == 2)) {
                    return false;
                } else {
                    layoutView(windows[currIndex], selectW, selectH, selectedY * selectW, selectedX * selectH);
                    windows[currIndex].relayout();
                }
            }


        } else if (splitMode == 16) {
            layoutView(windows[currIndex], selectW, selectH, selectedY * selectW, selectedX * selectH);
            windows[currIndex].relayout();
        }
        // true for every mode not rejected above, including modes with no layout rule.
        return true;
    }

    @Override
    public int getWinMode() {
        return splitMode;
    }

    @Override
    public void onCaptured(String windowAddress, String windowName) {
        // The callback hears about every capture, but the tip logic needs a non-empty address.
        if (callback != null)
            callback.onPlayStarted(windowAddress, windowName);
        if (CommonUtils.isEmptyString(windowAddress))
            return;
        // pendingCount is the number of captures still expected from the current batch. The first
        // capture of a batch sets it to the bound-window count or ScreenMetrics.defaultPlayChs and
        // shows one tip, then each capture decrements it: with 4 bound windows it goes 0, 4, 3,
        // and three more captures bring it back to 0.
        if (pendingCount == 0 && !ScreenMetrics.tipSuppressed) {
            if (ScreenMetrics.countPlayingChannels) {
                pendingCount = getPlayChsCount();
            } else
                pendingCount = ScreenMetrics.defaultPlayChs;
            if (tipPopup != null)
                tipPopup.setSaveInfo(1, windowAddress, windowName);
            lastServerAddress = windowAddress;
            lastServerName = windowName;
            // The tip goes through messageHandler, so showTipText runs on the handler's thread
            // whichever thread calls this.
            Message msg = new Message();
            msg.obj = windowAddress;
            msg.what = 1;
            messageHandler.sendMessage(msg);
        }
        pendingCount--;
    }

    /**
     * A Handler built without a Looper argument uses the looper of the thread that creates this
     * view. Message 1 carries the address for showTipText.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String windowAddress = (String) msg.obj;
                showTipText(windowAddress);
            }
        }
    };

    public boolean isInDeleteZone(VideoView window, MotionEvent e) {
        // Returns false while the strip is hidden, so no drop can delete then.
        if (deleteView.getVisibility() == INVISIBLE)
            return false;
        // The strip is the top bottomHeight pixels of this view. In portrait the status bar height
        // is added because getRawY counts from the top of the screen: a strip of 100 and a bar of
        // 50 accept raw Y between 0 and 150.
        int statusBarHeight = 0;
        boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (!landscape)
            statusBarHeight = ScreenMetrics.statusBarHeight;
        return e.getRawY() > 0 && e.getRawY() < (bottomHeight + statusBarHeight);
    }

    public int findExchangeTarget(int index, MotionEvent e, int totalDy) {
        // Single mode has no other window to swap with.
        if (splitMode == 1)
            return -1;
        Logger.info("operation--->gesture videoView exchange");
        VideoView selectedWindow = windows[index];
        int selectedWidth = selectedWindow.getWidth(), seletedHeight = selectedWindow.getHeight();
        // The search starts only when the dragged window is smaller than the full view in both
        // dimensions, or the drag went at least 10 pixels down.
        if ((selectedWidth < ScreenMetrics.fullViewWidth && seletedHeight < ScreenMetrics.fullViewHeight) || totalDy >= 10) {
            int[] selectedLoction = new int[2];
            int[] plLoction = new int[2];

            if (splitMode == 2) {
                // In mode 2, the inset in slot 1 swaps with slot 0 only after a downward drag of
                // at least 10 pixels that ends outside the inset's area, which is the right half
                // of slot 0's width and the top half of its height.
                if (index == 1) {
                    if (totalDy < 10) {
                        return -1;
                    }
                    windows[0].getLocationOnScreen(plLoction);
                    int w = windows[0].getLayoutParams().width;
                    int h = windows[0].getLayoutParams().height;

                    int rawX = (int) e.getRawX();
                    int rawY = (int) e.getRawY();
                    if (((rawX > w / 2) && (rawX < w)) && (rawY > plLoction[1]) && (rawY < plLoction[1] + h / 2)) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else if (index == 0) {

                    // Slot 0 targets slot 1 when the drop point lies inside slot 1's on-screen
                    // bounds.
                    windows[1].getLocationOnScreen(plLoction);
                    int w = windows[1].getLayoutParams().width;
                    int h = windows[1].getLayoutParams().height;

                    int rawX = (int) e.getRawX();
                    int rawY = (int) e.getRawY();
                    if ((rawX > plLoction[0]) && (rawX < plLoction[0] + w) && (rawY > plLoction[1]) && (rawY < plLoction[1] + h)) {
                        return 1;
                    }
                }
                return -1;
            }

            // For other modes the first visible window that contains the dragged window's centre
            // wins, with exclusive bounds: a 360x590 window at (360, 100) has its centre at (540,
            // 395).
            selectedWindow.getLocationOnScreen(selectedLoction);
            for (int i = 0; i < splitMode; i++) {
                if (i == index)
                    continue;
                VideoView window = windows[i];
                window.getLocationOnScreen(plLoction);

                int selectW = windows[i].getLayoutParams().width;
                int selectH = windows[i].getLayoutParams().height;
                // In mode 4, a window whose width and height both differ from the dragged one ends
                // the search with no target.
                if (splitMode == 4) {
                    if ((selectedWidth != selectW) && (seletedHeight != selectH)) {
                        return -1;
                    }
                }

                // the centre of the dragged window must lie inside the other window
                boolean doubleX = (selectedLoction[0] + selectedWidth / 2 > plLoction[0]) && (selectedLoction[0] + selectedWidth / 2 < plLoction[0] + selectW);
                boolean doubleY = (selectedLoction[1] + seletedHeight / 2 > plLoction[1]) && (selectedLoction[1] + seletedHeight / 2 < plLoction[1] + selectH);
                if (doubleX && doubleY) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void deleteWindow(VideoView window) {
        if (window == null) return;
        // The callback hears about the delete while the binding is still in place, and only then
        // is the window released. Those steps run only when a callback is set; the render reset
        // and the sound run every time.
        if (callback != null) {
            callback.onWindowDelete(window, window.getServerClient(), window.getPlayerIndex());
            releaseWindow(window);
            callback.onDeleteDone();
            callback.onWindowsChanged();
        }
        resetSelectedRender();
        playDeleteSound();
    }

    /**
     * Created on the first delete and reused afterwards; released when this view detaches.
     */
    MediaPlayer deleteSound = null;

    void playDeleteSound() {
        // If start throws IllegalStateException, the player is released and built again once, then
        // started.
        if (deleteSound == null) {
            deleteSound = MediaPlayer.create(getContext(), R.raw.deletevideoview);
            deleteSound.start();
        } else {

            try {
                deleteSound.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                deleteSound.release();
                deleteSound = null;
                deleteSound = MediaPlayer.create(getContext(), R.raw.deletevideoview);
                deleteSound.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (deleteSound != null) {
            deleteSound.release();
            deleteSound = null;
        }
    }

    public boolean toggleAudioSend() {
        // Needs a selected window that has a client. It returns requestSwitch's result and asks
        // the client for a key frame on that player index.
        VideoView selectedWindow = getSelectedWindow();
        if (selectedWindow == null) return false;
        ServerClient client = selectedWindow.getServerClient();
        if (client == null) return false;
        boolean state = selectedWindow.requestSwitch();
        client.requestKeyFrame(selectedWindow.getPlayerIndex());
        return state;
    }

    public boolean toggleRecord() {
        // When the selected window is in live mode, hardware is stopped and the overlay shown;
        // otherwise hardware is started. Either way the window is marked as playing, and
        // isLiveMode as read afterwards is returned; false without a selection.
        VideoView window = getSelectedWindow();
        if (window == null) return false;
        if (window.isLiveMode()) {
            window.stopHardware();
            window.showOverlayView();
        } else {
            window.startHardware();
        }
        window.setPlayVideoState(true);
        return window.isLiveMode();
    }

    public void toggleRecordAll() {
        // The first pass counts bound windows and checks whether all of them record. With none
        // bound, allRecord stays true and nothing changes.
        int count = 0;
        boolean allRecord = true;
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window == null) {
                continue;
            }
            int playerIndex = window.getPlayerIndex();
            if (playerIndex > -1) {
                if (!window.getRecordState())
                    allRecord = false;
                count++;
            }

        }
        // If every bound window records, each one is toggled off.
        if (allRecord) {
            for (int j = 0; j < windows.length; j++) {
                VideoView window = windows[j];
                if (window == null) {
                    continue;
                }
                int playerIndex = window.getPlayerIndex();
                if (playerIndex > -1) {
                    if (window.getRecordState()) {
                        toggleRecordWindow(window.getServerClient(), window);
                    }
                }
            }
        } else {
            // Otherwise, with more than one bound window and the tip not yet dismissed, only the
            // tip is shown. Else every bound window that is not recording is toggled on: with 3
            // bound, 1 recording and the tip dismissed, the other 2 start.
            if (!ScreenMetrics.recordTipDismissed && count > 1) {
                toastUtil.showMessage(getResources().getString(R.string.LiveView_Record_Tips));
                return;
            } else {
                for (int j = 0; j < windows.length; j++) {
                    VideoView window = windows[j];
                    if (window == null) {
                        continue;
                    }
                    int playerIndex = window.getPlayerIndex();
                    if (playerIndex > -1) {
                        if (!window.getRecordState()) {
                            toggleRecordWindow(window.getServerClient(), window);
                        }
                    }
                }
            }
        }
    }

    void toggleRecordWindow(ServerClient client, VideoView window) {
        // Acts only when the device found for this client allows recording and the window is bound
        // and playing. Storage passes when there is space or when
        // ScreenMetrics.storageCheckEnabled is set, and a window that ends up recording gets a
        // key-frame request.
        if (window == null) return;
        if (client == null) return;
        DeviceInfo device = ScreenMetrics.deviceManager.findDeviceByClient(client);
        if (device == null) return;
        if (device.canRecord && window.getPlayerIndex() > -1) {
            if (window.getPlayVideoState()) {
                if (ScreenMetrics.storage.hasSpace(ScreenMetrics.minStorageSize) || ScreenMetrics.storageCheckEnabled
                        ) {
                    window.toggleRecord();
                    if (window.getRecordState()) {
                        client.requestKeyFrame(window.getPlayerIndex());
                    }
                } else {
                    showToast(getContext(), getResources().getString(R.string.NO_Use_Tip2));
                }
            }
        }
    }

    public int countRecording() {
        // Counts across the whole array, hidden slots included.
        int result = 0;
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window == null)
                continue;
            if (window.getRecordState()) {
                result++;
            }
        }
        return result;
    }

    public void stopAllRecording() {
        // Toggles off every recording window in the array, visible or not.
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window == null)
                continue;
            if (window.getRecordState()) {
                window.toggleRecord();
            }
        }
    }

    /**
     * Absolute paths of .bmp snapshots, filled by getAllFile and sorted oldest first;
     * deleteOldSnapshots takes from the front.
     */
    private List<String> _files = new ArrayList<String>();

    // deletes the oldest snapshots until there is space again, keeping at least one
    private boolean deleteOldSnapshots() {
        // The list is rebuilt on each call. Each pass removes the oldest path, asks the media
        // scanner to rescan it and deletes the file; a path already gone still counts as freed. If
        // space already exists the loop never runs and false is returned. One remaining file
        // returns false even when earlier passes deleted files.
        getAllFile();
        if (_files.size() == 0)
            return false;
        boolean freed = false;
        while (!ScreenMetrics.storage.hasSpace(ScreenMetrics.minStorageSize)) {
            if (_files.size() == 1)
                return false;
            File file = new File(_files.get(0));
            _files.remove(0);
            if (file.exists()) {
                Uri picuri = Uri.fromFile(file);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(picuri);
                getContext().sendBroadcast(mediaScanIntent);
                file.delete();
            }
            freed = true;
        }
        return freed;
    }

    public boolean snapshotSelected() {
        // Resetting pendingCount makes the next onCaptured start a new tip batch.
        pendingCount = 0;
        boolean noSpace = false;
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window == null) {
                continue;
            }
            // For each selected bound window: with space the capture is armed through
            // retryPending; without space and with storage checking off, noSpace is reported; with
            // checking on, old snapshots are pruned first and the capture is armed only if that
            // frees room.
            if (window.getSelectState() && window.getPlayerIndex() > -1) {
                if (ScreenMetrics.storage.hasSpace(ScreenMetrics.minStorageSize)) {
                    window.resetRewindCount();
                    window.retryPending = true;
                } else if (ScreenMetrics.storageCheckEnabled == false) {
                    noSpace = true;
                } else {
                    if (deleteOldSnapshots()) {
                        window.resetRewindCount();
                        window.retryPending = true;
                    } else {
                        noSpace = true;
                    }
                }

            }
        }
        return noSpace;
    }

    public boolean snapshotAll() {
        pendingCount = 0;
        // In full screen only the selected window is considered; otherwise every bound window in
        // the array, visible or hidden.
        if (fullScreen) {
            VideoView window = getSelectedWindow();
            if (window == null)
                return false;
            boolean noSpace = false;
            if (window.getPlayerIndex() != -1) {
                // Unlike snapshotSelected, the branch that finds space at once does not reset the
                // rewind count. The result is true when the window could not be armed.
                if (ScreenMetrics.storage.hasSpace(ScreenMetrics.minStorageSize)) {
                    window.retryPending = true;
                } else if (ScreenMetrics.storageCheckEnabled == false) {
                    noSpace = true;
                } else if (deleteOldSnapshots()) {
                    window.resetRewindCount();
                    window.retryPending = true;
                } else {
                    noSpace = true;
                }
            }
            return noSpace;
        } else {
            boolean noSpace = false;
            for (int i = 0; i < windows.length; i++) {
                VideoView window = windows[i];
                if (window == null) {
                    continue;
                }
                if (window.getPlayerIndex() != -1) {
                    // The same three-way storage choice per window; noSpace becomes true if any
                    // window could not be armed.
                    if (ScreenMetrics.storage.hasSpace(ScreenMetrics.minStorageSize)) {
                        window.retryPending = true;
                    } else if (ScreenMetrics.storageCheckEnabled == false) {
                        noSpace = true;
                    } else if (deleteOldSnapshots()) {
                        window.resetRewindCount();
                        window.retryPending = true;
                    } else {
                        noSpace = true;
                    }
                }
            }
            return noSpace;
        }
    }

    public void swapWindows(int i1, int i2) {
        // An index at or past windowCount leaves everything unchanged. Only array slots, their
        // stored indexes and primaryWindowIndex change: with primaryWindowIndex 1, swapping 1 and
        // 0 sets it to 0.
        if (i1 >= windowCount || i2 >= windowCount) {
            return;
        }
        if (primaryWindowIndex == i1)
            primaryWindowIndex = i2;
        else if (primaryWindowIndex == i2)
            primaryWindowIndex = i1;
        VideoView temp = windows[i1];
        windows[i1] = windows[i2];
        windows[i2] = temp;

        windows[i1].setVideoWindowIndex(i1);
        windows[i2].setVideoWindowIndex(i2);
    }

    public int getPlayChsCount() {
        int count = 0;
        // In full screen the answer is 1 or 0 from the selected window; otherwise bound windows
        // are counted across the whole array, hidden ones included.
        if (this.fullScreen)
        {
            if (getSelectedPlayerIndex() != -1)
                return 1;
            return count;
        }
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window == null)
                continue;
            int playerIndex = window.getPlayerIndex();
            if (playerIndex >= 0) {
                count++;
            }
        }
        return count;
    }

    public boolean getIfPlayChs() {
        // Same rule as getPlayChsCount, stopping at the first bound window.
        if (this.fullScreen)
        {
            if (getSelectedPlayerIndex() != -1)
                return true;
            return false;
        }
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window == null)
                continue;
            int playerIndex = window.getPlayerIndex();
            if (playerIndex >= 0) {
                return true;
            }
        }
        return false;
    }

    public void setAudioOwner(ServerClient serverClient, int playerIndex) {
        if (serverClient == null)
            return;
        // Windows matching the client's address and index get audio on; every other window has
        // audio off and its decoder resumed. A null client changes nothing.
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window.getPlayerIndex() == playerIndex && window.getServerAddress().equals(serverClient.getAddress())) {
                window.setAudioState(true);
            } else {
                window.setAudioState(false);
                window.resumeDecoder();
            }
        }
    }

    public void setTalkOwner(ServerClient serverClient, int playerIndex) {
        if (serverClient == null)
            return;
        // The same matching rule turns the talk state on for matching windows and off for all
        // others.
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window.getPlayerIndex() == playerIndex && window.getServerAddress().equals(serverClient.getAddress())) {
                window.setIPCTalkState(true);
            } else {
                window.setIPCTalkState(false);
            }
        }
    }

    public void setWindowStreamState(ServerClient serverClient, int playerIndex, int streamType) {

        // Matches windows whose player index is one more than the given index; serverClient must
        // be non-null because its address is read on each pass.
        for (int i = 0; i < windows.length; i++) {
            VideoView window = windows[i];
            if (window.getPlayerIndex() == playerIndex + 1 && window.getServerAddress().equals(serverClient.getAddress())) {
                window.setStatusCircle(streamType);
            }
        }
    }

    public void resetSelectedSize() {
        int _w;
        int _h;
        // Sizes the selected window to the area for the current orientation without clearing
        // translation or zoom; a selected window is required.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _w = w;
            _h = h;
        } else {
            _w = w;
            _h = h - bottomHeight;
        }
        VideoView selectedWindow = getSelectedWindow();
        layoutView(selectedWindow, _w, _h, 0, 0);
        selectedWindow.relayout();
    }

    @Override
    public void onFrameTime(VideoView window, int splitIndex, long timeStamp) {
        if (callback != null)
            callback.onWindowProgress(window, splitIndex, timeStamp);
    }

    void initTipView() {
        // Runs once, since later calls find tipView set. The tip height scales like the other
        // sizes, and the popup is placed at h - tipH inside mainContainer, shifted by the
        // activity's top offset when the parent provides one.
        if (tipView == null) {
            int tipH = Dimens.shareTipHeight * ScreenMetrics.screenHeight / 1136;
            int tipY = h - tipH;
            int currParentY = 0;
            if (parentView != null && parentView.mainActivity != null) {
                currParentY = parentView.mainActivity.getTopOffset();
            }
            tipView = new BaseView(getContext());
            tipView.setLayoutParams(new AbsoluteLayout.LayoutParams(w, tipH, 0, 0));
            tipPopup = new ShareTipView2(tipView, mainContainer, tipY, currParentY);
            tipPopup.attachView(h, 1, 0);
            tipPopup.setCallback(callback);
        }
    }

    private void showTipText(String windowAddress) {
        // Skipped while tips are disabled. It reads the current layout params rather than the
        // cached w and h.
        if (!tipEnabled) {
            return;
        }
        int currW = getLayoutParams().width;
        int currH = getLayoutParams().height;
        tipPopup.showThumbnail(windowAddress, currW,currH);
    }

    public void clearTip() {
        if (tipPopup != null) {
            tipPopup.hidePopup();
        }
    }

    public void setTipEnabled(boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
    }

    @Override
    public void onRecordRequest(VideoView window) {

        if (callback != null) {
            callback.onWindowAction(window);
        }
    }

    @Override
    public void beforeZoom() {
        if (callback != null) {
            callback.onStartDecode();
        }
    }

    @Override
    public void onHardwareStopped() {
        if (callback != null) {
            callback.onStopDecode();
        }
    }

    @Override
    public void onRecordStopped(String text) {
        // The tip shows only for non-empty text and when there is no callback or it allows play
        // messages; it goes through messageHandler like capture tips. The callback always receives
        // the text afterwards.
        if (callback == null || callback.isPlayMessageEnabled()) {
            if (tipPopup != null && !CommonUtils.isEmptyString(text)) {
                tipPopup.setSaveInfo(2, text, "");
                Message msg = new Message();
                msg.obj = text;
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
        }
        if (callback != null)
            callback.onPlayMessage(text);
    }

    @Override
    public boolean canPlay(String windowAddress, int playerIndex, long startTime) {
        // Single mode, full screen and disabled sync always allow playback.
        if (splitMode == 1)
            return true;
        if (fullScreen)
            return true;
        if (!ScreenMetrics.syncPlayback) return true;
        // Otherwise each visible playback window is compared with the request, skipping windows
        // with no data, the same channel, no play time, player state 4615 or no pending playback
        // info.
        for (int i = 0; i < splitMode; i++) {
            VideoView window = windows[i];
            if (window == null)
                continue;
            if (window.isPlayback()) {
                if (window.getReceiveNoDataState()) continue;
                if (playerIndex == window.getPlayerIndex() && windowAddress.equals(window.getServerAddress())) {
                    continue;
                }
                long playTime = window.getPlayTime();
                if (playTime <= 0) continue;
                int playerState = window.getPlayerState();
                if (playerState == 4615) continue;
                int requestingBuddies = window.getPlaybackInfosForType().size();
                if (requestingBuddies == 0) continue;
                // State 4611 refuses when the other window's time is more than maxTimeDiff ahead
                // of startTime. Other states refuse when startTime is more than maxTimeDiff ahead,
                // but only for values with the same digit count: 1500000 against 1200000 differs
                // by 300000 and gives false.
                if (playerState == 4611) {
                    if (playTime - startTime > maxTimeDiff) {
                        return false;
                    }
                } else {
                    String lenN = String.valueOf(startTime);
                    String lenO = String.valueOf(playTime);
                    if (lenN.length() == lenO.length()) {//only compare same time type
                        if (startTime - playTime > maxTimeDiff) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public long getSyncTime(boolean max, boolean secondary) {
        long time = 0;
        long currTime = 0;
        // The loop runs splitMode times; in full screen each pass reads the selected window, so
        // the result is that window's time.
        for (int i = 0; i < splitMode; i++) {
            VideoView currView;
            if (isFullScreen()) {
                currView = getSelectedWindow();
            } else
                currView = windows[i];
            if (currView == null)
                continue;
            // Unbound windows are skipped here.
            if (currView.getPlayerIndex() < 0)
                continue;
            currTime = currView.getCurrentPlayTime();
            // max keeps the largest current play time. Otherwise the first bound window seeds time
            // and smaller values replace it: times 500, 300 and 800 give 800 for max and 300 for
            // min.
            if (max == true) {
                if (time < currTime) {

                } else
                    continue;
            } else {
                if (time == 0)
                    time = currTime;
                if (time > currTime) {

                } else
                    continue;
            }
            time = currTime;
        }
        // 0 means no bound window gave a time and is returned unshifted. secondary moves the
        // result 60000000 outward, up for max and down for min.
        if (time == 0)
            return time;
        if (secondary) {
            if (max)
                time += 60000000;
            else
                time -= 60000000;
        }
        return time;
    }


    private void getAllFile() {
        // _files is cleared and refilled from the app folder under the primary and secondary
        // storage directories, each only when present, then sorted.
        _files.clear();
        if (ScreenMetrics.storage.getPrimaryDir() != null) {
            String path = ScreenMetrics.storage.getPrimaryDir() + File.separator + ScreenMetrics.appFolder + File.separator;
            statAllPicFiles(new File(path));
        }
        if (ScreenMetrics.storage.getSecondaryDir() != null) {
            String paths = ScreenMetrics.storage.getSecondaryDir() + File.separator + ScreenMetrics.appFolder + File.separatorChar;
            statAllPicFiles(new File(paths));
        }

        sortList(_files);
    }

    private void statAllPicFiles(File file) {
        // Walks directories recursively, collecting files that end in .bmp and whose names do not
        // start with a dot. Any other plain file reaches listFiles, which returns null for a file,
        // so it is ignored.
        if (file == null)
            return;
        if (!file.exists())
            return;
        if (file.isFile() && file.getName().endsWith(".bmp") && !file.getName().startsWith(".")) {
            _files.add(file.getAbsolutePath());
        } else {
            File[] files = file.listFiles();
            if (files == null)
                return;
            for (File f : files) {
                if (f == null)
                    continue;
                if (f.isFile() && f.getName().endsWith(".bmp") && !f.getName().startsWith(".")) {
                    _files.add(f.getAbsolutePath());
                    continue;
                }
                statAllPicFiles(f);
            }
        }
    }

    private void sortList(List<String> files) {
        // An in-place exchange sort, ascending by parsed time: after each outer pass slot i holds
        // the earliest remaining file. The later file's time is parsed again on every comparison,
        // and unparsable names get 0 and sort first.
        int count = files.size();
        for (int i = 0; i < count; i++) {
            long t0 = parseTimeFromFileName(files.get(i));
            for (int j = i + 1; j < count; j++) {
                long t1 = parseTimeFromFileName(files.get(j));
                if (t0 > t1) {
                    String path = files.get(i);
                    files.set(i, files.get(j));
                    files.set(j, path);
                    t0 = t1;
                }
            }
        }
    }

    private long parseTimeFromFileName(String path) {
        try {
            int index = path.lastIndexOf(File.separator);
            if (index != -1) {
                // The name after the separator starts with the time, "yyyy-MM-dd-HH-mm-ss", as
                // VideoView names snapshots. Shorter names and parse failures return 0, so they
                // sort first and are deleted first.
                String file = path.substring(index + 1);
                if (file.length() >= 19) {
                    String day = file.substring(0, 10);
                    String time = file.substring(11, 19).replace("-", ":");
                    String timeStr = day + " " + time;
                    // The pattern is applied through ScreenMetrics.createDateFormat, so time zone
                    // and parsing rules come from that factory; only ParseException is caught.
                    long timestamp = ScreenMetrics.createDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStr).getTime();
                    return timestamp;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return 0;
    }

    public boolean isSameServer() {
        // Single mode and full screen count as one server. Otherwise every bound visible window
        // must share the first bound window's address, and no bound window at all also gives true.
        if (splitMode == 1 || fullScreen == true) return true;
        String firstAddress = "";
        for (int i = 0; i < splitMode; i++) {
            VideoView view = windows[i];
            if (view != null && view.getPlayerIndex() != -1) {
                if (firstAddress.equals("")) {
                    firstAddress = view.getServerAddress();
                } else {
                    if (!view.getServerAddress().equals(firstAddress)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Captures still expected in the current tip batch; onCaptured sets and decrements it, and the
     * snapshot methods reset it.
     */
    private int pendingCount = 0;

    public int getMaxStartTime() {
        // The largest getSubState among bound visible windows, or 0 if none. Full screen returns
        // the selected window's value and needs a selection.
        if (fullScreen) {
            return getSelectedWindow().getSubState();
        }
        int maxT = 0;
        for (int i = 0; i < splitMode; i++) {
            VideoView view = windows[i];
            if (view != null && view.getPlayerIndex() != -1) {
                int startTime = view.getSubState();
                if (startTime > maxT) maxT = startTime;
            }
        }
        return maxT;
    }

    public void promoteWindow(int index) {
        // Moves the window at index into slot 0 by swapping. Index 0 or an out-of-range index does
        // nothing, and no layout is redone.
        if (index == 0) return;
        if (index >= windows.length) return;
        swapWindows(index, 0);

    }

    public void refreshAllWindows() {
        // Hides the status text on visible windows only.
        for (int i = 0; i < splitMode; i++) {
            VideoView window = windows[i];
            if (window == null) continue;
            window.hideStatusText();
        }
    }

    public void resumeAll() {
        // Shows the overlay on visible windows only.
        for (int i = 0; i < splitMode; i++) {
            VideoView window = windows[i];
            if (window == null) continue;
            window.showOverlayView();
        }
    }

    public void resetSelectedRender() {
        // Sets render model 0, turns off auto cruise and shuts the scale executor on the selected
        // window. setSplitMode and deleteWindow call it; with no selection it does nothing.
        VideoView selectedWindow = getSelectedWindow();
        if (selectedWindow == null) return;
        selectedWindow.setRenderModel(0);
        selectedWindow.setAutoCruise(false);
        selectedWindow.shutdownScaleExecutor();
    }

    public void stopAll(){
        // Calls relayout on each visible window and nothing else.
        for (int i = 0; i < splitMode; i++) {
            VideoView window = windows[i];
            if (window == null) continue;
            window.relayout();
        }
    }

    public void updateAllWindows() {
        // Calls resetRetry on each visible window.
        for (int i = 0; i < splitMode; i++) {
            VideoView window = windows[i];
            if (window == null) continue;
            window.resetRetry();
        }
    }
}
