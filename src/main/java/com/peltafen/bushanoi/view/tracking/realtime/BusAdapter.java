/*
 * Turns a list of Bus records into list rows showing the route code, a station or fleet name with
 * a colored direction label, the plate, velocity, distance and arrival minutes. setBuses and
 * removeByFleetCode replace the data and call notifyDataSetChanged, after which the list calls
 * getCount, getItem and getView. For each row, getView looks up the bus's route id in the shared
 * stationInfos map and compares the tracked place id with the fleet's timeRange entries to choose
 * the label and its color. Labels and colors are read from resources once in the constructor and
 * reused for every row.
 */
package com.peltafen.bushanoi.view.tracking.realtime;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.SqlBuilder;

public class BusAdapter extends BaseAdapter {
    /**
     * Stays null until setBuses receives a non-null list. getCount reports 0 in that state, while
     * getItem and removeByFleetCode expect the list to be set.
     */
    private List<Bus> buses;
    private Activity activity;
    private LayoutInflater inflater;

    private DecimalFormat distanceFormat = new DecimalFormat("#.#");
    /**
     * Resolved once here so getView does not look them up for each row. The plain pair is used
     * when the tracked place matches neither timeRange entry, and the pair ending in 2 when it
     * matches one of them.
     */
    private final String goSubtitle, goSubtitle2, returnSubtitle, returnSubtitle2;
    private final int goColor, returnColor;
    /**
     * Keyed by route id. A row whose route has no entry shows bus.stationName with no direction
     * label.
     */
    private ArrayMap<String, Fleet> stationInfos;
    private MapPlace trackedRoute;


