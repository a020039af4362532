/*
 * Declares a live-view panel, a BaseView that implements several video, channel, device,
 * connection, player and control callback interfaces and holds its layouts, text labels, device
 * list, sizing values and a UI Handler. The two nested Runnables do no work themselves: each posts
 * one empty message with a fixed code to uiHandler, so handling happens on that handler's thread.
 */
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
 * Suppresses lint warnings about calls to APIs newer than the minimum SDK, for the whole class.
 */
@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements
        GestureDetector.OnDoubleTapListener, VideoCallback, LiveViewCallback, DeviceConnection.ConnectionListener,
        ChannelCallback, PlayerEventSource.PlayerEventListener, DeviceCallback, ChannelCallback2, ControlCallback {

    private int titleBarHeight;
    private int itemHeight2;
    private int panelHeight;
    private LiveColorView controlPanel2;
    private BaseView overlayView;
    private FishEyeView fishEyeView;
    /**
     * Blank final fields like this one must be assigned exactly once in every constructor.
     */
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
    private int iconSize;
    private int buttonSize;
    private LiveVideoLayout playerManager;
    private AbsoluteLayout controlLayout;
    private PtzPanel gestureHandler;
    public MainViewActivity mainActivity;
    long lastActionTime;
    ServerClient audioDevice;
    boolean autoCruise;
    Object syncLock;
    /**
     * Both nested tasks send through this handler, so it must be assigned before either task runs,
     * or run() throws a NullPointerException.
     */
    Handler uiHandler;
    private boolean alarmVisible;
    boolean controlsHidden;

    /**
     * Sends message code 0x401 with no payload; any delay comes from whoever schedules this task.
     */
    public class DelayedMessage1025Task implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(0x401);
        }
    }

    /**
     * Sends message code 0x3FE with no payload to the same handler.
     */
    public class ClearTask implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(0x3FE);
        }
    }


}
