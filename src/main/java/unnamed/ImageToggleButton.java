package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An image button: it shows its normal image, or its pressed image while pressed (or while on,
 * for a toggle), and tells its ButtonCallback on release whether the finger was still on it
 * (for a toggle: the new state).
 */
public class ImageToggleButton extends ImageView {
    private int normalRes;
    private int pressedRes;
    private boolean toggle;
    private boolean checked;
    private ButtonCallback callback;

    public ImageToggleButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Sets the two images, whether the button toggles, and its callback. */
    public void configure(int normalRes, int pressedRes, boolean toggle, ButtonCallback callback) {
        this.normalRes = normalRes;
        this.pressedRes = pressedRes;
        this.toggle = toggle;
        this.callback = callback;
        setImageResource(normalRes);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setImageResource(checked ? pressedRes : normalRes);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(pressedRes);
                return true;
            case MotionEvent.ACTION_UP:
                boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight();
                if (toggle && inside) {
                    setChecked(!checked);
                } else {
                    setImageResource(checked ? pressedRes : normalRes);
                }
                if (callback != null) {
                    callback.onButtonClick(this, toggle ? checked : inside);
                }
                if (inside) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setImageResource(checked ? pressedRes : normalRes);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Sets the two images and whether the button toggles, with the image imageW x imageH centred
     * in the button's w x h; textRes (-1 for none) is unused by image buttons (DialogSpinner).
     */
    public void configure(int normalRes, int pressedRes, int textRes, boolean toggle, int w, int imageW, int h,
            int imageH) {
        configure(normalRes, pressedRes, toggle, callback);
        setPadding((w - imageW) / 2, (h - imageH) / 2, (w - imageW) / 2, (h - imageH) / 2);
    }

    /** Moves the button to w x h at (x, y), its image imageW x imageH centred in it. */
    public void setLayout(int w, int imageW, int h, int imageH, int x, int y) {
        setPadding((w - imageW) / 2, (h - imageH) / 2, (w - imageW) / 2, (h - imageH) / 2);
        setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(w, h, x, y));
    }

    /** Changes the two images (textRes unused, as in configure) and moves the button (ImageEditView's title buttons). */
    public void setLayout(int normalRes, int pressedRes, int textRes, int w, int imageW, int h, int imageH, int x, int y) {
        setImages(normalRes, pressedRes);
        setLayout(w, imageW, h, imageH, x, y);
    }

    /** Changes the two images, keeping the rest (FaceSearchPanel's title button). */
    public void setImages(int normalRes, int pressedRes) {
        configure(normalRes, pressedRes, toggle, callback);
        setImageResource(checked ? pressedRes : normalRes);
    }

    /** Sets the callback told of each tap. */
    public void setCustomClickListener(ButtonCallback callback) {
        this.callback = callback;
    }
}
