/*
 * Lists the people found by a search by name, each row a picture, a name and a check mark, and
 * lets the user tick any number of them. The list shown is the caller's own: setData and
 * updateData keep the reference. A tap flips that FaceItem's checked flag in place, redraws, and
 * passes the whole list, ticked or not, to the listener. getSelectedItems filters the same flags.
 * The adapter and tap handler are attached in the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldefen.network.R;

import java.util.ArrayList;

/**
 * The people a search by name found (FaceSearchPanel), one row each with their picture, name and
 * a check mark; a tap checks or unchecks a row and tells OnFaceImageClick; more pages load at its
 * end.
 */
public class FaceSelectionList extends RefreshListView {
    public interface OnFaceImageClick {
        void onFaceImageClick(ArrayList<FaceSearchPanel.FaceItem> items);
    }

    /**
     * Replaced, not copied, by setData, so changes the caller makes to that list show at the next
     * redraw.
     */
    private ArrayList<FaceSearchPanel.FaceItem> items = new ArrayList<FaceSearchPanel.FaceItem>();
    private OnFaceImageClick clickListener;
    private final SelectionAdapter adapter = new SelectionAdapter();

    public FaceSelectionList(Context context, PullRefreshView.Mode mode) {
        super(context, mode);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on positions at or beyond the item count are ignored.
                if (position < items.size()) {
                    items.get(position).checked = !items.get(position).checked;
                    // Redraws first, so the check mark has changed before the listener runs.
                    adapter.notifyDataSetChanged();
                    if (clickListener != null) {
                        clickListener.onFaceImageClick(items);
                    }
                }
            }
        });
    }

    public void setData(ArrayList<FaceSearchPanel.FaceItem> list) {
        items = list;
        adapter.notifyDataSetChanged();
    }

    /** The list grew (a new picture or page). */
    public void updateData(ArrayList<FaceSearchPanel.FaceItem> list) {
        setData(list);
    }

    public void setOnFaceImageClickListenre(OnFaceImageClick listener) {
        clickListener = listener;
    }

    /** The people checked, in list order. */
    public ArrayList<FaceSearchPanel.FaceItem> getSelectedItems() {
        ArrayList<FaceSearchPanel.FaceItem> selected = new ArrayList<FaceSearchPanel.FaceItem>();
        for (FaceSearchPanel.FaceItem item : items) {
            if (item.checked) {
                selected.add(item);
            }
        }
        return selected;
    }

    private class SelectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            int width = ScreenMetrics.screenWidth;
            // Rows are twice the title height, scaled from a 1136-high layout; margin and check
            // size scale from a 640-wide one, so on a 1280-wide screen a margin of 20 becomes 40.
            int rowHeight = Dimens.titleHeight * 2 * ScreenMetrics.screenHeight / 1136;
            int margin = Dimens.margin * width / 640;
            int check = Dimens.checkSize * width / 640;
            if (cv == null) {
                AbsoluteLayout row = new AbsoluteLayout(getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(width, rowHeight));
                // The square picture is rowHeight - margin on a side. It sits margin in from the
                // left and margin / 2 from the top, so it ends at x = rowHeight.
                BaseView.addImageView(getContext(), row, 0, rowHeight - margin, rowHeight - margin, margin, margin / 2, 1)
                        .setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The name starts a margin after the picture and ends a margin before the check
                // mark. With width 640, rowHeight 176, margin 20 and check 40, it spans x 196 to
                // 560 and the mark spans 580 to 620.
                TextView name = BaseView.addTextView(getContext(), row, "", width - rowHeight - check - margin * 3,
                        rowHeight, rowHeight + margin, 0, 1);
                name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                name.setTextColor(getResources().getColor(R.color.common_text));
                // The check mark is an empty text view whose background is swapped below; it is
                // centred vertically.
                BaseView.addTextView(getContext(), row, "", check, check, width - margin - check, (rowHeight - check) / 2, 1);
                cv = row;
            }
            FaceSearchPanel.FaceItem item = items.get(position);
            ViewGroup row = (ViewGroup) cv;
            ImageView image = (ImageView) row.getChildAt(0);
            // Rows are reused, so the picture is set on every bind: a placeholder when no bytes
            // are loaded, otherwise the bytes decoded anew each time.
            if (item.imageData == null) {
                image.setImageResource(R.drawable.no_image);
            } else {
                image.setImageBitmap(BitmapFactory.decodeByteArray(item.imageData, 0, item.imageData.length));
            }
            ((TextView) row.getChildAt(1)).setText(item.name);
            row.getChildAt(2).setBackgroundResource(item.checked ? R.drawable.checked_on : R.drawable.checked_off);
            return cv;
        }
    }
}
