package com.peltafen.bushanoi.view.user;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.peltafen.bushanoi.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test fixture for the user screens: the SMS the backend replacement prints, taps, the last toast and dialog. */
public final class UserScreens {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static PrintStream original;

    private UserScreens() {
    }

    /** Keeps a copy of System.out, where the backend replacement "sends" its SMS. */
    public static synchronized void readSms() {
        if (original != null) return;
        original = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
    }

    public static synchronized void stopReadingSms() {
        if (original != null) System.setOut(original);
        original = null;
    }

    /** The codes sent so far to the phone, oldest first, joined by spaces. */
    public static String smsCodes(String phone) {
        String text;
        synchronized (printed) {
            text = printed.toString();
        }
        Matcher m = Pattern.compile("SMS to " + Pattern.quote(phone) + ": your verification code is (\\d{4})").matcher(text);
        StringBuilder codes = new StringBuilder();
        while (m.find()) codes.append(codes.length() == 0 ? "" : " ").append(m.group(1));
        return codes.toString();
    }

    public static String lastSmsCode(String phone) {
        String codes = smsCodes(phone);
        return codes.isEmpty() ? null : codes.substring(codes.lastIndexOf(' ') + 1);
    }

    /** A tap, then the main looper runs (ButterKnife's click debounce is released by a posted task). */
    public static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String lastToast() {
        ShadowLooper.idleMainLooper();
        if (ShadowToast.getLatestToast() == null) return null;
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(com.facebook.R.id.message)).getText().toString();
    }

    public static String lastDialogText() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.dialog_two_btn_content);
        return content == null ? null : content.getText().toString();
    }
}
