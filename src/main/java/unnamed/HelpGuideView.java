/*
 * Builds a help screen made of full-height images with text labels laid over them. It has a title
 * bar, an eight-row topic menu, a two-row file submenu, and one scroll page per topic that is
 * built the first time it is opened. buildLayout must run first, once the view's layout params
 * hold real pixel sizes: it creates the root layout, then buildTitleBar computes the scaled sizes
 * that every later builder reads, then buildMenu runs. Row clicks reach menuClickListener, which
 * uses the row's view id to pick a show method; that method records currentScene, hides the other
 * layers, retitles the bar and either reveals its page scrolled to the top or builds it. goBack
 * reads currentScene to step back one level, and from the menu it plays an exit animation and
 * hands control to the controller.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * All pages are children of one AbsoluteLayout, so every size and position below is a pixel value
 * computed from contentWidth, contentHeight, padding and titleBarHeight. The addLayout and
 * addTextView calls pass width and height before x and y, in the same order used for the
 * AbsoluteLayout.LayoutParams built in this class.
 */
public class HelpGuideView extends BaseView
{	
	 /**
	  * The ids from 0x1001 to 0x100E are given to menu rows with setId and matched again in
	  * menuClickListener, so each must stay distinct from the others. A new menu entry needs a new
	  * id here, a row that sets it and a case in the listener.
	  */
	 final int returnId = 0x1001;
	
	 final int reservedId = 0x1002;
	
	 final int liveViewId = 0x1003;
	
	 final int playbackRemoteId = 0x1004;
	
	 final int deviceMgrId = 0x1005;
	
	 final int fileMgrId = 0x1006;
	
	 final int remoteConfigId = 0x1007;
	
	 final int localConfigId = 0x1008;
		
	 final int playbackLocalId = 0x1009;
	
	 final int pictureEditId = 0x100A;
	
	 final int videoEditId = 0x100B;
	
	 final int fileListId = 0x100C;
	
	 final int pushConfigId = 0x100D;
	
	 final int messageId = 0x100E;
	
	 /**
	  * These values are stored in currentScene and read only by goBack, which groups them into
	  * four behaviours: exit from home, detach the overlay, return to the file submenu, or return
	  * to the topic menu. A new page whose back step should differ from "return to the menu" needs
	  * its own branch there.
	  */
	 final int sceneHome = 0;
	
	 final int sceneLiveView = 1;
	
	 final int scenePlaybackRemote = 2;
	
	 final int sceneDeviceMgr = 3;
	
	 final int sceneFileMgr = 4;
	
	 final int sceneRemoteConfig = 5;
	
	 final int sceneLocalConfig = 6;
	
	 /**
	  * goBack treats this scene by emptying and detaching overlayLayout, then falls through to the
	  * same reset to the topic menu that the other top-level pages get.
	  */
	 final int sceneOverlay = 7;
	
	 final int sceneFileList = 8;
	
	 final int scenePlaybackLocal = 9;
	
	 final int scenePictureEdit = 10;
	
	 final int sceneVideoEdit = 11;
	
	 final int scenePushConfig = 12;
		
	 final int sceneMessage = 13;
	
	 /**
	  * This is the constructor's context, kept for building ScrollViews and layouts; the label
	  * calls use getContext() instead.
	  */
	 private Context viewContext = null;
	
	 /**
	  * The size fields from here to contentHeight are zero until buildTitleBar and buildLayout
	  * fill them, so every builder that reads them must run after those two.
	  */
	 private int buttonWidth = 0;
	
	 private int padding = 0;
	
	 private int contentWidth = 0;
	
	 private int contentHeight = 0;
	
	 /**
	  * Root container for the whole screen: the title bar, both menus and every scroll page are
	  * added to it, so removing or replacing it detaches all of them.
	  */
	 private AbsoluteLayout contentLayout = null;
		
	 BaseView pageView = null;
	
	 /**
	  * There is one ScrollView per help page, and each stays null until its show method first
	  * runs. hideAllScrollViews and the show methods test for null before touching it, so pages
	  * that were never opened cost nothing.
	  */
	 private ScrollView liveScroll = null;
	
	 private ScrollView playbackScroll = null;
	
	 private ScrollView deviceScroll = null;
	
	 private ScrollView fileScroll = null;
	
	 private ScrollView remoteConfigScroll = null;
	
	 private ScrollView localConfigScroll = null;
	
	 private ScrollView localPlaybackScroll = null;
	
	 private ScrollView pictureEditScroll = null;
	
	 private ScrollView videoEditScroll = null;
	
	 private ScrollView pushConfigScroll = null;
	
	 private ScrollView messageScroll = null;
	
	 /**
	  * These hold the inner layout of each page, into which the images and labels are added. They
	  * are set together with the matching ScrollView and are only written during that first build.
	  */
	 private AbsoluteLayout liveContent = null;
	
	 private AbsoluteLayout playbackContent = null;
	
	 private AbsoluteLayout deviceContent = null;
	
	 private AbsoluteLayout fileContent = null;
	
	 private AbsoluteLayout remoteConfigContent = null;
	
	 private AbsoluteLayout localConfigContent = null;
	
	 private AbsoluteLayout pushConfigContent = null;
	
	 private AbsoluteLayout messageContent = null;
	
	 /**
	  * Number of images the page being built stacks vertically. Each show method assigns it before
	  * its loop, so its value between calls only reflects the last page opened.
	  */
	 private int itemCount = 0;
	
	 private int slotCount = 0;
	
	 private ArrayList<TextView> textViews = null;
	
	 private AbsoluteLayout menuLayout = null;
	
	 private AbsoluteLayout mainLayout = null;
	
	 private AbsoluteLayout fileMenuLayout;
	
	 private TextView titleText = null;
	
	 /**
	  * Starts at sceneHome, so a back press before any topic is opened plays the exit animation at
	  * once.
	  */
	 private int currentScene = 0;
	
	 /**
	  * textHeight, titleBarHeight and rowHeight are all scaled against a 1136-pixel reference
	  * height in buildTitleBar; the label positions below are mostly multiples of titleBarHeight.
	  */
	 private int textHeight = 0;
	
	 private int titleBarHeight;
	
	 private int rowHeight;
	
	 private BaseView titleBar;
	
	 /**
	  * Scratch list of drawable ids that every page builder refills just before its image loop and
	  * reads only inside that loop. Its ten slots match the largest page (showLiveView uses all
	  * ten), so a page with more images would need a larger array or its loop would throw
	  * ArrayIndexOutOfBoundsException.
	  */
	 private int[] imageIds = new int[10];
	
