package com.beldevo.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.Logger;

/**
 * Hears the system dialogs closing (Intent.ACTION_CLOSE_SYSTEM_DIALOGS, registered in code) and
 * tells whether it was the Home key ("homekey") or the recent-apps key ("recentapps") that left
 * the app.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    public static final String KEY_REASON = "reason";
    public static final String REASON_HOME = "homekey";
    public static final String REASON_RECENT_APPS = "recentapps";

    /** The reason of the last close: REASON_HOME, REASON_RECENT_APPS, or "" before any. */
    public String lastReason = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(KEY_REASON);
            lastReason = reason == null ? "" : reason;
            Logger.info("HomeWatcher: " + lastReason);
        }
    }
}
