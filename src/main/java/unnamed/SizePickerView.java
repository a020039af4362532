/*
 * Draws six dots for sizes 12 to 32 in steps of 4 and picks a size from the touch position. When
 * vertical is true, the dots run along the X axis and touches are read from X; otherwise both use
 * the Y axis. setLayout must run first, since it stores the view size and works out dot diameters
 * and the gap between dots. Every down, move and up reports onSizeSelecting, while onSizeChanged
 * fires only when the chosen band changes. After an orientation change, the rest of the current
 * gesture only reports the current size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * This class renders six dots of increasing size to pick a size from.
 * 尺寸选择thumb
 * 两种布局：横版显示布局 和 竖版显示布局
 */
public class SizePickerView extends View {
    private boolean vertical;   /** 是否是竖版显示布局 */
    private Paint normalPaint, selectedPaint;   // 非选中状态 和 选中状态 画笔
    private int viewWidth, viewHeight;
    private float dotSize12, dotSize16, dotSize20, dotSize24, dotSize28, dotSize32;
    private float dotGap;

    private boolean layoutChanged;

    /**
     * Set when setLayout changes orientation and cleared at the next down, so only the gesture in
     * progress is ignored.
     */
    private boolean ignoreTouch;

    /**
     * Starts at 0, so no dot is drawn selected until the first touch.
     */
    private int selectedSize;

    public SizeListener listener;

    public SizePickerView(Context context) {
        super(context);
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ignoreTouch = false;
                }
                // no break here...
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                // The ignored gesture reports the current size with selecting false and redraws.
                if (ignoreTouch) {
                    if (listener != null) {
                        listener.onSizeSelecting(selectedSize, false);
                    }
                    invalidate();
                } else {
                    int size;
                    if (vertical) {
                        size = positionToSize(event.getX());
                    } else {
                        size = positionToSize(event.getY());
                    }
                    if (listener != null) {
                        // selecting is true for down and move and false for up.
                        listener.onSizeSelecting(size, event.getAction() != MotionEvent.ACTION_UP);
                    }
                    if (size != selectedSize) {
                        /** 只有在选中Size发生变化的时候，才通知onSizeChanged()。 */
                        selectedSize = size;
                        invalidate();

                        if (listener != null) {
                            listener.onSizeChanged(selectedSize);
                        }
                    }

                }

