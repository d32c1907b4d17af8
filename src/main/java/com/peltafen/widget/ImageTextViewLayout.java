/*
 * Builds a horizontal, centered, clickable row that holds an ImageView followed by an
 * ExtendedTextView, both created in code. When inflated from XML, the icon and title come from
 * android:src and android:text; from code, the setters change them after construction.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * Clickable row of an icon and a title. The layout may give them with android:src and
 * android:text.
 */
public class ImageTextViewLayout extends LinearLayout {
    /**
     * Framework attributes read from the layout, in ascending id order as obtainStyledAttributes
     * needs.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private ImageView imageView;
    private ExtendedTextView titleView;

    public ImageTextViewLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ImageTextViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);

        // Four density-independent pixels of side padding for the title, converted to pixels; at
        // density 2.0 this is 8 px.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new ExtendedTextView(context);
        titleView.setPadding(padding, 0, padding, 0);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            // Indices 0 and 1 follow the order of ATTRS. An attribute left out of the layout gives
            // null, which leaves that view empty.
            imageView.setImageDrawable(a.getDrawable(0));
            titleView.setText(a.getText(1));
            // Returns the TypedArray to the shared pool once both values are read.
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleData(@StringRes int titleRes) {
        titleView.setText(titleRes);
    }

    public void setImageRes(@DrawableRes int drawableRes) {
        imageView.setImageResource(drawableRes);
    }
}
