package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.skin.DropView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordConfigView2 extends ConfigureView {
    /**
     * Read only by scaleByResolution, where it decides between throwing AssertionError and
     * returning 0 for a resolution id that has no weight.
     */
    private static final boolean assertionsOff;
    /**
     * Drop-downs of the all-channels row on tab id 0. They exist only when buildRecordPanel
     * creates that row: not mixed resolution, no extended streams and none of the three has*
     * flags. setTabEnabled checks those same conditions before touching them.
     */
    private DropView allChannelFrameRate;
    private DropView allChannelBitrateType;
    private DropView allChannelQuality;
    private DropView allChannelBitrate;
    /**
     * Per-channel controls of tab id 1, indexed by channel. buildRecordBufferPanel creates them,
     * restoreRecordBufferValues refills them, and sendRecordBufferSettings reads them unless the
     * all toggle is on.
     */
    private SwitchView[] channelRecordSwitches;
    /**
     * Sized to the channel count, but only channels that get an audio switch fill a slot, so some
     * slots can stay null; setTabEnabled checks for null before enabling one.
     */
    private SwitchView[] channelAudioSwitches;
    private DropView[] channelPreRecordTimes;
    private DropView[] channelPostRecordTimes;
    private DropView[] channelExpireTimes;
    /**
     * Master switch of tab id 1's all block. Through switchChangeListener its state makes
     * setTabEnabled lock either the per-channel controls or the all-row ones, and
     * sendRecordBufferSettings takes all-row values for every channel while it is on.
     */
    private SwitchView allRecordToggle;
    private SwitchView allRecordSwitch;
    private SwitchView allAudioSwitch;
    private DropView preRecordTimeDrop;
    private DropView postRecordTimeDrop;
    private DropView expireTimeDrop;
    /**
     * Option lists for tab id 0's drop-downs, rebuilt by buildRecordPanel from the capability
     * fields. showPanelLayout clears and refills frameRateOptions or allFrameRateOptions each time
     * refreshRateOptions runs.
     */
    private ArrayList<OptionItem> resolutionOptions;
    private ArrayList<OptionItem> frameRateOptions;
    /**
     * Frame rates from 1 to a quarter of the mode's maximum, with integer division.
     * refreshRateOptions gives it to channels that channelRecordRule restricts.
     */
    private ArrayList<OptionItem> quarterFrameRateOptions;
    /**
     * Holds the same ids as frameRateOptions, but each label shows the rate times the channel
     * count, e.g. "25*16" for 25 fps on 16 channels.
     */
    private ArrayList<OptionItem> allFrameRateOptions;
    private ArrayList<OptionItem> bitrateTypeOptions;
    private ArrayList<OptionItem> qualityOptions;
    private ArrayList<OptionItem> bitrateOptions;
    /**
     * Capability block from entry -997: resolution mask, maximum frame rate and resource limit for
     * each mode, and the default resolution.
     */
    private CapsInfo caps;
    /**
     * Raw capability lists from entries -995, -996 and -994. The first bitrateTypeCaps value is a
     * bit mask of offered types. The last value of each list is not offered as an option; the all
     * row selects it as its default.
     */
    private ArrayList<Integer> bitrateTypeCaps;
    private ArrayList<Integer> qualityCaps;
    private ArrayList<Integer> bitrateCaps;
    /**
     * Option lists of tab id 1, built by buildRecordBufferPanel; their ids are seconds.
     */
    private ArrayList<OptionItem> preRecordTimeOptions;
    private ArrayList<OptionItem> postRecordTimeOptions;
    private ArrayList<OptionItem> expireTimeOptions;
    /**
     * Checked when recycleRecordMode is 1. On save it becomes the single int of entry 275.
     */
    private SwitchView recycleRecordSwitch;
    /**
     * Master switch of tab id 2's all block; it plays the same part as allRecordToggle does on tab
     * id 1.
     */
    private SwitchView allAlarmToggle;
    private SwitchView allMotionSwitch;
    private SwitchView allAlarmSwitch;
    /**
     * All-row labels of tab id 2. Their tags are the channel count added to each tag base, which
     * openChannelEditor and saveEditedValues treat as "every channel".
     */
    private TextView motionSetLabelFirst;
    private TextView motionSetLabelSecond;
    /**
     * Per-channel controls of tab id 2. First-column labels are tagged 12289 + channel and
     * second-column labels 16385 + channel; openChannelEditor uses that range to choose
     * motionRanges or alarmRanges.
     */
    private SwitchView[] channelMotionSwitches;
    private SwitchView[] channelAlarmSwitches;
    private TextView[] channelMotionSetLabels;
    private TextView[] channelAlarmSetLabels;
    /**
     * Resource units that all channels share. It is taken from the PAL or NTSC resource limit
     * according to streamMode, and recalcBitrateBudget lowers frame rates to stay within it.
     */
    private int maxBitrateBudget;
    /**
     * Value of entry 260. A value of 0 selects the ntsc* capability fields; any other value
     * selects the pal* ones.
     */
    private int streamMode;
    /**
     * Value of entry 275; 1 means the recycle switch is on.
     */
    private int recycleRecordMode;
    /**
     * Value of entry -998. It is the upper bound of the pre-record options, which
     * buildRecordBufferPanel makes in 5-second steps.
     */
    private int preRecordSeconds;
    /**
     * One int per element from entries 769 to 773. The first four lists are indexed by channel and
     * channelAudioEnables by audio input. The build and restore methods of tab id 1 copy them into
     * the controls.
     */
    private ArrayList<Integer> channelRecordEnables;
    private ArrayList<Integer> channelPostRecordTimeIds;
    private ArrayList<Integer> channelPreRecordTimeIds;
    private ArrayList<Integer> channelExpireTimeIds;
    private ArrayList<Integer> channelAudioEnables;
    /**
     * FlagField lists from entries 529 and 530: an enabled flag plus x and y positions in percent.
     * saveEditedValues writes edited positions into them, and sendAlarmSettings sends them back.
     */
    private ArrayList<FlagField> alarmRanges;
    private ArrayList<FlagField> motionRanges;
    /**
     * Parsed from entry 1033. While it is null, refreshRateOptions returns at once, so frame-rate
     * lists keep whatever buildRecordPanel first gave them.
     */
    private ChannelRecordRule channelRecordRule;
    /**
     * Per-channel stream settings. They come from entry 1025, or on has* devices from entry 1034
     * converted into this type, and are used only when the array length equals the channel count.
     */
    private ChannelParams[] channelSettings;
    /**
     * Width of the editor's black preview frame: page width minus both margins. innerHeight is two
     * thirds of it.
     */
    int innerWidth;
    /**
     * Keyed by local channel index. Each value holds that channel's limit entries from onRaw type
     * 393237, and each entry gives a resolution with its maximum frame rate and maximum bitrate.
     */
    private HashMap<Integer, ChannelSetting[]> channelLimitsMap;
    private int contentWidth;
    private int horizontalMargin;
    private int switchWidth;
    private int allSwitchWidth;
    private int switchHeight;
    private int subSwitchWidth;
    /**
     * Element count of the last 1025 or 1034 reply. sendRecordSettings writes exactly this many
     * elements, whatever the table shows.
     */
    private int packetChannelCount;
    private int rowHeight;
    /**
     * Thickness in pixels of the divider lines, which are drawn as empty text views with a
     * background color.
     */
    private int lineHeight = 1;
    private MenuListView tabList;
    private int layoutTop;
    int innerHeight;
    TextView previewText;
    /**
     * Title of the tab item picked last, shown in the panel's title bar.
     */
    String pageTitle;
    /**
     * Set when a reply contains entry 1033 and cleared by every normal request. A default request
     * includes 1033 only while it is set, i.e. only if the device answered 1033 before.
     */
    boolean audioEnabled;
    /**
     * Label whose editor overlay is open. saveEditedValues reads its tag to find the channel and
     * list, and buttonClickListener clears it after OK or cancel.
     */
    TextView selectedTextView;
    /**
     * Non-null only while the position editor is shown. onSaveClick, onReturnClicked and
     * onDefaultClick check it so that they act on the overlay rather than on the tab.
     */
    AbsoluteLayout overlayLayer;
    /**
     * Position inputs of the editor overlay. Their text is a whole-number percentage of the
     * distance the preview text can move across or down.
     */
    EditText horizontalPosInput;
    EditText verticalPosInput;
    private int pageWidth;
    private int pageHeight;
    /**
     * For tabs 0 and 1, mainPanel holds the title bar and settingsPanel; buildAlarmPanel adds
     * settingsPanel directly to this view. messageHandler chooses between building and restoring
     * by whether these fields are null.
     */
    private AbsoluteLayout settingsPanel;
    private AbsoluteLayout mainPanel;
    private ScrollView overlayScroll;
    /**
     * Tab id 0's drop-downs, one per channel. Their tags are 2100, 2200, 2000 and 2300 plus the
     * channel, and the bare channel index for quality.
     */
    private DropView[] channelResolutions;
    private DropView[] channelFrameRates;
    private DropView[] channelBitrateTypes;
    private DropView[] channelQualities;
    private DropView[] channelBitrates;
    /**
     * Text row above the table. updateResourceTip fills it on devices that show a resource tip,
     * and it is hidden on devices with channel-state support.
     */
    private TextView resourceTipText;
    /**
     * Null unless the all row was built; sendRecordSettings treats null as switched off.
     */
    private SwitchView allChannelSwitch;
    private DropView allChannelResolution;
    /**
     * Parsed from entry 1035 and indexed by channel number minus the device's own channel count.
     * Parsing stops at the first IOException and leaves later slots null, so clampMaxBitrate
     * checks for null.
     */
    private ChannelAlarmLimit[] channelAlarmLimits = null;
    /**
     * Frame-rate list capped at 15, or at 12 in PAL on has* devices. It is used for resolution 16
     * on frame-rate-limited devices, and on has* devices for resolution 16 and for remote channels
     * at 32.
     */
    private ArrayList<OptionItem> limitedFrameRateOptions = null;
    /**
     * Frame rates 1 to 25 or 1 to 30, used on has* devices for resolutions 32 and 64.
     */
    private ArrayList<OptionItem> extendedFrameRateOptions = null;
    private ArrayList<OptionItem> limitedAllFrameRateOptions = null;
    /**
     * A single option with id 2. On has* devices it becomes the whole bitrate-type list of every
     * remote channel.
     */
    private ArrayList<OptionItem> cbrOnlyOptions = null;
    /**
     * Set from entry -975, where a value of 1 means true. When false, the table hides the bitrate
     * type and bitrate columns and locks resolution and quality.
     */
    private boolean extendedMode = true;
    /**
     * Read from the server client in layoutViews. The last three are usually tested together: if
     * any is set, the all row is left out, frame-rate lists come from fixed or device-reported
     * limits, and entry 1034 fills channelSettings.
     */
    private boolean useExtendedStreams = false;
    private boolean hasAlarmChannel = false;
    private boolean hasMotionCapability = false;
    private boolean hasPtzCapability = false;
    /**
     * When set, the stream tab is offered only if the device type is 9.
     */
    private boolean isNvmsDevice = false;
    /**
     * Per-channel settings from entry 1034 on devices with none of the has* flags. The
     * extended-streams branch of buildRecordPanel and restoreRecordValues read it.
     */
    private ChannelSettingV2[] recordSettings = null;
    /**
     * Parsed from entry 1038. It gives per-channel resolution masks, used only in the
     * extended-streams branch of buildRecordPanel.
     */
    private ChannelAbility[] channelAbilities = null;
    /**
     * Parsed from entry 1037. It lists bitrate levels per resolution, which buildBitrateOptions
     * offers when extended streams are on.
     */
    private StreamBitrateInfo[] streamBitrateInfos = null;
    /**
     * Parsed from onRaw type 5121, with one record per remote channel. A record whose status is 0
     * hides that row in buildRecordPanel, and its abilities feed the resolution, frame-rate and
     * bitrate lists. Tab id 0 requests repeat the status requests while it is null.
     */
    private AlarmConfig[] channelGroupInfos = null;
    /**
     * Tab entries carry the fixed ids 0, 1 and 2. currentTab stores the id, not the list position,
     * so it stays correct when the stream tab is left out and later entries move up.
     */
    ArrayList<MenuItem> tabItems = new ArrayList<>();
    /**
     * Stays -1 until a tab is picked. onData posts this value to messageHandler, and -1 matches
     * none of its cases.
     */
    int currentTab = -1;
    /**
     * True until the first call of requestTabParams, which requests only six fixed items and then
     * clears it.
     */
    private boolean firstLoad = true;
    /**
     * Shared by every drop-down. onItemSelected dispatches on the Integer tag set on the sender,
     * so every drop given this listener needs an Integer tag; without one the unboxing throws.
     */
    private DropView.ItemSelectListener itemChangeListener = new DropView.ItemSelectListener() {
        @Override
        public void onItemSelected(DropView sender, BaseAdapter adapter, int position, long id) {
            RecordConfigView2.this.onItemSelected(((Integer) sender.getTag()).intValue());
        }
    };
    /**
     * Set on the master switches of all three tabs. The checked state of the switch that fired is
     * applied to whichever tab currentTab names.
     */
    private CellCheckListener switchChangeListener = new CellCheckListener() {
        @Override
        public void onCellChecked(SwitchView cell, int state, boolean checked) {
            RecordConfigView2.this.setTabEnabled(RecordConfigView2.this.currentTab, checked);
        }
    };
    /**
     * Tapping a position label records it as selectedTextView, shows the loading view and builds
     * the editor; openChannelEditor hides the loading view once the overlay is ready.
     */
    private View.OnClickListener setClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecordConfigView2.this.selectedTextView = (TextView) v;
            RecordConfigView2.this.showLoading(RecordConfigView2.this.getContext(), RecordConfigView2.this, RecordConfigView2.this.pageWidth, RecordConfigView2.this.pageHeight, 0, 0);
            RecordConfigView2.this.openChannelEditor(RecordConfigView2.this.selectedTextView);
        }
    };
    /**
     * Handles the editor's OK (tag 4097) and cancel (tag 4098) buttons made by addSaveCancelRow.
     * selectedTextView is cleared only after the switch, because saveEditedValues reads its tag.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch((Integer) v.getTag()) {
                case 4097:
                    RecordConfigView2.this.saveEditedValues();
                    break;
                case 4098:
                    RecordConfigView2.this.hideEditPanel();
                    break;
                default:
                    break;
            }

            RecordConfigView2.this.selectedTextView = null;
        }
    };
    /**
     * Runs view updates on the thread that created this view, since a Handler made without a
     * Looper binds to the constructing thread's looper. Messages 0 to 2 are tab ids posted by
     * onData, 3 carries a channel-state list from onRaw, and 4 removes the panel after the
     * slide-out animation.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    // A null panel means the tab has not been built or was torn down, so it is
                    // built now; otherwise only the values are copied into the existing controls.
                    if(RecordConfigView2.this.mainPanel == null) {
                        RecordConfigView2.this.buildRecordPanel();
                        break;
                    }
                    RecordConfigView2.this.restoreRecordValues();
                    break;
                case 1:
                    if(RecordConfigView2.this.settingsPanel == null) {
                        RecordConfigView2.this.buildRecordBufferPanel();
                        break;
                    }
                    RecordConfigView2.this.restoreRecordBufferValues();
                    break;
                case 2:
                    if(RecordConfigView2.this.settingsPanel == null) {
                        RecordConfigView2.this.buildAlarmPanel();
                        break;
                    }
                    RecordConfigView2.this.restoreAlarmValues();
                    break;
                case 3: {
                    // Filled in onRaw's 393229 case, one state per channel in order.
                    ArrayList states = (ArrayList) msg.obj;
                    RecordConfigView2.this.applyChannelStatus(states);
                    // Hides the loading view shown by sendRecordConfig once the device's reported
                    // values are applied.
                    RecordConfigView2.this.hideLoading(RecordConfigView2.this);
                    break;
                }
                case 4: {
                    // settingsPanel is cleared too, so the next reply for tab id 1 builds its
                    // panel instead of restoring into removed views. The tab list is then shown
                    // again (0 is View.VISIBLE).
                    RecordConfigView2.this.mainPanel.removeAllViews();
                    RecordConfigView2.this.removeView(RecordConfigView2.this.mainPanel);
                    RecordConfigView2.this.mainPanel = null;
                    RecordConfigView2.this.settingsPanel = null;
                    if(RecordConfigView2.this.tabList != null) {
                        RecordConfigView2.this.tabList.setVisibility(0);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Checked by both position text watchers; while it is false, typing does not move the preview.
     */
    boolean textWatcherEnabled = true;

    /**
     * Only passes context and title on; layoutViews does all setup.
     */
    public RecordConfigView2(Context context, String title) {
        super(context, title);
    }

    /**
     * Reads the capability flags from the server client, derives sizes scaled from a 640-pixel
     * reference width and a 1136-pixel reference height, and shows the tab list. Nothing is
     * requested from the device until a tab is tapped.
     */
    @Override
    public void layoutViews() {
        this.resetTitle();
        // These flags are read once here, and every later build, send and pick handler depends on
        // them.
        this.useExtendedStreams = this.session.getServerClient().usesExtendedStreams();
        this.hasAlarmChannel = this.session.getServerClient().supportsHybridRecord();
        this.hasMotionCapability = this.session.getServerClient().supportsDigitalRecord();
        this.hasPtzCapability = this.session.getServerClient().supportsIpRecord();
        this.isNvmsDevice = this.session.getServerClient().hidesSubStream();
        // Page size comes from the layout params already set on this view, so they must exist
        // before layoutViews runs.
        this.pageWidth = this.getLayoutParams().width;
        this.pageHeight = this.getLayoutParams().height;
        // Example: with Dimens.margin 20 on a 1080-pixel-wide screen, the margin is 20 * 1080 /
        // 640 = 33 after integer division.
        this.horizontalMargin = Dimens.margin * ScreenMetrics.screenWidth / 640;
        this.contentWidth = ScreenMetrics.screenWidth - this.horizontalMargin * 2;
        // The remaining sizes scale Dimens values by screen height over 1136; e.g. a 60-pixel
        // check size on a 2160-pixel-high screen becomes 114.
        this.switchWidth = Dimens.checkSize * ScreenMetrics.screenHeight / 1136;
        this.allSwitchWidth = this.switchWidth;
        this.switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
        this.subSwitchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
        this.rowHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        this.innerWidth = this.pageWidth - this.horizontalMargin * 2;
        // An inner width of 600 gives a 400-pixel-high preview frame.
        this.innerHeight = this.innerWidth * 2 / 3;
        // The stream tab (id 0) is left out on devices that hide the sub stream, unless their
        // device type is 9.
        if(!this.isNvmsDevice || this.session.getServerClient().getDeviceType() == 9) {
            this.tabItems.add(new MenuItem(this.getContext().getString(com.seldefen.network.R.string.Configure_NVMS_Record_RecStream), 0));
        }

        this.tabItems.add(new MenuItem(this.getContext().getString(com.seldefen.network.R.string.Configure_UI_Item_Basic), 1));
        this.tabItems.add(new MenuItem(this.getContext().getString(com.seldefen.network.R.string.Configure_Record_UI_OSD), 2));
        this.tabList = new MenuListView(this.getContext());
        this.tabList.setItems(this.getContext(), this.tabItems);
        // -2 is LayoutParams.WRAP_CONTENT, so the list is as tall as its items.
        this.addView(this.tabList, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth - iconPadding, -2, iconPadding / 2, titleHeight + iconPadding));
        this.tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dropping an open tab panel first means the next message for tab id 0 builds
                // afresh rather than restoring into a removed panel.
                if(RecordConfigView2.this.mainPanel != null) {
                    RecordConfigView2.this.mainPanel.removeAllViews();
                    RecordConfigView2.this.removeView(RecordConfigView2.this.mainPanel);
                    RecordConfigView2.this.mainPanel = null;
                }

                RecordConfigView2.this.hideLoading(RecordConfigView2.this);
                RecordConfigView2.this.showLoading(RecordConfigView2.this.getContext(), RecordConfigView2.this, RecordConfigView2.this.pageWidth, RecordConfigView2.this.pageHeight, 0, 0);
                // The item's id, not its position, becomes currentTab, because position 0 holds
                // the basic tab when the stream tab is missing.
                RecordConfigView2.this.currentTab = RecordConfigView2.this.tabItems.get(position).id;
                RecordConfigView2.this.pageTitle = RecordConfigView2.this.tabItems.get(position).title;
                // false marks a normal load; onDefaultClick calls the same method with true.
                RecordConfigView2.this.requestTabParams(false);
            }
        });
    }

    /**
     * Builds the list of config item ids for currentTab and asks the session for them. isAll is
     * passed on to requestConfig and also decides whether entry 1033 is requested again. The first
     * call requests six fixed ids instead and returns. The tab's own ids follow when a reply
     * carries entry -975, because parseConfigPacket then calls this method again.
     */
    private void requestTabParams(boolean isAll) {
        ArrayList<Integer> numbers = new ArrayList<>();
        // The first load only fetches these six items; nothing tab-specific is requested here.
        if(this.firstLoad) {
            numbers.add(Integer.valueOf(64539));
            numbers.add(Integer.valueOf(64538));
            numbers.add(Integer.valueOf(64540));
            numbers.add(Integer.valueOf(64541));
            numbers.add(Integer.valueOf(64542));
            numbers.add(Integer.valueOf(64561));
            if(this.session != null) {
                this.session.requestConfig(numbers, false);
            }

            numbers.clear();
            this.firstLoad = false;
            return;
        }

        switch(this.currentTab) {
            case 0:
                // These status requests go out only on has* devices and only while
                // channelGroupInfos is still null, so they stop once onRaw has stored group info.
                // Request 1557 also needs channel-ability support.
                if((this.hasMotionCapability || this.hasAlarmChannel || this.hasPtzCapability) && this.channelGroupInfos == null) {
                    if(this.session != null) {
                        this.session.requestStatus(0);
                    }

                    if(this.session != null && this.session.getServerClient().channelAbilitySupported) {
                        this.session.requestStatus(1557);
                    }
                }

                // Entry 260 supplies streamMode, which picks PAL or NTSC limits for this tab.
                numbers.add(Integer.valueOf(260));
                // A normal load clears audioEnabled, so afterwards it tells whether this load's
                // reply contained entry 1033.
                if(!isAll) {
                    this.audioEnabled = false;
                }

                // Which settings entries are requested matches how buildRecordPanel will read
                // them: 1034 and 1035 on has* devices, 1025 on plain ones, and 1034 with 1037 and
                // 1038 when extended streams are on.
                if(!this.useExtendedStreams) {
                    if(this.hasMotionCapability || this.hasAlarmChannel || this.hasPtzCapability) {
                        if(isAll && this.audioEnabled || !isAll) {
                            numbers.add(Integer.valueOf(1033));
                        }

                        numbers.add(Integer.valueOf(1034));
                        numbers.add(Integer.valueOf(1035));
                    } else {
                        numbers.add(Integer.valueOf(1025));
                        if(isAll && this.audioEnabled || !isAll) {
                            numbers.add(Integer.valueOf(1033));
                        }
                    }
                } else {
                    if(isAll && this.audioEnabled || !isAll) {
                        numbers.add(Integer.valueOf(1033));
                    }

                    numbers.add(Integer.valueOf(1034));
                    numbers.add(Integer.valueOf(1037));
                    numbers.add(Integer.valueOf(1038));
                }
                break;
            // Tab id 1: recycle mode and the five per-channel lists that buildRecordBufferPanel
            // reads.
            case 1:
                numbers.add(Integer.valueOf(275));
                numbers.add(Integer.valueOf(769));
                numbers.add(Integer.valueOf(770));
                numbers.add(Integer.valueOf(771));
                numbers.add(Integer.valueOf(772));
                numbers.add(Integer.valueOf(773));
                break;
            // Tab id 2: the two FlagField lists that buildAlarmPanel shows.
            case 2:
                numbers.add(Integer.valueOf(529));
                numbers.add(Integer.valueOf(530));
                break;
            default:
                break;
        }

        // With no session, no request goes out.
        if(this.session != null) {
            this.session.requestConfig(numbers, isAll);
        }

        numbers.clear();
    }

    /**
     * Builds tab id 0: a title bar with return, default and save buttons above a fixed-header
     * table with one row per channel, then fills every drop-down's list and selection from the
     * parsed settings. It needs caps, the three caps lists and the session counts from earlier
     * replies. At the end it hides the loading view and slides the new panel in.
     */
    private void buildRecordPanel() {
        // Removing existing panels first keeps a single copy of the tab on screen when this runs
        // again.
        if(this.mainPanel != null) {
            this.mainPanel.removeAllViews();
            this.removeView(this.mainPanel);
            this.mainPanel = null;
        }

        if(this.settingsPanel != null) {
            this.settingsPanel.removeAllViews();
            this.removeView(this.settingsPanel);
            this.settingsPanel = null;
        }

        // session.channelCount may have been reset by parseConfigPacket to the element count of
        // the last 1025 or 1034 reply.
        int channelCount = this.session.channelCount;
        int panelHeight = this.pageHeight - titleHeight;
        int tableHorizontalMargin = (int)(this.pageWidth * 0.1);
        int dropAreaHeight = ScreenMetrics.screenHeight * 10 / 1136;
        int horizontalInset = this.horizontalMargin;
        int columnWidth = (this.pageWidth - horizontalInset * 2 - iconPadding * 4) / 17;
        if(!this.extendedMode) {
            int leftoverWidth = (this.pageWidth - tableHorizontalMargin - horizontalInset - iconPadding * 2) / 10;
            int deviceNameHeight = iconPadding;
        }

        // Every table row has this height; the drop-downs are narrower in height and centred in it
        // by dropTop.
        int cellHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int cellWidth = (int)(this.pageWidth * 0.25) - iconPadding;
        int dropHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        int leftoverWidth1 = this.horizontalMargin;
        int dropTop = (cellHeight - dropHeight) / 2;
        int tipHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int iconSize = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;
        int iconGap = iconPadding;
        // Centres the square icons vertically in the title bar, e.g. (100 - 60) / 2 = 20.
        int iconTop = (titleHeight - iconSize) / 2;
        this.mainPanel = new AbsoluteLayout(this.getContext());
        this.addTextView(this.getContext(), this.mainPanel, this.pageTitle, -1, ScreenMetrics.titleTextSize, 17, this.pageWidth, titleHeight, 0, 0, 1).setBackgroundColor(this.getResources().getColor(ScreenMetrics.titleBarColor));
        this.addImageButton(this.getContext(), this.mainPanel, com.seldefen.network.R.drawable.returnbtn_white, com.seldefen.network.R.drawable.returnbtn_clicked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordConfigView2.this.onReturnClicked();
            }
        }, iconSize + iconPadding * 2, titleHeight, 0, 0, 1).setPadding(iconPadding, (titleHeight - iconSize) / 2, iconPadding, (titleHeight - iconSize) / 2);
        // The default button sits at the right edge, and the save button one icon width plus two
        // paddings to its left.
        int defaultLeft = ScreenMetrics.screenWidth - iconGap - iconSize;
        this.addImageButton(this.getContext(), this.mainPanel, com.seldefen.network.R.drawable.configure_default, com.seldefen.network.R.drawable.configure_default_on, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordConfigView2.this.onDefaultClick();
            }
        }, iconSize, iconSize, defaultLeft, iconTop, 1);
        int saveLeft = defaultLeft - (iconSize + iconPadding * 2);
        this.addImageButton(this.getContext(), this.mainPanel, com.seldefen.network.R.drawable.configure_save, com.seldefen.network.R.drawable.configure_save_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordConfigView2.this.onSaveClick();
            }
        }, iconSize, iconSize, saveLeft, iconTop, 1);
        // The white settings area starts below the title bar and fills the rest of the page.
        this.settingsPanel = this.addLayout(this.getContext(), this.mainPanel, this.pageWidth, panelHeight, 0, titleHeight);
        this.settingsPanel.setBackgroundColor(-1);
        // The tip row starts with this string; updateResourceTip replaces it with the budget text.
        this.resourceTipText = this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Basic_DeviceName), -16777216, ScreenMetrics.textSize, 16, this.pageWidth, tipHeight, 0, 0, 1);
        this.resourceTipText.setPadding(this.horizontalMargin, 0, 0, 0);
        // 4 is View.INVISIBLE, which keeps the row's space so the table below does not move.
        if(this.session.getServerClient().channelStateSupported) {
            this.resourceTipText.setVisibility(4);
        }

        FixedHeaderTable table = new FixedHeaderTable(this.getContext());
        table.setLayoutParams(new AbsoluteLayout.LayoutParams(this.pageWidth, panelHeight - tipHeight, 0, tipHeight));
        // The column pitch is cellWidth plus iconPadding, which matches the x offset column *
        // cellWidth + column * iconPadding used for every cell. With cellWidth 260 and iconPadding
        // 10, columns start at 0, 270, 540, 810 and 1080.
        table.initPanels(cellWidth + iconPadding, cellHeight);
        table.setScrollPadding(ScreenMetrics.screenWidth * 10 / 640);
        this.settingsPanel.addView(table);
        // The corner, header, row-header and content panels are filled separately, so channel
        // numbers and column titles stay in view while the content scrolls.
        ViewGroup cornerPanel = table.getCornerPanel();
        ViewGroup headerPanel = table.getHeaderPanel();
        ViewGroup rowHeaderPanel = table.getRowHeaderPanel();
        ViewGroup contentPanel = table.getContentPanel();
        this.addTextView(this.getContext(), cornerPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Trigger_Ptz_Channel), -16777216, ScreenMetrics.textSize, 17, cellWidth, cellHeight, 0, 0, 1);
        this.addTextView(this.getContext(), cornerPanel, "", 0, 0, 0, cellWidth + iconPadding, lineHeight, 0, cellHeight - lineHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        this.addTextView(this.getContext(), headerPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_MS_Resolution), -16777216, ScreenMetrics.textSize, 17, cellWidth, cellHeight, 0, 0, 1);
        this.addTextView(this.getContext(), headerPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_MS_FPS), -16777216, ScreenMetrics.textSize, 17, cellWidth, cellHeight, cellWidth * 1 + iconPadding * 1, 0, 1);
        int qualityColumn;
        // In extended mode the header has five titles: resolution, frame rate, encode type at
        // column 2, quality at 3 and bitrate at 4. Otherwise quality is the third and last title.
        if(this.extendedMode) {
            this.addTextView(this.getContext(), headerPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_MS_Encode), -16777216, ScreenMetrics.textSize, 17, cellWidth, cellHeight, 2 * cellWidth + iconPadding * 2, 0, 1);
            qualityColumn = 3;
        } else {
            qualityColumn = 2;
        }

        int columnCount = qualityColumn + 1;
        this.addTextView(this.getContext(), headerPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_MS_Quality), -16777216, ScreenMetrics.textSize, 17, cellWidth, cellHeight, qualityColumn * cellWidth + qualityColumn * iconPadding, 0, 1);
        if(this.extendedMode) {
            this.addTextView(this.getContext(), headerPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_MS_Bitrate), -16777216, ScreenMetrics.textSize, 17, cellWidth, cellHeight, columnCount * cellWidth + columnCount * iconPadding, 0, 1);
            columnCount++;
        }

        // The header divider spans all counted columns and their gaps.
        this.addTextView(this.getContext(), headerPanel, "", 0, 0, 0, cellWidth * columnCount + iconPadding * columnCount, lineHeight, 0, cellHeight - lineHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        table.setColumnCount(columnCount);
        this.channelResolutions = new DropView[channelCount];
        this.channelFrameRates = new DropView[channelCount];
        this.channelBitrateTypes = new DropView[channelCount];
        this.channelQualities = new DropView[channelCount];
        this.channelBitrates = new DropView[channelCount];
        int rowTop = 0;
        int nextChannel;
        // nextChannel is both the loop step and the one-based number shown in the row header.
        for(int channel = 0; channel < channelCount; channel = nextChannel) {
            nextChannel = channel + 1;
            TextView numberText = this.addTextView(this.getContext(), rowHeaderPanel, "" + nextChannel, -16777216, ScreenMetrics.textSize, 17, cellWidth, cellHeight, 0, rowTop, 1);
            int rowBottom = rowTop + cellHeight;
            TextView numberLine = this.addTextView(this.getContext(), rowHeaderPanel, "", 0, 0, 0, cellWidth, lineHeight, iconPadding, rowBottom - lineHeight, 1);
            numberLine.setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
            // Each drop-down is centred in its row: rowTop + (cellHeight - dropHeight) / 2.
            int rowDropTop = rowTop + dropTop;
            this.channelResolutions[channel] = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 0 * cellWidth + iconPadding * 0, rowDropTop, 1, 4);
            this.channelResolutions[channel].setItemInterface(this.itemChangeListener);
            // Example tags for channel 3: resolution 2103, frame rate 2203, bitrate type 2003,
            // quality 3 and bitrate 2303.
            this.channelResolutions[channel].setTag(Integer.valueOf(channel + 2100));
            this.channelFrameRates[channel] = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 1 * cellWidth + iconPadding * 1, rowDropTop, 1, 4);
            this.channelFrameRates[channel].setItemInterface(this.itemChangeListener);
            this.channelFrameRates[channel].setTag(Integer.valueOf(channel + 2200));
            this.channelBitrateTypes[channel] = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 2 * cellWidth + iconPadding * 2, rowDropTop, 1, 4);
            this.channelBitrateTypes[channel].setItemInterface(this.itemChangeListener);
            this.channelBitrateTypes[channel].setTag(Integer.valueOf(channel + 2000));
            this.channelQualities[channel] = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 3 * cellWidth + iconPadding * 3, rowDropTop, 2, 4);
            this.channelQualities[channel].setItemInterface(this.itemChangeListener);
            // Quality starts locked; later steps unlock it only when the channel's encode type has
            // bit 1 set.
            this.channelQualities[channel].setTextEnabled(false);
            this.channelQualities[channel].setTag(Integer.valueOf(channel));
            this.channelBitrates[channel] = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 4 * cellWidth + iconPadding * 4, rowDropTop, 2, 4);
            this.channelBitrates[channel].setItemInterface(this.itemChangeListener);
            this.channelBitrates[channel].setTag(Integer.valueOf(channel + 2300));
            // Without extended mode, resolution and quality are read-only and the bitrate type and
            // bitrate drops are hidden, though they still exist and are read on save.
            if(!this.extendedMode) {
                this.channelResolutions[channel].setTextEnabled(false);
                this.channelQualities[channel].setTextEnabled(false);
                this.channelBitrateTypes[channel].setVisibility(4);
                this.channelBitrates[channel].setVisibility(4);
            }

            // The row divider spans the five content columns and their four gaps.
            TextView rowLine = this.addTextView(this.getContext(), contentPanel, "", 0, 0, 0, iconPadding * 4 + cellWidth * 5, lineHeight, 0, rowBottom - lineHeight, 1);
            rowLine.setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
            // Remote channels, i.e. those at or above localChannelCount, keep a visible row while
            // group info is missing.
            if(channel >= this.session.localChannelCount) {
                if(this.channelGroupInfos == null) {
                    rowTop = rowBottom;
                    continue;
                }

                // remote channels that are not in use are hidden and take no row
                if(this.channelGroupInfos[channel - this.session.localChannelCount].status == 0) {
                    numberText.setVisibility(4);
                    numberLine.setVisibility(4);
                    rowLine.setVisibility(4);
                    this.channelResolutions[channel].setVisibility(4);
                    this.channelFrameRates[channel].setVisibility(4);
                    this.channelBitrateTypes[channel].setVisibility(4);
                    this.channelQualities[channel].setVisibility(4);
                    this.channelBitrates[channel].setVisibility(4);
                    continue;
                }
            }

            rowTop = rowBottom;
        }

        // The all row's top comes from the full channel count, so it sits below the table area
        // even when some remote rows were hidden.
        int allRowTop = cellHeight * channelCount;
        int rowCount;
        // The all-channels block appears only on plain devices: not mixed resolution, no extended
        // streams and none of the has* flags.
        if(!this.session.getServerClient().isMixedResolution() && !this.useExtendedStreams && !this.hasAlarmChannel && !this.hasMotionCapability && !this.hasPtzCapability) {
            this.addTextView(this.getContext(), rowHeaderPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Trigger_ALL), -16777216, ScreenMetrics.largeTextSize, 17, cellWidth, cellHeight, 0, allRowTop, 1);
            int allRowBottom = allRowTop + cellHeight;
            this.addTextView(this.getContext(), rowHeaderPanel, "", 0, 0, 0, cellWidth + iconPadding, lineHeight, 0, allRowBottom - lineHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
            this.addTextView(this.getContext(), contentPanel, "", 0, 0, 0, table.getColumnCount() * cellWidth + iconPadding * table.getColumnCount(), lineHeight, 0, allRowBottom - lineHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
            // The all block takes two rows: a row with the label and a row with the master switch
            // and the drop-downs.
            int allRows = channelCount + 1;
            this.allChannelSwitch = this.addSwitch(this.getContext(), rowHeaderPanel, "", false, 0, this.switchWidth, this.allSwitchWidth, (cellWidth - this.switchWidth) / 2, allRowBottom + (cellHeight - this.allSwitchWidth) / 2, 1);
            this.allChannelSwitch.setSwitchListener(this.switchChangeListener);
            allRowTop = allRowBottom + cellHeight;
            this.addTextView(this.getContext(), rowHeaderPanel, "", 0, 0, 0, cellWidth, lineHeight, iconPadding, allRowTop - lineHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
            int allDropTop = allRowBottom + dropTop;
            this.allChannelResolution = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 0 * cellWidth + iconPadding * 0, allDropTop, 1, 4);
            this.allChannelResolution.setItemInterface(this.itemChangeListener);
            this.allChannelResolution.setTextEnabled(false);
            this.allChannelResolution.setTag(Integer.valueOf(2099));
            // Direction 1 is given to the all-row drops only; per-channel drops keep the default.
            this.allChannelResolution.setDirection(1);
            this.allChannelFrameRate = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 1 * cellWidth + iconPadding * 1, allDropTop, 1, 4);
            this.allChannelFrameRate.setItemInterface(this.itemChangeListener);
            this.allChannelFrameRate.setTextEnabled(false);
            this.allChannelFrameRate.setTag(Integer.valueOf(2199));
            this.allChannelFrameRate.setDirection(1);
            this.allChannelBitrateType = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 2 * cellWidth + iconPadding * 2, allDropTop, 1, 4);
            this.allChannelBitrateType.setItemInterface(this.itemChangeListener);
            this.allChannelBitrateType.setTag(Integer.valueOf(1999));
            this.allChannelBitrateType.setTextEnabled(false);
            this.allChannelBitrateType.setDirection(1);
            this.allChannelQuality = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 3 * cellWidth + iconPadding * 3, allDropTop, 2, 4);
            this.allChannelQuality.setItemInterface(this.itemChangeListener);
            this.allChannelQuality.setTextEnabled(false);
            // Tagged with channelCount, which matches no branch of onItemSelected, so quality
            // picks here need no follow-up.
            this.allChannelQuality.setTag(Integer.valueOf(channelCount));
            this.allChannelQuality.setDirection(1);
            this.allChannelBitrate = this.addDropView(this.getContext(), contentPanel, cellWidth, dropHeight, cellWidth, true, 4 * cellWidth + iconPadding * 4, allDropTop, 2, 4);
            this.allChannelBitrate.setItemInterface(this.itemChangeListener);
            this.allChannelBitrate.setTextEnabled(false);
            this.allChannelBitrate.setTag(Integer.valueOf(2299));
            this.allChannelBitrate.setDirection(1);
            if(!this.extendedMode) {
                this.allChannelBitrateType.setVisibility(4);
                this.allChannelBitrate.setVisibility(4);
            }

            this.addTextView(this.getContext(), contentPanel, "", 0, 0, 0, cellWidth * table.getColumnCount() + iconPadding * (table.getColumnCount() - 1), lineHeight, 0, allRowTop - lineHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
            // Row count is channelCount + 2 with the all block and channelCount without it;
            // setRowCount adds one more for the blank spacer row.
            rowCount = allRows + 1;
        } else {
            rowCount = channelCount;
        }

        // A blank row below the last content row gives the table room to scroll it fully into
        // view.
        this.addTextView(this.getContext(), rowHeaderPanel, "", this.pageWidth, cellHeight, 0, allRowTop, 1);
        table.setRowCount(rowCount + 1);
        this.resolutionOptions = new ArrayList<>();
        this.frameRateOptions = new ArrayList<>();
        this.allFrameRateOptions = new ArrayList<>();
        this.bitrateTypeOptions = new ArrayList<>();
        this.qualityOptions = new ArrayList<>();
        this.bitrateOptions = new ArrayList<>();
        this.limitedFrameRateOptions = new ArrayList<>();
        this.extendedFrameRateOptions = new ArrayList<>();
        this.limitedAllFrameRateOptions = new ArrayList<>();
        this.cbrOnlyOptions = new ArrayList<>();
        // Type options exist only when the list has more than one value. The first value is a mask
        // where bit 1 offers id 1 and bit 2 offers id 2; e.g. mask 3 offers both and mask 2 only
        // id 2.
        if(this.bitrateTypeCaps.size() > 1) {
            int typeMask = this.bitrateTypeCaps.get(0).intValue();
            if((typeMask & 1) == 1) {
                OptionItem option = new OptionItem();
                option.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Network_SB_VBR);
                option.id = 1;
                this.bitrateTypeOptions.add(option);
            }

            if((typeMask & 2) == 2) {
                OptionItem option = new OptionItem();
                option.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Network_SB_CBR);
                option.id = 2;
                this.bitrateTypeOptions.add(option);
            }
        }

        // cbrOnlyOptions always holds just the id-2 type, whatever the mask offers.
        OptionItem cbrOption = new OptionItem();
        cbrOption.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Network_SB_CBR);
        cbrOption.id = 2;
        this.cbrOnlyOptions.add(cbrOption);

        // Quality codes 1 to 6 map to six labels; any other code leaves text null and is skipped.
        // The last code is skipped too, since the all row selects it as its default.
        for(int i = 0; i < this.qualityCaps.size(); i++) {
            int quality = this.qualityCaps.get(i).intValue();
            OptionItem option = new OptionItem();
            if(quality == 1) {
                option.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Network_SB_Quality_Lowest);
                option.id = 1;
            } else if(quality == 2) {
                option.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Network_SB_Quality_Lower);
                option.id = 2;
            } else if(quality == 3) {
                option.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Network_SB_Quality_Low);
                option.id = 3;
            } else if(quality == 4) {
                option.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Network_SB_Quality_Medium);
                option.id = 4;
            } else if(quality == 5) {
                option.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Network_SB_Quality_Higher);
                option.id = 5;
            } else if(quality == 6) {
                option.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Network_SB_Quality_Highest);
                option.id = 6;
            }

            if(i != this.qualityCaps.size() - 1 && option.text != null) {
                this.qualityOptions.add(option);
            }
        }

        // Every bitrate except the last becomes an option labelled in kbps, e.g. 1024 gives
        // "1024kbps"; the last value is the all row's default.
        for(int i = 0; i < this.bitrateCaps.size(); i++) {
            int bitrate = this.bitrateCaps.get(i).intValue();
            if(this.bitrateCaps.size() - 1 != i) {
                OptionItem option = new OptionItem();
                option.text = bitrate + "kbps";
                option.id = bitrate;
                this.bitrateOptions.add(option);
            }
        }

        // streamMode 0 uses the ntsc* limits and any other value the pal* ones.
        int palMode;
        if(this.streamMode == 0) {
            palMode = 0;
        } else {
            palMode = 1;
        }

        // Devices without extended streams share one resolution list derived from caps; devices
        // with extended streams get per-channel lists in the else branch.
        if(!this.useExtendedStreams) {
            // Options follow this fixed order, not bit order; e.g. a mask with bits 2, 8 and 16
            // gives CIF, D1, 1080P.
            if((this.caps.resolutionMask & 1) == 1) {
                OptionItem option = new OptionItem();
                option.text = "QCIF";
                option.id = 1;
                this.resolutionOptions.add(option);
            }

            if((this.caps.resolutionMask & 2) == 2) {
                OptionItem option = new OptionItem();
                option.text = "CIF";
                option.id = 2;
                this.resolutionOptions.add(option);
            }

            if((this.caps.resolutionMask & 4) == 4) {
                OptionItem option = new OptionItem();
                option.text = "HD1";
                option.id = 4;
                this.resolutionOptions.add(option);
            }

            if((this.caps.resolutionMask & 8) == 8) {
                OptionItem option = new OptionItem();
                option.text = "D1";
                option.id = 8;
                this.resolutionOptions.add(option);
            }

            if((this.caps.resolutionMask & 0x20) == 32) {
                OptionItem option = new OptionItem();
                option.text = "720P";
                option.id = 32;
                this.resolutionOptions.add(option);
            }

            if((this.caps.resolutionMask & 0x40) == 64) {
                OptionItem option = new OptionItem();
                option.text = "960H";
                option.id = 64;
                this.resolutionOptions.add(option);
            }

            if((this.caps.resolutionMask & 0x200) == 512) {
                OptionItem option = new OptionItem();
                option.text = "960P";
                option.id = 512;
                this.resolutionOptions.add(option);
            }

            if((this.caps.resolutionMask & 0x10) == 16) {
                OptionItem option = new OptionItem();
                option.text = "1080P";
                option.id = 16;
                this.resolutionOptions.add(option);
            }

            if((this.caps.resolutionMask & 0x4000) == 16384) {
                OptionItem option = new OptionItem();
                option.text = "1080PLITE";
                option.id = 16384;
                this.resolutionOptions.add(option);
            }

            if((this.caps.resolutionMask & 0x800) == 2048) {
                OptionItem option = new OptionItem();
                option.text = "3M";
                option.id = 2048;
                this.resolutionOptions.add(option);
            }

            // Non-extended devices with 16 or more channels are offered only CIF, and nothing at
            // all if the mask lacks CIF.
            if(!this.extendedMode && channelCount >= 16) {
                this.resolutionOptions.clear();
                if((this.caps.resolutionMask & 2) == 2) {
                    OptionItem option = new OptionItem();
                    option.text = "CIF";
                    option.id = 2;
                    this.resolutionOptions.add(option);
                }
            }

            // Frame rates run from 1 to the mode's maximum. With a maximum of 25 and 16 channels,
            // the lists hold "1" to "25" and "1*16" to "25*16".
            int frame = 0;
            while(frame < (palMode != 0 ? this.caps.palMaxFrameRate : this.caps.ntscMaxFrameRate)) {
                OptionItem option = new OptionItem();
                frame++;
                option.text = "" + frame;
                option.id = frame;
                this.frameRateOptions.add(option);
                OptionItem allOption = new OptionItem();
                allOption.text = frame + "*" + this.session.channelCount;
                allOption.id = frame;
                this.allFrameRateOptions.add(allOption);
            }

            // Frame-rate-limited devices get fixed lists instead, 1 to 25 or 1 to 30, and the
            // first fifteen rates (ids 1 to 15) also go into the limited lists used for resolution
            // 16.
            if(this.session.getServerClient().isFrameRateLimited()) {
                this.frameRateOptions.clear();
                this.allFrameRateOptions.clear();
                int next;
                for(int index = 0; index < (palMode != 0 ? 25 : 30); index = next) {
                    OptionItem option = new OptionItem();
                    next = index + 1;
                    option.text = "" + next;
                    option.id = next;
                    this.frameRateOptions.add(option);
                    OptionItem allOption = new OptionItem();
                    allOption.text = next + "*" + this.session.channelCount;
                    allOption.id = next;
                    this.allFrameRateOptions.add(allOption);
                    if(index < 15) {
                        this.limitedFrameRateOptions.add(option);
                        this.limitedAllFrameRateOptions.add(allOption);
                    }
                }
            }

            // has* devices get a full list of 1 to 25 or 30 and a limited list of 1 to 12 or 15;
            // the per-channel step below chooses between them by resolution.
            if(this.hasAlarmChannel || this.hasMotionCapability || this.hasPtzCapability) {
                int extendedFrame = 0;
                while(extendedFrame < (palMode != 0 ? 25 : 30)) {
                    OptionItem option = new OptionItem();
                    extendedFrame++;
                    option.text = "" + extendedFrame;
                    option.id = extendedFrame;
                    this.extendedFrameRateOptions.add(option);
                }

                int limitedFrame = 0;
                while(limitedFrame < (palMode != 0 ? 12 : 15)) {
                    OptionItem option = new OptionItem();
                    limitedFrame++;
                    option.text = "" + limitedFrame;
                    option.id = limitedFrame;
                    this.limitedFrameRateOptions.add(option);
                }
            }

            // A quarter of the maximum with integer division: 30 gives ids 1 to 7, and 25 gives 1
            // to 6.
            this.quarterFrameRateOptions = new ArrayList<>();
            int quarterFrame = 0;
            while(quarterFrame < (palMode != 0 ? this.caps.palMaxFrameRate : this.caps.ntscMaxFrameRate) / 4) {
                OptionItem option = new OptionItem();
                quarterFrame++;
                option.id = quarterFrame;
                option.text = "" + option.id;
                this.quarterFrameRateOptions.add(option);
            }

            // The budget is set before any recalcBitrateBudget call, which compares channel costs
            // against it.
            this.maxBitrateBudget = palMode != 0 ? this.caps.palResourceLimit : this.caps.ntscResourceLimit;
            // Mixed-resolution devices offer channels 0 to 3 a choice of 720P and 1080P and every
            // later channel only D1; other devices give each channel the shared list.
            for(int channel = 0; channel < this.session.channelCount; channel++) {
                if(this.session.getServerClient().isMixedResolution()) {
                    ArrayList<OptionItem> resolutions = new ArrayList<>();
                    if(channel < 4) {
                        OptionItem option = new OptionItem();
                        option.text = "720P";
                        option.id = 32;
                        resolutions.add(option);
                        OptionItem option1 = new OptionItem();
                        option1.text = "1080P";
                        option1.id = 16;
                        resolutions.add(option1);
                    } else {
                        OptionItem option = new OptionItem();
                        option.text = "D1";
                        option.id = 8;
                        resolutions.add(option);
                    }

                    this.channelResolutions[channel].setValues(resolutions);
                } else {
                    this.channelResolutions[channel].setValues(this.resolutionOptions);
                }

                this.channelFrameRates[channel].setValues(this.frameRateOptions);
                this.channelBitrateTypes[channel].setValues(this.bitrateTypeOptions);
                this.channelQualities[channel].setValues(this.qualityOptions);
                this.channelBitrates[channel].setValues(this.bitrateOptions);
            }

            // Stored settings are applied only when their count matches the channel count;
            // otherwise the drops keep their lists with nothing selected from the device.
            if(this.channelSettings != null && this.channelSettings.length == channelCount) {
                for(int channel = 0; channel < channelCount; channel++) {
                    if(this.session.getServerClient().isFrameRateLimited() && this.channelSettings[channel].resolution == 16) {
                        this.channelFrameRates[channel].setValues(this.limitedFrameRateOptions);
                    }

                    // On has* devices, resolution 16 gets the limited list and 32 or 64 the full
                    // list, except that a remote channel at 32 also gets the limited list.
                    if(this.hasAlarmChannel || this.hasMotionCapability || this.hasPtzCapability) {
                        if(this.channelSettings[channel].resolution == 16) {
                            this.channelFrameRates[channel].setValues(this.limitedFrameRateOptions);
                        }

                        if(this.channelSettings[channel].resolution == 32 || this.channelSettings[channel].resolution == 64) {
                            this.channelFrameRates[channel].setValues(this.extendedFrameRateOptions);
                            if(this.session.localChannelCount <= channel && this.channelSettings[channel].resolution == 32) {
                                this.channelFrameRates[channel].setValues(this.limitedFrameRateOptions);
                            }
                        }

                        // Remote channels are offered only the id-2 type. When group info exists,
                        // the group for this channel lists the resolutions, and the ability
                        // matching the stored resolution sets frame rates from 1 to its maximum
                        // and bitrates not above its maximum bitrate.
                        if(channel >= this.session.localChannelCount) {
                            this.channelBitrateTypes[channel].setValues(this.cbrOnlyOptions);
                            if(this.channelGroupInfos != null) {
                                for(int groupIndex = 0; groupIndex < this.channelGroupInfos.length; groupIndex++) {
                                    AlarmConfig group = this.channelGroupInfos[groupIndex];
                                    if(group.channel == channel) {
                                        ArrayList<OptionItem> resolutions = new ArrayList<>();
                                        for(int k = 0; k < group.abilities.length; k++) {
                                            ChannelAbilityItem ability = group.abilities[k];
                                            // Empty ability slots and those with resolution 0 are
                                            // skipped.
                                            if(ability != null && ability.resolution != 0) {
                                                OptionItem option = new OptionItem();
                                                option.text = this.resolutionName(ability.resolution);
                                                option.id = ability.resolution;
                                                resolutions.add(option);
                                                if(this.channelSettings[channel].resolution == ability.resolution) {
                                                    ArrayList<OptionItem> frameRates = new ArrayList<>();
                                                    ArrayList<OptionItem> bitrates = new ArrayList<>();
                                                    int abilityFrame = 0;
                                                    while(abilityFrame < ability.maxFrameRate) {
                                                        OptionItem frameOption = new OptionItem();
                                                        abilityFrame++;
                                                        frameOption.text = String.valueOf(abilityFrame);
                                                        frameOption.id = abilityFrame;
                                                        frameRates.add(frameOption);
                                                    }

                                                    // With a maxBitrate of 2048 and options of 512,
                                                    // 1024, 2048 and 4096 kbps, the first three are
                                                    // kept.
                                                    for(int b = 0; b < this.bitrateOptions.size(); b++) {
                                                        OptionItem bitrateOption = this.bitrateOptions.get(b);
                                                        if(bitrateOption.id <= ability.maxBitrate) {
                                                            bitrates.add(bitrateOption);
                                                        }
                                                    }

                                                    this.channelFrameRates[channel].setValues(frameRates);
                                                    this.channelBitrates[channel].setValues(bitrates);
                                                }
                                            }
                                        }

                                        // The group search stops at the first group for this
                                        // channel.
                                        this.channelResolutions[channel].setValues(resolutions);
                                        break;
                                    }
                                }
                            }
                        } else if(channel < this.session.localChannelCount && this.session.getServerClient().channelAbilitySupported) {
                            ChannelSetting[] limits = this.channelLimitsMap.get(channel);
                            ArrayList<OptionItem> resolutions = new ArrayList<>();
                            ArrayList<OptionItem> frameRates = new ArrayList<>();
                            ArrayList<OptionItem> bitrates = new ArrayList<>();
                            for(int k = 0; k < limits.length; k++) {
                                if(limits[k].resolution != 0) {
                                    OptionItem option = new OptionItem();
                                    option.text = this.resolutionName(limits[k].resolution);
                                    option.id = limits[k].resolution;
                                    resolutions.add(option);
                                    if(option.id == this.channelSettings[channel].resolution) {
                                        int limitFrame = 0;
                                        while(limitFrame < limits[k].maxFrameRate) {
                                            OptionItem frameOption = new OptionItem();
                                            limitFrame++;
                                            frameOption.text = String.valueOf(limitFrame);
                                            frameOption.id = limitFrame;
                                            frameRates.add(frameOption);
                                        }

                                        for(int b = 0; b < this.bitrateOptions.size(); b++) {
                                            OptionItem bitrateOption = this.bitrateOptions.get(b);
                                            if(bitrateOption.id <= limits[k].maxBitrate) {
                                                bitrates.add(bitrateOption);
                                            }
                                        }

                                        this.channelFrameRates[channel].setValues(frameRates);
                                        this.channelBitrates[channel].setValues(bitrates);
                                    }
                                }
                            }

                            this.channelResolutions[channel].setValues(resolutions);
                        }
                    }

                    // Encode type bit 1 unlocks the quality drop and bit 2 locks it; with neither
                    // bit set, the lock stays as created.
                    if(this.extendedMode) {
                        if((this.channelSettings[channel].encodeType & 1) == 1) {
                            this.channelQualities[channel].setTextEnabled(true);
                        } else if((this.channelSettings[channel].encodeType & 2) == 2) {
                            this.channelQualities[channel].setTextEnabled(false);
                        }
                    }

                    // Resolution is selected before refreshRateOptions may rebuild the frame list,
                    // and the stored frame rate is selected after it, so the stored rate is
                    // matched against the list for that resolution.
                    this.channelResolutions[channel].selectById(this.channelSettings[channel].resolution);
                    if(!this.hasAlarmChannel && !this.hasMotionCapability && !this.hasPtzCapability) {
                        this.refreshRateOptions(this.channelResolutions[channel], this.channelFrameRates[channel], channel);
                    }

                    // Type, frame rate, quality and bitrate come after the lists are final,
                    // because selectById picks from whatever list the drop holds at that moment.
                    this.channelBitrateTypes[channel].selectById(this.channelSettings[channel].encodeType);
                    this.channelFrameRates[channel].selectById(this.channelSettings[channel].frameRate);
                    this.channelQualities[channel].selectById(this.channelSettings[channel].quality);
                    this.channelBitrates[channel].selectById(this.channelSettings[channel].bitrate);
                }
            }

            // The all row starts at the capability defaults: the default resolution, the mode's
            // maximum frame rate and the last value of each caps list. Its frame list is then
            // fitted to that resolution.
            if(!this.session.getServerClient().isMixedResolution() && !this.hasAlarmChannel && !this.hasMotionCapability && !this.hasPtzCapability) {
                this.allChannelResolution.setValues(this.resolutionOptions);
                this.allChannelResolution.selectById(this.caps.defaultResolution);
                this.allChannelFrameRate.setValues(this.allFrameRateOptions);
                this.allChannelFrameRate.selectById(palMode != 0 ? this.caps.palMaxFrameRate : this.caps.ntscMaxFrameRate);
                this.allChannelBitrateType.setValues(this.bitrateTypeOptions);
                this.allChannelBitrateType.selectById(this.bitrateTypeCaps.get(this.bitrateTypeCaps.size() - 1).intValue());
                this.allChannelQuality.setValues(this.qualityOptions);
                this.allChannelQuality.selectById(this.qualityCaps.get(this.qualityCaps.size() - 1).intValue());
                this.allChannelBitrate.setValues(this.bitrateOptions);
                this.allChannelBitrate.selectById(this.bitrateCaps.get(this.bitrateCaps.size() - 1).intValue());
                this.refreshRateOptions(this.allChannelResolution, this.allChannelFrameRate, -1);
            }
        } else {
            // Extended-stream devices build each channel's resolution and frame-rate lists from
            // channelAbilities, checking only eight mask bits; that array must cover every
            // channel.
            if(this.caps != null) {
                this.maxBitrateBudget = palMode != 0 ? this.caps.palResourceLimit : this.caps.ntscResourceLimit;
                for(int channel = 0; channel < channelCount; channel++) {
                    ArrayList<OptionItem> resolutions = new ArrayList<>();
                    ArrayList<OptionItem> frameRates = new ArrayList<>();
                    if((this.channelAbilities[channel].resolutionMask & 1) == 1) {
                        OptionItem option = new OptionItem();
                        option.text = "QCIF";
                        option.id = 1;
                        resolutions.add(option);
                    }

                    if((this.channelAbilities[channel].resolutionMask & 2) == 2) {
                        OptionItem option = new OptionItem();
                        option.text = "CIF";
                        option.id = 2;
                        resolutions.add(option);
                    }

                    if((this.channelAbilities[channel].resolutionMask & 4) == 4) {
                        OptionItem option = new OptionItem();
                        option.text = "HD1";
                        option.id = 4;
                        resolutions.add(option);
                    }

                    if((this.channelAbilities[channel].resolutionMask & 8) == 8) {
                        OptionItem option = new OptionItem();
                        option.text = "D1";
                        option.id = 8;
                        resolutions.add(option);
                    }

                    if((this.channelAbilities[channel].resolutionMask & 0x20) == 32) {
                        OptionItem option = new OptionItem();
                        option.text = "720P";
                        option.id = 32;
                        resolutions.add(option);
                    }

                    if((this.channelAbilities[channel].resolutionMask & 0x40) == 64) {
                        OptionItem option = new OptionItem();
                        option.text = "960H";
                        option.id = 64;
                        resolutions.add(option);
                    }

                    if((this.channelAbilities[channel].resolutionMask & 0x10) == 16) {
                        OptionItem option = new OptionItem();
                        option.text = "1080P";
                        option.id = 16;
                        resolutions.add(option);
                    }

                    if((this.channelAbilities[channel].resolutionMask & 0x800) == 2048) {
                        OptionItem option = new OptionItem();
                        option.text = "3M";
                        option.id = 2048;
                        resolutions.add(option);
                    }

                    if(!this.extendedMode && channelCount >= 16) {
                        resolutions.clear();
                        if((this.channelAbilities[channel].resolutionMask & 2) == 2) {
                            OptionItem option = new OptionItem();
                            option.text = "CIF";
                            option.id = 2;
                            resolutions.add(option);
                        }
                    }

                    int frame = 0;
                    while(frame < (palMode != 0 ? this.caps.palMaxFrameRate : this.caps.ntscMaxFrameRate)) {
                        OptionItem option = new OptionItem();
                        frame++;
                        option.text = "" + frame;
                        option.id = frame;
                        frameRates.add(option);
                        // Channel 0's rates 1 to 15 are added to the limited list once, for later
                        // use with resolution 16.
                        if(channel == 0 && frame <= 15) {
                            this.limitedFrameRateOptions.add(option);
                        }
                    }

                    // Quality lock follows the encode type bits as in the other branch, but from
                    // recordSettings.
                    if(this.extendedMode && this.recordSettings != null) {
                        if((this.recordSettings[channel].encodeType & 1) == 1) {
                            this.channelQualities[channel].setTextEnabled(true);
                        } else if((this.recordSettings[channel].encodeType & 2) == 2) {
                            this.channelQualities[channel].setTextEnabled(false);
                        }
                    }

                    this.channelResolutions[channel].setValues(resolutions);
                    this.channelFrameRates[channel].setValues(frameRates);
                    this.channelBitrateTypes[channel].setValues(this.bitrateTypeOptions);
                    this.channelQualities[channel].setValues(this.qualityOptions);
                    this.channelBitrates[channel].setValues(this.bitrateOptions);
                }
            }

            // Each channel's bitrate list is rebuilt for its selected resolution by
            // buildBitrateOptions before the stored bitrate is selected, so the pick is matched
            // against the list for that resolution.
            if(this.recordSettings != null) {
                for(int channel = 0; channel < channelCount; channel++) {
                    this.channelResolutions[channel].selectById(this.recordSettings[channel].resolution);
                    this.refreshRateOptions(this.channelResolutions[channel], this.channelFrameRates[channel], channel);
                    this.channelBitrateTypes[channel].selectById(this.recordSettings[channel].encodeType);
                    this.channelFrameRates[channel].selectById(this.recordSettings[channel].frameRate);
                    // The limited list replaces the frame list after the stored rate was selected,
                    // so that selection was made from the full list.
                    if(this.session.getServerClient().isFrameRateLimited() && this.recordSettings[channel].resolution == 16) {
                        this.channelFrameRates[channel].setValues(this.limitedFrameRateOptions);
                    }

                    if(this.extendedMode) {
                        if((this.recordSettings[channel].encodeType & 1) == 1) {
                            this.channelQualities[channel].setTextEnabled(true);
                        } else if((this.recordSettings[channel].encodeType & 2) == 2) {
                            this.channelQualities[channel].setTextEnabled(false);
                        }
                    }

                    this.channelBitrates[channel].setValues(this.buildBitrateOptions(this.channelResolutions[channel].getSelectedId()));
                    this.channelQualities[channel].selectById(this.recordSettings[channel].quality);
                    this.channelBitrates[channel].selectById(this.recordSettings[channel].bitrate);
                }
            }
        }

        // On has* devices, local resolutions can be changed only with channel-ability support, and
        // the default button is disabled.
        if(this.hasAlarmChannel || this.hasMotionCapability || this.hasPtzCapability) {
            for(int channel = 0; channel < this.session.localChannelCount; channel++) {
                if(this.session.getServerClient().channelAbilitySupported) {
                    this.channelResolutions[channel].setTextEnabled(true);
                } else {
                    this.channelResolutions[channel].setTextEnabled(false);
                }
            }

            this.setDefaultEnabled(false);
        }

        // Fills the resource tip at once. Channel 0 is the one whose frame rate is lowered if the
        // stored settings already exceed the budget.
        if(this.session.getServerClient().showsResourceTip()) {
            this.recalcBitrateBudget(0, false);
        }

        this.hideLoading(this);
        // The panel is added only after it is complete, then slides in from the right.
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), com.seldefen.network.R.anim.right_in_for_view);
        this.mainPanel.startAnimation(animation);
        this.addView(this.mainPanel, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, this.pageHeight, 0, 0));
    }

    /**
     * Shows the unused budget and each channel's even share of it. E.g. max 480 and total 400 show
     * 80 and 80 / 16 = 5 on 16 channels. Returns at once on devices without the resource tip.
     */
    private void updateResourceTip(int max, int total) {
        if(!this.session.getServerClient().showsResourceTip()) {
            return;
        }

        int noUsedBitrate = max - total;
        this.resourceTipText.setText(this.getContext().getString(com.seldefen.network.R.string.Configure_Record_Resource_Tip) + noUsedBitrate + this.getContext().getString(com.seldefen.network.R.string.No_Use_channel_Resouce) + noUsedBitrate / this.session.channelCount);
    }

    /**
     * Brings tab id 0's drops in line with channel states reported by the device, matching list
     * position to channel index. A changed resolution first reloads that channel's frame-rate and
     * bitrate lists through refreshChannelOptions, so the reported rate and bitrate are chosen
     * from the lists for the new resolution. The list must not be longer than the drop arrays.
     */
    private void applyChannelStatus(ArrayList<ChannelState> states) {
        for(int i = 0; i < states.size(); ++i) {
            ChannelState cur = states.get(i);
            if(cur.resolution != this.channelResolutions[i].getSelectedId()) {
                this.channelResolutions[i].selectById(cur.resolution);
                this.refreshChannelOptions(i);
            }

            if(cur.frameRate != this.channelFrameRates[i].getSelectedId()) {
                this.channelFrameRates[i].selectById(cur.frameRate);
            }

            if(cur.bitrate != this.channelBitrates[i].getSelectedId()) {
                this.channelBitrates[i].selectById(cur.bitrate);
            }
        }
    }

    // Resource units a channel uses: frame rate weighted by resolution.
    private void recalcBitrateBudget(int channel, boolean forAll) {
        // Single-channel mode keeps the changed channel's cost apart from the sum of the others,
        // so that any excess is charged to that channel alone.
        if(!forAll) {
            int usedBitrateBudget = 0;
            int channelCost = 0;

            for(int i = 0; i < this.session.channelCount; ++i) {
                if(i == channel) {
                    switch(this.channelResolutions[i].getSelectedId()) {
                        case 1:
                            channelCost += this.channelFrameRates[i].getSelectedId() / 4;
                            break;
                        case 2:
                            channelCost += this.channelFrameRates[i].getSelectedId();
                            break;
                        case 4:
                            channelCost += this.channelFrameRates[i].getSelectedId() * 2;
                            break;
                        case 8:
                            channelCost += this.channelFrameRates[i].getSelectedId() * 4;
                            break;
                        case 16:
                            channelCost += this.channelFrameRates[i].getSelectedId() * 8;
                            break;
                        case 32:
                            channelCost += this.channelFrameRates[i].getSelectedId() * 2;
                            break;
                        case 64:
                            channelCost += this.channelFrameRates[i].getSelectedId() * 8;
                            break;
                        default:
                            break;
                    }
                } else {
                    switch(this.channelResolutions[i].getSelectedId()) {
                        case 1:
                            usedBitrateBudget += this.channelFrameRates[i].getSelectedId() / 4;
                            break;
                        case 2:
                            usedBitrateBudget += this.channelFrameRates[i].getSelectedId();
                            break;
                        case 4:
                            usedBitrateBudget += this.channelFrameRates[i].getSelectedId() * 2;
                            break;
                        case 8:
                            usedBitrateBudget += this.channelFrameRates[i].getSelectedId() * 4;
                            break;
                        case 16:
                            usedBitrateBudget += this.channelFrameRates[i].getSelectedId() * 8;
                            break;
                        case 32:
                            usedBitrateBudget += this.channelFrameRates[i].getSelectedId() * 2;
                            break;
                        case 64:
                            usedBitrateBudget += this.channelFrameRates[i].getSelectedId() * 8;
                            break;
                        default:
                            break;
                    }
                }
            }

            // Over budget, the channel's frame rate becomes what the remaining units buy at its
            // resolution. E.g. a budget of 400 with 360 used elsewhere leaves 40; at resolution 8,
            // four units per frame, that is 40 / 4 = 10 fps, selected with a toast. An unknown
            // resolution gives rate 0.
            if(channelCost + usedBitrateBudget > this.maxBitrateBudget) {
                int value = this.maxBitrateBudget - usedBitrateBudget;
                int rate;
                switch(this.channelResolutions[channel].getSelectedId()) {
                    case 1:
                        rate = value * 4 + 0;
                        break;
                    case 2:
                        rate = value + 0;
                        break;
                    case 4:
                        rate = value / 2 + 0;
                        break;
                    case 8:
                        rate = value / 4 + 0;
                        break;
                    case 16:
                        rate = value / 8 + 0;
                        break;
                    case 32:
                        rate = value / 2 + 0;
                        break;
                    case 64:
                        rate = value / 8 + 0;
                        break;
                    default:
                        rate = 0;
                        break;
                }

                this.channelFrameRates[channel].selectById(rate);
                this.showToast(this.getContext(), this.getContext().getResources().getString(com.seldefen.network.R.string.Configure_Record_Alert_AutoChange));
            }

            // The total is summed again after any clamping, so the tip shows the final selection.
            int totalBitrateBudget = 0;
            for(int i = 0; i < this.session.channelCount; ++i) {
                switch(this.channelResolutions[i].getSelectedId()) {
                    case 1:
                        totalBitrateBudget += this.channelFrameRates[i].getSelectedId() / 4;
                        break;
                    case 2:
                        totalBitrateBudget += this.channelFrameRates[i].getSelectedId();
                        break;
                    case 4:
                        totalBitrateBudget += this.channelFrameRates[i].getSelectedId() * 2;
                        break;
                    case 8:
                        totalBitrateBudget += this.channelFrameRates[i].getSelectedId() * 4;
                        break;
                    case 16:
                        totalBitrateBudget += this.channelFrameRates[i].getSelectedId() * 8;
                        break;
                    case 32:
                        totalBitrateBudget += this.channelFrameRates[i].getSelectedId() * 2;
                        break;
                    case 64:
                        totalBitrateBudget += this.channelFrameRates[i].getSelectedId() * 8;
                        break;
                    default:
                        break;
                }
            }

            this.updateResourceTip(this.maxBitrateBudget, totalBitrateBudget);
        } else {
            // All-row mode skips mixed-resolution devices entirely, with no check and no tip
            // update.
            if(this.session.getServerClient().isMixedResolution()) {
                return;
            }

            // Each channel gets an equal share, e.g. 400 / 16 = 25 units, which at resolution 8
            // allows 25 / 4 = 6 fps. A higher all-row rate is lowered to that limit.
            int perChannelBudget = this.maxBitrateBudget / this.session.channelCount;
            int maxRate;
            switch(this.allChannelResolution.getSelectedId()) {
                case 1:
                    maxRate = perChannelBudget * 4 + 0;
                    break;
                case 2:
                    maxRate = perChannelBudget + 0;
                    break;
                case 4:
                    maxRate = perChannelBudget / 2 + 0;
                    break;
                case 8:
                    maxRate = perChannelBudget / 4 + 0;
                    break;
                case 16:
                    maxRate = perChannelBudget / 8 + 0;
                    break;
                case 32:
                    maxRate = perChannelBudget / 2 + 0;
                    break;
                case 64:
                    maxRate = perChannelBudget / 8 + 0;
                    break;
                default:
                    maxRate = 0;
                    break;
            }

            if(this.allChannelFrameRate.getSelectedId() > maxRate) {
                this.allChannelFrameRate.selectById(maxRate);
                this.showToast(this.getContext(), this.getContext().getResources().getString(com.seldefen.network.R.string.Configure_Record_Alert_AutoChange));
            }

            int usedBitrateBudget = 0;
            switch(this.allChannelResolution.getSelectedId()) {
                case 1:
                    usedBitrateBudget = 0 + this.allChannelFrameRate.getSelectedId() / 4;
                    break;
                case 2:
                    usedBitrateBudget = 0 + this.allChannelFrameRate.getSelectedId();
                    break;
                case 4:
                    usedBitrateBudget = 0 + this.allChannelFrameRate.getSelectedId() * 2;
                    break;
                case 8:
                    usedBitrateBudget = 0 + this.allChannelFrameRate.getSelectedId() * 4;
                    break;
                case 16:
                    usedBitrateBudget = 0 + this.allChannelFrameRate.getSelectedId() * 8;
                    break;
                case 32:
                    usedBitrateBudget = 0 + this.allChannelFrameRate.getSelectedId() * 2;
                    break;
                case 64:
                    usedBitrateBudget = 0 + this.allChannelFrameRate.getSelectedId() * 8;
                    break;
                default:
                    break;
            }

            // Every channel uses the all-row values, so the total is one channel's cost times the
            // count, e.g. 6 * 4 * 16 = 384.
            int totalBitrateBudget = usedBitrateBudget * this.session.channelCount;
            this.updateResourceTip(this.maxBitrateBudget, totalBitrateBudget);
        }
    }

    /**
     * Swaps editability between the per-channel controls and the all row of the given tab.
     * isEnabled is the master switch state: when it is on, the per-channel controls lock and the
     * all row unlocks, and when it is off the reverse happens. The restore methods call it with
     * false to return to per-channel editing.
     */
    private void setTabEnabled(int tabIdx, boolean isEnabled) {
        int i = 0;
        if(tabIdx == 0) {
            for(int channel = 0; channel < this.session.channelCount; ++channel) {
                this.channelBitrates[channel].setTextEnabled(!isEnabled);
                this.channelBitrateTypes[channel].setTextEnabled(!isEnabled);
                this.channelResolutions[channel].setTextEnabled(!isEnabled);
                this.channelFrameRates[channel].setTextEnabled(!isEnabled);
                // Quality stays editable only when the encode type id is 1; any other type locks
                // it.
                if(this.channelBitrateTypes[channel].getSelectedId() == 1) {
                    this.channelQualities[channel].setTextEnabled(!isEnabled);
                } else {
                    this.channelQualities[channel].setTextEnabled(false);
                }

                // Without extended mode, resolution and quality stay locked whatever the switch
                // says.
                if(!this.extendedMode) {
                    this.channelResolutions[channel].setTextEnabled(false);
                    this.channelQualities[channel].setTextEnabled(false);
                }
            }

            // The all-row drops exist only under these conditions, the same ones buildRecordPanel
            // checks.
            if(!this.session.getServerClient().isMixedResolution() && !this.useExtendedStreams && !this.hasAlarmChannel && !this.hasMotionCapability && !this.hasPtzCapability) {
                this.allChannelBitrate.setTextEnabled(isEnabled);
                this.allChannelBitrateType.setTextEnabled(isEnabled);
                this.allChannelFrameRate.setTextEnabled(isEnabled);
                this.allChannelResolution.setTextEnabled(isEnabled);
                if(this.allChannelBitrateType.getSelectedId() == 1) {
                    this.allChannelQuality.setTextEnabled(isEnabled);
                } else {
                    this.allChannelQuality.setTextEnabled(false);
                }
            }
        } else if(tabIdx == 1) {
            for(; i < this.session.channelCount; ++i) {
                this.channelRecordSwitches[i].setEnabled(!isEnabled);
                // Only channels below the audio count whose switch exists are changed, because
                // channelAudioSwitches can have null slots.
                if(i < this.session.audioChannelCount && this.channelAudioSwitches[i] != null) {
                    this.channelAudioSwitches[i].setEnabled(!isEnabled);
                }

                this.channelPreRecordTimes[i].setTextEnabled(!isEnabled);
                this.channelPostRecordTimes[i].setTextEnabled(!isEnabled);
                this.channelExpireTimes[i].setTextEnabled(!isEnabled);
            }

            this.allRecordSwitch.setEnabled(isEnabled);
            this.allAudioSwitch.setEnabled(isEnabled);
            this.preRecordTimeDrop.setTextEnabled(isEnabled);
            this.postRecordTimeDrop.setTextEnabled(isEnabled);
            this.expireTimeDrop.setTextEnabled(isEnabled);
        } else if(tabIdx == 2) {
            // -7829368 is the value of Color.GRAY and -16777216 that of Color.BLACK; locked labels
            // are greyed.
            int textColor;
            while(true) {
                int channelCount = this.session.channelCount;
                textColor = -16777216;
                if(i >= channelCount) {
                    break;
                }

                this.channelMotionSwitches[i].setEnabled(!isEnabled);
                this.channelMotionSetLabels[i].setEnabled(!isEnabled);
                this.channelMotionSetLabels[i].setTextColor(isEnabled ? -7829368 : -16777216);
                this.channelAlarmSwitches[i].setEnabled(!isEnabled);
                this.channelAlarmSetLabels[i].setEnabled(!isEnabled);
                TextView label = this.channelAlarmSetLabels[i];
                if(isEnabled) {
                    textColor = -7829368;
                }

                label.setTextColor(textColor);
                i++;
            }

            // The loop's final check leaves textColor at black, so the second all-row label, like
            // the first, is black while the all row is on and grey otherwise. Disabled labels
            // ignore taps, so all-row labels open the editor only while the toggle is on.
            this.allMotionSwitch.setEnabled(isEnabled);
            this.motionSetLabelFirst.setEnabled(isEnabled);
            this.motionSetLabelFirst.setTextColor(isEnabled ? -16777216 : -7829368);
            this.allAlarmSwitch.setEnabled(isEnabled);
            this.motionSetLabelSecond.setEnabled(isEnabled);
            this.motionSetLabelSecond.setTextColor(!isEnabled ? -7829368 : textColor);
        }
    }

    // Drop view tags: 2000+ bitrate type, 2100+ resolution, 2200+ frame rate, 2300+ bitrate;
    // 1999, 2099, 2199 and 2299 are the matching "all channels" drops.
    private void onItemSelected(int itemTag) {
        // Bitrate type picks: in extended mode, the id-2 type locks quality and any other type
        // unlocks it.
        if(itemTag >= 2000 && itemTag <= this.session.channelCount + 2000) {
            if(this.extendedMode) {
                DropView[] bitrateTypes = this.channelBitrateTypes;
                int channel = itemTag - 2000;
                if(bitrateTypes[channel].getSelectedId() == 2) {
                    this.channelQualities[channel].setTextEnabled(false);
                } else {
                    this.channelQualities[channel].setTextEnabled(true);
                }
            }
        } else if(itemTag == 1999) {
            // The all-row type follows the same quality rule, except on mixed-resolution devices.
            if(!this.session.getServerClient().isMixedResolution()) {
                if(this.allChannelBitrateType.getSelectedId() == 2) {
                    this.allChannelQuality.setTextEnabled(false);
                } else {
                    this.allChannelQuality.setTextEnabled(true);
                }
            }
        } else if(itemTag >= 2200 && itemTag <= this.session.channelCount + 2200) {
            // Frame-rate picks: on channel-state devices, a channel the device itself has is sent
            // at once; otherwise plain devices re-check the shared budget.
            int channel = itemTag - 2200;
            // A null device entry means no channel-state push for this pick.
            DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDeviceByClient(this.session.getServerClient());
            if(this.session.getServerClient().channelStateSupported && deviceInfo != null && deviceInfo.channelCount > channel) {
                this.sendRecordConfig(channel, false);
            } else if(!this.hasMotionCapability && !this.hasAlarmChannel && !this.hasPtzCapability) {
                this.recalcBitrateBudget(channel, false);
            }
        } else if(itemTag == 2199) {
            DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDeviceByClient(this.session.getServerClient());
            if(this.session.getServerClient().channelStateSupported && deviceInfo != null) {
                this.sendRecordConfig(-1, true);
            } else {
                // The first argument is ignored in all-row mode; only the all-row drops are read.
                this.recalcBitrateBudget(itemTag, true);
            }
        } else if(itemTag == 2099) {
            DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDeviceByClient(this.session.getServerClient());
            if(this.session.getServerClient().channelStateSupported && deviceInfo != null) {
                this.sendRecordConfig(-1, true);
            } else {
                // Without channel-state support, an all-row resolution pick rebuilds the all-row
                // frame list, re-checks the budget and, when toBitrateKbps knows the resolution,
                // selects its default bitrate, e.g. 1536 for resolution 8.
                this.refreshRateOptions(this.allChannelResolution, this.allChannelFrameRate, -1);
                this.recalcBitrateBudget(itemTag, true);
                int bitrate = this.toBitrateKbps(this.allChannelResolution.getSelectedId());
                if(bitrate != -1) {
                    this.allChannelBitrate.selectById(bitrate);
                }
            }
        } else if(itemTag >= 2100 && itemTag < this.session.channelCount + 2100) {
            int channel = itemTag - 2100;
            DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDeviceByClient(this.session.getServerClient());
            // Plain devices rebuild the frame list and re-check the budget, then replace the
            // bitrate list for the new resolution before selecting its default rate; setValues
            // comes first so the default is looked up in the new list.
            if(!this.hasMotionCapability && !this.hasAlarmChannel && !this.hasPtzCapability) {
                this.refreshRateOptions(this.channelResolutions[channel], this.channelFrameRates[channel], channel);
                this.recalcBitrateBudget(channel, false);
                int bitrate = this.toBitrateKbps(this.channelResolutions[channel].getSelectedId());
                if(bitrate != -1) {
                    this.channelBitrates[channel].setValues(this.buildBitrateOptions(this.channelResolutions[channel].getSelectedId()));
                    this.channelBitrates[channel].selectById(bitrate);
                }
            } else if(channel >= this.session.localChannelCount && this.channelGroupInfos != null) {
                int groupIndex = 0;
                while(groupIndex < this.channelGroupInfos.length) {
                    AlarmConfig group = this.channelGroupInfos[groupIndex];
                    if(group.channel != channel) {
                        groupIndex++;
                        continue;
                    }

                    for(int k = 0; k < group.abilities.length; k++) {
                        ChannelAbilityItem ability = group.abilities[k];
                        if(ability != null && ability.resolution != 0 && this.channelResolutions[channel].getSelectedId() == ability.resolution) {
                            ArrayList<OptionItem> frameRates = new ArrayList<>();
                            ArrayList<OptionItem> bitrates = new ArrayList<>();
                            int frame = 0;
                            while(frame < ability.maxFrameRate) {
                                OptionItem option = new OptionItem();
                                frame++;
                                option.text = String.valueOf(frame);
                                option.id = frame;
                                frameRates.add(option);
                            }

                            for(int b = 0; b < this.bitrateOptions.size(); b++) {
                                OptionItem option = this.bitrateOptions.get(b);
                                if(option.id <= ability.maxBitrate) {
                                    bitrates.add(option);
                                }
                            }

                            this.channelFrameRates[channel].setValues(frameRates);
                            this.channelFrameRates[channel].selectById(frameRates.get(frameRates.size() - 1).id);
                            this.channelBitrates[channel].setValues(bitrates);
                        }
                    }
                    break;
                }

                int bitrate = this.toBitrateKbps(this.channelResolutions[channel].getSelectedId());
                if(bitrate != -1) {
                    this.channelBitrates[channel].selectById(bitrate);
                }
            } else if(this.channelLimitsMap != null && channel < this.session.localChannelCount) {
                this.refreshChannelOptions(channel);
            }

            // After any of these, channel-state devices receive the new settings for channels the
            // device itself has.
            if(this.session.getServerClient().channelStateSupported && deviceInfo != null && deviceInfo.channelCount > channel) {
                this.sendRecordConfig(channel, false);
            }
        } else if(itemTag == 2299) {
            DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDeviceByClient(this.session.getServerClient());
            if(this.session.getServerClient().channelStateSupported && deviceInfo != null) {
                this.sendRecordConfig(-1, true);
            }
        } else if(itemTag >= 2300 && itemTag < this.session.channelCount + 2300) {
            int channel = itemTag - 2300;
            DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDeviceByClient(this.session.getServerClient());
            // Bitrate picks: on channel-state devices, device channels are sent at once. Channels
            // beyond the device's count are clamped to their channelAlarmLimits entry, e.g.
            // channel 10 on an 8-channel device uses entry 2.
            if(this.session.getServerClient().channelStateSupported && deviceInfo != null && deviceInfo.channelCount > channel) {
                this.sendRecordConfig(channel, false);
            } else if(deviceInfo != null && deviceInfo.channelCount <= channel) {
                this.clampMaxBitrate(channel - deviceInfo.channelCount, this.channelBitrates[channel]);
            }
        }
    }

    /**
     * Rebuilds one local channel's frame-rate and bitrate lists from the first channelLimitsMap
     * entry whose resolution matches the selected one. It then selects the highest bitrate, and
     * the highest frame rate if none is selected (id 0). With no limits for the channel it returns
     * without change.
     */
    private void refreshChannelOptions(int channelIndex) {
        ChannelSetting[] channelLimits = this.channelLimitsMap != null ? this.channelLimitsMap.get(channelIndex) : null;
        if(channelLimits == null) {
            return;
        }

        ArrayList<OptionItem> dropFrameRates = new ArrayList<>();
        ArrayList<OptionItem> dropBitrates = new ArrayList<>();
        int bitrateIndex = 0;
        int limitIndex = 0;
        while(limitIndex < channelLimits.length) {
            // Entries with resolution 0 are skipped, as are those for other resolutions.
            if(channelLimits[limitIndex].resolution == 0 || channelLimits[limitIndex].resolution != this.channelResolutions[channelIndex].getSelectedId()) {
                limitIndex++;
                continue;
            }

            int frame = 0;
            while(frame < channelLimits[limitIndex].maxFrameRate) {
                OptionItem option = new OptionItem();
                frame++;
                option.text = String.valueOf(frame);
                option.id = frame;
                dropFrameRates.add(option);
            }

            // Bitrates keep bitrateOptions' order, so the last kept option is the largest one not
            // above the limit.
            for(; bitrateIndex < this.bitrateOptions.size(); bitrateIndex++) {
                OptionItem option = this.bitrateOptions.get(bitrateIndex);
                if(option.id <= channelLimits[limitIndex].maxBitrate) {
                    dropBitrates.add(option);
                }
            }

            this.channelFrameRates[channelIndex].setValues(dropFrameRates);
            this.channelBitrates[channelIndex].setValues(dropBitrates);
            break;
        }

        // An empty bitrate list, meaning no matching entry or nothing under the limit, leaves the
        // selection alone.
        if(!dropBitrates.isEmpty()) {
            this.channelBitrates[channelIndex].selectById(dropBitrates.get(dropBitrates.size() - 1).id);
        }

        if(this.channelFrameRates[channelIndex].getSelectedId() == 0 && !dropFrameRates.isEmpty()) {
            this.channelFrameRates[channelIndex].selectById(dropFrameRates.get(dropFrameRates.size() - 1).id);
        }
    }

    /**
     * Sends every device channel's resolution, frame rate and bitrate as one list under id 1550.
     * When isAll is set, each channel takes the all-row values. channelIdx names the changed
     * channel, or -1 for the all row. Handler message 3, which applies a state list from onRaw,
     * hides the loading view shown here.
     */
    public void sendRecordConfig(int channelIdx, boolean isAll) {
        this.hideLoading(this);
        this.showLoading(this.getContext(), this, this.pageWidth, this.pageHeight, 0, 0);
        DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDeviceByClient(this.session.getServerClient());
        if(deviceInfo == null) {
            return;
        }

        ArrayList<ChannelState> records = new ArrayList<>();

        // The list length is the device's channel count, which can be smaller than the table's.
        for(int setting = 0; setting < deviceInfo.channelCount; ++setting) {
            ChannelState cur = new ChannelState();
            if(isAll) {
                cur.resolution = this.allChannelResolution.getSelectedId();
                cur.frameRate = (short) this.allChannelFrameRate.getSelectedId();
                cur.bitrate = (short) this.allChannelBitrate.getSelectedId();
            } else {
                cur.resolution = this.channelResolutions[setting].getSelectedId();
                cur.frameRate = (short) this.channelFrameRates[setting].getSelectedId();
                cur.bitrate = (short) this.channelBitrates[setting].getSelectedId();
            }

            records.add(cur);
        }

        if(this.session != null) {
            this.session.sendChannelStates(1550, channelIdx, records);
        }

        records.clear();
    }

    /**
     * Lowers a channel's bitrate pick to the limit in channelAlarmLimits[index], but only when
     * that entry exists and its limitMode is 1. E.g. a limit of 2048 and a pick of 4096 selects
     * 2048 with a toast.
     */
    private void clampMaxBitrate(int index, DropView bitrate) {
        if(this.channelAlarmLimits != null && this.channelAlarmLimits.length > index && this.channelAlarmLimits[index] != null) {
            if(this.channelAlarmLimits[index].limitMode != 1) {
                return;
            }

            if(bitrate.getSelectedId() > this.channelAlarmLimits[index].maxBitrate) {
                ToastUtil.show(this.getContext().getString(com.seldefen.network.R.string.Configure_Record_Alert_AutoChange));
                bitrate.selectById(this.channelAlarmLimits[index].maxBitrate);
            }
        }
    }

    /**
     * Returns the bitrate options for a resolution id. With extended streams it lists every
     * non-zero level of every streamBitrateInfos entry for that resolution. Otherwise it filters
     * bitrateOptions to a range chosen by the highest-priority resolution bit: 0x10 gives 512 to
     * 12288, 0x20 512 to 6144, 0x40 512 to 2560, 8 or 4 up to 2048, 2 up to 1536, and anything
     * else only 0.
     */
    ArrayList<OptionItem> buildBitrateOptions(int resolution) {
        ArrayList<OptionItem> bitrateItems = new ArrayList<>();
        boolean useExtendedStreams = this.useExtendedStreams;
        int index = 0;
        if(useExtendedStreams) {
            // Several entries for the same resolution all add their levels, in array order.
            for(int i = 0; i < this.streamBitrateInfos.length; i++) {
                StreamBitrateInfo bitrateInfo = this.streamBitrateInfos[i];
                if(bitrateInfo.resolution == resolution) {
                    for(int k = 0; k < bitrateInfo.bitrates.length; k++) {
                        int bitrateLevel = bitrateInfo.bitrates[k];
                        if(bitrateLevel != 0) {
                            OptionItem record = new OptionItem();
                            record.id = bitrateLevel;
                            record.text = bitrateLevel + "kbps";
                            bitrateItems.add(record);
                        }
                    }
                }
            }
        } else {
            int minBitrate = 512;
            int maxBitrate;
            if((resolution & 0x10) != 0) {
                maxBitrate = 12288;
            } else if((resolution & 0x20) != 0) {
                maxBitrate = 6144;
            } else if((resolution & 0x40) != 0) {
                maxBitrate = 2560;
            } else {
                // Example: resolution 4 keeps options from 0 to 2048 kbps, and resolution 2 those
                // from 0 to 1536.
                maxBitrate = (resolution & 8) == 0 && (resolution & 4) == 0 ? (resolution & 2) != 0 ? 1536 : 0 : 2048;
                minBitrate = 0;
            }

            for(; index < this.bitrateOptions.size(); index++) {
                OptionItem option = this.bitrateOptions.get(index);
                if(option != null && option.id >= minBitrate && option.id <= maxBitrate) {
                    bitrateItems.add(option);
                }
            }
        }

        return bitrateItems;
    }

    /**
     * Refills tab id 0's existing drops from the latest parsed settings after a default or
     * repeated load. It uses the same order as buildRecordPanel, so frame rates are picked from
     * the list for their resolution. It then turns the all switch off and returns editing to the
     * per-channel controls.
     */
    private void restoreRecordValues() {
        int channelCount = this.session.channelCount;
        if(!this.useExtendedStreams) {
            if(this.channelSettings != null && this.channelSettings.length == channelCount) {
                for(int channel = 0; channel < channelCount; ++channel) {
                    this.channelResolutions[channel].selectById(this.channelSettings[channel].resolution);
                    this.refreshRateOptions(this.channelResolutions[channel], this.channelFrameRates[channel], channel);
                    this.channelBitrateTypes[channel].selectById(this.channelSettings[channel].encodeType);
                    this.channelFrameRates[channel].selectById(this.channelSettings[channel].frameRate);
                    if(this.extendedMode) {
                        if((this.channelSettings[channel].encodeType & 1) == 1) {
                            this.channelQualities[channel].setTextEnabled(true);
                        } else if((this.channelSettings[channel].encodeType & 2) == 2) {
                            this.channelQualities[channel].setTextEnabled(false);
                        }
                    }

                    this.channelQualities[channel].selectById(this.channelSettings[channel].quality);
                    this.channelBitrates[channel].selectById(this.channelSettings[channel].bitrate);
                }
            }
        } else if(this.recordSettings != null && this.recordSettings.length == channelCount) {
            for(int channel = 0; channel < channelCount; ++channel) {
                this.channelResolutions[channel].selectById(this.recordSettings[channel].resolution);
                this.refreshRateOptions(this.channelResolutions[channel], this.channelFrameRates[channel], channel);
                this.channelBitrateTypes[channel].selectById(this.recordSettings[channel].encodeType);
                this.channelFrameRates[channel].selectById(this.recordSettings[channel].frameRate);
                if(this.extendedMode) {
                    if((this.recordSettings[channel].encodeType & 1) == 1) {
                        this.channelQualities[channel].setTextEnabled(true);
                    } else if((this.recordSettings[channel].encodeType & 2) == 2) {
                        this.channelQualities[channel].setTextEnabled(false);
                    }
                }

                this.channelQualities[channel].selectById(this.recordSettings[channel].quality);
                this.channelBitrates[channel].selectById(this.recordSettings[channel].bitrate);
            }
        }

        // Unlike the build, local resolutions are always locked here on has* devices.
        if(this.hasAlarmChannel || this.hasMotionCapability || this.hasPtzCapability) {
            for(int channel = 0; channel < this.session.localChannelCount; ++channel) {
                this.channelResolutions[channel].setTextEnabled(false);
            }

            this.setDefaultEnabled(false);
        }

        if(this.session.getServerClient().showsResourceTip()) {
            this.recalcBitrateBudget(0, false);
        }

        if(this.allChannelSwitch != null) {
            this.allChannelSwitch.setChecked(false);
        }

        this.setTabEnabled(this.currentTab, false);
        this.hideLoading(this);
    }

    /**
     * Packs tab id 0 into one save packet: a header with one item of type 3, one entry describing
     * packetChannelCount elements, then the elements. has* devices send entry 1034 in
     * ChannelSettingV2 layout and other devices entry 1025 in ChannelParams layout. With the all
     * switch on, every element copies the all row.
     */
    private void sendRecordSettings() {
        boolean useExtSettings = this.hasMotionCapability || this.hasAlarmChannel || this.hasPtzCapability;
        int channelCount = this.packetChannelCount;
        PacketHeader header = new PacketHeader();
        header.headerLength = PacketHeader.size();
        header.itemCount = 1;
        header.type = 3;
        ChannelEntry channelEntry = new ChannelEntry();
        channelEntry.id = (short)(useExtSettings ? 1034 : 1025);
        channelEntry.count = (short) channelCount;
        channelEntry.elementSize = (short)(useExtSettings ? ChannelSettingV2.size() : ChannelParams.size());
        channelEntry.length = channelEntry.count * channelEntry.elementSize;
        // E.g. 16 elements of size S make a packet of header size + entry size + 16 * S bytes.
        int packetSize = PacketHeader.size() + ChannelEntry.size() + channelEntry.length;
        byte[] packet = new byte[packetSize];
        // Each PacketCodec.write returns the offset after what it wrote, so chaining places the
        // entry right after the header and the elements after the entry.
        int dstPos = PacketCodec.write(channelEntry, packet, PacketCodec.write(header, packet, 0));
        boolean isAll;
        if(this.allChannelSwitch == null) {
            isAll = false;
        } else {
            isAll = this.allChannelSwitch.isChecked();
        }

        for(int i = 0; i < channelCount; ++i) {
            if(useExtSettings) {
                ChannelSettingV2 setting = new ChannelSettingV2();
                setting.resolution = (isAll ? this.allChannelResolution : this.channelResolutions[i]).getSelectedId();
                setting.frameRate = (short)(isAll ? this.allChannelFrameRate : this.channelFrameRates[i]).getSelectedId();
                setting.encodeType = (byte)(isAll ? this.allChannelBitrateType : this.channelBitrateTypes[i]).getSelectedId();
                setting.quality = (byte)(isAll ? this.allChannelQuality : this.channelQualities[i]).getSelectedId();
                setting.bitrate = (isAll ? this.allChannelBitrate : this.channelBitrates[i]).getSelectedId();
                setting.reserved = 0;
                dstPos = PacketCodec.write(setting, packet, dstPos);
            } else {
                // ChannelParams stores resolution, frame rate, type and quality in bytes, so only
                // their low eight bits are sent.
                ChannelParams params = new ChannelParams();
                params.resolution = (byte)(isAll ? this.allChannelResolution : this.channelResolutions[i]).getSelectedId();
                params.frameRate = (byte)(isAll ? this.allChannelFrameRate : this.channelFrameRates[i]).getSelectedId();
                params.encodeType = (byte)(isAll ? this.allChannelBitrateType : this.channelBitrateTypes[i]).getSelectedId();
                params.quality = (byte)(isAll ? this.allChannelQuality : this.channelQualities[i]).getSelectedId();
                params.bitrate = (isAll ? this.allChannelBitrate : this.channelBitrates[i]).getSelectedId();
                params.reserved = 0;
                dstPos = PacketCodec.write(params, packet, dstPos);
            }
        }

        if(this.session != null) {
            this.session.saveConfig(packet, packetSize);
        }
    }

    /**
     * Builds tab id 1 from the lists of entries 769 to 773. Each channel gets a row with record
     * and audio switches and pre-record, post-record and expiry drops; the all block and the
     * recycle switch follow inside the same scroll view.
     */
    private void buildRecordBufferPanel() {
        // Shows the tab's title and hides the tab list, then enables the default button that tab
        // id 0 may have disabled.
        this.showWithTitle(this.pageTitle);
        if(this.tabList != null) {
            this.tabList.setVisibility(4);
        }

        this.setDefaultEnabled(true);
        int channelCount = this.session.channelCount;
        this.preRecordTimeOptions = new ArrayList<>();
        int step = 0;
        // Pre-record choices step by 5 seconds up to preRecordSeconds rounded down, so 30 gives 5,
        // 10, ..., 30. Below 5, only the 5-second option is made.
        while(step < this.preRecordSeconds / 5) {
            OptionItem option = new OptionItem();
            step++;
            option.id = step * 5;
            option.text = "" + option.id;
            this.preRecordTimeOptions.add(option);
        }

        if(this.preRecordTimeOptions.size() == 0) {
            OptionItem option = new OptionItem();
            option.id = 5;
            option.text = "" + option.id;
            this.preRecordTimeOptions.add(option);
        }

        String[] postRecordTimeValues = {"10", "15", "20", "30", "60", "120", "180", "300"};
        ArrayList<OptionItem> postRecordTimes = new ArrayList<>();

        for(int i = 0; i < postRecordTimeValues.length; ++i) {
            OptionItem option = new OptionItem();
            option.text = postRecordTimeValues[i];
            option.id = Integer.parseInt(option.text);
            postRecordTimes.add(option);
        }

        // The post-record list gets its own OptionItem copies of the fixed values.
        this.postRecordTimeOptions = new ArrayList<>();

        for(int i = 0; i < postRecordTimes.size(); ++i) {
            OptionItem option = new OptionItem();
            option.text = postRecordTimes.get(i).text;
            option.id = postRecordTimes.get(i).id;
            this.postRecordTimeOptions.add(option);
        }

        this.expireTimeOptions = new ArrayList<>();

        // Expiry ids are seconds: day d gives d * 86400, so 7 days is 604800 and 60 days 5184000.
        // Day 0 carries the never label.
        for(int days = 0; days <= 60; ++days) {
            OptionItem option = new OptionItem();
            option.id = days * 24 * 60 * 60;
            if(days == 0) {
                option.text = this.getContext().getString(com.seldefen.network.R.string.Configure_Basic_Never);
            } else {
                option.text = "" + days;
            }

            this.expireTimeOptions.add(option);
        }

        if(this.mainPanel != null) {
            this.mainPanel.removeAllViews();
            this.removeView(this.mainPanel);
            this.mainPanel = null;
        }

        if(this.settingsPanel != null) {
            this.settingsPanel.removeAllViews();
            this.removeView(this.settingsPanel);
            this.settingsPanel = null;
        }

        int panelTop = titleHeight;
        int panelHeight = this.pageHeight - panelTop;
        int iconSize = Dimens.iconSize * ScreenMetrics.screenHeight / 1136;
        int iconGap = iconPadding;
        int iconTop = (titleHeight - iconSize) / 2;
        this.mainPanel = new AbsoluteLayout(this.getContext());
        this.addTextView(this.getContext(), this.mainPanel, this.pageTitle, -1, ScreenMetrics.titleTextSize, 17, this.pageWidth, titleHeight, 0, 0, 1).setBackgroundColor(this.getResources().getColor(ScreenMetrics.titleBarColor));
        this.addImageButton(this.getContext(), this.mainPanel, com.seldefen.network.R.drawable.returnbtn_white, com.seldefen.network.R.drawable.returnbtn_clicked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordConfigView2.this.onReturnClicked();
            }
        }, iconSize + iconPadding * 2, titleHeight, 0, 0, 1).setPadding(iconPadding, (titleHeight - iconSize) / 2, iconPadding, (titleHeight - iconSize) / 2);
        int defaultLeft = ScreenMetrics.screenWidth - iconGap - iconSize;
        this.addImageButton(this.getContext(), this.mainPanel, com.seldefen.network.R.drawable.configure_default, com.seldefen.network.R.drawable.configure_default_on, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordConfigView2.this.onDefaultClick();
            }
        }, iconSize, iconSize, defaultLeft, iconTop, 1);
        int saveLeft = defaultLeft - (iconSize + iconPadding * 2);
        this.addImageButton(this.getContext(), this.mainPanel, com.seldefen.network.R.drawable.configure_save, com.seldefen.network.R.drawable.configure_save_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordConfigView2.this.onSaveClick();
            }
        }, iconSize, iconSize, saveLeft, iconTop, 1);
        this.settingsPanel = this.addLayout(this.getContext(), this.mainPanel, this.pageWidth, panelHeight, 0, panelTop);
        this.settingsPanel.setBackgroundColor(-1);
        int channelColumnWidth = (int)(this.pageWidth * 0.1);
        // From here on titleHeight is this local drop height; the panel offsets above used the
        // inherited title bar height.
        int titleHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        // Three equal drop columns share what is left after the channel column, two switches, four
        // gaps and both margins.
        int dropWidth = (this.pageWidth - channelColumnWidth - this.subSwitchWidth * 2 - iconPadding * 4 - this.horizontalMargin * 2) / 3;
        int cellHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int dropHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        int headerLeft = this.horizontalMargin;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Trigger_Ptz_Channel), -16777216, ScreenMetrics.textSize, 17, channelColumnWidth, cellHeight, headerLeft, 0, 1);
        headerLeft += channelColumnWidth;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_RB_Record), -16777216, ScreenMetrics.textSize, 17, this.subSwitchWidth, cellHeight, headerLeft, 0, 1);
        headerLeft += this.subSwitchWidth + iconPadding;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_RB_Audio), -16777216, ScreenMetrics.textSize, 17, this.subSwitchWidth, cellHeight, headerLeft, 0, 1);
        headerLeft += this.subSwitchWidth + iconPadding;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_RB_PreRECTime), -16777216, ScreenMetrics.textSize, 17, dropWidth, cellHeight, headerLeft, 0, 1);
        headerLeft += dropWidth + iconPadding;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_RB_PostRECTime), -16777216, ScreenMetrics.textSize, 17, dropWidth, cellHeight, headerLeft, 0, 1);
        headerLeft += dropWidth + iconPadding;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_RB_ExpireTime), -16777216, ScreenMetrics.textSize, 17, dropWidth, cellHeight, headerLeft, 0, 1);
        this.addTextView(this.getContext(), this.settingsPanel, "", 0, 0, 0, ScreenMetrics.screenWidth, lineHeight, 0, cellHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        int listTop = cellHeight + lineHeight;
        int listHeight = panelHeight - listTop;
        // Rows go into a layer inside a scroll view, so channels beyond the screen can be scrolled
        // to while the header stays fixed.
        ScrollView channelListScroll = this.addScrollView(this.getContext(), this.settingsPanel, this.pageWidth, listHeight, 0, listTop, 1);
        BaseView channelListLayer = this.addLayout(this.getContext(), channelListScroll, this.pageWidth, listHeight, 0, 0);
        int horizontalInset = this.horizontalMargin;
        this.channelRecordSwitches = new SwitchView[channelCount];
        this.channelAudioSwitches = new SwitchView[channelCount];
        this.channelPreRecordTimes = new DropView[channelCount];
        this.channelPostRecordTimes = new DropView[channelCount];
        this.channelExpireTimes = new DropView[channelCount];
        int channelVerticalOffset = 0;
        int audioIndex = 0;

        // The loop runs one step past the last channel; that step draws the all block between the
        // channel rows and the recycle row.
        for(int channel = 0; channel <= channelCount; ++channel) {
            if(channelCount == channel) {
                int rowLeft = this.horizontalMargin;
                int titleBottom = channelVerticalOffset + cellHeight;
                this.addTextView(this.getContext(), channelListLayer, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Trigger_ALL), -16777216, ScreenMetrics.largeTextSize, 16, -2, titleHeight, rowLeft, titleBottom - titleHeight, 1);
                this.addTextView(this.getContext(), channelListLayer, "", 0, 0, 0, ScreenMetrics.screenWidth, lineHeight, 0, titleBottom, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
                int allRowTop = titleBottom + lineHeight;
                this.allRecordToggle = this.addSwitch(this.getContext(), channelListLayer, "", false, 0, this.switchWidth, this.allSwitchWidth, rowLeft, allRowTop + (cellHeight - this.allSwitchWidth) / 2, 1);
                this.allRecordToggle.setSwitchListener(this.switchChangeListener);
                int left = rowLeft + channelColumnWidth;
                // All-row value switches start disabled; setTabEnabled enables them once the all
                // toggle is on.
                this.allRecordSwitch = this.addSwitch(this.getContext(), channelListLayer, "", false, 1, this.subSwitchWidth, this.switchHeight, left, allRowTop + (cellHeight - this.switchHeight) / 2, 1);
                this.allRecordSwitch.setEnabled(false);
                left += this.subSwitchWidth + iconPadding;
                this.allAudioSwitch = this.addSwitch(this.getContext(), channelListLayer, "", false, 1, this.subSwitchWidth, this.switchHeight, left, allRowTop + (cellHeight - this.switchHeight) / 2, 1);
                this.allAudioSwitch.setEnabled(false);
                left += this.subSwitchWidth + iconPadding;
                int dropTop = allRowTop + (cellHeight - dropHeight) / 2;
                this.preRecordTimeDrop = this.addDropView(this.getContext(), channelListLayer, dropWidth, dropHeight, dropWidth, false, left, dropTop, 1, this.preRecordTimeOptions.size());
                this.preRecordTimeDrop.setValues(this.preRecordTimeOptions);
                // All-row defaults: the first pre-record option, the fourth post-record option (30
                // seconds) and the last expiry option (60 days).
                this.preRecordTimeDrop.selectById(this.preRecordTimeOptions.get(0).id);
                this.preRecordTimeDrop.setItemInterface(this.itemChangeListener);
                this.preRecordTimeDrop.setTag(Integer.valueOf(channelCount));
                this.preRecordTimeDrop.setTextEnabled(false);
                left += dropWidth + iconPadding;
                this.postRecordTimeDrop = this.addDropView(this.getContext(), channelListLayer, dropWidth, dropHeight, dropWidth, false, left, dropTop, 2, this.postRecordTimeOptions.size());
                this.postRecordTimeDrop.setValues(this.postRecordTimeOptions);
                this.postRecordTimeDrop.selectById(this.postRecordTimeOptions.get(3).id);
                this.postRecordTimeDrop.setItemInterface(this.itemChangeListener);
                this.postRecordTimeDrop.setTag(Integer.valueOf(channelCount));
                this.postRecordTimeDrop.setTextEnabled(false);
                left += dropWidth + iconPadding;
                this.expireTimeDrop = this.addDropView(this.getContext(), channelListLayer, dropWidth, dropHeight, dropWidth, false, left, dropTop, 2, this.expireTimeOptions.size());
                this.expireTimeDrop.setValues(this.expireTimeOptions);
                this.expireTimeDrop.selectById(this.expireTimeOptions.get(this.expireTimeOptions.size() - 1).id);
                this.expireTimeDrop.setItemInterface(this.itemChangeListener);
                this.expireTimeDrop.setTextEnabled(false);
                this.expireTimeDrop.setTag(Integer.valueOf(channelCount));
                int lineTop = allRowTop + cellHeight;
                this.addTextView(this.getContext(), channelListLayer, "", 0, 0, 0, this.contentWidth, lineHeight, this.horizontalMargin, lineTop, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
                channelVerticalOffset = lineTop + lineHeight;
            } else {
                int rowLeft = this.horizontalMargin;
                this.addTextView(this.getContext(), channelListLayer, "" + (channel + 1), -16777216, ScreenMetrics.textSize, 17, channelColumnWidth, cellHeight, rowLeft, channelVerticalOffset, 1);
                int left = rowLeft + channelColumnWidth;
                // Each switch is checked when the stored value is 1.
                this.channelRecordSwitches[channel] = this.addSwitch(this.getContext(), channelListLayer, "", this.channelRecordEnables.get(channel).intValue() == 1, 1, this.subSwitchWidth, this.switchHeight, left, channelVerticalOffset + (cellHeight - this.switchHeight) / 2, 1);
                this.channelRecordSwitches[channel].setChecked(this.channelRecordEnables.get(channel).intValue() == 1);
                left += this.subSwitchWidth + iconPadding;
                // audio switches exist for local audio inputs and for remote channels only
                if(channel < this.session.audioChannelCount - this.session.remoteAudioCount) {
                    this.channelAudioSwitches[audioIndex] = this.addSwitch(this.getContext(), channelListLayer, "", this.channelAudioEnables.get(channel).intValue() == 1, 1, this.subSwitchWidth, this.switchHeight, left, channelVerticalOffset + (cellHeight - this.switchHeight) / 2, 1);
                    this.channelAudioSwitches[channel].setChecked(this.channelAudioEnables.get(channel).intValue() == 1);
                    audioIndex++;
                } else if(channel >= this.session.localChannelCount) {
                    this.channelAudioSwitches[audioIndex] = this.addSwitch(this.getContext(), channelListLayer, "", this.channelAudioEnables.get(this.session.audioChannelCount + channel - channelCount).intValue() == 1, 1, this.subSwitchWidth, this.switchHeight, left, channelVerticalOffset + (cellHeight - this.switchHeight) / 2, 1);
                    this.channelAudioSwitches[audioIndex].setChecked(this.channelAudioEnables.get(this.session.audioChannelCount + channel - channelCount).intValue() == 1);
                    audioIndex++;
                }

                left += this.subSwitchWidth + iconPadding;
                int dropTop = channelVerticalOffset + (cellHeight - dropHeight) / 2;
                // Per-channel drops are tagged with their channel index, which onItemSelected
                // ignores.
                this.channelPreRecordTimes[channel] = this.addDropView(this.getContext(), channelListLayer, dropWidth, dropHeight, dropWidth, true, left, dropTop, 1, this.preRecordTimeOptions.size());
                this.channelPreRecordTimes[channel].setValues(this.preRecordTimeOptions);
                this.channelPreRecordTimes[channel].selectById(this.channelPreRecordTimeIds.get(channel).intValue());
                this.channelPreRecordTimes[channel].setItemInterface(this.itemChangeListener);
                this.channelPreRecordTimes[channel].setTag(Integer.valueOf(channel));
                left += dropWidth + iconPadding;
                this.channelPostRecordTimes[channel] = this.addDropView(this.getContext(), channelListLayer, dropWidth, dropHeight, dropWidth, true, left, dropTop, 2, this.postRecordTimeOptions.size());
                this.channelPostRecordTimes[channel].setValues(this.postRecordTimeOptions);
                this.channelPostRecordTimes[channel].selectById(this.channelPostRecordTimeIds.get(channel).intValue());
                this.channelPostRecordTimes[channel].setItemInterface(this.itemChangeListener);
                this.channelPostRecordTimes[channel].setTag(Integer.valueOf(channel));
                left += dropWidth + iconPadding;
                this.channelExpireTimes[channel] = this.addDropView(this.getContext(), channelListLayer, dropWidth, dropHeight, dropWidth, true, left, dropTop, 2, this.expireTimeOptions.size());
                this.channelExpireTimes[channel].setValues(this.expireTimeOptions);
                this.channelExpireTimes[channel].selectById(this.channelExpireTimeIds.get(channel).intValue());
                this.channelExpireTimes[channel].setItemInterface(this.itemChangeListener);
                this.channelExpireTimes[channel].setTag(Integer.valueOf(channel));
                int lineTop = channelVerticalOffset + cellHeight;
                this.addTextView(this.getContext(), channelListLayer, "", 0, 0, 0, this.contentWidth, lineHeight, this.horizontalMargin, lineTop, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
                channelVerticalOffset = lineTop + lineHeight;
            }
        }

        int rowLeft = this.horizontalMargin;
        // The recycle section follows the all block, with a title row, a divider and a row holding
        // the switch.
        int recycleTitleBottom = channelVerticalOffset + cellHeight;
        this.addTextView(this.getContext(), channelListLayer, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_RB_RecycleRecord), -16777216, ScreenMetrics.largeTextSize, 19, -2, titleHeight, rowLeft, recycleTitleBottom - titleHeight, 1);
        this.addTextView(this.getContext(), channelListLayer, "", 0, 0, 0, ScreenMetrics.screenWidth, lineHeight, 0, recycleTitleBottom, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        int recycleTop = recycleTitleBottom + lineHeight;
        this.addTextView(this.getContext(), channelListLayer, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_RB_RecycleRecord), -16777216, ScreenMetrics.textSize, 16, -2, cellHeight, rowLeft, recycleTop, 1);
        int switchLeft = ScreenMetrics.screenWidth - this.horizontalMargin - this.subSwitchWidth;
        // The recycle switch sits at the right edge, one switch width in from the margin.
        this.recycleRecordSwitch = this.addSwitch(this.getContext(), channelListLayer, "", this.recycleRecordMode == 1, 1, this.subSwitchWidth, this.switchHeight, switchLeft, recycleTop + (cellHeight - this.switchHeight) / 2, 1);
        this.recycleRecordSwitch.setChecked(this.recycleRecordMode == 1);
        int recycleLineTop = recycleTop + cellHeight;
        this.addTextView(this.getContext(), channelListLayer, "", 0, 0, 0, this.contentWidth, lineHeight, this.horizontalMargin, recycleLineTop, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        int spacerTop = recycleLineTop + lineHeight;
        // A 200-pixel blank view below the last row lets it scroll clear of the screen bottom.
        this.addTextView(this.getContext(), channelListLayer, "", this.pageWidth, 200, 0, spacerTop, 1);
        this.hideLoading(this);
        Animation animation = AnimationUtils.loadAnimation(this.getContext(), com.seldefen.network.R.anim.right_in_for_view);
        this.mainPanel.startAnimation(animation);
        this.addView(this.mainPanel, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, this.pageHeight, 0, 0));
    }

    /**
     * Packs tab id 1 into one save packet with six entries. All entry headers come first, then
     * their data in the same order: the recycle flag (275); channelCount ints each for record
     * enable (769), pre-record (770), post-record (771) and expiry (772); then audioCnt audio
     * flags (773). With the all toggle on, every channel takes the all-row values.
     */
    private void sendRecordBufferSettings() {
        int channelCount = this.session.channelCount;
        int audioCnt = this.session.audioChannelCount;
        PacketHeader header = new PacketHeader();
        header.headerLength = PacketHeader.size();
        header.itemCount = 6;
        header.type = 3;
        int packetIndex = PacketHeader.size() + 0;
        ChannelEntry entry = new ChannelEntry();
        entry.id = 275;
        entry.count = 1;
        entry.elementSize = 4;
        entry.length = entry.count * entry.elementSize;
        packetIndex += ChannelEntry.size() + entry.length;
        ChannelEntry recordEntry = new ChannelEntry();
        recordEntry.id = 769;
        short count = (short) channelCount;
        recordEntry.count = count;
        recordEntry.elementSize = 4;
        recordEntry.length = recordEntry.count * recordEntry.elementSize;
        packetIndex += ChannelEntry.size() + recordEntry.length;
        ChannelEntry preRecEntry = new ChannelEntry();
        preRecEntry.id = 770;
        preRecEntry.count = count;
        preRecEntry.elementSize = 4;
        preRecEntry.length = preRecEntry.count * preRecEntry.elementSize;
        packetIndex += ChannelEntry.size() + preRecEntry.length;
        ChannelEntry postRecEntry = new ChannelEntry();
        postRecEntry.id = 771;
        postRecEntry.count = count;
        postRecEntry.elementSize = 4;
        postRecEntry.length = postRecEntry.count * postRecEntry.elementSize;
        packetIndex += ChannelEntry.size() + postRecEntry.length;
        ChannelEntry expireEntry = new ChannelEntry();
        expireEntry.id = 772;
        expireEntry.count = count;
        expireEntry.elementSize = 4;
        expireEntry.length = expireEntry.count * expireEntry.elementSize;
        packetIndex += ChannelEntry.size() + expireEntry.length;
        ChannelEntry audioEntry = new ChannelEntry();
        audioEntry.id = 773;
        audioEntry.count = (short) audioCnt;
        audioEntry.elementSize = 4;
        audioEntry.length = audioEntry.count * audioEntry.elementSize;
        packetIndex += ChannelEntry.size() + audioEntry.length;
        byte[] fragmentBuffer = new byte[packetIndex];
        // The nested writes run from the inside out, so the header comes first, then entries 275
        // to 773, and the result is where the data begins.
        int startPacketOffset = PacketCodec.write(audioEntry, fragmentBuffer, PacketCodec.write(expireEntry, fragmentBuffer, PacketCodec.write(postRecEntry, fragmentBuffer, PacketCodec.write(preRecEntry, fragmentBuffer, PacketCodec.write(recordEntry, fragmentBuffer, PacketCodec.write(entry, fragmentBuffer, PacketCodec.write(header, fragmentBuffer, 0)))))));
        ByteUtil.writeInt(this.recycleRecordSwitch.isChecked() ? 1 : 0, fragmentBuffer, startPacketOffset);
        // The blocks follow the recycle int at recordOffset in steps of channelCount * 4 bytes.
        // With 8 channels, record flags start at +0, pre-record at +32, post-record at +64, expiry
        // at +96 and audio at +128.
        int recordOffset = startPacketOffset + 4;
        boolean isAll = this.allRecordToggle.isChecked();

        for(int i = 0; i < channelCount; ++i) {
            int recordEnabled = (isAll ? this.allRecordSwitch.isChecked() : this.channelRecordSwitches[i].isChecked()) ? 1 : 0;
            int itemOffset = i * 4;
            ByteUtil.writeInt(recordEnabled, fragmentBuffer, recordOffset + itemOffset);
            int preRecordTime = (isAll ? this.preRecordTimeDrop : this.channelPreRecordTimes[i]).getSelectedId();
            int blockSize = channelCount * 4;
            ByteUtil.writeInt(preRecordTime, fragmentBuffer, recordOffset + blockSize + itemOffset);
            ByteUtil.writeInt((isAll ? this.postRecordTimeDrop : this.channelPostRecordTimes[i]).getSelectedId(), fragmentBuffer, channelCount * 2 * 4 + recordOffset + itemOffset);
            ByteUtil.writeInt((isAll ? this.expireTimeDrop : this.channelExpireTimes[i]).getSelectedId(), fragmentBuffer, channelCount * 3 * 4 + recordOffset + itemOffset);
            // Only the first audioCnt channels write an audio flag, matching the 773 entry's
            // count.
            if(i < audioCnt) {
                ByteUtil.writeInt((isAll ? this.allAudioSwitch.isChecked() : this.channelAudioSwitches[i].isChecked()) ? 1 : 0, fragmentBuffer, blockSize * 4 + recordOffset + itemOffset);
            }
        }

        if(this.session != null) {
            this.session.saveConfig(fragmentBuffer, packetIndex);
        }
    }

    /**
     * Puts reloaded tab id 1 values back into the existing controls. Audio indexes advance with
     * the same local-then-remote rule as the build. It then clears the all toggle and returns
     * editing to the per-channel controls, and does nothing if the panel was never built.
     */
    private void restoreRecordBufferValues() {
        if(this.channelRecordSwitches == null) {
            return;
        }

        int audioIdx = 0;

        for(int i = 0; i < this.session.channelCount; ++i) {
            this.channelRecordSwitches[i].setChecked(this.channelRecordEnables.get(i).intValue() == 1);
            if(i < this.session.audioChannelCount - this.session.remoteAudioCount) {
                this.channelAudioSwitches[audioIdx].setChecked(this.channelAudioEnables.get(i).intValue() == 1);
                ++audioIdx;
            } else if(i >= this.session.localChannelCount) {
                this.channelAudioSwitches[audioIdx].setChecked(this.channelAudioEnables.get(this.session.audioChannelCount + i - this.session.channelCount).intValue() == 1);
                ++audioIdx;
            }

            this.channelPreRecordTimes[i].selectById(this.channelPreRecordTimeIds.get(i).intValue());
            this.channelPostRecordTimes[i].selectById(this.channelPostRecordTimeIds.get(i).intValue());
            this.channelExpireTimes[i].selectById(this.channelExpireTimeIds.get(i).intValue());
        }

        this.recycleRecordSwitch.setChecked(this.recycleRecordMode == 1);
        if(this.allRecordToggle != null) {
            this.allRecordToggle.setChecked(false);
        }

        this.setTabEnabled(this.currentTab, false);
        this.hideLoading(this);
    }

    /**
     * Builds tab id 2 directly in this view. Each channel gets a switch and a set label for
     * motionRanges and a switch and a set label for alarmRanges, followed by the all block, inside
     * a scroll view. Tapping a set label opens openChannelEditor for that entry.
     */
    private void buildAlarmPanel() {
        this.showWithTitle(this.pageTitle);
        if(this.tabList != null) {
            this.tabList.setVisibility(4);
        }

        this.setDefaultEnabled(true);
        int channelCount = this.session.channelCount;
        int panelTop = titleHeight;
        int viewHeight = this.pageHeight - panelTop;
        // Added to this view rather than inside a mainPanel, so onReturnClicked finds no mainPanel
        // on this tab.
        this.settingsPanel = this.addLayout(this.getContext(), this, this.pageWidth, viewHeight, 0, panelTop);
        this.settingsPanel.setBackgroundColor(-1);
        int channelWidth = (int)(this.pageWidth * 0.1);
        int titleHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        int osdSwitchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
        int osdSwitchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
        // Two label columns share the width left after the channel column, two switches and six
        // margins.
        int labelWidth = (this.pageWidth - channelWidth - osdSwitchWidth * 2 - this.horizontalMargin * 2 - this.horizontalMargin * 4) / 2;
        int cellHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int labelOffset = this.horizontalMargin;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Trigger_Ptz_Channel), -16777216, ScreenMetrics.textSize, 17, channelWidth, cellHeight, labelOffset, 0, 1);
        labelOffset += channelWidth + this.horizontalMargin;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Live_CamearName), -16777216, ScreenMetrics.textSize, 17, osdSwitchWidth, cellHeight, labelOffset, 0, 1);
        labelOffset += osdSwitchWidth + this.horizontalMargin;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Live_CamearName), -16777216, ScreenMetrics.textSize, 17, labelWidth, cellHeight, labelOffset, 0, 1);
        labelOffset += labelWidth + this.horizontalMargin;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_OSD_TimeStamp), -16777216, ScreenMetrics.textSize, 17, osdSwitchWidth, cellHeight, labelOffset, 0, 1);
        labelOffset += osdSwitchWidth + this.horizontalMargin;
        this.addTextView(this.getContext(), this.settingsPanel, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_OSD_TimeStamp_Pos), -16777216, ScreenMetrics.textSize, 17, labelWidth, cellHeight, labelOffset, 0, 1);
        int headerLineTop = cellHeight + 0;
        this.addTextView(this.getContext(), this.settingsPanel, "", 0, 0, 0, ScreenMetrics.screenWidth, lineHeight, 0, headerLineTop, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        int listTop = headerLineTop + lineHeight;
        int listHeight = viewHeight - listTop;
        ScrollView channelListScroll = this.addScrollView(this.getContext(), this.settingsPanel, this.pageWidth, listHeight, 0, listTop, 1);
        BaseView channelListLayer = this.addLayout(this.getContext(), channelListScroll, this.pageWidth, listHeight, 0, 0);
        this.channelMotionSwitches = new SwitchView[channelCount];
        this.channelMotionSetLabels = new TextView[channelCount];
        this.channelAlarmSwitches = new SwitchView[channelCount];
        this.channelAlarmSetLabels = new TextView[channelCount];
        int channelVerticalOffset = 0;

        for(int channel = 0; channel <= channelCount; channel++) {
            if(channel == channelCount) {
                int channelLeft = this.horizontalMargin;
                int titleBottom = channelVerticalOffset + cellHeight;
                this.addTextView(this.getContext(), channelListLayer, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Trigger_ALL), -16777216, ScreenMetrics.largeTextSize, 16, -2, titleHeight, channelLeft, titleBottom - titleHeight, 1);
                this.addTextView(this.getContext(), channelListLayer, "", 0, 0, 0, ScreenMetrics.screenWidth, lineHeight, 0, titleBottom, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
                int allRowTop = titleBottom + lineHeight;
                this.allAlarmToggle = this.addSwitch(this.getContext(), channelListLayer, "", false, 0, this.switchWidth, this.allSwitchWidth, channelLeft, allRowTop + (cellHeight - this.allSwitchWidth) / 2, 1);
                this.allAlarmToggle.setSwitchListener(this.switchChangeListener);
                int left = channelLeft + (channelWidth + this.horizontalMargin);
                int switchTop = allRowTop + (cellHeight - osdSwitchHeight) / 2;
                this.allMotionSwitch = this.addSwitch(this.getContext(), channelListLayer, "", false, 1, osdSwitchWidth, osdSwitchHeight, left, switchTop, 1);
                this.allMotionSwitch.setEnabled(false);
                left += osdSwitchWidth + this.horizontalMargin;
                // All-row labels start grey and disabled; setTabEnabled enables them while the all
                // toggle is on.
                this.motionSetLabelFirst = this.addTextView(this.getContext(), channelListLayer, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Motion_Set), -7829368, ScreenMetrics.textSize, 17, labelWidth, cellHeight, left, allRowTop, 1);
                this.motionSetLabelFirst.setEnabled(false);
                this.motionSetLabelFirst.setOnClickListener(this.setClickListener);
                // Tag channelCount + 12289 marks the first all-row label, and channelCount + 16385
                // the second; the editor treats both as applying to every channel.
                this.motionSetLabelFirst.setTag(Integer.valueOf(channel + 12289));
                left += labelWidth + this.horizontalMargin;
                this.allAlarmSwitch = this.addSwitch(this.getContext(), channelListLayer, "", false, 1, osdSwitchWidth, osdSwitchHeight, left, switchTop, 1);
                left += osdSwitchWidth + this.horizontalMargin;
                this.motionSetLabelSecond = this.addTextView(this.getContext(), channelListLayer, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Motion_Set), -7829368, ScreenMetrics.textSize, 17, labelWidth, cellHeight, left, allRowTop, 1);
                this.motionSetLabelSecond.setEnabled(false);
                this.motionSetLabelSecond.setClickable(false);
                this.motionSetLabelSecond.setOnClickListener(this.setClickListener);
                this.motionSetLabelSecond.setTag(Integer.valueOf(channel + 16385));
                int lineTop = allRowTop + cellHeight;
                this.addTextView(this.getContext(), channelListLayer, "", 0, 0, 0, this.contentWidth, lineHeight, this.horizontalMargin, lineTop, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
                channelVerticalOffset = lineTop + lineHeight;
            } else {
                int channelLeft = this.horizontalMargin;
                this.addTextView(this.getContext(), channelListLayer, "" + (channel + 1), -16777216, ScreenMetrics.textSize, 17, channelWidth, cellHeight, channelLeft, channelVerticalOffset, 1);
                int left = channelLeft + (channelWidth + this.horizontalMargin);
                int switchTop = channelVerticalOffset + (cellHeight - osdSwitchHeight) / 2;
                // Switches start checked when the stored enabled flag is 1.
                this.channelMotionSwitches[channel] = this.addSwitch(this.getContext(), channelListLayer, "", this.motionRanges.get(channel).enabled == 1, 1, osdSwitchWidth, osdSwitchHeight, left, switchTop, 1);
                this.channelMotionSwitches[channel].setChecked(this.motionRanges.get(channel).enabled == 1);
                left += osdSwitchWidth + this.horizontalMargin;
                this.channelMotionSetLabels[channel] = this.addTextView(this.getContext(), channelListLayer, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Motion_Set), -16777216, ScreenMetrics.textSize, 17, labelWidth, cellHeight, left, channelVerticalOffset, 1);
                this.channelMotionSetLabels[channel].setGravity(17);
                this.channelMotionSetLabels[channel].setOnClickListener(this.setClickListener);
                this.channelMotionSetLabels[channel].setTag(Integer.valueOf(channel + 12289));
                left += labelWidth + this.horizontalMargin;
                this.channelAlarmSwitches[channel] = this.addSwitch(this.getContext(), channelListLayer, "", this.alarmRanges.get(channel).enabled == 1, 1, osdSwitchWidth, osdSwitchHeight, left, switchTop, 1);
                this.channelAlarmSwitches[channel].setChecked(this.alarmRanges.get(channel).enabled == 1);
                left += osdSwitchWidth + this.horizontalMargin;
                this.channelAlarmSetLabels[channel] = this.addTextView(this.getContext(), channelListLayer, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Motion_Set), -16777216, ScreenMetrics.textSize, 17, labelWidth, cellHeight, left, channelVerticalOffset, 1);
                this.channelAlarmSetLabels[channel].setOnClickListener(this.setClickListener);
                this.channelAlarmSetLabels[channel].setTag(Integer.valueOf(channel + 16385));
                int lineTop = channelVerticalOffset + cellHeight;
                this.addTextView(this.getContext(), channelListLayer, "", 0, 0, 0, this.contentWidth, lineHeight, this.horizontalMargin, lineTop, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
                channelVerticalOffset = lineTop + lineHeight;
            }
        }

        // Blank space below the last row, as on tab id 1, so it can scroll fully into view.
        this.addTextView(this.getContext(), channelListLayer, "", this.pageWidth, 200, 0, channelVerticalOffset, 1);
        this.hideLoading(this);
    }

    /**
     * Adds a divider and two half-width text buttons along the bottom of holder: OK on the right
     * half and cancel on the left, each tagged so clickListener can tell them apart.
     */
    private void addSaveCancelRow(ViewGroup holder, int saveTag, int cancelTag, View.OnClickListener clickListener) {
        // The button row sits one row height above the bottom of the area below the title bar.
        int buttonTop = this.pageHeight - titleHeight - this.rowHeight;
        this.addTextView(this.getContext(), holder, "", 0, 0, 0, ScreenMetrics.screenWidth, lineHeight, 0, buttonTop - lineHeight, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        TextView saveButton = this.addTextView(this.getContext(), holder, this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Trigger_OK), this.getContext().getResources().getColor(com.seldefen.network.R.color.common_button_click), ScreenMetrics.largeTextSize, 17, ScreenMetrics.screenWidth / 2, this.rowHeight, ScreenMetrics.screenWidth / 2, buttonTop, 1);
        saveButton.setTag(Integer.valueOf(saveTag));
        saveButton.setOnClickListener(clickListener);
        saveButton.setBackgroundResource(com.seldefen.network.R.drawable.cfg_btn_click);
        TextView cancelButton = this.addTextView(this.getContext(), holder, this.getContext().getString(com.seldefen.network.R.string.Free_Version_Alert_Cancel), this.getContext().getResources().getColor(com.seldefen.network.R.color.common_text), ScreenMetrics.largeTextSize, 17, ScreenMetrics.screenWidth / 2, this.rowHeight, 0, buttonTop, 1);
        cancelButton.setTag(Integer.valueOf(cancelTag));
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setBackgroundResource(com.seldefen.network.R.drawable.cfg_btn_click);
    }

    /**
     * Commits any open position edit, then packs tab id 2 into a packet with entries 529 and 530,
     * each holding channelCount FlagFields. Enabled flags come from the switches, or from the
     * all-row switches when the all toggle is on; positions come from alarmRanges and
     * motionRanges.
     */
    private void sendAlarmSettings() {
        // Running the editor's save first puts any position still being edited into the lists
        // before they are packed.
        this.saveEditedValues();
        int channelCount = this.session.channelCount;
        PacketHeader header = new PacketHeader();
        header.headerLength = PacketHeader.size();
        header.itemCount = 2;
        header.type = 3;
        int packetIndex = PacketHeader.size() + 0;
        ChannelEntry entry = new ChannelEntry();
        entry.id = 529;
        short count = entry.count = (short) channelCount;
        entry.elementSize = (short) FlagField.size();
        entry.length = entry.count * entry.elementSize;
        packetIndex += ChannelEntry.size() + entry.length;
        ChannelEntry nameEntry = new ChannelEntry();
        nameEntry.id = 530;
        nameEntry.count = count;
        nameEntry.elementSize = (short) FlagField.size();
        nameEntry.length = nameEntry.count * nameEntry.elementSize;
        packetIndex += ChannelEntry.size() + nameEntry.length;
        byte[] fragmentBuffer = new byte[packetIndex];
        int startPacketOffset = PacketCodec.write(nameEntry, fragmentBuffer, PacketCodec.write(entry, fragmentBuffer, PacketCodec.write(header, fragmentBuffer, 0)));
        boolean isAll = this.allAlarmToggle.isChecked();

        for(int i = 0; i < channelCount; ++i) {
            FlagField data = new FlagField();
            int enabled = 1;
            data.enabled = (isAll ? this.allAlarmSwitch.isChecked() : this.channelAlarmSwitches[i].isChecked()) ? 1 : 0;
            data.x = this.alarmRanges.get(i).x;
            data.y = this.alarmRanges.get(i).y;
            FlagField nameData = new FlagField();
            // The 530 flag starts at 1 and drops to 0 when the matching motion switch is off.
            if(isAll ? !this.allMotionSwitch.isChecked() : !this.channelMotionSwitches[i].isChecked()) {
                enabled = 0;
            }

            nameData.enabled = enabled;
            nameData.x = this.motionRanges.get(i).x;
            nameData.y = this.motionRanges.get(i).y;
            // The 530 block starts channelCount FlagFields after the 529 block, e.g. at
            // startPacketOffset + 8 * size for 8 channels.
            PacketCodec.write(data, fragmentBuffer, FlagField.size() * i + startPacketOffset);
            PacketCodec.write(nameData, fragmentBuffer, (i + channelCount) * FlagField.size() + startPacketOffset);
        }

        if(this.session != null) {
            this.session.saveConfig(fragmentBuffer, packetIndex);
        }
    }

    /**
     * Closes any open editor, resets tab id 2's switches to the reloaded enabled flags, clears the
     * all toggle and returns editing to the per-channel controls.
     */
    private void restoreAlarmValues() {
        if(this.channelMotionSwitches == null) {
            return;
        }

        this.hideEditPanel();

        for(int i = 0; i < this.session.channelCount; ++i) {
            this.channelMotionSwitches[i].setChecked(this.motionRanges.get(i).enabled == 1);
            this.channelAlarmSwitches[i].setChecked(this.alarmRanges.get(i).enabled == 1);
        }

        if(this.allAlarmToggle != null) {
            this.allAlarmToggle.setChecked(false);
        }

        this.setTabEnabled(this.currentTab, false);
        this.hideLoading(this);
    }

    /**
     * Opens a full-page overlay for one position label: two percentage inputs and a black preview
     * frame in which the label's sample text moves as the inputs change, with OK and cancel at the
     * bottom. Tags from 12289 to 16384 read motionRanges, and tags from 16385 up read alarmRanges;
     * the all-row tag opens at 0, 0.
     */
    private void openChannelEditor(TextView sender) {
        int tagId = (Integer) sender.getTag();
        int channel;
        String positionX;
        String title;
        String positionY;
        if(tagId >= 12289 && tagId < 16385) {
            channel = tagId - 12289;
            if(tagId == this.session.channelCount + 12289) {
                positionX = "0";
                positionY = "0";
            } else {
                positionX = "" + (int) this.motionRanges.get(channel).x;
                positionY = "" + (int) this.motionRanges.get(channel).y;
            }

            // The title bar keeps only the return button while the overlay is shown.
            this.showReturnOnly(this.getContext().getString(com.seldefen.network.R.string.Configure_Live_CamearName));
            title = channel >= this.session.channelCount ? this.getContext().getString(com.seldefen.network.R.string.Configure_Live_CamearName)
                    : this.getContext().getString(com.seldefen.network.R.string.Configure_Live_CamearName) + (channel + 1);
        } else if(tagId >= 16385) {
            channel = tagId - 16385;
            if(tagId == this.session.channelCount + 16385) {
                positionX = "0";
                positionY = "0";
            } else {
                positionX = "" + (int) this.alarmRanges.get(channel).x;
                positionY = "" + (int) this.alarmRanges.get(channel).y;
            }

            this.showReturnOnly(this.getContext().getString(com.seldefen.network.R.string.Configure_Record_OSD_TimeStamp));
            title = "MM/DD/YYYY";
        } else {
            title = "";
            positionX = "";
            positionY = "";
            channel = -1;
        }

        // The all-row tag gets a fixed heading instead of a channel number.
        String heading = channel == this.session.channelCount ? this.getContext().getString(com.seldefen.network.R.string.Configure_Record_RB_RecycleRecord)
                : this.getContext().getString(com.seldefen.network.R.string.Configure_Alarm_Trigger_Ptz_Channel) + (channel + 1);
        int panelTop = titleHeight;
        int viewHeight = this.pageHeight - panelTop;
        // The overlay is added last, above the tab panel, and covers the area below the title bar.
        this.overlayLayer = this.addLayout(this.getContext(), this, this.pageWidth, viewHeight, 0, panelTop);
        this.overlayLayer.setBackgroundColor(-1);
        int titleHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        this.addTextView(this.getContext(), this.overlayLayer, heading, -16777216, ScreenMetrics.largeTextSize, 16, -2, titleHeight, this.horizontalMargin, this.rowHeight + 0 - titleHeight, 1);
        int headingLineTop = this.rowHeight + 0;
        this.addTextView(this.getContext(), this.overlayLayer, "", 0, 0, 0, ScreenMetrics.screenWidth, lineHeight, 0, headingLineTop, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        int scrollTop = headingLineTop + lineHeight;
        int scrollHeight = viewHeight - scrollTop;
        this.overlayScroll = this.addScrollView(this.getContext(), this.overlayLayer, this.pageWidth, scrollHeight, 0, scrollTop, 1);
        BaseView contentScroll = this.addLayout(this.getContext(), this.overlayScroll, this.pageWidth, scrollHeight, 0, 0);
        int labelWidth = (int)(this.pageWidth * 0.4) - this.horizontalMargin;
        int valueWidth = (int)(this.pageWidth * 0.6) - this.horizontalMargin;
        // Both inputs share one filter array.
        InputFilter[] filters = {new MaxLengthFilter(2)};
        this.addTextView(this.getContext(), contentScroll, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_OSD_Set_H_Pos), -16777216, ScreenMetrics.textSize, 16, labelWidth, this.rowHeight, this.horizontalMargin, 0, 1);
        this.horizontalPosInput = this.addEditText(this.getContext(), contentScroll, positionX, valueWidth, titleHeight, ScreenMetrics.screenWidth - this.horizontalMargin - valueWidth, (this.rowHeight - titleHeight) / 2 + 0, 1, 2);
        this.horizontalPosInput.setFilters(filters);
        int firstLineTop = this.rowHeight + 0;
        this.addTextView(this.getContext(), contentScroll, "", 0, 0, 0, this.contentWidth, lineHeight, this.horizontalMargin, firstLineTop, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        int verticalRowTop = firstLineTop + lineHeight;
        this.addTextView(this.getContext(), contentScroll, this.getContext().getString(com.seldefen.network.R.string.Configure_Record_OSD_Set_V_Pos), -16777216, ScreenMetrics.textSize, 16, labelWidth, this.rowHeight, this.horizontalMargin, verticalRowTop, 1);
        this.verticalPosInput = this.addEditText(this.getContext(), contentScroll, positionY, valueWidth, titleHeight, ScreenMetrics.screenWidth - this.horizontalMargin - valueWidth, verticalRowTop + (this.rowHeight - titleHeight) / 2, 1, 2);
        this.verticalPosInput.setFilters(filters);
        int secondLineTop = verticalRowTop + this.rowHeight;
        this.addTextView(this.getContext(), contentScroll, "", 0, 0, 0, this.contentWidth, lineHeight, this.horizontalMargin, secondLineTop, 1).setBackgroundColor(this.getContext().getResources().getColor(com.seldefen.network.R.color.common_line));
        int contentFirstTop = secondLineTop + lineHeight;
        // The preview text box is 80/640 of the screen width by 15/1136 of its height, e.g. 135 by
        // 28 on a 1080 by 2160 screen.
        final int newWidth = ScreenMetrics.screenWidth * 80 / 640;
        final int newHeight = ScreenMetrics.screenHeight * 15 / 1136;
        // Each watcher parses both inputs and treats an empty field as 0. The offset is the
        // input's percentage of the space the box can move in: with innerWidth 600, box width 135
        // and input 50, left = 465 * 50 / 100 = 232.
        this.verticalPosInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(!RecordConfigView2.this.textWatcherEnabled) {
                    return;
                }

                int offsetV = RecordConfigView2.this.verticalPosInput.getText().toString().length() <= 0 ? 0
                        : Integer.parseInt(RecordConfigView2.this.verticalPosInput.getText().toString());
                RecordConfigView2.this.previewText.setLayoutParams(new AbsoluteLayout.LayoutParams(newWidth, newHeight,
                        !RecordConfigView2.this.horizontalPosInput.getText().toString().equals("")
                        ? (RecordConfigView2.this.innerWidth - newWidth) * Integer.parseInt(RecordConfigView2.this.horizontalPosInput.getText().toString()) / 100 : 0,
                        (RecordConfigView2.this.innerHeight - newHeight) * offsetV / 100));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        this.horizontalPosInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(!RecordConfigView2.this.textWatcherEnabled) {
                    return;
                }

                int offsetH = RecordConfigView2.this.horizontalPosInput.getText().toString().length() <= 0 ? 0
                        : Integer.parseInt(RecordConfigView2.this.horizontalPosInput.getText().toString());
                RecordConfigView2.this.previewText.setLayoutParams(new AbsoluteLayout.LayoutParams(newWidth, newHeight,
                        (RecordConfigView2.this.innerWidth - newWidth) * offsetH / 100,
                        !RecordConfigView2.this.verticalPosInput.getText().toString().equals("")
                        ? (RecordConfigView2.this.innerHeight - newHeight) * Integer.parseInt(RecordConfigView2.this.verticalPosInput.getText().toString()) / 100 : 0));
                RecordConfigView2.this.previewText.setSingleLine(true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Places the preview frame between the inputs and the button row.
        int previewFrameOffset = contentFirstTop + (viewHeight - contentFirstTop - this.rowHeight - this.innerWidth) / 2;
        AbsoluteLayout previewFrame = this.addLayout(this.getContext(), contentScroll, this.innerWidth, this.innerHeight, this.horizontalMargin, previewFrameOffset);
        this.layoutTop = previewFrameOffset;
        previewFrame.setEnabled(true);
        previewFrame.setBackgroundColor(-16777216);
        this.previewText = new TextView(this.getContext());
        this.previewText.setText(title);
        this.previewText.setTextColor(-1);
        this.previewText.setTextSize(ScreenMetrics.textSizeSmall);
        this.previewText.setGravity(17);
        previewFrame.addView(this.previewText);
        // Initial placement from the starting text, using the same formula as the watchers.
        this.previewText.setLayoutParams(new AbsoluteLayout.LayoutParams(newWidth, newHeight,
                (this.innerWidth - newWidth) * Integer.parseInt(this.horizontalPosInput.getText().toString()) / 100,
                (this.innerHeight - newHeight) * Integer.parseInt(this.verticalPosInput.getText().toString()) / 100));
        // Tags 4097 and 4098 are the ones buttonClickListener switches on.
        this.addSaveCancelRow(this.overlayLayer, 4097, 4098, this.buttonClickListener);
        this.hideLoading(this);
    }

    /**
     * Copies the editor's inputs into motionRanges or alarmRanges for the channel encoded in the
     * selected label's tag, or into every channel for the all-row tag, then closes the overlay.
     * Empty inputs are stored as 0 and reset to "0". The values reach the device only with the
     * next sendAlarmSettings.
     */
    private void saveEditedValues() {
        if(this.selectedTextView == null) {
            return;
        }

        int viewTag = (Integer) this.selectedTextView.getTag();
        // Tags from 12289 up to 16384 belong to motionRanges, and 16385 and above to alarmRanges;
        // subtracting the base gives the channel.
        if(viewTag >= 12289 && viewTag < 16385) {
            int channel = viewTag - 12289;
            // A channel equal to the channel count comes from the all-row label, so the same
            // position is written to every channel.
            if(channel == this.session.channelCount) {
                for(int i = 0; i < this.session.channelCount; ++i) {
                    FlagField value = this.motionRanges.get(i);
                    if(this.horizontalPosInput.getText().toString().length() <= 0) {
                        this.horizontalPosInput.setText("0");
                        value.x = 0;
                    } else {
                        value.x = (short) Integer.parseInt(this.horizontalPosInput.getText().toString());
                    }

                    if(this.verticalPosInput.getText().toString().length() <= 0) {
                        this.verticalPosInput.setText("0");
                        value.y = 0;
                    } else {
                        value.y = (short) Integer.parseInt(this.verticalPosInput.getText().toString());
                    }

                    this.motionRanges.set(i, value);
                }
            } else {
                FlagField value = this.motionRanges.get(channel);
                if(this.horizontalPosInput.getText().toString().length() <= 0) {
                    this.horizontalPosInput.setText("0");
                    value.x = 0;
                } else {
                    value.x = (short) Integer.parseInt(this.horizontalPosInput.getText().toString());
                }

                if(this.verticalPosInput.getText().toString().length() <= 0) {
                    this.verticalPosInput.setText("0");
                    value.y = 0;
                } else {
                    value.y = (short) Integer.parseInt(this.verticalPosInput.getText().toString());
                }

                this.motionRanges.set(channel, value);
            }
        } else if(viewTag >= 16385) {
            int channel = viewTag - 16385;
            if(channel == this.session.channelCount) {
                for(int i = 0; i < this.session.channelCount; ++i) {
                    FlagField value = this.alarmRanges.get(i);
                    if(this.horizontalPosInput.getText().toString().length() <= 0) {
                        this.horizontalPosInput.setText("0");
                        value.x = 0;
                    } else {
                        value.x = (short) Integer.parseInt(this.horizontalPosInput.getText().toString());
                    }

                    if(this.verticalPosInput.getText().toString().length() <= 0) {
                        this.verticalPosInput.setText("0");
                        value.y = 0;
                    } else {
                        value.y = (short) Integer.parseInt(this.verticalPosInput.getText().toString());
                    }

                    this.alarmRanges.set(i, value);
                }
            } else {
                FlagField value = this.alarmRanges.get(channel);
                if(this.horizontalPosInput.getText().toString().length() <= 0) {
                    this.horizontalPosInput.setText("0");
                    value.x = 0;
                } else {
                    value.x = (short) Integer.parseInt(this.horizontalPosInput.getText().toString());
                }

                if(this.verticalPosInput.getText().toString().length() <= 0) {
                    this.verticalPosInput.setText("0");
                    value.y = 0;
                } else {
                    value.y = (short) Integer.parseInt(this.verticalPosInput.getText().toString());
                }

                this.alarmRanges.set(channel, value);
            }
        }

        // The overlay closes whether or not anything was written.
        this.hideEditPanel();
    }

    /**
     * Removes the editor overlay; a null overlayLayer is what tells the click handlers that no
     * editor is open.
     */
    private void hideEditPanel() {
        if(this.overlayLayer != null) {
            this.overlayLayer.removeAllViews();
            this.removeView(this.overlayLayer);
            this.overlayLayer = null;
            this.overlayScroll = null;
        }
    }

    /**
     * Ignored while the editor is open. Otherwise it re-requests the current tab's items with the
     * flag set, and the reply refills the controls through messageHandler's restore path.
     */
    @Override
    public void onDefaultClick() {
        if(this.overlayLayer != null) {
            return;
        }

        this.hideLoading(this);
        this.showLoading(this.getContext(), this, this.pageWidth, this.pageHeight, 0, 0);
        this.requestTabParams(true);
    }

    /**
     * With the editor open, save only commits the edit. Otherwise the current tab's send method
     * builds and saves a packet behind a loading view, which resetSaveState hides.
     */
    @Override
    public void onSaveClick() {
        if(this.overlayLayer != null) {
            this.saveEditedValues();
            return;
        }

        this.hideLoading(this);
        this.showLoading(this.getContext(), this, this.pageWidth, this.pageHeight, 0, 0);
        switch(this.currentTab) {
            case 0:
                this.sendRecordSettings();
                break;
            case 1:
                this.sendRecordBufferSettings();
                break;
            case 2:
                this.sendAlarmSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Steps back one level: from the editor to the tab, from a tab panel to the tab list through a
     * slide-out animation, and otherwise to the superclass. Tab id 2 has no mainPanel, so return
     * there goes straight to the superclass.
     */
    @Override
    public void onReturnClicked() {
        if(this.overlayLayer != null) {
            if(this.mainPanel != null) {
                // 0 is View.VISIBLE.
                this.mainPanel.setVisibility(0);
            }

            this.hideEditPanel();
            return;
        }

        if(this.mainPanel != null) {
            Animation slideOutAnimation = AnimationUtils.loadAnimation(this.getContext(), com.seldefen.network.R.anim.right_out_for_view);
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal is posted as message 4, so it runs after the animation has ended, on
                    // the handler's thread.
                    RecordConfigView2.this.messageHandler.sendEmptyMessage(4);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            this.mainPanel.startAnimation(slideOutAnimation);
            return;
        }

        super.onReturnClicked();
    }

    /**
     * Chooses a frame-rate list for the resolution selected in resolution and applies it to frame;
     * channel -1 means the all row. showPanelLayout first rebuilds the shared lists for that
     * resolution, the switch may then pick another list, and finally the earlier selection is kept
     * or lowered to the list's highest rate. Does nothing until entry 1033 has supplied
     * channelRecordRule.
     */
    private void refreshRateOptions(DropView resolution, DropView frame, int channel) {
        if(this.channelRecordRule == null) {
            return;
        }

        boolean globalConfig = channel == -1;
        // The previous pick is saved before the lists are replaced, so it can be restored or
        // clamped at the end.
        int oldSelectId = frame.getSelectedId();
        this.showPanelLayout(resolution.getSelectedId(), globalConfig);
        switch(resolution.getSelectedId()) {
            // Resolution 2 always gets the freshly rebuilt full list.
            case 2:
                frame.setValues(globalConfig ? this.allFrameRateOptions : this.frameRateOptions);
                break;
            case 4:
                // Resolution 4 on products other than 180 to 182 with rule mode 1: single channels
                // get the quarter list with its highest rate selected, whether or not their bit is
                // set in channelMask; the all row keeps the full list.
                if(this.session.getServerClient().getProductId() != 180 && this.session.getServerClient().getProductId() != 181 && this.session.getServerClient().getProductId() != 182) {
                    if(this.channelRecordRule.mode == 1) {
                        if(channel == -1) {
                            frame.setValues(this.allFrameRateOptions);
                            frame.selectById(this.allFrameRateOptions.get(this.allFrameRateOptions.size() - 1).id);
                        } else if((1L << channel & this.channelRecordRule.channelMask) != 0L) {
                            frame.setValues(this.quarterFrameRateOptions);
                            frame.selectById(this.quarterFrameRateOptions.get(this.quarterFrameRateOptions.size() - 1).id);
                        } else {
                            frame.setValues(globalConfig ? this.allFrameRateOptions : this.quarterFrameRateOptions);
                            frame.selectById(this.quarterFrameRateOptions.get(this.quarterFrameRateOptions.size() - 1).id);
                        }
                    } else {
                        frame.setValues(globalConfig ? this.allFrameRateOptions : this.frameRateOptions);
                    }
                } else {
                    frame.setValues(globalConfig ? this.allFrameRateOptions : this.frameRateOptions);
                }
                break;
            // Resolution 8 under rule mode 1 is the reverse: channels whose bit is set keep the
            // full list and the others get the quarter list.
            case 8:
                if(this.session.getServerClient().getProductId() != 180 && this.session.getServerClient().getProductId() != 181 && this.session.getServerClient().getProductId() != 182) {
                    if(this.channelRecordRule.mode == 1) {
                        if(channel == -1) {
                            frame.setValues(this.allFrameRateOptions);
                            frame.selectById(this.allFrameRateOptions.get(this.allFrameRateOptions.size() - 1).id);
                        } else if((1L << channel & this.channelRecordRule.channelMask) != 0L) {
                            frame.setValues(this.frameRateOptions);
                            frame.selectById(this.frameRateOptions.get(this.frameRateOptions.size() - 1).id);
                        } else {
                            frame.setValues(this.quarterFrameRateOptions);
                            frame.selectById(this.quarterFrameRateOptions.get(this.quarterFrameRateOptions.size() - 1).id);
                        }
                    } else {
                        frame.setValues(globalConfig ? this.allFrameRateOptions : this.frameRateOptions);
                    }
                } else {
                    frame.setValues(globalConfig ? this.allFrameRateOptions : this.frameRateOptions);
                }
                break;
            // Resolutions 16 and 32 change lists only on products 10643, 10648 and 10670 to 10672,
            // and 64 only on 180 to 182; otherwise the drop keeps its current list.
            case 16:
            case 32:
                if(this.session.getServerClient().getProductId() == 10672 || this.session.getServerClient().getProductId() == 10671
                        || this.session.getServerClient().getProductId() == 10670 || this.session.getServerClient().getProductId() == 10643
                        || this.session.getServerClient().getProductId() == 10648) {
                    frame.setValues(globalConfig ? this.allFrameRateOptions : this.frameRateOptions);
                }
                break;
            case 64:
                if(this.session.getServerClient().getProductId() == 180 || this.session.getServerClient().getProductId() == 181
                        || this.session.getServerClient().getProductId() == 182) {
                    frame.setValues(globalConfig ? this.allFrameRateOptions : this.frameRateOptions);
                }
                break;
            default:
                break;
        }

        // E.g. a previous pick of 25 with a new list ending at 7 selects 7, and a pick of 5 stays
        // 5. The list must not be empty, since its last item is read.
        ArrayList<OptionItem> items = frame.getItems();
        if(items != null) {
            frame.selectById(oldSelectId > items.get(items.size() - 1).id ? items.get(items.size() - 1).id : oldSelectId);
        }
    }

    /**
     * Refills allFrameRateOptions (isAll) or frameRateOptions with rates from 1 to a maximum that
     * depends on product id and resolution. Products 10643, 10648 and 10670 to 10672 derive it
     * from the resource limit through scaleByResolution, products 180 to 182 use fixed rules per
     * resolution, and all others use the mode's maximum frame rate.
     */
    void showPanelLayout(int resolution, boolean isAll) {
        int streamMode = this.streamMode;
        int option = 0;
        int palMode;
        if(streamMode == 0) {
            palMode = 0;
        } else {
            palMode = 1;
        }

        int maxFrameRate;
        if(this.session.getServerClient().getProductId() != 10672 && this.session.getServerClient().getProductId() != 10671 && this.session.getServerClient().getProductId() != 10670
                && this.session.getServerClient().getProductId() != 10643 && this.session.getServerClient().getProductId() != 10648) {
            if(this.session.getServerClient().getProductId() != 180 && this.session.getServerClient().getProductId() != 181 && this.session.getServerClient().getProductId() != 182) {
                if(this.session.getServerClient().getProductId() != 10648) {
                    maxFrameRate = palMode != 0 ? this.caps.palMaxFrameRate : this.caps.ntscMaxFrameRate;
                } else if(resolution != 16 && resolution != 32) {
                    maxFrameRate = 0;
                } else {
                    maxFrameRate = 30;
                }
            } else if(resolution == 64 || resolution == 8) {
                maxFrameRate = palMode != 0 ? this.caps.palMaxFrameRate : this.caps.ntscMaxFrameRate;
            } else if(resolution == 4) {
                maxFrameRate = (palMode != 0 ? this.caps.palMaxFrameRate : this.caps.ntscMaxFrameRate) * 2;
            } else if(resolution != 2) {
                maxFrameRate = 0;
            } else {
                if(palMode != 0) {
                    int totalFrameRate = this.caps.palResourceLimit;
                } else {
                    int totalFrameRate = this.caps.ntscResourceLimit;
                }

                if(palMode != 0) {
                    maxFrameRate = this.caps.palResourceLimit > 25 ? 25 : this.caps.palResourceLimit;
                } else if(this.caps.ntscResourceLimit <= 30) {
                    maxFrameRate = this.caps.ntscResourceLimit;
                } else {
                    maxFrameRate = 30;
                }
            }
        } else {
            // Example with an NTSC resource limit of 480: resolution 8 gives 480 >> 2 = 120.
            // Resolution 16 gives 60, which exceeds 15 and so becomes the mode's maximum.
            // Resolution 32 gives 240, capped to 30.
            maxFrameRate = this.scaleByResolution(palMode != 0 ? this.caps.palResourceLimit : this.caps.ntscResourceLimit, resolution);
            if(resolution == 16 && maxFrameRate > 15) {
                maxFrameRate = palMode != 0 ? this.caps.palMaxFrameRate : this.caps.ntscMaxFrameRate;
            } else if(resolution == 32) {
                if(palMode != 0) {
                    if(maxFrameRate > 25) {
                        maxFrameRate = 25;
                    }
                } else if(maxFrameRate > 30) {
                    maxFrameRate = 30;
                }
            }
        }

        // Only the target list is cleared, so the other keeps its previous contents.
        if(isAll) {
            this.allFrameRateOptions.clear();
        } else {
            this.frameRateOptions.clear();
        }

        while(option < maxFrameRate) {
            OptionItem item = new OptionItem();
            option++;
            item.id = option;
            if(isAll) {
                // All-row labels show the rate times the channel count, as buildRecordPanel's
                // lists do.
                item.text = option + "*" + this.session.channelCount;
                this.allFrameRateOptions.add(item);
                continue;
            }

            item.text = "" + option;
            this.frameRateOptions.add(item);
        }
    }

    /**
     * Divides a frame budget by the resolution's weight using shifts: 8 by 4, 4 and 32 by 2, 16
     * and 64 by 8, while 1 and 2 stay unchanged. E.g. 400 at resolution 16 gives 50. Unknown ids
     * give 0.
     */
    int scaleByResolution(int frameRate, int resolution) {
        if(8 == resolution) {
            return frameRate >> 2;
        }

        if(4 == resolution) {
            return frameRate >> 1;
        }

        if(32 == resolution) {
            return frameRate >> 1;
        }

        if(16 != resolution && 64 != resolution) {
            if(2 != resolution && 1 != resolution) {
                if(!assertionsOff) {
                    throw new AssertionError();
                }

                return 0;
            }

            return frameRate;
        }

        return frameRate >> 3;
    }

    /**
     * Splits a config reply into entries and passes each to parseConfigPacket. The packet is a
     * header, a table of itemCount ChannelEntry records, then the entries' data back to back. The
     * data is copied out so each entry's bytes start at index 0 when parsed. Replies with no items
     * or whose entry table overruns size are dropped.
     */
    @Override
    public void onData(int id, byte[] msg, int size) {
        if(msg != null && size > 0) {
            int index = 0;
            PacketHeader header = PacketCodec.readHeader(msg, 0);
            if(header.itemCount <= 0) {
                return;
            }

            int offset = PacketHeader.size() + 0;
            // The long product keeps a huge itemCount from overflowing int and slipping past the
            // check.
            if(size > msg.length || (long) header.itemCount * ChannelEntry.size() + offset > size) {
                return;
            }

            // tempData holds every entry's data but none of the header or entry table.
            byte[] tempData = new byte[size - offset - header.itemCount * ChannelEntry.size()];
            ByteUtil.copyFrom(msg, tempData, header.itemCount * ChannelEntry.size() + offset);
            boolean fromDevice = false;
            int remaining = tempData.length;

            for(; index < header.itemCount; index++) {
                ChannelEntry entry = PacketCodec.readEntry(msg, offset);
                // An entry claiming more bytes than remain stops parsing; entries already parsed
                // keep their values, and no message is posted.
                if(entry.length < 0 || entry.length > remaining) {
                    return;
                }

                this.parseConfigPacket(entry.id, tempData, entry.length, entry.count);
                // Moves the next entry's data to the front of tempData, so parseConfigPacket
                // always reads from offset 0.
                ByteUtil.copyFrom(tempData, tempData, entry.length);
                remaining -= entry.length;
                offset += ChannelEntry.size();
                if(entry.id == -975) {
                    fromDevice = true;
                }
            }

            // A reply with entry -975 has already started a new request from parseConfigPacket, so
            // no panel is built for it; any other reply posts currentTab to build or restore the
            // panel.
            if(!fromDevice) {
                this.messageHandler.sendEmptyMessage(this.currentTab);
            }
        }
    }

    /**
     * Stores one reply entry in the field for its id. The data starts at offset 0 and size is the
     * entry's byte length, from which each case derives its element count. Unknown ids are
     * ignored.
     */
    private void parseConfigPacket(short entryId, byte[] data, int size, int count) {
        int index = 0;
        switch(entryId) {
            // Entry -975 sets extendedMode (1 means true) and triggers the tab's normal request.
            case -975:
                this.extendedMode = ByteUtil.readInt(data, 0) == 1;
                this.requestTabParams(false);
                break;
            case 260:
                // A single int; no length check is made before reading it.
                this.streamMode = ByteUtil.readInt(data, 0);
                break;
            case 275:
                this.recycleRecordMode = ByteUtil.readInt(data, 0);
                break;
            case 1025: {
                // Element count comes from the byte length, e.g. 160 bytes of 10-byte elements
                // gives 16. The array is reused when the count matches, and session.channelCount
                // is set to the count, which every panel uses as its row count.
                int itemCount = size / ChannelParams.size();
                this.packetChannelCount = itemCount;
                if(this.channelSettings == null || this.channelSettings.length != itemCount) {
                    this.channelSettings = new ChannelParams[itemCount];
                }

                for(; index < itemCount; index++) {
                    this.channelSettings[index] = PacketCodec.readChannelParams(data, ChannelParams.size() * index);
                }

                this.session.channelCount = this.channelSettings.length;
                break;
            }
            case -998:
                this.preRecordSeconds = ByteUtil.readInt(data, 0);
                break;
            case -997:
                this.caps = PacketCodec.readCapsInfo(data, 0);
                break;
            case -996: {
                // Caps lists are rebuilt from scratch on each reply, one int per 4 bytes.
                int itemCount = size / 4;
                this.qualityCaps = new ArrayList<>();
                for(; index < itemCount; index++) {
                    int value = ByteUtil.readInt(data, index * 4);
                    if(this.qualityCaps != null) {
                        this.qualityCaps.add(Integer.valueOf(value));
                    }
                }
                break;
            }
            case -995: {
                this.bitrateTypeCaps = new ArrayList<>();
                int itemCount = size / 4;
                for(; index < itemCount; index++) {
                    int value = ByteUtil.readInt(data, index * 4);
                    if(this.bitrateTypeCaps != null) {
                        this.bitrateTypeCaps.add(Integer.valueOf(value));
                    }
                }
                break;
            }
            case -994: {
                this.bitrateCaps = new ArrayList<>();
                int itemCount = size / 4;
                for(; index < itemCount; index++) {
                    int value = ByteUtil.readInt(data, index * 4);
                    if(this.bitrateCaps != null) {
                        this.bitrateCaps.add(Integer.valueOf(value));
                    }
                }
                break;
            }
            case 529: {
                // Each reply replaces the whole list, so entries edited but not sent are lost on
                // reload.
                int itemCount = size / FlagField.size();
                this.alarmRanges = new ArrayList<>();
                for(; index < itemCount; index++) {
                    FlagField field = PacketCodec.readFlagField(data, FlagField.size() * index);
                    this.alarmRanges.add(field);
                }
                break;
            }
            case 530: {
                int itemCount = size / FlagField.size();
                this.motionRanges = new ArrayList<>();
                for(; index < itemCount; index++) {
                    FlagField field = PacketCodec.readFlagField(data, FlagField.size() * index);
                    this.motionRanges.add(field);
                }
                break;
            }
            case 769: {
                // Each per-channel int list is replaced as a whole, e.g. 32 bytes give 8 values.
                int itemCount = size / 4;
                this.channelRecordEnables = new ArrayList<>();
                for(; index < itemCount; index++) {
                    int value = ByteUtil.readInt(data, index * 4);
                    this.channelRecordEnables.add(Integer.valueOf(value));
                }
                break;
            }
            case 770: {
                int itemCount = size / 4;
                this.channelPreRecordTimeIds = new ArrayList<>();
                for(; index < itemCount; index++) {
                    int value = ByteUtil.readInt(data, index * 4);
                    this.channelPreRecordTimeIds.add(Integer.valueOf(value));
                }
                break;
            }
            case 771: {
                int itemCount = size / 4;
                this.channelPostRecordTimeIds = new ArrayList<>();
                for(; index < itemCount; index++) {
                    int value = ByteUtil.readInt(data, index * 4);
                    this.channelPostRecordTimeIds.add(Integer.valueOf(value));
                }
                break;
            }
            case 772: {
                int itemCount = size / 4;
                this.channelExpireTimeIds = new ArrayList<>();
                for(; index < itemCount; index++) {
                    int value = ByteUtil.readInt(data, index * 4);
                    this.channelExpireTimeIds.add(Integer.valueOf(value));
                }
                break;
            }
            case 773: {
                int itemCount = size / 4;
                this.channelAudioEnables = new ArrayList<>();
                for(; index < itemCount; index++) {
                    int value = ByteUtil.readInt(data, index * 4);
                    this.channelAudioEnables.add(Integer.valueOf(value));
                }
                break;
            }
            case 1029:
            case 1030:
            case 1031:
            case 1032: {
                int itemCount = size / 4;
                for(; index < itemCount; index++) {
                    ByteUtil.readInt(data, index * 4);
                }
                break;
            }
            case 1033:
                // Receiving 1033 lets later default requests include it, and gives
                // refreshRateOptions a rule to work with.
                this.audioEnabled = true;
                this.channelRecordRule = PacketCodec.readRecordRule(data, 0);
                break;
            case 1034: {
                int itemSize = ChannelSettingV2.size();
                int itemCount = size / itemSize;
                this.packetChannelCount = itemCount;
                // Plain devices keep the 1034 data as ChannelSettingV2 in recordSettings and flag
                // the server client; has* devices convert it into channelSettings.
                if(!this.hasMotionCapability && !this.hasAlarmChannel && !this.hasPtzCapability) {
                    this.recordSettings = new ChannelSettingV2[itemCount];
                    for(; index < itemCount; index++) {
                        this.recordSettings[index] = PacketCodec.readChannelSettingV2(data, index * itemSize);
                    }

                    this.session.getServerClient().markExtendedSettings();
                    break;
                }

                if(this.channelSettings == null || this.channelSettings.length != itemCount) {
                    this.channelSettings = new ChannelParams[itemCount];
                }

                for(; index < itemCount; index++) {
                    ChannelSettingV2 setting = PacketCodec.readChannelSettingV2(data, index * itemSize);
                    this.channelSettings[index] = new ChannelParams();
                    this.channelSettings[index].resolution = setting.resolution;
                    // The frame rate is narrowed to a byte here.
                    this.channelSettings[index].frameRate = (byte) setting.frameRate;
                    this.channelSettings[index].encodeType = setting.encodeType;
                    this.channelSettings[index].quality = setting.quality;
                    this.channelSettings[index].reserved = setting.reserved;
                    this.channelSettings[index].bitrate = setting.bitrate;
                }

                // As with 1025, the channel count follows the number of elements received.
                this.session.channelCount = this.channelSettings.length;
                break;
            }
            case 1035: {
                int itemCount = size / ChannelAlarmLimit.size();
                this.channelAlarmLimits = new ChannelAlarmLimit[itemCount];
                int limitIndex = 0;
                while(limitIndex < itemCount) {
                    // An IOException stops parsing and leaves the later slots null.
                    try {
                        this.channelAlarmLimits[limitIndex] = ChannelAlarmLimit.parse(data, ChannelAlarmLimit.size() * limitIndex);
                        limitIndex++;
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                break;
            }
            case 1037: {
                // Element size fixes the count, e.g. 64 bytes of 16-byte records give 4 entries.
                int itemCount = size / StreamBitrateInfo.size();
                this.streamBitrateInfos = new StreamBitrateInfo[itemCount];
                for(; index < itemCount; index++) {
                    this.streamBitrateInfos[index] = PacketCodec.readStreamBitrateInfo(data, StreamBitrateInfo.size() * index);
                }
                break;
            }
            case 1038: {
                int itemSize = ChannelAbility.size();
                int itemCount = size / itemSize;
                this.channelAbilities = new ChannelAbility[itemCount];
                for(; index < itemCount; index++) {
                    this.channelAbilities[index] = PacketCodec.readChannelAbility(data, index * itemSize);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles non-config replies by type: 5121 fills channelGroupInfos, 393237 fills
     * channelLimitsMap, and 393229 parses channel states and posts them as message 3 for
     * applyChannelStatus. Null or empty data is ignored.
     */
    @Override
    public void onRaw(int msgType, byte[] data, int length) {
        if(data == null || length <= 0) {
            return;
        }

        int index = 0;
        if(msgType == 5121) {
            // One record per remote channel; an IOException returns early with later slots null.
            int itemCount = length / AlarmConfig.size();
            this.channelGroupInfos = new AlarmConfig[itemCount];
            while(index < itemCount) {
                try {
                    this.channelGroupInfos[index] = AlarmConfig.parse(data, AlarmConfig.size() * index);
                    index++;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            return;
        }

        if(msgType != 393229) {
            if(msgType == 393237) {
                // The map is replaced as a whole on each reply.
                this.channelLimitsMap = new HashMap<>();
                int itemSize = ChannelSetting.size();
                // The data holds streamCount limit entries per local channel, one channel after
                // another, so localChannelCount must be above 0. E.g. 4 channels and 48 entries
                // give 12 per channel, with channel 2's entry 1 at (12 * 2 + 1) * size.
                int streamCount = length / (this.session.localChannelCount * itemSize);
                for(int channel = 0; channel < this.session.localChannelCount; channel++) {
                    ChannelSetting[] chLimits = new ChannelSetting[streamCount];
                    for(int streamIdx = 0; streamIdx < streamCount; streamIdx++) {
                        chLimits[streamIdx] = PacketCodec.readChannelSetting(data, streamCount * channel * itemSize + streamIdx * itemSize);
                    }

                    this.channelLimitsMap.put(channel, chLimits);
                }
            }
        } else {
            ArrayList<ChannelState> states = new ArrayList<>();
            try {
                // Any IOException skips the message, so no states are applied.
                int itemCount = length / ChannelState.size();
                int offset = 0;
                for(; index < itemCount; index++) {
                    states.add(ChannelState.parse(data, offset));
                    offset += ChannelState.size();
                }

                // Posting to messageHandler makes the drop updates run on the handler's thread.
                Message message = new Message();
                message.what = 3;
                message.obj = states;
                this.messageHandler.sendMessage(message);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the loading view, such as the one onSaveClick shows.
     */
    @Override
    public void resetSaveState() {
        this.hideLoading(this);
    }

    /**
     * Maps a resolution id to its label, e.g. 32 to "720P"; unknown ids give an empty string.
     */
    private String resolutionName(int resolution) {
        String name = "";
        switch(resolution) {
            case 1:
                name = "QCIF";
                break;
            case 2:
                name = "CIF";
                break;
            case 4:
                name = "HD1";
                break;
            case 8:
                name = "D1";
                break;
            case 16:
                name = "1080P";
                break;
            case 32:
                name = "720P";
                break;
            case 64:
                name = "960H";
                break;
            case 512:
                name = "960P";
                break;
            case 2048:
                name = "3M";
                break;
            case 16384:
                name = "1080PLITE";
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * Default bitrate in kbps for a resolution id, e.g. 8 gives 1536 and 16 gives 10240. Ids
     * without a default give -1, which callers check before selecting.
     */
    int toBitrateKbps(int resolution) {
        int bitrate = -1;
        switch(resolution) {
            case 2:
                bitrate = 768;
                break;
            case 4:
                bitrate = 1024;
                break;
            case 8:
                bitrate = 1536;
                break;
            case 16:
                bitrate = 10240;
                break;
            case 32:
                bitrate = 4096;
                break;
            case 64:
                bitrate = 2048;
                break;
            default:
                break;
        }

        return bitrate;
    }

    static {
        // The flag is fixed true, so scaleByResolution never takes its AssertionError branch.
        assertionsOff = true;
    }
}
