/*
 * A slider made of a TrackView, which draws the bar with an optional fill, and a ThumbView, which
 * draws a bitmap at an offset, both added as children and laid out horizontally or vertically.
 * Callers set the thumb bitmap with setThumbResource first, then set layout params and call
 * setTrackSize or setLayout, which sizes the children through initViews. The thumb's touch
 * listener maps touch pixels to values from minValue to minValue + range and reports them through
 * ProgressListener; setProgress maps a value back to a pixel offset. After enableTooltip, a
 * PopupWindow follows the thumb during a drag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldefen.network.R;

public class SeekBarView extends BaseView
{
    /** 滑动条两端的内边距 */
    private int padding;

    public int trackThickness;	// Y方向上的跨度
    public int trackLength;	// X方向上的跨度

    private boolean enabled;
    private boolean squareEnds;

	private int offsetX, offsetY;			// TrackView的偏移量
	private int layoutWidth, layoutHeight;	// 该SeekBarView的宽和高

	private int bitmapWidth, bitmapHeight;	// Thumb图标宽和高
	private Bitmap thumbBitmap;

	/**
	 * Values run from minValue to minValue + range; range is the span, not the maximum.
	 */
	private int minValue, range;
	private int progress;

    /** SeekBarView的尺寸数据 */
    private int sliderExtent;

    /** true - 在X方向上滑动; false - 在Y方向上滑动 */
    private boolean horizontal;

    /** the ScrollView which hosts the SeekBar. Avoid the struggle between ScrollView and SeekBarView */
    private ScrollView scrollParent;

    private TrackView track;
	private ThumbView thumbView;

    private Context context;

    ProgressListener listener;

    /**
     * The thumb's window position, saved by showTooltip and reused by updateTooltip during the
     * drag.
     */
    private int windowX, windowY;

    public SeekBarView(Context context) {
        super(context);
        scrollParent = null;
        range = 0;
        enabled = true;
        listener = null;
        horizontal = true;
        this.context = context;

        windowX = windowY = 0;
    }

	/**
	 * Set the Bitmap resource for Thumb ImageView.
	 * @param drawable, the bitmap resource id
	 * @param length, the length of the bitmap icon
	 * @param barThickness, thickness of the progress bar in pixels
	 * @param horizontal, false if slider is vertical
	 */
	public void setThumbResource(int drawable, int barThickness, int length, boolean squareEnds, boolean horizontal) {
		this.squareEnds = squareEnds;
		this.horizontal = horizontal;

        sliderExtent = barThickness;

		thumbBitmap = BitmapFactory.decodeResource(getResources(), drawable);

        rotateBitmap(true, length, horizontal);
	}

    /**
     * Replaces thumbBitmap with a transformed copy, so later calls work on the result of earlier
     * ones. Horizontal with length 60 gives a 46 by 60 thumb: a wider-than-tall source is only
     * turned 90 degrees about its center, and any other source is scaled to that size. Vertical
     * swaps the two sizes.
     */
    private void rotateBitmap(boolean initialization, int length, boolean horizontal) {
        Matrix m = new Matrix();

        if (horizontal) {
			bitmapWidth = 46 * length / 60;
            bitmapHeight = length;
			padding = 2 * ScreenMetrics.longSide / 1136;
			if (thumbBitmap.getWidth() > thumbBitmap.getHeight()) {
                m.setRotate(90, thumbBitmap.getWidth() / 2, thumbBitmap.getHeight() / 2);
			} else {
				m.setScale(((float)bitmapWidth / (float) thumbBitmap.getWidth()), ((float)bitmapHeight / (float) thumbBitmap.getHeight()));
			}
		} else {
			bitmapWidth = length;
            bitmapHeight = 46 * length / 60;
			padding = 2 * ScreenMetrics.shortSide / 1136;
			// The first call, or a later one from setTrackSize on a taller-than-wide (horizontal)
			// thumb, scales and turns it; a thumb already turned is rescaled to the stored size.
			if (initialization || thumbBitmap.getHeight() > thumbBitmap.getWidth()) {
				// Each target size pairs with the source side that the 270-degree turn will move
				// onto that axis, so the turned result ends up bitmapWidth wide and bitmapHeight
				// tall.
				m.setScale((float)bitmapHeight / (float) thumbBitmap.getWidth(), (float)bitmapWidth / (float) thumbBitmap.getHeight(),
						thumbBitmap.getWidth() / 2, thumbBitmap.getHeight() / 2);
				m.postRotate(270, bitmapWidth / 2, bitmapHeight / 2);
			} else {
				m.setScale((float)bitmapWidth / (float) thumbBitmap.getWidth(), (float)bitmapHeight / (float) thumbBitmap.getHeight());
			}
        }

        thumbBitmap = Bitmap.createBitmap(thumbBitmap, 0, 0,
                thumbBitmap.getWidth(), thumbBitmap.getHeight(), m, true);
    }

	public void setScrollViewParent(ScrollView scroll) {
		scrollParent = scroll;
	}

    /** 设置SeekBarView的尺寸 */
	public void setTrackSize(boolean horizontal, int thickness, int length) {
        // Uses the new orientation before the field changes, so the thumb is shaped for the layout
        // about to be applied.
        rotateBitmap(false, length, horizontal);

		this.horizontal = horizontal;

        trackThickness = thickness;

		initViews();
	}

	/** Moves the slider to w x h at (x, y), sliding across (horizontal) or up and down (ImageEditView's panels). */
	public void setLayout(int w, int h, int x, int y, boolean horizontal) {
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		// The thumb's long side spans the cross axis; for example, a horizontal 600 by 60 slider
		// gets a 46 by 60 thumb.
		setTrackSize(horizontal, trackThickness, horizontal ? h : w);
	}

	/**
	 * Needs layout params. Horizontal example: width 600 and padding 3 give a track 594 long
	 * starting at x 3. Vertical sets trackThickness to the height minus both paddings, so it
	 * becomes the span along Y.
	 */
	private void computeTrackBounds() {
		layoutWidth = getLayoutParams().width;
		layoutHeight = getLayoutParams().height;
		if(horizontal) {
			offsetX = padding;
			offsetY = 0;
            trackThickness = sliderExtent;
			trackLength = layoutWidth - padding * 2;
		} else {
			offsetY = padding;
			offsetX = 0;
            trackThickness = layoutHeight - padding * 2;
			trackLength = sliderExtent;
		}
	}
	
	/**
	 * When disabled, the touch listener swallows events, and a round-ended track draws its fill in
	 * the disabled color.
	 */
	public void setTrackEnabled(boolean enabled) {
		this.enabled = enabled;
        invalidate();
        if (track != null) {
            track.invalidate();
        }
	}

    /**
     * Creates each child once and re-lays them out on every call; the thumb view covers the whole
     * slider and moves only its drawn bitmap.
     */
    public void initViews() {
        computeTrackBounds();

		if (track == null) {
			track = new TrackView(getContext());
			addView(track);
		}

		if(horizontal) {
			track.setLayoutParams(new AbsoluteLayout.LayoutParams(trackLength, layoutHeight, offsetX, offsetY));
		} else {
			track.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutWidth, trackThickness, offsetX, offsetY));
		}

        if (thumbView == null) {
            thumbView = new ThumbView(getContext());
            addView(thumbView);

            thumbView.setOnTouchListener(new OnTouchListener()
            {
                private boolean touchActive = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the event, so the thumb stays put while disabled.
                    if (!enabled) return true;

                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN: {
                            // With no range set, the down is not consumed here, so no drag starts.
                            if (range <= 0) return false;

                            float thumbPos = progressToPosition(progress);
                            if (event.getX() - padding >= thumbPos && event.getX() - padding <= thumbPos) {
                                // User just pressed the thumb, start drag
                                touchActive = true;
                            }

                            // ignore position (check for thumb and start dragging immediately)
                            touchActive = true;
                            showTooltip();
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // touchActive holds only between a consumed DOWN and the next UP or CANCEL.
                            if (touchActive) {
                                if (horizontal) {
                                    // 如果是在X方向上拖动滑动条，禁止ScrollView拦截事件
                                    if (scrollParent != null)
                                        scrollParent.requestDisallowInterceptTouchEvent(true);

                                    // Coordinates come from the thumb view, which spans the whole
                                    // slider, so subtracting padding gives the position along the
                                    // track. Example: trackLength 594, range 100, minValue 0, x
                                    // 300 gives position 297 and progress 50.
                                    progress = positionToProgress(event.getX() - padding);
                                    updateThumbPosition(event.getX() - padding);
                                    if (listener != null) {
                                        listener.onProgressChanged(progress);
                                    }
                                } else {    // vertical

                                    progress = positionToProgress(event.getY() - padding);
                                    updateThumbPosition(event.getY() - padding);
                                    if (listener != null) {
                                        listener.onProgressChanged(progress);
                                    }
                                }
                            }
                            // Runs on every move; without an enabled tooltip it returns at once.
                            updateTooltip();
                            break;
                        }
                        // onProgressCommitted fires on every UP or CANCEL, including a tap with no movement.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            hideTooltip();
                            if (listener != null) {
                                listener.onProgressCommitted(progress);
                            }
                            touchActive = false;
                            break;
                        }
                    }

                    return true;
                }
            });
        }

        thumbView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                layoutWidth, layoutHeight, 0, 0));
        thumbView.setBitmap(thumbBitmap);
    }

    /**
     * The thumb view clamps the offset; the fill is drawn only for round-ended tracks.
     */
    private void updateThumbPosition(float newOffset) {
        thumbView.setOffset(newOffset);
        if (!squareEnds) {
            track.setFillLevel(newOffset);
        }
    }

    /**
     * The cast truncates toward zero, then the result is clamped to minValue through minValue +
     * range, so positions before the track give minValue.
     */
    private int positionToProgress(float position) {
        int progress;
        if(horizontal) {
            progress = (int) ((range * position) / trackLength) + minValue;
        } else {
            progress = (int) ((range * position) / trackThickness) + minValue;
        }

        if (progress <= minValue) {
            progress = minValue;
        } else if (progress > range + minValue) {
            progress = range + minValue;
        }

        return progress;
    }

	/**
	 * Callers pass a value already reduced by minValue. The multiply and divide are int math:
	 * progress 50, length 594 and range 100 give 297.
	 */
	private float progressToPosition(int progress) {
		if (range <= 0) return 0;
        return progress * (horizontal ? trackLength : trackThickness) / range;
	}
	
	public void setRemoteRecTouched(ProgressListener l) {
		listener = l;
	}
	
	/**
	 * rangeCount is the maximum value: setRange(10, 60) gives range 50 and values 10 to 60. The
	 * value is reset to min, but the thumb does not move.
	 */
	public void setRange(int min, int rangeCount) {
		minValue = min;
		
		progress = min;

		range = rangeCount - minValue;
	}
	
	/**
	 * The span, so 50 after setRange(10, 60).
	 */
	public int getMax() {
		return range;
	}
	
	/**
	 * 设置新的滚动条位置
	 * @param newPrg
	 */
	public void setProgress(int newPrg) {
        // No clamping or listener call; only the thumb's drawn offset is limited, by
        // ThumbView.setOffset.
        progress = newPrg;
        updateThumbPosition(progressToPosition(progress - minValue));
	}

    /**
     * 同时设置新的滚动条范围和位置
     * @param newPrg 新位置
     * @param range 新范围
     */
    public void setProgressAndRange(int newPrg, int range) {
        // Unlike setRange, the range here is taken as the span as given, with no minValue
        // subtracted.
        this.progress = newPrg;
        this.range = range;
        updateThumbPosition(progressToPosition(this.progress - minValue));
    }
	
	public int getProgress() {
		return progress;
	}

	/**
	 * Takes a View visibility constant; has no effect before initViews creates the thumb.
	 */
	public void setThumbVisible(int thumbVisible) {
        if (thumbView != null) {
            thumbView.setVisibility(thumbVisible);
        }
	}

    // tooltip related
    private int tooltipWidth = 0;
    private int tooltipHeight = 0;
    /**
     * Checked first by every tooltip method, so the tooltip does nothing until enableTooltip.
     */
    private boolean tooltipEnabled = false;
    /**
     * onProgressChanged fires on each MOVE during a drag, onProgressCommitted on each UP or CANCEL.
     */
    public interface ProgressListener {
        void onProgressCommitted(int progress);
        void onProgressChanged(int progress);
    }
    private TextView tooltipText;
    private PopupWindow tooltipPopup;

    /**
     * Fills the slider and draws its bitmap shifted along the slide axis by offset.
     */
    class ThumbView extends ImageView {
        private float offset = 0;
        private Bitmap bitmap;

        public ThumbView(Context context) {
            super(context);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (bitmap != null) {
                if(horizontal) {
                    canvas.drawBitmap(bitmap, offset, 0, null);
                } else {
                    canvas.drawBitmap(bitmap, 0, offset, null);
                }
            }
        }

        /**
         * Needs the bitmap and layout params. Clamps to between 0 and view size minus bitmap size;
         * for example, width 600 and a 46-wide bitmap cap it at 554.
         */
        public void setOffset(float offset) {
            if(offset <= 0) {
                offset = 0;
            } else if(offset >= (getLayoutParams().width - bitmap.getWidth()) && horizontal) {
                offset = getLayoutParams().width - bitmap.getWidth();
            } else if(offset >= (getLayoutParams().height - bitmap.getHeight()) && !horizontal) {
                offset = getLayoutParams().height - bitmap.getHeight();
            }

            this.offset = offset;

            invalidate();
        }

        public float getOffset() {
            return offset;
        }
    }

    class TrackView extends View {
        /**
         * Pixels filled from the start of the bar; drawn only when the ends are round.
         */
        public int fillLength;

        public Paint fillPaint, bgPaint;
        /**
         * Colors are read once, when the track view is built.
         */
        int clickColor = getContext().getResources().getColor(R.color.common_button_click);
        int bgColor = getContext().getResources().getColor(R.color.bg_gray);
        int disabledColor = getContext().getResources().getColor(R.color.common_button_dis_click);

        public TrackView(Context context) {
            super(context);

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(clickColor);
            fillPaint.setStyle(Paint.Style.FILL);

            // background paint
            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setColor(bgColor);
            bgPaint.setStyle(Paint.Style.FILL);
        }

        /**
         * Clamped to between 0 and the bar length on the slide axis.
         */
        public void setFillLevel(float level) {
            if(level < 0) {
                level = 0;
            } else if(level > trackLength && horizontal) {
                level = trackLength;
            } else if(level > trackThickness && !horizontal) {
                level = trackThickness;
            }

            fillLength = (int) level;

            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The bar is centered across the view; for example, height 60 and thickness 8 give top
            // 26 and bottom 34. Square ends draw the whole bar in the fill paint with no progress
            // fill. Round ends draw the background with half-thickness corners, then a square fill
            // from 0 to fillLength.
            if(horizontal) {
                Rect rect = new Rect(0, (layoutHeight - trackThickness) / 2, trackLength,
                        (layoutHeight - trackThickness) / 2 + trackThickness);
                RectF rectF = new RectF(rect);
                if (squareEnds) {
                    canvas.drawRoundRect(rectF, 0, 0, fillPaint);
                } else {
                    fillPaint.setColor(enabled ? clickColor : disabledColor);
                    canvas.drawRoundRect(rectF, trackThickness / 2, trackThickness / 2, bgPaint);
                    rectF = new RectF(new Rect(0, (layoutHeight - trackThickness) / 2, fillLength,
                            (layoutHeight - trackThickness) / 2 + trackThickness));
                    canvas.drawRoundRect(rectF, 0, 0, fillPaint);
                }
            } else {
                // Centered across the width, with the fill growing from the top down to
                // fillLength.
                Rect rect = new Rect((layoutWidth - trackLength) / 2, 0, (layoutWidth + trackLength) / 2, trackThickness);
                RectF rectF = new RectF(rect);
                if (squareEnds) {
                    canvas.drawRoundRect(rectF, 0, 0, fillPaint);
                } else {
                    fillPaint.setColor(enabled ? clickColor : disabledColor);
                    canvas.drawRoundRect(rectF, 0, 0, bgPaint);
                    rectF = new RectF(new Rect((layoutWidth - trackLength) / 2, 0, (layoutWidth + trackLength) / 2, fillLength));
                    canvas.drawRoundRect(rectF, 0, 0, fillPaint);
                }
            }

            super.onDraw(canvas);
        }
    }

    /**
     * Sizes follow the short side: 640 gives a popup 120 by 52 and a bottom strip of 12, leaving
     * the text 40 high at the top. The text is fixed until setTooltipText changes it.
     */
    private void createTooltip() {
        if (!tooltipEnabled) return;

        tooltipWidth = 120 * ScreenMetrics.shortSide / 640;
        tooltipHeight = tooltipWidth * 120 / 276;
        int tooltipText_h = tooltipWidth * 28 / 276;

        // create popup layout
        AbsoluteLayout tooltipLayout = new AbsoluteLayout(context);
        AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                tooltipWidth, tooltipHeight, 0, 0);
        tooltipLayout.setLayoutParams(layoutParams);
        tooltipLayout.setBackgroundResource(R.drawable.tooltip_bg);

        tooltipText = new TextView(context);
        tooltipText.setText("08:00:00");
        tooltipText.setTextColor(Color.WHITE);
        tooltipText.setTextSize(ScreenMetrics.tooltipTextSize);
        tooltipText.setGravity(Gravity.CENTER);

        tooltipLayout.addView(tooltipText, new AbsoluteLayout.LayoutParams(tooltipWidth,
                tooltipHeight-tooltipText_h, 0, 0));

        tooltipPopup = new PopupWindow(tooltipLayout);
        tooltipPopup.setWidth(tooltipWidth);
        tooltipPopup.setHeight(tooltipHeight);
        tooltipPopup.setBackgroundDrawable(new BitmapDrawable());
        tooltipPopup.setOutsideTouchable(true);
        tooltipPopup.setTouchable(true);
        tooltipPopup.setFocusable(true);
    }

    /**
     * Centers the popup over the thumb bitmap and puts it bitmapHeight above the thumb view's
     * window position, which is saved for later updates.
     */
    private void showTooltip() {
        if (!tooltipEnabled) return;

        if (tooltipPopup != null && thumbView != null) {
            int[] location = new int[2];
            thumbView.getLocationInWindow(location);
            windowX = location[0];
            windowY = location[1];
            tooltipPopup.showAtLocation(thumbView, Gravity.NO_GRAVITY,
                    location[0] + (int) thumbView.getOffset() - (tooltipWidth / 2 - bitmapWidth / 2),
                    location[1] - bitmapHeight);
        }
    }

    public void hideTooltip() {
        if (!tooltipEnabled) return;

        if (tooltipPopup != null && tooltipPopup.isShowing()) {
            tooltipPopup.dismiss();
        }
    }

    /**
     * Moves the popup with the saved window position and the current offset; -1 for both sizes
     * keeps the current size.
     */
    private void updateTooltip() {
        if (!tooltipEnabled) return;

        if (tooltipPopup != null && thumbView != null) {
            tooltipPopup.update(windowX + (int) thumbView.getOffset() - (tooltipWidth / 2 - bitmapWidth / 2),
                    windowY - bitmapHeight, -1, -1);
        }
    }

    /**
     * Each call builds a new popup and text view.
     */
    public void enableTooltip() {
        tooltipEnabled = true;
        createTooltip();
    }

    /**
     * No effect until enableTooltip has created the text view.
     */
    public void setTooltipText(String dateTimeString) {
        if (tooltipText != null) {
                tooltipText.setText(dateTimeString);
        }
    }
}
