/*
 * Counts started activities through application lifecycle callbacks, registered in onCreate and
 * removed in onDestroy. When the count falls to zero outside a configuration change, the app is
 * marked as gone to the background. The next start that brings the count back to one clears the
 * mark and sends ACTION_FOREGROUND, limited to this package. Changes are only seen while the
 * service is running.
 */
package com.beldevo.network;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Watches the app's screens while it runs: when one of them is shown again after none was
 * (the app came back from the background), it broadcasts AppStatusRecevier.ACTION_FOREGROUND
 * inside the app.
 */
public class AppStatusService extends Service implements Application.ActivityLifecycleCallbacks {
    private int startedCount = 0;
    private boolean wentBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        getApplication().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used as a started service only; returning null refuses binding.
        return null;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && wentBackground) {
            wentBackground = false;
            sendBroadcast(new Intent(AppStatusRecevier.ACTION_FOREGROUND).setPackage(getPackageName()));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A rotation stops and restarts the activity, so the count passes through 0.
        // isChangingConfigurations excludes that case, so a turn of the phone is not reported as a
        // return to the foreground.
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            wentBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
