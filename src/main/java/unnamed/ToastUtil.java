package unnamed;

import android.widget.Toast;

import com.beldevo.network.LaunchApplication;

/**
 * Short messages for the pages that have no context at hand: a toast through the application.
 */
public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(LaunchApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
