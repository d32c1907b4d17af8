/*
 * Hosts a map fragment beside swappable content fragments. onCreate finds the SupportMapFragment,
 * wraps it in a GoogleMapManager and registers the activity as its load listener. Each map-loaded
 * event is then forwarded to the current fragment when that fragment implements MapLoadListener.
 * onViewCreated replays the load event for fragments that appear after the map has already loaded,
 * so they still receive it.
 */
package com.peltafen.bushanoi.view.base.map;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.NavigationBackActivity;
import com.peltafen.bushanoi.view.base.map.BaseMapManager.MapLoadListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class MapActivity extends NavigationBackActivity implements BaseMapManager.MapLoadListener, BaseFragment.OnViewCreatedListener, MapHolder {

    protected GoogleMapManager mapManager;

    protected FrameLayout frameLayout;

    @Override
    public FrameLayout getFrameContainer() {
        return frameLayout;
    }

    @Override
    public <T> void onViewCreated(BaseFragment fragment) {
        // If the map has not loaded yet, nothing happens here, and the manager's own callback
        // reaches the fragment later.
        if (mapManager.isMapLoaded()) {
            // Calling the manager's onMapLoaded also reinstalls an info-window adapter before the
            // event comes back to this activity.
            mapManager.onMapLoaded();
        }
    }

    @Override
    public void onMapLoaded(GoogleMap map) {
        // Fragments that don't implement MapLoadListener are skipped.
        if (currentFragment instanceof MapLoadListener) {
            MapLoadListener mapLoadListener = (MapLoadListener) currentFragment;
            mapLoadListener.onMapLoaded(map);
        }
    }

    @Override
    public GoogleMap getMap() {
        return mapManager.getGoogleMap();
    }

    @Override
    public void replaceFragment(BaseFragment fragment) {
        replaceFragmentWithCallback(fragment, this);
    }

    @Override
    public int getFrameContainerId() {
        return R.id.fragment_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frameLayout = findViewById(getFrameContainerId());
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapManager = new GoogleMapManager(this, mapFragment);
        mapManager.setListener(this);
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.map_activity;
    }
    
    public boolean isMapLoaded() {
        return mapManager.isMapLoaded();
    }
}
