package unnamed;

/** Told when the app's screen brightness is changed. */
public interface BrightnessListener {
    void onBrightnessChanged(int value);
}
