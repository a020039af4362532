/*
 * Places and responds to the controls laid over a live video panel. Long clicks on the channel
 * buttons open a shared segmentation helper on the main activity and then close the segmentation
 * panel. updateVideoButtons lines up each visible tool layout at a falling offset, so hidden
 * layouts leave no gaps. The two small Runnable classes only post a fixed message code to
 * uiHandler, so any work they start runs on whatever thread owns that handler.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.SelectImageView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView
        implements GestureDetector.OnDoubleTapListener, VideoCallback,
        LiveViewCallback, PlaybackView.PlaybackListener,
        ChannelCallback, ServerListViewLayout.ServerListCallback,
        DeviceCallback, ChannelCallback2, ControlCallback {
    private int titleBarHeight;
    private int itemHeight2;
    private int panelWidth;
    private SelectImageView leftSelectView;
    private BaseView captureRecordFloat;
    private ToolbarIcons captureBar;
    private FishEyeView renderModelView;
    final int MSG_SHOW_CONTROLS;
    final int MSG_ADJUST_SURFACEVIEW;
    final int MSG_DIGITALZOOM;
    final int MSG_DIGITALZOOM_RELAYOUT;
    final int MSG_CLICK_LEFT_ITEM;
    final int MSG_SEGMENTATION_LONG_CLICK;
    final int paddingSize;
    final int screenWidth;
    AbsoluteLayout rootLayout;
    AbsoluteLayout liveLayout;
    AbsoluteLayout playerLayout;
    AbsoluteLayout titleLayout;
    private AbsoluteLayout leftLayout;
    private AbsoluteLayout alarmIconLayout;
    private AbsoluteLayout talkLayout;
    private AbsoluteLayout captureLayout;
    private AbsoluteLayout channelLayout2;
    private AbsoluteLayout playbackLayout2;
    private AbsoluteLayout colorLayout;
    private AbsoluteLayout fishEyeLayout;
    boolean isDualScreen;
    boolean popupShowing;
    private AbsoluteLayout bottomPanel;
    private DeviceInfo currentDevice;
    float[][] matrixTable;
    TimerTask refreshTimerTask;
    Timer refreshTimer;
    IVideoPlayer mPlayer;
    ArrayList<Integer> channelIndexes;
    int currentFrame;
    final int landscapeWidth;
    final int landscapeHeight;
    public TextView titleText;
    private Context appContext;
    private AudioControl audioControl;
    private SelectImageView moreButton;
    private int iconSize;
    private int buttonSize;
    private int orientation;
    final int cellSpacingR;
    private LiveVideoLayout playerManager;
    private InstantLiveHelper segmentationHelper;
    private AbsoluteLayout controlLayout;
    public MainViewActivity mainActivity;
    private boolean autoConnect;
    long lastActionTime;
    ServerClient client;
    int audioChannel;
    ServerClient audioDevice;
    boolean pendingSwitchFlag;
    boolean autoCruise;
    Handler uiHandler;
    private boolean floatVisibleState;
    /**
     * Holds a task that posts message 1025; being a field, the same instance can be scheduled and
     * later removed from a handler.
     */
    private DelayedMessage1025Task hideRunnable;
    private boolean alarmVisible;
    private TalkControlView bottomBar;
    private PopupWindow alertPopup;

    /**
     * Sends message 1025 when run; the handler's switch, not this class, decides what that code
     * does.
     */
    public class DelayedMessage1025Task implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1025);
        }
    }

    /**
     * Sends message 1022 when run, in the same way as the 1025 task.
     */
    public class DelayedMessage1022Task implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1022);
        }
    }


    @Override
    public void onItemLongClick(int id) {
        // Each branch accepts both a numeric id and a resource id, so either form of the id opens
        // segmentation mode.
        switch (id) {
            case 4106:
            case com.seldefen.network.R.id.iv_bottom_channel: {
                // The helper is created on the first long click and reused afterwards, so any
                // state it keeps lasts across opens.
                if (segmentationHelper == null) {
                    segmentationHelper = new InstantLiveHelper();
                }
                Logger.info( "operation--->segmentation mode(long click)");
                segmentationHelper.show(mainActivity);
                // The helper is shown before the panel is closed, with false passed to
                // toggleSegmentationPanel.
                toggleSegmentationPanel(false);
            }
            break;
            case 4107:
            case com.seldefen.network.R.id.iv_land_bottom_channel: {
                if (segmentationHelper == null) {
                    segmentationHelper = new InstantLiveHelper();
                }
                segmentationHelper.show(mainActivity);
                // Unlike the first branch, this one also hides the overlay controls and writes no
                // log line.
                hideControls();
                toggleSegmentationPanel(false);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Each visible tool layout gets a step of iconSize times two plus buttonSize, counting down
     * from six steps. For example, with iconSize 10 and buttonSize 20 the step is 40 and the first
     * visible layout gets 240. If the next two layouts are hidden and leftLayout is visible,
     * leftLayout gets 200.
     */
    private void updateVideoButtons() {
        // The final check reads controlLayout, so showLeftLayout is called first whenever that
        // field is still null.
        if (controlLayout == null) {
            showLeftLayout();
        }
        Logger.info( "------------UpdateBtnOnVideo------------");
        // The offset is passed as placeView's third argument, and -1 is passed for the other
        // three.
        int offset = (iconSize * 2 + buttonSize) * 6;
        // The order of these checks sets the order of the layouts: capture first, then alarm,
        // talk, left, color, channel, playback and fish eye.
        if (captureLayout.getVisibility() == VISIBLE) {
            placeView(captureLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (alarmIconLayout.getVisibility() == VISIBLE) {
            placeView(alarmIconLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (talkLayout.getVisibility() == VISIBLE) {
            placeView(talkLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (leftLayout.getVisibility() == VISIBLE) {
            placeView(leftLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (colorLayout.getVisibility() == VISIBLE) {
            placeView(colorLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (channelLayout2.getVisibility() == VISIBLE) {
            placeView(channelLayout2, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (playbackLayout2.getVisibility() == VISIBLE) {
            placeView(playbackLayout2, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (fishEyeLayout.getVisibility() == VISIBLE) {
            placeView(fishEyeLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        // Raising controlLayout last keeps it drawn above the layouts that were just moved.
        if (controlLayout.getVisibility() == VISIBLE) {
            controlLayout.bringToFront();
        }

    }


}
