/*
 * Shows every view of a ListAdapter side by side in one horizontal row that scrolls sideways, and
 * builds that row again whenever the adapter reports a change or an invalidation. setAdapter swaps
 * the observed adapter and fill rebuilds from scratch each time.
 */
package com.beldevo.skin;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of an adapter's views that scrolls sideways (the share targets in landscape); it is
 * filled again when the adapter's data change.
 */
public class HorizontialListView extends HorizontalScrollView {
    /**
     * Wraps its content in width so it can grow wider than the view, which is what lets the scroll
     * view scroll.
     */
    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontialListView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The observer is taken off the old adapter first; otherwise that adapter's later changes
     * would still rebuild this row. A null adapter leaves the row empty.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    /**
     * Passes a null convertView to getView, so every item view is made anew and none is reused.
     */
    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            row.addView(adapter.getView(i, null, row));
        }
    }
}
