/*
 * Shows one channel of a video stream in a grid window. Frames arrive through onVideoData and wait
 * in a locked queue. A per-binding decode thread running decodeLoop takes them from the queue,
 * paces them by their timestamps and passes each one to onVideoFrame. onVideoFrame either feeds
 * the JHPlayer hardware decoder (liveMode) or renders the frame in software on the OverlayView.
 * Decode, timer and callback code posts numbered messages to handler, and processMessage applies
 * the widget changes on the thread that built the view. The class also records the stream to an
 * MP4 through H264Decode and AudioCodec under decoderLock, writes snapshot and capture files under
 * a per-device folder, and prunes old files when storage runs short. Touch code handles taps,
 * long-press nudges, flings, two-finger swipes, pinch zoom and pan in both decoder modes, and
 * panorama drag, fling and auto-cruise for non-zero render models; the child widgets exist only
 * after the first relayout call builds them.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldefen.network.R;
import com.sdk.mediacodec.AudioCodec;
import com.sdk.mediacodec.H264Decode;
import com.beldevo.feedback.interfaceJNI;
import com.beldevo.hplayer.JHPlayer;
import com.beldevo.skin.UIProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A grid window bound to one server channel, identified by serverAddress, serverName and
 * playerIndex. It implements the player's PlayCallback (decode success and error, capture results)
 * and the overlay's RenderListener (record requests, state checks, playback time delta). The frame
 * queue, the pending frames and the recording decoder each have their own lock. Many flags, such
 * as liveMode, decodeRunning and syncPending, are plain fields shared between the UI thread, the
 * decode thread and the timer threads.
 */
