/*
 * A playback panel view that builds a floating capture or record overlay pinned to the right edge
 * of the screen and sizes it for the current orientation. The overlay's clicks come back through
 * onControlClick, which picks a screenshot or a record toggle by view id. A popup attached to
 * anchorView opens or closes on each showMenu call, and its position depends on whether dragging
 * is set. Touches are refused while the calendar popup is up. Most listener and playback callbacks
 * here have empty bodies.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import com.seldefen.network.R;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class PlaybackPanel extends BaseView implements ListenerHost.ConnectionListener, ChannelListener,
                                                          PlaybackCallback, PlayerEvents.PlayerEventListener,
                                                          ChannelListener2, PlaybackCallback2,
                                                          ChannelProvider {
    private static String separator = " ";

    DeviceNode deviceNode;
	
	private ArrayList<ChannelSlot> itemList;
	
	private ArrayList<ChannelSlot> items;
	
	/**
	 * A name and channel pair that starts as an empty name with channelIndex -1 until a caller
	 * assigns both.
	 */
	class ChannelSlot {
		public String name = "";
		public int channelIndex = -1;
	}
	
    private CaptureOverlay captureController;
    private boolean recordMode;
    private BaseView floatContainer;

    private boolean autoPlay = false;

    private int floatX;
    private int floatY;
    
    private BaseView anchorView;
    private BaseView overlayView;
    private CalendarPopup calendar;
    private CaptureMenu calendarController;

    private PlaybackController playbackController;

    private ReentrantLock bufferLock;

    private int barHeight;

    private int topOffset2;

    private BaseView headerLayout;
    private BaseView bottomBar2;


    private int bottomBarHeight;

    private int topOffset;

    private int sideMargin;

    private boolean paused;

    private boolean dragging;
    
    /**
     * Reads the handler field only when run, so the handler must be assigned before this runnable
     * is posted; each run sends the bare message code 5377.
     */
    public class MessageRunnable implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(5377);
        }

    }

    private Handler handler;

    private Button captureButton;

    private Button recordButton;

    private Button playButton;

    private PlaybackTimeBar menuHost;

    /**
     * 录像框显示
     */
    private void showMenu(View view) {
        // With no popup controller, showMenu does nothing.
        if (calendarController == null) {
            return;
        }

        // Each call flips the popup: one call opens it and the next closes it.
        if (calendarController.isShowing()) {
            calendarController.dismiss();

        } else {
            // When not dragging, the popup opens at anchorView with offsets 5, 0, 0, and the
            // auto-hide and the controls are put away so they are not left behind it.
            if (!dragging) {
                calendarController.showAt(anchorView, 5, 0, 0);
                cancelAutoHide();
                hideControls();
            } else {
                // The vertical offset is topOffset2 plus the bar height, plus the title bar's
                // offset when a title bar exists; for example 200 + 50 + 10 = 260.
                int barH = ScreenMetrics.barHeight;

                if (titleBar != null) {
                    barH = ScreenMetrics.barHeight + titleBar.getBarOffset();
                }

                calendarController.showAt(anchorView, 0, 0, topOffset2 + barH);
            }
        }

    }

    /**
     * A plain holder whose fields start at zero or null until a caller fills them.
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

    private void createFloatView() {
        Point floatViewSize = getLandFloatViewParams();
        int floatViewWidth = floatViewSize.x;
        int floatViewHeight = floatViewSize.y;

        // The container is right-aligned, with x = screenWidth - width: a 1080-wide screen and a
        // 300-wide view give x = 780, and y = topOffset.
        floatContainer = addAbsoluteView(getContext(),
                                        anchorView,
                                        floatViewWidth, floatViewHeight,
                                        ScreenMetrics.screenWidth - floatViewWidth,
                                        topOffset);

        // The combined capture and record layout is inflated first and then replaced by the
        // capture-only layout when recordMode is false, so recordMode must be set before this
        // method runs.
        View floatView = inflate(getContext(), R.layout.playback_cap_rec_view, null);
        if (recordMode == false) {
            floatView = inflate(getContext(),
                                                             R.layout.playback_capture_view, null);
        }
        LayoutParams floatViewParams = new AbsoluteLayout.LayoutParams(LayoutParams.FILL_PARENT,
                                                                                        LayoutParams.FILL_PARENT,
                                                                                        0, 0);
        floatView.setLayoutParams(floatViewParams);

        floatContainer.addView(floatView);
        // The overlay starts hidden, so creating it shows nothing on screen.
        floatContainer.setVisibility(View.GONE);

        // This panel registers as both listeners, so overlay clicks arrive at onControlClick.
        captureController = new CaptureOverlay(floatView, recordMode);
        captureController.setControlListener(this);
        captureController.setStateListener(this);
    }

    // Size of the floating capture view for the current orientation
    private Point getLandFloatViewParams() {
        int floatViewWidth = 0;
        int floatViewHeight = 0;
        Configuration config = getContext().getResources().getConfiguration();
        // The width scales (floatWidthUnit + floatWidthPad) against a 640-unit reference: a sum of
        // 160 on a 1280 screen gives 160 * 1280 / 640 = 320. The multiplication runs before the
        // integer division, so only the final result is truncated.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            floatViewWidth = (Dimens.floatWidthUnit + Dimens.floatWidthPad)
                    * ScreenMetrics.screenWidth / 640;
            // In portrait the height is the gap between the two top offsets, so topOffset2 must be
            // at least topOffset or the height turns negative.
            floatViewHeight = topOffset2 - topOffset;
        } else {
            // Landscape scales by screenHeight rather than screenWidth.
            floatViewWidth = (Dimens.floatWidthUnit + Dimens.floatWidthPad)
                    * ScreenMetrics.screenHeight / 640;
            // In landscape the height is the screen height minus topOffset at top and bottom and
            // minus sideMargin.
            floatViewHeight = ScreenMetrics.screenHeight - topOffset * 2 - sideMargin;
        }
        return new Point(floatViewWidth, floatViewHeight);
    }

    /**
     * Recomputes size and position using the same rules as creation, for example after an
     * orientation change; createFloatView must have run first because floatContainer is used
     * without a null check.
     */
    private void updateFloatView() {
        Point floatViewSize = getLandFloatViewParams();
        int floatViewWidth = floatViewSize.x;
        int floatViewHeight = floatViewSize.y;
        updateAbsoluteView(floatContainer, floatViewWidth, floatViewHeight, ScreenMetrics.screenWidth
                - floatViewWidth, topOffset);
        // Resizing also hides the overlay, even if it was showing before.
        floatContainer.setVisibility(View.GONE);
    }


    @Override
    public void onControlClick(int type) {
        switch (type) {
        // The background and source capture ids both lead to the same screenshot action; ids not
        // listed here are ignored.
        case R.id.iv_capture_bg:
        case R.id.iv_capture_src:
            captureScreenshot();
            break;

        case R.id.iv_record_bg:
            toggleRecord();
            break;

        default:
            break;
        }
    }

    private int windowCount;
    // 互斥锁
    private final Object lock = new Object();

    /**
     * Does nothing until playbackController exists, so a flag set earlier is not kept.
     */
    public void setCallbackFlag(boolean b) {
        if (playbackController != null) {
            playbackController.setTipEnabled(b);
        }
    }

    // Touches are swallowed while the calendar is showing
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, and no child view receives it while the
        // popup is showing.
        if (calendar != null && calendar.isShowing()) {
            return false;
        }

        return super.dispatchTouchEvent(event);
    }

    private void onToggle(boolean enabled) {
    }

    @Override
    public void onEvent(ChannelPlayer player) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onBuffer(int channelIndex, byte[] data, int size) {
    }

    @Override
    public void onSecondaryBuffer(int channelIndex, byte[] data, int size) {
    }

    @Override
    public void onJump() {
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onDoubleClick() {
    }

    @Override
    public void onRefresh() {
    	
    }

    @Override
    public void onItemDeleted() {
    }

    @Override
    public void onGroupEnd() {
    }

    @Override
    public void onGroup(int group) {
    }

    @Override
    public void onIndex(int index) {
    }

    @Override
    public void onRange(int start, int end, String recordId, int recordStart, int recordEnd) {
    }

    @Override
    public void onMotion(MotionEvent event) {
    }

    @Override
    public void onNamedIndex(String recordId, int index) {
    }

    @Override
    public void onNamedRange(String recordId, int start, int min, int max,
                             boolean hasAlarm) {
    }

    @Override
    public void onNamedOptionE(String recordId, int index,
                               FaceModels.FaceConfig options) {
    }

    @Override
    public void onNamedOptionG(String recordId, int index,
                               FaceModels.FaceSearchResult options) {
    }

    @Override
    public void onNamedOptionH(String recordId, int index,
                               FaceModels.FaceMatchResult status) {
    }
    
    /**
     * Returns null, so any caller of createState receives no DeviceInfo from this panel.
     */
    @Override
	public DeviceInfo createState() {
		return null;
	}
    

	@Override
	public void onBufferIndex(byte[] data, int index) {
		
	}


	@Override
	public void onFlag(boolean live) {
		
	}

	@Override
	public void onLevel(double speed, boolean delta) {
		
	}


	@Override
	public void onBufferChannel(byte[] data, int index, int channel, ServerClient client) {
	}

	@Override
	public void onNameF(String recordId) {
	}


	@Override
	public void onNameOptionG(String peer, int error, FaceModels.FaceSearchResult result) {
		
	}

	@Override
	public void onHide() {
		
	}

	@Override
	public void onName(String recordId) {
	}

	@Override
	public void onCancel() {
	}


	@Override
	public void onKeep(boolean keep) {
		
	}


	@Override
	public void onIndexName(int index, String channelName) {
		
	}

	@Override
	public void onBufferFrame(byte[] data, CaptureFrame captureFrameRef) {
		
	}

	@Override
	public void onIndexB(int index) {
	}

	@Override
	public void onFlagC(boolean done) {
		
	}

	@Override
	public void onFlagB(boolean done) {
	}


	/**
	 * Reports true in every case, whatever the panel's state.
	 */
	@Override
	public boolean isTouchBlocked() {
		return true;
	}

	@Override
	public void onFlagPair(boolean done, boolean search) {
		
	}

	@Override
	public void onFlagNamedIndex(boolean hasAlarm, String name, int snap) {
		
	}

	@Override
	public void onChannelIndex(ServerClient client, int index) {
	}

	@Override
	public void onChannelRange(ServerClient client, int min, int max) {
	}

	/**
	 * Channel buffers that arrive with a client, index and size are not stored or forwarded by
	 * this panel.
	 */
	@Override
	public void onChannelBuffer(ServerClient client, int index, byte[] data, int size) {
		
	}
	
}
