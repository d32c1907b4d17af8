/*
 * Drives a station lookup screen. Text changes run a search on the local station store that fills
 * a paged list. Tapping a row selects the station and marks it on the map. Opening a station,
 * through the row's click listener, the marker or its info window, shows details, saves history
 * and sends a message to the host fragment. Map setup runs once, from onMapLoaded or from onData.
 * onLoadData must run first, because search and the load-more task use the recyclerView it binds.
 * Search and LoadMoreTask share the stations list and searchParams, whose cursor the task
 * advances.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.peltafen.bushanoi.view.base.map.GoogleMapManager;
import com.peltafen.bushanoi.view.base.map.MapPoint;
import com.peltafen.bushanoi.view.lookup.LookupActivity;
import com.peltafen.bushanoi.view.lookup.LookupFragment;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.model.Result;
import com.peltafen.model.TextState;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.LoadMoreRecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.List;

public class StationLookupPresenter extends BaseView implements TextWatcher, LoadMoreRecyclerView.OnLoadMoreListener, LoadMoreRecyclerView.OnItemClickListener<MapPlace>, BaseMapManager.MapLoadListener {
    /**
     * Keys into the host fragment's settings: a previously selected MapPlace to restore, and an
     * integer pixel height added to the map's top padding.
     */
    public static final String STATION_SELECTED_KEY = "StationSelected";
    public static final String HEIGHT_SEARCH_KEY = "HeightSearch";

    /**
     * Current results: each search replaces this list, and LoadMoreTask appends to it.
     */
    private ArrayList<MapPlace> stations;
    private StationDao stationStore;
    private TileOverlay tileOverlay;
    private GoogleMap map;

    private LookupActivity activity;
    /**
     * Holds the lower-cased query text and the page cursor sent to the store. LoadMoreTask
     * increments the cursor for each extra page.
     */
    private TextState searchParams;
    /**
     * Makes onMapLoaded run its setup once, whether the map arrives through the callback or
     * through onData.
     */
    private boolean mapInitialized = false;
    private Marker selectedMarker;
    private MapPlace selectedStation;
    private StationListAdapter adapter;
    private BaseFragment host;
    private ExtendedRecyclerView recyclerView;

    public StationLookupPresenter(LookupActivity activity, BaseFragment fragment) {
        super(activity, R.string.lookup_station_title, R.layout.lookup_bus_station);
        this.activity = activity;
        host = fragment;

        stationStore = new StationDao(this.activity);

        searchParams = new TextState();
    }

    /**
     * Waits for the list to be laid out so its measured height is known. It then pads the map's
     * top edge by the search height setting, the header, two spacing dimensions and the list
     * height, so the map's centre lies below these overlays.
     */
    private void layoutMapPadding() {
        if (map == null)
            return;
        if (recyclerView == null)
            recyclerView = (ExtendedRecyclerView) rootView.findViewById(R.id.lookup_recyclerview);
        if (recyclerView == null)
            return;
        AndroidUtils.whenViewLaidOut(recyclerView, new AndroidUtils.ViewReadyListener() {
            @Override
            public void onViewReady(View view) {
                // The host must have stored an Integer under this key; a missing value fails the
                // unboxing cast.
                int heightSearch = (int) host.getSetting(HEIGHT_SEARCH_KEY);
                heightSearch = heightSearch + getDimenPixels(R.dimen.header_height);
                heightSearch = heightSearch + getDimenPixels(R.dimen.distance_sixteen_dp);
                heightSearch = heightSearch + activity.getResources().getDimensionPixelSize(R.dimen.distance_sixty_four);
                // Checked again because this callback runs after layout, later than the earlier
                // check.
                if (map != null)
                    map.setPadding(0, heightSearch + recyclerView.getMeasuredHeight(), 0, 0);
                // Restores a selection kept by the host without animating the camera. instanceof
                // already rejects null.
                Object selected = host.getSetting(STATION_SELECTED_KEY);
                if (selected != null && selected instanceof MapPlace) {
                    selectedStation = (MapPlace) selected;
                    AndroidUtils.hideKeyboard(activity);
                    showStationOnMap(selectedStation, false);
                }
            }
        });
    }

    private void search(String text) {
        // Text is trimmed and lower-cased before querying, so "  Abc " searches for "abc".
        searchParams.setText(text.trim().toLowerCase());
        stations = stationStore.search(searchParams);
        // An empty result only shows the message and leaves the adapter field as it was. A
        // non-empty result installs a fresh adapter.
        if (stations.isEmpty()) {
            recyclerView.showEmpty(R.string.lookup_not_station);
        } else {
            adapter = new StationListAdapter(stations, activity, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked row view's tag is expected to hold that row's MapPlace.
                    MapPlace item = (MapPlace) view.getTag();
                    openStation(item);
                }
            });
            adapter.setOnItemClickListener(this);
            recyclerView.showAdapter(adapter);
        }
        setStringValue(searchParams.text);
        setData(stations);
    }

    private void openStation(MapPlace station) {
        // Null is ignored, for example when the marker or info window is tapped before any station
        // has been selected.
        if (station == null)
            return;
        StationInfoFragment.showWithStation(activity, station);
        UserHistoryDao.saveHistory(activity, station);

        // The host receives status 1, the station and its id, and the current page cursor. The map
        // is then cleared, which also removes the selection marker's drawing.
        LookupFragment.LookupState message = new LookupFragment.LookupState();
        Result<MapPlace> result = new Result<MapPlace>();
        LookupFragment.Tab tab = LookupFragment.Tab.STATION;
        result.status = 1;
        result.data = station;
        message.result = result;
        message.stationId = station.placeId;
        message.cursor = searchParams.cursor;
        host.onMessage(0, message);
        if (map != null)
            map.clear();
    }

    //*******************************
    // MAP
    //*******************************

    private void showStationOnMap(MapPlace item, boolean animate) {
        if (map == null || item == null)
            return;

        // Removing the old marker first keeps at most one selection marker on the map.
        if (selectedMarker != null)
            selectedMarker.remove();

        MapPoint newPoint = new MapPoint(14, item.placeId, item.location, item.name2);
        // A z-index of Integer.MAX_VALUE - 1 draws the marker above markers with lower z-index.
        selectedMarker = GoogleMapManager.addSnippetMarkerWithZIndex(map, newPoint, R.drawable.ic_map_station, Integer.MAX_VALUE - 1);
        if (selectedMarker != null)
            selectedMarker.showInfoWindow();

        if (animate)
            BaseMapManager.moveCameraTo(map, item.location);
        else
            GoogleMapManager.moveCameraToLocation(map, item.location);
    }

    @Override
    public void onItemClick(MapPlace item, RecyclerView.ViewHolder holder) {
        // A list tap only selects and shows the station. Opening it needs a tap on the marker, the
        // info window or the row's own click listener.
        selectedStation = item;
        AndroidUtils.hideKeyboard(activity);
        showStationOnMap(item, true);
    }

    @Override
    public void onMapLoaded(GoogleMap map) {
        // Null maps and repeated calls are ignored, so listeners and style are set up only once.
        if (map == null)
            return;
        if (mapInitialized)
            return;
        mapInitialized = true;
        this.map = map;
        GoogleMapManager.resetMap(this.map);
        this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A map tap shows the selected marker's info window again.
                if (selectedMarker != null)
                    selectedMarker.showInfoWindow();
            }
        });
        this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Opens the current selection whichever marker was tapped. Returning true tells
                // Google Maps the click is handled, so its default marker behaviour is skipped.
                openStation(selectedStation);
                return true;
            }
        });
        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                openStation(selectedStation);
            }
        });

        layoutMapPadding();
        GoogleMapManager.moveCameraToCurrentLocation(map);

        // The custom style is applied only when location use is permitted. The returned overlay is
        // kept so releaseBinding can undo it.
        if (AppUtils.canUseLocation(activity)) {
            tileOverlay = GoogleMapManager.setupCustomMapStyle(this.map, activity);
        }
    }

    //*******************************
    // DATA RECYCLER VIEW
    //*******************************
    public class LoadMoreTask extends AsyncTask<Void, Void, Void> {
        private List<MapPlace> loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(100);
                searchParams.cursor = searchParams.cursor + 1;
                loaded = stationStore.search(searchParams);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Rows are appended only when the page is non-empty and a search has already produced
            // a list.
            if (loaded != null && loaded.size() > 0 && stations != null) {
                stations.addAll(loaded);
                setData(stations);
            }
            // The list is shown and the lock hidden even when nothing was loaded, so the loading
            // state always ends.
            recyclerView.showList();
            recyclerView.setLockVisible(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recyclerView.setLockVisible(true);
        }
    }

    @Override
    public void onLoadMore(int page) {
        // The page argument is ignored; paging follows searchParams.cursor.
        new LoadMoreTask().execute();
    }

    //*******************************
    // SEARCH
    //*******************************

    @Override
    public void onTextChanged(CharSequence text, int i, int i1, int i2) {
        // Every text change runs a full search synchronously on the thread that delivers text
        // events.
        search(text.toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    //*******************************
    // LIFE CYCLE
    //*******************************

    @Override
    public void releaseBinding() {
        GoogleMapManager.resetMapStyle(map, activity, tileOverlay);
        super.releaseBinding();
    }

    @Override
    public void onData(Object data) {
        // data must be the search EditText. An initial search runs only while no adapter exists,
        // meaning no non-empty result has been shown yet. The map is taken from the activity if
        // onMapLoaded has not run.
        EditText search = (EditText) data;
        if (adapter == null)
            search(search.getText().toString());
        if (!mapInitialized)
            onMapLoaded(activity.getMap());
        search.addTextChangedListener(this);
    }

    @Override
    public void onLoadData() {
        // Binds the list that search and LoadMoreTask use, and sets pages of 20 rows.
        recyclerView = (ExtendedRecyclerView) rootView.findViewById(R.id.lookup_recyclerview);
        recyclerView.setLoadMoreListener(this);
        recyclerView.listView.setPageSize(20);
        recyclerView.stopRefreshing();
    }
}
