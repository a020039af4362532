package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldefen.network.R;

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

    /** The window in the app's background colour. */
    public void initWindow() {
        getWindow().setBackgroundDrawableResource(R.color.common_background);
    }

    /** The status bar is hidden in landscape mode (as the live page hides it), shown otherwise. */
    public void refreshSystemUi() {
        if (ScreenMetrics.isLandscape) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** One of ActivityInfo's SCREEN_ORIENTATION_ values (6: landscape, either way up). */
    public void setScreenOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    public FragmentTransactionCompat.Manager getFragmentManagerCompat() {
        return new FragmentTransactionCompat.Manager(getFragmentManager());
    }

    /** A panel laid over the screen's content. */
    public void addPanel(OverlayPanel panel) {
        ((ViewGroup) findViewById(android.R.id.content)).addView(panel);
    }

    public void removePanel(OverlayPanel panel) {
        ((ViewGroup) findViewById(android.R.id.content)).removeView(panel);
    }

    /** Back, or the screen's close button: true when the screen handled it. */
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    /** Drops the pictures loaded for the screen (thumbnails) from memory. */
    public void releaseResources() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
