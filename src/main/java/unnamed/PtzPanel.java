/*
 * Runs a pan-tilt-zoom control screen. A camera preview sits above the controls in portrait and
 * beside them in landscape, and the control panel holds a six-button menu, a list of presets or
 * cruises, and a run/stop bar for the selected cruise. Preset and cruise data arrive either as
 * binary messages through onDataReceived or as ready-made lists through setPresetList and
 * setCruiseList; each path fills its own source list, sets a readiness flag and posts to the
 * handler, which rebuilds the shared displayItems list through loadItems when the preset or cruise
 * tab is current. Taps on the menu and the list, and gestures on the preview, become calls on the
 * ControlCallback given to the constructor. initLayout must run after this view's LayoutParams are
 * set and before anything that touches child views, and setCurDeviceItem must come before data or
 * animation calls, because views and curDevice are dereferenced without checks in several methods.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.skin.PTZ3DAnimationView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Passes itself as the listener to its image buttons, the PreviewView and the PlaybackListAdapter,
 * so their events come back through the overriding methods below.
 */
public class PtzPanel extends BaseView implements ButtonCallback, DeviceCallback, ChannelCallback2 {

    private int viewWidth;
    private int viewHeight;

    /**
     * Side padding of the portrait menu row, scaled from a 640-wide reference. For example, a
     * padding of 30 on a 1080-wide screen gives 30 * 1080 / 640 = 50.
     */
    private int horizontalPad;

    PreviewView cameraView;

    AbsoluteLayout contentLayout;
    /**
     * One third of the screen width; the preview is two of these tall, so a 1080-wide screen gets
     * a 720-tall preview.
     */
    private int topRowHeight;
    private int spacing;
    /**
     * Portrait height of the content panel under the preview: what remains after the bottom bar,
     * the two preview rows and the spacing.
     */
    private int bodyHeight;
    /**
     * Thickness of the shadow strip below the menu, clamped to at least one pixel.
     */
    private int dividerHeight;

    /**
     * Which list the adapter shows, 6 for presets and 7 for cruises. onItemClick uses it to choose
     * between calling a preset and selecting a cruise.
     */
    private int mode;
    private ListView listView;
    private PlaybackListAdapter listAdapter;
    /**
     * Preset records parsed from binary messages. They feed the list for serverType 7 devices and
     * give the names of cruise steps.
     */
    private ArrayList<PresetRecord> rawPresets;
    /**
     * Cruise groups parsed from binary messages; the cruise source for serverType 7 devices.
     */
    private ArrayList<CruiseGroup> rawCruises;
    /**
     * Lists handed in through setPresetList and setCruiseList; the sources for serverType 10
     * devices.
     */
    private ArrayList<SchedulePreset> presetList;
    private ArrayList<CruiseInfo> cruiseList;
    /**
     * Per-channel preset and cruise entries, the sources for serverType 6 devices. onDataReceived
     * appends to them, so they grow across messages until clearItems empties them.
     */
    private ArrayList<PresetItem> presetItems;
    private ArrayList<CruiseItem> cruiseItems;
    /**
     * Rows the adapter displays. loadItems clears and refills this same list object, the one
     * handed to the adapter in initLayout, rather than replacing it.
     */
    private ArrayList<DeviceInfo> displayItems;
    private DeviceInfo curDevice;

    /**
     * Fraction used by startAnimation to place the animation at the golden-ratio point of the
     * preview.
     */
    private double goldenRatio;
    /**
     * Side of the square animation view, equal to the portrait menu icon size.
     */
    private int animSize;
    private PTZ3DAnimationView animView;
    /**
     * Landscape width of the whole control panel, derived from screen height. sideWidth is the
     * vertical menu strip at its right edge, and the list gets the width left over.
     */
    private int panelWidth;
    private int sideWidth;

    private int topHeight;

    private ImageToggleButton zoomButton;
    private ImageToggleButton irisButton;
    private ImageToggleButton focusButton;
    private ImageToggleButton presetButton;
    private ImageToggleButton cruiseButton;
    private ImageToggleButton closeButton;

    /**
     * Index of the highlighted menu function, as set by selectMode; onStateChanged passes it to
     * the listener so the controller knows which function a press drives.
     */
    private int selectedIndex;

    private AbsoluteLayout menuLayout;
    private TextView shadowView;

    /**
     * View ids of the six menu buttons; onButtonClick switches on them, and currentId holds one of
     * them.
     */
    final int zoomId = 4096;
    final int focusId = 4097;
    final int irisId = 4098;
    final int presetId = 4099;
    final int cruiseId = 4100;
    final int closeId = 4101;

    /**
     * A message with this what value also makes the handler run onPtzRefresh; notifyUpdate posts
     * what 0, which only refreshes lists.
     */
    final int refreshMessage = 4102;

    /**
     * Id of the last menu button pressed. The handler rebuilds the list only while this is
     * presetId or cruiseId, so data arriving on another tab is stored but not shown.
     */
    private int currentId = zoomId;

    boolean landscape = false;
    private LinearLayout cruiseBar = null;

    private int bottomBarHeight;

    private LinearLayout upButtonLayout = null;
    private LinearLayout downButtonLayout = null;
    private Button upButton = null;
    private Button downButton = null;
    private int buttonSize = 0;
    private int dividerSpace = 0;

    /**
     * Become true once data for that list has arrived. loadItems returns them, so a tab tap either
     * shows the list at once or shows a loading overlay; clearItems sets both back to false.
     */
    private boolean presetReady = false;
    private boolean cruiseReady = false;

