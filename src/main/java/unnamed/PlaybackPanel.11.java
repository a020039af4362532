/*
 * Runs a playback screen whose split windows are ChannelPlayer instances held by a
 * PlaybackManager. Player, device, channel and control callbacks arrive here and are passed on to
 * the activity, a status listener or that manager. User actions such as choosing a channel,
 * toggling hardware decode or recording, and confirming close-all become play commands or handler
 * message ids, and confirmed dialogs return through onMessage. First-run guide overlays are built
 * in code and remembered in shared preferences. A background thread reads recorded audio frames by
 * index, holds each one until the video timestamp list catches up, and writes it to an AudioTrack
 * guarded by audioLock, which stopAudioThread releases.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.playback.PlaybackOperationView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Single screen object that the player, device, channel and control layers call back into; most
 * callbacks guard against a null PlaybackManager, but onFileSelected, onAllDeleted and
 * onChannelChanged assume their fields are already set.
 */
@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements PlaybackView.PlaybackListener, PlaybackCallback,
        PlaybackEventListener, ServerListViewLayout.ServerListCallback, DeviceCallback, ChannelCallback2,
        ControlCallback {

    /**
     * Wraps a send of message 5377 to the panel's handler as a Runnable, so any thread can run it
     * and the handler delivers the message on its own thread.
     */
    public class PostMessageTask implements Runnable {
        @Override
        public void run() {
            PlaybackPanel.this.handler.sendEmptyMessage(5377);
        }
    }

    /**
     * Plain holder for one frame; every field starts at zero or null until a producer fills it in.
     */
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
     * Pairs a display name with a channel index; the index starts at -1 until a channel is
     * assigned.
     */
    class ChannelSlot {
        public String name = "";
        public int channelIndex = -1;
    }

    private int screenWidth;
    private int screenHeight;
    private BaseView anchorView;
    private BaseView overlayView;
    private ArrayList<ChannelSlot> items;
    private ArrayList<ChannelSlot> itemList;
    private RecorderInterface recorder;
    private CaptureOverlay captureController;
    private ReentrantLock listLock;
    private ReentrantLock bufferLock;
    private ServerListViewLayout channelSelector;
    private ShareTipView timelineView;
    private int topOffset;
    private boolean localMode;
    private BaseView dragPanel;
    private BaseView hardwareButton;
    private DatePicker calendar;
    private PlaybackOperationView operationView;
    private BaseView calendarPanel;
    private boolean autoPlay = false;
    private InstantLiveHelper channelInfo;
    private CruiseController eventPopup;
    private PlaybackManager playbackController;
    private int iconSize1;
    private int iconSize2;
    private boolean dragging;
    private List<Integer> channelIds;
    AlarmOutView playbackHelper;
    /**
     * Index of the next recorded audio frame the audio thread reads; reset to 0 on start, advanced
     * once per frame and stepped back by one when a frame must be read again.
     */
    private int writtenCount;
    /**
     * The audio thread compares each audio frame with timestamps at currentIndex + 1; an index
     * outside the list turns that comparison off.
     */
    private int currentIndex;
    private ArrayList<Long> timestamps;
    private InstantLiveHelper closeDialog;
    private AudioTrack audioTrack;
    /**
     * Guards audioTrack between the audio thread's write and stopAudioThread's release, so a write
     * never targets a track that stopAudioThread has already released.
     */
    private ReentrantLock audioLock;
    /**
     * While true the audio thread idles in 1 ms sleeps without reading any frames.
     */
    private boolean isBusy;
    /**
     * The audio thread reads only while at least one of isPaused and isDragging is true, and
     * writes only while isPaused is true.
     */
    private boolean isPaused;
    private boolean isDragging;
    /**
     * Loop condition of the audio thread; once false, the thread finishes its current pass and
     * exits.
     */
    private boolean isThemeColor;
    /**
     * Gate on writing to the AudioTrack only; frames are still read and consumed while it is
     * false.
     */
    private boolean audioEnabled;
    private long playbackTime;
    private CaptureThumbAdapter galleryAdapter;
    private Button audioButton;
    private TextView alarmText;
    private ZoomPanel calendarView2;
    private BaseView fullscreenContainer;
    private TextView clarityButton2;
    private Button fishButton;
    private TextView alarmButton2;
    private TextView clarityButton22;
    private TextView fishEyeText;
    private BaseView leftPanel;
    private BaseView rightPanel;
    private BaseView bottomPanel;
    /**
     * Receives the message ids posted by this class and by PostMessageTask.
     */
    private Handler handler;
    private LinearLayout controlBar;
    private ArrayList<DeviceInfo> channelInfos;
    /**
     * Index into channelInfos of the entry marked selected; set by playChannel and compared in
     * onChannelChanged.
     */
    private int channelCount;
    private TextView timeText;
    private PopupWindow channelPopup;
    private PopupWindow filterPopup;
    private boolean paused;
    private Timer timer;
    /**
     * The value 4618 lets the audio thread play one waiting frame at once, after which it is reset
     * to 4608.
     */
    private int defaultStreamType;
    private Timer refreshTimer;
    private Timer hideTimer;
    /**
     * Second receiver of onStateChanged, called after the activity.
     */
    private PlaybackStatus.Listener brightAudioCallback;
    private PlaybackTimeBar menuHost;
    /**
     * Upper bound for writtenCount; the audio thread idles once the count reaches it.
     */
    private int floatY;
    private static String separator = " ";
    private boolean audioOn;
    private TextView bottomDivider;
    private PlaybackListAdapter channelAdapter;
    private BaseView hardwarePanel;
    private TextView hintText;
    private TextView dividerLine;
    private final Object lock = new Object();
    private int windowCount;
    /**
     * Hardware-decode icons; updateHardwareButtons and updateRecordButton switch their backgrounds
     * between the failed, gray or white, and theme-color drawables.
     */
    private TextView hardwareFailedLabel2;
    private TextView hardwareFailedLabel1;

    /**
     * Tears down transient UI when the screen pauses: the scale is reset and playback paused
     * before popups and tips are dismissed. The filter popup's helper is hidden and given an empty
     * list before the popup closes.
     */
    @Override
    public void onPause2() {
        super.onPause2();
        if (this.playbackController != null) {
            this.playbackController.resetSelectedScale();
        }
        pausePlayback();
        if ((this.channelPopup != null) && (this.channelPopup.isShowing())) {
            this.channelPopup.dismiss();
        }
        if (this.playbackController != null) {
            this.playbackController.dismissTip();
        }
        if ((this.filterPopup != null) && (this.filterPopup.isShowing())) {
            if (this.playbackHelper != null) {
                this.playbackHelper.setPanelVisible(false);
                this.playbackHelper.refresh(new ArrayList());
            }
            this.filterPopup.dismiss();
        }
    }

    @Override
    public void onFileSelected(String path, String extra) {
        // A null or empty path does nothing; otherwise audio state and the capture button are
        // reset and every player stopped before the file manager opens with argument 2. Requires a
        // non-null playbackController.
        if ((path == null) || (path.equals(""))) {
            return;
        }
        if (this.operationView != null) {
            this.operationView.setAudioState(0);
        }
        if (this.captureController != null) {
            this.captureController.setButtonState(2, false);
        }
        this.autoPlay = true;
        this.playbackController.setTipEnabled(false);
        pausePlayback();
        this.playbackController.stopAll();
        this.playbackController.refreshAllWindows();
        // Local mode launches from the panel's own activity; otherwise it launches from whichever
        // activity ActivityTracker reports as current.
        if (this.localMode)
            FileManagerActivity.open(mainActivity, 2);
        else {
            FileManagerActivity.open(ActivityTracker.getInstance().getCurrentActivity(), 2);
        }
    }

    @Override
    public void onAllDeleted() {
        // Resumes all players and playback, then flags the activity to refresh; assumes
        // mainActivity and playbackController are set.
        this.playbackController.resumeAll();
        resumePlayback();
        this.mainActivity.needRefresh = true;
    }

    @Override
    public void onLayoutChanged(int layoutType, boolean fullscreen) {
        super.onLayoutChanged(layoutType, fullscreen);
        // After the base class relayouts, interaction stays locked while the first guide page
        // (leftPanel) is visible and is unlocked otherwise; playback then resumes.
        if (this.mainActivity != null) {
            if ((this.leftPanel != null) && (this.leftPanel.getVisibility() == View.VISIBLE)) {
                this.mainActivity.lockInteraction();
            } else {
                this.mainActivity.unlockInteraction();
            }
        }
        resumePlayback();
        // Decoding is switched only in split mode 1: stream type 4098 just starts hardware
        // decoding, 4097 stops its decoder first, and any other type is left as it is.
        if ((this.playbackController != null) && (this.playbackController.getSplitMode() == 1)) {
            ChannelPlayer win = this.playbackController.getSelectedWindow();
            if (win != null)
                if (win.getStreamType() == 4098)
                    win.startHardware();
                else if (win.getStreamType() == 4097) {
                    win.stopDecoder();
                    win.startHardware();
                }
        }
    }

    @Override
    public void bringOverlaysToFront2() {
        // Raises the fullscreen container first and the calendar panel second, so the calendar
        // ends up above it when both share a parent.
        if (this.fullscreenContainer != null) {
            this.fullscreenContainer.bringToFront();
        }
        if (this.calendarPanel != null)
            this.calendarPanel.bringToFront();
    }

    @Override
    public void onResume3() {
        toggleSidePanel();
        // Relayout is skipped while dragging is set; the calendar popup is repositioned only if it
        // is currently showing.
        if (!this.dragging)
            relayout2(false);

        if ((this.calendar != null) && (this.calendar.isShowing()))
            positionPopup();
    }

    /**
     * Fills both calendars with one device's record dates. Marks are cleared first, so a null
     * session or a null date list leaves both calendars with no marked days. Each date becomes
     * year-month-day without zero padding, so month 3 day 9 ends in -3-9. A null entry leaves a
     * null slot in the array. calendarView2 is assumed non-null whenever calendar is.
     */
    private void updateDateArray(ServerClient session, long deviceId) {
        if (this.calendar != null) {
            String[] tmpDateArray = new String[0];
            this.calendar.setMarkedDates(tmpDateArray);
            calendarView2.setMarkedDates(tmpDateArray);
        }
        if (session == null) return;
        // deviceId is narrowed to int, so values above Integer.MAX_VALUE wrap before the lookup.
        ArrayList<RecordDate> dates = session.getRecordDates((int) deviceId);
        if (dates == null) {
            return;
        }
        int dateLength = dates.size();
        String[] dateArray = new String[dateLength];
        for (int index = 0; index < dateLength; ++index) {
            RecordDate time = dates.get(index);
            if (time != null) {
                dateArray[index] = (time.year + "-" + time.month + "-" + time.day);
            }
        }
        if (this.calendar != null) {
            this.calendar.setMarkedDates(dateArray);
            Log.d("DefaultWeekView", "DefaultWeekView dateArray111  " + dateArray.toString());
            calendarView2.setMarkedDates(dateArray);
            Log.d("DefaultWeekView", "DefaultWeekView dateArray222  " + dateArray.toString());
        }
    }

    /**
     * Shows the two-page first-run guide for remote playback and returns true. It returns false
     * without building anything when guides are disabled globally or when Instant_Playback already
     * holds "true"; any other stored value, including none, shows the guide again. Interaction
     * stays locked until the second page is dismissed.
     */
    private boolean showInstantPlaybackHint() {
        if (ScreenMetrics.guideDisabled)
            return false;

        SharedPreferences preferences = getContext().getSharedPreferences(getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix,
                0);
        String flag = preferences.getString("Instant_Playback", "");
        if (flag.equals("true")) {
            return false;
        }
        if (this.mainActivity != null) {
            this.mainActivity.lockInteraction();
        }
        // Design sizes are scaled to the real screen, heights by ScreenMetrics.screenHeight / 1136
        // and widths by ScreenMetrics.screenWidth / 640, with integer division; for example,
        // itemHeight 88 on a screen 1920 high gives 88 * 1920 / 1136 = 148.
        int leftWidth = this.screenWidth / 2;
        int buttonHeight = LayoutDimens.itemHeight * ScreenMetrics.screenHeight / 1136;
        int itemWidth = LayoutDimens.itemWidth * ScreenMetrics.screenWidth / 640;
        int buttonWidth = this.screenWidth * 2 / 5;
        int titleHeight = LayoutDimens.titleHeight * ScreenMetrics.screenHeight / 1136;
        this.leftPanel = createLayout(getContext(), this.anchorView, this.screenWidth, this.screenHeight, 0, 0);
        this.leftPanel.setBackgroundResource(R.drawable.instant_listener_playback);
        // The empty listener makes the full-screen overlay consume taps, so they do not reach the
        // views beneath it.
        this.leftPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.rightPanel = createLayout(getContext(), this.anchorView, this.screenWidth, this.screenHeight, 0, 0);
        this.rightPanel.setBackgroundResource(R.drawable.instant_listener_playback1);
        // Page two starts hidden; the button on page one reveals it.
        this.rightPanel.setVisibility(View.INVISIBLE);
        this.rightPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        int dateLabelWidth = (int) (this.screenWidth * 0.75D);
        // Labels are placed up from the bottom in multiples of topOffset; with screenHeight 1920
        // and topOffset 100, this one sits at y = 1920 - 460 = 1460.
        TextView textView = createTextView(getContext(), this.leftPanel, "", dateLabelWidth, buttonHeight, itemWidth * 4, this.screenHeight - (int) (this.topOffset * 4.6D), 1);
        textView.setTextSize(ScreenMetrics.textSize);
        textView.setText(getResources().getString(R.string.Help_Remote_Playback_Select_Date));
        textView.setGravity(17);
        int typeLabelWidth = (int) (this.screenWidth * 0.42D);
        textView = createTextView(getContext(), this.leftPanel, "", typeLabelWidth, (int) (buttonHeight * 1.5D), itemWidth, this.screenHeight - (int) (this.topOffset * 1.8D), 1);
        textView.setTextSize(ScreenMetrics.textSize);
        textView.setText(getResources().getString(R.string.Remote_Playback_Select_Record_Type_Btn));
        textView.setGravity(8388693);

        // Three legend labels share the width left after itemWidth. Each is legendWidth wide,
        // placed at itemWidth / 2 plus 0, 1 and 2 legend widths, and set at slightly different
        // heights.
        int legendWidth = (this.screenWidth - itemWidth) / 3;
        textView = createTextView(getContext(), this.rightPanel, "", legendWidth, 3 * buttonHeight, itemWidth / 2, this.screenHeight - (int) (this.topOffset * 8.7D), 1);
        textView.setTextSize(ScreenMetrics.textSize);
        textView.setText(getResources().getString(R.string.Help_Remote_Playback_Has_Record_Day));
        textView.setGravity(80);
        textView = createTextView(getContext(), this.rightPanel, "", legendWidth, 3 * buttonHeight, legendWidth + itemWidth / 2, this.screenHeight - (int) (this.topOffset * 8.2D), 1);
        textView.setTextSize(ScreenMetrics.textSize);
        textView.setText(getResources().getString(R.string.Help_Remote_Playback_None_Record_Day));
        textView.setGravity(80);
        textView = createTextView(getContext(), this.rightPanel, "", legendWidth, 3 * buttonHeight, legendWidth * 2 + itemWidth / 2, this.screenHeight - (int) (this.topOffset * 7.6D), 1);
        textView.setTextSize(ScreenMetrics.textSize);
        textView.setText(getResources().getString(R.string.Help_Remote_Playback_Current_Day));
        textView.setGravity(80);
        textView = createTextView(getContext(), this.rightPanel, "", legendWidth, 2 * buttonHeight, (int) (itemWidth * 10.5D), this.screenHeight - (int) (this.topOffset * 1.9D), 1);
        textView.setTextSize(ScreenMetrics.textSize);
        textView.setText(getResources().getString(R.string.Help_Remote_Playback_Select_Day));
        textView.setGravity(48);

        // Both pages use the same centered button: with screenWidth 1080 it is 432 wide at x =
        // (1080 - 432) / 2 = 324, a quarter of the way down the screen.
        Button button = createButton(getContext(), this.leftPanel, getResources().getString(R.string.Instant_Konw), buttonWidth, buttonHeight, (this.screenWidth - buttonWidth) / 2, this.screenHeight / 4, 1);
        button.setGravity(17);
        button.setTextColor(-1);
        button.setTextSize(ScreenMetrics.buttonTextSize);
        button.setBackgroundResource(R.drawable.background_whitecolorbox_click);
        // First page: hides itself and shows the second page. Nothing is stored yet, so the guide
        // appears again on the next call if the user leaves now.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PlaybackPanel.this.leftPanel != null) {
                    PlaybackPanel.this.leftPanel.setVisibility(View.INVISIBLE);
                }
                if (PlaybackPanel.this.rightPanel != null) {
                    PlaybackPanel.this.rightPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        button = createButton(getContext(), this.rightPanel, getResources().getString(R.string.Instant_Konw),
                buttonWidth, buttonHeight, (this.screenWidth - buttonWidth) / 2, this.screenHeight / 4, 1);
        button.setGravity(17);
        button.setTextColor(-1);
        button.setTextSize(ScreenMetrics.buttonTextSize);
        button.setBackgroundResource(R.drawable.background_whitecolorbox_click);
        // Second page: hides both pages, stores the seen flag and unlocks interaction, then starts
        // playback at playbackTime.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PlaybackPanel.this.leftPanel != null) {
                    PlaybackPanel.this.leftPanel.setVisibility(View.INVISIBLE);
                }
                if (PlaybackPanel.this.rightPanel != null) {
                    PlaybackPanel.this.rightPanel.setVisibility(View.INVISIBLE);
                }
                PlaybackPanel.this.markInstantPlaybackShown();
                PlaybackPanel.this.startPlayback(PlaybackPanel.this.playbackTime);
            }
        });
        return true;
    }

    /**
     * Single-page local-mode guide, keyed by Instant_Playback_local in the same preferences file;
     * returns false when guides are disabled or this one was already seen.
     */
    private boolean showLocalPlaybackHint() {
        if (ScreenMetrics.guideDisabled)
            return false;

        SharedPreferences preferences = getContext().getSharedPreferences(getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix,
                0);
        String flag = preferences.getString("Instant_Playback_local", "");
        if (flag.equals("true")) {
            return false;
        }
        if (this.mainActivity != null) {
            this.mainActivity.lockInteraction();
        }
        int buttonHeight = LayoutDimens.itemHeight * ScreenMetrics.screenHeight / 1136;
        int buttonWidth = this.screenWidth * 2 / 5;
        int titleHeight = LayoutDimens.titleHeight * ScreenMetrics.screenHeight / 1136;
        int itemWidth = LayoutDimens.itemWidth * ScreenMetrics.screenWidth / 640;
        this.bottomPanel = createLayout(getContext(), this.anchorView, this.screenWidth, this.screenHeight, 0, 0);
        this.bottomPanel.setBackgroundResource(R.drawable.instant_listener_playback_local);
        this.bottomPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        TextView textView = createTextView(getContext(), this.bottomPanel, "", (int) (this.screenWidth * 0.5D), 2 * buttonHeight, (int) (itemWidth * 8.5D), (int) (this.topOffset * 4.3D), 1);
        textView.setTextSize(ScreenMetrics.textSize);
        textView.setGravity(81);
        textView.setText(getResources().getString(R.string.Help_File_Manager_Thumbnails));
        textView = createTextView(getContext(), this.bottomPanel, "", this.screenWidth, 2 * buttonHeight, 0, this.screenHeight - (int) (this.topOffset * 4.2D), 1);
        textView.setTextSize(ScreenMetrics.textSize);
        textView.setGravity(81);
        textView.setText(getResources().getString(R.string.Playback_Select_Time));
        // This button is topOffset high and sits a third of the way down the screen.
        Button instantKonw = createButton(getContext(), this.bottomPanel, getResources().getString(R.string.Instant_Konw), buttonWidth, this.topOffset, (this.screenWidth - buttonWidth) / 2, this.screenHeight / 3, 1);
        instantKonw.setGravity(17);
        instantKonw.setTextColor(-1);
        instantKonw.setTextSize(ScreenMetrics.buttonTextSize);
        instantKonw.setBackgroundResource(R.drawable.background_whitecolorbox_click);
        // The overlay is hidden and the flag stored before playback starts, so the guide stays
        // dismissed even if starting playback throws.
        instantKonw.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PlaybackPanel.this.bottomPanel != null) {
                    PlaybackPanel.this.bottomPanel.setVisibility(View.INVISIBLE);
                }
                PlaybackPanel.this.markLocalPlaybackShown();
                PlaybackPanel.this.hideChannelPopupAndStart();
                PlaybackPanel.this.startPlayback(PlaybackPanel.this.playbackTime);
            }
        });
        return true;
    }

    /**
     * Stores the local guide flag with commit(), which writes synchronously, and releases the
     * interaction lock taken when the guide was shown.
     */
    private void markLocalPlaybackShown() {
        SharedPreferences settings = getContext().getSharedPreferences(getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix,
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Instant_Playback_local", "true");
        editor.commit();
        if (this.mainActivity != null)
            this.mainActivity.unlockInteraction();
    }

    /**
     * Same as markLocalPlaybackShown, but for the remote guide's Instant_Playback key.
     */
    private void markInstantPlaybackShown() {
        SharedPreferences settings = getContext().getSharedPreferences(getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix,
                0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Instant_Playback", "true");
        editor.commit();
        if (this.mainActivity != null)
            this.mainActivity.unlockInteraction();
    }

    @Override
    public void onStateChanged(boolean isPlaying, boolean isPaused, int currentIndex, boolean isDragging) {
        // Relays player state to the activity first and then to the status listener; either may be
        // absent.
        if (this.mainActivity != null) {
            this.mainActivity.onStateChanged(isPlaying, isPaused, currentIndex, isDragging);
        }
        if (this.brightAudioCallback != null) {
            this.brightAudioCallback.onStateChanged(isPlaying, isPaused, currentIndex, isDragging);
        }
    }

    @Override
    public void onStreamReady(ChannelPlayer windowController) {
        // The window argument is not consulted; playback tasks stop only while isPaused is false.
        if (!this.isPaused)
            stopPlaybackTasks();
    }

    @Override
    public void sendFullScreenMessage(boolean fullscreen) {
        // Posts 4879 for fullscreen and 4880 otherwise, so the change is handled later on the
        // handler's thread rather than inside the caller.
        this.handler.sendEmptyMessage(fullscreen ? 4879 : 4880);
    }

    /**
     * Toggles audio send (local mode) or recording (remote mode) for the selected window and
     * paints both hardware icons with the outcome. It does nothing outside split mode 1, while the
     * window is in state 4609, or when the window has no playback infos for its type.
     */
    private void updateHardwareButtons() {
        if (this.playbackController == null)
            return;
        if (this.playbackController.getSplitMode() != 1)
            return;
        this.playbackController.resetSelectedScale();
        ChannelPlayer window = this.playbackController.getSelectedWindow();
        if (window == null)
            return;
        if (window.getPlayerState() == 4609)
            return;
        if (window.getPlaybackInfosForType().size() == 0)
            return;
        int streamType = window.getStreamType();
        // Stream types 4096 and 4099 get the failed icon on both labels, and no toggle is
        // attempted.
        if ((streamType == 4096) || (streamType == 4099)) {
            if (this.hardwareFailedLabel2 != null) {
                this.hardwareFailedLabel2.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
            }
            if (this.hardwareFailedLabel1 != null) {
                this.hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
            }
            return;
        }
        boolean result;
        if (this.localMode)
            result = this.playbackController.toggleAudioSend();
        else
            result = this.playbackController.toggleRecord();

        // A false result paints label 1 gray and label 2 white; a true result paints both in the
        // theme color.
        if (!result) {
            if (this.hardwareFailedLabel1 != null)
                this.hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_gray_with_shadow);
            if (this.hardwareFailedLabel2 != null)
                this.hardwareFailedLabel2.setBackgroundResource(R.drawable.hardware_white_with_shadow);
        } else {
            if (this.hardwareFailedLabel1 != null)
                this.hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
            if (this.hardwareFailedLabel2 != null)
                this.hardwareFailedLabel2.setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
        }
    }

    /**
     * Clears every entry's selected flag and sets it only on the entry at index channelCount, so
     * exactly one entry is selected when channelCount is in range and none otherwise. The adapter
     * is then told to redraw.
     */
    private void refreshSelectedState() {
        if (this.channelInfos == null)
            return;
        int size = this.channelInfos.size();
        for (int i = 0; i < size; ++i) {
            DeviceInfo channelInfo = this.channelInfos.get(i);
            channelInfo.selected = false;
            if (i == this.channelCount)
                channelInfo.selected = true;
            this.channelInfos.set(i, channelInfo);
        }
        if (this.channelAdapter != null)
            this.channelAdapter.notifyDataSetChanged();
    }

    /**
     * Reissues the selected window's stream for a new channel item; bCodeStream is true only for
     * item 1 when codeStreamMode is 1. channelCount is updated before the server and index checks,
     * so an early return still changes it without refreshing the list.
     */
    private void playChannel(int channelItem) {
        if (this.playbackController == null)
            return;
        this.playbackController.resetSelectedScale();
        ChannelPlayer win = this.playbackController.getSelectedWindow();
        if (win == null)
            return;
        this.channelCount = channelItem;
        boolean bCodeStream = (channelItem == 1) && (ScreenMetrics.codeStreamMode == 1);
        if (win.getServerClient() == null)
            return;
        int realChannel = win.getPlayerIndex();
        if (realChannel == -1)
            return;
        Logger.debug("operation---> Clarity-bCodeStream:" + bCodeStream);
        // close the current stream, then reopen it with the chosen code stream
        sendPlayCommand(win.getServerClient(), realChannel, win.getAudioState(), (int) (win.getPlayStartTime() / 1000000L), (int) (win.getPlayStartTime() / 1000000L) + 86399, false, win.getRecordType(), win.getPreCodeStream(), win.getEventType());
        sendPlayCommand(win.getServerClient(), realChannel, win.getAudioState(), (int) (win.getPlayStartTime() / 1000000L), (int) (win.getPlayStartTime() / 1000000L) + 86399, true, win.getRecordType(), bCodeStream, win.getEventType());
        // The window returns to state 4608 with its no-data timer running, and the new flag is
        // stored so the next switch sends it as the previous one.
        win.startNoDataTimer();
        win.setPlayerState(4608);
        win.setPreCodeStream(bCodeStream);
        refreshSelectedState();
        updatePlayerState(win);
        showChannelPopup();
    }

    @Override
    public void onChannelChanged(int position, String name) {
        // Accepts only positions inside channelInfos that differ from the current one: with three
        // entries and channelCount 1, positions 0 and 2 switch, while 1, -1 and 3 are ignored.
        // channelInfos must be non-null.
        if (position < 0)
            return;
        if (position > (this.channelInfos.size() - 1))
            return;
        if (this.channelCount == position)
            return;
        playChannel(position);
    }

    @Override
    public void showBottomBar() {
        // Creates the helper on first use and reuses it after that.
        if (this.channelInfo == null)
            this.channelInfo = new InstantLiveHelper();
        this.channelInfo.start(this.mainActivity);
    }

    @Override
    public void refreshView2() {
        onBackPressed();
    }

    /**
     * Repaints the hardware icon for the selected window. With dragging set, label 2 is used and
     * the panel is hidden for multi-window layouts or stream type 4096; 4099 shows failed, and
     * other types show the theme color when hardware decoding is on and white when it is off.
     * Without dragging, label 1 shows failed for 4096 or 4099, and theme color or gray otherwise.
     */
    @Override
    public void updateRecordButton() {
        if (this.playbackController == null)
            return;
        int splitMode = this.playbackController.getSplitMode();
        ChannelPlayer win = this.playbackController.getSelectedWindow();
        if (win == null)
            return;
        int streamType = win.getStreamType();
        if (this.dragging) {
            if (splitMode != 1) {
                if (this.hardwarePanel != null) {
                    this.hardwarePanel.setVisibility(View.INVISIBLE);
                }
                return;
            }
            if (streamType == 4096) {
                if (this.hardwarePanel != null) {
                    this.hardwarePanel.setVisibility(View.INVISIBLE);
                }
            } else if (streamType == 4099) {
                if (this.hardwareFailedLabel2 != null) {
                    this.hardwareFailedLabel2.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
                }
            } else if (this.hardwareFailedLabel2 != null) {
                this.hardwareFailedLabel2.setBackgroundResource(!win.isHardwareDecode() ? R.drawable.hardware_white_with_shadow : R.drawable.hardware_themecolor_with_shadow);
            }
            return;
        }
        if ((streamType == 4096) || (streamType == 4099)) {
            if (this.hardwareFailedLabel1 != null) {
                this.hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
            }
            return;
        }
        if (this.hardwareFailedLabel1 != null)
            this.hardwareFailedLabel1.setBackgroundResource(!win.isHardwareDecode() ? R.drawable.hardware_gray_with_shadow : R.drawable.hardware_themecolor_with_shadow);
    }

    @Override
    public void promptCloseAllChannels() {
        // Asks for confirmation only when some channel is playing; onMessage handles id 5376 by
        // stopping and clearing every window.
        if (this.playbackController == null)
            return;
        if (!this.playbackController.getIfPlayChs())
            return;
        if (this.dialogHelper != null) {
            this.dialogHelper.showConfirm(getResources().getString(R.string.Shake_Phone_Close_All_Channel_Tip), 5376);
        }
        if (this.closeDialog != null)
            this.closeDialog.start(getContext());
    }

    @Override
    public void onSaveRequested(String item) {
        // The item is ignored; only message 5124 is posted to the handler.
        this.handler.sendEmptyMessage(5124);
    }

    /**
     * Id 5376 clears every window and its views. Id 5633 sets the global recordTipConfirmed flag,
     * then starts recording on the selected window.
     */
    @Override
    public void onMessage(int msgId) {
        if (msgId == 5376) {
            // Players are stopped before the null check, so this step runs even without a manager.
            stopAllPlayers();
            if (this.playbackController == null)
                return;
            int splitMode = this.playbackController.getSplitMode();
            // splitMode doubles as the window count: split mode 4 resets windows 0 to 3 to stream
            // type 0, time 0, no playback infos and state 4608.
            for (int i = 0; i < splitMode; ++i) {
                ChannelPlayer win = this.playbackController.getWindow(i);
                if (win != null) {
                    win.setStreamType(0);
                    win.setPlayTime(0L);
                    win.setPlaybackInfos(new ArrayList());
                    win.setPlayerState(4608);
                }
            }
            this.playbackController.clearPending();
            if (this.menuHost != null) {
                this.menuHost.setPlaybackTime(new ArrayList());
            }
            if (this.channelSelector != null) {
                this.channelSelector.refreshChannelViews(false, getSelectChannelIndex());
            }
            updatePlayerState(this.playbackController.getSelectedWindow());
            // With dragging set, the side panel is shown and then hidden again; otherwise the
            // status icons are refreshed.
            if (this.dragging) {
                showSidePanel();
                hideSidePanel(false);
            } else {
                updateStatusIcons();
            }
            this.playbackController.resetSelectedRender();
        } else if (msgId == 5633) {
            ScreenMetrics.recordTipConfirmed = true;
            if (this.playbackController != null)
                startRecording(this.playbackController.getSelectedWindow());
        }
    }

    /**
     * Builds a .bmp path under rootPath/snapshotDir, named from the date and time strings with
     * their parts joined by hyphens. mkdir creates only the last directory level; if the directory
     * is missing and cannot be made, the directory path itself is returned instead of a file name.
     */
    private String getFileName() {
        String dir = ScreenMetrics.rootPath + "/" +
                ScreenMetrics.snapshotDir;

        File file = new File(dir);
        if ((!file.exists()) && (!file.mkdir()))
            return dir;

        String fileName = dir + "/" +
                ScreenMetrics.getDateString("-") + "-" + ScreenMetrics.getTimeString("-") + ".bmp";
        return fileName;
    }

    /**
     * Opens an AudioTrack at 8000 Hz with the minimum buffer the platform reports for the same
     * format, then starts the reader thread from frame 0. audioLock, recorder and timestamps must
     * be set, and isThemeColor must be true or the thread exits at once.
     */
    private void startAudioThread() {
        int minBufferSize = AudioTrack.getMinBufferSize(8000, 2, 2);
        this.audioLock.lock();
        this.audioTrack = new AudioTrack(3, 8000, 2, 2, minBufferSize, 1);
        this.audioTrack.play();
        this.audioLock.unlock();
        this.writtenCount = 0;
        Thread thread = new Thread() {
            public void run() {
                super.run();
                try {
                    while (PlaybackPanel.this.isThemeColor) {
                        // Each idle path sleeps 1 ms and checks again, so the thread polls rather
                        // than blocks.
                        if (PlaybackPanel.this.isBusy) {
                            Thread.sleep(1L);
                            continue;
                        }
                        if ((!PlaybackPanel.this.isPaused) && (!PlaybackPanel.this.isDragging)) {
                            Thread.sleep(1L);
                            continue;
                        }
                        // Reading stops advancing once writtenCount reaches floatY; the thread
                        // keeps polling rather than exiting.
                        if (PlaybackPanel.this.writtenCount >= PlaybackPanel.this.floatY) {
                            Thread.sleep(1L);
                            continue;
                        }
                        int state = 4608;
                        if (PlaybackPanel.this.playbackController != null) {
                            ChannelPlayer win = PlaybackPanel.this.playbackController.getSelectedWindow();
                            if (win != null)
                                state = win.getPlayerState();
                        }
                        // While the selected window is in state 4610 or 4611, frames are skipped:
                        // the index advances without anything being read or played.
                        if ((state == 4610) || (state == 4611)) {
                            PlaybackPanel.this.writtenCount += 1;
                            Thread.sleep(1L);
                            continue;
                        }
                        AudioFrame frame = new AudioFrame();
                        PlaybackPanel.this.recorder.readFrameTimestamp(PlaybackPanel.this.writtenCount);
                        frame.data = PlaybackPanel.this.recorder.readAudio(PlaybackPanel.this.writtenCount);
                        frame.length = PlaybackPanel.this.recorder.readAudioLength(PlaybackPanel.this.writtenCount);
                        // Frame timestamps are divided by 1000 before being compared with the
                        // video timestamps.
                        frame.timestamp = PlaybackPanel.this.recorder.readAudioTimestamp(PlaybackPanel.this.writtenCount) / 1000L;
                        PlaybackPanel.this.writtenCount += 1;
                        // hold the frame back until the video has caught up with it
                        while (true) {
                            // Waits in steps of sqrt(dif) ms while the frame is ahead of
                            // timestamps[currentIndex + 1]: dif 400 sleeps 20 ms and dif 10 sleeps
                            // 3 ms, so the waits shorten as the gap closes. An index outside the
                            // list ends the wait at once.
                            int next = PlaybackPanel.this.currentIndex + 1;
                            if ((next < 0) || (next > PlaybackPanel.this.timestamps.size() - 1))
                                break;
                            long dif = frame.timestamp - PlaybackPanel.this.timestamps.get(next);
                            if (dif <= 0L)
                                break;
                            // 4618 releases one frame immediately and is reset to 4608, so only
                            // that frame skips the wait.
                            if (PlaybackPanel.this.defaultStreamType == 4618) {
                                PlaybackPanel.this.defaultStreamType = 4608;
                                break;
                            }
                            // When isPaused clears during the wait, the index steps back so this
                            // frame is read again later; the write below also requires isPaused.
                            if (!PlaybackPanel.this.isPaused) {
                                PlaybackPanel.this.writtenCount -= 1;
                                break;
                            }
                            if (!PlaybackPanel.this.isThemeColor)
                                break;
                            Thread.sleep((long) Math.sqrt(dif));
                        }

                        // drop frames that lag too far behind the video
                        int next = PlaybackPanel.this.currentIndex + 1;
                        // A frame more than 100 behind the next video timestamp is dropped: 900
                        // against 1010 gives -110 and is skipped, while a difference of -100 is
                        // still played.
                        if ((next >= 0) && (next <= PlaybackPanel.this.timestamps.size() - 1)
                                && (frame.timestamp - PlaybackPanel.this.timestamps.get(next) < -100L)) {
                            continue;
                        }
                        // The write is checked again under audioLock because stopAudioThread may
                        // have released and nulled the track since the frame was read.
                        PlaybackPanel.this.audioLock.lock();
                        if ((PlaybackPanel.this.isPaused) && (PlaybackPanel.this.isThemeColor) && (PlaybackPanel.this.audioEnabled) && (PlaybackPanel.this.audioTrack != null)) {
                            PlaybackPanel.this.audioTrack.write(frame.data, 0, frame.length);
                        }
                        PlaybackPanel.this.audioLock.unlock();
                        frame.data = null;
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the thread, and nothing here restarts it.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Stops and releases the track under audioLock and clears the field, which makes the reader
     * thread skip writes; the thread itself keeps looping until isThemeColor is false. A second
     * call does nothing because of the null check.
     */
    private void stopAudioThread() {
        this.audioLock.lock();
        if (this.audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
        }
        this.audioLock.unlock();
    }

}
