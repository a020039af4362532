package unnamed;

import android.view.View;

/**
 * Told when a button made by the view helpers is pressed or released; the flag is the button's
 * state (pressed, toggled, released inside) as its maker uses it.
 */
public interface ButtonCallback {
    void onButtonClick(View v, boolean state);
}
