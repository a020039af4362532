package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.beldevo.image.edit.ImageEditorView;
import com.beldevo.network.MainViewActivity;
import com.seldefen.network.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** The picture editor (ImageEditView) on a snapshot of the live page: crop, and a text watermark, saved as new. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest {
    private final VideoClipTest files = new VideoClipTest();
    private MainViewActivity activity;
    private ImageEditView editor;
    private ImageEditorView canvas;
    private File snapshot;

    /** A snapshot of channel 1 from the live page, opened from the file manager in the viewer, and its edit button tapped. */
    @Before
    public void setUp() throws Exception {
        files.setUp();
        activity = files.activity;
        // The app's folder stays for the tests after the first: the new snapshot is the one not there before.
        final ArrayList<File> before = LiveViewTest.files(".bmp");
        activity.liveViewPanel.findViewById(R.id.iv_capture_bg).performClick();
        DevicePagesTest.waitFor(() -> LiveViewTest.files(".bmp").size() == before.size() + 1);
        ArrayList<File> taken = LiveViewTest.files(".bmp");
        taken.removeAll(before);
        snapshot = taken.get(0);

        // The phone's GPU (OpenGL ES 2) that the editor's colour preview runs on.
        ConfigurationInfo gpu = new ConfigurationInfo();
        gpu.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gpu);
        PlaybackView viewer = files.open(snapshot);
        // The bottom bar's edit button (back, delete, then delete, edit, share).
        ImageToggleButton edit = DevicePagesTest.all(viewer, ImageToggleButton.class, new ArrayList<ImageToggleButton>()).get(3);
        touch(edit, MotionEvent.ACTION_DOWN, 1, 1);
        touch(edit, MotionEvent.ACTION_UP, 1, 1);
        ShadowLooper.idleMainLooper();
        editor = DevicePagesTest.all(viewer, ImageEditView.class, new ArrayList<ImageEditView>()).get(0);
        canvas = DevicePagesTest.all(editor, ImageEditorView.class, new ArrayList<ImageEditorView>()).get(0);
    }

    @After
    public void tearDown() throws Exception {
        files.tearDown();
    }

    private void tap(int code) {
        for (ImageToggleButton button : DevicePagesTest.all(editor, ImageToggleButton.class, new ArrayList<ImageToggleButton>())) {
            if (Integer.valueOf(code).equals(button.getTag()) && button.isShown()) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + code);
    }

    /** The screen draws the editor's canvas. */
    private void drawScreen() {
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getLayoutParams().width, canvas.getLayoutParams().height, Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch on the picture, which the screen then draws. */
    private void touch(int action, float x, float y) {
        touch(canvas, action, x, y);
        drawScreen();
    }

    /** Saves as new from the save prompt, and gives the new picture. */
    private Bitmap saveAsNew() throws Exception {
        ArrayList<File> saved = LiveViewTest.files(".png");
        tap(2);
        DevicePagesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.ImageEdit_Save_As_New));
        ArrayList<File> before = saved;
        saved = LiveViewTest.files(".png");
        saved.removeAll(before);
        assertEquals(1, saved.size());
        return BitmapFactory.decodeFile(saved.get(0).getPath());
    }

    @Test
    public void aCropSavedAsNewWritesASmallerPicture() throws Exception {
        Bitmap original = BitmapFactory.decodeFile(snapshot.getPath());
        tap(5);
        drawScreen();
        // The frame starts round the picture, fitted in the canvas less its margin: its bottom-right handle is
        // dragged a third of the way in.
        int w = canvas.getLayoutParams().width;
        int h = canvas.getLayoutParams().height;
        int margin = Dimens.baseMargin * 2 * ScreenMetrics.screenWidth / 640;
        float scale = Math.min((w - margin) / (float) original.getWidth(), (h - margin) / (float) original.getHeight());
        float right = (w + original.getWidth() * scale) / 2;
        float bottom = (h + original.getHeight() * scale) / 2;
        touch(MotionEvent.ACTION_DOWN, right, bottom);
        touch(MotionEvent.ACTION_MOVE, right - original.getWidth() * scale / 3, bottom - original.getHeight() * scale / 3);
        touch(MotionEvent.ACTION_UP, right - original.getWidth() * scale / 3, bottom - original.getHeight() * scale / 3);
        tap(21);

        Bitmap cropped = saveAsNew();
        assertTrue(cropped.getWidth() < original.getWidth() * 3 / 4 && cropped.getHeight() < original.getHeight() * 3 / 4);
        assertTrue(snapshot.exists());
    }

    @Test
    public void aWatermarkIsWrittenIntoTheSavedPicture() throws Exception {
        Bitmap original = BitmapFactory.decodeFile(snapshot.getPath());
        tap(9);
        drawScreen();
        // The text starts at the picture's centre, which is the canvas's: a tap there opens its text.
        float x = canvas.getLayoutParams().width / 2f;
        float y = canvas.getLayoutParams().height / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        ArrayList<EditText> input = DevicePagesTest.all(editor, EditText.class, new ArrayList<EditText>());
        input.get(0).setText("WATERMARK");
        tap(35);
        tap(21);

        Bitmap marked = saveAsNew();
        assertEquals(original.getWidth(), marked.getWidth());
        int changed = 0;
        int cx = original.getWidth() / 2;
        int cy = original.getHeight() / 2;
        for (int i = cx - original.getWidth() / 4; i < cx + original.getWidth() / 4; i++) {
            for (int j = cy - 4; j < cy + 4; j++) {
                if (marked.getPixel(i, j) != original.getPixel(i, j)) {
                    changed++;
                }
            }
        }
        assertTrue("pixels changed by the text: " + changed, changed > 20);
        assertEquals(original.getPixel(1, 1), marked.getPixel(1, 1));
    }

    @Test
    public void aStraightDragMovesTheWatermarkWithoutOpeningItsText() throws Exception {
        tap(9);
        drawScreen();
        float x = canvas.getLayoutParams().width / 2f;
        float y = canvas.getLayoutParams().height / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 40, y);
        touch(MotionEvent.ACTION_UP, x + 40, y);
        assertTrue(DevicePagesTest.all(editor, EditText.class, new ArrayList<EditText>()).isEmpty());
    }

    /** Back after an edit asks to leave without saving: Cancel (right) keeps the editor, OK (left) leaves. */
    @Test
    public void backWithAnUnsavedEditLeavesOnOk() throws Exception {
        tap(5);
        drawScreen();
        tap(21);
        tap(1);
        DevicePagesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.Free_Version_Alert_Cancel));
        assertTrue(editor.getParent() != null);
        tap(1);
        DevicePagesTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.Configure_Alarm_Trigger_OK));
        assertEquals(null, editor.getParent());
    }
}
