/*
 * Live-view screen controller that turns touch, lens and menu callbacks into commands sent through
 * the selected device's client. It also manages the fish-eye render-mode overlay and picks the
 * encode profile that matches a player's video size. It forwards face-recognition events and
 * activity results to a child view, and closes every open panel when the view is refreshed. Almost
 * every path reads the shared selectedDevice and playerManager fields and returns early when they
 * are null. Work that must run later or on the handler's thread goes through uiHandler, including
 * a five-second auto-hide of the controls.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.DropView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener,
		VideoCallback, LiveViewCallback, PlaybackPanel.PlaybackListener, ChannelCallback,
		ChannelSelector.ServerListCallback, DeviceCallback, PlayerEventCallback, ControlCallback {
	private int titleBarHeight;
	private int itemHeight2;
	private int panelWidth;
	private int panelHeight;
	private AbsoluteLayout lensLayout;
	private FishEyeView renderModelView;
	final int screenWidth;
	final int screenHeight;
	final int paddingSize;
	final int cellGap;
	final int gridPadding;
	final int gridMargin;
	final int iconSize;
	final int iconGap;
	final int textSize;
	final int titleSize;
	final int menuWidth;
	final int menuHeight;
	final int buttonWidth;
	final int buttonHeight;
	final int barWidth;
	final int barHeight;
	AbsoluteLayout rootLayout;
	AbsoluteLayout channelLayout;
	AbsoluteLayout captureLayout;
	private AbsoluteLayout playbackLayout;
	private TextView titleText;
	private AbsoluteLayout ptzButtonLayout;
	private AbsoluteLayout lensAdjustLayout;
	private AbsoluteLayout lensButtonLayout;
	private TextView fishEyeIcon;
	public int selectIndex;
	public boolean fullScreenFlag;
	public boolean fullScreen;
	MediaPlayer mediaPlayer;
	boolean isDualScreen;
	boolean popupShowing;
	boolean hideControl;
	private DeviceInfo selectedDevice;
	float[][] fishEyeMatrices;
	CaptureConfigPacket encodeInfo;
	CaptureConfigPacket mainEncodeInfo;
	CaptureConfigPacket subEncodeInfo;
	ArrayList<Integer> channelIndexes;
	int currentPage;
	final int itemSpacing;
	public TextView titleText2;
	private Context appContext;
	private AbsoluteLayout configLayout;
	private AbsoluteLayout alarmLayout;
	private int orientation;
	final int tabWidth;
	final int tabHeight;
	final int popupWidth;
	final int popupHeight;
	final int dropWidth;
	final int dropHeight;
	final int borderWidth;
	final int shadowSize;
	private PlayerManagerView playerManager;
	private AbsoluteLayout controlLayout;
	private AbsoluteLayout leftLayout;
	private PtzControlView ptzControlView;
	public MainViewActivity mainActivity;
	private boolean autoConnect;
	private int autoChannel;
	/**
	 * Target of all face callbacks and of results for request codes 20482 and 20483; each forward
	 * is skipped while this is null.
	 */
	private TalkController dialogView;
	long lastClickTime;
	ServerClient client;
	View.OnTouchListener touchListener;
	View.OnClickListener clickListener;
	View.OnClickListener menuClickListener;
	boolean isKeyPress;
	private ChannelSelector channelSelector;
	Object playerLock;
	Handler uiHandler;
	/**
	 * Re-posted with a 5000 ms delay by updateSizes and onLensAdjust, each time after
	 * cancelAutoHide, so the countdown restarts from the latest call.
	 */
	private DelayedMessage1025Task hideRunnable;
	private DropView dropFrameRate;
	private DropView dropBitrate;
	/**
	 * Read only by isOverlayVisible; a null value counts as no overlay.
	 */
	private BaseView activeOverlay;
	private TalkControlView bottomBar;
	private PopupWindow alertPopup;
	private View.OnKeyListener keyListener;

	/**
	 * Posts message 1025 to uiHandler so the handler does the work on its own thread; the instance
	 * stored in hideRunnable is what gets delayed.
	 */
	public class DelayedMessage1025Task implements Runnable {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1025);
		}
	}

	/**
	 * Posts message 1022 to uiHandler when run.
	 */
	public class ClearTask implements Runnable {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1022);
		}
	}

	/**
	 * Shows the control bar and re-arms the hide timer, resets the PTZ button look and hides that
	 * button in landscape, then restores the title and rebuilds the layouts with the camera reset
	 * to 0.
	 */
	@Override
	public void updateSizes() {
		cancelAutoHide();
		controlLayout.setVisibility(View.VISIBLE);
		uiHandler.postDelayed(hideRunnable, 5000);

		ptzButtonLayout.getChildAt(0).setBackgroundResource(
				com.seldefen.network.R.drawable.ptz_white_with_shadow);
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			ptzButtonLayout.setVisibility(View.INVISIBLE);

		titleText.setText(getResources().getString(
				com.seldefen.network.R.string.LiveView_Title));

		refreshLayout();
		ptzControlView.resetCamera(0);
		refreshLiveLayout();
	}

	@Override
	public void onPtzTouch(MotionEvent event) {
		handlePtzTouch(event);
	}

	@Override
	public void onPtzCommand(int command) {
		sendPtzCommand(command);
	}

	@Override
	public void onLensStop() {
		stopPtz();
	}

	/**
	 * Sends parameter 16 carrying the iris value to the selected channel; with no manager, device
	 * or client nothing is sent.
	 */
	@Override
	public void onIrisChanged(int iris) {
		if (playerManager == null || selectedDevice == null)
			return;
		if (null != selectedDevice.client) {
			selectedDevice.client.sendPtzParam(playerManager.getSelectedChannel(), 16, iris, 4);
		}
	}

	/**
	 * Sends the same focus value as code 22 when auto focus is on and as code 23 when it is off.
	 */
	@Override
	public void onFocusChanged(int focus, boolean autoFocus) {
		if (playerManager == null || selectedDevice == null)
			return;
		if (null != selectedDevice.client) {
			if (autoFocus) {
				selectedDevice.client.sendPtzParam(playerManager.getSelectedChannel(), 22, focus, 4);
			} else {
				selectedDevice.client.sendPtzParam(playerManager.getSelectedChannel(), 23, focus, 4);
			}
		}
	}

	@Override
	public void onLensAdjust() {
		cancelAutoHide();
		uiHandler.postDelayed(hideRunnable, 5000);

		lensButtonLayout.getChildAt(0).setBackgroundResource(
				com.seldefen.network.R.drawable.lensadjust_white);

		titleText.setText(getResources().getString(
				com.seldefen.network.R.string.LiveView_Title));

		refreshLayout();

		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lensAdjustLayout.setVisibility(View.INVISIBLE);
		}

		updateColorHint();
	}

	/**
	 * Maps the control type to a command and direction. Type 0 gives command 2, with the direction
	 * flipped on firmware below 4. Type 1 gives command 1 with the direction always flipped. Any
	 * other type keeps command 0 with direction 0. StopCmd overrides the command with 3. For
	 * example, type 1, left true and no stop sends (1, 0).
	 */
	@Override
	public void onAdjustCommand(boolean left, int paramType, boolean StopCmd) {
		int Command = 0;
		if (paramType == 0) {
			Command = 2;
			// Devices older than version 4.0 use the opposite direction
			if (selectedDevice != null && !ColorConfigView.isFirmwareAtLeast4(selectedDevice.version)) {
				left = !left;
			}
		} else if (paramType == 1) {
			Command = 1;
			left = !left;
		} else
			left = false;
		if (StopCmd)
			Command = 3;

		// The command is worked out first, but nothing is sent without a device and client.
		if (selectedDevice == null)
			return;
		if (null != selectedDevice.client) {
			selectedDevice.client.sendAdjustCommand(Command, left ? 1 : 0);
		}
	}

	/**
	 * Sends command 3 with direction 0, the same stop code onAdjustCommand uses when StopCmd is
	 * set.
	 */
	@Override
	public void onStopLens() {
		if (selectedDevice == null)
			return;
		if (null != selectedDevice.client) {
			selectedDevice.client.sendAdjustCommand(3, 0);
		}
	}

	/**
	 * Builds one packet: a header with a fresh id, version 1 and type 3, a body entry of type
	 * 3918, and a single flag byte. It sends the bytes and then records the switch state on the
	 * client.
	 */
	@Override
	public void sendCommandPacket(boolean enable) {
		if (selectedDevice == null)
			return;
		if (null != selectedDevice.client) {
			try {
				final PacketHeader sphdr = new PacketHeader();
				sphdr.id = PacketHeader.nextId();
				sphdr.version = 1;
				sphdr.type = 3;
				final ChannelEntry spbody = new ChannelEntry();
				spbody.type = 3918;
				spbody.versionNo = 1;
				spbody.count = 1;
				// count 1 times versionNo 1 gives a length of 1, matching the one flag byte
				// written after the body.
				spbody.length = (short) (spbody.count * spbody.versionNo);
				ByteArrayOutputStream sBytes = new ByteArrayOutputStream();
				DataOutputStream sDos = new DataOutputStream(sBytes);

				new ByteUtil();
				sDos.write(sphdr.toBytes());
				sDos.write(spbody.toBytes());
				sDos.writeByte(enable ? 1 : 0);
				selectedDevice.client.sendData(sBytes.toByteArray(), sBytes.size());
				// Reached only if the writes and the send threw no IOException, so the stored
				// state follows a completed send.
				selectedDevice.client.setSwitchState(enable);
				sDos.close();
				sBytes.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Zoom in sends adjust command 0 with direction 0; zoom out below calls resetAdjust instead.
	 */
	@Override
	public void onZoomIn() {
		if (selectedDevice == null)
			return;
		if (null != selectedDevice.client) {
			selectedDevice.client.sendAdjustCommand(0, 0);
		}
	}

	@Override
	public void onZoomOut() {
		if (selectedDevice == null)
			return;
		if (null != selectedDevice.client) {
			selectedDevice.client.resetAdjust();
		}
	}

	/**
	 * Acts only in a single-player layout. It posts 65557 when the played address and index match
	 * the selected player.
	 */
	@Override
	public void onChannelPlayed(ServerClient serverClient, int index) {
		if (playerManager == null || serverClient == null
				|| serverClient.getAddress() == null
				|| playerManager.getPlayerCount() != 1)
			return;

		VideoView player = playerManager.getSelectedPlayer();
		if (player.getServerClient() != null
				&& player.getServerClient().address
						.equals(serverClient.getAddress())
				&& player.getPlayerIndex() == index) {
			uiHandler.sendEmptyMessage(65557);
		}
	}

	/**
	 * Each face and capture callback below is passed unchanged to dialogView and dropped when it
	 * is null.
	 */
	@Override
	public void onFaceConfig(String addr, int ch, FaceData.FaceConfig packet) {
		if (dialogView != null) {
			dialogView.onFaceConfig(addr, ch, packet);
		}
	}

	@Override
	public void onFaceTarget(String addr, int ch) {
		if (dialogView != null) {
			dialogView.onFaceTarget(addr, ch);
		}
	}

	@Override
	public void onFaceMatch(String addr, int ch, FaceData.FaceMatchResult result) {
		if (dialogView != null) {
			dialogView.onFaceMatch(addr, ch, result);
		}
	}

	@Override
	public void onFaceSearch(String addr, int ch,
			FaceData.FaceSearchResult result) {
		if (dialogView != null) {
			dialogView.onFaceSearch(addr, ch, result);
		}
	}

	@Override
	public void onCaptureFrame(byte[] buffer, CaptureFrame captureInfo) {
		if (dialogView != null) {
			dialogView.onCaptureFrame(buffer, captureInfo);
		}
	}

	@Override
	public void onFaceSearchUpdate(String addr, int ch,
			FaceData.FaceSearchResult result) {
		if (dialogView != null) {
			dialogView.onFaceSearchUpdate(addr, ch, result);
		}
	}


	/**
	 * Players store channels one higher than channelIndex, so channelIndex 0 matches player index
	 * 1. In single mode every pass checks the selected player. The first match is cleared and
	 * marked stopped, and then the loop ends.
	 */
	private void resetPlayerByAddress(String addr, int channelIndex) {
		if (playerManager == null)
			return;
		int count = playerManager.getPlayerCount();
		boolean single = playerManager.isSingleMode();
		for (int i = 0; i < count; i++) {
			VideoView player = playerManager.getPlayer(i);
			if (single) {
				player = playerManager.getSelectedPlayer();
			}
			if (player != null && player.getServerAddress().equals(addr)
					&& player.getPlayerIndex() == channelIndex + 1) {
				player.clearImage();
				player.setStopped(true);
				break;
			}
		}
	}

	public void closeAllVideos() {
		if (channelSelector != null)
			channelSelector.closeAll();
	}

	/**
	 * Pauses the view and then closes each open panel by calling its toggle only while the panel
	 * is visible, so each toggle acts as a close. In dual-screen mode talk is toggled with the
	 * saved client and channel and the alert popup is dismissed. Dropdowns collapse, landscape
	 * hides the controls, and an open fish-eye selector goes through setFishEyeVisible(false) so
	 * the player's render view is reset. A visible dialog is released and emptied, and when
	 * ScreenMetrics.hasTip is set the activity gets orientation mode 4 and stops its sensor.
	 * Player state is restored last.
	 */
	public void refreshAllViews() {
		onPauseView();
		if (lensLayout != null && lensLayout.getVisibility() == View.VISIBLE)
			toggleLensControl();
		if (playbackLayout != null && playbackLayout.getVisibility() == View.VISIBLE)
			togglePlaybackPanel();
		if (alarmLayout != null && alarmLayout.getVisibility() == View.VISIBLE)
			hideAlarmLayout();

		restoreLiveTitle();
		if (configLayout != null && configLayout.getVisibility() == View.VISIBLE)
			toggleSegmentationPanel(false);
		if (channelLayout != null && channelLayout.getVisibility() == View.VISIBLE)
			togglePtzView();
		if (leftLayout != null && leftLayout.getVisibility() == View.VISIBLE)
			toggleLeftMenu();
		if (isDualScreen) {
			toggleTalk(client, autoConnect, autoChannel);
			alertPopup.dismiss();
		}

		if (dropFrameRate != null)
			dropFrameRate.collapse();
		if (dropBitrate != null)
			dropBitrate.collapse();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideControls();
		}
		if (playerManager != null && playerManager.getPlayerCount() == 1
				&& controlLayout != null
				&& controlLayout.getVisibility() == View.VISIBLE) {
			hideVideoButtons(true);
		}
		if (renderModelView != null && renderModelView.getVisibility() == View.VISIBLE) {
			setFishEyeVisible(false);
		}
		if (dialogView != null
				&& dialogView.getVisibility() == View.VISIBLE) {
			dialogView.release();
			dialogView.removeAllViews();
			if (ScreenMetrics.hasTip) {
				mainActivity.setOrientationMode(4);
				mainActivity.unregisterSensor();
			}
		}

		if (playerManager != null)
			playerManager.restoreState();

		restoreLiveTitle();
	}

	/**
	 * Returns null for a missing or empty list and the first entry when the video size is still 0.
	 * Otherwise it looks for an exact "longXshort" match: a 720x1280 portrait video matches
	 * "1280X720".
	 */
	private CaptureConfigPacket findBestEncodeInfo(VideoView player) {
		ArrayList<CaptureConfigPacket> infos = player.getVideoEncodeInfoList();
		if (infos == null || infos.size() <= 0)
			return null;

		int size = infos.size();
		int width = player.getVideoWidth();
		int height = player.getVideoHeight();
		if (width == 0 || height == 0)
			return infos.get(0);

		int shortSide = width < height ? width : height;
		int longSide = width < height ? height : width;
		int index = -1;

		for (int i = 0; i < size; i++) {
			CaptureConfigPacket e = infos.get(i);

			// trim removes padding bytes up to space, including trailing zero bytes, before the
			// text is compared.
			byte[] buff = copyBytes(e.resolution);
			String resolution = new String(buff).trim().toUpperCase();
			if (resolution.equals(longSide + "X" + shortSide)) {
				index = i;
				break;
			}
		}

		// Walks adjacent pairs and reads the width before "X". This only brackets correctly when
		// entries are in ascending width order. With 1280X720 and 1920X1080, a 1700-wide video is
		// 420 above and 220 below the pair, so it picks 1920; an equal distance keeps the lower
		// entry.
		if (index == -1) {
			// No exact match: pick the neighbouring entry whose width is closest
			int next;
			for (int i = 0; i < size - 1; i = next) {
				byte[] buff1 = copyBytes(infos.get(i).resolution);
				String resolution1 = new String(buff1).trim().toUpperCase();
				int w1 = Integer.parseInt(resolution1.substring(0,
						resolution1.indexOf("X")));

				next = i + 1;
				byte[] buff2 = copyBytes(infos.get(next).resolution);
				String resolution2 = new String(buff2).trim().toUpperCase();
				int w2 = Integer.parseInt(resolution2.substring(0,
						resolution2.indexOf("X")));
				// A video no wider than the first entry takes the first entry.
				if (i == 0 && longSide <= w1) {
					return infos.get(0);
				}
				if (w1 < longSide && longSide <= w2) {
					return infos.get(longSide - w1 > w2 - longSide ? next : i);
				}
			}
		}

		// Without a match or a bracket, for example a video wider than every entry, the last entry
		// is used.
		return infos.get((index == -1) ? (size - 1) : index);
	}

	public void pausePlayers() {
		if (playerManager != null)
			playerManager.pauseAll();
	}

	@Override
	public void onCloseAllRequest() {
		showCloseAllTip();
	}

	/**
	 * The click event is logged before any check. The tip with id 65550 appears only when at least
	 * one channel is playing and tipDialog exists.
	 */
	private void showCloseAllTip() {
		BurialPointUtil.getInstance().sendClickEventLiveChlClose(getConfigurationState());
		if (playerManager == null)
			return;
		int count = playerManager.getPlayChsCount();
		if (count <= 0)
			return;
		if (tipDialog != null)
			tipDialog.show(getResources().getString(
					com.seldefen.network.R.string.Shake_Phone_Close_All_Channel_Tip), 65550);
	}

	/**
	 * Created on first use: full screen width, panelHeight tall, placed below the title bar plus
	 * two item heights, and starting invisible.
	 */
	private void buildRenderModelView() {
		int w = ScreenMetrics.screenWidth;
		int h = panelHeight;
		renderModelView = new FishEyeView(getContext(), mainActivity);
		AbsoluteLayout.LayoutParams talkViewLayoutParams = new AbsoluteLayout.LayoutParams(
				w, h, 0, titleBarHeight + itemHeight2 * 2);
		renderModelView.setLayoutParams(talkViewLayoutParams);
		renderModelView.init();
		renderModelView.setVisibility(View.INVISIBLE);
		renderModelView.setCallback(new FishEyeView.FishEyeCallback() {
			@Override
			public void onModelSelected(int model) {
				// Any zoom is undone before the model changes.
				VideoView player = playerManager.getSelectedPlayer();
				if (player == null)
					return;

				if (player.isZoomed()) {
					player.resetZoom();
					player.refreshFrame();
				}

				if (renderModelView.isCloseModel(model)) {
					setFishEyeVisible(false);
					return;
				}
				// The cruise entry only toggles cruising when a render model is already active,
				// and it leaves the model unchanged.
				if (renderModelView.isCruiseModel(model) && player.getRenderModel() != 0) {
					boolean cruised = renderModelView.getCruised();
					player.setAutoCruise(cruised);
					if (cruised) {
						player.startCruise();
					} else {
						player.stopCruise();
					}
					return;
				}
				if (player.isZoomed()) {
					refreshThemeButton();
				}
				// A gyro model is applied only if the activity accepts gyroscope mode. Otherwise
				// the selector reverts to the player's model and a 2000 ms toast appears.
				if (renderModelView.isGyroModel(model)) {
					if (mainActivity.setGyroscopeMode(true)) {
						player.setRenderModel(model);
						mainActivity.registerSensor();
					} else {
						renderModelView.setModel(player.getRenderModel());
						showToast(appContext, getResources().getString(com.seldefen.network.R.string.No_Support), 2000);
					}
				} else {
					// Every other model turns the gyroscope off and stops the sensor.
					player.setRenderModel(model);
					mainActivity.setGyroscopeMode(false);
					mainActivity.unregisterSensor();
				}
			}
		});
		renderModelView.setFocusable(true);
		renderModelView.setFocusableInTouchMode(true);
		renderModelView.setOnKeyListener(keyListener);
		rootLayout.addView(renderModelView);
	}

	/**
	 * Builds the selector first, because setFishEyeVisible dereferences it, and then flips its
	 * visibility.
	 */
	private void onFishEyeClicked() {
		BurialPointUtil.getInstance().sendClickEventLiveIPCFishEyeMode(getConfigurationState());
		if (renderModelView == null)
			buildRenderModelView();
		setFishEyeVisible(renderModelView.getVisibility() == View.INVISIBLE);
	}

	/**
	 * Requires playerManager, the selected player and renderModelView to be non-null. In
	 * landscape, showing the selector narrows the player area by panelWidth and hiding it restores
	 * the full width; both cases pause and refresh the players.
	 */
	private void setFishEyeVisible(boolean visible) {
		VideoView player = playerManager.getSelectedPlayer();
		if (visible) {
			renderModelView.setVisibility(View.VISIBLE);
			renderModelView.bringToFront();
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				hideControls();
				playerManager.pauseAll();
				layoutView(playerManager, ScreenMetrics.screenWidth
						- panelWidth, ScreenMetrics.screenHeight, 0,
						0);

				playerManager.refreshPlayers(true);
				hideVideoButtons(false);
			}
			player.setTouchState(true);
			if(player.getAutoCruise()){
				player.startCruise();
			}
			// Render model 5 turns the gyroscope and sensor back on when the selector reopens.
			if (mainActivity != null && player.getRenderModel() == 5) {
				mainActivity.setGyroscopeMode(true);
				mainActivity.registerSensor();
			}
		} else {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				hideControls();
				playerManager.pauseAll();
				layoutView(playerManager, ScreenMetrics.screenWidth,
						ScreenMetrics.screenHeight, 0, 0);

				playerManager.refreshPlayers(true);
				hideVideoButtons(false);
			}
			MainViewActivity activity = mainActivity;
			renderModelView.setVisibility(View.INVISIBLE);
			fishEyeIcon.setBackgroundResource(com.seldefen.network.R.drawable.fish_eye_normal_with_shadow);
			player.resetRenderView();
			player.stopCruise();
			player.setTouchState(false);
		}
		// The selector always ends up showing the selected player's model and cruise flag.
		renderModelView.setModel(player.getRenderModel());
		renderModelView.setAutoCruise(player.getAutoCruise());
	}

	/**
	 * Handles fish-eye players on serverIp, or on any server when anyServer is set. A player still
	 * at model 0 gets model 1 with auto cruise, and the selector mirrors that only for the
	 * selected player. An already-set selected player takes the selector's model instead. Message
	 * 65557 is posted even when no player matched.
	 */
	private void updateRenderModels(String serverIp, boolean anyServer) {
		if (playerManager == null || serverIp == null)
			return;
		boolean single = playerManager.isSingleMode();
		int count = single ? 1 : playerManager.getPlayerCount();
		for (int i = 0; i < count; i++) {
			VideoView player = playerManager.getPlayer(i);
			if (single) player = playerManager.getSelectedPlayer();
			if (player != null && player.getServerClient() != null
					&& player.getServerClient().isFishEyeChannel(player.getPlayerIndex())
					&& (anyServer || player.getServerAddress().equals(serverIp))) {
				if (player.getRenderModel() == 0) {
					player.setRenderModel(1);
					player.setAutoCruise(true);
					if (renderModelView != null 
							&& player.getSelectState()) {
						renderModelView.setModel(1);
						renderModelView.setAutoCruise(true);
					}
				} else {
					if (player.getSelectState() && renderModelView != null) {
						player.setRenderModel(renderModelView.getModel());
						player.setAutoCruise(renderModelView.getCruised());
					}
				}
				if (player.isZoomed()) {
					player.resetZoom();
					player.refreshFrame();
				}
			}
		}
		uiHandler.sendEmptyMessage(65557);
	}

	@Override
	public void onTransformChanged(float[] transform) {
		if (playerManager == null)
			return;
		VideoView player = playerManager.getSelectedPlayer();
		if (player == null)
			return;
		player.setTransform(transform);
	}

	/**
	 * Puts every player back to model 0, with auto cruise flagged but stopped, and resets the
	 * selector to model 1. The next updateRenderModels call then assigns model 1 again.
	 */
	public void resetRenderModels() {
		if (playerManager == null)
			return;
		for (int i = 0; i < playerManager.getPlayerCount(); i++) {
			VideoView player = playerManager.getPlayer(i);
			if (player != null) {
				player.setRenderModel(0);
				player.setAutoCruise(true);
				player.stopCruise();
			}
		}
		if (renderModelView != null) {
			renderModelView.setModel(1);
			renderModelView.setAutoCruise(true);
		}
	}

	/**
	 * Work runs inside a post to uiHandler. A matching player has its stream reopened when refresh
	 * is true; otherwise its stream is closed, audio and recording are stopped, its image is
	 * cleared and the menu is shown. The channel is compared directly with the player index.
	 */
	private void updatePlayerStreams(final boolean refresh,
			final String addr, final int channel) {
		if (playerManager == null)
			return;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				int count = playerManager.getPlayerCount();
				boolean single = playerManager.isSingleMode();
				if (single) count = 1;
				for (int i = 0; i < count; i++) {
					VideoView player = playerManager.getPlayer(i);
					if (single) player = playerManager.getSelectedPlayer();
					if (player == null
							|| player.getServerClient() == null
							|| !player.getServerAddress().equals(addr)
							|| player.getPlayerIndex() != channel)
						continue;
					if (refresh) {
						reopenStream(player.getServerClient(), player, channel);
					} else {
						closeStream(player, player.getServerClient(), channel,
								true);
						player.stopAudio();
						player.stopRecord();
						player.clearImage();
						setMenuVisible(true);
					}
				}
			}
		});
	}

	@Override
	public boolean isOverlayVisible() {
		return activeOverlay != null
				&& activeOverlay.getVisibility() == View.VISIBLE;
	}



	/**
	 * Requires playerManager to be non-null and does nothing while ClientLimitManager is limited.
	 * tipShown is set and saved before the tip shows, so each device's tip appears once. When
	 * channelSelector is null the flag stays unset so a later call can still show it.
	 */
	private void refreshDeviceState() {
		if (ClientLimitManager.INSTANCE.isLimited())
			return;
		int count = playerManager.getPlayerCount();
		for (int i = 0; i < count; i++) {
			VideoView player = playerManager.getPlayer(i);
			if (player != null && player.getServerAddress() != null) {
				DeviceInfo dev = ScreenMetrics.deviceStore
						.findDevice(player.getServerAddress(), true);
				if (dev != null && !dev.tipShown) {
					// Update device state.
					if (channelSelector != null) {
						dev.tipShown = true;
						ScreenMetrics.deviceStore
								.saveDevice(dev);
						channelSelector.showDeviceTip(dev.name);
					}
				}
			}
		}
	}

	/**
	 * Only request codes 20482 and 20483 reach dialogView, and only when it exists.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if ((requestCode == 20482 || requestCode == 20483)
				&& dialogView != null) {
			dialogView.onActivityResult(requestCode, resultCode, data);
		}
	}

}
