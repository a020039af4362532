/*
 * Runs the first-launch guide and the hand-off from it to the device list or to adding a device.
 * checkFirstRun reads a preference flag kept per app version, then either builds three swipeable
 * guide pages with page dots or marks the guide as seen and asks the view listener for the camera
 * list. The last guide page leads, through the privacy agreement when it has not been accepted
 * yet, to restoreBackup. restoreBackup loads devices, may import a backup file found on shared
 * storage, and otherwise opens a login page for adding a device. QR scan results arrive through
 * onScanFinished and parseServerInfo, which fill the login fields. A handler on the UI side does
 * teardown and list refreshes, and most player and device listener callbacks here are empty.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;
import com.beldevo.other.HomeWatcherReceiver;
import com.beldevo.skin.DropView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Both listener interfaces are implemented, but their callbacks near the end of the class do
 * nothing or return fixed values. The working paths are the guide pages, the backup restore and
 * the QR parsing.
 */
public class GuideView extends BaseView implements ProgressListener, PlaybackListener.PlayerEventListener {

	private NotificationManager notificationManager;
	private DropView dropView;
	private ArrayList<OptionItem> channels;
	private LoginLayout loginLayout;
	private PrivacyLayout privacyLayout;
	private DataHolder guidePager;
	private int dotSize;
	private int topMargin;
	final int gapLarge = 30;
	final int gapSmall = 10;
	private AbsoluteLayout rootLayout = null;
	private ImageView[] dots = null;
	private ImageView[] dotsAlt = null;
	private AbsoluteLayout guideLayout = null;
	private AbsoluteLayout extraLayout = null;
	/**
	 * serverAddress, serverName, userName and serverVersion are written only by parseServerInfo.
	 * After a tagged QR code is parsed, serverAddress carries a ":port" suffix and has been passed
	 * through normalizeAddress.
	 */
	private String serverAddress = "";
	private String serverName = "";
	private String userName = "";
	private int serverVersion = 0;
	private AbsoluteLayout loginContainer = null;
	private EditText serverNameField = null;
	private EditText userNameField = null;
	private EditText passwordField = null;
	public TextView titleView = null;
	public TextView hintView = null;
	private AbsoluteLayout mainContainer = null;
	private StatusMonitor statusMonitor = null;
	public boolean guideFinished = false;
	private HomeWatcherReceiver homeWatcher = null;
	private IntentFilter homeFilter = null;
	private GestureLockView settingsHelper = null;
	private QrCodeView updateView = null;
	private Context context = null;
	private ArrayList<DeviceInfo> deviceList = null;
	private String pendingSn = "";
	private String pendingUser = "";
	private String pendingIp = "";
	private int pendingPort = 0;
	private int pendingVersion = 0;
	
