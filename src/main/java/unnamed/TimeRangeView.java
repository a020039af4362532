/*
 * Lets the user mark spans of a day on a horizontal strip, where x maps to minutes at
 * pixelsPerMinute = width / 1440. A drag starting outside every range paints a new range and one
 * starting inside erases; on release addRange edits the list of pixel ranges and updateMinutes
 * rebuilds minuteMask from it. For a schedule set from outside, setMinuteSelected fills the mask
 * and commitSelection turns it into ranges and draws them; clear empties both. Painted spans are
 * kept in an offscreen bitmap that onDraw copies to the screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.seldefen.network.R;

import java.util.ArrayList;

public class TimeRangeView extends View {
	/**
	 * Leftmost and rightmost x reached in the current drag, so a release widens the range to
	 * everything the finger covered.
	 */
	float dragStartX;
	float dragEndX;
	private Context context;

	private float downX = 0;
	private float currentX = 0;
	private float top = 0;
	private float bottom = 0;
	private float contentWidth = 0;
	private float contentHeight = 0;
	private float maxWidth = 0;

	private Paint paint = null;

	private Canvas bufferCanvas = null;
	private Bitmap bitmap = null;

	private ArrayList<TimeRange> ranges = new ArrayList<TimeRangeView.TimeRange>();

	/**
	 * True while the current drag paints a new range, false while it erases; chosen on each down.
	 */
	private boolean addingRange = true;

	/**
	 * When true onDraw repaints every stored range; set by commitSelection and cleared by the
	 * first move of a drag.
	 */
	boolean showRanges = false;

	/**
	 * Width 720 gives 0.5, so minute 120 lies at x 60.
	 */
	float pixelsPerMinute;

	Canvas viewCanvas = null;

	int lastMinute = -10;

	int pendingMinute = 0;

	/** 一天中每分钟是否被选中 */
	boolean[] minuteMask = new boolean[1440];;

	public TimeRangeView(Context context, int xPadding, int width, int top,
			int bottom) {
		super(context);
		this.context = context;
		this.maxWidth = width;
		this.currentX = width;
		this.top = top;
		this.bottom = bottom;

		contentWidth = currentX - downX;

		pixelsPerMinute = contentWidth / 1440;

		contentHeight = this.bottom - this.top;
		// Offscreen copy of what has been painted, width by bottom - top, drawn again on each
		// onDraw.
		bitmap = Bitmap.createBitmap((int) (currentX - downX),
				(int) (this.bottom - this.top), Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(bitmap);
		setBackgroundColor(getBgColor());

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(getBgColor());

		invalidate();

		if (minuteMask == null) {
			minuteMask = new boolean[1440];
		}
		for (int j = 0; j < minuteMask.length; j++) {
			minuteMask[j] = false;
		}

	}

	private int getBgColor() {
		return context.getResources().getColor(R.color.common_background);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (viewCanvas == null) {
			viewCanvas = canvas;
		}

		if (paint == null) {
			paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setColor(getBgColor());
		}

		// The buffered painting goes first, then the stored ranges if requested, then the span
		// from downX to currentX in the current paint colour.
		canvas.drawBitmap(bitmap, 0, top, paint);
		
		if (showRanges) {
			for (int i = 0; i < ranges.size(); i++) {
				TimeRange range = ranges.get(i);
				float s = range.start;
				float e = range.end;

				// Gaps between ranges are filled with the background and each range with the
				// highlight; downX and currentX end on the last range, so the final rectangle
				// redraws it.
				downX = s;
				paint.setColor(getBgColor());
				canvas.drawRect(currentX, 0, downX, contentHeight, paint);
				bufferCanvas.drawRect(currentX, 0, downX, contentHeight, paint);

				currentX = e;
				paint.setColor(getResources().getColor(
						R.color.common_button_click));
				canvas.drawRect(s, 0, e, contentHeight, paint);

				bufferCanvas.drawRect(s, 0, e, contentHeight, paint);
			}
		}

		bufferCanvas.drawRect(downX, 0, currentX, contentHeight, paint);
		canvas.drawRect(downX, top, currentX, bottom, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// x is clamped to maxWidth on the right; extremes past the down point are kept, e.g.
			// down at 100, moves to 40 then 160, release at 130 gives a range from 40 to 160.
			currentX = event.getX();
			if (currentX > maxWidth) {
				currentX = maxWidth;
			}
			if (currentX > downX) {
				if (currentX > dragEndX) {
					dragEndX = currentX;
				}
			} else if (currentX < dragStartX) {
				dragStartX = currentX;
			}

			if (showRanges) {
				showRanges = false;
			}
			invalidate();
			break;
		// A press on a stored range switches to erasing in the background colour; anywhere else it
		// paints in the highlight colour.
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragStartX = dragEndX = downX;
			addingRange = !isTouchSelected(downX);
			paint.setColor(addingRange ? getResources().getColor(
					R.color.common_button_click) : getBgColor());
			break;
		case MotionEvent.ACTION_UP:
			currentX = event.getX();
			if (currentX > maxWidth) {
				currentX = maxWidth;
			}

			// The released span is painted into the buffer before it is widened to the drag
			// extremes.
			bufferCanvas.drawRect(downX, 0, currentX, contentHeight, paint);
			if (dragStartX < downX) {
				downX = dragStartX;
			}
			if (dragEndX > currentX) {
				currentX = dragEndX;
			}
			addRange(downX, currentX);
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * A position is selected when it lies within any range, ends included.
	 */
	boolean isPosSelected(float pos) {
		for (int i = 0; i < ranges.size(); i++) {
			TimeRange range = ranges.get(i);
			float s = range.start;
			float e = range.end;

			if (pos >= s && pos <= e) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Orders the ends, then adds them as a new range, overlaps allowed, or erases them from the
	 * list. Erasing 80..120 from 50..200 cuts it to 50..80 and inserts 120..200 at its index;
	 * ranges starting inside the span are removed or moved to start at e. Either way the minute
	 * mask is rebuilt.
	 */
	void addRange(float s, float e) {
		if (s > e) {
			float tmp = e;
			e = s;
			s = tmp;
		}

		if (addingRange) {
			TimeRange range = new TimeRange();
			range.start = s;
			range.end = e;
			ranges.add(range);
		} else {

			int length = ranges.size();

			for (int i = 0; i < length; i++) {
				TimeRange range = ranges.get(i);

				if (range.start < s) {
					if (range.end < s) {
						// 不相交
					} else {
						// 与 s 处相交，截断到 s
						float addPos = range.end;
						range.end = s;
						ranges.set(i, range);

						if (addPos > e) {
							TimeRange rightPart = new TimeRange();
							rightPart.start = e;
							rightPart.end = addPos;
							// Insertion at i shifts the cut range to i + 1, where the next pass
							// leaves it unchanged, and length grows so the loop still reaches the
							// end.
							ranges.add(i, rightPart);
							length++;
						}
					}
				} else if (range.start > e) {
					// 不相交
				} else {
					// 起点在 s-e 内
					if (range.end < e) {
						// Removing shifts later ranges down, so i and length step back to revisit
						// this index.
						ranges.remove(i);
						length--;
						i--;
					} else {
						// 终点 >= e
						range.start = e;
						ranges.set(i, range);
					}
				}
			}

		}

		updateMinutes();
	}

	/**
	 * Minute i is marked when x = i * pixelsPerMinute is inside any range.
	 */
	void updateMinutes() {
		long time = System.currentTimeMillis();

		for (int i = 0; i < minuteMask.length; i++) {
			minuteMask[i] = isPosSelected(i * pixelsPerMinute);
		}
	}

	boolean isTouchSelected(float pos) {
		for (int i = 0; i < ranges.size(); i++) {
			TimeRange range = ranges.get(i);
			float s = range.start;
			float e = range.end;

			if (pos >= s && pos <= e) {
				return true;
			}
		}

		return false;
	}

	class TimeRange {
		float start;
		float end;
	}

	/**
	 * Index is the minute of the day, 0 to 1439.
	 */
	public boolean isMinuteSelected(int i) {

		return minuteMask[i];
	}

	/**
	 * Any nonzero value marks the minute; the display changes only after commitSelection.
	 */
	public void setMinuteSelected(int minute, int value) {

		minuteMask[minute] = value != 0;

	}

	/**
	 * Appends one range per run of marked minutes without clearing existing ones. While started is
	 * true the scan waits for a marked minute; a run ends at the first unmarked minute, whose
	 * position becomes the end, e.g. minutes 60 to 119 give 60 * pixelsPerMinute to 120 *
	 * pixelsPerMinute. A run reaching the last minute ends at that minute's position.
	 */
	void buildRangesFromMask() {

		boolean started = true;
		int startMinute = 0;

		for (int i = 0; i < minuteMask.length; i++) {
			if (started) {
				if (minuteMask[i]) {
					startMinute = i;
					started = false;
				}
			} else {
				boolean endMinute = false;
				if (i == minuteMask.length - 1 && minuteMask[i]) {
					endMinute = true;
				} else if (!minuteMask[i]) {
					endMinute = true;
				}

				if (endMinute) {
					TimeRange range = new TimeRange();
					range.start = startMinute * pixelsPerMinute;
					range.end = i * pixelsPerMinute;

					ranges.add(range);
					started = true;
				}
			}
		}
	}

	/**
	 * Empties ranges and mask and replaces the bitmap with a blank one; downX 0 and currentX at
	 * full width with the background paint make the next draw cover the whole strip.
	 */
	public void clear() {
		ranges.clear();

		paint.setColor(getBgColor());
		downX = 0;
		currentX = contentWidth;

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = Bitmap.createBitmap((int) (currentX - downX),
					(int) (bottom - top), Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(bitmap);
		}

		for (int j = 0; j < minuteMask.length; j++) {
			minuteMask[j] = false;
		}

		invalidate();
	}

	/**
	 * Call after setMinuteSelected: the mask becomes ranges, drawn in the highlight colour only
	 * when at least one exists.
	 */
	public void commitSelection() {

		buildRangesFromMask();

		if (ranges.size() > 0) {
			paint.setColor(getResources()
					.getColor(R.color.common_button_click));
			showRanges = true;
			invalidate();
		}
	}
}
