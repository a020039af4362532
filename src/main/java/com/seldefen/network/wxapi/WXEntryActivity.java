/*
 * Shows a share-picker screen. onCreate reads the share mode and its content from the launching
 * intent, loads the saved list of share channels and calls buildLayout. buildLayout draws the
 * enabled channels as a grid in portrait or a horizontal list in landscape, with a cancel bar or,
 * for mode 5, a title bar over an image preview. buildOverlay lists every channel, and closing it
 * copies the edited list back, refreshes the grid and writes the list to a file as type#@#enabled
 * lines. Sizes are recomputed from the screen on each layout, and a gesture lock view is laid over
 * everything once requestGestureLock has set gesturePending and AppConfig enables the lock.
 */
package com.seldefen.network.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.AppStatusRecevier;
import com.beldevo.network.AppStatusService;
import com.beldevo.skin.HorizontialListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConfig;
import unnamed.BackClickListener;
import unnamed.ButtonView;
import unnamed.ChannelItem;
import unnamed.ChannelState;
import unnamed.GestureLockView;
import unnamed.ImageLoader;
import unnamed.LayoutDimens;
import unnamed.ShareContainer;
import unnamed.ShareEntry;
import unnamed.ShareGridAdapter;
import unnamed.ShareHandler;
import unnamed.ShareItem;
import unnamed.ShareListAdapter;
import unnamed.ShareMenuListener;
import unnamed.StatusCallback;
import unnamed.ViewCallback;

public class WXEntryActivity extends Activity implements OnClickListener, ViewCallback,ShareMenuListener{
	/**
	 * Single root view. buildLayout empties and refills it on every rebuild, so anything else
	 * placed in it, such as the overlay or the gesture view, must be added again afterwards.
	 */
	private ShareContainer rootContainer;
	private AbsoluteLayout overlayLayout;
	//sizes
	private int iconSize;
	/**
	 * Every size field is in pixels, scaled by computeLayoutSizes from a 1136 x 640 design, and
	 * stays 0 until the first buildLayout.
	 */
	private int captionSize;
	private int largeIconSize;
	private int dividerHeight;
	private int columnWidth;
	private int gridItemHeight;
	private int itemHeight;
	private int titleHeight;
	private int gapHeight;
	private int topMargin;
	private int listHeight;
	/**
	 * Set only in portrait: the width left over after four grid columns.
	 */
	private int gridRemainder;
	private int doubleIconSize;
	private int bottomBarHeight;
	//views
	private TextView cancelButton;
	private TextView titleView;
	private ShareListAdapter listAdapter;
	private int titleBarHeight;
	private int backButtonWidth;
	private int backButtonPadding;
	private int backIconHeight;
	private ButtonView backButton;
	/**
	 * Every channel in saved order, enabled or not. saveShareItems persists this list and the
	 * overlay shows it.
	 */
	private ArrayList<ShareItem> shareItems;
	/**
	 * Enabled subset given to every grid adapter. updateVisibleItems refills it in place, so
	 * adapters keep pointing at the same list object.
	 */
	private ArrayList<ShareItem> visibleItems;
	private ShareGridAdapter gridAdapter;
	private AppStatusRecevier statusReceiver;
	private ArrayList<String> labels;
	private String imagePath;
	/**
	 * Mode read from the share_type extra. 1 reads an image path; 2 also reads a title,
	 * description and URL; 4 reads only text; 5 builds the image from a mask path and shows a
	 * preview screen.
	 */
	private int shareType = 0;
	private final int shareModeOne = 1;
	private final int shareModeTwo = 2;
	private int pendingMode = 0;
	/**
	 * Expected channel count. onCreate cuts it to 5 when China apps are hidden, which matches what
	 * addDefaultShareItems creates in each setting.
	 */
	private int maxItems = 7;
	/**
	 * Static accessors give other classes read access to private state. The size values are
	 * meaningful only after buildLayout has run.
	 */
	public static String getImagePath(WXEntryActivity Activity){
		return Activity.imagePath;
	}
	public static int getShareType(WXEntryActivity Activity){
		return Activity.shareType;
	}
	public static Handler getHandler(WXEntryActivity Activity){
		return Activity.handler;
	}
	public static int getIconSize(WXEntryActivity activity){
		return activity.iconSize;
	}
	public static int getCaptionSize(WXEntryActivity activity){
		return activity.captionSize;
	}
	public static int getLargeIconSize(WXEntryActivity activity){
		return activity.largeIconSize;
	}
	public static int getDividerHeight(WXEntryActivity activity){
		return activity.dividerHeight;
	}
	public static int getColumnWidth(WXEntryActivity activity){
		return activity.columnWidth;
	}
	public static int getGridItemHeight(WXEntryActivity activity){
		return activity.gridItemHeight;
	}
	public static int getItemHeight(WXEntryActivity activity){
		return activity.itemHeight;
	}
	public static int getTopMargin(WXEntryActivity activity){
		return activity.topMargin;
	}
	public static int getTitleHeight(WXEntryActivity activity){
		return activity.titleHeight;
	}
	public static int getGapHeight(WXEntryActivity activity){
		return activity.gapHeight;
	}
	public static ShareContainer getRootContainer(WXEntryActivity activity){
		return activity.rootContainer;
	}
	
