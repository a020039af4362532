/*
 * Builds a full-screen share panel: a grid of share targets placed either under a preview
 * (shareType 5 shows a picture, 6 a video frame with a play icon) or above a cancel bar. A second,
 * list panel lets the user switch each target on or off. Targets are read from a config file as
 * "kind#@#selected" records into allItems, filtered into visibleItems (the very list the grid
 * adapter draws), and written back by saveItems when the list panel closes. Tapping a grid icon
 * builds an ACTION_SEND intent from the panel's shareType and the item's kind, then starts it;
 * launch failures reach the UI through handler message 111. computeSizes must run before any view
 * is laid out, and refreshLayout rebuilds every view on each orientation change.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.skin.HorizontialListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareDialogView extends BaseView implements View.OnClickListener ,ActionListener{
	/**
	 * Read at each refreshLayout; ShareGridAdapter.getView also reads it to choose its landscape
	 * or portrait cell layout and padding.
	 */
	int orientation;//屏幕方向
	/**
	 * shareTextHead + shareTextTail is the text sent as EXTRA_TEXT when the panel's shareType is 2
	 * or 4 and an item is tapped.
	 */
	String shareTextHead;
	String shareTextTail;
	
	private BaseView rootLayout;//根view
	/**
	 * 5 and 6 give the preview layouts and let kind 10 through the filter; every other value gives
	 * the cancel-bar layout. ShareGridAdapter's click code shadows this name with the item kind
	 * and reaches this field as ShareDialogView.this.shareType.
	 */
	private int shareType;//分享种类
	/**
	 * Every target in saved order. The list adapter holds the same ShareItem objects, so a switch
	 * flipped in the list changes these items at once.
	 */
	private ArrayList<ShareItem> allItems;
	/**
	 * Holds only the selected items that updateVisibleItems lets through. This list object is
	 * shared with gridAdapter and is refilled in place rather than replaced, so
	 * notifyDataSetChanged is enough to redraw the grid.
	 */
	private ArrayList<ShareItem> visibleItems;
	private ShareGridAdapter gridAdapter;
	/**
	 * Null until createListPanel runs; reloadItems reads its items, so reloadItems must only run
	 * once the list panel has been built.
	 */
	private ShareListAdapter listAdapter;
	/**
	 * Non-null exactly while the list panel is open; getConfigureViewState, onBackPressed and
	 * refreshLayout all test it.
	 */
	private AbsoluteLayout listLayout;//分享具体项Layout
	private TextView titleText,cancelText;//标题TextView,取消TextView
	private ShareHelper shareHelper;
	
	/**
	 * onClick dispatches on these two ids: returnButtonId (1) dismisses the panel, closeButtonId
	 * (2) closes the list panel and saves.
	 */
	private int returnButtonId;//返回键ID
	private int closeButtonId;//关闭按钮ID
	
	private ImageToggleButton returnButton;//带样式返回键
	private DismissListener dismissListener;//关闭监听
	private ShareCallback shareCallback;//分享监听
	/**
	 * Carries UI work from the click listeners: what 0 opens the list panel, what 111 shows a
	 * failure toast.
	 */
	private Handler handler;
	
	/*下列参数是为获取ShareDialogView新建对象的属性*/
	private int buttonLeft;//返回键左侧空间
	private int buttonHeight;//返回键高度
	private int buttonPadding;//返回键右侧间距
	private int titleBarHeight;//标题栏高度
	private int bottomBarHeight;//底部标题栏高度
	
	
	private int gridHeight;//网格Layout高度
	private int itemIconSize;//网格布局图标尺寸
	private int itemTextHeight;//网格布局文字区域高度
	private int itemPaddingTop;//网格布局Layout上部间距
	private int itemMinWidth;//网格布局最小宽度
	
	private int iconSize;//分享项图标尺寸
	private int itemMargin;//分享项图标与边框间距
	private int cellWidth;//分享项Layout高度）图标高度与文字所在View高度一致
	private int checkWidth;//分享项复选框Layout高度
	private int checkSize;//分享项复选框Layout宽度
	private int lineHeight;//分割线高度
	private int columnSpare;
	private int columnWidth;
	private int previewSize;//预览尺寸
	private String filePath;//图片地址(预览/分享分两种)
	
	/**
	 * The panel for sharing filePath (shareType 1 or 5 a picture, 6 a video), at the screen's size;
	 * listener is told when it is dismissed.
	 */
	public ShareDialogView(Context context, int shareType, String filePath, DismissListener listener) {
		super(context);
		this.shareType = shareType;
		this.filePath = filePath;
		this.dismissListener = listener;
		returnButtonId = 1;
		closeButtonId = 2;
		// The order below matters: loadItems fills allItems, visibleItems must exist before
		// updateVisibleItems fills it, and refreshLayout comes last because it hands visibleItems
		// to the grid adapter.
		shareHelper = new ShareHelper(null);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 0: the configure item opens the list of targets; 111: a share failed (obj 7: the
				// app is not there).
				if (msg.what == 0) {
					createListPanel();
				} else if (msg.what == 111) {
					// Every sender in this class sets obj to 7, so the install-app message is the
					// one that gets shown.
					showToast(getContext(), getResources().getString((Integer) msg.obj == 7
							? R.string.WXEntry_Install_App : R.string.WXEntry_Share_Failed));
				}
			}
		};
		loadItems();
		visibleItems = new ArrayList<ShareItem>();
		updateVisibleItems();
		refreshLayout();
	}

	/** The share targets as saveItems wrote them, else (none saved, or another set) the default ones, all chosen. */
	private void loadItems() {
		// Default kinds, used when no matching saved config exists; the ScreenMetrics flag tested
		// here adds kinds 2 and 3. Kind 7 is last in both arrays, so the configure item sits at
		// the end of the grid.
		int[] kinds = ScreenMetrics.tencent ? new int[] {5, 6, 8, 2, 3, 9, 7} : new int[] {5, 6, 8, 9, 7};
		allItems = new ArrayList<ShareItem>();
		// readFile's result is checked for null; a null result leaves allItems empty, so the size
		// check below falls back to the defaults.
		String content = ScreenMetrics.readFile(ScreenMetrics.dataPath + ScreenMetrics.shareConfigFile);
		if (content != null) {
			// Each CRLF-separated record is "kind#@#selected", so "5#@#true\r\n6#@#false" gives
			// kind 5 selected and kind 6 not. Parsing stops at the first record that lacks the
			// separator, and a non-numeric kind makes parseInt throw out of the constructor.
			for (String record : content.split("\r\n")) {
				int at = record.indexOf("#@#");
				if (at == -1)
					break;
				allItems.add(newItem(Integer.parseInt(record.substring(0, at)),
						Boolean.parseBoolean(record.substring(at + 3))));
			}
		}
		// Only the count is compared with the defaults. A file saved with seven records while five
		// kinds are expected is thrown away, and all defaults are rebuilt as selected.
		if (allItems.size() != kinds.length) {
			allItems.clear();
			for (int kind : kinds)
				allItems.add(newItem(kind, true));
		}
	}

	/**
	 * Maps a kind to its icon and label resources. Any kind without its own case, such as 7 or 10,
	 * gets the configure icon and label.
	 */
	private ShareItem newItem(int kind, boolean selected) {
		ShareItem item = new ShareItem();
		item.shareType = kind;
		item.selected = selected;
		switch (kind) {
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
		default:
			item.iconRes = R.drawable.share_more;
			item.labelRes = R.string.Image_Share_Configure;
			break;
		}
		return item;
	}
	
	/**判断用户选择显示内容***/
	private void updateVisibleItems() {
		/*按选取标识visible分类*/
		visibleItems.clear();
		// An item shows only if it is selected and passes two tests. When the panel's shareType is
		// 6, only kinds 10 and 7 pass; kind 10 passes only when shareType is 5 or 6. Example:
		// shareType 5 with kind 8 selected passes both tests; shareType 6 with kind 8 fails the
		// first; shareType 1 with kind 10 fails the second.
		for (int i = 0; i < allItems.size(); i++) {
			if (allItems.get(i).selected) {
				if ((shareType != 6 || allItems.get(i).shareType == 10
	                    || allItems.get(i).shareType == 7) && (shareType == 5 || shareType == 6 || 
						(allItems.get(i).shareType != 10))) {
					visibleItems.add(allItems.get(i));
				}
			}
		}
	}
	/**刷新主界面布局***/
	private void refreshLayout() {
		/*横竖屏时尺寸转换变更*/
		orientation=getResources().getConfiguration().orientation;
		// Landscape hides the status bar and portrait restores it. The cast requires the context
		// to be an Activity.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			((Activity) getContext()).getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			((Activity) getContext()).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		/*根据横竖屏模式判断尺寸*/
		computeSizes();
		
		/*新建根布局*/
		if (rootLayout!=null) {
			// On a refresh the same root is kept: its children are dropped, and it is resized to
			// the possibly rotated screen before everything is added again.
			rootLayout.removeAllViews();
			rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		} else {
			rootLayout = addLayout(getContext(), this,
					ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0);
		}
		
		/*分享给你的功能项的布局*/
		int yPos = 0;
		// The grid's top edge is its height above the bottom bar, or above the screen bottom for
		// the preview layouts. Example in portrait at 640x1136: bottomBarHeight 90 and gridHeight
		// 320 give yPos = 1136 - 90 - 320 = 726.
		if (shareType != 5 && shareType != 6) {
			yPos = ScreenMetrics.screenHeight - bottomBarHeight;
		} else {
			yPos = ScreenMetrics.screenHeight;
		}
		yPos -= gridHeight; 
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape builds a new adapter on each refresh, while portrait keeps an existing
			// one; both wrap the same visibleItems list.
			gridAdapter = new ShareGridAdapter(getContext(), visibleItems);
			HorizontialListView gridLayout = new HorizontialListView(getContext());
	    	gridLayout.setAdapter(gridAdapter);
	    	gridLayout.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
			rootLayout.addView(gridLayout, new AbsoluteLayout.LayoutParams(
					ScreenMetrics.screenWidth, gridHeight, 0, yPos));
		} else {
			GridView gridView = new GridView(getContext());
			if (gridAdapter == null)
				gridAdapter = new ShareGridAdapter(getContext(), visibleItems);
			gridView.setAdapter(gridAdapter);
	    	rootLayout.addView(gridView, new AbsoluteLayout.LayoutParams(
	    			ScreenMetrics.screenWidth, gridHeight, 0, yPos));
	        // Four columns; the portrait gridHeight covers two rows of cells, so up to eight
	        // targets fit before the grid scrolls.
	        gridView.setNumColumns(4);
	        gridView.setVerticalScrollBarEnabled(false);
	        gridView.setHorizontalSpacing(0);
	        gridView.setVerticalSpacing(0);
	        gridView.setSelector(new ColorDrawable(0));
	        gridView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
		}
		
		/*根据Share类型设置界面底部按钮与标题*/
    	if (shareType == 5) {
    		rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
    		titleText = rootLayout.addTextView(getContext(),rootLayout, 
    				getResources().getString(R.string.Help_Live_Enter_Image_View), 
    				getResources().getColor(R.color.common_title_text),ScreenMetrics.titleTextSize,
    				Gravity.CENTER,ScreenMetrics.screenWidth, titleBarHeight, 0, 0,1);
    		titleText.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
    		returnButton = rootLayout.addImageButton(getContext(), rootLayout,
    				R.drawable.returnbtn_white, R.drawable.returnbtn_clicked,-1, 
    				false, new ButtonCallback() {
    					@Override
    					public void onButtonClick(View view, boolean press) {
    						ShareDialogView.this.onClick(view);
    					}
    				}, buttonLeft + buttonPadding * 2, buttonLeft,titleBarHeight, 
    				buttonHeight, 0, 0);
    		returnButton.setId(returnButtonId);
    		ImageView imageView = rootLayout.addImageView(getContext(), rootLayout, 0, 
    				ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleBarHeight - gridHeight,
    				0, titleBarHeight,1);
    		CommonUtils.displayThumbnail(filePath, imageView);
    		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    } else if (shareType == 6) {
    		rootLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
    		titleText = rootLayout.addTextView(getContext(),rootLayout, 
    				getResources().getString(R.string.Help_Live_Enter_Image_View), 
    				getResources().getColor(R.color.common_title_text),ScreenMetrics.titleTextSize,
    				Gravity.CENTER,ScreenMetrics.screenWidth, titleBarHeight, 0, 0,1);
    		titleText.setBackgroundColor(getResources().getColor(R.color.common_title_bg));
    		returnButton = rootLayout.addImageButton(getContext(), rootLayout,
    				R.drawable.returnbtn_white, R.drawable.returnbtn_clicked,-1, 
    				false, new ButtonCallback() {
    					@Override
    					public void onButtonClick(View view, boolean press) {
    						ShareDialogView.this.onClick(view);
    					}
    				}, buttonLeft + buttonPadding * 2, buttonLeft,titleBarHeight, 
    				buttonHeight, 0, 0);
    		returnButton.setId(returnButtonId);
    		ImageView imageView = rootLayout.addImageView(getContext(), rootLayout, 0, 
    				ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleBarHeight - gridHeight,
    				0, titleBarHeight,1);
    		// A hidden .bmp next to the video is used for the thumbnail, so /x/clip.mp4 gives
    		// /x/.clip.bmp. When the video file does not exist, no thumbnail is requested.
    		File file = new File(filePath);
    		String appendNoMerge = "";
    		if (file.exists()) {
    			if (file.getName().contains(".avi")) {
    				appendNoMerge = (file.getParent() + "/" + "." + 
    		                  file.getName().replace(".avi", ".bmp"));
    			} else if (file.getName().contains(".mp4")) {
    				appendNoMerge = (file.getParent() + "/" + "." + 
    		                  file.getName().replace(".mp4", ".bmp"));
    			}
    			CommonUtils.displayThumbnail(appendNoMerge, imageView);
    		}
    		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		// The play icon is centred in the preview area: x = (screenWidth - previewSize) / 2, y
    		// = titleBarHeight + half of the space left between the title bar and the grid.
    		ImageView playView = rootLayout.addImageView(getContext(), rootLayout, 0,
    				previewSize, previewSize, (ScreenMetrics.screenWidth - previewSize) / 2, 
    				titleBarHeight+(ScreenMetrics.screenHeight - titleBarHeight - gridHeight
    				- previewSize)/ 2, 1);
    		playView.setScaleType(ImageView.ScaleType.FIT_XY);
    		playView.setBackgroundResource(R.drawable.file_play);
	    } else {
	    	// Other shareTypes get a cancel bar at the bottom with a divider on its top edge. The
	    	// cancel text and the root itself both carry returnButtonId, so a tap on either,
	    	// outside the grid, dismisses the panel.
	    	cancelText = rootLayout.addTextView(getContext(), rootLayout, 
	    			getResources().getString(R.string.Free_Version_Alert_Cancel),
	    			getResources().getColor(R.color.common_text), ScreenMetrics.normalTextSize,
	    			Gravity.CENTER, ScreenMetrics.screenWidth, bottomBarHeight, 0,
	    			ScreenMetrics.screenHeight - bottomBarHeight, 1);
	    	View lineView = rootLayout.addTextView(getContext(),
                    rootLayout, "",ScreenMetrics.screenWidth, lineHeight, 0,
                    ScreenMetrics.screenHeight - bottomBarHeight, 1);
	    	lineView.setBackgroundColor(getResources().getColor(R.color.common_line));
	    	cancelText.setBackgroundResource(R.drawable.cfg_btn_click);
	    	cancelText.setId(returnButtonId);
	    	cancelText.setOnClickListener(this);
	    	rootLayout.setId(returnButtonId);
	    	rootLayout.setOnClickListener(this);
	    }    	
    	
    	// The removeAllViews above also detached an open list panel, so the list is rebuilt at the
    	// new size. It shows the flipped switches because they were written straight into the
    	// shared ShareItem objects.
    	if (listLayout != null) {
    		listLayout.removeAllViews();
    		listLayout = null;
    		createListPanel();
    	}
	}
	
	/**创建分享项列表***/
	private void createListPanel() {
		// Added last and matching the root's size, so the list panel covers the grid and the
		// preview until it is removed.
		listLayout = new AbsoluteLayout(getContext());
		listLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		listLayout.setBackgroundColor(getResources().getColor(R.color.common_background_single));
		rootLayout.addView(listLayout);

		AbsoluteLayout titleBar = new AbsoluteLayout(getContext());
		titleBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ScreenMetrics.screenWidth, titleBarHeight, 0, 0));
		titleBar.setBackgroundColor(getResources().getColor(
				ScreenMetrics.titleBarColor));
		listLayout.addView(titleBar);
		
		// Close button for the list; its vertical padding is (titleBarHeight - buttonHeight) / 2,
		// which centres the icon in the title bar.
		ImageView ivClose = new ImageView(getContext());
		ivClose.setLayoutParams(new AbsoluteLayout.LayoutParams(
	                buttonLeft + buttonPadding * 2, titleBarHeight, 0, 0));
		ivClose.setPadding(buttonPadding, (titleBarHeight - buttonHeight) / 2,
	                buttonPadding, (titleBarHeight - buttonHeight) / 2);
		ivClose.setScaleType(ImageView.ScaleType.FIT_XY);
		ivClose.setImageResource(R.drawable.returnbtn_white);
		ivClose.setId(closeButtonId);
	    titleBar.addView(ivClose);
	    ivClose.setOnClickListener(this);
	    
	    ListView listView = new ListView(getContext());
	    listView.setCacheColorHint(0);
		listView.setScrollingCacheEnabled(false);
		listView.setBackgroundColor(0);
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.info_listview_shape);
		// The adapter copies allItems into its own list, but the entries are the same objects, and
		// reloadItems later copies them back in the adapter's order.
		listAdapter = new ShareListAdapter(getContext(),allItems);
		listView.setAdapter(listAdapter);
	    listLayout.addView(listView, new AbsoluteLayout.LayoutParams(
				ScreenMetrics.screenWidth, ScreenMetrics.screenHeight - titleBarHeight,
				0, titleBarHeight));
	}

	/**横竖屏切换时尺寸适配**/
	private void computeSizes() {
		// Sizes are scaled from a 1136x640 reference: the long side is divided by 1136 and the
		// short side by 640. Screen size is refreshed first if the stored width and height
		// disagree with the orientation.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (ScreenMetrics.screenWidth < ScreenMetrics.screenHeight)
				ScreenMetrics.refreshScreenSize(getContext());
			cellWidth = ScreenMetrics.screenWidth
					* Dimens.rowHeight / 1136;
			checkWidth = ScreenMetrics.screenWidth
					* Dimens.switchHeight / 1136;
			checkSize = ScreenMetrics.screenWidth
					* Dimens.switchWidth / 1136;
			lineHeight = 1;
			itemMargin = ScreenMetrics.screenHeight
					* Dimens.marginSmall / 640;
			iconSize = ScreenMetrics.screenWidth
					* Dimens.iconSize / 1136;
			
			titleBarHeight =  ScreenMetrics.screenWidth
					* Dimens.titleHeight / 1136;
			buttonHeight =  ScreenMetrics.screenWidth
					* Dimens.iconSize / 1136;
			buttonLeft = buttonHeight;
			buttonPadding =  ScreenMetrics.screenHeight
					* Dimens.marginSmall / 640;
			
			itemIconSize = ScreenMetrics.screenHeight * 80 / 640;
			itemMinWidth = ScreenMetrics.screenHeight * 120 / 640;
			itemTextHeight= ScreenMetrics.screenWidth * 50 / 1136;
			bottomBarHeight = ScreenMetrics.screenWidth * 90 / 1136;
			itemPaddingTop = ScreenMetrics.screenWidth * 30 / 1136;
			// Landscape grid is a single row: icon + text + top and bottom padding. At 1280x720
			// that is 90 + 56 + 2*33 = 212.
			gridHeight = itemIconSize + itemTextHeight + itemPaddingTop * 2;
			previewSize=  ScreenMetrics.screenWidth * Dimens.playIconSize / 1136;
		} else {
			if (ScreenMetrics.screenWidth > ScreenMetrics.screenHeight)
				ScreenMetrics.refreshScreenSize(getContext());
			cellWidth = ScreenMetrics.screenHeight * Dimens.rowHeight / 1136;
	        checkWidth = ScreenMetrics.screenHeight * Dimens.switchHeight / 1136;
	        checkSize = ScreenMetrics.screenHeight * Dimens.switchWidth / 1136;
	        lineHeight = 1;
	        itemMargin = ScreenMetrics.screenWidth * Dimens.marginSmall / 640;
	        iconSize = ScreenMetrics.screenHeight * Dimens.iconSize / 1136;
	        
	        titleBarHeight =  ScreenMetrics.screenHeight
					* Dimens.titleHeight / 1136;
			buttonHeight =  ScreenMetrics.screenHeight
					* Dimens.iconSize / 1136;
			buttonLeft = buttonHeight;
			buttonPadding =  ScreenMetrics.screenWidth
					* Dimens.marginSmall / 640;
	        
	        itemIconSize = ScreenMetrics.screenWidth * 80 / 640;
			itemMinWidth = ScreenMetrics.screenWidth * 120 / 640;
			itemTextHeight= ScreenMetrics.screenHeight * 50 / 1136;
			bottomBarHeight = ScreenMetrics.screenHeight * 90 / 1136;
			itemPaddingTop = ScreenMetrics.screenHeight * 30 / 1136;
			// Portrait grid is two rows, each with a top padding. At 720x1280: icon 720*80/640 =
			// 90, text 1280*50/1136 = 56, padding 1280*30/1136 = 33, so (90 + 56 + 33) * 2 = 358.
			gridHeight = (itemIconSize + itemTextHeight + itemPaddingTop) * 2;
	        columnSpare = ScreenMetrics.screenWidth - itemMargin * 4;
	        columnWidth = cellWidth * 2;
	        previewSize = ScreenMetrics.screenHeight * Dimens.playIconSize / 1136;
		}
	}
	/**判断配置界面是否关闭***/
	public boolean getConfigureViewState() {
		// Returns true when the list panel is closed.
		return listLayout==null;
	}
	/**图层隐藏***/
	@Override
	public void onBackPressed() {
		// Back only closes an open list panel, saving its switches; with the list closed it does
		// nothing here.
		if(listLayout!=null&&listLayout.getVisibility()==View.VISIBLE){
			reloadItems();
		}
	}
	/**单击事件**/
	@Override
	public void onClick(View v) {
		// Id 1 comes from the return button, the cancel text or the root; id 2 comes from the list
		// panel's close button.
		if (v.getId()==returnButtonId) {
			dismiss();
		} else if (v.getId()==closeButtonId) {
			reloadItems();
		}
	}
	/**消除对话框**/
	public void dismiss() {
		// For the picture panel, the file at filePath is deleted on dismiss. The panel is then
		// hidden, not removed, and the listener is told.
		if(shareType==5){
			if(!filePath.equals("")){
				File file=new File(filePath);
				if(file.exists()){
					file.delete();
				}
			}
		}
		setVisibility(View.INVISIBLE);
		if (dismissListener != null)
			dismissListener.onDismissed();
	}
	/**刷新列表项**/
	private void reloadItems() {
		// Order matters: detach the list, copy the adapter's items back into allItems, refilter
		// visibleItems, tell the grid, then persist.
		if (listLayout != null) {
			rootLayout.removeView(listLayout);
			listLayout.removeAllViews();
			listLayout = null;
		}
		allItems.clear();
		allItems.addAll(listAdapter.getItems());
		updateVisibleItems();
		gridAdapter.notifyDataSetChanged();
		saveItems();
	}
	/**保存用户选择内容到本地***/
	private boolean saveItems() {
		// If the config file can't be ensured, nothing is written and false is returned;
		// reloadItems ignores the result.
		if (!ScreenMetrics.ensureFile(ScreenMetrics.shareConfigFile)){
			return false;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(ScreenMetrics.dataPath + ScreenMetrics.shareConfigFile,
					false);
			// Writes the format loadItems reads: kind 5 selected and kind 6 not gives
			// "5#@#true\r\n6#@#false\r\n". Null items are skipped.
			StringBuffer buffer = new StringBuffer();
			ShareItem item;
			for (int i = 0; i < allItems.size(); i++) {
				item = allItems.get(i);
				if (item != null) {
				    buffer.append(item.shareType);
				    buffer.append("#@#");
				    buffer.append(item.selected);
				    buffer.append("\r\n");
				}
			}
			/*写入文件*/
			writer.write(buffer.toString());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	/**屏幕方向切换界面尺寸变化**/
	@Override
	public void onConfigChanged(Configuration newConfig) {
		// The screen size is refreshed before refreshLayout recomputes every size and rebuilds the
		// views.
		super.onConfigChanged(newConfig);
		ScreenMetrics.refreshScreenSize(getContext());
		refreshLayout();
	}
	/**
	 * 内部类：
	 * 分享对象
	 * ***/
	class ShareItem {
		/**
		 * Item kind; the click code and the filters compare it with the panel's shareType.
		 */
		public int shareType;//分享方式
		public int iconRes;//分享对象的图标
		public int labelRes;//分享对象的标签
		/**
		 * Written by the list switches and by loadItems; only selected items can reach
		 * visibleItems.
		 */
		public boolean selected;
    }
	/**
	 * 内部类：
	 * 分享对象列表适配器
	 * ***/
	class ShareListAdapter extends BaseAdapter {
		/**
		 * A separate list holding the same ShareItem objects the caller passed in, so switching an
		 * item also changes allItems.
		 */
		private ArrayList<ShareItem> items = new ArrayList<ShareItem>();
		private Context context;
		
		public ShareListAdapter(Context context, ArrayList<ShareItem> items) {
		    this.items.addAll(items);
		    this.context = context;
		}
		/**
		 * 功能：
		 * 获取分享对象列表
		 * ***/
		public ArrayList<ShareItem> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ShareItemHolder holder;
			// Each row is one AbsoluteLayout: icon at itemMargin, vertically centred; label after
			// the icon, with width screenWidth - 2*itemMargin - iconSize - checkSize; switch at
			// the right edge; and holder.check as a one-line divider along the bottom.
			if (convertView == null) {
				AbsoluteLayout absoluteLayout = new AbsoluteLayout(context);
				view = absoluteLayout;
				absoluteLayout.setLayoutParams(new AbsListView.LayoutParams(
						ScreenMetrics.screenWidth, cellWidth));
				holder = new ShareItemHolder();
				holder.icon = new ImageView(context);
				absoluteLayout.addView(holder.icon, new AbsoluteLayout.LayoutParams(
						iconSize, iconSize, itemMargin, (cellWidth - iconSize) / 2));
				holder.checkBox = new SwitchView(context);
				holder.label = new TextView(context);
				holder.label.setTextSize(ScreenMetrics.normalTextSize);
				holder.label.setTextColor(context.getResources().getColor(R.color.common_text));
				holder.label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				absoluteLayout.addView(holder.label,
						new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth
								- itemMargin * 2 - iconSize - checkSize,
								cellWidth, iconSize + itemMargin * 2, 0));
				absoluteLayout.addView(holder.checkBox,
						new AbsoluteLayout.LayoutParams(checkSize, checkWidth,
								ScreenMetrics.screenWidth - itemMargin - checkSize,
								(cellWidth - checkWidth) / 2));
				holder.checkBox.setStyle(null,1);
				holder.check = new ImageView(context);
				absoluteLayout.addView(holder.check, new AbsoluteLayout.LayoutParams(
				        ScreenMetrics.screenWidth - itemMargin * 2, lineHeight, itemMargin,
				        cellWidth - lineHeight));
				holder.check.setBackgroundColor(context.getResources().getColor(
						R.color.common_line));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ShareItemHolder) convertView.getTag();
			}

			ShareItem item = items.get(position);
	        // The configure item (kind 7) is hidden from the list, so it can't be switched off
	        // there.
	        if(item.shareType==7){
	        	view.setVisibility(View.GONE);
	        }else {
	        	view.setVisibility(View.VISIBLE);
			}
	        // The video panel lets only kinds 7 and 10 be switched; panel types 1 to 4 disable the
	        // switch for kind 10.
	        if(shareType==6){
        		boolean flag=false ;
        		if (item.shareType==7||item.shareType==10) {
        			flag=true;
				} 
				holder.checkBox.setEnabled(flag);
     		 }else if (shareType==1||shareType==2||shareType==3||shareType==4) {
				if (item.shareType==10) {
					holder.checkBox.setEnabled(false);
				}
			}
			holder.checkBox.setChecked(item.selected);
			holder.icon.setBackgroundResource(item.iconRes);
			holder.label.setText(context.getResources().getString(item.labelRes));
			// A new listener is set on each bind, so a recycled row writes to the item now at this
			// position.
			holder.checkBox.setSwitchListener(new CellCheckListener() {
				@Override
				public void onCellChecked(SwitchView checkBox, int index, boolean checked) {
					items.get(position).selected = checked;
				}
			});
			return view;
		}

		class ShareItemHolder {
		    ImageView icon;
		    TextView label;
		    ImageView check;
		    SwitchView checkBox;
		}
	}
	/**	
	 * 内部类：
	 * 网格结构分享项适配器
	 * **/
	class ShareGridAdapter extends BaseAdapter {
		private ArrayList<ShareItem> items;
		private Context context;

		public ShareGridAdapter(Context context,
				ArrayList<ShareItem> items) {
			// Keeps the caller's list without copying; the dialog passes visibleItems, so
			// refilling that list and calling notifyDataSetChanged updates the grid.
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty list instead of calling get.
			if (items.size() == 0) {
				return null;
			}
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			ShareGridHolder holder;
			final int shareType;
			if (convertView == null) {
				// The two cell layouts differ only in padding: portrait sets a fixed top padding
				// here, landscape sets padding per position below.
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					holder = new ShareGridHolder();
					holder.container = new LinearLayout(context);
					holder.container.setGravity(Gravity.CENTER);
					holder.container.setOrientation(LinearLayout.VERTICAL);
					holder.icon = new ImageView(context);
					holder.icon.setLayoutParams(new ViewGroup.LayoutParams(itemIconSize,
							itemIconSize));
					holder.container.addView(holder.icon);
					holder.label = new TextView(context);
					
					holder.label.setGravity(Gravity.CENTER);
					
					holder.label.setLayoutParams(new ViewGroup.LayoutParams(
							-2, itemTextHeight));
					holder.label.setMinWidth(itemMinWidth);
					holder.label.setTextSize(ScreenMetrics.textSizeSmall);
					holder.label.setTextColor(getResources().getColor(
							R.color.common_text));
					holder.container.addView(holder.label);
					view = holder.container;
					view.setTag(holder);
				} else {
					holder = new ShareGridHolder();
					holder.container = new LinearLayout(context);
					holder.container.setGravity(Gravity.CENTER);
					holder.container.setPadding(0, itemPaddingTop, 0, 0);
					holder.container.setOrientation(LinearLayout.VERTICAL);
					holder.icon = new ImageView(context);
					holder.icon.setLayoutParams(new ViewGroup.LayoutParams(itemIconSize,
							itemIconSize));
					holder.container.addView(holder.icon);
					holder.label = new TextView(context);
					
					holder.label.setGravity(Gravity.CENTER);
					
					holder.label.setLayoutParams(new ViewGroup.LayoutParams(
							-2, itemTextHeight));
					holder.label.setMinWidth(itemMinWidth);
					holder.label.setTextSize(ScreenMetrics.textSizeSmall);
					holder.label.setTextColor(getResources().getColor(
							R.color.common_text));
					holder.container.addView(holder.label);
					view = holder.container;
					view.setTag(holder);
				}
			} else {
				view = convertView;
				holder = (ShareGridHolder) convertView.getTag();
			}
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape spacing: the first cell gets 1.5*itemMargin on the left, middle cells
				// 2*itemMargin on the left, and the last cell 1.5*itemMargin on the right only.
				// With one item, position 0 takes the first branch.
				if (position == 0) {
					holder.container.setPadding(itemMargin * 3 / 2, itemPaddingTop, 0, itemPaddingTop);
				} else if (position < items.size() - 1 && position > 0){
					holder.container.setPadding(itemMargin * 2, itemPaddingTop, 0, itemPaddingTop);
				} else if (position == items.size() - 1){
					holder.container.setPadding(0, itemPaddingTop, itemMargin * 3 / 2, itemPaddingTop);
				}
			}
			
			boolean enabled = items.get(position).selected;
            // This local is the item's kind, and the listener below captures it; the panel's own
            // type is read as ShareDialogView.this.shareType.
            shareType = items.get(position).shareType;
            int res = items.get(position).iconRes;
            int label = items.get(position).labelRes;
			
			holder.icon.setImageResource(res);
			holder.label.setText(context.getResources().getString(label));
			
			holder.icon.setOnClickListener(new OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// The configure item posts message 0, and the handler then opens the list
					// panel on the UI thread.
					if (shareType == 7) {
						handler.sendEmptyMessage(0);
					} else if (shareType == 9){
						if (shareCallback != null)
							shareCallback.onShareType(shareType);
						Intent intent = new Intent(Intent.ACTION_SEND);
						switch (ShareDialogView.this.shareType) {
	                    case 1:
	                    case 5:
	                        intent.setType("text/plain");
	                        intent.putExtra(Intent.EXTRA_EMAIL, "");// 收件人
	                        intent.putExtra(Intent.EXTRA_SUBJECT, "");// 标题

	                        // Panel types 1 and 5 attach the picture at filePath as a stream.
	                        intent.putExtra(Intent.EXTRA_STREAM,
	                                ShareFileUtils.getFileUri(getContext(), "image/*", new File(filePath)));
	                        PackageManager pm = ((Activity) getContext())
	                                .getPackageManager();
	                        List<ResolveInfo> infoList = pm
	                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	                        String packageName = null;
	                        String className = null;
	                        boolean flag = false;
	                        for (ResolveInfo info : infoList) {
	                            packageName = info.activityInfo.packageName;
	                            if (packageName.startsWith("com.android.email")) {
	                                flag = true;
	                                className = info.activityInfo.name;
	                                break;
	                            }
	                        }
	                        if (flag) {
	                            intent.setClassName(packageName, className);
	                            ((Activity) getContext()).startActivity(intent);
	                        } else {
	                            ((Activity) getContext()).startActivity(Intent
	                                    .createChooser(intent, ""));
	                        }
	                        break;
	                    case 2:
	                    case 4:
	                        // Panel types 2 and 4 send the text built from the head and tail
	                        // strings.
	                        intent.setType("text/plain");
	                        String text = ShareDialogView.this.shareTextHead
	                                + shareTextTail;
	                        intent.putExtra(Intent.EXTRA_SUBJECT, "");
	                        intent.putExtra(Intent.EXTRA_TEXT, text);
	                        PackageManager packageManager = ((Activity) getContext())
	                                .getPackageManager();
	                        List<ResolveInfo> infoList2 = packageManager
	                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	                        String packageName2 = null;
	                        String className2 = null;
	                        boolean flag2 = false;
	                        for (ResolveInfo info : infoList2) {
	                            packageName2 = info.activityInfo.packageName;
	                            if (packageName2.startsWith("com.android.email")) {
	                                flag2 = true;
	                                className2 = info.activityInfo.name;
	                                break;
	                            }
	                        }
	                        if (flag2) {
	                            intent.setClassName(packageName2, className2);
	                            ((Activity) getContext()).startActivity(intent);
	                        } else {
	                            ((Activity) getContext()).startActivity(Intent
	                                    .createChooser(intent, ""));
	                        }
	                        break;
	                    }
					} else {
						//通过SNS平台，文本+图片
						Intent intent = null;
						// First switch builds the intent from the panel type. The video panel (6)
						// hands off to shareViaDropbox and leaves intent null, so the pinning and
						// launch below are skipped.
						switch (ShareDialogView.this.shareType) {
						case 1:
						case 5:
							intent = new Intent(Intent.ACTION_SEND);
		                        intent.setType("image/*");
		                        intent.putExtra(Intent.EXTRA_STREAM,
		                                ShareFileUtils.getFileUri(getContext(), "image/*", new File(filePath)));
		                    // For item kind 8, the bitmap is inserted into MediaStore and, when
		                    // that succeeds, the returned content Uri replaces the file Uri set just above.
		                    if (shareType == 8) {
		                        // If decoding or inserting fails, inserted is null and the intent
		                        // built above, carrying the file Uri, is kept.
		                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		                        String inserted = bitmap == null ? null : MediaStore.Images.Media
		                                        .insertImage(((Activity) getContext())
		                                                .getContentResolver(), bitmap,
		                                                "title", null);
		                        if (inserted != null) {
		                            intent = new Intent(Intent.ACTION_SEND);
		                            intent.setType("image/*");
		                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(inserted));
		                        }
		                        Uri.fromFile(new File(filePath));
		                    }
				                break;
						case 2:
                            intent = new Intent(Intent.ACTION_SEND);
				                intent.setType("text/plain");
				                intent.putExtra(
				                        Intent.EXTRA_TEXT,
				                        ShareDialogView.this.shareTextHead
				                        + ShareDialogView.this.shareTextTail);
				                break;
				       case 6:
				    	   		shareViaDropbox(filePath);
				    	   		break;
				       default:
				    	   		break;
						}
				        // Second switch pins the intent to one app by item kind: an explicit
				        // component for kinds 2, 3, 4 and 10, and a package for kinds 5, 6 and 8.
				        // Other kinds keep an unpinned intent, which the system resolves.
				        switch (shareType) {
				            case 2:
				                ComponentName componentName = new ComponentName(
				                        "com.tencent.mm",
				                        "com.tencent.mm.ui.tools.ShareImgUI");
				                if (intent != null)
				                    intent.setComponent(componentName);
				                break;
				            case 3:
				                ComponentName componentName3 = new ComponentName(
				                        "com.tencent.mobileqq",
				                        "com.tencent.mobileqq.activity.JumpActivity");
				                if (intent != null) {
				                    intent.setComponent(componentName3);
				                }
				                break;
				            case 4:
				                ComponentName componentName2 = new ComponentName(
				                        "com.tencent.mm",
				                        "com.tencent.mm.ui.tools.ShareToTimeLineUI");
				                if (intent != null)
				                    intent.setComponent(componentName2);
				                break;
				            case 5:
				                if (intent != null) {
				                    intent.setPackage("com.twitter.android");
				                }
				                break;
				            case 6:
				                if (intent != null) {
				                    intent.setPackage("com.facebook.katana");
				                }
				                break;
				            case 8:
				                if (intent != null) {
				                    intent.setPackage("com.whatsapp");
				                }
				                break;
				            case 10:
				               ComponentName drop = new ComponentName("com.dropbox.android",
				                       "com.dropbox.android.activity.DropboxSendTo");
				                if (intent != null) {
				                    intent.setComponent(drop);
				                }				
				            break;
				            default:
				            break;
				        }
				        Logger.info("operation--->Share type:" + shareType);
				        // The callback runs before the launch. If the pinned app isn't there,
				        // ActivityNotFoundException becomes message 111 with obj 7, which shows
				        // the install toast.
				        if (intent != null) {
				            try {
				                if(shareCallback!=null){
				                	shareCallback.onShareType(shareType);
				                }
				                ((Activity) getContext()).startActivity(intent);
				            } catch (ActivityNotFoundException e) {
				            	Message msg=handler.obtainMessage();
				            	msg.obj=7;
				            	msg.what=111;
				            	handler.sendMessage(msg);
				            }
				        }
					}
					
				}
			});
			return view;
		}

		class ShareGridHolder {
		    ImageView icon;
		    LinearLayout container;
		    TextView label;
		}
	}
	
	public interface DismissListener{
		void onDismissed();
	}
	
	/**
	 * A base class with an empty method: callers subclass it and override onShareType, which
	 * receives the tapped item's kind.
	 */
	public static class ShareCallback {
		public void onShareType(int type) {
		}
	}
	
	public void setCallBack(ShareCallback callback) {
		shareCallback = callback;
	}
	
	public void onVisibilityChanged(boolean show) {
	}
	
	@Override
	public void onProgress(int task) {
		super.onProgress(task);
		// The helper is resumed before the progress dialog is shown again.
		if (task == 12289) {
			shareHelper.resumeTask();
            toastUtil.showMessageDialog(getResources().getString(R.string.Share_File_Transing_File_Progress), 
            		12288, R.drawable.progressbar1);
		}
	}
	
	@Override
	public void onStart(int task) {
		super.onStart(task);
		// 12288 pauses the helper and shows a prompt tagged 12289; 12289 here resumes the helper
		// and then cancels its task.
		if (task == 12288) {
			shareHelper.pauseTask();
            toastUtil.showPrompt(getResources()
            .getString(R.string.FaceFeature_Save_Feature_Tip),
            		12289);
		} else if (task == 12289){ 
			if (shareHelper != null) {
				shareHelper.resumeTask();
				shareHelper.cancelTask();
			}
		}
	}

    public void onTargetSelected(DeviceInfo arg0, int arg1) {
    }

    @Override
    public void onError(String address, int code) {
    }

    @Override
    public void onEvent(ServerClient client, DeviceInfo deviceInfo, int event) {
    }

    public void onPanelClosed() {
    }
	//检查应用是否安装或是否可用
	public boolean isPackageInstalled(Context ctx,String packageName){
		// Returns false for a null or empty name, or when the package manager throws
		// NameNotFoundException; otherwise true.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			ctx.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
		
	}
	//通过Dropbox分享
	private void shareViaDropbox(String shareUrl) {
		// If the package is missing, the install-app toast is posted; otherwise the file is sent.
		boolean isInstalled = isPackageInstalled(getContext(),"com.dropbox.android");
		if (!isInstalled) {
			Message msg=handler.obtainMessage();
        	msg.obj=7;
        	msg.what=111;
        	handler.sendMessage(msg);
		}else {			
			sendToDropbox(shareUrl);
		}
	}
	private void sendToDropbox(String shareUrl) {
		// Nothing happens when checkFile rejects the path. Otherwise the file goes out as a video
		// stream to a fixed component, and a missing activity again posts the install-app toast.
		if (shareHelper.checkFile(shareUrl)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("video/*");
			Uri uri = ShareFileUtils.getFileUri(getContext(), "video/*", new File(shareUrl));
			intent.putExtra(Intent.EXTRA_STREAM,uri);
			ComponentName component = new ComponentName("com.dropbox.android","com.dropbox.android.activity.DropboxSendTo");
			intent.setComponent(component);
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Message msg=handler.obtainMessage();
	        	msg.obj=7;
	        	msg.what=111;
	        	handler.sendMessage(msg);
			}
		}
	}
	
}
