package com.peltafen.bushanoi.common;

/**
 * The two directions of an option search: from A to B and from B to A.
 */
public enum OptionSearchDirects {
    /**
     * Declaration order fixes the ordinals at 0 and 1, so reordering changes any ordinal-based
     * use.
     */
    A_B, B_A
}
