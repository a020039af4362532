/*
 * Builds and runs a video playback page as a tree of absolutely placed views: a title bar, a video
 * wall of up to 16 windows (one for local playback), a button bar, a zoomable time bar with its
 * clock and day picker, a thumbnail strip over the video and, in portrait, a channel list. The
 * constructor derives every size from the screen metrics and then calls the init methods in a
 * fixed order, because later ones read fields that earlier ones set (topOffset2, calendarHost,
 * menuHost). Playback runs from playChannels, which binds windows to device clients and calls
 * applyDate; applyDate closes what plays and sends one record search per client. Replies reach
 * onClientData and are posted to the main-thread handler, where onRecordsFound opens each window's
 * playback. Drags on the time bar, the buttons and the windows' progress reports then share
 * isPaused, speedIndex, audioOn and the thumbnail request fields, and all of them act on the same
 * set of windows from playingWindows.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.RecorderInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Takes on five callback interfaces so the device clients, the window manager and the channel list
 * can all report to this one object; many of their methods are left empty, and only those with
 * bodies below change the page.
 */
@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements ChannelCallback, ServerListViewLayout.ServerListCallback, DeviceCallback, ChannelCallback2, ControlCallback {
    // 日期与时间之间的分隔符
    private static String separator = " ";
    AlarmOutView alarmOutView;
    /**
     * Subtracted from the space below the video when initTimeline and initPlaybackView size the
     * time area and the channel-list area; no code in this class assigns it, so both heights use
     * its value as it stands.
     */
    private int bottomBarHeight2;
    /**
     * The second of the three colors handed to the time bar through setColors, taken from the same
     * resource as the button bar's background.
     */
    private int backgroundColor;
    /**
     * The page background; it also fills the clock strip and is the first color given to the time
     * bar, so the strip and the bar's background match.
     */
    private int colorB;
    private int textColor;
    private TextView divider;
    private Button closeButton;
    private BaseView closeAllParent;
    private TextView closeAllIcon;
    private boolean autoPlay = false;
    /**
     * Fixed at 16 for remote playback and 1 for local; playChannels caps the number of channels it
     * opens at this value and getMaxChannelCount reports it to the channel list.
     */
    private final int channelWindowCount;
    private final Object lock;
    private ReentrantLock bufferLock;
    private ArrayList<ChannelSlot> itemList;
    private ArrayList<ChannelSlot> items;
    private ReentrantLock listLock;
    private RecorderInterface recorder;
    /**
     * The full-screen absolute layout every part is added to at pixel offsets; views added later
     * are drawn over earlier ones, which is why the round buttons are created after the video
     * wall.
     */
    private BaseView anchorView;
    // 标题栏
    private BaseView titleBar;
    // 播放部分布局
    private PlayerManager playbackController;
    /**
     * The button strip directly under the video, at y = topOffset2 and as tall as the title bar.
     */
    private BaseView bottomBar2;
    /**
     * Holds everything below the button strip: the day picker host, the clock strip and the time
     * bar, stacked from top to bottom.
     */
    private BaseView headerLayout;
    private BaseView alarmLayout;
    private BaseView bottomBar3;
    /**
     * Built only in portrait, so every use of it checks for null first.
     */
    private ServerListViewLayout channelSelector;
    private BaseView calendarPanel;
    private BaseView previewPanel;
    private BaseView progressContainer;
    // 报警按钮父布局
    private BaseView alarmParent;
    /**
     * A one-pixel grey line across the top of the channel-list area, which is why the list itself
     * starts at y = 1.
     */
    private TextView statusText;
    private TextView remoteLabel;
    // 标题文字
    private TextView dateLabel;
    // 全屏
    private TextView dateText;
    private TextView dateLabel2;
    /**
     * While true, taps on the bars do not restart the auto-hide, hideControls returns at once, and
     * the clock keeps the text exactly as the time bar formats it.
     */
    private boolean dragging;
    /**
     * True for any orientation other than landscape; only then is the channel list built in
     * initPlaybackView.
     */
    private boolean portrait;
    // 是否是远程
    private boolean isRemote;
    private String channelNameA;
    private List<Integer> channelIds;
    private int screenWidth;
    private int screenHeight;
    private int topOffset;
    private int topOffset2;
    private int iconSize;
    private int dateSize;
    private int buttonSize;
    /**
     * Derived size in pixels; each of these fields below is computed once in the constructor or an
     * init method, and the layout code reads them instead of recomputing.
     */
    private int bottomBarHeight;
    /**
     * The height of the clock strip, and also the top offset of the day picker host inside the
     * time area.
     */
    private int anchorOffset;
    private int iconSize2;
    private int sideMargin;
    /**
     * The height of the time bar at the bottom of the time area; despite its name it holds a pixel
     * size, set from the panel height in the constructor.
     */
    private int currentWindow;
    private int channelMask;
    private Timer refreshTimer;
    // 播放按钮
    private Button playButton;
    // 前一个按钮
    private Button rewindButton;
    // 后一个按钮
    private Button forwardButton;
    // 单帧按钮
    private Button singleFrameButton;
    // 全屏按钮
    private Button fullscreenButton;
    private TextView alarmButton2;
    private TextView dividerLine;
    private PlaybackTimeBar menuHost;
    private DatePicker calendar;
    private ZoomPanel calendarView2;
    private FrameLayout calendarHost;
    // 时间
    private TextView clockText;
    private TextView bottomLine;
    private TextView bottomDivider;
    /**
     * True from the moment the time bar is touched or zoomed until the drag or zoom ends; while
     * set, hideControls leaves the overlay buttons alone and onWindowProgress does not move the
     * bar, so the bar stays under the finger.
     */
    private boolean audioOn;
    private TextView hardwareFailedLabel1;
    private TextView clarityButton2;
    private Button fishButton;
    private LinearLayout controlBar;
    // 倍速布局
    private FrameLayout dateLayout;
    private FrameLayout closeParent;
    private FrameLayout fishParent;
    /**
     * Compared with the released offset in onProgressChanged to pick the direction handed to the
     * windows; no code in this class assigns it.
     */
    private int lastIndex;
    /**
     * Milliseconds since 1970, or 0 for today; it chooses the day the time bar opens on and, when
     * it falls on the day shown, where each window starts playing.
     */
    private long playbackTime;
    private Gallery gallery;
    private CaptureThumbAdapter galleryAdapter;
    /**
     * The face match message that playFromTime plays from; when it is null, playFromTime only
     * resets the wall.
     */
    private FaceMessage channelState;
    /**
     * Holds the thumbnails fetched so far; its current time marks a fetch in progress, and
     * setCurrentTime(0) clears that mark.
     */
    private PlaybackHelper playbackHelper;
    /**
     * The progress the time bar last reported during a drag, which the record and thumbnail checks
     * then use as seconds since 1970.
     */
    private int seekSecond;
    /**
     * A circle in the middle of the thumbnail strip, shown when the time dragged to has a
     * recording but playbackHelper does not yet hold its pictures.
     */
    private BaseView alarmIcon;
    private TextView errorText;
    private int channelCount;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    /**
     * Posted by scheduleAutoHide; it only sends message 5377, so hiding the controls always runs
     * inside the handler on the main thread.
     */
    public class MessageRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    }

    /**
     * One thumbnail: index is its position in the batch it came in, channel the window channel it
     * was asked for, and timestamp its time in milliseconds since 1970 (onThumbnailsFound
     * multiplies the reply's seconds by 1000).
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

    class ChannelSlot {
        public String name = "";
        public int channelIndex = -1;
    }

    /**
     * Plays the face match message in channelState starting at time (milliseconds since 1970):
     * each window gets one face id, the device address and the day, and the calendars move to that
     * day.
     */
    private void playFromTime(long time) {

        if (channelIds.size() == 0) {
            return;
        }
        if (channelNameA == null) {
            return;
        }
        // findDevice is given channelNameA, so nothing plays when the device list has no entry for
        // that name.
        if (playbackController != null && mainController != null) {
            DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDevice(channelNameA, true);
            if (deviceInfo != null) {
                if (channelState == null) {
                    resetPlaybackTo(channelIds.size());
                    return;
                }

                ScreenMetrics.playbackMode = true;

                int channelIndex = 0;
                int splitIndex = 1;
                int faceIndex = 0;
                List<String> faceIds = new ArrayList<String>();

                // For the FaceMatch and vfd message types only the first face id is played, so
                // such a message fills a single window; other types play every id they carry.
                if (channelState.type.equals("FaceMatch") || channelState.type.equals("vfd")) {
                    faceIndex = 1;
                }
                faceIds.addAll(channelState.faceIds);

                if (faceIndex != 0 && faceIds.size() > 0) {
                    faceIds.clear();
                    faceIds.add(channelState.faceIds.get(0));
                }

                // One window per face id, and at least one even with no ids; resolveStep then
                // chooses a split of 1 for one window and 4 for anything more.
                channelIndex = faceIds.size();
                if (channelIndex == 0) channelIndex = 1;

                // 计算出需要开启几个播放窗口
                splitIndex = resolveStep(channelIndex);
                playbackController.setSplitMode(splitIndex, false);

                // startDate is local midnight of the day that holds time, for example 14:25
                // becomes 00:00 of the same day; the calendars and the stream type both take this
                // day start.
                Date startDate = new Date(time);
                startDate.setHours(0);
                startDate.setMinutes(0);
                startDate.setSeconds(0);

                // 循环开启所有视频
                for (int i = 0; i < channelIndex; i++) {
                    // 根据序号获取到视频画面
                    VideoView player = playbackController.getWindow(i);
                    if (player != null) {
                        player.setServerAddress(deviceInfo.address);
                        player.setServerName(deviceInfo.deviceSn);
                        player.setDeviceMode(4608);
                        player.setPlayBackState(true);
                        player.setEventMode(ScreenMetrics.getEventMode());
                        // 是否展示视频通道颜色
                        player.setCanColorShow(false);
                        // 是否展示云台控制
                        player.setCanPtzShow(false);
                        player.setPlaybackRecordIndex(false);
                        player.showOverlayView();
                        player.setLowLatency(false);
                        // The pre-coded stream is asked only when exactly one window and one
                        // channel play and the multi-stream flag equals 1.
                        player.setPreCodeStream(channelIndex == 1 &&
                                channelCount == 1 &&
                                ScreenMetrics.multiStreamSupported == 1);

                        player.setStreamType((int) (startDate.getTime() / 1000));
                        // time is in milliseconds, so multiplying by 1000 gives the microseconds
                        // the windows count in, the same unit onRecordsFound reaches with seconds
                        // times 1000000.
                        player.setPlayTime(time * 1000);
                        player.setPushTime(time * 1000);

                        // Windows beyond the list of ids get the default player index and id from
                        // PlayerConstants rather than a face id.
                        if (faceIds.size() > i) {
                            player.setPlayerID(faceIds.get(i));
                        } else {
                            player.setPlayerIndex(PlayerConstants.defaultPlayerIndex);
                            player.setPlayerID(PlayerConstants.defaultPlayerId);
                        }
                        // 是否是人脸比对模式
                        if (faceIndex != 0) {
                            player.setFaceMessageInfo(channelState);
                        }
                        player.startNoDataTimer();
                    }
                }

                // The message is dropped once its ids have been handed out, so a later call
                // without a new message goes to resetPlaybackTo.
                if (faceIds.size() > 0) {
                    channelState = null;
                }
                if (channelSelector != null) {
                    channelSelector.closeAllVideo();
                }
                if (calendar != null) {
                    calendar.setDate(startDate);
                }
                if (calendarView2 != null) {
                    calendarView2.setDate(startDate);
                }
            }
        }
    }

    // 初始化标题背景
    private void initTitleBar() {
        // edgeMargin scales the side margin from a 640 pixel wide design, and iconTop centers the icon in the
        // title bar. A 88 pixel bar with a 40 pixel icon gives iconTop = 24.
        int iconSize = dateSize;
        int edgeMargin = Dimens.margin * ScreenMetrics.screenWidth / 640;
        int iconTop = (topOffset - iconSize) / 2;

        // The title bar spans the full width at y = 0 and is topOffset tall, the same height the
        // button bar uses.
        titleBar = addLayout(getContext(), anchorView, screenWidth, topOffset, 0, 0);
        titleBar.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        // Tapping the empty part of the title bar hides the round buttons over the video and drops
        // any pending auto-hide.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dragging) {
                    hideControls();
                    cancelAutoHide();
                }
            }
        });

        // The back area is the icon plus a margin on both sides, and full bar height, so the whole
        // left corner responds to a tap rather than just the icon.
        AbsoluteLayout backArea = addLayout(getContext(), titleBar, iconSize + edgeMargin * 2, topOffset, 0, 0);
        // 返回图标
        TextView iconView = addTextView(getContext(), backArea, "", iconSize, iconSize, edgeMargin, iconTop, 1);
        iconView.setBackgroundResource(R.drawable.returnbtn_white);
        //左边点击事件
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String remoteTitle = getResources().getString(R.string.Playback_Remote);
        String title = isRemote ? remoteTitle : getResources().getString(R.string.Playback_Local);
        dateLabel = addTextView(getContext(), titleBar, title,
                getResources().getColor(R.color.common_title_text),
                ScreenMetrics.titleTextSize, Gravity.CENTER, screenWidth, topOffset, 0, 0, 1);
        // Placed at screenWidth - iconSize - edgeMargin so it mirrors the back icon on the right
        // edge; it is created hidden.
        dateText = addButton(getContext(), titleBar, "", iconSize, iconSize, screenWidth - iconSize - edgeMargin, iconTop, 1);
        dateText.setId(4100);
        dateText.setOnClickListener(clickListener);
        dateText.setBackgroundResource(R.drawable.fullscreen_selector);
        dateText.setVisibility(View.GONE);
    }

    private void initVideoWall() {
        // The video is two thirds as tall as the screen is wide: a 1080-pixel-wide screen with a
        // 148-pixel title gives 720 pixels of video and topOffset2 = 868, where the button bar
        // starts.
        topOffset2 = ScreenMetrics.screenWidth * 2 / 3 + topOffset;
        // 新增视频墙LiveVideoLayout
        playbackController = new PlayerManager(getContext(), this, this, true);
        playbackController.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, topOffset2, 0, 0));

        if (isRemote) {
            // 远程走16窗口
            playbackController.setWindowCount(16);
        } else {
            // 本地走单窗口
            playbackController.setWindowCount(1);
        }
        // 设置一个窗口
        playbackController.setSplitMode(1, false);

        anchorView.addView(playbackController);
        // Publishes the wall's size through ScreenMetrics so other code can read the size of a
        // full-size video view.
        ScreenMetrics.fullViewWidth = screenWidth;
        ScreenMetrics.fullViewHeight = ScreenMetrics.screenWidth * 2 / 3;

        // In local playback the windows are made inert, so taps and drags on the single window
        // have no effect.
        if (!isRemote) {
            // 本地不可操作
            playbackController.setOperationEnabled(false);
        }

    }

    /**
     * Places the close-all circle on the right edge over the video, in remote playback only.
     * Remote spacing leaves room for three circles and four equal gaps: on a 1920-pixel screen
     * with a 148-pixel title, sideMargin 0 and 100-pixel circles, gap = (1920 - 296 - 0 - 300) / 4
     * = 331 and top = 479.
     */
    private void initCloseAllButton() {
        // 宽，高
        int circleSize = this.buttonSize;
        int glyphSize = this.iconSize;
        int edgeMargin = Dimens.margin * ScreenMetrics.screenWidth / 640;
        int gap = 0;
        if (isRemote) {
            gap = (screenHeight - topOffset * 2 - sideMargin - (circleSize * 3)) / 4;
        } else {
            gap = (screenHeight - topOffset * 2 - sideMargin - circleSize) / 2;
        }
        int top = topOffset + gap;

        // 关闭所有视频
        if (isRemote) {
            // The circle sits one gap plus one icon height below top, the second of the three
            // remote slots.
            closeAllParent = addLayout(getContext(), anchorView, circleSize,
                    circleSize,
                    (screenWidth - circleSize - edgeMargin),
                    top + (gap + glyphSize));
            closeAllParent.setBackgroundResource(R.drawable.background_circle);
            // 178 out of 255 leaves the circle about 70 percent opaque, so the video shows through
            // it.
            closeAllParent.getBackground().setAlpha(178);
            // touchListener acts on this id alone, calling closeAllChannels when the finger lifts.
            closeAllParent.setId(4107);
            closeAllParent.setOnTouchListener(touchListener);
            closeAllParent.setVisibility(View.INVISIBLE);

            // The icon is centred in the circle by offsetting it half the size difference on both
            // axes: a 100-pixel circle with a 60-pixel icon gives 20 pixels each way.
            closeAllIcon = addTextView(getContext(), closeAllParent, "", glyphSize,
                    glyphSize, (buttonSize - glyphSize) / 2, (buttonSize - glyphSize) / 2, 1);
            closeAllIcon.setBackgroundResource(R.drawable.closeallvideo_white);
        }
    }

    // 报警开启按钮
    public void initAlarmButton() {
        int circleSize = this.buttonSize;
        int glyphSize = this.iconSize;
        int edgeMargin = Dimens.margin * ScreenMetrics.screenWidth / 640;
        int gap = (screenHeight - topOffset * 2 - sideMargin - circleSize) / 2;
        int top = topOffset + gap;

        alarmParent = addLayout(getContext(), anchorView, circleSize, circleSize,
                edgeMargin, top);
        alarmParent.setBackgroundResource(R.drawable.background_circle);
        // 透明度
        alarmParent.getBackground().setAlpha(178);
        alarmParent.setId(4360);
        // touchListener only acts on id 4107, so touches on this circle are consumed and change
        // nothing.
        alarmParent.setOnTouchListener(touchListener);
        alarmParent.setVisibility(View.INVISIBLE);

        // 报警icon
        alarmButton2 = addTextView(getContext(), alarmParent, "", glyphSize, glyphSize,
                (buttonSize - glyphSize) / 2, (buttonSize - glyphSize) / 2, 1);
        alarmButton2.setGravity(Gravity.CENTER);
        alarmButton2.setBackgroundResource(R.drawable.alarm_white_with_shadow);
    }

    private void initControlBar() {
        // 如果是远程，底部有5个按钮如果是本地，有4个按钮
        int buttonCount = isRemote ? 5 : 4;
        int barWidth = screenWidth;
        int barHeight = topOffset;
        int iconWidth = iconSize;

        // sideGap is the margin on each side and buttonGap the gap between buttons. With width 720, icon 60
        // and 5 buttons: sideGap = (720 - 300) / 10 = 42, buttonGap = (720 - 300 - 84) / 4 = 84.
        int sideGap = (barWidth - (buttonCount * iconWidth)) / (buttonCount * 2); // 间距
        int iconTop = (barHeight - iconWidth) / 2;
        // buttonCount is 4 or 5, so there are always 3 or 4 gaps and the division below never
        // divides by zero.
        int gapCount = (buttonCount - 1); // 有几个间隔
        int buttonGap = (barWidth - (buttonCount * iconWidth) - (sideGap * 2)) / gapCount;

        // 创建底部按钮栏
        bottomBar2 = addLayout(getContext(), anchorView, barWidth, barHeight, 0, topOffset2);
        bottomBar2.setBackgroundColor(getResources().getColor(R.color.playback_middle_bg));
        // 底部按钮栏点击事件
        bottomBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dragging) {
                    cancelAutoHide();
                    scheduleAutoHide();
                }
            }
        });
        // 创建一个控制栏
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // The remote layout is inflated first and replaced by the local one when not remote; the
        // ids looked up below must exist in whichever layout is kept.
        controlBar = (LinearLayout) layoutInflater.inflate(R.layout.playback_remote_control_view, null);
        if (!isRemote) {
            controlBar = (LinearLayout) layoutInflater.inflate(R.layout.playback_local_control_view, null);
        }
        // 屏幕横向填满
        bottomBar2.addView(controlBar, new AbsoluteLayout.LayoutParams(barWidth, barHeight, 0, 0));

        // 单帧按钮
        singleFrameButton = (Button) controlBar.findViewById(R.id.playback_control_single_frame);
        singleFrameButton.setId(4099);
        singleFrameButton.setTag(false);
        singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);
        singleFrameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // While not ready the touch is still consumed (true is returned below) so nothing
                // under the button reacts, but it does nothing else.
                if ((boolean) v.getTag()) {
                    if (!isPlaybackReady()) {
                        return true;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_click);
                            break;
                        case MotionEvent.ACTION_UP:
                            singleFrameButton.setBackgroundResource(dragging ?
                                    R.drawable.playback_single_frame : R.drawable.playback_single_frame_lan);
                            // Lifting the finger steps one frame: stopPlaybackTasks pauses if
                            // playing and asks every window's client for the next frame.
                            stopPlaybackTasks();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            singleFrameButton.setBackgroundResource(dragging ?
                                    R.drawable.playback_single_frame : R.drawable.playback_single_frame_lan);
                            break;
                    }
                    cancelAutoHide();
                    scheduleAutoHide();
                }
                return true;
            }
        });

        // 快退按钮
        rewindButton = (Button) controlBar.findViewById(R.id.playback_control_previous);
        rewindButton.setId(4097);
        rewindButton.setOnClickListener(clickListener);
        rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);

        // 快进按钮
        forwardButton = (Button) controlBar.findViewById(R.id.playback_control_next);
        forwardButton.setId(4098);
        forwardButton.setOnClickListener(clickListener);
        forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);

        // 开始暂停按钮
        playButton = (Button) controlBar.findViewById(R.id.playback_control_play);
        playButton.setId(4096);
        playButton.setOnClickListener(clickListener);
        playButton.setBackgroundResource(R.drawable.playback_play_disable);

        // 远程部分
        if (isRemote) {
            divider = new TextView(getContext());
            divider.setBackgroundColor(getResources().getColor(R.color.common_line));

            closeParent = (FrameLayout) controlBar.findViewById(R.id.playback_control_close_parent);

            // 关闭按钮
            closeButton = (Button) controlBar.findViewById(R.id.playback_control_close);
            // It shares id 4107 with the round close-all button, but has its own touch listener,
            // which swaps the pressed image and closes everything when the finger lifts.
            closeButton.setId(4107);
            closeButton.setBackgroundResource(R.drawable.closeallvideo_black);
            closeButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            closeButton.setBackgroundResource(R.drawable.closeallvideo_on);
                            break;
                        case MotionEvent.ACTION_UP:
                            closeButton.setBackgroundResource(R.drawable.closeallvideo_black);
                            closeAllChannels();
                            break;
                    }
                    return true;
                }
            });

            fishParent = (FrameLayout) controlBar.findViewById(R.id.playback_control_fish_parent);

            // 鱼眼按钮
            fishButton = (Button) controlBar.findViewById(R.id.playback_control_fish);
            fishButton.setId(4108);
            fishButton.setOnClickListener(clickListener);
            // The fisheye slot is hidden at once, and no code in this class shows it again.
            fishParent.setVisibility(View.GONE);

            dateLayout = (FrameLayout) controlBar.findViewById(R.id.playback_control_rate_parent);

            // 倍速按钮
            clarityButton2 = (TextView) controlBar.findViewById(R.id.playback_control_rate);
            clarityButton2.setId(4105);
            clarityButton2.setOnClickListener(clickListener);
            clarityButton2.setBackgroundResource(R.drawable.clarity_gray);
            dateLayout.setVisibility(View.GONE);
        }

        // 创建全屏按钮
        fullscreenButton = addButton(getContext(), bottomBar2, "", iconSize, iconSize, sideGap + (0 * ((iconWidth + buttonGap))), iconTop, 1);
        fullscreenButton.setId(4100);
        fullscreenButton.setOnClickListener(clickListener);
        fullscreenButton.setBackgroundResource(R.drawable.fullscreen_selector);
        fullscreenButton.setVisibility(View.INVISIBLE);

        // 硬解按钮
        hardwareFailedLabel1 = addButton(getContext(), bottomBar2, "", iconSize, iconSize, sideGap + (1 * ((iconWidth + buttonGap))), iconTop, 1);
        hardwareFailedLabel1.setId(4104);
        hardwareFailedLabel1.setOnClickListener(clickListener);
        hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_gray_with_shadow);
        hardwareFailedLabel1.setVisibility(View.INVISIBLE);

        // 底部分割线1
        TextView baseView = addTextView(getContext(), bottomBar2, "", barWidth, 1, 0, barHeight - 1, 1);
        baseView.setBackgroundColor(Color.rgb(215, 215, 215));
    }

    private void initTimeline() {
        // 宽 高
        int timelineWidth = screenWidth;
        // The time area takes all the height left below the button bar; on a 1920-pixel screen
        // with the wall ending at 868 and a 148-pixel bar top, the header starts at 868 and is
        // 1920 - 868 - bottomBarHeight2 tall.
        int timelineHeight = screenHeight - topOffset2 - bottomBarHeight2;
        int tliHeight = timelineHeight - currentWindow - anchorOffset;
        int baseBarHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
        channelMask = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        // 背景头布局
        headerLayout = addLayout(getContext(), anchorView, timelineWidth, timelineHeight, 0, topOffset2);
        // 当天零点
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date date = calendar.getTime();
        if (playbackTime != 0) {
            date = new Date(playbackTime);
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
        }
        calendarHost = new FrameLayout(getContext());
        // Top to bottom: calendar host from anchorOffset, then the time label at tliHeight, then
        // the time bar at timelineHeight - currentWindow. The time label's bottom edge, tliHeight +
        // anchorOffset, equals timelineHeight - currentWindow.
        headerLayout.addView(calendarHost, new AbsoluteLayout.LayoutParams(timelineWidth, tliHeight - anchorOffset, 0, anchorOffset));
        // 时间布局
        progressContainer = addLayout(getContext(), headerLayout, timelineWidth, anchorOffset, 0, tliHeight);
        progressContainer.setId(4101);
        progressContainer.setBackgroundColor(colorB);

        clockText = addTextView(getContext(), progressContainer, "", getResources().getColor(R.color.common_text), ScreenMetrics.textSize, Gravity.CENTER, timelineWidth, anchorOffset, 0, 0, 1);

        //添加一条分割线
        dividerLine = addTextView(getContext(), headerLayout, "", timelineWidth, 1, 0, 0, 1);
        dividerLine.setBackgroundColor(getResources().getColor(R.color.common_line));

        //添加一条分割线
        bottomLine = addTextView(getContext(), headerLayout, "", timelineWidth, 1, 0, tliHeight - 1, 1);
        bottomLine.setBackgroundColor(getResources().getColor(R.color.common_line));

        //添加一条分割线
        bottomDivider = addTextView(getContext(), headerLayout, "", timelineWidth, 1, 0, timelineHeight - currentWindow - 1, 1);
        bottomDivider.setBackgroundColor(getResources().getColor(R.color.common_line));

        // 时间滚轴栏
        menuHost = new PlaybackTimeBar(getContext());
        menuHost.setLayoutParams(new AbsoluteLayout.LayoutParams(timelineWidth, currentWindow, 0, timelineHeight - currentWindow));
        menuHost.layoutSizes();
        menuHost.setOrientation(LinearLayout.VERTICAL);
        menuHost.setCurrentDate(date);
        // Dividing by 1000 and multiplying back drops the milliseconds, so the bar's start is a
        // whole second; the subtraction of 0 changes nothing.
        Date startDate = new Date(((date.getTime() / 1000) - 0) * 1000);
        menuHost.setStartDate(startDate);
        // 进度定位到当天中午
        menuHost.setProgress((date.getTime() / 1000 + 12 * 60 * 60) - (startDate.getTime() / 1000));
        menuHost.setColors(colorB, backgroundColor, textColor);
        menuHost.setOnSeekBarChangeListener(new PlaybackTimeBar.OnSeekBarChangeListener() {
            @Override
            public void onZoomStart(PlaybackTimeBar seekbar) {
                audioOn = true;
                cancelAutoHide();
            }

            @Override
            public void onProgressChanging(PlaybackTimeBar seekbar, float x, float y, long progress, int touchCount) { // 正在拖动
                seekSecond = (int) progress;
                audioOn = true;
                cancelAutoHide();
                // 当前进度转化为时间
                String timeStr = seekbar.formatTime(seekbar.getProgress());
                if (clockText != null) {
                    if ((dragging || !isRemote)) {
                        clockText.setText(timeStr);
                    } else {
                        String dateStr = timeStr.substring(0, timeStr.indexOf(" "));
                        String clockStr = timeStr.substring(timeStr.indexOf(" ") + 1);
                        clockText.setText(dateStr + separator + clockStr);
                    }
                }
                // 本地显示图片预览
                if (!isRemote) {
                    if (previewPanel != null && gallery != null) {
                        if (previewPanel.getVisibility() == View.INVISIBLE) {
                            previewPanel.setVisibility(View.VISIBLE);
                            previewPanel.bringToFront();
                        }
                        if (!isInTimeRange((long) seekSecond)) {
                            errorText.setVisibility(View.VISIBLE);
                        } else {
                            errorText.setVisibility(View.INVISIBLE);
                            int index = findIndexByTime((long) seekbar.getProgress() + (seekbar.getStartDate().getTime() / 1000));
                            gallery.setSelection(index);
                            galleryAdapter.setSelectedIndex(index);
                        }
                    }
                } else {
                    // 触摸数量>=2个
                    if (touchCount >= 2) {
                        if (previewPanel != null && previewPanel.getVisibility() == View.VISIBLE) {
                            previewPanel.setVisibility(View.INVISIBLE);
                        }
                        if (playbackHelper != null) {
                            playbackHelper.setCurrentTime(0);
                        }
                    } else {
                        // One finger on a single window of a type-10 device shows the strip: no
                        // recording there gives the no-data text; a recording with thumbnails
                        // already held hides the circle; otherwise the circle shows, and the
                        // no-data text too if the gallery is empty. The pictures themselves are
                        // only fetched on a long press.
                        if (isTypeTenServer()) {
                            if (playbackHelper != null) {
                                if (PlaybackPanel.this.calendar != null && PlaybackPanel.this.calendar.isShowing()) {
                                    PlaybackPanel.this.calendar.dismiss();
                                }
                                if (previewPanel.getVisibility() == View.INVISIBLE) {
                                    previewPanel.setVisibility(View.VISIBLE);
                                    previewPanel.bringToFront();
                                }
                                if (!isRecordAvailable((long) seekSecond)) {
                                    alarmIcon.setVisibility(View.INVISIBLE);
                                    errorText.setVisibility(View.VISIBLE);

                                } else {
                                    errorText.setVisibility(View.INVISIBLE);
                                    if (playbackHelper.isTimeAvailable((long) seekSecond)) {
                                        alarmIcon.setVisibility(View.INVISIBLE);
                                    } else {
                                        alarmIcon.setVisibility(View.VISIBLE);
                                        // 图库数为0时
                                        if (galleryAdapter.getCount() == 0) {
                                            errorText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(PlaybackTimeBar seekBar, long progress, int touchCount) { // 停止拖动
                Logger.debug("-----------onStopTrackingTouch-------------");
                if (previewPanel != null && previewPanel.getVisibility() == View.VISIBLE) {
                    previewPanel.setVisibility(View.INVISIBLE);
                }

                // Releasing the bar always hides the strip and clears the fetch mark, even when
                // the release is then ignored.
                if (playbackHelper != null)
                    playbackHelper.setCurrentTime(0);

                if (seekBar == null || playbackController == null) {
                    return;
                }

                if (!dragging) {
                    scheduleAutoHide();
                }

                // A progress of 0 is ignored, so the windows are not sent to 1970 when the bar
                // reports no position.
                if (progress == 0) {
                    return;
                }

                Date lastProgessDate = seekBar.getCurrentDate();
                if (lastProgessDate == null) {
                    return;
                }

                // offset is the release point in seconds from the day's start; when it is beyond
                // lastIndex the direction becomes 5122 and the bar is set to that offset,
                // otherwise the direction stays 5121.
                int dir = 5121;
                long offset = progress - (seekBar.getStartDate().getTime() / 1000);
                if (offset > lastIndex) {
                    dir = 5122;
                    seekBar.setProgress(offset);
                }

                VideoView cameraView;
                Date currentDate;
                int windowCount = playbackController.getSplitMode();
                // In playbackMode, in full screen or with a single window only the selected window
                // gets the direction, and in playbackMode the loop stops after the first pass.
                for (int i = 0; i < windowCount; i++) {
                    if (ScreenMetrics.playbackMode || playbackController.isFullScreen() || windowCount == 1) {
                        cameraView = playbackController.getSelectedWindow();
                    } else {
                        cameraView = playbackController.getWindow(i);
                    }

                    if (cameraView != null) {
                        // 设置滑动方向
                        cameraView.setMoveDirectionType(dir);
                    }
                    if (ScreenMetrics.playbackMode) {
                        break;
                    }
                }

                // progress is in seconds since 1970, so the calendars and the clock follow the
                // released time.
                currentDate = new Date(progress * 1000);
                if (PlaybackPanel.this.calendar != null) {
                    PlaybackPanel.this.calendar.setDate(currentDate);
                    calendarView2.setDate(currentDate);
                }

                if (clockText != null) {
                    clockText.setText(ScreenMetrics.createDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate));
                    String s = clockText.getText().toString();

                    if (!dragging && isRemote) {
                        s = s.substring(0, s.indexOf(" ")) + separator + s.substring(s.indexOf(" ") + 1);
                    }
                    clockText.setText(s);
                }

                // Comparing the formatted days decides between searching and seeking: dragging a
                // remote bar from 23:59 past midnight gives a new day string, so applyDate
                // searches the next day's recordings; within the same day the windows only seek.
                String currentDay = ScreenMetrics.createDateFormat("yyyy-MM-dd").format(currentDate);
                String lastDay = ScreenMetrics.createDateFormat("yyyy-MM-dd").format(lastProgessDate);

                // 判断日期不同
                if (isRemote && !currentDay.equals(lastDay)) {
                    applyDate(currentDate);
                    audioOn = false;
                } else {
                    seekTo(progress);
                    audioOn = false;
                }
            }

            @Override
            public void onLongPress() { // 长按发生时
                Logger.debug("----------1-------onLongPressed-------------");
                // 不是远程 不进入后面逻辑
                if (!isRemote) return;
                // 多点触控时视为缩放
                if (menuHost != null && menuHost.getPointCount() != 1) {
                    if (previewPanel != null && previewPanel.getVisibility() == View.VISIBLE) {
                        previewPanel.setVisibility(View.INVISIBLE);
                    }

                    if (playbackHelper != null)
                        playbackHelper.setCurrentTime(0);

                    return;
                }


                if (!isRecordAvailable((long) seekSecond)) {
                    return;
                }

                if (isTypeTenServer() && playbackHelper != null) {
                    if (!playbackHelper.isTimeAvailable((long) seekSecond)) {
                        // Any pending reply is dropped, the held frames cleared and the new time
                        // marked before the request, so the strip only fills with pictures of this
                        // time.
                        stopThumbnail();
                        playbackHelper.resetFrames();
                        playbackHelper.setCurrentTime((long) seekSecond);
                        requestThumbnail(seekSecond, 0);
                    }
                }
            }

            @Override
            public void onTouchDown(PlaybackTimeBar seekBar, float x, float y) { // 按下时

                // Touching the bar sets audioOn at once, before any drag, so a window's progress
                // report cannot move the bar from under the finger.
                audioOn = true;
                cancelAutoHide();
            }

            @Override
            public void onZoomEnd(PlaybackTimeBar seekBar, float distance) { // 缩放停止
                Logger.debug("-----------onStopZoom-------------");
                if (!dragging) {
                    cancelAutoHide();
                    scheduleAutoHide();
                }
                audioOn = false;
            }
        });
        headerLayout.addView(menuHost);

        // Local playback shows a fixed, unzoomable bar opened at noon, 43200 seconds into the day.
        if (!isRemote) { // 是本地
            menuHost.setCanZoom(false);
            menuHost.setScale(120.0F);
            menuHost.setProgress(43200F);

            clockText.setText(menuHost.formatTime(menuHost.getProgress()));
        } else {
            // Remote playback with a given time opens the bar there: a playbackTime at 09:30 of
            // the day shown gives progress 34200.
            if (playbackTime > 0) {
                menuHost.setProgress(playbackTime / 1000 - (menuHost.getStartDate().getTime() / 1000));
            }

            clockText.setText(menuHost.formatTime(menuHost.getProgress()));
        }
    }

    /**
     * Builds the channel-list area, which starts right under the button bar (topOffset2 +
     * topOffset) and covers the rest of the screen, over the time area.
     */
    private void initPlaybackView() {
        int width = screenWidth;
        int height = screenHeight - topOffset2 - bottomBarHeight2 - topOffset;
        bottomBar3 = addLayout(getContext(), anchorView, width, height, 0, topOffset2 + topOffset);
        bottomBar3.setBackgroundColor(Color.WHITE);
        statusText = addTextView(getContext(), bottomBar3, "", width, 1, 0, 0, 1);
        statusText.setBackgroundColor(Color.rgb(215, 215, 215));

        if (portrait == true) {
            // The devices' live frames and replies stay the live page's (this page's come as playback).
            channelSelector = new ServerListViewLayout(getContext(), this, mainController.liveViewPanel, anchorView, mainController, true);
            // The list starts one pixel down and is one pixel shorter, leaving the grey line at
            // the top visible.
            channelSelector.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - 1, 0,1));
            channelSelector.initLayout(true);
            // The list opens with the selected window's channel marked, which is why the video
            // wall must be built before this method runs.
            channelSelector.refreshChannelViews(true, getSelectChannelPosition());
            bottomBar3.addView(channelSelector);
        }
        // The area starts hidden; closeAllChannels shows it and closeDeviceLayout hides it again.
        bottomBar3.setVisibility(View.INVISIBLE);
    }

    // ---- the panel's construction, and the members its parts call

    /** Handles the panel's messages: 5377 hides the controls, 5379 shows the thumbnails found. */
    private Handler handler;
    /** Hides the controls (message 5377) a while after the last touch. */
    private final MessageRunnable autoHideTask = new MessageRunnable();
    /** Whether the windows' playback is paused (the play button). */
    private boolean isPaused;
    /** The speeds the rate button goes through (percent of real time), and the one chosen. */
    private static final int[] SPEEDS = {100, 200, 400, 25, 50};
    /**
     * Runs parallel to SPEEDS: the same speedIndex chooses the rate sent to the clients and the
     * label shown, so both arrays must keep the same order and length.
     */
    private static final String[] SPEED_NAMES = {"1x", "2x", "4x", "1/4x", "1/2x"};
    private int speedIndex;
    /** The channel whose thumbnails were asked last (-1 none); thumbnails of another are dropped. */
    private int thumbnailChannel = -1;
    /** The seconds (since 1970) the last thumbnail request covers; thumbnails outside are dropped. */
    private long thumbnailStart;
    /**
     * The end of the thumbnail request, in seconds since 1970; together with thumbnailStart it
     * bounds the pictures onThumbnailsFound keeps.
     */
    private long thumbnailEnd;
    /** The clients that were given this panel as their playback callback. */
    private final ArrayList<ServerClient> callbackClients = new ArrayList<ServerClient>();

    /**
     * The playback page over the live page: remote playback (isRemote) of the channels given to
     * playChannels, or local playback; playbackTime (ms since 1970, 0 for today) chooses the day
     * and where on it the time bar opens.
     */
    public PlaybackPanel(Context context, MainViewActivity activity, boolean isRemote, long playbackTime) {
        super(context, activity);
        this.isRemote = isRemote;
        this.playbackTime = playbackTime;
        // Fixed before any layout is built, since playChannels and getMaxChannelCount read it.
        channelWindowCount = isRemote ? 16 : 1;
        lock = new Object();
        // The handler is bound to the main looper and created before the init methods, so the
        // auto-hide and the replies posted from onClientData always run on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5377:
                        hideControls();
                        break;
                    case 5379:
                        if (galleryAdapter != null) {
                            galleryAdapter.updateThumbnails((ArrayList) msg.obj);
                        }
                        break;
                }
            }
        };
        screenWidth = ScreenMetrics.screenWidth;
        screenHeight = ScreenMetrics.screenHeight;
        // Each size scales a design value by the screen: heights against 1136, widths against 640.
        // A design title height of 88 on a 1920-pixel-tall screen gives 88 * 1920 / 1136 = 148.
        topOffset = screenHeight * Dimens.titleHeight / 1136;
        iconSize = screenWidth * Dimens.iconSize / 640;
        dateSize = iconSize;
        buttonSize = screenHeight * Dimens.buttonSize / 1136;
        currentWindow = screenHeight * Dimens.panelHeight / 1136;
        anchorOffset = screenHeight * Dimens.rowHeight / 1136;
        colorB = getResources().getColor(R.color.common_background);
        backgroundColor = getResources().getColor(R.color.playback_middle_bg);
        textColor = getResources().getColor(R.color.common_text);
        // Routes every button click through onControlClick by the view's id, so one method decides
        // what each id does.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onControlClick(v.getId());
            }
        };
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && v.getId() == 4107) {
                    closeAllChannels();
                }
                return true;
            }
        };
        setBackgroundColor(colorB);
        // Read once here; the layout is built for the orientation the page opens in.
        portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // The root layout must exist before the init calls, which all add to it. The order
        // matters: initTimeline needs topOffset2 from initVideoWall, initCalendar needs
        // calendarHost and menuHost from initTimeline, and the round buttons come last so they are
        // drawn over the video.
        anchorView = addLayout(context, this, screenWidth, screenHeight, 0, 0);
        initTitleBar();
        initVideoWall();
        initControlBar();
        initTimeline();
        initPlaybackView();
        initCalendar();
        initPreview();
        initCloseAllButton();
        initAlarmButton();
    }

    /** The day picker in the space between the buttons and the time, and the day over the video. */
    private void initCalendar() {
        calendar = new DatePicker(getContext(), new DatePicker.OnDateListener() {
            @Override
            public void onDateSelected(Date date) {
                // Choosing a day runs applyDate, which moves the bar to that day and searches the
                // windows' recordings of it.
                applyDate(date);
            }
        });
        calendarHost.addView(calendar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        calendar.setDate(menuHost.getStartDate());
        calendarView2 = new ZoomPanel(getContext());
        // Half the screen wide and half the clock strip tall, placed at the side margin just below
        // the title bar, so the day reads over the top-left corner of the video.
        anchorView.addView(calendarView2, new AbsoluteLayout.LayoutParams(screenWidth / 2, anchorOffset / 2,
                Dimens.margin * screenWidth / 640, topOffset));
        calendarView2.setDate(menuHost.getStartDate());
    }

    /** The thumbnails shown over the bottom of the video while the time bar is dragged. */
    private void initPreview() {
        // The strip is one sixth of the screen width and sits so its bottom edge meets the bottom
        // of the video; on a 1080-pixel screen it is 180 tall and each thumbnail 180 * 16 / 9 =
        // 320 wide.
        int h = screenWidth / 6;
        previewPanel = addLayout(getContext(), anchorView, screenWidth, h, 0, topOffset2 - h);
        previewPanel.setBackgroundColor(Color.argb(178, 0, 0, 0));
        previewPanel.setVisibility(View.INVISIBLE);
        gallery = new Gallery(getContext());
        galleryAdapter = new CaptureThumbAdapter(getContext(), new ArrayList<FrameInfo>(), h * 16 / 9, h);
        gallery.setAdapter(galleryAdapter);
        previewPanel.addView(gallery, new AbsoluteLayout.LayoutParams(screenWidth, h, 0, 0));
        errorText = addTextView(getContext(), previewPanel, getResources().getString(R.string.Playback_Search_NoData),
                Color.WHITE, ScreenMetrics.textSize, Gravity.CENTER, screenWidth, h, 0, 0, 1);
        errorText.setVisibility(View.INVISIBLE);
        // The circle is centred in the strip, in front of the gallery and the no-data text because
        // it is added after them.
        alarmIcon = addLayout(getContext(), previewPanel, iconSize, iconSize, (screenWidth - iconSize) / 2, (h - iconSize) / 2);
        alarmIcon.setBackgroundResource(R.drawable.background_circle);
        alarmIcon.setVisibility(View.INVISIBLE);
        playbackHelper = new PlaybackHelper();
    }

    /**
     * Plays channels: each entry a device's address with its channel (channelNo), or with its
     * channels (playerIndexes, as PlayerManager.getPlayerDevice lists the live windows); one
     * window each, up to 16. The day shown is searched; each window plays from its first
     * recording (or from the panel's playbackTime on that day).
     */
    public void playChannels(ArrayList<DeviceInfo> devices, int windowCount) {
        if (playbackController == null || devices == null) {
            return;
        }
        // Whatever plays is closed and its windows released first, so the new channels fill the
        // wall from window 0.
        onPlaybackClose();
        ArrayList<DeviceInfo> channels = new ArrayList<DeviceInfo>();
        for (DeviceInfo entry : devices) {
            // An entry with no player indexes is played as its own channel; an entry with indexes
            // is not added itself but expands into one channel per index at the same address.
            if (entry.playerIndexes.isEmpty()) {
                channels.add(entry);
            }
            for (Integer index : entry.playerIndexes) {
                DeviceInfo channel = new DeviceInfo();
                channel.address = entry.address;
                channel.channelNo = index;
                channels.add(channel);
            }
        }
        // channelCount is capped at the wall's size, so any channels past 16 remotely, or past 1
        // locally, are left out.
        channelCount = Math.min(channels.size(), channelWindowCount);
        // The split grows with the channels: 1 gives 1, 2 to 4 give 4, 5 to 9 give 9, more give
        // 16, so 6 channels open a 9-window split; the caller's windowCount wins when it is
        // larger.
        int split = channelCount <= 4 ? resolveStep(channelCount) : channelCount <= 9 ? 9 : 16;
        playbackController.setSplitMode(Math.max(split, windowCount), false);
        for (int i = 0; i < channelCount; i++) {
            VideoView player = playbackController.getWindow(i);
            DeviceInfo device = ScreenMetrics.deviceManager.findDevice(channels.get(i).address, true);
            // A channel whose device is not in the device list or has no client leaves its window
            // empty, and that window then drops out of playingWindows.
            if (player == null || device == null || device.client == null) {
                continue;
            }
            playbackController.bindWindow(device.deviceSn, device.client, channels.get(i).channelNo, player, device.address);
            // Playback stays off until onRecordsFound knows where the recordings start.
            player.setPlayBackState(false);
            player.setDeviceMode(4608);
            player.setEventMode(ScreenMetrics.getEventMode());
            player.setCanColorShow(false);
            player.setCanPtzShow(false);
            player.setPlaybackRecordIndex(false);
            player.setLowLatency(false);
            // Each client is listed once, so onBackPressed can remove this panel as its playback
            // callback exactly once.
            device.client.setPlaybackCallback(this);
            if (!callbackClients.contains(device.client)) {
                callbackClients.add(device.client);
            }
        }
        // Reading the windows' devices clears the channels the windows closed last, whose frames
        // they refuse until then.
        playbackController.getPlayerDevice();
        // The search covers the day the bar shows, and its replies start the playback.
        applyDate(menuHost.getStartDate());
    }

    /** The windows that play a channel: all of the split, or the selected one alone. */
    private ArrayList<VideoView> playingWindows() {
        ArrayList<VideoView> list = new ArrayList<VideoView>();
        if (playbackController == null) {
            return list;
        }
        int windowCount = playbackController.getSplitMode();
        for (int i = 0; i < windowCount; i++) {
            // In playbackMode or a single split each pass returns the selected window, and the
            // contains check keeps it once; windows with channel -1 or no client are left out, so
            // every caller can use getServerClient without a null check.
            VideoView window = ScreenMetrics.playbackMode || windowCount == 1
                    ? playbackController.getSelectedWindow() : playbackController.getWindow(i);
            if (window != null && window.getPlayerIndex() != -1 && window.getServerClient() != null
                    && !list.contains(window)) {
                list.add(window);
            }
        }
        return list;
    }

    /**
     * Shows the day of date on the time bar and the calendars, and searches the windows' channels'
     * recordings of that day; the replies (onClientData) start the playback.
     */
    private void applyDate(Date date) {
        if (menuHost == null) {
            return;
        }

        Logger.log("DateResponse time " + ScreenMetrics.createDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        // The caller's Date is copied before its hours are cleared, so the date passed in is not
        // changed.
        Date time = new Date(date.getTime());
        time.setHours(0);
        time.setMinutes(0);
        time.setSeconds(0);
        // Drops the milliseconds setHours and friends leave, so 00:00:00.734 becomes 00:00:00.000
        // and the day start is a whole second, as onRecordsFound and showRecords assume.
        time = new Date(time.getTime() / 1000 * 1000);

        menuHost.setStartDate(time);
        menuHost.setCurrentDate(time);
        // The bar's recordings are cleared until the new day's reply arrives.
        menuHost.setPlaybackTime(null);
        if (calendar != null) {
            calendar.setDate(time);
        }
        if (calendarView2 != null) {
            calendarView2.setDate(time);
        }

        if (playbackController == null) {
            return;
        }
        ArrayList<ServerClient> clients = new ArrayList<ServerClient>();
        // Every window's playback is closed and its queue cleared before searching, so frames of
        // the old day are not shown after the new one opens.
        for (VideoView window : playingWindows()) {
            window.getServerClient().closePlayback(window.getPlayerIndex());
            window.setPlayBackState(false);
            window.clearDecodeQueue();
            if (!clients.contains(window.getServerClient())) {
                clients.add(window.getServerClient());
            }
        }
        // One search per client, listing all of its windows' channels; the windows stay bound, so
        // playingWindows still returns them when the reply comes back to onRecordsFound.
        for (ServerClient client : clients) {
            ArrayList<Integer> channels = new ArrayList<Integer>();
            for (VideoView window : playingWindows()) {
                if (window.getServerClient() == client) {
                    channels.add(window.getPlayerIndex());
                }
            }
            client.searchRecords(channels, time.getTime() / 1000);
        }
        updateButtons();
    }

    /**
     * A RECORDS reply: each window of the client gets its channel's recordings and plays from the
     * first (or from playbackTime when it falls on the day), or says the day has none.
     */
    private void onRecordsFound(ServerClient client, byte[] data, int length) {
        // The day start in seconds since 1970, which both the playbackTime check and the bar's
        // progress are measured from.
        long day = menuHost.getStartDate().getTime() / 1000;
        for (VideoView window : playingWindows()) {
            if (window.getServerClient() != client) {
                continue;
            }
            // Each window parses the same reply for its own channel, so one reply serves all
            // windows of a client.
            ArrayList<PlaybackSegment> records = ServerClient.parseRecords(data, length, window.getPlayerIndex());
            window.setPlaybackInfos(records);
            if (records.isEmpty()) {
                window.showNoData();
                continue;
            }
            long start = records.get(0).startTime;
            // playbackTime only counts when it falls on the day shown. With the day starting at D
            // and a first recording at D + 3600, a playbackTime of D + 7200 starts at D + 7200,
            // while D + 1800 starts at the recording, D + 3600.
            if (playbackTime / 1000 >= day && playbackTime / 1000 < day + 86400) {
                start = Math.max(start, playbackTime / 1000);
            }
            // The window keeps its play time in microseconds, so seconds are multiplied by
            // 1000000.
            window.setPlayTime(start * 1000000);
            window.setPlayBackState(!isPaused);
            client.openPlayback(window.getPlayerIndex(), start);
            // Speed and pause are applied again to each new session, so a day change keeps the
            // rate and paused state the user chose.
            client.setPlaybackSpeed(window.getPlayerIndex(), SPEEDS[speedIndex]);
            // When paused the session is opened, paused at once and stepped one frame, so the
            // window shows a still picture at the start time instead of staying blank.
            if (isPaused) {
                client.pausePlayback(window.getPlayerIndex(), true);
                client.stepPlayback(window.getPlayerIndex());
            }
            window.startNoDataTimer();
            // Only the selected window moves the bar and the clock, as onWindowProgress also does.
            if (window == playbackController.getSelectedWindow()) {
                menuHost.setProgress(start - day);
                clockText.setText(menuHost.formatTime(menuHost.getProgress()));
            }
        }
        showRecords(playbackController.getSelectedWindow());
        updateButtons();
    }

    /** The time bar shows window's recordings (seconds from the day's start). */
    private void showRecords(VideoView window) {
        if (menuHost == null || window == null) {
            return;
        }
        long day = menuHost.getStartDate().getTime() / 1000;
        ArrayList<PlaybackSegment> shown = new ArrayList<PlaybackSegment>();
        for (PlaybackSegment record : window.getPlaybackInfosForType()) {
            // Recordings come in seconds since 1970 and the bar counts from the day's start, so a
            // recording from D + 3600 to D + 5400 shows as 3600 to 5400.
            shown.add(new PlaybackSegment(record.startTime - day, record.endTime - day, record.type));
        }
        menuHost.setPlaybackTime(shown);
    }

    /** The buttons are usable while a window has recordings to play; the play button shows pause while playing. */
    private void updateButtons() {
        boolean ready = false;
        for (VideoView window : playingWindows()) {
            // The page counts as ready when any one playing window has recordings, even if the
            // others have none.
            ready |= !window.getPlaybackInfosForType().isEmpty();
        }
        if (!ready) {
            playButton.setBackgroundResource(R.drawable.playback_play_disable);
            rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
            forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);
        } else {
            playButton.setBackgroundResource(isPaused ? R.drawable.playback_play : R.drawable.playback_pause);
            rewindButton.setBackgroundResource(R.drawable.playback_rewind);
            forwardButton.setBackgroundResource(R.drawable.playback_forward);
            singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_lan);
        }
        // This tag is the gate that onControlClick and the single-frame touch listener read, so it
        // must be set on every call, ready or not.
        singleFrameButton.setTag(ready);
        // dateLayout exists only in remote playback, so the speed label is set there alone.
        if (dateLayout != null) {
            dateLayout.setVisibility(ready ? View.VISIBLE : View.GONE);
            clarityButton2.setText(SPEED_NAMES[speedIndex]);
        }
    }

    /** The control buttons (their ids): play or pause, the previous or next recording, the speed. */
    private void onControlClick(int id) {
        // Every click keeps the controls up for another five seconds, even while the buttons are
        // disabled.
        cancelAutoHide();
        scheduleAutoHide();
        if (!(Boolean) singleFrameButton.getTag()) {
            return;
        }
        switch (id) {
            case 4096:
                // Pausing toggles all playing windows together, each through its own client.
                isPaused = !isPaused;
                for (VideoView window : playingWindows()) {
                    window.getServerClient().pausePlayback(window.getPlayerIndex(), isPaused);
                    window.setPlayBackState(!isPaused);
                }
                break;
            case 4097:
            case 4098: {
                // The jump targets come from the selected window's recordings, and seekTo then
                // moves every playing window to that time.
                VideoView window = playbackController.getSelectedWindow();
                long now = (long) menuHost.getProgress() + menuHost.getStartDate().getTime() / 1000;
                long target = -1;
                for (PlaybackSegment record : window.getPlaybackInfosForType()) {
                    // Previous takes the last recording in list order that starts more than one
                    // second before now; next takes the first that starts after now. With starts
                    // at 100, 500 and 900 and now at 520, previous gives 500 and next 900; at now
                    // 501, 500 is not more than a second back, so previous gives 100.
                    if (id == 4097 && record.startTime < now - 1) {
                        target = record.startTime;
                    } else if (id == 4098 && record.startTime > now && target == -1) {
                        target = record.startTime;
                    }
                }
                if (target != -1) {
                    // The bar and the clock move before the seek, so they show the target even
                    // before the windows report progress.
                    menuHost.setProgress(target - menuHost.getStartDate().getTime() / 1000);
                    clockText.setText(menuHost.formatTime(menuHost.getProgress()));
                    seekTo(target);
                }
                break;
            }
            case 4105:
                // The speed cycles 100, 200, 400, 25, 50 and back to 100, and the rate goes to
                // every playing window.
                speedIndex = (speedIndex + 1) % SPEEDS.length;
                for (VideoView window : playingWindows()) {
                    window.getServerClient().setPlaybackSpeed(window.getPlayerIndex(), SPEEDS[speedIndex]);
                }
                break;
        }
        updateButtons();
    }

    /** Every window playing goes to position (seconds since 1970). */
    private void seekTo(long position) {
        for (VideoView window : playingWindows()) {
            // Queued frames are dropped and the play time reset first, so nothing from before the
            // seek is shown after it.
            window.clearDecodeQueue();
            window.setPlayTime(position * 1000000);
            window.getServerClient().seekPlayback(window.getPlayerIndex(), position);
            // A paused window would otherwise keep its old picture, so it is stepped one frame at
            // the new position.
            if (isPaused) {
                window.getServerClient().stepPlayback(window.getPlayerIndex());
            }
        }
    }

    /** The single-frame button: the playback pauses, and the windows show their next frame. */
    private void stopPlaybackTasks() {
        if (!isPaused) {
            // Going through onControlClick pauses every window and updates the play button; the
            // gate passes because this method is only reached from the single-frame button once
            // the tag is true.
            onControlClick(4096);
        }
        for (VideoView window : playingWindows()) {
            window.getServerClient().stepPlayback(window.getPlayerIndex());
        }
    }

    public boolean isPlaybackReady() {
        if (playbackController == null) {
            return false;
        }

        VideoView player = playbackController.getSelectedWindow();
        if (player == null) {
            return false;
        }

        // The selected window must be bound to a channel and have recordings; only then does the
        // single-frame button react.
        return player.getPlayerIndex() != -1 && !player.getPlaybackInfosForType().isEmpty();
    }

    /**
     * True only for a single split whose selected window's client reports device type 10; the
     * thumbnail strip and the long press fetch depend on it.
     */
    public boolean isTypeTenServer() {
        if (playbackController.getSplitMode() == 1) {
            VideoView player = playbackController.getSelectedWindow();
            if (player.getServerClient() != null && player.getServerClient().getDeviceType() == 10) {
                return true;
            }
        }
        return false;
    }

    /** Whether the selected window's channel has a recording at seconds (since 1970). */
    private boolean isRecordAvailable(long seconds) {
        VideoView player = playbackController == null ? null : playbackController.getSelectedWindow();
        if (player == null) {
            return false;
        }
        for (PlaybackSegment record : player.getPlaybackInfosForType()) {
            // The interval is half-open: for a recording from 100 to 200, 100 counts and 200 does
            // not.
            if (record.startTime <= seconds && seconds < record.endTime) {
                return true;
            }
        }
        return false;
    }

    /** Local playback: whether seconds lies within the file's thumbnails. */
    private boolean isInTimeRange(long seconds) {
        int count = galleryAdapter == null ? 0 : galleryAdapter.getCount();
        // The first and last thumbnails bound the span, both ends included; timestamps are
        // milliseconds, so seconds are scaled by 1000 before comparing.
        return count > 0 && ((FrameInfo) galleryAdapter.getItem(0)).timestamp <= seconds * 1000
                && seconds * 1000 <= ((FrameInfo) galleryAdapter.getItem(count - 1)).timestamp;
    }

    /**
     * Asks the selected window's pictures around time1 (seconds since 1970): from one minute
     * before it, but not before the day's start, to one minute after; time2 is the end when not
     * 0. They come to onClientData.
     */
    public void requestThumbnail(int time1, int time2) {
        if (!isTypeTenServer()) {
            return;
        }
        VideoView vw = playbackController.getSelectedWindow();
        if (vw == null || vw.getPlayerIndex() == -1 || vw.getServerClient() == null) {
            return;
        }
        // The span starts a minute before time1 but never before the day's start, and ends a
        // minute after unless time2 is given. With time1 at D + 600 it covers D + 540 to D + 660
        // and asks for 120 / 10 + 1 = 13 pictures; at D + 30 it starts at D.
        long start = Math.max(time1 - 60, menuHost.getStartDate().getTime() / 1000);
        long end = time2 == 0 ? time1 + 60 : time2;
        // The channel and span are kept so onThumbnailsFound can drop replies that do not match
        // this request.
        thumbnailChannel = vw.getPlayerIndex();
        thumbnailStart = start;
        thumbnailEnd = end;
        vw.getServerClient().requestThumbnails(thumbnailChannel, start, (int) ((end - start) / 10) + 1, 10);
    }

    /** Thumbnails that come after this are dropped. */
    public void stopThumbnail() {
        // A channel of -1 makes onThumbnailsFound return before reading any reply.
        thumbnailChannel = -1;
    }

    /** A THUMBS reply: the pictures go to the helper and the gallery (message 5379). */
    private void onThumbnailsFound(byte[] data, int length) {
        if (thumbnailChannel == -1 || playbackHelper == null) {
            return;
        }
        // Each record is 12 bytes of header, an 8-byte little-endian time in seconds and a 4-byte
        // image length, followed by that many image bytes. With lengths 500 and 300 the records
        // start at 0 and 512 and the next would start at 824.
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(data, 0, length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        ArrayList<FrameInfo> frames = new ArrayList<FrameInfo>();
        for (int at = 0; at + 12 <= length; at += 12 + in.getInt(at + 8)) {
            // A negative length, or one running past the reply, ends the parse, so a damaged
            // record never makes decodeByteArray read outside the buffer.
            if (in.getInt(at + 8) < 0 || in.getInt(at + 8) > length - at - 12) {
                break;
            }
            // Pictures outside the requested span are skipped but still stepped over by the loop's
            // increment.
            if (in.getLong(at) < thumbnailStart || in.getLong(at) > thumbnailEnd) {
                continue;
            }
            FrameInfo frame = new FrameInfo();
            frame.index = frames.size();
            frame.channel = thumbnailChannel;
            frame.timestamp = in.getLong(at) * 1000;
            frame.bitmap = BitmapFactory.decodeByteArray(data, at + 12, in.getInt(at + 8));
            frames.add(frame);
        }
        playbackHelper.addFrames(frames);
        // The helper's whole frame list, not just this batch, goes to the gallery through message
        // 5379, which updateThumbnails applies.
        handler.obtainMessage(5379, playbackHelper.getFrames()).sendToTarget();
    }

    /** The title bar's tap: the buttons over the video hide, unless the time bar is held. */
    private void hideControls() {
        // Also run by message 5377 from the auto-hide; it returns early while the bar is held, so
        // the controls stay up during a drag or zoom.
        if (dragging || audioOn) {
            return;
        }
        if (closeAllParent != null) {
            closeAllParent.setVisibility(View.INVISIBLE);
        }
        if (alarmParent != null) {
            alarmParent.setVisibility(View.INVISIBLE);
        }
    }

    private void cancelAutoHide() {
        // removeCallbacks takes every queued post of autoHideTask, which is why callers cancel
        // before scheduling.
        handler.removeCallbacks(autoHideTask);
    }

    private void scheduleAutoHide() {
        // Five seconds after the last reset, message 5377 hides the round buttons.
        handler.postDelayed(autoHideTask, 5000);
    }

    /** The close-all button: every window's playback closes and the windows are emptied. */
    private void onPlaybackClose() {
        // Pending thumbnails are dropped first, so a reply arriving after the close does not fill
        // the strip.
        stopThumbnail();
        for (VideoView window : playingWindows()) {
            window.getServerClient().closePlayback(window.getPlayerIndex());
            window.setPlayBackState(false);
            window.setPlaybackInfos(new ArrayList<PlaybackSegment>());
            // Each window is released after its playback is closed and its recordings cleared, so
            // it leaves playingWindows for good.
            playbackController.releaseWindow(window);
        }
        menuHost.setPlaybackTime(null);
        updateButtons();
    }

    /** With no message to play, the panel goes back to count windows, empty. */
    private void resetPlaybackTo(int count) {
        // Everything is closed before the split changes, so the windows are empty when the new
        // layout shows.
        onPlaybackClose();
        playbackController.setSplitMode(resolveStep(count), false);
    }

    /** Back (or the title's back icon): the playbacks close and the panel leaves its parent, showing the live page. */
    @Override
    public void onBackPressed() {
        // The client list is copied and cleared before closing, so no late call adds to it while
        // the callbacks are removed.
        ArrayList<ServerClient> clients = new ArrayList<ServerClient>(callbackClients);
        callbackClients.clear();
        onPlaybackClose();
        for (ServerClient client : clients) {
            // Each client drops this panel as its playback callback, so replies that come after
            // the page leaves do not reach it.
            client.setPlaybackCallback(null);
        }
        cancelAutoHide();
        // Playback mode is cleared for the whole app as the page goes, since playingWindows and
        // the time bar read this shared flag.
        ScreenMetrics.playbackMode = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    // ---- ChannelCallback: what the devices of the windows report

    /** A played frame goes to the window that shows its channel. */
    @Override
    public void onFrameReceived(int channel, byte[] data, int length, long absoluteTime, boolean keyFrame, int width,
            int height, long relativeTime, ServerClient client, int frameSeq, int streamIndex, int codecType) {
        if (playbackController != null) {
            // Every argument goes to the window manager, which picks the window showing that
            // client's channel.
            playbackController.onStreamData(channel, data, length, absoluteTime, keyFrame, width, height, relativeTime,
                    client, frameSeq, streamIndex, codecType);
        }
    }

    /** Recordings (50) or thumbnails (53) found. */
    @Override
    public void onClientData(final ServerClient client, final int command, final byte[] data, final int length) {
        // The client may call from a network thread, so the reply is handled on the main thread
        // through the handler; other commands are ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (command == ServerClient.CMD_RECORDS) {
                    onRecordsFound(client, data, length);
                } else if (command == ServerClient.CMD_THUMBS) {
                    onThumbnailsFound(data, length);
                }
            }
        });
    }

    /**
     * The remaining channel callbacks are left empty: this page acts only on frames and on record
     * and thumbnail replies.
     */
    @Override
    public void onDeviceStatus(ServerClient client, DeviceInfo device, int status) {
    }

    @Override
    public void onRawData(byte[] data, int length, int tag, ServerClient client) {
    }

    @Override
    public void onCapture(byte[] data, CaptureFrame frame) {
    }

    @Override
    public void onProgress(int progress, int total) {
    }

    @Override
    public void onBuffer(byte[] data, int length) {
    }

    @Override
    public void onActiveChanged(boolean active) {
    }

    @Override
    public void onFlagChanged(boolean flag) {
    }

    @Override
    public void onClientEvent(ServerClient client, int event) {
    }

    @Override
    public void onClientStatus(ServerClient client, int status, int detail) {
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void onRawResponse(int command, byte[] data, int length) {
    }

    @Override
    public void onClientChanged(ServerClient client, int event) {
    }

    @Override
    public void onDeviceEvent(String peer, int command, int length, int status, boolean flag) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSessionUpdate(int source, int payloadType, int contentType, ServerClient client, int opcode, int token, int param) {
    }

    @Override
    public void onScaleChanged(double scale, boolean immediate) {
    }

    @Override
    public void onTextEvent(String text, int source, int length) {
    }

    @Override
    public void onDataChunk(int state, byte[] data, int length, long offset, long total) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onToggle(boolean enabled, String peer, int command) {
    }

    @Override
    public void onFaceConfig(String peer, int error, FaceModels.FaceConfig config) {
    }

    @Override
    public void onFaceSearchEvent(String peer, int error, FaceModels.FaceSearchResult result) {
    }

    @Override
    public void onFaceSearchResult(String peer, int error, FaceModels.FaceSearchResult result) {
    }

    @Override
    public void onFaceMatchResult(String peer, int error, FaceModels.FaceMatchResult result) {
    }

    @Override
    public void onClientPayload(ServerClient client, byte[] data, int length, int type) {
    }

    @Override
    public void onStatusChanged(String status, int style) {
    }

    @Override
    public void onPacket(String deviceId, int code, String action, byte[] payload, int size) {
    }

    @Override
    public void onCommandResponse(int commandId, byte[] data, int length) {
    }

    // ---- ControlCallback: the windows of the playback

    /** A window's played time (µs since 1970): the selected window's moves the time bar and the clock, unless the bar is held. */
    @Override
    public void onWindowProgress(final VideoView window, int splitIndex, final long timeStamp) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Reports from any window but the selected one, or while the bar is held, are
                // ignored, so the bar follows only one window and never fights the finger.
                if (audioOn || playbackController == null || window != playbackController.getSelectedWindow()) {
                    return;
                }
                // The report is in microseconds since 1970: D + 3600 seconds becomes progress 3600
                // on the bar.
                menuHost.setProgress(timeStamp / 1000000 - menuHost.getStartDate().getTime() / 1000);
                clockText.setText(menuHost.formatTime(menuHost.getProgress()));
            }
        });
    }

    /** The selected window's recordings show on the time bar. */
    @Override
    public void onWindowSelected(VideoView window) {
        showRecords(window);
    }

    @Override
    public boolean isPlayMessageEnabled() {
        // Returning false tells the windows that this page shows no play messages.
        return false;
    }

    @Override
    public void onPlayMessage(String text) {
    }

    @Override
    public void onPlayStarted(String windowAddress, String windowName) {
    }

    @Override
    public void onChannelAreaTap() {
    }

    @Override
    public void onChannelSwitchSlide(boolean direction) {
    }

    @Override
    public void onSlideSwitch(VideoView window, int count, boolean next) {
    }

    @Override
    public void onSlideSwitchDrag(boolean down, boolean right, int distance, boolean done) {
    }

    @Override
    public void onDragMove() {
    }

    @Override
    public void onSwapPrepare() {
    }

    @Override
    public void onDeleteDone() {
    }

    @Override
    public void onPlaybackChange(boolean checked) {
    }

    @Override
    public void onRecordClose(VideoView window) {
    }

    @Override
    public void onStartDecode() {
    }

    @Override
    public void onStopDecode() {
    }

    @Override
    public void onWindowAction(VideoView window) {
    }

    /** A window dragged off: its playback closes. */
    @Override
    public void onWindowDelete(VideoView window, ServerClient client, int channel) {
        // Only the client is told; the window's recordings stay as they were until playChannels or
        // onPlaybackClose clears them.
        if (client != null) {
            client.closePlayback(channel);
        }
    }

    @Override
    public void onWindowRelease(VideoView window) {
    }

    @Override
    public void onWindowSingleTap(VideoView window) {
    }

    @Override
    public void onWindowsChanged() {
    }

    @Override
    public void restartStream(VideoView window, ServerClient client, int channel, boolean open) {
    }

    @Override
    public void onPtzTouch(MotionEvent event) {
    }

    @Override
    public void onPtzAction(int code) {
    }

    @Override
    public void onPtzControl(boolean start, int selectedIndex, boolean isPPTZ) {
    }

    @Override
    public void onPtzStop() {
    }

    @Override
    public void onPresetCall(int position) {
    }

    @Override
    public void onCruiseControl(int index, boolean isUp) {
    }

    @Override
    public void onPtzClose() {
    }

    @Override
    public void onSaved() {
    }

    @Override
    public void onIrChangeFocus(boolean on) {
    }

    @Override
    public void onPtzLensControl(boolean pressing, int ptzMode, boolean up) {
    }

    @Override
    public void onLensControl(boolean pressing, int ptzMode, boolean up) {
    }

    @Override
    public void onPtzLensTapped() {
    }

    @Override
    public void onLensTapped() {
    }

    @Override
    public void onLensReset() {
    }

    @Override
    public void onManualFocus() {
    }

    @Override
    public void onShare(String filePath, String fileName) {
    }

    // ---- ServerListViewLayout.ServerListCallback

    @Override
    public void setChannelName(String sn, String name) {
    }

    /** A channel tapped in the list (sn its device's address): it plays with those playing, searched again on the day shown. */
    @Override
    public void addChannel(String sn, int channelNo, int index) {
        // The channels already playing are read first and the tapped one appended, so playChannels
        // reopens them all on the day shown; a windowCount of 0 lets the count alone choose the
        // split.
        ArrayList<DeviceInfo> channels = getDevicesByServer("");
        DeviceInfo channel = new DeviceInfo();
        channel.address = sn;
        channel.channelNo = channelNo;
        channels.add(channel);
        playChannels(channels, 0);
    }

    @Override
    public void setSelectedChannels(ArrayList<DeviceInfo> devices, int channelCount) {
        playChannels(devices, channelCount);
    }

    /** The channels the windows play (address and channel), of the device at deviceSn, or all for "". */
    @Override
    public ArrayList<DeviceInfo> getDevicesByServer(String deviceSn) {
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        for (VideoView window : playingWindows()) {
            // An empty deviceSn matches every window; otherwise only windows whose address equals
            // it are listed.
            if (deviceSn.equals("") || deviceSn.equals(window.getServerAddress())) {
                DeviceInfo channel = new DeviceInfo();
                channel.address = window.getServerAddress();
                channel.channelNo = window.getPlayerIndex();
                list.add(channel);
            }
        }
        return list;
    }

    @Override
    public boolean isInDropArea(int x, int y) {
        return false;
    }

    @Override
    public void onDeviceConnected(String deviceSn) {
    }

    @Override
    public void onDeviceBroken(String deviceSn) {
    }

    @Override
    public int findChannelIndex(int x, int y) {
        return -1;
    }

    @Override
    public void turnPage(boolean isLeftOrTop) {
    }

    @Override
    public void onDeviceSelected(String deviceSn) {
    }

    @Override
    public int getSelectChannelPosition() {
        // The selected window's channel marks the list entry; 0 stands in before the wall exists.
        return playbackController == null ? 0 : playbackController.getSelectedPlayerIndex();
    }

    @Override
    public void clearSearchText() {
    }

    @Override
    public void hidePopup() {
    }

    /** The list's close icon: the day and the time bar show again. */
    @Override
    public void closeDeviceLayout() {
        // Hiding the list uncovers the time area under it; nothing playing changes.
        bottomBar3.setVisibility(View.INVISIBLE);
    }

    @Override
    public DeviceInfo getCurrentDevice() {
        return null;
    }

    /** Close all (the page's buttons): the windows are emptied, and the channel list shows to choose others. */
    @Override
    public void closeAllChannels() {
        // The windows are emptied first; the list shows only in portrait, where it exists, so in
        // landscape this only closes.
        onPlaybackClose();
        if (channelSelector != null) {
            channelSelector.updateChannelView(false);
            bottomBar3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void prepareChannels() {
    }

    @Override
    public void addDevice(int direction) {
    }

    @Override
    public int getMaxChannelCount() {
        // The same cap playChannels applies, so the list cannot offer more channels than the wall
        // can show.
        return channelWindowCount;
    }

    // ---- DeviceCallback and ChannelCallback2

    @Override
    public void onCancel() {
    }

    @Override
    public void onPressed(int viewId) {
    }

    @Override
    public void onTouch(MotionEvent event) {
    }

    @Override
    public void onReleased(int viewId) {
    }

    @Override
    public void onClicked(int viewId) {
    }

    @Override
    public void onStateChanged(boolean selected, boolean pressed) {
    }

    @Override
    public void onItemClick(int id, String uuid) {
    }

    @Override
    public void onItemLongClick(int id, String uuid) {
    }

    @Override
    public void onItemAction(int position, int id, String tag, int resId, int status) {
    }

    @Override
    public void onPageUp() {
    }

    @Override
    public void onPageDown() {
    }

    class CaptureThumbAdapter extends BaseAdapter {
        /**
         * The items are copied into the adapter's own list, so changes to the caller's list later
         * do not reach the gallery.
         */
        public CaptureThumbAdapter(Context context, ArrayList<FrameInfo> items, int itemWidth, int itemHeight) {
            this.context = context;
            this.items.addAll(items);
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        /**
         * The whole list is replaced and the gallery redrawn; onThumbnailsFound sends the helper's
         * full frame list, so the strip always shows everything held.
         */
        public synchronized void updateThumbnails(ArrayList<FrameInfo> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public synchronized void replaceThumbnails(ArrayList<FrameInfo> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void setItemSize(int w, int h) {
            itemWidth = w;
            itemHeight = h;
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
        public void setSelectedIndex(int idx) {
            // Stores the index and redraws the gallery; the drag handler sets it together with the
            // gallery's own selection.
            selectedIndex = idx;
            notifyDataSetChanged();
        }

        /**
         * Layout params are reapplied on every call, so a size set through setItemSize also
         * reaches recycled views. The bitmap is set on every call, and only if it is present and
         * not recycled, because drawing a recycled Bitmap throws; otherwise the view is cleared.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;

            // A recycled view is reused as is, keeping its scale type; only a new ImageView needs
            // FIT_XY set.
            if (image == null) {
                image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            if (items.get(position).bitmap != null && items.get(position).bitmap.isRecycled() == false) {
                image.setImageBitmap(items.get(position).bitmap);
            } else {
                image.setImageBitmap(null);
            }

            image.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
            return image;
        }

        private Context context = null;
        private ArrayList<FrameInfo> items = new ArrayList<FrameInfo>();
        private int itemWidth = 0;
        private int itemHeight = 0;
        private int selectedIndex = 0;
    }

    /**
     * Finds the first thumbnail strictly later than seconds (since 1970), or the last one when
     * seconds is past the end. With timestamps of 10, 20 and 30 seconds, 15 gives 1, 35 gives 2
     * and 5 gives 0; an empty gallery gives 0.
     */
    private int findIndexByTime(long seconds) {
        if (this.galleryAdapter == null) {
            return 0;
        }
        long timeMs = seconds * 1000L;
        int found = 0;
        int index = this.galleryAdapter.getCount();
        for (int i = 0; i < index; ++i) {
            FrameInfo frame = (FrameInfo) this.galleryAdapter.getItem(i);
            if ((frame == null) || (frame.timestamp <= timeMs))
                continue;
            found = i;
            break;
        }
        // The end check needs more than one thumbnail; with a single one the loop's result stands.
        if ((index > 1)
                && (((FrameInfo) this.galleryAdapter.getItem(index - 1)).timestamp < timeMs)) {
            return index - 1;
        }
        return found;
    }

    public int resolveStep(int step) {
        // Maps a count of windows to a split: 0 or 1 give one window, anything larger gives four,
        // so playChannels handles counts above 4 itself.
        return step <= 1 ? 1 : 4;
    }
}
