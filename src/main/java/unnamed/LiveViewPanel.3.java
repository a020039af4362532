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

	public MainViewActivity mainActivity;
	AbsoluteLayout rootLayout;	// root
	private int iconSize;
	private Context appContext;
	
	final int fixedAlpha;
	final int fixedBeta;
	final int fixedGamma;
	final int fixedDelta;
	final int fixedEta;
	final int fixedIota;
	final int fixedMu;
	final int fixedNu;
	final int fixedOmicron;
	final int fixedPointX;
	final int fixedPointY;
	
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
	private int currentRateMode = 0;

	private SelectImageView channelButton, playbackButton, moreButton, audioButton, leftSelectView;
	
	private LiveVideoLayout playerManager;  			    // player manager
	private DeviceInfo currentDevice;    			// current device
	
	float[][] transformMatrix;
	CaptureConfigPacket liveConfig;

	// menu
	private ArrayList<AbsoluteLayout> menuItems;	// menu array
	private int rowHeight2;							// menu row height
    private AbsoluteLayout menuContentLayout;		// menu layout
	private ScrollView menuScroll;					// scroll panel
	private TextView menuBackground, logoView;
	private PopupWindow infoPopup;


	private SelectImageView landEyeButton;
	private SelectImageView landColorButton;
	private SelectImageView audioIcon;
	private BaseView activeOverlay;
	
	/**
	 * Only mode 1 enables the landscape buttons, and each follows the current device's
	 * capabilities. Any other mode disables all four. Every button may be null and is checked
	 * before use.
	 */
	boolean refreshToolbar(int mode) {
		if (playerManager == null)
			return false;
		
		if (mainActivity != null) {
			mainActivity.setMenuOpen(false);
			// Full screen is refreshed only when no overlay is showing.
			if (activeOverlay == null || activeOverlay.getVisibility() == View.INVISIBLE)
				mainActivity.refreshFullScreen();
		}
		
		boolean fullScreen = playerManager.switchScreenMode(mode, false);
		if (mode == 1) {	
			LivePlayer player = playerManager.getCurrentPlayer();
			if (player != null) {
				DeviceInfo deviceRow = AppConfig.deviceList.findDevice(player.getServerAddress(), true);
				if (deviceRow != null) {
					// Colour adjustment stays enabled when the device reports colour support or
					// its deviceType is 7.
					if (!deviceRow.colorSupported && deviceRow.deviceType != 7) {
						if (landColorButton != null)
							landColorButton.setDisabled();
					} else
						if (landColorButton != null)
							landColorButton.setChecked(landColorButton.isChecked());
					
					// Audio counts as on only when a session exists and reports audio open for
					// this player's index.
					boolean audioOn = deviceRow.session != null ? deviceRow.session.isAudioOpen(player.getPlayerIndex()) : false;	
					if (audioOn) {
						if (audioIcon != null)
							audioIcon.setChecked(audioIcon.isChecked());
					} else {
						if (audioIcon != null)
							audioIcon.setDisabled();
					}
					
					int format = player.getDecodeFormat();
					// For decode formats 4096 and 4099 the hardware-decoding button is disabled.
					// refreshThemeButton skips these same two formats.
					if (format == 4096 || format == 4099) {
						if (hardwareIcon != null )
							hardwareIcon.setDisabled();
					} else
						if (hardwareIcon!= null)
							hardwareIcon.setChecked(hardwareIcon.isChecked());
				}
			}
			
			if (audioControl != null)
				audioControl.setAudioState( audioControl.getAudioState() );
			
			if(landEyeButton != null)
				landEyeButton.setChecked(landEyeButton.isChecked());
			
		} else {
			if (landEyeButton != null)
				landEyeButton.setDisabled();
			if (landColorButton != null)
				landColorButton.setDisabled();
			if (audioIcon != null)
				audioIcon.setDisabled();
			if (hardwareIcon != null)
				hardwareIcon.setDisabled();
		}
		return fullScreen;
	}
	
	private void refreshThemeButton() {
		if (playerManager == null)
			return;
		playerManager.refreshState();
		LivePlayer player  = playerManager.getCurrentPlayer();
		if (player == null) return;
		int format = player.getDecodeFormat();
		if (format == 4096 || format == 4099)
			return;
		
		if (!playerManager.isHardwareDecoding()) {
			// Unlike hardwareIcon, hardwareLabel is not null-checked, so it must exist before this
			// runs with another format.
			hardwareLabel.setBackgroundResource(R.drawable.hardware_white_with_shadow);
			if (hardwareIcon != null)
				hardwareIcon.setChecked(false);
		} else {
			hardwareLabel.setBackgroundResource(R.drawable.hardware_themecolor_with_shadow);
			if (hardwareIcon != null)
				hardwareIcon.setChecked(true);
		}
	}
	
	
    private LiveColorView controlPanel2;
	
	private ColorConfigView colorAdjustView;
	private BaseView overlayView;
	private int itemHeight2;
	private int panelHeight;
	private int maxPanelHeight;
	
	private void initColorPanel() {
		// Two item rows are stacked above the panel body.
		int height = itemHeight2 * 2 + panelHeight;
		// The overlay is built only once, and later calls do nothing.
		if (overlayView == null) {
			overlayView = addAbsoluteLayout(appContext, rootLayout, AppConfig.screenWidth, height, 0, titleBarHeight);
			overlayView.setBackgroundColor(0);
			overlayView.setVisibility(View.INVISIBLE);
			
			colorAdjustView = new ColorConfigView(getContext(), this, this);
			colorAdjustView.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, height, 0, 0));
			colorAdjustView.setBackgroundColor(0);
			// The empty listener makes the view clickable, so it consumes taps instead of letting
			// them reach views beneath.
			colorAdjustView.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {}
			});
			overlayView.addView(colorAdjustView);
			
			colorAdjustView.layoutAll();
		}
	}
	
    AbsoluteLayout centerLayout;
    private TextView hardwareLabel;
    private SelectImageView hardwareIcon;
    private SeekBarView alphaBar, hueSlider, greenBar, blueBar;   
    private TextView brightnessValue, hueValue,  contrastValue,saturationValue, 
           		     saveAreaButton, defaultAreaButton;

    private void initColorAdjust() {
		// This mask is built only once. The return keeps each later call from building anything
		// more.
		if (alarmLayout == null) {
			alarmLayout = addAbsoluteLayout(appContext, rootLayout, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
			alarmLayout.setBackgroundColor(0);
			alarmLayout.setVisibility(View.INVISIBLE);
			// The mask covers the whole screen and is transparent, so tapping anywhere outside the
			// panel toggles it shut.
			alarmLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					togglePlaybackPanel();
				}
			});
				
			controlPanel2 = new LiveColorView(getContext());
			// The panel sits below the title bar and two item rows, matching where initColorPanel
			// places its own body.
			controlPanel2.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, panelHeight, 0, titleBarHeight + itemHeight2 * 2));
			controlPanel2.setOnTouchListener(touchListener);
			alarmLayout.addView(controlPanel2);
			controlPanel2.refresh();
			
			return;
		}
		
		if (alarmLayout == null) {
			// Each slider row is maxPanelHeight tall. A bar is offset barHeight into its row, and
			// row k starts at maxPanelHeight * k.
			int barHeight = (maxPanelHeight - panelPadding) / 2;
			
			// The value column is 100/640 of the shorter screen side, chosen by the current
			// orientation.
			int sbw = appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE 
					? AppConfig.screenHeight * 100 / 640 : AppConfig.screenWidth * 100 / 640;
			
			// 遮罩层
			alarmLayout = addAbsoluteLayout(appContext, rootLayout, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
			alarmLayout.setBackgroundColor(0);
			alarmLayout.setVisibility(View.INVISIBLE);
			alarmLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePlaybackPanel();
					// hidePlaybackPanel only cancels pending changes, so the mask is hidden here
					// separately.
					alarmLayout.setVisibility(View.INVISIBLE);
				}
			});
			
			// 主体区域
			centerLayout = addAbsoluteLayout(appContext, alarmLayout, AppConfig.screenWidth, panelHeight, 0, itemHeight2 * 2 + titleBarHeight);
			centerLayout.setBackgroundColor(Color.WHITE);
			centerLayout.setOnTouchListener(touchListener);
			
			// brightness bar
			alphaBar = addSeekBar(appContext, centerLayout, R.drawable.ipc_camera_brightness, sliderWidth, panelPadding, true, true, 
					AppConfig.screenWidth - iconSize - sbw, panelPadding, iconSize, barHeight, 1);
			alphaBar.setRemoteRecTouched( new  SeekBarView.ProgressListener() {
	  			@Override
				public void onValueChanging(int value) {	  				
	  				brightnessValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedIndex();
	    			currentDevice.session.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  			
	  			@Override
				public void onValueChanged(int value) {
	  				brightnessValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedIndex();
	  				if(currentDevice.deviceType != 10)
	    			currentDevice.session.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  		});
			
	  		brightnessValue = addTextView(appContext, centerLayout, "", sbw, maxPanelHeight, AppConfig.screenWidth - sbw, 0, 1);
	  		brightnessValue.setGravity(Gravity.CENTER);
	  		brightnessValue.setTextColor(getResources().getColor(R.color.common_button_click));
	  		brightnessValue.setTextSize(AppConfig.mediumTextSize);
	  		brightnessValue.setText("0");
	  		 
	  		 
	  		 // hue bar
	  		hueSlider = addSeekBar(appContext, centerLayout, R.drawable.ipc_camera_hue, sliderWidth, panelPadding, true, true, 
	  				AppConfig.screenWidth - iconSize - sbw, panelPadding, iconSize, maxPanelHeight + barHeight, 1);
	  		hueSlider.setRemoteRecTouched( new  SeekBarView.ProgressListener() {
	  			@Override
				public void onValueChanging(int value) {
	  				hueValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedIndex();
	    			currentDevice.session.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  			
	  			@Override
				public void onValueChanged(int value) {
	  				hueValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedIndex();
	  				if(currentDevice.deviceType != 10)
	    			currentDevice.session.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  		});
	  		
	  		hueValue = addTextView(appContext, centerLayout, "", sbw, maxPanelHeight, AppConfig.screenWidth - sbw, maxPanelHeight, 1);
	  		hueValue.setGravity(Gravity.CENTER);
	  		hueValue.setTextColor(getResources().getColor(R.color.common_button_click));
	  		hueValue.setTextSize(AppConfig.mediumTextSize);
	  		hueValue.setText("0");
	  		
	  		
	  		// saturation bar
	  		greenBar = addSeekBar(appContext, centerLayout, R.drawable.ipc_camera_saturation, sliderWidth, panelPadding, true, true, 
	  				AppConfig.screenWidth - iconSize - sbw, panelPadding, iconSize, barHeight + maxPanelHeight * 2, 1);
	  		greenBar.setRemoteRecTouched( new  SeekBarView.ProgressListener() {
	  			@Override
				public void onValueChanging(int value) {
	  				saturationValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedIndex();
	    			currentDevice.session.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  			
	  			@Override
				public void onValueChanged(int value) {
	  				saturationValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedIndex();
	  				if(currentDevice.deviceType != 10)
	    			currentDevice.session.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  		});
	  		 
	  		saturationValue = addTextView(appContext, centerLayout, "",sbw, maxPanelHeight, AppConfig.screenWidth - sbw, maxPanelHeight * 2, 1);
	  		saturationValue.setGravity(Gravity.CENTER);
	  		saturationValue.setTextColor(getResources().getColor(R.color.common_button_click));
	  		saturationValue.setTextSize(AppConfig.mediumTextSize);
	  		saturationValue.setText("0");
	  		 
	  		 
	  		// contrast bar
	  		blueBar = addSeekBar(appContext, centerLayout, R.drawable.ipc_camera_contrast, sliderWidth, panelPadding, true, true, 
	  				AppConfig.screenWidth - iconSize - sbw, panelPadding, iconSize, barHeight + maxPanelHeight * 3, 1);
	  		blueBar.setRemoteRecTouched( new  SeekBarView.ProgressListener() {
	  			@Override
				public void onValueChanging(int value) {
	  				contrastValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedIndex();
	    			currentDevice.session.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  			
	  			@Override
				public void onValueChanged(int value) {
	  				contrastValue.setText("" + value);
	  				if( playerManager == null )
	  					return;
	  				
	  				int index = playerManager.getSelectedIndex();
	  				if(currentDevice.deviceType != 10)
	    			  currentDevice.session.setChannelColor(index - 1, getCurrentColor(), 1);
				}
	  		});
	  		 
	  		contrastValue = addTextView(appContext, centerLayout, "", sbw, maxPanelHeight, AppConfig.screenWidth - sbw , maxPanelHeight * 3, 1);
	  		contrastValue.setGravity(Gravity.CENTER);
	  		contrastValue.setTextColor(getResources().getColor(R.color.common_button_click));
	  		contrastValue.setTextSize(AppConfig.mediumTextSize);
	  		contrastValue.setText("0");
	  		 
	  		// save button
	  		int hearderHeight2 = panelHeight / 5;
	  		int bh =  panelHeight - hearderHeight2;
	  		// save
	  		saveAreaButton = addTextView(appContext, centerLayout, "", AppConfig.screenWidth / 2, hearderHeight2, 0, bh, 1);
	  		saveAreaButton.setGravity(Gravity.CENTER);
	  		saveAreaButton.setTextColor(Color.BLACK);
	  		saveAreaButton.setTextSize(AppConfig.mediumTextSize);
	  		// itemClickListener tells Save (4132) and Default (4133) apart by these ids.
	  		saveAreaButton.setId(4132);
	  		saveAreaButton.setText(this.getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
	  		saveAreaButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	      		  switch (event.getAction()) { 
		      		  case MotionEvent.ACTION_DOWN:{
		      			  v.setBackgroundColor(getResources().getColor(R.color.common_click_solid));
		      			  break;
		      		  }
		      		  case MotionEvent.ACTION_UP:{
		      			  v.setBackgroundColor(Color.WHITE);
		      			  break;
		      		  }
	      		  }
				  // Returning false keeps the click listener working after the pressed colour is
				  // applied.
				  return false;
				}
		    });
	  		
	  		saveAreaButton.setOnClickListener(itemClickListener);
	  		 // default
	  		defaultAreaButton = addTextView(appContext, centerLayout, "", AppConfig.screenWidth / 2 , hearderHeight2, AppConfig.screenWidth / 2, bh, 1);
	  		defaultAreaButton.setGravity(Gravity.CENTER);
	  		defaultAreaButton.setTextColor(getResources().getColor(R.color.common_button_click));
	  		defaultAreaButton.setTextSize(AppConfig.mediumTextSize);
	  		defaultAreaButton.setId(4133);
	  		defaultAreaButton.setText(this.getResources().getString(R.string.ServerList_Button_Default));
	  		defaultAreaButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
	      		  switch (event.getAction()) { 
		      		  case MotionEvent.ACTION_DOWN:{
		      			  v.setBackgroundColor(getResources().getColor(R.color.common_click_solid));
		      			  break;
		      		  }
		      		  case MotionEvent.ACTION_UP:{
		      			  v.setBackgroundColor(Color.WHITE);
		      			  break;
		      		  }
	      		  }
				  return false;
				}
		    });
	  		
	  		defaultAreaButton.setOnClickListener(itemClickListener);
	  		
		}
	}
	    
	void toggleColorPanel() {
		if (overlayView == null)
			return;
		
		if (overlayView.getVisibility() == View.VISIBLE) {			
			titleText2.setText(this.getResources().getString(R.string.LiveView_Title));
		
			refreshLayout();			
			
			overlayView.setVisibility(View.INVISIBLE);		
			// colorAdjustView is told the overlay has closed before any landscape relayout runs.
			colorAdjustView.onAzStopped();
			
			// In landscape, the player is restored to full screen and brought above the overlay.
			if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				playerManager.refreshState();
				setViewBounds(playerManager, AppConfig.screenWidth, AppConfig.screenHeight, 0, 0);
				playerManager.relayout(true);
				playerManager.bringToFront();
			}
		} else {
			// Other dialogs close first, even when the missing-session check below stops the
			// overlay from opening.
			hideSecondaryDialog();
			if (currentDevice == null || currentDevice.session == null)
				return;
			
			overlayView.bringToFront();
			overlayView.setVisibility(View.VISIBLE);
			
			titleText2.setText(this.getResources().getString(R.string.Help_Live_Color));
			
			if (controlLayout != null)
				controlLayout.bringToFront();
			
			// Opening requires a non-null playerManager and current player, because neither is
			// checked here.
			LivePlayer player = playerManager.getCurrentPlayer();
			colorAdjustView.bindChannel(currentDevice, player.getPlayerIndex());
		}
	}
	
	/**
	 * Posts message 1025 to uiHandler when run, so it can be scheduled on a handler.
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
		
	private AbsoluteLayout alarmLayout;
	private int sliderWidth;
	private int panelPadding;
	
	void togglePlaybackPanel() {
		if (alarmLayout == null) 
			return;
		
		if (alarmLayout.getVisibility() == View.VISIBLE) {
			alarmLayout.setVisibility(View.INVISIBLE);
			// Hiding binds with false; showing binds with true.
			controlPanel2.bind(currentDevice, playerManager.getSelectedIndex(), false);
			
			// The title changes only when orientation is 1.
			if (orientation == 1) {
				titleText2.setText(this.getResources().getString(R.string.LiveView_Title));
				
				refreshLayout();
			}
		} else {
			if (orientation == 1)
				titleText2.setText(this.getResources().getString(R.string.Help_Live_Color));
		
			hideSecondaryDialog();
			if (currentDevice == null || currentDevice.session == null)
				return;
			
			alarmLayout.bringToFront();
			// The mask is made visible before the playerManager check, so with no playerManager it
			// shows without binding.
			alarmLayout.setVisibility(View.VISIBLE);
			
			if (playerManager == null)
				return;
			
			controlPanel2.bind(currentDevice, playerManager.getSelectedIndex(), true);
			alarmLayout.bringToFront();
			alarmLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * This cancels the panel's pending changes but does not hide the mask itself.
	 */
	public void hidePlaybackPanel() {
		if (alarmLayout != null && alarmLayout.getVisibility() == View.VISIBLE) {
			controlPanel2.cancelChanges();
		}
	}
	
    private AbsoluteLayout controlLayout;
	private AudioControl audioControl;
    
	int lastSelectedIndex, lastIndex;
    
	View.OnClickListener itemClickListener;
	
}