	@SuppressLint({ "ShowToast", "HandlerLeak" })
	Handler uiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
        	switch(msg.what)
        	{
        	case 1:
        		if(updateView != null)
        		{
        			updateView.release();
        			updateView.setVisibility(INVISIBLE);
        			updateView.removeAllViews();
        			// The view is detached from rootLayout before the field is nulled, so that no
        			// orphaned child stays in the layout.
        			rootLayout.removeView(updateView);
        			updateView = null;
        		}
        		if(dropView != null){//释放popw
        			dropView.dismissPopup();
        		}
        		break;
        	case 2:
        		if(loginContainer != null){
        			loginContainer.setVisibility(INVISIBLE);
        		}
        		break;
        	case 3:
        		if(dropView != null){
        			dropView.refreshItems(channels);
        		}
        		break;
        	}
        }
    };
	
    /**
     * loadBackupList rebuilds this list on each restoreBackup. showBackupChooser replaces its
     * contents with a single legacy entry before it builds the dialog.
     */
    private ArrayList<BackupFile> backupFiles = new ArrayList<GuideView.BackupFile>();
    
    /**
     * Each row holds {display name, file path}. loadBackupList keeps the rows whose file exists,
     * and restoreBackup compares column 0 with ScreenMetrics.appName.
     */
    String[][] backupSources = new String[][]{
	    {"Transcendent", ScreenMetrics.storagePath + "/Transcendent/Transcendent_backup.txt"}, 
	    {"Grizzly VideoPhone", ScreenMetrics.storagePath + "/SuperCamData/Grizzly_backup.txt"},
	    {"EZLIVE", ScreenMetrics.storagePath + "/SuperCamData/EZLIVE_backup.txt"},
	    {"BroView", ScreenMetrics.storagePath + "/SuperCamData/BroView_backup.txt"},
	    {"RXC Viewer", ScreenMetrics.storagePath + "/RXC Viewer/backup.txt"},
	    {"Eclipse Live", ScreenMetrics.storagePath + "/Eclipse Live/backup.txt"},
	    {"HMS", ScreenMetrics.storagePath + "/HMS/backup.txt"}
    };
    
    /**
     * Each row holds {app name, label shown in the chooser, file path}. Only the row whose column
     * 0 equals ScreenMetrics.appName is used.
     */
    String[][] legacyBackups = new String[][]{
	    {"SuperLivePlus", "SuperLivePro",  ScreenMetrics.storagePath + "/SuperCamData/SuperLivePro_backup.txt"},
	    {"SmartEyesplus", "慧眼",  ScreenMetrics.storagePath + "/Insight/Insight_backup.txt"}
    };
    

    class BackupFile
    {
    	public String name;
    	
    	public String path;
    }
    
    /**
     * dialogWidth, dialogHeight, itemHeight and itemPadding are computed in showBackupChooser and
     * then read by BackupAdapter.getView for every row. They must therefore be set before the
     * adapter builds any row.
     */
    private int dialogWidth = 0;
    
    private int dialogHeight = 0;
    
    private int itemHeight = 0;
    
    private int itemPadding = 0;
    
    /**
     * The dialog is kept in a field so that the list's item click can dismiss it before the import
     * runs.
     */
    private AlertDialog backupDialog = null;
    
    private int guideIconSize;
	/**
	 * Constructor
	 * 
	 * @param activity
	 * @param context
	 */
	public GuideView(MainViewActivity activity , Context context)
	{
		// rootLayout fills the screen but is attached only when checkFirstRun decides to show the
		// guide. guideIconSize scales rowHeight from a 1136-pixel design height, so a rowHeight of
		// 100 on a 2272-pixel screen gives 200.
		super(context , activity);
		this.context = context;
		this.rootLayout = new AbsoluteLayout(this.context);
		this.rootLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
        this.guideIconSize = Dimens.rowHeight*ScreenMetrics.screenHeight/1136;
        // The device list is read once here, at construction time.
        this.deviceList = ScreenMetrics.deviceManager.getDeviceList();
	}
	
	/**
	 * The flag key includes the version name, so the guide appears again after each version
	 * change. A stored value of "" (also the default) means the guide has not been seen, and
	 * "false" means it has. Any other value takes neither branch.
	 */
	public void checkFirstRun()
	{		
		SharedPreferences versionPreferences = context.getSharedPreferences(getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix, 0);
		String firstRun = versionPreferences.getString("FirstEnterApp" + getVersionName(), "");
		versionPreferences.getInt("FirstEnterApp_No_Device" + getVersionName(), -1);
		ScreenMetrics.deviceManager.getDeviceCount();
		// A non-blank old-version record is migrated before the guide-or-list decision. The
		// listener is told about it only after that decision, at the end of this method.
		String oldVersion = ScreenMetrics.deviceManager.getOldVersionInfo();
		if(oldVersion != null && !oldVersion.trim().equals(""))
		{
			ScreenMetrics.oldVersionFound = true;
			ScreenMetrics.deviceManager.migrateOldVersion();
		}
		if(firstRun.equals("") && !ScreenMetrics.skipGuide)//第一次启动
		{//显示引导页
			// Only this branch attaches rootLayout, which buildGuidePages and showPrivacyAgreement
			// then add their children to.
			addView(rootLayout);
			buildGuidePages();
		}
		else if(firstRun.equals("false") || ScreenMetrics.skipGuide)//引导过了
		{
			markFirstEnter(1);
			//加载相机列表
			if(viewListener != null)
			{
				viewListener.showView("", 3);
			}
		}
		if(ScreenMetrics.oldVersionFound && viewListener != null) 
		{
			viewListener.onOldVersionFound();
		}
	}
	
	/**
	 * Writing "false" makes the next checkFirstRun skip the guide. noDevice is 1 on the skip,
	 * restore and device-changed paths and 0 from showMainView. commit writes synchronously before
	 * returning.
	 */
	public void markFirstEnter(int noDevice)
	{
		SharedPreferences versionPreferences = context.getSharedPreferences(getResources().getString(R.string.app_name) + ScreenMetrics.prefsSuffix, 0);
		SharedPreferences.Editor versionEditor = versionPreferences.edit();
		versionEditor.putString("FirstEnterApp" + getVersionName(), "false");
		versionEditor.putInt("FirstEnterApp_No_Device" + getVersionName(), noDevice);
		versionEditor.commit();
	}
	
	/**
	 * On NameNotFoundException this returns "", so the preference keys become the bare prefixes.
	 */
	private String getVersionName()
    {
        String info = "";

        try
        {
        	info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return info;
    }

	/**
	 * Sizes come from a 640 by 1136 design: x values are scaled by screenWidth/640 and y values by
	 * screenHeight/1136. For example, topMargin is 10 on a screen 1136 pixels high and 20 on one
	 * 2272 pixels high.
	 */
	void buildGuidePages()
	{
	    this.topMargin = ScreenMetrics.screenHeight*10/1136;
	    this.dotSize = Dimens.dotRadius*2*ScreenMetrics.screenHeight/1136;
		
		this.guideLayout = new AbsoluteLayout(this.context);
		this.guideLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		this.rootLayout.addView(this.guideLayout);
		
		this.guidePager = new DataHolder(this.context);
		this.guidePager.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		this.guideLayout.addView(this.guidePager);
		
		int iconGap = ScreenMetrics.screenWidth*120/640;
		int iconSize = Dimens.labelHeight*ScreenMetrics.screenHeight/1136;
		int width = ScreenMetrics.screenWidth/3;
		int top = Dimens.topOffset*ScreenMetrics.screenHeight/1136;
		int height = ScreenMetrics.screenHeight;
		// height equals screenHeight, so guideTop reduces to topMargin/4. With integer division,
		// that is 10/4 = 2.
		int guideTop = (ScreenMetrics.screenHeight - height)/2 + this.topMargin/4;
		int gap = ScreenMetrics.screenHeight*30/1136;
		int bottom = Dimens.bottomOffset*2*ScreenMetrics.screenHeight/1136;
		// Two buttons each take a third of the width, and the last third is split into four gaps.
		// On a 720-pixel screen, width is 240 and gapV is (720-480)/4 = 60.
		int gapV = (ScreenMetrics.screenWidth - width*2)/4;
		
		// Eight title and tip pairs are loaded, but the page loop runs only over imagesId, so only
		// rows 0 to 2 are shown.
		String[][] strings = new String[8][2];
		strings[0][0] = getResources().getString(R.string.Fish_Eye_Name);
		strings[0][1] = getResources().getString(R.string.Wizard_Fish_Eye_Model_Type);
		strings[1][0] = getResources().getString(R.string.Help_File_Manager_Thumbnails);
		strings[1][1] = getResources().getString(R.string.Wizard_Remote_Playback_Thumbnail);
		strings[2][0] = getResources().getString(R.string.RemoteConfig_Lens_Adjustment);
		strings[2][1] = getResources().getString(R.string.Wizard_Len_Adjustment);
        strings[3][0] = getResources().getString(R.string.Guide_Page_Share_With_Email);
        strings[3][1] = getResources().getString(R.string.Guide_Page_Share_With_Email_Tip);
        strings[4][0] = getResources().getString(R.string.Guide_Share);
        strings[4][1] = getResources().getString(R.string.Guide_Share_Tip);
        strings[5][0] = getResources().getString(R.string.Guide_Land_Screen);
        strings[5][1] = getResources().getString(R.string.Guide_Land_Screen_Tip);
        strings[6][0] = getResources().getString(R.string.Guide_Time);
        strings[6][1] = getResources().getString(R.string.Guide_Time_Tip);
        strings[7][0] = getResources().getString(R.string.Guide_Gesture);
        strings[7][1] = getResources().getString(R.string.Guide_Gesture_Tip);
		
		int[] imagesId = new int[]{
			R.drawable.study_1, R.drawable.study_2, R.drawable.study_3
	    };
		
		BaseView[] guideViews = new BaseView[imagesId.length];
		
		for(int i=0; i<guideViews.length; i++)
		{
			guideViews[i] = new BaseView(this.context);
			guideViews[i].setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
			
			// A full-screen text view with no text carries each page's background image.
			addTextView(this.context, guideViews[i], "", 
					ScreenMetrics.screenWidth, height, 0, guideTop, 1)
				.setBackgroundResource(imagesId[i]);
				
				addTextView(this.context, guideViews[i], strings[i][0], 
	    				getResources().getColor(R.color.white), 
	    				ScreenMetrics.largeTextSize, 17, ScreenMetrics.screenWidth, iconSize*7/4, 0, bottom,
	    				1);
	    		
	    		addTextView(this.context, guideViews[i], strings[i][1], 
	    				getResources().getColor(R.color.white), 
	    				ScreenMetrics.textSizeSmall, 17, ScreenMetrics.screenWidth, iconSize*3/2, 0, bottom+iconSize*7/4,
	    				1);	
	    		
	    		// The last page gets the two action buttons, and every earlier page gets a Skip
	    		// link instead.
	    		if(i==2)
	    		{//加载相机
	    			// Using the 720-pixel example, this button spans x 60 to 300 and the next one
	    			// spans 420 to 660. That leaves equal 60-pixel outer margins and a 120-pixel
	    			// gap between them.
	    			Button loadButton = addButton(getContext(), guideViews[i], 
	    					getResources().getString(R.string.No_Use_LocalCfg), width,
	    					top+gapV/4, gapV ,  height-top-iconSize-bottom,
	    					1);
	    			loadButton.setTextSize(ScreenMetrics.textSizeMedium);
	    			loadButton.setTextColor(getResources().getColor(R.color.white));
	    			loadButton.setGravity(Gravity.CENTER);
	    			loadButton.setBackgroundResource(R.drawable.background_whitecolorbox_click);
	    			loadButton.setOnClickListener(new View.OnClickListener()
					{	
						@Override
						public void onClick(View v) 
						{
							if(viewListener != null )
							{
								viewListener.skipLocalConfig(true);
							}
						}
					});
	    			
	    			Button searchButton = addButton(getContext(), guideViews[i], 
	    					getResources().getString(R.string.Guide_Start_Experience), width,
	    					top+gapV/4, width +gapV*3, height-top-iconSize-bottom,
	    					1);
	    			searchButton.setTextSize(ScreenMetrics.textSizeMedium);
	    			searchButton.setTextColor(getResources().getColor(R.color.white));
	    			searchButton.setGravity(Gravity.CENTER);
	    			searchButton.setBackgroundResource(R.drawable.background_whitecolorbox_click);
	    			searchButton.setOnClickListener(new View.OnClickListener()
					{	
						@Override
						public void onClick(View v) 
						{
							// If the privacy agreement was already accepted, the restore starts at
							// once. Otherwise the agreement is shown first, and its result
							// callback starts the restore.
							if(ScreenMetrics.privacyAgreement) 
							{
								restoreBackup();
							}
							else 
							{
								showPrivacyAgreement();
							}
						}
					});
	    		}
	    		else 
	    		{
	    			TextView skipView = addTextView(getContext(), guideViews[i], 
	    					getResources().getString(R.string.Guide_Skip), width, top,
	    					ScreenMetrics.screenWidth - width - bottom/3, bottom/3,
	    					1);
	    			skipView.setGravity(Gravity.TOP | Gravity.RIGHT);
	    			skipView.setTextSize(ScreenMetrics.textSizeMedium);
	    			skipView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							// Skip jumps straight to the last page, index 2, without animation.
							goToPage(2);
						}
					});
				}
		}

		this.guidePager.setPages(guideViews);
		
		// Dot sizes scale with width here, not height. totalWidth covers three dots and two gaps,
		// and guideLeft centres that row; dotTop places the dots at the bottom edge of the screen.
		int smallDotSize = Dimens.dotRadius*2*ScreenMetrics.screenWidth/640;
		int totalWidth = smallDotSize*3 + gapV*2;
		int guideLeft = (ScreenMetrics.screenWidth - totalWidth)/2;
		int dotTop = ScreenMetrics.screenHeight - this.dotSize/2 - smallDotSize/2;
		
		this.dots  = new ImageView[3];
		for(int i=0; i<this.dots.length; i++)
		{
			this.dots[i] = new ImageView(this.context);
			this.dots[i].setLayoutParams(new AbsoluteLayout.LayoutParams(smallDotSize, smallDotSize, guideLeft + i*(smallDotSize + gapV), dotTop));
			this.dots[i].setBackgroundResource(R.drawable.background_info_listview);
			// Own drawable state per dot, so highlightDot's alpha changes only this dot.
			this.dots[i].getBackground().mutate();
			this.guideLayout.addView(this.dots[i]);
		}
		// Each page change re-highlights the matching dot. The call below sets page 0 before any
		// swipe happens.
		this.guidePager.setOnPageChangeListener(new DataHolder.OnPageChangeListener() {
			@Override
			public void onPageSelected(int idx) {
				highlightDot(idx);
			}
		});
		highlightDot(0);
	}
	
	/**
	 * The agreement layout covers the whole root layout. Its result callback runs restoreBackup
	 * whatever value agree holds.
	 */
	public void showPrivacyAgreement() 
	{
		privacyLayout = new PrivacyLayout(this.context, viewListener);
		rootLayout.addView(privacyLayout, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		privacyLayout.showAgreement(false, true, false);
		privacyLayout.setOnPrivacyAgreementListener(new PrivacyLayout.PrivacyListener() {
				@Override
				public void onResult(boolean agree) 
				{
					restoreBackup();
				}
			});
	}

	
	/**
	 * The selected dot is drawn fully opaque (alpha 255) and the others dimmed (alpha 100). An idx
	 * outside 0 to 2 leaves all three dimmed.
	 */
	public void highlightDot(int idx)
	{
		for(int i=0; i<this.dots.length; i++)
		{
			if(i == idx)
			{
				this.dots[i].getBackground().setAlpha(255);
			}
			else
			{
				this.dots[i].getBackground().setAlpha(100);
			}
			this.dots[i].invalidate();
		}
	}
	
	/**
	 * This does nothing until buildGuidePages has created the pager.
	 */
	public void goToPage(int idx)
	{
		if(this.guidePager != null)
		{
			this.guidePager.setCurrentItem(idx, false);
		}
	}
	
	/**
	 * Reads the sn, user, ip, port and ver tags through extractTagValue. A missing or non-numeric
	 * port becomes 80, so an ip tag of "cam" with no port gives "cam:80" before normalizeAddress.
	 * A missing or bad ver gives 0.
	 */
	void parseServerInfo(String code)
	{		
		this.serverName = ScreenMetrics.deviceManager.extractTagValue(code, "<sn>", "</sn>");
		
		if(!this.serverName.equals(""))
		{
			this.userName = ScreenMetrics.deviceManager.extractTagValue(code, "<user>", "</user>");
			this.serverAddress = ScreenMetrics.deviceManager.extractTagValue(code, "<ip>", "</ip>");
			String temp = ScreenMetrics.deviceManager.extractTagValue(code, "<port>", "</port>");
			int port = 80;
			if(!temp.equals(""))
			{
				try
				{
					port = Integer.parseInt(temp);
				}
				catch(NumberFormatException e)
				{
					port = 80;
				}
			}
			this.serverAddress += (":" + port);
			this.serverAddress = ScreenMetrics.deviceManager.normalizeAddress(this.serverAddress);
			
			temp = ScreenMetrics.deviceManager.extractTagValue(code, "<ver>", "</ver>");
			try
			{
				this.serverVersion = Integer.parseInt(temp);
			}
			catch(NumberFormatException e)
			{
				this.serverVersion = 0;
			}
		}
		else
		{
			if(ScreenMetrics.qrCodeResult.toUpperCase().startsWith("HTTP://") )
			{
				if(toastUtil != null)
				{
					toastUtil.showPromptWithOk(ScreenMetrics.qrCodeResult, getResources().getString(R.string.QRcode_URL_Goto),0);
				}
				return;
			}
			
			// The whole scanned text is taken as the serial with user "admin"; this reads
			// ScreenMetrics.qrCodeResult rather than code, which the shown caller passes unchanged.
			this.serverName = ScreenMetrics.qrCodeResult;
			this.userName = "admin";
			this.serverAddress = "";
			this.serverVersion = 0;
		}

		// In the tagged case, a code that has no user tag ends here as invalid. In the untagged
		// case, only an empty scan result can fail this check.
		if(this.serverName.equals("") || this.userName.equals(""))
		{
			if(toastUtil != null)
			{
				toastUtil.showMessage(getResources().getString(R.string.QRCode_Invalid));
			}
			return;
		}
		else
		{
			// Each widget is filled only if it exists, and the password is always cleared so a
			// stale one is not reused.
			if(this.serverNameField != null) this.serverNameField.setText(this.serverName);
			if(this.dropView != null) this.dropView.setText(this.serverName);
			if(this.userNameField != null) this.userNameField.setText(this.userName);
			if(this.passwordField != null) this.passwordField.setText("");
		}
	}

	/**
	 * btnId 0 opens ScreenMetrics.qrCodeResult in a viewer with ACTION_VIEW. btnId 4 exits the
	 * app: notifications are cancelled, the update view and status monitor are stopped, and the
	 * session length is logged in milliseconds since loginTime before exitApp.
	 */
	@Override
	public void onStart(int btnId)
	{
		super.onStart(btnId);
		switch(btnId)
		{
		case 0:
		Intent intent = new Intent();   
        intent.setAction("android.intent.action.VIEW");   
        Uri content_url = Uri.parse(ScreenMetrics.qrCodeResult);   
        intent.setData(content_url);   
        context.startActivity(intent);
		break;

			case 4:
				notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
				notificationManager.cancelAll();
				if(this.updateView != null)
				{
					this.updateView.release();
				}
				if(this.statusMonitor != null)
				{
					this.statusMonitor.stop();
				}

				SimpleDateFormat myFmt =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
				long now = System.currentTimeMillis();
				Logger.info("informations-->ExitApp from GuideView time:" + (now-ScreenMetrics.loginTime) + ";LoginApp:" + Formatter.parse(myFmt.format(new Date(ScreenMetrics.loginTime))));
				ScreenMetrics.deviceManager.exitApp();
				break;
			default:
				break;
		}
	}
	/**
	 * Each call adds a new LoginLayout directly to this view, not to rootLayout. Its return button
	 * calls BaseView's onBackPressed, which skips this class's override; that override would
	 * otherwise hand the press back to the login layout while it is visible.
	 */
	void showLoginPage() 
	{
		loginLayout = new LoginLayout(getContext(), viewListener, false, 2);
		addView(loginLayout,new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
		loginLayout.initLayout(false);
		loginLayout.setLoginLayoutInterface(new LoginLayoutListener() {
			
			@Override
			public void onDevicesChanged() {
				markFirstEnter(1);
			}
		});
		loginLayout.setOnClickReturnListener(new ReturnClickListener() {
			@Override
			public void onReturnClick(View v) 
			{
				 GuideView.super.onBackPressed();
			}
			
		});
	}
	
	/**
	 * The flag is written with noDevice 0 first, and then the login page is either created or
	 * brought back to the front.
	 */
	public void showMainView()
	{
		markFirstEnter(0);
		if(this.loginContainer == null)
		{
			showLoginPage();
		}
		else 
		{
			this.loginContainer.setVisibility(VISIBLE);
			this.loginContainer.bringToFront();
		}
	}
	
	/**
	 * This only hides mainContainer, and it does nothing while that field is null.
	 */
	@Override
	public void hideMainContainer()
	{
		if(this.mainContainer != null)
		{
			this.mainContainer.setVisibility(INVISIBLE);
		}
	}
	
	/**
	 * A code of 0 reports an invalid QR code, and a code of 1 parses a non-empty result. For any
	 * code, the update view is then detached and dropped.
	 */
	@Override
	public void onScanFinished(int code)
	{
		if(code == 0)
		{
			if(toastUtil != null)
			{
				toastUtil.showMessage(getResources().getString(R.string.QRCode_Invalid));
			}
		}
		else if(code == 1)
		{
			if(!ScreenMetrics.qrCodeResult.equals(""))
			{
				parseServerInfo(ScreenMetrics.qrCodeResult);
			}
		}
		
		if(this.updateView != null)
		{
			this.updateView.setVisibility(INVISIBLE);
			this.updateView.removeAllViews();
			this.rootLayout.removeView(this.updateView);
			this.updateView = null;
		}
	}
	
	/**
	 * The teardown is posted as message 1 rather than done inline, so it runs from the handler
	 * after this call returns.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(this.uiHandler != null)
		{
			this.uiHandler.sendEmptyMessage(1);
		}
	}
	
	@Override
	public void releaseResources()
	{
		if(this.updateView != null)
		{
			this.updateView.release();
		}
		if(this.statusMonitor != null)
		{
			this.statusMonitor.stop();
		}
	}
	
	
	/**
	 * Lists the backupSources files that exist on storage. When shared backups are disabled, the
	 * list is replaced with at most one entry with an empty name: the app's own file at
	 * storagePath/appName plus backupSuffix.
	 */
	public void loadBackupList()
	{
		backupFiles.clear();
		for(int i=0; i<backupSources.length; i++)
		{
			BackupFile file = new BackupFile();
			if(new File(backupSources[i][1]).exists())
			{
				file.name = backupSources[i][0];
				file.path = backupSources[i][1];
				backupFiles.add(file);
			}
		}

		if(!ScreenMetrics.sharedBackupEnabled)
		{
			backupFiles.clear();
			BackupFile file = new BackupFile();
			String tempFile = ScreenMetrics.storagePath + "/" + ScreenMetrics.appName + ScreenMetrics.backupSuffix;
			if(new File(tempFile).exists())
			{
				file.name = "";
				file.path = tempFile;
				backupFiles.add(file);
			}
		}
	}
	
	/**
	 * 从备份文件中恢复相机信息
	 */
	private void restoreBackup()
	{		
		// The order matters here. The backup list must be built before the device check, because
		// the import below reads backupFiles.
		loadBackupList();
		ScreenMetrics.deviceManager.loadDevices();
		markFirstEnter(1);
		// If devices already exist after loading, the method goes straight to the camera list, and
		// no backup is consulted.
		if(ScreenMetrics.deviceManager.getDeviceCount() > 0 )
		{
			if(viewListener != null)
			{
				viewListener.setDevicesLoaded(true);
				//加载相机列表
				viewListener.showView("", 3);
			}
		}
		else 
		{
			if(!ScreenMetrics.sharedBackupEnabled)
			{
				if(backupFiles.size() > 0)
				{
					// With shared backups disabled, backupFiles holds at most the app's own file,
					// so get(0) is that file. The loop only confirms that appName is one of the
					// known sources.
					for(int i=0; i<backupSources.length; i++)
					{
						
						if(backupSources[i][0].equals(ScreenMetrics.appName))
						{
							String path = backupFiles.get(0).path;
							ScreenMetrics.deviceManager.importBackup(path);
							ScreenMetrics.deviceManager.loadDevices();
							if(ScreenMetrics.deviceManager.getDeviceCount() == 0)
							{
								showMainView();	
							}
							else
							{
								if(viewListener != null)
								{
									viewListener.setDevicesLoaded(true);
									//加载相机列表
									viewListener.showView("", 3);
									
									// The app's own backup file is deleted only after its import
									// produced devices and the list was shown.
									if(path.equals(ScreenMetrics.storagePath + "/" + ScreenMetrics.appName + ScreenMetrics.backupSuffix))
									{
										new File(path).delete();
									}
								}
							}
							return;
						}
					}
					// An app not among backupSources has no backup to import: on to adding a device.
					showMainView();
				}
				else
				{
					showMainView();	
				}
			}
			else 
			{
				showBackupChooser();
			}
		}
			
	}
	
	/**
	 * With legacy backups enabled and appName matching a legacy row, that row's file is imported.
	 * A result of 0 or less goes to the login page; a positive result opens a one-entry chooser
	 * dialog. Every other path ends at showMainView.
	 */
	private void showBackupChooser()
	{
		if(ScreenMetrics.legacyBackupEnabled)
		{
			for(int i=0; i<legacyBackups.length; i++)
			{
				if(legacyBackups[i][0].equals(ScreenMetrics.appName))
				{
					if(ScreenMetrics.deviceManager.importBackup(legacyBackups[i][2]) <= 0)
					{
						showMainView();	
					}
					else 
					{
						backupFiles.clear();
						BackupFile file = new BackupFile();
						file.name = legacyBackups[i][1];
						file.path = legacyBackups[i][2];
						backupFiles.add(file);
						this.itemPadding = Dimens.sidePadding*ScreenMetrics.screenWidth/640;
						this.itemHeight = Dimens.rowHeight*ScreenMetrics.screenHeight/1136;
						// The dialog is this view's width less one padding on each side. Its
						// height is five rows plus one padding: a header row and a four-row list.
						dialogWidth = this.getLayoutParams().width - this.itemPadding * 2;
						dialogHeight = this.itemHeight*5+this.itemPadding*1;
						BaseView dialogView = new BaseView(getContext());
						dialogView.setLayoutParams(new AbsoluteLayout.LayoutParams(dialogWidth, dialogHeight, 0, 0));
						dialogView.setBackgroundResource(R.drawable.background_whitebox_fillet);
						
						TextView textView = addTextView(getContext(), dialogView, 
								getResources().getString(R.string.Guide_Extends_Tip), dialogWidth, this.itemHeight, 
								0, 0,
								1);
						textView.setTextColor(getResources().getColor(R.color.common_text));
						textView.setTextSize(ScreenMetrics.textSizeMedium);
						textView.setGravity(Gravity.CENTER);
						textView.setBackgroundResource(R.drawable.background_bluebox_fillet);
						
						// A one-pixel line drawn at the bottom of the header row separates it from
						// the list.
						addTextView(getContext(), dialogView, "", dialogWidth, 1, 0, this.itemHeight-1, 
								1)
						.setBackgroundColor(getResources().getColor(R.color.common_line));
						
						ListView gridView = addListView(getContext(), dialogView,
								dialogWidth, this.itemHeight*4, 0,
								this.itemHeight,
								1);
						gridView.setBackgroundColor(Color.TRANSPARENT);
						gridView.setCacheColorHint(Color.TRANSPARENT);
						gridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						gridView.setDivider(null);
						gridView.setSelector(R.drawable.info_listview_shape);
						gridView.setVerticalScrollBarEnabled(true);
						
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int idx, long id)
							{
								// The index is checked against backupFiles, not against the
								// adapter's own copy. The two match only while backupFiles is left
								// unchanged.
								if(idx <= backupFiles.size()-1 && idx >= 0)
								{
									backupDialog.dismiss();
									String path = backupFiles.get(idx).path;
									ScreenMetrics.deviceManager.importBackup(path);
									ScreenMetrics.deviceManager.loadDevices();
									if(ScreenMetrics.deviceManager.getDeviceCount() == 0)
									{
										showMainView();	
									}
									else 
									{
										if(viewListener != null)
										{
											viewListener.setDevicesLoaded(true);
											//加载相机列表
											viewListener.showView("", 3);
										}
									}
								}
							}
						});
						
						gridView.setAdapter(new BackupAdapter(getContext(), backupFiles));
						
						// The dialog is not cancelable, not even by touching outside it, so it
						// closes only through an item click. Its content and size are set after
						// show.
						backupDialog = new AlertDialog.Builder(getContext()).create();
						backupDialog.show();
						backupDialog.setCanceledOnTouchOutside(false);
						backupDialog.setCancelable(false);
						backupDialog.setContentView(dialogView);
						backupDialog.getWindow().setLayout(dialogWidth, dialogHeight);
					}
					return;
				}
			}
			showMainView();
		}
		else 
		{
			showMainView();
		}
	}

	/**
	 * The adapter copies the list it is given, so a later clear of backupFiles does not change the
	 * rows that are shown.
	 */
	class BackupAdapter extends BaseAdapter
	{
		private Context context = null; 
		
		private ArrayList<BackupFile> items = null;
		
		public BackupAdapter(Context context, List<BackupFile> list)
		{
			this.context = context;
			this.items = new ArrayList<GuideView.BackupFile>();
			this.items.addAll(list);
		}
		@Override
		public int getCount()
		{
			return this.items.size();
		}

		@Override
		public Object getItem(int idx)
		{
			return this.items.get(idx);
		}

		@Override
		public long getItemId(int idx)
		{
			return idx;
		}

		@Override
		@SuppressLint("NewApi") 
		public View getView(int idx, View convertView, ViewGroup parent)
		{
			BackupItemHolder holder = null;
			
			// Each row's views are built once and kept in a holder attached as a tag. Recycled
			// rows skip the construction and only get new text.
			if(convertView == null)
			{
				AbsoluteLayout itemLayout = new AbsoluteLayout(this.context);
				convertView = itemLayout;
				holder = new BackupItemHolder();
				
				holder.nameView = new TextView(this.context);
				holder.nameView.setTextSize(ScreenMetrics.textSizeMedium);
				holder.nameView.setTextColor(getResources().getColor(R.color.common_text));
				holder.nameView.setLayoutParams(new AbsoluteLayout.LayoutParams(dialogWidth - itemPadding*2, itemHeight, itemPadding, 0));
				holder.nameView.setGravity(Gravity.CENTER);
				itemLayout.addView(holder.nameView);
				
				holder.dividerView = new ImageView(this.context);
				holder.dividerView.setLayoutParams(new AbsoluteLayout.LayoutParams(dialogWidth - itemPadding*2, 1, itemPadding, itemHeight-1));
				holder.dividerView.setBackgroundColor(getResources().getColor(R.color.common_line));
				itemLayout.addView(holder.dividerView);
				
				convertView.setTag(holder);
			}
			
			// An index outside the list returns the row as it was, without new content.
			if((idx <= this.items.size()-1) && (idx >= 0))
			{
				holder = (BackupItemHolder)convertView.getTag();
				convertView.setId(idx);
				BackupFile backupFile = this.items.get(idx);
				holder.nameView.setText(backupFile.name);
				holder.dividerView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
		
		class BackupItemHolder
		{
			TextView nameView;
			ImageView dividerView;
		}
	}


	/**
	 * From here through onDevicesFound, the callbacks do nothing or return fixed values (-1, 0,
	 * false or null), because this view keeps no player or channel state.
	 */
	@Override
	public void onProgress(int id) {
		
	}

	@Override
	public void onChannelChanged(int id) {
		
	}

	@Override
	public int getSelectChannelPosition() {
		
		return -1;
	}
	@Override
	public void onDeviceLogin(String sn) {
		
	}

	@Override
	public ArrayList<DeviceInfo> getDevicesBySn(String sn) {
		
		return null;
	}


	@Override
	public void onPlayStarted() {
		
	}


	@Override
	public void onRecordChanged() {
		
	}

	@Override
	public int getChannelCount() {
		return 0;
	}

	@Override
	public void onPlayStopped() {
		
	}
	@Override
	public DeviceInfo getCurrentDevice() {
		return null;
	}

	@Override
	public void onLayoutChanged() {
		
	}

	@Override
	public void setChannelSelected(int channel, boolean selected) 
	{
		
	}
	@Override
	public void setRefreshEnabled(boolean flag)
	{
		
	}

	@Override
	public void onDeviceLogout(String sn) {
		
	}
	@Override
	public void onDeviceListChanged() {
		
	}
	
	@Override
	public int getChannelState(int deviceIndex, int channelIndex) {
		return 0;
	}

	@Override
	public void onDeviceChannelsChanged(String sn, int UID, int channelCount) {
		
	}

	@Override
	public boolean isChannelPlaying(int deviceIndex, int channelIndex) {
		return false;
	}

	@Override
	public void onSerialNumberChanged(String newAsciiSN, String oldOriginalSN) {

	}

	@Override
	public void onDeviceDeleted(String originalSN) {

	}

	@Override
	public void onDevicesFound(ArrayList<DeviceInfo> list, int port) {

	}

	/**
	 * While the login page is visible, back presses go to it. Otherwise they fall through to
	 * BaseView.
	 */
	@Override
	public void onBackPressed() 
	{
		if(null != this.loginLayout && this.loginLayout.getVisibility() == VISIBLE)
		{
			this.loginLayout.onBackPressed();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Activity results are passed on only while the login page is visible; otherwise they are
	 * dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(null != this.loginLayout && this.loginLayout.getVisibility() == VISIBLE)
		{
			this.loginLayout.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDeviceStateChanged(ServerClient client,
			DeviceInfo deviceInfo, int result) {
				// A null device is ignored. State changes go to the login page only while it is
				// visible and its getPreview returns true.
				if(deviceInfo == null) return;
				if(null != this.loginLayout && 
						this.loginLayout.getVisibility()==View.VISIBLE	&& this.loginLayout.getPreview()){
					this.loginLayout.onDeviceStateChanged(client,deviceInfo,result);
				}
	}
}
