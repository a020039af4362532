/*
 * Full-screen page that lists the devices loadDevices picks from the device manager and opens a
 * ConfigView for the one tapped. View changes go through handler: message 0 refreshes the list and
 * the empty notice, 111 replaces any open ConfigView with one for selectedDevice, and closeFlag
 * closes the detail view or, when none is open, calls mainController.showView. deviceLock guards
 * the shared devices list between loadDevices and the adapter updates. mainController.canOperate
 * is cleared when an animation starts and set again when closeFlag is handled, and refresh and
 * hidePanel do nothing while it is false.
 */
package unnamed;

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
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.MainViewActivity;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class LiveRemoteConfigView extends BaseView
{
	
	private int	itemHeight;
	private int		padding;
	private int		lineHeight;
	private int		iconSize;
	private int		titleHeight;	
	private int		topOffset;
	private int	rowHeight;
	private int	contentWidth;
	
	private ArrayList<DeviceInfo> devices;
	
	private ListView				listView;
	
	private ChannelListAdapter			adapter;
	
	private DeviceInfo	   selectedDevice;
	private ConfigView               detailView;
	
	/**
	 * 1 << 13 is 8192, kept apart from the 0 and 111 messages; as a final int set from a constant
	 * expression it can serve as a case label.
	 */
	private final int closeFlag = 1 << 13;
	
	ReentrantLock lock = new ReentrantLock();
	
	private TextView emptyView = null;
	Handler handler = new SafeHandler( new SafeHandler.MessageCallback()
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
				case closeFlag :
				{
					if ( mainController != null )
					{
						mainController.canOperate = true;
					}
					
					// With a detail page open, closing removes only that page and shows the list
					// again; the whole page closes only when no detail view exists.
					if ( detailView != null )
					{
						removeView( detailView );
						detailView = null;
						contentLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						if ( mainController != null )
						{
							mainController.showView( "", 2 );
						}
					}
				}
					break;
					case 111:
						if ( detailView != null ) {
							removeView( detailView );
							detailView.onDestroy();
							detailView = null;
						}
						// Any earlier ConfigView is removed and destroyed first, so at most one
						// detail page is attached at a time.
						detailView = new ConfigView( mainController, getContext(), LiveRemoteConfigView.this );
					    addView( detailView, new AbsoluteLayout.LayoutParams( ScreenMetrics.screenWidth,
							                                       ScreenMetrics.screenHeight, 0, 0 ) );
					    detailView.setBackgroundColor(getResources().getColor(R.color.common_background));
						showViewAnimated(contentLayout, detailView);
						// The list layout is hidden while the detail page covers it; closeFlag
						// makes it visible again.
						contentLayout.setVisibility(View.INVISIBLE);
						detailView.setDeviceInfo( selectedDevice);
		                detailView.setupViews();
						break;
                case 0:
			        int count;
			        // The size is read inside the same lock as the copy, so count matches what the
			        // adapter received.
			        synchronized ( deviceLock ) {
			            adapter.setDevices(devices);
			            count = devices.size();
			        }

					if ( detailView == null && count == 0) {
						if ( emptyView == null) {
                        	emptyView = addTextView(getContext(), LiveRemoteConfigView.this, "", ScreenMetrics.screenWidth, 8*rowHeight, 0,
    								2*rowHeight+2*padding, 1);
					        
                        	
                        		emptyView.setBackgroundColor(getContext().getResources()
                        				.getColor(R.color.common_background));
						} else {
							// Removing and re-adding puts emptyView last among the children, so it
							// draws above views added since it was created.
							removeView(emptyView);
                        	addView(emptyView);
						}
                    } else if (detailView == null && count > 0) {
                    	removeView(emptyView);
                    }
					
                	break;
				default :
					break;
			}
		}
	} );
	
	private AbsoluteLayout contentLayout = null;
	
	public LiveRemoteConfigView( Context context, MainViewActivity parent )
	{
		super( context, parent );
		initDimensions();
		initViews();
		if ( mainController != null )
		{
			mainController.setPageMode( 1 );
		}
	}
	
	@SuppressWarnings( "deprecation" )
	private void initDimensions()
	{
		// Heights scale from a 1136-unit design height and widths from a 640-unit design width,
		// with integer division flooring; on a 1280-pixel-high screen, rowHeight is
		// Dimens.rowHeight * 1280 / 1136.
		rowHeight = ScreenMetrics.screenHeight * Dimens.rowHeight
				/ 1136;
		itemHeight = ScreenMetrics.screenHeight * Dimens.itemHeight / 1136;
		padding = ScreenMetrics.screenWidth * Dimens.margin / 640;
		lineHeight = 1;
		iconSize = ScreenMetrics.screenWidth * Dimens.iconSize / 640;
		titleHeight = ScreenMetrics.screenHeight * Dimens.backButtonSize / 1136;
		
		contentWidth = ScreenMetrics.screenWidth - padding;
		topOffset = titleHeight;
		
		
		this.setBackgroundColor( getResources().getColor(R.color.common_background));
	}
	
	private void initViews()
	{
		contentLayout = addLayout( getContext(), this, ScreenMetrics.screenWidth,
				ScreenMetrics.screenHeight, 0, 0 );
		contentLayout.setBackgroundColor( getContext().getResources()
				.getColor( R.color.common_background ) );
		// 标题
		TextView view = addTextView( getContext(),
				contentLayout,
				getContext().getResources().getString( R.string.LiveView_Remote_Config ),
				getResources().getColor( R.color.common_title_text ),
				ScreenMetrics.titleTextSize, Gravity.CENTER,
				ScreenMetrics.screenWidth, rowHeight, 0, 0, 1 );
		view.setBackgroundColor(getContext().getResources().getColor(R.color.common_title_bg));
		    // 返回按钮

			addImageButton(getContext(), contentLayout, R.drawable.returnbtn_white,
					R.drawable.returnbtn_clicked, -1, false, new ButtonCallback() {
						@Override
						public void onButtonClick(View v, boolean isPressed) {
							// The back button takes the same path as the system back key, through
							// hidePanel.
							hidePanel();
						}
					}, topOffset + 2 * padding, topOffset, rowHeight, topOffset,
					0, 0);
			listView = new ListView(getContext());
			listView.setCacheColorHint(Color.WHITE);
			listView.setScrollingCacheEnabled(false);
			listView.setBackgroundColor(getContext().getResources().getColor(
					R.color.common_background));

			listView.setDividerHeight(0);
			listView.setSelector(R.drawable.info_listview_shape);
			
			devices = new ArrayList<DeviceInfo>();
			
			// devices is filled before the adapter is built because the adapter copies the list in
			// its constructor.
			loadDevices();
			adapter = new ChannelListAdapter( getContext(), devices);
			listView.setAdapter(adapter);
			
			TextView textView = addTextView(getContext(),contentLayout,  getResources().getString(R.string.Push_Configure_No_Config_Device),ScreenMetrics.screenWidth, rowHeight,
			0, rowHeight + padding*2, 1);
			textView.setTextSize(ScreenMetrics.textSize);
		
			textView.setTextColor( getResources().getColor(R.color.common_text_right));
			textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// The list starts just below the title row, at rowHeight plus half the padding, and
			// fills the rest of the screen height.
			contentLayout.addView(listView, 
					new AbsoluteLayout.LayoutParams(ScreenMetrics.screenWidth,ScreenMetrics.screenHeight-rowHeight-padding,0,rowHeight+padding/2));  
					
			 contentLayout.setBackgroundColor( getContext().getResources()
			                                  					.getColor( R.color.common_background ) );
			setOnTouchListener( new OnTouchListener()
			{
				
				@Override
				public boolean onTouch( View v, MotionEvent event )
				{
					// 点在空白处不生效
					return true;
				}
			} );
	}
	
	private void loadDevices()
	{
			// Clearing and refilling under deviceLock keeps handler's message 0 and refresh from
			// copying a half-built list.
			synchronized ( deviceLock ) {
			devices.clear();
			ArrayList<DeviceInfo> dvs = ScreenMetrics.deviceManager.getDeviceList();
			for (int i = 0; i < dvs.size(); i++)
			{
				DeviceInfo d = dvs.get(i);
				// 只保留类型为10的设备 (and the kind-6 and kind-7 devices, whose settings pages ConfigView has too)
			if (d != null && (d.serverType == 10 || d.serverType == 6 || d.serverType == 7))
					devices.add(d);
			}
			Logger.trace( "--------setList devices.size = " + devices.size() );
		}
	}
	
	public void refresh()
	{
		// Skipped while an animation is running, since animationListener clears canOperate when it
		// starts.
		if ( mainController != null && !mainController.canOperate )
		{
			return;
		}
		
		loadDevices();
		
		synchronized ( deviceLock ) {
			adapter.setDevices( devices );
		}
		animateViews( contentLayout, detailView );
		// Attaching animationListener makes the end of this animation post closeFlag, which closes
		// an open detail page.
		animatedView.setAnimationListener( animationListener );
	}
	
	@Override
	public void onDeviceStateChanged( ServerClient client, DeviceInfo deviceInfo, int msg )
	{
		super.onDeviceStateChanged( client, deviceInfo, msg );
		// With only the list showing, the list is reloaded here, and the adapter and empty notice
		// are updated later in handler's message 0.
		if( detailView == null)
		{
			loadDevices();
			handler.sendEmptyMessage( 0 );
		}
		else
		{
			// For the device shown in the detail page, state messages 3, 12296 and 12297 ask the
			// detail page to return; other messages and other devices are ignored.
			if ( selectedDevice.deviceId.equals( deviceInfo.deviceId ) )
			{
				switch ( msg )
				{
					case 3:
					case 12296:
					case 12297:{
						if(detailView!=null)
							detailView.requestReturn();
					}
					
					break;
				}
			}
		}
	}

	private void hidePanel()
	{
		if ( !mainController.canOperate )
		{
			return;
		}
		
		// A visible detail page handles back itself; otherwise the whole page slides out, and the
		// animation end posts closeFlag, which calls mainController.showView because no detail
		// view exists.
		if ( detailView != null && detailView.getVisibility() == View.VISIBLE )
		{
			detailView.onBackPressed();
		}
		else
		{
			Animation animation = AnimationUtils.loadAnimation( getContext(), R.anim.right_out_for_view );
			animation.setAnimationListener( animationListener );
			startAnimation( animation );
		}
	}
	
	/**
	 * Shared by refresh and hidePanel: starting an animation blocks further operation, and ending
	 * it passes control to handler with closeFlag, where canOperate is restored.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{
		public void onAnimationStart( Animation animation )
		{
			if ( mainController != null )
			{
				mainController.canOperate = false;
			}
		}
		
		public void onAnimationRepeat( Animation animation )
		{
			
		}
		
		public void onAnimationEnd( Animation animation )
		{
			
			handler.sendEmptyMessage( closeFlag );
		}
	};
	
	
	
	@Override
	public void onBackPressed()
	{
		hidePanel();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// A visible detail page is stopped first, then refreshPanel asks any detail page to
		// refresh.
		if ( detailView != null && detailView.getVisibility() == View.VISIBLE )
		{
			detailView.onStop();
		}
		refreshPanel();
	}
	
	public void refreshPanel()
	{
		if ( detailView != null )
		{
			detailView.refreshPage();
		}
	}
	
	Object deviceLock = new Object(); 

	/**
	 * Keeps its own copy of the device list, so clearing the outer devices in loadDevices does not
	 * change the rows until setDevices is called.
	 */
	class ChannelListAdapter extends BaseAdapter
	{
		private Context context = null;
		private ArrayList<DeviceInfo> devices = null;
		
		class ViewHolder
		{
			TextView   nameView;
			ImageView  arrowView;
			ImageView  dividerView;
		}
		
		public ChannelListAdapter( Context context, ArrayList<DeviceInfo> devices )
		{
			this.devices = new ArrayList<DeviceInfo>();
			this.devices.addAll( devices );
			this.context = context;
		}
		
		@Override
		public int getCount()
		{
			return devices.size();
		}
		
		@Override
		public Object getItem( int position )
		{
			return devices.get( position );
		}
		
		public void setDevices( ArrayList<DeviceInfo> devices )
		{
			this.devices.clear();
			this.devices.addAll( devices );
			notifyDataSetChanged();
		}
		
		@Override
		public long getItemId( int position )
		{
			return position;
		}
		
		public View getView( int position, View convertView, ViewGroup parent )
		{
			ViewHolder hold = null;
			final DeviceInfo device = devices.get( position );
			if ( convertView == null )
			{
				// Row width is taken from the ListView's layout params, which initViews sets to
				// the screen width.
				int width = parent.getLayoutParams().width;
				hold = new ViewHolder();
				
				AbsoluteLayout layout = new AbsoluteLayout( context );
				layout.setBackgroundResource(R.drawable.cfg_btn_click);
				convertView = layout;
				convertView.setLayoutParams( new AbsListView.LayoutParams( width, itemHeight ) );

				// The name leaves room for the arrow and three paddings: its width is width minus
				// 3 * padding minus iconSize, and it starts at x = padding.
				hold.nameView = addTextView( context, layout, "", getContext().getResources()
				                                 				.getColor( R.color.common_text ), ScreenMetrics.textSize,
										Gravity.LEFT | Gravity.CENTER_VERTICAL,
										width - padding*3 - iconSize, itemHeight,
										padding, 0, 1 );
				hold.nameView.setSingleLine();
				hold.nameView.setEllipsize(TextUtils.TruncateAt.END);


				// The arrow sits one padding from the right edge and is centred vertically; with
				// itemHeight 100 and iconSize 40 it starts at y = 30.
				hold.arrowView = addImageView( context, layout, R.drawable.arrow_right,
						iconSize, iconSize, width - padding-iconSize,
										(itemHeight - iconSize) / 2, 1 );
				hold.dividerView = addImageView( context, layout,
						0, width, lineHeight,
						0, itemHeight-lineHeight, 1 );
				// The holder is stored in the tag so a recycled row reuses its child views instead
				// of rebuilding them.
				convertView.setTag( hold );
			}
			else
			{
				hold = (ViewHolder) convertView.getTag();
			}
			// Every row but the last draws a divider line; the last gets colour 0, which is fully
			// transparent, so no line shows at the list's end.
			if ( position != devices.size() - 1 )
			{
				hold.dividerView.setBackgroundColor( getContext().getResources()
						.getColor( R.color.common_line ) );
			}
			else
			{
				hold.dividerView.setBackgroundColor( 0 );
			}
			
			hold.nameView.setText( device.deviceName);
			
			convertView.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					// The tapped device is stored before message 111 is posted, because the
					// handler builds the detail page from selectedDevice.
					selectedDevice = device;
					handler.sendEmptyMessage(111);
					
				}
			} );
			return convertView;
		}
	}
}
