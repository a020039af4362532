package com.beldevo.superliveplus.wxapi;

import android.app.Activity;

import unnamed.ActionListener;
import unnamed.DeviceInfo;
import unnamed.ServerClient;

/**
 * Interim stand-in, until WXEntryActivity.java (src/main/java/com/beldevo/superliveplus/wxapi)
 * comes into the build: LoginLayout's gesture-lock constructor takes it and hands it to
 * DeviceConnector as the ActionListener of the login it starts. Delete this file when that
 * happens.
 */
public class WXEntryActivity extends Activity implements ActionListener {
    @Override
    public void onEvent(ServerClient client, DeviceInfo deviceInfo, int event) {
    }

    @Override
    public void onError(String address, int code) {
    }
}
