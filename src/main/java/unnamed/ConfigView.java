/*
 * Shows a device's configuration menu and hosts the settings page chosen from it, standing between
 * that page and the device's ServerClient. setDeviceInfo copies the device's counts and client and
 * registers this view as the client's ChannelCallback. setupViews then builds a title bar and an
 * ItemAdapter list whose rows depend on deviceKind. A row click checks online state and rights,
 * and showItem replaces any open ConfigureView page, binds it to the device and slides it in.
 * Client callbacks go straight to the page or are posted to commandHandler and authHandler, while
 * the page sends its requests back through the forwarding methods here.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigView extends BaseView implements ActionListener, ChannelCallback {
   /**
    * One menu row. id is both the row view's id (getView sets it with setId) and the page id
    * passed to showItem when the row is clicked; iconRes is a drawable resource and label is the
    * shown text.
    */
   class ConfigItem {
      private int id = 0;
      private String label = "";
      private int iconRes = 0;
      
      public ConfigItem(int item_id, int item_icon, String item_text)
      {
         id = item_id;
         iconRes = item_icon;
         label = item_text;
      }
      int getId()
      {
         return id;
      }
      int getIconRes()
      {
         return iconRes;
      }
      String getLabel()
      {
         return label;
      }
   }
   /**
    * Builds the menu rows for the ListView from a fixed list of ConfigItem. It keeps the selected
    * row in selectedView and calls back into ConfigView (owner and the outer fields) to open
    * pages.
    */
   class ItemAdapter extends BaseAdapter
   {
      /**
       * The child views of one row, stored as the row's tag so a recycled row can be restyled
       * without rebuilding it.
       */
      class ItemHolder
      {
         TextView valueView;
         TextView labelView;
         ImageView arrowView;
         ImageView lineView;
      }
      private ArrayList<ConfigItem> items = null;
      private Context context = null;
      private View selectedView = null;
      
      private ConfigView owner = null;
      public ItemAdapter(Context ctx, ArrayList<ConfigItem> _items, ConfigView _owner)
      {
         context = ctx;
         items = _items;
        
         owner = _owner;
      }

      @Override
      public int getCount()
      {
          return items.size();
      }

      @Override
      public Object getItem(int position)
      {
          return items.get(position);
      }

      @Override
      public long getItemId(int position)
      {
          // The row position serves as the id here, not the ConfigItem id; the click handler reads
          // the ConfigItem id from the row view instead.
          return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         ItemHolder holder = null;
         View theView = null;
         // Rows are built only when the ListView offers no view to recycle. A recycled row keeps
         // the layout, id and children from when it was built and gets only the styling below.
         if(convertView ==null)
         {
            
            holder = new ItemHolder();
           
            // Width is the ListView's layout width (setupList passes the screen width when adding
            // it). Heights scale from a 1136-pixel reference height and gaps from a 640-pixel
            // reference width: a value of 100 on a 1920-pixel-high screen gives 100 * 1920 / 1136
            // = 169 after integer division.
            int itemWidth = parent.getLayoutParams().width;
            int itemHeight = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
            int itemGap = Dimens.margin * ScreenMetrics.screenWidth / 640;
            AbsoluteLayout bg = new AbsoluteLayout(context);
            bg.setLayoutParams(new ListView.LayoutParams(itemWidth, itemHeight));
            ConfigItem item = items.get(position);
            
            int labelSize = Dimens.itemIconSize * ScreenMetrics.screenHeight / 1136; 
            int arrowSize = Dimens.arrowSize * ScreenMetrics.screenWidth / 640;  
            // The row view carries the item id; the enabled check and the click handler below read
            // it back with getId.
            bg.setId(item.getId());
            // The icon is the background of an empty square text view, one gap in from the left
            // and centred vertically at (itemHeight - labelSize) / 2.
            holder.labelView = addTextView(context, bg, "", labelSize, labelSize, itemGap, (itemHeight - labelSize)/2, 1);
            holder.labelView.setBackgroundResource(item.getIconRes());
            
            // The label starts after the icon with a gap on each side, at x = 2 * itemGap +
            // labelSize, and fills the rest of the row height.
            holder.valueView = addTextView(context, bg, item.getLabel(), getContext().getResources().getColor(R.color.common_text), ScreenMetrics.textSize, Gravity.CENTER_VERTICAL|Gravity.LEFT, itemWidth - labelSize, itemHeight, itemGap * 2 + labelSize, 0, 1);
            // The arrow is right-aligned one gap from the right edge and centred vertically like
            // the icon.
            holder.arrowView = addImageView(context, bg, R.drawable.arrow_right, arrowSize, arrowSize, itemWidth - itemGap - arrowSize, (itemHeight - arrowSize)/2, 1);
            
            
            // A one-pixel divider along the bottom edge (y = itemHeight - 1) with no image; it
            // only becomes visible through the colour set below.
            holder.lineView = addImageView(context, bg, 0, itemWidth, 1, 0, itemHeight - 1, 1);
            
            theView = bg;
            
            theView.setTag(holder);
         }
         else
         {
            theView = convertView;
            holder = (ItemHolder) theView.getTag();
         }
         // Every row except the last gets the divider colour, so the list ends without a line.
         if(position < items.size() - 1)
         {
            holder.lineView.setBackgroundColor(getResources().getColor(R.color.common_line));
         }
         // Ids 100 and 101 are the kind-10 rows (stateIPCTime and stateIPCRecordV12). They are
         // drawn greyed, with the disabled arrow and no click listener, when the device has basic
         // configuration or recording turned off; every other row gets the enabled styling and a
         // listener.
         if((theView.getId() == 100 && !deviceInfo.basicConfigEnabled)|| (theView.getId() == 101 && !deviceInfo.recordEnabled))
         {
            holder.valueView.setTextColor(getResources().getColor(R.color.common_text_right));
           
            theView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
            holder.arrowView.setImageResource(R.drawable.arrow_right_disable);
         }
         else
         {
            holder.arrowView.setImageResource(R.drawable.arrow_right);
            holder.valueView.setTextColor(getResources().getColor(R.color.common_text));
           
            theView.setBackgroundResource(R.drawable.cfg_btn_click);
            // A click selects the row and stores its id in pendingItemId. The page opens only if a
            // client exists, the device is online, and either the user holds bit 0x100 of
            // userRights or the row is the user page; otherwise a toast says why.
            theView.setOnClickListener(new OnClickListener() {
               
               @Override
               public void onClick(View v)
               {
                  selectView(v);
                  if(selectedView != null)
                  {
                    pendingItemId = selectedView.getId();
                     if(serverClient != null && deviceInfo.online)
                     {
                        // only the user page is open without the configuration right
                        if(((deviceInfo.userRights & 0x100) == 256) || pendingItemId == stateUser)
                        {
                           // When not connected, only playback is stopped here; authHandler opens
                           // pendingItemId once onEnabledChanged reports true. When connected, the
                           // page opens at once.
                           if(!connected)
                              stopPlayback();
                           else
                           {
                              
                                 owner.showItem(selectedView.getId());
                           }
                        }
                        else
                        {
                           showToast(getContext(), getResources().getString(R.string.Configure_No_Authority));
                        }
                     }
                     else
                     {
                        showToast(getContext(), getResources().getString(R.string.No_Use_Device_Offline));
                     }
                  }
               }
            });
         }
         // The first row is selected whenever it is bound, so selectedView is set before any
         // click.
         if(position == 0)
         {
            selectView(theView);
         }
         return theView;
      }
      
      /**
       * Moves the selection to v. The previous row's background becomes transparent, replacing the
       * click drawable or list colour that getView gave it; selecting the same view again changes
       * nothing.
       */
      void selectView(View v)
      {
         if(selectedView == v)
            return;
         if(selectedView != null)
         {
            selectedView.setBackgroundColor(Color.TRANSPARENT);
         }
         selectedView = v;
      }
      
   }
   
   /**
    * Of these, only stateUser is read, in the row click check against pendingItemId; its value
    * matches stateIPCUser.
    */
   final int stateNone = 0;
   final int stateBasic = 1;
   final int stateLive = 2;
   final int stateRecord = 3;
   final int stateSchedule = 4;
   final int stateAlarm = 5;
   final int stateNetwork = 6;
   final int statePtz = 7;
   final int stateUser = 8;
   
  
   
   BaseView previousView = null;
   BaseView nextView = null;
   private AbsoluteLayout contentLayout = null;
   private TextView titleView = null;
   private BaseView contentView;
   private int titleHeight = 0;
   private int margin = 0;
   private int buttonSize = 0;
   private AbsoluteLayout rootLayout = null;
  
   /**
    * The open settings page, or null while the menu list shows. showItem, removeCurrentItem and
    * onClose replace or clear it, and each forward to the page below checks it for null first.
    */
   private ConfigureView currentPage = null;
   private ImageView returnButton = null;
   private ReturnClickListener returnListener = null;
   /**
    * Taken from the device in setDeviceInfo; each request method below drops its call when this is
    * null.
    */
   private ServerClient serverClient = null;
   private DeviceInfo deviceInfo = null;
   public int capsA = 0;
   public int capsB = 0;
   public int capsC = 0;
   public int capsD = 0;
   public int deviceTypeCode = 0;
   public boolean hasAudio = false;
   public long lastSeenTime = -1;
   public String deviceModel = null;
   public int deviceKind = 0;
   public int channelCount = 0;
   /**
    * The device's channels as the pages count them: its own (local, analog) channels, its IP
    * (digital) channels, and all of them as the stream items list them (channelTotal, which the
    * network page sets from its reply). The login reports no IP channels, so all are local.
    */
   public int localChannelCount = 0;
   /** The device's alarm inputs (sensors) and outputs, as its login reports them. */
   public int sensorCount = 0;
   public int alarmOutCount = 0;
   public int digitalChannelCount = 0;
   public int channelTotal = 0;
   /**
    * The channels whose audio the record page sets (item 0x305: the local ones first, then the
    * IP ones, remoteAudioCount of them). The login reports no audio inputs, so each channel has one.
    */
   public int audioChannelCount = 0;
   public int remoteAudioCount = 0;
   public int alarmCount = 0;
   private String firmwareVersion = "";
   private Context context = null;
  
   /**
    * Written by onEnabledChanged. While true, a row click opens its page at once, and returning or
    * closing restarts playback.
    */
   public boolean connected = false;
   /**
    * Id of the last clicked row, kept so authHandler can open it after the client reports it is
    * enabled. It starts at 0, which matches no case in showItem.
    */
   private int pendingItemId = 0;
   
   private LiveRemoteConfigView callback = null;

   public String deviceId = null;
   /**
    * The logged-in user's name, and his live rights: whether he may preview and the channels he
    * may (bit n-1 for channel n). The login reports no rights, so every channel is allowed.
    */
   public String userName = "";
   public boolean authorized = true;
   public long channelRights = -1L;

   public boolean supportsExtra = false;
   public boolean flagV = false;
   public boolean flagW = false;
   public boolean flagY = false;
   
   /**
    * Keeps the context and the callback that commandHandler refreshes on return, and puts the main
    * controller, if there is one, in page mode 1.
    */
   public ConfigView(MainViewActivity mainViewController, Context ctx, LiveRemoteConfigView _callback)
   {
      super(ctx, mainViewController);
      context = ctx;
      callback = _callback;
      if(mainController != null)
         mainController.setPageMode(1);
   }
   
   
   public ServerClient getServerClient()
   {
      return serverClient;
   }
   
   /**
    * Must run before setupViews, because setupList reads deviceKind, supportsExtra and
    * serverClient. A null dev leaves the copied fields and serverClient at their earlier values.
    * Registering this view as the channel callback makes the client deliver packets, frames and
    * status here; onDeviceStatus calls this again to redo it.
    */
   public void setDeviceInfo(DeviceInfo dev)
   {
      deviceInfo = dev;
      if(deviceInfo != null)
      {
         deviceId = deviceInfo.deviceId;
         userName = deviceInfo.userName;
         serverClient = deviceInfo.client;
         deviceKind = deviceInfo.serverType;
         channelCount = deviceInfo.channelCount;
         localChannelCount = channelCount;
         channelTotal = channelCount;
         audioChannelCount = channelCount;
         firmwareVersion = dev.firmwareVersion;
      }
      if(serverClient != null)
      {
         supportsExtra = serverClient.supportsExtra();
         sensorCount = serverClient.alarmInputCount();
         alarmOutCount = serverClient.alarmOutputCount();
         serverClient.setChannelCallback((ChannelCallback) this);
      }
   }
   
   /**
    * Sizes are scaled from the 640 x 1136 reference like the rows. The title bar and list are both
    * added to contentView, so contentView has to exist first.
    */
   public void setupViews()
   {
      margin = Dimens.margin * ScreenMetrics.screenWidth / 640;
      titleHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
      buttonSize = Dimens.backButtonSize * ScreenMetrics.screenHeight / 1136;
      contentView = new BaseView(context);
      contentView.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
      // The empty listener makes the full-screen content view clickable, so taps on blank areas
      // stop here.
      contentView.setOnClickListener(new OnClickListener() {
    	  
    	  @Override
    	  public void onClick(View v)
    	  {
    	     
    	  }
      });
      addView(contentView);
      
      contentView.setBackgroundColor(getResources().getColor(R.color.common_background));
     
      setupTitleBar();
      
      
      
      // setupList places the list under the title bar using titleHeight and margin from above.
      setupList();
   }
   
   void setupList()
   {
      // Direct-launch mode: a kind-10 device with a launch parameter skips the list and opens the
      // colour preset page at once.
      if(deviceKind == 10 && !TextUtils.isEmpty(ScreenMetrics.launchParam))
      {
         if(deviceKind == 10)
            showItem(stateIPCColorPreset);
      }
      else
      {
        // The list starts half a margin below the title bar and is as wide as the screen, which
        // getView takes as the row width.
        ListView listView = addListView(context, contentView, ScreenMetrics.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 0, titleHeight + margin / 2, 1);
         ArrayList<ConfigItem> items = new ArrayList<ConfigView.ConfigItem>();
         
         // Kind 6 gets seven or eight rows; the other listed kinds get fewer, and any other kind
         // gets an empty list.
         if(deviceKind == 6)
         {
            items.add(new ConfigItem(stateIPCBasic, R.drawable.cfg_basic, context.getString(R.string.Configure_UI_Item_Basic)));
            items.add(new ConfigItem(stateIPCLive, R.drawable.cfg_live, context.getString(R.string.Configure_UI_Item_Live)));
            items.add(new ConfigItem(stateIPCRecord, R.drawable.cfg_record, context.getString(R.string.Configure_UI_Item_Record)));
            items.add(new ConfigItem(stateIPCSchedule, R.drawable.cfg_schedule, context.getString(R.string.Configure_UI_Item_Schedule)));
            items.add(new ConfigItem(stateIPCAlarm, R.drawable.cfg_alarm, context.getString(R.string.IPC_Alarm_Configuration)));
            items.add(new ConfigItem(stateIPCNetwork, R.drawable.cfg_network, context.getString(R.string.Configure_UI_Item_Network)));
            // The PTZ row is left out only when supportsExtra is true and the client reports no
            // PTZ.
            if(!supportsExtra || serverClient.hasPtz())
            {
               items.add(new ConfigItem(stateIPCPtz, R.drawable.cfg_ptz, context.getString(R.string.IPC_PTZ_Configuration)));
            }
            
            items.add(new ConfigItem(stateIPCUser, R.drawable.cfg_user, context.getString(R.string.Configure_UI_Item_User)));
         }
         else if(deviceKind == 10)
         {
            // Ids 100 and 101 are the ones getView checks against basicConfigEnabled and
            // recordEnabled.
            items.add(new ConfigItem(stateIPCTime, R.drawable.cfg_basic, context.getString(R.string.Configure_UI_Item_Basic)));
            items.add(new ConfigItem(stateIPCRecordV12, R.drawable.cfg_record, context.getString(R.string.Configure_UI_Item_Record)));
         }
         else if(deviceKind == 7)
         {
            // Kind 7 gets a single lens-adjustment row under id 200.
            items.add(new ConfigItem(stateIPCBasicForBox, R.drawable.cfg_basic, getResources().getString(R.string.RemoteConfig_Lens_Adjustment)));
         }
         
         
         ItemAdapter adapter = new ItemAdapter(context, items, this);
         
         listView.setAdapter(adapter);
         // A zero cache colour hint and no scrolling cache let the list background show while
         // scrolling.
         listView.setCacheColorHint(0);
         listView.setScrollingCacheEnabled(false);
         
         listView.setBackgroundColor(getResources().getColor(R.color.common_list_bg));
         listView.setDividerHeight(0);
         listView.setSelector(R.drawable.info_listview_shape);
      }
   }
   
   void setupTitleBar()
   {
      
      contentLayout = new AbsoluteLayout(context);
      contentView.addView(contentLayout, new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth, titleHeight, 0, 0));
      
      
      
      titleView = addTextView(context, contentLayout, context.getString(R.string.Configure_UI_Tilte), getResources().getColor(R.color.common_title_text), 
    		  ScreenMetrics.titleTextSize, Gravity.CENTER, ScreenMetrics.screenWidth, titleHeight, 0, 0, 1);
      
      titleView.setBackgroundColor(getResources().getColor(R.color.common_title_bg));

      // The return button posts message 6 through requestReturn, the same path the back key takes
      // when no page is open.
      returnButton = addImageButton(context, contentLayout, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false, new ButtonCallback() {
		
		@Override
		public void onButtonClick(View v, boolean longClick) {
			requestReturn();
		}
      }, buttonSize + margin * 2, buttonSize, titleHeight, buttonSize, 0, 0);
   }
   
   /**
    * Any open page is stopped and removed first, even when itemId matches no case. Page ids and
    * the pages they create are fixed here; an id with no case leaves no page open.
    */
   void showItem(int itemId)
   {
      if(currentPage != null)
      {
         currentPage.stopPlayback();
         this.removeView(currentPage);
         currentPage = null;
      }
      switch (itemId) {
      case stateIPCBasic:
      {
         currentPage = new DeviceBasicSettingsView(context, context.getString(R.string.Configure_UI_Item_Basic));
         break;
      }
         case stateIPCLive:
         {
            currentPage = new LiveSettingsView(context, context.getString(R.string.Configure_UI_Item_Live));
            break;
         }
         case stateIPCPtz:
         {
            currentPage = new PtzCruiseView(context, context.getString(R.string.IPC_PTZ_Configuration));
            break;
         }
         case stateIPCAlarm:
         {
            currentPage = new AlarmConfigView(context, context.getString(R.string.IPC_Alarm_Configuration));
            break;
         }
         case stateIPCNetwork:
         {
            currentPage = new RecordConfigView(context, context.getString(R.string.Configure_UI_Item_Network));
            break;
         }
         case stateIPCBasicForBox:
         {
            currentPage = new LensAdjustView(context, getResources().getString(R.string.RemoteConfig_Lens_Adjustment));
            break;
         }
      case stateIPCColorPreset:
         currentPage = new ChannelPresetView(context, "");
         break;
         case stateIPCUser:
         {
            currentPage = new UserManageView(context, context.getString(R.string.Configure_UI_Item_User));
            break;
         }
         case stateIPCRecord:
        	 currentPage = new RecordConfigView2(context, context.getString(R.string.Configure_UI_Item_Record));
        	 break;
        	 case stateIPCSchedule:
        		 currentPage = new RecordScheduleView(context, context.getString(R.string.Configure_UI_Item_Schedule));
        		 break;

         case stateIPCTime:
            currentPage = new TimeSettingsView(context, context.getResources().getString(R.string.Configure_UI_Item_Basic));
            break;
            
         case stateIPCRecordV12:
            currentPage = new RecordSettingsView(context, context.getResources().getString(R.string.Configure_UI_Item_Record));
            break;
      }
      if(currentPage == null)
         return;
      // Recorded only when a page was created, so currentItemId keeps its old value after an
      // unknown id.
      currentItemId = itemId;
     
      // The page sends its requests back through this view's forwarding methods via session.
      currentPage.session = this;
      currentPage.setLayoutParams(new AbsoluteLayout.LayoutParams(
	              ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0));
      currentPage.bindDevice(deviceInfo);
      // The page receives the launch parameter, the firmware version as built by getVersionString
      // (such as 5_2_3) and a code chosen from the app's package name.
      currentPage.onInfo(ScreenMetrics.launchParam, getVersionString(firmwareVersion), getBrandCode(getContext().getPackageName()));
      // Consuming every touch keeps taps on the page from reaching the menu list beneath it.
      currentPage.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
          return true;
		}
      }); 
      showViewAnimated(contentView, currentPage);
      addView(currentPage);
      
      currentPage.setOnClickReturnListener(new ReturnClickListener() {
		
		@Override
		public void onReturnClick(View view) {
			if(mainController != null)
			{
			   // Return taps are ignored while a page animation is running; the flag is cleared on
			   // animation start and set again when stateIPCRemoveItem is handled or, in
			   // direct-launch mode, when the animation ends.
			   if(!mainController.canOperate)
				   return;
			}
            // The listener is attached to animatedView after animateViews has started the
            // transition; the page is removed only when the animation ends.
            animateViews(contentView, currentPage);
            animatedView.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				   if(mainController != null)
					   mainController.canOperate = false;
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				    // In direct-launch mode there is no list to return to, so the whole
				    // configuration view is left through requestReturn.
				    if(deviceKind == 10 && !TextUtils.isEmpty(ScreenMetrics.launchParam))
				    {
				       if(mainController != null)
				          mainController.canOperate = true;
				       requestReturn();
				    }
				    else
					   commandHandler.sendEmptyMessage(stateIPCRemoveItem);
				}
			});
             
		}
      });
       
      
   }
   
   /**
    * Message 6 is common_message_return_to_access.
    */
   void requestReturn()
   {
      commandHandler.sendEmptyMessage(6);
   }
   /**
    * Message 7 is common_message_close_configuration.
    */
   void requestClear()
   {
      commandHandler.sendEmptyMessage(7);
   }

   
   
   /**
    * With a page open, the page handles the back key itself; otherwise the configuration view is
    * left.
    */
   @Override
   public void onBackPressed()
   {
      if(currentPage != null)
      {
         currentPage.onReturnClicked();
      }
      else
      {
         requestReturn();
      }
   }
   
   void stopPlayback()
   {
      if(serverClient != null)
         serverClient.stopPlayback();
   }
   
   public void startPlayback()
   {
      if(serverClient != null)
         serverClient.startPlayback();
   }
   
   /**
    * This and the methods below are the page's route to the device: each forwards to serverClient
    * and does nothing when there is none.
    */
   public void saveConfig(byte[] data, int count)
   {
      if(serverClient != null)
         serverClient.saveConfig(data, count);
   }
   
   public void sendCommand(int commandId, String name, String body)
   {
      if(serverClient != null)
         serverClient.sendCommand(commandId, name, body);
   }
   
   public void requestConfig(ArrayList<Integer> ids, boolean b)
   {
      if(serverClient != null)
         serverClient.sendCommands(ids, b);
   }
   
   /**
    * Goes to the same client call as sendCommand.
    */
   public void sendCommandExt(int commandId, String name, String body)
   {
      if(serverClient != null)
         serverClient.sendCommand(commandId, name, body);
   }
   
   /** Asks the device's status id; the record comes to the page's onRaw. */
   public void requestStatus(int id)
   {
      if(serverClient != null)
         serverClient.requestStatus(id);
   }
   
   /** Applies channel's streams at once (live apply); the device's answer comes to the page's onRaw. */
   public void sendChannelStates(int commandId, int channel, ArrayList<ChannelState> items)
   {
      if(serverClient != null)
         serverClient.sendChannelStates(commandId, channel, items);
   }
   
   public void testEmail(byte[] bytes, int count)
   {
      if(serverClient != null)
         serverClient.testEmail(bytes, count);
   }
   
   /**
    * The page view is removed before its playback stops. Unlike onClose, it does not clear the
    * page's own children.
    */
   public void removeCurrentItem()
   {
      this.removeView(currentPage);
      if(currentPage != null)
      {
         currentPage.stopPlayback();
         currentPage = null;
      }
   }
   
   /**
    * Video frames go to the open page's player, if it has one, and are dropped otherwise; sender
    * is not passed on.
    */
   @Override
   public void onFrameReceived(int frameType, byte[] data, int offset, long timestamp, boolean isKeyFrame, int width, int height, long unkValue,
         ServerClient sender, int frameSeq, int streamIndex, int codecType)
   {
      if(currentPage != null && currentPage.getPlayer() != null)
      {
         currentPage.getPlayer().onVideoData(frameType, data, offset, timestamp, isKeyFrame, width, height, unkValue, frameSeq, streamIndex, codecType);
      }
   }
   
   /**
    * Message ids for commandHandler; 6 and 7 are the values requestReturn and requestClear send.
    */
   static final int common_message_start = 0;
   static final int common_message_record_mode = 3;
   static final int common_message_playback_mode = 4;
   static final int common_message_turn_offline = 5;
   static final int common_message_return_to_access = 6;
   static final int common_message_close_configuration = 7;
   
   /**
    * Page ids. Ids 1 to 8 are the kind-6 rows, 100 and 101 the kind-10 rows and 200 the kind-7
    * row; 102 opens only in direct-launch mode.
    */
   static final int stateIPCBasic = 1;
   static final int stateIPCLive = 2;
   static final int stateIPCRecord = 3;
   static final int stateIPCSchedule = 4;
   static final int stateIPCAlarm = 5;
   static final int stateIPCNetwork = 6;
   static final int stateIPCPtz = 7;
   static final int stateIPCUser = 8;
   static final int stateIPCTime = 100;
   static final int stateIPCRecordV12 = 101;
   /**
    * A commandHandler message id, not a page id. Its value 8 equals stateIPCUser, but the two are
    * never used in the same switch.
    */
   static final int stateIPCRemoveItem = 8;
   
   static final int stateIPCBasicForBox = 200;
   static final int stateIPCColorPreset = 102;
   
   
   
   /**
    * Created without a Looper, so it runs its messages on the thread that built this view;
    * callbacks post here instead of changing views themselves.
    */
   Handler commandHandler = new Handler()
   {
      @Override
      public void handleMessage(Message m)
      {
         switch (m.what) {
         case stateIPCRemoveItem:
         {
            if(mainController != null)
               mainController.canOperate = true;
            removeCurrentItem();
            break;
         }
         // Returning to the access screen resumes playback if connected, tells the page it is
         // hidden, refreshes the caller and detaches this view from the client. The page itself
         // stays added.
         case common_message_return_to_access:
         {
            if(connected)
               startPlayback();
            if(currentPage != null)
               currentPage.onHidden();
            if(callback != null)
               callback.refresh();
            if(serverClient != null)
               serverClient.setChannelCallback((ChannelCallback) null);
            break;
         }
            // The menu is rebuilt only when a page was open; the offline toast shows either way.
            case common_message_turn_offline:
            {
               if(currentPage != null)
               {
                  currentPage.onHidden();
                  removeCurrentItem();
                  removeAllViews();
                  setupViews();
               }
               showToast(getContext(), getResources().getString(R.string.No_Use_Device_Offline));
               break;
            }
            // Views are cleared only when a callback was given.
            case common_message_close_configuration:
            {
               if(connected)
                  startPlayback();
               if(callback != null)
                  removeAllViews();
               break;
            }
            // Posted from onClientEvent for events 0x05 and 0x06, which set the page's playing
            // state true and false.
            case common_message_record_mode:
            {
               if(currentPage != null)
                  currentPage.setPlaying(true);
               break;
            }
            case common_message_playback_mode:
            {
               if(currentPage != null)
                  currentPage.setPlaying(false);
               break;
            }
            // Posted by onDeviceStatus when the device reports status 0.
            case common_message_start:
            {
               refreshPage();
               break;
            }
         }
      }
   };
   
   /**
    * The id of the last page shown, or -1 before any.
    */
   int currentItemId = -1;

   @Override
   public void onSessionUpdate(int cmd, int type, int arg, ServerClient sender, int opcode, int token, int mode)
   {
   }

   AlertDialog dialog = null;
   
   
   
   private OnClickListener backClickListener = new OnClickListener()
   {

      @Override
      public void onClick(View v)
      {
         requestReturn();

      }

   };
   /**
    * Handles message 1000 from onEnabledChanged, whose obj is the Boolean status. On success it
    * opens pendingItemId, which first closes any page already open.
    */
   Handler authHandler = new Handler()
   {
      
      @Override
      public void handleMessage(Message m)
      {
         boolean newStatus = (Boolean)m.obj;
         switch (m.what) {
         case 1000: {
            if(!newStatus)
            {
               showToast(getContext(), getResources().getString(R.string.Configure_Enter_Failed));
            }
            else
            {
               showItem(pendingItemId);
            }
            break;
         }
         }
      }
      
   };
   
   /**
    * connected is written before the message is posted, so the handler and later clicks see the
    * new value.
    */
   @Override
   public void onEnabledChanged(boolean newStatus)
   {
      connected = newStatus;
      Message m = authHandler.obtainMessage(1000, newStatus);
      authHandler.sendMessage(m);
   }
   
   ChannelCallback listener = this;

   /**
    * Only packets whose channel id equals this device's address are used. A packet with a
    * non-empty id goes to the page's onResponse and one without an id to onData.
    */
   @Override
   public void onPacket(String channelId, int type, String id, byte[] data, int offset)
   {
      if( channelId == null || TextUtils.isEmpty(channelId) || deviceInfo == null || !deviceInfo.address.equals(channelId))
      {
         return;
      }
      if(currentPage != null)
      {
         if(id != null && !TextUtils.isEmpty(id))
            currentPage.onResponse(type, id, data, offset);
         else
            currentPage.onData(type, data, offset);
      }
   }

   /**
    * The flag is passed to the open page as its save result.
    */
   @Override
   public void onActiveChanged(boolean active)
   {
      if(currentPage != null)
         currentPage.notifySaveResult(active);
   }


   /**
    * The flag is passed to the open page as its test result.
    */
   @Override
   public void onFlagChanged(boolean playback)
   {
      if(currentPage != null)
         currentPage.notifyTestResult(playback);
   }


   @Override
   public void onScaleChanged(double event, boolean flag)
   {
      
   }


   /**
    * Event 0x05 sets the page to playing and 0x06 clears it; any other value is ignored.
    */
   @Override
   public void onClientEvent(ServerClient sender, int data)
   {
      switch (data) {
      case 0x05:
      {
         commandHandler.sendEmptyMessage(common_message_record_mode);
         break;
      }
      case 0x06:
      {
         commandHandler.sendEmptyMessage(common_message_playback_mode);
      }
      
      }
   }


   @Override
   public void onCommandResponse(int type, byte[] data, int offset)
   {
      // A kind-10 device's replies are XML (type is the command code); its pages read them in
      // onData.
      if(currentPage != null && deviceKind == 10)
         currentPage.onData(type, data, offset);
      else if(currentPage != null)
      currentPage.onRaw(type, data, offset);
   }


   @Override
   public void onRawResponse(int type, byte[] data, int offset)
   {
      
   }


   @Override
   public void onDataChunk(int type, byte[] data, int offset, long timestamp, long duration)
   {
      
   }


   @Override
   public void onStatusChanged(String channelId, int type)
   {
      
   }


   @Override
   public void onDeviceEvent(String channelId, int type, int length, int status, boolean flag)
   {
      
   }

   @Override
   public void onClientStatus(ServerClient client, int status, int detail)
   {
      
   }


   @Override
   public void onClientData(ServerClient client, int code, byte[] data, int offset)
   {
      
   }

   @Override
   public void onFaceConfig(String peer, int error, FaceModels.FaceConfig config) {
   }

   @Override
   public void onFaceSearchEvent(String peer, int error, FaceModels.FaceSearchResult result) {
   }

   @Override
   public void onFaceSearchResult(String peer, int error, FaceModels.FaceSearchResult result) {
   }

   @Override
   public void onFaceMatchResult(String peer, int error, FaceModels.FaceMatchResult result) {
   }

   @Override
   public void onClientPayload(ServerClient client, byte[] data, int offset, int length) {
      
   }
   /**
    * Status 0 for this device re-runs setDeviceInfo with the stored device, which restores the
    * client callback that message 6 removes, then resumes the page. Status 3 posts the offline
    * message without comparing addresses; other statuses are ignored.
    */
   @Override
   public void onDeviceStatus(ServerClient sender, DeviceInfo info, int status) {
      switch (status) {
      case 0:
      {
         if(deviceInfo != null && deviceInfo.address.equals(info.address))
         {
            setDeviceInfo(deviceInfo);
         }
         commandHandler.sendEmptyMessage(common_message_start);
         break;
      }
      case 3:
      {
         if(deviceInfo != null && info != null)
         {
            commandHandler.sendEmptyMessage(common_message_turn_offline);
         }
            
         break;
      }
      }
      
   }
   @Override
   public void onClientChanged(ServerClient client, int code) {		  
	   
   }
   @Override
   public void onEvent(ServerClient client, DeviceInfo sender, int event) {
      
   }
   public void onDeviceCode(DeviceInfo dev, int status) {
      
   }
   /**
    * Stops the page, detaches it, empties it and drops it, then resumes playback if connected.
    */
   @Override
   public void onClose() {
      if(currentPage != null)
      {
         currentPage.stopPlayback();
         removeView(currentPage);
         currentPage.removeAllViews();
         currentPage = null;
      }
      if(connected)
         startPlayback();
   }
   @Override
   public void onToggle(boolean flag, String channelId, int mode) {
      
   }
   @Override
   public void onStop() {
      
   }
   @Override
   public void onStart() {
      
   }
   @Override
   public void onResume() {
      
   }
   @Override
   public void onPause() {
      
   }


	@Override
	public void onRawData(byte[] data, int width, int height, ServerClient sender) {
		
	}


	@Override
	public void onCapture(byte[] data, CaptureFrame captureData) {
		
	}


	@Override
	public void onBuffer(byte[] data, int arg) {
		
	}


	@Override
	public void onProgress(int width, int height) {
		
	}


	@Override
	public void onTextEvent(String channelId, int arg, int command) {
		
	}


	@Override
	public void onMessage(String channelId) {
		
	}


	@Override
	public void onError(String channelId, int command) {
		
	}


	public void setOnClickReturnListener(ReturnClickListener listener)
	{
	   returnListener = listener;
	}


	/**
	 * Gives the open page its onResume when the device comes back with status 0.
	 */
	public void refreshPage() {
		if(currentPage != null)
		   currentPage.onResume();
	}
	
	
	/**
	 * The code sent to pages in onInfo. It starts at u1a; three branches, covering four package
	 * names, pick another code, and any other package keeps the default.
	 */
	private String getBrandCode(String pkg)
	{
	    String brand = "u1a";
	    if(pkg.equals("com.provisiontwo.isr"))
	    {
	        brand = "u2a";
	    }
	    else if(pkg.equals("com.seldefen.network") || pkg.equals("com.vimar.bycamera"))
	    {
	        brand = "u3a";
	    }
	    else if(pkg.equals("com.comelitgroup.tvtappandroid"))
	    {
	        brand = "u1j";
	    }
	    return brand;
	}
	
	
	   // Takes the first three parts of the firmware version, at least 1.0.0, joined by underscores
	   private String getVersionString(String version)
	   {
	      
	      // The default is used when neither pattern matches, so an unmatched version ends as
	      // 1_0_0.
	      String resultVersion = "1.0.0.0";
	      // Both patterns require, after a word, a bracketed group of digits, a letter from a to d
	      // and at least one more character.
	      String extra = "(?:\\(\\d+([a-d]).+\\))";
	      Pattern pattern = Pattern.compile("^((?:\\d+\\.){3}\\d+)b(?:[^.]+\\.){2}(\\w+)"+extra+".*$", Pattern.CASE_INSENSITIVE);
	      Matcher matcher = pattern.matcher(version);
	      if(matcher.matches())
	      {
	         resultVersion = matcher.group(1);
	      }
	      else
	      {
	         // The second form has r and digits before ".b", then three dotted parts before the
	         // word.
	         pattern = Pattern.compile("^((?:\\d+\\.){3}\\d+)r\\d+\\.b(?:[^.]+\\.){3}(\\w+)"+extra+".*$", Pattern.CASE_INSENSITIVE);
	         matcher = pattern.matcher(version);
	         if(matcher.matches())
	         {
	            resultVersion = matcher.group(1);
	         }
	      }
	      
	      int ind = resultVersion.lastIndexOf(".");
	      
	      if (ind != -1)
	      {
	         resultVersion = resultVersion.substring(0, ind);
	      }
	      final String V_STD1 = "1.0.0";
	      // Versions below 1.0.0 are raised to it, so 1.0.0 is the result whenever the version is
	      // at or below that.
	      if (ScreenMetrics.compareVersion(V_STD1, resultVersion, "\\.") == 1)
	      {
	         resultVersion = V_STD1;
	      }
	      // Dots become underscores, so 5.2.3 is returned as 5_2_3.
	      return resultVersion.replaceAll("\\.", "_");
	   }
}
