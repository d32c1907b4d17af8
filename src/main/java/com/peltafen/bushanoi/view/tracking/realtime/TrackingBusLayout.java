/*
 * Fragment for tracking buses at one place, built around a pager with a bus list tab and a fleet
 * tab, plus a favourite star in the menu. show opens it without fleet data, while openForRoute
 * first loads the place's fleets, refuses to open when there are none, and hands them to the tabs.
 * The tracked place comes from getController, and the selected tab is restored from a Result kept
 * under Key.TRACKING_BUS_LAYOUT. Lifecycle calls are forwarded to the tabs: onResume shows them,
 * onStop hides them all and onDestroy releases their bindings.
 */
package com.peltafen.bushanoi.view.tracking.realtime;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.Key;
import com.peltafen.bushanoi.common.PointType;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.base.PageAdapter;
import com.peltafen.bushanoi.view.lookup.fleet.FleetInfoLayout;
import com.peltafen.bushanoi.view.main.DirectionsOnMap;
import com.peltafen.bushanoi.view.main.RouteSearchingManager;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.model.Result;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.Place;
import com.peltafen.sql.bo.PointInfo;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

import unnamed.FavoritePointStore;
import unnamed.FleetDao;
import unnamed.FleetTab;
import unnamed.StationInfoFragment;

public class TrackingBusLayout extends BaseFragment implements ViewPager.OnPageChangeListener, ActivityResultListener {
    public static void show(BaseActivity activity) {
        TrackingBusLayout fragment = new TrackingBusLayout();
        fragment.setArguments(buildArguments());
        // With fromRoute false, the bus tab starts with loading set to false and loads its own
        // fleet map, since stationInfos stays null.
        fragment.fromRoute = false;
        activity.replaceFragment(fragment);
    }

    private static Bundle buildArguments() {
        return buildArgs(ControllerId.TRACKING_INFO, R.string.tracking_manager_title, R.layout.tracking_info_layout, R.menu.favorite);
    }

    public static boolean openForRoute(BaseActivity activity, MapPlace place) {
        // A null place is treated the same as a place with no fleets.
        ArrayMap<String, Fleet> fleets = place != null ? new FleetDao(activity).getByCodesAndStation(place.phone, place.placeId) : null;
        if (fleets == null || fleets.size() == 0) {
            // Releases the TRACKING_INFO controller, shows a toast and returns false so the caller
            // knows nothing was opened.
            activity.getHelper().releaseController(ControllerId.TRACKING_INFO);
            ToastUtils.showBlackToast(activity, R.string.tracking_route_station_fleet_no_in_TSC);
            return false;
        }
        // The place is sent to the TRACKING_INFO controller before the fragment is replaced.
        activity.getHelper().sendData(ControllerId.TRACKING_INFO, place);
        TrackingBusLayout fragment = new TrackingBusLayout();
        fragment.setArguments(buildArguments());
        fragment.stationInfos = fleets;
        fragment.fromRoute = true;
        activity.replaceFragment(fragment);
        return true;
    }

    private ArrayList<BaseView> tabs;
    private BaseActivity activity;
    private Result pageState;

