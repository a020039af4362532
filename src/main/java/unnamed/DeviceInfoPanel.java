/*
 * Shows a device information screen: a menu of info categories whose rows send requests through
 * the device's ServerClient, and detail pages built from the replies. A row click calls
 * startOperation, which records a pending request id and arms a 20-second timeout, and then
 * onMenuItemClick sends command keys and shows a loading overlay. Replies arrive through the
 * ChannelCallback methods onCommandResponse and onPacket, which parse them into fields and post a
 * message to uiHandler. The handler draws a page only if consumePendingOperation confirms the
 * reply belongs to the newest pending request. Pages stack as layers (rootPanel with the menu,
 * titleBarContainer with contentPanel for one category, alarmDetailPanel for one alarm), and
 * onBackPressed unwinds them from the top through panelAnimationListener; loadDevice must run
 * before initLayout so that buildMenu sees the device.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import com.beldevo.other.HomeWatcherReceiver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceInfoPanel extends BaseView implements ChannelCallback {
    /**
     * Static, so every instance shares it. A click on the cloud upgrade row sets it to true. The
     * timeout set up in startOperation resets it, and so does checkFirmwareUpgrade when the
     * firmware is already the latest or when there is no device or client.
     */
    public static boolean uploading;
    /**
     * The codes 0, 1, 2 and 101 to 105 are uiHandler message codes and also the ids that
     * onMenuItemClick switches on. buildMenu sets them as row view ids, and the row click passes
     * view.getId() back to onMenuItemClick, so one number drives both the request and the page
     * drawn for its reply.
     */
    private final int msgBasicInfo = 0;
    private final int msgRefresh = 1;
    private final int msgOnlineUsers = 2;
    /**
     * onMenuItemClick handles this id by sending the same key pair as msgManualAlarm, but
     * buildMenu adds no row with this id.
     */
    private final int alarmMenuId = 3;
    /**
     * onDeviceStatus posts this code when this device reports status 3. The handler shows the
     * offline toast without checking pending requests.
     */
    private final int msgOffline = 5;
    /**
     * onDeviceStatus posts this code on status 0. The handler only dismisses toastUtil for it.
     */
    private final int msgReconnect = 11;
    /**
     * The 20-second timeout set up in startOperation posts this code. The handler shows the
     * timeout toast and removes the loading overlay.
     */
    private final int msgTimeout = 4096;
    private final int msgChannelStatus = 101;
    private final int msgAlarmStatus = 102;
    private final int msgRecordStatus = 103;
    private final int msgDiskInfo = 104;
    private final int msgManualAlarm = 105;
    /**
     * Alarm category ids. showAlarmStatus sets them as row view ids, menuClickListener passes the
     * id on to showAlarmDetail, and alarmType keeps the category being paged.
     */
    private final int msgAlarmIn = 256;
    private final int msgAlarmOut = 257;
    private final int msgAlarmSensor = 258;
    private final int msgAlarmAbnormal = 259;
    /**
     * View ids of the pager's previous, next and go-to buttons. alarmPagerListener compares the
     * clicked id against the same literal values 260, 261 and 262.
     */
    private final int msgAlarmInPagePrev = 260;
    private final int msgAlarmInPageNext = 261;
    private final int msgAlarmInPageGoto = 262;
    private final int msgAlarmIntelligent = 263;
    /**
     * msgSnapshot carries an image path in message.obj. It and the two upgrade codes skip
     * consumePendingOperation in the handler.
     */
    private final int msgSnapshot = 512;
    private final int msgUpgradeLatest = 513;
    private final int msgUpgradeBegin = 514;
    /**
     * View ids of the manual alarm and clear alarm buttons. manualAlarmListener sends the enabling
     * command only for msgManualAlarmOn.
     */
    private final int msgManualAlarmOn = 1000;
    private final int msgManualAlarmOff = 1001;
    /**
     * Layers stack in this view in the order they are added. rootPanel holds the first title bar
     * and the menu. titleBarContainer is a full-size layer with its own title bar, and its child
     * contentPanel hosts one category page. alarmDetailPanel is created for each alarm category
     * and dropped on back.
     */
    private BaseView rootPanel;
    private BaseView titleBarContainer;
    private BaseView contentPanel;
    private BaseView alarmDetailPanel;
    private AbsoluteLayout menuPanel;
    /**
     * Title label of rootPanel's bar. Only showNetworkInfo and onBackPressed change its text.
     */
    private TextView titleView;
    /**
     * Title label of titleBarContainer's bar. Each category page sets its own title on it.
     */
    private TextView titleLabel;
    private ReturnClickListener returnListener;
    /**
     * Set by loadDevice. onMenuItemClick, showPortInfo and onCommandResponse read its fields
     * without a null check, so loadDevice must have found a device before pages are requested.
     */
    private DeviceInfo device;
    private Context context;
    private TextView pageIndicator;
    /**
     * Go-to field of the alarm pager. Its text is read as a 1-based page number.
     */
    private EditText pageInput;
    /**
     * showNetworkInfo builds this once on rootPanel and reuses it afterwards. Its visibility
     * decides the middle step of onBackPressed.
     */
    private ScrollView networkScroll;
    private HomeWatcherReceiver homeWatcher;
    private IntentFilter homeFilter;
    private ImageView snapshotImage;
    /**
     * handleAlarmData parses this from the 1541 block of onPacket. showManualAlarm prints its
     * timestamp in every row.
     */
    private ResultPacket workModeInfo = new ResultPacket();
    /**
     * Reply 4134 fills this, and reply 4115 then overwrites its three port fields.
     * showNetworkDetail reads it.
     */
    private NetworkStatus netStatus;
    /**
     * Reply 393223 for server type 6 fills this. showPortInfo reads it.
     */
    private NetworkInfo networkInfo;
    /**
     * Reply 393219 for server type 6 fills this. showOnlineUsers reads it.
     */
    private OnlineUser[] onlineUsers;
    /**
     * Reply 113 for server type 8 fills this. showNetworkInfo reads it.
     */
    private NetworkSettings networkConfig;
    /**
     * Reply 114 for server type 8 fills this, and showOnlineUsers lists it as the online users of
     * that type.
     */
    private DiskUser[] diskUsers;
    private int selectedItem;
    /**
     * Guards pendingOperations and operationCounter, which startOperation, its timeout task and
     * consumePendingOperation all read or change.
     */
    private ReentrantLock operationLock = new ReentrantLock();
    /**
     * Update badge and version text on the cloud upgrade row. Both stay null until buildMenu adds
     * that row, which is why the other methods check them for null.
     */
    private TextView upgradeIcon;
    private TextView upgradeVersionText;
    /**
     * onBackPressed attaches this to the running back animation. It blocks input through
     * mainController.canOperate while the animation runs and tears down the layer that was left
     * once it ends.
     */
    Animation.AnimationListener panelAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (DeviceInfoPanel.this.mainController != null) {
                DeviceInfoPanel.this.mainController.canOperate = false;
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posted to uiHandler, so the teardown runs on the handler's thread after the
            // animation callback has returned.
            DeviceInfoPanel.this.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DeviceInfoPanel.this.mainController != null) {
                        DeviceInfoPanel.this.mainController.canOperate = true;
                    }
                    // Tears down only the topmost visible layer, in the same order that
                    // onBackPressed chose it. The alarm detail layer is removed and forgotten so
                    // that showAlarmDetail builds a fresh one. Otherwise the category layer is
                    // hidden and emptied for the next page.
                    if (DeviceInfoPanel.this.alarmDetailPanel != null && DeviceInfoPanel.this.alarmDetailPanel.getVisibility() == View.VISIBLE) {
                        DeviceInfoPanel.this.removeView(DeviceInfoPanel.this.alarmDetailPanel);
                        DeviceInfoPanel.this.alarmDetailPanel = null;
                    } else if (DeviceInfoPanel.this.titleBarContainer != null && DeviceInfoPanel.this.titleBarContainer.getVisibility() == View.VISIBLE) {
                        DeviceInfoPanel.this.titleBarContainer.setVisibility(View.INVISIBLE);
                        DeviceInfoPanel.this.contentPanel.removeAllViews();
                    }
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * showPrompt builds this on first use and reuses it afterwards; its two text views are
     * refilled on each call.
     */
    private Dialog promptDialog = null;
    private TextView promptTitleView = null;
    private TextView promptMessageView = null;
    /**
     * Every UI update that comes from a reply goes through this handler. Page messages first call
     * consumePendingOperation and drop the reply when it does not match the newest pending
     * request. Timeout, offline, reconnect, snapshot and upgrade messages skip that check.
     */
    Handler uiHandler = new SafeHandler(new SafeHandler.MessageCallback() {
        @Override
        public void handleMessage(Message message) {
            // i is message.what. The if chain handles 0, 1, 2, 5, 11 and 4096, and the switch
            // handles the rest.
            int i = message.what;
            if (i == 0) {
                if (!consumePendingOperation()) {
                    return;
                }
                showBasicInfo();
            } else if (i == 1) {
                if (!consumePendingOperation()) {
                    return;
                }
                // msgRefresh picks the network page by server type: 6 draws from networkInfo, 8
                // from networkConfig and 10 from netStatus. Any other type draws nothing, but the
                // pending entry has already been consumed.
                if (device.serverType == 6) {
                    showPortInfo();
                } else if (device.serverType == 8) {
                    showNetworkInfo();
                } else if (device.serverType == 10) {
                    showNetworkDetail();
                }
            } else if (i == 2) {
                if (!consumePendingOperation()) {
                    return;
                }
                showOnlineUsers();
            } else if (i != 5) {
                if (i != 11) {
                    if (i == 4096) {
                        // No consumePendingOperation call here, because the timeout task has
                        // already removed its own id from the pending list.
                        showToast(context, getResources().getString(com.seldefen.network.R.string.Query_Data_Timeout));
                        hideLoading(rootPanel);
                        return;
                    }
                    switch (i) {
                        case msgChannelStatus: {
                            if (!consumePendingOperation()) {
                                return;
                            }
                            showChannelStatus();
                            break;
                        }
                        case msgAlarmStatus: {
                            if (!consumePendingOperation()) {
                                return;
                            }
                            showAlarmStatus();
                            break;
                        }
                        case msgRecordStatus: {
                            if (!consumePendingOperation()) {
                                return;
                            }
                            showRecordStatus();
                            break;
                        }
                        case msgDiskInfo: {
                            if (!consumePendingOperation()) {
                                return;
                            }
                            showDiskInfo();
                            break;
                        }
                        case msgManualAlarm: {
                            if (!consumePendingOperation()) {
                                return;
                            }
                            showManualAlarm();
                            break;
                        }
                        // Codes outside 101 to 105 fall into a second switch for the snapshot and
                        // upgrade messages, and those skip the pending-request check.
                        default:
                            switch (i) {
                                case msgSnapshot: {
                                    String path = (String) message.obj;
                                    // Loads the file named by message.obj, passing snapshotSize
                                    // for both dimensions. A null bitmap leaves the current image
                                    // in place.
                                    Bitmap bitmap = ScreenMetrics.imageHelper.getBitmap(path, snapshotSize, snapshotSize, false, null);
                                    if (bitmap != null) {
                                        snapshotImage.setImageBitmap(bitmap);
                                    }
                                    break;
                                }
                                // Same steps as the latest-version branch of checkFirmwareUpgrade,
                                // except that upgradeVersionText keeps its visibility and
                                // uploading is not reset.
                                case msgUpgradeLatest: {
                                    hideLoading(rootPanel);
                                    showToast(context, getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Already_Latest_Version));
                                    if (upgradeIcon != null) {
                                        upgradeIcon.setVisibility(TextView.INVISIBLE);
                                    }
                                    break;
                                }
                                // Same steps as the newer-firmware branch of checkFirmwareUpgrade:
                                // remove the overlay and show the begin message centred.
                                case msgUpgradeBegin: {
                                    hideLoading(rootPanel);
                                    if (toastUtil != null) {
                                        toastUtil.show(getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Begin), Gravity.CENTER);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                    }
                } else {
                    // what 11, which onDeviceStatus posts for status 0.
                    toastUtil.dismiss();
                }
            } else {
                // what 5, which onDeviceStatus posts when this device goes offline.
                showToast(getContext(), getResources().getString(R.string.No_Use_Device_Offline));
            }
        }
    });
    // Opens the detail page of the clicked alarm category
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view id is the alarm category code that showAlarmStatus set on the row.
            int id = view.getId();
            showAlarmDetail(id);
        }
    };
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int titleBarHeight;
    private int returnButtonMargin;
    private int halfScreenWidth;
    private int itemPadding;
    private int itemHalfPadding;
    private int rowHeight;
    private int snapshotSize = 0;
    private int sectionGap = 0;
    private boolean initialized;
    private int layoutPass;
    private ListView basicInfoList;
    private InfoAdapter basicInfoAdapter;
    private ListView alarmList;
    private InfoAdapter alarmAdapter;
    private ListView pppoeList;
    private InfoAdapter pppoeAdapter;
    private int normalTextColor;
    private int rightTextColor;
    private int abnormalTextColor;
    private ListView alarmDetailList;
    private InfoAdapter alarmDetailAdapter;
    private int alarmPageIndex;
    private int alarmType;
    private ArrayList<ChannelStatus> channelStatusList;
    private ArrayList<RecordStatus> recordStatusList;
    private AlarmStatus alarmStatus = new AlarmStatus();
    private ArrayList<DiskInfo> diskList;
    private String deviceSummary = "";
    private ArrayList<NameBlock> manualAlarmList = new ArrayList<>();
    private SwitchView[] alarmToggles;
    private List<Integer> pendingOperations;
    private int operationCounter;
    private boolean pendingReturn;
    /**
     * Pages through the events of alarmType. The index moves only when fillAlarmDetail accepts the
     * new page, so pressing previous on page 0 (index -1) or next on the last page changes
     * nothing.
     */
    private View.OnClickListener alarmPagerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == 261) {
                if (fillAlarmDetail(alarmType, alarmPageIndex + 1)) {
                    alarmPageIndex++;
                }
            } else if (id == 260) {
                if (fillAlarmDetail(alarmType, alarmPageIndex - 1)) {
                    alarmPageIndex--;
                }
            } else if (id == 262) {
                int index = -1;
                try {
                    // The field holds a 1-based page, so "3" becomes index 2. Empty or non-numeric
                    // input keeps -1 and is rejected below.
                    index = Integer.parseInt(pageInput.getText().toString().trim()) - 1;
                } catch (Exception ex) {
                }
                // Example: with 2 events, an input of 3 gives index 2, which is not below 2, so
                // the click does nothing.
                if (index < 0 || index >= alarmCount(alarmType)) {
                    return;
                }
                if (fillAlarmDetail(alarmType, index)) {
                    alarmPageIndex = index;
                }
            }
        }
    };
    private View.OnClickListener manualAlarmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Only the two footer buttons of showManualAlarm use this listener. Id 1000 sends the
            // enabling command, and any other id sends the disabling one.
            sendAlarmToggle(id == 1000);
        }
    };

    /**
     * Only stores the context and creates the pending list. initLayout builds the views later.
     */
    public DeviceInfoPanel(Context context, MainViewActivity mainview) {
        super(context, mainview);
        pendingOperations = new ArrayList<>();
        this.context = context;
    }

    /**
     * Looks the device up by id and sets this panel as its client's callback, which is how
     * onCommandResponse, onPacket and the status callbacks reach it. A null id returns at once. If
     * findDevice returns null, device becomes null and no callback is set.
     */
    public void loadDevice(String deviceID) {
        if (deviceID == null) {
            return;
        }
        device = ScreenMetrics.deviceManager.findDevice(deviceID, true);
        if (device != null) {
            if (device.client != null) {
                device.client.setCallback(this);
            }
            deviceSummary = "<sn>" + device.address + "</sn>" + "\r\n" + "<user>" + device.userName + "</user>";
        }
    }

    /**
     * Must run after this view has layout params, because the panel size comes from them, and
     * after loadDevice, because buildMenu reads device. Builds rootPanel with its title bar and
     * menu first, then the hidden category layer above it.
     */
    public void initLayout() {
        panelWidth = getLayoutParams().width;
        panelHeight = getLayoutParams().height;
        // Design sizes scale by screen height over 1136 or screen width over 640. For example, a
        // titleHeight of 88 on a 1920-pixel-high screen gives 88*1920/1136 = 148 pixels after
        // integer division.
        titleBarHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
        returnButtonMargin = Dimens.backButtonSize * ScreenMetrics.screenHeight / 1136;
        halfScreenWidth = ScreenMetrics.screenWidth / 2;
        itemPadding = Dimens.padding * ScreenMetrics.screenWidth / 640;
        itemHalfPadding = itemPadding / 2;
        rowHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        sectionGap = Dimens.sectionHeight * ScreenMetrics.screenHeight / 1136;
        layoutPass = 1;
        // snapshotSize is a third of the panel width, for example 360 for a 1080-wide panel.
        snapshotSize = panelWidth / 3;
        rootPanel = new BaseView(context);
        rootPanel.setLayoutParams(new AbsoluteLayout.LayoutParams(panelWidth, panelHeight, 0, 0));
        rootPanel.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_background));
        // The colours are read before buildMenu because MenuItem copies normalTextColor when each
        // item is created.
        normalTextColor = getResources().getColor(com.seldefen.network.R.color.common_text);
        rightTextColor = getResources().getColor(com.seldefen.network.R.color.common_text_right);
        abnormalTextColor = getResources().getColor(com.seldefen.network.R.color.common_text_abnormal);
        // rootPanel is added first, so the layers that initContentPanels and showAlarmDetail add
        // later draw over it.
        addView(rootPanel);
        titleView = createTitleBar(rootPanel);
        buildMenu();
        initContentPanels();
    }

    /**
     * Adds titleBarContainer over the whole view, hidden until a page is shown, with contentPanel
     * filling the space under its title bar. Each page drawn in contentPanel empties it first and
     * then rebuilds into it.
     */
    private void initContentPanels() {
        titleBarContainer = addLayout(getContext(), this, panelWidth, panelHeight, 0, 0);
        // contentPanel starts titleBarHeight down and is that much shorter. For example, a
        // 1920-high panel with a 148 bar gets a 1772-high content area at y 148.
        contentPanel = addLayout(getContext(), titleBarContainer, panelWidth, panelHeight - titleBarHeight, 0, titleBarHeight);
        titleBarContainer.setVisibility(View.INVISIBLE);
        titleBarContainer.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_background));
        contentPanel.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_background));
        titleLabel = createTitleBar(titleBarContainer);
    }

    /**
     * Rows depend on the connection and the server type. Basic info is always listed. An online
     * device with a client adds network and online users for type 6 or 8. For type 10 it adds
     * channel, alarm, record, network and disk rows, plus cloud upgrade when the client reports
     * cloud capability. Disabled rows are drawn grey and get no listener.
     */
    public void buildMenu() {
        boolean online;
        ServerClient client = null;
        int type = 0;
        int channelCount = 0;
        // With no device, online stays false and the menu lists only basic info.
        if (device != null) {
            online = device.online;
            type = device.serverType;
            client = device.client;
            channelCount = device.channelCount;
        } else {
            online = false;
        }
        ArrayList<MenuItem> items = new ArrayList<>();
        MenuItem basic = new MenuItem();
        basic.id = msgBasicInfo;
        basic.title = getResources().getString(R.string.Information_Basic_Info);
        items.add(basic);
        if (client != null && online) {
            if (type == 6 || type == 8) {
                MenuItem network = new MenuItem();
                network.id = msgRefresh;
                network.title = getResources().getString(R.string.Information_Network_Info);
                items.add(network);
                MenuItem users = new MenuItem();
                users.id = msgOnlineUsers;
                users.title = getResources().getString(R.string.Information_UI_OnlineUser);
                items.add(users);
            } else if (type == 10) {
                MenuItem channelStatus = new MenuItem();
                channelStatus.id = msgChannelStatus;
                channelStatus.title = getResources().getString(R.string.Information_Channel_Status);
                items.add(channelStatus);
                MenuItem alarm = new MenuItem();
                alarm.id = msgAlarmStatus;
                alarm.title = getResources().getString(R.string.Information_Alarm_Status);
                // For type 10, the alarm, record and network rows follow flags on the device. When
                // a flag is false the row is drawn but cannot be clicked.
                alarm.enabled = device.alarmEnabled;
                items.add(alarm);
                MenuItem record = new MenuItem();
                record.id = msgRecordStatus;
                record.title = getResources().getString(R.string.Information_Record_Status);
                record.enabled = device.recordEnabled;
                items.add(record);
                MenuItem networkMenu = new MenuItem();
                networkMenu.id = msgRefresh;
                networkMenu.title = getResources().getString(R.string.Information_Network_Info);
                networkMenu.enabled = device.networkEnabled;
                items.add(networkMenu);
                MenuItem disk = new MenuItem();
                disk.id = msgDiskInfo;
                disk.title = getResources().getString(R.string.Information_Disk_Info);
                items.add(disk);
                if (client.isCloudCapable()) {
                    MenuItem cloud = new MenuItem();
                    // The cloud row reuses msgDiskInfo as its id, so its click and long-click
                    // handlers recognise it by title rather than by id.
                    cloud.id = msgDiskInfo;
                    cloud.title = getResources().getString(R.string.DeviceManager_Cloud_Upgrade);
                    items.add(cloud);
                }
            }
        }
        // Rows stack from itemHalfPadding down in steps of rowHeight. With rowHeight 100 and
        // itemHalfPadding 10, they start at 10, 110, 210 and so on.
        int contentHeight = panelHeight - titleBarHeight;
        int arrowSize = Dimens.arrowSize * ScreenMetrics.screenWidth / 640;
        int currentTop = itemHalfPadding;
        menuPanel = addLayout(context, rootPanel, panelWidth, contentHeight, 0, titleBarHeight);
        menuPanel.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_background));
        ScrollView scrollView = addScrollView(getContext(), menuPanel, ScreenMetrics.screenWidth, contentHeight - itemHalfPadding, 0, 0, 1);
        BaseView listContainer = addLayout(getContext(), scrollView, ScreenMetrics.screenWidth, contentHeight - itemHalfPadding, 0, itemHalfPadding);
        int size = items.size();
        for (int index = 0; index < size; index++) {
            final MenuItem item = items.get(index);
            if (item != null) {
                AbsoluteLayout container = addLayout(context, listContainer, ScreenMetrics.screenWidth, rowHeight, 0, currentTop);
                if (item.enabled) {
                    container.setBackgroundResource(R.drawable.cfg_btn_click);
                    container.setId(item.id);
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Logger.info("operation--->info:" + item.title);
                            // startOperation runs first for every enabled row, so each click sets
                            // up the 20-second timeout, even for pages that need no reply.
                            startOperation();
                            // The cloud row starts the upgrade and shows the loading overlay. The
                            // row's msgDiskInfo id is not used on this path.
                            if (item.title.equals(getResources().getString(R.string.DeviceManager_Cloud_Upgrade))) {
                                if (device != null && device.client != null) {
                                    uploading = true;
                                    device.client.startUpgrade();
                                    showLoading(context, rootPanel,
                                            ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
                                }
                            } else {
                                // view.getId() is the item id set above, and onMenuItemClick maps
                                // it to the request it sends.
                                onMenuItemClick(view.getId());
                            }
                        }
                    });
                    container.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press on the cloud row shows the newer firmware version
                            // through showPrompt, but only while that version text is visible.
                            if (item.title.equals(getResources().getString(R.string.DeviceManager_Cloud_Upgrade))) {
                                if (upgradeVersionText.getVisibility() == View.VISIBLE) {
                                    showPrompt(getResources().getString(R.string.Information_System_FirmwareVersion), upgradeVersionText.getText().toString().trim());
                                }
                            }
                            // Returning true consumes the long press, so no click follows it.
                            return true;
                        }
                    });
                } else {
                    container.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_list_bg));
                }
                TextView titleText = addTextView(context, container, item.title, ScreenMetrics.screenWidth / 2 - itemPadding, rowHeight, itemPadding, 0, 1);
                titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleText.setSingleLine();
                titleText.setEllipsize(TextUtils.TruncateAt.END);
                titleText.setTextColor(item.enabled ? getResources().getColor(com.seldefen.network.R.color.common_text) : getResources().getColor(com.seldefen.network.R.color.common_text_right));
                titleText.setTextSize(ScreenMetrics.textSize);
                // The arrow sits itemPadding from the right edge and is centred vertically. With
                // rowHeight 100 and arrowSize 30, its top is (100-30)/2 = 35.
                TextView chevron = addTextView(context, container, "", arrowSize, arrowSize, ScreenMetrics.screenWidth - itemPadding - arrowSize, (rowHeight - arrowSize) / 2, 1);
                chevron.setGravity(Gravity.CENTER);
                chevron.setBackgroundResource(item.enabled ? R.drawable.arrow_right : R.drawable.arrow_right_disable);
                // Only the cloud row gets the version text and the update badge. Both stay hidden
                // unless getFirmwareInfo reports a version that is not the latest.
                if (item.title.equals(getResources().getString(R.string.DeviceManager_Cloud_Upgrade))) {
                    upgradeVersionText = addTextView(context, container, "V1.0.0",
                            ScreenMetrics.screenWidth / 2 - arrowSize * 4 - itemPadding * 2, rowHeight, ScreenMetrics.screenWidth / 2,
                            0, 1);
                    upgradeVersionText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    upgradeVersionText.setTextColor(getResources().getColor(com.seldefen.network.R.color.common_text_right));
                    upgradeVersionText.setTextSize(ScreenMetrics.textSize);
                    upgradeVersionText.setSingleLine();
                    upgradeVersionText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    upgradeVersionText.setVisibility(View.INVISIBLE);
                    // The badge is three arrows wide and starts at screen width minus itemPadding
                    // minus four arrows, so it ends just left of the chevron.
                    upgradeIcon = addTextView(context, container, "", arrowSize * 3, arrowSize, ScreenMetrics.screenWidth - itemPadding - arrowSize * 4, (rowHeight - arrowSize) / 2, 1);
                    upgradeIcon.setGravity(Gravity.CENTER);
                    upgradeIcon.setBackgroundResource(R.drawable.update);
                    upgradeIcon.setVisibility(View.INVISIBLE);
                    if (device != null && device.client != null) {
                        FirmwareInfo info = device.client.getFirmwareInfo();
                        if (info != null) {
                            if (!info.isLatest) {
                                upgradeIcon.setVisibility(View.VISIBLE);
                                upgradeVersionText.setVisibility(View.VISIBLE);
                                upgradeVersionText.setText(info.versionName);
                            }
                        }
                    }
                }
                // Every row except the last gets a 1-pixel line along its bottom edge.
                if (index != size - 1) {
                    TextView divider = addTextView(context, container, "", ScreenMetrics.screenWidth, 1, 0, rowHeight - 1, 1);
                    divider.setGravity(17);
                    divider.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
                }
                currentTop += rowHeight;
            }
        }
    }

    /**
     * Ends a pending upgrade check. It cancels the timeout and reports the result according to
     * FirmwareInfo.isLatest. With no firmware info yet, nothing changes except the cancelled
     * timeout. With no device or client, it only clears uploading.
     */
    public void checkFirmwareUpgrade() {
        TimeoutScheduler.INSTANCE.cancel();
        if (device != null && device.client != null) {
            FirmwareInfo info = device.client.getFirmwareInfo();
            if (info != null) {
                // A newer version means the upgrade begins, and uploading stays true in this
                // branch.
                if (!info.isLatest) {
                    hideLoading(rootPanel);
                    if (toastUtil != null) {
                        toastUtil.show(getResources().getString(com.seldefen.network.R.string.DeviceManager_Cloud_Upgrade_Begin),
                                Gravity.CENTER);
                    }
                } else {
                    hideLoading(rootPanel);
                    showToast(context, getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Already_Latest_Version));
                    if (upgradeIcon != null) {
                        upgradeIcon.setVisibility(View.INVISIBLE);
                    }
                    if (upgradeVersionText != null) {
                        upgradeVersionText.setVisibility(View.INVISIBLE);
                    }
                    uploading = false;
                }
            }
        } else {
            uploading = false;
        }
    }

    /**
     * Rebuilds contentPanel as a single list of device details and brings the category layer
     * forward. The values come from device fields, which reply 4109 refreshes for type 10. An
     * offline or missing device shows blanks.
     */
    public void showBasicInfo() {
        if (contentPanel == null) {
            return;
        }
        final int contentWidth = contentPanel.getLayoutParams().width;
        final int contentHeight = contentPanel.getLayoutParams().height;
        contentPanel.removeAllViews();
        // switchPanel hands over from rootPanel to titleBarContainer. Every page drawn in
        // contentPanel makes the same call after emptying it.
        switchPanel(rootPanel, titleBarContainer);
        titleLabel.setText(getResources().getString(R.string.Information_Basic_Info));

        ArrayList<InfoItem> infos = new ArrayList<InfoItem>();
        InfoItem deviceName = new InfoItem();
        deviceName.label = getResources().getString(R.string.Configure_Basic_DeviceName);
        infos.add(deviceName);

        InfoItem deviceId = new InfoItem();
        // The device id row, and the hardware, MCU and kernel rows below, appear only when
        // ScreenMetrics.supportsDeviceId is set and an online device has type 6, 8 or 10. Name,
        // firmware and launch date are listed in every case.
        if (ScreenMetrics.supportsDeviceId
                && device != null
                && device.online
                && (device.serverType == 6
                    || device.serverType == 8
                    || device.serverType == 10)) {
            deviceId.label = getResources().getString(R.string.Information_System_DeviceID);
            infos.add(deviceId);
        }

        InfoItem hardware = new InfoItem();
        hardware.label = getResources().getString(R.string.Information_System_HardVersion);
        InfoItem mcu = new InfoItem();
        mcu.label = getResources().getString(R.string.Information_System_MCUVersion);
        InfoItem kernel = new InfoItem();
        kernel.label = getResources().getString(R.string.Information_System_KernelVersion);
        InfoItem firmware = new InfoItem();
        firmware.label = getResources().getString(R.string.Information_System_FirmwareVersion);
        if (ScreenMetrics.supportsDeviceId
                && device != null
                && device.online
                && (device.serverType == 6
                    || device.serverType == 8
                    || device.serverType == 10)) {
            infos.add(hardware);
            infos.add(mcu);
            infos.add(kernel);
        }
        infos.add(firmware);

        InfoItem launchDate = new InfoItem();
        launchDate.label = getResources().getString(R.string.Information_System_LaunchDate);
        infos.add(launchDate);

        // An offline or missing device blanks every value, so no stored values are shown while it
        // is offline.
        if (device != null && device.online) {
            deviceName.value = device.deviceName;
            deviceId.value = device.deviceId + "";
            hardware.value = device.hardwareVersion;
            mcu.value = device.mcuVersion;
            kernel.value = device.kernelVersion;
            firmware.value = device.firmwareVersion;
            launchDate.value = device.launchDate;
        } else {
            deviceName.value = "";
            deviceId.value = "";
            hardware.value = "";
            mcu.value = "";
            kernel.value = "";
            firmware.value = "";
            launchDate.value = "";
        }
        ListView listView = new ListView(context);
        listView.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
        listView.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_background_single));
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.info_listview_shape);
        // The true flag keeps the divider under the last row as well.
        listView.setAdapter(new InfoAdapter(context, infos, contentWidth,true));
        contentPanel.addView(listView);
        hideLoading(rootPanel);
    }

    /**
     * Network page for type 8, drawn in its own ScrollView on rootPanel rather than in
     * contentPanel. The first call builds three titled sections sized to their row counts. Later
     * calls reuse them and only swap the adapter contents. It needs networkConfig from reply 113
     * and also reads device.macAddress.
     */
    void showNetworkInfo() {
        // This page retitles rootPanel's bar. onBackPressed sets that title again when it hides
        // networkScroll.
        titleView.setText(getResources().getString(R.string.Information_Network_Info));

        ArrayList<InfoItem> infos = new ArrayList<>();
        InfoItem status = new InfoItem();
        status.label = getResources().getString(R.string.Information_Network_Status);
        boolean connected = false;
        // Every per-interface value reads interfaces[networkConfig.selectedIndex]. A linkStatus of
        // 1 counts as connected.
        if (networkConfig.interfaces[networkConfig.selectedIndex].linkStatus == 1) {
            connected = true;
        }
        if (connected) {
            status.value = getResources().getString(R.string.Information_Network_Connected);
        } else {
            status.value = getResources().getString(R.string.Information_Network_UnConnected);
        }
        status.value = connected ? getResources().getString(R.string.Information_Network_Connected)
                : getResources().getString(R.string.Information_Network_UnConnected);
        infos.add(status);

        // Mode 1 takes the address block from staticAddress, and any other mode takes it from
        // dhcpAddress.
        short type = networkConfig.interfaces[networkConfig.selectedIndex].staticAddress.mode;
        InfoItem ipAddress = new InfoItem();
        ipAddress.label = getResources().getString(R.string.Information_Network_IPAddress);
        // new String(byte[]) decodes with the platform default charset. Any NUL padding in the
        // fixed field is removed later by the adapter's trim, which strips characters up to space
        // from both ends.
        ipAddress.value = type == 1 ? new String(networkConfig.interfaces[networkConfig.selectedIndex].staticAddress.ipAddress)
                : new String(networkConfig.interfaces[networkConfig.selectedIndex].dhcpAddress.ipAddress);
        infos.add(ipAddress);

        InfoItem subnetMask = new InfoItem();
        subnetMask.label = getResources().getString(R.string.Information_Network_SubMask);
        subnetMask.value = type == 1 ? new String(networkConfig.interfaces[networkConfig.selectedIndex].staticAddress.subnetMask)
                : new String(networkConfig.interfaces[networkConfig.selectedIndex].dhcpAddress.subnetMask);
        infos.add(subnetMask);

        InfoItem gateway = new InfoItem();
        gateway.label = getResources().getString(R.string.Information_Network_Gateway);
        gateway.value = type == 1 ? new String(networkConfig.interfaces[networkConfig.selectedIndex].staticAddress.gateway)
                : new String(networkConfig.interfaces[networkConfig.selectedIndex].dhcpAddress.gateway);
        infos.add(gateway);

        InfoItem dns1 = new InfoItem();
        dns1.label = getResources().getString(R.string.Information_Network_OneDNS);
        dns1.value = type == 1 ? new String(networkConfig.interfaces[networkConfig.selectedIndex].staticAddress.dns1)
                : new String(networkConfig.interfaces[networkConfig.selectedIndex].dhcpAddress.dns1);
        infos.add(dns1);

        InfoItem dns2 = new InfoItem();
        dns2.label = getResources().getString(R.string.Information_Network_TwoDNS);
        dns2.value = type == 1 ? new String(networkConfig.interfaces[networkConfig.selectedIndex].staticAddress.dns2)
                : new String(networkConfig.interfaces[networkConfig.selectedIndex].dhcpAddress.dns2);
        infos.add(dns2);

        InfoItem mac = new InfoItem();
        mac.label = getResources().getString(R.string.No_Use_DVR4_10);
        // This row uses networkConfig.macInfo. The last row of the section uses device.macAddress
        // instead.
        mac.value = new String(networkConfig.macInfo.address);
        infos.add(mac);

        InfoItem httpPort = new InfoItem();
        httpPort.label = getResources().getString(R.string.Information_Network_HttpPort);
        httpPort.value = String.valueOf(networkConfig.httpPort);
        infos.add(httpPort);

        InfoItem serverPort = new InfoItem();
        serverPort.label = getResources().getString(R.string.Information_Network_ServerPort);
        serverPort.value = String.valueOf(networkConfig.serverPort);
        infos.add(serverPort);

        InfoItem macAddress = new InfoItem();
        macAddress.label = getResources().getString(R.string.Information_Network_MAC);
        macAddress.value = device.macAddress;
        infos.add(macAddress);

        ArrayList<InfoItem> pppoeInfos = new ArrayList<>();
        InfoItem pppoeStatus = new InfoItem();
        pppoeStatus.label = getResources().getString(R.string.No_Use_DVR4_14);
        // A status of 1 picks the first of the two strings, and any other value picks the second.
        pppoeStatus.value = networkConfig.pppoe.status == 1 ? getResources().getString(R.string.No_Use_DVR4_22) : getResources().getString(R.string.No_Use_DVR4_23);
        pppoeInfos.add(pppoeStatus);

        InfoItem pppoeAccount = new InfoItem();
        pppoeAccount.label = getResources().getString(R.string.No_Use_DVR4_15);
        pppoeAccount.value = new String(networkConfig.pppoe.account);
        pppoeInfos.add(pppoeAccount);

        InfoItem pppoePassword = new InfoItem();
        pppoePassword.label = getResources().getString(R.string.No_Use_DVR4_16);
        pppoePassword.value = new String(networkConfig.pppoe.password);
        pppoeInfos.add(pppoePassword);

        InfoItem pppoeAddress = new InfoItem();
        pppoeAddress.label = getResources().getString(R.string.No_Use_DVR4_17);
        pppoeAddress.value = new String(networkConfig.pppoe.ipAddress);
        pppoeInfos.add(pppoeAddress);

        InfoItem pppoeServer = new InfoItem();
        pppoeServer.label = getResources().getString(R.string.No_Use_DVR4_18);
        pppoeServer.value = new String(networkConfig.pppoe.serverName);
        pppoeInfos.add(pppoeServer);

        ArrayList<InfoItem> dhcpInfos = new ArrayList<>();
        InfoItem dhcpStatus = new InfoItem();
        dhcpStatus.label = getResources().getString(R.string.No_Use_DVR4_19);
        // An enabled flag of 1 reads as enabled, and any other value as disabled.
        dhcpStatus.value = networkConfig.interfaces[networkConfig.selectedIndex].dhcpEnabled.enabled == 1 ? getResources().getString(R.string.enable) : getResources().getString(R.string.disabled);
        dhcpInfos.add(dhcpStatus);

        // Built only on the first call. The section heights come from the row counts, which are
        // 10, 5 and 1, so they fit the refreshed data on later calls as well.
        if (networkScroll == null) {
            networkScroll = new ScrollView(context);
            networkScroll.setLayoutParams(
                    new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleBarHeight, 0, titleBarHeight));
            rootPanel.addView(networkScroll);

            // scrollTop walks down the container, with a title of sectionGap and then a list of
            // rows*rowHeight for each section. With sectionGap 60 and rowHeight 100, the first
            // list starts at 60, the second title at 1060 and the second list at 1120.
            int scrollTop = 0;
            AbsoluteLayout container = new AbsoluteLayout(context);
            container.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleBarHeight, 0, 0));
            container.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_background));
            networkScroll.addView(container);

            TextView basicTitle = rootPanel.addTextView(context, container,
                    getResources().getString(R.string.No_Use_DVR4_1),
                    ScreenMetrics.screenWidth - itemPadding * 4, sectionGap, itemPadding * 2, scrollTop, 1);
            basicTitle.setTextColor(normalTextColor);
            basicTitle.setTextSize(ScreenMetrics.labelTextSize);
            basicTitle.setGravity(Gravity.CENTER | Gravity.LEFT);

            scrollTop += sectionGap;
            basicInfoList = new ListView(context);
            basicInfoList.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ScreenMetrics.screenWidth, infos.size() * rowHeight, 0, scrollTop));
            basicInfoList.setBackgroundColor(Color.WHITE);
            basicInfoList.setDivider(null);
            basicInfoList.setCacheColorHint(Color.WHITE);
            basicInfoList.setSelector(new ColorDrawable(Color.WHITE));
            container.addView(basicInfoList);
            basicInfoAdapter = new InfoAdapter(context, infos, ScreenMetrics.screenWidth, false);
            basicInfoList.setAdapter(basicInfoAdapter);
            scrollTop += infos.size() * rowHeight;

            TextView pppoeTitle = rootPanel.addTextView(context, container,
                    getResources().getString(R.string.No_Use_DVR4_2),
                    ScreenMetrics.screenWidth - itemPadding * 4, sectionGap, itemPadding * 2, scrollTop, 1);
            pppoeTitle.setTextColor(normalTextColor);
            pppoeTitle.setTextSize(ScreenMetrics.labelTextSize);
            pppoeTitle.setGravity(Gravity.CENTER | Gravity.LEFT);

            scrollTop += sectionGap;
            // alarmList and alarmAdapter hold this second section, the five rows from pppoeInfos.
            alarmList = new ListView(context);
            alarmList.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ScreenMetrics.screenWidth, pppoeInfos.size() * rowHeight, 0, scrollTop));
            alarmList.setBackgroundColor(Color.WHITE);
            alarmList.setDivider(null);
            alarmList.setCacheColorHint(Color.WHITE);
            alarmList.setSelector(new ColorDrawable(Color.WHITE));
            container.addView(alarmList);
            alarmAdapter = new InfoAdapter(context, pppoeInfos, ScreenMetrics.screenWidth, false);
            alarmList.setAdapter(alarmAdapter);
            scrollTop += pppoeInfos.size() * rowHeight;

            TextView dhcpTitle = rootPanel.addTextView(context, container,
                    getResources().getString(R.string.Information_Network_PPPoE),
                    ScreenMetrics.screenWidth - itemPadding * 4, sectionGap, itemPadding * 2, scrollTop, 1);
            dhcpTitle.setTextColor(normalTextColor);
            dhcpTitle.setTextSize(ScreenMetrics.labelTextSize);
            dhcpTitle.setGravity(Gravity.CENTER | Gravity.LEFT);

            scrollTop += sectionGap;
            // pppoeList and pppoeAdapter hold the third section, the single row from dhcpInfos.
            pppoeList = new ListView(context);
            pppoeList.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ScreenMetrics.screenWidth, dhcpInfos.size() * rowHeight, 0, scrollTop));
            pppoeList.setBackgroundColor(Color.WHITE);
            pppoeList.setDivider(null);
            pppoeList.setCacheColorHint(Color.WHITE);
            pppoeList.setSelector(new ColorDrawable(Color.WHITE));
            container.addView(pppoeList);
            pppoeAdapter = new InfoAdapter(context, dhcpInfos, ScreenMetrics.screenWidth, false);
            pppoeList.setAdapter(pppoeAdapter);
        } else {
            networkScroll.setVisibility(View.VISIBLE);
            basicInfoAdapter.setItems(infos);
            alarmAdapter.setItems(pppoeInfos);
            pppoeAdapter.setItems(dhcpInfos);
            basicInfoAdapter.notifyDataSetChanged();
            alarmAdapter.notifyDataSetChanged();
            pppoeAdapter.notifyDataSetChanged();
        }
        hideLoading(rootPanel);
    }

    /**
     * Network page for type 6, filled from networkInfo (reply 393223) plus device.macAddress and
     * drawn in contentPanel.
     */
    void showPortInfo() {
        if (contentPanel == null) {
            return;
        }
        int width = contentPanel.getLayoutParams().width;
        int height = contentPanel.getLayoutParams().height;
        contentPanel.removeAllViews();
        switchPanel(rootPanel, titleBarContainer);
        titleLabel.setText(getResources().getString(R.string.Information_Network_Info));

        ArrayList<InfoItem> list = new ArrayList<>();
        InfoItem httpPort = new InfoItem();
        httpPort.label = getResources().getString(R.string.Information_Network_HttpPort);
        list.add(httpPort);

        InfoItem serverPort = new InfoItem();
        serverPort.label = getResources().getString(R.string.Information_Network_ServerPort);
        list.add(serverPort);

        InfoItem ipAddress = new InfoItem();
        ipAddress.label = getResources().getString(R.string.Information_Network_IPAddress);
        list.add(ipAddress);

        InfoItem subnetMask = new InfoItem();
        subnetMask.label = getResources().getString(R.string.Information_Network_SubMask);
        list.add(subnetMask);

        InfoItem gateway = new InfoItem();
        gateway.label = getResources().getString(R.string.Information_Network_Gateway);
        list.add(gateway);

        InfoItem dns1 = new InfoItem();
        dns1.label = getResources().getString(R.string.Information_Network_OneDNS);
        list.add(dns1);

        InfoItem dns2 = new InfoItem();
        dns2.label = getResources().getString(R.string.Information_Network_TwoDNS);
        list.add(dns2);

        InfoItem approach = new InfoItem();
        approach.label = getResources().getString(R.string.Information_Network_Approach);
        list.add(approach);

        InfoItem status = new InfoItem();
        status.label = getResources().getString(R.string.Information_Network_Status);
        list.add(status);

        InfoItem ddns = new InfoItem();
        ddns.label = getResources().getString(R.string.Information_Network_DDNS);
        list.add(ddns);

        InfoItem macAddress = new InfoItem();
        macAddress.label = getResources().getString(R.string.Information_Network_MAC);
        list.add(macAddress);

        httpPort.value = "" + (int) networkInfo.httpPort;
        serverPort.value = "" + (int) networkInfo.serverPort;
        ipAddress.value = ScreenMetrics.formatAddress(networkInfo.ipAddress);
        subnetMask.value = ScreenMetrics.formatAddress(networkInfo.subnetMask);
        gateway.value = ScreenMetrics.formatAddress(networkInfo.gateway);
        dns1.value = ScreenMetrics.formatAddress(networkInfo.dns1);
        dns2.value = ScreenMetrics.formatAddress(networkInfo.dns2);
        byte type = networkInfo.approach;
        approach.value = getResources().getString(R.string.Information_Network_StaticIP);
        // A linkStatus or ddnsStatus of 1 reads as connected, and anything else as not connected.
        status.value = networkInfo.linkStatus == 1 ? getResources().getString(R.string.Information_Network_Connected) : getResources().getString(R.string.Information_Network_UnConnected);
        ddns.value = networkInfo.ddnsStatus == 1 ? getResources().getString(R.string.Information_Network_Connected) : getResources().getString(R.string.Information_Network_UnConnected);
        macAddress.value = device.macAddress;

        ListView listView = new ListView(context);
        listView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        listView.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_background_single));
        listView.setCacheColorHint(0);
        listView.setSelector(R.drawable.info_listview_shape);
        listView.setDividerHeight(0);
        InfoAdapter adapter = new InfoAdapter(context, list, width, true);
        listView.setAdapter(adapter);
        contentPanel.addView(listView);
        hideLoading(rootPanel);
    }

    /**
     * Online user list. Type 6 lists onlineUsers with a name and a formatted address. Type 8 lists
     * diskUsers with a name and a value, both decoded as UTF-8. Other types get an empty list.
     */
    void showOnlineUsers() {
        if (contentPanel == null) {
            return;
        }
        int width = contentPanel.getLayoutParams().width;
        int height = contentPanel.getLayoutParams().height;
        contentPanel.removeAllViews();
        switchPanel(rootPanel, titleBarContainer);
        titleLabel.setText(getResources().getString(R.string.Information_Device_Online_User));

        ArrayList<InfoItem> items = new ArrayList<>();
        try {
            if (device.serverType == 6) {
                int count = onlineUsers.length;
                for (int i = 0; i < count; i++) {
                    OnlineUser info = onlineUsers[i];
                    InfoItem item = new InfoItem();
                    item.label = new String(info.nameBytes, "UTF-8");
                    item.value = ScreenMetrics.formatAddress(info.address);
                    items.add(item);
                }
            } else if (device.serverType == 8) {
                int count = diskUsers.length;
                for (int i = 0; i < count; i++) {
                    DiskUser info = diskUsers[i];
                    InfoItem item = new InfoItem();
                    item.label = new String(info.nameBytes, "UTF-8");
                    item.value = new String(info.valueBytes, "UTF-8");
                    items.add(item);
                }
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        ListView listView = new ListView(context);
        listView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.info_listview_shape);
        listView.setDivider(null);
        InfoAdapter adapter = new InfoAdapter(context, items, width, true);
        listView.setAdapter(adapter);
        contentPanel.addView(listView);
        hideLoading(rootPanel);
    }

    /**
     * Adds a title bar across the top of parent with a centred label and a back button that calls
     * onBackPressed. It returns the label so each layer can retitle its own bar. rootPanel,
     * titleBarContainer and each alarmDetailPanel get one.
     */
    TextView createTitleBar(ViewGroup parent) {
        AbsoluteLayout layout = new AbsoluteLayout(context);
        layout.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_title_bg));
        int padding = Dimens.padding * ScreenMetrics.screenWidth / 640;
        parent.addView(layout, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, titleBarHeight, 0, 0));
        TextView label = addTextView(context, layout, context.getString(R.string.Information_UI_Device_Info),
                getResources().getColor(com.seldefen.network.R.color.common_title_text),
                ScreenMetrics.titleTextSize, Gravity.CENTER, ScreenMetrics.screenWidth, titleBarHeight, 0, 0, 1);
        label.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
        addImageButton(getContext(), layout, R.drawable.returnbtn_white,
                R.drawable.returnbtn_clicked, -1, false, new ButtonCallback() {
                    @Override
                    public void onButtonClick(View v, boolean b) {
                        onBackPressed();
                    }
                }, returnButtonMargin + padding * 2, returnButtonMargin, titleBarHeight, returnButtonMargin, 0, 0);
        return label;
    }

    /** Opens the manual alarm page, which no menu row lists (a push message's manual-alarm action). */
    public void openManualAlarm() {
        startOperation();
        onMenuItemClick(msgManualAlarm);
    }

    /** A request whose reply the page waits for (consumePendingOperation), given up after 20 s (msgTimeout). */
    private void startOperation() {
        // Each new id is appended, so the newest request sits at the end of pendingOperations,
        // where consumePendingOperation looks for it.
        operationLock.lock();
        operationCounter++;
        // The counter resets to 0 when it reaches Integer.MAX_VALUE, so the ++ above never wraps
        // into negative ids.
        if (operationCounter >= Integer.MAX_VALUE) {
            operationCounter = 0;
        }
        final int operationId = operationCounter;
        pendingOperations.add(operationId);
        operationLock.unlock();
        // Each request gets its own timer. When the timer fires, it removes its own id (remove by
        // Integer object, not by index), posts msgTimeout and clears the upload flag. A reply that
        // arrives after that passes consumePendingOperation only if a newer request is still
        // pending.
        TimeoutScheduler.INSTANCE.schedule(20000L, new TimeoutScheduler.TimeoutTask() {
            @Override
            public void onTimeout() {
                operationLock.lock();
                if (pendingOperations.size() > 0) {
                    pendingOperations.remove(Integer.valueOf(operationId));
                }
                operationLock.unlock();
                uiHandler.sendEmptyMessage(msgTimeout);
                uploading = false;
            }
        });
    }

    /**
     * Sends the request for one menu id through the device's client and shows the loading overlay.
     * The reply comes back later through onCommandResponse or onPacket. Basic info needs a request
     * only when client.getDeviceType() is 10; otherwise, or when the device has no usable client,
     * the page is drawn directly after the timeout is cancelled. For other ids with no client
     * nothing is sent, and the timeout later shows its toast.
     */
    void onMenuItemClick(int id) {
        ServerClient client = null;
        // The client is used only while the device reports that it is online.
        if (device.online) {
            client = device.client;
        }
        if (client != null) {
            if (id == msgBasicInfo) {
                if (client.getDeviceType() == 10) {
                    ArrayList<Integer> keys = new ArrayList<>();
                    // onCommandResponse parses reply 4109 into the device fields and then posts
                    // msgBasicInfo.
                    keys.add(4109);
                    client.sendCommands(keys, false);
                } else {
                    TimeoutScheduler.INSTANCE.cancel();
                    showBasicInfo();
                    return;
                }
            } else if (id == msgRefresh) {
                // The network page appears once onCommandResponse posts msgRefresh for this server
                // type.
                client.requestPageOne();
            } else if (id == msgOnlineUsers) {
                client.requestPageTwo();
            } else if (id == alarmMenuId) {
                ArrayList<Integer> keys = new ArrayList<>();
                // 1541 and 1795 are the two block ids that handleAlarmData parses. onPacket posts
                // msgManualAlarm after reading them.
                keys.add(1541);
                keys.add(1795);
                client.sendCommands(keys, false);
            } else if (id == msgChannelStatus) {
                // Each type-10 key sent below matches the commandId that onCommandResponse parses
                // for that page: 4103 for channels, 4106 for alarms, 4104 for records and 4108 for
                // disks.
                ArrayList<Integer> keys = new ArrayList<>();
                keys.add(4103);
                client.sendCommands(keys, false);
            } else if (id == msgAlarmStatus) {
                ArrayList<Integer> keys = new ArrayList<>();
                keys.add(4106);
                client.sendCommands(keys, false);
            } else if (id == msgRecordStatus) {
                ArrayList<Integer> keys = new ArrayList<>();
                keys.add(4104);
                client.sendCommands(keys, false);
            } else if (id == msgDiskInfo) {
                ArrayList<Integer> keys = new ArrayList<>();
                keys.add(4108);
                client.sendCommands(keys, false);
            } else if (id == msgManualAlarm) {
                ArrayList<Integer> keys = new ArrayList<>();
                keys.add(1541);
                keys.add(1795);
                client.sendCommands(keys, false);
            }
            // The overlay stays until a page method, the timeout or an upgrade message calls
            // hideLoading.
            showLoading(context, rootPanel, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
        } else if (id == msgBasicInfo) {
            TimeoutScheduler.INSTANCE.cancel();
            showBasicInfo();
        }
    }

    /**
     * Unwinds one layer per press, topmost first: the alarm detail, then the category page, then
     * the type-8 network scroll, and finally the panel itself through onClose and returnListener.
     * A press is ignored while mainController.canOperate is false, which panelAnimationListener
     * holds during a back animation.
     */
    public void onBackPressed() {
        if (mainController != null && !mainController.canOperate) {
            return;
        }
        if (alarmDetailPanel != null && alarmDetailPanel.getVisibility() == View.VISIBLE) {
            // animateViews runs the back transition between the two layers. The listener then
            // removes or hides the upper one when the transition ends.
            animateViews(contentPanel, alarmDetailPanel);
            animatedView.setAnimationListener(panelAnimationListener);
        } else if (titleBarContainer != null && titleBarContainer.getVisibility() == View.VISIBLE) {
            animateViews(rootPanel, titleBarContainer);
            animatedView.setAnimationListener(panelAnimationListener);
        } else {
            if (networkScroll != null && networkScroll.getVisibility() == View.VISIBLE) {
                networkScroll.setVisibility(View.INVISIBLE);
                titleView.setText(context.getString(R.string.Free_Version_Alert_Professional));
                return;
            }
            // onClose is empty in this class, so closing the panel is left to returnListener.
            onClose();
            if (returnListener != null) {
                returnListener.onReturnClick(this);
            }
        }
    }

    /**
     * Shows a modal message with a title, a message and an OK button. The dialog and its views are
     * built on the first call only, so later calls just replace the two texts. The width is four
     * fifths of the screen.
     */
    private void showPrompt(String title, String message) {
        if (promptDialog == null) {
            // Heights scale by screen height over 1136: the message area is at least 192 units
            // high and the button 80. On a 1920-high screen that gives 324 and 135 pixels.
            int width = ScreenMetrics.screenWidth * 4 / 5;
            int maxHeight = ScreenMetrics.screenHeight * 192 / 1136;
            int buttonHeight = ScreenMetrics.screenHeight * 80 / 1136;

            LinearLayout panel = new LinearLayout(getContext());
            panel.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            panel.setBackgroundResource(R.drawable.background_graybox_fillet);
            panel.setOrientation(LinearLayout.VERTICAL);

            promptTitleView = new TextView(getContext());
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            promptTitleView.setPadding(itemPadding, 0, itemPadding, 0);
            promptTitleView.setMinHeight(Dimens.titleHeight * ScreenMetrics.screenHeight / 1136);
            promptTitleView.setLayoutParams(titleParams);
            promptTitleView.setGravity(Gravity.CENTER);
            promptTitleView.setTextSize(ScreenMetrics.textSize);
            promptTitleView.setText(title);
            promptTitleView.setTextColor(getResources().getColor(R.color.dialogSpinner_text));
            promptTitleView.setBackgroundColor(getResources().getColor(R.color.dialogSpinner_title_bg));
            panel.addView(promptTitleView);

            // A 1-pixel line separates the title from the message; an identical line below the
            // message separates it from the button.
            addTextView(getContext(), panel, "", 0, 0, 0, width, 1, 0, 0, 0)
                    .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            promptMessageView = new TextView(getContext());
            LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            promptMessageView.setPadding(itemPadding, itemPadding / 2, itemPadding, itemPadding);
            promptMessageView.setLayoutParams(messageParams);
            promptMessageView.setMinHeight(maxHeight);
            promptMessageView.setGravity(Gravity.CENTER);
            promptMessageView.setTextSize(ScreenMetrics.textSize);
            promptMessageView.setText(message);
            promptMessageView.setTextColor(rightTextColor);
            panel.addView(promptMessageView);

            addTextView(getContext(), panel, "", 0, 0, 0, width, 1, 0, 0, 0)
                    .setBackgroundColor(getContext().getResources().getColor(R.color.common_line));

            Button closeButton = addButton(getContext(), panel,
                    getContext().getString(R.string.Configure_Alarm_Trigger_OK),
                    width, buttonHeight, 0, 0, 0);
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setTextColor(getResources().getColor(R.color.promp_box_button_text));
            closeButton.setTextSize(ScreenMetrics.textSize);
            closeButton.setBackgroundResource(R.drawable.promp_box_left_btn_click);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing keeps the dialog, so the next showPrompt call reuses it.
                    promptDialog.dismiss();
                }
            });

            promptDialog = new Dialog(getContext(), R.style.MyDialog);
            promptDialog.setContentView(panel);
            promptDialog.setCancelable(true);
            promptDialog.setCanceledOnTouchOutside(true);
        }
        // The texts are set on every call, including the first, where they repeat what the build
        // step set.
        promptTitleView.setText(title);
        promptMessageView.setText(message);
        promptDialog.show();
    }

    /**
     * The callbacks from here to onClientData are required by ChannelCallback and do nothing in
     * this panel. The ones that act are onPacket, onCommandResponse, onDeviceStatus, onActionStart
     * and onActionDone.
     */
    @Override
    public void onRawData(byte[] data, int length, int tag, ServerClient client) {
    }

    @Override
    public void onCapture(byte[] data, CaptureFrame frame) {
    }

    @Override
    public void onProgress(int progress, int total) {
    }

    @Override
    public void onBuffer(byte[] data, int length) {
    }

    @Override
    public void onActiveChanged(boolean active) {
    }

    @Override
    public void onFlagChanged(boolean flag) {
    }

    @Override
    public void onClientEvent(ServerClient client, int event) {
    }

    @Override
    public void onClientStatus(ServerClient client, int status, int detail) {
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public void onRawResponse(int command, byte[] data, int length) {
    }

    @Override
    public void onClientChanged(ServerClient client, int event) {
    }

    @Override
    public void onFaceConfig(String peer, int command, FaceModels.FaceConfig config) {
    }

    @Override
    public void onDeviceEvent(String peer, int command, int length, int status, boolean flag) {
    }

    @Override
    public void onFaceSearchEvent(String peer, int command, FaceModels.FaceSearchResult result) {
    }

    @Override
    public void onFrameReceived(int channel, byte[] data, int width, long timestamp, boolean keyFrame, int offset, int length, long duration, ServerClient client, int direction, int grabbed, int total) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSessionUpdate(int source, int payloadType, int contentType, ServerClient client, int opcode, int token, int param) {
    }

    @Override
    public void onScaleChanged(double scale, boolean immediate) {
    }

    @Override
    public void onTextEvent(String text, int source, int length) {
    }

    @Override
    public void onFaceSearchResult(String peer, int command, FaceModels.FaceSearchResult result) {
    }

    @Override
    public void onDataChunk(int state, byte[] data, int length, long offset, long total) {
    }

    @Override
    public void onStop() {
    }

    /**
     * Empty here, although onBackPressed calls it before notifying returnListener.
     */
    @Override
    public void onClose() {
    }

    @Override
    public void onToggle(boolean enabled, String peer, int command) {
    }

    @Override
    public void onClientPayload(ServerClient client, byte[] data, int length, int type) {
    }

    @Override
    public void onFaceMatchResult(String peer, int command, FaceModels.FaceMatchResult result) {
    }

    @Override
    public void onStatusChanged(String status, int style) {
    }

    @Override
    public void onClientData(ServerClient client, int command, byte[] data, int length) {
    }

    /**
     * One label/value row for InfoAdapter. Both fields start as empty strings rather than null,
     * and fillAlarmDetail replaces empty values with the none string.
     */
    class InfoItem {
        public String label = "";
        public String value = "";

        InfoItem() {

        }
    }

    /**
     * Reads a packet made of a header, then itemCount entry records, then the data blocks in entry
     * order. Each block goes to handleAlarmData by its entry id, and msgManualAlarm is posted once
     * at the end. A null payload, a non-positive size or zero items returns without posting
     * anything.
     */
    @Override
    public void onPacket(String deviceId, int code, String action, byte[] payload, int size) {
        if (payload == null || size <= 0) {
            return;
        }
        int offset = 0;
        PacketHeader header = PacketCodec.readHeader(payload, offset);
        if (header.itemCount <= 0) {
            return;
        }
        offset += PacketHeader.size();

        // bufferData takes the bytes after the entry table. For example, with size 200, a 16-byte
        // header and 2 entries of 8 bytes, it holds 200-16-16 = 168 bytes, and the start passed to
        // copyFrom is 32, just past the table.
        byte[] bufferData = new byte[size - offset - header.itemCount * ChannelEntry.size()];
        ByteUtil.copyFrom(payload, bufferData, header.itemCount * ChannelEntry.size() + offset);

        for (int i = 0; i < header.itemCount; i++) {
            // entry.length is passed as both the third and the fourth argument, and
            // handleAlarmData uses the third as the block's byte count. copyFrom then runs on
            // bufferData itself with entry.length, so the next entry reads the following block.
            // The blocks must therefore come in the same order as their entries.
            ChannelEntry entry = PacketCodec.readEntry(payload, offset);
            handleAlarmData(entry.id, bufferData, entry.length, entry.length);
            ByteUtil.copyFrom(bufferData, bufferData, entry.length);
            offset += ChannelEntry.size();
        }
        uiHandler.sendEmptyMessage(msgManualAlarm);
    }

    /**
     * Block 1541 replaces workModeInfo by parsing from byte 0. Block 1795 rebuilds manualAlarmList
     * from offset / NameBlock.size() names read back to back. Other ids are ignored. An
     * IOException from the parse keeps the previous workModeInfo, because the assignment never
     * happens.
     */
    private void handleAlarmData(short channel, byte[] data, int offset, int length) {
        if (channel == 1541) {
            try {
                workModeInfo = ResultPacket.parse(data, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (channel == 1795) {
            if (manualAlarmList == null) {
                manualAlarmList = new ArrayList<>();
            }
            manualAlarmList.clear();
            // Example: 96 bytes with a 32-byte NameBlock give 3 names. A remainder smaller than
            // one block is dropped by the integer division.
            int count = offset / NameBlock.size();
            for (int i = 0; i < count; i++) {
                NameBlock block = PacketCodec.readName(data, NameBlock.size() * i);
                manualAlarmList.add(block);
            }
        }
    }

    /**
     * Number of events in one alarm category, or 0 for an unknown type. alarmPagerListener uses it
     * to bound the go-to page.
     */
    private int alarmCount(int type) {
        ArrayList<AlarmEvent> events = new ArrayList<>();
        if (type == msgAlarmIn) {
            events.addAll(alarmStatus.alarmIn);
        } else if (type == msgAlarmOut) {
            events.addAll(alarmStatus.alarmOut);
        } else if (type == msgAlarmSensor) {
            events.addAll(alarmStatus.sensor);
        } else if (type == msgAlarmAbnormal) {
            events.addAll(alarmStatus.abnormal);
        } else if (type == msgAlarmIntelligent) {
            events.addAll(alarmStatus.intelligent);
        }
        return events.size();
    }

    /**
     * Packs the row switches into a bit mask, with bit i for row i, so checking rows 0 and 2 gives
     * 1 + 4 = 5. The mask goes out as a long with command 531 to enable or 532 to disable. Java
     * masks an int shift to five bits, so a row index of 32 would set bit 0 again.
     */
    private void sendAlarmToggle(boolean enable) {
        if (device == null) {
            return;
        }
        int value = 0;
        for (int i = 0; i < alarmToggles.length; i++) {
            if (alarmToggles[i].isChecked()) {
                value |= 1 << i;
            }
        }
        ServerClient client = device.client;
        if (client != null) {
            client.sendCommand(enable ? 531 : 532, (long) value);
        }
    }

    /**
     * Parses a reply by server type and command id into the matching field, then posts the page
     * message to uiHandler. Some replies only store data and wait for a companion reply: 4134
     * waits for 4115, and 4108 waits for 4107 and 4116. Unknown ids and other server types are
     * ignored. A parse exception is printed, and the post inside that try is skipped.
     */
    @Override
    public void onCommandResponse(int commandId, byte[] data, int length) {
        if (device.serverType == 6) {
            if (commandId == 393223) {
                try {
                    networkInfo = NetworkInfo.parse(data, 0);
                    uiHandler.sendEmptyMessage(msgRefresh);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (commandId == 393219) {
                ByteOrderConverter converter = new ByteOrderConverter();
                // The first 4 bytes hold the user count. After it, each user takes
                // OnlineUser.size() plus 4 bytes.
                int count = converter.toInt(data);
                int itemSize = OnlineUser.size() + 4;
                int available = Math.min(length, data.length) - 4;
                // Rejects counts that cannot fit. With an OnlineUser.size() of 36 the stride is
                // 40, and a length of 84 leaves 80 bytes, so at most 2 users fit; a count of 3
                // returns without touching onlineUsers.
                if (count < 0 || available < 0 || count > available / itemSize) {
                    return;
                }
                onlineUsers = new OnlineUser[count];
                try {
                    for (int i = 0; i < count; i++) {
                        // User i starts at i * stride + 4, which is 4, 44 and so on for a stride
                        // of 40.
                        int itemOffset = i * itemSize + 4;
                        onlineUsers[i] = OnlineUser.parse(data, itemOffset);
                    }
                    uiHandler.sendEmptyMessage(msgOnlineUsers);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (device.serverType == 8) {
            if (commandId == 113) {
                try {
                    networkConfig = NetworkSettings.parse(data, 0);
                    uiHandler.sendEmptyMessage(msgRefresh);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (commandId == 114) {
                // Users are packed back to back, and leftover bytes short of one DiskUser are
                // ignored. For example, 100 bytes of 32-byte records give 3 users.
                int count = length / DiskUser.size();
                diskUsers = new DiskUser[count];
                int offset = 0;
                try {
                    for (int i = 0; i < count; i++) {
                        diskUsers[i] = DiskUser.parse(data, offset);
                        offset += DiskUser.size();
                    }
                    uiHandler.sendEmptyMessage(msgOnlineUsers);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (device.serverType == 10) {
            if (commandId == 4103) {
                try {
                    // Type-10 replies are UTF-8 text, and each model's own parser reads it.
                    channelStatusList = ChannelStatus.parseList(new String(data, "UTF-8"));
                    uiHandler.sendEmptyMessage(msgChannelStatus);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (commandId == 4106) {
                try {
                    alarmStatus = AlarmStatus.parse(new String(data, "UTF-8"));
                    uiHandler.sendEmptyMessage(msgAlarmStatus);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (commandId == 4104) {
                try {
                    long startTime = System.currentTimeMillis();
                    recordStatusList = RecordStatus.parseList(new String(data, "UTF-8"));
                    Logger.info("----3------CONFIG_QUERY_REC_STATUS-----------time1 - time = " + (System.currentTimeMillis() - startTime));
                    uiHandler.sendEmptyMessage(msgRecordStatus);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (commandId == 4134) {
                // 4134 only stores netStatus. The page appears when 4115 arrives and copies its
                // three ports into netStatus, so 4134 must have been handled first.
                try {
                    long startTime = System.currentTimeMillis();
                    netStatus = NetworkStatus.parse(new String(data, "UTF-8"));
                    Logger.info("----2------INFO_QUERY_NET_STATUS-----------time1 - time = " + (System.currentTimeMillis() - startTime));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (commandId == 4115) {
                try {
                    long startTime = System.currentTimeMillis();
                    NetworkStatus status = NetworkStatus.parse(new String(data, "UTF-8"));
                    Logger.info("----1------CONFIG_QUERY_NETPORT------------time1 - time = " + (System.currentTimeMillis() - startTime));
                    netStatus.httpPort = status.httpPort;
                    netStatus.serverPort = status.serverPort;
                    netStatus.rtspPort = status.rtspPort;
                    uiHandler.sendEmptyMessage(msgRefresh);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (commandId == 4108) {
                // 4108 stores the disk list without posting anything; replies 4107 and 4116 fill
                // in the rest.
                try {
                    diskList = DiskInfo.parseList(new String(data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (commandId == 4107) {
                try {
                    // Copies capacity, name, free space and record period from the summary entry
                    // with the same identity into each listed disk. A summary entry that matches
                    // no listed disk is ignored.
                    ArrayList<DiskInfo> summary = DiskInfo.parseSummaryList(new String(data, "UTF-8"));
                    int diskCount = diskList.size();
                    int summaryCount = summary.size();
                    for (int i = 0; i < diskCount; i++) {
                        DiskInfo disk = diskList.get(i);
                        for (int j = 0; j < summaryCount; j++) {
                            DiskInfo info = summary.get(j);
                            if (disk.identity.equals(info.identity)) {
                                disk.capacity = info.capacity;
                                disk.name = info.name;
                                disk.freeSpace = info.freeSpace;
                                disk.periodStart = info.periodStart;
                                disk.periodEnd = info.periodEnd;
                                diskList.set(i, disk);
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An empty list leaves nothing for 4116 to complete, so the disk page is posted at
                // once. Otherwise the page waits for the 4116 replies.
                if (diskList.size() == 0) {
                    uiHandler.sendEmptyMessage(msgDiskInfo);
                }
            } else if (commandId == 4116) {
                try {
                    // Each 4116 reply sets one disk's source and raises its replyCount. The page
                    // is posted when the replyCounts across the list add up to its size, for
                    // example on the third reply for a three-disk list. A second reply for a disk
                    // that was already counted also adds one.
                    DiskInfo disk = DiskInfo.parseOne(new String(data, "UTF-8"));
                    int diskCount = diskList.size();
                    int total = 0;
                    for (int i = 0; i < diskCount; i++) {
                        DiskInfo info = diskList.get(i);
                        if (disk.identity.equals(info.identity)) {
                            info.source = disk.source;
                            info.replyCount++;
                            diskList.set(i, info);
                        }
                        total += info.replyCount;
                    }
                    if (total == diskList.size()) {
                        uiHandler.sendEmptyMessage(msgDiskInfo);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (commandId == 4109) {
                try {
                    // Copies the parsed details into the device so that showBasicInfo reads them.
                    // msgBasicInfo is posted even when the parse returns null.
                    DeviceDetail detail = DeviceDetail.parse(new String(data, "UTF-8"));
                    if (detail != null) {
                        device.deviceName = detail.deviceName;
                        device.deviceId = detail.deviceId;
                        device.hardwareVersion = detail.hardwareVersion;
                        device.mcuVersion = detail.mcuVersion;
                        device.kernelVersion = detail.kernelVersion;
                        device.firmwareVersion = detail.firmwareVersion;
                        device.launchDate = detail.launchDate;
                    }
                    uiHandler.sendEmptyMessage(msgBasicInfo);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Status 0 posts msgReconnect. Status 3 for a device with this panel's address posts
     * msgOffline and clears the client. Other statuses are ignored.
     */
    @Override
    public void onDeviceStatus(ServerClient client, DeviceInfo device, int status) {
        if (status == 0) {
            uiHandler.sendEmptyMessage(msgReconnect);
        } else if (status == 3) {
            // Status 3 needs both devices in order to compare their addresses.
            if (this.device == null || device == null) {
                return;
            }
            if (device.address.equals(this.device.address)) {
                uiHandler.sendEmptyMessage(msgOffline);
                // With the client cleared, onMenuItemClick sends nothing further and only basic
                // info can still be drawn.
                this.device.client = null;
            }
        }
    }

    /**
     * Action 17 shows the upgrade badge and, when the client has firmware info, shows the new
     * version on the cloud row.
     */
    @Override
    public void onActionStart(int action) {
        if (action == 17) {
            if (upgradeIcon != null) {
                upgradeIcon.setVisibility(TextView.VISIBLE);
            }
            if (upgradeVersionText != null) {
                FirmwareInfo info = device.client.getFirmwareInfo();
                if (info != null) {
                    upgradeVersionText.setText(info.versionName);
                    upgradeVersionText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * When action 17 finishes, the client's upgrade is finished and then cancelled, the user gets
     * the attention toast, and the badge and version text are hidden.
     */
    @Override
    public void onActionDone(int action) {
        super.onActionDone(action);
        if (action == 17) {
            if (device != null && device.client != null) {
                device.client.finishUpgrade();
                showToast(context, getResources().getString(R.string.DeviceManager_Cloud_Upgrade_Attention));
                if (upgradeIcon != null) {
                    upgradeIcon.setVisibility(TextView.INVISIBLE);
                }
                if (upgradeVersionText != null) {
                    upgradeVersionText.setVisibility(View.INVISIBLE);
                }
                device.client.cancelUpgrade();
            }
        }
    }

    /**
     * Network page for type 10, built from netStatus in contentPanel. With more than one card, it
     * shows either one shared address block (fault-tolerant mode) or one block per card. With one
     * card or none, it shows the single port block plus the internal port when that is reported.
     * DNS, PPPoE, ports and bandwidth rows follow in every case, and NAT and push rows follow only
     * for recognised values.
     */
    void showNetworkDetail() {
        if (contentPanel == null) {
            return;
        }
        int width = contentPanel.getLayoutParams().width;
        int height = contentPanel.getLayoutParams().height;
        contentPanel.removeAllViews();
        switchPanel(rootPanel, titleBarContainer);
        titleLabel.setText(getResources().getString(R.string.Information_Network_Info));
        // dhcpStatusText maps disabled, online and offline to display strings, and anything else
        // to an empty value.
        String portStatus = dhcpStatusText(netStatus.portStatus);

        ArrayList<InfoItem> list = new ArrayList<>();

        if (netStatus.cards.size() > 1) {
            InfoItem workModel = new InfoItem();
            workModel.label = getResources().getString(R.string.INFORMATION_NETWORK_INFO_WORK_MODEL);
            workModel.value = netStatus.faultTolerant ? getResources().getString(R.string.INFORMATION_NETWORK_INFO_NETWORK_FAULT_TOLERANT) : getResources().getString(R.string.INFORMATION_NETWORK_INFO_MULIT_ADDR_TYPE);
            list.add(workModel);
            if (netStatus.faultTolerant) {
                InfoItem ipAddress = new InfoItem();
                // The four leading spaces indent a row under the heading row above it.
                ipAddress.label = "    " + getResources().getString(R.string.Information_Network_IPAddress);
                ipAddress.value = netStatus.ipAddress;
                list.add(ipAddress);
                InfoItem mask = new InfoItem();
                mask.label = "    " + getResources().getString(R.string.Information_Network_SubMask);
                mask.value = netStatus.subnetMask;
                list.add(mask);
                InfoItem gateway = new InfoItem();
                gateway.label = "    " + getResources().getString(R.string.Information_Network_Gateway);
                gateway.value = netStatus.gateway;
                list.add(gateway);
                InfoItem fuseEthernet = new InfoItem();
                fuseEthernet.label = "    " + getResources().getString(R.string.INFORMATION_NETWORK_INFO_MAIN_NETWORK_CARD);
                fuseEthernet.value = "" + netStatus.mainCard;
                list.add(fuseEthernet);
                String dhcpStatus = "";
                // Address DHCP states use disabled, success and fail, unlike the link states that
                // dhcpStatusText handles.
                if (netStatus.dhcpStatus.equals("disabled")) {
                    dhcpStatus = getResources().getString(R.string.disabled);
                } else if (netStatus.dhcpStatus.equals("success")) {
                    dhcpStatus = getResources().getString(R.string.Information_Network_Connected);
                } else if (netStatus.dhcpStatus.equals("fail")) {
                    dhcpStatus = getResources().getString(R.string.Information_Network_UnConnected);
                }
                InfoItem dhcpStatusItem = new InfoItem();
                dhcpStatusItem.label = "    " + getResources().getString(R.string.Information_N9000_DHCP);
                dhcpStatusItem.value = dhcpStatus;
                list.add(dhcpStatusItem);
                // In fault-tolerant mode, the IPv6 rows appear only when an IPv6 address is
                // reported.
                if (!netStatus.ipv6Address.equals("")) {
                    InfoItem ipv6Address = new InfoItem();
                    ipv6Address.label = "    " + getResources().getString(R.string.Information_Network_IPV6);
                    ipv6Address.value = netStatus.ipv6Address;
                    list.add(ipv6Address);
                    InfoItem ipv6SubnetMask = new InfoItem();
                    ipv6SubnetMask.label = "    " + getResources().getString(R.string.Information_Network_IPV6_SubLength);
                    ipv6SubnetMask.value = netStatus.ipv6PrefixLength;
                    list.add(ipv6SubnetMask);
                    InfoItem ipv6Gateway = new InfoItem();
                    ipv6Gateway.label = "    " + getResources().getString(R.string.Information_Network_GatewayV6);
                    ipv6Gateway.value = netStatus.ipv6Gateway;
                    list.add(ipv6Gateway);
                    String dhcpStatusV6 = "";
                    if (netStatus.dhcpV6Status.equals("disabled")) {
                        dhcpStatusV6 = getResources().getString(R.string.disabled);
                    } else if (netStatus.dhcpV6Status.equals("success")) {
                        dhcpStatusV6 = getResources().getString(R.string.Information_Network_Connected);
                    } else if (netStatus.dhcpV6Status.equals("fail")) {
                        dhcpStatusV6 = getResources().getString(R.string.Information_Network_UnConnected);
                    }
                    InfoItem dhcpStatusV6Item = new InfoItem();
                    dhcpStatusV6Item.label = "    " + getResources().getString(R.string.Information_Network_DhcpStatusV6);
                    dhcpStatusV6Item.value = dhcpStatusV6;
                    list.add(dhcpStatusV6Item);
                }
                // Cards are numbered from 1, so the first card reads as the card string followed
                // by 1.
                for (int i = 0; i < netStatus.cards.size(); i++) {
                    InfoItem card = new InfoItem();
                    card.label = getResources().getString(R.string.Information_Network_Card) + (i + 1);
                    card.value = dhcpStatusText(netStatus.cards.get(i).linkStatus);
                    list.add(card);
                    InfoItem mac = new InfoItem();
                    mac.label = "    " + getResources().getString(R.string.Information_Network_MAC);
                    mac.value = netStatus.cards.get(i).macAddress;
                    list.add(mac);
                }
            } else {
                for (int i = 0; i < netStatus.cards.size(); i++) {
                    NetworkCard networkStatus = netStatus.cards.get(i);
                    if (networkStatus != null) {
                        InfoItem card = new InfoItem();
                        card.label = getResources().getString(R.string.Information_Network_Card) + (i + 1);
                        card.value = dhcpStatusText(networkStatus.linkStatus);
                        list.add(card);
                        InfoItem ipAddress = new InfoItem();
                        ipAddress.label = "    " + getResources().getString(R.string.Information_Network_IPAddress);
                        ipAddress.value = networkStatus.ipAddress;
                        list.add(ipAddress);
                        InfoItem mask = new InfoItem();
                        mask.label = "    " + getResources().getString(R.string.Information_Network_SubMask);
                        mask.value = networkStatus.subnetMask;
                        list.add(mask);
                        // A per-card gateway row appears only when the card reports a non-empty
                        // gateway.
                        if (networkStatus.gateway != null && !networkStatus.gateway.equals("")) {
                            InfoItem gateway = new InfoItem();
                            gateway.label = "    " + getResources().getString(R.string.Information_Network_Gateway);
                            gateway.value = networkStatus.gateway;
                            list.add(gateway);
                        }
                        InfoItem mac = new InfoItem();
                        mac.label = "    " + getResources().getString(R.string.Information_Network_MAC);
                        mac.value = networkStatus.macAddress;
                        list.add(mac);
                        InfoItem dhcpItem = new InfoItem();
                        dhcpItem.label = "    " + getResources().getString(R.string.Information_N9000_DHCP);
                        dhcpItem.value = dhcpStatusText(networkStatus.dhcpStatus);
                        list.add(dhcpItem);
                        InfoItem ipv6Item = new InfoItem();
                        ipv6Item.label = "    " + getResources().getString(R.string.Information_Network_IPV6);
                        ipv6Item.value = networkStatus.ipv6Address;
                        list.add(ipv6Item);
                        InfoItem ipv6MaskItem = new InfoItem();
                        ipv6MaskItem.label = "    " + getResources().getString(R.string.Information_Network_IPV6_SubLength);
                        ipv6MaskItem.value = networkStatus.ipv6PrefixLength;
                        list.add(ipv6MaskItem);
                        InfoItem ipv6GatewayItem = new InfoItem();
                        ipv6GatewayItem.label = "    " + getResources().getString(R.string.Information_Network_GatewayV6);
                        ipv6GatewayItem.value = networkStatus.ipv6Gateway;
                        list.add(ipv6GatewayItem);
                        String dhcpV6Status = "";
                        if (networkStatus.dhcpV6Status.equals("disabled")) {
                            dhcpV6Status = getResources().getString(R.string.disabled);
                        } else if (networkStatus.dhcpV6Status.equals("success")) {
                            dhcpV6Status = getResources().getString(R.string.Information_Network_Connected);
                        } else if (networkStatus.dhcpV6Status.equals("fail")) {
                            dhcpV6Status = getResources().getString(R.string.Information_Network_UnConnected);
                        }
                        InfoItem dhcpV6StatusItem = new InfoItem();
                        dhcpV6StatusItem.label = "    " + getResources().getString(R.string.Information_Network_DhcpStatusV6);
                        dhcpV6StatusItem.value = dhcpV6Status;
                        list.add(dhcpV6StatusItem);
                    }
                }
            }
        } else {
            // Single-port layout, which is also used when netStatus.cards is empty.
            InfoItem port = new InfoItem();
            port.label = getResources().getString(R.string.Information_Network_Port);
            port.value = portStatus;
            list.add(port);
            InfoItem ip = new InfoItem();
            ip.label = "    " + getResources().getString(R.string.Information_Network_IPAddress);
            ip.value = netStatus.ipAddress;
            list.add(ip);
            InfoItem mask = new InfoItem();
            mask.label = "    " + getResources().getString(R.string.Information_Network_SubMask);
            mask.value = netStatus.subnetMask;
            list.add(mask);
            InfoItem gateway = new InfoItem();
            gateway.label = "    " + getResources().getString(R.string.Information_Network_Gateway);
            gateway.value = netStatus.gateway;
            list.add(gateway);
            String dhcpStatus = "";
            if (netStatus.dhcpStatus.equals("disabled")) {
                dhcpStatus = getResources().getString(R.string.disabled);
            } else if (netStatus.dhcpStatus.equals("success")) {
                dhcpStatus = getResources().getString(R.string.Information_Network_Connected);
            } else if (netStatus.dhcpStatus.equals("fail")) {
                dhcpStatus = getResources().getString(R.string.Information_Network_UnConnected);
            }
            InfoItem dhcpStatusItem = new InfoItem();
            dhcpStatusItem.label = "    " + getResources().getString(R.string.Information_N9000_DHCP);
            dhcpStatusItem.value = dhcpStatus;
            list.add(dhcpStatusItem);
            InfoItem ipv6Address = new InfoItem();
            ipv6Address.label = "    " + getResources().getString(R.string.Information_Network_IPV6);
            ipv6Address.value = netStatus.ipv6Address;
            list.add(ipv6Address);
            InfoItem ipv6Mask = new InfoItem();
            ipv6Mask.label = "    " + getResources().getString(R.string.Information_Network_IPV6_SubLength);
            ipv6Mask.value = netStatus.ipv6PrefixLength;
            list.add(ipv6Mask);
            InfoItem ipv6Gateway = new InfoItem();
            ipv6Gateway.label = "    " + getResources().getString(R.string.Information_Network_GatewayV6);
            ipv6Gateway.value = netStatus.ipv6Gateway;
            list.add(ipv6Gateway);
            InfoItem mac = new InfoItem();
            mac.label = "    " + getResources().getString(R.string.Information_Network_MAC);
            mac.value = netStatus.macAddress;
            list.add(mac);
            String dhcpV6Status = "";
            if (netStatus.dhcpV6Status.equals("disabled")) {
                dhcpV6Status = getResources().getString(R.string.disabled);
            } else if (netStatus.dhcpV6Status.equals("success")) {
                dhcpV6Status = getResources().getString(R.string.Information_Network_Connected);
            } else if (netStatus.dhcpV6Status.equals("fail")) {
                dhcpV6Status = getResources().getString(R.string.Information_Network_UnConnected);
            }
            InfoItem dhcpV6StatusItem = new InfoItem();
            dhcpV6StatusItem.label = "    " + getResources().getString(R.string.Information_Network_DhcpStatusV6);
            dhcpV6StatusItem.value = dhcpV6Status;
            list.add(dhcpV6StatusItem);
            String inMe = "";
            if (netStatus.internalPortStatus.equals("disabled")) {
                inMe = getResources().getString(R.string.disabled);
            } else if (netStatus.internalPortStatus.equals("online")) {
                inMe = getResources().getString(R.string.Information_Network_Connected);
            } else if (netStatus.internalPortStatus.equals("offline")) {
                inMe = getResources().getString(R.string.Information_Network_UnConnected);
            }
            // The internal port block appears only when internalPortStatus is disabled, online or
            // offline.
            if (!inMe.equals("")) {
                InfoItem intraMarkInfo = new InfoItem();
                intraMarkInfo.label = getResources().getString(R.string.Information_Internal_Network_Port);
                intraMarkInfo.value = inMe;
                list.add(intraMarkInfo);
                InfoItem intraMarkIpAddress = new InfoItem();
                intraMarkIpAddress.label = "    " + getResources().getString(R.string.Information_Network_IPAddress);
                intraMarkIpAddress.value = netStatus.internalIpAddress;
                list.add(intraMarkIpAddress);
                InfoItem intraMarkMask = new InfoItem();
                intraMarkMask.label = "    " + getResources().getString(R.string.Information_Network_SubMask);
                intraMarkMask.value = netStatus.internalSubnetMask;
                list.add(intraMarkMask);
            }
        }
        InfoItem one = new InfoItem();
        one.label = getResources().getString(R.string.Information_Network_OneDNS);
        one.value = netStatus.dns1;
        list.add(one);
        InfoItem two = new InfoItem();
        two.label = getResources().getString(R.string.Information_Network_TwoDNS);
        two.value = netStatus.dns2;
        list.add(two);
        String pppoeValue = "";
        if (netStatus.pppoeStatus.equals("disabled")) {
            pppoeValue = getResources().getString(R.string.disabled);
        } else if (netStatus.pppoeStatus.equals("disconnected")) {
            pppoeValue = getResources().getString(R.string.Information_Network_UnConnected);
        } else if (netStatus.pppoeStatus.equals("connected")) {
            pppoeValue = getResources().getString(R.string.Information_Network_Connected);
        }
        InfoItem pppoe = new InfoItem();
        pppoe.label = getResources().getString(R.string.Information_Network_PPPoE);
        pppoe.value = pppoeValue;
        list.add(pppoe);
        InfoItem smtpServer = new InfoItem();
        smtpServer.label = getResources().getString(R.string.Configure_Network_Email_Port);
        // Heading row with an empty value for the three indented port rows below it.
        smtpServer.value = "";
        list.add(smtpServer);
        InfoItem http = new InfoItem();
        http.label = "    " + getResources().getString(R.string.Information_Network_HttpPort);
        http.value = "" + netStatus.httpPort;
        list.add(http);
        InfoItem server = new InfoItem();
        server.label = "    " + getResources().getString(R.string.Information_Network_ServerPort);
        server.value = "" + netStatus.serverPort;
        list.add(server);
        InfoItem rtsp = new InfoItem();
        rtsp.label = "    " + getResources().getString(R.string.Information_RTSP);
        rtsp.value = "" + netStatus.rtspPort;
        list.add(rtsp);
        InfoItem totalBandwidth = new InfoItem();
        totalBandwidth.label = getResources().getString(R.string.Information_Total_Bandwidth);
        totalBandwidth.value = netStatus.totalBandwidth;
        list.add(totalBandwidth);
        InfoItem leftBandwidth = new InfoItem();
        leftBandwidth.label = getResources().getString(R.string.Information_Left_Bandwidth);
        leftBandwidth.value = netStatus.leftBandwidth;
        list.add(leftBandwidth);
        InfoItem totalSendBandwidth = new InfoItem();
        totalSendBandwidth.label = getResources().getString(R.string.Information_Total_Send_Bandwidth);
        totalSendBandwidth.value = netStatus.totalSendBandwidth;
        list.add(totalSendBandwidth);
        InfoItem leftSendBandwidth = new InfoItem();
        leftSendBandwidth.label = getResources().getString(R.string.Information_Left_Send_Bandwidth);
        leftSendBandwidth.value = netStatus.leftSendBandwidth;
        list.add(leftSendBandwidth);
        String natStatus = "";
        // NAT and push rows are left out when the reported value is not one of the recognised
        // strings.
        if (netStatus.natEnabled.equals("false")) {
            natStatus = getResources().getString(R.string.disabled);
        } else if (netStatus.natEnabled.equals("true")) {
            natStatus = getResources().getString(R.string.enable);
        }
        if (!natStatus.equals("")) {
            InfoItem nat = new InfoItem();
            nat.label = getResources().getString(R.string.Information_NAT_Status);
            nat.value = natStatus;
            list.add(nat);
        }
        String pushStatus = "";
        if (netStatus.pushStatus.equals("online")) {
            // Example: an online status with port 9000 shows the host, a colon, 9000 and then the
            // online string in parentheses.
            pushStatus = netStatus.pushHost + ":" + netStatus.pushPort + "(" + getResources().getString(R.string.Information_Online) + ")";
        } else if (netStatus.pushStatus.equals("noip")) {
            pushStatus = "-(" + getResources().getString(R.string.Information_Offline) + ")";
        } else if (netStatus.pushStatus.equals("offline")) {
            pushStatus = netStatus.pushHost + ":" + netStatus.pushPort + "(" + getResources().getString(R.string.Information_Offline) + ")";
        } else if (netStatus.pushStatus.equals("disabled")) {
            pushStatus = getResources().getString(R.string.LocalConfig_Recv_Push_Status_Close);
        }
        if (!pushStatus.equals("")) {
            InfoItem push = new InfoItem();
            push.label = getResources().getString(R.string.Information_Push_Status);
            push.value = pushStatus;
            list.add(push);
        }
        ListView listView = new ListView(getContext());
        listView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        listView.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_list_bg));
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setSelector(R.drawable.info_listview_shape);
        InfoAdapter adapter = new InfoAdapter(getContext(), list, width, true);
        listView.setAdapter(adapter);
        contentPanel.addView(listView);
        hideLoading(rootPanel);
    }

    /**
     * Maps the words disabled, online and offline to display strings and anything else to an empty
     * string. It is used for the port state, each card's link state and each card's DHCP state.
     */
    private String dhcpStatusText(String value) {
        String text = "";
        if (value.equals("disabled")) {
            text = getResources().getString(R.string.disabled);
        } else if (value.equals("online")) {
            text = getResources().getString(R.string.Information_Network_Connected);
        } else if (value.equals("offline")) {
            text = getResources().getString(R.string.Information_Network_UnConnected);
        }
        return text;
    }

    /**
     * Draws one five-row card per channel from channelStatusList (reply 4103), stacked in a scroll
     * view with itemHalfPadding between cards. Null entries are skipped and leave no gap.
     */
    void showChannelStatus() {
        if (contentPanel == null) {
            return;
        }
        int count = channelStatusList.size();
        int width = contentPanel.getLayoutParams().width;
        int height = contentPanel.getLayoutParams().height;
        contentPanel.removeAllViews();
        switchPanel(rootPanel, titleBarContainer);
        titleLabel.setText(getResources().getString(R.string.Information_Channel_Status));
        int currentTop = itemHalfPadding;

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        contentPanel.addView(scrollView);
        AbsoluteLayout listContainer = new AbsoluteLayout(getContext());
        listContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        scrollView.addView(listContainer);
        // Each non-null channel adds a card exactly items.size() * rowHeight high, so its list
        // never scrolls on its own.
        for (int index = 0; index < count; index++) {
            ChannelStatus status = channelStatusList.get(index);
            if (status != null) {
                String onlineValue = "";
                String abnormalValue = "";
                String recordText = "";
                String intelligentValue = "";
                ArrayList<InfoItem> items = new ArrayList<>();
                InfoItem camName = new InfoItem();
                camName.label = getResources().getString(R.string.Configure_Live_CamearName);
                camName.value = status.name;
                items.add(camName);
                // online is the text true or false. Anything else leaves the status blank.
                if (status.online.equals("true")) {
                    onlineValue = getResources().getString(R.string.Information_Online);
                } else if (status.online.equals("false")) {
                    onlineValue = getResources().getString(R.string.Information_Offline);
                }
                InfoItem onlineStatus = new InfoItem();
                onlineStatus.label = getResources().getString(R.string.Information_Status);
                onlineStatus.value = onlineValue;
                items.add(onlineStatus);
                if (status.alarmState.equals("alarming")) {
                    abnormalValue = getResources().getString(R.string.Information_Alarming);
                } else if (status.alarmState.equals("noAlarming")) {
                    abnormalValue = getResources().getString(R.string.Information_No_Alarm);
                } else if (status.alarmState.equals("off")) {
                    abnormalValue = "--";
                }
                InfoItem alarmStatus = new InfoItem();
                alarmStatus.label = getResources().getString(R.string.Information_Sensor);
                alarmStatus.value = abnormalValue;
                items.add(alarmStatus);
                // Unlike the other states, an unrecognised intelligent state shows "--" instead of
                // a blank.
                if (status.intelligentState.equals("oscAlarming")) {
                    intelligentValue = getResources().getString(R.string.PushConfigure_Message_OSC);
                } else if (status.intelligentState.equals("peaAlarming")) {
                    intelligentValue = getResources().getString(R.string.PushConfigure_Message_PEA);
                } else if (status.intelligentState.equals("tripwireAlarming")) {
                    intelligentValue = getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
                } else if (status.intelligentState.equals("avdAlarming")) {
                    intelligentValue = getResources().getString(R.string.PushConfigure_Message_AVD);
                } else if (status.intelligentState.equals("noAlarming")) {
                    intelligentValue = getResources().getString(R.string.Information_No_Alarm);
                } else if (status.intelligentState.equals("noSupport")) {
                    intelligentValue = getResources().getString(R.string.Information_Record_Abnormal);
                } else {
                    intelligentValue = "--";
                }
                InfoItem intelligentStatus = new InfoItem();
                intelligentStatus.label = getResources().getString(R.string.Search_Intelligent_Alarm);
                intelligentStatus.value = intelligentValue;
                items.add(intelligentStatus);
                if (status.recordState.equals("recording")) {
                    recordText = getResources().getString(R.string.Information_Recording);
                } else if (status.recordState.equals("noRecording")) {
                    recordText = getResources().getString(R.string.Information_No_Record);
                } else if (status.recordState.equals("off")) {
                    recordText = "--";
                } else if (status.recordState.equals("recordingAbnormal")) {
                    recordText = getResources().getString(R.string.Information_Record_Abnormal);
                }
                InfoItem recordStatus = new InfoItem();
                recordStatus.label = getResources().getString(R.string.Configure_Record_RB_Record);
                recordStatus.value = recordText;
                items.add(recordStatus);
                ListView listView = new ListView(getContext());
                // Cards stack by height. With rowHeight 90 and itemHalfPadding 12, the first card
                // starts at 12 and the second at 12 + 5*90 + 12 = 474.
                listView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, items.size() * rowHeight, 0, currentTop));
                listView.setBackgroundResource(R.drawable.background_angle_info);
                listView.setCacheColorHint(0);
                listView.setDividerHeight(0);
                listView.setSelector(R.drawable.info_listview_shape);
                listView.setVerticalScrollBarEnabled(false);
                listContainer.addView(listView);
                InfoAdapter adapter = new InfoAdapter(getContext(), items, width, false);
                listView.setAdapter(adapter);
                currentTop += items.size() * rowHeight + itemHalfPadding;
            }
        }
        // A final 1-pixel view is placed below the last card.
        TextView divider = addTextView(getContext(), listContainer, "", width, 1, 0, currentTop, 1);
        hideLoading(rootPanel);
    }

    /**
     * Alarm summary for type 10: five clickable rows (alarm in, alarm out, sensor, intelligent,
     * abnormal) built from alarmStatus (reply 4106). A category with events shows its count
     * followed by the abnormal string in abnormalTextColor, so 3 events read as 3 plus that
     * string. An empty category shows the normal string in rightTextColor.
     */
    void showAlarmStatus() {
        if (contentPanel == null) {
            return;
        }
        int width = contentPanel.getLayoutParams().width;
        int height = contentPanel.getLayoutParams().height;
        titleBarContainer.setVisibility(View.VISIBLE);
        contentPanel.setVisibility(View.VISIBLE);
        contentPanel.removeAllViews();
        titleLabel.setText(getResources().getString(R.string.Information_Alarm_Status));
        switchPanel(rootPanel, titleBarContainer);

        ArrayList<MenuItem> items = new ArrayList<>();
        String alarmInValue = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
        int alarmInTextColor = rightTextColor;
        if (alarmStatus.alarmIn.size() > 0) {
            alarmInValue = alarmStatus.alarmIn.size() + getResources().getString(R.string.Information_Abnormal);
            alarmInTextColor = abnormalTextColor;
        }
        MenuItem alarmIn = new MenuItem();
        alarmIn.id = msgAlarmIn;
        alarmIn.title = getResources().getString(R.string.Information_Alarm_In);
        alarmIn.value = alarmInValue;
        alarmIn.valueColor = alarmInTextColor;
        items.add(alarmIn);

        String alarmOutValue = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
        int alarmOutTextColor = rightTextColor;
        if (alarmStatus.alarmOut.size() > 0) {
            alarmOutValue = alarmStatus.alarmOut.size() + getResources().getString(R.string.Information_Abnormal);
            alarmOutTextColor = abnormalTextColor;
        }
        MenuItem alarmOut = new MenuItem();
        alarmOut.id = msgAlarmOut;
        alarmOut.title = getResources().getString(R.string.Configure_Alarm_UI_AlarmOut);
        alarmOut.value = alarmOutValue;
        alarmOut.valueColor = alarmOutTextColor;
        items.add(alarmOut);

        String sensorValue = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
        int sensorTextColor = rightTextColor;
        if (alarmStatus.sensor.size() > 0) {
            sensorValue = alarmStatus.sensor.size() + getResources().getString(R.string.Information_Abnormal);
            sensorTextColor = abnormalTextColor;
        }
        MenuItem sensor = new MenuItem();
        sensor.id = msgAlarmSensor;
        sensor.title =  getResources().getString(R.string.Information_Sensor);
        sensor.value = sensorValue;
        sensor.valueColor = sensorTextColor;
        items.add(sensor);

        String intelligentValue = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
        int intelligentTextColor = rightTextColor;
        if (alarmStatus.intelligent.size() > 0) {
            intelligentValue = alarmStatus.intelligent.size() + getResources().getString(R.string.Information_Abnormal);
            intelligentTextColor = abnormalTextColor;
        }
        MenuItem intelligent = new MenuItem();
        intelligent.id = msgAlarmIntelligent;
        intelligent.title = getResources().getString(R.string.PushConfigure_Message_INTELLIGENT);
        intelligent.value = intelligentValue;
        intelligent.valueColor = intelligentTextColor;
        items.add(intelligent);

        String abnormalValue = getResources().getString(R.string.Configure_NVMS_Record_Normal_Rec);
        // This local variable shadows the field, so the field is reached through this.
        int abnormalTextColor = rightTextColor;
        if (alarmStatus.abnormal.size() > 0) {
            abnormalValue = alarmStatus.abnormal.size() + getResources().getString(R.string.Information_Abnormal);
            abnormalTextColor = this.abnormalTextColor;
        }
        MenuItem abnormal = new MenuItem();
        abnormal.id = msgAlarmAbnormal;
        abnormal.title = getResources().getString(R.string.Information_Alarm_Abnormal);
        abnormal.value = abnormalValue;
        abnormal.valueColor = abnormalTextColor;
        items.add(abnormal);
        int arrowSize = Dimens.arrowSize * ScreenMetrics.screenWidth / 640;

        int currentTop = itemHalfPadding;
        int itemCount = items.size();
        for (int i = 0; i < itemCount; i++) {
            MenuItem item = items.get(i);
            if (item != null) {
                AbsoluteLayout container = addLayout(context, contentPanel, width, rowHeight, 0, currentTop);
                container.setBackgroundResource(R.drawable.cfg_btn_click);
                container.setId(item.id);
                // menuClickListener opens showAlarmDetail for the row's category id. A category
                // with no events does nothing there.
                container.setOnClickListener(menuClickListener);
                TextView titleText = addTextView(context, container, item.title, (int) (width * 0.5), rowHeight, itemPadding, 0, 1);
                titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleText.setTextColor(normalTextColor);
                titleText.setTextSize(ScreenMetrics.textSize);
                // The value column is 40% wide and starts at 60% of the width minus two paddings
                // and the arrow. At width 1080 with padding 30 and arrow 36, it starts at x = 648
                // - 96 = 552.
                TextView statusText = addTextView(getContext(), container, item.value, (int) (width * 0.4), rowHeight, (int) (width * 0.6) - itemPadding * 2 - arrowSize, 0, 1);
                statusText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                statusText.setTextColor(item.valueColor);
                statusText.setTextSize(ScreenMetrics.textSize);
                TextView chevron = addTextView(context, container, "", arrowSize, arrowSize, width - itemPadding - arrowSize, (rowHeight - arrowSize) / 2, 1);
                chevron.setGravity(Gravity.CENTER);
                chevron.setBackgroundResource(R.drawable.arrow_right);
                if (i != itemCount - 1) {
                    TextView divider = addTextView(context, container, "", width, 1, 0, rowHeight - 1, 1);
                    divider.setGravity(17);
                    divider.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
                }
                currentTop += rowHeight;
            }
        }
        hideLoading(rootPanel);
    }

    /**
     * Opens the detail layer for one alarm category over the category page. The layer holds a list
     * of the first event's fields and, when there is more than one event, a pager row at the
     * bottom. A category with no events returns without changes. Any previous detail layer is
     * emptied and dropped before the new one is built.
     */
    private void showAlarmDetail(int type) {
        ArrayList<AlarmEvent> alarmEvents = new ArrayList<>();
        if (type == msgAlarmIn) {
            alarmEvents.addAll(alarmStatus.alarmIn);
        } else if (type == msgAlarmOut) {
            alarmEvents.addAll(alarmStatus.alarmOut);
        } else if (type == msgAlarmSensor) {
            alarmEvents.addAll(alarmStatus.sensor);
        } else if (type == msgAlarmAbnormal) {
            alarmEvents.addAll(alarmStatus.abnormal);
        } else if (type == msgAlarmIntelligent) {
            alarmEvents.addAll(alarmStatus.intelligent);
        }
        int count = alarmEvents.size();
        if (count == 0) {
            return;
        }
        alarmType = type;
        if (alarmDetailPanel != null) {
            alarmDetailPanel.removeAllViews();
            alarmDetailPanel = null;
        }
        int width = panelWidth;
        int height = panelHeight;
        int indicatorWidth = ScreenMetrics.screenWidth * 120 / 640;
        int arrowSize = Dimens.arrowSize * ScreenMetrics.screenWidth / 640;

        // The list sits under the title bar after half a padding, and it gives up one row of
        // height for the pager when count > 1. With height 1920, bar 148, half padding 12 and row
        // 100, that is 1920 - 24 - 148 - 100 = 1648.
        int contentHeight = height - itemHalfPadding * 2 - titleBarHeight;
        int listHeight;
        if (count > 1) {
            listHeight = contentHeight - rowHeight;
        } else {
            listHeight = contentHeight;
        }
        alarmDetailPanel = addLayout(getContext(), this, width, height, 0, 0);
        alarmDetailPanel.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_background));
        // switchPanel hands over from the category layer to the new detail layer.
        switchPanel(titleBarContainer, alarmDetailPanel);
        //title
        TextView title = createTitleBar(alarmDetailPanel);
        title.setText(getResources().getString(R.string.Information_Alarm_Status));
        //title end
        //list view
        alarmDetailList = new ListView(getContext());
        alarmDetailList.setLayoutParams(new AbsoluteLayout.LayoutParams(width, listHeight, 0, titleBarHeight + itemHalfPadding));
        alarmDetailList.setDividerHeight(0);
        alarmDetailList.setSelector(R.drawable.info_listview_shape);
        alarmDetailList.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_list_bg));
        alarmDetailList.setCacheColorHint(0);
        alarmDetailPanel.addView(alarmDetailList);
        alarmDetailAdapter = new InfoAdapter(getContext(), new ArrayList<InfoItem>(), width, true);
        alarmDetailList.setAdapter(alarmDetailAdapter);
        //listview end
        alarmPageIndex = 0;
        // This fills the first page before the pager exists. pageIndicator is created below with
        // its own 1/count text.
        fillAlarmDetail(alarmType, alarmPageIndex);
        //pager
        int footerLeft = itemPadding;

        int pageButtonWidth = ScreenMetrics.screenWidth * 150 / 640;
        int inputWidth = ScreenMetrics.screenWidth * 150 / 640;
        int pagerHeight = ScreenMetrics.screenHeight * 60 / 1136;

        AbsoluteLayout pager = addLayout(getContext(), alarmDetailPanel, width, rowHeight, 0, height - rowHeight);
        pager.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_list_bg));
        //line
        TextView line = addTextView(getContext(), pager, "", width, 1, 0, 0, 1);
        line.setBackgroundColor(Color.rgb(0xd7, 0xd7, 0xd7));
        //line end
        ImageView prevButton = addImageView(getContext(), pager, R.drawable.arrow_left, arrowSize + itemPadding * 2, rowHeight, 0, 0, 1);
        // Pager row, left to right: the previous arrow at x 0, the page text after one padding and
        // one arrow, the next arrow, the skip label, the go-to field, and the go-to button centred
        // in the space left.
        prevButton.setId(msgAlarmInPagePrev);
        prevButton.setOnClickListener(alarmPagerListener);
        prevButton.setPadding(itemPadding, (rowHeight - arrowSize) / 2, itemPadding, (rowHeight - arrowSize) / 2);
        // footerLeft tracks the next x position. With padding 30, arrow 36 and an indicator width
        // of 202, the indicator starts at 66 and the next arrow at 268 - 30 = 238.
        footerLeft += arrowSize;

        pageIndicator = addTextView(getContext(), pager, (alarmPageIndex + 1) + "/" + count, getResources().getColor(com.seldefen.network.R.color.common_button_click),
                ScreenMetrics.textSize, 17, indicatorWidth, pagerHeight, footerLeft, (rowHeight - pagerHeight) / 2, 1);
        footerLeft += indicatorWidth;

        ImageView nextButton = addImageView(getContext(), pager, R.drawable.arrow_right, arrowSize + itemPadding * 2, rowHeight, footerLeft - itemPadding, 0, 1);
        nextButton.setPadding(itemPadding, (rowHeight - arrowSize) / 2, itemPadding, (rowHeight - arrowSize) / 2);
        nextButton.setId(msgAlarmInPageNext);
        nextButton.setOnClickListener(alarmPagerListener);
        footerLeft += arrowSize;
        //label 1
        addTextView(getContext(), pager, getResources().getString(R.string.Information_Skip_To),
                getResources().getColor(com.seldefen.network.R.color.common_button_click), ScreenMetrics.textSize, 17,
                pageButtonWidth, pagerHeight, footerLeft, (rowHeight - pagerHeight) / 2, 1);
        //label end
        footerLeft += pageButtonWidth;
        //input
        pageInput = addEditText(getContext(), pager, "",
                inputWidth, pagerHeight, footerLeft, (rowHeight - pagerHeight) / 2, 1, 2);
        //input end
        footerLeft += inputWidth;
        RoundTextButton gotoButton = new RoundTextButton(getContext());
        gotoButton.setTextStyle(getResources().getColor(com.seldefen.network.R.color.common_button_click),
                getResources().getString(R.string.QRcode_URL_Goto),
                getResources().getColor(com.seldefen.network.R.color.button_rect_text),
                ScreenMetrics.textSize, Color.WHITE, 225,
                ScreenMetrics.dpToPx(getContext(), 5.0f));
        gotoButton.setId(msgAlarmInPageGoto);
        gotoButton.setOnClickListener(alarmPagerListener);
        // The go-to button is centred in the width that remains: footerLeft + (width - footerLeft
        // - indicatorWidth) / 2.
        pager.addView(gotoButton, new AbsoluteLayout.LayoutParams(
                indicatorWidth, pagerHeight, footerLeft + (width - footerLeft - indicatorWidth) / 2,
                (rowHeight - pagerHeight) / 2));
        //pager end
        //hide it
        if (count == 1) {
            // A single event needs no paging, which matches the taller list chosen above.
            pager.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows event index of category type in alarmDetailAdapter and updates the page text. It
     * returns false and changes nothing when index is outside the event list. Alarm out shows only
     * source and time. The other categories add status, record channel, alarm out, preset,
     * snapshot, buzzer, video, message and email rows as the checks below allow.
     */
    private boolean fillAlarmDetail(int type, int index) {
        ArrayList<AlarmEvent> alarmEvents = new ArrayList<AlarmEvent>();
        if (type == msgAlarmIn) {
            alarmEvents.addAll(alarmStatus.alarmIn);
        } else if (type == msgAlarmOut) {
            alarmEvents.addAll(alarmStatus.alarmOut);
        } else if (type == msgAlarmSensor) {
            alarmEvents.addAll(alarmStatus.sensor);
        } else if (type == msgAlarmAbnormal) {
            alarmEvents.addAll(alarmStatus.abnormal);
        } else if (type == msgAlarmIntelligent) {
            alarmEvents.addAll(alarmStatus.intelligent);
        }

        // The same range check guards every caller, including the go-to path, whose own check uses
        // alarmCount.
        if (index >= 0 && index < alarmEvents.size()) {
            AlarmEvent event = alarmEvents.get(index);
            ArrayList<InfoItem> items = new ArrayList<>();
            InfoItem source = new InfoItem();
            source.label = getResources().getString(R.string.Information_Alarm_Source);
            source.value = event.source.name;
            items.add(source);
            InfoItem time = new InfoItem();
            time.label = getResources().getString(R.string.Information_Alarm_Time);
            time.value = TimeFormatter.format(context, event.time);
            items.add(time);
            // Everything after source and time is skipped for the alarm out category.
            if (type != msgAlarmOut) {
                String msg = "";
                if (type == msgAlarmAbnormal) {
                    if (event.kind.equals("frontEndOffline")) {
                        msg = getResources().getString(R.string.Information_Front_Offline);
                    } else if (event.kind.equals("noDisk")) {
                        msg = getResources().getString(R.string.ERROR_NO_DISC);
                    } else if (event.kind.equals("diskFull")) {
                        msg = getResources().getString(R.string.diskFull);
                    } else if (event.kind.equals("ipConflict")) {
                        msg = getResources().getString(R.string.Information_Alarm_Status_IllegalAccess);
                    } else if (event.kind.equals("diskRWError")) {
                        msg = getResources().getString(R.string.Information_Disk_RWError);
                    } else if (event.kind.equals("videoLoss")) {
                        msg = getResources().getString(R.string.Information_Alarm_Status_VideoLoss);
                    } else if (event.kind.equals("signalShelter")) {
                        msg = getResources().getString(R.string.Push_Configu_Signal_Shelter);
                    } else if (event.kind.equals("networkBreak")) {
                        // networkBreak names the card from the source id: the number after "eth"
                        // is shown one higher, so eth0 reads as card 1. A source without "eth"
                        // gets no card suffix, and a non-numeric suffix throws
                        // NumberFormatException from parseInt.
                        int ethIndex = event.source.id.indexOf(("eth"));
                        String port = "";
                        if (ethIndex != -1) {
                            String ethNum = event.source.id.substring(ethIndex + "eth".length());
                            ethNum = (Integer.parseInt(ethNum) + 1) + "";

                            port = "(" + getResources().getString(R.string.Information_Network_Card) + ethNum + ")";
                        }
                        msg = getResources().getString(R.string.Push_Alarm_Network_Break) + port;
                    } else if (event.kind.equals("hddPullOut")) {
                        msg = getResources().getString(R.string.Push_Alarm_Hdd_Pull_Out);
                        // hddPullOut also rewrites the source row (index 0) to the disk string
                        // followed by the source name.
                        InfoItem infoItem = items.get(0);
                        infoItem.value = getResources().getString(R.string.Information_Disk) + event.source.name;
                        items.set(0, infoItem);
                    } else {
                        msg = getResources().getString(R.string.Information_Alarm_Abnormal);
                    }

                    InfoItem status = new InfoItem();
                    status.label = getResources().getString(R.string.Information_Status);
                    status.value = msg;
                    items.add(status);
                } else if (type == msgAlarmIntelligent) {
                    // Intelligent kinds other than osc, avd, tripwire and pea are shown as the raw
                    // kind text.
                    msg = event.kind;
                    if (event.kind.equals("osc")) {
                        msg = getResources().getString(R.string.PushConfigure_Message_OSC);
                    } else if (event.kind.equals("avd")) {
                        msg = getResources().getString(R.string.PushConfigure_Message_AVD);
                    } else if (event.kind.equals("tripwire")) {
                        msg = getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
                    } else if (event.kind.equals("pea")) {
                        msg = getResources().getString(R.string.PushConfigure_Message_PEA);
                    }

                    InfoItem status = new InfoItem();
                    status.label = getResources().getString(R.string.Information_Status);
                    status.value = msg;
                    items.add(status);
                }

                // Only alarm in gets the record channel row, which says whether any record
                // channels are listed rather than naming them.
                if (type == msgAlarmIn) {
                    InfoItem recordChannel = new InfoItem();
                    recordChannel.label = getResources().getString(R.string.Information_Trigger_Rec_Channel);
                    recordChannel.value = event.recChannels.size() != 0 ? getResources().getString(R.string.Information_Have) : getResources().getString(R.string.Configure_Alarm_Trigger_FS_None);
                    items.add(recordChannel);
                }

                InfoItem alarmOut = new InfoItem();
                alarmOut.label = getResources().getString(R.string.Information_Trigger_Alarm_Out);
                alarmOut.value = event.alarmOut;
                items.add(alarmOut);

                // Every category that reaches this point gets a preset row.
                if (type == msgAlarmIn || type == msgAlarmSensor
                        || type == msgAlarmAbnormal || type == msgAlarmIntelligent) {
                    InfoItem preset = new InfoItem();
                    preset.label = getResources().getString(R.string.Information_Trigger_Preset);
                    preset.value = event.preset;
                    items.add(preset);
                }

                // Alarm in, sensor and intelligent always show snapshot and video pop-up rows.
                // Abnormal shows them only for frontEndOffline and videoLoss.
                if (type == msgAlarmIn || type == msgAlarmSensor || type == msgAlarmIntelligent) {
                    InfoItem snap = new InfoItem();
                    snap.label = getResources().getString(R.string.Information_Snap);
                    snap.value = event.snapshot ? getResources().getString(R.string.Configure_NVMS_Record_Open)
                            : getResources().getString(R.string.Configure_NVMS_Record_Close);
                    items.add(snap);
                }

                if (type == msgAlarmAbnormal && (event.kind.equals("frontEndOffline") || event.kind.equals("videoLoss"))) {
                    InfoItem snap = new InfoItem();
                    snap.label = getResources().getString(R.string.Information_Snap);
                    snap.value = event.snapshot ? getResources().getString(R.string.Configure_NVMS_Record_Open)
                            : getResources().getString(R.string.Configure_NVMS_Record_Close);
                    items.add(snap);
                }

                InfoItem buzzer = new InfoItem();
                buzzer.label = getResources().getString(R.string.Information_Trigger_Buzzer);
                buzzer.value = event.buzzer ? getResources().getString(R.string.Configure_NVMS_Record_Open)
                        : getResources().getString(R.string.Configure_NVMS_Record_Close);
                items.add(buzzer);

                if (type == msgAlarmAbnormal && (event.kind.equals("frontEndOffline") || event.kind.equals("videoLoss"))) {
                    InfoItem video = new InfoItem();
                    video.label = getResources().getString(R.string.Information_Trigger_Video_Pop);
                    video.value = event.videoPop ? getResources().getString(R.string.Configure_NVMS_Record_Open)
                            : getResources().getString(R.string.Configure_NVMS_Record_Close);
                    items.add(video);
                }

                if (type == msgAlarmIn || type == msgAlarmSensor || type == msgAlarmIntelligent) {
                    InfoItem video = new InfoItem();
                    video.label = getResources().getString(R.string.Information_Trigger_Video_Pop);
                    video.value = event.videoPop ? getResources().getString(R.string.Configure_NVMS_Record_Open)
                            : getResources().getString(R.string.Configure_NVMS_Record_Close);
                    items.add(video);
                }

                // The message pop-up row applies to alarm in and abnormal only.
                if (type == msgAlarmIn || type == msgAlarmAbnormal) {
                    InfoItem message = new InfoItem();
                    message.label = getResources().getString(R.string.Information_Trigger_Msg_Pop);
                    message.value = event.messagePop ? getResources().getString(R.string.Configure_NVMS_Record_Open)
                            : getResources().getString(R.string.Configure_NVMS_Record_Close);
                    items.add(message);
                }

                InfoItem email = new InfoItem();
                email.label = getResources().getString(R.string.Information_Trigger_Email);
                email.value = event.email ? getResources().getString(R.string.Configure_NVMS_Record_Open)
                        : getResources().getString(R.string.Configure_NVMS_Record_Close);
                items.add(email);
            }
            // Blank values are shown as the none string, so no row reads empty.
            for (int i = 0; i < items.size(); i++) {
                InfoItem item = items.get(i);
                if (item.value.equals("")) {
                    item.value = getResources().getString(R.string.Configure_Alarm_Trigger_FS_None);
                }
                items.set(i, item);
            }
            alarmDetailAdapter.setItems(items);
            alarmDetailAdapter.notifyDataSetChanged();
            if (pageIndicator != null) {
                // The page text is 1-based, so index 2 of 5 events reads 3/5.
                pageIndicator.setText(String.valueOf(index + 1) + "/" + alarmEvents.size());
            }
            return true;
        }
        return false;
    }

    /**
     * Draws one six-row card per channel from recordStatusList (reply 4104), stacked the same way
     * as the channel page.
     */
    void showRecordStatus() {
        if (contentPanel == null) {
            return;
        }
        int infoCount = recordStatusList.size();
        int width = contentPanel.getLayoutParams().width;
        int height = contentPanel.getLayoutParams().height;
        contentPanel.removeAllViews();
        switchPanel(rootPanel, titleBarContainer);
        titleLabel.setText(getResources().getString(R.string.Information_Record_Status));
        int currentTop = itemHalfPadding;

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        contentPanel.addView(scrollView);
        AbsoluteLayout container = new AbsoluteLayout(getContext());
        container.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        scrollView.addView(container);
        for (int index = 0; index < infoCount; index++) {
            RecordStatus status = recordStatusList.get(index);
            if (status != null) {
                String recordValue = "";
                String modeName = "";
                if (status.state.equals("on")) {
                    recordValue = getResources().getString(R.string.Configure_NVMS_Record_Open);
                } else if (status.state.equals("off")) {
                    recordValue = getResources().getString(R.string.Configure_NVMS_Record_Close);
                } else if (status.state.equals("abnormal")) {
                    recordValue = getResources().getString(R.string.Information_Abnormal);
                }
                // Record types are translated and joined with "/", so manual and schedule give
                // their two strings with a slash between them. An unknown type keeps its raw text.
                for (int i = 0; i < status.types.size(); i++) {
                    String item = status.types.get(i);
                    if (item.equals("manual")) {
                        item = getResources().getString(R.string.Configure_NVMS_Basic_Manaul);
                    } else if (item.equals("schedule")) {
                        item = getResources().getString(R.string.Information_Schedule);
                    } else if (item.equals("motion")) {
                        item = getResources().getString(R.string.Information_Sensor);
                    } else if (item.equals("sensor")) {
                        item = getResources().getString(R.string.No_Use_Sensor);
                    } else if (item.equals("osc")) {
                        item = getResources().getString(R.string.PushConfigure_Message_OSC);
                    } else if (item.equals("avd")) {
                        item = getResources().getString(R.string.PushConfigure_Message_AVD);
                    } else if (item.equals("tripwire")) {
                        item = getResources().getString(R.string.PushConfigure_Message_TRIPWIRE);
                    } else if (item.equals("pea")) {
                        item = getResources().getString(R.string.PushConfigure_Message_PEA);
                    }
                    if (modeName.equals("")) {
                        modeName += item;
                    } else {
                        modeName += "/";
                        modeName += item;
                    }
                }
                ArrayList<InfoItem> items = new ArrayList<>();
                InfoItem camName = new InfoItem();
                camName.label = getResources().getString(R.string.Configure_Live_CamearName);
                camName.value = status.name;
                items.add(camName);
                InfoItem camStatus = new InfoItem();
                camStatus.label = getResources().getString(R.string.Information_Record_Status);
                camStatus.value = recordValue;
                items.add(camStatus);
                InfoItem fps = new InfoItem();
                fps.label = getResources().getString(R.string.Configure_Record_MS_FPS);
                fps.value = String.valueOf(status.fps);
                items.add(fps);
                InfoItem bitrate = new InfoItem();
                bitrate.label = getResources().getString(R.string.Configure_NVMS_Record_Bitrate);
                bitrate.value = String.valueOf(status.bitrate) + "Kbps";
                items.add(bitrate);
                InfoItem resolution = new InfoItem();
                resolution.label = getResources().getString(R.string.Configure_Record_MS_Resolution);
                resolution.value = status.resolution;
                items.add(resolution);
                InfoItem type = new InfoItem();
                type.label = getResources().getString(R.string.ServerNVMS9000_Record_Type);
                type.value = modeName;
                items.add(type);
                ListView listView = new ListView(getContext());
                listView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, items.size() * rowHeight, 0, currentTop));
                listView.setBackgroundResource(R.drawable.background_angle_info);
                listView.setCacheColorHint(0);
                listView.setDividerHeight(0);
                listView.setSelector(R.drawable.info_listview_shape);
                listView.setVerticalScrollBarEnabled(false);
                InfoAdapter adapter = new InfoAdapter(getContext(), items, width, false);
                listView.setAdapter(adapter);
                container.addView(listView);
                currentTop += items.size()  * rowHeight + itemHalfPadding;
            }
        }
        TextView divider = addTextView(getContext(), container, "", width, 1, 0, currentTop, 1);
        hideLoading(rootPanel);
    }

    /**
     * Draws one seven-row card per disk in diskList, stacked the same way as the channel page.
     * Disks are numbered from 1 in list order.
     */
    void showDiskInfo() {
        if (contentPanel == null) {
            return;
        }
        int count = diskList.size();
        int width = contentPanel.getLayoutParams().width;
        int height = contentPanel.getLayoutParams().height;
        contentPanel.removeAllViews();
        switchPanel(rootPanel, titleBarContainer);
        titleLabel.setText(getResources().getString(R.string.Information_Disk_Info));
        int currentTop = itemHalfPadding;

        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        contentPanel.addView(scrollView);
        AbsoluteLayout container = new AbsoluteLayout(getContext());
        container.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
        scrollView.addView(container);
        for (int index = 0; index < count; index++) {
            DiskInfo disk = diskList.get(index);
            if (disk != null) {
                ArrayList<InfoItem> items = new ArrayList<>();
                InfoItem disk_NO = new InfoItem();
                disk_NO.label = getResources().getString(R.string.Configure_PTZ_Advanced_Preset_NO);
                disk_NO.value = String.valueOf(index + 1);
                items.add(disk_NO);
                InfoItem names = new InfoItem();
                names.label = getResources().getString(R.string.Information_Disk);
                names.value = getResources().getString(R.string.Information_Disk) + disk.name;
                items.add(names);
                InfoItem capacity = new InfoItem();
                capacity.label = getResources().getString(R.string.Information_Capacity);
                capacity.value = String.valueOf(disk.capacity);
                items.add(capacity);
                InfoItem freeSpace = new InfoItem();
                freeSpace.label = getResources().getString(R.string.Information_Free_Space);
                freeSpace.value = String.valueOf(disk.freeSpace);
                items.add(freeSpace);
                String statusText = "";
                if (disk.status.equals("read/write")) {
                    statusText = getResources().getString(R.string.Information_Write_Read);
                } else if (disk.status.equals("read")) {
                    statusText = getResources().getString(R.string.Information_Read);
                } else if (disk.status.equals("bad")) {
                    statusText = getResources().getString(R.string.Information_Damage);
                }
                InfoItem status = new InfoItem();
                status.label = getResources().getString(R.string.Information_Status);
                status.value = statusText;
                items.add(status);
                String sourceName = "";
                if (disk.source.equals("local")) {
                    sourceName = getResources().getString(R.string.local);
                } else if (disk.source.equals("net")) {
                    sourceName = getResources().getString(R.string.Information_Net);
                }
                InfoItem source = new InfoItem();
                source.label = getResources().getString(R.string.Information_Source);
                source.value = sourceName;
                items.add(source);
                String recordPeriod = disk.periodStart;
                // The period shows the start alone when start and end match, and start~end
                // otherwise.
                if (!disk.periodEnd.equals(disk.periodStart)) {
                    recordPeriod += "~" + disk.periodEnd;
                }
                InfoItem period = new InfoItem();
                period.label = getResources().getString(R.string.Information_Record_Period);
                period.value = recordPeriod;
                items.add(period);
                ListView listView = new ListView(getContext());
                listView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, items.size() * rowHeight, 0, currentTop));
                listView.setBackgroundResource(R.drawable.background_angle_info);
                listView.setCacheColorHint(0);
                listView.setDividerHeight(0);
                listView.setSelector(R.drawable.info_listview_shape);
                listView.setVerticalScrollBarEnabled(false);
                container.addView(listView);
                InfoAdapter adapter = new InfoAdapter(getContext(), items, width, false);
                listView.setAdapter(adapter);
                currentTop += items.size() * rowHeight + itemHalfPadding;
            }
        }
        TextView divider = addTextView(getContext(), container, "", width, 1, 0, currentTop, 1);
        hideLoading(rootPanel);
    }

    /**
     * Manual alarm page. A fixed header sits above a scrolling list with one row per name from
     * manualAlarmList, showing its number, the name, the workModeInfo time and an unchecked
     * switch. Below is a footer whose alarm and clear buttons call sendAlarmToggle with the switch
     * mask.
     */
    void showManualAlarm() {
        if (contentPanel == null) {
            return;
        }
        int count = manualAlarmList.size();
        int width = contentPanel.getLayoutParams().width;
        int height = contentPanel.getLayoutParams().height;
        contentPanel.removeAllViews();
        switchPanel(rootPanel, titleBarContainer);
        titleLabel.setText(getResources().getString(R.string.Information_Manaul_Alarm));
        // Columns are 20, 30, 30 and 20 percent wide, so at width 1000 they start at 0, 200, 500
        // and 800. The fourth start is written as numberWidth + nameWidth * 2, which equals the
        // sum because the name and time columns have the same width.
        int numberWidth = (int) (width * 0.2);
        int nameWidth = (int) (width * 0.3);
        int timeWidth = (int) (width * 0.3);
        int toggleWidth = (int) (width * 0.2);
        int headerHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;

        int listWidth = width / 2;
        // listHeight is the height of the footer buttons: one title height, scaled by screen
        // height.
        int listHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
        int switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
        int switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
        // 固定头部
        AbsoluteLayout fixed = addLayout(getContext(), contentPanel, width, height, 0, 0);
        // The white layer covers the whole content area, and the header texts and line are added
        // to contentPanel on top of it.
        fixed.setBackgroundColor(Color.WHITE);
        addTextView(getContext(), contentPanel, getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_NO),
                normalTextColor, ScreenMetrics.textSizeSmall, Gravity.CENTER, numberWidth, headerHeight * 1, 0, 0, 1);
        addTextView(getContext(), contentPanel, getResources().getString(R.string.Configure_Alarm_Out_RelayTime),
                normalTextColor, ScreenMetrics.textSizeSmall, Gravity.CENTER, nameWidth, headerHeight * 1, numberWidth, 0, 1);
        addTextView(getContext(), contentPanel, getResources().getString(R.string.Configure_PTZ_SerialPort_Address),
                normalTextColor, ScreenMetrics.textSizeSmall, Gravity.CENTER, timeWidth, headerHeight * 1, numberWidth + nameWidth, 0, 1);
        addTextView(getContext(), contentPanel, getResources().getString(R.string.Configure_Alarm_Motion_Trigger),
                normalTextColor, ScreenMetrics.textSizeSmall, Gravity.CENTER, toggleWidth, headerHeight * 1, numberWidth + nameWidth * 2, 0 , 1);
        // 底线
        TextView headerLine = addTextView(getContext(), contentPanel, "", width, 1, 0, 0 + headerHeight - 1, 1);
        headerLine.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
        // 固定头部end
        // 滚动列表
        ScrollView scrollView = new ScrollView(getContext());
        // The scroll area fills the space between the header and the footer, minus half a padding:
        // height - headerHeight - listHeight - itemHalfPadding.
        scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height - headerHeight - listHeight - itemHalfPadding, 0, headerHeight));
        scrollView.setBackgroundColor(Color.WHITE);
        contentPanel.addView(scrollView);
        AbsoluteLayout container = addLayout(getContext(), scrollView, width, height - headerHeight - listHeight - itemHalfPadding, 0, 0);

        // alarmToggles is rebuilt with one switch per name on each call, so sendAlarmToggle reads
        // the switches of the page now shown.
        alarmToggles = new SwitchView[count];
        String workModelData = ScreenMetrics.formatTime(workModeInfo.timestamp);
        int top = 0;
        for (int i = 0; i < count; i++) {
            NameBlock nameBlock = manualAlarmList.get(i);
            String name = "";
            try {
                // Names are fixed-size byte fields. Each is decoded as UTF-8, trimmed and cut at
                // the first NUL.
                name = new String(nameBlock.bytes, "UTF-8").trim();
                int j = name.indexOf("\0");
                if (j != -1) {
                    name = name.substring(0, j);
                }
            }catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
            }
            // Each row is headerHeight high. Its switch is centred in the last column, at 800 +
            // (200 - switchWidth) / 2 in the 1000-wide example.
            AbsoluteLayout item = addLayout(getContext(), container, width, headerHeight, 0, top);
            addTextView(getContext(), item, (i + 1) + "", normalTextColor, ScreenMetrics.textSizeSmall, Gravity.CENTER, numberWidth, headerHeight * 1, 0, 0, 1)
                    .setSingleLine();
            addTextView(getContext(), item, name, normalTextColor, ScreenMetrics.textSizeSmall, Gravity.CENTER, nameWidth, headerHeight * 1, numberWidth, 0, 1)
                    .setSingleLine();
            addTextView(getContext(), item, workModelData, normalTextColor, ScreenMetrics.textSizeSmall, Gravity.CENTER, timeWidth, headerHeight * 1, numberWidth + nameWidth, 0, 1)
                    .setSingleLine();
            //switch
            alarmToggles[i] = addSwitch(getContext(), item, "", false,
                    1, switchWidth, switchHeight, numberWidth + nameWidth * 2 + (toggleWidth - switchWidth) / 2, (headerHeight - switchHeight) / 2, 1);
            // Every switch starts unchecked when the page is drawn.
            alarmToggles[i].setChecked(false);
            //switch end
            //line begin
            TextView line = addTextView(getContext(), item, "", width - itemPadding * 2, 1, itemPadding, headerHeight - 1, 1);
            line.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
            //line end
            top += headerHeight;
        }
        // 滚动列表end
        //footer
        TextView footerLine = addTextView(getContext()
                , contentPanel, "", width, 1, 0,
                height - listHeight - 1, 1);
        footerLine.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
        // 手动报警
        Button connectButton = addButton(getContext(), contentPanel
                , getResources().getString(R.string.Information_Manaul_Alarm), listWidth, listHeight
                , 0, height - listHeight, 1);
        connectButton.setTextSize(ScreenMetrics.textSizeSmall);
        connectButton.setGravity(Gravity.CENTER);
        connectButton.setTextColor(getResources().getColor(com.seldefen.network.R.color.common_title_bg));
        // The two half-width footer buttons use ids 1000 and 1001, and manualAlarmListener handles
        // both.
        connectButton.setId(msgManualAlarmOn);
        connectButton.setOnClickListener(manualAlarmListener);

        Button deleteButton = addButton(getContext(),
                contentPanel, getResources().getString(R.string.Information_Clear_Alarm),
                listWidth, listHeight, listWidth, height - listHeight, 1);
        deleteButton.setTextSize(ScreenMetrics.textSizeSmall);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setTextColor(getResources().getColor(com.seldefen.network.R.color.common_button_click));
        deleteButton.setId(msgManualAlarmOff);
        deleteButton.setOnClickListener(manualAlarmListener);
        hideLoading(rootPanel);
    }

    /**
     * One row of the category menu or the alarm summary. valueColor copies normalTextColor when
     * the item is created, and enabled decides whether buildMenu wires up the row.
     */
    class MenuItem {
        public String title = "";
        public int id = -1;
        public String value = "";
        public int valueColor = normalTextColor;
        public boolean enabled = true;

        MenuItem() {

        }
    }

    /**
     * Label/value list adapter used by every list page. It keeps its own copy of the items, so
     * changes go through setItems followed by notifyDataSetChanged. Tapping a row shows its label
     * and value in showPrompt.
     */
    class InfoAdapter extends BaseAdapter {

        class ViewHolder {
            public TextView labelView = null;
            public TextView valueView = null;
            public TextView dividerView = null;

            ViewHolder() {

            }
        }

        private ArrayList<InfoItem> items = null;
        private boolean flag = false;
        private Context context = null;
        private int paddingX = 10;
        private int paddingY = 12;
        /**
         * leftPadding and columnWidth take their defaults from outer fields, and the constructor
         * replaces columnWidth with the width it is given.
         */
        private int leftPadding = itemPadding;
        private int columnWidth = ScreenMetrics.screenWidth - leftPadding;
        private boolean showDivider = false;

        public InfoAdapter(Context context, ArrayList<InfoItem> items, int width, boolean showDivider) {
            this.context = context;
            this.items = new ArrayList<InfoItem>();
            this.items.addAll(items);
            columnWidth = width;
            this.showDivider = showDivider;
            paddingX = paddingX * ScreenMetrics.screenWidth / 640;
            paddingY = paddingY * ScreenMetrics.screenHeight / 1136;
        }

        /**
         * Replaces the contents in place. Callers must call notifyDataSetChanged afterwards, as
         * showNetworkInfo and fillAlarmDetail do.
         */
        public void setItems(ArrayList<InfoItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are built only when no recycled view is offered. The holder stored in the
            // tag lets recycled rows skip the build.
            if (convertView == null) {
                convertView = new AbsoluteLayout(context);
                ViewHolder holder = new ViewHolder();
                holder.labelView = new TextView(context);
                holder.labelView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        halfScreenWidth, rowHeight - 1, leftPadding, 0));
                holder.labelView.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
                holder.labelView.setTextColor(normalTextColor);
                holder.labelView.setTextSize(ScreenMetrics.textSize);
                holder.labelView.setSingleLine();
                holder.labelView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                ((ViewGroup) convertView).addView(holder.labelView);

                // The value column starts half a screen plus one padding in and ends one padding
                // before columnWidth. With columnWidth 1080, half screen 540 and padding 30, it
                // spans x 570 to 1050, which is 480 wide.
                holder.valueView = new TextView(context);
                holder.valueView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        columnWidth - leftPadding * 2 - halfScreenWidth, rowHeight - 1, halfScreenWidth + leftPadding, 0));
                holder.valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.valueView.setTextColor(rightTextColor);
                holder.valueView.setTextSize(ScreenMetrics.textSize);
                holder.valueView.setSingleLine();
                holder.valueView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                ((ViewGroup) convertView).addView(holder.valueView);

                holder.dividerView = new TextView(context);
                holder.dividerView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        columnWidth - leftPadding * 2, 1, leftPadding, rowHeight - 1));
                holder.dividerView.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
                ((ViewGroup) convertView).addView(holder.dividerView);
                convertView.setTag(holder);
                // The listener reads the row's id, which is reset to the current position on every
                // bind, so a recycled row prompts with the item it now shows.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = view.getId();
                        InfoItem item = (InfoItem) getItem(position);
                        if (item != null) {
                            showPrompt(item.label, item.value);
                        }
                    }
                });
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            InfoItem item = items.get(position);
            holder.labelView.setText(item.label);
            // Values are trimmed for display, which also strips NUL padding from fixed byte
            // fields. The prompt shows the untrimmed value.
            holder.valueView.setText(item.value.trim());
            holder.dividerView.setVisibility(View.VISIBLE);
            // Without showDivider, the last row's line is hidden. Every other row shows it again,
            // because a recycled row may arrive with it hidden.
            if (position == getCount() - 1 && !showDivider) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            }
            convertView.setId(position);
            return convertView;
        }
    }
    /**
     * Does the same as pressing the back button on the title bar.
     */
    public void onReturn() {
        onBackPressed();
    }

    public void setOnClickReturnListener(ReturnClickListener returnClickListener) {
        returnListener = returnClickListener;
    }

    // True when the reply belongs to the latest pending request; that request is then cleared
    private boolean consumePendingOperation() {
        operationLock.lock();
        int pendingCount = pendingOperations.size();
        boolean halt = true;
        if (pendingCount > 0) {
            // The stored Integer is unboxed against the int counter, so values are compared. The
            // newest pending entry matches operationCounter unless its timeout removed it. In that
            // case an older entry is last, the check fails, and the reply is dropped while the
            // older entry stays.
            if (pendingOperations.get(pendingCount - 1) == operationCounter) {
                pendingOperations.remove(pendingCount - 1);
                // Cancels the timeout, so a matched reply is not followed by a timeout toast.
                TimeoutScheduler.INSTANCE.cancel();
            } else {
                halt = false;
            }
        } else {
            // With nothing pending, for example after the timeout fired, the reply is dropped.
            halt = false;
        }
        operationLock.unlock();
        return halt;
    }
}
