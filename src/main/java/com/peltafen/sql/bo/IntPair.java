/*
 * Mutable pair of two ints, first and second, set together.
 */
package com.peltafen.sql.bo;

public class IntPair {

    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
