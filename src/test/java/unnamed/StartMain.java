package unnamed;

import static unnamed.DevicePagesTest.all;
import static unnamed.DevicePagesTest.click;
import static unnamed.DevicePagesTest.find;
import static unnamed.DevicePagesTest.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.beldevo.network.MainViewActivity;
import com.seldefen.network.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.RecorderStandIn;

/**
 * The README's start, not a test: starts the device stand-in and MainViewActivity as Android
 * would, and goes the first run's way: the guide, the agreement, adding the stand-in device, whose
 * channels the live page then shows, the playback of today's recordings of the selected channel,
 * then the main menu, the device manager and the device's information; what the screen shows at each step is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        RecorderStandIn device = new RecorderStandIn();
        System.out.println("device stand-in at " + device.getAddress());
        final MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        save(screen, "1-guide");

        click(screen, activity.getString(R.string.Guide_Skip));
        click(screen, activity.getString(R.string.Guide_Start_Experience));
        save(screen, "2-agreement");
        click(screen, activity.getString(R.string.Log_Crash_UserAgrement_Agrement));
        ArrayList<EditText> fields = all(screen, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText(device.getAddress());
        fields.get(1).setText("Stand-in");
        fields.get(2).setText("admin");
        fields.get(3).setText("123456");
        save(screen, "3-add-device");
        ArrayList<RoundTextButton> buttons = all(screen, RoundTextButton.class, new ArrayList<RoundTextButton>());
        buttons.get(buttons.size() - 1).performClick();
        waitFor(() -> activity.currentPage == 1);
        waitFor(() -> all(activity.liveViewPanel, OverlayView.class, new ArrayList<OverlayView>()).size() == 4
                && all(activity.liveViewPanel, OverlayView.class, new ArrayList<OverlayView>()).get(3).getShownBitmap() != null);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        save(screen, "4-live");

        activity.liveViewPanel.findViewById(R.id.iv_bottom_RemotePlayback).performClick();
        waitFor(() -> activity.playbackPanel != null
                && all(activity.playbackPanel, OverlayView.class, new ArrayList<OverlayView>()).get(0).getShownBitmap() != null);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        save(screen, "5-playback");
        activity.playbackPanel.onBackPressed();
        ShadowLooper.idleMainLooper();

        View menu = activity.liveViewPanel.findViewById(R.id.tv_title_menu);
        long now = android.os.SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        View popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        save(popup, "6-menu");
        popup.findViewById(4142).performClick();
        ShadowLooper.idleMainLooper();
        save(screen, "7-devices");
        activity.deviceManagerView.findViewById(R.id.iv_device_manager_info).performClick();
        ShadowLooper.idleMainLooper();
        ((View) find(screen, activity.getString(R.string.Information_Basic_Info)).getParent()).performClick();
        waitFor(() -> find(activity.getWindow().getDecorView(), "Stand-in DVR") != null);
        save(screen, "8-device-info");
        device.stop();
    }

    static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(dir, name + ".png").getAbsolutePath());
    }
}
