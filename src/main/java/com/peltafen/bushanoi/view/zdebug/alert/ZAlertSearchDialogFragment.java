/*
 * Dialog in the debug screen that lists saved searches and lets a tester open a route's direction
 * dialog. The same ListView shows one of two adapters, tracked by showingRoutes. The history
 * adapter shows entries newest first, grouped by month. Tapping an entry loads its saved segments,
 * converts them to Route objects, and swaps in the route adapter. Tapping a route opens the
 * direction dialog with the query built from the tapped entry, but only if mock location is
 * enabled. Dismissing while routes are shown goes back to the history instead of closing.
 */
package com.peltafen.bushanoi.view.zdebug.alert;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.OptionSearchDirects;
import com.peltafen.bushanoi.view.zdebug.ZdebugActivity;
import com.peltafen.bushanoi.view.zdebug.alert.direction.ZAlertDirectionDialogFragment;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.model.Address;
import com.peltafen.model.RouteDirections;
import com.peltafen.model.RouteQuery;
import com.peltafen.model.Route;
import com.peltafen.model.Stop;
import com.peltafen.sql.bo.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.MessageDialog;
import unnamed.SearchHistoryDao;
import unnamed.SqlBuilder;

public class ZAlertSearchDialogFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned by the generated view binding class from the dialog's layout.
     */
    @BindView(R.id.Debug_HistorySearchedRoute_listview)
    protected ListView historyList;

    /**
     * Set in bindViews by casting the host, so the fragment must be hosted by ZdebugActivity.
     * setUpContent and the click handlers use this field, so bindViews must have run first.
     */
    private ZdebugActivity activity;

    private SearchHistoryDao historyStore;

    /**
     * Query built from the last history entry tapped, and later handed to the direction dialog
     * with the chosen route.
     */
    private RouteQuery selectedTrip;

    /**
     * False while the history adapter is shown, true while the route adapter is. onItemClick and
     * dismissDialog branch on it.
     */
    private boolean showingRoutes = false;

    public static ZAlertSearchDialogFragment newInstance() {

        Bundle args = BaseDialogFragment.createDefaultArguments(R.string.alert_bus_get_off_title, R.layout
                .zalert_get_off_bus_layout);

        ZAlertSearchDialogFragment instance = new ZAlertSearchDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        activity = (ZdebugActivity) getActivity();
    }

    @Override
    public void setUpContent(View view) {

        historyStore = new SearchHistoryDao(activity);

        historyList.setOnItemClickListener(this);
        this.reloadHistory();
    }

    /**
     * With no entries the list is hidden and its current adapter is left in place.
     */
    private void reloadHistory() {
        ArrayList<Trip> history = historyStore.getAllSummaries();

        if (history.isEmpty()) {
            historyList.setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            showHistory(history);
        }
    }

    /**
     * Returns false and shows a dialog whose button opens developer settings when mock location is
     * off.
     */
    public boolean ensureLocationEnabled() {
        if (!AndroidUtils.isMockLocationEnabled(activity)) {
            MessageDialog dialog = new MessageDialog(activity, "Yêu cầu bạn bật vị trí giả mới test được",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AndroidUtils.openDeveloperSettings(activity);
                        }
                    });
            activity.showDialog(dialog);
            return false;
        }
        return true;
    }

    @Override
    public void dismissDialog() {
        if (showingRoutes) {
            // Rebuilds the history adapter from the store, replacing the route adapter, before the
            // flag is reset.
            reloadHistory();
            showingRoutes = false;
        } else {
            // do default
            super.dismissDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showingRoutes) {

            // When mock location is off, both the dialog and a toast are shown and no route is
            // opened.
            if (!ensureLocationEnabled()) {
                ToastUtils
                        .showBlackToast(activity, "Yêu cầu bạn bật vị trí giả mới test được");
                return;
            }

            Route route = (Route) parent.getItemAtPosition(position);
            activity.showFragment(ZAlertDirectionDialogFragment.newInstance(selectedTrip, route));
        } else {
            Trip trip = (Trip) parent.getItemAtPosition(position);
            // The tapped entry's endTime is the key used to look up its saved segments.
            List<Trip> waypoints =
                    historyStore.getByInputId(trip.endTime);

            // Saved before switching adapters, because the next route tap needs it.
            selectedTrip = toTrip(trip);
            ArrayList<Route> routes = toRouteList(waypoints);
            RouteDirections options = new RouteDirections(OptionSearchDirects.A_B, routes, true);
            historyList
                    .setAdapter(new SearchedRouteAdapter(activity, options.getCurrentRoutes()));
            showingRoutes = true;
        }
    }

    /**
     * Builds one Route per waypoint. The segment's distance goes to group, duration to subgroup
     * and speed to index, which is where SearchedRouteAdapter reads them back.
     */
    private ArrayList<Route> toRouteList(List<Trip> waypoints) {

        ArrayList<Route> routes = new ArrayList<>();

        for (Trip wp : waypoints) {
            Route toRoute = new Route();

            // Mended to Trip's own names (segment, waypoints), column for column as
            // HistorySearchedRoute.toFullRoutes reads what SearchedListLayout stores.
            Trip.Segment segment = wp.segment;

            // Each stored segment becomes one Route; the segment's start and end location and name
            // map straight across.
            toRoute.start = segment.location0;
            toRoute.startName = segment.name0;

            toRoute.end = segment.location1;
            toRoute.endName = segment.name1;

            toRoute.group = segment.distance;
            toRoute.subgroup = segment.duration;
            toRoute.index = segment.speed;
            // Given an empty list up front so SearchedRouteAdapter can loop over stops even when a
            // segment has no waypoints.
            toRoute.stops = new ArrayList<>();

            for (Trip.Waypoint stop : wp.waypoints) {
                Stop toStop = new Stop();

                // Field names do not pair one to one. For example, outbound becomes favorite,
                // which picks the person icon, and the waypoint's note becomes address, the text
                // drawn in the route diagram.
                toStop.stopId = stop.order;
                toStop.favorite = stop.outbound;
                toStop.selected = stop.returnTrip;
                toStop.order = stop.groupIndex;
                toStop.startHour = stop.startHour;
                toStop.startMinute = stop.startMinute;
                toStop.location = stop.location;
                toStop.name = stop.name;
                toStop.shortName = stop.address;
                toStop.address = stop.note;
                toStop.zone = stop.zone;
                toStop.endHour = stop.endHour;
                toStop.endMinute = stop.endMinute;
                toStop.exitLocation = stop.exitLocation;
                toStop.note = stop.description;
                toStop.distance = stop.distance;
                toStop.duration = stop.duration;
                toStop.priority = stop.speed;
                toStop.speed = stop.priority;

                toRoute.stops.add(toStop);
            }

            routes.add(toRoute);
        }

        return routes;
    }

    /**
     * Copies the entry's two endpoints into a new RouteQuery, with each endpoint's type becoming
     * the address number and its label becoming the street.
     */
    private RouteQuery toTrip(Trip trip) {
        RouteQuery toTrip = new RouteQuery();

        toTrip.from = new Address();
        Trip.Endpoint from = trip.origin;
        toTrip.from.location = from.location;
        toTrip.from.number = from.type;
        toTrip.from.street = from.label;

        toTrip.to = new Address();
        Trip.Endpoint to = trip.destination;
        toTrip.to.location = to.location;
        toTrip.to.number = to.type;
        toTrip.to.street = to.label;

        return toTrip;
    }

    private void showHistory(ArrayList<Trip> items) {
        SearchHistoryAdapter adapter =
                new SearchHistoryAdapter(activity);
        // Sorts the list from the store in place, newest endTime first, so each month's first
        // entry is its newest.
        Collections.sort(items, new TimeDescendingComparator());
        ArrayList<String> dateList = new ArrayList<>();

        String prefix = getString(R.string.history_header_month_label);
        for (Trip item : items) {

            Date date = new Date(item.endTime);
            // Key used only to detect a new month, e.g. trips on 20 Mar, 2 Mar and 28 Feb give
            // rows: March header, 20 Mar, 2 Mar, February header, 28 Feb.
            String dateString =
                    SqlBuilder.newBuilder(prefix, " ").append(AppUtils.formatMonthYear(date)).toString();
            // a header row is added before the first entry of each month
            if (!containsString(dateList, dateString)) {
                dateList.add(dateString);
                // The header row and the following trip row are the same Trip object, and the
                // header shows its endTime's month.
                adapter.addHeader(item);
            }
            adapter.addItem(item);
        }

        historyList.setAdapter(adapter);
    }

    /**
     * Linear scan over the months already seen; the list holds at most one key per month.
     */
    private boolean containsString(List<String> list, String item) {
        for (String s : list) {
            if (item.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private class TimeDescendingComparator implements Comparator<Trip> {

        @Override
        public int compare(Trip trip1, Trip trip2) {
            // Comparing trip2 to trip1 gives descending order, and Long.compare avoids the
            // overflow a subtraction could cause.
            return Long.compare(trip2.endTime, trip1.endTime);
        }
    }
}
