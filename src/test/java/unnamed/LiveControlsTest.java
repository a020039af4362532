/*
 * Robolectric tests that tap the live page's controls and check that each command reaches a
 * RecorderStandIn device created per test. startWithDevice sets the system properties the device
 * is built with (channel names, type, and in one test firmware), goes through the guide to add it,
 * then selectFirstWindow waits for the live page to play and selects the first window. The helpers
 * send touches or clicks and run the main looper; the tests then poll with DevicePagesTest.waitFor
 * until the device reports the expected PTZ code, preset, cruise, talk bytes, camera value,
 * alarm-out mask, lens action or stream index. tearDown stops the device and clears the
 * properties, so each test starts only from its own settings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.concurrent.TimeUnit;

import standin.RecorderStandIn;

/** The live page's controls on a one-channel device: PTZ, talk and the alarm outputs, as the user taps. */
@RunWith(RobolectricTestRunner.class)
public class LiveControlsTest {
    /**
     * The current test's device, assigned by startWithDevice and stopped in tearDown.
     */
    private RecorderStandIn device;

    @After
    public void tearDown() throws Exception {
        device.stop();
        // Cleared so that a value set by one test, such as firmware "3.0", does not reach the next
        // one.
        System.clearProperty("dvr.channels");
        System.clearProperty("dvr.type");
        System.clearProperty("dvr.firmware");
    }

