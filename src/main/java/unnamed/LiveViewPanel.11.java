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

/**
 * Live view screen that receives video, channel, device and control callbacks, and lays its panels
 * out for either orientation.
 */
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
		// Children are raised in their current order, so non-player views keep their relative
		// stacking but all end up above the players.
		for (int idx = 0; idx < rootLayout.getChildCount(); idx++) {
			View child = rootLayout.getChildAt(idx);
			if (child != playerManager) {
				child.bringToFront();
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
		// Nothing happens until a device is chosen in the chooser.
		if (channelSelector.getCurChooseDevice() == null) {
			return;
		}
		
		// Hide the video buttons in portrait
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			hideVideoButtons(false);
		}
		playerManager.resetState();
		
		ArrayList<DeviceInfo> playerDevices = playerManager.getPlayerDevice();
		boolean singleView = playerManager.getPlayerCount() == 1;
		boolean compareDevice;

		if (singleView) {
			// Single view is turned off before switching so the chosen device can fill more than
			// one player.
			playerManager.setSingleView(false);
			compareDevice = true;
		} else {
			compareDevice = (playerDevices != null && playerDevices.size() <= 1);
		}

		// With single view, or at most one device playing, the chosen device is compared with the
		// playing one. Only the same address passes false to switchToDevice. A different device,
		// no device, or several devices all pass true.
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
			if (ScreenMetrics.deviceStore.isSingleDeviceMode()) {
				if (isChannelListEmpty(true)) {
					showToast(getContext(), getResources().getString(com.seldefen.network.R.string.LiveView_None_Favorite_Channel_For_Single_Device));
					return;
				}
				// Starting at -1 means the first step lands on group 0 in either direction:
				// forward increments to 0, and backward treats -1 as "start at 0".
				groupIndex = -1;
			}
			else {
				if (isChannelListEmpty(false)) {
					showToast(getContext(), getResources().getString(com.seldefen.network.R.string.LiveView_None_Favorite_Channel_For_More_Devices));
					return;
				}

				groupIndex = findMatchingGroup(false);
				
				// When a group already matches and a single channel is set, the favorite group is
				// left playing instead of being cycled.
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
			// Channel numbers run from 1 to channelCount. Forward starts after the last shown
			// channel and backward before the first. With 16 channels, 4 slots and last channel
			// 15, forward opens 16, 1, 2, 3. With first channel 3, backward opens 2, 1, 16, 15.
			int channelIndex = forward ? playerManager.getLastChannel() : playerManager.getFirstChannel();
			if( deviceInfo.channelCount == 1 ){
				showToast(getContext(), getResources().getString(com.seldefen.network.R.string.LiveView_Device_Only_One_Channel));
				return ;
			}
			
			refreshAllPlayers( false );
			
			// No more slots than the device has channels
			int slotCount = playerCount;
			if( deviceInfo.channelCount <= playerCount ) {
				slotCount = deviceInfo.channelCount;
			}
			for( int slot = 0; slot < slotCount; ++slot ){
				// With one slot the current player is reused instead of player 0, so the visible
				// view is the one that switches.
				VideoView playerView = slotCount == 1 ? playerManager.getCurrentPlayer() : playerManager.getPlayer( slot );
				if( playerView == null ) {
					continue ;
				}
				// Wrap around within the device's channel range
				if( forward ){
					++channelIndex;
					if( deviceInfo.channelCount < channelIndex ) {
						channelIndex = channelIndex - deviceInfo.channelCount;
					}
				} else if( --channelIndex <= 0 ) {
					channelIndex = deviceInfo.channelCount;
				}

				playerManager.openChannel( deviceInfo.userName, deviceInfo.password, channelIndex, playerView, deviceInfo.address );
			}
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
		// The refresh message is posted 50 ms after the reset through uiHandler. It is therefore
		// handled on the handler's thread, not the timer's.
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
		if (fromAddress == null) {
			return;
		}
		// Update address in players
		for( int idx = 0; idx < playerManager.getPlayerCount(); ++idx ){
			VideoView playerView = playerManager.getPlayer( idx );
			if( playerView.getServerAddress().equals( fromAddress ) ){
				playerView.setServerAddress( newAddress );
			}
		}

		// A pending address is matched only once. It is cleared before the message is sent, so a
		// repeated update for the same address sends nothing.
		if ( pendingServerAddress == null ) {
			return ;
		}
		if (pendingServerAddress.equals(fromAddress)) {
			pendingServerAddress = null;
			uiHandler.sendEmptyMessage(65544);
		}
	}

	/**
	 * Lays the panels out for landscape: side panels on the right, players across the screen.
	 */
	public void layoutLandscape(){
		if( ScreenMetrics.screenWidth != bottomPanel.getWidth() ) {
			// Sizes scale from a 1136-wide reference. If landscapeTitleHeight were 100 on a
			// 2272-wide screen, the bar would be 200 tall and sit at screenHeight minus 200. It is
			// only rebuilt when the width changed.
			int totalHeight = ( Dimens.landscapeTitleHeight * ScreenMetrics.screenWidth / 1136 );
			AbsoluteLayout.LayoutParams bottomParam = new AbsoluteLayout.LayoutParams( ScreenMetrics.screenWidth, totalHeight,
				0, ( ScreenMetrics.screenHeight - totalHeight) );
			bottomPanel.setLayoutParams( bottomParam );
		}
		
		hideSecondaryDialog();
		if( currentDevice != null && currentDevice.deviceType == 10 ){
			setAlarmVisiable( 0 );
		}
		
		// The side panel width follows the screen height, so it stays proportional to the short
		// side in landscape.
		panelWidth = (int)( ScreenMetrics.screenHeight * Dimens.sidePanelRatio );
		titleLayout.setBackgroundResource( 0 );
		titleText2.setVisibility(View.INVISIBLE);
		deviceManagerIcon.setVisibility(View.INVISIBLE);
		if (ScreenMetrics.isHomePage )
			titleMenuText.setBackgroundResource(com.seldefen.network.R.drawable.user);
		else
			titleMenuText.setBackgroundResource(com.seldefen.network.R.drawable.returnbtn_white);
		titleMenuText.setOnTouchListener(onTouchLandscape);
		placeView( liveLayout, panelWidth, ScreenMetrics.screenHeight, ( ScreenMetrics.screenWidth - panelWidth), 0);
		liveLayout.setVisibility(View.INVISIBLE);
		placeView( channelSelector, panelWidth,
				ScreenMetrics.screenHeight, 0, 0 );
		channelSelector.setLandscape( true, false );
	
		// Show the decoding state of the current player
		if( playerManager != null ){
			int videoType = playerManager.getCurrentPlayer().getDecodeState();
			if( videoType == 4098 ){
				hardwareIcon.setChecked( false );
			} else if( videoType == 4099 || videoType == 4096 ){
				hardwareIcon.setFailed();
			} else if( videoType == 4097 ){
				hardwareIcon.setChecked( true );
			}
		}
		
		if (ScreenMetrics.isHomePage) {
			int totalWidth = ScreenMetrics.screenWidth / 3;
			int totalHeight = ScreenMetrics.screenHeight;
			int spacing = 4;
			int contentWidth = totalWidth - spacing * buttonMargin;
			int subMenuWidth = contentWidth / 3;

			// Heights scale from a 640-high reference, multiplying before dividing to keep
			// precision. On a 1080-high screen, the logo sits at 135 and the menu header is 337
			// tall. That leaves (1080 - 337) / 2 = 371 for each of the two item rows.
			int logoHeight = 80 * ScreenMetrics.screenHeight / 640;
			int menuItemHeight = 200 * ScreenMetrics.screenHeight / 640;
			int name1Height = Dimens.menuIconSize * ScreenMetrics.screenWidth / 1136;
			int itemHeight = (totalHeight - menuItemHeight) / 2;
			int distance = (itemHeight - 2 * name1Height) / 2;

			menuScroll.getBackground().setAlpha( 230 );
			FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams)
					menuContentLayout.getLayoutParams();

			menuParams.width = (int)( buttonMargin * 0.2 ) + totalWidth;
			menuParams.height = totalHeight;
			menuContentLayout.setLayoutParams( menuParams );
			
			placeView( logoView, contentWidth, subMenuWidth,
					( totalWidth - contentWidth) / 2, logoHeight );
			
			placeView( menuBackground, buttonMargin / 2 + totalWidth, totalHeight, 0, 0 );
			infoPopup.setWidth( totalWidth );
			infoPopup.setHeight( totalHeight );
			
			// Only items 1, 2, 3 and 7 stay, as a two by two grid
			if( menuItems != null ) {
				int itemY = 0;
				for( int idx = 0; idx < menuItems.size(); ++idx ){
					int x;
					if( idx == 2 || idx == 7 ){
						x = ( totalWidth / 2);
					} else if( idx == 1 || idx == 3 ) {
						x = 0;
					} else {
						menuContentLayout.removeView( menuItems.get( idx ) );
						continue;
					}
					if( idx == 1 || idx == 2 ){
						itemY = menuItemHeight;
					} else if( idx == 3 || idx == 7 ){
						itemY = ( itemHeight + menuItemHeight);
					}
					AbsoluteLayout item = menuItems.get( idx );
					placeView( item, ( totalWidth / 2 ),
							itemHeight, x, itemY );
					int count = item.getChildCount();
					// Child 0 fills the cell. Child 1 is a square icon centered across the cell,
					// "distance" from the top. Child 2 is the label filling the space below the
					// icon. Items with fewer children simply skip the missing ones.
					if( count >= 1 ){
						placeView( item.getChildAt( 0 ), ( totalWidth / 2 ),
								itemHeight, 0, 0 );
					}
					if( count >= 2 ){
						placeView( item.getChildAt( 1 ), name1Height,
								name1Height, ( (totalWidth / 2) - name1Height) / 2, distance );
					}
					if( count >= 3 ){
						placeView( item.getChildAt( 2 ), totalWidth / 2,
								itemHeight - (distance / 2 + distance + name1Height), 0, ( distance + name1Height) );
					}
				}
			}
		}

		if( leftLayout == null ) {
			showLeftLayout();
		}
		
		hideVideoButtons(false);
		// The button layer is anchored seven button slots from the right edge. Each slot is
		// buttonSize plus a margin on both sides. With buttonSize 60 and margin 10, it starts 560
		// from the right.
		placeView(overlayLayout, -1, -1,
				ScreenMetrics.screenWidth - ( buttonMargin * 2 + buttonSize ) * 7, 0);
		
		int buttonWidth = buttonSize;
		int quarterWidth = panelWidth / 4;
		int screenHeight = ScreenMetrics.screenHeight;
		int titleHeight = titleBarHeight;
		int margin = buttonMargin;
		int buttonOffset = (quarterWidth - panelPadding) / 2;
		initColorAdjust();

		alarmLayout.setVisibility(View.INVISIBLE);
		placeView(alarmLayout,
				panelWidth, ScreenMetrics.screenHeight,
				( ScreenMetrics.screenWidth - panelWidth), 0);
		
		controlPanel2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				panelWidth, ScreenMetrics.screenHeight, 0, 0 ));
		controlPanel2.setLandscape(true);

		// While the color overlay or the channel layout is open, the players shrink to leave room
		// for the side panel on the right. The button layer shifts left by the same panelWidth.
		if ((overlayView != null && overlayView.getVisibility() == View.VISIBLE)
				|| (channelLayout != null
				&& channelLayout.getVisibility() == View.VISIBLE)) {
			if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
				showButtons(false, false, false, false, false, false, true, false);
			} else {
				leftLayout.setVisibility(View.VISIBLE);
				showButtons(false, false, true, false, false, false, false, false);
			}
			hideControls();

			playerManager.resetState();
			placeView(playerManager,
					( ScreenMetrics.screenWidth - panelWidth),
					ScreenMetrics.screenHeight, 0, 0 );
			playerManager.setLandscape(true);

			// Button layer beside the side panel
			placeView(overlayLayout, -1, -1,
					( ScreenMetrics.screenWidth - panelWidth) - (buttonMargin * 2 + buttonSize) * 7, 0);
			overlayLayout.setVisibility(View.VISIBLE);
			overlayLayout.bringToFront();
		} else {
			placeView(playerManager,
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0 );
			playerManager.setLandscape(true);
		}
		
		if (overlayView != null) {
			placeView(overlayView,
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			placeView(colorAdjustView,
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			colorAdjustView.setLandscape(true);
			placeView(colorLayout, -1, -1,
					(buttonMargin * 2 + buttonSize) * 6, 0);
		}
		
		placeView(channelLayout,
				ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
		
		placeView(gestureHandler,
				ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
		
		placeView(leftLayout, -1, -1,
				(buttonMargin * 2 + buttonSize) * 6, 0);
		
		gestureHandler.setLandscape(true);
		
		placeView( channelListView, panelWidth,
				ScreenMetrics.screenHeight, -1, -1 );

		channelListView.setCacheColorHint(0);
		channelListView.setBackgroundColor(Color.TRANSPARENT);

		leftSidePanel.getBackground().setAlpha( 230 );
		channelListAdapter.setLandscape(true, ScreenMetrics.screenHeight );
		channelListAdapter.setLandscape( true );
		placeView( leftSidePanel, panelWidth,
				ScreenMetrics.screenHeight,
				( ScreenMetrics.screenWidth - panelWidth), 0 );
		
		placeView(hideLayout, ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight, 0, 0);
		channelListHolder.getBackground().setAlpha(230);
		channelListHolder.resize( panelWidth,
				ScreenMetrics.screenHeight, null);
		channelPopup.setWidth(panelWidth);
		channelPopup.setHeight(ScreenMetrics.screenHeight);

		placeView(configLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);

		placeView( rightSidePanel, panelWidth,
				ScreenMetrics.screenHeight,
				( ScreenMetrics.screenWidth - panelWidth), 0 );
		rightSidePanel.getBackground().setAlpha(230);
		layoutSidePanels();
		hideControls();
		if (controlLayout != null) {
			this.layoutPanels(true);
		}
		
		bottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				panelWidth, ScreenMetrics.screenHeight, 0, 0 ));
		bottomBar.setPortrait(false);
		
		alertPopup.setWidth(panelWidth);
		alertPopup.setHeight(ScreenMetrics.screenHeight);

		if (renderModelView != null) {
			renderModelView.setLayoutParams(
					new AbsoluteLayout.LayoutParams(
							panelWidth,
							ScreenMetrics.screenHeight,
							( ScreenMetrics.screenWidth - panelWidth),
							0) );
			this.renderModelView.relayout();
			if (renderModelView.getVisibility() == View.VISIBLE) {
				setTitleVisible( renderModelView.getVisibility() != View.VISIBLE ?
						false : true );
			}
		}
	}
	
	/**
	 * Lays the panels out for portrait: title on top, panels below the players.
	 */
	public void layoutPortrait(){
		cancelHideTimer();
		if (bottomPanel != null) {
			bottomPanel.setVisibility( View.INVISIBLE );
		}
		hideFloatMenu();
		titleLayout.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_title_bg));
		titleLayout.setVisibility(View.VISIBLE);
		if (channelLayout != null && channelLayout.getVisibility() != View.INVISIBLE && overlayView != null) {
			overlayView.getVisibility();
		}
		titleText2.setVisibility(View.VISIBLE);
		deviceManagerIcon.setVisibility(View.VISIBLE);
		titleMenuText.setBackgroundResource(com.seldefen.network.R.drawable.user);
		titleMenuText.setOnTouchListener(onTouchPortrait);
		// In portrait, panels start below the title and two item rows. The players end at the same
		// height, titleBarHeight + itemHeight2 * 2.
		placeView( liveLayout, ScreenMetrics.screenWidth, panelHeight, 0, titleBarHeight + itemHeight2 * 2);
		liveLayout.setVisibility(View.VISIBLE);
		placeView( channelSelector, ScreenMetrics.screenWidth, panelHeight, 0, 0 );
		channelSelector.setLandscape( false, false );
	
		if( leftLayout != null || colorLayout != null ){
			hideVideoButtons(false);
			placeView(overlayLayout, -1, -1,
					ScreenMetrics.screenWidth - (buttonMargin * 2 + buttonSize) * 7, titleBarHeight);
		}
		
		if( alarmLayout != null ){
			int y = (maxPanelHeight - panelPadding) / 2;
			int tempw = 100*ScreenMetrics.screenWidth/640;
			alarmLayout.setVisibility( View.INVISIBLE );
			placeView( alarmLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0 );

			controlPanel2.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, panelHeight, 0, titleBarHeight + itemHeight2 * 2 ));
			controlPanel2.setLandscape(false);
		}
		
		if( controlPanel != null ){
			rootLayout.removeView( controlPanel );
		}
		
		int rowsHeight = itemHeight2 * 2;
		if( overlayView != null ){
			placeView( overlayView,
					ScreenMetrics.screenWidth, panelHeight + rowsHeight,
					0, titleBarHeight );
			placeView( colorAdjustView,
					ScreenMetrics.screenWidth, panelHeight + rowsHeight,
					0, 0 );
			colorAdjustView.setLandscape(false);
		}
		
		if( channelLayout != null ){
			placeView( channelLayout,
					ScreenMetrics.screenWidth, panelHeight + rowsHeight, 0, titleBarHeight );
			
			placeView( gestureHandler,
					ScreenMetrics.screenWidth, (rowsHeight + panelHeight), 0, 0 );
			gestureHandler.setLandscape( false );

			placeView(leftLayout, -1, -1,
					(buttonMargin * 2 + buttonSize) * 5 - (buttonMargin * 6) - buttonSize * 3, 0);
			
			// Update the toolbar buttons for the single player
			if ( ((channelLayout != null &&
						channelLayout.getVisibility() == View.VISIBLE)
					|| (overlayView != null
							&& overlayView.getVisibility() == View.VISIBLE))
					&& playerManager.getPlayerCount() == 1 ) {
				VideoView showView = playerManager.getCurrentPlayer();
				if( showView != null ) {
					boolean enableCheck = true;
					
					boolean isRecording = false,
						isResuming = false;
					// Recording and talk-related buttons stay usable unless the player is in
					// decode state 4096 or its client is resuming.
					if( showView.getDecodeState() == 4096 ){
						enableCheck = false;
					}
					
					ServerClient client = showView.getServerClient();
					if ( client != null) {
						isRecording = client.isRecording( showView.getPlayerIndex() );
						isResuming = client.isResuming( showView.getPlayerIndex() );
						if( isResuming ){
							enableCheck = false;
						}
					}

					DeviceInfo curDevice = ScreenMetrics.deviceStore.findDevice(
							showView.getServerAddress(), true );
					if( curDevice != null ){
						boolean extendedModel;
						boolean showIoButton;
						// Device type 10 always gets the IO button. Type 7 gets it only with at
						// least one external IO, and always passes true for the PTZ argument.
						// Other types use their own supportsPtz flag and have no IO button.
						if( curDevice.deviceType == 10 ){
							extendedModel = false;
							showIoButton = true;
						} else if( curDevice.deviceType == 7 ){
							// Only with at least one external IO
							showIoButton = ( curDevice.ioCount > 0 );
							extendedModel = true;
						} else {
							extendedModel = false;
							showIoButton = false;
						}
						
						this.showButtons(
								enableCheck,
								true,
								isRecording,
								showIoButton,
								!extendedModel ? curDevice.supportsPtz : extendedModel,
								isResuming,
								true,
								false);
						if( overlayView != null
								&& overlayView.getVisibility() == View.VISIBLE ){
							colorLayout.getChildAt( 0 ).setBackgroundResource(
									com.seldefen.network.R.drawable.lensadjust_themecolor );
						}
					}

					// Show the decoding state
					int perfType = showView.getDecodeState();
					// Unlike landscape, state 4096 has no image here, so the label keeps its
					// previous background.
					if( perfType == 4098 ){
						hardwareLabel.setBackgroundResource(
								com.seldefen.network.R.drawable.hardware_white_with_shadow );
					} else if( perfType == 4099 ){
						hardwareLabel.setBackgroundResource(
								com.seldefen.network.R.drawable.hardware_failed_with_shadow );
					} else if( perfType == 4097 ){
						hardwareLabel.setBackgroundResource( 
								com.seldefen.network.R.drawable.hardware_themecolor_with_shadow );
					}
				}
			}
		}

		placeView(channelListView, ScreenMetrics.screenWidth, panelHeight, 0, 0);
		leftSidePanel.getBackground().setAlpha( 255 );

		channelListView.setCacheColorHint(Color.WHITE);
		channelListView.setBackgroundColor(Color.WHITE);
		channelListAdapter.setLandscape(false, panelHeight);
		channelListAdapter.setLandscape( false );
		placeView( leftSidePanel, ScreenMetrics.screenWidth, panelHeight, 0, titleBarHeight + itemHeight2 * 2 );

		placeView(hideLayout, ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight, 0, 0);
		channelListHolder.getBackground().setAlpha(255);
		channelListHolder.resize( ScreenMetrics.screenWidth,
				panelHeight, null);
		channelPopup.setWidth(ScreenMetrics.screenWidth);
		channelPopup.setHeight(panelHeight);

		placeView(configLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);

		placeView( rightSidePanel, ScreenMetrics.screenWidth, panelHeight, 0, titleBarHeight + itemHeight2 * 2 );
		rightSidePanel.getBackground().setAlpha(255);
		layoutSidePanels();
		
		int width = ( ScreenMetrics.screenWidth - (gridSpacing * 4) )
			/ 5;
		int height = ( panelHeight - (gridSpacing * 2) ) / 3;
		if (controlLayout != null) {
			this.layoutPanels(false);
		}
		
		AbsoluteLayout.LayoutParams videoParam =
				(AbsoluteLayout.LayoutParams)playerManager.getLayoutParams();

		videoParam.width = ScreenMetrics.screenWidth;
		videoParam.height = ( itemHeight2 * 2 + titleBarHeight );
		playerManager.setLandscape( false );
		
		bottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ScreenMetrics.screenWidth, panelHeight, 0, 0));
		bottomBar.setPortrait(true);
		
		alertPopup.setWidth(ScreenMetrics.screenWidth);
		alertPopup.setHeight(panelHeight);

		renderModelView.setLayoutParams(
				new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, panelHeight,
						0, (titleBarHeight + itemHeight2 * 2)));
		renderModelView.relayout();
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
		int metaType = getConfigurationState();

		BurialPointUtil.getInstance().sendEventGotoLivePage(metaType);
		this.isLandscape = landscape;
		// Update title height
		if( landscape ) {
			titleBarHeight = Dimens.landscapeTitleHeight * ScreenMetrics.screenWidth / 1136;
		} else {
			titleBarHeight = Dimens.portraitTitleHeight * ScreenMetrics.screenHeight / 1136;
		}
		
		if (this.hideLayout != null && this.hideLayout.getVisibility() == View.VISIBLE) {
			this.toggleRatePanel(0);
		}

		// Dismiss popups and panels
		if (channelPopup != null && channelPopup.isShowing()) {
			if( channelListHolder != null ){
				channelListHolder.setSelectMode( false );
				channelListHolder.setItems( new ArrayList<CaptureEntry>() );
			}
			channelPopup.dismiss();
		}
		if (infoPopup != null && infoPopup.isShowing()) {
			infoPopup.dismiss();
		}
		if (alertPopup != null && alertPopup.isShowing()) {
			alertPopup.dismiss();
		}
		if (alarmLayout3 != null && alarmLayout3.getVisibility() == View.VISIBLE) {
			hideAlarmLayout();
		}
		if (configLayout != null && configLayout.getVisibility() == View.VISIBLE) {
			configLayout.setVisibility( View.INVISIBLE );
			this.channelButton.setChecked(false);
		}
		if( controlLayout != null
				&& controlLayout.getVisibility() == View.VISIBLE ){
			controlLayout.setVisibility( View.INVISIBLE );
		}
		
		if( dropBitrate != null ){
			dropBitrate.collapse();
		}
		if( dropFrameRate != null ){
			dropFrameRate.collapse();
		}

		if (playerManager != null) {
			playerManager.resetState();
		}
		if (channelSelector != null) {
			channelSelector.dismissPopups();
		}

		// Update all layout sizes
		placeView(rootLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
		rootLayout.setLayoutParams(rootLayout.getLayoutParams());
		placeView(titleLayout, ScreenMetrics.screenWidth, titleBarHeight, 0, 0);
		placeView(bottomMask, ScreenMetrics.screenWidth, titleBarHeight, 0, 0);
		placeView(searchLayout, iconSize + buttonMargin * 2, titleBarHeight, (ScreenMetrics.screenWidth - iconSize - buttonMargin * 2), 0);
		placeView(deviceListLayout, -1, -1,
				(ScreenMetrics.screenWidth - landBottomHeight),
				titleBarHeight );
		placeView( alarmLayout3, ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight, 0, 0 );
		placeView(topRightLayout, -1, -1, ScreenMetrics.screenWidth - topRightWidth, titleBarHeight);
		// Shared placement is done first. The orientation-specific layout runs after it, because
		// it reads titleBarHeight and the sizes set above.
		if( landscape ) {
			layoutLandscape();
		} else {
			layoutPortrait();
		}
		resetClient();

		// The recording indicator is restored after layout so it is drawn with the new positions.
		if( playerManager.hasRecording() ){
			showRecord();
		} 
		
		// Update title state
		if( landscape ){
			portraitHideView.setVisibility(View.INVISIBLE);
		} else {
			applyTitleState( mainActivity != null ?
					mainActivity.getTitleState() : 0 );
		}
	}
	
	/**
	 * Counts down the outstanding session results; once all are in and one
	 * of them failed, stops playback.
	 */
	@Override
	public void onSessionClosed(String deviceId, String errorMessage) {
		
		if( deviceId != null && !deviceId.equals("") ){
			hasSessionError = true;
		}
		// Each closed session takes one off the count, whether it failed or not. Only the call
		// that brings the count to exactly zero can stop playback, and it only does so if any
		// session reported an error. An empty or null deviceId never counts as an error.
		pendingCount--;
		if (pendingCount == 0 && hasSessionError) {
			onPlayStopped();
			// The error flag is cleared after stopping so the next batch of sessions starts clean.
			hasSessionError = false;
		}
	}

	/**
	 * Data packet from a client.
	 */
	@Override
	public void onClientPacket( ServerClient device, byte[] data,
			int offset, int length) {
		// Packets are passed only to the talk controller and are dropped when there is none.
		if( talkController != null) {
			// Deliver data to talk controller
			talkController.onClientPacket( device, data, offset, length );
		}
	}

	/**
	 * Posts message 1025 to uiHandler, so it is handled on the handler's looper thread whatever
	 * thread runs this task.
	 */
	public class DelayedMessage1025Task implements Runnable {
		@Override
		public void run() {
			// Push message back to handler
			uiHandler.sendEmptyMessage( 1025 );
		}
	}
	
	/**
	 * Posts message 1022 to uiHandler, so it is handled on the handler's looper thread.
	 */
	public class ClearTask implements Runnable {
		@Override
		public void run() {
			// Push message back to handler
			uiHandler.sendEmptyMessage( 1022 );
		}
	}
}
