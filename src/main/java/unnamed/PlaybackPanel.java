package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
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
import com.beldevo.network.RecorderInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements PlaybackView.PlaybackListener, PlaybackCallback, ChannelCallback, ServerListViewLayout.ServerListCallback, DeviceCallback, ChannelCallback2, ControlCallback {
    // 日期与时间之间的分隔符
    private static String separator = " ";
    AlarmOutView alarmOutView;
    private int bottomBarHeight2;
    private int backgroundColor;
    private int colorB;
    private int textColor;
    private TextView divider;
    private Button closeButton;
    private BaseView closeAllParent;
    private TextView closeAllIcon;
    private boolean autoPlay = false;
    private final int channelWindowCount;
    private final Object lock;
    private ReentrantLock bufferLock;
    private ArrayList<ChannelSlot> itemList;
    private ArrayList<ChannelSlot> items;
    private ReentrantLock listLock;
    private RecorderInterface recorder;
    private BaseView anchorView;
    // 标题栏
    private BaseView titleBar;
    // 播放部分布局
    private LiveVideoLayout playbackController;
    private BaseView bottomBar2;
    private BaseView headerLayout;
    private BaseView alarmLayout;
    private BaseView bottomBar3;
    private ServerListViewLayout channelSelector;
    private PlaybackView calendarPicker;
    private BaseView calendarPanel;
    private BaseView previewPanel;
    private BaseView progressContainer;
    // 报警按钮父布局
    private BaseView alarmParent;
    private TextView statusText;
    private TextView remoteLabel;
    // 标题文字
    private TextView dateLabel;
    // 全屏
    private TextView dateText;
    private TextView dateLabel2;
    private boolean dragging;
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
    private int bottomBarHeight;
    private int anchorOffset;
    private int iconSize2;
    private int sideMargin;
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
    private boolean audioOn;
    private TextView hardwareFailedLabel1;
    private TextView clarityButton2;
    private Button fishButton;
    private LinearLayout controlBar;
    // 倍速布局
    private ConstraintLayout dateLayout;
    private ConstraintLayout closeParent;
    private ConstraintLayout fishParent;
    private int lastIndex;
    private long playbackTime;
    private Gallery gallery;
    private CaptureThumbAdapter galleryAdapter;
    private FaceMessage channelState;
    private PlaybackHelper playbackHelper;
    private int seekSecond;
    private BaseView alarmIcon;
    private TextView errorText;
    private int channelCount;
    private View.OnClickListener clickListener;
    private View.OnTouchListener touchListener;

    /**
     * Only posts message 5377 to the handler, so the real work runs wherever that handler
     * processes it.
     */
    public class MessageRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    }

    public static class FrameInfo {
        public int index = 0;
        public int channel = 0;
        public long timestamp = 0;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int width = 0;
        public int height = 0;
    }

    /**
     * channelIndex stays -1 and name empty until a channel is assigned.
     */
    class ChannelSlot {
        public String name = "";
        public int channelIndex = -1;
    }

    private void playFromTime(long time) {

        if (channelIds.size() == 0) {
            return;
        }
        if (channelNameA == null) {
            return;
        }
        if (playbackController != null && mainController != null) {
            DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDevice(channelNameA, true);
            if (deviceInfo != null) {
                if (channelState == null) {
                    channelState = mainController.getFaceMessage();
                }
                // With no face message from the controller, the panel resets to the channel count
                // and nothing is played.
                if (channelState == null) {
                    resetPlaybackTo(channelIds.size());
                    return;
                }

                mainController.resetFaceSearch();

                ScreenMetrics.playbackMode = true;

                int channelIndex = 0;
                int splitIndex = 1;
                int faceIndex = 0;
                List<String> faceIds = new ArrayList<String>();

                // For face match and vfd messages the list is cut down to one id, so only one
                // playback window is opened.
                if (channelState.faceType.equals("FaceMatch") || channelState.faceType.equals("vfd")) {
                    faceIndex = 1;
                }
                faceIds.addAll(channelState.faceIds);

                if (faceIndex != 0 && faceIds.size() > 0) {
                    faceIds.clear();
                    faceIds.add(channelState.faceIds.get(2));
                }

                // At least one window is always opened, even when there are no face ids.
                channelIndex = faceIds.size();
                if (channelIndex == 0) channelIndex = 1;

                // 计算出需要开启几个播放窗口
                splitIndex = resolveStep(channelIndex);
                playbackController.setSplitMode(splitIndex, false);

                // Midnight of the requested day. It is passed as the stream type in seconds and
                // sets both calendars, so they show the day and not the exact time.
                Date startDate = new Date(time);
                startDate.setHours(0);
                startDate.setMinutes(0);
                startDate.setSeconds(0);

                // 循环开启所有视频
                for (int i = 0; i < channelIndex; i++) {
                    // 根据序号获取到视频画面
                    VideoView player = playbackController.getWindow(i);
                    if (player != null) {
                        player.setServerAddress(deviceInfo.serverAddress);
                        player.setServerName(deviceInfo.serverName);
                        player.setDeviceMode(4608);
                        player.setPlayBackState(true);
                        player.setEventMode(ScreenMetrics.getEventMode());
                        // 是否展示视频通道颜色
                        player.setCanColorShow(false);
                        // 是否展示云台控制
                        player.setCanPtzShow(false);
                        player.setPlaybackRecordIndex(false);
                        player.showAlertIcon();
                        player.setSingleStream(true);
                        // The pre-coded stream is asked for only with one window, one channel and
                        // preCodeMode 1.
                        player.setPreCodeStream(channelIndex == 1 &&
                                channelCount == 1 &&
                                ScreenMetrics.preCodeMode == 1);

                        player.setStreamType((int) (startDate.getTime() / 1000));
                        player.setPlayTime(time * 1000);
                        player.setPushTime(time * 1000);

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

                // The face message is used only once. Clearing it makes the next call fetch a
                // fresh one from the controller.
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
        // d2 scales the side margin from a 640 pixel wide design, and d3 centers the icon in the
        // title bar. A 88 pixel bar with a 40 pixel icon gives d3 = 24.
        int iconSize = dateSize;
        int d2 = Dimens.baseIconSize * ScreenMetrics.screenWidth / 640;
        int d3 = (topOffset - iconSize) / 2;

        titleBar = createContainer(getContext(), anchorView, screenWidth, topOffset, 0, 0);
        titleBar.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
        // A tap on the title bar hides the controls and stops auto-hide, except while dragging.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dragging) {
                    hideControls();
                    cancelAutoHide();
                }
            }
        });

        AbsoluteLayout d4 = createContainer(getContext(), titleBar, iconSize + d2 * 2, topOffset, 0, 0);
        // 返回图标
        TextView iconView = createIconView(getContext(), d4, "", iconSize, iconSize, d2, d3, 1);
        iconView.setBackgroundResource(R.drawable.returnbtn_white);
        //左边点击事件
        d4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        String s1 = getResources().getString(R.string.Playback_Remote);
        String title = isRemote ? s1 : getResources().getString(R.string.Playback_Local);
        dateLabel = createTextLabel(getContext(), titleBar, title,
                getResources().getColor(R.color.common_title_text),
                ScreenMetrics.titleTextSize, Gravity.CENTER, screenWidth, topOffset, 0, 0, 1);
        dateText = createIconButton(getContext(), titleBar, "", iconSize, iconSize, screenWidth - iconSize - d2, d3, 1);
        // Uses id 4100 like the bottom fullscreen button, so the shared click listener treats both
        // the same. Hidden until needed.
        dateText.setId(4100);
        dateText.setOnClickListener(clickListener);
        dateText.setBackgroundResource(R.drawable.fullscreen_selector);
        dateText.setVisibility(View.GONE);
    }

    private void initVideoWall() {
        // The video wall is 3:2 and sits under the title bar. A 720 pixel wide screen gives 480 +
        // topOffset as its bottom edge, where the control bar starts.
        topOffset2 = ScreenMetrics.screenWidth * 2 / 3 + topOffset;
        // 新增视频墙LiveVideoLayout
        playbackController = new LiveVideoLayout(getContext(), this, this, true);
        playbackController.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth, topOffset2, 0, 0));

        // Remote playback can split into up to 16 windows, local playback has one, and both open
        // in single-window mode.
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
        // These shared values hold the size of one video window (width and 2/3 of the width), read
        // outside this class.
        ScreenMetrics.viewWidth = screenWidth;
        ScreenMetrics.viewHeight = ScreenMetrics.screenWidth * 2 / 3;

        // Local playback windows take no user operations.
        if (!isRemote) {
            // 本地不可操作
            playbackController.setOperationEnabled(false);
        }

    }

    private void initCloseAllButton() {
        // 宽，高
        int iconSize = this.buttonSize;
        int d1 = this.iconSize;
        int d2 = Dimens.baseIconSize * ScreenMetrics.screenWidth / 640;
        int m1 = 0;
        if (isRemote) {
            // Remote mode stacks three round buttons in the space between the bars with four equal
            // gaps. Local mode centers one button.
            m1 = (screenHeight - topOffset * 2 - sideMargin - (iconSize * 3)) / 4;
        } else {
            m1 = (screenHeight - topOffset * 2 - sideMargin - iconSize) / 2;
        }
        int m2 = topOffset + m1;

        // 关闭所有视频
        if (isRemote) {
            // The close-all button sits on the right edge, one gap plus one icon below the first
            // row.
            closeAllParent = createContainer(getContext(), anchorView, iconSize,
                    iconSize,
                    (screenWidth - iconSize - d2),
                    m2 + (m1 + d1));
            closeAllParent.setBackgroundResource(R.drawable.background_circle);
            // 178 of 255 leaves the circle about 70% opaque.
            closeAllParent.getBackground().setAlpha(178);
            closeAllParent.setId(4107);
            closeAllParent.setOnTouchListener(touchListener);
            closeAllParent.setVisibility(View.INVISIBLE);

            closeAllIcon = createIconView(getContext(), closeAllParent, "", d1,
                    d1, (buttonSize - d1) / 2, (buttonSize - d1) / 2, 1);
            closeAllIcon.setBackgroundResource(R.drawable.closeallvideo_white);
        }
    }

    // 报警开启按钮
    public void initAlarmButton() {
        int iconSize = this.buttonSize;
        int d1 = this.iconSize;
        int d2 = Dimens.baseIconSize * ScreenMetrics.screenWidth / 640;
        // Always uses the one-button centering, so the alarm button sits at mid height on the left
        // edge in both modes.
        int m1 = (screenHeight - topOffset * 2 - sideMargin - iconSize) / 2;
        int m2 = topOffset + m1;

        alarmParent = createContainer(getContext(), anchorView, iconSize, iconSize,
                d2, m2);
        alarmParent.setBackgroundResource(R.drawable.background_circle);
        // 透明度
        alarmParent.getBackground().setAlpha(178);
        alarmParent.setId(4360);
        alarmParent.setOnTouchListener(touchListener);
        alarmParent.setVisibility(View.INVISIBLE);

        // 报警icon
        alarmButton2 = createIconView(getContext(), alarmParent, "", d1, d1,
                (buttonSize - d1) / 2, (buttonSize - d1) / 2, 1);
        alarmButton2.setGravity(Gravity.CENTER);
        alarmButton2.setBackgroundResource(R.drawable.alarm_white_with_shadow);
    }

    private void initControlBar() {
        // 如果是远程，底部有5个按钮如果是本地，有4个按钮
        int i = isRemote ? 5 : 4;
        int s1 = screenWidth;
        int s2 = topOffset;
        int s3 = iconSize;

        // m1 is the margin on each side and m4 the gap between buttons. With width 720, icon 60
        // and 5 buttons: m1 = (720 - 300) / 10 = 42, m4 = (720 - 300 - 84) / 4 = 84.
        int m1 = (s1 - (i * s3)) / (i * 2); // 间距
        int m2 = (s2 - s3) / 2;
        int m3 = (i - 1); // 有几个间隔
        int m4 = (s1 - (i * s3) - (m1 * 2)) / m3;

        // 创建底部按钮栏
        bottomBar2 = createContainer(getContext(), anchorView, s1, s2, 0, topOffset2);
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
        controlBar = (LinearLayout) layoutInflater.inflate(R.layout.playback_remote_control_view, null);
        // The remote layout is inflated first and then replaced for local playback, so only the
        // remote layout has the close, fisheye and rate views looked up below.
        if (!isRemote) {
            controlBar = (LinearLayout) layoutInflater.inflate(R.layout.playback_local_control_view, null);
        }
        // 屏幕横向填满
        bottomBar2.addView(controlBar, new AbsoluteLayout.LayoutParams(s1, s2, 0, 0));

        // 单帧按钮
        singleFrameButton = (Button) controlBar.findViewById(R.id.playback_control_single_frame);
        singleFrameButton.setId(4099);
        // The tag gates the single-frame button. While false every touch is consumed and ignored.
        // Only a tag of true lets presses reach stopPlaybackTasks.
        singleFrameButton.setTag(false);
        singleFrameButton.setBackgroundResource(R.drawable.playback_single_frame_disable);
        singleFrameButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Touches are swallowed too while playback is not ready, so no frame step is sent
                // early.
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

            closeParent = (ConstraintLayout) controlBar.findViewById(R.id.playback_control_close_parent);

            // 关闭按钮
            closeButton = (Button) controlBar.findViewById(R.id.playback_control_close);
            // Same id as the floating close-all button, so both end in the same close action.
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
                            onPlaybackClose();
                            break;
                    }
                    return true;
                }
            });

            fishParent = (ConstraintLayout) controlBar.findViewById(R.id.playback_control_fish_parent);

            // 鱼眼按钮
            fishButton = (Button) controlBar.findViewById(R.id.playback_control_fish);
            fishButton.setId(4108);
            fishButton.setOnClickListener(clickListener);
            fishParent.setVisibility(View.GONE);

            dateLayout = (ConstraintLayout) controlBar.findViewById(R.id.playback_control_rate_parent);

            // 倍速按钮
            clarityButton2 = (TextView) controlBar.findViewById(R.id.playback_control_rate);
            clarityButton2.setId(4105);
            clarityButton2.setOnClickListener(clickListener);
            clarityButton2.setBackgroundResource(R.drawable.clarity_gray);
            dateLayout.setVisibility(View.GONE);
        }

        // 创建全屏按钮
        fullscreenButton = createIconButton(getContext(), bottomBar2, "", iconSize, iconSize, m1 + (0 * ((s3 + m4))), m2, 1);
        fullscreenButton.setId(4100);
        fullscreenButton.setOnClickListener(clickListener);
        fullscreenButton.setBackgroundResource(R.drawable.fullscreen_selector);
        fullscreenButton.setVisibility(View.INVISIBLE);

        // 硬解按钮
        hardwareFailedLabel1 = createIconButton(getContext(), bottomBar2, "", iconSize, iconSize, m1 + (1 * ((s3 + m4))), m2, 1);
        hardwareFailedLabel1.setId(4104);
        hardwareFailedLabel1.setOnClickListener(clickListener);
        hardwareFailedLabel1.setBackgroundResource(R.drawable.hardware_gray_with_shadow);
        hardwareFailedLabel1.setVisibility(View.INVISIBLE);

        // 底部分割线1
        TextView baseView = createIconView(getContext(), bottomBar2, "", s1, 1, 0, s2 - 1, 1);
        baseView.setBackgroundColor(Color.rgb(215, 215, 215));
    }

    private void initTimeline() {
        // 宽 高
        int d1 = screenWidth;
        int d1h = screenHeight - topOffset2 - bottomBarHeight2;
        // Height left for the calendar and the time label once the time bar (currentWindow) and
        // the label row (anchorOffset) are taken from the area under the video.
        int tliHeight = d1h - currentWindow - anchorOffset;
        // Sizes are scaled from a 1136 pixel tall design. With a 1920 pixel screen a base of 100
        // becomes 100 * 1920 / 1136 = 169.
        int baseBarHeight = Dimens.baseBarHeight * ScreenMetrics.screenHeight / 1136;
        channelMask = Dimens.baseRowHeight * ScreenMetrics.screenHeight / 1136;
        // 背景头布局
        headerLayout = createContainer(getContext(), anchorView, d1, d1h, 0, topOffset2);
        // 当天零点
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date date = calendar.getTime();
        // Defaults to midnight today. A set playbackTime moves the bar to midnight of that day.
        if (playbackTime != 0) {
            date = new Date(playbackTime);
            date.setHours(0);
            date.setMinutes(0);
            date.setSeconds(0);
        }
        calendarHost = new FrameLayout(getContext());
        // Top to bottom: calendar host from anchorOffset, then the time label at tliHeight, then
        // the time bar at d1h - currentWindow. The time label's bottom edge, tliHeight +
        // anchorOffset, equals d1h - currentWindow.
        headerLayout.addView(calendarHost, new AbsoluteLayout.LayoutParams(d1, tliHeight - anchorOffset, 0, anchorOffset));
        // 时间布局
        progressContainer = createContainer(getContext(), headerLayout, d1, anchorOffset, 0, tliHeight);
        progressContainer.setId(4101);
        progressContainer.setBackgroundColor(colorB);

        clockText = createTextLabel(getContext(), progressContainer, "", getResources().getColor(R.color.common_text), ScreenMetrics.textSize, Gravity.CENTER, d1, anchorOffset, 0, 0, 1);

        //添加一条分割线
        dividerLine = createIconView(getContext(), headerLayout, "", d1, 1, 0, 0, 1);
        dividerLine.setBackgroundColor(getResources().getColor(R.color.common_line));

        //添加一条分割线
        bottomLine = createIconView(getContext(), headerLayout, "", d1, 1, 0, tliHeight - 1, 1);
        bottomLine.setBackgroundColor(getResources().getColor(R.color.common_line));

        //添加一条分割线
        bottomDivider = createIconView(getContext(), headerLayout, "", d1, 1, 0, d1h - currentWindow - 1, 1);
        bottomDivider.setBackgroundColor(getResources().getColor(R.color.common_line));

        // 时间滚轴栏
        menuHost = new PlaybackTimeBar(getContext());
        menuHost.setLayoutParams(new AbsoluteLayout.LayoutParams(d1, currentWindow, 0, d1h - currentWindow));
        menuHost.layoutSizes();
        menuHost.setOrientation(LinearLayout.VERTICAL);
        menuHost.setCurrentDate(date);
        // Dividing by 1000 and multiplying back drops the milliseconds, which the calendar above
        // never clears. So the start of the bar falls on a whole second.
        Date date2 = new Date(((date.getTime() / 1000) - 0) * 1000);
        menuHost.setStartDate(date2);
        // 进度定位到当天中午
        menuHost.setProgress((date.getTime() / 1000 + 12 * 60 * 60) - (date2.getTime() / 1000));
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
                        // Same date and time join as in onProgressChanged, used while the remote
                        // bar is dragged and not in the dragging layout.
                        String dateStr = timeStr.substring(0, timeStr.indexOf(" "));
                        String timeStr2 = timeStr.substring(timeStr.indexOf(" ") + 1);
                        clockText.setText(dateStr + separator + timeStr2);
                    }
                }
                // 本地显示图片预览
                if (!isRemote) {
                    if (previewPanel != null && gallery != null) {
                        if (previewPanel.getVisibility() == View.INVISIBLE) {
                            previewPanel.setVisibility(View.VISIBLE);
                            previewPanel.bringToFront();
                        }
                        // Local mode: a time outside the recorded range shows the error text.
                        // Otherwise the gallery jumps to the thumbnail nearest the absolute time,
                        // which is the progress plus the bar start in seconds.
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
                        if (isTypeTenServer()) {
                            if (playbackHelper != null) {
                                if (PlaybackPanel.this.calendar != null && PlaybackPanel.this.calendar.isShowing()) {
                                    PlaybackPanel.this.calendar.dismiss();
                                }
                                if (previewPanel.getVisibility() == View.INVISIBLE) {
                                    previewPanel.setVisibility(View.VISIBLE);
                                    previewPanel.bringToFront();
                                }
                                // With no record at this second, the error shows. With a record
                                // but no cached frame, the alarm icon marks the pending thumbnail,
                                // and an empty gallery also shows the error.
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
                LogUtil.debug("-----------onStopTrackingTouch-------------");
                if (previewPanel != null && previewPanel.getVisibility() == View.VISIBLE) {
                    previewPanel.setVisibility(View.INVISIBLE);
                }

                if (playbackHelper != null)
                    playbackHelper.setCurrentTime(0);

                if (seekBar == null || playbackController == null) {
                    return;
                }

                if (!dragging) {
                    scheduleAutoHide();
                }

                // A progress of 0 is ignored, but the preview is still hidden and auto-hide
                // rescheduled first.
                if (progress == 0) {
                    return;
                }

                Date lastProgessDate = seekBar.getCurrentDate();
                if (lastProgessDate == null) {
                    return;
                }

                // 5121 is the default direction value. 5122 is used only when the offset passes
                // lastIndex, and the bar is then moved to that offset.
                int dir = 5121;
                // progress is an absolute time in seconds, as the Date built from progress * 1000
                // below shows. Subtracting the start of the bar gives the offset within the bar,
                // which is compared with lastIndex to pick the seek direction.
                long offset = progress - (seekBar.getStartDate().getTime() / 1000);
                if (offset > lastIndex) {
                    dir = 5122;
                    seekBar.setProgress(offset);
                }

                VideoView cameraView;
                Date currentDate;
                int windowCount = playbackController.getSplitMode();
                // In playback mode, in full screen or with a single window, only the selected
                // window gets the direction. In playback mode the loop stops after one pass, so
                // one window is set once.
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

                currentDate = new Date(progress * 1000);
                if (PlaybackPanel.this.calendar != null) {
                    PlaybackPanel.this.calendar.setDate(currentDate);
                    calendarView2.setDate(currentDate);
                }

                if (clockText != null) {
                    clockText.setText(ScreenMetrics.getDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate));
                    String s = clockText.getText().toString();

                    if (!dragging && isRemote) {
                        // The text is split at the first space and joined again with separator. A
                        // value of separator other than a space changes how the date and the time
                        // are joined.
                        s = s.substring(0, s.indexOf(" ")) + separator + s.substring(s.indexOf(" ") + 1);
                    }
                    clockText.setText(s);
                }

                String s1 = ScreenMetrics.getDateFormat("yyyy-MM-dd").format(currentDate);
                String s2 = ScreenMetrics.getDateFormat("yyyy-MM-dd").format(lastProgessDate);

                // 判断日期不同
                if (isRemote && !s1.equals(s2)) {
                    applyDate(currentDate);
                    audioOn = false;
                } else {
                    seekTo(progress);
                    audioOn = false;
                }
            }

            @Override
            public void onLongPress() { // 长按发生时
                LogUtil.debug("----------1-------onLongPressed-------------");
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

                // Thumbnails are fetched only when the helper has no frame for this second. The
                // old request is stopped and the frames cleared first, so results for an older
                // second do not mix in.
                if (isTypeTenServer() && playbackHelper != null) {
                    if (!playbackHelper.isTimeAvailable((long) seekSecond)) {
                        stopThumbnail();
                        playbackHelper.resetFrames();
                        playbackHelper.setCurrentTime((long) seekSecond);
                        requestThumbnail(seekSecond, 0);
                    }
                }
            }

            @Override
            public void onTouchDown(PlaybackTimeBar seekBar, float x, float y) { // 按下时

                audioOn = true;
                cancelAutoHide();
            }

            @Override
            public void onZoomEnd(PlaybackTimeBar seekBar, float distance) { // 缩放停止
                LogUtil.debug("-----------onStopZoom-------------");
                if (!dragging) {
                    cancelAutoHide();
                    scheduleAutoHide();
                }
                audioOn = false;
            }
        });
        headerLayout.addView(menuHost);

        if (!isRemote) { // 是本地
            // The local bar has a fixed scale and starting progress and cannot zoom.
            menuHost.setCanZoom(false);
            menuHost.setScale(120.0F);
            menuHost.setProgress(1.2528E06F);

            clockText.setText(menuHost.formatTime(menuHost.getProgress()));
        } else {
            if (playbackTime > 0) {
                // playbackTime is in milliseconds. It is turned into seconds from the bar start so
                // the remote bar opens at the last played time.
                menuHost.setProgress(playbackTime / 1000 - (menuHost.getStartDate().getTime() / 1000));
            }

            clockText.setText(menuHost.formatTime(menuHost.getProgress()));
        }
    }
}
