package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beldevo.network.FileManagerActivity;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.RecorderInterface;
import com.beldevo.network.ZoomImageView;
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

import java.io.File;
import java.util.ArrayList;

/** The file viewer (PlaybackView) on the live page's files: a clip cut from a recording, a snapshot shared. */
@RunWith(RobolectricTestRunner.class)
public class VideoClipTest {
    private final LiveViewTest live = new LiveViewTest();
    MainViewActivity activity;
    FileManagerActivity files;

    @Before
    public void setUp() throws Exception {
        live.setUp();
        activity = live.startWithDevice();
        DevicePagesTest.waitFor(() -> LiveViewTest.shownChannel(LiveViewTest.windows(activity).get(0)) == 1);
    }

    @After
    public void tearDown() throws Exception {
        live.tearDown();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The file manager from the main menu, with file's cell tapped open: the viewer on it. */
    PlaybackView open(File file) throws Exception {
        files = FileBrowseTest.openFileManager(activity);
        String shown = "Shop " + file.getName().substring(11, 19).replace("-", ":");
        ((ViewGroup) DevicePagesTest.find(files.panel, shown).getParent()).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        return DevicePagesTest.all(files.panel, PlaybackView.class, new ArrayList<PlaybackView>()).get(0);
    }

    private static int frames(File recording) {
        RecorderInterface reader = new RecorderInterface();
        reader.open(recording.getPath());
        int count = reader.getFrameCount();
        reader.release();
        return count;
    }

    @Test
    public void aClipCutFromARecordingIsWrittenAndShorter() throws Exception {
        activity.liveViewPanel.findViewById(R.id.iv_record_bg).performClick();
        for (int i = 0; i < 130; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        activity.liveViewPanel.findViewById(R.id.iv_record_bg).performClick();
        File recording = LiveViewTest.files(".mp4").get(0);
        PlaybackView viewer = open(recording);

        // The video page's play icon, as the screen draws it, opens the clip editor.
        ZoomImageView page = DevicePagesTest.all(viewer, ZoomImageView.class, new ArrayList<ZoomImageView>()).get(0);
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(page, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f);
        touch(page, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f);
        DevicePagesTest.waitFor(() -> !DevicePagesTest.all(viewer, VideoClipEditor.class, new ArrayList<VideoClipEditor>()).isEmpty());
        VideoClipEditor editor = DevicePagesTest.all(viewer, VideoClipEditor.class, new ArrayList<VideoClipEditor>()).get(0);

        // The range's start dragged a sixth along, then saved as a new file (the prompt's No).
        RangeBar range = DevicePagesTest.all(editor, RangeBar.class, new ArrayList<RangeBar>()).get(0);
        touch(range, MotionEvent.ACTION_DOWN, 0, range.getHeight() / 2f);
        touch(range, MotionEvent.ACTION_MOVE, range.getWidth() / 6f, range.getHeight() / 2f);
        touch(range, MotionEvent.ACTION_UP, range.getWidth() / 6f, range.getHeight() / 2f);
        editor.findViewById(4100).performClick();
        ShadowLooper.idleMainLooper();
        DevicePagesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ShowMessage_No));

        ArrayList<File> clips = LiveViewTest.files(".mp4");
        clips.remove(recording);
        assertEquals(1, clips.size());
        assertTrue(frames(clips.get(0)) > 0);
        assertTrue(frames(clips.get(0)) < frames(recording));
    }

    @Test
    public void sharingASnapshotFromTheViewerSendsIt() throws Exception {
        activity.liveViewPanel.findViewById(R.id.iv_capture_bg).performClick();
        DevicePagesTest.waitFor(() -> LiveViewTest.files(".bmp").size() == 1);
        File snapshot = LiveViewTest.files(".bmp").get(0);
        PlaybackView viewer = open(snapshot);

        // The bottom bar's share button (back, delete, then delete, edit, share), then e-mail.
        ImageToggleButton share = DevicePagesTest.all(viewer, ImageToggleButton.class, new ArrayList<ImageToggleButton>()).get(4);
        touch(share, MotionEvent.ACTION_DOWN, 1, 1);
        touch(share, MotionEvent.ACTION_UP, 1, 1);
        ShadowLooper.idleMainLooper();
        View email = DevicePagesTest.find(viewer, activity.getString(R.string.Configure_Alarm_Trigger_Email));
        ((ViewGroup) email.getParent()).getChildAt(0).performClick();

        Intent chooser = shadowOf((android.app.Activity) viewer.getContext()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String name = snapshot.getName();
        assertTrue(stream.toString(), stream.getLastPathSegment().startsWith(name.substring(0, name.lastIndexOf('.'))));

        // Back closes the share panel, then the viewer, over the list that stays.
        files.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, DevicePagesTest.all(files.panel, PlaybackView.class, new ArrayList<PlaybackView>()).size());
        files.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(DevicePagesTest.all(files.panel, PlaybackView.class, new ArrayList<PlaybackView>()).isEmpty());
        assertFalse(files.isFinishing());
    }
}
