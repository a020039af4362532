package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.seldefen.network.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.regex.Pattern;

import standin.RecorderStandIn;

/** Remote playback opened from the live page's playback button: the day's recordings play, pause and step. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final Pattern CLOCK = Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d");
    private RecorderStandIn device;

    @After
    public void tearDown() throws Exception {
        device.stop();
    }

    /** The playback page's clock, "" while it shows none. */
    private static String clock(MainViewActivity activity) {
        for (TextView text : DevicePagesTest.all(activity.playbackPanel, TextView.class, new ArrayList<TextView>())) {
            if (CLOCK.matcher(text.getText()).matches()) {
                return text.getText().toString();
            }
        }
        return "";
    }

    /** The picture the playback's first window shows. */
    private static android.graphics.Bitmap shown(MainViewActivity activity) {
        return DevicePagesTest.all(activity.playbackPanel, OverlayView.class, new ArrayList<OverlayView>()).get(0).getShownBitmap();
    }

    private static String settled(MainViewActivity activity) throws Exception {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return clock(activity);
    }

    @Test
    public void theSelectedChannelsRecordingsPlayPauseAndStep() throws Exception {
        DevicePagesTest.freshProcess();
        device = new RecorderStandIn();
        final MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DevicePagesTest.click(activity.rootLayout, activity.getString(R.string.Guide_Skip));
        DevicePagesTest.click(activity.rootLayout, activity.getString(R.string.Guide_Start_Experience));
        DevicePagesTest.click(activity.rootLayout, activity.getString(R.string.Log_Crash_UserAgrement_Agrement));
        ArrayList<EditText> fields = DevicePagesTest.all(activity.guideView, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText(device.getAddress());
        fields.get(1).setText("Shop");
        fields.get(2).setText("admin");
        fields.get(3).setText("123456");
        ArrayList<RoundTextButton> buttons = DevicePagesTest.all(activity.guideView, RoundTextButton.class, new ArrayList<RoundTextButton>());
        buttons.get(buttons.size() - 1).performClick();
        DevicePagesTest.waitFor(() -> activity.currentPage == 1
                && DevicePagesTest.all(activity.liveViewPanel, VideoView.class, new ArrayList<VideoView>()).get(0).getServerClient() != null);

        activity.liveViewPanel.findViewById(R.id.iv_bottom_RemotePlayback).performClick();
        DevicePagesTest.waitFor(() -> activity.playbackPanel != null && !clock(activity).isEmpty());
        final String started = clock(activity);
        DevicePagesTest.waitFor(() -> !clock(activity).equals(started));

        activity.playbackPanel.findViewById(4096).performClick();
        String paused = settled(activity);
        final android.graphics.Bitmap still = shown(activity);
        assertEquals(paused, settled(activity));
        assertSame(still, shown(activity));

        // A single frame: the picture moves on by one frame and stays.
        View step = activity.playbackPanel.findViewById(4099);
        long now = android.os.SystemClock.uptimeMillis();
        step.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        step.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        DevicePagesTest.waitFor(() -> shown(activity) != still);
        final android.graphics.Bitmap next = shown(activity);
        settled(activity);
        assertSame(next, shown(activity));
    }
}
