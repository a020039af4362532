package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.beldevo.network.LaunchApplication;

/** The app's own broadcasts (as "delete.img.video" when a file is deleted), received while registered. */
public class BroadcastHelper {

    public interface Callback {
        void onReceive(Intent intent);
    }

    /** callback is told of each broadcast of action until unregister is given the receiver returned. */
    public static BroadcastReceiver register(String action, final Callback callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                callback.onReceive(intent);
            }
        };
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            LaunchApplication.getInstance().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            LaunchApplication.getInstance().registerReceiver(receiver, filter);
        }
        return receiver;
    }

    public static void unregister(BroadcastReceiver receiver) {
        LaunchApplication.getInstance().unregisterReceiver(receiver);
    }
}
