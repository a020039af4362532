package unnamed;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DropView;
import com.beldevo.skin.SelectImageView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The lint suppression covers the whole class, so lint will not flag calls to APIs newer than the
 * minimum SDK anywhere in it. Any such call added here needs its own runtime version check.
 */
@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView
implements GestureDetector.OnDoubleTapListener, VideoCallback, LiveViewCallback, PlaybackBar.PlaybackListener, PlaybackCallback, ServerListViewLayout.ServerListCallback, FrameCallback, PlaybackCallback2, ChannelProvider {

	// Posts message 1025 to the UI handler.
	public class DelayedMessage1025Task implements Runnable {
		/**
		 * Reads uiHandler when run, not when created, so uiHandler must be assigned before this
		 * runs. The message is handled on the handler's looper thread, so the task may be posted
		 * from any thread.
		 */
		@Override
		public void run() {
			LiveViewPanel.this.uiHandler.sendEmptyMessage(1025);
		}
	}

	// Posts message 1022 to the UI handler.
	public class ClearTask implements Runnable {
		/**
		 * Like DelayedMessage1025Task, this needs uiHandler to be set by the time it runs. Message
		 * 1022 is handled on the handler's looper thread, whatever thread runs this.
		 */
		@Override
		public void run() {
			LiveViewPanel.this.uiHandler.sendEmptyMessage(1022);
		}
	}

	// Brightens the background while pressed and restores it on release.
	public static final View.OnTouchListener pressFilterListener = new View.OnTouchListener() {
		// Each row computes one output channel as a weighted sum of R, G, B and A plus the last
		// column as an offset on the 0–255 scale. This adds 50 to red, green and blue and leaves
		// alpha as it is: a pixel (100, 120, 230) becomes (150, 170, 255), since results are
		// clamped at 255. The listener is static and keeps no per-view state, so one instance can
		// serve any number of views.
		public final float[] pressedMatrix = {
			1, 0, 0, 0, 50,
			0, 1, 0, 0, 50,
			0, 0, 1, 0, 50,
			0, 0, 0, 1, 0
		};
		// Identity matrix: every channel passes through unchanged, which undoes the pressed tint.
		public final float[] releasedMatrix = {
			1, 0, 0, 0, 0,
			0, 1, 0, 0, 0,
			0, 0, 1, 0, 0,
			0, 0, 0, 1, 0
		};

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Action 0 is ACTION_DOWN and 1 is ACTION_UP. The raw getAction() value is compared,
			// so a pointer index in the upper bits would keep a multi-touch action from matching
			// either branch.
			if (motionEvent.getAction() == 0) {
				// The view must have a background drawable. getBackground() returns null without
				// one, and this line then throws.
				view.getBackground().setColorFilter(new ColorMatrixColorFilter(pressedMatrix));
				view.setBackgroundDrawable(view.getBackground());
			} else if (motionEvent.getAction() == 1) {
				// Applies a fresh identity filter, so the colors return to the drawable's own
				// values rather than keeping the +50 offset.
				view.getBackground().setColorFilter(new ColorMatrixColorFilter(releasedMatrix));
				view.setBackgroundDrawable(view.getBackground());
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling, and
			// with it any click listener, still runs after the tint changes.
			return false;
		}
	};
	private int titleBarHeight;
	private int bottomBarHeight;
	private int toolbarHeight;
	private int iconSize;
	private int menuBarHeight;
	private int landBarSize;
	PageController controlPanel;
	PageController channelListHolder;
	private SelectImageView landEyeButton;
	private SelectImageView landPlaybackButton;
	private SelectImageView landAudioButton;
	private SelectImageView landSnapshotButton;
	private SelectImageView landManualButton;
	private SelectImageView landDeviceButton;
	private SelectImageView landChannelButton;
	private SelectImageView landAlarmButton;
	private SelectImageView landColorButton;
	private SelectImageView landSecondButton;
	private SelectImageView uploadButton;
	private SelectImageView videoBackButton;
	private SelectImageView linkageButton;
	private SelectImageView nextButton;
	private FrameLayout landHardwareFrame;
	private ConstraintLayout cachedLayoutA;
	private ConstraintLayout cachedLayoutB;
	private ImageView imageLeft;
	private ImageView imageRight;
	private ImageView imageCenter;
	private ImageView imageBottom;
	private ImageView imageTop;
	private ImageView statusIcon;
	private ImageView hintIcon;
	private int bottomGap;
	private ImageView fovImage;
	private View bottomMask;
	private BaseView contentOverlay;
	private LiveColorView colorView;
	private FavoriteGroupEditView favoriteEditView;
	private TextView hintText;
	private int imageBottomSize;
	private LayoutErrorView errorView;
	private AbsoluteLayout toolbarLayout;
	private ToolbarIcons captureBar;
	private LandscapeSidebar floatMenu;
	private BaseView overlayView;
	private AbsoluteLayout landMainLayout;
	private RelativeLayout landMainSection;
	private RelativeLayout manualAlarmItem;
	private RelativeLayout favItem;
	private RelativeLayout verifaceItem;
	private RelativeLayout imgSearchItem;
	private BackgroundPanelView backgroundPanel;
	/**
	 * These blank finals have no initializer, so every constructor must assign each of them
	 * exactly once or the class will not compile.
	 */
	final int actionAlarm;
	final int actionRecord;
	final int actionCapture;
	final int actionSettings;
	final int actionPlayback;
	final int actionTalk;
	final int actionLock;
	final int actionSnapshot;
	final int actionSecond;
	final int actionMainMenu;
	final int cmdStreamInfo;
	final int cmdAlarmInfo;
	final int cmdUpgrade;
	final int cmdReboot;
	final int cmdTimeSync;
	final int actionChannel;
	final int actionAudio;
	final int actionColor;
	final int actionFisheye;
	final int actionDeviceList;
	final int actionMenu;
	final int actionFavorite;
	final int actionSearch;
	private int panelWidth;
	private int panelHeight;
	private int actionSheetHeight;
	private int gridSpacing;
	private int itemWidth;
	AbsoluteLayout overlayLayout;
	AbsoluteLayout liveLayout;
	AbsoluteLayout fishEyeLayout;
	AbsoluteLayout channelLayout;
	private AbsoluteLayout leftLayout;
	AbsoluteLayout audioLayout;
	AbsoluteLayout captureLayout;
	AbsoluteLayout colorLayout;
	AbsoluteLayout playbackLayout;
	private AbsoluteLayout alarmIconLayout;
	private AbsoluteLayout talkLayout;
	AbsoluteLayout statusLayout;
	private TextView bottomText;
	private TextView titleText;
	private TextView titleMenuText;
	private ImageView logoView;
	private TextView hardwareLabel;
	private TextView redMenuLabel;
	private TextView messageDot;
	private TextView badgeText;
	private AbsoluteLayout searchLayout;
	private AbsoluteLayout guideOverlay;
	private TextView badgeCount;
	private AbsoluteLayout centerLayout;
	private AbsoluteLayout bottomLayout;
	private AbsoluteLayout bottomLayout2;
	private AbsoluteLayout playerLayout;
	private AbsoluteLayout titleLayout;
	private AbsoluteLayout rootLayout;
	private AbsoluteLayout alarmLayout;
	private AbsoluteLayout alarmLayout2;
	private AbsoluteLayout menuContentLayout;
	private TextView statusText;
	public int channelSelection;
	public boolean fullScreenFlag;
	public boolean faceFeatureEnabled;
	boolean audioActive;
	MediaPlayer capturePlayer;
	MediaPlayer recordPlayer;
	boolean recordingActive;
	boolean isDualScreen;
	boolean popupShowing;
	boolean autoCruise;
	boolean controlsHidden;
	private AbsoluteLayout lensLayout;
	private TextView connectText;
	private ArrayList<DeviceInfo> deviceInfos;
	private ReentrantLock stateLock;
	private boolean autoSwitchEnabled;
	private ArrayList<ChannelGroup> channelGroups;
	private int selectedChannel;
	private int channelCount;
	private DeviceInfo currentDevice;
	private int lastChannel;
	private int currentChannelIndex;
	private int pendingChannel;
	private int retryCount;
	private int frameCount;
	private long lastFrameTime;
	private long startTime;
	private long elapsedTime;
	float[][] matrixValues;
	private boolean fullScreen;
	byte[] frameBuffer;
	ImageView[] channelIcons;
	ServerClient primaryPlayer;
	SeekBar volumeSeekBar;
	TimerTask hideTimerTask;
	TimerTask refreshTimerTask;
	Timer refreshTimer;
	CaptureConfigPacket firstVideoEncodeInfo;
	CaptureConfigPacket liveConfig;
	CaptureConfigPacket leftOverlayState;
	CaptureConfigPacket rightOverlayState;
	ArrayList<Integer> channelIndexes;
	int currentFrame;
	/**
	 * Blank finals as well: each constructor must give them their value, and it cannot change
	 * afterwards.
	 */
	final int cellRowCount;
	final int cellColumnCount;
	final int maxWindowCount;
	final int landscapeWidth;
	final int landscapeHeight;
	final int cellCount;
	public TextView liveLabel;
	private EditText searchInput;
	private LensSettingsView lensControl;
	public boolean alarmEnabled;
	private AbsoluteLayout panelLayout;
	private StatusMonitor lensAdjuster;
	private AbsoluteLayout hardwareColorSection;
	private TextView colorTitleLabel;
	private ScrollView colorScrollView;
	private ArrayList<AbsoluteLayout> menuItems;
	private TextView colorAlphaLabel;
	private SeekBarView alphaBar;
	private SeekBarView hueSlider;
	private SeekBarView greenBar;
	private SeekBarView blueBar;
	private TextView contrastLabel;
	private TextView colorGrayLabel;
	private TextView hueLabel;
	private TextView brightnessValue;
	private TextView hueValue;
	private TextView saturationValue;
	private TextView contrastValue;
	private TextView saveAreaButton;
	private TextView defaultAreaButton;
	private TextView recordTab;
	private TextView captureTab;
	private TextView labelApply;
	private int tabIndex;
	private Context appContext;
	private AudioControl audioControl;
	private SelectImageView menuButton;
	private ArrayList<DeviceInfo> favoriteDevices;
	private int pressX;
	private int pressY;
	private ListView channelListView;
	private ChannelListAdapter channelListAdapter;
	private AbsoluteLayout leftSidePanel;
	private AbsoluteLayout.LayoutParams devicePopupParams;
	private PopupWindow infoPopup;
	private PopupWindow channelPopup;
	private AbsoluteLayout rightSidePanel;
	private AbsoluteLayout configLayout;
	private AbsoluteLayout playbackLayout3;
	private AbsoluteLayout listLayout;
	private AbsoluteLayout playbackLayout4;
	private int rowCount;
	private int rowHeight;
	private int messageCount;
	private QrCodeView recordController;
	private int landBottomHeight;
	private int titleHeight;
	private AbsoluteLayout alarmLayout3;
	private TextView alarmTab;
	private AbsoluteLayout searchLayout2;
	private TextView sideBarTitle;
	private AbsoluteLayout configLayout2;
	private TextView alarmTitle;
	private TextView connectLabel;
	private int itemHeight;
	private int bottomOffset;
	private int menuOffset;
	/**
	 * Message-code constants with no initializer, so each constructor must assign them once. The
	 * tasks above send the literals 1022 and 1025 directly, not any of these fields.
	 */
	final int msgShowAlarm;
	final int msgHideAlarm;
	final int msgUpdateChannel;
	final int msgRefreshList;
	final int msgShowToast;
	final int msgUpdateTitle;
	final int msgStartRecord;
	final int msgStopRecord;
	final int msgCaptureDone;
	final int msgAudioOn;
	final int msgAudioOff;
	final int msgTalkOn;
	final int msgTalkOff;
	final int msgShowMenu;
	final int msgHideMenu;
	final int msgUpdateColor;
	final int msgUpdateStream;
	final int msgConnectFail;
	final int msgConnectDone;
	final int msgLoginFail;
	final int msgUpdateTime;
	final int msgShowPopup;
	final int msgHidePopup;
	final int msgUpdateLayout;
	final int msgUpdateFavorite;
	final int msgUpdatePlayback;
	final int msgShowProgress;
	final int msgHideProgress;
	final int msgUpdateDevice;
	private SceneModeView sceneModeView;
	private int menuOffsetA;
	private String currentDeviceName;
	private ImageView recordDot;
	private ImageView recordComma;
	private Animation showLeftAnim;
	private Animation hideLeftAnim;
	private Animation showRightAnim;
	private Animation hideRightAnim;
	private Animation showTopAnim;
	private Animation hideTopAnim;
	private Animation showBottomAnim;
	private Animation hideBottomAnim;
	private Animation showMenuAnim;
	private Animation hideMenuAnim;
	private Animation showPanelAnim;
	private Animation hidePanelAnim;
	private Animation showListAnim;
	private Animation hideListAnim;
	private Animation showColorAnim;
	private Animation hideColorAnim;
	private Animation showAlarmAnim;
	private Animation hideAlarmAnim;
	private Animation showTalkAnim;
	private Animation hideTalkAnim;
	private Animation showAudioAnim;
	private Animation hideAudioAnim;
	private Animation showCaptureAnim;
	private Animation hideCaptureAnim;
	private Animation showPlaybackAnim;
	private Animation hidePlaybackAnim;
	private Animation showSearchAnim;
	private Animation hideSearchAnim;
	private Animation showLensAnim;
	private Animation hideLensAnim;
	private Animation showStatusAnim;
	private Animation hideStatusAnim;
	private int animationState;
	private ZoomGestureHandler gestureHandler;
	private double aspectRatio;
	private AbsoluteLayout firstItem;
	private AbsoluteLayout secondItem;
	private AbsoluteLayout thirdItem;
	private AbsoluteLayout fourthItem;
	private AnimatorSet menuAnimatorSet;
	Animation blinkAnimation;
	ArrayList<AlarmRecord> alarmRecords;
	private TextView itemView1;
	private TextView itemView2;
	private TextView itemView3;
	private KeyboardHelper keyboardHelper;
	private Animation.AnimationListener animationListener;
	private ListView menuListView;
	private MenuListAdapter menuListAdapter;
	public MainViewActivity mainActivity;
	private boolean menuVisible;
	private boolean sideBarVisible;
	private int sideBarWidth;
	private RemoteControlPanel remotePanel;
	private RelativeLayout magnifierRect;
	int touchX;
	int touchY;
	long touchStartTime;
	long touchEndTime;
	float scaleFactor;
	/**
	 * Blank finals that every constructor must set once.
	 */
	private final int minSplitSize;
	private final int maxSplitSize;
	private final int defaultSplitSize;
	private View.OnClickListener menuClickListener;
	private int landItemWidth;
	private int landItemHeight;
	ServerClient audioDevice;
	int audioChannel;
	ServerClient talkDevice;
	boolean pendingSwitchFlag;
	View.OnTouchListener onTouchPortrait;
	View.OnTouchListener onTouchLandscape;
	View.OnTouchListener moreTouchListener;
	View.OnClickListener titleClickListener;
	View.OnClickListener itemClickListener;
	private int recordClickCount;
	boolean autoSwitchFlag;
	private ServerListViewLayout channelSelector;
	Object lock;
	/**
	 * Target of the messages sent by ClearTask (1022) and DelayedMessage1025Task (1025). Both
	 * tasks fail when run while this is null.
	 */
	Handler uiHandler;
	/**
	 * A ClearTask instance; running it sends message 1022 to uiHandler.
	 */
	private LiveViewPanel.ClearTask autoHideRunnable;
	private boolean floatVisibleState;
	/**
	 * A DelayedMessage1025Task instance; running it sends message 1025 to uiHandler.
	 */
	private DelayedMessage1025Task hideRunnable;
	private boolean alarmVisible;
	boolean landscapeMode;
	private DropView dropFrameRate;
	private DropView dropBitrate;
	private CaptureConfigPacket currentVideoParam;
	private long lastClickTime;
	private long lastTouchTime;
	private BaseView activeOverlay;
	private BaseView pageOverlay;
	private BaseView settingsOverlay;
	private BaseView playbackOverlay;
	private TalkControlView bottomBar;
	private PopupWindow alertPopup;
	private View.OnKeyListener keyListener;
}
