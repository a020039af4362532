/*
 * Lays out a video playback screen using absolute positions computed from screen size, orientation
 * and a tablet flag. It also sends record search, play, step and time-seek commands to a server
 * client, choosing the payload and command code by device type (6 or 9, 10, 7). Thumbnail
 * streaming keeps its state in cloudDialog: requestThumbnail saves the stream id, start and end
 * times there, stopThumbnail sends a matching command with them and then zeroes them, and release
 * calls stopThumbnail before resetting the holder. For local playback, startLocalPlayback resets
 * the shared fields currentIndex, lastEventType, isPaused and isBusy and starts playbackTask on a
 * new thread. playNextFrame reads those same fields, pulls one frame from recorder under listLock,
 * posts progress codes to handler and feeds the frame to playbackController.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.beldevo.network.RecorderInterface;
import com.beldevo.skin.playback.PlaybackOperationView;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One object receives playback, channel, device, control and server-list callbacks, so the fields
 * below are shared by the layout code and the frame-reading code.
 */
@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView 
implements PlaybackSource.PlaybackListener, PlaybackCallback, 
ChannelCallback, 
ServerListViewLayout.ServerListCallback,
DeviceCallback, ChannelCallback2,
ControlCallback {
	// 年月日分隔符
	static private String separator = " ";

	/**
	 * relayout gives its background an alpha of 230 and initialises it with the side panel width
	 * and the screen height.
	 */
	AlarmOutView playbackHelper;
	private int backgroundColor;
	private int colorB;
	private int textColor;
	private BaseView closeAllParent;
	private CaptureMenu calendarController;
	private CaptureBar captureController;
	private boolean initialized = false;
	private final int viewMode;
	/**
	 * When true, playNextFrame returns false before any other check.
	 */
	private boolean paused;
	/**
	 * Guards itemList; sendSearchRequest appends one ChannelSlot per request while holding it.
	 */
	private ReentrantLock itemLock;
	private ArrayList<ChannelSlot> itemList;
	/**
	 * Held around each group of recorder calls in playNextFrame, so that setting the position and
	 * reading the frame, its length and its key flag all use one index together.
	 */
	private ReentrantLock listLock;
	/**
	 * Source of stored frames indexed by currentIndex; playNextFrame returns false while it is
	 * null.
	 */
	private RecorderInterface recorder;
	private BaseView mainLayout;
	private BaseView anchorView;
	//视频窗口
	private PlaybackController playbackController;
	private BaseView bottomBar;
	private BaseView headerLayout;
	private BaseView bottomBar2;
	private BaseView portraitBottomBar;
	private BaseView bottomBar3;
	private ServerListViewLayout channelSelector;
	private BaseView controlBar;
	private BaseView alarmParent;
	private BaseView alarmLayout;
	private BaseView channelPanel;
	private BaseView menuPanel;
	private BaseView listBackground;
	private BaseView calendarHost;
	private BaseView circleButton;
	private TextView statusText;
	private TextView titleText;
	private TextView dateText;
	/**
	 * In relayout and startLocalPlayback, chooses between two icon variants for the play and audio
	 * buttons.
	 */
	private boolean dragging;
	private boolean isLandscape;
	private int screenWidth;	//屏幕宽度
	private int screenHeight;
	private int bottomBarHeight;
	private int iconSize;
	private int dateTime_Size;
	private int button_Size;
	private int iconSize2;
	private int mEffectSize;
	private int timeIconSize;
	/**
	 * Receives the numeric message codes posted by PlaybackTimerTask, release and playNextFrame.
	 */
	private Handler handler;
	//开始播放按钮
	private Button playButton;
	//快退按钮
	private Button rewindButton;
	//快进按钮
	private Button forwardButton;
	//单帧播放按钮
	private Button singleFrameButton;
	//全屏按钮
	private Button fullscreenButton;
	//捕获按钮
	private Button captureButton;
	//声音按钮
	private Button audioButton;
	private TextView dividerLine;
	private TextView alarmLabel;
	private TextView alarmPanel;
	private PlaybackTimeBar menuHost;
	private CalendarPicker calendar;
	private DateBar dateBar;
	private FrameLayout maskLayout;
	private TextView clockText;
	private TextView bottomLine;
	private TextView bottomDivider;
	/**
	 * When false, playNextFrame posts a progress message for each frame it delivers.
	 */
	private boolean audioOn;
	private CalendarPanel calendarView2;
	private PlaybackOperationView operationView;
	private CruiseController eventPopup;
	private Button backButton;
	private LinearLayout controlBar2;
	private ConstraintLayout dateLayout;
	private ConstraintLayout playbackToolLayout;
	private ConstraintLayout fishParent;
	/**
	 * Set true by startLocalPlayback; playNextFrame reads a frame only while this or isDragging is
	 * true.
	 */
	private boolean isPaused;
	/**
	 * Cleared by startLocalPlayback; while true, playNextFrame skips the call and returns false.
	 */
	private boolean isBusy;
	/**
	 * One-shot flag: playNextFrame clears it before reading, so a drag yields a single frame even
	 * when isPaused is false.
	 */
	private boolean isDragging;
	/**
	 * Chooses how playNextFrame moves: 4608 and 4609 read one frame and step forward; 4610, 4616
	 * and 4613 scan forward for a key frame; 4611 and 4617 scan backward; any other value reads
	 * nothing.
	 */
	private int lastEventType;
	/**
	 * Channel passed to playbackController.onStreamData with each frame.
	 */
	private int channelIndex;
	/**
	 * Exclusive upper bound for currentIndex in playNextFrame; reaching it posts message 4874
	 * instead of a frame.
	 */
	private int floatX;
	private int frameOffset;
	/**
	 * Index of the next frame to read; startLocalPlayback sets it and playNextFrame moves it.
	 */
	private int currentIndex;
	/**
	 * Passed unchanged, with endOffset and barHeight, to onStreamData.
	 */
	private int startOffset;
	private int endOffset;
	private int barHeight;
	/**
	 * Per-frame time values that run parallel to the recorder's frames, looked up by the same
	 * currentIndex.
	 */
	private ArrayList<Long> timestamps;
	/**
	 * Reference time subtracted when playNextFrame builds its progress message.
	 */
	private Date baseTime;
	/**
	 * When positive, it replaces currentIndex once while lastEventType is 4613, and is then reset
	 * to 0.
	 */
	private int pendingIndex;
	private Gallery gallery;
	private CaptureThumbAdapter galleryAdapter;
	/**
	 * May be null; when it has entries, startLocalPlayback enables the audio button and starts the
	 * audio thread.
	 */
	private ArrayList<Long> recordTimes;
	/**
	 * Holds the thumbnail stream's server, channel, stream id and start and end times;
	 * requestThumbnail fills them and stopThumbnail reads and clears them.
	 */
	private CloudDialog cloudDialog;
	private BaseView alarmIcon;
	private TextView errorText;
	//通道列表
	private ListView channelList;
	private PlaybackListAdapter channelAdapter;
	private PopupWindow channelPopup;
	private PopupWindow filterPopup;
	private boolean isThemeColor;
	private boolean audioEnabled;
	/**
	 * Run on a new thread named LocalPlayback each time startLocalPlayback is called.
	 */
	private Runnable playbackTask;

	/**
	 * Runnable that only posts message 5377 to handler, so whoever schedules it drives the handler
	 * with that single code.
	 */
	public class PlaybackTimerTask implements Runnable {
		@Override
		public void run() 
		{
			PlaybackPanel.this.handler.sendEmptyMessage(5377);
		}
	}

	/**
	 * Plain holder for one frame; every field starts at zero, 0L or null.
	 */
	public static class FrameData {
		public int channel = 0;
		public int size = 0;
		public long time = 0L;
		public Bitmap bitmap = null;
		public byte[] data = null;
		public int width = 0;
		public int height = 0;
	}

	/**
	 * Record of one search request: the server address and the channel number passed in, where -1
	 * means unset.
	 */
	class ChannelSlot {
		public String name = "";
		public int channelIndex = -1;
	}

	/**
	 * Recomputes every child view's size and position from screenWidth, screenHeight, orientation
	 * and the tablet flag, hides most of the bars and refreshes colours and icons. When
	 * isRootLayout is true, the side panel width is taken off the width left for playback, and
	 * alarmLayout is shown.
	 */
	private void relayout(boolean isRootLayout) {
		mainLayout.setBackgroundColor(backgroundColor);
		// Number of equal slots in the bottom bar: 10 in landscape and 5 in portrait, two fewer on
		// a tablet.
		int buttonCount;
		if(isLandscape){
			buttonCount=10;
		}else{
			buttonCount=5;
		}
		if(ScreenMetrics.isTablet) {
			buttonCount-=2;
		}
		//播放控制区的宽度
		int remainWidth = screenWidth;
		// The side panel width is derived from screen height by the factor Dimens.panelWidth, then
		// removed from remainWidth only in root layout.
		int sidePanelWidth = (int) (Dimens.panelWidth * screenHeight);
		if(isRootLayout) {
			remainWidth -= sidePanelWidth;
		}
		// Vertical inset that centres an icon in the bar, and the gap between icons when
		// buttonCount icons share remainWidth. For example, remainWidth 1000 with 5 icons of 100
		// gives a gap of (1000-500)/5 = 100 and a bottomBarR of 50.
		int bottomBarT = (bottomBarHeight - iconSize) / 2;
		int bottomBarL = (remainWidth - buttonCount * iconSize) / buttonCount;
		int bottomBarR = bottomBarL / 2;
		// Margin scaled against a 640-pixel reference height, so a screenHeight of 1280 doubles
		// Dimens.margin.
		int marginLeft = Dimens.margin * ScreenMetrics.screenHeight / 640;
		if(isLandscape) {
			if(null != closeAllParent) {
				// Places the button at the right edge, at half of the free height between the bars
				// (after taking off mEffectSize and three button heights) plus one button height;
				// circleButton below uses three quarters plus two button heights, so the two
				// stack.
				AbsoluteLayout.LayoutParams closeAllParent_params1 = new AbsoluteLayout.LayoutParams(button_Size, button_Size, remainWidth - button_Size - marginLeft, bottomBarHeight + (screenHeight - bottomBarHeight*2 - mEffectSize - button_Size*3)*2/4 + button_Size);
				closeAllParent.setLayoutParams(closeAllParent_params1);
				closeAllParent.setVisibility(View.INVISIBLE);
			}
		}
		if(isLandscape) {
			if(null != circleButton) {
				AbsoluteLayout.LayoutParams closeAllParent_params2 = new AbsoluteLayout.LayoutParams(button_Size, button_Size, remainWidth - button_Size - marginLeft, bottomBarHeight + (screenHeight - bottomBarHeight*2 - mEffectSize - button_Size*3)*3/4 + button_Size*2);
				circleButton.setLayoutParams(closeAllParent_params2);
				circleButton.setVisibility(View.INVISIBLE);
			}
		}
		// The alarm button views are created on first layout, before their params are set.
		if(alarmParent == null) {
			initAlarmButton();
		}
		// Centres the alarm button vertically between the top and bottom bars, at the left margin.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(button_Size, button_Size, marginLeft, bottomBarHeight + (screenHeight - bottomBarHeight*2 - mEffectSize - button_Size)/2);
		alarmParent.setLayoutParams(params);
		alarmParent.setVisibility(View.INVISIBLE);
		this.alarmLabel.setVisibility(View.INVISIBLE);
		alarmPanel.setVisibility(View.INVISIBLE);
		anchorView.setLayoutParams(new AbsoluteLayout.LayoutParams(
				screenWidth, bottomBarHeight, 0, 0));
		anchorView.setBackgroundResource(0);
		titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(
				screenWidth, bottomBarHeight, 0, 0));
		titleText.setVisibility(View.INVISIBLE);
		this.anchorView.setVisibility(View.INVISIBLE);
		// The right margin scales with screen width, while marginLeft scales with height.
		int marginRight = Dimens.margin * ScreenMetrics.screenWidth / 640;
		dateText.setVisibility(View.VISIBLE);
		layoutView(this.dateText, dateTime_Size, dateTime_Size, screenWidth-dateTime_Size-marginRight, (bottomBarHeight - dateTime_Size)/2);
		// The video area fills remainWidth and the full height, and its own relayout follows the
		// new params.
		this.playbackController.setLayoutParams(new AbsoluteLayout.LayoutParams(
				remainWidth, screenHeight, 0, 0));
		this.playbackController.relayout(true);
		int leftBarWidth;
		int rightBarWidth;
		int firstButtonX;
		// Splits the bottom area. In landscape the left bar takes 4 slots of
		// screenWidth/buttonCount, so a width of 2400 with 10 slots gives 960; in portrait it
		// takes one fifth.
		if(isLandscape) {
			leftBarWidth = screenWidth*4/buttonCount;
			rightBarWidth = screenWidth - leftBarWidth;
			bottomBar2.setLayoutParams(new AbsoluteLayout.LayoutParams(leftBarWidth, bottomBarHeight, 0, screenHeight-bottomBarHeight));
			bottomBar2.setVisibility(View.INVISIBLE);
			bottomBar2.setBackgroundColor(colorB);
			this.operationView.setLayoutParams(new AbsoluteLayout.LayoutParams(leftBarWidth, bottomBarHeight, 0, 0));
			this.operationView.setPanelMode(false);
			// The operation view's device state is reset only while bottomBar3 is invisible.
			if(this.bottomBar3.getVisibility() == View.INVISIBLE) {
				this.operationView.setDeviceState(0);
			}
			this.operationView.setCalendarLayoutState(1);
			firstButtonX = bottomBarR;
		}else{
			leftBarWidth = screenWidth/5;
			rightBarWidth = screenWidth - leftBarWidth;
			this.portraitBottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(leftBarWidth, bottomBarHeight, 0, screenHeight-bottomBarHeight));
			this.portraitBottomBar.setVisibility(View.INVISIBLE);
			this.portraitBottomBar.setBackgroundColor(colorB);
			audioButton.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize, iconSize, (leftBarWidth-iconSize)/2, bottomBarT));
			captureButton.setVisibility(View.INVISIBLE);
			if(!audioEnabled) {
				// On this path recordTimes may still be null. A non-empty list shows the grey icon
				// instead of the disabled one.
				audioButton.setBackgroundResource(recordTimes != null && recordTimes.size() > 0 ? com.seldefen.network.R.drawable.audiogray
						: com.seldefen.network.R.drawable.audio_disable);
			}else{
				// With audio enabled, the theme colour flag chooses between the themed icon and
				// the disabled one.
				if(isThemeColor) {
					audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audio_themecolor);
				}else{
					audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audio_disable);
				}
			}
			firstButtonX = bottomBarL;
		}

		this.controlBar2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rightBarWidth, bottomBarHeight, 0, 0));
		this.bottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				rightBarWidth, bottomBarHeight, leftBarWidth, screenHeight-bottomBarHeight));
		this.bottomBar.setVisibility(View.INVISIBLE);
		this.bottomBar.setBackgroundColor(colorB);
		// 平板上全屏按钮左移一格
		int tabletShift = ScreenMetrics.isTablet ? -1 : 0;
		if(isLandscape) {
			fishParent.setVisibility(View.VISIBLE);
			dateLayout.setVisibility(View.VISIBLE);
		}
		if(isLandscape && playbackToolLayout != null) {
			playbackToolLayout.setVisibility(View.GONE);
		}
		// On a tablet, tabletShift moves the button one icon plus one gap to the left of
		// firstButtonX.
		fullscreenButton.setLayoutParams(new AbsoluteLayout.LayoutParams(iconSize, iconSize, firstButtonX + tabletShift * (iconSize + bottomBarL), bottomBarT));
		if(ScreenMetrics.isTablet){
			fullscreenButton.setVisibility(View.INVISIBLE);
		}else{
			fullscreenButton.setVisibility(View.INVISIBLE);
		}

		statusText.setVisibility(View.INVISIBLE);
		singleFrameButton.setBackgroundResource(com.seldefen.network.R.drawable.playback_single_frame_disable);
		// Button icons follow the selected window's player state: forward and rewind show disabled
		// unless the state is 4610 or 4611 respectively, 4608 disables play and the capture icon,
		// and 4609 picks the play icon by dragging.
		PlaybackWindow window = this.playbackController.getSelectedWindow();
		if(null != window) {
			int playerState = window.getPlayerState();
			if(playerState != 4610) {
				forwardButton.setBackgroundResource(com.seldefen.network.R.drawable.playback_forward_disable);
			}
			if(playerState != 4611) {
				rewindButton.setBackgroundResource(com.seldefen.network.R.drawable.playback_rewind_disable);
			}
			if(playerState == 4608) {
				playButton.setBackgroundResource(com.seldefen.network.R.drawable.playback_pause_disable);
				if(captureController != null) {
					this.captureController.setIcon(1, com.seldefen.network.R.drawable.capture_disable);
				}
			}
			else{
				if(playerState == 4609) {
					if(dragging) {
						playButton.setBackgroundResource(com.seldefen.network.R.drawable.playback_play);
					}else{
						playButton.setBackgroundResource(com.seldefen.network.R.drawable.playback_play_lan);
					}
				}
			}
		}
		// The player-state refresh runs only in portrait, and it runs even when no window is
		// selected.
		if(!isLandscape) {
			updatePlayerState(window);
		}

		// The side panel spans the full height at screenWidth-sidePanelWidth; -1 as an ARGB int is
		// opaque white.
		this.bottomBar3.setLayoutParams(new AbsoluteLayout.LayoutParams(
				sidePanelWidth, screenHeight, screenWidth-sidePanelWidth, 0));
		this.bottomBar3.setBackgroundColor(-1);
		if(channelSelector != null) {
			channelSelector.setLayoutParams(new AbsoluteLayout.LayoutParams(
					sidePanelWidth, screenHeight, 0, 0));
			channelSelector.relayout(true, true);
		}

		//最右边小的图标
		AbsoluteLayout.LayoutParams alarm_params = new AbsoluteLayout.LayoutParams(iconSize2, iconSize2, screenWidth - sidePanelWidth - iconSize2 - bottomBarR, bottomBarR);
		// The small icon sits at the top right of the playback area, inset by bottomBarR, just
		// left of the side panel.
		alarmLayout.setLayoutParams(alarm_params);
		alarmLayout.setVisibility(View.INVISIBLE);
		if(isRootLayout) {
			alarmLayout.setVisibility(View.VISIBLE);
		}

		// Height of the middle region between the top and bottom bars.
		int recordIconSize = screenHeight - bottomBarHeight - bottomBarHeight;
		int timeAreaWidth = isLandscape ? (int) (remainWidth * 0.3 * 2.0 / 5.0) : 0;
		int halfHeight = recordIconSize / 2;
		if(isLandscape) {
			int spacing = (timeAreaWidth - timeIconSize) / 4;
		}
		int bottomHeight = mEffectSize;
		// The progress is read before the time bar is resized and set again afterwards, so the
		// same position carries over.
		float f = menuHost.getProgress();
		//面板高度 点播录像重新计算
		headerLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				remainWidth, recordIconSize, 0, bottomBarHeight));
		headerLayout.setVisibility(View.INVISIBLE);
		//左右两边布局重新计算
		bottomLine.setLayoutParams(new AbsoluteLayout.LayoutParams(
				remainWidth, 1, 0, recordIconSize - bottomHeight - 1));
		bottomDivider.setLayoutParams(new AbsoluteLayout.LayoutParams(
				remainWidth, 1, 0, recordIconSize - 1));
		// The bottom strip gives 2/5 to the clock and control bar and 3/5 to the time bar;
		// remainWidth 1000 gives 400 and 600.
		int leftWidth = remainWidth*2/5;
		dividerLine.setLayoutParams(new AbsoluteLayout.LayoutParams(1, bottomHeight, leftWidth-1, recordIconSize - bottomHeight));
		controlBar.setLayoutParams(new AbsoluteLayout.LayoutParams(leftWidth, bottomHeight, 0, recordIconSize - bottomHeight));
		controlBar.setBackgroundColor(colorB);
		clockText.setLayoutParams(new AbsoluteLayout.LayoutParams(leftWidth, bottomHeight, 0, 0));
		clockText.setGravity(Gravity.CENTER);
		// In landscape, the first space in the clock text is replaced by the static separator; an
		// empty text is left as it is.
		String time = clockText.getText().toString();
		String key = " ";
		if(isLandscape) {
			if(!time.equals("") && time.contains(key)){
				time = time.substring(0,time.indexOf(key)) + separator +  time.substring(time.indexOf(key)+1);
			}
		}
		clockText.setText(time);
		clockText.setTextColor(textColor);
		//批注的左右比例2/5  3/5
		menuHost.setLayoutParams(new AbsoluteLayout.LayoutParams(remainWidth*3/5, bottomHeight, leftWidth, recordIconSize-bottomHeight));
		menuHost.setColors(colorB, backgroundColor, textColor);
		menuHost.layoutSizes();
		menuHost.setProgress(f);
		if(!isLandscape) {
			clockText.setLayoutParams(new AbsoluteLayout.LayoutParams(leftWidth, bottomHeight, 0, 0));
		}
		hideSidePanel(false);
		layoutView(this.channelList, sidePanelWidth, screenHeight, -1, -1);
		listBackground.setBackgroundColor(colorB);
		channelList.setCacheColorHint(0);
		channelList.setBackgroundColor(0);
		// The channel list adapter is told the orientation and height and then redrawn, so its
		// rows take the new size.
		channelAdapter.applyOrientation(true, screenHeight);
		channelAdapter.notifyDataSetChanged();
		channelPopup.setWidth(sidePanelWidth);
		channelPopup.setHeight(screenHeight);

		// The popup is resized and then dismissed, so it takes the new size the next time it is
		// shown.
		channelPopup.dismiss();

		//day list
		int galleryHeight = calendarHost.getLayoutParams().height;
		AbsoluteLayout.LayoutParams dlistParas = new AbsoluteLayout.LayoutParams(remainWidth, galleryHeight, 0, ScreenMetrics.screenHeight - galleryHeight - bottomHeight - bottomBarHeight);
		calendarHost.setLayoutParams(dlistParas);

		this.calendarHost.bringToFront();

		// Gallery items are 3:2 and centred: galleryHeight 200 gives a width of 300 and, with
		// remainWidth 1000, a left position of 350.
		int galleryW = galleryHeight*3/2;
		int galleryL = (remainWidth - galleryW)/2;
		gallery.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryW, galleryHeight, galleryL, 0));
		galleryAdapter.setItemSize(galleryW, galleryHeight);

		errorText.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryW, galleryHeight, galleryL, 0));
		alarmIcon.setLayoutParams(new AbsoluteLayout.LayoutParams(galleryW, galleryHeight, galleryL, 0));

		// The alarm icon's first child, if there is one, is a third of the gallery height in size,
		// placed 7/12 of that height across and one third down.
		View child = alarmIcon.getChildAt(0);
		if(child != null) {
			int alarmIconSize = galleryHeight/3;
			child.setLayoutParams(new AbsoluteLayout.LayoutParams(alarmIconSize, alarmIconSize,galleryHeight*7/12, alarmIconSize));
		}

		playbackHelper.getBackground().setAlpha(230);
		playbackHelper.init(sidePanelWidth, screenHeight, null);
		filterPopup.setWidth(sidePanelWidth);
		filterPopup.setHeight(ScreenMetrics.screenHeight);

		// The calendar panel takes the side panel slot and is brought to front; while it is
		// visible, alarmLayout is hidden again.
		this.calendarController.setLayoutParams(new AbsoluteLayout.LayoutParams(sidePanelWidth, screenHeight, screenWidth-sidePanelWidth, 0));
		this.calendarController.refresh();
		this.calendarController.bringToFront();
		if(this.calendarController.getVisibility() == View.VISIBLE) {
			this.alarmLayout.setVisibility(View.INVISIBLE);
		}

		eventPopup.setLayout(false, sidePanelWidth, screenHeight);
		calendarView2.setSize(sidePanelWidth, screenHeight);
		updateLayoutState();
		dateBar.reset();
	}

	/**
	 * Adds the request to itemList, then sends a record search in the form the device needs: a
	 * binary SearchRequest for deviceType 6 or a server reporting type 9, a paged ConfigRequest
	 * for type 10, and an XML search over six record types for type 7. Returns at once if server
	 * is null; IOExceptions from encoding are printed and dropped.
	 */
	private void sendSearchRequest(ServerClient server, int deviceType, int channelMask1, int iStartTime, int iEndTime, int streamID, int iServerid) {
		if(server == null) return;
		ChannelSlot slot = new ChannelSlot();
		slot.channelIndex = channelMask1;
		slot.name = server.getAddress();
		itemLock.lock();
		itemList.add(slot);
		itemLock.unlock();
		// The first test uses the deviceType argument and the second uses the server's own type,
		// so either one selects this branch.
		if(deviceType == 6 || server.getDeviceType() == 9) {
			int i = 0;
			// Channel numbers are 1-based here, so channel 3 sets bit 2 and gives mask 4.
			i = i | (1 << (channelMask1-1));
			try {
				SearchRequest req = new SearchRequest();
				req.command = 2;
				// The request id is the current time in seconds.
				req.requestId = ScreenMetrics.nowSeconds();
				req.channelMask = i;
				req.deviceId = 0L;
				req.startTime = iStartTime;
				req.endTime = iEndTime;
				req.recordType = 0;
				req.alarmType = -1;
				req.flags = 0;
				server.sendCommand(req.toBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		else if(deviceType == 10) {
			ConfigRequest ppr = new ConfigRequest();
			ppr.startTime = iStartTime;
			ppr.endTime = iEndTime;
			ppr.page = 1;
			ppr.type = -1;
			try {
				// Type 10 addresses the channel by its zero-based index.
				server.sendCommand(channelMask1-1, ppr.toBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(deviceType == 7) {
			StringBuffer recType = new StringBuffer();
			String str[] = {"manual","schedule","motion","sensor","intel detection","nic broken"};
			for (String type:str) {
				recType.append(ScreenMetrics.formatString("<item>%s</item>", type));
			}
			// Start and end times are seconds; they are multiplied by 1000 for Date and formatted
			// as yyyy-MM-dd HH:mm:ss.
			SimpleDateFormat simple = ScreenMetrics.createDateFormat("yyyy-MM-dd HH:mm:ss");
			server.sendCommand(channelMask1-1, ScreenMetrics.formatString("<?xml version='1.0' encoding='UTF-8'?><config version='1.0' xmlns='http://www.ipc.com/ver10'><search><recTypes type='list'><itemType type='recType'></itemType>" +
					"%s" +
					"</recTypes><starttime type='string'><![CDATA[%s]]></starttime><endtime type='string'><![CDATA[%s]]></endtime></search></config> ",
					recType,simple.format(new Date(iStartTime*1000L)),simple.format(new Date(iEndTime*1000L))).getBytes());
		}
	}

	/**
	 * Sends one of two command codes per device type, chosen by download: requestThumbnail passes
	 * true and stopThumbnail passes false for the same channel and stream id. Types 6 and 9 get a
	 * 1-based channel bitmask and a flush in the true case; types 10 and 7 get the channel number
	 * unchanged.
	 */
	private void sendPlayCommand(ServerClient server, int channelMask1, boolean reverse, int iStartTime, int iEndTime, boolean download, int streamID, boolean channel2, int iServerId) {
		if(server == null) return;
		if(server.getDeviceType() == 6 || server.getDeviceType() == 9) {
			int action = download ? 1282 : 1287;
			server.sendCommand(action, 
					1 << (channelMask1 - 1), 
					reverse, iStartTime, iEndTime, streamID, channel2, iServerId);
			if(download) {
				server.flush();
			}
		} 
		else if(server.getDeviceType() == 10) {
			server.sendCommand(download ? 2051 : 2055, channelMask1, reverse, iStartTime, iEndTime, streamID, channel2, iServerId);
		} else if(server.getDeviceType() == 7) {
			server.sendCommand(download ? 2307 : 2312, channelMask1, reverse, iStartTime, iEndTime, streamID, channel2, iServerId);
		}
	}

	/**
	 * Works like sendPlayCommand, but play chooses the code; for type 10 a true play sends the
	 * same code that sendPlayCommand sends when download is false.
	 */
	private void sendStepCommand(ServerClient server, int channelMask1, boolean reverse, boolean play, int iStartTime, int iEndTime, int streamID, boolean download, int iServerId) {
		if(server == null) return;
		if(server.getDeviceType() == 6 || server.getDeviceType() == 9) {
			int subCommand = play ? 1283 : 1284;
			server.sendCommand(subCommand, 
					1 << (channelMask1 - 1), 
					reverse, iStartTime, iEndTime, streamID, download, iServerId);
		} 
		else if(server.getDeviceType() == 10) {
			server.sendCommand(play ? 2055 : 2051, channelMask1, reverse, iStartTime, iEndTime, streamID, download, iServerId);
		} else if(server.getDeviceType() == 7) {
			server.sendCommand(play ? 2312 : 2310, channelMask1, reverse, iStartTime, iEndTime, streamID, download, iServerId);
		}
	}

	/**
	 * For types 6 and 9, reverse chooses the code and both time values are sent relative to the
	 * calendar's selected date in seconds: a date of 86400 and iOpItem 90000 give 3600, and
	 * without a calendar the values go unchanged. Type 10 needs the window showing this server and
	 * channel, and sends a PlaybackTimeRequest starting at iOpItem. In reverse it ends at the
	 * window's sub state plus 86399; forward ends at the sub state itself.
	 */
	private void sendTimeSearch(ServerClient server, int channelMask1, boolean reverse, int iStartTime, int iEndTime, int iOpItem, int iSearchTime) {
		if(server == null) return;
		if(server.getDeviceType() == 6 || server.getDeviceType() == 9) {
			int subCommand = reverse ? 1285 : 1286;
			int item = 1 << (channelMask1-1);
			// 时间相对于所选日期
			int t = 0;
			if(this.calendar != null) {
				t = (int)(this.calendar.getDate().getTime() / 1000L);
			}
			server.sendCommand(subCommand, item, iStartTime, iEndTime, iOpItem-t, iSearchTime-t);
		}
		else if(server.getDeviceType() == 10){
			if(playbackController == null) return;
			PlaybackWindow window = playbackController.findWindowByAddress(server.getAddress(), channelMask1);
			if(window == null) return;
			int subCommand = 2059;
			PlaybackTimeRequest ptr = new PlaybackTimeRequest();
			ptr.endTime = window.getSubState() + 24*60*60 - 1;
			if(!reverse) {
				ptr.endTime = window.getSubState();
				subCommand = 2061;
			}
			ptr.startTime.setMillis(iOpItem * 1000L);
			try {
				server.sendCommand(subCommand, channelMask1, ptr.toBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs only for a type-10 server that has a thumbnail holder, a server and a channel equal to
	 * the selected window's player index. It works out a time span and sends two commands on
	 * channel+1000: sendPlayCommand with download true, then code 2059 with the
	 * PlaybackTimeRequest. The span is saved so stopThumbnail can send it again.
	 */
	public void requestThumbnail(int time1, int time2) {
		if(!this.isTypeTenServer()) return;
		if(this.cloudDialog == null) return;
		if(this.cloudDialog.getServer() == null) return;
		PlaybackWindow vw = playbackController.getSelectedWindow();
		if(vw == null) return;
		int channel = this.cloudDialog.getChannel();
		if(channel == -1) return;
		if(channel != vw.getPlayerIndex()) return;
		ServerClient server = this.cloudDialog.getServer();
		int iStartTime = time1;
		PlaybackTimeRequest ptr = new PlaybackTimeRequest();
		// time1 of 0 means the whole span from the sub state to the sub state plus 86399. time2 of
		// 0 takes the end from indexForTime, or that span's end if it returns 0, and starts one
		// minute earlier but not before the sub state: sub state 1000 with time1 1030 gives a
		// start of 1000. When both are set, the given pair is used.
		if(time1 == 0) {
			iStartTime = vw.getSubState();
			ptr.endTime = iStartTime + 24*60*60 - 1;
		}
		else if(time2 == 0){
			ptr.endTime = this.cloudDialog.indexForTime(time1);
			if(ptr.endTime == 0) {
				ptr.endTime = vw.getSubState() + 24*60*60 - 1;
			}
			// 从请求时间前一分钟开始，但不早于当天起点
			iStartTime -= 60;
			if(iStartTime < vw.getSubState()) {
				iStartTime = vw.getSubState();
			}
		}
		else
		{
			ptr.endTime = time2;
		}
		ptr.startTime.setMillis(iStartTime * 1000L);
		// The stream id is created on first use from the current seconds and kept until
		// stopThumbnail clears it.
		if(this.cloudDialog.getStreamId() == 0) {
			this.cloudDialog.setStreamId(ScreenMetrics.nowSeconds());
		}
		LogUtil.debug("-------------RequestThumbnailData------------2----m_iThumbnailStreamID = " 
				+ this.cloudDialog.getStreamId() + ",m_strThumbnailServerAddr = " + vw.getServerAddress()
				+ ",m_iThumbnailChannel = " + channel+",iStartTime = "+iStartTime);

		// stopThumbnail uses the same channel+1000 and stream id, so the two calls must stay in
		// step.
		sendPlayCommand(server, channel + 1000,
				false, iStartTime, ptr.endTime, true, this.cloudDialog.getStreamId(), 
				false, vw.getEventType());
		this.cloudDialog.setStartTime(iStartTime);
		this.cloudDialog.setEndTime(ptr.endTime);
		try {
			server.sendCommand(2059,
					channel + 1000, ptr.toBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns unless a thumbnail stream id is active, then sends the matching command with
	 * download false and the saved times and id, and zeroes them so a second call does nothing.
	 */
	public void stopThumbnail() {
		if(this.cloudDialog == null) return;
		if(this.cloudDialog.getServer() == null) return;
		if(this.cloudDialog.getStreamId() == 0) return;
		PlaybackWindow vw = playbackController.getSelectedWindow();
		if(vw == null) return;
		int iChannel = this.cloudDialog.getChannel();
		if(iChannel == -1) return;
		LogUtil.debug("------------StopThumbnailData----------iChannel = " 
				+ iChannel + ",m_iThumbnailStreamID = " + this.cloudDialog.getStreamId());

		sendPlayCommand(this.cloudDialog.getServer(), iChannel + 1000,
				false, this.cloudDialog.getStartTime(), this.cloudDialog.getEndTime(), false, 
				this.cloudDialog.getStreamId(), false, vw.getEventType());
		this.cloudDialog.setStartTime(0);
		this.cloudDialog.setEndTime(0);
		this.cloudDialog.setStreamId(0);
	}

	/**
	 * stopThumbnail runs first because it reads the holder's server, channel, times and stream id
	 * before reset; the holder then gets recycled thumbnails and message 4893 is posted.
	 */
	public void release() {
		stopThumbnail();
		if(this.cloudDialog != null) {
			this.cloudDialog.reset();
			this.cloudDialog.setActive(true);
		}
		recycleThumbnails();
		handler.sendEmptyMessage(4893);
	}

	/**
	 * Sets local playback to read from index with event type 4608, updates the audio button from
	 * the selected window's audio state and from recordTimes, then starts playbackTask on a new
	 * thread. The audio thread starts only when recordTimes has entries; each call starts another
	 * playback thread.
	 */
	private void startLocalPlayback(int index) {
		isPaused = true;
		currentIndex = index;
		isBusy = false;
		lastEventType = 4608;
		if(audioButton != null) {
			boolean audioState = false;
			if(playbackController != null) {
				PlaybackWindow window = this.playbackController.getSelectedWindow();
				if(window != null){
					audioState = window.getAudioState();
				}
			}
			// With recordTimes null, the audio button is left as it was.
			if(recordTimes != null) {
				if(recordTimes.size() > 0) {
					audioButton.setEnabled(true);
					if(audioState) {
						audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audio_themecolor);
					}else if(dragging){
						audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audiowhite);
					}else{
						audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audiogray);
					}
				}else{
					audioButton.setEnabled(false);
					audioButton.setBackgroundResource(com.seldefen.network.R.drawable.audio_disable);
				}
			}
		}
		Thread videoPlayer = new Thread(playbackTask, "LocalPlayback");
		videoPlayer.start();
		if(recordTimes != null) {
			if(recordTimes.size()>0) {
				startAudioThread();
			}
		}
	}

	/**
	 * Delivers at most one frame to playbackController per call. Returns false when nothing is
	 * sent (paused, busy, neither paused nor dragging, no recorder or controller, an unknown event
	 * type or a zero-length frame). Returns true when a frame is sent, or when the index is out of
	 * range, in which case it posts 4874 instead.
	 */
	private boolean playNextFrame() {
		long frameTimestampMs;
		byte[] frameBuffer;
		boolean isKeyFrame;
		int iDataLen;
		if(this.paused) {
			return false;
		}
		if(this.isBusy) {
			return false;
		}
		if(!this.isPaused && !this.isDragging) {
			return false;
		}
		if(this.isDragging) {
			this.isDragging = false;
		}
		if(this.recorder == null) {
			return false;
		}
		if(playbackController == null) {
			return false;
		}
		if(this.currentIndex < 0) {
			this.handler.sendEmptyMessage(4874);
			return true;
		}
		if(this.currentIndex >= floatX) {
			this.handler.sendEmptyMessage(4874);
			return true;
		}
		// A pending seek index is applied only for event 4613.
		if(lastEventType == 4613 && pendingIndex > 0) {
			currentIndex = pendingIndex;
			pendingIndex = 0;
		}

		// Sequential modes read the frame at currentIndex whatever its key flag and move forward
		// by one.
		if((lastEventType == 4608
				|| lastEventType == 4609)) {
			listLock.lock();
			this.recorder.setFramePosition(currentIndex);
			frameBuffer = this.recorder.readFrame(currentIndex);
			iDataLen = this.recorder.readFrameLength(currentIndex);
			isKeyFrame = (this.recorder.readFrameKey(currentIndex) > 0);
			listLock.unlock();
			// The timestamp entry is multiplied by 1000 here and divided by 1000 again for the
			// progress message.
			frameTimestampMs = (Long)timestamps.get(currentIndex) * 1000L;
			this.currentIndex++;
		} 
		else if(lastEventType == 4610
				|| lastEventType == 4616
				|| lastEventType == 4611
				|| lastEventType == 4617
				|| lastEventType == 4613){
			frameBuffer = null;
			frameTimestampMs = 0L;
			isKeyFrame = false;
			iDataLen = 0;
			// 快进、快退和定位时只播放关键帧
			while(!isKeyFrame) {
				if(currentIndex < 0 || currentIndex >= floatX) {
					this.handler.sendEmptyMessage(4874);
					return true;
				}
				listLock.lock();
				this.recorder.setFramePosition(currentIndex);
				frameBuffer = this.recorder.readFrame(currentIndex);
				isKeyFrame = (this.recorder.readFrameKey(currentIndex) > 0);
				iDataLen = this.recorder.readFrameLength(currentIndex);
				listLock.unlock();
				if(isKeyFrame) {
					frameTimestampMs = (Long)timestamps.get(currentIndex) * 1000L;

					// When a seek (4613) lands on a key frame, the event type falls back to the
					// selected window's player state, or to 5120 when no window is selected, so
					// later calls continue in that mode.
					if(lastEventType == 4613) {
						lastEventType = 5120;
						if(playbackController != null) {
							PlaybackWindow window = playbackController.getSelectedWindow();
							if(window != null) {
								lastEventType = window.getPlayerState();
							}
						}
					}
				}

				if(lastEventType == 4610
						|| lastEventType == 4616
						|| lastEventType == 4613) {
					currentIndex++;
				}
				else if(lastEventType == 4611
						|| lastEventType == 4617) {
					currentIndex--;
				}
			}
		}
		else {
			return false;
		}

		// A zero length drops the frame and returns false, even though currentIndex has already
		// moved.
		if(iDataLen == 0) {
			return false;
		}

		// Progress message: arg1 is (timestamp entry minus baseTime's milliseconds) / 1000 and
		// arg2 is the next index. An entry of 5,000,000 with a baseTime of 4,000,000 gives arg1
		// 1000; the message is posted only while the index is inside timestamps.
		if(!audioOn) {
			if(currentIndex < timestamps.size() && currentIndex >= 0) {
				Message message = handler.obtainMessage();
				message.arg1 = (int)((frameTimestampMs/1000 - baseTime.getTime()) / 1000L);
				message.arg2 = currentIndex;
				message.what = 4872;
				handler.sendMessage(message);
			}
		}

		// The frame time is passed in two argument positions, with zeros and a null filling the
		// remaining ones.
		playbackController.onStreamData(this.channelIndex, frameBuffer, iDataLen,
				frameTimestampMs, isKeyFrame,
				startOffset, endOffset, frameTimestampMs, null, 
				0, 0,barHeight);

		return true;
	}
}
