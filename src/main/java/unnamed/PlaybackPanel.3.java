/*
 * Drives a playback screen: it receives callbacks from playback sources, the server list, devices,
 * the calendar and controls, and applies every visible change through `handler`, whose message
 * codes `handleMessage` dispatches. Record and event lists from a server are turned into segments
 * measured from the start of the day. These go to the matching player window and, when that window
 * is selected, are posted as code 4871 so the timeline in `menuHost` updates. A play command is
 * then sent from an offset within the day. The alarm-output popup is built by `initPopup` and
 * opened or closed by `togglePopup`; state such as `dragging`, `splitDateLine` and `lastEventType`
 * is shared across these paths.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView
	implements PlaybackSource.PlaybackListener, PlaybackCallback, ChannelCallback, ServerListView.ServerListCallback,
			   DeviceCallback, CalendarCallback, ControlCallback
{
	// inserted between the date and the time in the clock text
	private static String separator = " ";
	AlarmOutView playbackHelper;
	private boolean recording;
	private int bottomBarHeight2;
	private CaptureBitmapControl bigImgCallback;
	private CaptureOverlay captureController;
	private boolean started = false;
	private final int layoutType;
	private boolean active;
	private ReentrantLock listLock;
	private ArrayList<ChannelSlot> channelSlots;
	private ReentrantLock slotLock;
	private BaseView anchorView;
	private PlaybackView playbackController;
	private BaseView topPanel;
	private ServerListView channelSelector;
	private BaseView overlayView2;
	private BaseView sidePanel;
	private BaseView bottomBar;
	private BaseView popupPanel;
	private BaseView alarmPanel;
	private boolean dragging;
	private boolean splitDateLine;
	private int screenWidth;
	private int screenHeight;
	private int offsetX;
	private int topOffset2;
	private int panelWidth;
	private int panelHeight;
	private Handler handler;
	private Timer refreshTimer;
	private TimerTask refreshTask;
	private Button captureButton;
	private ToolbarView menuHost;
	private CalendarWidget calendar;
	private TextView clockText;
	private PlaybackOperationView operationView;
	private TextView hardwareFailedLabel1;
	private TextView hardwareFailedLabel2;
	private int pageIndex;
	private int lastEventType;
	private boolean captureFinished;
	private Gallery gallery;
	private ThumbnailAdapter galleryAdapter;
	private ArrayList<PlaybackPanel.FrameInfo> frameList;
	ArrayList<CaptureEntry> alarmList;
	private int eventType;
	private PlaybackControl cloudDialog;
	private BaseView alarmIcon;
	private TextView errorText;
	private PopupWindow filterPopup;

	/**
	 * Posts code 5377 so that `hideSidePanel(true)` runs on the handler's thread rather than the
	 * caller's, for example when run from a timer.
	 */
	public class MessageRunnable implements Runnable {
		@Override
		public void run() {
			PlaybackPanel.this.handler.sendEmptyMessage(5377);
		}
	}

	/**
	 * Mutable record for one captured frame; every field starts at zero or null, so readers must
	 * check `bitmap` and `data` before use.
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
	 * Pairs a name with a channel index; a new slot has an empty name and index -1.
	 */
	class ChannelSlot {
		public String name;
		public int channelIndex;

		public ChannelSlot() {
			this.name = "";
			this.channelIndex = -1;
		}
	}

	/**
	 * Central dispatcher for `handler`: each `msg.what` code selects one UI update, and a null
	 * message is ignored. Codes 4864, 4865, 4873, 4881 and 4883, and any unknown code, do nothing.
	 */
	private void handleMessage(Message msg)
	{
		if (msg == null) {
			return;
		}

		switch (msg.what) {
		case 4864:
		case 4865: {
			break;
		}
		// Tears down the window bound to channel `arg1` of device `obj`; if no such window exists
		// the message has no effect.
		case 4867: {
			String devName = (String) msg.obj;
			int channelIndex = msg.arg1;
			if (this.playbackController == null) {
				break;
			}

			// The false argument is passed through to `findWindowByServer` as given.
			VideoView playerView = this.playbackController.findWindowByServer(channelIndex, devName, false);
			if (playerView == null) {
				break;
			}

			// For the selected window the timeline is cleared and the cursor is reset to the
			// current date. Example: a current date 3600 s after the start date gives progress
			// 3600.
			if (playerView.getSelectState() && this.menuHost != null) {
				this.menuHost.setPlaybackTime(new ArrayList<PlaybackSegment>());
				this.menuHost.setProgress(this.menuHost.getCurrentDate().getTime() / 1000L
						- this.menuHost.getStartDate().getTime() / 1000L);

				if (this.clockText != null) {
					String timeText = this.menuHost.formatTime(this.menuHost.getProgress());
					// When not dragging and `splitDateLine` is set, the text is split at its first
					// space and rejoined with `separator`, so "A B" becomes "A" + separator + "B";
					// otherwise it is shown unchanged.
					String shownText = !this.dragging && this.splitDateLine
							? timeText.substring(0, timeText.indexOf(" ")) + separator
							+ timeText.substring(timeText.indexOf(" ") + 1) : timeText;
					this.clockText.setText(shownText);
				}
			}

			// Each stop step runs whether or not the window is selected, so an unselected window
			// is also left idle and showing its no-data state.
			playerView.setPlayback(false);
			playerView.setPlaybackInfos(new ArrayList<PlaybackSegment>());
			playerView.stopDecodeThread();
			playerView.stopHardware();
			playerView.hideAlertIcon();
			playerView.setActive(false);
			playerView.setCanPtzShow(false);
			playerView.setCanColorShow(false);
			playerView.showNoData();
			playerView.cancelNoDataTimer();
			playerView.setPlayTime(0L);

			// Only the selected window drives the shared controls, so only it triggers a state
			// refresh.
			if (playerView.getSelectState()) {
				updatePlayerState(playerView);
			}

			if (this.channelSelector != null) {
				channelSelector.refreshChannelViews(false, getSelectChannelIndex());
			}
		}
		break;
		// A finished capture arrives as "path/&&/name": for "a/&&/b" the path is "a" and the name
		// is "b". A null `obj` still re-enables the controls but skips the callback.
		case 4868: {
			captureFinished = true;

			String devName = (String) msg.obj;
			String capturePath = "";
			if (devName != null) {
				capturePath = devName.split("/&&/")[0];
				String captureName = devName.split("/&&/")[1];
				if (this.bigImgCallback != null) {
					bigImgCallback.onCaptureFinished(capturePath, captureName);
				}
			}

			// The capture button is only restored here while `dragging` is set.
			if (this.dragging && this.captureButton != null) {
				this.captureButton.setEnabled(true);
				this.captureButton.setBackgroundResource(R.drawable.capturewhite);
			}

			if (this.captureController != null) {
				this.captureController.setState(1, false);
			}

			updatePlayerState(this.playbackController.getSelectedWindow());

			Logger.log(capturePath);
		}
		break;
		case 4869:
			hideOverlay();
		break;
		case 4870:
			hideControls();
		break;
		// Segments posted by the segment builders below; they are applied to the timeline on this
		// thread.
		case 4871: {
			ArrayList segments = (ArrayList) msg.obj;
			if (this.menuHost != null) {
				this.menuHost.setPlaybackTime(segments);
			}
			if (this.playbackController != null) {
				updatePlayerState(this.playbackController.getSelectedWindow());
			}
		}
		break;
		// Moves the timeline cursor to `arg1` and redraws the clock text with the same split rule
		// as code 4867.
		case 4872: {
			int progress = msg.arg1;
			if (this.menuHost == null) {
				break;
			}
			playbackController.getSelectedWindow();
			menuHost.setProgress(progress);
			if (clockText != null) {
				String timeText = menuHost.formatTime(menuHost.getProgress());
				String shownText = !dragging && splitDateLine
						? timeText.substring(0, timeText.indexOf(" ")) + separator + timeText.substring(timeText.indexOf(" ") + 1)
						: timeText;
				clockText.setText(shownText);
			}
		}
		break;
		case 4873:
		case 4881:
		case 4883: {
			break;
		}
		case 4874:
			stopPlaybackUi();
		break;
		case 4875:
			showToast(getContext(), getResources().getString(R.string.No_Use_Tip11));
		break;
		// Filters the channel list by the calendar's date, formatted as "yyyy-MM-dd".
		case 4876: {
			VideoView playerView = (VideoView) msg.obj;
			if (playerView == null || !playerView.getSelectState()) {
				break;
			}
			if (this.operationView != null) {
				this.operationView.setAudioState(0);
			}
			if (this.captureController != null) {
				this.captureController.setState(2, false);
			}
		}
		break;
		case 4877:
			hideSidePanel(false);
		break;
		case 4878: {
			if (this.channelSelector != null) {
				Date date = calendar.getDate();
				String dateText = ScreenMetrics.getDateFormat("yyyy-MM-dd").format(date);
				this.channelSelector.setChannelFilter(dateText);
			}
		}
		break;
		// Restores the theme background on both hardware labels; code 4880 sets the failed
		// background instead.
		case 4879: {
			if (dragging && bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
				resetBannerPosition();
			}

			if (hardwareFailedLabel2 != null) {
				hardwareFailedLabel2
					.setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
			}

			if (hardwareFailedLabel1 != null) {
				hardwareFailedLabel1
					.setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
			}
		}
		break;
		case 4880: {
			if (this.hardwareFailedLabel2 != null) {
				this.hardwareFailedLabel2
					.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
			}
			if (this.hardwareFailedLabel1 != null) {
				this.hardwareFailedLabel1
					.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
			}
		}
		break;
		case 4882:
			resetPlayback();
		break;
		case 4884: {
			if (this.operationView != null) {
				this.operationView.setAudioState(0);
			}
			if (this.captureController != null) {
				this.captureController.setState(2, false);
			}
		}
		break;
		// Stops decoding, clears queued frames and sets device mode 4615 on the window in `obj`;
		// the controls refresh only if that window is selected.
		case 4885: {
			VideoView playerView = (VideoView) msg.obj;
			if (playerView == null) {
				break;
			}
			playerView.stopDecodeThread();
			playerView.clearDecodeQueue();
			playerView.endMoveAnimation();
			playerView.setDeviceMode(4615);
			if (playerView.getSelectState()) {
				updatePlayerState(playerView);
			}
		}
		break;
		case 4886: {
			VideoView playerView = (VideoView) msg.obj;
			if (playerView == null || !playerView.getSelectState()) {
				break;
			}
			updatePlayerState(playerView);
		}
		break;
		// `obj` must be a Boolean, because the cast and unboxing run without a check.
		case 4887:
			setCutState(((Boolean) msg.obj).booleanValue());
			updateAnchorView(anchorView);
		break;
		// Unlike code 4872, this takes a Float progress from `obj` and does not touch the clock
		// text.
		case 4888:
			menuHost.setProgress((Float) msg.obj);
		break;
		case 4889:
			restoreLayout();
		break;
		case 4890:
			updatePlayerState(this.playbackController.getSelectedWindow());
		break;
		// Sent by `applyEventSegments` when a window lacks its chosen event type. The window is
		// reset to no data, and if it is selected the cursor returns to the current date.
		case 4891: {
			VideoView playerView = (VideoView) msg.obj;
			playerView.setPlayBackState(false);
			playerView.setDeviceMode(4615);
			playerView.showNoData();
			updatePlayerState(playerView);

			if (playerView.getSelectState() && menuHost != null) {
				menuHost.setProgress(menuHost.getCurrentDate().getTime() / 1000L
						- menuHost.getStartDate().getTime() / 1000L);
				if (clockText != null) {
					String timeText = menuHost.formatTime(menuHost.getProgress());
					String shownText = !this.dragging && this.splitDateLine
							? timeText.substring(0, timeText.indexOf(" ")) + separator
							+ timeText.substring(timeText.indexOf(" ") + 1) : timeText;
					clockText.setText(shownText);
				}
			}
		}
		break;
		// Opens the alarm thumbnail strip only when `alarmPanel` exists. It first closes the
		// calendar so the two do not overlap, then selects thumbnail `arg1` in both the gallery
		// and its adapter.
		case 4892: {
			if (alarmPanel != null) {
				if (galleryAdapter != null) {
					galleryAdapter.replaceThumbnails(frameList);
				}

				if (this.calendar != null && calendar.isShowing()) {
					calendar.dismiss();
				}

				if (alarmPanel.getVisibility() == View.INVISIBLE) {
					alarmPanel.setVisibility(View.VISIBLE);
					alarmPanel.bringToFront();
				}

				alarmIcon.setVisibility(View.INVISIBLE);
				errorText.setVisibility(View.INVISIBLE);

				int selection = msg.arg1;
				gallery.setSelection(selection);
				if (this.galleryAdapter != null) {
					galleryAdapter.setSelectedIndex(selection);
				}

				PlaybackControl dialog = this.cloudDialog;
			}
		}
		break;
		case 4893: {
			if (galleryAdapter != null) {
				galleryAdapter.replaceThumbnails(frameList);
			}
		}
		break;
		case 5377: {
			this.hideSidePanel(true);
		}
		break;
		// Closes the alarm-output panel but refreshes it with `alarmList` so its content stays
		// current.
		case 5378: {
			playbackHelper.setPanelVisible(false);
			playbackHelper.refresh(this.alarmList);
		}
		break;
		case 5379: {
			if (galleryAdapter != null) {
				galleryAdapter.updateThumbnails((ArrayList) msg.obj);
			}
		}
		break;
		case 5380: {
			hideChannel((String) msg.obj, msg.arg1);
		}
		break;
		case 5381: {
			closeChannel((String) msg.obj, msg.arg1);
		}
		break;
		// Resets the capture control state and, if a recording was flagged, clears the flag and
		// tells the user it stopped.
		case 5124: {
			if (this.captureController != null) {
				this.captureController.setState(2, false);
			}
			if (recording) {
				recording = false;
				showToast(getContext(), getResources().getString(R.string.LiveView_Record_Stop_Tips));
			}
		}
		break;
		case 5634:
			refreshDeviceList();
		break;
		default:
		{

		}
		}
	}

	/**
	 * Builds the alarm-output view and its popup once each; later calls reuse them. This must run
	 * before `togglePopup`, which uses `filterPopup` without a null check.
	 */
	void initPopup() {
		int width = screenWidth;
		// Height is the screen height minus the top offset and the bottom bar, so the popup fits
		// between them.
		int height = screenHeight - topOffset2 - bottomBarHeight2;

		if (playbackHelper == null) {
			playbackHelper = new AlarmOutView(getContext());
			playbackHelper.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
			playbackHelper.setBackgroundColor(getResources().getColor(R.color.common_background_single));
			playbackHelper.setOnTouchListener(touchListener);
			playbackHelper.init(width, height, null);
			// Only switch changes are forwarded, as an alarm-output status; the other listener
			// callbacks do nothing.
			playbackHelper.setListener(
				new AlarmOutView.AlarmOutListener() {

					@Override
					public void onSwitchChanged(String status) {
						PlaybackPanel.this.sendAlarmOutStatus(status);
					}

					@Override
					public void onClearClicked(int triggerIndex) {
					}

					@Override
					public void onTriggerClicked(int triggerIndex) {
					}

					@Override
					public void onNameChanged(String status) {
					}

					@Override
					public void onEditStarted(String status) {
					}
				}
			);
		}

		if (this.filterPopup == null) {
			this.filterPopup = new PopupWindow(this.playbackHelper);
			this.filterPopup.setWidth(width);
			this.filterPopup.setHeight(height);
			// A non-null background drawable is what lets an Android `PopupWindow` react to
			// outside touches, so the outside-touchable setting takes effect.
			this.filterPopup.setBackgroundDrawable(new BitmapDrawable());
			this.filterPopup.setOutsideTouchable(true);
			this.filterPopup.setFocusable(true);
		}
	}

	/**
	 * Closes the popup if it is showing, clearing the panel with an empty list first; otherwise it
	 * hides the controls, cancels auto-hide, shows the popup and fills it with `list`.
	 */
	private void togglePopup(ArrayList<CaptureEntry> list) {
		if (this.filterPopup.isShowing()) {
			if (this.playbackHelper != null) {
				this.playbackHelper.setPanelVisible(false);
				this.playbackHelper.refresh(new ArrayList<CaptureEntry>());
			}

			filterPopup.dismiss();
		} else {
			hideControls();
			cancelAutoHide();

			// In landscape the popup sits at the right edge at x = displayWidth minus
			// `dropOffsetRatio` × `screenHeight`; in portrait it drops below the playback view.
			if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int popupX = ScreenMetrics.displayWidth - (int) (LayoutConfig.dropOffsetRatio * screenHeight);
				filterPopup.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, popupX, 0);
			}
			else {
				filterPopup.showAsDropDown(this.playbackController);
			}

			this.playbackHelper.setPanelVisible(true);
			this.playbackHelper.refresh(list);
		}
	}

	/**
	 * Prepares one window for playback of channel `playEntry` on `server`. Any missing input,
	 * calendar date or device entry ends the call silently before the window is changed.
	 */
	private void setupPlayer(VideoView playWnd, ServerClient server, int playEntry) {
		if (playWnd == null) {
			return;
		}

		if (playbackController == null) {
			return;
		}

		if (server == null) {
			return;
		}

		if (this.calendar == null)
			return;

		Date calDate = this.calendar.getDate();
		if (calDate == null)
			return;

		// Calendar date in whole seconds; it is handed to `setStreamType`.
		int nowSeconds = (int)(calDate.getTime() / 1000L);

		DeviceInfo deviceInfo = ScreenMetrics.deviceTable.findDevice(server);
		if (deviceInfo == null) {
			return;
		}

		// The panel's chosen event type applies only when `useRealTime` is set; otherwise -1 is
		// used. The menu mirrors it only for the selected window.
		int eventType;
		if (ScreenMetrics.useRealTime) {
			eventType = this.eventType;
		} else {
			eventType = -1;
		}

		playWnd.setEventType(eventType);
		if (playWnd.getSelectState()) {
			this.menuHost.setEventType(eventType);
		}

		playWnd.setMoveDirectionType(5120);
		playWnd.setCanColorShow(false);
		playWnd.setCanPtzShow(false);
		playWnd.setStreamEnabled(false);
		playWnd.showAlertIcon();

		playWnd.setActive(true);
		playWnd.setStreamType(nowSeconds);

		// Binds the window using the address and name from the device table rather than from
		// `server` itself.
		playbackController.bindWindow(deviceInfo.serverAddress, server, playEntry, playWnd, deviceInfo.serverName);

		// On protocol version 10, a channel without pre-code support has the pre-code stream
		// turned off after binding.
		if (server.getProtocolVersion() == 10 && !server.isPreCodeSupported(playEntry)) {
			playWnd.setPreCodeStream(false);
		}
	}

	/**
	 * Turns the record list into segments from the start of the day for one window, then restarts
	 * playback there if that window still matches. An empty or null list, or a null client, does
	 * nothing.
	 */
	private void applyRecordSegments(ServerClient clientRef, ArrayList<CaptureRecord> recordsRef) {
		if (recordsRef == null || recordsRef.size() == 0 || clientRef == null)
			return;

		if (playbackController == null) {
			return;
		}

		ArrayList<PlaybackSegment> segments = new ArrayList<PlaybackSegment>();
		VideoView playerView = null;
		int dayStart = 0;
		int playOffset = 0;
		int eventMode = 0;
		int lastRecordChannel = 0;

		for (int recI = 0; recI < recordsRef.size(); recI++) {
			CaptureRecord record = recordsRef.get(recI);
			lastRecordChannel = record.channel;

			// The window and its day start are looked up from the first record whose window
			// exists; record channel c maps to window index c + 1.
			if (dayStart == 0) {
				playerView = playbackController.getPlayerIndexAt(clientRef.getAddress(), lastRecordChannel + 1);
				if (playerView != null) {
					eventMode = playerView.getEventMode();
					dayStart = playerView.getSubState();
					// The play time is divided by 1,000,000 to the unit of `dayStart`. Example: a
					// scaled time 100 s before `dayStart` gives -100, which the loops wrap to
					// 86300.
					playOffset = (int) (playerView.getPlayTime() / 1000000L - dayStart);
					if (playerView.getPlayTime() == 0L) {
						playOffset = 0;
					}
					// wrap the offset into one day
					while (playOffset < 0) {
						playOffset += 86400;
					}
					while (playOffset > 86400) {
						playOffset -= 86400;
					}
				}
			}

			// Times are made relative to `dayStart` and clipped to the day: with `dayStart` 1000,
			// a record from 900 to 2000 becomes 0 to 1000.
			int startSec = record.startSecond - dayStart;
			int endSec = record.endSecond - dayStart;
			if (startSec < 0)
				startSec = 0;
			if (endSec > 86400)
				endSec = 86400;

			segments.add(new PlaybackSegment(startSec, endSec, record.type));
		}

		// The window always gets the segments; the timeline is updated, through the handler, only
		// when the window is selected.
		if (playerView != null) {
			playerView.setPlaybackInfos(segments);

			if (playerView.getSelectState()) {
				Message uiMsg = this.handler.obtainMessage();
				uiMsg.obj = segments;
				uiMsg.what = 4871;
				this.handler.sendMessage(uiMsg);
			}
		}

		String address = clientRef.getAddress();
		// Uses the channel of the last record, so the list is taken to hold a single channel.
		int nChannelKey = lastRecordChannel + 1;
		// Playback is restarted only when there is no secondary entry for this address and
		// channel, and the found window still shows that server and channel.
		if (!hasSecondaryEntry(address, nChannelKey) && playerView != null) {
			if (playerView.getPlayerIndex() == nChannelKey && playerView.getServerAddress().equals(clientRef.getAddress())) {
				// Move direction 5120, as set by `setupPlayer`, starts at offset 0; with
				// `useRealTime` the shared sync time overrides this.
				if (playerView.getMoveDirectionType() == 5120)
					playOffset = 0;

				this.lastEventType = playerView.getPlayerState();

				if (ScreenMetrics.useRealTime) {
					long syncTime = playbackController.getSyncTime(true, false);
					playOffset = (int) (syncTime / 1000000L - dayStart);
					if (syncTime == 0L)
						playOffset = 0;
					while (playOffset < 0) {
						playOffset += 86400;
					}
					while (playOffset > 86400) {
						playOffset -= 86400;
					}
				}

				// The play window runs from the offset to the last second of the day (`dayStart` +
				// 86399).
				int playStart = dayStart + playOffset;
				int playEnd = dayStart + 86399;
				sendPlayCommand(clientRef, nChannelKey, false, playStart, playEnd, true, eventMode, true, playerView.getEventType());
				playerView.startNoDataTimer();

				// State 4610 adds a time search through `sendTimeSearch`; state 4611 sends command
				// 1286 directly, with the channel as a bit mask (channel 2 gives 1 << 2 = 4).
				if (this.lastEventType == 4610) {
					sendTimeSearch(clientRef, lastRecordChannel, true, 9, playerView.getEventMode(), playStart, playEnd);
				} else if (this.lastEventType == 4611) {
					clientRef.sendCommand(1286, 1 << lastRecordChannel, 9, playerView.getEventMode(), playStart, playEnd);
				}
			}
		}
	}

	/**
	 * Same role as `applyRecordSegments` but for alarm events. Type-0 entries only set the
	 * reference time, events with no resolved channel are skipped, and the play command depends on
	 * the window's state.
	 */
	private void applyEventSegments(ServerClient clientRef, ArrayList<Alarm> eventsRef) {
		if (clientRef == null || eventsRef == null) {
			return;
		}

		// Default "now" used for open-ended events, unless a type-0 entry supplies its end time
		// first.
		int nowSeconds = (int) (System.currentTimeMillis() / 1000L);
		ArrayList<PlaybackSegment> segments = new ArrayList<PlaybackSegment>();
		int size = eventsRef.size();
		VideoView playerView = null;
		int minStart = 0;
		int maxEnd = 0;
		int eventMode = 0;
		int playOffset = 0;
		int channel = -1;
		int dayStart = 0;

		for (int i = 0; i < size; i++) {
			Alarm alarm = eventsRef.get(i);
			if (alarm == null) {
				continue;
			}
			if (alarm.type == 0) {
				nowSeconds = alarm.endTime;
				continue;
			}
			// Channels here come from the server's lookup and are used directly as the window
			// index, with no +1 as in the record paths.
			channel = clientRef.getChannelIndex(alarm.source.channelId);
			if (channel <= 0) {
				continue;
			}
			// Entries before the first matching window are skipped and produce no segment, because
			// `dayStart` is still 0.
			if (dayStart == 0) {
				playerView = playbackController.getPlayerIndexAt(clientRef.getAddress(), channel);
				if (playerView == null) {
					continue;
				}
				eventMode = playerView.getEventMode();
				dayStart = playerView.getSubState();
				playOffset = (int) (playerView.getPlayTime() / 1000000L - dayStart);
				if (playerView.getPlayTime() == 0L) {
					playOffset = 0;
				}
				while (playOffset < 0) {
					playOffset += 86400;
				}
				while (playOffset > 86400) {
					playOffset -= 86400;
				}
			}
			int startSec = alarm.startTime - dayStart;
			int endSec = alarm.endTime - dayStart;
			if (startSec < 0) {
				startSec = 0;
			}
			if (endSec > 86400) {
				endSec = 86400;
			}
			// an event still running ends now
			if (endSec <= 0) {
				endSec = nowSeconds - dayStart;
			}
			if (minStart > startSec) {
				minStart = startSec;
			}
			if (maxEnd < endSec) {
				maxEnd = endSec;
			}
			segments.add(new PlaybackSegment(startSec, endSec, alarm.type));
		}

		// The pre-code flag is read from the window before the play commands below use it; without
		// a window it is false.
		boolean preCodeStream;
		if (playerView != null) {
			preCodeStream = playerView.getPreCodeStream();
			playerView.setPlaybackInfos(segments);
			if (playerView.getSelectState()) {
				Message uiMsg = this.handler.obtainMessage();
				uiMsg.obj = segments;
				uiMsg.what = 4871;
				this.handler.sendMessage(uiMsg);
			}
		} else {
			preCodeStream = false;
		}

		// A secondary entry for this channel stops the method here, after the segments were
		// already applied.
		if (hasSecondaryEntry(clientRef.getAddress(), channel)) {
			return;
		}

		if (playerView != null && playerView.getPlayerIndex() == channel
				&& playerView.getServerAddress().equals(clientRef.getAddress())) {
			// If the window does not carry its own event type, a reset is posted as code 4891 and
			// no play command is sent.
			if (!playerView.hasEventType(playerView.getEventType())) {
				Message uiMsg = this.handler.obtainMessage();
				uiMsg.obj = playerView;
				uiMsg.what = 4891;
				this.handler.sendMessage(uiMsg);
				return;
			}
			// For move direction 5120 any pending push time is cleared before playback restarts.
			if (playerView.getMoveDirectionType() == 5120 && playerView.getPushTime() > 0L) {
				playerView.setPushTime(0L);
			}
			if (ScreenMetrics.useRealTime) {
				long syncTime = playbackController.getSyncTime(true, false);
				playOffset = (int) (syncTime / 1000000L - dayStart);
				if (playOffset < 0) {
					playOffset = 0;
				}
				if (syncTime == 0L) {
					playOffset = 0;
				}
				while (playOffset < 0) {
					playOffset += 86400;
				}
				while (playOffset > 86400) {
					playOffset -= 86400;
				}
			}
			// State 4610 plays from the offset and searches forward to one second before day end.
			// State 4611 plays the whole day and searches with the false flag from offset − 1 down
			// to `dayStart`. Any other state only plays from the offset.
			this.lastEventType = playerView.getPlayerState();
			if (this.lastEventType == 4610) {
				int playStart = dayStart + playOffset;
				int playEnd = dayStart + 86399;
				sendPlayCommand(clientRef, channel, false, playStart, playEnd, true, eventMode, preCodeStream, playerView.getEventType());
				sendTimeSearch(clientRef, channel, true, 9, playerView.getEventMode(), playStart, playEnd - 1);
			} else if (this.lastEventType == 4611) {
				sendPlayCommand(clientRef, channel, false, dayStart, dayStart + 86399, true, eventMode, preCodeStream, playerView.getEventType());
				sendTimeSearch(clientRef, channel, false, 9, playerView.getEventMode(), dayStart + playOffset - 1, dayStart);
			} else {
				sendPlayCommand(clientRef, channel, false, dayStart + playOffset, dayStart + 86399, true, eventMode, preCodeStream, playerView.getEventType());
			}
			// With exactly one window open, the thumbnail dialog is reused or created, pointed at
			// this server and channel, and loaded from index 0.
			if (playbackController != null && playbackController.getWindowCount() == 1) {
				if (cloudDialog == null) {
					cloudDialog = new PlaybackControl(getContext());
				}
				cloudDialog.setListener(this);
				cloudDialog.setServer(clientRef);
				cloudDialog.setChannel(channel);
				DebugLog.debug("-----1---m_PBThumbnail.setChannel = " + channel);
				showThumbnails();
				loadThumbnails(0, 0);
			}
			playerView.startNoDataTimer();
		}
	}

	/**
	 * Same flow as `applyRecordSegments`, except that with `useRealTime` the offset falls back to
	 * 0 when the sync time is 0, and only state 4610 sends a follow-up search.
	 */
	private void applyRecordSegmentsDirect(ServerClient serverClient, ArrayList<CaptureRecord> records) {
		if (records == null || records.size() == 0 || serverClient == null)
			return;

		if (this.playbackController == null)
			return;

		ArrayList<PlaybackSegment> cutList = new ArrayList<PlaybackSegment>();
		VideoView playerView = null;
		int dayStart = 0;
		int playOffset = 0;
		int eventMode = 0;
		int lastCh = 0;

		for (int i = 0; i < records.size(); ++i) {
			CaptureRecord rec = records.get(i);
			lastCh = rec.channel;
			// A zero `dayStart` means no window has been found yet, so each record retries the
			// lookup until one is.
			if (dayStart == 0) {
				playerView = this.playbackController.getPlayerIndexAt(serverClient.getAddress(), lastCh + 1);
				if (playerView != null) {
					eventMode = playerView.getEventMode();
					dayStart = playerView.getSubState();
					playOffset = (int) (playerView.getPlayTime() / 1000000L - dayStart);
					if (playerView.getPlayTime() == 0L) {
						playOffset = 0;
					}
					while (playOffset < 0) {
						playOffset += 86400;
					}
					while (playOffset > 86400) {
						playOffset -= 86400;
					}
				}
			}
			int startSec = rec.startSecond - dayStart;
			int endSec = rec.endSecond - dayStart;
			if (startSec < 0) {
				startSec = 0;
			}
			if (endSec > 86400) {
				endSec = 86400;
			}
			cutList.add(new PlaybackSegment(startSec, endSec, rec.type));
		}

		if (playerView != null) {
			playerView.setPlaybackInfos(cutList);
			if (playerView.getSelectState()) {
				Message uiMsg = this.handler.obtainMessage();
				uiMsg.obj = cutList;
				uiMsg.what = 4871;
				this.handler.sendMessage(uiMsg);
			}
		}

		String address = serverClient.getAddress();
		int nChannelKey = lastCh + 1;
		if (!hasSecondaryEntry(address, nChannelKey) && playerView != null) {
			if (playerView.getPlayerIndex() == nChannelKey && playerView.getServerAddress().equals(serverClient.getAddress())) {
				if (playerView.getMoveDirectionType() == 5120) {
					playOffset = 0;
				}
				this.lastEventType = playerView.getPlayerState();
				// The sync-time offset replaces the window's own offset, including the 0 set for
				// move direction 5120.
				if (ScreenMetrics.useRealTime) {
					PlaybackView pbView = this.playbackController;
					playOffset = 0;
					long syncTime = pbView.getSyncTime(true, false);
					int syncOffset = (int) (syncTime / 1000000L - dayStart);
					if (syncTime != 0L) {
						playOffset = syncOffset;
					}
					while (playOffset < 0) {
						playOffset += 86400;
					}
					while (playOffset > 86400) {
						playOffset -= 86400;
					}
				}

				int playStart = dayStart + playOffset;
				int playEnd = dayStart + 86399;
				sendPlayCommand(serverClient, nChannelKey, false, playStart, playEnd, true, eventMode, true, playerView.getEventType());
				playerView.startNoDataTimer();
				if (this.lastEventType == 4610) {
					sendTimeSearch(serverClient, lastCh, true, 9, playerView.getEventMode(), playStart, playEnd);
				}
			}
		}
	}

	/**
	 * Hides `overlayView2` without removing it, so it can be shown again; a null view is skipped.
	 */
	private void hideOverlay() {
		if (this.overlayView2 != null) {
			this.overlayView2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Cancels and drops both the timer and its task. A cancelled `Timer` or `TimerTask` cannot be
	 * scheduled again, so new ones must be created before refreshing resumes.
	 */
	private void cancelTimers()
	{
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}
}
