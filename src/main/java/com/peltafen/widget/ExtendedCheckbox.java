/*
 * Draws a tappable row with a text label on the left and a check icon on the right, built in code,
 * that flips between checked and unchecked on click. Clicks reach onClick, which inverts the
 * checked flag and calls setChecked. setChecked stores the flag and picks the icon through the
 * checked or unchecked style. updateLabelAndState is a separate path that draws the icons given to
 * setIconResources and leaves the flag unchanged. isSelected reports that flag.
 */
package com.peltafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

import unnamed.StyleableAttrs;

public class ExtendedCheckbox extends LinearLayout implements View.OnClickListener {

	private ExtendedTextView label;
	private ImageView icon;
	private boolean checked = false;
	
	private int uncheckedIconRes;
	private int checkedIconRes;
	
	public ExtendedCheckbox(Context context) {
		this(context, null);
	}

	public ExtendedCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		// Index 2 supplies the label text, index 0 the first icon and index 1 the initial checked
		// flag.
		TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.Attrs.ExtendedCheckbox);
		
		int height = dimenToPixels(R.dimen.button_height);
		// A width of 0 with weights 3.0 and 0.98 splits the row: the label gets 3/3.98 of it,
		// about 75 percent, and the icon wrapper gets the rest. Both are button height.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, height, 3.0f);
		
		label = new ExtendedTextView(context);
		label.setText(ta.getString(2));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenToPixels(R.dimen.font_body_one));
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setLayoutParams(llp);
		addView(label);
		
		LinearLayout wrapper = new LinearLayout(context);
		LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(0, height, 0.98f);
		wrapper.setGravity(Gravity.CENTER_VERTICAL);
		wrapper.setLayoutParams(wrapperParams);
		
		int iconSize = dimenToPixels(R.dimen.ic_size_feedback);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
		
		icon = new ImageView(context);
		// setChecked below replaces this attribute drawable right away with a style icon.
		icon.setImageDrawable(ta.getDrawable(0));
		int paddingIcon = dimenToPixels(R.dimen.distance_four_dp);
		icon.setPadding(paddingIcon, paddingIcon, paddingIcon, paddingIcon);
		iconParams.gravity = Gravity.CENTER_VERTICAL;
		icon.setLayoutParams(iconParams);
		wrapper.addView(icon);
		addView(wrapper);
		
		// The box is unchecked when the attribute is absent.
		checked = ta.getBoolean(1, false);
		setChecked(checked);
		
		ta.recycle();

		setBackgroundResource(R.drawable.selector_item_bkg);
		setGravity(Gravity.CENTER_VERTICAL);
		
		// The row listens to its own clicks. setOnCheckClickListener replaces this listener, and
		// onClick's toggling then no longer runs.
		setOnClickListener(this);
	}
	
	/**
	 * The two styles use the same label colour and differ only in the icon.
	 */
	private void applyUncheckedStyle() {
		setLabelColor(ContextCompat.getColor(getContext(), R.color.dark_main));
		setIconDrawable(R.drawable.ic_check_feedback);
	}
	
	private void applyCheckedStyle() {
		setLabelColor(ContextCompat.getColor(getContext(), R.color.dark_main));
		setIconDrawable(R.drawable.ic_check_feedback_active);
	}

    public int dimenToPixels(int res) {
    	return (int) getResources().getDimension(res);
    }

	/**
	 * setIconResources must be called first: both ids start at 0, and 0 is not a drawable id. The
	 * checked field is not changed, so isSelected keeps its value. A null label leaves the text as
	 * it is.
	 */
	public void updateLabelAndState(String label, boolean checked) {
		if (label != null) {
			setLabelText(label);
		}
		
		if (checked) {
			setIconDrawable(this.checkedIconRes);
			this.label.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_main));
		} else {
			setIconDrawable(this.uncheckedIconRes);
			this.label.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_main));
		}
		
		invalidate();
	}

	public void setIconResources(int checkedIconRes, int uncheckedIconRes) {
		this.checkedIconRes = checkedIconRes;
		this.uncheckedIconRes = uncheckedIconRes;
	}

	public void setIconDrawable(int res) {
		this.icon.setImageDrawable(getResources().getDrawable(res));
	}

	public void setOnCheckClickListener(OnClickListener listener) {
		setOnClickListener(listener);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;

		if (checked) {
			applyCheckedStyle();
		} else {
			applyUncheckedStyle();
		}
	}
	
	/**
	 * Takes a resolved colour int, as the style methods pass, not a resource id.
	 */
	public void setLabelColor(int labelColorRes) {
		this.label.setTextColor(labelColorRes);
	}
	
	@Override
	public boolean isSelected() {
		return this.checked;
	}
	
	public void setLabelText(String labelText) {
		this.label.setText(labelText);
	}

	@Override
	public void onClick(View v) {
		// The box toggles only when the clicked view's id equals this view's id.
		if (v.getId() == getId()) {
			checked = !checked;
			setChecked(checked);
        }
	}

}