	// Service reference
		private Intent statusIntent=null;

		/**
		 * Set by requestGestureLock and cleared by showGestureLockView or hideGestureLock.
		 */
		public boolean gesturePending = false;// whether is gesture pending.
		private GestureLockView gestureView = null;

		private Handler handler = new ShareHandler(this);

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must be set before loadShareItems, which compares the saved entry count with it.
			maxItems = AppConfig.showChinaApps?maxItems:(maxItems-2) ;
			loadShareItems();
			Intent intent = getIntent();
			// A missing extra means mode 1. An unknown mode leaves imagePath and the text fields
			// null.
			shareType = intent.getIntExtra("share_type", 1);
			switch(shareType){
			case 1:
				imagePath = intent.getStringExtra("share_image_path");
				break;
			case 5:
				String maskPath = intent.getStringExtra("share_mask_path");
				// The returned path is the file that finishWithResult deletes when a mode 5 screen
				// ends.
				imagePath = AppConfig.maskHelper.applyMask(WXEntryActivity.this, maskPath);
				break;
			case 2:
				shareTitle = intent.getStringExtra("share_title");
				shareDescription = intent.getStringExtra("share_description");
				shareUrl = intent.getStringExtra("share_url");
				imagePath = intent.getStringExtra("share_image_path");
				break;
			case 4:
				shareText = intent.getStringExtra("share_text");
				break;
			}
			// Runs after the intent is read, because the layout depends on shareType and
			// imagePath.
			buildLayout();
			statusIntent = new Intent(this,AppStatusService.class);
			startService(statusIntent);
			// The receiver registered here is released in onDestroy.
			this.statusReceiver = new AppStatusRecevier(this, new StatusCallback(this));
			this.statusReceiver.register();
		}

	/**
	 * Orientation used by the last buildLayout; -1 until the first one.
	 */
	public int orientation = -1;
	/**
	 * Scales each design size to the screen: values along the long side are divided by 1136 and
	 * values along the short side by 640. Multiplying before dividing means integer division loses
	 * only the final fraction. If AppConfig's stored width and height disagree with the
	 * orientation, they are refreshed first.
	 */
	private void computeLayoutSizes() {	
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (AppConfig.screenWidth<AppConfig.screenHeight) {
				AppConfig.updateScreenSize(orientation, this);
			}
			iconSize = LayoutDimens.iconSize * AppConfig.screenWidth/ 1136;
			captionSize = LayoutDimens.captionSize * AppConfig.screenWidth / 1136;
			largeIconSize = LayoutDimens.largeIconSize * AppConfig.screenWidth / 1136;
			dividerHeight = 1;
			columnWidth = LayoutDimens.columnWidth * AppConfig.screenHeight/ 640;
			gridItemHeight = LayoutDimens.gridItemHeight	* AppConfig.screenWidth / 1136;
			titleBarHeight = LayoutDimens.titleBarHeight * AppConfig.screenWidth / 1136;
			backIconHeight = LayoutDimens.gridItemHeight * AppConfig.screenWidth / 1136;
			backButtonWidth = backIconHeight;
			backButtonPadding = LayoutDimens.columnWidth * AppConfig.screenHeight / 640;
			topMargin = 80 * AppConfig.screenHeight / 640;
			itemHeight = 120 * AppConfig.screenHeight / 640;
			titleHeight = 50 * AppConfig.screenWidth / 1136;
			bottomBarHeight = 90 * AppConfig.screenWidth / 1136;
			gapHeight = 30 * AppConfig.screenWidth / 1136;
			// Landscape list height is margin, title and two gaps. For example, on 1280 x 720 this
			// is 90 + 56 + 33*2 = 212.
			listHeight = topMargin + titleHeight + gapHeight * 2;
		}
		else {
			if (AppConfig.screenWidth>AppConfig.screenHeight) {
				AppConfig.updateScreenSize(orientation, this);
			}
			iconSize = LayoutDimens.iconSize * AppConfig.screenHeight/ 1136;
			captionSize = LayoutDimens.captionSize * AppConfig.screenHeight / 1136;
			largeIconSize = LayoutDimens.largeIconSize * AppConfig.screenHeight / 1136;
			dividerHeight = 1;
			columnWidth = LayoutDimens.columnWidth * AppConfig.screenWidth / 640;
			gridItemHeight = LayoutDimens.gridItemHeight * AppConfig.screenHeight / 1136;
			titleBarHeight = LayoutDimens.titleBarHeight * AppConfig.screenHeight / 1136;
			backIconHeight = LayoutDimens.gridItemHeight * AppConfig.screenHeight / 1136;
			backButtonWidth = backIconHeight;
			backButtonPadding = LayoutDimens.columnWidth * AppConfig.screenWidth
					/ 640;
			topMargin = 80 * AppConfig.screenWidth / 640;
			itemHeight = 120 * AppConfig.screenWidth / 640;
			titleHeight = 50 * AppConfig.screenHeight / 1136;
			bottomBarHeight = 90 * AppConfig.screenHeight / 1136;gapHeight = 30 * AppConfig.screenHeight / 1136;
			// Example on a 720 x 1280 portrait screen: topMargin is 80*720/640 = 90, titleHeight
			// is 50*1280/1136 = 56 and gapHeight is 30*1280/1136 = 33, so listHeight =
			// (90+56+33)*2 = 358.
			listHeight = (topMargin + titleHeight + gapHeight) * 2;
			// Portrait only; the landscape branch leaves gridRemainder and doubleIconSize at their
			// previous values.
			gridRemainder = AppConfig.screenWidth - columnWidth * 4;
			doubleIconSize = iconSize * 2;
		}	
	}
	String shareTitle;
	public 	String shareDescription;
	public String shareUrl;
	String shareText ;
	/**
	 * Parses the saved file one CRLF-terminated line at a time as type#@#enabled and maps each
	 * type to its icon and label. If the file is missing or the parsed count differs from
	 * maxItems, for example after the China apps setting changes, it uses the defaults instead. It
	 * then derives visibleItems and loads the two download labels.
	 */
	private void loadShareItems() {		
		File shareFile = new File(AppConfig.dataDir + AppConfig.shareFileName);
		shareItems = new ArrayList<ShareItem>();
		if (shareFile.exists()) {
			String data = AppConfig.readFileText(AppConfig.dataDir + AppConfig.shareFileName);
			// A null read is treated like an empty file: it yields no items, so the defaults are
			// used.
			if (data == null) data = "";
			while (true) {
				int carriageIndex = data.indexOf("\r\n");
				// Only text ending in CRLF is read; anything after the last CRLF is ignored.
				if (carriageIndex == -1) break;
				ShareItem item = new ShareItem(this);
				String categoryString = data.substring(0, carriageIndex).trim();
				// Skips past the carriage return only. The line feed left at the start of the
				// remaining text is stripped by trim on the next pass.
				data = data.substring(carriageIndex + 1, data.length());
				int divider = categoryString.indexOf("#@#");
				// A line without the separator stops parsing. The count check below then resets
				// the list unless exactly maxItems items were read.
				if (divider == -1) break;
				item.type = Integer.parseInt(categoryString.substring(0, divider));
				// Any text other than true, in any letter case, reads as disabled.
				item.enabled = Boolean.parseBoolean(categoryString.substring(divider 
						+ "#@#".length(), categoryString.length()));
				// Types not listed keep their initial icon and label values but are still added.
				switch (item.type) {
				case 2:
					item.iconRes = R.drawable.share_weichat;
					item.labelRes = R.string.Image_Share_Wechat;
					break;
					
				case 3:
					item.iconRes = R.drawable.share_qq;
					item.labelRes = R.string.No_Use_QQ;
					break;
					
				case 5:
					item.iconRes = R.drawable.share_twitter;
					item.labelRes = R.string.Image_Share_Twitter;
					break;
					
				case 6:
					item.iconRes = R.drawable.share_facebook;
					item.labelRes = R.string.Image_Share_Facebook;
					break;
					
				case 8:
					item.iconRes = R.drawable.share_whatsapp;
					item.labelRes = R.string.No_Use_WhatsApp;
					break;
					
				case 9:
					item.iconRes = R.drawable.share_email;
					item.labelRes = R.string.Configure_Alarm_Trigger_Email;
					break;
					
				case 7:
					item.iconRes = R.drawable.share_more;
					item.labelRes = R.string.Image_Share_Configure;
					break;
				}
				shareItems.add(item);
			}
			//check if compatible
			if (shareItems.size() != maxItems) {
				shareItems.clear();
				addDefaultShareItems();
			}
		}
		else {
			addDefaultShareItems();
		}
		visibleItems = new ArrayList<ShareItem>();
		updateVisibleItems();
		labels = new ArrayList<String>();
		labels.add(getResources().getString(R.string.Image_Share_Download_URL));
		labels.add(getResources().getString(R.string.Image_Share_Download_QRCode));
	}
	/**
	 * Default order is types 5, 6 and 8, then 2 and 3 only when showChinaApps is set, then 9 and
	 * 7, all enabled. This gives 7 or 5 items, the two values maxItems can take.
	 */
	private void addDefaultShareItems() {
		shareItems.add(new ShareItem(this, 5, R.drawable.share_twitter,
				R.string.Image_Share_Twitter, true));
		shareItems.add(new ShareItem(this, 6, R.drawable.share_facebook,
				R.string.Image_Share_Facebook, true));
		shareItems.add(new ShareItem(this, 8, R.drawable.share_whatsapp,
				R.string.No_Use_WhatsApp, true));
		if (AppConfig.showChinaApps) {
			shareItems.add(new ShareItem(this, 2, R.drawable.share_weichat,
					R.string.Image_Share_Wechat, true));
			shareItems.add(new ShareItem(this, 3, R.drawable.share_qq,
					R.string.No_Use_QQ, true));
		}
		shareItems.add(new ShareItem(this, 9, R.drawable.share_email,
				R.string.Configure_Alarm_Trigger_Email, true));
		shareItems.add(new ShareItem(this, 7, R.drawable.share_more,
				R.string.Image_Share_Configure, true));
	}
	/**
	 * Rewrites the whole file in the format loadShareItems parses: one type#@#enabled line per
	 * non-null item. Each line ends in CRLF so the loader reads every one. Returns false when
	 * ensureShareFile reports failure or writing throws.
	 */
	private boolean saveShareItems() {
		FileWriter fileWriter = null;
		try {
			if (AppConfig.ensureShareFile(AppConfig.shareFileName)) {
				fileWriter = new FileWriter(AppConfig.dataDir 
						+ AppConfig.shareFileName, false);
				StringBuffer stringBuffer = new StringBuffer();
				for (int i = 0; i < shareItems.size(); i++) {
					ShareItem item = shareItems.get(i);
					if (item != null) {
						stringBuffer.append("" + item.type + "#@#" + item.enabled + "\r\n");
					}
				}
				fileWriter.write(stringBuffer.toString());
				fileWriter.close();
				return true;
			}		
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * Keeps the order of shareItems. Callers must call notifyDataSetChanged afterwards for the
	 * grid to redraw.
	 */
	private void updateVisibleItems() {
		visibleItems.clear();
		for (int i = 0; i < shareItems.size(); i++)
			if (shareItems.get(i).enabled) visibleItems.add(shareItems.get(i));
	}
	@Override
	protected void onResume() {
		super.onResume();
		((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// In landscape it only requests portrait and skips the lock. onConfigurationChanged shows
		// the lock after a rotation.
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else{
		    showGestureLockView();
		}
	}
	/**
	 * Acts only when a lock was requested. If the lock is enabled and not already active, it
	 * creates the view the first time or re-adds the existing one on top, then starts the lock. In
	 * every path the request and AppConfig.gestureTriggered are cleared, so each request is served
	 * at most once.
	 */
	private void showGestureLockView(){
		if (gesturePending) {
			if(AppConfig.gestureLockEnabled&&!AppConfig.gestureLockActive){
			    if(gestureView==null){
	                gestureView = new GestureLockView(this, this,this);
	                if (rootContainer != null){
	                	 if(AppConfig.screenWidth>AppConfig.screenHeight){// swap to portrait dimensions, excluding the status bar
	                         // Example: 1280 x 720 with a 50 px status bar becomes 720 x 1230.
	                         int temp = AppConfig.screenWidth;
	                         AppConfig.screenWidth = AppConfig.screenHeight;
	                         AppConfig.screenHeight =temp-AppConfig.statusBarHeight;	                 
	                     }
	                     rootContainer.addView(gestureView, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
	                }
	                gestureView.setupView();
	           }else{
	                if(rootContainer != null){
	                    // buildLayout's removeAllViews may have detached the view. Removing and
	                    // then adding puts it last among the children, so it draws above the share
	                    // layout.
	                    rootContainer.removeView(gestureView);
	                    rootContainer.addView(gestureView);
	                }
	                gestureView.resetView();
	                gestureView.setVisibility(View.VISIBLE);
	                gestureView.bringToFront();
	           }
	           gestureView.startLock();
	           gestureView.setGesturePswLockState(2);

	           gesturePending = false;
			}
			else gesturePending = false;
			AppConfig.gestureTriggered = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.statusReceiver != null)
			this.statusReceiver.unregister();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);	
	}
	@SuppressLint("NewApi")
	private void finishWithResult(){	
		if(shareType==5){
			if(!imagePath.equals("")){
				File shareFile = new File(imagePath);
				if(shareFile.exists())shareFile.delete();			
			}
			setResult(RESULT_CANCELED, getIntent());
			finish();
			// Called right after finish so this transition replaces the default exit animation.
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}else{
			setResult(RESULT_CANCELED, getIntent());
			finish();
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
		}			
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With the overlay open, back closes it and saves the edited list instead of leaving
			// the screen.
			if (overlayLayout != null) {
				refreshShareList();
				return true;
			}
			else finishWithResult();		
		// After finishWithResult, the back case falls through here, so the default handling also
		// receives the key.
		default:

			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // With a lock pending and the device turned to landscape, nothing is rebuilt. The layout
        // and the lock wait for a portrait configuration.
        if(AppConfig.gestureLockEnabled&&gesturePending&&newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
        }else{
		    AppConfig.updateScreenSize(newConfig.orientation, this);	
            buildLayout();
            showGestureLockView();
        }
	}
	/**
	 * Rebuilds the whole screen for the current orientation: fullscreen only in landscape, fresh
	 * sizes, and an emptied or new root container. It places the channel list above the bottom
	 * bar, or at the very bottom in mode 5, then adds either the title bar and preview or the
	 * cancel bar. An overlay that was open is rebuilt at the new sizes.
	 */
	private void buildLayout() {
		orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		computeLayoutSizes();
		if (rootContainer!= null) {
			rootContainer.removeAllViews();
            rootContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
		}
		else {
			rootContainer = new ShareContainer(this);
            rootContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, AppConfig.screenHeight, 0, 0));
		}	
		int listTop = 0;
		// Example: on a 1280-high portrait screen, bottomBarHeight is 90*1280/1136 = 101 and
		// listHeight is 358, so the list starts at 1280-101-358 = 821. In mode 5 it starts at
		// 1280-358 = 922.
		if(shareType ==5)listTop= AppConfig.screenHeight-listHeight;
		else listTop= AppConfig.screenHeight-bottomBarHeight-listHeight;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape always makes a fresh adapter, and refreshShareList notifies whichever
			// adapter was made last.
			gridAdapter = new ShareGridAdapter(this, this, visibleItems);
			HorizontialListView horiListView = new HorizontialListView(this);
			horiListView.setAdapter(gridAdapter);
			horiListView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
			rootContainer.addView(horiListView, 
				new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, listHeight, 0, listTop));
		}
		else {
			GridView grid = new GridView(this);
			// Portrait reuses an existing adapter; every adapter shares visibleItems.
			if(gridAdapter ==null)gridAdapter = new ShareGridAdapter(this, this, visibleItems);
			grid.setAdapter(gridAdapter);
			rootContainer.addView(grid, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, listHeight, 0, listTop));
			grid.setNumColumns(4);
			grid.setVerticalScrollBarEnabled(false);
			grid.setHorizontalSpacing(0);
			grid.setVerticalSpacing(0);
			// Transparent selector, so tapped cells show no highlight.
			grid.setSelector(new ColorDrawable(0));
			grid.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		}
		if(shareType ==5){
			rootContainer.setBackgroundColor(getResources().getColor(R.color.common_background));
			titleView = rootContainer.addText(this, rootContainer, getResources().getString(R.string.Help_Live_Enter_Image_View), getResources().getColor(R.color.common_title_text),
					AppConfig.largeTextSize, Gravity.CENTER, AppConfig.screenWidth, titleBarHeight, 0, 0,
					1);
			titleView.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
			backButton = rootContainer.addButton(this, rootContainer, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false,   
					new BackClickListener(this),
					backButtonWidth + 2 * backButtonPadding, backButtonWidth, titleBarHeight, backIconHeight, 0, 0);
			// Id 1 is the value onClick treats as cancel.
			backButton.setId(1);
			
			// The preview fills the space between the title bar and the channel list.
			ImageView sharedImage = rootContainer.addImage(this, rootContainer, 0,
					AppConfig.screenWidth, AppConfig.screenHeight-titleBarHeight-listHeight, 0,
					titleBarHeight, 1);	
			ImageLoader.getInstance().display("file:///"+imagePath, sharedImage);
			sharedImage.setScaleType(ScaleType.FIT_CENTER);		
		}else{
			cancelButton = rootContainer.addText(this, rootContainer, getResources().getString(R.string.Free_Version_Alert_Cancel), 
					getResources().getColor(R.color.common_text), AppConfig.smallTextSize, Gravity.CENTER, 
					AppConfig.screenWidth, bottomBarHeight, 0, AppConfig.screenHeight-bottomBarHeight, 1);
			View divider = rootContainer.addDivider(this, rootContainer, "", AppConfig.screenWidth, dividerHeight, 0,
					AppConfig.screenHeight-bottomBarHeight, 1);
			divider.setBackgroundColor(getResources().getColor(R.color.common_line));
			
			cancelButton.setBackgroundResource(R.layout.cfg_btn_click);
			// The cancel bar and the root container both carry id 1, so a tap on the bar or on the
			// container background cancels the share.
			cancelButton.setId(1);
			cancelButton.setOnClickListener(this);
			rootContainer.setId(1);
			rootContainer.setOnClickListener(this);	
		}
		
		setContentView(rootContainer);

		// removeAllViews above detached any open overlay. It is dropped and built again so it
		// matches the new sizes.
		if (overlayLayout != null) {
			overlayLayout.removeAllViews();
			overlayLayout = null;
			buildOverlay();
		}
	}
	@Override
	public void onClick(View v) {
		// Id 1 ends the screen. Id 2 is the overlay's back button, which closes the overlay and
		// saves the list.
		if (v.getId() == 1) finishWithResult();
		else if (v.getId() == 2) refreshShareList();
	}
	/**
	 * Closes the overlay if open and replaces shareItems with the overlay adapter's items. It then
	 * refreshes visibleItems and the grid and writes the list to file. It needs listAdapter, which
	 * exists only after buildOverlay has run.
	 */
	private void refreshShareList() {
		if (overlayLayout != null) {
			rootContainer.removeView(overlayLayout);
			overlayLayout.removeAllViews();
			overlayLayout = null;
		}		
		shareItems.clear();
		shareItems.addAll(listAdapter.getItems());
		updateVisibleItems();
		gridAdapter.notifyDataSetChanged();
		saveShareItems();
	}
	/**
	 * Lets other classes open the channel overlay over the current layout.
	 */
	public static void reloadOverlay(WXEntryActivity activity) {
		activity.buildOverlay();
	}
	
	/**
	 * Adds a full-size layer over the root container holding a title bar, a back button with id 2,
	 * and a list of every channel in shareItems, not just the enabled ones. The layer stays until
	 * refreshShareList removes it or buildLayout rebuilds it.
	 */
	private void buildOverlay() {
		overlayLayout = new AbsoluteLayout(this);
		overlayLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		overlayLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));
		rootContainer.addView(overlayLayout);
		
		// top bar
		AbsoluteLayout topBar = new AbsoluteLayout(this);
		topBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AppConfig.screenWidth, 
			titleBarHeight, 0, 0));
		topBar.setBackgroundColor(getResources().getColor(AppConfig.titleBarColor));
		overlayLayout.addView(topBar);
		ImageView backButton = new ImageView(this);
		backButton.setLayoutParams(new AbsoluteLayout.LayoutParams(backButtonWidth + 2 * backButtonPadding, 
				titleBarHeight, 0, 0));
		// Equal top and bottom padding centres the icon vertically; for example, a bar of 100 and
		// an icon of 60 give 20 on each side.
		backButton.setPadding(backButtonPadding, (titleBarHeight - backIconHeight) / 2, backButtonPadding, 
				(titleBarHeight - backIconHeight) / 2);
		backButton.setScaleType(ScaleType.FIT_XY);
		backButton.setImageResource(R.drawable.returnbtn_white);
		backButton.setId(2);
		topBar.addView(backButton);
		backButton.setOnClickListener(this);
		
		ListView listView = new ListView(this);
		listView.setCacheColorHint(0);
		listView.setScrollingCacheEnabled(false);
		listView.setBackgroundColor(0);
		listView.setDividerHeight(0);
		listView.setSelector(R.layout.info_listview_shape);
		listAdapter = new ShareListAdapter(this, this, shareItems);
		listView.setAdapter(listAdapter);
		overlayLayout.addView(listView, new AbsoluteLayout.LayoutParams(AppConfig.screenWidth,
			AppConfig.screenHeight - titleBarHeight, 0, titleBarHeight));
	}
	@Override
	public void onListLoaded(List<ShareEntry> entries, String emailAddr) {
		
	}
	@Override
	public void onItemSelected(ChannelState chs, int index) {
		
	}
	@Override
	public void onTextEvent(String text, int hasEmail) {
		
	}
	/**
	 * Marks a lock as due. showGestureLockView acts on it at the next resume or configuration
	 * change, and a lock view already showing is told to show the lock now.
	 */
	public void requestGestureLock() {
		gesturePending = true;
		if (gestureView != null&& gestureView.getVisibility() == View.VISIBLE) {
			gestureView.showLock();
		}		
	}
	@Override
	public void hideGestureLock(boolean back) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
		if(gestureView!= null){	
			gestureView.setVisibility(View.INVISIBLE);
			gesturePending = false;
		}
	}
	@Override
	public void onChannelUpdate(ChannelItem channelItem, ChannelState state, int process) {
		// Channel updates reach the lock view only while it is visible.
		if (gestureView != null && gestureView.getVisibility() == View.VISIBLE) {
			gestureView.updateChannel(channelItem, state, process);
		}			
	}
}
