/*
 * Builds a horizontal row that holds an icon and a text label, both created in code rather than
 * inflated. The attribute constructor reads the icon drawable and the label text from the
 * ExtendedCheckbox attribute set, sizes both children from dimension resources and centres them.
 * Each setter then changes one child directly. Only the attribute constructor creates the two
 * children that the setters use; the single-argument constructor stores the context and builds
 * neither.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class ButtonImageAndText extends LinearLayout {
    private ExtendedTextView label;
    private Context context;

    public ButtonImageAndText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setOrientation(LinearLayout.HORIZONTAL);

        // The attributes come from the ExtendedCheckbox set. Only index 0 (read as a drawable) and
        // index 2 (read as a string) are used, and the array is recycled at the end of the
        // constructor.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.Attrs.ExtendedCheckbox);

        // getDimension returns pixels as a float and the cast truncates it, so 23.6 px becomes 23.
        // The same value is used for both width and height.
        int iconSize = (int) getResources().getDimension(R.dimen.ic_size);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);

        icon = new ImageView(this.context);
        icon.setImageDrawable(ta.getDrawable(0));
        icon.setLayoutParams(iconParams);
        addView(icon);

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        label = new ExtendedTextView(this.context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_body_one));
        label.setTextColor(ContextCompat.getColor(context, R.color.dark_main));
        label.setGravity(Gravity.CENTER);
        // The padding is applied on the left only, which leaves a fixed gap between the icon and
        // the text.
        int paddingLabel = (int) context.getResources().getDimension(R.dimen.distance_four_dp);
        label.setPadding(paddingLabel, 0, 0, 0);
        label.setLayoutParams(textLayoutParams);
        label.setText(ta.getString(2));
        addView(label);

        setGravity(Gravity.CENTER);

        // The row asks to fill its parent in both directions.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        ta.recycle();
    }

    private ImageView icon;

    public ButtonImageAndText(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * labelSize is a dimension resource id, not a size. It is resolved to pixels and applied in px
     * units.
     */
    public void setLabelSize(int labelSize) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(labelSize));
    }

    public void setIconResource(int resource) {
        icon.setImageResource(resource);
    }

    /**
     * Tints the icon with a resolved colour int.
     */
    public void setIconColorFilter(int color) {
        icon.setColorFilter(color);
    }

    public void setLabelColor(int color) {
        label.setTextColor(color);
    }

    public void setLabelText(String text) {
        label.setText(text);
    }
}
