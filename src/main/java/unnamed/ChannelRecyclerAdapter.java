/*
 * Supplies channel rows to a RecyclerView from an internal copy of a DeviceInfo list. Row size
 * comes from two static fields shared by all instances, which setLandscape recomputes and each new
 * ChannelViewHolder reads once when it is built. bindHolder colours a row by its channel's playing
 * and selected flags and forwards clicks to the registered OnItemClickListener. renameChannels
 * writes names into the held DeviceInfo objects.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldefen.network.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that inflates and provides channel item views for a RecyclerView.
 * 
 */
public class ChannelRecyclerAdapter extends RecyclerView.Adapter< ChannelRecyclerAdapter.ChannelViewHolder >
{
	private List<DeviceInfo> channels = new ArrayList<DeviceInfo>();
	// 保存初始的高度
	private static int	itemWidth	= (Dimens.rowHeight * ScreenMetrics.screenHeight)
	                                    / 1136;
	
	/**
	 * Static, so a setLandscape call on any adapter changes the size of rows created afterwards by
	 * every adapter; rows already built keep their old size.
	 */
	private static int			  itemHeight	= ScreenMetrics.screenWidth;
	private Context               context;
	/**
	 * 接口，用以作item的监听
	 */
	private OnItemClickListener	 itemClickListener;
	
	@Override
	public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createHolder( parent, viewType );
	}

	@Override
	public void onBindViewHolder(ChannelViewHolder holder, int position )
	{
		bindHolder( holder, position );
	}
	
	public interface OnItemClickListener
	{
		/**
		 * 当某个item被点击时，执行此方法
		 * 
		 * @param v
		 *            当前item的View实例
		 * @param index
		 *            当前被点击的item位于列表中的第几项
		 */
		public void onItemClick( View v, int index, DeviceInfo channel );
	}
	
	// Provide a suitable constructor (depends on the kind of dataset)
	public ChannelRecyclerAdapter( Context context )
	{
		this.context = context;
	}
	
	// Create new views (invoked by the layout manager)
	public ChannelViewHolder createHolder( ViewGroup parent, int itemtype )
	{
		Logger.log( (Object) ( "itemtype = " + itemtype ) );
		View view = View.inflate( parent.getContext(), R.layout.channel_recyclerview_item, null );
		ChannelViewHolder holder = new ChannelViewHolder( view );
		return holder;
	}
	
	// Replace the contents of a view (invoked by the layout manager)
	public void bindHolder( final ChannelViewHolder holder, final int position )
	{
		Logger.log( (Object) ( "position = " + position ) );
		final DeviceInfo channel = channels.get( position );
		
		
		// A null entry leaves the recycled view's previous colours and text untouched, and the
		// click listener below ignores it.
		if ( channel != null )
		{
			//背景色
			if (channel.channelPlaying == true)
				holder.itemView.setBackgroundColor( CommonUtils.getColorSafe(context, R.color.live_channel_name_list_cur_select_play_bg) );
			else
				holder.itemView.setBackgroundColor( CommonUtils.getColorSafe(context, R.color.playback_backgound1) );
			
			//字体色
			if (channel.selected == true)
				holder.nameView.setTextColor( CommonUtils.getColorSafe(context, R.color.live_page_selected) );
			else
				holder.nameView.setTextColor( CommonUtils.getColorSafe(context, R.color.live_channel_unSelected) );
				
			holder.nameView.setText( channel.name );
		}

		// 当前项的视图响应事件
		holder.itemView.setOnClickListener( new View.OnClickListener()
		{

			@Override
			public void onClick( View v )
			{
				// 当channel不为空时才有响应事件
				if ( channel != null )
				{
					
					if ( itemClickListener != null )
					{
						// The index passed to the listener is one-based: the first row reports 1.
						itemClickListener.onItemClick( v, position + 1, channel );
					}
				}
			}
		} );
	}
	
	// 设置可以显示的通道
	public void setChannels( List<DeviceInfo> channels )
	{
		// An empty list leaves the current channels in place; otherwise the list is copied, so
		// later changes to the caller's list do not reach the adapter, though the DeviceInfo
		// objects themselves are shared.
		if ( !CommonUtils.isListEmpty( channels ) )
		{
			this.channels.clear();
			this.channels.addAll( channels );
			notifyDataSetChanged();
		}
	}
	
	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount()
	{
		return channels.size();
	}
	
	// 设置是横屏还是竖屏只影响itemWidth和itemHeight
	public void setLandscape( boolean isLandscape )
	{
		if ( isLandscape )
		{
			// With a screen width of 2272, for example, itemWidth becomes twice Dimens.rowHeight;
			// this is the same scaling by 1136 used in portrait, but applied to the width.
			itemWidth = (Dimens.rowHeight * ScreenMetrics.screenWidth) / 1136;
			itemHeight = (int) (ScreenMetrics.screenHeight * Dimens.ptzPanelRatio);
		}
		else
		{
			itemWidth = (Dimens.rowHeight * ScreenMetrics.screenHeight) / 1136;
			itemHeight = ScreenMetrics.screenWidth;
		}
	}

	// 保存接口的实现实例 设置事件响应接口
	public void setOnItemClickListener( OnItemClickListener itemClickListener )
	{
		this.itemClickListener = itemClickListener;
	}
	
	public void renameChannels( List<String> channelNames )
	{
		if ( CommonUtils.isListEmpty( channelNames ) )
		{
			return;
		}
		
		if( CommonUtils.isListEmpty( channels ) )
		{
			return;
		}

		int nameSize = channelNames.size();
		int chlSize= channels.size();
		Logger.log( (Object) ( "===getChannlNameList nameSize = " + nameSize + " chlSize = " + chlSize ) );
		// 名称数与通道数一致时才进行重命名
		if ( nameSize == chlSize )
		{
			// 仅在首个通道还没有名称时重命名
			if( channels.get( 0 ) != null && !CommonUtils.isEmptyString( channels.get( 0 ).name ) )
			{
				return;
			}
			
			// Example: four channels and four names with the first channel unnamed or null renames
			// all four in order, while three names for four channels changes nothing; null entries
			// are skipped, and the names go into the shared DeviceInfo objects.
			for ( int i = 0; i < nameSize; i++ )
			{
				DeviceInfo ch = channels.get( i );
				if ( ch != null )
				{
					ch.name = channelNames.get( i );
				}
			}
			notifyDataSetChanged();
		}
	}
	
	// 列表项ViewHolder
	static class ChannelViewHolder extends RecyclerView.ViewHolder
	{
		private final TextView	nameView;
		
		public ChannelViewHolder( View v )
		{
			super( v );
			// The width argument is itemHeight and the height argument is itemWidth, so each row
			// is as wide as itemHeight.
			v.setLayoutParams( new ViewGroup.LayoutParams( itemHeight, itemWidth ) );
			nameView = (TextView) v.findViewById( R.id.tv_channel_name );
		}
	}
}
