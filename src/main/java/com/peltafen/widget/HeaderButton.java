/*
 * Icon-only header button that inflates its layout and gives the icon the container's padding. In
 * the XML constructor, the icon drawable comes from the first styled attribute.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class HeaderButton extends LinearLayout {
    private ImageView iconView;

    public HeaderButton(Context context) {
        super(context);
        init(context);
    }

    public HeaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.HeaderButton);
        // getDrawable returns null when the attribute is absent, and setting null leaves the icon
        // empty.
        Drawable icon = a.getDrawable(0);
        iconView.setImageDrawable(icon);
        //Recycle at the end
        a.recycle();
    }

    public void init(Context context) {
        inflate(context, R.layout.widget_header_button, this);
        iconView = findViewById(R.id.header_button_icon);

        // The container's own padding, which in the XML constructor is already read from attrs, is
        // copied onto the icon; the container keeps its padding as well.
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        iconView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void setIconPadding(int padding) {
        // Replaces the padding copied in init with the same value on all four sides.
        iconView.setPadding(padding, padding, padding, padding);
    }

    public void setIconResource(int drawaleId) {
        iconView.setImageResource(drawaleId);
    }
}
