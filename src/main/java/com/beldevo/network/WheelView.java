/*
 * Keeps one current index into its adapter's items, clamped or wrapped by setCurrentItem, and
 * draws the visible rows centred on it. Touch moves are turned into whole-item steps that go
 * through setCurrentItem, so drags, programmatic changes and listener calls all share one path.
 * The text size is set in onMeasure, so row height and drawing follow measurement.
 */
package com.beldevo.network;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A picker wheel: a column of its adapter's items with the current one in the middle, turned by
 * dragging up or down; cyclic wheels go round past the ends. The listeners added with
 * {@link #a(a)} hear each change of the current item (the names are those its callers use).
 */
public class WheelView extends View {

    /** Told when the current item changes. */
    public interface a {
        /**
         * Called only when the index really changes; both values are already clamped or wrapped
         * into 0..count-1.
         */
        void a(WheelView wheel, int oldValue, int newValue);
    }

    private WheelAdapter<?> adapter;
    private boolean cyclic;
    private int visibleItems = 5;
    private int currentItem;
    private final ArrayList<a> listeners = new ArrayList<a>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchY;

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Shrinking the items clamps the current index without telling listeners; with no items it
        // becomes 0.
        if (currentItem >= count()) {
            currentItem = Math.max(0, count() - 1);
        }
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes index the current item (kept within the items) and tells the listeners. */
    public void setCurrentItem(int index) {
        int n = count();
        if (n == 0) {
            return;
        }
        if (cyclic) {
            // Double modulo wraps negatives too: n = 5, index -1 gives -1 % 5 = -1, then (-1 + 5)
            // % 5 = 4.
            index = ((index % n) + n) % n;
        } else {
            index = Math.max(0, Math.min(n - 1, index));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Iterates a copy so a listener can add listeners during the call without a
            // ConcurrentModificationException.
            for (a listener : new ArrayList<a>(listeners)) {
                listener.a(this, old, index);
            }
            invalidate();
        }
    }

    /** Adds a listener of the current item's changes. */
    public void a(a listener) {
        listeners.add(listener);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // Until onMeasure sets the text size, this uses the Paint's default size.
        return (int) (paint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 18);
        // For example, scaledDensity 2 gives 36 px text, 72 px rows and 360 px for five rows.
        int height = itemHeight() * visibleItems;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) {
            return;
        }
        int h = itemHeight();
        int middle = getHeight() / 2;
        // Integer halves make an even count draw one extra row: 4 gives i from -2 to 2.
        for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % n) + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent plus descent centres the glyphs on the row's middle line.
            float y = middle + i * h - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up gives positive steps, so higher indices; the cast truncates toward
                // zero, so partial rows wait for more movement. With 72 px rows, a 150 px drag
                // gives 2 steps.
                int steps = (int) ((touchY - event.getY()) / itemHeight());
                if (steps != 0) {
                    // Moves the anchor only by the rows consumed, keeping the 6 px remainder in
                    // the example above.
                    touchY -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            default:
                return true;
        }
    }
}
