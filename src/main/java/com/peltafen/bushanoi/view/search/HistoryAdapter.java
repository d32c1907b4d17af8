/*
 * Lists saved history addresses, each row showing the name and how long ago the entry was created.
 * getView binds the name and a relative age produced by formatTimeAgo. That method compares the
 * entry's createdAt millisecond timestamp with the current clock and picks the largest fitting
 * unit, from years down to seconds. It uses singular or plural string resources, with the count
 * passed as the format argument.
 */
package com.peltafen.bushanoi.view.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.model.SavedAddress;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SavedAddress> history;

    public HistoryAdapter(Activity activity, List<SavedAddress> history) {
        this.inflater = activity.getLayoutInflater();
        this.history = history;
        this.activity = activity;
        this.tintColor = ContextCompat.getColor(activity, R.color.menu_selected_bkg);
    }

    private class ViewHolder {
        private ExtendedTextView nameView;
        private ExtendedTextView timeView;
    }

    private Activity activity;

    private final int tintColor;

    /**
     * Units are tried from largest to smallest, and the first with a positive count wins. Example:
     * an entry 45 days old gives year 0 and month (int)(540/365.0) = 1, so the singular month
     * string is returned. A createdAt in the future makes every count negative and ends at the
     * final fallback string.
     */
    private String formatTimeAgo(long time) {
        // Whole seconds since creation, divided by 86400 and truncated, e.g. 90000 s gives 1.04,
        // so 1 day.
        long day = (int) ((System.currentTimeMillis() - time) / 1000L * 1.0F / 86400.0F);
        long year = (int) (day / 365.0F);
        if (year > 0) {
            int msg = year > 1 ? R.string.search_year_many : R.string.search_year_normal;
            return activity.getString(msg, year);
        }
        long month = (int) (12L * day / 365.0F);
        // Without this, 30 days gives 12*30/365 = 0.986, which truncates to 0 months and would
        // fall through to weeks.
        if (day == 30)
            month = 1;
        if (month > 0) {
            int msg = month > 1 ? R.string.search_month_many : R.string.search_month_normal;
            return activity.getString(msg, month);
        }
        long week = (int) (52L * day / 365.0F);
        // Same correction for weeks: 52*7/365 = 0.997 would truncate to 0, so exactly 7 days is
        // forced to one week.
        if (day == 7)
            week = 1;
        if (week > 0) {
            int msg = week > 1 ? R.string.search_week_many : R.string.search_week_normal;
            return activity.getString(msg, week);
        }
        if (day > 0) {
            int msg = day > 1 ? R.string.search_day_many : R.string.search_day_normal;
            return activity.getString(msg, day);
        }
        // Only reached when less than a full day has passed, so the hour count here is below 24,
        // and the minute branch is reached only below one hour.
        long second = (System.currentTimeMillis() - time) / 1000L;
        float seconds = second;
        long hour = (int) (seconds / 3600.0F);
        if (hour > 0) {
            int msg = hour > 1 ? R.string.search_hour_many: R.string.search_hour_normal;
            return activity.getString(msg, hour);
        }
        long minute = (int) (seconds / 60.0F);
        if (minute > 0) {
            int msg = minute > 1 ? R.string.search_minute_many : R.string.search_minute_normal;
            return activity.getString(msg, minute);
        }
        // Anything up to 10 seconds old falls to the generic string without a count.
        if (second > 10) {
            int msg = second > 1 ? R.string.search_second_many : R.string.search_second_normal;
            return activity.getString(msg, second);
        }
        return activity.getString(R.string.search_second_some);
    }

    @Override
    public SavedAddress getItem(int pos) {
        return history.get(pos);
    }

    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public long getItemId(int arg0) {
        // The position is used as the id.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SavedAddress address = getItem(position);
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.search_history_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.search_ruote_item_name);
            holder.timeView = (ExtendedTextView) convertView.findViewById(R.id.search_ruote_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(address.name);
        holder.timeView.setText(formatTimeAgo(address.createdAt));
        return convertView;
    }
}
