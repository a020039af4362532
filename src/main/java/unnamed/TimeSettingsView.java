/*
 * Builds and runs a two-page configuration screen: a menu picks either the device's basic settings
 * or its date and time settings, and each page is fetched from the session, parsed, drawn and sent
 * back as an XML command on save. A menu click leads to requestData, which asks the session for
 * one config; onData parses the reply and posts a message, and handleMessage2 builds the page on
 * the Handler's thread. The time page runs a one-second ticker thread that advances
 * currentTimeMillis under clockLock and posts redraws; a wheel dialog can replace that value.
 * layoutViews must run before any data arrives, because it creates the Handler that onData posts
 * to.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.WheelAdapter;
import com.beldevo.network.WheelView;
import com.beldevo.skin.DropView;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.RecordConfig.DeviceInfo;
import unnamed.RecordConfig.TimeSettings;

/**
 * CLASS Configuration View
 */
public class TimeSettingsView extends ConfigureView {

    /**
     * Menu id of the page being shown, 100 for the device page and 101 for the time page;
     * onSaveClick and onSaveResult branch on it.
     */
    protected int selectedType;
    /**
     * Title of the chosen menu item, shown again by showWithTitle when the page is drawn.
     */
    protected String selectedTitle;
    /**
     * Panel size, copied from the layout params in layoutViews; every page, loading overlay and
     * picker is sized from these two values.
     */
    private int panelWidth = 0;
    private int panelHeight = 0;
    /**
     * Created in layoutViews and used by onData, the drop listener and the ticker thread to move
     * work onto the thread that created it.
     */
    private Handler handler = null;

    /**
     * Last parsed device reply; populateDevice refuses to draw when it is null or has no
     * resolutions.
     */
    private DeviceInfo deviceInfo = null;
    /**
     * Resolution names in the order shown in the drop, so a drop id is also an index into this
     * array when saving.
     */
    private String[] primaryResolutionNames = null;
    private String[] secondaryResolutionNames = null;
    /**
     * Last parsed time reply; the drop listener writes the user's date and time format back into
     * it, so redraws use the new formats.
     */
    private TimeSettings timeConfig = null;
    /**
     * Index 0 to 2 of this array is the dateType that getDatePattern takes and also the id of each
     * date format option; the selected string is what saveTimeConfig sends.
     */
    private String[] dateFormats = new String[]{"year-month-day", "month-day-year",
            "day-month-year"};
    /**
     * Sync type strings from the time reply, in drop order, so the sync drop's selected id indexes
     * this array on save.
     */
    private String[] syncModes = null;

    private DropView dateFormatDrop = null;
    private DropView timeFormatDrop = null;
    private DropView timeZoneDrop = null;
    private DropView syncModeDrop = null;
    private DropView ntpServerDrop = null;
    private SwitchView daylightSwitch = null;
    private SwitchView localTimeSwitch = null;
    private TextView currentTimeText = null;
    /**
     * Time shown in the system time row, in epoch milliseconds; writes go through clockLock, while
     * updateClock reads it without the lock, which volatile makes visible across threads.
     */
    private volatile long currentTimeMillis = 0;
    /**
     * Guards every change to currentTimeMillis so the ticker's increment and a value set by the
     * picker or by a save do not interleave.
     */
    private final Object clockLock = new Object();
    /**
     * Time parsed from the displayed text at save; it becomes the live clock value only once
     * onSaveResult reports success.
     */
    private long pendingTimeMillis = 0;

    /**
     * Holds the wheels of the time picker dialog; it is rebuilt each time the picker opens.
     */
    private BaseView wheelContainer = null;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secondWheel;
    private WheelView ampmWheel;
    private TextView localTimeLabel;
    private TextView systemTimeLabel;
    private TextView timeServerLabel;
    private TextView daylightLabel;
    private TextView waitTimeLabel;
    /**
     * Time zone index found in the reply when the page was drawn; saveTimeConfig compares the
     * current selection with it to tell whether the zone was changed.
     */
    private int timeZoneIndex;
    /**
     * Set when the picker dialog is confirmed and cleared on each page load and after each save,
     * so it only covers edits made since the last load or save.
     */
    private boolean timeChanged = false;
    /**
     * One listener shared by every switch; it tells them apart by view id, and ids it does not
     * test, such as the daylight switch's 2007 or the wizard switch, which gets no id, cause no
     * change.
     */
    private CellCheckListener switchListener = new CellCheckListener() {
        @Override
        public void onCellChecked(SwitchView switchView, int position, boolean isChecked) {
            // The auto logout switch: the wait time drop and its label can only be edited while
            // logout is on.
            if (switchView.getId() == 1000) {
                waitTimeDrop.setTextEnabled(isChecked);
                waitTimeLabel.setTextColor(isChecked ? getResources().getColor(R.color.common_text)
                        : Color.GRAY);
            } else if (switchView.getId() == 2005) {
                // The local time switch: when it is on the shown time follows the phone, so the
                // system time row is greyed and disabled, which also stops its click from opening
                // the picker.
                currentTimeText.setEnabled(!isChecked);
                currentTimeText.setTextColor(isChecked ? Color.GRAY : getResources().getColor(
                        R.color.common_text));
                systemTimeLabel.setTextColor(isChecked ? Color.GRAY : getResources().getColor(
                        R.color.common_text));
            }
        }
    };
    /**
     * NTP server names offered in the drop; ntpServerDrop's ids index this list, both when
     * selecting the reply's server and when saving.
     */
    private ArrayList<String> ntpServers;
    /**
     * Root view of the page now shown; null means only the menu is visible, which onReturnClicked
     * uses to decide whether to go back to the menu or leave the screen.
     */
    private BaseView contentLayout = null;
    private TextView deviceNameField = null;
    private EditText deviceIdField = null;
    private DropView videoFormatDrop = null;
    private DropView resolutionDrop = null;
    private DropView secondaryResolutionDrop = null;
    private SwitchView enableWizardSwitch = null;
    private SwitchView autoLogoutSwitch = null;
    private DropView waitTimeDrop = null;
    /**
     * One listener shared by every drop, told apart by the ids set in populateTime; ids it does
     * not test, such as the NTP server drop's 2003, cause no change.
     */
    private DropView.ItemSelectListener dropListener = new DropView.ItemSelectListener() {
        @Override
        public void onItemSelected(DropView dropView, BaseAdapter adapter, int position, long selectedId) {
            // Date format changed: the chosen string is stored in timeConfig and an immediate
            // clock redraw shows the time in the new format, so the text saved later always
            // matches the selected format.
            if (dropView.getId() == 2000) {
                timeConfig.dateFormat = dateFormats[dropView.getSelectedId()];
                handler.sendEmptyMessage(3000);
            } else if (dropView.getId() == 2001) {
                timeConfig.timeFormat = dropView.getSelectedId();
                handler.sendEmptyMessage(3000);
            } else if (dropView.getId() == 2002) {
                // The sync option at index 0 leaves the NTP server greyed and lets the local time
                // switch decide whether the time row can be edited; any other index enables the
                // server and locks both the switch and the time row.
                if (syncModeDrop.getSelectedId() == 0) {
                    ntpServerDrop.setTextEnabled(false);
                    timeServerLabel.setTextColor(Color.GRAY);
                    localTimeSwitch.setEnabled(true);
                    localTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                    if (localTimeSwitch.isChecked()) {
                        currentTimeText.setEnabled(false);
                        currentTimeText.setTextColor(Color.GRAY);
                        systemTimeLabel.setTextColor(Color.GRAY);
                    } else {
                        currentTimeText.setEnabled(true);
                        currentTimeText.setTextColor(getResources().getColor(R.color.common_text));
                        systemTimeLabel.setTextColor(getResources().getColor(R.color.common_text));
                    }
                } else {
                    ntpServerDrop.setTextEnabled(true);
                    timeServerLabel.setTextColor(getResources().getColor(R.color.common_text));
                    localTimeSwitch.setEnabled(false);
                    localTimeLabel.setTextColor(Color.GRAY);
                    currentTimeText.setEnabled(false);
                    currentTimeText.setTextColor(Color.GRAY);
                    systemTimeLabel.setTextColor(Color.GRAY);
                }
            } else if (dropView.getId() == 2004) {
                // The time zone id indexes RecordConfig.daylightSupported directly, so that array
                // must list zones in the same order as the names built in populateTime.
                int zoneId = dropView.getSelectedId();
                if (daylightSwitch != null) {
                    // Changing the zone resets the daylight switch: it is enabled and turned on
                    // where the zone supports daylight saving, and disabled and turned off
                    // otherwise.
                    boolean timeZone = RecordConfig.daylightSupported[zoneId];
                    daylightSwitch.setEnabled(timeZone);
                    daylightLabel.setTextColor(timeZone ? getResources()
                            .getColor(R.color.common_text) : Color.GRAY);
                    daylightSwitch.setChecked(timeZone);
                }
            }
        }
    };
    /**
     * Menu entries whose ids, 100 and 101, drive requestData, handleMessage2 and the save
     * dispatch.
     */
    ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
    /**
     * Keeps the ticker thread looping; clearing it makes the thread leave its loop after its
     * current sleep.
     */
    volatile boolean clockRunning = false;
    /**
     * Identity of the current ticker; a thread that finds it no longer matches exits, so starting
     * a new ticker retires the old one even after clockRunning is set back to true.
     */
    private volatile Thread clockThread = null;
    /**
     * Set when a save sends a zone change without a time, telling onSaveResult to fetch the time
     * page again once the save succeeds.
     */
    private boolean pendingTimeSync = false;

