package unnamed;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener, VideoCallback, LiveViewCallback, PlaybackView.PlaybackListener,ChannelCallback,ServerListViewLayout.ServerListCallback,DeviceCallback,ChannelCallback2,ControlCallback {

	private AbsoluteLayout bottomPanel;

	/**
	 * Posts message 1022 to the UI handler. Running it on any thread only queues the message.
	 */
	public class ClearTask implements Runnable{
		@Override
		public void run() {
			LiveViewPanel.this.uiHandler.sendEmptyMessage(1022);
		}
	}
	
	/**
	 * Posts message 1025 to the UI handler when run.
	 */
	public class DelayedMessage1025Task implements Runnable{
		@Override
		public void run() {
			LiveViewPanel.this.uiHandler.sendEmptyMessage(1025);
		}
	}

	private boolean autoConnect;

	private int autoChannel;

	private LiveColorView controlPanel2;

	private ColorAdjustView colorAdjustView;

	private BaseView overlayView;

	AlarmOutView channelListHolder;

	private TalkController dialogView;

	final int cellGap;

	final int gridPadding;

	final int toolbarHeight;

	final int toolbarWidth;

	final int buttonSize;

	final int iconSize;

	final int titleHeight;

	AbsoluteLayout controlLayout;

	public boolean fullScreenFlag;

	boolean isDualScreen;

	ServerClient currentClient;

	ChannelSession firstSession;

	ChannelSession secondSession;

	Handler uiHandler;

	public void switchPlayer(VideoView selected, boolean next) {

		if(playerManager == null || selected == null) {
			return;
		}
		
		ServerClient client = selected.getServerClient();
		
		if(client == null) {
			return;
		}

		final DeviceInfo deviceItem = GlobalState.deviceStore.findByClient(client);

		if(deviceItem == null || !deviceItem.enabled) {
			return;
		}

		int oldPlayerIndex = selected.getPlayerIndex();

		if (oldPlayerIndex == -1) {
			showTip(getContext(),this.getResources().getString(R.string.NO_Use_Tip3));
			return;
		}

		if (deviceItem.channelCount == 1) {
			showTip(getContext(),this.getResources().getString(R.string.LiveView_Device_Only_One_Channel));
			return;
		}
		
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.hideVideoButtons(false);
		}

		int newPlayerIndex;

		// The window is released and its old channel switched off before the new channel is bound
		// to the same window.
		playerManager.releaseWindow(selected);

		switchChannel(selected, client, oldPlayerIndex,true);
		// Talk is re-sent on the auto channel only in dual screen with auto connect on, while this
		// window still reports IPC talk active.
		if(this.isDualScreen&&this.autoConnect&&selected.getIPCTalkState()){
			toggleTalk(this.client,true,this.autoChannel);
		}
		// Channel numbers are 1-based and wrap at both ends. With 4 channels, next from 4 gives 1
		// and previous from 1 gives 4.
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
		playerManager.bindWindow(deviceItem.serverName, client,
				newPlayerIndex, selected, deviceItem.serverAddress);
		startStream(client, selected, newPlayerIndex);
		clearVideoEncodeInfo();
		if(channelSelector != null) {
			channelSelector.updateChannelView(false);
		}
		if(playerManager.isFullScreen()) {
			playerManager.setFullScreen(false);
		}
		if(this.mainActivity!=null)
		{
			this.mainActivity.setToolbarShown(false);
			this.mainActivity.enableRotation();
		}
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

		// Tap-to-position is only sent for device type 10; every other type ignores the touch.
		if(client.getDeviceType() != 10) {
			return;
		}

		CaptureFrame channel = client.getFrame(pidx);

		if(channel == null) {
			return;
		}

		int x = (int)e.getX();
		int y = (int)e.getY();

		int w = selected.getVideoWidth();
		int h = selected.getVideoHeight();

		// Without this check, a video size that is not known yet would make the divisions below
		// divide by zero.
		if(w == 0 || h == 0) {
			return;
		}

		int widthHalf = w / 2;
		int heightHalf = h / 2;
		
		int vw = selected.getLayoutParams().width;
		int vh = selected.getLayoutParams().height;

		// Maps the touch to the video's own pixel grid and then to a signed offset from its
		// centre, scaled to -1000..1000 with integer truncation. With video 704x576 shown at
		// 352x288, a touch at (264,72) gives 264*704/352-352 = 176, so pan 176000/352 = 500, and
		// tilt 288-144 = 144, so tilt 144000/288 = 500.
		int pan = (x * w / vw) - widthHalf;

		int tilt = heightHalf - (y * h / vh);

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
			client.sendCommand(pidx, 2821, cmd.toBytes(), PtzCommand.nextSequence());
		} catch (IOException exception) {
			exception.printStackTrace();
		}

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

		// PTZ keys act only in split mode 1 and only when a channel is selected.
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

		// Codes 5 to 8 are sent only when the extended feature is present.
		if (!hasExtendedFeature() && (code == 7 || code == 8 || code == 5 || code == 6)) {
			return;
		}

		// With the invert setting on, each code is passed through mapPtzCode before sending.
		if (GlobalState.invertPtzKeys) {

			int mapped = mapPtzCode(code);
			
			sendPtzCommand2(mapped);
		} else {
			sendPtzCommand2(code);
		}
	}
	
	@Override
	public void handleZoomKey(boolean dir, boolean mode) {
		   // dir picks code 12 or 11. mode has no effect here.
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
		
		// Colour updates for any channel other than the selected window's server and player are
		// dropped.
		if(!selected.getServerAddress().equals(server) || selected.getPlayerIndex() != player) {
			return;
		}
		
		// If both panels are visible, the alarm layout's colour view gets the update and the
		// overlay does not.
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
			// Rotation stays locked while an overlay or the talk dialog is visible, and is
			// unlocked otherwise.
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

			// While the talk dialog is visible it takes action 2 itself, and the channel list is
			// left as it is.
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

					// In single split, stream type 4098 starts hardware decoding directly. Type
					// 4097 stops its current decoder first.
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

	private int currentChannelIndex;

	AbsoluteLayout channelLayout;

	private TextView titleText2;

	private AbsoluteLayout alarmLayout;

	ServerClient client;

	private LiveVideoLayout playerManager;

	private AbsoluteLayout leftLayout;

	public MainViewActivity mainActivity;

	private ServerListViewLayout channelSelector;

	private PtzPanel gestureHandler;

	private DeviceInfo currentDevice;

	private PopupWindow alertPopup;

	private PopupWindow channelPopup;

	private PopupWindow infoPopup;

	@Override
	public void onPause() {
		super.onPause();
		this.dismissPopups();
		if(playerManager != null) {
			playerManager.resetSelectedScale();
		}
		// fullScreenFlag is set and message 1023 is posted on every pause, after the popups are
		// dismissed.
		fullScreenFlag = true;
		if(this.uiHandler!=null){
			this.uiHandler.sendEmptyMessage(1023);
		}
	}

	public void dismissPopups() {

		if(this.channelPopup != null && this.channelPopup.isShowing()) {
			// The channel list is hidden and emptied before its popup closes, so stale entries do
			// not show when it reopens.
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
			channelSelector.cancelAddDevice();
		}
	}

	public void swapPlayerChannels() {
		VideoView selected1 = this.playerManager.getWindow(0);
		VideoView selected2 = this.playerManager.getWindow(1);

		boolean first = false;
		boolean second = false;

		// Audio and record states are read before any rebinding, because switching and releasing
		// the windows changes them.
		boolean firstAudioState = selected1.getAudioState();
		boolean secondAudioState = selected2.getAudioState();

		if(this.isRecordViewSelected()) {
			first = selected1.getRecordState();
		}

		if(this.isRecordViewSelected()) {
			second = selected2.getRecordState();
		}

		if(selected1 == null || selected2 == null) {
			return;
		}

		DeviceInfo first1 = GlobalState.deviceStore.findByAddress(selected1.getServerAddress(),true);

		DeviceInfo second2 = GlobalState.deviceStore.findByAddress(selected2.getServerAddress(),true);

		if(first1 == null && second2 == null) {
			return;
		}

		DeviceInfo newFirst = null;
		DeviceInfo newSecond = null;

		if(first1 != null) {
			newFirst = new DeviceInfo();

			newFirst.playerIndex = selected1.getPlayerIndex();
			newFirst.serverName = first1.serverName;
			newFirst.client = first1.client;
			newFirst.serverAddress = first1.serverAddress;

			switchChannel(selected1, newFirst.client, newFirst.playerIndex,true);

			playerManager.releaseWindow(selected1);
		}

		// Window 1's device moves into window 0, and window 0's device moves into window 1. A side
		// with no device ends up released.
		if(second2 != null) {
			newSecond = new DeviceInfo();

			newSecond.playerIndex = selected2.getPlayerIndex();
			newSecond.serverName = second2.serverName;
			newSecond.client = second2.client;
			newSecond.serverAddress = second2.serverAddress;

			switchChannel(selected2, newSecond.client, newSecond.playerIndex,true);

			playerManager.releaseWindow(selected2);

			playerManager.bindWindow(newSecond.serverName,newSecond.client,
					newSecond.playerIndex, selected1, newSecond.serverAddress);

			startStream(newSecond.client, selected1, newSecond.playerIndex);

		} else {
			playerManager.releaseWindow(selected1);
		}

		if(newFirst != null) {
			playerManager.bindWindow(newFirst.serverName,newFirst.client, 
					newFirst.playerIndex, selected2, newFirst.serverAddress);

			startStream(newFirst.client, selected2, newFirst.playerIndex);

		} else {
			playerManager.releaseWindow(selected2);
		}

		// Audio and recording follow the channel to the window that now shows it, not the window
		// it was on before.
		if(firstAudioState) {
			this.toggleAudioChannel(selected2.getServerClient(), selected2);
		}

		if(first) {
			selected2.toggleRecord();
			if(selected2.getRecordState()) {
				selected2.getServerClient().stopRecordAt(selected2.getPlayerIndex());
			}
		}

		if(secondAudioState) {
			this.toggleAudioChannel(selected1.getServerClient(), selected1);
		}

		if(second) {
			selected1.toggleRecord();
			if(selected1.getRecordState()) {
				selected1.getServerClient().stopRecordAt(selected1.getPlayerIndex());
			}
		}
		
		clearVideoEncodeInfo();
	}

	public void setDisplayChannelCount(int count) {
		// A split above 9 is refused unless large splits are allowed. The requested count is still
		// stored in currentChannelIndex, and the layout is left unchanged.
		if (!GlobalState.allowLargeSplit && count > 9) {
			String title = this.getContext().getString(R.string.Warning);
			ToastUtil.show(title, 65560);
			this.currentChannelIndex = count;
			return;
		}
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			this.hideVideoButtons(true);
		}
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
		GlobalState.displayCount = count;
		ArrayList<DeviceInfo> devices = playerManager.getPlayerDevice();
		if (GlobalState.deviceStore.isSingleDeviceMode() || devices.size() == 1) {
			// Single device: fill the new split with consecutive channels of that device
			int index = 0;
			DeviceInfo item = null;

			VideoView selected = playerManager.getSelectedWindow();

			if (devices.size() == 0) {
				item = (DeviceInfo) GlobalState.deviceStore.getDevices().get(0);
			} else {
				item = GlobalState.deviceStore.findByAddress(devices.get(0).serverAddress,true);
			}

			if(item == null) {
				return;
			}

			// Counts from the selected window's channel, or from channel 1 if it has none. It is
			// lowered by one because the fill loop increments before binding.
			int playerIndex = selected.getPlayerIndex() == -1 ? 1 : selected.getPlayerIndex();
			playerIndex = playerIndex - 1;

			playerManager.restoreSwapWindow();

			ArrayList<DeviceInfo> devicesNeedDestory = playerManager.getPlayerDevice();
			int devicesNeedDestoryCount = devicesNeedDestory.size();
			// Every open channel is closed before all windows are released, so no stream stays
			// attached to a window that gets rebound.
			for (int i = 0; i < devicesNeedDestoryCount; i++) {
				DeviceInfo di = devicesNeedDestory.get(i);
				if(di == null){
					continue;
				}
				if(di!=null&&di.client!=null){
					this.closeChannel(di.client, di.channelIndex, true);
				}
			}
			playerManager.releaseAllWindows();

			refreshToolbar(count);

			if (item.channelCount > count) {
				index = count;
			} else {
				index = item.channelCount;
			}
			// Fills min(count, channelCount) windows with consecutive channels that wrap past the
			// last one. With 8 channels, channel 7 selected and count 4, the windows get 7, 8, 1,
			// 2.
			for (int i = 0; i < index; i++) {
				selected = playerManager.getWindow(i);
				if(selected != null) {

					playerIndex++;

					if (item.channelCount < playerIndex) {
						playerIndex = playerIndex - item.channelCount;
					}
					playerManager.bindWindow(item.serverName, item.client,
							playerIndex, selected, item.serverAddress);
				}
			}
			this.playBoundWindows();
			this.setMenuVisible(true);
			this.restoreSelectedDevice();
		} else {
			// Shrinking with several devices: displayCount 1 keeps the selected window's channel
			// in window 0, displayCount 2 keeps window 1's channel. Every other window from the
			// start index up to 15 is closed, hidden and released. Growing only refreshes the
			// toolbar.
			if (splitMode > GlobalState.displayCount) {
				DeviceInfo item3 = null;
				DeviceInfo item2 = null;
				int index;
				if (GlobalState.displayCount == 1) {
					VideoView selected = playerManager.getSelectedWindow();
					item3 = new DeviceInfo();
					item3.serverName = selected.getServerName();
					item3.client = selected.getServerClient();
					item3.playerIndex = selected.getPlayerIndex();
					item3.serverAddress = selected.getServerAddress();
					index = 0;
				} else if (GlobalState.displayCount == 2) {
					VideoView selected = playerManager.getWindow(1);
					item2 = new DeviceInfo();
					item2.serverName = selected.getServerName();
					item2.client = selected.getServerClient();
					item2.playerIndex = selected.getPlayerIndex();
					item2.serverAddress = selected.getServerAddress();
					index = 1;
					playerManager.restoreSwapWindow();
				} else {
					index = GlobalState.displayCount;
				}
				for (int i = index; i < 16; i++) {
					VideoView selected = playerManager.getWindow(i);
					if(selected != null) {
						if (selected.getPlayerIndex() != -1) {
							DeviceInfo item = new DeviceInfo();
							item.serverAddress = selected.getServerAddress();
							item.playerIndex = selected.getPlayerIndex();
							if(selected.getServerClient()!=null) {
								switchChannel(selected, selected.getServerClient(), selected.getPlayerIndex(), true);
							}
						}
						selected.setVisibility(View.INVISIBLE);
						playerManager.releaseWindow(selected);
					}
				}
				refreshToolbar(count);
				if (GlobalState.displayCount == 1 && item3 != null) {
					playerManager.bindWindow(item3.serverName, item3.client,
							item3.playerIndex, playerManager.getWindow(0),
							item3.serverAddress);
					startStream(item3.client, playerManager.getWindow(0),
							item3.playerIndex);
				} else if (GlobalState.displayCount == 2 && item2 != null) {

					playerManager.bindWindow(item2.serverName, item2.client,
							item2.playerIndex, playerManager.getWindow(1),
							item2.serverAddress);
					startStream(item2.client, playerManager.getWindow(1),
							item2.playerIndex);

				}
				setMenuVisible(true);
				this.restoreSelectedDevice();
			} else {
				refreshToolbar(count);
			}
			clearVideoEncodeInfo();
		}
	}

	TimerTask hideTimerTask;

	TimerTask refreshTimerTask;
}
