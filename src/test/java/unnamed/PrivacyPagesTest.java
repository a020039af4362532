/*
 * Tests, under Robolectric, the user-experience agreement switch and the log upload page that
 * MainViewActivity opens through showPrivacy. setUp resets process state with
 * DevicePagesTest.freshProcess and points the "feedback.dir" system property at this test's
 * temporary folder, where the upload test looks for the file it expects to be sent. start builds a
 * new activity each time it is called; the switch test calls it again only to read what the first
 * activity stored. toggle finds the switch by the Boolean in its tag, not by id or text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.DevicePagesTest.all;
import static unnamed.DevicePagesTest.click;
import static unnamed.DevicePagesTest.find;
import static unnamed.DevicePagesTest.waitFor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.seldefen.network.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** The user-experience switch and the log upload, opened from MainViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {
    /**
     * JUnit's rule creates the folder before each test and deletes it afterwards, so each test's
     * upload count starts from an empty folder.
     */
    @Rule
    public TemporaryFolder uploads = new TemporaryFolder();

    @Before
    public void setUp() {
        DevicePagesTest.freshProcess();
        // Set again in every test because each test gets a different temporary folder path.
        System.setProperty("feedback.dir", uploads.getRoot().getPath());
    }

    /**
     * Builds and sets up a fresh activity, shows page 3, then drains the main looper so the work
     * posted during setup has run before a test looks at views.
     */
    private static MainViewActivity start() {
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        activity.showView("", 3);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The switch: a TextView whose tag is its state. */
    private static TextView toggle(View root) {
        // Walks the views in DevicePagesTest.all's order and returns the first TextView tagged
        // with a Boolean, or null when there is none.
        for (TextView view : all(root, TextView.class, new ArrayList<TextView>())) {
            if (view.getTag() instanceof Boolean) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void userExperienceSwitchAsksTheAgreementAndIsKept() {
        MainViewActivity activity = start();
        activity.showPrivacy(false);
        ShadowLooper.idleMainLooper();
        TextView toggle = toggle(activity.rootLayout);
        // The tag holds the switch's state, and it starts off.
        assertEquals(Boolean.FALSE, toggle.getTag());

        toggle.performClick();
        // Switching on asks for the agreement, and only its Agree button sets the tag to TRUE.
        click(activity.rootLayout, activity.getString(R.string.Log_Crash_UserAgrement_Agrement));
        assertEquals(Boolean.TRUE, toggle.getTag());
        // A newly started activity's preferences must hold the agreement, so the switch's state
        // was written to storage and not only to memory.
        assertTrue(start().getSharedPreferences(ScreenMetrics.appFolder, 0).getBoolean("privacyAgreement", false));

        // Switching off needs no dialog: the static flag is false right away, and starting another
        // activity must not turn it back on.
        toggle.performClick();
        assertFalse(ScreenMetrics.privacyAgreement);
        start();
        assertFalse(ScreenMetrics.privacyAgreement);
    }

    @Test
    public void logUploadSendsTheLogAndListsIt() throws Exception {
        final MainViewActivity activity = start();
        // The agreement is set directly in the preferences and the static field, bypassing the
        // switch and its dialog.
        activity.getSharedPreferences(ScreenMetrics.appFolder, 0).edit().putBoolean("privacyAgreement", true).commit();
        ScreenMetrics.privacyAgreement = true;
        // The log folder sits under external storage when it is mounted, else under the app's
        // files directory.
        String root = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())
                ? ScreenMetrics.storagePath : activity.getFilesDir().getPath();
        File logs = new File(root + "/" + ScreenMetrics.appFolder + "/logsys/logger/");
        // The app's own log is what is sent.
        Logger.info("started");

        activity.showPrivacy(true);
        ShadowLooper.idleMainLooper();
        click(activity.rootLayout, activity.getString(R.string.Log_Send_Repition));

        final ListView history = all(activity.rootLayout, ListView.class, new ArrayList<ListView>()).get(0);
        // Polled, because the history list gets its entry only after the click has returned.
        waitFor(() -> history.getAdapter().getCount() == 1);
        File[] sent = uploads.getRoot().listFiles((dir, name) -> name.endsWith("-app.log"));
        assertEquals(1, sent.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(sent[0].toPath())).contains(Logger.TAG + ": started"));
        // After the send, the local logger folder must hold no files.
        assertEquals(0, logs.listFiles().length);
        assertNotNull(find(activity.rootLayout, activity.getString(R.string.Log_Title_Log)));
    }
}
