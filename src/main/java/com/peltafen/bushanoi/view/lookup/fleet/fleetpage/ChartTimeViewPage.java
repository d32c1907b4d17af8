/*
 * Shows a fleet's timetable as a row of day tabs above a list of departure times. onLoadData
 * titles the page with the fleet's display name, coloured by direction. parseSchedule then splits
 * the raw schedule text taken from fleet.vehicleType into DayChartTimes entries and keeps only
 * those matching the page's direction. showDayTabs builds one equally weighted tab per kept day.
 * Picking a tab swaps in a new ChartTimeAdapter for that day and scrolls to the row nextTimeIndex
 * picks, while selectedDayIndex remembers the highlighted tab so the next pick can clear it.
 */
package com.peltafen.bushanoi.view.lookup.fleet.fleetpage;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.sql.bo.FleetPolyline;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.AppLog;

public class ChartTimeViewPage extends BaseView {

    /**
     * Assigned by ChartTimeViewPage_ViewBinding in the same package, which is why these fields are
     * not private.
     */
    @BindView(R.id.list_chart_time)
    protected ListView listView;
    @BindView(R.id.day_layout)
    protected LinearLayout dayLayout;
    @BindView(R.id.empty_spinner_charttime)
    protected ExtendedTextView emptyData;

    /**
     * Starts at 0, which matches the tab highlighted on first display.
     */
    private int selectedDayIndex;
    private ChartTimeAdapter chartAdapter;
    private Fleet fleet;
    private List<DayChartTimes> dayTimes;
    private List<ExtendedTextView> dayViews;
    /**
     * Raw schedule text that parseSchedule splits; it must be non-null.
     */
    private String timesText;
    private FleetPolyline.DirectionType direction;

    public ChartTimeViewPage(BaseActivity activity, Fleet fleet) {
        super(activity, R.string.lookup_chart_time, R.layout.fleet_details_view_page);
        this.fleet = fleet;
        this.timesText = fleet.vehicleType;
        this.direction = fleet.direction;
    }

    private ExtendedTextView createDayView(String day) {
        // Inflated without a parent, so the weighted params set below are the only ones that
        // apply.
        ExtendedTextView extendedTextView = (ExtendedTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_day_chart_time, null, false);
        extendedTextView.setText(day);
        // Zero width with weight 1 makes all day tabs share the row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        extendedTextView.setLayoutParams(params);
        return extendedTextView;
    }

    /**
     * Drops null and blank entries and trims the rest. For example, [" 05:30", "", "06:00 "]
     * becomes ["05:30", "06:00"].
     */
    private ArrayList<String> nonEmptyTrimmed(String[] texts) {
        ArrayList<String> out = new ArrayList<>();
        for (String text : texts) {
            if (text != null && ! text.trim().isEmpty())
                out.add(text.trim());
        }
        return out;
    }

    // Index of the latest departure that is not after the current time, 0 if none
    private int nextTimeIndex(DayChartTimes dayChartTime) {
        // Each parseable time is converted to minutes since midnight, so "06:45" becomes 405.
        ArrayList<Integer> times = new ArrayList<>();
        for (String timeString : dayChartTime.times) {
            try {
                String[] hourMinute = timeString.split(":");
                int time = Integer.parseInt(hourMinute[0]) * 60 + Integer.parseInt(hourMinute[1]);
                times.add(time);
            }
            catch(NumberFormatException e) {
                // Unparseable entries are logged and skipped, so this list can be shorter than
                // dayChartTime.times.
                AppLog.logWarningWithException("", e);
            }
        }

        Calendar calendar = Calendar.getInstance();
        // Compared in minutes of the device's local day. Example: times 05:30, 06:00 and 06:30
        // (330, 360, 390) with now 06:10 (370). At i=1, 370<360 is false; at i=2, 370<390 is true,
        // so the result is 1.
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        for (int i = 1; i < times.size(); i++) {
            if (currentTime < times.get(i)) return i - 1;
        }
        return 0;
    }

