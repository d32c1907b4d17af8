/*
 * Horizontal row made of an icon and a text label, used as one option of ExtendedGroupRadio. Both
 * child views are built in code by initViews. setSelectedState and setDeselected restyle the icon
 * and label from fixed drawables and colours. bind instead uses icon ids supplied through
 * setIconStates. Only setChecked updates the flag that isSelected reports, while the group calls
 * the restyling methods directly.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class ExtendedRadio extends LinearLayout {


    private ExtendedTextView label;
    private ImageView icon;

    private int selectedIconRes;
    private int unselectedIconRes;
    /**
     * Read by isSelected; only setChecked writes it.
     */
    private boolean selected;

    private String value;
    public String getValue() {
        return value;
    }

    public ExtendedRadio(Context context) {
        super(context);

        initViews();
    }


    /**
     * Must run before anything touches icon or label, since every other method reads them. The
     * icon is a square sized from ic_header_size, and the label fills the width at button_height.
     */
    public void initViews() {
        int size = (int)getResources().getDimension(R.dimen.ic_header_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);

        icon = new ImageView(getContext());
        icon.setLayoutParams(lp);
        addView(icon);

        // label
        int height = (int)(getResources().getDimension(R.dimen.button_height));
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

        label = new ExtendedTextView(getContext());
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_body_one));
        label.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_main));
        label.setLayoutParams(lp);
        addView(label);
    }

    public void setDeselected() {
        setLabelColor(ContextCompat.getColor(getContext(), R.color.dark_main));
        setIcon(R.drawable.ic_radio);
    }

    /**
     * Changes only the visuals; isSelected keeps returning the old flag.
     */
    public void setSelectedState() {
        setLabelColor(ContextCompat.getColor(getContext(), R.color.header_color));
        setIcon(R.drawable.ic_radiofocus);
    }

    /**
     * Uses selectedIconRes and unselectedIconRes, so setIconStates must be called first. A null
     * label keeps the current text. The label colour is the same in both branches.
     */
    public void bind(String label, boolean checked) {

        if (label != null) {
            setLabelText(label);
        }

        if (checked) {
            setIcon(selectedIconRes);
            this.label.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_main));
        } else {
            setIcon(unselectedIconRes);
            this.label.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_main));
        }

        invalidate();
    }

    public void setIcon(int res) {
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), res));
    }

    /**
     * These drawable ids are used only by bind; setSelectedState and setDeselected ignore them.
     */
    public void setIconStates(int selected, int unselected) {
        this.selectedIconRes = selected;
        this.unselectedIconRes = unselected;
    }

    /**
     * The only way to keep isSelected in step with the visual state.
     */
    public void setChecked(boolean checked) {
        selected = checked;

        if (checked) {
            setSelectedState();
        } else {
            setDeselected();
        }
    }

    public void setLabelColor(int res) {
        label.setTextColor(res);
    }

    /**
     * Overrides the View selection state with this class's own flag.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setLabelText(String text) {
        this.label.setText(text);
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Only this constructor sets horizontal orientation explicitly. Attribute indices are fixed: 0
     * is the icon drawable, 1 the label text, 2 the option value. A radio built with the
     * Context-only constructor has a null value until setValue is called.
     */
    public ExtendedRadio(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(LinearLayout.HORIZONTAL);

        initViews();

        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.ExtendedRadio);

        Drawable d = attributes.getDrawable(0);
        icon.setImageDrawable(d);

        String lbl = attributes.getString(1);
        label.setText(lbl);

        this.value = attributes.getString(2);

        attributes.recycle();
    }
}
