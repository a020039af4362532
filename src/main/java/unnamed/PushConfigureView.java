/*
 * Shows a list of devices with their push-notification state and a detail page for editing one
 * device's push settings. refreshList takes the working records (pushConfigs) and the saved copy
 * (subscriptions) from mainActivity and hands them to DeviceListAdapter. Tapping a row restores
 * the saved values into the matching record and builds the detail page, whose widgets saveConfig
 * later copies back into that record before sending the whole list through mainActivity. Each send
 * or device toggle gets a request id under requestLock. Replies and timeouts are accepted only
 * through isLatestSave and then go to the handler. currentAddress selects the record that every
 * detail-page method works on, and initLayout must run before refreshList because it creates
 * listLayout.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DialogSpinner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class PushConfigureView extends BaseView {

	/**
	 * Result codes carried in msg.arg1 and passed to showSaveResult; the handler shows the timeout
	 * text for any code other than RESULT_OK and RESULT_FAILED, while showSaveResult also has its
	 * own text for RESULT_NO_AUTHORITY.
	 */
	public static int RESULT_OK = 0x100;
	public static int RESULT_FAILED = 0x101;
	public static int RESULT_TIMEOUT = 0x102;
	public static int RESULT_NO_AUTHORITY = 0x103;

	/**
	 * Result and state-change messages are posted here so that widget updates happen on the
	 * handler's thread: 0x1002 carries a save result in arg1, 0x1006 reports a device state
	 * change, and 0x2000 is the toggle timeout.
	 */
	Handler handler = new SafeHandler(new SafeHandler.MessageCallback() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On RESULT_OK the edited pushConfigs and the subscriptions are stored through
			// mainActivity; on any other code only a toast is shown, and the in-memory record
			// keeps the values saveConfig already wrote into it.
			case 0x1002: // Save config result
				hideLoading(PushConfigureView.this);
				int result = msg.arg1;
				if (result == RESULT_OK) {
					persistConfigs();
					showToast(PushConfigureView.this.getContext(), PushConfigureView.this.getContext().getString(R.string.Configure_Save_Succeed));
				} else {
					deviceNotifySwitch.isChecked();
					String failedText = result == RESULT_FAILED ? PushConfigureView.this.getContext().getString(R.string.Configure_Save_Failed) : PushConfigureView.this.getResources().getString(R.string.PushConfigure_Save_Timeout);
					showToast(PushConfigureView.this.getContext(), failedText);
				}

				// pendingSave is true only when the save came from the back-navigation prompt
				// (goBack sets it, the save button clears it), so the detail page closes after the
				// result only in that case.
				if (pendingSave) {
					adapter.setData(pushConfigs);
					if (pageView != null)
						hideSubPage();
				}
				break;
			case 0x1006: // Device state changed
				// The records were already updated in onDeviceStateChanged; this only rebinds the
				// adapter on the handler's thread.
				refreshList();
				break;
			// Goes through showSaveResult rather than the 0x1002 path, so isLatestSave still
			// decides whether this timeout counts or a newer request has replaced it.
			case 0x2000: // Safety timeout expired
				showSaveResult(RESULT_TIMEOUT);
				break;
			}
		}
	});

	/* Layout dimensions */
	private int viewWidth = 0;
	/**
	 * Filled in initLayout from the view's layout params; the adapter copies viewWidth as its row
	 * width when it is created.
	 */
	private int viewHeight = 0;
	private int titleHeight = 0;
	private int buttonSize = 0;
	private int margin = 0;
	private int switchHeight = 0;
	private int switchWidth = 0;
	/**
	 * Scaled from Dimens.arrowSize; used both as the arrow icon's size and as the gap reserved for
	 * it in list rows.
	 */
	private int spacing;
	private int rowHeight = 0;
	private int iconSize;

	private Context context;
	private AbsoluteLayout contentLayout;
	private AbsoluteLayout listLayout;
	private TextView titleView;
	private ListView listView;
	/**
	 * Created once, on the first refreshList call; later calls only replace its data.
	 */
	private DeviceListAdapter adapter;

	/* Detail page views */
	private BaseView pageView;
	/**
	 * Enabled only while the device-notify switch is checked, both when the page is built and
	 * whenever that switch changes or is reverted.
	 */
	private ImageToggleButton saveButton;
	private BaseView listContainer;
	private TextView deviceNotifyLabel;
	private SwitchView deviceNotifySwitch;
	private BaseView pushContainer;
	private TextView pushLabel;
	private SwitchView pushSwitch;
	private ScrollView subscriptionScroll;
	private DialogSpinner triggerSpinner;
	private AbsoluteLayout intelligentLayout;
	private TextView intelligentLabel;
	private DialogSpinner avdSpinner;
	private DialogSpinner oscSpinner;
	private DialogSpinner peaSpinner;
	private DialogSpinner tripwireSpinner;
	private SwitchView faceCompareSwitch;
	private DialogSpinner faceSpinner;
	private TextView alarmLabel;
	private DialogSpinner motionSpinner;
	private DialogSpinner sensorSpinner;
	private SwitchView frontOfflineSwitch;
	private SwitchView videoLossSwitch;
	private SwitchView diskErrorSwitch;
	private SwitchView diskFullSwitch;
	private SwitchView noDiscSwitch;
	private SwitchView hddPullOutSwitch;
	private SwitchView illegalAccessSwitch;

	/* State */
	public ArrayList<DeviceInfo> devices = null;
	/**
	 * Working records from mainActivity; the detail page edits these objects in place. Lookups
	 * match by address; most take the last match, but saveConfig takes the first.
	 */
	public ArrayList<DeviceRecord> pushConfigs = null;
	/**
	 * Last saved copy, used by restoreSubscriptions and syncFromCache to put a record back to its
	 * stored values and persisted together with pushConfigs on success.
	 */
	public ArrayList<DeviceRecord> subscriptions = null;
	/**
	 * Address of the device whose detail page is open; it is set by a row click and again by
	 * showDeviceDetail.
	 */
	private String currentAddress;
	/**
	 * Set by the constructor and cleared by the first checkBatteryOptimization call, so the
	 * battery prompt can appear at most once per view instance.
	 */
	private boolean firstShow;
	/**
	 * Tells the save-result handler whether to close the detail page afterwards; true for saves
	 * started from the back prompt.
	 */
	private boolean pendingSave;

	/* Config store */
	private ConfigStore configStore;
	private ServerClient deviceManager;
	private ArrayList<OptionItem> optionCache = null;
	private ArrayList<OptionItem> optionBackup = null;

	/**
	 * Guards requestCounter and pendingRequests, which are changed from the UI thread, the timeout
	 * tasks and the result callbacks.
	 */
	private ReentrantLock requestLock = new ReentrantLock();
	/**
	 * Ids of requests not yet answered, in the order they were issued; isLatestSave only ever
	 * looks at the last one.
	 */
	private List<Integer> pendingRequests = new ArrayList<>();
	/**
	 * Id of the most recently issued request; it wraps to 0 once it reaches Integer.MAX_VALUE.
	 */
	private int requestCounter = 0;
	private final long saveTimeoutMs = 30000; // Safety timeout for push requests (ms)

	/**
	 * Bundle keys for the address and event code attached to the 0x1006 message.
	 */
	private String addressKey = "Server_Address";
	private String codeKey = "Server_Code";

	/**
	 * Shared by the device-notify and subscription switches, which are told apart by the ids
	 * 0x1003 and 0x1004 given to them in showDeviceDetail.
	 */
	private CellCheckListener toggleListener = new CellCheckListener() {
		@Override
		public void onCellChecked(SwitchView view, int position, boolean isChecked) {
			switch (view.getId()) {
			// The device-notify change is sent to the device at once through onPushToggled instead
			// of waiting for the save button; the subscription area reappears only if the push
			// switch is also on.
			case 0x1003: // Device notify toggle
				Logger.log("operation---> Push config DEVICE_NOTIFY:" + isChecked);
				BurialPointUtil.getInstance().sendStateEventPushSettingDev(isChecked);
				saveButton.setEnabled(isChecked);
				if (isChecked) {
					pushContainer.setVisibility(View.VISIBLE);
					if (pushSwitch.isChecked()) {
						subscriptionScroll.setVisibility(View.VISIBLE);
					}
				} else {
					pushContainer.setVisibility(View.INVISIBLE);
					subscriptionScroll.setVisibility(View.INVISIBLE);
					deviceNotifySwitch.setChecked(isChecked);
				}
				onPushToggled(isChecked);
				break;
			// The subscription switch only changes what is shown; its value reaches the device
			// only through saveConfig. The options area appears only when the current record (last
			// address match) is online.
			case 0x1004: // Push subscription toggle
				BurialPointUtil.getInstance().sendStateEventPushSettingSubscription(isChecked);
				if (isChecked) {
					Logger.log("operation---> Push config DEVICE_PUSH :" + isChecked);
					DeviceRecord found = null;
					for (DeviceRecord rec : pushConfigs) {
						if (rec.address.equals(currentAddress)) {
							found = rec;
						}
					}
					if (found != null && found.online) {
						subscriptionScroll.setVisibility(View.VISIBLE);
					} else {
						subscriptionScroll.setVisibility(View.INVISIBLE);
					}
				} else {
					subscriptionScroll.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * firstShow starts true so that checkBatteryOptimization can prompt on its first call.
	 */
	public PushConfigureView(Context context, MainViewActivity activity) {
		super(context, activity);
		this.context = context;
		firstShow = true;
	}

	/**
	 * Scales the design sizes from a 640x1136 reference: heights by screenHeight/1136 and the
	 * margin by screenWidth/640, multiplying first so that integer division loses less. For
	 * example, a design title height of 88 on a 1920-pixel-high screen gives 88*1920/1136 = 148.
	 * This reads getLayoutParams(), so the view must already have them.
	 */
	public void initLayout() {
		viewWidth = getLayoutParams().width;
		viewHeight = getLayoutParams().height;
		buttonSize = Dimens.backButtonSize * ScreenMetrics.screenHeight / 1136;
		titleHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
		margin = Dimens.margin * ScreenMetrics.screenWidth / 640;
		iconSize = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;
		switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
		switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
		spacing = Dimens.arrowSize * ScreenMetrics.screenHeight / 1136;
		rowHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;

		// Full-screen main layer; hideSubPage and the detail page slide it in and out as a whole.
		contentLayout = new AbsoluteLayout(context);
		contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		contentLayout.setOnTouchListener(blockTouchListener);
		addView(contentLayout, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleHeight, 0, titleHeight));
		contentLayout.addView(scrollView);

		// listLayout holds the empty-state message, which is added first, so the ListView added
		// later by refreshList is drawn above it.
		listLayout = new AbsoluteLayout(context);
		listLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		listLayout.setOnTouchListener(blockTouchListener);
		scrollView.addView(listLayout, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleHeight, 0, 0));

		TextView emptyMsg = addTextView(context, listLayout,
				getResources().getString(R.string.Push_Configure_No_Config_Device),
				ScreenMetrics.screenWidth, titleHeight, 0, margin * 2, 1);
		emptyMsg.setTextSize(ScreenMetrics.normalTextSize);
		emptyMsg.setTextColor(getResources().getColor(R.color.common_text_right));
		emptyMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

		// Added after the scroll view so the title bar sits above it in the top titleHeight strip.
		titleView = addTextView(context, contentLayout,
				getResources().getString(R.string.Help_Sence_PushCfg),
				ScreenMetrics.screenWidth, titleHeight, 0, 0, 1);
		titleView.setTextSize(ScreenMetrics.titleTextSize);
		titleView.setTextColor(getResources().getColor(R.color.common_title_text));
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));

		// The back button goes through goBack, which ignores taps while an animation has
		// canOperate off.
		addImageButton(getContext(), contentLayout,
				R.drawable.returnbtn_white, R.drawable.returnbtn_clicked,
				-1, false,
				new ButtonCallback() {
					@Override
					public void onButtonClick(View btn, boolean isOk) {
						goBack();
					}
				},
				buttonSize + margin * 2, buttonSize, titleHeight, buttonSize, 0, 0);
	}

	/**
	 * Compares the record for currentAddress with the detail widgets and needs those widgets to
	 * exist, so it is meaningful only after showDeviceDetail. It returns false when there is no
	 * list, no address or no matching record. The device-notify state is not compared, because
	 * that switch is sent on its own.
	 */
	public boolean hasUnsavedChanges() {
		if (pushConfigs != null && currentAddress != null) {
			DeviceRecord cached = null;
			for (DeviceRecord rec : pushConfigs) {
				if (rec.address.equals(currentAddress)) {
					cached = rec;
				}
			}
			if (cached == null) {
				return false;
			}
			// videoLossSwitch exists only when the client supports video loss, so that row is
			// compared only when it was built.
			boolean changed = cached.pushEnabled != pushSwitch.isChecked()
					|| cached.pushTrigger != triggerSpinner.getSelectedValue()
					|| cached.noDisk != noDiscSwitch.isChecked()
					|| cached.diskRwError != diskErrorSwitch.isChecked()
					|| cached.diskFull != diskFullSwitch.isChecked()
					|| cached.illegalAccess != illegalAccessSwitch.isChecked()
					|| cached.frontEndOffline != frontOfflineSwitch.isChecked()
					|| (videoLossSwitch != null && cached.videoLoss != videoLossSwitch.isChecked())
					|| cached.hddPullOut != hddPullOutSwitch.isChecked();
			// Option lists are compared by position on the checked flag alone, up to the shorter
			// list. For example, with 3 cached motion items and 2 in the spinner, only indexes 0
			// and 1 count, and the first mismatch stops the loop.
			ArrayList<OptionItem> motions = motionSpinner.getValues();
			for (int i = 0; i < cached.motionAlarms.size(); i++) {
				if (motions.size() <= i) {
					break;
				}
				OptionItem cachedItem = cached.motionAlarms.get(i);
				OptionItem currentItem = motions.get(i);
				if (cachedItem.checked != currentItem.checked) {
					changed = true;
					break;
				}
			}
			ArrayList<OptionItem> sensors = sensorSpinner.getValues();
			for (int i = 0; i < cached.sensorAlarms.size(); i++) {
				if (sensors.size() <= i) {
					break;
				}
				OptionItem cachedItem = cached.sensorAlarms.get(i);
				OptionItem currentItem = sensors.get(i);
				if (cachedItem.checked != currentItem.checked) {
					changed = true;
					break;
				}
			}
			ArrayList<OptionItem> osc = oscSpinner.getValues();
			for (int i = 0; i < cached.oscAlarms.size(); i++) {
				if (osc.size() <= i) {
					break;
				}
				OptionItem cachedItem = cached.oscAlarms.get(i);
				OptionItem currentItem = osc.get(i);
				if (cachedItem.checked != currentItem.checked) {
					changed = true;
					break;
				}
			}
			ArrayList<OptionItem> avd = avdSpinner.getValues();
			for (int i = 0; i < cached.avdAlarms.size(); i++) {
				if (avd.size() <= i) {
					break;
				}
				OptionItem cachedItem = cached.avdAlarms.get(i);
				OptionItem currentItem = avd.get(i);
				if (cachedItem.checked != currentItem.checked) {
					changed = true;
					break;
				}
			}
			ArrayList<OptionItem> tripwire = tripwireSpinner.getValues();
			for (int i = 0; i < cached.tripwireAlarms.size(); i++) {
				if (tripwire.size() <= i) {
					break;
				}
				OptionItem cachedItem = cached.tripwireAlarms.get(i);
				OptionItem currentItem = tripwire.get(i);
				if (cachedItem.checked != currentItem.checked) {
					changed = true;
					break;
				}
			}
			ArrayList<OptionItem> pea = peaSpinner.getValues();
			for (int i = 0; i < cached.peaAlarms.size(); i++) {
				if (pea.size() <= i) {
					break;
				}
				OptionItem cachedItem = cached.peaAlarms.get(i);
				OptionItem currentItem = pea.get(i);
				if (cachedItem.checked != currentItem.checked) {
					changed = true;
					break;
				}
			}
			ArrayList<OptionItem> face = faceSpinner.getValues();
			for (int i = 0; i < cached.faceAlarms.size(); i++) {
				if (face.size() <= i) {
					break;
				}
				OptionItem cachedItem = cached.faceAlarms.get(i);
				OptionItem currentItem = face.get(i);
				if (cachedItem.checked != currentItem.checked) {
					changed = true;
					break;
				}
			}
			// The face-comparison switch is always built, even when hidden, so it is compared
			// unconditionally.
			if (cached.faceMatch != faceCompareSwitch.isChecked()) {
				changed = true;
			}
			return changed;
		} else {
			return false;
		}
	}

	/**
	 * Shows the loading overlay, registers a request id and starts its timeout, then finds the
	 * first record with currentAddress. If the notify switch disagrees with the record's status,
	 * only the status and the list change and nothing is sent. Otherwise every widget value is
	 * copied into the record and the whole list is sent.
	 */
	public void saveConfig() {
		Logger.log("operation---> Click save");
		hideLoading(this);
		showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
		// Same id scheme as onPushToggled: increment, wrap to 0 at Integer.MAX_VALUE, and append,
		// so the newest id is always last in pendingRequests.
		requestLock.lock();
		requestCounter++;
		if (requestCounter >= Integer.MAX_VALUE) {
			requestCounter = 0;
		}
		final int requestId = requestCounter;
		pendingRequests.add(Integer.valueOf(requestId));
		requestLock.unlock();
		// When this timeout fires it drops its own pending id and posts the timeout result
		// straight to the handler, without the isLatestSave check used by onSendConfigResult.
		TimeoutScheduler.INSTANCE.schedule(saveTimeoutMs, new TimeoutScheduler.TimeoutTask() {
			@Override
			public void onTimeout() {
				requestLock.lock();
				if (pendingRequests.size() > 0) {
					pendingRequests.remove(Integer.valueOf(requestId));
				}
				requestLock.unlock();
				Message msg = handler.obtainMessage();
				msg.what = 0x1002;
				msg.arg1 = RESULT_TIMEOUT;
				handler.sendMessage(msg);
			}
		});
		// idx counts the records before the first match so that pushConfigs.set later writes to
		// that same slot.
		Object target = null;
		int idx = 0;
		for (DeviceRecord rec : pushConfigs) {
			if (rec.address.equals(currentAddress)) {
				target = rec;
				break;
			} else {
				idx++;
			}
		}
		if (target == null) {
			return;
		}
		DeviceRecord record = (DeviceRecord)target;
		// Only the status is changed here; the list is rebound so the row text follows the switch.
		if (record.status.equals(ConfigBits.PushStatus.OPEN) != deviceNotifySwitch.isChecked()) {
			record.status = deviceNotifySwitch.isChecked() ? ConfigBits.PushStatus.OPEN : ConfigBits.PushStatus.CLOSED;
			adapter.setData(pushConfigs);
		} else {
			// Copies into the existing OptionItem objects rather than replacing the lists. The
			// motion and sensor loops expect the spinner lists to be at least as long as the
			// record's; the later loops stop at the shorter list.
			record.pushEnabled = pushSwitch.isChecked();
			record.pushTrigger = triggerSpinner.getSelectedValue();
			ArrayList<OptionItem> newMotions = motionSpinner.getValues();
			for (int i = 0; i < record.motionAlarms.size(); i++) {
				OptionItem cached = record.motionAlarms.get(i);
				OptionItem latest = newMotions.get(i);
				cached.key = latest.key;
				cached.text = latest.text;
				cached.checked = latest.checked;
			}
			ArrayList<OptionItem> newSensors = sensorSpinner.getValues();
			for (int i = 0; i < record.sensorAlarms.size(); i++) {
				OptionItem cached = record.sensorAlarms.get(i);
				OptionItem latest = newSensors.get(i);
				cached.key = latest.key;
				cached.text = latest.text;
				cached.checked = latest.checked;
			}
			ArrayList<OptionItem> newOsc = oscSpinner.getValues();
			for (int i = 0; i < record.oscAlarms.size(); i++) {
				if (i >= newOsc.size()) {
					break;
				}
				OptionItem cached = record.oscAlarms.get(i);
				OptionItem latest = newOsc.get(i);
				cached.key = latest.key;
				cached.text = latest.text;
				cached.checked = latest.checked;
			}
			ArrayList<OptionItem> newAvd = avdSpinner.getValues();
			for (int i = 0; i < record.avdAlarms.size(); i++) {
				if (i >= newAvd.size()) {
					break;
				}
				OptionItem cached = record.avdAlarms.get(i);
				OptionItem latest = newAvd.get(i);
				cached.key = latest.key;
				cached.text = latest.text;
				cached.checked = latest.checked;
			}
			ArrayList<OptionItem> newTripwire = tripwireSpinner.getValues();
			for (int i = 0; i < record.tripwireAlarms.size(); i++) {
				if (i >= newTripwire.size()) {
					break;
				}
				OptionItem cached = record.tripwireAlarms.get(i);
				OptionItem latest = newTripwire.get(i);
				cached.key = latest.key;
				cached.text = latest.text;
				cached.checked = latest.checked;
			}
			ArrayList<OptionItem> newPea = peaSpinner.getValues();
			for (int i = 0; i < record.peaAlarms.size(); i++) {
				if (i >= newPea.size()) {
					break;
				}
				OptionItem cached = record.peaAlarms.get(i);
				OptionItem latest = newPea.get(i);
				cached.key = latest.key;
				cached.text = latest.text;
				cached.checked = latest.checked;
			}
			ArrayList<OptionItem> newFace = faceSpinner.getValues();
			for (int i = 0; i < record.faceAlarms.size(); i++) {
				if (i >= newFace.size()) {
					break;
				}
				OptionItem cached = record.faceAlarms.get(i);
				OptionItem latest = newFace.get(i);
				cached.key = latest.key;
				cached.text = latest.text;
				cached.checked = latest.checked;
			}
			// Scalar alarm flags are taken straight from the switches; video loss is written only
			// when its row exists.
			record.noDisk = noDiscSwitch.isChecked();
			record.diskRwError = diskErrorSwitch.isChecked();
			record.diskFull = diskFullSwitch.isChecked();
			record.illegalAccess = illegalAccessSwitch.isChecked();
			record.frontEndOffline = frontOfflineSwitch.isChecked();
			if (videoLossSwitch != null) {
				record.videoLoss = videoLossSwitch.isChecked();
			}
			record.hddPullOut = hddPullOutSwitch.isChecked();
			record.faceMatch = faceCompareSwitch.isChecked();
			pushConfigs.set(idx, record);
			// The whole list is sent together with this device's address and serial number; the
			// reply comes back through onSendConfigResult.
			saveConfigs(pushConfigs, currentAddress, record.serialNumber);
		}
	}

	/**
	 * Does nothing when mainActivity is null, in which case the timeout scheduled by saveConfig is
	 * what ends the wait.
	 */
	public void saveConfigs(ArrayList<DeviceRecord> configs, String address, String sn) {
		if (mainActivity != null) {
			mainActivity.sendPushConfig(configs, address, sn);
		}
	}

	/**
	 * Slides the main layer back in and the detail page out. canOperate stays false for the whole
	 * animation so goBack ignores input. When the animation ends, removal is posted to the
	 * handler; pageView becomes null, which later code reads as "no detail page open", and the
	 * list is refreshed.
	 */
	private void hideSubPage() {
		contentLayout.clearAnimation();
		pageView.clearAnimation();
		contentLayout.startAnimation(slideInAnim);
		pageView.startAnimation(slideOutAnim);
		slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				mainActivity.canOperate = false;
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeView(pageView);
						pageView = null;
						mainActivity.canOperate = true;
						refreshList();
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}
		});
	}

	/**
	 * On the detail page, pendingSave is set first so that a save chosen from the prompt also
	 * closes the page. If nothing changed, syncFromCache reverts the record to its saved values
	 * before closing. From the list, the whole view slides out and mainActivity switches to view
	 * 2.
	 */
	public void goBack() {
		if (!mainActivity.canOperate) {
			return;
		}
		if (pageView != null && pageView.getVisibility() == View.VISIBLE) {
			pendingSave = true;
			if (hasUnsavedChanges()) {
				// Prompt id 0x1001: confirming leads to onStart and a save, the other choice leads
				// to onProgress and closing without saving.
				String text = getResources().getString(R.string.UIPushConfigureView_Save_Warning);
				toastUtil.showPromptWithIcon(text, 0x1001, -1);
			} else {
				syncFromCache();
				hideSubPage();
			}
		} else {
			Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {
					mainActivity.canOperate = false;
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (mainActivity != null) {
								mainActivity.showView("", 2);
								mainActivity.canOperate = true;
							}
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}
			});
			startAnimation(anim);
		}
	}

	/**
	 * While a prompt is showing, back presses are ignored so the prompt's own buttons decide what
	 * happens.
	 */
	@Override
	public void onBackPressed() {
		if (toastUtil.isShowing()) {
			return;
		}
		goBack();
	}

	/**
	 * Closes any open spinner dropdowns when the view resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshSpinners();
	}

	/**
	 * Dialog callbacks: 0x1001 is the save prompt from goBack, with pendingSave still true; 0x1005
	 * is the battery prompt from checkBatteryOptimization.
	 */
	@Override
	public void onStart(int dialogId) {
		switch (dialogId) {
		case 0x1001:
			saveConfig();
			break;
		case 0x1005:
			BatteryUtil.requestIgnoreBatteryOptimizations(mainActivity);
			break;
		}
	}

	/**
	 * Choosing not to save: the record was never changed, because saveConfig is what copies widget
	 * values into it, so rebinding the list and closing the page discards the edits.
	 */
	@Override
	public void onProgress(int dialogId) {
		super.onProgress(dialogId);
		switch (dialogId) {
		case 0x1001:
			adapter.setData(pushConfigs);
			if (pageView != null) {
				hideSubPage();
			}
			break;
		}
	}

	/**
	 * Order matters: initLayout creates listLayout, which refreshList adds the list to, and
	 * updateSubscriptions walks the pushConfigs that refreshList just loaded.
	 */
	public void reload() {
		initLayout();
		refreshList();
		updateSubscriptions();
	}

	/**
	 * Online records with a client ask their device directly. All others are collected by serial
	 * number and requested in a single mainActivity call, which is skipped when the list is empty.
	 * Null records are ignored.
	 */
	public void updateSubscriptions() {
		ArrayList<String> addresses = new ArrayList<>();
		for (DeviceRecord rec : pushConfigs) {
			if (rec != null) {
				if (rec.online && rec.client != null) {
					rec.client.requestPushConfig();
				} else {
					addresses.add(rec.serialNumber);
				}
			}
		}
		if (addresses.size() > 0 && mainActivity != null) {
			mainActivity.requestPushConfigs(addresses);
		}
	}

	/**
	 * Re-reads both lists from mainActivity on every call. The adapter keeps its own copy of the
	 * list, so setData is needed each time for it to see the new records.
	 */
	public void refreshList() {
		pushConfigs = mainActivity.getPushConfigs();
		subscriptions = mainActivity.getSavedPushConfigs();
		if (listView == null) {
			listView = new ListView(context);
			listView.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleHeight - margin, 0, margin / 2));
			listView.setCacheColorHint(0);
			listView.setDivider(null);
			listView.setSelector(R.drawable.info_listview_shape);
			listLayout.addView(listView);
			adapter = new PushConfigureView.DeviceListAdapter(context, pushConfigs);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(pushConfigs);
		}
	}

	/**
	 * Reloads the saved copy, then overwrites the editable fields of the record for currentAddress
	 * (last match) from the first saved entry with the same address. Option items are copied by
	 * position, and record items beyond the saved list are set to checked; for example, with 4
	 * cached motion items and 3 saved, index 3 becomes checked. Status and online are left alone.
	 */
	public void restoreSubscriptions() {
		if (mainActivity != null) {
			subscriptions = mainActivity.reloadSavedPushConfigs();
		}
		if (subscriptions == null || pushConfigs == null || currentAddress == null) {
			return;
		}
		Object current = null;
		for (DeviceRecord rec : pushConfigs) {
			if (rec.address.equals(currentAddress)) {
				current = rec;
			}
		}
		if (current == null) {
			return;
		} else {
			DeviceRecord record = (DeviceRecord)current;
			for (int i = 0; i < subscriptions.size(); i++) {
				DeviceRecord saved = subscriptions.get(i);
				if (!saved.address.equals(record.address)) {
					continue;
				}
				record.pushEnabled = saved.pushEnabled;
				record.pushTrigger = saved.pushTrigger;
				ArrayList<OptionItem> savedMotions = saved.motionAlarms;
				for (int j = 0; j < record.motionAlarms.size(); j++) {
					OptionItem cached = record.motionAlarms.get(j);
					if (savedMotions.size() > j) {
						OptionItem savedItem = savedMotions.get(j);
						cached.key = savedItem.key;
						cached.text = savedItem.text;
						cached.checked = savedItem.checked;
					} else {
						cached.checked = true;
					}
				}
				ArrayList<OptionItem> savedSensors = saved.sensorAlarms;
				for (int j = 0; j < record.sensorAlarms.size(); j++) {
					OptionItem cached = record.sensorAlarms.get(j);
					if (savedSensors.size() > j) {
						OptionItem savedItem = savedSensors.get(j);
						cached.key = savedItem.key;
						cached.text = savedItem.text;
						cached.checked = savedItem.checked;
					} else {
						cached.checked = true;
					}
				}
				ArrayList<OptionItem> savedOsc = saved.oscAlarms;
				for (int j = 0; j < record.oscAlarms.size(); j++) {
					OptionItem cached = record.oscAlarms.get(j);
					if (savedOsc.size() > j) {
						OptionItem savedItem = savedOsc.get(j);
						cached.key = savedItem.key;
						cached.text = savedItem.text;
						cached.checked = savedItem.checked;
					} else {
						cached.checked = true;
					}
				}
				ArrayList<OptionItem> savedAvd = saved.avdAlarms;
				for (int j = 0; j < record.avdAlarms.size(); j++) {
					OptionItem cached = record.avdAlarms.get(j);
					if (savedAvd.size() > j) {
						OptionItem savedItem = savedAvd.get(j);
						cached.key = savedItem.key;
						cached.text = savedItem.text;
						cached.checked = savedItem.checked;
					} else {
						cached.checked = true;
					}
				}
				ArrayList<OptionItem> savedTripwire = saved.tripwireAlarms;
				for (int j = 0; j < record.tripwireAlarms.size(); j++) {
					OptionItem cached = record.tripwireAlarms.get(j);
					if (savedTripwire.size() > j) {
						OptionItem savedItem = savedTripwire.get(j);
						cached.key = savedItem.key;
						cached.text = savedItem.text;
						cached.checked = savedItem.checked;
					} else {
						cached.checked = true;
					}
				}
				ArrayList<OptionItem> savedPea = saved.peaAlarms;
				for (int j = 0; j < record.peaAlarms.size(); j++) {
					OptionItem cached = record.peaAlarms.get(j);
					if (savedPea.size() > j) {
						OptionItem savedItem = savedPea.get(j);
						cached.key = savedItem.key;
						cached.text = savedItem.text;
						cached.checked = savedItem.checked;
					} else {
						cached.checked = true;
					}
				}
				ArrayList<OptionItem> savedFace = saved.faceAlarms;
				for (int j = 0; j < record.faceAlarms.size(); j++) {
					OptionItem cached = record.faceAlarms.get(j);
					if (savedFace.size() > j) {
						OptionItem savedItem = savedFace.get(j);
						cached.key = savedItem.key;
						cached.text = savedItem.text;
						cached.checked = savedItem.checked;
					} else {
						cached.checked = true;
					}
				}
				record.noDisk = saved.noDisk;
				record.diskRwError = saved.diskRwError;
				record.diskFull = saved.diskFull;
				record.illegalAccess = saved.illegalAccess;
				record.frontEndOffline = saved.frontEndOffline;
				record.videoLoss = saved.videoLoss;
				record.hddPullOut = saved.hddPullOut;
				record.faceMatch = saved.faceMatch;
				return;
			}
		}
	}

	/**
	 * Builds a fresh detail page for the last record whose address matches and fills every widget
	 * from that record. The field widgets are replaced on each call, and later reads in
	 * hasUnsavedChanges and saveConfig use this newest set.
	 */
	public void showDeviceDetail(String address) {
		if (pushConfigs == null) {
			return;
		}
		currentAddress = address;
		int sectionHeight = rowHeight;
		int panelWidth = ScreenMetrics.screenWidth;

		// The last record with a matching address is shown
		Iterator<DeviceRecord> it = pushConfigs.iterator();
		DeviceRecord device = null;
		while (it.hasNext()) {
			DeviceRecord rec = it.next();
			if (rec.address.equals(address)) {
				device = rec;
			}
		}

		// The page consumes every touch so that taps do not reach the list underneath it.
		pageView = addLayout(context, this, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
		pageView.setBackgroundColor(getResources().getColor(R.color.common_background));
		pageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		switchPanel(contentLayout, pageView);

		// An empty full-width bar provides the title background; the device name is inset by
		// titleHeight on both sides to leave room for the two buttons.
		TextView headerBar = addTextView(context, pageView, "",
				getResources().getColor(R.color.common_title_text),
				ScreenMetrics.titleTextSize, Gravity.CENTER,
				ScreenMetrics.screenWidth, titleHeight, 0, 0, 1);
		headerBar.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));

		TextView headerTitle = addTextView(context, pageView, device.deviceName,
				getResources().getColor(R.color.common_title_text),
				ScreenMetrics.titleTextSize, Gravity.CENTER,
				ScreenMetrics.screenWidth - titleHeight * 2, titleHeight, titleHeight, 0, 1);
		headerTitle.setSingleLine();
		headerTitle.setEllipsize(TextUtils.TruncateAt.END);

		addImageButton(getContext(), pageView,
				R.drawable.returnbtn_white, R.drawable.returnbtn_clicked,
				-1, false,
				new ButtonCallback() {
					@Override
					public void onButtonClick(View btn, boolean isOk) {
						goBack();
					}
				},
				buttonSize + margin * 2, buttonSize, titleHeight, buttonSize, 0, 0);

		// A save started from this button clears pendingSave, so the page stays open after the
		// result arrives.
		saveButton = addImageButton(getContext(), pageView,
				R.drawable.configure_save, R.drawable.configure_save_click, R.drawable.configure_save_disable,
				false,
				new ButtonCallback() {
					@Override
					public void onButtonClick(View btn, boolean isOk) {
						pendingSave = false;
						saveConfig();
					}
				},
				buttonSize + margin * 2, buttonSize, titleHeight, buttonSize,
				ScreenMetrics.screenWidth - (buttonSize + margin * 2), 0);

		// Rows stack downward: listTop = titleHeight + margin/2, pushTop = listTop + rowHeight +
		// margin/2, scrollTop = pushTop + rowHeight. For example, with titleHeight 148, rowHeight
		// 100 and margin 30, these are 163, 278 and 378.
		int listTop = titleHeight + margin / 2;
		listContainer = addLayout(context, pageView, panelWidth, sectionHeight, 0, listTop);
		listContainer.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

		deviceNotifyLabel = addTextView(context, listContainer,
				getResources().getString(R.string.PushConfig_DeviceNotify),
				getResources().getColor(R.color.common_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER_VERTICAL | Gravity.LEFT,
				panelWidth - margin * 3 - switchWidth, sectionHeight, margin, 0, 1);

		// The switch is disabled for offline devices. Its checked state and the save button follow
		// status OPEN or CLOSED; with any other status neither branch runs.
		deviceNotifySwitch = addSwitch(context, listContainer, "", true, 1,
				switchWidth, switchHeight, panelWidth - switchWidth - margin, (sectionHeight - switchHeight) / 2, 1);
		deviceNotifySwitch.setId(0x1003);
		deviceNotifySwitch.setTag(device.status);
		deviceNotifySwitch.setEnabled(device.online);

		if (device.status.equals(ConfigBits.PushStatus.OPEN)) {
			deviceNotifySwitch.setChecked(true);
			saveButton.setEnabled(true);
		} else if (device.status.equals(ConfigBits.PushStatus.CLOSED)) {
			deviceNotifySwitch.setChecked(false);
			saveButton.setEnabled(false);
		}
		// Listened to from here on, so that only the user's changes are sent to the device.
		deviceNotifySwitch.setSwitchListener(toggleListener);

		// A device found by the device manager but not marked as a push device cannot be toggled,
		// and its alarm sections are hidden further down.
		DeviceInfo matchedDevice = ScreenMetrics.deviceManager.findDevice(device.address, true);
		if (matchedDevice != null && !matchedDevice.isPushDevice) {
			deviceNotifySwitch.setEnabled(false);
		}

		int sectionWidth = panelWidth;
		int pushTop = listTop + (sectionHeight + margin / 2);
		pushContainer = addLayout(context, pageView, sectionWidth, sectionHeight, 0, pushTop);
		pushContainer.setBackgroundColor(getResources().getColor(R.color.common_list_bg));

		pushLabel = addTextView(context, pushContainer,
				getResources().getString(R.string.PushConfig_Push),
				getResources().getColor(R.color.common_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER_VERTICAL | Gravity.LEFT,
				panelWidth - margin * 3 - switchWidth, sectionHeight, margin, 0, 1);

		// The subscription switch reflects pushEnabled; the options area below it is hidden when
		// that is off or when the device is offline.
		pushSwitch = addSwitch(context, pushContainer, "", true, 1,
				switchWidth, switchHeight, panelWidth - switchWidth - margin, (sectionHeight - switchHeight) / 2, 1);
		pushSwitch.setChecked(device.pushEnabled);
		pushSwitch.setSwitchListener(toggleListener);
		pushSwitch.setId(0x1004);

		int scrollTop = pushTop + sectionHeight;
		subscriptionScroll = new ScrollView(getContext());
		subscriptionScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - scrollTop, 0, scrollTop));
		pageView.addView(subscriptionScroll);

		if (!pushSwitch.isChecked()) {
			subscriptionScroll.setVisibility(View.INVISIBLE);
		}
		if (!device.online) {
			subscriptionScroll.setVisibility(View.INVISIBLE);
		}

		// The content height wraps its children, so the spacer added at the end is what sets how
		// far the scroll view can scroll.
		AbsoluteLayout contentArea = new AbsoluteLayout(context);
		contentArea.setBackgroundColor(getResources().getColor(R.color.common_background));
		contentArea.setOnTouchListener(blockTouchListener);
		subscriptionScroll.addView(contentArea, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0));

		int yOffset = 0;
		// Trigger choices carry the values 0 and 1; selectByValue picks the one matching the
		// record's pushTrigger, and hasUnsavedChanges compares getSelectedValue against it.
		ArrayList<OptionItem> triggerOptions = new ArrayList<>();
		OptionItem opt0 = new OptionItem();
		opt0.value = 0;
		opt0.text = getResources().getString(R.string.LiveView_Title);
		triggerOptions.add(opt0);
		OptionItem opt1 = new OptionItem();
		opt1.value = 1;
		opt1.text = getResources().getString(R.string.Playback_Remote);
		triggerOptions.add(opt1);

		int halfMargin = margin / 2;
		int triggerTop = yOffset + halfMargin;
		triggerSpinner = createSpinner(getContext(), contentArea,
				panelWidth, sectionHeight, 0, triggerTop,
				2,
				getResources().getString(R.string.UIPushConfigureView_Push_Trigger),
				switchWidth * 2, false, 0);
		triggerSpinner.setValues(triggerOptions);
		triggerSpinner.selectByValue(device.pushTrigger);

		yOffset = triggerTop + sectionHeight;
		int headerTop = yOffset;

		// Holds every section below the trigger row, with positions measured from its own top; the
		// whole block is hidden for non-push devices.
		intelligentLayout = addLayout(context, contentArea, panelWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, headerTop);
		intelligentLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		if (matchedDevice != null && !matchedDevice.isPushDevice) {
			intelligentLayout.setVisibility(View.INVISIBLE);
		}

		int sectionTop = 0;
		intelligentLabel = addTextView(context, intelligentLayout,
				getResources().getString(R.string.PushConfigure_Message_INTELLIGENT),
				getResources().getColor(R.color.common_text_right),
				ScreenMetrics.textSizeSmall, Gravity.CENTER_VERTICAL | Gravity.LEFT,
				panelWidth, ScreenMetrics.screenHeight * 50 / 1136, 0, sectionTop, 1);
		intelligentLabel.setPadding(margin, -1, -1, -1);
		intelligentLabel.setBackgroundColor(getResources().getColor(R.color.common_background));

		// Section headers are 50 design units tall; for example, 1920*50/1136 = 84 pixels, which
		// is where the first spinner starts.
		sectionTop = 0 + ScreenMetrics.screenHeight * 50 / 1136;
		// Each spinner gets the list from cloneOptions; hasUnsavedChanges compares the spinner
		// values with the record's lists, and saveConfig copies them back item by item.
		ArrayList<OptionItem> avdCopy = cloneOptions(device.avdAlarms);
		avdSpinner = createSpinner(getContext(), intelligentLayout,
				panelWidth, sectionHeight, 0, sectionTop,
				4,
				getResources().getString(R.string.PushConfigure_Message_AVD),
				switchWidth * 3, false, 0);
		avdSpinner.setMultipleChoice(true);
		avdSpinner.setValues(avdCopy);
		avdSpinner.updateDisplayText();

		// Separators are 1-pixel lines placed at top-1 of the next row, so they sit on the last
		// pixel of the row above.
		int sepTop = sectionTop + sectionHeight;
		TextView separator = addTextView(context, intelligentLayout, "", panelWidth - margin * 2, 1, margin, sepTop - 1, 1);
		separator.setBackgroundColor(getResources().getColor(R.color.common_line));

		ArrayList<OptionItem> oscCopy = cloneOptions(device.oscAlarms);
		oscSpinner = createSpinner(getContext(), intelligentLayout,
				panelWidth, sectionHeight, 0, sepTop,
				4,
				getResources().getString(R.string.PushConfigure_Message_OSC),
				switchWidth * 3, false, 0);
		oscSpinner.setMultipleChoice(true);
		oscSpinner.setValues(oscCopy);
		oscSpinner.updateDisplayText();

		int peaSepTop = sepTop + sectionHeight;
		TextView peaSeparator = addTextView(context, intelligentLayout, "", panelWidth - margin * 2, 1, margin, peaSepTop - 1, 1);
		peaSeparator.setBackgroundColor(getResources().getColor(R.color.common_line));

		ArrayList<OptionItem> peaCopy = cloneOptions(device.peaAlarms);
		peaSpinner = createSpinner(getContext(), intelligentLayout,
				panelWidth, sectionHeight, 0, peaSepTop,
				4,
				getResources().getString(R.string.PushConfigure_Message_PEA),
				switchWidth * 3, false, 0);
		peaSpinner.setMultipleChoice(true);
		peaSpinner.setValues(peaCopy);
		peaSpinner.updateDisplayText();

		int tripwireSepTop = peaSepTop + sectionHeight;
		TextView tripwireSeparator = addTextView(context, intelligentLayout, "", panelWidth - margin * 2, 1, margin, tripwireSepTop - 1, 1);
		tripwireSeparator.setBackgroundColor(getResources().getColor(R.color.common_line));

		ArrayList<OptionItem> tripwireCopy = cloneOptions(device.tripwireAlarms);
		tripwireSpinner = createSpinner(getContext(), intelligentLayout,
				panelWidth, sectionHeight, 0, tripwireSepTop,
				4,
				getResources().getString(R.string.PushConfigure_Message_TRIPWIRE),
				switchWidth * 3, false, 0);
		tripwireSpinner.setMultipleChoice(true);
		tripwireSpinner.setValues(tripwireCopy);
		tripwireSpinner.updateDisplayText();

		int tripwireSepLine2 = tripwireSepTop + sectionHeight;
		TextView tripwireSeparator2 = addTextView(context, intelligentLayout, "", panelWidth - margin * 2, 1, margin, tripwireSepLine2 - 1, 1);
		tripwireSeparator2.setBackgroundColor(getResources().getColor(R.color.common_line));

		// Without client ability 0, the face row and the line above it are hidden and faceSepTop
		// moves up one row so that later rows close the gap. For example, with tripwireSepLine2 =
		// 400 and rowHeight 100, the compare row lands at 500 when shown and at 400 when hidden.
		int faceSepTop = tripwireSepLine2;
		ArrayList<OptionItem> faceCopy = cloneOptions(device.faceAlarms);
		faceSpinner = createSpinner(getContext(), intelligentLayout,
				panelWidth, sectionHeight, 0, faceSepTop,
				4,
				getResources().getString(R.string.FaceFeature_Alarm_Face_Detection),
				switchWidth * 3, false, 0);
		faceSpinner.setMultipleChoice(true);
		faceSpinner.setValues(faceCopy);
		faceSpinner.updateDisplayText();

		if (device.client != null && !device.client.hasAbility(0)) {
			faceSpinner.setVisibility(View.GONE);
			tripwireSeparator2.setVisibility(View.GONE);
			faceSepTop -= sectionHeight;
		}

		TextView faceSeparator = addTextView(context, intelligentLayout, "", panelWidth - margin * 2, 1, margin, faceSepTop + sectionHeight - 1, 1);
		faceSeparator.setBackgroundColor(getResources().getColor(R.color.common_line));

		yOffset = faceSepTop + sectionHeight;
		faceCompareSwitch = addOptionSection(
				getResources().getString(R.string.FaceFeature_Alarm_Face_Comparison),
				yOffset, intelligentLayout, false);

		// The face-comparison row is hidden under the same ability check; yOffset is pulled back
		// one row so the next section header takes its place.
		if (device.client != null && !device.client.hasAbility(0)) {
			faceCompareSwitch.setVisibility(View.GONE);
			faceSeparator.setVisibility(View.GONE);
			yOffset -= sectionHeight;
		}

		// Steps past the face-comparison row; when that row is hidden, the earlier subtraction
		// cancels this step.
		yOffset += sectionHeight;
		alarmLabel = addTextView(context, intelligentLayout,
				getResources().getString(R.string.PUSHCONFIG_BASIC_ALARM),
				getResources().getColor(R.color.common_text_right),
				ScreenMetrics.textSizeSmall, Gravity.CENTER_VERTICAL | Gravity.LEFT,
				panelWidth, ScreenMetrics.screenHeight * 50 / 1136,
				0, yOffset, 1);
		alarmLabel.setPadding(margin, -1, -1, -1);
		alarmLabel.setBackgroundColor(getResources().getColor(R.color.common_background));

		yOffset += ScreenMetrics.screenHeight * 50 / 1136;

		ArrayList<OptionItem> motionCopy = cloneOptions(device.motionAlarms);
		motionSpinner = createSpinner(getContext(), intelligentLayout,
				panelWidth, sectionHeight, 0, yOffset,
				4,
				getResources().getString(R.string.No_Use_Motion_Alarm),
				switchWidth * 3, false, 0);
		motionSpinner.setMultipleChoice(true);
		motionSpinner.setValues(motionCopy);
		motionSpinner.updateDisplayText();

		yOffset += sectionHeight;
		addTextView(context, intelligentLayout, "", panelWidth - margin * 2, 1, margin, yOffset - 1, 1)
				.setBackgroundColor(getResources().getColor(R.color.common_line));

		ArrayList<OptionItem> sensorCopy = cloneOptions(device.sensorAlarms);
		sensorSpinner = createSpinner(getContext(), intelligentLayout,
				panelWidth, sectionHeight, 0, yOffset,
				4,
				getResources().getString(R.string.Configure_Alarm_UI_Sensor),
				switchWidth * 3, false, 0);
		sensorSpinner.setMultipleChoice(true);
		sensorSpinner.setValues(sensorCopy);
		sensorSpinner.updateDisplayText();

		yOffset += sectionHeight;
		addTextView(context, intelligentLayout, "", panelWidth - margin * 2, 1, margin, yOffset - 1, 1)
				.setBackgroundColor(getResources().getColor(R.color.common_line));

		// Rows from here on are placed one rowHeight apart, each followed by its own separator
		// line from addOptionSection.
		frontOfflineSwitch = addOptionSection(
				getResources().getString(R.string.Information_Front_Offline),
				yOffset, intelligentLayout, true);

		// The video-loss row exists only when the client reports support; otherwise
		// videoLossSwitch stays null and the rows after it move up one place.
		if (device.client != null && device.client.supportsVideoLoss()) {
			yOffset += sectionHeight;
			videoLossSwitch = addOptionSection(
				getResources().getString(R.string.Information_Alarm_Status_VideoLoss),
				yOffset, intelligentLayout, true);
		}

		yOffset += sectionHeight;
		diskErrorSwitch = addOptionSection(
				getResources().getString(R.string.Information_Disk_RWError),
				yOffset, intelligentLayout, true);

		yOffset += sectionHeight;
		diskFullSwitch = addOptionSection(
				getResources().getString(R.string.diskFull),
				yOffset, intelligentLayout, true);

		yOffset += sectionHeight;
		noDiscSwitch = addOptionSection(
				getResources().getString(R.string.ERROR_NO_DISC),
				yOffset, intelligentLayout, true);

		yOffset += sectionHeight;
		hddPullOutSwitch = addOptionSection(
				getResources().getString(R.string.Push_Alarm_Hdd_Pull_Out),
				yOffset, intelligentLayout, true);

		yOffset += sectionHeight;
		illegalAccessSwitch = addOptionSection(
				getResources().getString(R.string.Information_Alarm_Status_IllegalAccess),
				yOffset, intelligentLayout, true);

		// The blank row is placed margin + 3 rows + 3 margins + iconSize below the last switch,
		// which extends the scrollable height past the final rows.
		yOffset += margin;
		int bottomSpacerHeight = sectionHeight * 3 + margin * 3 + iconSize;
		yOffset += bottomSpacerHeight;
		addTextView(context, contentArea, "", panelWidth, sectionHeight, 0, yOffset, 1);

		// Switch states are applied after every row exists; the face-comparison value is set last,
		// after the visibility of the notify-dependent parts has been settled.
		noDiscSwitch.setChecked(device.noDisk);
		diskErrorSwitch.setChecked(device.diskRwError);
		diskFullSwitch.setChecked(device.diskFull);
		illegalAccessSwitch.setChecked(device.illegalAccess);
		frontOfflineSwitch.setChecked(device.frontEndOffline);
		if (videoLossSwitch != null) {
			videoLossSwitch.setChecked(device.videoLoss);
		}
		hddPullOutSwitch.setChecked(device.hddPullOut);
		// With device notify off, the push row and all options are hidden, matching what the
		// toggle listener does when that switch is turned off.
		if (!deviceNotifySwitch.isChecked()) {
			pushContainer.setVisibility(View.INVISIBLE);
			subscriptionScroll.setVisibility(View.INVISIBLE);
		}
		faceCompareSwitch.setChecked(device.faceMatch);
	}

	/**
	 * Returns null when mainActivity is null; otherwise returns whatever mainActivity.copyOptions
	 * gives for the source list.
	 */
	public ArrayList<OptionItem> cloneOptions(ArrayList<OptionItem> source) {
		ArrayList<OptionItem> result = null;
		if (mainActivity != null) {
			result = mainActivity.copyOptions(source);
		}
		return result;
	}

	/**
	 * Adds one labelled switch row at topMargin, with the switch centred vertically; for example,
	 * rowHeight 100 and switchHeight 60 put the switch at topMargin + 20. The optional line goes
	 * on the row's last pixel.
	 */
	public SwitchView addOptionSection(String label, int topMargin, AbsoluteLayout parent, boolean showDivider) {
		int panelWidth = ScreenMetrics.screenWidth;
		addTextView(context, parent, label,
				getResources().getColor(R.color.common_text),
				ScreenMetrics.normalTextSize, Gravity.CENTER_VERTICAL | Gravity.LEFT,
				panelWidth - margin * 3 - switchWidth, rowHeight, margin, topMargin, 1);

		SwitchView switchCtrl = addSwitch(context, parent, "", false, 1, switchWidth, switchHeight, panelWidth - switchWidth - margin, topMargin + (rowHeight - switchHeight) / 2, 1);
		if (showDivider) {
			addTextView(context, parent, "", panelWidth - margin * 2, 1, margin, topMargin + rowHeight - 1, 1)
					.setBackgroundColor(getResources().getColor(R.color.common_line));
		}
		return switchCtrl;
	}

	/**
	 * Result 0 means success and any other value means failure. Replies carry no id, so
	 * isLatestSave accepts only one reply per newest request and drops the rest. Posting to the
	 * handler moves the UI work off the caller's thread.
	 */
	public void onSendConfigResult(final int result) {
		if (!isLatestSave()) {
			return;
		}
		Logger.log("operation---> Click save-onSendPushConfigResult" + (result == 0 ? "success" : "failed"));
		Message msg = handler.obtainMessage();
		msg.what = 0x1002;
		msg.arg1 = result == 0 ? RESULT_OK : RESULT_FAILED;
		handler.sendMessage(msg);
	}

	/**
	 * Stores both the edited list and the saved copy through mainActivity; it is called only on
	 * success paths.
	 */
	private void persistConfigs() {
		if (mainActivity != null) {
			mainActivity.savePushConfigs(pushConfigs, subscriptions);
		}
	}

	/**
	 * Returns the last record whose address matches, or null when there is none; pushConfigs must
	 * not be null.
	 */
	private DeviceRecord findConfig(String address) {
		DeviceRecord targetRecord = null;
		for (DeviceRecord rec : pushConfigs) {
			if (rec.address.equals(address)) {
				targetRecord = rec;
			}
		}
		return targetRecord;
	}

	/**
	 * Replaces every record with a matching address, not just the first; null entries are skipped.
	 */
	private void replaceConfig(DeviceRecord replacement, String address) {
		for (int i = 0; i < pushConfigs.size(); i++) {
			DeviceRecord existing = pushConfigs.get(i);
			if (existing != null && existing.address.equals(address)) {
				pushConfigs.set(i, replacement);
			}
		}
	}

	/**
	 * Registers a request id and sends the new notify state straight to the device client, then
	 * shows progress and arms a timeout that posts 0x2000. Without an online client it fails at
	 * once; showSaveResult then consumes the id just added because it is still the newest.
	 */
	public void onPushToggled(final boolean enabled) {
		requestLock.lock();
		requestCounter++;
		if (requestCounter >= Integer.MAX_VALUE) {
			requestCounter = 0;
		}
		pendingRequests.add(Integer.valueOf(requestCounter));
		requestLock.unlock();
		DeviceRecord targetRecord = findConfig(currentAddress);
		if (targetRecord != null && targetRecord.client != null && targetRecord.online) {
			targetRecord.client.setDevicePushEnabled(enabled);
			toastUtil.showProgress();
			TimeoutScheduler.INSTANCE.schedule(saveTimeoutMs, new TimeoutScheduler.TimeoutTask() {
				@Override
				public void onTimeout() {
					handler.sendEmptyMessage(0x2000);
				}
			});
		} else {
			showSaveResult(RESULT_FAILED);
		}
	}

	/**
	 * Acts only for the newest request. On success, the record's status follows the switch and the
	 * list is persisted and redrawn. On any other result, the switch is flipped back together with
	 * the save button and the visibility it controls. For example, after a failed switch-off, the
	 * switch is checked again, save is enabled, the push row is shown, and the options show only
	 * if pushEnabled.
	 */
	public void showSaveResult(final int result) {
		if (!isLatestSave()) {
			return;
		}
		toastUtil.dismissProgress();
		String msg;
		if (result == RESULT_OK) {
			msg = getResources().getString(R.string.Configure_Save_Succeed);
		} else if (result == RESULT_FAILED) {
			msg = getResources().getString(R.string.Configure_Save_Failed);
		} else if (result == RESULT_NO_AUTHORITY) {
			msg = getResources().getString(R.string.Configure_No_Authority);
		} else {
			msg = getResources().getString(R.string.PushConfigure_Save_Timeout);
		}
		showToast(getContext(), msg);
		DeviceRecord targetRecord = findConfig(currentAddress);
		if (targetRecord == null) {
			return;
		}
		if (result == RESULT_OK) {
			targetRecord.status = deviceNotifySwitch.isChecked() ? ConfigBits.PushStatus.OPEN : ConfigBits.PushStatus.CLOSED;
			replaceConfig(targetRecord, currentAddress);
			persistConfigs();
			refreshList();
		} else {
			boolean checked = !deviceNotifySwitch.isChecked();
			// Not listened to meanwhile: the switch goes back, nothing is sent.
			deviceNotifySwitch.setSwitchListener(null);
			deviceNotifySwitch.setChecked(checked);
			deviceNotifySwitch.setSwitchListener(toggleListener);
			saveButton.setEnabled(checked);
			pushContainer.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
			subscriptionScroll.setVisibility(checked && targetRecord.pushEnabled ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Prompts only on the first call and only when the app is not already exempt from battery
	 * optimization; firstShow is cleared either way. Confirming the prompt arrives in onStart as
	 * dialog 0x1005.
	 */
	public void checkBatteryOptimization() {
		if (pageView != null) {
			pageView.getVisibility();
		}
		if (firstShow && !BatteryUtil.isIgnoringBatteryOptimizations(context)) {
			String title = getResources().getString(R.string.Push_Configure_Ignoring_Battery);
			String confirm = getResources().getString(R.string.Push_Configure_Ignoring_Battery_Add);
			String cancel = getResources().getString(R.string.Free_Version_Alert_Cancel);
			toastUtil.showPromptWithButtons(title, confirm, cancel, 0x1005);
		}
		firstShow = false;
	}

	/**
	 * Ignores null or non-push devices. With a network, the matching record goes offline with
	 * status NONE on event 3 (only if it was online) or online with status NONE on event 0, and
	 * then configs are requested again for any event. With network type 0, every record whose
	 * status is not NONE is marked offline and NONE. The list is then redrawn through message
	 * 0x1006.
	 */
	@Override
	public synchronized void onDeviceStateChanged(ServerClient device, DeviceInfo deviceInfo, int eventType) {
		if (deviceInfo == null || !deviceInfo.isPushDevice) {
			return;
		}
		int count = pushConfigs.size();
		int networkState = ScreenMetrics.getNetworkType(context);
		if (networkState != 0) {
			for (int i = 0; i < count; i++) {
				DeviceRecord rec = pushConfigs.get(i);
				if (rec != null && rec.address.equals(deviceInfo.address)) {
					if (rec.online && 3 == eventType) {
						rec.online = false;
						rec.status = ConfigBits.PushStatus.NONE;
					} else if (eventType == 0) {
						rec.online = true;
						rec.status = ConfigBits.PushStatus.NONE;
					}
					pushConfigs.set(i, rec);
					updateSubscriptions();
					break;
				}
			}
		} else {
			int i;
			for (i = 0; i < count; i++) {
				DeviceRecord rec = pushConfigs.get(i);
				if (!rec.status.equals(ConfigBits.PushStatus.NONE)) {
					rec.online = false;
					rec.status = ConfigBits.PushStatus.NONE;
					pushConfigs.set(i, rec);
				}
			}
		}
		Bundle deviceEvent = new Bundle();
		deviceEvent.putString(addressKey, deviceInfo.address);
		deviceEvent.putInt(codeKey, eventType);
		Message msg = handler.obtainMessage();
		msg.obj = deviceEvent;
		msg.what = 0x1006;
		handler.sendMessage(msg);
	}

	/**
	 * True only when the last pending id equals requestCounter; that id is then removed and
	 * TimeoutScheduler.INSTANCE.cancel() is called. For example, with saves 5 and 6 pending, the
	 * first reply sees 6 == 6 and is accepted, and a second reply sees 5 != 6 and is dropped.
	 * After a wrap to 0 the same comparison still holds.
	 */
	private boolean isLatestSave() {
		requestLock.lock();
		int pendingSize = pendingRequests.size();
		boolean isLatest = false;
		if (pendingSize > 0) {
			int latestId = pendingRequests.get(pendingSize - 1).intValue();
			if (requestCounter == latestId) {
				isLatest = true;
				pendingRequests.remove(pendingSize - 1);
				TimeoutScheduler.INSTANCE.cancel();
			}
		}
		requestLock.unlock();
		return isLatest;
	}

	/**
	 * Each spinner is null until showDeviceDetail has run once, hence the checks.
	 */
	public void refreshSpinners() {
		if (triggerSpinner != null) {
			triggerSpinner.dismissDropdown();
		}
		if (motionSpinner != null) {
			motionSpinner.dismissDropdown();
		}
		if (sensorSpinner != null) {
			sensorSpinner.dismissDropdown();
		}
		if (oscSpinner != null) {
			oscSpinner.dismissDropdown();
		}
		if (avdSpinner != null) {
			avdSpinner.dismissDropdown();
		}
		if (tripwireSpinner != null) {
			tripwireSpinner.dismissDropdown();
		}
		if (peaSpinner != null) {
			peaSpinner.dismissDropdown();
		}
		if (faceSpinner != null) {
			faceSpinner.dismissDropdown();
		}
	}

	/**
	 * Puts the record for currentAddress back to the first saved entry with that address and stops
	 * there; it does nothing if there is no such entry. Scalar fields are copied directly, but
	 * option items are matched by key and only their checked flag changes. For example, cached
	 * keys a, b, c against saved b, c leave a as it was. Status is not touched.
	 */
	private void syncFromCache() {
		for (int i = 0; i < pushConfigs.size(); i++) {
			DeviceRecord base = pushConfigs.get(i);
			if (base != null && base.address.equals(currentAddress) && subscriptions != null) {
				Iterator<DeviceRecord> it = subscriptions.iterator();
				while (true) {
					if (it.hasNext()) {
						DeviceRecord rec = it.next();
						if (rec == null || !rec.address.equals(currentAddress)) {
							continue;
						}
						base.pushEnabled = rec.pushEnabled;
						base.pushTrigger = rec.pushTrigger;
						base.noDisk = rec.noDisk;
						base.diskRwError = rec.diskRwError;
						base.diskFull = rec.diskFull;
						base.illegalAccess = rec.illegalAccess;
						base.frontEndOffline = rec.frontEndOffline;
						base.videoLoss = rec.videoLoss;
						base.hddPullOut = rec.hddPullOut;
						for (int j = 0; j < base.motionAlarms.size(); j++) {
							OptionItem itemA = base.motionAlarms.get(j);
							for (OptionItem itemB : rec.motionAlarms) {
								if (itemA != null && itemB != null && itemA.key.equals(itemB.key)) {
									itemA.checked = itemB.checked;
									base.motionAlarms.set(j, itemA);
									break;
								}
							}
						}
						for (int j = 0; j < base.sensorAlarms.size(); j++) {
							OptionItem itemA = base.sensorAlarms.get(j);
							for (OptionItem itemB : rec.sensorAlarms) {
								if (itemA != null && itemB != null && itemA.key.equals(itemB.key)) {
									itemA.checked = itemB.checked;
									base.sensorAlarms.set(j, itemA);
									break;
								}
							}
						}
						for (int j = 0; j < base.oscAlarms.size(); j++) {
							OptionItem itemA = base.oscAlarms.get(j);
							for (OptionItem itemB : rec.oscAlarms) {
								if (itemA != null && itemB != null && itemA.key.equals(itemB.key)) {
									itemA.checked = itemB.checked;
									base.oscAlarms.set(j, itemA);
									break;
								}
							}
						}
						for (int j = 0; j < base.avdAlarms.size(); j++) {
							OptionItem itemA = base.avdAlarms.get(j);
							for (OptionItem itemB : rec.avdAlarms) {
								if (itemA != null && itemB != null && itemA.key.equals(itemB.key)) {
									itemA.checked = itemB.checked;
									base.avdAlarms.set(j, itemA);
									break;
								}
							}
						}
						for (int j = 0; j < base.tripwireAlarms.size(); j++) {
							OptionItem itemA = base.tripwireAlarms.get(j);
							for (OptionItem itemB : rec.tripwireAlarms) {
								if (itemA != null && itemB != null && itemA.key.equals(itemB.key)) {
									itemA.checked = itemB.checked;
									base.tripwireAlarms.set(j, itemA);
									break;
								}
							}
						}
						for (int j = 0; j < base.peaAlarms.size(); j++) {
							OptionItem itemA = base.peaAlarms.get(j);
							for (OptionItem itemB : rec.peaAlarms) {
								if (itemA != null && itemB != null && itemA.key.equals(itemB.key)) {
									itemA.checked = itemB.checked;
									base.peaAlarms.set(j, itemA);
									break;
								}
							}
						}
						for (int j = 0; j < base.faceAlarms.size(); j++) {
							OptionItem itemA = base.faceAlarms.get(j);
							for (OptionItem itemB : rec.faceAlarms) {
								if (itemA != null && itemB != null && itemA.key.equals(itemB.key)) {
									itemA.checked = itemB.checked;
									base.faceAlarms.set(j, itemA);
									break;
								}
							}
						}
						base.faceMatch = rec.faceMatch;
						pushConfigs.set(i, base);
						return;
					} else {
						return;
					}
				}
			}
		}
	}

	/* Inner adapter class */
	class DeviceListAdapter extends BaseAdapter {
		/**
		 * The adapter keeps its own list, filled from the given data, so changes to pushConfigs
		 * show only after setData.
		 */
		private Context context = null;
		private ArrayList<DeviceRecord> items = null;
		/**
		 * Taken from viewWidth when the adapter is built; refreshList builds it after initLayout
		 * has set that width.
		 */
		int itemWidth = 0;

		public DeviceListAdapter(Context ctx, List<DeviceRecord> data) {
			context = ctx;
			items = new ArrayList<>();
			if (data != null) {
				items.addAll(data);
			}
			itemWidth = viewWidth;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		/**
		 * A row is built only when there is no recycled view; its holder is stored under
		 * R.id.push_view_tag. The address tag is rebound on every call, so the click listener,
		 * attached once, always opens the device the row shows now. The click restores saved
		 * values before the page is built.
		 */
		@Override
		@SuppressLint("NewApi")
		public View getView(int pos, View convertView, ViewGroup parent) {
			View itemView = convertView;
			if (convertView == null) {
				AbsoluteLayout container = new AbsoluteLayout(context);
				container.setBackgroundResource(R.drawable.cfg_btn_click);

				DeviceListAdapter.ViewHolder holder = new DeviceListAdapter.ViewHolder();
				holder.icon = new TextView(context);
				holder.icon.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize, iconSize, margin,
						(rowHeight - iconSize) / 2));
				holder.icon.setBackgroundResource(R.drawable.device_wifi_online);
				container.addView(holder.icon);

				holder.nameText = new TextView(context);
				// The name gets whatever width is left. For example, with itemWidth 1080, margin
				// 30, spacing 40, switchWidth 100 and iconSize 60: 1080-150-40-250-60 = 580,
				// running from x=120 to 700, and the status text starts at 1080-60-40-250 = 730.
				int nameWidth = itemWidth - margin * 5 - spacing - switchWidth * 5 / 2 - iconSize;
				holder.nameText.setLayoutParams(new AbsoluteLayout.LayoutParams(nameWidth, rowHeight,
						iconSize + margin * 2, 0));
				holder.nameText.setTextSize(ScreenMetrics.normalTextSize);
				holder.nameText.setTextColor(getResources().getColor(R.color.common_text));
				holder.nameText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				holder.nameText.setSingleLine();
				holder.nameText.setEllipsize(TextUtils.TruncateAt.END);
				container.addView(holder.nameText);

				holder.statusText = new TextView(context);
				int statusWidth = switchWidth * 5 / 2;
				holder.statusText.setLayoutParams(new AbsoluteLayout.LayoutParams(statusWidth, rowHeight,
						itemWidth - margin * 2 - spacing - switchWidth * 5 / 2, 0));
				holder.statusText.setTextColor(getResources().getColor(R.color.common_text_right));
				holder.statusText.setTextSize(ScreenMetrics.valueTextSize);
				holder.statusText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				holder.statusText.setSingleLine();
				holder.statusText.setEllipsize(TextUtils.TruncateAt.END);
				container.addView(holder.statusText);

				PushConfigureView parentPush = PushConfigureView.this;
				// The arrow sits at the right edge, one margin in, and is centred vertically.
				parentPush.addTextView(context, container, "",
						spacing, spacing,
						itemWidth - margin - spacing,
						(rowHeight - spacing) / 2, 1).setBackgroundResource(R.drawable.arrow_right);

				holder.divider = parentPush.addTextView(context, container, "",
						itemWidth, 1, 0,
						rowHeight - 1, 1);
				holder.divider.setBackgroundColor(getResources().getColor(R.color.common_line));

				itemView = container;
				itemView.setTag(R.id.push_view_tag, holder);

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String address = (String)view.getTag(R.id.push_address_tag);
						currentAddress = address;
						restoreSubscriptions();
						showDeviceDetail(address);
					}
				});
			}

			DeviceRecord rec = items.get(pos);
			DeviceListAdapter.ViewHolder holder = (DeviceListAdapter.ViewHolder)itemView.getTag(R.id.push_view_tag);
			itemView.setTag(R.id.push_address_tag, rec.address);
			holder.nameText.setId(pos);
			holder.statusText.setId(pos);

			// A row can be tapped unless the device is offline and not OPEN, and never when the
			// status is NONE. For example, an offline OPEN row stays enabled, while an online NONE
			// row is disabled.
			if (!rec.online && !rec.status.equals(ConfigBits.PushStatus.OPEN)) {
				itemView.setEnabled(false);
			} else {
				itemView.setEnabled(true);
			}
			if (rec.status.equals(ConfigBits.PushStatus.NONE)) {
				itemView.setEnabled(false);
			}
			holder.nameText.setText(rec.deviceName);
			if (rec.online) {
				holder.nameText.setTextColor(getResources().getColor(R.color.common_text));
				holder.icon.setBackgroundResource(R.drawable.device_wifi_online);
			} else {
				holder.nameText.setTextColor(getResources().getColor(R.color.common_text_right));
				holder.icon.setBackgroundResource(R.drawable.device_wifi_offline);
			}
			// For OPEN, the status text shows whether pushes are subscribed, based on pushEnabled.
			if (rec.status.equals(ConfigBits.PushStatus.OPEN)) {
				String devicePush = getResources().getString(R.string.PushConfig_Opened);
				String subscription = rec.pushEnabled ? getResources().getString(R.string.PushConfigure_Message_Subscribed) : getResources().getString(R.string.PushConfigure_Message_UnSubscribed);
				holder.statusText.setText(subscription);
			} else if (rec.status.equals(ConfigBits.PushStatus.CLOSED)) {
				holder.statusText.setText(getResources().getString(R.string.PushConfig_Closed));
			} else if (rec.status.equals(ConfigBits.PushStatus.NONE)) {
				holder.statusText.setText(getResources().getString(R.string.LiveView_Lowest_NONE_Clearance));
			}
			// The divider is hidden on the last row only.
			if (pos == items.size() - 1) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			Logger.log("operation---> Push config list-server=" + rec.address + ";status=" + holder.statusText.getText());
			return itemView;
		}

		/**
		 * Replaces the adapter's copy with the given records and redraws; data must not be null.
		 */
		public void setData(List<DeviceRecord> data) {
			items.clear();
			items.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Cached row children, so that getView does not look them up again for recycled rows.
		 */
		class ViewHolder {
			TextView icon;
			TextView nameText;
			TextView statusText;
			TextView divider;
		}
	}
}
