package com.beldevo.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import unnamed.DeviceCallback;

/**
 * An image button of the live page's bars, declared in their layouts: it reports a press, a
 * release, a click (by its view id) and a cancel to its DeviceCallback, and shows its selected
 * state.
 */
public class SelectImageView extends ImageView {
    private DeviceCallback callback;

    public SelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    public void setSelectedState(boolean selected) {
        setSelected(selected);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callback != null) {
            callback.onTouch(event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                callback.onPressed(getId());
                break;
            case MotionEvent.ACTION_UP:
                callback.onReleased(getId());
                break;
            case MotionEvent.ACTION_CANCEL:
                callback.onCancel();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            callback.onClicked(getId());
        }
        return handled;
    }
}
