/*
 * Shows a titled date field that opens a date picker dialog in one of two modes and keeps the date
 * the user confirms. The caller wires a click listener through setOnPickerClickListener and calls
 * showBirthdayDialog or showRetrieveCardDialog from it. Those methods set a mode flag and a title,
 * and then showPicker works out the bounds and the starting day. The dialog calls back onDateSet,
 * which checks the day for the active mode, writes it into dayView and stores it in selectedDate.
 * The getters and isSelectableDate read selectedDate afterwards.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;

import java.util.Calendar;

import jp.seesaa.android.datetimepicker.date.DatePickerDialog;

public class DatePickedLayout extends LinearLayout implements DatePickerDialog.OnDateSetListener {

    /**
     * Holds the confirmed date, or null until onDateSet accepts one. Its time of day is the moment
     * the date was confirmed.
     */
    private Calendar selectedDate;
    /**
     * Holds the earliest pickable day. It is recomputed on each showPicker call outside birthday
     * mode and keeps its last value, null at first, in birthday mode.
     */
    private Calendar minDate;
    private BaseActivity activity;
    private ExtendedTextView dayView;
    private ExtendedTextView titleView;
    /**
     * The mode flags are only ever set to true and never cleared. After calls of both kinds, both
     * flags are true.
     */
    private boolean retrieveCardMode = false;
    private boolean birthdayMode = false;
    private static final String pickerTag = "DATE_PICKER";

    private OnClickListener clickListener;

    public DatePickedLayout(Context context) {
        super(context);
        initView();
    }

    public DatePickedLayout(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private void initView() {
        // The cast needs the context's activity to be a BaseActivity, because the picker is later
        // shown through its fragment manager.
        this.activity = (BaseActivity) AndroidUtils.getActivity(getContext());
        LinearLayout.inflate(getContext(), R.layout.lookup_register_date_picker, this);
        this.titleView = (ExtendedTextView) findViewById(R.id.picker_data_title);
        this.dayView = (ExtendedTextView) findViewById(R.id.date_picker_day);
        this.dayView.setText(R.string.date_register_ticket);

        // A click never opens the picker by itself. It is forwarded to the listener from
        // setOnPickerClickListener, and nothing happens when none is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Age is the difference in calendar years only; month and day are ignored. Ages 7 to 99 pass:
     * a birth year 6 back gives 6 and is rejected with a toast, while a year 7 back passes.
     */
    private boolean isValidAge(Calendar selectedDate) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - selectedDate.get(Calendar.YEAR);
        if (100 <= age || age <= 6) {
            ToastUtils.showBlackToast(getContext(), getResources().getString(R.string.error_year_old));
            return false;
        }
        return true;
    }

    private boolean isDateValid(Calendar selectedDate) {
        return false;
    }

    /**
     * The two flags only shape minDate. In birthday mode both are ignored and only the upper bound
     * applies.
     */
    private void showPicker(boolean isIncludeSathurday, boolean is4dayAhead) {
        AndroidUtils.hideKeyboard(activity);

        if (!birthdayMode) {
            this.minDate = Calendar.getInstance();
            long currentTime = this.minDate.getTimeInMillis();

            int dayOfWeek = this.minDate.get(Calendar.DAY_OF_WEEK);
            // The offsets are whole multiples of 24 hours added to now. 3600000*24*4 is
            // 345,600,000 ms (four days) and the five-day offset is 432,000,000 ms, both within
            // int range. With is4dayAhead, or without the Saturday flag, the minimum is four days
            // ahead. With the Saturday flag, Monday and Tuesday give four days and any other
            // weekday gives five.
            if (is4dayAhead) {
                this.minDate.setTimeInMillis(currentTime + 3600000 * 24 * 4);
            } else {
                if (isIncludeSathurday) {
                    if (dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.TUESDAY) {
                        this.minDate.setTimeInMillis(currentTime + 3600000 * 24 * 4);
                    } else {
                        this.minDate.setTimeInMillis(currentTime + 3600000 * 24 * 5);
                    }
                } else {
                    this.minDate.setTimeInMillis(currentTime + 3600000 * 24 * 4);
                }
            }
        }

        // Outside birthday mode maxDate stays at now and is used only as the last fallback for the
        // starting day. It is never passed to the dialog.
        Calendar maxDate = Calendar.getInstance();
        if (birthdayMode) {
            int currentYear = maxDate.get(Calendar.YEAR);
            // The birthday upper bound is the last day of the last month of the year seven years
            // back, for example December 31 seven years ago, at the current time of day. The day
            // maximum is read after the month is set, so it is December's 31.
            maxDate.set(Calendar.YEAR, currentYear - 7);
            maxDate.set(Calendar.MONTH, maxDate.getActualMaximum(Calendar.MONTH));
            maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        // The starting day is chosen in this order: the selected date, moved forward to minDate if
        // it lies before it; else minDate; else the selected date; else maxDate.
        Calendar cal = Calendar.getInstance();
        if (this.minDate != null && this.selectedDate != null) {
            if (this.selectedDate.getTimeInMillis() < this.minDate.getTimeInMillis()) {
                cal.setTimeInMillis(this.minDate.getTimeInMillis());
            } else {
                cal.setTimeInMillis(this.selectedDate.getTimeInMillis());
            }
        } else if (this.minDate != null) {
            cal.setTimeInMillis(this.minDate.getTimeInMillis());
        } else if (this.selectedDate != null) {
            cal.setTimeInMillis(this.selectedDate.getTimeInMillis());
        } else {
            cal.setTimeInMillis(maxDate.getTimeInMillis());
        }

        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // month is Calendar's zero-based value and is passed on as it is.
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, year, month, day);

        // In birthday mode the year range runs from 1900 to the bound's year. Otherwise it runs
        // from the minimum's year, or the current year when there is no minimum, up to 2050.
        if (birthdayMode) {
            dpd.setMaxDate(maxDate);
            dpd.setYearRange(1900, maxDate.get(Calendar.YEAR));
        } else {
            if (this.minDate != null) {
                dpd.setMinDate(this.minDate);
                dpd.setYearRange(this.minDate.get(Calendar.YEAR), 2050);
            } else {
                dpd.setMinDate(Calendar.getInstance());
                dpd.setYearRange(Calendar.getInstance().get(Calendar.YEAR), 2050);
            }
        }

        // pickerTag names the dialog fragment in the activity's fragment manager.
        dpd.show(activity.getSupportFragmentManager(), pickerTag);
    }

    /**
     * Returns whole days from startDate to endDate: the millisecond difference divided by
     * 86,400,000 and truncated toward zero. For example, 1.9 days gives 1 and -1.9 days gives -1.
     */
    private long daysBetween(Calendar endDate, Calendar startDate) {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        // milliseconds in 1 day
        return (end - start) / (24 * 60 * 60 * 1000);
    }

    /**
     * Returns the selection as epoch seconds, truncated from milliseconds and narrowed to int. It
     * returns 0 when nothing is selected.
     */
    public int getSelectedSeconds() {
        if (this.selectedDate != null) {
            return (int) (this.selectedDate.getTimeInMillis() / 1000);
        }
        return 0;
    }

    public long getSelectedTimeMillis() {
        if (this.selectedDate != null) {
            return this.selectedDate.getTimeInMillis();
        }
        return 0;
    }

    public ExtendedTextView getTitleView() {
        return this.titleView;
    }

    /**
     * Passes in any state without the Saturday flag, or when today is Monday or Tuesday. Otherwise
     * it needs a selection at least four whole days after now, and the difference is truncated, so
     * 3.9 days gives 3 and fails.
     */
    public boolean isSelectableDate(boolean isIncludeSathurday) {
        if (!isIncludeSathurday) {
            return true;
        }
        Calendar currentTime = Calendar.getInstance();
        int dayOfWeek = currentTime.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.TUESDAY) {
            return true;
        } else {
            if (this.selectedDate != null) {
                long diff = (this.selectedDate.getTimeInMillis() - currentTime.getTimeInMillis()) / (1000 * 3600 * 24);
                if (diff < 4) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sets birthday mode and the title without opening the dialog; showBirthdayDialog does the
     * same and then opens it.
     */
    public void showBirthdayPicker() {
        this.birthdayMode = true;
        setTitleRes(R.string.ticket_register_birthday);
    }

    public void showRetrieveCardPicker() {
        this.retrieveCardMode = true;
        setTitleRes(R.string.ticket_register_day_retrieve_card);
    }

    public void setOnPickerClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTitleRes(int titleRes) {
        titleView.setText(getResources().getString(titleRes));
    }

    public void showBirthdayDialog() {
        this.birthdayMode = true;
        setTitleRes(R.string.ticket_register_birthday);
        showPicker(false, false);
    }

    /**
     * isSelectedFourDaysAhead is passed on as showPicker's Saturday flag.
     */
    public void showRetrieveCardDialog(boolean isSelectedFourDaysAhead, boolean is4dayAhead) {
        this.retrieveCardMode = true;
        setTitleRes(R.string.ticket_register_day_retrieve_card);
        showPicker(isSelectedFourDaysAhead, is4dayAhead);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // toDay keeps the current time of day; only the year, month and day are replaced.
        Calendar toDay = Calendar.getInstance();
        toDay.set(year, monthOfYear, dayOfMonth);
        // && binds tighter than ||. The date is therefore taken either in retrieve-card mode when
        // isDateValid returns false, or in birthday mode when the age check passes. A rejected
        // date leaves the previous selection and text in place.
        if (retrieveCardMode && !isDateValid(toDay) || birthdayMode && isValidAge(toDay)) {
            // monthOfYear is zero-based, so 1 is added for display; 0 shows as 1.
            this.dayView.setText(activity.getString(R.string.date_picker_layout_format, dayOfMonth, monthOfYear + 1, year));
            this.selectedDate = toDay;
        }
    }
}
