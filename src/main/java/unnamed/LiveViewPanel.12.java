/*
 * Builds and drives a live-view panel: it reacts when a video session is ready, and it manages an
 * overlay for picking the frame rate and bitrate of the selected video window.
 * setupResolutionControls reads the selected window's CaptureConfigPacket and turns it into option
 * lists. On its first call it also creates the overlay views under extraLayout; on later calls it
 * only refreshes their values. layoutPanels repositions the same views for landscape or portrait.
 * Tapping Apply packs a PacketInfo header and a new CaptureConfigPacket into one buffer, sends it
 * through the window's ServerClient, and stores the chosen values back on the window through the
 * shared currentVideoParam.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;
import com.beldevo.skin.DropView;
import com.beldevo.skin.SelectImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Implements many callback interfaces, but only the session-ready callback is handled by the code
 * below; the overlay views are created lazily and kept in fields for reuse.
 */
@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener, VideoCallback,
		LiveViewCallback, PlaybackPanel.PlaybackListener, ChannelCallback, ServerListViewLayout.ServerListCallback,
		DeviceCallback, ChannelCallback2, ControlCallback {
	/**
	 * Panel sizes in pixels: panelWidth is the landscape overlay width, and panelHeight and
	 * bottomBarHeight place the portrait overlay above the bottom bar.
	 */
	private int bottomBarHeight;
	private int panelWidth;
	private int panelHeight;
	private SelectImageView landEyeButton;
	private SelectImageView hardwareIcon;
	private SelectImageView landColorButton;
	private SelectImageView audioIcon;
	private EncodeParamLayout encodeParamLayout;
	private BaseView videoEncodeParamLayout;
	final int actionCapture;
	final int actionAlarm;
	final int actionPlayback;
	final int actionSnapshot;
	final int actionTalk;
	final int actionRecord;
	final int screenWidth;
	final int actionPtz;
	final int actionMore;
	final int actionSound;
	final int actionColor;
	final int actionEffect;
	/**
	 * Height of one option row in portrait; the portrait layout reserves four rows of this height
	 * inside panelHeight.
	 */
	private int rowHeight;
	private int menuBarHeight;
	AbsoluteLayout rootLayout;
	private DeviceInfo currentDevice;
	float[][] matrix;
	Timer refreshTimer;
	CaptureConfigPacket liveConfig;
	final int actionSettings;
	private TextView labelRecordResolution;
	private TextView labelResolutionValue;
	private TextView labelFps;
	private TextView labelBitrate;
	private TextView labelApply;
	private TextView labelApplyHighlight;
	private Context appContext;
	private AudioControl audioControl;
	private int currentRateIndex;
	final int actionFullScreen;
	final int actionSplit;
	private PlayerManager playerManager;
	private AbsoluteLayout operationView;
	private AbsoluteLayout extraLayout;
	private AbsoluteLayout optionsContainer;
	private AbsoluteLayout optionsScroll;
	ArrayList<CaptureEntry> alarmList;
	private OverlayPanel overlayPanel;
	private GestureHandler gestureHandler;
	ServerClient client;
	private ServerListViewLayout channelSelector;
	Handler uiHandler;
	/**
	 * Dropdowns whose selected ids are read back as the frame rate and the bitrate when Apply is
	 * tapped.
	 */
	private DropView dropFrameRate;
	private DropView dropBitrate;
	/**
	 * Config snapshot taken from the selected window in setupResolutionControls; the Apply handler
	 * copies from it and writes the chosen values back into it.
	 */
	private CaptureConfigPacket currentVideoParam;

	/**
	 * Posts message 0x401 to the UI handler, so the work runs on the handler's thread whenever
	 * this runnable is scheduled.
	 */
	public class DelayedMessage1025Task implements Runnable {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(0x401);
		}
	}

	/**
	 * Posts message 0x3fe to the UI handler from wherever this runnable is run.
	 */
	public class ClearTask implements Runnable {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(0x3fe);
		}
	}




	@Override
	public void onSessionReady(VideoView videoView) {
		if (videoView == null)
			return;
		Message msg = uiHandler.obtainMessage();
		msg.obj = currentRateIndex;
		msg.what = 0x900c;

		uiHandler.sendMessage(msg);
		if (channelSelector != null && playerManager != null) {
			hideSecondaryDialog();
			// In split mode 1 with a known device, each toggle reapplies its own current state so
			// its look is redrawn; in any other mode all toggles go back to their reset state.
			if (playerManager.getSplitMode() == 1 && currentDevice != null) {
				if (audioControl != null)
					audioControl.setState(audioControl.getState());
				if (landEyeButton != null)
					landEyeButton.setState(landEyeButton.getState());
				if (landColorButton != null)
					landColorButton.setState(landColorButton.getState());
				if (audioIcon != null)
					audioIcon.setState(audioIcon.getState());
				if (hardwareIcon != null)
					hardwareIcon.setState(hardwareIcon.getState());
			} else {
				if (landEyeButton != null)
					landEyeButton.resetState();
				if (landColorButton != null)
					landColorButton.resetState();
				if (audioIcon != null)
					audioIcon.resetState();
				if (hardwareIcon != null)
					hardwareIcon.resetState();
			}
		}
		// The per-window view state is refreshed only while the operation view is on screen.
		if (operationView != null && operationView.getVisibility() == View.VISIBLE)
			updateViewState(videoView);
		updateServerState(videoView.getServerAddress(), true);
		clearVideoEncodeInfo();
	}

	/**
	 * Scales every size against a reference screen of 640 by 1136. Landscape uses a right-hand
	 * panel of width panelWidth and full screen height; portrait uses a full-width panel sitting
	 * above the bottom bar.
	 */
	public void layoutPanels(boolean isLandscape) {
		if (isLandscape) {
			int border = 20 * ScreenMetrics.screenHeight / 640;

			int w = panelWidth;
			int h = ScreenMetrics.screenHeight;
			int rowH = 98 * ScreenMetrics.screenWidth / 1136;

			// Example: screenHeight 720 gives border 20*720/640 = 22, and panelWidth 400 leaves
			// 334 for text, so labels get 334*2/5 = 133 and controls get 334*3/5 = 200.
			int labelWidth = (w - 3 * border) * 2 / 5;
			int controlWidth = (w - 3 * border) * 3 / 5;
			// Integer division runs first, so the margin 15*720/640 = 16 is doubled to 32 and
			// taken off the row height, leaving 16 above and below the dropdown.
			int dropH = (rowH - 15 * ScreenMetrics.screenHeight / 640 * 2);

			int bottomHeight = 98 * ScreenMetrics.screenWidth / 1136;

			// If the views don't exist yet, this call creates them. In landscape that creation
			// already runs a nested layoutPanels(true), whose own setupResolutionControls call
			// only refreshes values, so there is no endless loop.
			setupResolutionControls();
			placeView(extraLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			placeView(optionsScroll, w, ScreenMetrics.screenHeight, ScreenMetrics.screenWidth - w, 0);
			placeView(optionsContainer, w, ScreenMetrics.screenHeight, 0, 0);
			// Alpha 230 of 255 makes the landscape panel slightly see-through; portrait sets 255,
			// fully opaque.
			optionsContainer.getBackground().setAlpha(230);

			placeView(labelRecordResolution, labelWidth, rowH, border, 0);
			placeView(labelResolutionValue, controlWidth, rowH, w - controlWidth - border, 0);

			placeView(labelFps, labelWidth, rowH, border, rowH + 1);
			placeView(dropFrameRate, controlWidth, dropH, w - controlWidth - border,
					rowH + 15 * ScreenMetrics.screenHeight / 640 + 1);
			dropFrameRate.relayoutList(controlWidth);
			dropFrameRate.setDirection(3);

			placeView(labelBitrate, labelWidth, rowH, border, (rowH + 1) * 2);
			placeView(dropBitrate, controlWidth, dropH, w - controlWidth - border,
					(rowH + 1) * 2 + 15 * ScreenMetrics.screenHeight / 640);
			dropBitrate.relayoutList(controlWidth);
			dropBitrate.setDirection(3);

			placeView(labelApply, w, bottomHeight, 0, h - bottomHeight);
			placeView(labelApplyHighlight, w, bottomHeight, 0, h - bottomHeight);
			labelApplyHighlight.getBackground().setAlpha(230);

			// The last four children are the separator lines that setupResolutionControls adds
			// last, three between rows and one above Apply, so this lookup depends on that order
			// of addition.
			int cntForSetVisibility = optionsContainer.getChildCount();
			View v = optionsContainer.getChildAt(cntForSetVisibility - 4);
			placeView(v, w - border * 2, 1, border, rowH);
			v = optionsContainer.getChildAt(cntForSetVisibility - 3);
			placeView(v, w - border * 2, 1, border, rowH * 2 + 1);
			v = optionsContainer.getChildAt(cntForSetVisibility - 2);
			placeView(v, w - border * 2, 1, border, rowH * 3 + 1 + 1);
			v = optionsContainer.getChildAt(cntForSetVisibility - 1);
			// Full-width line drawn directly above the Apply bar.
			placeView(v, w, 1, 0, (h - bottomHeight - 1));

		} else {
			int w = ScreenMetrics.screenWidth;
			// Height left after four rows, a fifth of which becomes the gap above the options.
			// Example: panelHeight 500 and rowHeight 80 give 180 left, so the gap is 36.
			int totalH = panelHeight - (rowHeight * 4);
			int gap = totalH / 5;
			int optionH = panelHeight;
			int border = 20 * ScreenMetrics.screenWidth / 640;

			int labelWidth = (w - 3 * border) / 3;
			int controlWidth = (w - 3 * border) * 2 / 3;
			int dropH = (rowHeight - 10 * ScreenMetrics.screenHeight / 1136 * 2);
			int rowLableW3 = controlWidth * 4 / 5;
			int borderLabel = 5 * ScreenMetrics.screenWidth / 640;
			int bottomHeight = 98 * ScreenMetrics.screenHeight / 1136;

			setupResolutionControls();

			placeView(extraLayout, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
			// 框架
			placeView(optionsScroll, w,
					optionH + menuBarHeight + gap, 0, ScreenMetrics.screenHeight
							- bottomBarHeight - (optionH + menuBarHeight + gap));
			placeView(optionsContainer, w, optionH, 0, menuBarHeight + gap);
			optionsContainer.getBackground().setAlpha(255);

			placeView(labelRecordResolution, labelWidth, rowHeight, border, 0);
			placeView(labelResolutionValue, controlWidth, rowHeight, w - controlWidth - border, 0);

			placeView(labelFps, labelWidth, rowHeight, border, rowHeight + 1);
			placeView(dropFrameRate, controlWidth, dropH, w - controlWidth - border, rowHeight
					+ 10 * ScreenMetrics.screenHeight / 1136 + 1);
			dropFrameRate.relayoutList(controlWidth);
			dropFrameRate.setDirection(1);

			placeView(labelBitrate, labelWidth, rowHeight, border, (rowHeight + 1) * 2);
			placeView(dropBitrate, controlWidth, dropH, w - controlWidth - border,
					(rowHeight + 1) * 2 + 10 * ScreenMetrics.screenHeight / 1136);
			dropBitrate.relayoutList(controlWidth);
			dropBitrate.setDirection(1);

			placeView(labelApply, w, bottomHeight, 0,
					optionH - bottomHeight);
			placeView(labelApplyHighlight, w, bottomHeight, 0, optionH-bottomHeight);
			labelApplyHighlight.getBackground().setAlpha(255);

			int cntForSetVisibility = optionsContainer.getChildCount();
			View v = optionsContainer.getChildAt(cntForSetVisibility - 4);
			placeView(v, w - border * 2, 1, border, rowHeight);
			v = optionsContainer.getChildAt(cntForSetVisibility - 3);
			placeView(v, w - border * 2, 1, border, rowHeight * 2 + 1);
			v = optionsContainer.getChildAt(cntForSetVisibility - 2);
			placeView(v, w - border * 2, 1, border, rowHeight * 3 + 1 + 1);
			v = optionsContainer.getChildAt(cntForSetVisibility - 1);
			placeView(v, w, 1, 0, (optionH - bottomHeight - 1));

		}

	}

	/**
	 * Returns without changing anything, currentVideoParam included, when there is no player
	 * manager, no selected window or no download info.
	 */
	public void setupResolutionControls() {
		if (playerManager == null)
			return;

		VideoView videoView = playerManager.getSelectedWindow();
		if (videoView == null)
			return;
		CaptureConfigPacket downloadParam = videoView.getDownloadInfo();
		if (downloadParam == null) {
			return;
		}
		currentVideoParam = downloadParam;
		// The decode mode chooses which bitrate table is offered below.
		int decodeType = videoView.getDecodeMode();
		ArrayList<OptionItem> frameRateList = new ArrayList<OptionItem>();
		// Frame rates run from 1 to timeout, with label and value equal; for example, timeout 25
		// gives "1" to "25", and timeout 0 or less gives an empty list.
		for (int dd = 0; dd < downloadParam.timeout; dd++) {
			OptionItem option = new OptionItem();
			option.label = String.valueOf(dd + 1);
			option.value = dd + 1;
			frameRateList.add(option);
		}

		// The reserved bytes hold the resolution text, which is trimmed and upper-cased, so
		// "1280x720" becomes "1280X720".
		byte[] resolutionBuff = trimNullBytes(downloadParam.reserved);
		String resolution = (new String(resolutionBuff)).trim().toUpperCase();
		// The text after the X must be a plain integer; otherwise parseInt throws
		// NumberFormatException and setup stops there.
		int index = resolution.indexOf("X");
		if (index != -1) {
			int height = Integer.parseInt(resolution.substring(index + 1));
		}

		ArrayList<OptionItem> downloadBitrateList = new ArrayList<OptionItem>();
		// Example: slots {512, 1024, 0, 256, 0} set meet0 at the first zero, and the 256 after it
		// sets has0.
		boolean meet0 = false;
		boolean has0 = false;
		// a non-zero bitrate after a zero entry marks a second bitrate table
		for (int bitRate : downloadParam.slots) {
			if (meet0 != false) {
				if (bitRate > 0) {
					has0 = true;
				}
			}
			if (bitRate == 0) {
				meet0 = true;
			}
		}
		// With decode mode 1 and a second table present, options start at slot 6; otherwise they
		// start at slot 0. Either way the list stops at the first zero, so {256, 512, 0, ...}
		// yields only 256Kbps and 512Kbps.
		if (decodeType == 1 && has0) {
			for (int bb = 6; bb < downloadParam.slots.length; bb++) {
				if (downloadParam.slots[bb] == 0) {
					break;
				}
				OptionItem option = new OptionItem();
				option.label = String.valueOf(downloadParam.slots[bb]) + "Kbps";
				option.value = downloadParam.slots[bb];
				downloadBitrateList.add(option);
			}
		} else {
			for (int bb = 0; bb < downloadParam.slots.length; bb++) {
				if (downloadParam.slots[bb] == 0) {
					break;
				}
				OptionItem option = new OptionItem();
				option.label = String.valueOf(downloadParam.slots[bb]) + "Kbps";
				option.value = downloadParam.slots[bb];
				downloadBitrateList.add(option);
			}
		}
		// The views already exist, so only their values and selections are refreshed. pending is
		// the saved frame rate and count the saved bitrate, both written by the Apply handler.
		if (extraLayout != null) {
			labelResolutionValue.setText(resolution);
			dropFrameRate.setValues(frameRateList);
			dropFrameRate.selectById(downloadParam.pending);

			dropBitrate.setValues(downloadBitrateList);
			dropBitrate.selectById(downloadParam.count);

			return;
		}

		// First creation always uses portrait geometry; in landscape the views are relaid at the
		// end of this method.
		int w = ScreenMetrics.screenWidth;
		int totalH = panelHeight - (rowHeight * 4);
		int gap = totalH / 5;
		int optionH = panelHeight;
		int border = 20 * ScreenMetrics.screenWidth / 640;

		int labelWidth = (w - 3 * border) / 3;
		int controlWidth = (w - 3 * border) * 2 / 3;
		int dropH = (rowHeight - 10 * ScreenMetrics.screenHeight / 1136 * 2);
		int bottomHeight = 98 * ScreenMetrics.screenHeight / 1136;

		// Full-screen backdrop that starts hidden; a tap on it closes the options, unless
		// CommonUtils reports a double click.
		extraLayout = new AbsoluteLayout(getContext());
		extraLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight, 0, 0));
		extraLayout.setVisibility(View.INVISIBLE);

		rootLayout.addView(extraLayout);
		extraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isDoubleClick())
					hideOptions();
			}
		});
		optionsScroll = new BaseView(getContext());
		optionsScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(w, optionH
				+ menuBarHeight + gap, 0, ScreenMetrics.screenHeight - bottomBarHeight
				- (optionH + menuBarHeight + gap)));
		extraLayout.addView(optionsScroll);
		optionsContainer = new AbsoluteLayout(getContext());
		optionsContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(w, optionH,
				0, menuBarHeight + gap));
		optionsContainer.setBackgroundColor(0xffffffff);
		optionsScroll.addView(optionsContainer);
		optionsContainer.setOnTouchListener(blockTouchListener);

		labelRecordResolution = ScreenMetrics
				.createLabel(getContext(), 0,
						getResources().getString(
								com.seldefen.network.R.string.Configure_Record_MS_Resolution),
						0xff000000, ScreenMetrics.fontSize,
						Gravity.LEFT | Gravity.CENTER_VERTICAL, null,
						optionsContainer, new AbsoluteLayout.LayoutParams(labelWidth,
								rowHeight, border, 0));

		labelResolutionValue = ScreenMetrics.createLabel(getContext(), 0, resolution, 0xff000000,
				ScreenMetrics.fontSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null,
				optionsContainer, new AbsoluteLayout.LayoutParams(controlWidth, rowHeight, w
						- controlWidth - border, 0));

		labelFps = ScreenMetrics
				.createLabel(getContext(), 0,
						getResources().getString(
								com.seldefen.network.R.string.Configure_Record_MS_FPS),
						0xff000000, ScreenMetrics.fontSize,
						Gravity.LEFT | Gravity.CENTER_VERTICAL, null,
						optionsContainer, new AbsoluteLayout.LayoutParams(labelWidth,
								rowHeight, border, rowHeight + 1));

		dropFrameRate = new DropView(getContext());
		dropFrameRate.setLayoutParams(new AbsoluteLayout.LayoutParams(controlWidth, dropH, w
				- border - controlWidth, rowHeight + 10 * ScreenMetrics.screenHeight / 1136 + 1));
		dropFrameRate.configure(controlWidth, 1,
				com.seldefen.network.R.drawable.arrow_down, true, 2,
				getResources().getColor(com.seldefen.network.R.color.common_border_stroke), false, true);
		dropFrameRate.rebuildRadarLayout();
		dropFrameRate.setValues(frameRateList);
		dropFrameRate.selectById(downloadParam.pending);

		optionsContainer.addView(dropFrameRate);

		labelBitrate = ScreenMetrics.createLabel(getContext(), 0,
				getResources().getString(com.seldefen.network.R.string.Configure_NVMS_Record_Bitrate), 0xff000000,
				ScreenMetrics.fontSize, Gravity.LEFT | Gravity.CENTER_VERTICAL, null,
				optionsContainer, new AbsoluteLayout.LayoutParams(labelWidth, rowHeight,
						border, rowHeight * 2 + 2));

		dropBitrate = new DropView(getContext());
		dropBitrate.setLayoutParams(new AbsoluteLayout.LayoutParams(controlWidth, dropH, w
				- border - controlWidth, rowHeight * 2 + 10 * ScreenMetrics.screenHeight / 1136 + 2));
		dropBitrate.configure(controlWidth, 1,
				com.seldefen.network.R.drawable.arrow_down, true, 2,
				getResources().getColor(com.seldefen.network.R.color.common_border_stroke), false, true);
		dropBitrate.rebuildRadarLayout();
		dropBitrate.setValues(downloadBitrateList);
		dropBitrate.selectById(downloadParam.count);

		optionsContainer.addView(dropBitrate);

		// The highlight is added before the transparent Apply label so it sits underneath it and
		// shows through only while the label is pressed.
		labelApplyHighlight = createColorBlock(getContext(), optionsContainer, "", w, bottomHeight, 0, optionH-bottomHeight, 1);
		labelApplyHighlight.setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_click_solid));
		labelApplyHighlight.setVisibility(View.INVISIBLE);
		labelApply = ScreenMetrics.createLabel(getContext(), 0,
				getResources().getString(com.seldefen.network.R.string.LiveView_Apply), 0xff000000, ScreenMetrics.fontSize,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, null,
				optionsContainer, new AbsoluteLayout.LayoutParams(w, bottomHeight, 0,
						optionH - bottomHeight));
		labelApply.setBackgroundColor(Color.TRANSPARENT);

		// These four separators must stay the last children added to optionsContainer, because
		// layoutPanels finds them by counting back from the end.
		createColorBlock(getContext(), optionsContainer, "", w - border*2, 1,
				border, rowHeight, 1).setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
		createColorBlock(getContext(), optionsContainer, "", w - border*2, 1,
				border, rowHeight*2 + 1, 1).setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
		createColorBlock(getContext(), optionsContainer, "", w - border*2, 1,
				border, rowHeight*3 + 1 + 1, 1).setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
		createColorBlock(getContext(), optionsContainer, "", w, 1,
				0, (optionH - bottomHeight - 1), 1).setBackgroundColor(getResources().getColor(com.seldefen.network.R.color.common_line));
		
		// Returns false so the event is not consumed and the click listener below still fires.
		labelApply.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            	case MotionEvent.ACTION_DOWN:
		    			labelApplyHighlight.setVisibility(View.VISIBLE);
	            		break;
	            	case MotionEvent.ACTION_UP:
	            	case MotionEvent.ACTION_CANCEL: {
		    			labelApplyHighlight.setVisibility(View.INVISIBLE);
	                    break;
	            	}
				}
				return false;
			}
		});
		// Closes the options first, then sends the chosen frame rate and bitrate for the selected
		// window, if there is one.
		labelApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOptions();
				
				if(playerManager == null){
					return;
				}
				playerManager.resetSelectedScale();
				int frameRate = dropFrameRate.getSelectedId();
				int bitrate = dropBitrate.getSelectedId();

				VideoView windowView = playerManager.getSelectedWindow();

				if (windowView != null) {
					
					int windowNum = windowView.getPlayerIndex();
					ServerClient client = windowView.getServerClient();
					PacketInfo hint = new PacketInfo();
					// The header uses a zero-based channel taken from the one-based player index,
					// and carries the payload size as its sequence.
					hint.sessionId = windowNum - 1;
					hint.sequence = CaptureConfigPacket.size();

					byte[] buffer = null;
					if (client != null) {
						try {
							// The new packet copies index, resolution text and slots from the
							// snapshot, then puts the chosen bitrate in slot 0 and the chosen
							// frame rate in timeout.
							CaptureConfigPacket param = new CaptureConfigPacket();
							param.index = currentVideoParam.index;

							System.arraycopy(currentVideoParam.reserved, 0,
									param.reserved, 0, param.reserved.length);
							System.arraycopy(currentVideoParam.slots, 0,
									param.slots, 0, param.slots.length);
							param.slots[0] = bitrate;
							param.timeout = frameRate;
							param.interval = 1;
							// A flags value of 0 is sent as 1; any other value is kept.
							param.flags = currentVideoParam.flags == 0 ? 1
									: currentVideoParam.flags;
							param.mode = currentVideoParam.mode;
							// The buffer is the header bytes followed by the config bytes, with
							// lengths from PacketInfo.getSize() and CaptureConfigPacket.size().
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							DataOutputStream ds = new DataOutputStream(bos);
							ds.write(hint.toBytes(), 0, PacketInfo.getSize());
							ds.write(param.toBytes(), 0,
									CaptureConfigPacket.size());
							buffer = bos.toByteArray();

							client.sendCommand((long) (windowNum - 1), buffer);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Stored even when the window has no client, so the next
					// setupResolutionControls call preselects these values.
					currentVideoParam.pending = frameRate;
                    currentVideoParam.count = bitrate;
					windowView.setDownloadInfo(currentVideoParam, false);
				}
			}
		});
		// The views were just built with portrait sizes, so a landscape screen needs an immediate
		// relayout.
		if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutPanels(true);
		}
	}
}
