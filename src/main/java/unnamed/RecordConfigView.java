/*
 * Shows a device's recording-stream settings and its email-alarm settings as two pages behind a
 * menu, loads their values over the session and writes them back. Picking a menu item stores
 * selectedTab and calls requestChannelData. The first call only asks for capabilities, and the
 * 0xFC22 and 0xFC31 handlers call it again to fetch the page's own entries. Replies reach onData,
 * which splits a packet into entry descriptors and payloads and passes each entry to onlineEntry;
 * that stores the values and posts to uiHandler, which builds or refreshes the page. onRaw stores
 * alarmConfigs and channelSettings, which narrow per-channel option lists, and posts live channel
 * states; onSaveClick encodes the page into a packet of the same shape.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.skin.DropView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds on ConfigureView, whose session, title, loading overlay and view helpers it uses
 * throughout; it overrides layoutViews, the default, save and return actions, and the onData and
 * onRaw callbacks.
 */
public class RecordConfigView extends ConfigureView
{
	/**
	 * Pixel metrics filled in by layoutViews. Both page builders read them, so layoutViews must
	 * run before any reply can trigger a build.
	 */
	private  int viewWidth;
	private  int viewHeight;
	private  int horizontalMargin;
	private  int contentWidth;
	private  int dividerHeight;
	private  int rowHeight;
	private  int controlHeight;

	/**
	 * Byte size of one ChannelParams record; it splits a 0x402 payload into channels and sizes
	 * each record of the 0x402 save entry.
	 */
	static final int BLOCK_SIZE = ChannelParams.size();
	private AbsoluteLayout contentLayout;

	/**
	 * The all* drops form the "all channels" row. They exist only when none of the server flags is
	 * set, so every use of them sits behind that check or the allChannelCheck null check. The
	 * per-channel arrays are indexed by channel number and sized to session.channelTotal when the
	 * table is built.
	 */
	private DropView allStreamDrop;
	private DropView[] resolutionDrops;
	private DropView allFrameRateDrop;
	private DropView[] frameRateDrops;
	private DropView allEncodeDrop;
	private DropView[] encodeDrops;
	private DropView allQualityDrop;
	private DropView[] qualityDrops;
	private DropView allBitrateDrop;
	private DropView[] bitrateDrops;
	/**
	 * Switch that moves editing between the per-channel drops and the all-channels row; it stays
	 * null when that row is not built, and sendRecordSettings then treats it as unchecked.
	 */
	private SwitchView allChannelCheck;
	private int channelCount;
	/**
	 * Current per-channel values from the last 0x402 or 0x40C reply; index k describes channel k
	 * and matches the drop arrays.
	 */
	private ChannelParams[] channelParams;
	/**
	 * Capabilities and value lists from the 0xFC1F to 0xFC22 replies. buildRecordLayout needs all
	 * four to be set. In each list the last element is the default for the all-channels row and is
	 * left out of the option lists.
	 */
	private CapsInfo capsInfo;
	private List<Integer> qualityValues;
	private List<Integer> encodeValues;
	private List<Integer> bitrateValues;
	private TextView resourceTip;
	/**
	 * Budget of weighted frame units for the current PAL or NTSC mode; recalcResourceUsage
	 * measures the table against it.
	 */
	private int resourceLimit = 0;
	private EditText smtpEdit;
	private EditText portEdit;
	private EditText passwordEdit;
	private EditText sendAddressEdit;
	private EditText[] recvEmailEdits;
	private SwitchView sslCheck;
	private SwitchView attachCheck;
	/**
	 * Email state: emailConfig from 0x60A, recvEmails and recvEmailCount from 0x60B, and
	 * lastUpdateTime from 0x60C, which also drives the attachment switch.
	 */
	private EmailConfig emailConfig;
	private int recvEmailCount = 0;
	private long lastUpdateTime;
	private ArrayList<String> recvEmails = new ArrayList<String>();
	/**
	 * Value read from the 0x104 reply; any nonzero value selects the PAL frame-rate and resource
	 * limits.
	 */
	private int channelMode;
	/**
	 * Set from the 0xFC31 reply, true only when the device reports 1. When false, the encode and
	 * bitrate columns are hidden and quality moves into the third column.
	 */
	private boolean advancedMode = true;
	/**
	 * Device capability flags read in layoutViews. If any one is set, the device exchanges
	 * ChannelSettingV2 records under 0x40C, the all-channels row is not built and resource
	 * budgeting is skipped.
	 */
	private boolean serverFlagD = false;
	private boolean serverFlagF = false;
	private boolean serverFlagE = false;
	private ArrayList<OptionItem> bitrateOptions;
	/**
	 * Parsed from the 0x1401 raw reply. buildRecordLayout reads entry k as the one for channel
	 * localChannelCount + k, and the option-narrowing code matches entries by their channel field.
	 */
	private AlarmConfig[] alarmConfigs = null;
	/**
	 * Per-resolution limits for local channels from the 0x6000E raw reply, keyed by local channel
	 * index.
	 */
	private  HashMap<Integer,ChannelSetting[]> channelSettings;
	/**
	 * Id of the chosen menu item: 0 for the stream table, 1 for the email form. It selects which
	 * entries are requested and which save path runs.
	 */
	protected int selectedTab;
	protected String tabTitle;
	private MenuListView menuView;

	/**
	 * Menu entries; their ids, not their positions, decide the page, because the sub-stream entry
	 * may be left out.
	 */
	ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	/**
	 * Context given to the constructor, kept for the test-send progress dialog.
	 */
	private Context context3;

	/**
	 * Checking the all-channels switch enables that row and disables the per-channel drops; 4097
	 * is the only type updateDropStates acts on.
	 */
	private CellCheckListener checkListener = new CellCheckListener(){
		public void onCellChecked(SwitchView view, int row, boolean checked) {
			updateDropStates(4097, checked);
		}
	};

	/**
	 * Makes the first requestChannelData call fetch capabilities rather than page data.
	 */
	private boolean firstLoad = true;
	/**
	 * Network callbacks post here so view work runs on the looper of the thread that created this
	 * view. arg1 picks the action and obj carries any data.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// Channel values arrived: the first time the table is built, later the existing drops
			// are only re-selected.
			case 0x2000:
				if (contentLayout == null)
				{
					buildRecordLayout();
				}
				else {
					refreshRecordValues();
				}
				break;
			// Posted after the 0x60C entry, the last of the three email entries requested
			// together; it builds the form if needed, then fills it.
			case 0x2001: {
				if (contentLayout == null)
				{
					buildEmailLayout();
				}
				loadEmailConfig();
				break;
			}
			// Refills an email form that is already on screen and ignores the message otherwise.
			case 0x2003:
			{
				if(contentLayout != null) {
					loadEmailConfig();
				}
				break;
			}
			case 0x2004: // Email Send Test Result
							if (progressDialog != null)
								progressDialog.dismiss();

							// msg.obj must carry a Boolean; a null obj would fail on unboxing.
							boolean isSuccess = ((Boolean) msg.obj).booleanValue();

							String str = isSuccess ? getContext().getString(R.string.Configure_Network_Email_Test_Succeed) : getContext().getString(R.string.Configure_Network_Email_Test_Failed);

							showToast(getContext(), str);
							break;
			// Posted by onRaw for 0x6000F with the parsed channel states, which are applied to the
			// drops before the overlay is removed.
			case 0x2005:
				ArrayList<ChannelState> serverChannels = (ArrayList<ChannelState>)msg.obj;
				applyChannelStates(serverChannels);
				hideLoading(RecordConfigView.this);
			break;
			}
		}
	};

	/**
	 * Keeps the context for later dialogs; the views themselves are created in layoutViews.
	 */
	public RecordConfigView(Context context, String tabTitle){
		super(context,tabTitle);
		context3 = context;
	}

