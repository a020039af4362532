/*
 * Wraps a RecyclerView channel list: the constructor inflates its layout into parent and attaches
 * a vertical LinearLayoutManager and a ChannelRecyclerAdapter, while visibility is switched on the
 * separate container view. Data calls (channels, names, the click listener) are forwarded to the
 * adapter, and layout pushes the orientation to the adapter before sizing container and parent.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.seldefen.network.R;

import java.util.List;

public class ChannelListView
{
	private ViewGroup container;
	private final ViewGroup parent;
	private final RecyclerView	           recyclerView;
	private ChannelRecyclerAdapter	       adapter;
	private Context context;
	/**
	 * @param view
	 *            通道列表的父控件
	 * @param parent
	 *            通道列表的父容器
	 */
	public ChannelListView( ViewGroup view, ViewGroup parent )
	{
		this.container = view;
		this.parent = parent;
		// context comes from parent, so parent must be non-null; container is only read later by
		// toggle, isVisible, show, hide and layout.
		context = parent.getContext();
		
		View layout = View.inflate( context, R.layout.channel_recycleview_layout, null );
		parent.addView( layout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		recyclerView = (RecyclerView) layout.findViewById( R.id.rv_channel_list );
		LinearLayoutManager layoutManager = new LinearLayoutManager( context );
		recyclerView.setLayoutManager( layoutManager );
		adapter = new ChannelRecyclerAdapter( context );
		recyclerView.setAdapter( adapter );
	}
	
	public void toggle()
	{
		if ( container.getVisibility() == View.VISIBLE )
		{
			hide();
		}
		else
		{
			show();
		}
	}
	
	public boolean isVisible()
	{
		return container.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * @param listener
	 *            通道列表项的点击监听器
	 */
	public void setOnItemClickListener( ChannelRecyclerAdapter.OnItemClickListener listener )
	{
		adapter.setOnItemClickListener( listener );
	}
	
	/**
	 * 设置显示的通道
	 * 
	 * @param dvlist
	 *            要显示的通道列表
	 * @param nameList
	 *            通道对应的名称列表
	 */
	public void setChannels( List<DeviceInfo> dvlist, List<String> nameList )
	{
		// Names are applied after the channels because the adapter only renames when it holds as
		// many channels as there are names.
		adapter.setChannels( dvlist );
		setChannelNames( nameList );
	}
	
	/**
	 * 显示通道列表
	 */
	public void show()
	{
		container.setVisibility( View.VISIBLE );
		// bringToFront moves container to the top of its own parent's drawing order, so sibling
		// views do not cover the list.
		container.bringToFront();
	}
	
	/**
	 * 隐藏通道列表。
	 */
	public void hide()
	{
		container.setVisibility( View.GONE );
	}
	
	/**
	 * 设置每个item的名称
	 * 
	 * @param nameList
	 *            每个item的名称
	 */
	public void setChannelNames( List<String> nameList )
	{
		adapter.renameChannels( nameList );
	}
	
	/**
	 * 布局此控件以及其内部的item。
	 * 
	 * @param isLandscape
	 *            是否在横屏模式
	 */
	public void layout(boolean isLandscape, int left, int top, int right, int bottom)
	{
		adapter.setLandscape( isLandscape );
		// container gets the full screen size at the origin, while parent gets the bounds passed
		// by the caller.
		BaseView.layoutView( container, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, 0, 0 );
		BaseView.layoutView( parent, left, top, right, bottom );
	}
}
