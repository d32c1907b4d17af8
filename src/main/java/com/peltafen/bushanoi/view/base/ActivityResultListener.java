package com.peltafen.bushanoi.view.base;

/**
 * A fragment or page that takes the back press while it is the activity's back handler
 * (BaseActivity.setBackPressHandler).
 */
public interface ActivityResultListener {
    void handleBack();
}
