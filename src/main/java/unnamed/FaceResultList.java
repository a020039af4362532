/*
 * Shows the snapshots of a face search as reused three-column rows and hands taps back to the page
 * that owns it. setData replaces the rows and fixes, for all of them, whether the third column
 * shows similarity or an event trigger. appendData adds the next page and ends the loading-more
 * state. init must be called after construction, because only it attaches the adapter and the tap
 * handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldefen.network.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The snapshots a face search found (FaceSearchPanel), one row each: channel, time and similarity
 * (an event search: the trigger); more pages load at its end, and a tap on a row opens it
 * (OnFaceInfoClickListener).
 */
public class FaceResultList extends RefreshListView {
    public interface OnFaceInfoClickListener {
        void onFaceInfoClick(List<FaceModels.FaceMatchResult.FaceRecord> records, int position);
    }

    /**
     * The rows in display order; the adapter reads it directly, and the tap listener receives this
     * same list, not a copy.
     */
    private final ArrayList<FaceModels.FaceMatchResult.FaceRecord> records = new ArrayList<FaceModels.FaceMatchResult.FaceRecord>();
    private OnFaceInfoClickListener clickListener;
    /**
     * Set only by setData, so appended pages keep the first page's mode.
     */
    private boolean eventMode;
    private final ResultAdapter adapter = new ResultAdapter();

    public FaceResultList(Context context, PullRefreshView.Mode mode) {
        super(context, mode);
    }

    public void init() {
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored at positions at or beyond the record count, and before a
                // listener is set.
                if (clickListener != null && position < records.size()) {
                    clickListener.onFaceInfoClick(records, position);
                }
            }
        });
    }

    /** The first page; searchMode 258 without the default mode is an event search. */
    public void setData(List<FaceModels.FaceMatchResult.FaceRecord> list, int searchMode, boolean defaultMode) {
        // Needs both searchMode 258 and defaultMode false; 258 with defaultMode true still shows
        // similarity.
        eventMode = searchMode == 258 && !defaultMode;
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    /** The next page. */
    public void appendData(List<FaceModels.FaceMatchResult.FaceRecord> list) {
        records.addAll(list);
        stopLoadMore();
        adapter.notifyDataSetChanged();
    }

    public void setFaceInfoClickListener(OnFaceInfoClickListener listener) {
        clickListener = listener;
    }

    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            int width = ScreenMetrics.screenWidth;
            // Scales a height from a 1136-pixel-high layout: titleHeight 88 on a 1920-high screen
            // gives 88 * 1920 / 1136 = 148.
            int rowHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
            // The outer columns are a quarter of the width and the middle one takes the rest:
            // width 1081 gives 270, 541 and 270, at x 0, 270 and 811.
            int column = width / 4;
            if (cv == null) {
                AbsoluteLayout row = new AbsoluteLayout(getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(width, rowHeight));
                for (int i = 0; i < 3; i++) {
                    TextView text = BaseView.addTextView(getContext(), row, "", Color.BLACK, ScreenMetrics.labelTextSize,
                            Gravity.CENTER, i == 1 ? width - column * 2 : column, rowHeight, i == 0 ? 0 : i == 1 ? column : width - column, 0, 1);
                    text.setTextColor(getResources().getColor(R.color.common_text));
                    text.setSingleLine();
                }
                cv = row;
            }
            FaceModels.FaceMatchResult.FaceRecord record = records.get(position);
            // Children are read by index, so the creation order above must stay channel, time,
            // third column.
            ViewGroup row = (ViewGroup) cv;
            ((TextView) row.getChildAt(0)).setText(record.channelName);
            // In yyyy-MM-dd HH:mm:ss:ms the last colon is at index 19, past 16, so the
            // milliseconds are cut off; without them it is at 16 and the text is kept whole.
            int end = record.frameTime.lastIndexOf(':');
            ((TextView) row.getChildAt(1)).setText(Formatter.formatTime(end > 16 ? record.frameTime.substring(0, end) : record.frameTime));
            String third;
            if (eventMode) {
                third = FaceSearchPanel.AlarmLabels.alarmLabel(getContext(), record.eventType);
            } else {
                // -1 means no similarity and shows "--"; any other value gets a percent sign, so
                // 87 shows 87%.
                third = "-1".equals(record.similarity) ? "--" : record.similarity + "%";
            }
            ((TextView) row.getChildAt(2)).setText(third);
            return cv;
        }
    }
}
