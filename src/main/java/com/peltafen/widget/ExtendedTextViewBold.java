/*
 * Text view that is set to bold in both constructors and can be limited to one ellipsized line.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExtendedTextViewBold extends TextView {
    public ExtendedTextViewBold(Context context) {
        super(context);
        applyBold();
    }

    public void applyBold() {
        this.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Same one-line, end-ellipsized behaviour as in ExtendedTextView.
     */
    @Override
    public void setSingleLine() {
        super.setSingleLine(false);
        setSingleLine(false);
        setEllipsize(TextUtils.TruncateAt.END);
        setLines(1);
    }

    public ExtendedTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBold();
    }
}
