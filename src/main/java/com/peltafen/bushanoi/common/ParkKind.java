/*
 * Maps each parking kind to a numeric code and a drawable icon, and turns a code back into a kind.
 */
package com.peltafen.bushanoi.common;

import com.peltafen.bushanoi.R;

public enum ParkKind {

    O_TO(1, R.drawable.ic_park_car), XE_MAY(2, R.drawable.ic_park_moto), PARK_ALL(3, R.drawable.ic_park_all);

    private int value;
    private int iconRes;

    ParkKind(int value, int icon) {
        this.value = value;
        this.iconRes = icon;
    }

    /**
     * Scans the constants for an exact code match: 2 gives XE_MAY, while an unknown code such as 7
     * falls back to PARK_ALL.
     */
    public static ParkKind fromValue(int value) {
        for (ParkKind parkKind : ParkKind.values()) {
            if (parkKind.value == value) {
                return parkKind;
            }
        }
        return PARK_ALL;
    }

    public int getValue() {
        return value;
    }

    public int getIconRes() {
        return iconRes;
    }
}
