/*
 * Runs the playback screen: it turns audio on or off for the selected video window, restarts a
 * whole-day record search in each eligible window when a date is picked, and passes search,
 * stream, packet and speed callbacks on to the player manager. It also lays out the views after a
 * size or orientation change. Most methods go through playbackController, and do nothing or return
 * early when it is null. applyConfiguration must set the screen size, isPortrait and the colours
 * before it calls layoutViews, because layoutViews reads those fields. lastEventType,
 * isThemeColor, recordTimes and audioEnabled are shared between the layout code and the audio
 * code.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements ConnectionManager.ConnectionListener,
        ChannelListener, ChannelCallback, ServerListViewLayout.ServerListCallback,
        DeviceCallback, ChannelCallback2, ControlCallback {
    /**
     * layoutViews replaces this string with a single space in the clock text.
     */
    private static String separator = " ";
    AlarmOutView playbackHelper;
    private int toolbarHeight;
    private int backgroundColor;
    private int colorB;
    private int textColor;
    private BaseView closeAllParent;
    private ZoomPanel cruiseView;
    private ControlPanel controlPanel;
    private boolean destroyed = false;
    /**
     * Monitor held by both onSearchRequest and onStreamData, so search results and stream data
     * never reach playbackController or cloudDialog at the same time.
     */
    private final Object lock;
    private boolean shown;
    private ArrayList<ChannelSlot> channelSlots;
    private BaseView anchorView;
    private BaseView overlayView;
    private PlayerManager playbackController;
    private BaseView bottomBar3;
    private BaseView playbackTime;
    private BaseView bottomBar2;
    private BaseView headerLayout;
    private BaseView selectorLayout;
    private ServerListViewLayout channelSelector;
    private BaseView tipContainer;
    private TipView tipView;
    private BaseView progressContainer;
    private BaseView alarmPanel;
    private BaseView circleButton;
    private BaseView portraitBottomBar;
    private BaseView listBackground;
    private BaseView galleryLayout;
    private BaseView fishEyeLayout;
    private TextView selectorDivider;
    private TextView statusText;
    private TextView titleText;
    /**
     * Set by applyConfiguration to true for every orientation other than landscape.
     */
    private boolean isPortrait;
    /**
     * Chooses five button slots instead of four, bottomBar2 with operationView instead of
     * headerLayout, and whether positionPopup does anything.
     */
    private boolean wideLayout;
    private int screenWidth;
    private int screenHeight;
    private int dateSize;
    private int topOffset2;
    private int iconSize;
    private int dateHeight;
    private int buttonSize;
    private int sideMargin;
    private int anchorOffset;
    private int bottomBarHeight;
    private int bottomBarHeight2;
    private Handler handler;
    private Timer refreshTimer;
    private Button captureButton2;
    private Button fullscreenButton;
    private Button forwardButton;
    private Button captureButton;
    private Button audioButton;
    private TextView timeText;
    private TextView hintText;
    private TextView dividerLine;
    private TextView dateText;
    private TextView dateLabel;
    private TimeAxisView timeAxis;
    private CalendarPopup calendarPopup;
    private PlaybackSidePanel sidePanel;
    private FrameLayout calendarHost;
    private TextView clockText;
    private TextView bottomDivider;
    private TextView timeAxisDivider;
    private EventPanel eventPanel;
    private PlaybackOperationView operationView;
    private CalendarPanel calendarPanel;
    private TextView singleFrameLabel;
    private LinearLayout controlBar;
    private ConstraintLayout dateLayout;
    private ConstraintLayout wideBottomBar;
    private ConstraintLayout fishParent;
    /**
     * Set by applyDate once a window has been re-searched; applyConfiguration calls
     * stopPlaybackTasks while this is still false in the wide layout.
     */
    private boolean recordSearched;
    /**
     * layoutViews stores the selected window's play state here, and toggleAudio compares it with
     * 4610 and 4611 to choose the time-search flag.
     */
    private int lastEventType;
    private int selectedIndex;
    private int scrollOffset;
    private Gallery gallery;
    private CaptureThumbAdapter galleryAdapter;
    /**
     * A non-empty list is one of the conditions for turning the audio button on.
     */
    private ArrayList<Long> recordTimes;
    private CloudDialog cloudDialog;
    private BaseView alarmIcon;
    private TextView errorText;
    private ListView channelList;
    private ChannelListAdapter channelAdapter;
    private PopupWindow channelPopup;
    /**
     * When this is 1, applyDate marks each re-searched window as using the pre-coded stream.
     */
    private int preStreamMode;
    private PopupWindow filterPopup;
    private boolean audioEnabled;
    /**
     * After updateAudioButton this holds the selected window's new audio state, and it picks the
     * themed audio icon.
     */
    private boolean isThemeColor;

    public static class FrameInfo {
        public int index = 0;
        public int channel = 0;
        public long timestamp = 0L;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int width = 0;
        public int height = 0;
    }

    /**
     * Defaults to an empty name and index -1, the value that the methods here treat as "no
     * channel" for a window's player index.
     */
    class ChannelSlot {
        public String name = "";
        public int channelIndex = -1;
    }

    /**
     * Lets a Runnable raise message 5377 on the handler, so the message is handled on the
     * handler's thread rather than on the caller's thread.
     */
    public class MessageRunnable implements Runnable {
        @Override
        public void run() {
            PlaybackPanel.this.handler.sendEmptyMessage(5377);
        }
    }

    /**
     * Returns false and changes nothing unless there is a controller, a selected window in
     * playback, a server client, a channel other than -1 and a device entry for the window's
     * address. The click event is sent before any of these checks.
     */
    private boolean toggleAudio() {
        BurialPointUtil.getInstance().sendClickEventPlaybackAudio();
        if (playbackController == null) {
            return false;
        }

        VideoView window = playbackController.getSelectedWindow();
        if (window == null || !window.isPlayback()) {
            return false;
        }

        ServerClient devCon = window.getServerClient();
        if (devCon == null) {
            return false;
        }

        int channel = window.getPlayerIndex();
        if (channel == -1) {
            return false;
        }

        DeviceInfo dev = ScreenMetrics.deviceList.getDevice(window.getServerAddress(), true);
        if (dev == null) {
            return false;
        }
        // Cancelling and then rescheduling restarts the auto-hide delay, so the controls stay on
        // screen after the tap.
        cancelAutoHide();
        scheduleAutoHide();
        int devType = dev.deviceType;
        // For device type 6, or client type 9, with talk channels and audio inputs, channels just
        // above the analog range are refused with a message. For example, with 4 analog channels
        // and 2 audio inputs, channels 5 and 6 are refused, while 4 and 7 go on.
        if ((devType == 6 || devCon.getDeviceType() == 9) && (dev.talkChannelCount > 0 && dev.audioInputCount > 0))
        {
            if (channel > dev.analogChannelCount && channel <= dev.analogChannelCount + dev.audioInputCount) {
                showMessage(getContext(), getResources().getString(com.seldefen.network.R.string.Live_View_No_Audio_Author));
                return false;
            }
        }

        // The value is read before anything changes, so the branch is chosen by the audio state at
        // the time of the tap.
        boolean audioState = window.getAudioState();
        if (audioState) {
            if (operationView != null) {
                operationView.setAudioState(0);
            }

            // For device types other than 10 and 7, audio is switched off by restarting the
            // stream. A play command is sent with the sixth argument false on the current stream,
            // then another with true on the default stream, which is also saved on the window.
            // Types 10 and 7 use setAudio instead.
            if ((devType != 10) && (devType != 7))
            {
                // The current time is divided by 1,000,000 to give whole seconds, the same scale
                // applyDate uses when it stores milliseconds times 1000. nTo is the last second of
                // the window's day; for example, a dayStart of 1,000,000 gives 1,086,399.
                int nFrom = (int) (window.getCurrentTime() / 1000000);
                int nTo = window.getDayStart() + (24 * 3600) - 1;

                sendPlayCommand(devCon, channel, false, nFrom, nTo, false,
                        window.getStreamType(), window.getPreCodeStream(), window.getEventType());
                int streamType = ScreenMetrics.getDefaultStream();
                window.setStreamType(streamType);
                sendPlayCommand(devCon, channel, false, nFrom, nTo, true,
                        streamType, window.getPreCodeStream(), window.getEventType());
            } else
                devCon.setAudio(channel, false, 0, 0);

            // The window's audio state is cleared only after both play commands have been sent.
            window.setAudioState(false);
            window.closeAudio();
        } else {
            // Any other window's audio is stopped first. The window's state is read again after
            // the controller toggles it, so the commands below are sent only if audio really came
            // on.
            stopOtherAudio();
            playbackController.toggleAudio(window.getServerClient(), channel);
            if (window.getAudioState())
            {
                if (operationView != null) {
                    operationView.setAudioState(1);
                }

                if ((devType != 10) && (devType != 7))
                {
                    int nFrom = (int) (window.getCurrentTime() / 1000000);
                    int nTo = window.getDayStart() + (24 * 3600) - 1;

                    if (!audioState) {
                        sendPlayCommand(devCon, channel,
                                window.getAudioState(), nFrom, nTo, false,
                                window.getStreamType(), window.getPreCodeStream(), window.getEventType());
                    }

                    // Restarts the stream with the new audio state and the sixth argument true,
                    // keeping the window's stream type.
                    sendPlayCommand(devCon, channel,
                            window.getAudioState(), nFrom, nTo, true,
                            window.getStreamType(), window.getPreCodeStream(), window.getEventType());

                    // Only play states 4610 and 4611, as recorded by layoutViews, send a time
                    // search, with the flag true or false; any other value sends none.
                    if (lastEventType == 4610) {
                        sendTimeSearch(devCon, channel, true,
                                9, window.getStreamType(), nFrom, nTo);
                    } else if (lastEventType == 4611) {
                        sendTimeSearch(devCon, channel, false,
                                9, window.getStreamType(), nFrom, nTo);
                    }
                } else
                    devCon.setAudio(channel, true, 0, 0);
            }
        }

        return true;
    }

    /**
     * Does nothing unless recordTimes is non-empty and audioEnabled is set. Otherwise it flips the
     * selected window's audio state and shows the themed icon when audio is on, or a white icon in
     * portrait and a gray one in landscape when it is off. It needs playbackController and a
     * selected window, which it reads without a null check.
     */
    private void updateAudioButton() {
        if (recordTimes == null || recordTimes.size() <= 0
                || audioEnabled == false) {
            return;
        }

        VideoView sws = playbackController.getSelectedWindow();

        isThemeColor = !sws.getAudioState();
        sws.setAudioState(isThemeColor);

        if (isPortrait) {
            audioButton.setBackgroundResource(isThemeColor ? com.seldefen.network.R.drawable.audio_themecolor
                    : com.seldefen.network.R.drawable.audiowhite);
        } else {
            audioButton.setBackgroundResource(isThemeColor ? com.seldefen.network.R.drawable.audio_themecolor
                    : com.seldefen.network.R.drawable.audiogray);
        }
    }

    /**
     * Stops every player before the resources are released.
     */
    private void refreshView() {
        stopAllPlayers();
        releaseResources();
    }

    /**
     * Moves the time axis to the chosen day, then in each eligible window stops playback and
     * starts a search over that whole day. If there is no time axis it changes nothing; if there
     * is no controller it stops after updating the axis.
     */
    private void applyDate(Date date) {
        if (timeAxis == null) {
            return;
        }

        Logger.log("DateResponse time " + ScreenMetrics.getDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        // Hours, minutes and seconds are cleared on a copy, so the caller's Date is left as it
        // was; milliseconds are not touched.
        Date time = new Date(date.getTime());
        time.setHours(0);
        time.setMinutes(0);
        time.setSeconds(0);

        timeAxis.setStartDate(time);
        timeAxis.setCurrentDate(time);

        if (playbackController == null) {
            return;
        }

        if (channelSelector != null) {
            channelSelector.setDate(ScreenMetrics.getDateFormat("yyyy-MM-dd").format(time));
        }

        boolean searched = false;
        int numOfPlayer = playbackController.getWindowCount();

        for (int i = 0; i < numOfPlayer; i++) {
            VideoView sws = null;

            // In single mode, or when there is only one window, each pass takes the selected
            // window instead of the indexed one.
            if (playbackController.isSingleMode() || numOfPlayer == 1) {
                sws = playbackController.getSelectedWindow();
            } else {
                sws = playbackController.getWindow(i);
            }

            // A window is skipped unless playAllWindows is set or the window is selected. Windows
            // with channel -1 or with no server client are skipped as well.
            if (sws == null || (!ScreenMetrics.playAllWindows && !sws.getSelectState())) {
                continue;
            }

            int channel = sws.getPlayerIndex();
            if (channel == -1) {
                continue;
            }

            ServerClient devCon = sws.getServerClient();
            if (devCon == null) {
                continue;
            }

            // The old stream is closed with the sixth argument false, at the window's current
            // position, before the window is reset.
            sendPlayCommand(sws.getServerClient(), sws.getPlayerIndex(),
                    sws.getAudioState(), (int) (sws.getCurrentTime() / 1000000),
                    sws.getDayStart() + (24 * 3600) - 1, false, sws.getStreamType(),
                    sws.getPreCodeStream(), sws.getEventType());

            // Recording and audio end with the old stream. For the selected window, the audio icon
            // and control panel button 2 are also reset.
            if (sws.getRecordState()) {
                sws.stopRecord();
            }

            if (sws.getAudioState()) {
                sws.setAudioState(false);
            }

            if (sws.getSelectState()) {
                if (operationView != null) {
                    operationView.setAudioState(0);
                }

                if (controlPanel != null) {
                    controlPanel.setButtonState(2, false);
                }
            }

            // Render model and auto-cruise are saved here because stopWindow and setupPlayer come
            // next; they are put back afterwards for fisheye channels only.
            int model = sws.getRenderModel();
            boolean cruise = sws.getAutoCruise();

            playbackController.stopWindow(sws);
            sws.setNeedRefresh(true);

            // Play states 4609 and 4615 are set back to 4608; any other state is kept.
            if (sws.getPlayState() == 4609
                    || sws.getPlayState() == 4615) {
                sws.setPlayState(4608);
            }

            // An empty segment list clears the old search results before the new search starts.
            ArrayList<PlaybackSegment> segment = new ArrayList<>();
            sws.setSegments(segment);

            recordSearched = true;

            int stream = ScreenMetrics.getDefaultStream();

            sws.setStreamType(stream);
            sws.setPrePlayIndex(-1);

            // The event type is saved across setupPlayer and then applied to both the window and
            // the time axis.
            int ev = sws.getEventType();

            setupPlayer(sws, devCon, channel);
            sws.setEventType(ev);
            timeAxis.setEventType(ev);
            // The search covers midnight to midnight plus 86,399 seconds; for example, a start of
            // 1,700,000,000 ends at 1,700,086,399. The play time is the chosen moment in
            // milliseconds times 1000.
            int startTime = (int) (time.getTime() / 1000);
            sws.setPlayTime(date.getTime() * 1000);
            sws.setPreCodeStream(preStreamMode == 1);
            sendSearchRequest(devCon, devCon.getDeviceType(), channel, startTime, startTime + (24 * 3600) - 1, stream, sws.getEventType());

            sws.onSearchStarted();

            if (sws.getServerClient() != null
                    && sws.getServerClient().isFishEye(sws.getPlayerIndex())) {
                sws.setRenderModel(model);
                sws.setAutoCruise(cruise);

                if (cruiseView != null && sws.getSelectState()) {
                    cruiseView.setModel(model);
                    cruiseView.setAutoCruise(cruise);
                }
            }

            refreshLayout();
            searched = true;
        }

        // If no window was searched, the handler still gets message 4872, with the time offset in
        // arg1.
        if (!searched) {
            Message message = handler.obtainMessage();
            // offset in seconds from the start of the day, centred at noon
            message.arg1 = (int) ((time.getTime() - timeAxis
                    .getStartDate().getTime())
                    / 1000) + (12 * 3600);
            message.what = 4872;
            handler.sendMessage(message);
        }
    }

    /**
     * Works only in the wide layout and only when a calendar popup exists. It toggles the popup:
     * if it is showing it is dismissed, otherwise it is shown. In portrait the popup's y position
     * is topOffset2 plus the title bar height and offset. Either way, the selected window's state
     * is synced afterwards.
     */
    private void positionPopup() {
        if (calendarPopup == null) {
            return;
        }

        if (!wideLayout) {
            return;
        }

        if (calendarPopup.isShowing()) {
            calendarPopup.dismiss();
        } else {
            if (isPortrait) {
                int topOffset = ScreenMetrics.titleBarHeight;
                if (titleBar != null) {
                    topOffset += titleBar.getOffset();
                }
                calendarPopup.showAtLocation(anchorView, 0, 0, topOffset2 + topOffset);
            } else {
                calendarPopup.showAtLocation(anchorView, 8388613, 0, 0);
            }
        }
        if (playbackController == null)
            return;
        VideoView player = playbackController.getSelectedWindow();
        if (player == null)
            return;
        syncPlayerState(player.getServerClient(), player.getPlayerIndex());
    }

    @Override
    public void onSearchRequest(int requestId, int type, int stream, ServerClient serverClient, int startTime, int endTime, int fileId) {
        if (serverClient == null || playbackController == null || fileId <= 0 || requestId > 1000) {
            return;
        }
        synchronized (lock) {
            playbackController.onSearchRequest(requestId, type, stream, serverClient, startTime, endTime, fileId);
        }
    }

    @Override
    public void onStreamData(int type, byte[] data, int length, long timestamp, boolean keyframe, int width, int height, long channel, ServerClient serverClient, int requestId, int cmd, int extraLen) {
        if (cmd <= 0) {
            return;
        }

        synchronized (lock)
        {
            if (type <= 1000) {
                if (playbackController != null) {
                    playbackController.onStreamData(type, data, length, timestamp, keyframe, width, height, channel, serverClient, requestId, cmd, extraLen);
                }
                return;
            }

            if (cloudDialog != null) {
                cloudDialog.pushStream(type, data, length, timestamp, keyframe, width, height, channel, requestId, cmd, extraLen);
                return;
            }
        }
    }

    @Override
    public void forwardPacket(int requestId, byte[] data, int length, long timestamp, long channel) {
        if (playbackController != null) {
            playbackController.forwardPacket(requestId, data, length, timestamp, channel);
        }
    }

    @Override
    public void onSpeedChanged(int fileId, int speed) {
        if (playbackController != null) {
            playbackController.onSpeedChanged(fileId, speed);
        }
    }

    /**
     * Walks the windows and switches off audio in each one that has it on. When a window's client
     * is missing or its device type is not 10 or 7, it restarts the stream without audio and then
     * returns at once, so later windows are not checked. For types 10 and 7 it goes on to the next
     * window.
     */
    private void stopOtherAudio() {
        if (playbackController == null) {
            return;
        }

        int numOfPlayer = playbackController.getWindowCount();

        for (int i = 0; i < numOfPlayer; i++) {
            VideoView sws = playbackController.getWindow(i);
            if (sws == null) {
                continue;
            }

            if (sws.getAudioState()) {
                sws.setAudioState(false);
                sws.closeAudio();

                if (sws.getServerClient() == null
                        || (sws.getServerClient().getDeviceType() != 10 &&
                        sws.getServerClient().getDeviceType() != 7)) {
                    sendPlayCommand(sws.getServerClient(), sws.getPlayerIndex(),
                            false, (int) (sws.getCurrentTime() / 1000000),
                            sws.getDayStart() + (24 * 3600) - 1, true,
                            sws.getStreamType(), sws.getPreCodeStream(), sws.getEventType());
                    return;
                }
            }
        }
    }

    @Override
    public void applyConfiguration(Configuration cfg) {
        screenWidth = getLayoutParams().width;
        screenHeight = getLayoutParams().height;
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0);
        anchorView.setLayoutParams(param);

        isPortrait = cfg.orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (filterPopup != null && filterPopup.isShowing()) {
            if (playbackHelper != null) {
                playbackHelper.setSelecting(false);
                playbackHelper.setEntries(new ArrayList<CaptureEntry>());
            }
            filterPopup.dismiss();
        }

        if (needsFullScreenLayout()) {
            applyFullScreenSize(getContext(), screenWidth, screenHeight, 0, 0);
        }

        if (playbackController != null) {
            playbackController.updateLayout();
        }

        closeAllPopups(false);

        // The landscape path passes relayout whether the selector or the cruise view is visible.
        // The portrait path cancels auto-hide and shows the controls before laying out.
        if (!isPortrait) {
            backgroundColor = getResources().getColor(com.seldefen.network.R.color.playback_background_land);
            colorB = Color.WHITE;
            textColor = Color.BLACK;
            relayout(selectorLayout.getVisibility() == VISIBLE || cruiseView.getVisibility() == VISIBLE);

        } else {
            backgroundColor = getResources().getColor(com.seldefen.network.R.color.playback_backgound);
            colorB = getResources().getColor(com.seldefen.network.R.color.playback_backgound1);
            textColor = getResources().getColor(com.seldefen.network.R.color.common_text);
            cancelAutoHide();
            showControls();
            layoutViews();
        }
        if (playbackController != null) {
            VideoView current = playbackController.getSelectedWindow();
            if (current != null) {
                syncPlayerState(current.getServerClient(), current.getPlayerIndex());
            }
        }
        // In the wide layout, if no record search has run yet, the playback tasks are stopped.
        if (!recordSearched && wideLayout)
            stopPlaybackTasks();
    }

    @Override
    public void onDeviceStateChanged(ServerClient serverClient, DeviceInfo dev, int state) {
        super.onDeviceStateChanged(serverClient, dev, state);
        if (channelSelector != null) {
            channelSelector.onDeviceStateChanged(serverClient, dev, state);
        }
        if (state == 0) {
            serverClient.setPlayIndex(-1);
        }
    }

    /**
     * Portrait layout: the video takes topOffset2 at the top, a bar of dateSize sits below it, and
     * a toolbarHeight toolbar sits at the bottom. It needs the screen size, the colours and a
     * controller with a selected window.
     */
    private void layoutViews() {
        anchorView.setBackgroundColor(backgroundColor);
        dateText.setVisibility(VISIBLE);
        dateLabel.setVisibility(VISIBLE);

        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(screenWidth, dateSize, 0, 0);
        overlayView.setLayoutParams(param);
        param = new AbsoluteLayout.LayoutParams(screenWidth, dateSize, 0, 0);
        statusText.setLayoutParams(param);
        statusText.setVisibility(VISIBLE);
        overlayView.setVisibility(VISIBLE);
        overlayView.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_title_bg));
        titleText.setVisibility(GONE);

        if (closeAllParent != null) {
            closeAllParent.setVisibility(INVISIBLE);
        }

        if (alarmPanel != null) {
            alarmPanel.setVisibility(INVISIBLE);
        }

        param = new AbsoluteLayout.LayoutParams(screenWidth, topOffset2, 0, 0);
        playbackController.setLayoutParams(param);
        playbackController.setFullScreen(false);

        VideoView sws = playbackController.getSelectedWindow();

        // For example, with a width of 720, an icon of 80 and 4 slots: btnSpace is 400, btnWidth
        // 50 and btnDist 100. The forward button then sits at x 100 and the single-frame label at
        // x 250, centred vertically in the bar by btnHeight.
        int btnTot = wideLayout ? 5 : 4;
        int btnSpace = screenWidth - (iconSize * btnTot);
        int btnWidth = btnSpace / (btnTot * 2);
        int btnHeight = (dateSize - iconSize) / 2;
        int btnDist = (btnSpace - btnWidth * 2) / (btnTot - 1);
        param = new AbsoluteLayout.LayoutParams(screenWidth, dateSize, 0, 0);
        controlBar.setLayoutParams(param);
        param = new AbsoluteLayout.LayoutParams(screenWidth, dateSize, 0, topOffset2);
        bottomBar3.setLayoutParams(param);
        bottomBar3.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.playback_middle_bg));
        if (wideLayout) {
            wideBottomBar.setVisibility(VISIBLE);
            fishParent.setVisibility(GONE);
            dateLayout.setVisibility(GONE);
        }

        param = new AbsoluteLayout.LayoutParams(iconSize, iconSize, (btnWidth + btnDist) * 0 + btnWidth * 2, btnHeight);
        forwardButton.setLayoutParams(param);
        // Both are placed in their slots but left hidden.
        forwardButton.setVisibility(INVISIBLE);
        param = new AbsoluteLayout.LayoutParams(iconSize, iconSize, (btnWidth + btnDist) * 1 + btnWidth * 2, btnHeight);
        singleFrameLabel.setLayoutParams(param);
        singleFrameLabel.setVisibility(INVISIBLE);

        showInstantPlaybackHint(sws);

        // Saves the selected window's play state for toggleAudio.
        lastEventType = sws.getPlayState();

        // The selector fills the space between the bar under the video and the toolbar. A 1-pixel
        // divider sits at its top and the channel selector below it, 1 pixel shorter.
        int w = screenWidth, h = screenHeight - topOffset2 - toolbarHeight - dateSize;

        selectorLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, topOffset2 + dateSize));
        selectorLayout.setBackgroundColor(Color.WHITE);
        selectorLayout.bringToFront();

        selectorDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(w, 1, 0, 0));
        selectorDivider.setVisibility(VISIBLE);

        if (channelSelector != null) {
            channelSelector.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h - 1, 0, 1));
            channelSelector.setShowMode(false, true);
        }

        circleButton.setVisibility(INVISIBLE);
        // The tip box is 2/5 of the width and a quarter of the band between the bar and the bottom
        // of the video, centred in that band. For example, with topOffset2 500 and dateSize 100, h
        // is 100 and top is 250. The right margin scales 5 pixels per 640 of screen width.
        w = screenWidth * 2 / 5;
        h = (topOffset2 - dateSize) / 4;
        int right = ScreenMetrics.screenWidth * 5 / 640;
        int top = (topOffset2 - dateSize - h) / 2 + dateSize;

        tipContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, screenWidth - w - right, top));
        tipView.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));

        if (wideLayout) {
            w = screenWidth;
            h = toolbarHeight;
            bottomBar2.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, screenHeight - h));
            bottomBar2.setVisibility(VISIBLE);
            bottomBar2.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_title_bg));
            operationView.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
            operationView.setWideMode(true);

            if (selectorLayout.getVisibility() == INVISIBLE) {
                operationView.setDeviceState(0);
            }

            operationView.setCalendarLayoutState(0);

        } else {
            w = screenWidth;
            h = toolbarHeight;
            // Two icons are placed with gaps of L, 2L and L, where L is a quarter of the free
            // width. With a width of 720 and an icon of 80, L is 140, so capture sits at x 140 and
            // audio at x 500.
            int capBottom2Left = (w - iconSize * 2) / 4;
            int capBottom2Top = (h - iconSize) / 2;

            headerLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, screenHeight - h));
            headerLayout.setVisibility(VISIBLE);
            headerLayout.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_title_bg));

            captureButton.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize, iconSize, capBottom2Left, capBottom2Top));
            captureButton.setVisibility(VISIBLE);
            audioButton.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize, iconSize, capBottom2Left * 3 + iconSize, capBottom2Top));

            // The non-themed icon is white only when there are recordings and audio is enabled;
            // the themed icon needs only audioEnabled. Otherwise the disabled icon is shown.
            if (!isThemeColor) {
                if (recordTimes != null && recordTimes.size() > 0 && audioEnabled)
                    audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audiowhite);
                else
                    audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audio_disable);
            } else {
                if (audioEnabled)
                    audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audio_themecolor);
                else
                    audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audio_disable);
            }
        }

        w = screenWidth;
        h = screenHeight - topOffset2 - toolbarHeight;
        // progressTop is where the progress bar starts: the time axis height and the date bar are taken off
        // the bottom of the area.
        int progressTop = h - bottomBarHeight - dateSize;

        int seekWidth = wideLayout ? (int) (w * 0.26) : 0;
        int seekBottom2Left = wideLayout ? (seekWidth - bottomBarHeight2) / 4 : 0;
        int dateTop = Dimens.baseHeight * ScreenMetrics.screenHeight / 1136;

        // The progress is read before the axis is resized and set back after layoutSizes, so the
        // position survives the relayout.
        float f = timeAxis.getProgress();

        playbackTime.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, topOffset2));

        // playbackTime is hidden while the selector is visible, but it is not made visible again
        // here.
        if (selectorLayout.getVisibility() == VISIBLE) {
            playbackTime.setVisibility(INVISIBLE);
        }

        dividerLine.setLayoutParams(new AbsoluteLayout.LayoutParams(w, 1, 0, 0));
        bottomDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(w, 1, 0, progressTop - 1));

        progressContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(w, dateSize, 0, progressTop));
        progressContainer.setBackgroundColor(colorB);

        clockText.setLayoutParams(new AbsoluteLayout.LayoutParams(w, dateSize, 0, 0));
        clockText.setGravity(Gravity.CENTER);
        CharSequence cs = clockText.getText();
        String str = cs.toString();

        str = str.replace(separator, " ");

        clockText.setText(str);

        // The time axis sits at the bottom of the playbackTime area, with a 1-pixel divider just
        // above it.
        timeAxisDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(w, 1, 0, h - bottomBarHeight - 1));
        timeAxis.setLayoutParams(new AbsoluteLayout.LayoutParams(w, bottomBarHeight, 0, h - bottomBarHeight));
        timeAxis.setColors(colorB, backgroundColor, textColor);
        timeAxis.layoutSizes();
        timeAxis.setProgress(f);
        timeAxis.invalidate();
        progressContainer.setBackgroundColor(colorB);
        clockText.setTextColor(textColor);

        // The channel list and its popup get the height below the video minus buttonSize; the
        // popup is then dismissed.
        updateChannelList(channelList, screenWidth, screenHeight - topOffset2 - buttonSize, -1, -1);
        listBackground.setBackgroundColor(Color.WHITE);
        channelList.setCacheColorHint(0);
        channelList.setBackgroundColor(Color.WHITE);
        channelAdapter.setMode(false, screenHeight - topOffset2 - buttonSize);
        channelAdapter.notifyDataSetChanged();
        channelPopup.setWidth(screenWidth);
        channelPopup.setHeight(screenHeight - topOffset2 - buttonSize);
        channelPopup.dismiss();

        // The gallery keeps its current height and is given a 3:2 width. For example, a height of
        // 120 gives a width of 180, centred at (w - 180) / 2, with its top placed above the bottom
        // bar, anchor offset and toolbar.
        int galleryHeight = galleryLayout.getLayoutParams().height;
        int galleryWidth = galleryHeight * 3 / 2;
        int galleryTop = ScreenMetrics.screenHeight - galleryHeight - bottomBarHeight - anchorOffset - toolbarHeight;
        galleryLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(w, galleryHeight, 0, galleryTop));
        int left = (w - galleryWidth) / 2;
        gallery.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryWidth, galleryHeight, left, 0));
        galleryAdapter.setItemSize(galleryWidth, galleryHeight);
        errorText.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryWidth, galleryHeight, left, 0));

        alarmIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryWidth, galleryHeight, left, 0));
        View v = alarmIcon.getChildAt(0);
        if (v != null) {
            // The alarm icon's child is a square one third of the gallery height, placed at 7/12
            // and 1/3 of that height; a height of 120 gives 40 by 40 at (70, 40).
            v.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryHeight / 3, galleryHeight / 3, galleryHeight * 7 / 12, galleryHeight / 3));
        }

        // The area under the video and above the toolbar; the helper, the filter popup, the cruise
        // view, the calendar panel and the event panel are all sized to it.
        int popupHeight = screenHeight - topOffset2 - toolbarHeight;

        playbackHelper.getBackground().setAlpha(255);
        playbackHelper.updateSize(screenWidth, popupHeight, null);

        filterPopup.setWidth(screenWidth);
        filterPopup.setHeight(popupHeight);

        cruiseView.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, popupHeight, 0, topOffset2));
        cruiseView.updateLayout();
        cruiseView.bringToFront();
        fishEyeLayout.setVisibility(INVISIBLE);

        calendarPanel.setLayout(true, w, popupHeight);

        eventPanel.setSize(w, popupHeight);

        // calendarHost runs from anchorOffset - 1 down to just above the progress bar.
        calendarHost.setLayoutParams(new AbsoluteLayout.LayoutParams(w, progressTop - anchorOffset, 0, anchorOffset - 1));

        updateFloatingViews();

        // The side panel is refreshed only in the wide layout.
        if (wideLayout) {
            sidePanel.refresh();
        }
    }
}
