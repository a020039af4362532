package com.beldevo.feedback;

import unnamed.Logger;

/**
 * Usage analytics: each screen reports the buttons tapped as named click events. The analytics
 * server is not part of this build, so the events only go to the log.
 */
public class BurialPointUtil {
    private static BurialPointUtil instance;

    public static synchronized BurialPointUtil getInstance() {
        if (instance == null) {
            instance = new BurialPointUtil();
        }
        return instance;
    }

    /** Records one click event under its name. */
    private void sendClickEvent(String name) {
        Logger.info("click event: " + name);
    }

    /** Device manager: add, delete, info, edit, play and QR code buttons. */
    public void sendClickEventMenuDevListAdding() {
        sendClickEvent("MenuDevListAdding");
    }

    public void sendClickEventMenuDevListDel() {
        sendClickEvent("MenuDevListDel");
    }

    public void sendClickEventMenuDevListInfo() {
        sendClickEvent("MenuDevListInfo");
    }

    public void sendClickEventMenuDevListEdit() {
        sendClickEvent("MenuDevListEdit");
    }

    public void sendClickEventMenuDevListPlay() {
        sendClickEvent("MenuDevListPlay");
    }

    public void sendClickEventMenuDevListQRcode() {
        sendClickEvent("MenuDevListQRcode");
    }

    /** A search field was tapped. */
    public void sendClickEventMenuFileSearch() {
        sendClickEvent("MenuFileSearch");
    }
}
