package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.network.FileManagerActivity;
import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.TestActivity;
import com.beldevo.skin.SelectImageView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;

/**
 * One object serves as the callback for PlayerManager, ServerListViewLayout, the device clients,
 * the bottom bars' SelectImageView buttons and ToolbarIcons, so most interface methods below only
 * forward to the page's own methods.
 */
@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener, VideoCallback, LiveViewCallback, ChannelCallback,ServerListViewLayout.ServerListCallback,DeviceCallback,ChannelCallback2,ControlCallback, ToolbarIcons.ItemCallback, ServerNotifier {

	/**
	 * The landscape bottom bar, created once by setupLandBottomBar near the end of the
	 * constructor; it is null before that, which is why the methods check it.
	 */
	private AbsoluteLayout bottomPanel;

	/**
	 * Posted by showControls with a 10 s delay as autoHideRunnable; it sends message 1022, so
	 * hideControls runs through the handler on the main looper.
	 */
	public class ClearTask implements Runnable{
		@Override
		public void run() {
			LiveViewPanel.this.uiHandler.sendEmptyMessage(1022);
		}
	}
	
	/**
	 * Posted as hideRunnable with a 5 s delay after the overlay button row is shown; message 1025
	 * makes the handler call hideVideoButtons(true). cancelAutoHide removes it, so each new show
	 * restarts the delay instead of stacking timers.
	 */
	public class DelayedMessage1025Task implements Runnable{
		@Override
		public void run() {
			LiveViewPanel.this.uiHandler.sendEmptyMessage(1025);
		}
	}

	/**
	 * The isLeft argument of the talk that is open: true for talk to one channel (autoChannel),
	 * false for talk to the whole device; reset to false when talk stops.
	 */
	private boolean autoConnect;

	/**
	 * Channel of the open talk, 0 once it stops; toggleTalk compares it with a new request to
	 * decide whether to reopen.
	 */
	private int autoChannel;

	/**
	 * Live colour panel inside alarmLayout; it gets device colours through forwardPlaybackCommand
	 * while alarmLayout is visible.
	 */
	private LiveColorView controlPanel2;

	/**
	 * Image and lens settings inside overlayView; fed by forwardPlaybackCommand, onClientData and
	 * dispatchPacket while overlayView is visible.
	 */
	private ColorConfigView colorAdjustView;

	/**
	 * Layer holding colorAdjustView; its visibility is what the code treats as the settings being
	 * open.
	 */
	private BaseView overlayView;

	/**
	 * Alarm output list shown in channelPopup; refreshed from alarmList when message 0x10010
	 * arrives and emptied whenever the popup closes.
	 */
	AlarmOutView channelListHolder;

	/**
	 * Checked only for visibility: while it shows, toolbar action 2 goes to it and applyPlayMode
	 * mode 2 returns at once.
	 */
	private TalkControlView dialogView;

	/**
	 * Page sizes are scaled in the constructor from a 640-wide, 1136-high design grid; cellGap is
	 * the width times Dimens.spacingUnit over 640, and gridPadding is twice that.
	 */
	final int cellGap;

	final int gridPadding;

	final int toolbarHeight;

	final int toolbarWidth;

	/**
	 * Side of a button icon; with iconSize on both sides it makes one cell of the overlay button
	 * row, buttonSize + 2 * iconSize.
	 */
	final int buttonSize;

	/**
	 * Margin around each overlay button, scaled from the width. addMenuItem declares a local
	 * iconSize that hides this field, which is why it writes this.iconSize there.
	 */
	final int iconSize;

	/**
	 * Not final: onOrientationChanged recomputes it, from the width in landscape and from the
	 * height in portrait, before either layout pass runs.
	 */
	int titleHeight;

	/**
	 * The overlay button row at the top right, seven cells wide; showButtons places its visible
	 * cells and hideVideoButtons hides them.
	 */
	AbsoluteLayout controlLayout;

	/**
	 * Set to true by onPause.
	 */
	public boolean fullScreenFlag;

	/**
	 * True while talk is open; only toggleTalk changes it, and popupShowing and the talk buttons'
	 * selected state copy it.
	 */
	boolean isDualScreen;

	/**
	 * True while sound is on for audioChannel on audioDevice; toggleAudioChannel keeps the three
	 * fields in step, so at most one channel's sound is on.
	 */
	boolean recordingActive;

	int audioChannel;

	/**
	 * Device whose sound is on; read when sound is switched off or moved to another channel.
	 */
	ServerClient audioDevice;

	ServerClient currentClient;

	/**
	 * Handler on the main looper; device callbacks that may arrive on other threads post here
	 * instead of touching views.
	 */
	Handler uiHandler;

	/**
	 * Moves the selected window to the next or previous channel of its own device, wrapping at the
	 * ends: with 4 channels, next from channel 4 gives 1 and previous from 1 gives 4. The device
	 * must be online and have more than one channel. The old channel's recording and stream stop
	 * before the new channel is bound and started.
	 */
	public void switchPlayer(VideoView selected, boolean next) {

		if(playerManager == null || selected == null) {
			return;
		}
		
		ServerClient client = selected.getServerClient();
		
		if(client == null) {
			return;
		}

		// The device is found by its client, so a window whose client is not in the device list
		// does nothing.
		final DeviceInfo deviceItem = ScreenMetrics.deviceManager.findDeviceByClient(client);

		if(deviceItem == null || !deviceItem.online) {
			return;
		}

		int oldPlayerIndex = selected.getPlayerIndex();

		// -1 marks a window without a channel; the user is told to pick one.
		if (oldPlayerIndex == -1) {
			showToast(getContext(),this.getResources().getString(R.string.NO_Use_Tip3));
			return;
		}

		if (deviceItem.channelCount == 1) {
			showToast(getContext(),this.getResources().getString(R.string.LiveView_Device_Only_One_Channel));
			return;
		}
		
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.hideVideoButtons(false);
		}

		int newPlayerIndex;

		// The window is released before switchChannel, which works from the client and
		// oldPlayerIndex read above rather than from the window.
		playerManager.releaseWindow(selected);

		switchChannel(selected, client, oldPlayerIndex,true);
		// A talk open to one channel is stopped: calling toggleTalk with the open talk's own
		// client, isLeft and channel closes it without opening another.
		if(this.isDualScreen&&this.autoConnect&&selected.getIPCTalkState()){
			toggleTalk(this.client,true,this.autoChannel);
		}
		if (next) {
			if (oldPlayerIndex == deviceItem.channelCount) {
				newPlayerIndex = 1;
			} else {
				newPlayerIndex = oldPlayerIndex + 1;
			}
		} else {
			if (oldPlayerIndex == 1) {
				newPlayerIndex = deviceItem.channelCount;
			} else {
				newPlayerIndex = oldPlayerIndex - 1;
			}
		}
		// bindWindow attaches device, client and channel to the window; startStream then asks the
		// device for frames, which onFrameReceived hands to PlayerManager.
		playerManager.bindWindow(deviceItem.deviceSn, client,
				newPlayerIndex, selected, deviceItem.address);
		startStream(client, selected, newPlayerIndex);
		// The cached encode lists are dropped for the new channel.
		clearVideoEncodeInfo();
		if(channelSelector != null) {
			channelSelector.updateChannelView(false);
		}
		// Switching channel leaves full screen, hides the activity toolbar and lets the screen
		// rotate again.
		if(playerManager.isFullScreen()) {
			playerManager.setFullScreen(false);
		}
		if(this.mainActivity!=null)
		{
			this.mainActivity.setToolbarShown(false);
			this.mainActivity.enableRotation();
		}
		// With the landscape bar up, showControls refreshes its buttons for the new channel and
		// restarts its hide delay.
		if(this.bottomPanel!=null&&bottomPanel.getVisibility() == View.VISIBLE) {
			showControls();
		}
	}
	
	 float[][] matrix;

	@Override
	public void handlePtzTouch(MotionEvent e) {

		if(this.channelLayout == null) {
			return;
		}

		// Acts only while the PTZ layer is showing.
		if(this.channelLayout.getVisibility() == View.INVISIBLE) {
			return;
		}
		
		if(this.playerManager == null) {
			return;
		}

		VideoView selected = playerManager.getSelectedWindow();

		if(selected == null) {
			return;
		}

		int pidx = selected.getPlayerIndex();

		if(pidx == -1) {
			return;
		}

		ServerClient client = selected.getServerClient();

		if(client == null) {
			return;
		}

		// Only device type 10 takes the point command; other types return.
		if(client.getDeviceType() != 10) {
			return;
		}

		// The channel's frame handle goes into the command as its target.
		CaptureFrame channel = client.getFrame(pidx);

		if(channel == null) {
			return;
		}

		int x = (int)e.getX();
		int y = (int)e.getY();

		int w = selected.getVideoWidth();
		int h = selected.getVideoHeight();

		// Without a decoded size the mapping would divide by zero.
		if(w == 0 || h == 0) {
			return;
		}

		int widthHalf = w / 2;
		int heightHalf = h / 2;
		
		// The view size comes from its layout params, the size the page set, not from the measured
		// size.
		int vw = selected.getLayoutParams().width;
		int vh = selected.getLayoutParams().height;

		int pan = (x * w / vw) - widthHalf;

		int tilt = heightHalf - (y * h / vh);

		// Multiplying by 1000 before dividing keeps precision in integer arithmetic.
		int pq = pan * 1000;
		int tq = tilt * 1000;

		pan = pq / widthHalf;
		tilt = tq / heightHalf;

		PtzCommand cmd = new PtzCommand();

		cmd.pan = pan;
		cmd.tilt = tilt;
		cmd.target = channel;
		cmd.mode = 1;
		cmd.speed = 0;

		try {
			// Command 2821 carries the packed PtzCommand with a fresh sequence number; a send
			// failure is only printed.
			client.sendCommand(pidx, 2821, cmd.toBytes(), PtzCommand.nextSequence());
		} catch (IOException exception) {
			exception.printStackTrace();
		}

		// The PTZ panel shows its tap animation where the finger was.
		gestureHandler.showAnimationAt(x, y);
	}

	@Override
	public void sendPtzCommand(int code) {

		if(playerManager == null) {
			return;
		}

		if (code == 0) {
			return;
		}

		if (playerManager.getSplitMode() != 1) {
			return;
		}

		if (currentDevice == null) {
			return;
		}

		if (currentDevice.client == null) {
			return;
		}
		
		if(this.playerManager.getSelectedPlayerIndex() == -1) {
			return;
		}

		// Codes 5 to 8 need hasExtendedFeature; currentDevice is non-null here, as that method
		// requires.
		if (!hasExtendedFeature() && (code == 7 || code == 8 || code == 5 || code == 6)) {
			return;
		}

		// With inverted keys each code is swapped with its partner before sending, so 1 goes out
		// as 2 and 5 as 8.
		if (ScreenMetrics.invertPtzKeys) {

			int mapped = mapPtzCode(code);
			
			sendPtzCommand2(mapped);
		} else {
			sendPtzCommand2(code);
		}
	}
	
	@Override
	public void handleZoomKey(boolean dir, boolean mode) {
		   if(dir) {
			   sendPtzCommand2(12);
		   } else {
		   sendPtzCommand2(11);
		   }
	}
	
	@Override
	public void forwardPlaybackCommand(String server, int player,
			int color, int value, boolean mode) {
		
		if(playerManager == null) {
			return;
		}
		
		final VideoView selected = playerManager.getSelectedWindow();
		
		if(selected == null) {
			return;
		}
		
		if(!selected.getServerAddress().equals(server) || selected.getPlayerIndex() != player) {
			return;
		}
		
		if(this.alarmLayout != null && this.alarmLayout.getVisibility() == View.VISIBLE) {
			this.controlPanel2.postColor(server, player, color, value, mode);
		} else if(this.overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
			this.colorAdjustView.onChannelColorChanged(server, player, color, value, mode);
		} 
	}

	private BaseView activeOverlay;

	@Override
	public void handleToolbarAction(int id, boolean state) {
		if(this.mainActivity!=null) {
			if ((this.activeOverlay != null && this.activeOverlay.getVisibility() == View.VISIBLE) || (dialogView != null && dialogView.getVisibility() == View.VISIBLE)) {
				this.mainActivity.disableRotation();
			} else {
				this.mainActivity.enableRotation();
			}
		}
		if (id == 1) {
			this.channelSelector.closeAllVideo();
			this.loadServerPlayers();
			resetLayoutState();
		} else if (id == 2) {

			if (dialogView != null && dialogView.getVisibility() == View.VISIBLE) {
				this.dialogView.handleToolbarAction(id, state);
				return;
			}

			if (!this.channelSelector.showingDevices) {
				this.channelSelector.closeAllVideo();
				this.loadServerPlayers();
			} else {
				clearSelection();
			}

			if(this.playerManager != null) {

				if(this.playerManager.getSplitMode() == 1) {
					VideoView selectedVideoView = this.playerManager.getSelectedWindow();

					// Stream type 4098 only starts hardware decoding; 4097 first stops the
					// decoder. Other types are left alone.
					if(selectedVideoView != null && selectedVideoView.getStreamType() == 4098) {
						selectedVideoView.startHardware();
					} else if(selectedVideoView != null && selectedVideoView.getStreamType() == 4097) {
						selectedVideoView.stopDecoder();
						selectedVideoView.startHardware();
					}
				}
			}
		}
	}

	/**
	 * The split count asked for while the warning for more than nine windows is up; onStart(65560)
	 * passes it back to setDisplayChannelCount.
	 */
	private int currentChannelIndex;

	/**
	 * The PTZ layer; its visibility is what the code treats as PTZ mode being on.
	 */
	AbsoluteLayout channelLayout;

	/**
	 * The page title; panels set their own name into it and put the live title back when they
	 * close.
	 */
	private TextView titleText2;

	/**
	 * Full-screen layer that holds controlPanel2. It is built by initColorAdjust, which the
	 * constructor does not call, so it stays null until the first landscape layout or
	 * releaseViews.
	 */
	private AbsoluteLayout alarmLayout;

	/**
	 * The device of the last talk started. toggleTalk sets it when talk opens and does not clear
	 * it on close, so isDualScreen tells whether it is current.
	 */
	ServerClient client;

	private PlayerManager playerManager;

	/**
	 * PTZ button cell of controlLayout; child 0 is its icon, which shows the theme colour while
	 * PTZ is on.
	 */
	private AbsoluteLayout leftLayout;

	/**
	 * Lens adjust button cell of controlLayout.
	 */
	private AbsoluteLayout colorLayout;

	public MainViewActivity mainActivity;

	private ServerListViewLayout channelSelector;

	private PtzPanel gestureHandler;

	/**
	 * The device the PTZ, colour, alarm output and talk panels act on; onWindowSelected,
	 * onDeviceSelected and refreshDeviceSelection set it.
	 */
	private DeviceInfo currentDevice;

	/**
	 * Popup holding the talk panel (bottomBar).
	 */
	private PopupWindow alertPopup;

	/**
	 * Popup holding the alarm output list.
	 */
	private PopupWindow channelPopup;

	/**
	 * Popup holding the main menu.
	 */
	private PopupWindow infoPopup;

	@Override
	public void onPause() {
		super.onPause();
		this.dismissPopups();
		if(playerManager != null) {
			playerManager.resetSelectedScale();
		}
		fullScreenFlag = true;
		if(this.uiHandler!=null){
			this.uiHandler.sendEmptyMessage(1023);
		}
	}

	public void dismissPopups() {

		if(this.channelPopup != null && this.channelPopup.isShowing()) {
			if(channelListHolder != null) {
				channelListHolder.setPanelVisible(false);
				channelListHolder.refresh(new ArrayList<CaptureEntry>());
			}
			this.channelPopup.dismiss();
		}

		if(this.infoPopup != null && this.infoPopup.isShowing()) {
			this.infoPopup.dismiss();
		}

		if(this.playerManager != null) {
			playerManager.dismissTip();
		}

		if(this.alertPopup != null && this.alertPopup.isShowing()) {
			this.alertPopup.dismiss();
		}

		if(channelSelector != null) {
			// Also ends an add-device flow left open in the lists.
			channelSelector.cancelAddDevice();
		}
	}

	/**
	 * Swaps the channels of windows 0 and 1 in the two-window split. Sound and recording states
	 * are read before anything changes, because switchChannel stops the recording and
	 * releaseWindow clears the window. Each side's channel is saved in a fresh DeviceInfo, closed
	 * and released, then bound to the opposite window and started.
	 */
	public void swapPlayerChannels() {
		VideoView firstWindow = this.playerManager.getWindow(0);
		VideoView secondWindow = this.playerManager.getWindow(1);

		boolean first = false;
		boolean second = false;

		boolean firstAudioState = firstWindow.getAudioState();
		boolean secondAudioState = secondWindow.getAudioState();

		// Recording states are carried over only while the record button is selected.
		if(this.isRecordViewSelected()) {
			first = firstWindow.getRecordState();
		}

		if(this.isRecordViewSelected()) {
			second = secondWindow.getRecordState();
		}

		if(firstWindow == null || secondWindow == null) {
			return;
		}

		DeviceInfo firstDevice = ScreenMetrics.deviceManager.findDevice(firstWindow.getServerAddress(),true);

		DeviceInfo secondDevice = ScreenMetrics.deviceManager.findDevice(secondWindow.getServerAddress(),true);

		// Both windows empty: nothing to swap.
		if(firstDevice == null && secondDevice == null) {
			return;
		}

		DeviceInfo newFirst = null;
		DeviceInfo newSecond = null;

		if(firstDevice != null) {
			newFirst = new DeviceInfo();

			newFirst.channelNo = firstWindow.getPlayerIndex();
			newFirst.deviceSn = firstDevice.deviceSn;
			newFirst.client = firstDevice.client;
			newFirst.address = firstDevice.address;

			// The first window's recording and stream stop before it is released.
			switchChannel(firstWindow, newFirst.client, newFirst.channelNo,true);

			playerManager.releaseWindow(firstWindow);
		}

		if(secondDevice != null) {
			newSecond = new DeviceInfo();

			newSecond.channelNo = secondWindow.getPlayerIndex();
			newSecond.deviceSn = secondDevice.deviceSn;
			newSecond.client = secondDevice.client;
			newSecond.address = secondDevice.address;

			switchChannel(secondWindow, newSecond.client, newSecond.channelNo,true);

			playerManager.releaseWindow(secondWindow);

			// The second window's channel now plays in the first window.
			playerManager.bindWindow(newSecond.deviceSn,newSecond.client,
					newSecond.channelNo, firstWindow, newSecond.address);

			startStream(newSecond.client, firstWindow, newSecond.channelNo);

		} else {
			// With nothing in the second window, the first ends up empty.
			playerManager.releaseWindow(firstWindow);
		}

		if(newFirst != null) {
			playerManager.bindWindow(newFirst.deviceSn,newFirst.client, 
					newFirst.channelNo, secondWindow, newFirst.address);

			startStream(newFirst.client, secondWindow, newFirst.channelNo);

		} else {
			playerManager.releaseWindow(secondWindow);
		}

		// The audio toggle runs on the window that now holds the first window's old channel.
		if(firstAudioState) {
			this.toggleAudioChannel(secondWindow.getServerClient(), secondWindow);
		}

		if(first) {
			// Recording restarts on the window that received the channel; when it is on, a key
			// frame is requested so the new file can start with one.
			secondWindow.toggleRecord();
			if(secondWindow.getRecordState()) {
				secondWindow.getServerClient().requestKeyFrame(secondWindow.getPlayerIndex());
			}
		}

		if(secondAudioState) {
			this.toggleAudioChannel(firstWindow.getServerClient(), firstWindow);
		}

		if(second) {
			firstWindow.toggleRecord();
			if(firstWindow.getRecordState()) {
				firstWindow.getServerClient().requestKeyFrame(firstWindow.getPlayerIndex());
			}
		}
		
		// The swapped windows' cached encode lists are dropped.
		clearVideoEncodeInfo();
	}

	/**
	 * Sets the split to count windows. Above nine, the user must confirm a warning once, and count
	 * waits in currentChannelIndex meanwhile. With one device (single-device mode, or exactly one
	 * device playing) the new split is refilled with consecutive channels. With several devices,
	 * shrinking keeps one window's channel and closes the rest, while growing only changes the
	 * split.
	 */
	public void setDisplayChannelCount(int count) {
		if (!ScreenMetrics.splitWarningConfirmed && count > 9) {
			String title = this.getContext().getString(R.string.Warning);
			toastUtil.showPrompt(title, 65560);
			this.currentChannelIndex = count;
			return;
		}
		// Portrait hides the overlay buttons with their slide-out animation.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.hideVideoButtons(true);
		}
		// Any PTZ mode ends: the icon and title are reset, and the PTZ layer is hidden just below.
		if(leftLayout != null) {
			if(leftLayout.getChildAt(0) != null) {
				leftLayout.getChildAt(0).setBackgroundResource(R.drawable.ptz_white_with_shadow);
				this.titleText2.setText(this.getResources().getString(R.string.LiveView_Title));
				refreshLayout();
			}
		}
		if(channelLayout != null && channelLayout.getVisibility() == View.VISIBLE) {
			channelLayout.setVisibility(View.INVISIBLE);
		}
		if(playerManager == null) {
			return;
		}
		playerManager.resetSelectedScale();
		int splitMode = playerManager.getSplitMode();
		// The split is stored before refreshToolbar applies it.
		ScreenMetrics.splitCount = count;
		ArrayList<DeviceInfo> devices = playerManager.getPlayerDevice();
		if (ScreenMetrics.deviceManager.isSingleDeviceMode() || devices.size() == 1) {
			// Single device: fill the new split with consecutive channels of that device
			int index = 0;
			DeviceInfo item = null;

			VideoView selected = playerManager.getSelectedWindow();

			// With no device playing, the first device of the list is used.
			if (devices.size() == 0) {
				item = (DeviceInfo) ScreenMetrics.deviceManager.getDevices().get(0);
			} else {
				item = ScreenMetrics.deviceManager.findDevice(devices.get(0).address,true);
			}

			if(item == null) {
				return;
			}

			// The refill starts at the selected window's channel (1 when none): playerIndex is
			// lowered by one here and raised before each bind. With 8 channels, channel 7 selected
			// and count 4, the windows get 7, 8, 1 and 2.
			int playerIndex = selected.getPlayerIndex() == -1 ? 1 : selected.getPlayerIndex();
			playerIndex = playerIndex - 1;

			// restoreSwapWindow runs before the playing devices are read and closed.
			playerManager.restoreSwapWindow();

			ArrayList<DeviceInfo> devicesNeedDestory = playerManager.getPlayerDevice();
			int devicesNeedDestoryCount = devicesNeedDestory.size();
			// Each device's channels close in one call, then every window is released.
			for (int i = 0; i < devicesNeedDestoryCount; i++) {
				DeviceInfo di = devicesNeedDestory.get(i);
				if(di == null){
					continue;
				}
				if(di!=null&&di.client!=null){
					this.closeChannel(di.client, di.playerIndexes, true);
				}
			}
			playerManager.releaseAllWindows();

			refreshToolbar(count);

			// At most count windows and at most channelCount: a 2-channel device in a 4-window
			// split fills two windows.
			if (item.channelCount > count) {
				index = count;
			} else {
				index = item.channelCount;
			}
			for (int i = 0; i < index; i++) {
				selected = playerManager.getWindow(i);
				if(selected != null) {

					playerIndex++;

					if (item.channelCount < playerIndex) {
						playerIndex = playerIndex - item.channelCount;
					}
					playerManager.bindWindow(item.deviceSn, item.client,
							playerIndex, selected, item.address);
				}
			}
			// setMenuVisible(true) stops a talk open to one channel; restoreSelectedDevice stops a
			// whole-device talk whose device no longer plays.
			this.playBoundWindows();
			this.setMenuVisible(true);
			this.restoreSelectedDevice();
		} else {
			// Shrinking the split. For one window, the selected window's channel is kept and moved
			// to window 0. For two, window 1's channel stays in window 1. For more, the windows
			// from the new count on are closed and their channels dropped.
			if (splitMode > ScreenMetrics.splitCount) {
				DeviceInfo keptSelected = null;
				DeviceInfo keptSecond = null;
				int index;
				if (ScreenMetrics.splitCount == 1) {
					VideoView selected = playerManager.getSelectedWindow();
					keptSelected = new DeviceInfo();
					keptSelected.deviceSn = selected.getServerName();
					keptSelected.client = selected.getServerClient();
					keptSelected.channelNo = selected.getPlayerIndex();
					keptSelected.address = selected.getServerAddress();
					index = 0;
				} else if (ScreenMetrics.splitCount == 2) {
					VideoView selected = playerManager.getWindow(1);
					keptSecond = new DeviceInfo();
					keptSecond.deviceSn = selected.getServerName();
					keptSecond.client = selected.getServerClient();
					keptSecond.channelNo = selected.getPlayerIndex();
					keptSecond.address = selected.getServerAddress();
					index = 1;
					playerManager.restoreSwapWindow();
				} else {
					index = ScreenMetrics.splitCount;
				}
				// Every window from index through 15 is stopped, hidden and released, including
				// windows beyond the old split.
				for (int i = index; i < 16; i++) {
					VideoView selected = playerManager.getWindow(i);
					if(selected != null) {
						if (selected.getPlayerIndex() != -1) {
							DeviceInfo item = new DeviceInfo();
							item.address = selected.getServerAddress();
							item.channelNo = selected.getPlayerIndex();
							if(selected.getServerClient()!=null) {
								switchChannel(selected, selected.getServerClient(), selected.getPlayerIndex(), true);
							}
						}
						selected.setVisibility(View.INVISIBLE);
						playerManager.releaseWindow(selected);
					}
				}
				refreshToolbar(count);
				// The kept channel is rebound and restarted after the split has changed.
				if (ScreenMetrics.splitCount == 1 && keptSelected != null) {
					playerManager.bindWindow(keptSelected.deviceSn, keptSelected.client,
							keptSelected.channelNo, playerManager.getWindow(0),
							keptSelected.address);
					startStream(keptSelected.client, playerManager.getWindow(0),
							keptSelected.channelNo);
				} else if (ScreenMetrics.splitCount == 2 && keptSecond != null) {

					playerManager.bindWindow(keptSecond.deviceSn, keptSecond.client,
							keptSecond.channelNo, playerManager.getWindow(1),
							keptSecond.address);
					startStream(keptSecond.client, playerManager.getWindow(1),
							keptSecond.channelNo);

				}
				setMenuVisible(true);
				this.restoreSelectedDevice();
			} else {
				// Growing the split leaves the playing windows as they are.
				refreshToolbar(count);
			}
			clearVideoEncodeInfo();
		}
	}

	TimerTask hideTimerTask;

	TimerTask refreshTimerTask;

	/**
	 * Builds the portrait bottom bar from its layout; each button calls back into this page, and
	 * onClicked passes the view id on to onItemClick.
	 */
	void initBottomBar()
	{
		// The bar is pinned to the bottom edge. rootLayout and toolbarHeight must already be
		// set.
		bottomLayout2 = addLayout(appContext, rootLayout, ScreenMetrics.screenWidth, toolbarHeight, 0, ScreenMetrics.screenHeight - toolbarHeight);
			 
		View v = View.inflate(appContext, R.layout.main_portrait_bottom_layout, null);
	    v.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, toolbarHeight, 0, 0));
	    bottomLayout2.addView(v);
	    
	    channelButton = (SelectImageView)v.findViewById(R.id.iv_bottom_channel);
	    channelButton.setCallback(this);
	    playbackButton = (SelectImageView)v.findViewById(R.id.iv_bottom_RemotePlayback);
	    playbackButton.setCallback(this);
	    moreButton = (SelectImageView)v.findViewById(R.id.iv_bottom_more);
	    moreButton.setCallback(this);
	    audioButton = (SelectImageView)v.findViewById(R.id.iv_bottom_audio);
	    audioButton.setCallback(this);
	    leftSelectView = (SelectImageView)v.findViewById(R.id.iv_bottom_talk);
	    leftSelectView.setCallback(this);
	}

    /**
     * Adds main menu item index (0 to 7) to menuContentLayout in a two-column grid. Odd indexes go
     * to the right column (x is half the menu width), and the row is index / 2, so index 5 lands
     * in the right column of row 2, at 2 * rowHeight2 + yOffset. The view id decides which page
     * itemClickListener opens.
     */
    void addMenuItem(int index, int yOffset) {
        if (menuItems == null) {
			menuItems = new ArrayList<AbsoluteLayout>();
		}

        final int contentWidth = Dimens.menuWidth * ScreenMetrics.screenWidth / 640;
        // rowHeight2 must be set first; initMenuPopup sets it before its loop.
        final int contentHeight = rowHeight2;
		final int itemSpacing = Dimens.menuIconSize * ScreenMetrics.screenHeight / 1136;

		String labelText = "";
		int viewId = 0;
		int iconResId = 0;

		switch (index) {
			case 0: {
				labelText = getResources().getString(R.string.LiveView_Remote_Config);
				viewId = 4139;
				iconResId = R.drawable.liveview_remoteset;
				break;
			}
			case 1: {
				labelText = getResources().getString(R.string.No_Use_LocalCfg);
				viewId = 4140;
				iconResId = R.drawable.liveview_localset;
				break;
			}
			
			case 2: {
				labelText = getResources().getString(R.string.LiveView_File_Manager);
				viewId = 4143;
				iconResId = R.drawable.liveview_file;
				break;
			}
			case 3: {
				labelText = getResources().getString(R.string.LiveView_Device_Manager);
				viewId = 4142;
				iconResId = R.drawable.liveview_devicemanager;
				break;
			}
			
			case 4: {
				labelText = getResources().getString(R.string.Help_Sence_PushCfg);
				viewId = 4141;
				iconResId = R.drawable.liveview_pushset;
				break;
			}
			case 5: {
				labelText = getResources().getString(R.string.Help_Sence_Msg);
				viewId = 4144;
				iconResId = R.drawable.liveview_message;
				break;
			}
			case 6: {
				labelText = getResources().getString(R.string.Help_Sence_Title);
				viewId = 4145;
				iconResId = R.drawable.liveview_help;
				break;
			}
			case 7: {
				labelText = getResources().getString(R.string.LiveView_About);
				viewId = 4146;
				iconResId = R.drawable.liveview_about;
				break;
			}
			default:
				break;
		}
		
		// rightMargin is passed as the item's x: 0 for even indexes, half the menu width for odd
		// ones.
		int rightMargin = 0;

		final boolean isOdd = (index % 2) == 1;
		if (isOdd) {
			rightMargin = contentWidth / 2;
		}

		int rowIndex = index / 2;
		int top = rowIndex * contentHeight + yOffset;
        
		AbsoluteLayout itemLayout = addLayout(appContext, menuContentLayout, contentWidth / 2, contentHeight, rightMargin, top);
		
        itemLayout.setId(viewId);
        itemLayout.setOnClickListener(itemClickListener);

        // pressed highlight, shown while the item is touched
        final TextView touchTv = addTextView(getContext(), itemLayout, "",  contentWidth / 2, contentHeight, 0, 0, 1);
        // Black at alpha 25 of 255 gives a faint press shade.
        touchTv.setBackgroundColor(Color.BLACK);
        touchTv.getBackground().setAlpha(25);            
        touchTv.setVisibility(View.INVISIBLE);      
        // The touch listener returns false, so the item's click listener still gets the tap; the
        // shade hides on both release and cancel.
        itemLayout.setOnTouchListener(new OnTouchListener( ) {
        	@Override
			public boolean onTouch(View v, MotionEvent event) {
      		  	switch (event.getAction()) {
      		  	case MotionEvent.ACTION_DOWN:
      		  		touchTv.setVisibility(View.VISIBLE);
      		  		break;
      		  	case MotionEvent.ACTION_UP:
      		  		touchTv.setVisibility(View.INVISIBLE);
      		  		break;
      		  	case MotionEvent.ACTION_CANCEL:
      		  		touchTv.setVisibility(View.INVISIBLE);
      		  		break;
      		  	}
      		  	return false;
      	  }
        }); 

        // This local iconSize hides the field. The label is one and a half icons high.
        int iconSize = itemSpacing;
        int labelTextSize = (int)(itemSpacing * 1.5); 
        // The icon is centred in its half-width cell, and the icon and label together, about two
        // icons high, are centred vertically.
        int labelX = (contentWidth / 2 - iconSize) / 2;
        int labelY = (contentHeight - iconSize * 2) / 2;
            
        // embed icon
        addImageView(appContext, itemLayout, iconResId, iconSize, iconSize, labelX, labelY, 1);
        
        // embed text
        TextView labelTextView = addTextView(getContext(), itemLayout,  labelText, contentWidth / 2, labelTextSize, 0, labelY + iconSize, 1);
        labelTextView.setGravity(Gravity.CENTER);
        labelTextView.setTextSize(ScreenMetrics.textSize);
        labelTextView.setTextColor(getResources().getColor(R.color.common_text));
            
        // embed red point
        if (viewId == 4146) {       	
        	// The about item's dot sits near the icon's top right: x is the icon's right edge
        	// minus half the page's iconSize field. It stays hidden here.
        	int pointSizeW = Dimens.aboutPointSize * ScreenMetrics.screenHeight / 1136;
        	int leftX = (contentWidth / 2 + iconSize) / 2;
            redMenuLabel = addTextView(appContext, itemLayout,"",  pointSizeW, pointSizeW,  leftX - this.iconSize / 2, labelY - this.iconSize / 2, 1);
            redMenuLabel.setGravity(Gravity.CENTER);
            redMenuLabel.setBackgroundResource(R.drawable.update_red_point);
            redMenuLabel.setVisibility(View.INVISIBLE);
        }

        // embed message red point
        if (viewId == 4144) {
        	// The message dot shows the unread count; updateMessageDot fills and shows it.
        	int pointSize = Dimens.messagePointSize * ScreenMetrics.screenHeight / 1136;
        	int pointX = (contentWidth / 2 + iconSize) / 2;
            messageDot = addTextView(appContext, itemLayout,"",  pointSize, pointSize, pointX - this.iconSize / 2, labelY - this.iconSize / 2, 1); 
            messageDot.setGravity(Gravity.CENTER);
            messageDot.setTextSize(ScreenMetrics.textSizeSmall);
            messageDot.setBackgroundResource(R.drawable.update_red_point);
            messageDot.setSingleLine();
        }
            
        menuItems.add(itemLayout);
	} 
    
    /**
     * Builds the main menu, a scroll view with the logo and eight items, shown in infoPopup. Items
     * start at menuTop, 250/1136 of the screen height, and share the rest of the menu height in
     * rowCount rows, so four rows hold the eight items.
     */
    void initMenuPopup() {
        int height = ScreenMetrics.screenHeight - titleHeight - toolbarHeight;
        int menuWidth = Dimens.menuWidth * ScreenMetrics.screenWidth / 640;
        int contentHeight = Dimens.menuWidth * ScreenMetrics.screenWidth / 640;
        int itemWidth = Dimens.menuItemWidth * ScreenMetrics.screenWidth / 640;
        int imageSize = (int)(menuWidth * 0.7);
        int imageSpacing = imageSize / 3;
        int startY = ScreenMetrics.screenHeight * 60 / 1136;
        
        menuScroll = new ScrollView(appContext);
        menuScroll.setLayoutParams(new FrameLayout.LayoutParams((int)(iconSize * 0.2) + menuWidth, height));
        menuScroll.setBackgroundResource(R.drawable.live_menu_bg);
        menuScroll.setHorizontalFadingEdgeEnabled(false);  
        
        // The content is half an iconSize wider than the menu.
        menuContentLayout = addLayout(appContext, null, menuWidth + iconSize / 2, height, 0, 0);
        menuContentLayout.setOnTouchListener(blockTouchListener);
        menuScroll.addView(menuContentLayout);
        
        // add background
        menuBackground = addTextView(getContext(), menuContentLayout,"", menuWidth + iconSize / 2, height, 0, 0, 1);
        menuBackground.setBackgroundColor(0x00000000);

        // add logo
        logoView = addTextView(getContext(), menuContentLayout,"",  imageSize, imageSpacing, (menuWidth - imageSize) / 2, startY, 1);
        logoView.setBackgroundResource(R.drawable.logo2);
            
        //top right menu
        int menuTop = ScreenMetrics.screenHeight * 250 / 1136;
        rowHeight2 = (height - menuTop) / rowCount;
        for (int i = 0; i < 8; i++) {
      	    addMenuItem(i, menuTop);
        }
            
        // add popup window
        infoPopup = new PopupWindow(menuScroll);
        infoPopup.setWidth(menuScroll.getLayoutParams().width);
        infoPopup.setHeight(menuScroll.getLayoutParams().height);
        infoPopup.setBackgroundDrawable(new BitmapDrawable());
        infoPopup.setOutsideTouchable(true);
        infoPopup.setFocusable(true);
        infoPopup.setAnimationStyle(R.style.livemenu_popwin_anim_style); 

        // window dismiss event
        infoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      	    @Override
      		public void onDismiss() {
      	  	    titleMenuText.setBackgroundResource(R.drawable.user);
      	  	    currentRateMode = 1;
      		}
        });
    }

    /**
     * Opens or closes the main menu: at the root's top left when ScreenMetrics.showMenuInRoot is
     * set, otherwise dropped down below the title bar.
     */
    void toggleMenu() {
		if (infoPopup.isShowing()) {
			infoPopup.dismiss();
			return;
		}

		if (ScreenMetrics.showMenuInRoot) {
            infoPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);

		} else {
			infoPopup.showAsDropDown(titleLayout, 0, 0);
		}
	}

    /**
     * For device types other than 6, 8 and 10, currentDevice.device (its login record) must be non-null. Those three
     * types short-circuit before the session is read.
     */
    boolean hasExtendedFeature() {
    	// Any nonzero extFlags, or a deviceVersion above the fixed threshold, also counts.
    	return currentDevice.serverType == 6 ||
    			currentDevice.serverType == 8 ||
    			currentDevice.serverType == 10 ||
    			currentDevice.device.extFlags != 0 || 
    			currentDevice.device.deviceVersion > 50529536L;
    }

	/**
	 * Builds the title bar at the top of rootLayout. A touch on it in landscape or simple mode
	 * hides the controls and is consumed. The title opens TestActivity, the menu text toggles the
	 * main menu, and the device icon checks the players against the device list and then opens the
	 * device manager.
	 */
	void setupTitleBar() {
		titleLayout = new AbsoluteLayout(appContext);
		rootLayout.addView(titleLayout, new AbsoluteLayout.LayoutParams(
				ScreenMetrics.width, titleHeight, 0, 0));
		titleLayout.setBackgroundColor(getResources().getColor(
				ScreenMetrics.titleBarColor));

		titleView = View.inflate(appContext,
				R.layout.main_title_layout, null);
		titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, titleHeight, 0, 0));
		titleLayout.addView(titleView);

		titleLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE
						|| ScreenMetrics.simpleMode) {
					hideControls();
				}
				return true;
			}
		});
		titleText2 = (TextView) titleView.findViewById(R.id.tv_title);
		titleText2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE
						|| ScreenMetrics.simpleMode) {
					hideControls();
				}
				TestActivity.start(appContext);
			}
		});

		refreshLayout();

		titleMenuText = (TextView) titleView
				.findViewById(R.id.tv_title_menu);
		titleMenuText.setOnTouchListener(onTouchPortrait);

		redMenuIcon = (ImageView) titleView
				.findViewById(R.id.iv_red_menu);
		// The red menu icon stays hidden until updateMessageDot shows it.
		redMenuIcon.setVisibility(INVISIBLE);

		deviceManagerIcon = (ImageView) titleView
				.findViewById(R.id.iv_device_manager);
		deviceManagerIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				BurialPointUtil.getInstance().sendClickEventMenuDevList();
				
				// Windows of devices no longer known are emptied before the device manager opens.
				scheduleRefresh();
				if (mainActivity != null) {
					mainActivity.showDeviceManager();
				}
			}
		});
	}

	/**
	 * Creates PlayerManager with sixteen windows and a one-window split. Its height is two rows
	 * plus titleHeight, placed at the top edge; the full-view size kept in ScreenMetrics is the
	 * two rows alone.
	 */
	private void setupPlayerGrid() {
		playerManager = new PlayerManager(getContext(), this, this, false);
		playerManager.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ScreenMetrics.width, itemHeight2 * 2
						+ titleHeight, 0, 0));

		playerManager
				.setWindowCount(16);

		// 初始化16个播放窗口，只显示一个窗口
		refreshToolbar(1);

		rootLayout.addView(playerManager);
		ScreenMetrics.fullViewWidth = ScreenMetrics.width;
		ScreenMetrics.fullViewHeight = itemHeight2 * 2;
	}

    /**
     * Places the device and channel lists below the players: y is titleHeight plus the two rows,
     * and the height is panelHeight.
     */
    void initVideoLayout() {
        this.liveLayout = new AbsoluteLayout(this.appContext);
        this.rootLayout.addView(this.liveLayout, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, this.panelHeight, 0, this.titleHeight + (this.itemHeight2 * 2)));
        this.channelSelector = new ServerListViewLayout(this.appContext, this, this, this.rootLayout, this.mainActivity, false);
        this.channelSelector.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, this.panelHeight, 0, 0));
        this.channelSelector.initLayout(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        this.liveLayout.addView(this.channelSelector);
    }

    /**
     * The record button is item 2 of captureBar; without the bar nothing is set, and
     * isRecordViewSelected returns false.
     */
    private void setRecordViewSelected(boolean z) {
        if (this.captureBar != null) {
            this.captureBar.setItemSelected(2, z);
        }
    }
    private boolean isRecordViewSelected() {
        if (this.captureBar != null) {
            return this.captureBar.isItemSelected(2);
        }
        return false;
    }

    private void refreshLayout() {
    }
    /**
     * Swaps PTZ codes in pairs for inverted keys: 1 and 2, 3 and 4, 5 and 8, 6 and 7. Any other
     * code, 0 included, passes unchanged.
     */
    private int mapPtzCode(int value) {
        switch (value) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 4;
            case 4:
                return 3;
            case 5:
                return 8;
            case 6:
                return 7;
            case 7:
                return 6;
            case 8:
                return 5;
            default:
                return value;
        }
    }

    /**
     * The page consumes no double taps or confirmed single taps: each of these callbacks returns
     * false.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }
    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }
    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Sends a PTZ code for the selected window's channel, with speed argument 4, when the device
     * grants PTZ on that channel. Code 0 is sent like any other; only a refused non-zero code
     * shows the no-authority tip, so a key release does not repeat the tip.
     */
    public void sendPtzCommand2(int command) {
        if (currentDevice == null)
            return;
        if (playerManager == null)
            return;
        int index = playerManager.getSelectedPlayerIndex();
        // The shift applies after the subtraction: channel 3 tests 1L << 2, value 4, in
        // ptzAuthMask.
        if (currentDevice.ptzAuthEnabled && (currentDevice.ptzAuthMask & 1L << index - 1) != 0L) {
            int isLandscape = appContext.getResources().getConfiguration().orientation;
            if (currentDevice.client != null) {
                currentDevice.client.sendPtzCommand(command, 0, index, 4);
            }
        } else {
            if (command != 0)
                showToast(getContext(), getResources().getString(R.string.Configure_No_Authority));
        }
    }

    /**
     * The selected window's 1-based channel, or -1 when there is no window or player manager.
     */
    public int getSelectChannelIndex() {
        if (playerManager != null) {
            VideoView win = playerManager.getSelectedWindow();
            if (win != null) {
                return win.getPlayerIndex();
            }
        }
        return -1;
    }

    @Override
    public int getSelectChannelPosition() {
        return getSelectChannelIndex();
    }

    @Override
    public int findChannelIndex(int x, int y) {
        int[] location = new int[2];
        int splitMode = playerManager.getSplitMode();

        // In the two-window split the windows can overlap; a point inside both goes to the
        // narrower one, and equal widths give window 1.
        if (splitMode==2) {
            VideoView leftPlayer = playerManager.getWindow(0);
            VideoView rightPlayer = playerManager.getWindow(1);

            leftPlayer.getLocationOnScreen(location);
            int lx = location[0];
            int ly = location[1];
            boolean inLeft = lx < x && lx + leftPlayer.getWidth() > x
                    && ly < y
                    && ly + leftPlayer.getHeight() > y;

            rightPlayer.getLocationOnScreen(location);
            int rx = location[0];
            int ry = location[1];
            boolean inRight = rx < x && rx + rightPlayer.getWidth() > x
                    && ry < y
                    && ry + rightPlayer.getHeight() > y;

            // both windows contain the point: the narrower one wins
            if (inLeft && inRight) {
                return leftPlayer.getLayoutParams().width < rightPlayer.getLayoutParams().width ? 0 : 1;
            }
            if (inLeft)  return 0;
            if (inRight) return 1;
            return -1;
        }

        // One-window split: the search runs over all sixteen windows for the one whose select
        // state is set.
        if (playerManager.getSplitMode() == 1) {
            for (int i = 0; i < 16; i++) {
                VideoView cell = playerManager.getWindow(i);
                if (cell != null && cell.getSelectState()) {
                    cell.getLocationOnScreen(location);
                    int cx = location[0];
                    int cy = location[1];
                    if (cx < x && cx + cell.getWidth() > x
                            && cy < y
                            && cy + cell.getHeight() > y)
                        return i;
                }
            }
            return -1;
        }

        // Other splits: the first visible window that contains the point.
        for (int i = 0; i < playerManager.getSplitMode(); i++) {
            playerManager.getWindow(i).getLocationOnScreen(location);
            int cx = location[0];
            int cy = location[1];
            if (cx < x && cx + playerManager.getWindow(i).getWidth() > x
                    && cy < y
                    && cy + playerManager.getWindow(i).getHeight() > y)
                return i;

        }
        return -1;
    }

    /**
     * The top titleHeight pixels of the player area are excluded. With the player at y=100 and
     * titleHeight=48, y must be above 148.
     */
    @Override
    public boolean isInDropArea(int x, int y) {
        int[] location = new int[2];
        playerManager.getLocationOnScreen(location);
        int px = location[0];
        int py = location[1];
        return (px < x && px + playerManager.getWidth() > x
                && titleHeight + py < y
                && py + playerManager.getHeight() > y);
    }

    @Override
    public ArrayList<DeviceInfo> getDevicesByServer(String address) {
        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        if(playerManager == null)
        	return list;
        int count = playerManager.getSplitMode();
        for (int i = 0; i < count; i++) {
            VideoView player = count == 1 ? playerManager.getSelectedWindow() : playerManager.getWindow(i);
            if (player != null && player.getPlayerIndex() > -1) {
                if (address.equals("")) {
                    DeviceInfo item = new DeviceInfo();
                    item.deviceSn = player.getServerName();
                    item.address = player.getServerAddress();
                    item.channelNo = player.getPlayerIndex();
                    item.selected = true;
                    item.channelIndex = i;
                    list.add(item);
                } else {
                    if (player.getServerAddress().equals(address)) {
                        DeviceInfo item = new DeviceInfo();
                        item.deviceSn = player.getServerName();
                        item.address = player.getServerAddress();
                        item.channelNo = player.getPlayerIndex();
                        item.selected = true;
                        item.channelIndex = i;
                        list.add(item);
                    }
                }
            }
        }

        return list;
    }

    @Override
    public int getMaxChannelCount() {
        if (playerManager != null)
            return playerManager.getSplitMode();
        else
            return 1;
    }

    /**
     * When shown, the capture and record bar is brought above the players.
     */
    private void setCaptureAndRecordVisiable(int visible) {
        if (captureRecordFloat != null) {
            captureRecordFloat.setVisibility(visible);
            if (visible == VISIBLE)
                captureRecordFloat.bringToFront();
        }
    }

    /**
     * 根据横竖屏计算截图录像浮层的位置
     */
    private android.graphics.Point getLandFloatViewParams() {
        // In portrait the left edge is screenWidth * (floatViewLeft + floatViewPadding) / 640, and
        // the top is the bottom of the two rows. Landscape scales the same sum by the screen
        // height and puts the top titleHeight plus floatViewBottom (scaled by the width over 1136)
        // above the bottom edge.
        int left;
        int top;
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            left = (ScreenMetrics.screenWidth) * (Dimens.floatViewLeft + Dimens.floatViewPadding) / 640;
            top = itemHeight2 * 2;
        } else {
            left = (ScreenMetrics.screenHeight) * (Dimens.floatViewLeft + Dimens.floatViewPadding) / 640;
            int marginHeight = Dimens.floatViewMargin;
            int fullWidth = ScreenMetrics.screenWidth;
            top = ScreenMetrics.screenHeight - titleHeight - Dimens.floatViewBottom * ScreenMetrics.screenWidth / 1136;
        }
        return new android.graphics.Point(left, top);
    }

    /**
     * Builds the capture and record bar once, hidden, from getLandFloatViewParams: it spans from
     * left to the right edge and is titleHeight high. floatVisibleState records alarmVisible now,
     * so resetClient can tell when it has changed. captureBar sends clicks to onItemClick and long
     * clicks to onItemLongClick.
     */
    private void createCaptureRecordFloat() {
        if (captureRecordFloat != null) {
            return;
        }
        floatVisibleState = alarmVisible;
        android.graphics.Point point = getLandFloatViewParams();
        int left = point.x;
        int top = point.y;
        captureRecordFloat = addLayout(appContext, rootLayout,
                (ScreenMetrics.screenWidth - left), titleHeight, left, top);
        View floatView = View.inflate(appContext, com.seldefen.network.R.layout.add_cap_rec_on_video_layout,
                null);
        floatView.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                0, 0));
        captureRecordFloat.addView(floatView);
        captureRecordFloat.setVisibility(INVISIBLE);
        captureBar = new ToolbarIcons(floatView);
        captureBar.setClickCallback(this);
        captureBar.setLongClickCallback(this);
    }

	// ---- the page: its parts and sizes (the constructor below builds them)

	private Context appContext;

	/** The page's content; every part is added into it. */
	AbsoluteLayout rootLayout;

	/**
	 * The title bar's container; titleView holds its inflated contents.
	 */
	AbsoluteLayout titleLayout;

	/**
	 * Container of the device and channel lists: below the players in portrait, at the right in
	 * landscape.
	 */
	AbsoluteLayout liveLayout;

	private View titleView;

	private TextView titleMenuText;

	private ImageView redMenuIcon;

	private ImageView deviceManagerIcon;

	private TextView redMenuLabel;

	private TextView messageDot;

	/**
	 * The main menu's item views, in the order they were added.
	 */
	private ArrayList<AbsoluteLayout> menuItems;

	/**
	 * Height of one main menu row, set by initMenuPopup.
	 */
	private int rowHeight2;

	private AbsoluteLayout menuContentLayout;

	private ScrollView menuScroll;

	private TextView menuBackground, logoView;

	/**
	 * The list panel's mode from the last tap (channelListAdapter.getMode()); set to 1 when the
	 * list panel or the main menu closes.
	 */
	private int currentRateMode = 0;

	/** Rows of the main menu (its eight items in two columns). */
	private int rowCount = 4;

	/**
	 * The portrait bottom bar; hidden in landscape.
	 */
	private AbsoluteLayout bottomLayout2;

	private SelectImageView channelButton, playbackButton, moreButton, audioButton, leftSelectView;

	/** Height of one row of the player area: the area is two rows, two thirds of the width. */
	private int itemHeight2;

	/** Height left for the channel lists between the player area and the bottom bar. */
	private int panelHeight;

	/** The colour panel's rows: a row's height (a fifth of the panel), its padding, a slider's width. */
	private int maxPanelHeight;

	private int panelPadding;

	private int sliderWidth;

	/** Width of the panels at the side in landscape. */
	private int panelWidth;

	/**
	 * The layout params object last assigned. initListView sets it, then initDevicePopup replaces
	 * it with the alarm output view's params, which toggleDevicePopup changes in place.
	 */
	private AbsoluteLayout.LayoutParams devicePopupParams;

	/**
	 * Double taps reach this page's OnDoubleTapListener methods.
	 */
	private GestureDetector gestureDetector;

	/**
	 * The live page: the title bar (title, main menu, device manager), the player grid
	 * (PlayerManager), the device and channel lists (ServerListViewLayout) and the bottom bar, sized
	 * from the 640 x 1136 design grid.
	 */
	public LiveViewPanel(Context context, MainViewActivity activity) {
		super(context, activity);
		appContext = context;
		mainActivity = activity;
		// Every UI message lands here on the main looper; for 65553, arg1 is the unread count.
		uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 65553) {
					updateMessageDot(msg.arg1);
				}
				// 1025: the window's buttons hide (showButtons' delay); 1022: the landscape controls
				// hide (showControls' delay); 65554: a tip to show (obj).
				if (msg.what == 1025) {
					hideVideoButtons(true);
				}
				if (msg.what == 1022) {
					hideControls();
				}
				if (msg.what == 65554) {
					showToast(getContext(), (String) msg.obj);
				}
				// 0x10021: an alarm output's name (asked by its edit icon) opens its rename dialog.
				if (msg.what == 0x10021 && channelListHolder != null) {
					channelListHolder.startRename(XmlNodes.text((org.w3c.dom.Element) msg.obj, "name"));
				}
				// 0x10010: the alarm outputs were listed; the panel opens with them, or shows them.
				// The list's loading layer goes once the list has its items.
				if (msg.what == 0x10010 && channelPopup != null) {
					if (channelPopup.isShowing()) {
						channelListHolder.refresh(alarmList);
					} else if (currentDevice != null) {
						toggleDevicePopup(alarmList);
					}
					channelListHolder.setPanelVisible(false);
				}
				// Every message counts as handled.
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
		gestureDetector.setOnDoubleTapListener(this);
		// Heights scale by screenHeight / 1136 and widths by screenWidth / 640. On a 1080 x 1920
		// screen, itemHeight2 is 360, the two player rows take 720, and panelHeight is 1200 minus
		// the title and bottom bar heights.
		titleHeight = ScreenMetrics.screenHeight * Dimens.titleHeight / 1136;
		toolbarHeight = ScreenMetrics.screenHeight * Dimens.bottomBarHeight / 1136;
		toolbarWidth = ScreenMetrics.screenWidth;
		buttonSize = ScreenMetrics.screenHeight * Dimens.buttonSize / 1136;
		iconSize = ScreenMetrics.screenWidth * Dimens.liveButtonMargin / 640;
		cellGap = ScreenMetrics.screenWidth * Dimens.spacingUnit / 640;
		gridPadding = cellGap * 2;
		itemHeight2 = ScreenMetrics.screenWidth / 3;
		panelHeight = ScreenMetrics.screenHeight - titleHeight - itemHeight2 * 2 - toolbarHeight;
		maxPanelHeight = panelHeight / 5;
		panelPadding = Math.min(ScreenMetrics.screenWidth * Dimens.buttonSize / 640, maxPanelHeight);
		sliderWidth = ScreenMetrics.screenWidth * Dimens.sliderWidth / 640;
		// panelWidth comes from the height, as in landscape the side panels span the screen's
		// height; layoutLandscape recomputes it with the same formula.
		panelWidth = (int) (ScreenMetrics.screenHeight * Dimens.ptzPanelRatio);

		// The order below matters. The player grid comes first because later parts, such as
		// initListView's clarity list, read playerManager. createCaptureRecordFloat precedes
		// showLeftLayout, whose resetClient builds the bar when it does not exist yet.
		// setupLandBottomBar runs late, so bottomPanel is null until then.
		rootLayout = new AbsoluteLayout(appContext);
		addView(rootLayout, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		setupPlayerGrid();
		initVideoLayout();
		initBottomBar();
		setupTitleBar();
		initMenuPopup();
		createCaptureRecordFloat();
		setCaptureAndRecordVisiable(VISIBLE);
		createPtzView();
		initColorPanel();
		initListView();
		layoutSidePanels();
		refreshChannelGroups();
		initDevicePopup();
		buildBottomBar();
		showLeftLayout();
		setupMorePanel();
		setupFloatMenu();
		setupLandBottomBar(); // 横屏下面浮动界面
		// The orientation field starts as portrait, so this final call lays the page out again
		// only when the screen is not in portrait.
		onOrientationChanged();
	}

	/** The main menu's items (ids 4139 to 4146) open their pages. */
	private final OnClickListener itemClickListener = new OnClickListener() {
		// The menu closes first; nothing opens without the activity.
		@Override
		public void onClick(View v) {
			if (infoPopup != null && infoPopup.isShowing()) {
				infoPopup.dismiss();
			}
			if (mainActivity == null) {
				return;
			}
			switch (v.getId()) {
			case 4139:
				mainActivity.showRemoteConfig();
				break;
			case 4140:
				mainActivity.showLocalConfig();
				break;
			case 4141:
				mainActivity.showPushConfig();
				break;
			case 4142:
				mainActivity.showDeviceManager();
				break;
			case 4143:
				// The file manager opens with argument 1.
				FileManagerActivity.open(mainActivity, 1);
				break;
			case 4144:
				mainActivity.showMessages();
				break;
			case 4145:
				mainActivity.showHelp();
				break;
			case 4146:
				mainActivity.showPrivacy(false);
				break;
			}
		}
	};

	/** A tap on the title's menu text opens or closes the main menu. */
	private final OnTouchListener onTouchPortrait = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger's release toggles the menu, and every touch is consumed.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				titleMenuText.setBackgroundResource(R.drawable.user);
				toggleMenu();
			}
			return true;
		}
	};

	/**
	 * Sets the split through PlayerManager and returns its result, then enables the landscape
	 * buttons that fit the split. In the one-window split they follow the selected window's
	 * device: colour when supportsColor is set or the type is 7; audio only when the client
	 * reports the channel's audio open; hardware except for stream types 4096 and 4099; and the
	 * eye button. In any other split all four are disabled.
	 */
	boolean refreshToolbar(int mode) {
		if (playerManager == null)
			return false;
		
		boolean fullScreen = playerManager.setSplitMode(mode, false);
		if (mode == 1) {	
			VideoView player = playerManager.getSelectedWindow();
			if (player != null) {
				DeviceInfo deviceRow = ScreenMetrics.deviceManager.findDevice(player.getServerAddress(), true);
				if (deviceRow != null) {
					if (!deviceRow.supportsColor && deviceRow.serverType != 7) {
						if (landColorButton != null)
							landColorButton.setEnabled(false);
					} else
						if (landColorButton != null)
							landColorButton.setEnabled(true);
					
					boolean audioOn = deviceRow.client != null ? deviceRow.client.isAudioOpen(player.getPlayerIndex()) : false;	
					if (audioOn) {
						if (audioIcon != null)
							audioIcon.setEnabled(true);
					} else {
						if (audioIcon != null)
							audioIcon.setEnabled(false);
					}
					
					int format = player.getStreamType();
					if (format == 4096 || format == 4099) {
						if (hardwareIcon != null )
							hardwareIcon.setEnabled(false);
					} else
						if (hardwareIcon!= null)
							hardwareIcon.setEnabled(true);
				}
			}
			
			if(landEyeButton != null)
				landEyeButton.setEnabled(true);
			
		} else {
			if (landEyeButton != null)
				landEyeButton.setEnabled(false);
			if (landColorButton != null)
				landColorButton.setEnabled(false);
			if (audioIcon != null)
				audioIcon.setEnabled(false);
			if (hardwareIcon != null)
				hardwareIcon.setEnabled(false);
		}
		return fullScreen;
	}

	/**
	 * The landscape bar's hardware button: the selected window switches between hardware and
	 * software decoding (PlayerManager.toggleRecord), and the button shows which.
	 */
	private void openHardwareSettings() {
		if (playerManager == null)
			return;
		playerManager.toggleRecord();
		refreshThemeButton();
	}

	/**
	 * Shows whether the selected window decodes in hardware: isLiveMode false shows the white
	 * icon, true the theme-coloured one. Stream types 4096 and 4099 leave the icon unchanged.
	 */
	private void refreshThemeButton() {
		if (playerManager == null)
			return;
		VideoView player  = playerManager.getSelectedWindow();
		if (player == null) return;
		int format = player.getStreamType();
		if (format == 4096 || format == 4099)
			return;
		
		if (!player.isLiveMode()) {
			hardwareLabel.setBackgroundResource(R.drawable.hardware_white_with_shadow);
			if (hardwareIcon != null)
				hardwareIcon.setSelectedState(false);
		} else {
			hardwareLabel.setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
			if (hardwareIcon != null)
				hardwareIcon.setSelectedState(true);
		}
	}

	/**
	 * Plays the device at address (connecting, page 0): its first channel in one window; the
	 * window starts when the device logs in (onDeviceConnected).
	 */
	public void playServer(String address) {
		// The shared DeviceInfo record itself is changed: its channelNo becomes 1 and its
		// windowIndex 0.
		DeviceInfo dev = ScreenMetrics.deviceManager.findDevice(address, true);
		if (dev == null) {
			return;
		}
		dev.channelNo = 1;
		dev.windowIndex = 0;

		ScreenMetrics.splitCount = 1;
		refreshToolbar(ScreenMetrics.splitCount);

		if (playerManager == null)
			return;
		VideoView window = playerManager.getWindow(dev.windowIndex);
		if (window == null)
			return;

		// Window 0 is only prepared, without a client; playBoundWindows or onDeviceConnected binds
		// and starts it once the device is online.
		window.setPlayerIndex(dev.channelNo);
		window.setServerAddress(dev.address);
		window.setServerName(dev.deviceSn);
		window.relayout();
	}

	/** The device that was asked to play (page 0) while it still connects; null once it plays. */
	private String pendingServerAddress;

	/**
	 * Applies a play request from another page. Mode 0 with a device name plays that device and
	 * remembers it as pending. Mode 2 lays the page out again and replays the preview group in the
	 * current split, unless the talk dialog shows. Mode 1 replays it in a split sized to the group
	 * and refreshes the channel list. Mode 4 does the same as 1 and starts the bound windows. Mode
	 * 3 closes all videos, reloads the players and starts them. Afterwards the lists select the
	 * selected window's device when it is online.
	 */
	public void applyPlayMode(String deviceName, int mode) {
		if (!deviceName.equals("") && mode == 0) {
			playServer(deviceName);
			this.pendingServerAddress = deviceName;
		} else if (mode == 2) {
			if (dialogView != null && dialogView.getVisibility() == View.VISIBLE) {
				return;
			}

			onOrientationChanged();
			playChannelGroup(false);

		} else if (mode == 1) {
			onOrientationChanged();
			playChannelGroup(true);
			releaseTalkChannel();
		} else if (mode == 4) {
			onOrientationChanged();
			playChannelGroup(true);
			playBoundWindows();
		} else if (mode == 3) {
			if (channelSelector != null) {
				channelSelector.closeAllVideo();
			}
			loadServerPlayers();
			playBoundWindows();
		}

		// playerManager must exist here; it is read without a check.
		VideoView videoView = playerManager.getSelectedWindow();
		if (videoView != null && videoView.getPlayerIndex() > -1) {
			DeviceInfo dev = ScreenMetrics.deviceManager.findDevice(videoView.getServerName(),
					false);
			if (dev != null && dev.online && channelSelector != null) {
				int selIndex = getSelectChannelIndex();
				channelSelector.selectDevice(videoView.getServerName(),
						selIndex);
			}
		}
	}

	/**
	 * Only refreshes the channel list of the lists.
	 */
	public void releaseTalkChannel() {
		if (channelSelector != null) {
			channelSelector.refreshChannelList();
		}
	}

	/**
	 * Lays the page out again only when the configuration's orientation differs from the stored
	 * one; the field is updated first, so the layout pass sees the new value.
	 */
	public void onOrientationChanged() {
		if (getResources().getConfiguration().orientation != orientation) {
			orientation = getResources().getConfiguration().orientation;
			boolean isLandscape = orientation == 2;
			layoutView(this, ScreenMetrics.width,
					ScreenMetrics.height, 0, 0);
			onOrientationChanged(isLandscape);
		}
	}

	/**
	 * Plays ScreenMetrics.previewChannels, where each record names a device address, a channel
	 * (channelNo) and a window (channelIndex). With selectFirst the split is sized to the record
	 * count, so 5 channels give 6 windows; otherwise the current split stays. Records with an
	 * unknown device or channelNo -1 are skipped. A device that is offline is bound anyway, and
	 * its window shows offline.
	 */
	void playChannelGroup(boolean selectFirst) {
		if (playerManager == null)
			return;
		ArrayList<DeviceInfo> clist = ScreenMetrics.previewChannels;
		int count = clist.size();

		ScreenMetrics.splitCount = playerManager.getSplitMode();

		if (selectFirst) {
			ScreenMetrics.splitCount = roundToSplitCount(count);
		}
		refreshToolbar(ScreenMetrics.splitCount);

		DeviceInfo lastDevice = null;
		if (count > 0) {
			for (int i = 0; i < clist.size(); i++) {
				DeviceInfo dev = clist.get(i);
				lastDevice = ScreenMetrics.deviceManager.findDevice(
						dev.address, true);
				if (lastDevice == null || dev.channelNo == -1) {
					continue;
				}
				playerManager.bindWindow(lastDevice.deviceSn,
						lastDevice.client, dev.channelNo,
						playerManager.getWindow(dev.channelIndex), lastDevice.address);
				if (!lastDevice.online) {
					playerManager.getWindow(dev.channelIndex).showOffline(true);
				}
			}

			playBoundWindows();

			// With selectFirst the lists select the device of the last record, which is null only
			// when that record's device is unknown; otherwise only the playing marks are
			// refreshed.
			if (selectFirst) {
				if (channelSelector != null && lastDevice != null
						&& !lastDevice.deviceSn.equals("")) {
					channelSelector.selectDevice(
							lastDevice.deviceSn, getSelectChannelIndex());
				}
			} else {
				if (channelSelector != null) {
					channelSelector.updateChannelView(false);
				}
			}
		}
	}


	/**
	 * Starts the stream of every window that holds a channel; a window that waits for its device
	 * gets it first when it is logged in already (else onDeviceConnected starts it).
	 */
	void playBoundWindows() {
		// Only windows within the split are visited.
		for (int i = 0; i < playerManager.getSplitMode(); i++) {
			VideoView window = playerManager.getWindow(i);
			DeviceInfo device = window == null ? null : ScreenMetrics.deviceManager.findDevice(window.getServerAddress(), true);
			// A window prepared with an address and a channel but no client (by playServer,
			// setSelectedChannels or loadServerPlayers) gets the device's client once the device
			// is online.
			if (device != null && device.online && window.getPlayerIndex() > 0 && window.getServerClient() == null) {
				playerManager.bindWindow(device.deviceSn, device.client, window.getPlayerIndex(), window, device.address);
			}
			if (window != null && window.getPlayerIndex() != -1 && window.getServerClient() != null) {
				startStream(window.getServerClient(), window, window.getPlayerIndex());
			}
		}
	}

	/** The channel lists show no channel as playing. */
	void clearSelection() {
		if (channelSelector != null) {
			channelSelector.updateChannelView(false);
		}
	}

	/** The warning for a split above 9 windows (65560) was confirmed: the split asked for is set. */
	@Override
	public void onStart(int id) {
		// The user confirmed: the warning is not shown again, and the stored split is applied.
		if (id == 65560) {
			ScreenMetrics.splitWarningConfirmed = true;
			setDisplayChannelCount(currentChannelIndex);
		}
		// 65568 (0x10020): the warning for a favourite group of more than nine channels was
		// confirmed: the group plays.
		if (id == 65568 && channelGroups != null && pendingGroupIndex < channelGroups.size()) {
			loadDevices(channelGroups.get(pendingGroupIndex).channels);
		}
	}

	/** After all windows were closed: back to one window. */
	void resetLayoutState() {
		refreshToolbar(1);
	}

	/** Connects the saved devices that are offline, as the start does (auto connect switched on). */
	public void connectSavedDevices() {
		channelSelector.closeAllVideo();
	}

	/** Every window whose device is no longer known is emptied; the split stays. */
	void loadServerPlayers() {
		// A pending face message from the activity takes precedence over the start mode; it is
		// cleared at once, so it is acted on only once.
		if (mainActivity != null) {
			FaceMessage sourceMessage = mainActivity.getFaceMessage();
			mainActivity.clearFaceMessage();

			// Messages of type LP carry the channel ids to show; the split is rounded up from
			// their count, at most 16.
			if (sourceMessage != null && "LP".equals(sourceMessage.messageType)) {
				List playerIDList = new ArrayList<>();
				playerIDList.addAll(sourceMessage.faceIds);

				boolean faceMatchMode = sourceMessage.type
						.equals("FaceMatch")
						|| sourceMessage.type.equals("vfd");
				if (faceMatchMode && playerIDList.size() > 0) {
					playerIDList.clear();
					// In face-match mode only the message's channel id (the first, as PlaybackPanel
					// reads it) is kept. The loop below then fills a single window with it.
					playerIDList.add(sourceMessage.faceIds.get(0));
				}

				int listSize = playerIDList.size();
				// With no ids, the message's device plays and waits as pending until it logs in.
				if (listSize == 0) {
					DeviceInfo dev = ScreenMetrics.deviceManager.findDevice(
							sourceMessage.deviceId, true);
					if (dev != null) {
						pendingServerAddress = dev.address;
						playServer(pendingServerAddress);
					}
					return;
				}

				if (listSize > 16) {
					listSize = 16;
				}
				// The split is rounded up from the id count: three ids give four windows, of which
				// windows 0 to 2 get the ids.
				refreshToolbar(roundToSplitCount(listSize));

				DeviceInfo currentDev = ScreenMetrics.deviceManager.findDevice(
						sourceMessage.deviceId, true);
				if (currentDev != null) {
					for (int i = 0; i < listSize; i++) {
						VideoView window = playerManager.getWindow(i);
						if (window == null) {
							continue;
						}
						if (playerIDList.size() > i) {
							window.setPlayerID((String) playerIDList.get(i));
						} else {
							window.setPlayerIndex(-1);
							window.setPlayerID(PlayerConstants.defaultPlayerId);
						}
						if (faceMatchMode) {
							window.setFaceMessageInfo(sourceMessage);
						}
						window.setServerAddress(currentDev.address);
						window.setServerName(currentDev.deviceSn);
						// For an online device each window's player id is mapped to its channel
						// now; an offline device waits for onDeviceConnected.
						if (currentDev.online) {
							findPlayerChannel(window, currentDev);
						}
						window.relayout();
					}
				}
				return;
			}
		}

		// Without a face message, the start mode decides what plays.
		switch (ScreenMetrics.startMode) {
		case 0: // All Channel
			refreshToolbar(1);
			break;
		case 1: // Fav
			int groupIndex = ScreenMetrics.favGroupIndex;
			if (groupIndex > -1 && groupIndex < channelGroups.size()) {
				ChannelGroup group = channelGroups.get(groupIndex);
				if (group != null && group.channelCount == 0) {
					String tipMsg = group.name
							+ " "
							+ getResources().getString(
									R.string.Live_FavGroup_No_CHs);
					showToast(getContext(), tipMsg);
				}

				if (group != null && !group.channels.isEmpty()) {
					setSelectedChannels(group.channels, group.channels.size());
					String tipMsg = getResources().getString(
							R.string.Live_Play_FavGroup_Suc)
							+ group.name;
					showToast(getContext(), tipMsg);
				}
				// Returning here skips the cleanup loop below. An out-of-range group index breaks
				// out instead, so cleanup still runs. An empty group shows a tip and plays nothing.
				return;
			}
			break;
		case 2: // Single Channel
			if (!ScreenMetrics.singleServerAddress.equals("")) {
				playServer(ScreenMetrics.singleServerAddress);
				pendingServerAddress = ScreenMetrics.singleServerAddress;
			}
			break;
		// Continue Play restores the saved play state, and each record prepares its window without
		// a client; records with no channel, or with a window index of 16 or more, are skipped.
		case 3: // Continue Play
			ScreenMetrics.deviceManager.restorePlayState();
			ArrayList<DeviceInfo> deviceList = ScreenMetrics.previewChannels;

			if (ScreenMetrics.splitCount <= 0) {
				ScreenMetrics.splitCount = 1;
			}
			refreshToolbar(ScreenMetrics.splitCount);

			if (playerManager == null)
				return;

			for (int i = 0; i < deviceList.size(); i++) {
				DeviceInfo dev = deviceList.get(i);
				if (dev.channelNo == -1 || dev.channelIndex >= 16) {
					continue;
				}
				VideoView window = playerManager
						.getWindow(dev.channelIndex);
				if (window != null) {
					window.setPlayerIndex(dev.channelNo);
					window.setServerAddress(dev.address);
					window.setServerName(dev.deviceSn);
					window.relayout();
				}
			}

			break;
		}

		// After any start mode, windows whose device is no longer known are reset and their
		// no-data timers cancelled.
		int splitMode = playerManager.getSplitMode();
		for (int i = 0; i < splitMode; i++) {
			VideoView window = playerManager.getWindow(i);
			if (window == null) {
				continue;
			}
			String address = window.getServerAddress();
			DeviceInfo dev = ScreenMetrics.deviceManager.findDevice(address,
					true);
			if (dev == null) {
				window.reset();
				window.cancelNoDataTimer();
			}
		}
	}

    /**
     * Cancels only the overlay button row's hide (hideRunnable); the landscape controls' timer is
     * cancelled by cancelHideTimer.
     */
    public void cancelAutoHide() {
        uiHandler.removeCallbacks(hideRunnable);
    }

    /**
     * Hides the overlay buttons and the capture bar. With animation the row slides out first and
     * the cells are hidden when it ends; without, they hide at once. leftLayout stands for the
     * whole row having been built, since showLeftLayout creates all the cells together.
     */
    public void hideVideoButtons(boolean needAnimation) {
        cancelAutoHide();
        if (leftLayout != null) {
            if (needAnimation) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation anim) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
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

    /**
     * Shows the landscape controls (bottom bar, title, capture bar and sidebar buttons) for ten
     * seconds. The record and audio buttons take the selected window's state. In the one-window
     * split the landscape buttons are enabled as in refreshToolbar; in other splits they are
     * disabled. A selected window must exist here, as it is read without a check.
     */
    public void showControls() {

        refreshDeviceSelection();

        boolean isCurrentChannelTalking = false;

        if (playerManager != null) {
            VideoView selectedView = playerManager.getSelectedWindow();
            boolean isRecording = selectedView.getRecordState();

            if (isRecording)
                setRecordViewSelected(true);


            audioButton.setSelectedState(selectedView.getAudioState());
            if (audioIcon != null)
                audioIcon.setSelectedState(selectedView.getAudioState());

            // The sidebar's talk button shows when the selected window has a client.
            isCurrentChannelTalking = selectedView.getServerClient() != null;

            if (playerManager.getSplitMode() == 1 && currentDevice != null) {
                VideoView currentView = playerManager.getSelectedWindow();

                if (currentView != null) {
                    DeviceInfo cur = ScreenMetrics.deviceManager.findDevice(
                            currentView.getServerAddress(), true);

                    if (cur != null) {
                        // setEnabled(true) re-enables the icon and keeps its current selected
                        // state.
                        if (cur.supportsColor || cur.serverType == 7) {
                            if (landColorButton != null)
                                landColorButton.setEnabled(true);
                        } else {
                            if (landColorButton != null)
                                landColorButton.setEnabled(false);
                        }

                        boolean isAudioOpen = false;
                        if (currentView.getServerClient() != null) {
                            isAudioOpen = currentView.getServerClient().isAudioOpen(
                                    currentView.getPlayerIndex());
                        }
                        if (isAudioOpen) {
                            if (audioIcon != null)
                                audioIcon.setEnabled(true);
                        } else {
                            if (audioIcon != null)
                                audioIcon.setEnabled(false);
                        }
                        int videoSourceType = currentView.getStreamType();
                        if (videoSourceType == 4096
                                || videoSourceType == 4099) {
                            if (hardwareIcon != null)
                                hardwareIcon.setEnabled(false);
                        } else {
                            if (hardwareIcon != null)
                                hardwareIcon.setEnabled(true);
                        }
                        if (landEyeButton != null)
                            landEyeButton.setEnabled(true);
                    }
                }
            } else {
                if (landColorButton != null)
                    landColorButton.setEnabled(false);
                if (audioIcon != null)
                    audioIcon.setEnabled(false);
                if (landEyeButton != null)
                    landEyeButton.setEnabled(false);
                if (hardwareIcon != null)
                    hardwareIcon.setEnabled(false);
            }
        }

        // The previous hide is cancelled before a new one is posted, so only one is pending.
        cancelHideTimer();
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.VISIBLE);
            bottomPanel.bringToFront();
        }
        titleLayout.setVisibility(View.VISIBLE);
        titleLayout.bringToFront();
        setCaptureAndRecordVisiable(View.VISIBLE);
        setCloseAllChannelVisiable(View.VISIBLE);

        if (isCurrentChannelTalking) {
            setChannelTalkVisility(View.VISIBLE);
        } else {
            setChannelTalkVisility(View.GONE);
        }
        // After 10 s autoHideRunnable sends 1022, which calls hideControls.
        uiHandler.postDelayed(autoHideRunnable,
                10000L);
    }

    public void cancelHideTimer() {
        uiHandler.removeCallbacks(autoHideRunnable);
    }

    /**
     * Hides the landscape controls at once and cancels their pending hide.
     */
    public void hideControls() {
        cancelHideTimer();
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.INVISIBLE);
        }
        titleLayout.setVisibility(View.INVISIBLE);
        setCaptureAndRecordVisiable(View.INVISIBLE);
        setAlarmVisiable(View.INVISIBLE);
        setCloseAllChannelVisiable(View.INVISIBLE);
        setChannelTalkVisility(View.GONE);
    }

    /**
     * With several devices, the current device follows the selected window's server. With exactly
     * one device, that device is used. With none, currentDevice is left unchanged.
     */
    public void refreshDeviceSelection() {
        if (channelSelector.getDeviceCount() > 1) {
            VideoView vv = null;
            if (playerManager != null) {
                vv = playerManager.getSelectedWindow();
            }
            if (vv != null && vv.getServerClient() != null) {
                // The address is set before getCurrentDevice is called; a window without a client
                // leaves it empty.
                ScreenMetrics.currentServerAddress = vv.getServerClient().getAddress();
            } else {
                ScreenMetrics.currentServerAddress = "";
            }
            currentDevice = ScreenMetrics.deviceManager.getCurrentDevice();
        } else if (ScreenMetrics.deviceManager.getDeviceList().size() == 1) {
            currentDevice = (DeviceInfo) ScreenMetrics.deviceManager.getDeviceList().get(0);
        }
    }

    /**
     * Clears each window's cached options. Only windows with a connected client and playerIndex
     * >= 0 are cleared.
     */
    private void clearVideoEncodeInfo() {
        // In the one-window split the selected window is used, since it may be any of the sixteen.
        if (playerManager == null)
            return;

        int windowSize = playerManager.getSplitMode();
        for (int i = 0; i < windowSize; i++) {
            VideoView vv = playerManager.getWindow(i);
            if (windowSize == 1)
                vv = playerManager.getSelectedWindow();
            if (vv != null) {
                int nPlayerIndex = vv.getPlayerIndex();
                ServerClient curClient = vv.getServerClient();
                if (curClient != null && nPlayerIndex >= 0
                        && curClient.isConnected()) {
                    // The device protocol (ServerClient) has no request for a channel's encode
                    // options, so the list stays empty: the clarity list offers the two streams.
                    vv.setVideoEncodeInfoList(null);
                }
            }
        }
    }

	// ---- ServerListViewLayout.ServerListCallback

	/** A device of the lists could not log in: its windows show why (text). */
	@Override
	public void setChannelName(String sn, String text) {
		// Windows are matched by address: sn is compared with getServerAddress.
		for (int i = 0; i < playerManager.getSplitMode(); i++) {
			VideoView window = playerManager.getWindow(i);
			if (window != null && sn.equals(window.getServerAddress())) {
				window.showStatusText(text);
			}
		}
	}

	/** A device event (MainViewActivity.onEvent) goes to the device and channel lists. */
	@Override
	public void onDeviceStateChanged(ServerClient client, DeviceInfo device, int state) {
		if (channelSelector != null) {
			channelSelector.onConnectEvent(client, device, state);
		}
	}

	/** A channel was tapped or dropped on a window: it plays there (index -1: the selected window). */
	@Override
	public void addChannel(String sn, int channelNo, int index) {
		// The device must be logged in (have a client); a device still connecting is ignored.
		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(sn, true);
		if (device == null || device.client == null || playerManager == null) {
			return;
		}
		VideoView window = index < 0 ? playerManager.getSelectedWindow() : playerManager.getWindow(index);
		if (window == null) {
			return;
		}
		// A window that is already playing is stopped and released first, so its recording and
		// stream do not carry over.
		if (window.getPlayerIndex() != -1 && window.getServerClient() != null) {
			switchChannel(window, window.getServerClient(), window.getPlayerIndex(), true);
			playerManager.releaseWindow(window);
		}
		playerManager.bindWindow(device.deviceSn, device.client, channelNo, window, device.address);
		startStream(device.client, window, channelNo);
		if (channelSelector != null) {
			channelSelector.updateChannelView(false);
		}
	}

	/**
	 * A device was played from the list (or channels were chosen on another page): the channels
	 * fill a split of channelCount windows; those of a device not logged in yet wait for it.
	 */
	@Override
	public void setSelectedChannels(ArrayList<DeviceInfo> devices, int channelCount) {
		// Everything playing is closed first, and the split is rounded up from channelCount, so 3
		// gives 4. Only the first sixteen records are used.
		if (playerManager == null) {
			return;
		}
		closeAllChannels();
		refreshToolbar(roundToSplitCount(channelCount));
		for (int i = 0; i < devices.size() && i < 16; i++) {
			DeviceInfo channel = devices.get(i);
			DeviceInfo device = ScreenMetrics.deviceManager.findDevice(channel.address, true);
			VideoView window = playerManager.getWindow(i);
			if (device == null || window == null) {
				continue;
			}
			// A logged-in online device is bound now; otherwise the window only keeps the address
			// and channel until the device logs in.
			if (device.client != null && device.online) {
				playerManager.bindWindow(device.deviceSn, device.client, channel.channelNo, window, device.address);
			} else {
				window.setPlayerIndex(channel.channelNo);
				window.setServerAddress(device.address);
				window.setServerName(device.deviceSn);
			}
		}
		playBoundWindows();
		if (channelSelector != null) {
			channelSelector.updateChannelView(false);
		}
	}

	/**
	 * The device logged in: the windows that wait for its channels get its client and start; the
	 * device asked to play fills a split.
	 */
	@Override
	public void onDeviceConnected(String deviceSn) {
		// Each window of the device first maps a player id to its channel (findPlayerChannel), so
		// the binding below uses the right channel.
		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(deviceSn, true);
		if (device != null && device.client != null && playerManager != null) {
			for (int i = 0; i < playerManager.getSplitMode(); i++) {
				VideoView window = playerManager.getWindow(i);
				findPlayerChannel(window, device);
				// These are the windows waiting for this device: a channel is set, there is no
				// client yet, and the address matches.
				if (window != null && window.getPlayerIndex() > 0 && window.getServerClient() == null
						&& deviceSn.equals(window.getServerAddress())) {
					playerManager.bindWindow(device.deviceSn, device.client, window.getPlayerIndex(), window, device.address);
					startStream(device.client, window, window.getPlayerIndex());
				}
			}
		}
		// The device asked to play (page 0) fills a split of its channels once it is in, when one
		// window shows it.
		if (device != null && deviceSn.equals(pendingServerAddress)) {
			pendingServerAddress = null;
			// Window 0 must still show the device in the one-window split; otherwise nothing more
			// is played.
			if (playerManager.getSplitMode() == 1 && deviceSn.equals(playerManager.getWindow(0).getServerAddress())) {
				ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
				// The split is sized by getWindowCount and filled from channel 1: a 3-channel
				// device gives a 4-window split with channels 1 to 3.
				int windowCount = getWindowCount(device);
				for (int i = 0; i < windowCount && i < device.channelCount; i++) {
					DeviceInfo channel = new DeviceInfo();
					channel.address = device.address;
					channel.channelNo = i + 1;
					list.add(channel);
				}
				setSelectedChannels(list, windowCount);
			}
		}
		if (channelSelector != null) {
			channelSelector.updateChannelView(false);
		}
	}

	/**
	 * A window of device given a player id (the id the device gives a channel: a push message's)
	 * takes that channel, as LiveViewPanel.5's onServerReady finds it; 0 keeps its own channel.
	 */
	private void findPlayerChannel(VideoView window, DeviceInfo device) {
		if (window != null && device.address.equals(window.getServerAddress())) {
			int index = device.client.getChannelIndex(CaptureFrame.fromString(window.getPlayerID().replace("{", "").replace("}", "")));
			if (index != 0) {
				window.setPlayerIndex(index);
			}
		}
	}

    /**
     * Number of windows for a device's channels: 1 for 1, 2 for 2, 4 for 3 or 4, 6 for 5 or 6, 8
     * for 7 or 8, and 9 for anything else, including more than 8; -1 when there is no device.
     * Unlike roundToSplitCount, it never goes above 9.
     */
    public int getWindowCount(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return -1;
        } else if (deviceInfo.channelCount == 1) {
            return 1;
        } else {
            if (deviceInfo.channelCount > 1 && deviceInfo.channelCount <= 2) {
                return 2;
            }
            if (deviceInfo.channelCount > 2 && deviceInfo.channelCount <= 4) {
                return 4;
            }
            if (deviceInfo.channelCount > 4 && deviceInfo.channelCount <= 6) {
                return 6;
            }
            if (deviceInfo.channelCount > 6 && deviceInfo.channelCount <= 8) {
                return 8;
            }
            if (deviceInfo.channelCount <= 8) {
                return 9;
            }
            return 9;
        }
    }

	/** The device's connection broke: its windows are emptied. */
	@Override
	public void onDeviceBroken(String deviceSn) {
		if (playerManager == null) {
			return;
		}
		// All sixteen windows are checked, not only the split, and each is released without a
		// close request.
		for (int i = 0; i < 16; i++) {
			VideoView window = playerManager.getWindow(i);
			if (window != null && window.getPlayerIndex() != -1 && deviceSn.equals(window.getServerAddress())) {
				playerManager.releaseWindow(window);
			}
		}
	}

	/**
	 * The arrows: with one device playing, the windows show its next (isLeftOrTop, as a swipe to the
	 * left) or previous channels, after the last shown (before the first), wrapping at its ends. With 16 channels,
	 * 4 windows and channels 13 to 16 shown, the next page is 1 to 4.
	 */
	@Override
	public void turnPage(boolean isLeftOrTop) {
		// Acts only when exactly one device plays.
		ArrayList<DeviceInfo> playing = playerManager.getPlayerDevice();
		if (playing.size() != 1) {
			return;
		}
		DeviceInfo device = ScreenMetrics.deviceManager.findDevice(playing.get(0).address, true);
		if (device == null || device.client == null) {
			return;
		}
		if (device.channelCount == 1) {
			showToast(getContext(), getResources().getString(R.string.LiveView_Device_Only_One_Channel));
			return;
		}
		// Forward starts from the last shown window's channel and fills windows from 0 upward,
		// adding one and wrapping past channelCount to 1. Backward starts from window 0's channel
		// and fills from the last window down, subtracting one and wrapping below 1 to
		// channelCount. With 16 channels, 4 windows and channels 1 to 4 shown, backward gives
		// windows 0 to 3 the channels 13 to 16.
		int slots = Math.min(playerManager.getSplitMode(), device.channelCount);
		int channel = isLeftOrTop ? playerManager.getWindow(slots - 1).getPlayerIndex()
				: playerManager.getWindow(0).getPlayerIndex();
		// The device's streams close before the windows are released and refilled.
		closeChannel(device.client, playing.get(0).playerIndexes, true);
		playerManager.releaseAllWindows();
		for (int i = 0; i < slots; i++) {
			if (isLeftOrTop) {
				channel = channel >= device.channelCount ? 1 : channel + 1;
			} else {
				channel = channel <= 1 ? device.channelCount : channel - 1;
			}
			int slot = isLeftOrTop ? i : slots - 1 - i;
			playerManager.bindWindow(device.deviceSn, device.client, channel, playerManager.getWindow(slot), device.address);
		}
		playBoundWindows();
		if (channelSelector != null) {
			channelSelector.updateChannelView(false);
		}
	}

	@Override
	public void onDeviceSelected(String deviceSn) {
		// The device chosen in the lists becomes the panels' device.
		currentDevice = ScreenMetrics.deviceManager.findDevice(deviceSn, true);
	}

	@Override
	public void clearSearchText() {
	}

	@Override
	public void hidePopup() {
		dismissPopups();
	}

	@Override
	public void closeDeviceLayout() {
		if (channelSelector != null) {
			channelSelector.updateChannelView(false);
		}
	}

	@Override
	public DeviceInfo getCurrentDevice() {
		return currentDevice;
	}

	/** The close-all icon: every window's stream is closed and the windows are emptied. */
	@Override
	public void closeAllChannels() {
		for (DeviceInfo di : playerManager.getPlayerDevice()) {
			closeChannel(di.client, di.playerIndexes, true);
		}
		playerManager.releaseAllWindows();
		resetLayoutState();
	}

	/** Before the lists mark the channels playing: the windows of a device no longer known are emptied. */
	@Override
	public void prepareChannels() {
		releaseRemovedDevices();
	}

	/** Every window whose device is no longer known is emptied; the split stays. */
	void releaseRemovedDevices() {
		for (int i = 0; i < playerManager.getSplitMode(); i++) {
			VideoView window = playerManager.getWindow(i);
			if (window != null && window.getPlayerIndex() != -1
					&& ScreenMetrics.deviceManager.findDevice(window.getServerAddress(), true) == null) {
				playerManager.releaseWindow(window);
			}
		}
	}

	/** The list's add button: the device manager's add page. */
	@Override
	public void addDevice(int direction) {
		if (mainActivity != null) {
			mainActivity.showDeviceManager();
		}
	}

    /**
     * Rounds a channel count up to a supported split: 1, 2, 4, 6, 8, 9, 13 or 16. Ten gives 13,
     * and anything above 16 gives 16.
     */
    public int roundToSplitCount(int value) {
        if (value <= 1) {
            return 1;
        }
        if (value <= 2) {
            return 2;
        }
        if (value <= 4) {
            return 4;
        }
        if (value <= 6) {
            return 6;
        }
        if (value <= 8) {
            return 8;
        }
        if (value <= 9) {
            return 9;
        }
        if (value <= 13) {
            return 13;
        }
        if (value <= 16) {
            return 16;
        }
        return 16;
    }

	// ---- OnDoubleTapListener: the gestures come through gestureDetector

	// ---- ControlCallback: PlayerManager's windows

	@Override
	public boolean isPlayMessageEnabled() {
		return true;
	}

	/** A stopped recording's cover, which PlayerManager's record tip shows. */
	@Override
	public void onPlayMessage(String text) {
	}

	@Override
	public void onPlayStarted(String windowAddress, String windowName) {
	}

	@Override
	public void onChannelAreaTap() {
	}

	/** A two-finger slide: the selected window shows the next or previous channel. */
	@Override
	public void onChannelSwitchSlide(boolean direction) {
		switchPlayer(playerManager.getSelectedWindow(), direction);
	}

	@Override
	public void onSlideSwitch(VideoView window, int count, boolean next) {
		// count is not read; only the direction matters.
		switchPlayer(window, next);
	}

	@Override
	public void onSlideSwitchDrag(boolean down, boolean right, int distance, boolean done) {
	}

	@Override
	public void onDragMove() {
	}

	@Override
	public void onSwapPrepare() {
	}

	@Override
	public void onDeleteDone() {
		clearSelection();
	}

	@Override
	public void onPlaybackChange(boolean checked) {
	}

	@Override
	public void onRecordClose(VideoView window) {
		// A recording that stopped unselects the record button.
		setRecordViewSelected(false);
	}

	@Override
	public void onStartDecode() {
	}

	@Override
	public void onStopDecode() {
	}

	@Override
	public void onWindowAction(VideoView window) {
	}

	/** A window was dragged to the delete zone: its channel is closed. */
	@Override
	public void onWindowDelete(VideoView window, ServerClient client, int channel) {
		switchChannel(window, client, channel, true);
	}

	@Override
	public void onWindowProgress(VideoView window, int splitIndex, long timeStamp) {
	}

	@Override
	public void onWindowRelease(VideoView window) {
		clearSelection();
	}

	@Override
	public void onWindowSelected(VideoView window) {
		// The selected window decides currentDevice, the record and audio buttons and the overlay
		// buttons (updateViewState).
		currentDevice = window == null ? null : ScreenMetrics.deviceManager.findDevice(window.getServerAddress(), true);
		setRecordViewSelected(window != null && window.getRecordState());
		audioButton.setSelectedState(window != null && window.getAudioState());
		updateViewState(window);
	}

    /**
     * Device type 10 has alarm input only. Type 7 always has alarm output and has alarm input only
     * when alarmCount > 0. Every other device, or an unknown one, has neither. (LiveViewPanel.10's
     * names: alarmCount is the device's alarm inputs, client.isPlaying(channel) its stream open,
     * client.isRecording(channel) the window's recording, talkEnabled .11's supportsPtz.)
     */
    public void updateViewState(VideoView player) {
        if (playerManager == null || player == null) return;
        final boolean hasAlarmOut;
        final boolean hasAlarmIn;

        // Open popups close on every selection change.
        this.dismissPopups();

        DeviceInfo info = ScreenMetrics.deviceManager.findDevice(player.getServerAddress(), true);
        if (info != null && info.serverType == 10) {
            hasAlarmOut = false;
            hasAlarmIn = true;
        } else if (info != null && info.serverType == 7) {
            hasAlarmIn = info.client != null && info.client.alarmInputCount() > 0;
            hasAlarmOut = true;
        } else {
            hasAlarmOut = false;
            hasAlarmIn = false;
        }

        int windowCount = playerManager.getSplitMode();


        // Landscape: a hidden bar comes back only when the players span the full width; a shown
        // bar stays for several windows and hides for one.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (bottomPanel != null && bottomPanel.getVisibility() == View.INVISIBLE) {
                if (playerManager.getLayoutParams().width == ScreenMetrics.screenWidth) {
                    showControls();
                }
            } else {
                if (windowCount > 1) {
                    showControls();
                } else {
                    hideControls();
                }
            }
        } else {
            // Portrait with one window: the button row is built for the window's channel.
            if (windowCount == 1) {
                boolean mode = playerManager.getSplitMode() == 1;
                // The clarity (channel) button also needs multi-stream support.
                if (ScreenMetrics.multiStreamSupported == 0) {
                    mode = false;
                }

                boolean hasVideoInfo = player.getStreamType() != 4096;

                ServerClient client = player.getServerClient();
                // With no client yet, only the capture button shows, with the timed hide.
                if (client == null) {
                    showButtons(false, false, false, false, false, false, true, true);
                    return;
                }

                boolean isTalking = client.isChannelOpen(player.getPlayerIndex());
                boolean isRecording = player.getRecordState();
                boolean isSnapshot = !isRecording && hasVideoInfo;

                DeviceInfo currentDevice = ScreenMetrics.deviceManager.findDevice(player.getServerAddress(), true);
                if (currentDevice != null) {
                    // The arguments are positional: isTalking fills showButtons' left (the PTZ
                    // cell), hasAlarmIn its alarm, talkEnabled its color (the lens adjust cell),
                    // isRecording its fisheye, and mode its channel.
                    boolean talkEnabled = hasAlarmOut ? hasAlarmOut : currentDevice.supportsPtz;
                    // While PTZ or the image settings are open, the row is not hidden after a
                    // delay.
                    if ((overlayView != null && overlayView.getVisibility() == View.VISIBLE) || (channelLayout != null && channelLayout.getVisibility() == View.VISIBLE)) {
                        showButtons(isSnapshot, mode, isTalking, hasAlarmIn, talkEnabled, isRecording, true, false);
                    } else {
                        showButtons(isSnapshot, mode, isTalking, hasAlarmIn, talkEnabled, isRecording, true, true);
                    }

                    // The hardware label shows the decoding: 4098 white, 4099 failed, 4097 theme
                    // colour.
                    int streamType = player.getStreamType();
                    if (streamType == 4098) {
                        hardwareLabel.setBackgroundResource(R.drawable.hardware_white_with_shadow);
                    } else if (streamType == 4099) {
                        hardwareLabel.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
                    } else if (streamType == 4097) {
                        hardwareLabel.setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
                    }
                } else {
                    showButtons(false, false, false, false, false, false, true, true);
                }
            } else {
                // Portrait with several windows: only alarm and capture.
                showButtons(false, false, false, hasAlarmIn, false, false, true, true);
            }
        }

        // For a window with a channel of a device whose alarmEnabled is set, the lists select that
        // device and channel.
        if (player.getPlayerIndex() > -1) {
            DeviceInfo networkDevice = ScreenMetrics.deviceManager.findDevice(player.getServerName(), false);
            if (networkDevice != null && networkDevice.alarmEnabled && channelSelector != null) {
                channelSelector.selectDevice(player.getServerName(), player.getPlayerIndex());
            }
        }
        updateSwitchImage();
    }

	@Override
	public void onWindowSingleTap(VideoView window) {
	}

	@Override
	public void onWindowsChanged() {
		clearSelection();
	}

	/**
	 * A window's stream opens again (after full screen and back): the main stream for the window
	 * shown full (mainStream), else the stream the window plays.
	 */
	@Override
	public void restartStream(VideoView window, ServerClient client, int channel, boolean mainStream) {
		// The main-stream request goes straight to the client, so the client's callback is not set
		// again as startStream would do.
		if (mainStream && client != null) {
			client.requestStream(channel, false, true, true);
		} else {
			startStream(client, window, channel);
		}
	}

	// ---- ControlCallback: PtzPanel and ColorConfigView, through the page's PTZ entries

	@Override
	public void onPtzTouch(MotionEvent event) {
		handlePtzTouch(event);
	}

	@Override
	public void onPtzAction(int code) {
		sendPtzCommand(code);
	}

	/** The PTZ panel's - and + keys on its zoom, focus or iris tab (selectedIndex 0, 1, 2): pressed, released. */
	@Override
	public void onPtzControl(boolean start, int selectedIndex, boolean isPPTZ) {
		sendLensCommand(isPPTZ, selectedIndex, !start);
	}

	/**
	 * Maps a lens key to a PTZ code. zoomSpeed selects the pair: 0 gives 12 or 11, 1 gives 10 or
	 * 9, and 2 gives 13 or 14, with zoomIn taking the first of each pair. A release (stop) sends 0
	 * for any pair. Any other zoomSpeed with stop false leaves cmd at -1, and nothing is sent. Tab
	 * 2 pressed with zoomIn true sends 13; released, it sends 0.
	 */
	public void sendLensCommand(boolean zoomIn, int zoomSpeed, boolean stop) {
		// Map the zoom direction and speed to a PTZ command; 0 stops the lens
		int cmd = -1;
		if (zoomSpeed == 0) {
			cmd = zoomIn ? 12 : 11;
		} else if (zoomSpeed == 1) {
			cmd = zoomIn ? 10 : 9;
		} else if (zoomSpeed == 2) {
			cmd = zoomIn ? 13 : 14;
		}

		if (stop)
			cmd = 0;
		if (cmd >= 0)
			sendPtzCommand2(cmd);
	}

	@Override
	public void onPtzStop() {
		// Code 0 stops the motion; it goes through the same authority check as the other codes.
		sendPtzCommand2(0);
	}

	/** A preset of the list (from 0) is called on the selected window's channel (PTZ code 15). */
	@Override
	public void onPresetCall(int position) {
		if (currentDevice != null && currentDevice.client != null && playerManager != null) {
			currentDevice.client.sendPtzCommand(15, position, playerManager.getSelectedPlayerIndex(), 4);
		}
	}

	/** A cruise of the list (from 0) runs (isUp, code 17) or stops (18) on the selected window's channel. */
	@Override
	public void onCruiseControl(int index, boolean isUp) {
		if (currentDevice != null && currentDevice.client != null && playerManager != null) {
			currentDevice.client.sendPtzCommand(isUp ? 17 : 18, index, playerManager.getSelectedPlayerIndex(), 4);
		}
	}

	@Override
	public void onPtzClose() {
		// The row shows again and hides after 5 s; in landscape the PTZ button hides.
		// refreshLiveLayout toggles the PTZ layer, which is showing here, so it closes.
		cancelAutoHide();
		controlLayout.setVisibility(View.VISIBLE);
		uiHandler.postDelayed(hideRunnable, 5000);

		leftLayout.getChildAt(0).setBackgroundResource(
				R.drawable.ptz_white_with_shadow);
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			leftLayout.setVisibility(View.INVISIBLE);

		titleText2.setText(getResources().getString(
				R.string.LiveView_Title));

		refreshLayout();
		gestureHandler.resetCamera(0);
		refreshLiveLayout();
	}

	/** The image and lens settings' save ("Off" for a kind-10 channel): they close. */
	@Override
	public void onSaved() {
		restoreLiveTitle();
	}

	/** The lens tab's IR switch of a kind-7 channel: item 3918 is set, one byte (1 on). */
	@Override
	public void onIrChangeFocus(boolean on) {
		if (currentDevice == null || currentDevice.client == null)
			return;
		// The packet is a header, one entry and a one-byte value: the header at 0, the entry after
		// it at the offset the first write returns, and the value in the last byte. With header
		// size H and entry size E, the array is H + E + 1 bytes long and the value sits at H + E.
		PacketHeader header = new PacketHeader();
		header.itemCount = 1;
		header.type = 3;
		ChannelEntry entry = new ChannelEntry();
		entry.id = 3918;
		entry.elementSize = 1;
		entry.count = 1;
		entry.length = entry.count * entry.elementSize;
		byte[] container = new byte[PacketHeader.size() + ChannelEntry.size() + entry.length];
		PacketCodec.write(entry, container, PacketCodec.write(header, container, 0));
		container[container.length - 1] = (byte) (on ? 1 : 0);
		currentDevice.client.saveConfig(container, container.length);
	}

	/** The lens keys of a kind-7 channel's lens tab: as onLensControl. */
	@Override
	public void onPtzLensControl(boolean pressing, int ptzMode, boolean up) {
		sendLensCommand(up, ptzMode, !pressing);
	}

	/** The image settings' lens keys of a kind-10 channel: zoom (ptzMode 0) or focus (1), stopped on release. */
	@Override
	public void onLensControl(boolean pressing, int ptzMode, boolean up) {
		sendLensCommand(up, ptzMode, !pressing);
	}

	/** A tap on a kind-7 channel's lens tab stops the lens. */
	@Override
	public void onPtzLensTapped() {
		onPtzStop();
	}

	@Override
	public void onLensTapped() {
		onPtzStop();
	}

	/** The lens tab's reset of a kind-7 channel whose firmware is older than 4.0. */
	@Override
	public void onLensReset() {
		if (currentDevice != null && currentDevice.client != null)
			currentDevice.client.resetAdjust();
	}

	/** The lens tab's manual focus of a kind-7 channel: the lens focuses once. */
	@Override
	public void onManualFocus() {
		if (currentDevice != null && currentDevice.client != null)
			currentDevice.client.sendAdjustCommand(0, 0);
	}

	/** A panel's title (ColorConfigView's mode) shows in the page's title. */
	@Override
	public void setTitle(String title) {
		titleText2.setText(title);
	}

	/** The saved-file tip's share: the file goes to the share targets. */
	@Override
	public void onShare(String filePath, String fileName) {
		new FilePreviewView(getContext(), this).openFile(filePath);
	}

	// ---- DeviceCallback: the bottom bar's buttons (SelectImageView)

	@Override
	public void onCancel() {
	}

	@Override
	public void onPressed(int viewId) {
	}

	@Override
	public void onTouch(MotionEvent event) {
	}

	@Override
	public void onReleased(int viewId) {
	}

	/** A bottom-bar button (portrait or landscape), as onItemClick handles it. */
	@Override
	public void onClicked(int viewId) {
		onItemClick(viewId);
	}

	@Override
	public void onStateChanged(boolean selected, boolean pressed) {
	}

	// ---- ChannelCallback2

	/** A long press on a favourite group of the list opens the groups' editor. */
	@Override
	public void onItemLongClick(int id, String uuid) {
		int mode = channelListAdapter.getMode();
		// hideLayout being visible means the list panel is open; toggleRatePanel(0) then closes it
		// before the editor opens.
		if (hideLayout.getVisibility() == View.VISIBLE && (mode == 4 || mode == 5)) {
			toggleRatePanel(0);
			showFavoriteEdit();
		}
	}

	@Override
	public void onItemAction(int position, int id, String tag, int resId, int status) {
	}

	@Override
	public void onPageUp() {
		// Page up shows the previous channels, page down the next ones.
		turnPage(false);
	}

	@Override
	public void onPageDown() {
		turnPage(true);
	}

	// ---- ToolbarIcons.ItemCallback: the capture and record buttons over the video

    /** A button by its view id: capture and record (ToolbarIcons), the bottom bars' buttons (onClicked). */
    @Override
    public void onItemClick(int id) {
        // restoreLiveTitle runs for every click.
        restoreLiveTitle();
        switch (id) {
            case 4134:
            // Opens the clarity list (mode 3), only in the one-window split.
            case R.id.iv_land_bottom_eye: {
                BurialPointUtil.getInstance().sendClickEventLiveIPCVideoDefinition(getConfigurationState());
                if ((playerManager == null)
                        || (playerManager.getSplitMode() == 1)) {
                    toggleRatePanel(3);
                }
            }
            break;
            case 4100:
            case R.id.iv_capture_bg:
            case R.id.iv_capture_src: {
                BurialPointUtil.getInstance().sendClickEventLiveCamera(getConfigurationState());
                // With the bar up, showControls restarts its hide delay.
                if (alarmVisible && (bottomPanel != null)
                        && (bottomPanel.getVisibility() == VISIBLE)) {
                    showControls();
                }
                // With segModeScreenShot every playing window is captured; otherwise only the
                // selected one.
                if (ScreenMetrics.segModeScreenShot) {
                    updatePlayChannelCount();
                } else {
                    checkCaptureAvailable();
                }
                Message msg = uiHandler.obtainMessage();
                msg.what = 1010;
                // Message 1010 follows one second after the capture.
                uiHandler.sendMessageDelayed(msg, 1000);
            }
            break;
            case 4099:
            case R.id.iv_land_bottom_device: {
                // Landscape device list: the players shrink to leave panelWidth at the right, and
                // the button row moves to their right edge, seven cells in: x = screenWidth -
                // panelWidth - 7 * (buttonSize + 2 * iconSize).
                hideControls();
                playerManager.resetSelectedScale();
                layoutView(playerManager, ScreenMetrics.screenWidth - panelWidth, ScreenMetrics.screenHeight, 0, 0);
                playerManager.relayout(true);
                titleLayout.setVisibility(VISIBLE);
                titleLayout.bringToFront();
                hideVideoButtons(false);
                layoutView(controlLayout, -1, -1,
                        ScreenMetrics.screenWidth - panelWidth - (iconSize * 2 + buttonSize) * 7, 0);
                captureLayout.setVisibility(VISIBLE);
                controlLayout.setVisibility(VISIBLE);
                controlLayout.bringToFront();
                // The device list, laid out at the right by layoutLandscape, beside the players.
                liveLayout.setVisibility(VISIBLE);
                liveLayout.bringToFront();
            }
            break;
            case R.id.iv_record_bg: {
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
                int recordCount = playerManager.countRecording();
                // Unless recording several is confirmed, only one channel may record at a time. The
                // selected view still gets through when it is the one recording, so it can be
                // stopped.
                if (!ScreenMetrics.recordTipDismissed && recordCount >= 1 && !selectView.getRecordState()) {
                    ToastUtil.show(getResources().getString(R.string.LiveView_Record_Tips));
                    return;
                }
                // The record button follows the toggle, with the view already in its new record
                // state.
                playerManager.toggleRecordWindow(selectView.getServerClient(), selectView);
                setRecordViewSelected(selectView.getRecordState());
                Logger.info("operation--->record--count=" + recordCount);
                Logger.info("====clickRecordCount=" + recordClickCount);
            }
            break;
            case 4102:
            case R.id.iv_bottom_audio:
            case R.id.iv_land_bottom_audio: {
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
                // The sound switches on, off or over to this channel, as toggleAudioChannel
                // decides.
                toggleAudioChannel(selectView.getServerClient(), selectView);
            }
            break;
            case 4103:
            case R.id.iv_bottom_talk:
            case R.id.iv_land_bottom_talk: {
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
                // Talk open: a channel talk becomes whole-device talk to this device, since
                // toggleTalk sees a different isLeft and so closes and reopens; a whole-device
                // talk to another device moves here; a whole-device talk to this device stays.
                // Talk closed: whole-device talk opens.
                if (isDualScreen) {
                    if (autoConnect) {
                        toggleTalk(device.client, false, 0);
                    } else if (client != null && !client.getAddress().equals(device.address)) {
                        toggleTalk(device.client, false, 0);
                    }
                    if (alertPopup != null && alertPopup.isShowing()) {
                        alertPopup.dismiss();
                    }
                    if (leftSelectView != null) {
                        leftSelectView.setSelectedState(true);
                    }
                    if (bottomSelectImage != null) {
                        bottomSelectImage.setSelectedState(true);
                    }
                } else {
                    toggleTalk(device.client, false, 0);
                }
                // The talk panel is titled with the device name when talk is to this device.
                if (client != null && client.getAddress().equals(device.address)) {
                    bottomBar.setTitle(device.deviceSn);
                }
                if (popupShowing && alertPopup != null) {
                    // 横屏时对讲框靠右显示
                    if (orientation == 2) {
                        // 5 is Gravity.RIGHT.
                        alertPopup.showAtLocation(rootLayout, 5, 0, 0);
                        hideControls();
                        return;
                    }
                    // Portrait: the panel sits below the players, offset by the status bar and the
                    // activity's top offset; 48 is Gravity.TOP.
                    int topOffset = mainActivity != null ? mainActivity.getTopOffset() : 0;
                    alertPopup.showAtLocation(rootLayout, 48, 0,
                            titleHeight + itemHeight2 * 2 + ScreenMetrics.statusBarHeight + topOffset);
                }
            }
            break;
            case 4104:
            case R.id.iv_land_bottom_color: {
                Logger.info("operation--->CLICK_Color_OF_FULLSCREEN");
                BurialPointUtil.getInstance().sendClickEventLiveIPCDeviceSetting(getConfigurationState());
                // The players shrink as for the device list, then the colour panel for the device
                // opens.
                hideControls();
                playerManager.resetSelectedScale();
                layoutView(playerManager, ScreenMetrics.screenWidth - panelWidth, ScreenMetrics.screenHeight, 0, 0);
                playerManager.relayout(true);
                hideVideoButtons(false);
                layoutView(controlLayout, -1, -1,
                        ScreenMetrics.screenWidth - panelWidth - (iconSize * 2 + buttonSize) * 7, 0);
                controlLayout.setVisibility(VISIBLE);
                controlLayout.bringToFront();
                if (currentDevice != null) {
                    // Device types 10 and 7 get the image and lens settings (ColorConfigView), all
                    // others the live colour panel. captureLayout is shown only when a current
                    // device is known.
                    if (currentDevice.serverType != 10 && currentDevice.serverType != 7) {
                        releaseViews();
                    } else {
                        updateColorHint();
                    }
                    captureLayout.setVisibility(VISIBLE);
                }
            }
            break;
            case 4105:
            case R.id.iv_land_bottom_ptz: {
                Logger.info("operation--->CLICK_PTZ_OF_FULLSCREEN");
                BurialPointUtil.getInstance().sendClickEventLiveIPCPTZmode(getConfigurationState());
                // PTZ from the landscape bar: without a window, a client or PTZ permission the
                // icon resets, and the no-authority tip goes through uiHandler (65554).
                VideoView selectView = playerManager.getSelectedWindow();
                if (selectView == null) {
                    leftLayout.getChildAt(0)
                            .setBackgroundResource(R.drawable.ptz_white_with_shadow);
                    return;
                }
                ServerClient serverClient = selectView.getServerClient();
                if (serverClient == null) {
                    leftLayout.getChildAt(0)
                            .setBackgroundResource(R.drawable.ptz_white_with_shadow);
                    return;
                }
                if (!serverClient.hasPtzPermission(selectView.getPlayerIndex())) {
                    Message message = uiHandler.obtainMessage();
                    message.what = 65554;
                    message.obj = getResources()
                            .getString(R.string.Configure_No_Authority);
                    uiHandler.sendMessage(message);
                    leftLayout.getChildAt(0)
                            .setBackgroundResource(R.drawable.ptz_white_with_shadow);
                    return;
                }
                // With permission the players shrink as above, and refreshLiveLayout toggles the
                // PTZ layer, opening it when it is closed.
                hideControls();
                playerManager.resetSelectedScale();
                layoutView(playerManager, ScreenMetrics.screenWidth - panelWidth, ScreenMetrics.screenHeight, 0, 0);
                playerManager.relayout(true);
                hideVideoButtons(false);
                layoutView(controlLayout, -1, -1,
                        ScreenMetrics.screenWidth - panelWidth - (iconSize * 2 + buttonSize) * 7, 0);
                leftLayout.getChildAt(0)
                        .setBackgroundResource(R.drawable.ptz_themecolor_with_shadow);
                leftLayout.setVisibility(VISIBLE);
                controlLayout.setVisibility(VISIBLE);
                controlLayout.bringToFront();
                refreshLiveLayout();
            }
            break;
            case 4106:
            case R.id.iv_bottom_channel: {
                BurialPointUtil.getInstance().sendClickEventLiveDivisionMode();
                // True opens the split panel with its second group of icons folded behind the more
                // text.
                toggleSegmentationPanel(true);
            }
            break;
            case 4107:
            case R.id.iv_land_bottom_channel: {
                BurialPointUtil.getInstance().sendClickEventLiveDivisionMode();
                // Landscape: the controls hide before the split panel opens.
                hideControls();
                toggleSegmentationPanel(true);
            }
            break;
            case 4108: {
                Logger.info("operation--->CLICK_AZ_OF_FULLSCREEN");
            }
            break;
            case 4147:
            case R.id.iv_land_bottom_playback:
            case R.id.iv_bottom_RemotePlayback: {
                Logger.info("operation--->CLICK_REMOTE_PB_FS");
                BurialPointUtil.getInstance().sendClickEventLivePlaybackMode(getConfigurationState());
                // Opens playback of the selected window's channel.
                sendChannelRequest(0);
            }
            break;
            case 4148:
            case R.id.iv_land_bottom_hardware: {
                Logger.info("operation--->CLICK_HARDWARE_FS");
                openHardwareSettings();
            }
            break;
            case R.id.iv_bottom_more: {
                BurialPointUtil.getInstance().sendClickEventLiveMorePage();
                if (bottomPanel != null
                        && (bottomPanel.getVisibility() == VISIBLE)) {
                    showControls();
                }
                if (moreButton != null) {
                    moreButton.setSelectedState(true);
                }
                // The more panel opens or closes; its button shows selected meanwhile.
                toggleMoreLayout();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns early unless the selected window reports isPlayback and an index is selected.
     */
    void checkCaptureAvailable() {
        if (playerManager == null)
            return;
        VideoView selectedWindow = playerManager.getSelectedWindow();
        if (!selectedWindow.isPlayback())
            return;
        int selectedIndex = playerManager.getSelectedPlayerIndex();
        if (selectedIndex == -1)
            return;
        // When snapshotSelected returns true, the NO_Use_Tip2 tip shows.
        if (playerManager.snapshotSelected()) {
            showToast(getContext(), this.getResources().getString(R.string.NO_Use_Tip2));
        }
    }

    /**
     * pendingCount holds the number of playing channels. With none, the snapshot is left alone.
     */
    void updatePlayChannelCount() {
        if (playerManager != null) {
            pendingCount = playerManager.getPlayChsCount();
            if (pendingCount == 0)
                return;
            // When snapshotAll returns true, the same tip as for a single capture shows.
            boolean alert = playerManager.snapshotAll();
            if (alert)
                showToast(getContext(), getResources().getString(R.string.NO_Use_Tip2));
        }
    }

	/** A long press on capture saves every window's picture. */
	@Override
	public void onItemLongClick(int id) {
		if (id == R.id.iv_capture_bg && playerManager != null) {
			playerManager.snapshotAll();
		}
	}

    /**
     * Stops a whole-device talk (autoConnect false) when no window plays that device; toggleTalk
     * called with the open talk's own arguments only closes it.
     */
    public void restoreSelectedDevice() {
        if (this.playerManager != null) {
            if (this.isDualScreen && this.client != null && !this.autoConnect) {
                ArrayList<DeviceInfo> list = this.playerManager.getPlayerDevice();
                int i = 0;
                while (i < list.size()) {
                    if (!list.get(i).address.equals(this.client.getAddress())) {
                        i++;
                    } else {
                        return;
                    }
                }
                toggleTalk(this.client, this.autoConnect, this.autoChannel);
            }
        }
    }


	/**
	 * Ties a channel talk (autoConnect) to the screen. With start true the talk stops outright;
	 * with false it stops unless a window in the split still shows that channel of the talk
	 * device. Both stop through toggleTalk with the open talk's own arguments.
	 */
	private void setMenuVisible(boolean start) {
		if (playerManager == null)
			return;
		if (client == null || !isDualScreen || !autoConnect)
			return;
		if (start) {
			toggleTalk(client, true, autoChannel);
		} else {
			int count = playerManager.getSplitMode();
			for (int i = 0; i < count; i++) {
				VideoView player = playerManager.getWindow(i);
				if (player.getServerAddress().equals(
						client.getAddress())
						&& player.getPlayerIndex() == autoChannel) {
					return;
				}
			}
			toggleTalk(client, true, autoChannel);
		}
	}

	// ---- the page's own state and the members its parts call

	private ToolbarIcons captureBar;

	/**
	 * The bar with the capture and record buttons over the video, built once.
	 */
	private BaseView captureRecordFloat;

	/**
	 * The value of alarmVisible when the capture bar was last laid out.
	 */
	private boolean floatVisibleState;

	/**
	 * Selects the landscape split layout in layoutSidePanels and is copied into floatVisibleState.
	 */
	private boolean alarmVisible;

	/**
	 * The last orientation laid out; it starts as portrait.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	/** The players are checked against the device list again. */
	public void scheduleRefresh() {
		releaseRemovedDevices();
	}

	/**
	 * Starts talk to device (its channel channelId when isLeft, else the whole device), or stops the
	 * talk that is open; a stop for another device or channel starts that one after it.
	 */
	void toggleTalk(ServerClient device, boolean isLeft, int channelId) {
		// Opening needs setTalkState(true, ...) to succeed; only then is the talk recorded.
		// Closing releases the talk audio track and clears the talk fields. A request that differs
		// in device, isLeft or channel then opens again, once, since isDualScreen is false by
		// then. With channel 2 open, a call for channel 3 of the same device closes 2 and opens 3.
		if (device == null) {
			return;
		}
		if (!isDualScreen) {
			if (device.setTalkState(true, isLeft, channelId)) {
				autoConnect = isLeft;
				autoChannel = channelId;
				client = device;
				isDualScreen = true;
			}
		} else {
			ServerClient old = client;
			boolean oldByChannel = autoConnect;
			int oldChannel = autoChannel;
			client.setTalkState(false, autoConnect, autoChannel);
			isDualScreen = false;
			releaseTalkTrack();
			autoConnect = false;
			autoChannel = 0;
			if (old != device || oldByChannel != isLeft || oldChannel != channelId) {
				toggleTalk(device, isLeft, channelId);
			}
		}
		// The talk panel shows only while talk is open, and the talk button mirrors that state.
		popupShowing = isDualScreen;
		if (leftSelectView != null) {
			leftSelectView.setSelectedState(isDualScreen);
		}
	}

    /**
     * Switches a channel's sound on or off for the target window, or for the selected channel when
     * targetWindow is null, once the device's rules allow it. Only one channel has sound at a
     * time: a request for another channel turns the old one off first. An open talk is closed
     * before the sound changes.
     */
    void toggleAudioChannel(ServerClient device, VideoView targetWindow) {
        if (device == null)
            return;

        // The device must be known by its client and support audio.
        DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDeviceByClient(device);
        if (deviceInfo == null || !deviceInfo.supportAudio)
            return;
        if (playerManager == null)
            return;

        boolean selectedFlag;
        int currentChannel;
        if (targetWindow == null) {
            currentChannel = playerManager.getSelectedPlayerIndex();
            selectedFlag = false;
        } else {
            currentChannel = targetWindow.getPlayerIndex();
            selectedFlag = targetWindow.isPlayback();
        }

        // A type-10 window that is not in playback and whose channel is not available returns
        // without a tip.
        boolean hasTalk = deviceInfo.serverType == 10 ? (selectedFlag ? false : !device.isChannelAvailable(currentChannel)) : false;
        if (hasTalk)
            return;

        if (deviceInfo.serverType != 7) {
            // Type 6 with both local and remote channels refuses the remote ones, those above
            // channelOffset up to channelOffset + remoteChannelCount: offset 4 with 4 remote
            // channels refuses channels 5 to 8.
            if (deviceInfo.serverType == 6 && deviceInfo.localChannelCount > 0 && deviceInfo.remoteChannelCount > 0) {
                if (currentChannel > deviceInfo.channelOffset && currentChannel <= deviceInfo.channelOffset + deviceInfo.remoteChannelCount) {
                    showToast(getContext(), getResources().getString(R.string.Live_View_No_Audio_Author));
                    return;
                }
            } else if (deviceInfo.serverType == 10) {
                // Type 10 needs an audio input on the channel and authority for it.
                if (device.hasAudioInput(currentChannel)) {
                    if (!device.hasAudioAuthority(currentChannel)) {
                        showToast(getContext(), getResources().getString(R.string.Configure_No_Authority));
                        return;
                    }
                } else {
                    showToast(getContext(), getResources().getString(R.string.Live_View_No_Audio_Author));
                    return;
                }
            } else {
                // Other types, except 7: channels beyond audioChannelCount are refused, unless the
                // device is type 8 and the channel is above its client's getVideoWidth().
                boolean allowed = true;
                if (currentChannel > deviceInfo.audioChannelCount) {
                    allowed = deviceInfo.serverType == 8 && deviceInfo.client != null
                            && currentChannel > deviceInfo.client.getVideoWidth()
                            ? true
                            : false;
                }
                if (!allowed) {
                    showToast(getContext(), getResources().getString(R.string.Live_View_No_Audio_Author));
                    return;
                }
            }
        }

        if (!deviceInfo.hasAudioRight) {
            showToast(getContext(), getResources().getString(R.string.Live_View_No_Audio_Author));
            return;
        }

        // A channel of 0 or less has no sound to switch.
        if (currentChannel <= 0) {
            return;
        }

        // Channel n needs bit n - 1 of audioAuthMask: channel 3 needs value 4.
        if (!deviceInfo.audioAuthEnabled || (deviceInfo.audioAuthMask & 1L << currentChannel - 1) == 0L) {
            showToast(getContext(), getResources().getString(R.string.Configure_No_Authority));
            return;
        }

        // An open talk is closed first: toggleTalk with the same arguments stops it.
        if (isDualScreen) {
            toggleTalk(client, autoConnect, autoChannel);
        }

        boolean keepConn = false;
        // keepConn follows useRecordStream only when PlayerManager can pre-code.
        if (playerManager.canPreCode()) {
            keepConn = ScreenMetrics.useRecordStream;
        }

        // Sound off: this channel's sound goes on.
        if (!recordingActive) {
            if (device != null) {
                device.setAudioEnabled(currentChannel, true, keepConn);
                audioChannel = currentChannel;
                recordingActive = true;
                if (audioButton != null) {
                    audioButton.setSelectedState(true);
                }
                if (audioIcon != null) {
                    audioIcon.setSelectedState(true);
                }
                audioDevice = device;
            }
        } else if (device != null) {
            // Sound on for this same channel and device: it goes off.
            if (audioChannel == currentChannel && audioDevice.getAddress().equals(device.getAddress())) {
                audioDevice.setAudioEnabled(audioChannel, false, keepConn);
                audioChannel = 0;
                recordingActive = false;
                if (audioButton != null) {
                    audioButton.setSelectedState(false);
                }
                if (audioIcon != null) {
                    audioIcon.setSelectedState(false);
                }
            } else {
                // Sound on elsewhere: the old channel goes off, then this one goes on.
                audioDevice.setAudioEnabled(audioChannel, false, keepConn);
                device.setAudioEnabled(currentChannel, true, keepConn);
                audioDevice = device;
                audioChannel = currentChannel;
                recordingActive = true;
                if (audioButton != null) {
                    audioButton.setSelectedState(true);
                }
                if (audioIcon != null) {
                    audioIcon.setSelectedState(true);
                }
            }
        }

        if (playerManager != null) {
            // PlayerManager is told which device and channel own the sound; the channel is 0 once
            // sound is off.
            playerManager.setAudioOwner(device, audioChannel);
        }
    }

	/** Stops what is tied to the window's channel (its sound, its recording) and closes its stream. */
	void switchChannel(VideoView player, ServerClient client, int channel, boolean stop) {
		if (player == null || client == null || channel < 0) {
			return;
		}
		if (player.getRecordState()) {
			player.toggleRecord();
			// With stop set, the record button is unselected as well; the stream closes either
			// way.
			if (stop) {
				setRecordViewSelected(false);
			}
		}
		client.stopChannel(channel);
	}

	/** Asks the device for the channel's live stream; its frames come to onFrameReceived. */
	void startStream(ServerClient client, VideoView player, int channel) {
		if (client == null || channel < 0) {
			return;
		}
		// The cast picks the ChannelCallback overload, so the client's frames reach
		// onFrameReceived.
		client.setCallback((ChannelCallback) this);
		// Reading the windows' devices clears the channel a window closed last, whose frames it
		// refuses until then; the channel may be that one again.
		playerManager.getPlayerDevice();
		// The third argument is false here and true in restartStream's main-stream request.
		client.requestStream(channel, false, false, player.getPreCodeStream());
		// The window's session starts: the buttons shown follow it (LiveViewPanel.12's onSessionReady).
		if (controlLayout != null && controlLayout.getVisibility() == View.VISIBLE)
			updateViewState(player);
	}

	/** Closes the streams of the device's channels (1-based). */
	void closeChannel(ServerClient client, ArrayList<Integer> channels, boolean stop) {
		client.closeChannels(channels, false, false, stop);
	}

	// ---- ChannelCallback: what the devices of the windows report

	/** A frame of a channel goes to the window that shows it. */
	@Override
	public void onFrameReceived(int channel, byte[] data, int length, long absoluteTime, boolean keyFrame, int width,
			int height, long relativeTime, ServerClient client, int frameSeq, int streamIndex, int codecType) {
		// While the face search is up its clips play (MainViewActivity.showFacePage closed the live streams).
		if (mainActivity.faceSearchPanel != null) {
			mainActivity.faceSearchPanel.feedPlayerStream(channel, data, length, absoluteTime, keyFrame, width, height,
					relativeTime, client, frameSeq, streamIndex, codecType);
		} else if (playerManager != null) {
			playerManager.onStreamData(channel, data, length, absoluteTime, keyFrame, width, height, relativeTime,
					client, frameSeq, streamIndex, codecType);
		}
	}

	@Override
	public void onFrameData(int streamType, byte[] frameBuf, int dataLen, long timestamp, long mediaFrameNo) {
		// Audio frames go to PlayerManager.
		if (playerManager != null)
			playerManager.onAudioData(streamType, frameBuf, dataLen, timestamp, mediaFrameNo);
	}

	/** A colour the device reports for a channel (COLOR get or default) goes to the colour panels. */
	@Override
	public void onDeviceEvent(String peer, int command, int length, int status, boolean flag) {
		forwardPlaybackCommand(peer, command, length, status, flag);
	}

	/** A window's device broke off: its windows are emptied. */
	@Override
	public void onDeviceStatus(ServerClient client, DeviceInfo device, int status) {
		// Only status 3 is acted on.
		if (status == 3) {
			onDeviceBroken(client.getAddress());
		}
	}

	/** Plays the device's talk audio (8 kHz 16-bit mono) while talk is open. */
	@Override
	public synchronized void onRawData(byte[] data, int length, int tag, ServerClient client) {
		// Only audio from the talk device while talk is open is played; anything else returns.
		if (tag != ServerClient.CMD_AUDIO || !isDualScreen || client != this.client) {
			return;
		}
		// The track is created and started on the first packet after talk opens, and
		// releaseTalkTrack drops it when talk closes. Both methods are synchronized, so a write
		// never meets a released track.
		if (talkTrack == null) {
			talkTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, AudioTrack.getMinBufferSize(8000,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
			talkTrack.play();
		}
		talkTrack.write(data, 0, length);
	}

	private AudioTrack talkTrack;

	private synchronized void releaseTalkTrack() {
		if (talkTrack != null) {
			talkTrack.release();
			talkTrack = null;
		}
	}

	/** A person's picture (XML 4183) for the face search page. */
	@Override
	public void onCapture(byte[] data, CaptureFrame frame) {
		if (mainActivity.faceSearchPanel != null) {
			mainActivity.faceSearchPanel.onFaceImage(data, frame);
		}
	}

	/** The face replies go to the face page over the live page (MainViewActivity.showFacePage). */
	@Override
	public void onFaceConfig(String peer, int error, FaceModels.FaceConfig config) {
		if (mainActivity.faceFeatureView != null) {
			mainActivity.faceFeatureView.postGroupList(peer, 0, config);
		}
		if (mainActivity.faceSearchPanel != null) {
			mainActivity.faceSearchPanel.onFaceGroupResult(peer, error, config);
		}
	}

	@Override
	public void onFaceSearchEvent(String peer, int error, FaceModels.FaceSearchResult result) {
		if (mainActivity.faceSearchPanel != null) {
			mainActivity.faceSearchPanel.onNameListPage(peer, error, result);
		}
	}

	@Override
	public void onFaceSearchResult(String peer, int error, FaceModels.FaceSearchResult result) {
		if (mainActivity.faceSearchPanel != null) {
			mainActivity.faceSearchPanel.onFaceListResult(peer, error, result);
		}
	}

	@Override
	public void onFaceMatchResult(String peer, int error, FaceModels.FaceMatchResult result) {
		if (mainActivity.faceSearchPanel != null) {
			mainActivity.faceSearchPanel.onFaceInfoResult(peer, error, result);
		}
	}

	@Override
	public void onProgress(int progress, int total) {
	}

	@Override
	public void onBuffer(byte[] data, int length) {
	}

	@Override
	public void onActiveChanged(boolean active) {
	}

	@Override
	public void onFlagChanged(boolean flag) {
	}

	@Override
	public void onClientEvent(ServerClient client, int event) {
	}

	@Override
	public void onClientStatus(ServerClient client, int status, int detail) {
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
	}

	@Override
	public void onRawResponse(int command, byte[] data, int length) {
	}

	@Override
	public void onClientChanged(ServerClient client, int event) {
	}

	@Override
	public void onMessage(String message) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSessionUpdate(int source, int payloadType, int contentType, ServerClient client, int opcode, int token, int param) {
	}

	@Override
	public void onScaleChanged(double scale, boolean immediate) {
	}

	@Override
	public void onTextEvent(String text, int source, int length) {
	}

	@Override
	public void onDataChunk(int state, byte[] data, int length, long offset, long total) {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onToggle(boolean enabled, String peer, int command) {
	}

	@Override
	public void onClientPayload(ServerClient client, byte[] data, int length, int type) {
	}

	@Override
	public void onStatusChanged(String status, int style) {
	}

	@Override
	public void onPacket(String server, int packetId, String content, byte[] body, int validLength) {
		// 0x102d (4141) is the alarm output list as XML. Disabled outputs are removed, walking
		// backwards so removals do not skip entries, then message 0x10010 with arg1 1 opens or
		// refreshes the list.
		if (packetId == 0x102d) {
			try {
				String result = new String(body, "UTF-8");

				alarmList = CaptureEntry.parseList(result);
				for (int index = (alarmList.size() - 1); index >= 0; index--) {
					if (alarmList.get(index).enabled == false) {
						alarmList.remove(index);
					}
				}
				String condition = "<condition>" + "</condition>";

				Message msg = uiHandler.obtainMessage();
				msg.what = 0x10010;
				msg.arg1 = 1;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (packetId == 0x2016) {
			try {
				String arg = new String(body, "UTF-8");

				Message msg = uiHandler.obtainMessage();
				msg.obj = XmlNodes.content(arg);
				msg.what = 0x10021;
				uiHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (packetId == 0x2015) {
			Message msg = uiHandler.obtainMessage();
			msg.what = 0x10022;
			uiHandler.sendMessage(msg);
		} else if (packetId == 0x1000405 || packetId == 0x40002) {
			dispatchRecords(packetId, body, validLength);
		}
	}

	@Override
	public void onClientData(ServerClient client, int packetId, byte[] data, int validLength) {
		// Colour parameters (0x1040, 0x1038) go to the image settings only while they are open and
		// only from the current device; batch ids go to dispatchBatch.
		if (packetId != 0x1000405 && packetId != 0x40002) {
			if ((packetId == 0x1040 || packetId == 0x1038) && overlayView != null
					&& overlayView.getVisibility() == View.VISIBLE
					&& client != null && currentDevice != null
					&& client.getAddress().equals(currentDevice.address)) {
				Logger.debug("ipccamera ~~~queryvideoparam:" + client.getAddress());
				colorAdjustView.onDataReceived(packetId, data, validLength);
			}
		} else {
			dispatchBatch(client, packetId, data, validLength);
		}
	}

	/**
	 * Unpacks a batch frame: a PacketHeader, then head.itemCount ChannelEntry records, then their
	 * payloads back to back in entry order. For example, with count 2 and 100 payload bytes,
	 * validLength is PacketHeader.size() + 2 * ChannelEntry.size() + 100.
	 */
	public void dispatchBatch(ServerClient client, int packetId, byte[] body, int validLength) {
		// Guards: there must be a body, a length within it, and at least a header.
		if (body == null || validLength <= 0)
			return;
		if (validLength > body.length || validLength < PacketHeader.size())
			return;
		int channels = 0;
		PacketHeader head = PacketCodec.readHeader(body, 0);
		if (head.itemCount <= 0)
			return;
		channels += PacketHeader.size();
		// The entry table must fit; the product is widened to long so a large count cannot
		// overflow.
		if ((long) head.itemCount * ChannelEntry.size() > validLength - channels)
			return;
		// nested receives all the payloads, copied from just after the entry table.
		byte[] nested = new byte[validLength - channels - head.itemCount * ChannelEntry.size()];

		ByteUtil.copyFrom(body, nested, channels + head.itemCount * ChannelEntry.size());

		int remaining = nested.length;
		for (int index = 0; index < head.itemCount; index++) {
			// Each entry is read from the table at its own offset; an entry that claims more bytes
			// than remain ends the loop.
			ChannelEntry channel = PacketCodec.readEntry(body, channels);
			if (channel.length < 0 || channel.length > remaining)
				break;
			dispatchPacket(client, channel.id, nested, channel.length, channel.count);
			// The payloads after this one move to the front of nested, so the next payload starts
			// at index 0: with lengths 40 and 60, 100 bytes remain at first and then 60.
			ByteUtil.copyFrom(nested, nested, channel.length);
			remaining -= channel.length;

			channels += ChannelEntry.size();
		}
	}

	/**
	 * Routes one batch entry: 0xf4e goes to the image settings while they are open for the current
	 * device; 0x601 is the alarm output names; everything else goes to routeCommand. Nothing is
	 * routed without a current device and a client.
	 */
	private void dispatchPacket(ServerClient client, short command, byte[] data, int validLength, int count) {
		if (currentDevice == null || client == null) {
			return;
		}
		if (command == 0xf4e) {
			if (overlayView != null && overlayView.getVisibility() == View.VISIBLE
					&& client != null && currentDevice != null
					&& client.getAddress().equals(currentDevice.address)) {
				colorAdjustView.onDataReceived(command, data, validLength);
			}
		} else if (command == 0x601) {
			alarmList.clear();
			for (int ii = 0; ii < count; ii++) {
				// Each name is a 36-byte field; with count 3 the data needs 108 bytes, and a
				// shorter buffer ends the list early.
				if ((long) (ii + 1) * 36 > data.length)
					break;
				CaptureEntry entry = new CaptureEntry();
				byte[] nameBytes = new byte[36];
				System.arraycopy(data, ii * 36, nameBytes, 0, 36);
				// trim also drops the zero bytes padding the field, since String.trim removes
				// every char up to U+0020.
				entry.name = new String(nameBytes).trim();
				alarmList.add(entry);
			}
			// arg1 is 0 here and 1 for the XML list.
			Message msg = uiHandler.obtainMessage();
			msg.what = 0x10010;
			msg.arg1 = 0;
			uiHandler.sendMessage(msg);
		} else {
			routeCommand(command, data, validLength, count);
		}

	}

	/**
	 * An XML reply (ServerClient hands each one here): the alarm outputs' (4141 the list, 8214 an
	 * output's name, 8213 a rename done) go on as the device's named data (onPacket).
	 */
	@Override
	public void onCommandResponse(int commandId, byte[] data, int length) {
		// Every reply passes through onPacket first, with no server name.
		onPacket(null, commandId, "", data, length);
		// A kind-10 channel's PTZ lists for the PTZ panel.
		if (commandId == ServerClient.XML_PTZ_PRESETS && gestureHandler != null) {
			// Preset and cruise lists are parsed as UTF-8 for the PTZ panel.
			gestureHandler.setPresetList(SchedulePreset.parseList(new String(data, 0, length, java.nio.charset.StandardCharsets.UTF_8)));
		} else if (commandId == ServerClient.XML_PTZ_CRUISES && gestureHandler != null) {
			gestureHandler.setCruiseList(CruiseInfo.parseList(new String(data, 0, length, java.nio.charset.StandardCharsets.UTF_8)));
		}
		// A face-create reply's error code goes to the face feature view.
		if (commandId == ServerClient.XML_FACE_CREATE && mainActivity.faceFeatureView != null) {
			mainActivity.faceFeatureView.onCreateFaceFeatureReply("", ServerClient.errorCode(
					new String(data, 0, length, java.nio.charset.StandardCharsets.UTF_8)));
		}
	}


	// ---- landscape: the sidebar over the video

	private LandscapeSidebar floatMenu;

	/** The alarm outputs of the selected window's device, as its last report listed them. */
	ArrayList<CaptureEntry> alarmList = new ArrayList<CaptureEntry>();

	/**
	 * Builds the landscape sidebar, hidden. getLandFloatViewParams' x and y serve here as its
	 * width and height, and it sits titleHeight from the top.
	 */
	private void setupFloatMenu() {
		Point params = getLandFloatViewParams();
		BaseView container = addLayout(getContext(), rootLayout, params.x,
				params.y, 0, titleHeight);

		container.setVisibility(GONE);
		floatMenu = new LandscapeSidebar(container);
		floatMenu
				.setClickListener(new LandscapeSidebar.SidebarClickListener() {
					@Override
					public void onSidebarClick(View clickView,
							int actionCode) {
						// Sidebar action codes: 1 refreshes alarm state, 2 closes all channels,
						// and 3 toggles talk and mirrors the result on the sidebar.
						switch (actionCode) {
						case 1:
							refreshAlarmState();
							break;
						case 2:
							// If the landscape bottom bar is visible, showControls is called
							// before the channels close.
							if (bottomPanel != null
									&& bottomPanel.getVisibility() == VISIBLE) {
								showControls();
							}
							closeAllChannels();
							break;
						case 3:
							boolean talkVisible = toggleTalk();
							setLeftFloatTalkVisable(talkVisible);
							break;
						}
					}
				});
	}

	private SelectImageView landDeviceButton, landChannelButton, landFishButton, landPtzButton, landPlaybackButton;
	private FrameLayout landHardwareFrame;

	@SuppressLint("NewApi")
	private void setupLandBottomBar() {
		// Built once: the landscape bar at the bottom, its height scaled from the width over 1136,
		// hidden until showControls.
		if (bottomPanel == null) {
			int bottomBarHeight = Dimens.landBottomBarHeight * ScreenMetrics.width / 1136;
			int toolbarPos = ScreenMetrics.height - bottomBarHeight;
			bottomPanel = new AbsoluteLayout(appContext);
			bottomPanel
					.setLayoutParams(new AbsoluteLayout.LayoutParams(
							ScreenMetrics.width, bottomBarHeight, 0,
							toolbarPos));
			rootLayout.addView(bottomPanel);

			// A touch on the bar restarts its hide delay and is consumed.
			bottomPanel.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (bottomPanel != null
							&& bottomPanel.getVisibility() == VISIBLE) {
						showControls();
					}
					return true;
				}
			});

			bottomPanel.setVisibility(INVISIBLE);
			View bottomLayoutView = View.inflate(appContext,
					R.layout.main_landscape_bottom_layout, null);
			bottomLayoutView.setLayoutParams(new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0,
					0));
			bottomPanel.addView(bottomLayoutView);

			landDeviceButton = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_device);
			landDeviceButton.setCallback(LiveViewPanel.this);

			landChannelButton = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_channel);
			landChannelButton.setCallback(LiveViewPanel.this);

			bottomSelectImage = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_talk);
			bottomSelectImage.setCallback(LiveViewPanel.this);

			audioIcon = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_audio);
			audioIcon.setCallback(LiveViewPanel.this);

			landFishButton = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_fish);
			landFishButton.setCallback(LiveViewPanel.this);

			landEyeButton = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_eye);
			landEyeButton.setCallback(LiveViewPanel.this);

			hardwareIcon = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_hardware);
			landHardwareFrame = (FrameLayout) bottomLayoutView
					.findViewById(R.id.fl_land_bottom_hardware);
			hardwareIcon.setCallback(this);
			// Simple mode hides the hardware button's frame.
			if (ScreenMetrics.simpleMode) {
				landHardwareFrame.setVisibility(GONE);
			}

			landColorButton = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_color);
			landColorButton.setCallback(this);

			landPtzButton = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_ptz);
			landPtzButton.setCallback(this);

			landPlaybackButton = (SelectImageView) bottomLayoutView
					.findViewById(R.id.iv_land_bottom_playback);
			landPlaybackButton.setCallback(this);
		}
	}

    /**
     * Asks the current device for its alarm outputs after emptying the old list. Type 10 sends XML
     * command 4141, whose reply comes back through onCommandResponse and onPacket (0x102d). Type 7
     * sends binary command 1537 (0x601), whose batch reply reaches dispatchPacket. Both paths end
     * in message 0x10010, which opens or refreshes the output list.
     */
    public void refreshAlarmState() {
        dismissPopups();
        if (alarmList != null) {
            alarmList.clear();
        }
        if (channelListHolder != null) {
            channelListHolder.refresh(alarmList);
        }
        if (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE) {
            showControls();
        }

        if (this.currentDevice != null && this.currentDevice.client != null) {
            if (this.currentDevice.serverType == 10) {
                this.currentDevice.client.sendCommand(4141, "getAlarmOutStatus", "");
            } else if (this.currentDevice.serverType == 7) {
                ArrayList<Integer> commandList = new ArrayList<Integer>();
                commandList.add(Integer.valueOf(1537));
                this.currentDevice.client.sendCommands(commandList, false);
            }
        }
    }

    /**
     * Marks the sidebar's talk button.
     */
    public void setLeftFloatTalkVisable(boolean visiable) {
        if (floatMenu != null) {
            if (visiable) {
                floatMenu.setTalkSelected(true);
            } else {
                floatMenu.setTalkSelected(false);
            }
        }
    }

    /**
     * Sidebar button 1 is alarm, 2 is close all and 3 is talk; these methods each show or hide one
     * of them.
     */
    public void setAlarmVisiable(int visiblity) {
        if (floatMenu != null) {
            if (visiblity == View.VISIBLE) {
                floatMenu.showButton(1);
            } else {
                floatMenu.hideButton(1);
            }
        }
    }

    public void setCloseAllChannelVisiable(int visiblity) {
        if (floatMenu != null) {
            if (visiblity == View.VISIBLE) {
                floatMenu.showButton(2);
            } else {
                floatMenu.hideButton(2);
            }
        }
    }


    public void setChannelTalkVisility(int visiblity) {
        if (floatMenu != null) {
            if (visiblity == View.VISIBLE) {
                floatMenu.showButton(3);
            } else {
                floatMenu.hideButton(3);
            }
        }
    }


	/** Talk to the selected window's channel starts, or the talk open stops; true while talk is open. */
	boolean toggleTalk() {
		// Channel talk to the selected window's channel; with talk open, the same arguments close
		// it.
		VideoView selected = playerManager == null ? null : playerManager.getSelectedWindow();
		if (isDualScreen) {
			toggleTalk(client, autoConnect, autoChannel);
		} else if (selected != null && selected.getServerClient() != null) {
			toggleTalk(selected.getServerClient(), true, selected.getPlayerIndex());
		}
		return isDualScreen;
	}

	/**
	 * Lays the panels out for landscape: side panels on the right, players across the screen.
	 */
	public void layoutLandscape(){
		// The bar is resized when the screen width has changed since it was built.
		if( ScreenMetrics.screenWidth != bottomPanel.getWidth() ) {
			int totalHeight = ( Dimens.landscapeTitleHeight * ScreenMetrics.screenWidth / 1136 );
			AbsoluteLayout.LayoutParams bottomParam = new AbsoluteLayout.LayoutParams( ScreenMetrics.screenWidth, totalHeight,
				0, ( ScreenMetrics.screenHeight - totalHeight) );
			bottomPanel.setLayoutParams( bottomParam );
		}
		
		dismissPopups();
		// 0 is View.VISIBLE: type-10 devices show the alarm button.
		if( currentDevice != null && currentDevice.serverType == 10 ){
			setAlarmVisiable( 0 );
		}
		
		panelWidth = (int)( ScreenMetrics.screenHeight * Dimens.ptzPanelRatio );
		// The title bar turns transparent, and its text and device icon hide.
		titleLayout.setBackgroundResource( 0 );
		titleText2.setVisibility(View.INVISIBLE);
		deviceManagerIcon.setVisibility(View.INVISIBLE);
			titleMenuText.setBackgroundResource(com.seldefen.network.R.drawable.user);
		// The lists move to the right edge, hidden until the device button shows them.
		layoutView( liveLayout, panelWidth, ScreenMetrics.screenHeight, ( ScreenMetrics.screenWidth - panelWidth), 0);
		liveLayout.setVisibility(View.INVISIBLE);
		layoutView( channelSelector, panelWidth,
				ScreenMetrics.screenHeight, 0, 0 );
		channelSelector.layoutViews( true, false );
		// The page's bars below the players give way to the sidebar.
		bottomLayout2.setVisibility(View.INVISIBLE);
		setCaptureAndRecordVisiable(View.INVISIBLE);
		
		hideVideoButtons(false);
		layoutView(controlLayout, -1, -1,
				ScreenMetrics.screenWidth - ( iconSize * 2 + buttonSize ) * 7, 0);
		
		// Builds alarmLayout on first use.
		initColorAdjust();

		alarmLayout.setVisibility(View.INVISIBLE);
		layoutView(alarmLayout,
				panelWidth, ScreenMetrics.screenHeight,
				( ScreenMetrics.screenWidth - panelWidth), 0);
		
		controlPanel2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				panelWidth, ScreenMetrics.screenHeight, 0, 0 ));
		controlPanel2.relayout(false);

		// With PTZ or the image settings open, the players shrink beside the side panel and the
		// button row moves to their edge; otherwise the players fill the screen.
		if ((overlayView != null && overlayView.getVisibility() == View.VISIBLE)
				|| (channelLayout != null
				&& channelLayout.getVisibility() == View.VISIBLE)) {
			// The PTZ button shows unless the image settings are open.
			if (overlayView == null || overlayView.getVisibility() != View.VISIBLE) {
				leftLayout.setVisibility(View.VISIBLE);
			}
			hideControls();

			playerManager.resetSelectedScale();
			layoutView(playerManager,
					( ScreenMetrics.screenWidth - panelWidth),
					ScreenMetrics.screenHeight, 0, 0 );
			playerManager.relayout(true);

			// Button layer beside the side panel
			layoutView(controlLayout, -1, -1,
					( ScreenMetrics.screenWidth - panelWidth) - (iconSize * 2 + buttonSize) * 7, 0);
			controlLayout.setVisibility(View.VISIBLE);
			controlLayout.bringToFront();
		} else {
			layoutView(playerManager,
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0 );
			playerManager.relayout(true);
		}
		
		if (overlayView != null) {
			layoutView(overlayView,
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			layoutView(colorAdjustView,
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			colorAdjustView.applyOrientation(true);
			// colorLayout and leftLayout sit six cells in, where showButtons puts the first
			// button.
			layoutView(colorLayout, -1, -1,
					(iconSize * 2 + buttonSize) * 6, 0);
		}
		
		layoutView(channelLayout,
				ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
		
		layoutView(gestureHandler,
				ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
		
		layoutView(leftLayout, -1, -1,
				(iconSize * 2 + buttonSize) * 6, 0);
		
		gestureHandler.setLandscape(true);
		
		layoutView( channelListView, panelWidth,
				ScreenMetrics.screenHeight, -1, -1 );

		channelListView.setCacheColorHint(0);
		channelListView.setBackgroundColor(Color.TRANSPARENT);

		// Alpha 230 of 255 lets the video show faintly through the panels.
		leftSidePanel.getBackground().setAlpha( 230 );
		channelListAdapter.applyOrientation(true, ScreenMetrics.screenHeight );
		layoutView( leftSidePanel, panelWidth,
				ScreenMetrics.screenHeight,
				( ScreenMetrics.screenWidth - panelWidth), 0 );
		
		layoutView(hideLayout, ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight, 0, 0);
		channelListHolder.getBackground().setAlpha(230);
		channelListHolder.init( panelWidth,
				ScreenMetrics.screenHeight, null);
		channelPopup.setWidth(panelWidth);
		channelPopup.setHeight(ScreenMetrics.screenHeight);

		layoutView(configLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);

		layoutView( rightSidePanel, panelWidth,
				ScreenMetrics.screenHeight,
				( ScreenMetrics.screenWidth - panelWidth), 0 );
		rightSidePanel.getBackground().setAlpha(230);
		// The split panel is rebuilt.
		layoutSidePanels();
		hideControls();
		
		bottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				panelWidth, ScreenMetrics.screenHeight, 0, 0 ));
		bottomBar.updateLayout(true);
		
		alertPopup.setWidth(panelWidth);
		alertPopup.setHeight(ScreenMetrics.screenHeight);

		// The title and the sidebar over the video: alarm outputs, close all, talk.
		titleLayout.setVisibility(View.VISIBLE);
		titleLayout.bringToFront();
		floatMenu.showButton(1);
		floatMenu.showButton(2);
		floatMenu.showButton(3);
	}
	
	/**
	 * Lays the panels out for portrait: title on top, panels below the players.
	 */
	public void layoutPortrait(){
		// The landscape bar and sidebar go away; the title bar gets its colour, text and icons
		// back, and the menu text gets its touch listener back.
		if (bottomPanel != null) {
			bottomPanel.setVisibility( View.INVISIBLE );
		}
		hideFloatMenu();
		titleLayout.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
		titleLayout.setVisibility(View.VISIBLE);
		titleText2.setVisibility(View.VISIBLE);
		deviceManagerIcon.setVisibility(View.VISIBLE);
		titleMenuText.setBackgroundResource(com.seldefen.network.R.drawable.user);
		titleMenuText.setOnTouchListener(onTouchPortrait);
		layoutView( liveLayout, ScreenMetrics.screenWidth, panelHeight, 0, titleHeight + itemHeight2 * 2);
		liveLayout.setVisibility(View.VISIBLE);
		layoutView( channelSelector, ScreenMetrics.screenWidth, panelHeight, 0, 0 );
		channelSelector.layoutViews( false, true );
		// The page's bars below the players are back.
		bottomLayout2.setVisibility(View.VISIBLE);
		bottomLayout2.bringToFront();
		setCaptureAndRecordVisiable(View.VISIBLE);
	
		if( leftLayout != null || colorLayout != null ){
			hideVideoButtons(false);
			// The row sits at the right below the title: x = screenWidth - 7 cells.
			layoutView(controlLayout, -1, -1,
					ScreenMetrics.screenWidth - (iconSize * 2 + buttonSize) * 7, titleHeight);
		}
		
		if( alarmLayout != null ){
			alarmLayout.setVisibility( View.INVISIBLE );
			layoutView( alarmLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0 );

			controlPanel2.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, panelHeight, 0, titleHeight + itemHeight2 * 2 ));
			controlPanel2.relayout(true);
		}
		
		int rowsHeight = itemHeight2 * 2;
		if( overlayView != null ){
			layoutView( overlayView,
					ScreenMetrics.screenWidth, panelHeight + rowsHeight,
					0, titleHeight );
			layoutView( colorAdjustView,
					ScreenMetrics.screenWidth, panelHeight + rowsHeight,
					0, 0 );
			colorAdjustView.applyOrientation(false);
		}
		
		if( channelLayout != null ){
			layoutView( channelLayout,
					ScreenMetrics.screenWidth, panelHeight + rowsHeight, 0, titleHeight );
			
			layoutView( gestureHandler,
					ScreenMetrics.screenWidth, (rowsHeight + panelHeight), 0, 0 );
			gestureHandler.setLandscape( false );

			// x = 5 cells - 6 * iconSize - 3 * buttonSize, which is two cells: with iconSize 10
			// and buttonSize 60 a cell is 80, so x is 160.
			layoutView(leftLayout, -1, -1,
					(iconSize * 2 + buttonSize) * 5 - (iconSize * 6) - buttonSize * 3, 0);
		}

		layoutView(channelListView, ScreenMetrics.screenWidth, panelHeight, 0, 0);
		// The panels are opaque again in portrait.
		leftSidePanel.getBackground().setAlpha( 255 );

		channelListView.setCacheColorHint(Color.WHITE);
		channelListView.setBackgroundColor(Color.WHITE);
		channelListAdapter.applyOrientation(false, panelHeight);
		layoutView( leftSidePanel, ScreenMetrics.screenWidth, panelHeight, 0, titleHeight + itemHeight2 * 2 );

		layoutView(hideLayout, ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight, 0, 0);
		channelListHolder.getBackground().setAlpha(255);
		channelListHolder.init( ScreenMetrics.screenWidth,
				panelHeight, null);
		channelPopup.setWidth(ScreenMetrics.screenWidth);
		channelPopup.setHeight(panelHeight);

		layoutView(configLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);

		layoutView( rightSidePanel, ScreenMetrics.screenWidth, panelHeight, 0, titleHeight + itemHeight2 * 2 );
		rightSidePanel.getBackground().setAlpha(255);
		layoutSidePanels();

		// The players take the full width and the height of two rows plus the title, laid out
		// again for portrait.
		AbsoluteLayout.LayoutParams videoParam =
				(AbsoluteLayout.LayoutParams)playerManager.getLayoutParams();

		videoParam.width = ScreenMetrics.screenWidth;
		videoParam.height = ( itemHeight2 * 2 + titleHeight );
		playerManager.setLayoutParams(videoParam);
		playerManager.relayout( false );
		
		bottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ScreenMetrics.screenWidth, panelHeight, 0, 0));
		bottomBar.updateLayout(false);
		
		alertPopup.setWidth(ScreenMetrics.screenWidth);
		alertPopup.setHeight(panelHeight);
	}
	
    /**
     * While recording, the player area is reset to its orientation's size, and the selected
     * window's size is reset too.
     */
    private void showRecord() {
        if (playerManager == null)
            return;
        boolean landscape = appContext.getResources().getConfiguration().orientation == 2;
        if (landscape) {
            int newW = ScreenMetrics.screenWidth;
            int newH = ScreenMetrics.screenHeight;
            playerManager.setLayoutParams(new AbsoluteLayout.LayoutParams(newW, newH, 0, 0));
        } else {
            int newW = ScreenMetrics.screenWidth;
            int newH = itemHeight2 * 2;
            playerManager.setLayoutParams(new AbsoluteLayout.LayoutParams(newW, newH + titleHeight, 0, 0));
        }
        playerManager.resetSelectedSize();
    }

	private void hideFloatMenu(){
		if (floatMenu != null) {
			floatMenu.dismiss();
		}
	}
	
	/**
	 * Screen orientation changed.
	 */
	public void onOrientationChanged(boolean landscape) {
		// Reports the page visit, then recomputes the title height: from the width in landscape,
		// from the height in portrait.
		int metaType = getConfigurationState();

		BurialPointUtil.getInstance().sendEventGotoLivePage(metaType);
		// Update title height
		if( landscape ) {
			titleHeight = Dimens.landscapeTitleHeight * ScreenMetrics.screenWidth / 1136;
		} else {
			titleHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
		}
		
		// Open panels and popups close, so none keeps a size from the old orientation.
		if (this.hideLayout != null && this.hideLayout.getVisibility() == View.VISIBLE) {
			this.toggleRatePanel(0);
		}

		// Dismiss popups and panels
		if (channelPopup != null && channelPopup.isShowing()) {
			if( channelListHolder != null ){
				channelListHolder.setPanelVisible( false );
				channelListHolder.refresh( new ArrayList<CaptureEntry>() );
			}
			channelPopup.dismiss();
		}
		if (infoPopup != null && infoPopup.isShowing()) {
			infoPopup.dismiss();
		}
		if (alertPopup != null && alertPopup.isShowing()) {
			alertPopup.dismiss();
		}
		if( controlLayout != null
				&& controlLayout.getVisibility() == View.VISIBLE ){
			controlLayout.setVisibility( View.INVISIBLE );
		}

		if (playerManager != null) {
			playerManager.resetSelectedScale();
		}
		if (channelSelector != null) {
			channelSelector.cancelAddDevice();
		}

		// Update all layout sizes
		layoutView(rootLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
		rootLayout.setLayoutParams(rootLayout.getLayoutParams());
		layoutView(titleLayout, ScreenMetrics.screenWidth, titleHeight, 0, 0);
		layoutView(titleView, ScreenMetrics.screenWidth, titleHeight, 0, 0);
		if( landscape ) {
			layoutLandscape();
		} else {
			layoutPortrait();
		}

		// A recording in progress needs the player size set again.
		if( playerManager.countRecording() > 0 ){
			showRecord();
		} 
	}


	// ---- the live controls: PTZ, colour, alarm outputs

    AbsoluteLayout centerLayout;
    private TextView hardwareLabel;
    private SelectImageView hardwareIcon;
    private SeekBarView alphaBar, hueSlider, greenBar, blueBar;   
    private TextView brightnessValue, hueValue,  contrastValue,saturationValue, 
           		     saveAreaButton, defaultAreaButton;
    /**
     * Position of the checked clarity entry in rateItems.
     */
    private int currentRateIndex;
    /**
     * Number of playing channels at the last capture of all windows.
     */
    private int pendingCount;
    private SelectImageView bottomSelectImage;
    private int recordClickCount;
    private SelectImageView landEyeButton;
    private SelectImageView landColorButton;
    private SelectImageView audioIcon;
    /**
     * The landscape controls' hide, posted by showControls.
     */
    private LiveViewPanel.ClearTask autoHideRunnable = new ClearTask();
    private AbsoluteLayout alarmLayout2;
    private AbsoluteLayout alarmIconLayout;
    private AbsoluteLayout talkLayout;
    private AbsoluteLayout captureLayout;
    private AbsoluteLayout channelLayout2;
    private AbsoluteLayout playbackLayout2;
    private AbsoluteLayout fishEyeLayout;
    private TextView fishEyeText;
    private View.OnClickListener playbackClickListener;
    /**
     * The overlay button row's hide, posted with a 5 s delay.
     */
    private DelayedMessage1025Task hideRunnable = new DelayedMessage1025Task();

    /**
     * Packs the four sliders into one int, one byte each: alphaBar in the top byte, then blueBar,
     * greenBar and hueSlider. alphaBar 50, blueBar 40, greenBar 30 and hueSlider 20 give
     * 0x32281E14. Each progress must fit in 8 bits, or it spills into the next byte. Returns -1
     * when there is no slider or its maximum is 0.
     */
    private int getCurrentColor() {
        int c = -1;
        if (alphaBar != null) {
            int maxValue = alphaBar.getMax();
            if (maxValue != 0) {
                maxValue = alphaBar.getProgress();
                int hProgress = hueSlider.getProgress();
                int aProgress = greenBar.getProgress();
                c = (maxValue << 24) | (blueBar.getProgress() << 16) | (aProgress << 8) | hProgress;
            }
        }
        return c;
    }

    /**
     * Sends the alarm output state as XML command 4142, for type-10 devices only.
     */
    public void setAlarmOutStatus(String cmd) {
        dismissPopups();
        if (currentDevice != null
                && currentDevice.serverType == 10) {
            currentDevice.client.sendCommand(
                    4142,
                    "setAlarmOutStatus",
                    cmd
            );
        }
    }

    /**
     * Renames an alarm output with XML command 8213, for type-10 devices; the reply comes back as
     * 0x2015.
     */
    public void editAlarmOutParam(String cmd) {
        dismissPopups();
        if (currentDevice != null
                && currentDevice.serverType == 10) {
            currentDevice.client.sendCommand(
                    8213, "editAlarmOutParam", cmd
            );
        }
    }

    /**
     * Opens or closes the PTZ layer; 0 and 4 are View.VISIBLE and View.INVISIBLE. Closing in
     * landscape gives the players the whole screen again. Opening needs a device with a client and
     * PTZ support; the panel is reset to mode 0, the button row is kept above it, and the client
     * is told the selected channel.
     */
    void togglePtzView() {
        if (channelLayout == null)
            return;
        if (channelLayout.getVisibility() == 0) {
            channelLayout.setVisibility(4);
            if (appContext.getResources().getConfiguration().orientation == 2) {
                playerManager.resetSelectedScale();
                layoutView(playerManager, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
                playerManager.relayout(true);
                playerManager.bringToFront();
            }
        } else {
            dismissPopups();
            if (currentDevice == null || currentDevice.client == null)
                return;
            if (currentDevice.supportsPtz) {
                gestureHandler.setCurDeviceItem(currentDevice);
                channelLayout.bringToFront();
                channelLayout.setVisibility(0);
                gestureHandler.refreshCamera();
                gestureHandler.startAnimation();
                gestureHandler.selectMode(0);
                gestureHandler.hideCruiseBar();
                if (controlLayout != null)
                    controlLayout.bringToFront();
                gestureHandler.clearItems();
                if (playerManager != null)
                    currentDevice.client.setPtzChannel(playerManager.getSelectedPlayerIndex());
                return;
            } else {
                showToast(getContext(), getResources().getString(R.string.Device_UnSupport_PTZ));
                return;
            }
        }
    }

    /**
     * Built once: the PTZ layer below the title, two rows plus panelHeight high, with the PtzPanel
     * filling it.
     */
    void createPtzView() {
        if (channelLayout == null) {
            int totalMargin = 2 * itemHeight2;
            channelLayout = new AbsoluteLayout(appContext);
            channelLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, panelHeight + totalMargin, 0,
                    titleHeight));
            channelLayout.setBackgroundColor(0);
            channelLayout.setVisibility(4);
            rootLayout.addView(channelLayout);
            gestureHandler = new PtzPanel(getContext(), this);
            gestureHandler.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, totalMargin + panelHeight, 0, 0));
            gestureHandler.setOnTouchListener(blockTouchListener);
            channelLayout.addView(gestureHandler);
            gestureHandler.initLayout();
        }
    }

	/**
	 * Built once: the layer for the image and lens settings, over the players and the panel below
	 * the title. The empty click listener makes the settings view clickable, so taps on it stop
	 * there.
	 */
	private void initColorPanel() {
		int height = itemHeight2 * 2 + panelHeight;
		if (overlayView == null) {
			overlayView = addLayout(appContext, rootLayout, ScreenMetrics.screenWidth, height, 0, titleHeight);
			overlayView.setBackgroundColor(0);
			overlayView.setVisibility(View.INVISIBLE);
			
			colorAdjustView = new ColorConfigView(getContext(), this, this);
			colorAdjustView.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, height, 0, 0));
			colorAdjustView.setBackgroundColor(0);
			colorAdjustView.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {}
			});
			overlayView.addView(colorAdjustView);
			
			colorAdjustView.layoutAll();
		}
	}

    private void initColorAdjust() {
		// The first branch builds alarmLayout: a full-screen transparent layer whose tap closes
		// the panel, with the LiveColorView placed below the players.
		if (alarmLayout == null) {
			alarmLayout = addLayout(appContext, rootLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			alarmLayout.setBackgroundColor(0);
			alarmLayout.setVisibility(View.INVISIBLE);
			alarmLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePlaybackPanel();
				}
			});
				
			controlPanel2 = new LiveColorView(getContext());
			controlPanel2.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, panelHeight, 0, titleHeight + itemHeight2 * 2));
			controlPanel2.setOnTouchListener(blockTouchListener);
			alarmLayout.addView(controlPanel2);
			controlPanel2.refresh();
			
			return;
		}
		
		if (alarmLayout == null) {
			int barHeight = (maxPanelHeight - panelPadding) / 2;
			
			int sbw = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
					? ScreenMetrics.screenHeight * 100 / 640 : ScreenMetrics.screenWidth * 100 / 640;
			
			// 遮罩层
			alarmLayout = addLayout(appContext, rootLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			alarmLayout.setBackgroundColor(0);
			alarmLayout.setVisibility(View.INVISIBLE);
			alarmLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePlaybackPanel();
					alarmLayout.setVisibility(View.INVISIBLE);
				}
			});
			
			// 主体区域
			centerLayout = addLayout(appContext, alarmLayout, ScreenMetrics.screenWidth, panelHeight, 0, itemHeight2 * 2 + titleHeight);
			centerLayout.setBackgroundColor(Color.WHITE);
			centerLayout.setOnTouchListener(blockTouchListener);
			
			// brightness bar
			alphaBar = addSeekBar(appContext, centerLayout, R.drawable.ipc_camera_brightness, sliderWidth, panelPadding, true, true, 
					ScreenMetrics.screenWidth - iconSize - sbw, panelPadding, iconSize, barHeight, 1);
			alphaBar.setRemoteRecTouched( new  SeekBarView.ProgressListener() {
	  			@Override
				public void onProgressChanged(int value) {	  				
	  				brightnessValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedPlayerIndex();
	    			currentDevice.client.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  			
	  			@Override
				public void onProgressCommitted(int value) {
	  				brightnessValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedPlayerIndex();
	  				if(currentDevice.serverType != 10)
	    			currentDevice.client.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  		});
			
	  		brightnessValue = addTextView(appContext, centerLayout, "", sbw, maxPanelHeight, ScreenMetrics.screenWidth - sbw, 0, 1);
	  		brightnessValue.setGravity(Gravity.CENTER);
	  		brightnessValue.setTextColor(getResources().getColor(R.color.common_button_click));
	  		brightnessValue.setTextSize(ScreenMetrics.textSize);
	  		brightnessValue.setText("0");
	  		 
	  		 
	  		 // hue bar
	  		hueSlider = addSeekBar(appContext, centerLayout, R.drawable.ipc_camera_hue, sliderWidth, panelPadding, true, true, 
	  				ScreenMetrics.screenWidth - iconSize - sbw, panelPadding, iconSize, maxPanelHeight + barHeight, 1);
	  		hueSlider.setRemoteRecTouched( new  SeekBarView.ProgressListener() {
	  			@Override
				public void onProgressChanged(int value) {
	  				hueValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedPlayerIndex();
	    			currentDevice.client.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  			
	  			@Override
				public void onProgressCommitted(int value) {
	  				hueValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedPlayerIndex();
	  				if(currentDevice.serverType != 10)
	    			currentDevice.client.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  		});
	  		
	  		hueValue = addTextView(appContext, centerLayout, "", sbw, maxPanelHeight, ScreenMetrics.screenWidth - sbw, maxPanelHeight, 1);
	  		hueValue.setGravity(Gravity.CENTER);
	  		hueValue.setTextColor(getResources().getColor(R.color.common_button_click));
	  		hueValue.setTextSize(ScreenMetrics.textSize);
	  		hueValue.setText("0");
	  		
	  		
	  		// saturation bar
	  		greenBar = addSeekBar(appContext, centerLayout, R.drawable.ipc_camera_saturation, sliderWidth, panelPadding, true, true, 
	  				ScreenMetrics.screenWidth - iconSize - sbw, panelPadding, iconSize, barHeight + maxPanelHeight * 2, 1);
	  		greenBar.setRemoteRecTouched( new  SeekBarView.ProgressListener() {
	  			@Override
				public void onProgressChanged(int value) {
	  				saturationValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedPlayerIndex();
	    			currentDevice.client.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  			
	  			@Override
				public void onProgressCommitted(int value) {
	  				saturationValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedPlayerIndex();
	  				if(currentDevice.serverType != 10)
	    			currentDevice.client.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  		});
	  		 
	  		saturationValue = addTextView(appContext, centerLayout, "",sbw, maxPanelHeight, ScreenMetrics.screenWidth - sbw, maxPanelHeight * 2, 1);
	  		saturationValue.setGravity(Gravity.CENTER);
	  		saturationValue.setTextColor(getResources().getColor(R.color.common_button_click));
	  		saturationValue.setTextSize(ScreenMetrics.textSize);
	  		saturationValue.setText("0");
	  		 
	  		 
	  		// contrast bar
	  		blueBar = addSeekBar(appContext, centerLayout, R.drawable.ipc_camera_contrast, sliderWidth, panelPadding, true, true, 
	  				ScreenMetrics.screenWidth - iconSize - sbw, panelPadding, iconSize, barHeight + maxPanelHeight * 3, 1);
	  		blueBar.setRemoteRecTouched( new  SeekBarView.ProgressListener() {
	  			@Override
				public void onProgressChanged(int value) {
	  				contrastValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedPlayerIndex();
	    			currentDevice.client.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  			
	  			@Override
				public void onProgressCommitted(int value) {
	  				contrastValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedPlayerIndex();
	  				if(currentDevice.serverType != 10)
	    			  currentDevice.client.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  		});
	  		 
	  		contrastValue = addTextView(appContext, centerLayout, "", sbw, maxPanelHeight, ScreenMetrics.screenWidth - sbw , maxPanelHeight * 3, 1);
	  		contrastValue.setGravity(Gravity.CENTER);
	  		contrastValue.setTextColor(getResources().getColor(R.color.common_button_click));
	  		contrastValue.setTextSize(ScreenMetrics.textSize);
	  		contrastValue.setText("0");
	  		 
	  		// save button
	  		int buttonHeight = panelHeight / 5;
	  		int bh =  panelHeight - buttonHeight;
	  		// save
	  		saveAreaButton = addTextView(appContext, centerLayout, "", ScreenMetrics.screenWidth / 2, buttonHeight, 0, bh, 1);
	  		saveAreaButton.setGravity(Gravity.CENTER);
	  		saveAreaButton.setTextColor(Color.BLACK);
	  		saveAreaButton.setTextSize(ScreenMetrics.textSize);
	  		saveAreaButton.setId(4132);
	  		saveAreaButton.setText(this.getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
	  		saveAreaButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	      		  switch (event.getAction()) { 
		      		  case MotionEvent.ACTION_DOWN:{
		      			  v.setBackgroundColor(getResources().getColor(R.color.common_click_solid));
		      			  break;
		      		  }
		      		  case MotionEvent.ACTION_UP:{
		      			  v.setBackgroundColor(Color.WHITE);
		      			  break;
		      		  }
	      		  }
				  return false;
				}
		    });
	  		
	  		saveAreaButton.setOnClickListener(itemClickListener);
	  		 // default
	  		defaultAreaButton = addTextView(appContext, centerLayout, "", ScreenMetrics.screenWidth / 2 , buttonHeight, ScreenMetrics.screenWidth / 2, bh, 1);
	  		defaultAreaButton.setGravity(Gravity.CENTER);
	  		defaultAreaButton.setTextColor(getResources().getColor(R.color.common_button_click));
	  		defaultAreaButton.setTextSize(ScreenMetrics.textSize);
	  		defaultAreaButton.setId(4133);
	  		defaultAreaButton.setText(this.getResources().getString(R.string.ServerList_Button_Default));
	  		defaultAreaButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	      		  switch (event.getAction()) { 
		      		  case MotionEvent.ACTION_DOWN:{
		      			  v.setBackgroundColor(getResources().getColor(R.color.common_click_solid));
		      			  break;
		      		  }
		      		  case MotionEvent.ACTION_UP:{
		      			  v.setBackgroundColor(Color.WHITE);
		      			  break;
		      		  }
	      		  }
				  return false;
				}
		    });
	  		
	  		defaultAreaButton.setOnClickListener(itemClickListener);
	  		
		}
	}

	/**
	 * Opens or closes the image and lens settings. Closing resets the title, stops any lens action
	 * and, in landscape, gives the players the whole screen. Opening needs a device with a client,
	 * and binds the settings to the selected window's channel.
	 */
	void toggleColorPanel() {
		if (overlayView == null)
			return;
		
		if (overlayView.getVisibility() == View.VISIBLE) {			
			titleText2.setText(this.getResources().getString(R.string.LiveView_Title));
		
			refreshLayout();			
			
			overlayView.setVisibility(View.INVISIBLE);		
			colorAdjustView.onAzStopped();
			
			if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				playerManager.resetSelectedScale();
				layoutView(playerManager, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
				playerManager.relayout(true);
				playerManager.bringToFront();
			}
		} else {
			dismissPopups();
			if (currentDevice == null || currentDevice.client == null)
				return;
			
			overlayView.bringToFront();
			overlayView.setVisibility(View.VISIBLE);
			
			titleText2.setText(this.getResources().getString(R.string.Help_Live_Color));
			
			if (controlLayout != null)
				controlLayout.bringToFront();
			
			VideoView player = playerManager.getSelectedWindow();
			colorAdjustView.bindChannel(currentDevice, player.getPlayerIndex());
		}
	}

	/**
	 * Opens or closes the live colour panel, binding it to the selected channel or unbinding it.
	 * Orientation 1 is portrait, the only orientation whose title text shows.
	 */
	void togglePlaybackPanel() {
		if (alarmLayout == null) 
			return;
		
		if (alarmLayout.getVisibility() == View.VISIBLE) {
			alarmLayout.setVisibility(View.INVISIBLE);
			controlPanel2.bind(currentDevice, playerManager.getSelectedPlayerIndex(), false);
			
			if (orientation == 1) {
				titleText2.setText(this.getResources().getString(R.string.LiveView_Title));
				
				refreshLayout();
			}
		} else {
			if (orientation == 1)
				titleText2.setText(this.getResources().getString(R.string.Help_Live_Color));
		
			dismissPopups();
			if (currentDevice == null || currentDevice.client == null)
				return;
			
			alarmLayout.bringToFront();
			alarmLayout.setVisibility(View.VISIBLE);
			
			if (playerManager == null)
				return;
			
			controlPanel2.bind(currentDevice, playerManager.getSelectedPlayerIndex(), true);
			alarmLayout.bringToFront();
			alarmLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets the panel's colours while it shows; the layer itself stays.
	 */
	public void hidePlaybackPanel() {
		if (alarmLayout != null && alarmLayout.getVisibility() == View.VISIBLE) {
			controlPanel2.resetColor();
		}
	}

    /**
     * Toggles the PTZ layer: it opens when hidden and closes when showing.
     */
    public void refreshLiveLayout() {
        togglePtzView();
    }

    /**
     * Ensures alarmLayout exists, then opens or closes the live colour panel.
     */
    public void releaseViews() {
        this.initColorAdjust();
        this.togglePlaybackPanel();
    }

    /**
     * Toggles the image and lens settings; before their layer exists, only the title changes.
     */
    public void updateColorHint() {
        if (overlayView == null) {
            titleText2.setText(getResources().getString(R.string.Help_Live_Color));
        } else {
            this.toggleColorPanel();
        }
    }

    /**
     * Builds the alarm output list and its popup once. The list's buttons act on currentDevice.
     * Trigger and clear set one output on or off. A switch sends the XML state (type 10) and, for
     * type 7, clears every listed output. A new name goes out through editAlarmOutParam, and
     * starting an edit sends the given address as a command.
     */
    void initDevicePopup() {
        if (this.channelListHolder == null) {
            this.channelListHolder = new AlarmOutView(getContext());
            this.devicePopupParams = new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, this.panelHeight, 0, 0);
            this.channelListHolder.setLayoutParams(this.devicePopupParams);
            this.channelListHolder.setBackgroundColor(getResources().getColor(R.color.common_background_single));
            this.channelListHolder.setOnTouchListener(this.blockTouchListener);
            this.channelListHolder.init(ScreenMetrics.screenWidth, this.panelHeight, null);
            this.channelListHolder.setListener(new AlarmOutView.AlarmOutListener() {
                @Override
                public void onTriggerClicked(int index) {
                    if (LiveViewPanel.this.currentDevice != null && LiveViewPanel.this.currentDevice.client != null) {
                        LiveViewPanel.this.currentDevice.client.setAlarmOutput(true, index);
                    }
                }

                @Override
                public void onClearClicked(int index) {
                    if (LiveViewPanel.this.currentDevice != null && LiveViewPanel.this.currentDevice.client != null) {
                        LiveViewPanel.this.currentDevice.client.setAlarmOutput(false, index);
                    }
                }

                @Override
                public void onSwitchChanged(String itemID) {
                    LiveViewPanel.this.setAlarmOutStatus(itemID);
                    if (LiveViewPanel.this.currentDevice != null && LiveViewPanel.this.currentDevice.serverType == 7) {
                        for (int i = 0; i < LiveViewPanel.this.alarmList.size(); i++) {
                            onClearClicked(i);
                        }
                    }
                }

                @Override
                public void onNameChanged(String newName) {
                    LiveViewPanel.this.editAlarmOutParam(newName);
                }

                @Override
                public void onEditStarted(String address) {
                    if (LiveViewPanel.this.currentDevice != null && LiveViewPanel.this.currentDevice.client != null) {
                        LiveViewPanel.this.currentDevice.client.sendCommand(address);
                    }
                }
            });
        }
        if (this.channelPopup == null) {
            this.channelPopup = new PopupWindow(this.channelListHolder);
            this.channelPopup.setWidth(ScreenMetrics.screenWidth);
            this.channelPopup.setHeight(this.panelHeight);
            this.channelPopup.setBackgroundDrawable(new BitmapDrawable());
            this.channelPopup.setOutsideTouchable(true);
            this.channelPopup.setFocusable(true);
        }
    }

    /**
     * Opens or closes the alarm output popup; currentDevice must be set, and the handler checks it
     * before calling. In landscape the popup is full height at the right edge; in portrait it
     * drops down below the players. The list is told the device type, marked for type 10, and
     * filled.
     */
    private void toggleDevicePopup(ArrayList<CaptureEntry> items) {
        if (this.channelPopup.isShowing()) {
            if (this.channelListHolder != null) {
                this.channelListHolder.setPanelVisible(false);
                this.channelListHolder.refresh(new ArrayList<CaptureEntry>());
            }
            this.channelPopup.dismiss();
        } else {
            Configuration config = this.appContext.getResources().getConfiguration();
            int height;
            if (config.orientation == 2) {
                hideControls();
                this.channelPopup.showAtLocation(this.rootLayout, 0, ScreenMetrics.screenWidth - this.panelWidth, 0);
                height = ScreenMetrics.screenHeight;
                this.devicePopupParams.height = height;
                this.devicePopupParams.y = 0;
            } else {
                this.channelPopup.showAsDropDown(this.playerManager);
                height = this.panelHeight;
                this.devicePopupParams.height = height;
                this.devicePopupParams.y = 0;
            }
            this.channelListHolder.setMode(this.currentDevice.serverType);
            this.channelListHolder.setNvrState(this.currentDevice.serverType == 10);
            this.channelListHolder.setPanelVisible(true);
            this.channelListHolder.refresh(items);
        }
    }

	/**
	 * Same unpacking as dispatchBatch, with every entry going to routeCommand.
	 */
	public void dispatchRecords(int packetId, byte[] body, int validLength) {
		if (body == null || validLength <= 0)
			return;
		if (validLength > body.length || validLength < PacketHeader.size())
			return;
		int channels = 0;
		PacketHeader head = PacketCodec.readHeader(body, 0);
		if (head.itemCount <= 0)
			return;
		channels += PacketHeader.size();
		if ((long) head.itemCount * ChannelEntry.size() > validLength - channels)
			return;
		byte[] nested = new byte[validLength - channels - head.itemCount * ChannelEntry.size()];

		ByteUtil.copyFrom(body, nested, channels + head.itemCount * ChannelEntry.size());

		int remaining = nested.length;
		for (int index = 0; index < head.itemCount; index++) {
			ChannelEntry channel = PacketCodec.readEntry(body, channels);
			if (channel.length < 0 || channel.length > remaining)
				break;
			routeCommand(channel.id, nested, channel.length, channel.count);
			ByteUtil.copyFrom(nested, nested, channel.length);
			remaining -= channel.length;

			channels += ChannelEntry.size();
		}
	}

	/**
	 * Passes PTZ panel data on: ids 0x810 and 0x850, plus one id per channel from 0xf800 and one
	 * per channel from 0xf840. The ids are shorts, so 0xf800 is negative and the ranges compare as
	 * signed values; with 4 channels, 0xf800 to 0xf803 pass. The offset parameter carries the
	 * entry's length.
	 */
	private void routeCommand(short packetId, byte[] body, int offset, int count) {
		if (currentDevice == null)
			return;
		if (packetId == 0x810) {
			if (gestureHandler != null)
				gestureHandler.onDataReceived(packetId, body, offset, count);
		} else if (packetId == 0x850) {
			if (gestureHandler != null)
				gestureHandler.onDataReceived(packetId, body, offset, count);
		} else if ((packetId >= (short) 0xf800)
				&& (packetId < ((short) (0xf800 + currentDevice.channelCount)))) {
			if (gestureHandler != null)
				gestureHandler.onDataReceived(packetId, body, offset, count);
		} else if ((packetId >= (short) 0xf840)
				&& (packetId < ((short) (0xf840 + currentDevice.channelCount)))) {
			if (gestureHandler != null)
				gestureHandler.onDataReceived(packetId, body, offset, count);
		}
	}


	// ---- talk: the push-to-talk panel

	private TalkControlView bottomBar;

	/** Set while talk is open, so that the talk panel shows. */
	private boolean popupShowing;

	/**
	 * Builds the talk panel in alertPopup, sized like the panel below the players; its close
	 * button stops the open talk.
	 */
	private void buildBottomBar() {
		int w = ScreenMetrics.screenWidth;
		int h = panelHeight;

		bottomBar = new TalkControlView(getContext(), mainActivity);
		AbsoluteLayout.LayoutParams talkViewLayoutParams = new AbsoluteLayout.LayoutParams(
				w, h, 0, 0);
		bottomBar.setLayoutParams(talkViewLayoutParams);
		bottomBar.buildUi("");
		bottomBar
				.setCallback(new TalkControlView.TalkCallback() {

					@Override
					public void onCloseClicked() {
						toggleTalk(client, autoConnect, autoChannel);
						alertPopup.dismiss();
					}

					@Override
					public void onPressed(int type) {
						// Type 256 starts talking with the rotation sensor on. Any other type releases
						// talk and the sensor.
						if (type == 256) {
							mainActivity.enableRotation();
						} else {
							mainActivity.disableRotation();
						}

						if (client != null) {
							// The talk mode follows whether type 256 was pressed.
							client.setTalkMode(type == 256);
						}
					}

				});
		bottomBar.setFocusable(true);
		bottomBar.setFocusableInTouchMode(true);
				alertPopup = new PopupWindow(bottomBar);
		alertPopup.setWidth(w);
		alertPopup.setHeight(h);
		alertPopup.setBackgroundDrawable(new BitmapDrawable());
		alertPopup.setFocusable(true);
		alertPopup.setOutsideTouchable(true);
	}

	/**
	 * Opens channel talk for the selected window and shows its panel. With talk open to another
	 * device or channel, talk moves here; with talk already on this channel it stays, and only the
	 * panel is shown again. Returns true when the panel is shown.
	 */
	private boolean showTalkPopup() {
		BurialPointUtil.getInstance().sendClickEventLiveIPCChlTalk();
		if (playerManager == null)
			return false;
		VideoView player = playerManager.getSelectedWindow();
		if (player == null)
			return false;
		if (player.getServerClient() == null)
			return false;
		final DeviceInfo dev = ScreenMetrics.deviceManager
				.findDevice(player.getServerAddress(), true);
		if (dev != null) {
			if (isDualScreen) {
				if (client != null 
						&& (!client.getAddress().equals(dev.address) || autoChannel != player.getPlayerIndex())) {
					toggleTalk(dev.client, true, player.getPlayerIndex());
				}
				if (alertPopup != null && alertPopup.isShowing())
					alertPopup.dismiss();
			} else {
				toggleTalk(dev.client, true, player.getPlayerIndex());
			}

			if (client != null) {
				bottomBar.setTitle(dev.deviceSn
						+ "-"
						+ getContext().getString(
								com.seldefen.network.R.string.Configure_Alarm_Trigger_Ptz_Channel) + player.getPlayerIndex());
			}

			// Landscape: the panel goes at the right and the controls hide. Portrait: it goes
			// below the players, offset by the status and navigation bars.
			if (popupShowing) {
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (alertPopup != null)
						alertPopup.showAtLocation(rootLayout,
								Gravity.RIGHT, 0, 0);
					hideControls();
				} else {
					if (alertPopup != null) {
						int spp = mainActivity != null ? mainActivity
								.getNavigationHeight() : 0;
						alertPopup.showAtLocation(
								rootLayout,
								Gravity.TOP,
								0,
								(titleHeight + itemHeight2 * 2)
										+ ScreenMetrics.statusBarHeight + spp);
					}
				}
				return true;
			}
		}
		return false;
	}

    // Builds the row of overlay buttons (fish eye, hardware, clarity, PTZ, alarm, talk, lens adjust, full screen)
    public void showLeftLayout() {
        // The capture bar must exist before the row is built.
        resetClient();
        // One cell is a button with iconSize around it; the row is seven cells wide, at the right,
        // below the title. Each cell starts at a fixed x: four cells in for fish eye, hardware,
        // clarity and PTZ; five for alarm, talk and lens adjust; six for full screen. showButtons
        // then moves the visible ones.
        int cellSize = this.buttonSize + this.iconSize * 2;
        int width = cellSize * 7;
        this.controlLayout = addLayout(getContext(), this.rootLayout,
                width,
                cellSize,
                ScreenMetrics.screenWidth - width,
                this.titleHeight);
        this.controlLayout.setVisibility(View.INVISIBLE);
        this.fishEyeLayout = addLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 6)) - (this.buttonSize * 3)),
                0);
        this.fishEyeLayout.setBackgroundColor(0);
        this.fishEyeText = addTextView(this.appContext, this.fishEyeLayout, "",
                this.buttonSize,
                this.buttonSize, this.iconSize, this.iconSize, 1);
        this.fishEyeText.setGravity(17);
        this.fishEyeText.setBackgroundResource(R.drawable.fish_eye_normal_with_shadow);
        this.fishEyeLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On press, the icon shows the state a tap would switch to: on (the
                        // page has no fish eye view, so it never shows).
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(R.drawable.fish_eye_on_with_shadow);
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, PTZ mode closes when it is open, as in onPtzClose but
                        // without the landscape hide.
                        restoreLiveTitle();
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
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ((AbsoluteLayout) v).getChildAt(0)
                                .setBackgroundResource(
                                        R.drawable.fish_eye_normal_with_shadow);
                        break;
                }
                // Consuming every touch means the cell acts on ACTION_UP and gets no click events.
                return true;
            }
        });
        this.fishEyeLayout.setVisibility(View.INVISIBLE);
        this.playbackLayout2 = addLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 6)) - (this.buttonSize * 3)),
                0);
        this.playbackLayout2.setBackgroundColor(0);
        this.hardwareLabel = addTextView(this.appContext, this.playbackLayout2, "",
                this.buttonSize,
                this.buttonSize, this.iconSize, this.iconSize, 1);
        this.hardwareLabel.setGravity(17);
        this.hardwareLabel.setBackgroundResource(R.drawable.hardware_white_with_shadow);
        this.playbackLayout2.setOnClickListener(this.playbackClickListener);
        this.playbackLayout2.setVisibility(View.INVISIBLE);
        this.channelLayout2 = addLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 6)) - (this.buttonSize * 3)),
                0);
        this.channelLayout2.setBackgroundColor(0);
        TextView tv = addTextView(this.appContext, this.channelLayout2, "",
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
                        // On release, PTZ closes when its layer shows or does not exist, then the
                        // clarity list opens in the one-window split.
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
        this.leftLayout = addLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 6)) - (this.buttonSize * 3)),
                0);
        this.leftLayout.setBackgroundColor(0);
        tv = addTextView(this.appContext, this.leftLayout, "", this.buttonSize,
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
                        VideoView vv = playerManager.getSelectedWindow();
                        if (vv == null) {
                            ((AbsoluteLayout) v).getChildAt(0)
                                    .setBackgroundResource(
                                            R.drawable.ptz_white_with_shadow);
                            return true;
                        }
                        // An open PTZ layer closes. Otherwise PTZ opens when the channel grants
                        // it, and if not, the no-authority tip goes through uiHandler.
                        if (channelLayout != null
                                && channelLayout.getVisibility() != View.INVISIBLE) {
                            hideChannelPanel();
                        } else {
                            ServerClient sc = vv.getServerClient();
                            if (sc != null) {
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
        this.alarmIconLayout = addLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 4)) - (this.buttonSize * 2)),
                0);
        this.alarmIconLayout.setBackgroundColor(0);
        tv = addTextView(this.appContext, this.alarmIconLayout, "",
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
                        Logger.info("operation--->manual alarm ");
                        // Closes PTZ if open and asks for the alarm outputs.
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
        this.talkLayout = addLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 4)) - (this.buttonSize * 2)),
                0);
        this.talkLayout.setBackgroundColor(0);
        tv = addTextView(this.appContext, this.talkLayout, "", this.buttonSize,
                this.buttonSize, this.iconSize, this.iconSize, 1);
        tv.setGravity(17);
        tv.setBackgroundResource(R.drawable.ipctalk_white_with_shadow);
        this.talkLayout.setVisibility(View.INVISIBLE);
        this.talkLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Only the release reacts, and the icon does not change.
                    case MotionEvent.ACTION_UP:
                        Logger.info("operation--->IPC Talk");
                        showTalkPopup();
                        break;
                }
                return true;
            }

        });
		// The lens adjust / colour button (LiveViewPanel.9's colorLayout): on a kind-10 or kind-7
		// device in one window it opens the image and lens settings (ColorConfigView), on others
		// the live colour panel (LiveColorView).
		this.colorLayout = addLayout(getContext(), this.controlLayout,
				cellSize,
				cellSize,
				((width - (this.iconSize * 4)) - (this.buttonSize * 2)),
				0);
		this.colorLayout.setBackgroundColor(0);
		tv = addTextView(this.appContext, this.colorLayout, "", this.buttonSize,
				this.buttonSize, this.iconSize, this.iconSize, 1);
		tv.setGravity(17);
		tv.setBackgroundResource(R.drawable.lensadjust_white);
		this.colorLayout.setVisibility(View.INVISIBLE);
		this.colorLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((AbsoluteLayout) v).getChildAt(0).setBackgroundResource(
								R.drawable.lensadjust_themecolor);
						break;
					case MotionEvent.ACTION_CANCEL:
						((AbsoluteLayout) v).getChildAt(0)
								.setBackgroundResource(
										R.drawable.lensadjust_white);
						break;
				}
				// The release is the button's click (below).
				return false;
			}
		});
		this.colorLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
						Logger.info("operation--->Adjuestment");
						BurialPointUtil.getInstance().sendClickEventLiveIPCDeviceSetting(getConfigurationState());

						if (channelLayout != null && channelLayout.getVisibility() == View.VISIBLE) {
							controlLayout.setVisibility(View.VISIBLE);
							leftLayout.getChildAt(0).setBackgroundResource(
									R.drawable.ptz_white_with_shadow);
							titleText2.setText(getResources().getString(
									R.string.LiveView_Title));
							refreshLayout();
							gestureHandler.resetCamera(0);
							refreshLiveLayout();
						}

						VideoView vv = playerManager.getSelectedWindow();
						if (vv == null) {
							((AbsoluteLayout) v).getChildAt(0)
									.setBackgroundResource(
											R.drawable.lensadjust_white);
							return;
						}
						if (currentDevice == null
								|| (playerManager != null
								&& playerManager.getSplitMode() != 1)) {
							return;
						}
						// Only device types 10 and 7 offer adjustment. The tap opens it when
						// overlayView is absent or INVISIBLE and there is a server client, and
						// closes it (restoreLiveTitle) when the overlay is already showing. Other
						// types call releaseViews() and reset the icon.
						if (currentDevice.serverType == 10 || currentDevice.serverType == 7) {
							if (overlayView == null || overlayView.getVisibility() == View.INVISIBLE) {
								if (vv.getServerClient() != null) {
									controlLayout.setVisibility(View.VISIBLE);
									colorLayout.getChildAt(0).setBackgroundResource(
											R.drawable.lensadjust_themecolor);
									updateColorHint();
								} else {
									((AbsoluteLayout) v).getChildAt(0)
											.setBackgroundResource(
													R.drawable.lensadjust_white);
								}
							} else {
								restoreLiveTitle();
							}
						} else {
							releaseViews();
							((AbsoluteLayout) v).getChildAt(0)
									.setBackgroundResource(
											R.drawable.lensadjust_white);
						}
			}
		});
        this.captureLayout = addLayout(getContext(), this.controlLayout,
                cellSize,
                cellSize,
                ((width - (this.iconSize * 2)) - this.buttonSize),
                0);
        this.captureLayout.setBackgroundColor(0);
        tv = addTextView(this.appContext, this.captureLayout, "",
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

                        Logger.info("operation--->full screen");
                        restoreLiveTitle();
                        // Landscape full screen: the players fill the screen, the side layers
                        // hide, and the live colour panel is unbound. Portrait asks the activity
                        // for full screen.
                        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            playerManager.resetSelectedScale();
                            BaseView.layoutView(playerManager, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
                            playerManager.relayout(true);
                            playerManager.bringToFront();

                            liveLayout.setVisibility(View.INVISIBLE);
                            channelLayout.setVisibility(View.INVISIBLE);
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

    /** Closes the PTZ panel: its button's icon and the page's title are reset. */
    private void hideChannelPanel() {
        leftLayout.getChildAt(0).setBackgroundResource(R.drawable.ptz_white_with_shadow);
        titleText2.setText(getResources().getString(R.string.LiveView_Title));
        refreshLiveLayout();
    }

    /**
     * Closes PTZ when it is open, as the fish eye release does, then refreshes the alarm outputs.
     */
    private void showPtzControls() {
        restoreLiveTitle();
        if (this.channelLayout != null && this.channelLayout.getVisibility() == 0) {
            cancelAutoHide();
            this.controlLayout.setVisibility(0);
            this.uiHandler.postDelayed(this.hideRunnable, 5000L);
            this.leftLayout.getChildAt(0).setBackgroundResource(R.drawable.ptz_white_with_shadow);
            this.titleText2.setText(getResources().getString(R.string.LiveView_Title));
            refreshLayout();
            this.gestureHandler.resetCamera(0);
            refreshLiveLayout();
        }
        refreshAlarmState();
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
        // The cells must exist; the row is built on first use.
        if (controlLayout == null) {
            showLeftLayout();
        }
        // All cells hide first; then each requested cell is placed one cell further left, starting
        // six cells in. Capture, talk and PTZ with cells of 80 land at 480, 400 and 320.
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
            layoutView(captureLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (alarm) {
            alarmIconLayout.setVisibility(VISIBLE);
            layoutView(alarmIconLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        VideoView videoView = playerManager.getSelectedWindow();
        // Talk has no flag of its own. It shows when the selected channel has a client (the
        // device's talk support is known only when talk opens).
        if ((videoView != null)
                && (videoView.getServerClient()
                != null)) {
            talkLayout.setVisibility(VISIBLE);
            layoutView(talkLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (left) {
            leftLayout.setVisibility(VISIBLE);
            layoutView(leftLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (color) {
            colorLayout.setVisibility(VISIBLE);
            layoutView(colorLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (channel) {
            channelLayout2.setVisibility(VISIBLE);
            layoutView(channelLayout2, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        if (fisheye) {
            fishEyeLayout.setVisibility(VISIBLE);
            layoutView(fishEyeLayout, -1, -1, offset, -1);
            offset -= (iconSize * 2 + buttonSize);
        }
        // A visible row only restarts its hide; a hidden row slides in and starts the hide when
        // the animation ends.
        if (controlLayout.getVisibility() == VISIBLE) {
            controlLayout.bringToFront();
            if (needDelay) {
                cancelAutoHide();
                uiHandler.postDelayed(hideRunnable, 5000);
            }
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.right_in);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation anim) {

                }

                @Override
                public void onAnimationEnd(Animation anim) {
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


    /**
     * Builds the capture bar when it does not exist yet; otherwise lays it out again when
     * alarmVisible has changed since the last layout.
     */
    private void resetClient() {
        if (captureRecordFloat == null) {
            createCaptureRecordFloat();
        } else {
            if (floatVisibleState != alarmVisible) {
                android.graphics.Point point = getLandFloatViewParams();
                int left = point.x;
                int top = point.y;
                layoutView(captureRecordFloat, left, top, (ScreenMetrics.screenWidth - left), titleHeight);
                floatVisibleState = alarmVisible;
            }
        }
    }

	/**
	 * Acts only while overlayView is visible: the lens adjust button's icon and the page's title
	 * are reset and the image and lens settings closed (updateColorHint).
	 */
	private void restoreLiveTitle() {
		if (overlayView != null && overlayView.getVisibility() == 0) {
			controlLayout.setVisibility(0);
			colorLayout.getChildAt(0).setBackgroundResource(R.drawable.lensadjust_white);
			titleText2.setText(getResources().getString(R.string.LiveView_Title));
			updateColorHint();
		}
	}

	// ---- the bottom bar's more panel (LiveViewPanel.2) and the favourite groups' list (LiveViewPanel.9, .10)

	private AbsoluteLayout moreLayout, moreContentLayout;
	private ImageView notifySwitchIcon;
	private RelativeLayout manualAlarmItem, favItem, verifaceItem, imgSearchItem, nameSearchItem;
	private RelativeLayout eventSearchItem;
	private ArrayList<ChannelGroup> channelGroups;
	private ArrayList<DeviceInfo> rateItems;
	private int pendingGroupIndex;
	private AbsoluteLayout hideLayout;
	private ListView channelListView;
	private PlaybackListAdapter channelListAdapter;
	private int listColumns;
	private AbsoluteLayout leftSidePanel;
	/** The favourite groups' editor, opened from the favourites list (a long press on a group). */
	private FavoriteGroupEditView favoriteEditView;

	/**
	 * Opens or closes the more panel. On opening, the optional items start hidden and are shown
	 * according to the selected device: ability 0 shows the face items, and manual alarm shows for
	 * type 10, or for type 7 with alarm outputs.
	 */
	private void toggleMoreLayout() {
		if (moreLayout == null) {
			return;
		}
		if (moreLayout.getVisibility() == VISIBLE) {
			moreLayout.setVisibility(INVISIBLE);
			moreButton.setSelectedState(false);
		} else {
			moreLayout.setVisibility(VISIBLE);
			moreLayout.bringToFront();

			updateSwitchImage();

			manualAlarmItem.setVisibility(GONE);
			imgSearchItem.setVisibility(GONE);
			nameSearchItem.setVisibility(GONE);
			verifaceItem.setVisibility(GONE);
			eventSearchItem.setVisibility(GONE);

			VideoView window = playerManager
					.getSelectedWindow();
			if (window != null) {
				DeviceInfo dev = ScreenMetrics.deviceManager
						.findDevice(window.getServerAddress(), true);
				if (dev != null && dev.client != null) {
					if (dev.client.hasAbility(0)) {
						imgSearchItem.setVisibility(VISIBLE);
						nameSearchItem.setVisibility(VISIBLE);
						verifaceItem.setVisibility(VISIBLE);

						if (dev.client.hasAbility(0)) {
							eventSearchItem.setVisibility(VISIBLE);
						}
					} else {
						imgSearchItem.setVisibility(GONE);
						nameSearchItem.setVisibility(GONE);
						verifaceItem.setVisibility(GONE);
						eventSearchItem.setVisibility(GONE);
					}

					manualAlarmItem.setVisibility(GONE);
					if (dev.serverType == 10) {
						manualAlarmItem.setVisibility(VISIBLE);
					} else if (dev.serverType == 7) {
						if (dev.client.alarmOutputCount() > 0) {
							manualAlarmItem.setVisibility(VISIBLE);
						}
					}
				}
			}
		}
	}

	@SuppressLint("ResourceType")
	private void setupMorePanel() {
		moreLayout = addLayout(getContext(), rootLayout,
				ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
		moreLayout.setVisibility(GONE);

		moreContentLayout = new AbsoluteLayout(getContext());
		moreContentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ScreenMetrics.screenWidth, panelHeight, 0, titleHeight
						+ itemHeight2 * 2));
		moreContentLayout.setOnTouchListener(blockTouchListener);
		moreLayout.addView(moreContentLayout);
		moreLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isDoubleClick()) {
					toggleMoreLayout();
				}
			}
		});
		View function = View.inflate(appContext,
				R.layout.bottom_more_layout, null);
		function.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
		moreContentLayout.addView(function);

		View.OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every item closes the panel afterwards, except the notify switch and ids that
				// are not listed.
				boolean needHideMenu = true;
				int id = v.getId();
				switch (id) {
				case R.id.iv_notify_tip_switch:
					
					BurialPointUtil.getInstance().sendClickEventLiveMoreAlarmSwitch();
					
					if (toggleRecordSwitch()) {
						updateSwitchImage();
						String successMessage = getResources().getString(
								R.string.LocalConfig_Set_Push_Nofity_Succ);
						showToast(getContext(),
								successMessage);
					}
					needHideMenu = false;
					break;
				case R.id.rl_fav_item:
					
					BurialPointUtil.getInstance().sendClickEventLiveCollection();
					
					toggleRatePanel(4);
					break;
				case R.id.rl_manual_alarm_item:
					
					BurialPointUtil.getInstance().sendClickEventLiveMoreAlarmManual();
					
					refreshAlarmState();
					break;
				case R.id.rl_veriface_item:
					
					BurialPointUtil.getInstance().sendClickEventLiveFaceAddMembers();
					
					if (checkFaceFeatureSupported()) {
						// The face pages that need the camera ask for the permission first, on
						// Android 6.0 and later; without the permission only the request is made,
						// and the page does not open.
						if (appContext.checkSelfPermission(
								"android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								mainActivity
										.requestPermissions(
												new String[] { "android.permission.CAMERA" },
												1);
							}
						} else {
							// Each face item opens the face page with its own code.
							mainActivity.showFacePage(12288);
						}
					}
					break;
				case R.id.rl_img_search_item:
					
					BurialPointUtil.getInstance().sendClickEventLiveFaceSearchByImg();
					
					if (appContext.checkSelfPermission(
							"android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							mainActivity
									.requestPermissions(
											new String[] { "android.permission.CAMERA" },
											1);
						}
					} else {
						mainActivity.showFacePage(12289);
					}

					break;
				case R.id.rl_name_search_item:
					
					BurialPointUtil.getInstance().sendClickEventLiveFaceSearchByName();
					
					mainActivity.showFacePage(12290);
					break;
				case R.id.rl_event_search_item:
					mainActivity.showFacePage(12291);
					break;
				default:
					needHideMenu = false;
					break;
				}
				if (needHideMenu) {
					toggleMoreLayout();
				}
			}
		};

		notifySwitchIcon = (ImageView) function
				.findViewById(R.id.iv_notify_tip_switch);
		notifySwitchIcon.setOnClickListener(listener);
		updateSwitchImage();

		favItem = (RelativeLayout) function.findViewById(R.id.rl_fav_item);
		favItem.setOnClickListener(listener);

		manualAlarmItem = (RelativeLayout) function
				.findViewById(R.id.rl_manual_alarm_item);
		manualAlarmItem.setOnClickListener(listener);

		verifaceItem = (RelativeLayout) function.findViewById(R.id.rl_veriface_item);
		verifaceItem.setOnClickListener(listener);

		imgSearchItem = (RelativeLayout) function.findViewById(R.id.rl_img_search_item);
		imgSearchItem.setOnClickListener(listener);

		nameSearchItem = (RelativeLayout) function.findViewById(R.id.rl_name_search_item);
		nameSearchItem.setOnClickListener(listener);

		eventSearchItem = (RelativeLayout) function.findViewById(R.id.rl_event_search_item);
		eventSearchItem.setOnClickListener(listener);
	}

    /**
     * The switch shows on when switchValue equals switchOnValue.
     */
    private void updateSwitchImage() {
        if (ScreenMetrics.switchOnValue.equals(ScreenMetrics.switchValue)) {
            this.notifySwitchIcon.setImageResource(R.drawable.switch_open);
        } else {
            this.notifySwitchIcon.setImageResource(R.drawable.switch_close);
        }
    }

    private boolean toggleRecordSwitch() {
        // Alternates between switchOnValue and the empty string; the push method is kept
        // (MainViewActivity.modifyPushMethod) and the local settings saved.
        ScreenMetrics.switchValue = ScreenMetrics.switchOnValue.equals(ScreenMetrics.switchValue) ? "" : ScreenMetrics.switchOnValue;
        if (this.mainActivity != null) {
            this.mainActivity.modifyPushMethod(ScreenMetrics.switchValue);
        }
        ScreenMetrics.deviceManager.saveConfig();
        return true;
    }

    /**
     * Face features need a selected window that is in the selected state and has a client, and a
     * device with ability 0; each failure shows its own tip.
     */
    public boolean checkFaceFeatureSupported() {
        VideoView currentPlayer = playerManager.getSelectedWindow();
        if (currentPlayer == null || !currentPlayer.getSelectState() || currentPlayer.getServerClient() == null) {
            showToast(getContext(), getResources().getString(R.string.NO_Use_Tip3));
            return false;
        }

        DeviceInfo currentDevice = ScreenMetrics.deviceManager.findDevice(currentPlayer.getServerAddress(), true);
        if (currentDevice == null || currentDevice.client == null) {
            showToast(getContext(), getResources().getString(R.string.Live_NotSupport_FaceFeature));
            return false;
        }

        if (!currentDevice.client.hasAbility(0)) {
            showToast(getContext(), getResources().getString(R.string.Live_NotSupport_FaceFeature));
            return false;
        }

        return true;
    }

    /**
     * Reads the groups again from the device manager.
     */
    public void refreshChannelGroups() {
        channelGroups = ScreenMetrics.deviceManager.getGroups();
    }

    /**
     * Mode 3 builds the clarity list for the selected window; modes 4 and 5 list the favorite
     * groups. Any other mode leaves rateItems as it was. The same list object is cleared and
     * refilled, not replaced.
     */
    void buildRateList(int mode) {
        if (mode == 3) {
            if (rateItems == null) {
                rateItems = new ArrayList<DeviceInfo>();
            } else {
                rateItems.clear();
            }

            ArrayList<CaptureConfigPacket> videoEncodeInfoList = playerManager.getSelectedWindow().getVideoEncodeInfoList();
            // Without encode info there are two fixed entries, and useRecordStream decides which
            // is checked: 0 for Low, 1 for Very Clear.
            if (videoEncodeInfoList.size() == 0) {
                currentRateIndex = 0;
                if(ScreenMetrics.useRecordStream)
                {
                	currentRateIndex = 1;
                }
                DeviceInfo item = new DeviceInfo();
                item.name = getResources().getString(R.string.LiveView_Low_Clearance);
                if (currentRateIndex == 0) {
                    item.selected = true;
                }
                rateItems.add(item);

                DeviceInfo veryClearItem = new DeviceInfo();
                veryClearItem.name = getResources().getString(R.string.LiveView_Very_Clear);
                if (currentRateIndex == 1) {
                    veryClearItem.selected = true;
                }
                rateItems.add(veryClearItem);
            } else {
            	// The current stream's text comes from the download info's reserved bytes, up to
            	// the first zero, trimmed and upper-cased.
            	VideoView v = playerManager.getSelectedWindow();
            	if (v != null) {
            		CaptureConfigPacket info = v.getDownloadInfo();
            		String selText = "";
            		if(info != null)
            		{
            			byte[] bRet = trimNullBytes(info.reserved);
            			selText = (new String(bRet,0,bRet.length)).trim().toUpperCase();
            		}

            		int index = 0;
            		// Each encode option becomes an item labelled from its resolution text; the
            		// one matching the current stream is checked unless the main stream is in use.
            		for (CaptureConfigPacket i : videoEncodeInfoList) {
            			if(i == null)
            				continue;

            			byte[] bRet = trimNullBytes(i.reserved);
            			String text = (new String(bRet,0,bRet.length)).trim();
            			text = text.toUpperCase();
            			DeviceInfo item = new DeviceInfo();
            			item.name = buildResolutionLabel(text,item);
            			if (text.equals(selText) && !ScreenMetrics.useRecordStream) {
            				item.selected = true;
            				currentRateIndex = index;
            				index++;
            			} else {
            				if (currentRateIndex == index && !ScreenMetrics.useRecordStream) {
            				}
            				index++;
            			}
            			rateItems.add(item);
            		}

            		// The items are sorted by area before Very Clear and Custom are added, so
            		// those two stay last.
            		sortStreamsByResolution(rateItems);
            	}
                
                // Very Clear always follows the encoded streams, so its index equals the stream
                // count. With three streams it sits at index 3 and is checked when
                    // useRecordStream is set or currentRateIndex is already 3.
                DeviceInfo veryClearItem = new DeviceInfo();
                veryClearItem.name = getResources().getString(R.string.LiveView_Very_Clear);
                if(ScreenMetrics.useRecordStream || currentRateIndex==videoEncodeInfoList.size())
                {
                	veryClearItem.selected = true;
                	currentRateIndex = videoEncodeInfoList.size();
                }
                rateItems.add(veryClearItem);
                
                // Custom is offered only when the window has download info.
                if (playerManager != null && playerManager.getSelectedWindow().getDownloadInfo() == null) {
                    return;
                }
                DeviceInfo itemC = new DeviceInfo();
                itemC.name = getResources().getString(R.string.LiveView_Clarity_Custom);
                rateItems.add(itemC);
            }
        } else if ((mode == 4) || (mode == 5)) {
        	if(channelGroups == null)
        		return;
            if (rateItems == null) {
                rateItems = new ArrayList<DeviceInfo>();
            } else {
                rateItems.clear();
            }

            // Favourite groups are listed as name (count), none of them checked.
            for (int i = 0; i < channelGroups.size(); i++) {
                ChannelGroup g = channelGroups.get(i);

                if (g != null) {
                    DeviceInfo item = new DeviceInfo();
                    item.name = g.name + "( " + g.channelCount + " )";
                    item.selected = false;
                    rateItems.add(item);
                }
            }
        }
    }

    /**
     * While talk is open, both talk buttons show as selected.
     */
    public void hideSelectionIndicators() {
        if (isDualScreen) {
            if (leftSelectView != null)
                leftSelectView.setSelectedState(true);
            if (bottomSelectImage != null)
                bottomSelectImage.setSelectedState(true);
        }
    }

    /**
     * Flips the stream choice and restarts the selected window, on the main stream when
     * useRecordStream is now true.
     */
    public void switchSelectedStream() {
        ScreenMetrics.useRecordStream = !ScreenMetrics.useRecordStream;
        VideoView target = playerManager != null ? playerManager.getSelectedWindow() : null;
        if (target != null)
            restartStream(target, target.getServerClient(), target.getPlayerIndex(), ScreenMetrics.useRecordStream);
    }

    /**
     * Sorts the stream items by area, smallest first, then relabels the first n items, where n is
     * the number under 352 pixels high: the first gets the low-clearance text with -CIF, the next
     * -2CIF, and so on, each followed by its size. Heights 240 and 288 give -CIF(320X240) and
     * -2CIF(352X288).
     */
    private void sortStreamsByResolution(List<DeviceInfo> list) {
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object obj, Object obj2) {
                return compareByArea((DeviceInfo) obj, (DeviceInfo) obj2);
            }

            public int compareByArea(DeviceInfo first, DeviceInfo second) {
                return (first.resolutionWidth * first.resolutionHeight) - (second.resolutionWidth * second.resolutionHeight);
            }
        });
        int n = 0;
        for (DeviceInfo info : list) {
            if (info.resolutionHeight < 352) {
                n++;
            }
        }
        for (int i = 0; i < n; i++) {
            DeviceInfo info = list.get(i);
            String resolution = info.resolutionWidth + "X" + info.resolutionHeight;
            String index = i == 0 ? "" : "" + (i + 1);
            String cifLabel = getResources().getString(R.string.LiveView_Low_Clearance) + "-" + index + "CIF(" + resolution + ")";
            info.name = cifLabel;
            list.set(i, info);
        }
    }

	/**
	 * Labels a WIDTHXHEIGHT text and stores its size on device: under 352 high is CIF; under 720
	 * is WD1 when at least 960 wide, otherwise D1; under 1080 is SD when square, otherwise 720P;
	 * anything taller is 1080P. 1280X720 gives the HD text with -720P(1280X720). Without an X the
	 * label is empty and the size untouched; parts that are not numbers throw
	 * NumberFormatException.
	 */
	private String buildResolutionLabel(String resolution, DeviceInfo device) {
		String value = "";
		resolution.trim();
		int index = resolution.indexOf("X");
		if (index == -1)
			return value;
		int width = Integer.parseInt(resolution.substring(0, index));
		int height = Integer.parseInt(resolution.substring(index + 1));
		device.resolutionWidth = width;
		device.resolutionHeight = height;

		if (height < 352) {
			value = getResources().getString(R.string.LiveView_Low_Clearance) + "-CIF(" + resolution
					+ ")";
		} else if (height < 720) {
			if (width >= 960) {
				value = getResources().getString(R.string.LiveView_SD) + "-WD1(" + resolution + ")";
			} else {
				value = getResources().getString(R.string.LiveView_SD) + "-D1(" + resolution + ")";
			}
		} else if (height < 1080) {
			if (width == height) {
				value = getResources().getString(R.string.LiveView_SD) + "(" + resolution + ")";
			} else {
				value = getResources().getString(R.string.LiveView_HD) + "-720P(" + resolution + ")";
			}
		} else {
			value = getResources().getString(R.string.LiveView_Ultra_Clear) + "-1080P(" + resolution
					+ ")";
		}
		return value;
	}

    /**
     * Copies src up to its first zero byte: {65, 66, 0, 67} gives {65, 66}; without a zero the
     * whole array is copied.
     */
    private byte[] trimNullBytes(byte[] src) {
        int count = 0;
        for (int i = 0; i < src.length; i++) {
            if (src[i] == 0) {
                break;
            } else {
                count = count + 1;
            }
        }
        byte[] dest = new byte[count];
        for (int i = 0; i < src.length; i++) {
            if (src[i] == 0) {
                break;
            } else {
                dest[i] = src[i];
            }
        }
        return dest;
    }

    /**
     * Opens or closes the list panel. Closing sets currentRateMode to 1. Opening hides the
     * landscape controls, reloads the groups, builds the list for mode and attaches a fresh
     * adapter; mode 0 from the closed state builds nothing.
     */
    void toggleRatePanel(int mode) {
        if (hideLayout != null && hideLayout.getVisibility() == View.VISIBLE) {
            hideLayout.setVisibility(View.INVISIBLE);
            currentRateMode = 1;
        } else {
            if (this.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                hideControls();
            if (hideLayout != null) {
                hideLayout.setVisibility(View.VISIBLE);
                hideLayout.bringToFront();
            }

            refreshChannelGroups();
            buildRateList(mode);
            setListAdapter(mode);
        }
    }

    /**
     * A row of the list was tapped (ChannelCallback2; index is its position). In mode 3 the
     * selected window plays the stream chosen; in mode 4 the playing channels are saved into that
     * favourite group; in mode 5 the group is played.
     */
    @Override
    public void onItemClick(int index, String text) {
        // The adapter's mode decides what the tap means; mode 7 toggles the tapped item, and every
        // other mode checks only the tapped item.
        currentRateMode = channelListAdapter.getMode();
        for (int i = 0; i < rateItems.size(); i++) {
            DeviceInfo item = rateItems.get(i);
            if (i == index) {
            	if(currentRateMode == 7)
            	{
            		item.selected = !item.selected;
            	}
            	else
            	{
            		item.selected = true;
            	}
            } else {
                item.selected = false;
            }
        }

        if (currentRateMode == 3) {
            String rateName = rateItems.get(index).name;
            // Custom closes the panel and goes no further when multiStreamSupported is 0. (The page
            // has no panel for its own settings: Custom is listed only for a window with download
            // info, which nothing sets here.)
            if (rateName.equals(getResources().getString(R.string.LiveView_Clarity_Custom))) {
                toggleRatePanel(0);
                if (ScreenMetrics.multiStreamSupported == 0) {
                    return;
                }
                Logger.info("operation--->rate custom");
            } else {
                // Any other stream entry closes the panel; tapping the entry already checked
                // changes nothing.
                toggleRatePanel(0);
                if (index == this.currentRateIndex)
                    return;

                if (playerManager != null) {
                    playerManager.resetSelectedScale();
                }

                Message msg = uiHandler.obtainMessage();
                msg.obj = index;
                // Message 36876 carries the tapped index.
                msg.what = 36876;
                uiHandler.sendMessage(msg);

                VideoView info = playerManager.getSelectedWindow();

                if (playerManager != null) {
                    playerManager.getSelectedWindow();
                }

                if (info == null) {
                    return;
                }

                ArrayList<CaptureConfigPacket> videoEncodeInfoList = info.getVideoEncodeInfoList();

                // Without encode options the two fixed entries simply flip the stream: tapping
                // Very Clear while Low is checked sets useRecordStream and restarts the window on
                // the main stream.
                if(videoEncodeInfoList.size() == 0)
                {
                	 switchSelectedStream();
                }
                else
                {
                    Logger.info("operation--->rate=" + rateName);
	                if (rateName.equals(this.getResources().getString(R.string.LiveView_Very_Clear))) {
	                    if (playerManager != null && !ScreenMetrics.useRecordStream) {
	                    	ScreenMetrics.useRecordStream = true;
		                    restartStream(info, info.getServerClient(), info.getPlayerIndex(), ScreenMetrics.useRecordStream);
		                    hideSelectionIndicators();
		                    info.setVideoEncodeInfoList(videoEncodeInfoList);
	                    }
	                } else {
	                	// Leaving Very Clear replays the channel first. Then the encode list taken
	                	// above is reapplied. (Requesting the chosen encode option is not in the
	                	// build, as no device here lists its options.)
	                	if(ScreenMetrics.useRecordStream)
	                    {
	                		ScreenMetrics.useRecordStream = false;
	                		restartStream(info, info.getServerClient(), info.getPlayerIndex(), ScreenMetrics.useRecordStream);
	                    }
	                	info.setVideoEncodeInfoList(videoEncodeInfoList);
	                	hideSelectionIndicators();
	                }
                }
                
                // The flag is stored under "CodeStreamType" in preferences named after the app.
                // commit() writes synchronously on this thread.
                SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getString(R.string.app_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
		        editor.putBoolean("CodeStreamType", ScreenMetrics.useRecordStream);
		        editor.commit(); 

                // The tapped index becomes the checked one.
                currentRateIndex = index;
            }
        } else if (currentRateMode == 4) {
            BurialPointUtil.getInstance().sendClickEventLiveCollection();
            // Mode 4 saves the playing windows into the tapped group, or tells the user that
            // nothing is playing.
            ArrayList<DeviceInfo> deviceList = getDevicesByServer("");
            if (deviceList != null) {
                if (deviceList.size() <= 0) {
                    LiveViewPanel.this.showToast(getContext(), getResources().getString(R.string.LiveView_None_Channel_Playing));
                } else {
                    LiveViewPanel.this.showToast(getContext(), getResources().getString(R.string.Live_Focus_FavGroup_Suc));
                    setFavoriteGroupDevices(deviceList, index);
                    Logger.info("operation--->save Favorite group-position:" + index + ";devicelist size:" + deviceList.size());
                }
            }
            toggleRatePanel(0);
        } else if (currentRateMode == 5) {
            if(channelGroups == null || channelGroups.size() < index+1)
            	return;
            ChannelGroup group = channelGroups.get(index);
            if (group.channels.size() == 0) {
                LiveViewPanel.this.showToast(getContext(), getResources().getString(R.string.LiveView_None_Favorite_Group_For_Single_Device));
                return;
            }

            // A group of more than nine channels needs confirmation; onStart(65568) then plays the
            // group stored in pendingGroupIndex.
            if (group.channels.size() > 9) {
                pendingGroupIndex = index;
                toastUtil.showPrompt(this.getContext().getString(R.string.Warning), 0X10020);
                return;
            }

            Logger.info("operation--->play Favorite group-position:" + index);
            loadDevices(group.channels);
        }

        channelListAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the group's channels with l, in order, sets its count, saves the groups, and
     * refreshes the editor when it is open.
     */
    void setFavoriteGroupDevices(ArrayList<DeviceInfo> l, int index) {
        if(channelGroups == null || channelGroups.size() < index+1)
        	return;
        ChannelGroup g = channelGroups.get(index);
        g.channels.clear();
        for (int i = 0; i < l.size(); i++) {
            g.channels.add(l.get(i));
        }
        g.channelCount = l.size();

        ScreenMetrics.deviceManager.saveGroups();
        if (favoriteEditView != null) {
            favoriteEditView.notifyDataChanged();
        }
    }

    /** The group's channels go into windows 0, 1, ... in its order, the split sized to them. */
    private void loadDevices(ArrayList<DeviceInfo> list) {
        // The group's own records get their window positions.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).channelIndex = i;
        }
        ScreenMetrics.setDeviceList(new ArrayList<DeviceInfo>(list));
        playChannelGroup(true);
        toggleRatePanel(0);
    }

    /**
     * Builds the list panel's layer once: full screen and hidden, and a tap outside the list
     * closes it. The list sits below the players in three columns and starts with the clarity
     * entries.
     */
    void initListView() {

        this.hideLayout = new AbsoluteLayout(getContext());
        this.hideLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth,
                ScreenMetrics.screenHeight, 0, 0));
        this.hideLayout.setVisibility(View.INVISIBLE);
        this.hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRatePanel(0);
            }

        });
        this.rootLayout.addView(this.hideLayout);

        buildRateList(3);
        this.listColumns = 3;
        this.channelListView = new ListView(getContext());
        this.devicePopupParams = new AbsoluteLayout.LayoutParams(
                ScreenMetrics.screenWidth,
                this.panelHeight, 0, 0);
        this.channelListView.setLayoutParams(this.devicePopupParams);
        this.channelListView.setCacheColorHint(Color.WHITE);
        this.channelListView.setDivider(null);
        this.channelListView.setSelector(R.drawable.info_listview_shape);
        this.channelListView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
        this.channelListAdapter = new PlaybackListAdapter(getContext(), this.rateItems,
                this, this.listColumns, this.panelHeight, false);
        this.channelListView.setAdapter(this.channelListAdapter);
        this.channelListView.setBackgroundColor(0);
        this.leftSidePanel = new AbsoluteLayout(getContext());
        this.leftSidePanel.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ScreenMetrics.screenWidth, this.panelHeight,
                0, this.titleHeight + this.itemHeight2 * 2));
        this.leftSidePanel.setBackgroundColor(Color.WHITE);
        this.leftSidePanel.addView(this.channelListView);
        this.leftSidePanel.setOnTouchListener(this.blockTouchListener);
        this.hideLayout.addView(this.leftSidePanel);
    }

    // ---- the split panel (the channel buttons open it; LiveViewPanel.9 and .10)

    private ConstraintLayout model1Layout;
    private ConstraintLayout segmentationPanel;
    private ImageView modeIcon2;
    private ImageView modeIcon6;
    private ImageView modeIcon8;
    private ImageView modeIcon1;
    private ImageView modeIcon4;
    private ImageView modeIcon9;
    private ImageView modeIcon13;
    private ImageView modeIcon16;
    private TextView segmentationMoreText;
    private AbsoluteLayout rightSidePanel;
    private AbsoluteLayout configLayout;
    private int gridSpacing;

    /** A split icon (iv_mode_N): the panel closes and the split becomes N. */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleSegmentationPanel(false);
            setDisplayChannelCount(v == modeIcon1 ? 1 : v == modeIcon2 ? 2 : v == modeIcon4 ? 4 : v == modeIcon6 ? 6
                    : v == modeIcon8 ? 8 : v == modeIcon9 ? 9 : v == modeIcon13 ? 13 : 16);
        }
    };

    /**
     * gridSpacing is the gap left when five double icons share the width, limited by the vertical
     * room: width 1080 and iconSize 20 give (1080 - 200) / 4 = 220, which is kept when
     * (panelHeight - 80) / 2 is larger. The layer and panel are built once, but the panel's
     * content is inflated again on every call, and every split icon goes to titleClickListener.
     */
    public void layoutSidePanels() {
        int doubleIcon = this.iconSize * 2;
        this.gridSpacing = (ScreenMetrics.screenWidth - (doubleIcon * 5)) / 4;
        int gap = (this.panelHeight - (this.iconSize * 4)) / 2;
        if (this.gridSpacing > gap)
            this.gridSpacing = gap;
        if (this.configLayout == null) {
            this.configLayout = new AbsoluteLayout(getContext());
            this.configLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
            this.configLayout.setVisibility(View.INVISIBLE);
            // A tap on the layer outside the panel toggles it, which closes it, since it is
            // showing.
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
                    0, this.titleHeight + this.itemHeight2 * 2));
            this.rightSidePanel.setBackgroundColor(getResources().getColor(R.color.segment_mode_background));
            this.rightSidePanel.setOnTouchListener(this.blockTouchListener);
            this.configLayout.addView(this.rightSidePanel);

        }
        this.rightSidePanel.removeAllViews();
        View layout;
        // alarmVisible selects the landscape layout. Only the portrait layout sets model1Layout,
        // segmentationPanel and segmentationMoreText, so in landscape they keep whatever an earlier
        // call stored.
        if (alarmVisible) {
            layout = View.inflate(this.appContext,
                    R.layout.channel_segmentation_landscape_item, null);
        } else {
            layout = View.inflate(this.appContext,
                    R.layout.channel_segmentation_portrait_item, null);
            this.model1Layout = (ConstraintLayout) layout.findViewById(R.id.cl_model_1_4_9_16_parent);
            this.segmentationPanel = (ConstraintLayout) layout.findViewById(R.id.cl_model_2_6_8_13_parent);
            this.segmentationMoreText = (TextView) layout.findViewById(R.id.tv_sagmentation_more);
            this.segmentationMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSegmentationMoreVisiable(false);
                }
            });
        }

        layout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT,
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
        this.rightSidePanel.addView(layout);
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

    /**
     * Opens or closes the split panel and marks the channel button. With isSur true the panel
     * opens with its second group folded behind the more text, and a tap on that text unfolds it.
     */
    void toggleSegmentationPanel(boolean isSur) {
        if (configLayout.getVisibility() == View.VISIBLE) {
            channelButton.setSelectedState(false);
            configLayout.setVisibility(View.INVISIBLE);
        } else {
            channelButton.setSelectedState(true);
            configLayout.setVisibility(View.VISIBLE);
            configLayout.bringToFront();
            if (isSur)
                setSegmentationMoreVisiable(true);
            else
                setSegmentationMoreVisiable(false);
        }
    }

    /**
     * Only the portrait layout has a panel to fold.
     */
    private void setSegmentationMoreVisiable(boolean sur) {
        if (segmentationPanel != null) {
            if (sur) {
                segmentationPanel.setVisibility(View.GONE);
                segmentationMoreText.setVisibility(View.VISIBLE);
            } else {
                segmentationPanel.setVisibility(View.VISIBLE);
                segmentationMoreText.setVisibility(View.GONE);
            }
        }
    }

    public void setListAdapter(int splitMode) {
        // Split modes 4 and 5 list through ModeListAdapter, and every other mode through
        // PlaybackListAdapter. Each call builds a fresh adapter from the current rateItems,
        // listColumns and panelHeight, and setMode is applied after the adapter is attached.
        if (splitMode == 4 || splitMode == 5) {
            this.channelListAdapter = new ModeListAdapter(getContext(), this.rateItems,
                    this, this.listColumns, this.panelHeight, false);
            this.channelListView.setAdapter(this.channelListAdapter);
        } else {
            this.channelListAdapter = new PlaybackListAdapter(getContext(), this.rateItems,
                    this, this.listColumns, this.panelHeight, false);
            this.channelListView.setAdapter(this.channelListAdapter);
        }
        this.channelListAdapter.setMode(splitMode);
    }

    /**
     * Opens the favourite groups' editor over the page (created once, then shown and refreshed),
     * as the local settings do; its return button hides it.
     */
    void showFavoriteEdit() {
        if (favoriteEditView == null) {
            favoriteEditView = new FavoriteGroupEditView(appContext, this);
            favoriteEditView.setOnTouchListener(blockTouchListener);
            rootLayout.addView(favoriteEditView, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
            favoriteEditView.setupLayout();
            favoriteEditView.setOnClickReturnListener(new ReturnClickListener() {
                @Override
                public void onReturnClick(View view) {
                    favoriteEditView.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            favoriteEditView.setVisibility(View.VISIBLE);
            favoriteEditView.refreshLists(true);
        }
        favoriteEditView.bringToFront();
    }


	// ---- playback: the selected window's channel

    public DeviceInfo getSelectedDeviceInfo() {
        if (playerManager == null) {
            return null;
        }
        VideoView player = playerManager.getSelectedWindow();
        if (player == null) {
            return null;
        }
        DeviceInfo serverInfo = new DeviceInfo();
        serverInfo.address = player.getServerAddress();
        serverInfo.channelIndex = player.getPlayerIndex();
        return serverInfo;
    }

    /**
     * Opens playback of the selected channel, passed 0-based; windows of removed devices are
     * emptied first.
     */
    public void sendChannelRequest(int position) {
        DeviceInfo serverInfo = getSelectedDeviceInfo();
        scheduleRefresh();
        if (serverInfo != null && mainActivity != null) {
            List<Integer> channels = new ArrayList<Integer>();
            channels.add(serverInfo.channelIndex - 1);
            Logger.debug("-----2----mServerAddress = " + serverInfo.address
                    + ",mChannelIndex = " + serverInfo.channelIndex);
            mainActivity.startPlayback(true, serverInfo.address, serverInfo.deviceSn,
                    channels, 0L, null);
        }
    }

	// ---- the messages' count on the main menu

    public void updateMessageCount(int refresh) {
        Message message = uiHandler.obtainMessage();
        message.what = 65553;
        message.arg1 = refresh;
        uiHandler.sendMessage(message);
    }

    /**
     * 0 hides the dot and, in portrait, shows the red menu icon only while push messages are
     * unread. Any other count shows in the dot, with more than two digits shown as three middle
     * dots (so 100 shows that way), and lights the red menu icon in portrait.
     */
    private void updateMessageDot(int value) {
        int landscape;
        if (appContext.getResources()
                .getConfiguration().orientation == 2) {
            landscape = 1;
        } else {
            landscape = 0;
        }
        if (messageDot != null) {
            if (value == 0) {
                messageDot.setVisibility(View.INVISIBLE);
                if (redMenuIcon != null
                        && landscape == 0) {
                    if (PushMessageManager.getUnreadCount() > 0) {
                        // Has unread alarm message
                        redMenuIcon.setVisibility(View.VISIBLE);
                    } else {
                        redMenuIcon.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                String per = String.valueOf(value);
                messageDot.setText(per);
                if (messageDot.getText().length() > 2) {
                    messageDot.setText("\u00b7\u00b7\u00b7");
                }
                if (redMenuIcon != null
                        && landscape == 0) {
                    redMenuIcon.setVisibility(View.VISIBLE);
                }
                if (messageDot.getVisibility() == View.INVISIBLE) {
                    messageDot.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
