/*
 * Shows a settings page's sections as a list whose adapter builds each row from the MenuItem list
 * given to setItems: an absolute-layout row holding the title on the left, an arrow on the right
 * and, for all but the last row, a one-pixel line along its bottom. Sizes are scaled from Dimens
 * by ScreenMetrics, so they follow the measured screen.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.seldefen.network.R;

import java.util.ArrayList;

/**
 * The section list of a settings page: one row per MenuItem (its title and an arrow), in the look
 * of ConfigView's list. A tap goes to the OnItemClickListener.
 */
public class MenuListView extends ListView {

    public MenuListView(Context context) {
        super(context);
        // A zero cache hint stops the list from painting a solid colour behind rows while it
        // scrolls, so the background set below shows through.
        setCacheColorHint(0);
        // No divider is drawn, because the rows draw their own bottom lines.
        setDividerHeight(0);
        setBackgroundColor(getResources().getColor(R.color.common_list_bg));
    }

    public void setItems(final Context context, final ArrayList<MenuItem> items) {
        setAdapter(new BaseAdapter() {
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
            public View getView(int position, View convertView, ViewGroup parent) {
                int width = ScreenMetrics.screenWidth;
                // Sizes are scaled from Dimens by the screen: for example an itemHeight of 88 on a
                // 1920-pixel-high screen gives 88 * 1920 / 1136 = 148 after integer division.
                int height = Dimens.itemHeight * ScreenMetrics.screenHeight / 1136;
                int gap = Dimens.margin * ScreenMetrics.screenWidth / 640;
                int arrow = Dimens.arrowSize * ScreenMetrics.screenWidth / 640;
                AbsoluteLayout row = new AbsoluteLayout(context);
                row.setLayoutParams(new ListView.LayoutParams(width, height));
                row.setBackgroundResource(R.drawable.cfg_btn_click);
                // The title box spans the width less three gaps and the arrow, starting one gap
                // in: with width 640, gap 20 and arrow 30 it is 550 wide, and the arrow below sits
                // at x 590, centred in the row's height.
                BaseView.addTextView(context, row, items.get(position).title,
                        getResources().getColor(R.color.common_text), ScreenMetrics.textSize,
                        Gravity.CENTER_VERTICAL | Gravity.LEFT, width - gap * 3 - arrow, height, gap, 0, 1);
                BaseView.addImageView(context, row, R.drawable.arrow_right, arrow, arrow, width - gap - arrow,
                        (height - arrow) / 2, 1);
                // The last row gets no line, so the list does not end on a separator.
                if (position < items.size() - 1) {
                    BaseView.addImageView(context, row, 0, width, 1, 0, height - 1, 1)
                            .setBackgroundColor(getResources().getColor(R.color.common_line));
                }
                return row;
            }
        });
    }
}
