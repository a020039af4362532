/*
 * Shows a list of MediaItem files in a full-screen paged viewer with a title bar and a bottom bar
 * of delete, edit and share buttons. PlaybackAdapter builds one ZoomImageView per page, loading a
 * scaled bitmap for images or a hidden .bmp thumbnail for .avi/.mp4 files. Its
 * notifyDataSetChanged refreshes the title and enables or disables share and edit for the page on
 * screen. A single tap fades the bars, and an edge tap posts a message to the handler, which opens
 * a VideoClipEditor over the viewer. The delete buttons show a prompt tagged 11, and onStart with
 * operation 11 deletes the current file and reports to the PlaybackListener; layoutViews sizes
 * everything from ScreenMetrics and runs again after rotation.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.seldefen.network.R;
import com.beldevo.network.ImageItem;
import com.beldevo.network.ZoomImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

@Deprecated
public class PlaybackView extends BaseView implements LifecycleListener, GalleryUpdater {
	private SafeViewPager pager;
	private PlaybackAdapter adapter;
	private Handler handler;
	private AlphaAnimation hideAnimation;
	private AlphaAnimation showAnimation;
	private TextView titleText;
	private ImageToggleButton leftButton;
	private ImageToggleButton closeButton;
	private BaseView bottomBar;
	private ImageToggleButton firstButton;
	private ImageToggleButton editButton;
	private ImageToggleButton shareButton;
	private ImageToggleButton lastButton;
	PlaybackOverlay primaryOverlay;
	/**
	 * secondaryOverlay and toolOverlay are non-null only from their creation until their finish
	 * callbacks remove the view and clear the field; onBack, onPressBack and onConfigChanged test
	 * these fields to see what is on top.
	 */
	VideoClipEditor secondaryOverlay;
	ImageEditView toolOverlay;
	private PlaybackListener listener;
	private LocalImageManagePanel fileManagerLayout;
	/**
	 * Pixel sizes set by updateSizes, scaled from Dimens values against a 1136 by 640 reference.
	 */
	private int margin;
	private int padding;
	private int buttonSize;
	private int topBarHeight;
	private int bottomBarHeight;

	@Override
	public void onReset() {
	}

	// ViewPager that swallows IllegalArgumentException thrown during touch handling
	class SafeViewPager extends ViewPager {

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// When the exception is swallowed, false is returned, so the event counts as neither
			// consumed nor intercepted.
			boolean result = false;
			try {
				result = super.onTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			boolean result = false;
			try {
				result = super.onInterceptTouchEvent(event);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return result;
		}

		SafeViewPager(Context context) {
			super(context);
		}
	}

	public void setFileManagerLayout(LocalImageManagePanel f) {
		fileManagerLayout = f;
	}

	protected boolean backPending;
	private FilePreviewView menuView;

	/**
	 * Uses the screen width as the 1136 side in landscape and the height in portrait, with padding
	 * on the other side over 640. For example, titleHeight 88 on a 2272-wide landscape screen
	 * gives 88*2272/1136 = 176.
	 */
	private void updateSizes() {
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.topBarHeight = Dimens.titleHeight * ScreenMetrics.width / 1136;
			this.margin = Dimens.margin * ScreenMetrics.width / 1136;
			this.padding = Dimens.padding * ScreenMetrics.height / 640;
			this.bottomBarHeight = Dimens.bottomBarHeight * ScreenMetrics.width / 1136;
			this.buttonSize = Dimens.buttonSize * ScreenMetrics.width / 1136;
		} else {
			this.topBarHeight = Dimens.titleHeight * ScreenMetrics.height / 1136;
			this.margin = Dimens.margin * ScreenMetrics.height / 1136;
			this.padding = Dimens.padding * ScreenMetrics.width / 640;
			this.bottomBarHeight = Dimens.bottomBarHeight * ScreenMetrics.height / 1136;
			this.buttonSize = Dimens.buttonSize * ScreenMetrics.height / 1136;
		}
	}

	public void layoutViews() {
		updateSizes();
		contentView.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, ScreenMetrics.height, 0, 0));
		pager.setLayoutParams(new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
		// Goes through the overridden notifyDataSetChanged, so the title and button states are
		// refreshed too.
		adapter.notifyDataSetChanged();

		topBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, topBarHeight, 0, 0));

		// The title leaves a (margin + 2*padding) zone at each end for the buttons: with margin 20
		// and padding 5 on a 1136-wide screen, it is 1136 - 60 = 1076 wide at x 30.
		titleText.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width - (margin + padding * 2) * 2, topBarHeight, margin + padding * 2, 0));

		leftButton.setLayout(margin + padding * 2, margin, topBarHeight, margin, 0, 0);
		closeButton.setLayout(margin + padding * 2, margin, topBarHeight, margin, ScreenMetrics.width - (margin + padding * 2), 0);

		bottomBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ScreenMetrics.width, bottomBarHeight, 0, ScreenMetrics.height - bottomBarHeight));

		// Splits the width into thirds and centres each button in its third. For example, width
		// 1136, buttonSize 60 and padding 5 give gap 378 and offset (378-70)/2 = 154, so buttons
		// sit at 154, 532 and 910. lastButton's slot at 1288 lies past the width; it is set GONE
		// in the constructor.
		int buttonGap = ScreenMetrics.width / 3;
		int offset = (buttonGap - (buttonSize + padding * 2)) / 2;
		firstButton.setLayout(buttonSize + padding * 2, buttonSize, bottomBarHeight, buttonSize, offset, 0);
		editButton.setLayout(buttonSize + padding * 2, buttonSize, bottomBarHeight, buttonSize, offset + buttonGap, 0);
		shareButton.setLayout(buttonSize + padding * 2, buttonSize, bottomBarHeight, buttonSize, offset + buttonGap * 2, 0);
		lastButton.setLayout(buttonSize + padding * 2, buttonSize, bottomBarHeight, buttonSize, offset + buttonGap * 3, 0);

		if (ScreenMetrics.hideFirstButton) {
			firstButton.setVisibility(View.INVISIBLE);

			// With the first button hidden, edit and share are spread as two buttons and three
			// equal gaps. With the numbers above, offset = (1136-140)/3 = 332, which puts edit at
			// 332 and share at 332*2+70 = 734.
			offset = (ScreenMetrics.width - (buttonSize + padding * 2) * 2) / 3;

			editButton.setLayout(buttonSize + padding * 2, buttonSize, bottomBarHeight, buttonSize, offset, 0);
			shareButton.setLayout(buttonSize + padding * 2, buttonSize, bottomBarHeight, buttonSize, offset * 2 + buttonSize + padding * 2, 0);
		}
	}

	ArrayList<MediaItem> items;

	/**
	 * Inserts at the front and jumps to it; currentPage is 1-based, so 1 means pager index 0.
	 */
	public void addItem(String path, String fpsString) {
		if (items == null) {
			items = new ArrayList<MediaItem>();
		}
		MediaItem item = new MediaItem();
		item.path = path;
		item.title = fpsString;
		items.add(0, item);
		adapter.notifyDataSetChanged();
		currentPage = 1;
		pager.setCurrentItem(currentPage - 1);
	}

	public void setItemPath(String path) {
		// Replaces the path of the page currentPage (1-based) points at, then passes the new path
		// to the file manager's list when one is attached.
		items.get(currentPage - 1).path = path;
		pager.setCurrentItem(currentPage - 1);
		adapter.notifyDataSetChanged();
		if (fileManagerLayout != null)
			fileManagerLayout.getImageListView().updatePath(path);
	}

	private void setShareEnable(boolean b) {
		// Called with false for video pages and true for images; when the first button is hidden,
		// it stays disabled whatever b is.
		shareButton.setEnabled(b);
		editButton.setEnabled(b);
		if (ScreenMetrics.hideFirstButton) {
			firstButton.setEnabled(false);
		}
	}

	@Override
	public void onStart(int operation) {
		super.onStart(operation);
		// 11 is the operation the delete buttons pass to showPrompt. The page on screen is taken
		// out of the pager, deleted from disk and removed from items. The adapter refresh then
		// rebuilds the pages, since getItemPosition returns POSITION_NONE.
		if (operation == 11) {
			int i;
			i = pager.getCurrentItem();
			Logger.log("operation--->Make sure to delete the image:" + i);
			int itemX = items.get(i).x;
			int itemY = items.get(i).y;
			pager.removeView(adapter.currentView);
			File file = new File(items.get(i).path);
			file.delete();
			items.remove(i);
			adapter.notifyDataSetChanged();

			if (listener != null) {
				listener.onItemDeleted();
				// After the last item goes, onAllDeleted follows onItemDeleted; open uses it to
				// remove the viewer.
				if (items.size() == 0)
					listener.onAllDeleted();
			}
		}
	}

	@Override
	public void onBack() {
		// A visible primaryOverlay takes back alone. Otherwise a visible toolOverlay gets it, and
		// backPending is cleared in that case as well.
		if (primaryOverlay != null && primaryOverlay.getVisibility() == VISIBLE) {
			primaryOverlay.onBack();
			return;
		}
		if (toolOverlay != null
				&& toolOverlay.getVisibility() == VISIBLE) {
			toolOverlay.onBack();
		}
		if (backPending)
			backPending = false;
	}

	@Override
	public void onConfigChanged(Configuration newConfig) {
		super.onConfigChanged(newConfig);
		// Only the first overlay found, or the viewer itself when neither overlay exists, is laid
		// out again; while an overlay covers it, the viewer's own layoutViews is not run.
		// toolOverlay and menuView are adjusted on their own.
		if (primaryOverlay != null) {
			BaseView.layoutView(primaryOverlay, ScreenMetrics.width, ScreenMetrics.height, 0, 0);
			primaryOverlay.onConfigChanged(newConfig);
		} else if (secondaryOverlay != null) {
			BaseView.layoutView(secondaryOverlay, ScreenMetrics.width, ScreenMetrics.height, 0,
					0);
			secondaryOverlay.onConfigChanged(newConfig);
		} else {
			layoutViews();
		}
		if (this.toolOverlay != null) {
			BaseView.layoutView(toolOverlay, ScreenMetrics.width, ScreenMetrics.height, 0, 0);
			toolOverlay.onConfigChanged(newConfig);
		}

		if (menuView != null) {
			menuView.onConfigChanged(newConfig);
		}
	}

	private boolean imageOnly;
	private int currentPage;

	public void setImageOnly(boolean b) {
		imageOnly = b;
	}

	@Override
	public void setControlsLocked(boolean v) {
		controller.setActive(v);
	}

	@Override
	public void setControlsHidden(boolean v) {
		controller.setActive(v);
	}

	private ControlsController controller;
	private ViewGroup topBar;
	private BaseView contentView;

	/**
	 * Pager adapter that reads the owning view's items list directly, so getCount follows every
	 * change to it. It remembers the page on screen in currentView for onStart's deletion.
	 */
	public class PlaybackAdapter extends BasePagerAdapter {
		PlaybackView playbackView;
		private Context context;
		private ZoomImageView currentView;

		PlaybackAdapter(PlaybackView playbackView, Context context) {
			this.playbackView = playbackView;
			this.context = context;
		}

		@Override
		public int getCount() {
			return playbackView.items.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// -2 is PagerAdapter.POSITION_NONE, so every notifyDataSetChanged makes the pager
			// destroy and rebuild its pages; this is what shows deletions and path changes.
			return -2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final String path;
			final String fps;
			path = playbackView.items.get(position).path;
			// The title's text before the first '-' becomes fps for the clip editor; a title
			// without '-' is used whole.
			fps = playbackView.items.get(position).title.split("-")[0];
			Logger.log("operation--->Slide switch the image:" + position);
			ZoomImageView zoomImageView = null;
			Bitmap bitmap = null;
			// imageOnly decodes every page as a full image. Otherwise the extension, found
			// anywhere in the path, chooses a video thumbnail or an image. A path matching neither
			// gets no view, and the container itself is returned.
			if (playbackView.imageOnly) {
				bitmap = loadBitmap(path, false);
				zoomImageView = new ZoomImageView(context, position,
						true);
			} else if (path.contains(".avi") || path.contains(".mp4")) {
				bitmap = loadThumbnail(path);
				zoomImageView = new ZoomImageView(context, position,
						false);
			} else if (path.contains(".bmp") || path.contains(".png")
					|| path.contains(".jpg")) {
				bitmap = loadBitmap(path, false);
				zoomImageView = new ZoomImageView(context, position,
						true);
			}

			if (zoomImageView != null) {
				// A missing or undecodable file shows the playback_error drawable, marked as a
				// resource drawable so the view can tell it apart from a loaded bitmap.
				if (bitmap == null) {
					zoomImageView
							.setImageBitmap(((BitmapDrawable) playbackView
									.getContext().getResources()
									.getDrawable(R.drawable.playback_error))
									.getBitmap());
					zoomImageView.setIsResDrawable(true);
				} else {
					zoomImageView.setImageBitmap(bitmap);
				}

				zoomImageView.setCustomOnClickListener(new ZoomImageView.CustomClickListener() {

					@Override
					public void onSingleTap() {
						// Toggles both bars by the bottom bar's state; fade's listener sets their
						// final visibility when the animation ends.
						if (playbackView.bottomBar.getVisibility() == View.VISIBLE) {
							playbackView.topBar.startAnimation(playbackView.hideAnimation);
							playbackView.bottomBar.startAnimation(playbackView.hideAnimation);
						} else {
							playbackView.topBar.startAnimation(playbackView.showAnimation);
							playbackView.bottomBar.startAnimation(playbackView.showAnimation);
						}

					}

					@Override
					public void onEdgeTap() {
						Message message = playbackView.handler.obtainMessage();
						message.what = 4096;
						// Joins path and fps with "###" into one string, which the handler splits
						// back into two parts, so neither may contain "###".
						message.obj = path + "###" + fps;
						playbackView.handler.sendMessage(message);
					}

					@Override
					public void onZoomChanged() {
						// Zooming hides the bars at once, with no animation.
						if (playbackView.bottomBar.getVisibility() == View.VISIBLE) {
							playbackView.topBar.setVisibility(View.INVISIBLE);
							playbackView.bottomBar.setVisibility(View.INVISIBLE);
						}
					}

				});
				container.addView(zoomImageView,
						new AbsoluteLayout.LayoutParams(-1, -1, 0, 0));
				return zoomImageView;
			} else {
				return container;
			}
		}

		// 从给定的路径加载图片，并指定是否按屏幕宽度缩放
		private Bitmap loadBitmap(String path, boolean fitWidth) {  
		    // Returns null for a missing or undecodable file, and also when an IOException is
		    // caught.
		    if (!new File(path).exists()) return null;     
		    Bitmap bitmap = null;
		    try (FileInputStream fis = new FileInputStream(path)) {
		    	if(fitWidth){
		    		Bitmap bm = BitmapFactory.decodeStream(fis);
		    		if(bm == null)return null;
    		        // Scales both axes by screen width over bitmap width, keeping the aspect
    		        // ratio: a 640-wide image on a 1280-wide screen is doubled.
    		        float ratioW = (float)ScreenMetrics.width / (float)bm.getWidth(); 
    		        Matrix matrix = new Matrix();  
    		        matrix.setScale(ratioW, ratioW);
    		        bitmap = Bitmap.createBitmap(bm, 0,0, bm.getWidth(), bm.getHeight(), matrix, false);  	    		        
    				// createBitmap can return the source itself when nothing changes, so the
    				// source is recycled only when a new bitmap was made.
    				if (bm != null && !bitmap.equals(bm)&& !bm.isRecycled()) {
    					bm.recycle();
    					bm = null;
    				}
	    		}else{
			        // 缩放图片,防止大图片OOM  
			        Bitmap bm = BitmapFactory.decodeStream(fis);
		        	if(bm == null){ 
		        		return null; 
		        	} 
		            // Caps the longer side at 1620 by applying the smaller of the two scales to
		            // both axes: 3240x1620 gives 0.5 and 1.0, so both become 0.5 and the result is
		            // 1620x810.
		            if (bm.getWidth() > 1620 || bm.getHeight() > 1620) {
						float widthScale = 1620.0F / (float)bm.getWidth(); 
			            float heightScale = 1620.0F / (float)bm.getHeight();
			            if (widthScale<heightScale) heightScale=widthScale;
			            else widthScale=heightScale;
			            // 创建操作图片用的matrix对象    
			            Matrix matrix = new Matrix();    
			            // 缩放图片动作       
			            matrix.setScale(widthScale, heightScale);    
			            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true); 
			    		if (bm != null && !bitmap.equals(bm)&& !bm.isRecycled()) {
							bm.recycle();
							bm = null;
						}        			
					}else{
				        // 直接加载图片  
				        bitmap = bm; 
					}   
	    		}
		        	
	        } catch(IOException e) {  
	            e.printStackTrace();  
	        }  
	  
	        return bitmap;  
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ZoomImageView v;
			v = (ZoomImageView) object;
			// Frees the page's bitmap before the view leaves the pager.
			v.recycleBitmap();
			container.removeView(v);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Tracks the page on screen, which onStart removes from the pager when deleting.
			currentView = (ZoomImageView) object;
		}

		/**
		 * Besides refreshing the pager, sets the title from the current item, and an empty list
		 * clears it. Video pages bring hidden bars back to visible and disable share and edit;
		 * other pages enable them.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (playbackView.items.size() == 0) {
				playbackView.titleText.setText("");
			} else {
				playbackView.titleText
						.setText(playbackView.items.get(playbackView.pager
								.getCurrentItem()).title);
			}
			if (playbackView.items.size() != 0) {
				if (playbackView.items.get(playbackView.pager.getCurrentItem()).path.indexOf(".avi") != -1
						|| playbackView.items.get(playbackView.pager.getCurrentItem()).path
								.indexOf(".mp4") != -1) {
					if (playbackView.topBar.getVisibility() == View.INVISIBLE) {
						playbackView.topBar.setVisibility(View.VISIBLE);
					}
					if (playbackView.bottomBar.getVisibility() == View.INVISIBLE) {
						playbackView.bottomBar.setVisibility(View.VISIBLE);
					}
					playbackView.setShareEnable(false);
				} else {
					playbackView.setShareEnable(true);
				}
			}

		}

		// Loads the hidden ".bmp" thumbnail stored next to a video file
		@SuppressLint("NewApi")
		Bitmap loadThumbnail(String path) {
			File f = new File(path);
			if (!f.exists()) {
				return null;
			}
			String name = f.getName();
			String bitmapPath = "";
			// The thumbnail is a dot-prefixed file in the same folder with the extension changed
			// to .bmp, so /dir/a.mp4 looks for /dir/.a.bmp; it is loaded scaled to screen width.
			if (name.contains(".avi")) {
				bitmapPath = f.getParent() + "/." + name.replace(".avi", ".bmp");
			} else if (name.contains(".mp4")) {
				bitmapPath = f.getParent() + "/." + name.replace(".mp4", ".bmp");
			}
			return loadBitmap(bitmapPath, true);
		}

	}

	/**
	 * onItemDeleted follows each deletion in onStart. onAllDeleted is sent both when the list
	 * becomes empty and by onPressBack as the close signal.
	 */
	public interface PlaybackListener {
		void onItemDeleted();

		void onAllDeleted();
	}

	/**
	 * The viewer of items, opened at index: the pager under a title bar (back, delete) and a
	 * bottom bar (first, edit, share); a video page's play icon opens it in the clip editor.
	 */
	public PlaybackView(Context context, ArrayList<MediaItem> items, int index, PlaybackListener listener) {
		super(context);
		this.items = items;
		this.listener = listener;
		// The handler runs on the thread that builds the view. Message 4096, sent by onEdgeTap,
		// carries path###fps and opens the clip editor full-screen over the viewer.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4096) {
					String[] page = ((String) msg.obj).split("###");
					secondaryOverlay = new VideoClipEditor(getContext(), page[0], page[1], new VideoEditListener() {
						@Override
						public void onEditFinished(boolean saved) {
							removeView(secondaryOverlay);
							secondaryOverlay = null;
						}
					});
					secondaryOverlay.setImageViewPagerLayout(PlaybackView.this);
					addView(secondaryOverlay, new AbsoluteLayout.LayoutParams(ScreenMetrics.width, ScreenMetrics.height, 0, 0));
				}
			}
		};
		// Each animation is one shared instance, reused by every page's taps.
		hideAnimation = fade(1, 0, View.INVISIBLE);
		showAnimation = fade(0, 1, View.VISIBLE);
		contentView = addLayout(context, this, ScreenMetrics.width, ScreenMetrics.height, 0, 0);
		contentView.setBackgroundColor(Color.BLACK);
		pager = new SafeViewPager(context);
		contentView.addView(pager);
		adapter = new PlaybackAdapter(this, context);
		// Bars start at zero size and get their real geometry from layoutViews at the end of the
		// constructor; they are added after the pager so they draw above it.
		topBar = addLayout(context, contentView, 0, 0, 0, 0);
		topBar.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
		titleText = addTextView(context, topBar, "", Color.WHITE, 16, Gravity.CENTER, 0, 0, 0, 0, 0);
		bottomBar = addLayout(context, contentView, 0, 0, 0, 0);
		bottomBar.setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
		ButtonCallback buttons = new ButtonCallback() {
			@Override
			public void onButtonClick(View v, boolean state) {
				// The path is read before the button is checked, so any button click needs a
				// non-empty items list.
				String path = PlaybackView.this.items.get(pager.getCurrentItem()).path;
				if (v == leftButton) {
					onPressBack();
				} else if (v == closeButton || v == firstButton) {
					// Both delete buttons only show the confirmation tagged 11; the file is
					// deleted when onStart receives operation 11.
					toastUtil.showPrompt(getResources().getString(R.string.Playback_Delete_File), 11);
				} else if (v == shareButton) {
					menuView = new FilePreviewView(getContext(), PlaybackView.this);
					menuView.openFile(path);
				} else if (v == editButton) {
					toolOverlay = new ImageEditView(getContext(), PlaybackView.this);
					toolOverlay.setImageEditLayoutListener(editSaved -> {
						removeView(toolOverlay);
						toolOverlay = null;
					});
					addView(toolOverlay, new AbsoluteLayout.LayoutParams(ScreenMetrics.width, ScreenMetrics.height, 0, 0));
					toolOverlay.setBitmap(path);
				}
			}
		};
		leftButton = addImageButton(context, topBar, R.drawable.returnbtn_white, R.drawable.returnbtn_clicked, -1, false, buttons, 0, 0, 0, 0, 0, 0);
		closeButton = addImageButton(context, topBar, R.drawable.devicemanager_delete, R.drawable.devicemanager_delete_on, -1, false, buttons, 0, 0, 0, 0, 0, 0);
		firstButton = addImageButton(context, bottomBar, R.drawable.devicemanager_delete, R.drawable.devicemanager_delete_on, -1, false, buttons, 0, 0, 0, 0, 0, 0);
		editButton = addImageButton(context, bottomBar, R.drawable.devicemanager_edit, R.drawable.devicemanager_edit_on, -1, false, buttons, 0, 0, 0, 0, 0, 0);
		shareButton = addImageButton(context, bottomBar, R.drawable.logger_share_normal, R.drawable.logger_share_pressed, -1, false, buttons, 0, 0, 0, 0, 0, 0);
		// lastButton has no images and no callback and stays hidden; it only fills a fourth slot
		// in layoutViews.
		lastButton = addImageButton(context, bottomBar, 0, 0, -1, false, null, 0, 0, 0, 0, 0, 0);
		lastButton.setVisibility(View.GONE);
		controller = new ControlsController(topBar, bottomBar);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps currentPage (1-based) in step with swipes, then refreshes the title and
				// button states for the new page.
				currentPage = position + 1;
				adapter.notifyDataSetChanged();
			}
		});
		// index is 0-based; currentPage stores index + 1.
		currentPage = index + 1;
		pager.setCurrentItem(index);
		layoutViews();
	}

	/**
	 * Opens the viewer over the file manager's panel on files (a day's files) at position: a file
	 * deleted leaves the list, and closing the viewer goes back to the list.
	 */
	public static PlaybackView open(final LocalImageManagePanel panel, final ArrayList<ImageItem> files, int position) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		for (ImageItem file : files) {
			MediaItem item = new MediaItem();
			item.path = file.mPath;
			item.title = file.strInfo;
			// y records each item's index in the original files list: 0, 1, 2 and so on.
			item.y = items.size();
			items.add(item);
		}
		// A one-element array lets the listener, created before the constructor returns, reach the
		// finished viewer to remove it.
		final PlaybackView[] viewer = new PlaybackView[1];
		viewer[0] = new PlaybackView(panel.getContext(), items, position, new PlaybackListener() {
			@Override
			public void onItemDeleted() {
				// Drops every entry whose file no longer exists, so files follows the disk rather
				// than the deleted index.
				files.removeIf(file -> !new File(file.mPath).exists());
				panel.getImageListView().refresh();
			}

			@Override
			public void onAllDeleted() {
				// Removing the viewer from the panel is how it closes, both after the last
				// deletion and on back.
				panel.removeView(viewer[0]);
			}
		});
		viewer[0].setFileManagerLayout(panel);
		panel.addView(viewer[0], new AbsoluteLayout.LayoutParams(ScreenMetrics.width, ScreenMetrics.height, 0, 0));
		return viewer[0];
	}

	/** The bars' fade; they end up in visibility. */
	private AlphaAnimation fade(float from, float to, final int visibility) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(300);
		animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
			@Override
			public void onAnimationStart(android.view.animation.Animation a) {
				// Both bars are shown as the animation starts so a fade-in is visible; the target
				// visibility applies only when it ends.
				topBar.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation a) {
				topBar.setVisibility(visibility);
				bottomBar.setVisibility(visibility);
			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation a) {
			}
		});
		return animation;
	}

	@Override
	public void onPressBack() {
		// Back goes to the menu while it is playing. Otherwise onAllDeleted is used as the close
		// signal. An editor open over the viewer gets it first.
		if (toolOverlay != null) {
			onBack();
		} else if (menuView != null && menuView.isPlaying()) {
			menuView.handleBack();
		} else {
			if (listener != null)
				listener.onAllDeleted();
		}
	}

}
