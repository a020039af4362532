package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import java.util.ArrayList;

/**
 * Live view screen: a player grid (playerManager), a row of overlay buttons above it, and two
 * popup panels, one listing stream rates and one choosing the split mode.
 */
@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements
        GestureDetector.OnDoubleTapListener, VideoCallback, LiveViewCallback, DeviceConnection.ConnectionListener,
        ChannelCallback, PlayerEventSource.PlayerEventListener, DeviceCallback, ChannelCallback2, ControlCallback {

    private int titleBarHeight;
    private int itemHeight2;
    private int panelHeight;
    private ConstraintLayout model1Layout;
    private ConstraintLayout model2Layout;
    private ImageView modeIcon2;
    private ImageView modeIcon6;
    private ImageView modeIcon8;
    private ImageView modeIcon1;
    private ImageView modeIcon4;
    private ImageView modeIcon9;
    private TextView segmentationMoreText;
    private LiveColorView controlPanel2;
    private BaseView overlayView;
    private FishEyeView fishEyeView;
    final int actionCapture;
    final int actionSnapshot;
    final int actionRecord;
    final int actionLock;
    final int actionAlarm;
    final int actionTalk;
    final int cmdTimeSync;
    final int cmdAlarmInfo;
    final int cmdReboot;
    final int cmdUpgrade;
    final int cellRowCount;
    final int cellColumnCount;
    final int paddingSize;
    AbsoluteLayout rootLayout;
    AbsoluteLayout channelLayout;
    private AbsoluteLayout alarmLayout;
    private AbsoluteLayout alarmLayout2;
    AbsoluteLayout liveLayout;
    private TextView hardwareLabel;
    private TextView titleText2;
    private AbsoluteLayout leftLayout;
    private AbsoluteLayout alarmIconLayout;
    private AbsoluteLayout talkLayout;
    private AbsoluteLayout captureLayout;
    private AbsoluteLayout channelLayout2;
    private AbsoluteLayout playbackLayout2;
    private AbsoluteLayout fishEyeLayout;
    private TextView fishEyeText;
    private DeviceInfo currentDevice;
    float[][] splitRatios;
    ArrayList<Integer> channelIndexes;
    int currentFrame;
    final int landscapeWidth;
    final int landscapeHeight;
    final int actionPtz;
    final int actionAdjust;
    public TextView titleText;
    private Context appContext;
    private ArrayList<DeviceInfo> deviceList;
    private AbsoluteLayout.LayoutParams devicePopupParams;
    private AbsoluteLayout rightSidePanel;
    private AbsoluteLayout configLayout;
    private int iconSize;
    private int gridSpacing;
    private int buttonSize;
    private LiveVideoLayout playerManager;
    private ImageView modeIcon13;
    private ImageView modeIcon16;
    private AbsoluteLayout controlLayout;
    private PtzPanel gestureHandler;
    public MainViewActivity mainActivity;
    long lastActionTime;
    private View.OnClickListener playbackClickListener;
    ServerClient audioDevice;
    View.OnClickListener titleClickListener;
    boolean autoCruise;
    Object syncLock;
    Handler uiHandler;
    private DelayedMessage1025Task hideRunnable;
    private boolean alarmVisible;
    boolean controlsHidden;

    /**
     * Posts message 0x401 to uiHandler, so its handling runs on that handler's thread. The buttons
     * below queue it through hideRunnable 5 s after they show the control row.
     */
    public class DelayedMessage1025Task implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(0x401);
        }
    }

    /**
     * Posts message 0x3FE to uiHandler and does nothing else.
     */
    public class ClearTask implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(0x3FE);
        }
    }

    // Builds the row of overlay buttons (fish eye, hardware, clarity, PTZ, alarm, talk, lens adjust, full screen)
    public void showLeftLayout() {
        resetClient();
        // Each cell is the button plus an iconSize margin on both sides. For example, buttonSize
        // 40 and iconSize 10 give cellSize 60 and a row 420 wide.
        int cellSize = this.buttonSize + this.iconSize * 2;
        int width = cellSize * 7;
        // The row is right-aligned to the screen and sits just below the title bar. It starts
        // hidden, and so does every button added to it.
        this.controlLayout = createAbsoluteLayout(getContext(), this.rootLayout,
                width,
                cellSize,
                ScreenMetrics.screenWidth - width,
                this.titleBarHeight);
        this.controlLayout.setVisibility(View.INVISIBLE);
        // x = width - 3 * cellSize, the fifth of seven cells (240 in the example above). Fish eye,
        // hardware, clarity and PTZ all use this same slot, so they overlap exactly.
        this.fishEyeLayout = createAbsoluteLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 6)) - (this.buttonSize * 3)),
                0);
        this.fishEyeLayout.setBackgroundColor(0);
        // The icon is buttonSize square and inset by iconSize, so it sits centred in its cell.
        // Every touch handler reaches it as getChildAt(0), so it must stay the first child of its
        // cell.
        this.fishEyeText = createTextView(this.appContext, this.fishEyeLayout, "",
                this.buttonSize,
                this.buttonSize, this.iconSize, this.iconSize, 1);
        // 17 is Gravity.CENTER.
        this.fishEyeText.setGravity(17);
        this.fishEyeText.setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
        this.fishEyeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press, the icon shows the state a tap would switch to: off if the
                        // fish eye view is showing, on otherwise.
                        if (fishEyeView != null && fishEyeView.getVisibility() == View.VISIBLE) {
                            ((AbsoluteLayout) v).getChildAt(0)
                                    .setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
                        } else {
                            ((AbsoluteLayout) v).getChildAt(0)
                                    .setBackgroundResource(R.drawable.fish_eye_on_with_shadow);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        restoreLiveTitle();
                        // This runs only while the channel list is visible. It returns to the
                        // plain live view, shows the control row and queues the auto-hide 5 s
                        // later.
                        if (channelLayout != null
                                && channelLayout.getVisibility() == View.VISIBLE) {
                            cancelAutoHide();
                            controlLayout.setVisibility(View.VISIBLE);
                            uiHandler.postDelayed(hideRunnable, 5000);
                            leftLayout.getChildAt(0).setBackgroundResource(
                                    R.drawable.ptz_white_with_shadow);
                            titleText2.setText(getResources().getString(
                                    R.string.LiveView_Title));
                            refreshLayout();
                            gestureHandler.resetCamera(0);
                            refreshLiveLayout();
                        }
                        updateAutoCruise();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(
                                        R.drawable.fish_eye_normal_with_shadow);
                        break;
                }
                return true;
            }
        });
        this.fishEyeLayout.setVisibility(View.INVISIBLE);
        this.playbackLayout2 = createAbsoluteLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 6)) - (this.buttonSize * 3)),
                0);
        this.playbackLayout2.setBackgroundColor(0);
        this.hardwareLabel = createTextView(this.appContext, this.playbackLayout2, "",
                this.buttonSize,
                this.buttonSize, this.iconSize, this.iconSize, 1);
        this.hardwareLabel.setGravity(17);
        this.hardwareLabel.setBackgroundResource(R.drawable.hardware_white_with_shadow);
        this.playbackLayout2.setOnClickListener(this.playbackClickListener);
        this.playbackLayout2.setVisibility(View.INVISIBLE);
        this.channelLayout2 = createAbsoluteLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 6)) - (this.buttonSize * 3)),
                0);
        this.channelLayout2.setBackgroundColor(0);
        TextView tv = createTextView(this.appContext, this.channelLayout2, "",
                this.buttonSize, this.buttonSize, this.iconSize,
                this.iconSize, 1);
        tv.setGravity(17);
        tv.setBackgroundResource(R.drawable.clarity_white_with_shadow);
        this.channelLayout2.setVisibility(View.INVISIBLE);
        this.channelLayout2.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(
                                R.drawable.clarity_themecolor);
                        break;
                    case MotionEvent.ACTION_UP:
                        BurialPointUtil.getInstance().sendClickEventLiveIPCVideoDefinition(getConfigurationState());
                        restoreLiveTitle();
                        setTitleVisible(false);
                        // Unlike the fish eye button, this branch also runs when channelLayout is
                        // null.
                        if (channelLayout == null
                                || channelLayout.getVisibility() == View.VISIBLE) {
                            cancelAutoHide();
                            controlLayout.setVisibility(View.VISIBLE);
                            uiHandler.postDelayed(hideRunnable, 5000);
                            leftLayout.getChildAt(0).setBackgroundResource(
                                    R.drawable.ptz_white_with_shadow);
                            titleText2.setText(getResources().getString(
                                    R.string.LiveView_Title));
                            refreshLayout();
                            gestureHandler.resetCamera(0);
                            refreshLiveLayout();
                        }
                        // The rate panel opens only in split mode 1, or when there is no player
                        // manager.
                        if ((playerManager == null)
                                || (playerManager.getSplitMode() == 1)) {
                            toggleRatePanel(3);
                            ((AbsoluteLayout) v).getChildAt(0)
                                    .setBackgroundResource(
                                            R.drawable.clarity_white_with_shadow);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(
                                        R.drawable.clarity_white_with_shadow);
                        break;
                }
                return true;
            }
        });
        this.leftLayout = createAbsoluteLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 6)) - (this.buttonSize * 3)),
                0);
        this.leftLayout.setBackgroundColor(0);
        tv = createTextView(this.appContext, this.leftLayout, "", this.buttonSize,
                this.buttonSize, this.iconSize, this.iconSize, 1);
        tv.setGravity(17);
        tv.setBackgroundResource(R.drawable.ptz_white_with_shadow);
        this.leftLayout.setVisibility(View.INVISIBLE);
        this.leftLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(
                                R.drawable.ptz_themecolor_with_shadow);
                        break;
                    case MotionEvent.ACTION_UP:
                        BurialPointUtil.getInstance().sendClickEventLiveIPCPTZmode(getConfigurationState());
                        restoreLiveTitle();
                        setTitleVisible(false);
                        // With no selected window there is no channel to control, so the press is
                        // undone and nothing else happens.
                        VideoView vv = playerManager.getSelectedWindow();
                        if (vv == null) {
                            ((AbsoluteLayout) v).getChildAt(0)
                                    .setBackgroundResource(
                                            R.drawable.ptz_white_with_shadow);
                            return true;
                        }
                        if (channelLayout != null
                                && channelLayout.getVisibility() != View.INVISIBLE) {
                            hideChannelPanel();
                        } else {
                            ServerClient sc = vv.getServerClient();
                            if (sc != null) {
                                // PTZ mode needs a server client and PTZ permission for the
                                // selected player's index. Entering it queues no auto-hide, so the
                                // control row stays up.
                                if (sc.hasPtzPermission(vv.getPlayerIndex())) {
                                    cancelAutoHide();
                                    controlLayout.setVisibility(View.VISIBLE);
                                    leftLayout.getChildAt(0)
                                            .setBackgroundResource(
                                                    R.drawable.ptz_themecolor_with_shadow);
                                    titleText2.setText(getResources().getString(
                                            R.string.Configure_Account_User_PTZ));
                                    gestureHandler.resetCamera(0);
                                    refreshLiveLayout();
                                } else {
                                    Message msg = uiHandler.obtainMessage();
                                    // Without permission, message 65554 carries the no-authority
                                    // text to uiHandler, and the icon is reset.
                                    msg.what = 65554;
                                    msg.obj = getResources().getString(
                                            R.string.Configure_No_Authority);
                                    uiHandler.sendMessage(msg);
                                    ((AbsoluteLayout) v).getChildAt(0)
                                            .setBackgroundResource(
                                                    R.drawable.ptz_white_with_shadow);
                                }
                            } else {
                                ((AbsoluteLayout) v).getChildAt(0)
                                        .setBackgroundResource(
                                                R.drawable.ptz_white_with_shadow);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(
                                        R.drawable.ptz_white_with_shadow);
                        break;
                }
                return true;
            }
        });
        this.alarmIconLayout = createAbsoluteLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 4)) - (this.buttonSize * 2)),
                0);
        this.alarmIconLayout.setBackgroundColor(0);
        tv = createTextView(this.appContext, this.alarmIconLayout, "",
                this.buttonSize, this.buttonSize, this.iconSize,
                this.iconSize, 1);
        tv.setGravity(17);
        tv.setBackgroundResource(R.drawable.alarm_white_with_shadow);
        this.alarmIconLayout.setVisibility(View.INVISIBLE);
        this.alarmIconLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(
                                R.drawable.alarm_themecolor_with_shadow);
                        break;
                    case MotionEvent.ACTION_UP:
                        BurialPointUtil.getInstance().sendClickEventLiveMoreAlarmManual();
                        LogUtil.info("operation--->manual alarm ");
                        // Manual alarm is a one-shot action, so the icon goes back to normal right
                        // after.
                        showPtzControls();
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(
                                        R.drawable.alarm_white_with_shadow);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(
                                        R.drawable.alarm_white_with_shadow);
                        break;
                }
                return true;
            }
        });
        this.talkLayout = createAbsoluteLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 4)) - (this.buttonSize * 2)),
                0);
        this.talkLayout.setBackgroundColor(0);
        tv = createTextView(this.appContext, this.talkLayout, "", this.buttonSize,
                this.buttonSize, this.iconSize, this.iconSize, 1);
        tv.setGravity(17);
        tv.setBackgroundResource(R.drawable.ipctalk_white_with_shadow);
        this.talkLayout.setVisibility(View.INVISIBLE);
        this.talkLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Only ACTION_UP does anything here, and there is no pressed icon. Returning
                    // true for every event, ACTION_DOWN included, is what keeps the later
                    // ACTION_UP coming to this listener.
                    case MotionEvent.ACTION_UP:
                        LogUtil.info("operation--->IPC Talk");
                        startIpcTalk();
                        break;
                }
                return true;
            }

        });
        this.captureLayout = createAbsoluteLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 2)) - this.buttonSize),
                0);
        this.captureLayout.setBackgroundColor(0);
        tv = createTextView(this.appContext, this.captureLayout, "",
                this.buttonSize, this.buttonSize, this.iconSize,
                this.iconSize, 1);
        tv.setGravity(17);
        tv.setBackgroundResource(R.drawable.enterfs_white_with_shadow);
        this.captureLayout.setVisibility(View.INVISIBLE);
        this.captureLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(
                                R.drawable.enterfs_themecolor_with_shadow);
                        break;
                    case MotionEvent.ACTION_UP:
                        BurialPointUtil.getInstance().sendClickEventLiveIPCFullScreen();

                        LogUtil.info("operation--->full screen");
                        restoreLiveTitle();
                        // In landscape, the selected player is stretched over the whole screen at
                        // 0,0 and the surrounding panels are hidden. In portrait, the activity
                        // switches to full screen instead.
                        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            playerManager.resetSelectedScale();
                            BaseView.layoutView(playerManager, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
                            playerManager.relayout(true);
                            playerManager.bringToFront();

                            liveLayout.setVisibility(View.INVISIBLE);
                            channelLayout.setVisibility(View.INVISIBLE);
                            // Hiding alarmLayout while it is showing also rebinds controlPanel2 to
                            // the selected player index with false.
                            if (alarmLayout != null
                                    && alarmLayout.getVisibility() == View.VISIBLE) {
                                alarmLayout.setVisibility(View.INVISIBLE);
                                controlPanel2.bind(currentDevice, playerManager.getSelectedPlayerIndex(), false);
                            }
                            if (alarmLayout2 != null) {
                                alarmLayout2.setVisibility(View.INVISIBLE);
                            }
                            captureLayout.setVisibility(View.INVISIBLE);
                        } else {
                            if (mainActivity != null) {
                                mainActivity.enterFullScreen();
                            }
                        }
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(
                                R.drawable.enterfs_white_with_shadow);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(
                                R.drawable.enterfs_white_with_shadow);
                        break;
                }
                return true;
            }
        });
    }

    public void layoutSidePanels() {
        int doubleIcon = this.iconSize * 2;
        // This leaves room for five icons 2*iconSize wide with four gaps, capped by half the
        // vertical space left after 4*iconSize in the panel height. For example, width 1080,
        // iconSize 60 and panelHeight 400 give 120 and 80, so gridSpacing is 80. Integer division
        // truncates, and a narrow screen gives a negative value.
        this.gridSpacing = (ScreenMetrics.screenWidth - (doubleIcon * 5)) / 4;
        int gap = (this.panelHeight - (this.iconSize * 4)) / 2;
        if (this.gridSpacing > gap)
            this.gridSpacing = gap;
        // The backdrop and panel are built only once. Later calls only replace the panel's
        // content.
        if (this.configLayout == null) {
            this.configLayout = new AbsoluteLayout(getContext());
            this.configLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
            this.configLayout.setVisibility(View.INVISIBLE);
            // A click on the backdrop outside the panel calls toggleSegmentationPanel(true).
            this.configLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSegmentationPanel(true);
                }
            });
            this.rootLayout.addView(this.configLayout);
            this.rightSidePanel = new AbsoluteLayout(getContext());
            this.rightSidePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ScreenMetrics.screenWidth, this.panelHeight,
                    0, this.titleBarHeight + this.itemHeight2 * 2));
            this.rightSidePanel.setBackgroundColor(getResources().getColor(R.color.segment_mode_background));
            this.rightSidePanel.setOnTouchListener(this.touchBlocker);
            this.configLayout.addView(this.rightSidePanel);

        }
        // Old content is removed first, so repeated calls never stack layouts.
        this.rightSidePanel.removeAllViews();
        View layout;
        // alarmVisible selects the landscape layout. Only the portrait layout sets model1Layout,
        // model2Layout and segmentationMoreText, so in landscape they keep whatever an earlier
        // call stored.
        if (alarmVisible) {
            layout = View.inflate(this.appContext,
                    R.layout.channel_segmentation_landscape_item, null);
        } else {
            layout = View.inflate(this.appContext,
                    R.layout.channel_segmentation_portrait_item, null);
            this.model1Layout = (ConstraintLayout) layout.findViewById(R.id.cl_model_1_4_9_16_parent);
            this.model2Layout = (ConstraintLayout) layout.findViewById(R.id.cl_model_2_6_8_13_parent);
            this.segmentationMoreText = (TextView) layout.findViewById(R.id.tv_sagmentation_more);
            this.segmentationMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSegmentationMoreVisiable(false);
                }
            });
        }

        // MATCH_PARENT makes the inflated layout fill rightSidePanel.
        layout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT,
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
        this.rightSidePanel.addView(layout);
        // Both layouts must define all eight iv_mode_* ids. A missing id makes findViewById return
        // null, and the setOnClickListener call then throws. All eight share titleClickListener,
        // so it has to tell them apart by the clicked view.
        this.modeIcon1 = (ImageView) layout.findViewById(R.id.iv_mode_1);
        this.modeIcon4 = (ImageView) layout.findViewById(R.id.iv_mode_4);
        this.modeIcon9 = (ImageView) layout.findViewById(R.id.iv_mode_9);
        this.modeIcon16 = (ImageView) layout.findViewById(R.id.iv_mode_16);
        this.modeIcon1.setOnClickListener(this.titleClickListener);
        this.modeIcon4.setOnClickListener(this.titleClickListener);
        this.modeIcon9.setOnClickListener(this.titleClickListener);
        this.modeIcon16.setOnClickListener(this.titleClickListener);
        this.modeIcon2 = (ImageView) layout.findViewById(R.id.iv_mode_2);
        this.modeIcon6 = (ImageView) layout.findViewById(R.id.iv_mode_6);
        this.modeIcon8 = (ImageView) layout.findViewById(R.id.iv_mode_8);
        this.modeIcon13 = (ImageView) layout.findViewById(R.id.iv_mode_13);
        this.modeIcon2.setOnClickListener(this.titleClickListener);
        this.modeIcon6.setOnClickListener(this.titleClickListener);
        this.modeIcon8.setOnClickListener(this.titleClickListener);
        this.modeIcon13.setOnClickListener(this.titleClickListener);
    }

}
