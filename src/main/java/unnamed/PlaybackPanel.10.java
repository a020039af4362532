/*
 * Drives recorded-video playback across the player windows held by playbackController, reacting to
 * device connect, event, status, data and rule callbacks. Most network callbacks do not touch
 * views; they hand work to handler as numbered messages or posted runnables, while the window
 * loops issue sendSearchRequest, sendPlayCommand and sendTimeSearch calls per window. Split mode
 * and full-screen state decide whether a loop covers every window or only the selected one. The
 * ready flag gates reconnect handling and pause/resume, and when it is false those calls only
 * record the request in paused. cloudDialog is created when a single window is selected and is
 * later consulted by onPlaybackStatus for status codes above 1000.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements SidePanel.Callback, PlaybackCallback, WindowEventListener,
        ServerListViewLayout.Callback, DeviceStateListener, DeviceDataListener, RulesListener {

    /**
     * Sends empty message 5377 to handler when run, so code running on a Timer or other thread has
     * the work handled on the handler's looper thread instead.
     */
    public class MessageRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }
    }

    private RecorderInterface recorder;
    private static String separator = " ";
    /**
     * Read only in the precode-stream conditions below, where 0 or 1, combined with
     * ScreenMetrics.screenMode 1, changes which stream is used or whether a channel is opened.
     */
    private int channelCount;
    private BaseView overlayView;
    private BaseView calendarPanel;
    private BaseView anchorView;
    private DateSelector calendar;
    private LiveVideoLayout playbackController;
    private ServerListViewLayout channelSelector;
    /**
     * Start time handed to playFromTime when a reconnect expands a single matching window into a
     * split layout.
     */
    private long playbackTime;
    private Handler handler;
    private Timer timer;
    /**
     * Until this is true, onDeviceConnected returns early and pause/resume only toggle the paused
     * flag.
     */
    private boolean ready;
    private boolean autoPlay = false;
    private boolean paused;
    private CaptureOverlay captureController;
    private PlaybackOperationView operationView;
    /**
     * Gathers channel names added on reconnect and is handed to panelListener.onChannelState.
     */
    private FaceMessage channelState;
    private BaseView alarmPanel;
    private BaseView bottomBar2;
    private BaseView portraitBottomBar;
    private BaseView bottomBar3;
    private BaseView bannerView;
    private SidePanel sidePanel;
    /**
     * Created lazily in onWindowSelected for single-window mode; onPlaybackStatus asks it for a
     * recorded segment when the status code is above 1000.
     */
    private PlaybackControl cloudDialog;
    /**
     * Replaced on rule event 4141 with only the entries whose selected flag is set.
     */
    ArrayList<CaptureEntry> alarmList;
    /**
     * Lower y bound, exclusive, used by isPointInPlayerArea.
     */
    private int topOffset;
    private int topOffset2;
    private int sideMargin;
    private Button forwardButton;
    private final Object lock = new Object();
    private int windowCount;
    private ReentrantLock lock2;
    private ArrayList<ChannelSlot> itemList;
    AlarmOutView playbackHelper;
    /**
     * Set to 4608 when restartPlayers reassigns channels and to each window's player state during
     * resumePlayback.
     */
    private int lastEventType;
    private boolean isPaused;
    /**
     * When false, bringPanelsToFront re-runs updateLayout and leaves the calendar panel where it
     * is.
     */
    private boolean calendarShown;
    private boolean dragging;
    private TimerTask refreshTask;
    private TextView bottomDivider;

    class ChannelSlot {
        public String name = "";
        public int channelIndex = -1;
    }

    /**
     * Hit-tests screen coordinates against each window's on-screen rectangle and returns the first
     * window index that contains the point, or -1. Bounds are strict, so a point on an edge
     * misses. Example: a window at (100, 200) of size 300x200 contains (250, 300) because 100 <
     * 250 < 400 and 200 < 300 < 400, but not (100, 300).
     */
    @Override
    public int getPlayerIndexAt(int x, int y) {
        if (this.playbackController == null) {
            return -1;
        }

        // Reused for every window; getLocationOnScreen writes x into element 0 and y into element
        // 1.
        int[] offset = new int[2];

        for (int windowIndex = 0; windowIndex < ScreenMetrics.maxWindows; ++windowIndex) {
            PlayerWindow window = this.playbackController.getWindow(windowIndex);
            // In full screen only the selected window can be hit, so hidden windows behind it are
            // never reported.
            if (window != null && (!this.playbackController.isFullScreen() || window.getSelectState())) {
                window.getLocationOnScreen(offset);
                int windowX = offset[0];
                int windowY = offset[1];
                if (windowX < x && windowX + window.getWidth() > x &&
                        windowY < y && windowY + window.getHeight() > y) {
                    return windowIndex;
                }
            }
        }

        return -1;
    }

    /**
     * Accepts x strictly between 0 and the controller width, and y strictly between topOffset and
     * the controller height. Example: with width 1080, height 800 and topOffset 100, (500, 50) is
     * rejected and (500, 150) is accepted.
     */
    @Override
    public boolean isPointInPlayerArea(int x, int y) {
        int[] offset = new int[2];
        this.playbackController.getLocationOnScreen(offset);

        return x > 0 && this.playbackController.getWidth() > x &&
                this.topOffset < y &&
                this.playbackController.getHeight() > y;
    }

    /**
     * Handles a device coming back online. It may first grow a single matching window into a split
     * layout, forwards any pending face event, refreshes player indexes from the device, and then
     * restarts the search and no-data timer on each window bound to that address. It does nothing
     * before ready is set or when no listener exists.
     */
    @Override
    public void onDeviceConnected(String serverAddress) {
        if (!ready) {
            return;
        }
        if (this.playbackController == null || panelListener == null) {
            return;
        }

        DeviceManager deviceManager = ScreenMetrics.deviceManager;
        DeviceInfo deviceInfo = deviceManager.getDeviceInfo(serverAddress, true);
        if (deviceInfo == null) return;

        // 获取播放器数量
        int playerCount = this.playbackController.getSplitMode();
        PlayerWindow firstPlayer = this.playbackController.getWindow(0);
        if (null != firstPlayer) {
            // Only a single window that belongs to this device and matches the stored
            // PlayerConstants id and index triggers the expansion; playerCount is overwritten so
            // the index refresh below covers the new windows.
            if (playerCount == 1 && firstPlayer.getServerAddress().equals(serverAddress)) {
                if (firstPlayer.getPlayerID().equals(PlayerConstants.playerId) && firstPlayer.getPlayerIndex() == PlayerConstants.playerIndex) {
                    playerCount = this.resolveStep(deviceInfo.maxChannels);
                    playbackController.setSplitMode(playerCount, false);
                    for (int index = 0; index < playerCount; index++) {
                        // Channels are fetched as index + 1, so window 0 takes the name of device
                        // channel 1.
                        channelState.channelNames.add(deviceInfo.serverClient.getChannel(index + 1).getName());
                    }
                    playFromTime(this.playbackTime);
                }
            }
            // 添加人脸事件处理
            if (null != firstPlayer.getFaceMessageInfo()) {
                boolean add;
                // Only "FaceMatch" and "vfd" events reach the listener, but the face info is
                // cleared either way, so each event is reported at most once.
                if ((firstPlayer.getFaceMessageInfo().type.equals("FaceMatch")) || firstPlayer.getFaceMessageInfo().type.equals("vfd")) {
                    add = true;
                } else {
                    add = false;
                }
                if (add) {
                    if (panelListener != null) {
                        panelListener.onFaceMessage(firstPlayer.getFaceMessageInfo());
                    }
                }
                firstPlayer.setFaceMessageInfo(null);
            }
        }
        // 按设备通道更新播放索引
        for (int windowIndex = 0; windowIndex < playerCount; windowIndex++) {
            PlayerWindow window = this.playbackController.getWindow(windowIndex);
            if (window.getServerAddress() != null) {
                if (window.getServerAddress().equals(serverAddress)) {
                    int iCurrentPlayerIndex = deviceInfo.serverClient.getChannelIndex(CaptureFrame.toGuid(window.getPlayerID()));
                    // A lookup result of 0 keeps the window's existing player index.
                    if (iCurrentPlayerIndex != 0) {
                        window.setPlayerIndex(iCurrentPlayerIndex);
                    }
                }
            }
        }
        // 获取当前分割模式
        int splitMode = this.playbackController.getSplitMode();
        boolean isFullScreen = this.playbackController.isFullScreen();
        // Full screen or a single split means only the selected window is restarted.
        int loopCount = (isFullScreen || splitMode == 1) ? 1 : splitMode;
        PlayerWindow window;
        if (isFullScreen || splitMode == 1) {
            window = this.playbackController.getSelectedWindow();
            if (window == null) {
                return;
            }
            int playerIndex = window.getPlayerIndex();
            if (playerIndex < 0) return;

            // 如果是重连的播放通道 则重新播放
            if (window.getServerAddress() != null && window.getServerAddress().equals(serverAddress)) {
                window.setServerClient(deviceInfo.serverClient);
                int streamId = ScreenMetrics.getStreamId();
                window.setEventMode(streamId);
                // When no channels are counted and screenMode is 1, the openChannel step for
                // server type 10 is skipped.
                boolean preCodeFirst = this.channelCount == 0 && ScreenMetrics.screenMode == 1;
                if (!preCodeFirst) {
                    if (deviceInfo.serverClient.getServerType() == 10) {
                        deviceInfo.serverClient.openChannel(playerIndex);
                    }
                }
                // The search window starts at the window's subState and ends 86399 later.
                this.sendSearchRequest(deviceInfo.serverClient, deviceInfo.deviceType, playerIndex, window.getSubState(), window.getSubState() + 86399, streamId, window.getEventType());
                // Started after the request so a stalled stream can be detected.
                window.startNoDataTimer();
                if (channelSelector != null && window.getSelectState() == true) {
                    this.channelSelector.refreshChannelViews(false, this.getSelectChannelIndex());
                }
                if (panelListener != null) {
                    panelListener.onChannelState(channelState);
                }
            }
        } else {
            for (int windowIndex = 0; windowIndex < loopCount; windowIndex++) {
                window = this.playbackController.getWindow(windowIndex);
                if (null != window) {
                    int playerIndex = window.getPlayerIndex();
                    if (playerIndex < 0) continue;

                    // 如果是重连的播放通道 则重新播放
                    if (window.getServerAddress() != null && window.getServerAddress().equals(serverAddress)) {
                        window.setServerClient(deviceInfo.serverClient);
                        int streamId = ScreenMetrics.getStreamId();
                        window.setEventMode(streamId);
                        // This branch only runs when splitMode is not 1, so this flag is false and
                        // type 10 servers always get openChannel here.
                        boolean preCodeFirst = splitMode == 1 && channelCount == 0 && ScreenMetrics.screenMode == 1;
                        if (!preCodeFirst && deviceInfo.serverClient.getServerType() == 10) {
                            deviceInfo.serverClient.openChannel(playerIndex);
                        }
                        sendSearchRequest(deviceInfo.serverClient, deviceInfo.deviceType, playerIndex, window.getSubState(), window.getSubState() + 86399, streamId, window.getEventType());
                        window.startNoDataTimer();
                        if (channelSelector != null && window.getSelectState() == true) {
                            this.channelSelector.refreshChannelViews(false, this.getSelectChannelIndex());
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a device result code into handler work so the UI reacts on the handler's thread. Code
     * 7 sends 4875; codes from 4096 up to 4096 plus the channel count send 5380 with the channel
     * offset in arg1; 12295 posts refreshRenderModes; 12300 sends 5381; 12302 sends 5634; any
     * other code is ignored. Example: code 4099 with 8 channels gives arg1 3.
     */
    @Override
    public void onDeviceEvent(final ServerClient serverClient, int resultCode) {
        final String serverAddress;
        int maxChannels = 0;

        if (serverClient != null) {
            maxChannels = serverClient.getChannelCount();
            serverAddress = serverClient.getServerAddress();
        } else {
            // A null client leaves maxChannels at 0, which makes the 4096 range empty, and still
            // gives the lambda a final non-null address.
            serverAddress = "";
        }
        Message message;
        if (resultCode == 7) {
            this.handler.sendEmptyMessage(4875);
        } else
        if (resultCode >= 4096 && resultCode < maxChannels + 4096) {
            message = this.handler.obtainMessage();
            message.what = 5380;
            message.arg1 = resultCode - 4096;
            message.obj = serverAddress;
            this.handler.sendMessage(message);
        } else
        if (resultCode == 12295) {
            this.handler.post(() -> refreshRenderModes(serverAddress, false));
        } else
        if (resultCode == 12300) {
            message = this.handler.obtainMessage();
            message.what = 5381;
            message.arg1 = 0;
            message.obj = serverAddress;
            this.handler.sendMessage(message);
        }
        else
        if (resultCode == 12302) {
            message = this.handler.obtainMessage();
            message.what = 5634;
            this.handler.sendMessage(message);
        }
    }

    @Override
    public void onPlaybackStatus(final String serverAddress, int subReq, int loginId) {
        if (this.playbackController == null) {
            return;
        }
        int loopCount = this.playbackController.getSplitMode();
        boolean isFullScreen = this.playbackController.isFullScreen();
        for (int windowIndex = 0; windowIndex < loopCount; windowIndex++) {
            // In full screen or single mode every iteration examines the same selected window.
            PlayerWindow window = (isFullScreen || loopCount == 1) ? this.playbackController.getSelectedWindow() : this.playbackController.getWindow(windowIndex);
            if (window == null) continue;
            if (subReq > 1000) {
                if (this.cloudDialog != null) {
                    // The segment is searched between the window's subState plus its play offset
                    // and its subState plus its end time.
                    long[] record = this.cloudDialog.findSegment(window.getSubState() + window.getPlayTimeOffset(), window.getSubState() + window.getPlaybackEndTime());
                    if (record != null) {
                        this.stopAllPlayersInternal();
                        this.cloudDialog.reset();
                        this.requestThumbnail((int) record[0], (int) record[1]);
                    }
                }
                return;
            }
            if (window.getServerAddress() != null && window.getServerAddress().equals(serverAddress)) {
                if (window.getPlayerIndex() == subReq) {
                    ServerClient client = window.getServerClient();
                    if (client != null && (loginId <= 0 || loginId == window.getEventMode())) {
                        boolean audioState = window.getAudioState();
                        int subState = window.getSubState();
                        // Type 7 servers have their queued decode data dropped before the stop
                        // command.
                        if (client.getServerType() == 7) window.clearDecodeQueue();
                        // Passing false stops the stream; the stop-then-start pair in
                        // onWindowSelected shows true is the start form.
                        sendPlayCommand(client, subReq, audioState, subState, subState + 86399, false, window.getEventMode(), window.getPreCodeStream(), window.getEventType());
                        if (window.getRecordState()) window.toggleRecord();
                        if (window.getAudioState()) window.setAudioState(false);
                        // 4884 is sent only for the selected window; 4885 carries the window
                        // itself in obj.
                        if (window.getSelectState()) this.handler.sendEmptyMessage(4884);
                        Message refreshMsg = this.handler.obtainMessage();
                        refreshMsg.obj = window;
                        refreshMsg.what = 4885;
                        this.handler.sendMessage(refreshMsg);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Parses count fixed-size entries from payload starting at offset, choosing the entry format
     * by server type: CaptureRecord for types 6, 9 and 7, Alarm for type 10. idx is the last
     * record index plus one, or the channel of the first alarm. An empty result sends 4867 with
     * the device's pending message when an entry index is still waiting for this address. Any
     * exception is printed and swallowed, so bad data never propagates to the caller.
     */
    @Override
    public void onDeviceData(final ServerClient client, byte[] payload, int offset, int count) {
        if (client == null || payload == null) return;
        try {
            ArrayList<CaptureRecord> records;
            int idx;
            if (client.getServerType() == 6 || client.getServerType() == 9) {
                records = new ArrayList<>();
                idx = 0;
                for (int i = 0; i < count; ++i) {
                    CaptureRecord segment = CaptureRecord.parse(payload, offset);
                    // Example: records with indexes 4, 5 and 6 leave idx at 7.
                    idx = segment.index + 1;
                    records.add(segment);
                    // Each entry advances by a fixed size, so count 0 yields an empty list and the
                    // 4867 path.
                    offset += CaptureRecord.size();
                }
                if (records.size() == 0) {
                    int clientIndex = this.takeEntryIndex(client.getServerAddress());
                    if (clientIndex == -1) return;
                    DeviceInfo deviceInfo = ScreenMetrics.deviceManager.getDeviceInfoByClient(client);
                    if (deviceInfo == null) return;
                    Message m = this.handler.obtainMessage();
                    m.what = 4867;
                    m.obj = deviceInfo.pendingMessage;
                    m.arg1 = clientIndex;
                    this.handler.sendMessage(m);
                    return;
                }
                this.removeEntry(client.getServerAddress(), idx);
                this.applyRecordSegments(client, records);
            } else if (client.getServerType() == 10) {
                ArrayList<Alarm> events = new ArrayList<>();
                idx = 0;
                for (int i = 0; i < count; ++i) {
                    Alarm event = Alarm.parse(payload, offset);
                    if (idx == 0) {
                        // The lookup is retried on each alarm until it returns a nonzero channel.
                        idx = client.getChannelIndex(event.header.type);
                    }
                    events.add(event);
                    offset += Alarm.size();
                }
                if (events.size() == 0) {
                    int clientIndex = this.takeEntryIndex(client.getServerAddress());
                    if (clientIndex == -1) return;
                    DeviceInfo deviceInfo = ScreenMetrics.deviceManager.getDeviceInfoByClient(client);
                    if (deviceInfo == null) return;
                    // Only the type 10 path stops the thumbnail when no alarms arrive.
                    stopThumbnail();
                    Message m = this.handler.obtainMessage();
                    m.what = 4867;
                    m.obj = deviceInfo.pendingMessage;
                    m.arg1 = clientIndex;
                    this.handler.sendMessage(m);
                    return;
                }
                // Alarms are applied only when removeEntry reports a matching pending entry; the
                // record paths apply their segments regardless.
                if (this.removeEntry(client.getServerAddress(), idx)) {
                    this.applyEventSegments(client, events);
                }
            } else if (client.getServerType() == 7) {
                records = new ArrayList<>();
                idx = 0;
                for (int i = 0; i < count; ++i) {
                    CaptureRecord segment = CaptureRecord.parse(payload, offset);
                    idx = segment.index + 1;
                    records.add(segment);
                    offset += CaptureRecord.size();
                }
                if (records.size() == 0) {
                    int clientIndex = this.takeEntryIndex(client.getServerAddress());
                    if (clientIndex == -1) return;
                    DeviceInfo deviceInfo = ScreenMetrics.deviceManager.getDeviceInfoByClient(client);
                    if (deviceInfo == null) return;
                    Message m = this.handler.obtainMessage();
                    m.what = 4867;
                    m.obj = deviceInfo.pendingMessage;
                    m.arg1 = clientIndex;
                    this.handler.sendMessage(m);
                    return;
                }
                this.removeEntry(client.getServerAddress(), idx);
                // Type 7 differs from types 6 and 9 only in using applyRecordSegmentsDirect.
                this.applyRecordSegmentsDirect(client, records);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRulesReceived(final String serverAddress, int eventType, String headerData, byte[] bodyData, int bodyLen) {
        if (eventType == 4141) {
            try {
                String json = new String(bodyData, "UTF-8");
                this.alarmList = CaptureEntry.parseList(json);
                // Iterating from the end keeps the remaining indexes valid while entries are
                // removed.
                for (int i = this.alarmList.size() - 1; i >= 0; --i) {
                    if (!this.alarmList.get(i).selected) {
                        this.alarmList.remove(i);
                    }
                }
                this.handler.sendEmptyMessage(5378);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses how restartPlayers reassigns channels for the chosen device. When the layout is a
     * single split, or all windows show exactly one device, and the selected window already shows
     * the chosen device, channels continue from the current ones; otherwise they restart from
     * channel 1. applyChanges picks the direction.
     */
    @Override
    public void toggleStream(boolean applyChanges) {
        if (this.channelSelector == null || this.playbackController == null) return;
        PlayerWindow selectedWindow = this.playbackController.getSelectedWindow();
        if (selectedWindow == null) return;
        DeviceInfo selectedDevice = this.channelSelector.getCurChooseDevice();
        if (selectedDevice == null) return;

        boolean isFullScreen = true;
        if (this.playbackController.getSplitMode() != 1) {
            ArrayList<DeviceInfo> players = this.playbackController.getPlayerDevice();
            if (players == null || players.size() != 1) {
                isFullScreen = false;
            }
        }
        if (isFullScreen) {
            if (selectedDevice.serverAddress.equals(selectedWindow.getServerAddress())) {
                this.restartPlayers(false, selectedDevice, applyChanges);
            } else {
                this.restartPlayers(true, selectedDevice, applyChanges);
            }
        } else {
            this.restartPlayers(true, selectedDevice, applyChanges);
        }
    }

    /**
     * Stops and releases every window, keeps the selected window's play time, then fills windows
     * with consecutive device channels in the given direction, wrapping at the ends. Only device
     * types 6 and 10 are accepted. Example: 8 channels, 4 windows, forward from max index 8 gives
     * channels 1, 2, 3, 4; backward from min index 1 gives 8, 7, 6, 5. forceNextChannel starts
     * forward from 0, giving channels 1 through 4.
     */
    private void restartPlayers(final boolean forceNextChannel, DeviceInfo deviceInfo, boolean forward) {
        if (deviceInfo == null || this.playbackController == null) return;
        if (deviceInfo.deviceType != 6 && deviceInfo.deviceType != 10) return;

        int startChannel = forward ? this.playbackController.getMaxPlayerIndex() : this.playbackController.getMinPlayerIndex();
        int playerCount = this.playbackController.getSplitMode();
        int currentTime = 0;
        for (int windowIndex = 0; windowIndex < playerCount; windowIndex++) {
            PlayerWindow window = this.playbackController.getWindow(windowIndex);
            // With one split the selected window is used for every slot.
            if (playerCount == 1) window = this.playbackController.getSelectedWindow();
            if (window == null) continue;
            int playerIndex = window.getPlayerIndex();
            ServerClient client = window.getServerClient();
            if (playerIndex != -1 && client != null) {
                if (window.getRecordState()) window.toggleRecord();
                if (window.getAudioState()) window.setAudioState(false);
                if (window.getSelectState()) {
                    if (this.operationView != null) {
                        this.operationView.setAudioState(0);
                    }
                    if (this.captureController != null) {
                        this.captureController.setItemState(2, false);
                    }
                }
                // The play time is divided by 1000000 before it is used as a search start.
                long playTime = window.getPlayTime() / 1000000L;
                if (window.getSelectState()) currentTime = (int) playTime;
                sendPlayCommand(client, playerIndex, window.getAudioState(), window.getSubState(), window.getSubState() + 86399, false, window.getEventMode(), window.getPreCodeStream(), window.getEventType());
            }
            this.playbackController.releaseWindow(window);
        }
        // With no play time from a selected window, the calendar date is converted from
        // milliseconds to seconds.
        if (currentTime == 0 && this.calendar != null) {
            currentTime = (int) (this.calendar.getDate().getTime() / 1000L);
        }

        this.updateButtonStates();
        int startIndex = startChannel;
        int maxChannel = deviceInfo.maxChannels;
        if (forceNextChannel) {
            forward = true;
            startIndex = 0;
        }
        // Never plays more channels than the device has; 3 channels on a 4-split fill three
        // windows.
        int channelsToPlay = maxChannel >= playerCount ? playerCount : maxChannel;
        int channelIterator = startIndex;
        int slotIndex = 0;
        // windowIndex only counts iterations; slotIndex picks the window and channelIterator picks
        // the channel.
        for (int windowIndex = startIndex; windowIndex < startIndex + channelsToPlay; windowIndex++) {
            PlayerWindow window = this.playbackController.getWindow(slotIndex);
            if (playerCount == 1) window = this.playbackController.getSelectedWindow();
            if (window == null) continue;
            // 按方向切换通道, 超出范围时循环
            channelIterator += forward ? 1 : -1;
            if (channelIterator > maxChannel) channelIterator = 1;
            else if (channelIterator <= 0) channelIterator = maxChannel;

            window.setPlayBackState(true);
            lastEventType = 4608;
            window.setDeviceMode(4608);
            isPaused = true;
            window.setPlayBackState(true);
            ServerClient client = deviceInfo.serverClient;
            this.setupPlayer(window, client, channelIterator);
            int streamId = ScreenMetrics.getStreamId();
            window.setEventMode(streamId);
            // The precode stream is used only when one channel plays, channelCount is 1 and
            // screenMode is 1.
            boolean preCodeFirst = channelsToPlay == 1 && this.channelCount == 1 && ScreenMetrics.screenMode == 1;
            window.setPreCodeStream(preCodeFirst);
            int serverType = 0;
            if (client != null) serverType = client.getServerType();
            this.sendSearchRequest(client, serverType, channelIterator, currentTime, currentTime + 86399, streamId, window.getEventType());
            window.startNoDataTimer();
            slotIndex++;
        }
        if (this.channelSelector != null) {
            this.channelSelector.refreshChannelViews(false, this.getSelectChannelIndex());
        }
    }

    /**
     * Raises overlay children so later calls end up on top, with the banner raised last. Layout is
     * refreshed only while the calendar is hidden, the calendar panel is raised only while shown,
     * and anchorView is raised only while alarmPanel is invisible.
     */
    @Override
    public void bringPanelsToFront() {
        if (!this.calendarShown) {
            this.updateLayout();
        }
        // 播放区域保持在底层, 其余面板按状态置顶
        for (int i = 0; i < this.overlayView.getChildCount(); i++) {
            View child = this.overlayView.getChildAt(i);
            if (child != this.playbackController) {
                if (child == this.calendarPanel) {
                    if (this.calendarShown) {
                        child.bringToFront();
                    }
                } else if (child == this.anchorView) {
                    if (this.alarmPanel.getVisibility() == View.INVISIBLE) {
                        child.bringToFront();
                    }
                } else {
                    child.bringToFront();
                }
            }
        }
        if (this.bannerView != null) {
            this.bannerView.bringToFront();
        }
    }

    @Override
    public void refreshSelection() {
        if (this.channelSelector != null) {
            this.channelSelector.refreshChannelViews(false, this.getSelectChannelIndex());
        }
        if (this.playbackController != null) {
            this.refreshWindowState(this.playbackController.getSelectedWindow());
        }
    }

    @Override
    public void updateDeviceName(String serverAddress, String name) {
        if (serverAddress == null || this.playbackController == null) return;
        // Comparing from serverAddress lets windows with no address be skipped without a null
        // check.
        for (int windowIndex = 0; windowIndex < this.playbackController.getSplitMode(); windowIndex++) {
            PlayerWindow window = this.playbackController.getWindow(windowIndex);
            if (window != null && serverAddress.equals(window.getServerAddress())) {
                window.setDeviceName(name);
            }
        }
    }

    @Override
    public void onWindowSelected(PlayerWindow window) {
        if (this.playbackController == null) return;
        int playerCount = this.playbackController.getSplitMode();
        if (playerCount == 1) {
            if (window != null && window.getServerClient() != null) {
                if (this.cloudDialog == null) {
                    this.cloudDialog = new PlaybackControl(getContext());
                }
                this.cloudDialog.setCallback(this);
                this.cloudDialog.setServerClient(window.getServerClient());
                this.cloudDialog.setChannel(window.getPlayerIndex());
            }
            this.stopThumbnail();
            this.requestThumbnail(0, 0);
        } else {
            this.stopThumbnail();
        }
        boolean preCodeFirst;
        if (playerCount == 1 && ScreenMetrics.screenMode == 1) {
            preCodeFirst = this.channelCount == 1;
        } else {
            preCodeFirst = false;
        }
        if (window == null) return;
        this.playbackController.getSelectedWindow();
        ServerClient client = window.getServerClient();
        if (client == null) return;
        int playerIndex = window.getPlayerIndex();
        if (playerIndex == -1) return;

        // 码流设置变化时, 停止后按新码流重新播放
        boolean preCodeStream = window.getPreCodeStream();
        // For type 10 servers, openChannel is called only when the stream choice actually differs,
        // because the && stops at the first false operand.
        if (preCodeStream != preCodeFirst && client.getServerType() == 10 && client.openChannel(playerIndex)) {
            int playTime = (int) (window.getPlayTime() / 1000000L);
            // A play time of 0 falls back to subState, so a window that has not played starts at
            // its day start.
            int startTime = playTime == 0 ? window.getSubState() : playTime;
            ServerClient currentClient = window.getServerClient();
            boolean audioState = window.getAudioState();
            int eventMode = window.getEventMode();
            int eventType = window.getEventType();
            int endTime = startTime + 86399;
            this.sendPlayCommand(currentClient, playerIndex, audioState, startTime, endTime, false, eventMode, preCodeStream, eventType);
            // The first command stops the old stream choice and the second starts the new one over
            // the same range.
            this.sendPlayCommand(window.getServerClient(), playerIndex, window.getAudioState(), startTime, endTime, true, window.getEventMode(), preCodeFirst, window.getEventType());
            window.startNoDataTimer();
            int playerState = window.getPlayerState();
            // States 4610 and 4611 are reapplied after the restart through sendTimeSearch with
            // true and false respectively.
            if (playerState == 4610) {
                this.sendTimeSearch(client, playerIndex, true, 9, window.getEventMode(), startTime, startTime);
            } else if (playerState == 4611) {
                this.sendTimeSearch(client, playerIndex, false, 9, window.getEventMode(), startTime, startTime);
            }
            window.setPreCodeStream(preCodeFirst);
        }
        // Hardware decoding needs a single split, a resolution at or above the threshold, a
        // nonzero render model, and either server type 6 or 9 or a failed openChannel.
        if (playerCount == 1 && window.getResolutionLevel() >= WindowEventListener.Resolution.threshold
                && ((client.getServerType() == 6 || client.getServerType() == 9
                || !client.openChannel(window.getPlayerIndex())) && window.getRenderModel() != 0)) {
            window.startHardware();
            window.setHardwareDecode(true);
        }
        if (this.channelSelector != null) {
            this.channelSelector.refreshChannelViews(false, this.getSelectChannelIndex());
        }
        this.refreshRenderModes(window.getServerAddress(), true);
        this.applyWindowState(window);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        if (this.sidePanel != null && this.sidePanel.getVisibility() == View.VISIBLE) {
            this.sidePanel.onBack();
        }
        this.playbackController.setTipEnabled(true);
    }

    /**
     * When ready, sends a stop command from the current play time to each affected window, ends
     * recording, turns audio off and resets the related controls. Before ready it only sets
     * paused.
     */
    private void pausePlayback() {
        if (this.playbackController == null) return;
        if (this.ready) {
            int playerCount = this.playbackController.getSplitMode();
            boolean isFullScreen = this.playbackController.isFullScreen();
            for (int windowIndex = 0; windowIndex < ((isFullScreen || playerCount == 1) ? 1 : playerCount); windowIndex++) {
                PlayerWindow window = (isFullScreen || playerCount == 1) ? this.playbackController.getSelectedWindow() : this.playbackController.getWindow(windowIndex);
                if (window == null) continue;
                int playerIndex = window.getPlayerIndex();
                if (playerIndex == -1) continue;
                if (window.getSelectState()) {
                    if (this.captureController != null) {
                        this.captureController.setItemState(2, false);
                    }
                    if (window.getAudioState() && this.operationView != null) {
                        this.operationView.setAudioState(0);
                    }
                }
                if (window.getRecordState()) window.toggleRecord();
                // Captured before audio is switched off, so the stop command and the channel
                // command see the previous audio state.
                boolean audioState = window.getAudioState();
                this.sendPlayCommand(window.getServerClient(), playerIndex, audioState, (int) (window.getPlayTime() / 1000000L), window.getSubState() + 86399, false, window.getEventMode(), window.getPreCodeStream(), window.getEventType());
                ServerClient client = window.getServerClient();
                if (audioState && client != null) {
                    // Types 10 and 7 also get a channel command with false when audio was on; type
                    // 7 additionally drops its decode queue.
                    if (client.getServerType() == 10 || client.getServerType() == 7) {
                        client.sendChannelCommand(window.getPlayerIndex(), false, 0, 0);
                    }
                    if (client.getServerType() == 7) {
                        window.clearDecodeQueue();
                    }
                }
                window.setAudioState(false);
            }
        } else {
            this.paused = true;
        }
    }

    /**
     * When ready, sends a start command to each affected window from its play time, or from
     * subState when no time exists yet, and reapplies states 4610 and 4611 through sendTimeSearch.
     * Before ready it only clears paused. Example: subState 1000 and play time 0 play from 1000 to
     * 87399.
     */
    private void resumePlayback() {
        if (this.playbackController == null)
            return;
        if (this.ready) {
            int loopCount = this.playbackController.getSplitMode();
            boolean isFullScreen = this.playbackController.isFullScreen();
            for (int windowIndex = 0; windowIndex < ((isFullScreen || loopCount == 1) ? 1 : loopCount); windowIndex++) {
                PlayerWindow window = (isFullScreen || loopCount == 1) ? this.playbackController.getSelectedWindow() : this.playbackController.getWindow(windowIndex);
                if (window == null) continue;
                int playerIndex = window.getPlayerIndex();
                if (playerIndex == -1) continue;
                ServerClient client = window.getServerClient();
                if (client == null) continue;
                // Hardware decoding is restarted for windows that are recording.
                if (window.isRecording()) window.startHardware();
                int playTime = (int) (window.getPlayTime() / 1000000L);
                int subState = window.getSubState();
                boolean audioState = window.getAudioState();
                if (playTime == 0) playTime = subState;
                this.lastEventType = window.getPlayerState();
                if (this.lastEventType == 4610) {
                    this.sendPlayCommand(client, playerIndex, audioState, playTime, subState + 86399, true, window.getEventMode(), window.getPreCodeStream(), window.getEventType());
                    this.sendTimeSearch(client, playerIndex, true, 9, window.getEventMode(), playTime, subState + 86399);
                } else if (this.lastEventType == 4611) {
                    if (client.getServerType() == 10) {
                        // In state 4611 type 10 servers get the range from subState up to the play
                        // time, while other types play from the play time forward.
                        this.sendPlayCommand(client, playerIndex, audioState, subState, playTime, true, window.getEventMode(), window.getPreCodeStream(), window.getEventType());
                    } else {
                        this.sendPlayCommand(client, playerIndex, audioState, playTime, subState + 86399, true, window.getEventMode(), window.getPreCodeStream(), window.getEventType());
                    }
                    this.sendTimeSearch(client, playerIndex, false, 9, window.getEventMode(), playTime, subState + 86399);
                } else {
                    this.sendPlayCommand(client, playerIndex, audioState, playTime, subState + 86399, true, window.getEventMode(), window.getPreCodeStream(), window.getEventType());
                }
                window.startNoDataTimer();
            }
        } else {
            this.paused = false;
        }
    }

    /**
     * Holds one frame's index, channel, timestamp, bitmap, raw bytes and size, with zero and null
     * defaults.
     */
    public static class FrameInfo {
        public int index = 0;
        public int channel = 0;
        public long timestamp = 0;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int width = 0;
        public int height = 0;
    }
}
