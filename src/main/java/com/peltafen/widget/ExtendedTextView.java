/*
 * Text view that starts with the app's regular typeface. It can switch to bold or italic, either
 * through its methods or from android:textStyle when inflated. It also offers helpers for setting
 * text from mixed values and for one-line ellipsized display.
 */
package com.peltafen.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.peltafen.bushanoi.view.base.AppFonts;

public class ExtendedTextView extends AppCompatTextView {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    public ExtendedTextView(Context context) {
        super(context);
        applyDefaultFont();
    }

    public void applyDefaultFont() {
        this.setTypeface(AppFonts.regular);
    }

    /**
     * Passing a null typeface with a style swaps the app font for the default family in bold;
     * resetFont restores it.
     */
    public void setBold() {
        this.setTypeface(null, Typeface.BOLD);
    }

    public void setColor(int color) {
        this.setTextColor(color);
    }

    /**
     * An Integer is taken as a string resource id, not as a number to print. Any other object is
     * shown through toString, and null leaves the text unchanged.
     */
    public <T> void setTextValue(T obj) {

        if (obj == null) {
            return;
        }

        if (obj instanceof Integer) {
            this.setText((Integer)obj);
        } else {
            this.setText(obj.toString());
        }
    }

    public void setItalic() {
        this.setTypeface(null, Typeface.ITALIC);
    }

    public void resetFont() {
        this.setTypeface(AppFonts.regular);
    }

    public void clearTransformation() {
        this.setTransformationMethod(null);
    }

    /**
     * The result is one line, cut off with a trailing ellipsis.
     */
    @Override
    public void setSingleLine() {
        super.setSingleLine(false);
        setSingleLine(false);
        setEllipsize(TextUtils.TruncateAt.END);
        setLines(1);
    }

    public ExtendedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyDefaultFont();

        if (attrs != null) {
            try {
                // Only bold (1) or italic (2) on its own changes the face; bold|italic (3) keeps
                // the regular font.
                int stype = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "textStyle", 0);

                if (stype == Typeface.BOLD) {
                    this.setBold();
                } else if (stype == Typeface.ITALIC) {
                    this.setItalic();
                }
            } catch (Exception ex) {
                // do nothing
            }
        }
    }
}
