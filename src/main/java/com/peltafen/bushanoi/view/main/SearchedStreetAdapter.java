/*
 * List adapter for route search results. Each row shows a diagram of the route's stops, its
 * 1-based number, two distances and a count, and reuses inflated rows through a view holder. A
 * touch listener on each row's horizontal scroll area treats a short press as a tap: it opens the
 * route's directions on the map and then asks the owning SearchedListLayout to reopen the search.
 * The items list is kept by reference, so changes to it show through getCount and getItem.
 */
package com.peltafen.bushanoi.view.main;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.model.Route;
import com.peltafen.model.Stop;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;

import java.text.DecimalFormat;
import java.util.List;

public class SearchedStreetAdapter extends BaseAdapter {

    private BaseActivity activity;
    private List<Route> items;
    private SearchedListLayout listLayout;
    /**
     * Serves both as the threshold for switching to kilometres and as the divisor.
     */
    private static final int metersPerKm = 1000;
    /**
     * Keeps at most one decimal and drops a trailing zero; e.g. 1.5 prints "1.5" and 2.0 prints
     * "2".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#.#");

    public SearchedStreetAdapter(BaseActivity activity, List<Route> items, SearchedListLayout listLayout) {
        this.activity = activity;
        this.items = items;
        this.listLayout = listLayout;
    }

    @Override
    public Route getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Route item = getItem(position);
        ViewHolder holder;
        // Inflates the row once and caches its child views in a holder stored as the view tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.searched_street_item, parent, false);
            holder = new ViewHolder();
            holder.diagramLayout = (LinearLayout) convertView.findViewById(R.id.searched_street_diagram_lnt);
            holder.stopNumberText = (ExtendedTextViewBold) convertView.findViewById(R.id.search_street_stt);
            holder.distanceText = (ExtendedTextViewBold) convertView.findViewById(R.id.searched_street_distance);
            holder.distanceUnitText = (ExtendedTextView) convertView.findViewById(R.id.searched_street_distance_unit);
            holder.walkingDistanceText = (ExtendedTextViewBold) convertView.findViewById(R.id.searched_street_walking_distance);
            holder.walkingDistanceUnitText = (ExtendedTextView) convertView.findViewById(R.id.searched_street_walking_distance_unit);
            holder.fleetCountText = (ExtendedTextViewBold) convertView.findViewById(R.id.searched_street_fleet_count);
            holder.reviewScroll = (HorizontalScrollView) convertView.findViewById(R.id.search_street_review);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The diagram is cleared on every bind because a recycled row still holds the previous
        // route's icons.
        holder.diagramLayout.removeAllViews();
        for (int j = 0; j < item.stops.size(); j++) {
            Stop stop = item.stops.get(j);
            if (stop != null) {
                // Favorite stops get only a person icon; other stops get a bus icon followed by
                // their address in white text.
                if (stop.favorite) {
                    holder.diagramLayout.addView(SearchedListLayout.createIcon(activity, R.drawable.ic_person));
                } else {
                    holder.diagramLayout.addView(SearchedListLayout.createIcon(activity,
                            R.drawable.ic_search_street_bus));
                    ExtendedTextView textView = new ExtendedTextView(activity);
                    textView.setText(stop.address);
                    textView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.white_full));
                    holder.diagramLayout.addView(textView);
                }
                // Adds an arrow after each stop except the one at the last index, so arrows sit
                // between entries.
                if (j != item.stops.size() - 1) {
                    holder.diagramLayout.addView(SearchedListLayout.createFitIcon(activity, R.drawable.ic_arrow_diagram_view_large));
                }
            }
        }
        holder.stopNumberText.setText(String.valueOf(position + 1));
        // The value is treated as metres: e.g. 1340 shows "1.3" with the km unit, and 850 shows
        // "850" with the m unit.
        if (item.subgroup >= metersPerKm) {
            holder.distanceText.setText(distanceFormat.format((double) item.subgroup / metersPerKm));
            holder.distanceUnitText.setText(R.string.search_route_item_km_unit);
        } else {
            holder.distanceText.setText(String.valueOf(item.subgroup));
            holder.distanceUnitText.setText(R.string.search_route_item_m_unit);
        }
        // The same metre-to-kilometre rule applied to index, shown as the walking distance.
        if ((item.index) >= metersPerKm) {
            holder.walkingDistanceText.setText(distanceFormat.format((double) (item.index) / metersPerKm));
            holder.walkingDistanceUnitText.setText(R.string.search_route_item_km_unit);
        } else {
            holder.walkingDistanceText.setText(String.valueOf(item.index));
            holder.walkingDistanceUnitText.setText(R.string.search_route_item_m_unit);
        }
        holder.fleetCountText.setText(String.valueOf(item.group));
        // The route is stored on the scroll view so the touch listener can read it back on
        // release.
        holder.reviewScroll.setTag(item);
        holder.reviewScroll.setOnTouchListener(new QuickTapListener());
        return convertView;
    }

    private class QuickTapListener implements View.OnTouchListener {
        /**
         * Holds the press time on ACTION_DOWN, then is overwritten with the press duration on
         * ACTION_UP.
         */
        private long downTime = 0;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                downTime = System.currentTimeMillis() - downTime;
                // Presses longer than 300 ms are not taken as a tap, so dragging the scroll view
                // does not open directions.
                if (downTime > 300) {
                    return false;
                }
                Route item = (Route) v.getTag();
                DirectionsOnMap.showDirectionsWithRoute(activity, item);
                listLayout.reopenSearch();
            }
            // Always returns false, so the scroll view still receives and handles every touch
            // event.
            return false;
        }
    }

    private class ViewHolder {
        private LinearLayout diagramLayout;
        private ExtendedTextViewBold stopNumberText;
        private ExtendedTextViewBold distanceText;
        private ExtendedTextView distanceUnitText;
        private ExtendedTextViewBold walkingDistanceText;
        private ExtendedTextView walkingDistanceUnitText;
        private ExtendedTextViewBold fleetCountText;
        private HorizontalScrollView reviewScroll;
    }

}
