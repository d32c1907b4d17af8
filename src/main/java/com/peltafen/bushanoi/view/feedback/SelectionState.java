/*
 * Public holder for an int array and a count that starts at zero.
 */
package com.peltafen.bushanoi.view.feedback;

public class SelectionState {

    public int[] values;
    public int count = 0;
}
