package unnamed;

import android.content.Context;

/**
 * The gesture-password lock page shown at start and on return to the app (job J4). Only the type
 * is here yet: the pattern pad, its checks and the lockout come with the gesture-password pages.
 */
public class GestureLockView extends BaseView {

    public GestureLockView(Context context) {
        super(context);
    }
}
