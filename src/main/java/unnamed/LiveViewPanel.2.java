/*
 * Builds the main monitoring screen. layoutViews reads the orientation, derives bar, row, cell and
 * icon sizes from ScreenMetrics by scaling against a 640-wide, 1136-tall reference, and then
 * creates the root AbsoluteLayout and calls the section builders in a fixed order. In landscape it
 * first swaps the stored width and height so that all scaling starts from portrait dimensions. It
 * calls ScreenMetrics.resetScreenSize and onOrientationChanged only after every view exists. Two
 * small Runnable tasks post fixed message codes to uiHandler so that delayed work goes through
 * that handler.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.TestActivity;
import com.beldevo.skin.SelectImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 主监控界面
 */
@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener,
		VideoCallback, LiveViewCallback, PlaybackController.PlaybackListener,
		ChannelCallback, ChannelSelector.ServerListCallback, DeviceCallback,
		ChannelCallback2, ControlCallback {
	private int titleBarHeight, itemHeight2; // 标题栏高度，单个播放窗口高
	private int bottomBarHeight;
	private int panelHeight, maxPanelHeight;
	CaptureConfigPacket firstVideoEncodeInfo;
	private ImageView deviceManagerIcon; // 设备列表
	private View titleView;
	private LandscapeSidebar floatMenu;
	final int actionDevice;
	final int actionChannel;
	final int actionTalk;
	final int actionAudio;
	final int actionFishEye;
	final int actionEye;
	final int actionHardware;
	final int actionColor;
	final int actionPtz;
	final int actionPlayback;
	final int actionSnapshot;
	final int actionRecord;
	final int actionAlarm;
	final int actionFavorite;
	final int actionMore;
	private int sliderWidth, panelPadding;
	private int rowHeight, menuBarHeight;
	AbsoluteLayout rootLayout, titleLayout, playerLayout, bottomLayout; // 标题栏和设备列表栏
	private TextView titleText, titleMenuText; // 标题和菜单显示文字
	private ImageView redMenuIcon;
	private TextView redMenuLabel;
	public boolean fullScreenFlag; // 全屏状态
	private AbsoluteLayout bottomPanel; // 横屏底部栏
	private ArrayList<ChannelGroup> channelGroups;
	private DeviceInfo currentDevice; // 设备信息 与通道信息
	float[][] pointHistory;
	TimerTask hideTimerTask;
	TimerTask refreshTimerTask;
	LiveViewHelper liveViewHelper;
	final int stateNormal;
	final int stateFullScreen;
	final int stateZoom;
	public boolean faceFeatureEnabled;
	private Context appContext;
	private SelectImageView moreButton;
	private int iconSize, landBottomHeight;
	private int landBarSize; // 横屏下底部栏一层高度
	private int buttonSize;
	private int orientation;
	final int panelNone;
	final int panelDevice;
	final int panelChannel;
	final int panelFavorite;
	final int panelColor;
	final int panelPtz;
	private LiveVideoLayout playerManager;
	private String pendingServerAddress;
	Animation fadeAnimation;
	ArrayList<ChannelNode> channelNodes;
	public MainViewActivity mainActivity;
	private boolean portrait;
	private TalkController dialogView;
	int lastTouchX;
	int lastTouchY;
	View.OnTouchListener onTouchPortrait;
	View.OnTouchListener playerTouchListener;
	View.OnClickListener bottomClickListener;
	View.OnClickListener landClickListener;
	private ChannelSelector channelSelector;
	Object syncLock;
	Handler uiHandler;
	boolean isPaused;

	/**
	 * When run, sends the empty message 1025 to uiHandler, so code that schedules this task
	 * reaches the handler's message processing instead of acting directly.
	 */
	public class DelayedMessage1025Task implements Runnable {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1025);
		}
	}

	/**
	 * Same pattern as the task above, but sends message 1022.
	 */
	public class DelayedMessage1022Task implements Runnable {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1022);
		}
	}

	/**
	 * Does nothing at all when channelSelector is null, so the talk channel is released only while
	 * a selector exists.
	 */
	public void stopAllPlayers() {
		if (channelSelector != null) {
			channelSelector.refreshDeviceListeners();
			channelSelector.refreshDeviceList();
			// Passes the currently selected channel index along with the device key.
			channelSelector
					.selectDevice("", getSelectChannelIndex());
			releaseTalkChannel();
		}
	}







	public void layoutViews() {
		appContext = getContext();
		orientation = getResources().getConfiguration().orientation;
		// Android's Configuration uses 1 for portrait and 2 for landscape, which the check at the
		// later orientation != 2 test also relies on.
		portrait = orientation == 1;
		if (!portrait) {
			ScreenMetrics
					.updateScreenSize(getContext());
			// After updateScreenSize, width is made the shorter side; for example, a landscape
			// 1920x1080 reading becomes width 1080 and height 1920.
			if (ScreenMetrics.width > ScreenMetrics.height) {
				int temp = ScreenMetrics.height;
				ScreenMetrics.height = ScreenMetrics.width;
				ScreenMetrics
						.width = temp;
			}
		}
		// Heights scale against 1136 with integer division; for example, height 1920 and a Dimens
		// value of 88 give 168960 / 1136 = 148.
		landBarSize = ScreenMetrics.height * Dimens.landBarHeight / 1136;
		titleBarHeight = ScreenMetrics.height * Dimens.titleBarHeight / 1136;
		// Each player cell is a third of the width, so two rows take two thirds; at width 1080 a
		// cell is 360.
		itemHeight2 = ScreenMetrics.width / 3;
		bottomBarHeight = ScreenMetrics.height * Dimens.bottomBarHeight / 1136;
		sliderWidth = ScreenMetrics.width * Dimens.sliderWidth / 640;

		panelPadding = ScreenMetrics.width * Dimens.buttonSize / 640;
		// The height left after the title bar, two cell rows and the bottom bar; for example, 1920
		// - 148 - 720 - 100 = 952, which gives a maxPanelHeight of 190.
		panelHeight = ScreenMetrics.height
				- titleBarHeight - itemHeight2 * 2 - bottomBarHeight;
		maxPanelHeight = panelHeight / 5;
		// Limits panelPadding to one fifth of the remaining panel height on short screens.
		if (maxPanelHeight < panelPadding) {
			panelPadding = maxPanelHeight;
		}
		currentDevice = ScreenMetrics.deviceManager.getCurrentDevice();
		iconSize = ScreenMetrics.width * Dimens.iconSize / 640;
		// The landscape bottom area is one bar plus two icon rows.
		landBottomHeight = landBarSize + iconSize * 2;
		buttonSize = ScreenMetrics.height * Dimens.buttonSize / 1136;
		// Uses the same dimension as titleBarHeight, so rowHeight always equals it.
		rowHeight = ScreenMetrics.height * Dimens.titleBarHeight / 1136;
		menuBarHeight = ScreenMetrics.height * Dimens.menuBarHeight / 1136;

		// The root layout covers the full portrait-ordered screen from the origin, and every
		// section builder below runs after it is added.
		rootLayout = new AbsoluteLayout(appContext);
		rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ScreenMetrics.width, ScreenMetrics.height, 0, 0));
		addView(rootLayout);
		initVideoLayout();
		setupPlayerGrid();
		initColorPanel();

		initBottomBar();
		initDevicePopup();
		initChannelPanel();
		initQuickPanel();

		initAudioPanel();
		initZoomPanel();
		setupMorePanel();
		setupTitleBar(); // 标题栏
		setupAudioControl();
		setupZoomControl();
		setupColorControl();
		setupFloatMenu();
		setupLandBottomBar(); // 横屏下面浮动界面

		// The portrait quick bar is built only when the orientation is not landscape.
		if (orientation != 2) {
			initPortraitQuickBar();
		}

		// The badge depends on the activity's answer for the stored tag and version.
		if (mainActivity.shouldShowMenuBadge(
				ScreenMetrics.badgeTag,
				ScreenMetrics.badgeVersion)) {
			redMenuIcon.setVisibility(VISIBLE);
			// The label is made with the menu popup's items (initMenuPopup), which this start
			// does not build.
			if (redMenuLabel != null)
				redMenuLabel.setVisibility(VISIBLE);
		}

		// The swap made at the start applies only while building, so the metrics are reset before
		// the landscape arrangement is applied.
		if (!portrait) {
			ScreenMetrics
					.resetScreenSize(getContext());
			onOrientationChanged(true);
		}
	}




}
