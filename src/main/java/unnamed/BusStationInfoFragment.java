/*
 * Shows one bus station on a map. showWithStation hands the station over through the activity
 * helper and replaces the current fragment. onMapLoaded later stores the map, adds the station
 * marker with its info window open and zooms to the station. The location button and the station
 * name act only after that. Tapping the info window opens live bus tracking for the station, while
 * back and every menu item return to the station info screen.
 */
package unnamed;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.peltafen.bushanoi.view.base.map.GoogleMapManager;
import com.peltafen.bushanoi.view.base.map.MapHolder;
import com.peltafen.bushanoi.view.base.map.MapPoint;
import com.peltafen.bushanoi.view.tracking.realtime.TrackingBusLayout;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class BusStationInfoFragment extends StationInfoFragment implements GoogleMap.OnInfoWindowClickListener,
        BaseMapManager.MapLoadListener, ActivityResultListener, MapHolder {

    protected Marker stationMarker;
    private GoogleMap googleMap;

    /**
     * The arguments pair the BUS_STATION_INFO id with the title, the map layout and the info menu.
     */
    private static Bundle createArgs() {
        return BaseFragment.buildArgs(ControllerId.BUS_STATION_INFO, R.string.lookup_bus_station_title,
                R.layout.lookup_bus_station_map, R.menu.info);
    }

    public static void showWithStation(BaseActivity activity, MapPlace station) {
        // The station is sent under the same controller id used in the arguments, before the
        // fragment is created and shown.
        activity.getHelper().sendData(ControllerId.BUS_STATION_INFO, station);
        BusStationInfoFragment fmnt = new BusStationInfoFragment();
        fmnt.setArguments(createArgs());
        activity.replaceFragment(fmnt);
    }

    @Override
    public void onInitView(View v) {
        super.onInitView(v);
    }

    @Override
    protected void initViews(View v) {
        v.<IconButton>findViewById(R.id.icon_location_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // googleMap stays null until onMapLoaded receives a map, so taps made earlier are
                // ignored.
                if (googleMap != null) {
                    GoogleMapManager.animateCameraToCurrentLocation(googleMap);
                }
            }
        });

        ExtendedTextView txtStop = v.findViewById(R.id.bus_station_name);
        txtStop.setText(station.name2);
        txtStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs the loaded map and a valid location; it reopens the marker's info window
                // and zooms to level 16.
                if (googleMap != null && station != null && !AppUtils.isInvalidLatLng(station.location)) {
                    stationMarker.showInfoWindow();
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(station.location, 16.0F));
                }
            }
        });
    }

    @Override
    public void onMapLoaded(GoogleMap map) {
        // A null map returns early, which leaves googleMap unset and the click handlers inactive.
        if(map == null) {
            return;
        }
        googleMap = map;

        // Padding is cleared and the map reset before the station marker is added.
        googleMap.setPadding(0, 0,0, 0);
        GoogleMapManager.resetMap(googleMap);

        stationMarker = GoogleMapManager.addSnippetMarker(map, new MapPoint(1, station.placeId, station.location, station.name2), R.drawable.ic_map_station);
        if (stationMarker != null) {
            stationMarker.showInfoWindow();
        }

        // The camera moves only for a valid location; the marker is added and shown either way.
        if (station != null && !AppUtils.isInvalidLatLng(station.location)) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(station.location, 16.0F));
        }
        googleMap.setOnInfoWindowClickListener(this);
    }

    @Override
    public GoogleMap getMap() {
        return googleMap;
    }

    @Override
    public void handleBack() {
        StationInfoFragment.show(activity);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        TrackingBusLayout.openForRoute(activity, station);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, whatever its id, acts as back and is reported as handled.
        handleBack();
        return true;
    }

}
