/*
 * Dialog that lists saved route searches grouped by month, newest first, and replays one when
 * tapped. setUpContent loads summaries from SearchHistoryDao, and populateAdapter sorts them by
 * descending end time, inserting a header before the first trip of each month caption. A tap
 * fetches the stored trips for that search, sends its endpoints to the street search controller,
 * opens a results screen built from those trips, and closes the dialog 300 ms later. setUpContent
 * and the callbacks use busActivity, which bindViews sets.
 */
package com.peltafen.bushanoi.view.main.history;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.OptionSearchDirects;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.main.SearchedListLayout;
import com.peltafen.model.Address;
import com.peltafen.model.Route;
import com.peltafen.model.RouteDirections;
import com.peltafen.model.RouteQuery;
import com.peltafen.model.Stop;
import com.peltafen.sql.bo.Trip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BaseDialogFragment;
import unnamed.SearchHistoryDao;
import unnamed.SqlBuilder;

public class HistorySearchedRoute extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    @BindView(R.id.HistorySearchedRoute_listview)
    protected ListView historyList;
    private BusActivity busActivity;
    private SearchHistoryDao historyManager;
    /**
     * Set only in newInstance. It chooses in dismissDialog between restarting route search and the
     * default dismissal.
     */
    private boolean returnsToMain = false;

    /**
     * Calls find.equals on each entry, so find must not be null; null entries in the list are
     * harmless.
     */
    private boolean containsString(List<String> array, String find) {
        for (String string : array) {
            if (find.equals(string)) {
                return true;
            }
        }
        return false;
    }

    private void populateAdapter(ArrayList<Trip> data) {
        HistorySearchedAdapter adapterList = new HistorySearchedAdapter(busActivity);

        String itemDesc;
        Date itemDate;
        // Sorting newest first keeps each month's trips contiguous, so a header is added only at
        // the first trip of a new caption. For example, trips ending in March, March and February
        // give header(March), item, item, header(February), item.
        Collections.sort(data, new DateDescComparator());
        ArrayList<String> quaryLogTimes = new ArrayList<>();
        String month = getString(R.string.history_header_month_label);
        for (Trip log : data) {
            itemDate = new Date(log.endTime);
            // The caption is used only as the month's dedupe key; the adapter formats its own
            // header text from the trip.
            itemDesc = SqlBuilder.newBuilder(month, " ").append(AppUtils.formatMonthYear(itemDate)).toString();
            // a header row starts each new month
            if (!containsString(quaryLogTimes, itemDesc)) {
                quaryLogTimes.add(itemDesc);
                adapterList.addHeader(log);
            }
            adapterList.addItem(log);
        }
        historyList.setAdapter(adapterList);
    }

    /**
     * Copies each trip's segment into a Route and each waypoint into a Stop. The pairings do not
     * follow the names (point.priority goes to stop.speed and point.speed to stop.priority), so
     * change one only together with what reads these Stops.
     */
    private ArrayList<Route> toFullRoutes(List<Trip> tripList) {
        ArrayList<Route> _r = new ArrayList<>();
        for (Trip trip : tripList) {
            Route route = new Route();
            route.start = trip.segment.location0;
            route.startName = trip.segment.name0;
            route.end = trip.segment.location1;
            route.endName = trip.segment.name1;
            route.group = trip.segment.distance;
            route.subgroup = trip.segment.duration;
            route.index = trip.segment.speed;
            route.stops = new ArrayList<>();
            for (Trip.Waypoint point : trip.waypoints) {
                Stop stop = new Stop();
                stop.stopId = point.order;
                stop.favorite = point.outbound;
                stop.selected = point.returnTrip;
                stop.order = point.groupIndex;
                stop.startHour = point.startHour;
                stop.startMinute = point.startMinute;
                stop.location = point.location;
                stop.name = point.name;
                stop.shortName = point.address;
                stop.address = point.note;
                stop.zone = point.zone;
                stop.endHour = point.endHour;
                stop.endMinute = point.endMinute;
                stop.exitLocation = point.exitLocation;
                stop.note = point.description;
                stop.distance = point.distance;
                stop.duration = point.duration;
                stop.speed = point.priority;
                stop.priority = point.speed;
                route.stops.add(stop);
            }
            _r.add(route);
        }
        return _r;
    }

    /**
     * Carries each endpoint's location, type and label into the address's location, number and
     * street, and names it as the route fields show it.
     */
    private RouteQuery toStreetSearch(Trip trip) {
        RouteQuery routeQuery = new RouteQuery();
        routeQuery.from = new Address();
        routeQuery.from.location = trip.origin.location;
        routeQuery.from.number = trip.origin.type;
        routeQuery.from.street = trip.origin.label;
        routeQuery.from.name = routeQuery.from.toDisplayString();
        //----
        routeQuery.to = new Address();
        routeQuery.to.location = trip.destination.location;
        routeQuery.to.number = trip.destination.type;
        routeQuery.to.street = trip.destination.label;
        routeQuery.to.name = routeQuery.to.toDisplayString();
        return routeQuery;
    }

    public static HistorySearchedRoute newInstance(boolean main, boolean stay) {
        HistorySearchedRoute fragment = new HistorySearchedRoute();
        // The bundle carries the title, layout and style resources; main is kept on the instance
        // only.
        Bundle args = createBundle(R.string.history_title, R.layout.search_history_listview_layout, R.style.DIALOG_FRAGMENT,
                true, -1);
        fragment.setArguments(args);
        fragment.returnsToMain = main;
        return fragment;
    }

    @Override
    public void dismissDialog() {
        // The controller is released before either way of closing.
        busActivity.getHelper().releaseController(ControllerId.HISTORY_SEARCHED_ROUTE);
        if (!returnsToMain) {
            // Route search starts first, and the activity closes the dialog fragment 300 ms later
            // instead of super.dismissDialog.
            busActivity.startRouteSearch();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.dismissDialogFragment();
                }
            }, 300);
        } else {
            super.dismissDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows consume their own clicks in the adapter, so this is normally a search row;
        // either way the row holds a Trip.
        Trip historyItem = (Trip) parent.getItemAtPosition(position);

        // The tapped trip's end time is the key for every trip stored under that search.
        List<Trip> logHistory = historyManager.getByInputId(historyItem.endTime);
        RouteQuery routeQuery = toStreetSearch(historyItem);
        busActivity.getHelper().sendData(ControllerId.SEARCH_STREET_MANAGER, routeQuery);
        ArrayList<Route> _r = toFullRoutes(logHistory);
        RouteDirections routes = new RouteDirections(OptionSearchDirects.A_B, _r, true);
        // This hides the history controller before opening the results screen on top.
        busActivity.getHelper().hideController(ControllerId.HISTORY_SEARCHED_ROUTE);
        SearchedListLayout.openWithState(busActivity, routes, false);

        // The Handler is created on the calling UI thread, so the delayed dismissal runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.dismissDialogFragment();
            }
        }, 300);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        busActivity = (BusActivity) getActivity();
    }

    @Override
    protected void setUpContent(View view) {
        historyManager = new SearchHistoryDao(busActivity);

        historyList.setOnItemClickListener(this);
        ArrayList<Trip> logSearches = historyManager.getAllSummaries();
        // An empty history hides the list, and no adapter is ever set.
        if (logSearches.isEmpty()) {
            historyList.setVisibility(View.GONE);
        } else {
            historyList.setVisibility(View.VISIBLE);
            populateAdapter(logSearches);
        }
    }

    private class DateDescComparator implements Comparator<Trip> {
        @Override
        public int compare(Trip lhs, Trip rhs) {
            // The arguments are swapped to give descending order. Long.compare avoids the overflow
            // a subtraction could cause.
            return Long.compare(rhs.endTime, lhs.endTime);
        }
    }
}