    /**
     * Built without an explicit Looper, so it delivers on the thread that constructed the panel.
     * Every message, whatever its what value, first refreshes the list of the current tab.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Preset tab: loadItems' return value is ignored because a message means data has
            // arrived. The list is shown, scrolled to the top and the loading overlay removed.
            if (currentId == presetId) {
                loadItems(6);
                listView.setVisibility(View.VISIBLE);
                listAdapter.setDisplayMode(mode);
                listAdapter.notifyDataSetChanged();
                listView.setSelection(0);
                hideLoading(contentLayout);
            } else if (currentId == cruiseId) {
                loadItems(7);
                listView.setVisibility(View.VISIBLE);
                listAdapter.setDisplayMode(mode);
                listAdapter.notifyDataSetChanged();
                listView.setSelection(0);
                // Cruise tab: row 0 is also selected in the adapter, then refreshCruiseLayout
                // sizes the list to leave room for the run/stop bar or not.
                listAdapter.selectItem(0);
                refreshCruiseLayout();
                hideLoading(contentLayout);
            }

            if (msg.what == refreshMessage) {
                onPtzRefresh();
            }
        }
    };

    private ControlCallback controlListener = null;
    private Context context;

    /**
     * Only stores the context and listener and sets defaults. No child views exist yet, so any
     * method that touches buttons, the list or the adapter must wait until initLayout has run.
     */
    public PtzPanel(Context context, ControlCallback listener) {
        super(context);

        this.viewWidth = 0;
        this.viewHeight = 0;
        this.horizontalPad = 0;
        this.cameraView = null;
        this.contentLayout = null;
        this.mode = 0;
        this.listView = null;
        this.listAdapter = null;
        this.rawPresets = null;
        this.rawCruises = null;
        this.presetList = null;
        this.cruiseList = null;
        this.presetItems = new ArrayList<PresetItem>();
        this.cruiseItems = new ArrayList<CruiseItem>();
        this.displayItems = null;
        this.curDevice = null;
        this.goldenRatio = 0.618;
        this.animSize = 0;
        this.animView = null;
        this.topHeight = 0;
        this.zoomButton = null;
        this.irisButton = null;
        this.focusButton = null;
        this.presetButton = null;
        this.cruiseButton = null;
        this.closeButton = null;
        this.selectedIndex = 0;
        this.menuLayout = null;
        this.shadowView = null;
        this.currentId = zoomId;
        this.landscape = false;
        this.cruiseBar = null;
        this.upButtonLayout = null;
        this.downButtonLayout = null;
        this.upButton = null;
        this.downButton = null;
        this.buttonSize = 0;
        this.dividerSpace = 0;
        this.presetReady = false;
        this.cruiseReady = false;

        this.context = context;
        this.controlListener = listener;
    }

