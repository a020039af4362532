package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.seldefen.network.R;

/**
 * The capture and record buttons shown over the live video (layout add_cap_rec_on_video_layout):
 * item 1 is capture, item 2 record. A click or long click reports the button's view id to its
 * callback; an item's selected state is its button's.
 */
public class ToolbarIcons {
    /** Receives the buttons' view ids. */
    public interface ItemCallback {
        void onItemClick(int id);

        void onItemLongClick(int id);
    }

    private final ImageView[] items = new ImageView[3];

    private ItemCallback clickCallback;

    private ItemCallback longClickCallback;

    public ToolbarIcons(View bar) {
        items[1] = (ImageView) bar.findViewById(R.id.iv_capture_bg);
        items[2] = (ImageView) bar.findViewById(R.id.iv_record_bg);
        for (int i = 1; i < items.length; i++) {
            items[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickCallback != null) {
                        clickCallback.onItemClick(v.getId());
                    }
                }
            });
            items[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickCallback != null) {
                        longClickCallback.onItemLongClick(v.getId());
                    }
                    return true;
                }
            });
        }
    }

    public void setClickCallback(ItemCallback callback) {
        clickCallback = callback;
    }

    public void setLongClickCallback(ItemCallback callback) {
        longClickCallback = callback;
    }

    public void setItemSelected(int index, boolean selected) {
        items[index].setSelected(selected);
    }

    public boolean isItemSelected(int index) {
        return items[index].isSelected();
    }
}