                break;
            }
        }

        return true;
    }

    /**
     * Each boundary sits in the middle of a gap. Example with long side 1136 and width 400:
     * diameters total 132 and the gap is 53.6, so the 12 band ends at 38.8 and the 16 band at
     * 108.4, and 50 picks 16. Negative positions give 12, and anything past the last boundary,
     * even outside the view, gives 32.
     */
    private int positionToSize(float position) {
        if (position < dotSize12 + dotGap/2) {
            return 12;
        } else if (position >= dotSize12+dotGap/2 && position < dotSize12+dotGap * 3/2 + dotSize16) {
            return 16;
        } else if (position >= dotSize12+dotSize16+dotGap * 3/2 && position < dotSize12+dotSize16+dotSize20+dotGap * 5/2) {
            return 20;
        } else if (position >= dotSize12+dotSize16+dotSize20+dotGap * 5/2 && position < dotSize12+dotSize16+dotSize20+dotSize24+dotGap * 7/2) {
            return 24;
        } else if (position >= dotSize12+dotSize16+dotSize20+dotSize24+dotGap * 7/2 && position < dotSize12+dotSize16+dotSize20+dotSize24+dotSize28+dotGap * 9/2) {
            return 28;
        }

        return 32;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each center is the sum of the earlier diameters, plus one gap per earlier dot, plus its
        // own radius, and sits at the middle of the cross axis.
        if (vertical) {
            canvas.drawCircle(dotSize12/2, viewHeight/2, dotSize12/2, (selectedSize == 12) ? selectedPaint : normalPaint);
            canvas.drawCircle(dotGap + dotSize12 + dotSize16/2, viewHeight/2, dotSize16/2, (selectedSize == 16) ? selectedPaint : normalPaint);
            canvas.drawCircle(dotGap*2 + dotSize12+dotSize16 + dotSize20/2, viewHeight/2, dotSize20/2, (selectedSize == 20) ? selectedPaint : normalPaint);
            canvas.drawCircle(dotGap*3 + dotSize12+dotSize16+dotSize20 + dotSize24/2, viewHeight/2, dotSize24/2, (selectedSize == 24) ? selectedPaint : normalPaint);
            canvas.drawCircle(dotGap*4 + dotSize12+dotSize16+dotSize20+dotSize24 + dotSize28/2, viewHeight/2, dotSize28/2, (selectedSize == 28) ? selectedPaint : normalPaint);
            canvas.drawCircle(dotGap*5 + dotSize12+dotSize16+dotSize20+dotSize24+dotSize28 + dotSize32/2, viewHeight/2, dotSize32/2, (selectedSize == 32) ? selectedPaint : normalPaint);
        } else {
            canvas.drawCircle(viewWidth/2, dotSize12/2, dotSize12/2, (selectedSize == 12) ? selectedPaint : normalPaint);
            canvas.drawCircle(viewWidth/2, dotGap + dotSize12 + dotSize16/2, dotSize16/2, (selectedSize == 16) ? selectedPaint : normalPaint);
            canvas.drawCircle(viewWidth/2, dotGap*2 + dotSize12+dotSize16 + dotSize20/2, dotSize20/2, (selectedSize == 20) ? selectedPaint : normalPaint);
            canvas.drawCircle(viewWidth/2, dotGap*3 + dotSize12+dotSize16+dotSize20 + dotSize24/2, dotSize24/2, (selectedSize == 24) ? selectedPaint : normalPaint);
            canvas.drawCircle(viewWidth/2, dotGap*4 + dotSize12+dotSize16+dotSize20+dotSize24 + dotSize28/2, dotSize28/2, (selectedSize == 28) ? selectedPaint : normalPaint);
            canvas.drawCircle(viewWidth/2, dotGap*5 + dotSize12+dotSize16+dotSize20+dotSize24+dotSize28 + dotSize32/2, dotSize32/2, (selectedSize == 32) ? selectedPaint : normalPaint);
        }
    }

    public void setSizeChangedListener(SizeListener callback) {
        listener = callback;
    }

    /**
     * Diameters scale by size times screen side over 1136, so a side of 1136 gives 12 to 32
     * pixels. The leftover length is split into five equal gaps; if the view is too short, the gap
     * goes negative and the dots overlap.
     */
    private void computeDotPositions() {
        if (vertical) {
            dotSize12 = 12 * ScreenMetrics.longSide / 1136f;
            dotSize16 = 16 * ScreenMetrics.longSide / 1136f;
            dotSize20 = 20 * ScreenMetrics.longSide / 1136f;
            dotSize24 = 24 * ScreenMetrics.longSide / 1136f;
            dotSize28 = 28 * ScreenMetrics.longSide / 1136f;
            dotSize32 = 32 * ScreenMetrics.longSide / 1136f;
            dotGap = (viewWidth - dotSize12 - dotSize16 - dotSize20 - dotSize24 - dotSize28 - dotSize32) / 5f;
        } else {
            dotSize12 = 12 * ScreenMetrics.shortSide / 1136f;
            dotSize16 = 16 * ScreenMetrics.shortSide / 1136f;
            dotSize20 = 20 * ScreenMetrics.shortSide / 1136f;
            dotSize24 = 24 * ScreenMetrics.shortSide / 1136f;
            dotSize28 = 28 * ScreenMetrics.shortSide / 1136f;
            dotSize32 = 32 * ScreenMetrics.shortSide / 1136f;
            dotGap = (viewHeight - dotSize12 - dotSize16 - dotSize20 - dotSize24 - dotSize28 - dotSize32) / 5f;
        }
    }

    public void setLayout(int w, int h, int left, int top, boolean vertical) {
        // Only a real orientation change ignores the current gesture.
        if (this.vertical != vertical) {
            ignoreTouch = true;
            layoutChanged = true;
        }

        setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, left, top));

        this.vertical = vertical;
        this.viewWidth = w;
        this.viewHeight = h;

        computeDotPositions();
        invalidate();
    }

    public interface SizeListener {
        void onSizeSelecting(int selectedSize, boolean selecting);
        void onSizeChanged(int selectedSize);
    }
}