    public TimeSettingsView(Context context, String title) {
        super(context, title);
    }

    /**
     * METHOD ASSIGN LAYOUT
     */
    @Override
    public void layoutViews() {
        // The server list is only built while it is null, so laying out again does not add
        // duplicate names.
        if (ntpServers == null) {
            ntpServers = new ArrayList<String>();
            ntpServers.add("time.windows.com");
            ntpServers.add("time.nist.gov");
            ntpServers.add("time-nw.nist.gov");
            ntpServers.add("time-a.nist.gov");
            ntpServers.add("time-b.nist.gov");

            if (ScreenMetrics.appName.equals("ProvisionCam2"))
                ntpServers.add("ntp.vendor.example");
        }

        // Layout params must already be set on this view when layoutViews runs, since the panel
        // size is read from them here.
        resetTitle();
        panelWidth = getLayoutParams().width;
        panelHeight = getLayoutParams().height;

        // The ids given here are the menu types that requestData and handleMessage2 switch on.
        menuItems.add(new MenuItem(
                getContext().getString(R.string.Configure_Account_User_General), 100));
        menuItems.add(new MenuItem(
                getContext().getString(R.string.Configure_NVMS_Basic_DateTime), 101));
        MenuListView menuList = new MenuListView(getContext());
        menuList.setItems(getContext(), menuItems);
        addView(menuList, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth,
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, titleHeight + (iconPadding / 2)));

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Any open page is removed first, so only one content layout is attached at a
                // time.
                if (contentLayout != null) {
                    contentLayout.removeAllViews();
                    removeView(contentLayout);
                    contentLayout = null;
                }
                // Hiding before showing leaves a single loading overlay even when the menu is
                // tapped while a request is in progress.
                hideLoading(TimeSettingsView.this);
                showLoading(getContext(), TimeSettingsView.this, panelWidth, panelHeight, 0, 0);

                selectedType = menuItems.get(position).id;
                selectedTitle = menuItems.get(position).title;

