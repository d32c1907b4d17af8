/*
 * Compound input that inflates a layout holding an ExtendedEditText and exposes its text, hint and
 * background. The attribute-aware constructor copies styled attributes onto the edit text, using
 * -1 to mean an attribute was not set.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class RegistryEditText extends LinearLayout {

    private ExtendedEditText editText;
    private Context context;

    public RegistryEditText(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {

        // Inflates into this view, so the edit text is a child found by id right after; every
        // accessor relies on that lookup.
        inflate(context, R.layout.text_registry_ticket, this);
        editText = (ExtendedEditText) findViewById(R.id.extend_edittext_regitry);

    }

    public RegistryEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();

        //get custom attrs

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.styleable.RegistryEditText);
        String hint = a.getString(3);
        editText.setHint(hint);

        //hint color
        int color = a.getColor(4, -1);
        // A color or size equal to -1 is treated as absent and leaves the inflated layout's own
        // value in place.
        if (color != -1) {
            editText.setHintTextColor(color);
        }
        //text color
        color = a.getColor(2, -1);
        if (color != -1) {
            editText.setTextColor(color);
        }
        //text size
        int textSize = a.getDimensionPixelSize(5, -1);
        if (textSize != -1) {
            // The pixel size goes to setTextSize with the px unit.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        //background
        Drawable drawable = a.getDrawable(1);
        setEditBackground(drawable);
        //input type

        int inputType = a.getInt(0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setInputType(inputType);
        a.recycle();
    }

    public ExtendedEditText getEditText() {
        return editText;
    }


    /**
     * Returns the raw text, without trimming.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void setEditBackground(Drawable drawable) {
        setBackground(drawable);
    }

    public void setText(String s) {
        editText.setText(s);
    }


    public void setHint(int idRes) {
        editText.setHint(idRes);
    }

}
