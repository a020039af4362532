/*
 * Drives a video playback screen in one of two modes chosen by isPlayback: remote playback, where
 * commands go to a server for each split window, and local playback, where a seek is mapped onto
 * in-memory lists of timestamps. Player callbacks (time ticks, audio changes, window updates,
 * stop) refresh the timeline, clock text, calendars and buttons, mostly by posting Message codes
 * to handler so the UI work happens on the handler's thread. seekTo, resumePlayback and
 * onPlayerStop share the state fields lastEventType, isPaused and isBusy, and each sets them
 * before it touches a window's mode. Two lock-guarded slot lists, itemList and items, hold name
 * and channel-number pairs that entries are looked up in and removed from.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the listener and callback interfaces so that one object receives connection, channel,
 * player and playback events and routes them to the timeline, calendars and buttons it owns.
 */
@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements ServerSession.ConnectionListener, ChannelListener, PlaybackCallback,
        PlaybackListener.PlayerEventListener, ChannelListener2, PlaybackCallback2, ChannelProvider {
    /**
     * Message codes sent to handler as msg.what; each constant must stay distinct so the handler
     * can tell the events apart.
     */
    private static final int CAPTURE_COMPLETE = 4868;
    private static final int MSG_UPDATEDATESELECTED = 4872;
    private static final int MSG_SELECT_NEW_DATE = 4885;
    private static final int REFRESH_PROGRESS = 4889;
    private static final int REFRESH_PROGRESSBAR = 4890;
    protected static final int UPDATE_PROGRESSBAR = 5377;
    /**
     * Separator placed between the date part and the time part of the clock text in onPlayerUpdate
     * and onAudioChanged.
     */
    private static String xiegang = " ";
    PageController playbackHelper;
    private PlaybackListener channelSelector;
    private PlayerManager playbackController;
    private boolean isPlayback;
    private TimelineView menuHost;
    /**
     * Sorted local timestamps in milliseconds; the local branch of seekTo picks the first entry at
     * or after the target, and the highest entry marks the end of the data.
     */
    private ArrayList<Long> timestamps;
    private DateHolder calendar;
    private EndDateHolder calendarView2;
    private TextView clockText;
    private TextView dateText;
    private OptionPanel captureController;
    private PlaybackOperationView operationView;
    private int bottomBarHeight;
    private ArrayList<ChannelSlot> items;
    private NotificationView notifyView;
    private LoadingOverlay cruiseView;
    private Button playButton;
    private Button rewindButton;
    private Button forwardButton;
    private boolean isPaused;
    /**
     * Set by stopPlaybackUi once local playback ends; the next local seekTo sees it, clears it and
     * rebinds the window before restarting.
     */
    private boolean isBusy;
    private int lastIndex;
    private boolean audioOn;
    /**
     * Last mode value written to a window with setDeviceMode; seekTo, resumePlayback and
     * stopPlaybackUi overwrite it before they use it.
     */
    private int lastEventType;
    private int channelIndex;
    private int startOffset;
    private int endOffset;
    private int barHeight;
    private BaseView controlPanel;
    private BaseView alarmParent;
    private BaseView bannerView;
    private BaseView overlayView;
    private AudioHelper eventPopup;
    private boolean paused;
    private boolean needsRefresh;
    private BaseView bottomBar3;
    private Handler handler;
    /**
     * Index in recordTimes of the first entry at or after the last local seek target.
     */
    private int writtenCount;
    private long pendingSeekTime;
    private long currentSeekTime;
    /**
     * Index in timestamps where local playback restarts after a seek.
     */
    private int pendingIndex;
    private int defaultStreamType;
    private int eventType;
    private ArrayList<ChannelSlot> itemList;
    private int topOffset;
    private int iconSize;
    private ConstraintLayout bottomBar;
    /**
     * Captures still pending; onStatusUpdate counts it down and acts only when it reaches zero.
     */
    private int screenshotCount;
    private MediaPlayer alarmPlayer;
    private boolean isAlarmPlaying;
    private String alarmSoundPath;
    private Button captureButton;
    private Button audioButton;
    private ArrayList<Long> recordTimes;
    private int hideDelay;
    private boolean dragging;
    private boolean isThemeColor;
    /**
     * bufferLock guards itemList and lock2 guards items; each removal helper takes one of them for
     * its whole scan.
     */
    private ReentrantLock listLock;
    private ReentrantLock bufferLock;
    private ReentrantLock lock2;
    private int sideMargin;
    private boolean autoPlay = false;

    /**
     * Ends local playback and greys out the controls; in remote playback it only resets the
     * selected scale and returns.
     */
    private void stopPlaybackUi() {
        if (playbackController != null) {
            playbackController.resetSelectedScale();
        }
        // The scale reset above runs in both modes, so keep it ahead of this early return.
        if (isPlayback)
            return;
        releaseResources();
        // Marks the end state so that the next local seekTo rebinds the window instead of just
        // changing its mode.
        isBusy = true;
        isThemeColor = false;
        ChannelPlayer p = null;
        if (playbackController != null) {
            p = playbackController.getSelectedWindow();
            if (p != null) {
                p.showPlayEnd();
                lastEventType = 4614;
                p.setDeviceMode(4614);
            }
        }
        if (playButton != null) {
            if (captureController != null) {
                captureController.setItemIcon(1, R.drawable.capture_disable);
            }
            // While dragging, the capture and audio buttons are also disabled; otherwise only the
            // play icon changes and the capture item is disabled once more.
            if (dragging) {
                playButton.setBackgroundResource(R.drawable.playback_play);
                if (captureButton != null) {
                    captureButton.setEnabled(false);
                    captureButton.setBackgroundResource(R.drawable.capture_disable);
                }
                if (audioButton != null) {
                    audioButton.setEnabled(false);
                    audioButton.setBackgroundResource(R.drawable.audio_disable);
                }
            } else {
                playButton.setBackgroundResource(R.drawable.playback_play_lan);
                if (captureController != null) {
                    captureController.setItemIcon(1, R.drawable.capture_disable);
                }
            }
            rewindButton.setBackgroundResource(R.drawable.playback_rewind_disable);
            forwardButton.setBackgroundResource(R.drawable.playback_forward_disable);
        }
    }

    /**
     * Moves playback to a target time; position is in seconds, as the conversion to milliseconds
     * in the local branch and to microseconds for setPlayTime show.
     */
    private void seekTo(long position) {
        if (playbackController == null)
            return;
        ChannelPlayer selectedChannel = playbackController.getSelectedWindow();
        if (selectedChannel == null)
            return;
        if (isPlayback) {
            int curMode = playbackController.getSplitMode();
            ChannelPlayer ch = null;
            // Visits up to getSplitMode windows; in full screen or single split it reads the
            // selected window instead of window i.
            for (int i = 0; i < curMode; i++) {
                if (playbackController.isFullScreen() || curMode == 1) {
                    ch = playbackController.getSelectedWindow();
                } else {
                    ch = playbackController.getWindow(i);
                }
                if (ch == null)
                    continue;
                // Without synchronized play only selected windows follow the seek; with it every
                // window does.
                if (!AppState.syncPlay && !ch.getSelectState()) {
                    continue;
                }
                ServerClient sc = ch.getServerClient();
                if (sc == null)
                    continue;
                int userChId = ch.getPlayerIndex();
                if (userChId == -1)
                    continue;
                // A running recording is stopped before seeking, through toggleRecord on this
                // panel for the selected window so its buttons update, or on the channel itself
                // otherwise.
                if (ch.getRecordState()) {
                    if (ch.getSelectState()) {
                        toggleRecord();
                    } else {
                        ch.toggleRecord();
                    }
                }
                lastEventType = ch.getPlayerState();
                int currentSec = ch.getSubState();
                // Search window is one whole day from the window's day start: with currentSec 1000
                // the end is 1000 + 86400 - 1 = 87399.
                int endSec = currentSec + 24 * 60 * 60 - 1;
                long channelPos = position;
                // Unless the panel is busy or the window is already in state 4615, a play command
                // with the false flag is sent before the new one; otherwise the window is put into
                // mode 4608 and marked as playing.
                if (!isBusy && lastEventType != 4615) {
                    sendPlayCommand(sc, userChId, ch.getAudioState(), currentSec, endSec, false,
                            ch.getEventMode(), ch.getPreCodeStream(), ch.getEventType());
                } else {
                    if (ch.getSelectState())
                        updateButtonStates();
                    ch.setPlayBackState(true);
                    isPaused = true;
                    lastEventType = 4608;
                    ch.setDeviceMode(lastEventType);
                }
                ch.clearDecodeQueue();
                // Target lies outside the recorded range of this channel
                if (channelPos - currentSec > ch.getPlaybackEndTime() || ch.getPlaybackEndTime() == 0) {
                    ch.setDeviceMode(4615);
                    ch.setPlayTime(1000000L * position);
                    if (ch.getSelectState()) {
                        updatePlayerState(ch);
                    }
                    ch.setPlayBackState(false);
                    ch.showInfoNoData();
                    continue;
                }

                // States 4610, 4616, 4611 and 4617 get a rewind index of 5 and an extra queue
                // clear; all other states get 30.
                if (lastEventType == 4610 || lastEventType == 4616 || lastEventType == 4611 || lastEventType == 4617) {
                    ch.clearDecodeQueue();
                    ch.setRewindIndex(5);
                } else {
                    ch.setRewindIndex(30);
                }

                // States 4610 and 4616 send a play command and then, after a 10 ms pause, a time
                // search with the true flag; 4611 and 4617 do the same with the false flag.
                if (lastEventType == 4610 || lastEventType == 4616) {
                    sendPlayCommand(sc, userChId, ch.getAudioState(), (int) channelPos, endSec, true,
                            ch.getEventMode(), ch.getPreCodeStream(), ch.getEventType());
                    SystemClock.sleep(10);
                    sendTimeSearch(sc, userChId, true, 9, ch.getEventMode(), (int) channelPos, endSec);
                    ch.setDeviceMode(4610);
                } else if (lastEventType == 4611 || lastEventType == 4617) {
                    // Both device-type branches send the same play command.
                    if (sc.getDeviceType() == 10) {
                        sendPlayCommand(sc, userChId, ch.getAudioState(), (int) channelPos, endSec, true,
                                ch.getEventMode(), ch.getPreCodeStream(), ch.getEventType());
                    } else {
                        sendPlayCommand(sc, userChId, ch.getAudioState(), (int) channelPos, endSec, true,
                                ch.getEventMode(), ch.getPreCodeStream(), ch.getEventType());
                    }
                    SystemClock.sleep(10);
                    sendTimeSearch(sc, userChId, false, 9, ch.getEventMode(), (int) channelPos, endSec);
                    ch.setDeviceMode(4611);
                } else {
                    sendPlayCommand(sc, userChId, ch.getAudioState(), (int) channelPos, endSec, true,
                            ch.getEventMode(), ch.getPreCodeStream(), ch.getEventType());
                    ch.setDeviceMode(4608);
                }
                // Arms the window's no-data timer after each command set is sent.
                ch.startNoDataTimer();
                ch.setPlayBackState(true);
                if (ch.getSelectState()) {
                    updatePlayerState(ch);
                }
            }
        } else {
            if (timestamps == null)
                return;
            // Local mode: converts the target to milliseconds to compare it with timestamps.
            position *= 1000;
            int count = timestamps.size();
            // An empty list or a target past the last timestamp gives a no-data toast. With
            // timestamps 0, 5000 and 10000, a target of 7 becomes 7000 and selects index 2, while
            // 11 becomes 11000 and is rejected.
            if (count == 0 || position > timestamps.get(count - 1)) {
                showToast(getContext(), getResources().getString(R.string.VideoView_Info_No_Data));
                return;
            }
            for (int index = 0; index < count; ++index) {
                long time = timestamps.get(index);
                if (time >= position) {
                    pendingIndex = index;
                    break;
                }
            }
            // Same first-at-or-after search over recordTimes; if no entry matches, writtenCount
            // keeps its old value.
            for (int index = 0, size = recordTimes.size(); index < size; ++index) {
                long time = recordTimes.get(index);
                if (time >= position) {
                    writtenCount = index;
                    break;
                }
            }
            updateButtonStates();
            pendingSeekTime = currentSeekTime;
            lastEventType = 4613;
            defaultStreamType = 4618;
            needsRefresh = true;
            // After stopPlaybackUi, the window is rebound to alarmSoundPath and local playback
            // restarts at pendingIndex.
            if (isBusy) {
                isBusy = false;
                ChannelInfo2 info = new ChannelInfo2();
                info.filePath = alarmSoundPath;
                selectedChannel.setDeviceInfo(info);
                selectedChannel.setPlaybackRecordIndex(false);
                playbackController.bindWindow("", null, channelIndex, selectedChannel, "");
                isPaused = true;
                selectedChannel.setPlayBackState(true);
                selectedChannel.showAlertIcon();
                playbackController.setWindowParams(channelIndex, startOffset,
                        endOffset, null, barHeight, 0, 0);
                startLocalPlayback(pendingIndex);
                selectedChannel.setDeviceMode(4608);
                return;
            }
            // Maps states 4609, 4616 and 4617 to 4608, 4610 and 4611, so a window that was in one
            // of them resumes in the mapped state.
            int state = selectedChannel.getPlayerState();
            if (state == 4609) {
                state = 4608;
            } else if (state == 4616) {
                state = 4610;
            } else if (state == 4617) {
                state = 4611;
            }
            isPaused = true;
            selectedChannel.setPlayBackState(true);
            selectedChannel.setDeviceMode(state);
            updatePlayerState(selectedChannel);
        }
    }

    /**
     * Removes the first itemList slot whose channel and name both match and returns whether one
     * was found; a null list returns false without locking.
     */
    private boolean removeEntry(String server_name, int channel_number) {
        if (null == itemList)
            return false;
        bufferLock.lock();
        for (int i = 0; i < itemList.size(); i++) {
            ChannelSlot timeInfo = itemList.get(i);
            if (timeInfo.channelIndex == channel_number
                    && timeInfo.name.equals(server_name)) {
                itemList.remove(i);
                // The lock is released on each return path, since the early return skips the
                // unlock below.
                bufferLock.unlock();
                return true;
            }
        }
        bufferLock.unlock();
        return false;
    }

    /**
     * Returns the channel number of the first itemList slot with the given name and removes that
     * slot; gives -1 when the list is null or has no match.
     */
    private int takeEntryIndex(String name) {
        if (null == itemList) {
            return -1;
        }
        bufferLock.lock();
        for (int index = 0; index < itemList.size(); ++index) {
            ChannelSlot entry = itemList.get(index);
            if (entry.name.equals(name)) {
                int result = entry.channelIndex;
                itemList.remove(index);
                bufferLock.unlock();
                return result;
            }
        }
        bufferLock.unlock();
        return -1;
    }

    /**
     * Same match as removeEntry, but on items under lock2; null slots are skipped.
     */
    private boolean removeSecondaryEntry(String server_name, int channel_number) {
        if (null == items) {
            return false;
        }
        lock2.lock();
        for (int index = 0, size = items.size(); index < size; ++index) {
            ChannelSlot timeItem = items.get(index);
            if (timeItem == null)
                continue;
            if (timeItem.name.equals(server_name) && timeItem.channelIndex == channel_number) {
                // ChannelSlot does not override equals, so remove(Object) deletes this exact
                // instance.
                items.remove(timeItem);
                lock2.unlock();
                return true;
            }
        }
        lock2.unlock();
        return false;
    }

    /**
     * Restarts remote playback on a window: sets it to mode 4608, or under synchronized play to
     * the selected window's state and the shared sync time, then sends a one-day record search.
     */
    @Override
    public void resumePlayback(ChannelPlayer channel, ServerClient server,
                               int userChId, boolean audio) {
        if (channel == null || server == null)
            return;
        channel.setPlayBackState(true);
        lastEventType = 4608;
        isPaused = true;
        channel.setPlayBackState(true);
        if (AppState.syncPlay) {
            channel.setPlayTime(playbackController.getSyncTime(true,
                    false));
            ChannelPlayer ch = playbackController.getSelectedWindow();
            if (ch != null)
                lastEventType = ch.getPlayerState();
        }
        channel.setDeviceMode(lastEventType);
        // These values are read before setupPlayer and written back after it, so they come through
        // the rebuild unchanged.
        int startTime = channel.getSubState();
        int eventType = AppState.getSearchEventMode();
        int preStreamFlag = channel.getEventType();
        long playBackTime = channel.getPlayTime();
        channel.setEventMode(eventType);

        setupPlayer(channel, server, userChId);
        channel.setStreamType(startTime);
        channel.setMoveDirectionType(5123);
        channel.setPreCodeStream(channel.getPreCodeStream());
        channel.setEventType(preStreamFlag);
        channel.setPlayTime(playBackTime);
        sendSearchRequest(server, server.getDeviceType(), userChId, channel.getSubState(),
                channel.getSubState() + 24 * 60 * 60 - 1, eventType, channel.getEventType());
        channel.startNoDataTimer();
        // Only the selected window refreshes the calendar's record dates.
        if (channel.getSelectState())
            updateDateArray(server, userChId);
    }

    /**
     * Stops a window: sends a play command with the false flag at its current time, converted from
     * microseconds to seconds, releases it and clears its event list, recording and audio.
     */
    @Override
    public void onPlayerStop(ChannelPlayer channel, ServerClient server,
                             int userChId) {
        if (channel == null || server == null) {
            return;
        }
        sendPlayCommand(server, userChId, channel.getAudioState(), (int) (channel.getPlayTime() / 1000000), (channel.getSubState() + 24 * 60 * 60 - 1), false, channel.getEventMode(), channel.getPreCodeStream(), channel.getEventType());
        release();
        channel.setDeviceMode(4608);
        isPaused = true;
        channel.setPlayBackState(true);
        ArrayList<PlaybackEventInfo> temp = new ArrayList<PlaybackEventInfo>();
        channel.setPlaybackInfos(temp);
        // For the selected window the capture item, audio state, timeline and both calendars are
        // cleared; the placeholder date "0-0-0" stands for no record dates.
        if (channel.getSelectState()) {
            if (captureController != null) {
                captureController.setItemState(2, false);
            }
            if (operationView != null) {
                operationView.setAudioState(0);
            }
            if (menuHost != null) {
                menuHost.setPlaybackTime(new ArrayList<PlaybackEventInfo>());
            }
            if (calendar != null) {
                String[] temps = {"0-0-0"};
                calendar.setRecordDates(temps);
                calendarView2.setRecordDates(temps);
            }
            channel.setPlayTime(0L);
        }
        if (channel.getRecordState()) {
            channel.toggleRecord();
        }
        if (channel.getAudioState()) {
            channel.setAudioState(false);
        }
        if (playbackController != null) {
            playbackController.releaseWindow(channel);
            // Synchronized play is worked out again once the window is released; if it has just
            // switched on, eventType is reset to -1 and the unselected windows are synced.
            boolean oldState = AppState.syncPlay;
            boolean newState = AppState.syncPlay = playbackController.isSameServer();
            if (!oldState && newState) {
                eventType = -1;
                syncUnselectedChannels();
            }
        }
        if (mainController != null) {
            mainController.setEditMode(false);
            mainController.refresh();
        }
    }

    /**
     * Key 1 moves the window to the next or previous channel of its device; any other key does
     * nothing and returns true. False comes only from a null window, an unset index or an unknown
     * device.
     */
    @Override
    public boolean onSwitchChannel(ChannelPlayer channel, int key,
                                   boolean extendsCount) {

        if (channel == null)
            return false;
        if (key == 1) {
            int curChannel = channel.getPlayerIndex();
            if (curChannel == -1)
                return false;
            ChannelInfo2 mdvrChInfo = AppState.deviceManager.findDevice(channel.getServerAddress(), true);
            if (mdvrChInfo == null)
                return false;
            // Wrap around at the first and last channel of the device
            if (extendsCount) {
                if (curChannel == mdvrChInfo.channelCount) {
                    curChannel = 1;
                } else {
                    ++curChannel;
                }
            } else {
                if (curChannel == 1) {
                    curChannel = mdvrChInfo.channelCount;
                } else {
                    --curChannel;
                }
            }
            playChannel(channel.getServerAddress(), curChannel, -1);
            if (channelSelector != null)
                channelSelector.refreshChannelViews(true, getSelectChannelIndex());
            if (mainController != null) {
                mainController.setEditMode(false);
                mainController.refresh();
            }
            // While dragging, the controls are not shown again after the switch.
            if (dragging) {
                return true;
            }
            if (operationView != null && operationView.getVisibility() == View.VISIBLE) {
                showControls();
            }
        }
        return true;
    }

    /**
     * Plays the capture sound, creating the player on first use and falling back to the second
     * resource if the first cannot be created.
     */
    private void playCaptureSound() {
        if (alarmPlayer == null) {
            alarmPlayer = MediaPlayer.create(getContext(), R.raw.captureaudio);
            if (alarmPlayer == null) {
                alarmPlayer = MediaPlayer.create(getContext(), R.raw.captureaudio1);
            }
            if (alarmPlayer != null)
                alarmPlayer.start();
        } else {
            // If start fails on the existing player, it is released and rebuilt the same way, and
            // the new one is started.
            try {
                alarmPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                alarmPlayer.release();
                alarmPlayer = null;
                alarmPlayer = MediaPlayer.create(getContext(), R.raw.captureaudio);
                if (alarmPlayer == null) {
                    alarmPlayer = MediaPlayer.create(getContext(), R.raw.captureaudio1);
                }
                if (alarmPlayer != null)
                    alarmPlayer.start();
            }

        }
    }

    /**
     * Counts down one finished capture; a null or non-empty path marks a success. With
     * screenshotCount 2, the first call leaves 1 and does nothing, and the second reaches 0, plays
     * the sound once and posts CAPTURE_COMPLETE.
     */
    @Override
    public void onStatusUpdate(String filePath, String errorMsg) {
        if (filePath == null || !filePath.equals(""))
            isAlarmPlaying = true;
        screenshotCount--;
        if (screenshotCount == 0) {
            if (isAlarmPlaying) {
                playCaptureSound();
                isAlarmPlaying = false;
            }
        }
        if (screenshotCount == 0) {
            Message msg = handler.obtainMessage();
            msg.what = CAPTURE_COMPLETE;
            // The message carries path and error joined by "/&&/" only when both are non-empty;
            // otherwise obj stays null.
            if (null != filePath && !filePath.equals("") && !errorMsg.equals("")) {
                msg.obj = filePath + "/&&/" + errorMsg;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Toggles the controls when a window is tapped, and in remote playback also syncs the device
     * list, timeline, calendars and clock to that window.
     */
    @Override
    public void onPlayerUpdate(ChannelPlayer channel) {
        if (channel == null)
            return;
        if (dragging) {
            showSidePanel();
        } else {
            // An open event popup or calendar blocks the toggle.
            if (eventPopup != null && eventPopup.isShowing()) {
                return;
            }
            if (calendar != null && calendar.isShowing()) {
                return;
            }
            int mode = 1;
            if (playbackController != null) {
                mode = playbackController.getSplitMode();
            }
            // Hidden controls are shown only when the other two overlays are also hidden; visible
            // controls hide in single split and stay shown otherwise.
            if (controlPanel != null && controlPanel.getVisibility() == View.INVISIBLE) {
                if (bottomBar3 != null && bottomBar3.getVisibility() == View.INVISIBLE
                        && cruiseView != null && cruiseView.getVisibility() == View.INVISIBLE) {
                    showControls();
                }
            } else {
                if (mode == 1) {
                    hideControls();
                    cancelAutoHide();
                } else {
                    showControls();
                }
            }
        }
        if (!isPlayback)
            return;
        handler.sendEmptyMessage(CAPTURE_COMPLETE);
        String curServerName = channel.getServerName();
        if (curServerName != null) {
            if (!curServerName.equals("")) {
                if (channelSelector != null)
                    channelSelector.selectDevice(curServerName, channel.getPlayerIndex());
            }
        }
        isPaused = channel.isPlayVisible();
        updatePlayerState(channel);
        int sec = channel.getSubState();
        // A window with no day start takes the calendar's selected date and stores it as its own.
        if (sec == 0) {
            sec = (int) (calendar.getSelectedDate().getTime() / 1000);
            channel.setStreamType(sec);
        }
        // Truncates to local midnight with the Date setters; the timeline's day starts there.
        Date target = new Date(sec * 1000L);
        target.setHours(0);
        target.setMinutes(0);
        target.setSeconds(0);
        if (menuHost != null) {
            menuHost.setEventType(channel.getEventType());
            menuHost.setPlaybackTime(channel.getPlaybackInfosForType());
            int playerTime = (int) (channel.getPlayTime() / 1000000);
            // Without a play time or events the cursor goes to mid-day: with sec at midnight,
            // playerTime is 43200 past midnight and progress is 43200.
            if (playerTime == 0) {
                playerTime = sec + 12 * 60 * 60;
            }
            if (channel.getPlaybackInfosForType().size() == 0) {
                playerTime = sec + 12 * 60 * 60;
            }
            menuHost.setCurrentDate(target);
            menuHost.setStartDate(target);
            // Progress counts seconds since the timeline's start date: a play time one hour after
            // midnight gives 3600.
            int progress = (int) (playerTime - menuHost.getStartDate().getTime() / 1000);
            menuHost.setProgress(progress);
        }

        if (channel.getSubState() != 0) {
            calendar.setSelectedDate(target);
            calendarView2.setSelectedDate(target);
            updateDateArray(channel.getServerClient(), channel.getPlayerIndex());
        }

        if (clockText != null) {
            String timeStr = "";
            if (menuHost != null)
                timeStr = menuHost.formatProgress(menuHost.getProgress());
            // The formatted progress has to hold a date and a time split by its first space; the
            // space is replaced by xiegang.
            if (!dragging && isPlayback) {
                String dateStr = timeStr.substring(0, timeStr.indexOf(" "));
                String progress = timeStr.substring(timeStr.indexOf(" ") + 1);
                timeStr = dateStr + xiegang + progress;
            }
            clockText.setText(timeStr);
        }
    }

    /**
     * Updates the audio button and timeline for a window whose audio state changed, using the same
     * date and progress steps as onPlayerUpdate.
     */
    @Override
    public void onAudioChanged(ChannelPlayer channel) {
        if (channel == null) {
            return;
        }
        if (captureController != null) {
            captureController.setItemState(2, channel.getRecordState());
        }
        if (channel.getAudioState()) {
            if (operationView != null)
                operationView.setAudioState(1);
            audioButton.setBackgroundResource(R.drawable.audio_themecolor);
        } else {
            // While dragging, the muted icon is white; otherwise gray. An empty recordTimes list
            // overrides either with the disabled icon.
            if (dragging) {
                audioButton.setBackgroundResource(R.drawable.audiowhite);
            } else {
                audioButton.setBackgroundResource(R.drawable.audiogray);
            }
            if (operationView != null)
                operationView.setAudioState(0);
            if (recordTimes != null) {
                if (recordTimes.size() <= 0) {
                    audioButton.setBackgroundResource(R.drawable.audio_disable);
                }
            }
        }
        updatePlayerState(channel);
        int sec = channel.getSubState();
        // A window with no channel index is treated as having no day start, so the calendar date
        // is used.
        if (channel.getPlayerIndex() == -1) {
            sec = 0;
        }
        if (sec == 0) {
            sec = (int) (calendar.getSelectedDate().getTime() / 1000);
            channel.setStreamType(sec);
        }
        Date target = new Date(sec * 1000L);
        target.setHours(0);
        target.setMinutes(0);
        target.setSeconds(0);
        if (menuHost != null) {
            menuHost.setPlaybackTime(channel.getPlaybackInfosForType());
            int playerTime = (int) (channel.getPlayTime() / 1000000);
            // This mid-day fallback adds to the window's own day start, not to the sec chosen
            // above.
            if (playerTime == 0) {
                playerTime = channel.getSubState() + 12 * 60 * 60;
            }
            menuHost.setCurrentDate(target);
            menuHost.setStartDate(target);
            int progress = (int) (playerTime - menuHost.getStartDate().getTime() / 1000);
            menuHost.setProgress(progress);
        }

        if (channel.getSubState() != 0) {
            calendar.setSelectedDate(target);
            calendarView2.setSelectedDate(target);
            updateDateArray(channel.getServerClient(), channel.getPlayerIndex());
        }

        if (clockText != null) {
            String timeStr = "";
            if (menuHost != null)
                timeStr = menuHost.formatProgress(menuHost.getProgress());
            if (!dragging && isPlayback) {
                String dateStr = timeStr.substring(0, timeStr.indexOf(" "));
                String progress = timeStr.substring(timeStr.indexOf(" ") + 1);
                timeStr = dateStr + xiegang + progress;
            }
            clockText.setText(timeStr);
        }
    }

    /**
     * Handles a play-time tick in microseconds from a window; only the selected window on a
     * matching channel in remote playback moves the timeline.
     */
    @Override
    public void onTimeUpdate(ChannelPlayer channel, int userChId, long curTime) {
        if (curTime == 0)
            return;
        // In local playback a tick only flags that a refresh is needed.
        if (!isPlayback) {
            needsRefresh = true;
            return;
        }
        if (menuHost == null)
            return;
        if (channel == null)
            return;
        if (!channel.getSelectState())
            return;
        if (channel.getPlayerIndex() != userChId)
            return;
        if (channel.getPlayerState() == 4614) {
            return;
        }
        // The values -256 and -257 are signals, not times, and go straight to the refresh
        // messages.
        if (curTime == -256L) {
            handler.sendEmptyMessage(REFRESH_PROGRESS);
            return;
        } else if (curTime == -257L) {
            handler.sendEmptyMessage(REFRESH_PROGRESSBAR);
            return;
        }
        if (audioOn)
            return;
        // Seconds since the timeline's day start: curTime of (M + 7200) * 1000000 with midnight M
        // gives 7200.
        int playerTime = (int) (curTime / 1000000 - menuHost.getStartDate().getTime() / 1000);
        // While a directional move in 5122 or 5121 still has steps left, ticks are ignored; after
        // that the direction is reset to 5120.
        if (channel.getMoveDirectionType() == 5122) {
            if (channel.getMoveSteps() > 0) {
                return;
            }
        } else if (channel.getMoveDirectionType() == 5121) {
            if (channel.getMoveSteps() > 0) {
                return;
            }
        }
        channel.setMoveDirectionType(5120);
        Date today = new Date(curTime / 1000L);
        Date target = calendar.getSelectedDate();
        if (target == null) {
            return;
        }
        // Playback has crossed into another day than the one selected
        if (isPlayback && !AppState.getDateFormat("yyyy-MM-dd").format(today).equals(AppState.getDateFormat("yyyy-MM-dd").format(target))) {
            if (channel.getPlayerState() == 4611
                    && (channel.getServerClient().getDeviceType() == 6 || channel.getServerClient()
                    .getDeviceType() == 9)) {
                postPlayerChanged(channel);
            }
        }
        lastIndex = playerTime;
        // The progress in seconds goes to the handler in arg1, and lastIndex keeps it as well.
        Message msg = handler.obtainMessage();
        msg.arg1 = playerTime;
        msg.what = MSG_UPDATEDATESELECTED;
        handler.sendMessage(msg);
    }

    /**
     * Server-name and channel pair looked up by the removal helpers; the defaults of "" and -1 let
     * an unfilled slot still be compared safely by name.
     */
    class ChannelSlot {
        public String name = "";
        public int channelIndex = -1;
    }

    /**
     * Hands the window to the handler as msg.obj with MSG_SELECT_NEW_DATE, so the date switch runs
     * on the handler's thread.
     */
    private void postPlayerChanged(final ChannelPlayer player) {
        Message msg = handler.obtainMessage();
        msg.obj = player;
        msg.what = MSG_SELECT_NEW_DATE;
        handler.sendMessage(msg);
    }

    /**
     * Holder for one frame's index, channel, time, image and size; every field starts at zero or
     * null.
     */
    public static class FrameInfo {
        public int index = 0;
        public int channel = 0;
        public long timestamp = 0;
        public Bitmap bitmap = null;
        public byte[] data = null;
        public int width = 0;
        public int height = 0;
    }

    /**
     * Posts UPDATE_PROGRESSBAR each time it runs, so it can be scheduled to drive the progress
     * bar; handler has to be set before then.
     */
    public class MessageRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(UPDATE_PROGRESSBAR);
        }
    }
}
