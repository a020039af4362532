/*
 * Shows the user's devices in a grid under a title bar with back, add and search buttons, and
 * layers the QR code, device info and add/edit panels over it inside one AbsoluteLayout. The list
 * is rebuilt from ScreenMetrics.deviceManager by reloadDevices, ordered by sortDevices, given QR
 * bitmaps on a worker thread by loadThumbnails, and then copied into DeviceListAdapter. Connection
 * callbacks and background work report back through uiHandler, which mostly ends in refresh.
 * closePanel removes one layer per call, and while an animation runs it clears
 * mainController.canOperate so further calls are ignored. Deleting a device clears it from the
 * device manager, the preview channel cache, the channel groups, stored records and its local
 * folders.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.CommonTitleView;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.UITextView;
import com.beldevo.skin.WifiAnimationView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceManagerView extends BaseView {
    /**
     * Message codes for uiHandler. Its switch matches on the literal values 1, 2, 4, 5, 6 and 8,
     * so renumbering a constant means changing the matching case too; codes 3 and 7 have no case
     * and are dropped.
     */
    final int ACTION_REFRESH = 1;
    final int ACTION_UPDATE_ADAPTER = 2;
    final int ACTION_RELOAD = 3;
    final int ACTION_SYNC = 4;
    final int ACTION_HIDE_PREVIEW = 5;
    final int ACTION_TOGGLE_PREVIEW = 6;
    final int ACTION_SHOW_INFO = 7;
    final int ACTION_SHOW_ERROR = 8;

    /**
     * Values for panelMode. MODE_ADD is set by openAddDevice and showPreview(false), MODE_EDIT by
     * the row edit button, and MODE_NORMAL again once animListener removes the preview panel.
     */
    final int MODE_NORMAL = 0;
    final int MODE_EDIT = 1;
    final int MODE_ADD = 2;

    /**
     * syncClickListener reacts only to a view whose id equals ID_SYNC_BUTTON.
     */
    final int ID_RETURN_BUTTON = 0x1001;
    final int ID_SYNC_BUTTON = 0x1002;

    private Context context = null;
    private AbsoluteLayout contentLayout = null;
    private AbsoluteLayout bottomLayout = null;
    private AbsoluteLayout toolbarLayout = null;
    /**
     * reloadDevices clears and refills this list object instead of replacing it, so a reference
     * handed out earlier sees the new contents unless the receiver copied them.
     */
    public ArrayList<DeviceInfo> devices = null;
    public ArrayList<AbsoluteLayout> panels = null;
    private TextView titleView = null;
    /**
     * Holds a device id read from a row button tag, not a list position; findDeviceById turns it
     * back into a device. It stays -1 until a row button is pressed.
     */
    private int selectedIndex = -1;
    private ArrayList<ChannelGroup> deviceGroups = null;
    private ArrayList<DeviceInfo> tempDevices = null;
    private AbsoluteLayout qrPanel = null;
    private AbsoluteLayout addButtonLayout = null;
    private AbsoluteLayout returnButtonLayout = null;
    private AbsoluteLayout moreButtonLayout = null;
    private TextView qrDeviceName = null;
    private TextView statusView = null;
    private TextView titleBarView = null;
    private AbsoluteLayout searchButtonLayout = null;
    private DeviceConnector pendingConnection = null;
    /**
     * Scratch lists kept between calls and cleared before each use, so sortDevices and sortByName
     * do not allocate new lists on every refresh.
     */
    private ArrayList<DeviceInfo> onlineDevices = null;
    private ArrayList<DeviceInfo> offlineDevices = null;
    private ArrayList<DeviceInfo> sortBuffer = null;
    /**
     * Read when choosing what the preview panel shows; see the MODE constants for who sets each
     * value.
     */
    private int panelMode = MODE_NORMAL;
    private String searchText = "";
    private String tipText = "";
    private int titleHeight = 0;
    private int buttonSize = 0;
    private int padding = 0;
    private int panelWidth = 0;
    private int panelHeight = 0;
    private int listItemHeight = 0;
    private int toolbarHeight = 0;
    private int buttonMargin = 0;
    /**
     * When true, contentLayout starts invisible and closePanel keeps the preview panel instead of
     * sliding it out, unless the preview is reconnecting; animListener resets the flag to false
     * once that panel is removed.
     */
    private boolean embedded = false;
    private GridView deviceGrid = null;
    private DeviceListAdapter deviceAdapter = null;
    private AlertDialog alertDialog = null;
    private AbsoluteLayout emptyLayout = null;
    private TextView tipTextView = null;
    private ImageView qrImageView = null;
    private String selectedKey = "";
    private boolean showTitle = true;
    /**
     * Set by initOrientation and onConfigChanged; createQrPanel sizes the QR image from it and
     * updateItemStatus shows firmware update tips only while it is true.
     */
    private boolean isPortrait = true;

    /**
     * Every handler from background work and connection callbacks ends here, so list and adapter
     * changes happen inside the handler callback rather than on the thread that reported them.
     */
    Handler uiHandler = new SafeHandler(
            new SafeHandler.MessageCallback() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case 1:
                            refresh();
                            break;
                        case 2:
                            deviceAdapter.notifyDataSetChanged();
                            break;
                        // ACTION_SYNC: message.obj must be non-null because toString is called on
                        // it directly.
                        case 4:
                            toastUtil.dismissProgress();
                            showToast(getContext(), message.obj
                                    .toString());
                            break;
                        // ACTION_HIDE_PREVIEW from postUpdate; the device in message.obj is not
                        // read, the list is just rebuilt.
                        case 5:
                            refresh();
                            break;
                        // ACTION_TOGGLE_PREVIEW from requestRefresh: an open info panel is asked
                        // to check for a firmware upgrade, otherwise the device list is refreshed.
                        case 6:
                            if (deviceInfoPanel != null
                                    && deviceInfoPanel.getVisibility() == View.VISIBLE) {
                                deviceInfoPanel.checkFirmwareUpgrade();
                            } else {
                                refresh();
                            }
                            break;
                        case 8:
                            // ACTION_SHOW_ERROR from onDeviceStateChanged carries the device
                            // address in obj and its error code in arg1; a message without a
                            // String obj is ignored.
                            if (message.obj != null && message.obj instanceof String) {
                                String serial = (String) message.obj;
                                refreshDeviceList(serial, message.arg1);
                            }
                            break;
                    }
                }
            }
    );

    View.OnClickListener syncClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case ID_SYNC_BUTTON:
                    // A successful server sync refreshes first, so devices already holds the
                    // synced list when syncDevices opens connections for entries that have none.
                    if (ScreenMetrics.deviceManager.syncFromServer()) {
                        refresh();
                        syncDevices();
                        showToast(getContext(), getContext().getResources().getString(R.string.DeviceMana_Syn_Succ));
                    } else {
                        showToast(getContext(), getContext().getResources().getString(R.string.DeviceMana_Syn_Fail));
                    }
                    break;
            }
        }

    };

    private boolean sharePending = false;

    /**
     * Shared by every slide-out animation started in closePanel. Clearing canOperate at start
     * makes closePanel ignore taps until onAnimationEnd sets it back.
     */
    Animation.AnimationListener animListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            if (mainController != null) {
                mainController.canOperate = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removal is posted rather than done inside the callback, so the view tree is not
            // changed while the end of the animation is being delivered.
            uiHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mainController != null) {
                                mainController.canOperate = true;
                            }

                            // A slide-out does not change visibility, so the panel that just
                            // animated is still VISIBLE here. The checks run in the same order
                            // closePanel uses, so the first match is the panel closePanel picked.
                            if (qrPanel != null && qrPanel.getVisibility() == View.VISIBLE) {
                                removeView(qrPanel);
                                qrPanel = null;
                            } else if (deviceInfoPanel != null && deviceInfoPanel.getVisibility() == View.VISIBLE) {
                                removeView(deviceInfoPanel);
                                deviceInfoPanel = null;
                            } else if (previewPanel != null && previewPanel.getVisibility() == View.VISIBLE) {
                                // Mirrors the test in closePanel: an embedded preview stays unless
                                // it is reconnecting. Removing it also resets panelMode and
                                // embedded, so later closes treat the view as not embedded.
                                if (!embedded || previewPanel.isReconnecting) {
                                    removeView(previewPanel);
                                    previewPanel = null;
                                    panelMode = MODE_NORMAL;
                                    embedded = false;
                                }
                            }
                        }
                    }
            );
        }
    };

    /**
     * Passed to unbindDevice in deleteSelectedDevice; once the unbind reports back, it deletes the
     * device's folders under the cache root and under both storage directories.
     */
    public DeviceCallback2 deviceCallback = new DeviceCallback2() {

        @Override
        public void onUnbound(String serial, String device) {
            // An empty serial or device name returns without deleting anything.
            if (serial.equals("") || device.equals("")) {
                return;
            }

            // All three paths end in userId/serial#@#device with every ':' in the device turned
            // into '_'; serial "A1" with device "00:11" gives ".../userId/A1#@#00_11".
            String cachePath = ScreenMetrics.cacheRoot + "/"
                    + ScreenMetrics.userId + "/" + serial + "#@#"
                    + device.replace(":", "_");
            String primaryPath = ScreenMetrics.storage.getPrimaryDir()
                    + "/" + ScreenMetrics.userId + "/"
                    + serial + "#@#" + device.replace(":", "_");

            String secondaryPath = ScreenMetrics.storage.getSecondaryDir()
                    + "/" + ScreenMetrics.userId + "/"
                    + serial + "#@#" + device.replace(":", "_");

            ScreenMetrics.deviceManager.deletePath(cachePath);
            ScreenMetrics.deviceManager.deletePath(primaryPath);
            ScreenMetrics.deviceManager.deletePath(secondaryPath);
        }
    };

    /**
     * Given to the preview and info panels so that their own back buttons run the same
     * closePanel(2) path as the title bar button.
     */
    private final ReturnClickListener returnListener = new ReturnClickListener() {
        @Override
        public void onReturnClick(View view) {
            Logger.info("onClickReturn");
            closePanel(2);
        }
    };

    private MainViewActivity activity = null;
    private BaseView menuPanel = null;
    private BaseView secondaryPanel = null;
    private AlertDialog confirmDialog = null;
    private ArrayList<String> pendingNames = null;
    private boolean searchMode = false;
    private EditText searchEdit = null;

    /**
     * Only stores arguments and creates the lists. Views are built later by initOrientation
     * through layoutViews, and devices must exist before reloadDevices clears it.
     */
    public DeviceManagerView(Context context, MainViewActivity activity, boolean embedded) {
        super(context, activity);
        this.context = context;
        this.activity = activity;
        panels = new ArrayList<AbsoluteLayout>();
        devices = new ArrayList<DeviceInfo>();
        this.embedded = embedded;
    }

    /**
     * Must run before refreshDeviceList, which adds the grid to contentLayout. panelWidth and
     * panelHeight come from this view's own layout params, so those have to be set before the
     * call.
     */
    public void layoutViews() {
        panelWidth = getLayoutParams().width;
        panelHeight = getLayoutParams().height;

        // Sizes are scaled as if drawn for a screen 1136 units tall or 640 units wide, multiplying
        // before dividing to keep precision: with Dimens.iconSize 88 and screenHeight 1920, 88 *
        // 1920 / 1136 = 148 after integer truncation.
        buttonSize = Dimens.iconSize
                * ScreenMetrics.screenHeight / 1136;

        titleHeight = Dimens.titleHeight
                * ScreenMetrics.screenHeight / 1136;

        padding = Dimens.padding
                * ScreenMetrics.screenWidth / 640;

        listItemHeight = Dimens.listItemHeightDp
                * ScreenMetrics.screenHeight / 1136;

        toolbarHeight = Dimens.toolbarHeightDp
                * ScreenMetrics.screenHeight / 1136;

        // Same formula as buttonSize; DeviceListAdapter uses it when it spaces the row buttons.
        buttonMargin = Dimens.iconSize
                * ScreenMetrics.screenHeight / 1136;

        contentLayout = new AbsoluteLayout(context);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
        contentLayout.setOnTouchListener(blockTouchListener);

        // contentLayout covers the full screen and holds the title bar, buttons, grid and search
        // row; the QR, info and preview panels are added to this view on top of it.
        addView(contentLayout, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
        if (embedded) {
            contentLayout.setVisibility(View.INVISIBLE);
        }

        titleBarView = addTextView(context, contentLayout, getResources().getString(R.string.LiveView_Device_Manager), ScreenMetrics.screenWidth, titleHeight, 0, 0, 1);
        titleBarView.setTextSize(ScreenMetrics.titleTextSize);
        titleBarView.setTextColor(getResources().getColor(R.color.common_title_text));
        titleBarView.setGravity(Gravity.CENTER);
        titleBarView.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));

        // Each title button area is the icon plus padding on both sides and the full title height.
        // The icon sits at (titleHeight - buttonSize) / 2 from the top, so with titleHeight 150
        // and buttonSize 100 it starts at 25.
        returnButtonLayout = addLayout(getContext(), contentLayout, buttonSize + padding * 2, titleHeight, 0, 0);

        final TextView returnButton = addTextView(context, returnButtonLayout, "", buttonSize, buttonSize, padding,
                (titleHeight - buttonSize) / 2, 1);
        returnButton.setGravity(Gravity.CENTER);
        returnButton.setBackgroundResource(R.drawable.returnbtn_white);

        // Returning true on ACTION_DOWN is what makes the layout receive ACTION_UP. Release closes
        // with page 2, while ACTION_CANCEL only restores the icon.
        returnButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        returnButton.setBackgroundResource(R.drawable.returnbtn_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        returnButton.setBackgroundResource(R.drawable.returnbtn_white);
                        closePanel(2);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        returnButton.setBackgroundResource(R.drawable.returnbtn_white);
                        break;
                }
                return true;
            }
        });


        // Placed flush with the right edge: with screenWidth 1080, buttonSize 100 and padding 20
        // the area starts at 1080 - 100 - 40 = 940.
        addButtonLayout = addLayout(getContext(), contentLayout, buttonSize + padding * 2, titleHeight, ScreenMetrics.screenWidth - buttonSize - padding * 2, 0);
        final TextView addIcon = addTextView(context, addButtonLayout, "", buttonSize, buttonSize, padding,
                (titleHeight - buttonSize) / 2, 1);
        addIcon.setGravity(Gravity.CENTER);
        addIcon.setBackgroundResource(R.drawable.adddevice_white);

        // On release the click is logged and the add flow starts; openAddDevice drops a second tap
        // that comes too soon after the first.
        addButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        addIcon.setBackgroundResource(R.drawable.adddevice_clicked);
                        break;
                    case MotionEvent.ACTION_UP:
                        BurialPointUtil.getInstance().sendClickEventMenuDevListAdding();
                        addIcon.setBackgroundResource(R.drawable.adddevice_white);
                        openAddDevice();
                        break;
                }
                return true;
            }
        });


        // Sits directly left of the add button: with the same 1080/100/20 numbers it starts at
        // 1080 - 200 - 80 = 800 and, being 140 wide, ends at 940 where the add area begins.
        searchButtonLayout = addLayout(getContext(), contentLayout, buttonSize + padding * 2, titleHeight,
                ScreenMetrics.screenWidth - buttonSize * 2 - padding * 4, 0);


        final TextView searchIcon = addTextView(context, searchButtonLayout, "", buttonSize, buttonSize, padding,
                (titleHeight - buttonSize) / 2, 1);
        searchIcon.setGravity(Gravity.CENTER);
        searchIcon.setBackgroundResource(R.drawable.file_search_icon);
        // Release opens the search row over the title bar; the pressed icon is swapped back first.
        searchButtonLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        searchIcon.setBackgroundResource(R.drawable.file_search_icon_clicked);
                        break;

                    case MotionEvent.ACTION_UP:
                        searchIcon.setBackgroundResource(R.drawable.file_search_icon);
                        showSearchBar();
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Each call closes only the topmost layer, in this order: menu panel, secondary panel, QR
     * panel, info panel, preview panel, and finally the whole view. Calls are ignored while an
     * animation holds interaction off. mainController must be non-null here, and page is passed to
     * showView only when the whole view leaves.
     */
    private void closePanel(final int page) {
        // canOperate is false while any closing animation runs, set in onAnimationStart, so a
        // second tap cannot start another animation on the same panel.
        if (!mainController.canOperate) {
            return;
        }

        // The menu and secondary panels are only hidden, without animation, and stay attached.
        if (menuPanel != null && menuPanel.getVisibility() == View.VISIBLE) {
            menuPanel.setVisibility(View.INVISIBLE);
            return;
        }

        if (secondaryPanel != null
                && secondaryPanel.getVisibility() == View.VISIBLE) {
            secondaryPanel.setVisibility(View.INVISIBLE);
            return;
        }

        // The QR panel slides out while the list fades; animListener removes the panel and clears
        // qrPanel after the slide ends, so the next showQrCode builds a new one.
        if (qrPanel != null && qrPanel.getVisibility() == View.VISIBLE) {
            qrPanel.clearAnimation();
            contentLayout.clearAnimation();
            qrPanel.startAnimation(slideOutAnim);
            contentLayout.startAnimation(fadeOutAnim);
            // The listener is attached after startAnimation; Android calls onAnimationStart once
            // drawing of the animation begins, after this method returns, so animListener still
            // sees both start and end.
            slideOutAnim.setAnimationListener(animListener);
            ScreenMetrics.deviceManager.dismissOverlay();
            return;
        }

        if (deviceInfoPanel != null
                && deviceInfoPanel.getVisibility() == View.VISIBLE) {
            deviceInfoPanel.clearAnimation();
            contentLayout.clearAnimation();
            deviceInfoPanel.startAnimation(slideOutAnim);
            contentLayout.startAnimation(fadeOutAnim);
            slideOutAnim.setAnimationListener(animListener);
            // The list is reloaded while the info panel slides out, so changes made on that page
            // show once it is gone.
            refresh();
            return;
        }

        // An embedded preview that is not reconnecting skips this block and falls through to
        // closing the whole view.
        if (previewPanel != null
                && previewPanel.getVisibility() == View.VISIBLE) {
            if (!embedded || previewPanel.isReconnecting) {
                // contentLayout is made visible first because an embedded view starts with it
                // invisible, and it has to be seen fading under the sliding preview.
                contentLayout.setVisibility(View.VISIBLE);
                contentLayout.clearAnimation();
                previewPanel.clearAnimation();
                previewPanel.startAnimation(slideOutAnim);
                contentLayout.startAnimation(fadeOutAnim);
                slideOutAnim.setAnimationListener(animListener);
                return;
            }
        }

        // A new animation is loaded on each full close; its end posts a task that re-enables
        // input, dismisses the client limit dialog and asks mainController to show the page passed
        // in.
        Animation rightOutAnim = AnimationUtils.loadAnimation(getContext(),
                R.anim.right_out_for_view);
        rightOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mainController != null) {
                    mainController.canOperate = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                uiHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (mainController != null) {
                                    mainController.canOperate = true;
                                }

                                if (clientLimitDialog != null) {
                                    clientLimitDialog.dismiss();
                                }

                                checkDevices();

                                if (mainController != null) {
                                    mainController.showView("", page);
                                }
                            }
                        }
                );
            }
        });
        startAnimation(rightOutAnim);
    }

    private ClientLimitDialog clientLimitDialog = null;

    /**
     * In landscape, width and height are swapped so that layoutViews and the first refresh size
     * everything with the shorter side as width; the real size is then restored and relayout(true)
     * applies the landscape layout.
     */
    public void initOrientation() {
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!isPortrait) {
            ScreenMetrics.refreshScreenSize(getContext());
            // After refreshScreenSize, a width larger than the height means landscape values;
            // swapping them gives portrait-shaped metrics for the build below.
            if (ScreenMetrics.screenWidth > ScreenMetrics.screenHeight) {
                int exchange = ScreenMetrics.screenHeight;
                ScreenMetrics.screenHeight = ScreenMetrics.screenWidth;
                ScreenMetrics.screenWidth = exchange;
            }
        }

        layoutViews();
        refresh();

        // menuHelper opens QR images for sharing from showQrCode and the row long click, so it
        // must exist before any row is tapped.
        menuHelper = new FilePreviewView(getContext(), this);

        if (!isPortrait) {
            ScreenMetrics.restoreScreenSize(getContext());
            relayout(true);
        }
    }

    private FilePreviewView menuHelper = null;

    /**
     * The first call creates the grid and adapter; later calls only feed the adapter, filtered by
     * the current search text while the search row is open. showSearchBar sets searchMode and
     * searchEdit together, so searchEdit is set whenever searchMode is true.
     */
    public void refreshDeviceList(String serial, int reason) {
        reloadDevices(serial, reason);
        if (deviceGrid == null) {
            deviceGrid = new GridView(context);
            {
                // The grid fills the screen below one title bar height: with screenHeight 1920 and
                // titleHeight 150 it is 1770 tall and placed at y = 150.
                int height = ScreenMetrics.screenHeight - titleHeight * 1;

                AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, height, 0, titleHeight);
                deviceGrid.setLayoutParams(params);
            }
            // A cache color hint of 0 makes the grid draw its scrolling items on a transparent
            // background.
            deviceGrid.setCacheColorHint(0);
            deviceGrid.setSelector(R.drawable.info_listview_shape);
            contentLayout.addView(deviceGrid);
            // The adapter keeps its own copy of the list, so later changes to devices reach the
            // grid only through setDevices or this method.
            deviceAdapter = new DeviceListAdapter(context, devices);
            deviceAdapter.setGridView(deviceGrid);
            deviceGrid.setAdapter(deviceAdapter);
        } else {
            if (searchMode) {
                deviceAdapter.setDevices(filterDevices(searchEdit.getText().toString(), devices));
            } else {
                deviceAdapter.setDevices(devices);
            }
        }

        // The preview panel is handed the reloaded list so its device choices match the grid.
        if (previewPanel != null) {
            previewPanel.setDevices(devices);
        }
    }

    /**
     * Rebuilds the list and grid with no serial and a reason of -1.
     */
    public void refresh() {
        refreshDeviceList(null, -1);
    }

    public void checkDevices() {
        if (devices == null)
            return;

        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo device = devices.get(i);
        }
    }

    /**
     * Builds missing QR bitmaps on a new thread. An empty list, or one where every device already
     * has a bitmap, returns at once without starting a thread.
     */
    void loadThumbnails() {
        if (devices == null) {
            return;
        }

        boolean thumbsLoaded = true;
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo device = devices.get(i);
            if (device.qrBitmap == null) {
                thumbsLoaded = false;
                break;
            }
        }

        if (thumbsLoaded) {
            return;
        }

        // The worker walks a copy because reloadDevices clears and refills devices on the UI side;
        // the copy still points at the same DeviceInfo objects, so their bitmaps are set in place.
        final ArrayList<DeviceInfo> snapshot = new ArrayList<DeviceInfo>(devices);
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < snapshot.size(); i++) {
                    DeviceInfo device = snapshot.get(i);
                    if (device.qrBitmap == null) {
                        // Each bitmap is a listItemHeight square built from qrContent, then handed
                        // to the device manager's cache.
                        device.qrBitmap = ScreenMetrics.qrCodeEncoder.encode(device.qrContent, listItemHeight,
                                listItemHeight, false, null);
                        ScreenMetrics.deviceManager.cacheQrBitmap(device);
                    }
                }
                // Once the loop ends the adapter is told its data changed, so rows drawn before
                // the bitmaps existed are redrawn.
                uiHandler.sendEmptyMessage(ACTION_UPDATE_ADAPTER);
            }
        }.start();
    }

    /**
     * Lets other code request a list rebuild through uiHandler; case 5 only refreshes.
     */
    public void postUpdate(DeviceInfo device) {
        Message msg = uiHandler.obtainMessage();
        msg.what = ACTION_HIDE_PREVIEW;
        msg.obj = device;
        uiHandler.sendMessage(msg);
    }

    /**
     * Refills devices from the device manager, sets each device's qrContent from its address, then
     * orders the list and starts QR generation for devices that lack a bitmap.
     */
    private void reloadDevices(String serial, int reason) {
        devices.clear();
        devices.addAll(ScreenMetrics.deviceManager.getDeviceList());
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo device = devices.get(i);

            device.qrContent = "<sn>" + device.address + "</sn>\r\n<user>" + device.userName + "</user>";

            // the QR code ends up carrying only the serial number
            device.qrContent = "<sn>" + device.address + "</sn>";

            devices.set(i, device);
        }

        // Sorting comes before loadThumbnails; thumbnail generation does not depend on the order,
        // but the adapter copies the list only after this returns.
        sortDevices();
        loadThumbnails();
    }

    /**
     * Online devices come first, then offline ones, each group ordered by name: [c offline, a
     * online, B online] becomes a, B, c.
     */
    public void sortDevices() {
        if (onlineDevices == null) {
            onlineDevices = new ArrayList<DeviceInfo>();
            offlineDevices = new ArrayList<DeviceInfo>();
        } else {
            onlineDevices.clear();
            offlineDevices.clear();
        }

        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo device = devices.get(i);
            if (device.online) {
                onlineDevices.add(device);
            } else {
                offlineDevices.add(device);
            }
        }

        // sortByName sorts in place and returns the same list, so these assignments keep the same
        // objects.
        onlineDevices = sortByName(onlineDevices);
        offlineDevices = sortByName(offlineDevices);

        devices.clear();
        devices.addAll(onlineDevices);
        devices.addAll(offlineDevices);
    }

    /**
     * Sorts the list in place and returns the same list object; null, empty and single-entry lists
     * come back untouched. The names are sorted case-insensitively, then each slot is filled with
     * the next device carrying that name, so devices that share a name all stay. For example,
     * names "b", "A", "c" end up as A, b, c.
     */
    public ArrayList<DeviceInfo> sortByName(ArrayList<DeviceInfo> sourceList) {
        if (sourceList == null || sourceList.size() <= 1)
            return sourceList;

        if (sortBuffer == null) {
            sortBuffer = new ArrayList<DeviceInfo>();
        } else {
            sortBuffer.clear();
        }

        String[] names = new String[sourceList.size()];
        for (int i = 0; i < sourceList.size(); i++) {
            DeviceInfo device = sourceList.get(i);
            names[i] = device.deviceSn;
        }

        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        // sortBuffer keeps a snapshot of the incoming order, because sourceList is overwritten
        // slot by slot in the loop below and cannot be searched while it changes; a device placed
        // leaves it.
        sortBuffer.addAll(sourceList);

        for (int i = 0; i < names.length; i++) {
            for (int j = 0; j < sortBuffer.size(); j++) {
                DeviceInfo device = sortBuffer.get(j);
                if (device.deviceSn.equals(names[i])) {
                    sourceList.set(i, device);
                    sortBuffer.remove(j);
                    break;
                }
            }
        }

        return sourceList;
    }

    /**
     * Acts only on devices whose serverType is 10: mainController is told the device's serial and
     * firmware version, then the stored record with the same address is dropped.
     */
    public void removeFromGroups(DeviceInfo device) {
        if (device == null || device.serverType != 10) {
            return;
        }

        if (mainController != null) {
            mainController.notifyDeviceFirmware(device.deviceSn, device.firmwareVersion);
        }

        // Only the first matching record is removed, and records are saved only when a match is
        // found; with no match nothing is written.
        ArrayList<DeviceRecord> records = ScreenMetrics.deviceManager.getRecords(
                true);
        if (records == null) {
            return;
        }

        for (int j = 0; j < records.size(); j++) {
            if (records.get(j).address.equals(device.address)) {
                records.remove(j);
                ScreenMetrics.deviceManager.saveRecords(records);
                return;
            }
        }
    }

    /**
     * Matches are collected first and removed with removeAll, which avoids deleting while the
     * index loop runs. channelCount is kept equal to the list size. The groups are saved once,
     * after all of them are processed.
     */
    public void removeFromServers(DeviceInfo device) {
        if (tempDevices == null) {
            tempDevices = new ArrayList<DeviceInfo>();
        } else {
            tempDevices.clear();
        }

        ArrayList<ChannelGroup> groups = ScreenMetrics.deviceManager.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            ChannelGroup group = groups.get(i);
            for (int j = 0; j < group.channels.size(); j++) {
                DeviceInfo groupDevice = group.channels.get(j);
                if (groupDevice.address.equals(device.address)) {
                    tempDevices.add(groupDevice);
                }
            }
            group.channels.removeAll(tempDevices);
            group.channelCount = group.channels.size();
            groups.set(i, group);
            tempDevices.clear();
        }

        ScreenMetrics.deviceManager.saveGroups();
    }

    /**
     * Works on the device whose id is in selectedIndex, set by the delete button before the
     * confirmation prompt; if no device has that id, nothing happens.
     */
    public void deleteSelectedDevice() {
        final DeviceInfo device = findDeviceById(selectedIndex);
        if (device != null) {
            // The device leaves the visible list first, then the device manager, the server list,
            // the preview cache and the channel groups, before the remote unbind is requested.
            devices.remove(device);

            Logger.info("operation---> Delete device:"
                    + device.address);

            ScreenMetrics.deviceManager.removeDevice(device);
            ScreenMetrics.deviceManager.removeServer(device.address);

            removeFromCache(device);
            removeFromServers(device);

            // deviceCallback deletes the device's local folders once the unbind reports back
            // through onUnbound.
            DeviceManager2.getInstance().unbindDevice(device.parentId,
                    device.address, 0L, deviceCallback);
            removeFromGroups(device);

            ScreenMetrics.deviceManager.releaseDevice(device);
            // The QR bitmap and its path are dropped after releaseDevice, so a device with the
            // same address added later gets a new code.
            device.qrBitmap = null;
            device.qrPath = "";

            // Only bindable devices of serverType 10 are also removed from mainController, which
            // then receives the shortened list.
            if (device.bindable && device.serverType == 10) {

                if (mainController != null) {
                    mainController.removeDevice(device);
                    mainController.setDevices(devices);
                }
            }

            // With a local list the manager syncs from the server, otherwise it saves its list;
            // refresh then reloads devices from the manager.
            if (ScreenMetrics.useLocalList) {
                ScreenMetrics.deviceManager.syncFromServer();
            } else {
                ScreenMetrics.deviceManager.save(false);
            }

            refresh();
        }
    }

    /**
     * Every cached preview channel with the deleted device's address is removed, not just the
     * first; matches are collected before removeAll so the index loop is not disturbed.
     */
    public void removeFromCache(DeviceInfo device) {
        ArrayList<DeviceInfo> cache = ScreenMetrics.previewChannels;
        if (cache.size() > 0) {
            ArrayList<DeviceInfo> toRemove = new ArrayList<DeviceInfo>();
            for (int i = 0; i < cache.size(); i++) {
                DeviceInfo cached = cache.get(i);
                if (cached.address.equals(device.address)) {
                    toRemove.add(cached);
                }
            }
            cache.removeAll(toRemove);
        }
    }

    /**
     * Result 13 is the code the row delete prompt passes to toastUtil.showPromptWithIcon; 0 opens
     * ScreenMetrics.helpUrl through an ACTION_VIEW intent started by mainController.
     */
    @Override
    public void onStart(int result) {
        super.onStart(result);
        switch (result) {
            case 13:
                deleteSelectedDevice();
                break;
            case 0:
                if (mainController != null) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(ScreenMetrics.helpUrl);
                    intent.setData(content_url);
                    mainController.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any earlier preview panel is emptied and detached before a new one is built, so at most one
     * exists. Edit passes true, add passes false and also sets MODE_ADD.
     */
    public void showPreview(boolean animate) {
        if (previewPanel != null) {
            previewPanel.removeAllViews();
            removeView(previewPanel);
        }
        // The panel gets the same size as this view and is raised above the list and any other
        // panel; it is given the whole list and the selected id to edit.
        previewPanel = new LoginLayout(getContext(), activity, embedded, 1);
        previewPanel.setBackgroundColor(Color.BLUE);
        addView(previewPanel, new AbsoluteLayout.LayoutParams(panelWidth, panelHeight, 0, 0));
        previewPanel.bringToFront();
        previewPanel.setOnTouchListener(blockTouchListener);
        previewPanel.initLayout(animate);
        previewPanel.setDevicesForEdit(devices, selectedIndex);
        // When the panel reports a device change, the list is rebuilt from the device manager.
        previewPanel.setLoginLayoutInterface(new LoginLayoutListener() {

            @Override
            public void onDevicesChanged() {
                refresh();
            }

        });
        previewPanel.setOnClickReturnListener(returnListener);

        if (!animate) {
            panelMode = MODE_ADD;
        }
    }

    private LoginLayout previewPanel = null;

    /** The device info page while it exists; the main activity hands it the firmware events 17 and 18. */
    public DeviceInfoPanel deviceInfoPanel = null;

    /**
     * uniqueKey is the device address passed by the row info button; an earlier info panel is
     * emptied and detached first.
     */
    private void showDeviceInfo(String uniqueKey) {
        if (deviceInfoPanel != null) {
            deviceInfoPanel.removeAllViews();
            removeView(deviceInfoPanel);
        }

        deviceInfoPanel = new DeviceInfoPanel(getContext(), activity);
        deviceInfoPanel.setBackgroundColor(Color.BLUE);

        addView(deviceInfoPanel, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
        deviceInfoPanel.setVisibility(View.VISIBLE);
        deviceInfoPanel.setOnTouchListener(blockTouchListener);
        deviceInfoPanel.loadDevice(uniqueKey);
        deviceInfoPanel.initLayout();
        deviceInfoPanel.setOnClickReturnListener(returnListener);
    }

    /**
     * Queues ACTION_TOGGLE_PREVIEW so the choice between a firmware check and a plain refresh
     * happens in uiHandler.
     */
    public void requestRefresh() {
        uiHandler.sendEmptyMessage(ACTION_TOGGLE_PREVIEW);
    }

    /**
     * Asks DeviceManager2 to run the callback, which builds the connector. The parameters are
     * name, serial, address in that order; syncDevices and the play button pass deviceSn, address
     * and alternateAddress into them.
     */
    void addDeviceConnection(final String name, final String serial, final String address,
                             final String userName, final String password, final boolean ssl,
                             final boolean streamingMode, final int deviceType, final boolean setListener) {

        DeviceManager2.getInstance().post(0, 0L, new ResultCallback() {
            @Override
            public void onResult(int idx) {
                // pendingConnection keeps only the most recently built connector.
                pendingConnection = new DeviceConnector(getContext(), mainController, name, serial,
                        address, userName, password, ssl, streamingMode, deviceType);
                if (setListener) {
                    pendingConnection.setListener(mainController);
                }
                // Only a non-streaming connector becomes the device manager's active one; callers
                // in this view always pass false, so theirs always does.
                if (!streamingMode) {
                    ScreenMetrics.deviceManager.setActiveConnector(pendingConnection);
                }
            }
        });
    }

    /**
     * Translates connection events into uiHandler messages, then forwards them to the preview
     * panel while it is visible and in preview.
     */
    @Override
    public void onDeviceStateChanged(ServerClient client, DeviceInfo device, int action) {
        if (device == null) {
            return;
        }

        switch (action) {
            // Action 1: the client is told it is connected. Error codes 2 and 19 are the two for
            // which updateItemStatus shows a specific tip, and they are sent as ACTION_SHOW_ERROR.
            case 1:
                client.onConnectionChanged(true, -1);

                if (device != null && (device.errorCode == 2 || device.errorCode == 19)) {
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = device.address;
                    msg.what = ACTION_SHOW_ERROR;
                    msg.arg1 = device.errorCode;
                    uiHandler.sendMessage(msg);
                }

                break;
            // Action 0 posts ACTION_REFRESH with the address and MODE_NORMAL attached; case 1 of
            // uiHandler ignores both and refreshes.
            case 0:
                Message msg = uiHandler.obtainMessage();
                msg.arg1 = MODE_NORMAL;
                msg.obj = device.address;
                msg.what = ACTION_REFRESH;
                uiHandler.sendMessage(msg);
                break;
            // Action 3 also refreshes; any other action only reaches the forwarding below.
            case 3: {
                uiHandler.sendEmptyMessage(ACTION_REFRESH);
            }
            break;
            default:
                break;
        }

        if (previewPanel != null && previewPanel.getVisibility() == View.VISIBLE) {
            if (previewPanel.getPreview()) {
                previewPanel.onDeviceStateChanged(client, device, action);
            }
        }
    }

    /**
     * Both orientations update the flag and relayout at once.
     */
    @Override
    public void onConfigChanged(Configuration newConfig) {
        super.onConfigChanged(newConfig);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            relayout(true);
        } else {
            isPortrait = true;
            relayout(false);
        }

        // The QR image viewer gets the configuration change too, so it can lay itself out for the
        // new orientation.
        if (menuHelper != null) {
            menuHelper.onConfigChanged(newConfig);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // sharePending is set just before menuHelper opens a QR image; returning from that share
        // fades the viewer out and clears the flag.
        if (sharePending) {
            if (menuHelper != null) {
                menuHelper.fadeOut();
            }

            sharePending = false;
            return;
        }
    }

    /**
     * Opens a connection for every listed device that has no connector yet, passing deviceSn as
     * name, address as serial and alternateAddress as address.
     */
    public void syncDevices() {
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo device = devices.get(i);
            if (ScreenMetrics.deviceManager.findConnector(device.address) == null) {
                addDeviceConnection(device.deviceSn, device.address,
                        device.alternateAddress, device.userName,
                        device.password, false, false, device.serverType, true);
            }
        }
    }

    /**
     * Records that the preview tip was seen; commit writes synchronously, so the value is on disk
     * when this returns.
     */
    private void savePreviewTip() {
        SharedPreferences prefs = getContext().getSharedPreferences(
                getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Preview_Tip", "true");
        editor.commit();
    }

    @Override
    public void onPageChanged(int page) {
        super.onPageChanged(page);
        // Only page 3 marks the tip as seen.
        if (page == 3) {
            savePreviewTip();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (previewPanel != null && previewPanel.getVisibility() == View.VISIBLE) {
            previewPanel.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by the topmost thing: a playing image viewer, then a visible preview,
        // then a visible info page, and otherwise the same close as the title bar back button.
        if (menuHelper != null && menuHelper.isPlaying()) {
            menuHelper.hideOverlay();
            ScreenMetrics.deviceManager.dismissOverlay();
            return;
        } else if (previewPanel != null
                && previewPanel.getVisibility() == View.VISIBLE) {
            previewPanel.onBackPressed();
            return;
        } else if (deviceInfoPanel != null
                && deviceInfoPanel.getVisibility() == View.VISIBLE) {
            deviceInfoPanel.onBackPressed();
            return;
        }

        closePanel(2);
    }

    @Override
    public void onVisibilityChanged(int width, boolean visible) {
        super.onVisibilityChanged(width, visible);
    }

    /**
     * Results are forwarded only while the preview panel is visible; otherwise they are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (previewPanel != null
                && previewPanel.getVisibility() == View.VISIBLE) {
            previewPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Linear search on DeviceInfo.id, skipping null entries; returns the first match, or null for
     * an empty list or an unknown id.
     */
    private DeviceInfo findDeviceById(int id) {
        if (devices == null || devices.size() == 0) {
            return null;
        }

        DeviceInfo device = null;
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            device = devices.get(i);
            if (device == null) {
                continue;
            }

            if (device.id == id) {
                return device;
            }
        }

        return null;
    }

    /**
     * The square QR image is screenWidth minus 50dp on each side in portrait; with screenWidth
     * 1080 at density 3 that is 1080 - 300 = 780. In landscape it is screenHeight minus the title
     * and eight paddings.
     */
    private void createQrPanel() {
        int qrcodeWidth = 0;
        if (isPortrait) {
            qrcodeWidth = ScreenMetrics.screenWidth - ScreenMetrics.dpToPx(context, 50.0F) * 2;
        } else {
            qrcodeWidth = ScreenMetrics.screenHeight - titleHeight - padding * 8;
        }

        int marginTop = (ScreenMetrics.screenHeight - titleHeight - qrcodeWidth) / 2;

        qrPanel = new AbsoluteLayout(context);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight, 0, 0);
        qrPanel.setLayoutParams(params);
        qrPanel.setBackgroundColor(getResources().getColor(R.color.common_background));
        qrPanel.bringToFront();
        qrPanel.setOnTouchListener(blockTouchListener);
        addView(qrPanel);

        // Inflated without attaching and then added by hand, so the layout's own size attributes
        // are kept.
        View viewQrContent = LayoutInflater.from(context).inflate(R.layout.check_qrcode_layout, qrPanel, false);
        qrPanel.addView(viewQrContent);

        CommonTitleView customTitleView = (CommonTitleView) viewQrContent.findViewById(R.id.ctv_qrcode_titleView);

        qrDeviceName = (TextView) viewQrContent.findViewById(R.id.tv_qr_device_name);
        qrImageView = (ImageView) viewQrContent.findViewById(R.id.iv_qr_img);
        ViewGroup.LayoutParams layoutParams = qrImageView.getLayoutParams();
        layoutParams.width = qrcodeWidth;
        layoutParams.height = qrcodeWidth;
        qrImageView.setLayoutParams(layoutParams);

        // The title's right button does what a long press on the image does: save the bitmap and
        // open it for sharing.
        customTitleView.setOnCustomListener(new CommonTitleView.OnCustomListener() {
            @Override
            public void onLeftClick(View view) {
                closePanel(2);
            }

            @Override
            public void onRightClick(View view) {
                qrImageView.performLongClick();
            }
        });
    }

    /**
     * Opens the QR panel for the device with that id; an empty list returns without building
     * anything. The panel is built once and reused until animListener removes it.
     */
    public void showQrCode(int deviceId) {
        if (devices.size() <= 0) {
            return;
        }

        if (qrPanel == null) {
            createQrPanel();
        } else {
            qrPanel.setVisibility(View.VISIBLE);
            qrPanel.bringToFront();
        }

        contentLayout.clearAnimation();
        contentLayout.startAnimation(fadeInAnim);
        qrPanel.startAnimation(slideInAnim);

        final DeviceInfo device = findDeviceById(deviceId);

        if (device != null) {
            if (device.qrBitmap != null) {
                qrDeviceName.setText(device.deviceSn);
                qrImageView.setImageBitmap(device.qrBitmap);
            }
        }

        // The listener is replaced on every call so that it captures the device now shown. A long
        // press writes the bitmap to qrPath before opening that path, and sets sharePending so
        // onResume can close the viewer afterwards.
        qrImageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (!ScreenMetrics.interactionLocked && device != null) {
                    saveBitmap(device.qrPath, device.qrBitmap);
                    sharePending = true;
                    menuHelper.openImage(device.qrPath);
                }

                return true;
            }

        });
    }

    /**
     * Starts the add flow after two limits: the total device count, and the client limit when
     * ClientLimitManager enables it; the limit dialog can clear it and continue.
     */
    public void openAddDevice() {
        if (CommonUtils.isDoubleClick()) {
            return;
        }

        int currentCount = ScreenMetrics.deviceManager.getDeviceList().size();
        // 100 or more devices stop the flow with a toast.
        if (currentCount >= 100) {
            showToast(getContext(),
                    getResources().getString(R.string.ServerList_Device_Greater_than_20));
            return;
        }

        if (ClientLimitManager.INSTANCE.isEnabled() && currentCount >= ScreenMetrics.maxClientCount) {
            // The dialog is 5/6 of the width and 492/1136 of the height: on 1080 x 1920 that is
            // 900 x 831. In landscape the two screen sides trade places in these formulas.
            int dialogWidth = ScreenMetrics.screenWidth * 5 / 6;
            int dialogHeight = ScreenMetrics.screenHeight * 492 / 1136;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialogWidth = ScreenMetrics.screenHeight * 5 / 6;
                dialogHeight = ScreenMetrics.screenWidth * 492 / 1136;
            }

            if (clientLimitDialog == null) {
                clientLimitDialog = new ClientLimitDialog(context, activity);
            }
            clientLimitDialog.show(new ClientLimitDialog.ClientLimitListener() {
                @Override
                public void onConfirm() {
                    // Confirming resets every connection, clears the limit in both the manager and
                    // ScreenMetrics, shows the unchanged list, then opens the add panel.
                    resetDevices();
                    ClientLimitManager.INSTANCE.reset();
                    ScreenMetrics.clientLimitReached = false;
                    ScreenMetrics.deviceManager.clearClientLimit();
                    deviceAdapter.setDevices(devices);
                    panelMode = MODE_ADD;
                    showPreview(false);
                }

                @Override
                public void onCancel() {
                }
            }, dialogWidth, dialogHeight, getResources().getString(R.string.Over_Max_Client_Tip));
        } else {
            panelMode = MODE_ADD;
            showPreview(false);
        }
    }

    /**
     * Acts only while interaction is locked, and uses the same geometry as layoutViews, with two
     * grid columns spaced padding / 2 apart in landscape and one in portrait. It needs layoutViews and
     * refreshDeviceList to have run, since deviceGrid and deviceAdapter are used directly.
     */
    public void relayout(boolean isLandscape) {
        if (ScreenMetrics.interactionLocked) {
            panelWidth = getLayoutParams().width;
            panelHeight = getLayoutParams().height;

            // Each view is placed with the same formulas layoutViews used, so the two must be
            // changed together.
            layoutView(contentLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
            layoutView(titleBarView, ScreenMetrics.screenWidth, titleHeight, 0, 0);

            layoutView(returnButtonLayout, buttonSize + padding * 2, titleHeight, 0, 0);
            if (returnButtonLayout.getChildCount() >= 1) {
                layoutView(returnButtonLayout.getChildAt(0), buttonSize, buttonSize, padding,
                        (titleHeight - buttonSize) / 2);
            }

            layoutView(addButtonLayout, buttonSize + padding * 2, titleHeight, ScreenMetrics.screenWidth - buttonSize - padding * 2, 0);
            if (addButtonLayout.getChildCount() >= 1) {
                layoutView(addButtonLayout.getChildAt(0), buttonSize, buttonSize, padding,
                        (titleHeight - buttonSize) / 2);
            }

            layoutView(searchButtonLayout, buttonSize + padding * 2, titleHeight, ScreenMetrics.screenWidth - buttonSize * 2 - padding * 4, 0);
            if (searchButtonLayout.getChildCount() >= 1) {
                layoutView(searchButtonLayout.getChildAt(0), buttonSize, buttonSize, padding,
                        (titleHeight - buttonSize) / 2);
            }

            layoutView(deviceGrid, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleHeight * 1, 0, titleHeight);
            deviceGrid.setNumColumns(isLandscape ? 2 : 1);
            deviceGrid.setHorizontalSpacing(isLandscape ? padding / 2 : 0);
            // The adapter recomputes its cell sizes from the resources' current orientation, not
            // from isLandscape.
            deviceAdapter.updateLayoutSizes();
        }
    }

    /**
     * Dismisses the progress and button dialogs, stops any loading in the preview panel and closes
     * the client limit dialog.
     */
    public void release() {
        toastUtil.dismissProgress();
        toastUtil.dismissButtonDialog();

        if (previewPanel != null) {
            previewPanel.closeLoading();
        }

        if (clientLimitDialog != null) {
            clientLimitDialog.dismiss();
        }
    }

    @Override
    public boolean isMenuShowing() {
        return menuPanel != null && menuPanel.getVisibility() == View.VISIBLE;
    }


    /**
     * Every listed device is marked not playing and offline; the connection reset itself runs in
     * the callback handed to DeviceManager2.
     */
    private void resetDevices() {
        DeviceManager2.getInstance().post(0, 0L, new ResultCallback() {
            @Override
            public void onResult(int idx) {
                ScreenMetrics.deviceManager.resetConnections();
            }
        });

        int size = devices.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo device = devices.get(i);
            device.playing = false;
            device.online = false;

            devices.set(i, device);
        }
    }

    /**
     * Writes the bitmap as PNG to path; a null or recycled bitmap writes nothing. PNG is lossless,
     * so the quality value 100 has no effect.
     */
    private void saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        try {
            File file = new File(path);
            // createNewFile does nothing when the file exists, and FileOutputStream truncates it,
            // so an old image is overwritten.
            file.createNewFile();
            FileOutputStream output = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();
            } finally {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a search row over the title bar and shows an empty grid until something is typed.
     * Closing the row removes it and shows the full list again.
     */
    private void showSearchBar() {
        searchMode = true;
        final ViewGroup root = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.device_search_common, contentLayout, false);

        // AbsoluteLayout places generic layout params at 0,0, so the row covers the title bar and
        // its buttons.
        contentLayout.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        searchEdit = (EditText) root.findViewById(R.id.et_keyword);
        searchEdit.requestFocus();
        searchEdit.setHint(getResources().getString(R.string.FileManager_Search));

        ImageView ivClose = (ImageView) root.findViewById(R.id.iv_close);
        final ImageView ivClear = (ImageView) root.findViewById(R.id.iv_search_clear);

        // The grid is cleared as soon as search opens, so only matches appear once typing starts.
        deviceAdapter.setDevices(new ArrayList<DeviceInfo>());

        CommonUtils.showKeyboard(searchEdit);

        // swallows clicks so they do not reach the list below
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Closing clears searchMode before the list is restored, so later refreshes stop
        // filtering.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMode = false;
                CommonUtils.hideKeyboard(searchEdit);
                root.removeAllViews();
                contentLayout.removeView(root);
                deviceAdapter.setDevices(devices);
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            private ArrayList<SearchItem> searchItems = new ArrayList<SearchItem>();

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {

                // Empty text hides the clear button and shows no devices; any other text filters
                // the full devices list afresh on every change.
                if (CommonUtils.isEmptyString(cs.toString())) {
                    ivClear.setVisibility(View.GONE);
                    deviceAdapter.setDevices(new ArrayList<DeviceInfo>());
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                    deviceAdapter.setDevices(filterDevices(cs.toString(), devices));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key only hides the keyboard, since filtering already
                // happens as the text changes.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CommonUtils.hideKeyboard(searchEdit);
                    return true;
                }
                return false;
            }
        });


        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Logs the tap and returns false, so the EditText still handles the touch and
                // places the cursor.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    BurialPointUtil.getInstance().sendClickEventMenuFileSearch();
                }
                return false;
            }
        });
    }

    /**
     * Case-insensitive substring match on address or deviceSn, returning a new list: keyword "ab"
     * matches deviceSn "xAB1". An empty or null keyword gives an empty list, not every device.
     */
    private ArrayList<DeviceInfo> filterDevices(String keyword, List<DeviceInfo> list) {
        ArrayList<DeviceInfo> newList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return newList;
        }

        for (DeviceInfo item : list) {
            if (item.address.toUpperCase().contains(keyword.toUpperCase()) ||
                    item.deviceSn.toUpperCase().contains(keyword.toUpperCase())) {
                newList.add(item);
            }
        }

        return newList;
    }

    /**
     * Binds each device to a row with play, info, edit, delete and QR buttons. It keeps its own
     * copy of the list and resolves button taps through device ids stored in view tags.
     */
    class DeviceListAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<DeviceInfo> devices = null;
        private GridView gridView = null;

        /**
         * These initializers read the outer view's sizes when the adapter is created, so the
         * adapter must be built after layoutViews; refreshDeviceList does so.
         */
        private int itemWidth = panelWidth;
        int listItemHeight = DeviceManagerView.this.listItemHeight + buttonMargin + padding * 2;
        int imageSize = (DeviceManagerView.this.listItemHeight - padding * 1) / 3;
        /**
         * Spaces five button slots across the row: with itemWidth 1080, buttonMargin 100 and
         * padding 20, (1080 - 5 * 140) / 4 = 95.
         */
        int padding2 = (itemWidth - (buttonMargin + padding * 2) * 5)
                / (5 - 1);
        int padding1 = padding;

        /**
         * The R.id.tag_first tag gives the button kind and the plain tag gives the device id; a
         * view without an Integer kind tag is ignored.
         */
        OnClickListener itemClickListener = new OnClickListener() {

            @Override
            public void onClick(View view) {
                Object object = view.getTag(R.id.tag_first);
                if (object == null || !(object instanceof Integer)) {
                    return;
                }

                CommonUtils.hideKeyboard(searchEdit);
                int tag = (Integer) object;
                switch (tag) {
                    case TAG_DELETE:
                        Logger.info("operation---> CLICK_DELETE");
                        BurialPointUtil.getInstance().sendClickEventMenuDevListDel();
                        selectedIndex = (Integer) view.getTag();
                        DeviceInfo device = findDeviceById(selectedIndex);
                        if (device != null) {
                            // When the visible list holds exactly two devices a different
                            // confirmation text is shown; both prompts use result code 13, which
                            // onStart turns into deleteSelectedDevice.
                            if (DeviceManagerView.this.devices.size() == 2) {
                                toastUtil.showPromptWithIcon(getResources().getString(R.string.DeviceManager_Keep_One_FavGroup), 13, -1);
                            } else {
                                toastUtil.showPromptWithIcon(getResources().getString(R.string.ServerList_Confirm_Delete_EX), 13, -1);
                            }
                        }

                        break;
                    case TAG_INFO:
                        BurialPointUtil.getInstance().sendClickEventMenuDevListInfo();
                        selectedIndex = (Integer) view.getTag();
                        DeviceInfo infoDevice = findDeviceById(selectedIndex);
                        if (infoDevice != null) {
                            showDeviceInfo(infoDevice.address);
                        }
                        break;
                    case TAG_EDIT:
                        BurialPointUtil.getInstance().sendClickEventMenuDevListEdit();
                        selectedIndex = (Integer) view.getTag();
                        panelMode = MODE_EDIT;
                        showPreview(true);
                        break;
                    // A device that is not playing gets a new connection or restarts its existing
                    // one, is marked playing in the list and the manager, and mainController
                    // switches to its view with page 0.
                    case TAG_PLAY:
                        BurialPointUtil.getInstance().sendClickEventMenuDevListPlay();
                        selectedIndex = (Integer) view.getTag();
                        DeviceInfo playDevice = findDeviceById(selectedIndex);
                        if (playDevice != null) {
                            if (!playDevice.playing) {
                                DeviceConnector connector = ScreenMetrics.deviceManager
                                        .findConnector(playDevice.address);
                                if (connector == null) {
                                    addDeviceConnection(playDevice.deviceSn,
                                            playDevice.address,
                                            playDevice.alternateAddress, playDevice.userName,
                                            playDevice.password, false, false,
                                            playDevice.serverType, true);
                                } else {
                                    connector.startConnect();
                                }
                                playDevice.playing = true;
                                DeviceManagerView.this.devices.set(DeviceManagerView.this.devices.indexOf(playDevice), playDevice);
                                ScreenMetrics.deviceManager.updateDevice(playDevice);
                                notifyDataSetChanged();

                                if (mainController != null) {
                                    mainController.canOperate = true;
                                    mainController.showView(playDevice.address, 0);
                                }
                            } else if (playDevice.online) {
                                ArrayList<DeviceInfo> targets = new ArrayList<DeviceInfo>();

                                // At most nine channels are requested: channelCount 16 gives
                                // entries with channelNo 1 to 9 and channelIndex 0 to 8.
                                int count = playDevice.channelCount > 9 ? 9 : playDevice.channelCount;
                                for (int i = 0; i < count; i++) {
                                    DeviceInfo channel = new DeviceInfo();
                                    channel.address = playDevice.address;
                                    channel.channelNo = i + 1;
                                    channel.selected = true;
                                    channel.channelIndex = i;
                                    targets.add(channel);
                                }

                                // A device reporting no channels still gets one entry, with
                                // channelNo -1 and index 0.
                                if (count == 0) {
                                    DeviceInfo channel = new DeviceInfo();
                                    channel.address = playDevice.address;
                                    channel.channelNo = -1;
                                    channel.selected = true;
                                    channel.channelIndex = 0;
                                    targets.add(channel);
                                }

                                // The channel list is published to ScreenMetrics before
                                // closePanel(1) leaves this view.
                                ScreenMetrics.setDeviceList(targets);
                                closePanel(1);
                            }
                        }
                        break;
                }
            }
            
        };

        /**
         * A null list starts the adapter empty.
         */
        public DeviceListAdapter(Context context, ArrayList<DeviceInfo> devices) {
            this.context = context;
            this.devices = new ArrayList<DeviceInfo>();
            if (devices != null) {
                this.devices.addAll(devices);
            }
        }

        /**
         * Landscape rows are half the panel width less a quarter padding each and space four
         * button slots; portrait rows take the full width with five slots.
         */
        public void updateLayoutSizes() {
            if (DeviceManagerView.this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemWidth = (panelWidth - padding / 2) / 2;
                listItemHeight = DeviceManagerView.this.listItemHeight + buttonMargin + padding * 2;
                imageSize = (DeviceManagerView.this.listItemHeight - padding * 1) / 3;
                padding2 = (itemWidth - (buttonMargin + padding * 2) * 4)
                        / (4 - 1);
                padding1 = padding;
            } else {
                itemWidth = panelWidth;
                listItemHeight = DeviceManagerView.this.listItemHeight + buttonMargin + padding * 2;
                imageSize = (DeviceManagerView.this.listItemHeight - padding * 1) / 3;
                padding2 = (itemWidth - (buttonMargin + padding * 2) * 5)
                        / (5 - 1);
                padding1 = padding;
            }
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setGridView(GridView g) {
            this.gridView = g;
        }

        private final int TAG_PLAY = 1;
        private final int TAG_INFO = 2;
        private final int TAG_EDIT = 3;
        private final int TAG_DELETE = 4;
        private final int TAG_QR = 5;


        /**
         * Rows are recycled through ViewHolder, so every field that can change is set again on
         * each bind.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.devices_manager_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row's id is set to its position before the range check below.
            convertView.setId(position);

            // A position past the end, which can happen while the list is being replaced, returns
            // the row without rebinding it.
            if (position >= devices.size()) {
                return convertView;
            }

            DeviceInfo device = devices.get(position);
            // Each button carries the device id, not the position, so a tap still finds the right
            // device after the list is reordered or filtered.
            holder.qrButton.setTag(device.id);
            holder.playButton.setTag(device.id);
            holder.deleteButton.setTag(device.id);
            holder.editButton.setTag(device.id);
            holder.infoButton.setTag(device.id);

            holder.nameView.setContent(device.deviceSn);
            String type = getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_Type) + ": ";

            // serverType 6 and 9 read DVR3.0 and 7 reads IPCamera; 10 uses typeName unless it is
            // blank or the text "null"; every other type gets the unknown type string.
            if (device.serverType == 6 || device.serverType == 9) {
                type += "DVR3.0";
            } else if (device.serverType == 7) {
                type += "IPCamera";
            } else if (device.serverType == 10) {
                if (device.typeName != null && !device.typeName.trim().equals("") && !device.typeName.trim().equals("null")) {
                    type += device.typeName;
                } else {
                    type += getResources().getString(R.string.DeviceManager_Unkown_Type);
                }
            } else {
                String gbs = getResources().getString(R.string.DeviceManager_Unkown_Type);
                type += gbs;
            }

            holder.typeView.setContent(type);

            holder.wifiView.setStatus(device.online, device.playing, device.errorCode);
            // A playing device's play button is enabled only while it is online; a device that is
            // not playing can always be started.
            if (device.playing) {
                holder.playButton.setEnabled(device.online);
            } else {
                holder.playButton.setEnabled(true);
            }

            updateItemStatus(holder, device);

            return convertView;
        }

        /**
         * All three indicators are hidden first because recycled rows keep the previous device's
         * state.
         */
        private void updateItemStatus(ViewHolder holder, DeviceInfo device) {
            boolean isOnline = device.online;
            boolean playing = device.playing;

            holder.tipView.setVisibility(View.GONE);
            holder.errorIcon.setVisibility(View.GONE);
            holder.updateIcon.setVisibility(View.GONE);

            // Offline devices always show a red tip: error code 2 adds the error icon and a
            // password text, 19 a locked-user text, and any other code leaves the tip empty. The
            // firmware check below is then skipped.
            if (!isOnline) {
                String errorTip = "";
                if (2 == device.errorCode) {
                    holder.errorIcon.setVisibility(View.VISIBLE);
                    errorTip = DeviceManagerView.this.context.getResources().getString(R.string.ServerList_Warning_Pass_Error);
                } else if (19 == device.errorCode) {
                    errorTip = DeviceManagerView.this.context.getResources().getString(R.string.Login_Fail_User_Locked);
                }
                holder.tipView.setText(errorTip);
                holder.tipView.setVisibility(View.VISIBLE);
                holder.tipView.setTextColor(DeviceManagerView.this.context.getResources().getColor(R.color._ff4545));
                return;
            }

            // The update tip appears only for online devices of serverType 10, in portrait, whose
            // client has firmware information marked as not latest.
            if (device.serverType == 10 && isPortrait) {
                if (device.client != null && device.client.hasFirmwareInfo()) {
                    FirmwareInfo info = device.client.getFirmwareInfo();
                    if (info != null && !info.isLatest) {
                        holder.updateIcon.setVisibility(View.VISIBLE);
                        holder.tipView.setVisibility(View.VISIBLE);
                        holder.tipView.setText(DeviceManagerView.this.context.getResources().getString(R.string.ServerList_Warning_New_VerSion));
                        holder.tipView.setTextColor(DeviceManagerView.this.context.getResources().getColor(R.color.device_manager_update_text));
                    }
                }
            }
        }

        class ViewHolder {
            UITextView nameView;
            UITextView typeView;
            private TextView tipView;
            ImageView editButton,
                    playButton,
                    deleteButton,
                    infoButton,
                    qrButton;

            WifiAnimationView wifiView;

            ImageView updateIcon;
            ImageView errorIcon;

            /**
             * Binds the row views and wires the four tagged buttons to itemClickListener; the QR
             * button has its own listeners.
             */
            public ViewHolder(View cell) {
                nameView = (UITextView) cell
                        .findViewById(R.id.tv_device_manager_name);
                typeView = (UITextView) cell
                        .findViewById(R.id.tv_device_manager_type);
                tipView = (TextView) cell
                        .findViewById(R.id.tv_device_manager_tip);
                editButton = (ImageView) cell
                        .findViewById(R.id.iv_device_manager_edit);
                playButton = (ImageView) cell
                        .findViewById(R.id.iv_device_manager_play);
                deleteButton = (ImageView) cell
                        .findViewById(R.id.iv_device_manager_delete);
                infoButton = (ImageView) cell
                        .findViewById(R.id.iv_device_manager_info);
                qrButton = (ImageView) cell
                        .findViewById(R.id.iv_device_manager_qrcode);
                wifiView = (WifiAnimationView) cell
                        .findViewById(R.id.iv_device_manager_wifi);

                updateIcon = (ImageView) cell.findViewById(R.id.iv_device_manager_info_update);
                errorIcon = (ImageView) cell.findViewById(R.id.iv_device_manager_error);

                playButton.setOnClickListener(itemClickListener);
                infoButton.setOnClickListener(itemClickListener);
                editButton.setOnClickListener(itemClickListener);
                deleteButton.setOnClickListener(itemClickListener);

                playButton.setTag(R.id.tag_first, TAG_PLAY);
                infoButton.setTag(R.id.tag_first, TAG_INFO);
                editButton.setTag(R.id.tag_first, TAG_EDIT);
                deleteButton.setTag(R.id.tag_first, TAG_DELETE);

                wifiView.initAnimation();

                // A QR tap hides the keyboard and opens the QR panel for the device id in the tag.
                qrButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.info("operation---> CLICK QRCODE");
                        BurialPointUtil.getInstance().sendClickEventMenuDevListQRcode();

                        CommonUtils.hideKeyboard(searchEdit);

                        Object tag = v.getTag();
                        if (tag == null || !(tag instanceof Integer)) {
                            return;
                        }

                        showQrCode((Integer) tag);
                    }

                });

                // Unlike the long press in showQrCode, this one opens device.qrPath without
                // calling saveBitmap first; it is ignored while interaction is locked.
                qrButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        CommonUtils.hideKeyboard(searchEdit);
                        if (ScreenMetrics.interactionLocked) {
                            return true;
                        }

                        Object tag = v.getTag();
                        if (tag == null || !(tag instanceof Integer)) {
                            return true;
                        }

                        selectedIndex = (Integer) tag;
                        DeviceInfo device = findDeviceById(selectedIndex);
                        if (device != null) {
                            sharePending = true;
                            menuHelper.openImage(device.qrPath);
                        }

                        return true;
                    }
                });
            }
        }

        /**
         * Copies the given list into the adapter's own list, so later changes to the caller's list
         * do not reach the grid until the next call.
         */
        public void setDevices(ArrayList<DeviceInfo> devices) {
            this.devices.clear();
            this.devices.addAll(devices);
            notifyDataSetChanged();
        }

    }

}
