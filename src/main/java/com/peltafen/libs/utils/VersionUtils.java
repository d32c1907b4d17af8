package com.peltafen.libs.utils;

import android.os.Build;

/**
 * Thin wrappers over Build.VERSION.SDK_INT comparisons.
 */
public class VersionUtils {
    /**
     * The comparison is inclusive: isSdkAtLeast(24) is true on API 24 itself.
     */
    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * Version Jelly Bean Mr1 or later
     * @return Jelly Bean Mr1 or later
     */
    public static boolean isJellyBeanMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Version Jelly Bean Mr2 or later
     * @return Jelly Bean Mr2 or later
     */
    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Version KitKat or later
     * @return KitKat or later
     */
    public static boolean isKitKatOrLater() {
        // ToastUtils cancels the previous toast only when this returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Version KitKatWatch or later
     * @return KitKatWatch or later
     */
    public static boolean isKitKatWatchOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Version Lollipop or later
     * @return Lollipop or later
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Version Lollipop Mr1 or later
     * @return Lollipop Mr1 or later
     */
    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Version Marshmallow or later
     * @return Marshmallow or later
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Version Nougat or later
     * @return Nougat or later
     */
    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }


    /**
     * This and the methods below are constant true and never read SDK_INT, so a caller's branch
     * for older releases never runs.
     */
    public static boolean isFroyoOrLater() {
        return true;
    }

    public static boolean isGingerbreadOrLater() {
        return true;
    }

    public static boolean isGingerbreadMr1OrLater() {
        return true;
    }

    public static boolean isHoneycombOrLater() {
        return true;
    }

    public static boolean isHoneycombMr1OrLater() {
        return true;
    }

    public static boolean isHoneycombMr2OrLater() {
        return true;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return true;
    }

    public static boolean isIceCreamSandwichMr1OrLater() {
        return true;
    }

    public static boolean isJellyBeanOrLater() {
        return true;
    }
}
