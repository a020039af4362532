package unnamed;

/** What the page holding a screen (PlaybackView) tells it: reset, back, and its controls locked or hidden. */
public interface LifecycleListener {
    void onReset();

    void onBack();

    void onPressBack();

    void setControlsLocked(boolean locked);

    void setControlsHidden(boolean hidden);
}
