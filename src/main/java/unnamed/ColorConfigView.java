package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.skin.DropView;
import com.beldevo.skin.UITextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the two callback interfaces, so the overridden methods below (selectTab, showMode,
 * onStateChanged, onCancel, onStart and the empty touch handlers) run against the same fields as
 * the panels.
 */
public class ColorConfigView extends BaseView implements ModeMenuView.Callback, DeviceCallback
{
	/**
	 * Kept for building child views and reading strings throughout the panels.
	 */
	private Context context;
	/**
	 * Receives save, lens, focus, IR and reset requests that the panels cannot complete on their
	 * own.
	 */
	private ControlCallback callback; // 回调接口
	/**
	 * Gets the title of each opened tab through setTitle; it may be null, and every use checks it
	 * first.
	 */
	private ServerNotifier titleCallback;
	/**
	 * Null until bindChannel. After that it supplies the client used for every command, the
	 * serverType copied into channelMode, and the address, credentials and firmware version used
	 * by the lens reset.
	 */
	private DeviceInfo channelInfo; // 通道结构
	/**
	 * Replaced as a whole on each 4160 reply. The menus and refreshButtons treat a field of -1 or
	 * null as an item the device lacks and disable the entry for it.
	 */
	private VideoParamConfig settings = new VideoParamConfig(); // 通道xml配置
	private LensControlParam channelData; // 镜头控制xml数据
	/**
	 * Filled by the 4152 and 3918 replies and read by the focus, IR and auto-focus panels and by
	 * the lens tab's enable check.
	 */
	private ChannelState channelState = new ChannelState(); // 镜头状态

	/**
	 * lensSupported decides whether the message handler enables the lens tab. irChangeFocus holds
	 * 1 or 0 once known and -1 before that. timeIntervals is the comma-split list offered in the
	 * auto-focus drop, and timeInterval is the chosen entry.
	 */
	class ChannelState
	{
		String channelId;
		boolean lensSupported = false;
		int irChangeFocus = -1; // IR 切换聚焦 1 开 0 关
		ArrayList<String> focusTypes = new ArrayList<String>();
		public String focusType = null;
		public String timeInterval = null;
		public String[] timeIntervals = null;
	}

	/**
	 * Colour values for channels outside type 10. Each is read from one byte of a packed int
	 * through & 0xFF, so all lie in 0..255; a maximum of 0 or less disables that control.
	 */
	class ColorValues {
		int brightness; // 亮度
		int brightnessMax; // 亮度最大值
		int hue; // 色度
		int hueMax; // 色度最大值
		int saturation; // 饱和度
		int saturationMax; // 饱和度最大值
		int contrast; // 对比度
		int contrastMax; // 对比度最大值
	}

	private ColorSnapshot snapshot = new ColorSnapshot();

	/**
	 * Copy of the values from the latest 4160 reply, refreshed field by field in onDataReceived.
	 */
	class ColorSnapshot {
		int brightness;
		int contrast;
		int hue;
		int saturation;
		int mirror; // 镜像
		int flip; // 翻转
		int imageShift; // 镜像偏移
		int wdrSwitch; // 宽动态
		int wdr;
		String whiteBalance; // 白平衡
		int redGain; // 白平衡红补偿
		int blueGain; // 白平衡蓝补偿
		int denoiseSwitch; // 3D降噪
		int denoise;
		int sharpenSwitch; // 锐化开关
		int sharpen;
		String blcMode; // 背光补偿
		String hwdrLevel; // 背光补偿等级
		String extraText = null;
		int extraCount = 0;
		int extraState = -1;
	}

	private ColorValues colorValues = new ColorValues();

	/**
	 * Codes for messageHandler. The public msgReset to msgColorSet below reuse the values 1 to 5,
	 * and handleMessage4 mixes both sets of names. Because the values coincide, a message posted
	 * as msgLoadChannel (2) is handled by the msgPushState case, and msgColorChanged (3) would
	 * reach the msgColorSync case.
	 */
	private final int msgRefresh = 1; // 刷新
	private final int msgPushState = 2; // 镜头状态信息
	private final int msgColorSync = 3; // 颜色同步
	private final int msgCheckPending = 4;
	private final int msgColorApply = 5;
	/**
	 * Panel mode ids. They serve both as ModeMenuView item ids and as the switch keys of showMode
	 * and sendChannelXml, and currentMode always holds one of them. The drop-view ids 280 to 282
	 * used in dropListener follow this range.
	 */
	private final int modeBrightness = 259;
	private final int modeContrast = 260;
	private final int modeSaturation = 261;
	private final int modeHue = 262; // 色度
	private final int modeWhiteBalance = 263;
	private final int modeRedGain = 264;
	private final int modeBlueGain = 265;
	private final int modeWdr = 266;
	private final int modeSharpen = 267;
	private final int modeDenoise = 268;
	private final int modeShift = 269;
	private final int modeBlc = 270; // 背光补偿
	private final int modeMirror = 272; // 镜像
	private final int modeFlip = 273; // 翻转
	private final int modeZoom = 274;
	private final int modeIrChange = 275;
	private final int modeUnused = 276; // 聚焦模式
	private final int modeManualFocus = 277; // 手动聚焦
	private final int modeAutoFocus = 278; // 自动聚焦
	private final int modeReset = 279; // 还原
	/**
	 * View ids of the two footer buttons, matched in clickListener.
	 */
	private final int buttonSave = 256;
	private final int buttonDefault = 257;

	private int[] modeLabelIds = new int[] {
			R.string.Configure_NVMS_Record_Auto, R.string.Configure_NVMS_Basic_Manaul,
			R.string.UI_IPC_Config_Balance_White_Outside, R.string.UI_IPC_Config_Balance_White_Inside, };
	/**
	 * Index 0 is the on label and index 1 the off label. The IR, flip and mirror radio groups map
	 * button id 0 to a stored 1 and id 1 to a stored 0 to match this order.
	 */
	private int[] onOffLabelIds = new int[] {
			R.string.LocalConfig_Recv_Push_Status_Open,
			R.string.LocalConfig_Recv_Push_Status_Close }; // 开关标签
	private int[] focusLabelIds = new int[] { R.string.LiveView_Auto_Focus,
			R.string.LiveView_Auto_Focus }; // 聚焦 标签

	// 布局尺寸
	private int itemMargin;
	/**
	 * The sizes from here down are recomputed by layoutAll and applyOrientation. They scale Dimens
	 * design values by the screen size against a 640 or 1136 baseline, and width and height swap
	 * roles between the two orientations.
	 */
	private int viewWidth;
	private int viewHeight;
	private int thumbWidth;
	private int thumbHeight;
	private int iconSize;
	private int sectionHeight;
	private int buttonSize;
	private int landscapeRowPitch;
	private int landscapeRowHeight;
	private int footerHeight;
	private int titleBarHeight;
	private int bottomBarHeight;
	private int itemWidth;
	private int itemHeight;
	private int sliderOffsetY;
	private int sliderOffsetX;
	private int columnWidth;
	private int leftPadding;
	private int sliderSpan;
	private int baseSize;
	private int smallSize;
	private int contentWidth;
	private int secondarySize;
	private int tinySize;
	/**
	 * True when the last layout was portrait. Every build*Panel reads it to choose between a
	 * horizontal row and a vertical column of controls.
	 */
	private boolean portraitMode;
	/**
	 * In portrait, subPanelHeight is two thirds of the screen height and subPanelY is the height
	 * left below it, which is also the height of contentPane. In landscape, both equal viewHeight.
	 */
	private int subPanelHeight;
	private int panelWidth;
	private int subPanelY;
	private int subPanelWidth;
	private int settingsPanelHeight;

	/**
	 * Shows the items of the open tab, and its callback comes back to this view.
	 */
	private ModeMenuView modeMenu; // 方案菜单
	/**
	 * contentPane holds every other control. settingsPanel is cleared and refilled by each
	 * build*Panel. bottomRow's children are reached by index in the order createColorControls adds
	 * them: 0 top line, 1 default button, 2 save button, 3 middle divider.
	 */
	private BaseView contentPane, colorRow, bottomRow, settingsPanel; // 主层 调节层 底部按钮 工作区
	private UITextView helpText;
	private TextView titleText, dividerLeft, dividerRight;
	/**
	 * Tab buttons with ids 1 to 5, matching the cases of updateTabs.
	 */
	private AudioControl colorButton, balanceButton, cameraButton,
			imageButton, azButton;
	private TextView brightnessValue, saturationValue, contrastValue,
			hueValue, redGainValue, blueGainValue, shiftValue, denoiseValue,
			sharpenValue, wdrValue;
	private SeekBarView brightnessSlider, saturationSlider, contrastSlider,
			hueSlider, redGainSlider, blueGainSlider, shiftSlider,
			sharpenSlider, denoiseSlider, wdrSlider; // 调节项滑动块
	/**
	 * Each switch carries one of the ids below, which switchListener matches.
	 */
	private SwitchView wdrSwitch, denoiseSwitch, sharpenSwitch; // 开关
	public final int wdrSwitchId = 8199;
	public final int sharpenSwitchId = 8200;
	public final int denoiseSwitchId = 8201;
	private DropView backlightModeDrop, backlightLevelDrop; // 背光模式

