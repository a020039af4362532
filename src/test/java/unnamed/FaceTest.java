package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static unnamed.DevicePagesTest.all;
import static unnamed.DevicePagesTest.click;
import static unnamed.DevicePagesTest.find;
import static unnamed.DevicePagesTest.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.RecorderStandIn;

/** Faces on the stand-in device (its face library): adding a person, the searches and a face-alarm page (picture, action). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceTest {
    private RecorderStandIn device;

    @After
    public void tearDown() throws Exception {
        device.stop();
    }

    /** The stand-in added through the guide, its first window selected on the live page. */
    private MainViewActivity startWithDevice() throws Exception {
        DevicePagesTest.freshProcess();
        device = new RecorderStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        final MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        click(activity.rootLayout, activity.getString(R.string.Guide_Skip));
        click(activity.rootLayout, activity.getString(R.string.Guide_Start_Experience));
        click(activity.rootLayout, activity.getString(R.string.Log_Crash_UserAgrement_Agrement));
        ArrayList<EditText> fields = all(activity.guideView, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText(device.getAddress());
        fields.get(1).setText("Shop");
        fields.get(2).setText("admin");
        fields.get(3).setText("123456");
        ArrayList<RoundTextButton> buttons = all(activity.guideView, RoundTextButton.class, new ArrayList<RoundTextButton>());
        buttons.get(buttons.size() - 1).performClick();
        LiveControlsTest.selectFirstWindow(activity);
        return activity;
    }

    /** The live page's More, then its face item itemId. */
    private static void openFaceItem(MainViewActivity activity, int itemId) {
        activity.liveViewPanel.findViewById(R.id.iv_bottom_more).performClick();
        ShadowLooper.idleMainLooper();
        activity.liveViewPanel.findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The camera page's tips (shown until "don't remind me"), acknowledged. */
    private static void acknowledgeTips(MainViewActivity activity) {
        all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RoundTextButton.class,
                new ArrayList<RoundTextButton>()).get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** picture written to a file of the app's cache. */
    private static File photo(byte[] picture) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(picture);
        out.close();
        return file;
    }

    /** The snapshots or events the face search's result list shows. */
    private static ArrayList<FaceModels.FaceMatchResult.FaceRecord> results(MainViewActivity activity) {
        ArrayList<FaceModels.FaceMatchResult.FaceRecord> records = new ArrayList<FaceModels.FaceMatchResult.FaceRecord>();
        for (FaceResultList list : all(activity.faceSearchPanel, FaceResultList.class, new ArrayList<FaceResultList>())) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof FaceModels.FaceMatchResult.FaceRecord) {
                    records.add((FaceModels.FaceMatchResult.FaceRecord) list.getAdapter().getItem(i));
                }
            }
        }
        return records;
    }

    @Test
    public void aPersonAddedWithAPhotoIsThenFoundByName() throws Exception {
        final MainViewActivity activity = startWithDevice();
        openFaceItem(activity, R.id.rl_veriface_item);
        acknowledgeTips(activity);
        // A picture picked from the album in which the phone's face detector finds no face (the
        // detector finds none under Robolectric) is refused, and the camera is back.
        File picked = photo(device.getFacePicture("Alice"));
        activity.faceCaptureView.findViewById(5).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        activity.faceCaptureView.findViewById(5).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> activity.getString(R.string.FaceFeature_Face_Invalid).equals(ShadowToast.getTextOfLatestToast()));

        // A photo the camera took (Robolectric's camera takes empty pictures: the photo is handed
        // to the page as the camera hands it), then the person's details, saved.
        activity.faceCaptureView.onPhotoTaken(photo(device.getFacePicture("Bob")).getPath());
        ShadowLooper.idleMainLooper();
        waitFor(() -> activity.faceFeatureView != null && !activity.faceFeatureView.isLoading());
        // On the phone the form shows its values in full (fonts measured as drawn): the birthday,
        // the gender and the group, each row below the one above.
        ArrayList<com.beldevo.skin.DialogSpinner> choices = all(activity.faceFeatureView,
                com.beldevo.skin.DialogSpinner.class, new ArrayList<com.beldevo.skin.DialogSpinner>());
        View birthdayRow = (View) find(activity.faceFeatureView, activity.getString(R.string.FaceFeature_Birthday)).getParent();
        for (TextView value : new TextView[] {(TextView) ((android.view.ViewGroup) birthdayRow).getChildAt(1),
                (TextView) find(choices.get(0), "Male"), (TextView) find(choices.get(2), "Allow list")}) {
            assertTrue(value.getText() + " cut", value.getPaint().measureText(value.getText().toString()) <= value.getWidth());
        }
        assertTrue(birthdayRow.getBottom() <= choices.get(0).getTop());
        all(activity.faceFeatureView, EditText.class, new ArrayList<EditText>()).get(0).setText("Carol");
        click(activity.faceFeatureView, activity.getString(R.string.Configure_Alarm_AreaSet_Save));
        waitFor(() -> device.getFaceNames().contains("Carol") && activity.faceFeatureView == null);

        openFaceItem(activity, R.id.rl_name_search_item);
        waitFor(() -> !activity.faceSearchPanel.isLoading());
        EditText search = all(activity.faceSearchPanel, EditText.class, new ArrayList<EditText>()).get(0);
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.setText("Car");
        ShadowLooper.idleMainLooper();
        ListView suggestions = all(activity.faceSearchPanel, ListView.class, new ArrayList<ListView>()).get(0);
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 600, 1000);
        ((View) find(suggestions, "Carol").getParent()).performClick();
        waitFor(() -> {
            ArrayList<FaceSelectionList> hits = all(activity.faceSearchPanel, FaceSelectionList.class, new ArrayList<FaceSelectionList>());
            return !hits.isEmpty() && find(hits.get(0), "Carol") != null;
        });
    }

    @Test
    public void aSearchByPictureListsTheSnapshotsOfTheLikePerson() throws Exception {
        final MainViewActivity activity = startWithDevice();
        openFaceItem(activity, R.id.rl_img_search_item);
        acknowledgeTips(activity);
        activity.faceCaptureView.onPhotoTaken(photo(device.getFacePicture("Alice")).getPath());
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.faceSearchPanel);
        click(activity.faceSearchPanel, activity.getString(R.string.FaceFeature_Start_Search));
        waitFor(() -> !results(activity).isEmpty());
        // Alice's two snapshots of today, her own picture 100% alike; Bob's are less alike than 75%.
        assertEquals(2, results(activity).size());
        assertEquals("100", results(activity).get(0).similarity);
        assertEquals("Garage", results(activity).get(1).channelName);
    }

    @Test
    public void anEventSearchListsTheDevicesEvents() throws Exception {
        final MainViewActivity activity = startWithDevice();
        openFaceItem(activity, R.id.rl_event_search_item);
        click(activity.faceSearchPanel, activity.getString(R.string.FaceFeature_Start_Search));
        waitFor(() -> !results(activity).isEmpty());
        // Each of the four snapshots of today is a face detection and a face match (Bob's a reject).
        ArrayList<String> events = new ArrayList<String>();
        for (FaceModels.FaceMatchResult.FaceRecord record : results(activity)) {
            events.add(record.channelName + " " + record.eventType);
        }
        assertEquals(8, events.size());
        assertTrue(events.contains("Garage faceMatchBlackList"));
    }

    @Test
    public void aFaceAlarmShowsTheMatchedSnapshotAndSendsTheChosenAction() throws Exception {
        final MainViewActivity activity = startWithDevice();
        FaceMessage message = new FaceMessage();
        message.type = "FaceMatch";
        message.deviceId = device.getAddress();
        // As the push server sends it: Alice's snapshot of today on channel 1 at 09:00.
        message.timestamp = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 09:00:00";
        message.params.add("1");
        activity.handlePushMessage("FM", message);
        // The page shows the device's picture of the match (the stand-in's are 120 x 160).
        waitFor(() -> {
            for (ImageView image : all(activity.faceAlarmView, ImageView.class, new ArrayList<ImageView>())) {
                if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120) {
                    return true;
                }
            }
            return false;
        });
        View sensor = activity.faceAlarmView.findViewById(4099);
        sensor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        click(activity.faceAlarmView, activity.getString(R.string.Configure_Alarm_Trigger_OK));
        waitFor(() -> "sensor".equals(device.getFaceAlarmAction()));
    }
}
