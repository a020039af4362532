package unnamed;

import android.view.View;

/** The file viewer's bars (PlaybackView): while active (controls locked or hidden) they are hidden. */
public class ControlsController {
    private final View[] bars;

    public ControlsController(View... bars) {
        this.bars = bars;
    }

    public void setActive(boolean active) {
        for (View bar : bars) {
            bar.setVisibility(active ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
