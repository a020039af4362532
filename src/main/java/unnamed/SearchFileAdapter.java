/*
 * Shows search results in a grid of two row kinds, chosen by whether a row's item is null: a day's
 * title as a bare text view, or a file cell holding a thumbnail above its name. setItems and
 * clearItems replace the whole list and redraw every row. removeItem also drops a title once its
 * day has no files left.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldevo.network.BigImageActivity;
import com.seldefen.network.R;

import java.util.ArrayList;

/**
 * The search's results in a grid (SearchFileActivity): a day's title across the row
 * (SearchSpanSizeLookup), then its files as thumbnails with their names; a tapped file opens in
 * BigImageActivity.
 */
public class SearchFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Rows in display order, as SearchHelper.toResultItems builds them, so a file row always has
     * its day's title somewhere before it.
     */
    private ArrayList<SearchResultItem> items = new ArrayList<SearchResultItem>();

    public SearchFileAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<SearchResultItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        items = new ArrayList<SearchResultItem>();
        notifyDataSetChanged();
    }

    /** The file at path leaves the results, and its day's title with its last file. */
    public void removeItem(String path) {
        for (int i = 0; i < items.size(); i++) {
            SearchIndexItem item = items.get(i).item;
            if (item != null && item.path.equals(path)) {
                items.remove(i);
                // After the removal, the row at i-1 is the one before the file; if it is a title
                // and the row now at i is another title or there is none, the day is empty.
                // Example: [T1, A, T2, B] minus A gives [T1, T2, B]; T1 is followed by T2, so T1
                // goes too.
                if (items.get(i - 1).item == null && (i == items.size() || items.get(i).item == null)) {
                    items.remove(i - 1);
                }
                notifyDataSetChanged();
                return;
            }
        }
    }

    /** Whether the row at position is a day's title. */
    public boolean isTitle(int position) {
        return items.get(position).item == null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isTitle(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Four density-independent pixels; at density 2 this is 8 px, and the thumbnail's height
        // of padding * 25 is 200 px.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setTextColor(context.getResources().getColor(R.color.common_text));
        text.setPadding(padding, padding, padding, padding);
        if (viewType == 0) {
            return new RecyclerView.ViewHolder(text) {
            };
        }
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setPadding(padding, padding, padding, padding);
        ImageView thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A width of -1 is MATCH_PARENT, so the thumbnail fills the cell's width.
        cell.addView(thumbnail, new LinearLayout.LayoutParams(-1, padding * 25));
        cell.addView(text);
        return new RecyclerView.ViewHolder(cell) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchResultItem row = items.get(position);
        if (row.item == null) {
            ((TextView) holder.itemView).setText(row.date);
            return;
        }
        LinearLayout cell = (LinearLayout) holder.itemView;
        // The child indexes depend on the order in which onCreateViewHolder added the thumbnail
        // and the name.
        CommonUtils.displayThumbnail(row.item.path, (ImageView) cell.getChildAt(0));
        ((TextView) cell.getChildAt(1)).setText(row.item.name);
        // Holders are reused, so the listener is set again on each bind; otherwise a tap would
        // open the earlier row's file.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BigImageActivity.start(context, row.item.path, row.item.name, true);
            }
        });
    }
}
