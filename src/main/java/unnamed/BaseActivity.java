package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the app's activities: a window without a title bar, told when it turns (onOrientationChanged).
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, newConfig);
    }

    /** The activity turned to landscape (land) or portrait. */
    public void onOrientationChanged(boolean land, Configuration newConfig) {
    }
}
