/*
 * Edits a device's alarm settings by category: motion, motion schedule, sensors, sensor schedule,
 * video loss, other alarms, alarm outputs and the alarm-output schedule. layoutViews shows a menu
 * of categories, and picking one calls loadConfig, which sends config request ids through session.
 * Replies come back to onData, which splits each reply into items for parseItem. parseItem fills
 * arrays shared by all categories and posts the category id to messageHandler, which builds the
 * category page on the first message and only refreshes its widgets on later ones. Trigger and
 * area subpages edit those arrays in memory, and onSaveClick on a category page packs arrays and
 * widgets into a header-plus-entries packet for session.saveConfig. The very first loadConfig call
 * asks only for presets, cruises and name limits; the category request follows when the alarm-out
 * name-limit reply arrives.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.skin.DropView;
import com.beldevo.skin.UIProgressBar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Relies on the session, titleHeight, iconPadding and player members and on the layout helpers it
 * calls unqualified (addLayout, addTextView, addSwitch, addDropView, addScrollView, addEditText,
 * addChannelGrid); every page is placed with AbsoluteLayout coordinates computed from
 * ScreenMetrics and the sizes cached in layoutViews.
 */
public class AlarmConfigView extends ConfigureView {
	public AlarmConfigView(Context context, String viewTag) {
		super(context, viewTag);
		this.context2 = context;
	}

	private Context context2;

