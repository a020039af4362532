package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** The file viewer (PlaybackView) on the live page's files: a clip cut from a recording, a snapshot shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /** The snapshots and recordings go, as the app's folder stays for the next test. */
    @After
    public void tearDown() throws Exception {
        live.tearDown();
        for (File file : LiveViewTest.files(".bmp")) {
            file.delete();
        }
        for (File file : LiveViewTest.files(".mp4")) {
            file.delete();
        }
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

    /** The selected window recorded for tenths tenths of a second: the recording. */
    private File record(int tenths) throws Exception {
        activity.liveViewPanel.findViewById(R.id.iv_record_bg).performClick();
        for (int i = 0; i < tenths; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        activity.liveViewPanel.findViewById(R.id.iv_record_bg).performClick();
        return LiveViewTest.files(".mp4").get(0);
    }

    /** A snapshot of the selected window. */
    private File snapshot() throws Exception {
        activity.liveViewPanel.findViewById(R.id.iv_capture_bg).performClick();
        DevicePagesTest.waitFor(() -> LiveViewTest.files(".bmp").size() == 1);
        return LiveViewTest.files(".bmp").get(0);
    }

    /** The viewer's page, drawn once as the screen draws it (it takes touches only then). */
    private static ZoomImageView drawnPage(PlaybackView viewer) {
        ZoomImageView page = DevicePagesTest.all(viewer, ZoomImageView.class, new ArrayList<ZoomImageView>()).get(0);
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        return page;
    }

    /** The recording in the viewer, whose video page's play icon opens the clip editor. */
    private VideoClipEditor openEditor(File recording) throws Exception {
        final PlaybackView viewer = open(recording);
        ZoomImageView page = drawnPage(viewer);
        touch(page, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f);
        touch(page, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f);
        DevicePagesTest.waitFor(() -> !DevicePagesTest.all(viewer, VideoClipEditor.class, new ArrayList<VideoClipEditor>()).isEmpty());
        return DevicePagesTest.all(viewer, VideoClipEditor.class, new ArrayList<VideoClipEditor>()).get(0);
    }

    @Test
    public void aClipCutFromARecordingIsWrittenAndShorter() throws Exception {
        File recording = record(130);
        VideoClipEditor editor = openEditor(recording);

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
    public void aRecordingOpenedInTheClipEditorPlaysItsSound() throws Exception {
        // Recorded with the window's sound on, so the file holds the channel's audio, and long
        // enough (10 s) for the editor to play it.
        activity.liveViewPanel.findViewById(R.id.iv_bottom_audio).performClick();
        File recording = record(115);
        activity.liveViewPanel.findViewById(R.id.iv_bottom_audio).performClick();
        final int[] played = {0};
        org.robolectric.shadows.ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played[0] += audio.length);
        VideoClipEditor editor = openEditor(recording);
        DevicePagesTest.waitFor(() -> played[0] > 0);
        // The editor's back ends its playback.
        editor.findViewById(4097).performClick();
    }

    /** Two fingers on view at once, the second going down or up (action). */
    private static void twoFingers(View view, int action) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = at[0].y = 50;
        at[1].x = at[1].y = 150;
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aSecondTapTurnedIntoAPinchLeavesThePictureTakingTouches() throws Exception {
        final ZoomImageView page = drawnPage(open(snapshot()));
        final float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        touch(page, MotionEvent.ACTION_UP, x, y);
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        // The tap timer decides while the second finger is still down; a finger more makes a pinch.
        Thread.sleep(400);
        twoFingers(page, MotionEvent.ACTION_POINTER_DOWN);
        twoFingers(page, MotionEvent.ACTION_POINTER_UP);
        touch(page, MotionEvent.ACTION_UP, x, y);
        Thread.sleep(100);
        Thread next = new Thread(() -> touch(page, MotionEvent.ACTION_DOWN, x, y));
        next.setDaemon(true);
        next.start();
        next.join(2000);
        assertFalse(next.isAlive());
    }

    @Test
    public void aPictureLargerThanTheViewerEveryWayIsShownWhole() throws Exception {
        File snapshot = snapshot();
        // 800x1000, blue in its left 40 columns: by its height it would be wider than the screen.
        Bitmap picture = Bitmap.createBitmap(800, 1000, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        int[] band = new int[40 * 1000];
        java.util.Arrays.fill(band, Color.BLUE);
        picture.setPixels(band, 0, 40, 0, 0, 40, 1000);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(snapshot)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PlaybackView viewer = open(snapshot);
        ZoomImageView page = DevicePagesTest.all(viewer, ZoomImageView.class, new ArrayList<ZoomImageView>()).get(0);
        Bitmap screen = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(screen));
        assertEquals(Color.BLUE, screen.getPixel(0, page.getHeight() / 2));
    }

    @Test
    public void sharingASnapshotFromTheViewerSendsIt() throws Exception {
        File snapshot = snapshot();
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
