package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.MainViewActivity;
import com.seldefen.network.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** The local files (FileManagerActivity) from the main menu: the snapshot the live page took is listed and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowseTest {
    private final LiveViewTest live = new LiveViewTest();

    @Before
    public void setUp() throws Exception {
        live.setUp();
    }

    @After
    public void tearDown() throws Exception {
        live.tearDown();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSnapshotIsListedAndDeletingItRemovesItsFile() throws Exception {
        final MainViewActivity activity = live.startWithDevice();
        DevicePagesTest.waitFor(() -> LiveViewTest.shownChannel(LiveViewTest.windows(activity).get(0)) == 1);
        activity.liveViewPanel.findViewById(R.id.iv_capture_bg).performClick();
        DevicePagesTest.waitFor(() -> LiveViewTest.files(".bmp").size() == 1);
        File snapshot = LiveViewTest.files(".bmp").get(0);

        // The main menu, once the snapshot's saved tip is up.
        DevicePagesTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        touch(activity.liveViewPanel.findViewById(R.id.tv_title_menu), MotionEvent.ACTION_UP);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(4143).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), started.getComponent().getClassName());
        FileManagerActivity files = Robolectric.buildActivity(FileManagerActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        // The snapshot's cell shows the device's name and the time it was taken; its check box ticks it.
        String shown = "Shop " + snapshot.getName().substring(11, 19).replace("-", ":");
        View info = DevicePagesTest.find(files.panel, shown);
        assertNotNull(info);
        ViewGroup cell = (ViewGroup) info.getParent();
        cell.getChildAt(cell.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();

        // The top bar's buttons: back, delete, select all, invert; delete asks first.
        ImageToggleButton delete = DevicePagesTest.all(files.panel, ImageToggleButton.class, new ArrayList<ImageToggleButton>()).get(1);
        touch(delete, MotionEvent.ACTION_DOWN);
        touch(delete, MotionEvent.ACTION_UP);
        DevicePagesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), files.getString(R.string.Configure_Alarm_Trigger_OK));
        assertFalse(snapshot.exists());
        assertNull(DevicePagesTest.find(files.panel, shown));
    }
}
