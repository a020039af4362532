package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.beldevo.network.MainViewActivity;
import com.beldevo.network.SearchFileActivity;
import com.seldefen.network.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The local files' search (SearchFileActivity) finds the snapshot the live page took by its day. */
@RunWith(RobolectricTestRunner.class)
public class FileSearchTest {
    private final LiveViewTest live = new LiveViewTest();

    @Before
    public void setUp() throws Exception {
        live.setUp();
    }

    @After
    public void tearDown() throws Exception {
        live.tearDown();
    }

    /** The search opened from activity, started as Android starts it. */
    static Activity openSearch(Activity activity) {
        SearchFileActivity.start(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchFileActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return search;
    }

    @Test
    public void typingTheDayListsTheSnapshotTakenThen() throws Exception {
        final MainViewActivity activity = live.startWithDevice();
        DevicePagesTest.waitFor(() -> LiveViewTest.shownChannel(LiveViewTest.windows(activity).get(0)) == 1);
        activity.liveViewPanel.findViewById(R.id.iv_capture_bg).performClick();
        DevicePagesTest.waitFor(() -> LiveViewTest.files(".bmp").size() == 1);
        String name = LiveViewTest.files(".bmp").get(0).getName();

        Activity search = openSearch(activity);
        EditText keyword = (EditText) search.findViewById(R.id.et_keyword);
        keyword.setText("1999-01-01");
        ShadowLooper.idleMainLooper();
        assertNull(DevicePagesTest.find(search.getWindow().getDecorView(), name));
        keyword.setText(ScreenMetrics.getDateString("-"));
        ShadowLooper.idleMainLooper();
        assertNotNull(DevicePagesTest.find(search.getWindow().getDecorView(), name));
    }
}
