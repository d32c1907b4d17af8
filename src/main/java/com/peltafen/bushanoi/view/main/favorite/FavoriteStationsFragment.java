/*
 * A dialog that lists the saved bus-station favourites, newest first. Tapping one opens bus
 * tracking for the matching station, and its remove icon deletes it. The station list is loaded
 * from FavoritePointStore in setUpContent, after bindViews has created the store and read the
 * standalone flag. The same ArrayList is shared with the adapter, so removals edit it in place and
 * then refresh the adapter. The standalone flag decides whether closing the dialog goes back to
 * route search or uses the base dialog behaviour.
 */
package com.peltafen.bushanoi.view.main.favorite;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.PointType;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.bushanoi.view.tracking.realtime.TrackingBusLayout;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.Place;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import unnamed.BaseDialogFragment;
import unnamed.FavoritePointStore;

public class FavoriteStationsFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    @BindView(R.id.FavoriteStation_listview)
    protected ListView lvFavorite;

    private FavoritePointStore favoriteDao;
    private ArrayList<Place> favoriteStations;
    private BusActivity busActivity;
    private boolean standalone = false;
    /**
     * Bundle key for the standalone flag.
     */
    private static final String ARG_STANDALONE = "FavoriteStationsFragment.standalone";

    public static FavoriteStationsFragment newInstance(boolean standalone) {
        FavoriteStationsFragment fragment = new FavoriteStationsFragment();
        Bundle args = createDefaultArguments(R.string.favorite_station_title,
                R.layout.favorite_station_dialog_fragment);
        args.putBoolean(ARG_STANDALONE, standalone);
        fragment.setArguments(args);
        // standalone is kept in a field and also in the arguments Bundle, so it survives recreation.
        fragment.standalone = standalone;
        return fragment;
    }

    /**
     * An empty or null list just hides the list view. Otherwise the first station whose category
     * equals selectionId is removed, and the list is hidden if that left it empty.
     */
    private void removeFavorite(int selectionId) {
        if (favoriteStations == null || favoriteStations.isEmpty()) {
            lvFavorite.setVisibility(View.GONE);
            return;
        }
        lvFavorite.setVisibility(View.VISIBLE);
        for (Place station : favoriteStations) {
            if (station != null &&
                    station.category == selectionId) {
                // The loop returns right after the removal, so the for-each iterator is never
                // advanced over the changed list.
                favoriteStations.remove(station);
                ((FavoriteStationsAdapter) lvFavorite.getAdapter()).setStations(favoriteStations);
                if (favoriteStations.isEmpty()) {
                    lvFavorite.setVisibility(View.GONE);
                }
                return;
            }
        }
    }

    @Override
    public void dismissDialog() {
        // A non-standalone dialog starts route search on the bus activity before dismissing itself
        // through the activity field.
        if (!standalone) {
            busActivity.startRouteSearch();
            activity.dismissDialogFragment();
        } else {
            super.dismissDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Place favorite = (Place) parent.getItemAtPosition(position);
        // Without a bus activity or its observable, the tap does nothing.
        if (busActivity == null || busActivity.getBusListObservable() == null) {
            return;
        }
        // onNext receives the bus point list. A favourite matches a bus point when its priority equals
        // placeId.
        busActivity.getBusListObservable().subscribe(new Observer<ArrayList<MapPlace>>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull ArrayList<MapPlace> busPoints) {
                Integer errorStringId = R.string.route_search_not_get_bus_station_info;
                // A null row item shows the same "no bus station info" toast as a failed match.
                if (favorite == null) {
                    ToastUtils.showBlackToast(busActivity, errorStringId);
                    return;
                }
                for (MapPlace station : busPoints) {
                    // Only the first matching bus point is used. The dialog closes only if
                    // TrackingBusLayout.openForRoute reports success.
                    if (station != null &&
                            station.placeId == favorite.priority) {
                        if (TrackingBusLayout.openForRoute(busActivity, station)) {
                            activity.dismissDialogFragment();
                        }
                        return;
                    }
                }
                ToastUtils.showBlackToast(busActivity, errorStringId);
            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                ToastUtils.showBlackToast(busActivity, R.string.route_search_not_get_bus_station_info);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Runs before setUpContent. It creates the store that setUpContent reads, and it casts the
     * host, so the fragment can only be hosted by a BusActivity.
     */
    @Override
    public void bindViews(View content) {
        super.bindViews(content);
        busActivity = (BusActivity) getActivity();
        favoriteDao = new FavoritePointStore(busActivity);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The value from newInstance is used as the default, so a Bundle without the key keeps
            // the current field value.
            standalone = arguments.getBoolean(ARG_STANDALONE, standalone);
        }
    }

    @Override
    protected void setUpContent(View contentView) {
        lvFavorite.setOnItemClickListener(this);
        // Loads only favourites of the STATION kind. An empty result hides the list, and no
        // adapter is attached.
        favoriteStations = favoriteDao.listByKind(PointType.STATION.getValue());
        if (favoriteStations.isEmpty()) {
            lvFavorite.setVisibility(View.GONE);
            return;
        } else {
            // Sorts by descending timestamp. For example, timestamps 5 and 9 are ordered 9 then 5.
            Collections.sort(favoriteStations, new Comparator<Place>() {
                @Override
                public int compare(Place arg1, Place arg2) {
                    return Long.compare(arg2.timestamp, arg1.timestamp);
                }
            });
            lvFavorite.setVisibility(View.VISIBLE);
            // The adapter receives this same list, which lets removeFavorite change it in place
            // and refresh the adapter.
            FavoriteStationsAdapter adapter = new FavoriteStationsAdapter(busActivity, favoriteStations, new RemoveFavoriteListener());
            lvFavorite.setAdapter(adapter);
        }
    }

    /**
     * Handles the adapter's remove icon. The clicked view's tag holds the Place that the adapter
     * put there.
     */
    private class RemoveFavoriteListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object data = v.getTag();
            if (data == null) {
                return;
            }
            Place station = (Place) data;
            // Nothing is deleted before bindViews has created the store. Any other result than -1
            // from deleteById is treated as a failure and shows a toast.
            if (favoriteDao == null) {
                return;
            }
            // A successful delete marks the station with -1, which then selects it for removal from the list
            station.category = favoriteDao.deleteById(station.category);
            if (station.category == -1) {
                removeFavorite(station.category);
            } else {
                ToastUtils.showBlackToast(busActivity, R.string.alert_remove_favorite_fail);
            }
        }
    }
}
