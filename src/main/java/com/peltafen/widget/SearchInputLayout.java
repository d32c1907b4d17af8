/*
 * Text field with a remove button that empties it and a lock view that starts hidden and is
 * reachable only through getLockView. Every constructor runs initView through the two-argument
 * one, and style arguments are not read. The remaining methods wrap the inner AppCompatEditText.
 */
package com.peltafen.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.peltafen.bushanoi.R;

public class SearchInputLayout extends LinearLayout {

    private AppCompatEditText inputField;
    private ImageView removeButton;
    private View lockView;

    public SearchInputLayout(Context context) {
        super(context);
        initView();
    }

    @SuppressLint("Recycle")
    public SearchInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SearchInputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs);
    }

    public SearchInputLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void initView() {
        inflate(getContext(), R.layout.widget_search_layout, this);
        inputField = (AppCompatEditText) findViewById(R.id.search_input);
        removeButton = (ImageView) findViewById(R.id.search_input_remove_btn);
        // Clearing goes through setText, so watchers added with addWatcher see the change.
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputField.setText("");
            }
        });
        lockView = findViewById(R.id.search_input_lock);
        lockView.setVisibility(GONE);
    }

    public void addWatcher(TextWatcher watcher) {
        inputField.addTextChangedListener(watcher);
    }

    public void clearText() {
        inputField.setText("");
    }

    public EditText getInputField() {
        return inputField;
    }

    public View getLockView() {
        return lockView;
    }

    public String getText() {

        return inputField.getText().toString().trim();
    }

    /**
     * True for whitespace-only text, e.g. "   ".
     */
    public boolean isEmpty3() {

        return inputField.getText().toString().trim().isEmpty();
    }

    /**
     * With a null family the default typeface is used in bold.
     */
    public void setBold() {
        inputField.setTypeface(null, Typeface.BOLD);
    }

    public void setInputTextColor(int inputTextColor) {
        inputField.setTextColor(inputTextColor);
    }

    /**
     * A null argument is ignored; an Integer is taken as a string resource id and anything else is
     * shown through toString, so setHint(5) looks up resource 5 rather than showing "5".
     */
    public <T> void setHint(T resId) {
        if (resId == null) return;

        if (resId instanceof Integer) {
            inputField.setHint((int)resId);
        } else {
            inputField.setHint(resId.toString());
        }
    }

    /**
     * Replaces the whole filter array, so it drops the filter set by setAllCaps, and setAllCaps
     * likewise drops this length limit.
     */
    public void setMaxLength(int maxLength) {
        inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Same dispatch as setHint: an Integer is a string resource id and null does nothing.
     */
    public <T> void setText(T resId) {
        if (resId == null) return;

        if (resId instanceof Integer) {
            inputField.setText((int)resId);
        } else {
            inputField.setText(resId.toString());
        }
    }

    public void setAllCaps() {
        inputField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
    }

}
