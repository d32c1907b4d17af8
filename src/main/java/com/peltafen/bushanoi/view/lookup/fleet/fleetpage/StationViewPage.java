/*
 * Shows a route's stops as a timeline list and keeps the selected stop in step with the map.
 * onData stores the stations once, builds the list through onLoadData and ignores later
 * deliveries. Tapping a row moves the map camera to that stop when the activity is a MapHolder. It
 * also moves the green marker icon from the previous selection to the new stop and tells the
 * adapter which placeId to highlight. The first stop is highlighted and centred when the list is
 * built.
 */
package com.peltafen.bushanoi.view.lookup.fleet.fleetpage;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.peltafen.bushanoi.view.base.map.MapHolder;
import com.peltafen.sql.bo.FleetPolyline;
import com.peltafen.sql.bo.MapPlace;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class StationViewPage extends BaseView implements BaseMapManager.MapLoadListener, GoogleMap.OnMarkerClickListener {

    private BaseActivity activity7;
    private List<MapPlace> stations;
    /**
     * The stop whose marker currently carries the selected icon, kept so the next tap can restore
     * that marker's default icon.
     */
    private MapPlace selectedStation = null;
    private StationTimelineAdapter timelineAdapter;
    private FleetPolyline.DirectionType direction;
    private ListView stationList;
    /**
     * Created once per page from drawables and reused for every marker icon swap.
     */
    private final BitmapDescriptor stationIcon, selectedStationIcon;

    public StationViewPage(BaseActivity activity, FleetPolyline.DirectionType direction) {
        super(activity, R.string.lookup_station_title, R.layout.fleet_details_view_page);
        activity7 = activity;
        this.direction = direction;
        this.stationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_station);
        this.selectedStationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_station_green);
    }

    @Override
    public void onMapLoaded(GoogleMap map) {
        // Registers this page for marker taps once the map is ready.
        map.setOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker != null) marker.showInfoWindow();
        // Returning false lets the map also run its default marker-click handling.
        return false;
    }

    @Override
    public void onData(Object data) {
        // Only the first delivery is used; once stations is set, later calls do nothing.
        if (stations == null) {
            stations = (List<MapPlace>) data;
            onLoadData();
            // Passes the list to the adapter again, which redraws the timeline through
            // notifyDataSetChanged.
            timelineAdapter.setStations(stations);
        }
    }

    @Override
    public void onLoadData() {
        stationList = (ListView) rootView.findViewById(R.id.bus_router_timeline);

        // When onLoadData runs before any data has arrived, stations is null and the adapter's
        // getCount returns 0.
        timelineAdapter = new StationTimelineAdapter(activity7, stations, direction);
        stationList.setAdapter(timelineAdapter);
        stationList.setVisibility(View.VISIBLE);
        stationList.setDivider(null);
        stationList.setScrollContainer(true);
        stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MapPlace station = (MapPlace) adapterView.getItemAtPosition(i);

                if (getActivity() instanceof MapHolder) {
                    BaseMapManager.moveCameraTo(((MapHolder) getActivity()).getMap(), station.location);
                }
                // Restores the default icon on the previous stop's marker before marking the new
                // one; stops without a marker are skipped.
                if (selectedStation != null && selectedStation.marker != null)
                    selectedStation.marker.setIcon(stationIcon);

                if (station.marker != null) station.marker.setIcon(selectedStationIcon);
                selectedStation = station;
                // Selection is by placeId, which is how StationTimelineAdapter matches rows.
                timelineAdapter.setSelectedPosition(station.placeId);
            }
        });

        // The first stop is highlighted and centred without changing its marker icon or setting
        // selectedStation.
        if (stations != null && ! stations.isEmpty()) {
            MapPlace station = stations.get(0);
            if (station != null) {
                if (getActivity() instanceof MapHolder) {
                    BaseMapManager.moveCameraTo(((MapHolder) getActivity()).getMap(), station.location);
                }
                timelineAdapter.setSelectedPosition(station.placeId);
            }
        }
    }
}
