package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seldefen.network.R;

import java.util.ArrayList;

/**
 * The slide-in device list of the live and playback pages (ServerListViewLayout): a
 * PlaybackListAdapter row per online device showing its name, with a play icon. A tap on the name
 * selects the device for the tab (mode 8), a tap on the icon plays it (mode 9), the name dragged
 * onto the video area plays it there, and a tap on an empty row closes the list; the holder hears
 * them through ChannelActionListener's device-list set. Rows of devices with open channels
 * (hasData) are coloured; in channel mode rows that miss the channel filter are greyed.
 */
public class DeviceListAdapter extends PlaybackListAdapter {
    public static final int MODE_SELECT = 8;
    public static final int MODE_PLAY = 9;

    private final ChannelActionListener holder;
    private final boolean channelMode;

    public DeviceListAdapter(Context context, ArrayList<DeviceInfo> items, ChannelActionListener listener,
                             int mode, int height, boolean channelMode) {
        super(context, items, listener, mode, height, true);
        this.holder = listener;
        this.channelMode = channelMode;
    }

    /** The rows' names can be dragged inside parentLayout, off listView; their copies are textOffset wide. */
    public void attach(AbsoluteLayout parentLayout, ListView listView, int textOffset) {
        bindLayout(parentLayout, listView, textOffset);
    }

    public void setLandscape(boolean landscape, int listHeight) {
        applyOrientation(landscape, listHeight);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ViewHolder views = (ViewHolder) row.getTag();
        if (position >= items.size()) {
            return row;
        }
        final DeviceInfo device = items.get(position);
        views.nameView.setText(device.deviceSn);
        views.marqueeView.setText(device.deviceSn);
        if (channelMode && !device.filterMatched && !device.deviceSn.isEmpty()) {
            views.nameView.setTextColor(context.getResources().getColor(R.color.playback_list_nodata));
            views.marqueeView.setTextColor(context.getResources().getColor(R.color.playback_list_nodata));
        }
        if (device.deviceSn.isEmpty()) {
            views.iconView.setOnClickListener(null);
            return row;
        }
        views.iconView.setImageResource(R.drawable.devicemanager_play);
        views.iconView.setVisibility(View.VISIBLE);
        views.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE_PLAY;
                holder.onDeviceItemClick(position, device.deviceSn);
            }
        });
        return row;
    }

    @Override
    public void onItemTap(TextView view) {
        String name = view.getText().toString().trim();
        if (name.isEmpty()) {
            holder.onTitleClick(view);
            return;
        }
        mode = MODE_SELECT;
        holder.onDeviceItemClick(view.getId(), name);
    }

    @Override
    public void onDragStarted() {
        holder.onDeviceDragStart();
    }

    @Override
    public void onItemDropped(int x, int y, String text, int width, int height) {
        holder.onDevicePlayDragged(x, y, text, width, height);
    }

    @Override
    public void onDragCancelled() {
        holder.onDeviceDragEnd();
    }
}
