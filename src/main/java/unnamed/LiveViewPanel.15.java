/*
 * Hosts the live channel players and swaps them for a full-screen playback panel. startLive
 * removes any earlier playback panel and fixes the screen metrics when the device is not in
 * portrait. It then lays a new PlaybackPanel over rootLayout, and on dismiss that panel is removed
 * and resumeLive("", 2) is called. stopAllChannels stops every player at once, then after 50 ms on
 * uiHandler pushes the device list to the device manager and unbinds each bound player. The nested
 * runnables post messages 1022 and 1025 to uiHandler.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener, VideoCallback, LiveViewCallback, PlaybackView.PlaybackListener, ChannelCallback, ServerListView.ServerListCallback, DeviceCallback, ChannelCallback2, ControlCallback {
    public MainViewActivity mainActivity;
    AbsoluteLayout rootLayout;
    long lastActionTime;
    ArrayList<Integer> channelIndexes;
    private boolean portrait;
    Handler uiHandler;
    int currentFrame;
    MediaPlayer mediaPlayer;
    PageController channelListHolder;
    private PlayerManager playerManager;
    boolean controlsHidden;
    PageController controlPanel;
    private PlaybackPanel dialogView;
    AbsoluteLayout channelLayout;
    private AbsoluteLayout controlLayout;
    private AbsoluteLayout leftLayout;
    private PtzController gestureHandler;
    /**
     * Holds the task that posts message 1025; it is typed as the nested class below.
     */
    private DelayedMessage1025Task hideRunnable;
    private AbsoluteLayout audioLayout;
    private TextView titleText2;
    private ToolbarIcons captureBar;
    /**
     * Plays the selected player's channel in a new PlaybackPanel, starting at index; the channel
     * data comes from the device whose address matches the selected player's server address.
     */
    private void startLive(int index) {
        this.mainActivity.setViewMode(1);
        this.mainActivity.hideMainMenu();
        // Drops the previous panel first so that rootLayout never holds two playback panels and
        // dialogView always points at the one on screen.
        if (this.dialogView != null) {
            this.dialogView.removeAllViews();
            this.rootLayout.removeView(this.dialogView);
            this.dialogView = null;
        }
        ChannelPlayer channelPlayer = this.playerManager.getSelectedPlayer();
        ChannelInfo2 info = ScreenMetrics.deviceManager.findDevice(channelPlayer.getServerAddress(), true);
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT.
        this.portrait = getResources().getConfiguration().orientation == 1;
        if (!this.portrait) {
            ScreenMetrics.updateScreenSize(getContext());
            // XOR swap that leaves the smaller size in screenWidth: for 1920x1080, w becomes
            // 1920^1080, h becomes w^1080 = 1920, and w becomes w^1920 = 1080.
            if (ScreenMetrics.screenWidth > ScreenMetrics.screenHeight) {
                ScreenMetrics.screenWidth ^= ScreenMetrics.screenHeight;
                ScreenMetrics.screenHeight = ScreenMetrics.screenWidth ^ ScreenMetrics.screenHeight;
                ScreenMetrics.screenWidth ^= ScreenMetrics.screenHeight;
            }
        }
        if (this.mainActivity != null && !this.portrait) {
            this.mainActivity.enterLandscape();
        }
        this.dialogView = new PlaybackPanel(getContext(), this.mainActivity);
        // Sizes the panel to the whole screen at origin 0,0, using the metrics possibly swapped
        // above.
        layoutView(this.dialogView, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
        this.rootLayout.addView(this.dialogView);
        // 0 is View.VISIBLE; isLiveViewVisible depends on this visibility together with dialogView
        // being non-null.
        this.dialogView.setVisibility(0);
        this.dialogView.bringToFront();
        this.dialogView.setChannel(info.id, info.name, channelPlayer.getPlayerIndex());
        this.dialogView.setCallBack(new PlaybackPanel.Callback() {
            @Override
            public void onDismiss() {
                LiveViewPanel.this.dialogView.removeAllViews();
                LiveViewPanel.this.rootLayout.removeView(LiveViewPanel.this.dialogView);
                LiveViewPanel.this.dialogView = null;
                LiveViewPanel.this.resumeLive("", 2);
                // Only in live-view mode is view mode 4 restored and the main menu shown again.
                if (ScreenMetrics.liveViewMode) {
                    LiveViewPanel.this.mainActivity.setViewMode(4);
                    LiveViewPanel.this.mainActivity.showMainMenu();
                }
            }
        });
        // The callback is attached before start, so the panel already has a dismiss handler when
        // playback begins.
        this.dialogView.start(index);
    }
    /**
     * Hides the audio control (8 is View.GONE) and shows it again only when the selected player's
     * server client reports audio for that player's index; a null anywhere in the chain leaves it
     * hidden.
     */
    private void refreshAudioButton() {
        if (this.audioLayout == null) {
            return;
        }
        this.audioLayout.setVisibility(8);
        if (this.playerManager == null) {
            return;
        }
        ChannelPlayer channelPlayer = this.playerManager.getSelectedPlayer();
        if (channelPlayer == null) {
            return;
        }
        if (channelPlayer.getServerClient() == null) {
            return;
        }
        if (channelPlayer.getServerClient().supportsAudio(channelPlayer.getPlayerIndex())) {
            this.audioLayout.setVisibility(0);
        }
    }
    public boolean isLiveViewVisible() {
        return this.dialogView != null && this.dialogView.getVisibility() == 0;
    }
    /**
     * Stops players in two phases: they are stopped and refreshed right away, and the per-player
     * cleanup runs 50 ms later on uiHandler.
     */
    private void stopAllChannels() {
        if (this.playerManager != null) {
            this.playerManager.stopAllPlayers();
        }
        refreshAllPlayers(true);
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LiveViewPanel.this.playerManager != null) {
                    int n = LiveViewPanel.this.playerManager.getPlayerCount();
                    // Passes the current player count along with the device list, so the device
                    // manager is updated before any player loses its binding.
                    ArrayList<ChannelInfo2> list = LiveViewPanel.this.getDeviceListByAddress("");
                    ScreenMetrics.prepareDeviceList(list);
                    ScreenMetrics.deviceManager.updateDevices(list, n);
                    int playerCount = LiveViewPanel.this.playerManager.getPlayerCount();
                    for (int i = 0; i < playerCount; i++) {
                        ChannelPlayer channelPlayer = LiveViewPanel.this.playerManager.getPlayer(i);
                        // An index of -1 marks a player with no channel, so unbound players are
                        // skipped; a second run leaves already-cleared players untouched.
                        if (channelPlayer != null && channelPlayer.getPlayerIndex() > -1) {
                            channelPlayer.cancelNoDataTimer();
                            channelPlayer.setServerAddress("");
                            channelPlayer.setServerName("");
                            // The index is read before setPlayerIndex(-1) overwrites it, so it can
                            // be restored as the pre-play index after reset.
                            int prePlayIndex = channelPlayer.getPlayerIndex();
                            channelPlayer.setPlayerIndex(-1);
                            channelPlayer.reset();
                            // This records the index the player held before setPlayerIndex(-1).
                            channelPlayer.setPrePlayIndex(prePlayIndex);
                            channelPlayer.stopHardware();
                            channelPlayer.hideAlertIcon();
                            channelPlayer.setActive(false);
                            channelPlayer.setCanPtzShow(false);
                            channelPlayer.setCanColorShow(false);
                            channelPlayer.relayout();
                        }
                    }
                }
            }
        }, 50L);
    }
    /**
     * Forwards the flag to every player through the manager; nothing happens while playerManager
     * is null.
     */
    public void setPtzEnabled(boolean z) {
        if (this.playerManager != null) {
            this.playerManager.setPtzEnabled(z);
        }
    }
    /**
     * The callbacks from here on are required by the implemented interfaces, but this panel takes
     * no action on them.
     */
    @Override
    public void onRecordToggled(boolean z) {
    }
    public void hideMenu() {
    }
    @Override
    public void onStreamEvent(ChannelPlayer channelPlayer, int event, long time) {
    }
    @Override
    public void onLayoutChanged() {
    }
    @Override
    public void onRefresh() {
    }
    @Override
    public void onMessage(String message) {
    }
    @Override
    public void onAudioToggled(boolean z) {
    }
    @Override
    public void onReady() {
    }
    @Override
    public void onClose() {
    }
    @Override
    public void onIndexChanged(int newIndex) {
    }
    @Override
    public void onStreamChanged(ChannelPlayer channelPlayer) {
    }
    @Override
    public void onChannelEvent(int channelIndex, int event, String message, int param2, int param3) {
    }
    @Override
    public void onFrameData(int channelIndex, byte[] data, int length) {
    }
    @Override
    public void onSnapshotData(byte[] data, int length) {
    }
    @Override
    public void onStop() {
    }
    @Override
    public void onItemDeleted() {
    }
    /**
     * Being final, each of these fields must be assigned exactly once in every constructor of the
     * class.
     */
    final int landscapeWidth;
    final int cellCount;
    final int iconWidthA;
    final int ptzStepD;
    final int ptzStepE;
    final int actionSettings;
    final int iconWidthB;
    final int gridPadding;
    final int actionTalk;
    final int actionAlarm;
    final int actionPlayback;
    final int screenWidth;
    final int actionRecord;
    final int gridMarginU;
    final int gridMarginR;
    final int actionSnapshot;
    final int actionCapture;
    final int menuOffsetBase;
    final int gridMarginV;
    final int cmdUpgrade;
    final int cmdStreamInfo;
    final int cmdAlarmInfo;
    /**
     * Posts message 1022 to uiHandler, so the work runs on the handler's thread whatever thread
     * runs this task.
     */
    public class ClearTask implements Runnable {
        @Override
        public void run() {
            LiveViewPanel.this.uiHandler.sendEmptyMessage(1022);
        }
    }
    /**
     * Posts message 1025 in the same way; an instance is kept in hideRunnable.
     */
    public class DelayedMessage1025Task implements Runnable {
        @Override
        public void run() {
            LiveViewPanel.this.uiHandler.sendEmptyMessage(1025);
        }
    }
}
