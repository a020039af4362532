package com.beldevo.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import unnamed.StatusListener;

/**
 * Tells a screen when the app came back to the foreground (AppStatusService's broadcast), while
 * it is registered.
 */
public class AppStatusRecevier extends BroadcastReceiver {
    public static final String ACTION_FOREGROUND = "com.beldevo.network.APP_FOREGROUND";

    private final Context context;
    private final StatusListener listener;

    public AppStatusRecevier(Context context, StatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Must be paired with unregister on the same object; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public void register() {
        IntentFilter filter = new IntentFilter(ACTION_FOREGROUND);
        // From API 33, a receiver registered at run time must state whether other apps may send to
        // it; RECEIVER_NOT_EXPORTED lets only this app's broadcasts through.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onAppForeground();
    }
}
