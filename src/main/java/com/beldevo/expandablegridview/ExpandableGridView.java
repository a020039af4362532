/*
 * Shows an ItemAdapter's groups in an ExpandableListView by cutting each group's items into rows.
 * RowAdapter reports ceil(childCount / perRow) children per group and builds each row as a
 * horizontal LinearLayout holding that slice of item views. setExpandableGridAdapter stores the
 * ItemAdapter, forwards its change notices to RowAdapter and installs RowAdapter as the list's
 * adapter. Header and item taps are routed to clickListener, which is read at tap time, so it may
 * be set before or after the adapter.
 */
package com.beldevo.expandablegridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import unnamed.GridItemClickListener;
import unnamed.ItemAdapter;

/**
 * An expandable list whose groups show their items in rows of a grid (ItemAdapter): a group's
 * header, then its items, getMaxChildCount to a row. Taps on a header or an item go to the
 * GridItemClickListener; a header does not fold its group.
 */
public class ExpandableGridView extends ExpandableListView {
    private ItemAdapter<?> itemAdapter;
    private GridItemClickListener clickListener;
    /**
     * Created once and reused, so the observer registered in setExpandableGridAdapter always
     * refreshes the same adapter the list shows.
     */
    private final RowAdapter rowAdapter = new RowAdapter();

    public ExpandableGridView(Context context) {
        super(context);
        setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (clickListener != null) {
                    clickListener.onGroupItemClick(v, groupPosition);
                }
                // Returning true consumes the tap, so the list never folds or unfolds a group on
                // its own; groups open only through expandGroup, as in expandAllGroups.
                return true;
            }
        });
    }

    public void setExpandableGridAdapter(ItemAdapter<?> adapter) {
        itemAdapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The row counts are derived from the ItemAdapter's counts, so without this the
                // list would keep showing rows computed from the old data.
                rowAdapter.notifyDataSetChanged();
            }
        });
        setAdapter(rowAdapter);
    }

    public void expandAllGroups() {
        // Only useful after setExpandableGridAdapter; before it getGroupCount returns 0 and the
        // loop does nothing.
        for (int i = 0; i < rowAdapter.getGroupCount(); i++) {
            expandGroup(i);
        }
    }

    public void setOnGridItemClickListener(GridItemClickListener listener) {
        clickListener = listener;
    }

    /** The list's rows: per group its header and its rows of items. */
    private class RowAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // The null check lets the list lay out with no groups before an adapter is set.
            return itemAdapter == null ? 0 : itemAdapter.getGroupCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int perRow = itemAdapter.getMaxChildCount(groupPosition);
            // Ceiling division: 7 items at 3 per row gives (7 + 2) / 3 = 3 rows, 6 items gives 8 /
            // 3 = 2, and 0 items gives 0 rows. getMaxChildCount must be at least 1, as 0 throws
            // ArithmeticException.
            return (itemAdapter.getChildCount(groupPosition) + perRow - 1) / perRow;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return itemAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
        }

        @Override
        public View getChildView(final int groupPosition, int rowPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            int perRow = itemAdapter.getMaxChildCount(groupPosition);
            LinearLayout row = new LinearLayout(getContext());
            int first = rowPosition * perRow;
            // For row 2 with 3 per row and 7 items, first is 6 and end is min(9, 7) = 7, so the
            // last row holds a single item.
            int end = Math.min(first + perRow, itemAdapter.getChildCount(groupPosition));
            for (int i = first; i < end; i++) {
                // A final copy of i, since the click listener captures it and the loop variable
                // changes.
                final int childPosition = i;
                // convertView is passed as null and the row is new on every call, so item views
                // are rebuilt each time a row is bound.
                View item = itemAdapter.getChildView(groupPosition, i, null, row);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onChildItemClick(v, groupPosition, childPosition);
                        }
                    }
                });
                row.addView(item);
            }
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