    /** The stand-in (one channel, of the given type) added through the guide and previewed in one window. */
    private MainViewActivity startWithDevice(int type) throws Exception {
        DevicePagesTest.freshProcess();
        // The properties are set before the RecorderStandIn is constructed; one name here means
        // one channel.
        System.setProperty("dvr.channels", "Front door");
        System.setProperty("dvr.type", String.valueOf(type));
        device = new RecorderStandIn();
        final MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Skip, start and the agreement are clicked in the order the guide shows them.
        DevicePagesTest.click(activity.rootLayout, activity.getString(R.string.Guide_Skip));
        DevicePagesTest.click(activity.rootLayout, activity.getString(R.string.Guide_Start_Experience));
        DevicePagesTest.click(activity.rootLayout, activity.getString(R.string.Log_Crash_UserAgrement_Agrement));
        // The fields are taken in order as address, name, user and password; the name "Shop"
        // reappears later as "Shop - CH 1".
        ArrayList<EditText> fields = DevicePagesTest.all(activity.guideView, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText(device.getAddress());
        fields.get(1).setText("Shop");
        fields.get(2).setText("admin");
        fields.get(3).setText("123456");
        ArrayList<RoundTextButton> buttons = DevicePagesTest.all(activity.guideView, RoundTextButton.class, new ArrayList<RoundTextButton>());
        // The last RoundTextButton of the guide is the one that adds the device.
        buttons.get(buttons.size() - 1).performClick();
        selectFirstWindow(activity);
        return activity;
    }

    /** Once the device added plays on the live page, a tap on the first window's picture selects it and shows its buttons. */
    static void selectFirstWindow(final MainViewActivity activity) throws Exception {
        // Both conditions are needed: the live page (currentPage 1) and a server client on the
        // first window mean the channel is connected before it is tapped.
        DevicePagesTest.waitFor(() -> activity.currentPage == 1
                && DevicePagesTest.all(activity.liveViewPanel, VideoView.class, new ArrayList<VideoView>()).get(0).getServerClient() != null);
        VideoView window = DevicePagesTest.all(activity.liveViewPanel, VideoView.class, new ArrayList<VideoView>()).get(0);
        long now = android.os.SystemClock.uptimeMillis();
        // A press and release at the window's centre.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, window.getWidth() / 2, window.getHeight() / 2, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, window.getWidth() / 2, window.getHeight() / 2, 0));
        // Delayed tasks run too, so a tap handled after a delay has finished before the caller
        // goes on.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /** A finger's tap on control: a touch sent to root (its window's or popup's) at the control's place. */
    static void fingerTap(View root, View control) {
        // Both positions are in window coordinates; their difference places the control within
        // root.
        int[] at = new int[2];
        int[] origin = new int[2];
        control.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        // A control at (120, 300) of 80 by 40 in a root at (0, 100) gives x = 120 + 40 = 160 and y
        // = 200 + 20 = 220.
        float x = at[0] - origin[0] + control.getWidth() / 2f;
        float y = at[1] - origin[1] + control.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // The touch goes to root, so the view tree routes it to whatever lies at that point, as
        // for a real finger.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    static void touch(View view, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        // Press and release are sent by separate calls, so a test can wait between them while a
        // key is held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the button of the window's row (0 PTZ, 1 colour, 2 alarm outputs, 3 clarity), found by
     * the PTZ button's art; the row, hidden a while after the window was tapped, shows again with
     * a tap on the window.
     */
    private static void tapRow(MainViewActivity activity, int index) {
        // At most two looks for the row: if the first finds nothing, the window is tapped and the
        // row is searched again.
        for (int tries = 0; tries < 2; tries++) {
            for (TextView text : DevicePagesTest.all(activity.liveViewPanel, TextView.class, new ArrayList<TextView>())) {
                // The row is found by the PTZ button's background art, not by an id.
                if (text.getBackground() != null && shadowOf(text.getBackground()).getCreatedFromResId() == R.drawable.ptz_white_with_shadow) {
                    // The row's buttons are children of the PTZ button's grandparent: index 0
                    // takes child 3, 1 child 6, 2 child 4 and 3 child 2.
                    DevicePagesTest.tap(((android.view.ViewGroup) text.getParent().getParent()).getChildAt(new int[] {3, 6, 4, 2}[index]));
                    return;
                }
            }
            // A second apart, so that the window does not take the tap as a double tap; the row
            // shows at once, and the button is tapped before it hides again.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            View window = DevicePagesTest.all(activity.liveViewPanel, VideoView.class, new ArrayList<VideoView>()).get(0);
            long now = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        // The row did not show after the tap on the window either.
        throw new AssertionError("no PTZ button");
    }

    @Test
    public void aPtzDirectionKeySendsItsCommand() throws Exception {
        // Type 6 of the device.
        MainViewActivity activity = startWithDevice(6);
        tapRow(activity, 0);
        ShadowLooper.idleMainLooper();
        // The right arrow key is found by its text.
        View right = DevicePagesTest.find(activity.liveViewPanel, "\u25B6");
        touch(right, MotionEvent.ACTION_DOWN);
        // Code 4 is sent while the key is held; the release sends 0.
        DevicePagesTest.waitFor(() -> device.getLastPtzCode() == 4);
        touch(right, MotionEvent.ACTION_UP);
        DevicePagesTest.waitFor(() -> device.getLastPtzCode() == 0);
    }

    @Test
    public void onAKind10DeviceThePtzLensKeysPresetsAndCruisesReachTheDevice() throws Exception {
        // Type 10, whose PTZ panel adds lens, preset and cruise tabs.
        MainViewActivity activity = startWithDevice(10);
        tapRow(activity, 0);
        ShadowLooper.idleMainLooper();
        View plus = DevicePagesTest.find(activity.liveViewPanel, "+");
        touch(plus, MotionEvent.ACTION_DOWN);
        // Holding "+" sends code 12; letting go sends 0.
        DevicePagesTest.waitFor(() -> device.getLastPtzCode() == 12);
        touch(plus, MotionEvent.ACTION_UP);
        DevicePagesTest.waitFor(() -> device.getLastPtzCode() == 0);

        final PtzPanel ptz = DevicePagesTest.all(activity.liveViewPanel, PtzPanel.class, new ArrayList<PtzPanel>()).get(0);
        ArrayList<ImageToggleButton> tabs = DevicePagesTest.all(ptz, ImageToggleButton.class, new ArrayList<ImageToggleButton>());
        // The tabs: zoom, focus, iris, presets, cruises, close.
        touch(tabs.get(3), MotionEvent.ACTION_DOWN);
        // The presets tab lists names read from the device, so the test waits for "Door" to
        // appear.
        touch(tabs.get(3), MotionEvent.ACTION_UP);
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(ptz, "Door") != null);
        ((View) DevicePagesTest.find(ptz, "Door").getParent()).performClick();
        // The tapped preset row has reached the device as a preset call.
        DevicePagesTest.waitFor(() -> device.getCalledPreset(1) == 1);

        touch(tabs.get(4), MotionEvent.ACTION_DOWN);
        touch(tabs.get(4), MotionEvent.ACTION_UP);
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(ptz, "Cruise 1") != null);
        ((View) DevicePagesTest.find(ptz, "Cruise 1").getParent()).performClick();
        // The cruise bar's run button (its stop button follows).
        DevicePagesTest.all(ptz, android.widget.Button.class, new ArrayList<android.widget.Button>()).get(0).performClick();
        // The run button has started cruise 1 on the device.
        DevicePagesTest.waitFor(() -> device.getRunningCruise(1) == 0);
    }

    @Test
    public void talkSendsTheMicrophoneWhileTheButtonIsHeldAndPlaysTheDevice() throws Exception {
        MainViewActivity activity = startWithDevice(6);
        // The talk button opens a popup, taken as the application's latest one.
        activity.liveViewPanel.findViewById(R.id.iv_bottom_talk).performClick();
        ShadowLooper.idleMainLooper();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TalkControlView talk = DevicePagesTest.all(panel, TalkControlView.class, new ArrayList<TalkControlView>()).get(0);
        // The second Button of the talk control is held to speak.
        android.widget.Button press = DevicePagesTest.all(talk, android.widget.Button.class, new ArrayList<android.widget.Button>()).get(1);
        touch(press, MotionEvent.ACTION_DOWN);
        // Microphone bytes reach the device only while the button is down.
        DevicePagesTest.waitFor(() -> device.getTalkBytes() > 0);
        touch(press, MotionEvent.ACTION_UP);
        // A one-element array lets the listener's lambda add to the count.
        final int[] played = {0};
        // Registered after the release, so it counts only audio played back from the device.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played[0] += audio.length);
        DevicePagesTest.waitFor(() -> played[0] > 0);
    }

    @Test
    public void theAudioButtonPlaysTheWindowsChannelUntilItIsTurnedOff() throws Exception {
        MainViewActivity activity = startWithDevice(6);
        final int[] played = {0};
        // Registered before the audio is turned on, so the first samples are counted.
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played[0] += audio.length);
        View audioButton = activity.liveViewPanel.findViewById(R.id.iv_bottom_audio);
        audioButton.performClick();
        DevicePagesTest.waitFor(() -> played[0] > 0);
        // The second click turns the audio off; after half a second of real time the count must
        // not have grown.
        audioButton.performClick();
        int heard = played[0];
        Thread.sleep(500);
        assertEquals(heard, played[0]);
    }

    @Test
    public void aSavedColourIsShownWhenThePanelOpensAgain() throws Exception {
        final MainViewActivity activity = startWithDevice(6);
        tapRow(activity, 1);
        final SeekBarView slider = DevicePagesTest.all(activity.liveViewPanel, SeekBarView.class, new ArrayList<SeekBarView>()).get(0);
        // A maximum above zero shows the slider has its range, which is needed before the drag
        // means anything.
        DevicePagesTest.waitFor(() -> slider.getMax() > 0);
        dragQuarter(slider);
        final int set = slider.getProgress();
        assertTrue(set > 0);
        // The value is saved before the panel closes.
        DevicePagesTest.click(activity.liveViewPanel, activity.getString(R.string.Configure_Alarm_AreaSet_Save));

        // A tap on the open row's button closes the panel; the next one opens it again, and the
        // slider must then show the saved value.
        tapRow(activity, 1);
        assertTrue(!slider.isShown());
        tapRow(activity, 1);
        DevicePagesTest.waitFor(() -> slider.getMax() > 0 && slider.getProgress() == set);
    }

    /** Drags the slider's thumb a quarter of its track from its start. */
    private static void dragQuarter(SeekBarView slider) {
        // The thumb is the slider's second child.
        View thumb = slider.getChildAt(1);
        long now = android.os.SystemClock.uptimeMillis();
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 5, 0));
        // The thumb moves from x 0 to a quarter of the track: a track of 400 ends the drag at 100.
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, slider.trackLength / 4, 5, 0));
        thumb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slider.trackLength / 4, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The image settings' slider shown (its mode's), and the item of their mode menu (brightness, hue, saturation, contrast). */
    private static SeekBarView slider(ColorConfigView panel) {
        // Only the first SeekBarView is taken, the one for the mode shown.
        return DevicePagesTest.all(panel, SeekBarView.class, new ArrayList<SeekBarView>()).get(0);
    }

    private static void mode(ColorConfigView panel, int item) {
        // item indexes the mode menu's ImageViews in the order given above.
        DevicePagesTest.all(DevicePagesTest.all(panel, ModeMenuView.class, new ArrayList<ModeMenuView>()).get(0),
                ImageView.class, new ArrayList<ImageView>()).get(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void twoImageSettingsOfAKind10ChannelReachTheDeviceAndShowWhenThePanelOpensAgain() throws Exception {
        final MainViewActivity activity = startWithDevice(10);
        tapRow(activity, 1);
        final ColorConfigView panel = DevicePagesTest.all(activity.liveViewPanel, ColorConfigView.class, new ArrayList<ColorConfigView>()).get(0);
        DevicePagesTest.waitFor(() -> !DevicePagesTest.all(panel, SeekBarView.class, new ArrayList<SeekBarView>()).isEmpty());
        dragQuarter(slider(panel));
        // The wait ends only once brightness differs from "50", so a drag that lands on 50 never
        // ends it.
        DevicePagesTest.waitFor(() -> !"50".equals(device.getCameraValue(1, "bright")));
        // Item 3 is contrast.
        mode(panel, 3);
        dragQuarter(slider(panel));
        DevicePagesTest.waitFor(() -> !"50".equals(device.getCameraValue(1, "contrast")));

        // Off closes the panel; opened again it shows the device's values.
        DevicePagesTest.click(panel, activity.getString(R.string.PushConfig_Closed));
        // Off hides the panel.
        assertTrue(!panel.isShown());
        tapRow(activity, 1);
        // Opened again, the slider must show the brightness the device holds.
        DevicePagesTest.waitFor(() -> String.valueOf(slider(panel).getProgress()).equals(device.getCameraValue(1, "bright")));
        mode(panel, 3);
        // Contrast is compared right after the mode switch, with no wait.
        assertEquals(device.getCameraValue(1, "contrast"), String.valueOf(slider(panel).getProgress()));
    }

    @Test
    public void anAlarmOutputSwitchedOnIsOnInTheDevice() throws Exception {
        MainViewActivity activity = startWithDevice(10);
        tapRow(activity, 2);
        // The popup and its Trigger text must both be there before the tap.
        DevicePagesTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && DevicePagesTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                        activity.getString(R.string.LIVEVIEW_ALARMOUT_TRIGGER)) != null);
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup has a window of its own, so the touch goes to its content's root view.
        fingerTap(list.getRootView(), DevicePagesTest.find(list, activity.getString(R.string.LIVEVIEW_ALARMOUT_TRIGGER)));
        // Any bit set in the mask means an output is on.
        DevicePagesTest.waitFor(() -> device.getAlarmOutMask() != 0);
    }

    /** The alarm outputs' popup opened from the window's row; its content once it lists the outputs. */
    private static View openAlarmOuts(MainViewActivity activity) throws Exception {
        tapRow(activity, 2);
        // Listing "Alarm out 2" shows that the outputs are loaded and the rows can be searched.
        DevicePagesTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && DevicePagesTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Alarm out 2") != null);
        // The popup's content, where callers look for rows by name.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void clearSwitchesOffEveryTickedAlarmOutput() throws Exception {
        MainViewActivity activity = startWithDevice(10);
        // Outputs 1 and 2 switched on by their rows' toggles (each closes the popup), then both ticked.
        for (String name : new String[] {"Alarm out 1", "Alarm out 2"}) {
            // Each pass opens the popup again, because a Trigger closes it.
            DevicePagesTest.click((View) DevicePagesTest.find(openAlarmOuts(activity), name).getParent(),
                    activity.getString(R.string.LIVEVIEW_ALARMOUT_TRIGGER));
        }
        // Mask 3 has the bits of outputs 1 and 2.
        DevicePagesTest.waitFor(() -> device.getAlarmOutMask() == 3);
        // Clear from a fresh popup switches both off together.
        DevicePagesTest.click(openAlarmOuts(activity), activity.getString(R.string.NO_Use_Clear));
        DevicePagesTest.waitFor(() -> device.getAlarmOutMask() == 0);
    }

    @Test
    public void anAlarmOutputRenamedIsListedByItsNewName() throws Exception {
        final MainViewActivity activity = startWithDevice(10);
        tapRow(activity, 2);
        DevicePagesTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && DevicePagesTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Alarm out 1") != null);
        // The first row's edit icon: the device's answer opens the rename dialog with the output's name.
        for (TextView icon : DevicePagesTest.all(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                TextView.class, new ArrayList<TextView>())) {
            // An edit icon is a TextView without id whose background is the edit art.
            if (icon.getId() == 0 && icon.getBackground() != null
                    && shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.devicemanager_edit) {
                touch(icon, MotionEvent.ACTION_DOWN);
                touch(icon, MotionEvent.ACTION_UP);
            }
        }
        // The dialog opens only after the device answers, so it is waited for.
        DevicePagesTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText name = DevicePagesTest.all(dialog, EditText.class, new ArrayList<EditText>()).get(0);
        // The dialog shows the output's present name.
        assertEquals("Alarm out 1", name.getText().toString());
        name.setText("Gate");
        DevicePagesTest.click(dialog, activity.getString(R.string.Configure_Alarm_Trigger_OK));

        // The popup opened again lists the output by its new name.
        tapRow(activity, 2);
        // The popup is built again, and the row now shows the new name.
        DevicePagesTest.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && DevicePagesTest.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Gate") != null);
    }

    /** A kind-7 device's outputs, listed by their names: a row's Trigger and Clear switch its output on and off. */
    @Test
    public void onAKind7DeviceTheAlarmOutputRowsTriggerAndClearTheirOutput() throws Exception {
        MainViewActivity activity = startWithDevice(7);
        // The row is the parent of the output's name label.
        View row = (View) DevicePagesTest.find(openAlarmOuts(activity), "Alarm out 2").getParent();
        fingerTap(row.getRootView(), DevicePagesTest.find(row, activity.getString(R.string.LIVEVIEW_ALARMOUT_TRIGGER)));
        // Output 2 alone gives mask 2, its own bit.
        DevicePagesTest.waitFor(() -> device.getAlarmOutMask() == 2);
        fingerTap(row.getRootView(), DevicePagesTest.find(row, activity.getString(R.string.NO_Use_Clear)));
        DevicePagesTest.waitFor(() -> device.getAlarmOutMask() == 0);
    }

    /** The lens tab (the colour panel's last) of a kind-7 device's window. */
    private ColorConfigView openLensTab() throws Exception {
        MainViewActivity activity = startWithDevice(7);
        tapRow(activity, 1);
        ColorConfigView panel = DevicePagesTest.all(activity.liveViewPanel, ColorConfigView.class, new ArrayList<ColorConfigView>()).get(0);
        // The lens tab has id 5 in the panel.
        View lensTab = panel.findViewById(5);
        // The tab is clicked only once it is enabled.
        DevicePagesTest.waitFor(lensTab::isEnabled);
        lensTab.performClick();
        ShadowLooper.idleMainLooper();
        return panel;
    }

    /** A kind-7 channel's lens tab: its keys move and stop the lens, its other controls reach the device. */
    @Test
    public void onAKind7DeviceTheLensTabsControlsReachTheDevice() throws Exception {
        ColorConfigView panel = openLensTab();
        // Zoom, then manual focus, whose + focuses far.
        for (int code : new int[] {12, 10}) {
            View plus = DevicePagesTest.find(panel, "+");
            touch(plus, MotionEvent.ACTION_DOWN);
            DevicePagesTest.waitFor(() -> device.getLastPtzCode() == code);
            touch(plus, MotionEvent.ACTION_UP);
            DevicePagesTest.waitFor(() -> device.getLastPtzCode() == 0);
            mode(panel, 2);
        }
        // Every ImageView with the one-key art is tapped; the device must then report lens action
        // 0.
        for (ImageView focus : DevicePagesTest.all(panel, ImageView.class, new ArrayList<ImageView>())) {
            if (focus.getDrawable() != null && shadowOf(focus.getDrawable()).getCreatedFromResId() == R.drawable.ipc_az_onkey) {
                DevicePagesTest.tap(focus);
            }
        }
        DevicePagesTest.waitFor(() -> device.getLensAction() == 0);
        // The IR switch on, then the reset (over HTTP: the firmware, V1.0.0, sorts after 4.0).
        mode(panel, 1);
        DevicePagesTest.all(panel, android.widget.RadioButton.class, new ArrayList<android.widget.RadioButton>()).get(0).performClick();
        // Item 3918's first value turns 1 when the IR switch goes on.
        DevicePagesTest.waitFor(() -> device.getSetItem(3918) != null && device.getSetItem(3918)[0] == 1);
        mode(panel, 3);
        // Item 3 is the reset, reported as lens action 4.
        DevicePagesTest.waitFor(() -> device.getLensAction() == 4);
    }

    @Test
    public void onAKind7DeviceWhoseFirmwareIsOlderThan4TheLensResetIsALensCommand() throws Exception {
        // Set before openLensTab builds the device, so the older firmware is in effect from the
        // start.
        System.setProperty("dvr.firmware", "3.0");
        ColorConfigView panel = openLensTab();
        mode(panel, 3);
        // With firmware 3.0 the reset must show up as the same lens action 4.
        DevicePagesTest.waitFor(() -> device.getLensAction() == 4);
    }

    @Test
    public void theClarityListMarksTheStreamTheWindowPlaysAndTheOnePickedPlaysInstead() throws Exception {
        MainViewActivity activity = startWithDevice(6);
        // At first the window plays stream 1.
        DevicePagesTest.waitFor(() -> device.getStreamIndex(1) == 1);
        // The list colours the playing stream's entry in this colour.
        int marked = activity.getResources().getColor(R.color.playback_list_video);
        try {
            tapRow(activity, 3);
            // While stream 1 plays, the low-clarity entry carries the mark.
            assertEquals(marked, ((TextView) DevicePagesTest.find(activity.liveViewPanel, activity.getString(R.string.LiveView_Low_Clearance))).getCurrentTextColor());
            ((View) DevicePagesTest.find(activity.liveViewPanel, activity.getString(R.string.LiveView_Very_Clear)).getParent()).performClick();
            // Picking very clear makes the window play stream 0.
            DevicePagesTest.waitFor(() -> device.getStreamIndex(1) == 0);

            tapRow(activity, 3);
            // Opened again, the list marks very clear.
            assertEquals(marked, ((TextView) DevicePagesTest.find(activity.liveViewPanel, activity.getString(R.string.LiveView_Very_Clear))).getCurrentTextColor());
        } finally {
            // ScreenMetrics.useRecordStream is shared static state; it is reset whatever the
            // outcome, so later tests start with false.
            ScreenMetrics.useRecordStream = false;
        }
    }

    @Test
    public void theMainStreamPickedPlaysAgainWhenTheRemoteSettingsAreLeft() throws Exception {
        final MainViewActivity activity = startWithDevice(6);
        DevicePagesTest.waitFor(() -> device.getStreamIndex(1) == 1);
        try {
            tapRow(activity, 3);
            ((View) DevicePagesTest.find(activity.liveViewPanel, activity.getString(R.string.LiveView_Very_Clear)).getParent()).performClick();
            DevicePagesTest.waitFor(() -> device.getStreamIndex(1) == 0);

            // The main menu's remote settings, the device's Basic page (the live streams close), then Return twice.
            RemoteSettingsTest.openRemoteSettings(activity);
            RemoteSettingsTest.open(activity, "Stand-in DVR");
            RemoteSettingsTest.open(activity, "Basic");
            // The window's picture, whose shown bitmap shows whether frames arrive.
            OverlayView picture = DevicePagesTest.all(activity.liveViewPanel, OverlayView.class, new ArrayList<OverlayView>()).get(0);
            // The bitmap shown while the live streams are closed.
            final android.graphics.Bitmap closed = picture.getShownBitmap();
            // Return twice to leave the Basic page and then the device's settings.
            for (int i = 0; i < 2; i++) {
                RemoteSettingsTest.titleButton(activity, false);
                RemoteSettingsTest.settle();
            }
            // A new bitmap means the live stream plays again.
            DevicePagesTest.waitFor(() -> picture.getShownBitmap() != closed);
            // The stream played again is the main one that was picked.
            assertEquals(0, device.getStreamIndex(1));
        } finally {
            ScreenMetrics.useRecordStream = false;
        }
    }

    /** The favourites list (More, then favourites) over the live page of activity. */
    static void openFavourites(MainViewActivity activity) {
        // More first, then the favourites row inside it.
        activity.liveViewPanel.findViewById(R.id.iv_bottom_more).performClick();
        ShadowLooper.idleMainLooper();
        activity.liveViewPanel.findViewById(R.id.rl_fav_item).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void channelsAddedToAFavouriteGroupAreListedAfterARestart() throws Exception {
        MainViewActivity activity = startWithDevice(6);
        openFavourites(activity);
        // The row of the first group (a tap adds the playing channels to it).
        View group = DevicePagesTest.find(activity.liveViewPanel, "Group 1( 0 )");
        ((View) group.getParent()).performClick();
        // The playing channels have been added to group 1.
        ShadowLooper.idleMainLooper();

        // A new DeviceManager and activity act as a restart, so the group must come from what was
        // saved.
        ScreenMetrics.deviceManager = new DeviceManager();
        final MainViewActivity restarted = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        openFavourites(restarted);
        // The group now counts one channel.
        View saved = DevicePagesTest.find(restarted.liveViewPanel, "Group 1( 1 )");
        // A long press opens the groups' editor, which lists the group's channel.
        ((View) saved.getParent()).performLongClick();
        ShadowLooper.idleMainLooper();
        FavoriteGroupEditView editor = DevicePagesTest.all(restarted.liveViewPanel, FavoriteGroupEditView.class,
                new ArrayList<FavoriteGroupEditView>()).get(0);
        // The entry joins the name typed in the guide and the channel number.
        DevicePagesTest.waitFor(() -> DevicePagesTest.find(editor, "Shop - CH 1") != null);
    }
}
