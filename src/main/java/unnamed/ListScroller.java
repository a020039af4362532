package unnamed;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/** The bar under a list's tab (LocalImageManagePanel's device filter), placed at the tab it marks. */
public class ListScroller extends ImageView {
    public ListScroller(Context context) {
        super(context);
    }

    /** Moves the bar to (x, y) of its parent, keeping its size. */
    public void setPosition(int x, int y) {
        BaseView.layoutView(this, -1, -1, x, y);
    }
}
