/*
 * Shows and edits a device's basic settings and exchanges them with the device as binary packets
 * through the inherited session. layoutViews requests four limit and mask values. When the video
 * output mask arrives, applyField requests the current settings. When the max online user value
 * arrives, it posts to uiHandler, which builds the form the first time and refreshes it
 * afterwards. Saving packs the form into one packet: a header, a run of entry descriptors, then
 * their payloads in the same order, passed to session.saveConfig. The masks and limits must be
 * stored before createViews runs, because they decide which options the drop-downs offer.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;

import com.seldefen.network.R;
import com.beldevo.skin.DropView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DeviceBasicSettingsView extends ConfigureView{
	/**
	 * Option lists for the drop-downs, rebuilt by createViews; each item's id is the value
	 * exchanged with the device, and its text is what the user sees.
	 */
	private ArrayList<OptionItem> videoFormatItems = null;

	private ArrayList<OptionItem> maxOnlineItems = null;

	private ArrayList<OptionItem> videoOutputItems = null;

	private ArrayList<OptionItem> screenSaverItems = null;

	private ArrayList<OptionItem> dateFormatItems = null;

	private ArrayList<OptionItem> timeFormatItems = null;

	private ArrayList<OptionItem> spareItems = null;

	/**
	 * Pixel size taken from this view's layout params in layoutViews; createViews and every
	 * loading overlay use it.
	 */
	private int layoutWidth;
	private int layoutHeight;
	/**
	 * Latest values read from the device by applyField; createViews and updateViews copy them into
	 * the form.
	 */
	private int port;
	private String deviceName;
	
	
	/**
	 * These widgets exist only after createViews has run; updateViews and sendSettings rely on
	 * that.
	 */
	private EditText deviceNameInput;
	private EditText portInput;
	private DropView videoFormatDrop;
	private DropView maxOnlineDrop;
	private DropView videoOutputDrop;
	private DropView screenSaverDrop;
	private DropView dateFormatDrop;
	private DropView timeFormatDrop;

	private ScrollView scrollView;
	private AbsoluteLayout rootLayout = null;

	private SwitchView passwordCheck;

	private SwitchView systemTimeCheck;
	/**
	 * Limits and bit masks reported by the device. deviceNameMaxLength sets the name input's
	 * length filter and chooses how a received name is decoded. The two masks choose which video
	 * options are offered, and maxOnlineCount sets how many user counts are listed.
	 */
	private int deviceNameMaxLength;
	private int videoFormatMask;
	private int videoOutputMask;
	private int maxOnlineCount;

	/**
	 * Current setting values, each filled by one case of applyField.
	 */
	private int videoFormat;
	private int passwordEnabled;
	private int dateFormat;
	private int timeFormat;
	private int systemTimeEnabled;
	private int screenSaverDelay;
	private int maxOnlineUser;
	private int videoOutput;
	/**
	 * Values the form started from. sendSettings includes the video format and video output
	 * entries only when the selection differs from these, and onSaveClick asks for confirmation
	 * when the video format differs.
	 */
	private int savedVideoFormat;
	private int savedVideoOutput;

	/**
	 * Values the form does not show; recordMode is read from the device and sent back unchanged by
	 * sendSettings.
	 */
	private int recordMode;
	private int timeZone;
	private int storageQuota;
	private int storageUsed;
	
	public DeviceBasicSettingsView(Context context, String title) {
		super(context, title);
	}

	@Override
	public void layoutViews() {
		// The size comes from the layout params, so they must be set before this is called.
		layoutWidth = this.getLayoutParams().width;
		layoutHeight = this.getLayoutParams().height;
		ArrayList<Integer> requestedList = new ArrayList<Integer>();
		// Read as signed 16-bit values, these ids equal the negative cases in applyField: 64513 is
		// 65536 - 1023, giving -1023, and 64527, 64531 and 64535 likewise give -1009, -1005 and
		// -1001.
		requestedList.add(64513);
		requestedList.add(64527);
		requestedList.add(64531);
		requestedList.add(64535);
		// With no session nothing is requested, so no data arrives and the form is never built.
		if(session != null){
			session.requestConfig(requestedList, false);
		}
		// The overlay stays up until createViews or updateViews hides it once the settings have
		// arrived.
		showLoading(getContext(), this, layoutWidth,layoutHeight, 0, 0);
	}

	/**
	 * Create views inside the scroll view.
	 */
	private void createViews() {
		// Sizes are scaled from a 640-wide, 1136-high reference screen; a padding of 20 on a
		// 1080-wide screen becomes 20 * 1080 / 640 = 33 after integer division.
		final int paddingLeft = Dimens.horizontalPadding * ScreenMetrics.screenWidth / 640;
		
		int scrollviewWidth,scrollviewHeight;
		
		// The scroll view sits below the title bar, so it gets the remaining height.
		scrollviewHeight = layoutHeight - titleHeight;
		scrollviewWidth = layoutWidth;
		
		scrollView = addScrollView(getContext(), this, scrollviewWidth, scrollviewHeight, 0, titleHeight, 1);
		AbsoluteLayout layout = addLayout(getContext(), scrollView, scrollviewWidth, scrollviewHeight, 0, 0);
		layout.setBackgroundColor(0xFFFFFFFF);
		
		final int itemHeight = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
		final int inputHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
		// Centers the shorter input in its row; an item height of 90 and an input height of 60
		// give a margin of 15.
		final int textVerticalMargin = (itemHeight - inputHeight) / 2;

		// the width of the layout is divided into a label part and a value
		// part, the ratio is 4:6
		final int labelWidth = (int) (layoutWidth * 0.4) - paddingLeft;
		// With layoutWidth 1000 and paddingLeft 30, the label is 400 - 30 = 370 wide and the value
		// part 600 - 30 = 570 wide, starting at x = 30 + 370 = 400.
		final int spinnerWidth = (int) (layoutWidth * 0.6) - paddingLeft;
		final int dividerWidth = ScreenMetrics.screenWidth - 2 * paddingLeft;

		final int switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
		final int switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
		// Switches are right-aligned, ending paddingLeft pixels from the screen's right edge.
		final int switchLeft = ScreenMetrics.screenWidth - paddingLeft - switchWidth;
		final int switchVerticalMargin = (itemHeight - switchHeight) / 2;

		final int spinnerX = paddingLeft + labelWidth;

		// Running y position in the scroll content. Each row adds itemHeight and each divider adds
		// 1 pixel, so every element is placed directly under the previous one.
		int totalHeight = 0;

		this.addTextView(this.getContext(), layout, getContext().getString(R.string.Configure_Basic_DeviceName), 
				Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth, itemHeight, paddingLeft, totalHeight, 1);
		deviceNameInput = addEditText(getContext(), layout, "", spinnerWidth, inputHeight, spinnerX, textVerticalMargin + totalHeight, 1, 1);
		deviceNameInput.setEllipsize(TextUtils.TruncateAt.END);
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;
		
		this.addTextView(this.getContext(), layout,  getContext().getString(R.string.Information_System_DeviceID), Color.BLACK, 
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth, itemHeight, paddingLeft, totalHeight, 1);
		// This input holds the port value, which is exchanged as entry 258; its length filter and
		// text are set at the end of this method.
		portInput = addEditText(getContext(), layout, "", spinnerWidth, inputHeight, spinnerX, textVerticalMargin + totalHeight, 1, 2);
		portInput.setEllipsize(TextUtils.TruncateAt.END);
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;
		
		// Video format
		this.addTextView(this.getContext(), layout, getContext().getString(R.string.Configure_Basic_VideoFormat), Color.BLACK, 
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth, itemHeight, 
				paddingLeft, totalHeight, 1);
		// Only formats whose bit is set in videoFormatMask are offered: mask 3 gives NTSC (id 0)
		// and PAL (id 1), mask 2 gives PAL alone, and mask 0 leaves the list empty.
		videoFormatItems = new ArrayList<OptionItem>();
		if((videoFormatMask & 1) == 1)
		{
			OptionItem item = new OptionItem();
			item.id = 0;
			item.text = "NTSC";
			
			videoFormatItems.add(item);
		}
		if((videoFormatMask & 2) == 2)
		{
			OptionItem item = new OptionItem();
			item.id = 1;
			item.text = "PAL";
			
			videoFormatItems.add(item);
		}
		videoFormatDrop = addDropView(getContext(), layout, spinnerWidth,
				inputHeight, spinnerWidth, true, spinnerX, textVerticalMargin + totalHeight, 2, videoFormatItems.size());
		videoFormatDrop.setValues(videoFormatItems);
		videoFormatDrop.selectById(videoFormat);
		// Records the format the form starts with, so onSaveClick and sendSettings can tell
		// whether the user changed it.
		savedVideoFormat = videoFormat;
		videoFormatDrop.setItemInterface(itemListener);
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;
		
		this.addTextView(this.getContext(), layout, getContext().getString(R.string.Configure_Basic_PWDCheck), Color.BLACK, 
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth, itemHeight, paddingLeft, totalHeight, 1);
		passwordCheck = addSwitch(getContext(), layout, "", false, 1, switchWidth, switchHeight, switchLeft,switchVerticalMargin + totalHeight, 1);
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;

		this.addTextView(this.getContext(), layout,  getContext().getString(R.string.Configure_Basic_SystemTime), Color.BLACK, 
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth, itemHeight, paddingLeft, totalHeight, 1);
		systemTimeCheck = addSwitch(getContext(), layout, "", false, 1,
				switchWidth, switchHeight, switchLeft,
				switchVerticalMargin + totalHeight, 1);
		
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;

		this.addTextView(this.getContext(), layout, getContext().getString(R.string.Configure_Basic_MaxOnlineUser), Color.BLACK, 
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, 
				labelWidth, itemHeight, paddingLeft, totalHeight, 1);
		maxOnlineItems = new ArrayList<OptionItem>();
		// Offers 1 through maxOnlineCount, each id equal to its shown number; a count of 0 or less
		// gives an empty list.
		for(int i = 0;i < maxOnlineCount;++i){
			OptionItem item = new OptionItem();
			item.id = i + 1;
			item.text = "" + (i + 1);
			
			maxOnlineItems.add(item);
		}
		maxOnlineDrop = addDropView(getContext(), layout, spinnerWidth,
				inputHeight, spinnerWidth, true,
				spinnerX, textVerticalMargin + totalHeight, 2, maxOnlineItems.size());
		maxOnlineDrop.setValues(maxOnlineItems);
		maxOnlineDrop.selectById(maxOnlineUser);
		maxOnlineDrop.setItemInterface(itemListener);
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;

		this.addTextView(this.getContext(), layout, getContext().getString(R.string.Configure_Basic_VideoOutput), Color.BLACK, 
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, 
				labelWidth, itemHeight, paddingLeft, totalHeight, 1);
		videoOutputItems = new ArrayList<OptionItem>();
		// Each output id is its mask bit itself; mask 0x84 offers 720*576 (id 4) and HDMI (id
		// 128).
		if((videoOutputMask & 1) == 1)
		{
			OptionItem item = new OptionItem();
			item.id = 1;
			item.text = "CVBS";
			
			videoOutputItems.add(item);
		}
		if((videoOutputMask & 2) == 2)
		{
			OptionItem item = new OptionItem();
			item.id = 2;
			item.text = "720*480";
			
			videoOutputItems.add(item);
		}
		if((videoOutputMask & 4) == 4)
		{
			OptionItem item = new OptionItem();
			item.id = 4;
			item.text = "720*576";
			
			videoOutputItems.add(item);
		}
		if((videoOutputMask & 8) == 8)
		{
			OptionItem item = new OptionItem();
			item.id = 8;
			item.text = "VGA 800*600";
			
			videoOutputItems.add(item);
		}
		if((videoOutputMask & 0x10) == 16)
		{
			OptionItem item = new OptionItem();
			item.id = 16;
			item.text = "VGA 1024*768";
			
			videoOutputItems.add(item);
		}
		if((videoOutputMask & 0x20) == 32)
		{
			OptionItem item = new OptionItem();
			item.id = 32;
			item.text = "VGA 1280*960";
			
			videoOutputItems.add(item);
		}
		if((videoOutputMask & 0x40) == 64)
		{
			OptionItem item = new OptionItem();
			item.id = 64;
			item.text = "VGA 1280*1024";
			
			videoOutputItems.add(item);
		}
		if((videoOutputMask & 0x80) == 128)
		{
			OptionItem item = new OptionItem();
			item.id = 128;
			item.text = "HDMI";
			
			videoOutputItems.add(item);
		}
		// Remembers the starting output before the user can change it, for the comparison in
		// sendSettings.
		savedVideoOutput = videoOutput;
		videoOutputDrop = addDropView(getContext(), layout, spinnerWidth,
				inputHeight, spinnerWidth, true,
				spinnerX, textVerticalMargin + totalHeight, 2, videoOutputItems.size());
		videoOutputDrop.setValues(videoOutputItems);
		videoOutputDrop.selectById(videoOutput);
		videoOutputDrop.setItemInterface(itemListener);
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;

		this.addTextView(this.getContext(), layout, getContext().getString(R.string.Configure_Basic_ScreenSaver), Color.BLACK, 
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, 
				labelWidth, itemHeight, paddingLeft, totalHeight, 1);
		OptionItem item;
		screenSaverItems = new ArrayList<OptionItem>();
		item = new OptionItem();
		item.id = 0;
		// Labels show the id divided by 60, so 180 shows 3. Id 30 has its label written out as
		// 0.5, because integer division would give 0.
		item.text = getContext().getString(R.string.Configure_Basic_Never);
		screenSaverItems.add(item);
		item = new OptionItem();
		item.id = 30;
		item.text = "0.5";
		screenSaverItems.add(item);
		item = new OptionItem();
		item.id = 60;
		item.text = (item.id / 60) + "";
		screenSaverItems.add(item);
		
		item = new OptionItem();
		item.id = 3 * 60;
		item.text = (item.id / 60) + "";
		screenSaverItems.add(item);
		
		item = new OptionItem();
		item.id = 5 * 60;
		item.text = (item.id / 60) + "";
		screenSaverItems.add(item);
		screenSaverDrop = addDropView(getContext(), layout, spinnerWidth,
				inputHeight, spinnerWidth, true,
				spinnerX, textVerticalMargin + totalHeight, 2, screenSaverItems.size());
		screenSaverDrop.setValues(screenSaverItems);
		screenSaverDrop.selectById(screenSaverDelay);
		screenSaverDrop.setItemInterface(itemListener);
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;

		this.addTextView(this.getContext(), layout, getContext().getString(R.string.Configure_Basic_DateTime), 
				Color.BLACK, ScreenMetrics.titleTextSize, Gravity.CENTER_VERTICAL, labelWidth,
				itemHeight, paddingLeft, totalHeight, 1);
		// A heading row with no value; its divider spans the full screen width instead of the
		// padded width.
		totalHeight += itemHeight;

		// Full width divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, ScreenMetrics.screenWidth, 1, 0, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;

		// Date format
		this.addTextView(this.getContext(), layout, getContext().getString(R.string.Configure_Basic_DateFormat), 
				Color.BLACK, ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, labelWidth,
				itemHeight, paddingLeft, totalHeight, 1);
		dateFormatItems = new ArrayList<OptionItem>();
		item = new OptionItem();
		// Date format ids run from 1 to 3 and time format ids from 1 to 2; these are the values
		// exchanged with the device.
		item.id = 1;
		item.text = getContext().getString(R.string.Configure_Basic_DateFormat_Y_M_D);
		dateFormatItems.add(item);
		item = new OptionItem();
		item.id = 2;
		item.text = getContext().getString(R.string.Configure_Basic_DateFormat_M_D_Y);
		dateFormatItems.add(item);
		item = new OptionItem();
		item.id = 3;
		item.text = getContext().getString(R.string.Configure_Basic_DateFormat_D_M_Y);
		dateFormatItems.add(item);
		
		dateFormatDrop = addDropView(getContext(), layout, spinnerWidth,
				inputHeight, spinnerWidth, true,
				spinnerX, textVerticalMargin + totalHeight, 2, dateFormatItems.size());
		dateFormatDrop.setValues(dateFormatItems);
		dateFormatDrop.selectById(dateFormat);
		dateFormatDrop.setItemInterface(itemListener);
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;

		this.addTextView(this.getContext(), layout, getContext().getString(R.string.Configure_Basic_TimeFormat), Color.BLACK, 
				ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, 
				labelWidth, itemHeight, paddingLeft, totalHeight, 1);
		timeFormatItems = new ArrayList<OptionItem>();
		item = new OptionItem();
		item.id = 1;
		item.text = getContext().getString(R.string.Configure_Basic_TimeFormat_12);
		timeFormatItems.add(item);
		item = new OptionItem();
		item.id = 2;
		item.text = getContext().getString(R.string.Configure_Basic_TimeFormat_24);
		timeFormatItems.add(item);
		
		timeFormatDrop = addDropView(getContext(), layout, spinnerWidth,
				inputHeight, spinnerWidth, true,
				spinnerX, textVerticalMargin + totalHeight, 2, timeFormatItems.size());
		timeFormatDrop.setValues(timeFormatItems);
		timeFormatDrop.selectById(timeFormat);
		timeFormatDrop.setItemInterface(itemListener);
		totalHeight += itemHeight;

		// Divider
		this.addTextView(this.getContext(), layout, "", 0, 0, 0, dividerWidth, 1, paddingLeft, totalHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(R.color.common_line));
		totalHeight += 1;

		//final blank
		this.addTextView(this.getContext(), layout, "", layoutWidth, ScreenMetrics.screenHeight * 100 / 1136, 0, totalHeight, 1);
		InputFilter[] deviceNameFilter = new InputFilter[1];
		deviceNameFilter[0] = new MaxLengthFilter(deviceNameMaxLength);
		InputFilter[] portFilter = new InputFilter[1];
		// Five characters are enough for 65535; sendSettings clamps any larger number.
		portFilter[0] = new MaxLengthFilter(5);
		deviceNameInput.setFilters(deviceNameFilter);
		deviceNameInput.setText(deviceName);
		portInput.setFilters(portFilter);
		portInput.setText(port + "");
		passwordCheck.setChecked(passwordEnabled == 1);
		systemTimeCheck.setChecked(systemTimeEnabled == 1);
		// Hides the overlay shown by layoutViews once the form is filled.
		hideLoading(this);
	}

	private void updateViews(){
		// Refreshes the existing widgets from the latest device values instead of rebuilding them;
		// the option lists keep the masks they were built with.
		deviceNameInput.setText(deviceName.trim());
		portInput.setText(port + "");
		videoFormatDrop.selectById(videoFormat);
		// Resets the baseline so the next save compares against the value just read.
		savedVideoFormat = videoFormat;
		passwordCheck.setChecked(passwordEnabled == 1);
		systemTimeCheck.setChecked(systemTimeEnabled == 1);
		maxOnlineDrop.selectById(maxOnlineUser);
		videoOutputDrop.selectById(videoOutput);
		screenSaverDrop.selectById(screenSaverDelay);
		dateFormatDrop.selectById(dateFormat);
		timeFormatDrop.selectById(timeFormat);
		hideLoading(this);
	}

	/**
	 * Selections are read back only when saving, so selection events need no handling here.
	 */
	private DropView.ItemSelectListener itemListener = new DropView.ItemSelectListener() {

		@Override
		public void onItemSelected(DropView view, BaseAdapter adapter, int position,
				long id) {
		}
	};
	
	/**
	 * Messages come from applyField when value 280 arrives. The first message builds the form,
	 * since scrollView is still null; later ones, such as after onDefaultClick, refresh it.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(scrollView == null){
				createViews();
			}
			else{
				updateViews();
			}
		}
	};

	@Override
	public void onDefaultClick() {
		// Replaces the overlay and asks for the settings again with fullResponse true; the form is
		// refreshed when the reply's max online user value arrives.
		hideLoading(this);
		showLoading(getContext(), this, layoutWidth,layoutHeight, 0, 0);
		requestCommandIds(true);
	}

	private void requestCommandIds(boolean fullResponse){
		// Ids of the settings this view reads. 280 is last, and its arrival is what triggers the
		// form update in applyField.
		ArrayList<Integer> requestedList = new ArrayList<Integer>();
		requestedList.add(258);
		requestedList.add(259);
		requestedList.add(260);
		requestedList.add(261);
		requestedList.add(266);
		requestedList.add(267);
		requestedList.add(270);
		requestedList.add(271);
		requestedList.add(272);
		requestedList.add(273);
		requestedList.add(274);
		requestedList.add(276);
		requestedList.add(280);
		
		if(session != null){
			session.requestConfig(requestedList, fullResponse);
		}
	}
	@Override
	public void onSaveClick() {
		// A changed video format needs confirmation before anything is sent; otherwise the
		// settings go out at once.
		if(videoFormatDrop.getSelectedId() != savedVideoFormat){
			// asks for confirmation, the answer comes back through onIndexChanged
			toastUtil.showPromptWithIcon(getContext().getString(R.string.Configure_Basic_Alert), 80001, -1);
		}
		else{
			hideLoading(this);
			showLoading(getContext(), this, layoutWidth,layoutHeight, 0, 0);
			sendSettings();
		}
	}
	
	@Override
	public void onIndexChanged(int id){
		// Only the prompt id used in onSaveClick leads to a send; other ids are ignored.
		if(id == 80001){
			hideLoading(this);
			showLoading(getContext(), this, layoutWidth,layoutHeight, 0, 0);
			sendSettings();
		}
	}
	
	public void sendSettings(){
		// An empty port field sends 0 and shows 0. Values above 65535 are clamped and the field is
		// corrected, so 70000 becomes 65535.
		int port = 0;
		if(portInput.getText().toString().length() > 0){
			port = Integer.parseInt(portInput.getText().toString());
		}
		else{
			portInput.setText("0");
		}
		if(port > 65535){
			port = 65535;
			portInput.setText("65535");
		}
		// ds accumulates the packet size: each entry's descriptor size plus its payload length,
		// with the header size added at the end.
		int ds = 0;
		
		ChannelEntry portEntry = new ChannelEntry();
		portEntry.id = 258;
		portEntry.count = 1;
		portEntry.elementSize = 4;
		portEntry.length = portEntry.elementSize * portEntry.count;
		ds += ChannelEntry.size() + portEntry.length;
			
		String tmpStr = "";
		// An empty device name stops the save with a message and removes the overlay; nothing is
		// sent.
		if(deviceNameInput.getText().toString().length() > 0){
			tmpStr = deviceNameInput.getText().toString() ;
		}
		else{
			ToastUtil.show(getContext().getString(R.string.Configure_Basic_Alert_DeviceNameNil));
			hideLoading(this);
			return ;
		}
		byte[] tmpContent = tmpStr.getBytes();
		if(tmpContent == null){
			ToastUtil.show(getContext().getString(R.string.Configure_Basic_ChannelNameBlank));
			hideLoading(this);
			return ;
		}
			
		NameBlock nameBlock = new NameBlock();
		// The name bytes go into a NameBlock, whose size is used as this entry's element size.
		ByteUtil.copyFrom(tmpContent, nameBlock.bytes, 0);
		ChannelEntry nameEntry = new ChannelEntry();
		nameEntry.id = 259;
		nameEntry.count = 1;
		nameEntry.elementSize = (short)NameBlock.size();
		nameEntry.length = nameEntry.elementSize * nameEntry.count;
		ds += ChannelEntry.size() + nameEntry.length;

		// count tracks how many descriptors precede the payloads; it starts at 2 for the port and
		// name entries.
		int count = 2;
		int videoFormatIndex = videoFormatDrop.getSelectedId();

		ChannelEntry videoFormatEntry = new ChannelEntry();
		// The video format entry is sized and counted only when the selection differs from
		// savedVideoFormat. The same condition guards its descriptor write and its payload write
		// below, so all three must stay in step.
		if(savedVideoFormat != videoFormatIndex){
			videoFormatEntry.id = 260;
			videoFormatEntry.count = 1;
			videoFormatEntry.elementSize = 4;
			videoFormatEntry.length = videoFormatEntry.elementSize * videoFormatEntry.count;
			ds += ChannelEntry.size() + videoFormatEntry.length;
			++count;
		}
		
		int passwordEnable = this.passwordCheck.isChecked() ? 1 : 0;
		
		ChannelEntry passwordEntry = new ChannelEntry();
		passwordEntry.id = 261;
		passwordEntry.count = 1;
		passwordEntry.elementSize = 4;
		passwordEntry.length = passwordEntry.elementSize * passwordEntry.count;
		ds += ChannelEntry.size() + passwordEntry.length;

		int dateFormatIndex = dateFormatDrop.getSelectedId();
		ChannelEntry dateFormatEntry = new ChannelEntry();
		dateFormatEntry.id = 266;
		dateFormatEntry.count = 1;
		dateFormatEntry.elementSize = 4;
		dateFormatEntry.length = dateFormatEntry.elementSize * dateFormatEntry.count;
		ds += ChannelEntry.size() + dateFormatEntry.length;
		
		int timeFormatIndex = timeFormatDrop.getSelectedId();
		ChannelEntry timeFormatEntry = new ChannelEntry();
		timeFormatEntry.id = 267;
		timeFormatEntry.count = 1;
		timeFormatEntry.elementSize = 4;
		timeFormatEntry.length = timeFormatEntry.elementSize * timeFormatEntry.count;
		ds += ChannelEntry.size() + timeFormatEntry.length;
		
		// recordMode has no widget; the value last read from the device is sent back.
		int recordModeIndex = recordMode;
		ChannelEntry recordModeEntry = new ChannelEntry();
		recordModeEntry.id = 270;
		recordModeEntry.count = 1;
		recordModeEntry.elementSize = 4;
		recordModeEntry.length = recordModeEntry.elementSize * recordModeEntry.count;
		ds += ChannelEntry.size() + recordModeEntry.length;
		
		++count;
		++count;
		++count;
		++count;// password check, date format, time format and record mode
			
		int systemTimeEnable = this.systemTimeCheck.isChecked() ? 1 : 0;
		// The system time switch is sent as a FlagField payload rather than a plain int.
		FlagField fd = new FlagField();
		fd.enabled = systemTimeEnable;
		
		ChannelEntry systemTimeEntry = new ChannelEntry();
		systemTimeEntry.id = 272;
		systemTimeEntry.count = 1;
		systemTimeEntry.elementSize = (short)FlagField.size();
		systemTimeEntry.length = systemTimeEntry.elementSize * systemTimeEntry.count;
		ds += ChannelEntry.size() + systemTimeEntry.length;
		
		int screenSaverIndex = screenSaverDrop.getSelectedId();
		
		ChannelEntry screenSaverEntry = new ChannelEntry();
		screenSaverEntry.id = 274;
		screenSaverEntry.count = 1;
		screenSaverEntry.elementSize = 4;
		screenSaverEntry.length = screenSaverEntry.elementSize * screenSaverEntry.count;
		ds += ChannelEntry.size() + screenSaverEntry.length;
		
		// At this point count is 8, plus one if the video format changed.
		count += 2;// system time and screen saver
		
		int videoOutputIndex = videoOutputDrop.getSelectedId();
		ChannelEntry videoOutputEntry = new ChannelEntry();
		// Same rule as the video format entry: built, counted and written only when the output
		// differs from savedVideoOutput.
		if(savedVideoOutput != videoOutputIndex){
			videoOutputEntry.id = 276;
			videoOutputEntry.count = 1;
			videoOutputEntry.elementSize = 4;
			videoOutputEntry.length = videoOutputEntry.elementSize * videoOutputEntry.count;
			ds += ChannelEntry.size() + videoOutputEntry.length;
			++count;
		}
		
		int maxOnlineIndex = maxOnlineDrop.getSelectedId();
		ChannelEntry maxOnlineEntry = new ChannelEntry();
		maxOnlineEntry.id = 280;
		maxOnlineEntry.count = 1;
		maxOnlineEntry.elementSize = 4;
		maxOnlineEntry.length = maxOnlineEntry.elementSize * maxOnlineEntry.count;
		ds += ChannelEntry.size() + maxOnlineEntry.length;
		
		// Without the two optional entries the packet holds the header, 9 descriptors and 9
		// payloads. That is PacketHeader.size() + 9 * ChannelEntry.size() + 28 bytes for seven
		// ints + NameBlock.size() + FlagField.size().
		ds += PacketHeader.size();
		byte[] cb = new byte[ds];
		
		PacketHeader header = new PacketHeader();
		header.headerLength = PacketHeader.size();
		// the max online user entry is not included in count
		header.itemCount = count + 1;
		header.type = 3;
		// All descriptors are written first, and the payloads then follow in the same order.
		// onData reads a reply the same way, with descriptor i describing the i-th payload, so
		// both sequences must keep the same order and the same optional entries.
		int nextPosition = PacketCodec.write(header, cb, 0);
		
		nextPosition = PacketCodec.write(portEntry, cb, nextPosition);
		
		nextPosition = PacketCodec.write(nameEntry, cb, nextPosition);
		
		if(savedVideoFormat != videoFormatIndex){
			nextPosition = PacketCodec.write(videoFormatEntry, cb, nextPosition);
		}
		nextPosition = PacketCodec.write(passwordEntry, cb, nextPosition);
		nextPosition = PacketCodec.write(dateFormatEntry, cb, nextPosition);
		nextPosition = PacketCodec.write(timeFormatEntry, cb, nextPosition);
		nextPosition = PacketCodec.write(recordModeEntry, cb, nextPosition);
		nextPosition = PacketCodec.write(systemTimeEntry, cb, nextPosition);
		nextPosition = PacketCodec.write(screenSaverEntry, cb, nextPosition);
		
		if(savedVideoOutput != videoOutputIndex){
			nextPosition = PacketCodec.write(videoOutputEntry, cb, nextPosition);
			
		}
		nextPosition = PacketCodec.write(maxOnlineEntry, cb, nextPosition);
		
		// Payloads start right after the last descriptor. Each int takes 4 bytes, matching
		// elementSize 4 in its descriptor.
		ByteUtil.writeInt(port, cb, nextPosition);
		nextPosition += 4;
		
		nextPosition = PacketCodec.write(nameBlock, cb, nextPosition);

		if(savedVideoFormat != videoFormatIndex){
			ByteUtil.writeInt(videoFormatIndex, cb, nextPosition);
			nextPosition += 4;
		}

		ByteUtil.writeInt(passwordEnable, cb, nextPosition);
		nextPosition += 4;
		
		ByteUtil.writeInt(dateFormatIndex, cb, nextPosition);
		nextPosition += 4;
		
		ByteUtil.writeInt(timeFormatIndex, cb, nextPosition);
		nextPosition += 4;
		
		ByteUtil.writeInt(recordModeIndex, cb, nextPosition);
		nextPosition += 4;
			
		nextPosition = PacketCodec.write(fd, cb, nextPosition);

		ByteUtil.writeInt(screenSaverIndex, cb, nextPosition);
		nextPosition += 4;
		
		if(savedVideoOutput != videoOutputIndex){
			ByteUtil.writeInt(videoOutputIndex, cb, nextPosition);
			nextPosition += 4;
		}
		
		// Last payload; it ends exactly at cb.length when every size counted above agrees with
		// what is written.
		ByteUtil.writeInt(maxOnlineIndex, cb, nextPosition);
		
		if(session != null){
			session.saveConfig(cb, cb.length);
		}

		// The output just sent becomes the new baseline, so saving again without a change leaves
		// the video output entry out.
		savedVideoOutput = videoOutputIndex;
	}

	@Override
	public void onData(int separateId, byte[] bytes, int len) {
		// Rejects null data, a length outside the array, or one too short to hold a header.
		if(bytes == null || len <= 0 || len > bytes.length || len < PacketHeader.size()){
			return ;
		}
		int contentOffset = 0;
		
		PacketHeader headObj = PacketCodec.readHeader(bytes, 0);
		if(headObj.itemCount <= 0){
			return ;
		}
		contentOffset += PacketHeader.size();
		// Every item needs a descriptor after the header, so itemCount may not exceed how many
		// fit; with 100 bytes after the header and 12-byte descriptors, at most 8 items pass.
		if(headObj.itemCount > (len - contentOffset) / ChannelEntry.size()){
			return ;
		}
		
		// content holds only the payload region, the bytes after the header and all descriptors.
		byte[] content = new byte[len - contentOffset - headObj.itemCount * ChannelEntry.size()];
		ByteUtil.copyFrom(bytes, content, ChannelEntry.size()*headObj.itemCount + contentOffset);
		int nextPosition = contentOffset;
		// Get every action one by one.
		for (int i = 0; i < headObj.itemCount; i++) {

			ChannelEntry item = PacketCodec.readEntry(bytes, nextPosition);
			// Stops at a negative length or one longer than the payload buffer, leaving the fields
			// already applied in place.
			if(item.length < 0 || item.length > content.length){
				return ;
			}

			// applyField always reads at offset 0 of content; the copy below moves the next
			// payload there.
			applyField(item.id, content, item.length, item.count);

			// Moves the bytes that follow this payload to the front of content, using the same
			// source-offset form as the copy that filled it, so the next item starts at 0.
			ByteUtil.copyFrom(content, content, item.length);

			nextPosition += ChannelEntry.size();
		}
	}
	
	/**
	 * Stores one received value by its id; int-valued cases read 4 bytes at offset 0 of srcData.
	 */
	private void applyField(short type, byte[] srcData,int index,int count) {
		switch (type) {
		case 259: {			
			// Limits up to 32 use the NameBlock form, larger ones the TextBlock form. Until the
			// -1023 value arrives, deviceNameMaxLength is 0, which also selects NameBlock. Both
			// forms are decoded as UTF-8, cut at the first NUL and trimmed, so bytes spelling
			// "Cam1" followed by NULs give "Cam1".
			if(deviceNameMaxLength <= 32){
				NameBlock nameBlock = PacketCodec.readName(srcData, 0);
				try {
					deviceName = (new String(nameBlock.bytes, "UTF-8").split("\0", -1))[0].trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else{
				TextBlock textBlock = PacketCodec.readTextBlock(srcData, 0);
				try {
					deviceName = (new String(textBlock.data, "UTF-8").split("\0", -1))[0].trim();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		case 258: {
			int value = ByteUtil.readInt(srcData, 0);
			port = value;
			break;
		}
		case 260:{
			videoFormat = ByteUtil.readInt(srcData, 0);
			break;
		}
		case 261:{
			int value = ByteUtil.readInt(srcData, 0);
			passwordEnabled = value;
			break;
		}
		case 266:{
			int value = ByteUtil.readInt(srcData, 0);
			dateFormat = value;
			break;
		}
		case 267:{
			int value = ByteUtil.readInt(srcData, 0);
			timeFormat = value;
			break;
		}
		case 268:{
			ByteUtil.readInt(srcData, 0);
			break;
		}
		case 269:{
			int value = ByteUtil.readInt(srcData, 0);
			storageQuota = value;
			break;
		}
		case 270:
		{
			int value = ByteUtil.readInt(srcData, 0);
			recordMode = value;
			break;
		}
		case 272:
		{
			FlagField state = PacketCodec.readFlagField(srcData, 0);
			systemTimeEnabled = state.enabled;
			break;
		}
		case 273:
		{
			int value = ByteUtil.readInt(srcData, 0);
			timeZone = value;
			break;
		}
		case 274:{
			int value = ByteUtil.readInt(srcData, 0);
			screenSaverDelay = value;
			break;
		}
		case 280:{
			int value = ByteUtil.readInt(srcData, 0);
			maxOnlineUser = value;
			// This is the only case that posts to uiHandler, so the form is built or refreshed
			// only when this value arrives.
			uiHandler.sendEmptyMessage(0);
			break;
		}
		case 276:
		{
			videoOutput = ByteUtil.readInt(srcData, 0);
			break;
		}
		case -1001:
		{
			videoOutputMask = ByteUtil.readInt(srcData, 0);
			// Receiving the output mask chains the request from layoutViews into the settings
			// request, here with fullResponse false.
			requestCommandIds(false);
			break;
		}
		case -1023:
		{
			deviceNameMaxLength = ByteUtil.readInt(srcData, 0);
			break;
		}
		case -1009:
		{
			videoFormatMask = ByteUtil.readInt(srcData, 0);
			break;
		}
		case -1005:
		{
			maxOnlineCount = ByteUtil.readInt(srcData, 0);
			break;
		}
		case 295:{
			RangeBlock range = PacketCodec.readRangeBlock(srcData, 0);
			try {
				new String(range.data, "UTF-8").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Storage quota and usage are kept in fields that the form does not display.
			storageQuota = range.quota;
			storageUsed = range.used;
			break;
		}
		default:
			break;
		}
	}
	@Override
	public void resetSaveState(){
		// Only removes the loading overlay; no field or widget is changed.
		hideLoading(this);
	}
}