    /**
     * Builds every child view with portrait geometry, scaling design sizes against a 640 by 1136
     * reference screen. It reads this panel's own LayoutParams, so those must be set before the
     * call.
     */
    public void initLayout() {
        viewWidth = getLayoutParams().width;
        viewHeight = getLayoutParams().height;

        horizontalPad = Dimens.ptzPadding * ScreenMetrics.screenWidth / 640;
        bottomBarHeight = Dimens.ptzMenuHeight * ScreenMetrics.screenHeight / 1136;
        buttonSize = Dimens.ptzButtonSize * ScreenMetrics.screenHeight / 1136;
        dividerSpace = Dimens.dividerLength * ScreenMetrics.screenHeight / 1136;

        // Example for a 1080 by 1920 screen: topRowHeight is 360, so topHeight below becomes 720.
        topRowHeight = ScreenMetrics.screenWidth / 3;
        spacing = Dimens.ptzSpacing * ScreenMetrics.screenHeight / 1136;
        // Continuing the example, with a bottom bar of 100 and spacing of 20: 1920 - 100 - 720 -
        // 20 = 1080.
        bodyHeight = ScreenMetrics.screenHeight - bottomBarHeight - topRowHeight * 2 - spacing;

        animSize = Dimens.ptzButtonSize * ScreenMetrics.screenHeight / 1136;
        // On a 1920-high screen this is 19200 / 1136 = 16. Heights below 114 give 0, which the
        // next line raises to 1.
        dividerHeight = 10 * ScreenMetrics.screenHeight / 1136;
        dividerHeight = dividerHeight < 1 ? 1 : dividerHeight;

        topHeight = topRowHeight * 2;
        // The preview takes the full width and the top topHeight pixels of this panel.
        cameraView = new PreviewView(context, this, false, true);
        cameraView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ScreenMetrics.screenWidth, topHeight, 0, 0));
        cameraView.initView();
        addView(cameraView);

        // The content panel sits directly under the preview, with the same width and bodyHeight
        // tall.
        contentLayout = new AbsoluteLayout(context);
        contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ScreenMetrics.screenWidth, bodyHeight, 0, topHeight));
        contentLayout.setBackgroundColor(context.getResources().getColor(
                R.color.ptz_bg));
        contentLayout.setOnTouchListener(blockTouchListener);
        addView(contentLayout);

        // The menu bar fills the top bottomBarHeight of the content panel; the list and shadow are
        // placed below it.
        menuLayout = new AbsoluteLayout(context);
        menuLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ScreenMetrics.screenWidth, bottomBarHeight, 0, 0));
        menuLayout.setBackgroundColor(getResources().getColor(
                R.color.ptz_btn_menu));
        contentLayout.addView(menuLayout);
        // Each button slot is the icon plus padding on both sides. btnInterval spreads six icons
        // so the first starts at x 0 and the sixth at 5 * (btnInterval + animSize). Example: width
        // 720, padding 30, icon 80 gives (720 - 60 - 480) / 5 = 36, so slots start at x 0, 116,
        // 232, 348, 464 and 580.
        int btnWidth = animSize + horizontalPad * 2;
        int btnInterval = (ScreenMetrics.screenWidth - horizontalPad * 2 - animSize
                * 6)
                / 5;
        int actualBH = animSize;
        zoomButton = addImageButton(getContext(), menuLayout,
                R.drawable.ipc_az_zoom,
                R.drawable.ipc_az_zoom_on, -1, true, this,
                btnWidth, animSize,
                bottomBarHeight, actualBH, 0, 0);
        zoomButton.setId(zoomId);

        focusButton = addImageButton(getContext(), menuLayout,
                R.drawable.ptz_focus_black,
                R.drawable.ptz_focus_on, -1,
                true, this, btnWidth, animSize,
                bottomBarHeight,
                actualBH, (btnInterval + animSize) * 1, 0);
        focusButton.setId(focusId);

        irisButton = addImageButton(getContext(), menuLayout,
                R.drawable.ptz_iris_black,
                R.drawable.ptz_iris_on, -1, true, this,
                btnWidth, animSize,
                bottomBarHeight, actualBH,
                (btnInterval + animSize) * 2, 0);
        irisButton.setId(irisId);

        presetButton = addImageButton(getContext(), menuLayout,
                R.drawable.ptz_preset_black,
                R.drawable.ptz_preset_on, -1,
                true, this, btnWidth, animSize,
                bottomBarHeight,
                actualBH, (btnInterval + animSize) * 3, 0);
        presetButton.setId(presetId);

        cruiseButton = addImageButton(getContext(), menuLayout,
                R.drawable.ptz_cruise_black,
                R.drawable.ptz_cruise_on, -1,
                true, this, btnWidth, animSize,
                bottomBarHeight,
                actualBH, (btnInterval + animSize) * 4, 0);
        cruiseButton.setId(cruiseId);

        // Close passes false for the flag the other five buttons pass as true, and resetIcons and
        // selectMode never change its icon.
        closeButton = addImageButton(getContext(), menuLayout,
                R.drawable.ptz_close_black,
                R.drawable.ptz_close_on, -1,
                false, this, btnWidth, animSize,
                bottomBarHeight,
                actualBH, (btnInterval + animSize) * 5, 0);
        closeButton.setId(closeId);

        // The list fills the content panel below the menu bar and stays hidden until the preset or
        // cruise tab is chosen.
        listView = new ListView(getContext());
        listView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ScreenMetrics.screenWidth, bodyHeight
                - bottomBarHeight, 0, bottomBarHeight));
        listView.setCacheColorHint(getResources().getColor(
                R.color.ptz_bg));
        listView.setDivider(null);
        listView.setSelector(R.drawable.info_listview_shape);
        listView.setScrollBarStyle(LinearLayout.SCROLLBARS_INSIDE_OVERLAY);
        if (displayItems == null) {
            displayItems = new ArrayList<DeviceInfo>();
        }

        // The adapter starts in preset mode, with displayItems as its rows and the list height as
        // its available height.
        mode = 6;
        listAdapter = new PlaybackListAdapter(getContext(),
                displayItems, this, mode, bodyHeight - bottomBarHeight, false);
        listAdapter.setAttachedListView(listView);
        listView.setAdapter(listAdapter);
        listView.setBackgroundColor(getResources().getColor(
                R.color.ptz_bg));
        contentLayout.addView(listView);
        listView.setVisibility(View.INVISIBLE);

        // The run/stop bar for the selected cruise, at the bottom of the content panel. It is
        // hidden until the cruise tab is chosen.
        cruiseBar = new LinearLayout(context);
        cruiseBar.setBackgroundColor(Color.WHITE);
        cruiseBar.setOrientation(LinearLayout.HORIZONTAL);
        cruiseBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ScreenMetrics.screenWidth, bottomBarHeight, 0,
                bodyHeight - bottomBarHeight));
        cruiseBar.setVisibility(View.INVISIBLE);
        contentLayout.addView(cruiseBar);

        // The run half is one pixel narrower than half the width, which leaves room for the
        // 1-pixel divider. Both the half and its button send the run command, so a tap anywhere in
        // that half has the same effect.
        upButtonLayout = addLinearLayout(context, cruiseBar,
                (ScreenMetrics.screenWidth / 2 - 1), bottomBarHeight,
                0, 0, 1);
        upButtonLayout.setGravity(Gravity.CENTER);
        upButtonLayout.setBackgroundResource(R.drawable.cfg_btn_click);
        upButton = addButton(context, upButtonLayout, "", buttonSize, buttonSize, 0, 0, 0);
        upButton.setBackgroundResource(R.drawable.cruise_run_selector);
        upButtonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = listAdapter.getSelectedIndex();
                sendCommand(true, index);
            }
        });
        upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = listAdapter.getSelectedIndex();
                sendCommand(true, index);
            }
        });

        // A 1-pixel-wide line, dividerSpace tall and centered vertically, between the run and stop
        // halves.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, dividerSpace);
        dividerParams.gravity = Gravity.CENTER_VERTICAL;
        TextView divider = new TextView(context);
        divider.setBackgroundColor(context.getResources().getColor(R.color.common_line));
        cruiseBar.addView(divider, dividerParams);

        // The stop half is built like the run half, but both of its listeners call sendCommand
        // with isUp false.
        downButtonLayout = addLinearLayout(context, cruiseBar,
                (ScreenMetrics.screenWidth / 2), bottomBarHeight,
                0, 0, 1);
        downButtonLayout.setGravity(Gravity.CENTER);
        downButtonLayout.setBackgroundResource(R.drawable.cfg_btn_click);
        downButton = addButton(context, downButtonLayout, "", buttonSize, buttonSize, 0, 0, 0);
        downButton.setBackgroundResource(R.drawable.cruise_stop_selector);
        downButtonLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = listAdapter.getSelectedIndex();
                sendCommand(false, index);
            }
        });
        downButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = listAdapter.getSelectedIndex();
                sendCommand(false, index);
            }
        });

        // Shadow strip just under the menu bar. It is added after the list, so it draws over the
        // list's top edge.
        shadowView = addTextView(context, contentLayout, "",
                ScreenMetrics.screenWidth, dividerHeight, 0, bottomBarHeight, 1);
        shadowView.setBackgroundResource(R.drawable.live_preset_shadow_gradient_horizontal);
    }

    /**
     * Moves and resizes the views initLayout created to suit the orientation, so initLayout must
     * run first. In landscape the preview takes the left side, and the control panel sits on the
     * right with its menu as a vertical strip along the right edge.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;

        if (landscape) {
            // Landscape sizes scale widths against 1136 and heights against 640, the reverse of
            // portrait. Example on 1920 by 1080: sideWidth 148, btnSize 77, sidePadding 33, gap
            // (1080 - 66 - 462) / 5 = 110, so the buttons start at y 0, 187, 374, 561, 748 and
            // 935.
            panelWidth = (int) (ScreenMetrics.screenHeight * Dimens.ptzPanelRatio);
            sideWidth = ScreenMetrics.screenWidth * 88 / 1136;
            final int btnSize = ScreenMetrics.screenWidth * 46 / 1136;
            final int sidePadding = ScreenMetrics.screenHeight * 20 / 640;
            int gap = (ScreenMetrics.screenHeight - sidePadding * 2 - btnSize * 6) / 5;

            // The preview gets whatever width the panel leaves.
            layoutView(cameraView, ScreenMetrics.screenWidth - panelWidth, ScreenMetrics.screenHeight, 0, 0);
            cameraView.setLandscape(landscape);

            layoutView(contentLayout, panelWidth, ScreenMetrics.screenHeight, ScreenMetrics.screenWidth - panelWidth, 0);
            layoutView(menuLayout, sideWidth, ScreenMetrics.screenHeight, panelWidth
                    - sideWidth, 0);

            zoomButton.setLayout(sideWidth, btnSize,
                    btnSize + sidePadding * 2, btnSize, 0, 0);
            focusButton.setLayout(sideWidth, btnSize,
                    btnSize + sidePadding * 2, btnSize, 0, (btnSize
                            + gap) * 1);
            irisButton.setLayout(sideWidth, btnSize,
                    btnSize + sidePadding * 2, btnSize, 0, (btnSize
                            + gap) * 2);
            presetButton.setLayout(sideWidth, btnSize,
                    btnSize + sidePadding * 2, btnSize, 0, (btnSize
                            + gap) * 3);
            cruiseButton.setLayout(sideWidth, btnSize,
                    btnSize + sidePadding * 2, btnSize, 0, (btnSize
                            + gap) * 4);
            closeButton.setLayout(sideWidth, btnSize,
                    btnSize + sidePadding * 2, btnSize, 0, (btnSize
                            + gap) * 5);

            // The shadow becomes a vertical strip just left of the menu strip and switches to the
            // vertical gradient.
            layoutView(shadowView, this.dividerHeight,
                    ScreenMetrics.screenHeight, panelWidth - sideWidth - this.dividerHeight, 0);
            shadowView.setBackgroundResource(R.drawable.live_preset_shadow_gradient_vertical);

            // The landscape list fills the full height, less the bar height while the cruise tab
            // is current, so the run/stop bar fits beneath it at y listHeight.
            int listHeight = ScreenMetrics.screenHeight;
            if (currentId == cruiseId) {
                listHeight -= bottomBarHeight;
            }
            layoutView(listView, panelWidth - sideWidth,
                    listHeight, 0, 0);
            listAdapter.applyOrientation(true, ScreenMetrics.screenHeight);
            listAdapter.notifyDataSetChanged();
            updateLoadingLayout(getContext(), panelWidth - sideWidth, listHeight, 0, 0);

            layoutView(cruiseBar, panelWidth - sideWidth, bottomBarHeight, 0, listHeight);

            setViewSize(upButtonLayout, (panelWidth - sideWidth) / 2, bottomBarHeight);
            setViewSize(downButtonLayout, (panelWidth - sideWidth) / 2, bottomBarHeight);
        } else {
            // The portrait branch restores the geometry of initLayout, recomputing the button size
            // and gap from the current screen size.
            final int btnSize = Dimens.ptzButtonSize * ScreenMetrics.screenHeight / 1136;
            int gap = (ScreenMetrics.screenWidth - horizontalPad * 2 - btnSize * 6) / 5;

            layoutView(cameraView, ScreenMetrics.screenWidth, topHeight, 0, 0);
            cameraView.setLandscape(landscape);

            layoutView(contentLayout, ScreenMetrics.screenWidth, bodyHeight, 0, topHeight);
            layoutView(menuLayout, ScreenMetrics.screenWidth, bottomBarHeight, 0, 0);

            zoomButton.setLayout(btnSize + horizontalPad * 2, btnSize,
                    bottomBarHeight, btnSize, 0, 0);
            focusButton.setLayout(btnSize + horizontalPad * 2, btnSize,
                    bottomBarHeight, btnSize, (gap + btnSize) * 1, 0);
            irisButton.setLayout(btnSize + horizontalPad * 2, btnSize,
                    bottomBarHeight, btnSize, (gap + btnSize) * 2, 0);
            presetButton.setLayout(btnSize + horizontalPad * 2, btnSize,
                    bottomBarHeight, btnSize, (gap + btnSize) * 3, 0);
            cruiseButton.setLayout(btnSize + horizontalPad * 2, btnSize,
                    bottomBarHeight, btnSize, (gap + btnSize) * 4, 0);
            closeButton.setLayout(btnSize + horizontalPad * 2, btnSize,
                    bottomBarHeight, btnSize, (gap + btnSize) * 5, 0);

            layoutView(shadowView,
                    ScreenMetrics.screenWidth,
                    dividerHeight, 0, bottomBarHeight);
            shadowView.setBackgroundResource(R.drawable.live_preset_shadow_gradient_horizontal);

            // Here listHeight only positions the cruise bar; the list itself keeps bodyHeight -
            // bottomBarHeight. With the cruise tab current the bar lands at bodyHeight -
            // bottomBarHeight, the bottom of the panel; otherwise it goes to bodyHeight, just past
            // the panel's bottom edge.
            int listHeight = bodyHeight - bottomBarHeight;
            if (currentId == cruiseId) {
                listHeight -= bottomBarHeight;
            }

            layoutView(listView, ScreenMetrics.screenWidth,
                    bodyHeight - bottomBarHeight, 0,
                    bottomBarHeight);

            listAdapter.applyOrientation(false, bodyHeight - bottomBarHeight);
            listAdapter.notifyDataSetChanged();
            updateLoadingLayout(getContext(), ScreenMetrics.screenWidth,
                    bodyHeight - bottomBarHeight, 0,
                    bottomBarHeight);

            layoutView(cruiseBar, ScreenMetrics.screenWidth, bottomBarHeight, 0, listHeight
                    + bottomBarHeight);

            setViewSize(upButtonLayout, (ScreenMetrics.screenWidth / 2), bottomBarHeight);
            setViewSize(downButtonLayout, (ScreenMetrics.screenWidth / 2), bottomBarHeight);
        }
    }

    /**
     * Puts the five toggle buttons back to their plain icons; the close icon is not touched.
     */
    public void resetIcons() {
        zoomButton.setImageResource(R.drawable.ipc_az_zoom);
        irisButton.setImageResource(R.drawable.ptz_iris_black);
        focusButton.setImageResource(R.drawable.ptz_focus_black);
        presetButton.setImageResource(R.drawable.ptz_preset_black);
        cruiseButton.setImageResource(R.drawable.ptz_cruise_black);
    }

    /**
     * Highlights one function: 0 zoom, 1 focus, 2 iris, 3 preset, 4 cruise. Any other value leaves
     * all five plain but is still stored in selectedIndex.
     */
    public void selectMode(int i) {
        resetIcons();
        selectedIndex = i;
        switch (selectedIndex) {
            case 0:
                zoomButton.setImageResource(R.drawable.ipc_az_zoom_on);
                break;
            case 1:
                focusButton.setImageResource(R.drawable.ptz_focus_on);
                break;
            case 2:
                irisButton.setImageResource(R.drawable.ptz_iris_on);
                break;
            case 3:
                presetButton.setImageResource(R.drawable.ptz_preset_on);
                break;
            case 4:
                cruiseButton.setImageResource(R.drawable.ptz_cruise_on);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds displayItems for type 6 (presets) or 7 (cruises), reading the source list that
     * matches curDevice.serverType: 7 for binary records, 6 for per-channel entries, 10 for lists
     * set from outside. With no device, or a null source list, it returns false with the rows left
     * empty and no placeholder. Otherwise it adds a placeholder when no rows were found and
     * returns the readiness flag. Any other type returns true and leaves the rows alone.
     */
    boolean loadItems(int type) {
        if (type == 6) {
            if (displayItems == null) {
                displayItems = new ArrayList<DeviceInfo>();
            } else {
                displayItems.clear();
            }

            if (curDevice == null) {
                return false;
            }

            if (curDevice.serverType == 7) {
                try {
                    if (rawPresets == null) {
                        return false;
                    }
                    int rawNum = rawPresets.size();
                    for (int k = 0; k < rawNum; k++) {
                        DeviceInfo item = new DeviceInfo();
                        // Names are decoded as UTF-8 and cut at the first NUL when one appears
                        // after the first character; for example, bytes "Gate" followed by zeros
                        // give "Gate". A name starting with NUL takes the else branch, where trim
                        // removes leading and trailing characters up to U+0020, NUL included.
                        if (new String(rawPresets.get(k).name, "UTF-8").indexOf("\0") > 0) {
                            item.name = new String(rawPresets.get(k).name, "UTF-8").split("\0")[0]
                                    .trim();
                        } else {
                            item.name = new String(rawPresets.get(k).name, "UTF-8")
                                    .trim();
                        }

                        // Record indices start at 0 but the numbers shown start at 1, so index 0
                        // becomes 1. onItemClick and sendCommand subtract 1 again to get back to
                        // the index.
                        item.number = rawPresets.get(k).index + 1;
                        item.selected = false;
                        displayItems.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (curDevice.serverType == 6) {
                if (presetItems == null) {
                    return false;
                }
                int actualNum = presetItems.size();
                for (int k = 0; k < actualNum; k++) {
                    DeviceInfo item = new DeviceInfo();
                    item.name = presetItems.get(k).name;
                    item.selected = false;
                    item.number = presetItems.get(k).number;
                    displayItems.add(item);
                }
            } else if (curDevice.serverType == 10) {
                if (presetList == null) {
                    return false;
                }
                int len = presetList.size();
                for (int k = 0; k < len; k++) {
                    DeviceInfo item = new DeviceInfo();
                    // The payload is only trimmed, and the index is stored as the number
                    // unchanged, without the +1 used for binary records.
                    item.name = new String(presetList.get(k).payload).trim();
                    item.selected = false;
                    item.number = presetList.get(k).index;
                    displayItems.add(item);
                }
            }
            // Placeholder row holding the localized "no preset" text. onItemClick and
            // refreshCruiseLayout recognize a placeholder by comparing a row's name with this
            // string.
            if (displayItems.size() == 0) {
                DeviceInfo item = new DeviceInfo();
                item.name = getResources().getString(R.string.Live_NoPreset);
                item.selected = false;
                displayItems.add(item);
            }

            // Returns whether data has arrived, not whether rows were found. False tells
            // onButtonClick to show the loading overlay instead of the list.
            return presetReady;
        } else if (type == 7) {
            if (displayItems == null) {
                displayItems = new ArrayList<DeviceInfo>();
            } else {
                displayItems.clear();
            }

            if (curDevice == null) {
                return false;
            }

            if (curDevice.serverType == 7) {
                try {
                    if (rawCruises == null) {
                        return false;
                    }
                    // Cruises of a type 7 device are listed only when its PTZ flags say cruises
                    // are supported (bit 1); otherwise the count is 0 and the placeholder shows.
                    int rawNum = curDevice.device != null && (curDevice.device.ptzFlags & 2) != 0 ? rawCruises
                            .size() : 0;
                    for (int k = 0; k < rawNum; k++) {
                        DeviceInfo item = new DeviceInfo();
                        if (new String(rawCruises.get(k).name, "UTF-8").indexOf("\0") > 0) {
                            item.name = new String(rawCruises.get(k).name, "UTF-8").split("\0")[0]
                                    .trim();
                        } else {
                            item.name = new String(rawCruises.get(k).name, "UTF-8")
                                    .trim();
                        }

                        // Cruise numbers are copied as sent, unlike preset numbers, which are
                        // derived from the index.
                        item.number = rawCruises.get(k).number;
                        item.selected = false;
                        displayItems.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (curDevice.serverType == 6) {
                if (cruiseItems == null) {
                    return false;
                }
                int len = cruiseItems.size();
                for (int k = 0; k < len; k++) {
                    DeviceInfo item = new DeviceInfo();
                    item.name = cruiseItems.get(k).name;
                    item.selected = false;
                    item.number = cruiseItems.get(k).number;
                    displayItems.add(item);
                }
            } else if (curDevice.serverType == 10) {
                if (cruiseList == null) {
                    return false;
                }
                int len = cruiseList.size();
                for (int k = 0; k < len; k++) {
                    DeviceInfo item = new DeviceInfo();
                    item.name = new String(cruiseList.get(k).name).trim();
                    item.selected = false;
                    item.number = cruiseList.get(k).number;
                    displayItems.add(item);
                }
            }
            // Placeholder for an empty cruise list; refreshCruiseLayout matches this text to drop
            // the bar space and clear the selection.
            if (displayItems.size() == 0) {
                DeviceInfo item = new DeviceInfo();
                item.name = getResources().getString(R.string.Live_NoCruise);
                item.selected = false;
                displayItems.add(item);
            }

            return cruiseReady;
        }

        // Types other than 6 and 7 change nothing.
        return true;
    }

    /**
     * Forwards raw touch events from the preview to the controller.
     */
    @Override
    public void onTouch(MotionEvent event) {
        if (controlListener != null) {
            controlListener.onPtzTouch(event);
        }
    }

    /**
     * Forwards a press to the controller and stops any running animation.
     */
    @Override
    public void onPressed(int preset) {
        if (controlListener != null) {
            controlListener.onPtzAction(preset);
        }
        if (animView != null) {
            animView.stopAnimation();
        }
    }

    /**
     * Reports the start or stop of a press together with selectedIndex, then stops any running
     * animation.
     */
    @Override
    public void onStateChanged(boolean start, boolean isPPTZ) {
        if (controlListener != null) {
            controlListener.onPtzControl(start, selectedIndex, isPPTZ);
        }
        if (animView != null) {
            animView.stopAnimation();
        }
    }

    /**
     * Tells the controller to stop the current movement.
     */
    @Override
    public void onCancel() {
        if (controlListener != null) {
            controlListener.onPtzStop();
        }
    }

    /**
     * Taps are ignored while the only row is a placeholder. Otherwise, in preset mode the tapped
     * row becomes the only selected row; in cruise mode the tapped row toggles and all others are
     * cleared.
     */
    @Override
    public void onItemClick(int position, String Source) {
        if ((displayItems.size() == 1)
                && (((displayItems.get(0)).name
                .equals(getResources().getString(R.string.Live_NoPreset))) || ((displayItems
                .get(0)).name.equals(getResources().getString(R.string.Live_NoCruise))))) {
            return;
        }
        for (int i = 0; i < displayItems.size(); i++) {
            DeviceInfo item = displayItems.get(i);
            if (i == position) {
                if (mode == 7) {
                    item.selected = !item.selected;
                } else {
                    item.selected = true;
                }
                boolean selected = item.selected;
            } else {
                item.selected = false;
            }
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        // Preset mode turns the row into its number minus one. For example, row 2 holding number 5
        // gives onPresetCall(4). A position past the end of the rows is passed on unchanged.
        if (mode == 6) {
            if (displayItems.size() > position) {
                position = displayItems.get(position).number - 1;
            }
            if (controlListener != null) {
                controlListener.onPresetCall(position);
            }
        } else if (mode == 7) {
            if (listAdapter != null) {
                listAdapter.selectItem(position);
            }
        }
    }

    /**
     * Releases need no handling here; a release is reported through onStateChanged.
     */
    @Override
    public void onReleased(int speedValue) {
    }

    /**
     * Calls resetPtz(0) on the preview; does nothing before initLayout has created it.
     */
    public void resetCamera(int channelNo) {
        if (cameraView != null) {
            cameraView.resetPtz(0);
        }
    }

    /**
     * Stores the device whose serverType picks the data source in loadItems and whose channelCount
     * bounds the channel keys in onDataReceived. It is also forwarded to the preview when the
     * preview exists.
     */
    public void setCurDeviceItem(DeviceInfo data) {
        this.curDevice = data;
        if (cameraView != null) {
            cameraView.setCurDeviceItem(data);
        }
    }

    /**
     * Refreshes the preview using the shared gesture-display flag.
     */
    public void refreshCamera() {
        if (cameraView != null) {
            cameraView.refresh(ScreenMetrics.ptzGestureShow);
        }
    }

    /**
     * Acts only for serverType 10. The animation is centered on the point 38.2% across and down
     * the preview. Example: preview width 1080, topHeight 720, animSize 80 gives x = 412 - 40 =
     * 372 and y = 275 - 40 = 235. Before the preview has been laid out, getWidth returns 0, so x
     * becomes -40 in that example. The view is created and added once, and later calls only move
     * it.
     */
    public void startAnimation() {
        if (curDevice.serverType == 10) {
            int x = (int) (cameraView.getWidth() * (1 - goldenRatio)) - animSize / 2;
            int y = (int) (topHeight * (1 - goldenRatio)) - animSize / 2;
            if (animView == null) {
                animView = new PTZ3DAnimationView(this.context, null);
                animView.setLayoutParams(new AbsoluteLayout.LayoutParams(animSize, animSize, x, y));
                addView(animView);
            } else {
                layoutView(animView, -1, -1, x, y);
            }
            animView.setToRestart(ScreenMetrics.ptzGestureShow);
        }
    }

    /**
     * Order matters: the preview is reset and the old animation stopped before the preview
     * refreshes and the animation restarts.
     */
    private void onPtzRefresh() {
        resetCamera(0);
        if (animView != null) {
            animView.stopAnimation();
        }
        refreshCamera();
        startAnimation();
    }

    @Override
    public void onItemAction(int channelNo, int eventType, String sourceName,
                           int resId, int status) {
    }

    /**
     * Centers the animation on (x, y) for serverType 10. Restart is requested only when the view
     * is created here and the gesture flag is set; moving an existing view passes false.
     */
    public void showAnimationAt(int x, int y) {
        if (curDevice.serverType == 10) {
            boolean restart = false;
            resetCamera(0);
            if (this.animView == null) {
                this.animView = new PTZ3DAnimationView(this.context, null);
                this.animView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.animSize,
                        this.animSize, x - this.animSize / 2, y - this.animSize / 2));
                addView(this.animView);
                restart = ScreenMetrics.ptzGestureShow;
            } else {
                layoutView(this.animView, -1, -1,
                        x - this.animSize / 2, y - this.animSize / 2);
            }
            this.animView.setToRestart(restart);
        }
    }

    /**
     * Sizes the list and places the cruise bar according to whether the bar needs room; the caller
     * sets the bar's visibility. Portrait example with bodyHeight 1080 and bar 100: with the bar,
     * the list is 880 tall at y 100 and the bar sits at 980; without it, the list is 980 tall and
     * the bar moves to 1080, past the panel's bottom edge.
     */
    private void relayout(boolean ifShowCruiseBar) {
        if (landscape) {
            final int containerHeight = ifShowCruiseBar ? (ScreenMetrics.screenHeight - bottomBarHeight) : ScreenMetrics.screenHeight;

            panelWidth = (int) (ScreenMetrics.screenHeight * Dimens.ptzPanelRatio);
            sideWidth = ScreenMetrics.screenWidth * 88 / 1136;

            // The landscape list starts at the top and shares the panel's width left of the menu
            // strip; the loading overlay is not moved in this branch.
            layoutView(listView, panelWidth - sideWidth, containerHeight, 0, 0);
            listAdapter.applyOrientation(true, containerHeight);
            listAdapter.notifyDataSetChanged();

            layoutView(cruiseBar, panelWidth - sideWidth, bottomBarHeight, 0, containerHeight);

            setViewSize(upButtonLayout, (panelWidth - sideWidth) / 2, bottomBarHeight);
            setViewSize(downButtonLayout, (panelWidth - sideWidth) / 2, bottomBarHeight);
        } else {
            final int offsetY = ifShowCruiseBar ?
                    (bodyHeight - 2 * bottomBarHeight) : (bodyHeight - bottomBarHeight);

            layoutView(listView, ScreenMetrics.screenWidth, offsetY, 0, bottomBarHeight);
            listAdapter.applyOrientation(false, offsetY);
            listAdapter.notifyDataSetChanged();
            updateLoadingLayout(getContext(), ScreenMetrics.screenWidth, bodyHeight - bottomBarHeight,
                    0, bottomBarHeight);

            layoutView(cruiseBar, ScreenMetrics.screenWidth, bottomBarHeight, 0, offsetY + bottomBarHeight);

            setViewSize(upButtonLayout, (ScreenMetrics.screenWidth / 2), bottomBarHeight);
            setViewSize(downButtonLayout, (ScreenMetrics.screenWidth / 2), bottomBarHeight);
        }
    }

    @Override
    public void onButtonClick(View view, boolean hasFocus) {
        // currentId is stored first because the handler reads it to decide which list, if any, to
        // rebuild. Close also overwrites it, so later data no longer refreshes the list.
        currentId = view.getId();

        switch (currentId) {
            // Zoom, focus and iris follow one pattern: remove the overlay, highlight the button,
            // shrink the list to its bar-less height, then hide both the list and the cruise bar.
            case zoomId:
                Logger.info("operation--->PTZ:Zoom");
                hideLoading(contentLayout);
                selectMode(0);
                relayout(false);
                cruiseBar.setVisibility(View.INVISIBLE);
                if (listView != null) {
                    listView.setVisibility(View.INVISIBLE);
                }
                break;
            case focusId:
                Logger.info("operation--->PTZ:Focus");
                hideLoading(contentLayout);
                selectMode(1);
                relayout(false);
                cruiseBar.setVisibility(View.INVISIBLE);
                if (listView != null) {
                    listView.setVisibility(View.INVISIBLE);
                }
                break;
            case irisId:
                Logger.info("operation--->PTZ:Iris");
                hideLoading(contentLayout);
                selectMode(2);
                relayout(false);
                cruiseBar.setVisibility(View.INVISIBLE);
                if (listView != null) {
                    listView.setVisibility(View.INVISIBLE);
                }
                break;
            case presetId:
                Logger.info("operation--->PTZ:Preset");
                hideLoading(contentLayout);
                selectMode(3);

                // loadItems does not read mode, so setting mode after it is harmless. Its result
                // only says whether preset data has arrived.
                boolean loaded = loadItems(6);
                mode = 6;
                relayout(false);
                cruiseBar.setVisibility(View.INVISIBLE);

                // When data has arrived, the list is shown at once in preset mode and scrolled to
                // the top.
                if (loaded) {
                    listView.setVisibility(View.VISIBLE);
                    listAdapter.setDisplayMode(mode);
                    listAdapter.notifyDataSetChanged();
                    listView.setSelection(0);
                } else {
                    // Data not received yet: show progress until the handler refreshes the list
                    if (landscape) {
                        showLoading(
                                this.getContext(),
                                contentLayout,
                                panelWidth - sideWidth,
                                ScreenMetrics.screenHeight, 0, 0);
                    } else {
                        showLoading(
                                this.getContext(),
                                contentLayout,
                                ScreenMetrics.screenWidth, bodyHeight
                                - bottomBarHeight, 0,
                                bottomBarHeight);
                    }
                }
                break;
            case cruiseId:
                Logger.info("operation--->PTZ:Cruise");
                hideLoading(contentLayout);
                selectMode(4);

                boolean cruiseLoaded = loadItems(7);
                mode = 7;
                // Room for the bar is reserved and the bar shown before the data is known.
                // refreshCruiseLayout below then gives the room back to the list when there is
                // only a placeholder or nothing.
                relayout(true);
                cruiseBar.setVisibility(View.VISIBLE);

                // When cruise data has arrived, row 0 is selected so the run/stop bar has a target
                // right away; otherwise the loading overlay covers the list area.
                if (cruiseLoaded) {
                    listView.setVisibility(View.VISIBLE);
                    listAdapter.setDisplayMode(mode);
                    listAdapter.notifyDataSetChanged();
                    listAdapter.selectItem(0);
                    listView.setSelection(0);
                } else {
                    if (landscape) {
                        showLoading(
                                getContext(),
                                contentLayout,
                                panelWidth - sideWidth,
                                ScreenMetrics.screenHeight, 0, 0);
                    } else {
                        showLoading(
                                getContext(),
                                contentLayout,
                                ScreenMetrics.screenWidth, bodyHeight
                                - bottomBarHeight, 0,
                                bottomBarHeight);
                    }
                }
                refreshCruiseLayout();
                break;
            // Closing is left to the controller; the panel does not hide itself.
            case closeId:
                Logger.info("operation--->PTZ:Close");
                hideLoading(contentLayout);
                if (controlListener != null) {
                    controlListener.onPtzClose();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The null check makes this a no-op before initLayout.
     */
    public void hideCruiseBar() {
        if (cruiseBar != null) {
            cruiseBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null list is ignored and readiness stays unchanged. Otherwise the contents are copied into
     * this panel's own list, so later changes to the caller's list object do not alter the rows;
     * then the data is marked ready and a refresh posted.
     */
    public void setPresetList(ArrayList<SchedulePreset> presetData) {
        if (presetData == null) {
            return;
        }
        presetReady = true;
        if (presetList == null) {
            presetList = new ArrayList<SchedulePreset>();
        }
        presetList.clear();
        presetList.addAll(presetData);
        notifyUpdate();
    }

    /**
     * Same as setPresetList, for the serverType 10 cruise source.
     */
    public void setCruiseList(ArrayList<CruiseInfo> cruiseLists) {
        if (cruiseLists == null) {
            return;
        }
        cruiseReady = true;
        if (cruiseList == null) {
            cruiseList = new ArrayList<CruiseInfo>();
        }
        cruiseList.clear();
        cruiseList.addAll(cruiseLists);
        notifyUpdate();
    }

    /**
     * Empties every source list and the rows, and tells the adapter, which must already exist.
     * currentId goes back to zoom, so messages still queued skip the list rebuild, and readiness
     * is cleared, so the next preset or cruise tap shows the loading overlay. Button icons and
     * list visibility are left as they are.
     */
    public void clearItems() {
        if (rawPresets != null) {
            rawPresets.clear();
        }
        if (rawCruises != null) {
            rawCruises.clear();
        }
        if (presetItems != null) {
            presetItems.clear();
        }
        if (cruiseItems != null) {
            cruiseItems.clear();
        }
        if (presetList != null) {
            presetList.clear();
        }
        if (cruiseList != null) {
            cruiseList.clear();
        }
        if (displayItems != null) {
            displayItems.clear();
        }
        listAdapter.notifyDataSetChanged();
        currentId = zoomId;
        hideLoading(contentLayout);
        presetReady = false;
        cruiseReady = false;
    }

    /**
     * Decodes one binary message, with channelNo acting as the message kind. 2064 carries preset
     * records and 2128 carries cruise groups, while two key ranges tied to curDevice.channelCount
     * carry per-channel preset and cruise entries.
     */
    public void onDataReceived(short channelNo, byte[] msgData, int length,
                               int commandCode) {
        if (channelNo == 2064) {
            // Raw preset records
            if (rawPresets == null) {
                rawPresets = new ArrayList<PresetRecord>();
            }
            rawPresets.clear();
            // The record count is found by whole-number division. For example, a record size of 40
            // and a length of 130 give 3 records, and the trailing 10 bytes are ignored. Earlier
            // records are discarded first.
            int number = length / PresetRecord.size();
            int offset = 0;

            for (int k = 0; k < number; k++) {
                try {
                    PresetRecord record = PresetRecord.parse(msgData,
                            offset);
                    offset += PresetRecord.size();
                    rawPresets.add(record);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            presetReady = true;
            notifyUpdate();
        } else if (channelNo == 2128) {
            // Cruise groups; step names are looked up in the raw presets
            if (rawCruises == null) {
                rawCruises = new ArrayList<CruiseGroup>();
            }
            rawCruises.clear();

            int offset = 0;
            int k = 0;
            // Groups are read back to back until a full header no longer fits; each header is
            // followed directly by its steps.
            while (offset + CruiseHeader.size() <= length) {
                CruiseGroup cg = new CruiseGroup();
                CruiseHeader ch = null;

                try {
                    ch = CruiseHeader.parse(msgData, offset);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (ch != null) {
                    cg.id = ch.id;
                    cg.stepCount = ch.stepCount;
                    cg.number = ch.number;
                    // Exactly 32 name bytes are copied, so both arrays must hold at least 32.
                    System.arraycopy(ch.name, 0, cg.name, 0, 32);
                }

                offset += CruiseHeader.size();
                // Steps stop at whichever comes first: the header's step count, the capacity of
                // the group's steps array, or the end of the data.
                for (k = 0; k < cg.stepCount && k < cg.steps.length
                        && offset + CruiseStep.size() <= length; k++) {
                    CruiseStep step = null;
                    try {
                        step = CruiseStep.parse(msgData, offset);
                        cg.steps[k] = new CruiseStepItem();
                        cg.steps[k].presetId = step.presetId;
                        String name = "";
                        // A step's name comes from the raw preset whose index equals the step's
                        // preset id. Names therefore appear only if preset records arrived before
                        // this message; otherwise the name stays empty.
                        for (int i = 0; rawPresets != null && i < rawPresets.size(); i++) {
                            PresetRecord record = rawPresets
                                    .get(i);
                            if (step.presetId == record.index) {
                                byte[] infoName = new byte[32];
                                System.arraycopy(record.name, 0, infoName, 0, 32);
                                name = new String(infoName, "UTF-8").trim();
                                break;
                            }
                        }
                        // getBytes uses the platform default charset, and the copy is cut to the
                        // length of the step's name array.
                        byte[] nameBytes = name.getBytes();
                        System.arraycopy(nameBytes, 0,
                                cg.steps[k].name, 0, Math.min(nameBytes.length, cg.steps[k].name.length));
                        cg.steps[k].dwellTime = step.dwellTime;
                        cg.steps[k].speed = step.speed;
                        offset += CruiseStep.size();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                rawCruises.add(cg);
            }
            cruiseReady = true;
            notifyUpdate();
        } else if ((channelNo >= -2048)
                && (channelNo < (short) (curDevice.channelCount + 63488))) {
            // Preset entries of one channel
            int number = length / PresetEntry.size();
            // The cast turns channelCount + 63488 into channelCount - 2048 as a short. With 4
            // channels that bound is -2044, so keys -2048 to -2045 are accepted and channel = key
            // + 2048 gives 0 to 3. Entries are appended to presetItems without clearing it.
            for (int k = 0; k < number; k++) {
                PresetItem item = new PresetItem();
                if (item != null) {
                    PresetEntry entry = PacketCodec.parsePresetEntry(msgData,
                            k * PresetEntry.size());
                    item.channel = channelNo + 2048;
                    item.state = entry.state;
                    item.number = entry.number;
                    try {
                        item.name = (new String(entry.name,
                                "UTF-8")).trim();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    presetItems.add(item);
                }
            }
            presetReady = true;
            notifyUpdate();
        } else if ((channelNo >= -1984)
                && (channelNo < (short) (curDevice.channelCount + 63552))) {
            // Cruise entries of one channel, each followed by its steps
            for (int k = 0; k < commandCode && (k + 1) * CruiseEntry.size() <= length; k++) {
                // Here commandCode is the number of entries. They lie back to back from offset 0,
                // and reading stops early once an entry would run past length.
                CruiseItem cg = new CruiseItem();
                CruiseEntry ce = PacketCodec.parseCruiseEntry(msgData, k
                        * CruiseEntry.size());
                // Same key mapping as for presets, with a base of 1984: for 4 channels, keys -1984
                // to -1981 give channels 0 to 3.
                cg.channel = channelNo + 1984;
                cg.number = ce.number;
                cg.stepCount = ce.stepCount;
                try {
                    cg.name = (new String(ce.name, "UTF-8")).trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // stepOffset is an offset into msgData where this entry's steps begin. Example
                // with a step size of 8 and a length of 220: starting at 200, steps at 200 and 208
                // are read, and the one at 216 would end at 224, so the loop stops after two.
                for (int i = 0; i < ce.stepCount; i++) {
                    int stepPos = ce.stepOffset + i * CruiseStepEntry.size();
                    if (stepPos < 0 || stepPos + CruiseStepEntry.size() > length) {
                        break;
                    }
                    PresetItem si = new PresetItem();
                    CruiseStepEntry cse = PacketCodec.parseCruiseStepEntry(msgData,
                            stepPos);
                    si.speed = cse.speed;
                    si.dwellTime = cse.dwellTime;
                    si.number = cse.number;
                    cg.steps.add(si);
                }
                cruiseItems.add(cg);
            }
            cruiseReady = true;
            notifyUpdate();
        }
    }

    /**
     * The list rebuild runs through the handler's thread instead of directly on the thread that
     * delivered the data.
     */
    private void notifyUpdate() {
        handler.sendEmptyMessage(0);
    }

    /**
     * A negative index means no cruise is selected, and nothing is sent. For serverType 7 the row
     * is turned into its cruise number minus one; other device types send the row index itself.
     * isUp true means run and false means stop.
     */
    private void sendCommand(boolean isUp, int index) {
        if (index < 0) {
            return;
        }
        if (curDevice.serverType == 7) {
            if (displayItems.size() > index) {
                index = displayItems.get(index).number - 1;
            }
        }
        if (controlListener != null) {
            controlListener.onCruiseControl(index, isUp);
        }
    }

    /**
     * Room for the bar is kept when at least one real cruise is listed. A lone placeholder or an
     * empty list gives the room back to the list, and for the placeholder the adapter's selection
     * is also cleared.
     */
    private void refreshCruiseLayout() {
        if (displayItems.size() > 1) {
            relayout(true);
        } else if (displayItems.size() == 1) {
            if (displayItems
                    .get(0).name
                    .equals(getResources().getString(R.string.Live_NoCruise))) {
                relayout(false);
                if (listAdapter != null) {
                    listAdapter.clearSelection();
                }
            } else {
                relayout(true);
            }
        } else {
            relayout(false);
        }
    }

    /**
     * These callbacks need no handling in this panel, so they do nothing.
     */
    @Override
    public void onClicked(int mode) {
    }

    @Override
    public void onItemLongClick(int id, String uuid) {
    }

    @Override
    public void onPageUp() {
    }

    @Override
    public void onPageDown() {
    }
}
