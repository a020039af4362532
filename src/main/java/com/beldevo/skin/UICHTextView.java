package com.beldevo.skin;

import android.content.Context;
import android.widget.TextView;

/**
 * A channel label that is on or off (its selected state, which its background and text colour
 * selectors show); toggleState switches it.
 */
public class UICHTextView extends TextView {

    public UICHTextView(Context context) {
        super(context);
    }

    public void toggleState() {
        setSelected(!isSelected());
    }
}