    public BusAdapter(Activity activity, MapPlace trackedRoute, ArrayMap<String, Fleet> stationInfos) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        goColor = ContextCompat.getColor(activity, R.color.tracking_car_direction_text_color_go);
        returnColor = ContextCompat.getColor(activity, R.color.tracking_car_direction_text_color_return);
        goSubtitle = activity.getString(R.string.tracking_direction_go_sub);
        returnSubtitle = activity.getString(R.string.tracking_direction_return_sub);
        goSubtitle2 = activity.getString(R.string.tracking_direction_go_sub_2);
        returnSubtitle2 = activity.getString(R.string.tracking_direction_return_sub_2);
        this.stationInfos = stationInfos;
        this.trackedRoute = trackedRoute;
    }

    @Override
    public Bus getItem(int position) {
        return buses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id can point to a different bus after the data changes.
        return position;
    }

    /**
     * Keeps every bus whose routeId differs from fleetCode, ignoring case, in a new list that
     * replaces the old one. For example, removing "e05" also drops rows with routeId "E05".
     * fleetCode must be non-null because equalsIgnoreCase is called on it.
     */
    public void removeByFleetCode(String fleetCode) {
        ArrayList<Bus> buses = new ArrayList<Bus>();

        for (Bus bus : this.buses) {
            if (!fleetCode.equalsIgnoreCase(bus.routeId)) {
                buses.add(bus);
            }
        }

        this.buses = buses;
        notifyDataSetChanged();
    }

    public void setBuses(List<Bus> buses) {
        // A null argument is ignored and the current rows stay as they are.
        if (buses == null) {
            return;
        }
        if (this.buses != null) {
            // The adapter's own list is cleared and refilled rather than storing the caller's
            // list, so later sorting or edits of the argument do not change the rows.
            this.buses.clear();
        } else {
            this.buses = new ArrayList<>();
        }
        for (Bus bus : buses) {
            // Null entries and buses whose location AppUtils.isInvalidLatLng flags are dropped, so
            // getCount can be smaller than the size of the list passed in.
            if (bus == null || AppUtils.isInvalidLatLng(bus.location)) {
                continue;
            }
            this.buses.add(bus);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return buses == null ? 0 : buses.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Bus bus = getItem(position);

        ViewHolder holder;
        // Rows are recycled. A new row is inflated, and its child views are cached in a ViewHolder
        // tag, only when the list passes no view to reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.tracking_active_info_list_item, parent, false);

            holder = new ViewHolder();
            holder.fleetCodeView = (ExtendedTextViewBold) view.findViewById(R.id.tracking_info_item_fleet_code);
            holder.stationView = (ExtendedTextView) view.findViewById(R.id.tracking_info_item_station);
            holder.plateView = (ExtendedTextView) view.findViewById(R.id.tracking_info_item_bus_plate);
            holder.directionView = (ExtendedTextView) view.findViewById(R.id.tracking_info_item_direction);
            holder.timeView = (ExtendedTextView) view.findViewById(R.id.tracking_info_item_time);
            holder.timeUnitView = (ExtendedTextView) view.findViewById(R.id.tracking_info_item_time_unit);
            holder.distanceView = (ExtendedTextView) view.findViewById(R.id.tracking_info_item_distance);
            holder.velocityView = (ExtendedTextView) view.findViewById(R.id.tracking_info_item_velocity);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.fleetCodeView.setText(bus.routeId);
        String stationString = "";
        String directionString = "";
        Fleet fleet = stationInfos.get(bus.routeId);
        // These stay 0 when the route has no fleet entry or the direction is neither GO nor
        // RETURN, which leaves the label empty.
        int color = 0;
        int start = 0, end = 0;
        if (fleet == null) {
            stationString = SqlBuilder.builder(stationString).append(bus.stationName).toString();
        } else {
            stationString = SqlBuilder.builder(stationString).append(fleet.name).toString();

            // Direction label depends on whether the tracked station is one of the fleet's terminals
            if (bus.direction == Bus.Direction.GO) {
                // Example: a GO bus whose fleet has timeRange[1] equal to the tracked place id
                // gets returnSubtitle2 in returnColor. RETURN buses below mirror this with the two
                // indices swapped.
                if (trackedRoute.placeId == fleet.timeRange[0]) {
                    directionString = goSubtitle2;
                    color = goColor;
                } else if (trackedRoute.placeId == fleet.timeRange[1]) {
                    directionString = returnSubtitle2;
                    color = returnColor;
                } else {
                    directionString = goSubtitle;
                    color = goColor;
                }
            } else if (bus.direction == Bus.Direction.RETURN) {
                if (trackedRoute.placeId == fleet.timeRange[1]) {
                    directionString = goSubtitle2;
                    color = goColor;
                } else if (trackedRoute.placeId == fleet.timeRange[0]) {
                    directionString = returnSubtitle2;
                    color = returnColor;
                } else {
                    directionString = returnSubtitle;
                    color = returnColor;
                }
            }
            // start is set to the station text length and end to the label length. setSpan below
            // colors the range from start to start + end.
            start = stationString.length();
            end = directionString.length();
        }

        String stringAll = SqlBuilder.concat(stationString, directionString);
        // If creating or styling the span throws, the catch shows the name alone in stationView
        // and puts the label in the separate directionView.
        try {
            SpannableString span = new SpannableString(stringAll);
            span.setSpan(new ForegroundColorSpan(color), start, start + end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.directionView.setVisibility(View.GONE);
            holder.stationView.setText(span);
        } catch (Exception e) {
            if (fleet == null) {
                holder.stationView.setText(bus.stationName);
            } else {
                holder.stationView.setText(fleet.name);
            }
            holder.directionView.setVisibility(View.VISIBLE);
            holder.directionView.setText(directionString);
        }

        holder.plateView.setText(bus.plate);
        holder.velocityView.setText(activity.getString(R.string.tracking_item_velocity, bus.velocity));
        // Distances of 1000 and above are shown with the kilometre string and at most one decimal:
        // 1540 gives "1.5" and 2000 gives "2". Smaller values are shown unchanged with the metre
        // string.
        if (bus.distance >= 1000) {
            holder.distanceView.setText(activity.getString(R.string.tracking_item_distance_kilometter,
                    distanceFormat.format(((double) bus.distance) / 1000.0)));
        } else {
            holder.distanceView.setText(activity.getString(R.string.tracking_item_distance_metter,
                    String.valueOf(bus.distance)));
        }
        // The seconds are converted to whole minutes, plus one minute. For example, 125 gives
        // (125+60)/60 = 3, 3725 gives 63, and 0 gives 1.
        int minutes = (bus.time + 60) / 60;
        holder.timeView.setText(String.valueOf(minutes));
        Resources res = activity.getResources();
        // The unit text comes from a plurals resource, so its form agrees with the minute count.
        holder.timeUnitView.setText(res.getQuantityText(R.plurals.plurals_minutes_unit, minutes));

        return view;
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row instead of on
     * every bind.
     */
    protected class ViewHolder {
        private ExtendedTextViewBold fleetCodeView;
        private ExtendedTextView stationView;
        private ExtendedTextView plateView;
        private ExtendedTextView directionView;
        private ExtendedTextView timeView;
        private ExtendedTextView timeUnitView;
        private ExtendedTextView distanceView;
        private ExtendedTextView velocityView;
    }
}
