/*
 * Shows saved trips in a list where each month's trips are preceded by a header row. Both header
 * and trip rows are Trip entries in one list. addHeader also records the new row's index, and
 * getItemViewType uses that set to pick which of two layouts getView inflates and fills. Inflated
 * views are cached in a holder stored as the row's tag, so recycled rows skip the lookups.
 */
package com.peltafen.bushanoi.view.zdebug.alert;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.Trip;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import unnamed.AppUtils;

public class SearchHistoryAdapter extends BaseAdapter {

    /**
     * Holds every row in display order, header rows included, so getCount and positions count
     * headers too.
     */
    private List<Trip> items = new ArrayList<>();

    /**
     * Holds the indexes of header rows. Rows are only ever appended, so a stored index keeps
     * pointing at the same row.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    /**
     * "EEEE" gives the full weekday name in the default locale, shown in the time field of trip
     * rows.
     */
    private SimpleDateFormat weekdayFormatter = new SimpleDateFormat("EEEE");
    /**
     * Day and month with two digits each, e.g. the fifth of March becomes "05/03".
     */
    private DateFormat dateFormatter = new SimpleDateFormat("dd/MM");

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    /**
     * Read once from resources and put in front of every header's text.
     */
    private String monthLabel;

    public SearchHistoryAdapter(Activity activity) {
        monthLabel = activity.getResources().getString(R.string.history_header_month_label);
    }

    public void addItem(final Trip item) {
        items.add(item);
        // Each append refreshes the list, so adding n rows triggers n refreshes.
        notifyDataSetChanged();
    }

    public void addHeader(final Trip item) {
        items.add(item);
        // The index of the row just appended, e.g. after two addItem calls this stores 2.
        sectionHeader.add(items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public Trip getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift if rows are ever inserted before others.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of row types so ListView keeps a separate recycle pool per type. A
        // recycled convertView then always matches the type of position, and the holder taken from
        // its tag has the fields this type needs.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Trip item = getItem(position);

        HistoryViewHolder holder;
        int rowType = getItemViewType(position);

        if (convertView == null) {
            // A header holder only ever gets separator set and a trip holder only the four trip
            // fields, so each switch below must read only its own type's fields.
            holder = new HistoryViewHolder();

            switch (rowType) {
                case TYPE_ITEM:

                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.search_history_item, parent, false);
                    holder.time = (ExtendedTextView)
                            convertView.findViewById(R.id.history_item_time);
                    holder.date = (ExtendedTextView)
                            convertView.findViewById(R.id.history_item_time_day);
                    holder.from = (ExtendedTextView)
                            convertView.findViewById(R.id.history_item_from);
                    holder.to = (ExtendedTextView) convertView.findViewById(R.id.history_item_to);
                    break;
                case TYPE_HEADER:
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.search_history_item_header, parent, false);
                    holder.separator =
                            (ExtendedTextViewBold) convertView
                                    .findViewById(R.id.history_item_separator);

                    //this is to make sure never click to separator.. do nothing.

                    holder.separator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //nothing
                        }
                    });
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        switch (rowType) {
            case TYPE_ITEM:
                // Both the weekday and the dd/MM date come from the same endTime timestamp.
                holder.time.setText(weekdayFormatter.format(item.endTime));
                holder.date.setText(dateFormatter.format(item.endTime));
                holder.from.setText(item.origin.label);
                holder.to.setText(item.destination.label);
                break;
            case TYPE_HEADER:
                // Header text is the label, a space, then the month and year of the trip stored at
                // the header's position.
                holder.separator.setText(monthLabel + " " + AppUtils
                        .formatMonthYearDash(item.endTime));
                break;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById on reuse.
     */
    private class HistoryViewHolder {
        private ExtendedTextView time;
        private ExtendedTextView date;
        private ExtendedTextView from;
        private ExtendedTextView to;
        private ExtendedTextViewBold separator;
    }
}
