/*
 * Keeps the transport buttons of a playback screen (play, rewind, forward, single-frame, capture
 * and record) in step with the state of the selected playback window, and turns button presses
 * into state changes and commands to server clients. Each action reads the window's current state
 * with getPlayerState, picks the next state, stores it in lastEventType, writes it back with
 * setDeviceMode and, where it repaints, calls updatePlayerState so the icons follow the new state.
 * The multiWindow flag chooses the path: multi-window actions loop over the split windows and send
 * commands per window, while single-window actions only flip isPaused or copy seek times. The
 * dragging flag chooses between two icon sets, the ones ending in "_lan" being used when it is
 * false, and also decides whether captureButton is touched.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.feedback.BurialPointUtil;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements PlaybackView.PlaybackListener, PlaybackCallback, ChannelCallback, ServerListViewLayout.ServerListCallback, DeviceCallback, ChannelCallback2, ControlCallback {
	private static String separator = " ";
	NetworkWrapper networkWrapper;
	private CaptureController captureController;
	private int windowCount;
	private ReentrantLock bufferLock;
	private ArrayList<ChannelSlot> itemList;
	private ReentrantLock listLock;
	private LiveVideoLayout playbackController;
	private BaseView monitorPanel;
	private BaseView headerLayout;
	private BaseView alarmLayout;
	private BaseView footerLayout;
	private ServerListViewLayout channelSelector;
	private BaseView alarmParent;
	private BaseView fullscreenContainer;
	private PlaybackView calendarPicker;
	/**
	 * Chooses the icon set for every button update: when true the plain drawables are used and
	 * captureButton is enabled or disabled too, when false the "_lan" drawables are used and
	 * captureButton is left alone; it also suppresses relayout and auto-hide restarts.
	 */
	private boolean dragging;
	/**
	 * Selects the command path in togglePlayPause, rewind, fastForward, stopPlaybackTasks and
	 * pauseOrStop: true loops over the split windows, false acts on the selected window and local
	 * flags.
	 */
	private boolean multiWindow;
	private int topOffset2;
	private int iconSize;
	private int buttonSize;
	private int bottomBarHeight;
	private int anchorOffset;
	private int sideMargin;
	private int currentWindow;
	private int channelMask;
	private Handler handler;
	private Timer refreshTimer;
	private TimerTask refreshTask;
	private Timer hideTimer;
	private TimerTask hideTask;
	private Button playButton;
	private Button rewindButton;
	private Button forwardButton;
	private Button slowMotionButton;
	private Button captureButton;
	private PlaybackDatePicker calendar;
	private CruiseController eventPopup;
	private PlaybackOperationView operationView;
	private TextView hardwareFailedLabel1;
	private TextView hardwareFailedLabel2;
	private TextView clarityButton2;
	private TextView clarityButton22;
	/**
	 * In the multi-window path this is derived from the selected window's isPlayVisible; in the
	 * single-window path togglePlayPause flips it on each press.
	 */
	private boolean isPaused;
	/**
	 * When true, togglePlayPause calls applyPlaybackRange(true) and returns without flipping
	 * isPaused.
	 */
	private boolean isBusy;
	private boolean isDragging;
	/**
	 * Holds the state most recently computed by a toggle method before it is written to the window
	 * with setDeviceMode.
	 */
	private int lastEventType;
	/**
	 * Set from currentSeekTime when rewind or fastForward runs in single-window mode.
	 */
	private long pendingSeekTime;
	private long currentSeekTime;
	private PlaybackAudioPlayer audioPlayer;
	private int screenshotCount;
	private boolean needsRefresh;


	public class MessageRunnable implements Runnable {

		/**
		 * Needs handler to be set before it runs; it only posts message 0x1501 and leaves the
		 * handling to the handler.
		 */
		@Override
		public void run() {
			handler.sendEmptyMessage(0x1501);
		}

	}

	/**
	 * Plain holder with public fields and zero or null defaults, so a consumer must check bitmap
	 * and data for null before use.
	 */
	public static class FrameData {
		public int channel = 0;
		public int type = 0;
		public long time = 0L;
		public Bitmap bitmap = null;
		public byte[] data = null;
		public int width = 0;
		public int height = 0;
	}


	/**
	 * Resets the buttons to their normal playing look before a toggle method changes state:
	 * capture item 1 is cleared, play shows pause, rewind and forward show their normal icons, and
	 * single-frame is disabled with its tag set to false. captureButton is used without a null
	 * check when playButton is set and dragging is true.
	 */
	private void updateButtonStates() {
		if (playButton != null) {
			if (captureController != null) {
				captureController.setItemState(1,
						false);
			}

			if (dragging == true) {
				playButton.setBackgroundResource(R.drawable.playback_pause);
				captureButton.setEnabled(true);
				captureButton
						.setBackgroundResource(R.drawable.capturewhite);
			} else {
				playButton.setBackgroundResource(R.drawable.playback_pause_lan);
			}
		}

		if (rewindButton != null) {
			rewindButton.setBackgroundResource(dragging == true ? R.drawable.playback_rewind : R.drawable.playback_rewind_lan);
		}

		if (forwardButton != null) {
			forwardButton.setBackgroundResource(dragging == true ? R.drawable.playback_forward : R.drawable.playback_forward_lan);
		}

		// The Boolean tag on slowMotionButton records whether single-frame is currently offered;
		// updatePlayerState sets it to true only for the states 4609, 4616 and 4617.
		if (slowMotionButton != null) {
			slowMotionButton.setTag(false);
			slowMotionButton.setBackgroundResource(R.drawable.playback_single_frame_disable);
		}

		// Event state is 0 or 1 only for server type 10, with 1 when eventPopup exists and is
		// active; every other client type gets 2, the same value disableControls uses.
		if (operationView != null && null != playbackController && null != playbackController.getSelectedWindow()) {
			ServerClient serverClient = playbackController.getSelectedWindow().getServerClient();
			if (null != serverClient && 10 == serverClient.getServerType()) {
				int iEventState = 0;
				if (null != this.eventPopup && this.eventPopup.isActive()) {
					iEventState = 1;
				}

				operationView.setEventState(iEventState);
			} else {
				operationView.setEventState(2);
			}
		}
	}

	/**
	 * Dereferences all four transport buttons without null checks, so it must only run once they
	 * have been assigned.
	 */
	public void disableControls() {
		slowMotionButton.setTag(false);
		slowMotionButton.setBackgroundResource(R.drawable.playback_single_frame_disable);
		rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
		forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
		playButton.setBackgroundResource(R.drawable.playback_play_disable);
		if (null != operationView) {
			operationView.setEventState(2);
		}
	}

	/**
	 * Repaints every control from the window's state in layers, and later layers override earlier
	 * ones: the base icons for dragging, then the state-specific overrides, then overrides for
	 * device value 7 (speed buttons) and 6, 7 or 9 (clarity), then the 4615 block, then the event
	 * state. For example, state 4609 with dragging true ends with the play icon, single-frame
	 * enabled with tag true, rewind and forward disabled, and capture disabled.
	 */
	public void updatePlayerState(PlaybackWindow player) {

		if (player == null) {
			return;
		}

		// 有窗口播放
		if (player.getPlayerIndex() != -1
				&& player.getPlaybackInfosForType().size() != 0) {
			if (captureController != null) {
				captureController.setItemState(1,
						false);
			}
			if (captureController != null) {
				captureController.setItemState(2,
						player.getRecordState());
			}

			if (clarityButton2 != null) {
				if (1 == player.getRenderState()) {
					clarityButton2
							.setBackgroundResource(R.drawable.clarity_gray);
				} else {
					clarityButton2
							.setBackgroundResource(R.drawable.clarity_disable);
				}
			}
			if (clarityButton22 != null) {
				clarityButton22
						.setBackgroundResource(R.drawable.clarity_white_with_shadow);
			}
			if (operationView != null) {

				if (player.getAudioState()) {
					operationView.setAudioState(1);
				} else {
					operationView.setAudioState(0);
				}
			}

			slowMotionButton.setTag(false);
			slowMotionButton
					.setBackgroundResource(R.drawable.playback_single_frame_disable);
			if (dragging == true) {
				rewindButton.setBackgroundResource(R.drawable.playback_rewind);
				playButton.setBackgroundResource(R.drawable.playback_pause);
				forwardButton
						.setBackgroundResource(R.drawable.playback_forward);
				captureButton.setEnabled(true);
				captureButton
						.setBackgroundResource(R.drawable.capturewhite);
			} else {
				rewindButton.setBackgroundResource(R.drawable.playback_rewind_lan);
				playButton.setBackgroundResource(R.drawable.playback_pause_lan);
				forwardButton
						.setBackgroundResource(R.drawable.playback_forward_lan);
			}

			// 4609, 4616 and 4617 share one branch that shows the play icon, offers single-frame
			// and disables speed, capture and record; 4610 and 4611 only highlight forward and
			// rewind; 4614 shows play and disables speed and capture but not single-frame.
			int eventType = player.getPlayerState();
			if (eventType == 4609
					|| eventType == 4617
					|| eventType == 4616) {
				playButton.setBackgroundResource(dragging == true ? R.drawable.playback_play : R.drawable.playback_play_lan);
				if (captureController != null) {
					captureController.setItemResource(1,
							R.drawable.capture_disable);
				}
				if (captureController != null) {
					captureController.setItemResource(2,
							R.drawable.record_disable);
				}
				if (dragging == true) {
					slowMotionButton
							.setBackgroundResource(R.drawable.playback_single_frame);
					captureButton.setEnabled(false);
					captureButton.setBackgroundResource(R.drawable.capture_disable);
				} else {
					slowMotionButton.setBackgroundResource(R.drawable.playback_single_frame_lan);
				}
				slowMotionButton.setTag(true);
				rewindButton
						.setBackgroundResource(R.drawable.playback_rewind_disable);
				forwardButton
						.setBackgroundResource(R.drawable.playback_forward_disable);
				hardwareFailedLabel1
						.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
				hardwareFailedLabel2
						.setBackgroundResource(R.drawable.hardware_failed_with_shadow);
				if (clarityButton2 != null) {
					clarityButton2
							.setBackgroundResource(R.drawable.clarity_disable);
				}
				if (clarityButton22 != null) {
					clarityButton22
							.setBackgroundResource(R.drawable.clarity_disable);
				}

			} else if (eventType == 4610) {
				forwardButton.setBackgroundResource(R.drawable.playback_forward_click);
			} else if (eventType == 4611) {
				rewindButton.setBackgroundResource(R.drawable.playback_rewind_click);
			} else if (eventType == 4614 && playButton != null) {
				if (captureController != null) {
					captureController.setItemResource(1,
							R.drawable.capture_disable);
				}
				if (dragging == true) {
					playButton.setBackgroundResource(R.drawable.playback_play);
					captureButton.setEnabled(false);
					captureButton.setBackgroundResource(R.drawable.capture_disable);
				} else {
					playButton.setBackgroundResource(R.drawable.playback_play_lan);
				}
				rewindButton
						.setBackgroundResource(R.drawable.playback_rewind_disable);
				forwardButton
						.setBackgroundResource(R.drawable.playback_forward_disable);
			}

			if (player.getDeviceValueN() == 7) {
				rewindButton
						.setBackgroundResource(R.drawable.playback_rewind_disable);
				forwardButton
						.setBackgroundResource(R.drawable.playback_forward_disable);
			}

			if (player.getDeviceValueN() == 7
					|| player.getDeviceValueN() == 6
					|| player.getDeviceValueN() == 9) {
				if (clarityButton2 != null) {
					clarityButton2
							.setBackgroundResource(R.drawable.clarity_disable);
				}
				if (clarityButton22 != null) {
					clarityButton22
							.setBackgroundResource(R.drawable.clarity_disable);
				}
			}

		} else { // 点击播放，窗口数为0
			slowMotionButton.setTag(false);
			slowMotionButton
					.setBackgroundResource(R.drawable.playback_single_frame_disable);
			rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
			forwardButton
					.setBackgroundResource(R.drawable.playback_forward_disable);
			playButton.setBackgroundResource(R.drawable.playback_play_disable);
			if (captureController != null) {
				captureController.setItemResource(1,
						R.drawable.capture_disable);
			}
			if (captureController != null) {
				captureController.setItemResource(2,
						R.drawable.record_disable);
			}
		}

		// This check sits outside the player-index test, so it runs even for index -1 whenever
		// playback infos are present, and it overrides whatever the earlier branches set.
		if (player.getPlayerState() == 4615
				&& player.getPlaybackInfosForType().size() != 0) {
			slowMotionButton.setTag(false);
			slowMotionButton
					.setBackgroundResource(R.drawable.playback_single_frame_disable);
			rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
			forwardButton
					.setBackgroundResource(R.drawable.playback_forward_disable);

			if (captureController != null) {
				captureController.setItemResource(1,
						R.drawable.capture_disable);
			}
			if (captureController != null) {
				captureController.setItemResource(2,
						R.drawable.record_disable);
			}

			if (dragging == true) {
				playButton.setBackgroundResource(R.drawable.playback_play);
				captureButton.setEnabled(false);
				captureButton.setBackgroundResource(R.drawable.capture_disable);
			} else {
				playButton.setBackgroundResource(R.drawable.playback_play_lan);
			}
		}

		if (operationView != null && null != playbackController && null != playbackController.getSelectedWindow()) {
			ServerClient serverClient = playbackController.getSelectedWindow().getServerClient();
			if (null != serverClient && 10 == serverClient.getServerType()) {
				int iEventState = 0;
				if (null != this.eventPopup && this.eventPopup.isActive()) {
					iEventState = 1;
				}

				operationView.setEventState(iEventState);
			} else {
				operationView.setEventState(2);
			}
		}

		// A window with no player index always has its audio indicator cleared, whatever the
		// branches above left.
		if (player.getPlayerIndex() == -1) {
			if (null != operationView) {
				operationView.setAudioState(0);
			}
		}
	}

	/**
	 * Returns false when there is no controller or no selected window; otherwise it returns the
	 * selected window's isPlayback result.
	 */
	public boolean isPlaybackReady() {
		if (playbackController == null) {
			return false;
		}

		PlaybackWindow player = playbackController.getSelectedWindow();
		if (player == null) {
			return false;
		}

		return player.isPlayback();
	}

	/**
	 * Does nothing when the window has no player index or no playback infos, or in multi-window
	 * mode when the selected window is not in playback. For example, state 4608 becomes 4609, and
	 * states 4609 and 4614 both become 4608.
	 */
	private void togglePlayPause() {
		if (playbackController == null) {
			return;
		}

		PlaybackWindow player = playbackController.getSelectedWindow();

		if (player == null) {
			return;
		}

		if (player.getPlayerIndex() == -1
				|| (!isPlaybackReady() && multiWindow == true)) {

			return;
		}
		// 判断远程回放的监控点是否在监控状态
		if (player.getPlaybackInfosForType().size() == 0) {
			return;
		}

		// The buttons are reset before the new state is computed, and updatePlayerState then
		// repaints them from the state written by setDeviceMode.
		updateButtonStates();

		lastEventType = player.getPlayerState();

		// Swap each speed state with its one-click state, and play with pause.
		if (lastEventType == 4616) {
			lastEventType = 4610;
		} else if (lastEventType == 4617) {
			lastEventType = 4611;
		} else if (lastEventType == 4610) {
			lastEventType = 4616;
		} else if (lastEventType == 4611) {
			lastEventType = 4617;
		} else if (lastEventType == 4609
				|| lastEventType == 4614) {
			lastEventType = 4608;
		} else if (lastEventType == 4608) {
			lastEventType = 4609;
		}

		player.setDeviceMode(lastEventType);
		updatePlayerState(player);

		if (multiWindow == true) {
			// No swap yields 4615, so this branch runs only when the window was already in 4615;
			// it then seeks to the playback start time plus the sub-state and returns, skipping
			// the isPaused update below.
			if (lastEventType == 4615) {
				seekTo(player.getPlaybackStartTime() + player.getSubState());
				return;
			} else {
				isPaused = !player.isPlayVisible();
				player.setPlayBackState(isPaused);
				// With synchronised playback, every unselected split window gets the same state
				// and pause flag as the selected one.
				if(ScreenMetrics.syncPlayback){
					int max = playbackController.getSplitMode();
					for(int i = 0; i < max; i++){
						PlaybackWindow videoView = playbackController.getWindow(i);
						if(videoView != null && !videoView.getSelectState()){
							videoView.setDeviceMode(lastEventType);
							videoView.setPlayBackState(isPaused);
						}
					}
				}
			}
		} else {
			if (isBusy) {
				applyPlaybackRange(true);
				return;
			} else {
				// The value passed here is the negation of the old isPaused, which is the same as
				// the value isPaused holds after the next lines.
				player.setPlayBackState(!isPaused);
				needsRefresh = true;
				isPaused = !isPaused;
			}
		}
		// The buttons are laid out again and the status icons updated only for the paused outcome.
		if (isPaused) {
			layoutButtons();
			updateStatusIcons();
		}
	}


	/**
	 * Ignores presses while in 4609, 4616, 4617 or 4615, when there are no playback infos, for
	 * device value 7, and while recording, where a toast is shown. A second press from 4611
	 * returns to 4608 with command mode 6; any other state goes to 4611 with mode 9.
	 */
	private void rewind() {
		if (playbackController == null) {
			return;
		}

		PlaybackWindow player = playbackController.getSelectedWindow();

		if (player == null) {
			return;
		}

		if (player.getPlayerIndex() == -1 || !isPlaybackReady()) {
			return;
		}

		lastEventType = player.getPlayerState();

		if (lastEventType == 4609
				|| lastEventType == 4617
				|| lastEventType == 4616
				|| lastEventType == 4615) {
			return;
		}

		// 判断远程回放的监控点是否在监控状态
		if (player.getPlaybackInfosForType().size() == 0) {
			return;
		}
		if (player.getDeviceValueN() == 7) {
			return;
		}

		// 判断是否录像状态
		if (player.getRecordState()) {
			showToast(getContext(),
					getResources().getString(R.string.Playback_Cannot_Record));
			return;
		}

		updateButtonStates();

		int eventMode;
		if (lastEventType == 4611) {
			lastEventType = 4608;
			eventMode = 6;
		} else {
			lastEventType = 4611;
			if (rewindButton != null) {
				rewindButton.setBackgroundResource(R.drawable.playback_rewind_click);
			}
			eventMode = 9;
		}

		player.setDeviceMode(lastEventType);

		if (multiWindow == true) {

			int max = playbackController.getSplitMode();

			// With synchronised playback the start comes from getSyncTime(false, true); otherwise
			// it is the selected window's own current play time.
			long timeStamp = playbackController.getSyncTime(false, true);

			if (!ScreenMetrics.syncPlayback){
				timeStamp = player.getCurrentPlayTime();
			}
			for (int i = 0; i < max; i++) {

				PlaybackWindow speedPlayer;

				// In full screen every pass of the loop takes the selected window rather than the
				// window at index i.
				if(playbackController.isFullScreen()) {
					speedPlayer = playbackController.getSelectedWindow();
				}else{
					speedPlayer = playbackController.getWindow(i);
				}

				if (speedPlayer == null) {
					continue;
				}

				if (speedPlayer.getSelectState()) {
					speedPlayer.setDeviceMode(lastEventType);
				}

				// Without synchronised playback only the selected window receives commands; the
				// others are skipped before their mode is set.
				if (!ScreenMetrics.syncPlayback&&!speedPlayer.getSelectState()) {
					continue;
				}

				speedPlayer.setDeviceMode(lastEventType);

				if (speedPlayer.getPlaybackInfosForType().size() == 0) {
					continue;
				}

				ServerClient client = speedPlayer.getServerClient();

				if (client == null) {
					continue;
				}

				int mode = speedPlayer.getEventMode();

				// The timestamp is divided by 1,000,000 and truncated to int. When the result is
				// below the window's sub-state, 60 is added: 3,540,000,000 gives 3540, and with a
				// sub-state of 3570 it becomes 3600.
				int startTimeSecond = (int) (timeStamp / 1000000);

				int subState = speedPlayer.getSubState();
				if (startTimeSecond < subState) {
					startTimeSecond += 60;
				}

				// Mode 6 (leaving rewind) sends a step command for server types 6 and 9. For type
				// 10 it sends two play commands, with the flag false and then true, and starts the
				// no-data timer. Other types get nothing. Mode 9 sends a backward time search
				// whose end is sub-state plus 86399.
				if (eventMode == 6) {
					final int serverType = client.getServerType();
					boolean audioState = speedPlayer.getAudioState();
					if (serverType == 6
							|| client.getServerType() == 9) {
						sendStepCommand(client, speedPlayer.getPlayerIndex(),audioState, false,startTimeSecond, speedPlayer.getSubState() + 86399, mode,
										speedPlayer.getPreCodeStream(), speedPlayer.getEventType());
					} else if (serverType == 10) {
						boolean isSubStream = speedPlayer.getPreCodeStream();
						int iPlayerIndex = speedPlayer.getPlayerIndex();
						int eventType = speedPlayer.getEventType();
						int endTimeSecond = subState + 86399;
						sendPlayCommand(client, iPlayerIndex, audioState,
								startTimeSecond, endTimeSecond, false, mode, isSubStream,eventType);

						sendPlayCommand(client, speedPlayer.getPlayerIndex(),
								audioState, startTimeSecond, endTimeSecond, true,
								mode, isSubStream,speedPlayer.getEventType());
						
						speedPlayer.startNoDataTimer();
					}
				} else {
					sendTimeSearch(client, speedPlayer.getPlayerIndex(), false, eventMode,
							mode, startTimeSecond,
							subState + 86399);
				}
			}
		} else {
			// 单窗口
			pendingSeekTime = currentSeekTime;
		}
	}

	/**
	 * Mirrors rewind with the same guards. A second press from 4610 returns to 4608 with mode 6,
	 * and any other state goes to 4610 with mode 9. isRewind records that the window was rewinding
	 * at 4611 when the press came.
	 */
	private void fastForward() {
		if (playbackController == null) {
			return;
		}

		PlaybackWindow player = playbackController.getSelectedWindow();

		if (player == null) {
			return;
		}

		if (player.getPlayerIndex() == -1 || !isPlaybackReady()) {
			return;
		}

		lastEventType = player.getPlayerState();

		if (lastEventType == 4609
				|| lastEventType == 4617
				|| lastEventType == 4616
				|| lastEventType == 4615) {
			return;
		}

		// 判断远程回放的监控点是否在监控状态
		if (player.getPlaybackInfosForType().size() == 0) {
			return;
		}
		if (player.getDeviceValueN() == 7) {
			return;
		}

		if (player.getRecordState()) {
			showToast(getContext(),
					getResources().getString(R.string.Playback_Cannot_Record));
			return;
		}

		updateButtonStates();

		boolean isRewind = false;

		int eventMode;
		if (lastEventType == 4610) {
			lastEventType = 4608;
			eventMode = 6;
		} else {

			if (lastEventType == 4611) {
				isRewind = true;
			}

			lastEventType = 4610;

			if (forwardButton != null) {
				forwardButton.setBackgroundResource(R.drawable.playback_forward_click);
			}
			eventMode = 9;
		}

		player.setDeviceMode(lastEventType);

		if (multiWindow == true) {

			int max = playbackController.getSplitMode();

			long timeStamp = playbackController.getSyncTime(true, true);

			if (!ScreenMetrics.syncPlayback){
				timeStamp = player.getCurrentPlayTime();
			}

			for (int i = 0; i < max; i++) {

				PlaybackWindow speedPlayer;

				// Also uses the selected window when there is a single split, unlike rewind, which
				// only checks full screen.
				if (playbackController.isFullScreen() || max == 1) {
					speedPlayer = playbackController.getSelectedWindow();
				} else {
					speedPlayer = playbackController.getWindow(i);
				}

				if (speedPlayer == null||(!ScreenMetrics.syncPlayback&&!speedPlayer.getSelectState())) {
					continue;
				}

				speedPlayer.setDeviceMode(lastEventType);

				if (speedPlayer.getPlaybackInfosForType().size() == 0) {
					continue;
				}

				ServerClient client = speedPlayer.getServerClient();

				if (client == null) {
					continue;
				}

				boolean audioState = speedPlayer.getAudioState();
				int startTimeSecond = (int) (timeStamp / 1000000);
				int subState = speedPlayer.getSubState();
				int mode = speedPlayer.getEventMode();
				final int serverType = client.getServerType();
				int endTimeSecond = subState + 86399;
				// Clamps the start back by 60 when it passes the end: with sub-state 0 the end is
				// 86399, so a start of 86420 becomes 86360.
				if (startTimeSecond > endTimeSecond) {
					startTimeSecond -= 60;
				}

				if (eventMode == 6) {
					if (serverType == 6
							|| client.getServerType() == 9) {
						sendStepCommand(client, speedPlayer.getPlayerIndex(),
								speedPlayer.getAudioState(), false,
								startTimeSecond, endTimeSecond, mode,
								speedPlayer.getPreCodeStream(),
								speedPlayer.getEventType());
					} else if (serverType == 10) {
						sendPlayCommand(client, speedPlayer.getPlayerIndex(),
								audioState, startTimeSecond, endTimeSecond, false, mode,
								speedPlayer.getPreCodeStream(),
								speedPlayer.getEventType());

						sendPlayCommand(client, speedPlayer.getPlayerIndex(),
								audioState, startTimeSecond, endTimeSecond, true, mode,
								speedPlayer.getPreCodeStream(),
								speedPlayer.getEventType());
						
						speedPlayer.startNoDataTimer();
					}
				} else {
					// When switching straight from rewind, the two play commands and the no-data
					// timer are issued before the forward time search, which carries the flag
					// true.
					if (isRewind) {
						sendPlayCommand(client, speedPlayer.getPlayerIndex(),
								audioState, startTimeSecond, endTimeSecond, false, mode,
								speedPlayer.getPreCodeStream(),
								speedPlayer.getEventType());

						sendPlayCommand(client, speedPlayer.getPlayerIndex(),
								audioState, startTimeSecond, endTimeSecond, true, mode,
								speedPlayer.getPreCodeStream(),
								speedPlayer.getEventType());
						
						speedPlayer.startNoDataTimer();
					}
					sendTimeSearch(client, speedPlayer.getPlayerIndex(), true,
							eventMode, mode,
							startTimeSecond, endTimeSecond);
				}
			}
		} else {
			pendingSeekTime = currentSeekTime;
		}
	}

	/**
	 * Returns early when isPlayVisible is true, and it stores that result in isPaused before
	 * returning. Otherwise it marks eligible windows with setReceiveNoData: each split window in
	 * multi-window mode (only the selected one without sync), or only the selected window in
	 * single-window mode, where isDragging is also set.
	 */
	private void stopPlaybackTasks() {
		if (playbackController == null) {
			return;
		}

		PlaybackWindow player = playbackController.getSelectedWindow();

		if (player == null) {
			return;
		}

		if (player.getPlayerIndex() == -1) {
			return;
		}

		isPaused = player.isPlayVisible();
		if(isPaused){
			return;
		}

		if (multiWindow == true) {

			if(playbackController == null){
				return;
			}

			int max = playbackController.getSplitMode();

			for (int i = 0; i < max; i++) {
				PlaybackWindow speedPlayer ;
				if(playbackController.isFullScreen() || max == 1) {
					speedPlayer = playbackController.getSelectedWindow();
				}else{
					speedPlayer = playbackController.getWindow(i);
				}
				if (speedPlayer == null||(!ScreenMetrics.syncPlayback&&!speedPlayer.getSelectState())) {
					continue;
				}

				speedPlayer.setReceiveNoData();
			}

		} else {
			player.setReceiveNoData();
			isDragging = true;
		}
	}

	/**
	 * Pauses mainController in multi-window mode and audioPlayer in single-window mode, and does
	 * nothing when the relevant object is null.
	 */
	private void pauseOrStop() {

		if(multiWindow){
			if(null != mainController){
				mainController.pause();
			}
		}else{
			if(null !=audioPlayer){
				audioPlayer.pause();
			}
		}
	}

	/**
	 * Swaps between footer and header. Opening the footer resets the selected scale, filters the
	 * channel list by the calendar date formatted as yyyy-MM-dd, closes popups, and selects the
	 * playing device in the list only when the device manager reports it connected. Closing it
	 * refreshes the date array for the selected window.
	 */
	private void toggleSidePanel() {

		if (footerLayout == null) {
			return;
		}

		if (footerLayout.getVisibility() == View.INVISIBLE) {
			// 视图由隐藏状态变成显示状态
			playbackController.resetSelectedScale();
			footerLayout.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.INVISIBLE);
			if (channelSelector != null) {
				Date didSelectDate = calendar.getSelectedDate();
				String channelFilter = ScreenMetrics.getDateFormat("yyyy-MM-dd").format(didSelectDate);
				channelSelector.startCloseAnimation();
				channelSelector.setChannelFilter(channelFilter);
			}

			closeAllPopups(true);

			PlaybackWindow player = playbackController.getSelectedWindow();
			if(player != null&&player.getPlayerIndex() > -1){
				DeviceInfo deviceInfo = ScreenMetrics.deviceManager.findDevice(player.getServerName(), false);
				if(deviceInfo != null&&deviceInfo.connected){
					if(channelSelector != null){
						channelSelector.selectDevice(player.getServerName(),player.getPlayerIndex());
					}
					
				}
			}

		} else {

			footerLayout.setVisibility(View.INVISIBLE);

			headerLayout.setVisibility(View.VISIBLE);

			if (playbackController != null) {
				PlaybackWindow player = playbackController.getSelectedWindow();
				if (player != null){
					updateDateArray(player.getServerClient(),
							player.getPlayerIndex());
				}
			}
			if (operationView != null) {
				operationView.setDeviceState(0);
			}

		}

		// While dragging is true the layout is not recomputed and the auto-hide timer is not
		// restarted.
		if (dragging == true) {
			return;
		}

		relayout(true);

		// The pending hide is cancelled before a new one is scheduled, so the countdown restarts
		// from this action.
		cancelAutoHide();
		scheduleAutoHide();
	}

	/**
	 * Acts only when the header is hidden and monitorPanel exists. It shows the header and monitor
	 * and hides the footer.
	 */
	private void showPanel() {
		if (headerLayout != null
				&& headerLayout.getVisibility() == View.INVISIBLE) {
			if (monitorPanel == null) {
				return;
			}
			headerLayout.setVisibility(View.VISIBLE);
			monitorPanel.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.INVISIBLE);
			if (operationView != null) {
				operationView.setDeviceState(0);
			}
			if (dragging == true) {
				return;
			}
			cancelAutoHide();
			scheduleAutoHide();
		}
	}

	/**
	 * In segmented mode it snapshots every playing channel and counts them; otherwise it needs a
	 * selected player index and takes the count from ScreenMetrics.screenShotNum. A true return
	 * from the snapshot call shows a toast and stops, and a count of 0 leaves the buttons
	 * untouched.
	 */
	private void captureScreenshot() {
		BurialPointUtil.getInstance().sendClickEventPlaybackCamera();
		if (playbackController == null) {
			return;
		}
		boolean isCaptureMore = false;
		if(ScreenMetrics.segModeScreenShot){
			screenshotCount = playbackController.getPlayChsCount();
			isCaptureMore = playbackController.snapshotAll();
		}else{
			if(playbackController.getSelectedPlayerIndex() == -1){
				return;
			}
			screenshotCount = ScreenMetrics.screenShotNum;
			isCaptureMore = playbackController.snapshotSelected();
		}

		LogUtil.info("operation--->capture-m_bSegModeScreenShot="+ScreenMetrics.segModeScreenShot+";m_iCurScreenShotNum="+screenshotCount);
		if (isCaptureMore) {
			showToast(getContext(), getResources().getString(R.string.NO_Use_Tip2));
			return;
		}

		if (screenshotCount == 0) {
			return;
		}

		if (captureController != null) {
			captureController.setItemResource(1, R.drawable.capture_disable);
		}

		if (dragging == true) {
			captureButton.setEnabled(false);
			captureButton.setBackgroundResource(R.drawable.capture_disable);
		}

		// Capture stays disabled after a snapshot; message 0x1304 reaches the handler one second
		// later.
		Message msg = handler.obtainMessage();
		msg.what = 0x1304;
		handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * Refuses to record during the speed states 4610, 4611, 4616 and 4617. When multi-record is
	 * off and another window is already recording, a tip is shown instead. A window that is
	 * already recording can still toggle, which lets the user stop it at the limit.
	 */
	private void toggleRecord() {
		BurialPointUtil.getInstance().sendClickEventPlaybackRecord();
		if (playbackController == null) {
			return;
		}

		PlaybackWindow player = playbackController.getSelectedWindow();

		if (player == null) {
			return;
		}

		int currentType = player.getPlayerState();
		if ((currentType == 4610)
				|| (currentType == 4611)
				|| (currentType == 4616)
				|| (currentType == 4617)) {
			showToast(getContext(),
					getResources().getString(R.string.Playback_Cannot_Record));
			return;
		}

		int recordCount = playbackController.countRecording();

		if (ScreenMetrics.multiRecordEnabled==false &&recordCount >= 1 && !player.getRecordState()) {
			String value = getResources().getString(R.string.LiveView_Record_Tips);
			toastHelper.show(value, 5633);
		} else {
			startRecording(player);
		}

	}

	/**
	 * toggleRecordWindow flips recording for this window, and capture item 2 is then synced with
	 * the window's new record state before the auto-hide restarts (skipped while dragging).
	 */
	private void startRecording(PlaybackWindow player) {
		if (playbackController == null) {
			return;
		}

		playbackController.toggleRecordWindow(player.getServerClient(), player);

		if (captureController != null) {
			captureController.setItemState(2,
					player.getRecordState());
		}

		if (dragging == true) {
			return;
		}

		cancelAutoHide();
		scheduleAutoHide();
	}

}