	/**
	 * Builds the category menu. It also reads the capability flags once and scales every layout
	 * size against a 640-wide, 1136-tall reference, caching the results in fields so the page
	 * builders can reuse them. For example, on a screen 2272 pixels tall, rowHeight becomes
	 * exactly twice Dimens.rowHeight.
	 */
	@Override
	public void layoutViews() {
		hasPtzCapability = session.getServerClient().hasPtz();
		hasAlarmOutCapability = session.getServerClient().hasAlarmOutput();
		hasRecordCapability = session.getServerClient().supportsHybridRecord();
		showAll();
		// viewWidth and viewHeight come from the layout params, so layoutViews must run after this
		// view has them; every page and subpage sizes itself from these two values.
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;
		// Horizontal sizes scale by screen width over 640 with float division and then truncate.
		// The vertical sizes below multiply before the integer divide by 1136, so a small design
		// value is not rounded away before scaling.
		marginSmall = (int) (Dimens.marginSmall * ScreenMetrics.screenWidth / 640.0F);
		lineWidth = ScreenMetrics.screenWidth - marginSmall * 2;
		lineHeight = 1;
		checkBoxWidth = Dimens.checkBoxWidth * ScreenMetrics.screenHeight / 1136;
		checkBoxHeight = Dimens.checkBoxHeight * ScreenMetrics.screenHeight / 1136;
		buzzerCheckWidth = Dimens.buzzerCheckWidth * ScreenMetrics.screenHeight / 1136;
		// The buzzer-style switch is square, so its height reuses the scaled width.
		buzzerCheckHeight = buzzerCheckWidth;
		rowHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
		itemHeight = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
		channelCellWidth = (int) (Dimens.channelCellWidth * ScreenMetrics.screenWidth / 640.0F);
		// Each entry carries its category constant as id. The click handler copies that id into
		// currentAlarmType, which every loader, saver and message case switches on. Some entries
		// are skipped by capability, so list position and category id do not line up, and the
		// handler looks the id up by position.
		alarmMenuItems.add(new MenuItem(getContext()
				.getText(R.string.Configure_Alarm_UI_Motion).toString(),
				AlarmMotion));
		alarmMenuItems.add(new MenuItem(getContext()
				.getText(R.string.Configure_Alarm_UI_MotionSchedule)
				.toString(), AlarmMotionSchedule));
		// Lite devices get no sensor or sensor-schedule entry.
		if (!session.getServerClient().isLiteDevice()) {
			alarmMenuItems.add(new MenuItem(getContext()
					.getText(R.string.Configure_Alarm_UI_Sensor).toString(),
					AlarmSensor));
			alarmMenuItems.add(new MenuItem(getContext()
					.getText(R.string.Configure_Alarm_UI_SensorSchedule)
					.toString(), AlarmSensorSchedule));
		}
		// Video loss is listed unless the device records IP channels and reports neither
		// video-loss capability.
		if (!session.getServerClient().supportsIpRecord() || session.getServerClient().supportsVideoLoss()
				|| session.getServerClient().supportsIpcVideoLoss()) {
			alarmMenuItems.add(new MenuItem(getContext()
					.getText(R.string.Configure_Alarm_UI_VideoLoss).toString(),
					AlarmVideoLoss));
		}
		alarmMenuItems.add(new MenuItem(getContext()
				.getText(R.string.Configure_Alarm_UI_OtherAlarm).toString(),
				AlarmOtherAlarm));
		alarmMenuItems.add(new MenuItem(getContext()
				.getText(R.string.Configure_Alarm_UI_AlarmOut).toString(),
				AlarmOut));
		// The alarm-output schedule entry needs both a non-lite device and alarm-output hardware.
		// This is the same condition showAlarmOutPage uses for its per-output rows and
		// saveAlarmOut uses for sending names.
		if (!session.getServerClient().isLiteDevice()
				&& session.getServerClient().hasAlarmOutput()) {
			alarmMenuItems.add(new MenuItem(getContext()
					.getText(R.string.Configure_Alarm_UI_AlarmOutSchedule)
					.toString(), AlarmOutSchedule));
		}
		alarmTypeList = new MenuListView(getContext());
		alarmTypeList.setItems(getContext(), alarmMenuItems);
		// The menu spans the screen width minus iconPadding, is offset by half that padding so it
		// is centred, and sits one iconPadding below the title bar.
		this.addView(alarmTypeList, new AbsoluteLayout.LayoutParams(
				ScreenMetrics.screenWidth - iconPadding,
				ViewGroup.LayoutParams.WRAP_CONTENT, iconPadding / 2, titleHeight + iconPadding));
		// Selecting a category tears down any page and subpanels left from the previous one, shows
		// the loading overlay and requests that category's data. The page itself is only built
		// later, when parseItem posts the category id to messageHandler, which finds motionPanel
		// null and builds the page.
		alarmTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentAlarmType = alarmMenuItems.get(position).id;
				currentAlarmTitle = alarmMenuItems.get(position).title;
				if (motionPanel != null) {
					motionPanel.removeAllViews();
					removeView(motionPanel);
					motionPanel = null;
				}
				// Hiding before showing keeps a single loading overlay, even when an earlier
				// request never cleared its own.
				hideLoading(AlarmConfigView.this);
				showLoading(getContext(), AlarmConfigView.this, viewWidth,
						viewHeight, 0, 0);
				closeTriggerPanel();
				closeTriggerItemPanel();
				closeAreaPanel();
				// false marks a fresh load rather than a refresh. For the other-alarm category
				// this also resets the disk read/write detection before asking again.
				loadConfig(false);
			}
		});
	}

	/**
	 * Category ids. They serve as menu ids, as the what codes of messageHandler messages and as
	 * the cases of loadConfig and onSaveClick, so each must stay distinct from the others and from
	 * the other message codes posted by parseItem.
	 */
	private static final int AlarmMotion = 1000;
	private static final int AlarmMotionSchedule = 1001;
	private static final int AlarmSensor = 1002;
	private static final int AlarmSensorSchedule = 1003;
	private static final int AlarmVideoLoss = 1004;
	private static final int AlarmOtherAlarm = 1005;
	private static final int AlarmOut = 1006;
	private static final int AlarmOutSchedule = 100;

	/**
	 * Root panel of the open category page, and null while the menu is showing. messageHandler
	 * uses this null test to choose between building a page and refreshing an existing one, and
	 * onReturnClicked uses it to decide whether back returns to the menu.
	 */
	private AbsoluteLayout motionPanel;
	private ArrayList<MenuItem> alarmMenuItems = new ArrayList<MenuItem>();
	private ScrollView scrollView = null;
	boolean vview = true;
	/**
	 * Full size of this view, read once in layoutViews. Every panel is laid out inside it,
	 * starting below titleHeight.
	 */
	private int viewWidth;
	private int viewHeight;
	private int marginSmall;
	private int lineWidth;
	private int lineHeight;
	private int checkBoxWidth;
	private int checkBoxHeight;
	private int buzzerCheckWidth;
	private int buzzerCheckHeight;
	private int rowHeight;
	private int itemHeight;
	private int channelCellWidth;
	// motion
	private SwitchView[] motionCheckBoxes;
	/**
	 * Per-channel motion widgets, indexed from channel 0 and sized to session.channelCount by
	 * showMotionPage. motionSetLabels open the trigger page and motionSetLabels2 open the area
	 * page. The arrays are recreated each time the page is rebuilt.
	 */
	private DropView[] motionDropViews;
	private TextView[] motionSetLabels;
	private TextView[] motionSetLabels2;
	/**
	 * Controls of the motion page's all-channels row. While motionAllCheck is on, saveMotion takes
	 * enable and hold time for every channel from motionAllEnableCheck and motionAllHoldTimeDrop
	 * instead of from the per-channel widgets.
	 */
	private SwitchView motionAllCheck;
	private SwitchView motionAllEnableCheck;
	private DropView motionAllHoldTimeDrop;
	/**
	 * Hold-time choices shared by the motion rows. Ids are seconds from 5 to 120, and -1 marks the
	 * last, always-on entry.
	 */
	ArrayList<OptionItem> holdTimeOptions;
	// sensor
	SwitchView sensorAllCheck;
	/**
	 * The sensor page's all-sensors row mirrors the motion one. With sensorAllCheck on, saveSensor
	 * takes enable, type and hold time for every sensor from these controls. allNameEdit stays
	 * disabled because names are always kept per sensor.
	 */
	SwitchView sensorAllEnableCheck;
	EditText allNameEdit;
	DropView allTypeDrop;
	DropView allHoldTimeDrop;
	TextView allTriggerLabel;
	/**
	 * Per-sensor widgets, sized to session.sensorCount. Entries for IP-channel sensors that are
	 * offline, or whose state is unknown, stay null because showSensorPage builds no row for them.
	 * Every loop over these arrays therefore repeats the same online test.
	 */
	SwitchView[] sensorEnableChecks;
	EditText[] sensorNameEdits;
	DropView[] sensorTypeDropViews;
	DropView[] sensorHoldTimeDropViews;
	TextView[] sensorSetLabels;
	/**
	 * Option lists of the sensor page. sensorItemList holds the contact type (NO is id 0, NC is id
	 * 1), and sensorItemList2 holds the hold times, built the same way as holdTimeOptions.
	 */
	ArrayList<OptionItem> sensorItemList;
	ArrayList<OptionItem> sensorItemList2;
	// alarm out
	EditText[] alarmOutNameEdits;
	DropView[] alarmOutHoldTimeDrops;
	SwitchView buzzerCheck;
	DropView buzzerTimeDrop;
	// schedule
	int scheduleChannel;
	/**
	 * Schedule page state. scheduleChannel is the channel whose week is shown in the seven day
	 * bars, Sunday first. Edits in the bars go back into configBytes only when the channel
	 * changes, on copy and on save.
	 */
	TimeRangeView[] scheduleBars;
	DropView scheduleChannelDrop;
	DropView copyTargetDrop;
	// trigger
	private AbsoluteLayout triggerPanel;
	/**
	 * triggerIndex records what opened the trigger page: a channel or sensor index, an other-alarm
	 * row from 0 to 3, or sensorCount + 2401 for the all-sensors row. The save methods write back
	 * into that slot of the shared arrays. While triggerPanel is non-null, the title-bar save and
	 * back act on the trigger page first.
	 */
	int triggerIndex;
	SwitchView triggerBuzzerCheck;
	DropView fullScreenDrop;
	SwitchView triggerEmailCheck;
	DropView[] ptzTypeDropViews;
	DropView[] ptzNumberDropViews;
	SwitchView otherBuzzerCheck;
	SwitchView otherEmailCheck;
	DropView diskShortageDropView;
	/**
	 * Channel grids on the trigger pages. Their selected maps are turned back into bit masks, bit
	 * n for entry n, by saveTriggerPage and saveTriggerItem.
	 */
	private GridSelectView recordSelectView;
	private GridSelectView alarmOutSelectView;
	/**
	 * Columns per row in the channel grids.
	 */
	int channelColumns = 7;
	// area
	private AbsoluteLayout areaPanel;
	/**
	 * Area page controls. areaPanel is non-null only while the area page is open, and that makes
	 * save, refresh and back act on it first.
	 */
	DropView areaChannelDropView;
	DropView areaSensitivityDropView;
	MotionAreaView areaImageView;
	/**
	 * Channel whose motion area is being edited. It is -1 until the area page has been opened
	 * once.
	 */
	int selectedAreaIndex = -1;

	private MenuListView alarmTypeList;
	/**
	 * Capability flags read once in layoutViews. hasRecordCapability also decides whether the
	 * sensor category asks for IP sensor status.
	 */
	private boolean hasPtzCapability;
	private boolean hasAlarmOutCapability;
	private boolean hasRecordCapability;
	/**
	 * Name limits received in reply to the first request. They size the input filters, and
	 * saveAlarmOut also compares the name byte length against alarmOutNameMaxLength.
	 */
	private int sensorNameMaxLength;
	private int alarmOutNameMaxLength;
	/**
	 * Per-channel values filled by parseItem. Several categories load into the same arrays
	 * (buzzerStates, emailStates and the masks), so the arrays always hold the values of the
	 * category fetched last. Trigger pages edit them in place, and the category save sends them.
	 */
	private int[] motionEnableFlags;
	private int[] motionHoldTimes;
	private AreaSetting[] motionAreaSettings;
	private int[] buzzerStates;
	private int[] emailStates;
	/**
	 * Bit masks in which bit n set means channel or output n is linked, so at most 64 can be
	 * addressed. The trigger page writes at most one bit into a fullScreenMasks entry.
	 */
	private long[] fullScreenMasks;
	private long[] alarmOutMasks;
	private long[] recordMasks;
	/**
	 * PTZ links from every source to every channel, stored row by row: the link from source s to
	 * channel c is at channelCount * s + c.
	 */
	private PtzLink[] ptzLinks;
	/**
	 * Category picked from the menu; it decides what loadConfig requests, which save method runs,
	 * and which rows setChannelsEnabled toggles.
	 */
	protected int currentAlarmType;
	protected String currentAlarmTitle;

	/**
	 * Raw schedule bodies of the current schedule category, one WeekSchedule per channel placed
	 * back to back. loadSchedule and storeSchedule read and write them in place, and saveSchedule
	 * sends them whole.
	 */
	private byte[] configBytes;
	private int configLength;
	private int[] sensorEnableFlags;
	private int[] sensorTypes;
	private String[] sensorNames;
	private int[] sensorHoldTimes;
	/**
	 * Disk shortage threshold in MB, or -1 for none, edited on the disk-full trigger page.
	 */
	private int diskShortageValue;
	private int buzzerEnabled;
	private int buzzerTime;
	private String[] alarmOutNames;
	private int[] alarmOutRelayTimes;
	/**
	 * Online state of IP-channel sensors, filled by onRaw. Index 0 belongs to sensor sensorCount -
	 * digitalChannelCount. While this is null, IP sensors get no row on the page.
	 */
	private AlarmConfig[] ipcSensorStates;
	/**
	 * Presets and cruises of every channel, appended by parseItem from the first request. The PTZ
	 * number lists on the trigger page are filtered from them per channel.
	 */
	private ArrayList<PresetItem> presetList = new ArrayList<PresetItem>();
	ArrayList<CruiseItem> cruiseList = new ArrayList<CruiseItem>();
	/**
	 * True while the pending request is a refresh started by onDefaultClick.
	 */
	private boolean isRefresh;
	/**
	 * Whether the device reports disk read/write error alarms. It is reset on a fresh other-alarm
	 * load and set again when any of those items arrives.
	 */
	private boolean hasDiskRwAlarm = true;
	/**
	 * Makes the first loadConfig call fetch only presets, cruises and name limits.
	 */
	private boolean firstRequest = true;

	/**
	 * Builds the motion page: a fixed header row, then a scroll view with one row per channel and
	 * a closing all-channels row, and then calls applyMotionPage to fill in values.
	 * motionEnableFlags and motionHoldTimes must already be loaded, which holds because the page
	 * is only built from a message that parseItem posts after those items.
	 */
	private void showMotionPage() {
		if (alarmTypeList != null) {
			alarmTypeList.setVisibility(View.INVISIBLE);
		}
		if (motionPanel != null) {
			motionPanel.removeAllViews();
			removeView(motionPanel);
			motionPanel = null;
		}

		int motionCount = session.channelCount;
		motionCheckBoxes = new SwitchView[motionCount];
		motionDropViews = new DropView[motionCount];
		motionSetLabels = new TextView[motionCount];
		motionSetLabels2 = new TextView[motionCount];
		// Hold-time ids are the seconds parsed from the text. The last, localized "always" entry
		// cannot be parsed, so it gets -1 instead.
		String[] holdTimeValues = { "5", "10", "20", "30", "60", "120",
				getContext().getString(
						R.string.Configure_Alarm_Motion_HoldTime_Alway) };
		holdTimeOptions = new ArrayList<OptionItem>();
		for (int i = 0; i < holdTimeValues.length; i++) {
			OptionItem item = new OptionItem();
			item.text = holdTimeValues[i];
			if (i == holdTimeValues.length - 1)
				item.id = -1;
			else
				item.id = Integer.parseInt(item.text);
			holdTimeOptions.add(item);
		}
		int screenWidth = ScreenMetrics.screenWidth;
		int marginVertical = ScreenMetrics.screenHeight * 10 / 1136;
		int panelHeight = viewHeight - titleHeight;
		int panelY = titleHeight;
		int holdTimeWidth = ScreenMetrics.screenHeight * 30 / 1136;
		int marginHorizontal = (int) (ScreenMetrics.screenWidth * 5 / 640.0F);
		// Column 0 takes a tenth of the width. After the switch column, margins and gaps, the rest
		// splits into three equal columns. For viewWidth 640, checkBoxHeight 40, marginSmall 10
		// and marginHorizontal 5, each column is (640 - 64 - 40 - 20 - 15) / 3 = 167.
		int col0Width = (int) (viewWidth * 0.1);
		int colWidth = (viewWidth - col0Width - checkBoxHeight - marginSmall * 2
				- marginHorizontal * 3) / 3;
		motionPanel = addLayout(getContext(), this, viewWidth,
				panelHeight, 0, panelY);
		int labelX = marginSmall;
		addTextView(
				getContext(),
				motionPanel,
				getContext().getString(
						R.string.Configure_Alarm_Trigger_Ptz_Channel),
				Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER, col0Width,
				itemHeight, labelX, 0, 1);
		int col0Step = col0Width + marginHorizontal;
		labelX += col0Step;
		addTextView(getContext(), motionPanel,
				getContext().getString(R.string.enable), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER, checkBoxHeight,
				itemHeight, labelX, 0, 1);
		labelX += checkBoxHeight + marginHorizontal;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Motion_HoldTime), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER, colWidth, itemHeight,
				labelX, 0, 1).setGravity(Gravity.CENTER);
		int colStep = colWidth + marginHorizontal;
		labelX += colStep;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Motion_Trigger), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER, colWidth, itemHeight,
				labelX, 0, 1).setGravity(Gravity.CENTER);
		addTextView(getContext(), motionPanel,
				getContext().getString(R.string.Configure_Alarm_Motion_Area),
				Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER, colWidth,
				itemHeight, labelX + colStep, 0, 1).setGravity(Gravity.CENTER);
		int y = itemHeight + 0;
		// A one-pixel-high text view with a background colour serves as the separator line; every
		// divider on these pages uses the same pattern.
		addTextView(getContext(), motionPanel, "", 0, 0, 0,
				ScreenMetrics.screenWidth, lineHeight, 0, y, 1)
				.setBackgroundColor(
						getContext().getResources().getColor(
								R.color.common_line));
		y += lineHeight;
		int scrollHeight = panelHeight - y;
		// The header row stays fixed while the rows scroll below it in the remaining panel height.
		ScrollView scrollView = addScrollView(getContext(), motionPanel,
				viewWidth, scrollHeight, 0, y, 1);
		BaseView contentView = addLayout(getContext(), scrollView,
				viewWidth, scrollHeight, 0, 0);
		int rowY = 0;
		// The loop runs one step past the last channel so that its final pass builds the
		// all-channels row after the channel rows.
		for (int i = 0; i <= session.channelCount; i++) {
			if (i == session.channelCount) {
				int currentX = marginSmall;
				addTextView(
						getContext(),
						contentView,
						getContext().getString(
								R.string.Configure_Alarm_Trigger_ALL),
						Color.BLACK, ScreenMetrics.titleTextSize, Gravity.CENTER_VERTICAL,
						ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, currentX,
						rowY + itemHeight - rowHeight, 1);
				int lineY = rowY + itemHeight;
				addTextView(getContext(), contentView, "", 0, 0, 0,
						ScreenMetrics.screenWidth, lineHeight, 0, lineY, 1)
						.setBackgroundColor(
								getContext().getResources().getColor(
										R.color.common_line));
				int allY = lineY + lineHeight;
				// The tag is not read by channelCheckListener, which switches between per-channel
				// and all-channel editing whichever switch sends it.
				motionAllCheck = addSwitch(getContext(), contentView, "",
						false, 0, buzzerCheckWidth, buzzerCheckHeight, currentX,
						allY + (itemHeight - buzzerCheckHeight) / 2, 1);
				motionAllCheck.setTag(Integer.valueOf(1008));
				motionAllCheck.setSwitchListener(channelCheckListener);
				currentX += col0Step;
				motionAllEnableCheck = addSwitch(getContext(), contentView, "",
						false, 1, checkBoxHeight, checkBoxWidth, currentX,
						allY + (itemHeight - checkBoxWidth) / 2, 1);
				// Starts disabled; setChannelsEnabled enables it only while the all switch is
				// checked.
				motionAllEnableCheck.setEnabled(false);
				currentX += checkBoxHeight + marginHorizontal;
				motionAllHoldTimeDrop = addDropView(getContext(), contentView,
						colWidth, rowHeight, colWidth, false, currentX,
						allY + (itemHeight - rowHeight) / 2, 1,
						holdTimeOptions.size());
				motionAllHoldTimeDrop.setItemInterface(dropViewListener);
				motionAllHoldTimeDrop.setValues(holdTimeOptions);
				// Defaults to the second option, 10 seconds.
				motionAllHoldTimeDrop.selectById(holdTimeOptions.get(1).id);
				// Tag 1 matches no branch of onDropViewValueChanged, so a selection here has no
				// side effect; the value is only read by saveMotion.
				motionAllHoldTimeDrop.setTag(Integer.valueOf(1));
				int bottomY = allY + itemHeight;
				addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
						lineHeight, marginSmall, bottomY, 1).setBackgroundColor(
						getContext().getResources().getColor(
								R.color.common_line));
				rowY = bottomY + lineHeight;
			} else {
				int currentX = marginSmall;
				addTextView(getContext(), contentView, Integer.toString(i + 1),
						Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER,
						col0Width, itemHeight, currentX, rowY, 1);
				currentX += col0Step;
				motionCheckBoxes[i] = addSwitch(getContext(), contentView, "",
						false, 1, checkBoxHeight, checkBoxWidth, currentX,
						rowY + (itemHeight - checkBoxWidth) / 2, 1);
				currentX += checkBoxHeight + marginHorizontal;
				motionDropViews[i] = addDropView(getContext(), contentView,
						colWidth, rowHeight, colWidth, true, currentX,
						rowY + (itemHeight - rowHeight) / 2, 1,
						holdTimeOptions.size());
				motionDropViews[i].setValues(holdTimeOptions);
				motionDropViews[i].setItemInterface(dropViewListener);
				motionDropViews[i].setTag(Integer.valueOf(1));
				currentX += colStep;
				motionSetLabels[i] = addTextView(getContext(), contentView,
						getContext().getString(R.string.Configure_Alarm_Motion_Set),
						Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER,
						colWidth, itemHeight, currentX, rowY, 1);
				// Tags 2000 + channel route to the trigger page, and tags 2600 + channel route to
				// the area page, through onItemButtonClick.
				motionSetLabels[i].setTag(Integer.valueOf(i + 2000));
				motionSetLabels[i].setOnClickListener(onItemButtonClick);
				motionSetLabels2[i] = addTextView(getContext(), contentView,
						getContext().getString(R.string.Configure_Alarm_Motion_Set),
						Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER,
						colWidth, itemHeight, currentX + colStep, rowY, 1);
				motionSetLabels2[i].setGravity(Gravity.CENTER);
				motionSetLabels2[i].setTag(Integer.valueOf(i + 2600));
				motionSetLabels2[i].setOnClickListener(onItemButtonClick);
				int lineY = rowY + itemHeight;
				addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
						lineHeight, marginSmall, lineY, 1).setBackgroundColor(
						getContext().getResources().getColor(
								R.color.common_line));
				rowY = lineY + lineHeight;
			}
		}
		// An empty view 200 high extends the scrollable content past the last row.
		addTextView(getContext(), contentView, "", viewWidth, 200, 0, rowY, 1);
		applyMotionPage();
	}

	/**
	 * Builds the sensor page and fills it directly from the loaded sensor arrays, so
	 * sensorEnableFlags, sensorNames, sensorTypes, sensorHoldTimes and the sensor name limit must
	 * already be parsed. Rows exist for local sensors and for IP-channel sensors that
	 * ipcSensorStates reports online, with status 1.
	 */
	private void showSensorPage() {
		if (alarmTypeList != null) {
			alarmTypeList.setVisibility(View.INVISIBLE);
		}
		if (motionPanel != null) {
			motionPanel.removeAllViews();
			removeView(motionPanel);
			motionPanel = null;
		}
		String[] holdTimeValues = { "5", "10", "20", "30", "60", "120",
				getContext().getString(
						R.string.Configure_Alarm_Motion_HoldTime_Alway) };
		sensorItemList2 = new ArrayList<OptionItem>();
		for (int i = 0; i < holdTimeValues.length; i++) {
			OptionItem item = new OptionItem();
			item.text = holdTimeValues[i];
			if (i == holdTimeValues.length - 1)
				item.id = -1;
			else
				item.id = Integer.parseInt(item.text);
			sensorItemList2.add(item);
		}
		String[] sensorValues = { "NO", "NC" };
		sensorItemList = new ArrayList<OptionItem>();
		for (int i = 0; i < sensorValues.length; i++) {
			OptionItem item = new OptionItem();
			item.text = sensorValues[i];
			item.id = i;
			sensorItemList.add(item);
		}
		int panelHeight = viewHeight - titleHeight;
		int panelY = titleHeight;
		int col0Width = (int) (viewWidth * 0.1);
		// After the number column, the switch and four gaps, the remaining width splits
		// 30/25/25/20 percent among the name, type, hold time and trigger columns.
		int col1Width = (int) ((viewWidth - marginSmall * 2 - checkBoxHeight
				- col0Width - iconPadding * 4) * 0.3);
		int col2Width = (int) ((viewWidth - marginSmall * 2 - checkBoxHeight
				- col0Width - iconPadding * 4) * 0.25);
		int col3Width = (int) ((viewWidth - marginSmall * 2 - checkBoxHeight
				- col0Width - iconPadding * 4) * 0.25);
		int col4Width = (int) ((viewWidth - marginSmall * 2 - checkBoxHeight
				- col0Width - iconPadding * 4) * 0.2);
		int currentX = marginSmall;
		motionPanel = addLayout(getContext(), this, viewWidth,
				panelHeight, 0, panelY);
		motionPanel.setBackgroundColor(Color.WHITE);
		addTextView(
				getContext(),
				motionPanel,
				getContext().getString(
						R.string.Configure_Alarm_Trigger_Ptz_Channel),
				Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER, col0Width,
				itemHeight, currentX, 0, 1).setGravity(Gravity.CENTER);
		currentX += col0Width + iconPadding;
		addTextView(getContext(), motionPanel, getContext().getString(R.string.enable),
				Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER, checkBoxHeight,
				itemHeight, currentX, 0, 1);
		currentX += checkBoxHeight + iconPadding;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Sensor_Name), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER, col1Width, itemHeight,
				currentX, 0, 1).setGravity(Gravity.CENTER);
		currentX += col1Width + iconPadding;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Trigger_Ptz_Type), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER, col2Width, itemHeight,
				currentX, 0, 1);
		currentX += col2Width + iconPadding;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Motion_HoldTime), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER, col3Width, itemHeight,
				currentX, 0, 1);
		currentX += col3Width + iconPadding;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Motion_Trigger), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER, col4Width, itemHeight,
				currentX, 0, 1).setGravity(Gravity.CENTER);
		int y = itemHeight + 0;
		addTextView(getContext(), motionPanel, "", 0, 0, 0,
				ScreenMetrics.screenWidth, lineHeight, 0, y, 1)
				.setBackgroundColor(
						getContext().getResources().getColor(
								R.color.common_line));
		y += lineHeight;
		int scrollHeight = panelHeight - y;
		ScrollView scrollView = addScrollView(getContext(), motionPanel,
				viewWidth, scrollHeight, 0, y, 1);
		BaseView contentView = addLayout(getContext(), scrollView,
				viewWidth, scrollHeight, 0, 0);
		int sensorCount = session.sensorCount;
		sensorEnableChecks = new SwitchView[sensorCount];
		sensorNameEdits = new EditText[sensorCount];
		sensorTypeDropViews = new DropView[sensorCount];
		sensorHoldTimeDropViews = new DropView[sensorCount];
		sensorSetLabels = new TextView[sensorCount];
		// One filter array is shared by every name editor, capping input at sensorNameMaxLength
		// from the first request.
		InputFilter[] nameFilters = { new MaxLengthFilter(sensorNameMaxLength) };
		int rowY = 0;
		for (int i = 0; i <= sensorCount; i++) {
			if (i == sensorCount) {
				int checkBoxes_x = marginSmall;
				addTextView(
						getContext(),
						contentView,
						getContext().getString(
								R.string.Configure_Alarm_Trigger_ALL),
						Color.BLACK, ScreenMetrics.titleTextSize, Gravity.CENTER_VERTICAL,
						ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, checkBoxes_x,
						rowY + itemHeight - rowHeight, 1);
				int lineY = rowY + itemHeight;
				addTextView(getContext(), contentView, "", 0, 0, 0,
						ScreenMetrics.screenWidth, lineHeight, 0, lineY, 1)
						.setBackgroundColor(
								getContext().getResources().getColor(
										R.color.common_line));
				int allY = lineY + lineHeight;
				sensorAllCheck = addSwitch(getContext(), contentView, "", false, 0,
						buzzerCheckWidth, buzzerCheckHeight, checkBoxes_x,
						allY + (itemHeight - buzzerCheckHeight) / 2, 1);
				// 2400 is routed by neither the click handler nor the drop handler;
				// channelCheckListener reacts to any switch it is attached to.
				sensorAllCheck.setTag(Integer.valueOf(2400));
				sensorAllCheck.setSwitchListener(channelCheckListener);
				checkBoxes_x += col0Width + iconPadding;
				sensorAllCheck.setTag(Integer.valueOf(2400));
				sensorAllEnableCheck = addSwitch(getContext(), contentView, "", false, 1,
						checkBoxHeight, checkBoxWidth, checkBoxes_x,
						allY + (itemHeight - checkBoxWidth) / 2, 1);
				checkBoxes_x += checkBoxHeight + iconPadding;
				allNameEdit = addEditText(getContext(), contentView, "",
						col1Width, rowHeight, checkBoxes_x,
						allY + (itemHeight - rowHeight) / 2, 1, 1);
				// Names are never applied to all sensors, so this editor stays disabled.
				allNameEdit.setEnabled(false);
				allNameEdit.setFilters(nameFilters);
				checkBoxes_x += col1Width + iconPadding;
				allTypeDrop = addDropView(getContext(), contentView, col2Width,
						rowHeight, col2Width, false, checkBoxes_x,
						allY + (itemHeight - rowHeight) / 2, 2,
						sensorItemList.size());
				allTypeDrop.setTag(Integer.valueOf(1));
				allTypeDrop.setItemInterface(dropViewListener);
				allTypeDrop.setValues(sensorItemList);
				allTypeDrop.selectById(sensorItemList.get(1).id);
				checkBoxes_x += col2Width + iconPadding;
				allHoldTimeDrop = addDropView(getContext(), contentView,
						col3Width, rowHeight, col3Width, false, checkBoxes_x,
						allY + (itemHeight - rowHeight) / 2, 2,
						sensorItemList2.size());
				allHoldTimeDrop.setTag(Integer.valueOf(1));
				allHoldTimeDrop.setItemInterface(dropViewListener);
				allHoldTimeDrop.setValues(sensorItemList2);
				allHoldTimeDrop.selectById(sensorItemList2.get(1).id);
				checkBoxes_x += col3Width + iconPadding;
				allTriggerLabel = addTextView(getContext(), contentView,
						getContext().getString(R.string.Configure_Alarm_Motion_Set),
						Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER,
						col4Width, itemHeight, checkBoxes_x, allY, 1);
				allTriggerLabel.setEnabled(false);
				allTriggerLabel.setTextColor(Color.GRAY);
				// Here i equals sensorCount, so the tag is sensorCount + 2401. onItemButtonClick
				// treats that value as the all-sensors trigger. The label starts disabled and grey
				// until the all switch is turned on.
				allTriggerLabel.setTag(Integer.valueOf(i + 2401));
				allTriggerLabel.setOnClickListener(onItemButtonClick);
				allTriggerLabel.setGravity(Gravity.CENTER);
				int bottomY = allY + itemHeight;
				addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
						lineHeight, marginSmall, bottomY, 1).setBackgroundColor(
						getContext().getResources().getColor(
								R.color.common_line));
				rowY = bottomY + lineHeight;
			} else if (i < sensorCount - session.digitalChannelCount
					|| (i >= sensorCount - session.digitalChannelCount && ipcSensorStates != null
							&& ipcSensorStates[i - (sensorCount - session.digitalChannelCount)].status == 1)) {
				// local sensors, plus sensors of IP channels that are online
				int checkBoxes_x = marginSmall;
				addTextView(getContext(), contentView, Integer.toString(i + 1),
						Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER,
						col0Width, itemHeight, checkBoxes_x, rowY, 1);
				checkBoxes_x += col0Width + iconPadding;
				// Unlike the motion page, values are set while the rows are built; applySensorPage
				// sets the same values again on a refresh.
				sensorEnableChecks[i] = addSwitch(getContext(), contentView, "",
						sensorEnableFlags[i] == 1, 1, checkBoxHeight,
						checkBoxWidth, checkBoxes_x,
						rowY + (itemHeight - checkBoxWidth) / 2, 1);
				checkBoxes_x += checkBoxHeight + iconPadding;
				sensorNameEdits[i] = addEditText(getContext(), contentView,
						sensorNames[i], col1Width, rowHeight, checkBoxes_x,
						rowY + (itemHeight - rowHeight) / 2, 1, 1);
				sensorNameEdits[i].setFilters(nameFilters);
				sensorNameEdits[i].setSingleLine();
				sensorNameEdits[i].setEllipsize(TextUtils.TruncateAt.END);
				checkBoxes_x += col1Width + iconPadding;
				sensorTypeDropViews[i] = addDropView(getContext(),
						contentView, col2Width, rowHeight, col2Width, true,
						checkBoxes_x, rowY + (itemHeight - rowHeight) / 2, 2,
						sensorItemList.size());
				// Small integer tags fall through every branch of onDropViewValueChanged, so type
				// and hold-time changes are only read when saving.
				sensorTypeDropViews[i].setTag(Integer.valueOf(i));
				sensorTypeDropViews[i].setValues(sensorItemList);
				sensorTypeDropViews[i].selectById(sensorTypes[i]);
				sensorTypeDropViews[i].setItemInterface(dropViewListener);
				checkBoxes_x += col2Width + iconPadding;
				sensorHoldTimeDropViews[i] = addDropView(getContext(),
						contentView, col3Width, rowHeight, col2Width, true,
						checkBoxes_x, rowY + (itemHeight - rowHeight) / 2, 2,
						sensorItemList2.size());
				sensorHoldTimeDropViews[i].setTag(Integer.valueOf(i));
				sensorHoldTimeDropViews[i].setValues(sensorItemList2);
				sensorHoldTimeDropViews[i].selectById(sensorHoldTimes[i]);
				sensorHoldTimeDropViews[i].setItemInterface(dropViewListener);
				checkBoxes_x += col3Width + iconPadding;
				sensorSetLabels[i] = addTextView(getContext(), contentView,
						getContext().getString(R.string.Configure_Alarm_Motion_Set),
						Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER,
						col4Width, itemHeight, checkBoxes_x, rowY, 1);
				// Tags 2401 + sensor index route to the trigger page for that sensor.
				sensorSetLabels[i].setTag(Integer.valueOf(i + 2401));
				sensorSetLabels[i].setGravity(Gravity.CENTER);
				sensorSetLabels[i].setOnClickListener(onItemButtonClick);
				int lineY = rowY + itemHeight;
				addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
						lineHeight, marginSmall, lineY, 1).setBackgroundColor(
						getContext().getResources().getColor(
								R.color.common_line));
				rowY = lineY + lineHeight;
			}
		}
		addTextView(getContext(), contentView, "", viewWidth, 200, 0, rowY, 1);
		// The page is complete at this point, so the loading overlay is cleared here without a
		// separate apply step.
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Builds the video-loss page: one row per channel with only a trigger link, because video loss
	 * is configured only through the trigger arrays. The links reuse tags 2000 + channel, so
	 * onItemButtonClick opens showTriggerPage, which leaves out the record grid for this category.
	 */
	private void showVideoLossPage() {
		if (alarmTypeList != null) {
			alarmTypeList.setVisibility(View.INVISIBLE);
		}
		if (motionPanel != null) {
			motionPanel.removeAllViews();
			removeView(motionPanel);
			motionPanel = null;
		}
		int buzzerWidth = (int) (ScreenMetrics.screenWidth * 10 / 640.0F);
		int marginVertical = ScreenMetrics.screenHeight * 10 / 1136;
		int panelHeight = viewHeight - titleHeight;
		int marginHorizontal = ScreenMetrics.screenHeight * 30 / 1136;
		int col0Width = (int) (viewWidth * 0.4);
		int col1Width = (int) (viewWidth * 0.6) - buzzerWidth;
		int panelY = titleHeight;
		motionPanel = addLayout(getContext(), this, viewWidth,
				panelHeight, 0, panelY);
		motionPanel.setBackgroundColor(Color.WHITE);
		addTextView(
				getContext(),
				motionPanel,
				getContext().getString(
						R.string.Configure_Alarm_Trigger_Ptz_Channel),
				Color.BLACK, ScreenMetrics.titleTextSize, Gravity.CENTER, col0Width,
				itemHeight, 0, 0, 1);
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Motion_Trigger), Color.BLACK,
				ScreenMetrics.titleTextSize, Gravity.CENTER, col1Width, itemHeight,
				col0Width, 0, 1);
		int y = itemHeight + 0;
		addTextView(getContext(), motionPanel, "", 0, 0, 0,
				ScreenMetrics.screenWidth, lineHeight, 0, y, 1)
				.setBackgroundColor(
						getContext().getResources().getColor(
								R.color.common_line));
		y += lineHeight;
		int scrollHeight = panelHeight - y;
		ScrollView scrollView = addScrollView(getContext(), motionPanel,
				viewWidth, scrollHeight, 0, y, 1);
		BaseView contentView = addLayout(getContext(), scrollView,
				viewWidth, scrollHeight, 0, 0);
		int rowY = 0;
		for (int i = 0; i < session.channelCount; i++) {
			addTextView(getContext(), contentView, Integer.toString(i + 1),
					Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER,
					col0Width, itemHeight, 0, rowY, 1);
			TextView setView = addTextView(getContext(), contentView,
					getContext()
							.getString(R.string.Configure_Alarm_Motion_Set),
					Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER, col1Width,
					itemHeight, col0Width, rowY, 1);
			setView.setTag(Integer.valueOf(i + 2000));
			setView.setOnClickListener(onItemButtonClick);
			int lineY = rowY + itemHeight;
			addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
					lineHeight, marginSmall, lineY, 1).setBackgroundColor(
					getContext().getResources().getColor(R.color.common_line));
			rowY = lineY + lineHeight;
		}
		addTextView(getContext(), contentView, "", viewWidth, 200, 0, rowY, 1);
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Builds the other-alarm page with three rows, or four when the device reported disk
	 * read/write items. The row index (0 disk full, 1 IP conflict, 2 network, 3 disk read/write
	 * error) is also the slot in buzzerStates, alarmOutMasks and emailStates that the 3841 to 3852
	 * items fill and saveOtherAlarm writes back.
	 */
	private void showOtherAlarmPage() {
		if (alarmTypeList != null) {
			alarmTypeList.setVisibility(View.INVISIBLE);
		}
		if (motionPanel != null) {
			motionPanel.removeAllViews();
			removeView(motionPanel);
			motionPanel = null;
		}
		int buzzerWidth = (int) (ScreenMetrics.screenWidth * 10 / 640.0F);
		int panelHeight = viewHeight - titleHeight;
		int marginHorizontal = ScreenMetrics.screenHeight * 30 / 1136;
		int col0Width = (int) (viewWidth * 0.4);
		int col1Width = (int) (viewWidth * 0.6) - buzzerWidth;
		int panelY = titleHeight;
		motionPanel = addLayout(getContext(), this, viewWidth,
				panelHeight, 0, panelY);
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_OtherA_Type), Color.BLACK,
				ScreenMetrics.titleTextSize, Gravity.CENTER, col0Width, itemHeight,
				0, 0, 1).setGravity(Gravity.CENTER);
		int col1X = col0Width + buzzerWidth;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Motion_Trigger), Color.BLACK,
				ScreenMetrics.titleTextSize, Gravity.CENTER, col1Width, itemHeight,
				col1X, 0, 1).setGravity(Gravity.CENTER);
		int y = itemHeight + 0;
		addTextView(getContext(), motionPanel, "", 0, 0, 0,
				ScreenMetrics.screenWidth, lineHeight, 0, y, 1)
				.setBackgroundColor(
						getContext().getResources().getColor(
								R.color.common_line));
		y += lineHeight;
		int scrollHeight = panelHeight - y;
		ScrollView scrollView = addScrollView(getContext(), motionPanel,
				viewWidth, scrollHeight, 0, y, 1);
		BaseView contentView = addLayout(getContext(), scrollView,
				viewWidth, scrollHeight, 0, 0);
		int otherAlarmCount;
		if (hasDiskRwAlarm) {
			otherAlarmCount = 4;
		} else {
			otherAlarmCount = 3;
		}
		int rowY = 0;
		for (int i = 0; i < otherAlarmCount; i++) {
			TextView textView = addTextView(getContext(), contentView, "",
					Color.BLACK, ScreenMetrics.titleTextSize, Gravity.CENTER, col0Width,
					itemHeight, 0, rowY, 1);
			textView.setGravity(Gravity.CENTER);
			if (i == 0) {
				textView.setText(getContext().getString(R.string.diskFull));
			} else if (i == 1) {
				textView.setText(getContext().getString(R.string.ipConflict));
			} else if (i == 2) {
				textView.setText(getContext().getString(
						R.string.Configure_Alarm_OtherA_Type_Net));
			} else {
				textView.setText(getContext().getString(R.string.diskRWError));
			}
			TextView setView = addTextView(getContext(), contentView,
					getContext()
							.getString(R.string.Configure_Alarm_Motion_Set),
					Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER, col1Width,
					itemHeight, col1X, rowY, 1);
			// The tag is the row index, which onTriggerButtonClick passes to showOtherTriggerPage.
			setView.setTag(Integer.valueOf(i));
			setView.setGravity(Gravity.CENTER);
			setView.setOnClickListener(onTriggerButtonClick);
			int lineY = rowY + itemHeight;
			addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
					lineHeight, marginSmall, lineY, 1).setBackgroundColor(
					getContext().getResources().getColor(R.color.common_line));
			rowY = lineY + lineHeight;
		}
		addTextView(getContext(), contentView, "", viewWidth, 200, 0, rowY, 1);
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Builds the alarm-out page. The buzzer switch and buzzer time are always shown; a name and a
	 * relay time per output follow when the device is non-lite and has outputs. buzzerEnabled,
	 * buzzerTime, alarmOutNames and alarmOutRelayTimes must already be parsed.
	 */
	private void showAlarmOutPage() {
		String[] holdTimeValues = { "5", "10", "20", "30", "60", "120",
				getContext().getString(
						R.string.Configure_Alarm_Motion_HoldTime_Alway) };
		ArrayList<OptionItem> list = new ArrayList<OptionItem>();
		for (int i = 0; i < holdTimeValues.length; i++) {
			OptionItem item = new OptionItem();
			item.text = holdTimeValues[i];
			if (i == holdTimeValues.length - 1)
				item.id = -1;
			else
				item.id = Integer.parseInt(item.text);
			list.add(item);
		}
		if (alarmTypeList != null) {
			alarmTypeList.setVisibility(View.INVISIBLE);
		}
		if (motionPanel != null) {
			motionPanel.removeAllViews();
			removeView(motionPanel);
			motionPanel = null;
		}
		int buzzerWidth = (int) (ScreenMetrics.screenWidth * 10 / 640.0F);
		int marginVertical = ScreenMetrics.screenHeight * 10 / 1136;
		int panelHeight = viewHeight - titleHeight;
		int panelY = titleHeight;
		int marginHorizontal = ScreenMetrics.screenHeight * 30 / 1136;
		int col0Width = (int) (viewWidth * 0.1);
		int colWidth = (viewWidth - col0Width - marginSmall * 3) / 2;
		int labelX = marginSmall;
		motionPanel = addLayout(getContext(), this, viewWidth,
				panelHeight, 0, panelY);
		motionPanel.setBackgroundColor(Color.WHITE);
		int halfWidth = (int) ((viewWidth - marginSmall * 2) * 0.5);
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Trigger_Buzzer), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, halfWidth,
				rowHeight, buzzerWidth, (itemHeight - rowHeight) / 2 + 0, 1);
		buzzerCheck = addSwitch(getContext(), motionPanel, "",
				buzzerEnabled == 1, 1, checkBoxHeight, checkBoxWidth,
				ScreenMetrics.screenWidth - marginSmall - checkBoxHeight,
				(itemHeight - checkBoxWidth) / 2 + 0, 1);
		// The buzzer time can only be edited while the buzzer is on, and this listener keeps the
		// two in step as the user toggles.
		buzzerCheck.setSwitchListener(new CellCheckListener() {
			@Override
			public void onCellChecked(SwitchView view, int tag, boolean isChecked) {
				if (buzzerTimeDrop != null) {
					buzzerTimeDrop.setTextEnabled(isChecked);
				}
			}
		});
		int y = itemHeight + 0;
		addTextView(getContext(), motionPanel, "", 0, 0, 0, lineWidth,
				lineHeight, marginSmall, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		y += lineHeight;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Alarm_Trigger_Buzzer_Time), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER, halfWidth, rowHeight,
				marginSmall, y + (itemHeight - rowHeight) / 2, 1);
		buzzerTimeDrop = addDropView(getContext(), motionPanel, halfWidth,
				rowHeight, halfWidth, true, marginSmall + halfWidth,
				y + (itemHeight - rowHeight) / 2, 2, list.size());
		buzzerTimeDrop.setValues(list);
		buzzerTimeDrop.selectById(buzzerTime);
		buzzerTimeDrop.setItemInterface(dropViewListener);
		// Tag -1 makes selections here a no-op in onDropViewValueChanged.
		buzzerTimeDrop.setTag(Integer.valueOf(-1));
		if (buzzerEnabled != 1) {
			buzzerTimeDrop.setTextEnabled(false);
		}
		y += itemHeight;
		addTextView(getContext(), motionPanel, "", 0, 0, 0, lineWidth,
				lineHeight, marginSmall, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		y += lineHeight;
		if (!session.getServerClient().isLiteDevice()
				&& session.getServerClient().hasAlarmOutput()) {
			addTextView(getContext(), motionPanel, getContext().getString(
					R.string.Configure_PTZ_Advanced_Preset_NO), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER, col0Width, itemHeight,
					labelX, y, 1);
			int col1X = labelX + col0Width;
			addTextView(getContext(), motionPanel, getContext().getString(
					R.string.Configure_Alarm_Out_RelayTime), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER, colWidth, itemHeight,
					col1X, y, 1);
			int col2X = col1X + (colWidth + marginSmall);
			addTextView(getContext(), motionPanel, getContext().getString(
					R.string.Configure_Alarm_Motion_HoldTime), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER, colWidth, itemHeight,
					col2X, y, 1);
			y += itemHeight;
			addTextView(getContext(), motionPanel, "", 0, 0, 0,
					ScreenMetrics.screenWidth, lineHeight, 0, y, 1).setBackgroundColor(
					getContext().getResources().getColor(R.color.common_line));
			y += lineHeight;
			int scrollHeight = panelHeight - y;
			ScrollView scrollView = addScrollView(getContext(), motionPanel,
					viewWidth, scrollHeight, 0, y, 1);
			BaseView contentView = addLayout(getContext(), scrollView,
					viewWidth, scrollHeight, 0, 0);
			alarmOutNameEdits = new EditText[session.alarmOutCount];
			alarmOutHoldTimeDrops = new DropView[session.alarmOutCount];
			// Caps name input at alarmOutNameMaxLength; saveAlarmOut still rejects a name whose
			// encoded byte length exceeds that limit.
			InputFilter[] filters = { new MaxLengthFilter(alarmOutNameMaxLength) };
			int rowY = 0;
			for (int i = 0; i < session.alarmOutCount; i++) {
				int currentX = marginSmall;
				addTextView(getContext(), contentView, Integer.toString(i + 1),
						Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER,
						col0Width, itemHeight, currentX, rowY, 1);
				currentX += col0Width;
				alarmOutNameEdits[i] = addEditText(getContext(), contentView,
						alarmOutNames[i], colWidth, rowHeight, currentX,
						rowY + (itemHeight - rowHeight) / 2, 1, 1);
				alarmOutNameEdits[i].setFilters(filters);
				currentX += colWidth + marginSmall;
				alarmOutHoldTimeDrops[i] = addDropView(getContext(), contentView,
						colWidth, rowHeight, colWidth, true, currentX,
						rowY + (itemHeight - rowHeight) / 2, 2, list.size());
				alarmOutHoldTimeDrops[i].setValues(list);
				alarmOutHoldTimeDrops[i].selectById(alarmOutRelayTimes[i]);
				alarmOutHoldTimeDrops[i].setItemInterface(dropViewListener);
				alarmOutHoldTimeDrops[i].setTag(Integer.valueOf(i));
				int lineY = rowY + itemHeight;
				addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
						lineHeight, marginSmall, lineY, 1).setBackgroundColor(
						getContext().getResources().getColor(R.color.common_line));
				rowY = lineY + lineHeight;
			}
			addTextView(getContext(), contentView, "", viewWidth, 200, 0, rowY, 1);
		}
		hideLoading(AlarmConfigView.this);
	}

	private void showMotionSchedulePage() {
		showSchedulePage(AlarmMotionSchedule);
	}

	private void showSensorSchedulePage() {
		showSchedulePage(AlarmSensorSchedule);
	}

	private void showAlarmOutSchedulePage() {
		showSchedulePage(AlarmOutSchedule);
	}

	/**
	 * Schedule page shared by the motion, sensor and alarm-out schedules. It shows a channel
	 * selector, seven day bars and a copy row. configBytes must already hold this type's
	 * schedules, because the bars are filled from it right away through loadSchedule(0).
	 */
	private void showSchedulePage(int type) {
		if (alarmTypeList != null) {
			alarmTypeList.setVisibility(View.INVISIBLE);
		}
		ArrayList<OptionItem> list = new ArrayList<OptionItem>();
		// Selector ids are 0-based channel indexes, the same index that loadSchedule and
		// storeSchedule multiply by WeekSchedule.size().
		if (type == AlarmMotionSchedule) {
			for (int i = 0; i < session.channelCount; i++) {
				OptionItem item = new OptionItem();
				item.id = i;
				item.text = getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + " "
						+ (item.id + 1);
				list.add(item);
			}
		} else if (type == AlarmSensorSchedule) {
			for (int i = 0; i < session.sensorCount; i++) {
				OptionItem item = new OptionItem();
				item.id = i;
				item.text = getContext().getString(R.string.No_Use_Sensor) + " " + (item.id + 1);
				list.add(item);
			}
		} else {
			for (int i = 0; i < session.alarmOutCount; i++) {
				OptionItem item = new OptionItem();
				item.id = i;
				item.text = getContext().getString(R.string.Configure_Alarm_UI_AlarmOut) + " "
						+ (item.id + 1);
				list.add(item);
			}
		}
		// copy targets: 0 means all, n means channel n
		ArrayList<OptionItem> copyList = new ArrayList<OptionItem>();
		OptionItem allItem = new OptionItem();
		allItem.id = 0;
		allItem.text = getContext().getString(R.string.Configure_Alarm_Trigger_ALL);
		copyList.add(allItem);
		// Copy targets use 1-based ids so that id 0 can stand for every channel; copySchedule
		// subtracts one before storing.
		if (type == AlarmMotionSchedule) {
			for (int i = 1; i <= session.channelCount; i++) {
				OptionItem item = new OptionItem();
				item.id = i;
				item.text = getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + " "
						+ item.id;
				copyList.add(item);
			}
		} else if (type == AlarmSensorSchedule) {
			for (int i = 1; i <= session.sensorCount; i++) {
				OptionItem item = new OptionItem();
				item.id = i;
				item.text = getContext().getString(R.string.No_Use_Sensor) + " " + item.id;
				copyList.add(item);
			}
		} else {
			for (int i = 1; i <= session.alarmOutCount; i++) {
				OptionItem item = new OptionItem();
				item.id = i;
				item.text = getContext().getString(R.string.Configure_Alarm_UI_AlarmOut) + " " + item.id;
				copyList.add(item);
			}
		}
		int margin = (int) (ScreenMetrics.screenWidth * 10 / 640.0F);
		int marginVertical = ScreenMetrics.screenHeight * 10 / 1136;
		int panelHeight = viewHeight - titleHeight;
		int captionHeight = ScreenMetrics.screenHeight * 13 / 1136;
		int barHeight = ScreenMetrics.screenHeight * 15 / 1136;
		// The copy row splits the width left after three margins 25/50/25 among the label, the
		// target selector and the button.
		int col0Width = (int) ((viewWidth - margin * 3) * 0.25);
		int col1Width = (int) ((viewWidth - margin * 3) * 0.5);
		int col2Width = (int) ((viewWidth - margin * 3) * 0.25);
		int contentWidth = viewWidth - margin * 2;
		int panelY = titleHeight;
		if (motionPanel != null) {
			motionPanel.removeAllViews();
			removeView(motionPanel);
			motionPanel = null;
		}
		motionPanel = addLayout(getContext(), this, viewWidth,
				panelHeight, 0, panelY);
		motionPanel.setBackgroundColor(Color.WHITE);
		scheduleChannelDrop = addDropView(getContext(), motionPanel, contentWidth,
				rowHeight, contentWidth, true, margin,
				(itemHeight - rowHeight) / 2 + 0, 2, list.size());
		scheduleChannelDrop.setValues(list);
		scheduleChannelDrop.selectById(list.get(0).id);
		// Tag 2302 makes a channel change store the bars for the old channel before loading the
		// new one.
		scheduleChannelDrop.setTag(Integer.valueOf(2302));
		scheduleChannelDrop.setItemInterface(dropViewListener);
		int y = itemHeight + 0;
		scheduleBars = new TimeRangeView[7];
		String[] weekDays = {
				getContext().getString(R.string.Configure_Schedule_Week_Sun),
				getContext().getString(R.string.Configure_Schedule_Week_Mon),
				getContext().getString(R.string.Configure_Schedule_Week_Tue),
				getContext().getString(R.string.Configure_Schedule_Week_Wed),
				getContext().getString(R.string.Configure_Schedule_Week_Thu),
				getContext().getString(R.string.Configure_Schedule_Week_Fri),
				getContext().getString(R.string.Configure_Schedule_Week_Sat) };
		for (int day = 0; day < 7; day++) {
			addTextView(getContext(), motionPanel, weekDays[day], contentWidth,
					captionHeight, margin, y, 1);
			y += captionHeight;
			// Each bar is indented by a tenth of the content width. For contentWidth 620 that is
			// 62, which leaves a bar 558 wide.
			int indent = contentWidth / 10;
			scheduleBars[day] = createTimeRangeView(getContext(), motionPanel,
					contentWidth - indent, barHeight, margin + indent, y, 1);
			y += barHeight;
		}
		// Channel 0 is shown first, matching the selector's first entry selected above.
		scheduleChannel = 0;
		loadSchedule(0);
		y += (itemHeight - rowHeight) / 2;
		addTextView(getContext(), motionPanel, "", 0, 0, 0, lineWidth,
				lineHeight, margin, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		y += lineHeight;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Schedule_Copy_Action), Color.BLACK,
				ScreenMetrics.titleTextSize, Gravity.CENTER_VERTICAL, contentWidth,
				itemHeight, margin, y, 1);
		y += itemHeight;
		addTextView(getContext(), motionPanel, "", 0, 0, 0,
				ScreenMetrics.screenWidth, lineHeight, 0, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		y += lineHeight;
		addTextView(getContext(), motionPanel, getContext().getString(
				R.string.Configure_Schedule_Copy_Apply), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, col0Width,
				itemHeight, margin, y, 1);
		copyTargetDrop = addDropView(getContext(), motionPanel, col1Width,
				rowHeight, col1Width, true, col0Width + margin,
				y + (itemHeight - rowHeight) / 2, 2, copyList.size());
		RoundTextButton copyButton = new RoundTextButton(getContext());
		copyButton.setLayoutParams(new AbsoluteLayout.LayoutParams(col2Width,
				rowHeight, col0Width + col1Width + margin * 2,
				(itemHeight - rowHeight) / 2 + y));
		copyButton.setCombinedStyle(
				getContext().getResources().getColor(R.color.common_button_click), getContext().getResources().getColor(R.color.common_button_click),
				getContext().getString(R.string.Configure_Schedule_Copy_Action),
				-1, ScreenMetrics.textSize, 5, 225);
		motionPanel.addView(copyButton);
		copyButton.setTouch(true);
		// Copy only rewrites configBytes; nothing reaches the device until the schedule is saved.
		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				copySchedule();
			}
		});
		y += itemHeight;
		addTextView(getContext(), motionPanel, "", 0, 0, 0, lineWidth,
				lineHeight, margin, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		// Tag 2303 has no branch in onDropViewValueChanged, so the chosen target only matters when
		// copy is pressed.
		copyTargetDrop.setValues(copyList);
		copyTargetDrop.selectById(copyList.get(0).id);
		copyTargetDrop.setTag(Integer.valueOf(2303));
		copyTargetDrop.setItemInterface(dropViewListener);
		copyTargetDrop.setDirection(1);
		y += rowHeight + marginVertical;
		addTextView(getContext(), motionPanel, "", contentWidth, rowHeight * 5, 0, y, 1);
		hideLoading(AlarmConfigView.this);
	}

	// each hour is a 60-bit mask, one bit per minute
	private void loadSchedule(int channel) {
		// Reads the given channel's week from configBytes at channel * WeekSchedule.size() and
		// rebuilds the seven bars from each day's 24 hour masks. For hour 9 with mask 0b101,
		// minutes 540 and 542 are selected.
		WeekSchedule schedule = PacketCodec.readWeekSchedule(configBytes,
				channel * WeekSchedule.size());
		for (int day = 0; day < 7; day++) {
			scheduleBars[day].clear();
			for (int hour = 0; hour < 24; hour++) {
				long minutes = schedule.days[day].hours[hour];
				for (int minute = 0; minute < 60; minute++) {
					if ((minutes >> minute & 1L) == 1L) {
						int start = hour * 60 + minute;
						scheduleBars[day].setMinuteSelected(start, 1);
					}
				}
			}
			// Selections are committed once per day, after all of that day's minutes have been
			// marked.
			scheduleBars[day].commitSelection();
		}
	}

	/**
	 * Copies the bars on screen to one channel or to all channels of the current schedule
	 * category. Id 0 writes every channel and id n writes channel n - 1; a negative id does
	 * nothing. The writes stay in configBytes until saveSchedule sends them.
	 */
	private void copySchedule() {
		int target = copyTargetDrop.getSelectedId();
		if (target == 0) {
			int count;
			if (currentAlarmType == AlarmOutSchedule) {
				count = session.alarmOutCount;
			} else if (currentAlarmType == AlarmMotionSchedule) {
				count = session.channelCount;
			} else if (currentAlarmType == AlarmSensorSchedule) {
				count = session.sensorCount;
			} else {
				// Categories other than the three schedules copy to no channel.
				count = 0;
			}
			for (int i = 0; i < count; i++) {
				storeSchedule(i);
			}
		} else if (target > 0) {
			target--;
			storeSchedule(target);
		}
	}

	/**
	 * Reads the stored week of the given channel, replaces its 7 × 24 hour masks from the bars,
	 * and writes the week back at the same offset in configBytes. For example, selected minutes
	 * 600 and 601 give hour 10 the mask 0b11 = 3.
	 */
	private void storeSchedule(int channel) {
		WeekSchedule schedule = PacketCodec.readWeekSchedule(configBytes,
				WeekSchedule.size() * channel);
		for (int day = 0; day < 7; day++) {
			for (int hour = 0; hour < 24; hour++) {
				long minutes = 0L;
				for (int minute = 0; minute < 60; minute++) {
					if (scheduleBars[day].isMinuteSelected(hour * 60 + minute)) {
						minutes |= 1L << minute;
					}
				}
				schedule.days[day].hours[hour] = minutes;
			}
		}
		PacketCodec.write(schedule, configBytes, channel * WeekSchedule.size());
	}

	/**
	 * Switches a page between per-row and all-rows editing. With isAll true, the row widgets are
	 * disabled and greyed and the all-row controls are enabled; false does the reverse. Only the
	 * motion and sensor categories have an all row, so other categories are left untouched.
	 */
	private void setChannelsEnabled(boolean isAll) {
		if (currentAlarmType == AlarmMotion) {
			for (int i = 0; i < session.channelCount; i++) {
				motionCheckBoxes[i].setEnabled(!isAll);
				motionDropViews[i].setTextEnabled(!isAll);
				motionSetLabels2[i].setEnabled(!isAll);
				motionSetLabels2[i].setTextColor(getTextColor(isAll));
				motionSetLabels[i].setEnabled(!isAll);
				motionSetLabels[i].setTextColor(getTextColor(isAll));
			}
			motionAllEnableCheck.setEnabled(isAll);
			motionAllHoldTimeDrop.setTextEnabled(isAll);
		} else if (currentAlarmType == AlarmSensor) {
			for (int i = 0; i < session.sensorCount; i++) {
				// Only the rows that were built are touched, using the same online test as
				// showSensorPage, because the other entries are null.
				if (i < session.sensorCount - session.digitalChannelCount
						|| i >= session.sensorCount - session.digitalChannelCount && ipcSensorStates != null
								&& ipcSensorStates[i - (session.sensorCount - session.digitalChannelCount)].status == 1) {
					sensorEnableChecks[i].setEnabled(!isAll);
					sensorNameEdits[i].setEnabled(!isAll);
					sensorTypeDropViews[i].setTextEnabled(!isAll);
					sensorHoldTimeDropViews[i].setTextEnabled(!isAll);
					sensorSetLabels[i].setEnabled(!isAll);
					sensorSetLabels[i].setTextColor(getTextColor(isAll));
				}
			}
			sensorAllEnableCheck.setEnabled(isAll);
			allTypeDrop.setTextEnabled(isAll);
			allHoldTimeDrop.setTextEnabled(isAll);
			allTriggerLabel.setEnabled(isAll);
			// The all-sensors trigger link is black when usable, so the colour helper gets the
			// inverse of its disabled state.
			allTriggerLabel.setTextColor(getTextColor(!isAll));
		}
	}

	/**
	 * Opens the motion area editor for one channel over the motion page. It shows channel and
	 * sensitivity selectors, live video from that channel, and a MotionAreaView grid placed over
	 * the video. motionAreaSettings must already be loaded, and edits stay in memory until
	 * saveMotionArea copies them back.
	 */
	private void showAreaPage(int channel) {
		if (areaPanel != null) {
			areaPanel.removeAllViews();
			removeView(areaPanel);
			areaPanel = null;
		}
		showWithTitle(getContext().getString(R.string.Configure_Alarm_Motion_Area));
		selectedAreaIndex = channel;
		int screenWidth = ScreenMetrics.screenWidth;
		int marginVertical = ScreenMetrics.screenHeight * 10 / 1136;
		int panelY = titleHeight;
		int imageSize = ScreenMetrics.screenHeight * 50 / 1136;
		int panelHeight = viewHeight - panelY;
		areaPanel = addLayout(getContext(), this, viewWidth,
				panelHeight, 0, panelY);
		areaPanel.setBackgroundColor(Color.WHITE);
		addTextView(getContext(), areaPanel, getContext().getString(
				R.string.No_Use_Trigger_ToPtz), Color.BLACK, ScreenMetrics.titleTextSize,
				Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.WRAP_CONTENT,
				itemHeight, marginSmall, 0, 1);
		int y = itemHeight + 0;
		addTextView(getContext(), areaPanel, "", 0, 0, 0, ScreenMetrics.screenWidth,
				lineHeight, 0, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		y += lineHeight;
		ArrayList<OptionItem> list = new ArrayList<OptionItem>();
		for (int i = 0; i < session.channelCount; i++) {
			OptionItem item = new OptionItem();
			item.id = i;
			item.text = getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + (item.id + 1);
			list.add(item);
		}
		int labelWidth = (int) ((viewWidth - marginSmall * 2) * 0.5);
		int dropHeight = ScreenMetrics.screenHeight * 50 / 1136;
		int dropWidth = (int) ((viewWidth - marginSmall * 2) * 0.5);
		addTextView(getContext(), areaPanel, getContext().getString(
				R.string.Configure_Alarm_Trigger_Ptz_Channel), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth,
				itemHeight, marginSmall, y + (itemHeight - rowHeight) / 2, 1);
		areaChannelDropView = addDropView(getContext(), areaPanel, dropWidth,
				rowHeight, dropWidth, true, (int) (viewWidth * 0.5),
				y + (itemHeight - rowHeight) / 2, 2, list.size());
		areaChannelDropView.setValues(list);
		// The list is in channel order with id equal to the index, so list.get(channel) is that
		// channel's entry.
		areaChannelDropView.selectById(list.get(channel).id);
		// Tag 2300 routes channel changes to onDropViewValueChanged, which saves the old channel's
		// grid before loading the new one.
		areaChannelDropView.setTag(Integer.valueOf(2300));
		areaChannelDropView.setItemInterface(dropViewListener);
		y += itemHeight;
		addTextView(getContext(), areaPanel, "", 0, 0, 0, lineWidth,
				lineHeight, marginSmall, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		y += lineHeight;
		ArrayList<OptionItem> sensitivityList = new ArrayList<OptionItem>();
		// Eight sensitivity levels, ids 0 to 7, shown to the user as 1 to 8.
		for (int i = 0; i < 8; i++) {
			OptionItem item = new OptionItem();
			item.id = i;
			item.text = Integer.toString(item.id + 1);
			sensitivityList.add(item);
		}
		addTextView(getContext(), areaPanel, getContext().getString(
				R.string.Configure_Alarm_AreaSet_Sensitivity), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth,
				rowHeight, marginSmall, y + (itemHeight - rowHeight) / 2, 1);
		areaSensitivityDropView = addDropView(getContext(), areaPanel,
				dropWidth, rowHeight, dropWidth, true, (int) (viewWidth * 0.5),
				y + (itemHeight - rowHeight) / 2, 2, sensitivityList.size());
		areaSensitivityDropView.setValues(sensitivityList);
		areaSensitivityDropView.selectById(motionAreaSettings[channel].sensitivity);
		// Tag 2301 has no branch in onDropViewValueChanged; the sensitivity is read when saving or
		// switching channel.
		areaSensitivityDropView.setTag(Integer.valueOf(2301));
		areaSensitivityDropView.setItemInterface(dropViewListener);
		y += itemHeight;
		addTextView(getContext(), areaPanel, "", 0, 0, 0, ScreenMetrics.screenWidth,
				lineHeight, 0, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		int areaY = y + lineHeight + marginSmall * 4;
		int areaWidth = viewWidth - marginSmall * 2;
		// The video area is two thirds as tall as it is wide.
		int maxHeight = areaWidth * 2 / 3;
		// round the area down to whole grid cells
		int areaHeight = maxHeight - maxHeight % motionAreaSettings[channel].grid.rows;
		// Each dimension is trimmed to a multiple of its grid count so that cells are a whole
		// number of pixels. A width of 600 with 22 columns drops 600 % 22 = 6 to give 594, and a
		// height of 400 with 18 rows becomes 396.
		int gridWidth = areaWidth - areaWidth % motionAreaSettings[channel].grid.columns;
		player = new VideoView(getContext(), null);
		// The player is one pixel taller than the grid overlay placed at the same position.
		player.setParams(new AbsoluteLayout.LayoutParams(gridWidth,
				areaHeight + 1, marginSmall, areaY));
		player.setBackgroundColor(Color.GRAY);
		player.relayout();
		areaPanel.addView(player);
		addOkCancelButtons(areaPanel, 2100, 2101, onAreaOkCancelClick);
		ProgressBar bar = new UIProgressBar(getContext());
		bar.setVisibility(View.INVISIBLE);
		// A 40-pixel progress bar, hidden at first and centred on the video area.
		areaPanel.addView(bar, new AbsoluteLayout.LayoutParams(40, 40,
				marginSmall + gridWidth / 2 - 20, areaHeight / 2 - 20 + areaY));
		// Player indexes are 1-based channel numbers; closeAreaPanel and the channel switch stop
		// players using the same numbering.
		startPlayer(channel + 1);
		areaImageView = new MotionAreaView(getContext());
		areaImageView.setLayoutParams(new AbsoluteLayout.LayoutParams(gridWidth,
				areaHeight, marginSmall, areaY));
		areaImageView.setGrid(motionAreaSettings[channel].grid.rows,
				motionAreaSettings[channel].grid.columns);
		// The overlay reads this channel's stored cell bytes through a stream.
		ByteArrayInputStream stream = new ByteArrayInputStream(
				motionAreaSettings[channel].grid.data);
		areaImageView.setValues(stream);
		areaPanel.addView(areaImageView);
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Adds a bottom bar to a panel that starts below the title: a divider, then cancel on the left
	 * half and OK on the right half. Each button is tagged so that one listener can tell them
	 * apart. y is panel-relative, one itemHeight above the panel's bottom edge.
	 */
	private void addOkCancelButtons(ViewGroup group, int okTag, int cancelTag,
			View.OnClickListener listener) {
		int y = viewHeight - titleHeight - itemHeight;
		addTextView(getContext(), group, "", 0, 0, 0, ScreenMetrics.screenWidth,
				lineHeight, 0, y - lineHeight, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		TextView okView = addTextView(getContext(), group,
				getContext().getString(R.string.Configure_Alarm_Trigger_OK),
				getContext().getResources().getColor(R.color.common_button_click),
				ScreenMetrics.titleTextSize, Gravity.CENTER, ScreenMetrics.screenWidth / 2,
				itemHeight, ScreenMetrics.screenWidth / 2, y, 1);
		okView.setTag(Integer.valueOf(okTag));
		okView.setOnClickListener(listener);
		okView.setBackgroundResource(R.drawable.cfg_btn_click);
		TextView cancelView = addTextView(getContext(), group,
				getContext().getString(R.string.Free_Version_Alert_Cancel),
				getContext().getResources().getColor(R.color.common_text),
				ScreenMetrics.titleTextSize, Gravity.CENTER, ScreenMetrics.screenWidth / 2,
				itemHeight, 0, y, 1);
		cancelView.setTag(Integer.valueOf(cancelTag));
		cancelView.setOnClickListener(listener);
		cancelView.setBackgroundResource(R.drawable.cfg_btn_click);
	}


	/**
	 * Opens the trigger page of an other-alarm row. The tag is the alarm index from 0 to 3, and
	 * the category page is hidden while the trigger page is open.
	 */
	private View.OnClickListener onTriggerButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (motionPanel != null) {
				motionPanel.setVisibility(View.INVISIBLE);
			}
			showLoading(getContext(), AlarmConfigView.this, viewWidth,
					viewHeight, 0, 0);
			showOtherTriggerPage(((Integer) view.getTag()).intValue());
		}
	};
	/**
	 * Routes the "set" links of the motion, video-loss and sensor pages by tag range. With 8
	 * channels, tags 2000 to 2007 open channel trigger pages and 2600 to 2607 open area pages;
	 * sensor tags start at 2401 and are tested after those. The all-sensors tag is passed on
	 * unchanged as the index so that showTriggerPage can recognize it. The page underneath is
	 * hidden after the subpage is built.
	 */
	private View.OnClickListener onItemButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if ((Integer) view.getTag() >= 2000
					&& (Integer) view.getTag() < session.channelCount + 2000) {
				int index = (Integer) view.getTag() - 2000;
				showLoading(getContext(), AlarmConfigView.this, viewWidth,
						viewHeight, 0, 0);
				showTriggerPage(index);
			} else if ((Integer) view.getTag() >= 2600
					&& (Integer) view.getTag() < session.channelCount + 2600) {
				int index = (Integer) view.getTag() - 2600;
				showLoading(getContext(), AlarmConfigView.this, viewWidth,
						viewHeight, 0, 0);
				showAreaPage(index);
			} else if ((Integer) view.getTag() >= 2401
					&& (Integer) view.getTag() < session.sensorCount + 2401) {
				int index = (Integer) view.getTag() - 2401;
				showLoading(getContext(), AlarmConfigView.this, viewWidth,
						viewHeight, 0, 0);
				showTriggerPage(index);
			} else if ((Integer) view.getTag() == session.sensorCount + 2401) {
				int index = session.sensorCount + 2401;
				showLoading(getContext(), AlarmConfigView.this, viewWidth,
						viewHeight, 0, 0);
				showTriggerPage(index);
			}
			if (motionPanel != null) {
				motionPanel.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Builds the trigger page for one channel or sensor, or for all sensors. It shows buzzer,
	 * full-screen channel, email, alarm-output grid, record grid and PTZ actions, all read from
	 * the shared arrays at index. triggerIndex keeps the original value, so saveTriggerPage knows
	 * whether to write one slot or every sensor.
	 */
	private void showTriggerPage(int index) {
		showWithTitle(getContext().getString(R.string.Configure_Alarm_Motion_Trigger));
		if (triggerPanel != null) {
			triggerPanel.removeAllViews();
			removeView(triggerPanel);
			triggerPanel = null;
		}
		triggerIndex = index;
		// the "all sensors" entry edits the first sensor's values
		if (triggerIndex == session.sensorCount + 2401) {
			index = 0;
		}
		int margin = (int) (ScreenMetrics.screenWidth * 10 / 640.0F);
		int marginVertical = ScreenMetrics.screenHeight * 10 / 1136;
		int panelHeight = viewHeight - titleHeight;
		triggerPanel = addLayout(getContext(), this, viewWidth,
				panelHeight, 0, titleHeight);
		triggerPanel.setBackgroundColor(Color.WHITE);
		addTextView(getContext(), triggerPanel, getContext().getString(
				R.string.No_Use_Trigger_ToPtz), Color.BLACK, ScreenMetrics.textSize,
				Gravity.CENTER_VERTICAL, viewWidth, rowHeight, marginSmall,
				itemHeight - rowHeight + 0, 1);
		int y = itemHeight + 0;
		addTextView(getContext(), triggerPanel, "", 0, 0, 0, ScreenMetrics.screenWidth,
				lineHeight, 0, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		y += lineHeight;
		int scrollHeight = panelHeight - y;
		ScrollView scrollView = addScrollView(getContext(), triggerPanel,
				viewWidth, scrollHeight, 0, y, 1);
		BaseView contentView = addLayout(getContext(), scrollView,
				viewWidth, scrollHeight, 0, 0);
		int labelWidth = (int) ((viewWidth - marginSmall * 2) * 0.5);
		int dropWidth = (int) ((viewWidth - marginSmall * 2) * 0.5);
		// For the all-sensors sentinel the title is the "all" label; otherwise it shows the index
		// plus one.
		String channelTitle = getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + " "
				+ (triggerIndex + 1);
		String title = triggerIndex == session.sensorCount + 2401
				? getContext().getString(R.string.Configure_Alarm_Trigger_ALL) : channelTitle;
		addTextView(getContext(), contentView, title, Color.BLACK,
				ScreenMetrics.titleTextSize, Gravity.CENTER_VERTICAL,
				ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, marginSmall,
				itemHeight + 0 - rowHeight, 1);
		int rowY = itemHeight + 0;
		addTextView(getContext(), contentView, "", 0, 0, 0, ScreenMetrics.screenWidth,
				lineHeight, 0, rowY, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		rowY += lineHeight;
		addTextView(getContext(), contentView, getContext().getString(
				R.string.Configure_Alarm_Trigger_Buzzer), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth,
				itemHeight, marginSmall, rowY, 1);
		triggerBuzzerCheck = addSwitch(getContext(), contentView, "",
				buzzerStates[index] == 1, 1, checkBoxHeight, checkBoxWidth,
				ScreenMetrics.screenWidth - marginSmall - checkBoxHeight,
				rowY + (itemHeight - checkBoxWidth) / 2, 1);
		rowY += itemHeight;
		addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
				lineHeight, marginSmall, rowY, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		rowY += lineHeight;
		ArrayList<OptionItem> list = new ArrayList<OptionItem>();
		// Full-screen options: id 0 means none, and id n means channel n.
		for (int i = 0; i <= session.channelCount; i++) {
			OptionItem item = new OptionItem();
			item.id = i;
			item.text = i == 0 ? getContext().getString(R.string.Configure_Alarm_Trigger_FS_None)
					: getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Channel) + i;
			list.add(item);
		}
		addTextView(getContext(), contentView, getContext().getString(
				R.string.Configure_Alarm_Trigger_Show_FS), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth,
				itemHeight, marginSmall, rowY, 1);
		fullScreenDrop = addDropView(getContext(), contentView, dropWidth,
				rowHeight, dropWidth, true, labelWidth + marginSmall,
				rowY + (itemHeight - rowHeight) / 2, 2, list.size());
		fullScreenDrop.setValues(list);
		fullScreenDrop.selectById(list.get(0).id);
		fullScreenDrop.setItemInterface(dropViewListener);
		fullScreenDrop.setTag(Integer.valueOf(1));
		// The lowest set bit picks the channel shown. A mask of 0b100 selects id 3, and a zero
		// mask leaves "none" selected.
		long fullScreenMask = fullScreenMasks[index];
		for (int i = 0; i < session.channelCount; i++) {
			if ((fullScreenMask >> i & 1L) == 1L) {
				fullScreenDrop.selectById(i + 1);
				break;
			}
		}
		rowY += itemHeight;
		addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
				lineHeight, marginSmall, rowY, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		rowY += lineHeight;
		addTextView(getContext(), contentView, getContext().getString(
				R.string.Configure_Alarm_Trigger_Email), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth,
				itemHeight, marginSmall, rowY, 1);
		triggerEmailCheck = addSwitch(getContext(), contentView, "",
				emailStates[index] == 1, 1, checkBoxHeight, checkBoxWidth,
				ScreenMetrics.screenWidth - marginSmall - checkBoxHeight,
				rowY + (itemHeight - checkBoxWidth) / 2, 1);
		rowY += itemHeight;
		addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
				lineHeight, marginSmall, rowY, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		rowY += lineHeight;
		// The alarm-output grid appears only when outputs exist; saveTriggerPage reads it back
		// under the hasAlarmOutput check.
		if (session.alarmOutCount > 0 && session.getServerClient().hasAlarmOutput()) {
			addTextView(getContext(), contentView, getContext().getString(
					R.string.Configure_Alarm_Trigger_ToAlarmOut), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER_VERTICAL,
					ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight, marginSmall,
					rowY, 1).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			int selectY = rowY + (itemHeight + iconPadding);
			int cellSpacing = (ScreenMetrics.screenWidth - marginSmall * 2
					- channelColumns * channelCellWidth) / (channelColumns - 1);
			int rows = session.alarmOutCount / channelColumns;
			int rest = session.alarmOutCount % channelColumns;
			int cellWidth = (viewWidth - margin * (channelColumns + 1)) / channelColumns;
			alarmOutSelectView = addChannelGrid(getContext(), contentView,
					channelColumns, session.alarmOutCount,
					ScreenMetrics.screenWidth - marginSmall * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT, marginSmall, selectY, 1);
			int lineY = (int) (selectY + (alarmOutSelectView.getChannelViewHeight() + iconPadding));
			// The grid takes a map from output index to selected state, one entry per output, read
			// from the mask bits.
			HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			for (int i = 0; i < session.alarmOutCount; i++) {
				if ((alarmOutMasks[index] >> i & 1L) == 1L) {
					map.put(i, true);
				} else {
					map.put(i, false);
				}
			}
			alarmOutSelectView.setSelectedList(map);
			addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
					lineHeight, marginSmall, lineY, 1).setBackgroundColor(
					getContext().getResources().getColor(R.color.common_line));
			rowY = lineY + lineHeight;
		}
		// Video loss has no record link, so its page skips the record grid and saveTriggerPage
		// skips recordMasks.
		if (currentAlarmType != AlarmVideoLoss) {
			addTextView(getContext(), contentView, getContext().getString(
					R.string.Configure_Alarm_Trigger_ToRecord), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER_VERTICAL,
					ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, marginSmall,
					rowY, 1);
			int selectY = rowY + (rowHeight + iconPadding);
			int cellSpacing = (ScreenMetrics.screenWidth - marginSmall * 2
					- channelColumns * channelCellWidth) / (channelColumns - 1);
			int rows = session.channelCount / channelColumns;
			int rest = session.channelCount % channelColumns;
			int cellWidth = (viewWidth - margin * (channelColumns + 1)) / channelColumns;
			recordSelectView = addChannelGrid(getContext(), contentView,
					channelColumns, session.channelCount,
					ScreenMetrics.screenWidth - marginSmall * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT, marginSmall, selectY, 1);
			int lineY = (int) (selectY + (recordSelectView.getChannelViewHeight() + iconPadding));
			HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			for (int i = 0; i < session.channelCount; i++) {
				if ((recordMasks[index] >> i & 1L) == 1L) {
					map.put(i, true);
				} else {
					map.put(i, false);
				}
			}
			recordSelectView.setSelectedList(map);
			addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
					lineHeight, marginSmall, lineY, 1).setBackgroundColor(
					getContext().getResources().getColor(R.color.common_line));
			rowY = lineY + lineHeight;
		}
		// PTZ actions are offered only on devices without IP recording, matching saveMotion and
		// saveSensor, which send PTZ links only in that case.
		if (!session.getServerClient().supportsIpRecord()) {
			String[] ptzTypes = {
					getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_NOTrigger),
					getContext().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_Preset),
					getContext().getString(R.string.LiveView_Ptz_Cruise),
					getContext().getString(R.string.Configure_PTZ_Advanced_UI_Track) };
			ArrayList<OptionItem> ptzTypeOptions = new ArrayList<OptionItem>();
			// IP channels offer no track option
			ArrayList<OptionItem> ptzTypeOptionsNoTrack = new ArrayList<OptionItem>();
			// Option ids 0 none, 1 preset, 2 cruise and 3 track are the values that
			// saveTriggerPage and onDropViewValueChanged switch on; the list without track holds
			// the first three of the same items.
			for (int i = 0; i < ptzTypes.length; i++) {
				OptionItem item = new OptionItem();
				item.id = i;
				item.text = ptzTypes[i];
				ptzTypeOptions.add(item);
				if (i < ptzTypes.length - 1) {
					ptzTypeOptionsNoTrack.add(item);
				}
			}
			int col0Width = (int) (viewWidth * 0.1);
			int col1Width = (int) ((viewWidth - col0Width - marginSmall * 3) * 0.5);
			int col2Width = (int) ((viewWidth - col0Width - marginSmall * 3) * 0.5);
			addTextView(getContext(), contentView, getContext().getString(
					R.string.Configure_Alarm_Trigger_ToPtz), Color.BLACK,
					ScreenMetrics.titleTextSize, Gravity.CENTER_VERTICAL,
					ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, marginSmall,
					itemHeight - rowHeight + rowY, 1);
			int headerY = rowY + itemHeight;
			addTextView(getContext(), contentView, "", 0, 0, 0,
					ScreenMetrics.screenWidth, lineHeight, 0, headerY, 1)
					.setBackgroundColor(getContext().getResources().getColor(
							R.color.common_line));
			headerY += lineHeight;
			addTextView(getContext(), contentView, getContext().getString(
					R.string.Configure_Alarm_Trigger_Ptz_Channel), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER, col0Width, rowHeight,
					marginSmall, itemHeight + headerY - rowHeight, 1);
			addTextView(getContext(), contentView, getContext().getString(
					R.string.Configure_Alarm_Trigger_Ptz_Type), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER, col1Width, rowHeight,
					col0Width + marginSmall, headerY + (itemHeight - rowHeight), 1)
					.setGravity(Gravity.CENTER);
			int col2X = col0Width + col1Width;
			addTextView(getContext(), contentView, getContext().getString(
					R.string.Configure_Alarm_Trigger_Ptz_NO), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER, col2Width, rowHeight,
					col2X + marginSmall * 2, itemHeight + headerY - rowHeight, 1);
			int headerLineY = headerY + itemHeight;
			addTextView(getContext(), contentView, "", 0, 0, 0,
					ScreenMetrics.screenWidth, lineHeight, 0, headerLineY, 1)
					.setBackgroundColor(getContext().getResources().getColor(
							R.color.common_line));
			rowY = headerLineY + lineHeight;
			ptzTypeDropViews = new DropView[session.channelCount];
			ptzNumberDropViews = new DropView[session.channelCount];
			// Local channels come first and are the only ones offered the track option; the
			// remaining rows use the list without it.
			for (int ch = 0; ch < session.digitalChannelCount + session.localChannelCount; ch++) {
				addTextView(getContext(), contentView, Integer.toString(ch + 1),
						Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER,
						col0Width, itemHeight, marginSmall, rowY, 1);
				int size;
				if (ch < session.localChannelCount) {
					size = ptzTypeOptions.size();
				} else {
					size = ptzTypeOptionsNoTrack.size();
				}
				ptzTypeDropViews[ch] = addDropView(getContext(), contentView,
						col1Width, rowHeight, col1Width, true,
						col0Width + marginSmall, rowY + (itemHeight - rowHeight) / 2,
						1, size);
				ptzTypeDropViews[ch].setValues(ch < session.localChannelCount
						? ptzTypeOptions : ptzTypeOptionsNoTrack);
				// Each row starts at "none" and is then moved to the stored link type below.
				ptzTypeDropViews[ch].selectById(ptzTypeOptions.get(0).id);
				ptzTypeDropViews[ch].setItemInterface(dropViewListener);
				// Tag 2200 + channel makes a type change refill this row's number list.
				ptzTypeDropViews[ch].setTag(Integer.valueOf(ch + 2200));
				ptzNumberDropViews[ch] = addDropView(getContext(), contentView,
						col2Width, rowHeight, col2Width, true,
						col2X + marginSmall * 2, rowY + (itemHeight - rowHeight) / 2,
						2, 4);
				ptzNumberDropViews[ch].setItemInterface(dropViewListener);
				// Tag 1 makes number selections a no-op in onDropViewValueChanged.
				ptzNumberDropViews[ch].setTag(Integer.valueOf(1));
				int lineY = rowY + itemHeight;
				addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
						lineHeight, marginSmall, lineY, 1).setBackgroundColor(
						getContext().getResources().getColor(R.color.common_line));
				rowY = lineY + lineHeight;
				// The stored link for this source and channel is at channelCount * index + ch.
				// When several flags are set, preset takes precedence over cruise, and cruise over
				// track.
				if (ptzLinks[session.channelCount * index + ch].presetEnabled == 1) {
					ptzTypeDropViews[ch].selectById(ptzTypeOptions.get(1).id);
					ArrayList<OptionItem> presets = getPresetOptions(ch);
					ptzNumberDropViews[ch].setValues(presets);
					ptzNumberDropViews[ch].selectById(ptzLinks[session.channelCount * index + ch].preset);
				} else if (ptzLinks[session.channelCount * index + ch].cruiseEnabled == 1) {
					ptzTypeDropViews[ch].selectById(ptzTypeOptions.get(2).id);
					ArrayList<OptionItem> cruises = getCruiseOptions(ch);
					// A channel with no cruises gets a single "none" entry with id 0.
					if (cruises.size() <= 0) {
						OptionItem item = new OptionItem();
						item.id = 0;
						item.text = getContext().getString(R.string.Configure_Alarm_Trigger_FS_None);
						ArrayList<OptionItem> noneList = new ArrayList<OptionItem>();
						noneList.add(item);
						ptzNumberDropViews[ch].setValues(noneList);
						ptzNumberDropViews[ch].selectById(noneList.get(0).id);
					} else {
						ptzNumberDropViews[ch].setValues(cruises);
						ptzNumberDropViews[ch].selectById(ptzLinks[session.channelCount * index + ch].cruise);
					}
				} else if (ptzLinks[session.channelCount * index + ch].trackEnabled == 1) {
					ptzTypeDropViews[ch].selectById(ptzTypeOptions.get(3).id);
					// Track has a single choice, shown as 1 with id 0.
					OptionItem item = new OptionItem();
					item.id = 0;
					item.text = "1";
					ArrayList<OptionItem> trackList = new ArrayList<OptionItem>();
					trackList.add(item);
					ptzNumberDropViews[ch].setValues(trackList);
					ptzNumberDropViews[ch].selectById(trackList.get(0).id);
				} else {
					// No PTZ action is set, so the number selector stays disabled.
					ptzNumberDropViews[ch].setTextEnabled(false);
				}
				// The row for the page's own index is locked, so that entry keeps its loaded
				// action.
				if (ch == index) {
					ptzTypeDropViews[ch].setTextEnabled(false);
					ptzNumberDropViews[ch].setTextEnabled(false);
				}
			}
		}
		// Spacer below the last section, then the OK and cancel bar, tagged 2001 and 2002 for
		// onTriggerOkCancelClick.
		addTextView(getContext(), contentView, "", viewWidth, itemHeight, 0, rowY, 1);
		addOkCancelButtons(triggerPanel, 2001, 2002, onTriggerOkCancelClick);
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Trigger page for one other-alarm index. It shows buzzer, email (for disk full and disk
	 * read/write error only), the alarm-output grid and, for disk full, the shortage threshold.
	 * Values come from slot index of the shared arrays, and saveTriggerItem writes the same slot
	 * back.
	 */
	private void showOtherTriggerPage(int index) {
		if (triggerPanel != null) {
			triggerPanel.removeAllViews();
			removeView(triggerPanel);
			triggerPanel = null;
		}
		showWithTitle(getContext().getString(R.string.Configure_Alarm_Motion_Trigger));
		triggerIndex = index;
		int margin = (int) (ScreenMetrics.screenWidth * 10 / 640.0F);
		int marginVertical = ScreenMetrics.screenHeight * 10 / 1136;
		int imageSize = ScreenMetrics.screenHeight * 50 / 1136;
		int panelHeight = viewHeight - titleHeight;
		triggerPanel = addLayout(getContext(), this, viewWidth,
				panelHeight, 0, titleHeight);
		triggerPanel.setBackgroundColor(Color.WHITE);
		String title;
		if (index == 0) {
			title = getContext().getString(R.string.diskFull);
		} else if (index == 1) {
			title = getContext().getString(R.string.ipConflict);
		} else if (index == 2) {
			title = getContext().getString(R.string.Configure_Alarm_OtherA_Type_Net);
		} else {
			title = getContext().getString(R.string.diskRWError);
		}
		addTextView(getContext(), triggerPanel, title, Color.BLACK,
				ScreenMetrics.titleTextSize, Gravity.CENTER_VERTICAL,
				ViewGroup.LayoutParams.WRAP_CONTENT, rowHeight, marginSmall, 0, 1);
		int y = 0 + itemHeight;
		addTextView(getContext(), triggerPanel, "", 0, 0, 0, ScreenMetrics.screenWidth,
				lineHeight, 0, y, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		y += lineHeight;
		int scrollHeight = panelHeight - y;
		ScrollView scrollView = addScrollView(getContext(), triggerPanel,
				viewWidth, scrollHeight, 0, y, 1);
		BaseView contentView = addLayout(getContext(), scrollView,
				viewWidth, scrollHeight, 0, 0);
		int labelWidth = (int) ((viewWidth - marginSmall * 2) * 0.5);
		int dropWidth = (int) ((viewWidth - marginSmall * 2) * 0.5);
		addTextView(getContext(), contentView, getContext().getString(
				R.string.Configure_Alarm_Trigger_Buzzer), Color.BLACK,
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth,
				itemHeight, marginSmall, 0, 1).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		otherBuzzerCheck = addSwitch(getContext(), contentView, "",
				buzzerStates[index] == 1, 1, checkBoxHeight, checkBoxWidth,
				ScreenMetrics.screenWidth - marginSmall - checkBoxHeight,
				(itemHeight - checkBoxWidth) / 2 + 0, 1);
		int rowY = itemHeight + 0;
		addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
				lineHeight, marginSmall, rowY, 1).setBackgroundColor(
				getContext().getResources().getColor(R.color.common_line));
		rowY += lineHeight;
		if (index == 0 || index == 3) {
			addTextView(getContext(), contentView, getContext().getString(
					R.string.Configure_Alarm_Trigger_Email), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth,
					itemHeight, marginSmall, rowY, 1);
			otherEmailCheck = addSwitch(getContext(), contentView, "",
					emailStates[index] == 1, 1, checkBoxHeight, checkBoxWidth,
					ScreenMetrics.screenWidth - marginSmall - checkBoxHeight,
					rowY + (itemHeight - checkBoxWidth) / 2, 1);
			int lineY = rowY + itemHeight;
			addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
					lineHeight, marginSmall, lineY, 1).setBackgroundColor(
					getContext().getResources().getColor(R.color.common_line));
			rowY = lineY + lineHeight;
		}
		if (session.alarmOutCount > 0 && session.getServerClient().hasAlarmOutput()) {
			addTextView(getContext(), contentView, getContext().getString(
					R.string.Configure_Alarm_Trigger_ToAlarmOut), Color.BLACK,
					ScreenMetrics.textSize, Gravity.CENTER_VERTICAL,
					ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight, margin,
					rowY, 1);
			int selectY = rowY + (itemHeight + iconPadding);
			alarmOutSelectView = addChannelGrid(getContext(), contentView,
					channelColumns, session.alarmOutCount,
					ScreenMetrics.screenWidth - marginSmall * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT, marginSmall, selectY, 1);
			int lineY = (int) (selectY + (alarmOutSelectView.getChannelViewHeight() + iconPadding));
			addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
					lineHeight, marginSmall, lineY, 1).setBackgroundColor(
					getContext().getResources().getColor(R.color.common_line));
			rowY = lineY + lineHeight;
			HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
			for (int i = 0; i < session.alarmOutCount; i++) {
				if ((alarmOutMasks[index] >> i & 1L) == 1L) {
					map.put(i, true);
				} else {
					map.put(i, false);
				}
			}
			alarmOutSelectView.setSelectedList(map);
		}
		if (index == 0) {
			// Shortage thresholds in MB. The last option's id -1 means none and is labelled with
			// the none string instead of a size.
			String[] sizes = { "0", "128", "256", "384", "512", "1024", "2048", "-1" };
			ArrayList<OptionItem> list = new ArrayList<OptionItem>();
			for (int i = 0; i < sizes.length; i++) {
				OptionItem item = new OptionItem();
				item.id = Integer.parseInt(sizes[i]);
				item.text = i == sizes.length - 1
						? getContext().getString(R.string.Configure_Alarm_Trigger_FS_None)
						: sizes[i] + "MB";
				list.add(item);
			}
			int popupWidth = (viewWidth - margin * 2) / 3;
			addTextView(getContext(), contentView, getContext().getString(
					R.string.Configure_Alarm_OtherA_Trigger_DiskShortage),
					Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER_VERTICAL,
					labelWidth, itemHeight, marginSmall, rowY, 1);
			diskShortageDropView = addDropView(getContext(), contentView,
					dropWidth, rowHeight, popupWidth, true,
					labelWidth + marginSmall, rowY + (itemHeight - rowHeight) / 2,
					2, list.size());
			diskShortageDropView.setValues(list);
			diskShortageDropView.selectById(diskShortageValue);
			diskShortageDropView.setItemInterface(dropViewListener);
			diskShortageDropView.setTag(Integer.valueOf(-1));
			int lineY = rowY + itemHeight;
			addTextView(getContext(), contentView, "", 0, 0, 0, lineWidth,
					lineHeight, marginSmall, lineY, 1).setBackgroundColor(
					getContext().getResources().getColor(R.color.common_line));
		}
		// Tags 2500 and 2501 send OK and cancel to saveTriggerItem and closeTriggerItemPanel.
		addOkCancelButtons(triggerPanel, 2500, 2501, onTriggerOkCancelClick);
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Lists one channel's presets as options whose id is the preset number. It returns an empty
	 * list when none were received, and callers replace that with a single "none" entry.
	 */
	private ArrayList<OptionItem> getPresetOptions(int channel) {
		ArrayList<OptionItem> list = new ArrayList<OptionItem>();
		for (int i = 0; i < presetList.size(); i++) {
			PresetItem preset = presetList.get(i);
			if (preset.channel == channel) {
				OptionItem item = new OptionItem();
				item.text = preset.name;
				item.id = preset.number;
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Lists one channel's cruises as options whose id is the cruise number; it returns an empty
	 * list when the channel has none.
	 */
	private ArrayList<OptionItem> getCruiseOptions(int channel) {
		ArrayList<OptionItem> list = new ArrayList<OptionItem>();
		for (int i = 0; i < cruiseList.size(); i++) {
			CruiseItem cruise = cruiseList.get(i);
			if (cruise.channel == channel) {
				OptionItem item = new OptionItem();
				item.text = cruise.name;
				item.id = cruise.number;
				list.add(item);
			}
		}
		return list;
	}

	/**
	 * Reloads the open category from the device, replacing the shared arrays and the page's widget
	 * values. It is ignored while the area or trigger page is open, so values being edited there
	 * stay as they are.
	 */
	@Override
	public void onDefaultClick() {
		if (areaPanel != null) {
			return;
		}
		if (triggerPanel != null) {
			return;
		}
		hideLoading(AlarmConfigView.this);
		showLoading(getContext(), AlarmConfigView.this, viewWidth, viewHeight, 0, 0);
		loadConfig(true);
	}

	/**
	 * Sends the config request for the current category. On the very first call it sends only the
	 * presets, cruises and name limits; the reply item carrying the alarm-out name limit then
	 * calls loadConfig(false), which asks for the category. All replies arrive through onData.
	 */
	private void loadConfig(boolean isRefresh) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		this.isRefresh = isRefresh;
		if (firstRequest) {
			// preset and cruise lists of every channel, plus name length limits
			if (!session.getServerClient().supportsIpRecord()) {
				for (int i = 0; i < session.channelCount; i++) {
					// 63488 + channel asks for a channel's presets and 63552 + channel for its
					// cruises. parseItem sees these ids as negative shorts and recovers the
					// channel from them.
					list.add(Integer.valueOf(63488 + i));
				}
				for (int i = 0; i < session.channelCount; i++) {
					list.add(Integer.valueOf(63552 + i));
				}
			}
			// These come back as ids -1019 and -1018 when read as shorts, which parseItem handles
			// as the sensor and alarm-out name limits.
			list.add(Integer.valueOf(64517));
			list.add(Integer.valueOf(64518));
			if (session != null) {
				session.requestConfig(list, false);
			}
			firstRequest = false;
			// Returns before the category request, which is sent once the alarm-out name-limit
			// reply arrives.
			return;
		}
		switch (currentAlarmType) {
		case AlarmOutSchedule:
			list.add(Integer.valueOf(1285));
			break;
		case AlarmMotion:
			list.add(Integer.valueOf(2305));
			list.add(Integer.valueOf(2306));
			list.add(Integer.valueOf(2307));
			list.add(Integer.valueOf(2308));
			list.add(Integer.valueOf(2309));
			list.add(Integer.valueOf(2310));
			list.add(Integer.valueOf(2311));
			list.add(Integer.valueOf(2313));
			list.add(Integer.valueOf(2316));
			list.add(Integer.valueOf(2317));
			break;
		case AlarmMotionSchedule:
			list.add(Integer.valueOf(1286));
			break;
		case AlarmSensor:
			// IP sensor online state is requested only once, when either recording capability is
			// present and the state is still unknown; the reply arrives through onRaw.
			if ((session.getServerClient().supportsIpRecord() || hasRecordCapability)
					&& ipcSensorStates == null && session != null) {
				session.requestStatus(1);
			}
			list.add(Integer.valueOf(2049));
			list.add(Integer.valueOf(2050));
			list.add(Integer.valueOf(2051));
			list.add(Integer.valueOf(2052));
			list.add(Integer.valueOf(2053));
			list.add(Integer.valueOf(2054));
			list.add(Integer.valueOf(2055));
			list.add(Integer.valueOf(2056));
			list.add(Integer.valueOf(2057));
			list.add(Integer.valueOf(2061));
			list.add(Integer.valueOf(2062));
			break;
		case AlarmSensorSchedule:
			list.add(Integer.valueOf(1284));
			break;
		case AlarmVideoLoss:
			list.add(Integer.valueOf(2561));
			list.add(Integer.valueOf(2563));
			list.add(Integer.valueOf(2564));
			list.add(Integer.valueOf(2566));
			list.add(Integer.valueOf(2569));
			list.add(Integer.valueOf(2570));
			break;
		case AlarmOtherAlarm:
			list.add(Integer.valueOf(283));
			list.add(Integer.valueOf(2561));
			list.add(Integer.valueOf(3841));
			list.add(Integer.valueOf(3842));
			list.add(Integer.valueOf(3843));
			list.add(Integer.valueOf(3844));
			list.add(Integer.valueOf(3845));
			list.add(Integer.valueOf(3846));
			list.add(Integer.valueOf(3847));
			list.add(Integer.valueOf(3848));
			list.add(Integer.valueOf(3849));
			// A fresh load assumes there is no disk read/write alarm and always asks for its three
			// items; parseItem sets the flag again if any of them arrive. A refresh asks for them
			// only if the device had them before.
			if (!isRefresh) {
				hasDiskRwAlarm = false;
			}
			if (isRefresh && hasDiskRwAlarm || !isRefresh) {
				list.add(Integer.valueOf(3850));
				list.add(Integer.valueOf(3851));
				list.add(Integer.valueOf(3852));
			}
			break;
		case AlarmOut:
			list.add(Integer.valueOf(1793));
			list.add(Integer.valueOf(1794));
			list.add(Integer.valueOf(1795));
			list.add(Integer.valueOf(1796));
			break;
		default:
			break;
		}
		if (session != null) {
			session.requestConfig(list, isRefresh);
		}
	}

	/**
	 * On the area or trigger page, save commits the edits into memory only and returns to the
	 * category page. The device is written only when saving from the category page, through that
	 * category's save method, which sends one packet through session.saveConfig.
	 */
	@Override
	public void onSaveClick() {
		if (areaPanel != null) {
			saveMotionArea();
			return;
		}
		if (triggerPanel != null) {
			if (currentAlarmType == AlarmOtherAlarm) {
				saveTriggerItem();
			} else {
				saveTriggerPage();
			}
			return;
		}
		hideLoading(AlarmConfigView.this);
		showLoading(getContext(), AlarmConfigView.this, viewWidth, viewHeight, 0, 0);
		switch (currentAlarmType) {
		case AlarmOutSchedule:
			saveAlarmOutSchedule();
			break;
		case AlarmMotion:
			saveMotion();
			break;
		case AlarmMotionSchedule:
			saveMotionSchedule();
			break;
		case AlarmSensor:
			saveSensor();
			break;
		case AlarmSensorSchedule:
			saveSensorSchedule();
			break;
		case AlarmVideoLoss:
			saveVideoLoss();
			break;
		case AlarmOtherAlarm:
			saveOtherAlarm();
			break;
		case AlarmOut:
			saveAlarmOut();
			break;
		default:
			break;
		}
	}

	/**
	 * Packs every channel's motion settings into one packet: the header, then the entries enable,
	 * area, hold time, alarm out, record, full screen, email, PTZ (only without IP recording) and
	 * buzzer, then their bodies in the same order. Each PacketCodec.write returns the next free
	 * offset, which the nested calls chain. With 4 channels, the enable body is 16 bytes and each
	 * mask body is 32.
	 */
	private void saveMotion() {
		int count = session.channelCount;
		PacketHeader header = new PacketHeader();
		header.headerLength = PacketHeader.size();
		// The item count must match the entries written: 9 with the PTZ entry and 8 without.
		header.itemCount = session.getServerClient().supportsIpRecord() ? 8 : 9;
		header.type = 3;
		int length = PacketHeader.size() + 0;
		ChannelEntry enableItem = new ChannelEntry();
		enableItem.id = 2305;
		// Counts and element sizes are stored as shorts in each entry.
		short itemCount = (short) count;
		enableItem.count = itemCount;
		enableItem.elementSize = 4;
		enableItem.length = enableItem.count * enableItem.elementSize;
		length += ChannelEntry.size() + enableItem.length;
		ChannelEntry areaItem = new ChannelEntry();
		areaItem.id = 2306;
		areaItem.count = itemCount;
		areaItem.elementSize = (short) AreaSetting.size();
		areaItem.length = areaItem.count * areaItem.elementSize;
		length += ChannelEntry.size() + areaItem.length;
		ChannelEntry holdTimeItem = new ChannelEntry();
		holdTimeItem.id = 2307;
		holdTimeItem.count = itemCount;
		holdTimeItem.elementSize = 4;
		holdTimeItem.length = holdTimeItem.count * holdTimeItem.elementSize;
		length += ChannelEntry.size() + holdTimeItem.length;
		ChannelEntry alarmOutItem = new ChannelEntry();
		alarmOutItem.id = 2308;
		alarmOutItem.count = itemCount;
		alarmOutItem.elementSize = 8;
		alarmOutItem.length = alarmOutItem.count * alarmOutItem.elementSize;
		length += ChannelEntry.size() + alarmOutItem.length;
		ChannelEntry recordItem = new ChannelEntry();
		recordItem.id = 2309;
		recordItem.count = itemCount;
		recordItem.elementSize = 8;
		recordItem.length = recordItem.count * recordItem.elementSize;
		length += ChannelEntry.size() + recordItem.length;
		ChannelEntry fullScreenItem = new ChannelEntry();
		fullScreenItem.id = 2310;
		fullScreenItem.count = itemCount;
		fullScreenItem.elementSize = 8;
		fullScreenItem.length = fullScreenItem.count * fullScreenItem.elementSize;
		length += ChannelEntry.size() + fullScreenItem.length;
		ChannelEntry emailItem = new ChannelEntry();
		emailItem.id = 2311;
		emailItem.count = itemCount;
		emailItem.elementSize = 4;
		emailItem.length = emailItem.count * emailItem.elementSize;
		length += ChannelEntry.size() + emailItem.length;
		ChannelEntry ptzItem = new ChannelEntry();
		ptzItem.id = 2313;
		// PTZ links pair every source channel with every channel, count * count entries; 4
		// channels give 16.
		int ptzCount = count * count;
		ptzItem.count = (short) ptzCount;
		ptzItem.elementSize = (short) PtzLink.size();
		ptzItem.length = ptzItem.count * ptzItem.elementSize;
		if (!session.getServerClient().supportsIpRecord()) {
			length += ChannelEntry.size() + ptzItem.length;
		}
		ChannelEntry buzzerItem = new ChannelEntry();
		buzzerItem.id = 2316;
		buzzerItem.count = itemCount;
		buzzerItem.elementSize = 4;
		buzzerItem.length = buzzerItem.count * buzzerItem.elementSize;
		length += ChannelEntry.size() + buzzerItem.length;
		byte[] buffer = new byte[length];
		int offset = PacketCodec.write(emailItem, buffer,
				PacketCodec.write(fullScreenItem, buffer,
				PacketCodec.write(recordItem, buffer,
				PacketCodec.write(alarmOutItem, buffer,
				PacketCodec.write(holdTimeItem, buffer,
				PacketCodec.write(areaItem, buffer,
				PacketCodec.write(enableItem, buffer,
				PacketCodec.write(header, buffer, 0))))))));
		int dataOffset = PacketCodec.write(buzzerItem, buffer,
				!session.getServerClient().supportsIpRecord() ? PacketCodec.write(ptzItem, buffer, offset) : offset);
		// With the all switch on, enable and hold time come from the all row for every channel.
		// The trigger arrays are always taken from memory.
		boolean isAll = motionAllCheck.isChecked();
		for (int i = 0; i < count; i++) {
			int enable = 1;
			// Enable is 0 when the switch that applies is off, and 1 otherwise.
			if (isAll ? !motionAllEnableCheck.isChecked() : !motionCheckBoxes[i].isChecked()) {
				enable = 0;
			}
			int intOffset = i * 4;
			ByteUtil.writeInt(enable, buffer, dataOffset + intOffset);
			AreaSetting setting = motionAreaSettings[i];
			// Body offsets: enable ints at dataOffset + 4i, area settings after count ints, and
			// hold-time ints after count area settings.
			int areaOffset = count * 4 + dataOffset;
			PacketCodec.write(setting, buffer, AreaSetting.size() * i + areaOffset);
			ByteUtil.writeInt((isAll ? motionAllHoldTimeDrop : motionDropViews[i]).getSelectedId(),
					buffer, areaOffset + AreaSetting.size() * count + intOffset);
		}
		// The masks start after the enable ints, the area settings and the hold-time ints, that is
		// 2 * 4 * count + AreaSetting.size() * count past dataOffset.
		int pos = dataOffset + (count * 2 * 4 + AreaSetting.size() * count);
		for (int i = 0; i < count; i++) {
			ByteUtil.writeLong(alarmOutMasks[i], buffer, pos);
			pos += 8;
		}
		for (int i = 0; i < count; i++) {
			ByteUtil.writeLong(recordMasks[i], buffer, pos);
			pos += 8;
		}
		for (int i = 0; i < count; i++) {
			ByteUtil.writeLong(fullScreenMasks[i], buffer, pos);
			pos += 8;
		}
		for (int i = 0; i < count; i++) {
			ByteUtil.writeInt(emailStates[i], buffer, pos);
			pos += 4;
		}
		if (!session.getServerClient().supportsIpRecord()) {
			for (int i = 0; i < ptzCount; i++) {
				PacketCodec.write(ptzLinks[i], buffer, pos);
				pos += PtzLink.size();
			}
		}
		for (int i = 0; i < count; i++) {
			ByteUtil.writeInt(buzzerStates[i], buffer, pos);
			pos += 4;
		}
		if (session != null) {
			session.saveConfig(buffer, length);
		}
	}

	private void saveMotionSchedule() {
		saveSchedule(AlarmMotionSchedule);
	}

	/**
	 * Packs the sensor settings: the entries enable, type, name, hold time, buzzer, alarm out,
	 * record, full screen, email and PTZ (only without IP recording), then their bodies in the
	 * same order. Local and online sensors take values from the page, and offline IP sensors keep
	 * their loaded values. While ipcSensorStates is null, the IP sensors' enable, type, name and
	 * hold-time bodies stay zero-filled. An empty name aborts the save with a message, and nothing
	 * is sent.
	 */
	private void saveSensor() {
		int count = session.sensorCount;
		int linkChannelCount = session.channelCount;
		PacketHeader header = new PacketHeader();
		header.headerLength = PacketHeader.size();
		header.itemCount = session.getServerClient().supportsIpRecord() ? 9 : 10;
		header.type = 3;
		int length = PacketHeader.size() + 0;
		ChannelEntry enableItem = new ChannelEntry();
		enableItem.id = 2049;
		short itemCount = (short) count;
		enableItem.count = itemCount;
		enableItem.elementSize = 4;
		enableItem.length = enableItem.count * enableItem.elementSize;
		length += ChannelEntry.size() + enableItem.length;
		ChannelEntry typeItem = new ChannelEntry();
		typeItem.id = 2050;
		typeItem.count = itemCount;
		typeItem.elementSize = 4;
		typeItem.length = typeItem.count * typeItem.elementSize;
		length += ChannelEntry.size() + typeItem.length;
		ChannelEntry nameItem = new ChannelEntry();
		nameItem.id = 2051;
		nameItem.count = itemCount;
		nameItem.elementSize = (short) NameBlock.size();
		nameItem.length = nameItem.count * nameItem.elementSize;
		length += ChannelEntry.size() + nameItem.length;
		ChannelEntry holdTimeItem = new ChannelEntry();
		holdTimeItem.id = 2052;
		holdTimeItem.count = itemCount;
		holdTimeItem.elementSize = 4;
		holdTimeItem.length = holdTimeItem.count * holdTimeItem.elementSize;
		length += ChannelEntry.size() + holdTimeItem.length;
		ChannelEntry buzzerItem = new ChannelEntry();
		buzzerItem.id = 2053;
		buzzerItem.count = itemCount;
		buzzerItem.elementSize = 4;
		buzzerItem.length = buzzerItem.count * buzzerItem.elementSize;
		length += ChannelEntry.size() + buzzerItem.length;
		ChannelEntry alarmOutItem = new ChannelEntry();
		alarmOutItem.id = 2054;
		alarmOutItem.count = itemCount;
		alarmOutItem.elementSize = 8;
		alarmOutItem.length = alarmOutItem.count * alarmOutItem.elementSize;
		length += ChannelEntry.size() + alarmOutItem.length;
		ChannelEntry recordItem = new ChannelEntry();
		recordItem.id = 2055;
		recordItem.count = itemCount;
		recordItem.elementSize = 8;
		recordItem.length = recordItem.count * recordItem.elementSize;
		length += ChannelEntry.size() + recordItem.length;
		ChannelEntry fullScreenItem = new ChannelEntry();
		fullScreenItem.id = 2056;
		fullScreenItem.count = itemCount;
		fullScreenItem.elementSize = 8;
		fullScreenItem.length = fullScreenItem.count * fullScreenItem.elementSize;
		length += ChannelEntry.size() + fullScreenItem.length;
		ChannelEntry emailItem = new ChannelEntry();
		emailItem.id = 2057;
		emailItem.count = itemCount;
		emailItem.elementSize = 4;
		emailItem.length = emailItem.count * emailItem.elementSize;
		length += ChannelEntry.size() + emailItem.length;
		ChannelEntry ptzItem = new ChannelEntry();
		ptzItem.id = 2061;
		// PTZ links here pair each sensor with every channel, channelCount * sensorCount entries.
		int ptzCount = linkChannelCount * count;
		ptzItem.count = (short) ptzCount;
		ptzItem.elementSize = (short) PtzLink.size();
		ptzItem.length = ptzItem.count * ptzItem.elementSize;
		if (!session.getServerClient().supportsIpRecord()) {
			length += ChannelEntry.size() + ptzItem.length;
		}
		byte[] buffer = new byte[length];
		int offset = PacketCodec.write(emailItem, buffer,
				PacketCodec.write(fullScreenItem, buffer,
				PacketCodec.write(recordItem, buffer,
				PacketCodec.write(alarmOutItem, buffer,
				PacketCodec.write(buzzerItem, buffer,
				PacketCodec.write(holdTimeItem, buffer,
				PacketCodec.write(nameItem, buffer,
				PacketCodec.write(typeItem, buffer,
				PacketCodec.write(enableItem, buffer,
				PacketCodec.write(header, buffer, 0))))))))));
		if (!session.getServerClient().supportsIpRecord()) {
			offset = PacketCodec.write(ptzItem, buffer, offset);
		}
		boolean isAll = sensorAllCheck.isChecked();
		for (int i = 0; i < count; i++) {
			int enable = 1;
			// Same online test as the page, so sensorNameEdits[i] exists in this branch.
			if (i < count - session.digitalChannelCount
					|| i >= count - session.digitalChannelCount && ipcSensorStates != null
							&& ipcSensorStates[i - (count - session.digitalChannelCount)].status == 1) {
				if (isAll ? !sensorAllEnableCheck.isChecked() : !sensorEnableChecks[i].isChecked()) {
					enable = 0;
				}
				int intOffset = i * 4;
				// Body offsets for sensor i: enable at offset + 4i, type at offset + 4 * count +
				// 4i, name at offset + 8 * count + NameBlock.size() * i, and hold time after all
				// the names at + 4i.
				ByteUtil.writeInt(enable, buffer, offset + intOffset);
				ByteUtil.writeInt((isAll ? allTypeDrop : sensorTypeDropViews[i]).getSelectedId(),
						buffer, count * 4 + intOffset + offset);
				NameBlock name = new NameBlock();
				// An empty name stops the save before anything is sent; the partly filled buffer
				// is simply dropped.
				if (sensorNameEdits[i].getText().toString().length() <= 0) {
					hideLoading(AlarmConfigView.this);
					ToastUtil.show(getContext().getString(R.string.Configure_Alarm_Sensor_NameNil));
					return;
				}
				// getBytes uses the platform default charset, and the bytes are copied into a
				// fixed-size name block.
				byte[] bytes = sensorNameEdits[i].getText().toString().getBytes();
				if (bytes != null) {
					ByteUtil.copyTo(bytes, name.bytes, 0);
				}
				int nameOffset = count * 2 * 4 + offset;
				PacketCodec.write(name, buffer, NameBlock.size() * i + nameOffset);
				ByteUtil.writeInt((isAll ? allHoldTimeDrop : sensorHoldTimeDropViews[i]).getSelectedId(),
						buffer, nameOffset + NameBlock.size() * count + intOffset);
			} else if (i >= count - session.digitalChannelCount && ipcSensorStates != null
					&& ipcSensorStates[i - (count - session.digitalChannelCount)].status == 0) {
				// offline IP channel sensors keep their stored values
				int value = isAll ? sensorAllEnableCheck.isChecked() ? 1 : 0 : sensorEnableFlags[i];
				// With the all switch on, offline sensors also take the all row's enable, type and
				// hold time, while their name stays the stored one.
				int intOffset = i * 4;
				ByteUtil.writeInt(value, buffer, offset + intOffset);
				ByteUtil.writeInt(isAll ? allTypeDrop.getSelectedId() : sensorTypes[i],
						buffer, count * 4 + intOffset + offset);
				NameBlock name = new NameBlock();
				byte[] bytes = sensorNames[i].getBytes();
				if (bytes != null) {
					ByteUtil.copyTo(bytes, name.bytes, 0);
				}
				int nameOffset = count * 2 * 4 + offset;
				PacketCodec.write(name, buffer, NameBlock.size() * i + nameOffset);
				ByteUtil.writeInt(isAll ? allHoldTimeDrop.getSelectedId() : sensorHoldTimes[i],
						buffer, nameOffset + NameBlock.size() * count + intOffset);
			}
		}
		int intArrays = count * 3;
		// Trigger bodies start after three int arrays and the names. For 4 sensors and a NameBlock
		// of N bytes, that is offset + 48 + 4N.
		int triggerOffset = offset + (intArrays * 4 + NameBlock.size() * count);
		for (int i = 0; i < count; i++) {
			int intOffset = i * 4;
			ByteUtil.writeInt(buzzerStates[i], buffer, triggerOffset + intOffset);
			// Buzzer ints take 4 * count bytes. The alarm-out, record and full-screen longs follow
			// as three arrays of 8 * count bytes each, then the email ints begin 24 * count past
			// maskOffset.
			int maskOffset = count * 4 + triggerOffset;
			int longOffset = i * 8;
			ByteUtil.writeLong(alarmOutMasks[i], buffer, maskOffset + longOffset);
			ByteUtil.writeLong(recordMasks[i], buffer, count * 8 + maskOffset + longOffset);
			ByteUtil.writeLong(fullScreenMasks[i], buffer, count * 2 * 8 + maskOffset + longOffset);
			ByteUtil.writeInt(emailStates[i], buffer, maskOffset + intArrays * 8 + intOffset);
		}
		if (!session.getServerClient().supportsIpRecord()) {
			// PTZ links follow the email ints, which puts them 4 * count buzzer bytes, 24 * count
			// mask bytes and 4 * count email bytes past triggerOffset.
			int pos = triggerOffset + (count * 2 * 4 + intArrays * 8);
			for (int i = 0; i < ptzCount; i++) {
				PacketCodec.write(ptzLinks[i], buffer, pos);
				pos += PtzLink.size();
			}
		}
		if (session != null) {
			session.saveConfig(buffer, length);
		}
	}

	private void saveSensorSchedule() {
		saveSchedule(AlarmSensorSchedule);
	}

	/**
	 * Packs the video-loss triggers: five fixed entries (alarm out, full screen, email, PTZ and
	 * buzzer), then their bodies written back to back in the same order from the shared arrays.
	 * PTZ links are always included here, count * count of them.
	 */
	private void saveVideoLoss() {
		int count = session.channelCount;
		PacketHeader header = new PacketHeader();
		header.headerLength = PacketHeader.size();
		header.itemCount = 5;
		header.type = 3;
		int length = PacketHeader.size() + 0;
		ChannelEntry alarmOutItem = new ChannelEntry();
		alarmOutItem.id = 2561;
		short itemCount = (short) count;
		alarmOutItem.count = itemCount;
		alarmOutItem.elementSize = 8;
		alarmOutItem.length = alarmOutItem.count * alarmOutItem.elementSize;
		length += ChannelEntry.size() + alarmOutItem.length;
		ChannelEntry fullScreenItem = new ChannelEntry();
		fullScreenItem.id = 2563;
		fullScreenItem.count = itemCount;
		fullScreenItem.elementSize = 8;
		fullScreenItem.length = fullScreenItem.count * fullScreenItem.elementSize;
		length += ChannelEntry.size() + fullScreenItem.length;
		ChannelEntry emailItem = new ChannelEntry();
		emailItem.id = 2564;
		emailItem.count = itemCount;
		emailItem.elementSize = 4;
		emailItem.length = emailItem.count * emailItem.elementSize;
		length += ChannelEntry.size() + emailItem.length;
		ChannelEntry ptzItem = new ChannelEntry();
		ptzItem.id = 2566;
		int ptzCount = count * count;
		ptzItem.count = (short) ptzCount;
		ptzItem.elementSize = (short) PtzLink.size();
		ptzItem.length = ptzItem.count * ptzItem.elementSize;
		length += ChannelEntry.size() + ptzItem.length;
		ChannelEntry buzzerItem = new ChannelEntry();
		buzzerItem.id = 2569;
		buzzerItem.count = itemCount;
		buzzerItem.elementSize = 4;
		buzzerItem.length = buzzerItem.count * buzzerItem.elementSize;
		length += ChannelEntry.size() + buzzerItem.length;
		byte[] buffer = new byte[length];
		int pos = PacketCodec.write(buzzerItem, buffer,
				PacketCodec.write(ptzItem, buffer,
				PacketCodec.write(emailItem, buffer,
				PacketCodec.write(fullScreenItem, buffer,
				PacketCodec.write(alarmOutItem, buffer,
				PacketCodec.write(header, buffer, 0))))));
		for (int i = 0; i < count; i++) {
			ByteUtil.writeLong(alarmOutMasks[i], buffer, pos);
			pos += 8;
		}
		for (int i = 0; i < count; i++) {
			ByteUtil.writeLong(fullScreenMasks[i], buffer, pos);
			pos += 8;
		}
		for (int i = 0; i < count; i++) {
			ByteUtil.writeInt(emailStates[i], buffer, pos);
			pos += 4;
		}
		for (int i = 0; i < ptzCount; i++) {
			PacketCodec.write(ptzLinks[i], buffer, pos);
			pos += PtzLink.size();
		}
		for (int i = 0; i < count; i++) {
			ByteUtil.writeInt(buzzerStates[i], buffer, pos);
			pos += 4;
		}
		if (session != null) {
			session.saveConfig(buffer, length);
		}
	}

	/**
	 * Packs the other-alarm settings: the disk-shortage entry and three entries each (buzzer,
	 * alarm out, email) for disk full, IP conflict and network, plus three for disk read/write
	 * errors when the device has them. The bodies are the shortage int followed, for each alarm in
	 * index order from 0, by an int, a long and an int, 16 bytes per alarm.
	 */
	private void saveOtherAlarm() {
		PacketHeader header = new PacketHeader();
		header.headerLength = PacketHeader.size();
		header.itemCount = 10;
		header.type = 3;
		int length = PacketHeader.size() + 0;
		// 13 entries with disk read/write and 10 without; the length additions below use the same
		// flag.
		if (hasDiskRwAlarm) {
			header.itemCount += 3;
		}
		ChannelEntry diskShortageItem = new ChannelEntry();
		diskShortageItem.id = 283;
		diskShortageItem.count = 1;
		diskShortageItem.elementSize = 4;
		diskShortageItem.length = diskShortageItem.count * diskShortageItem.elementSize;
		length += ChannelEntry.size() + diskShortageItem.length;
		ChannelEntry diskFullBuzzer = new ChannelEntry();
		diskFullBuzzer.id = 3841;
		diskFullBuzzer.count = 1;
		diskFullBuzzer.elementSize = 4;
		diskFullBuzzer.length = diskFullBuzzer.count * diskFullBuzzer.elementSize;
		length += ChannelEntry.size() + diskFullBuzzer.length;
		ChannelEntry diskFullAlarmOut = new ChannelEntry();
		diskFullAlarmOut.id = 3842;
		diskFullAlarmOut.count = 1;
		diskFullAlarmOut.elementSize = 8;
		diskFullAlarmOut.length = diskFullAlarmOut.count * diskFullAlarmOut.elementSize;
		length += ChannelEntry.size() + diskFullAlarmOut.length;
		ChannelEntry diskFullEmail = new ChannelEntry();
		diskFullEmail.id = 3843;
		diskFullEmail.count = 1;
		diskFullEmail.elementSize = 4;
		diskFullEmail.length = diskFullEmail.count * diskFullEmail.elementSize;
		length += ChannelEntry.size() + diskFullEmail.length;
		ChannelEntry ipConflictBuzzer = new ChannelEntry();
		ipConflictBuzzer.id = 3844;
		ipConflictBuzzer.count = 1;
		ipConflictBuzzer.elementSize = 4;
		ipConflictBuzzer.length = ipConflictBuzzer.count * ipConflictBuzzer.elementSize;
		length += ChannelEntry.size() + ipConflictBuzzer.length;
		ChannelEntry ipConflictAlarmOut = new ChannelEntry();
		ipConflictAlarmOut.id = 3845;
		ipConflictAlarmOut.count = 1;
		ipConflictAlarmOut.elementSize = 8;
		ipConflictAlarmOut.length = ipConflictAlarmOut.count * ipConflictAlarmOut.elementSize;
		length += ChannelEntry.size() + ipConflictAlarmOut.length;
		ChannelEntry ipConflictEmail = new ChannelEntry();
		ipConflictEmail.id = 3846;
		ipConflictEmail.count = 1;
		ipConflictEmail.elementSize = 4;
		ipConflictEmail.length = ipConflictEmail.count * ipConflictEmail.elementSize;
		length += ChannelEntry.size() + ipConflictEmail.length;
		ChannelEntry networkBuzzer = new ChannelEntry();
		networkBuzzer.id = 3847;
		networkBuzzer.count = 1;
		networkBuzzer.elementSize = 4;
		networkBuzzer.length = networkBuzzer.count * networkBuzzer.elementSize;
		length += ChannelEntry.size() + networkBuzzer.length;
		ChannelEntry networkAlarmOut = new ChannelEntry();
		networkAlarmOut.id = 3848;
		networkAlarmOut.count = 1;
		networkAlarmOut.elementSize = 8;
		networkAlarmOut.length = networkAlarmOut.count * networkAlarmOut.elementSize;
		length += ChannelEntry.size() + networkAlarmOut.length;
		ChannelEntry networkEmail = new ChannelEntry();
		networkEmail.id = 3849;
		networkEmail.count = 1;
		networkEmail.elementSize = 4;
		networkEmail.length = networkEmail.count * networkEmail.elementSize;
		length += ChannelEntry.size() + networkEmail.length;
		ChannelEntry diskErrorBuzzer = new ChannelEntry();
		diskErrorBuzzer.id = 3850;
		diskErrorBuzzer.count = 1;
		diskErrorBuzzer.elementSize = 4;
		diskErrorBuzzer.length = diskErrorBuzzer.count * diskErrorBuzzer.elementSize;
		if (hasDiskRwAlarm) {
			length += ChannelEntry.size() + diskErrorBuzzer.length;
		}
		ChannelEntry diskErrorAlarmOut = new ChannelEntry();
		diskErrorAlarmOut.id = 3851;
		diskErrorAlarmOut.count = 1;
		diskErrorAlarmOut.elementSize = 8;
		diskErrorAlarmOut.length = diskErrorAlarmOut.count * diskErrorAlarmOut.elementSize;
		if (hasDiskRwAlarm) {
			length += ChannelEntry.size() + diskErrorAlarmOut.length;
		}
		ChannelEntry diskErrorEmail = new ChannelEntry();
		diskErrorEmail.id = 3852;
		diskErrorEmail.count = 1;
		diskErrorEmail.elementSize = 4;
		diskErrorEmail.length = diskErrorEmail.count * diskErrorEmail.elementSize;
		if (hasDiskRwAlarm) {
			length += ChannelEntry.size() + diskErrorEmail.length;
		}
		byte[] buffer = new byte[length];
		int pos = PacketCodec.write(networkEmail, buffer,
				PacketCodec.write(networkAlarmOut, buffer,
				PacketCodec.write(networkBuzzer, buffer,
				PacketCodec.write(ipConflictEmail, buffer,
				PacketCodec.write(ipConflictAlarmOut, buffer,
				PacketCodec.write(ipConflictBuzzer, buffer,
				PacketCodec.write(diskFullEmail, buffer,
				PacketCodec.write(diskFullAlarmOut, buffer,
				PacketCodec.write(diskFullBuzzer, buffer,
				PacketCodec.write(diskShortageItem, buffer,
				PacketCodec.write(header, buffer, 0)))))))))));
		// The disk read/write entries come after the network ones, matching the body order below.
		if (hasDiskRwAlarm) {
			pos = PacketCodec.write(diskErrorEmail, buffer,
					PacketCodec.write(diskErrorAlarmOut, buffer,
					PacketCodec.write(diskErrorBuzzer, buffer, pos)));
		}
		ByteUtil.writeInt(diskShortageValue, buffer, pos);
		pos += 4;
		ByteUtil.writeInt(buzzerStates[0], buffer, pos);
		pos += 4;
		ByteUtil.writeLong(alarmOutMasks[0], buffer, pos);
		pos += 8;
		ByteUtil.writeInt(emailStates[0], buffer, pos);
		pos += 4;
		ByteUtil.writeInt(buzzerStates[1], buffer, pos);
		pos += 4;
		ByteUtil.writeLong(alarmOutMasks[1], buffer, pos);
		pos += 8;
		ByteUtil.writeInt(emailStates[1], buffer, pos);
		pos += 4;
		ByteUtil.writeInt(buzzerStates[2], buffer, pos);
		pos += 4;
		ByteUtil.writeLong(alarmOutMasks[2], buffer, pos);
		pos += 8;
		ByteUtil.writeInt(emailStates[2], buffer, pos);
		pos += 4;
		if (hasDiskRwAlarm) {
			ByteUtil.writeInt(buzzerStates[3], buffer, pos);
			pos += 4;
			ByteUtil.writeLong(alarmOutMasks[3], buffer, pos);
			// The email int for index 3 sits after its 8-byte mask.
			ByteUtil.writeInt(emailStates[3], buffer, pos + 8);
		}
		if (session != null) {
			session.saveConfig(buffer, length);
		}
	}

	/**
	 * Packs buzzer enable and buzzer time, plus per-output names and relay times when the device
	 * is non-lite with outputs. Each name is checked for being empty and then for a byte length
	 * over alarmOutNameMaxLength; either failure aborts with a message, and nothing is sent.
	 */
	private void saveAlarmOut() {
		boolean hasNames = !session.getServerClient().isLiteDevice()
				&& session.getServerClient().hasAlarmOutput();
		PacketHeader header = new PacketHeader();
		header.headerLength = PacketHeader.size();
		// 4 entries with names and relay times, 2 without.
		header.itemCount = hasNames ? 4 : 2;
		header.type = 3;
		int length = PacketHeader.size() + 0;
		ChannelEntry buzzerItem = new ChannelEntry();
		buzzerItem.id = 1793;
		buzzerItem.count = 1;
		buzzerItem.elementSize = 4;
		buzzerItem.length = buzzerItem.count * buzzerItem.elementSize;
		length += ChannelEntry.size() + buzzerItem.length;
		ChannelEntry buzzerTimeItem = new ChannelEntry();
		buzzerTimeItem.id = 1794;
		buzzerTimeItem.count = 1;
		buzzerTimeItem.elementSize = 4;
		buzzerTimeItem.length = buzzerTimeItem.count * buzzerTimeItem.elementSize;
		length += ChannelEntry.size() + buzzerTimeItem.length;
		ChannelEntry nameItem = new ChannelEntry();
		nameItem.id = 1795;
		nameItem.count = (short) session.alarmOutCount;
		nameItem.elementSize = (short) NameBlock.size();
		nameItem.length = nameItem.count * nameItem.elementSize;
		if (hasNames) {
			length += ChannelEntry.size() + nameItem.length;
		}
		ChannelEntry holdTimeItem = new ChannelEntry();
		holdTimeItem.id = 1796;
		holdTimeItem.count = (short) session.alarmOutCount;
		holdTimeItem.elementSize = 4;
		holdTimeItem.length = holdTimeItem.count * holdTimeItem.elementSize;
		if (hasNames) {
			length += ChannelEntry.size() + holdTimeItem.length;
		}
		byte[] buffer = new byte[length];
		int pos = PacketCodec.write(buzzerTimeItem, buffer,
				PacketCodec.write(buzzerItem, buffer,
				PacketCodec.write(header, buffer, 0)));
		if (hasNames) {
			pos = PacketCodec.write(holdTimeItem, buffer,
					PacketCodec.write(nameItem, buffer, pos));
		}
		ByteUtil.writeInt(buzzerCheck.isChecked() ? 1 : 0, buffer, pos);
		pos += 4;
		ByteUtil.writeInt(buzzerTimeDrop.getSelectedId(), buffer, pos);
		pos += 4;
		if (hasNames) {
			for (int i = 0; i < session.alarmOutCount; i++) {
				NameBlock name = new NameBlock();
				if (alarmOutNameEdits[i].getText().length() <= 0) {
					hideLoading(AlarmConfigView.this);
					ToastUtil.show(getContext().getString(R.string.Configure_Alarm_Out_NameNil));
					return;
				}
				byte[] bytes = alarmOutNameEdits[i].getText().toString().getBytes();
				if (bytes != null) {
					if (bytes.length > alarmOutNameMaxLength) {
						hideLoading(AlarmConfigView.this);
						ToastUtil.show(getContext().getString(
								R.string.Configure_Alarm_Out_AlarmOut_Name_Blank));
						return;
					}
					ByteUtil.copyFrom(bytes, name.bytes, 0);
				}
				PacketCodec.write(name, buffer, NameBlock.size() * i + pos);
				ByteUtil.writeInt(alarmOutHoldTimeDrops[i].getSelectedId(), buffer,
						session.alarmOutCount * NameBlock.size() + pos + i * 4);
			}
		}
		if (session != null) {
			session.saveConfig(buffer, length);
		}
	}

	private void saveAlarmOutSchedule() {
		saveSchedule(AlarmOutSchedule);
	}

	/**
	 * Copies the area page's grid and sensitivity into the edited channel's settings and closes
	 * the page. They reach the device only with the next motion save.
	 */
	private void saveMotionArea() {
		motionAreaSettings[selectedAreaIndex].grid.data = areaImageView.getValues();
		motionAreaSettings[selectedAreaIndex].sensitivity = areaSensitivityDropView.getSelectedId();
		closeAreaPanel();
	}

	/**
	 * Stops the edited channel's stream (using the 1-based index), removes the area page, restores
	 * the category title and page, and releases the player through stopPlayback.
	 */
	private void closeAreaPanel() {
		stopPlayer(selectedAreaIndex + 1, true);
		if (areaPanel != null) {
			areaPanel.removeAllViews();
			removeView(areaPanel);
			areaPanel = null;
		}
		showWithTitle(currentAlarmTitle);
		if (motionPanel != null) {
			motionPanel.setVisibility(View.VISIBLE);
		}
		stopPlayback();
	}

	/**
	 * Copies the trigger page into the shared arrays. For the all-sensors sentinel the same values
	 * go to every sensor. Otherwise the single pass sets i to triggerIndex so only that slot
	 * changes, and the following i++ ends the loop because count is 1. Nothing is sent until the
	 * category is saved.
	 */
	private void saveTriggerPage() {
		int count = triggerIndex == session.sensorCount + 2401 ? session.sensorCount : 1;
		for (int i = 0; i < count; i++) {
			if (triggerIndex != session.sensorCount + 2401) {
				i = triggerIndex;
			}
			buzzerStates[i] = triggerBuzzerCheck.isChecked() ? 1 : 0;
			emailStates[i] = triggerEmailCheck.isChecked() ? 1 : 0;
			// Full-screen id n stores bit n - 1 alone, so id 3 gives 1 << 2 = 4, and id 0 clears
			// the mask.
			fullScreenMasks[i] = fullScreenDrop.getSelectedId() == 0 ? 0
					: 1L << (fullScreenDrop.getSelectedId() - 1L);
			if (session.getServerClient().hasAlarmOutput()) {
				// Bits for grid entries are set or cleared one by one, so bits beyond the grid
				// keep their loaded values.
				for (Map.Entry<Integer, Boolean> entry : alarmOutSelectView.getSelectedList().entrySet()) {
					int channel = entry.getKey().intValue();
					if (entry.getValue().booleanValue()) {
						alarmOutMasks[i] |= 1L << channel;
						continue;
					}
					alarmOutMasks[i] &= ~(1L << channel);
				}
			}
			if (currentAlarmType != AlarmVideoLoss) {
				for (Map.Entry<Integer, Boolean> entry : recordSelectView.getSelectedList().entrySet()) {
					int channel = entry.getKey().intValue();
					if (entry.getValue().booleanValue()) {
						recordMasks[i] |= 1L << channel;
						continue;
					}
					recordMasks[i] &= ~(1L << channel);
				}
			}
			// Each PTZ row's type sets exactly one of the three flags (all zero for none), and the
			// number is stored only in the field for that type.
			if (!session.getServerClient().supportsIpRecord()) {
				for (int ch = 0; ch < session.channelCount; ch++) {
					ptzLinks[session.channelCount * i + ch].presetEnabled =
							(byte) (ptzTypeDropViews[ch].getSelectedId() == 1 ? 1 : 0);
					ptzLinks[session.channelCount * i + ch].cruiseEnabled =
							(byte) (ptzTypeDropViews[ch].getSelectedId() == 2 ? 1 : 0);
					ptzLinks[session.channelCount * i + ch].trackEnabled =
							(byte) (ptzTypeDropViews[ch].getSelectedId() == 3 ? 1 : 0);
					switch (ptzTypeDropViews[ch].getSelectedId()) {
					case 1:
						ptzLinks[session.channelCount * i + ch].preset =
								(byte) ptzNumberDropViews[ch].getSelectedId();
						break;
					case 2:
						ptzLinks[session.channelCount * i + ch].cruise =
								(byte) ptzNumberDropViews[ch].getSelectedId();
						break;
					case 3:
						ptzLinks[session.channelCount * i + ch].track =
								(byte) ptzNumberDropViews[ch].getSelectedId();
						break;
					default:
						break;
					}
				}
			}
		}
		closeTriggerPanel();
	}

	/**
	 * Stores the bars on screen for the selected channel, then sends one entry carrying all of
	 * configBytes: count weeks of WeekSchedule.size() bytes each, with the count taken from the
	 * schedule type.
	 */
	private void saveSchedule(int type) {
		ChannelEntry item = new ChannelEntry();
		int count;
		if (type == AlarmOutSchedule) {
			count = session.alarmOutCount;
			item.id = 1285;
		} else if (type == AlarmMotionSchedule) {
			count = session.channelCount;
			item.id = 1286;
		} else if (type == AlarmSensorSchedule) {
			count = session.sensorCount;
			item.id = 1284;
		} else {
			count = 0;
		}
		PacketHeader header = new PacketHeader();
		header.headerLength = PacketHeader.size();
		header.itemCount = 1;
		header.type = 3;
		int length = PacketHeader.size() + 0;
		item.count = (short) count;
		item.elementSize = (short) WeekSchedule.size();
		item.length = item.count * item.elementSize;
		length += ChannelEntry.size() + item.length;
		// Flushes the latest edits of the channel on screen into configBytes before they are
		// copied into the packet.
		storeSchedule(scheduleChannelDrop.getSelectedId());
		byte[] buffer = new byte[length];
		int offset = PacketCodec.write(item, buffer, PacketCodec.write(header, buffer, 0));
		ByteUtil.copyTo(configBytes, buffer, offset);
		if (session != null) {
			session.saveConfig(buffer, length);
		}
	}

	/**
	 * Leaves the trigger page without saving anything further: removes it, shows the category page
	 * again and restores its title.
	 */
	private void closeTriggerPanel() {
		if (triggerPanel != null) {
			triggerPanel.removeAllViews();
			removeView(triggerPanel);
			triggerPanel = null;
		}
		if (motionPanel != null) {
			motionPanel.setVisibility(View.VISIBLE);
		}
		showWithTitle(currentAlarmTitle);
	}

	private void saveTriggerItem() {
		buzzerStates[triggerIndex] = otherBuzzerCheck.isChecked() ? 1 : 0;
		if (triggerIndex == 0 || triggerIndex == 3) {
			emailStates[triggerIndex] = otherEmailCheck.isChecked() ? 1 : 0;
		}
		if (session.getServerClient().hasAlarmOutput()) {
			for (Map.Entry<Integer, Boolean> entry : alarmOutSelectView.getSelectedList().entrySet()) {
				int channel = entry.getKey().intValue();
				if (entry.getValue().booleanValue()) {
					alarmOutMasks[triggerIndex] |= 1L << channel;
					continue;
				}
				alarmOutMasks[triggerIndex] &= ~(1L << channel);
			}
		}
		if (triggerIndex == 0) {
			diskShortageValue = diskShortageDropView.getSelectedId();
		}
		closeTriggerItemPanel();
	}

	/**
	 * Same steps as closeTriggerPanel, used for the other-alarm trigger page.
	 */
	private void closeTriggerItemPanel() {
		if (triggerPanel != null) {
			triggerPanel.removeAllViews();
			removeView(triggerPanel);
			triggerPanel = null;
		}
		if (motionPanel != null) {
			motionPanel.setVisibility(View.VISIBLE);
		}
		showWithTitle(currentAlarmTitle);
	}

	/**
	 * Splits a config reply into items: a header, then itemCount entry headers, then the item
	 * bodies in entry order. Each body is handed to parseItem at index 0 of a working buffer, and
	 * the buffer is then shifted left by that body's length so the next body also starts at 0. A
	 * body longer than what remains stops the parsing, and items already parsed stay applied.
	 */
	@Override
	public void onData(int type, byte[] data, int length) {
		if (data != null && length > 0 && length <= data.length) {
			if (length < PacketHeader.size()) {
				return;
			}
			PacketHeader header = PacketCodec.readHeader(data, 0);
			if (header.itemCount <= 0) {
				return;
			}
			// all item headers come first, followed by the item bodies
			int pos = PacketHeader.size() + 0;
			// Computed as a long so that a large item count cannot overflow the bounds check.
			long headersEnd = (long) header.itemCount * ChannelEntry.size() + pos;
			if (headersEnd > length) {
				return;
			}
			byte[] body = new byte[length - pos - header.itemCount * ChannelEntry.size()];
			ByteUtil.copyFrom(data, body, header.itemCount * ChannelEntry.size() + pos);
			int remaining = body.length;
			for (int i = 0; i < header.itemCount; i++) {
				ChannelEntry item = PacketCodec.readEntry(data, pos);
				if (item.length < 0 || item.length > remaining) {
					return;
				}
				parseItem(item.id, body, item.length, item.count);
				// For bodies of 16 and 32 bytes, the first is parsed at 0 to 15, and the shift
				// moves the second to 0 to 31.
				ByteUtil.copyFrom(body, body, item.length);
				remaining -= item.length;
				pos += ChannelEntry.size();
			}
		}
	}

	/**
	 * Applies one item body to the view's state. Preset and cruise list ids are negative as shorts
	 * and are matched by range; other ids select a field to fill. Some items, usually the last one
	 * requested for a category, post that category to messageHandler to build or refresh the page,
	 * so the page relies on the earlier items of the same reply having been parsed first.
	 */
	private void parseItem(short id, byte[] data, int length, int count) {
		int i1 = 0;
		// ids from 63552 (cruise lists) and 63488 (preset lists) carry the channel number
		if (id >= -1984 && id < (short) (session.channelCount + 63552)) {
			// The count is bounded both by the entry count and by how many entries fit in the
			// body.
			int cruiseCount = Math.min(count, length / CruiseEntry.size());
			for (int i = 0; i < cruiseCount; i++) {
				CruiseItem cruise = new CruiseItem();
				CruiseEntry cruiseStruct = PacketCodec.parseCruiseEntry(data, CruiseEntry.size() * i);
				cruise.channel = id + 1984;
				cruise.number = cruiseStruct.number;
				cruise.stepCount = cruiseStruct.stepCount;
				try {
					cruise.name = new String(cruiseStruct.name, "UTF-8").trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				for (int j = 0; j < cruiseStruct.stepCount; j++) {
					// Step records sit at stepOffset within the same body. Reading stops at the
					// first step that would run past the body's end, or when the offset is
					// negative.
					if (cruiseStruct.stepOffset < 0 || (long) cruiseStruct.stepOffset
							+ (long) CruiseStepEntry.size() * (j + 1) > length) {
						break;
					}
					PresetItem point = new PresetItem();
					CruiseStepEntry pointStruct = PacketCodec.parseCruiseStepEntry(data,
							cruiseStruct.stepOffset + CruiseStepEntry.size() * j);
					point.speed = pointStruct.speed;
					point.dwellTime = pointStruct.dwellTime;
					point.number = pointStruct.number;
					cruise.steps.add(point);
				}
				cruiseList.add(cruise);
			}
		} else if (id >= -2048 && id < (short) (session.channelCount + 63488)) {
			// Reads as many presets as fit in the body. 63488 + channel arrives as -2048 +
			// channel, so adding 2048 recovers the channel.
			int presetCount = length / PresetEntry.size();
			for (int i = 0; i < presetCount; i++) {
				PresetItem preset = new PresetItem();
				if (preset != null) {
					PresetEntry presetStruct = PacketCodec.parsePresetEntry(data, PresetEntry.size() * i);
					preset.channel = id + 2048;
					preset.state = presetStruct.state;
					preset.number = presetStruct.number;
					try {
						preset.name = new String(presetStruct.name, "UTF-8").trim();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					presetList.add(preset);
				}
			}
		}
		switch (id) {
		// -1019 and -1018 are the name-limit requests 64517 and 64518 read as shorts.
		case -1019:
			sensorNameMaxLength = ByteUtil.readInt(data, 0);
			break;
		case -1018:
			alarmOutNameMaxLength = ByteUtil.readInt(data, 0);
			// Completes the first request: the category request goes out now.
			loadConfig(false);
			break;
		case 1284: {
			if (configBytes != null) {
				configBytes = null;
			}
			// A schedule reply replaces configBytes with a copy of the body holding every
			// channel's week, then posts its schedule category.
			configBytes = new byte[length];
			if (configBytes != null) {
				ByteUtil.copyFrom(data, configBytes, 0);
				this.configLength = length;
			}
			messageHandler.sendEmptyMessage(AlarmSensorSchedule);
			break;
		}
		case 1285: {
			if (configBytes != null) {
				configBytes = null;
			}
			configBytes = new byte[length];
			if (configBytes != null) {
				ByteUtil.copyFrom(data, configBytes, 0);
				this.configLength = length;
			}
			messageHandler.sendEmptyMessage(AlarmOutSchedule);
			break;
		}
		case 1286: {
			if (configBytes != null) {
				configBytes = null;
			}
			configBytes = new byte[length];
			if (configBytes != null) {
				ByteUtil.copyFrom(data, configBytes, 0);
				this.configLength = length;
			}
			messageHandler.sendEmptyMessage(AlarmMotionSchedule);
			break;
		}
		case 1793:
			buzzerEnabled = ByteUtil.readInt(data, 0);
			break;
		case 1794:
			buzzerTime = ByteUtil.readInt(data, 0);
			break;
		case 1795: {
			int nameCount = length / NameBlock.size();
			alarmOutNames = new String[nameCount];
			for (int i = 0; i < nameCount; i++) {
				NameBlock name = PacketCodec.readName(data, NameBlock.size() * i);
				try {
					String text = new String(name.bytes, "UTF-8");
					// Names are cut at the first NUL of the fixed-size block.
					int indexOf = text.indexOf("\0");
					if (indexOf != -1) {
						alarmOutNames[i] = text.substring(0, indexOf);
					} else {
						alarmOutNames[i] = text;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case 1796: {
			int valueCount = length / 4;
			alarmOutRelayTimes = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				alarmOutRelayTimes[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			messageHandler.sendEmptyMessage(AlarmOut);
			break;
		}
		case 2049: {
			int valueCount = length / 4;
			sensorEnableFlags = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				sensorEnableFlags[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			break;
		}
		case 2050: {
			int valueCount = length / 4;
			sensorTypes = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				sensorTypes[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			break;
		}
		case 2051: {
			int nameCount = length / NameBlock.size();
			sensorNames = new String[nameCount];
			for (int i = 0; i < nameCount; i++) {
				NameBlock name = PacketCodec.readName(data, NameBlock.size() * i);
				try {
					String text = new String(name.bytes, "UTF-8");
					int indexOf = text.indexOf("\0");
					if (indexOf != -1) {
						sensorNames[i] = text.substring(0, indexOf).trim();
					} else {
						sensorNames[i] = text.trim();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case 2052: {
			int valueCount = length / 4;
			sensorHoldTimes = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				int valueOffset = i1 * 4;
				// A stored hold time of 0 is shown as 5 seconds.
				sensorHoldTimes[i1] = ByteUtil.readInt(data, valueOffset) == 0 ? 5
						: ByteUtil.readInt(data, valueOffset);
			}
			break;
		}
		case 2053: {
			int valueCount = length / 4;
			buzzerStates = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				buzzerStates[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			break;
		}
		case 2054: {
			int valueCount = length / 8;
			alarmOutMasks = new long[valueCount];
			for (; i1 < valueCount; i1++) {
				alarmOutMasks[i1] = ByteUtil.readLong(data, i1 * 8);
			}
			break;
		}
		case 2055: {
			int valueCount = length / 8;
			recordMasks = new long[valueCount];
			for (; i1 < valueCount; i1++) {
				recordMasks[i1] = ByteUtil.readLong(data, i1 * 8);
			}
			break;
		}
		case 2056: {
			int valueCount = length / 8;
			fullScreenMasks = new long[valueCount];
			for (; i1 < valueCount; i1++) {
				fullScreenMasks[i1] = ByteUtil.readLong(data, i1 * 8);
			}
			break;
		}
		case 2057: {
			int valueCount = length / 4;
			emailStates = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				emailStates[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			break;
		}
		case 2061: {
			int linkCount = length / PtzLink.size();
			ptzLinks = new PtzLink[linkCount];
			for (; i1 < linkCount; i1++) {
				ptzLinks[i1] = PacketCodec.readPtzLink(data, PtzLink.size() * i1);
			}
			// The PTZ links close the sensor data, so their arrival posts the sensor page.
			messageHandler.sendEmptyMessage(AlarmSensor);
			break;
		}
		case 2305: {
			int valueCount = length / 4;
			motionEnableFlags = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				motionEnableFlags[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			break;
		}
		case 2306: {
			int settingCount = length / AreaSetting.size();
			motionAreaSettings = new AreaSetting[settingCount];
			for (; i1 < settingCount; i1++) {
				motionAreaSettings[i1] = PacketCodec.readAreaSetting(data, AreaSetting.size() * i1);
			}
			break;
		}
		case 2307: {
			int valueCount = length / 4;
			motionHoldTimes = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				motionHoldTimes[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			break;
		}
		case 2308: {
			int valueCount = length / 8;
			alarmOutMasks = new long[valueCount];
			for (; i1 < valueCount; i1++) {
				alarmOutMasks[i1] = ByteUtil.readLong(data, i1 * 8);
			}
			break;
		}
		case 2309: {
			int valueCount = length / 8;
			recordMasks = new long[valueCount];
			for (; i1 < valueCount; i1++) {
				recordMasks[i1] = ByteUtil.readLong(data, i1 * 8);
			}
			break;
		}
		case 2310: {
			int valueCount = length / 8;
			fullScreenMasks = new long[valueCount];
			for (; i1 < valueCount; i1++) {
				fullScreenMasks[i1] = ByteUtil.readLong(data, i1 * 8);
			}
			break;
		}
		case 2311: {
			int valueCount = length / 4;
			emailStates = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				emailStates[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			break;
		}
		case 2316: {
			int valueCount = length / 4;
			buzzerStates = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				buzzerStates[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			// Buzzer states complete the motion data and post the motion page. If 2317 arrives it
			// posts again, and that second message finds the page built and only refreshes it.
			messageHandler.sendEmptyMessage(AlarmMotion);
			break;
		}
		case 2317:
			messageHandler.sendEmptyMessage(AlarmMotion);
			break;
		case 2563: {
			int valueCount = length / 8;
			fullScreenMasks = new long[valueCount];
			for (; i1 < valueCount; i1++) {
				fullScreenMasks[i1] = ByteUtil.readLong(data, i1 * 8);
			}
			break;
		}
		case 2564: {
			int valueCount = length / 4;
			emailStates = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				emailStates[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			break;
		}
		case 2569: {
			int valueCount = length / 4;
			buzzerStates = new int[valueCount];
			for (; i1 < valueCount; i1++) {
				buzzerStates[i1] = ByteUtil.readInt(data, i1 * 4);
			}
			// Buzzer states close the video-loss data.
			messageHandler.sendEmptyMessage(AlarmVideoLoss);
			break;
		}
		case 3841:
			// The disk-full items come first among the other-alarm items and allocate four-slot
			// arrays, which the later items write into at slots 1 to 3.
			if (buzzerStates == null || buzzerStates.length < 4) {
				buzzerStates = new int[4];
			}
			buzzerStates[0] = ByteUtil.readInt(data, 0);
			break;
		case 3842:
			if (alarmOutMasks == null || alarmOutMasks.length < 4) {
				alarmOutMasks = new long[4];
			}
			alarmOutMasks[0] = ByteUtil.readLong(data, 0);
			break;
		case 3843:
			if (emailStates == null || emailStates.length < 4) {
				emailStates = new int[4];
			}
			emailStates[0] = ByteUtil.readInt(data, 0);
			break;
		case 3844:
			buzzerStates[1] = ByteUtil.readInt(data, 0);
			break;
		case 3845:
			alarmOutMasks[1] = ByteUtil.readLong(data, 0);
			break;
		case 3846:
			emailStates[1] = ByteUtil.readInt(data, 0);
			break;
		case 3847:
			buzzerStates[2] = ByteUtil.readInt(data, 0);
			break;
		case 3848:
			alarmOutMasks[2] = ByteUtil.readLong(data, 0);
			break;
		case 3849:
			emailStates[2] = ByteUtil.readInt(data, 0);
			// Network email is the last item when disk read/write items are absent. It posts the
			// page on a fresh load, or on a refresh when those items are known to exist.
			if (isRefresh && hasDiskRwAlarm || !isRefresh) {
				messageHandler.sendEmptyMessage(AlarmOtherAlarm);
			}
			break;
		case 3850:
			hasDiskRwAlarm = true;
			buzzerStates[3] = ByteUtil.readInt(data, 0);
			break;
		case 3851:
			hasDiskRwAlarm = true;
			alarmOutMasks[3] = ByteUtil.readLong(data, 0);
			break;
		case 3852:
			emailStates[3] = ByteUtil.readInt(data, 0);
			// The condition reduces to a refresh while hasDiskRwAlarm is still false.
			if ((!isRefresh || !hasDiskRwAlarm) && isRefresh) {
				messageHandler.sendEmptyMessage(AlarmOtherAlarm);
			}
			hasDiskRwAlarm = true;
			break;
		case 283:
			diskShortageValue = ByteUtil.readInt(data, 0);
			break;
		case 2313: {
			int linkCount = length / PtzLink.size();
			ptzLinks = new PtzLink[linkCount];
			for (; i1 < linkCount; i1++) {
				ptzLinks[i1] = PacketCodec.readPtzLink(data, PtzLink.size() * i1);
			}
			break;
		}
		case 2561: {
			int valueCount = length / 8;
			alarmOutMasks = new long[valueCount];
			for (; i1 < valueCount; i1++) {
				alarmOutMasks[i1] = ByteUtil.readLong(data, i1 * 8);
			}
			break;
		}
		case 2566: {
			int linkCount = length / PtzLink.size();
			ptzLinks = new PtzLink[linkCount];
			for (; i1 < linkCount; i1++) {
				ptzLinks[i1] = PacketCodec.readPtzLink(data, PtzLink.size() * i1);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Fills the motion rows from the loaded flags and hold times, unchecks the all switch, and
	 * re-enables per-channel editing.
	 */
	private void applyMotionPage() {
		for (int i = 0; i < session.channelCount; i++) {
			motionCheckBoxes[i].setChecked(motionEnableFlags[i] == 1);
			motionDropViews[i].selectById(motionHoldTimes[i]);
		}
		if (motionAllCheck != null) {
			motionAllCheck.setChecked(false);
		}
		setChannelsEnabled(false);
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Reloads the bars for the channel shown in the selector and resets the copy target to all. It
	 * also serves the sensor and alarm-out schedule pages, which use the same controls.
	 */
	private void applyMotionSchedulePage() {
		loadSchedule(scheduleChannelDrop.getSelectedId());
		copyTargetDrop.selectById(0);
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Refreshes the existing sensor rows from the loaded arrays. If the page's widget arrays are
	 * missing it does nothing, not even hiding the loading overlay.
	 */
	private void applySensorPage() {
		if (sensorEnableChecks != null && sensorNameEdits != null
				&& sensorTypeDropViews != null && sensorHoldTimeDropViews != null) {
			int sensorCount = session.sensorCount;
			for (int i = 0; i < sensorCount; i++) {
				if (i < sensorCount - session.digitalChannelCount
						|| i >= sensorCount - session.digitalChannelCount && ipcSensorStates != null
								&& ipcSensorStates[i - (sensorCount - session.digitalChannelCount)].status == 1) {
					sensorEnableChecks[i].setChecked(sensorEnableFlags[i] == 1);
					sensorNameEdits[i].setText(sensorNames[i]);
					sensorTypeDropViews[i].selectById(sensorTypes[i]);
					sensorHoldTimeDropViews[i].selectById(sensorHoldTimes[i]);
				}
			}
			if (sensorAllCheck != null) {
				sensorAllCheck.setChecked(false);
			}
			setChannelsEnabled(false);
			hideLoading(AlarmConfigView.this);
		}
	}

	private void applySensorSchedulePage() {
		applyMotionSchedulePage();
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Refreshes the alarm-out page from the loaded values. The per-output rows are touched only
	 * under the same non-lite, has-outputs condition under which they were built.
	 */
	private void applyAlarmOutPage() {
		if (!session.getServerClient().isLiteDevice()
				&& session.getServerClient().hasAlarmOutput()) {
			for (int i = 0; i < session.alarmOutCount; i++) {
				alarmOutNameEdits[i].setText(alarmOutNames[i]);
				alarmOutHoldTimeDrops[i].selectById(alarmOutRelayTimes[i]);
			}
		}
		buzzerCheck.setChecked(buzzerEnabled == 1);
		buzzerTimeDrop.selectById(buzzerTime);
		hideLoading(AlarmConfigView.this);
	}

	private void applyAlarmOutSchedulePage() {
		applyMotionSchedulePage();
	}

	/**
	 * Acts on a DropView change according to its tag. 2200 + channel refills the PTZ number list
	 * for the chosen action type, 2300 switches the area page to another channel, and 2302
	 * switches the schedule page to another channel. All other tags are ignored.
	 */
	private void onDropViewValueChanged(int index) {
		if (index >= 2200 && index < session.channelCount + 2200) {
			int channel = index - 2200;
			switch (ptzTypeDropViews[channel].getSelectedId()) {
			// None: a single blank entry, disabled.
			case 0: {
				ptzNumberDropViews[channel].setTextEnabled(false);
				OptionItem item = new OptionItem();
				item.id = 0;
				item.text = "";
				ArrayList<OptionItem> list = new ArrayList<OptionItem>();
				list.add(item);
				ptzNumberDropViews[channel].setValues(list);
				ptzNumberDropViews[channel].selectById(list.get(0).id);
				break;
			}
			case 1: {
				ptzNumberDropViews[channel].setTextEnabled(true);
				ArrayList<OptionItem> list = getPresetOptions(channel);
				if (list.size() <= 0) {
					OptionItem item = new OptionItem();
					item.id = 0;
					item.text = getContext().getString(R.string.Configure_Alarm_Trigger_FS_None);
					ArrayList<OptionItem> noneList = new ArrayList<OptionItem>();
					noneList.add(item);
					ptzNumberDropViews[channel].setValues(noneList);
					ptzNumberDropViews[channel].selectById(noneList.get(0).id);
					break;
				}
				ptzNumberDropViews[channel].setValues(list);
				ptzNumberDropViews[channel].selectById(list.get(0).id);
				break;
			}
			case 2: {
				ptzNumberDropViews[channel].setTextEnabled(true);
				ArrayList<OptionItem> list = getCruiseOptions(channel);
				if (list.size() <= 0) {
					OptionItem item = new OptionItem();
					item.id = 0;
					item.text = getContext().getString(R.string.Configure_Alarm_Trigger_FS_None);
					ArrayList<OptionItem> noneList = new ArrayList<OptionItem>();
					noneList.add(item);
					ptzNumberDropViews[channel].setValues(noneList);
					ptzNumberDropViews[channel].selectById(noneList.get(0).id);
					break;
				}
				ptzNumberDropViews[channel].setValues(list);
				ptzNumberDropViews[channel].selectById(list.get(0).id);
				break;
			}
			case 3: {
				ptzNumberDropViews[channel].setTextEnabled(true);
				OptionItem item = new OptionItem();
				item.id = 0;
				item.text = "1";
				ArrayList<OptionItem> list = new ArrayList<OptionItem>();
				list.add(item);
				ptzNumberDropViews[channel].setValues(list);
				ptzNumberDropViews[channel].selectById(list.get(0).id);
				break;
			}
			default:
				break;
			}
		} else if (index == 2300) {
			// Before switching, the previous channel's grid and sensitivity are written back, and
			// its stream is swapped for the new channel's.
			int previous = selectedAreaIndex;
			selectedAreaIndex = areaChannelDropView.getSelectedId();
			if (selectedAreaIndex != previous) {
				if (areaImageView != null && previous >= 0) {
					motionAreaSettings[previous].grid.data = areaImageView.getValues();
					motionAreaSettings[previous].sensitivity = areaSensitivityDropView.getSelectedId();
				}
				stopPlayer(previous + 1, true);
				startPlayer(selectedAreaIndex + 1);
			}
			if (areaImageView != null) {
				ByteArrayInputStream stream = new ByteArrayInputStream(
						motionAreaSettings[selectedAreaIndex].grid.data);
				areaImageView.setValues(stream);
			}
			areaSensitivityDropView.selectById(motionAreaSettings[selectedAreaIndex].sensitivity);
		} else if (index == 2302) {
			int channel = scheduleChannelDrop.getSelectedId();
			// Edits of the old channel are stored before the bars are reloaded for the new one.
			if (channel != scheduleChannel) {
				storeSchedule(scheduleChannel);
			}
			scheduleChannel = channel;
			loadSchedule(channel);
		}
	}

	/**
	 * Shared by every DropView on these pages; the Integer tag of the view that changed decides
	 * the action.
	 */
	private DropView.ItemSelectListener dropViewListener = new DropView.ItemSelectListener() {
		@Override
		public void onItemSelected(DropView parent,
				BaseAdapter view, int position, long id) {
			int index = (Integer) parent.getTag();
			onDropViewValueChanged(index);
		}
	};

	/**
	 * Used by both all-row switches; the current category decides which rows are toggled.
	 */
	private CellCheckListener channelCheckListener = new CellCheckListener() {
		@Override
		public void onCellChecked(SwitchView view, int tag, boolean isChecked) {
			setChannelsEnabled(isChecked);
		}
	};
	private View.OnClickListener onAreaOkCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch ((Integer) view.getTag()) {
			case 2100:
				saveMotionArea();
				break;
			case 2101:
				closeAreaPanel();
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener onTriggerOkCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch ((Integer) view.getTag()) {
			case 2001:
				saveTriggerPage();
				break;
			case 2002:
				closeTriggerPanel();
				break;
			case 2500:
				saveTriggerItem();
				break;
			case 2501:
				closeTriggerItemPanel();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the category ids posted by parseItem. The first message for a category builds its
	 * page, and later ones, after a refresh, only refresh the widgets. Video-loss and other-alarm
	 * values live only in the trigger arrays, so a refresh there just hides the loading overlay. A
	 * Handler created without a looper uses the looper of the thread that constructs this view.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AlarmMotion:
				if (motionPanel == null) {
					showMotionPage();
				} else {
					applyMotionPage();
				}
				break;
			case AlarmOutSchedule:
				if (motionPanel == null) {
					showAlarmOutSchedulePage();
				} else {
					applyAlarmOutSchedulePage();
				}
				break;
			case AlarmMotionSchedule:
				if (motionPanel == null) {
					showMotionSchedulePage();
				} else {
					applyMotionSchedulePage();
				}
				break;
			case AlarmSensor:
				if (motionPanel == null) {
					showSensorPage();
				} else {
					applySensorPage();
				}
				break;
			case AlarmSensorSchedule:
				if (motionPanel == null) {
					showSensorSchedulePage();
				} else {
					applySensorSchedulePage();
				}
				break;
			case AlarmVideoLoss:
				if (motionPanel == null) {
					showVideoLossPage();
				} else {
					hideLoading(AlarmConfigView.this);
				}
				break;
			case AlarmOtherAlarm:
				if (motionPanel == null) {
					showOtherAlarmPage();
				} else {
					hideLoading(AlarmConfigView.this);
				}
				break;
			case AlarmOut:
				if (motionPanel == null) {
					showAlarmOutPage();
				} else {
					applyAlarmOutPage();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stops and releases the area page's player, if there is one, and clears it so that a second
	 * call does nothing.
	 */
	@Override
	public void stopPlayback() {
		if (player != null) {
			stopPlayer(player.getPlayerIndex(), true);
			player.releaseDecode();
			player = null;
		}
	}

	/**
	 * Hides the loading overlay that onSaveClick shows before sending.
	 */
	@Override
	public void resetSaveState() {
		hideLoading(AlarmConfigView.this);
	}

	/**
	 * Back goes up one level at a time: from the area page, from the trigger page, from the
	 * category page to the menu, and finally to the superclass.
	 */
	@Override
	public void onReturnClicked() {
		if (areaPanel != null) {
			closeAreaPanel();
			return;
		}
		if (triggerPanel != null) {
			closeTriggerPanel();
			return;
		}
		if (motionPanel != null) {
			showAll();
			if (alarmTypeList != null) {
				alarmTypeList.setVisibility(View.VISIBLE);
			}
			motionPanel.removeAllViews();
			removeView(motionPanel);
			motionPanel = null;
			return;
		}
		super.onReturnClicked();
	}

	/**
	 * Parses the IP sensor online states, one AlarmConfig record per IP channel. A parse failure
	 * stops the loop and leaves the remaining entries null.
	 */
	@Override
	public void onRaw(int type, byte[] data, int length) {
		if (data != null && length > 0) {
			// online state of the IP channel sensors
			if (type == 5121) {
				int count = length / AlarmConfig.size();
				ipcSensorStates = new AlarmConfig[count];
				for (int i = 0; i < count; i++) {
					try {
						ipcSensorStates[i] = AlarmConfig.parse(data, AlarmConfig.size() * i);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
	}

	/**
	 * Maps a disabled state to grey and an enabled one to black for the row labels.
	 */
	private int getTextColor(boolean isDisabled) {
		return !isDisabled ? Color.BLACK : Color.GRAY;
	}
}
