package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

/**
 * A pager: holds pages and shows one at a time. A horizontal fling anywhere on it turns to the
 * next or previous page (sliding), setCurrentItem jumps to a page, and the listener hears each
 * change of page.
 */
public class DataHolder extends ViewAnimator {

    /** Told the index of the page now shown. */
    public interface OnPageChangeListener {
        void onPageSelected(int idx);
    }

    private static final int SLIDE_MS = 250;

    private final GestureDetector detector;
    private final int minFlingDistance;
    private OnPageChangeListener pageListener;

    public DataHolder(Context context) {
        super(context);
        minFlingDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                if (Math.abs(dx) < minFlingDistance) {
                    return false;
                }
                // A fling to the left shows the next page, to the right the previous one.
                setCurrentItem(getDisplayedChild() + (dx < 0 ? 1 : -1), true);
                return true;
            }
        });
    }

    /** Replaces the pages with these, each filling the pager, and shows the first. */
    public void setPages(View[] pages) {
        removeAllViews();
        for (View page : pages) {
            addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Shows page idx, sliding it in when smooth; an index outside the pages or the page already
     * shown changes nothing.
     */
    public void setCurrentItem(int idx, boolean smooth) {
        int current = getDisplayedChild();
        if (idx < 0 || idx >= getChildCount() || idx == current) {
            return;
        }
        if (smooth) {
            float from = idx > current ? 1f : -1f;
            setInAnimation(slide(from, 0f));
            setOutAnimation(slide(0f, -from));
        } else {
            setInAnimation(null);
            setOutAnimation(null);
        }
        setDisplayedChild(idx);
        if (pageListener != null) {
            pageListener.onPageSelected(idx);
        }
    }

    public int getCurrentItem() {
        return getDisplayedChild();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /**
     * Every touch goes to the fling detector as well as to the pages, and the pager keeps the
     * gesture even where no page view takes it, so a swipe that starts on a picture still turns.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    private static Animation slide(float fromX, float toX) {
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        anim.setDuration(SLIDE_MS);
        return anim;
    }
}
