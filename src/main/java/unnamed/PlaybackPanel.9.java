/*
 * Drives playback across a grid of ChannelPlayer windows held by a PlayerManager. playChannel
 * loads one channel into one window, and playChannels fills a one- or four-window grid from a
 * device list. setWindowMode changes the split count, restarting or closing windows to match, and
 * stopServer takes every window of one server offline. Along the way the code looks devices up in
 * ScreenMetrics.deviceManager, configures windows with setupPlayer, sends search or play commands
 * to the server client and arms each window's no-data timer. The shared ScreenMetrics state
 * (sameServer, layoutMode, stream code) decides which device mode and pre-code flag each window
 * gets.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.widget.TextView;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements ConnectionMonitor.ConnectionListener, ChannelListener, PlaybackCallback, PlaybackListener.PlayerEventListener, ChannelListener2, PlaybackCallback2, ChannelProvider {
	PanelHost panelHost;
	private CaptureOverlay captureController;
	private boolean processing = false;
	private final int windowCount;
	private boolean autoPlay;
	private ArrayList<ChannelSlot> itemList;
	private ReentrantLock listLock;
	private PlayerManager playbackController;
	private PlaybackListener channelSelector;
	private BaseView bannerView;
	private BaseView bannerView2;
	private BaseView hardwareButton;
	private BaseView clarityButton;
	/**
	 * stopServer does nothing while this is false.
	 */
	private boolean ready;
	private int sideMargin;
	private int topOffset;
	private int currentWindow;
	private Handler handler;
	private PlaybackTimeBar menuHost;
	private DatePicker calendar;
	private ZoomPanel calendarView2;
	private PlaybackOperationView operationView;
	private TextView hardwareFailedLabel1;
	private TextView hardwareFailedLabel2;
	private TextView clarityButton2;
	private TextView clarityButton22;
	private ConstraintLayout bottomBar;
	/**
	 * Set to true by playChannel each time it loads a channel.
	 */
	private boolean isPaused;
	/**
	 * Reset to -1 by playChannel and playChannels before they load new channels.
	 */
	private int eventType;
	/**
	 * Created on the first switch to single-window mode and reused on later switches, with its
	 * callback, server client and player index refreshed each time.
	 */
	private CloudDialog cloudDialog;
	/**
	 * Combined with a single window and ScreenMetrics.layoutMode 1, a value of 1 here turns on the
	 * pre-code stream for the loaded channel.
	 */
	private int channelCount;

	/**
	 * Posting this runnable makes the handler receive message 5377 on the handler's own thread,
	 * whichever thread runs it.
	 */
	public class MessageRunnable implements Runnable {
		@Override
		public void run() {
			PlaybackPanel.this.handler.sendEmptyMessage(5377);
		}
	}

	/**
	 * Every field starts at zero or null, so a producer must set each value a consumer reads.
	 */
	public static class FrameInfo {
		public int index = 0;
		public int channel = 0;
		public long timestamp = 0L;
		public Bitmap bitmap = null;
		public byte[] data = null;
		public int width = 0;
		public int height = 0;
	}

	/**
	 * A new slot has an empty name and channelIndex -1.
	 */
	class ChannelSlot {
		public String name = "";
		public int channelIndex = -1;
	}

	@Override
	public void playChannel(String serverAddress,int playerIndex,int videoWindowIndex){
		// Orientation 1 is portrait, where the side panel is hidden before loading.
		int windowOrientation = getResources().getConfiguration().orientation;
		if(windowOrientation == 1)
			hideSidePanel(false);
		if(playbackController == null) return;
		handler.sendEmptyMessage(4868);
		
		// This local shadows the windowCount field and holds the current split count.
		int windowCount = playbackController.getSplitMode();
		DeviceInfo device = null;
		device = ScreenMetrics.deviceManager.findDevice(serverAddress, true);
		if (device == null)
			return;
		// Device types 6, 9 and 10 skip this check. Any other device whose client reports no
		// playback support shows a toast and aborts.
		if (device.type != 6
				&& device.type != 9
				&& device.type != 10) {
			if (device.serverClient != null
					&& !device.serverClient.supportsPlayback()) {
				showToast(getContext(), getResources().getString(com.seldefen.network.R.string.Playback_Not_Support_Playback));
				return;
			}
		}
		playbackController.resetSelectedScale();
		ChannelPlayer player = null;
		if(videoWindowIndex == -1)
		 player = playbackController.getSelectedWindow();
		else  player = playbackController.getWindow(videoWindowIndex);
		
		if (player == null)
			return;
		
		// A channel that findWindowByServer already finds in some window is refused with a toast,
		// so the same channel is not opened twice.
		ChannelPlayer temp = playbackController.findWindowByServer(playerIndex,serverAddress, true);
		
		if(temp != null){
			showToast(getContext(), getResources().getString(com.seldefen.network.R.string.Serverlist_Same_Channel));
			return;
		}
		
		if (mainController != null){
			mainController.setActive(false);
			mainController.refresh();
		}
		if (playbackController.isFullScreen())
			playbackController.setFullScreen(false);

		// When all windows share one server, a window that is empty or in mode 4615 takes the mode
		// of the first unselected playing window that is not in 4615, falling back to 4608. A
		// single window gets 4608 directly. A loaded window in 4616, 4617 or 4609 toggles play and
		// pause instead.
		if (ScreenMetrics.sameServer == true){
			
			if(player.getPlayerIndex() == -1 || player.getDeviceMode() == 4615){
				
				if(windowCount != 1){
					int state = 4608;
					for(int i=0;i<windowCount;i++){
						ChannelPlayer other = playbackController.getWindow(i);
						if(other == null || other.getSelectState() == true) continue;
						if(other.getPlayerIndex() != -1 && other.getDeviceMode() != 4615 ){
							state = other.getDeviceMode();
							break;					
						}
					}
					player.setDeviceMode(state);
				}
				else{
					player.setDeviceMode(4608);	
				}
			}
			else{
				int state = player.getDeviceMode();
				if(state == 4616 || state == 4617 || state == 4609){
					togglePlayPause();
				}
			}
		}
		// A window that already has a stream with playback segments is closed first, using the
		// same sixth argument false that stopServer uses. Its recording, audio and, if selected,
		// the audio button, overlay and time bar are cleared.
		if (player.getPlayerIndex() != -1 && player.getPlaybackInfos().size() > 0) {
			// Play time divided by 1,000,000 gives seconds, e.g. 1,700,000,000,000,000 becomes
			// 1,700,000,000. When that is 0, the day start is used, and the range ends at start +
			// 86399, the last second of that day.
			int startTime = (int) (player.getPlayTime() / 1000000);
			if (startTime == 0)
				startTime = player.getStartTime();
			sendPlayCommand(player.getServerClient(), player.getPlayerIndex(),
							player.getAudioState(), startTime,
							player.getStartTime() + 86400 - 1, false,
							player.getStreamType(), player.getPreCodeStream(), player.getEventType());

			if (player.getRecordState())
				player.toggleRecord();

			if (player.getAudioState())
				player.setAudioState(false);
			if (player.getSelectState()) {
				if (operationView != null)
					operationView.setAudioState(0);
				if (captureController != null) {
					captureController.setOverlayMode(2, false);
				}
				if (menuHost != null) {
					ArrayList<PlaybackSegment> emptyList = new ArrayList<PlaybackSegment>();
					menuHost.setPlaybackTime(emptyList);
				}
			}

		}
		// The old event type is captured before the window is released and reconfigured, because
		// the four-window branch below restores it.
		int oldEvent = player.getEventType();
		int state = player.getDeviceMode();
		playbackController.resetSelectedRender();
		playbackController.releaseWindow(player);
		player.setPlayTime(0);
		release();
		eventType = -1;

		if (player.getSelectState() == true) {
			updateButtonStates();
		}

		player.setPlayBackState(true);
		isPaused = true;
		player.setPlayBackState(true);

		ServerClient serverClient = device.serverClient;
		if (serverClient == null)
			return;

		int streamCode = ScreenMetrics.getStreamCode();

		setupPlayer(player, serverClient,playerIndex);

		// The pre-code stream is used for a lone window in layoutMode 1 with one channel. It is
		// also used for a type-10 device whose requested player index is not active.
		boolean preDunInOneChanPreMode = false;
		if ((windowCount == 1)&&(ScreenMetrics.layoutMode ==1 )&&( channelCount == 1)) {
			preDunInOneChanPreMode = true;
		}

		if (preDunInOneChanPreMode == false) {
			if (device.type == 10) {
				if (serverClient.isPlayerActive(playerIndex) == false)
					preDunInOneChanPreMode = true;
			}
		}

		// sameServer is recomputed after setupPlayer. On a switch from false to true, this
		// window's start time jumps to the latest start across windows, both date pickers show
		// that day (e.g. 86400 s becomes 86,400,000 ms), and unselected channels are synced to it.
		boolean oldSameServer = ScreenMetrics.sameServer;
		ScreenMetrics.sameServer = playbackController.isSameServer();
		if (oldSameServer == false && ScreenMetrics.sameServer == true) {
			int maxStartTime = playbackController.getMaxStartTime();
			player.setStartTime(maxStartTime);
			// start time is in seconds; widen before converting to milliseconds
			calendar.setDate(new Date((long) maxStartTime * 1000));
			calendarView2.setDate(new Date((long) maxStartTime * 1000));
			syncUnselectedChannels();
		} else if (ScreenMetrics.sameServer == false) {
			player.setDeviceMode(4608);

		}

		// A single window always resets to mode 4608. Four windows that stayed on one server keep
		// the previous event type, which is also pushed to the time bar.
		if (windowCount == 1) {
			player.setDeviceMode(4608);

		} else if (windowCount == 4 && oldSameServer == true && ScreenMetrics.sameServer == true) {

			player.setEventType( oldEvent);
			if (menuHost != null){
				menuHost.setEventType( oldEvent);
			}
		}

		player.setEventMode(streamCode);
		player.setPreCodeStream(preDunInOneChanPreMode);
		// 8640 * 10 - 1 is 86399, so a start of 1,000,000 searches up to 1,086,399, one day of
		// seconds.
		sendSearchRequest(serverClient, device.type,playerIndex,
						  player.getStartTime(), player.getStartTime() + 8640 * 10-1, streamCode, player
								  .getEventType());
		player.startNoDataTimer();
		// The calendar's date array follows only the selected window.
		if (player.getSelectState()) {
			updateDateArray(serverClient, (long) playerIndex);
		}

	}

	@Override
	public void playChannels(ArrayList<DeviceInfo> devices,int windowCountt){
		if (playbackController == null) return;
		if(devices == null) return;
		int winCount = devices.size();
		if(winCount == 1){
			DeviceInfo device = ScreenMetrics.deviceManager.findDevice(devices.get(0).address, true);
			if (device == null){
				showToast(getContext(), getResources().getString(com.seldefen.network.R.string.Playback_Not_Support_Playback));
				return ;
			} 
			if (device.type != 6 && device.type != 9 && device.type != 10) {
				if (device.serverClient != null && !device.serverClient.supportsPlayback()) {
					showToast(getContext(), getResources().getString(com.seldefen.network.R.string.Playback_Not_Support_Playback));
					return ;
				}
			}
		}
		int windowOrientation = getResources().getConfiguration().orientation;
		if(windowOrientation == 1)
			hideSidePanel(true);
		// All players stop before the split is set: 1 for a single device, otherwise 4.
		stopAllPlayers();
		if(winCount == 1){
			playbackController.setSplitMode(1, false);
		}
		else playbackController.setSplitMode(4, false);
		eventType = -1;
		for(int i=0;i<winCount;i++){

			// Device i goes to window i. Windows or devices that come back null, or have no server
			// client, are skipped, leaving that window untouched.
			ChannelPlayer player = playbackController.getWindow(i);
			if(player == null) continue;
			DeviceInfo temp = devices.get(i);
			if(temp == null) continue;	
			DeviceInfo dev = ScreenMetrics.deviceManager.findDevice(temp.address, true);
			if (dev == null) continue;
			if (dev.type != 6 && dev.type != 9 && dev.type != 10) {
				if (dev.type == 7 && 
						dev.serverClient != null && !dev.serverClient.supportsPlayback()) continue;
			}
			ServerClient serverClient = dev.serverClient;
			if(serverClient == null) continue;
			setupPlayer(player, serverClient, temp.playerIndex);

			int streamCode = ScreenMetrics.getStreamCode();
			player.setEventMode(streamCode);
			boolean preDunInOneChanPreMode = false;
			if ((winCount == 1)&&( channelCount == 1)&&(ScreenMetrics.layoutMode == 1)) {
				preDunInOneChanPreMode = true;
			}
			int newServerType = serverClient.getServerType();
			if (preDunInOneChanPreMode == false) {
				if (newServerType == 10) {
					if (serverClient.isPlayerActive(temp.playerIndex) == false) preDunInOneChanPreMode = true;
				}
			}
			player.setPreCodeStream(preDunInOneChanPreMode);
			player.setPlayBackState(true);
			player.setDeviceMode(4608);
			player.setPlayTime(0);
			// When the previous address and player index both equal the current ones, the pre-play
			// index is cleared to -1.
			if(player.getPreServerAddr().equals(player.getServerAddress())){
				if(player.getPrePlayerIndex() == player.getPlayerIndex()){
					player.setPrePlayIndex(-1);
				}
			}
			sendSearchRequest(serverClient, newServerType,temp.playerIndex,
					player.getStartTime(), player.getStartTime() + 8640 * 10-1, streamCode, player.getEventType());
			player.startNoDataTimer();
		}
		if (channelSelector != null)
		 channelSelector.refreshSelection(false, getSelectChannelIndex());
		ChannelPlayer player = playbackController.getSelectedWindow();
		updatePlayerState(player);

		// The batch is treated as one server for later calls, whatever addresses were loaded.
		ScreenMetrics.sameServer = true;
		
		if (mainController != null){
			mainController.setActive(false);
			mainController.refresh();
		}
	}

	/**
	 * Switches the grid to mode windows, restarting streams whose pre-code flag no longer fits and
	 * closing windows beyond the new count. The selected window's controls are then refreshed.
	 */
	public void setWindowMode(int mode){
		hideFishEye();
		int windowOrientation = getResources().getConfiguration().orientation;
		if(windowOrientation == 1)
			hideSidePanel(false);
		if(playbackController == null) return;
		
		// Mode 1 promotes the selected window. Other modes leave full screen the same way and then
		// map the selected mode: 4609 and 4615 become 4608, 4616 becomes 4610 and 4617 becomes
		// 4611, and any other mode is unchanged.
		if(mode == 1){
			ChannelPlayer select = playbackController.getSelectedWindow();
			playbackController.promoteWindow(select.getVideoWindowIndex());
		}
		else{
			release();
			if (playbackController.isFullScreen()) {
				ChannelPlayer select = playbackController.getSelectedWindow();
				playbackController.promoteWindow(select.getVideoWindowIndex());
			}
			ChannelPlayer select = playbackController.getSelectedWindow();
			int state = select.getDeviceMode();
			if (state == 4609 || state == 4615){
				state = 4608;
			}
			else if (state == 4616){
				state = 4610;
			}
			else if (state == 4617){
				state = 4611;
			}
			select.setPlayBackState(true);
			select.setDeviceMode(state);
			updatePlayerState(select);
			ServerClient serverClient = select.getServerClient();
			int playerIndex = select.getPlayerIndex();
			if(serverClient != null){
				int max = serverClient.getMaxPlayerIndex();
				// loop is the smaller of mode and the server's maximum player index, e.g. mode 4
				// with max 2 gives 2.
				int loop = mode;
			 if(loop<max)loop = mode;
			 else  loop = max ;
				// Unselected windows below loop get the next player indices after the selected
				// one, wrapping past max to 1. For example, a selected index of 3 with max 4 gives
				// 4, then 1.
				for(int i=0;i<loop;i++){
					ChannelPlayer temp = playbackController.getWindow(i);
					if(temp.getSelectState()) continue;
					playerIndex += 1;
					if(playerIndex > max) playerIndex = 1;
					temp.setEventMode(ScreenMetrics.getStreamCode());
					setupPlayer(temp, serverClient,playerIndex);
					temp.setPreCodeStream(true);
					temp.setDeviceMode(state);
					temp.setPlayBackState(true);
					temp.setEventType(select.getEventType());
				}
			}
		}
    	playbackController.resetSelectedScale();
    	playbackController.setSplitMode(mode, false);
    	if(mode == 1){
    	ChannelPlayer select = playbackController.getSelectedWindow();
        if (select != null && select.getServerClient() != null) {
            if (cloudDialog == null) {
                cloudDialog = new CloudDialog(this.getContext());
            }
            cloudDialog.setCallback(this);
            cloudDialog.setServerClient(select.getServerClient());
            cloudDialog.setPlayerIndex(select.getPlayerIndex());
            
        }
    	 release();
    	 requestThumbnail(0, 0);
    	}
    	ScreenMetrics.sameServer = true;
    	if (mainController != null){
    		mainController.setActive(false);
    		mainController.refresh();
    	}	
    	boolean preDunInOneChanPreMode = false;
    	if(mode == 1&&( channelCount == 1)&&(ScreenMetrics.layoutMode == 1)) {
    		preDunInOneChanPreMode = true;
    	}
    	// All 16 window slots are visited, not just the first mode, so windows hidden by the new
    	// split are also stopped.
    	for (int i = 0; i < 16; i++) {
			ChannelPlayer player = playbackController.getWindow(i);
			if(player == null) continue;
			int startTime = (int) (player.getPlayTime() / 1000000);
			if (startTime == 0)
				startTime = player.getStartTime();
    		if(player.getPlayerIndex() != -1){
    			if(i<mode){
    				ServerClient server = player.getServerClient();
    				if(server == null) continue;
    				// A changed pre-code requirement restarts the stream. An inactive player index
    				// always forces pre-code. The selected window on a type-10 server with
    				// segments is closed and reopened without audio, with a time search for modes
    				// 4611 (false) and 4610 (true). Unselected windows search again, keeping their
    				// play time only when all windows share one server.
    				if(player.getPreCodeStream() != preDunInOneChanPreMode){
    					int newServerType = server.getServerType();
    					boolean autoPreCode = preDunInOneChanPreMode;
    					if(!server.isPlayerActive(player.getPlayerIndex())) autoPreCode = true;
    					if (player.getSelectState() == true) {	
    						if(newServerType == 10 && player.getPlaybackInfos().size() > 0){
    							sendPlayCommand(player.getServerClient(), player.getPlayerIndex(),
										player.getAudioState(),
										startTime,
										player.getStartTime() + 86400 - 1, false,
										player.getStreamType(), autoPreCode, player.getEventType());	
    							player.startNoDataTimer();
    							player.setAudioState(false);
    							sendPlayCommand(player.getServerClient(), player.getPlayerIndex(),
										false, startTime,
										player.getStartTime() + 86400 - 1, true,
										player.getStreamType(),autoPreCode, player.getEventType());
    							int state = player.getDeviceMode();
    							if (state == 4611) {
									sendTimeSearch(server,
											player.getPlayerIndex(),false,
											9,
											player.getStreamType(), startTime,
											player.getStartTime());
    							}
    							else if (state == 4610) {
									sendTimeSearch(server,
											player.getPlayerIndex(),true,
											9,
											player.getStreamType(), startTime,
											player.getStartTime());
    							}
    						}
    					}	
    					else{
    						if(ScreenMetrics.sameServer)
    					    player.setPlayTime((long)startTime * 1000000);
    						player.startNoDataTimer();
    						player.setMoveDirectionType(5123);
    						sendSearchRequest(server, server.getServerType(),
    		    					player.getPlayerIndex(), player.getStartTime(), player.getStartTime() + 86399,
    		    					player.getStreamType(), player.getEventType());
    					}
    					player.setPreCodeStream(autoPreCode);
    				}
    				else if(player.getAudioState()){
						ServerClient serverClient = player.getServerClient();
						int newServerType = server.getServerType();
						if ((newServerType == 6 || newServerType == 9)) {
							sendPlayCommand(server, player.getPlayerIndex(), false,
									startTime, player.getStartTime()
											+ 86400 - 1, false, player
											.getStreamType(), player.getPreCodeStream(), player.getEventType());
							player.setEventMode(ScreenMetrics.getStreamCode());
							sendPlayCommand(serverClient,
									player.getPlayerIndex(), false, startTime,
									player.getStartTime() + 86400 - 1, true,
									player.getStreamType(), preDunInOneChanPreMode, player
											.getEventType());
						} else if (newServerType == 10 || newServerType == 7) {
							serverClient.setStreamState(
									player.getPlayerIndex(), false,
									0, 0);
						}
						player.setAudioState(false);
					}
    				// A lone window at least DEFAULT_SINGLE_MODE_WIDTH wide, with a non-zero
    				// render model, starts hardware decoding if its server is type 6 or 9 or its
    				// player index is inactive.
    				if (mode == 1 && player.getScaledWidth() >= PlaybackCallback.Limits.DEFAULT_SINGLE_MODE_WIDTH) {
    					int newServerType = server.getServerType();
    					if ((newServerType == 6 || newServerType == 9
    							|| !server.isPlayerActive(player.getPlayerIndex())) && player.getRenderModel() != 0){
    						player.startHardware();
    						player.setPlayback(true);
    					}
    				}
    				if(player.getRecordState()){
    					player.toggleRecord();
    				}
    				
    				if(player.getSelectState()){
    					 if(operationView != null)
	    				operationView.setAudioState(0);
			    		if(captureController != null){
			    		 captureController.setOverlayMode(2, false);
			    		}
    				} 
    				refreshRenderModes(player.getServerAddress(),false);	
    			}
    			else{
    				// Windows at or beyond the new count are closed if connected, emptied of
    				// segments, hidden (visibility 4) and released.
    				DeviceInfo dInfo = new DeviceInfo();
    				dInfo.address = player.getServerAddress();
    				dInfo.playerIndex = player.getPlayerIndex();
    				if(player.getServerClient() != null){
    					sendPlayCommand(player.getServerClient(), player.getPlayerIndex(),
								player.getAudioState(),
								startTime,
								player.getStartTime() + 86400 - 1, false,
								player.getStreamType(), player.getPreCodeStream(), player.getEventType());

		    			if(player.getRecordState()){
		    				player.toggleRecord();
		    			}
		    			if(player.getAudioState()){
		    				player.setAudioState(false);
		    			}
		    			if(player.getSelectState()){
		    				if(operationView != null)
		    					operationView.setAudioState(0);
		    				if(captureController != null){
		    					captureController.setOverlayMode(2, false);
		    				}
		    			}
		    			player.setPlaybackInfos(new ArrayList<PlaybackSegment>());
    				}
    				player.setPlayTime(0);
    				player.setPreCodeStream(false);  
    				player.setVisibility(4);
    				playbackController.releaseWindow(player);   				
    			}
    		}
    		else{
    			// Empty windows only have their play time cleared.
    			player.setPlayTime(0);
    		}
		}
    	ChannelPlayer select = playbackController.getSelectedWindow();
    	if(select != null){
    	// Clarity drawables fall back to the disabled icon unless the server is type 10 and the
    	// player index is active.
    	int dunChannelIcon = com.seldefen.network.R.drawable.clarity_disable;
    	boolean clarityEnabled = true;
    	// In single-window mode the hardware label follows the hardware state: states 4096 and
    	// 4099 show the failed drawable. Other states show the theme color while recording and
    	// gray or white otherwise.
    	if(mode==1)
    	{	   	
    		hardwareButton.setVisibility(8);
    		int hardwareState = select.getHardwareState();
    		if (hardwareState == 4096) {
    			hardwareButton.setVisibility(4);
    				if (hardwareFailedLabel1 != null) {
    				    hardwareFailedLabel1.setBackgroundResource(com.seldefen.network.R.drawable.hardware_failed_with_shadow);
    				}
    		}
    		else if(hardwareState == 4099){		    	
    			if(hardwareFailedLabel2 != null){
		    		hardwareFailedLabel2.setBackgroundResource(com.seldefen.network.R.drawable.hardware_failed_with_shadow);
		    	}
    			if (hardwareFailedLabel1 != null) {
    			hardwareFailedLabel1.setBackgroundResource(com.seldefen.network.R.drawable.hardware_failed_with_shadow);
    			}
    		}
		    else{	    		
		    	if(hardwareFailedLabel2 != null){
		    		hardwareFailedLabel2.setBackgroundResource(select.isRecording() ? com.seldefen.network.R.drawable.hardware_themecolor_with_shadow : com.seldefen.network.R.drawable.hardware_white_with_shadow);
		    	}
		    	if (hardwareFailedLabel1 != null) {
    			    hardwareFailedLabel1.setBackgroundResource(select.isRecording() ? com.seldefen.network.R.drawable.hardware_themecolor_with_shadow : com.seldefen.network.R.drawable.hardware_gray_with_shadow);
    			}
		    }
    		ServerClient serverClient = select.getServerClient();
	    	if(serverClient != null){
	    		clarityButton.setVisibility(0);
	    		int serverType = serverClient.getServerType();
		    		// The clarity button is shown only for a type-10 server, a window in playback,
		    		// a layoutMode other than 0 and an active player index. In any other case it
		    		// is hidden and onFlagChanged gets false.
		    		if(serverType != 10 || 
		    				!select.isPlayback() || ScreenMetrics.layoutMode == 0 || 
		    				!serverClient.isPlayerActive(select.getPlayerIndex())){
		    			clarityButton.setVisibility(4);
		    			clarityEnabled = false;
		    		}
		    	
	    		if(clarityButton2 != null)
	    		clarityButton2.setBackgroundResource( ((serverType == 10 )
	    				&& serverClient.isPlayerActive(select.getPlayerIndex()))?
	    				com.seldefen.network.R.drawable.clarity_gray :com.seldefen.network.R.drawable.clarity_disable);
	    		if(clarityButton22 != null)
	    		clarityButton22.setBackgroundResource( ((serverType == 10 )
	    				&& serverClient.isPlayerActive(select.getPlayerIndex()))?
	    				com.seldefen.network.R.drawable.clarity_white_with_shadow :dunChannelIcon);
	    	}
	    	else{
    			clarityButton.setVisibility(4);
    			clarityEnabled = false;
    		}
	    	onFlagChanged(clarityEnabled);
	    	if(menuHost != null){
		    	menuHost.setPlaybackTime(select.getPlaybackInfos());
		    	int startTime = (int) (select.getPlayTime() / 1000000);
				if (startTime != 0)
				{
					// Progress is play seconds minus the time bar's start in seconds. For example,
					// 1,000,003,600 minus a start of 1,000,000,000,000 ms / 1000 gives 3,600.
					startTime = (int) (startTime - menuHost.getStartDate().getTime() / 1000);
				    menuHost.setProgress(startTime);
				}
	    	}
	    	updateDateArray(select.getServerClient(), (long) select.getPlayerIndex());
	    	updatePlayerState(select);
    	}
    	else{
    		hardwareButton.setVisibility(4);
    		if(hardwareFailedLabel1 != null){
	    		hardwareFailedLabel1.setBackgroundResource(com.seldefen.network.R.drawable.hardware_failed_with_shadow);
	    	}
    		clarityButton.setVisibility(4);
    		if(clarityButton2 != null)
    		clarityButton2.setBackgroundResource(com.seldefen.network.R.drawable.clarity_disable);
    	}
    	if(channelSelector != null)
	    channelSelector.refreshSelection(false, getSelectChannelIndex());
    	}
	}

	/**
	 * Returns -1 when there is no controller or no selected window, and otherwise the selected
	 * window's player index, which may itself be -1.
	 */
	public int getSelectChannelIndex() {
		if(playbackController != null){
			ChannelPlayer temp = playbackController.getSelectedWindow();
			if(temp != null)
			return temp.getPlayerIndex();		
		}
		return -1;
	}

	@Override
	public int getSelectChannelPosition() {
		return getSelectChannelIndex();
	}

	/**
	 * Reports the split count, or 0 before a controller exists.
	 */
	@Override
	public int getPlayerCount() {
		int count = 0;
		if(playbackController != null)
		count = playbackController.getSplitMode();
		return count;
	}

	@Override
	public ArrayList<DeviceInfo> getChannelInfos(String deviceAddr) {
		ArrayList<DeviceInfo> infoList = new ArrayList<DeviceInfo>();
		if (playbackController == null)
			return infoList;
		
		for (int i = 0; i < playbackController.getSplitMode(); i++) {
			ChannelPlayer player = null ;
			
			if(playbackController.getSplitMode() == 1)
			player = playbackController.getSelectedWindow();
			else player = playbackController.getWindow(i);
					
			boolean matched = false;
			if(player == null) continue;
			int playIndex = -1;
			playIndex = player.getPlayerIndex();
			if(playIndex == -1) continue;
			if (deviceAddr.equals("") || player.getServerAddress().equals(deviceAddr))
				matched = true;
			if (matched) {
				DeviceInfo info = new DeviceInfo();
				info.address = player.getServerAddress();
				info.playerIndex = playIndex;
				infoList.add(info);
			}
		}
		return infoList;
	}

	@Override
	public void stopServer(String serverAddress) {
		if (ready == false)
			return;

		if (playbackController == null || serverAddress == null)
			return;
		for (int i = 0; i < playbackController.getSplitMode(); i++) {
			ChannelPlayer player = playbackController.getWindow(i);
			if (player == null)
				continue;
			String url = player.getServerAddress();
			if (url == null)
				continue;
			if (url.equals(serverAddress) == false){
				continue;
			}
			ServerClient serverClient = player.getServerClient();
			if(serverClient != null){
			if (player.getAudioState())
				player.setAudioState(false);
			}
			if (player.getRecordState())
				player.toggleRecord();
			if (player.getAudioState())
				player.setAudioState(false);
			if (player.getSelectState()) {
				if (operationView != null)
					operationView.setAudioState(0);
				if (captureController != null) {
					captureController.setOverlayMode(2, false);
				}
			}
			// The closing flag is cleared before the close command is sent.
			if (player.closing != false)
				   player.closing = false;
			sendPlayCommand(serverClient, player.getPlayerIndex(),
							false, (int) (player.getPlayTime() / 1000000),
							player.getStartTime() + 86400 - 1, false,
							player.getStreamType(), player.getPreCodeStream(), player.getEventType());
			player.reset();
			player.stopHardware();
			player.hideAlertIcon();
			player.cancelNoDataTimer();
			player.showOffline(true);
			Message msg = handler.obtainMessage();
			msg.obj = player;
			msg.what = 4876;
			handler.sendMessage(msg);
		}
	}
}
