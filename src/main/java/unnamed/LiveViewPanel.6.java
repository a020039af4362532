/*
 * Live-view screen that opens device channels into video windows, answers stream-encode replies
 * from servers and dispatches UI operation codes. handleVideoEncodeReply parses a header plus a
 * run of capture-config records, sorts the usable records by frame height and stores them on the
 * matching VideoView. It then sends one config back through applyEncodeInfo when several windows
 * are shown, or through adjustStreamEncoding when a single window is shown. Both senders pick a
 * bitrate with getBitrateForResolution and pickSupportedBitrate and send a header-plus-record
 * packet with sendEncodeConfig. Reply outcomes reach the UI as message 1011 on uiHandler, and
 * playerManager is checked for null before use throughout.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;
import com.beldevo.skin.SelectImageView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener,
        VideoCallback, LiveViewCallback, PlaybackView.PlaybackListener, ChannelCallback,
        ChannelSelector.ServerListCallback, ChannelListener2, ChannelCallback2, ControlCallback {

    private int titleBarHeight;
    private int bottomBarHeight;
    AlarmOutView channelListHolder;
    private SelectImageView audioButton2;
    private SelectImageView alarmButton;
    private SelectImageView landEyeButton;
    private SelectImageView hardwareIcon;
    private SelectImageView landColorButton;
    private SelectImageView audioIcon;
    private ToolbarIcons captureBar;
    private int currentGroupIndex;
    final int actionAlarm;
    final int actionRecord;
    final int actionCapture;
    final int actionTalk;
    final int actionSnapshot;
    final int actionPlayback;
    final int actionLock;
    final int actionSettings;
    AbsoluteLayout topBar;
    boolean isTalkOpen;
    boolean isRecordingAndUnfinished;
    private AbsoluteLayout controlPanel;
    private ArrayList<ChannelGroup> channelGroups;
    private DeviceInfo currentDevice;
    private int currentChannelIndex;
    TimerTask refreshTimerTask;
    TimerTask hideTimerTask;
    Timer refreshTimer;
    /**
     * Record flagged extraFlag == 1 and enabled, taken from the latest non-protocol-10 encode
     * reply; such records never enter the per-view option list.
     */
    CaptureConfigPacket enabledExtraEncodeInfo;
    /**
     * Counterpart of enabledExtraEncodeInfo for extraFlag == 1 records that arrive with enable !=
     * 1.
     */
    CaptureConfigPacket disabledExtraEncodeInfo;
    private Context appContext;
    /**
     * Reset to 0 after a single-window reply triggers adjustStreamEncoding with option index 0.
     */
    private int currentRateIndex;
    private int currentRateMode;
    private PlaybackListAdapter channelListAdapter;
    final int maxVisibleChannels;
    final int maxChannelSlots;
    final int defaultGroupTag;
    /**
     * Owns the video windows; nearly every method returns early when it is null.
     */
    private LiveVideoLayout playerManager;
    private int editGroupIndex;
    private AbsoluteLayout controlLayout;
    /**
     * Receives cruise and preset data in onAudioVideoData when the matching data types arrive.
     */
    private PtzPanel gestureHandler;
    private boolean autoConnect;
    private int autoChannel;
    ServerClient client;
    private ChannelSelector channelSelector;
    /**
     * Receives result and timer messages; 1011 carries a Boolean in obj telling whether an encode
     * reply produced usable options.
     */
    Handler uiHandler;

    /**
     * Posts message 1025 through uiHandler, so the handling runs on the handler's thread whatever
     * thread runs this task.
     */
    public class DelayedMessage1025Task implements Runnable {
        @Override
        public void run() {uiHandler.sendEmptyMessage(1025);}
    }

    /**
     * Posts message 1022 through uiHandler in the same way as DelayedMessage1025Task.
     */
    public class ClearTask implements Runnable {
        @Override
        public void run() {uiHandler.sendEmptyMessage(1022);}
    }

    @Override
    public void onAudioVideoData(int audioVideoType, byte[] data, int len) {
        // Type 0x1003 refreshes the cruise list and 0x1002 the preset list; any other type is
        // ignored.
        if (audioVideoType == 0x1003) {
            if (currentDevice != null && currentDevice.connection != null) {
                if (gestureHandler != null)
                    gestureHandler.setCruiseData(currentDevice.connection.getCruiseData());
            }
        } else if (audioVideoType == 0x1002) {
            if (currentDevice != null && currentDevice.connection != null) {
                if (gestureHandler != null)
                    gestureHandler.setPresetData(currentDevice.connection.getPresetData());
            }
        }
    }

    /**
     * Opens the next or previous page of channels, or the first page when isSinglePlay is true, of
     * the device at serverAddress. goPre true pages forward from the highest playing channel;
     * false pages back from the lowest.
     */
    void switchDeviceChannels(boolean isSinglePlay, String serverAddress,
                              boolean goPre) {
        if (channelSelector == null)
            return;
        if (playerManager == null)
            return;

        int displayCount = playerManager.getWindowCount();
        DeviceInfo dInfo = GlobalData.deviceManager
                .findDevice(serverAddress, true);
        if (dInfo == null)
            return;

        int nVal = -1;
        if (goPre) {
            nVal = playerManager.getMaxPlayingChannel();
        } else {
            nVal = playerManager.getMinPlayingChannel();
        }

        int playCount = playerManager.getPlayChsCount();
        // Paging is refused when the device has no more channels than are already playing, since
        // every channel would be on screen.
        if (!isSinglePlay && dInfo.channelCount <= playCount) {
            showToast(getContext(), getResources()
                    .getString(com.seldefen.network.R.string.LiveView_Device_All_Playing));
            return;
        }
        // Players are refreshed before any openChannel call, and reloadPlayers runs only after all
        // channels are opened.
        refreshAllPlayers(false);
        if (!isSinglePlay) {
            ArrayList<Integer> chlArray = new ArrayList<Integer>();
            int i = 0;
            // Wrap around when the next channel falls outside the device's range
            int nStart = nVal + (goPre ? 1 : -1);
            // Example with 8 channels and 4 windows: paging forward from channel 8 gives nStart 9,
            // so nVal becomes 0 and the loop collects 1 to 4. Paging back from channel 1 gives
            // nStart 0, so nVal becomes 9 and the loop collects 8, 7, 6, 5.
            if (nStart > dInfo.channelCount)
                nVal = 0;
            else if (nStart <= 0) {
                nVal = dInfo.channelCount + 1;
            }
            while (i < displayCount) {
                nVal += goPre ? 1 : -1;
                // The loop stops at the first channel outside 1..channelCount. From channel 6
                // forward only 7 and 8 are collected, so only two windows are opened.
                if (nVal <= dInfo.channelCount && nVal > 0) {
                    chlArray.add(nVal);
                } else {
                    break;
                }
                i++;
            }
            for (i = 0; i < chlArray.size(); ++i) {
                // Backward pages are collected in descending order and read from the end, so
                // windows still receive channels in ascending order, for example 5, 6, 7, 8.
                int chIndex = goPre ? chlArray.get(i) : chlArray.get(chlArray
                        .size() - 1 - i);
                // With one window the selected view is reused; otherwise window i gets the i-th
                // channel.
                VideoView vv = displayCount == 1 ? playerManager.getSelectedView()
                        : playerManager.getVideoView(i);
                if (vv != null) {
                    playerManager.openChannel(dInfo.serverAddress,
                            dInfo.connection, chIndex, vv, dInfo.serverPort);
                }
            }
        } else {
            // Single play opens channels 1..min(channelCount, displayCount) in window order.
            int playCnt = dInfo.channelCount >= displayCount ? displayCount
                    : dInfo.channelCount;
            for (int i = 0; i < playCnt; i++) {
                VideoView vv = displayCount == 1 ? playerManager.getSelectedView()
                        : playerManager.getVideoView(i);
                if (vv != null) {
                    playerManager.openChannel(dInfo.serverAddress,
                            dInfo.connection, i + 1, vv, dInfo.serverPort);
                }
            }
        }
        reloadPlayers();
        channelSelector.refreshSelection(false, getSelectChannelIndex());
    }

    @Override
    public void handleVideoEncodeReply(byte[] data, int dataLen, int packetSize,
                                       ServerClient serverClient) {
        // Replies with packetSize 1 or 2 are ignored without any UI message.
        if ((packetSize == 1)
                || (packetSize == 2)) {
            return;
        }
        if (playerManager == null) {
            return;
        }
        if ((data == null) || (dataLen == 0)) {
            return;
        }
        try {
            ArrayList<CaptureConfigPacket> config = new ArrayList<CaptureConfigPacket>();
            PacketInfo pInfo;

            if (serverClient.getProtocolType() == 10) {
                // Protocol 10 derives the record count from dataLen. Trailing bytes shorter than
                // one record are dropped by the integer division.
                int size = (dataLen - PacketInfo.getSize())
                        / CaptureConfigPacket.size();
                pInfo = PacketInfo.parse(data, 0);
                for (int i = 0; i < size; i++) {
                    CaptureConfigPacket c = CaptureConfigPacket.fromBytes(data, PacketInfo.getSize()
                            + CaptureConfigPacket.size() * i);
                    config.add(c);
                }
                // With no records, the view's option list is cleared and message 1011 with false
                // reports the failure.
                if (config.size() == 0) {
                    VideoView vv = playerManager.findVideoView(
                            serverClient.serverAddress, pInfo.sessionId);
                    if (vv != null) {
                        vv.setVideoEncodeInfoList(null);
                    }
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = false;
                    msg.what = 1011;
                    uiHandler.sendMessage(msg);
                    return;
                }

            } else {
                int offset = PacketInfo.getSize();
                int size = CaptureConfigPacket.size();
                // This branch counts records from data.length rather than dataLen.
                int count = (data.length - offset) / size;
                pInfo = PacketInfo.parse(data, 0);
                // Sequence 0 is treated as an empty reply. The view is looked up as sessionId + 1
                // because these protocols number views one above the session id.
                if (pInfo.sequence == 0) {
                    VideoView vv = playerManager.findVideoView(
                            serverClient.serverAddress, pInfo.sessionId + 1);
                    if (vv != null) {
                        vv.setVideoEncodeInfoList(null);
                    }
                    Message msg = uiHandler.obtainMessage();
                    msg.obj = false;
                    msg.what = 1011;
                    uiHandler.sendMessage(msg);
                    return;
                }
                for (int i = 0; i < count; i++) {
                    CaptureConfigPacket c = CaptureConfigPacket.fromBytes(data, offset);
                    offset += size;
                    // extraFlag records are held aside in the two fields; of the others, only
                    // those with enable == 1 become selectable options.
                    if (c.extraFlag == 1) {
                        if (c.enable == 1) {
                            enabledExtraEncodeInfo = c;
                        } else {
                            disabledExtraEncodeInfo = c;
                        }
                    } else {
                        if (c.enable == 1) {
                            config.add(c);
                        }
                    }
                }
            }
            // Sort the encode options by the height part of their resolution
            try {
                // Pairwise swap sort, ascending by height. For "1280X720" the index of X is 4, so
                // the substring from 5 parses to 720. A resolution that fails to parse throws, and
                // the catch leaves the list as sorted so far.
                for (int i = 0; i < config.size(); ++i) {
                    for (int j = i + 1; j < config.size(); ++j) {
                        CaptureConfigPacket m = config.get(i);
                        CaptureConfigPacket n = config.get(j);
                        if ((m != null) && (n != null)) {
                            byte[] bm = trimNullBytes(m.resolution);
                            String str1 = new String(bm).trim().toUpperCase();
                            int top = str1.indexOf("X") + 1;
                            int tm = Integer.valueOf(str1.substring(top,
                                    str1.length()));
                            byte[] bn = trimNullBytes(n.resolution);
                            String str2 = new String(bn).trim().toUpperCase();
                            int at = str2.indexOf("X") + 1;
                            int tn = Integer.valueOf(str2.substring(at,
                                    str2.length()));
                            if (tn < tm) {
                                config.set(i, n);
                                config.set(j, m);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int sessionId = pInfo.sessionId;
            // The view's index is sessionId itself for protocol 10 and sessionId + 1 otherwise,
            // matching the lookups above.
            if (serverClient.getProtocolType() == 10) {
                sessionId = pInfo.sessionId + 0;
            } else {
                sessionId = pInfo.sessionId + 1;
            }

            VideoView vv = playerManager.findVideoView(
                    serverClient.serverAddress, sessionId);
            if (null == vv) {
                return;
            }
            vv.setVideoEncodeInfoList(config);

            if (playerManager != null) {
                // In multi-window layouts the first (lowest-height) option is applied at once and
                // the method returns without sending message 1011.
                if (playerManager.getWindowCount() != 1) {
                    if (!config.isEmpty())
                        applyEncodeInfo(vv.getVideoEncodeInfoList().get(0),
                                pInfo.sessionId, serverClient);
                    return;
                }
            }


            if (!GlobalData.skipEncodeAdjust) {
                // Converts to the zero-based index that adjustStreamEncoding compares with the
                // selected view's playerIndex - 1.
                int curentIndex = serverClient.getProtocolType() == 10 ? pInfo.sessionId - 1
                        : pInfo.sessionId;
                adjustStreamEncoding(serverClient.serverAddress, curentIndex,
                        0, true);
                currentRateIndex = 0;
            }
            Message msg = uiHandler.obtainMessage();
            msg.obj = true;
            msg.what = 1011;
            uiHandler.sendMessage(msg);
        } catch (IOException e) {
            Log.i("LiveViewLayout",
                    "liveview.ReplyChannelVideoIncode 2 " + e.toString());
        }

    }

    /**
     * Builds and sends one encode config for the view of session curentIndex, tuning frame rate to
     * GlobalData.cpuLevel and bitrate to the resolution and screen index. On success it records
     * the applied values on config and passes config to the view.
     */
    private void applyEncodeInfo(CaptureConfigPacket config, int curentIndex, ServerClient client) {
        if (client == null) {
            return;
        }
        if (playerManager == null) {
            return;
        }
        int protocolType = client.getProtocolType();
        int assumIndex;
        // Protocol 10 uses the session id as the view index; other protocols use it plus one.
        if (protocolType == 10) {
            assumIndex = curentIndex;
        } else {
            assumIndex = curentIndex + 1;
        }

        VideoView vv = playerManager.findVideoView(
                client.getAddress(), assumIndex);
        if (vv == null) {
            return;
        }

        int chScreenIndex = 0;
        if (protocolType == 10) {
            // Protocol 10 takes the screen index from the record; other protocols use the view's
            // own value.
            chScreenIndex = config.screenIndexes[0];
        } else {
            chScreenIndex = vv.getScreenIndex();
        }

        byte[] data = new byte[PacketInfo.getSize() + CaptureConfigPacket.size()];

        PacketInfo pInfo = new PacketInfo();

        CaptureConfigPacket c = new CaptureConfigPacket();
        c.enable = config.enable;
        System.arraycopy(config.resolution, 0, c.resolution, 0, c.resolution.length);
        System.arraycopy(config.bitrates, 0, c.bitrates, 0, c.bitrates.length);
        if (protocolType == 6) {
            c.streamIndex = curentIndex < vv.getLocalChannelCount() ? 2 : 1;
        } else {
            c.streamIndex = 1;
        }

        // A quality of 0 is sent as 1.
        c.quality = config.quality == 0 ? 1 : config.quality;

        c.extraFlag = config.extraFlag;
        System.arraycopy(config.screenIndexes, 0, c.screenIndexes, 0, c.screenIndexes.length);

        byte[] r = trimNullBytes(config.resolution);
        String str = new String(r).trim().toUpperCase();
        int bitRate = getBitrateForResolution(str);

        int rRate = 30;
        // Frame-rate rule: cpuLevel 4 halves the record's rate, for example 25 to 12, and above 4
        // quarters it. Lower levels use 15, which the check below caps at the record's frameRate.
        if (GlobalData.cpuLevel == 4) {
            rRate = config.frameRate / 2;
            if (bitRate == 256) {
                bitRate = 128;
            }
            // At cpuLevel 4 with screen index 1 the bitrate is forced to 128, which the step-down
            // switch below leaves unchanged.
            if (chScreenIndex == 1) {
                bitRate = 128;
            }
        } else {
            if (GlobalData.cpuLevel > 4) {
                rRate = config.frameRate / 4;
                if (bitRate == 256) {
                    bitRate = 128;
                }
            } else {
                rRate = 15;
            }
        }
        if (chScreenIndex == 1) {
            // Screen index 1 steps each tier down one level, for example 704X576 maps to 384 and
            // then to 256.
            switch (bitRate) {
                case 384:
                    bitRate = 256;
                    break;
                case 512:
                    bitRate = 384;
                    break;
                case 768:
                    bitRate = 512;
                    break;
                case 1536:
                    bitRate = 1024;
                    break;
            }
        }
        // The desired rate is matched against the record's list; see pickSupportedBitrate for how
        // a missing value is replaced.
        int bRate = pickSupportedBitrate(bitRate, config.bitrates);
        if (rRate > config.frameRate) {
            rRate = config.frameRate;
        }

        // A network quality of 0 forces 3 frames per second. Every path is then capped at 30.
        if (GlobalData.networkQuality == 0) {
            rRate = 3;
        }
        if (rRate > 30) {
            rRate = 30;
        }
        // The streamIndex sent is the one chosen here from the view's device type. Device type 6
        // uses 2 for indexes below the local channel count.
        if (vv.getDeviceType() == 6) {
            c.streamIndex = curentIndex < vv.getLocalChannelCount() ? 2 : 1;
        } else {
            c.streamIndex = 1;
        }
        c.frameRate = rRate;
        c.bitrates[0] = bRate;

        pInfo.sessionId = curentIndex;
        // The header's sequence field carries the byte length of the single record that follows.
        pInfo.sequence = CaptureConfigPacket
                .size();
        try {
            System.arraycopy(pInfo.toBytes(), 0, data, 0,
                    PacketInfo.getSize());
            System.arraycopy(c.toBytes(), 0, data,
                    PacketInfo.getSize(), CaptureConfigPacket.size());
            // The server is addressed with curentIndex - 1, one below the session id written in
            // the header.
            client.sendEncodeConfig(curentIndex - 1, data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Applied values are stored only after sendEncodeConfig returns; an IOException leaves
        // config and the view unchanged.
        config.appliedFrameRate = rRate;
        config.appliedBitrate = bRate;
        if (playerManager == null) {
            return;
        }
        vv.setDownloadInfo(config, true);
    }


    /**
     * Sends the encode option at encode_index for the selected view. It returns silently unless
     * the option exists, the view's server address equals strUniqueID, playerIndex - 1 equals
     * curentIndex and GlobalData.skipEncodeAdjust is false.
     */
    private void adjustStreamEncoding(String strUniqueID, int curentIndex,
                                      int encode_index, boolean isInitQuery) throws IOException {
        if (playerManager == null)
            return;
        VideoView vv = playerManager.getSelectedView();
        if (vv == null) {
            return;
        }
        ArrayList<CaptureConfigPacket> subConfig = vv.getVideoEncodeInfoList();
        if ((subConfig == null) || (subConfig.size() <= encode_index)
                || (encode_index < 0)) {
            return;
        }
        ServerClient serverClient = vv.getServerClient();
        if (serverClient == null) {
            return;
        }
        if (!strUniqueID
                .equals(serverClient.getAddress())) {
            return;
        }
        if (vv.getPlayerIndex() - 1 != curentIndex) {
            return;
        }

        if (GlobalData.skipEncodeAdjust) {
            return;
        }

        CaptureConfigPacket search = subConfig.get(encode_index);
        int screenIndex = 1;
        if (serverClient.getProtocolType() == 10) {
            screenIndex = (int) search.screenIndexes[0];
        } else {
            screenIndex = vv.getScreenIndex();
        }

        byte[] data = new byte[PacketInfo.getSize() + CaptureConfigPacket.size()];
        // The record's own frame rate is used here with no CPU scaling. Network quality 0 forces
        // 3, and 30 is the cap.
        int rRate = search.frameRate;
        if (GlobalData.networkQuality == 0) {
            rRate = 3;
        }
        if (rRate > 30) {
            rRate = 30;
        }

        byte[] r = trimNullBytes(search.resolution);
        String str = new String(r).toUpperCase();
        int biteRate = getBitrateForResolution(str);
        // Same one-tier step-down for screen index 1 as applyEncodeInfo, except that 256 also
        // drops to 128. The if chain cannot cascade: 384 becomes 256 and the earlier 256 check has
        // already passed.
        if (screenIndex == 1) {
            if (biteRate == 256) {
                biteRate = 128;
            }
            if (biteRate == 384) {
                biteRate = 256;
            }
            if (biteRate == 512) {
                biteRate = 384;
            }
            if (biteRate == 768) {
                biteRate = 512;
            }
            if (biteRate == 1536) {
                biteRate = 1024;
            }
        }

        int bbb = pickSupportedBitrate(biteRate, search.bitrates);

        int nCurentIndex = vv.getPlayerIndex() - 1;
        CaptureConfigPacket c = new CaptureConfigPacket();
        c.enable = search.enable;
        System.arraycopy(search.resolution, 0, c.resolution, 0, c.resolution.length);
        System.arraycopy(search.bitrates, 0, c.bitrates, 0, c.bitrates.length);
        c.frameRate = rRate;
        c.bitrates[0] = bbb;
        c.quality = search.quality == 0 ? 1 : search.quality;
        int streamIndex = 1;
        // For device type 6 the chosen stream index is also written back onto the stored option,
        // not only onto the copy that is sent.
        if (vv.getDeviceType() == 6) {
            if (nCurentIndex < vv.getLocalChannelCount()) {
                streamIndex = 2;
            }
            search.streamIndex = streamIndex;
        }
        c.streamIndex = streamIndex;
        System.arraycopy(search.screenIndexes, 0, c.screenIndexes, 0, c.screenIndexes.length);

        PacketInfo pInfo = new PacketInfo();
        pInfo.sessionId = nCurentIndex;
        pInfo.sequence = CaptureConfigPacket.size();

        System.arraycopy(pInfo.toBytes(), 0, data, 0,
                PacketInfo.getSize());
        System.arraycopy(c.toBytes(), 0, data, PacketInfo.getSize(),
                CaptureConfigPacket.size());
        // Unlike applyEncodeInfo, the server index here is playerIndex - 1 with no further offset,
        // and an IOException reaches the caller.
        serverClient.sendEncodeConfig(nCurentIndex, data);
        search.appliedFrameRate = rRate;
        search.appliedBitrate = bbb;

        vv.setDownloadInfo(search, false);
    }

    /**
     * Maps a WIDTHxHEIGHT string with an uppercase X to a base bitrate tier of 256, 384, 512 or
     * 768. Unknown resolutions fall back to 256. None of the matched strings returns 1536, so
     * callers' 1536 branches are only reached through other values.
     */
    private int getBitrateForResolution(String resolution) {
        resolution = resolution.trim();
        if (resolution.equals("352X288") || resolution.equals("352X240")
                || resolution.equals("320X240") || resolution.equals("192X144")
                || resolution.equals("176X144")) {
            return 256;
        } else if (resolution.equals("704X576") || resolution.equals("704X480")
                || resolution.equals("640X480") || resolution.equals("640X360")) {
            return 384;
        } else if (resolution.equals("1280X720") || resolution.equals("1280X1024")
                || resolution.equals("1280X960")) {
            return 512;
        } else if (resolution.equals("1920X1080")) {
            return 768;
        }
        return 256;
    }

    /**
     * Returns desiredBitrate when it is listed, otherwise the first listed value larger than it,
     * in array order. For 256 with {128, 512, 384} the result is 512. If nothing is larger, or the
     * list is null, desiredBitrate is returned unchanged.
     */
    private int pickSupportedBitrate(int desiredBitrate, int[] supported) {
        if (supported == null)
            return desiredBitrate;
        int numBit = supported.length;
        for (int j = 0; j < numBit; j++) {
            if (desiredBitrate == supported[j]) {
                return desiredBitrate;
            }
        }
        for (int j = 0; j < numBit; j++) {
            if (supported[j] > desiredBitrate) {
                return supported[j];
            }
        }
        return desiredBitrate;
    }

    @Override
    public void onStatusChanged(int type, int status) {
        if (playerManager != null)
            playerManager.updateStatus(type, status);
    }

    /**
     * Dispatches UI operation codes after the base class has handled the same code; codes not
     * listed here do nothing more.
     */
    @Override
    public void onOperation(int action) {
        super.onOperation(action);
        switch (action) {
            case 0:
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri
                        .parse(GlobalData.linkUrl));
                appContext.startActivity(intent);
                break;
            case 3:
                GlobalData.leaveLiveView = true;
                openGroupPage();
                break;
            case 4096:
                // When playerManager is null the work is deferred by setting needRefresh;
                // otherwise the selected view's client is rebound and its record state refreshed.
                GlobalData.leaveLiveView = true;
                if (playerManager == null) {
                    GlobalData.needRefresh = true;
                    break;
                }
                VideoView displayVideoView = playerManager.getSelectedView();
                if (displayVideoView != null) {
                    ServerClient selectSC = displayVideoView.getServerClient();
                    playerManager.bindServerClient(selectSC, displayVideoView);
                    updateRecordViewState(displayVideoView);
                }
                break;
            case 6:
                // Renames the group at editGroupIndex. An invalid name shows a tip and a duplicate
                // name shows a warning. The group is saved and the list rebuilt only when the name
                // actually changes, and both name and displayName get the new text.
                if (isGroupNameInvalid()) {
                    showToast(getContext(), getResources().getString(
                            com.seldefen.network.R.string.Edit_Fav_Group_View_Tip4));
                    ToastUtil.dismiss();
                    break;
                }
                if (isGroupNameExist()) {
                    showToast(getContext(), getResources().getString(
                            com.seldefen.network.R.string.LiveView_Favorite_Group_Exist));
                } else {
                    ChannelGroup cg = channelGroups
                            .get(editGroupIndex);
                    if (!cg.name
                            .equals(getGroupNameInput())) {
                        cg.name = cg.displayName = getGroupNameInput();
                        GlobalData.deviceManager
                                .saveGroups();
                        buildRateList(currentRateMode);
                        channelListAdapter
                                .notifyDataSetChanged();
                    }
                    ToastUtil.dismiss();
                }
                break;
            case 7:
                if (channelListHolder != null)
                    channelListHolder.onOperation(action);
                break;
            case 65560:
                GlobalData.needRefresh = true;
                setDisplayChannelCount(currentChannelIndex);
                if (channelSelector != null)
                    channelSelector.refreshSelection(false, getSelectChannelIndex());
                break;
            case 65568:
                // Replays the current favorite group only when the index is within channelGroups.
                if (!ListUtil.isEmpty(channelGroups) && currentGroupIndex < channelGroups.size()) {
                    playFavoriteGroup(channelGroups.get(currentGroupIndex).groupId);
                }
                break;
            case 36865:
            case 36866:
            case 65537:
            case 65538:
            case 65539:
            case 65540:
            case 65541:
            case 65542:
            case 65543:
            case 65544:
            case 65545:
            case 65546:
            case 65547:
                GlobalData.needRefresh = true;
                break;
            // Tears down live view. Talk is toggled only when it is open and a client exists, then
            // all players stop and are released. The selector is collapsed and the current server
            // address cleared before the controls are reset for the current orientation.
            case 65550:
                refreshAllPlayers(false);
                if (isTalkOpen && client != null) {
                    toggleTalk(client,
                            autoConnect, autoChannel);
                }
                if (playerManager != null) {
                    playerManager.stopAllPlayers();
                    playerManager.releasePlayers();

                }

                if (channelSelector != null)
                    channelSelector.setExpanded(false);
                GlobalData.currentServerAddress = "";

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (controlPanel != null
                            && controlPanel.getVisibility() == View.VISIBLE)
                        showControls();
                    setAlarmVisiable(View.INVISIBLE);
                } else {
                    if (controlLayout != null
                            && controlLayout.getVisibility() == View.VISIBLE)
                        showButtons(false, false, false, false, false,
                                false, true, false);
                }
                break;
            default:
                break;
        }
    }
}
