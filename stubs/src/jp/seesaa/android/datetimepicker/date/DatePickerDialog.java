// Stand-in for jp.seesaa's datetimepicker DatePickerDialog (not served by any registry): an androidx
// DialogFragment showing Android's own android.app.DatePickerDialog within the allowed dates.
package jp.seesaa.android.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Hands the picked date to the listener through a wrapped android.app.DatePickerDialog, whose
 * picker bounds are the narrower of the year range and any min/max date: with the default minYear
 * 1900, a minDate in 2020 starts the picker there, while a minDate in 1850 starts it on 1 January
 * 1900.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** monthOfYear is zero-based, as in Calendar. */
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private Calendar minDate;
    private Calendar maxDate;
    private int minYear = 1900;
    private int maxYear = 2100;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setMinDate(Calendar calendar) {
        minDate = calendar;
    }

    public void setMaxDate(Calendar calendar) {
        maxDate = calendar;
    }

    /** Only dates from 1 January of minYear to 31 December of maxYear can be picked. */
    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(requireContext(),
                (view, pickedYear, pickedMonth, pickedDay) -> {
                    if (listener != null) {
                        listener.onDateSet(this, pickedYear, pickedMonth, pickedDay);
                    }
                }, year, month, day);
        Calendar first = Calendar.getInstance();
        first.set(minYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar last = Calendar.getInstance();
        last.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        if (minDate != null && minDate.after(first)) {
            first = minDate;
        }
        if (maxDate != null && maxDate.before(last)) {
            last = maxDate;
        }
        dialog.getDatePicker().setMinDate(first.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(last.getTimeInMillis());
        return dialog;
    }
}
