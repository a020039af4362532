package com.beldevo.feedback;

/**
 * Usage analytics: each screen reports the buttons tapped as named click events, handed on to
 * the feedback library (interfaceJNI), which sends them.
 */
public class BurialPointUtil {
    private static BurialPointUtil instance;

    public static synchronized BurialPointUtil getInstance() {
        if (instance == null) {
            instance = new BurialPointUtil();
        }
        return instance;
    }

    /** The live page's channel talk button. */
    public void sendClickEventLiveIPCChlTalk() {
        interfaceJNI.getInstance().sendClickEventAliveIPCChlTalk();
    }

    /** The live page's device manager button. */
    public void sendClickEventMenuDevList() {
        interfaceJNI.getInstance().sendClickEventMenuDevList();
    }

    /** Device manager: add, delete, info, edit, play and QR code buttons. */
    public void sendClickEventMenuDevListAdding() {
        interfaceJNI.getInstance().sendClickEventMenuDevListAdding();
    }

    public void sendClickEventMenuDevListDel() {
        interfaceJNI.getInstance().sendClickEventMenuDevListDel();
    }

    public void sendClickEventMenuDevListInfo() {
        interfaceJNI.getInstance().sendClickEventMenuDevListInfo();
    }

    public void sendClickEventMenuDevListEdit() {
        interfaceJNI.getInstance().sendClickEventMenuDevListEdit();
    }

    public void sendClickEventMenuDevListPlay() {
        interfaceJNI.getInstance().sendClickEventMenuDevListPlay();
    }

    public void sendClickEventMenuDevListQRcode() {
        interfaceJNI.getInstance().sendClickEventMenuDevListQRcode();
    }

    /** A search field was tapped. */
    public void sendClickEventMenuFileSearch() {
        interfaceJNI.getInstance().sendClickEventMenuFileSearch();
    }

    /** The file search's advanced search button. */
    public void sendClickEventMenuFileAdvSearch() {
        interfaceJNI.getInstance().sendClickEventMenuFileAdvSearch();
    }

    /** Local settings: the favourites row, and the push notification row (whether it is on sound). */
    public void sendClickEventMenuLocalCollection() {
        interfaceJNI.getInstance().sendClickEventMenuLocalCollection();
    }

    public void sendStateEventMenuLocalNotification(boolean sound) {
        interfaceJNI.getInstance().sendStateEventMenuLocalNotification(sound);
    }

    /** Push settings (PushConfigureView): the device's push switch and the subscription switch. */
    public void sendStateEventPushSettingDev(boolean on) {
        interfaceJNI.getInstance().sendStateEventPushSettingDev(on);
    }

    public void sendStateEventPushSettingSubscription(boolean on) {
        interfaceJNI.getInstance().sendStateEventPushSettingSubscription(on);
    }

