package com.peltafen.bushanoi.view.base;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's text typeface. No font files ship with the app, so it is the platform default;
 * regular, regularFont and typeface are three names the widgets use for it.
 */
public final class AppFonts {
    public static Typeface regular = Typeface.DEFAULT;
    public static Typeface regularFont = regular;
    public static Typeface typeface = regular;

    private AppFonts() {
    }

    /**
     * Puts the app typeface on every text view of the activity's content, keeping each view's
     * bold or italic style.
     */
    public static void apply(Activity activity) {
        applyTo(activity.findViewById(android.R.id.content));
    }

    private static void applyTo(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            Typeface current = text.getTypeface();
            text.setTypeface(regular, current != null ? current.getStyle() : Typeface.NORMAL);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTo(group.getChildAt(i));
            }
        }
    }
}
