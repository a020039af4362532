/*
 * Builds and runs a live-view side panel: a tab bar with page, close and channel-list icons, a
 * grid of one device's channels, a landscape channel-name popup, and a device list that slides in
 * over the screen. refreshDeviceList mirrors ScreenMetrics.deviceManager into the parallel lists
 * devices and channelLists, and getContentDataList turns the online devices into channelItems for
 * the list adapter. The text of channelTitleView names the device whose channels are shown, and
 * refreshChannelViews reads it back to decide what to draw. Clicks, drags and list picks become
 * ServerListCallback calls such as addChannel, setSelectedChannels or turnPage. Connection events
 * reach onConnectEvent and are passed to uiHandler as messages, which update the title and notify
 * the callback. The constructor fills the lists, and initLayout must then run once before
 * layoutViews or any redraw, because it creates the views and sizes that those methods use.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.UpDownListView;
import com.beldevo.skin.UICHTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerListViewLayout extends BaseView implements
        ChannelActionListener, ProgressListener, ChannelCallback2 {

	/**
	 * View ids that clickListener compares with source.getId(). idNoUse is also the prompt id that
	 * showNoUseTip passes to toastUtil.showPrompt, and onStart matches it again.
	 */
	final int idHideInput = 4097;
	final int idDeviceLimit = 4098;
	final int idNoUse = 4099;
    final int idCloseChannels = 0x1004;
	final int idIgnored = 0x1005;
	final int idUnusedF = 0x1006;
	final int idUnusedG = 0x1008;
	final int idSkipH = 0x1009;
    final int idSkipI = 0x1010;
    final int idUnusedJ = 0x1012;
    final int idUnusedK = 0x1013;
    final int idUnusedL = 0x1014;
    final int idUnusedM = 0x1015;
    final int idUnusedN = 0x1016;
    final int idUnusedO = 0x1017;
    final int idUnusedP = 0x1018;
    final int idChannelTag = 0x1019;
    final int idToggleDevices = 0x101a;
    final int idSelectChannel = 0x101b;
    final int idTurnPrevious = 0x101c;
    final int idTurnNext = 0x101d;
    final int idCloseDevice = 0x101e;

	/**
	 * What codes for uiHandler. msgWarningConfirm is not sent to the handler: it is the prompt id
	 * that selectServerDevices shows and that onStart answers.
	 */
	final int msgRefresh = 8193;
	final int msgUnusedX = 8194;
	final int msgChannelSelected = 8195;
	final int msgLoginTimeout = 8196;
	final int msgConnectError = 8197;
	final int msgConnectDone = 8198;
	final int msgConnectionBroken = 8199;
	final int msgUnusedD = 8200;
	final int msgWarningConfirm = 32769;
	final int valueF = 30;
	final int valueG = 24;
	final int valueH = 45;
	final int valueI = 17;
	final int valueJ = 21;
	final int valueK = 18;
	final int valueL = 6;
	final int valueM = 6;
	final int valueN = 6;

    private int width;
    private int height;
    private int tabHeight;
    private int tabGap;
	private int spacingA = 0;
    private int bandHeight;
    private int contentHeight;
	private int spacingB = 0;
	private int spacingC = 0;
	private int spacingD = 0;
	private int spacingE = 0;
	private int spacingF = 0;
	private int spacingG = 0;
	private int spacingH = 0;
	private int spacingI = 0;
	private AbsoluteLayout contentLayer = null;
	private AbsoluteLayout spareLayerA = null;
	private AbsoluteLayout spareLayerB = null;
	private AbsoluteLayout spareLayerC = null;
	private AbsoluteLayout titleLayer = null;
	private AbsoluteLayout spareLayerD = null;
	private AbsoluteLayout spareLayerE = null;
	private AbsoluteLayout placeholderLayer = null;
	/**
	 * Holds the manager's DeviceInfo objects themselves, in manager order with nulls skipped.
	 * Index i here matches index i in channelLists, and getDevicesByServer depends on that
	 * alignment.
	 */
	public ArrayList<DeviceInfo> devices = null;
	/**
	 * Holds copies of devices that are online and playing, one per address, each carrying only
	 * address and deviceSn.
	 */
	public ArrayList<DeviceInfo> selectedDevices = null;
    public ArrayList<DeviceInfo> pendingDevices;
	private ArrayList<ArrayList<DeviceInfo>> spareChannelLists = null;
    /**
     * One list per device, with one entry per channel that carries the device address and a
     * 1-based channelNo. refreshChannelViews writes the selected, channelPlaying and filterMatched
     * flags on these same entries.
     */
    private ArrayList<ArrayList<DeviceInfo>> channelLists;
	private int viewMode = -1;
	private TextView titleView = null;
	private TextView spareTextA = null;
    private TextView spareTextB = null;
	private Button spareButtonA = null;
	private Button spareButtonB = null;
	private Button spareButtonC = null;
	private Button spareButtonD = null;
	private ExpandableListView expandableList = null;
	private EditText spareEditA = null;
	private EditText spareEditB = null;
	private EditText spareEditC = null;
	private EditText spareEditD = null;
	private ServerListCallback callback = null;
	private ChannelCallback serverListListener = null;
	private int selectedPosition = -1;
	private int spareIndexA = -1;
	private int spareIndexB = 0;
    public int pendingIndex = -1;
    private int spareIndexC = -1;
    /**
     * Used by onMeasure to hide the keyboard on every second measure pass that is let through
     * while input is active in viewMode 5.
     */
    private boolean toggleArmed = false;
    private boolean inputActive = false;
    private boolean touchedUp = false;
    private InputMethodManager inputMethodManager = null;
    private Dialog deviceDialog = null;
    private String searchText = "";
    private Dialog spareDialogA = null;
	private EditText spareEditE = null;
	private Dialog spareDialogB = null;
	private int spareCountA = 0;
	public TextView headerView = null;
	private Button spareButtonE = null;
	private Button spareButtonF = null;
	private Button spareButtonG = null;
	private Button spareButtonH = null;
	private Button spareButtonI = null;
	private Button spareButtonJ = null;
	private Button spareButtonK = null;
	private TextView spareTextC = null;
	private AbsoluteLayout spareLayerF = null;
	private String lastError = "";
	private boolean spareFlag = true;
	private DeviceConnector connector = null;
	private int spareCountB = 0;
	private ArrayList<DeviceInfo> deviceItems = null;
	private int spareCountC = 0;
	private int doubleUnit = 0;
	private int spareCountD = 0;
	private int unitSize = 0;
    private ChannelGridView playbackView = null;
    private DeviceInfo selectedDevice = null;
    private AbsoluteLayout parentLayout = null;
	private UpDownListView deviceListView = null;
	private View devicesListLayout = null;
    private AbsoluteLayout devicesOverlay = null;
	private AbsoluteLayout devicesContainer = null;
	private DeviceListAdapter deviceListAdapter = null;
    /**
     * Online devices followed by blank padding entries. It is handed to DeviceListAdapter when the
     * list is built. getContentDataList refills this same list object rather than replacing it,
     * and callers follow with notifyDataSetChanged.
     */
    private ArrayList<DeviceInfo> channelItems = null;
    /**
     * Its trimmed text is the deviceSn of the device being shown. refreshChannelViews looks the
     * device up by this text, so setting the title must come before a redraw.
     */
    private TextView channelTitleView = null;
	private String defaultQuality = "低清-CIF";
	private ImageView spareIconA = null;
	private ImageView spareIconB = null;
	private ImageView spareIconC;
	private ImageView spareIconD;
	private ImageView spareIconE;
	/**
	 * The channels last chosen by selectServerDevices, kept with splitCount so that onStart can
	 * send the same selection once the warning prompt is confirmed.
	 */
	private ArrayList<DeviceInfo> selectedChannels = null;
	private int splitCount = 0;
	private TextView spareTextD = null;
    private LinearLayout channelParent = null;
    private ImageView closeDeviceIcon = null;
    private ImageView closeAllIcon = null;
    private TextView spareTextE = null;
    private boolean hasChannelMode = false;
    private int titleWidth = 0;
    /**
     * Passed to ServerClient.isChannelMatch. Index 0 is used for the device as a whole and the
     * 1-based channel number for each channel.
     */
    private String channelFilter = "";
    private InstantLiveHelper gestureHelper = null;
    private Animation rotateAnim = null;
    private Animation slideInAnim = null;
    private Animation slideOutAnim = null;
    public boolean showingDevices = false;
    private ClientLimitDialog addDeviceDialogHelper = null;
    /**
     * Time of the last measure pass that was let through, used by the 50 ms check in onMeasure.
     */
    long lastMeasureTime = 0;
    /**
     * Records an ACTION_UP (MotionEvent action 1) in touchedUp. It returns false so the touch
     * still reaches the view's own handling.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View source, MotionEvent event) {
            if (event.getAction() == 1) {
                touchedUp = true;
            }
            return false;
        }
    };
    /**
     * Each expanded group posts msgRefresh to uiHandler.
     */
    ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            uiHandler.sendEmptyMessage(msgRefresh);
        }
    };
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View source) {
            int id = source.getId();
            // idSkipH and idSkipI do nothing. The title row (R.id.ll_channel_parent) skips the
            // switch, and idToggleDevices breaks out of it, so both reach toggleDeviceList; every
            // other case returns before that call.
            if ((id != idSkipH) && (id != idSkipI)) {
                if (id != R.id.ll_channel_parent) {
                    switch (id) {
                        case idHideInput:
                            hideSoftInput();
                            return;
                        case idDeviceLimit:
                            showDeviceLimitTip();
                            return;
                        case idNoUse:
                            showNoUseTip();
                            return;
                        case idCloseChannels:
                            onCloseChannelList();
                            return;
                        case idIgnored:
                            return;
                        case idChannelTag:
                            // The view must be a UICHTextView whose tag is a String, or the casts
                            // here and in isSameChannelTag throw.
                            if (!isSameChannelTag(source)) {
                                UICHTextView textView = (UICHTextView)source;
                                textView.toggleState();
                                uiHandler.sendEmptyMessage(msgRefresh);
                            }
                            return;
                        case idToggleDevices:
                            break;
                        case idSelectChannel:
                            if (callback != null) {
                                // The current device is read before the popup is hidden. Its
                                // channel is then offered with target -1, and tryAddChannel shows
                                // a toast instead of adding when that channel is already open.
                                DeviceInfo deviceInfo = callback.getCurrentDevice();
                                callback.hidePopup();
                                if (mainController != null && deviceInfo != null) {
                                    // channelNo is 1-based, as addChannel takes it.
                                    tryAddChannel(deviceInfo.address, deviceInfo.channelNo, -1);
                                }
                            }
                            return;
                        case idTurnPrevious:
                            if (callback != null) {
                                callback.turnPage(false);
                            }
                            return;
                        case idTurnNext:
                            if (callback != null) {
                                callback.turnPage(true);
                            }
                            return;
                        case idCloseDevice:
                            if (callback != null) {
                                callback.closeDeviceLayout();
                            }
                            return;
                        default:
                            return;
                    }
                }
                toggleDeviceList();
            }
        }
	};
	private Map<String, ArrayList<String>> channelNameCache = new HashMap<String, ArrayList<String>>();
	/**
	 * UI updates caused by connection events pass through here. onConnectEvent only builds
	 * messages, and this callback changes the title and calls the host.
	 */
	Handler uiHandler = new SafeHandler(new SafeHandler.MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // A connected device becomes the title only when no device is titled yet, and the grid
            // is then redrawn in split mode. The host is told about the connection either way.
            if (what == msgChannelSelected) {
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                if (channelTitleView.getText().toString().trim().equals("")) {
                    channelTitleView.setText(deviceInfo.deviceSn);
                    updateChannelView(true);
                }
                if (callback != null) {
                    callback.onDeviceConnected(deviceInfo.address);
                }
            }
            else if (what == msgLoginTimeout) {
                toastUtil.dismiss();
                toastUtil.showMessage(getResources().getString(R.string.Serverlist_Login_Timeout));
            }
            else if (what == msgConnectError) {
                // The bundle value under "errorCode" is the readable error text built in
                // onConnectEvent, not a numeric code. A message without data skips the host call.
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                Bundle data = msg.getData();
                if (callback != null && data != null) {
                    callback.setChannelName(deviceInfo.address,data.getString("errorCode",""));
                }
            }
            else if (what == msgConnectDone) {
                toastUtil.dismiss();
            }
            else if (what == msgConnectionBroken) {
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                if (deviceInfo == null) {
                    return;
                }
                if (callback != null) {
                    callback.onDeviceBroken(deviceInfo.address);
                }
                // Only when the broken device is the one titled does the list get rebuilt. The
                // title then moves to its first entry, or is cleared when the list is empty,
                // before the grid is redrawn.
                if (deviceInfo.deviceSn.equals(channelTitleView.getText().toString().trim())) {
                    getContentDataList();
                    if (channelItems != null && channelItems.size() > 0 ) {
                        DeviceInfo firstDevice = channelItems.get(0);
                        if (firstDevice != null) {
                            channelTitleView.setText(firstDevice.deviceSn);
                        }
                    }else{
                        channelTitleView.setText("");
                    }
                    updateChannelView(true);
                }
                Log.e("ServerListViewLayout2", "serverListViewlayout:CONNECTION_BROKEN:showChsView:" + deviceInfo.deviceSn + "~~" + channelTitleView.getText().toString().trim());
            }
        }
    });

    public ServerListViewLayout(Context context, ServerListCallback callback, ChannelCallback serverListListener,
                                AbsoluteLayout parentLayout, MainViewActivity activity, boolean hasChannelMode) {
        // The lists are built before any view exists. Views are created later by initLayout, so
        // nothing here may touch channelTitleView or playbackView.
        super(context, activity);
        this.callback = callback;
        this.serverListListener = serverListListener;
        this.parentLayout = parentLayout;
        this.hasChannelMode = hasChannelMode;
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // refreshDeviceList sets both mainController and serverListListener on each client, and
        // refreshDeviceListeners then sets serverListListener again on every client in the manager
        // list.
        refreshDeviceList();
        // Loaded once here and replayed by startCloseAnimation on the close-device icon.
        rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.close_rotate);
        refreshDeviceListeners();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs before the early return, so the measured size is always set even when the
        // rest of the pass is skipped.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // skip measure passes that follow the previous one within 50 ms
        long val = System.currentTimeMillis() - lastMeasureTime;
        if (val < 50) {
            return;
        }
        lastMeasureTime = System.currentTimeMillis();

        // Example: with input active in viewMode 5, the first pass let through arms toggleArmed,
        // and the next one at least 50 ms later disarms it and hides the keyboard.
        if ((viewMode == 5) && (inputActive == true)) {
            if (toggleArmed == true) {
                toggleArmed = false;
                hideSoftInput();
            } else {
                toggleArmed = true;
            }
        } else if (deviceDialog != null) {
            boolean wasTouchedUp = touchedUp;
        }
    }

    /**
     * Returns 0 before the constructor has built the list.
     */
    int getDeviceCount() {
        if (devices != null) {
            return devices.size();
        } else {
            return 0;
        }
    }

    /**
     * Synchronized on this, which is the same monitor that onConnectEvent holds in state 3 and
     * cacheChannelNameList uses; Java monitors are re-entrant, so the nested call does not block.
     * The lists are cleared and refilled in place, so anyone holding these list objects sees the
     * new content.
     */
    synchronized void refreshDeviceList() {
        DeviceInfo dvcInf;
        ArrayList<DeviceInfo> groupList;
        DeviceInfo newItem;

        if (devices == null) {
            devices = new ArrayList<DeviceInfo>();
            channelLists = new ArrayList<>();
            selectedDevices = new ArrayList<>();
        } else {
            devices.clear();
            channelLists.clear();
            selectedDevices.clear();
        }

        // The manager list must be non-null here, because size() is called on it without a check.
        ArrayList<DeviceInfo> deviceList = ScreenMetrics.deviceManager.getDeviceList();

        for (int i = 0; i < deviceList.size(); i++) {
            dvcInf = deviceList.get(i);
            if(dvcInf != null) {
                groupList = new ArrayList<>();
                // Example: a device with channelCount 4 yields four entries with channelNo 1, 2, 3
                // and 4. A count of 0 yields an empty list that still keeps the index aligned.
                for (int j = 0; j < dvcInf.channelCount; j++) {
                    newItem = new DeviceInfo();
                    newItem.address = dvcInf.address;
                    newItem.channelNo = j + 1;
                    groupList.add(newItem);
                }
                // The device and its channel list are added together and null entries are skipped
                // for both, which keeps devices and channelLists index-aligned.
                devices.add(dvcInf);
                channelLists.add(groupList);
                if(dvcInf.online == true && dvcInf.playing == true) {
                    addSelectedDevice(dvcInf);
                } else if(dvcInf.online == true) {
                    if(dvcInf.playing == true) {
                    } else {
                    }
                }
            }
            // The callbacks are set on the manager's own client objects, so they apply to every
            // other holder of these clients.
            if(dvcInf != null && dvcInf.client != null) {
                dvcInf.client.setCallback(mainController);
                dvcInf.client.setCallback(serverListListener);
            }
        }
    }

    /**
     * Unlike refreshDeviceList, this returns quietly on a null manager list. It expects every
     * entry in the list to be non-null.
     */
    public void refreshDeviceListeners() {
        DeviceInfo dvcInf;
        ArrayList<DeviceInfo> deviceList = ScreenMetrics.deviceManager.getDeviceList();
        if(deviceList == null) {
            return;
        }
        for (int i = 0; i < deviceList.size(); i++) {
            dvcInf = deviceList.get(i);
            if (dvcInf.client != null) {
                dvcInf.client.setCallback(serverListListener);
            }
        }
    }

    /**
     * Rejects a device whose address is already present, so each address appears at most once.
     * deviceItem.address must be non-null because equals is called on it.
     */
    void addSelectedDevice(DeviceInfo deviceItem) {
        DeviceInfo newItem;

        if (selectedDevices == null) {
            return;
        }

        int i;
        DeviceInfo outfo;
        for (i = 0; i < selectedDevices.size(); i++) {
            outfo = selectedDevices.get(i);
            if (deviceItem.address.equals(outfo.address)) {
                return;
            }
        }
        newItem = new DeviceInfo();
        newItem.address = deviceItem.address;
        newItem.deviceSn = deviceItem.deviceSn;

        selectedDevices.add(newItem);
    }

    void getContentDataList() {
        if (channelItems == null) {
            channelItems = new ArrayList<DeviceInfo>();
        }

        // Without devices the method returns after only making sure channelItems exists, so the
        // previous content is left in place.
        if(devices == null) {
            return;
        }

        if (! channelItems.isEmpty()) {
            channelItems.clear();
        }

        // Iterates over a copy of devices, so the loop sees one fixed list even if devices is
        // cleared and refilled while it runs.
        List<DeviceInfo> tmpList = new ArrayList<DeviceInfo>();
        tmpList.clear();
        tmpList.addAll(devices);
        for (int m = 0; m < tmpList.size(); m++) {
            DeviceInfo item = (DeviceInfo) tmpList.get(m);
            // Only online devices are listed. hasData and filterMatched are written onto the
            // shared DeviceInfo objects, which are the manager's own instances.
            if(item != null && item.online == true) {
                if(hasChannelData(item.address)) {
                    item.hasData = true;
                } else {
                    item.hasData = false;
                }
                // In channel mode the whole device is checked against channelFilter with index 0.
                // Outside it, every online device counts as matched.
                if(hasChannelMode) {
                    if(item.client != null && item.client.isChannelMatch(0,channelFilter)) {
                        item.filterMatched = true;
                    } else {
                        item.filterMatched = false;
                    }
                } else{
                    item.filterMatched = true;
                }
                channelItems.add(item);
            }
        }

        // pad with empty items so the list fills the visible area
        int mod = (height - tabHeight) % channelListItemHeight;
        // Example: height 1000, tabHeight 88 and channelListItemHeight 88 give 912 / 88 = 10 with
        // remainder 32, so 11 rows; with 3 online devices, 8 blank entries are appended.
        // channelListItemHeight must be non-zero, which initLayout ensures, or the % throws
        // ArithmeticException.
        int val = (height - tabHeight) / channelListItemHeight;
        val += (mod>0)?1:0;
        val -= channelItems.size();

        if (val > 0) {
            for (int n = 0; n < val; n++) {
                channelItems.add(new DeviceInfo());
            }
        }
    }

    /**
     * Returns true only when the host reports at least one open channel for this address, and
     * false when there is no callback.
     */
    public boolean hasChannelData(String serverName) {
        ArrayList<DeviceInfo> channels;
        if(callback != null) {
            channels = callback.getDevicesByServer(serverName);
            if(channels != null && channels.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run once, after the caller has set this view's layout params, because width and height
     * are read from them. The creation order matters: the tab bar creates channelListIcon, which
     * the later calls show or hide.
     */
    public void initLayout(boolean isPortrait) {
        width = getLayoutParams().width;
        height = getLayoutParams().height;

        // Heights scale with screen height and integer division truncates. Example:
        // Dimens.titleHeight 88 on a 2272-high screen gives 88 * 2272 / 1136 = 176.
        tabHeight = (Dimens.titleHeight * ScreenMetrics.screenHeight) / 1136;
        // In this layout the vertical offsets of the popup and the device list are built from
        // tabGap, which is a third of the screen width; for example 1920 gives 640.
        tabGap = ScreenMetrics.screenWidth / 3;

        contentHeight = height - tabHeight;

        bandHeight = (Dimens.iconSize * ScreenMetrics.screenHeight) / 1136;
        // Example: Dimens.padding 20 on a 1280-wide screen gives 40, so doubleUnit is 80.
        unitSize = (Dimens.padding * ScreenMetrics.screenWidth) / 640;
        doubleUnit = unitSize * 2;

        // contentLayer must exist before the tab bar and grid, which are both added into it.
        contentLayer = addLayout(getContext(), this, width, height, 0, 0);
        contentLayer.setBackgroundColor(Color.WHITE);
        placeholderLayer = new AbsoluteLayout(getContext());
        placeholderLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));

        deviceItems = new ArrayList<DeviceInfo>();

        // These are set before createChannelTabView, which uses them for titleWidth, and before
        // createDeviceListView, whose getContentDataList divides by channelListItemHeight.
        // channelListItemHeight uses the same formula as tabHeight.
        channelListWidth = (Dimens.iconSize * ScreenMetrics.screenHeight) / 1136;
        channelListMargin = (Dimens.margin * ScreenMetrics.screenHeight) / 1136;
        channelListItemHeight = (Dimens.titleHeight * ScreenMetrics.screenHeight) / 1136;

        createChannelTabView();
        createPlaybackView(isPortrait);
        createChannelPopup(isPortrait);
        createDeviceListView();
        // channelItems has just been filled by createDeviceListView, so in channel mode the first
        // listed device becomes the initial title.
        if(hasChannelMode && channelItems != null && channelItems.size() >= 1) {
            DeviceInfo firstDevice = channelItems.get(0);
            if (firstDevice != null) {
                channelTitleView.setText(firstDevice.deviceSn);
            }
        }
        if(ScreenMetrics.collapseChannelList) {
            updateChannelListVisibility();
        }
    }

    private ChannelListView channelListPopup;
    private ImageView channelListIcon;
    private ImageView turnPreviousIcon;
    private ImageView turnNextIcon;
    private FrameLayout addDeviceParent;
    private int channelListWidth;
    private int channelListMargin;
    private int channelListItemHeight;
    private void createChannelPopup(boolean isPortrait) {
        // In portrait no popup is created and channelListPopup stays null. Every later use checks
        // it for null.
        if (isPortrait)
            return;
        // A transparent full-screen cover is added to parentLayout and starts GONE. The popup
        // container inside it sits below the tab bars at y = 2 * tabHeight + 2 * tabGap; for
        // example tabHeight 88 and tabGap 640 give 1456.
        AbsoluteLayout cover = new AbsoluteLayout(getContext());
        if(parentLayout != null) {
            parentLayout.addView(cover, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
        }
        cover.setBackgroundColor(Color.argb(0, 0, 0, 0));
        cover.setVisibility(View.GONE);

        AbsoluteLayout container = new AbsoluteLayout(getContext());
        container.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - tabHeight, 0, 2 * tabHeight + 2 * tabGap));
        cover.addView(container);

        channelListPopup = new ChannelListView(cover, container);
        channelListPopup.setOnItemClickListener(new ChannelRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View source, int position, DeviceInfo channelItem) {
                // The tapped position is passed on as the channel number to onChannelClick, which
                // adds that channel unless it is already open.
                onChannelClick(channelItem.address, position);
            }
        });
    }

    public void layoutViews(boolean isPortraitOld, boolean isPortraitNew) {
        width = getLayoutParams().width;
        height = getLayoutParams().height;
        // A device list left open is hidden without animation before the views are resized.
        if((devicesOverlay!=null) && (devicesOverlay.getVisibility() == View.VISIBLE)) {
            devicesOverlay.setVisibility(View.INVISIBLE);
        }
        // When isPortraitOld is true, height-based sizes scale from ScreenMetrics.screenWidth and
        // unitSize from screenHeight. That is the reverse of the other branch and of initLayout.
        // tabGap keeps its previous value in this branch.
        if(isPortraitOld) {
            tabHeight = (Dimens.titleHeight * ScreenMetrics.screenWidth) / 1136;
            contentHeight = height - tabHeight;

            bandHeight = (Dimens.iconSize * ScreenMetrics.screenWidth) / 1136;
            unitSize = (Dimens.padding * ScreenMetrics.screenHeight) / 640;
            doubleUnit = unitSize * 2;

            channelListWidth = (Dimens.iconSize * ScreenMetrics.screenWidth) / 1136;
            channelListMargin = (Dimens.margin * ScreenMetrics.screenWidth) / 1136;
            channelListItemHeight = (Dimens.titleHeight * ScreenMetrics.screenWidth) / 1136;

            if(hasChannelMode) {
                // Example: width 720, unitSize 40, channelListMargin 20 and channelListWidth 60
                // give 720 - 140 - 20 - 60 = 500.
                titleWidth = width - (int)(unitSize*3.5) - channelListMargin - channelListWidth;
            } else {
                titleWidth = width - (unitSize*4) - (channelListWidth*2) - channelListMargin;
            }

        } else {
            tabGap = ScreenMetrics.screenWidth / 3;
            tabHeight = (Dimens.titleHeight * ScreenMetrics.screenHeight) / 1136;

            contentHeight = height - tabHeight;

            bandHeight = (Dimens.iconSize * ScreenMetrics.screenHeight) / 1136;
            unitSize = (Dimens.padding * ScreenMetrics.screenWidth) / 640;
            doubleUnit = unitSize * 2;

            channelListWidth = (Dimens.iconSize * ScreenMetrics.screenHeight) / 1136;
            channelListMargin = (Dimens.margin * ScreenMetrics.screenHeight) / 1136;
            channelListItemHeight = (Dimens.titleHeight * ScreenMetrics.screenHeight) / 1136;
            if(hasChannelMode) {
                titleWidth = width - (int)(unitSize*3.5) - channelListMargin - channelListWidth;
            } else {
                titleWidth = width - (unitSize*7) - (channelListWidth*5) - channelListMargin;
            }
        }

        // contentLayer, titleLayer and the icons come from initLayout, so this method must not run
        // before it.
        contentLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));

        titleLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, tabHeight, 0, 0));
        if(hasChannelMode) {
            turnNextIcon.setVisibility(View.GONE);
            turnPreviousIcon.setVisibility(View.GONE);
            closeAllIcon.setVisibility(View.GONE);
            updateChannelListVisibility();
        } else {
            if(isPortraitOld) {
                closeAllIcon.setVisibility(View.GONE);
                updateChannelListVisibility();
            } else {
                closeAllIcon.setVisibility(View.VISIBLE);
            }
        }

        // createPlaybackView builds only when playbackView is null, so the old grid is removed and
        // the field cleared first. updateChannelView(false) then refills the new grid without
        // split mode.
        if (isPortraitOld) {
            if(playbackView!=null && contentLayer!=null) {
                contentLayer.removeView(playbackView);
                playbackView = null;
                createPlaybackView(isPortraitNew);
                updateChannelView(false);
            }

            // In this branch the device list container is pinned to the right edge at x =
            // screenWidth - width, just below the tab bar.
            layoutView(devicesOverlay, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
            layoutView(devicesContainer, width, height - tabHeight, ScreenMetrics.screenWidth - width, tabHeight);
            layoutView(devicesListLayout, width, height - tabHeight, 0, 0);
            layoutPopup(isPortraitOld, width, height - tabHeight, ScreenMetrics.screenWidth - width, tabHeight);
            deviceListAdapter.setLandscape(true, 0);

        } else {
            if(playbackView!=null && contentLayer!=null) {
                contentLayer.removeView(playbackView);
                playbackView = null;
                createPlaybackView(isPortraitNew);
                updateChannelView(false);
            }

            layoutView(devicesOverlay, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
            if(hasChannelMode) {
                // The channel-mode list sits one tabHeight lower than the other mode, matching the
                // offsets chosen in createDeviceListView.
                layoutView(devicesContainer, width, height - tabHeight, 0, 3 * tabHeight + 2 * tabGap);
                layoutView(devicesListLayout, width, height - tabHeight, 0, 0);
                layoutPopup(isPortraitOld, width, height - tabHeight, 0, 3 * tabHeight + 2 * tabGap);
            } else {
                layoutView(devicesContainer, width, height - tabHeight, 0, 2 * tabHeight + 2 * tabGap);
                layoutView(devicesListLayout, width, height - tabHeight, 0, 0);
                layoutPopup(isPortraitOld, width, height - tabHeight, 0, 2 * tabHeight + 2 * tabGap);
            }
            deviceListAdapter.setLandscape(false, 0);
        }
    }

    private void layoutPopup(boolean isPortraitNew, int width, int height, int x, int y) {
        // Forwards only when the popup exists, which is only after a landscape initLayout.
        if(channelListPopup != null) {
            channelListPopup.layout(isPortraitNew, width, height, x, y);
        }
    }

    public void createChannelTabView() {
        if(hasChannelMode) {
            titleWidth = width - (int)(unitSize*3.5) - channelListMargin - channelListWidth;
        } else {
            titleWidth = width - (unitSize*7) - (channelListWidth*5) - channelListMargin;
        }

        // The tab bar is added to contentLayer at the top with height tabHeight, so contentLayer
        // must already exist.
        titleLayer = addLayout(getContext(), contentLayer, width, tabHeight, 0, 0);
        View titleView = View.inflate(getContext(), R.layout.center_channel_tab_layout, null);
        titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabHeight, 0, 0));
        titleLayer.addView(titleView);

        channelParent = (LinearLayout) titleView.findViewById(R.id.ll_channel_parent);
        channelParent.setOnClickListener(clickListener);

        channelTitleView = (TextView) titleView.findViewById(R.id.tv_tab_channel_title);


        channelListIcon = (ImageView) titleView.findViewById(R.id.iv_channel_list);
        channelListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names are read from the client (force read) before the popup is toggled, so
                // opening it shows the current names. This needs a titled device; without one the
                // popup keeps its old names.
                if(channelListPopup != null) {
                    if(selectedDevice != null) {
                        List<String> channelNames = getChannelNameList(selectedDevice.address, true);
                        channelListPopup.setChannelNames(channelNames);
                    }
                    updateChannelListIcon();
                }
            }
        });

        turnPreviousIcon = (ImageView) titleView.findViewById(R.id.iv_TurnPrevious);
        turnPreviousIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported through BurialPointUtil together with the configuration
                // state, and the host is then asked to page backward (turnPage false). The next
                // icon below does the same with turnPage true.
                BurialPointUtil.getInstance().sendClickEventLiveChlLeftChange(getConfigurationState());
                Logger.info("operation--->Turn Previous");
                if(callback != null) {
                    callback.turnPage(false);
                }
            }
        });
        turnNextIcon = (ImageView) titleView.findViewById(R.id.iv_TurnNext);
        turnNextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BurialPointUtil.getInstance().sendClickEventLiveChlRightChange(getConfigurationState());
                Logger.info("operation--->Turn Next");
                if(callback != null) {
                    callback.turnPage(true);
                }
            }
        });
        closeAllIcon = (ImageView) titleView.findViewById(R.id.iv_CloseAllVideo);
        closeAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info("operation--->close all video");
                if(callback != null) {
                    callback.closeAllChannels();
                }
            }
        });
        closeDeviceIcon = (ImageView) titleView.findViewById(R.id.iv_CloseDeviceLayout);
        closeDeviceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) {
                    callback.closeDeviceLayout();
                }
            }
        });
        // The close-device icon is shown only in channel mode, where the page and close-all icons
        // are hidden instead.
        closeDeviceIcon.setVisibility(View.GONE);
        if(hasChannelMode) {
            updateChannelListVisibility();
            turnPreviousIcon.setVisibility(View.GONE);
            turnNextIcon.setVisibility(View.GONE);
            closeAllIcon.setVisibility(View.GONE);
            closeDeviceIcon.setVisibility(View.VISIBLE);
        }
    }


    private void updateChannelListIcon() {
        // The popup is toggled first, so the icon and the reported event match its new visibility.
        // Callers must ensure channelListPopup is non-null.
        channelListPopup.toggle();
        if(channelListPopup.isVisible()) {
            BurialPointUtil.getInstance().sendClickEventLiveNameChlMode();
            channelListIcon.setImageResource(R.drawable.channel_list_selected_selector);
        } else {
            BurialPointUtil.getInstance().sendClickEventLiveNumberChlMode();
            channelListIcon.setImageResource(R.drawable.channel_list_default_selector);
        }
    }

    /**
     * Marks which channels of the titled device are open (selected) and which one is
     * current (channelPlaying). It then pushes them to the grid and the name popup. The flags live
     * on the shared channelLists entries and are reset each call. If the device is offline or
     * there is no callback, nothing is updated or redrawn.
     */
    void refreshChannelViews(boolean isSplit,int selectIndex) {
        DeviceInfo dvcInf;
        DeviceInfo dvcInf2;
        ArrayList<DeviceInfo> lst;
        ArrayList<DeviceInfo> lst2;
        int index = 0;
        if(callback != null) {
            callback.prepareChannels();
        }

        // Reads the device from the title text, so callers set channelTitleView before calling.
        selectedDevice = ScreenMetrics.deviceManager.findDevice(channelTitleView.getText().toString().trim(),false);
        if (selectedDevice == null) {
            lst = new ArrayList<DeviceInfo>();
            lst2 = new ArrayList<DeviceInfo>();
        } else {
            // lst is the local list of every channel of the device, and lst2 is the host's list of
            // channels already in the grid. getDevicesByServer returns null for an offline device,
            // which stops the update.
            lst = getDevicesByServer(selectedDevice.address);
            if(callback != null) {
                lst2 = callback.getDevicesByServer(selectedDevice.address);
            } else {
                lst2 = null;
            }
        }
        int j;

        if (lst != null && lst2 != null) {
            for (int i = 0; i < lst.size(); i++) {
                dvcInf = lst.get(i);
                dvcInf.selected = false;
                dvcInf.channelPlaying = false;
                if (hasChannelMode) {
                    dvcInf.filterMatched = false;
                    if (selectedDevice != null) {
                        ServerClient client = selectedDevice.client;
                        if (client != null) {
                            // Channels are checked against channelFilter by 1-based number, while
                            // index 0 is kept for the device-level check in getContentDataList.
                            index = i+1;
                            dvcInf.filterMatched = client.isChannelMatch(index, channelFilter);
                        }
                    }
                }
            }

            for (j = 0; j < lst2.size(); j++) {
                dvcInf2 = lst2.get(j);
                // Maps an open channel to its slot. Example: channelNo 3 marks lst index 2 as
                // selected. A channelNo of 0 or one beyond lst.size() is skipped.
                int m = dvcInf2.channelNo - 1;
                if ((m < 0) || (m >= lst.size())) {
                } else {
                    // selectIndex is compared with the 1-based channelNo. The -1 returned without
                    // a callback marks no channel as playing.
                    if(selectIndex == dvcInf2.channelNo) {
                        lst.get(dvcInf2.channelNo - 1).channelPlaying = true;
                    }
                    lst.get(dvcInf2.channelNo - 1).selected = true;
                }
            }

            // The flags are already written even when no grid exists yet, so a later redraw can
            // use them.
            if(playbackView == null) {
                return;
            }
            playbackView.setChannels(lst, isSplit);
            if((channelListPopup != null)) {
                // Only a device whose serverType is 10 fills the popup with names and shows its
                // icon, unless ScreenMetrics.channelListDisabled is set. Any other device hides
                // the popup and the icon.
                if((selectedDevice != null) && (selectedDevice.serverType == 10)) {
                    List<String> channelNames = getChannelNameList(selectedDevice.address, false);
                    channelListPopup.setChannels(lst, channelNames);
                    if(ScreenMetrics.channelListDisabled) {
                        channelListIcon.setVisibility(View.GONE);
                    } else {
                        channelListIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    updateChannelListVisibility();
                }
            }
        }
    }

    private void updateChannelListVisibility() {
        channelListIcon.setImageResource(R.drawable.channel_list_default_selector);
        // GONE removes the icon from the row, while INVISIBLE keeps its space in the layout
        // without drawing it.
        if(ScreenMetrics.channelListDisabled || hasChannelMode) {
            channelListIcon.setVisibility(View.GONE);
        } else {
            channelListIcon.setVisibility(View.INVISIBLE);
        }
        if(channelListPopup != null) {
            channelListPopup.hide();
        }
    }

    void updateChannelView(boolean isSplit) {
        // The host's current channel index, or -1 without a callback, becomes the channel marked
        // playing.
        int selectIndex = getSelectChannelIndex();
        refreshChannelViews(isSplit, selectIndex);
    }

    void createPlaybackView(boolean isPortrait) {
        // Builds the grid only when none exists, placed below the tab bar with contentHeight, so
        // those sizes must already be computed.
        if(playbackView == null) {
            playbackView = new ChannelGridView(getContext(),parentLayout,this);
            playbackView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, contentHeight, 0, tabHeight));
            playbackView.initLayout();
            playbackView.setPlayback(isPortrait);
            contentLayer.addView(playbackView);
        }

    }

    public DeviceInfo getCurChooseDevice() {
        return selectedDevice;
    }

	void createDeviceListView() {
	    // channelItems is filled before the adapter is built on it.
	    getContentDataList();

		devicesOverlay = new AbsoluteLayout(getContext());
		if(parentLayout != null) {
			parentLayout.addView(devicesOverlay, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		}
        // The transparent full-screen overlay catches taps outside the list and closes it through
        // toggleDeviceList.
        devicesOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View source) {
                toggleDeviceList();
            }
        });
        devicesOverlay.setBackgroundColor(Color.argb(0, 0, 0, 0));
        devicesOverlay.setVisibility(View.INVISIBLE);

		devicesContainer = new AbsoluteLayout(getContext());

		devicesListLayout = View.inflate(getContext(), R.layout.devices_listview_layout, null);
		addDeviceParent = (FrameLayout)devicesListLayout.findViewById(R.id.fl_add_device_parent);
		deviceListView = (UpDownListView)devicesListLayout.findViewById(R.id.lv_device_list);

		// Channel mode places the list one tabHeight lower and hides the add-device button for
		// good. The scroll listener below respects that.
		if(hasChannelMode) {
			devicesContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - tabHeight, 0, 3 * tabHeight + 2 * tabGap + 1));
			devicesOverlay.addView(devicesContainer);
			devicesListLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - tabHeight, 0, 0));
			addDeviceParent.setVisibility(View.GONE);
		} else {
			devicesContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - tabHeight, 0, 2 * tabHeight + 2 * tabGap));
	        devicesOverlay.addView(devicesContainer);
	        devicesListLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - tabHeight, 0, 0));
		}
		deviceListAdapter = new DeviceListAdapter(getContext(), channelItems, this,
				1, 0, hasChannelMode);
		// The adapter gets 60 percent of the screen width, so a 1080-wide screen gives 648.
		deviceListAdapter.attach(parentLayout, deviceListView, (int) (ScreenMetrics.screenWidth * 0.6));
		deviceListView.setAdapter(deviceListAdapter);
		devicesContainer.addView(devicesListLayout);
		// The list starts hidden, and toggleDeviceList shows it with the slide-in animation.
		devicesListLayout.setVisibility(View.INVISIBLE);

        deviceListView.setOnScrollChanged(new UpDownListView.ScrollListener() {
            @Override
            public void onScrollDirectionChanged(boolean scrollToBottom) {
            	// Outside channel mode, scrolling toward the bottom shows the add-device button
            	// and scrolling back hides it.
            	if(!hasChannelMode) {
                if(scrollToBottom) {
                    addDeviceParent.setVisibility(View.VISIBLE);
                } else {
                    addDeviceParent.setVisibility(View.GONE);
                }
            	}
            }
        });
        addDeviceParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BurialPointUtil.getInstance().sendClickEventLiveDevListAdding();
                onAddDeviceClicked(v);
            }
        });
	}

    private void onAddDeviceClicked(View source) {
        if(callback != null) {
            // Two limits apply in order: a fixed cap of 100 devices shows a toast, then
            // ClientLimitManager's limit against ScreenMetrics.maxClientCount shows a dialog.
            if(devices.size() >= 100) {
                showToast(getContext(), getResources().getString(R.string.ServerList_Device_Greater_than_20));
                return;
            }
            if(ClientLimitManager.INSTANCE.isEnabled() && devices.size() >= ScreenMetrics.maxClientCount) {
                // Example: a 1080x2272 screen gives a 900 by 984 dialog (2272 * 492 / 1136).
                int dialogWidth = ScreenMetrics.screenWidth * 5 / 6;
                int dialogHeight = ScreenMetrics.screenHeight * 492 / 1136;
                // The dialog helper is created once and reused, and cancelAddDevice dismisses it.
                if(addDeviceDialogHelper == null) {
                    addDeviceDialogHelper = new ClientLimitDialog(getContext(), null);
                }
                String content = getResources().getString(R.string.Over_Max_Client_Tip);
                addDeviceDialogHelper.show(new ClientLimitDialog.ClientLimitListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming clears the client limit and resets connections. The host then
                        // hides its popup and adds a device, and every listed device is marked as
                        // not playing.
                        ClientLimitManager.INSTANCE.reset();
                        ScreenMetrics.clientLimitReached = false;
                        ScreenMetrics.deviceManager.resetConnections();
                        if (callback != null) {
                            callback.hidePopup();
                            callback.addDevice(1);
                        }
                        closeAllDevices();
                    }

                    @Override
                    public void onCancel() {

                    }
                }, dialogWidth, dialogHeight, content);
            } else {
                callback.addDevice(1);
            }
        }
    }

	public void selectDevice(String lastHost, int lastSubList) {
	    DeviceInfo deviceParams = null;
	    boolean isOnline = false;
		if(lastHost == null) {
			return;
		}
		deviceParams = ScreenMetrics.deviceManager.findDevice(lastHost, false);
		if(deviceParams != null) {
			isOnline = deviceParams.online;
		}
		// An empty or offline host, or one the manager does not know, rebuilds the list. The title
		// comes from pendingChannelName when set (it is consumed once), otherwise from the first
		// list entry, otherwise it is cleared. The grid is then redrawn in split mode.
		if(lastHost.equals("") || (isOnline == false) ){
			getContentDataList();
			if (channelTitleView != null) {
				if(!CommonUtils.isEmptyString(pendingChannelName)) {
					channelTitleView.setText(pendingChannelName);
					pendingChannelName = "";
				} else if(channelItems!= null && channelItems.size()>0 ){
                    DeviceInfo firstDevice = channelItems.get(0);
                    if (firstDevice != null) {
                        channelTitleView.setText(firstDevice.deviceSn);
                    }
                }else{
                    channelTitleView.setText("");
                }
			}
			refreshChannelViews(true, lastSubList);
		} else {
			// Split mode is used only when the title changes. Example: title "A" and lastHost "A"
			// redraw without split; lastHost "B" redraws with split.
			boolean isSplit = !channelTitleView.getText().toString().equals(lastHost);
			channelTitleView.setText(lastHost);
			refreshChannelViews(isSplit, lastSubList);
		}

	}

	public void toggleDeviceList() {
		if(!hasChannelMode) {
			BurialPointUtil.getInstance().sendClickEventLiveDevList();
		}
		// A visible overlay means the list is open, so this call closes it. The overlay is hidden
		// only when the slide-out ends, and in channel mode the grid is then redrawn.
		if((devicesOverlay!=null) && (devicesOverlay.getVisibility() == View.VISIBLE)) {
	        // Each animation and its listener are loaded once on first use and reused afterwards.
	        if(slideOutAnim == null) {
	             slideOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.up_out);
	             slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
	                
	                @Override
	                public void onAnimationStart(Animation animation) {
	                    
	                }
	                
	                @Override
	                public void onAnimationRepeat(Animation animation) {
	                    
	                }
	                
	                @Override
	                public void onAnimationEnd(Animation animation) {
						devicesOverlay.setVisibility(View.INVISIBLE);
						if(hasChannelMode) {
							updateChannelView(true);
						}
	                }
	             });
	        }
	        devicesListLayout.startAnimation(slideOutAnim);
		} else {
			if(devicesOverlay != null) {
			    if(slideInAnim == null) {
					 slideInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.up_in);
			             slideInAnim.setAnimationListener(new Animation.AnimationListener() {
			                
			                @Override
			                public void onAnimationStart(Animation animation) {
			                    
			                }
			                
			                @Override
			                public void onAnimationRepeat(Animation animation) {
			                    
			                }
			                
			                @Override
			                public void onAnimationEnd(Animation animation) {
			                  // The list is rebuilt and refreshed only after the slide-in
			                  // finishes, so the animation runs on the old content.
			                  getContentDataList();
			                  deviceListAdapter.notifyDataSetChanged();
			                }
			             });
			        }
		        devicesOverlay.setVisibility(View.VISIBLE);
				devicesOverlay.bringToFront();
		        devicesListLayout.startAnimation(slideInAnim);
		        devicesListLayout.setVisibility(View.VISIBLE);
				// Opening the list drops any pending name, so selectDevice will not reuse a name
				// from an earlier pick.
				pendingChannelName = "";
				if(addDeviceParent != null && !hasChannelMode) {
					addDeviceParent.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	 
	/**
	 * Finds the device by address in a snapshot of devices and returns the channelLists entry at
	 * the same index. Offline matches are skipped, and null comes back when no online match
	 * exists. The returned list is the live one, so flags set on it persist.
	 */
	ArrayList<DeviceInfo> getDevicesByServer(String lastHost) {
		List<DeviceInfo> deviceList;
		DeviceInfo deviceItem;
		int i;
		
		if (channelLists == null) {
			return null;
		}
		
		deviceList = new ArrayList<DeviceInfo>();
		deviceList.clear();
		deviceList.addAll(devices);
	
		for (i = 0; i < deviceList.size(); i++) {
			deviceItem = (DeviceInfo) deviceList.get(i);
			if (deviceItem == null) {
				continue;
			}
			if (deviceItem.address.equals(lastHost)) {
				if (deviceItem.online == false) {
					continue;
				} else {
				    if(i < channelLists.size()) {
				        return channelLists.get(i);
				    }
				}
			}
		}
		return null;
	}

	/**
	 * Has two roles. With input active it closes the keyboard and resets the toggle. Otherwise it
	 * clears the search state, including the global ScreenMetrics.searchKeyword and the callback's
	 * text.
	 */
	void hideSoftInput() {
		if(inputActive == true) {
			inputMethodManager.hideSoftInputFromWindow(titleView.getWindowToken(), 0);
			titleView.setCursorVisible(false);
			inputActive = false;
			toggleArmed = false;
		} else {
			selectedPosition = -1;
			searchText = "";
			ScreenMetrics.searchKeyword = "";
			if(callback!=null) {
			    callback.clearSearchText();
			}
		}
	}
	
	void showDeviceLimitTip() {
		selectedPosition = -1;
		// selectedPosition is cleared first. A toast is shown only when the device count has
		// reached ScreenMetrics.maxClientCount.
		if(devices.size() >= ScreenMetrics.maxClientCount) {
			toastUtil.showMessage(getResources()
					.getString(R.string.ServerList_Device_Greater_than_20));
			return;
		}
	}

	boolean isSameChannelTag(View source) {
		int separatorIndex;
		String tagString;

		tagString = (String) source.getTag();
		// A tag with "@" must have an integer on both sides or Integer.parseInt throws
		// NumberFormatException. A tag without "@" is not parsed.
		separatorIndex = tagString.indexOf("@");
		if (separatorIndex != -1) {
			Integer.parseInt(tagString.substring(0, separatorIndex));
			Integer.parseInt(tagString.substring(separatorIndex + 1));
		}
		
		return true;
	}

	void showNoUseTip() {
		// The prompt uses idNoUse, and onStart's case for that id takes no action.
		toastUtil.showPrompt(getResources().getString(R.string.No_Use_Tip14), idNoUse);
	}

	void selectServerDevices(String serverSn) {
	    DeviceInfo deviceInfo = null;
		// Matching is by deviceSn, not address, and the first match wins.
		if (serverSn.equals("")) {
			return;
		}
		
		int maxCount = 0;
		List<DeviceInfo> tmpList = null;
		splitCount = 0;
		
		tmpList = new ArrayList<DeviceInfo>();
		tmpList.clear();
		tmpList.addAll(devices);
		for (int j = 0; j < tmpList.size(); j++) {
			DeviceInfo item = (DeviceInfo) tmpList.get(j);
			if (item == null) {
				continue;
			}
			if (item.deviceSn.equals(serverSn)) {
				deviceInfo = item;
				break;
			}
		}
		
		if(deviceInfo == null) {
			return;
		}
		
        // count[0] is how many channels to open and count[1] is the split layout size. Null from
        // it (no callback) ends the selection.
        int[] count = getChannelSplitCounts(deviceInfo);
        if(count == null) {
            return;
        }
		maxCount=count[0];
		splitCount = count[1];
		
		// Channel mode caps both numbers at 4. For example, a device reporting 8 channels opens 4
		// in a 4-way split.
		if((hasChannelMode) && (maxCount>4)) {
		    maxCount=4;
		    splitCount = 4;
		}
		if(selectedChannels == null) {
			selectedChannels = new ArrayList<DeviceInfo>();
		} else{
			selectedChannels.clear();
		}
		// Opens channels 1 to min(maxCount, channelCount), all marked selected, for this device's
		// address.
		for(int m=0;(m<maxCount) && (m<deviceInfo.channelCount);m++){
			DeviceInfo added = new DeviceInfo();
			added.address = deviceInfo.address;
			added.channelNo = m + 1;
			added.selected = true;
			selectedChannels.add(added);
		}
        // A split above 9 waits for the warning prompt the first time. onStart(msgWarningConfirm)
        // then sets ScreenMetrics.splitWarningConfirmed and sends this same selection.
        if((!ScreenMetrics.splitWarningConfirmed) && (splitCount > 9)) {
            toastUtil.showPrompt(getContext().getString(R.string.Warning), msgWarningConfirm);

        } else {
            if(callback != null) {
                callback.setSelectedChannels(selectedChannels, splitCount);
            }
        }
	}

	/**
	 * Examples with threshold 4: 3 channels give {3, 4}, 5 give {5, 6}, 7 give {7, 8} and 12 give
	 * {9, 9}. With threshold 16, 20 channels give {16, 16}. A null device or missing callback
	 * returns null.
	 */
	public int[] getChannelSplitCounts(DeviceInfo deviceInfo) {
	    int count[];
        if(deviceInfo == null || callback == null) {
            return null;
        }
        count = new int[2];
        int threshold = callback.getMaxChannelCount();
        if((deviceInfo.channelCount <= threshold)) {
            count[0]=deviceInfo.channelCount;
            count[1] = threshold;
        } else if ((deviceInfo.channelCount > threshold) && (threshold <= 9)) {
            if(deviceInfo.channelCount == 1) {
                count[0]=deviceInfo.channelCount;
                count[1] = 1;
            } else if ((deviceInfo.channelCount>1) && (deviceInfo.channelCount<=2)) {
                count[0]=deviceInfo.channelCount;
                count[1] = 2;
            } else if((deviceInfo.channelCount>2) && (deviceInfo.channelCount<=4)) {
                count[0]=deviceInfo.channelCount;
                count[1] = 4;
            } else if((deviceInfo.channelCount>4) && (deviceInfo.channelCount<=6)) {
                count[0]=deviceInfo.channelCount;
                count[1] = 6;
            } else if((deviceInfo.channelCount>6) && (deviceInfo.channelCount<=8)) {
                count[0]=deviceInfo.channelCount;
                count[1] = 8;
            } else if(deviceInfo.channelCount>8) {
                count[0]=9;
                count[1] = 9;
            }
        } else if (deviceInfo.channelCount > threshold && threshold > 9) {
            count[0]=threshold;
            count[1] = threshold;
        }
	    return count;
	}

	/**
	 * targetIndex -1 comes from clicks, and a drag passes the grid slot found by the host. An
	 * already open channel shows a toast and returns false.
	 */
	boolean tryAddChannel(String sn, int channelNo, int targetIndex) {
		boolean added = true;
		if (isChannelAdded(sn, channelNo) == true) {
			showToast(getContext(), getResources().getString(
					R.string.Serverlist_Same_Channel));
			added = false;
		} else {

			if(callback != null) {
				callback.addChannel(sn, channelNo, targetIndex);
			}
		}
		return added;
	}
	
	public boolean isChannelAdded(String sn, int channelNo) {
		if(callback!=null) {

		    // Asks the host for its open channels with an empty address, then looks for an exact
		    // address and channel-number pair.
		    ArrayList<DeviceInfo> lst = callback.getDevicesByServer("");
		    if(lst == null) {
		        return false;
		    }
		    for(int i=0;i<lst.size();i++) {
		        DeviceInfo dvcInf = lst.get(i);
		        if(dvcInf.address.equals(sn) && dvcInf.channelNo == channelNo) {
		            return true;
		        }
		    }
		}
		return false;
	}

    public void selectChannelItem(int position) {
        // A position past the end of the list is ignored. Padding entries pass the null check,
        // since they are non-null DeviceInfo objects.
        if ((channelItems.size() - 1) < position) {
            return;
        }
        DeviceInfo deviceItem = channelItems.get(position);
        if(deviceItem != null) {
            // The title is set before updateChannelView because the redraw looks up the device by
            // the title text.
            channelTitleView.setText(deviceItem.deviceSn);
        }
        updateChannelView(true);
        deviceListAdapter.notifyDataSetChanged();
        toggleDeviceList();

        if (callback != null && deviceItem != null) {
            callback.onDeviceSelected(deviceItem.address);
        }
    }

    public int getSelectChannelIndex() {
        if(callback != null) {
            return callback.getSelectChannelPosition();
        }
        return -1;
    }

    public List<String> getChannelNameList(String deviceSn, boolean isForceRead) {
        Logger.debug((Object) ("-----getChannlNameList isForceRead "+isForceRead));
        // Names are always read from selectedDevice.client, whatever the argument. A forced read
        // asks the client and refreshes the cache. Otherwise the cache is tried first under
        // deviceSn and the client is asked on a miss. Returns null with no selected device or
        // client, or when not forced and deviceSn is empty.
        if(this.selectedDevice != null && this.selectedDevice.client != null) {
            List<String> cachedList = null;
            if (isForceRead) {
                cachedList = this.selectedDevice.client.getChannelNames();
                if(!CommonUtils.isListEmpty(cachedList)) {
                    Logger.debug((Object) ("-----getChannlNameList isForceRead Get "+cachedList.size()));
                    // The cache key is the client's getAddress(), so a later cached read finds the
                    // list only when callers pass that same value as deviceSn.
                    cacheChannelNameList(this.selectedDevice.client.getAddress(), (ArrayList<String>) cachedList);
                }
            } else if(!CommonUtils.isEmptyString(deviceSn)) {
                cachedList = channelNameCache.get(deviceSn);
                if(CommonUtils.isListEmpty(cachedList)) {
                    cachedList = this.selectedDevice.client.getChannelNames();
                    if(!CommonUtils.isListEmpty(cachedList)) {
                        Logger.debug((Object) "-----getChannlNameList cache null ");
                        cacheChannelNameList(this.selectedDevice.client.getAddress(), (ArrayList<String>) cachedList);
                    }
                } else {
                    Logger.debug((Object) ("-----getChannlNameList cache "+cachedList.size()));
                }
            }
            return cachedList;
        }
        return null;

    }

    public void cacheChannelNameList(String deviceSn, ArrayList<String> channels) {
        // An empty key or list is ignored, so an empty result never replaces cached names. The put
        // uses the same monitor as refreshDeviceList.
        if(CommonUtils.isEmptyString(deviceSn) || CommonUtils.isListEmpty(channels)) {
            return;
        }
        synchronized (this) {
            channelNameCache.put(deviceSn, channels);
        }
    }

    public void refreshChannelList() {
        // Does nothing until createDeviceListView has built the adapter, which also guarantees
        // channelListItemHeight is set for getContentDataList.
        if (deviceListAdapter != null) {
            getContentDataList();
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    public void connectOfflineDevices(String deviceSn) {
		List<DeviceInfo> tmpList = new ArrayList<DeviceInfo>();
		tmpList.clear();
		tmpList.addAll(devices);
		int size = tmpList.size();
		for(int i=0;i<size;i++) {
			DeviceInfo item = (DeviceInfo) tmpList.get(i);
			// Every offline entry with this deviceSn is handled. An existing connector is
			// restarted, otherwise a new one is created.
			if (item != null && !item.online && item.deviceSn.equals(deviceSn)) {
				DeviceConnector connector = ScreenMetrics.deviceManager
						.findConnector(item.address);
				if (connector != null) {
					connector.startConnect();
				} else {
					createDeviceConnector(
							item.deviceSn, item.address, item.alternateAddress, item.userName,
							item.password, false, false, item.serverType, true);
				}
			}
		}
        // The adapter refresh is posted to uiHandler, so it runs on the handler's thread after
        // this method returns.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                deviceListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets showingDevices, then, unless ClientLimitManager reports blocked or auto connect is off
     * (ScreenMetrics.autoConnect, the local settings), starts a connection for every offline device.
     */
    public void closeAllVideo() {
        showingDevices = true;
        if(ClientLimitManager.INSTANCE.isLimited() || !ScreenMetrics.autoConnect) {
            return;
        }
        // Works on a snapshot of devices. Each offline device gets its existing connector
        // restarted, or a new connector is created.
        List<DeviceInfo> tmpList = new ArrayList<DeviceInfo>();
        tmpList.clear();
        tmpList.addAll(devices);
        int size = tmpList.size();
        Logger.info("informations-->The total number of devices:"+size);
        for(int i=0;i<size;i++) {
            DeviceInfo item = (DeviceInfo) tmpList.get(i);
            if (item != null && !item.online) {
                DeviceConnector connector = ScreenMetrics.deviceManager
                        .findConnector(item.address);
                if (connector != null) {
                    connector.startConnect();
                } else {
                    createDeviceConnector(
                            item.deviceSn, item.address, item.alternateAddress, item.userName,
                            item.password, false, false, item.serverType, true);
                }
            }
        }
    }

	void createDeviceConnector(final String name,final String deviceSn, final String ip,
							   final String userName, final String password, final boolean diffCode,
							   final boolean configureAble, final int deviceType, final boolean connectNow) {
        // The connector is built and registered as the manager's active connector inside the
        // posted callback, not during this call. connectNow only decides whether mainController is
        // set as its listener.
        DeviceManager2.getInstance().post(0, 0L, new ResultCallback() {
            @Override
            public void onResult(int result) {
                DeviceConnector connector = new DeviceConnector(getContext(), mainController,
                        name, deviceSn, ip, userName, password, diffCode,
                        configureAble, deviceType);
                if (connectNow) {
                    connector.setListener(mainController);
                }
                ScreenMetrics.deviceManager.setActiveConnector(connector);
            }
        });
	}

	@Override
	public void onStart(int msgType) {
		switch(msgType) {
			case idNoUse:
				break;
			// Confirming the split warning records it in ScreenMetrics, so later selections skip
			// the prompt, and then sends the selection kept by selectServerDevices.
			case msgWarningConfirm:
				ScreenMetrics.splitWarningConfirmed = true;
                if(callback != null) {
                    callback.setSelectedChannels(selectedChannels, splitCount);
                }
				break;
		}
	}

    private Object syncLock = new Object();
    private String pendingChannelName = "";
	@Override
	public void onProgress(int channel) {
        // Any progress report clears the pending name, whichever channel it is for.
        pendingChannelName = "";
	}

	@Override
	public void onConnectEvent(ServerClient client, DeviceInfo deviceInfo, int state) {
	    // A null device is dropped before the switch, so not even msgRefresh is sent.
	    if(deviceInfo == null) {
	        return;
	    }
		switch (state) {
			case 0:
			case 13: {
				// For states 0 and 13 the lists are rebuilt before the message is queued, so the
				// handler sees current data.
				refreshDeviceList();
				Message msg = uiHandler.obtainMessage();
				msg.obj = deviceInfo;
				msg.what = msgChannelSelected;
				uiHandler.sendMessage(msg);
				break;
			}
			case 1:
			{
				lastError = "";
				String info = "";
				// Known error codes map to readable text. Any other code sends an empty string,
				// which the host receives as the channel name.
				switch (deviceInfo.errorCode) {
					case 1: {
						info = getContext().getString(R.string.No_Use_Tip8);
					} break;
					case 2: {
						info = getContext().getString(R.string.Root_Login_Failed);
					} break;
					case 3: {
						info = getContext().getString(R.string.Login_Failed_Over_Flow);
					} break;
					case 4: {
						info = getContext().getString(R.string.Root_Login_Net_Limit);
					} break;
					case 5: {
						info = getContext().getString(R.string.Configure_No_Authority);
					} break;
					case 18: {
						info = getContext().getString(R.string.Login_FAIL_SYSTEM_BUSY);
					} break;
					case 19: {
						info = getContext().getString(R.string.Login_Fail_User_Locked);
					} break;
				}
				Message msg = new Message();
				msg.what = msgConnectError;
				msg.obj = deviceInfo;
				Bundle b = new Bundle();
				b.putString("errorCode",info);
				msg.setData(b);
				uiHandler.sendMessage(msg);
				break;
			}
			case 3: {
			    // Rebuilding under the lock keeps this update from overlapping
			    // cacheChannelNameList and other refreshDeviceList calls on the same monitor.
			    synchronized (this) {
					refreshDeviceList();
					Message msg = uiHandler.obtainMessage();
					msg.obj = deviceInfo;
					msg.what = msgConnectionBroken;
					uiHandler.sendMessage(msg);
				}
				break;
			}
			case 101: {
			    lastError = "";
				// State 101 first runs the state 3 handling, which rebuilds the lists, queues
				// msgConnectionBroken and msgRefresh, and then queues the error text. This path
				// therefore sends msgRefresh twice.
				onConnectEvent(client, deviceInfo, 3);
				String info = getResources().getString(R.string.ServerListViewLayout_Network_Connect_Failure);
                Message msg = new Message();
                msg.what = msgConnectError;
                msg.obj = deviceInfo;
				Bundle b = new Bundle();
				b.putString("errorCode",info);
				msg.setData(b);
                uiHandler.sendMessage(msg);
				break;
			}
			case 102: {
			    lastError = "";
				String info = getResources().getString(R.string.No_Use_Unknown_Device);
                Message msg = new Message();
                msg.what = msgConnectError;
                msg.obj = deviceInfo;
				Bundle b = new Bundle();
				b.putString("errorCode",info);
				msg.setData(b);
                uiHandler.sendMessage(msg);
				break;
			}
		}
        // Every state, including unknown ones, ends by queueing msgRefresh.
        uiHandler.sendEmptyMessage(msgRefresh);
	}



    @Override
    public void onChannelDragged(int x, int y, String deviceId, int channel) {
		if(callback != null && playbackView != null) {
			// The drop point is shifted by the grid offset on both axes before the host maps it to
			// a slot. Example: (100, 200) with offset 10 becomes (110, 210). A slot of -1 adds
			// nothing.
			final int left = x+playbackView.getOffset();
			final int top = y+playbackView.getOffset();
			if (callback != null) {
				int index = callback.findChannelIndex(left, top);
				if (index != -1) {
					Logger.info("operation--->gesture Drag Channel:"+channel);
					tryAddChannel(deviceId, channel, index);
					updateChannelView(false);
				}
			}
		}
		// The gesture helper is detached on every drop, whether or not a channel was added.
		if(gestureHelper != null) {
			gestureHelper.detach();
		}
    }

    @Override
    public void onChannelClick(String deviceId, int channel) {
        // The grid is redrawn only when the channel was added, with that channel passed as the one
        // playing.
        if(tryAddChannel(deviceId,channel,-1)==true) {
            refreshChannelViews(false, channel);
        }
    }

	@Override
	public void onDeviceDragged(int x, int y, String deviceName, int width, int height) {
		// The drop test uses the center of the dragged item. Example: x 50, y 300, width 200 and
		// height 80 test (150, 340); odd sizes round down.
		final int left = x + width / 2;
		final int top = y + height / 2;
		if (callback != null && callback.isInDropArea(left, top)) {
			selectServerDevices(deviceName);
			Logger.info("operation--->gesture Drag Server:" + deviceName);
		}
		if(gestureHelper != null) {
			gestureHelper.detach();
		}

	}
	
	@Override
	public void onDeviceItemClick(int position, String serverSn) {
		// Adapter mode 8 selects a device by its list position, mode 9 opens its channels by
		// serial, and any other mode is ignored.
		switch (deviceListAdapter.getMode()) {
			case 8:
				BurialPointUtil.getInstance().sendClickEventLiveDevListSelect();
				selectChannelItem(position);
				break;
			case 9:
				BurialPointUtil.getInstance().sendClickEventLiveDevListPlay();
				selectChannelByName(serverSn);
                break;
			default:
		}
	}
	
    private void selectChannelByName(String channelName) {
		// The name is stored before the empty check, so selectDevice can still pick it up, and
		// onProgress or opening the list clears it again.
		pendingChannelName = channelName;
		if(!CommonUtils.isEmptyString(channelName)) {
			selectServerDevices(channelName);
				channelTitleView.setText(channelName);
				updateChannelView(true);
				deviceListAdapter.notifyDataSetChanged();
				toggleDeviceList();
		}
    }

	@Override
	public void onDevicePlayDragged(int x, int y, String serverSn, int width, int height) {
		BurialPointUtil.getInstance().sendClickEventLiveDevListPlay();
		final int left = x + width / 2;
		final int top = y + height / 2;
		if (callback != null && callback.isInDropArea(left, top)) {
			selectChannelByName(serverSn);
		}
		if(gestureHelper != null) {
			gestureHelper.detach();
		}
	}

	@Override
	public void onTitleClick(TextView chlNameText) {
		if(!hasChannelMode) {
			BurialPointUtil.getInstance().sendClickEventLiveDevList();
		}
		toggleDeviceList();
	}

	public void setChannelFilter(String filter) {
		// Redraws at once, so the new filter sets filterMatched on every channel of the titled
		// device.
		channelFilter = filter;
		updateChannelView(true);
	}


	@Override
	public void onChannelDragStart() {
		// The helper is created on the first drag and reused; each drag attaches it and the drop
		// or end detaches it.
		if(gestureHelper == null) {
			gestureHelper = new InstantLiveHelper();
		}
		gestureHelper.attach(mainController);
	}

	@Override
	public void onChannelDragEnd() {
		if(gestureHelper != null) {
			gestureHelper.detach();
		}
	}

    public void startCloseAnimation() {
        // Does nothing before the tab bar has been built.
        if(closeDeviceIcon != null && rotateAnim != null) {
            closeDeviceIcon.startAnimation(rotateAnim);
        }
    }

	public void hideDeviceList() {
		// Unlike toggleDeviceList, this hides the overlay at once with no animation.
		if((devicesOverlay!=null) && (devicesOverlay.getVisibility() == View.VISIBLE)) {
			devicesOverlay.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDeviceDragStart() {
		if(gestureHelper == null) {
			gestureHelper = new InstantLiveHelper();
		}
		gestureHelper.attach(mainController);
	}

    @Override
    public void onItemAction(int what, final String host) {
    }

	private void onCloseChannelList() {

	}

	@Override
	public void onDeviceDragEnd() {
		if(gestureHelper != null) {
			gestureHelper.detach();
		}
	}

    @Override
    public void onDestroy() {
		// Clears the callback on every client so they no longer call into this view, then empties
		// devices. With callback set to null, most later actions become no-ops.
		if(devices != null) {
			for(DeviceInfo deviceInfo : devices) {
				if(deviceInfo != null && deviceInfo.client != null) {
					deviceInfo.client.setCallback((ChannelCallback) null);
				}
			}
			devices.clear();
		}
		callback = null;
		serverListListener = null;
    }

    private void closeAllDevices() {
        // Connections are reset asynchronously through DeviceManager2, while the playing flags are
        // cleared right away on the shared device objects.
        DeviceManager2.getInstance().post(0, 0L, new ResultCallback() {
            @Override
            public void onResult(int result) {
                ScreenMetrics.deviceManager.resetConnections();
            }
        });
		int len = devices.size();
		for(int i=0;i<len;i++) {
			DeviceInfo deviceInfo = devices.get(i);
			deviceInfo.playing = false;
			devices.set(i, deviceInfo);
		}
    }

    public void cancelAddDevice() {
        if(addDeviceDialogHelper != null) {
            addDeviceDialogHelper.dismiss();
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches unconsumed by this view.
		return false;
	}


    /**
     * Implemented by the host screen. Here getDevicesByServer is treated as the list of channels
     * already in the grid, an empty address in isChannelAdded asks for all of them, and
     * turnPage(true) pages forward.
     */
    public static interface ServerListCallback {
		void setChannelName(String sn,String name);
		void addChannel(String sn, int channelNo, int index);
		void setSelectedChannels(ArrayList<DeviceInfo> devices, int channelCount);
		ArrayList<DeviceInfo> getDevicesByServer(String deviceSn);
		boolean isInDropArea(int x, int y);
		void onDeviceConnected(String deviceSn);
		void onDeviceBroken(String deviceSn);
		int findChannelIndex(int x, int y);
		void turnPage(boolean isLeftOrTop);
		void onDeviceSelected(String deviceSn);
        int getSelectChannelPosition();
        void clearSearchText();
        void hidePopup();
        void closeDeviceLayout();
        DeviceInfo getCurrentDevice();
        void closeAllChannels();
        void prepareChannels();
        void addDevice(int direction);
		int getMaxChannelCount();
    }

}
