/*
 * Tests push notifications against two local servers: a RecorderStandIn device and a PushStandIn
 * push server. The push server's host and port are stored in the app's preferences before the
 * activity is created. withMessage adds the device through the guide and opens the push settings
 * from the live page's menu. It turns push on for the device, saves, then has the push server
 * deliver one motion message and waits for its tip to join the window. The tests then work on
 * PushMessageManager's message list through the activity's showMessages, handlePushMessage and
 * deletePushMessage, or inspect the motion alarm's channel dropdown on the push settings page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static unnamed.DevicePagesTest.all;
import static unnamed.DevicePagesTest.click;
import static unnamed.DevicePagesTest.find;
import static unnamed.DevicePagesTest.waitFor;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.seldefen.network.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import standin.PushStandIn;
import standin.RecorderStandIn;

/** Push: enabled for a device in the push settings, a message from the push server, its tip and the message list. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Each test's withMessage creates both servers and tearDown stops them.
     */
    private RecorderStandIn device;
    private PushStandIn push;

    @After
    public void tearDown() throws Exception {
        push.stop();
        device.stop();
    }

    /** The stand-in device added, push enabled for it on this phone, and one message delivered. */
    private MainViewActivity withMessage() throws Exception {
        DevicePagesTest.freshProcess();
        device = new RecorderStandIn();
        push = new PushStandIn();
        // Written before the activity is built and set up, so the values are already stored when
        // the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(ScreenMetrics.appFolder, 0).edit()
                .putString("pushHost", "127.0.0.1").putInt("pushPort", push.getPort()).commit();
        final MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        // The guide's three steps in order: skip, start, then accept the agreement, after which
        // the add-device form shows.
        click(screen, activity.getString(R.string.Guide_Skip));
        click(screen, activity.getString(R.string.Guide_Start_Experience));
        click(screen, activity.getString(R.string.Log_Crash_UserAgrement_Agrement));
        // The form's first four fields in view order: address, name, user and password.
        ArrayList<EditText> fields = all(screen, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText(device.getAddress());
        fields.get(1).setText("Stand-in");
        fields.get(2).setText("admin");
        fields.get(3).setText("123456");
        ArrayList<RoundTextButton> buttons = all(screen, RoundTextButton.class, new ArrayList<RoundTextButton>());
        // The form's last RoundTextButton submits it.
        buttons.get(buttons.size() - 1).performClick();
        // Besides the live page (page 1), this waits until the push server counts exactly one
        // registered phone.
        waitFor(() -> activity.currentPage == 1 && push.getPhoneCount() == 1);

        View menu = activity.liveViewPanel.findViewById(R.id.tv_title_menu);
        long now = android.os.SystemClock.uptimeMillis();
        // Only an ACTION_UP is dispatched to the title's menu view, and that alone opens its
        // popup.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // The popup just opened is the latest popup window, and its view with id 4141 is clicked.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(4141).performClick();
        ShadowLooper.idleMainLooper();
        // When the push page's toast dialog is showing, its Cancel is clicked so the dialog does
        // not cover the page.
        if (activity.pushConfigView.toastUtil.isShowing()) {
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.Free_Version_Alert_Cancel));
        }
        // The device's row shows its push state ("Off") once the device has told it.
        waitFor(() -> find(activity.pushConfigView, activity.getString(R.string.PushConfig_Closed)) != null);
        ((View) find(activity.pushConfigView, "Stand-in").getParent()).performClick();
        // The device's push setting is read before its switch is used.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The first switch turns push on for the device, and more switches appear only after the
        // device reports push enabled.
        all(activity.pushConfigView, SwitchView.class, new ArrayList<SwitchView>()).get(0).performClick();
        waitFor(() -> device.isPushEnabled()
                && all(activity.pushConfigView, SwitchView.class, new ArrayList<SwitchView>()).size() > 1);
        ShadowLooper.idleMainLooper();
        // The second switch, which appears only after the first is on, is clicked next.
        all(activity.pushConfigView, SwitchView.class, new ArrayList<SwitchView>()).get(1).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<ImageToggleButton> icons = all(activity.pushConfigView, ImageToggleButton.class, new ArrayList<ImageToggleButton>());
        // Save is the last ImageToggleButton on the page, and it is pressed with a real down and
        // up touch rather than performClick.
        ImageToggleButton save = icons.get(icons.size() - 1);
        long down = android.os.SystemClock.uptimeMillis();
        save.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        save.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 5, 5, 0));
        // The save has reached the push server once it holds a config for the device's address.
        waitFor(() -> push.getConfig(device.getAddress()) != null);

        // Of yesterday at 10:00, when the channel records whatever the time of the run.
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.add(java.util.Calendar.DATE, -1);
        at.set(java.util.Calendar.HOUR_OF_DAY, 10);
        // Yesterday at 10, with the current minutes and seconds, on channel 2; deliver must return
        // 1.
        assertEquals(1, push.deliver(device.getAddress(), "motion", 2, "Motion on Garage", at.getTime()));
        // The tip is added as a second child of the window's decor view, so a child count above 1
        // means it has arrived.
        waitFor(() -> ((ViewGroup) activity.getWindow().getDecorView()).getChildCount() > 1);
        return activity;
    }

    @Test
    public void aMessageForADeviceWithPushOnShowsItsTipAndIsListedReadPlayedAtItsTimeAndDeleted() throws Exception {
        final MainViewActivity activity = withMessage();
        // The tip is the decor view's child at index 1, and its child at index 2 holds the message
        // text.
        PushTipView tip = (PushTipView) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(1);
        // The tip hides again after a few seconds; its text is read, not its visibility.
        assertEquals("Motion on Garage", ((TextView) tip.getChildAt(2)).getText().toString());
        // The activity is moved to page 2 before the tip is tapped, and the tap must open the
        // message layout.
        activity.showView("", 2);
        ShadowLooper.idleMainLooper();
        tip.performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.pushMessageLayout);

        activity.showMessages();
        ShadowLooper.idleMainLooper();
        // The message page's notice is dismissed first, and its one message still counts as
        // unread.
        click(activity.pushMessageLayout, activity.getString(R.string.Instant_Konw));
        assertEquals(1, PushMessageManager.getUnreadCount());
        ListView list = all(activity.pushMessageLayout, ListView.class, new ArrayList<ListView>()).get(0);
        // Opening the first row marks that message read, so the unread count falls from 1 to 0.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, PushMessageManager.getUnreadCount());
        // The playback opens at the message's time, not at the day's first recording.
        final long at = Formatter.parse(PushMessageManager.getMessages().get(0).timestamp) / 1000;
        // "PB" opens playback for the message; at is the message's time in seconds, parsed from
        // its timestamp.
        activity.handlePushMessage("PB", PushMessageManager.getMessages().get(0));
        waitFor(() -> activity.playbackPanel != null && !PlaybackTest.clock(activity).isEmpty());
        final String opened = PlaybackTest.clock(activity);
        // The clock must have moved on from its first value and be within 60 seconds of the
        // message time, not at the start of the day's recordings.
        waitFor(() -> !PlaybackTest.clock(activity).equals(opened)
                && Math.abs(PlaybackTest.seconds(PlaybackTest.clock(activity)) - at) < 60);
        // Live: the message's channel plays in one window.
        activity.handlePushMessage("LP", PushMessageManager.getMessages().get(0));
        ShadowLooper.idleMainLooper();
        // "LP" closes the playback panel before opening live.
        assertEquals(null, activity.playbackPanel);
        // Live shows one window with channel 2, the channel the message was delivered on.
        waitFor(() -> LiveViewTest.windows(activity).size() == 1 && LiveViewTest.shownChannel(LiveViewTest.windows(activity).get(0)) == 2);
        // Deleting by the message's id leaves the list empty.
        activity.deletePushMessage(PushMessageManager.getMessages().get(0).id);
        assertEquals(0, PushMessageManager.getMessages().size());
    }

    @Test
    public void aDeviceWideMessageOpenedLiveOpensItsDevice() throws Exception {
        final MainViewActivity activity = withMessage();
        // Channel 0 marks a message for the whole device rather than a camera.
        assertEquals(1, push.deliver(device.getAddress(), "diskFull", 0, "Disk full"));
        // With two messages the new one is read as the list's first entry; the tests rely on new
        // messages coming first.
        waitFor(() -> PushMessageManager.getMessages().size() == 2);
        activity.handlePushMessage("LP", PushMessageManager.getMessages().get(0));
        // A device-wide message opened live shows the device in one window playing channel 1.
        waitFor(() -> LiveViewTest.windows(activity).size() == 1 && LiveViewTest.shownChannel(LiveViewTest.windows(activity).get(0)) == 1);
    }

    @Test
    public void aFaceDetectionMessageOpenedLivePlaysItsChannel() throws Exception {
        final MainViewActivity activity = withMessage();
        assertEquals(1, push.deliver(device.getAddress(), "vfd", 3, "Face on Gate"));
        // Waits until the first entry is the new face-detection message, whose channel is 3.
        waitFor(() -> "vfd".equals(PushMessageManager.getMessages().get(0).type));
        activity.handlePushMessage("LP", PushMessageManager.getMessages().get(0));
        waitFor(() -> LiveViewTest.windows(activity).size() == 1 && LiveViewTest.shownChannel(LiveViewTest.windows(activity).get(0)) == 3);
    }

    @Test
    public void withEveryChannelTickedTheSelectAllTickUnticksThemAll() throws Exception {
        final MainViewActivity activity = withMessage();
        // The motion alarm's channels, all on as the device first reports them.
        View motion = (View) find(activity.pushConfigView, activity.getString(R.string.No_Use_Motion_Alarm)).getParent();
        assertNotNull(find(motion, activity.getString(R.string.UIPushConfigureView_Open_All)));
        motion.performClick();
        ShadowLooper.idleMainLooper();
        // The list's title row holds the select-all tick, then each channel's row its own.
        View dropdown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // In the dropdown dialog the first tick is the title row's select-all and each later tick
        // belongs to one channel's row.
        ArrayList<ImageToggleButton> ticks = all(dropdown, ImageToggleButton.class, new ArrayList<ImageToggleButton>());
        LiveControlsTest.fingerTap(dropdown, ticks.get(0));
        // Read again after the tap, since the tap may rebuild the rows.
        ticks = all(dropdown, ImageToggleButton.class, new ArrayList<ImageToggleButton>());
        // Five ticks: the select-all plus four channel rows.
        assertEquals(5, ticks.size());
        for (ImageToggleButton row : ticks.subList(1, ticks.size())) {
            // Each channel's tick must now show the tick_off drawable.
            assertEquals(R.drawable.tick_off, org.robolectric.Shadows.shadowOf(row.getDrawable()).getCreatedFromResId());
        }
    }
}
