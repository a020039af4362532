/*
 * Robolectric tests that drive the live page of MainViewActivity against a RecorderStandIn device
 * created for each test. startWithDevice goes through the first-start guide, types the device's
 * address and login into the add form, and waits for page 1, so nearly every test calls it first.
 * Tests read the result from the views: they find the VideoView windows in grid order, tell a
 * channel by the colour of pixel (2,2) of its overlay bitmap, and search the app's storage for
 * saved .bmp and .mp4 files. Tests that change static ScreenMetrics settings or system properties
 * put them back in finally blocks, because later tests read the same static state. The controller
 * field is set by startWithDevice and read by turn, so a turn must come after a start.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import java.util.ArrayList;

import standin.RecorderStandIn;

/** The live page (LiveViewPanel): a device's channels in the grid, the split, close all, snapshot and record. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * Created in setUp, replaced by restartDevice and stopped in tearDown; startWithDevice types
     * its getAddress() into the guide's form.
     */
    private RecorderStandIn device;

    @Before
    public void setUp() throws Exception {
        // freshProcess runs before the new device is made, so each test starts from it and gets
        // its own device.
        DevicePagesTest.freshProcess();
        device = new RecorderStandIn();
    }

    @After
    public void tearDown() throws Exception {
        // Stops whatever device the field holds at the end, including one that restartDevice put
        // in place, because that method reassigns the field.
        device.stop();
    }

    /**
     * Assigned only in startWithDevice; restart builds activities without it, so turn acts on the
     * first activity only.
     */
    private org.robolectric.android.controller.ActivityController<MainViewActivity> controller;

    /** A first start that adds the stand-in through the guide's form and previews it on the live page. */
    MainViewActivity startWithDevice() throws Exception {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs posted work before the guide's buttons are looked for.
        controller = Robolectric.buildActivity(MainViewActivity.class).setup();
        final MainViewActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // Each button is found by its displayed string, so these three clicks must follow the
        // order in which the guide shows its screens.
        DevicePagesTest.click(activity.rootLayout, activity.getString(R.string.Guide_Skip));
        DevicePagesTest.click(activity.rootLayout, activity.getString(R.string.Guide_Start_Experience));
        DevicePagesTest.click(activity.rootLayout, activity.getString(R.string.Log_Crash_UserAgrement_Agrement));
        // The form's EditText fields in view order are address, name, user and password; a field
        // added or moved in the guide shifts these indexes.
        ArrayList<EditText> fields = DevicePagesTest.all(activity.guideView, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText(device.getAddress());
        fields.get(1).setText("Shop");
        fields.get(2).setText("admin");
        fields.get(3).setText("123456");
        ArrayList<RoundTextButton> buttons = DevicePagesTest.all(activity.guideView, RoundTextButton.class, new ArrayList<RoundTextButton>());
        // The last RoundTextButton in the guide is the one that submits the form.
        buttons.get(buttons.size() - 1).performClick();
        // waitFor polls until currentPage becomes 1, the live page, which happens once the device
        // has been added.
        DevicePagesTest.waitFor(() -> activity.currentPage == 1);
        return activity;
    }

    /** The windows shown, in grid order. */
    static ArrayList<VideoView> windows(MainViewActivity activity) {
        // Collects every VideoView under liveViewPanel into a new list in view order; a tapped
        // window moves to the end of that order, so positions can change after a tap.
        return DevicePagesTest.all(activity.liveViewPanel, VideoView.class, new ArrayList<VideoView>());
    }

    /** The channel whose picture window shows (its stand-in colour), 0 for none. */
    static int shownChannel(VideoView window) {
        // Only the first OverlayView is read; a window with no overlay, or with an overlay that
        // holds no bitmap, counts as showing nothing (0).
        ArrayList<OverlayView> overlays = DevicePagesTest.all(window, OverlayView.class, new ArrayList<OverlayView>());
        Bitmap shown = overlays.isEmpty() ? null : overlays.get(0).getShownBitmap();
        if (shown == null) {
            return 0;
        }
        // Channels 1 to 16 are tried against pixel (2,2), with the alpha masked off by 0xFFFFFF so
        // that only RGB is compared; a pixel in channel 3's colour ends the loop at ch 3, and a
        // picture that matches no channel gives -1.
        for (int ch = 1; ch <= 16; ch++) {
            if ((shown.getPixel(2, 2) & 0xFFFFFF) == (RecorderStandIn.channelColour(ch) & 0xFFFFFF)) {
                return ch;
            }
        }
        return -1;
    }

    /** The files under the app's storage whose names end with suffix (hidden ones left out). */
    private static ArrayList<File> files(File dir, String suffix, ArrayList<File> out) {
        // listFiles returns null for a missing or unreadable directory; the null check in the loop
        // condition turns that into an empty result instead of an exception.
        File[] list = dir.listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].isDirectory()) {
                // Recurses into each subdirectory and appends to the same out list, so files from
                // every depth gather in one list.
                files(list[i], suffix, out);
            } else if (list[i].getName().endsWith(suffix) && !list[i].getName().startsWith(".")) {
                out.add(list[i]);
            }
        }
        return out;
    }

    static ArrayList<File> files(String suffix) {
        // Builds a new list on every call, so calls inside waitFor lambdas see the files as they
        // are on disk at that moment.
        return files(new File(ScreenMetrics.storagePath), suffix, new ArrayList<File>());
    }

    @Test
    public void previewedDeviceShowsEachChannelsPictureInItsWindow() throws Exception {
        final MainViewActivity activity = startWithDevice();
        // The default split is four windows, and each grid position shows the channel of the same
        // number.
        DevicePagesTest.waitFor(() -> windows(activity).size() == 4 && shownChannel(windows(activity).get(0)) == 1
                && shownChannel(windows(activity).get(1)) == 2 && shownChannel(windows(activity).get(2)) == 3
                && shownChannel(windows(activity).get(3)) == 4);
    }

    @Test
    public void theSplitButtonChangesTheWindowsAndCloseAllEmptiesThem() throws Exception {
        final MainViewActivity activity = startWithDevice();
        // Waiting until the fourth window shows channel 4 makes sure all four players are running
        // before the split is changed.
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(3)) == 4);

        // The split button opens the split panel, whose icons set the split and close it.
        View nine = activity.liveViewPanel.findViewById(R.id.iv_mode_9);
        // iv_bottom_channel opens the split panel, so the 9 icon is shown only after this click;
        // picking a split hides the panel again.
        activity.liveViewPanel.findViewById(R.id.iv_bottom_channel).performClick();
        assertTrue(nine.isShown());
        nine.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(nine.isShown());
        assertEquals(9, windows(activity).size());
        // After the change to nine windows, windows 1 and 4 still show channels 1 and 4, so the
        // channels already playing keep their places.
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(0)) == 1 && shownChannel(windows(activity).get(3)) == 4);

        // Past 9 windows the split waits for the warning to be confirmed.
        activity.liveViewPanel.findViewById(R.id.iv_bottom_channel).performClick();
        // After the 16 icon the count stays at 9 until the dialog's OK is clicked.
        activity.liveViewPanel.findViewById(R.id.iv_mode_16).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(9, windows(activity).size());
        // The OK button is found by its text in the decor view of the most recent dialog.
        DevicePagesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.Configure_Alarm_Trigger_OK));
        assertEquals(16, windows(activity).size());

        // The looper is idled, then 300 ms of real time pass, then the looper is idled again, so
        // the players' threads have time to stop and post before every window must show index -1
        // and no picture.
        activity.liveViewPanel.findViewById(R.id.iv_CloseAllVideo).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        for (VideoView window : windows(activity)) {
            assertEquals(-1, window.getPlayerIndex());
            assertEquals(0, shownChannel(window));
        }
    }

    /** The middle of view on the screen. */
    private static int[] middle(View view) {
        // getLocationOnScreen fills at with the left and top edges; adding half the size gives the
        // centre, so a 200×100 view at (10, 40) gives (110, 90).
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** The copy of a channel's circle that a long press lifts to follow the finger. */
    private static View dragCopy(MainViewActivity activity, String channel) {
        // Searches the whole decor view so the copy is found wherever it is attached; checking the
        // background resource tells the lifted copy apart from the grid's own circle that has the
        // same text.
        for (TextView view : DevicePagesTest.all(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            if (view.isShown() && channel.equals(view.getText().toString()) && view.getBackground() != null
                    && shadowOf(view.getBackground()).getCreatedFromResId() == R.drawable.background_circle_for_ch_drag) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aChannelHeldInTheChannelGridAndDraggedOntoAWindowPlaysThere() throws Exception {
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(3)) == 4);
        // All windows are closed first so the target window is empty (player index -1) before the
        // drop.
        activity.liveViewPanel.findViewById(R.id.iv_CloseAllVideo).performClick();
        ShadowLooper.idleMainLooper();
        final VideoView target = windows(activity).get(0);
        DevicePagesTest.waitFor(() -> target.getPlayerIndex() == -1);

        // Channel 3 held past the long press, then moved a few pixels at a time until its lifted copy is over the window.
        View root = activity.getWindow().getDecorView();
        ChannelGridView grid = DevicePagesTest.all(activity.liveViewPanel, ChannelGridView.class, new ArrayList<ChannelGridView>()).get(0);
        // "03" is the grid label of channel 3, and the finger goes down at its centre.
        int[] finger = middle(DevicePagesTest.find(grid, "03"));
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, finger[0], finger[1], 0));
        // Running 500 ms of looper time with the finger down lets the long press fire and lift the
        // copy; without it dragCopy returns null and middle throws.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        int[] copy = middle(dragCopy(activity, "03"));
        int[] goal = middle(target);
        // The offset is measured from the copy's centre to the window's, not from the finger's, so
        // the finger moves by exactly the distance the copy must travel.
        int dx = goal[0] - copy[0];
        int dy = goal[1] - copy[1];
        // Moves of about 4 px along the longer axis: dx -120 and dy 400 give 100 steps; if both
        // offsets are under 4, steps is 0, no move is sent, and the loop never divides.
        int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 4;
        for (int i = 1; i <= steps; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, finger[0] + dx * i / steps, finger[1] + dy * i / steps, 0));
        }
        // The up event is at the full offset, so the copy is released over the window's centre.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, finger[0] + dx, finger[1] + dy, 0));
        ShadowLooper.idleMainLooper();
        DevicePagesTest.waitFor(() -> shownChannel(target) == 3);
    }

    @Test
    public void theArrowsShowTheNextAndThePreviousChannels() throws Exception {
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(3)) == 4);
        activity.liveViewPanel.findViewById(R.id.iv_bottom_channel).performClick();
        // Split 1 leaves one window, and the test waits until it plays channel 1 before the arrows
        // are used.
        activity.liveViewPanel.findViewById(R.id.iv_mode_1).performClick();
        ShadowLooper.idleMainLooper();
        DevicePagesTest.waitFor(() -> windows(activity).get(0).getPlayerIndex() == 1);
        View root = activity.getWindow().getDecorView();
        // fingerTap sends the tap through the decor view, so the arrow gets it the way a real
        // touch would reach it.
        LiveControlsTest.fingerTap(root, activity.liveViewPanel.findViewById(R.id.iv_TurnNext));
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(0)) == 2);
        LiveControlsTest.fingerTap(root, activity.liveViewPanel.findViewById(R.id.iv_TurnPrevious));
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(0)) == 1);
    }

    /** Two taps on the window in quick succession, as a finger double-taps it (a window takes one a second). */
    static void doubleTap(View window) throws InterruptedException {
        // Sleeping 1.1 s of real time lets the one-second window pass, so the first of the two
        // taps is accepted.
        Thread.sleep(1100);
        long now = android.os.SystemClock.uptimeMillis();
        // Two down/up pairs at (10, 10) in window coordinates, each up 10 ms after its down and
        // the second pair 50 ms after the first, are close enough together to count as a double
        // tap.
        for (int i = 0; i < 2; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            now += 50;
        }
        // Idling here applies the change of layout before the caller checks the window count.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void afterFullScreenAndBackEveryWindowPlaysAgain() throws Exception {
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(3)) == 4);
        doubleTap(windows(activity).get(0));
        assertEquals(1, windows(activity).size());
        // The picture fills the grown window.
        final VideoView full = windows(activity).get(0);
        // The overlay must grow to more than 90 % of the window's width: a window 1080 px wide
        // needs an overlay wider than 972.
        DevicePagesTest.waitFor(() -> DevicePagesTest.all(full, OverlayView.class, new ArrayList<OverlayView>()).get(0).getWidth() > full.getWidth() * 9 / 10);
        doubleTap(windows(activity).get(0));
        assertEquals(4, windows(activity).size());
        // The windows are in their places again (the one shown full last in the view order).
        DevicePagesTest.waitFor(() -> {
            // Each window must have a channel of 1 or more and must show that channel; position is
            // not checked, because the window shown full moves to the end of the view order.
            for (VideoView window : windows(activity)) {
                if (window.getPlayerIndex() < 1 || shownChannel(window) != window.getPlayerIndex()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The app started again (its local settings kept first), as a second start finds it. */
    private static MainViewActivity restart() {
        // saveConfig runs before the manager is replaced, so the new DeviceManager and the new
        // activity find the saved device.
        ScreenMetrics.deviceManager.saveConfig();
        ScreenMetrics.deviceManager = new DeviceManager();
        // Built without the guide, because the saved configuration makes this a second start;
        // these activities are not held in controller.
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void aSecondStartPlaysWhatTheStartModeNames() throws Exception {
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(1)) == 2);
        // Channel 2 alone (shown full) goes into the first favourite group.
        doubleTap(windows(activity).get(1));
        // The group row's label "Group 1( 0 )" reads as an empty first group; clicking the label's
        // parent row adds the channel shown.
        LiveControlsTest.openFavourites(activity);
        ((View) DevicePagesTest.find(activity.liveViewPanel, "Group 1( 0 )").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        try {
            // startMode 1 with favGroupIndex 0 starts with that group's single window; the finally
            // block restores 3, -1 and "" for the tests that follow.
            ScreenMetrics.startMode = 1;
            ScreenMetrics.favGroupIndex = 0;
            final MainViewActivity favourite = restart();
            DevicePagesTest.waitFor(() -> windows(favourite).size() == 1 && shownChannel(windows(favourite).get(0)) == 2);

            // startMode 2 with singleServerAddress set to this device starts on all four of its
            // channels.
            ScreenMetrics.startMode = 2;
            ScreenMetrics.singleServerAddress = device.getAddress();
            final MainViewActivity single = restart();
            DevicePagesTest.waitFor(() -> windows(single).size() == 4 && shownChannel(windows(single).get(0)) == 1
                    && shownChannel(windows(single).get(3)) == 4);
        } finally {
            ScreenMetrics.startMode = 3;
            ScreenMetrics.favGroupIndex = -1;
            ScreenMetrics.singleServerAddress = "";
        }
    }

    @Test
    public void withAutoConnectOffASavedDeviceConnectsOnceTheSwitchIsTurnedOn() throws Exception {
        startWithDevice();
        try {
            // With autoConnect off, 1.5 s of real time and an idle loop leave time for a
            // connection that must not happen, so the device stays offline.
            ScreenMetrics.autoConnect = false;
            final MainViewActivity restarted = restart();
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper();
            assertFalse(ScreenMetrics.deviceManager.findDevice(device.getAddress(), true).online);

            // Opens local settings; the one-time tip, if it appears within a second of looper
            // time, is dismissed so that it does not cover the rows.
            restarted.showLocalConfig();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            View tip = DevicePagesTest.find(restarted.rootLayout, restarted.getString(R.string.Instant_Konw));
            if (tip != null) {
                tip.performClick();
            }
            // The auto-connect row is the parent of its label; its TextView tagged with a Boolean
            // acts as the switch and is clicked to turn it on.
            View row = (View) DevicePagesTest.find(restarted.rootLayout, restarted.getString(R.string.Local_Configure_AutoConnect)).getParent();
            for (TextView view : DevicePagesTest.all(row, TextView.class, new ArrayList<TextView>())) {
                if (view.getTag() instanceof Boolean) {
                    view.performClick();
                }
            }
            // Back leaves local settings, after which the saved device must come online.
            restarted.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            DevicePagesTest.waitFor(() -> ScreenMetrics.deviceManager.findDevice(device.getAddress(), true).online);
        } finally {
            // Sets autoConnect back to true so that later tests connect as usual.
            ScreenMetrics.autoConnect = true;
        }
    }

    @Test
    public void captureSavesThePictureOfTheSelectedWindow() throws Exception {
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(0)) == 1);

        // The saved .bmp must hold channel 1's colour at pixel (2,2), so the snapshot is taken
        // from the first window.
        activity.liveViewPanel.findViewById(R.id.iv_capture_bg).performClick();
        DevicePagesTest.waitFor(() -> files(".bmp").size() == 1);
        Bitmap saved = BitmapFactory.decodeFile(files(".bmp").get(0).getPath());
        assertEquals(RecorderStandIn.channelColour(1) & 0xFFFFFF, saved.getPixel(2, 2) & 0xFFFFFF);
    }

    @Test
    public void theSavedTipShowsTheSnapshotAndATapSharesIt() throws Exception {
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(0)) == 1);

        activity.liveViewPanel.findViewById(R.id.iv_capture_bg).performClick();
        // The tip popup was shown (its 4 s may have run out on Robolectric's clock, see PhoneClock).
        DevicePagesTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_share_src) != null);
        // The image in the tip must match channel 1's colour, the same check as on the saved file.
        View tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Bitmap shown = ((BitmapDrawable) ((ImageView) tip.findViewById(R.id.iv_share_src)).getDrawable()).getBitmap();
        assertEquals(RecorderStandIn.channelColour(1) & 0xFFFFFF, shown.getPixel(2, 2) & 0xFFFFFF);

        // The tap opens the share panel over the live page; e-mail sends the snapshot.
        DevicePagesTest.tap(tip);
        // The e-mail row is found by its label, and the first child of the label's parent is the
        // clickable icon.
        View email = DevicePagesTest.find(activity.liveViewPanel, activity.getString(R.string.Configure_Alarm_Trigger_Email));
        ((ViewGroup) email.getParent()).getChildAt(0).performClick();
        // The started activity is a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String name = files(".bmp").get(0).getName();
        // The shared URI's last segment must start with the saved file's name without its
        // extension: a file a.bmp needs a segment that starts with "a".
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment().startsWith(name.substring(0, name.lastIndexOf('.'))));
    }

    @Test
    public void recordWritesAFileThatGrowsUntilStopped() throws Exception {
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(0)) == 1);

        activity.liveViewPanel.findViewById(R.id.iv_record_bg).performClick();
        // The record state turns on at once on click, before any bytes are written.
        assertTrue(windows(activity).get(0).getRecordState());
        DevicePagesTest.waitFor(() -> files(".mp4").size() == 1 && files(".mp4").get(0).length() > 0);
        final long first = files(".mp4").get(0).length();
        // A recording of 4 KB or less is dropped when it stops; this one goes on past that.
        DevicePagesTest.waitFor(() -> files(".mp4").get(0).length() > Math.max(first, 8192));

        activity.liveViewPanel.findViewById(R.id.iv_record_bg).performClick();
        assertFalse(windows(activity).get(0).getRecordState());
        long kept = files(".mp4").get(0).length();
        // The size read right after stopping must be the same 300 ms later, so nothing writes to
        // the file after the stop.
        Thread.sleep(300);
        assertEquals(kept, files(".mp4").get(0).length());
    }

    /** The window that plays channel ch (a window tapped moves to the end of the view order). */
    static VideoView window(MainViewActivity activity, int ch) {
        // Looks windows up by player index rather than by position, since tapping reorders them;
        // null if no window plays ch.
        for (VideoView window : windows(activity)) {
            if (window.getPlayerIndex() == ch) {
                return window;
            }
        }
        return null;
    }

    @Test
    public void theSecondChannelsSoundTurnsTheFirstsOff() throws Exception {
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(1)) == 2);
        View audio = activity.liveViewPanel.findViewById(R.id.iv_bottom_audio);
        // Each tap selects a window and the audio click turns its sound on; the second click takes
        // the sound from window 1, and a tap back on window 1 leaves the button unselected.
        DevicePagesTest.tap(window(activity, 1));
        audio.performClick();
        DevicePagesTest.tap(window(activity, 2));
        audio.performClick();
        // Window 1 shows its sound off; PlayerManager.onAudioData hands the audio to the window whose sound is on.
        assertTrue(window(activity, 2).getAudioState() && !window(activity, 1).getAudioState() && audio.isSelected());
        DevicePagesTest.tap(window(activity, 1));
        assertFalse(audio.isSelected());
    }

    /** The app's sounds, declared to Robolectric's media player as a phone has them (the delete sound, 60 ms). */
    static void declareSounds() {
        // Builds an android.resource URI from the package name and the raw id of deletevideoview;
        // MediaInfo(60, 0) gives that sound a 60 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.deletevideoview), new ShadowMediaPlayer.MediaInfo(60, 0));
    }

    @Test
    public void aWindowDraggedOntoTheTopBarIsClosed() throws Exception {
        final MainViewActivity activity = startWithDevice();
        // Declared before the drag so that the media player can prepare the delete sound when the
        // window is dropped.
        declareSounds();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(1)) == 2);
        VideoView window = windows(activity).get(1);
        // Dragged from its middle up into the bar at the top (the delete zone), then let go.
        long now = android.os.SystemClock.uptimeMillis();
        // Coordinates are relative to the window: down at (200, 300), one move straight up to y 5
        // inside the top bar, and up there.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 5, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(-1, window.getPlayerIndex());
        assertEquals(0, shownChannel(window));
    }

    /** The phone turned to qualifiers ("+land", "+port"), as Android hands the activity the change. */
    private void turn(String qualifiers) {
        // The new qualifiers are handed to the existing activity through configurationChange; the
        // test then checks that controller still holds the same activity.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTurnToLandscapeAndBackKeepsTheChannelsPlaying() throws Exception {
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(3)) == 4);
        View talk = activity.liveViewPanel.findViewById(R.id.iv_channel_talk_src);
        assertFalse(talk.isShown());

        turn("+land");
        // The talk button shows only in landscape, and two windows fill a row: screenWidth equals
        // twice the second window's width.
        assertTrue(controller.get() == activity && talk.isShown());
        assertEquals(ScreenMetrics.screenWidth, windows(activity).get(1).getLayoutParams().width * 2);
        turn("+port");
        assertFalse(talk.isShown());
        // Holds the first window's current bitmap object; waiting until another object is shown
        // proves a new frame arrived after the turn back.
        final Bitmap before = DevicePagesTest.all(windows(activity).get(0), OverlayView.class, new ArrayList<OverlayView>()).get(0).getShownBitmap();
        DevicePagesTest.waitFor(() -> windows(activity).size() == 4 && shownChannel(windows(activity).get(3)) == 4
                && DevicePagesTest.all(windows(activity).get(0), OverlayView.class, new ArrayList<OverlayView>()).get(0).getShownBitmap() != before);
        assertEquals(ScreenMetrics.screenWidth, windows(activity).get(1).getLayoutParams().width * 2);
    }

    @Test
    public void inLandscapeTheSidebarTalksAndClosesAll() throws Exception {
        // Qualifiers are set before the start, so the activity starts in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(3)) == 4);
        assertEquals(ScreenMetrics.screenWidth, windows(activity).get(1).getLayoutParams().width * 2);
        View talk = activity.liveViewPanel.findViewById(R.id.iv_channel_talk_src);
        assertTrue(talk.isShown());

        // Clicking the talk button's background frame toggles the icon's selected state on and
        // then off.
        activity.liveViewPanel.findViewById(R.id.fl_channel_talk_bg).performClick();
        assertTrue(talk.isSelected());
        activity.liveViewPanel.findViewById(R.id.fl_channel_talk_bg).performClick();
        assertFalse(talk.isSelected());

        // The sidebar's close all empties every window; here the looper is idled once with no
        // real-time wait.
        activity.liveViewPanel.findViewById(R.id.fl_close_all_channel_bg).performClick();
        ShadowLooper.idleMainLooper();
        for (VideoView window : windows(activity)) {
            assertEquals(-1, window.getPlayerIndex());
        }
    }

    /**
     * A tap on view, checked before the looper runs on: the device's threads move Robolectric's
     * clock on fast, so that the row's and the bar's timers would hide them at once.
     */
    private static void tapNow(View view) {
        // Both events carry the same time, so the pair reads as a quick tap and not as a long
        // press.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The button of the selected window's row that shows art, null for none. */
    private static View rowButton(MainViewActivity activity, int art) {
        // Returns the first TextView in view order whose background was created from the art
        // resource; the row's buttons are told apart by art.
        for (TextView view : DevicePagesTest.all(activity.liveViewPanel, TextView.class, new ArrayList<TextView>())) {
            if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == art) {
                return view;
            }
        }
        return null;
    }

    /** Whether a button of the selected window's row shows, by its art. */
    private static boolean rowShows(MainViewActivity activity, int art) {
        return rowButton(activity, art) != null;
    }

    /** Whether the first window, tapped once it plays, shows the alarm outputs' button in its row. */
    private static boolean alarmButtonShows(final MainViewActivity activity) throws Exception {
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(0)) == 1);
        // The full-screen button must show, so a false result means only that the alarm button is
        // missing, not that the row failed to appear.
        tapNow(windows(activity).get(0));
        assertTrue(rowShows(activity, R.drawable.enterfs_white_with_shadow));
        return rowShows(activity, R.drawable.alarm_white_with_shadow);
    }

    @Test
    public void aKind6WindowHasNoAlarmOutputButton() throws Exception {
        // A device with default properties is used, so the row has no alarm output button.
        assertFalse(alarmButtonShows(startWithDevice()));
    }

    /** The stand-in started again with the given settings (name, value, ...). */
    private void restartDevice(String... settings) throws Exception {
        // The old device stops before the new one starts; the properties are read as (name, value)
        // pairs, so an odd count throws on settings[i + 1].
        device.stop();
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
        }
        try {
            device = new RecorderStandIn();
        } finally {
            // Properties are cleared even if construction fails, so later devices start with the
            // defaults.
            for (int i = 0; i < settings.length; i += 2) {
                System.clearProperty(settings[i]);
            }
        }
    }

    @Test
    public void aKind10WindowHasAnAlarmOutputButton() throws Exception {
        // dvr.type 10 is set before startWithDevice, so the added device reports that kind.
        restartDevice("dvr.type", "10");
        assertTrue(alarmButtonShows(startWithDevice()));
    }

    @Test
    public void inLandscapeATapShowsTheBottomBarWhosePtzTalkAndSplitAct() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(3)) == 4);
        View ptz = activity.liveViewPanel.findViewById(R.id.iv_land_bottom_ptz);
        assertFalse(ptz.isShown());
        // In landscape the bar is hidden until a tap on a window shows the PTZ button.
        tapNow(windows(activity).get(0));
        assertTrue(ptz.isShown());

        // The window shown alone: the bar's PTZ opens the panel, whose keys reach the device.
        doubleTap(windows(activity).get(0));
        ptz.performClick();
        // The right arrow key is found by its label; holding it down must make the device's last
        // PTZ code 4.
        View right = DevicePagesTest.find(activity.liveViewPanel, "\u25B6");
        LiveControlsTest.touch(right, MotionEvent.ACTION_DOWN);
        DevicePagesTest.waitFor(() -> device.getLastPtzCode() == 4);
        LiveControlsTest.touch(right, MotionEvent.ACTION_UP);

        // The bar's talk opens the talk panel at the side: the device hears while its button is held.
        activity.liveViewPanel.findViewById(R.id.iv_land_bottom_talk).performClick();
        // The talk panel opens in a popup; the second Button in it is the hold-to-talk button, and
        // the device must receive bytes while it is down.
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View press = DevicePagesTest.all(panel, android.widget.Button.class, new ArrayList<android.widget.Button>()).get(1);
        LiveControlsTest.touch(press, MotionEvent.ACTION_DOWN);
        DevicePagesTest.waitFor(() -> device.getTalkBytes() > 0);
        LiveControlsTest.touch(press, MotionEvent.ACTION_UP);

        // The landscape bar's split button opens the same panel, and split 4 brings back four
        // windows.
        activity.liveViewPanel.findViewById(R.id.iv_land_bottom_channel).performClick();
        activity.liveViewPanel.findViewById(R.id.iv_mode_4).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(4, windows(activity).size());
    }

    /**
     * A finger's tap on the landscape bar's button, the bar first shown by a tap on the window once
     * its 10 s auto-hide has passed (a tap on a shown bar hides it).
     */
    private static void barTap(View window, View button) {
        // Running 11 s of looper time passes the 10 s auto-hide, so the bar is hidden before
        // tapNow shows it again.
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        tapNow(window);
        LiveControlsTest.fingerTap(window.getRootView(), button);
    }

    @Test
    public void inLandscapeTheBarsDeviceAndAudioButtonsAct() throws Exception {
        RuntimeEnvironment.setQualifiers("+land");
        final MainViewActivity activity = startWithDevice();
        DevicePagesTest.waitFor(() -> shownChannel(windows(activity).get(3)) == 4);
        // The first window is shown alone before the bar's buttons are used.
        doubleTap(windows(activity).get(0));
        final VideoView window = windows(activity).get(0);

        // Audio: the window's sound on, then off, the button showing which.
        View audio = activity.liveViewPanel.findViewById(R.id.iv_land_bottom_audio);
        // Each barTap toggles the window's sound, and the button's selected state follows it.
        barTap(window, audio);
        assertTrue(window.getAudioState() && audio.isSelected());
        barTap(window, audio);
        assertFalse(window.getAudioState() || audio.isSelected());

        // Device: the device list beside the players, until the window's Full button gives them the
        // whole screen again; then a tap on the window brings the bar back.
        barTap(window, activity.liveViewPanel.findViewById(R.id.iv_land_bottom_device));
        // The device button brings up liveLayout beside the players; the row's Full button,
        // reached through the parent of the enterfs art, hides it again.
        assertTrue(activity.liveViewPanel.liveLayout.isShown());
        LiveControlsTest.fingerTap(window.getRootView(), (View) rowButton(activity, R.drawable.enterfs_white_with_shadow).getParent());
        assertFalse(activity.liveViewPanel.liveLayout.isShown());
        // One second of looper time passes before the tap, and then the bar must show again,
        // including the audio button.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        tapNow(window);
        assertTrue(audio.isShown());
    }

    /** A 720-line channel, alone in its window, plays on hardware; the bar's hardware button switches it to software and back. */
    @Test
    public void inLandscapeTheBarsHardwareButtonSwitchesDecoding() throws Exception {
        // A single channel named Front door with a 1280×720 picture; the test waits for stream
        // type 4097 before using the bar.
        restartDevice("dvr.channels", "Front door", "dvr.picture.width", "1280", "dvr.picture.height", "720");
        RuntimeEnvironment.setQualifiers("+land");
        final MainViewActivity activity = startWithDevice();
        final VideoView window = windows(activity).get(0);
        DevicePagesTest.waitFor(() -> window.getStreamType() == 4097);
        View hardware = activity.liveViewPanel.findViewById(R.id.iv_land_bottom_hardware);
        // The first tap turns live mode off and unselects the button; the second turns both back
        // on.
        barTap(window, hardware);
        assertFalse(window.isLiveMode() || hardware.isSelected());
        barTap(window, hardware);
        assertTrue(window.isLiveMode() && hardware.isSelected());
    }
}
