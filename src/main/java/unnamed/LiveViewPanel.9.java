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
    AbsoluteLayout liveLayout;
    private TextView hardwareLabel;
    private TextView titleText2;
    private AbsoluteLayout leftLayout;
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
    ServerClient audioDevice;
    View.OnClickListener titleClickListener;
    boolean autoCruise;
    Object syncLock;
    Handler uiHandler;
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
