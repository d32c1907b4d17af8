package com.peltafen.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;

/**
 * đây là lớp hiện thông báo
 */
public class ToastUtils {
    /**
     * Các ký tự màu sắc hiện thông báo tùy chỉnh
     */
    public enum ThemeToast {
        /**
         *ThemeToast.BLACK: nền đen
         */
        BLACK,
        /**
         *ThemeToast.WHILE: nền trắng
         */
        WHILE
    }

    /**
     * Holds the last toast shown, so cancelToast can dismiss it before the next one appears. It is
     * shared by every caller.
     */
    private static Toast currentToast;

    /**
     *cancelToast: hủy (Làm mới) thông báo
     */
    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }

    /**
     * Synchronized on the class, so two callers never interleave while replacing currentToast.
     */
    public static synchronized <T> void showCenteredToast(Context context, T object, ThemeToast theme, int duration) {
        showToastWithGravity(context, object, theme, duration, Gravity.CENTER);
    }

    public static synchronized <T> void showToastWithGravity(Context context, T object, ThemeToast theme, int duration, int dir) {
        if(VersionUtils.isKitKatOrLater()) {
            // On KitKat (API 19) and later, the previous toast is cancelled first, so a new
            // message replaces it instead of queuing behind it.
            cancelToast();
        }
        View toastView = View.inflate(context, R.layout.toast_custom_layout, null);
        // The message view is looked up with an id from com.facebook.R. toast_custom_layout must
        // contain a view with that id, or textView is null.
        TextView textView = toastView.findViewById(com.facebook.R.id.message);
        //<editor-fold desc="Xử lý hiện thông báo đàm bảo đúng kiểu thông báo">
        if (theme == ThemeToast.WHILE) {
            textView.setBackgroundResource(R.color.white_full);
            textView.setTextColor(ContextCompat.getColor(context, R.color.dark_main));
        } else {
            textView.setBackgroundResource(R.drawable.show_toast_bkg);
            textView.setTextColor(ContextCompat.getColor(context, R.color.white_full));
        }

        // An Integer is taken as a string resource id. Any other object is shown through toString,
        // so a null object throws here.
        if (object instanceof Integer) {
            textView.setText((int) object);
            LogUtils.logMessage("showToast: " + context.getResources().getString((int) object));
        } else {
            textView.setText(object.toString());
            LogUtils.logMessage("showToast: " + object.toString());
        }
        //</editor-fold>
        currentToast = new Toast(context);
        currentToast.setView(toastView);
        currentToast.setGravity(dir, 0, 0);
        // Every toast is shown as LENGTH_LONG whatever duration value was passed in.
        currentToast.setDuration(Toast.LENGTH_LONG);
        currentToast.show();
    }

    /**
     * showBlackToast: đây là hàm hiện thông báo nền màu đen chử trắng:
     * @param context {@link Context} :đây là đối tượng chứa nội dung view
     * @param object đây là đối tượng cần hiện
     * @param <T> đây là kiểu dữ liệu đối tượng cần hiện là integer hoặc text (String)
     */
    public static <T> void showBlackToast(Context context, T object) {
        showToastOnUiThread(context, object, ThemeToast.BLACK, 0);
    }

    /**
     * showToastWithTheme: đây là hàm hiện thông báo nhưng bạn có thể chon theme thông báo
     * @param context {@link Context} :đây là đối tượng chứa nội dung view
     * @param object đây là đối tượng cần hiện
     * @param theme {@link ThemeToast} đây là giao diện của toast
     * @param <T> đây là kiểu dữ liệu đối tượng cần hiện là integer hoặc text (String)
     */
    public static <T> void showToastWithTheme(Context context, T object, ThemeToast theme) {
        showToastOnUiThread(context, object, theme, 0);
    }

    /**
     * The call is posted to the UI thread only for an Activity. With any other Context, the caller
     * must already be on a thread with a Looper.
     */
    public static synchronized <T> void showToastOnUiThread(final Context context, final T object, final ThemeToast theme, final int duration) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCenteredToast(context, object, theme, duration);
                }
            });
        } else {
            showCenteredToast(context, object, theme, duration);
        }
    }
}
