/*
 * Watches each gesture from down to up and, for a mostly horizontal swipe wider than an eighth of
 * the list, opens the delete view of the row where it began. openRow holds the single open row,
 * closed before any other opens. Gestures that open or close a row reach ListView as a cancel.
 */
package com.beldevo.push;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows slide open: a swipe to the left on a row shows its view tagged DELETE_TAG
 * (its delete button); a tap elsewhere, or resetSlideState, closes it again.
 */
public class PushSliderList extends ListView {
    public static final String DELETE_TAG = "push_slider_delete";

    private float downX;
    private float downY;
    private View openRow;

    public PushSliderList(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // For example, an 800 px wide list needs more than 100 px of horizontal travel,
                // also exceeding the vertical travel.
                int slop = getWidth() / 8;
                if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                    // The row is found from the down point, and getChildAt takes an index relative
                    // to the first visible row.
                    int position = pointToPosition((int) downX, (int) downY);
                    View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                    resetSlideState();
                    // A right swipe only closes an open row.
                    if (row != null && dx < 0) {
                        View delete = row.findViewWithTag(DELETE_TAG);
                        if (delete != null) {
                            delete.setVisibility(VISIBLE);
                            openRow = row;
                        }
                    }
                    // Turning the up into a cancel keeps ListView from treating the swipe as a row
                    // click.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                } else if (openRow != null) {
                    // A tap while a row is open only closes it, and the click is dropped.
                    resetSlideState();
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /** Closes the row slid open, if any. */
    public void resetSlideState() {
        if (openRow != null) {
            View delete = openRow.findViewWithTag(DELETE_TAG);
            if (delete != null) {
                delete.setVisibility(GONE);
            }
            openRow = null;
        }
    }
}
