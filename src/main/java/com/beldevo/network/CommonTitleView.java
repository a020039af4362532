/*
 * A RelativeLayout that builds its children in code. A full-size, centred title TextView comes
 * first, then two fixed-width image buttons pinned to the left and right edges. Because the
 * buttons are added after the title, they sit above it and take the taps at the sides. The title
 * text comes from the android:text attribute in the layout XML. Button taps go to the listener
 * from setOnCustomListener, which is read at tap time and may still be null.
 */
package com.beldevo.network;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldefen.network.R;

import unnamed.ScreenMetrics;

/**
 * A page's title bar for layouts: the title (android:text) in the middle, a back button on the
 * left and a share button on the right, whose taps go to an OnCustomListener.
 */
public class CommonTitleView extends RelativeLayout {

    /** Told of taps on the left (back) and right (share) buttons. */
    public interface OnCustomListener {
        void onLeftClick(View view);

        void onRightClick(View view);
    }

    private OnCustomListener listener;

    public CommonTitleView(Context context) {
        // With null attrs, obtainStyledAttributes finds no text, so the title is null and the bar
        // shows no title.
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(getResources().getColor(ScreenMetrics.titleBarColor));
        // A one-element attribute array, so index 0 in getText is android:text. recycle returns
        // the array to its pool and must come after the read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        CharSequence title = a.getText(0);
        a.recycle();

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.common_title_text));
        titleView.setTextSize(ScreenMetrics.titleTextSize);
        titleView.setGravity(Gravity.CENTER);
        // The title spans the whole bar, so its centring uses the full width whatever the buttons'
        // sizes.
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 48 dp in pixels (ScreenMetrics.dpToPx), used as each side button's width.
        int buttonWidth = ScreenMetrics.dpToPx(context, 48);
        ImageView leftView = addButton(context, R.drawable.returnbtn_white, buttonWidth, RelativeLayout.ALIGN_PARENT_LEFT);
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (listener != null) {
                    listener.onLeftClick(v);
                }
            }
        });
        ImageView rightView = addButton(context, R.drawable.logger_share_selector, buttonWidth, RelativeLayout.ALIGN_PARENT_RIGHT);
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick(v);
                }
            }
        });
    }

    private ImageView addButton(Context context, int resId, int width, int alignRule) {
        ImageView button = new ImageView(context);
        button.setImageResource(resId);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The button is as tall as the bar. CENTER_INSIDE only scales the icon down to fit and
        // otherwise centres it at its own size.
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        // alignRule is a RelativeLayout verb such as ALIGN_PARENT_LEFT, which pins the button to
        // that edge.
        params.addRule(alignRule);
        addView(button, params);
        return button;
    }

    public void setOnCustomListener(OnCustomListener listener) {
        this.listener = listener;
    }
}
