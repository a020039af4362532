/*
 * Drives a panel of live video windows: it maps device connection, login and status callbacks onto
 * the windows held by playerManager, asks each ServerClient for streams, and keeps recording,
 * audio and per-channel display state in step. Picking a single channel goes through playChannel,
 * which stops the window's old channel with switchChannel, binds the new one and starts it with
 * startStream. Changing the whole layout goes through showDevices, which binds every window and
 * then lets reloadPlayers start streams in batches through startMultiStream. Per-channel status
 * bitmasks are reduced to one display state per window. Work that must touch views is posted to
 * uiHandler as numbered messages.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint({"NewApi"})
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener, VideoCallback, LiveViewCallback, PlaybackPanel.PlaybackListener, ChannelCallback, ServerListViewLayout.ServerListCallback, DeviceCallback, ChannelCallback2, ControlCallback {
    final int actionAlarm;
    final int actionCapture;
    final int actionLock;
    final int actionPlayback;
    final int actionRecord;
    final int actionTalk;
    final int cmdAlarmInfo;
    final int cmdReboot;
    final int cmdStreamInfo;
    final int cmdTimeSync;
    final int cmdUpgrade;
    final int gridMarginR;
    final int gridPadding;
    final int screenWidth;
    TimerTask hideTimerTask;
    final int maxWindowCount;

    // Posts message 1022 to uiHandler, so the work runs on the handler's thread whenever this
    // Runnable is scheduled.
    public class ClearTask implements Runnable {
        public void run() {
            uiHandler.sendEmptyMessage(1022);
        }
    }

    // Same pattern as ClearTask, but it posts message 1025.
    public class DelayedMessage1025Task implements Runnable {
        public void run() {
            uiHandler.sendEmptyMessage(1025);
        }
    }

    private AbsoluteLayout leftLayout;
    AbsoluteLayout channelLayout;
    AbsoluteLayout liveLayout;
    AbsoluteLayout mainLayout;
    private AbsoluteLayout.LayoutParams devicePopupParams;
    private ArrayList<ChannelGroup> channelGroups;
    private TextView titleText2;

    float aspectRatio;
    // Together with audioChannel, names the device and channel whose audio switchChannel compares
    // against before calling stopAudioOutput. onServerDisconnected compares only the address.
    ServerClient audioDevice;
    int audioChannel;
    ArrayList<CaptureEntry> alarmList;
    AlarmOutView channelListHolder;
    AlarmOutView alarmOutView;
    private LiveVideoLayout playerManager;

    private int selectedChannel;
    private boolean stateReady;
    private DeviceInfo currentDevice;
    ServerClient client;
    public MainViewActivity mainActivity;
    float[][] transformMatrix;
    AbsoluteLayout rootLayout;
    MediaPlayer capturePlayer;//抓拍音频
    private ServerListViewLayout channelSelector;
    private Context appContext;
    Handler uiHandler;

    // Monitor held for the whole of onServerReady, so ready callbacks for different servers are
    // handled one at a time.
    Object lock;
    // Guards writes to stateReady, which onLoginResult sets from the callback thread.
    private ReentrantLock stateLock;
    // An address equal to this takes the expand-to-many-windows branch of onServerReady. That
    // branch sets the field back to null, so the expansion happens once per pending address.
    private String pendingServerAddress;
    private BaseView overlayView;
    private PopupWindow channelPopup;

    private int panelHeight;
    private int panelWidth;

    private int titleBarHeight;
    private boolean autoConnect;
    // Passed along with the next stream request. startStream and startMultiStream reset it to
    // false after sending, so one setting affects one request.
    boolean autoCruise;
    private int autoChannel;
    boolean isDualScreen;
    private int lastChannel;
    boolean recordingActive;
    private int itemHeight2;

    ServerClient primaryPlayer;
    CaptureConfigPacket firstVideoEncodeInfo;
    SeekBar volumeSeekBar;

    // Stops what a window is currently showing before it is reused. A negative channel, or a null
    // player or client, does nothing. The stop flag is passed to stopAudioOutput and decides
    // whether the record control is deselected.
    void switchChannel(VideoView player, ServerClient client, int channel, boolean stop) {
        if (player != null && client != null) {
            if (channel < 0) {
                return;
            }
            // Audio output is stopped only when both the device address and the channel match the
            // channel being switched away from. Audio on another window keeps playing.
            if (this.audioDevice != null && this.audioDevice.getServerAddress().equals(client.getServerAddress()) && this.audioChannel == channel) {
                stopAudioOutput(this.audioDevice, stop);
            }
            // Recording is stopped before the stream request below. The record button is cleared
            // only when stop is set and this window is the selected one, because that control
            // reflects the selected window only.
            if (player.getRecordState()) {
                player.stopRecord();
                if (stop && player.getSelectState()) {
                    setRecordViewSelected(false);
                }
            }
            if (client != null) {
                // Sent with true as the third argument, where startStream and startMultiStream
                // send false. The window's own pre-code stream choice is passed back unchanged.
                client.requestStream(channel, this.autoCruise, true, player.getPreCodeStream());
            }
        }
    }

    void resetSelection() {
        sendPtzCommand2(0);
    }

    // Walks every channel of the client and uses bit i of each mask for zero-based channel i. For
    // example, channel index 2 tests j = 4. Each event bit that is set triggers its own
    // updateChannelStream call, so several can fire for one channel. After that, a single display
    // state is chosen by priority.
    public void updateChannelStates(ServerClient client) {
        if (client == null) {
            return;
        }
        int channelCount = client.getChannelCount();

        for (int i = 0; i < channelCount; i++) {
            long j = 1L << i;
            if ((client.getVideoLossMask() & j) != 0) {
                updateChannelStream(client, i, 1);
            }
            if ((client.getSensorMask() & j) != 0) {
                updateChannelStream(client, i, 3);
            }
            if ((client.getMotionMask() & j) != 0) {
                updateChannelStream(client, i, 2);
            }
            if ((client.getIntelligentMask() & j) != 0) {
                updateChannelStream(client, i, 9);
            }
            if ((client.getFaceMask() & j) != 0) {
                updateChannelStream(client, i, 10);
            }
            if ((client.getLineCrossMask() & j) != 0) {
                updateChannelStream(client, i, 11);
            }
            // Priority order of the single state: video loss (1) first, then manual record (7) but
            // only for device type 10, then sensor (3), alarm record (11), motion (2), manual
            // record for other device types (7), schedule (6), motion record (8), sensor record
            // (9), intelligent (17), face (10) and line cross (12). Anything else falls to 0. For
            // example, a channel with both the motion and schedule-record bits set gets state 2.
            if ((client.getVideoLossMask() & j) == j) {
                setPlayerState(client, i, 1);
            } else if ((client.getManualRecordMask() & j) == j && client.getDeviceType() == 10) {
                setPlayerState(client, i, 7);
            } else if ((client.getSensorMask() & j) == j) {
                setPlayerState(client, i, 3);
            } else if ((client.getAlarmRecordMask() & j) == j) {
                setPlayerState(client, i, 11);
            } else if ((client.getMotionMask() & j) == j) {
                setPlayerState(client, i, 2);
            } else if ((client.getManualRecordMask() & j) == j) {
                setPlayerState(client, i, 7);
            } else if ((client.getScheduleRecordMask() & j) == j) {
                setPlayerState(client, i, 6);
            } else if ((client.getMotionRecordMask() & j) == j) {
                setPlayerState(client, i, 8);
            } else if ((client.getSensorRecordMask() & j) == j) {
                setPlayerState(client, i, 9);
            } else if ((client.getIntelligentMask() & j) == j) {
                setPlayerState(client, i, 17);
            } else if ((client.getFaceMask() & j) == j) {
                setPlayerState(client, i, 10);
            } else if ((j & client.getLineCrossMask()) == j) {
                setPlayerState(client, i, 12);
            } else {
                setPlayerState(client, i, 0);
            }
        }
    }

    // Same priority chain as updateChannelStates, but for one channel. It takes a one-based
    // channel number.
    public void updateChannelState(ServerClient client, int channel) {
        if (client == null) {
            return;
        }
        // Converts to the zero-based bit and window index. Channel 1 tests bit 0 (j = 1), and
        // channel 3 tests j = 4.
        int i = channel - 1;
        long j = 1L << i;
        if ((client.getVideoLossMask() & j) != 0) {
            setPlayerState(client, i, 1);
        } else if ((client.getManualRecordMask() & j) != 0 && client.getDeviceType() == 10) {
            setPlayerState(client, i, 7);
        } else if ((client.getSensorMask() & j) != 0) {
            setPlayerState(client, i, 3);
        } else if ((client.getAlarmRecordMask() & j) != 0) {
            setPlayerState(client, i, 11);
        } else if ((client.getMotionMask() & j) != 0) {
            setPlayerState(client, i, 2);
        } else if ((client.getManualRecordMask() & j) != 0) {
            setPlayerState(client, i, 7);
        } else if ((client.getScheduleRecordMask() & j) != 0) {
            setPlayerState(client, i, 6);
        } else if ((client.getMotionRecordMask() & j) != 0) {
            setPlayerState(client, i, 8);
        } else if ((client.getSensorRecordMask() & j) != 0) {
            setPlayerState(client, i, 9);
        } else if ((client.getIntelligentMask() & j) != 0) {
            setPlayerState(client, i, 17);
        } else if ((client.getFaceMask() & j) != 0) {
            setPlayerState(client, i, 10);
        } else if ((j & client.getLineCrossMask()) != 0) {
            setPlayerState(client, i, 12);
        } else {
            setPlayerState(client, i, 0);
        }
    }

    // Does nothing when no playerManager exists, so the status updaters can run before the window
    // grid is built.
    void setPlayerState(ServerClient client, int index, int state) {
        if (this.playerManager != null) {
            this.playerManager.setChannelState(client, index, state);
        }
    }

    // Asks each device bound in the grid for all of its bound channels in one batch. Channels are
    // grouped per device through device.channels, rather than requested window by window.
    public void reloadPlayers() {
        if (this.playerManager == null) {
            return;
        }
        ArrayList<DeviceInfo> list = this.playerManager.getPlayerDevice();
        for (int i = 0; i < list.size(); i++) {
            DeviceInfo device = list.get(i);
            if (device != null) {
                startMultiStream(device.client, device.channels, device.address);
            }
        }
        clearVideoEncodeInfo();
    }

    // Calls setStreamEnabled for every bound device. It also empties the grid unless soft is true.
    // showDevices passes false here before it rebinds windows.
    public void refreshAllPlayers(boolean soft) {
        if (this.playerManager == null) {
            return;
        }
        ArrayList<DeviceInfo> list = this.playerManager.getPlayerDevice();
        int amount = list.size();
        for (int i = 0; i < amount; i++) {
            DeviceInfo device = list.get(i);
            // Entries with no client are skipped because setStreamEnabled needs a client.
            if (!(device == null || device.client == null)) {
                setStreamEnabled(device.client, device.channels, true);
            }
        }
        if (!soft) {
            this.playerManager.clearPlayers();
        }
        // When the dual-screen flag is set, toggleTalk runs with the saved client, autoConnect and
        // autoChannel values.
        if (this.isDualScreen) {
            toggleTalk(this.client, this.autoConnect, this.autoChannel);
        }
    }

    // Plays a short sound. One MediaPlayer is created lazily and then reused for later plays.
    private void onPlayStopped() {
        if (capturePlayer == null) {
            capturePlayer = MediaPlayer.create(appContext, R.raw.captureaudio);
            if(capturePlayer == null)
            {
                // MediaPlayer.create returns null when it cannot prepare the resource, so a second
                // raw resource is tried before playback is given up.
                capturePlayer = MediaPlayer.create(appContext, R.raw.captureaudio1);
            }
            if (capturePlayer != null)
                capturePlayer.start();
        } else {
            // A reused player can be in a state where start() throws IllegalStateException. In
            // that case it is released and rebuilt the same way as on first use, so the sound
            // still plays.
            try {
                capturePlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                capturePlayer.release();
                capturePlayer = null;
                capturePlayer = MediaPlayer.create(appContext, R.raw.captureaudio);
                if(capturePlayer == null)
                {
                    capturePlayer = MediaPlayer.create(appContext, R.raw.captureaudio1);
                }
                if (capturePlayer != null)
                    capturePlayer.start();
            }
        }
    }


    @Override
    public void onServerReady(String address) {
        // The early returns happen inside the synchronized block. A null activity, grid or address
        // ends the callback without touching any state.
        synchronized (this.lock) {
            if (this.mainActivity == null || this.playerManager == null || address == null) {
                return;
            }
            // Reconnect path. Every window still showing this address is rebound to the device's
            // live client, and the channel numbers are collected so that one batched request
            // restarts them all.
            if (this.pendingServerAddress == null || !this.pendingServerAddress.equals(address)) {
                ArrayList<Integer> playerIDs = new ArrayList<>();
                DeviceInfo device = ScreenMetrics.deviceManager.findDevice(address, true);
                if (device != null) {
                    int amount = this.playerManager.getSplitCount();
                    for (int i = 0; i < amount; i++) {
                        VideoView player = this.playerManager.getVideoView(i);
                        if (player.getServerAddress() != null && player.getServerAddress().equals(address) && device.client != null) {
                            // Maps the window's stored player id to a channel through the client.
                            // A result of 0 leaves the window's existing index in place.
                            int index = device.client.findChannelByKey(PlayerIdUtil.toKey(player.getPlayerID()));
                            if (index != 0) {
                                player.setPlayerIndex(index);
                            }
                            if (player.getPlayerIndex() >= 0) {
                                // While ScreenMetrics.pauseLive is set, windows are neither
                                // rebound nor added to the request list. A pending face message is
                                // still shown, and cleared so it appears only once.
                                if (!ScreenMetrics.pauseLive) {
                                    this.playerManager.bindPlayer(device.name, device.client, player.getPlayerIndex(), player, address);
                                    playerIDs.add(Integer.valueOf(player.getPlayerIndex()));
                                }
                                if (!(player.getFaceMessageInfo() == null || this.mainActivity == null)) {
                                    this.mainActivity.showFaceMessage(player.getFaceMessageInfo());
                                    player.setFaceMessageInfo(null);
                                }
                            }
                        }
                    }
                    // Nothing is requested when no window qualified. This avoids an empty
                    // startMultiStream call and a title change.
                    if (playerIDs.size() > 0) {
                        if (this.channelSelector != null) {
                            this.channelSelector.setTitle(device.name, getSelectChannelIndex());
                        }
                        startMultiStream(device.client, playerIDs, address);
                        clearVideoEncodeInfo();
                    }
                }
            } else {
                // The pending address has now been handled. Clearing it first means a later ready
                // callback for the same address takes the reconnect path instead.
                this.pendingServerAddress = null;
                // Expansion applies only when the grid has a single window showing this address.
                if (this.playerManager.getSplitCount() == 1 && address.equals(this.playerManager.getVideoView(0).getServerAddress())) {
                    DeviceInfo device = ScreenMetrics.deviceManager.findDevice(address, true);
                    if (device != null) {
                        ArrayList<DeviceInfo> list = new ArrayList<>();
                        int windowCount = getWindowCount(device);
                        if (windowCount != -1) {
                            int i = 0;
                            // The list is capped by both the window count and the device's channel
                            // count. For example, windowCount 4 with channelCount 2 gives channels
                            // 1 and 2, each marked checked.
                            while (i < windowCount && i < device.channelCount) {
                                DeviceInfo pInfo = new DeviceInfo();
                                pInfo.address = device.address;
                                pInfo.channelIndex = i + 1;
                                pInfo.checked = true;
                                list.add(pInfo);
                                i++;
                            }
                            showDevices(list, false, windowCount);
                            Message message = this.uiHandler.obtainMessage();
                            message.what = 65544;
                            message.obj = device.name;
                            this.uiHandler.sendMessage(message);
                        }
                        // An empty list happens when getWindowCount returned -1. In that case the
                        // title message is still posted and the current window's player is
                        // released.
                        if (list.size() == 0) {
                            Message message = this.uiHandler.obtainMessage();
                            message.what = 65544;
                            message.obj = device.name;
                            this.uiHandler.sendMessage(message);
                            VideoView player = this.playerManager.getCurrentVideoView();
                            if (player != null) {
                                this.playerManager.releasePlayer(player);
                            }
                        }
                    }
                }
            }
        }
    }

    // selectIP is the address the window binds to, and ip is passed as the display name.
    // fromPlayback decides whether the audio and recording state is carried over to the new
    // channel.
    void playChannel(String ip, ServerClient client, int channel, VideoView player, String selectIP, boolean fromPlayback) {
        if (player == null) {
            return;
        }
        boolean record = false;
        boolean isRecording = false;
        // Both flags are read before switchChannel runs. switchChannel stops recording, so
        // getRecordState would already be false afterwards.
        if (fromPlayback) {
            record = this.recordingActive;
            isRecording = isRecordViewSelected() && player.getRecordState();
        }
        // Only a window that already holds a channel above 0 and has a client is stopped and
        // released first.
        if (player.getPlayerIndex() > 0 && player.getServerClient() != null) {
            switchChannel(player, player.getServerClient(), player.getPlayerIndex(), true);
            if(playerManager != null)
            {
                this.playerManager.releasePlayer(player);
            }
        }
        // In single-window mode, a window wider than the grid is set back to the default size at
        // the origin before it is rebound.
        if (this.playerManager != null &&
                this.playerManager.getSplitCount() == 1 && player.getLayoutParams().width > this.playerManager.getLayoutParams().width) {
            setPlayerBounds(player, ScreenMetrics.defaultPlayerWidth, ScreenMetrics.defaultPlayerHeight, 0, 0);
        }
        if(this.playerManager != null) {
            this.playerManager.bindPlayer(ip, client, channel, player, selectIP);
        }
        startStream(client, player, channel);
        // Restores the earlier audio toggle on the new client when the recording flag was set
        // before the switch.
        if (record) {
            toggleAudioChannel(client, null);
        }
        // Recording restarts on the new channel only if it was running on a selected window before
        // the switch. The record control is lit again only if recording actually started.
        if (isRecording) {
            player.prepareRecord();
            player.startRecord();
            if (player.getRecordState()) {
                setRecordViewSelected(true);
            }
        }
        updateTalkButtons(player);
    }

    // Checks rights before streaming. Channel n tests bit n-1 of previewRightMask, so channel 3
    // tests value 4. Without rights, or before rights are loaded, the window is only marked
    // unauthorized and no request is sent.
    void startStream(ServerClient client, VideoView player, int channel) {
        if (client == null) {
            return;
        }
        if (channel < 0) {
            return;
        }
        DeviceInfo device = ScreenMetrics.deviceManager.findDeviceByClient(client);
        if (device == null) {
            return;
        }
        boolean code = false;
        // The pre-code stream setting is used only in single-window mode. Otherwise false is sent.
        if (isSingleWindowMode()) {
            code = ScreenMetrics.usePreCodeStream;
        }
        if (!device.rightsReady || (device.previewRightMask & (1L << (channel - 1))) == 0) {
            player.setUnauthorized(true);
        } else {
            player.setAuthorized(true);
            player.setPreCodeStream(code);
            updateChannelState(client, channel);
            if (client != null) {
                client.requestStream(channel, this.autoCruise, false, code);
                // autoCruise is consumed by this one request.
                this.autoCruise = false;
            }
            player.showLoading();
        }
    }

    // Batches channels for one device. Channels the user has no rights for are marked unauthorized
    // and left out of the mask. For example, ids 1 and 3 with both allowed give channelMask 0b101
    // = 5.
    void startMultiStream(ServerClient client, ArrayList<Integer> ids, String serverAddress) {
        if (client == null) {
            return;
        }
        DeviceInfo device = ScreenMetrics.deviceManager.findDeviceByClient(client);
        if (device == null || !device.online) {
            return;
        }
        boolean code = false;
        // The pre-code stream setting applies only to a single-channel request in single-window
        // mode.
        if (ids.size() == 1 && isSingleWindowMode()) {
            code = ScreenMetrics.usePreCodeStream;
        }
        long channelMask = 0;
        for (int i = 0; i < ids.size(); i++) {
            int channel = ids.get(i).intValue();
            VideoView player = this.playerManager.findVideoView(serverAddress, channel);
            if (player != null) {
                // The window lookup is by address and channel, so ids with no matching window add
                // nothing to the mask.
                if (!device.rightsReady || (device.previewRightMask & (1L << (channel - 1))) == 0) {
                    player.setUnauthorized(true);
                } else {
                    player.setAuthorized(true);
                    player.showLoading();
                    channelMask |= 1L << (channel - 1);
                    updateChannelState(client, channel);
                }
                player.setPreCodeStream(code);
            }
        }
        // Device type 10 is sent the channel list as given. Other types get the rights-filtered
        // bitmask.
        if (client.getDeviceType() != 10) {
            client.requestStreams(channelMask, this.autoCruise, false, code);
            this.autoCruise = false;
        } else {
            client.requestStreamList(ids, this.autoCruise, false, code);
            this.autoCruise = false;
        }
    }

    @Override
    public void onServerDisconnected(String serverAddress) {
        // A dual-screen session on this server is toggled off through toggleTalk. Otherwise, audio
        // output playing from this server is stopped without the stop flag.
        if (this.isDualScreen && this.client != null && this.client.getServerAddress().equals(serverAddress)) {
            toggleTalk(this.client, this.autoConnect, this.autoChannel);
        } else if (this.audioDevice != null && this.audioDevice.getServerAddress().equals(serverAddress)) {
            stopAudioOutput(this.audioDevice, false);
        }
        // Checks the first 16 grid slots. Windows bound to this server stop recording and drop
        // their audio flag. They also lose their client, PTZ and color controls before being
        // reset.
        for (int i = 0; i < 16; i++) {
            VideoView player = this.playerManager.getVideoView(i);
            if (player != null) {
                String windowAddress = player.getServerAddress();
                if (windowAddress != null && windowAddress.equals(serverAddress)) {
                    if (player.getRecordState()) {
                        player.stopRecord();
                    }
                    if (player.audioOpened) {
                        player.audioOpened = false;
                    }
                    // The window is handed to uiHandler as message 1026 before it is detached, so
                    // the handler receives the same view object.
                    Message message = this.uiHandler.obtainMessage();
                    message.obj = player;
                    message.what = 1026;
                    this.uiHandler.sendMessage(message);
                    player.setServerClient(null);
                    player.setCanPtzShow(false);
                    player.setCanColorShow(false);
                    player.resetView();
                }
            }
        }
        refreshAudioButton();
        this.uiHandler.sendEmptyMessage(65544);
    }

    @Override
    public void onPanelVisibility(boolean visible) {
        if (this.overlayView != null) {
            this.overlayView.getVisibility();
        }
    }

    @Override
    public void onLoginResult(boolean success, String serverAddress, int errorType) {
        // Login results for any address other than the current client's are ignored.
        if (this.client == null || !this.client.address.equals(serverAddress)) {
            return;
        }
        // stateReady is set under stateLock whether the login succeeded or failed.
        this.stateLock.lock();
        this.stateReady = true;
        this.stateLock.unlock();
        if (success) {
            this.uiHandler.sendEmptyMessage(1009);
            return;
        }
        // On failure, a dual-screen session is toggled off before the error type is posted to
        // uiHandler in arg1.
        DeviceInfo device = ScreenMetrics.deviceManager.findDevice(serverAddress, true);
        if (device != null && this.isDualScreen) {
            toggleTalk(device.client, this.autoConnect, this.autoChannel);
        }
        Message message = this.uiHandler.obtainMessage();
        message.what = 1008;
        message.arg1 = errorType;
        this.uiHandler.sendMessage(message);
    }



    @Override
    public void onPanelHidden() {
        showPlayer(true);
    }

    @Override
    public void onChannelSelected(String serverAdddress, int channel, int index) {
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT. Visibility 0 and 4 below are
        // View.VISIBLE and View.INVISIBLE.
        if (getResources().getConfiguration().orientation == 1) {
            hideVideoButtons(false);
        }
        if (!(this.leftLayout == null || this.leftLayout.getChildAt(0) == null)) {
            this.leftLayout.getChildAt(0).setBackgroundResource(R.drawable.ptz_white_with_shadow);
            this.titleText2.setText(getResources().getString(R.string.LiveView_Title));
            refreshLayout();
        }
        if (this.channelLayout != null && this.channelLayout.getVisibility() == 0) {
            this.channelLayout.setVisibility(4);
        }
        DeviceInfo device = ScreenMetrics.deviceManager.findDevice(serverAdddress, true);
        if (device == null) {
            return;
        }
        if (this.playerManager == null) {
            return;
        }
        this.playerManager.stopAutoSwitch();
        this.playerManager.exitZoom();
        VideoView player = null;
        // An index of -1 plays into the current window; any other value picks that grid slot.
        if (index == -1) {
            player = this.playerManager.getCurrentVideoView();
        } else {
            player = this.playerManager.getVideoView(index);
        }
        playChannel(device.name, device.client, channel, player, device.address, false);
        setMenuVisible(false);
        restoreSelectedDevice();
        clearVideoEncodeInfo();
        // lastChannel is reset to -1 here, whereas showDevices sets it to selectedChannel.
        this.lastChannel = -1;
        if (this.playerManager.isMaximized()) {
            this.playerManager.setMaximized(false);
        }
        if (this.mainActivity != null) {
            this.mainActivity.setMenuOpen(false);
            this.mainActivity.refreshTitleBar();
        }
    }

    // True only when the grid has exactly one window and ScreenMetrics.liveStreamType is 1. A
    // missing grid counts as not single.
    public boolean isSingleWindowMode() {
        boolean bSingleMode = false;
        if (this.playerManager == null || this.playerManager.getSplitCount() != 1 || ScreenMetrics.liveStreamType != 1) {
            bSingleMode = false;
        } else {
            bSingleMode = true;
        }
        return bSingleMode;
    }

    // The list and index are not applied here. A queued task posts them as message 65540, so the
    // layout change runs on uiHandler's thread.
    @Override
    public void onPlayerListChanged(final ArrayList<DeviceInfo> list, final int index) {
        if (getResources().getConfiguration().orientation == 1) {
            hideVideoButtons(false);
        }
        TaskQueue.getInstance().enqueue(0, 0L, new TaskCallback() {
            @Override
            public void onResult(int statueCode) {
                Message message = uiHandler.obtainMessage();
                message.arg1 = index;
                message.obj = list;
                message.what = 65540;
                uiHandler.sendMessage(message);
            }
        });
    }



    // Returns false for a null or empty list, or when there is no grid, and true otherwise. When
    // capacityOverride is 0, the capacity is derived from the list size, and a derived capacity of
    // 2 also resets the window order.
    boolean showDevices(final ArrayList<DeviceInfo> devices, boolean fast, int capacityOverride) {
        if (devices == null) {
            return false;
        }
        final int count = devices.size();
        if (count == 0) {
            return false;
        }
        if (this.playerManager == null) {
            return false;
        }
        int capacity;
        if (capacityOverride == 0) {
            capacity = roundToSplitCount(count);
            if (capacity == 2) {
                this.playerManager.resetWindowOrder();
            }
        } else {
            capacity = capacityOverride;
        }
        // Existing streams are handled and the grid is emptied before rebinding, so windows don't
        // keep channels from the old layout.
        refreshAllPlayers(false);
        refreshToolbar(capacity);
        int i;
        DeviceInfo device;
        // Fast mode only labels the windows and shows them as connecting. It binds nothing and
        // sends no stream requests.
        if (fast) {
            for (i = 0; i < count; i++) {
                device = devices.get(i);
                VideoView player = this.playerManager.getVideoView(i);
                if (player != null) {
                    player.setPlayerIndex(device.channelIndex);
                    player.setServerAddress(device.address);
                    player.setServerName(device.name);
                    player.setAuthorized(true);
                    player.showConnecting();
                }
            }
        } else {
            for (i = 0; i < count; i++) {
                device = devices.get(i);
                DeviceInfo curDevice = ScreenMetrics.deviceManager.findDevice(device.address, true);
                if (curDevice != null) {
                    VideoView curPlayer = this.playerManager.getVideoView(i);
                    if (curPlayer != null) {
                        // Online devices are bound to their live client. Offline ones only record
                        // the index and address and show as offline, so they can be bound later.
                        if (curDevice.online) {
                            this.playerManager.bindPlayer(curDevice.name, curDevice.client, device.channelIndex, curPlayer, curDevice.address);
                            if (curPlayer.getSelectState()) {
                                updateTalkButtons(curPlayer);
                            }
                        } else {
                            curPlayer.setPlayerIndex(device.channelIndex);
                            curPlayer.setServerAddress(curDevice.address);
                            curPlayer.setOffline(true);
                        }
                    }
                }
            }
            // Starts streams for all bound windows in per-device batches after the binding loop
            // has finished.
            reloadPlayers();
            this.lastChannel = this.selectedChannel;
            setMenuVisible(true);
            restoreSelectedDevice();
        }
        if (this.channelSelector != null) {
            if (this.playerManager.getCurrentVideoView() != null) {
                this.channelSelector.setTitle(this.playerManager.getCurrentVideoView().getServerName(),
                        getSelectChannelIndex());
            }
            this.channelSelector.setListVisible(false);
        }
        return true;
    }

    // Returns the index of the saved group holding exactly the channels now shown, or -1.
    public int findMatchingGroup(boolean matchAll) {
        // Clears the checked flag first, so only the matching group, if any, ends up checked.
        clearItemChecked();
        ArrayList<DeviceInfo> existingPlayers = getDeviceListByAddress("");
        if (existingPlayers.size() == 0) {
            return -1;
        }
        for (int j = 0; j < this.channelGroups.size(); j++) {
            ChannelGroup group = this.channelGroups.get(j);
            boolean isEqual = true;
            // Groups of a different size are rejected at once. Otherwise every group entry must
            // match a shown channel by address and channelIndex.
            if (existingPlayers.size() == group.devices.size()) {
                int k = 0;
                while (k < group.devices.size()) {
                    DeviceInfo dbDevice = group.devices.get(k);
                    boolean isContained = false;
                    for (int m = 0; m < existingPlayers.size(); m++) {
                        DeviceInfo memDevice = existingPlayers.get(m);
                        if (memDevice.address.equals(dbDevice.address) && memDevice.channelIndex == dbDevice.channelIndex) {
                            isContained = true;
                            break;
                        }
                    }
                    if (!isContained) {
                        isEqual = false;
                        break;
                    }
                    k++;
                }
            } else {
                isEqual = false;
            }
            if (isEqual) {
                group.checked = true;
                return j;
            } else if (matchAll) {
                return -1;
            }
        }
        return -1;
    }


}
