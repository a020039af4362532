package com.beldevo.network;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.beldevo.push.PushMessageService;
import com.seldefen.network.R;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import unnamed.DevPushConfigManager;
import unnamed.DeviceRecord;
import unnamed.FaceAlarmView;
import unnamed.FaceCaptureView;
import unnamed.FaceFeatureView;
import unnamed.FaceImageSource;
import unnamed.FaceModels;
import unnamed.FaceQueryService;
import unnamed.FaceSearchPanel;
import unnamed.Formatter;
import unnamed.OptionItem;
import unnamed.PushConfigureView;
import unnamed.PushMessageLayout;
import unnamed.PushMessageListener;
import unnamed.PushMessageManager;
import unnamed.ReturnClickListener;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionListener;
import unnamed.AppConfigLoader;
import unnamed.BaseMessageActivity;
import unnamed.BaseView;
import unnamed.DeviceInfo;
import unnamed.DeviceInfoPanel;
import unnamed.DeviceManagerView;
import unnamed.FaceMessage;
import unnamed.GestureLockView;
import unnamed.GuideView;
import unnamed.HelpGuideView;
import unnamed.LiveRemoteConfigView;
import unnamed.LiveViewPanel;
import unnamed.LocalConfigureView;
import unnamed.Logger;
import unnamed.PlaybackPanel;
import unnamed.PlayerConstants;
import unnamed.PrivacyLayout;
import unnamed.ScreenMetrics;
import unnamed.ServerClient;

/**
 * The app's one main screen: it fills the screen globals, then shows its pages (the panels)
 * in its root layout, switching between them as the panels ask through showView.
 */
public class MainViewActivity extends BaseMessageActivity implements ActionListener {
    private static final String EXTRA_PUSH_TITLE = "push_title";
    private static final String EXTRA_PUSH_TIME = "push_time";
    private static final String EXTRA_PUSH_CONTENT = "push_content";
    /** The parameter the app is launched with (ScreenMetrics.launchParam): a kind-10 channel whose colour page opens. */
    public static final String EXTRA_LAUNCH_PARAM = "launchParam";

    /** The root that the pages are shown in. */
    public BaseView rootLayout;
    /** The main page (the live view), under every other page. */
    public LiveViewPanel liveViewPanel;
    /** The page last asked for through showView. */
    public int currentPage = -1;
    public String currentSerial = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The push tip that the base class sets up is sized from the screen globals.
        ScreenMetrics.refreshScreenSize(this);
        ScreenMetrics.cacheRoot = getCacheDir().getPath();
        ScreenMetrics.launchParam = getIntent().hasExtra(EXTRA_LAUNCH_PARAM) ? getIntent().getStringExtra(EXTRA_LAUNCH_PARAM) : "";
        new AppConfigLoader().applyForPackage(this, getPackageName());
        // The local settings (LocalConfigureView); landscape mode shows this screen in landscape.
        ScreenMetrics.deviceManager.loadConfig();
        if (ScreenMetrics.isLandscape) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The saved user-experience agreement (PrivacyLayout) and the version the log upload reports.
        ScreenMetrics.privacyAgreement = getSharedPreferences(ScreenMetrics.appFolder, 0).getBoolean("privacyAgreement", false);
        try {
            ScreenMetrics.appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ScreenMetrics.appVersion = "";
        }
        super.onCreate(savedInstanceState);
        startPushService();

