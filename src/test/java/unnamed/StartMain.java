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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.PhoneClock;
import standin.RecorderStandIn;

/**
 * The README's start, not a test: starts the device stand-in and MainViewActivity as Android
 * would, and goes the first run's way: the guide, the agreement, adding the stand-in device, whose
 * channels the live page then shows, a snapshot and a recording of it in the local files (the
 * file manager, the snapshot in the viewer and the picture editor), the playback of today's
 * recordings of the selected channel,
 * then the main menu, the device manager and the device's information, then push enabled for the
 * device, a message from the push stand-in, its tip and the message list, then the remote
 * settings: the device chosen, its menu and the basic page saved, then the faces' event search
 * and a face-match message's alarm page; what the screen shows at each step is saved under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhoneClock.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        // The phone's clock (PhoneClock) and its media player's sounds, the host's settings.
        LiveViewTest.declareSounds();
        RecorderStandIn device = new RecorderStandIn();
        System.out.println("device stand-in at " + device.getAddress());
        // The push server the app is set to: the push stand-in on this machine.
        standin.PushStandIn push = new standin.PushStandIn();
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences(ScreenMetrics.appFolder, 0).edit()
                .putString("pushHost", "127.0.0.1").putInt("pushPort", push.getPort()).commit();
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

        // The local files: a snapshot (its saved tip) and a recording of the selected window, the
        // file manager from the main menu, the snapshot opened in the viewer, then in the picture
        // editor.
        activity.liveViewPanel.findViewById(R.id.iv_capture_bg).performClick();
        final org.robolectric.shadows.ShadowApplication app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
        save(app.getLatestPopupWindow().getContentView(), "4-saved-tip");
        activity.liveViewPanel.findViewById(R.id.iv_record_bg).performClick();
        waitFor(() -> LiveViewTest.files(".mp4").size() == 1 && LiveViewTest.files(".mp4").get(0).length() > 65536);
        activity.liveViewPanel.findViewById(R.id.iv_record_bg).performClick();
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        com.beldevo.network.FileManagerActivity files = FileBrowseTest.openFileManager(activity);
        save(files.getWindow().getDecorView(), "4a-files");
        // The snapshot's cell, by its file (the recording's may show the same time).
        String snapshot = LiveViewTest.files(".bmp").get(0).getPath();
        for (android.widget.GridView grid : all(files.panel, android.widget.GridView.class, new ArrayList<android.widget.GridView>())) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((com.beldevo.network.ImageItem) grid.getItemAtPosition(grid.getFirstVisiblePosition() + i)).mPath.equals(snapshot)) {
                    ((android.view.ViewGroup) ((android.view.ViewGroup) grid.getChildAt(i)).getChildAt(0)).getChildAt(0).performClick();
                }
            }
        }
        ShadowLooper.idleMainLooper();
        PlaybackView viewer = all(files.panel, PlaybackView.class, new ArrayList<PlaybackView>()).get(0);
        save(files.getWindow().getDecorView(), "4b-viewer");
        // The phone's GPU (OpenGL ES 2), which the editor's colour preview asks for.
        android.content.pm.ConfigurationInfo gpu = new android.content.pm.ConfigurationInfo();
        gpu.reqGlEsVersion = 0x20000;
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) files.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gpu);
        DevicePagesTest.tap(all(viewer, ImageToggleButton.class, new ArrayList<ImageToggleButton>()).get(3));
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        save(files.getWindow().getDecorView(), "4c-editor");
        files.onBackPressed();
        files.onBackPressed();
        files.onBackPressed();
        ShadowLooper.idleMainLooper();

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

        // Push: enabled for the device in the push settings, then a message from the push server.
        activity.showView("", 2);
        ShadowLooper.idleMainLooper();
        activity.showPushConfig();
        ShadowLooper.idleMainLooper();
        if (activity.pushConfigView.toastUtil.isShowing()) {
            click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.Free_Version_Alert_Cancel));
        }
        waitFor(() -> find(activity.pushConfigView, activity.getString(R.string.PushConfig_Closed)) != null);
        ((View) find(activity.pushConfigView, "Stand-in").getParent()).performClick();
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        all(activity.pushConfigView, SwitchView.class, new ArrayList<SwitchView>()).get(0).performClick();
        waitFor(() -> device.isPushEnabled() && all(activity.pushConfigView, SwitchView.class, new ArrayList<SwitchView>()).size() > 1);
        ShadowLooper.idleMainLooper();
        all(activity.pushConfigView, SwitchView.class, new ArrayList<SwitchView>()).get(1).performClick();
        ShadowLooper.idleMainLooper();
        save(screen, "9-push-settings");
        ArrayList<ImageToggleButton> icons = all(activity.pushConfigView, ImageToggleButton.class, new ArrayList<ImageToggleButton>());
        DevicePagesTest.tap(icons.get(icons.size() - 1));
        waitFor(() -> push.getConfig(device.getAddress()) != null);
        push.deliver(device.getAddress(), "motion", 2, "Motion on Garage");
        waitFor(() -> ((android.view.ViewGroup) activity.getWindow().getDecorView()).getChildCount() > 1);
        View tip = ((android.view.ViewGroup) activity.getWindow().getDecorView()).getChildAt(1);
        tip.setVisibility(View.VISIBLE);
        save(activity.getWindow().getDecorView(), "10-push-tip");
        activity.showView("", 2);
        ShadowLooper.idleMainLooper();
        tip.performClick();
        ShadowLooper.idleMainLooper();
        save(screen, "11-messages");
        push.stop();

        // The remote settings: the device chosen, its menu, the basic page saved.
        activity.showView("", 2);
        ShadowLooper.idleMainLooper();
        View mainMenu = activity.liveViewPanel.findViewById(R.id.tv_title_menu);
        long up = android.os.SystemClock.uptimeMillis();
        mainMenu.dispatchTouchEvent(android.view.MotionEvent.obtain(up, up, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(4139).performClick();
        waitFor(() -> find(activity.remoteConfigView, "Stand-in DVR") != null);
        save(screen, "12-remote-settings");
        ((View) find(activity.remoteConfigView, "Stand-in DVR").getParent()).performClick();
        waitFor(() -> find(activity.remoteConfigView, "Basic") != null);
        save(screen, "13-settings-menu");
        ((View) find(activity.remoteConfigView, "Basic").getParent()).performClick();
        waitFor(() -> find(activity.remoteConfigView, "Stand-in DVR") instanceof EditText);
        ((EditText) find(activity.remoteConfigView, "Stand-in DVR")).setText("Hall DVR");
        ArrayList<ImageToggleButton> pageIcons = all(activity.remoteConfigView, ImageToggleButton.class, new ArrayList<ImageToggleButton>());
        DevicePagesTest.tap(pageIcons.get(pageIcons.size() - 1));
        waitFor(() -> "Saved".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        save(screen, "14-basic-saved");

        // Faces: the live page's More, the event search and the events found; a face-match
        // message's alarm page.
        activity.showView("", 2);
        ShadowLooper.idleMainLooper();
        activity.liveViewPanel.findViewById(R.id.iv_bottom_more).performClick();
        ShadowLooper.idleMainLooper();
        save(screen, "15-more");
        activity.liveViewPanel.findViewById(R.id.rl_event_search_item).performClick();
        ShadowLooper.idleMainLooper();
        save(screen, "16-face-event-search");
        click(activity.faceSearchPanel, activity.getString(R.string.FaceFeature_Start_Search));
        waitFor(() -> !all(activity.faceSearchPanel, FaceResultList.class, new ArrayList<FaceResultList>()).isEmpty());
        save(screen, "17-face-events");
        activity.showView("", 2);
        FaceMessage message = new FaceMessage();
        message.type = "FaceMatch";
        message.deviceId = device.getAddress();
        activity.handlePushMessage("FM", message);
        ShadowLooper.idleMainLooper();
        save(screen, "18-face-alarm");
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
