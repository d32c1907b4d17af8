/*
 * Backs a list of past trip searches with two row types. Callers append trips in display order
 * with addHeader or addItem, and each addHeader records the new position in a sorted set that
 * getItemViewType checks. getView inflates one of two layouts by type and caches the text views in
 * a holder kept as the row tag. It then binds either weekday, day/month and endpoint labels, or a
 * month caption built from a resource label and the trip's end time. Every append calls
 * notifyDataSetChanged.
 */
package com.peltafen.bushanoi.view.main.history;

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

public class HistorySearchedAdapter extends BaseAdapter {
    /**
     * These must stay 0 and 1, because getViewTypeCount returns 2 and the list expects each type
     * to lie in the range from 0 up to that count.
     */
    private static final int TYPE_ITEM = 0, TYPE_HEADER = 1;
    private List<Trip> items = new ArrayList<>();
    /**
     * Holds the indexes into items that are header rows. They stay correct only because items is
     * appended to and never reordered or shrunk.
     */
    private TreeSet<Integer> headerPositions = new TreeSet<>();
    /**
     * Formats the full weekday name in the default locale, for example "Monday". It is used for
     * item rows only.
     */
    private SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM");
    private String monthLabel;

    public HistorySearchedAdapter(Activity activity) {
        monthLabel = activity.getResources().getString(R.string.history_header_month_label);
    }

    public void addItem(Trip item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addHeader(Trip header) {
        items.add(header);
        // Right after the add, the header's index is size minus one; a header added as the third
        // entry is recorded as position 2.
        headerPositions.add(items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public Trip getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return headerPositions.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Trip logItem = getItem(position);
        final int rowType = getItemViewType(position);
        View rowView = convertView;
        HistoryItemHolder holder;
        // A recycled convertView always matches rowType, because the list recycles per view type.
        // The holder read back at the else branch therefore has the fields this type needs.
        if (rowView == null) {
            holder = new HistoryItemHolder();
            switch (rowType) {
                case TYPE_ITEM:
                    rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false);
                    holder.time = rowView.findViewById(R.id.history_item_time);
                    holder.timeDay = rowView.findViewById(R.id.history_item_time_day);
                    holder.from = rowView.findViewById(R.id.history_item_from);
                    holder.to = rowView.findViewById(R.id.history_item_to);
                    break;
                case TYPE_HEADER:
                    rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item_header, parent, false);
                    holder.separator = rowView.findViewById(R.id.history_item_separator);
                    // header rows swallow clicks
                    holder.separator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    break;
            }
            // Storing the holder as the tag lets the reuse branch skip the findViewById lookups.
            rowView.setTag(holder);
        } else {
            holder = (HistoryItemHolder) rowView.getTag();
        }
        // bind view with data
        if (rowType == TYPE_ITEM) {
            // endTime is boxed to a Long, which DateFormat.format accepts as epoch milliseconds.
            holder.time.setText(dayFormat.format(logItem.endTime));
            holder.timeDay.setText(dateFormat.format(logItem.endTime));
            holder.from.setText(logItem.origin.label);
            holder.to.setText(logItem.destination.label);
        } else if (rowType == TYPE_HEADER) {
            // A header row is bound from the same trip as the first item of its month. Its caption
            // is the month label, a space, and AppUtils' month-year text for that end time.
            holder.separator.setText(monthLabel + " " + AppUtils.formatMonthYearDash(logItem.endTime));
        }
        return rowView;
    }

    /**
     * Item rows fill time, timeDay, from and to; header rows fill only separator.
     */
    private class HistoryItemHolder {
        private ExtendedTextView time, timeDay, from, to;
        private ExtendedTextViewBold separator;
    }
}
