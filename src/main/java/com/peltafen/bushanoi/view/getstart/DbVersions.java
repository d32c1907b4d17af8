/*
 * Named stored-library versions that ScreenLoadActivity compares against to choose migration
 * steps; each value equals its suffix, and 17, 22 and 23 have no constant.
 */
package com.peltafen.bushanoi.view.getstart;

public class DbVersions {
    public static final int VERSION_11 = 11;
    public static final int VERSION_12 = 12;
    public static final int VERSION_13 = 13;
    public static final int VERSION_14 = 14;
    public static final int VERSION_15 = 15;
    public static final int VERSION_16 = 16;
    public static final int VERSION_18 = 18;
    public static final int VERSION_19 = 19;
    public static final int VERSION_20 = 20;
    public static final int VERSION_21 = 21;
    public static final int VERSION_24 = 24;

}