	 /**
	  * Only stores the context and creates an empty list; no views exist until buildLayout is
	  * called.
	  */
	 public HelpGuideView(Context context, MainViewActivity controller)
	{
		super(context, controller);
		
		viewContext = context;
		
		textViews = new ArrayList<TextView>();
	}
	
	
	 /**
	  * Entry point that creates the visible screen. The order matters: contentLayout must exist
	  * before the title bar and menu are added to it, and buildTitleBar computes padding and
	  * rowHeight, which buildMenu reads.
	  */
	 public void buildLayout()
	{
		// Page data initialize
		contentWidth = getLayoutParams().width;
		contentHeight = getLayoutParams().height;
				
		// Background
		contentLayout = new AbsoluteLayout(getContext());
		contentLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
		// The root fills the whole view from the top-left corner, and every scroll page later
		// spans its full width.
		contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight, 0, 0));
		addView(contentLayout);
		
		// This must come before buildMenu, since it sets padding, titleBarHeight and rowHeight;
		// with buildMenu first, all menu rows would be zero-sized.
		buildTitleBar();
		
		buildMenu();
	}
	
	 /**
	  * Computes the shared scaled sizes, then adds the title label and, on top of it, a touch
	  * strip at its left edge that works as the return button.
	  */
	 void buildTitleBar()
	{
		// Design values are scaled by multiplying first and dividing by the 1136 or 640 reference
		// second, so integer division truncates only once. For example, a design value of 88 on a
		// 1920-pixel-high screen gives 88 * 1920 / 1136 = 148, with the fraction dropped.
		buttonWidth = Dimens.backButtonSize * ScreenMetrics.screenHeight / 1136;
		// Horizontal padding scales with screen width against a 640-pixel reference, while the
		// heights above scale with screen height, so the ratio between them changes with the
		// screen's aspect ratio.
		padding = Dimens.margin * ScreenMetrics.screenWidth / 640;
		
		titleBarHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
		
		textHeight = Dimens.labelHeight * ScreenMetrics.screenHeight / 1136;
		
		rowHeight = Dimens.rowHeight * ScreenMetrics.screenHeight / 1136;
		
		// Title Background
		titleText = addTextView(getContext(), contentLayout, this.getResources().getString(R.string.Help_Sence_Title), contentWidth, titleBarHeight, 0, 0, 1);
		// The title label spans the full content width and titleBarHeight. Every show method and
		// goBack later replace its text, so it doubles as the indicator of which page is open.
		titleText.setTextColor(0xffffffff);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(ScreenMetrics.titleTextSize);
		titleText.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
		
		// Return button
		titleBar = addLayout(getContext(), contentLayout, buttonWidth + padding * 2, titleBarHeight, 0, 0);
		// Centred vertically in the bar: with titleBarHeight 148 and buttonWidth 88, the button
		// sits at y = (148 - 88) / 2 = 30, and it sits one padding in from the left edge of the
		// strip.
		final TextView returnButton = addTextView(getContext(), titleBar, "",  buttonWidth, buttonWidth, padding, (titleBarHeight - buttonWidth) / 2, 1);
		returnButton.setBackgroundResource(R.drawable.returnbtn_white);
		// The listener is on the strip rather than the button image, so a touch anywhere in the
		// strip swaps the button image and can trigger goBack.
		titleBar.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View touchedView, MotionEvent motion) 
			{
				// DOWN shows the pressed image; UP restores it and navigates back; CANCEL only
				// restores it, so a gesture taken over by a parent does not navigate.
				switch (motion.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						returnButton.setBackgroundResource(R.drawable.returnbtn_clicked);
						break;
					// There is no bounds check here, so lifting the finger anywhere after pressing
					// inside the strip still calls goBack.
					case MotionEvent.ACTION_UP:
						returnButton.setBackgroundResource(R.drawable.returnbtn_white);
						goBack();
						break;
					case MotionEvent.ACTION_CANCEL:
						returnButton.setBackgroundResource(R.drawable.returnbtn_white);
						break;
				}
				// Returning true claims the DOWN event, which is what makes the later UP and
				// CANCEL events arrive at this listener.
				return true;
			}
		});
	}
	
	 /**
	  * Builds the eight topic rows in one white block under the title bar. Each row gets the id
	  * that menuClickListener dispatches on, a label, a right arrow and, except on the last row, a
	  * one-pixel divider.
	  */
	 void buildMenu()
	{
		// The arrow is square, scaled by width against the 640 reference, and sets both the label
		// width and the arrow's x position below.
		int arrowWidth = (int)(Dimens.arrowSize * ScreenMetrics.screenWidth / 640);
		
		// The menu starts half a padding below the title bar, leaving a thin strip of the
		// background colour between the two.
		int screenY = titleBarHeight + padding / 2;
		// The block is exactly eight rows tall, matching the loop count; adding a ninth topic
		// needs both this height and the loop bound changed.
		menuLayout = addLayout(viewContext, contentLayout, contentWidth, rowHeight * 8, 0, screenY);
		menuLayout.setBackgroundColor(Color.WHITE);
		
		String title = "";
		int slotId = 0;
		
		for (int slotIndex = 0; slotIndex < 8; ++slotIndex)
		{
			// screenY now holds the row's y inside menuLayout rather than on screen; row n sits at
			// n * rowHeight, so the rows touch with no gaps.
			screenY = slotIndex * rowHeight;
			switch (slotIndex) 
			{
				case 0:
					title = this.getResources().getString(R.string.Configure_Account_User_Liveview);
					slotId = liveViewId;
					break;
				case 1:
					title = this.getResources().getString(R.string.Playback_Remote);
					slotId = playbackRemoteId;
					break;
				case 2:
					title = this.getResources().getString(R.string.LiveView_Device_Manager);
					slotId = deviceMgrId;
					break;
				case 3:
					title = this.getResources().getString(R.string.LiveView_File_Manager);
					slotId = fileMgrId;
					break;
				case 4:
					title = this.getResources().getString(R.string.LiveView_Remote_Config);
					slotId = remoteConfigId;
					break;
				case 5:
					title = this.getResources().getString(R.string.No_Use_LocalCfg);
					slotId = localConfigId;
					break;
				case 6:
					title = this.getResources().getString(R.string.Help_Sence_PushCfg);
					slotId = pushConfigId;
					break;
				case 7:
					title = this.getResources().getString(R.string.Help_Sence_Msg);
					slotId = messageId;
					break;			
			}
			
			AbsoluteLayout line = addLayout(viewContext, menuLayout, contentWidth, rowHeight, 0, screenY);
			// The id set here is the only thing menuClickListener sees, so the title and id chosen
			// in the switch must stay paired.
			line.setId(slotId);
			line.setBackgroundResource(R.drawable.cfg_btn_click);
			// The shared listener is a field initialised before the constructor body runs, so it
			// is already non-null when this method attaches it.
			line.setOnClickListener(menuClickListener);
			
			// The label leaves room for padding on the left, a padding gap, the arrow and padding
			// on the right. For example, with contentWidth 1080, padding 30 and an arrow of 40,
			// the label runs from x 30 to 980 (width 950) and the arrow from 1010 to 1050.
			TextView label = addTextView(getContext(), line, title, contentWidth - padding * 3 - arrowWidth, rowHeight, padding, 0, 1);
			label.setTextColor(getResources().getColor(R.color.common_text));
			label.setTextSize(ScreenMetrics.textSize);
			
			// The arrow is square and centred vertically: with rowHeight 100 and arrowWidth 40 it
			// sits at y = (100 - 40) / 2 = 30.
			TextView arrow = addTextView(getContext(), line, "",  arrowWidth, arrowWidth, contentWidth - padding - arrowWidth, (rowHeight - arrowWidth) / 2, 1);
			arrow.setBackgroundResource(R.drawable.arrow_right);
			
			// The last row (index 7) has no divider, so nothing is drawn along the bottom edge of
			// the block.
			if (7 != slotIndex)
			{
				// Separated line
				TextView separeteLine = addTextView(getContext(), line, "", contentWidth, 1, 0, rowHeight - 1, 1);
				// The divider is one pixel high at rowHeight - 1, so it lies inside its own row's
				// bottom edge rather than overlapping the next row.
				separeteLine.setBackgroundColor(getResources().getColor(R.color.common_line));
			}
		}
	}
	
	 /**
	  * Builds the two-row file submenu the first time showFileManager calls it. The block is
	  * narrower than the main menu by one padding and inset by half a padding on each side.
	  */
	 void buildFileMenu()
	{
		// Returning early keeps the submenu from being added a second time, since showFileManager
		// calls this on every visit.
		if (null != fileMenuLayout)
		{
			return;
		}
		
		int arrowWidth = (int)(Dimens.arrowSize * ScreenMetrics.screenWidth / 640);
		
		// The submenu starts a full padding below the title bar, while the main menu starts half a
		// padding below it.
		int screenY = titleBarHeight + padding;
		
		// With contentWidth 1080 and padding 30, the block is 1050 wide at x 15, leaving 15 pixels
		// of background at each side.
		fileMenuLayout = addLayout(viewContext, contentLayout, contentWidth - padding, rowHeight * 2, padding / 2, screenY);
		fileMenuLayout.setBackgroundColor(Color.WHITE);
		
		String title = "";
		int slotId = 0;
		
		// Only indices 0 and 1 run, so each row takes the file-list or local-playback title and
		// id.
		for (int slotIndex = 0; slotIndex < 2; ++slotIndex)
		{
			screenY = slotIndex * rowHeight;
			switch (slotIndex)
			{
				case 0:
					title = this.getResources().getString(R.string.Help_File_Manager_List);
					slotId = fileListId;
					break;
				case 1:
					title = this.getResources().getString(R.string.Playback_Local);
					slotId = playbackLocalId;
					break;
				case 2:
					title = this.getResources().getString(R.string.Picture_Editing);
					slotId = pictureEditId;
					break;
				case 3:
					title = this.getResources().getString(R.string.VideoEdit_Title);
					slotId = videoEditId;
					break;
			}
			
			AbsoluteLayout line = addLayout(viewContext, fileMenuLayout, contentWidth - padding, rowHeight, 0, screenY);
			line.setId(slotId);
			line.setBackgroundResource(R.drawable.cfg_btn_click);
			line.setOnClickListener(menuClickListener);
			
			// The sizes are shifted one padding left to suit the narrower row. With the same 1080,
			// 30 and 40, the label is 1080 - 120 - 40 = 920 wide and the arrow sits at x 980,
			// ending 30 pixels short of the 1050-wide row's edge.
			TextView label = addTextView(getContext(), line, title, contentWidth - padding * 4 - arrowWidth, rowHeight, padding, 0, 1);
			label.setTextColor(getResources().getColor(R.color.common_text));
			label.setTextSize(ScreenMetrics.textSize);
			
			TextView arrow = addTextView(getContext(), line, "",  arrowWidth, arrowWidth, contentWidth - padding * 2 - arrowWidth, (rowHeight - arrowWidth) / 2, 1);
			arrow.setBackgroundResource(R.drawable.arrow_right);
			
			// Only the first row gets a divider. Its width is contentWidth - padding * 3 starting
			// at x = padding, so it stops one padding short of both row edges.
			if (1 != slotIndex)
			{
				// Separated line
				TextView separeteLine =addTextView(getContext(), line, "", contentWidth - padding * 3, 1, padding, rowHeight - 1, 1);
				separeteLine.setBackgroundColor(getResources().getColor(R.color.common_line));
			}
		}
	}
	
	 /**
	  * Maps a clicked row's id to the show method for that topic. An id with no case is ignored,
	  * so a row whose id has no case here does nothing when tapped.
	  */
	 View.OnClickListener menuClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View clickedView) 
		{
			// The ids here come from setId in buildMenu and buildFileMenu; two rows sharing an id
			// would both open the same page.
			switch (clickedView.getId()) 
			{
				case returnId:
					goBack();
					break;
				case liveViewId:
					showLiveView();
					break;
				case playbackRemoteId:
					showPlaybackRemote();
					break;
				case deviceMgrId:
					showDeviceManager();
					break;
				case fileMgrId:
					showFileManager();
					break;
				case remoteConfigId:
					showRemoteConfig();
					break;
				case localConfigId:
					showLocalConfig();
					break;
				case pushConfigId:
					showPushConfig();
					break;
				case messageId:
					showMessage();
					break;
				case fileListId:
					showFileList();
					break;
				case playbackLocalId:
					showLocalPlayback();
					break;
				case videoEditId:
					showVideoEdit();
					break;
				case pictureEditId:
					showPictureEdit();
					break;
			}
			
		}
	};
	
	 protected AsyncTask<String, String, Boolean> loadTask = null;
	
	 /**
	  * Opens the file submenu in place of the main menu. It has no scroll page of its own; its two
	  * rows lead to the file pages, which goBack returns to this submenu.
	  */
	 void showFileManager()
	{
		// The submenu must exist before the visibility change at the end of this method; on the
		// first visit fileMenuLayout is still null until this call.
		buildFileMenu();
		
		// Recording sceneFileMgr makes goBack from this screen fall through to the full reset to
		// the topic menu.
		currentScene = sceneFileMgr;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != menuLayout)
		{
			menuLayout.setVisibility(INVISIBLE);
		}
		
		// This clears any page left visible, so only the submenu shows under the title bar.
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.LiveView_File_Manager));
		}
		
		if (null != fileMenuLayout)
		{
			fileMenuLayout.setVisibility(VISIBLE);
		}
	}
	
	 /**
	  * goBack empties, detaches and nulls this when currentScene is sceneOverlay.
	  */
	 AbsoluteLayout overlayLayout = null;
	
	 /**
	  * Shows the file-list help page. Like the other three file pages, it hides the file submenu
	  * rather than the main menu, which is already hidden when this page is reached from the
	  * submenu.
	  */
	 public void showFileList()
	{
		currentScene = sceneFileList;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != fileMenuLayout)
		{
			fileMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.Help_File_Manager_List));
		}
		
		int offsetY = padding;
		// Five images, matching the five ids written into imageIds below.
		itemCount = 5;
		
		// On later visits the page already exists, so it is only made visible and scrolled to the
		// top; labels and images are never rebuilt.
		if (null != fileScroll)
		{
			fileScroll.setVisibility(VISIBLE);
			// Scrolling to 0, 0 resets the position kept from the last visit, since hiding a
			// ScrollView leaves its scroll offset as it was.
			fileScroll.scrollTo(0, 0);
		}
		else
		{
			// First visit: the ScrollView fills the area under the title bar, contentWidth wide
			// and contentHeight - titleBarHeight high, placed at y = titleBarHeight.
			fileScroll = new ScrollView(viewContext);
			fileScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			fileScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(fileScroll);
			fileContent = addLayout(viewContext, fileScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);
			
			// The ids must be written before the loop because the loop reads imageIds by index,
			// and another page may have left different ids in these slots.
			imageIds[0] = R.drawable.help_file_mgr_1;
			imageIds[1] = R.drawable.help_file_mgr_2;
			imageIds[2] = R.drawable.help_file_mgr_3;
			imageIds[3] = R.drawable.help_file_mgr_4;
			imageIds[4] = R.drawable.help_file_mgr_5;

			// Scroll content
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), fileContent, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				// Each image is contentWidth - padding wide at x = padding / 2, giving equal
				// margins, and a full contentHeight tall. That is taller than the scroll viewport,
				// so one image takes more than one screen of scrolling.
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				// Image k starts at padding + k * (contentHeight + padding), which is k *
				// contentHeight + (k + 1) * padding; the label formulas below rely on this. With
				// contentHeight 1800 and padding 30, the five images start at 30, 1860, 3690, 5520
				// and 7350, and offsetY ends at 9180.
				offsetY += contentHeight + padding;
			}
			
			// Last line of title decration
			TextView lineView = addTextView(getContext(), fileContent, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			// The view created just above is placed at offsetY - padding and is padding high, so
			// it fills the gap after the last image and ends exactly at offsetY, the bottom edge
			// of the scrollable content.
			lineView.setTextSize(ScreenMetrics.textSize);
			lineView.setGravity(Gravity.CENTER);
			// Resource id 0 removes the background, so this bottom spacer adds height without
			// drawing anything.
			lineView.setBackgroundResource(0);
			
			TextView tempText;
			
			// Labels for the first image are placed at fractions of titleBarHeight below the top
			// of the content. Each fraction is cast to int on its own, so it truncates before
			// being added: with titleBarHeight 148, 148 * 1.9 = 281.2 becomes 281.
			tempText = addTextView(getContext(), fileContent, "", contentWidth / 2, textHeight, (int)(padding * 1.2), (int)(titleBarHeight * 1.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), fileContent, "", (int)(contentWidth * 0.35), textHeight * 2, (int)(contentWidth * 0.56), (int)(titleBarHeight * 1.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.File_Instant_Search_File));
			tempText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), fileContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding, (int)(titleBarHeight * 4.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.File_Instant_Selection_mode));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentHeight + padding * 2 is the top edge of the second image, so this label and
			// the ones after it up to the next block are positioned relative to that image.
			tempText = addTextView(getContext(), fileContent, "", (int)(contentWidth * 0.5), textHeight, (int)(padding * 1.2F), contentHeight + padding * 2 + (int)(titleBarHeight * 1.7), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.PushConfig_Closed));
			tempText.setGravity(Gravity.TOP);
			
			tempText = addTextView(getContext(), fileContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding, contentHeight + padding * 2 + titleBarHeight * 3, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Select_All));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), fileContent, "", contentWidth / 2, textHeight, contentWidth / 4, contentHeight + padding * 2 + titleBarHeight * 5, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.RIGHT);
			tempText.setText(getResources().getString(R.string.Help_Live_Select_All));
			
			tempText = addTextView(getContext(), fileContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding * 8, contentHeight + padding * 2 + (int)(titleBarHeight * 6.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Man_Sel_File));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), fileContent, "", (int)(contentWidth * 0.5), textHeight, padding * 8, contentHeight + padding * 2 + (int)(titleBarHeight * 10.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Delete_File));
			tempText.setGravity(Gravity.CENTER);
			
			// contentHeight * 2 + padding * 3 is the top edge of the third image; the
			// titleBarHeight fraction moves the label down inside it.
			tempText = addTextView(getContext(), fileContent, "", (int)(contentWidth * 0.8), textHeight * 6, (int)(padding * 5.5), contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 1.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_fuzzy_Search));
			tempText.setGravity(Gravity.TOP);
			
			tempText = addTextView(getContext(), fileContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding * 2, contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 0.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Clean_Words));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 3 + padding * 4 is the top edge of the fourth image.
			tempText = addTextView(getContext(), fileContent, "", (int)(contentWidth * 0.4), textHeight, padding * 2, contentHeight * 3 + padding * 4 + (int)(titleBarHeight * 0.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			tempText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			// contentHeight * 4 + padding * 4 is the bottom edge of the fourth image, so
			// subtracting a titleBarHeight fraction places this label up from that edge. The
			// negative x (padding * -3, so -90 with padding 30) starts the box left of the
			// content, and only its right part, where centred text falls, is on screen.
			tempText = addTextView(getContext(), fileContent, "", (int)(contentWidth * 0.5), textHeight, padding * -3, contentHeight * 4 + padding * 4 - (int)(titleBarHeight * 2.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Guide_Share));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), fileContent, "", (int)(contentWidth * 0.5), textHeight, padding * 5, contentHeight * 4 + padding * 4 - (int)(titleBarHeight * 2.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Rotate_Left));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), fileContent, "", (int)(contentWidth * 0.4), textHeight, (int)(contentWidth * 0.45), contentHeight * 4 + padding * 4 - (int)(titleBarHeight * 2.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Rotate_Right));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), fileContent, "", (int)(contentWidth * 0.3), textHeight, (int)(contentWidth * 0.6), contentHeight * 4 + padding * 4 - (int)(titleBarHeight * 2.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tempText.setText(getResources().getString(R.string.Help_Man_Delete));
			
			// contentHeight * 4 + padding * 5 is the top edge of the fifth and last image. This
			// label is a full contentWidth wide starting at padding * 2, so it runs past the right
			// edge.
			tempText = addTextView(getContext(), fileContent, "", contentWidth, textHeight, padding * 2, contentHeight * 4 + padding * 5 + (int)(titleBarHeight * 4.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Play_Video));
			tempText.setGravity(Gravity.CENTER);
		}
	} 
	
	 /**
	  * Shows the single-image video-editing help page, built on first visit and then only revealed
	  * and scrolled to the top, in the same way as the other file pages.
	  */
	 public void showVideoEdit()
	{
		currentScene = sceneVideoEdit;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		// The file submenu is hidden here because this page is opened from it; goBack makes it
		// visible again.
		if (null != fileMenuLayout)
		{
			fileMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.VideoEdit_Title));
		}
		
		// The first image starts one padding below the top of the scrollable content, as on every
		// page.
		int offsetY = padding;
		
		if (null != videoEditScroll)
		{
			videoEditScroll.setVisibility(VISIBLE);
			videoEditScroll.scrollTo(0, 0);
		}
		else
		{
			videoEditScroll = new ScrollView(viewContext);
			videoEditScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			videoEditScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(videoEditScroll);
			BaseView content = addLayout(viewContext, videoEditScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);
			
			// Only slot 0 is written, since this page's loop reads one image.
			imageIds[0] = R.drawable.help_file_video_cut1;
			
			// Scroll content
			itemCount = 1;
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), content, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				offsetY += contentHeight + padding;
			}
			
			// Last line of title decration
			itemCount = 1;
			TextView lineView = addTextView(getContext(), content, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			lineView.setTextSize(ScreenMetrics.textSize);
			lineView.setGravity(Gravity.CENTER);
			lineView.setBackgroundResource(0);
			
			TextView tempText;	
			// Every label on this page overlays the single image, so all y values are fractions of
			// titleBarHeight from the top, or counted up from contentHeight.
			tempText = addTextView(getContext(), content, "",  contentWidth / 2, textHeight * 2, padding * 3, (int)(titleBarHeight * 1.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			tempText.setGravity(Gravity.TOP | Gravity.LEFT);
			
			tempText = addTextView(getContext(), content, "",  contentWidth / 2, textHeight * 2, (int)(contentWidth * 0.47), (int)(titleBarHeight * 2.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Save_Video_Segment));
			tempText.setGravity(Gravity.TOP | Gravity.RIGHT);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.4), textHeight * 2, padding * 2, (int)(titleBarHeight * 5.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Save_Video_Start_Slider));
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.35), textHeight * 2, (int)(contentWidth * 0.6), (int)(titleBarHeight * 7), 1);
			tempText.setTextSize(ScreenMetrics.textSize);		
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Save_Video_End_Slider));
			tempText.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.38), textHeight * 2, (int)(contentWidth * 0.16), (int)(titleBarHeight * 7.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Play_And_Pause));
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.38), textHeight * 2, (int)(contentWidth * 0.3), (int)(titleBarHeight * 8.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);		
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Save_Video_Time_Slider));
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			// The image spans padding to padding + contentHeight, so contentHeight -
			// titleBarHeight * 3 places this label about three title heights above its bottom
			// edge.
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.38), textHeight * 2, (int)(contentWidth * 0.42), contentHeight - titleBarHeight * 3, 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Channel_Audio));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		}	
	} 
	
	 /**
	  * Decodes a drawable's raw bytes into a bitmap and sets it as the background of the given
	  * view. All page builders call this once per image while building a page.
	  */
	 private void setBackgroundFromResource(int imageId, final TextView mainView)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, so a 1080 x 1920
		// image takes 4,147,200 bytes instead of 8,294,400, at the cost of any transparency.
		options.inPreferredConfig=Bitmap.Config.RGB_565;
		// These flags ask the decoder to allow the pixel memory to be released and later
		// re-decoded from the input; newer platform versions no longer act on them.
		options.inPurgeable=true;
		options.inInputShareable=true;
		// Opening the raw resource reads the stored file directly, so the decode below does not
		// apply the density scaling that loading through the resource system would.
		InputStream imageStream = this.getResources().openRawResource(imageId);
		Bitmap imageData;
		try
		{
			// If the bytes cannot be decoded, decodeStream returns null, and that null reaches the
			// BitmapDrawable below unchanged.
			imageData = BitmapFactory.decodeStream(imageStream,null,options);
		}
		finally
		{
			// A failure to close is ignored, since the bitmap has already been decoded by then.
			try
			{
				imageStream.close();
			}
			catch (IOException e)
			{
			}
		}
		
		// A background drawable is stretched to the view's bounds, so the image fills its
		// contentWidth - padding by contentHeight box whatever its own aspect ratio.
		mainView.setBackgroundDrawable(new BitmapDrawable(getResources(), imageData));
	}
	
	 /**
	  * Shows the picture-editing help page: six stacked images with labels over each, built on
	  * first visit and then only revealed and scrolled to the top.
	  */
	 public void showPictureEdit()
	{
		currentScene = scenePictureEdit;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != fileMenuLayout)
		{
			fileMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.Picture_Editing));
		}
		
		int offsetY = padding;
		
		if (null != pictureEditScroll)
		{
			pictureEditScroll.setVisibility(VISIBLE);
			pictureEditScroll.scrollTo(0, 0);
		}
		else
		{
			pictureEditScroll = new ScrollView(viewContext);
			pictureEditScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			pictureEditScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(pictureEditScroll);
			BaseView content = addLayout(viewContext, pictureEditScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);
			
			// All six slots must be written here, since the loop reads imageIds[0] to imageIds[5].
			imageIds[0] = R.drawable.help_file_image_edit1;
			imageIds[1] = R.drawable.help_file_image_edit2;
			imageIds[2] = R.drawable.help_file_image_edit3;
			imageIds[3] = R.drawable.help_file_image_edit4;
			imageIds[4] = R.drawable.help_file_image_edit5;
			imageIds[5] = R.drawable.help_file_image_edit6;

			// Scroll content
			itemCount = 6;
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), content, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				offsetY += contentHeight + padding;
			}
			
			// Last line of title decration
			itemCount = 6;
			TextView lineView = addTextView(getContext(), content, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			lineView.setTextSize(ScreenMetrics.textSize);
			lineView.setGravity(Gravity.CENTER);
			lineView.setBackgroundResource(0);
			
			TextView tempText;
			// Labels for the first image are placed at fractions of titleBarHeight from the top;
			// the first two share the same y and are split into a left box and a box starting at
			// 60% of the width.
			tempText = addTextView(getContext(), content, "", contentWidth / 2, textHeight * 2, padding * 2, (int)(titleBarHeight * 1.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Return_To_Live));			
			tempText.setGravity(Gravity.TOP | Gravity.LEFT);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.37), textHeight * 2, (int)(contentWidth * 0.6), (int)(titleBarHeight * 1.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
			tempText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.27), textHeight * 2, (int)(padding * 0.7), (int)(titleBarHeight * 10.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Picture_Editing_Pen));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.5), textHeight * 2, padding * 2, (int)(titleBarHeight * 7.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Picture_Editing_Write));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.36), textHeight * 2, (int)(contentWidth * 0.32), (int)(titleBarHeight * 10.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Edit));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			// This one is measured upward from contentHeight, the first image's bottom edge less
			// one padding, rather than downward from its top.
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.4), textHeight * 2, (int)(contentWidth * 0.5), contentHeight - (int)(titleBarHeight * 4.1), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Picture_Editing_Mosaic));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.26), textHeight * 2, (int)(contentWidth * 0.71), (int)(titleBarHeight * 10.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.ImageEdit_Adjustment));
			tempText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			
			// contentHeight + padding * 2 is the top of the second image, which this group of five
			// labels overlays.
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.25), textHeight * 2, padding * 2, contentHeight + padding * 2 + titleBarHeight * 9, 1);
			tempText.setTextSize(ScreenMetrics.textSize);		
			tempText.setText(getResources().getString(R.string.Help_Live_Brightness));
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.3), textHeight * 2, (int)(contentWidth * 0.14), contentHeight + padding * 2 + (int)(titleBarHeight * 6.1), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Color_tone));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.3), textHeight * 2, (int)(contentWidth * 0.35), contentHeight + padding * 2 + (int)(titleBarHeight * 9.0), 1);
			tempText.setTextSize(ScreenMetrics.textSize);		
			tempText.setText(getResources().getString(R.string.Help_Live_Saturation));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.4), textHeight * 2, (int)(contentWidth * 0.5), contentHeight + padding * 2 + (int)(titleBarHeight * 7.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Contrast));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.28), textHeight * 2, (int)(contentWidth * 0.68), contentHeight + padding * 2 + titleBarHeight * 9, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.UI_IPC_Config_Sharpen));
			tempText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		
			// contentHeight * 2 + padding * 3 is the top of the third image.
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.4), textHeight * 2, padding * 2, contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 6.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Mosaic_Pen));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.4), textHeight * 2, (int)(contentWidth * 0.55), contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 8.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Rubber));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			// This label is held to one line, with an ellipsis at the end if the text is too long,
			// and is coloured unlike the others. Its width is 30% of contentWidth, so longer
			// translations are cut rather than wrapped.
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.3), textHeight, (int)(padding * 6.2), contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 12.1), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Picture_Editing_Resetting));
			tempText.setGravity(Gravity.CENTER);
			tempText.setTextColor(getResources().getColor(R.color.common_button_click));
			tempText.setSingleLine();
			tempText.setEllipsize(TextUtils.TruncateAt.END);
			
			// contentHeight * 3 + padding * 4 is the top of the fourth image.
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.4), textHeight * 2, padding * 1, contentHeight * 3 + padding * 4 + (int)(titleBarHeight * 9.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.35), textHeight * 2, (int)(contentWidth * 0.32), contentHeight * 3 + padding * 4 + (int)(titleBarHeight * 8.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Later_Revoked));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.35), textHeight * 2, (int)(contentWidth * 0.52), contentHeight * 3 + padding * 4 + (int)(titleBarHeight * 9.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Previous_Revocation));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.4), textHeight * 2, (int)(contentWidth * 0.53), contentHeight * 3 + padding * 4 + (int)(titleBarHeight * 6.7), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
			tempText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			
			// contentHeight * 4 + padding * 5 is the top of the fifth image.
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.6), textHeight * 2, (int)(contentWidth * 0.3), contentHeight * 4 + padding * 5 + (int)(titleBarHeight * 2.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Add_Text));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			// contentHeight * 5 + padding * 5 is the bottom edge of the fifth image, so these
			// labels are measured up from there. With contentHeight 1800, padding 30 and
			// titleBarHeight 148, this y is 9000 + 150 - 621 = 8529.
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.35), textHeight * 2, padding * 2, contentHeight * 5 + padding * 5 - (int)(titleBarHeight * 4.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Bold));
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.41), textHeight * 2, padding * 12, contentHeight * 5 + padding * 5 - (int)(titleBarHeight * 6.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Shaded));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.4), textHeight * 2, (int)(contentWidth * 0.55), contentHeight * 5 + padding * 5 - (int)(titleBarHeight * 4.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Underline));
			tempText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			
			// This repeats the single-line, ellipsised style of the earlier label with the same
			// text, placed over the fifth image.
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.3), textHeight, padding * 14, contentHeight * 5 + padding * 5 - (int)(titleBarHeight * 0.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Picture_Editing_Resetting));
			tempText.setGravity(Gravity.CENTER);
			tempText.setTextColor(getResources().getColor(R.color.common_button_click));
			tempText.setSingleLine();
			tempText.setEllipsize(TextUtils.TruncateAt.END);
			
			// contentHeight * 6 + padding * 6 is the bottom edge of the sixth image, so the last
			// four labels are measured up from there.
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.35), textHeight * 2, padding * 1, contentHeight * 6 + padding * 6 - (int)(titleBarHeight * 5.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Rotate_Left));
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.35), textHeight * 2, padding * 8, contentHeight * 6 + padding * 6 - (int)(titleBarHeight * 4.1), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Rotate_Right));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.4), textHeight * 2, (int)(contentWidth * 0.45), contentHeight * 6 + padding * 6 - (int)(titleBarHeight * 5.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Upside_Down));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.365), textHeight * 2, (int)(contentWidth * 0.62), contentHeight * 6 + padding * 6 - (int)(titleBarHeight * 4.1), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Horizontally));
			tempText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		}
	} 
	
	 /**
	  * Shows the local-playback help page: two images with labels, built on first visit and then
	  * only revealed and scrolled to the top.
	  */
	 public void showLocalPlayback()
	{
		currentScene = scenePlaybackLocal;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != fileMenuLayout)
		{
			fileMenuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.Playback_Local));
		}
		
		int offsetY = padding;
		
		// A repeat visit skips everything below, so labels keep the sizes computed on the first
		// build even if the sizes were computed again later.
		if (null != localPlaybackScroll)
		{
			localPlaybackScroll.setVisibility(VISIBLE);
			localPlaybackScroll.scrollTo(0, 0);
		}
		else
		{	
			localPlaybackScroll = new ScrollView(viewContext);
			localPlaybackScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			localPlaybackScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(localPlaybackScroll);
			BaseView content = addLayout(viewContext, localPlaybackScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);
			
			// Picture list
			imageIds[0] = R.drawable.help_file_local_playback1;
			// Both slots are written before the two-pass loop reads them.
			imageIds[1] = R.drawable.help_file_local_playback2;
			
			// Scroll content
			itemCount = 2;
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), content, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				offsetY += contentHeight + padding;
			}
			
			// Last line of title decration
			itemCount = 2;
			TextView lineView = addTextView(getContext(), content, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			lineView.setTextSize(ScreenMetrics.textSize);
			lineView.setGravity(Gravity.CENTER);
			lineView.setBackgroundResource(0);
			
			TextView tempText;
			// Labels for the first image use fractions of titleBarHeight from the top of the
			// content.
			tempText = addTextView(getContext(), content, "", contentWidth / 2, textHeight, padding * 3, (int)(titleBarHeight * 1.7), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), content, "", contentWidth / 2, textHeight * 2, padding * 13, (int)(titleBarHeight * 2.7), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Fullscreen));
			tempText.setGravity(Gravity.RIGHT | Gravity.TOP);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.5), textHeight * 2, (int)(padding * 8.5), (int)(titleBarHeight * 5.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Thumbnails));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			// This label is full width at x 0 and sits about 3.2 title heights above the first
			// image's bottom area, counting up from contentHeight.
			tempText = addTextView(getContext(), content, "",  contentWidth, textHeight * 2, 0, contentHeight - (int)(titleBarHeight * 3.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Playback_Select_Time));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	
			// contentHeight + padding * 2 is the top of the second image.
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.4), textHeight * 2, padding * 3, contentHeight + padding * 2 + (int)(titleBarHeight * 2.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);		
			tempText.setText(getResources().getString(R.string.Help_Live_Single_Frame));
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.38), textHeight * 2, padding * 6, contentHeight + padding * 2 + (int)(titleBarHeight * 4.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Rewind));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.5), textHeight * 2, (int)(contentWidth * 0.37), contentHeight + padding * 2 + (int)(titleBarHeight * 7.1), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Fast_Forward));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.4), textHeight * 2, (int)(contentWidth * 0.58), contentHeight + padding * 2 + (int)(titleBarHeight * 2.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Play_And_Pause));
			tempText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			
			// contentHeight * 2 + padding * 2 is the bottom edge of the second image, so these
			// last two labels are measured up from there.
			tempText = addTextView(getContext(), content, "", (int)(contentWidth * 0.4), textHeight * 2, padding * 2, contentHeight * 2 + padding * 2 - (int)(titleBarHeight * 3.0), 1);
			tempText.setTextSize(ScreenMetrics.textSize);	
			tempText.setText(getResources().getString(R.string.Help_Live_Channel_Capture));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			tempText = addTextView(getContext(), content, "",  (int)(contentWidth * 0.4), textHeight * 2, (int)(contentWidth * 0.55), contentHeight * 2 + padding * 2 - (int)(titleBarHeight * 4.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);		
			tempText.setText(getResources().getString(R.string.Help_Live_Channel_Audio));
			tempText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
	}
	
	 /**
	  * Shows the live-view help page, the largest one, with ten stacked images and labels over
	  * each. It is built on first visit and then only revealed and scrolled to the top.
	  */
	 public void showLiveView()
	{
		currentScene = sceneLiveView;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != menuLayout)
		{
			menuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.Configure_Account_User_Liveview));
		}
		
		int offsetY = padding;
		// Ten images use every slot of imageIds.
		itemCount = 10;
		slotCount = 29;
		
		if (null != liveScroll)
		{
			liveScroll.setVisibility(VISIBLE);
			liveScroll.scrollTo(0, 0);
		}
		else
		{
			liveScroll = new ScrollView(viewContext);
			liveScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			liveScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(liveScroll);
			liveContent = addLayout(viewContext, liveScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);		
			
			// All ten slots are written, so this page leaves no stale ids behind for the loop to
			// read.
			imageIds[0] = R.drawable.help_live_1;
			imageIds[1] = R.drawable.help_live_2;
			imageIds[2] = R.drawable.help_live_3;
			imageIds[3] = R.drawable.help_live_4;
			imageIds[4] = R.drawable.help_live_5;
			imageIds[5] = R.drawable.help_live_6;
			imageIds[6] = R.drawable.help_live_7;
			imageIds[7] = R.drawable.help_live_8;
			imageIds[8] = R.drawable.help_live_9;
			imageIds[9] = R.drawable.help_live_10;
			
			// Scroll content
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), liveContent, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				offsetY += contentHeight + padding;
			}
		
			// Last line of title decration
			itemCount = 10;
			// The bottom spacer here has no setBackgroundResource(0) call, unlike the other pages,
			// so it keeps whatever background addTextView gives it.
			TextView lineView = addTextView(getContext(), liveContent, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			lineView.setTextSize(ScreenMetrics.textSize);
			lineView.setGravity(Gravity.CENTER);
			
			TextView tempText;
			// Labels for the first image are placed by fractions of titleBarHeight from the top of
			// the content.
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, padding * 6, (int)(titleBarHeight * 1.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Select_Scene));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding * 3, (int)(titleBarHeight * 1.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Device_Manager));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentWidth / 4 - padding * 1.8 with contentWidth 1080 and padding 30 gives 270 -
			// 54 = 216, and the box is half the width wide from there.
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight * 2, contentWidth / 4 - (int)(padding * 1.8), (int)(titleBarHeight * 2.75), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.RIGHT);
			tempText.setText(getResources().getString(R.string.Help_Live_Channel_Capture));
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight * 2, contentWidth / 4 - (int)(padding * 1.8), (int)(titleBarHeight * 4.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Local_Record));
			tempText.setGravity(Gravity.RIGHT);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 6 + padding / 2, (int)(titleBarHeight * 3.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Enter_Image_View));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.7), textHeight, padding * 3, (int)(titleBarHeight * 7.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Man_Sel_Device));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			// contentHeight + padding + a titleBarHeight fraction counts from one padding above
			// the second image's top (contentHeight + padding * 2), so these labels sit slightly
			// higher than the same fraction used on other pages.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.5), textHeight * 2, padding * 5, contentHeight + padding + (int)(titleBarHeight * 4.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Video_Light));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 2 - (int)(padding * 5.5), contentHeight + padding + titleBarHeight * 5, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Audio_Open));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 2 - (int)(padding * 3.0), contentHeight + padding + (int)(titleBarHeight * 6.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Record_Open));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 2 + padding * 3 is the top of the third image, shared by the labels
			// up to the next block.
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 3, textHeight * 2, padding / 2, contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 1.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Fish_Eye_Name));
			tempText.setGravity(Gravity.END | Gravity.TOP);
			
			// The titleBarHeight * 0 term puts this label exactly at the top edge of the third
			// image.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.5), textHeight * 2, (int)(padding * 0.5), contentHeight * 2 + padding * 3 + titleBarHeight * 0, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			tempText.setText(getResources().getString(R.string.Help_Live_Clarity));
	
	
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2 - padding, (int)(textHeight * 1.0), contentWidth / 2 + (int)(padding * 0.5), contentHeight * 2 + padding * 3, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER);
			tempText.setText(getResources().getString(R.string.RemoteConfig_Lens_Adjustment));
	
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, padding * 8, contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 2.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_PTZ));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// x is computed from the screen width rather than contentWidth: with both at 1080 and
			// padding 30, x = 1080 - 756 - 30 = 294, and the 756-wide box ends one padding from
			// the right edge. If contentWidth differed from the screen width, the box would shift.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.7), textHeight, ScreenMetrics.screenWidth - (int)(ScreenMetrics.screenWidth * 0.7) - padding, contentHeight * 2 + padding * 3 + titleBarHeight * 9, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Close_All_Channel));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.45), textHeight * 2, 0, contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 6.75), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.END | Gravity.TOP);
			tempText.setText(getResources().getString(R.string.Help_Live_Channel_Display_Mode));
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.65), textHeight,  padding, contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 8.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Instant_Left_Right_Switch_Channel));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 4 + padding * 3 + padding / 2 is half a padding above the fourth
			// image's bottom edge (4 * contentHeight + 4 * padding), and the labels in this block
			// are measured up from there.
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 4, textHeight * 2, padding, contentHeight * 4 + padding * 3 + padding / 2 - (int)(titleBarHeight * 2.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Device_Talk));
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.5), textHeight, padding * 2, contentHeight * 4 + padding * 3 + padding / 2 - (int)(titleBarHeight * 4.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Channel_Audio));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.3), textHeight * 2, (int)(contentWidth * 0.35), contentHeight * 4 + padding * 3 + padding / 2 - (int)(titleBarHeight * 6.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			tempText.setText(getResources().getString(R.string.Help_Live_Segmentation_Choose));
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding * 8, contentHeight * 4 + padding * 3 + padding / 2 - (int)(titleBarHeight * 3.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Playback_Remote));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight * 2, contentWidth / 2 - padding * 2, contentHeight * 4 + padding * 3 + padding / 2 - (int)(titleBarHeight * 4.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Live_DisplayMode_More));
			tempText.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
			
			// contentHeight * 4 + padding * 5 is the top of the fifth image; this label is two
			// title heights tall with centred text.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.5), titleBarHeight * 2, (int)(contentWidth * 0.25), contentHeight * 4 + padding * 5 + (int)(titleBarHeight * 2.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER);
			tempText.setText(getResources().getString(R.string.Help_Live_Slide_Screen_Control_PTZ));
			
			// contentHeight * 6 + padding * 6 is the bottom of the sixth image, while the next
			// labels use contentHeight * 5 + padding * 6, its top. The two groups place labels
			// from both ends of the same image.
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, padding, contentHeight * 6 + padding * 6 - (int)(titleBarHeight * 3.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Ptz_Zoom));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, 0, contentHeight * 5 + padding * 6 + (int)(titleBarHeight * 3.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Ptz_Focus));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 4 - padding * 3, contentHeight * 5 + padding * 6 + (int)(titleBarHeight * 7.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Ptz_Iris));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 4 + padding * 3, contentHeight * 5 + padding * 6 + (int)(titleBarHeight * 2.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Configure_Alarm_Trigger_Ptz_Type_Preset));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 2 + padding / 4, contentHeight * 6 + padding * 6 - (int)(titleBarHeight * 3.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Ptz_Cruise));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding, contentHeight * 5 + padding * 6 + (int)(titleBarHeight * 4.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Information_Close));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 6 + padding * 7 is the top of the seventh image.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.5), textHeight * 2, contentWidth / 2 - (int)(padding * 1.5), contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 2.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Fish_Eye_Name));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.35), textHeight * 2, padding * 1, contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 5.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Fish_Eye_Model_Ball));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.5), textHeight, (int)(padding * 4.5), contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 4.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Fish_Eye_Model_Cylinder));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.35), textHeight, contentWidth / 2 - padding * 2, contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 5.7), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Fish_Eye_Model_Sphere));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.35), textHeight * 2, contentWidth / 2 + padding * 4, contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 4.0), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Fish_Eye_Model_Square));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.4), textHeight * 2, padding * 3, contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 10.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Fish_Eye_Model_VR));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.4), textHeight * 2, contentWidth / 2 - padding * 0, contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 10.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Fish_Eye_Auto_Cruise));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			
			// contentHeight * 7 + padding * 8 is the top of the eighth image.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.5), textHeight * 2, contentWidth / 2 - (int)(padding * 1.5), contentHeight * 7 + padding * 8 + (int)(titleBarHeight * 2.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.RemoteConfig_Lens_Adjustment));
			tempText.setGravity(Gravity.RIGHT | Gravity.TOP);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.5), textHeight * 4, padding * 1, contentHeight * 7 + padding * 8 + (int)(titleBarHeight * 3.7), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Len_Adjustment_tip1));
			tempText.setGravity(Gravity.TOP);
			
	
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.45), textHeight, (int)(padding * 1.5), contentHeight * 7 + padding * 8 + (int)(titleBarHeight * 7.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Color));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.35), textHeight * 2, padding * 4, contentHeight * 7 + padding * 8 + (int)(titleBarHeight * 11.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.IPCConfigure_Color_Balance));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			
			// This is the only label on the page coloured white, to stand out against its part of
			// the image.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.45), textHeight, padding * 9, contentHeight * 7 + padding * 8 + (int)(titleBarHeight * 7.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setTextColor(0xffffffff);
			tempText.setText(getResources().getString(R.string.IPCConfigure_Image_Manager));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.35), textHeight * 2, contentWidth / 2 + padding * 1, contentHeight * 7 + padding * 8 + (int)(titleBarHeight * 11.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.UI_IPC_Config_ImageReversal));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.4), textHeight, contentWidth / 2 + padding * 1, contentHeight * 7 + padding * 8 + (int)(titleBarHeight * 6.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.RemoteConfig_Lens_Adjustment));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 8 + padding * 9 is the top of the ninth image.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.4), titleBarHeight * 2, (int)(contentWidth * 0.6) - (int)(padding * 2.0), contentHeight * 8 + padding * 9 + (int)(titleBarHeight * 1.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Slide_To_Delete_Videoview));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding * 2, contentHeight * 8 + padding * 9 + (int)(titleBarHeight * 5.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Video_Idle));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), liveContent, "", contentWidth / 2, textHeight * 2, contentWidth / 2 - padding, contentHeight * 8 + padding * 9 + (int)(titleBarHeight * 7.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Instant_Play_Device));
			tempText.setGravity(Gravity.LEFT | Gravity.TOP);
			// The label is built and positioned but set to GONE, so it is neither drawn nor given
			// space.
			tempText.setVisibility(GONE);
			
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.5), textHeight, padding * 6, contentHeight * 8 + padding * 9 + (int)(titleBarHeight * 9.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Instant_Play_Channel));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 9 + padding * 10 is the top of the tenth and last image.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.58), textHeight * 4, (int)(padding * 13.2), contentHeight * 9 + padding * 10 + (int)(titleBarHeight * 7.55), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Yellow_Device));
			
			// The extra padding * 1.5 is cast together with the image offset, and the
			// titleBarHeight fraction is cast separately, so each part truncates before the sum.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.58), textHeight * 5, (int)(padding * 13.2), (int)(contentHeight * 9 + padding * 10 + padding * 1.5) + (int)(titleBarHeight * 9.05), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.LEFT | Gravity.TOP);
			tempText.setText(getResources().getString(R.string.Help_Live_Black_Device));
			
	
			tempText = addTextView(getContext(), liveContent, "", contentWidth - padding * 4, textHeight * 2, padding * 2, (int)(contentHeight * 9 + padding * 10 + padding * 1.5) + (int)(titleBarHeight * 4.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Instant_Play_Device));
			tempText.setGravity(Gravity.END | Gravity.BOTTOM);
	
			// The casts nest, so truncation happens at each step. With contentHeight 1800, padding
			// 30 and titleBarHeight 148: 16200 + 300 + 45 = 16545, plus 45 gives 16590, plus
			// (int)(148 * 9.66) = 1429 gives 18019.
			tempText = addTextView(getContext(), liveContent, "", (int)(contentWidth * 0.3), textHeight * 3, padding * 2, (int)((int)(contentHeight * 9 + padding * 10 + padding * 1.5) + padding * 1.5) + (int)(titleBarHeight * 9.66), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			tempText.setText(getResources().getString(R.string.Guide_Add_Device));
		}
	}
	
	 /**
	  * Makes every page that has been built invisible and skips the ones still null. Every show
	  * method calls it before revealing its own page, and goBack calls it before showing a menu.
	  */
	 public void hideAllScrollViews()
	{
		if (null != liveScroll)
		{
			// INVISIBLE keeps the views attached and their content in memory, which is why a
			// second visit only needs setVisibility and scrollTo instead of a rebuild.
			liveScroll.setVisibility(INVISIBLE);
		}
		
		if (null != playbackScroll)
		{
			playbackScroll.setVisibility(INVISIBLE);
		}
		
		if (null != deviceScroll)
		{
			deviceScroll.setVisibility(INVISIBLE);
		}
		
		if (null != fileScroll)
		{
			fileScroll.setVisibility(INVISIBLE);
		}
		
		if (null != remoteConfigScroll)
		{
			remoteConfigScroll.setVisibility(INVISIBLE);
		}
		
		if (null != localConfigScroll)
		{
			localConfigScroll.setVisibility(INVISIBLE);
		}
		
		if (null != localPlaybackScroll)
		{
			localPlaybackScroll.setVisibility(INVISIBLE);
		}
		
		if (null != pictureEditScroll)
		{
			pictureEditScroll.setVisibility(INVISIBLE);
		}
		
		if (null != videoEditScroll)
		{
			videoEditScroll.setVisibility(INVISIBLE);
		}
		
		if (null != pushConfigScroll)
		{
			pushConfigScroll.setVisibility(INVISIBLE);
		}
		
		if (null != messageScroll)
		{
			messageScroll.setVisibility(INVISIBLE);
		}
	}
	
	 /**
	  * Shows the remote-playback help page: nine stacked images with labels, several laid out in
	  * equal columns. It is built on first visit and then only revealed and scrolled to the top.
	  */
	 public void showPlaybackRemote()
	{
		currentScene = scenePlaybackRemote;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != menuLayout)
		{
			menuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.Playback_Remote));
		}
		
		int offsetY = padding;
		// These split the image width (contentWidth - padding) into thirds and halves for column
		// layouts starting at x = padding / 2. With contentWidth 1080 and padding 30, thirds are
		// 350 wide at x 15, 365 and 715, and halves are 525 wide at x 15 and 540.
		int offsetXOneThird = (contentWidth - padding) / 3;
		int offsetXHalf = (contentWidth - padding) / 2;
		itemCount = 9;
		// With itemCount 9 this gives 9 * 2 + 8 = 26.
		slotCount = itemCount * 2 + 8;
		
		if (null != playbackScroll)
		{
			playbackScroll.setVisibility(VISIBLE);
			playbackScroll.scrollTo(0, 0);
		}
		else
		{
			playbackScroll = new ScrollView(viewContext);
			playbackScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			playbackScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(playbackScroll);
			playbackContent = addLayout(viewContext, playbackScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);
			
			// Picture list
			imageIds[0] = R.drawable.help_remote_playback_1;
			imageIds[1] = R.drawable.help_remote_playback_2;
			imageIds[2] = R.drawable.help_remote_playback_3;
			imageIds[3] = R.drawable.help_remote_playback_4;
			imageIds[4] = R.drawable.help_remote_playback_5;
			imageIds[5] = R.drawable.help_remote_playback_6;
			imageIds[6] = R.drawable.help_remote_playback_7;
			imageIds[7] = R.drawable.help_remote_playback_8;
			imageIds[8] = R.drawable.help_remote_playback_9;
			
			// Scroll content
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), playbackContent, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				offsetY += contentHeight + padding;
			}
			
			// Last line of title decration
			TextView lineView = addTextView(getContext(), playbackContent, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			lineView.setTextSize(ScreenMetrics.textSize);
			lineView.setGravity(Gravity.CENTER);
			lineView.setBackgroundResource(0);
	
			TextView tempText;
			// Labels for the first image use fractions of titleBarHeight from the top of the
			// content.
			tempText = addTextView(getContext(), playbackContent, "", contentWidth / 2, textHeight, padding, (int)(titleBarHeight * 1.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			tempText.setGravity(Gravity.CENTER);
			
			
			// The three-column row sits 3.3 title heights up from contentHeight, and the
			// two-column row above it sits 4.43 title heights up, both measured from near the
			// first image's bottom edge.
			tempText = addTextView(getContext(), playbackContent, "", offsetXOneThird, textHeight * 2, padding / 2, contentHeight - (int)(titleBarHeight * 3.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Man_Sel_Device));
			tempText.setGravity(Gravity.START | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), playbackContent, "", offsetXHalf, textHeight * 2, padding / 2, contentHeight - (int)(titleBarHeight * 4.43), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Channel_Audio));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			// Each column starts at padding / 2 plus a whole multiple of the column width, so the
			// boxes touch edge to edge.
			tempText = addTextView(getContext(), playbackContent, "", offsetXOneThird, textHeight * 2, padding / 2 + offsetXOneThird, contentHeight - (int)(titleBarHeight * 3.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			tempText.setText(getResources().getString(R.string.Help_Live_Segmentation_Choose));
			
			tempText = addTextView(getContext(), playbackContent, "", offsetXHalf, textHeight * 2, padding / 2 + offsetXHalf, contentHeight - (int)(titleBarHeight * 4.43), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Remote_Playback_Select_Record_Type_Btn));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	
			tempText = addTextView(getContext(), playbackContent, "", offsetXOneThird, textHeight * 2, padding / 2 + offsetXOneThird * 2, contentHeight - (int)(titleBarHeight * 3.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.END | Gravity.BOTTOM);
			tempText.setText(getResources().getString(R.string.Help_Man_Sel_Date));
			
			// contentHeight + padding * 2 is the top of the second image.
			tempText = addTextView(getContext(), playbackContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding * 7, contentHeight + padding * 2 + (int)(titleBarHeight * 2.1), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Fullscreen));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 2 + padding * 2 is the bottom of the second image, and the following
			// labels are measured up from it.
			tempText = addTextView(getContext(), playbackContent, "", contentWidth / 3, textHeight * 2, padding * 1, contentHeight * 2 + padding * 2 - (int)(titleBarHeight * 3.45), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Configure_Account_User_ManualRecord));
			tempText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), playbackContent, "", contentWidth / 2, textHeight * 2, padding * 5, contentHeight * 2 + padding * 2 - (int)(titleBarHeight * 4.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Schedule_Record));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.5), textHeight, 0, contentHeight * 2 + padding * 2 - (int)(titleBarHeight * 0.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER);
			tempText.setText(getResources().getString(R.string.Configure_NVMS_Record_Intelligent_Rec));
	
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.5), textHeight, (int)(contentWidth * 0.5), contentHeight * 2 + padding * 2 - (int)(titleBarHeight * 0.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER);
			tempText.setText(getResources().getString(R.string.Configure_Schedule_UI_Motion));
	
			tempText = addTextView(getContext(), playbackContent, "", contentWidth / 2, textHeight * 2, (int)(contentWidth * 0.48), contentHeight * 2 + padding * 2 - (int)(titleBarHeight * 3.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Configure_Schedule_UI_Sensor));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	
			// contentHeight * 2 + padding * 3 is the top of the third image.
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.75), textHeight, padding * 4, contentHeight * 2 + padding * 3 + (int)(titleBarHeight * 5.7), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_File_Manager_Thumbnails));
			tempText.setGravity(Gravity.CENTER);
	
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.75), textHeight, padding * 4, contentHeight * 3 + padding * 3 - (int)(titleBarHeight * 2.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Playback_Select_Time));
			tempText.setGravity(Gravity.CENTER);
			
			// contentHeight * 3 + padding * 4 is the top of the fourth image; the trailing "-
			// padding" moves each of these labels up by one padding.
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.25), textHeight * 3, 0, contentHeight * 3 + padding * 4 + (int)(titleBarHeight * 3.05) - padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			tempText.setText(getResources().getString(R.string.Help_Live_Single_Frame));
			
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.3), textHeight, padding * 5, contentHeight * 3 + padding * 4 + (int)(titleBarHeight * 8.1) - padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Rewind));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.3), textHeight, (int)(contentWidth * 0.2) + padding * 4, contentHeight * 3 + padding * 4 + titleBarHeight * 5 - padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Fast_Forward));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), playbackContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding * 2, contentHeight * 3 + padding * 4 + (int)(titleBarHeight * 3.5) - padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Play_And_Pause));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), playbackContent, "", contentWidth / 2, (int)(textHeight * 1.5), contentWidth / 2 - padding, contentHeight * 3 + padding * 4 + (int)(titleBarHeight * 7.8) - padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Close_All_Channel));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 4 + padding * 4 is the bottom of the fourth image.
			tempText = addTextView(getContext(), playbackContent, "", contentWidth - padding * 2, textHeight * 2, padding, contentHeight * 4 + padding * 4 - (int)(titleBarHeight * 3.7), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Playback_ZoomInOut_Time));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.5), textHeight, padding * 11, contentHeight * 4 + padding * 5 + (int)(titleBarHeight * 9.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Instant_Play_Channel));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 5 + padding * 6 is the top of the sixth image.
			tempText = addTextView(getContext(), playbackContent, "", contentWidth / 2, textHeight, contentWidth / 2 - (int)(padding * 6.5), contentHeight * 5 + padding * 6 + (int)(titleBarHeight * 4.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Audio_Open));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), playbackContent, "", contentWidth / 2, textHeight, contentWidth / 2 - (int)(padding * 4.5), contentHeight * 5 + padding * 6 + (int)(titleBarHeight * 6.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Local_Record_Open));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.7), textHeight, (int)(padding * 5.5), contentHeight * 5 + padding * 6 + (int)(titleBarHeight * 8.25), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Man_Sel_Device));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.8), textHeight * 2, (int)(contentWidth * 0.15), contentHeight * 5 + padding * 6 + (int)(titleBarHeight * 9.1), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Close_Channel_Selection_View));
			tempText.setGravity(Gravity.RIGHT | Gravity.TOP);
	
			// contentHeight * 6 + padding * 7 is the top of the seventh image. The three labels
			// that follow share the x of padding * 13.2 and stack down the right side.
			tempText = addTextView(getContext(), playbackContent, "", contentWidth - padding * 4, textHeight * 2, padding * 2, contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 5.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LiveView_Instant_Play_Device));
			tempText.setGravity(Gravity.END | Gravity.BOTTOM);
	
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.58), textHeight * 2, (int)(padding * 13.2), contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 8.1), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Red_Device));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.58), (int)(textHeight * 2.2), (int)(padding * 13.2), contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 9.13), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Yellow_Device));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.58), textHeight * 3, (int)(padding * 13.2), contentHeight * 6 + padding * 7 + (int)(titleBarHeight * 10.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.LEFT | Gravity.TOP);
			tempText.setText(getResources().getString(R.string.Help_Live_Gray_Device));
			
			// These two use the bottoms of the eighth and ninth images (contentHeight * 8 +
			// padding * 8 and contentHeight * 9 + padding * 9), each measured up by a
			// titleBarHeight fraction.
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.75), textHeight, padding * 4, contentHeight * 8 + padding * 8 - (int)(titleBarHeight * 4.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Remote_Playback_Select_Date));
			tempText.setGravity(Gravity.CENTER);
			
			tempText = addTextView(getContext(), playbackContent, "", (int)(contentWidth * 0.75), textHeight, padding * 4, contentHeight * 9 + padding * 9 - (int)(titleBarHeight * 4.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Remote_Playback_Select_Date));
			tempText.setGravity(Gravity.CENTER);
		}
	}
	
	 /**
	  * Shows the device-manager help page: a single image with labels, built on first visit and
	  * then only revealed and scrolled to the top.
	  */
	 public void showDeviceManager()
	{
		currentScene = sceneDeviceMgr;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != menuLayout)
		{
			menuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.LiveView_Device_Manager));
		}
		
		int offsetY = padding;
		// One image; the single main view below is built without a loop, so changing this value
		// alone adds no images.
		itemCount = 1;
		slotCount = 7;
		
		if (null != deviceScroll)
		{
			deviceScroll.setVisibility(VISIBLE);
			deviceScroll.scrollTo(0, 0);
		}
		else
		{
			deviceScroll = new ScrollView(viewContext);
			deviceScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			deviceScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(deviceScroll);
			deviceContent = addLayout(viewContext, deviceScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);	
			
			imageIds[0] = R.drawable.help_dev_mgr_1;
	
			// Scroll content
			// Main view
			TextView mainView = addTextView(getContext(), deviceContent, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
			// Only slot 0 is read, and it is written just before.
			mainView.setTextSize(ScreenMetrics.textSize);
			mainView.setGravity(Gravity.CENTER);
			setBackgroundFromResource(imageIds[0], mainView);
	
			// Last line of title decration
			offsetY += contentHeight + padding;
			itemCount = 1;
			// The offsetY update above gives the same final value as one loop pass, padding +
			// contentHeight + padding, so this spacer ends right under the image like on the
			// looped pages.
			TextView lineView = addTextView(getContext(), deviceContent, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			lineView.setTextSize(ScreenMetrics.textSize);
			lineView.setGravity(Gravity.CENTER);
			lineView.setBackgroundResource(0);
			
			TextView tempText;
			// The "+ padding" on each y offsets the labels by the image's starting position, so
			// their titleBarHeight fractions are measured from the image's top edge.
			tempText = addTextView(getContext(), deviceContent, "", contentWidth / 2, textHeight, padding * 2, (int)(titleBarHeight * 0.9) + padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), deviceContent, "", (int)(contentWidth * 0.55), textHeight, (int)(contentWidth * 0.2), (int)(titleBarHeight * 0.3) + padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Guide_Add_Device));
			tempText.setGravity(Gravity.RIGHT | Gravity.TOP);
			
			tempText = addTextView(getContext(), deviceContent, "", (int)(contentWidth * 0.6), textHeight, 0, (int)(titleBarHeight * 1.5) + padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			tempText.setText(getResources().getString(R.string.DeviceManager_Modify_Device));
			
			tempText = addTextView(getContext(), deviceContent, "", contentWidth / 2, textHeight, (int)(padding * 0.5), (int)(titleBarHeight * 4.2) + padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER);
			tempText.setText(getResources().getString(R.string.Help_Live_Preview_Device));
	
			tempText = addTextView(getContext(), deviceContent, "", contentWidth / 2 - padding, textHeight, padding * 3, (int)(titleBarHeight * 6) + padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Delete_Device));
			tempText.setGravity(Gravity.RIGHT | Gravity.TOP);
			
			tempText = addTextView(getContext(), deviceContent, "", (int)(contentWidth * 0.4), textHeight * 2, (int)(contentWidth * 0.5), (int)(titleBarHeight * 4.5) + padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Information_UI_Device_Info));
			tempText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			
			// This box is three text lines tall and right-aligned, starting at padding * 7 and 70%
			// of the width wide.
			tempText = addTextView(getContext(), deviceContent, "", (int)(contentWidth * 0.7), textHeight * 3, padding * 7, (int)(titleBarHeight * 8) + padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Device_Connection_Status));
			tempText.setGravity(Gravity.RIGHT | Gravity.TOP);
			
			tempText = addTextView(getContext(), deviceContent, "", (int)(contentWidth * 0.7), textHeight * 2, padding * 8, (int)(titleBarHeight * 11.6) + padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.ServerList_Click_ZoomIn_QRCode));
			tempText.setGravity(Gravity.RIGHT | Gravity.TOP);
		}
	}
	
	 /**
	  * Shows the remote-configuration help page: one image with two labels, built on first visit
	  * and then only revealed and scrolled to the top.
	  */
	 public void showRemoteConfig()
	{
		currentScene = sceneRemoteConfig;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != menuLayout)
		{
			menuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.LiveView_Remote_Config));
		}
		
		int offsetY = padding;
		itemCount = 1;
		// The loop below runs once, matching the single id written into imageIds.
		slotCount = 8;
		
		if (null != remoteConfigScroll)
		{
			remoteConfigScroll.setVisibility(VISIBLE);
			remoteConfigScroll.scrollTo(0, 0);
		}
		else
		{
			remoteConfigScroll = new ScrollView(viewContext);
			remoteConfigScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			remoteConfigScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(remoteConfigScroll);
			remoteConfigContent = addLayout(viewContext, remoteConfigScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_remoteconfig1;
	
			// Scroll content
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), remoteConfigContent, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				offsetY += contentHeight + padding;
			}
			
			// Last line of title decration
			itemCount = 1;
			TextView lineView = addTextView(getContext(), remoteConfigContent, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			lineView.setTextSize(ScreenMetrics.textSize);
			lineView.setGravity(Gravity.CENTER);
			lineView.setBackgroundResource(0);
			
			TextView tempText;
			// Both labels overlay the single image, placed by titleBarHeight fractions from the
			// top of the content.
			tempText = addTextView(getContext(), remoteConfigContent, "", (int)(contentWidth * 0.5), textHeight, (int)(padding * 4.5), (int)(titleBarHeight * 1.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), remoteConfigContent, "", contentWidth / 2, textHeight * 2, contentWidth / 2 - padding * 2, (int)(titleBarHeight * 2.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Enter_Remote_Config));
			tempText.setGravity(Gravity.RIGHT | Gravity.TOP);
	
		}
	}
	
	 /**
	  * Shows the local-configuration help page: two stacked images with labels, built on first
	  * visit and then only revealed and scrolled to the top.
	  */
	 public void showLocalConfig()
	{
		currentScene = sceneLocalConfig;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != menuLayout)
		{
			menuLayout.setVisibility(INVISIBLE);
		}
	
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.No_Use_LocalCfg));
		}
		
		int offsetY = padding;
		itemCount = 2;
		// itemCount 2 makes the loop read imageIds[0] and imageIds[1].
		slotCount = 8;
		
		if (null != localConfigScroll)
		{
			localConfigScroll.setVisibility(VISIBLE);
			localConfigScroll.scrollTo(0, 0);
		}
		else
		{	
			localConfigScroll = new ScrollView(viewContext);
			localConfigScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			localConfigScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(localConfigScroll);
			localConfigContent = addLayout(viewContext, localConfigScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);
			
			imageIds[0] = R.drawable.help_localconfig1;
			imageIds[1] = R.drawable.help_localconfig2;
			imageIds[2] = R.drawable.help_localconfig3;
	
			// Scroll content
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), localConfigContent, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				offsetY += contentHeight + padding;
			}
			
			TextView tempText;
			// The tempText variable here first holds the bottom spacer, at offsetY - padding and
			// padding high, before being reused for labels.
			tempText = addTextView(getContext(), localConfigContent, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER);
			tempText.setBackgroundResource(0);
			
			// Labels for the first image use titleBarHeight fractions from the top of the content.
			tempText = addTextView(getContext(), localConfigContent, "", contentWidth / 2, textHeight, padding * 7, (int)(titleBarHeight * 0.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	
			tempText = addTextView(getContext(), localConfigContent, "", (int)(contentWidth * 0.75), textHeight * 3, padding, (int)(titleBarHeight * 4.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.LocalConfig_Notify_ConfigItem));
			tempText.setGravity(Gravity.TOP | Gravity.LEFT);
	
			tempText = addTextView(getContext(), localConfigContent, "", (int)(contentWidth * 0.75), textHeight, padding * 7, (int)(titleBarHeight * 7.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Popup_Selection_List));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			// contentHeight * 1 + padding * 2 is the top of the second image, which this group of
			// labels overlays.
			tempText = addTextView(getContext(), localConfigContent, "", contentWidth / 2, textHeight, padding, contentHeight * 1 + padding * 2 + (int)(titleBarHeight * 1.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), localConfigContent, "", (int)(contentWidth * 0.5), textHeight, contentWidth / 2 - padding * 7, contentHeight * 1 + padding * 2 + (int)(titleBarHeight * 0.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Man_Delete));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), localConfigContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding * 13, contentHeight * 1 + padding * 2 + (int)(titleBarHeight * 1.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Edit));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), localConfigContent, "", contentWidth / 2, textHeight, contentWidth / 2 - padding * 5, contentHeight * 1 + padding * 2 + (int)(titleBarHeight * 2.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Select_All));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), localConfigContent, "", (int)(contentWidth * 0.6), textHeight, contentWidth / 2 - padding * 9, contentHeight * 1 + padding * 2 + (int)(titleBarHeight * 4.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Man_Sel_Channel));
			tempText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	
			// This last label is full width at x 0 with centred text, 8.6 title heights into the
			// second image.
			tempText = addTextView(getContext(), localConfigContent, "", contentWidth, textHeight * 2, 0, contentHeight * 1 + padding * 2 + (int)(titleBarHeight * 8.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Edit_Fav_Group_View_Open_Fold_Status));
			tempText.setGravity(Gravity.CENTER);		
		}
	}
	
	 /**
	  * Shows the push-configuration help page: two stacked images with labels, built on first
	  * visit and then only revealed and scrolled to the top.
	  */
	 public void showPushConfig()
	{
		currentScene = scenePushConfig;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != menuLayout)
		{
			menuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.Help_Sence_PushCfg));
		}
		
		int offsetY = padding;
		itemCount = 2;
		slotCount = 8;
		
		if (null != pushConfigScroll)
		{
			pushConfigScroll.setVisibility(VISIBLE);
			pushConfigScroll.scrollTo(0, 0);
		}
		else
		{	
			pushConfigScroll = new ScrollView(viewContext);
			pushConfigScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			pushConfigScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(pushConfigScroll);
			pushConfigContent = addLayout(viewContext, pushConfigScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);
			
			// Both slots read by the two-pass loop are written here.
			imageIds[0] = R.drawable.help_push_config1;
			imageIds[1] = R.drawable.help_push_config2;
	
			// Scroll content
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), pushConfigContent, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				offsetY += contentHeight + padding;
			}
			
			TextView tempText;
			tempText = addTextView(getContext(), pushConfigContent, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER);
			tempText.setBackgroundResource(0);
			
			// Labels for the first image use titleBarHeight fractions from the top of the content.
			tempText = addTextView(getContext(), pushConfigContent, "", contentWidth / 2, textHeight, padding * 10, (int)(titleBarHeight * 0.5), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	
			tempText = addTextView(getContext(), pushConfigContent, "", (int)(contentWidth * 0.75), textHeight * 3, padding, (int)(titleBarHeight * 4.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Notify_Config_Dev_List_Online_State));
			tempText.setGravity(Gravity.TOP | Gravity.LEFT);
	
			tempText = addTextView(getContext(), pushConfigContent, "", (int)(contentWidth * 0.75), textHeight * 2, padding * 7, (int)(titleBarHeight * 1.3), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Notify_Config_Dev_List_Enter_Detailed_Config));
			tempText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			
			// contentHeight * 1 + padding * 2 is the top of the second image.
			tempText = addTextView(getContext(), pushConfigContent, "", contentWidth / 2, textHeight, padding, contentHeight * 1 + padding * 2 + (int)(titleBarHeight * 3.4), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Back_To_Previous));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			
			tempText = addTextView(getContext(), pushConfigContent, "", (int)(contentWidth * 0.5), textHeight * 2, contentWidth / 2 - padding * 5, contentHeight * 1 + padding * 2 + (int)(titleBarHeight * 1.2), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Notify_Config_Detailed_Config_Save));
			tempText.setGravity(Gravity.RIGHT | Gravity.TOP);
		}
	}
	
	 /**
	  * Shows the message help page: one image with labels, built on first visit and then only
	  * revealed and scrolled to the top.
	  */
	 public void showMessage()
	{
		currentScene = sceneMessage;
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(INVISIBLE);
		}
		
		if (null != menuLayout)
		{
			menuLayout.setVisibility(INVISIBLE);
		}
		
		hideAllScrollViews();
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.Help_Sence_Msg));
		}
		
		int offsetY = padding;
		itemCount = 1;
		slotCount = 8;
		
		if (null != messageScroll)
		{
			messageScroll.setVisibility(VISIBLE);
			messageScroll.scrollTo(0, 0);
		}
		else
		{	
			messageScroll = new ScrollView(viewContext);
			messageScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(contentWidth, contentHeight - titleBarHeight, 0, titleBarHeight));
			messageScroll.setHorizontalFadingEdgeEnabled(false);
	
			contentLayout.addView(messageScroll);
			messageContent = addLayout(viewContext, messageScroll, contentWidth, contentHeight - titleBarHeight, 0, 0);
			
			// The single slot read by the loop is written just before it.
			imageIds[0] = R.drawable.help_push_message1;
	
			// Scroll content
			for (int contentIndex = 0; contentIndex < itemCount; ++contentIndex)
			{
				// Main view
				TextView mainView = addTextView(getContext(), messageContent, "", contentWidth - padding, contentHeight, padding / 2, offsetY, 1);
				mainView.setTextSize(ScreenMetrics.textSize);
				mainView.setGravity(Gravity.CENTER);
				setBackgroundFromResource(imageIds[contentIndex], mainView);
				offsetY += contentHeight + padding;
			}
			
			TextView tempText;
			tempText = addTextView(getContext(), messageContent, "", contentWidth - padding, padding, padding / 2, offsetY - padding, 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setGravity(Gravity.CENTER);
			tempText.setBackgroundResource(0);
			
			// All five labels overlay the single image, placed by titleBarHeight fractions from
			// the top of the content.
			tempText = addTextView(getContext(), messageContent, "", contentWidth / 2, textHeight, padding * 10, (int)(titleBarHeight * 0.6), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Help_Live_Return_To_Live));
			tempText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	
			tempText = addTextView(getContext(), messageContent, "", (int)(contentWidth * 0.75), textHeight * 3, padding * 3, (int)(titleBarHeight * 3.9), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Notify_Msg_Delete_Single_Msg));
			tempText.setGravity(Gravity.TOP | Gravity.RIGHT);
	
			tempText = addTextView(getContext(), messageContent, "", contentWidth - padding * 2, textHeight * 2, padding, (int)(titleBarHeight * 7.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Notify_Msg_Click_Check_Detailed_Msg));
			tempText.setGravity(Gravity.TOP | Gravity.RIGHT);
			
			tempText = addTextView(getContext(), messageContent, "", (int)(contentWidth * 0.75), textHeight * 2, padding * 5, (int)(titleBarHeight * 8.8), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Notify_Msg_Delete_All_Msg));
			tempText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			
			// Starting at 30% of the width and 60% wide, this box ends at 90% of contentWidth,
			// with text aligned to its bottom right.
			tempText = addTextView(getContext(), messageContent, "", (int)(contentWidth * 0.6), textHeight * 2, (int)(contentWidth * 0.3), (int)(titleBarHeight * 10.0), 1);
			tempText.setTextSize(ScreenMetrics.textSize);
			tempText.setText(getResources().getString(R.string.Notify_Msg_Sign_All_Msg_Readed));
			tempText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		}
	}
	
	 /**
	  * Steps back one level according to currentScene. From home it plays an exit animation and
	  * hands over to the controller. From the overlay it detaches the overlay and then resets to
	  * the menu. From the four file pages it returns to the file submenu. From any other page, and
	  * from the file submenu itself, it resets to the topic menu.
	  */
	 public void goBack()
	{
		// Back presses and return taps do nothing while mainController.canOperate is false.
		// The home branch below clears that flag for the whole exit animation, so repeated taps
		// cannot start a second animation or a second page switch.
		if (false == mainController.canOperate)
		{
			return;
		}
		
		// This branch returns, so none of the menu reset below runs while the exit animation
		// plays.
		if (sceneHome == currentScene)
		{
			// The animation runs on this whole view, and its listener chains the page switch to
			// the animation's end.
			Animation backAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out_for_view);

			backAnimation.setAnimationListener(new Animation.AnimationListener() 
			{	
				@Override
				public void onAnimationStart(Animation animation) 
				{
					// Clearing the flag at the start, rather than when the animation is created,
					// ties the blocked period to the animation actually running.
					mainController.canOperate = false;
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) 
				{

				}
	
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// The Handler is created on the thread running the animation callback, and
					// posting defers showView to a later pass of that thread's message loop
					// instead of running it inside onAnimationEnd.
					Handler handler = new Handler();
					handler.post(new Runnable() 
					{
						public void run() 
						{
							// The controller is checked before use, so a missing controller skips
							// both the switch and the re-enable.
							if (null != mainController)
							{
								mainController.showView("", 2);
								// Switching is re-enabled only after showView returns. Without
								// this line, every later goBack would return at the guard at the
								// top.
								mainController.canOperate = true;
							}	
						}
					});
				}
			});
			
			// Started on this view itself; the return after it keeps the later branches from
			// running.
			startAnimation(backAnimation);
			return;
		}
		else if (sceneOverlay == currentScene)
		{
			// The overlay is emptied and then removed from the root, and the field is nulled, so a
			// later overlay must be built and added again. This branch has no return, so it
			// continues into the menu reset below.
			overlayLayout.removeAllViews();
			contentLayout.removeView(overlayLayout);
			overlayLayout = null;
		}
		else if ((sceneVideoEdit == currentScene) || (scenePictureEdit == currentScene)
				|| (scenePlaybackLocal == currentScene) || (sceneFileList == currentScene))
		{		
			// The four file pages share one parent, so going back shows the file submenu and
			// leaves the main menu hidden.
			currentScene = sceneFileMgr;
			
			hideAllScrollViews();
	
			if (null != fileMenuLayout)
			{
				fileMenuLayout.setVisibility(VISIBLE);
			}
			
			if (null != titleText)
			{
				titleText.setText(getResources().getString(R.string.LiveView_File_Manager));
			}
			
			return;
		}
		
		// This reset is reached from the top-level topic pages, the file submenu and the overlay,
		// and puts currentScene back to home so the next back press plays the exit animation.
		currentScene = sceneHome;
		
		hideAllScrollViews();
		
		if (null != mainLayout)
		{
			mainLayout.setVisibility(VISIBLE);
		}
		
		if (null != fileMenuLayout)
		{
			// Hiding the file submenu covers the case of backing out of it, since it is not one of
			// the scroll pages handled by hideAllScrollViews.
			fileMenuLayout.setVisibility(INVISIBLE);
		}
		
		if (null != menuLayout)
		{
			menuLayout.setVisibility(VISIBLE);
		}
		
		if (null != titleText)
		{
			titleText.setText(getResources().getString(R.string.Help_Sence_Title));
		}
	}
	
	@Override
	 public void onHide()
	{
		super.onHide();
	}
	
	/**
	 * The system back key follows the same path as the title-bar return button, including the
	 * canOperate guard.
	 */
	@Override
	public void onBackPressed()
	{
		goBack();
	}
	
}
