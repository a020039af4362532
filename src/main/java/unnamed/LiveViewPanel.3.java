/*
 * Declares a live-view panel on top of BaseView that takes part in video, playback, channel,
 * server-list, device and control callbacks, holding layout, menu, popup and state fields for its
 * title bar, bottom bar, side menu and overlays. Two small Runnable tasks turn a scheduled run
 * into an empty message with a fixed code on the inherited uiHandler, so that handler does the
 * actual work.
 */
package unnamed;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import com.beldevo.skin.SelectImageView;
import java.util.ArrayList;

//主页面，实现播放画面框架

@SuppressLint("NewApi")
public class LiveViewPanel extends BaseView implements GestureDetector.OnDoubleTapListener,
		                                               VideoCallback,
		                                               LiveViewCallback,
		                                               PlaybackPanel.PlaybackListener,
		                                               ChannelCallback,
		                                               ServerListPanel.ServerListCallback,
		                                               DeviceCallback,
		                                               ChannelCallback2,
		                                               ControlCallback {

	/**
	 * Public, so code outside this package can read or set the owning activity directly.
	 */
	public MainViewActivity mainActivity;
	AbsoluteLayout rootLayout;	// root
	private int iconSize;
	private Context appContext;
	
	/**
	 * These package-private ints have no initializer, so each reads 0 until some code assigns it.
	 */
	int fixedAlpha;
	int fixedBeta;
	int fixedGamma;
	int fixedDelta;
	int fixedEta;
	int fixedIota;
	int fixedMu;
	int fixedNu;
	int fixedOmicron;
	int fixedPointX;
	int fixedPointY;
	
	AbsoluteLayout progressLayout;
	AbsoluteLayout sideLayout;
	AbsoluteLayout popupLayout;
	AbsoluteLayout toolLayout;
	AbsoluteLayout floatLayout;
	
	// 标题栏
	AbsoluteLayout titleLayout; 		             // title layout
	private int titleBarHeight;
	private TextView titleText2;                     // title text
	private TextView titleMenuText;                  // menu
	private TextView redMenuLabel; 			         // menu red point label
	private TextView messageDot;  			         // message red point label
	private int orientation;
	private int rowCount;   						 // menu rows
	
	// 底栏
	private int bottomBarHeight; 		   			 // bottom layout
	AbsoluteLayout bottomLayout;
	private AbsoluteLayout bottomLayout2;
	/**
	 * Starts at 0 explicitly, so any check of the rate mode sees 0 before the first change.
	 */
	private int currentRateMode = 0;

	private SelectImageView channelButton, playbackButton, moreButton, audioButton, leftSelectView;
	
	private LiveVideoLayout playerManager;  			    // player manager
	private DeviceInfo currentDevice;    			// current device
	
	/**
	 * A two-dimensional float array that stays null until assigned, so it must be set before any
	 * element is read.
	 */
	float[][] transformMatrix;
	CaptureConfigPacket liveConfig;

	// menu
	private ArrayList<AbsoluteLayout> menuItems;	// menu array
	private int rowHeight2;							// menu row height
    private AbsoluteLayout menuContentLayout;		// menu layout
	private ScrollView menuScroll;					// scroll panel
	private TextView menuBackground, logoView;
	private PopupWindow infoPopup;


	private BaseView activeOverlay;
	
	
	
	
    private LiveColorView controlPanel2;
	
	private ColorConfigView colorAdjustView;
	private BaseView overlayView;
	private int itemHeight2;
	private int panelHeight;
	private int maxPanelHeight;
	
	

	    
	
	/**
	 * Only sends empty message 1025 and returns, so it can be handed to anything that runs a
	 * Runnable later, while uiHandler decides what code 1025 does.
	 */
	public class DelayedMessage1025Task implements Runnable {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1025);
		}
	}
	
	/**
	 * Same pattern as the task above but with code 1022, so uiHandler can tell the two apart by
	 * the message code alone.
	 */
	public class ClearTask implements Runnable {
		@Override
		public void run() {
			uiHandler.sendEmptyMessage(1022);
		}
	}
		
	private AbsoluteLayout alarmLayout;
	private int sliderWidth;
	private int panelPadding;
	
	
	
    private AbsoluteLayout controlLayout;
	private AudioControl audioControl;
    
	/**
	 * Both indexes start at 0 until assigned.
	 */
	int lastSelectedIndex, lastIndex;
    
	/**
	 * Package-private, so code in the same package can set or replace this listener.
	 */
	View.OnClickListener itemClickListener;
	
}
