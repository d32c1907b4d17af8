/*
 * Lists a route's stops as a vertical timeline and highlights one selected stop. Colours and the
 * three dot sizes are resolved once in the constructor. getView inflates station_timeline_item
 * rows with a TimelineViewHolder cache and restyles each row fully, since recycled rows carry over
 * earlier styling. The selected stop is matched by comparing selectedPosition with each station's
 * placeId rather than its list index. setSelectedPosition and setStations both redraw the list
 * through notifyDataSetChanged.
 */
package com.peltafen.bushanoi.view.lookup.fleet.fleetpage;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.FleetPolyline;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class StationTimelineAdapter extends BaseAdapter {

    /**
     * Chosen when a row is first inflated: orange for RETURN, the header colour otherwise.
     */
    private int activeColor;
    /**
     * Holds a placeId, not a list position; -1 selects nothing unless some station's placeId is
     * -1.
     */
    private int selectedPosition = - 1;
    private List<MapPlace> stations;
    private FleetPolyline.DirectionType direction;
    private final int orangeColor, headerColor, blackColor;
    private final LinearLayout.LayoutParams smallParams, mediumParams, largeParams;

    public StationTimelineAdapter(Context context, List<MapPlace> stations, FleetPolyline.DirectionType direction) {
        this.stations = stations;
        this.direction = direction;
        orangeColor = ContextCompat.getColor(context, R.color.orange_color);
        headerColor = ContextCompat.getColor(context, R.color.toolbar_header_color);
        blackColor = ContextCompat.getColor(context, R.color.black_full);
        int small = (int) context.getResources().getDimension(R.dimen.distance_twelve_dp);
        smallParams = new LinearLayout.LayoutParams(small, small);

        int medium = (int) context.getResources().getDimension(R.dimen.distance_sixteen_dp);
        mediumParams = new LinearLayout.LayoutParams(medium, medium);

        int large = (int) context.getResources().getDimension(R.dimen.distance_twenty_two_dp);
        largeParams = new LinearLayout.LayoutParams(large, large);
    }

    /**
     * Resets the text to black regular and sizes the dot by edge status; only the plain-row branch
     * of getView calls it.
     */
    private void bindStyle(TimelineViewHolder holder, int position) {
        holder.nameView.setTextColor(blackColor);
        holder.nameView.setTypeface(Typeface.DEFAULT);
        if (isEdgeItem(position)) {
            holder.dotView.setLayoutParams(mediumParams);
        }
        else {
            holder.dotView.setLayoutParams(smallParams);
        }
    }

    /**
     * True for both the first and the last row, and a single row counts as both.
     */
    private boolean isEdgeItem(int position) {
        return position == getCount() - 1 || position == 0;
    }

    private void applyColors(TimelineViewHolder holder) {
        holder.topLine.setBackgroundColor(activeColor);
        holder.bottomLine.setBackgroundColor(activeColor);
        holder.dotView.setColorFilter(activeColor);
    }

    @Override
    public MapPlace getItem(int i) {
        return stations.get(i);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setStations(List<MapPlace> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        // A null station list gives an empty timeline rather than an exception.
        return stations == null ? 0 : stations.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapPlace station = getItem(position);
        TimelineViewHolder holder;
        if (convertView == null) {
            if (direction == FleetPolyline.DirectionType.RETURN) {
                activeColor = orangeColor;
            }
            else {
                activeColor = headerColor;
            }

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.station_timeline_item, null);
            holder = new TimelineViewHolder();
            holder.topLine = convertView.findViewById(R.id.top_line);
            holder.bottomLine = convertView.findViewById(R.id.bottom_line);
            holder.nameView = (ExtendedTextView) convertView.findViewById(R.id.name_station);
            holder.dotView = (ImageView) convertView.findViewById(R.id.oval_station);
            convertView.setTag(holder);
        }
        else {
            holder = (TimelineViewHolder) convertView.getTag();
        }

        holder.nameView.setText(station.name2);

        applyColors(holder);

        // Example: after setSelectedPosition(42), the row whose station has placeId 42 gets bold,
        // coloured text wherever it sits in the list.
        if (selectedPosition == station.placeId) {
            holder.nameView.setTextColor(activeColor);
            holder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else {
            holder.nameView.setTextColor(blackColor);
            holder.nameView.setTypeface(Typeface.DEFAULT);
        }

        // End rows keep the large bus dot even when selected, so only their text shows the
        // selection.
        if (isEdgeItem(position)) {
            holder.dotView.setLayoutParams(largeParams);
            holder.dotView.setImageResource(R.drawable.ic_oval_blue_bus);
        }
        else if (selectedPosition == station.placeId) {
            holder.dotView.setLayoutParams(smallParams);
            holder.dotView.setImageResource(R.drawable.ic_oval_blue_active);
        }
        else {
            // bindStyle runs only for rows that are neither edge nor selected, so it applies the
            // small dot size and the same black regular text set above.
            holder.dotView.setImageResource(R.drawable.ic_oval_blue);
            bindStyle(holder, position);
        }

        // Only the outer segment of end rows goes transparent. A single row is position 0, so only
        // its top segment is hidden.
        if (position == 0) {
            holder.topLine.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.full_transperent));
        }
        else {
            if (position == getCount() - 1) {
                holder.bottomLine.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.full_transperent));
            }
        }

        return convertView;
    }

    static class TimelineViewHolder {
        ExtendedTextView nameView;
        ImageView dotView;
        View topLine, bottomLine;
    }
}
