/*
 * Row view that inflates a layout with a title text and an optional icon, filling both from styled
 * attributes. The icon is hidden when no drawable attribute is given and is shown again by either
 * icon setter.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class RowItemList extends LinearLayout {

    private ExtendedTextView titleText = null;
    private ImageView iconView;

    public ExtendedTextView getTitleText() {
        return titleText;
    }

    public RowItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.row_item_list, this);
        titleText = (ExtendedTextView) findViewById(R.id.title_text);
        iconView = (ImageView) findViewById(R.id.icon_title);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.styleable.RowItemList);
        String title = a.getString(5);
        titleText.setText(title);
        Drawable drawable = a.getDrawable(4);
        // Without a drawable the icon is GONE, so the row collapses to just the title.
        if (drawable != null) {
            iconView.setImageDrawable(drawable);
        } else {
            iconView.setVisibility(GONE);
        }
        a.recycle();
    }

    public void setIconResource(@DrawableRes int resourceId) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(resourceId);
    }

    /**
     * Resolves the color resource to an int and applies it as a color filter on the image view,
     * where it stays for icons set later with setIconResource.
     */
    public void setIconResourceWithTint(@DrawableRes int resId, @ColorRes int tintColorId) {
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(resId);
        iconView.setColorFilter(ContextCompat.getColor(getContext(), tintColorId));
    }

    public void setTitle(String str) {
        titleText.setText(str);
    }

    /**
     * The size is taken in pixels.
     */
    public void setTitleTextSize(int textsize) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
    }

    /**
     * Only swaps the reference; the new view is not added to this layout, yet later setTitle and
     * setTitleTextSize calls act on it.
     */
    public void setTitleView(ExtendedTextView titleText) {
        this.titleText = titleText;
    }

}
