/*
 * Footer button built from a label and an icon, switched between an active and an inactive look.
 * Each look sets a fixed text color and swaps in its own drawable when one is set. The XML
 * constructor reads the label and both icons from styled attributes. The programmatic constructor
 * puts this button in place of everything inside a target layout and sets no icons. In that case
 * the style methods change only the text color until the icon setters provide drawables.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class FooterButtonLayout extends LinearLayout {
    private Context context;
    private ExtendedTextView titleText;
    private ImageView iconView;
    private Drawable inactiveIcon;
    private Drawable activeIcon;

    public FooterButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.widget_footer_button, this);

        titleText = findViewById(R.id.footer_button_text);
        iconView = findViewById(R.id.footer_button_icon);

        // Styleable index 1 supplies the label, index 2 the inactive icon and index 0 the active
        // icon.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.FooterButton);
        titleText.setText(a.getString(1));
        inactiveIcon = a.getDrawable(2);
        if (inactiveIcon != null) {
            iconView.setImageDrawable(inactiveIcon);
        }

        // The active icon is only stored here; setActiveStyle is what displays it.
        activeIcon = a.getDrawable(0);
        //Recycle at the end
        a.recycle();
    }

    public void setActiveStyle() {
        // The text color is always applied, even when there is no active icon to swap in.
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.white_full));

        if (activeIcon != null) {
            iconView.setImageDrawable(activeIcon);
        }
        this.invalidate();
    }

    /**
     * Stores the drawable only; it appears on the next setActiveStyle call.
     */
    public void setActiveIconRes(int drawableId) {
        activeIcon = ContextCompat.getDrawable(getContext(), drawableId);
    }

    public void setIconVisibility(final int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setInactiveStyle() {
        titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));

        if (inactiveIcon != null) {
            iconView.setImageDrawable(inactiveIcon);
        }
        this.invalidate();
    }

    public void setInactiveIconRes(int drawableId) {
        // Stores the drawable only; it appears on the next setInactiveStyle call.
        inactiveIcon = ContextCompat.getDrawable(getContext(), drawableId);
    }

    public void setTextColorValue(@ColorInt int colorValue) {
        titleText.setTextColor(colorValue);
    }

    public void setTextColorRes(@ColorRes int colorFromResId) {
        titleText.setTextColor(ContextCompat.getColor(getContext(), colorFromResId));
    }

    public void setText(String text) {
        titleText.setText(text);
    }

    /**
     * Same effect as setText.
     */
    public void setLabel(String str) {
        titleText.setText(str);
    }

    /**
     * Removes every existing child of targetLayout and adds this button in their place; both icons
     * stay null until set through the icon setters.
     */
    public FooterButtonLayout(Context context, LinearLayout targetLayout) {
        super(context);
        this.context = context;
        inflate(context, R.layout.widget_footer_button, this);

        // replace button
        targetLayout.removeAllViews();
        targetLayout.addView(this);

        titleText = findViewById(R.id.footer_button_text);
        iconView = findViewById(R.id.footer_button_icon);
    }
}
