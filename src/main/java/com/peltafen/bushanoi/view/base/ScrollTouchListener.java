package com.peltafen.bushanoi.view.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard when the user starts touching or scrolling the view. The touch is not
 * consumed, so the view still scrolls and clicks as usual.
 */
public class ScrollTouchListener implements View.OnTouchListener {
    private final InputMethodManager inputManager;

    public ScrollTouchListener(Context context) {
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && inputManager != null) {
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }
}
