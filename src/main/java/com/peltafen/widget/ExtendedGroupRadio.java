/*
 * Radio group that keeps exactly one ExtendedRadio child highlighted. The index to highlight comes
 * from the first styleable attribute, or defaults to 0, and is held in selectedIndex. Once
 * inflation finishes, a global layout listener applies it. selectIndex is the single place that
 * restyles the children. Each click stores the clicked child's position and sends it back through
 * selectIndex.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import unnamed.StyleableAttrs;

public class ExtendedGroupRadio extends LinearLayout implements View.OnClickListener {

    /**
     * Set only by selectIndex; null until a selection has been applied.
     */
    private ExtendedRadio selectedRadio;
    private int selectedIndex = 0;

    public ExtendedRadio getSelectedRadio() {
        return selectedRadio;
    }

    /**
     * Needs a selection to have been applied first, because it reads the value straight from
     * selectedRadio.
     */
    public String getSelectedValue() {
        return selectedRadio.getValue();
    }

    public ExtendedGroupRadio(Context context) {
        super(context);
    }

    /**
     * Each call reassigns every child's id to its position and installs this group as the click
     * listener, so onClick can use getId as an index. For example, with three children and index
     * 1, child 1 is selected and children 0 and 2 are deselected. An index outside 0..count-1
     * deselects every child and leaves selectedRadio as it was.
     */
    public void selectIndex(int index) {

        final int  count = this.getChildCount();

        if (count == 0) {
            throw new IllegalStateException("Không có phần tử con của radio group.");
        }

        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            child.setId(i);
            child.setOnClickListener(this);


            // The id and listener are set before this check, so a child that fails it is already
            // wired.
            if (!(child instanceof ExtendedRadio)) {
                throw new IllegalStateException("Phần tử con không phải là ExtendedRadio.");
            }

            ExtendedRadio childRadio = (ExtendedRadio)child;

            if (i == index) {
                childRadio.setSelectedState();
                selectedRadio = childRadio;
            } else {
                childRadio.setDeselected();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The id is the child's position, as set in selectIndex.
        selectedIndex = view.getId();
        selectIndex(selectedIndex);
    }

    public ExtendedGroupRadio(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.Styleable.ExtendedGroupRadio);
        // Index 0 of the group's styleable array is the initial selection; it defaults to the
        // first child.
        selectedIndex = attributes.getInteger(0, 0);
        attributes.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children exist only once inflation has finished.
        final int count = this.getChildCount();
        if (count == 0) {
            return;
        }

        // The listener is kept, so every later global layout reapplies selectedIndex; onClick
        // updates that field, which keeps the clicked choice.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectIndex(selectedIndex);
            }
        });
    }
}
