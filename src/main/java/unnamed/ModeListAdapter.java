package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.seldefen.network.R;

import java.util.ArrayList;

/**
 * The live page's list of favourite groups (LiveViewPanel's list modes 4 and 5): the rows of a
 * PlaybackListAdapter with a play button at their right. A tap on a row reports it in the list's
 * mode (4: the playing channels are saved into that group); the play button reports it in mode 5
 * (the group is played).
 */
public class ModeListAdapter extends PlaybackListAdapter {

    public ModeListAdapter(Context context, ArrayList<DeviceInfo> items,
                           ChannelCallback2 listener, int mode, int height, boolean useColors) {
        super(context, items, listener, mode, height, useColors);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.iconView.setImageResource(R.drawable.devicemanager_play);
        holder.iconView.setVisibility(View.VISIBLE);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the mode from the adapter while it handles the row.
                int listMode = mode;
                mode = 5;
                if (listener != null) {
                    listener.onItemClick(position, items.get(position).uuid);
                }
                mode = listMode;
            }
        });
        return row;
    }
}
