package com.beldevo.skin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line label whose text too long for it ends in an ellipsis, set through setContent.
 */
public class UITextView extends TextView {

    public UITextView(Context context) {
        this(context, null);
    }

    public UITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setContent(String content) {
        setText(content);
    }
}
