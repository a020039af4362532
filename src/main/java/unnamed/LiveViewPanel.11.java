/*
 * Hosts the live video screen: a manager of video players sits inside an absolute-layout root, and
 * callbacks from the channel chooser, devices and sessions switch what those players show. Channel
 * switching either cycles through channel groups, when the players do not show exactly one device,
 * or steps through the channels of the one device being played. Work for the UI thread is sent as
 * empty messages to uiHandler, either directly or from a timer callback and the two Runnable
 * tasks. pendingCount, hasSessionError and pendingServerAddress are shared between the session and
 * address callbacks.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DropView;
import com.beldevo.skin.SelectImageView;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener,
		VideoCallback, LiveViewCallback, PlaybackPanel.Listener, ChannelCallback, ServerListViewLayout.Listener,
		DeviceCallback, ChannelEventCallback, ControlCallback {

	// Sizes
	private int titleBarHeight;
	private int itemHeight2;
	private int panelWidth;
	private int panelHeight;
	private int maxPanelHeight;
	AlarmOutView controlPanel;
	AlarmOutView channelListHolder;
	private SelectImageView channelButton;
	private SelectImageView hardwareIcon;
	private int topRightWidth;
	private ImageView deviceManagerIcon;
	private View bottomMask;
	private FloatMenu floatMenu;
	private LiveColorView controlPanel2;
	private ColorConfigView colorAdjustView;
	private BaseView overlayView;
	private AbsoluteLayout topRightLayout;
	private FishEyeView renderModelView;
	final int spacingSmall;
	final int spacingMedium;
	final int spacingLarge;
	final int columnCount;
	final int rowCount;
	final int cellGap;
	final int iconGap;
	final int textGap;
	final int buttonGap;
	final int menuGap;
	final int panelGap;
	final int borderSize;
	final int cornerRadius;
	final int shadowSize;
	private int panelPadding;

	// Layout containers
	AbsoluteLayout rootLayout;
	AbsoluteLayout titleLayout;
	AbsoluteLayout contentLayout;
	private AbsoluteLayout deviceListLayout;
	AbsoluteLayout channelLayout;
	private AbsoluteLayout alarmLayout;
	AbsoluteLayout liveLayout;
	private TextView hardwareLabel;
	private TextView titleText2;
	private TextView titleMenuText;
	private ImageView portraitHideView;
	private AbsoluteLayout searchLayout;
	private AbsoluteLayout leftLayout;
	private AbsoluteLayout colorLayout;
	private AbsoluteLayout bottomPanel;
	/**
	 * Groups of devices cycled by switchChannel when the players do not show exactly one device;
	 * an index of -1 means no group yet, and the next step in either direction lands on group 0.
	 */
	private ArrayList<ChannelGroup> channelGroups;

	// Selected device
	private DeviceInfo currentDevice;
	byte[] frameBuffer;
	ServerClient primaryPlayer;

	// UI timing
	TimerTask hideTimerTask;
	Timer refreshTimer;
	PlaybackState currentPlaybackState;
	PlaybackState savedPlaybackState;
	int currentFrame;
	final int pageSize;
	private AbsoluteLayout menuContentLayout;
	private TextView menuBackground;
	private ScrollView menuScroll;
	private ArrayList<AbsoluteLayout> menuItems;
	private TextView logoView;
	private ListView channelListView;
	private ChannelListAdapter channelListAdapter;
	private AbsoluteLayout leftSidePanel;
	private PopupWindow infoPopup;
	private PopupWindow channelPopup;
	private AbsoluteLayout rightSidePanel;
	private AbsoluteLayout configLayout;
	private AbsoluteLayout hideLayout;
	private AbsoluteLayout alarmLayout3;

	// Sizes and paddings
	private int buttonMargin;
	private int gridSpacing;
	private int landBottomHeight;
	private int iconSize;
	private int buttonSize;
	final int menuColumnCount;
	final int menuRowCount;
	final int itemGap;
	final int titleGap;
	final int footerGap;
	final int headerGap;

	// Players
	private LiveVideoLayout playerManager;

	// Outstanding session results
	private int pendingCount;
	/**
	 * Address whose update is awaited; onAddressUpdated clears it and posts message 65544 when an
	 * update from that address arrives.
	 */
	private String pendingServerAddress;
	private AbsoluteLayout overlayLayout;
	private AbsoluteLayout controlLayout;
	private PtzPanel gestureHandler;
	public MainViewActivity mainActivity;
	// Audio control
	private TalkController talkController;
	int lastIndex;
	long lastAudioTime;
	float aspectRatio;
	ServerClient audioDevice;
	View.OnTouchListener onTouchPortrait;
	View.OnTouchListener onTouchLandscape;
	private ServerListViewLayout channelSelector;
	Handler uiHandler;
	private boolean isLandscape;
	/**
	 * Set when any awaited session result carries a non-empty device id; cleared only after
	 * onPlayStopped has run.
	 */
	boolean hasSessionError;
	private DropView dropFrameRate;
	private DropView dropBitrate;
	private LiveBottomBar bottomBar;
	private PopupWindow alertPopup;


	/**
	 * Puts every child except the players above the video, then the title on top.
	 */
	@Override
	public void bringChildrenToFront() {
		// Children are read by a separate index pos because bringToFront moves a child to the end,
		// so the next unvisited child slides into the same index; pos advances only past
		// playerManager, which stays where it is. With children [players, A, B], A and B are each
		// raised once and the players end up lowest.
		int childCount = rootLayout.getChildCount();
		for (int idx = 0, pos = 0; idx < childCount; idx++) {
			View child = rootLayout.getChildAt(pos);
			if (child != playerManager) {
				child.bringToFront();
			} else {
				pos++;
			}
		}
		// Keep the title on top
		if (titleLayout != null) {
			titleLayout.bringToFront();
		}
	}
	
	// Hides channel chooser
	@Override
	public void hideChannelChooser() {
		if (channelSelector != null) {
			channelSelector.setListVisible(false);
		}
	}

	@Override
	public void switchChannelByDevice(boolean startPlay) {
		// Nothing is switched until a device has been chosen in the selector.
		if (channelSelector.getCurChooseDevice() == null) {
			return;
		}
		
		// Hide the video buttons in portrait
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			hideVideoButtons(false);
		}
		playerManager.resetState();
		
		ArrayList<DeviceInfo> playerDevices = playerManager.getPlayerDevice();
		// A single-view layout is first returned to multi-view and is always compared against the
		// playing devices; otherwise the comparison is made only when at most one device is
		// playing.
		boolean singleView = playerManager.getPlayerCount() == 1;
		boolean compareDevice;

		if (singleView) {
			playerManager.setSingleView(false);
			compareDevice = true;
		} else {
			compareDevice = (playerDevices != null && playerDevices.size() <= 1);
		}

		// The first argument of switchToDevice is false only when the chosen device has the same
		// address as the one device already playing; every other path passes true.
		if (compareDevice) {
			if (playerDevices.size() == 1) {				
				// Same device as the one playing, or another one
				if (channelSelector.getCurChooseDevice().address.equals(playerDevices.get(0).address)) {
					switchToDevice(false,
						channelSelector.getCurChooseDevice().address,
						startPlay );
				}
				else {
					switchToDevice(true,
						channelSelector.getCurChooseDevice().address,
						startPlay );
				}
			}
			else if (playerDevices.size() == 0) {	
				switchToDevice(true,
					channelSelector.getCurChooseDevice().address,
					startPlay );
			}
		}
		else {
			switchToDevice(true,
				channelSelector.getCurChooseDevice().address,
				startPlay );
		}

		// Refresh menu visibility and highlight
		setMenuVisible(true);
		restoreSelectedDevice();
	}

	@Override
	public void switchChannel(boolean forward) {
		// Nothing to switch without players or devices
		if( playerManager == null || ScreenMetrics.deviceStore.getDeviceCount() == 0 ){
			return;
		}
		// Ignore while alarm panel visible
		if( alarmLayout != null && alarmLayout.getVisibility() == View.VISIBLE ){
			return;
		}

		int playerCount = playerManager.getPlayerCount();
		ArrayList<DeviceInfo> playerDevices = playerManager.getPlayerDevice();
		// Not exactly one device playing: step through the channel groups
		if( playerDevices.size() != 1 ){
			int groupIndex;
			// In single-device mode the walk starts at -1, so it lands on the first group with
			// channels; otherwise it starts from the group that findMatchingGroup reports for what
			// is playing.
			if (ScreenMetrics.deviceStore.isSingleDeviceMode()) {
				if (isChannelListEmpty(true)) {
					showToast(getContext(), getResources().getString(com.seldefen.network.R.string.LiveView_None_Favorite_Channel_For_Single_Device));
					return;
				}
				groupIndex = -1;
			}
			else {
				if (isChannelListEmpty(false)) {
					showToast(getContext(), getResources().getString(com.seldefen.network.R.string.LiveView_None_Favorite_Channel_For_More_Devices));
					return;
				}

				groupIndex = findMatchingGroup(false);
				
				// A matching group combined with an index from getSingleChannelIndex refuses the
				// switch with a toast.
				if (groupIndex != -1 && getSingleChannelIndex() != -1 ) {
					showToast(getContext(), getResources()
							.getString(com.seldefen.network.R.string.LiveView_Only_Favorite_Playing_For_More_Devices));
					return;
				}
			}

			// Cycle through groups that have channels
			while( true ){
				if (forward) {
					++groupIndex;
					if( groupIndex >= channelGroups.size() ){
						groupIndex = 0;
					}
					if( channelGroups.get( groupIndex ).devices.size() != 0 ){
						break;
					}
				} else{
					if( groupIndex != -1 ){
						--groupIndex;
						if( groupIndex <= -1 ){
							groupIndex = channelGroups.size() - 1;
						}
					} else {
						groupIndex = 0;
					}
					if( channelGroups.get( groupIndex ).devices.size() != 0 ){
						break;
					}
				}
			}
			showDevices( channelGroups.get( groupIndex ).devices, false, 0 );
			
			// Refresh menu and highlight after switching device
			setMenuVisible(true);
			restoreSelectedDevice();
		} else {
			// Step through the channels of the one device
			DeviceInfo deviceInfo;
			if( playerDevices.size() == 0 ){
				deviceInfo = (DeviceInfo)ScreenMetrics.deviceStore.getDeviceList().get(0);
			} else {
				deviceInfo = ScreenMetrics.deviceStore.findDevice( playerDevices.get(0).address, true );
			}
			if( deviceInfo == null ) {
				return ;
			}
			// Forward counts on from the last channel shown and backward from the first, so the
			// new page follows directly on the current one.
			int channelIndex = forward ? playerManager.getLastChannel() : playerManager.getFirstChannel();
			if( deviceInfo.channelCount == 1 ){
				showToast(getContext(), getResources().getString(com.seldefen.network.R.string.LiveView_Device_Only_One_Channel));
				return ;
			}
			
			refreshAllPlayers( false );
			
			// No more slots than the device has channels
			int slotCount = playerCount;
			// With 4 players and a device of 2 channels, only slots 0 and 1 are given channels.
			if( deviceInfo.channelCount <= playerCount ) {
				slotCount = deviceInfo.channelCount;
			}
			for( int slot = 0; slot < slotCount; ++slot ){
				// With one slot the current player is used rather than slot 0, so a single view
				// keeps its selected player.
				VideoView playerView = slotCount == 1 ? playerManager.getCurrentPlayer() : playerManager.getPlayer( slot );
				if( playerView == null ) {
					continue ;
				}
				// Wrap around within the device's channel range
				if( forward ){
					// Channels run from 1 to channelCount. With 4 channels, forward from 4 gives
					// 5, which wraps to 1; backward from 1 gives 0, which wraps to 4.
					++channelIndex;
					if( deviceInfo.channelCount < channelIndex ) {
						channelIndex = channelIndex - deviceInfo.channelCount;
					}
				} else if( --channelIndex <= 0 ) {
					channelIndex = deviceInfo.channelCount;
				}

				playerManager.openChannel( deviceInfo.userName, deviceInfo.password, channelIndex, playerView, deviceInfo.address );
			}
			// Called once, after every slot has been given its channel.
			reloadPlayers();
			
			// Refresh menu after switching channel
			setMenuVisible(true);
			
			if (channelSelector != null) {
				this.channelSelector.setListVisible(false);
			}
		}
	}
	
	/**
	 * Resets the players and posts a refresh message shortly after.
	 */
	public void scheduleRefresh() {
		MainViewActivity hostActivity = this.mainActivity;
		if (playerManager != null) {
			playerManager.resetState();
		}
		refreshAllPlayers(true);
		// The scheduled callback ignores its result code and only sends message 65538 to
		// uiHandler, so the follow-up work runs on the handler's thread rather than the timer's.
		TimerManager.getInstance().schedule(0,
				50L,
				new ResultCallback() {
					@Override
					public void onResult(int resultCode) {
						uiHandler.sendEmptyMessage( 65538 );
					}
				} );
	}
	
	@Override
	public void onRefreshRequested() {
		this.scheduleRefresh();
	}
	
	/**
	 * Passes a channel state change on to the chooser and the talk controller.
	 */
	@Override
	public void onChannelStateChanged(ServerClient client, DeviceInfo device,
			int state) {
		// The base class is notified first; the chooser and the talk controller are each skipped
		// while not created.
		super.onChannelStateChanged(client, device, state);
		if (channelSelector != null) {
			channelSelector.onChannelStateChanged(client, device, state);
		}
		
		// Notify talk controller
		if(talkController != null) {
			talkController.onChannelStateChanged(client, device, state);
		}
	}
	
	/**
	 * Callback from address update.
	 */
	@Override
	public void onAddressUpdated(String fromAddress, String newAddress) {
		// A null old address is ignored, since it can match no player.
		if (fromAddress == null) {
			return;
		}
		// Update address in players
		for( int idx = 0; idx < playerManager.getPlayerCount(); ++idx ){
			VideoView playerView = playerManager.getPlayer( idx );
			if( playerView != null && playerView.getServerAddress().equals( fromAddress ) ){
				playerView.setServerAddress( newAddress );
			}
		}

		// The message is posted only when the update concerns the awaited address, and only once,
		// because the address is cleared before sending.
		if ( pendingServerAddress == null ) {
			return ;
		}
		if (pendingServerAddress.equals(fromAddress)) {
			pendingServerAddress = null;
			uiHandler.sendEmptyMessage(65544);
		}
	}

	
	/**
	 * Counts down the outstanding session results; once all are in and one
	 * of them failed, stops playback.
	 */
	@Override
	public void onSessionClosed(String deviceId, String errorMessage) {
		
		// A non-null, non-empty device id marks a failed result; null or empty counts as success
		// but still uses up one pending result. With pendingCount 3 and results "", "x", "", the
		// third call brings the count to 0 with the flag set, so playback stops and the flag is
		// cleared.
		if( deviceId != null && !deviceId.equals("") ){
			hasSessionError = true;
		}
		pendingCount--;
		if (pendingCount == 0 && hasSessionError) {
			onPlayStopped();
			hasSessionError = false;
		}
	}

	/**
	 * Data packet from a client.
	 */
	@Override
	public void onClientPacket( ServerClient device, byte[] data,
			int offset, int length) {
		// Packets are dropped while no talk controller exists.
		if( talkController != null) {
			// Deliver data to talk controller
			talkController.onClientPacket( device, data, offset, length );
		}
	}

	/**
	 * Runnable that only sends message 1025 to uiHandler, so it can be posted or scheduled from
	 * any thread and still act through the handler.
	 */
	public class DelayedMessage1025Task implements Runnable {
		@Override
		public void run() {
			// Push message back to handler
			uiHandler.sendEmptyMessage( 1025 );
		}
	}
	
	/**
	 * Same as the task above, but sends message 1022.
	 */
	public class ClearTask implements Runnable {
		@Override
		public void run() {
			// Push message back to handler
			uiHandler.sendEmptyMessage( 1022 );
		}
	}
}
