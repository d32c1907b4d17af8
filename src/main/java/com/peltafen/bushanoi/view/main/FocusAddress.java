/*
 * Lists four focus states, from no focus through tracking focus.
 */
package com.peltafen.bushanoi.view.main;

public enum FocusAddress {
    NO_FOCUS,
    A_FOCUS,
    B_FOCUS,
    TRACKING_FOCUS;
}
