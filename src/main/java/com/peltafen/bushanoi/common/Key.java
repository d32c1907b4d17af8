/*
 * Enumerates named constants that serve as BaseActivity.DataKey values, NONE among them.
 */
package com.peltafen.bushanoi.common;

import com.peltafen.bushanoi.view.base.BaseActivity;

public enum Key implements BaseActivity.DataKey {
    NONE, ROUTE_SEARCHING_MANAGER, TRACKING_BUS_LAYOUT, LOOKUP_MANAGER, TICKET_MANAGER,
    NOTIFY_TRACKING_ACCURACY
}
