/*
 * Builds the list rows for a set of named items, each an absolute layout with a plain name view, a
 * DragTextView alternative, a hidden state icon, a spacer and a bottom divider. Sizes are scaled
 * from the screen metrics against reference sizes of 640 and 1136 and are recomputed by
 * applyOrientation, and recycled rows are re-laid out to the current sizes on every getView. The
 * display mode picks per-row alignment, insets and background, and selection lives in each item's
 * selected flag. Row clicks, long clicks and DragTextView callbacks all reach the ChannelCallback2
 * listener with the row position as id and the item's trimmed uuid as tag.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;

import java.util.ArrayList;

public class PlaybackListAdapter extends BaseAdapter implements
        ChannelActionListener {

    protected Context context = null;
    protected ArrayList<DeviceInfo> items = null;
    protected ChannelCallback2 listener = null;
    protected int mode = 0;
    /**
     * These initial sizes are replaced by applyOrientation, which the constructor always calls.
     */
    protected int itemHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136; // Row height
    protected int itemWidth = ScreenMetrics.screenWidth; // Row width
    protected int buttonSize = ScreenMetrics.screenHeight * 46 / 1136; // Icon size
    protected int padding = Dimens.padding * ScreenMetrics.screenWidth / 640; // Horizontal padding
    protected int dividerHeight = 1; // Item divider height
    protected int spacing = ScreenMetrics.screenWidth * 2 / 640;
    protected boolean transparent = false; // Use a transparent row background
    /**
     * Only mode 3 reads it; when the rows are shorter in total, the spare view centers them in
     * this height.
     */
    protected int listHeight = 0; // List height, used to center the rows in mode 3

    /**
     * This and the next fields are captured by each DragTextView when its row is first built, so
     * bindLayout has to run before rows are created.
     */
    protected AbsoluteLayout parentLayout = null; // Layout passed to the DragTextView rows
    protected ListView listView = null; // Host list view passed to the DragTextView rows
    protected boolean marqueeEnabled = false; // Show the DragTextView instead of the plain TextView
    protected int textOffset = 0; // Offset passed to the DragTextView rows
    protected boolean landscape = false; // Is in landscape mode

    protected boolean showColors = false; // Color names by whether data is available
    /**
     * Extra left inset for mode 1 text, set by applyOrientation.
     */
    private int iconMargin = 0;
    private ListView attachedListView = null;

    protected int[] screenLocation = new int[2];
    public boolean selectable = false;
    public boolean interactive = false;


    public PlaybackListAdapter(Context context, ArrayList<DeviceInfo> items,
                               ChannelCallback2 listener, int mode, int height, boolean useColors) {
        this.context = context;
        // A null list becomes an empty one so getCount and getView never see null; a non-null list
        // is kept by reference, so the caller's later edits show up after notifyDataSetChanged.
        if (items == null) {
            this.items = new ArrayList<DeviceInfo>();
        }
        else {
            this.items = items;
        }
        this.listener = listener;
        this.mode = mode;
        this.showColors = useColors;

        boolean isLandscape = (context.getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE);
        // The current configuration orientation decides which axis the sizes scale from.
        applyOrientation(isLandscape, height);
    }

    public void setAttachedListView(ListView listView) {
        attachedListView = listView;
    }

    public void bindLayout(AbsoluteLayout parentLayout, ListView listView, int textOffset) {
        // After this call every row shows the DragTextView and hides the plain name view.
        this.marqueeEnabled = true;
        this.parentLayout = parentLayout;
        this.listView = listView;
        this.textOffset = textOffset;
    }

    /**
     * In landscape the long side is screenWidth, so it takes the 1136 reference role; for example,
     * with titleHeight 88 and screenWidth 1920 the row height is 88*1920/1136 = 148. This does not
     * notify the list; rows pick up the new sizes as getView re-lays them out.
     */
    public void applyOrientation(boolean landscape, int listHeight) {
        this.landscape = landscape;
        this.listHeight = listHeight;
        if (landscape) {
            itemHeight = Dimens.titleHeight * ScreenMetrics.screenWidth / 1136;
            buttonSize = ScreenMetrics.screenWidth * 46 / 1136;
            padding = Dimens.padding * ScreenMetrics.screenWidth / 1136;
            itemWidth = (int)(ScreenMetrics.screenHeight * Dimens.ptzPanelRatio);
            spacing = ScreenMetrics.screenHeight * 2 / 640;
            iconMargin = Dimens.margin * ScreenMetrics.screenWidth / 1136;
            // Modes 6 and 7 narrow the row by 88/1136 of the screen width, e.g. 148 pixels on a
            // 1920-wide screen.
            if (mode == 6 || mode == 7) { // PTZ list modes are narrower in landscape
                int reduce = ScreenMetrics.screenWidth * 88 / 1136;
                itemWidth = (int)(ScreenMetrics.screenHeight * Dimens.ptzPanelRatio) - reduce;
            }
        }
        else {
            itemHeight = Dimens.titleHeight * ScreenMetrics.screenHeight / 1136;
            buttonSize = ScreenMetrics.screenHeight * 46 / 1136;
            padding = Dimens.padding * ScreenMetrics.screenWidth / 640;
            itemWidth = ScreenMetrics.screenWidth;
            spacing = ScreenMetrics.screenWidth * 2 / 640;
            iconMargin = Dimens.margin * ScreenMetrics.screenHeight / 1136;
        }
    }

    public void setTransparent(boolean enabled) {
        this.transparent = enabled;
    }

    public void setDisplayMode(final int mode) {
        this.mode = mode;
    }

    /**
     * Sets the flag on each item in place; the set call puts back the same object.
     */
    public void clearSelection() {
        final int size = getCount();
        for (int i = 0; i < size; i++) {
            DeviceInfo item = items.get(i);
            item.selected = false;
            items.set(i, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Leaves exactly one item selected, or none if the index is out of range, then redraws.
     */
    public void selectItem(final int selectedIndex) {
        final int size = getCount();
        for (int i = 0; i < size; i++) {
            DeviceInfo item = items.get(i);
            item.selected = (i == selectedIndex);
            items.set(i, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first selected item, or -1 when none is selected or the list is
     * empty.
     */
    public int getSelectedIndex() {
        int index = 0;
        for (DeviceInfo item : items) {
            if (item.selected) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        ViewHolder holder;

        if (convertView == null) {
            // Build the row layout
            AbsoluteLayout layout = new AbsoluteLayout(context);
            row = layout;
            AbsoluteLayout.LayoutParams params;
            layout.setBackgroundColor(Color.WHITE);

            holder = new ViewHolder();
            holder.nameView = new TextView(context); // Create channel name TextView
            holder.nameView.setTextSize(ScreenMetrics.textSize);
            holder.nameView.setTextColor(Color.BLACK);
            holder.nameView.setGravity(Gravity.CENTER);
            holder.nameView.setSingleLine(); // Always display one line
            holder.nameView.setEllipsize(TruncateAt.END); // Trim long channel names
            params = new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, 0, 0); // Set position and size
            layout.addView(holder.nameView, params);
            // The adapter itself is passed as the DragTextView's action listener, which is why the
            // ChannelActionListener methods below forward to the callback.
            holder.marqueeView = new DragTextView(context, parentLayout, this, listView, textOffset, itemHeight); // Create channel name DragTextView
            holder.marqueeView.setTextSize(ScreenMetrics.textSize);
            holder.marqueeView.setTextColor(Color.BLACK);
            holder.marqueeView.setGravity(Gravity.CENTER);
            holder.marqueeView.setSingleLine(); // Always display one line
            holder.marqueeView.setEllipsize(TruncateAt.END); // Trim long channel names
            params = new AbsoluteLayout.LayoutParams(itemWidth, itemHeight, 0, 0); // Set position and size
            holder.marqueeView.setLayoutParams(params);
            layout.addView(holder.marqueeView, params);
            holder.marqueeView.resetOffsets();
            holder.spareView = new TextView(context); // Create spare TextView to align items
            params = new AbsoluteLayout.LayoutParams(0, 0, 0, 0); // Set position and size
            layout.addView(holder.spareView, params);
            holder.iconView = new ImageView(context); // Create ImageView for state icon
            // The icon is right-aligned inside the padding and centered vertically, e.g. width
            // 640, padding 20, size 46 and height 88 give x 574 and y 21.
            params = new AbsoluteLayout.LayoutParams(buttonSize, buttonSize, itemWidth - padding - buttonSize, (itemHeight - buttonSize) / 2); // Set position and size
            layout.addView(holder.iconView, params);
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.dividerView = new TextView(context); // Create spare TextView to act as item divider
            // The divider's params are kept in the holder so the mode code below can change its
            // width and x in place.
            holder.layoutParams = new AbsoluteLayout.LayoutParams(itemWidth, dividerHeight, 0, itemHeight - dividerHeight); // Set position and size
            holder.dividerView.setLayoutParams(holder.layoutParams);
            holder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.common_line));
            layout.addView(holder.dividerView);

            // Save references to views in the row's tag for later reuse
            row.setTag(holder);

            row.setOnTouchListener(null);

            row.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    v.getLocationOnScreen(screenLocation);
                    int id = v.getId();
                    // The row's id and tag_first are set lower in getView to the position and the
                    // trimmed uuid.
                    String mUUID = (String) v.getTag(R.id.tag_first);
                    if (listener != null) {
                        listener.onItemClick(id, mUUID);
                    }
                }
            });

            row.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    int id = v.getId();
                    String mUUID = (String) v.getTag(R.id.tag_first);
                    if (listener != null) {
                        listener.onItemLongClick(id, mUUID);
                    }
                    return true;
                }
            });
        }
        else {
            // Get view references from the row's tag
            holder = (ViewHolder) convertView.getTag();

            // Update view sizes and positions
            layoutView(holder.spareView, 0, 0, 0, 0);
            layoutView(holder.nameView, itemWidth, itemHeight, 0, 0);
            layoutView(holder.marqueeView, itemWidth, itemHeight, 0, 0);
            layoutView(holder.iconView, buttonSize, buttonSize, itemWidth - padding - buttonSize, (itemHeight - buttonSize) / 2);
            layoutView(holder.dividerView, itemWidth, dividerHeight, 0, itemHeight - dividerHeight);

            if (marqueeEnabled) {
                try {
                    // Failures here are printed and swallowed so that one row cannot stop the list
                    // from drawing.
                    holder.marqueeView.setTouchOffsets(landscape);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            row = convertView;
        }


        holder = (ViewHolder) row.getTag();
        // Reset state before updating based on device state data
        row.setBackgroundColor(Color.WHITE);
        holder.iconView.setVisibility(View.INVISIBLE);

        if (marqueeEnabled) {
            holder.marqueeView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
        }
        else {
            holder.marqueeView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
        }

        if (transparent) {
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            row.setBackgroundColor(Color.WHITE);
        }

        // A position past the end returns the row in its reset state with no text.
        if (position >= items.size()) {
            return row;
        }

        final DeviceInfo item = (DeviceInfo) items.get(position);
        holder.nameView.setText(item.name); // Set channel name text
        // item.uuid must be non-null here; the trimmed value is stored on both name views and the
        // row for the click paths.
        holder.nameView.setTag(R.id.tag_first, item.uuid.trim());
        holder.marqueeView.setText(item.name); // Set channel name text
        holder.marqueeView.setTag(R.id.tag_first, item.uuid.trim());
        row.setTag(R.id.tag_first, item.uuid.trim());

        // Color channel names by whether data is available
        if (showColors) {
            holder.nameView.setTextColor(item.hasData ? context.getResources().getColor(R.color.playback_list_data) : context.getResources()
                    .getColor(R.color.playback_list_nodata));
            holder.marqueeView.setTextColor(item.hasData ? context.getResources().getColor(R.color.playback_list_data) : context.getResources()
                    .getColor(R.color.playback_list_nodata));
        }
        else {
            holder.nameView.setTextColor(Color.BLACK);
            holder.marqueeView.setTextColor(Color.BLACK);
        }

        if (item.selected) {

            holder.nameView.setTextColor(context.getResources().getColor(R.color.playback_list_video));
            holder.marqueeView.setTextColor(context.getResources().getColor(R.color.playback_list_video));
        }

        // Both name views take the position as id, which onItemTap reports back to the listener.
        holder.nameView.setId(position);
        holder.marqueeView.setId(position);

        // The divider's width and x are reset to full width so that insets from an earlier mode do
        // not stay on a reused row.
        holder.layoutParams.width = itemWidth;
        holder.layoutParams.x = 0;


        if (mode == 1) {
            holder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.marqueeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            holder.dividerView.setVisibility(View.VISIBLE);
            // Mode 1 left-aligns the text after an inset of 1.5 paddings plus iconMargin, e.g.
            // padding 20 and iconMargin 10 give x 40 and width itemWidth - 40.
            layoutView(holder.nameView, itemWidth - padding * 3 / 2 - iconMargin, itemHeight, padding * 3 / 2 + iconMargin, 0);
            layoutView(holder.marqueeView, itemWidth - padding * 3 / 2 - iconMargin, itemHeight, padding * 3 / 2 + iconMargin, 0);
        }
        else if (mode == 3) {
            holder.iconView.setVisibility(View.INVISIBLE);
            holder.nameView.setGravity(Gravity.CENTER);
            // Mode 3 insets the divider and the name by two paddings on each side.
            holder.layoutParams.width = itemWidth - padding * 4;
            holder.layoutParams.x = padding * 2;
            holder.dividerView.setVisibility(View.VISIBLE);
            layoutView(holder.nameView, itemWidth - padding * 4, itemHeight, padding * 2, 0);

            // Center the rows vertically when they don't fill the list
            if (position == 0 && items != null) {
                // For example, 3 rows of height 88 in a 600-high list total 264, so top is (600 -
                // 264) / 2 = 168: row 0 gets a 168-high spacer, its name moves to y 168 and its
                // divider to y 255.
                int size = items.size() * itemHeight;
                if (size < this.listHeight) {
                    final int top = (this.listHeight - size) / 2;
                    layoutView(holder.spareView, itemWidth, top, 0, 0);
                    layoutView(holder.nameView, -1, -1, -1, top);
                    layoutView(holder.dividerView, -1, -1, -1, top + itemHeight - dividerHeight);
                }
            }

            if (items != null && position == items.size() - 1) {
                // The last row has no divider, and its spacer is placed below the row's own
                // height, giving the bottom margin.
                holder.dividerView.setVisibility(View.INVISIBLE);

                if (items != null) {
                    int size = items.size() * itemHeight;
                    if (size < this.listHeight) {
                        final int top = (this.listHeight - size) / 2;
                        layoutView(holder.spareView, itemWidth, top, 0, itemHeight);
                    }
                }
            }
        }

        else if (mode == 4 || mode == 5) {
            // Modes 4 and 5 only center the text and show the divider, keeping the default sizes.
            holder.nameView.setGravity(Gravity.CENTER);
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        else if (mode == 6) {
            row.setBackgroundColor(context.getResources().getColor(R.color.ptz_bg));
            // Modes 6 and 7 use the PTZ background and inset the divider by one padding on each
            // side.
            holder.layoutParams.width = itemWidth - padding * 2;
            holder.layoutParams.x = padding * 1;
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        else if (mode == 7) {
            row.setBackgroundColor(context.getResources().getColor(R.color.ptz_bg));
            holder.layoutParams.width = itemWidth - padding * 2;
            holder.layoutParams.x = padding * 1;
            holder.dividerView.setVisibility(View.VISIBLE);

            boolean recording = item.selected;
        }

        // The row's id is the position, which the row click listeners report.
        row.setId(position);

        return row;
    }

    // Updates the layout params of a view; -1 leaves a value unchanged
    public AbsoluteLayout.LayoutParams layoutView(View view, int width,
                                                  int height, int x, int y) {
        if (view == null) {
            return null;
        }
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
        }
        if (width != -1) {
            layoutParams.width = width;
        }
        if (height != -1) {
            layoutParams.height = height;
        }
        if (x != -1) {
            layoutParams.x = x;
        }
        if (y != -1) {
            layoutParams.y = y;
        }

        view.setLayoutParams(layoutParams);
        return layoutParams;
    }

    /**
     * Child views of one row, stored in the row's tag so recycled rows skip rebuilding.
     */
    static class ViewHolder {
        TextView spareView;
        DragTextView marqueeView;
        TextView nameView; // Channel name text view
        ImageView iconView; // State icon image view
        TextView dividerView;
        AbsoluteLayout.LayoutParams layoutParams; // Layout params of the divider
    }

    @Override
    public void onTagChanged(String deviceId, int resId) {

    }

    @Override
    public void onItemUpdated(int id, int resId, String deviceId, int status) {

    }

    @Override
    public void onItemAction(int position, int id, String tag, int resId,
                             int status) {
        // Passes DragTextView actions straight to the callback when one is set.
        if (this.listener != null) {
            this.listener.onItemAction(position, id, tag, resId, status);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onItemTap(TextView itemView) {
        // Reads the same position id and uuid tag that getView set on the DragTextView, so a tap
        // reports like a row click.
        int id =  itemView.getId();
        String mUUID = (String) itemView.getTag(R.id.tag_first);
        if (this.listener != null) {
            this.listener.onItemClick(id, mUUID);
        }
    }

    @Override
    public void onPageUp() {
        if (this.listener != null) {
            this.listener.onPageUp();
        }
    }

    @Override
    public void onPageDown() {
        if (this.listener != null) {
            this.listener.onPageDown();
        }
    }


}
