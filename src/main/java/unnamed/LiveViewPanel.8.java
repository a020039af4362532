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
    private SelectImageView bottomSelectImage;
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
    private int recordClickCount;
    boolean autoCruise;
    Handler uiHandler;
    private boolean floatVisibleState;
    private DelayedMessage1025Task hideRunnable;
    private boolean alarmVisible;
    private TalkControlView bottomBar;
    private PopupWindow alertPopup;

    /**
     * This is the runnable that showButtons posts for auto-hide and cancelAutoHide removes. It
     * only sends message 1025, which uiHandler handles.
     */
    public class DelayedMessage1025Task implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1025);
        }
    }

    public class DelayedMessage1022Task implements Runnable {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1022);
        }
    }

    @Override
    public void onItemClick(int id) {
        // The title is hidden whenever the fisheye render view is showing. restoreLiveTitle then
        // runs for every click.
        if ((renderModelView != null)
                && (renderModelView.getVisibility() == VISIBLE)) {
            setTitleVisible(false);
        }
        restoreLiveTitle();
        switch (id) {
            // Each case accepts both a fixed numeric id and a resource id, so either id triggers
            // the same action.
            case 4134:
            case com.seldefen.network.R.id.iv_land_bottom_eye: {
                BurialPointUtil.getInstance().sendClickEventLiveIPCVideoDefinition(getConfigurationState());
                // The rate panel opens only in split mode 1, or when there is no player manager.
                if ((playerManager == null)
                        || (playerManager.getSplitMode() == 1)) {
                    if (audioControl != null) {
                        audioControl.setChecked(true);
                    }
                    toggleRatePanel(3);
                }
            }
            break;
            case 4100:
            case com.seldefen.network.R.id.iv_capture_bg:
            case com.seldefen.network.R.id.iv_capture_src: {
                BurialPointUtil.getInstance().sendClickEventLiveCamera(getConfigurationState());
                // Controls are shown again only if the alarm flag is set and the bottom panel is
                // visible.
                if (alarmVisible && (bottomPanel != null)
                        && (bottomPanel.getVisibility() == VISIBLE)) {
                    showControls();
                }
                if (ScreenMetrics.alternateCapture) {
                    updatePlayChannelCount();
                } else {
                    checkCaptureAvailable();
                }
                // Message 1010 is sent one second after the capture request.
                Message msg = uiHandler.obtainMessage();
                msg.what = 1010;
                uiHandler.sendMessageDelayed(msg, 1000);
            }
            break;
            case 4099:
            case com.seldefen.network.R.id.iv_land_bottom_device: {
                hideControls();
                playerManager.resetLayout();
                placeView(playerManager, ScreenMetrics.screenWidth - panelWidth, ScreenMetrics.screenHeight, 0, 0);
                playerManager.setSideMode(true);
                titleLayout.setVisibility(VISIBLE);
                titleLayout.bringToFront();
                hideVideoButtons(false);
                placeView(controlLayout, -1, -1,
                        ScreenMetrics.screenWidth - panelWidth - (iconSize * 2 + buttonSize) * 7, 0);
                captureLayout.setVisibility(VISIBLE);
                controlLayout.setVisibility(VISIBLE);
                controlLayout.bringToFront();
            }
            break;
            case com.seldefen.network.R.id.iv_record_bg: {
                BurialPointUtil.getInstance().sendClickEventLiveRecord(getConfigurationState());
                if (bottomPanel != null
                        && (bottomPanel.getVisibility() == VISIBLE)) {
                    showControls();
                }
                if (playerManager == null)
                    return;
                VideoView selectView = playerManager.getSelectedWindow();
                if (selectView == null)
                    return;
                int recordCount = playerManager.getRecordingCount();
                // Unless multi-record is enabled, only one channel may record at a time. The
                // selected view still gets through when it is the one recording, so it can be
                // stopped.
                if (!ScreenMetrics.multiRecordEnabled && recordCount >= 1 && !selectView.getRecordState()) {
                    ToastUtil.show(getResources().getString(com.seldefen.network.R.string.LiveView_Record_Tips), 4096);
                    return;
                }
                selectView.toggleRecord();
                // refreshRecord and onRecordStateChanged are called after the toggle, with the
                // view already in its new record state.
                playerManager.refreshRecord(selectView.getServerClient(), selectView);
                onRecordStateChanged(selectView);
                Logger.info("operation--->record--count=" + recordCount);
                Logger.info("====clickRecordCount=" + recordClickCount);
            }
            break;
            case 4102:
            case com.seldefen.network.R.id.iv_bottom_audio:
            case com.seldefen.network.R.id.iv_land_bottom_audio: {
                BurialPointUtil.getInstance().sendClickEventLiveAudio();
                if (bottomPanel != null
                        && (bottomPanel.getVisibility() == VISIBLE)) {
                    showControls();
                }
                if (playerManager == null)
                    return;
                VideoView selectView = playerManager.getSelectedWindow();
                if (selectView == null)
                    return;
                Logger.info( "operation--->audio--channel=" + selectView.getPlayerIndex() + ";serveraddress:" + selectView.getServerAddress());
                toggleAudioChannel(selectView.getServerClient(), selectView);
            }
            break;
            case 4103:
            case com.seldefen.network.R.id.iv_bottom_talk:
            case com.seldefen.network.R.id.iv_land_bottom_talk: {
                BurialPointUtil.getInstance().sendClickEventLiveTwoSideTalk();
                if (playerManager == null)
                    return;
                VideoView selectView = playerManager.getSelectedWindow();
                if (selectView == null)
                    return;
                Logger.info("operation--->talk- serverAddress=" + selectView.getServerAddress());
                if (selectView.getServerClient() == null)
                    return;
                DeviceInfo device = ScreenMetrics.deviceManager.findDevice(selectView.getServerAddress(), true);
                if (device == null)
                    return;
                if (isDualScreen) {
                    // In dual-screen mode talk is switched when autoConnect is set, or when the
                    // current talk client belongs to another server. With no current client and
                    // autoConnect off, no switch is made.
                    if (autoConnect) {
                        switchTalk(device.serverClient, false, 0);
                    } else if (client != null && !client.serverId.equals(device.serverId)) {
                        switchTalk(device.serverClient, false, 0);
                    }
                    if (alertPopup != null && alertPopup.isShowing()) {
                        alertPopup.dismiss();
                    }
                    if (leftSelectView != null) {
                        leftSelectView.setChecked(true);
                    }
                    if (bottomSelectImage != null) {
                        bottomSelectImage.setChecked(true);
                    }
                } else {
                    switchTalk(device.serverClient, false, 0);
                }
                if (device.talkSupported && device.talkEnabled) {
                    // The bar title is set only when the active talk client is this device's
                    // server.
                    if (client != null && client.getServerId().equals(device.serverId)) {
                        bottomBar.setTitle(device.name);
                    }
                    if (popupShowing && alertPopup != null) {
                        // 横屏时对讲框靠右显示
                        if (orientation == 2) {
                            alertPopup.showAtLocation(rootLayout, 5, 0, 0);
                            hideControls();
                            return;
                        }
                        // In portrait the popup is pinned with Gravity.TOP (48) below the title
                        // bar, two item rows, the status bar and the activity's top offset. That
                        // offset counts as 0 when there is no activity.
                        int topOffset = mainActivity != null ? mainActivity.getTopOffset() : 0;
                        alertPopup.showAtLocation(rootLayout, 48, 0,
                                titleBarHeight + itemHeight2 * 2 + ScreenMetrics.statusBarHeight + topOffset);
                    }
                }
            }
            break;
            case 4104:
            case com.seldefen.network.R.id.iv_land_bottom_color: {
                Logger.info("operation--->CLICK_Color_OF_FULLSCREEN");
                BurialPointUtil.getInstance().sendClickEventLiveIPCDeviceSetting(getConfigurationState());
                hideControls();
                playerManager.resetLayout();
                placeView(playerManager, ScreenMetrics.screenWidth - panelWidth, ScreenMetrics.screenHeight, 0, 0);
                playerManager.setSideMode(true);
                hideVideoButtons(false);
                placeView(controlLayout, -1, -1,
                        ScreenMetrics.screenWidth - panelWidth - (iconSize * 2 + buttonSize) * 7, 0);
                controlLayout.setVisibility(VISIBLE);
                controlLayout.bringToFront();
                if (currentDevice != null) {
                    // Device types 10 and 7 get the simplified color settings and all others the
                    // full panel. captureLayout is shown only when a current device is known.
                    if (currentDevice.deviceType != 10 && currentDevice.deviceType != 7) {
                        showColorSettings();
                    } else {
                        showSimpleColorSettings();
                    }
                    captureLayout.setVisibility(VISIBLE);
                }
            }
            break;
            case 4105:
            case com.seldefen.network.R.id.iv_land_bottom_ptz: {
                Logger.info("operation--->CLICK_PTZ_OF_FULLSCREEN");
                BurialPointUtil.getInstance().sendClickEventLiveIPCPTZmode(getConfigurationState());
                VideoView selectView = playerManager.getSelectedWindow();
                if (selectView == null) {
                    // Every early exit resets the PTZ icon (first child of leftLayout) to the
                    // white background. The theme-colored one is set only once a window, a client
                    // and PTZ authority are all present.
                    leftLayout.getChildAt(0)
                            .setBackgroundResource(com.seldefen.network.R.drawable.ptz_white_with_shadow);
                    return;
                }
                ServerClient serverClient = selectView.getServerClient();
                if (serverClient == null) {
                    leftLayout.getChildAt(0)
                            .setBackgroundResource(com.seldefen.network.R.drawable.ptz_white_with_shadow);
                    return;
                }
                if (!serverClient.hasPtzAuthority(selectView.getPlayerIndex())) {
                    // Without authority, message 65554 carries the text to show in its obj, and
                    // the layout is left in place.
                    Message message = uiHandler.obtainMessage();
                    message.what = 65554;
                    message.obj = getResources()
                            .getString(com.seldefen.network.R.string.Configure_No_Authority);
                    uiHandler.sendMessage(message);
                    leftLayout.getChildAt(0)
                            .setBackgroundResource(com.seldefen.network.R.drawable.ptz_white_with_shadow);
                    return;
                }
                hideControls();
                playerManager.resetLayout();
                placeView(playerManager, ScreenMetrics.screenWidth - panelWidth, ScreenMetrics.screenHeight, 0, 0);
                playerManager.setSideMode(true);
                hideVideoButtons(false);
                placeView(controlLayout, -1, -1,
                        ScreenMetrics.screenWidth - panelWidth - (iconSize * 2 + buttonSize) * 7, 0);
                leftLayout.getChildAt(0)
                        .setBackgroundResource(com.seldefen.network.R.drawable.ptz_themecolor_with_shadow);
                leftLayout.setVisibility(VISIBLE);
                controlLayout.setVisibility(VISIBLE);
                controlLayout.bringToFront();
                showPtzPanel();
            }
            break;
            case 4106:
            case com.seldefen.network.R.id.iv_bottom_channel: {
                BurialPointUtil.getInstance().sendClickEventLiveDivisionMode();
                toggleSegmentationPanel(true);
            }
            break;
            case 4107:
            case com.seldefen.network.R.id.iv_land_bottom_channel: {
                BurialPointUtil.getInstance().sendClickEventLiveDivisionMode();
                hideControls();
                toggleSegmentationPanel(true);
            }
            break;
            case 4108: {
                Logger.info("operation--->CLICK_AZ_OF_FULLSCREEN");
            }
            break;
            case 4147:
            case com.seldefen.network.R.id.iv_land_bottom_playback:
            case com.seldefen.network.R.id.iv_bottom_RemotePlayback: {
                Logger.info("operation--->CLICK_REMOTE_PB_FS");
                BurialPointUtil.getInstance().sendClickEventLivePlaybackMode(getConfigurationState());
                openPlaybackMode(4147);
            }
            break;
            case 4148:
            case com.seldefen.network.R.id.iv_land_bottom_hardware: {
                Logger.info("operation--->CLICK_HARDWARE_FS");
                openHardwareSettings();
            }
            break;
            case com.seldefen.network.R.id.iv_bottom_more: {
                BurialPointUtil.getInstance().sendClickEventLiveMorePage();
                if (bottomPanel != null
                        && (bottomPanel.getVisibility() == VISIBLE)) {
                    showControls();
                }
                if (moreButton != null) {
                    moreButton.setChecked(true);
                }
                showMorePanel();
            }
            break;
            case com.seldefen.network.R.id.iv_land_bottom_fish: {
                if (playerManager == null)
                    return;
                VideoView selectView = playerManager.getSelectedWindow();
                // The fisheye panel opens only when the selected channel's client supports fisheye
                // for that channel index; otherwise the click does nothing.
                if (selectView != null && selectView.getServerClient() != null
                        && selectView.getServerClient().supportsFishEye(selectView.getPlayerIndex())) {
                    showFishEyePanel();
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemLongClick(int id) {
        switch (id) {
            case 4106:
            case com.seldefen.network.R.id.iv_bottom_channel: {
                // The helper is created on the first long click and reused afterwards.
                if (segmentationHelper == null) {
                    segmentationHelper = new InstantLiveHelper();
                }
                Logger.info( "operation--->segmentation mode(long click)");
                segmentationHelper.show(mainActivity);
                // A long click passes false where a normal click passes true.
                toggleSegmentationPanel(false);
            }
            break;
            case 4107:
            case com.seldefen.network.R.id.iv_land_bottom_channel: {
                if (segmentationHelper == null) {
                    segmentationHelper = new InstantLiveHelper();
                }
                segmentationHelper.show(mainActivity);
                hideControls();
                toggleSegmentationPanel(false);
            }
            break;
            default:
                break;
        }
    }

    /**
     * @param playback  回放（不显示）
     * @param channel   画面通道
     * @param left      云台
     * @param alarm     报警
     * @param color     设备参数设置
     * @param fisheye   鱼眼
     * @param capture   截图录像
     * @param needDelay 显示后5秒自动隐藏
     */
    public void showButtons(boolean playback, boolean channel, boolean left, boolean alarm, boolean color,
                            boolean fisheye, boolean capture, boolean needDelay) {
        // The code below uses controlLayout and all button layouts without null checks, so they
        // must exist after this call.
        if (controlLayout == null) {
            showLeftLayout();
        }
        // Everything is hidden first so that only the requested buttons end up visible.
        captureLayout.setVisibility(INVISIBLE);
        alarmIconLayout.setVisibility(INVISIBLE);
        talkLayout.setVisibility(INVISIBLE);
        leftLayout.setVisibility(INVISIBLE);
        channelLayout2.setVisibility(INVISIBLE);
        playbackLayout2.setVisibility(INVISIBLE);
        colorLayout.setVisibility(INVISIBLE);
        fishEyeLayout.setVisibility(INVISIBLE);
        // 可见按钮从固定起点依次向前排列
        int offset = (iconSize * 2 + buttonSize) * 6;
        if (capture) {
            setCaptureAndRecordVisiable(VISIBLE);
            captureLayout.setVisibility(VISIBLE);
            placeView(captureLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (alarm) {
            alarmIconLayout.setVisibility(VISIBLE);
            placeView(alarmIconLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        VideoView videoView = playerManager.getSelectedWindow();
        // Talk has no flag of its own. It shows when talk is not globally hidden and the selected
        // channel's client supports talk.
        if (!ScreenMetrics.talkHidden
                && (videoView != null)
                && (videoView.getServerClient()
                != null)
                && videoView.getServerClient()
                .supportsTalk(videoView.getPlayerIndex())) {
            talkLayout.setVisibility(VISIBLE);
            placeView(talkLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (left) {
            leftLayout.setVisibility(VISIBLE);
            placeView(leftLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (color) {
            colorLayout.setVisibility(VISIBLE);
            placeView(colorLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (channel) {
            channelLayout2.setVisibility(VISIBLE);
            placeView(channelLayout2, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (fisheye) {
            fishEyeLayout.setVisibility(VISIBLE);
            placeView(fishEyeLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        // If the column is already visible, the buttons are only raised; otherwise it slides in
        // from the right.
        if (controlLayout.getVisibility() == VISIBLE) {
            controlLayout.bringToFront();
            if (needDelay) {
                // Any pending hide is removed first, so there is only one 5-second timer and
                // repeated calls restart the countdown instead of stacking hides.
                cancelAutoHide();
                uiHandler.postDelayed(hideRunnable, 5000);
            }
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    com.seldefen.network.R.anim.right_in);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // In the animated path the countdown starts only when the slide-in has
                    // finished, so the 5 seconds count from when the buttons are fully on screen.
                    if (needDelay) {
                        cancelAutoHide();
                        uiHandler.postDelayed(hideRunnable, 5000);
                    }
                }
            });
            controlLayout.startAnimation(animation);
            controlLayout.setVisibility(VISIBLE);
            controlLayout.bringToFront();
        }
    }


    private void resetClient() {
        if (captureRecordFloat == null) {
            createCaptureRecordFloat();
        } else {
            // The float is placed again only when alarmVisible has changed since the last
            // placement.
            if (floatVisibleState != alarmVisible) {
                android.graphics.Point point = getLandFloatViewParams();
                int left = point.x;
                int top = point.y;
                placeView(captureRecordFloat, left, top, (ScreenMetrics.screenWidth - left), titleBarHeight);
                floatVisibleState = alarmVisible;
            }
        }
    }

    private void updateVideoButtons() {
        if (controlLayout == null) {
            showLeftLayout();
        }
        Logger.info( "------------UpdateBtnOnVideo------------");
        // This is the same packing as in showButtons, but it is driven by what is already visible,
        // so it only closes gaps after a button was shown or hidden. Here playbackLayout2 also
        // gets a slot, between channel and fisheye.
        int offset = (iconSize * 2 + buttonSize) * 6;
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
        if (controlLayout.getVisibility() == VISIBLE) {
            controlLayout.bringToFront();
        }

    }

    /**
     * This removes only queued posts of hideRunnable; a 1025 message that has already been sent is
     * not taken back.
     */
    public void cancelAutoHide() {
        uiHandler.removeCallbacks(hideRunnable);
    }

    public void hideVideoButtons(boolean needAnimation) {
        // The auto-hide is cancelled first so a pending hide cannot fire after this call.
        cancelAutoHide();
        // A null leftLayout means the button layouts were never created, and then nothing is
        // hidden.
        if (leftLayout != null) {
            if (needAnimation) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), com.seldefen.network.R.anim.right_out);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        controlLayout.setVisibility(INVISIBLE);
                        leftLayout.setVisibility(INVISIBLE);
                        captureLayout.setVisibility(INVISIBLE);
                        channelLayout2.setVisibility(INVISIBLE);
                        playbackLayout2.setVisibility(INVISIBLE);
                        alarmIconLayout.setVisibility(INVISIBLE);
                        talkLayout.setVisibility(INVISIBLE);
                        colorLayout.setVisibility(INVISIBLE);
                        fishEyeLayout.setVisibility(INVISIBLE);
                        setCaptureAndRecordVisiable(INVISIBLE);
                    }
                });
                controlLayout.startAnimation(animation);
            } else {
                controlLayout.setVisibility(INVISIBLE);
                leftLayout.setVisibility(INVISIBLE);
                captureLayout.setVisibility(INVISIBLE);
                channelLayout2.setVisibility(INVISIBLE);
                playbackLayout2.setVisibility(INVISIBLE);
                alarmIconLayout.setVisibility(INVISIBLE);
                talkLayout.setVisibility(INVISIBLE);
                colorLayout.setVisibility(INVISIBLE);
                fishEyeLayout.setVisibility(INVISIBLE);
                setCaptureAndRecordVisiable(INVISIBLE);
            }
        }
    }

}
