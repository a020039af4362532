/*
 * Plays a recorded video file inside a panel and drives the overlay controls around it.
 * loadRecordFile reads the device name, device id, channel and start time from the file path. It
 * then opens the file with RecorderInterface on a background task, builds one timestamp per frame
 * and decodes key frames into thumbnail bitmaps, posting progress to the handler as messages.
 * onRecordFileLoaded turns the collected time range into a play interval, a day-relative segment
 * and a timeline position, then starts view 0. showControls, hideControls and a ten-second Timer
 * cycle the overlay bars, showSidePanel and hideSidePanel slide a side menu, and onBackPressed
 * closes popups before tearing everything down.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.seldefen.network.R;
import com.sdk.mediacodec.H264Decode;
import com.beldevo.feedback.interfaceJNI;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.playback.PlaybackOperationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * NewApi lint is suppressed for the whole class, so calls to platform methods above the minimum
 * API level are not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView
        implements PlaybackView.PlaybackListener,
        PlaybackCallback, ChannelCallback, ServerListViewLayout.ServerListCallback,
        DeviceCallback, ChannelCallback2, ControlCallback {
    /**
     * Joins the date and time parts of the clock text in full-screen mode; onRecordFileLoaded puts
     * it where the first space of the formatted progress was.
     */
    private static String separator = " ";
    AlarmOutView playbackHelper;
    private boolean recording;
    private BaseView closeAllParent;
    private BaseView floatContainer;
    private boolean autoPlay = false;
    /**
     * Final, so it must be assigned exactly once during construction.
     */
    private final int windowCount;
    private final Object lock;
    private boolean paused;
    private ReentrantLock itemLock;
    private ArrayList<ChannelSlot> items;
    private ReentrantLock itemListLock;
    /**
     * Paired with itemListLock; code that reads or changes this list is expected to hold that
     * lock.
     */
    private ArrayList<ChannelSlot> itemList;
    /** Guards access to the record index file */
    private ReentrantLock recorderLock;
    /**
     * Holds the open record file; loadRecordFile closes any previous instance before replacing it,
     * so only one file is open at a time.
     */
    private RecorderInterface recorder;
    private BaseView progressContainer;
    private BaseView overlayView;
    private LiveVideoLayout playbackController;
    private BaseView bottomBar2;
    private BaseView bottomBar3;
    private BaseView headerLayout;
    private BaseView portraitBottomBar;
    private ServerListViewLayout channelSelector;
    private TipView tipView;
    private BaseView topView;
    private BaseView alarmParent;
    private BaseView titleBar;
    private BaseView calendarPanel;
    private BaseView hardwarePanel;
    private BaseView extraPanel;
    private BaseView clarityPanel;
    private BaseView remotePanel;
    private BaseView topPanel;
    private BaseView ptzPanel;
    private BaseView circleButton;
    /**
     * Blocks hideControls and updateStatusIcons from acting; layoutButtons runs only while it is
     * true.
     */
    private boolean dragging;
    /**
     * Selects which bar set is shown: headerLayout in full screen, portraitBottomBar otherwise.
     */
    private boolean fullScreen;
    private String serverAddress;
    private int progressX;
    private int progressY;
    private int listOffset;
    private int iconSize;
    private int dateSize;
    private int topOffset;
    private int buttonSize;
    private int barHeight;
    private int sideMargin;
    private int itemSize;
    private int listSpacing;
    /**
     * UI-thread message sink; the timer task, the loader task and MessageRunnable reach the views
     * only through messages sent here.
     */
    private Handler handler;
    private Timer hideTimer;
    /**
     * Replaced on every startHideTimer call and cleared by cancelHideTimer, so at most one hide
     * countdown is pending.
     */
    private TimerTask hideTask;
    private PlaybackTimeBar timeBar;
    private CalendarPopup calendar;
    private TextView clockText;
    private boolean audioOn;
    private PlaybackOperationView operationView;
    private TextView hardwareFailedLabel1;
    private TextView hardwareFailedLabel2;
    private TextView clarityButton2;
    private TextView clarityButton22;
    private Button clarityButton;
    private boolean isBusy;
    private int lastEventType;
    private int currentIndex;
    private int frameCount;
    private int audioFrameCount;
    private int channelIndex;
    private int videoWidth;
    private int videoHeight;
    private int frameRate;
    private int videoType;
    /**
     * Start of the loaded file in epoch milliseconds. It is set from the first frame's time, or
     * from the file-name time when frame times repeat.
     */
    private long rangeStart;
    /**
     * Largest frame time seen in epoch milliseconds; it only grows while frames are scanned.
     */
    private long rangeEnd;
    private int durationSeconds;
    /**
     * One entry per video frame, holding the running maximum frame time, so the list never
     * decreases and can be indexed by frame index.
     */
    private ArrayList<Long> timestamps;
    private long frameInterval;
    /**
     * Milliseconds between frames during playback; onRecordFileLoaded derives it from the range
     * and frame count and clamps it.
     */
    private long playInterval;
    /**
     * Midnight of the recording day, used by the time bar as its origin.
     */
    private Date baseTime;
    private LifecycleListener audioPlayer;
    private boolean hasPlayed;
    private long playbackTime;
    private String deviceName;
    private CaptureThumbAdapter galleryAdapter;
    /**
     * Thumbnails decoded from key frames. It is filled by the loader task, handed to the gallery
     * adapter, and its bitmaps are released by recycleThumbnails.
     */
    private ArrayList<PlaybackPanel.FrameInfo> frameList;
    /**
     * Audio frame times in milliseconds, one per audio frame. Audio is enabled only when the list
     * is non-empty.
     */
    private ArrayList<Long> audioTimes;
    private Animation.AnimationListener animListener;
    /**
     * Set while the loader task runs; clearing it from onBackPressed stops the thumbnail loop at
     * the next key frame and recycles any bitmap just produced.
     */
    private boolean decoding;
    private String deviceId;
    private CloudDialog cloudDialog;
    /**
     * Serializes creation and cancellation of hideTask and hideTimer between the UI thread and the
     * Timer thread.
     */
    private final Object popupLock;
    /**
     * Posted with a five-second delay by showSidePanel; cancelHideCallback removes it.
     */
    private MessageRunnable hideRunnable;
    /**
     * Polled by onDestroy, which waits briefly for it to become true before releasing players.
     */
    private boolean isThreadDone;
    private boolean isThemeColor;
    private boolean audioEnabled;
    private BaseView leftPanel;
    private BaseView rightPanel;

    /**
     * Posted through the handler, so the side-panel timeout arrives as message 5377 on the
     * handler's thread instead of touching views directly.
     */
    public class MessageRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    }

    /**
     * One decoded thumbnail. loadRecordFile stores the frame index in both index and channel, and
     * copies timestamp from timestamps at that index.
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
     * Defaults to channelIndex -1 and an empty name until a caller fills it in.
     */
    class ChannelSlot {
        public String name = "";
        public int channelIndex = -1;
    }

    /**
     * Does nothing while the user drags or while audio is on, so the controls stay visible in
     * those states. Only one of the header and the portrait bar is hidden, matching the current
     * mode. floatContainer becomes GONE rather than INVISIBLE, so it gives up its layout space.
     */
    private void hideControls() {
        if (dragging || audioOn) {
            return;
        }

        if (overlayView != null) {
            overlayView.setVisibility(View.INVISIBLE);
        }

        if (!fullScreen) {
            if (portraitBottomBar != null) {
                portraitBottomBar.setVisibility(View.INVISIBLE);
            }
        } else {
            if (headerLayout != null) {
                headerLayout.setVisibility(View.INVISIBLE);
            }
        }

        if (bottomBar2 != null) {
            bottomBar2.setVisibility(View.INVISIBLE);
        }
        if (bottomBar3 != null) {
            bottomBar3.setVisibility(View.INVISIBLE);
        }

        if (alarmParent != null) {
            alarmParent.setVisibility(View.INVISIBLE);
        }
        if (circleButton != null) {
            circleButton.setVisibility(View.INVISIBLE);
        }
        if (closeAllParent != null) {
            closeAllParent.setVisibility(View.INVISIBLE);
        }

        if (floatContainer != null) {
            floatContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the alarm panel, the hardware-decode badge, the clarity button and the full-screen
     * button layout from the selected view's state. It returns early while dragging or when no
     * view is selected.
     */
    private void updateStatusIcons() {
        if (dragging) {
            return;
        }

        VideoView player = playbackController.getSelectedView();
        if (player == null) {
            return;
        }

        int state = playbackController.getPlayState();
        String address = player.getServerAddress();
        // The second argument is passed as true; a null result counts as offline, which hides the
        // alarm panel.
        DeviceInfo device = ScreenMetrics.deviceStore.findDevice(address, true);

        // The alarm panel is shown only for an online device whose deviceType equals 10.
        boolean alarmVisible = device != null && device.isOnline && device.deviceType == 10;
        if (alarmParent != null) {
            if (alarmVisible) {
                alarmParent.setVisibility(View.VISIBLE);
                alarmParent.bringToFront();
            } else {
                alarmParent.setVisibility(View.INVISIBLE);
            }

            // A hidden alarm panel ends up GONE, so it also frees its layout space.
            if (!alarmVisible) {
                alarmParent.setVisibility(View.GONE);
            }
        }

        if (hardwareFailedLabel1 != null) {
            // Outside play state 1, the badge always shows the failed drawable. In that state,
            // decode states 4096 and 4099 also show failed, 4097 shows the theme colour, and any
            // other value shows gray.
            if (state == 1) {
                int flag = player.getDecodeState();
                if (flag == 4096 || flag == 4099) {
                    hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
                } else if (flag == 4097) {
                    hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
                } else {
                    hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_gray_with_shadow);
                }
            } else {
                hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
            }
        }

        if (clarityButton2 != null) {
            // Starts from the disabled drawable. It switches to gray only when the view plays, the
            // client connect state is 10, at least one stream exists and the client reports
            // clarity support for this player index.
            clarityButton2.setBackgroundResource(R.drawable.clarity_disable);
            if (state == 1) {
                ServerClient client = player.getServerClient();
                if (client != null && client.getConnectState() == 10) {
                    if (player.getStreamList().size() > 0 && client.supportsClarity(player.getPlayerIndex())) {
                        clarityButton2.setBackgroundResource(R.drawable.clarity_gray);
                    }
                }
            }
        }

        VideoView v = playbackController.getSelectedView();
        // The remaining layout applies only in full screen. Outside full screen, closeAllParent
        // keeps its previous position.
        if (v != null && fullScreen) {
            boolean canPTZControl = false;
            if (playbackController.getPlayState() == 1
                    && v.getServerClient() != null
                    && v.getServerClient().supportsPtz(v.getPlayerIndex())) {
                canPTZControl = true;
            } else {
                canPTZControl = false;
            }
            int imageSize = buttonSize;
            // Scales the horizontal margin against a 640 reference width; for example a margin of
            // 10 on a 1280-wide screen gives x = 20.
            int x = Dimens.margin * ScreenMetrics.screenWidth / 640;
            // Centres the button vertically in the space left after the list insets. For example,
            // width 1080, button 100, offset 20 and spacing 20 give (1080-100-40-20)/2 = 460,
            // placed at 20+460 = 480.
            int yUp = (ScreenMetrics.screenWidth
                    - imageSize
                    - listOffset * 2
                    - listSpacing)
                    / 2;
            layoutView(closeAllParent, imageSize, imageSize, x, listOffset + yUp);
            if (clarityButton != null) {
                // The clarity button is enabled according to PTZ support, not clarity support.
                if (canPTZControl) {
                    clarityButton.setEnabled(true);
                } else {
                    clarityButton.setEnabled(false);
                }
            }
            if (circleButton != null) {
                circleButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the overlay bars visible and raises them. Each bringToFront puts the view above the
     * ones raised earlier, so the order of these calls is their stacking order. It finishes by
     * refreshing the status icons and restarting the hide countdown, so every call gives the user
     * another ten seconds.
     */
    private void showControls() {
        if (playbackController == null) {
            return;
        }
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.bringToFront();
        }
        if (titleBar != null) {
            titleBar.bringToFront();
        }
        if (!fullScreen) {
            if (portraitBottomBar != null) {
                portraitBottomBar.setVisibility(View.VISIBLE);
                portraitBottomBar.bringToFront();
            }
        } else if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
            headerLayout.bringToFront();
        }
        if (bottomBar2 != null) {
            bottomBar2.setVisibility(View.VISIBLE);
            bottomBar2.bringToFront();
        }
        if (closeAllParent != null) {
            closeAllParent.setVisibility(View.VISIBLE);
            closeAllParent.bringToFront();
        }
        if (fullScreen && circleButton != null) {
            circleButton.setVisibility(View.VISIBLE);
            circleButton.bringToFront();
        }
        if (topPanel != null) {
            topPanel.bringToFront();
        }
        if (bottomBar3 != null) {
            bottomBar3.setVisibility(View.VISIBLE);
            bottomBar3.bringToFront();
        }
        // The floating container shows in full screen, or in portrait only when no drag is in
        // progress.
        if (floatContainer != null && (fullScreen || !dragging)) {
            floatContainer.setVisibility(View.VISIBLE);
            floatContainer.bringToFront();
        }
        updateStatusIcons();
        startHideTimer();
    }

    /** Hides the controls again after ten seconds. */
    private void startHideTimer() {
        // Stops any pending countdown first, so repeated calls never leave two timers running.
        if (hideTask != null) {
            cancelHideTimer();
        }
        synchronized (popupLock) {
            // The task runs on the Timer's own thread. It clears the timer references and sends
            // message 4870 to the handler rather than changing views itself.
            hideTask = new TimerTask() {
                @Override
                public void run() {
                    PlaybackPanel.this.cancelHideTimer();
                    PlaybackPanel.this.handler.sendEmptyMessage(4870);
                }
            };
            hideTimer = new Timer();
            hideTimer.schedule(hideTask, 10000L);
        }
    }

    /**
     * Safe to call when nothing is scheduled. Both references are cleared under popupLock, so a
     * later startHideTimer always creates fresh objects; a cancelled Timer cannot be scheduled
     * again.
     */
    private void cancelHideTimer() {
        synchronized (popupLock) {
            if (hideTask != null) {
                hideTask.cancel();
                hideTask = null;
            }
            if (hideTimer != null) {
                hideTimer.cancel();
                hideTimer = null;
            }
        }
    }

    /**
     * Lays out the side-menu buttons from what the selected stream supports. Hardware is always
     * shown; remote, clarity and PTZ are shown only when allowed. It returns early unless dragging
     * is set, or when no view is selected.
     */
    private void layoutButtons() {
        if (!dragging) {
            return;
        }
        VideoView player = playbackController.getSelectedView();
        if (player == null) {
            return;
        }
        int state = playbackController.getPlayState();
        boolean showClarity;
        boolean canPTZControl;
        if (state == 1) {
            ServerClient client = player.getServerClient();
            if (client != null) {
                // Clarity needs connect state 10, at least one stream and client support. The
                // global ScreenMetrics.claritySupport switch set to 0 turns it off regardless.
                showClarity = client.getConnectState() == 10 && player.getStreamList().size() > 0
                        && client.supportsClarity(player.getPlayerIndex());
                if (ScreenMetrics.claritySupport == 0) {
                    showClarity = false;
                }
                canPTZControl = client.supportsPtz(player.getPlayerIndex());
            } else {
                canPTZControl = false;
                showClarity = false;
            }
            int decodeState = player.getDecodeState();
            // Decode state 4096 leaves hardwareFailedLabel2 unchanged. State 4099 shows the failed
            // drawable, and any other state shows the theme colour or white depending on whether
            // hardware decoding is active.
            if (decodeState != 4096) {
                if (decodeState == 4099) {
                    if (hardwareFailedLabel2 != null) {
                        hardwareFailedLabel2.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
                    }
                } else if (hardwareFailedLabel2 != null) {
                    hardwareFailedLabel2.setBackgroundResource(player.isHardwareDecoding()
                            ? R.drawable.hardware_themecolor_with_shadow
                            : R.drawable.hardware_white_with_shadow);
                }
            }
        } else {
            canPTZControl = false;
            showClarity = false;
        }
        boolean showRemote = fullScreen && player.getServerClient() != null
                && player.getServerClient().getConnectState() == 10;
        // Every panel is hidden first, so a panel from an earlier layout cannot stay visible when
        // its feature is no longer available.
        hardwarePanel.setVisibility(View.INVISIBLE);
        remotePanel.setVisibility(View.INVISIBLE);
        clarityPanel.setVisibility(View.INVISIBLE);
        extraPanel.setVisibility(View.INVISIBLE);
        ptzPanel.setVisibility(View.INVISIBLE);
        // Scales the margin against a 640 reference height; for example margin 8 on a 1280-high
        // screen gives 16.
        int margin = Dimens.margin * ScreenMetrics.screenHeight / 640;
        // One slot per button, including the margin on both sides. With itemSize 60 and margin 10,
        // step is 80, so the x positions are 320 for hardware, then 240, 160 and 80 for whichever
        // of remote, clarity and PTZ are shown.
        int step = itemSize + margin * 2;
        // Items are stacked from the fourth slot towards the first one
        int x = step * 4;
        hardwarePanel.setVisibility(View.VISIBLE);
        layoutView(hardwarePanel, -1, -1, x, -1);
        x -= step;
        if (showRemote) {
            remotePanel.setVisibility(View.VISIBLE);
            layoutView(remotePanel, -1, -1, x, -1);
            x -= step;
        }
        if (showClarity) {
            if (clarityPanel != null) {
                clarityPanel.setVisibility(View.VISIBLE);
            }
            if (clarityButton22 != null) {
                clarityButton22.setBackgroundResource(R.drawable.clarity_white_with_shadow);
            }
            layoutView(clarityPanel, -1, -1, x, -1);
            x -= step;
        }
        if (canPTZControl) {
            ptzPanel.setVisibility(View.VISIBLE);
            layoutView(ptzPanel, -1, -1, x, -1);
        }
    }

    /**
     * Opens the side panel, building its buttons on first use, since calendarPanel is null until
     * initFunctionButtons has run. If the panel is already visible, it only restarts the
     * five-second auto-hide and raises the panel.
     */
    public void showSidePanel() {
        if (calendarPanel == null) {
            initFunctionButtons();
        }

        layoutButtons();
        if (!(calendarPanel.getVisibility() == View.VISIBLE)) {
            Animation people = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
            // The auto-hide is scheduled from the end of the slide-in, so the five seconds count
            // from when the panel is fully shown. Cancelling first keeps only one hideRunnable
            // pending.
            people.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    cancelHideCallback();
                    handler.postDelayed(hideRunnable, 5000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            calendarPanel.startAnimation(people);
            calendarPanel.setVisibility(View.VISIBLE);
            calendarPanel.bringToFront();
        } else {
            cancelHideCallback();
            handler.postDelayed(hideRunnable, 5000);
            calendarPanel.bringToFront();
        }

        if (floatContainer != null) {
            // Same rule as in showControls: shown in full screen, or in portrait only when no drag
            // is in progress.
            boolean showFloatingContainer = fullScreen || !dragging;
            if (showFloatingContainer) {
                floatContainer.setVisibility(View.VISIBLE);
                floatContainer.bringToFront();
            }
        }
    }

    /**
     * Removes any pending hideRunnable from the handler; hideSidePanel and both show paths call it
     * before rescheduling or closing.
     */
    public void cancelHideCallback() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Hides the side panel and every button panel, and cancels the pending auto-hide. With
     * animated set, the views stay visible until the right_out animation ends, so the slide-out is
     * actually seen.
     */
    public void hideSidePanel(boolean animated) {
        cancelHideCallback();
        if (animated) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    calendarPanel.setVisibility(View.INVISIBLE);
                    hardwarePanel.setVisibility(View.INVISIBLE);
                    remotePanel.setVisibility(View.INVISIBLE);
                    clarityPanel.setVisibility(View.INVISIBLE);
                    extraPanel.setVisibility(View.INVISIBLE);
                    ptzPanel.setVisibility(View.INVISIBLE);
                    if (floatContainer != null) {
                        floatContainer.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            calendarPanel.startAnimation(animation);
        } else {
            calendarPanel.setVisibility(View.INVISIBLE);
            hardwarePanel.setVisibility(View.INVISIBLE);
            remotePanel.setVisibility(View.INVISIBLE);
            clarityPanel.setVisibility(View.INVISIBLE);
            extraPanel.setVisibility(View.INVISIBLE);
            ptzPanel.setVisibility(View.INVISIBLE);
            if (floatContainer != null) {
                floatContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads a record file on a TaskExecutor task; a null or empty path is ignored. It sets
     * decoding and shows the loading indicator before the work starts. The task reports the open
     * result with message 4887, then thumbnail progress with message 5379.
     */
    private void loadRecordFile(final String path) {
        if (path != null && !path.equals("")) {
            decoding = true;
            showLoading(getContext(), progressContainer, progressX, progressY, 0, 0);
            TaskExecutor.getInstance().execute(0, 0L, new TaskCallback() {
                @Override
                public void onExecute(int taskId) {
                    // When the record folder is not part of the path, no name, id or channel is
                    // read and the start time falls back to 0.
                    int folderIndex = path.indexOf(ScreenMetrics.recordFolder);
                    boolean opened = false;
                    long time;
                    if (folderIndex != -1) {
                        // Path after the record folder: name#@#id/channel/yyyy-MM-dd-HH-mm-ss.ext
                        String name = path.substring(folderIndex + ScreenMetrics.recordFolder.length() + 1);
                        // A name that does not split into exactly two parts on the #@# separator
                        // is treated as having an encoded first segment. That segment has each @
                        // turned back into / and is passed through the JNI decrypt and a Base64
                        // decode; the part from the first slash onward is kept as is.
                        if (name.split("#@#").length != 2) {
                            String[] parts = name.split("/");
                            int slash = name.indexOf("/");
                            if (slash != -1) {
                                name = new String(Base64.decode(interfaceJNI.getInstance()
                                        .aes256_decrypt_string("1.0", parts[0].replaceAll("@", "/").getBytes()), 2)).trim()
                                        + name.substring(slash);
                            }
                        }
                        // Peels the name off the front. For example, Front#@#D1/3/<time>.mp4 gives
                        // deviceName Front, then deviceId D1, currentIndex 3, and finally the time
                        // text before the dot.
                        int nameEnd = name.indexOf("#@#");
                        if (nameEnd != -1) {
                            deviceName = name.substring(0, nameEnd);
                            name = name.substring(nameEnd + "#@#".length(), name.length());
                        }
                        int idEnd = name.indexOf("/");
                        if (idEnd != -1) {
                            deviceId = name.substring(0, idEnd);
                            name = name.substring(idEnd + 1, name.length());
                        }
                        int channelEnd = name.indexOf("/");
                        if (channelEnd != -1) {
                            try {
                                // A non-numeric channel segment is logged, and currentIndex keeps
                                // its previous value.
                                currentIndex = Integer.parseInt(name.substring(0, channelEnd));
                            } catch (NumberFormatException e) {
                                Log.e("error", e.toString());
                            }
                            name = name.substring(channelEnd + 1, name.length());
                        }
                        int dateEnd = name.indexOf(".");
                        if (dateEnd != -1) {
                            try {
                                String dateText = name.substring(0, dateEnd);
                                // The file-name time is parsed with the yyyy-MM-dd-HH-mm-ss
                                // pattern; any parse failure leaves time at 0.
                                time = ScreenMetrics.createDateFormat("yyyy-MM-dd-HH-mm-ss").parse(dateText).getTime();
                            } catch (Exception e) {
                                e.printStackTrace();
                                time = 0L;
                            }
                        } else {
                            time = 0L;
                        }
                    } else {
                        time = 0L;
                    }
                    if (recorder != null) {
                        recorder.close();
                        recorder = null;
                    }
                    recorder = new RecorderInterface();
                    long result = recorder.open(path);
                    ArrayList<Integer> keyFrames = new ArrayList<>();
                    // Results from -6 to 0 count as a failed open. The stream properties and frame
                    // times are collected only for other results.
                    if (result > 0L || result < -6L) {
                        timestamps = new ArrayList<>();
                        frameCount = recorder.getFrameCount();
                        videoWidth = recorder.getWidth();
                        videoHeight = recorder.getHeight();
                        frameRate = recorder.getFrameRate();
                        videoType = recorder.getVideoType();
                        audioFrameCount = recorder.getAudioFrameCount();
                        rangeEnd = 0L;
                        rangeStart = 0L;
                        frameList.clear();
                        // Both range values were just reset to 0, so this computes 0; the real
                        // range is known only after the frame scan below.
                        durationSeconds = (int) (rangeEnd / 1000L - rangeStart / 1000L);
                        boolean useFileTime = false;
                        for (int index = 0; index < frameCount; index++) {
                            // Recorder calls are made while holding recorderLock, the same lock
                            // used by the thumbnail pass and, per its field comment, by other
                            // index-file access.
                            recorderLock.lock();
                            recorder.seekFrame(index);
                            recorder.getFrameData(index);
                            recorder.getFrameLength(index);
                            boolean keyFrame = recorder.getKeyFrameFlag(index) > 0;
                            long frameTime = recorder.getFrameTime(index) / 1000L;
                            recorderLock.unlock();
                            // A repeated start time means the frame times are unusable; derive them from the file time
                            if (frameTime == rangeStart && rangeStart != 0L) {
                                rangeStart = time;
                                useFileTime = true;
                            }
                            if (useFileTime) {
                                frameTime = time + 1000 / frameRate * index;
                            }
                            if (rangeEnd < frameTime) {
                                rangeEnd = frameTime;
                            }
                            // Stores the running maximum, not the raw frame time, so a frame whose
                            // time goes backwards inherits the previous value.
                            timestamps.add(rangeEnd);
                            if (rangeStart == 0L) {
                                rangeStart = rangeEnd;
                            }
                            // Key frame indices are collected so the thumbnail pass can seek
                            // straight to them.
                            if (keyFrame) {
                                keyFrames.add(index);
                            }
                        }
                        audioTimes.clear();
                        for (int index = 0; index < audioFrameCount; index++) {
                            recorder.seekAudioFrame(index);
                            long audioTime = recorder.getAudioFrameTime(index) / 1000L;
                            audioTimes.add(audioTime);
                        }
                        opened = true;
                    }
                    // The open result is sent as a Boolean before thumbnail decoding starts, so
                    // the player can begin while thumbnails are still being produced.
                    Message message = handler.obtainMessage();
                    message.obj = opened;
                    message.what = 4887;
                    handler.sendMessage(message);
                    // A single temporary file is reused for every decoded key frame and deleted
                    // after the loop.
                    String fileName = getFileName();
                    H264Decode decode = new H264Decode();
                    decode.init(videoType, videoWidth, videoHeight, getContext());
                    // The loop also ends when decoding is cleared from outside, for example by
                    // onBackPressed.
                    for (int i = 0; i < keyFrames.size() && decoding; i++) {
                        recorderLock.lock();
                        int frameIndex = keyFrames.get(i);
                        recorder.seekFrame(frameIndex);
                        byte[] data = recorder.getFrameData(frameIndex);
                        int length = recorder.getFrameLength(frameIndex);
                        boolean keyFrame = recorder.getKeyFrameFlag(frameIndex) > 0;
                        recorderLock.unlock();
                        if (keyFrame) {
                            System.currentTimeMillis();
                            long decoded = decode.decodeToFile(data, length, videoWidth, videoHeight, fileName);
                            System.currentTimeMillis();
                            if (decoded >= 0L) {
                                // Thumbnails are scaled against screen height, 3/10 by 1/5; a
                                // 1080-high screen gives 324 by 216.
                                Bitmap bitmap = PlaybackPanel.loadBitmap(getContext(), fileName,
                                        ScreenMetrics.screenHeight * 3 / 10, ScreenMetrics.screenHeight / 5);
                                if (bitmap != null) {
                                    PlaybackPanel.FrameInfo frame = new PlaybackPanel.FrameInfo();
                                    frame.bitmap = bitmap;
                                    frame.channel = frameIndex;
                                    frame.index = frameIndex;
                                    frame.timestamp = timestamps.get(frameIndex);
                                    // If decoding was cleared while this frame was being decoded,
                                    // the bitmap is recycled instead of added, so nothing new
                                    // enters frameList after a stop.
                                    if (decoding) {
                                        frameList.add(frame);
                                    } else {
                                        bitmap.recycle();
                                    }
                                }
                            }
                            // Sends the shared list after every multiple of five thumbnails, and
                            // also when the size is 0. The receiver gets the live list, not a
                            // copy.
                            if (frameList.size() % 5 == 0) {
                                Message update = handler.obtainMessage();
                                update.what = 5379;
                                update.obj = frameList;
                                handler.sendMessage(update);
                            }
                        }
                    }
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    decode.release();
                    decoding = false;
                    // A final update is always sent, so the last partial batch reaches the handler
                    // even when the count is not a multiple of five.
                    Message update = handler.obtainMessage();
                    update.what = 5379;
                    update.obj = frameList;
                    handler.sendMessage(update);
                }
            });
        }
    }

    /**
     * Handles the open result. On success, it derives the play interval, builds a day-relative
     * segment, binds view 0 to a DeviceInfo made from the parsed path and positions the time bar.
     * A failed open shows the tip with suffix 1; an open with no frames shows it with suffix 0.
     */
    private void onRecordFileLoaded(boolean success) {
        if (success) {
            if (timestamps.size() == 0) {
                showToast(getContext(), getResources().getString(R.string.No_Use_Tip5) + "0");
                return;
            }
            // Integer result of range seconds divided by frame count, rounded down to an even
            // number. 3000 s over 1000 frames gives 3, then 2. 60 s over 1500 frames gives 0,
            // which falls back to 1000/frameRate, so 40 at 25 fps.
            frameInterval = (int) ((rangeEnd - rangeStart) / 1000L / frameCount);
            frameInterval = frameInterval % 2L == 0L ? frameInterval : frameInterval - 1L;
            playInterval = frameInterval <= 0L ? 1000 / frameRate : frameInterval;
            // Intervals above 2000 fall back to 1000/frameRate; if that is still above 2000, 330
            // is used.
            playInterval = playInterval > 2000L ? 1000 / frameRate : playInterval;
            playInterval = playInterval > 2000L ? 330L : playInterval;
            frameInterval = playInterval;
            // Midnight of the start day in local time; the seconds are cleared, but the
            // milliseconds remain.
            Date date = new Date(rangeStart);
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
            ArrayList<PlaybackSegment> segments = new ArrayList<>();
            // Start and end become seconds since that midnight. A recording from 08:30:15 to
            // 08:31:15 gives the segment 30615 to 30675, type 1.
            segments.add(new PlaybackSegment((rangeStart - date.getTime()) / 1000L, (rangeEnd - date.getTime()) / 1000L, 1));
            if (playbackController != null) {
                VideoView player = playbackController.getView(0);
                if (player != null) {
                    DeviceInfo device = new DeviceInfo();
                    device.deviceName = deviceName;
                    device.serverAddress = serverAddress;
                    device.deviceId = deviceId;
                    player.setDeviceInfo(device);
                    player.setLiveMode(false);
                    player.setPlaybackTimes(segments);
                    playbackController.bindChannel(device.serverAddress, null, currentIndex, player, "");
                    player.play();
                    playbackController.setupStream(currentIndex, videoWidth, videoHeight, null, videoType, 0, 0);
                }
            }
            if (timeBar != null) {
                // Drops the sub-second part so the time bar's origin is a whole second.
                baseTime = new Date((date.getTime() / 1000L - 0L) * 1000L);
                timeBar.setCurrentDate(date);
                timeBar.setStartDate(baseTime);
                // Progress is in seconds since baseTime, matching the segment offsets above.
                timeBar.setProgress((rangeStart - baseTime.getTime()) / 1000L);
                timeBar.setPlaybackTime(segments);
                String text = timeBar.formatTime(timeBar.getProgress());
                // In full screen without dragging, formatTime's output is rebuilt around its first
                // space, so it must contain one.
                String clock = !dragging && fullScreen
                        ? text.substring(0, text.indexOf(" ")) + separator + text.substring(text.indexOf(" ") + 1)
                        : text;
                clockText.setText(clock);
            }
            if (playbackController != null) {
                // Play mode 4608 is stored in lastEventType and applied to the selected view.
                lastEventType = 4608;
                VideoView player = playbackController.getSelectedView();
                if (player != null) {
                    player.setLocalPlayback(true);
                    player.setPlayMode(lastEventType);
                    // Audio is turned on only when the file has audio frames and audioEnabled is
                    // set.
                    player.setAudioState(audioTimes.size() > 0 ? audioEnabled : false);
                }
            }
            if (galleryAdapter != null) {
                galleryAdapter.setFrames(frameList);
            }
            updatePlaybackControls();
            selectChannel(0);
        } else {
            showToast(getContext(), getResources().getString(R.string.No_Use_Tip5) + "1");
        }
    }

    /**
     * Stops the main controller service, waits for isThreadDone, then stops players, releases
     * resources and recycles thumbnails before dismissing dialogs and the channel selector.
     */
    @Override
    public void onDestroy() {
        if (mainController != null) {
            mainController.stopService();
        }

        int count = 0;
        isThemeColor = false;
        // Polls in 1 ms sleeps for at most 99 rounds, so teardown goes ahead after roughly 100 ms
        // even if the worker never reports done.
        while (!isThreadDone) {
            if (++count < 100) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        stopAllPlayers();
        releaseResources();
        recycleThumbnails();

        if (audioPlayer != null) {
            audioPlayer.setHasPlayed(hasPlayed);
        }
        if (topPanel != null) {
            topPanel.setVisibility(INVISIBLE);
        }
        if (cloudDialog != null) {
            cloudDialog.dismiss();
            cloudDialog = null;
        }
        if (channelSelector != null) {
            channelSelector.onDestroy();
            channelSelector = null;
        }
        recording = true;
    }

    /**
     * Recycles every thumbnail bitmap and empties frameList. It loops over a shallow copy of the
     * list and skips null entries or ones already released.
     */
    public void recycleThumbnails() {
        if (frameList != null && frameList.size() > 0) {
            ArrayList<FrameInfo> list = (ArrayList<FrameInfo>) frameList.clone();
            for (FrameInfo e : list) {
                if (null != e && e.bitmap != null) {
                    e.bitmap.recycle();
                    e.bitmap = null;
                }
            }

            frameList.clear();
        }
    }

    /**
     * Each back press handles one layer: the left panel, the right panel, the calendar, then full
     * teardown. Closing a side panel resumes playback at playbackTime.
     */
    private void onBackPressed() {
        if (leftPanel != null && leftPanel.getVisibility() == View.VISIBLE) {
            if (leftPanel != null) {
                leftPanel.setVisibility(View.INVISIBLE);
            }
            startPlayback(playbackTime);
            return;
        }

        if (rightPanel != null && rightPanel.getVisibility() == View.VISIBLE) {
            if (rightPanel != null) {
                rightPanel.setVisibility(View.INVISIBLE);
            }
            startPlayback(playbackTime);
            return;
        }
        if (calendar != null && calendar.isVisible()) {
            calendar.hide();
            operationView.setCalendarState(0);
            return;
        }
        // While the exit animation is still running, further presses are ignored, so teardown and
        // navigation happen only once.
        if (rightOutAnimation != null) {
            if (!rightOutAnimation.hasEnded()) {
                return;
            }
        }
        // Clearing decoding stops the thumbnail loop before onDestroy recycles the bitmaps.
        decoding = false;
        isThemeColor = false;
        isBusy = true;

        currentIndex = -1;
        channelIndex = 0;
        onDestroy();

        if (playbackController != null) {
            playbackController.closeAll();
        }

        // Only full screen plays the exit animation, and its end navigates away. Otherwise the
        // panel navigates away at once.
        if (fullScreen) {
            if (rightOutAnimation == null)
                rightOutAnimation = AnimationUtils.loadAnimation(getContext(),
                        R.anim.right_out_for_view);

            if (animListener == null) {
                animListener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The navigation is posted to the handler rather than run inside the
                        // animation callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mainController != null)
                                    mainController.navigate("", 2);
                            }
                        });
                    }
                };
            }

            rightOutAnimation.setAnimationListener(animListener);
            startAnimation(rightOutAnimation);
        } else if (mainController != null) {
            mainController.navigate("", 2);
        }

    }
}
