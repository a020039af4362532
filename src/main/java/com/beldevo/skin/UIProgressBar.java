package com.beldevo.skin;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The app's waiting spinner (a window loading its video, a page loading its settings).
 */
public class UIProgressBar extends ProgressBar {
    public UIProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
