package com.peltafen.bushanoi.view.base;

/**
 * A fragment or page that takes the back press while it is the activity's back handler
 * (BaseActivity.setBackPressHandler).
 */
public interface ActivityResultListener {
    void handleBack();

    /**
     * The toolbar's navigation icon was pressed; as Back unless the handler says otherwise.
     */
    default void onNavigationClick() {
        handleBack();
    }
}
