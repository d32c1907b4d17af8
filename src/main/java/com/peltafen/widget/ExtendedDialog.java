/*
 * Inflates a dialog layout into a vertical, centred container with a semi-transparent backdrop,
 * and exposes its title, description and two buttons. Callers fill the texts through the setters
 * or the public fields. Setting either button makes the shared button row visible and attaches the
 * button's listener.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

public class ExtendedDialog extends LinearLayout {


	public ExtendedTextViewBold titleView;
	public ExtendedTextView descriptionView;
	public RelativeLayout contentLayout;
	
	private ExtendedTextView positiveButton;
	private ExtendedTextView negativeButton;
	private View buttonLayout;

	public ExtendedDialog(Context context) {
		super(context);
		init(context);
	}
	
	public ExtendedDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		LinearLayout.inflate(context, R.layout.dialog_layout, this);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dark_medium_alpha));
		// Being clickable makes this view consume touches on the backdrop, so they do not reach
		// the views beneath.
		setClickable(true);
		setGravity(Gravity.CENTER);

		titleView = (ExtendedTextViewBold) findViewById(R.id.dialog_title);
		descriptionView = (ExtendedTextView) findViewById(R.id.dialog_description);

		buttonLayout = findViewById(R.id.dialog_button_layout);
		positiveButton = (ExtendedTextView) findViewById(R.id.dialog_positive_button);
		negativeButton = (ExtendedTextView) findViewById(R.id.dialog_negative_button);
	}

	/**
	 * descriptionRes is a string resource id.
	 */
	public void setDescription(int descriptionRes) {
		descriptionView.setText(descriptionRes);
	}

	/**
	 * Both button setters make the button row visible. A null listener leaves whatever listener
	 * the button already had.
	 */
	public void setNegativeButton(int res, OnClickListener listener) {
		buttonLayout.setVisibility(View.VISIBLE);
		negativeButton.setText(res);
		if (listener != null) {
			negativeButton.setOnClickListener(listener);
		}
	}

	public void setPositiveButton(int res, OnClickListener listener) {
		buttonLayout.setVisibility(View.VISIBLE);
		positiveButton.setText(res);
		if (listener != null) {
			positiveButton.setOnClickListener(listener);
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

}
