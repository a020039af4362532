/*
 * Lays out device channels as numbered round cells split into pages of at most pageSize, with a
 * row of page dots beneath, and turns touches on the grid into taps, page swipes and long-press
 * drags reported to a ChannelActionListener. initLayout must run first: it derives cell sizes from
 * the screen and orientation and builds the scroll view and content layer that setChannels fills.
 * One touch listener on the content layer drives the gestures. It posts LongPressTask to detect a
 * long press and slides pages with dragPages while the finger moves. On release it sends a click
 * or a drop, or turns the page or snaps it back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class ChannelGridView extends BaseView{
	/**
	 * Private copy of the list passed to setChannels; its positions are the zero-based channel
	 * indexes passed around by indexAt and the listener calls.
	 */
	private ArrayList<DeviceInfo> channels = null;
	private int columnCount = 6;
	private int rowCount = 0;

	private AbsoluteLayout contentLayer = null;
	private AbsoluteLayout pageLayout = null;

	private int width = 0;
	private int height = 0;

	private int cellSize = 0;
	private int horizontalGap = 0;
	private int dotGap = 0;
	private int dotMargin = 0;

	private int channelSize = 0;
	
	/**
	 * One label per channel, in channel order across all pages; indexAt refuses to hit-test unless
	 * it is at least as long as channels.
	 */
	private ArrayList<TextView> channelViews = null;

	/**
	 * Layer supplied by the owner that holds the floating drag copy, which is positioned from raw
	 * screen coordinates.
	 */
	private AbsoluteLayout overlayLayer = null;

	private ChannelActionListener listener = null;

	private ScrollView scrollView = null;

	/**
	 * Gesture state, cleared on each up or cancel: longPressed is set by LongPressTask, moved once
	 * the finger leaves the 10 px tolerance, and dragging once both hold over a channel.
	 */
	private boolean longPressed = false;
	private boolean dragging = false;
	private boolean moved = false;
	private float downRawX = 0;
	private float downRawY = 0;
	private float rawX = 0;
	private float rawY = 0;
	/**
	 * How far left and up of the finger the drag copy is drawn; set per orientation in initLayout.
	 */
	private int dragOffsetX = 0;
	private int dragOffsetY = 0;
	private TextView dragView = null;
	/**
	 * Zero-based channel under the finger at the down, or -1; the click, drag start and drop each
	 * check it against channels.size().
	 */
	private int pressedIndex = -1;

	/**
	 * Positions relative to the content layer, used only for the horizontal page swipe, while the
	 * raw values above are screen positions used for hit tests and the drag copy.
	 */
	private float downX = 0;
	private float currentX = 0;
	private float downY = 0;
	private float currentY = 0;

	private TextView hiddenView = null;
	private int[] screenLocation = new int[2];

	private DataHolder dataHolder = null;

	/**
	 * A single reusable Runnable, so removeCallbacks cancels exactly the pending long press.
	 */
	private LongPressTask longPressTask = new LongPressTask();

	/**
	 * One layer per page, all at the same origin; only currentPage is visible except while
	 * dragPages shows a neighbour.
	 */
	private BaseView[] pageViews = null;

	private BaseView indicatorLayout = null;

	private int pageCount = 0;

	private boolean playback = false;

	/**
	 * Static, so every instance shares the value last set by updatePageSize: 16, 12 or 6 channels
	 * per page.
	 */
	private static int pageSize = 16;

	/**
	 * The bottom strip for the page dots is twice this high, and each dot is a square of this
	 * side.
	 */
	private int padding;

	private OnTouchListener touchListener = new OnTouchListener() {

		@SuppressLint("NewApi")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every action returns true, so the whole gesture keeps coming to this layer.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// If the finger stays within tolerance for 180 ms, LongPressTask marks a long
				// press; a move past tolerance, an up or a cancel removes it first.
				postDelayed(longPressTask, 180);
				downRawX = event.getRawX();
				downRawY = event.getRawY();

				downX = event.getX(0);
				downY = event.getY(0);
				// The drag copy, twice the cell size, is created once and only repositioned on
				// later presses; it stays invisible until a long press.
				if (dragView == null) {
					dragView = new TextView(getContext());
					dragView.setBackgroundResource(R.drawable.background_circle_for_ch_drag);
					dragView.setTextColor(getResources().getColor(
							R.color.live_channel_selected));
					dragView.setTextSize(ScreenMetrics.largeTextSize);
					dragView.setGravity(Gravity.CENTER);
					dragView.setVisibility(View.INVISIBLE);
					dragView.setLayoutParams(new AbsoluteLayout.LayoutParams(
							channelSize * 2, channelSize * 2,
							(int) downRawX - dragOffsetX, (int) downRawY
									- dragOffsetY));
				} else {
					layoutView(dragView, channelSize * 2, channelSize * 2,
							(int) downRawX - dragOffsetX, (int) downRawY
									- dragOffsetY);
				}

				pressedIndex = indexAt((int) downRawX, (int) downRawY);
				if (pressedIndex > -1 && pressedIndex < channels.size()) {
					final int index = pressedIndex + 1;
					dragView.setText(ScreenMetrics.format("%02d", index));
					// Removing before adding keeps the copy a single child and puts it last, so it
					// draws above the overlay's other children.
					overlayLayer.removeView(dragView);
					overlayLayer.addView(dragView);
				}
				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(longPressTask);
				/** 松开手指后，开始判断触笔弹起时所在的 position **/
				final int x = (int) event.getRawX();
				final int y = (int) event.getRawY();
				currentX = event.getX(0);
				currentY = event.getY(0);
				// A tap is a release with no long press and no move past tolerance; the listener
				// gets the address and the one-based channel number.
				if (longPressed == false && moved == false) {
					pressedIndex = indexAt(x, y);
					if (pressedIndex > -1 && pressedIndex < channels.size()
							&& listener != null) {
						/** 单击 **/
						listener.onChannelClick(
								channels.get(pressedIndex).address, pressedIndex + 1);
					}
				}
				if (dragView != null) {
					// Only a drag over a channel is reported as a drop; any other release is
					// tested as a swipe, whose horizontal distance must exceed a sixth of the
					// width, e.g. 120 px when width is 720, rightward going back a page and
					// leftward forward.
					if (dragging == true && pressedIndex > -1
							&& pressedIndex < channels.size()) {
						/** 真正的拖放这里发出事件通知 **/
						if (listener != null) {
							dragView.getLocationOnScreen(screenLocation);
							listener.onChannelDragged(screenLocation[0],
									screenLocation[1],
									channels.get(pressedIndex).address, 
									pressedIndex + 1);
						}
					} else {
						/** 这里判断用户是不是右划或者左划 **/
						if (currentX - downX > width / 6) {
							/** 右划 **/
							if (listener != null) {
								turnPage(false);
							}
						} else if (downX - currentX > width / 6) {
							if (listener != null) {
								turnPage(true);
							}
						}
						// Runs after any non-drag release, so pages shifted by dragPages return to
						// x 0 with only the current page showing.
						resetPagePositions();
					}
					dragView.setVisibility(View.INVISIBLE);
				}
				// Zeroing the down position also makes later moves skip the tolerance test until
				// the next down.
				longPressed = false;
				dragging = false;
				moved = false;
				downRawX = 0;
				downRawY = 0;
				rawX = 0;
				rawY = 0;
				pressedIndex = -1;

				downX = 0;
				currentX = 0;
				downY = 0;
				currentY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				rawX = event.getRawX();
				rawY = event.getRawY();
				currentX = event.getX(0);
				currentY = event.getY(0);

				// A zero down position means no press is in progress, so such a move is never
				// flagged as moved.
				if (downRawX != 0 || downRawY != 0) {
					int x0 = (int) (rawX - downRawX);
					int y0 = (int) (rawY - downRawY);
					int tolerance = 10;
					if (Math.abs(x0) > tolerance || Math.abs(y0) > tolerance) {
						/** 移动超过一定范围，就当作是move事件，防止手抖引发的敏感 **/
						moved = true;
						removeCallbacks(longPressTask);
					}
				}
				// The reference stays at the down point until moved is set, so the 10 px
				// tolerance applies to the total distance from the down point.
				if (moved) {
					downRawX = rawX;
					downRawY = rawY;
				}

				// Drag mode needs the long press to have fired before the finger left the
				// tolerance, because passing it cancels the pending task.
				if (moved && longPressed) {
					/** 长按之后且移动手指，就进入拖放模式了 **/
					if (dragView != null && pressedIndex > -1
							&& pressedIndex < channels.size()) {
						// 此处告诉父容器不能拦截事件
						scrollView.requestDisallowInterceptTouchEvent(true);
						// With interception disallowed the ScrollView cannot take over; the copy
						// then follows the finger at the same offsets as at the down.
						dragView.setVisibility(View.VISIBLE);
						layoutView(dragView, -1, -1, (int) rawX - dragOffsetX,
								(int) rawY - dragOffsetY);
						dragging = true;
					}
				} else {
					// Otherwise the horizontal distance from the down point slides the pages; past
					// 100 px the ScrollView is told not to intercept, so a sideways drag is not
					// taken as a vertical scroll.
					float offset = currentX - downX;

					if (Math.abs(currentX - downX) > 100) {
						// 此处告诉父容器不能拦截事件
						scrollView.requestDisallowInterceptTouchEvent(true);
					}

					/** 此处要判断左滑右滑情况 **/
					dragPages(offset);
				}
				break;
			// Cancel reports a drag end even if no drag began, hides the copy and clears the same
			// state as a release, but sends no click or drop and turns no page.
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longPressTask);
				if (dragView != null) {
					dragView.setVisibility(View.INVISIBLE);
				}
				if (listener != null) {
					listener.onChannelDragEnd();
				}
				// Pages shifted by dragPages snap back, as on a release.
				resetPagePositions();

				downRawX = 0;
				downRawY = 0;
				rawX = 0;
				rawY = 0;

				longPressed = false;
				dragging = false;
				moved = false;
				pressedIndex = -1;

				downX = 0;
				currentX = 0;
				downY = 0;
				currentY = 0;
				break;
			default:
				break;
			}
			return true;
		}
	};

	private int currentPage = 0;

	/**
	 * Only stores the overlay and listener; nothing is laid out until initLayout.
	 */
	public ChannelGridView(Context context, AbsoluteLayout overlayLayer,
			ChannelActionListener listener) {
		super(context);

		this.channels = new ArrayList<DeviceInfo>();
		this.channelViews = new ArrayList<TextView>();
		this.extraViews = new ArrayList<TextView>();

		this.overlayLayer = overlayLayer;
		this.listener = listener;

	}

	/**
	 * Reads its own layout params, so they must already be set with pixel sizes, and it must run
	 * before setChannels, which fills contentLayer.
	 */
	public void initLayout() {
		final Resources resources = getContext().getResources();

		final boolean landscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		width = getLayoutParams().width;
		height = getLayoutParams().height;
		Log.i("serverlist", "channlesview:height:" + height);
		// Sizes scale with the screen dimension used for the orientation, so the grid keeps its
		// proportions across screens.
		cellSize = Dimens.cellSizeDp * ScreenMetrics.screenWidth / 640;

		dotGap = (int) (1.5 * ScreenMetrics.screenWidth) / 640;
		dotMargin = 2;

		if (landscape) {
			// 横屏下最多支持4 x 4
			columnCount = 4;
			channelSize = Dimens.channelSizeDp
					* ScreenMetrics.screenWidth / 1136;

			// Equal gaps at both edges and between columns: e.g. width 720 with six cells of 80
			// leaves 240, split into 7 gaps of 34.
			horizontalGap = (width - columnCount * channelSize)
					/ (columnCount + 1);

			dragOffsetX = (int) (2.5 * channelSize);
			dragOffsetY = (int) (1.3 * channelSize);
			padding = Dimens.paddingDp
					* 2 * ScreenMetrics.screenWidth / 1136;
		} else {
			columnCount = 6;
			channelSize = Dimens.channelSizeDp
					* ScreenMetrics.screenHeight / 1136;

			horizontalGap = (width - columnCount * channelSize)
					/ (columnCount + 1);

			dragOffsetX = 1 * channelSize;
			dragOffsetY = 3 * channelSize;
			padding = Dimens.paddingDp
					* 2 * ScreenMetrics.screenHeight / 1136;
		}

		// Needs height, padding, cellSize and channelSize from the lines above.
		updatePageSize();

		setBackgroundColor(getResources().getColor(R.color.live_channel_bg));

		// ScrollView, content layer and page layer all take the height minus 2 * padding, leaving
		// the bottom strip for the page dots.
		scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
				height - padding * 2, 0, 0));
		addView(scrollView);

		contentLayer = new AbsoluteLayout(getContext());
		contentLayer.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
				height - padding * 2, 0, 0));
		scrollView.addView(contentLayer);
		contentLayer.setOnTouchListener(touchListener);

		pageLayout = new AbsoluteLayout(getContext());
		pageLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
				height - padding * 2, 0, 0));
		contentLayer.addView(pageLayout);
	}

	/**
	 * Picks the channels per page from the rows that fit in h = height - 2 * padding, where n rows
	 * need cellSize + n * (channelSize + cellSize). With cellSize 20 and channelSize 60, two rows
	 * need 180 and three need 260: h 200 gives 12, h 150 gives 6, h 300 gives 16.
	 */
	private void updatePageSize() {
		/*
		 * 根据可用高度调整每页显示的通道数
		 */
		if (height - padding * 2 < cellSize + (channelSize + cellSize) * 3
				&& height - padding * 2 > cellSize + (channelSize + cellSize)
						* 2) {
			pageSize = 12;
		} else if (height - padding * 2 < cellSize + (channelSize + cellSize)
				* 2) {
			pageSize = 6;
		} else {
			pageSize = 16;
		}
	}

	/**
	 * Returns the page holding the first selected channel, counted from one: 16 with pageSize 16
	 * stays on page 0 and 17 goes to page 1; with none selected the number is 0 and page 0 is
	 * returned.
	 */
	private int findSelectedPage(ArrayList<DeviceInfo> channels) {
		int selectedChannel = 0;
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).selected == true) {
				selectedChannel = i + 1;
				break;
			}
		}

		for (int i = 0; i < pageCount; i++) {
			if (selectedChannel >= pageSize * i
					&& selectedChannel <= pageSize * (i + 1)) {
				return i;
			}
		}
		return 0;
	}

	public void setPlayback(boolean playback) {
		this.playback = playback;
	}

	/**
	 * Rebuilds every page from the given list; a true isAddOrDel returns to page 0, otherwise the
	 * page with the selected channel is shown. A null list changes nothing beyond pageSize.
	 */
	public void setChannels(ArrayList<DeviceInfo> channels, boolean isAddOrDel) {

		updatePageSize();
		if (channels == null) {
			return;
		}

		/*
		 * 根据传进来的标志设置当前页面
		 */
		if(isAddOrDel)
		{
			currentPage = 0;
		}

		this.channels.clear();
		this.channels.addAll(channels);
		this.contentLayer.removeAllViews();

		/** 下面的语句根据通道数动态计算的支持的行数 **/
		int channelCount = this.channels.size();
		// Rows come from the channels on one full page, so every page has the same height; e.g. 16
		// channels in 6 columns give 2 rows with a remainder of 4, so 3 rows.
		if (channelCount > pageSize) {
			channelCount = pageSize;
		}
		int remainder = channelCount % columnCount;
		rowCount = channelCount / columnCount
				+ ((remainder > 0 ? 1 : 0) > 0 ? 1 : 0);

		/** 这里的语句计算总页面数 **/
		int totalCount = this.channels.size();
		// Pages round up: 20 channels with pageSize 16 give 2 pages.
		remainder = totalCount % pageSize;
		this.pageCount = totalCount / pageSize
				+ ((remainder > 0 ? 1 : 0) > 0 ? 1 : 0);

		/*
		 * 计算当前页
		 */
		if (!isAddOrDel) {
			currentPage = findSelectedPage(this.channels);
		}
		this.pageViews = new BaseView[pageCount];

		// The old dot strip is dropped and a new one, padding * pageCount wide, is centred in the
		// bottom strip.
		if (indicatorLayout != null) {
			indicatorLayout.removeAllViews();
			removeView(indicatorLayout);
			indicatorLayout = null;
		}
		indicatorLayout = addLayout(getContext(), this, padding * pageCount,
				padding * 2, (this.width - padding * pageCount) / 2, this.height
						- 2 * padding);

		this.channelViews.clear();
		// A lone channel gets one page with its cell centred in the area above the dot strip, and
		// one active dot.
		if (this.channels.size() == 1) {
			DeviceInfo channel = this.channels.get(0);
			if (channel == null)
				return;

			pageViews[0] = addLayout(getContext(), contentLayer, width,
					height - padding * 2, 0, 0);
			final TextView textView = addTextView(
					getContext(),
					pageViews[0],
					ScreenMetrics.format("%02d", 1),
					channelSize,
					channelSize,
					(int) (this.width - channelSize) / 2,
					(int) ((this.height - channelSize - padding * 2) / 2 + 0),
					1);
			textView.setTextColor(channel.hasData ? Color.rgb(187, 11, 18): getResources().getColor(R.color.live_channel_unSelected));
			textView.setTextSize(ScreenMetrics.textSize);
			textView.setGravity(Gravity.CENTER);
			textView.setTag(channel.address);
			styleChannelView(textView, channel);
			channelViews.add(textView);

			PageIndicator dot = new PageIndicator(getContext());
			dot.setLayoutParams(new AbsoluteLayout.LayoutParams(padding,
					padding, 0, padding / 2));
			dot.setActive(true);
			dot.updateRadius();
			indicatorLayout.addView(dot);

			return;
		}

		// count runs across all pages, so labels and view ids are the one-based channel numbers
		// and channelViews stays in channel order.
		int count = 0;
		for (int p = 0; p < pageCount; p++) {
			pageViews[p] = addLayout(getContext(), contentLayer, width,
					(channelSize + cellSize) * rowCount + cellSize, 0, 0);

			for (int i = 0; i < rowCount; i++) {
				// The column loop stops at the page's cell limit and at the total; e.g. 20
				// channels, pageSize 16, 4 columns: page 1 draws channels 17 to 20 in its first
				// row and stops at the second.
				for (int j = 0; j < columnCount
						&& columnCount * i + j < channelCount
						&& pageSize * p + columnCount * i + j < totalCount; j++) {
					DeviceInfo channel = this.channels.get(count++);
					if (channel == null)
						break;

					final TextView textView = addTextView(getContext(),
							pageViews[p], ScreenMetrics.format("%02d", count), channelSize,
							channelSize, horizontalGap + (channelSize + horizontalGap)
									* j, cellSize + (channelSize + cellSize) * i
									+ 0, 1);
					textView.setTextColor(channel.hasData ? Color.rgb(187, 11, 18): getResources().getColor(R.color.live_channel_unSelected));
					textView.setId(count);
					textView.setTextSize(ScreenMetrics.textSize);
					textView.setGravity(Gravity.CENTER);
					textView.setTag(channel.address);
					styleChannelView(textView, channel);
					channelViews.add(textView);
				}
			}

			// Pages other than currentPage start hidden; dot p sits at x = padding * p, so
			// turnPage can find a page's dot by child index.
			if (p != currentPage) {
				pageViews[p].setVisibility(View.INVISIBLE);
			}

			PageIndicator dot = new PageIndicator(getContext());
			dot.setLayoutParams(new AbsoluteLayout.LayoutParams(padding,
					padding, padding * p, padding / 2));
			if (p == currentPage) {
				dot.setActive(true);
			}
			dot.updateRadius();

			indicatorLayout.addView(dot);
		}
	}
	
	/**
	 * Called last while a cell is built, so its background and text colour are what shows; playing
	 * takes precedence over selected, and in playback mode the text colour also depends on
	 * hasData.
	 */
	private void styleChannelView(TextView textView, DeviceInfo channel) {
		if (channel.channelPlaying) {
			textView.setBackgroundResource(R.drawable.circle_solid_ff8000_shape);
			textView.setTextColor(getResources().getColor(R.color.login_button_text));
		} else if (channel.selected) {
			textView.setBackgroundResource(R.drawable.background_circle_for_ch);
			textView.setTextColor(playback ? (channel.hasData ? getResources()
					.getColor(R.color.playback_play_data)
					: getResources().getColor(
							R.color.playback_play_no_data))
					: getResources().getColor(R.color.live_channel_selected));
		} else {
			textView.setBackgroundResource(channel.hasData ? R.drawable.background_circle_for_ch_playback
					: R.drawable.background_circle_for_ch_normals);
			textView.setTextColor(playback ? (channel.hasData ? getResources().getColor(R.color.playback_has_data) : getResources().getColor(R.color.playback_play_no_data)) : getResources().getColor(R.color.live_channel_unSelected));
		}
	}

	private ArrayList<TextView> extraViews = null;

	/**
	 * Slides the current page by offset and places the neighbour it uncovers beside it: offset > 0
	 * shows the previous page, offset < 0 the next. With width 720 and offset 100 the current page
	 * sits at 100 and the previous at -620; with -100 they sit at -100 and 620. Nothing moves with
	 * one page or past the first or last.
	 */
	private void dragPages(float offset) {
		if (pageViews == null) {
			return;
		}
		if (pageCount <= 1) {
			return;
		}
		if (currentPage == 0 && offset > 0) {
			return;
		}
		if (currentPage == pageCount - 1 && offset < 0) {
			return;
		}
		if (offset > 0) {
			int prevPage = currentPage - 1;
			pageViews[prevPage].setVisibility(View.VISIBLE);
			layoutView(pageViews[currentPage], width, (channelSize + cellSize)
					* rowCount + cellSize, (int) offset, 0);
			layoutView(pageViews[prevPage], width, (channelSize + cellSize)
					* rowCount + cellSize,
					(int) Math.abs(offset) - width, 0);
		} else {
			int nextPage = currentPage + 1;
			if (nextPage >= pageCount) {
				return;
			}
			pageViews[nextPage].setVisibility(View.VISIBLE);
			layoutView(pageViews[currentPage], width, (channelSize + cellSize)
					* rowCount + cellSize, (int) offset, 0);
			layoutView(
					pageViews[nextPage],
					width,
					(channelSize + cellSize) * rowCount + cellSize,
					width - (int) Math.abs(offset), 0);
		}
	}

	/**
	 * Hit-tests screen coordinates against each channel view's on-screen rectangle in list order,
	 * edges excluded, and returns the first hit shifted by pageSize * currentPage; -1 when nothing
	 * matches or views are not built for every channel.
	 */
	public int indexAt(int x, int y) {
		/*
		 * 防止角标越界
		 */
		if (channelViews.size() < channels.size()) {
			return -1;
		}
		int[] screenPos = new int[2];
		for (int i = 0; i < channels.size(); i++) {
			TextView view = channelViews.get(i);
			view.getLocationOnScreen(screenPos);
			if (x > screenPos[0] && x < screenPos[0] + view.getWidth()
					&& y > screenPos[1] && y < screenPos[1] + view.getHeight()) {

				return i + pageSize * currentPage;
			}
		}

		return -1;
	}

	/**
	 * Puts every page back at x 0, shows only currentPage and scrolls to the top, undoing
	 * dragPages.
	 */
	private void resetPagePositions() {
		if (pageCount <= 1) {
			return;
		}

		for (int i = 0; i < pageCount; i++) {
			if (pageViews[i] != null) {
				pageViews[i].setVisibility(i == currentPage ? View.VISIBLE
						: View.INVISIBLE);
				pageViews[i]
						.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
								(channelSize + cellSize) * rowCount + cellSize,
								0, 0));
			}
		}

		scrollView.scrollTo(0, 0);
	}

	/**
	 * true moves to the next page and false to the previous, with no change at either end; only
	 * visibility and dots are updated, positions are reset by the caller.
	 */
	private void turnPage(boolean left) {
		if (pageCount <= 1) {
			return;
		}
		if (left) {
			if (currentPage == pageCount - 1) {
				return;
			}

			currentPage++;
		} else {
			if (currentPage == 0) {
				return;
			}

			currentPage--;
		}

		for (int i = 0; i < pageCount; i++) {
			if (pageViews[i] != null) {
				pageViews[i].setVisibility(i == currentPage ? View.VISIBLE
						: View.INVISIBLE);
			}
			if (indicatorLayout != null) {
				((PageIndicator) indicatorLayout.getChildAt(i))
						.setActive(i == currentPage);
			}
		}
	}

	public int getChannelSize() {
		return channelSize;
	}

	/**
	 * From the corner of the drag copy (channelSize * 2 square) to its centre: a drop reports the
	 * copy's screen corner, and the cell under its centre is the target.
	 */
	public int getOffset() {
		return channelSize;
	}

	/**
	 * Runs on the UI thread once the 180 ms delay passes uninterrupted. It always marks the long
	 * press, but shows the drag copy and calls onChannelDragStart only when the press started on a
	 * channel.
	 */
	public class LongPressTask implements Runnable {

		@Override
		public void run() {
			if(scrollView != null){
				scrollView.requestDisallowInterceptTouchEvent(true);
			}
			longPressed = true;
			if (dragView != null && pressedIndex > -1
					&& pressedIndex < channels.size()) {

				dragView.setVisibility(View.VISIBLE);
				if (listener != null) {
					listener.onChannelDragStart();
				}
			}
		}

	}

	/**
	 * One page dot: a filled circle whose colour setActive switches between selected and
	 * unselected.
	 */
	class PageIndicator extends View {
		private float radius = 6.5f;
		private int viewWidth = 0;
		private int viewHeight = 0;

		private Paint paint = null;

		public PageIndicator(Context context) {
			super(context);

			paint = new Paint();
			paint.setColor(getResources().getColor(
					R.color.live_page_unselected));
			paint.setStyle(Paint.Style.FILL);
			paint.setAlpha(255);
			paint.setStrokeWidth(2);

		}

		/**
		 * Must follow setLayoutParams; the radius is a quarter of the width, by integer division.
		 */
		public void updateRadius() {
			viewWidth = getLayoutParams().width;
			viewHeight = getLayoutParams().height;
			radius = viewWidth / 4;
			invalidate();
		}

		public void setActive(boolean selected) {
			paint.setColor(selected ? getResources().getColor(
					R.color.live_page_selected) : getResources().getColor(
					R.color.live_page_unselected));
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// For a square view the centre is 3/4 of the side minus a quarter, i.e. half: side 20
			// gives radius 5 and centre (10, 10).
			canvas.drawCircle(viewWidth * 3 / 4 - radius, viewHeight * 3 / 4
					- radius, radius, paint);
		}

	}
}
