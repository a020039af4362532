/*
 * Drives a live-video panel. It sends stream callbacks from ServerClient devices to
 * LiveVideoLayout windows or the TalkController, and turns numeric device events into uiHandler
 * messages or direct calls. It also starts, switches and stops two-way talk, audio output and
 * recording. Talk state is kept in client, autoConnect, autoChannel and isDualScreen, and
 * stateLock guards stateReady, which a start needs and a stop sets again. Audio state is kept in
 * audioDevice, audioChannel and recordingActive, and stopChannels and closeLiveView turn audio and
 * recording off before closing streams. releaseAllResource tears things down in a set order:
 * panels and the device list first, then it saves the device order, releases the windows, stops
 * talk, and finally releases the media players.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.SelectImageView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener, VideoCallback, LiveViewCallback, PlaybackView.PlaybackListener, ChannelCallback, ServerListViewLayout.ServerListCallback, ChannelListener2, ChannelCallback2, ChannelProvider {
    private int titleBarHeight;
    private int itemHeight2;
    private int panelHeight;
    AlarmOutView channelListHolder;
    private SelectImageView leftSelectView;
    private SelectImageView audioButton;
    private SelectImageView bottomSelectImage;
    private SelectImageView audioButton2;
    private ToolbarIcons captureBar;
    private LandscapeSidebar floatMenu;
    private AbsoluteLayout lensLayout;
    private LensControlView lensControl;
    private BaseView overlayView;
    final int actionSnapshot;
    final int actionRecord;
    final int actionPlayback;
    final int actionCapture;
    final int actionTalk;
    final int actionLock;
    final int cmdTimeSync;
    final int cmdUpgrade;
    final int cmdReboot;
    final int cmdStreamInfo;
    final int cmdAlarmInfo;
    final int actionAlarm;
    final int cmdChannelSwitch;
    final int cmdStreamSwitch;
    final int cmdLayoutSwitch;
    AbsoluteLayout rootLayout;
    AbsoluteLayout playerLayout;
    AbsoluteLayout channelLayout;
    private AbsoluteLayout alarmLayout2;
    AbsoluteLayout liveLayout;
    private TextView titleText2;
    private AbsoluteLayout leftLayout;
    private AbsoluteLayout colorLayout;
    public int displayMode;
    public boolean fullScreenFlag;
    public boolean fullScreen;
    boolean audioActive;
    MediaPlayer capturePlayer;
    MediaPlayer mediaPlayer;
    boolean recordingActive;
    boolean isDualScreen;
    boolean popupShowing;
    boolean flag1;
    boolean flag2;
    /**
     * Guards reads and writes of stateReady. toggleTalk drops a start request while stateReady is
     * false, clears it when a session starts and sets it back when the session stops.
     */
    private ReentrantLock stateLock;
    private boolean stateReady;
    private ArrayList<ChannelGroup> channelGroups;
    private DeviceInfo currentDevice;
    float[][] pointCoords;
    byte[] frameBuffer;
    ImageView[] channelIcons;
    TimerTask hideTimerTask;
    Timer refreshTimer;
    CaptureConfigPacket liveConfig;
    ArrayList<Integer> channelIndexes;
    public TextView titleText;
    private StatusMonitor lensAdjuster;
    private QrCodeView recordController;
    private SeekBarView alphaBar;
    private SeekBarView hueSlider;
    private SeekBarView greenBar;
    private SeekBarView blueBar;
    private Context appContext;
    private PopupWindow channelPopup;
    private AbsoluteLayout hideLayout;
    private int orientation;
    private LiveVideoLayout playerManager;
    private AbsoluteLayout controlLayout;
    private OverlayPanel overlayPanel;
    private PtzPanel gestureHandler;
    public MainViewActivity mainActivity;
    private boolean autoConnect;
    private int autoChannel;
    private TalkController dialogView;
    long lastAudioTime;
    long lastActionTime;
    /**
     * The device that is currently talking. With autoConnect (per-channel talk) and autoChannel it
     * records the active target, so a later toggleTalk can stop exactly that session.
     */
    ServerClient client;
    int audioChannel;
    /**
     * The device and channel whose audio output is on while recordingActive is true. stopChannels
     * compares against them so it can cut audio before it closes that channel.
     */
    ServerClient audioDevice;
    private int recordClickCount;
    boolean autoCruise;
    private ServerListViewLayout channelSelector;
    Handler uiHandler;
    private DelayedMessage1025Task hideRunnable;
    static final int MSG_CAPTURE_SUCCESS = 1007;
    private static final int MSG_NO_PERMISSION = 1022;
    private static final int INFO_HIDE_TIME = 1025;
    private static final int VALUE_PRIVATE_ALARM = 8448;
    static final int VALUE_ALARM_NOTIFY = 8449;
    private static final int VALUE_PASSWORD_INVALID = 12295;
    static final int CMD_DEV_NAME = 12301;
    private static final int INFO_HIDE_DELAY_MS = 5000;

    /**
     * Posts INFO_HIDE_TIME through uiHandler, so the handler's thread acts on it rather than the
     * thread that ran this task.
     */
    public class DelayedMessage1025Task implements Runnable {
        @Override
        public void run() {
            LiveViewPanel.this.uiHandler.sendEmptyMessage(LiveViewPanel.INFO_HIDE_TIME);
        }
    }

    /**
     * Posts MSG_NO_PERMISSION through uiHandler in the same way.
     */
    public class ClearTask implements Runnable {
        @Override
        public void run() {
            LiveViewPanel.this.uiHandler.sendEmptyMessage(LiveViewPanel.MSG_NO_PERMISSION);
        }
    }




    void toggleLensControl() {
        if (lensLayout == null)
            return;
        // Visibility 0 is View.VISIBLE and 4 is View.INVISIBLE. A visible lens panel is reset to
        // mode 0 and hidden; a hidden one is shown.
        if (lensLayout.getVisibility() == 0) {
            lensControl.reset();
            lensControl.selectMode(0);
            lensLayout.setVisibility(4);
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the player is
            // given the full screen size again, re-laid out and raised above the hidden panel.
            if (appContext.getResources().getConfiguration().orientation == 2) {
                playerManager.resetSelectedScale();
                setViewLayout(playerManager, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
                playerManager.relayout(true);
                playerManager.bringToFront();
            }
        } else {
            hideSecondaryDialog();
            // Showing the panel needs a current device with a client. Without one the method
            // returns, although the secondary dialog has already been closed.
            if (currentDevice == null || currentDevice.client == null)
                return;
            lensControl.setCurDeviceItem(currentDevice);
            lensLayout.bringToFront();
            lensLayout.setVisibility(0);
            lensControl.refresh();
            // For device type 7 only, parameter 3918 is also requested from the device's client
            // when the panel opens.
            if (currentDevice.deviceType == 7) {
                ArrayList<Integer> naturePlaceCh = new ArrayList<Integer>();
                naturePlaceCh.add(3918);
                currentDevice.client.requestParameters(naturePlaceCh, false);
            }
            // controlLayout is raised after the lens panel so that it stays on top of it.
            if (controlLayout != null)
                controlLayout.bringToFront();
        }
    }


    @Override
    public void onScreenConfigChanged(Configuration newConfig) {
        // The orientation is read from the current resources, not from newConfig, and 2
        // (landscape) is passed on as true.
        orientation = appContext.getResources().getConfiguration().orientation;
        onOrientationChanged(orientation == 2);
    }



    void showPlayer(boolean force) {
        if (playerManager != null)
            playerManager.setVisibility(0);
        hideSelectionIndicators();
        if (mainActivity != null)
            mainActivity.setMenuVisibility(4);

    }

    @Override
    public void releaseAllResource() {
        Logger.debug("---------------liveview.BaseReleaseAllResource---------------");
        // Teardown runs in this order: buttons, title and panels first, then the device list,
        // dialogs, saved state, windows, talk, and last the players.
        hideVideoButtons(true);
        if (leftLayout != null && leftLayout.getChildAt(0) != null) {
            leftLayout.getChildAt(0).setBackgroundResource(R.drawable.ptz_white_with_shadow);
            titleText2.setText(getResources().getString(R.string.LiveView_Title));
            refreshLayout();
        }
        if (channelLayout != null && channelLayout.getVisibility() == 0)
            channelLayout.setVisibility(4);
        if (ScreenMetrics.showDeviceListPanel) {
            if (liveLayout.getVisibility() == 0) {
                setViewLayout(playerManager, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
                playerManager.relayout(true);
                liveLayout.setVisibility(4);
                channelSelector.hideDeviceList();
            }
        }
        hideSecondaryDialog();
        if (playerManager != null) {
            // The device order and split mode are saved only when no TalkController is open. The
            // list saved is the one that getDeviceListByAddress returns for an empty address.
            if (dialogView == null) {
                int mode = playerManager.getSplitMode();
                ArrayList<DeviceInfo> deviceList = getDeviceListByAddress("");
                ScreenMetrics.saveDeviceOrder(deviceList);
                ScreenMetrics.deviceManager.saveDevices(deviceList, mode);
            }
            playerManager.releaseAllWindows();
        }
        if (alarmLayout2 != null && alarmLayout2.getVisibility() == 0)
            overlayPanel.onRelease();
        if (overlayView != null)
            overlayView.getVisibility();
        setRecordViewSelected(false);
        // The saved autoConnect and autoChannel are passed back, so toggleTalk only stops the
        // session: every restart check in its stop branch fails when the target is the same.
        if (isDualScreen)
            toggleTalk(client, autoConnect, autoChannel);
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (capturePlayer != null)
            capturePlayer.release();
        if (soundPlayer != null) {
            soundPlayer.stop();
            soundPlayer.release();
        }
        if (recordController != null)
            recordController.release();
        if (lensAdjuster != null)
            lensAdjuster.stop();
    }

    /**
     * Does nothing unless recordingActive is set. It disables audio on audioChannel, and keeps the
     * connection only in single-window mode when ScreenMetrics.streamFlag is set. With
     * resetButtons both audio buttons are deselected here; otherwise message 65541 is posted to
     * uiHandler.
     */
    void stopAudioOutput(ServerClient device, boolean resetButtons) {
        if (recordingActive) {
            if (device != null) {
                boolean isSingle = isSingleWindowMode();
                boolean keepConn = false;
                if (isSingle)
                    keepConn = ScreenMetrics.streamFlag;
                device.setAudioEnabled(audioChannel, false, keepConn);
            }
            recordingActive = false;
            audioChannel = 0;
            if (resetButtons) {
                if (audioButton != null)
                    audioButton.setSelectState(false);
                if (audioButton2 != null)
                    audioButton2.setSelectState(false);
            } else
                uiHandler.sendEmptyMessage(65541);

            if (playerManager != null)
                playerManager.setAudioOwner(device, audioChannel);

        }
    }

    /**
     * Stops recording in every window and deselects the record button.
     */
    void stopPlaybackView() {
        if (playerManager != null)
            playerManager.stopAllRecording();

        setRecordViewSelected(false);
    }

    /**
     * Toggles recording in all windows, then makes the record button match the selected window, if
     * there is one.
     */
    void refreshRecordState() {
        if (playerManager == null)
            return;
        playerManager.toggleRecordAll();
        VideoView selectedWindow = playerManager.getSelectedWindow();
        if (selectedWindow == null)
            return;
        updateRecordViewState(selectedWindow);
    }

    /**
     * Mirrors the window's recording state onto the record button; a null window leaves the button
     * unchanged.
     */
    void updateRecordViewState(VideoView selectedWindow) {
        if (selectedWindow == null)
            return;
        if (selectedWindow.getRecordState())
            setRecordViewSelected(true);
        else
            setRecordViewSelected(false);
    }

    /**
     * Starts talk when none is active and stops it otherwise. isLeft picks per-channel talk,
     * checked with supportsChannelTalk, or device-level talk, checked with supportDeviceTalk. A
     * request the device does not support shows a toast and returns before any state changes.
     */
    void toggleTalk(ServerClient device, boolean isLeft, int channelId) {
        if (device == null)
            return;
        DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDevice(device);
        if (deviceInfo == null)
            return;
        if (!deviceInfo.supportTalk) {
            showToast(getContext(), getResources().getString(R.string.Device_UnSupport_Talk));
            Logger.debug("-------1----iChannel = " + channelId
                    + getResources().getString(R.string.Device_UnSupport_Talk));
            return;
        }
        if (isLeft) {
            if (!device.supportsChannelTalk(channelId)) {
                showToast(getContext(), getResources().getString(R.string.Device_UnSupport_Talk));
                Logger.debug("-------3----iChannel = " + channelId
                        + getResources().getString(R.string.Device_UnSupport_Talk));
                return;
            }
        } else {
            if (!deviceInfo.supportDeviceTalk) {
                showToast(getContext(), getResources().getString(R.string.Device_UnSupport_Talk));
                Logger.debug("-------2----iChannel = " + channelId
                        + getResources().getString(R.string.Device_UnSupport_Talk));
                return;
            }
        }
        // Audio output is stopped first, and its buttons are updated through a uiHandler message,
        // so listening is off before talk starts or stops.
        stopAudioOutput(audioDevice, false);
        if (!isDualScreen) {
            // The lock covers only the read of stateReady. If it is false, the start request is
            // dropped without a message.
            stateLock.lock();
            if (!stateReady) {
                stateLock.unlock();
                return;
            }
            stateLock.unlock();
            device.setTalkState(true, isLeft, channelId);
            Logger.debug("----------start talk------------");
            autoConnect = isLeft;
            autoChannel = channelId;
            client = device;
            client.talkByChannel = isLeft;
            client.talkChannel = channelId;
            isDualScreen = true;
            // Cleared here and set again only in the stop branch, so a further start is refused
            // until this session is stopped.
            stateReady = false;
            uiHandler.sendEmptyMessage(MSG_CAPTURE_SUCCESS);
        } else {
            stateLock.lock();
            stateReady = true;
            stateLock.unlock();
            // Talk is stopped with the saved target, not with the arguments, because this call may
            // name a different device or channel.
            client.setTalkState(false, autoConnect, autoChannel);
            Logger.debug("----------stop talk------------");
            boolean autoConnectFlag = autoConnect;
            int savedAutoChannel = autoChannel;
            autoConnect = false;
            autoChannel = 0;
            client.talkByChannel = false;
            client.talkChannel = 0;
            isDualScreen = false;
            popupShowing = false;
            uiHandler.sendEmptyMessage(65542);
            // After stopping, the method recurses to start talk when the request names another
            // target. For example, with talk on channel 2, a call for channel 3 stops it and then
            // starts channel 3, while a call for channel 2 only stops it. A per-channel request
            // that follows device-level talk always restarts.
            if (isLeft) {
                if (autoConnectFlag) {
                    if (autoConnectFlag && savedAutoChannel != channelId) {
                        toggleTalk(device, isLeft, channelId);
                    }
                } else {
                    toggleTalk(device, isLeft, channelId);
                }
            } else {
                // A device-level request restarts talk if the previous talk was per channel, or
                // was device-level on another address. stateReady is already true and isDualScreen
                // false, so the single recursive call passes the start checks.
                if (autoConnectFlag || !autoConnectFlag && !client.getAddress().equals(device.getAddress())) {
                    toggleTalk(device, isLeft, channelId);
                }
            }
        }
    }

    /**
     * Stops recording and audio, stops any active talk, then refreshes every player.
     */
    void closeLiveView() {
        stopPlaybackView();
        if (audioDevice != null)
            stopAudioOutput(audioDevice, true);
        if (isDualScreen) {
            toggleTalk(client, autoConnect, autoChannel);
            if (hideLayout != null && hideLayout.getVisibility() == 0) {
                toggleRatePanel(0);
            }
            // The rate panel is toggled off and the channel popup is emptied and dismissed only
            // when talk was active.
            if (channelPopup.isShowing()) {
                if (channelListHolder != null) {
                    channelListHolder.setPanelVisible(false);
                    channelListHolder.refresh(new ArrayList<CaptureEntry>());
                }
                channelPopup.dismiss();
            }
        }

        refreshAllPlayers(true);
    }

    void reloadLiveView() {
        reloadPlayers();
    }

    @Override
    public void onDeviceEvent(ServerClient device, int eventCode) {
        int count = 0;
        String address = "";
        if (device != null) {
            count = device.getChannelCount();
            address = device.getAddress();
        }

        if (eventCode == 2) {
            Message message = uiHandler.obtainMessage();
            message.obj = device;
            message.what = 36864;
            uiHandler.sendMessage(message);
        } else if (eventCode == 0xB) {
            uiHandler.sendEmptyMessage(65549);
        } else if (eventCode >= 8192 && eventCode < count + 8192) {
            Message message = uiHandler.obtainMessage();
            message.what = 65555;
            message.arg1 = eventCode - 8192;
            message.obj = address;
            uiHandler.sendMessage(message);
        } else if (eventCode == VALUE_PRIVATE_ALARM) {
            Message message = uiHandler.obtainMessage();
            message.what = 65556;
            message.obj = address;
            uiHandler.sendMessage(message);
        } else if (eventCode == VALUE_ALARM_NOTIFY) {
            Message message = uiHandler.obtainMessage();
            message.what = 65558;
            message.obj = address;
            uiHandler.sendMessage(message);
        } else if (eventCode >= 8705 && eventCode < count + 8705) {
            if (playerManager != null && (playerManager.getSplitMode() == 1 || playerManager.isFullScreenMode())) {
                VideoView selectedWindow = playerManager.getSelectedWindow();
                if (selectedWindow == null)
                    return;
                if (selectedWindow.getServerAddress().equals(address)
                        && selectedWindow.getPlayerIndex() == eventCode - 8705 + 1) {
                    CaptureConfigPacket currentConfig = selectedWindow.getCaptureConfig();
                    CaptureConfigPacket newConfig = buildCaptureConfig(selectedWindow);
                    // A zero resolution in the new config keeps the window's current resolution,
                    // and a zero frame rate takes the new maxFrameRate.
                    if (newConfig != null) {
                        if (newConfig.resolution == 0)
                            newConfig.resolution = currentConfig.resolution;
                        if (newConfig.frameRate == 0)
                            newConfig.frameRate = newConfig.maxFrameRate;
                    }
                    selectedWindow.setCaptureConfig(newConfig, false);
                    Message message = uiHandler.obtainMessage();
                    message.what = 65559;
                    uiHandler.sendMessage(message);
                }
            }
        } else if (eventCode >= 8961 && eventCode < count + 8961) {
            Message message = uiHandler.obtainMessage();
            message.what = 65561;
            uiHandler.sendMessage(message);
        } else if (eventCode == VALUE_PASSWORD_INVALID) {
            // The address is copied into a final local so the posted runnable can capture it.
            // Password handling then runs later, on uiHandler's thread.
            final String target = address;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    LiveViewPanel.this.onPasswordInvalid(target, false);
                }
            });
        } else if (eventCode > 9217 && eventCode <= count + 9217) {
            // These two ranges exclude their base value, which gives one-based channels. With 4
            // channels, codes 9218 to 9221 report success for channels 1 to 4, and codes 9474 to
            // 9477 report failure.
            int channel = eventCode - 9217;
            onChannelSetResult(true, address, channel);
        } else if (eventCode > 9473 && eventCode <= count + 9473) {
            int channel = eventCode - 9473;
            onChannelSetResult(false, address, channel);
        } else if (eventCode == 12299) {
            handleDeviceUpdate();
        } else if (eventCode == CMD_DEV_NAME) {
            Logger.info("=== device name");
            updateDeviceTitle(device);
        }
    }

    /**
     * Shows the device's name in the server list. It needs a selector, a device and a non-empty
     * address.
     */
    private void updateDeviceTitle(ServerClient device) {
        if (channelSelector != null && device != null && !CommonUtils.isEmptyString(device.getAddress())) {
            channelSelector.selectDevice(device.getAddress(), device.getDeviceName());
        }
    }

    @Override
    public void onVideoParams(int channel, int width, int height, ServerClient device, int frameRate, int bitRate, int streamType) {
        if (device == null || playerManager == null)
            return;
        playerManager.setWindowParams(channel, width, height, device, frameRate, bitRate, streamType);
        setDevicePlayIndex(device, channel);
    }

    void setDevicePlayIndex(ServerClient device, int channel) {
        if (device != null)
            device.setPlayIndex(channel);
    }

    @Override
    public void onVideoData(int channel, byte[] data, int size, long timestamp, boolean isKeyFrame, int width, int height, long frameTime, ServerClient device, int frameType,
                  int streamType, int codecType) {
        // Synchronizing on this object delivers frames from concurrent callers one at a time.
        // Stream type 0 goes to the live windows; any other type goes to the TalkController, and
        // is dropped when none is open.
        synchronized (this) {
            if (streamType == 0) {
                if (playerManager != null)
                    playerManager.onVideoData(channel, data, size, timestamp, isKeyFrame, width, height, frameTime, device, frameType, streamType,
                            codecType);
            } else {
                if (dialogView != null)
                    dialogView.onVideoData(channel, data, size, timestamp, isKeyFrame, width, height, frameTime, device, frameType, streamType,
                            codecType);
            }
        }
    }


    /**
     * Returns true when there are no groups. With isSingle only the first group is checked;
     * otherwise the method returns false as soon as any group has channels.
     */
    public boolean isChannelListEmpty(boolean isSingle) {
        if (channelGroups != null && channelGroups.size() != 0) {
            if (isSingle) {
                return channelGroups.get(0).channels.size() <= 0;
            }
            for (int i = 0; i < channelGroups.size(); i++) {
                if (channelGroups.get(i).channels.size() > 0) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Returns the index of the one group that has channels, or -1 when no group or more than one
     * has them. For example, group sizes 0, 2, 0 give 1, and sizes 1, 2 give -1.
     */
    public int getSingleChannelIndex() {
        if (channelGroups == null) {
            return -1;
        } else {
            int index = -1;
            int num = 0;

            for (int i = 0; i < channelGroups.size(); ++i) {
                if (channelGroups.get(i).channels.size() > 0) {
                    index = i;
                    ++num;
                }
            }

            return num == 1 ? index : -1;
        }
    }


    /**
     * Needs playerManager to be set, because it is not null-checked here. Clears the record click
     * count and refreshes every window.
     */
    public void resetPlayerState() {
        recordClickCount = 0;
        playerManager.updateAllWindows();

    }

    /**
     * Closes the listed channels on one device. For each channel it first stops that channel's
     * audio and recording and resets its window, then closes all the channels in one request.
     */
    void stopChannels(ServerClient device, ArrayList<Integer> indexes, boolean updateButtons) {
        if (device == null || indexes == null)
            return;
        int chCount = indexes.size();

        boolean keepConn = false;
        // The connection can be kept only when closing a single channel in single-window mode, and
        // only if ScreenMetrics.streamFlag is set.
        if (indexes.size() == 1 && this.isSingleWindowMode()) {
            keepConn = ScreenMetrics.streamFlag;
        }
        long chMask = 0;
        for (int i = 0; i < chCount; i++) {
            int ch = indexes.get(i);
            // Entries that are zero or negative are skipped: they stop no audio and set no bit.
            if (ch > 0) {
                // Audio is cut only if this exact device address and channel own the audio output.
                if (this.audioDevice != null && this.audioDevice.getAddress().equals(device.getAddress())
                        && this.audioChannel == ch) {
                    this.stopAudioOutput(this.audioDevice, updateButtons);
                }
                VideoView videoView = playerManager.findWindowByAddress(device.getAddress(), ch);
                if (videoView != null) {
                    videoView.setRenderModel(0);
                    videoView.setAutoCruise(true);
                    if (videoView.getRecordState()) {
                        videoView.toggleRecord();
                        if (updateButtons && videoView.getSelectState()) {
                            this.setRecordViewSelected(false);
                        }
                    }
                }

                // channels are 1-based, bit 0 stands for channel 1
                chMask |= 1L << ch - 1;
            }
        }
        // Device type 10 receives the index list itself, including any skipped entries. Every
        // other type receives the bitmask; for example, channels 1 and 3 give a mask of 5.
        if (device.getDeviceType() != 10) {
            device.closeChannels(chMask, autoCruise, true, keepConn);
        } else {
            device.closeChannels(indexes, autoCruise, true, keepConn);
        }
    }

}
