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
	void initBottomBar()
	{
		// The bar is pinned to the bottom edge. rootLayout and bottomBarHeight must already be
		// set.
		bottomLayout2 = addAbsoluteLayout(appContext, rootLayout, AppConfig.screenWidth, bottomBarHeight, 0, AppConfig.screenHeight - bottomBarHeight);
			 
		View v = View.inflate(appContext, R.layout.main_portrait_bottom_layout, null);
	    // A width of -1 is MATCH_PARENT.
	    v.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, bottomBarHeight, 0, 0));
	    bottomLayout2.addView(v);
	    
	    channelButton = (SelectImageView)v.findViewById(R.id.iv_bottom_channel);
	    channelButton.setCallback(this);
	    playbackButton = (SelectImageView)v.findViewById(R.id.iv_bottom_RemotePlayback);
	    playbackButton.setCallback(this);
	    moreButton = (SelectImageView)v.findViewById(R.id.iv_bottom_more);
	    moreButton.setCallback(this);
	    audioButton = (SelectImageView)v.findViewById(R.id.iv_bottom_audio);
	    audioButton.setCallback(this);
	    leftSelectView = (SelectImageView)v.findViewById(R.id.iv_bottom_talk);
	    leftSelectView.setCallback(this);
	}
	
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

    void addMenuItem(int index, int yOffset) {
        if (menuItems == null) {
			menuItems = new ArrayList<AbsoluteLayout>();
		}

        // Sizes are scaled from a 640-wide and 1136-high design. For example, menuWidth 400 on a
        // 1080-wide screen gives 400 * 1080 / 640 = 675.
        final int contentWidth = LayoutDimens.menuWidth * AppConfig.screenWidth / 640;
        final int contentHeight = rowHeight2;
		final int itemSpacing = LayoutDimens.menuIconSize * AppConfig.screenHeight / 1136;

		String labelText = "";
		int viewId = 0;
		int iconResId = 0;

		switch (index) {
			case 0: {
				labelText = getResources().getString(R.string.LiveView_Remote_Config);
				viewId = 4139;
				iconResId = R.drawable.liveview_remoteset;
				break;
			}
			case 1: {
				labelText = getResources().getString(R.string.No_Use_LocalCfg);
				viewId = 4140;
				iconResId = R.drawable.liveview_localset;
				break;
			}
			
			case 2: {
				labelText = getResources().getString(R.string.LiveView_File_Manager);
				viewId = 4143;
				iconResId = R.drawable.liveview_file;
				break;
			}
			case 3: {
				labelText = getResources().getString(R.string.LiveView_Device_Manager);
				viewId = 4142;
				iconResId = R.drawable.liveview_devicemanager;
				break;
			}
			
			case 4: {
				labelText = getResources().getString(R.string.Help_Sence_PushCfg);
				viewId = 4141;
				iconResId = R.drawable.liveview_pushset;
				break;
			}
			case 5: {
				labelText = getResources().getString(R.string.Help_Sence_Msg);
				viewId = 4144;
				iconResId = R.drawable.liveview_message;
				break;
			}
			case 6: {
				labelText = getResources().getString(R.string.Help_Sence_Title);
				viewId = 4145;
				iconResId = R.drawable.liveview_help;
				break;
			}
			case 7: {
				labelText = getResources().getString(R.string.LiveView_About);
				viewId = 4146;
				iconResId = R.drawable.liveview_about;
				break;
			}
			// An index outside 0..7 leaves viewId 0 and no icon resource, but the cell is still
			// added.
			default:
				break;
		}
		
		int rightMargin = 0;

		// Two-column grid: even indexes go in the left half at x 0, odd ones in the right half at
		// x contentWidth / 2. Index 5 lands in row 2, right column, with top = 2 * rowHeight2 +
		// yOffset.
		final boolean isOdd = (index % 2) == 1;
		if (isOdd) {
			rightMargin = contentWidth / 2;
		}

		int rowIndex = index / 2;
		int top = rowIndex * contentHeight + yOffset;
        
		AbsoluteLayout itemLayout = addAbsoluteLayout(appContext, menuContentLayout, contentWidth / 2, contentHeight, rightMargin, top);
		
        // itemClickListener is shared by every item, so this id is the only thing that tells the
        // items apart.
        itemLayout.setId(viewId);
        itemLayout.setOnClickListener(itemClickListener);

        // pressed highlight, shown while the item is touched
        final TextView touchTv = addTextView(getContext(), itemLayout, "",  contentWidth / 2, contentHeight, 0, 0, 1);
        touchTv.setBackgroundColor(Color.BLACK);
        // An alpha of 25 out of 255 gives a light dimming while the item is pressed.
        touchTv.getBackground().setAlpha(25);            
        touchTv.setVisibility(View.INVISIBLE);      
        itemLayout.setOnTouchListener(new OnTouchListener( ) {
        	@Override
			public boolean onTouch(View v, MotionEvent event) {
      		  	switch (event.getAction()) {
      		  	case MotionEvent.ACTION_DOWN:
      		  		touchTv.setVisibility(View.VISIBLE);
      		  		break;
      		  	case MotionEvent.ACTION_UP:
      		  		touchTv.setVisibility(View.INVISIBLE);
      		  		break;
      		  	case MotionEvent.ACTION_CANCEL:
      		  		touchTv.setVisibility(View.INVISIBLE);
      		  		break;
      		  	}
      		  	// Returning false leaves the event unconsumed, so the layout's click listener
      		  	// still fires after the highlight is shown.
      		  	return false;
      	  }
        }); 

        int iconSize = itemSpacing;
        // The label row is one and a half icons tall.
        int labelTextSize = (int)(itemSpacing * 1.5); 
        // The icon is centred across the half-width cell. labelY centres a block two icons tall,
        // so the label starts right under the icon. For example, contentHeight 200 and icon 60
        // give icon y 40 and label y 100.
        int labelX = (contentWidth / 2 - iconSize) / 2;
        int labelY = (contentHeight - iconSize * 2) / 2;
            
        // embed icon
        addImageView(appContext, itemLayout, iconResId, iconSize, iconSize, labelX, labelY, 1);
        
        // embed text
        TextView labelTextView = addTextView(getContext(), itemLayout,  labelText, contentWidth / 2, labelTextSize, 0, labelY + iconSize, 1);
        labelTextView.setGravity(Gravity.CENTER);
        labelTextView.setTextSize(AppConfig.menuTextSize);
        labelTextView.setTextColor(getResources().getColor(R.color.common_text));
            
        // embed red point
        if (viewId == 4146) {       	
        	int pointSizeW = LayoutDimens.aboutPointSize * AppConfig.screenHeight / 1136;
        	int leftX = (contentWidth / 2 + iconSize) / 2;
            // this.iconSize is the field, not the local iconSize, which shadows it in this method.
            // The dot sits at the icon's right edge, moved up and left by half the field value.
            redMenuLabel = addTextView(appContext, itemLayout,"",  pointSizeW, pointSizeW,  leftX - this.iconSize / 2, labelY - this.iconSize / 2, 1);
            redMenuLabel.setGravity(Gravity.CENTER);
            redMenuLabel.setBackgroundResource(R.drawable.update_red_point);
            redMenuLabel.setVisibility(View.INVISIBLE);
        }

        // embed message red point
        if (viewId == 4144) {
        	int pointSize = LayoutDimens.messagePointSize * AppConfig.screenHeight / 1136;
        	int pointX = (contentWidth / 2 + iconSize) / 2;
            messageDot = addTextView(appContext, itemLayout,"",  pointSize, pointSize, pointX - this.iconSize / 2, labelY - this.iconSize / 2, 1); 
            messageDot.setGravity(Gravity.CENTER);
            messageDot.setTextSize(AppConfig.smallTextSize);
            messageDot.setBackgroundResource(R.drawable.update_red_point);
            messageDot.setSingleLine();
        }
            
        menuItems.add(itemLayout);
	} 
    
    void initMenuPopup() {
        int height = AppConfig.screenHeight - titleBarHeight - bottomBarHeight;
        int menuWidth = LayoutDimens.menuWidth * AppConfig.screenWidth / 640;
        int contentHeight = LayoutDimens.menuWidth * AppConfig.screenWidth / 640;
        int itemWidth = LayoutDimens.menuItemWidth * AppConfig.screenWidth / 640;
        // The logo spans 70% of the menu width, and its height is a third of that.
        int imageSize = (int)(menuWidth * 0.7);
        int imageSpacing = imageSize / 3;
        int startY = AppConfig.screenHeight * 60 / 1136;
        
        menuScroll = new ScrollView(appContext);
        menuScroll.setLayoutParams(new FrameLayout.LayoutParams((int)(iconSize * 0.2) + menuWidth, height));
        menuScroll.setBackgroundResource(R.drawable.live_menu_bg);
        menuScroll.setHorizontalFadingEdgeEnabled(false);  
        
        // This layout has no parent at creation and is the ScrollView's single child, added below.
        menuContentLayout = addAbsoluteLayout(appContext, null, menuWidth + iconSize / 2, height, 0, 0);
        menuContentLayout.setOnTouchListener(touchListener);
        menuScroll.addView(menuContentLayout);
        
        // add background
        menuBackground = addTextView(getContext(), menuContentLayout,"", menuWidth + iconSize / 2, height, 0, 0, 1);
        menuBackground.setBackgroundColor(0x00000000);

        // add logo
        logoView = addTextView(getContext(), menuContentLayout,"",  imageSize, imageSpacing, (menuWidth - imageSize) / 2, startY, 1);
        logoView.setBackgroundResource(R.drawable.logo2);
            
        //top right menu
        int contentTop2 = AppConfig.screenHeight * 250 / 1136;
        // rowHeight2 must be set before the loop, because addMenuItem reads it for every item
        // height. rowCount must be nonzero here or the integer division throws.
        rowHeight2 = (height - contentTop2) / rowCount;
        for (int i = 0; i < 8; i++) {
      	    addMenuItem(i, contentTop2);
        }
            
        // add popup window
        infoPopup = new PopupWindow(menuScroll);
        infoPopup.setWidth(menuScroll.getLayoutParams().width);
        infoPopup.setHeight(menuScroll.getLayoutParams().height);
        // Without a background drawable, older Android PopupWindow releases do not dismiss on
        // outside touches.
        infoPopup.setBackgroundDrawable(new BitmapDrawable());
        infoPopup.setOutsideTouchable(true);
        infoPopup.setFocusable(true);
        infoPopup.setAnimationStyle(R.style.livemenu_popwin_anim_style); 

        // window dismiss event
        infoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      	    @Override
      		public void onDismiss() {
      	  	    titleMenuText.setBackgroundResource(R.drawable.user);
      	  	    currentRateMode = 1;
      		}
        });
    }

    /**
     * initMenuPopup must have run first, because infoPopup is read without a null check.
     */
    void toggleMenu() {
		if (infoPopup.isShowing()) {
			infoPopup.dismiss();
			return;
		}

		// When showMenuInRoot is set, the menu is pinned at the root's top-left corner. Otherwise
		// it drops below the title bar.
		if (AppConfig.showMenuInRoot) {
            infoPopup.showAtLocation(rootLayout, Gravity.NO_GRAVITY, 0, 0);

		} else {
			infoPopup.showAsDropDown(titleLayout, 0, 0);
		}
	}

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
	
    /**
     * For device types other than 6, 8 and 10, currentDevice.session must be non-null. Those three
     * types short-circuit before the session is read.
     */
    boolean hasExtendedFeature() {
    	return currentDevice.deviceType == 6 ||
    			currentDevice.deviceType == 8 ||
    			currentDevice.deviceType == 10 ||
    			currentDevice.session.extendedSupport || 
    			currentDevice.session.firmwareVersion > 50529536L;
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
