package com.peltafen.libs.utils;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.peltafen.bushanoi.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtils {
    /**
     * Only the latest snackbar is kept. Showing a new one replaces this reference without
     * dismissing the previous one.
     */
    private static Snackbar snackbar;

    /**
     * dismissSnackbar: Không hiện hoặc xóa thông báo snackbar
     */
    public static void dismissSnackbar() {
        // The reference is cleared after dismissing, so a second call does nothing.
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * showSnackbar: Hiện thông báo trong thời gian dài
     * @param view đây là đối tượng cần hiện
     * @param stringId đây là chuổi cần hiện
     */
    public static Snackbar showSnackbar(View view, @StringRes int stringId) {
        return showSnackbarWithDuration(view, stringId, Snackbar.LENGTH_LONG);
    }

    /**
     * showSnackbarWithDuration: Snackbar hiện trong thời gian xác định
     * @param view đây là đối tượng cần hiện
     * @param stringId đây là chuổi cần hiện
     * @param duration đây là thời gian của snackbar hiển thị
     */
    public static Snackbar showSnackbarWithDuration(View view, @StringRes int stringId, int duration) {
        snackbar = Snackbar.make(view, stringId, duration);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        // The text view is found by the snackbar_text id through the app's R class. The styling
        // below depends on that view being present.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Text is 20sp, so it grows with the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        snackbar.show();
        return snackbar;
    }

    /**
     * showTextSnackbar: Hiện thông báo trong thời gian dài
     * @param view đây là đối tượng cần hiện
     * @param text đây là đối tượng cần hiện đối tượng cần hiện là một chuối truyền vào
     */
    public static Snackbar showTextSnackbar(View view, String text) {
        return showTextSnackbarWithDuration(view, text, Snackbar.LENGTH_LONG);
    }

    /**
     * showTextSnackbarWithDuration: Hiện thông báo trong
     * khoảng thời gian được cung cấp
     * @param view đây là đối tượng cần hiện
     * @param text đây là đối tượng cần hiện là một chuối truyền vào
     * @param duration đây là thời gian của snackbar hiển thị
     */
    public static Snackbar showTextSnackbarWithDuration(View view, String text, int duration) {
        snackbar = Snackbar.make(view, text, duration);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        snackbar.show();
        return snackbar;
    }

    /**
     * showIndefiniteSnackbar: Hiện thông báo trong thời gian ngắn
     * @param view đây là đối tượng cần hiện
     * @param stringId đây là chuổi cần hiện
     */
    public static Snackbar showIndefiniteSnackbar(View view, @StringRes int stringId) {
        return showSnackbarWithDuration(view, stringId, Snackbar.LENGTH_SHORT);
    }
}
