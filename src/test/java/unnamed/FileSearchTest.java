/*
 * Tests SearchFileActivity on a snapshot taken on the live page. snapshot() runs the whole route:
 * it starts the device and captures a new .bmp. It finds that file by taking the earlier files
 * away from the new list. It then opens the file manager and builds the search activity from the
 * intent its search field starts. The search, its keyword field and its controller are kept in
 * fields for lists() and tearDown, so each test calls snapshot() first. The tests cover keyword
 * filtering, the advanced panel, deleting through BigImageActivity and opening an album pick.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldevo.network.BigImageActivity;
import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.SearchFileActivity;
import com.seldefen.network.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** The local files' search (SearchFileActivity): the snapshot the live page took, found by its day, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FileSearchTest {
    private final LiveViewTest live = new LiveViewTest();
    /**
     * Kept so that tearDown can destroy the search activity; it stays null if a test fails before
     * snapshot() builds it.
     */
    private ActivityController<SearchFileActivity> searchController;
    private Activity search;
    private EditText keyword;

    @Before
    public void setUp() throws Exception {
        live.setUp();
    }

    @After
    public void tearDown() throws Exception {
        if (searchController != null) {
            searchController.destroy();
        }
        // The search activity is destroyed before the live page and device are torn down.
        live.tearDown();
    }

    /**
     * From the start with the stand-in, a snapshot of the first window (the files of the class's
     * earlier tests stay): its file, then the search opened from the main menu's file manager.
     */
    private File snapshot() throws Exception {
        final MainViewActivity activity = live.startWithDevice();
        DevicePagesTest.waitFor(() -> LiveViewTest.shownChannel(LiveViewTest.windows(activity).get(0)) == 1);
        // Files from the class's earlier tests remain, so the new one is found by difference: for
        // example, 2 files before means waiting for 3, and the removeAll leaves only the new one.
        final ArrayList<File> before = LiveViewTest.files(".bmp");
        activity.liveViewPanel.findViewById(R.id.iv_capture_bg).performClick();
        DevicePagesTest.waitFor(() -> LiveViewTest.files(".bmp").size() == before.size() + 1);
        ArrayList<File> after = LiveViewTest.files(".bmp");
        after.removeAll(before);

        FileManagerActivity files = FileBrowseTest.openFileManager(activity);
        // Clicking the file manager's first text field starts the search activity rather than
        // editing text there.
        DevicePagesTest.all(files.panel, EditText.class, new ArrayList<EditText>()).get(0).performClick();
        searchController = Robolectric.buildActivity(SearchFileActivity.class, shadowOf(files).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        search = searchController.get();
        keyword = (EditText) search.findViewById(R.id.et_keyword);
        return after.get(0);
    }

    /** The search's results after typing text: whether they show the file named name. */
    private boolean lists(String text, String name) {
        // Sets the text and idles the looper so the filtering runs, then looks for any view in the
        // window that shows name.
        keyword.setText(text);
        ShadowLooper.idleMainLooper();
        return DevicePagesTest.find(search.getWindow().getDecorView(), name) != null;
    }

    @Test
    public void typingTheDayListsTheSnapshotTakenThen() throws Exception {
        String name = snapshot().getName();
        // A day with no files lists nothing, while today's date, formatted by
        // ScreenMetrics.getDateString with "-", lists the snapshot.
        assertFalse(lists("1999-01-01", name));
        assertTrue(lists(ScreenMetrics.getDateString("-"), name));
    }

    @Test
    public void theAdvancedSearchListsTheDaysChosenAndCloses() throws Exception {
        String name = snapshot().getName();
        // Opens the advanced panel; its Search button must list the chosen days and close the
        // panel, which the missing label then confirms.
        search.findViewById(R.id.iv_search_right).performClick();
        ShadowLooper.idleMainLooper();
        DevicePagesTest.click(search.getWindow().getDecorView(), search.getString(R.string.FileManager_Search));
        assertNotNull(DevicePagesTest.find(search.getWindow().getDecorView(), name));
        assertNull(DevicePagesTest.find(search.getWindow().getDecorView(), search.getString(R.string.FileManager_Search)));
    }

    @Test
    public void aFileDeletedFromItsBigImageLeavesTheResults() throws Exception {
        File snapshot = snapshot();
        assertTrue(lists(ScreenMetrics.getDateString("-"), snapshot.getName()));

        ((View) DevicePagesTest.find(search.getWindow().getDecorView(), snapshot.getName()).getParent()).performClick();
        Activity bigImage = Robolectric.buildActivity(BigImageActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ArrayList<ImageView> buttons = DevicePagesTest.all(bigImage.getWindow().getDecorView(), ImageView.class, new ArrayList<ImageView>());
        // The second ImageView of the big image deletes the file, and the results on the search
        // page drop it without any new typing.
        buttons.get(1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(snapshot.exists());
        assertNull(DevicePagesTest.find(search.getWindow().getDecorView(), snapshot.getName()));
        // Typed again, the day is searched anew.
        assertFalse(lists(ScreenMetrics.getDateString("-") + " ", snapshot.getName()));
    }

    @Test
    public void aPicturePickedFromTheAlbumOpensBig() throws Exception {
        File snapshot = snapshot();
        search.findViewById(R.id.iv_search_right).performClick();
        ShadowLooper.idleMainLooper();
        // The album entry starts a pick for a result; answering it with the file's URI makes the
        // search start BigImageActivity for that file.
        DevicePagesTest.click(search.getWindow().getDecorView(), search.getString(R.string.QRCode_Scan_Album));
        ShadowActivity shadow = shadowOf(search);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(snapshot)));
        Activity bigImage = Robolectric.buildActivity(BigImageActivity.class, shadow.getNextStartedActivity()).setup().get();
        assertNotNull(DevicePagesTest.find(bigImage.getWindow().getDecorView(), snapshot.getName()));
    }
}
