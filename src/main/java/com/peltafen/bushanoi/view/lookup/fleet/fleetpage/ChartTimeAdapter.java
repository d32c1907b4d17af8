/*
 * Renders one day's departure times as a vertical timeline list, with one row per time string in
 * the DayChartTimes it was built with. getView inflates the station_timeline_item row and caches
 * its views in a ChartTimeViewHolder. It then restyles every row on each call, because a recycled
 * row keeps the styling its previous position gave it. Line and dot colour follow the day's
 * direction: orange for RETURN and the header colour otherwise. The first and last rows get a
 * large bus dot and a transparent outer line segment, so the timeline appears to start and end
 * there.
 */
package com.peltafen.bushanoi.view.lookup.fleet.fleetpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.FleetPolyline;
import com.peltafen.widget.ExtendedTextView;

public class ChartTimeAdapter extends BaseAdapter {

    /**
     * The day whose times are listed. getCount and getItem read its times list directly, so that
     * list must be non-null.
     */
    private ChartTimeViewPage.DayChartTimes dayData;
    /**
     * Resolved from the parent's context the first time a row is inflated, because the constructor
     * receives no Context.
     */
    private int lineColor, transparentColor;
    private LinearLayout.LayoutParams smallParams, mediumParams, largeParams;

    public ChartTimeAdapter(ChartTimeViewPage.DayChartTimes dayData) {
        this.dayData = dayData;
    }

    /**
     * Paints both line segments and the dot tint in the direction colour before the
     * position-specific branches in getView override parts of it.
     */
    private void applyColors(ChartTimeViewHolder holder) {
        holder.topLine.setBackgroundColor(lineColor);
        holder.bottomLine.setBackgroundColor(lineColor);
        holder.dotView.setColorFilter(lineColor);
    }

    @Override
    public String getItem(int i) {
        return dayData.times.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, because the items are plain strings with no key of their own.
        return i;
    }

    @Override
    public int getCount() { return dayData.times.size(); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChartTimeViewHolder viewHolder;
        if (convertView == null) {
            // The three sizes are rebuilt whenever a fresh row is inflated, and all rows share
            // these three LayoutParams objects.
            int small = (int) parent.getContext().getResources().getDimension(R.dimen.distance_twelve_dp);
            smallParams = new LinearLayout.LayoutParams(small, small);

            int medium = (int) parent.getContext().getResources().getDimension(R.dimen.distance_sixteen_dp);
            mediumParams = new LinearLayout.LayoutParams(medium, medium);

            int large = (int) parent.getContext().getResources().getDimension(R.dimen.distance_twenty_two_dp);
            largeParams = new LinearLayout.LayoutParams(large, large);

            if (dayData.direction == FleetPolyline.DirectionType.RETURN) {
                lineColor = ContextCompat.getColor(parent.getContext(), R.color.orange_color);
            }
            else {
                lineColor = ContextCompat.getColor(parent.getContext(), R.color.toolbar_header_color);
            }
            transparentColor = ContextCompat.getColor(parent.getContext(), R.color.full_transperent);

            LayoutInflater viewInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the row's XML layout params are not resolved
            // against the ListView.
            convertView = viewInflater.inflate(R.layout.station_timeline_item, null);
            viewHolder = new ChartTimeViewHolder();
            viewHolder.topLine = convertView.findViewById(R.id.top_line);
            viewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
            viewHolder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name_station);
            viewHolder.dotView = (ImageView) convertView.findViewById(R.id.oval_station);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ChartTimeViewHolder) convertView.getTag();
        }

        applyColors(viewHolder);

        // With a single time, position 0 is both first and last, but only this branch runs.
        // Example: with 5 times, row 0 hides its top line, row 4 hides its bottom line, and rows 1
        // to 3 get small dots.
        if (position == 0) {
            viewHolder.topLine.setBackgroundColor(transparentColor);
            viewHolder.dotView.setLayoutParams(largeParams);
            viewHolder.dotView.setImageResource(R.drawable.ic_oval_blue_bus);
            viewHolder.dotView.setColorFilter(lineColor);
        }
        else if (position == getCount() - 1) {
            viewHolder.bottomLine.setBackgroundColor(transparentColor);
            viewHolder.dotView.setLayoutParams(largeParams);
            viewHolder.dotView.setImageResource(R.drawable.ic_oval_blue_bus);
            viewHolder.dotView.setColorFilter(lineColor);
        }
        else {
            viewHolder.topLine.setBackgroundColor(lineColor);
            viewHolder.bottomLine.setBackgroundColor(lineColor);
            viewHolder.dotView.setLayoutParams(smallParams);
            viewHolder.dotView.setImageResource(R.drawable.ic_oval_blue);
        }

        viewHolder.nameView.setText(getItem(position));
        // Requests a new layout because setLayoutParams may have changed the dot size on a
        // recycled view.
        viewHolder.dotView.requestLayout();

        return convertView;
    }

    static class ChartTimeViewHolder {
        ExtendedTextView nameView;
        ImageView dotView;
        View topLine, bottomLine;
    }
}
