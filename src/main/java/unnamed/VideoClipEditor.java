/*
 * Opens a recording through RecorderInterface, indexes every video and audio frame's time in
 * milliseconds, and plays the file into a single player window. A user-chosen frame range can then
 * be written to a new file or over the original, together with a bitmap cover. loadFile builds the
 * two timestamp lists and calls startPlayback. startPlayback starts a frame thread (recordTask)
 * and, when the file has audio, an audio thread (startAudio) that paces itself against the video's
 * next frame. The UI thread and both worker threads share currentIndex, audioIndex and the
 * volatile flags, so the order of flag changes matters. finish stops the threads by clearing
 * audioRunning and setting needReload, waits briefly for them in stopPlayback, and only then
 * releases the recorder.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.seldefen.network.R;
import com.sdk.mediacodec.H264Decode;
import com.beldevo.network.RecorderInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The instance is handed to PlayerManager as both of its callbacks, and the buttons' selectTab is
 * routed into onClicked.
 */
public class VideoClipEditor extends BaseView implements DeviceCallback,
		ControlCallback {

	private AbsoluteLayout topBar, bottomBar;
	private RangeBar rangeBar;
	private TextView startTimeView, endTimeView, currentTimeView, hintView;
	private PlaybackView pagerLayout;
	private String tagName;
	private VideoEditListener listener;

	private PlayerManager player;
	private AudioControl leftButton, rightButton, playButton;
	private BaseView contentView;
	/**
	 * width, height, frameRate and audioRate are copied from the opened recorder in loadFile;
	 * every expression 1000 / frameRate throws ArithmeticException when frameRate is 0.
	 */
	private int width, height, frameRate, maxIndex, timelineHeight,
			timelineMargin, bottomBarHeight, labelWidth, labelHeight, labelMargin;
	/**
	 * The mode sent to the window through setDeviceMode: 4608 goes with playing, 4609 with paused,
	 * and 4614 is set when the range was just changed.
	 */
	private int playState;
	/**
	 * Reset by loadFile and increased by each frame's length during exportClip.
	 */
	private long startTime, endTime, bytesWritten;
	private long frameStep;
	private String bmpPath, fileUrl;
	private RecorderInterface recorder;
	private RecorderInterface exportRecorder;
	private int frameCount, audioFrameCount;
	private int currentIndex, audioIndex, audioRate;
	private H264Decode decoder;
	private AudioTrack audioTrack;

	public String getFileUrl() {
		return fileUrl;
	}

	/**
	 * Read and written across the UI thread, the frame thread and the audio thread, hence
	 * volatile.
	 */
	private volatile boolean needReload, playing, audioEnabled, needSeek, continuousPlay, saved, audioFinished, playReady,
			hasAudio, audioRunning, needsRedraw;
	private int channelIndex;
	private int duration;
	private String folderName;
	private String channelName;
	private long frameInterval;
	private int pendingState;
	/**
	 * Millisecond times per video frame and per audio frame; the video list never decreases
	 * because it stores a running maximum.
	 */
	private ArrayList<Long> frameTimestamps, audioTimestamps;

	/**
	 * Guards audioTrack so the audio thread never writes while startAudio or releaseAudio swaps or
	 * frees it.
	 */
	private ReentrantLock audioLock;

	/**
	 * A null or empty path does nothing; the other failures (bad open, span under 10 s, no frames)
	 * show a message and return before any playback starts.
	 */
	public void loadFile(String strUrl) {
		if (strUrl == null || strUrl.equals("")) {
			return;
		}
		bytesWritten = 0;
		needSeek = true;
		// Paths under appFolder are read as .../<folder>/<channel>/... . A non-numeric
		// channel leaves channelIndex unchanged.
		int index = strUrl.indexOf(ScreenMetrics.appFolder);
		if (index != -1) {
			String info = strUrl.substring(index
					+ ScreenMetrics.appFolder.length() + 1);
			int jj = info.indexOf("/");
			if (jj != -1) {
				folderName = info.substring(0, jj);
				info = info.substring(jj + 1, info.length());
			}
			jj = info.indexOf("/");
			if (jj != -1) {
				try {
					channelIndex = Integer.parseInt(info.substring(0, jj));
				} catch (java.lang.NumberFormatException e) {

				}
				info.substring(jj + 1, info.length());
			}
		}
		// Any previously opened recorder is released first, so one reader is open at a time.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		recorder = new RecorderInterface();
		long ret = recorder.open(strUrl);
		// Only results from -6 to 0 inclusive count as a failed open; for example -3 stops here,
		// while a positive value or one below -6 continues.
		if (ret <= 0 && (ret >= -6)) {
			showMessage(getContext(), getResources().getString(R.string.No_Use_Tip5)
					+ ret);
			return;
		}
		// The lists are reused and cleared so that a reload through togglePlay does not append to
		// the old times.
		if (frameTimestamps == null) {
			frameTimestamps = new ArrayList<Long>();
		} else {
			frameTimestamps.clear();
		}
		frameCount = recorder.getFrameCount();
		width = recorder.getWidth();
		height = recorder.getHeight();
		frameRate = recorder.getFrameRate();
		audioRate = recorder.getAudioRate();
		audioFrameCount = recorder.getAudioFrameCount();
		// The audio frames are played (and the toggle shown on) whenever the file has any.
		audioEnabled = audioFrameCount > 0;
		endTime = 0;
		startTime = 0;
		duration = (int) (endTime / 1000 - startTime / 1000);
		long timestamp;
		boolean shouldFixTimestamp = false;
		// Every frame's header and data are read in order, and its stamp is divided by 1000;
		// exportClip multiplies the stored value back by 1000.
		for (int ii = 0; ii < frameCount; ii++) {
			recorder.readFrameHeader(ii);
			recorder.readVideo(ii);
			recorder.readVideoLength(ii);
			recorder.readKeyFlag(ii);
			timestamp = recorder.readFrameTimestamp(ii) / 1000;
			// A later frame repeating the first nonzero stamp means the stamps cannot be used.
			// From then on, and for the frames already stored, times are synthesized from the
			// frame rate, for example frame 50 at 25 fps becomes 50 * 40 = 2000 ms.
			if (timestamp == startTime && startTime != 0) {
				startTime = 0;
				endTime = 0;
				shouldFixTimestamp = true;
				for (int kk = 0; kk < frameTimestamps.size(); kk++) {
					frameTimestamps.set(kk, (long) (1000 / frameRate) * kk);
				}
			}
			if (shouldFixTimestamp) {
				timestamp = (1000 / frameRate) * ii;
			}
			if (endTime < timestamp) {
				endTime = timestamp;
			}
			// The running maximum is stored, not the raw stamp, so raw stamps 1000, 1040, 1030 are
			// stored as 1000, 1040, 1040.
			frameTimestamps.add(endTime);
			// The first stored time becomes startTime. After a switch to synthesized times this
			// stays frame zero's value, 0.
			if (startTime == 0 && !shouldFixTimestamp) {
				startTime = endTime;
			}
		}
		// Recordings spanning less than 10 000 ms cannot be cut; for example a span of 9 999 ms is
		// rejected here.
		if (endTime - startTime < 10 * 1000) {
			showMessage(getContext(), getResources()
					.getString(R.string.VideoCut_Cannot_Cut));
			return;
		}
		// 解析audio的时间戳
		if (audioTimestamps == null) {
			audioTimestamps = new ArrayList<Long>();
		} else {
			audioTimestamps.clear();
		}
		// Audio stamps are stored as read (divided by 1000) without the running maximum used for
		// video.
		for (int ii = 0; ii < audioFrameCount; ii++) {
			recorder.readAudio(ii);
			timestamp = recorder.readAudioTimestamp(ii) / 1000;
			audioTimestamps.add(timestamp);
		}
		if (frameTimestamps.size() == 0) {
			showMessage(getContext(), getResources().getString(R.string.No_Use_Tip5)
					+ 0);
			return;
		}
		Date date = new Date(frameTimestamps.get(0));
		// Whole seconds per frame, made even; for example 60 000 ms over 1500 frames gives 0, so
		// the fallback 1000 / frameRate is used (40 ms at 25 fps), and a step above 2000 also
		// falls back.
		frameStep = (int) ((endTime - startTime) / 1000 / frameCount);
		if (frameStep % 2 != 0) {
			frameStep = frameStep - 1;
		}
		frameInterval = frameStep > 0 ? frameStep : 1000 / frameRate;
		frameInterval = frameInterval > 2000 ? 1000 / frameRate : frameInterval;
		frameInterval = frameInterval > 2000 ? 330 : frameInterval;
		frameStep = frameInterval;
		// The bar's maximum and its end handle go to the last frame, so initially the whole
		// recording is selected.
		rangeBar.setMaxProgress(frameTimestamps.size() - 1);
		rangeBar.setEndIndex(frameTimestamps.size() - 1);
		maxIndex = frameTimestamps.size() - 1;
		// Date reads the millisecond values as local clock time, so the labels show HH:MM:SS of
		// the day the frames were stamped.
		date = new Date(endTime);
		endTimeView.setText(ScreenMetrics.format("%02d", new Object[] { date.getHours() }) + ":"
				+ ScreenMetrics.format("%02d", new Object[] { date.getMinutes() }) + ":"
				+ ScreenMetrics.format("%02d", new Object[] { date.getSeconds() }));
		date = new Date(startTime);
		startTimeView.setText(ScreenMetrics.format("%02d", new Object[] { date.getHours() }) + ":"
				+ ScreenMetrics.format("%02d", new Object[] { date.getMinutes() }) + ":"
				+ ScreenMetrics.format("%02d", new Object[] { date.getSeconds() }));
		// date becomes local midnight of the start day (its milliseconds kept), so the segment is
		// in seconds since then; for example a start at 08:30:15 gives 30615.
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		ArrayList<PlaybackSegment> segments = new ArrayList<PlaybackSegment>();
		PlaybackSegment segment = new PlaybackSegment(
				(startTime - date.getTime()) / 1000,
				(endTime - date.getTime()) / 1000, 1);
		segments.add(segment);
		// Window 0 receives the folder and channel names and the one segment, is bound to
		// channelIndex, and is told the picture size and audio rate.
		if (player != null) {
			VideoView view = player.getWindow(0);
			if (view != null) {
				DeviceInfo deviceItem = new DeviceInfo();
				deviceItem.deviceName = folderName;
				deviceItem.name = channelName;
				view.setDeviceInfo(deviceItem);
				view.setPlaybackRecordIndex(false);
				view.setPlaybackInfos(segments);
				player.bindWindow("", null, channelIndex, view, "");
				view.showOverlayView();
				player.setWindowParams(channelIndex, width, height, null,
						audioRate, 0, 0);
			}
		}

		// The selected window starts in the playing mode, with its audio toggle following
		// audioEnabled.
		if (player != null) {
			playState = 4608;
			VideoView view = player.getSelectedWindow();
			if (view != null) {
				view.setDeviceMode(playState);
				view.setAudioState(audioFrameCount > 0 ? audioEnabled : false);
			}
		}

		// Playback starts from frame 0, because startPlayback resets currentIndex to 0.
		playButton.setActive(true);
		startPlayback(0);
	}

	/**
	 * 实现播放录像逻辑
	 */
	private void startPlayback(int index) {
		// playing is set before the thread starts so it draws immediately, and needReload is
		// cleared so both worker loops keep running.
		playing = true;
		currentIndex = 0;
		audioIndex = 0;
		needReload = false;
		playState = 4608;
		if (player != null) {
			VideoView view = player.getSelectedWindow();
			if (view != null) {
				if (view.getPlayerIndex() > -1) {
					view.setPlayBackState(true);
				}
			}
		}

		// Cleared here so that stopPlayback waits until the new threads mark themselves done.
		playReady = false;
		audioFinished = false;

		// 开始启动线程
		new Thread(recordTask, "Local Record thread").start();

		// 处理音频数据
		if (audioTimestamps != null && audioTimestamps.size() > 0) {
			hasAudio = true;
			startAudio();
		} else {
			hasAudio = false;
		}
	}

	/**
	 * Assigned in the constructor before its first loadFile; each startPlayback starts a new
	 * thread on it.
	 */
	private Runnable recordTask;

	/**
	 * 录像暂停播放及视图播放的方法
	 */
	private void togglePlay() {
		// Nothing happens without a selected window, or when that window has no player bound (-1).
		if (player == null) {
			return;
		}
		VideoView view = player.getSelectedWindow();
		if (view == null) {
			return;
		}

		if (view.getPlayerIndex() == -1) {
			return;
		}

		playButton.setActive(true);

		// The transition is taken from the view's own mode: 4609 goes to 4608, 4614 goes to 4608
		// after moving to the range start, and 4608 goes to 4609.
		playState = view.getPlayerState();
		// 暂停播放
		if (playState == 4609) {
			playState = 4608;

			playButton.setActive(true);

			needSeek = false;
		}
		// 拖动跳转
		else if (playState == 4614) {

			if (rangeBar != null) {
				currentIndex = rangeBar.getStartIndex();
				// audioIndex is reset to 0 so the audio search starts from the first audio frame;
				// mapToAudioIndex leaves its result in audioIndex.
				audioIndex = 0;
				mapToAudioIndex(currentIndex);
			}
			playState = 4608;
			playButton.setActive(true);
		}
		// 开始播放
		else if (playState == 4608) {
			playState = 4609;
			if (playButton != null) {
				playButton.setActive(false);
			}
		}
		view.setDeviceMode(playState);

		// 如果视频播放已经停止 就要去加载视频源再次播放
		if (needReload) {
			playButton.setActive(true);

			loadFile(fileUrl);
			return;
		}
		Logger.debug("--------m_bPlayFrameState = " + playing
				+ ",m_bContinuousPlay = " + continuousPlay
				+ ",m_iCurPlayIndex = " + currentIndex);

		// 计算当前帧的索引
		if (!playing && !continuousPlay) {
			VideoView activeWindow = player.getSelectedWindow();

			// 清空队列保证播放的实时性
			if (activeWindow != null) {
				activeWindow.clearDecodeQueue();
			}
			boolean isFrameFound = false;
			recorder.readFrameHeader(currentIndex);
			recorder.readVideo(currentIndex);
			// 向前查找最近的关键帧
			if (!isFrameFound && recorder.readKeyFlag(currentIndex) <= 0) {
				while (currentIndex > 0) {
					currentIndex--;
					recorder.readFrameHeader(currentIndex);
					recorder.readVideo(currentIndex);
					if (recorder.readKeyFlag(currentIndex) > 0) {
						break;
					}
				}
			}

			mapToAudioIndex(currentIndex);
			rangeBar.seekTo(currentIndex, needSeek);
			continuousPlay = true;
		}
		Logger.debug("--------m_iCurPlayIndex = " + currentIndex);

		// The window gets the state about to take effect, and playing is flipped last so the
		// worker threads see the new state only after the seek.
		view.setPlayBackState(!playing);
		needsRedraw = true;
		playing = !playing;
	}

	public void stopPlayback() {
		// Polls at most about 100 ms for the frame thread's playReady and then about 50 ms for
		// audioFinished; both loops exit only after finish has set needReload and cleared
		// audioRunning.
		int i = 0;
		while (!playReady && i < 100) {
			i++;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		i = 0;
		while (!audioFinished && i < 50) {
			i++;
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (player != null) {
			player.releaseAllWindows();
		}
		releaseAudio();
		playButton.setActive(false);
	}

	/**
	 * The flags are set before stopPlayback so both threads leave their loops; the recorder is
	 * released only after the wait, because the threads read from it.
	 */
	private void finish(boolean stopKeyFrameNotifyThread) {
		if (pagerLayout != null) {
			pagerLayout.onPressBack();
		}
		audioRunning = false;
		needReload = true;
		channelIndex = -1;
		currentIndex = 0;
		audioIndex = 0;
		playState = 4608;
		needsRedraw = true;
		playing = true;
		rangeBar.reset();
		stopPlayback();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		// saved is true only after a successful export, so the listener can tell whether the file
		// changed.
		if (stopKeyFrameNotifyThread) {
			if (listener != null) {
				listener.onEditFinished(saved);
			}
		}
	}

	/**
	 * Puts back (restore) or removes the original recording and cover kept aside during an export.
	 */
	private void settleOriginal(boolean restore) {
		// Only paths whose .tmp copy exists are touched: restore renames the copy back over the
		// path, otherwise the copy is deleted.
		String[] paths = { fileUrl, bmpPath };
		for (String path : paths) {
			File backup = new File(path + ".tmp");
			if (backup.exists()) {
				if (restore) {
					backup.renameTo(new File(path));
				} else {
					backup.delete();
				}
			}
		}
	}

	private Context context;

	/**
	 * isSaved true overwrites fileUrl, and false writes a new date-and-time named file beside it;
	 * returns false for bad indices, an empty path, a failed create or any exception, and true
	 * after writing.
	 */
	public boolean exportClip(int startIndex, int endIndex, boolean isSaved) {
		if (startIndex < 0) {
			return false;
		}

		String strUrl = "";
		boolean movedAside = false;
		try {
			if (startIndex >= frameTimestamps.size()
					|| endIndex < 0 || endIndex >= frameTimestamps.size()) {
				return false;
			}
			// 判断另存为还是保存本身
			if (isSaved) {
				strUrl = fileUrl;
			} else {
				strUrl = getNewFileUrl();
			}
			if (strUrl.equals("")) {
				return false;
			}
			// The cover is a dot-prefixed bitmap beside the clip with the same base name, for
			// example /a/b/clip.mp4 gives /a/b/.clip.bmp.
			bmpPath = strUrl.substring(0, strUrl.lastIndexOf("/") + 1);
			bmpPath += "."
					+ strUrl.substring(strUrl.lastIndexOf("/") + 1,
							strUrl.lastIndexOf(".")) + ".bmp";
			if (isSaved) {
				// The original and its cover are kept aside until the clip is written.
				new File(fileUrl).renameTo(new File(fileUrl + ".tmp"));
				new File(bmpPath).renameTo(new File(bmpPath + ".tmp"));
				movedAside = true;
			}
			exportRecorder = new RecorderInterface();

			// 创建压缩文件 写入视频文件流
			if (exportRecorder != null) {
				long nfd = exportRecorder.create(strUrl, width, height, frameRate,
						audioRate, getContext());
				// A create result of -1 puts the moved-aside original and cover back before
				// failing.
				if (nfd == -1) {
					if (movedAside) {
						settleOriginal(true);
					}
					return false;
				}
				boolean isKeyFrameFound = false;
				byte[] readData = null;
				int readLength = 0;
				boolean isKeyFrame = false;
				recorder.readFrameHeader(startIndex);
				recorder.readVideo(startIndex);

				// 向前查找最近的关键帧
				if (!isKeyFrameFound && recorder.readKeyFlag(startIndex) <= 0) {
					while (startIndex > 0) {
						startIndex--;
						recorder.readFrameHeader(startIndex);
						recorder.readVideo(startIndex);
						if (recorder.readKeyFlag(startIndex) > 0) {
							break;
						}
					}
				}

				for (int ii = startIndex; ii <= endIndex; ii++) {
					// 判断当前选中帧是不是关键帧
					recorder.readFrameHeader(ii);
					readData = recorder.readVideo(ii);
					readLength = recorder.readVideoLength(ii);
					isKeyFrame = recorder.readKeyFlag(ii) > 0;
					// Stored milliseconds are turned back into the recorder's own unit for
					// writing.
					long stamp = frameTimestamps.get(ii) * 1000;
					// 如果是第一帧的话要当做封面写入BMP
					if (ii == startIndex && decoder == null) {
						decoder = new H264Decode();
						decoder.init(0, width, height, getContext()); // codec type 0: H.264, as the live frames
						decoder.saveSnapshot(readData, readLength, width, height,
								bmpPath);
						decoder.release();
						decoder = null;
					}
					exportRecorder.writeVideo(readData, readLength, isKeyFrame ? 1 : 0,
							stamp);
					bytesWritten += readLength;
				}

				// 处理音频数据
				int startAudioFrameIndex, endAudioFrameIndex;
				// Both lookups move audioIndex, so the end search continues from where the start
				// search left off; either returns -1 when there is no audio, and then no audio is
				// written.
				startAudioFrameIndex = mapToAudioIndex(startIndex);
				endAudioFrameIndex = mapToAudioIndex(endIndex);
				if (startAudioFrameIndex >= 0
						&& startAudioFrameIndex < audioTimestamps.size()
						&& endAudioFrameIndex >= 0
						&& endAudioFrameIndex < audioTimestamps.size()) {
					long readframeTimestamp = 0;
					while (startAudioFrameIndex <= endAudioFrameIndex) {
						recorder.readFrameTimestamp(startAudioFrameIndex);
						readData = recorder.readAudio(startAudioFrameIndex);
						readLength = recorder.readAudioLength(startAudioFrameIndex);
						readframeTimestamp = recorder
								.readAudioTimestamp(startAudioFrameIndex);
						// Audio stamps are written exactly as read from the source, without the
						// division by 1000.
						exportRecorder.writeAudio(readData, readLength,
								readframeTimestamp);
						++startAudioFrameIndex;
					}
				}

				// The output is closed before the backups are deleted, so the originals go away
				// only once the clip is complete.
				exportRecorder.closeFile();
				exportRecorder = null;
				if (movedAside) {
					settleOriginal(false);
				}
				saved = true; // 已经保存修改过文件
				File newFile = new File(strUrl);
				// Overwriting only updates the pager's current item path, while a new file is
				// added as an item under tagName.
				if (pagerLayout != null) {
					if (isSaved) {
						pagerLayout.setItemPath(strUrl);
					} else {
						pagerLayout.addItem(strUrl, tagName);
					}
				}
				// A successful export closes the editor, and the listener then receives saved as
				// true.
				finish(true);
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
			// A partially written output is closed and the originals are restored before the
			// failure message.
			if (exportRecorder != null) {
				try {
					exportRecorder.closeFile();
				} catch (Exception ex) {
					Log.e("error", ex.toString());
				}
				exportRecorder = null;
			}
			if (movedAside) {
				settleOriginal(true);
			}
			showMessage(getContext(), getResources().getString(
					R.string.Configure_Save_Failed));
			return false;
		}
		return true;
	}

	private String getNewFileUrl() {
		// An empty fileUrl yields an empty path, which makes exportClip return false; otherwise
		// the result is <date>-<time>.mp4 from ScreenMetrics in fileUrl's folder.
		String strReUrl = "";

		if (!fileUrl.equals("")) {
			String FileName = ScreenMetrics.getDateString("-") + "-"
					+ ScreenMetrics.getTimeString("-");
			FileName += ".mp4";
			strReUrl = fileUrl.substring(0, fileUrl.lastIndexOf("/") + 1)
					+ FileName;
		}
		return strReUrl;
	}

	@Override
	public void onClicked(int iE) {
		switch (iE) {
		// 4097 is the back button in both the top bar and the landscape bottom bar.
		case 4097: {
			finish(true);
			break;
		}

		// For play (4099) after a range change, the bar is moved to the range start and the decode
		// queue cleared before togglePlay; without a window nothing happens.
		case 4099: {
			if (playState == 4614) {
				needSeek = true;
				rangeBar.seekTo(rangeBar.getStartIndex(), needSeek);
				VideoView view = player.getSelectedWindow();
				if (view != null) {
					if (view != null) {
						// 清空队列保证播放的实时性
						view.clearDecodeQueue();
					}
				} else {
					break;
				}
			}
			togglePlay();
			break;
		}

		// Save (4100) compares the HH:MM:SS labels; for example 08:00:05 to 08:00:12 is 00:00:07
		// and is rejected, otherwise a confirm dialog with id 14 is shown, which onStart and
		// onFinish handle.
		case 4100: {
			String startTimeStr = startTimeView.getText().toString().trim();
			String endTimeStr = endTimeView.getText().toString().trim();
			if (startTimeStr.equals("") || endTimeStr.equals("")) {
				showMessage(getContext(), getResources().getString(
						R.string.VideoCut_Cannot_Cut));
				return;
			}
			String subString = subtractTimes(startTimeStr, endTimeStr);
			String[] split = subString.split(":");
			int h = Integer.valueOf(split[0]);
			int m = Integer.valueOf(split[1]);
			int s = Integer.valueOf(split[2]);
			if (h == 0 && m == 0 && s < 10) {
				showMessage(getContext(), getResources().getString(
						R.string.VideoEdit_Time_Error));
				return;
			}

			if (toastUtil != null) {
				toastUtil.showConfirm(getResources().getString(
						R.string.VideoEdit_Save_Warning), getResources()
						.getString(R.string.ShowMessage_Yes),
						getResources().getString(
								R.string.Free_Version_Alert_Cancel),
						14, -1);
			}
			break;
		}
		}
	}

	/**
	 * Most window callbacks here have empty bodies; single tap and progress are the ones that act.
	 */
	@Override
	public void onWindowSelected(VideoView videoView) {
	}

	public void onWindowsCleared() {
	}

	public void onWindowsRestored() {
	}

	public boolean onWindowEvent(VideoView view, int eventType, boolean value) {
		return false;
	}

	public void onWindowTouch(MotionEvent event) {
	}

	public void onTypeChanged(int type) {
	}

	public void onPlayBackStateChanged(int iPlayBackState) {
	}

	public void onVolumeStateChanged(int iVolumeState) {
	}

	@Override
	public void onWindowSingleTap(VideoView videoView) {
		// In landscape only, a tap shows or hides both bars together, keyed on the top bar's
		// visibility.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (topBar.getVisibility() == View.VISIBLE) {
				topBar.setVisibility(View.INVISIBLE);
				bottomBar.setVisibility(View.INVISIBLE);
			} else {
				topBar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onWindowProgress(VideoView videoView, int status, long time) {
		needsRedraw = true;
	}

	public void onWindowDoubleClick(VideoView view) {
	}

	public void onDownloadSpeedChanged(String downloadSpeed) {
	}

	public void onWindowLongClick(VideoView videoView) {
	}

	public void onWindowRemoved(VideoView videoView) {
	}

	public void onToolbarShow() {
	}

	public void onToolbarHide() {
	}

	public boolean isActive() {
		return true;
	}

	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	public void onRelease() {
	}

	/**
	 * Subtracts start from end with borrows; for example 08:59:50 to 09:00:05 gives h 1 and m -59,
	 * then the seconds borrow makes m -60 and s 15, and the minutes borrow gives 00:00:15.
	 */
	public String subtractTimes(String start, String end) {
		String[] split = start.split(":");
		int h1 = Integer.valueOf(split[0]);
		int m1 = Integer.valueOf(split[1]);
		int s1 = Integer.valueOf(split[2]);
		split = end.split(":");
		int h2 = Integer.valueOf(split[0]);
		int m2 = Integer.valueOf(split[1]);
		int s2 = Integer.valueOf(split[2]);
		int h = h2 - h1;
		int m = m2 - m1;
		int s = 0;
		if (s2 < s1) {
			m--;
			s2 += 60;
			s = s2 - s1;
		} else {
			s = s2 - s1;
		}

		if (m < 0) {
			h--;
			m += 60;
		}
		return ScreenMetrics.format("%02d", new Object[] { h }) + ":"
				+ ScreenMetrics.format("%02d", new Object[] { m }) + ":"
				+ ScreenMetrics.format("%02d", new Object[] { s });
	}

	/**
	 * Walks audioIndex towards the audio frame 0 to 100 ms before the video frame: it steps
	 * forward while audio is over 100 ms behind and back while audio is ahead. For example, frame
	 * 5000 with audio stamps 4800, 4850, 4920 and a start at 0 returns 2. The parameter hides the
	 * field currentIndex.
	 */
	public int mapToAudioIndex(int currentIndex) {
		// A starting audioIndex out of range, which includes having no audio at all, returns -1
		// without searching.
		if (audioIndex < 0 || audioIndex >= audioTimestamps.size()) {
			return -1;
		}

		if (currentIndex < 0 || currentIndex >= frameTimestamps.size()) {
			return -1;
		}

		long frametime = frameTimestamps.get(currentIndex);
		boolean audioLessFlag = false;
		boolean audioLargeFlag = false;
		while (audioIndex >= 0 && audioIndex < audioTimestamps.size()) {
			long distance = frametime - audioTimestamps.get(audioIndex);

			// 相差在0~100ms以内就认为同步
			if ((distance >= 0) && (distance <= 100)) {
				return audioIndex;
			}

			// 音频帧戳小于视频帧戳
			if (distance > 100) {
				audioLessFlag = true;
				audioIndex++;
			} else if (distance < 0) {
				audioLargeFlag = true;
				audioIndex--;
			}

			// Once it has stepped both ways the target lies between two audio frames, and the
			// current index is returned to avoid looping back and forth.
			if (audioLessFlag && audioLargeFlag) {
				return audioIndex;
			}
		}
		// Running off either end clamps to the first or last audio frame, and that index is
		// returned.
		if (audioIndex < 0) {
			audioIndex = 0;
		}

		if (audioIndex >= audioTimestamps.size()) {
			audioIndex = audioTimestamps.size() - 1;
		}
		return audioIndex;
	}

	/**
	 * The editor of the recording at fileUrl (titled tagName), laid out from a 640 x 1136 design:
	 * the title bar with back (4097) and save (4100), the one-window player, and the bottom bar
	 * with the time labels, the range bar, a hint and play (4099); in landscape back and save are
	 * the bar's side buttons. listener hears when it closes.
	 */
	public VideoClipEditor(Context context, String fileUrl, String tagName, VideoEditListener listener) {
		super(context);
		this.context = context;
		this.fileUrl = fileUrl;
		this.tagName = tagName;
		this.listener = listener;
		audioLock = new ReentrantLock();
		audioRunning = true;
		// Sizes scale from a 640 x 1136 design; for example on a 1080-wide screen buttonPadding is
		// 20 * 1080 / 640 = 33.
		int w = ScreenMetrics.screenWidth, h = ScreenMetrics.screenHeight;
		int topBarHeight = Dimens.titleHeight * h / 1136;
		viewWidth = w;
		buttonSize = Dimens.buttonSize * w / 640;
		buttonPadding = 20 * w / 640;
		controlHeight = 120 * h / 1136;
		labelWidth = 120 * w / 640;
		labelHeight = 40 * h / 1136;
		labelMargin = 20 * w / 640;
		timelineMargin = labelHeight;
		bottomBarHeight = 300 * h / 1136;
		playerY = topBarHeight;
		playerHeight = h - topBarHeight - bottomBarHeight;
		ModeMenuView.Callback buttons = new ModeMenuView.Callback() {
			@Override
			public void selectTab(int id) {
				onClicked(id);
			}

			@Override
			public void showMode(int id) {
			}
		};
		contentView = addLayout(context, this, w, h, 0, 0);
		contentView.setBackgroundColor(Color.BLACK);
		player = new PlayerManager(context, this, this, false);
		player.setLayoutParams(new AbsoluteLayout.LayoutParams(w, playerHeight, 0, playerY));
		player.setWindowCount(1);
		player.setSplitMode(1, false);
		contentView.addView(player);
		topBar = addLayout(context, contentView, w, topBarHeight, 0, 0);
		topBar.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
		// The top bar's children are added in a fixed order (title, back, save), which the
		// getChildAt(1) and getChildAt(2) calls below rely on.
		addTextView(context, topBar, tagName, Color.WHITE, 16, Gravity.CENTER, w - topBarHeight * 2, topBarHeight,
				topBarHeight, 0, 0);
		addButton(context, topBar, 4097, R.drawable.returnbtn_white, buttons).setIconSize(topBarHeight * 2 / 3);
		layoutView(topBar.getChildAt(1), topBarHeight, topBarHeight, 0, 0);
		addButton(context, topBar, 4100, R.drawable.configure_save, buttons).setIconSize(topBarHeight * 2 / 3);
		layoutView(topBar.getChildAt(2), topBarHeight, topBarHeight, w - topBarHeight, 0);
		bottomBar = addLayout(context, contentView, w, bottomBarHeight, 0, h - bottomBarHeight);
		startTimeView = addTextView(context, bottomBar, "", Color.WHITE, 12, Gravity.CENTER, labelWidth, labelHeight, 0, 0, 0);
		currentTimeView = addTextView(context, bottomBar, "", Color.WHITE, 12, Gravity.CENTER, labelWidth, labelHeight, 0, 0, 0);
		endTimeView = addTextView(context, bottomBar, "", Color.WHITE, 12, Gravity.CENTER, labelWidth, labelHeight, 0, 0, 0);
		hintView = addTextView(context, bottomBar, getResources().getString(R.string.VideoEdit_Hint), Color.GRAY, 12,
				Gravity.CENTER, w, labelHeight, 0, timelineMargin + 68 * h / 1136, 0);
		rangeBar = new RangeBar(context, new RangeBar.RangeListener() {
			@Override
			public void onRangeChanged(int startIndex, int endIndex, boolean done) {
				// The labels show the stored frame times of the two handles.
				startTimeView.setText(clockText(frameTimestamps.get(startIndex)));
				endTimeView.setText(clockText(frameTimestamps.get(endIndex)));
				// The next tap on play starts again from the range's start (togglePlay's 4614).
				playing = false;
				continuousPlay = false;
				playState = 4614;
				playButton.setActive(false);
				VideoView view = player.getSelectedWindow();
				if (view != null) {
					view.setDeviceMode(playState);
				}
			}
		});
		bottomBar.addView(rangeBar);
		playButton = addButton(context, bottomBar, 4099, R.drawable.playback_play, buttons);
		playButton.setIconSize(buttonSize);
		leftButton = addButton(context, bottomBar, 4097, R.drawable.returnbtn_white, buttons);
		leftButton.setIconSize(buttonSize);
		rightButton = addButton(context, bottomBar, 4100, R.drawable.configure_save, buttons);
		rightButton.setIconSize(buttonSize);
		// These three grey dividers must stay the bar's last children, because applyLayout finds
		// them as count-3 to count-1.
		for (int i = 0; i < 3; i++) {
			addLayout(context, bottomBar, 2, 0, 0, 0).setBackgroundColor(Color.GRAY);
		}
		recordTask = new Runnable() {
			@Override
			public void run() {
				// Shows the frames from currentIndex on, each as long after the one before as it
				// was recorded, while playing; at the range's end it pauses at the range's start.
				while (!needReload) {
					try {
						if (!playing) {
							Thread.sleep(10);
							continue;
						}
						// Past the range end, the frame thread stops at the range start in the
						// paused mode; the button and window are updated through post because this
						// is not the UI thread.
						if (currentIndex > rangeBar.getEndIndex()) {
							playing = false;
							continuousPlay = false;
							currentIndex = rangeBar.getStartIndex();
							playState = 4609;
							post(new Runnable() {
								@Override
								public void run() {
									playButton.setActive(false);
									player.getSelectedWindow().setDeviceMode(playState);
								}
							});
							continue;
						}
						final int index = currentIndex;
						recorder.readFrameHeader(index);
						byte[] data = recorder.readVideo(index);
						long time = frameTimestamps.get(index);
						// The stored time goes to the window in milliseconds and, multiplied by
						// 1000, in the recorder's unit.
						player.getSelectedWindow().onVideoData(channelIndex, data, recorder.readVideoLength(index), time,
								recorder.readKeyFlag(index) > 0, width, height, time * 1000, index, 0, 0);
						rangeBar.seekTo(index, false);
						post(new Runnable() {
							@Override
							public void run() {
								currentTimeView.setText(clockText(frameTimestamps.get(index)));
							}
						});
						currentIndex = index + 1;
						// The wait is the recorded gap to the next frame, clamped to 0 to 2000 ms;
						// for example 1000 to 1040 waits 40 ms, a 5 s gap waits 2000 ms, and the
						// last frame waits 0.
						long wait = currentIndex < frameTimestamps.size() ? frameTimestamps.get(currentIndex) - time : 0;
						Thread.sleep(Math.min(Math.max(wait, 0), 2000));
					} catch (InterruptedException e) {
						break;
					}
				}
				// Marks the loop's exit for stopPlayback's wait.
				playReady = true;
			}
		};
		applyLayout(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		loadFile(fileUrl);
	}

	/**
	 * The same icon is used for both of the button's states; the zero-size params are replaced by
	 * layoutView in applyLayout.
	 */
	private static AudioControl addButton(Context context, ViewGroup parent, int id, int iconRes,
			ModeMenuView.Callback callback) {
		AudioControl button = new AudioControl(context);
		button.setId(id);
		button.configure(iconRes, iconRes, callback);
		parent.addView(button, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
		return button;
	}

	/**
	 * Formats a millisecond time as local HH:MM:SS.
	 */
	private static String clockText(long time) {
		Date date = new Date(time);
		return ScreenMetrics.format("%02d:%02d:%02d",
				new Object[] { date.getHours(), date.getMinutes(), date.getSeconds() });
	}

	@Override
	public void onStart(int iE) {
		super.onStart(iE);
		switch (iE) {
		// Dialog 14 through onStart pauses first if playing (4608 to 4609) so the threads stop
		// reading, then overwrites the original with the range.
		case 14: {
			if (rangeBar != null) {
				if (playState == 4608) {
					togglePlay();
				}
				exportClip(rangeBar.getStartIndex(), rangeBar.getEndIndex(),
						true);
			}
			break;
		}
		case 4097: {
			finish(true);
			break;
		}
		}
	}

	@Override
	public void onFinish(int iE) {
		switch (iE) {
		// Dialog 14 through onFinish pauses the same way, then saves the range as a new file.
		case 14: {
			if (rangeBar != null) {
				if (playState == 4608) {
					togglePlay();
				}
				exportClip(rangeBar.getStartIndex(), rangeBar.getEndIndex(),
						false);
			}
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	@Override
	public void onConfigChanged(Configuration newConfig) {
		// The orientation is read from the current resources rather than from newConfig.
		applyLayout(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	public void onSwitchChanged(boolean enabled, boolean visible) {
	}

	public void onCheckedChanged(boolean checked) {
	}

	public void onHiddenStateChanged(boolean hidden) {
	}

	private int viewWidth, buttonSize, buttonPadding, controlHeight, playerY,
			playerHeight;

	public void applyLayout(boolean isLandscape) {

		// The content view always fills the screen; the rest is placed from a 1136 x 640 design in
		// landscape and a 640 x 1136 design in portrait.
		layoutView(contentView, ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight, 0, 0);

		if (isLandscape) {
			int h = 140 * ScreenMetrics.screenHeight / 640;
			rangeBar.getInvisibleWidth();
			int playerWidth = 902 * ScreenMetrics.screenWidth / 1136;
			int videoHeight = 500 * ScreenMetrics.screenHeight / 640;
			int w = 98 * ScreenMetrics.screenWidth / 1136;
			int buttonWidth = 120 * ScreenMetrics.screenWidth / 1136;
			int rangeBarWidth = 780 * ScreenMetrics.screenWidth / 1136;
			int margin = 20 * ScreenMetrics.screenWidth / 1136;
			timelineHeight = 68 * ScreenMetrics.screenHeight / 640;
			int y = 50 * ScreenMetrics.screenHeight / 640;
			int timeLabelHeight = 32 * ScreenMetrics.screenHeight / 640;
			int timeLabelOffset = 76 * ScreenMetrics.screenWidth / 1136;
			int dividerMargin = 10 * ScreenMetrics.screenHeight / 640;
			// In landscape the top bar is hidden, and back and save move to the ends of the bottom
			// bar, with play just left of save.
			topBar.setVisibility(View.INVISIBLE);
			layoutView(bottomBar, ScreenMetrics.screenWidth, h, 0,
					ScreenMetrics.screenHeight - h);
			layoutView(playButton, buttonWidth, h, ScreenMetrics.screenWidth
					- w - buttonWidth, 0);
			playButton.refreshLayout();
			playButton.setPlayImage(R.drawable.playback_play);
			playButton.setPauseImage(R.drawable.playback_pause);
			layoutView(leftButton, w, h, 0, 0);
			leftButton.refreshLayout();
			leftButton.setVisibility(View.VISIBLE);
			layoutView(rightButton, w, h,
					ScreenMetrics.screenWidth - w, 0);
			rightButton.refreshLayout();
			rightButton.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.INVISIBLE);
			layoutView(rangeBar, rangeBarWidth,
					timelineHeight, margin + w, y);
			rangeBar.relayout();
			layoutView(startTimeView, labelWidth, timeLabelHeight,
					timeLabelOffset + w, 0);
			// Centres the current-time label between the back button's right edge (w) and the play
			// button's left edge (screenWidth - w - buttonWidth).
			int startX = (ScreenMetrics.screenWidth - w * 2 - buttonWidth - labelWidth) / 2
					+ w;
			layoutView(currentTimeView, labelWidth, timeLabelHeight,
					startX, 0);
			layoutView(endTimeView, labelWidth, timeLabelHeight,
					ScreenMetrics.screenWidth - w - buttonWidth - timeLabelOffset
							- labelWidth, 0);
			layoutView(player, playerWidth, videoHeight,
					(ScreenMetrics.screenWidth - playerWidth) / 2, 0);
			player.relayout(true);
			// The three dividers sit after the back button, before play and before save.
			int count = bottomBar.getChildCount();
			View child = bottomBar.getChildAt(count - 3);
			int dividerHeight = h - dividerMargin * 2;
			layoutView(child, 2, dividerHeight, w, dividerMargin);
			layoutView(bottomBar.getChildAt(count - 2), 2, dividerHeight,
					ScreenMetrics.screenWidth - w - buttonWidth, dividerMargin);
			layoutView(bottomBar.getChildAt(count - 1), 2, dividerHeight,
					ScreenMetrics.screenWidth - w, dividerMargin);
			bottomBar.getChildAt(count - 3).setVisibility(View.VISIBLE);
			bottomBar.getChildAt(count - 2).setVisibility(View.VISIBLE);
			bottomBar.getChildAt(count - 1).setVisibility(View.VISIBLE);
		} else {
			// In portrait the bottom bar's back and save buttons are hidden (the top bar's are
			// used), and play is centred horizontally.
			int margin = (viewWidth - (buttonSize + buttonPadding * 2)) / 2;
			timelineHeight = 68 * ScreenMetrics.screenHeight / 1136;
			topBar.setVisibility(View.VISIBLE);
			layoutView(bottomBar, ScreenMetrics.screenWidth, bottomBarHeight,
					0, ScreenMetrics.screenHeight - bottomBarHeight);
			layoutView(rangeBar, viewWidth, timelineHeight,
					0, timelineMargin);
			rangeBar.relayout();
			layoutView(startTimeView, labelWidth, labelHeight, labelMargin, 0);
			layoutView(currentTimeView, labelWidth, labelHeight,
					ScreenMetrics.screenWidth * 3 / 8, 0);
			layoutView(endTimeView, labelWidth, labelHeight,
					viewWidth - labelWidth - labelMargin, 0);
			hintView.setVisibility(View.VISIBLE);
			layoutView(playButton, buttonSize + buttonPadding * 2,
					controlHeight, margin, bottomBarHeight - controlHeight);
			playButton.refreshLayout();
			playButton.setPlayImage(R.drawable.playback_play_yellow);
			playButton.setPauseImage(R.drawable.playback_pause_yellow);
			layoutView(player, ScreenMetrics.screenWidth, playerHeight, 0,
					playerY);
			player.relayout(false);
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setVisibility(View.INVISIBLE);

			// 将range的控制按钮隐藏
			int count = bottomBar.getChildCount();
			bottomBar.getChildAt(count - 3).setVisibility(View.INVISIBLE);
			bottomBar.getChildAt(count - 2).setVisibility(View.INVISIBLE);
			bottomBar.getChildAt(count - 1).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * pagerLayout gets the back press in finish and the written path after an export; when it is
	 * null both are skipped.
	 */
	public void setImageViewPagerLayout(PlaybackView view) {
		pagerLayout = view;
	}

	/**
	 * 开启异步线程播放音频
	 */
	private void startAudio() {
		// The track is fixed at 8000 Hz mono 16-bit PCM in streaming mode with the platform's
		// minimum buffer, whatever audioRate the file reports.
		int bfSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioLock.lock();
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bfSize, AudioTrack.MODE_STREAM);
		audioTrack.play();
		audioLock.unlock();
		audioIndex = 0;
		new Thread("play audio thread") {
			@Override
			public void run() {
				super.run();
				try {
					// While reloading, paused or past the last audio frame, the loop polls every 1
					// ms instead of reading.
					while (audioRunning) {
						if (needReload) {
							Thread.sleep(1);
							continue;
						}

						if (!playing) {
							Thread.sleep(1);
							continue;
						}

						if (audioIndex >= audioFrameCount) {
							Thread.sleep(1);
							continue;
						}

						AudioFrame audioFrame = new AudioFrame();

						// 解析出帧头信息
						recorder.readFrameTimestamp(audioIndex);
						audioFrame.data = recorder.readAudio(audioIndex);
						audioFrame.length = recorder
								.readAudioLength(audioIndex);
						audioFrame.timestamp = recorder
								.readAudioTimestamp(audioIndex) / 1000;
						audioIndex++;
						// 音频超前于下一视频帧时等待
						while (true) {
							int nextIndex = currentIndex + 1;
							if (nextIndex < 0
									|| nextIndex > frameTimestamps.size() - 1) {
								break;
							}
							long delta = audioFrame.timestamp
									- frameTimestamps.get(nextIndex);
							if (delta <= 0) {
								break;
							}
							if (pendingState == 4618) {
								pendingState = 4608;
								break;
							}
							if (!playing) {
								audioIndex--;
								break;
							}
							if (!audioRunning) {
								break;
							}
							Thread.sleep((long) Math.sqrt(delta));
						}

						// Frames more than 100 ms behind the next video frame are dropped; for
						// example next frame 5000 and audio 4850 gives -150, which is skipped.
						int nextIndex = currentIndex + 1;
						if (nextIndex < 0
								|| nextIndex > frameTimestamps.size() - 1
								|| audioFrame.timestamp
										- frameTimestamps.get(nextIndex) >= -100) {
							// Writing happens under the lock and only while playing, running and
							// enabled, so releaseAudio cannot free the track mid-write.
							audioLock.lock();
							if (playing && audioRunning && audioEnabled
									&& audioTrack != null) {
								audioTrack.write(audioFrame.data, 0,
										audioFrame.length);
							}
							audioLock.unlock();
							audioFrame.data = null;
						}
					}
					// Reached only when audioRunning is cleared, which stopPlayback polls for.
					audioFinished = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void releaseAudio() {
		// Stops and frees the track under the lock, and nulls it so the audio thread's check skips
		// further writes.
		audioLock.lock();
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		audioLock.unlock();
	}

	public void onInit() {
	}

	public void onChannelOpened(String serverId, String channelId) {
	}

	public void onWindowAttached(VideoView videoView, ServerClient serverClient, int container) {
	}

	public void onWindowServerEvent(VideoView videoView, ServerClient serverClient,
			int eventType, boolean value) {
	}

	public void onChannelClosed(String serverId, String channelId) {
	}

	// The rest of the player's (ControlCallback) and the buttons' (DeviceCallback) reports: unused here.
	@Override
	public boolean isPlayMessageEnabled() { return true; }

	@Override
	public void onPlayMessage(String text) {}

	@Override
	public void onPlayStarted(String windowAddress, String windowName) {}

	@Override
	public void onChannelAreaTap() {}

	@Override
	public void onChannelSwitchSlide(boolean direction) {}

	@Override
	public void onSlideSwitch(VideoView window, int count, boolean next) {}

	@Override
	public void onSlideSwitchDrag(boolean down, boolean right, int distance, boolean done) {}

	@Override
	public void onDragMove() {}

	@Override
	public void onSwapPrepare() {}

	@Override
	public void onDeleteDone() {}

	@Override
	public void onPlaybackChange(boolean checked) {}

	@Override
	public void onRecordClose(VideoView window) {}

	@Override
	public void onStartDecode() {}

	@Override
	public void onStopDecode() {}

	@Override
	public void onWindowAction(VideoView window) {}

	@Override
	public void onWindowDelete(VideoView window, ServerClient client, int channel) {}

	@Override
	public void onWindowRelease(VideoView window) {}

	@Override
	public void onWindowsChanged() {}

	@Override
	public void restartStream(VideoView window, ServerClient client, int channel, boolean open) {}

	@Override
	public void onPtzTouch(MotionEvent event) {}

	@Override
	public void onPtzAction(int code) {}

	@Override
	public void onPtzControl(boolean start, int selectedIndex, boolean isPPTZ) {}

	@Override
	public void onPtzStop() {}

	@Override
	public void onPresetCall(int position) {}

	@Override
	public void onCruiseControl(int index, boolean isUp) {}

	@Override
	public void onPtzClose() {}

	@Override
	public void onSaved() {}

	@Override
	public void onIrChangeFocus(boolean on) {}

	@Override
	public void onPtzLensControl(boolean pressing, int ptzMode, boolean up) {}

	@Override
	public void onLensControl(boolean pressing, int ptzMode, boolean up) {}

	@Override
	public void onPtzLensTapped() {}

	@Override
	public void onLensTapped() {}

	@Override
	public void onLensReset() {}

	@Override
	public void onManualFocus() {}

	@Override
	public void onShare(String filePath, String fileName) {}

	@Override
	public void onCancel() {}

	@Override
	public void onPressed(int viewId) {}

	@Override
	public void onTouch(MotionEvent event) {}

	@Override
	public void onReleased(int viewId) {}

	@Override
	public void onStateChanged(boolean selected, boolean pressed) {}
}