@SuppressLint("NewApi")
@TargetApi(5)
public class VideoView extends BaseView implements
        JHPlayer.PlayCallback, OverlayView.RenderListener {

    /**
     * Logo edge in pixels, scaled in initViews from Dimens.logoSize against a 1136-pixel reference
     * screen height.
     */
    private int logoSize;
    /**
     * Wall-clock millis stamped by setPlayerIndex when a real channel is bound. decodeLoop logs
     * the time from this stamp to the first decoded frame, then zeroes it, so the log appears once
     * per binding.
     */
    private long firstFrameTime;
    /**
     * Relative timestamps of the previous audio and video frames, used only to measure intervals.
     * Zero means there was no earlier frame, so the first frame adds no interval.
     */
    private long lastAudioTime;
    private long lastVideoTime;
    /**
     * Dot-prefixed '.bmp' path set by buildRecordPath when a recording starts. handleFrame saves a
     * recorded frame there, beginning with the file's first key frame. Message 4098 passes this
     * path to onRecordStopped.
     */
    private String snapshotPath;
    /**
     * Last ratio applied by the 'videoScale' animation. setVideoScale passes scaleView only the
     * difference from this value.
     */
    private float videoScale;
    /**
     * Running fling animation from computeFling. It is cancelled on touch down and on a
     * render-model change, and ended before a new fling starts.
     */
    private AnimatorSet motionAnimator;
    /**
     * Single-thread scheduler for auto cruise. startScaleExecutor shuts down any old scheduler
     * before creating a new one, so at most one runs.
     */
    private ScheduledExecutorService scaleExecutor;
    /**
     * Panorama drag: dragStart* holds the last move position and gives per-move steps; dragOrigin*
     * holds the touch-down position and gives the total motion used for the fling.
     */
    private float dragStartX;
    private float dragStartY;
    private float dragOriginX;
    private float dragOriginY;
    /**
     * Finger distance at the second pointer's down in panorama mode. Pinch ratios are measured
     * against it.
     */
    private float pinchStartDistance;
    /**
     * Backs the overridden getId and setId, so the id lives here instead of the View's own field.
     */
    private int viewId = 0;
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock renderLock = new ReentrantLock();
    boolean selected = false; // 是否选中channel
    private String serverName = "";// 服务器名
    private String serverAddress = ""; // 服务器IP地址
    private int playerIndex = -1; // 通道号
    /**
     * Channel previously shown in this window. onVideoData refuses to start a decode thread for
     * frames still tagged with it.
     */
    private int prePlayIndex = -1;
    private String preServerAddr = "";
    int prePlayerIndexOfFull = -1;
    ProgressBar progressBar = null;// 进度条
    private boolean playVideo = false; // 是否已经开始渲染视屏
    private ViewGroup.LayoutParams preShowLayout = null;
    private ViewGroup.LayoutParams preProgressLayout = null;
    private ServerClient serverClient = null;// 服务器客户端
    /**
     * Set by message 4113 or by the capture chain. The next frame that onVideoFrame handles writes
     * a capture file and clears the flag, or sets it again while remainingTries allows.
     */
    public boolean retryPending = false;
    private long playTime = 0; // 视频播放的时间戳
    /**
     * Relative time of the last rendered frame. getCurrentPlayTime pairs it with playTime to
     * extrapolate the time of the newest queued frame.
     */
    private long baseTime = 0;
    private long seekBaseTime = 0;
    private long seekTime = 0;
    private boolean recording = false; // 是否录像
    private boolean audioOn = false;
    private boolean talkOn = false;
    private boolean ptzShowing = false;
    private boolean canPtz = false;
    private boolean colorShowing = false;
    private boolean canColor = false;
    private boolean cornerHidden = false;
    /**
     * True from the start of a recording until handleFrame sees a key frame. While it is set,
     * neither video nor audio is written, so each file begins at a key frame.
     */
    private boolean recordInit = false;
    private String recordFile = null; // 录像文件名
    private Timer recordTimer = null; // 录像文件定时大小检测
    private TimerTask recordTimerTask = null;
    private long recordBytes = 0; // 录像文件已经写入的数据长度
    private H264Decode recordDecoder = null; // 录像用的解码器
    /**
     * Guards recordDecoder and audioCodec between stopRecord, handleFrame on the decode thread and
     * onAudioData on the receiving thread.
     */
    private ReentrantLock decoderLock = new ReentrantLock();
    private Object spareLock = new Object();

    // 状态图、边框、通道号等图像显示相关属性
    Matrix matrix = new Matrix();
    Rect rect = new Rect();
    Paint borderPaint = new Paint();
    Paint textPaint = new Paint();
    Paint redPaint = new Paint();
    Paint whitePaint = new Paint();
    /**
     * Stream size as last seen by onVideoFrame. A change triggers the hardware/software decision,
     * and hardware starts use these values.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int streamKind = 0; // 视频帧解码模式
    /**
     * handleFrame keeps this in step with each frame's codec type, toggleRecord passes it to
     * startRecord, and stopRecord zeroes it.
     */
    private int codecParam = 0; // 解码器参数
    /**
     * Frames per second, either from setWindowParams or estimated once in onVideoFrame from two
     * timestamps. Zero means unknown.
     */
    private int fps = 0;
    private boolean firstFrame = true; // 是否第一帧
    private DeviceInfo deviceInfo = null; // 设备信息
    private boolean remoteLive = false;

    private ImageView flashlightView = null;
    // 显示画面、状态、文字说明等
    private OverlayView overlayView = null;
    private TextView nameText = null; // 显示通道名的组件，显示在视窗左上角
    private TextView bgText = null; // 背景用的TextView
    private TextView audioIcon = null; // 音频打开图标
    private TextView recordIcon = null; // 录像图标
    private TextView talkIcon = null; // 对讲图标
    private TextView statusCircle = null; // 状态指示图标
    private TextView offlineText = null;
    private TextView extraText1 = null;
    private TextView extraText2 = null;
    private TextView logoView = null;
    private TextView timeText = null; // 时间信息

    // 显示等待及失败的logo
    private AbsoluteLayout noVideoLayout = null;

    private int iconSize = 0; // 小图标尺寸
    private int nameTop = 0; // 通道文字区域高度
    private int statusSize = 0; // 状态图标尺寸
    private int iconMargin = 0; // 小图标之间的距离

    private int layoutWidth = 0; // 组件宽度，减掉边框宽度
    private int layoutHeight = 0; // 组件高度

    private boolean preCodeStream = false;

    /**
     * Set after relayout's first call to initViews, so the child widgets are built only once.
     */
    private boolean initialized = false;

    ByteBuffer frameBuffer = null;

    private float flingStartX = 0; // 监测左右滑动的位移
    private float flingEndX = 0;
    private float flingStartY = 0; // 监测上下滑动的位移
    private float flingEndY = 0;

    /**
     * True while a software pinch zoom is above 1x. It blocks single-finger gestures and flings,
     * and makes a double tap reset the zoom.
     */
    private boolean scaling = false;
    /**
     * Set when a two-finger swipe has been reported, so the touch-up that follows does not also
     * reach onTouchUp.
     */
    private boolean gestureConsumed = false;

    /**
     * Receives taps, drags, swipes, zoom steps, frame times, capture results and decode results.
     * Its getWinMode value gates zoom, drag and capability reading.
     */
    private WindowEventListener listener = null;

    private GestureDetector gestureDetector = null;

    /**
     * Hardware decoder that owns the SurfaceView. It is built in the constructor and afterwards
     * stopped, released and started again rather than replaced.
     */
    private JHPlayer player = null;

    /**
     * Shared reporter that onDecodeSuccess tells about each successful hardware decode start.
     */
    private StatsReporter statsReporter = null;

    private SurfaceView surfaceView = null;

    private Bitmap frameBitmap = null;

    private long renderTime = 0;
    private int decodeCount = 0;

    private long lastPollTime = 0;
    private long pollCount = 0;

    private Timer scanTimer = null;
    private TimerTask scanTask = null;

    private Thread spareThread = null;

    private ShapeDrawable borderDrawable = null;

    private int borderWidth = 0;

    private float pinchStart = 0;
    private float pinchCurrent = 0;

    private boolean dirty = false;

    // 解码线程状态
    private boolean decodeRunning = false;
    /**
     * Set by stopDecodeThread to make the decode loop break. The loop clears it on exit, which is
     * what stopDecodeThread waits for. decodeRunning, just above, is the loop's run condition.
     */
    private boolean stopDecode = false;

    /**
     * When false, the decode loop idles without taking frames, except for one frame after each
     * requestResume call.
     */
    private boolean displayOn = true;
    /**
     * One-shot permission for a paused loop to process a single frame; the loop clears it once it
     * uses it.
     */
    private boolean resumeRequested = false;

    /**
     * FIFO of received frames: onVideoData appends, decodeLoop takes from the head, and
     * dropExcessFrames trims the front. startDecodeThread creates it on first use, and
     * frameQueueLock guards it.
     */
    private ArrayList<VideoFrame> frameQueue = null;
    /**
     * One entry per frame queued while the no-data timer runs. NoDataTask treats an empty list
     * after 30 seconds as no data.
     */
    private ArrayList<Integer> frameCounts = new ArrayList<Integer>();
    private boolean noDataTimerOn = false;

    private ReentrantLock frameQueueLock = new ReentrantLock();
    /**
     * Queue length above which dropExcessFrames trims. setLowLatency sets it to 9 for live viewing
     * and 20 otherwise.
     */
    private int maxBuffered = 9;
    private Thread decodeThread = null;
    /**
     * Name of the one decode thread allowed to keep running. decodeLoop compares its own thread
     * name with this value on every pass.
     */
    private String decodeThreadName = "";
    private boolean decodeStarted = false;

    private int origPosition = 0;// 原始的位置

    private AbsoluteLayout.LayoutParams layoutParams = null;

    /**
     * True for live viewing. False selects the playback path: frames are acknowledged to the
     * server through sendToClient, onVideoFrame waits on listener.canPlay, and the queue limit
     * rises to 20.
     */
    private boolean lowLatency = true;
    /**
     * Set after a size or codec change, a reset, a decode error or a decoder start. Frames are
     * refused until a key frame arrives and clears it.
     */
    private boolean syncPending = false;
    /**
     * Captures still to take in a multi-shot sequence. resetRewindCount sets it; message 4113 and
     * each chained capture count it down.
     */
    private int remainingTries = 0;

    /**
     * Set by a long press on the channel name in window mode 1. updateOverlayText then appends
     * WIDTHxHEIGHT to the name, and reset clears the flag.
     */
    private boolean showResolution = false;

    private boolean hasFrame = false; // 第一帧是否已显示
    public float panX = 0; // 拖拽时视屏X偏移量
    public float panY = 0; // 拖拽时视屏Y偏移量
    /**
     * Zoom factor last sent to the overlay. When the zoom changes, the pan is rescaled by
     * zoomScale / lastZoom so it keeps its place in the picture.
     */
    public float lastZoom = 1;
    /**
     * 4096 is the value single-finger handling requires. In software mode two-finger touches set
     * 4097 or 4098, and TouchResetTask restores 4096 200 ms after the fingers lift.
     */
    private int gestureMode = 4096; // 手势模式
    /**
     * Hardware-mode counterpart of gestureMode. It becomes 4097 after a second finger, 4099 while
     * the view is laid out three times larger, and 4100 after a pinch-in. Touch-up, double tap or
     * TouchResetTask return it to 4096.
     */
    private int zoomMode = 4096; // 缩放手势模式
    private Timer unusedTimer = null;
    private TimerTask unusedTimerTask = null;
    private ArrayList<CaptureConfigPacket> videoEncodeInfos = new ArrayList<CaptureConfigPacket>();

    // 保存调小窗口前通道的index，用于放大时找出之前的位置
    private int videoWindowIndex = 0;

    /**
     * Created with the looper of the thread that constructs the view. Decode, timer and callback
     * code posts message codes here so that processMessage applies widget changes on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    };
    /**
     * True while the 30-second no-data callback is posted; cancelNoDataTimer acts only when it is
     * set.
     */
    private boolean noDataPending = false;
    /**
     * Render model from setRenderModel. Any non-zero value enables panorama gesture handling when
     * touchState is set, shows timeText and keeps onVideoFrame from choosing hardware decoding.
     */
    private int renderMode = 0;
    private long pendingSince;
    /**
     * Set when a recording starts; handleFrame clears it once the snapshot file is saved.
     */
    private boolean snapshotPending = false;

    // 音频的采样率
    private final int sampleRate = 8000;

    /**
     * Audio parameters that toggleRecord passes to startRecord along with sampleRate.
     */
    private final int channelCount = 1;

    private final int pcmRate = 8000;

    /**
     * Set by setServerClient; refreshOverlay clears it once PTZ or colour capability has been read
     * from deviceInfo.
     */
    private boolean layoutPending = true;

    private boolean dropFrames = false;

    /**
     * True while frames go to the hardware player instead of the overlay. onVideoFrame,
     * startHardware, stopHardware, onDecodeError and message handlers change it.
     */
    private boolean liveMode = false;

    private long lastEventTime = 0;
    /**
     * False after a hardware decode error until a hardware start or a decode-success callback.
     * getStreamType reports 4099 while it is false.
     */
    private boolean decodeReady = true;
    /**
     * Frame sequence last passed to requestIFrame by sendToClient.
     */
    private int lastSentSeq = 0;
    /**
     * Serialises onVideoData calls so that the first-frame check and the queue append for one
     * frame are not interleaved with another.
     */
    private final Object frameLock = new Object();
    private long frameCount = 0;
    /**
     * Running mean of the gaps between video relative timestamps. Once a mean exists, gaps of
     * twice the mean or more are left out.
     */
    private long averageInterval = 0;
    private long totalInterval = 0;
    private long pendingMark = 0;
    /**
     * Timestamp of the previous frame the decode loop paced against. Zero makes the next frame run
     * without a wait.
     */
    private long lastFrameTimestamp = 0;
    /**
     * Sequence number for multi-shot capture names. buildRecordPath uses it and then advances it,
     * and finishing a sequence resets it to 1.
     */
    private int fileSeq = 1;
    /**
     * Single-finger tracking in raw screen coordinates: down* holds the previous move position,
     * start* the touch-down position and move* the current position.
     */
    private float downRawX = 0;
    private float downRawY = 0;
    private float moveRawX = 0;
    private float moveRawY = 0;
    private float startRawX = 0;
    private float startRawY = 0;
    /**
     * Drag of an enlarged hardware view or a zoomed software picture: the previous and current raw
     * positions. Zero means no drag is in progress.
     */
    private float dragDownX = 0;
    private float dragDownY = 0;
    private float dragCurX = 0;
    private float dragCurY = 0;
    /**
     * Largest single-step movement along either axis during the current touch; it is passed to
     * onTouchUp.
     */
    private int maxMove = 0;
    /**
     * Set by NudgeTask after a long hold. Touch-up restores the translation, and the gesture
     * detector is not fed while it is set.
     */
    private boolean isTranslated = false;
    /**
     * Positions of both fingers at the second-finger down and at the pointer up. They are compared
     * to detect a two-finger horizontal swipe.
     */
    private float ptrStartX0 = 0;
    private float ptrEndX0 = 0;
    private float ptrStartX1 = 0;
    private float ptrEndX1 = 0;
    private float ptrStartY0 = 0;
    private float ptrEndY0 = 0;
    /**
     * Current software zoom, clamped to the range 1 to 6 during a pinch.
     */
    private float zoomScale = 1;
    /**
     * zoomScale at the start of a pinch. Each move adds or subtracts the change in finger distance
     * divided by pinchScaleBase.
     */
    private float zoomBase = 0;
    private boolean zoomingIn = false;
    /**
     * Posted 150 ms after a single-finger down when long press is enabled. Movement over 10 px, a
     * second finger or touch-up removes it.
     */
    private NudgeTask longPressTask = new NudgeTask();
    private TouchResetTask touchResetTask = new TouchResetTask();
    /**
     * One sixth of the window diagonal; this much extra finger spread changes the zoom by 1.
     */
    private float pinchScaleBase = 0;
    private NoDataTask noDataTask = new NoDataTask();
    private boolean longPressEnabled = true;
    /**
     * Set when listener.onDrag claims a drag. The next fling is ignored, and the flag is cleared
     * at that point.
     */
    private boolean suppressFling = false;
    /**
     * When set with a non-zero render model in software mode, touches go to handleScaleGesture and
     * a double tap animates instead of notifying the listener.
     */
    private boolean touchState = false;
    /**
     * Audio interval statistics, read only by the log line in onAudioData.
     */
    private int audioFrameCount = 0;
    private long audioIntervalSum = 0;
    /**
     * Encoder created on the first recorded audio frame and released by stopRecord.
     */
    private AudioCodec audioCodec = null;
    /**
     * These have the same values as the two state codes that onDecodeState tests.
     */
    final int decodeStateNormal = 6;
    final int decodeStateAlternate = 17;
    /**
     * Set by requestSwitch. onVideoFrame flips liveMode at the next key frame and clears the flag.
     */
    private boolean switchRequested = false;
    /**
     * Body of every decode thread that startDecodeThread starts.
     */
    public Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            decodeLoop();
        }
    };
    long idleTime = 0;
    private ReentrantLock pendingLock = new ReentrantLock();
    /**
     * A second frame list guarded by pendingLock; clearPendingFrames recycles and empties it on
     * reset.
     */
    private ArrayList<VideoFrame> pendingFrames = new ArrayList<VideoFrame>();
    private int streamWidth = 0;
    private int streamHeight = 0;
    /**
     * Decoder built on demand to save one recorded frame as the snapshot file. It is released once
     * saveSnapshot returns zero or more.
     */
    private H264Decode snapshotDecoder = null;
    /**
     * Mode from setDeviceMode. 4615 suspends overlay refresh, status-text hiding and state checks.
     * 4610 and 4611 change decode-loop pacing, and 4611 also keeps onVideoFrame's sync wait from
     * ending early.
     */
    private int playerState = 0;
    private int subState = 0;
    private int eventMode = 0;
    /**
     * Recorded segments from setPlaybackInfos; the readers copy the list before iterating.
     */
    private ArrayList<PlaybackSegment> playbackInfos = new ArrayList<PlaybackSegment>();
    /**
     * Latest endTime among the segments, recomputed by setPlaybackInfos.
     */
    private long maxPlaybackTime = 0;
    /**
     * While positive, onVideoFrame skips the playback sync wait; it drops by one per frame and
     * stops at zero.
     */
    private int rewindIndex = 0;
    private long pushTime = 0;
    private CaptureConfigPacket downloadInfo = null; // 下载信息
    /**
     * Millis set through setPlaybackTimeDelta and subtracted from the decode loop's wait. Hardware
     * input zeroes it.
     */
    private long playbackTimeDelta = 0;
    private String playerId = ""; // channel对应的playerId
    private FaceMessage faceMessage = null;
    /**
     * Event filter for playback queries. -1 means every segment; 7936 means the five types 256,
     * 512, 1024, 2048 and 4096, whose sum is 7936; any other value requires an exact type match.
     */
    private int eventType = -1;
    private int moveDirectionType = 5120;
    /**
     * Direction of the last panorama fling. setVideoMoving reads it during the fling animation.
     */
    private boolean moveRight = false;
    /**
     * Panorama view that a gesture acts on: quadrant 0 to 3 in render model 4, otherwise -1.
     */
    private int activeIndex = 0;
    /**
     * Down time of the panorama gesture; the fling speed divides by the elapsed millis.
     */
    private long touchDownTime = 0;
    /**
     * Panorama pinch ratio already applied, so scaleView receives only the change since the last
     * move.
     */
    private float pinchDelta = 0;
    /**
     * When true, auto cruise restarts after a fling ends or when a drag is too weak to fling.
     * reset turns it back on.
     */
    private boolean autoCruise = true;
    /**
     * Set once a panorama move uses two fingers. It suppresses the fling on lift and is cleared
     * when one pointer remains.
     */
    private boolean twoFingerMove = false;
    private int retryCount = 0;

    /**
     * Panorama tuning. ROTATION scales drags to rotation and fling speed to fling distance.
     * MOVEMENT is the horizontal share below which a drag counts as a shift. MAX_SPEED caps fling
     * speed except in render model 4.
     */
    private static final float SENSITIVITY_ROTATION = 0.1F;
    private static final float SENSITIVITY_MOVEMENT = 0.5F;
    private static final float SENSITIVITY_MAX_SPEED = 1.5F;

    /**
     * Sets up the paints and the player here; the child widgets wait for the first relayout. On
     * API 16 and later the player gets mode 1, and below that level onAudioData still feeds it
     * audio.
     */
    public VideoView(Context context, WindowEventListener listener) {
        super(context);

        this.listener = listener;

        statsReporter = StatsReporter.getInstance();

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ScreenMetrics.textSizeSmall);

        redPaint.setColor(Color.RED);
        redPaint.setTextSize(ScreenMetrics.textSizeSmall);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        whitePaint.setColor(Color.WHITE);

        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the selection
        // border.
        setWillNotDraw(false);

        if (player != null) {
            player.release();
            player = null;
        }

        player = new JHPlayer(context);
        if (ScreenMetrics.sdkVersion >= 16) {
            player.setMode(1);
        }

        player.initSurface();
        player.setCallback(this);// 回调监听
    }

    // 处理View各种信息更新的Message
    void processMessage(Message msg) {
        // Runs on the handler's thread for codes posted by the decode thread, timers and
        // callbacks. 4096 and 4106 both refresh the overlay, and 4108 and 4109 show and hide the
        // device-poor text. 4104, 4105, 4110, 4120 and 4121 carry out hardware start, stop,
        // restart and switch steps decided in onVideoFrame.
        switch (msg.what) {
            case 4096:
                refreshOverlay();
                break;
            case 4098:
                if (listener != null)
                    listener.onRecordStopped(snapshotPath);
                break;
            case 4100:
                blinkView(flashlightView);
                break;
            case 4101:
                // setSurfaceVisible(true) hides the surface, so 4101 returns the window to overlay
                // rendering after a hardware error.
                setSurfaceVisible(true);
                showOverlayView();
                break;
            case 4104:
                onHardwareStart();
                break;
            case 4105:
                stopHardware();
                showOverlayView();
                break;
            case 4106:
                refreshOverlay();
                break;
            case 4108:
                // A stream too large for decoding drops hardware output as well and leaves only
                // the text.
                hideNoVideoLayer();
                if (liveMode)
                    stopHardware();
                showStatusText(getResources().getString(
                        R.string.VideoView_Device_Poor));
                break;
            case 4109:
                hideStatusText();
                break;
            case 4110:
                // Restarts the hardware player for a new size. liveMode is dropped while the
                // player stops, so loops waiting on it can end. The surface is hidden, the player
                // stopped and released, the surface shown again, and the player started with the
                // current dimensions.
                liveMode = false;
                hideOverlayView();
                setSurfaceVisible(true);
                if (player != null) {
                    player.stop();// 停止
                    player.release();// 释放
                }
                setSurfaceVisible(false);
                if (player != null) {
                    player.start(imageWidth, imageHeight);
                }
                liveMode = true;
                break;
            case 4112:
                onPendingUpdate();
                break;
            case 4113:
                // Arms one capture on the next frame and uses up one of the remaining tries.
                retryPending = true;
                remainingTries--;
                break;
            // 提示不支持硬解码抓图
            case 4114:
                showToast(getContext(), getResources()
                        .getString(
                                R.string.VideoView_Hardware_Not_Support_Capture));
                break;
            case 4116:
                showOverlayView();
                break;
            case 4117:
                gestureMode = 4096;
                break;
            case 4118:
                hideNoVideoLayer();
                break;
            case 4119:
                hideOverlayView();
                showOverlayView();
                break;
            case 4120:
                onRecordFrameSkip();
                break;
            case 4121:
                onHardwareStopped();
                break;
            default:
                break;
        }
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (overlayView != null)
            overlayView.setZOrderMediaOverlay(isMediaOverlay);
    }

    // 创建内部的各种组件
    private void initViews() {
        // Builds the children once. Sizes scale from a 640-wide, 1136-high reference screen. It
        // needs the player from the constructor, because the player supplies the SurfaceView.
        overlayView = new OverlayView(getContext());
        overlayView.setBackgroundDrawable(null);
        overlayView.setDrawingCacheEnabled(false);
        overlayView.setWillNotCacheDrawing(false);

        overlayView.setRenderListener(this);

        // 各类小组件
        borderWidth = 4 * ScreenMetrics.screenWidth / 640;
        // Rounded down to an even number so that borderWidth / 2 splits evenly on both sides. At
        // 800 px wide, 4*800/640 = 5 becomes 4; at 1080 px the value is 6.
        borderWidth = borderWidth / 2 * 2;
        iconSize = 30 * ScreenMetrics.screenHeight / 1136; // 小图标尺寸
        statusSize = Dimens.statusIconSize * ScreenMetrics.screenWidth / 640; // 状态图标尺寸
        nameTop = 40 * ScreenMetrics.screenHeight / 1136;
        iconMargin = 10 * ScreenMetrics.screenWidth / 640; // 小图标之间的距离
        logoSize = Dimens.logoSize * ScreenMetrics.screenHeight / 1136;

        borderDrawable = new ShapeDrawable(new RoundRectShape(new float[]{3,
                3, 3, 3, 3, 3, 3, 3}, null, null));
        borderDrawable.getPaint().setColor(
                getResources().getColor(R.color.live_video_bg));
        borderDrawable.getPaint().setStyle(Paint.Style.STROKE);
        borderDrawable.getPaint().setStrokeWidth(borderWidth);

        nameText = new TextView(getContext());
        bgText = new TextView(getContext());

        audioIcon = new TextView(getContext());
        recordIcon = new TextView(getContext());
        talkIcon = new TextView(getContext());
        statusCircle = new TextView(getContext());
        extraText1 = new TextView(getContext());
        extraText2 = new TextView(getContext());

        // The hardware surface stays invisible until a hardware start shows it.
        surfaceView = player.getSurfaceView();
        surfaceView.setVisibility(View.INVISIBLE);

        timeText = new TextView(getContext());
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(ScreenMetrics.textSize);
        timeText.setGravity(Gravity.END);
        timeText.setSingleLine();
        timeText.setEllipsize(TextUtils.TruncateAt.END);
        timeText.setPadding(-1, -1,
                5 * ScreenMetrics.screenWidth / 640, -1);
        timeText.setVisibility(View.GONE);

        // 录像回放无数据、播放完毕和加载中的提示
        noVideoLayout = new AbsoluteLayout(getContext());
        noVideoLayout.setBackgroundColor(getResources().getColor(
                R.color.live_videoview_novideo));
        logoView = new TextView(getContext());
        logoView.setBackgroundResource(R.drawable.logo_for_videoview);
        logoView.setGravity(Gravity.CENTER);
        noVideoLayout.addView(logoView);
        progressBar = new UIProgressBar(getContext());
        progressBar.setVisibility(INVISIBLE);
        noVideoLayout.addView(progressBar);

        offlineText = new TextView(getContext());
        offlineText.setText(getContext().getString(R.string.MediaPlayer_OffLine));
        offlineText.setGravity(Gravity.CENTER);
        offlineText.setTextColor(getResources().getColor(
                R.color.live_videoview_novideo_text));
        offlineText.setTextSize(ScreenMetrics.largeTextSize);
        offlineText.setVisibility(View.INVISIBLE);
        noVideoLayout.addView(offlineText);

        flashlightView = new ImageView(getContext());
        flashlightView.setBackgroundResource(R.drawable.flashlight);
        flashlightView.setVisibility(View.INVISIBLE);
        // 添加组件到父视图
        addView(surfaceView);
        addView(overlayView);
        addView(timeText);
        addView(noVideoLayout);
        addView(nameText);
        addView(bgText);
        addView(audioIcon);
        addView(recordIcon);
        addView(talkIcon);
        addView(statusCircle);
        addView(flashlightView);
        nameText.setTextColor(Color.WHITE);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);

        nameText.setTextSize(ScreenMetrics.textSize);

        nameText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed; the only effect is the
                // resolution flag in window mode 1.
                if (listener == null) {
                    return false;
                }

                if (listener.getWinMode() == 1) {
                    showResolution = true;
                }

                return false;
            }
        });

        bgText.setBackgroundColor(Color.TRANSPARENT);
        audioIcon.setBackgroundResource(R.drawable.audiolittle);
        recordIcon.setBackgroundResource(R.drawable.recordlittle);
        talkIcon.setBackgroundResource(R.drawable.ipctalklittle);
        statusCircle.setBackgroundResource(R.drawable.blackcircle);
        statusCircle.setGravity(Gravity.CENTER);
        statusCircle.setTextColor(Color.WHITE);
        statusCircle.setTextSize(ScreenMetrics.textSizeSmall);

        gestureDetector = new GestureDetector(getContext(), new GestureHandler());

    }

    public void relayout() {
        // Lays out every child for the current LayoutParams. On the first call it builds the
        // children, and it returns early when no LayoutParams are set yet. layoutWidth and
        // layoutHeight are the params minus the border, and the children are inset by half the
        // border.
        if (!initialized) {
            initViews();
            initialized = true;
        }

        if (getLayoutParams() == null) {
            return;
        }

        layoutWidth = getLayoutParams().width - borderWidth;
        layoutHeight = getLayoutParams().height - borderWidth;

        int borderHalf = borderWidth / 2;

        // The overlay is skipped while the view is larger than the full view, as in the
        // three-times hardware zoom, so the overlay keeps its previous layout.
        if (overlayView != null
                && (layoutWidth <= ScreenMetrics.fullViewWidth && layoutHeight <= ScreenMetrics.fullViewHeight))
            layoutView(overlayView, layoutWidth, layoutHeight,
                    borderHalf, borderHalf);

        if (surfaceView != null)
            layoutView(surfaceView, layoutWidth, layoutHeight,
                    borderHalf, borderHalf);

        // The channel name takes the top-left half width, inside the border.
        layoutView(nameText, layoutWidth / 2, nameTop,
                borderWidth / 2, borderWidth / 2);
        layoutView(bgText, getLayoutParams().width, getLayoutParams().height,
                0, 0);
        // The status circle sits iconMargin in from the bottom-left. With layoutHeight 400,
        // statusSize 20, margin 10 and border 4, its top is 400-20-2-10+4 = 372.
        layoutView(
                statusCircle,
                statusSize,
                statusSize,
                iconMargin + borderWidth / 2,
                layoutHeight - statusSize - borderWidth / 2 - iconMargin
                        + borderWidth);
        // 显示无数据提示
        layoutView(offlineText, layoutWidth, layoutHeight,
                borderWidth / 2, borderWidth / 2);

        layoutView(noVideoLayout, layoutWidth, layoutHeight,
                borderHalf, borderHalf);
        // 重新定位Logo的尺寸及位置
        layoutView(logoView, logoSize, logoSize,
                (layoutWidth - logoSize) / 2, (layoutHeight - logoSize) / 2);
        // A sixth of each dimension, offset by 5/12 so it is centred, because (w - w/6) / 2 =
        // 5w/12. For a 600x480 area that gives 100x80 at (250, 200).
        layoutView(progressBar, layoutWidth / 6, layoutHeight / 6, layoutWidth * 5
                / 12, layoutHeight * 5 / 12);

        layoutView(flashlightView,
                getLayoutParams().width,
                getLayoutParams().height, 0, 0);
        // -2 is WRAP_CONTENT's value for the height. The text size scales with the window's share
        // of the screen width, so a window half the screen wide gets half the text size.
        layoutView(timeText, layoutWidth / 2, -2,
                layoutWidth / 2, 5 * ScreenMetrics.screenWidth / 640);
        timeText.setTextSize(ScreenMetrics.textSize * layoutWidth * 1.f / ScreenMetrics.screenWidth);
        updateOverlayText();
    }

    // 更新文字信息，通道号、录像、监听图标等
    private void updateOverlayText() {

        // Recomputed here because refreshOverlay also calls this method without going through
        // relayout.
        layoutWidth = getLayoutParams().width - borderWidth;
        layoutHeight = getLayoutParams().height - borderWidth;

        StringBuilder builder = new StringBuilder();
        // The 'server:channel:index' label appears only when a server name is set.
        if (!serverName.equals("")) {
            builder.append(serverName).append(":")
                    .append(getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel))
                    .append(":").append(String.valueOf(playerIndex));
        }

        if (showResolution)
            builder.append("," + String.valueOf(imageWidth) + "X"
                    + String.valueOf(imageHeight));
        nameText.setText(builder.toString().trim());
        nameText.setVisibility(ScreenMetrics.showChannelName ? VISIBLE : INVISIBLE);
        // 录像、音频、对讲图标，在右下角
        if (audioIcon.getVisibility() == View.VISIBLE) {
            audioIcon.setVisibility(View.INVISIBLE);
        }
        if (recordIcon.getVisibility() == View.VISIBLE) {
            recordIcon.setVisibility(View.INVISIBLE);
        }
        if (talkIcon.getVisibility() == View.VISIBLE) {
            talkIcon.setVisibility(View.INVISIBLE);
        }
        // Icons are packed leftward from the right edge in the order record, audio, talk, each
        // taking iconSize plus iconMargin. With layoutWidth 600, border 4, iconSize 30 and margin
        // 10, the start is 602, record goes at 562 and audio at 522.
        int iconLeft = layoutWidth + borderWidth / 2;
        int iconTop = layoutHeight - iconSize - iconMargin / 2;

        if (recording) {
            iconLeft -= iconSize + iconMargin;
            layoutView(recordIcon, iconSize,
                    iconSize, iconLeft, iconTop);
            recordIcon.setVisibility(View.VISIBLE);
        }
        if (audioOn) {
            iconLeft -= iconSize + iconMargin;
            layoutView(audioIcon, iconSize,
                    iconSize, iconLeft, iconTop);

            audioIcon.setVisibility(View.VISIBLE);
        }
        if (talkOn) {
            iconLeft -= iconSize + iconMargin;
            layoutView(talkIcon, iconSize,
                    iconSize, iconLeft, iconTop);

            talkIcon.setVisibility(View.VISIBLE);
        }

        // 状态图标
        if (lowLatency && playerIndex > 0)
            statusCircle.setVisibility(View.VISIBLE);
        else
            statusCircle.setVisibility(View.INVISIBLE);
        // 显示时间戳
        String currentTime = ScreenMetrics
                .createDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(playTime / 1000));
        timeText.setText(currentTime);
    }

    public void setStatusCircle(int statusCode) {// 用于显示小圆点颜色
        // Codes not listed, such as 4 or 5, fall back to the black circle. The null check covers
        // calls made before the first relayout has built the widget.
        if (statusCircle != null) {
            switch (statusCode) {
                case 0:
                    statusCircle.setBackgroundResource(R.drawable.initcircle);
                    break;
                case 1:
                    statusCircle.setBackgroundResource(R.drawable.darkbluecircle);
                    break;
                case 2:
                case 9:
                case 10:
                    statusCircle.setBackgroundResource(R.drawable.yellowcircle);
                    break;
                case 3:
                case 8:
                    statusCircle.setBackgroundResource(R.drawable.redcircle);
                    break;
                case 6:
                    statusCircle.setBackgroundResource(R.drawable.lightgreencircle);
                    break;
                case 7:
                    statusCircle.setBackgroundResource(R.drawable.manualgreencircle);
                    break;
                case 11:
                    statusCircle.setBackgroundResource(R.drawable.intelligent_rec_type);
                    break;
                default:
                    statusCircle.setBackgroundResource(R.drawable.blackcircle);
                    break;
            }
        }
    }

    // 重绘图形
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a 6-pixel frame in the selected or unselected colour, 3 pixels in from the right
        // and bottom edges. A new Paint is built on each draw.
        super.onDraw(canvas);

        Paint selectedPaint = new Paint();
        selectedPaint
                .setColor(selected ? getResources().getColor(
                        R.color.live_videoview_selected) : getResources()
                        .getColor(R.color.live_videoview_unselected));
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(6);

        int right = getLayoutParams().width - 3;
        int bottom = getLayoutParams().height - 3;

        // 渲染边框
        canvas.drawLine(0, 0, right, 0, selectedPaint);
        canvas.drawLine(right, 0, right, bottom + 3, selectedPaint);
        canvas.drawLine(right + 3, bottom, 0, bottom, selectedPaint);
        canvas.drawLine(0, bottom, 0, 0, selectedPaint);
    }

    @Override
    public int getId() {
        return viewId;
    }

    @Override
    public void setId(int id) {
        viewId = id;
    }

    // 是否开启长按
    public void setLongPressResponse(boolean status) {
        // When false, a single-finger down does not post the nudge task.
        this.longPressEnabled = status;
    }

    public void setPreShowlayout(ViewGroup.LayoutParams para) {
        this.preShowLayout = para;
    }

    public ViewGroup.LayoutParams getPreShowlayout() {
        return this.preShowLayout;
    }

    public void setPreProgresslayout(ViewGroup.LayoutParams para) {
        this.preProgressLayout = para;
    }

    public ViewGroup.LayoutParams getPreProgresslayout() {
        return this.preProgressLayout;
    }

    public void releaseDecode() {

        Logger.info("VideoView ReleaseDecode is running",
                new Object[0]);
        // Releases only the overlay's renderer; the decode thread and the hardware player stay as
        // they are.
        if (overlayView != null) {
            this.overlayView.release();
        }
    }

    // 重置各种状态信息
    public void reset() {
        // Returns the window to an unbound state. It stops the decode thread, empties both frame
        // lists, forgets the client, device and stream details, and sets syncPending so that a new
        // stream must start with a key frame. Recording and the hardware player are not touched
        // here.
        firstFrame = true;
        if (overlayView != null) {
            overlayView.setRenderModel(0);
            overlayView.release();// 释放
        }
        // Stopping the thread first leaves no loop taking frames from the queue while it is
        // emptied and its frames recycled.
        stopDecodeThread();
        clearDecodeQueue();
        clearPendingFrames();

        retryPending = false;
        showResolution = false;
        downloadInfo = null;
        serverClient = null;
        deviceInfo = null;
        syncPending = true;
        imageWidth = 0;
        imageHeight = 0;
        streamKind = 0;
        lastSentSeq = 0;
        hasFrame = false;
        liveMode = false;
        decodeReady = true;
        playbackTimeDelta = 0;
        lastFrameTimestamp = 0;
        baseTime = 0;
        playerId = "";
        faceMessage = null;
        videoEncodeInfos.clear();
        autoCruise = true;
        renderMode = 0;
        // Auto cruise ends with the binding; autoCruise is set back to true for the next one.
        shutdownScaleExecutor();
    }

    public boolean getRecordState() {
        return recording;
    }

    public void markRecordStarted() {

        // Sets the recording flags without creating recordDecoder. handleFrame writes nothing
        // while recordDecoder is null.
        snapshotPending = true;
        recording = true;
        recordInit = true;

    }

    // 更新录像文件名及录像状态
    public void toggleRecord() {
        // Starts a recording when none runs; otherwise stops it and posts 4098. A start needs
        // recordAllowed and a path. The path from buildRecordPath(true, false) is cut at its last
        // '@@@', which keeps the '.mp4' name together with its trailing NUL character.
        if (recording == false) {
            if (!recordAllowed) {
                return;
            }
            String aviName = buildRecordPath(true, false);
            if (aviName == null) {
                return;
            }

            String filterStr = "@@@";
            int indexFileName = aviName.lastIndexOf(filterStr);
            if (-1 != indexFileName) {
                recordFile = aviName.substring(0, indexFileName);
            } else {
                recordFile = aviName;
            }

            if (recordFile == null) {
                return;
            }

            // 录像用的编码器对象
            recordDecoder = new H264Decode();

            if (recordDecoder != null) {
                try {
                    // The recording starts when storage checking is enabled, or when there is room
                    // for the minimum reserve plus one full file. Otherwise 4098 reports the stop
                    // at once.
                    if (ScreenMetrics.storageCheckEnabled
                            || ScreenMetrics.storage.hasSpace(ScreenMetrics.minStorageSize + ScreenMetrics.recordFileSize)) {

                        // The (int) cast binds to averageInterval before the division, so an
                        // average gap of 40000 gives 40.
                        boolean encodeResult = recordDecoder
                                .startRecord(
                                        recordFile,
                                        codecParam,
                                        sampleRate,
                                        channelCount,
                                        pcmRate, (int) averageInterval / 1000);
                        // The flags are set only after startRecord succeeds. recordInit holds
                        // writing back until a key frame, and the 5-second size timer is
                        // restarted.
                        if (encodeResult) {
                            snapshotPending = true;
                            recording = true;
                            recordInit = true;
                            recordBytes = 0;
                            cancelRecordTimer();
                            startRecordTimer();
                        }
                    } else {
                        handler.sendEmptyMessage(4098);
                    }
                } catch (Exception e) {

                }
            }
        } else {
            stopRecord();
            handler.sendEmptyMessage(4098);
        }
    }

    // 停止录像
    public void stopRecord() {
        // The timer is cancelled first so checkRecordFile cannot fire into a recording that is
        // half stopped. The decoder and audio encoder are released under decoderLock, so
        // onAudioData and handleFrame see either the old decoder or null. deleteTempFile removes
        // files too short to keep.
        cancelRecordTimer();
        recording = false;
        codecParam = 0;
        decoderLock.lock();

        if (recordDecoder != null) {
            recordDecoder.stopRecord();
            if (audioCodec != null) {
                audioCodec.release();
                audioCodec = null;
            }
            recordDecoder = null;
            deleteTempFile();
        }

        decoderLock.unlock();
        recordBytes = 0;
    }

    // 录像时间大小检测定时器
    public void startRecordTimer() {
        // Runs checkRecordFile on a new Timer thread at once and then every 5000 ms; callers
        // cancel any earlier timer first.
        recordTimer = new Timer("createRecordTimer");

        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                checkRecordFile();
            }
        };
        recordTimer.schedule(recordTimerTask, 0, 5000);
    }

    // 注销时间大小检测定时器
    public void cancelRecordTimer() {
        // Both fields end as null, and calling it again when nothing is scheduled does nothing.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel(); // 取消计时器
            recordTimerTask = null;
        }
    }

    // 构造消息但不发送
    public void postStateMessage() {
        Message msg = new Message();
        msg.what = 4096;
        msg.obj = true;
    }

    public void refreshOverlay() {
        // Runs for messages 4096 and 4106. It acts only while the display is on, a decode thread
        // runs, playerState is not 4615 and one of the drawing surfaces is visible. It then reads
        // PTZ and colour capability in portrait window mode 1, hides the no-video layer and
        // redraws the text and icons.
        if (displayOn && decodeRunning && playerState != 4615) {
            if ((overlayView != null && overlayView.getVisibility() == View.VISIBLE)
                    || (surfaceView != null && surfaceView.getVisibility() == View.VISIBLE)) {
                // 竖屏的预览模式下读取云台、色彩能力
                if (deviceInfo != null && listener != null
                        && listener.getWinMode() == 1
                        && getResources().getConfiguration().orientation == 1) {
                    if (deviceInfo.supportsPtz) {
                        canPtz = true;
                    }
                    if (deviceInfo.supportsColor) {
                        canColor = true;
                    }

                    if ((canPtz || canColor) && layoutPending) {
                        layoutPending = false;
                    }
                }

                hideNoVideoLayer();
                updateOverlayText();
            }
        }
    }

    // 重置手势状态
    public void resetRenderDims() {
        // Used to end any zoom or pinch state on the touch side without changing the zoom the
        // overlay shows.
        gestureMode = 4096;
        zoomMode = 4096;
        scaling = false;
    }

    public void setAudioState(boolean audioState) {
        audioOn = audioState;
    }

    public void setIPCTalkState(boolean isOpen) {
        this.talkOn = isOpen;
    }

    public boolean getIPCTalkState() {
        return this.talkOn;
    }

    public boolean getAudioState() {
        return audioOn;
    }

    public void setCornerBtnNeverShow(boolean flag) {
        cornerHidden = flag;
    }

    public void setCanPtzShow(boolean canPtz) {
        this.canPtz = canPtz;
    }

    public void setCanColorShow(boolean show) {
        canColor = show;
    }

    public void setPtzShowingState(boolean state) {
        ptzShowing = state;
    }

    public void setColorShowingState(boolean isShowing) {
        colorShowing = isShowing;
    }

    public void resetRewindCount() {
        // Prepares a multi-shot capture; a screenShotNum of 3 gives 2.
        remainingTries = ScreenMetrics.screenShotNum - 1;
    }

    @Override
    public void setSelected(boolean isSelected) {

        // invalidate makes onDraw repaint the border in the selected colour.
        selected = isSelected;

        invalidate();
    }

    // 服务器、通道号、原始位置都相同
    public boolean isSameChannel(VideoView view) {
        // All four values must match, so the same channel at another grid position counts as a
        // different channel.
        if (serverAddress.equals(view.getServerAddress())
                && serverName.equals(view.getServerName())
                && playerIndex == view.getPlayerIndex()
                && origPosition == view.getOrigPosition())
            return true;
        return false;
    }

    public boolean getSelectState() {
        return selected;
    }

    public void setOrigPosition(int orig) {
        this.origPosition = orig;

    }

    public int getOrigPosition() {
        return this.origPosition;
    }

    public void setPlayerIndex(int index) {
        // playerId belongs to the previous binding and is cleared. -1 means no channel and does
        // not start the first-frame timer.
        playerIndex = index;
        playerId = "";
        if (index != -1)
            firstFrameTime = System.currentTimeMillis();
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public void setPrePlayIndex(int playIndex) {
        this.prePlayIndex = playIndex;
    }

    public int getPrePlayerIndex() {
        return this.prePlayIndex;
    }

    public void setPreServerAddr(String server) {
        // A null address is stored as an empty string, so comparisons with equals always have a
        // value to work on.
        this.preServerAddr = server == null ? "" : server;
    }

    public String getPreServerAddr() {
        return this.preServerAddr;
    }

    public int getPrePlayerIndexOfFull() {
        return this.prePlayerIndexOfFull;
    }

    public void setPrePlayerIndexOfFull(int index) {
        this.prePlayerIndexOfFull = index;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public ImageView getM_iFlashImageView() {
        return flashlightView;
    }

    public void setM_iFlashImageView(ImageView flashImageView) {
        this.flashlightView = flashImageView;
    }

    public void setParams(AbsoluteLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        setLayoutParams(this.layoutParams);
    }

    public void setLoading(boolean isLoading) {
        // Brings the no-video layer to the front with either the progress bar (loading) or the
        // logo. The status text is hidden unless playerState is 4615 or the display is off.
        if (noVideoLayout != null) {
            noVideoLayout.setVisibility(View.VISIBLE);
            noVideoLayout.bringToFront();
        }

        hideStatusText();

        if (progressBar != null) {
            progressBar.setVisibility(isLoading ? VISIBLE : INVISIBLE);
        }
        if (logoView != null) {
            logoView.setVisibility(isLoading ? INVISIBLE : VISIBLE);
        }
    }

    public void hideNoVideoLayer() {

        if (noVideoLayout != null) {
            if (noVideoLayout.getVisibility() == View.VISIBLE) {
                noVideoLayout.setVisibility(INVISIBLE);
            }
        }
    }

    public void showOverlayView() {
        // Does nothing without a channel. Only an INVISIBLE overlay is shown, so a GONE one stays
        // as it is; the status text is hidden along with it.
        if (this.playerIndex == -1)
            return;

        if (overlayView != null && overlayView.getVisibility() == View.INVISIBLE) {
            overlayView.setVisibility(View.VISIBLE);
            offlineText.setVisibility(INVISIBLE);
        }
    }

    /**
     * 隐藏绘图层
     */
    @SuppressLint("NewApi")
    public void hideOverlayView() {

        // Hides the overlay and the two extra texts. The status circle is hidden even when the
        // overlay was already hidden.
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {

            overlayView.setVisibility(View.INVISIBLE);

            extraText1.setVisibility(INVISIBLE);
            extraText2.setVisibility(INVISIBLE);
        }
        if (statusCircle != null) {
            statusCircle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置视频播放状态
     */
    public void setPlayVideoState(boolean playOn) {

        this.playVideo = playOn;

    }

    // 是否已经开始播放
    public boolean getPlayVideoState() {
        return playVideo;
    }

    /** Whether a channel is bound to this window. */
    public boolean hasChannel() {
        return playerIndex != -1;
    }

    /** A window closed (released, or hidden by the split) shows its empty face: the logo, no text. */
    public void setClosing(boolean closing) {
        if (closing) {
            setLoading(false);
        }
    }

    /**
     * The stream parameters the device reported for this window's channel: size, frame rate, bit
     * rate and stream type; the frame rate stands until the frames give their own.
     */
    public void setWindowParams(int channel, int width, int height, int frameRate, int bitRate, int streamType) {
        if (channel == playerIndex && frameRate > 0) {
            fps = frameRate;
        }
    }

    /** The volume of channel's audio, when this window plays it. */
    public void setVolume(int channel, int volume) {
        // The channel argument is not compared here; the volume goes to the player whatever
        // channel is passed.
        if (player != null) {
            player.setVolume(volume);
        }
    }

    // 绘制第一帧回调方法
    public void onDrawFrame(int uchannelno, int iWidth,
                            int iHeight, int state, int frame_no,
                            int uVideoIndex) {

        // Called when a stream's first frame is drawn. For this channel with a real size it resets
        // the interval statistics, passes the decode mode to the overlay, empties the queue and
        // starts a fresh decode thread. In playback it first acknowledges frame_no + 1 and leaves
        // a decode thread that is already running alone.
        if (playerIndex != uchannelno) {
            return;
        }
        if (iWidth == 0 || iHeight == 0) {
            return;
        }

        if (!lowLatency) {
            sendToClient(serverClient, true, uchannelno, frame_no + 1,
                    uVideoIndex);
        }

        if (!lowLatency && decodeRunning) {
            return;
        }
        averageInterval = 0;
        lastVideoTime = 0;
        frameCount = 0;
        totalInterval = 0;
        streamKind = state;

        if (overlayView != null) {
            overlayView.setStreamKind(state);
        }

        stopDecodeThread();

        clearDecodeQueue();

        decodeStarted = startDecodeThread();
    }

    private void sendToClient(ServerClient serverClient, boolean isKeyFrame,
                              int sChannelNo, int iStreamType, int videoIndex) {

        // Playback only: asks the server for frames by sequence, depending on its device type.
        // Types 6 and 9 always ask; type 10 asks only for the event stream selected by eventMode;
        // type 7 asks only while fewer than 100 frames are queued. Other types do not ask.
        if (lowLatency) {
            return;
        }

        if (serverClient == null) {
            return;
        }

        int oldIFrameMode = serverClient.getDeviceType();

        if (oldIFrameMode == 6 || oldIFrameMode == 9) {

            serverClient.requestIFrame(sChannelNo, iStreamType, videoIndex);
            lastSentSeq = iStreamType;
        } else if (oldIFrameMode == 10
                && eventMode == videoIndex) {

            serverClient.requestIFrame(sChannelNo, iStreamType, videoIndex);
            lastSentSeq = iStreamType;

        } else if (oldIFrameMode == 7) {

            if (frameQueue != null && frameQueue.size() < 100) {

                serverClient.requestIFrame(sChannelNo, iStreamType, videoIndex);
                lastSentSeq = iStreamType;

            }
        }
    }

    // 接收视频数据回调方法
    public boolean onVideoData(int channelNo, byte[] defaultBuffer,
                               int bufferLen, long absoluteTime, boolean isKeyFrame,
                               int imageWidth, int imageHeight, long relativeTime,
                               int frameSeq, int videoIndex, int codecType) {

        // Called on the receiving thread for each video frame. It updates the interval statistics,
        // checks that the frame belongs to this channel, starts a decode thread if none runs,
        // drops frames until the first key frame, and queues a copy for decodeLoop. It returns
        // false for a frame it refuses.
        if (lastVideoTime != 0) {
            long d = Math.abs(relativeTime - lastVideoTime);
            // A gap joins the average only while it is below twice the current mean, or when no
            // mean exists yet. With a mean of 40000, a gap of 40000 is added and a gap of 120000
            // is skipped.
            if ((d < averageInterval * 2) || (averageInterval == 0)) {
                totalInterval += d;
                frameCount++;
                averageInterval = totalInterval / frameCount;
            }
            Log.i("VideoView", "onVideoData Frame internal:" + d + ",aver internal:"
                    + averageInterval + ",frameCount:" + frameCount
                    + ",totalInternal:" + totalInterval);
        }
        lastVideoTime = relativeTime;
        synchronized (frameLock) {
            // 非法数据校验
            if (this.playerIndex != channelNo || imageWidth == 0
                    || imageHeight == 0)
                return false;
            if (decodeRunning == false) {
                // Frames still tagged with the previous channel do not start a new decode thread.
                if (channelNo == this.prePlayIndex) {
                    return false;
                }
                decodeStarted = startDecodeThread();
            }
            // 第一帧不是关键帧时丢弃
            if (firstFrame && !isKeyFrame) {
                // Emptying the queue keeps decoding from starting on frames that depend on a key
                // frame it never saw. Playback also acknowledges the dropped frame and reports its
                // time.
                clearDecodeQueue();
                if (!lowLatency) {
                    sendToClient(serverClient, isKeyFrame, channelNo, frameSeq,
                            videoIndex);
                    if (listener != null) {
                        listener.onFrameTime(this, channelNo,
                                absoluteTime);
                    }
                }
                return false;
            }
            firstFrame = false;
            if (frameQueue != null) {
                VideoFrame videoFrame = new VideoFrame();
                videoFrame.fill(channelNo, defaultBuffer, bufferLen,
                        absoluteTime, isKeyFrame, imageWidth,
                        imageHeight, relativeTime, null, frameSeq, videoIndex,
                        codecType);

                // The copy is appended under frameQueueLock, which the decode loop also takes.
                // frameCounts feeds the no-data check.
                frameQueueLock.lock();
                frameQueue.add(videoFrame);
                frameQueueLock.unlock();
                if (noDataTimerOn) {
                    if (frameCounts == null) {
                        frameCounts = new ArrayList<Integer>();
                    }
                    frameCounts.add(1);
                }
            }
            return true;
        }
    }

    public synchronized boolean onVideoFrame(int channelNo, byte[] data,
                                             int bytesRead, long absoluteTime, boolean isKeyFrame, int imageWidth,
                                             int imageHeight, long relativeTime, int frameSeq, int videoIndex,
                                             int codecType) {
        // Handles one frame from decodeLoop. It applies a pending decoder switch, reacts to size
        // or codec changes, keeps the play clock, waits for playback sync, then sends the frame to
        // the hardware player or the overlay. Being synchronized, it cannot run beside handleFrame
        // or exportRecordFiles on the same view. It returns false for a refused frame.
        if (this.playerIndex != channelNo)
            return false;
        // 在关键帧处切换软硬解码
        if (switchRequested && isKeyFrame) {
            // The switch waits for a key frame so the new decoder starts on a complete picture.
            // 4120 hides the overlay for hardware output, and 4121 restores software output.
            switchRequested = false;
            liveMode = !liveMode;
            if (liveMode) {
                if (player != null)
                    player.start(this.imageWidth, this.imageHeight);
                handler.sendEmptyMessage(4120);
            } else {
                handler.sendEmptyMessage(4121);
            }
        }
        // 设置分辨率和帧类型
        if (this.imageWidth != imageWidth || this.imageHeight != imageHeight
                || this.streamKind != codecType) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.streamKind = codecType;

            // Streams larger than maxSoftDecodeSize in either dimension show the device-poor text
            // (4108) and are not decoded further.
            boolean notSupport = (imageWidth > ScreenMetrics.maxSoftDecodeSize
                    || imageHeight > ScreenMetrics.maxSoftDecodeSize);
            if (notSupport)
                handler.sendEmptyMessage(4108);
            else
                handler.sendEmptyMessage(4109);

            // Hardware decoding is chosen only in window mode 1 with render model 0, codec type 0
            // and a height of at least minHardwareHeight. Already in hardware, the player stops
            // running and 4110 restarts it at the new size; otherwise 4104 starts it. Any other
            // stream stops hardware output (4105) and returns to software.
            if (!notSupport && listener != null && listener.getWinMode() == 1 && renderMode == 0) {
                if (codecType == 0 && imageHeight >= ChannelCallback.Limits.minHardwareHeight) {
                    if (liveMode) {
                        if (player != null) {
                            player.setRunning(false);
                        }
                        liveMode = true;
                        handler.sendEmptyMessage(4110);

                    } else {
                        liveMode = true;

                        handler.sendEmptyMessage(4104);
                    }
                } else {
                    if (liveMode) {
                        handler.sendEmptyMessage(4105);
                    }
                    liveMode = false;
                }
            }
            // The new size or codec must begin at a key frame.
            syncPending = true;
        }
        // Estimated once from the gap between two absolute timestamps divided by 1000. Timestamps
        // 40000 apart give a diff of 40 and 25 fps. A gap under 1000 gives a diff of 0 and leaves
        // fps unknown.
        if (fps == 0 && playTime != 0) {
            if (absoluteTime != playTime) {
                int diff = (int) ((absoluteTime - playTime) / 1000);
                if (diff != 0) {
                    fps = 1000 / diff;
                }
            }
        }
        // The play clock prefers absolute time and falls back to relative time when absolute time
        // is zero or negative.
        if (absoluteTime > 0) {
            playTime = absoluteTime;
        } else {
            playTime = relativeTime;
        }
        baseTime = relativeTime;
        // Each frame that gets this far cancels the pending no-data timer.
        cancelNoDataTimer();

        // 播放状态监听
        if (!hasFrame) {
            // The listener receives -257 once per binding, on the first frame after hasFrame was
            // cleared.
            if (listener != null) {
                listener.onFrameTime(this, playerIndex, -257);
            }
        }
        hasFrame = true;

        if (imageWidth > ScreenMetrics.maxSoftDecodeSize
                || imageHeight > ScreenMetrics.maxSoftDecodeSize) {
            handler.sendEmptyMessage(4108);
            return false;
        }
        handler.sendEmptyMessage(4109);
        // rewindIndex drops by one per frame and stays at zero.
        if (rewindIndex > 0) {
            rewindIndex--;
            if (rewindIndex < 0) {
                rewindIndex = 0;
            }
        }
        // 非实时状态 等待窗口的状态同步
        while (!lowLatency && !syncPending && decodeRunning
                && !listener.canPlay(serverAddress, playerIndex, playTime)
                && rewindIndex <= 0) {
            if (playerState != 4611) {
                frameQueueLock.lock();
                int frameCount = frameQueue.size();
                VideoFrame firstFrame = null;
                if (frameCount > 0) {
                    firstFrame = frameQueue.get(0);
                }
                frameQueueLock.unlock();
                if (firstFrame != null && absoluteTime > firstFrame.absoluteTime) {
                    break;
                }
            }
            SystemClock.sleep(1);
        }

        // Hardware path: wait for the player to be ready, give up on the frame if liveMode is
        // dropped meanwhile, and refuse frames until the key frame that ends syncPending.
        if (liveMode) {
            if (player != null) {
                while (!player.isReady()) {
                    if (!liveMode) {
                        return true;
                    }
                    SystemClock.sleep(1);
                }

                if (syncPending && !isKeyFrame) {
                    return false;
                }
                if (isKeyFrame && syncPending)
                    syncPending = false;

                // Hardware capture needs API 21. The '@@@' in the returned path separates the
                // image path from the name-and-time label; a missing path leaves video null and no
                // capture is requested. With remainingTries at 2 and fileSeq at 1, three
                // successive frames are captured as -01, -02 and -03, then fileSeq returns to 1.
                if (retryPending) {
                    if (ScreenMetrics.sdkVersion >= 21) {
                        String aviName = buildRecordPath(false, ScreenMetrics.screenShotNum > 1);

                        String video = null, audio = null;
                        String filterStr = "@@@";
                        int indexFileName = aviName == null ? -1 : aviName.lastIndexOf(filterStr);
                        if (-1 != indexFileName) {
                            video = aviName.substring(0, indexFileName);
                            audio = aviName.substring(indexFileName + filterStr.length());
                        }

                        if (video != null)
                            player.capture(video, audio);

                        retryPending = false;
                        if (ScreenMetrics.screenShotNum > 1) {

                            if (remainingTries > 0) {

                                retryPending = true;

                                remainingTries--;

                            } else {
                                fileSeq = 1;
                            }
                        }
                    } else {
                        // Below API 21 the capture is reported as not supported (4114), and the
                        // listener gets empty paths.
                        if (ScreenMetrics.screenShotNum > 1)
                            remainingTries--;
                        retryPending = false;
                        handler.sendEmptyMessage(4114);
                        if (listener != null) {
                            listener.onCaptured("", "");
                        }
                    }
                }
                player.inputVideo(data, bytesRead, absoluteTime, relativeTime,
                        imageWidth, imageHeight, isKeyFrame);

                // Zeroed after hardware input, so the decode loop's next wait is not shortened by
                // it.
                playbackTimeDelta = 0;
            }

            if (channelNo == playerIndex) {
                handler.sendEmptyMessage(4106);
            }

            SystemClock.sleep(1);
            return true;
        } else {

            // Software path: the same key-frame rule as above, then a wait until the overlay's
            // surface is created and ready, unless a switch to hardware happens meanwhile.
            if (syncPending && !isKeyFrame) {
                return false;
            }

            if (isKeyFrame && syncPending) {
                syncPending = false;
            }
            playVideo = true;
            if (overlayView != null) {
                while ((!overlayView.isSurfaceCreated() || !overlayView.isReady()) && !liveMode) {
                    SystemClock.sleep(1);
                }
                // Same capture chain as the hardware branch, written by the overlay; no API level
                // is required here.
                if (retryPending) {

                    String aviName = buildRecordPath(false, ScreenMetrics.screenShotNum > 1);

                    String video = null, audio = null;
                    String filterStr = "@@@";
                    int indexFileName = aviName == null ? -1 : aviName.lastIndexOf(filterStr);
                    if (-1 != indexFileName) {
                        video = aviName.substring(0, indexFileName);
                        audio = aviName.substring(indexFileName + filterStr.length());
                    }
                    if (video != null)
                        overlayView.capture(video, audio);
                    retryPending = false;
                    if (ScreenMetrics.screenShotNum > 1) {
                        if (remainingTries > 0) {
                            retryPending = true;
                            remainingTries--;

                        } else {
                            fileSeq = 1;
                        }
                    }
                }
                // Rendering is skipped once decodeRunning drops, so a frame taken just before a
                // stop is not drawn.
                if (decodeRunning) {
                    int r = 0;
                    if (listener != null) {
                        r = listener.getWinMode();
                    }
                    overlayView.renderFrame(channelNo, data, bytesRead,
                            imageWidth, imageHeight, absoluteTime,
                            relativeTime, codecType, "", r,
                            isKeyFrame);
                }
                if (channelNo == playerIndex) {
                    handler.sendEmptyMessage(4096);
                }
                return true;
            }
        }
        return true;
    }

    public void deleteTempFile() {
        // recordFile carries the trailing NUL from buildRecordPath; cutting right after '.mp4'
        // gives the real file name. The file is deleted when either its length or the written byte
        // count is 4096 or less.
        int fileNameIndex = recordFile.indexOf(".mp4");
        if (-1 != fileNameIndex) {
            recordFile = recordFile.substring(0, fileNameIndex + ".mp4".length());
        }
        File tempFile = new File(recordFile);
        // 数据过少的录像文件直接删除
        if ((tempFile.length() <= 4096 || recordBytes <= 4096) && tempFile.exists()) {
            tempFile.delete();
        }
    }

    String buildRecordPath(boolean snpshotPath, boolean addFileSeq) {

        // Builds storagePath/appFolder/<device folder>/<playerIndex>/ one directory at a time and
        // returns the file path, '@@@', and the label 'serverName-playerIndex (date time)'. It
        // returns null without deviceInfo or when a directory cannot be made. With snpshotPath
        // true it also sets snapshotPath to a dot-prefixed '.bmp' beside the returned '.mp4' name,
        // which ends in a NUL character.
        String snapshotName = serverName + "-" + playerIndex;

        if (deviceInfo == null) {
            return null;

        }
        // 存储的根路径
        String dirPath = ScreenMetrics.storagePath;
        if (ensureDirectory(dirPath)) {

            dirPath += "/";
        } else {
            return null;
        }

        dirPath += ScreenMetrics.appFolder;

        if (ensureDirectory(dirPath)) {

            dirPath += "/";
        } else {
            return null;
        }

        String deviceName = deviceInfo.deviceName;
        String deviceAddress = deviceInfo.address;

        // The device folder is 'name#@#address' with ':' turned into '_', Base64-encoded and
        // passed through interfaceJNI's aes256_encrypt_string. Every '/' in the result becomes '@'
        // so the name stays a single directory level.
        String info = deviceName + "#@#" + deviceAddress.replace(":", "_");

        byte[] encodeNamevalue = Base64.encode(info.getBytes(), Base64.NO_WRAP);

        // 设备文件夹，名称中的"/"需要过滤，否则会分割成子目录
        dirPath += new String(interfaceJNI.getInstance().aes256_encrypt_string(encodeNamevalue)).replaceAll("/", "@");

        if (ensureDirectory(dirPath)) {

            dirPath += "/";
        } else {
            return null;
        }

        // 通道号文件夹
        dirPath += playerIndex;

        if (ensureDirectory(dirPath)) {

            dirPath += "/";
        } else {
            return null;
        }

        // 使用当前时间作为文件名
        String date = ScreenMetrics.getDateString("-");
        String time = ScreenMetrics.getTimeString("-");
        String currentTime = date + "-" + time;

        // The time uses '-' in file names and ':' in the label.
        String timeSuffix = snapshotName + " (" + date + " " + time.replace("-", ":");

        String result;
        if (snpshotPath) {
            snapshotPath = dirPath + "." + currentTime + ".bmp";
            result = dirPath + currentTime + ".mp4" + "\0";
        } else {

            String path = dirPath + currentTime;

            // A fileSeq of 3 adds '-03' to the file name and '_03' to the label, then moves
            // fileSeq to 4.
            if (addFileSeq == true) {
                path += ScreenMetrics.format("-%02d", new Object[]{Integer.valueOf(fileSeq)});
                timeSuffix += "_" + ScreenMetrics.format("%02d", new Object[]{Integer.valueOf(fileSeq)});
                fileSeq++;
            }
            result = path + ".bmp";

        }

        return result + "@@@" + timeSuffix + ")";
    }

    boolean ensureDirectory(String pathName) {
        // Creates only the last path level, which is why buildRecordPath calls it once per level.
        // An existing path returns true without a check that it is a directory.
        File dirFile = new File(pathName);
        if (!dirFile.exists()) {
            if (!dirFile.mkdir()) {

                return false;
            }
        }

        return true;
    }

    // 录像大小检测
    void checkRecordFile() {
        // Runs on the record timer thread every 5 seconds. Low storage hands over to
        // exportRecordFiles. Otherwise, once recordBytes reaches recordFileSize megabytes, two
        // toggleRecord calls stop the recording and start a new file.
        if ((recording == false) || (recordFile == null)) {
            return;
        }

        if (!ScreenMetrics.storage.hasSpace(ScreenMetrics.minStorageSize)) {
            exportRecordFiles();

        } else {

            // trim() also strips the path's trailing NUL, since it removes every character up to
            // U+0020 from both ends.
            File file = new File(recordFile.trim());

            if (file.exists() && ScreenMetrics.storage.toMegabytes(recordBytes) >= ScreenMetrics.recordFileSize) {

                toggleRecord();
                toggleRecord();
            }
        }
    }

    // 存储空间不足时清理旧的录像文件
    public synchronized void exportRecordFiles() {

        // Frees space for the recording. Without storage checking it stops the recording and posts
        // 4098. Otherwise it stops, gathers record files from the device's folders on both storage
        // roots in the plain and 'name#@#address' forms, plus the encoded form on the primary
        // root. It sorts them and deletes from the front of the list until recordFileSize
        // megabytes are freed, then starts a new recording.
        if (!ScreenMetrics.storageCheckEnabled) {

            toggleRecord();
            handler.sendEmptyMessage(4098);

        } else {

            stopRecord();

            ScreenMetrics.recordFiles.clear();

            String sdCardPath = ScreenMetrics.storage.getPrimaryDir();

            String originPath;

            originPath = sdCardPath + "/" + ScreenMetrics.appFolder + "/" + deviceInfo.deviceName;

            ScreenMetrics.collectFiles(originPath);

            originPath = ScreenMetrics.storage.getSecondaryDir()
                    + "/" + ScreenMetrics.appFolder + "/" + deviceInfo.deviceName;

            ScreenMetrics.collectFiles(originPath);

            originPath = sdCardPath + "/" + ScreenMetrics.appFolder + "/" + deviceInfo.deviceName + "#@#"
                    + deviceInfo.address.replace(":", "_");
            ScreenMetrics.collectFiles(originPath);

            originPath = ScreenMetrics.storage.getSecondaryDir() + "/" + ScreenMetrics.appFolder + "/"
                    + deviceInfo.deviceName + "#@#"
                    + deviceInfo.address.replace(":", "_");
            ScreenMetrics.collectFiles(originPath);


            String info = deviceInfo.deviceName + "#@#"
                    + deviceInfo.address.replace(":", "_");

            byte[] encodeNamevalue = Base64.encode(info.getBytes(), Base64.NO_WRAP);

            String uname = new String(interfaceJNI.getInstance().aes256_encrypt_string(encodeNamevalue)).replaceAll("/", "@");

            originPath = sdCardPath + "/" + ScreenMetrics.appFolder + "/" + uname;

            ScreenMetrics.collectFiles(originPath);

            ScreenMetrics.sortRecordFiles();

            if (ScreenMetrics.storage.hasSpace(ScreenMetrics.minStorageSize) != true) {

                long exportSize = 0;

                // Target in bytes: a recordFileSize of 100 gives 104857600.
                long desSize = ScreenMetrics.recordFileSize * 1024 * 1024;

                // 删除文件直到释放出足够空间
                while (true) {

                    if (exportSize >= desSize) {

                        break;
                    } else {
                        // When the list runs out first, 4098 is posted and the recording stays
                        // stopped.
                        if (ScreenMetrics.recordFiles.size() < 1) {

                            handler.sendEmptyMessage(4098);

                            return;
                        }

                        File file = new File(ScreenMetrics.recordFiles.get(0));

                        if (file.exists() && file.isFile()) {
                            FileInputStream fis = null;
                            FileOutputStream fos = null;
                            try {
                                // available() serves as the file's size in the freed-space count.
                                // The file is then truncated to one byte, announced to the media
                                // scanner and deleted.
                                fis = new FileInputStream(file);
                                exportSize += fis.available();
                                fos = new FileOutputStream(file, false);
                                fos.write(0);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // 通知图库及时更新被删除的文件
                            Uri data = Uri.fromFile(file);
                            Intent intent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    data);
                            getContext().sendBroadcast(intent);
                            file.delete();

                        }

                        // The entry is removed even when the file no longer exists, so each pass
                        // of the loop advances.
                        ScreenMetrics.recordFiles.remove(0);

                    }
                }
            }

            toggleRecord();
        }
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public boolean getIfScaleWithTwoFingers() {
        // True during a software zoom or while the hardware view is laid out three times larger.
        return scaling
                || (zoomMode == 4099);
    }

    public void resetZoom() {

        // Returns the software zoom to 1x with no pan. The hardware layout zoom is not touched.
        if (overlayView != null) {
            float scale = 1;

            zoomScale = scale;
            lastZoom = scale;
            panX = 0;
            panY = 0;

            overlayView.setZoom(scale, 0, 0);
        }
    }

    public void setServerClient(ServerClient client) {
        // Looks up the device for the client and marks the capability layout as pending; a null
        // client leaves deviceInfo as it was.
        serverClient = client;
        if (client != null) {
            deviceInfo = ScreenMetrics.deviceManager.findDeviceByClient(serverClient);
            layoutPending = true;
        }
    }

    public ServerClient getServerClient() {
        return this.serverClient;
    }

    public void setRemoteLive(boolean state) {
        this.remoteLive = state;
    }

    public void blinkView(View view) {
        // Shows the view at a fixed 0.7 alpha for 200 ms, then hides the flash image when the
        // animation ends. Message 4100 runs it after a successful capture.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.7F, 0.7F);
        alphaAnimation.setDuration(200);
        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                hideFlashlight();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        };
        alphaAnimation.setAnimationListener(listener);
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.startAnimation(alphaAnimation);
    }

    public void hideFlashlight() {
        if (flashlightView != null) {
            flashlightView.setVisibility(INVISIBLE);
        }
    }

    public void showOffline(boolean isCloud) {
        // The boolean is not read. Like the other show* messages, it swaps the logo and progress
        // bar for centred text on the no-video layer.
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
        }
        if (noVideoLayout != null) {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
        offlineText.setText(getContext().getResources().getString(R.string.MediaPlayer_OffLine));
        offlineText.setVisibility(View.VISIBLE);
    }

    public void showNoAuthority(boolean unused) {
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
        }
        if (noVideoLayout != null) {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
        offlineText.setText(getContext().getResources().getString(R.string.Configure_No_Authority));
        offlineText.setVisibility(View.VISIBLE);
    }

    public void showStreamFail(boolean unused) {
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
        }
        if (noVideoLayout != null) {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
        offlineText.setText(getContext().getResources().getString(R.string.Playback_Device_Request_Stream_Fail));
        offlineText.setVisibility(View.VISIBLE);
    }

    public void showChannelOffline() {
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
        }
        if (noVideoLayout != null) {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
        offlineText.setText(getContext().getResources().getString(R.string.LiveView_Chnn_Offline));
        offlineText.setVisibility(View.VISIBLE);
    }

    // 显示状态提示信息，显示等待、错误等提示
    public void showStatusText(String str) {

        // Like the show* methods, but it changes visibility only where needed and takes any text;
        // the device-poor and no-data messages use it.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (logoView != null && logoView.getVisibility() == View.VISIBLE) {
            logoView.setVisibility(View.INVISIBLE);
        }
        if (noVideoLayout != null && noVideoLayout.getVisibility() == View.INVISIBLE) {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
        offlineText.setText(str);

        if (offlineText.getVisibility() == View.INVISIBLE) {
            offlineText.setVisibility(View.VISIBLE);
        }
    }

    public void hideStatusText() {
        // The text stays on screen while playerState is 4615 or while the display is off.
        if (playerState == 4615) {
            return;
        }
        if (offlineText != null
                && offlineText.getVisibility() == View.VISIBLE) {
            if (displayOn)
                offlineText.setVisibility(INVISIBLE);
        }
    }

    public boolean getPreCodeStream() {
        return this.preCodeStream;
    }

    public void setPreCodeStream(boolean preCodeStream) {
        this.preCodeStream = preCodeStream;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent event) {
        int action;

        // With touchState set and a non-zero render model in software mode, every touch goes
        // through handleScaleGesture and the gesture detector.
        if (touchState && !liveMode && renderMode != 0) {
            handleScaleGesture(event);
            return gestureDetector != null ? gestureDetector
                    .onTouchEvent(event) : false;
        }

        float maxWidth;
        float maxHeight;

        // Two fingers: in software mode a move zooms the overlay; in hardware mode a pinch over
        // 200 px, judged on lift, enlarges or restores the layout. A small pinch with both fingers
        // moving 100 px sideways counts as a swipe. Two-finger events are consumed.
        if (event.getPointerCount() == 2) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_MOVE:
                    if (listener != null && listener.getWinMode() == 1 && !liveMode) {

                        // Software pinch zoom in window mode 1 only. gestureMode 4098 keeps
                        // single-finger handling off until TouchResetTask restores it.
                        gestureMode = 4098;
                        if (playerIndex == -1) {
                            break;
                        }

                        pinchCurrent = distanceBetweenPointers(event);

                        if (pinchCurrent < pinchStart) {// 缩小
                            // With pinchScaleBase 166.7 (a 600x800 window), fingers 333 px further
                            // apart than at the start add 2 to zoomBase.
                            zoomScale = zoomBase - (pinchStart - pinchCurrent) / pinchScaleBase;
                            zoomingIn = false;
                        } else {// 放大操作
                            zoomScale = zoomBase + (pinchCurrent - pinchStart) / pinchScaleBase;
                            zoomingIn = true;
                        }

                        // Below 1x the zoom snaps to 1 and the pan is cleared; above 6x it is held
                        // at 6.
                        if (zoomScale < 1.0F) {
                            zoomScale = 1;
                            panX = 0;
                            panY = 0;
                        } else if (zoomScale > 6.0F) {
                            zoomScale = 6.0F;
                        }

                        if (hasFrame && null != overlayView) {
                            if (zoomScale == 1.0F) {
                                scaling = false;
                                overlayView.setZoom(zoomScale, 0, 0);
                                break;
                            }
                            scaling = true;

                            // Scaling the pan by the ratio of the new zoom to the old one keeps
                            // the same picture point in view.
                            panX = panX * zoomScale / lastZoom;
                            panY = panY * zoomScale / lastZoom;

                            // The pan may move at most half the extra size. With a full width of
                            // 1000 at zoom 2, maxWidth is 2000 and the limit is ±500.
                            maxWidth = zoomScale * ScreenMetrics.fullViewWidth;
                            maxHeight = zoomScale * ScreenMetrics.fullViewHeight;

                            // 限制平移范围，避免超出画面
                            if (panX >= 0
                                    && panX >= Math.abs((maxWidth - ScreenMetrics.fullViewWidth) / 2))
                                panX = Math.abs((maxWidth - ScreenMetrics.fullViewWidth) / 2);
                            else if (panX < 0
                                    && Math.abs(panX) >= Math
                                    .abs((maxWidth - ScreenMetrics.fullViewWidth) / 2))
                                panX = -Math.abs((maxWidth - ScreenMetrics.fullViewWidth) / 2);
                            if (panY >= 0
                                    && panY >= Math.abs((maxHeight - ScreenMetrics.fullViewHeight) / 2))
                                panY = Math.abs((maxHeight - ScreenMetrics.fullViewHeight) / 2);
                            else if (panY < 0
                                    && Math.abs(panY) >= Math
                                    .abs((maxHeight - ScreenMetrics.fullViewHeight) / 2))
                                panY = -Math.abs((maxHeight - ScreenMetrics.fullViewHeight) / 2);

                            // The overlay takes the pan in half-widths with Y flipped; panX 500 on
                            // a 1000-wide view gives 1.0.
                            float tsX = panX * 2 / ScreenMetrics.fullViewWidth;
                            float tsY = -panY * 2 / ScreenMetrics.fullViewHeight;

                            overlayView.setZoom(zoomScale, tsX, tsY);
                            lastZoom = zoomScale;
                        }

                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Cancel resets gestureMode and still reports the touch-up, unless a swipe
                    // already reported it.
                    gestureMode = 4096;
                    if (listener != null && !gestureConsumed) {
                        listener.onTouchUp(this, maxMove, event);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    // A second finger cancels any pending long press and reset. The starting
                    // distance, finger positions and zoom are saved for the pinch, and the zoom
                    // speed is set from the window diagonal.
                    removeCallbacks(longPressTask);
                    removeCallbacks(touchResetTask);
                    if (liveMode) {
                        zoomMode = 4097;
                    } else {
                        gestureMode = 4097;
                    }

                    pinchStart = distanceBetweenPointers(event);
                    ptrStartX0 = event.getX(0);
                    ptrStartX1 = event.getX(1);
                    ptrStartY0 = event.getY(0);

                    zoomBase = zoomScale;

                    // 放大缩小的速度
                    pinchScaleBase = (float) Math.sqrt(layoutWidth * layoutWidth + (float) layoutHeight * layoutHeight) / 6.0F;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_2_UP:

                    pinchCurrent = distanceBetweenPointers(event);
                    ptrEndX0 = event.getX(0);
                    ptrEndX1 = event.getX(1);
                    ptrEndY0 = event.getY(0);

                    // The pinch is judged on lift against the second-finger down: under -200 px
                    // narrows, over 200 px widens.
                    float pinch = pinchCurrent - pinchStart;
                    // 缩小
                    if (pinch < -200.0F) {

                        if (playerIndex == -1) {
                            pinchStart = pinchCurrent = 0;
                            ptrStartX0 = ptrEndX0 = 0;
                            ptrStartX1 = ptrEndX1 = 0;
                            ptrStartY0 = ptrEndY0 = 0;
                            break;
                        }

                        Logger.debug("operation--->gesture-Zoom");
                        // In hardware mode window mode 1, pinching in restores the view to full
                        // size at the origin. zoomMode 4100 lets the next touch-up finish the
                        // restore.
                        if (listener != null
                                && listener.getWinMode() == 1 && liveMode) {
                            listener.beforeZoom();
                            layoutView(this,
                                    ScreenMetrics.fullViewWidth,
                                    ScreenMetrics.fullViewHeight, 0, 0);
                            relayout();
                            setTranslationX(0);
                            setTranslationY(0);
                            zoomMode = 4100;
                        }

                    } else if (pinch > 200.0F) {// 放大
                        if (playerIndex == -1) {
                            pinchStart = pinchCurrent = 0;
                            ptrStartX0 = ptrEndX0 = 0;
                            ptrStartX1 = ptrEndX1 = 0;
                            ptrStartY0 = ptrEndY0 = 0;
                            break;
                        }
                        Logger.debug("operation--->gesture-Zoom");
                        if (listener != null
                                && listener.getWinMode() == 1 && liveMode) {
                            listener.beforeZoom();

                            // Pinching out lays the view out at three times the full size, shifted
                            // left and up by one full view, so its centre third fills the screen.
                            // zoomMode 4099 keeps later touch-ups from undoing it.
                            layoutView(this,
                                    ScreenMetrics.fullViewWidth * 3,
                                    ScreenMetrics.fullViewHeight * 3,
                                    ScreenMetrics.fullViewWidth * -1,
                                    ScreenMetrics.fullViewHeight * -1);

                            relayout();
                            zoomMode = 4099;
                        }

                    } else if (!scaling && zoomMode == 4096) {
                        // 双指左右滑动切换通道或分屏
                        if (ptrEndX0 - ptrStartX0 > 100 && ptrEndX1 - ptrStartX1 > 100 && Math.abs(ptrEndY0 - ptrStartY0) < 100) {
                            gestureConsumed = true;
                            if (listener != null) {

                                listener.onSwipe(false);

                            }
                        } else if (ptrStartX0 - ptrEndX0 > 100 && ptrStartX1 - ptrEndX1 > 100 && Math.abs(ptrEndY0 - ptrStartY0) < 100) {
                            gestureConsumed = true;

                            if (listener != null) {

                                listener.onSwipe(true);
                            }
                        }
                    }

                    // The pinch state is cleared here; the reset task posted below re-enables
                    // single-finger handling.
                    pinchStart = pinchCurrent = 0;
                    ptrStartX0 = ptrEndX0 = 0;
                    ptrStartX1 = ptrEndX1 = 0;
                    ptrStartY0 = ptrEndY0 = 0;

                    gestureConsumed = false;

                    // 防止双指放大缩小操作时双击事件出现
                    postDelayed(touchResetTask, 200);
                    break;

                default:
                    break;
            }

            return true;
        }

        else if (event.getPointerCount() == 1) {
            action = event.getAction() & MotionEvent.ACTION_MASK;
            // The switch runs only when no zoom, pinch or swipe is in progress, except that
            // ACTION_UP is always handled so the touch can finish; && binds tighter than ||.
            if (gestureMode == 4096 && !scaling && zoomMode == 4096 && !gestureConsumed || action == MotionEvent.ACTION_UP) {

                switch (action) {
                    case MotionEvent.ACTION_DOWN:

                        // The long-press nudge fires after 150 ms unless movement, a second finger
                        // or a lift removes it.
                        if (longPressEnabled) {
                            postDelayed(longPressTask, 150);
                        }

                        downRawX = event.getRawX();
                        downRawY = event.getRawY();

                        startRawX = event.getRawX();
                        startRawY = event.getRawY();

                        if (listener != null) {

                            // A touchMode of 2 sends the down to onTouchDownSecondary instead.
                            if (ScreenMetrics.touchMode != 2) {
                                listener.onTouchDown(this);

                            } else {
                                listener.onTouchDownSecondary(this);
                            }
                        }

                        break;

                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL:
                        removeCallbacks(longPressTask);

                        // A touch-up after a hardware pinch-in completes the restore to full size.
                        // After a pinch-out (4099) the enlarged layout is kept and nothing else
                        // runs.
                        if (zoomMode == 4100) {
                            zoomMode = 4096;

                            if (listener.getWinMode() == 1) {
                                setTranslationX(0);
                                setTranslationY(0);

                                layoutView(this,
                                        ScreenMetrics.fullViewWidth,
                                        ScreenMetrics.fullViewHeight, 0, 0);

                                relayout();
                            }
                            break;
                        }
                        if (zoomMode == 4099)
                            break;

                        zoomMode = 4096;

                        // 多指操作会触发抬起事件，在这进行过滤
                        if (listener != null && !gestureConsumed) {

                            listener.onTouchUp(VideoView.this,
                                    maxMove, event);
                        }

                        // A swipe already handled this lift, so the flag is cleared and the reset
                        // below is skipped.
                        if (gestureConsumed) {
                            gestureConsumed = false;
                            break;
                        }

                        // A nudged view returns to its place, and the per-touch tracking is
                        // cleared.
                        if (isTranslated) {
                            setTranslationX(0);
                            setTranslationY(0);
                        }
                        downRawX = 0.0F;
                        downRawY = 0.0F;
                        moveRawX = 0.0F;
                        moveRawY = 0.0F;

                        maxMove = 0;

                        isTranslated = false;

                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveRawX = event.getRawX();
                        moveRawY = event.getRawY();

                        // A zero start means no down was seen, so the first move only records its
                        // position. moveX and moveY are per-move steps; sendX and sendY are totals
                        // from the down.
                        if (downRawX != 0 || downRawY != 0) {
                            int moveX = (int) (moveRawX - downRawX);
                            int moveY = (int) (moveRawY - downRawY);
                            int sendX = (int) (moveRawX - startRawX);
                            int sendY = (int) (moveRawY - startRawY);

                            if (listener != null && listener.onDrag(VideoView.this,
                                    moveX, moveY, sendX, sendY, event, isTranslated)) {
                                suppressFling = true;
                            }

                            // Movement cancels the long press: over 10 px vertically, or over 10
                            // px horizontally before a nudge; && binds tighter than ||.
                            if (!isTranslated && Math.abs(moveX) > 10 || Math.abs(moveY) > 10) {
                                removeCallbacks(longPressTask);
                            }

                            maxMove = Math.abs(moveX) > maxMove ? Math.abs(moveX) : maxMove;
                            maxMove = Math.abs(moveY) > maxMove ? Math.abs(moveY) : maxMove;

                        }

                        downRawX = moveRawX;
                        downRawY = moveRawY;

                        break;

                    default:
                        break;
                }
            }

            // Hardware mode: after a pinch-out the view is larger than the full view, and a
            // one-finger drag moves it by translation.
            if (liveMode) {
                if ((getWidth() > ScreenMetrics.fullViewWidth
                        || getHeight() > ScreenMetrics.fullViewHeight) && listener.getWinMode() == 1) {// 对最大化进行拖动限制

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            ScreenMetrics.isTouching = true;
                            dragDownX = event.getRawX();
                            dragDownY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            ScreenMetrics.isTouching = true;
                            dragCurX = event.getRawX();
                            dragCurY = event.getRawY();

                            if (dragDownX != 0 || dragDownY != 0) {

                                float dx = dragCurX - dragDownX;
                                float dy = dragCurY - dragDownY;

                                // Steps under 10 px on both axes break out before the start point
                                // is updated, so slow drags add up until they pass the threshold.
                                if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                                    break;
                                }

                                if (hasFrame) {

                                    // The translation is held within one full width and height
                                    // either way. With a full width of 1000, a translation of 900
                                    // and a step of 200, the step becomes 100.
                                    if (getTranslationX() + dx > ScreenMetrics.fullViewWidth) {
                                        dx = ScreenMetrics.fullViewWidth - getTranslationX();
                                    } else if (getTranslationX() + dx < -ScreenMetrics.fullViewWidth) {
                                        dx = -ScreenMetrics.fullViewWidth - getTranslationX();
                                    }

                                    if (getTranslationY() + dy > ScreenMetrics.fullViewHeight) {
                                        dy = ScreenMetrics.fullViewHeight - getTranslationY();
                                    } else if (getTranslationY() + dy < -ScreenMetrics.fullViewHeight) {
                                        dy = -ScreenMetrics.fullViewHeight - getTranslationY();
                                    }
                                    setTranslationX(getTranslationX() + dx);
                                    setTranslationY(getTranslationY() + dy);


                                }
                            }

                            dragDownX = dragCurX;
                            dragDownY = dragCurY;

                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            dragDownX = 0;
                            dragDownY = 0;
                            dragCurX = 0;
                            dragCurY = 0;
                            if (ScreenMetrics.isTouching)
                                ScreenMetrics.isTouching = false;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Software mode: while zoomed above 1x in window mode 1, one finger pans the
                // zoomed picture.
                if (zoomScale > 1.0 && listener.getWinMode() == 1
                        && gestureMode == 4096) {// 正在进行放大预览时，允许用户拖动图像进行观看

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            ScreenMetrics.isTouching = true;
                            dragDownX = event.getRawX();
                            dragDownY = event.getRawY();
                            break;

                        case MotionEvent.ACTION_MOVE: {
                            ScreenMetrics.isTouching = true;
                            dragCurX = event.getRawX();
                            dragCurY = event.getRawY();

                            if (dragDownX != 0 || dragDownY != 0) {

                                float dx = dragCurX - dragDownX;
                                float dy = dragCurY - dragDownY;

                                // 像素差值阀值判定是否有移动
                                if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                                    break;
                                }

                                // 如果第一帧显示，可以进行拖动
                                if (hasFrame && null != overlayView) {

                                    maxWidth = lastZoom * ScreenMetrics.fullViewWidth;
                                    maxHeight = lastZoom * ScreenMetrics.fullViewHeight;

                                    // The step is cut so the pan stays within half the extra
                                    // zoomed size, the same bound used during the pinch.
                                    if (panX + dx >= 0
                                            && panX + dx >= Math.abs((maxWidth - ScreenMetrics.fullViewWidth) / 2))
                                        dx = Math.abs((maxWidth - ScreenMetrics.fullViewWidth) / 2) - panX;
                                    else if (panX + dx < 0
                                            && Math.abs(panX + dx) >= Math
                                            .abs((maxWidth - ScreenMetrics.fullViewWidth) / 2))
                                        dx = -Math.abs((maxWidth - ScreenMetrics.fullViewWidth) / 2) - panX;

                                    if (panY + dy >= 0
                                            && panY + dy >= Math.abs((maxHeight - ScreenMetrics.fullViewHeight) / 2))
                                        dy = Math.abs((maxHeight - ScreenMetrics.fullViewHeight) / 2) - panY;
                                    else if (panY + dy < 0
                                            && Math.abs(panY + dy) >= Math
                                            .abs((maxHeight - ScreenMetrics.fullViewHeight) / 2))
                                        dy = -Math.abs((maxHeight - ScreenMetrics.fullViewHeight) / 2) - panY;

                                    float tsX = (panX + dx) * 2 / ScreenMetrics.fullViewWidth;
                                    float tsY = -(panY + dy) * 2 / ScreenMetrics.fullViewHeight;

                                    overlayView.setPan(tsX, tsY);

                                    panX += dx;
                                    panY += dy;
                                }
                            }

                            dragDownX = dragCurX;
                            dragDownY = dragCurY;

                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            dragDownX = 0;
                            dragDownY = 0;
                            dragCurX = 0;
                            dragCurY = 0;
                            if (ScreenMetrics.isTouching) {
                                ScreenMetrics.isTouching = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // The gesture detector sees the event unless the view is nudged, so a long hold
            // produces no tap or fling.
            return gestureDetector != null && !isTranslated ? gestureDetector.onTouchEvent(event) : false;
        }

        // Touches with any other pointer count are consumed without action.
        return true;
    }

    void onSingleTap() {
        if (listener != null)
            listener.onSingleTap(this);
    }

    void onDoubleTapAction() {

        // Without a zoom, a double tap animates a panorama scale (touchState set) or goes to the
        // listener. With a software zoom or the hardware three-times layout, it resets everything
        // to 1x at full size, in window mode 1 only.
        if (listener == null) {
            return;
        }

        if (!scaling && zoomMode != 4099) {
            if (touchState && null != overlayView) {
                startScaleAnimation();
            } else
                listener.onDoubleTap(this);
        } else if (listener.getWinMode() == 1) {
            listener.beforeZoom();

            setTranslationX(0);
            setTranslationY(0);

            layoutView(this,
                    ScreenMetrics.fullViewWidth,
                    ScreenMetrics.fullViewHeight, 0, 0);

            relayout();
            zoomMode = 4096;
            scaling = false;

            overlayView.setZoom(1, 0, 0);

            lastZoom = 1;
            zoomScale = 1;
            panX = 0;
            panY = 0;
        }

    }

    void notifyGesture(int state, MotionEvent event) {

        // The direction codes come from onFling: 2 for a rightward fling, 1 for a leftward one.
        if (listener != null && this.playerIndex != -1)
            listener.onFling(state, this.playerIndex, event);
    }

    // 硬解码异常时
    @Override
    public void onDecodeError() {
        // Falls back to software after a hardware failure. syncPending waits for a key frame, and
        // decodeReady false makes getStreamType report 4099. The server channel is stopped and
        // closed, the player is released, and 4101 hides the surface and shows the overlay.
        Logger.info("VideoView onDecodeErr 通道为：" + serverAddress
                + ":" + playerIndex, new Object[0]);

        liveMode = false;
        syncPending = true;
        decodeReady = false;
        if (listener != null) {
            listener.onDecodeResult(false);
        }
        if (this.serverClient != null) {
            serverClient.stopChannel(playerIndex);
            serverClient.setChannelOpen(playerIndex, false);
        }

        if (player != null) {
            player.stop();// 停止
            player.release();// 释放
        }

        handler.sendEmptyMessage(4101);
    }

    public void stopDecoder() {

        if (player != null) {
            player.stop();// 停止
            player.release();// 释放
        }
    }

    // 设置surface的可见性，true时隐藏
    public void setSurfaceVisible(boolean visible) {
        if (surfaceView == null) {
            return;
        }

        if (visible) {
            if (surfaceView.getVisibility() == View.VISIBLE) {
                surfaceView.setVisibility(INVISIBLE);
            }
        } else {
            if (surfaceView.getVisibility() == INVISIBLE) {
                surfaceView.setVisibility(VISIBLE);
            }
        }
    }

    public int getStreamType() {
        // Only streams that can use hardware (decode mode not 1, tall enough, render model 0) get
        // a code other than 4096. Such a stream gets 4099 after a decode error, 4097 while in
        // hardware, and 4098 otherwise.
        if (streamKind != 1
                && imageHeight >= ChannelCallback.Limits.minHardwareHeight
                && renderMode == 0) {
            if (!decodeReady) {
                return 4099;
            }

            if (liveMode) {
                return 4097;
            }

            if (imageHeight >= ChannelCallback.Limits.minHardwareHeight) {
                return 4098;
            }
            return 4096;
        }
        return 4096;
    }

    public boolean isLiveMode() {
        return liveMode;
    }

    public void onAudioData(int channelNo, byte[] defaultBuffer,
                            int length, long absoluteTime, long lRelativeTime) {

        // Logs audio timing. Below API 16 in hardware mode it feeds the audio to the player. While
        // a recording is past its first key frame, it encodes the PCM data and writes it under
        // decoderLock; recordBytes grows by the encoded length.
        if (lastAudioTime != 0) {
            long da = (lRelativeTime - lastAudioTime);
            audioIntervalSum += da;
            audioFrameCount++;
            Log.i("VideoView",
                    "onAudioData Frame internal:" + da + ",aver internal:"
                            + (audioIntervalSum / audioFrameCount)
                            + ",lRelativeTime:" + lRelativeTime);
        }
        lastAudioTime = lRelativeTime;

        if (player != null && liveMode && ScreenMetrics.sdkVersion < 16) {
            player.inputAudio(defaultBuffer, length, absoluteTime,
                    lRelativeTime);
        }

        if (recording && !recordInit) {
            decoderLock.lock();
            if (recordDecoder != null) {
                if (audioCodec == null) {
                    audioCodec = new AudioCodec(
                            AudioCodec.DEFAULT_SOURCE);
                }

                byte[] audio = audioCodec.encode(defaultBuffer,
                        length);
                int encodedLength = audioCodec.getEncodedLength();

                if (encodedLength > 0) {
                    recordDecoder.writeAudio(audio, encodedLength);
                }
                recordBytes += encodedLength;
            }

            decoderLock.unlock();
        }
    }

    // 根据解码状态设置硬解码显示模式
    public void onDecodeState(int channelNo, int state) {
        // State 6 selects display mode 2? No: state 6 selects display mode 0, state 17 selects
        // mode 2, and every other state selects mode 0; each case refreshes the player.
        if (channelNo != playerIndex) {
            return;
        }

        if (state == 6) {
            if (player != null) {
                player.setDisplayMode(0);
                player.refresh();
            }
        } else if (state == 17) {
            if (player != null) {
                player.setDisplayMode(2);
                player.refresh();
            }

        } else {
            if (player != null) {
                player.setDisplayMode(0);
                player.refresh();
            }
        }
    }

    public void resumeDecoder() {

        // Does nothing outside hardware mode.
        if (player == null || !liveMode)
            return;

        player.resume();

    }

    // 开始解码成功
    @Override
    public void onDecodeSuccess(int channelNo, int iDecodeType) {
        // Reports the size with playerIndex - 1 to the statistics and tells the listener of the
        // success; 4106 refreshes the overlay.
        Logger.info("VideoView OnDecodeSuc 通道为：" + serverAddress
                + ":" + playerIndex, new Object[0]);
        decodeReady = true;
        handler.sendEmptyMessage(4106);
        // 更新统计信息
        statsReporter.report(serverAddress, playerIndex - 1, imageWidth,
                imageHeight, true);

        if (listener != null)
            listener.onDecodeResult(true);
    }

    public boolean requestSwitch() {

        // Asks onVideoFrame to swap decoders at the next key frame. When going to hardware, the
        // surface is shown and set up now so it can be ready; it returns true in that case and
        // false when switching back to software.
        switchRequested = true;
        if (!liveMode) {
            setSurfaceVisible(false);
            if (player != null)
                player.initSurface();
        }
        return !liveMode;
    }

    private void onRecordFrameSkip() {
        // Message 4120 after a switch to hardware: hides the overlay and waits for a new first
        // frame.
        if (!liveMode)
            return;
        hideOverlayView();
        hasFrame = false;
        decodeReady = true;
    }

    private void onHardwareStopped() {
        // Message 4121 after a switch to software: the overlay returns, the surface is hidden and
        // the player stops running.
        showOverlayView();
        setSurfaceVisible(true);
        hasFrame = false;
        liveMode = false;
        decodeReady = true;
        if (player != null) {
            player.setRunning(false);
        }
    }

    private void onHardwareStart() {
        // Message 4104: starts the player at the current size unless liveMode was dropped before
        // the message ran. syncPending makes output begin at a key frame.
        if (!liveMode) {
            return;
        }
        hideOverlayView();
        setSurfaceVisible(false);
        if (player != null) {
            player.start(imageWidth, imageHeight);
        }
        hasFrame = false;
        decodeReady = true;
        syncPending = true;
        if (listener != null) {
            listener.onDecodeResult(true);
        }
    }

    public void startHardware() {
        // Switches to hardware directly. If the surface is not ready, a background task checks
        // every millisecond and starts the player once it is, and gives up if liveMode is cleared
        // first.
        Log.e("VideoView", "StartHardware");
        hideOverlayView();
        setSurfaceVisible(false);
        liveMode = true;
        syncPending = true;
        hasFrame = false;
        decodeReady = true;
        lastFrameTimestamp = 0;
        if (player != null) {
            player.initSurface();
            if (player.isReady()) {
                player.start(imageWidth, imageHeight);
            } else {
                // surface未就绪时在后台等待
                DeviceManager2.getInstance().post(0, 0L,
                        new ResultCallback() {
                            @Override
                            public void onResult(int result) {
                                while (liveMode) {
                                    if (player.isReady()) {
                                        player.start(imageWidth, imageHeight);
                                        break;
                                    }
                                    SystemClock.sleep(1);
                                }
                            }
                        });
            }
        }
    }

    public void stopHardware() {
        // Returns to software output, waits for a key frame, and tells the listener the hardware
        // decoder stopped.
        setSurfaceVisible(true);
        hasFrame = false;
        liveMode = false;
        syncPending = true;
        decodeReady = true;
        if (player != null) {
            player.setRunning(false);
        }
        if (listener != null) {
            listener.onHardwareStopped();
        }
    }

    @Override
    public void onPlayResult(boolean result, String videFilePath,
                             String audioFilePath) {
        // Capture result from the player. Success flashes the view (4100) and passes both paths. A
        // failure in hardware mode uses up one try of a multi-shot capture, ends the chain and
        // reports empty paths.
        if (result == true) {
            handler.sendEmptyMessage(4100);
            if (listener != null) {
                listener.onCaptured(videFilePath, audioFilePath);
            }
        } else if (liveMode) {
            if (ScreenMetrics.screenShotNum > 1)
                remainingTries--;
            retryPending = false;
            handler.sendEmptyMessage(4114);
            if (listener != null) {
                listener.onCaptured("", "");
            }
        }
    }

    private float distanceBetweenPointers(MotionEvent event) {
        // Euclidean distance between the first two pointers, in view pixels.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // 解码线程
    public void decodeLoop() {
        // startDecodeThread has set decodeRunning; a thread stopped before it got here leaves at
        // once, and leaves the flag to the stop (setting it again kept a decoder with no thread).
        // The loop also checks its own thread name. stopDecodeThread blanks decodeThreadName, and
        // startDecodeThread gives every new thread a name with a millisecond stamp. An older
        // thread that is still running therefore leaves on its next pass, even after a new start
        // has set decodeRunning back to true.
        while (decodeRunning && Thread.currentThread().getName().equals(decodeThreadName)) {
            // While the display is off the loop idles; each requestResume lets one frame through.
            if (!displayOn) {
                if (!resumeRequested) {
                    SystemClock.sleep(1);
                    continue;
                }
                resumeRequested = false;
            }
            if (stopDecode) {
                break;
            }
            // With no queue yet, or an empty queue, the loop waits while a channel is bound and
            // ends once playerIndex is -1.
            if (frameQueue == null) {
                if (playerIndex != -1) {
                    SystemClock.sleep(1);
                    continue;
                }
                break;
            }

            frameQueueLock.lock();
            int frameCount = frameQueue.size();
            frameQueueLock.unlock();
            if (frameCount <= 0) {
                SystemClock.sleep(1);
                if (playerIndex != -1)
                    continue;
                break;
            }

            long before = System.currentTimeMillis();
            // Live viewing trims the backlog before taking each frame.
            if (lowLatency) {
                dropExcessFrames();
            }

            VideoFrame videoFrame = null;
            frameQueueLock.lock();
            if (frameQueue != null && frameQueue.size() > 0) {
                videoFrame = frameQueue.get(0);
                frameQueue.remove(0);
            }
            frameQueueLock.unlock();

            if (videoFrame != null) {
                // handleFrame sees the frame before onVideoFrame, so a recording gets the frame
                // whether or not it is shown.
                handleFrame(videoFrame);
                onVideoFrame(videoFrame.channel, videoFrame.data, videoFrame.length,
                        videoFrame.absoluteTime, videoFrame.keyFrame, videoFrame.width,
                        videoFrame.height, videoFrame.relativeTime, videoFrame.frameSeq,
                        videoFrame.videoIndex, videoFrame.codecType);

                // 统计第一帧显示耗时
                if (firstFrameTime != 0 && playerIndex != -1) {
                    Logger.debug("performance --->DecodeVideoFrame-straddress:"
                            + serverAddress + ";playindex:"
                            + playerIndex + ";firstOneFrame"
                            + (System.currentTimeMillis() - firstFrameTime));
                    firstFrameTime = 0;
                }

                // Playback acknowledges every processed frame and reports the time of frames from
                // the selected event stream.
                if (!lowLatency) {

                    sendToClient(serverClient, videoFrame.keyFrame,
                            videoFrame.channel, videoFrame.frameSeq,
                            videoFrame.videoIndex);
                    if (listener != null && videoFrame.videoIndex == eventMode) {
                        listener.onFrameTime(this, videoFrame.channel,
                                videoFrame.absoluteTime);
                    }
                }

                long duration = System.currentTimeMillis() - before;

                // Pacing prefers relative time and uses absolute time when relative time is zero.
                long frameTime = (videoFrame.relativeTime == 0) ? videoFrame.absoluteTime
                        : videoFrame.relativeTime;

                if (lastFrameTimestamp != 0) {
                    // The wait is the timestamp gap divided by 1000, minus the time spent on this
                    // frame and playbackTimeDelta. Frames 40000 apart with 5 ms of work give a 35
                    // ms wait. Waits of zero or less, or of 1000 ms or more, become 1 ms.
                    long interval = (frameTime - lastFrameTimestamp) / 1000;
                    long millisToSleep = interval - duration - playbackTimeDelta;
                    if (playerState != 4610 && playerState != 4611) {
                        if (millisToSleep > 0 && millisToSleep < 1000
                                && decodeRunning) {
                            SystemClock.sleep(millisToSleep);
                        } else {
                            SystemClock.sleep(1);
                        }
                    } else {
                        // In playerStates 4610 and 4611 the wait is an eighth of the remaining
                        // gap, capped at 1000 ms; a 35 ms gap gives 4 ms.
                        long millisSleep = Math.abs(millisToSleep) / 8;
                        if (millisSleep > 1000) {
                            millisSleep = 1000;
                        }
                        SystemClock.sleep(millisSleep);
                    }
                }

                lastFrameTimestamp = frameTime;
                videoFrame.recycle();
            }
        }

        // Clearing the flag tells a waiting stopDecodeThread that this loop has left.
        stopDecode = false;
    }

    // 丢弃过期的视频帧
    boolean dropExcessFrames() {
        // Acts only above maxBuffered, and only when a key frame is queued. It drops non-key
        // frames from the head until a key frame leads, so decoding resumes at a complete picture.
        // With 12 queued and the first key frame at index 5, 7 remain. A full queue that already
        // starts with a key frame is left as it is. Returns true if anything was dropped.
        frameQueueLock.lock();
        int frameCount = frameQueue.size();
        frameQueueLock.unlock();
        boolean dropped = false;

        while (frameCount > maxBuffered) {
            boolean keyFrameFound = false;
            frameQueueLock.lock();
            // 找到当前缓冲区的关键帧，确保丢帧后缓冲区的第一帧一定是关键帧
            frameCount = frameQueue.size();
            for (int i = 0; i < frameCount; ++i) {
                boolean isKey;
                try {
                    isKey = frameQueue.get(i).keyFrame;
                } catch (Exception e) {
                    return false;
                }
                if (isKey) { // 关键帧
                    keyFrameFound = true;
                    break;
                }
            }
            frameQueueLock.unlock();

            // 如果缓冲区中没有找到关键帧，则停止丢帧
            if (keyFrameFound == false)
                return dropped;

            while (true) {
                VideoFrame frame = null;
                frameQueueLock.lock();
                if (frameQueue.size() > 0) {
                    frame = frameQueue.get(0);
                }
                frameQueueLock.unlock();

                if (frame == null)
                    break;
                else if (frame.keyFrame) // 队首为关键帧，则不再丢弃
                    return dropped;

                if (!lowLatency) {
                    sendToClient(serverClient, frame.keyFrame, frame.channel,
                            frame.frameSeq, frame.videoIndex);
                }
                frame.recycle();
                frameQueueLock.lock();
                frameQueue.remove(0);
                frameQueueLock.unlock();
                frameCount--;
                dropped = true;
            }
        }

        return dropped;
    }

    // 录像时写入视频帧
    private synchronized void handleFrame(VideoFrame frame) {

        // Runs on the decode thread before each frame is shown. When not recording it only tracks
        // the size and codec. When recording, a size or codec change closes the file and starts a
        // new one. Writing begins at a key frame, the snapshot comes from the first written frame,
        // and frames are written while the minimum free space remains.
        if (!recording) {
            this.streamWidth = frame.width;
            this.streamHeight = frame.height;
            this.codecParam = frame.codecType;
            return;
        }

        if (recording) {
            // 分辨率或编码变化时重新开始录像
            if (this.streamWidth != 0
                    && this.streamHeight != 0
                    && (frame.width != this.streamWidth || frame.height != streamHeight || frame.codecType != this.codecParam)
                    && recording) {
                stopRecord();
                this.streamWidth = frame.width;
                this.streamHeight = frame.height;
                this.codecParam = frame.codecType;

                // toggleRecord starts again because stopRecord cleared recording. recordInit is
                // set so the new file waits for a key frame.
                toggleRecord();
                recordInit = true;

            }
            this.streamWidth = frame.width;
            this.streamHeight = frame.height;
            this.codecParam = frame.codecType;

            if (frame.keyFrame) {// 关键帧
                recordInit = false;
            }

            // The decoder is checked under the lock because stopRecord can clear it from another
            // thread; the write below checks again under the lock.
            decoderLock.lock();

            if (recordDecoder == null) {
                decoderLock.unlock();
                return;
            }

            decoderLock.unlock();
            if (recordDecoder != null && recordInit == false
                    && ScreenMetrics.storage.hasSpace(ScreenMetrics.minStorageSize)) {
                if (snapshotDecoder == null && snapshotPending) {
                    snapshotDecoder = new H264Decode();
                    snapshotDecoder.init(frame.codecType, frame.width,
                            frame.height, getContext());
                }

                if (snapshotPending) {
                    String snapFileName = this.snapshotPath;
                    int error = snapshotDecoder.saveSnapshot(frame.data,
                            frame.length, frame.width, frame.height,
                            snapFileName);

                    // A failed save keeps snapshotPending set, so the next written frame tries
                    // again.
                    if (error >= 0) {
                        snapshotDecoder.release();
                        snapshotDecoder = null;
                        snapshotPending = false;

                    }
                }

                // Frames are stamped with absolute time, or with relative time when absolute time
                // is zero.
                long timestamp = frame.absoluteTime;
                if (frame.absoluteTime == 0) {
                    timestamp = frame.relativeTime;
                }

                decoderLock.lock();
                if (recordDecoder != null) {
                    recordDecoder.writeVideo(frame.data, frame.length,
                            frame.keyFrame, timestamp);
                    recordBytes += frame.length;
                }
                decoderLock.unlock();
            }
        }
    }

    void clearPendingFrames() {
        if (pendingLock == null) {
            return;
        }
        // Recycles and removes each pending frame under pendingLock.
        pendingLock.lock();
        if (pendingFrames != null) {
            while (pendingFrames.size() > 0) {
                VideoFrame frame = pendingFrames.get(0);
                if (frame != null) {
                    frame.recycle();
                }
                pendingFrames.remove(0);
            }
        }
        pendingLock.unlock();
    }

    public void clearDecodeQueue() {
        // Empties the queue under its lock and recycles each frame; in playback each dropped frame
        // is also acknowledged to the server. Exceptions are printed, not thrown.
        try {
            if (frameQueueLock != null) {
                frameQueueLock.lock();
                if (frameQueue != null) {
                    while (frameQueue.size() > 0) {
                        VideoFrame frame = frameQueue.get(0);
                        if (frame != null) {
                            if (!lowLatency) {
                                sendToClient(serverClient,
                                        frame.keyFrame, frame.channel,
                                        frame.frameSeq,
                                        frame.videoIndex);
                            }
                            frame.recycle();
                        }
                        frameQueue.remove(0);
                    }

                }
                frameQueueLock.unlock();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getDecodeThreadRunning() {
        return decodeRunning;
    }

    /**
     * 注销decodeThread
     */
    void stopDecodeThread() {
        // Tells the loop to stop, then waits up to about 50 one-millisecond sleeps for the loop to
        // clear stopDecode on exit. After that it clears the flag itself and returns, even if the
        // thread is still inside a frame. Blanking decodeThreadName makes that thread leave on its
        // next pass.
        if (decodeRunning == false) {
            return;
        }

        decodeThreadName = "";
        decodeRunning = false;
        stopDecode = true;

        // 最多等待约50毫秒
        int loopCount = 0;
        while (stopDecode) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Logger.warn(e.getStackTrace()[0].getMethodName()
                        + " " + e.toString());
            }
            loopCount++;
            if (loopCount > 50) {
                break;
            }
        }

        stopDecode = false;

    }

    /**
     * 启动decodeThread
     */
    private boolean startDecodeThread() {
        // Shows the overlay (4116), creates the queue on first use, and starts a thread named with
        // the address, channel and current millis, so starts made in different milliseconds get
        // different names. Pacing starts fresh because lastFrameTimestamp is zeroed.
        handler.sendEmptyMessage(4116);

        if (frameQueue == null) {
            frameQueue = new ArrayList<VideoFrame>();
        }

        decodeRunning = true;

        decodeThreadName = this.serverAddress + ",Channel:"
                + String.valueOf(this.playerIndex) + " "
                + String.valueOf(System.currentTimeMillis()) + " "
                + "Decode Thread";
        decodeThread = new Thread(null, decodeTask, decodeThreadName);
        if (decodeThread == null) {
            return false;
        }

        decodeThread.setPriority(Thread.NORM_PRIORITY);

        decodeThread.start();

        idleTime = 0;
        lastFrameTimestamp = 0;

        return true;
    }

    public void setLowLatency(boolean onoff) {
        // The queue limit follows the mode: 9 frames for live viewing, 20 for playback.
        lowLatency = onoff;
        if (onoff) {
            maxBuffered = 9;
        } else {
            maxBuffered = 20;
        }
    }

    public boolean isLowLatency() {
        return lowLatency;
    }

    public void setDisplayOn(boolean displayOn) {
        // False pauses the decode loop without emptying the queue, and keeps hideStatusText from
        // hiding the text.
        this.displayOn = displayOn;
    }

    public boolean isDisplayOn() {
        return displayOn;
    }

    public void requestResume() {
        resumeRequested = true;
    }

    public void setDeviceMode(int mode) {
        this.playerState = mode;
    }

    public int getPlayerState() {
        return this.playerState;
    }

    public void setStreamType(int streamType) {
        this.subState = streamType;
    }

    public int getSubState() {
        return this.subState;
    }

    public void setPlayTime(long playtime) {
        playTime = playtime;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setEventMode(int eventMode) {
        this.eventMode = eventMode;
    }

    public int getEventMode() {
        return eventMode;
    }

    public long getPushTime() {
        return this.pushTime;
    }

    public void setPushTime(long pushtime) {
        this.pushTime = pushtime;
    }

    public void setPlaybackInfos(ArrayList<PlaybackSegment> playbackInfos) {
        // Copies the entries into the window's own list and recomputes maxPlaybackTime; null
        // entries are skipped.
        this.playbackInfos.clear();
        this.playbackInfos.addAll(playbackInfos);
        this.maxPlaybackTime = 0;
        for (int i = 0, l = this.playbackInfos.size(); i < l; i++) {
            PlaybackSegment info = this.playbackInfos.get(i);
            if (null != info && info.endTime > maxPlaybackTime) {
                maxPlaybackTime = info.endTime;
            }
        }

        Logger.info("VideoView SetPlaybackTime m_iPlaybackInfos.size() = " +
                this.playbackInfos.size(), new Object[0]);

    }

    /**
     * 查找录像的最大时间
     */
    public long getPlaybackEndTime() {

        // Latest end time for the current event filter: every segment for -1, the five types 256
        // to 4096 for 7936, and an exact type match otherwise. Returns 0 when nothing matches.
        if (eventType == -1) {

            return maxPlaybackTime;
        } else {
            List<PlaybackSegment> infos = new ArrayList<PlaybackSegment>();

            infos.clear();

            infos.addAll(playbackInfos);

            long end = 0;

            for (int index = 0, l = infos.size(); index < l; index++) {
                PlaybackSegment info = infos.get(index);
                if (null != info && info.endTime > end) {
                    if (eventType == 7936) {
                        if (info.type == 256 ||
                                info.type == 512 ||
                                info.type == 1024 ||
                                info.type == 2048 ||
                                info.type == 4096) {

                            end = info.endTime;
                        }
                    } else {
                        if (eventType == info.type) {
                            end = info.endTime;
                        }
                    }
                }
            }

            return end;
        }

    }

    /**
     * 查找录像的最小时间
     */
    public long getPlaybackStartTime() {
        // Earliest startTime, starting from maxPlaybackTime, so an empty list gives
        // maxPlaybackTime. The event filter is not applied here.
        List<PlaybackSegment> infos = new ArrayList<PlaybackSegment>();

        infos.clear();

        infos.addAll(playbackInfos);

        long begin = maxPlaybackTime;
        for (int index = 0, length = infos.size(); index < length; index++) {
            PlaybackSegment info = infos.get(index);
            if (null != info) {
                if (info.startTime < begin) {
                    begin = info.startTime;
                }
            }
        }

        return begin;

    }

    /**
     * 返回当前事件类型下的录像集合
     */
    public ArrayList<PlaybackSegment> getPlaybackInfosForType() {
        // A segment passes when all bits of its type are in eventType. With 7936, type 512 passes
        // and type 1 does not; -1 has every bit set, so every type passes.
        List<PlaybackSegment> infos = new ArrayList<PlaybackSegment>();

        infos.clear();

        infos.addAll(playbackInfos);

        ArrayList<PlaybackSegment> infosFIlter = new ArrayList<PlaybackSegment>();

        for (PlaybackSegment info : infos) {
            if (null != info) {
                if ((info.type & eventType) == info.type) {

                    infosFIlter.add(info);
                }
            }
        }

        return infosFIlter;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDownloadInfo(CaptureConfigPacket downloadInfo,
                                boolean caculateLevel) {
        this.downloadInfo = downloadInfo;
    }

    public CaptureConfigPacket getDownloadInfo() {
        return downloadInfo;
    }

    public ArrayList<CaptureConfigPacket> getVideoEncodeInfoList() {
        // Returns a shallow copy, so callers may change the list without touching the window's
        // own.
        return (ArrayList<CaptureConfigPacket>) videoEncodeInfos.clone();
    }

    public void setVideoEncodeInfoList(
            ArrayList<CaptureConfigPacket> videoEncodeInfos) {
        this.videoEncodeInfos.clear();
        if (null != videoEncodeInfos) {
            this.videoEncodeInfos.addAll(videoEncodeInfos);
        }
    }

    public int getVideoWidth() {
        return imageWidth;
    }

    public int getVideoHeight() {

        return imageHeight;
    }

    @Override
    public void setPlaybackTimeDelta(long delta) {
        playbackTimeDelta = delta;
    }

    @Override
    public void onRecordRequest() {
        if (listener != null) {
            listener.onRecordRequest(this);
        }
    }

    @Override
    public void onStateCheck() {
        // Software mode only: while decoding with the display on, 4119 hides and then shows the
        // overlay.
        if (liveMode || !displayOn || !decodeRunning
                || playerState == 4615) {
            return;
        }

        handler.sendEmptyMessage(4119);
    }

    /**
     * 提示无数据
     */
    public void showNoData() {
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
        }
        if (noVideoLayout != null) {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
        offlineText.setText(getContext().getResources().getString(R.string.Playback_Search_NoData));
        offlineText.setVisibility(View.VISIBLE);
    }

    /**
     * 播放结束
     */
    public void showPlayEnd() {
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
        }
        if (noVideoLayout != null) {
            noVideoLayout.setVisibility(View.VISIBLE);
        }

        offlineText.setText(getContext().getResources().getString(R.string.Playback_Play_End));
        offlineText.setVisibility(View.VISIBLE);
    }

    public void showInfoNoData() {
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
        if (logoView != null) {
            logoView.setVisibility(View.INVISIBLE);
        }
        if (noVideoLayout != null) {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
        offlineText.setText(getContext().getResources().getString(R.string.VideoView_Info_No_Data));
        offlineText.setVisibility(View.VISIBLE);
    }

    public void cancelNoDataTimer() {
        // Removes the posted no-data check and stops counting queued frames.
        if (noDataPending == true) {
            noDataPending = false;
            noDataTimerOn = false;
            removeCallbacks(noDataTask);
        }
    }

    public void startNoDataTimer() {
        // Clears the frame record and posts NoDataTask for 30 seconds; a frame reaching
        // onVideoFrame cancels it.
        cancelNoDataTimer();
        if (frameCounts != null) {
            frameCounts.clear();
        }
        noDataTimerOn = true;
        noDataPending = true;
        postDelayed(noDataTask, 30000);
    }

    public boolean isPlayback() {
        return hasFrame;
    }

    public void setPlayback(boolean whether) {
        this.hasFrame = whether;
    }

    /** A playback window: whether its playback runs (true) or is paused. */
    private boolean playbackRunning = false;

    public void setPlayBackState(boolean running) {
        this.playbackRunning = running;
    }

    public boolean getPlayBackState() {
        return playbackRunning;
    }

    /** Whether what the window shows may be recorded to a file (its record button); playback and file windows pass false. */
    private boolean recordAllowed = true;

    public void setPlaybackRecordIndex(boolean allowed) {
        this.recordAllowed = allowed;
    }

    public void setRewindIndex(int index) {
        rewindIndex = index;
        Logger.info("VideoView setRewindIndex = " + rewindIndex,
                new Object[0]);
    }

    public int getRewindIndex() {
        return this.rewindIndex;
    }

    public int getScaledHeight() {
        // The result is truncated: a height of 1080 at zoom 1.5 gives 1620.
        int scaledSize = (int) (imageHeight * zoomScale);
        return scaledSize;
    }

    public int getDecodeMode() {
        return streamKind;
    }

    public int getRenderState() {
        int renderState = 0;
        if (listener != null) {
            renderState = listener.getWinMode();
        }
        return renderState;
    }

    /**
     * 获取渲染队列中最后一帧对应的时间戳
     */
    public long getCurrentPlayTime() {

        // Estimates the time of the newest queued frame by adding its relative offset from the
        // last rendered frame to playTime. playTime 1000000, baseTime 500 and a newest relative
        // time of 40500 give 1040000. Without both anchors it uses the frame's absolute time; an
        // empty queue gives playTime.
        long recUTC = playTime;
        frameQueueLock.lock();

        if (frameQueue == null) {
            frameQueueLock.unlock();
            return recUTC;
        }

        int queueCount = frameQueue.size();
        if (queueCount > 0) {
            VideoFrame videoFrame = frameQueue.get(queueCount - 1);
            if (null != videoFrame) {
                if (playTime != 0 && baseTime != 0)
                    recUTC = playTime + videoFrame.relativeTime - baseTime;
                else
                    recUTC = videoFrame.absoluteTime;
            }
        }

        frameQueueLock.unlock();

        return recUTC;
    }

    public void setPlayerID(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerID() {
        return this.playerId;
    }

    public void setFaceMessageInfo(FaceMessage faceMessage) {
        this.faceMessage = faceMessage;
    }

    public FaceMessage getFaceMessageInfo() {
        return this.faceMessage;
    }

    /**
     * 保存事件回放的type
     */
    public void setEventType(int type) {
        this.eventType = type;
    }

    /**
     * 获取事件回放的type
     */
    public int getEventType() {
        return this.eventType;
    }

    public void setMoveDirectionType(int type) {
        this.moveDirectionType = type;
    }

    public int getMoveDirectionType() {
        return moveDirectionType;
    }

    public int getDeviceCapability() {
        return (deviceInfo != null) ? deviceInfo.capability : 0;
    }

    public int getDeviceType() {
        return (deviceInfo != null) ? deviceInfo.serverType : 0;
    }

    public boolean hasRecordOfType(int type) {
        // A type of -1 asks whether any segment exists. When the eventType field is 7936, any
        // segment of the five types matches whatever type is passed; otherwise the type must match
        // exactly.
        if (type == -1) {
            return playbackInfos.size() > 0;
        }
        List<PlaybackSegment> infos = new ArrayList<PlaybackSegment>();

        infos.clear();

        infos.addAll(playbackInfos);

        for (PlaybackSegment info : infos) {
            if (eventType == 7936) {
                if (info.type == 256 ||
                        info.type == 512 ||
                        info.type == 1024 ||
                        info.type == 2048 ||
                        info.type == 4096) {
                    return true;
                }
                continue;
            }
            if (info.type == type) {
                return true;
            }
        }
        return false;
    }

    public void setVideoWindowIndex(int index) {
        this.videoWindowIndex = index;
    }

    public int getVideoWindowIndex() {
        return videoWindowIndex;
    }

    public boolean getReceiveNoDataState() {
        return noDataPending;
    }

    public void setRenderModel(int mode) {
        // Also shows timeText for non-zero models and stops a running fling animation.
        renderMode = mode;

        if (overlayView != null)
            overlayView.setRenderModel(renderMode);

        if (renderMode != 0) {
            this.timeText.setVisibility(VISIBLE);
        } else {
            this.timeText.setVisibility(GONE);
        }
        cancelMoveAnimation();
    }

    public void shutdownScaleExecutor() {
        if (scaleExecutor != null) {
            scaleExecutor.shutdown();
            scaleExecutor = null;
        }
    }

    // 自动巡航
    public void startScaleExecutor() {
        // Auto cruise: on the executor's thread, after a 50 ms delay and then every 50 ms, moves
        // the panorama by 0.005 through moveVideo.
        shutdownScaleExecutor();

        scaleExecutor = Executors.newSingleThreadScheduledExecutor();

        scaleExecutor.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                moveVideo(0.005F, renderMode == 3, true);
            }
        }, 50L, 50L, TimeUnit.MILLISECONDS);
    }

    public void setAutoCruise(boolean auto) {
        autoCruise = auto;
    }

    public boolean getAutoCruise() {
        return autoCruise;
    }

    public int getRenderModel() {
        return renderMode;
    }

    public float angleBetween(Point2 centerPoint, Point2 targetPoint1,
                              Point2 targetPoint2) {
        // Angle in radians between the vectors from centerPoint to each target, from the dot
        // product divided by the lengths; -1 when either vector has zero length. (1,0) and (0,1)
        // about the origin give π/2.
        float a = targetPoint1.x - centerPoint.x;
        float b = targetPoint1.y - centerPoint.y;
        float c = targetPoint2.x - centerPoint.x;
        float d = targetPoint2.y - centerPoint.y;

        float product = (float) Math.sqrt(a * a + b * b)
                * (float) Math.sqrt(c * c + d * d);

        return (product == 0) ? -1 : (float) Math.acos((a * c + b * d) / product);
    }

    public void setTouchState(boolean touchState) {
        this.touchState = touchState;
    }

    private void moveVideo(float scale, boolean isRight, boolean animate) {

        // Applies one step of panorama motion for the current render model. isRight is inverted
        // and the step is negated when the result is true, so steps with isRight false are
        // negated. Cruise (animate true) and fling (animate false) use different factors.
        isRight = !isRight;
        scale = (isRight) ? -scale : scale;

        if (renderMode == 2) {
            overlayView.moveView(activeIndex, (!animate) ? scale * 0.6F : -scale * 0.8F, 0);
        } else if (renderMode == 3) {
            overlayView.moveView(activeIndex, scale, 0);
        } else if (renderMode == 4) {
            if (!animate) {
                scale = -(scale * 0.025F);
                overlayView.rotateView(activeIndex, scale);
            } else {
                scale *= 0.5F;
                // In model 4 cruise rotates all four quadrant views except one whose fling is
                // still running.
                for (int i = 0; i < 4; i++) {
                    if ((i != activeIndex) || (motionAnimator == null)
                            || (!motionAnimator.isRunning()))
                        overlayView.rotateView(i, -scale);
                }
            }
        } else {
            overlayView
                    .rotateView(activeIndex, (!animate) ? -scale * 0.8F : -scale * 0.5F);
        }
    }

    // 由属性动画"videoMoving"调用
    public void setVideoMoving(float scale) {
        // Each animated value is applied as a step in the direction of the last fling.
        moveVideo(scale, moveRight, false);
    }

    public void setTransform(float[] vertices) {
        if (overlayView == null)
            return;
        overlayView.setTransform(vertices);
    }

    public void cancelMoveAnimation() {
        if (motionAnimator != null)
            motionAnimator.cancel();
    }

    private void endMoveAnimation() {
        if (motionAnimator != null)
            motionAnimator.end();
    }

    private void computeFling(int index, Point2 viewCenter, Point2 pointOne,
                              Point2 pointTwo, float period) {

        // Turns a finished panorama drag into a decelerating animation. Speed is the drag's angle
        // about the view centre per 100 ms: 0.5 rad in 200 ms gives 0.25. It is capped at 1.5
        // except in model 4. 'videoMoving' then runs from speed² × 0.1 (0.00625 here) down to 0
        // over 1500 ms.
        float speed = Math.abs(angleBetween(viewCenter, pointOne, pointTwo)) / (period / 100.0F);

        // NaN can come from Math.acos, which returns it for arguments outside [-1, 1], or from
        // 0/0; auto cruise then takes over when it is on.
        if (Float.isNaN(speed)) {
            if (autoCruise) {
                startScaleExecutor();
            }
            return;
        }

        if ((speed > SENSITIVITY_MAX_SPEED) && (renderMode != 4))
            speed = SENSITIVITY_MAX_SPEED;

        float dx = pointTwo.x - pointOne.x;
        float dy = pointTwo.y - pointOne.y;
        float squared = (float) Math.sqrt(Math.abs(dx) * Math.abs(dx)
                + Math.abs(dy) * Math.abs(dy));
        float magnitude = Math.abs(dx) / squared;

        moveRight = (pointTwo.x - pointOne.x) > 0;
        activeIndex = index;

        float distance = (float) (Math.pow(speed, 2) * SENSITIVITY_ROTATION);
        // A mostly vertical drag, with a horizontal share under 0.5, does not fling in models 1
        // and 4; auto cruise starts instead when it is on.
        if ((magnitude < SENSITIVITY_MOVEMENT)
                && ((renderMode == 1) || (renderMode == 4))) {
            if (autoCruise)
                startScaleExecutor();
            return;
        }

        endMoveAnimation();

        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "videoMoving",
                distance, 0);
        animator.setDuration(1500);
        motionAnimator = new AnimatorSet();
        motionAnimator.setInterpolator(new DecelerateInterpolator());
        motionAnimator.play(animator);
        motionAnimator.start();
        motionAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (autoCruise)
                    startScaleExecutor();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    // 由属性动画"videoScale"调用
    public void setVideoScale(float ratio) {
        // Animation callback. Each call passes only the change since the previous value, tagged
        // -100, or -101 for the final value 1; once videoScale reaches 1, later calls do nothing.
        // Values 0, 0.3, 0.7 and 1 send 0.3, 0.4 and 0.3.
        if (overlayView == null) {
            return;
        }
        if (ratio > 1 || videoScale >= 1) {
            return;
        }
        int index = (ratio >= 1) ? -101 : -100;
        overlayView.scaleView(index, ratio - videoScale);
        this.videoScale = ratio;
    }

    private void startScaleAnimation() {
        // Render model 1 only: animates 'videoScale' from 0 to 1 over 1000 ms, decelerating.
        if (renderMode != 1) {
            return;
        }
        videoScale = 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "videoScale", 0,
                1);
        animator.setDuration(1000);
        animator.setAutoCancel(true);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(animator);
        animatorSet.start();
    }

    // 全景模式下的手势处理
    private void handleScaleGesture(MotionEvent event) {

        // Panorama touch handling: one finger drags or rotates the view, two fingers scale it in
        // models 1 and 4, and lifting after a one-finger drag starts a fling.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                // A new touch stops the fling and, except in model 4, the auto cruise.
                cancelMoveAnimation();
                if (renderMode != 4) {
                    shutdownScaleExecutor();
                }

                ScreenMetrics.isTouching = true;

                dragStartX = event.getRawX();
                dragStartY = event.getRawY();
                dragOriginX = event.getRawX();
                dragOriginY = event.getRawY();
                touchDownTime = System.currentTimeMillis();

                activeIndex = -1;

                // 四分屏时按触点确定所操作的画面
                if (renderMode == 4) {
                    if ((event.getX() < layoutWidth / 2)
                            && (event.getY() < layoutHeight / 2)) {
                        activeIndex = 0;
                    } else if ((event.getX() > layoutWidth / 2)
                            && (event.getY() < layoutHeight / 2)) {
                        activeIndex = 1;
                    } else if ((event.getX() < layoutWidth / 2)
                            && (event.getY() > layoutHeight / 2)) {
                        activeIndex = 2;
                    } else if ((event.getX() > layoutWidth / 2)
                            && (event.getY() > layoutHeight / 2)) {
                        activeIndex = 3;
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartDistance = distanceBetweenPointers(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The rotation centre is the bottom middle for a single view. For the top
                // quadrants it is their centre, and for the bottom quadrants their bottom middle.
                if (!twoFingerMove) {
                    Point2 viewCenter = new Point2(layoutWidth / 2, layoutHeight);
                    if (activeIndex == 0)
                        viewCenter = new Point2(layoutWidth / 4,
                                layoutHeight / 2);
                    if (activeIndex == 1)
                        viewCenter = new Point2(layoutWidth * 3 / 4,
                                layoutHeight / 2);
                    if (activeIndex == 2)
                        viewCenter = new Point2(layoutWidth / 4, layoutHeight);
                    if (activeIndex == 3)
                        viewCenter = new Point2(layoutWidth * 3 / 4,
                                layoutHeight);

                    computeFling(activeIndex, viewCenter, new Point2(dragOriginX, dragOriginY),
                            new Point2(event.getRawX(), event.getRawY()),
                            System.currentTimeMillis() - touchDownTime);
                } else {
                    if ((event.getPointerCount() == 1) && (autoCruise))
                        startScaleExecutor();
                }
                removeCallbacks(longPressTask);
                pinchStartDistance = 0;
                pinchDelta = 0;
                touchDownTime = 0;
                dragStartX = dragStartY = 0;
                dragOriginX = dragOriginY = 0;
                if (event.getPointerCount() == 1) {
                    twoFingerMove = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    twoFingerMove = true;

                    float distance = distanceBetweenPointers(event) - pinchStartDistance;

                    if (Math.abs(distance) <= 1.0F)
                        break;

                    // The change in finger distance as a share of the window width; scaleView gets
                    // only the change since the last move.
                    float ratio = distance / layoutWidth;

                    if ((renderMode == 1)
                            || (renderMode == 4))
                        overlayView.scaleView(activeIndex, ratio - pinchDelta);

                    pinchDelta = ratio;
                } else if (!twoFingerMove) {
                    float translateX = event.getRawX() - dragStartX;
                    float translateY = event.getRawY() - dragStartY;

                    float a = event.getRawX() - dragOriginX;
                    float b = event.getRawY() - dragOriginY;

                    // Horizontal share of the total drag from the down point; a purely sideways
                    // drag gives 1.
                    float mainTranslate = Math.abs(a)
                            / (float) Math.sqrt(Math.abs(a) * Math.abs(a)
                            + Math.abs(b) * Math.abs(b));

                    if (renderMode == 2) {
                        // Converts the step to degrees of 0.1 × step / width radians and removes
                        // whole turns. A width of 1000 and a 500 px step give about 2.86 degrees.
                        float rotation = (float) (translateX
                                * SENSITIVITY_ROTATION / layoutWidth * 180.0F / 3.141592653589793D);
                        int repeats = (int) (rotation / 360.0F);
                        if (repeats != 0) {
                            rotation -= repeats * 360.0F;
                        }
                        overlayView.moveView(activeIndex, rotation, translateY);
                    } else if (renderMode == 3) {
                        // In model 3 a 360 px step shifts the view by 1.
                        float shift = translateX / 360.0F;
                        overlayView.moveView(activeIndex, shift, 0.0F);
                    } else if (mainTranslate < SENSITIVITY_MOVEMENT) {
                        overlayView.moveView(activeIndex, translateX, translateY);
                    } else {
                        float rotation = (float) (SENSITIVITY_ROTATION * translateX
                                / layoutWidth * 180.0F / 3.141592653589793D);
                        int repeats = (int) (rotation / 360.0F);
                        if (repeats != 0) {
                            rotation -= repeats * 360.0F;
                        }
                        overlayView.rotateView(activeIndex, -rotation);
                        overlayView.moveView(activeIndex, translateX, translateY);
                    }

                    // The next step is measured from this position.
                    dragStartX = event.getRawX();
                    dragStartY = event.getRawY();
                }
                break;
            default:
                break;
        }
    }

    // 判断指定时间是否在当前事件类型的录像范围内
    public boolean hasFrameAt(long time) {
        // Whether the given time, minus subState, falls inside a segment that matches the current
        // event filter, bounds included.
        List<PlaybackSegment> infos = new ArrayList<PlaybackSegment>();

        infos.clear();

        infos.addAll(playbackInfos);

        time = time - getSubState();

        int length = infos.size();
        for (int index = 0; index < length; index++) {
            PlaybackSegment info = infos.get(index);
            if (null != info) {
                if (this.eventType == -1) {

                    if (info.startTime <= time && info.endTime >= time) {
                        return true;
                    }

                } else {
                    if (eventType == 7936) {
                        if (info.type == 256 ||
                                info.type == 512 ||
                                info.type == 1024 ||
                                info.type == 2048 ||
                                info.type == 4096) {
                            if (info.startTime <= time && info.endTime >= time) {
                                return true;
                            }
                        }
                    } else {
                        if (eventType == info.type) {

                            long startTime = info.startTime;

                            long endTime = info.endTime;

                            if (startTime <= time && endTime >= time) {
                                return true;
                            }

                        }
                    }

                }
            }
        }

        return false;
    }

    public void incrementRetry() {
        ++retryCount;
    }

    public void resetRetry() {
        retryCount = 0;
    }

    public boolean canRetry() {
        // False only when exactly two retries have been counted; resetRetry starts the count
        // again.
        return retryCount != 2;
    }

    private void onPendingUpdate() {
    }

    /**
     * Plain float point used by the panorama fling math.
     */
    class Point2 {
        public float x;
        public float y;

        private Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Turns detector callbacks into window actions. Down, scroll and single-tap-up return true so
     * the detector keeps following the touch.
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        long lastTapTime = 0;

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Acts on the first double tap, and after that only when more than 1000 ms have passed
            // since the last one. The time is stored whether or not it acted, so quick repeats
            // keep pushing the block forward.
            long currentTimeMillis = System.currentTimeMillis();
            // 两次双击间隔需超过1秒
            if (lastTapTime == 0) {
                onDoubleTapAction();
            } else if (currentTimeMillis - lastTapTime > 1000) {
                onDoubleTapAction();
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                removeCallbacks(longPressTask);
            }
            lastTapTime = currentTimeMillis;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
            // Ignored in panorama touch mode, after a drag the listener claimed, without a
            // channel, and while a software zoom or pinch is in progress.
            if (touchState) {
                return false;
            }
            if (suppressFling) {
                suppressFling = false;
                return false;
            }
            if (playerIndex == -1) {
                return false;
            }
            if (event != null && event1 != null) {
                if (!scaling && gestureMode == 4096) {
                    flingStartX = event.getX();
                    flingEndX = event1.getX();
                    flingStartY = event.getY();
                    flingEndY = event1.getY();
                    // A fling must cover screenWidth × 60 / 640 px (101 at 1080 wide), exceed 1000
                    // px/s, and be more than 70% horizontal; dx 150 with dy 50 gives 0.95.
                    int minDistance = ScreenMetrics.screenWidth * 60 / 640;
                    float dx = flingEndX - flingStartX;
                    float dy = flingEndY - flingStartY;
                    float horizontalRatio = Math.abs(dx)
                            / (float) Math.sqrt(Math.abs(dx) * Math.abs(dx) + Math.abs(dy) * Math.abs(dy));
                    if (flingStartX - flingEndX < -minDistance && velocityX > 1000.0F && horizontalRatio > 0.7F) {
                        notifyGesture(2, event);
                    } else if (flingStartX - flingEndX > minDistance && velocityX < -1000.0F && horizontalRatio > 0.7F) {
                        notifyGesture(1, event);
                    }
                    flingStartX = 0.0F;
                    flingEndX = 0.0F;
                    flingStartY = 0.0F;
                    flingEndY = 0.0F;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            onSingleTap();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    public class TouchResetTask implements Runnable {

        @Override
        public void run() {
            // Runs 200 ms after two fingers lift. Single-finger handling resumes, and a pinch-in
            // whose touch-up never came is cleared.
            gestureMode = 4096;
            if (zoomMode == 4100) {
                zoomMode = 4096;
            }
        }

    }

    class NoDataTask implements Runnable {
        @Override
        public void run() {
            // Runs 30 seconds after startNoDataTimer. If no frame was queued meanwhile, it shows
            // the no-data text and reports -256 to the listener.
            if (frameCounts != null && frameCounts.size() <= 0) {
                noDataTimerOn = false;
                showStatusText(getResources().getString(R.string.VideoView_Info_No_Data));
                if (listener != null)
                    listener.onFrameTime(VideoView.this, playerIndex,
                            -256);
            }
        }
    }

    /**
     * 长按后的视窗偏移
     */
    public class NudgeTask implements Runnable {

        @Override
        public void run() {
            // Runs 150 ms into a still single-finger touch. It shifts the view 10 px right and
            // down, and reports the long press in window mode 1; touch-up moves the view back.
            isTranslated = true;
            setTranslationY(getTranslationY() + 10);
            setTranslationX(getTranslationX() + 10);
            if (listener != null && listener.getWinMode() == 1) {
                listener.onLongPress();
            }
        }

    }
}
