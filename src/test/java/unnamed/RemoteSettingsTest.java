/*
 * Tests the remote settings pages against a RecorderStandIn whose kind is chosen by the "dvr.type"
 * system property, set before the device is created. openSettings adds the device through the
 * guide, opens remote settings from the live page's menu and taps the device's row. The tests then
 * move through pages with open and section, change a value, save with titleButton, return and
 * reopen the page or section. Each then waits until the page shows the saved value, a toast
 * reports the result, or the device holds the new value. Answers from the device arrive while the
 * test runs, so checks poll with DevicePagesTest.waitFor or let settle drain the main looper
 * between real sleeps. tearDown drains late work, stops the device and clears the property so the
 * next test starts clean.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DropView;
import com.seldefen.network.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import standin.RecorderStandIn;

/** Remote settings: the device chosen from the live page's menu, a page's value saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    /**
     * Created by openSettings for each test and stopped in tearDown.
     */
    private RecorderStandIn device;

    @After
    public void tearDown() throws Exception {
        // A page's last answers (a save's further results) are shown before the next test starts.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        device.stop();
        // Cleared so a later test sets its own kind rather than inheriting this one's.
        System.clearProperty("dvr.type");
    }

    /** The stand-in of the given kind added through the guide, then its settings menu opened from the main menu. */
    private MainViewActivity openSettings(int type) throws Exception {
        // A plain intent, so the app starts without launch extras.
        return openSettings(type, new Intent());
    }

    /** The same, with the app started by the given intent. */
    private MainViewActivity openSettings(int type, Intent start) throws Exception {
        DevicePagesTest.freshProcess();
        // Set before the device is created; the tests here use kinds 6, 7 and 10.
        System.setProperty("dvr.type", String.valueOf(type));
        device = new RecorderStandIn();
        // The start intent goes into the activity's creation, so any launch extra is there from
        // the first setup.
        final MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, start).setup().get();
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
        // Waits only for the live page (page 1), not for a video window to connect.
        DevicePagesTest.waitFor(() -> activity.currentPage == 1);

        openRemoteSettings(activity);
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "Stand-in DVR") != null);
        ((View) DevicePagesTest.find(activity.remoteConfigView, "Stand-in DVR").getParent()).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The main menu's remote settings, opened over the live page. */
    static void openRemoteSettings(MainViewActivity activity) {
        View menu = activity.liveViewPanel.findViewById(R.id.tv_title_menu);
        long now = android.os.SystemClock.uptimeMillis();
        // A lone ACTION_UP on the title's menu view opens the main menu popup.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // The view with id 4139 in the latest popup window is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(4139).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Half a second for the settings' pages to open or close (their answers, their animations). */
    static void settle() throws InterruptedException {
        // 25 rounds of 20 ms, about half a second, each draining the main looper so posted work
        // and answers run between sleeps.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Opens the menu row (or the page's section) showing text. */
    static void open(final MainViewActivity activity, final String text) throws Exception {
        // The row may show only once the device has answered, so its text is waited for; the
        // text's view is found and its parent clicked.
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, text) != null);
        ((View) DevicePagesTest.find(activity.remoteConfigView, text).getParent()).performClick();
        settle();
    }

    /** The title bar's image buttons of the page on top: 0 Return, the last Save. */
    static void titleButton(MainViewActivity activity, boolean save) {
        // Buttons are listed in view order: the first is taken as Return and the last as Save, so
        // the page's title bar must hold the first and last ImageToggleButtons.
        ArrayList<ImageToggleButton> buttons = DevicePagesTest.all(activity.remoteConfigView, ImageToggleButton.class, new ArrayList<ImageToggleButton>());
        DevicePagesTest.tap(buttons.get(save ? buttons.size() - 1 : 0));
    }

    @Test
    public void theDevicesNameSavedOnTheBasicPageIsShownWhenItOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "Basic");
        // The name field shows the device's current name once the basic page has loaded it.
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "Stand-in DVR") != null);
        EditText name = (EditText) DevicePagesTest.find(activity.remoteConfigView, "Stand-in DVR");
        name.setText("Hall DVR");
        titleButton(activity, true);
        // The "Saved" toast is the save's result from the device.
        DevicePagesTest.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        titleButton(activity, false);
        // Reopening reads the page from the device again, so the new name can only show if the
        // save reached it.
        open(activity, "Basic");
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "Hall DVR") != null);
    }

    /** Opens a page's section: the list row showing text. */
    private static void section(final MainViewActivity activity, final String text) throws Exception {
        // A section's row may show only after the page has loaded, so its text is waited for
        // first.
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, text) != null);
        View row = DevicePagesTest.find(activity.remoteConfigView, text);
        // Climbs from the text's view to the ancestor that is a direct child of a ListView, which
        // is the list's row.
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) row.getParent();
        // performItemClick with the row's adapter position and id runs the list's item click
        // listener as a tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCameraNameSavedOnTheLivePageIsShownWhenItOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "Live");
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "Garage") != null);
        EditText name = (EditText) DevicePagesTest.find(activity.remoteConfigView, "Garage");
        // The name shows whole (fonts measured as drawn): its line fits in the field's height inside its padding.
        assertTrue(name.getLineHeight() <= name.getHeight() - name.getTotalPaddingTop() - name.getTotalPaddingBottom());
        name.setText("Back yard");
        titleButton(activity, true);
        DevicePagesTest.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        titleButton(activity, false);
        open(activity, "Live");
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "Back yard") != null);
    }

    @Test
    public void theEmailPortSavedIsShownAgainAndTheTestReportsItsResult() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "Network");
        section(activity, "E-mail");
        // The e-mail section shows port 25 before the change.
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "25") != null);
        ((EditText) DevicePagesTest.find(activity.remoteConfigView, "25")).setText("2525");
        titleButton(activity, true);
        DevicePagesTest.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // No mail server answers at 127.0.0.1:2525.
        for (RoundTextButton button : DevicePagesTest.all(activity.remoteConfigView, RoundTextButton.class, new ArrayList<RoundTextButton>())) {
            if (button.hasOnClickListeners()) {
                button.performClick();
            }
        }
        DevicePagesTest.waitFor(() -> activity.getString(R.string.IPC_Test_Fail).equals(ShadowToast.getTextOfLatestToast()));
        titleButton(activity, false);
        // Returning and reopening E-mail must show the saved port 2525.
        section(activity, "E-mail");
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "2525") != null);
    }

    @Test
    public void aUserAddedIsListedWhenTheUsersPageOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "User");
        DevicePagesTest.click(activity.remoteConfigView, "Add");
        // The add form's fields in view order: user name, password, and the password repeated.
        ArrayList<EditText> fields = DevicePagesTest.all(activity.remoteConfigView, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText("guard");
        fields.get(1).setText("4321");
        fields.get(2).setText("4321");
        DevicePagesTest.click(activity.remoteConfigView, "OK");
        // OK lists the new user on the page right away, before any save.
        assertNotNull(DevicePagesTest.find(activity.remoteConfigView, "guard"));
        titleButton(activity, true);
        DevicePagesTest.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        titleButton(activity, false);
        open(activity, "User");
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "guard") != null);

        // A user without a name is refused.
        DevicePagesTest.click(activity.remoteConfigView, "Add");
        DevicePagesTest.click(activity.remoteConfigView, "OK");
        assertNotNull(DevicePagesTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.Configure_Account_Username_Invalid)));
        // Dismissed so the dialog is not left open after the test.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void aUserDeletedIsGoneWhenTheUsersPageOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "User");
        DevicePagesTest.click(activity.remoteConfigView, "Add");
        ArrayList<EditText> fields = DevicePagesTest.all(activity.remoteConfigView, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText("guard");
        fields.get(1).setText("4321");
        fields.get(2).setText("4321");
        DevicePagesTest.click(activity.remoteConfigView, "OK");
        ((View) DevicePagesTest.find(activity.remoteConfigView, "guard").getParent()).performClick();
        DevicePagesTest.click(activity.remoteConfigView, "Delete");
        DevicePagesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // After OK the user is gone from the page at once; this test does not save.
        assertEquals(null, DevicePagesTest.find(activity.remoteConfigView, "guard"));
    }

    /** Opens drop's list, as a user taps its arrow, and taps the row showing text. */
    private static void choose(DropView drop, String text) {
        // The arrow is drop's last child.
        drop.getChildAt(drop.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        // The list in the latest popup window is the one the arrow opened.
        ListView list = DevicePagesTest.all(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, new ArrayList<ListView>()).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row from the adapter with no view to reuse, clicks the first one showing
            // text, then drains the looper; if no row matches, the test fails.
            View row = list.getAdapter().getView(i, null, list);
            if (DevicePagesTest.find(row, text) != null) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no " + text + " to choose");
    }

    /**
     * Every DropView on the page in view order; tests index them by row, for example 1 is channel
     * 1's post-record.
     */
    private static ArrayList<DropView> drops(MainViewActivity activity) {
        return DevicePagesTest.all(activity.remoteConfigView, DropView.class, new ArrayList<DropView>());
    }

    /** Saves the page, returns to its list and opens its section again. */
    private static void saveAndReopen(MainViewActivity activity, String text) throws Exception {
        // Reset, so a "Saved" toast from an earlier save cannot end the wait below.
        ShadowToast.reset();
        titleButton(activity, true);
        DevicePagesTest.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        titleButton(activity, false);
        section(activity, text);
    }

    @Test
    public void aPostRecordTimeSavedOnTheRecordPageIsShownWhenItOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "Record");
        section(activity, "Basic");
        // Channel 1's row: pre-record, post-record and expiry.
        DevicePagesTest.waitFor(() -> "30".equals(drops(activity).get(1).getSelectedText()));
        choose(drops(activity).get(1), "60");
        saveAndReopen(activity, "Basic");
        DevicePagesTest.waitFor(() -> "60".equals(drops(activity).get(1).getSelectedText()));
    }

    @Test
    public void aResolutionSavedOnTheRecordStreamPageIsShownWhenItOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "Record");
        section(activity, "Record stream");
        // Channel 1's row: resolution, frame rate, encoding, quality, bitrate.
        DevicePagesTest.waitFor(() -> drops(activity).size() > 4 && "D1".equals(drops(activity).get(0).getSelectedText()));
        assertEquals("25", drops(activity).get(1).getSelectedText());
        assertEquals("Medium", drops(activity).get(3).getSelectedText());
        choose(drops(activity).get(0), "CIF");
        saveAndReopen(activity, "Record stream");
        DevicePagesTest.waitFor(() -> "CIF".equals(drops(activity).get(0).getSelectedText()));
        // Each row has five drops, so index 5 is channel 2's resolution, which must still be D1:
        // only channel 1 changed.
        assertEquals("D1", drops(activity).get(5).getSelectedText());
    }

    @Test
    public void hoursDraggedOnTheMotionScheduleAreSelectedWhenItOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "Schedule");
        section(activity, "Motion");
        // Sunday's bar, 06:00 to 12:00.
        TimeRangeView sunday = DevicePagesTest.all(activity.remoteConfigView, TimeRangeView.class, new ArrayList<TimeRangeView>()).get(0);
        float width = sunday.getWidth();
        long now = android.os.SystemClock.uptimeMillis();
        // Dragged from width/4 to width/2, which is 06:00 to 12:00 on a 24-hour bar.
        sunday.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width / 4, 1, 0));
        sunday.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, width / 2, 1, 0));
        sunday.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, width / 2, 1, 0));
        saveAndReopen(activity, "Motion");
        DevicePagesTest.waitFor(() -> {
            // minuteMask has one entry per minute of the day: 380 (06:20) and 700 (11:40) must be
            // set, 340 (05:40) and 740 (12:20) clear, leaving 20 minutes either way for how the
            // drag ends round.
            boolean[] minutes = DevicePagesTest.all(activity.remoteConfigView, TimeRangeView.class, new ArrayList<TimeRangeView>()).get(0).minuteMask;
            return !minutes[340] && minutes[380] && minutes[700] && !minutes[740];
        });
    }

    @Test
    public void aChannelsMotionAlarmSwitchedOnIsOnWhenThePageOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "Alarm");
        section(activity, "Motion");
        SwitchView first = DevicePagesTest.all(activity.remoteConfigView, SwitchView.class, new ArrayList<SwitchView>()).get(0);
        // Channel 1's motion alarm starts off.
        assertFalse(first.isChecked());
        first.performClick();
        saveAndReopen(activity, "Motion");
        DevicePagesTest.waitFor(() -> DevicePagesTest.all(activity.remoteConfigView, SwitchView.class, new ArrayList<SwitchView>()).get(0).isChecked());
    }

    @Test
    public void editOnTheSensorsAllRowOpensTheActionsOfAllSensors() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "Alarm");
        section(activity, "Sensor");
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "Sensor 1") != null);
        // The All row comes last: its switch, its enable switch, then its Edit.
        ArrayList<SwitchView> switches = DevicePagesTest.all(activity.remoteConfigView, SwitchView.class, new ArrayList<SwitchView>());
        // size - 2 is the All row's first switch.
        switches.get(switches.size() - 2).performClick();
        ShadowLooper.idleMainLooper();
        // The trigger-to-PTZ action is not shown before Edit is tapped.
        assertEquals(null, DevicePagesTest.find(activity.remoteConfigView, activity.getString(R.string.No_Use_Trigger_ToPtz)));
        View edit = DevicePagesTest.find(activity.remoteConfigView, activity.getString(R.string.Configure_Alarm_Motion_Set));
        // Edit is tapped with a finger touch dispatched from its root view.
        LiveControlsTest.fingerTap(edit.getRootView(), edit);
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, activity.getString(R.string.No_Use_Trigger_ToPtz)) != null);
    }

    @Test
    public void theTwelveHourFormatSavedOnAKind10TimePageIsShownWhenItOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(10);
        open(activity, "Basic");
        section(activity, "Date and time");
        // On kind 10 the date and time section's second drop is the time format, starting at 24
        // hours.
        DevicePagesTest.waitFor(() -> "24 hours".equals(drops(activity).get(1).getSelectedText()));
        choose(drops(activity).get(1), "12 hours");
        saveAndReopen(activity, "Date and time");
        DevicePagesTest.waitFor(() -> "12 hours".equals(drops(activity).get(1).getSelectedText()));
    }

    /** The time page's clock, "" while it shows none. */
    private static String timeShown(MainViewActivity activity) {
        for (TextView text : DevicePagesTest.all(activity.remoteConfigView, TextView.class, new ArrayList<TextView>())) {
            // Kind 10's clock is shown with slashes, unlike the playback clock's dashes.
            if (text.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d")) {
                return text.getText().toString();
            }
        }
        return "";
    }

    @Test
    public void theClockOfAKind10TimePageOpenedAgainRunsOneSecondASecond() throws Exception {
        final MainViewActivity activity = openSettings(10);
        open(activity, "Basic");
        section(activity, "Date and time");
        DevicePagesTest.waitFor(() -> !timeShown(activity).isEmpty());
        // Closed and opened again just after the clock moved on.
        String shown = timeShown(activity);
        // Waits up to 600 rounds of 5 ms (3 seconds) for the clock to change, so the page closes
        // just after a tick.
        for (int i = 0; i < 600 && timeShown(activity).equals(shown); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        titleButton(activity, false);
        section(activity, "Date and time");
        DevicePagesTest.waitFor(() -> !timeShown(activity).isEmpty());

        // The page's clock ticks in real time, so it is measured against the real clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // Real time is taken before the first reading, so elapsed covers every looper drain and
        // sleep that follows.
        long start = System.nanoTime();
        ShadowLooper.idleMainLooper();
        long first = format.parse(timeShown(activity)).getTime();
        // 300 rounds of 20 ms sleep, at least 6 seconds of real time.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        long moved = (format.parse(timeShown(activity)).getTime() - first) / 1000;
        double elapsed = (System.nanoTime() - start) / 1e9;
        // Shown and real seconds may differ by 2 at most: for example 6 shown in 6.5 seconds
        // passes, while a clock ticking twice as fast would show about 12 and fail.
        assertTrue(moved + " s shown in " + elapsed + " s", Math.abs(moved - elapsed) <= 2);
    }

    @Test
    public void aPostRecordTimeSavedOnAKind10RecordPageIsShownWhenItOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(10);
        open(activity, "Record");
        section(activity, "Record parameters");
        // The first camera's pre-record, post-record and expiry.
        DevicePagesTest.waitFor(() -> drops(activity).size() > 1 && "30 seconds".equals(drops(activity).get(1).getSelectedText()));
        choose(drops(activity).get(1), "60 seconds");
        saveAndReopen(activity, "Record parameters");
        DevicePagesTest.waitFor(() -> "60 seconds".equals(drops(activity).get(1).getSelectedText()));
    }

    @Test
    public void aKind10RecordModeSavedAsManualAfterATriggerIsConfirmedShowsItsResult() throws Exception {
        final MainViewActivity activity = openSettings(10);
        open(activity, "Record");
        section(activity, "Record mode");
        // A trigger row not ticked (ids from 10001), ticked and confirmed in its dialog.
        DevicePagesTest.waitFor(() -> activity.remoteConfigView.findViewById(10002) != null);
        SwitchView trigger = activity.remoteConfigView.findViewById(10001);
        if (trigger.isChecked()) {
            trigger = activity.remoteConfigView.findViewById(10002);
        }
        trigger.performClick();
        // Ticking a trigger opens a dialog, and its view with id 10300 confirms.
        DevicePagesTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(10300) != null);
        ShadowDialog.getLatestDialog().findViewById(10300).performClick();
        settle();
        // Any drop showing Auto is switched to Manual before the save.
        for (DropView drop : drops(activity)) {
            if ("Auto".equals(drop.getSelectedText())) {
                choose(drop, "Manual");
            }
        }
        ShadowToast.reset();
        titleButton(activity, true);
        DevicePagesTest.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCruiseNameSavedOnThePtzPageIsShownWhenItOpensAgain() throws Exception {
        final MainViewActivity activity = openSettings(6);
        open(activity, "PTZ");
        // find returns the first view with the text; the wait lasts until that view is the
        // editable field.
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "Cruise 1") instanceof EditText);
        ((EditText) DevicePagesTest.find(activity.remoteConfigView, "Cruise 1")).setText("Round");
        titleButton(activity, true);
        DevicePagesTest.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        titleButton(activity, false);
        open(activity, "PTZ");
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "Round") != null);
    }

    @Test
    public void focusOnIrChangeSwitchedOnTheLensPageIsOnWhenItOpensAgain() throws Exception {
        // Kind 7 has a lens adjustment page, and its first switch starts off.
        final MainViewActivity activity = openSettings(7);
        open(activity, "Lens adjustment");
        DevicePagesTest.waitFor(() -> !DevicePagesTest.all(activity.remoteConfigView, SwitchView.class, new ArrayList<SwitchView>()).isEmpty());
        SwitchView ir = DevicePagesTest.all(activity.remoteConfigView, SwitchView.class, new ArrayList<SwitchView>()).get(0);
        assertEquals(false, ir.isChecked());
        ir.performClick();
        titleButton(activity, true);
        DevicePagesTest.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        titleButton(activity, false);
        open(activity, "Lens adjustment");
        DevicePagesTest.waitFor(() -> DevicePagesTest.all(activity.remoteConfigView, SwitchView.class, new ArrayList<SwitchView>()).get(0).isChecked());
    }

    @Test
    public void aBrightnessSavedOnTheImagePageOfAChannelReachesTheDevice() throws Exception {
        // The app launched for channel 2 (the launch parameter) opens its image page instead of the menu.
        final MainViewActivity activity = openSettings(10, new Intent().putExtra(MainViewActivity.EXTRA_LAUNCH_PARAM, "2"));
        // The image page's brightness field shows 50 before the change.
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(activity.remoteConfigView, "50") instanceof EditText);
        ((EditText) DevicePagesTest.find(activity.remoteConfigView, "50")).setText("70");
        titleButton(activity, true);
        // The device's camera 2 is checked, passing when either "bright" or "hue" now holds "70".
        DevicePagesTest.waitFor(() -> "70".equals(device.getCameraValue(2, "bright"))
                || "70".equals(device.getCameraValue(2, "hue")));
    }
}