	@Override
	public void layoutViews()
	{
		resetTitle();
		serverFlagD = session.getServerClient().supportsDigitalRecord();
		serverFlagF =session.getServerClient().supportsHybridRecord();
		serverFlagE =session.getServerClient().supportsIpRecord();
		viewWidth  = getLayoutParams().width;
		viewHeight = getLayoutParams().height;

		// Scales the design margin by screen width: a margin of 20 on a 1080-pixel-wide screen
		// gives 20 * 1080 / 640 = 33 after integer division.
		horizontalMargin = Dimens.margin * ScreenMetrics.screenWidth/ 640;
		contentWidth = ScreenMetrics.screenWidth - horizontalMargin * 2;
		dividerHeight = 1;
		// Heights scale with screen height instead: a design row of 88 on a 1920-pixel-tall screen
		// gives 88 * 1920 / 1136 = 148.
		rowHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
		controlHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;

	// The sub-stream entry is shown unless the client hides sub streams, and device type 9 gets it
	// either way.
	if(!session.getServerClient().hidesSubStream() || session.getServerClient().getDeviceType() == 9)
		menuItems.add(new MenuItem(getContext().getString(R.string.Configure_Network_UI_SubStream), 0));
		menuItems.add(new MenuItem(getContext().getString(R.string.Configure_Network_UI_Email), 1));

		menuView = new MenuListView(getContext());
		menuView.setItems(getContext(), menuItems);

		this.addView(menuView, new AbsoluteLayout.LayoutParams( ScreenMetrics.screenWidth - iconPadding, ViewGroup.LayoutParams.WRAP_CONTENT, iconPadding/2, titleHeight + iconPadding));

		// Stores the chosen page, throws away any page still on screen and shows the loading
		// overlay. Nothing is built here: uiHandler builds the page once the requested entries
		// come back.
		menuView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				selectedTab = menuItems.get(position).id;
				tabTitle = menuItems.get(position).title;

				if(contentLayout != null){
					contentLayout.removeAllViews();
					removeView(contentLayout);
					contentLayout = null;
				}
			
				hideLoading(RecordConfigView.this);

				showLoading(getContext(), RecordConfigView.this, viewWidth, viewHeight, 0, 0);

				// On the very first click this only fetches capabilities; the capability handlers
				// then request this page's entries.
				requestChannelData(false);
			}
		});
	}

	/**
	 * Builds the scrollable stream table: one row per channel with resolution, frame-rate, encode,
	 * quality and bitrate drops, an optional all-channels row, then the option lists and
	 * selections. It reads capsInfo, the three value lists, channelParams, alarmConfigs and
	 * channelSettings, so the capability and channel replies must already be stored.
	 */
	private void buildRecordLayout() {
		showWithTitle(tabTitle);
		int checkSize = Dimens.checkSize * ScreenMetrics.screenHeight / 1136;
		int rowIndex = 0;


		// Removes an older page so that rebuilding never stacks two layouts.
		if (contentLayout != null) {
			contentLayout.removeAllViews();
			removeView(contentLayout);
			contentLayout = null;
		}

		if (menuView != null) {
			menuView.setVisibility(View.INVISIBLE);
		}

		// channelTotal was set by onlineEntry from the length of channelParams.
		int channelTotal = this.session.channelTotal;
		int contentHeight = viewHeight - titleHeight;
		contentLayout = addLayout(getContext(), this, viewWidth, contentHeight, 0, titleHeight);

		contentLayout.setBackgroundColor(0xFFFFFFFF);
		// Drop popup width, for example 80 * 1080 / 640 = 135 pixels on a 1080-wide screen.
		int dropWidth = 80 * ScreenMetrics.screenWidth / 640;

		resourceTip = addTextView(getContext(), contentLayout, "", 0xFF000000, ScreenMetrics.textSize,16 ,
				viewWidth - horizontalMargin, rowHeight, 0, 0, 1);

		// The table begins one row down, below the resource tip line.
		int topRowY = rowHeight + 0;
		// Each column takes a quarter of the width less one gap: a 1080-pixel view with
		// iconPadding 20 gives (int)(1080 * 0.25) - 20 = 250.
		int channelColumnWidth = (int) ((double) (viewWidth) *0.25) - iconPadding;
		FixedHeaderTable table = new FixedHeaderTable(getContext());
		table.setLayoutParams(new AbsoluteLayout.LayoutParams(viewWidth,
				contentHeight - topRowY, 0, topRowY));
		// The fixed corner and row-header width is one column plus its gap, so the channel numbers
		// stay visible while the content scrolls.
		table.initPanels(channelColumnWidth + iconPadding, rowHeight);
		table.setScrollPadding(10 * ScreenMetrics.screenWidth / 640);

		contentLayout.addView(table);

		ViewGroup cornerPanel = table.getCornerPanel();
		ViewGroup headerPanel = table.getHeaderPanel();
		ViewGroup rowHeaderPanel = table.getRowHeaderPanel();
		ViewGroup contentPanel = table.getContentPanel();

		int column = 0;

		addTextView(getContext(), cornerPanel, getContext().getString(
				R.string.Configure_Alarm_Trigger_Ptz_Channel), 0xFF000000,
				ScreenMetrics.textSize, Gravity.CENTER, channelColumnWidth,
				rowHeight, 0, 0, 1);
		addTextView(getContext(), cornerPanel, "", 0, 0, 0, channelColumnWidth
				+ iconPadding, dividerHeight, 0, rowHeight - dividerHeight, 1)
				.setBackgroundColor(
						getContext().getResources().getColor(
								R.color.common_line));

		// Java evaluates operands left to right, so both terms see the same column value before
		// the increment. For column 1 with width 250 and gap 20, x = 250 + 20 = 270 and column
		// becomes 2.
		addTextView(getContext(), headerPanel, getContext().getString(R.string.Configure_Record_MS_Resolution), 0xFF000000,
				ScreenMetrics.textSize, Gravity.CENTER, channelColumnWidth, rowHeight,
				column * channelColumnWidth + (column++) * iconPadding, 0, 1);
		addTextView(getContext(), headerPanel, getContext().getString(R.string.Configure_Record_MS_FPS), 0xFF000000,
				ScreenMetrics.textSize, Gravity.CENTER, channelColumnWidth, rowHeight,
				column * channelColumnWidth + (column++) * iconPadding, 0, 1);

		if (advancedMode) {
			addTextView(getContext(), headerPanel, getContext().getString(R.string.Configure_Record_MS_Encode), 0xFF000000,
					ScreenMetrics.textSize, Gravity.CENTER, channelColumnWidth, rowHeight,
					column * channelColumnWidth + (column++) * iconPadding, 0, 1);
		}

		addTextView(getContext(), headerPanel, getContext().getString(R.string.Configure_Record_MS_Quality), 0xFF000000,
				ScreenMetrics.textSize, Gravity.CENTER, channelColumnWidth, rowHeight,
				column * channelColumnWidth + (column++) * iconPadding, 0, 1);

		if (advancedMode) {
			addTextView(getContext(), headerPanel, getContext().getString(R.string.Configure_Record_MS_Bitrate), 0xFF000000,
					ScreenMetrics.textSize, Gravity.CENTER, channelColumnWidth, rowHeight,
					column * channelColumnWidth + (column++) * iconPadding, 0, 1);
		}

		// The header divider spans every column added so far: five in advanced mode, three
		// otherwise.
		TextView headerDivider = addTextView(getContext(), headerPanel,
				"",
				0,
				0,
				0,
				column * channelColumnWidth + column * iconPadding,
				dividerHeight,
				0,
				rowHeight - dividerHeight, 1);
		headerDivider.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

		// The column count also sets the width of the divider under the all-channels row.
		table.setColumnCount(column);

		// Arrays are sized by channelTotal even for rows that end up hidden, so channel numbers
		// index them directly.
		this.resolutionDrops = new DropView[channelTotal];
		this.frameRateDrops = new DropView[channelTotal];
		this.encodeDrops = new DropView[channelTotal];
		this.qualityDrops = new DropView[channelTotal];
		this.bitrateDrops = new DropView[channelTotal];



		// Offset that centres a control of controlHeight within a row of rowHeight.
		int controlTop = (rowHeight - controlHeight) / 2;

		// Hidden IP channel rows do not advance rowIndex
		for (int channel = 0; channel < channelTotal; channel++) {

			column = 0;

			// Channels are numbered from 1 on screen and from 0 in the arrays.
			final TextView channelLabel = addTextView(getContext(), 
					rowHeaderPanel, 
					"" + (channel + 1), 0xFF000000,
					ScreenMetrics.textSize, 
					Gravity.CENTER, 
					channelColumnWidth, 
					rowHeight, 
					0, rowIndex * rowHeight, 1);

			final TextView rowDivider = addTextView(getContext(), rowHeaderPanel, "", 0, 0, 0, channelColumnWidth,
					dividerHeight, iconPadding, rowIndex * rowHeight + rowHeight - dividerHeight, 1);
			rowDivider.setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

			column = 0;
			// Tags are a column base plus the channel number: 0x834 for resolution, 0x898 for
			// frame rate, 0x44E for encode, 0x8FC for bitrate. onDropChanged decodes them by
			// range. The bases are 100 apart and the all-row tags sit just below them, so the
			// ranges stay apart only while channelTotal is below 100.
			this.resolutionDrops[channel] = addDropView(getContext(),  contentPanel, channelColumnWidth,
					controlHeight , dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					rowIndex * rowHeight + controlTop, 1, 4);
			resolutionDrops[channel].setItemInterface(dropListener);
			resolutionDrops[channel].setTag(Integer.valueOf(0x834 + channel));

			this.frameRateDrops[channel] = addDropView(getContext(), contentPanel,
					channelColumnWidth, controlHeight , dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					rowIndex * rowHeight + controlTop, 1, 4);
			frameRateDrops[channel].setItemInterface(dropListener);
			// For local channels the frame-rate drop is disabled unless the client supports
			// channel abilities.
			if(channel < session.localChannelCount)
			{
				if(!session.getServerClient().channelAbilitySupported )
					frameRateDrops[channel].setTextEnabled(false);
			}
			frameRateDrops[channel].setTag(Integer.valueOf(0x898 + channel));

			encodeDrops[channel] = addDropView(getContext(), contentPanel,
					channelColumnWidth, controlHeight , dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					rowIndex * rowHeight + controlTop, 1, 4);
			encodeDrops[channel].setItemInterface(dropListener);
			encodeDrops[channel].setTag(Integer.valueOf(0x44E + channel));

			// The quality column moves left to column 2 when the encode column is hidden; the
			// encode drop still exists at column 2 but is invisible.
			column = advancedMode ? 3 : 2;
			qualityDrops[channel] = addDropView(getContext(), contentPanel, channelColumnWidth,
					controlHeight , dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					rowIndex * rowHeight + controlTop, 2, 4);
			qualityDrops[channel].setItemInterface(dropListener);
			// Quality starts disabled; the option pass below enables it when the channel's encode
			// type has bit 0x1 set.
			qualityDrops[channel].setTextEnabled(false);
			qualityDrops[channel].setTag(Integer.valueOf(0x0 + channel));

			bitrateDrops[channel] = addDropView(getContext(), contentPanel, channelColumnWidth,
					controlHeight , dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					rowIndex * rowHeight + controlTop, 2, 4);
			bitrateDrops[channel].setItemInterface(dropListener);
			bitrateDrops[channel].setTag(Integer.valueOf(0x8FC + channel));

			if (!advancedMode) {
				encodeDrops[channel].setVisibility(View.INVISIBLE);
				bitrateDrops[channel].setVisibility(View.INVISIBLE);
			}

			// Channels from localChannelCount on are checked against alarmConfigs. Status 0 hides
			// every view of the row (4 is View.INVISIBLE) and leaves rowIndex unchanged, so the
			// next shown channel takes that row's place.
			if(channel >= session.localChannelCount)
			{
				if(alarmConfigs != null)
				{
					if(alarmConfigs[channel - session.localChannelCount].status == 0)
					{
						channelLabel.setVisibility(4);
						rowDivider.setVisibility(4);
						resolutionDrops[channel].setVisibility(4);
						frameRateDrops[channel].setVisibility(4);
						encodeDrops[channel].setVisibility(4);
						qualityDrops[channel].setVisibility(4);
						bitrateDrops[channel].setVisibility(4);
					}
					else
					{
						// The row divider spans five columns and four gaps, the advanced-mode
						// table width.
						addTextView(getContext(), contentPanel, "", 0, 0, 0,
								channelColumnWidth * 5 + 4 * iconPadding, dividerHeight,
								0, rowIndex * rowHeight + rowHeight - dividerHeight, 1).setBackgroundColor(
										getContext().getResources().getColor(R.color.common_line))	;
						
						rowIndex++;
					}
				}
			}
			else
			{
				addTextView(getContext(), contentPanel, "", 0, 0, 0,
						channelColumnWidth * 5 + 4 * iconPadding, dividerHeight,
						0, rowIndex * rowHeight + rowHeight - dividerHeight, 1).setBackgroundColor(
								getContext().getResources().getColor(R.color.common_line))	;
				rowIndex++;
			}
		}

		// All channel row
		int allRowY = rowHeight * channelTotal;
		

		// The all-channels row is built only for devices with none of the server flags set; it
		// sits at channelTotal rows down, counting hidden rows too.
		if (!(this.serverFlagF || this.serverFlagD || this.serverFlagE)) {

			// The first extra row holds the "all" label; the switch and the shared drops go one
			// row lower.
			addTextView(getContext(), rowHeaderPanel, getContext().getString(R.string.Configure_Alarm_Trigger_ALL),
					0xFF000000, ScreenMetrics.textSizeSmall,
					Gravity.CENTER_VERTICAL, channelColumnWidth, this.rowHeight,
					0, allRowY, 1);

			addTextView(getContext(), rowHeaderPanel, "", 0, 0, 0,
					channelColumnWidth + iconPadding, dividerHeight, 0,
					allRowY + rowHeight - dividerHeight, 1)
			.setBackgroundColor(
					getContext().getResources().getColor(
							R.color.common_line));		
			
			addTextView(getContext(), contentPanel, "", 0, 0, 0,
					channelColumnWidth * table.getColumnCount() + iconPadding * table.getColumnCount(), dividerHeight, 0,
					allRowY + rowHeight - dividerHeight, 1).setBackgroundColor(
							getContext().getResources().getColor(R.color.common_line))	;
			
			allRowY += rowHeight;
			allChannelCheck = addSwitch(getContext(), rowHeaderPanel, "", false, 0,
					checkSize, checkSize, (channelColumnWidth - checkSize) / 2,
					allRowY + (this.rowHeight - checkSize) / 2, 1);
			allChannelCheck.setSwitchListener(checkListener);

			addTextView(getContext(), rowHeaderPanel, "", 0, 0, 0,
					channelColumnWidth,
					dividerHeight, iconPadding, allRowY + rowHeight - dividerHeight,
					1).setBackgroundColor(
							getContext().getResources().getColor(R.color.common_line))	;

			column = 0;
			// Each all-row drop starts disabled and is enabled only by checking the switch.
			allStreamDrop = addDropView(getContext(), contentPanel, channelColumnWidth,
					controlHeight, dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					allRowY + controlTop, 2, 4);
			allStreamDrop.setItemInterface(dropListener);
			allStreamDrop.setTextEnabled(false);
			allStreamDrop.setTag(Integer.valueOf(0x833));

			allFrameRateDrop = addDropView(getContext(), contentPanel,
					channelColumnWidth, controlHeight, dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					allRowY + controlTop, 2, 4);
			allFrameRateDrop.setItemInterface(dropListener);
			allFrameRateDrop.setTextEnabled(false);
			allFrameRateDrop.setTag(Integer.valueOf(0x897));

			allEncodeDrop = addDropView(getContext(), contentPanel,
					channelColumnWidth, controlHeight, dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					allRowY + controlTop, 2, 4);
			allEncodeDrop.setItemInterface(dropListener);
			allEncodeDrop.setTextEnabled(false);
			allEncodeDrop.setTag(Integer.valueOf(0x44D));

			column = advancedMode ? 3 : 2;
			allQualityDrop = addDropView(getContext(), contentPanel, channelColumnWidth,
					controlHeight, dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					allRowY + controlTop, 2, 4);
			allQualityDrop.setItemInterface(dropListener);
			allQualityDrop.setTextEnabled(false);
			// allQualityDrop is tagged with the channel count, a value none of the onDropChanged
			// ranges cover.
			allQualityDrop.setTag(Integer.valueOf(channelTotal));

			allBitrateDrop = addDropView(getContext(), contentPanel, channelColumnWidth,
					controlHeight, dropWidth, true,
					column * channelColumnWidth + (column++) * iconPadding,
					allRowY + controlTop, 2, 4);
			allBitrateDrop.setItemInterface(dropListener);
			allBitrateDrop.setTextEnabled(false);
			allBitrateDrop.setTag(Integer.valueOf(0x8FB));

			// The all-channels row hides the same two columns as the channel rows outside advanced
			// mode.
			if (!advancedMode) {
				allEncodeDrop.setVisibility(View.INVISIBLE);
				allBitrateDrop.setVisibility(View.INVISIBLE);
			}
			
			addTextView(getContext(), contentPanel, "", 0, 0, 0,
					channelColumnWidth * table.getColumnCount() + iconPadding * (table.getColumnCount() - 1), dividerHeight, 0,
					allRowY + this.rowHeight - dividerHeight, 1).setBackgroundColor(
							getContext().getResources().getColor(R.color.common_line))	;
			
			allRowY += this.rowHeight;
		}

		addTextView(getContext(), rowHeaderPanel, "", viewWidth, 200, 0, allRowY, 1);

		// Prepare lists for drop views
		ArrayList<OptionItem> resolutionOptions = new ArrayList<OptionItem>();
		ArrayList<OptionItem> frameRateOptions = new ArrayList<OptionItem>();
		ArrayList<OptionItem> globalFrameRateOptions = new ArrayList<OptionItem>();
		ArrayList<OptionItem> encodingOptions = new ArrayList<OptionItem>();
		ArrayList<OptionItem> qualityOptions = new ArrayList<OptionItem>();

		bitrateOptions = new ArrayList<OptionItem>();

		ArrayList<OptionItem> globalBitrateOptions = new ArrayList<OptionItem>();

		// Set resolution list options
		if ((this.capsInfo.resolutionMask & 0x1) == 1) {
			// Each set bit of resolutionMask adds one option whose id is that bit. 0x20 is checked
			// before 0x10, so 720P is listed ahead of 1080P: a mask of 0x3A gives CIF, D1, 720P,
			// 1080P.
			OptionItem item = new OptionItem();
			item.text = "QCIF";
			item.id = 0x1;
			resolutionOptions.add(item);
		}

		if ((this.capsInfo.resolutionMask & 0x2) == 2) {
			OptionItem item = new OptionItem();
			item.text = "CIF";
			item.id = 0x2;
			resolutionOptions.add(item);
		}
		if ((this.capsInfo.resolutionMask & 0x4) == 4) {
			OptionItem item = new OptionItem();
			item.text = "HD1";
			item.id = 0x4;
			resolutionOptions.add(item);
		}
		if ((this.capsInfo.resolutionMask & 0x8) == 8) {
			OptionItem item = new OptionItem();
			item.text = "D1";
			item.id = 0x8;
			resolutionOptions.add(item);
		}
		if ((this.capsInfo.resolutionMask & 0x20) == 32) {
			OptionItem item = new OptionItem();
			item.text = "720P";
			item.id = 0x20;
			resolutionOptions.add(item);
		}
		if ((this.capsInfo.resolutionMask & 0x10) == 16) {
			OptionItem item = new OptionItem();
			item.text = "1080P";
			item.id = 0x10;
			resolutionOptions.add(item);
		}
		if ((this.capsInfo.resolutionMask & 0x40) == 64) {
			OptionItem item = new OptionItem();
			item.text = "960H";
			item.id = 0x40;
			resolutionOptions.add(item);
		}

		//Set frameRate options
		int maxFrameRate; 
		// Any nonzero channelMode selects the PAL limits for both the frame-rate list and the
		// resource budget.
		boolean pal;

		pal = false;
		if (channelMode != 0) {
			pal = true;
		}
		maxFrameRate = pal ? capsInfo.palMaxFrameRate : capsInfo.ntscMaxFrameRate;

		// Frame rates run from 1 up to the maximum. The all-row text shows the total across
		// channels, so with a maximum of 25 and 16 channels the last entry reads "25*16".
		for (int i = 0; i < maxFrameRate; i++) {
			OptionItem item = new OptionItem();
			item.text = (i + 1) + "";
			item.id = (i + 1);
			frameRateOptions.add(item);
			OptionItem globalItem = new OptionItem();
			globalItem.text = (i + 1) + "*" + this.session.channelTotal;
			globalItem.id = (i + 1);
			globalFrameRateOptions.add(globalItem);
		}

		//Set encoding options
		if (this.encodeValues.size() > 1) {
			// Only the first encode value is read, as a bit mask: 0x1 adds VBR and 0x2 adds CBR. A
			// list of one element produces no options, because that element is the all-row
			// default.
			int encodeValue = ((Integer) this.encodeValues.get(0)).intValue();
			if ((encodeValue & 0x1) == 1) {
				OptionItem item = new OptionItem();
				item.text = getContext().getString(R.string.Configure_Network_SB_VBR);
				item.id = 0x1;
				encodingOptions.add(item);
			}
			
			if ((encodeValue & 0x2) == 2) {
				OptionItem item = new OptionItem();
				item.text = getContext().getString(R.string.Configure_Network_SB_CBR);
				item.id = 0x2;
				encodingOptions.add(item);
			}
		}

		{
			// A CBR-only list; channels at or beyond localChannelCount get it as their encode
			// options.
			OptionItem item = new OptionItem();
			item.text = getContext().getString(R.string.Configure_Network_SB_CBR);
			item.id = 0x2;
			globalBitrateOptions.add(item);
		}

		//Set quality options
		for (int i = 0; i < qualityValues.size(); i++) {
			// Values 1 to 6 become the six quality labels, lowest to highest. The last list
			// element is skipped as the all-row default, so [1,2,3,4,5,6,4] yields six options and
			// a default of 4.
			int qualityInt = (qualityValues.get(i)).intValue();
			OptionItem item = new OptionItem();
			if (qualityInt == 1) {
				item.text = getContext().getString(R.string.Configure_Network_SB_Quality_Lowest);
				item.id = 1;
			} else if (qualityInt == 2) {
				item.text = getContext().getString(R.string.Configure_Network_SB_Quality_Lower);
				item.id = 2;
			} else if (qualityInt == 3) {
				item.text = getContext().getString(R.string.Configure_Network_SB_Quality_Low);
				item.id = 3;
			} else if (qualityInt == 4) {
				item.text = getContext().getString(R.string.Configure_Network_SB_Quality_Medium);
				item.id = 4;
			} else if (qualityInt == 5) {
				item.text = getContext().getString(R.string.Configure_Network_SB_Quality_Higher);
				item.id = 5;
			} else if (qualityInt == 6) {
				item.text = getContext().getString(R.string.Configure_Network_SB_Quality_Highest);
				item.id = 6;
			}
			if (i != qualityValues.size() - 1) {
				qualityOptions.add(item);
			}
		}

		//Set bitrate options
		for (int i = 0; i < bitrateValues.size(); i++) {
			// Bitrate options are labelled in kbps with the value as id, and the last element is
			// again held back as the default: [512,1024,2048,1024] gives 512, 1024 and 2048.
			int bitrate = ((Integer) bitrateValues.get(i)).intValue();
			if (bitrateValues.size() - 1 != i) {
				OptionItem item = new OptionItem();
				item.text = (bitrate + "kbps");
				item.id = bitrate;
				bitrateOptions.add(item);
			}
		}
		
		// The budget follows the same PAL or NTSC choice as the frame-rate list.
		this.resourceLimit = pal ? this.capsInfo.palResourceLimit : this.capsInfo.ntscResourceLimit;

		// Reset each drop state
		for (int i = 0; i < this.session.channelTotal; i++) {

			// Every channel first gets the full lists; the branches below narrow them for channels
			// that have per-resolution limits.
			resolutionDrops[i].setValues(resolutionOptions);
			frameRateDrops[i].setValues(frameRateOptions);
			encodeDrops[i].setValues(encodingOptions);
			qualityDrops[i].setValues(qualityOptions);

			bitrateDrops[i].setValues(bitrateOptions);

			// Channels beyond the local count take their choices from the first alarm config whose
			// channel matches. Resolutions come from its non-empty ability entries, and the entry
			// matching the stored resolution limits frame rate and bitrate.
			if(i >= session.localChannelCount)
			{
				encodeDrops[i].setValues(globalBitrateOptions);
				if(alarmConfigs != null)
				{
					
					for(int alarmIter =0; alarmIter < alarmConfigs.length; alarmIter++)
					{
						AlarmConfig config = alarmConfigs[alarmIter];
						if(config.channel == i)
						{
							ArrayList<OptionItem> alarmResolutionItems = new ArrayList<OptionItem>();
							for(int alarmIter2 = 0; alarmIter2 < config.abilities.length; alarmIter2++)
							{
								ChannelAbilityItem abilityItem = config.abilities[alarmIter2];

								if(abilityItem != null && abilityItem.resolution != 0)
								{
									OptionItem item = new OptionItem();
									item.text = resolutionName(abilityItem.resolution);
									item.id = abilityItem.resolution;
									alarmResolutionItems.add(item);

									// Only the ability entry for the resolution currently stored
									// narrows the lists. For example, maxFrameRate 15 gives 1 to
									// 15, and maxBitrate 2048 over options 512, 1024, 4096 keeps
									// 512 and 1024.
									if(channelParams[i].resolution == abilityItem.resolution)
									{
										ArrayList<OptionItem> seekBar = new ArrayList<OptionItem>();
										ArrayList<OptionItem> eachChannelRateOptions = new ArrayList<OptionItem>();

										int frameRate =0;
										while(frameRate < abilityItem.maxFrameRate) {
											OptionItem obj = new OptionItem();
											frameRate++;
											obj.text = String.valueOf(frameRate);
											obj.id = frameRate;
											seekBar.add(obj);
										}

										for(int bitrateIndex = 0; bitrateIndex < bitrateOptions.size(); bitrateIndex++)
										{
											OptionItem obj = bitrateOptions.get(bitrateIndex);
											if(obj.id <= abilityItem.maxBitrate)
											{
												eachChannelRateOptions.add(obj);
											}
										}
										
										frameRateDrops[i].setValues(seekBar);

										bitrateDrops[i].setValues(eachChannelRateOptions);
									}
								}
							}
							resolutionDrops[i].setValues(alarmResolutionItems);
							// Only the first alarm config for a channel is used.
							break;
						}
					}
				}
			}
			else if(i < session.localChannelCount && channelSettings != null)
			{
				// Local channels use channelSettings when the 0x6000E reply has been stored. Their
				// resolution list holds every entry with a nonzero resolution, whatever the
				// capability mask says.
				ChannelSetting[] settings = channelSettings.get(i);
				ArrayList<OptionItem> alarmResolutionItems = new ArrayList<OptionItem>();
				ArrayList<OptionItem> seekBar = new ArrayList<OptionItem>();
				ArrayList<OptionItem> eachChannelRateOptions = new ArrayList<OptionItem>();

				for(int alarmIter = 0; alarmIter < settings.length; alarmIter++)
				{

					if(settings[alarmIter].resolution != 0)
					{
						OptionItem obj = new OptionItem();
						obj.text = resolutionName(settings[alarmIter].resolution);
						obj.id = settings[alarmIter].resolution;
						alarmResolutionItems.add(obj);

						// Frame-rate and bitrate lists come from the entry that matches the
						// channel's stored resolution; with no match the full lists set above
						// remain.
						if(obj.id == channelParams[i].resolution)
						{ 
							int frameRate =0;
							while(frameRate < settings[alarmIter].maxFrameRate) {
								OptionItem optionItem = new OptionItem();
								frameRate++;
								optionItem.text = String.valueOf(frameRate);
								optionItem.id = frameRate;
								seekBar.add(optionItem);
							}

							int bitrateIndex =0; 
							while(bitrateIndex < bitrateOptions.size())
							{
								OptionItem optionItem = bitrateOptions.get(bitrateIndex);
								if(optionItem.id <= settings[alarmIter].maxBitrate )
								{
									eachChannelRateOptions.add(optionItem);
								}
								bitrateIndex++;
							}

							frameRateDrops[i].setValues(seekBar);
							bitrateDrops[i].setValues(eachChannelRateOptions);
						}
					}
				}
				resolutionDrops[i].setValues(alarmResolutionItems);
			}

			// Stored values are selected after the lists are final, so a stored id missing from a
			// narrowed list is not among the choices.
			resolutionDrops[i].selectById(channelParams[i].resolution);
			encodeDrops[i].selectById(channelParams[i].encodeType); //VBR(1) or CBR(2)
			frameRateDrops[i].selectById(channelParams[i].frameRate);

			// An encode type with bit 0x1 enables quality. With only bit 0x2 set quality is
			// disabled, and any other value leaves it as it was.
			if ((channelParams[i].encodeType & 0x1) == 1) {
				qualityDrops[i].setTextEnabled(true);
			} else if ((channelParams[i].encodeType & 0x2) == 2) {
				qualityDrops[i].setTextEnabled(false);
			}

			qualityDrops[i].selectById(channelParams[i].quality); // Quality
			bitrateDrops[i].selectById(channelParams[i].bitrate);
		}

		// A one-pass loop used as a breakable block. Devices with a server flag leave here,
		// because the all-row drops were never created.
		do {
			if (this.serverFlagF  || this.serverFlagD || this.serverFlagE ) {
				this.setDefaultEnabled(false);
				break;
			}

			allStreamDrop.setValues(resolutionOptions);
			allStreamDrop.selectById(capsInfo.defaultResolution); // Resolution

			allFrameRateDrop.setValues(globalFrameRateOptions);
			allFrameRateDrop.selectById(pal ? this.capsInfo.palDefaultFrameRate
					: this.capsInfo.ntscDefaultFrameRate);

			allEncodeDrop.setValues(encodingOptions);
			allEncodeDrop.selectById(((Integer) this.encodeValues
					.get(this.encodeValues.size() - 1))
					.intValue());// VBR(1) or CBR(2)

			allQualityDrop.setValues(qualityOptions);
			allQualityDrop.selectById(((Integer) this.qualityValues
					.get(this.qualityValues.size() - 1))
					.intValue());// Quality
			allBitrateDrop.setValues(bitrateOptions);
			allBitrateDrop
			.selectById(((Integer) bitrateValues.get(this.bitrateValues
					.size() - 1)).intValue());
			// Shows the initial budget tip. If the table is already over budget, channel 0's frame
			// rate is lowered to fit.
			recalcResourceUsage(0, false);
		} while (false);

		this.hideLoading(RecordConfigView.this);
	}

	/**
	 * Only type 4097, from the all-channels switch, has an effect; any other value, including the
	 * selectedTab passed by refreshRecordValues, changes nothing. Per-channel frame-rate drops are
	 * not touched here.
	 */
	private void updateDropStates(int type, boolean checked) {
		do {
			if (type == 4097) {
				for (int i = 0; i < this.session.channelTotal; i++) {
					bitrateDrops[i].setTextEnabled(!checked);
					encodeDrops[i].setTextEnabled(!checked);
					resolutionDrops[i].setTextEnabled(!checked);
					// Quality follows the encode choice: it can be enabled only where encode id 1
					// is selected.
					if (encodeDrops[i].getSelectedId() == 1) {
						this.qualityDrops[i].setTextEnabled(!checked);
					} else {
						this.qualityDrops[i].setTextEnabled(false);
					}
				}

				// The all-channels row is the exact opposite of the per-channel drops, so only one
				// set is editable at a time.
				allBitrateDrop.setTextEnabled(checked);
				allEncodeDrop.setTextEnabled(checked);
				allFrameRateDrop.setTextEnabled(checked);
				allStreamDrop.setTextEnabled(checked);
				if (allEncodeDrop.getSelectedId() == 1) {
					allQualityDrop.setTextEnabled(checked);
				} else {
					allQualityDrop.setTextEnabled(false);
				}
			}
		} while (false);
	}

	/**
	 * Re-selects the stored values in an existing table without rebuilding option lists. It runs
	 * only when the channel count still matches, then resets the all-channels switch and removes
	 * the overlay.
	 */
	private void refreshRecordValues() {

		int channelTotal = this.session.channelTotal;
		// A size change is skipped here; the drop arrays were sized by the channel count at build
		// time.
		if (this.channelParams != null
				&& this.channelParams.length == channelTotal)
		{
			for (int i = 0; i < channelTotal; i++)
			{
				this.resolutionDrops[i].selectById(this.channelParams[i].resolution);
				this.frameRateDrops[i].selectById(this.channelParams[i].frameRate);
				this.encodeDrops[i].selectById(this.channelParams[i].encodeType);

				if (this.advancedMode) {
					if ((this.channelParams[i].encodeType & 0x1) == 1) {
						this.qualityDrops[i].setTextEnabled(true);
					} else if ((this.channelParams[i].encodeType & 0x2) == 2) {
						this.qualityDrops[i].setTextEnabled(false);
					}
				}

				this.qualityDrops[i].selectById(this.channelParams[i].quality);
				this.bitrateDrops[i].selectById(this.channelParams[i].bitrate);
			}
		}

		// The budget tip exists only in the flagless layout.
		if (!(this.serverFlagF || this.serverFlagD || this.serverFlagE)) {
			this.recalcResourceUsage(0, false);
		}

		if (this.allChannelCheck != null) {
			this.allChannelCheck.setChecked(false);
		}
		this.updateDropStates(selectedTab, false);
		this.hideLoading(RecordConfigView.this);

	}

	/**
	 * Shows what is left of the budget and the share per channel, using integer division. A limit
	 * of 400 with 250 used and 16 channels shows 150 and 9. A channelTotal of zero would throw.
	 */
	private void showResourceTip(int res, int usedRes) {
		int leftRes = res - usedRes;
		this.resourceTip.setText(RecordConfigView.this.getContext().getString(R.string.Configure_Record_Resource_Tip) + leftRes + getContext().getString(R.string.No_Use_channel_Resouce) + leftRes / this.session.channelTotal);
	}

	/**
	 * Builds the scrolling email form: SMTP host, port, SSL switch, sender, password, one field
	 * per receiver from the 0x60B reply, a test button and an attachment switch. Each row advances
	 * rowY by rowHeight plus the divider. The field values are filled in afterwards by
	 * loadEmailConfig.
	 */
	private void buildEmailLayout()
	{
		showWithTitle(tabTitle);

		if(contentLayout != null)
		{
			contentLayout.removeAllViews();
			removeView(contentLayout);
			contentLayout = null;
		}

		if(menuView != null)
			menuView.setVisibility(View.INVISIBLE);
				
		// Switch width is scaled by screen height, the same as its height.
		int contentHeight = viewHeight - titleHeight;
		int margin = 10*ScreenMetrics.screenWidth/640;
		int switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
		int switchWidth =  Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;

		contentLayout = addLayout( getContext(), this, viewWidth, contentHeight, 0,
				titleHeight);

		ScrollView  scrollView = addScrollView(getContext(), contentLayout, viewWidth, contentHeight, 0, margin, 1);
		
		AbsoluteLayout layout = addLayout( getContext(), scrollView, viewWidth, contentHeight, 0, 0);

		
		
		// Labels get 45% of the width and fields 55%, each less the margin. On a 1080-wide view
		// with a margin of 16 that is 470 and 578.
		int width = (int)(viewWidth*0.45) - margin;
		int column2 = (int)(viewWidth*0.55) - margin;
		addTextView(getContext(), layout, getContext().getString(R.string.Configure_Network_Email_SMTP),0xFF000000, ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, width, rowHeight, horizontalMargin, 0, 1);

		// Filters built with limits 68, 36 and 5 are attached to the host and address fields, the
		// password and the port.
		InputFilter[] filters1 = new InputFilter[1];
		filters1[0] = new MaxLengthFilter(68);

		InputFilter[] filters2 = new InputFilter[1];
		filters2[0] = new MaxLengthFilter(36);

		InputFilter[] filters3 = new InputFilter[1];
		filters3[0] = new MaxLengthFilter(5);

		smtpEdit = addEditText( getContext(), layout, "", column2,controlHeight,width + horizontalMargin, (rowHeight - controlHeight) / 2 + 0,1,1);
		smtpEdit.setFilters(filters1);

		int rowY = rowHeight + 0;
		addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, dividerHeight, horizontalMargin,rowY, 1).setBackgroundColor(getContext().getResources().getColor( R.color.common_line));
		rowY += dividerHeight;
		addTextView(getContext(), layout, getContext().getString(R.string.Configure_Network_Email_Port),0xFF000000, ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, width,rowHeight, horizontalMargin,rowY, 1);
		portEdit = addEditText( getContext(), layout, "",column2, controlHeight, width + horizontalMargin, rowY + (rowHeight - controlHeight) / 2, 1,2);
		portEdit.setFilters(filters3);

		rowY += rowHeight;
		addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, dividerHeight, horizontalMargin,rowY, 1).setBackgroundColor(getContext().getResources().getColor( R.color.common_line));
		rowY += dividerHeight;
		
		addTextView(getContext(), layout, getContext().getString(R.string.Configure_Network_Email_SSLCheck),0xFF000000, ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, width, rowHeight, horizontalMargin, rowY, 1);
		sslCheck = addSwitch(getContext(), layout, "", false, 1, switchWidth,switchHeight, viewWidth - horizontalMargin - switchWidth,
				rowY + (rowHeight - switchHeight) / 2,1);

		rowY += rowHeight;
		addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, dividerHeight, horizontalMargin,rowY, 1).setBackgroundColor(getContext().getResources().getColor( R.color.common_line));
		rowY += dividerHeight;
		addTextView(getContext(), layout, getContext().getString(R.string.Configure_Network_Email_SendAddress),0xFF000000, ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, width,rowHeight, horizontalMargin,rowY, 1);
		
		sendAddressEdit = addEditText( getContext(), layout, "", column2, controlHeight, width
				+ horizontalMargin, rowY
				+ (rowHeight - controlHeight) / 2, 1,1);
		sendAddressEdit.setFilters(filters1);

		rowY += rowHeight;
		addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, dividerHeight, horizontalMargin,rowY, 1).setBackgroundColor(getContext().getResources().getColor( R.color.common_line));
		rowY += dividerHeight;
		
		addTextView(getContext(), layout, getContext().getString(R.string.GesturePassword_Forget_Account_Password),0xFF000000, ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, width,rowHeight, horizontalMargin,rowY, 1);
		passwordEdit = addEditText( getContext(), layout, "",column2, controlHeight, width + horizontalMargin, rowY + (rowHeight - controlHeight) / 2, 1,129);
		passwordEdit.setFilters(filters2);

		// One field per receiver address the device reported; a count of zero adds none.
		this.recvEmailEdits = new EditText[this.recvEmailCount];
		
		for (int i = 0; i < this.recvEmailCount; i++) {
			
			rowY += this.rowHeight;
			addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, dividerHeight, horizontalMargin,rowY, 1).setBackgroundColor(getContext().getResources().getColor( R.color.common_line));
			rowY += dividerHeight;
			// Receiver labels carry an index starting at 0.
			addTextView(getContext(), layout, getContext().getString(R.string.No_use_Recv_Email_Addr) + i, 0xFF000000, ScreenMetrics.textSize, Gravity.CENTER_VERTICAL, width,this.rowHeight, horizontalMargin,rowY, 1);
			recvEmailEdits[i] = addEditText( this.getContext(), layout, "", column2,controlHeight, width + horizontalMargin,rowY + (this.rowHeight - controlHeight) / 2, 1,1);
			recvEmailEdits[i].setFilters(filters1);
			
			// After the last receiver the cursor moves one more row, onto the row used by the test
			// button.
			if(i == this.recvEmailCount - 1)
				rowY += this.rowHeight;
		}

		
		int pushSwitchWidth = 50*ScreenMetrics.screenWidth/640;
		int pushSwitchHeight = 20*ScreenMetrics.screenHeight/1136;
		RoundTextButton pushButton = new RoundTextButton(this.getContext());
		// The test button is right-aligned and centred vertically in its row.
		pushButton.setLayoutParams(new AbsoluteLayout.LayoutParams(pushSwitchWidth, pushSwitchHeight, viewWidth - horizontalMargin - pushSwitchWidth, rowY + (this.rowHeight - pushSwitchHeight) / 2));
		pushButton.setTextStyle(getContext().getResources().getColor(R.color.common_button_click), 
				getContext().getString(R.string.Configure_Network_Email_Test),
				0xFFFFFFFF, ScreenMetrics.textSize, 0xFFFFFFFF,0xE1, 5);
		layout.addView(pushButton);
		pushButton.setTouch(true);

		// Opens a progress dialog that cannot be cancelled and sends the form as a test; the
		// 0x2004 handler closes it.
		pushButton.setOnClickListener( new android.view.View.OnClickListener()
		{
			public void onClick(View view)
			{
				progressDialog = ProgressDialog.show( context3, // context
						"", // title
						RecordConfigView.this.getContext().getString(R.string.No_Use_Waiting), // message
						true, // indeterminate
						false);// cancelable

				sendEmailSettings();
			}
		});
		
		// The attachment row follows the test-button row.
		rowY += this.rowHeight;
		addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, dividerHeight, horizontalMargin,rowY, 1).setBackgroundColor(getContext().getResources().getColor( R.color.common_line));
		rowY += dividerHeight;
		addTextView(getContext(), layout, getContext().getString(R.string.No_Use_Email_Attach_Num),0xFF000000, ScreenMetrics.textSize, 0x13, width,this.rowHeight, horizontalMargin,rowY, 1);
		
		attachCheck = addSwitch(getContext(), layout, "", false, 1, switchWidth,switchHeight, viewWidth - horizontalMargin - switchWidth,rowY + (this.rowHeight - switchHeight) / 2, 1);
		
		rowY += this.rowHeight;
		addTextView(getContext(), layout, "", 0, 0, 0, contentWidth, dividerHeight, horizontalMargin,rowY, 1).setBackgroundColor(getContext().getResources().getColor( R.color.common_line));
		rowY += dividerHeight;

		addTextView(getContext(), layout, "", viewWidth, 200, 0, rowY, 1);

		hideLoading(RecordConfigView.this);
		// Enables the default action, which the record page turns off on flagged devices.
		setDefaultEnabled(true);
	}
	
	/**
	 * Reloads the current page from the device; refreshNodes is passed through to
	 * session.requestConfig.
	 */
	@Override
	public void onDefaultClick()
	{
		hideLoading(RecordConfigView.this);
		showLoading(this.getContext(), this, viewWidth, viewHeight, 0, 0);
		requestChannelData(true);

	}

	/**
	 * The first call asks only for the five capability entries and returns. Later calls request
	 * the current page: 0x104 plus 0x40C or 0x402 for the stream table, or the three email
	 * entries. firstLoad is cleared even when no session exists.
	 */
	private void requestChannelData(boolean refreshNodes)
	{
		ArrayList<Integer> messageList = new ArrayList<Integer>();
		
		if(firstLoad)
		{
			messageList.add(0xFC1F);
			messageList.add(0xFC20);
			messageList.add(0xFC21);
			messageList.add(0xFC22);
			messageList.add(0xFC31);
			if(session != null)
			{
				session.requestConfig(messageList, false);
			}
			firstLoad = false;
			return;
		}
		
		switch (selectedTab) {
		
		case 0:
		{

				messageList.add(0x104);
				// Devices with a server flag read 0x40C records and may need two status requests:
				// 1 when alarmConfigs is not stored yet, and 0x610 when channel abilities are
				// supported.
				if ((this.serverFlagF || this.serverFlagD || this.serverFlagE)) 
				{
					messageList.add(0x40C);

					if(alarmConfigs == null && session != null)
					{
						session.requestStatus(1);
					}
					
					if(session != null)
					{
						if(session.getServerClient().channelAbilitySupported)
							session.requestStatus(0x610);
					}
				} 
				else 
				{
					messageList.add(0x402);
				}
				
				break;
		}
		// The email entries are requested in the order 0x60A, 0x60B, 0x60C. The form is built when
		// 0x60C arrives and reads the other two entries.
		case 1: {
			messageList.add(0x60A);
			messageList.add(0x60B);
			messageList.add(0x60C);
			break;
		}
		}

		// The list is cleared after requestConfig returns.
		if(session != null)
			session.requestConfig(messageList, refreshNodes);
		messageList.clear();
	}
	
	/**
	 * Shows the overlay and sends the current page; resetSaveState or a later reply removes it.
	 */
	@Override
	public void onSaveClick() 
	{
		hideLoading(RecordConfigView.this);

		showLoading(this.getContext(), this, viewWidth, viewHeight, 0, 0);
		
		switch (selectedTab)
		{
		case 0:
			sendRecordSettings();
			break;
		case 1:
			saveEmailSettings();
			break;
		}	
	}

	/**
	 * Encodes the table as one packet: a header, one entry descriptor and one record per channel.
	 * Records are ChannelSettingV2 under id 0x40C if any server flag is set, else ChannelParams
	 * under 0x402.
	 */
	private void sendRecordSettings() {
		
		// Equals 1 when any of the three flags is set, else 0.
		int versionFlag = !serverFlagF ? (!serverFlagD ? (serverFlagE ? 1 : 0) : 1) : 1;
		// The record count comes from the last channel reply, not from the size of the drop
		// arrays.
		int chCount = channelCount;

		PacketHeader packetHeader = new PacketHeader();
		packetHeader.headerLength = PacketHeader.size();
		packetHeader.itemCount = 1;
		packetHeader.type = 0x3;

		ChannelEntry cmdEntry = new ChannelEntry();
		cmdEntry.id = (short) (versionFlag != 0 ? 0x40C : 0x402);
		cmdEntry.count = (short) chCount;
		// Entry length is count times record size: 8 channels with 12-byte records would give 96
		// payload bytes after the header and descriptor.
		cmdEntry.elementSize = (short) (versionFlag != 0 ? ChannelSettingV2.size() : BLOCK_SIZE);
		cmdEntry.length = cmdEntry.count * cmdEntry.elementSize;

		int bufferLength = PacketHeader.size() + ChannelEntry.size()
				+ cmdEntry.length;
		byte[] buffer = new byte[bufferLength];

		// PacketCodec.write returns the index just past what it wrote, so the next write follows
		// on directly.
		int idx = PacketCodec.write(packetHeader, buffer, 0);
		idx = PacketCodec.write(cmdEntry, buffer, idx);

		// With the all-channels switch checked, every record copies the all-row values instead of
		// that channel's drops.
		boolean selected = false;

		if(this.allChannelCheck != null)
		{
			selected = allChannelCheck.isChecked();
		}

		// The narrowing casts keep only the low bits, so ids must fit in a byte or a short as each
		// field requires.
		for (int channelIndex = 0; channelIndex < chCount; channelIndex++) {
			if (versionFlag != 0) {

				ChannelSettingV2 setting = new ChannelSettingV2();
				setting.resolution = selected ? allStreamDrop
						.getSelectedId() : resolutionDrops[channelIndex]
								.getSelectedId();
				setting.frameRate = (short) (selected ? allFrameRateDrop
						.getSelectedId()
						: frameRateDrops[channelIndex].getSelectedId());
				setting.encodeType = (byte) (selected ? allEncodeDrop
						.getSelectedId()
						: encodeDrops[channelIndex].getSelectedId());
				setting.quality = (byte) (selected ? allQualityDrop
						.getSelectedId()
						: qualityDrops[channelIndex].getSelectedId());
				setting.bitrate = selected ? allBitrateDrop
						.getSelectedId() : bitrateDrops[channelIndex]
								.getSelectedId();
				setting.reserved = 0;

				idx = PacketCodec.write(setting, buffer, idx);
			} else {
				ChannelParams param = new ChannelParams();
				param.resolution = (byte) (selected ? this.allStreamDrop
						.getSelectedId() : this.resolutionDrops[channelIndex]
								.getSelectedId());
				param.frameRate = (byte) (selected ? this.allFrameRateDrop
						.getSelectedId()
						: this.frameRateDrops[channelIndex].getSelectedId());
				param.encodeType = (byte) (selected ? this.allEncodeDrop
						.getSelectedId() : this.encodeDrops[channelIndex]
								.getSelectedId());
				param.quality = (byte) (selected ? this.allQualityDrop
						.getSelectedId() : this.qualityDrops[channelIndex]
								.getSelectedId());
				param.bitrate = selected ? this.allBitrateDrop
						.getSelectedId() : this.bitrateDrops[channelIndex]
								.getSelectedId();
				param.reserved = 0;
				idx = PacketCodec.write(param, buffer, idx);
			}
		}

		if(session != null)
			session.saveConfig(buffer, bufferLength);
	}

	/**
	 * Copies the stored email entries into the form. Byte fields are decoded as UTF-8 and trimmed,
	 * which strips padding at or below the space character, NUL included. SSL is on only for 1,
	 * and the attachment switch is on for any nonzero lastUpdateTime.
	 */
	private void loadEmailConfig()
	{
		try
		{
			String smtpServer = new String(
					emailConfig.smtpServer, "utf-8").trim();
			this.smtpEdit.setText(smtpServer);

			this.portEdit.setText("" + (emailConfig.port));
			this.passwordEdit.setText(new String(emailConfig.password, "UTF-8").trim());
			
			this.sendAddressEdit.setText(new String(this.emailConfig.sender, "UTF-8").trim());

			if (this.emailConfig.ssl == 1)
			{
				sslCheck.setChecked(true);
			}

			else
			{
				sslCheck.setChecked(false);
			}
			
			// recvEmailCount and recvEmails are both set by the 0x60B handler, one string per
			// item.
			for (int i = 0; i < recvEmailCount; i++) 
				recvEmailEdits[i].setText(recvEmails.get(i));

		} 
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		this.attachCheck.setChecked(this.lastUpdateTime != 0 ? true : false);

		this.hideLoading(RecordConfigView.this);
	}

	/**
	 * Encodes the email form as one packet: a header with three entry descriptors, then an
	 * EmailConfig, the receiver records and a 4-byte attachment flag. Any failed check shows a
	 * message, removes the overlay and sends nothing.
	 */
	private void saveEmailSettings() 
	{
		PacketHeader header = new PacketHeader();
		header.headerLength = PacketHeader.size();
		header.itemCount = 0x3;
		header.type = 0x3;

		// Total size = header + three descriptors + EmailConfig + receivers * RecvEmailItem + 4.
		int bufferLength = PacketHeader.size() + 0;

		ChannelEntry configEntry = new ChannelEntry();
		configEntry.id = 0x60A;
		configEntry.count = 1;
		configEntry.elementSize = (short) EmailConfig.size();
		configEntry.length = configEntry.count * configEntry.elementSize;
		bufferLength += ChannelEntry.size() + configEntry.length;

		ChannelEntry recvEntry = new ChannelEntry();
		recvEntry.id = 0x60B;
		recvEntry.count = (short) recvEmailCount;
		recvEntry.elementSize = (short) RecvEmailItem.size();
		recvEntry.length = recvEntry.count * recvEntry.elementSize;
		bufferLength += ChannelEntry.size() + recvEntry.length;

		ChannelEntry attachEntry = new ChannelEntry();
		attachEntry.id = 0x60C;
		attachEntry.count = 1;
		attachEntry.elementSize = 4;
		attachEntry.length = attachEntry.count * attachEntry.elementSize;
		bufferLength += ChannelEntry.size() + attachEntry.length;

		// Nesting passes each write's end index to the next write, giving header, 0x60A, 0x60B,
		// 0x60C in that order.
		byte[] buffer = new byte[bufferLength];

		// Header and all entry descriptors come first, payloads follow
		int idx = PacketCodec.write(attachEntry, buffer,
				PacketCodec.write(recvEntry, buffer,
						PacketCodec.write(configEntry, buffer,
								PacketCodec.write(header, buffer, 0))));
		
		EmailConfig emailConfigData = new EmailConfig();
				
		String host = smtpEdit.getText().toString().trim();
		
		// Empty fields leave the matching byte field as constructed.
		if (host != null && host.length() > 0)
			ByteUtil.copyFrom(host.getBytes(), emailConfigData.smtpServer, 0);

		int port = 0;

		try
		{
			// A port that is not a number stops the save with the invalid-port message.
			port = Integer.parseInt(portEdit.getText().toString().trim());
		}catch (Exception e)
		{
			hideLoading(RecordConfigView.this);
			showToast(getContext(), getContext().getString(R.string.Configure_Network_Email_Port_Invalid));
			return;
		}

		// Ports outside 0 to 65535 are refused; 0 itself is accepted.
		if (port < 0 || port > 65535)
		{
			showToast(getContext(), getContext().getString(R.string.Configure_Network_Email_Port_Invalid));
			hideLoading(RecordConfigView.this);
			return;
		}

		emailConfigData.port = port;

		if(sslCheck.isChecked())
			emailConfigData.ssl = 1;
		else
			emailConfigData.ssl = 0;

		// A sender may be empty; a non-empty one must pass isValidEmail.
		String bcc = sendAddressEdit.getText().toString().trim();
		
		if (bcc != null && bcc.length() > 0) 
		{
			if (isValidEmail(bcc)) 
			{
			
				ByteUtil.copyFrom(bcc.getBytes(), emailConfigData.sender, 0);
				
			}else
			{
				ToastUtil.show(getContext().getString(R.string.No_Use_Tip9));
				hideLoading(RecordConfigView.this);
				return;
			}
		}
		
		String password = passwordEdit.getText().toString().trim();
		
		if (password != null && password.length() > 0)
			ByteUtil.copyFrom(password.getBytes(), emailConfigData.password, 0);

		idx = PacketCodec.write(emailConfigData, buffer, idx);

		// Empty receiver fields are allowed and encoded as they are. One invalid non-empty address
		// stops the whole save, so a partly filled buffer is never sent.
		for (int i = 0; i < recvEntry.count; i++) {
			RecvEmailItem recvEmailItem = new RecvEmailItem();

			String recvEmail = recvEmailEdits[i].getText().toString().trim();

			if (recvEmail != null) 
			{
				if(recvEmail.length() > 0 && !isValidEmail(recvEmail))
				{
					ToastUtil.show( getContext().getString(R.string.No_Use_Tip9));
					
					hideLoading(RecordConfigView.this);
					return;
				}
				ByteUtil.copyFrom(recvEmail.getBytes(),recvEmailItem.address, 0);
			}
						
			idx = PacketCodec.write(recvEmailItem, buffer, idx);
		}

		// The flag fills the last four bytes of the buffer: 1 when attachments are on, else 0.
		ByteUtil.writeInt(this.attachCheck.isChecked() ? 1 : 0, buffer, idx);
		
		if(session != null)
			session.saveConfig(buffer, bufferLength);
	}
	
	/**
	 * matches() requires the whole string to fit the pattern, not just a substring.
	 */
	boolean isValidEmail(String email)
	{
		
		final Pattern pattern = Pattern.compile( "[\\w.-]+@(\\w+.)+[a-z]{2,}");
		
		final Matcher matcher = pattern.matcher(email);
		if (matcher.matches())
		{
			return true;
		}
		else {
			
			return false;
		}
	}
	/**
	 * Builds the test payload without a header: one EmailConfig followed by room for three
	 * receivers. Unlike the save path it neither trims nor checks the fields, and a bad port is
	 * sent as 0.
	 */
	private void sendEmailSettings() {

		// Java zero-fills the new buffer, so receiver slots beyond recvEmailCount stay zero bytes.
		int bufferLength = EmailConfig.size()
				+ RecvEmailItem.size() * 3;

		int idx = 0;
		byte[] buffer = new byte[bufferLength];

		EmailConfig emailConfigData = new EmailConfig();
		
		String host = smtpEdit.getText().toString();
		
		if (host != null && host.length() > 0)
			ByteUtil.copyFrom(host.getBytes(), emailConfigData.smtpServer, 0);

		int port = 0;

		try 
		{
			port = Integer.parseInt(portEdit.getText().toString());
		} catch (Exception e) 
		{
		}

		emailConfigData.port = port;

		if(sslCheck.isChecked())
			emailConfigData.ssl = 1;
		else
			emailConfigData.ssl = 0;

		String bcc = sendAddressEdit.getText().toString();
		
		if (bcc != null && bcc.length() > 0) {
			ByteUtil.copyFrom(bcc.getBytes(), emailConfigData.sender, 0);
		}
		
		String password = passwordEdit.getText().toString();
		
		if (password != null && password.length() > 0)
			ByteUtil.copyFrom(password.getBytes(), emailConfigData.password, 0);

		// The config starts at offset 0, and receivers follow in field order.
		idx = PacketCodec.write(emailConfigData, buffer, 0);

		for (int i = 0; i < recvEmailCount; i++) {
			RecvEmailItem recvEmailItem = new RecvEmailItem();

			String recvEmail = recvEmailEdits[i].getText().toString();

			if (recvEmail != null) {
				ByteUtil.copyFrom(recvEmail.getBytes(),
						recvEmailItem.address, 0);
			}

			idx = PacketCodec.write(recvEmailItem, buffer, idx);
		}
		
		if(session != null)
			session.testEmail(buffer, bufferLength);

		try
		{
			bytesToHex(buffer);
		}
		catch(Exception e)
		{
			
			e.printStackTrace();
		}
	}

	/**
	 * Adds 0x100 to each unsigned byte so the base-16 text always has three digits, then drops the
	 * leading 1. Byte -1 becomes 0x1FF, "1ff", then "ff"; byte 10 becomes "10a", then "0a".
	 */
	public String bytesToHex(byte[] b) 
	{
		String str="";
		for (int i = 0; i < b.length; i++) 
		{
			str +=  Integer.toString((b[i] & 0xFF)+ 0x100,16).substring(1);
	    }	
		
	return str;

	}
	
	/**
	 * Expects a header, itemCount entry descriptors, then the payloads of all entries back to back
	 * in descriptor order. Each size is checked before it is used, so a short or inconsistent
	 * packet is dropped.
	 */
	@Override
	public void onData(int pktType, byte[] data, int length) 
	{
		if(data == null || length <= 0)
			return;

		// length may be smaller than the array but never larger, and must at least hold the
		// header.
		if (length > data.length || length < PacketHeader.size())
			return;

		int idx = 0;

		PacketHeader header = PacketCodec.readHeader(data, 0);
		if (header.itemCount <= 0)
			return;

		idx += PacketHeader.size();

		// Computed as a long so that a large itemCount cannot overflow before it is compared with
		// the bytes that remain.
		long descriptorLength = (long) header.itemCount * ChannelEntry.size();
		if (descriptorLength > length - idx)
			return;

		// Example: length = header + 2 descriptors + 48 leaves payloadLength 48. Entries of 40 and
		// 8 bytes then pass the checks in turn.
		int payloadLength = length - idx;
		ChannelEntry cmdEntry;

		payloadLength -= (int) descriptorLength;

		// Payloads follow the header and all entry descriptors
		byte[] payload = new byte[payloadLength];
		// Copies every byte after the descriptors, so payload[0] is the start of the first entry's
		// data.
		ByteUtil.copyFrom(data, payload, idx + header.itemCount * ChannelEntry.size());

		int remaining = payloadLength;
		for (int i = 0; i < header.itemCount; i++) {
			cmdEntry = PacketCodec.readEntry(data, idx);
			// A negative length or one beyond the unread payload stops parsing; earlier entries
			// keep their effects.
			if (cmdEntry.length < 0 || cmdEntry.length > remaining)
				return;
			// Each handler reads its entry from offset 0 of the payload.
			onlineEntry(cmdEntry.id, payload, cmdEntry.length, cmdEntry.count);
			// With the same argument order as the copy above, this moves the rest of the payload
			// down to index 0, so the next entry again starts at the front.
			ByteUtil.copyFrom(payload, payload, cmdEntry.length);
			remaining -= cmdEntry.length;
			idx += ChannelEntry.size();
		}
	}

	/**
	 * Handles one reply entry by id. It stores capability lists, channel values and email fields,
	 * and either asks for more data or posts to uiHandler to build the page.
	 */
	private void onlineEntry(short cmdCode, byte[] payload, int payloadSize,
			int entryCount) {

		ChannelSettingV2 setting;
		
		switch (cmdCode) {
		// Capability reply: after storing the mode it requests the current page's entries.
		case (short) 0xFC31:

			this.advancedMode = ByteUtil.readInt(payload, 0)  == 1;
			requestChannelData(false);
			break;

		// Only the first 32-bit value is kept; it decides PAL or NTSC limits.
		case 0x104:
		{
			channelMode = ByteUtil.readInt(payload, 0) ;
			break;
		}
		
		case 0x402: {
			
			// The count is payloadSize / BLOCK_SIZE; trailing bytes that do not form a whole
			// record are ignored.
			channelCount = payloadSize / BLOCK_SIZE;
			// The array is allocated on the first reply and reused for later ones.
			if (this.channelParams == null) {
				this.channelParams = new ChannelParams[channelCount];
			}
			for (int off = 0; off < channelCount; off++)
				this.channelParams[off] = PacketCodec.readChannelParams(payload,
						off * BLOCK_SIZE);
			
			// The table, the budget and the range checks in onDropChanged all use this total.
			session.channelTotal = channelParams.length;
			Message message = uiHandler.obtainMessage();
			message.arg1 = 0x2000;
			uiHandler.sendMessage(message);
			break;
		}

		case 0x40C: {
			
			int itemSize = ChannelSettingV2.size();
			channelCount = payloadSize/ itemSize;
			// Records are converted only for flagged devices, copying V2 fields into ChannelParams
			// with byte casts. The build message is posted either way.
			if(serverFlagF  || serverFlagD || serverFlagE)
			{
				channelParams = new ChannelParams[channelCount];
				
				for (int off = 0; off < channelCount; off++)
				{
					setting = PacketCodec.readChannelSettingV2(payload,
							off * itemSize);
					channelParams[off] = new ChannelParams();
					channelParams[off].resolution = (byte) setting.resolution;
					channelParams[off].frameRate = (byte) setting.frameRate;
					channelParams[off].encodeType = setting.encodeType;
					channelParams[off].quality = setting.quality;
					channelParams[off].reserved = setting.reserved;
					channelParams[off].bitrate = setting.bitrate;
				}
				
				session.channelTotal = channelParams.length;
			}
			
			
			Message message = uiHandler.obtainMessage();
			message.arg1 = 0x2000;
			uiHandler.sendMessage(message);
			
			break;
		}
		
		// The capability structure read here supplies the resolution mask, frame-rate maxima,
		// defaults and resource limits.
		case (short) 0xFC1F:
			capsInfo =  PacketCodec.readCapsInfo( payload, 0);
			break;
		case (short) 0xFC20:
			{
				// A list of 32-bit values; trailing bytes short of four are ignored.
				int itemCount = payloadSize / 4 ; // 32 bit integer
				qualityValues = new ArrayList<Integer>();
				for (int i = 0; i < itemCount; i++) {
					int value = ByteUtil.readInt(payload, i * 4);
					if (qualityValues != null)
						this.qualityValues.add(Integer.valueOf(value));
				}
				break;
			}
		case (short) 0xFC21: {
			encodeValues = new ArrayList<Integer>();
			int itemCount = payloadSize / 4; // 32 bit integer
			for (int i = 0; i < itemCount; i++) {
				int value = ByteUtil.readInt(payload, i * 4);
				if (encodeValues != null)
					encodeValues.add(Integer.valueOf(value));
			}
			break;
		}
		// The bitrate list is the last capability list needed to build the table, so the page's
		// own entries are requested from here.
		case (short) 0xFC22:{
			bitrateValues = new ArrayList<Integer>();
			int itemCount = payloadSize / 4; // 32 bit integer
			for (int i = 0; i < itemCount; i++) {
				int value = ByteUtil.readInt(payload, i * 4);
				if (bitrateValues != null)
					bitrateValues.add(Integer.valueOf(value));
			}
			requestChannelData(false);
			break;
		}
			
		// Only the parsed structure is kept; loadEmailConfig decodes its strings when the form is
		// filled.
		case 0x60A:
			emailConfig = PacketCodec.readEmailConfig(payload, 0);
			
			try
			{
				new String(emailConfig.smtpServer, "UTF-8").trim();
				new String(emailConfig.sender, "UTF-8").trim();
				new String(emailConfig.password, "UTF-8").trim();
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			break;
			
		case 0x60B: {

			// Sets the receiver count that sizes the form's receiver fields. An address whose
			// decoding fails is skipped.
			int itemCount = recvEmailCount = payloadSize/ RecvEmailItem.size();

			recvEmails = new ArrayList<String>();

			for (int i = 0; i < itemCount; i++) {

				RecvEmailItem item = PacketCodec.readRecvEmailItem(payload,
						i * RecvEmailItem.size());

				try {
					recvEmails.add(new String(item.address, "UTF-8").trim());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			break;
		}
		// The last email entry: it stores the value behind the attachment switch and asks
		// uiHandler to build and fill the form.
		case 0x60C:
			lastUpdateTime = ByteUtil.readInt(payload, 0);
			Message message2 = uiHandler.obtainMessage();
			message2.arg1 = 0x2001;
			uiHandler.sendMessage(message2);
			break;
		}
	}

	/**
	 * Measures frame cost against resourceLimit. Each channel costs its frame rate times a weight
	 * for its resolution id: 1 costs fps/4, 2 costs fps, 4 costs 2x, 8 costs 4x, 16 costs 20x, 32
	 * costs 9x, 64 costs 12x. In per-channel mode it lowers the given channel's rate to fit the
	 * budget; in all-channels mode it only reports the total.
	 */
	private void recalcResourceUsage(int channel, boolean allChannels) {
		int frameCount = 0;
		if (!allChannels) {
			int i = 0;
			int j = 0;
			// j collects the cost of the given channel and i the cost of all the others.
			for (int idx = 0; idx < session.channelTotal; idx++) {

				if (idx == channel) {


					switch (resolutionDrops[idx].getSelectedId()) {
					case 1:
						j += this.frameRateDrops[idx].getSelectedId() / 4;
						break;
					case 2:
						j += this.frameRateDrops[idx].getSelectedId();
						break;
					case 4:
						j += 2 * this.frameRateDrops[idx].getSelectedId();
						break;
					case 8:
						j += 4 * this.frameRateDrops[idx].getSelectedId();
						break;
					case 16:
						j += 20 * this.frameRateDrops[idx].getSelectedId();
						break;
					case 32:
						j += 9 * this.frameRateDrops[idx].getSelectedId();
						break;
					case 64:
						j += 12 * this.frameRateDrops[idx].getSelectedId();
						break;
					}
					
				}
				else
				{
					switch (resolutionDrops[idx].getSelectedId()) {
					case 1:
						i += this.frameRateDrops[idx].getSelectedId() / 4;
						break;
					case 2:
						i += this.frameRateDrops[idx].getSelectedId();
						break;
					case 4:
						i += 2 * this.frameRateDrops[idx].getSelectedId();
						break;
					case 8:
						i += 4 * this.frameRateDrops[idx].getSelectedId();
						break;
					case 16:
						i += 20 * this.frameRateDrops[idx].getSelectedId();
						break;
					case 32:
						i += 9 * this.frameRateDrops[idx].getSelectedId();
						break;
					case 64:
						i += 12 * this.frameRateDrops[idx].getSelectedId();
						break;
					}
				}
			}

			// Example: limit 400, others cost 300, channel at D1 (id 8) with 30 fps costs 120. The
			// sum 420 is over, so leftSlots is 100 and the rate becomes 100 / 4 = 25.
			if (j + i > this.resourceLimit) {
				// QCIF gets leftSlots times 4, reversing its quarter weight; every other
				// resolution divides by its weight with integer division.
				int leftSlots = this.resourceLimit - i;

				switch (resolutionDrops[channel].getSelectedId()) {
				case 1:

					frameCount = leftSlots * 4 + frameCount;
					break;
				case 2:

					frameCount =  leftSlots + frameCount;
					break;
				case 4:

					frameCount = leftSlots / 2 + frameCount;
					break;
				case 8:


					frameCount = leftSlots / 4 + frameCount;
					break;
				case 16:

					frameCount = leftSlots / 20 + frameCount;
					break;
				case 32:


					frameCount = leftSlots / 9 + frameCount;
					break;
				case 64:

					frameCount = leftSlots / 12 + frameCount;
					break;
				}

				frameRateDrops[channel].selectById(frameCount);
				showMessage(getContext().getString(R.string.Configure_Record_Alert_AutoChange));
			}

			// Recounts the whole table after any change so the tip shows the cost in use.
			int usedSlots = 0;
			for (int idx = 0; idx < session.channelTotal; idx++)
			{

				switch (resolutionDrops[idx].getSelectedId()) {
				case 1:

					usedSlots += this.frameRateDrops[idx].getSelectedId() / 4;
					break;
				case 2:

					usedSlots += this.frameRateDrops[idx].getSelectedId();
					break;
				case 4:

					usedSlots += 2 * this.frameRateDrops[idx].getSelectedId();
					break;
				case 8:

					usedSlots += 4 * this.frameRateDrops[idx].getSelectedId();
					break;
				case 16:

					usedSlots += 20 * this.frameRateDrops[idx].getSelectedId();
					break;
				case 32:

					usedSlots += 9 * this.frameRateDrops[idx].getSelectedId();
					break;
				case 64:

					usedSlots += 12 * this.frameRateDrops[idx].getSelectedId();
					break;
				}
			}
			showResourceTip(this.resourceLimit, usedSlots);
		} else {
			int i = this.resourceLimit / this.session.channelTotal;
			switch (allStreamDrop.getSelectedId()) {
			case 4:

				i /= 2;
				break;
			case 8:

				i /= 4;
				break;
			case 16:

				i /= 20;
				break;
			case 32:

				i /= 9;
				break;
			case 64:

				i /= 12;
				break;
			}

			// All channels share one setting, so the total is the per-channel cost times the
			// count: 720P (id 32) at 10 fps on 16 channels costs 9 * 10 * 16 = 1440.
			switch (allStreamDrop.getSelectedId()) {
			case 1:

				frameCount += this.allFrameRateDrop.getSelectedId() / 4;
				break;
			case 2:

				frameCount += this.allFrameRateDrop.getSelectedId();
				break;
			case 4:

				frameCount += 2 * this.allFrameRateDrop.getSelectedId();
				break;
			case 8:

				frameCount += 4 * this.allFrameRateDrop.getSelectedId();
				break;
			case 16:

				frameCount += 20 * this.allFrameRateDrop.getSelectedId();
				break;
			case 32:

				frameCount += 9 * this.allFrameRateDrop.getSelectedId();
				break;
			case 64:

				frameCount += 12 * this.allFrameRateDrop.getSelectedId();
				break;
			}
			frameCount *= this.session.channelTotal;
			showResourceTip(this.resourceLimit, frameCount);
		}
	}

	@Override
	public void onStatusChanged(int currentStatus) {

	}

	/**
	 * Applies live states to the drops by index, so entry i belongs to channel i and the list must
	 * not be longer than the drop arrays. A new resolution on a local channel also narrows its
	 * frame-rate and bitrate lists.
	 */
	protected void applyChannelStates(ArrayList<ChannelState> channelStates) {

			for (int i = 0; i < channelStates.size(); i++) {
				
				ChannelState channelState = channelStates.get(i);
				
				// Only values that differ are re-selected.
				if(channelState.resolution != resolutionDrops[i].getSelectedId())
				{
					resolutionDrops[i].selectById(channelState.resolution);
					
					if(i < session.localChannelCount)
						refreshChannelOptions(i);
				}
				if(channelState.frameRate != this.frameRateDrops[i].getSelectedId())
				{
					this.frameRateDrops[i].selectById(channelState.frameRate);
				}
				if(channelState.bitrate != this.bitrateDrops[i].getSelectedId())
				{
					this.bitrateDrops[i].selectById(channelState.bitrate);
				}
				
			}
	}

	/**
	 * Decodes a drop tag into column and channel and reacts. Encode changes enable or disable
	 * quality. Resolution, frame-rate and bitrate changes may narrow lists, rebudget, and send
	 * live channel states to the device. Tags outside these ranges, such as those on the quality
	 * drops, do nothing.
	 */
	private void onDropChanged(int tag)
	{
		// The per-channel encode reaction applies only in advanced mode, where the encode drops
		// are visible.
		if(tag >= 0x44E && tag < (this.session.channelTotal + 0x44E))
		{
			if(advancedMode) {
				int chaIndex = tag - 0x44E;
				if(	encodeDrops[chaIndex].getSelectedId() == 2)
				{
					this.qualityDrops[chaIndex].setTextEnabled(false);
				}
				else
				{ 
					this.qualityDrops[chaIndex].setTextEnabled(true);
				}
			}
		}
		else if(tag == 0x44D)
		{
				// Selecting CBR (id 2) disables quality; any other choice enables it.
				if(allEncodeDrop.getSelectedId() == 2)
				{
					this.allQualityDrop.setTextEnabled(false);
				}
				else
				{ 
					this.allQualityDrop.setTextEnabled(true);
				}
		}		
		else if(tag >= 0x8FC && tag < (this.session.channelTotal + 0x8FC))
		{
			// Bitrate changes are sent at once when the device supports channel states, but only
			// for local channels.
			int channelIndex = tag - 0x8FC;
			
			if(session.getServerClient().channelStateSupported)
			{
				if(channelIndex < session.localChannelCount)
					sendChannelStates(channelIndex, false);
			}
		}		
		else if(tag == 0x8FB)
		{
			if(session.getServerClient().channelStateSupported)
			{
				// This check is true for any channel count of zero or more; -1 marks an
				// all-channels send.
				if(-1 < session.localChannelCount)
				{
					sendChannelStates(-1, true);
				}
			}
		}
		else if(tag >= 0x898 && tag < (this.session.channelTotal + 0x898))
		{
			// Frame-rate changes are budgeted first on flagless devices, which may lower the
			// chosen rate, and then sent.
			int channelIndex = tag - 0x898;
			
			if(!(this.serverFlagF || this.serverFlagD || this.serverFlagE)) {
				recalcResourceUsage(channelIndex, false);
			}
			
			if(session.getServerClient().channelStateSupported)
			{
				if(channelIndex < session.localChannelCount)
					sendChannelStates(channelIndex, false);
			}
		}
		else if(tag == 0x897)
		{
				// In all-channels mode the channel argument is not read, so the tag value passed
				// here has no effect.
				recalcResourceUsage(0x897, true);
				if(session.getServerClient().channelStateSupported)
				{
					if(-1 < session.localChannelCount)
					{
						sendChannelStates(-1, true);
					}
				}
		}
		else if(tag >= 0x834 && tag < (this.session.channelTotal + 0x834)) {
			
			// Resolution changes narrow the lists only on flagged devices: from alarm-config
			// abilities for channels beyond the local count, or from channelSettings for local
			// ones.
			int channelIndex = tag - 0x834;
			
			if ((this.serverFlagF  || this.serverFlagD || this.serverFlagE)) 
			{
				if(channelIndex >= session.localChannelCount && alarmConfigs != null)
				{
					for(int alarmIter =0; alarmIter < alarmConfigs.length; alarmIter++)
					{
						AlarmConfig config = alarmConfigs[alarmIter];
						if(config.channel == channelIndex)
						{
							for(int alarmIter2 = 0; alarmIter2 < config.abilities.length; alarmIter2++)
							{
								ChannelAbilityItem abilityItem = config.abilities[alarmIter2];
								
								if(abilityItem != null && abilityItem.resolution != 0)
								{
									if(resolutionDrops[channelIndex].getSelectedId() == abilityItem.resolution)
									{
										
										ArrayList<OptionItem> seekBar = new ArrayList<OptionItem>();
										ArrayList<OptionItem> eachChannelRateOptions = new ArrayList<OptionItem>();
										
										int frameRate =0;
										while(frameRate < abilityItem.maxFrameRate) {
											OptionItem obj = new OptionItem();
											frameRate++;
											obj.text = String.valueOf(frameRate);
											obj.id = frameRate;
											seekBar.add(obj);
										}

										for(int bitrateIndex = 0; bitrateIndex < bitrateOptions.size(); bitrateIndex++)
										{
											OptionItem obj = bitrateOptions.get(bitrateIndex);
											if(obj.id <= abilityItem.maxBitrate)
											{
												eachChannelRateOptions.add(obj);
											}
										}
										
										
										// After a resolution change the frame rate jumps to the
										// highest allowed, which is the last id, equal to
										// maxFrameRate.
										frameRateDrops[channelIndex].setValues(seekBar);
										
										int selectedIndex = seekBar.get(seekBar.size()-1).id;
										frameRateDrops[channelIndex].selectById(selectedIndex);
										bitrateDrops[channelIndex].setValues(eachChannelRateOptions);
									}
								}
							}
							break;
						}
					}

					int resolution = resolutionDrops[channelIndex].getSelectedId();
					// A resolution without a default, QCIF or any unknown id, keeps the current
					// bitrate.
					int brateId = bitrateForResolution(resolution);
					if(brateId != -1)
						bitrateDrops[channelIndex].selectById(brateId);
				}
				else if(channelIndex < session.localChannelCount)
				{
					// Local options are narrowed only when the client supports channel abilities,
					// which is also what makes the 0x610 status request.
					if(session.getServerClient().channelAbilitySupported)
					{
						refreshChannelOptions(channelIndex);
					}
				}
			} 

			// The new resolution is sent to the device for local channels only.
			if(session.getServerClient().channelStateSupported)
			{
				if(channelIndex < session.localChannelCount)
					sendChannelStates(channelIndex, false);
			}
		}
	}

	/**
	 * Narrows one local channel's frame-rate and bitrate lists to the channelSettings entry for
	 * its selected resolution. It then selects the last bitrate option and, if no frame rate is
	 * selected (id 0), the highest rate. channelSettings must already be stored.
	 */
	private void refreshChannelOptions(int chIndex) {
		
		ChannelSetting[] settings = channelSettings.get(chIndex);
		ArrayList<OptionItem> seekBar = new ArrayList<OptionItem>();
		ArrayList<OptionItem> eachChannelRateOptions = new ArrayList<OptionItem>();
		int bitrateIndex =0; 

		for(int alarmIter = 0; alarmIter < settings.length; alarmIter++)
		{

			if(settings[alarmIter].resolution != 0)
			{
				OptionItem obj = new OptionItem();
				obj.text = resolutionName(settings[alarmIter].resolution);
				obj.id = settings[alarmIter].resolution;

				// The first entry matching the selected resolution is used and the search stops.
				if(obj.id == resolutionDrops[chIndex].getSelectedId())
				{ 
					int frameRate =0;
					while(frameRate < settings[alarmIter].maxFrameRate) {
						OptionItem optionItem = new OptionItem();
						frameRate++;
						optionItem.text = String.valueOf(frameRate);
						optionItem.id = frameRate;
						seekBar.add(optionItem);
					}

					while(bitrateIndex < bitrateOptions.size())
					{
						OptionItem optionItem = bitrateOptions.get(bitrateIndex);
						if(optionItem.id <= settings[alarmIter].maxBitrate )
						{
							eachChannelRateOptions.add(optionItem);
						}
						bitrateIndex++;
					}

					
					frameRateDrops[chIndex].setValues(seekBar);
					bitrateDrops[chIndex].setValues(eachChannelRateOptions);
					
					break;
				}
			}
		}
		// The last bitrate option is selected even if a lower one was chosen before.
		bitrateDrops[chIndex].selectById(eachChannelRateOptions.get(eachChannelRateOptions.size() -1).id);
		if(frameRateDrops[chIndex].getSelectedId() == 0)
			frameRateDrops[chIndex].selectById(seekBar.get(seekBar.size() -1).id);
	}
	
	/**
	 * Sends the current resolution, frame rate and bitrate of every channel of the session's
	 * device as message 0x611, with channel -1 when the all-channels row is the source. The
	 * overlay is shown until an answer arrives.
	 */
	private void sendChannelStates(int channel, boolean allSel) 
	{
		hideLoading(RecordConfigView.this);
		showLoading(getContext(), this, viewWidth, viewHeight, 0, 0);
		// Returns without sending if no device record matches this session's client.
		DeviceInfo info = ScreenMetrics.deviceManager.findDeviceByClient(session.getServerClient());
		if(info == null)
			return;
		
		ArrayList<ChannelState> channeList = new ArrayList<ChannelState>();
		// The device's channel count, not the table size, decides how many states are sent.
		for(int i =0; i < info.channelCount; i++)
		{
			ChannelState state = new ChannelState();
			if(allSel)
			{
				state.resolution = allStreamDrop.getSelectedId();
				state.frameRate = (short)allFrameRateDrop.getSelectedId();
				state.bitrate = (short)allBitrateDrop.getSelectedId();
			}
			else{
				
				state.resolution = resolutionDrops[i].getSelectedId();
				state.frameRate = (short)frameRateDrops[i].getSelectedId();
				state.bitrate = (short)bitrateDrops[i].getSelectedId();
			}
			channeList.add(state);
		}
		
		if(session != null)
			session.sendChannelStates(0x611, channel,  channeList);
		channeList.clear();
	}

	/**
	 * Removes the overlay shown by onSaveClick and the other send paths.
	 */
	@Override
	public void resetSaveState() {
		
		hideLoading(RecordConfigView.this);
	}

	/**
	 * Routes every selection to onDropChanged by the drop's tag; each drop gets an Integer tag
	 * when it is built, so the cast holds.
	 */
	private DropView.ItemSelectListener dropListener = new DropView.ItemSelectListener()
	{
		public void onItemSelected(DropView dropView, BaseAdapter adapter,
				int pos, long id) {

			RecordConfigView.this.onDropChanged(((Integer) dropView.getTag()).intValue());
		}
	};

	/**
	 * Handles raw replies: 0x1401 alarm configs, 0x6000E per-resolution limits for local channels,
	 * and 0x6000F live channel states. Empty payloads are ignored.
	 */
	@Override
	public void onRaw(int cmdCode, byte[] payload, int count) {
		
		if(payload == null || count <= 0)
			return;
		
		switch(cmdCode)
		{
		case 0x1401:
		{
			// A parse failure stops the loop and leaves the later slots null.
			int itemCount = count/AlarmConfig.size();
			alarmConfigs = new AlarmConfig[itemCount];
			for(int i =0; i < itemCount; i++)
			{
				try
				{
					alarmConfigs[i] = AlarmConfig.parse(payload, AlarmConfig.size() * i);
				}
				catch(IOException e)
				{
					e.printStackTrace();
					return;
				}
			}
			break;
		}
		case 0x6000E:
		{
			channelSettings = new HashMap<Integer, ChannelSetting[]>();
			final int channelSetttingSize = ChannelSetting.size(); 
			// The payload is split evenly among local channels: with 4 local channels and count 4
			// * 5 * S, each gets 5 entries, and entry j of channel i starts at (i * 5 + j) * S.
			int channelEntries =  count/(this.session.localChannelCount * channelSetttingSize);
			for(int i =0; i < this.session.localChannelCount; i++)
			{
				ChannelSetting settings[] = new ChannelSetting[channelEntries];
				int j =0;
				while(j < channelEntries){
					int startIndex = channelEntries * i * channelSetttingSize + j* channelSetttingSize;
					try
					{
						settings[j] = PacketCodec.readChannelSetting(payload, startIndex);
						j++;
						continue;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					// After a failed read the remaining entries of that channel stay null.
					break;
				}
				channelSettings.put(i, settings);
			}
			break;
		}
		case 0x6000F:
		{
			// States are parsed in order, one per ChannelState.size() bytes, and posted as 0x2005
			// so the drops change on the handler's thread.
			ArrayList<ChannelState> channelStates = new ArrayList<ChannelState>();
			try
			{
				int itemCount = count / ChannelState.size();
				int index = 0;
				int offset =0;
				while(index < itemCount){
					ChannelState state = ChannelState.parse(payload, offset);
					channelStates.add(state);
					offset += ChannelState.size();
					index++;
				}
				
				Message message = new Message();
				message.arg1 = 0x2005;
				message.obj = channelStates;
				uiHandler.sendMessage(message);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			break;
		}
		}
	}

	@Override
	public void onIndexChanged(int index) {
		
		super.onIndexChanged(index);
	}
	
	/**
	 * Back from an open page returns to the menu and discards the page; with only the menu on
	 * screen it falls through to the parent.
	 */
	@Override
	public void onReturnClicked() {

		if(contentLayout != null)
		{
			resetTitle();
			if(menuView != null)
				menuView.setVisibility(View.VISIBLE);
			contentLayout.removeAllViews();
			removeView(contentLayout);
			contentLayout = null;
		}
		else
		{
			super.onReturnClicked();
		}
	}
	
	/**
	 * Maps a resolution id to its label, using the same ids as the capability mask bits; unknown
	 * ids give an empty label.
	 */
	private String resolutionName(int resolution) {
		String appSetting = "";
		switch (resolution) {
		case 1:
			appSetting = "QCIF";
			break;
		case 2:
			appSetting = "CIF";
			break;
		case 4:
			appSetting = "HD1";
			break;
		case 8:
			appSetting = "D1";
			break;
		case 32:
			appSetting = "720P";
			break;
		case 16:
			appSetting = "1080P";
			break;
		case 64:
			appSetting = "960H";
			break;
		}

		return appSetting;
	}
	
	/**
	 * Default bitrate, matching the kbps option ids, chosen when a remote channel's resolution
	 * changes. QCIF and unknown ids return -1, which means keep the current bitrate.
	 */
	int bitrateForResolution(int resolution)
	{
		int bitrate =  -1;
		switch (resolution) {
		case 1:
			break;
		case 2:
			bitrate = 768;
			break;
		case 4:
		case 8:
			bitrate = 1024;
			break;
		case 32:
			bitrate = 2048;
			break;
		case 16:
			bitrate = 4096;
			break;
		case 64:
			bitrate = 1536;
			break;
		}

		return bitrate;
	}

}
