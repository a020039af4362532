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

    /** Local settings: the favourites row, and the push notification row (whether it is on sound). */
    public void sendClickEventMenuLocalCollection() {
        interfaceJNI.getInstance().sendClickEventMenuLocalCollection();
    }

    public void sendStateEventMenuLocalNotification(boolean sound) {
        interfaceJNI.getInstance().sendStateEventMenuLocalNotification(sound);
    }
}
