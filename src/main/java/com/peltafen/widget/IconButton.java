/*
 * Clickable icon container that inflates one ImageView and registers itself as its own touch
 * listener. The XML constructor reads the icon and an optional tint from styled attributes.
 * onTouch returns false for every event, so touches are never consumed and normal click handling
 * still runs.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class IconButton extends RelativeLayout implements View.OnTouchListener {
    private ImageView iconView;

    public IconButton(Context context) {
        super(context);
        init();
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.IconButton);
        Drawable iconImage = a.getDrawable(0);
        iconView.setImageDrawable(iconImage);
        // -1 marks an unset color, so an explicit opaque white (0xFFFFFFFF, which is also -1)
        // leaves the icon untinted.
        int iconColor = a.getColor(1, -1);
        if (iconColor != -1) {
            iconView.setColorFilter(iconColor);
        }
        //Recycle at the end
        a.recycle();
    }

    public void init() {
        inflate(getContext(), R.layout.widget_icon_button, this);
        iconView = findViewById(R.id.icon);
        // Registering this listener changes no behavior while onTouch returns false.
        setOnTouchListener(this);
    }

    public ImageView getIcon() {
        return iconView;
    }

    public void setIconColor(int color) {
        iconView.setColorFilter(color);
    }

    public void setIconResource(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false leaves the event unconsumed, so click listeners on this view still fire.
        return false;
    }
}
