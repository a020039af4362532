package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/** A panel laid over an activity's content (BaseActivity.addPanel / removePanel). */
public class OverlayPanel extends FrameLayout {

    public OverlayPanel(Context context) {
        super(context);
    }
}
