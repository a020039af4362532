package com.beldevo.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * The mark the PTZ panel shows where the picture was tapped to turn the camera there: a ring
 * that, when restarted with animation, grows and fades three times from its centre.
 */
public class PTZ3DAnimationView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PTZ3DAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(2, getWidth() / 20);
        paint.setStrokeWidth(stroke);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - stroke, paint);
    }

    /** Shows the ring; with animate it grows and fades three times, without it stands still. */
    public void setToRestart(boolean animate) {
        clearAnimation();
        setVisibility(VISIBLE);
        if (animate) {
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation grow = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            grow.setRepeatCount(2);
            AlphaAnimation fade = new AlphaAnimation(1f, 0.2f);
            fade.setRepeatCount(2);
            set.addAnimation(grow);
            set.addAnimation(fade);
            set.setDuration(600);
            startAnimation(set);
        }
    }

    /** Stops the ring's animation and hides it. */
    public void stopAnimation() {
        clearAnimation();
        setVisibility(INVISIBLE);
    }
}