                // The page itself is only drawn after the reply reaches onData and its message is
                // handled.
                requestData(selectedType);
            }
        });

        // This Handler is created without a Looper argument, so it binds to the thread calling
        // layoutViews and all page building and clock redraws run on that thread.
        handler = new Handler() {
            public void handleMessage(Message message) {
                handleMessage2(message);
            }
        };
    }

    /**
     * Maps a menu id to one config request code: 100 asks for 4133 and 101 for 4110, the same
     * codes onData switches on; any other id sends nothing.
     */
    private void requestData(int type) {
        ArrayList<Integer> arrayList = new ArrayList<Integer>();

        switch (type) {
            case 100:
                arrayList.add(4133);
                break;

            case 101:
                arrayList.add(4110);
                break;
        }

        // An unknown menu id returns here before the current page is removed or a loading overlay
        // is shown.
        if (arrayList.size() == 0)
            return;

        if (contentLayout != null) {
            contentLayout.removeAllViews();
            removeView(contentLayout);
            contentLayout = null;
        }

        showLoading(getContext(), this, panelWidth, panelHeight, 0, 0);

        // Without a session the loading overlay stays up, since no reply will arrive to clear it.
        if (session != null)
            session.requestConfig(arrayList, false);
    }

    /**
     * METHOD MESSAGE HANDLER
     */
    private void handleMessage2(Message msg) {
        // Message codes: 100 and 101 carry a parsed reply to draw, posted by onData, and 3000 asks
        // for a clock redraw, posted by the ticker and by format changes.
        switch (msg.what) {
            case 100:
                populateDevice();
                break;

            case 101:
                populateTime();
                break;

            case 3000:
                updateClock();
                break;

        }
    }

    /**
     * Draws the device page from deviceInfo as a scrolling column of rows, each with a label on
     * the left and a control on the right, with a one-pixel line under each row.
     */
    private void populateDevice() {
        showWithTitle(selectedTitle);
        alignSaveButton();

        // A missing reply or one with no resolutions shows a failure toast and leaves only the
        // title and save button, without building any rows.
        if (deviceInfo == null || deviceInfo.resolutions.size() == 0) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(this);
            return;
        }

        if (contentLayout != null) {
            contentLayout.removeAllViews();
            removeView(contentLayout);
            contentLayout = null;
        }

        // The page fills the panel below the title bar, so its height is the panel height less
        // titleHeight.
        int contentPanelHeight = panelHeight - titleHeight;
        int contentPanelMargin = titleHeight;
        contentLayout = addLayout(getContext(), this,
                panelWidth, contentPanelHeight, 0, contentPanelMargin);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        ScrollView root = addScrollView(getContext(), contentLayout, panelWidth, contentPanelHeight, 0, 0, 1);
        BaseView container = addLayout(getContext(), root, panelWidth, contentPanelHeight, 0, 0);

        // Sizes are scaled from a 640 by 1136 design: widths by screen width over 640, heights by
        // screen height over 1136.
        int margin_h = Dimens.margin * ScreenMetrics.screenWidth / 640;
        int row_height = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int dropAccureHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        // Top offset that centres a drop of dropAccureHeight inside a row; for a row of 88 and a
        // drop of 60 it is 14.
        int dropSelfHeight = (row_height - dropAccureHeight) / 2;
        // Despite its name this is the width of each separator line, the screen width less a
        // margin on both sides.
        int lineHeight = ScreenMetrics.screenWidth - margin_h * 2;
        // The label column takes 40% of the panel and the control column 60%, each less one
        // margin; with a 640 panel and a margin of 20 that is 236 and 364.
        int item0Width = (int) (panelWidth * 0.4) - margin_h;
        int item1Width = (int) (panelWidth * 0.6) - margin_h;

        // Input filters for the two text fields, built from limits of 32 for the name and 2 for
        // the device number.
        InputFilter[] deviceNameFilter = new InputFilter[]{
                new MaxLengthFilter(32)
        };
        InputFilter[] deviceIdFilter = new InputFilter[]{
                new MaxLengthFilter(2)
        };


        // The video format drop offers only the device's current format, as option 0.
        ArrayList<OptionItem> formatArrays = new ArrayList<OptionItem>();
        OptionItem formatValue = new OptionItem();
        formatValue.text = deviceInfo.videoFormat;
        formatValue.id = 0;
        formatArrays.add(formatValue);


        ArrayList<OptionItem> resolutionArrays = new ArrayList<OptionItem>();
        OptionItem resolutionValue = null;
        // Option ids are list positions, so selecting and saving both go through
        // primaryResolutionNames by index.
        primaryResolutionNames = new String[deviceInfo.resolutions.size()];
        for (int i = 0; i < deviceInfo.resolutions.size(); i++) {
            String title = deviceInfo.resolutions.get(i);
            primaryResolutionNames[i] = title;

            resolutionValue = new OptionItem();
            resolutionValue.text = title;
            resolutionValue.id = i;
            resolutionArrays.add(resolutionValue);
        }

        ArrayList<OptionItem> resolutionArrays2 = new ArrayList<OptionItem>();
        resolutionValue = null;
        // An empty secondary list leaves the second resolution row out and drops the "1" suffix
        // from the first label.
        secondaryResolutionNames = new String[deviceInfo.secondaryResolutions.size()];

        for (int i = 0; i < deviceInfo.secondaryResolutions.size(); i++) {
            String title = deviceInfo.secondaryResolutions.get(i);
            secondaryResolutionNames[i] = title;

            resolutionValue = new OptionItem();
            resolutionValue.text = title;
            resolutionValue.id = i;
            resolutionArrays2.add(resolutionValue);
        }

        // Wait times in seconds; each option's id is the number itself, so selectById takes the
        // device's wait time directly and the save sends the selected id as seconds.
        String[] waitTimeNames = new String[]{
                "10", "30", "60", "120", "180", "300", "600"
        };

        ArrayList<OptionItem> waitTimerArrays = new ArrayList<OptionItem>();
        OptionItem waitTimeValue = null;
        for (int i = 0; i < waitTimeNames.length; i++) {
            waitTimeValue = new OptionItem();
            waitTimeValue.text = waitTimeNames[i] +
                    getContext().getString(R.string.Configure_NVMS_Basic_Seconds);
            waitTimeValue.id = Integer.parseInt(waitTimeNames[i]);
            waitTimerArrays.add(waitTimeValue);
        }


        // Running top offset of the next row; it grows by one row height per row and by one pixel
        // per separator line.
        int itemYn = 0;
        //device name
        addTextView(getContext(), container, getContext().getString(R.string.Configure_Basic_DeviceName),
                getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);

        // Editable device name field, prefilled from the reply and read back by saveDeviceConfig.
        deviceNameField =
                addEditText(getContext(), container, deviceInfo.name, item1Width, dropAccureHeight,
                        margin_h + item0Width, itemYn + dropSelfHeight, 1, 1);
        deviceNameField.setEllipsize(TextUtils.TruncateAt.END);
        deviceNameField.setFilters(deviceNameFilter);
        deviceNameField.setPadding(ScreenMetrics.screenWidth * 5 / 640, 0, 0, 0);
        itemYn += row_height;
        // A one-pixel-high text view coloured as a line serves as the row separator.
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //device id
        addTextView(getContext(), container, getContext().getString(R.string.Information_System_DeviceID),
                getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);
        deviceIdField =
                addEditText(getContext(), container, String.valueOf(deviceInfo.deviceNumber), item1Width,
                        dropAccureHeight, margin_h + item0Width, itemYn + dropSelfHeight, 1, 2);
        deviceIdField.setEllipsize(TextUtils.TruncateAt.END);
        deviceIdField.setFilters(deviceIdFilter);
        deviceIdField.setPadding(ScreenMetrics.screenWidth * 5 / 640, 0, 0, 0);
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn,
                1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //format value
        addTextView(getContext(), container, getContext().getString(R.string.Configure_Basic_VideoFormat),
                Color.GRAY,
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);
        // The video format row has a grey label and a hidden triangle, and only the current format
        // to choose from.
        videoFormatDrop =
                addDropView(getContext(), container, item1Width, dropAccureHeight, item1Width, false,
                        margin_h + item0Width, itemYn + dropSelfHeight, 2, formatArrays.size());
        videoFormatDrop.setValues(formatArrays);
        videoFormatDrop.setTriangleVisible(false);
        videoFormatDrop.selectById(0);
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn,
                1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //resolution
        addTextView(getContext(), container,
                getContext().getString(R.string.Configure_Record_MS_Resolution) +
                        ((resolutionArrays2.size() == 0) ? "" : "1"),
                Color.GRAY,
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);
        // First resolution drop; it is selected by matching the device's current resolution name.
        resolutionDrop =
                addDropView(getContext(), container, item1Width, dropAccureHeight, item1Width, false,
                        margin_h + item0Width, itemYn + dropSelfHeight, 2, resolutionArrays.size());
        resolutionDrop.setTriangleVisible(false);
        resolutionDrop.setValues(resolutionArrays);
        // indexOf falls back to 0, so a resolution name not in the list shows the first entry.
        resolutionDrop.selectById(indexOf(primaryResolutionNames, deviceInfo.resolution));
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn,
                1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //resolution2
        if (resolutionArrays2.size() > 0) {
            // Second resolution row, drawn only when the reply lists secondary resolutions;
            // secondaryResolutionDrop stays null otherwise, which onResume checks.
            addTextView(getContext(), container,
                    getContext().getString(R.string.Configure_Record_MS_Resolution) + "2",
                    Color.GRAY,
                    ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                    item0Width, row_height, margin_h, itemYn, 1);
            secondaryResolutionDrop =
                    addDropView(getContext(), container, item1Width, dropAccureHeight, item1Width, false,
                            margin_h + item0Width, itemYn + dropSelfHeight, 2,
                            resolutionArrays2.size());
            secondaryResolutionDrop.setTriangleVisible(false);
            secondaryResolutionDrop.setValues(resolutionArrays2);
            secondaryResolutionDrop.selectById(indexOf(secondaryResolutionNames, deviceInfo.secondaryResolution));
            itemYn += row_height;
            addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn,
                    1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
            itemYn += 1;
        }


        //boot wizard switch
        addTextView(getContext(), container, getContext().getString(R.string.Configure_NVMS_Basic_Enable_Wizard),
                getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);

        // Switch size is scaled the same way as other heights, and switchSelfHeight centres it
        // vertically in the row.
        int switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
        int switchSelfHeight = (row_height - switchHeight) / 2;

        int switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
        // X position that puts the switch's right edge one margin from the right edge of the
        // screen.
        int switchMarginX = ScreenMetrics.screenWidth - margin_h - switchWidth;
        enableWizardSwitch =
                addSwitch(getContext(), container, "", deviceInfo.bootWizard, 1, switchWidth, switchHeight,
                        switchMarginX, itemYn + switchSelfHeight, 1);
        enableWizardSwitch.setSwitchListener(switchListener);
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //auto logout
        addTextView(getContext(), container, getContext().getString(R.string.Configure_NVMS_Basic_Auto_Logout),
                getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);
        autoLogoutSwitch =
                addSwitch(getContext(), container, "", deviceInfo.autoLogout, 1, switchWidth, switchHeight,
                        switchMarginX, itemYn + switchSelfHeight, 1);
        // Id 1000 is what switchListener checks to tie the wait time row to this switch.
        autoLogoutSwitch.setId(1000);
        autoLogoutSwitch.setSwitchListener(switchListener);
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //wait time
        waitTimeLabel =
                addTextView(getContext(), container, getContext().getString(R.string.Configure_NVMS_Basic_Wait_Time),
                        getResources().getColor(R.color.common_text),
                        ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        item0Width, row_height, margin_h, itemYn, 1);

        // The wait time drop is given contentLayout as its reference view, passed to the drop
        // widget through setReferenceView.
        waitTimeDrop =
                addDropView(getContext(), container, item1Width, dropAccureHeight, item1Width, true,
                        margin_h + item0Width, itemYn + dropSelfHeight, 2, waitTimerArrays.size());
        waitTimeDrop.setReferenceView(contentLayout);
        waitTimeDrop.setValues(waitTimerArrays);
        // Works only because the wait time options use the seconds value as their id; a wait time
        // not among the listed values is passed to selectById as is.
        waitTimeDrop.selectById(deviceInfo.autoLogoutWaitTime);
        // Matches the initial state to what switchListener does on toggle: with logout off the
        // wait time is greyed.
        if (!deviceInfo.autoLogout) {
            waitTimeDrop.setTextEnabled(false);
            waitTimeLabel.setTextColor(Color.GRAY);
        }
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn,
                1).setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        // A 200-pixel empty view after the last row extends the scrollable area past the final
        // separator.
        addTextView(getContext(), container, "",
                getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                panelWidth, 200, 0, itemYn, 1);

        // The loading overlay shown by the menu click or requestData is removed only after the
        // page is built.
        hideLoading(this);
    }

    /**
     * Draws the time page from timeConfig, seeds the shown clock from the reply's current time and
     * starts the ticker that advances it once a second.
     */
    private void populateTime() {
        // Stopping the ticker and clearing timeChanged before the rebuild keeps an old tick or an
        // old picker edit from carrying into the new page.
        clockRunning = false;
        timeChanged = false;

        showWithTitle(selectedTitle);
        alignSaveButton();

        // A missing reply or one with no sync types shows a failure toast and draws no rows; the
        // ticker stays stopped.
        if (timeConfig == null || timeConfig.syncTypes.size() == 0) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Get_Data_Fail));
            hideLoading(this);
            return;
        }

        if (contentLayout != null) {
            contentLayout.removeAllViews();
            removeView(contentLayout);
            contentLayout = null;
        }

        // Date format option ids 0 to 2 line up with the dateFormats array and with
        // getDatePattern's dateType.
        ArrayList<OptionItem> dateFormatArrays = new ArrayList<OptionItem>();
        OptionItem dateFormatValue = null;
        dateFormatValue = new OptionItem();
        dateFormatValue.id = 0;
        dateFormatValue.text = getContext().getString(R.string.Configure_Basic_DateFormat_Y_M_D);
        dateFormatArrays.add(dateFormatValue);
        dateFormatValue = new OptionItem();
        dateFormatValue.id = 1;
        dateFormatValue.text = getContext().getString(R.string.Configure_Basic_DateFormat_M_D_Y);
        dateFormatArrays.add(dateFormatValue);
        dateFormatValue = new OptionItem();
        dateFormatValue.id = 2;
        dateFormatValue.text = getContext().getString(R.string.Configure_Basic_DateFormat_D_M_Y);
        dateFormatArrays.add(dateFormatValue);


        // The time format option ids are the hour counts 12 and 24, which timeFormatDrop and
        // getDatePattern use directly as timeType.
        ArrayList<OptionItem> timeFormatArrays = new ArrayList<OptionItem>();
        OptionItem timeFormatValue = null;
        timeFormatValue = new OptionItem();
        timeFormatValue.id = 12;
        timeFormatValue.text = getContext().getString(R.string.Configure_Basic_TimeFormat_12);
        timeFormatArrays.add(timeFormatValue);
        timeFormatValue = new OptionItem();
        timeFormatValue.id = 24;
        timeFormatValue.text = getContext().getString(R.string.Configure_Basic_TimeFormat_24);
        timeFormatArrays.add(timeFormatValue);

        // Zone names in display order; each option's id is its position here, which saveTimeConfig
        // uses to index RecordConfig.timeZones, so both lists must keep the same order and length.
        String[] timeZoneNames = new String[]{
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative12),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative11),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative10),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative9),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative8),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative7),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative6),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative6_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative5),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative5_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_30),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_2),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_3),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative4_4),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3_30),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3_2),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative3_3),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative2),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Negative0),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive1_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_2),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_3),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_4),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive2_5),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive3),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive3_30),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive4),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive4_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive4_2),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive4_30),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive5),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive5_30),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive5_45),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive6),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive6_30),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive7),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive8),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive8_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive9),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive9_30),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive9_30_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive10),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive10_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive11),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive11_30),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12_1),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12_2),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12_3),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive12_45),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive13),
                getContext().getString(R.string.Configure_NVMS_Basic_TimeZone_GMT_Positive13_1)
        };
        ArrayList<OptionItem> timeZoneArrays = new ArrayList<OptionItem>();
        for (int i = 0; i < timeZoneNames.length; i++) {
            OptionItem temp = new OptionItem();
            temp.id = i;
            temp.text = timeZoneNames[i];
            timeZoneArrays.add(temp);
        }


        // A sync type named "NTP" gets the NTP label and any other string gets the manual label,
        // while syncModes keeps the raw string for saving.
        ArrayList<OptionItem> syncTypeArrays = new ArrayList<OptionItem>();
        OptionItem syncTypeValue = null;
        int size = timeConfig.syncTypes.size();
        syncModes = new String[size];
        for (int i = 0; i < size; i++) {
            syncModes[i] = timeConfig.syncTypes.get(i);
            String title = syncModes[i].equals("NTP") ?
                    getContext().getString(R.string.Configure_NVMS_Basic_Syn_NTP) :
                    getContext().getString(R.string.Configure_NVMS_Basic_Manaul);
            syncTypeValue = new OptionItem();
            syncTypeValue.id = i;
            syncTypeValue.text = title;
            syncTypeArrays.add(syncTypeValue);
        }

        // Option ids are positions in ntpServers, which saveTimeConfig reads back by index.
        ArrayList<OptionItem> ntpArrays = new ArrayList<OptionItem>();
        OptionItem ntpValue = null;
        for (int i = 0; i < ntpServers.size(); i++) {
            ntpValue = new OptionItem();
            ntpValue.id = i;
            ntpValue.text = ntpServers.get(i);
            ntpArrays.add(ntpValue);
        }

        // The reply's time is parsed with its own date and time formats; a failed parse gives 0,
        // and the clock then counts up from that value.
        synchronized (clockLock) {
            currentTimeMillis = parseTime(timeConfig.currentTime,
                    indexOf(dateFormats, timeConfig.dateFormat),
                    timeConfig.timeFormat);
        }

        // The page fills the panel below the title bar, with sizes scaled as on the device page.
        int contentHeight = panelHeight - titleHeight;
        int contentY = titleHeight;
        contentLayout = addLayout(getContext(), this, panelWidth, contentHeight, 0, contentY);
        contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));

        ScrollView root = addScrollView(getContext(), contentLayout, panelWidth, contentHeight, 0, 0, 1);
        BaseView container = addLayout(getContext(), root, panelWidth, contentHeight, 0, 0);

        int margin_h = Dimens.margin * ScreenMetrics.screenWidth / 640;
        int row_height = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
        int dropAccureHeight = Dimens.dropHeight * ScreenMetrics.screenHeight / 1136;
        int dropSelfHeight = (row_height - dropAccureHeight) / 2;
        int lineHeight = ScreenMetrics.screenWidth - margin_h * 2;
        int item0Width = (int) (panelWidth * 0.4) - margin_h;
        int item1Width = (int) (panelWidth * 0.6) - margin_h;

        int switchHeight = Dimens.switchHeight * ScreenMetrics.screenHeight / 1136;
        int switchSelfHeight = (row_height - switchHeight) / 2;
        int switchWidth = Dimens.switchWidth * ScreenMetrics.screenHeight / 1136;
        int switchMarginX = ScreenMetrics.screenWidth - margin_h - switchWidth;


        int itemYn = 0;
        //sync with local time
        localTimeLabel =
                addTextView(getContext(), container,
                        getContext().getString(R.string.Configure_NVMS_Basic_Syn_Local_Time),
                        getResources().getColor(R.color.common_text),
                        ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        item0Width, row_height, margin_h, itemYn, 1);

        // The local time switch always starts off, so the shown time starts from the device's
        // reported value, not the phone's clock.
        localTimeSwitch =
                addSwitch(getContext(), container, "", false, 1, switchWidth, switchHeight,
                        switchMarginX, itemYn + switchSelfHeight, 1);
        // Id 2005 is what switchListener uses to tie the system time row to this switch.
        localTimeSwitch.setId(2005);
        localTimeSwitch.setSwitchListener(switchListener);
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;

        //system time
        int ccc = ScreenMetrics.screenWidth * 3 / 640;
        // A rounded rectangle with corner radii of 3/640 of the screen width, tinted with the page
        // background colour, forms the system time box.
        ShapeDrawable sd =
                new ShapeDrawable(new RoundRectShape(new float[]{ccc, ccc, ccc, ccc, ccc, ccc, ccc, ccc},
                        null, null));
        sd.setColorFilter(getResources().getColor(R.color.common_background_single),
                PorterDuff.Mode.SRC_ATOP);
        systemTimeLabel =
                addTextView(getContext(), container,
                        getContext().getString(R.string.Configure_NVMS_Basic_SystemTime),
                        getResources().getColor(R.color.common_text),
                        ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        item0Width, row_height, margin_h, itemYn, 1);

        // Shows the ticking clock; its text is what saveTimeConfig sends and parses, so it must
        // stay in the format given by the date and time format drops.
        currentTimeText =
                addTextView(getContext(), container, "", item1Width, row_height, margin_h + item0Width,
                        itemYn, 1);
        currentTimeText.setTextColor(getResources().getColor(R.color.common_text));
        currentTimeText.setTextSize(ScreenMetrics.textSize);
        // The first text is drawn now so the row is not empty until the first tick, about a second
        // later.
        currentTimeText.setText(formatTime(currentTimeMillis, indexOf(dateFormats, timeConfig.dateFormat),
                timeConfig.timeFormat));
        currentTimeText.setId(2006);
        currentTimeText.setBackgroundDrawable(sd);
        currentTimeText
                .setTextColor(localTimeSwitch.isChecked() ? Color.GRAY :
                        getResources().getColor(R.color.common_text));
        currentTimeText.setEnabled(true);
        // A disabled view does not deliver clicks, so the setEnabled calls elsewhere decide
        // whether this opens the picker.
        currentTimeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePicker();
            }
        });
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //format date
        addTextView(getContext(), container, getContext().getString(R.string.Configure_Basic_DateFormat),
                getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);

        // Date format drop with id 2000; selecting from it goes through dropListener, which
        // rewrites timeConfig.dateFormat and redraws the clock.
        dateFormatDrop =
                addDropView(getContext(), container, item1Width, dropAccureHeight, item1Width, true,
                        margin_h + item0Width, itemYn + dropSelfHeight, 2, dateFormatArrays.size());
        dateFormatDrop.setValues(dateFormatArrays);
        // A date format string not in dateFormats selects option 0, since indexOf falls back to 0.
        dateFormatDrop.selectById(indexOf(dateFormats, timeConfig.dateFormat));
        dateFormatDrop.setId(2000);
        dateFormatDrop.setItemInterface(dropListener);
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //format time
        addTextView(getContext(), container, getContext().getString(R.string.Configure_Basic_TimeFormat),
                getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);

        // Time format drop with id 2001, selected by the reply's hour count of 12 or 24.
        timeFormatDrop =
                addDropView(getContext(), container, item1Width, dropAccureHeight, item1Width, true,
                        margin_h + item0Width, itemYn + dropSelfHeight, 2, timeFormatArrays.size());
        timeFormatDrop.setValues(timeFormatArrays);
        // The timeFormat from the reply is passed as the option id, which matches only when it is
        // 12 or 24.
        timeFormatDrop.selectById(timeConfig.timeFormat);
        timeFormatDrop.setId(2001);
        timeFormatDrop.setItemInterface(dropListener);
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //sync type
        addTextView(getContext(), container, getContext().getString(R.string.Configure_NVMS_Basic_Syn_Mode),
                getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);

        // The sync drop's popup may be as wide as the panel and is anchored to contentLayout as
        // its reference view.
        syncModeDrop =
                addDropView(getContext(), container, item1Width, dropAccureHeight, panelWidth, true,
                        margin_h + item0Width, itemYn + dropSelfHeight, 2, syncTypeArrays.size());
        syncModeDrop.setReferenceView(contentLayout);
        syncModeDrop.setValues(syncTypeArrays);
        // An unknown sync type selects index 0 through indexOf's fallback.
        syncModeDrop.selectById(indexOf(syncModes, timeConfig.syncType));
        syncModeDrop.setId(2002);
        syncModeDrop.setItemInterface(dropListener);
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //ntp server address
        timeServerLabel =
                addTextView(getContext(), container,
                        getContext().getString(R.string.Configure_NVMS_Basic_Time_Server),
                        getResources().getColor(R.color.common_text),
                        ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        item0Width, row_height, margin_h, itemYn, 1);

        // NTP server drop, id 2003; dropListener has no branch for this id, so picking a server
        // only changes the selection read at save.
        ntpServerDrop =
                addDropView(getContext(), container, item1Width, dropAccureHeight, item1Width, true,
                        margin_h + item0Width, itemYn + dropSelfHeight, 2, ntpArrays.size());
        ntpServerDrop.setValues(ntpArrays);
        // A server from the reply that is not in ntpServers shows the first server.
        ntpServerDrop.selectById(indexOfList(ntpServers, timeConfig.ntpServer));
        ntpServerDrop.setId(2003);
        ntpServerDrop.setItemInterface(dropListener);
        // Same rule as the listener's sync branch: with the option at index 0 selected the server
        // row starts greyed.
        if (syncModeDrop.getSelectedId() == 0) {
            ntpServerDrop.setTextEnabled(false);
            timeServerLabel.setTextColor(Color.GRAY);
        }
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //time zone
        timeZoneIndex = indexOf(RecordConfig.timeZones, timeConfig.timeZone);
        // timeZoneIndex, captured just above, is the baseline saveTimeConfig compares with to see
        // whether the zone was changed.
        addTextView(getContext(), container, getContext().getString(R.string.Configure_Basic_TimeZone),
                getResources().getColor(R.color.common_text),
                ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                item0Width, row_height, margin_h, itemYn, 1);

        // Time zone drop, id 2004, with a panel-wide popup anchored to contentLayout.
        timeZoneDrop =
                addDropView(getContext(), container, item1Width, dropAccureHeight, panelWidth, true,
                        margin_h + item0Width, itemYn + dropSelfHeight, 2, timeZoneArrays.size());
        timeZoneDrop.setReferenceView(contentLayout);
        timeZoneDrop.setValues(timeZoneArrays);
        timeZoneDrop.selectById(indexOf(RecordConfig.timeZones, timeConfig.timeZone));
        timeZoneDrop.setId(2004);
        timeZoneDrop.setItemInterface(dropListener);
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        //day light
        daylightLabel =
                addTextView(getContext(), container,
                        getContext().getString(R.string.Configure_NVMS_Basic_Daylight),
                        getResources().getColor(R.color.common_text),
                        ScreenMetrics.textSize, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                        item0Width, row_height, margin_h, itemYn, 1);

        // The daylight switch is added off and then set from the reply, and only turned off again
        // if the selected zone has no daylight support.
        daylightSwitch =
                addSwitch(getContext(), container, "", false, 1, switchWidth, switchHeight,
                        switchMarginX, itemYn + switchSelfHeight, 1);

        daylightSwitch.setId(2007);
        daylightSwitch.setSwitchListener(switchListener);
        daylightSwitch.setChecked(timeConfig.daylight);
        // Unlike the listener, loading keeps the reply's daylight value for zones that support it
        // and only forces it off for zones that do not.
        boolean daylightEnabled = RecordConfig.daylightSupported[timeZoneDrop.getSelectedId()];
        if (!daylightEnabled) {
            daylightSwitch.setEnabled(false);
            daylightSwitch.setChecked(false);
            daylightLabel.setTextColor(Color.GRAY);
        }
        itemYn += row_height;
        addTextView(getContext(), container, "", 0, 0, 0, lineHeight, 1, margin_h, itemYn, 1).
                setBackgroundColor(getContext().getResources().getColor(R.color.common_line));
        itemYn += 1;


        // Decided from the raw sync string rather than the drop index: an "NTP" reply locks the
        // local time switch and greys the whole time row.
        if (timeConfig.syncType.equals("NTP")) {
            localTimeSwitch.setEnabled(false);
            currentTimeText.setEnabled(false);
            currentTimeText.setTextColor(Color.GRAY);
            localTimeLabel.setTextColor(Color.GRAY);
            systemTimeLabel.setTextColor(Color.GRAY);
        } else {
            // In the other modes the time row can be edited unless the local time switch is on.
            currentTimeText.setEnabled(!localTimeSwitch.isChecked());
        }

        // The ticker starts after every view it touches exists, since updateClock uses
        // localTimeSwitch and currentTimeText.
        startClock();
        hideLoading(this);
    }

    /**
     * Opens a dialog of wheels for year, month, day, hour, minute, second and, in 12-hour mode, AM
     * or PM, set from the current clock; confirming writes the chosen time into currentTimeMillis.
     */
    private void showTimePicker() {
        int index = timeFormatDrop.getSelectedId();
        // The 24-hour choice comes from the drop's selected id, 24 or 12, so the picker follows
        // the format chosen on screen.
        boolean is_24_hour = (index == 24) ? true : false;


        // Year labels run from "0" to "2999", so a wheel index is the year itself and needs no
        // offset.
        int sum = 3000;
        String[] yearLabels = new String[sum];
        String[] monthLabels = new String[12];
        String[] days28Labels = new String[28];
        String[] days29Labels = new String[29];
        String[] days30Labels = new String[30];
        String[] days31Labels = new String[31];
        String[] hourLabels = new String[is_24_hour ? 24 : 12];
        String[] minuteLabels = new String[60];
        String[] amPmLabels = new String[2];
        ArrayList<Integer> years_day = new ArrayList<Integer>();
        ArrayList<Integer> months_day = new ArrayList<Integer>();
        ArrayList<Integer> dates_day = new ArrayList<Integer>();
        ArrayList<Integer> hours_day = new ArrayList<Integer>();
        ArrayList<Integer> mins_day = new ArrayList<Integer>();


        // Each label array holds its own numbers: months and days start at 1 and hours, minutes
        // and seconds at 0, with hours running 0 to 11 in 12-hour mode.
        for (int i = 0; i < yearLabels.length; i++) {
            yearLabels[i] = i + "";
            years_day.add(i);
        }
        for (int i = 0; i < monthLabels.length; i++) {
            monthLabels[i] = (i + 1) + "";
            months_day.add(i + 1);
        }
        // One loop fills all four day lists, each cut off at its own length, 28, 29, 30 or 31.
        for (int i = 0; i < days31Labels.length; i++) {
            if (i < 28) {
                days28Labels[i] = (1 + i) + "";
            }
            if (i < 29) {
                days29Labels[i] = (1 + i) + "";
            }
            if (i < 30) {
                days30Labels[i] = (1 + i) + "";
            }
            days31Labels[i] = (1 + i) + "";
            dates_day.add(i + 1);
        }
        for (int i = 0; i < hourLabels.length; i++) {
            hourLabels[i] = i + "";
            hours_day.add(i);
        }
        for (int i = 0; i < minuteLabels.length; i++) {
            minuteLabels[i] = (i) + "";

            mins_day.add(i);
        }

        amPmLabels[0] = "AM";
        amPmLabels[1] = "PM";


        // The dialog content takes 90% of the panel width and two thirds of its height.
        int itemWidth = panelWidth * 9 / 10;
        int itemHeight = panelHeight * 2 / 3;

        // The year wheel gets a fifth of the width and each other wheel 3/20 in 24-hour mode or
        // 5/40 in 12-hour mode; five wheels at 3/20 and six at 5/40 both fill 3/4, so with the
        // 1/40 left gap both layouts span 39/40 of the width, 562 of 576 for a 640 panel.
        int wheelViewWidth = itemWidth / 5;
        int wheelViewTimeWidth = is_24_hour ? itemWidth * 3 / 20 : itemWidth * 5 / 40;
        int space = itemWidth / 40;

        // Each opening builds a new container and wheels, so nothing is carried over from the
        // previous dialog.
        if (wheelContainer != null) {
            wheelContainer.removeAllViews();
            wheelContainer = null;
        }
        wheelContainer = new BaseView(getContext());
        AbsoluteLayout.LayoutParams layoutParams =
                new AbsoluteLayout.LayoutParams(
                        AbsoluteLayout.LayoutParams.WRAP_CONTENT, itemHeight, 0, 0);
        wheelContainer.setLayoutParams(layoutParams);


        // Wheels are laid out left to right by absolute x offsets, each one wheel width further
        // than the last.
        yearWheel = new WheelView(getContext());
        layoutParams =
                new AbsoluteLayout.LayoutParams(
                        wheelViewWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, space, 0);
        yearWheel.setLayoutParams(layoutParams);
        yearWheel.setCyclic(false);
        yearWheel.setVisibleItems(5);
        wheelContainer.addView(yearWheel);


        monthWheel = new WheelView(getContext());
        layoutParams =
                new AbsoluteLayout.LayoutParams(
                        wheelViewTimeWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        space + wheelViewWidth, 0);
        monthWheel.setLayoutParams(layoutParams);
        monthWheel.setCyclic(true);
        monthWheel.setVisibleItems(5);
        wheelContainer.addView(monthWheel);


        dayWheel = new WheelView(getContext());
        layoutParams =
                new AbsoluteLayout.LayoutParams(
                        wheelViewTimeWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        space + wheelViewWidth + wheelViewTimeWidth, 0);
        dayWheel.setLayoutParams(layoutParams);
        dayWheel.setCyclic(true);
        dayWheel.setVisibleItems(5);
        wheelContainer.addView(dayWheel);


        hourWheel = new WheelView(getContext());
        layoutParams =
                new AbsoluteLayout.LayoutParams(
                        wheelViewTimeWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        space + wheelViewWidth + wheelViewTimeWidth * 2, 0);
        hourWheel.setLayoutParams(layoutParams);
        hourWheel.setCyclic(true);
        hourWheel.setVisibleItems(5);
        wheelContainer.addView(hourWheel);


        minuteWheel = new WheelView(getContext());
        layoutParams =
                new AbsoluteLayout.LayoutParams(
                        wheelViewTimeWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        space + wheelViewWidth + wheelViewTimeWidth * 3, 0);
        minuteWheel.setLayoutParams(layoutParams);
        minuteWheel.setCyclic(true);
        minuteWheel.setVisibleItems(5);
        wheelContainer.addView(minuteWheel);


        secondWheel = new WheelView(getContext());
        layoutParams =
                new AbsoluteLayout.LayoutParams(
                        wheelViewTimeWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                        space + wheelViewWidth + wheelViewTimeWidth * 4, 0);
        secondWheel.setLayoutParams(layoutParams);
        secondWheel.setCyclic(true);
        secondWheel.setVisibleItems(5);
        wheelContainer.addView(secondWheel);


        // The AM/PM wheel is created and added only in 12-hour mode.
        if (is_24_hour == false) {
            ampmWheel = new WheelView(getContext());
            layoutParams =
                    new AbsoluteLayout.LayoutParams(
                            wheelViewTimeWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                            space + wheelViewWidth + wheelViewTimeWidth * 5, 0);
            ampmWheel.setLayoutParams(layoutParams);
            ampmWheel.setCyclic(false);
            ampmWheel.setVisibleItems(5);
            ampmWheel.setAdapter(new WheelAdapter<String>(amPmLabels));
            wheelContainer.addView(ampmWheel);
        }


        // The day wheel starts with 31 days; the callbacks below change it when the month or year
        // wheel calls them.
        yearWheel.setAdapter(new WheelAdapter<String>(yearLabels));
        monthWheel.setAdapter(new WheelAdapter<String>(monthLabels));
        dayWheel.setAdapter(new WheelAdapter<String>(days31Labels));
        // The callback given here is called with the year wheel and an old and new value; when
        // February is shown it switches the day list between 29 and 28 days.
        yearWheel.a(new WheelView.a() {

            @Override
            public void a(WheelView wheel, int oldValue, int newValue) {
                // Month index 1 is February, because month wheel positions are zero-based.
                if (monthWheel.getCurrentItem() == 1) {
                    if (yearWheel.getCurrentItem() % 4 == 0) {
                        dayWheel.setAdapter(new WheelAdapter<String>(days29Labels));
                    } else {
                        dayWheel.setAdapter(new WheelAdapter<String>(days28Labels));
                    }
                }
            }
        });
        // The callback given to the month wheel picks the day list for the chosen month.
        monthWheel.a(new WheelView.a() {

            @Override
            public void a(WheelView wheel, int oldValue, int newValue) {
                // February gets 29 days when the year is divisible by 4 and 28 otherwise.
                if (wheel.getCurrentItem() == 1) {
                    if (yearWheel != null && yearWheel.getCurrentItem() % 4 == 0) {
                        dayWheel.setAdapter(new WheelAdapter<String>(days29Labels));
                    } else {
                        dayWheel.setAdapter(new WheelAdapter<String>(days28Labels));
                    }
                } else if (!((wheel.getCurrentItem() == 0)
                        || (wheel.getCurrentItem() == 2)
                        || (wheel.getCurrentItem() == 4)
                        || (wheel.getCurrentItem() == 6)
                        || (wheel.getCurrentItem() == 7)
                        || (wheel.getCurrentItem() == 9) || (wheel
                            .getCurrentItem() == 11))) {
                    // Indices other than 0, 2, 4, 6, 7, 9 and 11 get 30 days, so index 3, the
                    // fourth month, gives 30, while index 0 falls to the 31-day branch below.
                    dayWheel.setAdapter(new WheelAdapter<String>(days30Labels));
                } else {
                    dayWheel.setAdapter(new WheelAdapter<String>(days31Labels));
                }
            }
        });
        hourWheel.setAdapter(new WheelAdapter<String>(hourLabels));
        minuteWheel.setAdapter(new WheelAdapter<String>(minuteLabels));
        secondWheel.setAdapter(new WheelAdapter<String>(minuteLabels));
        // These calls replace the cyclic flags set when the wheels were made, so every wheel,
        // including year and month, wraps around.
        yearWheel.setCyclic(true);
        dayWheel.setCyclic(true);
        hourWheel.setCyclic(true);
        minuteWheel.setCyclic(true);
        secondWheel.setCyclic(true);
        monthWheel.setCyclic(true);


        // The current clock value is split into fields, each parsed back to a number, to place the
        // wheels.
        Date oldDate = new Date(currentTimeMillis);
        int year = Integer.parseInt(ScreenMetrics.createDateFormat("yyyy").format(oldDate));
        int month = Integer.parseInt(ScreenMetrics.createDateFormat("MM").format(oldDate));
        int date = Integer.parseInt(ScreenMetrics.createDateFormat("dd").format(oldDate)) - 1;
        int ho = Integer.parseInt(ScreenMetrics.createDateFormat("HH").format(oldDate));
        int mi = Integer.parseInt(ScreenMetrics.createDateFormat("mm").format(oldDate));
        int se = Integer.parseInt(ScreenMetrics.createDateFormat("ss").format(oldDate));
        // Years, minutes and seconds map straight to wheel positions, while month and day are
        // shifted down by one to their zero-based positions.
        yearWheel.setCurrentItem(year);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(date);
        // In 12-hour mode the hour is folded to 0 to 11 and the AM/PM wheel records the half, so
        // 13 shows as hour 1 with PM selected.
        hourWheel.setCurrentItem(is_24_hour ? ho : ho % 12);
        minuteWheel.setCurrentItem(mi);
        secondWheel.setCurrentItem(se);
        // The AM/PM wheel starts at AM and is moved to PM only for hours 12 and above.
        if (ampmWheel != null && ho >= 12) {
            ampmWheel.setCurrentItem(1);
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(wheelContainer);
        // Copied to a final local so the button handler can read it.
        final boolean use24Hour = is_24_hour;
        builder.setPositiveButton(getContext().getString(R.string.Configure_Alarm_Trigger_OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks a hand-set time, so a later zone change still sends this time
                        // instead of waiting for the device's.
                        timeChanged = true;
                        // The hour is rebuilt in 24-hour form: hour wheel 1 with PM gives 13, and
                        // hour wheel 0 with PM gives 12.
                        int hour = hourWheel.getCurrentItem();
                        if (!use24Hour && ampmWheel.getCurrentItem() == 1) {
                            hour += 12;
                        }
                        StringBuffer sb = new StringBuffer();
                        sb.append(yearWheel.getCurrentItem()).append("-")
                                .append(monthWheel.getCurrentItem() + 1).append("-")
                                .append(dayWheel.getCurrentItem() + 1).append(" ")
                                .append(hour).append(":").append(minuteWheel.getCurrentItem())
                                .append(":").append(secondWheel.getCurrentItem());

                        // Timestamp's field constructor takes the year minus 1900 and a zero-based
                        // month, so the wheel's month index is passed as is and the day index gets
                        // one added back; the fields are read in the local time zone.
                        java.sql.Timestamp timestamp = new java.sql.Timestamp(
                                yearWheel.getCurrentItem() - 1900, monthWheel.getCurrentItem(),
                                dayWheel.getCurrentItem() + 1, hour, minuteWheel.getCurrentItem(),
                                secondWheel.getCurrentItem(), 0);

                        // The new value replaces the clock under the lock, so the ticker's next
                        // increment starts from the chosen time.
                        synchronized (clockLock) {
                            currentTimeMillis = timestamp.getTime();
                        }
                        dialog.cancel();
                    }
                });
        // Cancel closes the dialog and leaves the clock and timeChanged unchanged.
        builder.setNegativeButton(getContext().getString(R.string.Free_Version_Alert_Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.show();

    }

    /**
     * Starts a new ticker thread that advances the shown clock once a second and asks the Handler
     * to redraw it.
     */
    private void startClock() {
        clockRunning = true;

        // Storing the new thread in clockThread is what makes any older ticker see a mismatch and
        // exit.
        clockThread = new Thread() {
            @Override
            public void run() {
                // Two exit conditions: clockRunning cleared by page changes, or this thread
                // replaced by a newer ticker.
                while (clockRunning && clockThread == this) {
                    try {
                        // An interrupt cuts the sleep short and restores the flag, so the clock
                        // may gain a second early on that pass.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    // The exit check is repeated under the lock after the sleep, so a ticker
                    // stopped while sleeping does not add one more second.
                    synchronized (clockLock) {
                        if (!clockRunning || clockThread != this) {
                            break;
                        }
                        currentTimeMillis += 1000;
                    }
                    // The redraw is posted to the Handler because the text view is only updated
                    // from the Handler's thread.
                    handler.sendEmptyMessage(3000);
                }
            }
        };
        clockThread.start();
    }

    /**
     * Formats a date with a formatter from ScreenMetrics.createDateFormat for the given pattern.
     */
    private String formatDate(Date date, String pattern) {
        SimpleDateFormat formatter;
        formatter = ScreenMetrics.createDateFormat(pattern);
        String dateString = formatter.format(date);
        return dateString;
    }

    /**
     * Parses a date string with the same kind of formatter; a string that does not match the
     * pattern throws ParseException.
     */
    private Date parseDate(String dateString, String pattern) throws ParseException {
        Date result = null;

        java.text.SimpleDateFormat formatter = ScreenMetrics.createDateFormat(pattern);
        result = formatter.parse(dateString);

        return result;
    }

    /**
     * Turns epoch milliseconds into display text using the pattern chosen by getDatePattern; with
     * the 12-hour pattern, 13:05:00 shows as 01:05:00 PM.
     */
    private String formatTime(long time, int dateType, int timeType) {
        String pattern = getDatePattern(dateType, timeType);
        String timeString = formatDate(new Date(time), pattern);
        return timeString;
    }

    /**
     * Reverses formatTime; any exception during the parse is printed and the result is 0, the
     * epoch, not an error.
     */
    private long parseTime(String timeString, int dateType, int timeType) {
        long result = 0;
        String pattern = getDatePattern(dateType, timeType);
        try {
            result = parseDate(timeString, pattern).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the position of the first equal string, or 0 when nothing matches, so callers select
     * their first option for unknown values.
     */
    private int indexOf(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        // Zero doubles as both a real match and a miss; callers rely on that to land on a valid
        // option.
        return 0;
    }

    /**
     * Same lookup as indexOf for a list, with the same fallback to 0 when the value is absent.
     */
    private int indexOfList(ArrayList<String> array, String value) {
        for (int i = 0; i < array.size(); i++) {
            String item = array.get(i);
            if (item.equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Redraws the system time row: normally from the ticking clock, but while the local time
     * switch is on from the phone's own clock.
     */
    private void updateClock() {
        long time = currentTimeMillis;
        // Only the displayed text follows the phone clock; currentTimeMillis keeps ticking, so
        // turning the switch off shows the device-based time again.
        if (localTimeSwitch.isChecked()) {
            time = System.currentTimeMillis();
        }
        currentTimeText.setText(formatTime(time, indexOf(dateFormats, timeConfig.dateFormat),
                timeConfig.timeFormat));
    }

    /**
     * METHOD ON RESUME
     */

    @Override
    public void onResume() {
        // Closes any drop popups left open; every drop is checked for null because only the page
        // last drawn creates its drops.
        if (dateFormatDrop != null)
            dateFormatDrop.dismissPopup();

        if (timeFormatDrop != null)
            timeFormatDrop.dismissPopup();

        if (timeZoneDrop != null)
            timeZoneDrop.dismissPopup();

        if (syncModeDrop != null)
            syncModeDrop.dismissPopup();

        if (ntpServerDrop != null)
            ntpServerDrop.dismissPopup();

        if (videoFormatDrop != null)
            videoFormatDrop.dismissPopup();

        if (resolutionDrop != null)
            resolutionDrop.dismissPopup();

        if (secondaryResolutionDrop != null)
            secondaryResolutionDrop.dismissPopup();

        if (waitTimeDrop != null)
            waitTimeDrop.dismissPopup();
    }

    /**
     * METHOD RECEIVE DATA
     */
    @Override
    public void onData(int type, byte[] bytes, int dataLength) {
        // The parent's handling runs first, before the reply is decoded here.
        super.onData(type, bytes, dataLength);

        String info = null;
        try {
            // Replies are decoded as UTF-8; if that fails nothing is parsed and no page message is
            // posted.
            info = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // The reply type is the request code sent by requestData, so 4133 fills the device page
        // and 4110 the time page.
        switch (type) {
            case 4133:
                // parse is reached through a null-typed DeviceInfo expression, so it runs as a
                // static method of DeviceInfo.
                deviceInfo = ((DeviceInfo) null).parse(info);
                handler.sendEmptyMessage(100);
                break;

            case 4110:
                // The parsed reply replaces timeConfig before the message is posted, so
                // populateTime reads the new data.
                timeConfig = TimeSettings.parse(info);
                handler.sendEmptyMessage(101);
                break;

        }
    }

    /**
     * METHOD SAVE CLICKED
     */
    @Override
    public void onSaveClick() {
        // The parent's save handling runs first; only then is the command for the current page
        // built and sent.
        super.onSaveClick();
        if (selectedType == 100) {
            saveDeviceConfig();
        } else if (selectedType == 101) {
            saveTimeConfig();
        }
    }

    /**
     * METHOD RESULT SAVE
     */
    @Override
    public void onSaveResult(boolean aVal) {
        // Only a successful time save does anything here; device saves and failures leave the
        // state as it was.
        if (aVal == true && selectedType == 101) {
            // The time that was sent becomes the live clock value now that the device has taken
            // it.
            synchronized (clockLock) {
                currentTimeMillis = pendingTimeMillis;
            }

            // A zone-only save sent no time, so the page is fetched again to show the time from
            // the device's reply.
            if (pendingTimeSync) {
                pendingTimeSync = false;

                ArrayList<Integer> arrayList = new ArrayList<Integer>();
                arrayList.add(4110);

                if (arrayList.size() == 0)
                    return;

                // The old page is removed and loading shown, as in requestData, until the new
                // reply is drawn.
                if (contentLayout != null) {
                    contentLayout.removeAllViews();
                    removeView(contentLayout);
                    contentLayout = null;
                }

                showLoading(getContext(), this, panelWidth, panelHeight, 0, 0);

                // The ticker is stopped and the calling thread sleeps for one second before the
                // time page is requested again.
                if (session != null) {
                    clockRunning = false;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    session.requestConfig(arrayList, false);
                }
            }
        }
    }

    /**
     * Checks the two text fields, then sends the device page's values as an XML editBasicCfg
     * command with code 4117.
     */
    private void saveDeviceConfig() {
        if (deviceNameField.getText().toString().trim().equals("")) {
            ToastUtil.show(getContext().getString(R.string.Configure_Basic_Alert_DeviceNameNil));
            return;
        }
        if (deviceIdField.getText().toString().equals("")) {
            ToastUtil.show(getContext().getString(R.string.Configure_NVMS_Basic_Alert_DeviceNumberNil));
            return;
        }

        // Integer.parseInt throws NumberFormatException if the device number text is not a whole
        // number.
        int deviceId = Integer.parseInt(deviceIdField.getText().toString());
        // escaped because the name is placed into the XML request as plain text
        String deviceName = TextUtils.htmlEncode(deviceNameField.getText().toString().trim());
        // The video format sent is the text of the single option, which is the format from the
        // reply.
        String videoType = videoFormatDrop.getSelectedText().trim();
        String wizardSwitch = enableWizardSwitch.isChecked() ? "true" : "false";
        String logoutSwitch = autoLogoutSwitch.isChecked() ? "true" : "false";
        // The selected id is the wait time in seconds, as the wait time options use the number as
        // their id.
        int waitTime = waitTimeDrop.getSelectedId();
        // The drop id indexes primaryResolutionNames, since options were built in the same order;
        // the second resolution drop is not read here.
        String resolution = primaryResolutionNames[resolutionDrop.getSelectedId()];

        // The name is escaped above before being placed in the XML; the other values come from
        // fixed options or the device's own lists.
        String strMessage =
                ScreenMetrics
                        .format("<content>" +
                                        "<deviceNumber>%s</deviceNumber>" +
                                        "<name>%s</name>" +
                                        "<videoType type=\"videoType\">%s</videoType>" +
                                        "<bootWizardSwitch>%s</bootWizardSwitch>" + "<autoLogout>%s</autoLogout>" +
                                        "<autoLogoutWaitTime unit=\"s\">%s</autoLogoutWaitTime>" +
                                        "<resolution type=\"resolution\">%s</resolution>" +
                                        "</content>",
                                String.valueOf(deviceId), deviceName, videoType,
                                wizardSwitch, logoutSwitch, String.valueOf(waitTime), resolution);
        if (session != null) {
            session.sendCommand(4117, "editBasicCfg", strMessage);
        }
    }

    /**
     * Builds the time page's XML editTimeCfg command with code 4118 from the current selections,
     * and records what the clock should become if the save succeeds.
     */
    private void saveTimeConfig() {
        // Each drop id indexes its source array or list directly, as the options were built in the
        // same order.
        String timeZone = RecordConfig.timeZones[timeZoneDrop.getSelectedId()];
        String daylightSwitchString = daylightSwitch.isChecked() ? "true" : "false";
        String syncType = syncModes[syncModeDrop.getSelectedId()];
        String ntpServer = ntpServers.get(ntpServerDrop.getSelectedId());
        // The text in the time row is what gets sent, so it is the device time, a picked time or
        // the phone time depending on the switch and the picker.
        String localTime = currentTimeText.getText().toString().trim();
        String dateFormat = dateFormats[dateFormatDrop.getSelectedId()];
        String timeFormat = String.valueOf(timeFormatDrop.getSelectedId());

        // The text is parsed back with the selected formats, the same ones used to draw it, so the
        // round trip matches.
        pendingTimeMillis = parseTime(localTime, indexOf(dateFormats, dateFormat),
                timeFormatDrop.getSelectedId());

        String strMessage = null;
        // When the zone changed, the local time switch is off and no time was picked, the time is
        // left out so the device applies the new zone to its own clock, and a refetch is queued
        // for after the save.
        if (timeZoneIndex != timeZoneDrop.getSelectedId() &&
                !localTimeSwitch.isChecked() && !timeChanged) {
            pendingTimeSync = true;

            strMessage =
                    ScreenMetrics
                            .format("<content>" +
                                            "<timezoneInfo>" +
                                            "<timeZone><![CDATA[%s]]></timeZone>" +
                                            "<daylightSwitch>%s</daylightSwitch>" +
                                            "</timezoneInfo>" +
                                            "<synchronizeInfo>" +
                                            "<type type=\"synchronizeType\">%s</type>" +
                                            "<ntpServer><![CDATA[%s]]></ntpServer>" +
                                            "</synchronizeInfo>" +
                                            "<formatInfo>" +
                                            "<date type=\"dateFormat\">%s</date>" +
                                            "<time type=\"timeFormat\">%s</time>" +
                                            "</formatInfo>" +
                                            "</content>",
                                    timeZone,
                                    daylightSwitchString,
                                    syncType,
                                    ntpServer,
                                    dateFormat,
                                    timeFormat);
        } else {
            // In every other case the shown time is sent in currentTime along with the other
            // settings.
            strMessage =
                    ScreenMetrics
                            .format("<content>" +
                                            "<timezoneInfo>" +
                                            "<timeZone><![CDATA[%s]]></timeZone>" +
                                            "<daylightSwitch>%s</daylightSwitch>" +
                                            "</timezoneInfo>" +
                                            "<synchronizeInfo>" +
                                            "<type type=\"synchronizeType\">%s</type>" +
                                            "<ntpServer><![CDATA[%s]]></ntpServer>" +
                                            "<currentTime><![CDATA[%s]]></currentTime>" +
                                            "</synchronizeInfo>" +
                                            "<formatInfo>" +
                                            "<date type=\"dateFormat\">%s</date>" +
                                            "<time type=\"timeFormat\">%s</time>" +
                                            "</formatInfo>" +
                                            "</content>",
                                    timeZone,
                                    daylightSwitchString,
                                    syncType,
                                    ntpServer,
                                    localTime,
                                    dateFormat,
                                    timeFormat);
        }

        // Cleared once the command is built, so a later save does not treat an earlier pick as
        // new.
        timeChanged = false;

        if (session != null)
            session.sendCommand(4118, "editTimeCfg", strMessage);
    }

    /**
     * METHOD ON RETURN PRESSED
     */
    @Override
    public void onReturnClicked() {
        // With a page open, back returns to the menu: the keyboard is hidden, the ticker stopped
        // and the page removed.
        if (contentLayout != null) {
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is only hidden if the input method reports it is accepting text.
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }

            // Stopping the ticker here ends its redraw messages once the time page is gone.
            clockRunning = false;
            resetTitle();
            contentLayout.removeAllViews();
            removeView(contentLayout);
            contentLayout = null;
            return;
        }

        // With only the menu visible, back is left to the parent view.
        super.onReturnClicked();
    }

    /**
     * METHODS TIME FORMAT
     */
    private String getDatePattern(int dataType, int timeType) {
        // Maps a dateType of 0 to 2 (year-month-day, month-day-year, day-month-year) and a
        // timeType to a pattern; 12 gives the hh and AM/PM form and any other value the 24-hour HH
        // form, so 1 with 24 gives "MM/dd/yyyy HH:mm:ss".
        if (timeType == 12) {
            if (dataType == 0) {
                return "yyyy/MM/dd hh:mm:ss a";
            } else if (dataType == 1) {
                return "MM/dd/yyyy hh:mm:ss a";
            } else if (dataType == 2) {
                return "dd/MM/yyyy hh:mm:ss a";
            }
        } else {
            if (dataType == 0) {
                return "yyyy/MM/dd HH:mm:ss";
            } else if (dataType == 1) {
                return "MM/dd/yyyy HH:mm:ss";
            } else if (dataType == 2) {
                return "dd/MM/yyyy HH:mm:ss";
            }
        }
        // A dateType outside 0 to 2 gives null, so the call that uses the pattern receives no
        // pattern.
        return null;
    }
}
