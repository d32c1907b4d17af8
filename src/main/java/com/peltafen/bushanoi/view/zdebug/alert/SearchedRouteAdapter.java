/*
 * Shows a caller-supplied list of Route objects, one row each. Each row holds a horizontal diagram
 * of the route's stops, a 1-based sequence number, two distance values in m or km, and a count.
 * The diagram is rebuilt on every bind: favorite stops get a person icon, other stops a bus icon
 * plus their address text, with an arrow between consecutive stops. Rows are recycled through a
 * view holder kept in the view's tag.
 */
package com.peltafen.bushanoi.view.zdebug.alert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.main.SearchedListLayout;
import com.peltafen.model.Route;
import com.peltafen.model.Stop;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;

import java.text.DecimalFormat;
import java.util.List;

public class SearchedRouteAdapter extends BaseAdapter {

    /**
     * Used as the context for the icons and text views created for each stop.
     */
    private BaseActivity activity;
    /**
     * Kept as the caller's list reference, and getCount and getItem read it directly.
     */
    private List<Route> routes;

    /**
     * At most one decimal digit and no trailing zero, e.g. 1.5 prints "1.5" and 2.0 prints "2".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#.#");

    /**
     * Values from this threshold up are divided by 1000 and shown with the km unit string.
     */
    private static final int METERS_PER_KM = 1000;

    public SearchedRouteAdapter(BaseActivity activity, List<Route> list) {
        this.activity = activity;
        this.routes = list;
    }

    @Override
    public Route getItem(int index) {
        return routes.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        Route item = getItem(postion);
        RouteViewHolder holder;

        if (convertView == null) {
            convertView =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.searched_street_item, parent, false);
            holder = new RouteViewHolder();
            holder.diagram = (LinearLayout) convertView.findViewById(R.id.searched_street_diagram_lnt);
            holder.sequence = (ExtendedTextViewBold) convertView.findViewById(R.id.search_street_stt);
            holder.distance = (ExtendedTextViewBold)
                    convertView.findViewById(R.id.searched_street_distance);
            holder.distanceUnit = (ExtendedTextView)
                    convertView.findViewById(R.id.searched_street_distance_unit);
            holder.walkingDistance = (ExtendedTextViewBold)
                    convertView.findViewById(R.id.searched_street_walking_distance);
            holder.walkingDistanceUnit = (ExtendedTextView)
                    convertView.findViewById(R.id.searched_street_walking_distance_unit);
            holder.fleetCount = (ExtendedTextViewBold)
                    convertView.findViewById(R.id.searched_street_fleet_count);
            holder.reviewScroll = (HorizontalScrollView)
                    convertView.findViewById(R.id.search_street_review);
            convertView.setTag(holder);
        } else {
            holder = (RouteViewHolder) convertView.getTag();
        }

        // A recycled row still holds the previous route's diagram, so it is cleared before the new
        // stops are added.
        holder.diagram.removeAllViews();

        // For n stops this adds n icon groups and n−1 arrows. With no stops the diagram stays
        // empty.
        for (int i = 0; i < item.stops.size(); i++) {
            Stop stopItem = item.stops.get(i);
            // Favorite stops get only the person icon and no name text.
            if (stopItem.favorite) {
                holder.diagram.addView(SearchedListLayout.createIcon(activity, R.drawable.ic_person));
            } else {

                holder.diagram
                        .addView(SearchedListLayout.createIcon(activity, R.drawable.ic_search_street_bus));

                // not walk, draw name
                TextView name = new ExtendedTextView(activity);
                name.setText(stopItem.address);
                name.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.white_full));
                holder.diagram.addView(name);
            }
            if (i != item.stops.size() - 1) {
                holder.diagram.addView(SearchedListLayout.createFitIcon(activity, R.drawable.ic_arrow_diagram_view_large));
            }
        }

        // Positions start at 0, so the first row shows "1".
        holder.sequence.setText(String.valueOf(postion + 1));
        // Example: 1234 shows "1.2" with the km unit, while 850 shows "850" with the m unit. The
        // value 1000 itself shows "1" km.
        if (item.subgroup >= METERS_PER_KM) {
            holder.distance.setText(distanceFormat.format((double) item.subgroup / 1000.0d));
            holder.distanceUnit.setText(R.string.search_route_item_km_unit);
        } else {
            holder.distance.setText(String.valueOf(item.subgroup));
            holder.distanceUnit.setText(R.string.search_route_item_m_unit);

        }

        // Same metres-or-km rule as above, applied to index for the walking distance fields.
        if (item.index >= METERS_PER_KM) {
            holder.walkingDistance.setText(distanceFormat
                    .format((double) item.index / 1000.0d));
            holder.walkingDistanceUnit.setText(R.string.search_route_item_km_unit);
        } else {
            holder.walkingDistance.setText(String.valueOf(item.index));
            holder.walkingDistanceUnit.setText(R.string.search_route_item_m_unit);
        }

        holder.fleetCount.setText(String.valueOf(item.group));
        // Stores this row's route as the scroll view's tag, replacing the route left over from a
        // recycled row.
        holder.reviewScroll.setTag(item);

        return convertView;
    }

    /**
     * Caches a row's child views, set once when the row is inflated.
     */
    private class RouteViewHolder {
        private LinearLayout diagram;
        private ExtendedTextViewBold sequence;
        private ExtendedTextViewBold distance;
        private ExtendedTextView distanceUnit;
        private ExtendedTextViewBold fleetCount;
        private ExtendedTextViewBold walkingDistance;
        private ExtendedTextView walkingDistanceUnit;
        private HorizontalScrollView reviewScroll;
    }
}
