/*
 * A ListView that registers itself as its own scroll listener and reports the vertical scroll
 * direction to one optional ScrollListener. The direction comes from comparing the first visible
 * position and its child's top offset with the values saved on the previous scroll callback.
 */
package com.beldevo.network;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class UpDownListView extends ListView implements
        android.widget.AbsListView.OnScrollListener
{
    private ScrollListener scrollListener;

    /**
     * Previous first visible position and top offset. They are updated only while a listener is
     * set, so they can be stale when one is first attached.
     */
    public int firstVisibleItem = 0;
    public int firstItemTop = 0;

    public UpDownListView(Context context) {
        this(context, null);
    }

    public UpDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Because the view is its own scroll listener, a listener set from outside would replace
        // it and stop the direction reports.
        registerScrollListener();
    }

    public UpDownListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void registerScrollListener() {
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int firstVisibleItemCount)
    {
        if (scrollListener != null) {
            // 采集滚动数据
            View topChildView = view.getChildAt(0);
            int top = 0;

            if (topChildView != null) {
                top = topChildView.getTop();
            }

            // -1 means no movement was detected, and then no callback is made. For example, if the
            // first position stays 3 and the top goes from -10 to -25, top < firstItemTop gives 1
            // and the listener receives false.
            int updownState = -1;

            // 滚动方向有2种：上滑和下滑
            if (firstVisibleItem > this.firstVisibleItem) {
                // 下滑
                updownState = 1;
            } else if (firstVisibleItem < this.firstVisibleItem) {
                // 上滑
                updownState = 2;
            } else {
                // 第一个可见项未变，按其顶部位置判断方向
                if (top < firstItemTop) {
                    // 下滑
                    updownState = 1;

                } else if (top > firstItemTop) {
                    // 上滑
                    updownState = 2;

                }
            }

            this.firstVisibleItem = firstVisibleItem;
            firstItemTop = top;

            if (updownState == 2) {
                // 通知回调，可以隐藏
                scrollListener.onScrollDirectionChanged(true);

            } else if (updownState == 1) {
                // 通知回调，不隐藏
                scrollListener.onScrollDirectionChanged(false);

            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 不用管
    }

    public void setOnScrollChanged(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public static abstract class ScrollListener {
        /**
         * 滚动方向是否是上滑
         * 
         * @param up
         *            true表示上滑，false表示下滑
         */
        public abstract void onScrollDirectionChanged(boolean up);
    }
}
