/*
 * Shows media files grouped by day in a pull-to-refresh list: each row is a date header with a
 * group check icon above a grid of thumbnails, each with its own check icon. setData stores the
 * group list and, on its first call, runs init, which sizes everything from ScreenMetrics and the
 * current orientation and creates the row adapter; each row then gets a grid adapter over that
 * day's items. Check state lives in the shared ImageDayItem and ImageItem objects; every toggle
 * changes them and then copies the list into the row adapter through notifyDataSetChanged.
 * Thumbnails are decoded off the UI thread by BitmapWorkerTask, with an AsyncDrawable linking each
 * ImageView to its pending task and an LruCache keyed by file path holding finished bitmaps.
 */
package com.beldevo.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.data.BMPChangeColorData;
import android.os.AsyncTask;
import unnamed.BaseView;
import unnamed.CommonUtils;
import unnamed.Dimens;
import unnamed.PullRefreshView.Mode;
import unnamed.RefreshListView;
import unnamed.ScreenMetrics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class ImageListView extends RefreshListView {
	
	// BMP header sizes
	private static final int BITMAPFILEHEADER_SIZE = 14;
	private static final int BITMAPINFOHEADER_SIZE = 40;
	/**
	 * Date row height on a 320-unit scale; initInterface multiplies it by the long screen side,
	 * e.g. 20 * 640 / 320 = 40.
	 */
	final private int IMAGE_DATE_HEIGHT = 20;
	private int iImageDateHeight;
	private int iInfoHeight;
	
	private int iImageCheckWidth;
	/**
	 * Built once in initInterface and shared by every checked grid cell; the null check there
	 * keeps the first size across refreshes.
	 */
	Bitmap mCheckedBmp;
	private int iDistance;
	private int iVideoMaskWidth;
	private int iPadding;
	
	public static ReentrantLock m_DecodeLock = new ReentrantLock();
	/**
	 * Created in init; keys are file paths and capacity is counted in kilobytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	
	/**
	 * The same group objects are read by the click handlers and copied into the row adapter after
	 * each change.
	 */
	ArrayList<ImageDayItem> imageDayItems = new ArrayList<ImageDayItem>();
	
	/**
	 * While true, grid cells skip thumbnail loading, so a recycled cell keeps whatever drawable it
	 * already had.
	 */
	private boolean bStop = false;
	private int iImageWidth;
	private int iImageHeight;
	/**
	 * 2 columns in portrait, 3 in landscape, set by initInterface.
	 */
	private int iNumColums = 2;
	private int iDistanceX;
	private int iDistanceY;
	private int iLayoutWidth;
	
	private ImagePreListAdapter adapter;
	/**
	 * Receives the group index and the item index of a tapped thumbnail.
	 */
	interface onImageClickListener{
		public void onImageClick(int groupPosition, int position);
	};
	
	/**
	 * Only affects cells bound after the call.
	 */
	public void setStop(boolean bStop){
		this.bStop = bStop;
	}
	public ImageListView(Context context,Mode mode) {
		super(context,mode);
	}
	/**
	 * Derives every size by scaling the short screen side against 240 units and the long side
	 * against 320; landscape uses the height as the short side. Example, portrait width 480: a
	 * cell is 480 * 100 / 240 = 200 wide and 480 * 80 / 240 = 160 tall.
	 */
	private void initInterface(){
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			iDistanceX = Dimens.hDistanceWidthLong * ScreenMetrics.height / 240 / 2;
			iDistanceY = iDistanceX * 2;
			iLayoutWidth = ScreenMetrics.width - iDistanceX * 2;
			iImageDateHeight = ScreenMetrics.width * IMAGE_DATE_HEIGHT / 320;
			iImageCheckWidth = Dimens.checkButtonHeight * ScreenMetrics.height / 240;
			iVideoMaskWidth =  ScreenMetrics.height * 20 / 240;
			iDistance = iDistanceX * 2;
			iImageWidth = ScreenMetrics.height * 110 / 240;
			iImageHeight= ScreenMetrics.height * 80 / 240;
			iNumColums = 3;
			iPadding = Dimens.hDistanceWidthLong / 2 * ScreenMetrics.height / 240;
			// Division runs before multiplication, so a width of 800 gives 800 / 320 = 2, then 20.
			iInfoHeight = ScreenMetrics.width / 320 * 10;
		}else{
			iDistanceX = Dimens.hDistanceWidthLong * ScreenMetrics.width / 240 / 2;
			iDistanceY = iDistanceX * 2;
			iLayoutWidth = ScreenMetrics.width - iDistanceX * 2;
			iImageDateHeight = ScreenMetrics.height * IMAGE_DATE_HEIGHT / 320;
			iImageCheckWidth = Dimens.checkButtonHeight * ScreenMetrics.width / 240;
			iVideoMaskWidth =  ScreenMetrics.width * 20 / 240;
			iDistance = iDistanceX * 2;
			iImageWidth = ScreenMetrics.width * 100 / 240;
			iImageHeight= ScreenMetrics.width * 80 / 240;
			iNumColums = 2;
			iPadding = Dimens.hDistanceWidthLong / 2 * ScreenMetrics.width / 240;
			iInfoHeight = ScreenMetrics.height / 320 * 10;
		}
		
		// The checked icon is composed from an outer drawable, a colour bitmap and an inner
		// drawable, all sized to iImageCheckWidth.
		if(mCheckedBmp==null){
			BMPChangeColorData changeData = new BMPChangeColorData(iImageCheckWidth,iImageCheckWidth);
			mCheckedBmp = changeData.getIN2OVERBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.checked_outside), 
				ScreenMetrics.getYellow2ColorBmp(getContext()), 
				BitmapFactory.decodeResource(getResources(), R.drawable.checked_inside));
		}
	}
	/**
	 * Recomputes sizes, for example after rotation, then rebinds; the adapter exists only once
	 * setData has run.
	 */
	public void refresh(){
		initInterface();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Puts every group and every item into the same state, then copies the list into the adapter.
	 */
	public void setdelChildListChecked(boolean bChecked){
		int groupLen = imageDayItems.size();
		for( int i = 0; i < groupLen; i++ ){
			imageDayItems.get(i).bChecked = bChecked;
			int childLen = imageDayItems.get(i).mList.size();
			for( int j = 0; j < childLen; j++ ){
				imageDayItems.get(i).mList.get(j).bChecked = bChecked;
			}
		}
		notifyDataSetChanged(imageDayItems);
	}
	
	/**
	 * Clears all when every group is already checked, otherwise checks all; an empty list counts
	 * as all checked.
	 */
	public void setCheckedAllOrNot(){
		if( isDelCheckedAll() ){
			setdelChildListChecked(false);
		}else{
			setdelChildListChecked(true);
		}
	}
	
	/**
	 * Reads only the group flags; the toggle methods keep them in step with the items.
	 */
	private boolean isDelCheckedAll(){
		int iGroupLen = imageDayItems.size();
		for (int i = 0; i < iGroupLen; i++) {
			if( !imageDayItems.get(i).bChecked ){
				return false;
			}
		}
		return true;
	}
	/**
	 * Flips each item, then marks the group checked only if all its items ended up checked; e.g. 3
	 * items with one checked become 2 checked and the group is unchecked. An empty group gets
	 * true, since 0 < 0 is false.
	 */
	public void setDelChildListInvert(){
		int iGroupLen = imageDayItems.size();
		for( int i = 0; i < iGroupLen; i++ ){
			int iCheckSize = 0;
			int childlen = imageDayItems.get(i).mList.size();
			for( int j = 0; j < childlen; j++ ){    
				boolean bChecked = false;
				if (imageDayItems.get(i).mList.get(j).bChecked){
					bChecked = false;		
				}else{
					bChecked = true;
				}
				imageDayItems.get(i).mList.get(j).bChecked = bChecked;
				if ( bChecked)	iCheckSize++;
			}
			if ( iCheckSize < childlen ){
				imageDayItems.get(i).bChecked = false;
			}else{
				imageDayItems.get(i).bChecked = true;
			}
		}
		notifyDataSetChanged(imageDayItems);
	}
	/**
	 * Keeps the caller's list by reference, computes sizes, creates the bitmap cache, sets the
	 * list's look and attaches a new row adapter.
	 */
	@SuppressLint("NewApi")
	void init(Context context, ArrayList<ImageDayItem> mImagePreData) 
	{	
		this.imageDayItems = mImagePreData;
		initInterface();
		
		final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		// One eighth of the heap limit in kilobytes, e.g. a 256 MB limit gives 262144 KB and a
		// 32768 KB cache.
		final int cacheSize = maxMemory / 8;
		
		// sizeOf returns kilobytes so entries are measured in the same unit as cacheSize.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getByteCount() / 1024;
			}
		};
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setCacheColorHint(android.R.color.transparent);
		setFadingEdgeLength(0);
		setDivider(null);
		setSelector(android.R.color.transparent);
		this.setBackgroundColor(getContext().getResources().getColor(R.color.common_background_area));
		adapter = new ImagePreListAdapter(context,imageDayItems);
		this.setAdapter(adapter);
	}	
	
	/** Shows groups, the list itself kept as init keeps it (which runs at the first call). */
	public void setData(ArrayList<ImageDayItem> groups) {
		// A null adapter marks the first call, before init has run.
		if (adapter == null) {
			init(getContext(), groups);
		} else {
			imageDayItems = groups;
			notifyDataSetChanged(groups);
		}
	}

	/** The item last tapped open, whose file a viewer may replace (updatePath). */
	private ImageItem openedItem;

	/** The file of the item last tapped open is now path (an edit saved it as a new file). */
	public void updatePath(String path) {
		// Does nothing until a thumbnail has been tapped.
		if (openedItem != null) {
			openedItem.mPath = path;
			notifyDataSetChanged(imageDayItems);
		}
	}

	/**
	 * Replaces the adapter's private copy (clear then addAll), so added or removed groups show
	 * only after this call; does nothing before init.
	 */
	public void notifyDataSetChanged(ArrayList<ImageDayItem> m_Input){    
		if (adapter != null){
			adapter.setData(m_Input);
			adapter.notifyDataSetChanged();  
		}
	}	
	/**
	 * One row per day group, backed by its own copy of the group list.
	 */
	class ImagePreListAdapter extends BaseAdapter 
	{   
		private ArrayList<ImageDayItem> mImageList = null;	
		Context context;
		class ImagePreHolder {
			BaseView contentLayout;
			AbsoluteLayout layout;
			TextView dateTv;
			ImageView checkIv;
			ImageView divderIv;
			ImagePreGridView gridView;
			ImagePreGridAdapter gridAdapter;
		}
		public ImagePreListAdapter(Context c, ArrayList<ImageDayItem> iList) 
		{
			context = c;
			mImageList = new ArrayList<ImageDayItem>();
			// Copying means later changes to the caller's list size reach the adapter only through
			// setData.
			mImageList.addAll(iList);
		}
		
		public void setData( ArrayList<ImageDayItem> iList ){
			mImageList.clear();
			mImageList.addAll(iList);
		}

		public int getCount() 
		{   
			return mImageList.size();
		}

		public Object getItem(int position) 
		{
			return mImageList.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}
		
		/**
		 * Each call builds a full row: a screen-wide container, an inset panel with the date text,
		 * the group check icon, a divider line and a grid placed below the date line.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImagePreHolder holder = new ImagePreHolder();
			holder.contentLayout = new BaseView(context);
			AbsListView.LayoutParams p = new AbsListView.LayoutParams( ScreenMetrics.width,
					LayoutParams.WRAP_CONTENT);
			holder.contentLayout.setLayoutParams(p);
			holder.contentLayout.setBackgroundResource(R.color.common_background_area);
			holder.layout = BaseView.addLayout( context, holder.contentLayout, iLayoutWidth, LayoutParams.WRAP_CONTENT,
					iDistanceX,iDistanceY);
			holder.layout.setBackgroundColor(getResources().getColor(R.color.common_second_bg_area));
			holder.dateTv = BaseView.addTextView( context, holder.layout, "", 
					context.getResources().getColor(R.color.imageDateColor),ScreenMetrics.normalTextSize, 
					Gravity.CENTER_VERTICAL, LayoutParams.MATCH_PARENT, iImageDateHeight, 
					iDistanceX * 2, 0, 1);
			
			//Right  CheckIv
			holder.checkIv = BaseView.addImageView(context, holder.layout, 0, 
					iImageCheckWidth, iImageCheckWidth, iLayoutWidth - iDistanceX * 2 - iImageCheckWidth, 
					(iImageDateHeight - iImageCheckWidth)/2, R.color.common_light_color );
			// divider below the date line
			holder.divderIv = BaseView.addImageView(context, holder.layout, 0,
					iLayoutWidth - iDistanceX * 4, ScreenMetrics.height / 320 / 2,iDistanceX * 2, iImageDateHeight, 
					1 );
			holder.divderIv.setBackgroundColor(context.getResources().getColor(R.color.gray_2));
			holder.gridView = new ImagePreGridView(context);
			// The grid starts just below the date row plus the divider height.
			AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams( 
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, iImageDateHeight + ScreenMetrics.height / 320 / 2);
			holder.gridView.setLayoutParams(layoutParams);
			holder.gridView.setVerticalScrollBarEnabled(false);
			holder.gridView.setNumColumns(iNumColums);
			holder.gridView.setSelector(R.layout.info_listview_shape);
			holder.gridView.setHorizontalSpacing(0);
			holder.gridView.setVerticalSpacing(0);
			holder.layout.addView(holder.gridView);
			
			final BaseView absView = holder.contentLayout;
			// Tapping the date toggles the whole group; the row position travels in the view id
			// set below.
			holder.dateTv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					int iIndex = v.getId();
					ClickCheckResponse(iIndex);
				}
			});
			// Rows outside the list bounds are returned empty.
			if (position < mImageList.size() && position >= 0 ){
				
				final ImageDayItem iDayItem = mImageList.get(position);
				holder.dateTv.setId(position);
				if ( holder.gridAdapter == null ){
					holder.gridAdapter = new ImagePreGridAdapter(context,position,mImageList.get(position).mList);
					holder.gridView.setAdapter( holder.gridAdapter );
				}else{
					holder.gridAdapter.setData(position,mImageList.get(position).mList);
				}
				// Group icon: the composed checked drawable on a light background, or the
				// unchecked-all background.
				if ( iDayItem.bChecked == true){
					holder.checkIv.setImageResource(R.drawable.checked);
					holder.checkIv.setBackgroundColor(getContext().getResources().getColor(R.color.common_light_color));
				}else{
					holder.checkIv.setBackgroundResource(R.drawable.checked_all_off);
				}
				holder.dateTv.setText(iDayItem.strDate);
			}
			return absView ;
		}	
	}
	
	/**
	 * Flips the group flag and sets every item in that group to match; indices outside the list
	 * are ignored.
	 */
	private void ClickCheckResponse(int iIndex){
		
		if ( iIndex < imageDayItems.size() && iIndex >=0 ){
			boolean bChecked = false;
			ImageDayItem iDayItem = imageDayItems.get(iIndex);
			if(iDayItem.bChecked == true)	bChecked = false;
			else bChecked = true;
	     	iDayItem.bChecked = bChecked;
			imageDayItems.set(iIndex, iDayItem);
			int childlen = imageDayItems.get(iIndex).mList.size();
			for( int i = 0; i < childlen; i++ ){
				imageDayItems.get(iIndex).mList.get(i).bChecked = bChecked;
			}
			notifyDataSetChanged(imageDayItems);
		}
	}
	
	/**
	 * Flips one item, then recomputes the group flag as true unless some item is unchecked; e.g.
	 * with 4 items and 3 checked, tapping the fourth checks the group.
	 */
	private void clickGridViewReturn( int iGroupPosition, int position) {
		imageDayItems.get(iGroupPosition).mList.get(position).bChecked = !imageDayItems.get(iGroupPosition).mList.get(position).bChecked;
		int iChildLen = imageDayItems.get(iGroupPosition).mList.size();
		imageDayItems.get(iGroupPosition).bChecked = true;
		for( int i = 0; i < iChildLen; i++ ){
			if( !imageDayItems.get(iGroupPosition).mList.get(i).bChecked ){
				imageDayItems.get(iGroupPosition).bChecked = false;
				break;
			}
		}
		notifyDataSetChanged(imageDayItems);
	}
	
	@SuppressLint("NewApi")
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a path stays; later ones for the same path are dropped.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	@SuppressLint("NewApi")
	public Bitmap getBitmapFromMemCache(String key) {
		// LruCache.get also marks the entry as most recently used.
		return mMemoryCache.get(key);
	}
	int index=0;
	/**
	 * A cached path is shown at once; otherwise, unless this view already has a task for the same
	 * path, a new task starts and its AsyncDrawable goes into the view so later calls can find it.
	 * Any exception is printed and not rethrown.
	 */
	public void loadBitmap(String imagePath, ImageView imageView) {
     try{ 
    	final Bitmap bitmap = getBitmapFromMemCache(imagePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialWork(imagePath, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(imagePath);
			index++;
		}
     }catch(Exception e)
      {
    	 e.printStackTrace();
      }
	}

	/**
	 * Returns true when the caller should start a new task: the view has no task, or its task is
	 * for another path and gets cancelled. A task not yet running has no addStr, so it is
	 * cancelled too.
	 */
	public static boolean cancelPotentialWork(String imagePath, ImageView imageView) {
		boolean bRes = true;
		
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String addStr = bitmapWorkerTask.addStr;
			if ( addStr == null || !addStr.equals(imagePath) ) {
				bitmapWorkerTask.cancel(true);
			}else{
				bRes = false;
			}
		}
		return bRes;
	}

	/**
	 * Returns null for a null view, a drawable that is not an AsyncDrawable, or a task reference
	 * that has been cleared.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * Holds its view weakly so a pending decode does not keep the view from being collected.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<ImageView> imageViewReference = null;
		private String addStr = null;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			// Recorded on the background thread; cancelPotentialWork and the cache key read it
			// later.
			addStr = params[0];
			// A recording (".avi" or ".mp4" in its path) gets a video thumbnail at full cell size; every
			// other path gets an image thumbnail at a quarter of it, e.g. 50x40 for a 200x160
			// cell.
			Bitmap imgRet =  ( !CommonUtils.isVideoFile(addStr) ) ? 
			ScreenMetrics.imageHelper.getBitmap(addStr,iImageWidth/4,iImageHeight/4,false,getContext()) :
				ScreenMetrics.imageHelper.getVideoThumbnail(getContext(),addStr,iImageWidth,iImageHeight);		
			return imgRet;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Results of cancelled tasks are discarded.
			if (isCancelled()) {
				bitmap = null;
			}
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				// The bitmap is applied only while the view still exists and still holds this
				// task's AsyncDrawable.
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				if ((this == bitmapWorkerTask) && (imageView != null)) {
					imageView.setImageBitmap(bitmap);
					// Only bitmaps actually shown are cached, so a view rebound to another path
					// never caches this result.
					addBitmapToMemoryCache(addStr, bitmap);
				}
			}
		}
	}
	/**
	 * A placeholder drawable with no bitmap whose only job is to carry a weak link to the task
	 * decoding for its view.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(BitmapWorkerTask bitmapWorkerTask) {
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
	/**
	 * Cells for one day's items; iGroupPosition tells the click handlers which group the cells
	 * belong to.
	 */
	class ImagePreGridAdapter extends BaseAdapter
	{
		private ArrayList<ImageItem> mImageItemList;
		Context context;
		int iGroupPosition = 0;
		private boolean first = true;
		private int firstPosition = 0;
		private View temp;
		public ImagePreGridAdapter(Context c,int groupPosition, ArrayList<ImageItem> mList) 
		{
			context = c;
			mImageItemList = new ArrayList<ImageItem>();
			mImageItemList.addAll(mList);
			iGroupPosition = groupPosition;
		}

		public int getCount() 
		{
			return mImageItemList.size();
		}

		public Object getItem(int position) 
		{
			return mImageItemList.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}
		/**
		 * Rebinds the grid to another group and its items, then redraws.
		 */
		public void setData(int position, ArrayList<ImageItem> iList){
			iGroupPosition = position;
			mImageItemList.clear();
			mImageItemList.addAll(iList);
			notifyDataSetChanged();
		}
		/**
		 * A new cell tree is built only when no recycled view is given; reused cells get fresh
		 * layout params, since refresh may have changed the sizes.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageGridHolder holder; 
			if ( convertView == null ){
				holder = new ImageGridHolder();
				holder.layout1 = new RelativeLayout(context);
				holder.layout2 = new RelativeLayout(context);
				
				// The cell is iImageWidth by iImageHeight, centred, with iDistance margins above
				// and to the right.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iImageWidth ,iImageHeight);
				params.setMargins(0, iDistance, iDistance, 0);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.layout1.addView(holder.layout2, params);
				
				
				// thumbnail
				holder.imageIv = new ImageView(context);
				holder.imageIv.setScaleType(ImageView.ScaleType.FIT_XY);
				RelativeLayout.LayoutParams
					imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				holder.layout2.addView(holder.imageIv,imageParams);
				
				// play mark for videos
				holder.videoMaskIv = new ImageView(context);
				holder.videoMaskIv.setImageResource(R.drawable.file_play);
				RelativeLayout.LayoutParams
					videoParams = new RelativeLayout.LayoutParams(iVideoMaskWidth,iVideoMaskWidth);
				videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.layout2.addView(holder.videoMaskIv,videoParams);
				
				//bottom infoTv
				RelativeLayout.LayoutParams
					infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,iInfoHeight);
				infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				holder.infoTv = new TextView(context);
				holder.infoTv.setTextSize(ScreenMetrics.textSizeSmall);
				holder.infoTv.setTextColor(Color.WHITE);
				holder.infoTv.setGravity(Gravity.CENTER_VERTICAL);
				holder.infoTv.setSingleLine(true);
				holder.infoTv.setBackgroundColor(Color.BLACK);
				// An alpha of 150 out of 255 leaves the black strip translucent over the
				// thumbnail.
				holder.infoTv.getBackground().setAlpha(150);
				holder.layout2.addView(holder.infoTv,infoParams);
				holder.infoTv.setPadding(iPadding, 0, 0, 0);
				// check box, bottom right
				holder.checkIv = new ImageView(context);
				RelativeLayout.LayoutParams
				checkParams = new RelativeLayout.LayoutParams(iImageCheckWidth + iPadding * 2, iImageCheckWidth + iPadding * 2);
				checkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.layout2.addView(holder.checkIv,checkParams);
				holder.checkIv.setPadding(iPadding, iPadding, iPadding, iPadding);
				holder.checkIv.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView = holder.layout1;
				convertView.setTag(holder);
				holder.checkIv.setOnClickListener( new OnClickListener(){

					@Override
					public void onClick(View v) {
						// The item index comes from the view id set at the end of getView;
						// iGroupPosition is read when the tap happens.
						int index = v.getId() ;
						clickGridViewReturn( iGroupPosition, index );
					}
					
				});
				holder.imageIv.setOnClickListener( new OnClickListener(){

					@Override
					public void onClick(View v) {
						// The index comes from the tag set at the end of getView; openedItem is
						// stored before the listener runs so updatePath can find it, and the
						// listener must already be set.
						int index = (Integer) v.getTag();
						openedItem = mImageItemList.get(index);
						mImageClickListener.onImageClick(iGroupPosition,index);
					}
					
				});
				if(first)
				{
					first = false;
					temp = convertView;
				}
			}
			else{
				// Recycled cell: reapply every size so a rotation plus refresh takes effect.
				holder = (ImageGridHolder)convertView.getTag();
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iImageWidth ,iImageHeight);
				params.setMargins(0, iDistance, iDistance, 0);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.layout2.setLayoutParams(params);
				RelativeLayout.LayoutParams
				imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				holder.imageIv.setLayoutParams(imageParams);
				RelativeLayout.LayoutParams
				videoParams = new RelativeLayout.LayoutParams(iVideoMaskWidth,iVideoMaskWidth);
				videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				holder.videoMaskIv.setLayoutParams(videoParams);
				RelativeLayout.LayoutParams
					infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,iInfoHeight);
				infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				holder.infoTv.setLayoutParams(infoParams);
				holder.infoTv.setPadding(iPadding,0, 0, 0);

				RelativeLayout.LayoutParams
				checkParams = new RelativeLayout.LayoutParams(iImageCheckWidth + iPadding*2, iImageCheckWidth + iPadding*2);
				checkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				checkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.checkIv.setLayoutParams(checkParams);
				holder.checkIv.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.checkIv.setPadding(iPadding, iPadding, iPadding, iPadding);
			}
			String strAdd = mImageItemList.get(position).mPath;
			// The play mark shows only for paths CommonUtils treats as video.
			if ( !CommonUtils.isVideoFile(strAdd)){
				holder.videoMaskIv.setVisibility(View.INVISIBLE);
			}else{
				holder.videoMaskIv.setVisibility(View.VISIBLE);
			}
			if ( mImageItemList.get(position).bChecked ){
				holder.checkIv.setImageBitmap(mCheckedBmp);
			}else{
				holder.checkIv.setImageResource(R.drawable.checked_off);
			}
			holder.infoTv.setText(mImageItemList.get(position).strInfo);
			// Id and tag are reset on each bind so the handlers see the current position, not the
			// one the view first had.
			holder.checkIv.setId(position);
			holder.imageIv.setTag(position);
			// While stopped, no decode starts and a recycled cell keeps its previous image.
			if ( !bStop ) loadBitmap( strAdd, holder.imageIv );
			return convertView;
		}
		
		class ImageGridHolder {
			RelativeLayout layout1;
			RelativeLayout layout2;
			ImageView imageIv;
			ImageView videoMaskIv;
			TextView infoTv;
			ImageView checkIv;
		}
	}

	private onImageClickListener mImageClickListener;
	/**
	 * Must be called before any thumbnail is tapped.
	 */
	public void setImageClickListener(onImageClickListener mImageClickListener){
	
		this.mImageClickListener = mImageClickListener;
	
	}
	
	/**
	 * A grid placed inside a list row that measures all of its rows at full height.
	 */
	class ImagePreGridView extends GridView 
	{
		public ImagePreGridView(Context context) 
		{
			super(context);
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
		{
			// measure with the largest height so the grid shows all rows inside the list
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			// Integer.MAX_VALUE >> 2 is the largest size that fits the size bits of a MeasureSpec,
			// so AT_MOST lets GridView report the height of every row.
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

}
