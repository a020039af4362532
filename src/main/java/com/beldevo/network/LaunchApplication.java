package com.beldevo.network;

import android.app.Application;

/**
 * The application: keeps itself in a static so that helpers without a context (AppPreferences,
 * CommonUtils) can reach one.
 */
public class LaunchApplication extends Application {
    private static LaunchApplication instance;

    public static LaunchApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