	/**
	 * Starts at 10 and is set to the channel's serverType by bindChannel. The value 10 selects the
	 * XML path and any other value selects the packed-colour path.
	 */
	private int channelMode = 10;
	/**
	 * Channel number from bindChannel; every setChannelColor call passes channel - 1.
	 */
	private int channel = -1; // 当前通道index
	private int currentMode = modeBrightness; // 当前工作模式
	/**
	 * -1 means there is no baseline yet. The first colour reported after bindChannel becomes the
	 * baseline, a save replaces it, and resetColorToSaved sends it back when the live colour
	 * differs.
	 */
	private int savedColor = -1; // 色彩快照
	private PreviewView progressPanel; // 半透明遮罩
	/**
	 * Lens mode passed to the press callbacks: the zoom panel sets 0 and the manual-focus panel
	 * sets 1.
	 */
	private int ptzMode = 0;
	// 保存、默认按钮事件
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Dispatches the two footer buttons by view id and ignores every other id.
			int id = v.getId();
			switch (id)
			{
			case buttonSave: // 保存
				onSaveClicked();
				break;
			case buttonDefault: // 默认
				onDefaultClicked();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles the three drop views by id: 280 backlight mode, 281 HWDR level, 282 auto-focus
	 * interval. The index comes from getSelectedId rather than pos, and it indexes the same list
	 * the drop's items were built from.
	 */
	private DropView.ItemSelectListener dropListener = new DropView.ItemSelectListener()
	{
		@Override
		public void onItemSelected(DropView parent, BaseAdapter adapter,
				int pos, long id)
		{
			int dropId = parent.getId();
			int position = parent.getSelectedId();
			switch (dropId)
			{
			case 280:
				// The level drop stays usable only while the mode is HWDR; any other mode greys
				// it.
				if (settings.blcModes.get(position).equals("HWDR"))  //宽动态
				{
					backlightLevelDrop.setTextEnabled(true);
				}
				else
				{
					backlightLevelDrop.setTextEnabled(false);
					backlightLevelDrop.setTextColor(Color.GRAY);
				}
				// This drop exists only on the backlight panel, which set currentMode to modeBlc.
				// sendChannelXml therefore writes the backlightCompensation fragment, which
				// carries both the mode and the level.
				settings.blcMode = settings.blcModes.get(position);
				sendChannelXml();
				break;
			case 281:
				settings.hwdrLevel = settings.hwdrLevels.get(position);
				sendChannelXml();
				break;
			case 282:
				// The interval goes through the lens-control command rather than sendChannelXml.
				// It is sent together with the lens channel id and the current focus type.
				channelState.timeInterval = channelState.timeIntervals[position];
				String msg = ScreenMetrics.format("<content>" + " <chl id=\"{%s}\">"
						+ "<focusType type=\"focusType\">%s</focusType>"
						+ "<timeInterval unit=\"s\">%s</timeInterval>"
						+ "</chl>" + "</content> ", channelState.channelId,
						channelState.focusType, channelState.timeInterval);
				channelInfo.client.sendCommand(4153,
						"editCameraLensCtrlParam", msg);
				break;
			default:
				break;
			}
		}
	};
	
	private CellCheckListener switchListener = new CellCheckListener()
	{
		@Override
		public void onCellChecked(SwitchView dropDown, int itemIndex,
				boolean state)
		{
			// Each switch stores 1 or 0, enables or greys its slider track, and sends. The panel
			// that created the switch set currentMode, so the matching WDR, sharpen or denoise
			// fragment is written.
			switch (dropDown.getId())
			{
			case wdrSwitchId: // 宽动态 开关
				settings.wdrSwitch = state ? 1 : 0;
				wdrSlider.setTrackEnabled(state);
				sendChannelXml();
				break;
			case sharpenSwitchId: // 锐化 开关
				settings.sharpenSwitch = state ? 1 : 0;
				sharpenSlider.setTrackEnabled(state);
				sendChannelXml();
				break;
			case denoiseSwitchId: // 降噪 开关
				settings.denoiseSwitch = state ? 1 : 0;
				denoiseSlider.setTrackEnabled(state);
				sendChannelXml();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Names used when posting to messageHandler; the private codes above show how their values are
	 * dispatched.
	 */
	public final int msgReset = 1;
	public final int msgLoadChannel = 2;
	public final int msgColorChanged = 3;
	public final int msgColorPreview = 4;
	public final int msgColorSet = 5;

	/**
	 * Created in the constructor with the no-argument Handler, so it is bound to the looper of the
	 * constructing thread. Replies arriving on other threads post here, and the view updates run
	 * on that thread.
	 */
	private Handler messageHandler = null;

	public ColorConfigView(Context context, ControlCallback callback, ServerNotifier callback2)
	{
		// Stores the collaborators and the handler only. layoutAll must run before bindChannel or
		// any panel, because it creates progressPanel, contentPane and every control those methods
		// touch.
		super(context);
		this.context = context;
		this.callback = callback;
		this.titleCallback = callback2;
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				ColorConfigView.this.handleMessage4(msg);
			}
		};
	}

	private void handleMessage4(Message msg)
	{
		// Runs on messageHandler's thread and is the one place where device replies turn into view
		// changes.
		switch (msg.what)
		{
		case msgReset:
			// Posted after a 4160 reply. refreshButtons enables tabs from the new settings and
			// hides the loading overlay.
			refreshButtons();
			break;
		case msgPushState: // 镜头状态信息
			// Also reached by msgLoadChannel after a lens reply, since both codes are 2. The lens
			// tab is enabled only when the reply marked the lens as supported.
			if (channelState != null && channelState.lensSupported)
			{
				azButton.setActive(false);
				azButton.setEnabled(true);
			}
			else
			{
				azButton.setDisabledImage(R.drawable.ipc_camera_az_disable);
				azButton.setEnabled(false);
			}
			break;
		case msgColorSync: // 颜色
			// 保存当前值
			int value = ((Integer) msg.obj).intValue();
			// Only the first colour after bindChannel becomes the baseline; later reports leave it
			// unchanged.
			if (savedColor == -1)
			{
				savedColor = value;
			}
			// arg1 packs the four maxima one per byte, with brightness in the top byte. For
			// example, 0x64643264 gives brightnessMax 100, contrastMax 100, saturationMax 50 and
			// hueMax 100. The & 0xFF also drops the sign bits that >> copies down when the top
			// byte is 0x80 or more.
			int sohwColor = msg.arg1;
			colorValues.brightnessMax = sohwColor >> 24 & 0xFF; // 亮度最大值
			colorValues.contrastMax = sohwColor >> 16 & 0xFF; // 对比度最大值
			colorValues.saturationMax = sohwColor >> 8 & 0xFF; // 饱和度最大值
			colorValues.hueMax = sohwColor >> 0 & 0xFF; // 色度最大值
			// 更新当前值
			colorValues.brightness = value >> 24 & 0xFF; // 亮度
			colorValues.contrast = value >> 16 & 0xFF; // 对比度
			colorValues.saturation = value >> 8 & 0xFF; // 饱和度
			colorValues.hue = value >> 0 & 0xFF; // 色度
			// The colour is sent straight back with mode 1 before the tabs are rebuilt from the
			// new maxima.
			channelInfo.client.setChannelColor(channel - 1, value, 1);
			refreshButtons();
			break;
		case msgCheckPending: // 正在加载则关闭加载框
			// Closes an overlay that is still showing and does nothing when none is.
			if (isLoading())
			{
				hideLoading(contentPane);
			}
			break;
		case msgColorApply: // 颜色应用
			// Only the current values change here; the maxima from the last msgColorSync stay. An
			// open colour panel is rebuilt so its slider and text show the new value; otherwise
			// the tabs are refreshed.
			int newColor = ((Integer) msg.obj).intValue();
			colorValues.brightness = newColor >> 24 & 0xFF;
			colorValues.contrast = newColor >> 16 & 0xFF;
			colorValues.saturation = newColor >> 8 & 0xFF;
			colorValues.hue = newColor >> 0 & 0xFF;
			switch (currentMode)
			{
			case modeBrightness:
				buildBrightnessPanel();
				break;
			case modeContrast:
				buildContrastPanel();
				break;
			case modeSaturation:
				buildSaturationPanel();
				break;
			case modeHue:
				buildHuePanel();
				break;
			default:
				refreshButtons();
				break;
			}
			break;
		default:
			break;
		}
	}

	public void layoutAll()
	{
		// Reads the view's own layout params, so they must be set before this runs. Orientation 2
		// is Configuration.ORIENTATION_LANDSCAPE, and the final sizes are set again by
		// applyOrientation at the end.
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;
		boolean landscape;
		if (getContext().getResources().getConfiguration().orientation == 2) // 横屏
		{
			subPanelY = viewHeight;
			subPanelWidth = (int) (ScreenMetrics.screenWidth * Dimens.panelWidthRatio);
			panelWidth = viewWidth - columnWidth;
			subPanelHeight = viewHeight;
			itemMargin = Dimens.margin * ScreenMetrics.screenWidth / 640;
			thumbWidth = Dimens.thumbWidth * ScreenMetrics.screenWidth / 640;
			thumbHeight = Dimens.thumbHeight * ScreenMetrics.screenHeight / 1136;
			sectionHeight = Dimens.sectionHeight * ScreenMetrics.screenHeight / 1136;
			iconSize = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;
			buttonSize = Dimens.buttonSize * ScreenMetrics.screenWidth / 1136;
			// Vertical pitch for five icons with six equal gaps: for viewHeight 600 and iconSize
			// 60, (600 - 300) / 6 + 60 = 110.
			landscapeRowPitch = (viewHeight - iconSize * 5) / 6 + iconSize;
			landscapeRowHeight = viewHeight / 5;
			footerHeight = Dimens.footerHeight * ScreenMetrics.screenHeight / 1136;
			titleBarHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
			bottomBarHeight = Dimens.bottomBarHeight * ScreenMetrics.screenHeight / 1136;
			itemWidth = Dimens.itemWidth * ScreenMetrics.screenHeight / 1136;
			itemHeight = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
			sliderOffsetY = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
			sliderOffsetX = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
			landscape = true;
		}
		else
		{
			sectionHeight = Dimens.sectionHeight * ScreenMetrics.screenWidth / 1136;
			panelWidth = viewWidth;
			// Integer division comes first: a screen height of 1280 gives 426 * 2 = 852.
			subPanelHeight = ScreenMetrics.screenHeight / 3 * 2;
			subPanelY = viewHeight - subPanelHeight;
			subPanelWidth = viewWidth;
			itemMargin = Dimens.margin * ScreenMetrics.screenHeight / 640;
			thumbWidth = Dimens.thumbWidth * ScreenMetrics.screenHeight / 640;
			thumbHeight = Dimens.thumbHeight * ScreenMetrics.screenWidth / 1136;
			iconSize = Dimens.iconSize * ScreenMetrics.screenWidth / 1136;
			buttonSize = Dimens.buttonSize * ScreenMetrics.screenHeight / 640;
			columnWidth = (viewWidth - iconSize * 5 - itemMargin) / 6 + iconSize;
			// columnWidth ends up as a fifth of the width, one slot per tab button; a width of 720
			// gives 144.
			columnWidth = viewWidth / 5;
			footerHeight = Dimens.footerHeight * ScreenMetrics.screenWidth / 1136;
			titleBarHeight = Dimens.titleHeight * ScreenMetrics.screenWidth / 1136;
			bottomBarHeight = Dimens.bottomBarHeight * ScreenMetrics.screenWidth / 1136;
			itemWidth = Dimens.itemWidth * ScreenMetrics.screenWidth / 1136;
			itemHeight = Dimens.itemHeight * ScreenMetrics.screenWidth / 1136;
			sliderOffsetY = Dimens.switchHeight * ScreenMetrics.screenWidth / 1136;
			sliderOffsetX = Dimens.switchWidth * ScreenMetrics.screenWidth / 1136;
			landscape = false;
		}
		// Centres an icon in a fifth of the width: viewWidth 720 and iconSize 64 give (144 - 64) /
		// 2 = 40.
		leftPadding = (viewWidth / 5 - iconSize) / 2;
		sliderSpan = itemMargin * 6;
		baseSize = sectionHeight;
		// With sectionHeight 100, smallSize and secondarySize become 70 and tinySize becomes 25.
		// secondarySize is the thickness the panels give each slider.
		smallSize = (int) (baseSize * 0.7);
		contentWidth = viewWidth - leftPadding * 2;
		secondarySize = smallSize;
		tinySize = (int) (baseSize * 0.25);
		// Added before contentPane, so as the earlier child it sits underneath. It stays GONE
		// until a lens panel makes it visible.
		progressPanel = new PreviewView(context, this, false, false);
		addView(progressPanel);
		progressPanel.setVisibility(View.GONE);
		progressPanel.initView();
		contentPane = addLayout(context, this, subPanelWidth, subPanelY, 0, subPanelHeight);
		contentPane.setBackgroundColor(getResources().getColor(
				R.color.camera_configure_background));
		// 拦截触摸事件
		contentPane.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Consuming every touch keeps taps on the panel's empty space from reaching the
				// views behind it.
				return true;
			}
		});
		portraitMode = !landscape;
		// The order matters. The controls and the settings panel need contentPane and the sizes
		// above, settingsPanelHeight reads the panel just made, and applyOrientation then
		// recomputes the sizes and places everything.
		createColorControls(landscape);
		createSettingsPanel();
		settingsPanelHeight = settingsPanel.getLayoutParams().height;
		applyOrientation(landscape);
	}

	public void bindChannel(DeviceInfo channelInfo, int nChannel)
	{
		// Clears savedColor so the next reported colour becomes the baseline, and relays the tabs
		// when the server type changes, since type 7 shows only two of them. Type 10 asks for
		// video and lens parameters. Type 7 asks the client for its colour with mode 0 and sends
		// command 3918, whose reply marks the lens as supported.
		progressPanel.setVisibility(View.GONE);
		savedColor = -1;
		this.channelInfo = channelInfo;
		channel = nChannel;
		if (channelMode != channelInfo.serverType)
		{
			layoutPanelChildren(!portraitMode);
			channelMode = channelInfo.serverType;
		}
		if (channelInfo.serverType == 10) // 普通ipc
		{
			this.channelInfo.client.requestVideoParam(nChannel);
			this.channelInfo.client.requestLensParam(nChannel);
			// Child 2 of bottomRow is the button created with buttonSave. For type 10 its label is
			// switched to the PushConfig_Closed string, and onSaveClicked then only notifies the
			// callback.
			TextView btnSave = (TextView) bottomRow.getChildAt(2);
			btnSave.setText(getResources().getString(
					R.string.PushConfig_Closed));
		}
		else if (this.channelInfo.serverType == 7) // 鹰眼
		{
			TextView btnSave = (TextView) bottomRow.getChildAt(2);
			btnSave.setText(getResources().getString(
					R.string.Configure_Alarm_AreaSet_Save));
			ArrayList<Integer> list = new ArrayList<Integer>();
			this.channelInfo.client.setChannelColor(nChannel - 1, 0, 0);
			list.add(Integer.valueOf(3918));
			this.channelInfo.client.sendCommands(list, false);
		}

		// Any overlay still open is closed first, so only one is showing. The one shown here is
		// closed by refreshButtons or by a msgCheckPending message.
		if (isLoading())
		{
			hideLoading(contentPane);
		}
		showLoading(context, contentPane, subPanelWidth, subPanelY, 0, 0);
	}

	/**
	 * 横竖屏方向
	 * 
	 * @param landscape
	 *            横屏是否
	 */
	public void applyOrientation(boolean landscape)
	{
		// Reverts any unsaved live colour before the panels are rebuilt for the new orientation.
		resetColorToSaved();
		portraitMode = !landscape;
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;
		if (landscape == true) // 横屏
		{
			subPanelY = viewHeight;
			subPanelWidth = (int) (ScreenMetrics.screenWidth * Dimens.panelWidthRatio);
			panelWidth = viewWidth - subPanelWidth;
			subPanelHeight = viewHeight;
			itemMargin = (Dimens.margin * ScreenMetrics.screenWidth) / 640;
			thumbWidth = (Dimens.thumbWidth * ScreenMetrics.screenWidth) / 640;
			thumbHeight = (Dimens.thumbHeight * ScreenMetrics.screenHeight) / 1136;
			sectionHeight = (Dimens.sectionHeight * ScreenMetrics.screenHeight) / 1136;
			iconSize = (Dimens.iconSize * ScreenMetrics.screenHeight) / 1136;
			buttonSize = (Dimens.buttonSize * ScreenMetrics.screenWidth) / 640;
			sliderOffsetY = (Dimens.switchHeight * ScreenMetrics.screenHeight) / 1136;
			sliderOffsetX = (Dimens.switchWidth * ScreenMetrics.screenHeight) / 1136;
		}
		else
		{
			sectionHeight = (Dimens.sectionHeight * ScreenMetrics.screenWidth) / 1136;
			panelWidth = viewWidth;
			subPanelHeight = ScreenMetrics.screenHeight / 3 * 2;
			subPanelY = viewHeight - subPanelHeight;
			subPanelWidth = viewWidth;
			itemMargin = (Dimens.margin * ScreenMetrics.screenHeight) / 640;
			thumbWidth = (Dimens.thumbWidth * ScreenMetrics.screenHeight) / 640;
			thumbHeight = (Dimens.thumbHeight * ScreenMetrics.screenWidth) / 1136;
			iconSize = (Dimens.iconSize * ScreenMetrics.screenWidth) / 1136;
			buttonSize = (Dimens.buttonSize * ScreenMetrics.screenHeight) / 640;
			sliderOffsetY = (Dimens.switchHeight * ScreenMetrics.screenWidth) / 1136;
			sliderOffsetX = (Dimens.switchWidth * ScreenMetrics.screenWidth) / 1136;
		}
		// Centres an icon in a sixth of the width here.
		leftPadding = (viewWidth / 6 - iconSize) / 2; // 区域左边距
		sliderSpan = itemMargin * 6;
		baseSize = sectionHeight;
		smallSize = (int) (baseSize * 0.7);
		contentWidth = viewWidth - leftPadding * 2;
		secondarySize = smallSize;
		tinySize = (int) (baseSize * 0.25);

		// Arguments are width, height, x, y. In landscape the pane is a column subPanelWidth wide
		// at the right edge and full height, since viewHeight - subPanelY is 0. In portrait it is
		// full width and subPanelY tall, starting at y = subPanelHeight; with screen height 1280
		// and viewHeight 1200 it is 348 tall at y 852.
		layoutView(contentPane, subPanelWidth, subPanelY, viewWidth - subPanelWidth,
				landscape ? (viewHeight - subPanelY) : subPanelHeight);
		// The mask covers the preview area beside or above contentPane: panelWidth by
		// subPanelHeight from the origin.
		layoutView(progressPanel, panelWidth, subPanelHeight, 0, 0); //预览遮罩
		progressPanel.setLandscape(landscape); // 设置遮罩的方向
		layoutPanelChildren(landscape);
		// Open drop popups are closed because their anchors move with the relayout.
		if (backlightModeDrop != null)
		{
			backlightModeDrop.dismissPopup();
		}
		if (backlightLevelDrop != null)
		{
			backlightLevelDrop.dismissPopup();
		}
		modeMenu.relayout(landscape); // 布局方案菜单
		// Rebuilds the open panel so its controls take the new sizes.
		showMode(currentMode);
		updateLoadingLayout(getContext(), subPanelWidth, subPanelY, 0, 0);
	}

	/**
	 * 下面的子控件布局 色彩调节控制层
	 * 
	 * @param isLandScape
	 *            是否为横屏 是 为ture
	 */
	private void layoutPanelChildren(boolean isLandScape)
	{
		// Number of visible tabs: five, or two (colour and lens) for server type 7.
		int ROW_NUM = 5; // 列数
		if (channelInfo != null && channelInfo.serverType == 7) // 判断是否为鹰眼
		{
			ROW_NUM = 2;
		}
		int sectionFifth = sectionHeight / 5;

		if (isLandScape)
		{
			int iconWidth = Dimens.iconSize * ScreenMetrics.screenHeight / 1136; // 宽
			int nMarginLeft = Dimens.tabWidth * ScreenMetrics.screenWidth / 640; // 按钮列宽
			int nMarginTop = Dimens.sectionHeight * ScreenMetrics.screenWidth / 640; // 方案菜单宽
			int nSecondOffset = Dimens.bottomBarHeight * ScreenMetrics.screenWidth / 640; // 底部按钮高
			int tmpHeight = Dimens.titleHeight * ScreenMetrics.screenWidth / 640;
			int spaceHeight = Dimens.helpHeight * ScreenMetrics.screenWidth / 640;
			int dividerHeight = Dimens.dividerInset * ScreenMetrics.screenHeight / 1136;
			// 主控制层矩形
			int rowHeight = (viewHeight - nSecondOffset) / ROW_NUM;
			// In landscape the tab column sits at the right edge of contentPane and the menu
			// column to its left. The settings area fills the rest under the title and help lines,
			// and the footer spans the bottom. rowHeight splits the height above the footer
			// between the tabs, for example (720 - 90) / 5 = 126.
			layoutView(colorRow, nMarginLeft, viewHeight - nSecondOffset,
					subPanelWidth - nMarginLeft, 0);
			layoutView(colorRow.getChildAt(0), 1, viewHeight - nSecondOffset, 0, 0);
			layoutView(colorButton, nMarginLeft, rowHeight, 0, 0);
			colorButton.setIconSize(iconWidth);
			if (ROW_NUM == 5)
			{
				layoutView(balanceButton, nMarginLeft, rowHeight, 0, rowHeight);
				balanceButton.setIconSize(iconWidth);
				balanceButton.setVisibility(View.VISIBLE);
				layoutView(cameraButton, nMarginLeft, rowHeight, 0, rowHeight * 2);
				cameraButton.setIconSize(iconWidth);
				cameraButton.setVisibility(View.VISIBLE);
				layoutView(imageButton, nMarginLeft, rowHeight, 0, rowHeight * 3);
				imageButton.setIconSize(iconWidth);
				imageButton.setVisibility(View.VISIBLE);
				layoutView(azButton, nMarginLeft, rowHeight, 0, rowHeight * 4);
			}
			else
			{
				// With two tabs the other three are hidden, and the lens tab moves up to the
				// second row.
				balanceButton.setVisibility(View.INVISIBLE);
				cameraButton.setVisibility(View.INVISIBLE);
				imageButton.setVisibility(View.INVISIBLE);
				layoutView(azButton, nMarginLeft, rowHeight, 0, rowHeight);
			}
			azButton.setIconSize(iconWidth);
			// 底部按钮
			layoutView(bottomRow, subPanelWidth, nSecondOffset, 0, viewHeight
					- nSecondOffset);
			// Child 0 is the footer's top line, 1 the default button on the left half and 2 the
			// save button on the right half. Child 3 is the divider between them, starting a sixth
			// of the footer height down and spanning two thirds of it.
			layoutView(bottomRow.getChildAt(0), viewHeight, 1, 0, 0);
			layoutView(bottomRow.getChildAt(1), subPanelWidth / 2, nSecondOffset - 1,
					0, 1);
			layoutView(bottomRow.getChildAt(3), 1, nSecondOffset * 2 / 3 - 1,
					subPanelWidth / 2, nSecondOffset / 6);
			layoutView(bottomRow.getChildAt(2), subPanelWidth / 2, nSecondOffset - 1,
					subPanelWidth / 2, 1);
			// title
			layoutView(titleText, subPanelWidth - nMarginTop - nMarginLeft, tmpHeight,
					0, 0);
			titleText.setTextSize(ScreenMetrics.titleTextSize);
			titleText.setVisibility(View.VISIBLE);
			dividerLeft.setVisibility(View.VISIBLE);
			// 帮助
			layoutView(helpText, subPanelWidth - nMarginTop - nMarginLeft, spaceHeight,
					0, tmpHeight + 1);
			helpText.setTextSize(ScreenMetrics.cellTextSize);
			helpText.setBackgroundColor(Color.TRANSPARENT);
			layoutView(dividerLeft, subPanelWidth - nMarginTop - nMarginLeft
					- dividerHeight * 2, 1, dividerHeight, tmpHeight);
			layoutView(dividerRight, subPanelWidth - nMarginTop - nMarginLeft
					- dividerHeight * 2, 1, dividerHeight, tmpHeight
					+ spaceHeight + 1);
			// 方案选择
			layoutView(modeMenu, nMarginTop, viewHeight - nSecondOffset,
					subPanelWidth - nMarginTop - nMarginLeft, 0);
			modeMenu.setHorizontal(false);
			layoutView(settingsPanel, subPanelWidth - nMarginTop - nMarginLeft,
					viewHeight - spaceHeight - tmpHeight - nSecondOffset,
					0, tmpHeight + spaceHeight);
		}
		else
		{
			// 尺寸计算
			int iconSize = Dimens.iconSize * ScreenMetrics.screenWidth / 1136;// 图标宽度
			// In portrait the tabs share the width in a row above the footer, the menu bar sits
			// above them, the help line takes the top, and settingsPanel fills the space between.
			// Each tab is a fifth of viewWidth, or half of it with two tabs.
			int panelWidth = viewWidth / ROW_NUM; // 每列宽度
			// 主控制层矩形
			layoutView(colorRow, subPanelWidth, sectionHeight, 0, subPanelY
					- sectionHeight - footerHeight);
			layoutView(colorRow.getChildAt(0), subPanelWidth, 1, 0, 0);
			layoutView(colorButton, panelWidth, sectionHeight, 0, 0);
			colorButton.setIconSize(iconSize);
			// Holds the x offset of the next tab and advances one column per tab. The lens tab
			// lands in column 4, or in column 1 with two tabs.
			int topMargin = panelWidth; // 下一列的横向位置
			if (ROW_NUM == 5)
			{
				layoutView(balanceButton, panelWidth, sectionHeight, topMargin, 0);
				balanceButton.setIconSize(iconSize);
				balanceButton.setVisibility(View.VISIBLE);
				topMargin = topMargin + panelWidth;
				layoutView(cameraButton, panelWidth, sectionHeight, topMargin, 0);
				cameraButton.setIconSize(iconSize);
				cameraButton.setVisibility(View.VISIBLE);
				topMargin = topMargin + panelWidth;
				layoutView(imageButton, panelWidth, sectionHeight, topMargin, 0);
				imageButton.setIconSize(iconSize);
				imageButton.setVisibility(View.VISIBLE);
				topMargin = topMargin + panelWidth;
			}
			else
			{
				balanceButton.setVisibility(View.INVISIBLE);
				cameraButton.setVisibility(View.INVISIBLE);
				imageButton.setVisibility(View.INVISIBLE);
			}
			layoutView(azButton, panelWidth, sectionHeight, topMargin, 0);
			azButton.setIconSize(iconSize);
			// 底部按钮
			layoutView(bottomRow, viewWidth, footerHeight, 0, subPanelY - footerHeight);
			layoutView(bottomRow.getChildAt(0), viewWidth, 1, 0, 0);
			layoutView(bottomRow.getChildAt(1), viewWidth / 2, footerHeight - 1, 0, 1);
			layoutView(bottomRow.getChildAt(3), 1, footerHeight * 2 / 3 - 1,
					viewWidth / 2, footerHeight / 6);
			layoutView(bottomRow.getChildAt(2), viewWidth / 2, footerHeight - 1,
					viewWidth / 2, 1);
			// title
			titleText.setVisibility(View.INVISIBLE);
			layoutView(helpText, viewWidth, titleBarHeight, 0, 0);
			helpText.setTextSize(ScreenMetrics.valueTextSize);
			helpText.setBackgroundColor(getResources().getColor(
					R.color.camera_configure_title_background));
			dividerLeft.setVisibility(View.INVISIBLE);
			layoutView(dividerRight, viewWidth, 1, 0, titleBarHeight - 1);
			// 方案选择
			layoutView(modeMenu, viewWidth, bottomBarHeight, 0, subPanelY - footerHeight
					- sectionHeight - bottomBarHeight);
			modeMenu.setHorizontal(true);
			layoutView(settingsPanel, subPanelWidth, subPanelY - sectionHeight
					- footerHeight - titleBarHeight - bottomBarHeight, 0,
					titleBarHeight);
		}
	}

	public void createSettingsPanel()
	{
		int directionSubPanelWidth = subPanelWidth;
		// Provisional height: what is left in contentPane below the help line once the footer and
		// menu bar are taken. layoutPanelChildren later resizes and moves the panel.
		int ipc_move_width = (subPanelY - footerHeight - titleBarHeight - bottomBarHeight); // 设置panel的高度
		settingsPanel = addLayout(context,
				contentPane,
				directionSubPanelWidth, ipc_move_width, 0, titleBarHeight);
	}

	/**
	 * 创建所有控制项界面
	 * 
	 * @param isLandscape
	 */
	private void createColorControls(boolean isLandscape)
	{
		// Positions here are provisional; layoutPanelChildren sets the final ones. The footer
		// children are added in a fixed order (line, default, save, divider) that the getChildAt
		// calls elsewhere rely on.
		int w = viewWidth;
		int left = sectionHeight;
		int top = sectionHeight;
		int h = bottomBarHeight;

		helpText = addUITextView(context, contentPane, "",
				getResources().getColor(R.color.camera_configure_text),
				ScreenMetrics.valueTextSize, Gravity.CENTER, w, titleBarHeight, 0, 0, 1);
		helpText.setBackgroundColor(getResources().getColor(
				R.color.camera_configure_title_background));

		// 设置标题控件
		titleText = addTextView(context, contentPane,
				context.getString(R.string.Help_Live_Color),
				getResources().getColor(R.color.camera_configure_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER, w, 0, 0, 0, 1);
		titleText.setBackgroundColor(Color.TRANSPARENT);
		titleText.setVisibility(View.INVISIBLE);

		dividerLeft = addTextView(context, contentPane, "", w, 1, 0, titleBarHeight - 1, 1);
		dividerLeft.setBackgroundColor(getContext().getResources().getColor(
				R.color.common_line));
		dividerLeft.setVisibility(View.INVISIBLE);
		dividerRight = addTextView(context, contentPane, "", w, 1, 0,
				titleBarHeight - 1, 1);
		dividerRight.setBackgroundColor(getContext().getResources().getColor(
				R.color.common_line));
		modeMenu = new ModeMenuView(getContext());
		modeMenu.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, subPanelY
				- left - footerHeight - h));
		modeMenu.initItems();
		modeMenu.setCallback(this);
		modeMenu.setBackgroundColor(getResources().getColor(
				R.color.camera_configure_title_background));
		contentPane.addView(modeMenu);

		// 主控制层
		colorRow = addLayout(context, contentPane, w, left, 0, subPanelY
				- left - footerHeight);
		colorRow.setBackgroundColor(getResources().getColor(
				R.color.camera_configure_title_background));
		TextView childView = addTextView(context, colorRow, "", columnWidth * 6, 1, 0,
				0, 1);
		childView.setBackgroundColor(context.getResources().getColor(
				R.color.common_line));
		colorButton = addTabButton(context, colorRow, this,
				R.drawable.ipc_camera_color,
				R.drawable.ipc_camera_color_on, columnWidth, top, 0, 0,
				iconSize, false);
		// Ids 1 to 5 are the tab indexes that updateTabs switches on.
		colorButton.setId(1);
		colorButton.setActive(true);

		// 白平衡
		balanceButton = addTabButton(context, colorRow, this,
				R.drawable.ipc_camera_color_balance,
				R.drawable.ipc_camera_color_balance_on, columnWidth, top,
				columnWidth, 0, iconSize, false);
		balanceButton.setId(2);
		balanceButton.setActive(false);

		// 图像
		cameraButton = addTabButton(context, colorRow, this, R.drawable.ipc_camera_camera,
				R.drawable.ipc_camera_camera_on, columnWidth, top,
				columnWidth * 2, 0, iconSize, false);
		cameraButton.setId(3);
		cameraButton.setActive(false);

		// 图像管理
		imageButton = addTabButton(context, colorRow, this, R.drawable.ipc_camera_image,
				R.drawable.ipc_camera_image_on, columnWidth, top,
				columnWidth * 3, 0, iconSize, false);
		imageButton.setId(4);
		imageButton.setActive(false);

		// 镜头调整
		azButton = addTabButton(context, colorRow, this, R.drawable.ipc_camera_az,
				R.drawable.ipc_camera_az_on, columnWidth, top, columnWidth * 4,
				0, iconSize, false);
		azButton.setId(5);
		azButton.setActive(false);
		// The lens tab starts disabled. The message handler enables it once a reply marks the lens
		// as supported.
		azButton.setDisabledImage(R.drawable.ipc_camera_az_disable);
		azButton.setEnabled(false);
		// bottomRow
		bottomRow = addLayout(context, contentPane, w, footerHeight, 0, subPanelY
				- footerHeight);
		bottomRow.setBackgroundColor(Color.WHITE);
		childView = addTextView(context, bottomRow, "", w, 1, 0, 0,
				1);
		childView.setBackgroundColor(
				context.getResources().getColor(R.color.common_line));
		TextView btnSave = addTextView(context, bottomRow, "", w / 2,
				footerHeight - 1, 0, 1, 1);
		btnSave.setGravity(Gravity.CENTER);
		btnSave.setTextColor(getResources().getColor(
				R.color.camera_configure_text));
		btnSave.setTextSize(ScreenMetrics.normalTextSize);
		btnSave.setId(buttonDefault);
		btnSave.setText(getResources().getString(
				R.string.ServerList_Button_Default));
		btnSave.setBackgroundResource(R.drawable.cfg_ipc_btn_click);
		btnSave.setOnClickListener(clickListener);
		btnSave = addTextView(context, bottomRow, "", w / 2,
				footerHeight - 1, w / 2, 1, 1);
		btnSave.setGravity(Gravity.CENTER);
		btnSave.setTextColor(getResources().getColor(
				R.color.camera_configure_text));
		btnSave.setTextSize(ScreenMetrics.normalTextSize);
		btnSave.setId(buttonSave);
		btnSave.setText(getResources().getString(
				R.string.Configure_Alarm_AreaSet_Save));
		btnSave.setOnClickListener(clickListener);
		btnSave.setBackgroundResource(R.drawable.cfg_ipc_btn_click);
		childView = addTextView(context, bottomRow, "", 1, footerHeight
				* 2 / 3 - 1, w / 2, footerHeight / 6, 1);
		childView.setBackgroundColor(context.getResources().getColor(
				R.color.common_line));

		if (isLandscape)
		{
			helpText.setBackgroundColor(Color.TRANSPARENT); // 帮助背景
		}
	}

	/**
	 * 保存按钮监听事件
	 */
	private void onSaveClicked()
	{
		// Type 10 changes were already sent on each commit, so saving only closes the overlay and
		// notifies the callback. For other types with the lens tab open, the callback is notified.
		// Otherwise the live colour becomes the new baseline, so a later resetColorToSaved keeps
		// it, and it is sent with mode 3.
		if (channelMode == 10) // 普通ipc
		{
			hideLoading(contentPane);
			if (callback != null)
			{
				callback.onSaved();
			}
		}
		else
		{
			if (azButton.isActive())
			{
				hideLoading(contentPane);
				if (callback != null)
				{
					callback.onSaved();
				}
			}
			else
			{
				savedColor = getCurrentColor();
				channelInfo.client.setChannelColor(channel - 1, savedColor, 3);
			}
		}
	}

	/**
	 * 默认按钮监听事件
	 */
	private void onDefaultClicked()
	{
		// Type 10 only asks for confirmation here, and nothing is sent until onStart runs
		// restoreDefaults. Other types send colour 0 with mode 2.
		if (channelMode == 10) // 普通ipc
		{
			if (null != toastUtil)
			{
				toastUtil.showPrompt(getResources().getString(
						R.string.IPC_Confirm_Default), 0);
			}
		}
		else
		{
			channelInfo.client.setChannelColor(channel - 1, 0, 2);
		}
	}

	/**
	 * 背光补偿 xml
	 * @param sb
	 */
	private void setBLCModeBuffer(StringBuffer sb)
	{
		// Writes the mode with its default, then the HWDR level with its default, and closes the
		// backlightCompensation element. Both values are sent whichever drop changed.
		sb.append(ScreenMetrics.format("<backlightCompensation>"
				+ " <mode type=\"BLCMode\" default=\"%s\">"
				+ "%s</mode>", settings.blcModeDefault, settings.blcMode));
		sb.append(ScreenMetrics.format(" <HWDRLevel type=\"HWDRLevel\" default=\"%s\">"
				+ "%s</HWDRLevel></backlightCompensation>", settings.hwdrLevelDefault,
				settings.hwdrLevel));
	}

	/**
	 * 锐化 xml
	 * @param sb
	 */
	private void setSharpenBuffer(StringBuffer sb)
	{
		// Booleans are written as "false" for 0 and "true" for any other value, so a stored 1
		// sends true. The value element carries the min, max and default from the last reply along
		// with the current value.
		sb.append(ScreenMetrics.format("<sharpen>" + " <switch type=\"boolean\" "
				+ "default=\"%s\">%s</switch>",
				settings.sharpenSwitchDefault == 0 ? "false" : "true", settings.sharpenSwitch == 0 ? "false" : "true"));
		sb.append(ScreenMetrics.format("<value type=\"uint8\" min=\"%d\" max=\"%d\" "
				+ "default=\"%d\">%d</value></sharpen>", settings.sharpenMin,
				settings.sharpenMax, settings.sharpenDefault, settings.sharpen));
	}

	/**
	 * 3D 降噪
	 * @param sb
	 */
	private void setDenoiseBuffer(StringBuffer sb)
	{
		// Same layout as the sharpen fragment: a boolean switch followed by the uint8 value with
		// its bounds and default.
		sb.append(ScreenMetrics.format("<denoise><switch type=\"boolean\" "
				+ "default=\"%s\">%s</switch>", settings.denoiseSwitchDefault == 0 ? "false"
				: "true", settings.denoiseSwitch == 0 ? "false" : "true"));
		sb.append(ScreenMetrics
				.format("<value  type=\"uint8\" min=\"%d\" "
						+ "max=\"%d\" default=\"%d\">%d</value></denoise>", settings.denoiseMin,
						settings.denoiseMax, settings.denoiseDefault, settings.denoise));
	}

	/**
	 * 白平衡
	 * @param sb
	 */
	private void setWhiteBalanceBuffer(StringBuffer sb)
	{
		// The mode and both gains are sent every time, so changing the mode or either gain writes
		// all three.
		sb.append(ScreenMetrics.format("<whiteBalance><mode type=\"whiteBalance\" "
				+ "default=\"%s\">%s</mode>", settings.whiteBalanceDefault, settings.whiteBalance));
		sb.append(ScreenMetrics.format("<red min=\"%d\" max=\"%d\" default=\"%d\">"
				+ "%d</red>", settings.redGainMin, settings.redGainMax, settings.redGainDefault, settings.redGain));
		sb.append(ScreenMetrics.format("<blue min=\"%d\" max=\"%d\" default=\"%d\""
				+ ">%d</blue></whiteBalance>", settings.blueGainMin, settings.blueGainMax,
				settings.blueGainDefault, settings.blueGain));
	}

	/**
	 * 宽动态
	 * @param sb
	 */
	private void setWDRBuffer(StringBuffer sb)
	{
		// The switch and the value go in one WDR element. The switch again maps 0 to false and
		// anything else to true.
		sb.append(ScreenMetrics.format("<WDR> <switch default=\"%s\">%s</switch>"
				+ "<value min=\"%d\" max=\"%d\" default=\"%d\">"
				+ "%d</value></WDR>",
				settings.wdrSwitchDefault == 0 ? "false" : "true",
						settings.wdrSwitch == 0 ? "false" : "true", settings.wdrMin,
						settings.wdrMax, settings.wdrDefault, settings.wdr));
	}

	/**
	 * 镜像偏移
	 * @param sb
	 */
	private void setImageShiftBuffer(StringBuffer sb)
	{
		// Sends the shift with its min, max and default, which buildShiftPanel also uses as the
		// slider range.
		sb.append(ScreenMetrics.format("<imageShift min=\"%d\" max=\"%d\""
				+ " default=\"%d\">%d</imageShift>", settings.imageShiftMin,
				settings.imageShiftMax, settings.imageShiftDefault, settings.imageShift));
	}

	/**
	 * 翻转
	 * @param sb
	 */
	private void setFlipBuffer(StringBuffer sb)
	{
		// Flip as a boolean: 0 gives false and 1 gives true; mirror below follows the same
		// mapping.
		sb.append(ScreenMetrics.format("<flipSwitch default=\"%s\">%s</flipSwitch>",
				settings.flipDefault == 0 ? "false" : "true",
				settings.flip == 0 ? "false" : "true"));
	}

	/**
	 *镜像 
	 * @param sb
	 */
	private void setMirrorBuffer(StringBuffer sb)
	{
		sb.append(ScreenMetrics.format("<mirrorSwitch default=\"%s\">%s"
				+ "</mirrorSwitch>",
				settings.mirrorDefault == 0 ? "false" : "true",
						settings.mirror == 0 ? "false" : "true"));
	}

	/**
	 * 色彩调节
	 * @param sb
	 * @param mode
	 */
	private void appendModeXml(StringBuffer sb, int mode)
	{
		// Appends one of the four colour elements; any other mode appends nothing. That lets
		// restoreDefaults call it once per colour.
		switch (mode)
		{
		case modeBrightness: // 亮度
			sb.append(ScreenMetrics.format("<bright min=\"%d\" max=\"%d\" "
					+ "defalut=\"%d\">%d</bright>", settings.brightnessMin,
					settings.brightnessMax, settings.brightnessDefault, settings.brightness));
			break;
		case modeContrast: // 对比度
			sb.append(ScreenMetrics.format("<contrast min=\"%d\" max=\"%d\" "
					+ "defalut=\"%d\">%d</contrast>", settings.contrastMin,
					settings.contrastMax, settings.contrastDefault, settings.contrast));
			break;
		case modeSaturation: // 饱和度
			sb.append(ScreenMetrics.format("<saturation min=\"%d\" max=\"%d\" "
					+ "defalut=\"%d\">%d</saturation>", settings.saturationMin,
					settings.saturationMax, settings.saturationDefault, settings.saturation));
			break;
		case modeHue: // 色度
			sb.append(ScreenMetrics.format("<hue min=\"%d\" max=\"%d\" "
					+ "defalut=\"%d\">%d</hue>", settings.hueMin, settings.hueMax,
					settings.hueDefault, settings.hue));
			break;
		default:
			break;
		}
	}

	/**
	 * 发送当前模式的通道视频参数
	 */
	private void sendChannelXml()
	{
		// Wraps exactly one fragment, the one for currentMode, in content and chl with the channel
		// id from the last video reply. Modes without a case here add nothing, including zoom,
		// focus, IR, reset and the two gain modes. The gain panels therefore rely on currentMode
		// still being modeWhiteBalance.
		StringBuffer sb = new StringBuffer(ScreenMetrics.format("<content> <chl  id=\"{%s}\">", settings.channelId));
		switch (currentMode)
		{
		case modeBrightness:
		case modeContrast:
		case modeHue:
		case modeSaturation:
			appendModeXml(sb, currentMode);
			break;
		case modeWhiteBalance: // 白平衡
			setWhiteBalanceBuffer(sb);
			break;
		case modeWdr: // 宽动态
			setWDRBuffer(sb);
			break;
		case modeSharpen: // 锐化
			setSharpenBuffer(sb);
			break;
		case modeDenoise: // 3D 降噪
			setDenoiseBuffer(sb);
			break;
		case modeShift: // 镜像偏移
			setImageShiftBuffer(sb);
			break;
		case modeBlc: // 背光补偿
			setBLCModeBuffer(sb);
			break;
		case modeMirror: // 镜像
			setMirrorBuffer(sb);
			break;
		case modeFlip: // 翻转
			setFlipBuffer(sb);
			break;
		default:
			break;
		}
		sb.append("</chl></content>");
		channelInfo.client.sendCommand(4161, "editChlVideoParam", sb.toString());
	}

	private void sendIrChangeXml()
	{
		// Type 7 hands the value to the callback as a boolean, where 1 is true. Other types send
		// it in lens-control XML as "true" or "false".
		if (channelMode == 7)
		{
			// 向dvr发送IR值
			if (callback != null)
			{
				callback.onIrChangeFocus(channelState.irChangeFocus == 1 ? true : false);
			}
		}
		else
		{
			String msg = ScreenMetrics.format("<content>" + " <chl id=\"{%s}\">"
					+ "<IrchangeFocus>%s</IrchangeFocus> </chl></content> ",
					channelState.channelId, channelState.irChangeFocus == 1 ? "true" : "false");
			channelInfo.client.sendCommand(4153,
					"editCameraLensCtrlParam", msg);
		}
	}

	/**
	 * Forwards a press or release together with ptzMode: 0 after the zoom panel, 1 after the
	 * manual-focus panel. Type 7 goes to the PTZ callback, and any other type to the lens
	 * callback.
	 */
	@Override
	public void onStateChanged(boolean pressing, boolean up)
	{
		// 鹰眼
		if (channelMode == 7)
		{
			if (callback != null)
			{
				callback.onPtzLensControl(pressing, ptzMode, up);
			}
		}
		// 是ipc
		else
		{
			callback.onLensControl(pressing, ptzMode, up);
		}
	}

	@Override
	public void onTouch(MotionEvent event)
	{
	}

	@Override
	public void onPressed(int i)
	{
	}

	@Override
	public void onReleased(int i)
	{
	}

	@Override
	public void onClicked(int i)
	{
	}

	/**
	 * Reports a tap to the callback, using the PTZ variant for type 7. Nothing happens when there
	 * is no callback.
	 */
	@Override
	public void onCancel()
	{
		if (callback != null)
		{
			if (channelMode == 7)
			{
				callback.onPtzLensTapped();
			}
			else
			{
				callback.onLensTapped();
			}
		}
	}

	/**
	 * Receives the tab index 1 to 5 from the tab buttons.
	 */
	@Override
	public void selectTab(int mode)
	{
		updateTabs(mode); // 模块变化
	}

	/**
	 * 发送镜头控制命令
	 * @param nModeTpe
	 * @param lensId
	 * @param enabled
	 */
	private void sendLensCommand(int nModeTpe, boolean lensId, boolean enabled)
	{
		// enabled selects Stop whatever the mode. Otherwise the zoom mode gives ZoomIn or ZoomOut
		// and the manual-focus mode gives Near or Far, chosen by lensId; any other value gives
		// OneKeyFocus. The only call here passes (0, false, false), so it sends OneKeyFocus.
		String label = "";
		if (enabled)
		{
			label = "Stop";
		}
		else
		{
			if (nModeTpe == modeZoom)
			{
				if (lensId)
				{
					label = "ZoomIn";
				}
				else
				{
					label = "ZoomOut";
				}
			}
			else if (nModeTpe == modeManualFocus)
			{
				if (lensId)
				{
					label = "Near";
				}
				else
				{
					label = "Far";
				}
			}
			else
			{
				label = "OneKeyFocus";
			}
		}
		// The action carries the channel id from the video parameters, not the lens channel id
		// held in channelState.
		String msg = ScreenMetrics.format("<content>" + " <chlId>{%s}</chlId>"
				+ "<actionType>%s</actionType></content>", settings.channelId, label);
		channelInfo.client.sendCommand(4154,
				"cameraLensCtrlCall", msg);
	}

	/**
	 * Only updates model fields and posts to messageHandler; the views change later in
	 * handleMessage4. 4160 carries XML parsed as VideoParamConfig, 4152 XML parsed as
	 * LensControlParam, and 3918 a raw lens reply. Any other code is ignored.
	 */
	public void onDataReceived(int cmdEvent, byte[] data, int len)
	{
		if (cmdEvent == 4160)
		{
			// 更新滑动块
			try
			{
				if (data != null)
				{
					byte[] xmlText = (byte[]) data;
					// The reply is decoded as UTF-8 and parsed into a new object that replaces the
					// previous settings entirely.
					settings = VideoParamConfig.parse(new String(xmlText, "UTF-8"));
					snapshot.brightness = settings.brightness; // 保存的亮度
					snapshot.contrast = settings.contrast; // 保存的 对比度
					snapshot.hue = settings.hue; // 保存的色度
					snapshot.saturation = settings.saturation; // 保存的饱和度
					snapshot.mirror = settings.mirrorDefault; // 镜像
					snapshot.flip = settings.flip;
					snapshot.imageShift = settings.imageShift; // 镜像偏移
					snapshot.wdrSwitch = settings.wdrSwitch; // 宽动态
					snapshot.wdr = settings.wdr;
					snapshot.whiteBalance = settings.whiteBalance; // 保存的白平衡
					snapshot.redGain = settings.redGain; // 保存的白平衡 红补偿
					snapshot.blueGain = settings.blueGain; // 保存的白平衡 蓝补偿
					snapshot.denoiseSwitch = settings.denoiseSwitch; // 3D 降噪
					snapshot.denoise = settings.denoise;
					snapshot.sharpenSwitch = settings.sharpenSwitch; // 锐化
					snapshot.sharpen = settings.sharpen;
					snapshot.blcMode = settings.blcMode; // 背光补偿模式
					snapshot.hwdrLevel = settings.hwdrLevel; // 背光补偿等级
				}
				else
				{
					settings = new VideoParamConfig();
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			// Posted even when data was null, so the tabs still refresh and the overlay closes.
			messageHandler.sendEmptyMessage(msgReset);
		}
		else if (cmdEvent == 4152)
		{
			// 镜头控制配置
			try
			{
				byte[] xmlText = (byte[]) data;
				channelData = LensControlParam.parse(new String(xmlText, "UTF-8"));
				if (channelData != null)
				{
					channelState.channelId = channelData.channelId;
					// Lens support follows from a non-empty channel id in the reply.
					channelState.lensSupported = !(channelData.channelId == null || channelData.channelId.equals(""));
					channelState.irChangeFocus = channelData.irChangeFocus;
					channelState.focusTypes.clear();
					channelState.focusTypes.addAll(channelData.focusTypes);
					channelState.focusType = channelData.focusType;
					channelState.timeInterval = channelData.timeInterval;
					if (channelData.timeIntervals != null)
					{
						// A list such as "5,10,30" becomes {"5", "10", "30"}. When the reply has
						// no list, the previous array is kept.
						channelState.timeIntervals = channelData.timeIntervals.split(",");
					}
				}
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			messageHandler.sendEmptyMessage(msgLoadChannel);
		}
		else if (cmdEvent == 3918)
		{
			channelState.lensSupported = true;
			// The first byte of the reply is taken as the IR setting, with 1 meaning on. Any 3918
			// reply enables the lens tab.
			channelState.irChangeFocus = data[0];
			messageHandler.sendEmptyMessage(msgLoadChannel);
		}
	}

	/**
	 * 由本地 或通道 同步颜色index
	 * @param login
	 *            标识
	 * @param channel
	 *            当前通道号
	 * @param color
	 *            当前颜色值
	 * @param shown
	 *            最大颜色值
	 * @param sync
	 *            是否通道同步
	 */
	public void onChannelColorChanged(String login, int channel, int color,
			int shown, boolean sync)
	{
		// Runs on the caller's thread and forwards to messageHandler. The first colour after
		// bindChannel becomes savedColor. sync selects msgColorApply, which updates only the
		// current values; otherwise msgColorSync also unpacks the maxima from shown and echoes the
		// colour back.
		if (savedColor == -1)
		{
			savedColor = color;
		}
		Logger.debug("~~~~~~~~~~~onChannelColor:" + savedColor);
		Message msg = messageHandler.obtainMessage();
		msg.obj = Integer.valueOf(color);
		msg.arg1 = shown;
		msg.what = sync ? msgColorApply : msgColorSync;
		messageHandler.sendMessage(msg);
	}

	private void updateTabs(int index)
	{
		// Deactivates the tab buttons, then opens the chosen tab. Tabs 1 to 4 enable the default
		// button. Tab 5 disables and greys it and, for type 7, swaps the save label, which tab 1
		// restores.
		clearModeButtons();
		switch (index)
		{
		case 1: // 颜色
			progressPanel.setVisibility(View.GONE);
			((TextView) bottomRow.getChildAt(1)).setEnabled(true);
			((TextView) bottomRow.getChildAt(1)).setTextColor(getResources().getColor(R.color.camera_configure_text));
			if (channelMode == 7)
			{
				TextView btnSave = (TextView) bottomRow.getChildAt(2);
				btnSave.setText(getResources().getString(
						R.string.Configure_Alarm_AreaSet_Save));
			}
			showColorMenu();
			break;
		case 2: // 白平衡
			progressPanel.setVisibility(View.GONE);
			((TextView) bottomRow.getChildAt(1)).setEnabled(true);
			((TextView) bottomRow.getChildAt(1)).setTextColor(getResources().getColor(R.color.camera_configure_text));
			showWhiteBalanceMenu();
			break;
		case 3: // 图像
			progressPanel.setVisibility(View.GONE);
			((TextView) bottomRow.getChildAt(1)).setEnabled(true);
			((TextView) bottomRow.getChildAt(1)).setTextColor(getResources().getColor(R.color.camera_configure_text));
			((TextView) bottomRow.getChildAt(1)).setEnabled(true);
			showImageSettings();
			break;
		case 4: // 图像管理
			progressPanel.setVisibility(View.GONE);
			((TextView) bottomRow.getChildAt(1)).setEnabled(true);
			((TextView) bottomRow.getChildAt(1)).setTextColor(getResources().getColor(R.color.camera_configure_text));
			showImageManager();
			break;
		case 5: // 镜头调整
			((TextView) bottomRow.getChildAt(1)).setEnabled(false);
			((TextView) bottomRow.getChildAt(1)).setTextColor(getResources().getColor(R.color.common_text_right));
			if (channelMode == 7)
			{
				TextView btnSave = (TextView) bottomRow.getChildAt(2);
				btnSave.setText(getResources()
						.getString(R.string.PushConfig_Closed));
			}
			showLensAdjust();
			break;
		default:
			break;
		}
	}

	@Override
	public void showMode(int mode)
	{
		// help stays empty for modeReset, for an unknown mode, and when a builder finds nothing to
		// show. In those cases the help line keeps its previous text.
		String help = "";
		switch (mode)
		{
		case modeBrightness:
			help = buildBrightnessPanel();
			break;
		case modeContrast:
			help = buildContrastPanel();
			break;
		case modeSaturation:
			help = buildSaturationPanel();
			break;
		case modeHue:
			help = buildHuePanel();
			break;
		case modeWhiteBalance:
			help = buildWhiteBalancePanel();
			break;
		case modeRedGain:
			help = buildRedGainPanel();
			break;
		case modeBlueGain:
			help = buildBlueGainPanel();
			break;
		case modeWdr:
			help = buildWdrPanel();
			break;
		case modeSharpen:
			help = buildSharpenPanel();
			break;
		case modeDenoise:
			help = buildDenoisePanel();
			break;
		case modeShift:
			help = buildShiftPanel();
			break;
		case modeIrChange:
			help = buildIrChangePanel();
			break;
		case modeBlc:
			help = buildBacklightPanel();
			break;
		case modeZoom:
			help = buildZoomPanel();
			break;
		case modeMirror:
			help = buildMirrorPanel();
			break;
		case modeFlip:
			help = buildImageReversePanel();
			break;
		case modeManualFocus:
			help = buildLensAdjustPanel();
			break;
		case modeAutoFocus:
			help = buildAutoFocusPanel();
			break;
		case modeUnused:
			help = buildFocusModePanel();
			break;
		case modeReset:
			handleLensReset();
			break;
		default:
			break;
		}
		if (!help.equals(""))
			helpText.setContent(help);
	}

	/**
	 * 自动聚焦
	 * @return
	 */
	private String buildAutoFocusPanel()
	{
		settingsPanel.removeAllViews();
		currentMode = modeAutoFocus;
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		// Spacing is computed for two side-by-side drops, and the single drop sits in the first
		// slot: width 600 and drop width 150 give x = (600 - 300) / 3 = 100. Landscape centres it
		// horizontally.
		int dropViewWidth = itemWidth * 3 / 2;
		int horizontalSpacing = (nActualWidth - dropViewWidth * 2) / 3;
		int verticalSpacing = (nActualHeight - itemHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - dropViewWidth) / 2;
			verticalSpacing = (nActualHeight - itemHeight * 2) / 3;
		}
		ArrayList<OptionItem> lensControlList = new ArrayList<OptionItem>();
		// channelState.timeIntervals must already be filled by a lens reply, since its length is
		// read here. An interval not found in the list selects index 0.
		for (int i = 0; i < channelState.timeIntervals.length; i++)
		{
			OptionItem create = new OptionItem();
			create.text = channelState.timeIntervals[i];
			create.id = i;
			lensControlList.add(create);
		}
		DropView dropView = addDropView(context, settingsPanel,
				dropViewWidth, itemHeight, dropViewWidth, true,
				horizontalSpacing, verticalSpacing, 2, channelState.timeIntervals.length);
		dropView.setValues(lensControlList);
		dropView.selectById(indexOfStringArray(channelState.timeIntervals, channelState.timeInterval));
		dropView.setItemInterface(dropListener);
		dropView.setId(282);
		return getResources().getString(R.string.LiveView_Auto_Focus);
	}

	/**
	 * 背光补偿配置
	 * @return
	 */
	private String buildBacklightPanel()
	{
		settingsPanel.removeAllViews();
		currentMode = modeBlc;
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		int dropViewWidth = itemWidth * 3 / 2;
		// Portrait places the two drops side by side with equal gaps: width 600 and drop width 150
		// give gaps of 100, so x = 100 and 350. Landscape stacks them: height 400 and itemHeight
		// 60 give gaps of 93, so y = 93 and 246.
		int horizontalSpacing = (nActualWidth - dropViewWidth * 2) / 3;
		int verticalSpacing = (nActualHeight - itemHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - dropViewWidth) / 2;
			verticalSpacing = (nActualHeight - itemHeight * 2) / 3;
		}
		// 背光类型信息
		int i = 0;
		ArrayList<OptionItem> configList = new ArrayList<OptionItem>();
		while (i < settings.blcModes.size())
		{
			OptionItem create = new OptionItem();
			create.text = settings.blcModes.get(i);
			create.id = i;
			configList.add(create);
			i++;
		}
		// 背光等级信息
		ArrayList<OptionItem> levelConfigList = new ArrayList<OptionItem>();
		i = 0;
		while (i < settings.hwdrLevels.size())
		{
			OptionItem create = new OptionItem();
			// Only the label is localised. Selection still indexes the raw hwdrLevels strings,
			// which is what dropListener stores and sends.
			create.text = localizeQuality(settings.hwdrLevels.get(i));
			create.id = i;
			levelConfigList.add(create);
			i++;
		}
		backlightModeDrop = addDropView(context, settingsPanel,
				dropViewWidth, itemHeight, dropViewWidth, true,
				horizontalSpacing, verticalSpacing, 2, 2);
		backlightModeDrop.setValues(configList);
		backlightModeDrop.selectById(indexOfString(settings.blcModes, settings.blcMode));
		backlightModeDrop.setItemInterface(dropListener);
		backlightModeDrop.setId(280);
		backlightLevelDrop = addDropView(context, settingsPanel,
				dropViewWidth, itemHeight, dropViewWidth, true,
				portraitMode ? horizontalSpacing * 2 + dropViewWidth
						: horizontalSpacing, !portraitMode ? verticalSpacing * 2
						+ itemHeight : verticalSpacing, 2, 2);
		backlightLevelDrop.setValues(levelConfigList);
		backlightLevelDrop.selectById(indexOfString(settings.hwdrLevels, settings.hwdrLevel));
		backlightLevelDrop.setItemInterface(dropListener);
		backlightLevelDrop.setId(281);
		// The level drop starts greyed unless the current mode is HWDR, the same rule dropListener
		// applies.
		if (settings.blcMode.equals("HWDR"))
		{
			backlightLevelDrop.setTextEnabled(true);
			backlightLevelDrop.setTextColor(getResources().getColor(
					R.color.camera_configure_text));
		}
		else
		{
			backlightLevelDrop.setTextEnabled(false);
			backlightLevelDrop.setTextColor(Color.GRAY);
		}
		return getResources().getString(R.string.IPC_Backlight_Compensation);
	}

	/**
	 * 背光等级本地化
	 */
	private String localizeQuality(String quality)
	{
		// Unknown levels are shown as received.
		switch (quality)
		{
		case "low":
			return getResources().getString(R.string.Configure_Network_SB_Quality_Low);
		case "medium":
			return getResources().getString(R.string.Configure_Network_SB_Quality_Medium);
		case "high":
			return getResources().getString(R.string.UI_IPC_Config_Sensitivity_High);
		default:
			return quality;
		}
	}

	/**
	 * 列表中字符串的索引
	 * @param sourceFence
	 * @param nIndex
	 * @return
	 */
	private int indexOfString(ArrayList<String> sourceFence, String nIndex)
	{
		// Returns 0 when nothing matches, so an unknown value selects the first entry; a null
		// target matches nothing.
		for (int i = 0; i < sourceFence.size(); i++)
			if (((String) sourceFence.get(i)).equals(nIndex))
				return i;
		return 0;
	}

	/**
	 * 数组索引
	 * @param source
	 * @param nInt
	 * @return
	 */
	private int indexOfStringArray(String[] source, String nInt)
	{
		// Falls back to 0 the same way; a null entry in source throws on equals.
		for (int i = 0; i < source.length; i++)
			if (source[i].equals(nInt))
				return i;
		return 0;
	}

	/**
	 * 镜头复位
	 */
	private void handleLensReset()
	{
		// The mask is hidden but keeps its place in the layout (INVISIBLE). Firmware 4 or later
		// gets the HTTP reset on a worker thread; older firmware is left to the callback.
		progressPanel.setVisibility(View.INVISIBLE);
		if (isFirmwareAtLeast4(channelInfo.firmwareVersion))
		{
			resetLensAsync();
		}
		else
		{
			if (callback != null)
			{
				callback.onLensReset();
			}
		}
	}

	/** Whether a firmware version's leading number is 4 or more (LiveViewPanel's lens direction reads it too). */
	static boolean isFirmwareAtLeast4(String version)
	{
		// Counts the leading digits. "4.2.1" gives 4 and "10.0" gives 10, both true, although a
		// plain string compare would put "10.0" before "4.0"; "3.9" gives false. With no leading
		// digit, or more than nine digits that could overflow parseInt, it compares the whole
		// string with "4.0" instead. A null version throws.
		int i = 0;
		while (i < version.length() && Character.isDigit(version.charAt(i)))
			i++;
		if (i == 0 || i > 9)
			return version.compareTo("4.0") >= 0;
		return Integer.parseInt(version.substring(0, i)) >= 4;
	}

	/**
	 * 构建 手动聚焦窗口
	 * 
	 * @return
	 */
	private String buildLensAdjustPanel()
	{
		settingsPanel.removeAllViews();
		// ptzMode 1 makes later press events from onStateChanged report manual focus, and the mask
		// is shown with its hint over the preview.
		ptzMode = 1; // 设置PTZ模式
		currentMode = modeManualFocus;
		progressPanel.setVisibility(View.VISIBLE);
		progressPanel.showHint();
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		// A single button, centred by treating it as buttonSize + 2 * itemMargin wide: a 600-wide
		// panel with buttonSize 100 and itemMargin 10 gives x = (600 - 120) / 2 = 240. Type 7
		// hands the click to the callback. Other types send sendLensCommand(0, false, false),
		// which yields OneKeyFocus because 0 is neither mode id.
		addImageButton(context, settingsPanel,
				R.drawable.ipc_az_onkey,
				R.drawable.ipc_az_onkey_on,
				R.drawable.ipc_az_onkey_disable, false,
				new ButtonCallback()
				{
					@Override
					public void onButtonClick(View view, boolean pressed)
					{
						if (channelMode == 7) // 鹰眼
						{
							notifyManualFocus();
						}
						else
						{
							sendLensCommand(0, false, false); // 向DVR发送命令
						}
					}
				}, buttonSize + itemMargin * 2, buttonSize, buttonSize
						+ itemMargin * 2, buttonSize, (nActualWidth
						- buttonSize - itemMargin * 2) / 2,
				(nActualHeight - buttonSize - itemMargin * 2) / 2);
		return getResources().getString(R.string.IPC_AZ_Foucs_Mode_Manual);
	}

	// 向上通知手动调焦
	private void notifyManualFocus()
	{
		if (callback != null)
		{
			callback.onManualFocus();
		}
	}

	/**
	 * 建立聚焦模式窗口
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String buildFocusModePanel()
	{
		settingsPanel.removeAllViews();
		progressPanel.setVisibility(View.INVISIBLE);
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		// Leaves currentMode unchanged and creates one radio per focus type with equal gaps: panel
		// width 600, two types and itemWidth 150 give (600 - 300) / 3 = 100. Landscape stacks the
		// radios and centres each one. channelState.focusType must be non-null, since equals is
		// called on it.
		int nSpan = channelState.focusTypes.size();
		int drawWidth = nActualWidth - itemWidth * nSpan;
		int horizontalSpacing = drawWidth / (nSpan + 1);
		int verticalSpacing = (nActualHeight - itemHeight) / 2;
		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setLayoutParams(new AbsoluteLayout.LayoutParams(nActualWidth,
				nActualHeight, 0, 0));
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		settingsPanel.addView(radioGroup);
		if (!portraitMode)
		{
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			horizontalSpacing = (nActualWidth - itemWidth) / 2;
			verticalSpacing = (nActualHeight - itemHeight * nSpan)
					/ (nSpan + 1);
		}
		for (int i = 0; i < nSpan; i++)
		{
			RadioButton item = new RadioButton(context);
			item.setButtonDrawable(getResources().getDrawable(
					android.R.color.transparent));
			item.setBackground(null);
			item.setBackgroundResource(R.drawable.camera_radio_selector);
			item.setTextColor(getResources().getColorStateList(
					R.color.camera_radio_color));
			item.setGravity(Gravity.CENTER);
			item.setTextSize(ScreenMetrics.valueTextSize);
			item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton btn,
						boolean checked)
				{
					String string = channelState.focusTypes.get(btn.getId());
					// Acts only on a real change, so the initial setChecked(true) below, which
					// fires this listener, stores nothing. The new type is kept locally and the
					// menu's manual and auto items are updated, but nothing is sent from here.
					if (checked && !channelState.focusType.equals(string))
					{
						channelState.focusType = string;
						updateFocusButtons(btn.getId());
					}
				}
			});
			item.setId(i);
			item.setText((CharSequence) channelState.focusTypes.get(i));
			if (channelState.focusType.equals(channelState.focusTypes.get(i)))
			{
				item.setChecked(true);
			}
			else
			{
				item.setChecked(false);
			}
			updateFocusButtons(i);
			RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(
					itemWidth, itemHeight);
			param.setMargins(horizontalSpacing, verticalSpacing, 0, 0);
			radioGroup.addView(item, param);
		}
		return getResources().getString(R.string.IPC_AZ_Foucs_Mode);
	}

	/**
	 * 设置手动/自动聚焦菜单项状态
	 * @param index
	 */
	private void updateFocusButtons(int index)
	{
		// The manual-focus item is enabled only for "manual" and the auto-focus item only for
		// "auto"; trim lets padded values match.
		modeMenu.setItemDisabled(modeManualFocus, !channelState.focusTypes.get(index).trim().equals("manual"));
		modeMenu.setItemDisabled(modeAutoFocus, !channelState.focusTypes.get(index).trim().equals("auto"));
	}

	/**
	 * IR调整 界面初始化 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String buildIrChangePanel()
	{
		settingsPanel.removeAllViews();
		progressPanel.setVisibility(View.INVISIBLE);
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		// Two radios from onOffLabelIds, laid out like the focus panel. currentMode is left as it
		// is, because changes go through sendIrChangeXml rather than sendChannelXml.
		int nSpan = onOffLabelIds.length; // radiobutton 个数
		int drawWidth = nActualWidth - itemWidth * nSpan;
		int horizontalSpacing = drawWidth / (nSpan + 1);
		int verticalSpacing = (nActualHeight - itemHeight) / 2;
		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setLayoutParams(new AbsoluteLayout.LayoutParams(nActualWidth,
				nActualHeight, 0, 0));
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		settingsPanel.addView(radioGroup);
		if (!portraitMode)
		{
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			horizontalSpacing = (nActualWidth - itemWidth) / 2;
			verticalSpacing = (nActualHeight - itemHeight * nSpan)
					/ (nSpan + 1);
		}
		for (int i = 0; i < nSpan; i++)
		{
			RadioButton item = new RadioButton(context);
			item.setButtonDrawable(getResources().getDrawable(
					android.R.color.transparent));
			item.setBackground(null);
			item.setBackgroundResource(R.drawable.camera_radio_selector);
			item.setTextColor(getResources().getColorStateList(
					R.color.camera_radio_color));
			item.setGravity(Gravity.CENTER);
			item.setTextSize(ScreenMetrics.valueTextSize);
			item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton btn,
						boolean checked)
				{
					// Button 0 (on) stores 1 and button 1 (off) stores 0. The != check keeps the
					// initial setChecked from sending a command.
					int sel = btn.getId() == 0 ? 1 : 0;
					if (checked && channelState.irChangeFocus != sel)
					{
						channelState.irChangeFocus = sel;
						sendIrChangeXml();
					}
				}
			});
			item.setId(i);
			item.setText(onOffLabelIds[i]);
			// An irChangeFocus of 1 checks button 0; 0, or the unknown -1, checks button 1.
			int n = channelState.irChangeFocus == 1 ? 0 : 1; // Ir change 状态
			if (n == i)
			{
				item.setChecked(true);
			}
			else
			{
				item.setChecked(false);
			}
			RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(
					itemWidth, itemHeight);
			param.setMargins(horizontalSpacing, verticalSpacing, 0, 0);
			radioGroup.addView(item, param);
		}
		return getResources().getString(
				R.string.IPC_AZ_IRChange_Focus);
	}

	/**
	 * 设置 zoom 焦距 Zoom
	 * 
	 * @return
	 */
	private String buildZoomPanel()
	{
		settingsPanel.removeAllViews(); // 清除所有控件
		// No controls are added. Zoom is driven by presses on the visible mask, which
		// onStateChanged reports with ptzMode 0.
		currentMode = modeZoom;
		progressPanel.setVisibility(View.VISIBLE);
		progressPanel.showHint();
		ptzMode = 0;
		return getResources().getString(R.string.LiveView_Ptz_Zoom);
	}

	/**
	 * 显示翻转
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String buildImageReversePanel()
	{
		settingsPanel.removeAllViews();
		currentMode = modeFlip;
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		int nSpan = onOffLabelIds.length;
		int drawWidth = nActualWidth - itemWidth * nSpan;
		int horizontalSpacing = drawWidth / (nSpan + 1);
		int verticalSpacing = (nActualHeight - itemHeight) / 2;
		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setLayoutParams(new AbsoluteLayout.LayoutParams(nActualWidth,
				nActualHeight, 0, 0));
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		settingsPanel.addView(radioGroup);
		if (!portraitMode)
		{
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			horizontalSpacing = (nActualWidth - itemWidth) / 2;
			verticalSpacing = (nActualHeight - itemHeight * nSpan)
					/ (nSpan + 1);
		}
		for (int i = 0; i < nSpan; i++)
		{
			RadioButton item = new RadioButton(context);
			item.setButtonDrawable(getResources().getDrawable(
					android.R.color.transparent));
			item.setBackground(null);
			item.setBackgroundResource(R.drawable.camera_radio_selector);
			item.setTextColor(getResources().getColorStateList(
					R.color.camera_radio_color));
			item.setGravity(Gravity.CENTER);
			item.setTextSize(ScreenMetrics.valueTextSize); // 设置文本字体大小
			item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton btn,
						boolean checked)
				{
					// Same mapping as the IR panel: button 0 stores 1 and button 1 stores 0.
					// currentMode is modeFlip, so the send writes the flipSwitch fragment.
					int nSelect = btn.getId() == 0 ? 1 : 0;
					if (checked && settings.flip != nSelect)
					{
						settings.flip = nSelect;
						sendChannelXml();
					}
				}
			});
			item.setId(i);
			item.setText(onOffLabelIds[i]);
			int n = settings.flip == 1 ? 0 : 1;
			if (n == i)
			{
				item.setChecked(true);
			}
			else
			{
				item.setChecked(false);
			}
			RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(
					itemWidth, itemHeight);
			param.setMargins(horizontalSpacing, verticalSpacing, 0, 0);
			radioGroup.addView(item, param);
		}
		return getResources().getString(
				R.string.UI_IPC_Config_ImageReversal);
	}

	/**
	 * 镜像面板
	 */
	@SuppressWarnings("deprecation")
	private String buildMirrorPanel()
	{
		settingsPanel.removeAllViews();
		currentMode = modeMirror;

		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		int nSpan = onOffLabelIds.length;
		int drawWidth = nActualWidth - itemWidth * nSpan;
		int horizontalSpacing = drawWidth / (nSpan + 1);
		int verticalSpacing = (nActualHeight - itemHeight) / 2;
		RadioGroup radioGroup = new RadioGroup(context);
		radioGroup.setLayoutParams(new AbsoluteLayout.LayoutParams(nActualWidth,
				nActualHeight, 0, 0));
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		settingsPanel.addView(radioGroup);

		if (!portraitMode)
		{
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			horizontalSpacing = (nActualWidth - itemWidth) / 2;
			verticalSpacing = (nActualHeight - itemHeight * nSpan)
					/ (nSpan + 1);
		}
		for (int i = 0; i < nSpan; i++)
		{
			RadioButton item = new RadioButton(context);
			item.setButtonDrawable(getResources().getDrawable(
					android.R.color.transparent));
			item.setBackground(null);
			item.setBackgroundResource(R.drawable.camera_radio_selector);
			item.setTextColor(getResources().getColorStateList(
					R.color.camera_radio_color));
			item.setGravity(Gravity.CENTER);
			item.setTextSize(ScreenMetrics.valueTextSize);
			item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton btn,
						boolean checked)
				{
					// Written the other way round but with the same mapping: id 1 stores 0 and id
					// 0 stores 1, sent as the mirrorSwitch fragment.
					int nSelect = btn.getId() == 1 ? 0 : 1;
					if (checked && settings.mirror != nSelect)
					{
						settings.mirror = nSelect;
						sendChannelXml();
					}
				}
			});
			item.setId(i);
			item.setText(onOffLabelIds[i]);

			// A mirror value of 1 checks button 0 (on); 0 or -1 checks button 1.
			int n = settings.mirror == 1 ? 0 : 1;
			if (n == i)
			{
				item.setChecked(true);
			}
			else
			{
				item.setChecked(false);
			}
			RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(
					itemWidth, itemHeight);
			param.setMargins(horizontalSpacing, verticalSpacing, 0, 0);
			radioGroup.addView(item, param);
		}
		return getResources().getString(
				R.string.UI_IPC_Config_ImageMirror);
	}

	/**
	 * 图像偏移 界面初始化
	 * @return
	 */
	private String buildShiftPanel()
	{
		settingsPanel.removeAllViews();
		currentMode = modeShift;
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		// i is the room kept for the value text: four margins in portrait and two in landscape,
		// scaled by screen height.
		int nSliderDragOffset = portraitMode ? Dimens.margin * 4 : Dimens.margin * 2;
		int i = nSliderDragOffset * ScreenMetrics.screenHeight / 640;
		int horizontalSpacing = itemMargin;
		int verticalSpacing = (nActualHeight - thumbHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			verticalSpacing = itemMargin;
		}
		shiftSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth,
				thumbHeight, false, portraitMode, portraitMode ? (nActualWidth - i - itemMargin)
						: secondarySize, portraitMode ? secondarySize : (nActualHeight
						- i - itemMargin), horizontalSpacing, verticalSpacing,
				1);
		// Min and max are both passed here, unlike setProgressAndRange on the other sliders, which
		// takes only a maximum.
		shiftSlider.setRange(settings.imageShiftMin, settings.imageShiftMax);
		shiftSlider.setProgress(settings.imageShift);
		shiftSlider.setRemoteRecTouched(new SeekBarView.ProgressListener()
		{
			@Override
			public void onProgressChanged(final int progress)
			{
				shiftValue.setText(progress + "");
			}

			@Override
			public void onProgressCommitted(final int progress)
			{
				// Dragging only updates the text; the value is stored and sent once, on commit.
				settings.imageShift = progress;
				sendChannelXml();
			}
		});
		// Portrait puts the text in the last i pixels to the right of the slider; landscape puts
		// it in the bottom i pixels under the vertical slider.
		if (portraitMode)
		{
			shiftValue = addTextView(context, settingsPanel,
					settings.brightness + "", getResources().getColor(
							R.color.camera_configure_text),
					ScreenMetrics.normalTextSize,
					Gravity.CENTER, i, nActualHeight, nActualWidth - i, 0, 1);
		}
		else
		{
			shiftValue = addTextView(context, settingsPanel,
					settings.brightness + "", getResources().getColor(
							R.color.camera_configure_text),
					ScreenMetrics.normalTextSize,
					Gravity.CENTER, nActualWidth, i, 0, nActualHeight - i, 1);
		}
		// The text is then replaced by the shift value.
		shiftValue.setText(settings.imageShift + "");
		return getResources().getString(R.string.IPC_Image_Shift);
	}

	/**
	 * 3D 降噪
	 * @return
	 */
	private String buildDenoisePanel()
	{
		settingsPanel.removeAllViews();
		currentMode = modeDenoise;
		// verticalSpacing is the gap above and below the switch in landscape.
		int verticalSpacing = Dimens.switchSpacing * ScreenMetrics.screenWidth / 640;
		int i;
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		if (portraitMode)
		{
			i = Dimens.margin * 3 * ScreenMetrics.screenHeight / 640;
		}
		else
		{
			i = Dimens.margin * 3 * ScreenMetrics.screenWidth / 640;
		}
		int horizontalSpacing = itemMargin;
		// Portrait puts the slider, value text and switch in one row, with the slider centred
		// vertically. Landscape puts the switch at the top and starts the slider below it at
		// sliderOffsetY + 2 * verticalSpacing, with the value text in the bottom i pixels.
		int sliderId = (nActualHeight - thumbHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			sliderId = sliderOffsetY + verticalSpacing * 2;
		}
		
		denoiseSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth, thumbHeight,
				false, portraitMode, portraitMode ? (nActualWidth - sliderOffsetX - itemMargin
						* 2 - i) : secondarySize, portraitMode ? secondarySize
						: (nActualHeight - sliderOffsetY - verticalSpacing * 2 - i),
				horizontalSpacing, sliderId, 1);
		denoiseSlider.setProgressAndRange(settings.denoise, settings.denoiseMax);
		// The track is usable only while the switch is on; switchListener toggles it afterwards.
		denoiseSlider.setTrackEnabled(settings.denoiseSwitch == 1);
		denoiseSlider
				.setRemoteRecTouched(new SeekBarView.ProgressListener()
				{
					@Override
					public void onProgressChanged(final int progress)
					{
						denoiseValue.setText(progress + "");
					}

					@Override
					public void onProgressCommitted(final int progress)
					{
						settings.denoise = progress;
						denoiseValue.setText(progress + "");
						sendChannelXml();
					}

				});

		// Portrait puts the switch at the right end of the row; landscape centres it.
		int switchX = portraitMode ? (nActualWidth - sliderOffsetX - itemMargin) : ((nActualWidth - sliderOffsetX) / 2);
		
		denoiseSwitch = addSwitch(context, settingsPanel, "", settings.denoiseSwitch == 1, 1, sliderOffsetX, sliderOffsetY, switchX, portraitMode ? (nActualHeight - sliderOffsetY) / 2 : verticalSpacing, 1);
		denoiseSwitch.setId(denoiseSwitchId);
		denoiseSwitch.setSwitchListener(switchListener);

		int textX = portraitMode ? (nActualWidth - sliderOffsetX - itemMargin - i)
				: 0;
		int textY = portraitMode ? 0 : (nActualHeight - i);
		denoiseValue = addTextView(context, settingsPanel, settings.denoise + "",
				getResources().getColor(R.color.camera_configure_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER, portraitMode ? i : nActualWidth,
				portraitMode ? nActualHeight : i, textX, textY, 1);

		return getResources().getString(R.string.UI_IPC_Config_Denoise);
	}

	/**
	 * wdr 宽动态
	 * 
	 * @return
	 */
	private String buildWdrPanel()
	{
		settingsPanel.removeAllViews();
		// Same layout as the denoise panel, bound to the WDR fields and to the switch carrying
		// wdrSwitchId.
		currentMode = modeWdr;
		int verticalSpacing = Dimens.switchSpacing * ScreenMetrics.screenWidth / 640;
		int i;
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		if (portraitMode)
		{
			i = Dimens.margin * 3 * ScreenMetrics.screenHeight / 640;
		}
		else
		{
			i = Dimens.margin * 3 * ScreenMetrics.screenWidth / 640;
		}
		int horizontalSpacing = itemMargin;
		int sliderId = (nActualHeight - thumbHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			sliderId = sliderOffsetY + verticalSpacing * 2;
		}		
		wdrSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth, thumbHeight,
				false, portraitMode,
				portraitMode ? (nActualWidth - sliderOffsetX - itemMargin
						* 2 - i) : secondarySize, portraitMode ? secondarySize
						: (nActualHeight - sliderOffsetY - verticalSpacing * 2 - i),
				horizontalSpacing, sliderId, 1);
		// The range runs to wdrMax from the reply, and the track follows the WDR switch.
		wdrSlider.setProgressAndRange(settings.wdr, settings.wdrMax);
		wdrSlider.setTrackEnabled(settings.wdrSwitch == 1);
		wdrSlider.setRemoteRecTouched(new SeekBarView.ProgressListener()
		{

			@Override
			public void onProgressChanged(final int progress)
			{
				wdrValue.setText(progress + "");
			}

			@Override
			public void onProgressCommitted(final int progress)
			{
				settings.wdr = progress;
				wdrValue.setText(progress + "");
				sendChannelXml();
			}

		});

		int switchX = portraitMode ? (nActualWidth - sliderOffsetX - itemMargin) 
				: ((nActualWidth - sliderOffsetX) / 2);
		
		wdrSwitch = addSwitch(context, settingsPanel, "",
				settings.wdrSwitch == 1, 1, sliderOffsetX, sliderOffsetY,
				switchX, portraitMode ?
						(nActualHeight - sliderOffsetY) / 2 : verticalSpacing, 1);
		wdrSwitch.setId(wdrSwitchId);
		wdrSwitch.setSwitchListener(switchListener);

		int textX = portraitMode ? (nActualWidth - sliderOffsetX - itemMargin - i)
				: 0;
		int textY = portraitMode ? 0 : (nActualHeight - i);
		wdrValue = addTextView(context, settingsPanel, settings.wdr + "",
				getResources().getColor(R.color.camera_configure_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER, portraitMode ? i : nActualWidth,
				portraitMode ? nActualHeight : i, textX, textY, 1);

		return getResources().getString(R.string.UI_IPC_Config_Wide_Dynamic);
	}

	/**
	 * 锐化
	 * 
	 * @return
	 */
	private String buildSharpenPanel()
	{
		settingsPanel.removeAllViews();
		// Same layout again, bound to the sharpen fields and the sharpen switch.
		currentMode = modeSharpen;

		int verticalSpacing = Dimens.switchSpacing * ScreenMetrics.screenWidth / 640;
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		int i;
		if (portraitMode)
		{
			i = Dimens.margin * 3 * ScreenMetrics.screenHeight / 640;
		}
		else
		{
			i = Dimens.margin * 3 * ScreenMetrics.screenWidth / 640;
		}
		int horizontalSpacing = itemMargin;
		int sliderId = (nActualHeight - thumbHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			sliderId = sliderOffsetY + verticalSpacing * 2;
		}

		sharpenSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth, thumbHeight,
				false, portraitMode,
				portraitMode ? (nActualWidth - sliderOffsetX - i - itemMargin
						* 2) : secondarySize, portraitMode ? secondarySize
						: (nActualHeight - sliderOffsetY - verticalSpacing * 2 - i),
				horizontalSpacing, sliderId, 1);
		sharpenSlider.setProgressAndRange(settings.sharpen, settings.sharpenMax);
		sharpenSlider.setTrackEnabled(settings.sharpenSwitch == 1);
		sharpenSlider
				.setRemoteRecTouched(new SeekBarView.ProgressListener()
				{
					@Override
					public void onProgressChanged(final int progress)
					{
						// Unlike the other sliders, dragging already writes settings.sharpen; only
						// the commit sends it.
						settings.sharpen = progress;
						sharpenValue.setText(progress + "");
					}

					@Override
					public void onProgressCommitted(final int progress)
					{
						settings.sharpen = progress;

						sharpenValue.setText(progress + "");
						sendChannelXml();
					}

				});

		int switchX = portraitMode ? (nActualWidth - sliderOffsetX - itemMargin) : ((nActualWidth - sliderOffsetX) / 2);
		
		sharpenSwitch = addSwitch(context, settingsPanel, "",settings.sharpenSwitch == 1, 1, sliderOffsetX, sliderOffsetY,
						switchX,portraitMode ? (nActualHeight - sliderOffsetY) / 2 : verticalSpacing, 1);
		
		sharpenSwitch.setId(sharpenSwitchId);
		sharpenSwitch.setSwitchListener(switchListener);

		int textX = portraitMode ? (nActualWidth - sliderOffsetX - itemMargin - i)
				: 0;
		int textY = portraitMode ? 0 : (nActualHeight - i);
		sharpenValue = addTextView(context, settingsPanel,settings.sharpen + "", getResources()
						.getColor(R.color.camera_configure_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER, portraitMode ? i : nActualWidth,
				portraitMode ? nActualHeight : i, textX, textY, 1);

		return getResources().getString(R.string.UI_IPC_Config_Sharpen);
	}

	/**
	 * 设置白平衡
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private String buildWhiteBalancePanel()
	{
		settingsPanel.removeAllViews(); // 移出界面
		// Without a mode list or a current mode, no panel is shown and currentMode is left
		// unchanged, so showMode keeps the old help text.
		if (settings.whiteBalanceModes == null || settings.whiteBalance == null)
		{
			return "";
		}
		currentMode = modeWhiteBalance;
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		int nSpan = settings.whiteBalanceModes.size();
		// Portrait spreads the radios across the width: 600 wide with four modes and itemWidth 120
		// gives (600 - 480) / 5 = 24. When they do not fit, the gap is negative and falls back to
		// 2 * itemMargin.
		int drawWidth = nActualWidth - (portraitMode ? nSpan : 2) * itemWidth;
		int horizontalSpacing = drawWidth
				/ ((portraitMode ? nSpan : 2) + 1);
		if (horizontalSpacing < 0)
		{
			horizontalSpacing = itemMargin * 2;
		}
		int verticalSpacing = (nActualHeight - itemHeight) / 2;
		RadioGroup radioGroup = new RadioGroup(context);
		if (!portraitMode)
		{
			radioGroup.setOrientation(RadioGroup.VERTICAL);
			horizontalSpacing = (nActualWidth - itemWidth) / 2;
			drawWidth = nActualHeight - itemHeight * nSpan;
			verticalSpacing = drawWidth / (nSpan + 1);
			if (verticalSpacing < 0)
			{
				verticalSpacing = itemMargin * 2;
			}
			// Landscape stacks the radios inside a vertical ScrollView. The group height is the
			// gaps plus the items: five gaps of 20 and four items of 60 give 340.
			radioGroup.setLayoutParams(new AbsoluteLayout.LayoutParams(nActualWidth,
					verticalSpacing * (nSpan + 1) + itemHeight * nSpan, 0,
					0));
			ScrollView scrollView = new ScrollView(getContext());
			scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			scrollView.setVerticalScrollBarEnabled(false);
			settingsPanel.addView(scrollView);
			scrollView.addView(radioGroup);
		}
		else
		{
			HorizontalScrollView hScroll = new HorizontalScrollView(
					getContext());
			hScroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			hScroll.setVerticalScrollBarEnabled(false);
			// The group is made wide enough for every item plus the gaps. With the 24 and 120
			// above, 6 * 24 + 480 = 624, a little wider than the panel, so the row scrolls.
			radioGroup
					.setLayoutParams(new AbsoluteLayout.LayoutParams(
							(nSpan + 2) * horizontalSpacing
									+ itemWidth * nSpan, nActualHeight, 0, 0));
			radioGroup.setOrientation(RadioGroup.HORIZONTAL);
			settingsPanel.addView(hScroll);
			hScroll.addView(radioGroup);
		}
		for (int i = 0; i < nSpan; i++)
		{
			RadioButton item = new RadioButton(context);
			item.setButtonDrawable(getResources().getDrawable(
					android.R.color.transparent));
			item.setBackground(null);
			item.setBackgroundResource(R.drawable.camera_radio_selector
					);
			item.setTextColor(getResources().getColorStateList(
					R.color.camera_radio_color));
			item.setGravity(Gravity.CENTER);
			item.setTextSize(ScreenMetrics.valueTextSize);
			item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton btn,
						boolean checked)
				{
					String key = settings.whiteBalanceModes.get(btn.getId());
					// Only a real change is stored and sent. The gain items are enabled for manual
					// mode, and the whiteBalance fragment carries the mode and both gains.
					if (checked && !settings.whiteBalance.equals(key))
					{
						settings.whiteBalance = key;
						setCurrentHueFocus(btn.getId());
						sendChannelXml();
					}
				}
			});
			item.setId(i);
			item.setText(whiteBalanceLabel(settings.whiteBalanceModes.get(i)));
			// The checked radio also sets the gain items' state, so the menu matches the current
			// mode as soon as the panel opens.
			if (settings.whiteBalance.equals(settings.whiteBalanceModes.get(i)))
			{
				item.setChecked(true);
				setCurrentHueFocus(i);
			}
			else
			{
				item.setChecked(false);
			}
			RadioGroup.LayoutParams param;
			// Portrait items wrap their text with a minimum width; landscape items have a fixed
			// width and a minimum height. The last item gets a trailing margin so scrolling can
			// reach past it.
			if (portraitMode)
			{
				param = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT, itemHeight);
				int padding = ScreenMetrics
						.dpToPx(context, 5.0F);
				item.setPadding(padding, 0, padding, 0);
				item.setMinWidth(itemWidth);
			}
			else
			{
				param = new RadioGroup.LayoutParams(itemWidth,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				int padding = ScreenMetrics
						.dpToPx(context, 5.0F);
				item.setPadding(0, padding, 0, padding);
				item.setMinHeight(itemHeight);
			}
			param.setMargins(horizontalSpacing, verticalSpacing,
					portraitMode && i == nSpan - 1 ? horizontalSpacing : 0,
					portraitMode || i != nSpan - 1 ? 0 : verticalSpacing);
			radioGroup.addView(item, param);
		}
		modeMenu.setSelectedItem(modeWhiteBalance);

		return getResources().getString(R.string.UI_IPC_Config_Balance_White);
	}

	/**
	 * 白平衡本地化转换
	 * 
	 * @param Balance
	 * @return
	 */
	private String whiteBalanceLabel(String Balance)
	{
		// Unknown modes return null, which the radio shows as empty text.
		switch (Balance)
		{
		case "auto":
			return context.getResources().getString(
					R.string.Configure_NVMS_Record_Auto);
		case "indoor":
			return context.getResources().getString(
					R.string.UI_IPC_Config_Balance_White_Inside);
		case "outdoor":
			return context.getResources().getString(
					R.string.UI_IPC_Config_Balance_White_Outside);
		case "manual":
			return context.getResources().getString(
					R.string.Configure_NVMS_Basic_Manaul);
		case "atw":
			return getResources().getString(
					R.string.IPC_Balance_White_Atw);
		case "lamp":
			return getResources().getString(
					R.string.IPC_Balance_White_Lamp);
		default:
			return null;
		}
	}

	/**
	 * 红增益
	 * 
	 * @return
	 */
	private String buildRedGainPanel()
	{
		settingsPanel.removeAllViews();
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		// Leaves currentMode as it was. When this panel is reached from the white-balance menu,
		// whose first panel set modeWhiteBalance, a committed gain is sent inside the whiteBalance
		// fragment that carries both gains.
		int nMoveOffset = 0;
		if (portraitMode) // 横竖屏
			nMoveOffset = Dimens.margin * 4 * ScreenMetrics.screenHeight / 640;
		else
			nMoveOffset = Dimens.margin * 3 * ScreenMetrics.screenWidth / 640;
		int horizontalSpacing = itemMargin;
		int verticalSpacing = (nActualHeight - thumbHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			verticalSpacing = itemMargin;
		}

		redGainSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth,
				thumbHeight, false, portraitMode, portraitMode ? (nActualWidth
						- nMoveOffset - itemMargin) : secondarySize,
				portraitMode ? secondarySize : (nActualHeight - nMoveOffset
						- itemMargin), horizontalSpacing, verticalSpacing,
				1);
		// The range runs to redGainMax from the reply.
		redGainSlider.setProgressAndRange(settings.redGain, settings.redGainMax);
		redGainSlider
				.setRemoteRecTouched(new SeekBarView.ProgressListener()
				{
					@Override
					public void onProgressChanged(final int progress)
					{
						redGainValue.setText(progress + "");
					}

					@Override
					public void onProgressCommitted(final int progress)
					{
						settings.redGain = progress;

						redGainValue.setText(progress + "");
						sendChannelXml();
					}

				});
		int textX = portraitMode ? (nActualWidth - nMoveOffset) : 0;
		int textY = portraitMode ? 0 : (nActualHeight - nMoveOffset);
		redGainValue = addTextView(context, settingsPanel,
				settings.redGain + "", getResources().getColor(
						R.color.camera_configure_text),
				ScreenMetrics.normalTextSize,
				Gravity.CENTER, portraitMode ? nMoveOffset : nActualWidth,
				portraitMode ? nActualHeight : nMoveOffset, textX, textY, 1);
		return getResources().getString(R.string.UI_IPC_Config_Red_Rain);
	}

	/**
	 * 蓝增益
	 * 
	 * @return
	 */
	private String buildBlueGainPanel()
	{
		settingsPanel.removeAllViews();
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		// Same layout as the red gain panel, bound to the blue gain. currentMode again stays as
		// the white-balance panel set it.
		int nSlideOffset = 0;
		if (portraitMode)
		{
			nSlideOffset = Dimens.margin * 4 * ScreenMetrics.screenHeight / 640;
		}
		else
		{
			nSlideOffset = Dimens.margin * 3 * ScreenMetrics.screenWidth / 640;
		}
		int horizontalSpacing = itemMargin;
		int verticalSpacing = (nActualHeight - thumbHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			verticalSpacing = itemMargin;
		}
		blueGainSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth,
				thumbHeight, false, portraitMode,
				portraitMode ? (nActualWidth - nSlideOffset - itemMargin) : secondarySize,
				portraitMode ? secondarySize : (nActualHeight - nSlideOffset - itemMargin),
				horizontalSpacing, verticalSpacing, 1);
		blueGainSlider.setProgressAndRange(settings.blueGain, settings.blueGainMax);
		blueGainSlider
				.setRemoteRecTouched(new SeekBarView.ProgressListener()
				{
					@Override
					public void onProgressChanged(final int progress)
					{
						blueGainValue.setText(progress + "");
					}

					@Override
					public void onProgressCommitted(final int progress)
					{
						blueGainValue.setText(progress + "");
						settings.blueGain = progress;
						sendChannelXml();
					}

				});

		int textX = portraitMode ? (nActualWidth - nSlideOffset) : 0;
		int textY = portraitMode ? 0 : (nActualHeight - nSlideOffset);
		blueGainValue = addTextView(context, settingsPanel,
				settings.blueGain + "", getResources().getColor(
						R.color.camera_configure_text),
				ScreenMetrics.normalTextSize,
				Gravity.CENTER, portraitMode ? nSlideOffset : nActualWidth,
				portraitMode ? nActualHeight : nSlideOffset, textX, textY, 1);
		return getResources().getString(R.string.UI_IPC_Config_Blue_Rain);
	}

	// 手动白平衡时才可调节红/蓝增益
	private void setCurrentHueFocus(int i)
	{
		// The red and blue gain items are enabled only when the mode at index i is manual.
		if (settings.whiteBalanceModes.get(i).trim().equals("manual"))
		{
			modeMenu.setItemDisabled(modeRedGain, false);
			modeMenu.setItemDisabled(modeBlueGain, false);
		}
		else
		{
			modeMenu.setItemDisabled(modeRedGain, true);
			modeMenu.setItemDisabled(modeBlueGain, true);
		}
	}

	/**
	 * 色调 设置 界面初始化
	 * 
	 * @return
	 */
	private String buildHuePanel()
	{
		// Type 10 reads the XML values; other types read the packed colour bytes.
		int nCurrent = 0;
		int nMax = 0;
		if (channelMode == 10)
		{
			nCurrent = settings.hue;
			nMax = settings.hueMax;
		}
		else
		{
			nCurrent = colorValues.hue;
			nMax = colorValues.hueMax;
		}
		settingsPanel.removeAllViews();
		currentMode = modeHue;
		// The panel is cleared and currentMode set before this check. An unsupported hue therefore
		// leaves an empty area, and showMode keeps the old help text.
		if (nMax <= 0)
		{
			return "";
		}
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		int nOffset = 0;
		// nOffset is the room kept for the value text: four margins in portrait and three in
		// landscape.
		if (portraitMode)
		{
			nOffset = Dimens.margin * 4 * ScreenMetrics.screenHeight / 640;
		}
		else
		{
			nOffset = Dimens.margin * 3 * ScreenMetrics.screenWidth / 640;
		}
		int horizontalSpacing = itemMargin;
		int verticalSpacing = (nActualHeight - thumbHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			verticalSpacing = itemMargin;
		}
		hueSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth, thumbHeight, false,
				portraitMode, portraitMode ? (nActualWidth - nOffset - itemMargin)
						: secondarySize, portraitMode ? secondarySize
						: (nActualHeight - nOffset - itemMargin),
				horizontalSpacing, verticalSpacing, 1);
		hueSlider.setProgressAndRange(nCurrent, nMax);
		hueSlider
				.setRemoteRecTouched(new SeekBarView.ProgressListener()
				{
					@Override
					public void onProgressChanged(final int progress)
					{
						hueValue.setText(progress + "");
					}

					@Override
					public void onProgressCommitted(final int progress)
					{
						hueValue.setText(progress + "");
						// Type 10 stores the value and sends XML. Other types repack all four
						// bytes and send them with mode 1, which changes the live colour without
						// moving the savedColor baseline.
						if (channelMode == 10)
						{
							settings.hue = progress;
							sendChannelXml();
						}
						else
						{
							colorValues.hue = progress;
							channelInfo.client.setChannelColor(channel - 1, getCurrentColor(), 1);
						}
					}

				});

		int textX = portraitMode ? (nActualWidth - nOffset) : 0;
		int textY = portraitMode ? 0 : (nActualHeight - nOffset);
		hueValue = addTextView(context, settingsPanel, nCurrent + "",
				getResources().getColor(R.color.camera_configure_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER, portraitMode ? nOffset
						: nActualWidth, portraitMode ? nActualHeight : nOffset, textX,
				textY, 1);
		return getResources().getString(R.string.Help_Live_Color_tone);
	}

	/**
	 * 饱和度 界面初始化
	 */
	private String buildSaturationPanel()
	{
		int nCurrent = 0;
		int nMax = 0;
		// Same structure as the hue panel, bound to saturation for both paths.
		if (channelMode == 10)
		{
			nCurrent = settings.saturation;
			nMax = settings.saturationMax;
		}
		else
		{
			nCurrent = colorValues.saturation;
			nMax = colorValues.saturationMax;
		}
		settingsPanel.removeAllViews();
		currentMode = modeSaturation;
		if (nMax <= 0)
		{
			return "";
		}
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		int nOffset = 0;
		if (portraitMode)
			nOffset = Dimens.margin * 4 * ScreenMetrics.screenHeight / 640;
		else
			nOffset = Dimens.margin * 3 * ScreenMetrics.screenWidth / 640;
		int horizontalSpacing = itemMargin;
		int verticalSpacing = (nActualHeight - thumbHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			verticalSpacing = itemMargin;
		}

		saturationSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth, thumbHeight, false, portraitMode,
				portraitMode ? (nActualWidth - nOffset - itemMargin) : secondarySize,
				portraitMode ? secondarySize : (nActualHeight - nOffset - itemMargin),
				horizontalSpacing, verticalSpacing, 1);
		saturationSlider.setProgressAndRange(nCurrent, nMax);
		saturationSlider
				.setRemoteRecTouched(new SeekBarView.ProgressListener()
				{
					@Override
					public void onProgressChanged(final int progress)
					{
						saturationValue.setText(progress + "");
					}

					@Override
					public void onProgressCommitted(final int progress)
					{
						saturationValue.setText(progress + "");
						if (channelMode == 10)
						{
							settings.saturation = progress;
							sendChannelXml();
						}
						else
						{
							colorValues.saturation = progress;
							channelInfo.client.setChannelColor(channel - 1, getCurrentColor(), 1);
						}
					}

				});

		int textX = portraitMode ? (nActualWidth - nOffset) : 0;
		int textY = portraitMode ? 0 : (nActualHeight - nOffset);
		saturationValue = addTextView(context, settingsPanel, nCurrent + "",
				getResources().getColor(R.color.camera_configure_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER, portraitMode ? nOffset
						: nActualWidth, portraitMode ? nActualHeight : nOffset, textX,
				textY, 1);
		return getResources().getString(R.string.Help_Live_Saturation);
	}

	/**
	 * 对比度 界面初始化
	 */
	@SuppressWarnings("all")
	private String buildContrastPanel()
	{
		int nCurrent = 0;
		int nMax = 0;
		// Same structure as the hue panel, bound to contrast for both paths.
		if (channelMode == 10)
		{
			nCurrent = settings.contrast;
			nMax = settings.contrastMax;
		}
		else
		{
			nCurrent = colorValues.contrast;
			nMax = colorValues.contrastMax;
		}

		// 重新刷新界面
		settingsPanel.removeAllViews();
		currentMode = modeContrast;

		if (nMax <= 0)
		{
			return "";
		}
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		int nSliderOffset = 0; // 数值文字区域大小
		if (portraitMode)
		{
			nSliderOffset = Dimens.margin * 4 * ScreenMetrics.screenHeight / 640;
		}
		else
		{
			nSliderOffset = Dimens.margin * 3 * ScreenMetrics.screenWidth / 640;
		}
		int horizontalSpacing = itemMargin; // 左边
		int verticalSpacing = (nActualHeight - thumbHeight) / 2; // 上边
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			verticalSpacing = itemMargin; // 上边
		}

		contrastSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth, thumbHeight, false,
				portraitMode, portraitMode ? (nActualWidth - nSliderOffset - itemMargin)
						: secondarySize, portraitMode ? secondarySize
						: (nActualHeight - nSliderOffset - itemMargin),
				horizontalSpacing, verticalSpacing, 1);
		contrastSlider.setProgressAndRange(nCurrent, nMax);
		contrastSlider
				.setRemoteRecTouched(new SeekBarView.ProgressListener()
				{
					@Override
					public void onProgressChanged(final int progress)
					{
						contrastValue.setText(progress + "");
					}

					@Override
					public void onProgressCommitted(final int progress)
					{
						contrastValue.setText(progress + "");
						if (channelMode == 10)
						{
							settings.contrast = progress;
							sendChannelXml();
						}
						else
						{
							colorValues.contrast = progress;
							channelInfo.client.setChannelColor(channel - 1, getCurrentColor(), 1);
						}

					}

				});

		int textX = portraitMode ? (nActualWidth - nSliderOffset) : 0;
		int textY = portraitMode ? 0 : (nActualHeight - nSliderOffset);
		contrastValue = addTextView(context, settingsPanel, nCurrent
				+ "", getResources().getColor(
						R.color.camera_configure_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER, portraitMode ? nSliderOffset
						: nActualWidth, portraitMode ? nActualHeight : nSliderOffset,
				textX, textY, 1);
		return getResources().getString(R.string.Help_Live_Contrast);
	}

	/**
	 * 亮度 设置 界面初始化
	 */
	@SuppressWarnings("all")
	private String buildBrightnessPanel()
	{
		int nCurrent = 0;
		int nMax = 0;
		// Same structure as the hue panel, bound to brightness.
		if (channelMode == 10) // 普通 ipc
		{
			nCurrent = settings.brightness;
			nMax = settings.brightnessMax;
		}
		else
		{
			nCurrent = colorValues.brightness;
			nMax = colorValues.brightnessMax;
		}
		// 清除界面并重新绘制
		settingsPanel.removeAllViews(); // 移除控件
		currentMode = modeBrightness;
		if (nMax <= 0)
			return "";
		int nActualWidth = settingsPanel.getLayoutParams().width;
		int nActualHeight = settingsPanel.getLayoutParams().height;
		int nDragOffset = 0;
		if (portraitMode)
		{
			nDragOffset = Dimens.margin * 4 * ScreenMetrics.screenHeight / 640;
		}
		else
		{
			nDragOffset = Dimens.margin * 3 * ScreenMetrics.screenWidth / 640;
		}
		int horizontalSpacing = itemMargin;
		int verticalSpacing = (nActualHeight - thumbHeight) / 2;
		if (!portraitMode)
		{
			horizontalSpacing = (nActualWidth - secondarySize) / 2;
			verticalSpacing = itemMargin;
		}

		// Portrait example: a panel 600 wide with nDragOffset 80 and itemMargin 20 puts the slider
		// at x 20, 500 long, and the value text from x 520 to 600.
		brightnessSlider = addSeekBar(context, settingsPanel,
				R.drawable.camera_thumb, thumbWidth, thumbHeight, false,
				portraitMode, portraitMode ? (nActualWidth - nDragOffset - itemMargin)
						: secondarySize, portraitMode ? secondarySize
						: (nActualHeight - nDragOffset - itemMargin),
				horizontalSpacing, verticalSpacing, 1);

		brightnessSlider.setProgressAndRange(nCurrent, nMax);
		brightnessSlider
				.setRemoteRecTouched(new SeekBarView.ProgressListener()
				{
					@Override
					public void onProgressCommitted(final int progress)
					{
						brightnessValue.setText(progress + "");
						if (channelMode == 10)
						{
							settings.brightness = progress;
							sendChannelXml();
						}
						else
						{
							colorValues.brightness = progress;
							channelInfo.client.setChannelColor(channel - 1, getCurrentColor(), 1);
						}
					}

					@Override
					public void onProgressChanged(final int progress)
					{
						brightnessValue.setText(progress + "");
					}
				});

		int textX = portraitMode ? (nActualWidth - nDragOffset) : 0;
		int textY = portraitMode ? 0 : (nActualHeight - nDragOffset);
		brightnessValue = addTextView(context, settingsPanel, nCurrent
				+ "", getResources().getColor(
						R.color.camera_configure_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER, portraitMode ? nDragOffset
						: nActualWidth, portraitMode ? nActualHeight : nDragOffset,
				textX, textY, 1);
		return getResources().getString(R.string.Help_Live_Brightness);
	}

	private void resetColorToSaved() // 还原为最后一次保存的颜色
	{
		// Compares the packed live colour with the baseline. It sends the baseline with mode 1
		// only when they differ and a client exists. Callers are applyOrientation and onAzStopped
		// for type 7.
		int color = getCurrentColor();
		Logger.debug("------1---LiveColorView.resetColor() m_iSavedColor = "
				+ savedColor + ",color = " + color);
		if (savedColor != color && channelInfo != null && channelInfo.client != null)
		{
			Logger.debug("-----2----LiveColorView.resetColor() m_iSavedColor = "
					+ savedColor + ",color = " + color);
			channelInfo.client.setChannelColor(channel - 1, savedColor, 1);
		}
	}

	/**
	 * 亮度 对比度 饱和度 色度4个数字结合为1个整形类型
	 * 
	 * @return
	 */
	private int getCurrentColor()
	{
		// Packs one byte per value with brightness highest: 50, 60, 70 and 80 give 0x323C4650.
		// Each value must stay within 0..255, or it overlaps the next byte.
		return colorValues.brightness << 24 | colorValues.contrast << 16 | colorValues.saturation << 8 | colorValues.hue; // 亮度在最高字节
	}

	/**
	 * 图像管理
	 */
	private void showImageManager()
	{
		// Marks the image tab active, builds its menu and publishes the tab title.
		if (imageButton != null)
		{
			imageButton.setActive(true); // 确认按下
		}
		buildMirrorFlipMenu();
		String title = context.getString(R.string.IPCConfigure_Image_Manager);
		titleText.setText(title);
		if (titleCallback != null)
		{
			titleCallback.setTitle(title);
		}
	}

	private void buildMirrorFlipMenu()
	{
		List<ModeMenuView.Item> menuItems = new ArrayList<ModeMenuView.Item>();
		ModeMenuView.Item menuItem = new ModeMenuView.Item();
		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_mirror);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_mirror_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_mirror_disable);
		menuItem.setItemId(modeMirror);
		// Each item is disabled when its value is -1. The first supported item opens, mirror
		// before flip; with neither supported, no panel is opened.
		menuItem.setDisabled(settings.mirror == -1);
		menuItems.add(menuItem);

		// 翻转
		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_flip);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_flip_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_flip_disable);
		menuItem.setItemId(modeFlip);
		menuItem.setDisabled(settings.flip == -1);
		menuItems.add(menuItem);
		modeMenu.setItems(menuItems);
		if (settings.mirror != -1)
		{
			showMode(modeMirror);
		}
		else
		{
			if (settings.flip != -1)
			{
				showMode(modeFlip);
			}
		}
	}

	/**
	 * 镜头调整 Lens adjustment
	 */
	private void showLensAdjust()
	{
		if (azButton != null)
		{
			azButton.setActive(true);
		}
		buildLensMenu();
		String title = context
				.getString(R.string.RemoteConfig_Lens_Adjustment);
		titleText.setText(title);

		if (titleCallback != null)
		{
			titleCallback.setTitle(title);
		}
	}

	/** 镜头调整菜单
	 * 
	 */
	private void buildLensMenu()
	{
		List<ModeMenuView.Item> menuItems = new ArrayList<ModeMenuView.Item>();
		ModeMenuView.Item menuItem = new ModeMenuView.Item();

		// 变焦
		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_az_zoom);
		menuItem.setSelectedIcon(R.drawable.ipc_az_zoom_on);
		menuItem.setDisabledIcon(R.drawable.ipc_az_zoom_disable);
		menuItem.setItemId(modeZoom);
		menuItems.add(menuItem);

		// Type 10 offers zoom only. Other types add IR change, manual focus and a reset item
		// marked non-toggle. Zoom opens first in both cases.
		if (channelMode != 10)
		{
			// IR 切换
			menuItem = new ModeMenuView.Item();
			menuItem.setIcon(R.drawable.ipc_az_irchange);
			menuItem.setSelectedIcon(R.drawable.ipc_az_irchange_on);
			menuItem.setDisabledIcon(R.drawable.ipc_az_irchange_disable);
			menuItem.setItemId(modeIrChange);
			menuItems.add(menuItem);

			// 手动聚焦
			menuItem = new ModeMenuView.Item();
			menuItem.setIcon(R.drawable.ipc_az_manual);
			menuItem.setSelectedIcon(R.drawable.ipc_az_manual_on);
			menuItem.setDisabledIcon(R.drawable.ipc_az_manual_diable);
			menuItem.setItemId(modeManualFocus);
			menuItems.add(menuItem);

			// 复位
			menuItem = new ModeMenuView.Item();
			menuItem.setIcon(R.drawable
					.ipc_az_reset);
			menuItem.setSelectedIcon(R.drawable
					.ipc_az_reset_on);
			menuItem.setDisabledIcon(R.drawable
					.ipc_az_reset_disable);
			menuItem.setItemId(modeReset);
			menuItem.setToggle(false);
			menuItems.add(menuItem);
		}

		modeMenu.setItems(menuItems);
		showMode(modeZoom);
	}

	/**
	 * 图像设置中的菜单
	 */
	private void showImageSettings()
	{
		if (cameraButton != null)
		{
			cameraButton.setActive(true);
		}
		buildSharpenMenu();
		String title = context
				.getString(R.string.IPCConfigure_Image_Manager);
		titleText.setText(title);

		if (titleCallback != null)
		{
			titleCallback.setTitle(title);
		}
	}

	/**
	 * 构建图像设置菜单项
	 */
	private void buildSharpenMenu()
	{
		List<ModeMenuView.Item> menuItems = new ArrayList<ModeMenuView.Item>();
		ModeMenuView.Item menuItem = new ModeMenuView.Item();
		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_sharpen);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_sharpen_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_sharpen_disable);
		menuItem.setItemId(modeSharpen);
		menuItem.setDisabled(settings.sharpen == -1);
		menuItems.add(menuItem);

		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_wide_dynamic);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_wide_dynamic_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_wide_dynamic_disable);
		menuItem.setItemId(modeWdr);
		menuItem.setDisabled(settings.wdr == -1);
		menuItems.add(menuItem);

		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_denoise);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_denoise_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_denoise_disable);
		menuItem.setItemId(modeDenoise);
		menuItem.setDisabled(settings.denoise == -1);
		menuItems.add(menuItem);

		// 镜像偏移
		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_shift);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_shift_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_shift_disable);
		menuItem.setItemId(modeShift);
		// Shift is disabled only when value, default, min and max are all -1; any one known field
		// keeps it available.
		menuItem.setDisabled(settings.imageShift == -1 && settings.imageShiftDefault == -1
				&& settings.imageShiftMax == -1 && settings.imageShiftMin == -1);
		menuItems.add(menuItem);

		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_blc);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_blc_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_blc_disable);
		// Backlight needs both the mode list and a non-empty current mode.
		menuItem.setDisabled(settings.blcModes == null
				|| settings.blcMode == null
				|| settings.blcMode.equals(""));
		menuItem.setItemId(modeBlc);
		menuItems.add(menuItem);

		modeMenu.setItems(menuItems);
		// Opens sharpen when it is supported; otherwise no panel is opened.
		if (settings.sharpen != -1)
			showMode(modeSharpen);
	}

	/**
	 *  白平衡菜单
	 */
	private void showWhiteBalanceMenu()
	{
		if (balanceButton != null)
		{
			balanceButton.setActive(true);
		}
		buildBalanceMenu();
		String title = context
				.getString(R.string.IPCConfigure_Color_Balance);
		titleText.setText(title);
		if (titleCallback != null)
		{
			titleCallback.setTitle(title);
		}
	}

	private void buildBalanceMenu()
	{
		// All three items start enabled. The white-balance panel opened at the end then sets the
		// gain items from the current mode.
		List<ModeMenuView.Item> menuItems = new ArrayList<ModeMenuView.Item>();

		ModeMenuView.Item menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_white_balance);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_white_balance_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_white_balance_disable);
		menuItem.setItemId(modeWhiteBalance);
		menuItems.add(menuItem);

		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_red_gain);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_red_gain_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_red_gain_disable);
		menuItem.setItemId(modeRedGain);
		menuItems.add(menuItem);

		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_blue_gain);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_blue_gain_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_blue_gain_disable);
		menuItem.setItemId(modeBlueGain);
		menuItems.add(menuItem);

		modeMenu.setItems(menuItems);
		showMode(modeWhiteBalance);
	}

	/**
	 * 色彩菜单
	 */
	private void showColorMenu()
	{
		if (colorButton != null)
		{
			colorButton.setActive(true); // 确定按下
		}
		buildColorMenu();
		String title = context
				.getString(R.string.Help_Live_Color);
		titleText.setText(title);
		if (titleCallback != null)
		{
			titleCallback.setTitle(title);
		}
	}

	@SuppressWarnings("all")
	private void buildColorMenu()
	{
		List<ModeMenuView.Item> menuItems = new ArrayList<ModeMenuView.Item>();

		ModeMenuView.Item menuItem = new ModeMenuView.Item();
		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_brightness);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_brightness_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_brightness_disable);
		menuItem.setItemId(modeBrightness);
		// Disabled when the maximum on the active data path is 0 or less; the other three items
		// follow the same rule.
		menuItem.setDisabled(channelMode == 10 ? settings.brightnessMax <= 0 : colorValues.brightnessMax <= 0);
		menuItems.add(menuItem);

		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_hue);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_hue_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_hue_disable);
		menuItem.setItemId(modeHue);
		menuItem.setDisabled(channelMode == 10 ? settings.hueMax <= 0 : colorValues.hueMax <= 0);
		menuItems.add(menuItem);

		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_saturation);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_saturation_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_saturation_disable);
		menuItem.setItemId(modeSaturation);
		menuItem.setDisabled(channelMode == 10 ? settings.saturationMax <= 0 : colorValues.saturationMax <= 0);
		menuItems.add(menuItem);

		menuItem = new ModeMenuView.Item();
		menuItem.setIcon(R.drawable.ipc_camera_contrast);
		menuItem.setSelectedIcon(R.drawable.ipc_camera_contrast_on);
		menuItem.setDisabledIcon(R.drawable.ipc_camera_contrast_disable);
		menuItem.setItemId(modeContrast);
		menuItem.setDisabled(channelMode == 10 ? settings.contrastMax <= 0 : colorValues.contrastMax <= 0);
		menuItems.add(menuItem);
		modeMenu.setItems(menuItems);
		// Opens the first supported control in the order brightness, hue, saturation, contrast,
		// and moves the menu selection explicitly for the later ones. With none supported, no
		// panel opens.
		boolean showBrightness = channelMode == 10 ? settings.brightnessMax > 0 : colorValues.brightnessMax > 0;
		if (showBrightness)
		{
			showMode(modeBrightness);
		}
		else
		{
			boolean showHue = channelMode == 10 ? settings.hueMax > 0 : colorValues.hueMax > 0;
			if (showHue)
			{
				showMode(modeHue);
				modeMenu.setSelectedItem(modeHue);
			}
			else
			{
				boolean showSaturation = channelMode == 10 ? settings.saturationMax > 0 : colorValues.saturationMax > 0;
				if (showSaturation)
				{
					showMode(modeSaturation);
					modeMenu.setSelectedItem(modeSaturation);
				}
				else
				{
					boolean showContrast = channelMode == 10 ? settings.contrastMax > 0 : colorValues.contrastMax > 0;
					if (showContrast)
					{
						showMode(modeContrast);
						modeMenu.setSelectedItem(modeContrast);
					}
				}
			}
		}
	}

	private void clearModeButtons()
	{
		// The colour tab is deactivated whenever it is active; the others only when they are also
		// selectable.
		if (colorButton != null && colorButton.isActive())
		{
			colorButton.setActive(false);
		}
		if (balanceButton != null && balanceButton.isActive()
				&& balanceButton.isSelectable())
		{
			balanceButton.setActive(false);
		}
		if (cameraButton != null && cameraButton.isActive()
				&& cameraButton.isSelectable())
		{
			cameraButton.setActive(false);
		}
		if (imageButton != null && imageButton.isActive() && imageButton.isSelectable())
		{
			imageButton.setActive(false);
		}
		if (azButton != null && azButton.isActive() && azButton.isSelectable())
		{
			azButton.setActive(false);
		}
	}

	public void refreshButtons()
	{
		// Enables each type 10 tab only when the reply has data for it. White balance needs modes
		// and a current mode, image needs mirror or flip default, camera needs one of the four
		// switch or shift defaults, and colour needs one of the four colour values. The lens tab
		// is not touched here.
		if (channelMode == 10)
		{
			if (settings.whiteBalanceModes != null && settings.whiteBalance != null)
			{
				balanceButton.setEnabled(true);
				balanceButton.setActive(false);
			}
			else
			{
				balanceButton.setDisabledImage(R.drawable.ipc_camera_color_balance_disable);
				balanceButton.setEnabled(false);
			}

			// The image tab is disabled only when mirror and flipDefault are both -1.
			if (settings.mirror == -1 && settings.flipDefault == -1)
			{
				imageButton.setDisabledImage(R.drawable.ipc_camera_image_disable);
				imageButton.setEnabled(false);
			}
			else
			{
				imageButton.setEnabled(true);
				imageButton.setActive(false);
			}

			if (settings.sharpenSwitchDefault == -1 && settings.wdrSwitchDefault == -1
					&& settings.denoiseSwitchDefault == -1
					&& settings.imageShiftDefault == -1)
			{
				cameraButton.setDisabledImage(R.drawable.ipc_camera_camera_disable);
				cameraButton.setEnabled(false);
			}
			else
			{
				cameraButton.setEnabled(true);
				cameraButton.setActive(false);
			}

			if (settings.brightness == -1 && settings.saturation == -1
					&& settings.hue == -1
					&& settings.contrast == -1)
			{
				// With no colour values, the colour tab, default button, menu, settings area and
				// help line are all cleared.
				colorButton
						.setDisabledImage(R.drawable.ipc_camera_color_disable);
				colorButton.setEnabled(false);
				((TextView) bottomRow.getChildAt(1)).setEnabled(false);
				((TextView) bottomRow.getChildAt(1)).setTextColor(getResources().getColor(R.color.common_text_right));
				modeMenu.clearItems();
				settingsPanel.removeAllViews();
				helpText.setContent("");
			}
			else
			{
				colorButton.setActive(true);
				colorButton.setEnabled(true);
				((TextView) bottomRow.getChildAt(1)).setEnabled(true);
				((TextView) bottomRow.getChildAt(1)).setTextColor(getResources().getColor(R.color.camera_configure_text));
				buildColorMenu();
			}
		}
		else
		{
			// Other types decide from the packed maxima alone. The colour tab stays disabled only
			// when all four are 0 or less.
			if (colorValues.hueMax <= 0 && colorValues.brightnessMax <= 0
					&& colorValues.contrastMax <= 0 && colorValues.saturationMax <= 0)
			{
				colorButton
						.setDisabledImage(R.drawable.ipc_camera_color_disable);
				colorButton.setEnabled(false);
			}
			else
			{
				colorButton.setEnabled(true);
				colorButton.setActive(true);
				((TextView) bottomRow.getChildAt(1)).setEnabled(true);
				((TextView) bottomRow.getChildAt(1)).setTextColor(getResources().getColor(R.color.camera_configure_text));
				buildColorMenu();
			}
		}
		// The overlay is closed on every path through this method.
		hideLoading(contentPane);
	}

	public void onAzStopped()
	{
		// Type 7 first restores the saved colour. In every case lens support is cleared and the
		// lens tab disabled until a new reply enables it.
		if (channelMode == 7) // 鹰眼
		{
			resetColorToSaved();
		}
		channelState.lensSupported = false;
		azButton.setDisabledImage(R.drawable.ipc_camera_az_disable);
		azButton.setEnabled(false);
	}

	private void resetLensAsync()
	{
		// Runs the HTTP request on a new thread, since Android refuses network access on the main
		// thread. The outcome is only logged and never reaches the views.
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{

				if (channelInfo == null)
					return;
				// The reset is a GET to the AZControl/0/LensReset path on the device address.
				String path = "http://" + channelInfo.address + "/AZControl" + "/" + "0" + "/" + "LensReset";
				HttpURLConnection urlConnection = null;
				try
				{
					URL u = new URL(path);
					urlConnection =  (HttpURLConnection) ((u).openConnection());
					urlConnection.setRequestMethod("GET");
					urlConnection.setConnectTimeout(5000);
					urlConnection.setReadTimeout(2000000);
					String username = channelInfo.userName;
					String password = channelInfo.password;
					String value = username+":"+password;
					// Basic authentication: user:password encoded in Base64 with NO_WRAP, so no
					// line break ends up inside the header value.
					urlConnection.setRequestProperty("Authorization", 
						(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ?
							"Basic " + new String(Base64.encodeToString(value.getBytes(), Base64.NO_WRAP)) :
							"Basic " + new String(Base64.encode(value.getBytes(), Base64.NO_WRAP)));

					urlConnection.getResponseCode();
					urlConnection.connect();
					// A 200 response has its body read and logged; any other status is logged as a
					// failure.
					if(urlConnection.getResponseCode() == 200)
					{
						String result = ScreenMetrics.readStream(urlConnection.getInputStream());
						Log.e("ipccamera", "Get方式请求成功，result--->" + result);
					}
					else
					{
						Log.e("ipccamera", "Get方式请求失败");					
					}
					urlConnection.disconnect();				
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				} finally
				{
					// The connection is closed on every path, including after an IOException.
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			}
		}).start();
	}

	/** The default prompt's OK: the defaults are restored. */
	@Override
	public void onStart(int id)
	{
		// Restores defaults on the currently bound channel.
		restoreDefaults(channel);
	}

	/**
	 * 恢复默认值并发送
	 */
	public void restoreDefaults(int nChannel)
	{
		// Copies every default into its current value, then rebuilds the open panel so it shows
		// them.
		settings.brightness = settings.brightnessDefault;
		settings.contrast = settings.contrastDefault;
		settings.hue = settings.hueDefault;
		settings.saturation = settings.saturationDefault;
		settings.mirror = settings.mirrorDefault;
		settings.flip = settings.flipDefault;
		settings.imageShift = settings.imageShiftDefault;
		settings.wdrSwitch = settings.wdrSwitchDefault;
		settings.wdr = settings.wdrDefault;
		settings.whiteBalance = settings.whiteBalanceDefault;
		settings.redGain = settings.redGainDefault;
		settings.blueGain = settings.blueGainDefault;
		settings.denoiseSwitch = settings.denoiseSwitchDefault;
		settings.denoise = settings.denoiseDefault;
		settings.sharpenSwitch = settings.sharpenSwitchDefault;
		settings.sharpen = settings.sharpenDefault;
		settings.blcMode = settings.blcModeDefault;
		settings.hwdrLevel = settings.hwdrLevelDefault;
		showMode(currentMode);

		// Unlike sendChannelXml, one message carries all four colour elements plus each optional
		// element the device reports. Elements whose value is -1 are skipped, as is white balance
		// when null or empty and backlight when its list or mode is null.
		StringBuffer sb = new StringBuffer(ScreenMetrics.format(
				"<content>" + " <chl  id=\"{%s}\">", settings.channelId));
		appendModeXml(sb, modeBrightness);
		appendModeXml(sb, modeContrast);
		appendModeXml(sb, modeHue);
		appendModeXml(sb, modeSaturation);
		if (settings.mirror != -1)
		{
			setMirrorBuffer(sb);
		}
		if (settings.flip != -1)
		{
			setFlipBuffer(sb);
		}
		if (settings.imageShift != -1)
		{
			setImageShiftBuffer(sb);
		}
		if (settings.wdrSwitch != -1)
		{
			setWDRBuffer(sb);
		}
		if (settings.whiteBalance != null && !settings.whiteBalance.equals(""))
		{
			setWhiteBalanceBuffer(sb);
		}
		if (settings.denoiseSwitch != -1)
		{
			setDenoiseBuffer(sb);
		}
		if (settings.sharpenSwitch != -1)
		{
			setSharpenBuffer(sb);
		}
		if (settings.blcModes != null && settings.blcMode != null)
		{
			setBLCModeBuffer(sb);
		}
		sb.append("</chl></content>");
		channelInfo.client.sendCommand(4161, "editChlVideoParam", sb.toString());
	}

}