    private MapPlace trackedRoute;
    private ArrayMap<String, Fleet> stationInfos;
    /**
     * Id of the favourite record for this station, or -1 when none is saved. It decides which star
     * icon is shown.
     */
    private int favoriteId = -1;
    private boolean fromRoute = false;

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        activity = (BaseActivity) getActivity();
        trackedRoute = (MapPlace) getController();
        // An empty description is replaced by the phone value, which the bus tab sends with each
        // vehicle state request.
        if (TextUtils.isEmpty(trackedRoute.description)) {
            trackedRoute.description = trackedRoute.phone;
        }
        // Falls back to a new Result when no state was stored. Its status picks the starting tab
        // in initViews.
        pageState = activity.getDataOrDefault(Key.TRACKING_BUS_LAYOUT, new Result<>());
    }

    @Override
    protected void initViews(View view) {
        ExtendedTextView name = (ExtendedTextView) view.findViewById(R.id.tracking_info_name);
        name.setText(trackedRoute.name2);
        // Title is clickable but does nothing
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Tab order must match the Tab enum, because stored status values are used as pager
        // positions: the bus list is at 0 (TAB_OBSERVER) and the fleet tab at 1.
        tabs = new ArrayList<>(2);

        BusToStationController page = new BusToStationController(activity, this, trackedRoute,
                controllerId, stationInfos, fromRoute);
        tabs.add(page);

        FleetTab fleetPage = new FleetTab(activity, trackedRoute, stationInfos);
        tabs.add(fleetPage);

        PagerSlidingTabStrip tabStrip = view.findViewById(R.id.tracking_bus_tabs);
        ViewPager pager = view.findViewById(R.id.tracking_bus_pager);
        pager.setAdapter(new PageAdapter(tabs));
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(this);
        pager.setCurrentItem(pageState.status);
        // The accuracy warning is shown only while the activity holds no true flag under
        // Key.NOTIFY_TRACKING_ACCURACY, and showing it sets that flag.
        Boolean accuracyNotification = (Boolean) activity.getData(Key.NOTIFY_TRACKING_ACCURACY);
        if (accuracyNotification == null || !accuracyNotification) {
            ToastUtils.showBlackToast(activity, R.string.notification_tracking_accuracy_warning);
            activity.putData(Key.NOTIFY_TRACKING_ACCURACY, true);
        }
    }

    @Override
    public void handleBack() {
        // Drops the stored tab state so the next opening starts from a default Result.
        activity.removeData(Key.TRACKING_BUS_LAYOUT);
        releaseController();
        // The screen to return to is picked from the controller that is current after release. Any
        // id not listed goes to the route search screen.
        switch (getCurrentControllerId()) {
            case SEARCH_STREET_MANAGER: {
                RouteSearchingManager.showFromActivity(activity);
                break;
            }
            case SEARCH_DIRECTIONS_ON_MAP: {
                DirectionsOnMap.showDirections(activity);
                break;
            }
            case FLEET_INFO: {
                FleetInfoLayout.showFleetInfo(activity);
                break;
            }
            case BUS_STATION_INFO: {
                StationInfoFragment.show(activity);
                break;
            }
            default: {
                RouteSearchingManager.showFromActivity(activity);
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = getMenu().findItem(R.id.menu_favorite);
        // Looks up whether this place is already saved as a favourite station, to set the initial
        // star.
        favoriteId = new FavoritePointStore(activity).findId(PointType.STATION.getValue(), trackedRoute.placeId);
        updateFavoriteIcon(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabs != null) {
            for (BaseView tab : tabs) {
                tab.releaseBinding();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // deleteById returning -1 counts as success, since -1 is the value that means not a
            // favourite. Any other result keeps the star filled and shows the failure toast.
            if (favoriteId != -1) {
                favoriteId = new FavoritePointStore(activity).deleteById(favoriteId);
                if (favoriteId == -1) {
                    updateFavoriteIcon(item);
                    ToastUtils.showBlackToast(activity, R.string.alert_remove_favorite_success);
                } else {
                    ToastUtils.showBlackToast(activity, R.string.alert_remove_favorite_fail);
                }
            } else {
                Place place = new Place();
                // The place id is stored in place.priority of the new favourite.
                place.priority = trackedRoute.placeId;
                place.pointType = new PointInfo(PointType.STATION);
                place.address = trackedRoute.address;
                place.title = trackedRoute.name2;
                place.location = trackedRoute.location;
                // upsert returns -1 on failure and the new id otherwise.
                favoriteId = new FavoritePointStore(activity).upsert(place);
                if (favoriteId == -1) {
                    ToastUtils.showBlackToast(activity, R.string.alert_save_favorite_fail);
                } else {
                    ToastUtils.showBlackToast(activity, R.string.alert_save_favorite_success);
                    updateFavoriteIcon(item);
                }
            }
        }
        // Returns true for every item, so no selection is passed on.
        return true;
    }

    private void updateFavoriteIcon(MenuItem item) {
        if (favoriteId != -1) {
            item.setIcon(R.drawable.ic_star_fill);
            // The tint is applied with SRC_ATOP, so the drawable keeps its shape and takes the
            // filled or empty star color.
            item.getIcon().setColorFilter(ContextCompat.getColor(activity, R.color.icon_star_color_fill_tint),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            item.setIcon(R.drawable.ic_star);
            item.getIcon().setColorFilter(ContextCompat.getColor(activity, R.color.icon_star_color_empty_tint),
                    PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Hides the tab at the stored status and calls onData on the newly selected tab, which for
        // the bus tab restarts polling.
        tabs.get(pageState.status).onHide();
        tabs.get(i).onData(null);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        for (BaseView tab : tabs) {
            // Only tabs reporting isReady are shown again. The bus tab's onShow starts polling,
            // which touches views set up in onLoadData.
            if (tab.isReady()) {
                tab.onShow();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (BaseView tab : tabs) {
            tab.onHide();
        }
    }

    public enum Tab {
        TAB_OBSERVER, TAB_FLEET
    }
}