    /**
     * Live page (ServerListViewLayout): channel page left / right, by the screen's orientation
     * (BaseView.getConfigurationState: landscape is the landscape live page's event), the
     * channel-name and channel-number lists, and the device list: opened, add, select, play.
     */
    public void sendClickEventLiveChlLeftChange(int orientation) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            interfaceJNI.getInstance().sendClickEventBliveChlLeftChange();
        } else {
            interfaceJNI.getInstance().sendClickEventAliveChlLeftChange();
        }
    }

    public void sendClickEventLiveChlRightChange(int orientation) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            interfaceJNI.getInstance().sendClickEventBliveChlRightChange();
        } else {
            interfaceJNI.getInstance().sendClickEventAliveChlRightChange();
        }
    }

    public void sendClickEventLiveNameChlMode() {
        interfaceJNI.getInstance().sendClickEventAliveNameChlMode();
    }

    public void sendClickEventLiveNumberChlMode() {
        interfaceJNI.getInstance().sendClickEventAliveNumberChlMode();
    }

    public void sendClickEventLiveDevList() {
        interfaceJNI.getInstance().sendClickEventAliveDevList();
    }

    public void sendClickEventLiveDevListAdding() {
        interfaceJNI.getInstance().sendClickEventAliveDevListAdding();
    }

    public void sendClickEventLiveDevListSelect() {
        interfaceJNI.getInstance().sendClickEventAliveDevListSelect();
    }

    public void sendClickEventLiveDevListPlay() {
        interfaceJNI.getInstance().sendClickEventAliveDevListPlay();
    }

    /**
     * Live page's more panel (LiveViewPanel): favourites, the push notify switch, manual alarm, and
     * the face items (add members, search by picture, by name).
     */
    public void sendClickEventLiveCollection() {
        interfaceJNI.getInstance().sendClickEventAliveCollection();
    }

    public void sendClickEventLiveMoreAlarmSwitch() {
        interfaceJNI.getInstance().sendClickEventAliveMoreAlarmSwitch();
    }

    public void sendClickEventLiveMoreAlarmManual() {
        interfaceJNI.getInstance().sendClickEventAliveMoreAlarmManual();
    }

    public void sendClickEventLiveFaceAddMembers() {
        interfaceJNI.getInstance().sendClickEventAliveFaceAddMembers();
    }

    public void sendClickEventLiveFaceSearchByImg() {
        interfaceJNI.getInstance().sendClickEventAliveFaceSearchByImg();
    }

    public void sendClickEventLiveFaceSearchByName() {
        interfaceJNI.getInstance().sendClickEventAliveFaceSearchByName();
    }

    /** The live page shown, by the screen's orientation (landscape: the landscape page's event). */
    public void sendEventGotoLivePage(int orientation) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            interfaceJNI.getInstance().sendEventGotoBlivePage();
        } else {
            interfaceJNI.getInstance().sendEventGotoAlivePage();
        }
    }

    /** The window's lens adjust button, by the screen's orientation (landscape: the landscape page's event). */
    public void sendClickEventLiveIPCDeviceSetting(int orientation) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            interfaceJNI.getInstance().sendClickEventBliveIPCDeviceSetting();
        } else {
            interfaceJNI.getInstance().sendClickEventAliveIPCDeviceSetting();
        }
    }

    /**
     * The live page's window buttons (clarity, PTZ, full screen) and its capture, record, audio,
     * talk, playback and more buttons, by the screen's orientation where the landscape page has an
     * event of its own.
     */
    public void sendClickEventLiveIPCVideoDefinition(int orientation) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            interfaceJNI.getInstance().sendClickEventBliveIPCVideoDefinition();
        } else {
            interfaceJNI.getInstance().sendClickEventAliveIPCVideoDefinition();
        }
    }

    public void sendClickEventLiveIPCPTZmode(int orientation) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            interfaceJNI.getInstance().sendClickEventBliveIPCPTZmode();
        } else {
            interfaceJNI.getInstance().sendClickEventAliveIPCPTZmode();
        }
    }

    public void sendClickEventLiveIPCFullScreen() {
        interfaceJNI.getInstance().sendClickEventAliveIPCFullScreen();
    }

    public void sendClickEventLiveCamera(int orientation) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            interfaceJNI.getInstance().sendClickEventBliveCamera();
        } else {
            interfaceJNI.getInstance().sendClickEventAliveCamera();
        }
    }

    public void sendClickEventLiveRecord(int orientation) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            interfaceJNI.getInstance().sendClickEventBliveVideo();
        } else {
            interfaceJNI.getInstance().sendClickEventAliveVideo();
        }
    }

    public void sendClickEventLiveDivisionMode() {
        interfaceJNI.getInstance().sendClickEventAliveDivisionMode();
    }

    public void sendClickEventLiveAudio() {
        interfaceJNI.getInstance().sendClickEventAliveAudio();
    }

    public void sendClickEventLiveTwoSideTalk() {
        interfaceJNI.getInstance().sendClickEventAliveTwoSideTalk();
    }

    public void sendClickEventLivePlaybackMode(int orientation) {
        if (orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            interfaceJNI.getInstance().sendClickEventBlivePlaybackMode();
        } else {
            interfaceJNI.getInstance().sendClickEventAlivePlaybackMode();
        }
    }

    public void sendClickEventLiveMorePage() {
        interfaceJNI.getInstance().sendClickEventAliveMorePage();
    }
}