        rootLayout = new BaseView(this, this);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
        setContentView(rootLayout);
        liveViewPanel = addPage(new LiveViewPanel(this, this));
        showGuide();
        // After the guide check: the gesture lock covers the first page when a password is set.
        showGestureLock();
        openPushIntent(getIntent());
    }

    /**
     * Shows page {@code page} for the device {@code sn} ("" for none): the other pages leave the
     * main page (the live view), which plays as the page asks (LiveViewPanel.applyPlayMode: 0 the
     * device sn, which is connecting, 1 the channels ScreenMetrics.previewChannels names, 3 the
     * start).
     */
    public void showView(String sn, int page) {
        currentSerial = sn;
        currentPage = page;
        // Every page leaves the guide (and the device manager, the help guide); the device store
        // reads the saved devices when first asked, and keeps the ones connected meanwhile.
        closeGuide();
        closeDeviceManager();
        closeLocalConfig();
        closePushPages();
        closeFacePages();
        rootLayout.removeView(helpGuideView);
        helpGuideView = null;
        rootLayout.removeView(remoteConfigView);
        remoteConfigView = null;
        rootLayout.removeView(playbackPanel);
        playbackPanel = null;
        liveViewPanel.applyPlayMode(sn, page);
    }

    /** How far down the screen the pages start (below the status bar), for pop-ups placed in screen coordinates. */
    public int getTopOffset() {
        int[] location = new int[2];
        rootLayout.getLocationOnScreen(location);
        return location[1];
    }

    /** The height of the navigation bar below the pages (0 where the phone has none). */
    public int getNavigationHeight() {
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    /** The screen follows the phone's rotation again (unless landscape mode holds it). */
    public void enableRotation() {
        if (!ScreenMetrics.isLandscape) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /** The live page's full screen button in portrait: the screen turns to landscape, where the video fills it. */
    public void enterFullScreen() {
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** The screen keeps its orientation while a panel needs it. */
    public void disableRotation() {
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /** Shows or hides the status bar above the pages (hidden while the video fills the screen). */
    public void setToolbarShown(boolean shown) {
        if (shown) {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void showPage(String sn, int page) {
        showView(sn, page);
    }

    /**
     * Brings the main screen forward from another activity with a push message to open.
     */
    public static void openPushMessage(BaseMessageActivity ctx, String title, String time, String content) {
        Intent intent = new Intent(ctx, MainViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_PUSH_TITLE, title);
        intent.putExtra(EXTRA_PUSH_TIME, time);
        intent.putExtra(EXTRA_PUSH_CONTENT, content);
        ctx.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openPushIntent(intent);
    }

    private void openPushIntent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_PUSH_TITLE)) {
            showPushMessage(intent.getStringExtra(EXTRA_PUSH_TITLE),
                    intent.getStringExtra(EXTRA_PUSH_TIME), intent.getStringExtra(EXTRA_PUSH_CONTENT));
        }
    }

    /**
     * Cleared while a page's opening or closing animation runs, so that no input starts another
     * move meanwhile; set again at its end.
     */
    public boolean canOperate = true;

    /** The devices the pages show (the live view's device list), as the add-device page last set them. */
    public ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    public void setDevices(ArrayList<DeviceInfo> list) {
        devices.clear();
        if (list != null) {
            devices.addAll(list);
        }
    }

    /** Drops a device (by its address) from the devices the pages show, e.g. after its address changed. */
    public void removeDevice(DeviceInfo device) {
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).address.equals(device.address)) {
                devices.remove(i);
            }
        }
    }

    /** A cloud-bound device (session token) was renamed from oldName to newName: the list shown takes the new name. */
    public void updateSession(String oldName, String newName, String token) {
        for (DeviceInfo device : devices) {
            if (device.deviceSn.equals(oldName) && device.token.equals(token)) {
                device.deviceSn = newName;
            }
        }
    }

    /** The push server (PlayerConstants host and port) was changed: it is kept and is the one the push service uses from now on. */
    public void notifyChanged() {
        getSharedPreferences(ScreenMetrics.appFolder, 0).edit()
                .putString("pushHost", PlayerConstants.host)
                .putInt("pushPort", PlayerConstants.port).commit();
        PushMessageService.serverAddress = PlayerConstants.host + ":" + PlayerConstants.port;
    }

    /**
     * A device connection event (DeviceConnector, ServerClient, on their threads): handed to the
     * pages shown, on the main thread.
     */
    @Override
    public void onEvent(final ServerClient client, final DeviceInfo deviceInfo, final int event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The push answers (19 to 21) go to the push settings only: the pages' device
                // events are the connection's (PushConfigureView asks again on each).
                if (event >= ServerClient.EVENT_PUSH_CONFIG && event <= ServerClient.EVENT_PUSH_REFUSED) {
                    onPushEvent(deviceInfo, event);
                    return;
                }
                for (int i = 0; i < rootLayout.getChildCount(); i++) {
                    View page = rootLayout.getChildAt(i);
                    if (page instanceof BaseView && page.getVisibility() == View.VISIBLE) {
                        ((BaseView) page).onDeviceStateChanged(client, deviceInfo, event);
                    }
                }
                // Firmware news (17) reruns the device manager's firmware check and, for a newer
                // firmware, shows it on the info page; the end of an upgrade (18) is told to that page.
                DeviceInfoPanel info = deviceManagerView == null ? null : deviceManagerView.deviceInfoPanel;
                if (deviceManagerView != null && event == ServerClient.EVENT_FIRMWARE) {
                    deviceManagerView.requestRefresh();
                    if (info != null && client.getFirmwareInfo() != null && !client.getFirmwareInfo().isLatest) {
                        info.onActionStart(17);
                    }
                } else if (info != null && event == ServerClient.EVENT_UPGRADE_DONE) {
                    info.onActionDone(17);
                }
            }
        });
    }

    /** A NAT traversal error for address (reported only while ScreenMetrics.reportErrors is set). */
    @Override
    public void onError(String address, int code) {
        Logger.info("NAT traversal error " + code + " for " + address);
    }

    /** Results of activities a page started (a picture picked for the QR scan...) go to the pages shown. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picture picked from the album for the face photo.
        pickingFile = false;
        if (requestCode == 20483 && faceCaptureView != null) {
            faceCaptureView.handleCaptureResult(requestCode, resultCode, data);
        }
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View page = rootLayout.getChildAt(i);
            if (page instanceof BaseView && page.getVisibility() == View.VISIBLE) {
                ((BaseView) page).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** The first-run guide (GuideView) while it is on screen, else null. */
    public GuideView guideView;

    /** Puts page over the current ones, at the screen's size. */
    private <T extends BaseView> T addPage(T page) {
        rootLayout.addView(page, new AbsoluteLayout.LayoutParams(
                ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
        return page;
    }

    /**
     * The first screen: the guide checks whether this version runs for the first time; if so it
     * shows its pages, else it asks for the main page at once (showView("", 3)), which removes it.
     */
    private void showGuide() {
        guideView = addPage(new GuideView(this, this));
        guideView.checkFirstRun();
    }

    /** Takes the guide off screen. */
    private void closeGuide() {
        if (guideView != null) {
            GuideView guide = guideView;
            guideView = null;
            rootLayout.removeView(guide);
            guide.onDestroyView();
        }
    }

    /**
     * The guide restored or found saved devices; the device store reads them when first asked,
     * so the pages need nothing more.
     */
    public void setDevicesLoaded(boolean loaded) {
    }

    /** The device list was saved by an older version and migrated (the store reloaded it). */
    public void onOldVersionFound() {
        Logger.info("device list of an older version migrated");
    }

    /**
     * The guide's local-settings button (No_Use_LocalCfg): shows the local settings page
     * (LocalConfigureView) over the guide, opened by the main view (byMainView) so that it
     * returns by popPage.
     */
    public void skipLocalConfig(boolean byMainView) {
        localConfigView = addPage(new LocalConfigureView(this, this, byMainView));
        localConfigView.initLayout();
    }

    /** Back goes to the page on top (the guide's add-device page or scanner closes first); on the main page it is the app's. */
    @Override
    public boolean isBackIntercepted() {
        for (int i = rootLayout.getChildCount() - 1; i >= 0; i--) {
            View page = rootLayout.getChildAt(i);
            if (page instanceof BaseView && page != liveViewPanel && page.getVisibility() == View.VISIBLE) {
                ((BaseView) page).onBackPressed();
                return true;
            }
        }
        return super.isBackIntercepted();
    }

    /** The device manager page (DeviceManagerView) while it is shown, else null. */
    public DeviceManagerView deviceManagerView;

    /** Shows the device manager page over the current one; a page switch (showView) takes it off. */
    public void showDeviceManager() {
        deviceManagerView = addPage(new DeviceManagerView(this, this, false));
        deviceManagerView.initOrientation();
    }

    /**
     * Shows PrivacyLayout over the current page: the log upload page (logs) or the user
     * experience switch; its back (or the end of an upload) takes it off.
     */
    public void showPrivacy(boolean logs) {
        final PrivacyLayout privacy = addPage(new PrivacyLayout(this, this));
        privacy.setCallback(new PrivacyLayout.LogCallback() {
            @Override
            public void onDone() {
                rootLayout.removeView(privacy);
                privacy.onDestroy();
            }
        });
        if (logs) {
            privacy.setupLogging();
        } else {
            privacy.showUserExperience();
        }
    }

    private void closeDeviceManager() {
        if (deviceManagerView != null) {
            DeviceManagerView page = deviceManagerView;
            deviceManagerView = null;
            rootLayout.removeView(page);
            page.release();
        }
    }

    /**
     * A type-10 device named name, with firmware version, left the push subscriptions (it was
     * deleted); it is logged.
     */
    public void notifyDeviceFirmware(String name, String version) {
        Logger.info("push subscription of " + name + " (firmware " + version + ") dropped");
    }

    /** The gesture lock page (GestureLockView) while it is up, else null. */
    public GestureLockView gestureView;

    /**
     * Asks for the gesture password when one is set: puts the lock page over every page, or,
     * when it is up already, asks the pattern anew. A right pattern (or a login to a saved device,
     * which clears the password) takes it off. Device events reach it through onEvent meanwhile.
     */
    public void showGestureLock() {
        ScreenMetrics.gestureLockEnabled = !ScreenMetrics.deviceManager.getGestureCode().isEmpty();
        if (gestureView != null) {
            gestureView.bringToFront();
            gestureView.onAppReturn();
        } else if (ScreenMetrics.gestureLockEnabled && !ScreenMetrics.gestureLockSkipped) {
            gestureView = addPage(new GestureLockView(this, this, new GestureLockView.LockListener() {
                @Override
                public void hideGestureView(boolean cleared) {
                    closeGestureLock();
                }
            }));
            gestureView.initialize();
            gestureView.setGesturePswLockState(GestureLockView.STATE_LOCKED);
        }
        ScreenMetrics.returnedFromBackground = false;
    }

    /** Takes the gesture lock page off. */
    private void closeGestureLock() {
        if (gestureView != null) {
            GestureLockView lock = gestureView;
            gestureView = null;
            rootLayout.removeView(lock);
        }
    }

    /** The phone turned (the activity stays, see the manifest): the live page lays itself out for the new side. */
    @Override
    public void onOrientationChanged(boolean land, android.content.res.Configuration newConfig) {
        ScreenMetrics.refreshScreenSize(this);
        liveViewPanel.onOrientationChanged();
    }

    /** Back from the background: the gesture lock is asked again. */
    @Override
    protected void onResume() {
        super.onResume();
        if (ScreenMetrics.returnedFromBackground) {
            showGestureLock();
        }
    }

    /**
     * The screen left sight (not for a rotation): the channels playing are kept (a start in mode 3
     * plays them again), the push tip is hidden and the lock is due on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isChangingConfigurations()) {
            ScreenMetrics.deviceManager.savePlayState(liveViewPanel.getDevicesByServer(""));
            hideToBackground();
            ScreenMetrics.returnedFromBackground = !pickingFile;
        }
    }

    /** The help guide page (HelpGuideView) while it is shown, else null. */
    public HelpGuideView helpGuideView;

    /** Shows the help guide (the main menu's help) over the current page; back from its home (showView) takes it off. */
    public void showHelp() {
        helpGuideView = addPage(new HelpGuideView(this, this));
        helpGuideView.buildLayout();
    }

    /** The playback page (PlaybackPanel) while it is shown, else null. */
    public PlaybackPanel playbackPanel;

    /**
     * Shows the playback page over the current one (remote: the device's recordings) for the
     * channels (from 0) of the device at address, on the day of time (ms since 1970; 0 today) and
     * from it; message is the push message it was opened from, or null. Its back takes it off.
     */
    public void startPlayback(boolean remote, String address, String name, List<Integer> channels, long time, FaceMessage message) {
        playbackPanel = addPage(new PlaybackPanel(this, this, remote, time));
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        for (int channel : channels) {
            DeviceInfo entry = new DeviceInfo();
            entry.address = address;
            entry.deviceSn = name;
            entry.channelNo = channel + 1;
            list.add(entry);
        }
        playbackPanel.playChannels(list, list.size());
    }

    /** The remote settings page (LiveRemoteConfigView) while it is shown, else null. */
    public LiveRemoteConfigView remoteConfigView;

    /** Shows the remote settings (the main menu's remote settings) over the current page; showView takes it off. */
    public void showRemoteConfig() {
        remoteConfigView = addPage(new LiveRemoteConfigView(this, this));
    }

    /** The local settings page (LocalConfigureView) while it is shown, else null. */
    public LocalConfigureView localConfigView;

    /** Shows the local settings (the main menu's local config) over the current page; its exit (showView) takes it off. */
    public void showLocalConfig() {
        skipLocalConfig(false);
    }

    /** Takes the local settings page off. */
    private void closeLocalConfig() {
        if (localConfigView != null) {
            rootLayout.removeView(localConfigView);
            localConfigView = null;
        }
    }

    /** Back from a page opened by the main view (the guide's local settings) to the page beneath. */
    public void popPage() {
        closeLocalConfig();
    }

    /** A sub-page (mode 1: the local settings) is put over the main page: the live page pauses under it. */
    public void setPageMode(int mode) {
        if (mode == 1) {
            liveViewPanel.onPause();
        }
    }

    /**
     * The push notification method changed (LocalConfigureView: "" do not disturb, else the push
     * sound): it goes to the push server, which keeps it for this phone; its answer goes to the
     * local settings page that asked (LocalConfigureView.onPushSettingResult).
     */
    public void modifyPushMethod(String method) {
        final LocalConfigureView page = localConfigView;
        PushMessageService.request("setPushMethod", "<method>" + method + "</method>", new PushMessageService.ReplyCallback() {
            @Override
            public void onReply(int errorCode, String content) {
                if (page != null) {
                    page.onPushSettingResult(errorCode);
                }
            }
        });
    }

    /** Auto connect was changed (ScreenMetrics.autoConnect): switched on, the saved devices connect now, as at start. */
    public void refreshAutoConnect() {
        if (ScreenMetrics.autoConnect) {
            liveViewPanel.connectSavedDevices();
        }
    }

    /** The push settings page (PushConfigureView) and the records it shows, while it is shown. */
    public PushConfigureView pushConfigView;
    public DevPushConfigManager pushConfigManager;
    /** The messages page (PushMessageLayout) while it is shown, else null. */
    public PushMessageLayout pushMessageLayout;
    /** The push message a live or face action was opened from, until the live page reads it. */
    private FaceMessage faceMessage;

    /** Each push message also goes to the messages page when it is shown, else to the menu's count. */
    private final PushMessageListener pushListener = new PushMessageListener() {
        @Override
        public void onMessage(boolean[] flags, FaceMessage message, boolean enableSound) {
            if (pushMessageLayout != null) {
                pushMessageLayout.addMessage(message);
            } else {
                updateUnreadCount(PushMessageManager.getUnreadCount());
            }
        }
    };

    /**
     * Points the push service at the push server of the settings (pushHost and pushPort, kept by
     * notifyChanged) and starts it, for this phone's id (pushToken, made once).
     */
    private void startPushService() {
        SharedPreferences prefs = getSharedPreferences(ScreenMetrics.appFolder, 0);
        PlayerConstants.host = prefs.getString("pushHost", PlayerConstants.host);
        PlayerConstants.port = prefs.getInt("pushPort", PlayerConstants.port);
        String token = prefs.getString("pushToken", "");
        if (token.isEmpty()) {
            token = java.util.UUID.randomUUID().toString();
            prefs.edit().putString("pushToken", token).commit();
        }
        // The phone's token first: a connection to the new server registers with it.
        PushMessageService.start(token);
        if (!PlayerConstants.host.isEmpty()) {
            PushMessageService.serverAddress = PlayerConstants.host + ":" + PlayerConstants.port;
        }
        PushMessageManager.addListener(pushListener);
    }

    @Override
    public void onDestroy() {
        PushMessageManager.removeListener(pushListener);
        super.onDestroy();
    }

    /** The main menu's push settings (4141): the push settings page; its back (showView) takes it off. */
    public void showPushConfig() {
        pushConfigManager = new DevPushConfigManager(this);
        pushConfigView = addPage(new PushConfigureView(this, this));
        pushConfigView.reload();
        pushConfigView.checkBatteryOptimization();
    }

    /** The main menu's messages (4144), or a tapped push tip: the messages page; its back (showView) takes it off. */
    public void showMessages() {
        if (pushMessageLayout == null) {
            pushMessageLayout = addPage(new PushMessageLayout(this, this));
            pushMessageLayout.setMessages(PushMessageManager.getMessages());
        }
    }

    /** Takes the push pages off. */
    private void closePushPages() {
        if (pushConfigView != null) {
            rootLayout.removeView(pushConfigView);
            pushConfigView = null;
        }
        if (pushMessageLayout != null) {
            pushMessageLayout.onHide();
            rootLayout.removeView(pushMessageLayout);
            pushMessageLayout = null;
        }
    }

    /** A tapped push tip (BaseMessageActivity) opens the messages page in place. */
    @Override
    public void showPushMessage(String title, String time, String content) {
        showMessages();
    }

    /** The devices' push records as the push settings show them, with their devices' connection now. */
    public ArrayList<DeviceRecord> getPushConfigs() {
        pushConfigManager.addMissingDevices();
        for (DeviceRecord record : pushConfigManager.getDevices()) {
            DeviceInfo device = ScreenMetrics.deviceManager.findDevice(record.address, true);
            record.client = device == null ? null : device.client;
            record.online = device != null && device.online;
        }
        return pushConfigManager.getDevices();
    }

    public ArrayList<DeviceRecord> getSavedPushConfigs() {
        return pushConfigManager.getSavedDevices();
    }

    public ArrayList<DeviceRecord> reloadSavedPushConfigs() {
        return pushConfigManager.fetchStoredDevices();
    }

    /** Keeps the records (configs) the push server took among the saved ones (saved). */
    public void savePushConfigs(ArrayList<DeviceRecord> configs, ArrayList<DeviceRecord> saved) {
        pushConfigManager.replaceDevices(configs, saved);
    }

    public ArrayList<OptionItem> copyOptions(ArrayList<OptionItem> options) {
        return pushConfigManager.cloneChannels(options);
    }

    /** Sends the push configuration of the device at address to the push server; its answer goes to the push settings. */
    public void sendPushConfig(ArrayList<DeviceRecord> configs, String address, String sn) {
        PushMessageService.request("setPushCfg", DevPushConfigManager.buildPushConfigXml(configs, address),
                new PushMessageService.ReplyCallback() {
                    @Override
                    public void onReply(int errorCode, String content) {
                        if (pushConfigView != null) {
                            pushConfigView.onSendConfigResult(errorCode);
                        }
                    }
                });
    }

    /**
     * Asks the push server whether this phone is subscribed to the devices (serials) that cannot be
     * asked themselves; the push settings show its answer.
     */
    public void requestPushConfigs(ArrayList<String> serials) {
        StringBuilder body = new StringBuilder();
        for (String sn : serials) {
            body.append("<DevSN>").append(PlayerConstants.encodeName(sn.replaceAll("-", ""))).append("</DevSN>");
        }
        PushMessageService.request("getPushCfg", body.toString(), new PushMessageService.ReplyCallback() {
            @Override
            public void onReply(int errorCode, String content) {
                NodeList configs = FaceModels.getNodes(content, "DevPushCfg");
                if (errorCode != 0 || configs == null || pushConfigManager == null) {
                    return;
                }
                for (int i = 0; i < configs.getLength(); i++) {
                    Element config = (Element) configs.item(i);
                    String sn = config.getElementsByTagName("DevSN").item(0).getTextContent();
                    boolean enabled = config.getElementsByTagName("PushEnable").item(0).getTextContent().equals("Y");
                    for (DeviceRecord record : pushConfigManager.getDevices()) {
                        if (record.serialNumber.replaceAll("-", "").equals(sn)) {
                            record.pushEnabled = enabled;
                        }
                    }
                }
                if (pushConfigView != null) {
                    pushConfigView.refreshList();
                }
            }
        });
    }

    /**
     * A device's push answer (onEvent): its push configuration (19) updates its record; a set
     * (20) or refused (21) push switch is the push settings' result.
     */
    private void onPushEvent(DeviceInfo device, int event) {
        if (event == ServerClient.EVENT_PUSH_CONFIG) {
            if (pushConfigManager != null) {
                pushConfigManager.updateDevice(device);
            }
            if (pushConfigView != null) {
                pushConfigView.refreshList();
            }
        } else if (pushConfigView != null) {
            pushConfigView.showSaveResult(event == ServerClient.EVENT_PUSH_SET
                    ? PushConfigureView.RESULT_OK : PushConfigureView.RESULT_FAILED);
        }
    }

    /**
     * A message's action (PushMessageLayout): "LP" the device's live view, "PB" the playback of
     * the message's channel (params[0], from 1) at its time, "MA" the device's manual alarm page
     * (DeviceInfoPanel's), "FM" the face match (showFaceMessage, the faces' member).
     */
    public void handlePushMessage(String action, FaceMessage message) {
        if (message == null) {
            return;
        }
        DeviceInfo device = ScreenMetrics.deviceManager.findDevice(message.deviceId, true);
        if (device == null) {
            BaseView.showToast(this, getString(R.string.PushMessage_Msg_Is_Error));
            return;
        }
        message.messageType = action;
        if ("LP".equals(action)) {
            faceMessage = message;
            showView(device.address, 3);
        } else if ("PB".equals(action)) {
            ArrayList<Integer> channels = new ArrayList<Integer>();
            channels.add(message.params.isEmpty() ? 0 : Integer.parseInt(message.params.get(0)) - 1);
            startPlayback(true, device.address, device.deviceSn, channels, Formatter.parse(message.timestamp), message);
        } else if ("MA".equals(action)) {
            final DeviceInfoPanel info = addPage(new DeviceInfoPanel(this, this));
            info.loadDevice(device.address);
            info.initLayout();
            info.setOnClickReturnListener(new ReturnClickListener() {
                @Override
                public void onReturnClick(View v) {
                    rootLayout.removeView(info);
                }
            });
            info.openManualAlarm();
        } else if ("FM".equals(action)) {
            faceMessage = message;
            showFaceMessage(message);
        }
    }

    /** The message a live or face action was opened from (LiveViewPanel.loadServerPlayers), null if none. */
    public FaceMessage getFaceMessage() {
        return faceMessage;
    }

    public void clearFaceMessage() {
        faceMessage = null;
    }

    public void deletePushMessage(String id) {
        PushMessageManager.delete(id);
    }

    public void deleteAllPushMessages() {
        PushMessageManager.delete(null);
    }

    public void markPushMessageRead(String id) {
        PushMessageManager.markRead(id);
    }

    public void markAllPushMessagesRead() {
        PushMessageManager.markRead(null);
    }

    /** The unread messages' count, shown on the live page's menu (its messages item). */
    public void updateUnreadCount(int count) {
        liveViewPanel.updateMessageCount(count);
    }

    /**
     * Asks the push server to deliver again the alarms of the device (deviceId, its serial) from
     * from to to (an expired-alarm message); its answer goes to the messages page.
     */
    public void requestExpiredAlarmMessage(String deviceId, String deviceName, String from, String to) {
        PushMessageService.request("getExpiredAlarm", "<DevSN>" + PlayerConstants.encodeName(deviceId) + "</DevSN><from>"
                + PlayerConstants.encodeName(from) + "</from><to>" + PlayerConstants.encodeName(to) + "</to>",
                new PushMessageService.ReplyCallback() {
                    @Override
                    public void onReply(int errorCode, String content) {
                        if (pushMessageLayout != null && pushMessageLayout.consumeExpiredToken()) {
                            pushMessageLayout.onExpiredAlarmResult(errorCode == 0 ? 0 : 1, null);
                        }
                    }
                });
    }

    /** Set while a picture is picked in another app (FaceCaptureView's album): coming back from it asks no gesture lock. */
    private boolean pickingFile;

    public void setPickingFile(boolean picking) {
        pickingFile = picking;
    }

    /** The face pages while they are shown, else null. */
    public FaceCaptureView faceCaptureView;
    public FaceSearchPanel faceSearchPanel;
    public FaceFeatureView faceFeatureView;
    public FaceAlarmView faceAlarmView;
    /** The client of the device the face search is for. */
    private ServerClient faceClient;

    /**
     * The live page's face items for the device of the selected window: 12288 adds a person (a
     * photo taken or picked, then the person's details), 12289 searches by a photo taken or
     * picked, 12290 by name, 12291 the events. The device's replies come to the face page through
     * the live page (its ChannelCallback); the page's back takes it off.
     */
    public void showFacePage(final int mode) {
        final DeviceInfo selected = liveViewPanel.getSelectedDeviceInfo();
        final DeviceInfo device = selected == null ? null : ScreenMetrics.deviceManager.findDevice(selected.address, true);
        if (device == null) {
            return;
        }
        if (mode == 12290 || mode == 12291) {
            showFaceSearch(device, mode);
            return;
        }
        faceCaptureView = addPage(new FaceCaptureView(this, this));
        faceCaptureView.setCallback(new FaceCaptureView.Callback() {
            @Override
            public void onPhotoReady(Bitmap bitmap) {
                FaceImageSource.setBitmap(bitmap);
                boolean byPicture = faceCaptureView.isSearchByPic();
                closeFacePages();
                if (byPicture) {
                    showFaceSearch(device, mode);
                } else {
                    showFaceFeature(device, selected.channelIndex);
                }
            }

            @Override
            public void onExit() {
                closeFacePages();
            }
        });
        faceCaptureView.start(mode == 12289, true);
    }

    /**
     * The face search for the device: the live streams of its client close while the search is
     * up, and its clips' frames come to the live page, which hands them to the search.
     */
    private void showFaceSearch(DeviceInfo device, int mode) {
        faceClient = device.client;
        faceClient.stopPlayback();
        faceClient.setPlaybackCallback(liveViewPanel);
        faceSearchPanel = addPage(new FaceSearchPanel(this, this));
        faceSearchPanel.setSearchParams(device.address, device.deviceSn, 0);
        faceSearchPanel.setCallback(new FaceSearchPanel.Callback() {
            @Override
            public void onBack() {
                closeFacePages();
            }
        });
        if (mode == 12289) {
            faceSearchPanel.showPictureSearch();
        } else if (mode == 12290) {
            faceSearchPanel.showNameSearch();
        } else {
            faceSearchPanel.showEventSearch();
        }
    }

    /** The person's details for the device's face library; its group list is asked when it opens. */
    private void showFaceFeature(final DeviceInfo device, int channel) {
        faceFeatureView = addPage(new FaceFeatureView(this, this));
        faceFeatureView.setDevice(device.address, channel);
        faceFeatureView.setCallBack(new FaceFeatureView.FaceFeatureCallback() {
            @Override
            public boolean shouldRetry(String id, int ch) {
                // The device's limit setting for a person's validity is not asked: the period
                // follows the group (a limited group).
                return false;
            }

            @Override
            public void onSaved() {
                closeFacePages();
            }

            @Override
            public void onFailed(String id, int ch) {
                device.client.requestGroupList();
            }
        });
        faceFeatureView.initView();
    }

    /**
     * A face-match push message ("FM"): the face-alarm page over the device's snapshot of the
     * match (asked as the face search asks one, by channel and time), whose OK sends the chosen action
     * (4096 close door, 4097 open door, 4098 local alarm, 4099 sensor) to the message's device.
     */
    public void showFaceMessage(final FaceMessage message) {
        final DeviceInfo device = ScreenMetrics.deviceManager.findDevice(message.deviceId, true);
        faceAlarmView = addPage(new FaceAlarmView(this, this));
        faceAlarmView.setupViews();
        faceAlarmView.setCallback(new FaceAlarmView.Callback() {
            @Override
            public void onBack() {
                closeFacePages();
            }

            @Override
            public void onConfirm(int id) {
                if (device != null && device.client != null && id >= 4096 && id <= 4099) {
                    device.client.sendFaceAlarmAction(new String[] {"closeDoor", "openDoor", "localAlarm", "sensor"}[id - 4096]);
                }
                closeFacePages();
            }
        });
        faceAlarmView.enableOkButton();
        // The matched snapshot: the device's picture of the message's channel (params[0], from 1) at its time.
        int channel = message.params.isEmpty() ? 0 : Integer.parseInt(message.params.get(0));
        if (device != null && device.client != null && channel >= 1 && channel <= device.client.getChannelList().size()) {
            final FaceAlarmView page = faceAlarmView;
            device.client.requestFaceInfo("", device.client.getChannelList().get(channel - 1).channelId, message.timestamp,
                    new FaceQueryService.FaceQueryListener() {
                @Override
                public void onFaceInfo(int response, String key, final FaceModels.FaceImageData data) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (faceAlarmView == page) {
                                page.setImageData(data.imageData);
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int response, String key, int percentage) {
                }
            });
        }
    }

    /** Takes the face pages off. */
    private void closeFacePages() {
        if (faceCaptureView != null) {
            faceCaptureView.release();
            rootLayout.removeView(faceCaptureView);
            faceCaptureView = null;
        }
        if (faceSearchPanel != null) {
            faceSearchPanel.release();
            rootLayout.removeView(faceSearchPanel);
            faceSearchPanel = null;
            faceClient.setPlaybackCallback(null);
            faceClient.startPlayback();
        }
        if (faceFeatureView != null) {
            rootLayout.removeView(faceFeatureView);
            faceFeatureView = null;
        }
        if (faceAlarmView != null) {
            faceAlarmView.recycleImage();
            rootLayout.removeView(faceAlarmView);
            faceAlarmView = null;
        }
    }
}
