package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.DevicePagesTest.all;
import static unnamed.DevicePagesTest.click;
import static unnamed.DevicePagesTest.find;
import static unnamed.DevicePagesTest.waitFor;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.seldefen.network.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.PushStandIn;

/** The local settings and the help guide, opened from MainViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @Before
    public void setUp() {
        DevicePagesTest.freshProcess();
    }

    private static MainViewActivity startOnLocalSettings() {
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        activity.showView("", 3);
        activity.showLocalConfig();
        // The looper must settle first, or the page and its tip are not laid out yet for find to
        // see.
        settle();
        View tip = find(activity.rootLayout, activity.getString(R.string.Instant_Konw));
        // The tip does not always appear; find returns null then, so it is clicked only when
        // found.
        if (tip != null) {
            tip.performClick();
        }
        return activity;
    }

    /** The back key. */
    private static void back(MainViewActivity activity) {
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
    }

    /** Lets the pages' opening and closing animations run to their end. */
    private static void settle() {
        // Advances the main looper's clock by one second and runs every task that falls due by
        // then.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The on/off switch in the row labelled label: the TextView beside it whose tag is its state. */
    private static TextView switchOf(View root, String label) {
        // The row is the label's parent; an absent label makes find return null and this line
        // throw.
        View row = (View) find(root, label).getParent();
        // Returns the first TextView whose tag is a Boolean, so each row must hold only one such
        // view; null if there is none.
        for (TextView view : all(row, TextView.class, new ArrayList<TextView>())) {
            if (view.getTag() instanceof Boolean) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void aLocalSettingIsKeptAcrossRestarts() {
        MainViewActivity activity = startOnLocalSettings();
        String osd = activity.getString(R.string.LocalConfigure_OSD);
        assertEquals(Boolean.FALSE, switchOf(activity.rootLayout, osd).getTag());

        switchOf(activity.rootLayout, osd).performClick();
        back(activity);
        settle();
        // Clearing the static first means the assertion below holds only if the restarted activity
        // loads the value back from storage.
        ScreenMetrics.showChannelName = false;
        MainViewActivity restarted = startOnLocalSettings();
        assertTrue(ScreenMetrics.showChannelName);
        assertEquals(Boolean.TRUE, switchOf(restarted.rootLayout, osd).getTag());
    }

    @Test
    public void aNotificationMethodChangedInLocalSettingsIsKeptByThePushServerForThisPhone() throws Exception {
        PushStandIn push = new PushStandIn();
        try {
            SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(ScreenMetrics.appFolder, 0);
            // commit writes synchronously, so the activity built next reads this host and port.
            prefs.edit().putString("pushHost", "127.0.0.1").putInt("pushPort", push.getPort()).commit();
            MainViewActivity activity = startOnLocalSettings();
            waitFor(() -> push.getPhoneCount() == 1);
            ((View) find(activity.rootLayout, activity.getString(R.string.LocalConfig_Push_Notify)).getParent()).performClick();
            ShadowLooper.idleMainLooper();
            // The notification methods are listed in a dialog, so they are searched in its window,
            // not in rootLayout.
            View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((View) find(list, activity.getString(R.string.LocalConfig_Push_Notify_Sound)).getParent()).performClick();
            back(activity);
            String success = activity.getString(R.string.LocalConfigure_Modify_Notify_Success);
            // Leaving the page sends the change; the success toast marks that the server has
            // replied.
            waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(ScreenMetrics.switchOnValue, push.getMethod(prefs.getString("pushToken", "")));
        } finally {
            push.stop();
        }
    }

    @Test
    public void aGesturePasswordSetInLocalSettingsIsAskedAtTheNextStart() {
        MainViewActivity activity = startOnLocalSettings();
        ((View) find(activity.rootLayout, activity.getString(R.string.Local_Set_GesturePsw)).getParent()).performClick();
        ShadowLooper.idleMainLooper();
        all(activity.rootLayout, RoundTextButton.class, new ArrayList<RoundTextButton>()).get(0).performClick();
        ShadowLooper.idleMainLooper();
        // The same pattern is drawn twice, as entry and confirmation, before the lock is enabled.
        GestureLockTest.draw(activity.rootLayout, "0125");
        GestureLockTest.draw(activity.rootLayout, "0125");
        assertTrue(ScreenMetrics.gestureLockEnabled);

        // Built without a fresh setUp, so it sees the stored gesture and must show gestureView.
        MainViewActivity restarted = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        assertNotNull(restarted.gestureView);
        GestureLockTest.draw(restarted.gestureView, "0125");
        // The right pattern dismisses the lock, leaving gestureView null.
        assertNull(restarted.gestureView);
    }

    @Test
    public void helpShowsATopicsPageAndBackReturnsToItsHome() {
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        activity.showView("", 3);
        activity.showHelp();
        settle();
        String topic = activity.getString(R.string.LiveView_Device_Manager);
        ((View) find(activity.rootLayout, topic).getParent()).performClick();
        settle();
        // This text appears only on the topic's own page.
        assertNotNull(find(activity.rootLayout, activity.getString(R.string.ServerList_Click_ZoomIn_QRCode)));

        back(activity);
        settle();
        // Back shows the help home again, which holds this topic text, and removes the topic
        // page's text.
        assertNotNull(find(activity.rootLayout, activity.getString(R.string.Help_Sence_PushCfg)));
        assertNull(find(activity.rootLayout, activity.getString(R.string.ServerList_Click_ZoomIn_QRCode)));
    }
}
