/*
 * Header view for a pull-to-refresh list. It holds an inflated container whose height the caller
 * sets while pulling, an arrow that rotates between states, and a progress bar shown while
 * refreshing. setState maps PullMode.RefreshState transitions to visibility changes and arrow
 * animations, and remembers the last state to choose which animation applies.
 */
package com.beldevo.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.seldefen.network.R;

import unnamed.PullMode;

public class XListViewHeader extends LinearLayout {
    private LinearLayout container;
    private ImageView    arrowImage;
    private ProgressBar  progressBar;

    private Animation    rotateUpAnimation;
    private Animation    rotateDownAnimation;

    private final int    animationDuration = 180;

    private PullMode.RefreshState state             = PullMode.RefreshState.STATE_NORMAL;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 初始情况，设置下拉刷新view高度为0
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.xlistview_header, null);
        container.setBackgroundResource(R.color.common_background);
        // Added with height 0, so the header stays hidden until setVisiableHeight grows it.
        addView(container, lp);
        setGravity(Gravity.BOTTOM);

        // These lookups run after addView, since findViewById only searches views already attached
        // beneath this one.
        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        // Both rotations pivot on the arrow's own centre and keep their end angle, so the arrow
        // stays at -180 or 0 degrees between animations.
        rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1,
                0.5F);
        rotateUpAnimation.setDuration(180L);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1,
                0.5F);
        rotateDownAnimation.setDuration(180L);
        rotateDownAnimation.setFillAfter(true);
    }

    public void setState(PullMode.RefreshState state) {
        // Repeating the current state does nothing, so a running animation is not restarted.
        if (state == this.state)
            return;

        if (state == PullMode.RefreshState.STATE_REFRESHING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                // Only a return from READY animates the arrow back down; leaving REFRESHING just
                // clears the animation so the arrow shows unrotated.
                if (this.state == PullMode.RefreshState.STATE_READY)
                    arrowImage.startAnimation(rotateDownAnimation);

                if (this.state == PullMode.RefreshState.STATE_REFRESHING)
                    arrowImage.clearAnimation();
                break;
            case STATE_READY:
                if (this.state != PullMode.RefreshState.STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnimation);
                }
                break;
            default:
                break;
        }

        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped, so -30 becomes 0.
        if (height < 0)
            height = 0;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container
                .getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the laid-out height, which can still hold the old value until the next layout
        // pass after setVisiableHeight.
        return container.getHeight();
    }

}
