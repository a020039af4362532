package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.seldefen.network.R;

/**
 * The picture area of the PTZ panel (PtzPanel) and of the lens panel (ColorConfigView): a clear
 * layer over the selected video window. Every touch on it goes to the listener's onTouch. In PTZ
 * mode it has eight direction keys: pressing one reports onPressed with its PTZ code (1 up, 2
 * down, 3 left, 4 right, 5 up-left, 6 up-right, 7 down-left, 8 down-right), letting go onCancel.
 * In both modes a - and a + key report onStateChanged(pressed, plus) as they are pressed and let
 * go. A hint line says how to use it until the next touch.
 */
public class PreviewView extends BaseView {
    private static final int[] CODES = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final String[] ARROWS = {"\u25B2", "\u25BC", "\u25C0", "\u25B6", "\u25E4", "\u25E5", "\u25E3", "\u25E2"};

    private final DeviceCallback listener;
    private final boolean ptzMode;
    private boolean landscape;
    private DeviceInfo device;
    private TextView[] directionKeys;
    private TextView minusKey;
    private TextView plusKey;
    private TextView hintView;
    /** The key held down now, or null; resetPtz lets it go. */
    private View heldKey;

    public PreviewView(Context context, DeviceCallback listener, boolean landscape, boolean ptzMode) {
        super(context);
        this.listener = listener;
        this.landscape = landscape;
        this.ptzMode = ptzMode;
    }

    /** Builds the keys and the hint; the layout params must be set, since the size is read from them. */
    public void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        if (ptzMode) {
            directionKeys = new TextView[CODES.length];
            for (int i = 0; i < CODES.length; i++) {
                directionKeys[i] = addKey(ARROWS[i]);
            }
        }
        minusKey = addKey("-");
        plusKey = addKey("+");
        hintView = addTextView(getContext(), this, "", Color.WHITE, 14, Gravity.CENTER, 0, 0, 0, 0, 1);
        hintView.setVisibility(INVISIBLE);
        placeKeys();
    }

    private TextView addKey(String text) {
        final TextView key = addTextView(getContext(), this, text, Color.WHITE, 20, Gravity.CENTER, 0, 0, 0, 0, 1);
        key.setBackgroundColor(0x55000000);
        key.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    hideHint();
                    heldKey = key;
                    key.setBackgroundColor(0x99000000);
                    pressKey(key, true);
                } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && heldKey == key) {
                    releaseHeldKey();
                }
                return true;
            }
        });
        return key;
    }

    /** Tells the listener that key was pressed (down) or let go. */
    private void pressKey(View key, boolean down) {
        if (listener == null) {
            return;
        }
        if (key == minusKey || key == plusKey) {
            listener.onStateChanged(down, key == plusKey);
            return;
        }
        for (int i = 0; directionKeys != null && i < directionKeys.length; i++) {
            if (directionKeys[i] == key) {
                if (down) {
                    listener.onPressed(CODES[i]);
                } else {
                    listener.onCancel();
                }
            }
        }
    }

    private void releaseHeldKey() {
        View key = heldKey;
        if (key != null) {
            heldKey = null;
            key.setBackgroundColor(0x55000000);
            pressKey(key, false);
        }
    }

    /**
     * Places the keys in the current size: the direction keys around the edges (corners for the
     * diagonals), - and + in the top row a quarter in from each side, the hint across the middle.
     */
    private void placeKeys() {
        if (getLayoutParams() == null || minusKey == null) {
            return;
        }
        int w = getLayoutParams().width;
        int h = getLayoutParams().height;
        int key = Math.max(1, Math.min(w, h) / 6);
        int margin = key / 4;
        if (directionKeys != null) {
            int[][] at = {
                    {(w - key) / 2, margin}, {(w - key) / 2, h - key - margin},
                    {margin, (h - key) / 2}, {w - key - margin, (h - key) / 2},
                    {margin, margin}, {w - key - margin, margin},
                    {margin, h - key - margin}, {w - key - margin, h - key - margin}};
            for (int i = 0; i < directionKeys.length; i++) {
                layoutView(directionKeys[i], key, key, at[i][0], at[i][1]);
            }
        }
        layoutView(minusKey, key, key, w / 4 - key / 2, margin);
        layoutView(plusKey, key, key, w * 3 / 4 - key / 2, margin);
        layoutView(hintView, w, key, 0, (h - key) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideHint();
        if (listener != null) {
            listener.onTouch(event);
        }
        return true;
    }

    /** Lays the keys out again for the size now set (portrait or landscape). */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        placeKeys();
    }

    /** Lets go a key still held (telling the listener) and hides the hint. */
    public void resetPtz(int channel) {
        releaseHeldKey();
        hideHint();
    }

    /** The device whose camera the keys turn; its type picks the hint (type 10 takes taps). */
    public void setCurDeviceItem(DeviceInfo device) {
        this.device = device;
    }

    /** Shows the keys again, and the hint when showHint is set. */
    public void refresh(boolean showHint) {
        placeKeys();
        if (showHint) {
            showHint();
        } else {
            hideHint();
        }
    }

    /** Shows how to use the area until the next touch. */
    public void showHint() {
        if (hintView == null) {
            return;
        }
        int text = !ptzMode ? R.string.Preview_LensHint
                : device != null && device.serverType == 10 ? R.string.Preview_TapHint : R.string.Preview_KeyHint;
        hintView.setText(getResources().getString(text));
        hintView.setVisibility(VISIBLE);
        hintView.bringToFront();
    }

    private void hideHint() {
        if (hintView != null) {
            hintView.setVisibility(INVISIBLE);
        }
    }
}
