package unnamed;

import android.content.Context;

/** A page shown over the file viewer (PlaybackView's primary overlay): back closes it. */
public class PlaybackOverlay extends BaseView {
    public PlaybackOverlay(Context context) {
        super(context);
    }

    public void onBack() {
        setVisibility(GONE);
    }
}
