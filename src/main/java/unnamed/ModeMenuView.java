package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The row (portrait) or column (landscape) of mode icons of ColorConfigView's open tab, such as
 * brightness, hue, saturation and contrast under colour. The items share its length equally; the
 * selected one shows its selected icon, a disabled one its disabled icon and takes no taps. A tap
 * on an enabled item selects it (unless it is no toggle, such as the lens reset) and tells the
 * callback's showMode its id.
 */
public class ModeMenuView extends BaseView {

    /** One icon of the menu. */
    public static class Item {
        int icon;
        int selectedIcon;
        int disabledIcon;
        int itemId;
        boolean disabled;
        boolean toggle = true;

        public void setIcon(int resId) {
            icon = resId;
        }

        public void setSelectedIcon(int resId) {
            selectedIcon = resId;
        }

        public void setDisabledIcon(int resId) {
            disabledIcon = resId;
        }

        public void setItemId(int id) {
            itemId = id;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        /** False for an item that runs an action and stays unselected. */
        public void setToggle(boolean toggle) {
            this.toggle = toggle;
        }
    }

    /** What the menu and the tab buttons beside it (AudioControl) report. */
    public interface Callback {
        /** Tab button id was tapped. */
        void selectTab(int id);

        /** Item id was tapped: show its mode. */
        void showMode(int id);
    }

    private final List<Item> items = new ArrayList<Item>();
    private final List<ImageView> views = new ArrayList<ImageView>();
    private Callback callback;
    private boolean horizontal = true;
    private int selectedId = -1;

    public ModeMenuView(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts with no items. */
    public void initItems() {
        clearItems();
    }

    /** Shows items, the first selected. */
    public void setItems(List<Item> list) {
        clearItems();
        items.addAll(list);
        for (final Item item : items) {
            ImageView view = addImageView(getContext(), this, 0, 0, 0, 0, 0, 1);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.disabled) {
                        return;
                    }
                    if (item.toggle) {
                        setSelectedItem(item.itemId);
                    }
                    if (callback != null) {
                        callback.showMode(item.itemId);
                    }
                }
            });
            views.add(view);
        }
        selectedId = items.isEmpty() ? -1 : items.get(0).itemId;
        layoutItems();
        showIcons();
    }

    public void clearItems() {
        items.clear();
        views.clear();
        removeAllViews();
        selectedId = -1;
    }

    public void setSelectedItem(int id) {
        selectedId = id;
        showIcons();
    }

    public void setItemDisabled(int id, boolean disabled) {
        for (Item item : items) {
            if (item.itemId == id) {
                item.disabled = disabled;
            }
        }
        showIcons();
    }

    /** Items side by side (true) or one above the other. */
    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        layoutItems();
    }

    /** Lays the items out again in the menu's present size, after a turn of the screen. */
    public void relayout(boolean landscape) {
        layoutItems();
    }

    private void layoutItems() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null || views.isEmpty()) {
            return;
        }
        int n = views.size();
        int cell = (horizontal ? params.width : params.height) / n;
        int across = horizontal ? params.height : params.width;
        int icon = Math.min(cell, across) * 2 / 3;
        for (int i = 0; i < n; i++) {
            if (horizontal) {
                layoutView(views.get(i), cell, across, cell * i, 0);
            } else {
                layoutView(views.get(i), across, cell, 0, cell * i);
            }
            views.get(i).setPadding((horizontal ? cell - icon : across - icon) / 2,
                    (horizontal ? across - icon : cell - icon) / 2,
                    (horizontal ? cell - icon : across - icon) / 2,
                    (horizontal ? across - icon : cell - icon) / 2);
        }
    }

    private void showIcons() {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            int res = item.disabled ? item.disabledIcon : item.itemId == selectedId ? item.selectedIcon : item.icon;
            views.get(i).setImageResource(res);
        }
    }
}