    // Entries are separated by ';', each one is "direction|day|hh:mm,hh:mm,..."
    private void parseSchedule() {
        // Example: "0|Mon-Fri|05:30,06:00;1|Sat|07:00" yields a GO day "Mon-Fri" with two times
        // and a RETURN day "Sat" with one time.
        String[] strings = timesText.split(";");
        List<DayChartTimes> days = new ArrayList<>();

        for (String string : strings) {
            String[] chartTimeString = string.split("\\|");

            // Any first field other than 1, including a non-numeric one, leaves the entry as GO.
            FleetPolyline.DirectionType direction = FleetPolyline.DirectionType.GO;
            try {
                int directionValue = Integer.parseInt(chartTimeString[0]);
                if (directionValue == 1) direction = FleetPolyline.DirectionType.RETURN;
            }
            catch (NumberFormatException e) {
                LogUtils.logMessage("Dữ liệu chart time không phải kiểu số: str = " + string);
            }

            ChartTimeViewPage.DayChartTimes dayChartTime = new DayChartTimes();
            dayChartTime.direction = direction;
            // Entries with fewer fields leave name or times null, and the check below drops them.
            if (chartTimeString.length >= 2) dayChartTime.name = chartTimeString[1];
            if (chartTimeString.length >= 3) dayChartTime.times = nonEmptyTrimmed(chartTimeString[2].split(","));
            // Keeps only entries with a name and at least one time, so every day that reaches a
            // tab has rows to show.
            if (! TextUtils.isEmpty(dayChartTime.name) && dayChartTime.times != null && ! dayChartTime.times.isEmpty())
                days.add(dayChartTime);
        }

        // Keeps only days whose direction matches the page's own direction, replacing any earlier
        // dayTimes list.
        if (this.direction == FleetPolyline.DirectionType.GO) {
            dayTimes = goTimes(days);
        }
        else {
            dayTimes = returnTimes(days);
        }
    }

    /**
     * Requires parseSchedule to have run first. Tabs are appended to dayLayout without removing
     * any existing ones.
     */
    private void showDayTabs() {
        if (dayTimes.size() > 0) {
            emptyData.setVisibility(View.GONE);
            dayViews = new ArrayList<>();
            for (int i = 0; i < dayTimes.size(); i++) {
                TextView dayView = createDayView(dayTimes.get(i).name);
                dayViews.add((ExtendedTextView) dayView);
                dayLayout.addView(dayView);
                // Copied into an effectively final local so that each listener captures its own
                // tab index.
                int index = i;
                dayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // selectDayView clears the tab at the old selectedDayIndex, so the index
                        // is updated only after it runs.
                        showTimesFor(dayTimes.get(index));
                        selectDayView((ExtendedTextView) view);
                        selectedDayIndex = index;
                    }
                });
            }
            // The first day is shown and highlighted by default, consistent with selectedDayIndex
            // starting at 0.
            showTimesFor(dayTimes.get(0));
            selectDayView(dayViews.get(0));
        }
        else {
            emptyData.setVisibility(View.VISIBLE);
        }
    }

    private void showTimesFor(DayChartTimes dayChartTime) {
        // Creates a new adapter on every selection, and the adapter takes its colour from the
        // day's own direction.
        chartAdapter = new ChartTimeAdapter(dayChartTime);
        listView.setAdapter(chartAdapter);
        listView.setSelection(nextTimeIndex(dayChartTime));
    }

    /**
     * Gives the previously selected tab a plain white background and the new tab the stroked
     * background. dayViews must already be filled and selectedDayIndex must be within its range.
     */
    public void selectDayView(ExtendedTextView tabView) {
        Drawable tabStroke = ContextCompat.getDrawable(getContext(), R.drawable.btn_day_stroke_gray_bkg);
        int tabBackground = ContextCompat.getColor(getContext(), R.color.white_full);
        dayViews.get(selectedDayIndex).setBackgroundColor(tabBackground);
        tabView.setBackground(tabStroke);
    }

    /**
     * Returns a new list of GO days in input order; returnTimes does the same for RETURN days.
     */
    public List<DayChartTimes> goTimes(List<DayChartTimes> days) {
        ArrayList<DayChartTimes> daysAux = new ArrayList<>();
        for (DayChartTimes dayChartTimes : days) {
            if (dayChartTimes.direction == FleetPolyline.DirectionType.GO)
                daysAux.add(dayChartTimes);
        }
        return daysAux;
    }

    public List<DayChartTimes> returnTimes(List<DayChartTimes> days) {
        ArrayList<DayChartTimes> daysAux = new ArrayList<>();
        for (DayChartTimes dayChartTimes : days) {
            if (dayChartTimes.direction == FleetPolyline.DirectionType.RETURN)
                daysAux.add(dayChartTimes);
        }
        return daysAux;
    }

    /**
     * A non-static inner class, so each instance belongs to a page instance; parseSchedule creates
     * them.
     */
    public class DayChartTimes {
        public String name;
        public ArrayList<String> times;
        public FleetPolyline.DirectionType direction;
    }

    @Override
    public void onLoadData() {
        // The shared fleet_details_view_page layout has several sections, and this page reveals
        // only the chart_time section.
        rootView.findViewById(R.id.chart_time).setVisibility(View.VISIBLE);
        TextView busrouterTitle = (ExtendedTextView) rootView.findViewById(R.id.title_spinner_charttime);

        busrouterTitle.setText(fleet.getDisplayName());
        if (direction == FleetPolyline.DirectionType.GO) {
            busrouterTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.header_color));
        }
        else {
            busrouterTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.menu_selected_bkg));
        }

        parseSchedule();
        showDayTabs();
    }
}
