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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
    static String clock(MainViewActivity activity) {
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

    /** The stand-in added through the guide, then the live page's playback opened and playing today. */
    private MainViewActivity openPlayback() throws Exception {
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
        return activity;
    }

    /** Taps the day daysBack days before today in the playback's date picker, and gives that day. */
    private static Calendar pickDay(MainViewActivity activity, int daysBack) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysBack);
        DatePicker picker = DevicePagesTest.all(activity.playbackPanel, DatePicker.class, new ArrayList<DatePicker>()).get(0);
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            DevicePagesTest.click(picker, "<");
        }
        DevicePagesTest.click(picker, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        return day;
    }

    private static PlaybackTimeBar timeBar(MainViewActivity activity) {
        return DevicePagesTest.all(activity.playbackPanel, PlaybackTimeBar.class, new ArrayList<PlaybackTimeBar>()).get(0);
    }

    /** The clock's time, seconds since 1970. */
    static long seconds(String clock) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(clock).getTime() / 1000;
    }

    @Test
    public void theSelectedChannelsRecordingsPlayPauseAndStep() throws Exception {
        final MainViewActivity activity = openPlayback();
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

    /** Taps channel's number in the playback page's channel list. */
    private static void tapChannel(MainViewActivity activity, int channel) {
        View number = DevicePagesTest.find(activity.playbackPanel, String.format("%02d", channel));
        int[] at = new int[2];
        number.getLocationOnScreen(at);
        View grid = (View) number.getParent().getParent();
        long now = android.os.SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + number.getWidth() / 2, at[1] + number.getHeight() / 2, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + number.getWidth() / 2, at[1] + number.getHeight() / 2, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoChannelsPickedInTheListBothPlay() throws Exception {
        final MainViewActivity activity = openPlayback();
        // Yesterday, whose recordings are whole whatever the time of the run.
        pickDay(activity, 1);
        // Close all: the windows empty and the channel list shows in place of the time bar.
        DevicePagesTest.tap(activity.playbackPanel.findViewById(4107));
        tapChannel(activity, 2);
        tapChannel(activity, 3);
        DevicePagesTest.waitFor(() -> {
            ArrayList<VideoView> windows = DevicePagesTest.all(activity.playbackPanel, VideoView.class, new ArrayList<VideoView>());
            return LiveViewTest.shownChannel(windows.get(0)) == 2 && LiveViewTest.shownChannel(windows.get(1)) == 3;
        });
    }

    @Test
    public void theTimeBarShowsTheStandInsRecordingsOfToday() throws Exception {
        final MainViewActivity activity = openPlayback();
        PlaybackTimeBar bar = timeBar(activity);
        java.lang.reflect.Field data = PlaybackTimeBar.class.getDeclaredField("playbackEvents");
        data.setAccessible(true);
        @SuppressWarnings("unchecked")
        ArrayList<PlaybackSegment> shown = (ArrayList<PlaybackSegment>) data.get(bar);
        long now = System.currentTimeMillis() / 1000 - bar.getStartDate().getTime() / 1000;
        // Channel 1's recordings each day (seconds of the day, type), the day's last up to now.
        long[][] spans = {{0, 21600, 1}, {23400, 25200, 256}, {28800, 43200, 1}, {43800, 44400, 512}, {46800, 86399, 1}};
        int i = 0;
        for (long[] span : spans) {
            if (span[0] < now) {
                PlaybackSegment segment = shown.get(i++);
                assertEquals(span[0], segment.startTime);
                assertEquals(span[2], segment.type);
                assertEquals(Math.min(span[1], now), segment.endTime, span[1] < now - 60 ? 0 : 60);
            }
        }
        assertEquals(i, shown.size());
    }

    @Test
    public void draggingTheTimeBarPlaysFromTheTimeReached() throws Exception {
        final MainViewActivity activity = openPlayback();
        // Yesterday has a whole day of recordings: 00:00-06:00 and 08:00-12:00 normal ones first.
        Calendar yesterday = pickDay(activity, 1);
        final String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        DevicePagesTest.waitFor(() -> clock(activity).startsWith(day + " 00:00:0") && !clock(activity).endsWith(":00"));

        // Dragged left by 10/24 of its width, the bar moves on 10 hours.
        PlaybackTimeBar bar = timeBar(activity);
        float width = bar.getWidth();
        long now = android.os.SystemClock.uptimeMillis();
        final long target = seconds(clock(activity)) + 36000;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 0.9f, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, width * (0.9f - 10 / 24f), 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, width * (0.9f - 10 / 24f), 5, 0));
        // The clock runs on from there as the stand-in's frames of that time are played.
        DevicePagesTest.waitFor(() -> seconds(clock(activity)) > target + 1 && seconds(clock(activity)) < target + 60);
    }

    @Test
    public void aDayWithoutRecordingsSaysSo() throws Exception {
        final MainViewActivity activity = openPlayback();
        // Paused first, so that no frame of today's playback is still on its way to the window.
        activity.playbackPanel.findViewById(4096).performClick();
        settled(activity);
        // The stand-in keeps a week of recordings: the day ten days back has none.
        pickDay(activity, 10);
        final String none = activity.getString(R.string.Playback_Search_NoData);
        DevicePagesTest.waitFor(() -> {
            for (TextView text : DevicePagesTest.all(activity.playbackPanel, TextView.class, new ArrayList<TextView>())) {
                if (none.contentEquals(text.getText()) && text.isShown()) {
                    return true;
                }
            }
            return false;
        });
    }
}
