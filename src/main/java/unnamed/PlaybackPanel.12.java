/*
 * Coordinates the windows of a recorded-video player and the popups that steer them. Choices from
 * the event popup, the two date pickers and the mode menu arrive through listener callbacks and
 * lead to filterByEventType, onDateSelected or switchSplitScreen, which then issue per-window
 * playback and record-search requests through each window's server client. All of this works
 * through playbackController, mainly its selected window, and the orientation flag decides where
 * popups appear. The popups and the fish-eye selector must be built before use: the create methods
 * must run before the toggles, except that toggleFishEyeView builds the fish-eye view itself, and
 * that view needs anchorView to be set. Frames and some timers are passed to the UI through the
 * handler as numbered messages.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.playback.PlaybackOperationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Suppresses lint's API-level warnings for the whole class.
 */
@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements PlaybackView.PlaybackListener, PlaybackCallback, ChannelCallback, ServerListViewLayout.ServerListCallback, DeviceCallback, ChannelCallback2, ControlCallback {

    private static String separator = " ";

    /**
     * Reads the enclosing panel's handler field when it runs, so that handler must already be
     * assigned by then.
     */
    public class MessageRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    }

    /**
     * Plain holder for one loaded frame: its position, channel and timestamp, either a decoded
     * bitmap or raw bytes, and its size; onFramesLoaded copies lists of these into frameList.
     */
    public static class FrameInfo {
        public int index = 0;
        public int channel = 0;
        public long timestamp = 0;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int width = 0;
        public int height = 0;
    }

    PlaybackPresenter presenter;
    private int bottomBarHeight2;
    private ControlsController bigImgCallback;
    private BrightAudioView.BrightAudioCallback brightAudioCallback;
    private FishEyeView cruiseView;
    private boolean autoPlay = false;
    /**
     * Being final, this is fixed once the panel is constructed.
     */
    private final int windowCount;
    private boolean paused;
    private ArrayList<ChannelSlot> itemList;
    private ReentrantLock lock2;

    /**
     * Pairs a display name with a channel index; an index of -1 means no channel is assigned.
     */
    class ChannelSlot {

        public String name = "";

        public int channelIndex = -1;
    }

    private ArrayList<ChannelSlot> items;

    private BaseView anchorView;
    private LiveVideoLayout playbackController;
    private BaseView bottomBar2, bottomBar3;
    private ServerListViewLayout channelSelector;

    private BaseView fullscreenContainer;
    private BaseView calendarPanel;
    private BaseView bannerView, hardwareButton, clarityButton, alarmButton;
    private BaseView leftPanel, rightPanel, bottomPanel;
    private BaseView circleButton;
    private TextView statusText;

    /**
     * Chooses popup placement in toggleEventPopup and toggleCalendar, and whether
     * setFishEyeViewVisible relayouts the screen.
     */
    private boolean portrait;
    /**
     * When false, createCalendar hides the inline date panel; callers read it through
     * getRemoteState.
     */
    private boolean remoteState;
    private int screenWidth,  screenHeight;
    private int topOffset;
    /**
     * Vertical origin of the fish-eye view and of the event popup in portrait, and subtracted,
     * together with bottomBarHeight2, from the screen height when sizing those views.
     */
    private int topOffset2;
    private int iconSize;
    private int buttonSize;
    private int bottomBarHeight;
    private int anchorOffset;
    private int sideMargin;
    private Handler handler;
    private TimerTask refreshTask2;
    private Button playButton;
    private TextView circleLabel;
    private PlaybackTimeBar menuHost;
    private DatePicker calendar;
    private ZoomPanel calendarView2;
    private FrameLayout calendarHost;
    private CruiseController eventPopup;
    private PlaybackOperationView operationView;
    private CaptureMenu calendarController;
    private TextView fishEyeText;
    private ConstraintLayout dateLayout, bottomBar, fishParent;

    private boolean isPaused, isBusy, isDragging;
    private int lastIndex, selectedIndex, lastEventType, channelIndex;
    private int barHeight;
    /**
     * Kept in milliseconds: isInRange divides both by 1000 before comparing them with a value in
     * seconds.
     */
    private long rangeStart, rangeEnd;
    /**
     * Its contents are replaced as a whole in onFramesLoaded; while it is null, loaded frames are
     * ignored.
     */
    private ArrayList<FrameInfo> frameList;
    ArrayList<CaptureEntry> alarmList;
    /**
     * Set only in synchronized playback, where syncOtherChannels later applies it to the windows
     * it restarts.
     */
    private int eventType;
    private PopupWindow channelPopup, filterPopup;
    private View.OnTouchListener touchListener;
    private BaseView listBackground, alarmPanel, dimView;

    /**
     * Decodes a scaled bitmap in two passes: the first reads only the image bounds and the second
     * decodes with a subsampling factor. The error drawable is returned for an empty path, a
     * missing file, a failed decode or any exception. A null path or a width of zero therefore
     * also yields the error drawable, because the NullPointerException or ArithmeticException is
     * caught.
     */
    public static Bitmap decodeThumbnail(
            Context context, String filePath, int width, int height) {
        try {
            String fileName = filePath;
            if (fileName.equals("")) {
                return BitmapFactory.decodeResource(
                        context.getResources(), com.seldefen.network.R.drawable.playback_error);
            }
            File file = new File(fileName);
            if (!file.exists()) {
                return BitmapFactory.decodeResource(
                        context.getResources(), com.seldefen.network.R.drawable.playback_error);
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            // For example, a 1920-pixel-wide file with width 320 gives 1920 / 320 + 1 = 7. The
            // platform decoder rounds this factor down to a power of two, here 4, so the result is
            // 480 pixels wide. The + 1 keeps the factor at least 1 for images narrower than width.
            opts.inSampleSize = opts.outWidth / width + 1;
            opts.outWidth = width;
            opts.outHeight = opts.outHeight / opts.inSampleSize;
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
            if (bitmap == null) {
                return BitmapFactory.decodeResource(
                        context.getResources(), com.seldefen.network.R.drawable.playback_error);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BitmapFactory.decodeResource(
                context.getResources(), com.seldefen.network.R.drawable.playback_error);
    }

    /**
     * Empties the cached alarm list and shows it, hides the toolbar and side panel, and then asks
     * the device behind the selected window for its alarm-output status. The list is shown even
     * when alarmList is null. Each later guard (no controller, no selected window, device missing
     * or disconnected, no client) ends the method silently after the UI has already changed.
     */
    public void queryAlarmOutStatus() {
        if (alarmList != null) {
            alarmList.clear();
        }
        LogUtil.info("operation---> Alarm Response");
        showAlarmList(alarmList);
        hideToolbar();
        hideSidePanel();
        if (playbackController == null) {
            return;
        }
        VideoView view = playbackController.getSelectedWindow();
        if (view == null) {
            return;
        }
        String ip = view.getServerAddress();
        // The device is found by the window's server address.
        DeviceInfo device = ScreenMetrics.deviceList
                .findDevice(ip, true);
        if (device == null || !device.isConnected) {
            return;
        }
        if (device.client != null) {
            device.client.sendGetRequest(4141, "getAlarmOutStatus", "");
        }
    }

    /**
     * Uses the same lookup chain as queryAlarmOutStatus to send state to the selected window's
     * device. The panel changes nothing locally, and any failed guard drops the request without
     * notice.
     */
    public void setAlarmOutStatus(String state) {
        if (playbackController == null) {
            return;
        }
        VideoView view = playbackController.getSelectedWindow();
        if (view == null) {
            return;
        }
        String ip = view.getServerAddress();
        DeviceInfo device = ScreenMetrics.deviceList
                .findDevice(ip, true);
        if (device == null || !device.isConnected) {
            return;
        }
        if (device.client != null) {
            device.client.sendSetRequest(4142, "setAlarmOutStatus", state);
        }
    }

    public void setBigImgCallBack(ControlsController cxt) {
        bigImgCallback = cxt;
    }

    public void setBrightAudioCallBack(BrightAudioView.BrightAudioCallback cxt) {
        brightAudioCallback = cxt;
    }

    public boolean getRemoteState() {
        return remoteState;
    }

    /**
     * A second call closes a showing popup and returns. Otherwise the calendar is closed first, so
     * the two popups never show together. The popup then opens only for a selected window that has
     * a player index other than -1 and a server of device type 10. In portrait it is offset below
     * the title bar, the status bar and topOffset2; in landscape it is anchored to the end edge,
     * and the side panel and toolbar are hidden.
     */
    private void toggleEventPopup() {
        if (eventPopup == null) {
            return;
        }
        if (eventPopup.isShowing()) {
            eventPopup.dismiss();
            return;
        } else {
            if (calendar != null) {
                if (calendar.isShowing()) {
                    calendar.dismiss();
                    if (operationView != null) {
                        operationView.setCalendarState(0);
                    }
                }
            }
        }
        if (playbackController == null || anchorView == null) {
            return;
        }
        VideoView selectedView = playbackController.getSelectedWindow();
        if (selectedView == null) {
            return;
        }
        if (selectedView.getPlayerIndex() == -1) {
            return;
        }
        ServerClient selectedServer = selectedView.getServerClient();
        if (selectedServer == null) {
            return;
        }
        // Servers reporting any other device type get no event popup.
        if (selectedServer.getDeviceType() != 10) {
            return;
        }

        int y;
        if (portrait) {
            y = ScreenMetrics.titleBarHeight;
            if (mainController != null) {
                y =  y + mainController.getStatusBarHeight();
            }
            eventPopup.show(anchorView, 0, 0, topOffset2 + y);
        } else {
            eventPopup.show(anchorView, Gravity.END, 0, 0);
            hideSidePanel();
            hideToolbar();
        }
        if (calendar != null && calendar.isShowing()) {
            calendar.dismiss();
            if (operationView != null) {
                operationView.setCalendarState(0);
            }
        }
        // Seeds the popup with the window's current type so that the selection it shows matches
        // the playing stream.
        int eventType = selectedView.getEventType();
        eventPopup.setEventType(eventType);
    }

    /**
     * Switches the event type for the selected window, or for every window when playback is
     * synchronized. Each window's stream is restarted with the new type, from cached record info
     * when there is some and by a fresh record search otherwise. A window with no recording of the
     * new type is stopped and shows a no-record tip.
     */
    private void filterByEventType(int eventType) {
        if (playbackController == null) {
            return;
        }
        if (ScreenMetrics.syncPlayback) {
            this.eventType = eventType;
        }
        if (menuHost != null) {
            menuHost.setEventType(eventType);
        }
        int count = playbackController.getWindowCount();
        boolean singleMode = playbackController.isSingleMode();
        // In single mode the loop runs once, and the selected window replaces the indexed one
        // inside the loop.
        int total = singleMode ? 1 : count;
        // Dividing the play time by 1,000,000 gives the same second scale as the sub-state day
        // start, which is extended by 86399 to form the end bound.
        long syncTime = playbackController.getCurrentPlayTime(true, false) / 1000000L;
        for (int i = 0; i < total; ++i) {
            VideoView view = playbackController.getWindow(i);
            if (singleMode) {
                view = playbackController.getSelectedWindow();
            }
            if (view == null || (!ScreenMetrics.syncPlayback && !view.getSelectState())) {
                continue;
            }
            ServerClient server = view.getServerClient();
            if (server == null || server.getDeviceType() != 10) {
                continue;
            }
            int playerIndex = view.getPlayerIndex();
            // The current stream is first re-requested with the flag false and the old event type.
            // Only after that are the decode queue cleared and the new type and default mode
            // applied.
            requestPlayback(server, playerIndex, view.getAudioState(),
                    view.getSubState(), view.getSubState() + 86399, false,
                    view.getEventMode(), view.getPreCodeStream(),
                    view.getEventType());
            view.clearDecodeQueue();
            view.setEventType(eventType);
            view.setEventMode(ScreenMetrics.getDefaultEventMode());
            view.setMoveDirectionType(5123);

            int playerState = view.getPlayerState();
            int playTime = (int) (view.getPlayTime() / 1000000L);
            // With synchronized playback every window seeks to the same shared moment instead of
            // its own position.
            if (ScreenMetrics.syncPlayback) {
                playTime = (int) syncTime;
            }
            int subState = view.getSubState();

            // With no cached playback info, the player state is mapped to a device mode and a new
            // search is started from playTime to the end of the day. The continue skips the resume
            // logic below, which needs that info.
            if (view.getPlaybackInfosForType().size() == 0) {
                if (playerState == 4609 || playerState == 4615) {
                    view.setDeviceMode(4608);
                    view.setPlayBackState(true);
                } else if (playerState == 4616) {
                    view.setDeviceMode(4610);
                    view.setPlayBackState(true);
                } else if(playerState == 4617) {
                    view.setDeviceMode(4611);
                    view.setPlayBackState(true);
                }
                if (view.getSelectState()) {
                    updateOperationView(view);
                }
                int mEventMode = ScreenMetrics.getDefaultEventMode();
                view.setEventMode(mEventMode);
                searchRecord(server, server.getDeviceType(), playerIndex, playTime, subState + 86399, mEventMode, eventType);
                continue;
            }
            if (view.hasPlaybackInfo(eventType)) {
                if (playerState == 4609 || playerState == 4615) {
                    view.setDeviceMode(4608);
                    view.setPlayBackState(true);
                } else if (playerState == 4616) {
                    view.setDeviceMode(4610);
                    view.setPlayBackState(true);
                } else if (playerState == 4617) {
                    view.setDeviceMode(4611);
                    view.setPlayBackState(true);
                }
                // Re-read because setDeviceMode above may have changed the state that decides fast
                // play.
                playerState = view.getPlayerState();
                if (view.getSelectState()) {
                    updateOperationView(view);
                }
                requestPlayback(server, playerIndex, view.getAudioState(),
                        playTime, subState + 86399, true,
                        view.getEventMode(), view.getPreCodeStream(), view.getEventType());
                // Fast play is re-applied at speed 9 after the resume, so a window that was
                // fast-forwarding or rewinding keeps doing so under the new type.
                if (playerState == 4610) {//快进
                    requestFastPlay(server, playerIndex, true, 9, view.getEventMode(), playTime, subState + 86399);
                } else if (playerState == 4611) { //快退
                    requestFastPlay(server, playerIndex, false, 9, view.getEventMode(), playTime, subState + 86399);
                }
                refreshPlayState();
                updateSpeed(0, 0);
            } else {
                view.setPlayBackState(false);
                view.setDeviceMode(4615);
                updateOperationView(view);
                view.showNoRecordTip();
                refreshPlayState();
            }
        }
    }

    /**
     * Aligns every unselected window with the shared timeline in multi-window mode. globalDiff is
     * the offset of the current play position into the shared start day. For example, a time of
     * 90000 with a start of 86400 gives 3600. A time of zero gives 0, and negative or oversized
     * offsets wrap, so -100 becomes 86300.
     */
    private void syncOtherChannels() {
        if (playbackController == null) {
            return;
        }
        int count = playbackController.getWindowCount();
        if (count == 1) {
            return;
        }
        if (playbackController.isSingleMode()) {
            return;
        }
        int globalTime = playbackController.getMaxStartTime();

        long syncTime = playbackController.getCurrentPlayTime(true, false);
        int globalDiff = (int) (syncTime / 1000000L - globalTime);
        if (syncTime == 0L) {
            globalDiff = 0;
        }
        while (globalDiff < 0) {
            globalDiff += 86400;
        }
        while (globalDiff > 86400) {
            globalDiff -= 86400;
        }

        for (int i = 0; i < count; ++i) {
            VideoView view = playbackController.getWindow(i);
            if (view == null || view.getPlayerIndex() == -1) {
                continue;
            }
            if (view.getSelectState()) {
                continue;
            }
            ServerClient server = view.getServerClient();
            int playerIndex = view.getPlayerIndex();
            requestPlayback(server, playerIndex, view.getAudioState(),
                    view.getSubState(), view.getSubState() + 86399, false,
                    view.getEventMode(), view.getPreCodeStream(), view.getEventType());
            view.setEventMode(ScreenMetrics.getDefaultEventMode());
            int mDeviceMode = 4608;
            view.setDeviceMode(mDeviceMode);
            // A window on a different day has its record data reset and searches the whole shared
            // day. A window already on that day just resumes at the shared offset.
            if (globalTime != view.getSubState()) {
                resetRecordData(view, server, playerIndex);
                // A null server is passed through with a device type of 0.
                searchRecord(server, server != null ? server.getDeviceType() : 0, playerIndex, globalTime, globalTime + 86399,
                        view.getEventMode(), view.getEventType());
            } else {
                view.setEventType(eventType);
                requestPlayback(server, playerIndex, view.getAudioState(),
                        globalTime + globalDiff, globalTime + 86399,
                        true, view.getEventMode(), view.getPreCodeStream(), view.getEventType());
            }
        }
    }

    /**
     * The channel is zero-based and player indexes are one-based, hence the + 1. In single mode,
     * or with one window, every iteration checks the selected window, so only it can match. The
     * loop stops at the first match.
     */
    private void markPlaybackFailed(String serveraddr, int channel) {
        if (playbackController == null) {
            return;
        }
        int count = playbackController.getWindowCount();
        boolean singleMode = playbackController.isSingleMode();
        for (int i = 0; i < count; ++i) {
            VideoView win = playbackController.getWindow(i);
            if (singleMode || count == 1) {
                win = playbackController.getSelectedWindow();
            }
            if (win == null || !win.getServerAddress().equals(serveraddr)) {
                continue;
            }
            if (win.getPlayerIndex() == channel + 1) {
                win.stopPlayback();
                win.setPlaybackFailed(true);
                break;
            }
        }
    }

    /**
     * Each popup that has a button indicator on the operation view also gets that indicator reset
     * to 0; the channel and filter popups have none. When the flag is true, the host page is
     * closed as well.
     */
    public void dismissPopups(boolean removeCalendar) {
        if (channelPopup != null && channelPopup.isShowing()) {
            channelPopup.dismiss();
        }
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        if (eventPopup != null && eventPopup.isShowing()) {
            eventPopup.dismiss();
            if (operationView != null) {
                operationView.setEventState(0);
            }
        }
        if (calendar != null && calendar.isShowing()) {
            calendar.dismiss();
            if (operationView != null) {
                operationView.setCalendarState(0);
            }
        }
        if (calendarController != null && calendarController.isShowing()) {
            calendarController.dismiss();
            if (operationView != null) {
                operationView.setModeState(0);
            }
        }
        if (playbackController != null) {
            playbackController.closePopups();
        }
        if (removeCalendar) {
            hostView.closePage();
        }
    }

    /**
     * The click event is logged before any check. A confirmation dialog, tagged 5376, appears only
     * when the controller reports that channels are playing.
     */
    private void onClosePlayback() {
        BurialPointUtil.getInstance().sendClickEventPlaybackClose();
        if (playbackController == null) {
            return;
        }
        boolean playChannels = playbackController.getIfPlayChs();
        if (!playChannels) {
            return;
        }
        if (hostView != null) {
            String str = getResources().getString(com.seldefen.network.R.string.Shake_Phone_Close_All_Channel_Tip);
            hostView.showConfirmDialog(str, 5376);
        }
    }

    /**
     * Fills the area between topOffset2 and the bottom bar and starts invisible on anchorView, so
     * anchorView must be set first. The listener resets any zoom before acting. It toggles
     * cruising only when the window's render model is not 0. Render types that need hardware
     * rendering are applied only if enabling it succeeds; otherwise the selector reverts to the
     * window's model and a toast is shown for 2000 ms.
     */
    private void createFishEyeView() {
        int width = screenWidth;
        int height = screenHeight - topOffset2 - bottomBarHeight2;

        cruiseView = new FishEyeView(getContext(), mainController);
        cruiseView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, topOffset2));
        cruiseView.initView();
        cruiseView.setCallback(new FishEyeView.Listener() {
            @Override
            public void onItemClick(int renderType) {
                VideoView view = playbackController.getSelectedWindow();
                if (view == null) {
                    return;
                }
                if (view.isZoomed()) {
                    view.resetZoom();
                    view.redraw();
                }
                if (cruiseView.isCloseItem(renderType)) {
                    setFishEyeViewVisible(false);
                } else if (cruiseView.isCruiseItem(renderType) && view.getRenderModel() != 0) {
                    boolean cruised = cruiseView.getCruised();
                    view.setAutoCruise(cruised);
                    if (cruised) {
                        view.startCruise();
                    } else {
                        view.stopCruise();
                    }
                } else {
                    if (view.isZoomed()) {
                        view.redraw();
                    }
                    if (cruiseView.needsHardwareRender(renderType)) {
                        if (mainController.setHardwareRender(true)) {
                            view.setRenderModel(renderType);
                            mainController.startRender();
                        } else {
                            cruiseView.setModel(view.getRenderModel());
                            showToast(getContext(), getResources().getString(com.seldefen.network.R.string.No_Support), 2000);
                        }
                    } else {
                        view.setRenderModel(renderType);
                        mainController.setHardwareRender(false);
                        mainController.stopRender();
                    }
                }
            }
        });

        cruiseView.setFocusable(true);
        cruiseView.setFocusableInTouchMode(true);

        anchorView.addView(cruiseView);
        cruiseView.setVisibility(View.INVISIBLE);
    }

    /**
     * Built lazily on first use; an invisible view means the call shows it.
     */
    private void toggleFishEyeView() {
        if (cruiseView == null) {
            createFishEyeView();
        }
        setFishEyeViewVisible(cruiseView.getVisibility() == View.INVISIBLE);
    }

    /**
     * Assumes playbackController and its selected window are non-null. Showing the view in
     * landscape relayouts the screen and hides the toolbars and fullscreen container, resumes
     * cruising if it was enabled, and restarts hardware rendering for render model 5. Hiding it
     * resets the window and stops cruising. Either way, the selector is then set to the window's
     * model and cruise flag.
     */
    private void setFishEyeViewVisible(boolean show) {
        VideoView view = playbackController.getSelectedWindow();
        if (show) {
            cruiseView.setVisibility(View.VISIBLE);
            cruiseView.bringToFront();
            if (!portrait) {
                relayout(true);
                setToolbarVisible(false);
                hideToolbar();
                if (fullscreenContainer != null) {
                    fullscreenContainer.setVisibility(View.INVISIBLE);
                }
            }
            view.setTouchState(true);
            if (view.getAutoCruise()) {
                view.startCruise();
            }
            if (mainController != null && (view.getRenderModel() == 5)) {
                mainController.setHardwareRender(true);
                mainController.startRender();
            }
        } else {
            if (!portrait) {
                relayout(false);
                setToolbarVisible(false);
            }
            MainViewActivity activity = mainController;
            cruiseView.setVisibility(View.INVISIBLE);
            fishEyeText.setBackgroundResource(com.seldefen.network.R.drawable.fish_eye_normal_with_shadow);
            view.resetView();
            view.stopCruise();
            view.setTouchState(false);
        }
        if (view.isZoomed()) {
            view.resetZoom();
            view.redraw();
        }
        cruiseView.setModel(view.getRenderModel());
        cruiseView.setAutoCruise(view.getAutoCruise());
    }

    public void hideFishEyeView() {
        if (cruiseView == null || cruiseView.getVisibility() != View.VISIBLE) {
            return;
        }
        setFishEyeViewVisible(false);
    }

    /**
     * The horizontal position scales the base margin by the screen width relative to 640; for
     * example, a margin of 20 on a 1280-pixel screen gives 40. The button sits one third of the
     * way down the free vertical space: a height of 720, a top offset of 60, a side margin of 30
     * and a size of 90 give 60 + (720 - 120 - 30 - 180) / 3 = 190.
     */
    public void createFishEyeButton() {
        int size = buttonSize;
        int labelSize = iconSize;

        int x = Dimens.baseMargin * ScreenMetrics.screenWidth / 640;
        int y = topOffset + (screenHeight - (topOffset * 2) - sideMargin - size * 2) / 3;
        circleButton = createChildView(getContext(), anchorView, size, size, x, y);
        circleButton.setBackgroundResource(com.seldefen.network.R.drawable.background_circle);
        circleButton.getBackground().setAlpha(178); //设置圆形不透明度 只背景图 70%
        circleButton.setId(4108);
        circleButton.setOnTouchListener(touchListener);
        circleButton.setVisibility(View.INVISIBLE);

        // The label is centred by insetting it (buttonSize - labelSize) / 2 on each side.
        circleLabel = createTextView(getContext(), circleButton,
                "", labelSize, labelSize,
                (buttonSize - labelSize) / 2, (buttonSize - labelSize) / 2,
                1);
        circleLabel.setGravity(Gravity.CENTER);
        circleLabel.setBackgroundResource(com.seldefen.network.R.drawable.fish_eye_normal);

    }

    /**
     * Answers only for a one-window layout and is false otherwise; playbackController must be
     * non-null.
     */
    public boolean hasRecordAt(long seconds) {
        if (playbackController.getWindowCount() == 1) {
            VideoView view = playbackController.getSelectedWindow();
            if (view != null) {
                if (view.hasRecordAt(seconds)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inclusive at both ends; for example, a rangeStart of 3,600,000 ms accepts 3600 s.
     */
    public boolean isInRange(long seconds) {
        return seconds >= rangeStart / 1000 && seconds <= rangeEnd / 1000;
    }

    /**
     * The list is copied into frameList here, and further work is posted to the handler as message
     * 4892 with the total size in arg1. If either list is null, nothing is copied or posted.
     */
    @Override
    public void onFramesLoaded(ArrayList<FrameInfo> datas, int totalSize) {
        if (frameList == null || datas == null) {
            return;
        }
        frameList.clear();
        frameList.addAll(datas);
        Message message = handler.obtainMessage();
        message.what = 4892;
        message.arg1 = totalSize;
        handler.sendMessage(message);
    }

    @Override
    public void onZoomRectChanged(float[] zoomRect) {
        if (playbackController == null) {
            return;
        }
        VideoView view = playbackController.getSelectedWindow();
        if (view == null) {
            return;
        }
        view.setZoomRect(zoomRect);
    }

    /**
     * Updates only windows whose server reports a fish-eye channel for their player index. These
     * are windows on the given address, or all windows when banIf is true. A null ip returns early
     * even when banIf is true. Windows at model 0 switch to model 1 with cruising; the selected
     * window otherwise takes the selector's current choice.
     */
    private void updateFishEyeRender(String ip, boolean banIf) {
        if (playbackController == null || ip == null) {
            return;
        }
        boolean singleMode = playbackController.isSingleMode();
        int count = singleMode ? 1 : playbackController.getWindowCount();
        for (int i = 0; i < count; ++i) {
            VideoView view = playbackController.getWindow(i);
            if (singleMode) {
                view = playbackController.getSelectedWindow();
            }
            if (view == null || view.getServerClient() == null
                    || !view.getServerClient().isFishEyeChannel(view.getPlayerIndex())) {
                continue;
            }
            if (banIf || view.getServerAddress().equals(ip)) {
                if (view.getRenderModel() == 0) {
                    view.setRenderModel(1);
                    view.setAutoCruise(true);
                    if (cruiseView != null && view.getSelectState()) {
                        cruiseView.setModel(1);
                        cruiseView.setAutoCruise(true);
                    }
                } else {
                    if (view.getSelectState() && cruiseView != null) {
                        view.setRenderModel(cruiseView.getModel());
                        view.setAutoCruise(cruiseView.getCruised());
                    }
                }
                if (view.isZoomed()) {
                    view.resetZoom();
                    view.redraw();
                }
            }
        }
        // Buttons are laid out again only while that panel is visible.
        if (calendarPanel != null && calendarPanel.getVisibility() == View.VISIBLE) {
            layoutButtons();
        }
    }

    /**
     * Every window goes back to model 0 with cruising enabled but stopped. The selector is set to
     * 1, the same default that updateFishEyeRender applies when a window leaves model 0.
     */
    public void resetRenderModels() {
        if (playbackController == null) {
            return;
        }
        for (int i = 0; i < playbackController.getWindowCount(); ++i) {
            VideoView view = playbackController.getWindow(i);
            if (view == null) {
                continue;
            }
            view.setRenderModel(0);
            view.setAutoCruise(true);
            view.stopCruise();
        }
        if (cruiseView != null) {
            cruiseView.setModel(1);
            cruiseView.setAutoCruise(true);
        }
    }

   /**
    * True when any of the three overlay views is visible.
    */
   @Override
    public boolean isPanelShowing() {
        return (listBackground != null && listBackground.getVisibility() == View.VISIBLE)
                || (alarmPanel != null && alarmPanel.getVisibility() == View.VISIBLE)
                || (dimView != null && dimView.getVisibility() == View.VISIBLE);
    }

    public void showBigImage() {
        if (bigImgCallback != null) {
            bigImgCallback.showBigImage();
        }
    }

    /**
     * Does nothing while the client limit is active. Each device is marked subscribed once, and
     * that flag makes later windows on the same device skip it. Without a channel selector no
     * device is marked.
     */
    public void subscribeDeviceAlarms() {
        if (ClientLimitManager.INSTANCE.isLimited()) {
            return;
        }
        int count = playbackController.getWindowCount();
        for (int i = 0; i < count; ++i) {
            VideoView view = playbackController.getWindow(i);
            if (view == null) {
                continue;
            }
            if (view.getServerAddress() != null) {
                DeviceInfo device = ScreenMetrics.deviceList
                        .findDevice(view.getServerAddress(), true);
                if (device != null && !device.alarmSubscribed && channelSelector != null) {
                    device.alarmSubscribed = true;
                    ScreenMetrics.deviceList
                            .updateDevice(device);
                    channelSelector.refreshDevice(device.deviceId);
                }
            }
        }
    }

    /**
     * Sets the split layout for endIndex windows and activates windows 0 to endIndex - 1; later
     * windows are left as they are.
     */
    private void showWindows(int endIndex) {
        if (playbackController == null) {
            return;
        }
        int window = getSplitMode(endIndex);
        playbackController.setSplitScreen(window, false);
        for (int i = 0; i < endIndex; ++i) {
            VideoView view = playbackController.getWindow(i);
            if (view == null) {
                continue;
            }
            view.setActive(true);
        }
    }

    /**
     * Matches windows the same way markPlaybackFailed does, but sets the ended flag instead.
     */
    private void markPlaybackEnded(String serveraddr, int channel) {
        if (playbackController == null) {
            return;
        }
        int count = playbackController.getWindowCount();
        boolean singleMode = playbackController.isSingleMode();
        for (int i = 0; i < count; ++i) {
            VideoView win = playbackController.getWindow(i);
            if (singleMode || count == 1) {
                win = playbackController.getSelectedWindow();
            }
            if (win == null || !win.getServerAddress().equals(serveraddr)) {
                continue;
            }
            if (win.getPlayerIndex() == channel + 1) {
                win.stopPlayback();
                win.setPlaybackEnded(true);
                break;
            }
        }
    }

    /**
     * Builds the pop-up date picker and the inline date panel. Each listener pushes the chosen
     * date into the other widget before calling onDateSelected, so both show the same day.
     * calendarHost must be set first. Record dates for the selected window are then queried.
     */
    private void createCalendar() {
        final int left = screenWidth;
        int top   = (int)getResources().getDimension(com.seldefen.network.R.dimen.screen_size_920px);
        calendar = new DatePicker(getContext(), left, top, topOffset);

        calendar.setListener(new DatePicker.Listener() {

            @Override
            public void onDismiss() {
                if (operationView != null) {
                    operationView.setCalendarState(0);
                }
            }

            @Override
            public void onDaySelected(Date date) {
                LogUtil.debug((Object) ("Week onDaySelected11 date is " + ScreenMetrics.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
                if (calendarView2 != null) {
                    calendarView2.setDate(date);
                }
                PlaybackPanel.this.onDateSelected(date);
            }
        });

        calendarView2 = new ZoomPanel(getContext(), calendarHost);
        if (!remoteState) {
            calendarView2.hide();
        }
        calendarView2.setListener(new ZoomPanel.Listener() {

            @Override
            public void onDaySelected(Date date) {
                LogUtil.debug((Object) ("onDaySelected time " + ScreenMetrics.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date)));
                if (calendar != null) {
                    calendar.setDate(date);
                }
                PlaybackPanel.this.onDateSelected(date);
            }
        });
        queryRecordCalendar();
    }

    /**
     * The event popup is closed before the calendar opens, so the two never show together.
     * Dismissing the calendar here leaves the indicator reset to the picker's own onDismiss
     * listener.
     */
    private void toggleCalendar() {
        if (calendar == null) {
            return;
        }
        if (calendar.isShowing()) {
            calendar.dismiss();
        } else {
            if (eventPopup != null) {
                if (eventPopup.isShowing()) {
                    eventPopup.dismiss();
                    if (operationView != null) {
                        operationView.setEventState(0);
                    }
                }
            }
            if (portrait) {
                int y = ScreenMetrics.titleBarHeight;
                if (mainController != null) {
                    y =  y + mainController.getStatusBarHeight();
                }
                calendar.show(anchorView, 80, 0, 0);
            }
            else {
                calendar.show(anchorView, Gravity.END, 0, 0);
                hideSidePanel();
                hideToolbar();
            }
            // The time-bar progress is clamped to 0 to 86399 seconds and added to the start date
            // in milliseconds. For example, a progress of 3600.7 becomes 3600, which adds
            // 3,600,000 ms.
            long timeStamp = (long) menuHost.getProgress();
            if (timeStamp < 0L) {
                timeStamp = 0;
            } else if (timeStamp >= 86399L) {
                timeStamp = 86399;
            }
            calendar.setTime(menuHost.getStartDate().getTime() + timeStamp * 1000L);
            queryRecordCalendar();
        }
    }

    /**
     * Uses the selected window's server and player index; the server is passed on even when it is
     * null.
     */
    private void queryRecordCalendar() {
        if (playbackController == null) {
            return;
        }
        VideoView view = playbackController.getSelectedWindow();
        if (view != null) {
            queryRecordDates(view.getServerClient(), (long) view.getPlayerIndex());
        }
    }

    /**
     * Sized like the fish-eye view. A chosen type is handed to filterByEventType, and on dismissal
     * the event indicator is reset only while the event button is enabled.
     */
    private void createEventPopup() {
        int width = screenWidth;
        int height = screenHeight - topOffset2 - bottomBarHeight2;
        eventPopup = new CruiseController(getContext(), width, height);
        eventPopup.setListener(new EventMenu.Listener() {

            @Override
            public void onEventTypeSelected(int eventType) {
                filterByEventType(eventType);
            }

            @Override
            public void onDismiss() {
                if (operationView != null && operationView.getEventEnable()) {
                    operationView.setEventState(0);
                }
            }
        });
    }

    /**
     * Each option switches to a split of 1, 4, 9 or 16 windows, and dismissal resets the mode
     * indicator.
     */
    private void createModeMenu() {
        int width = screenWidth;
        int height = screenHeight - topOffset2 - bottomBarHeight2;
        calendarController = new CaptureMenu(getContext(), width, height);
        calendarController.setListener(new CaptureMenu.Listener() {

            @Override
            public void onOneWindow() {
                switchSplitScreen(1);
            }

            @Override
            public void onFourWindows() {
                switchSplitScreen(4);
            }

            @Override
            public void onNineWindows() {
                switchSplitScreen(9);
            }

            @Override
            public void onSixteenWindows() {
                switchSplitScreen(16);
            }

            @Override
            public void onDismiss() {
                if (operationView != null) {
                    operationView.setModeState(0);
                }
            }
        });
    }
}
