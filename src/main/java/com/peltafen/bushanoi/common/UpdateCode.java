/*
 * Names three update outcomes by integer code; fromValue maps a code back to its outcome and
 * returns NO_THING for any code outside 0 to 2.
 */
package com.peltafen.bushanoi.common;

public enum UpdateCode {
    NO_THING(0), CREATE(1), UPDATE(2);

    private int value;

    UpdateCode(int value) {
        this.value = value;
    }

    public static UpdateCode fromValue(int value) {
        for (UpdateCode u : UpdateCode.values()) {
            if (u.getValue() == value) {
                return u;
            }
        }
        return NO_THING;
    }

    public int getValue() {
        return value;
    }
}
