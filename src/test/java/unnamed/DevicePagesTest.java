/*
 * Drives the app as a user would. Each test resets process-wide statics, starts a RecorderStandIn,
 * builds MainViewActivity and acts on its view tree by visible text, view ids or view order.
 * Helpers idle the paused main looper after each action, and waitFor polls with sleeps for states
 * reached by work on other threads. Tests cover the first-start guide and add form, login errors,
 * editing, deleting, device information, alarm output, QR code reading and sharing, LAN search,
 * sorting and searching the list, and the two limits on adding.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DropView;
import com.seldefen.network.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.RecorderStandIn;

/** The start chain and the device pages, driven through MainViewActivity as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
    private RecorderStandIn device;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the device starts, so no state from an earlier test in the same
        // JVM carries over.
        freshProcess();
        device = new RecorderStandIn();
    }

    @After
    public void tearDown() throws Exception {
        device.stop();
    }

    /**
     * What a new process starts from: the statics a restart clears (preferences handle, device
     * store, gesture lock state) are reset, so nothing is kept from another test.
     */
    static void freshProcess() {
        AppPreferences.prefs = null;
        ScreenMetrics.deviceManager = new DeviceManager();
        GestureErrorTracker.getInstance().reset();
        ScreenMetrics.gestureLockSkipped = false;
    }

    /**
     * setup() runs create, start and resume. Idling then runs whatever those steps posted, so the
     * first page is up before the test looks.
     */
    private static MainViewActivity start() {
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The visible view showing text, the topmost one first. */
    static View find(View v, String text) {
        // Hidden views and their whole subtrees are skipped, so a hidden page with the same text
        // cannot match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matches the exact full text, not a substring.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Children are searched last to first, so of two matching siblings the later one,
            // drawn on top, wins.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects visible views of type in depth-first order, parents before children. Callers index
     * the result, so the field and button positions they use depend on this order.
     */
    static <T extends View> ArrayList<T> all(View v, Class<T> type, ArrayList<T> out) {
        if (v.getVisibility() == View.VISIBLE) {
            if (type.isInstance(v)) {
                out.add(type.cast(v));
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    all(((ViewGroup) v).getChildAt(i), type, out);
                }
            }
        }
        return out;
    }

    static void click(View root, String text) {
        View view = find(root, text);
        // Fails with the missing text rather than a NullPointerException.
        assertNotNull("no view shows " + text, view);
        view.performClick();
        // Runs what the click posted, such as a page switch, before the next step.
        ShadowLooper.idleMainLooper();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 750 rounds of 20 ms, about 15 seconds, idling the looper each round so that work
        // posted from other threads runs.
        for (int i = 0; i < 750 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The last check turns a timeout into a failure.
        assertTrue(condition.call());
    }

    private String text(MainViewActivity a, int id) {
        return a.getString(id);
    }

    /** Guide, agreement, then the add form; returns the activity showing the form. */
    private MainViewActivity throughGuide() {
        MainViewActivity activity = start();
        assertNotNull(activity.guideView);
        // The skip, start and agreement buttons, pressed in that order, lead to the add form.
        // Accepting sets privacyAgreement.
        click(activity.rootLayout, text(activity, R.string.Guide_Skip));
        click(activity.rootLayout, text(activity, R.string.Guide_Start_Experience));
        click(activity.rootLayout, text(activity, R.string.Log_Crash_UserAgrement_Agrement));
        assertTrue(ScreenMetrics.privacyAgreement);
        assertNotNull(find(activity.rootLayout, text(activity, R.string.Guide_Add_Device)));
        return activity;
    }

    private void fillAndPreview(MainViewActivity activity, String address, String name, String password) {
        // Indexes 0 to 3 are address, name, user and password, in their order in the form.
        ArrayList<EditText> fields = all(activity.guideView, EditText.class, new ArrayList<EditText>());
        fields.get(0).setText(address);
        fields.get(1).setText(name);
        fields.get(2).setText("admin");
        fields.get(3).setText(password);
        ArrayList<RoundTextButton> buttons = all(activity.guideView, RoundTextButton.class, new ArrayList<RoundTextButton>());
        // The preview button is taken to be the last visible RoundTextButton.
        buttons.get(buttons.size() - 1).performClick();
    }

    @Test
    public void firstStartLeadsToAddingADeviceThatIsListedAfterARestart() throws Exception {
        final MainViewActivity activity = throughGuide();
        fillAndPreview(activity, device.getAddress(), "Shop", "123456");

        // After the login the activity is expected on page 1, with the guide view dropped.
        waitFor(() -> activity.currentPage == 1);
        assertNull(activity.guideView);

        // A new store discards what this run holds in memory, so the restarted activity lists only
        // what was saved to storage.
        ScreenMetrics.deviceManager = new DeviceManager();
        MainViewActivity restarted = start();
        assertNull("the guide runs once a version", restarted.guideView);
        restarted.showDeviceManager();
        ShadowLooper.idleMainLooper();
        assertNotNull(find(restarted.deviceManagerView, "Shop"));
    }

    @Test
    public void wrongPasswordShowsItsError() throws Exception {
        final MainViewActivity activity = throughGuide();
        fillAndPreview(activity, device.getAddress(), "Shop", "wrong");

        // The failure shows only as a toast, and nothing is stored.
        waitFor(() -> activity.getString(R.string.Root_Login_Failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ScreenMetrics.deviceManager.findDevice(device.getAddress(), true));
    }

    /** A device added through the guide (connected), then the device manager opened on it. */
    private MainViewActivity managerWithAddedDevice() throws Exception {
        final MainViewActivity activity = throughGuide();
        fillAndPreview(activity, device.getAddress(), "Shop", "123456");
        waitFor(() -> activity.currentPage == 1);
        activity.showDeviceManager();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void editingAndDeletingChangeTheList() throws Exception {
        MainViewActivity activity = managerWithAddedDevice();
        DeviceManagerView manager = activity.deviceManagerView;

        manager.findViewById(R.id.iv_device_manager_edit).performClick();
        ShadowLooper.idleMainLooper();
        // The edit form is the first LoginLayout in the manager. Field 1 is the name, and button 0
        // saves.
        LoginLayout form = all(manager, LoginLayout.class, new ArrayList<LoginLayout>()).get(0);
        all(form, EditText.class, new ArrayList<EditText>()).get(1).setText("Warehouse");
        all(form, RoundTextButton.class, new ArrayList<RoundTextButton>()).get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(find(manager, "Warehouse"));
        // The new name reaches the stored entry as well as the list.
        assertEquals("Warehouse", ScreenMetrics.deviceManager.findDevice(device.getAddress(), true).deviceSn);

        // Delete asks in a dialog, and its OK button removes the entry from both list and store.
        manager.findViewById(R.id.iv_device_manager_delete).performClick();
        ShadowLooper.idleMainLooper();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.Configure_Alarm_Trigger_OK));
        assertNull(find(manager, "Warehouse"));
        assertEquals(0, ScreenMetrics.deviceManager.getDeviceCount());
    }

    @Test
    public void deviceInformationShowsWhatTheDeviceReported() throws Exception {
        final MainViewActivity activity = managerWithAddedDevice();
        // The info icon opens the information page. The row holding the Basic Info label is what
        // takes the click.
        activity.deviceManagerView.findViewById(R.id.iv_device_manager_info).performClick();
        ShadowLooper.idleMainLooper();
        ((View) find(activity.rootLayout, activity.getString(R.string.Information_Basic_Info)).getParent()).performClick();

        // The name, hardware version and launch date are what RecorderStandIn reports. They arrive
        // asynchronously, so the test waits.
        waitFor(() -> find(activity.rootLayout, "Stand-in DVR") != null);
        assertNotNull("no hardware version", find(activity.rootLayout, "HW-1.0"));
        assertNotNull("no launch date", find(activity.rootLayout, "2024-01-01"));
    }

    @Test
    public void aPushMessagesManualAlarmOpensThePageThatSwitchesTheTickedOutputOn() throws Exception {
        final MainViewActivity activity = managerWithAddedDevice();
        FaceMessage message = new FaceMessage();
        // The message names the device by its address, and "MA" leads to the manual alarm page for
        // it.
        message.deviceId = device.getAddress();
        activity.handlePushMessage("MA", message);
        waitFor(() -> find(activity.rootLayout, "Alarm out 2") != null);
        // Ticking the second SwitchView and pressing the view with id 1000 should leave the
        // device's alarm-output mask at 2, only bit 1 set.
        all(activity.rootLayout, SwitchView.class, new ArrayList<SwitchView>()).get(1).performClick();
        activity.rootLayout.findViewById(1000).performClick();
        waitFor(() -> device.getAlarmOutMask() == 2);
    }

    /** The text of the add form's field at index (address, name, user, password), "" while hidden. */
    private static String field(MainViewActivity activity, int index) {
        // When fewer fields are visible, "" is returned instead of failing.
        ArrayList<EditText> fields = all(activity.guideView, EditText.class, new ArrayList<EditText>());
        return fields.size() > index ? fields.get(index).getText().toString() : "";
    }

    /** A tap (down and up inside) on view. */
    static void tap(View view) {
        // Down and up share one time and the point (1, 1), so the view sees a tap inside itself,
        // not a drag or long press.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void qrCodeFromAPictureFillsTheForm() throws Exception {
        MainViewActivity activity = throughGuide();
        // The first ImageToggleButton opens the QR options. Choosing the album starts an activity
        // for a result.
        tap(all(activity.guideView, ImageToggleButton.class, new ArrayList<ImageToggleButton>()).get(0));
        click(activity.rootLayout, activity.getString(R.string.QRCode_Scan_Album));

        // The temp file holds a 300 by 300 PNG of a QR code carrying serial and user tags.
        File picture = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            new QrCodeEncoder().encode("<sn>DVR0042</sn><user>admin</user>", 300, 300, false, null)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = shadowOf(activity);
        // Answers the started intent with RESULT_OK and the picture's file URI, as a gallery
        // would.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Decoding is asynchronous. The serial lands in field 0 and the user in field 2.
        waitFor(() -> "DVR0042".equals(field(activity, 0)));
        assertEquals("admin", field(activity, 2));
    }

    @Test
    public void lanSearchListsTheDeviceAndPickingItFillsTheAddress() throws Exception {
        MainViewActivity activity = throughGuide();
        DropView drop = all(activity.guideView, DropView.class, new ArrayList<DropView>()).get(0);
        // The second AbsoluteLayout inside the first DropView opens the LAN search popup.
        all(drop, android.widget.AbsoluteLayout.class, new ArrayList<android.widget.AbsoluteLayout>()).get(1).performClick();

        final ListView list = all(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Exactly one device, this test's, should answer the search.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The row is built from the adapter and clicked directly, which should copy its address
        // into field 0.
        list.getAdapter().getView(0, null, list).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(device.getAddress(), field(activity, 0));
    }

    /** Saves devices as a former run would have, then opens the device manager. */
    private MainViewActivity managerWithSaved(String... addressAndName) {
        // Arguments come as address, name pairs, so their count must be even.
        for (int i = 0; i < addressAndName.length; i += 2) {
            DeviceInfo saved = new DeviceInfo();
            saved.address = addressAndName[i];
            saved.deviceSn = addressAndName[i + 1];
            ScreenMetrics.deviceManager.addDevice(saved);
        }
        // Writing the store before start lets the activity read these entries as saved by a former
        // run.
        ScreenMetrics.deviceManager.save(false);
        MainViewActivity activity = start();
        activity.showView("", 3);
        activity.showDeviceManager();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The names the device list shows, in order. */
    private static ArrayList<String> listedNames(DeviceManagerView manager) {
        ArrayList<String> names = new ArrayList<String>();
        for (TextView view : all(manager, TextView.class, new ArrayList<TextView>())) {
            // Only views with the name id count, so other texts in the rows are left out.
            if (view.getId() == R.id.tv_device_manager_name) {
                names.add(view.getText().toString());
            }
        }
        return names;
    }

    /** Taps the device manager's add button, past the 800 ms in which a second tap counts as a double click. */
    private static void tapAdd(DeviceManagerView manager) throws InterruptedException {
        Thread.sleep(850);
        // Index 0 from the right is the add button.
        tap(titleButton(manager, 0));
    }

    /** The title bar's button layouts: [back, search, add] by their place. */
    private static View titleButton(DeviceManagerView manager, int fromRight) {
        ArrayList<BaseView> buttons = new ArrayList<BaseView>();
        for (BaseView view : all(manager, BaseView.class, new ArrayList<BaseView>())) {
            // A title button is a BaseView at the top edge that is shorter than a quarter of the
            // manager. The manager itself is excluded.
            if (view != manager && view.getTop() == 0 && view.getHeight() < manager.getHeight() / 4) {
                buttons.add(view);
            }
        }
        // Sorted by left edge, largest first, so index 0 is add, 1 search and 2 back.
        buttons.sort((a, b) -> b.getLeft() - a.getLeft());
        return buttons.get(fromRight);
    }

    @Test
    public void deviceListIsSortedByNameAndSearchedByNameOrSerial() {
        // Entries are saved unsorted, and the list is expected to show them by name.
        MainViewActivity activity = managerWithSaved("127.0.0.1:1001", "Warehouse", "DVR0042", "Attic", "127.0.0.1:1002", "Barn");
        DeviceManagerView manager = activity.deviceManagerView;
        assertEquals(java.util.Arrays.asList("Attic", "Barn", "Warehouse"), listedNames(manager));

        // Index 1 from the right opens the search field.
        tap(titleButton(manager, 1));
        ((EditText) manager.findViewById(R.id.et_keyword)).setText("0042");
        // "0042" matches only the serial DVR0042, whose name is Attic. "war" then matching
        // Warehouse shows that name search ignores case.
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Attic"), listedNames(manager));
        ((EditText) manager.findViewById(R.id.et_keyword)).setText("war");
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("Warehouse"), listedNames(manager));
    }

    @Test
    public void deviceQrCodeHoldsTheDeviceAndIsShared() throws Exception {
        MainViewActivity activity = managerWithSaved("DVR0042", "Attic");
        activity.deviceManagerView.findViewById(R.id.iv_device_manager_qrcode).performClick();
        ShadowLooper.idleMainLooper();

        android.widget.ImageView qr = activity.deviceManagerView.findViewById(R.id.iv_qr_img);
        Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells ZXing the image holds only the code with no surroundings, which suits
        // a rendered QR bitmap.
        String text = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The text carries the serial in an sn tag, the same form the album test feeds in.
        assertTrue(text, text.contains("<sn>DVR0042</sn>"));

        // A long click shares the code: the started chooser wraps an ACTION_SEND intent.
        qr.performLongClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void addingStopsAtTheDeviceCap() throws Exception {
        // The 200 slots hold 100 pairs: DVR0 to DVR99, named Camera 0 to Camera 99.
        String[] hundred = new String[200];
        for (int i = 0; i < 100; i++) {
            hundred[2 * i] = "DVR" + i;
            hundred[2 * i + 1] = "Camera " + i;
        }
        MainViewActivity activity = managerWithSaved(hundred);
        tapAdd(activity.deviceManagerView);
        // With 100 devices stored, adding only shows the cap toast and never opens the add form.
        assertEquals(activity.getString(R.string.ServerList_Device_Greater_than_20), ShadowToast.getTextOfLatestToast());
        assertNull(find(activity.deviceManagerView, activity.getString(R.string.Guide_Add_Device)));
    }

    @Test
    public void addingPastTheClientLimitAsksFirst() throws Exception {
        // One saved device and a client limit of 1 make adding ask first. The limit is a static,
        // so finally sets it back to 0 for later tests.
        ScreenMetrics.maxClientCount = 1;
        try {
            MainViewActivity activity = managerWithSaved("DVR0042", "Attic");
            tapAdd(activity.deviceManagerView);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(find(dialog, activity.getString(R.string.Over_Max_Client_Tip)));
            // Confirming goes on to the add form.
            click(dialog, activity.getString(R.string.Configure_Alarm_Trigger_OK));
            assertNotNull(find(activity.deviceManagerView, activity.getString(R.string.Guide_Add_Device)));
        } finally {
            ScreenMetrics.maxClientCount = 0;
        }
    }
}
