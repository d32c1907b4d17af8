/*
 * Runs the map page of the address search, where the user pans a map under a fixed centre marker.
 * Each time the camera settles, the centre coordinate is reverse-geocoded through
 * GeoAddressController, which reports back to onComplete or onError on this object. Those
 * callbacks fill the single Address instance and the title line. The confirm button hands that
 * address to the activity as a MAP pick only when it has a valid location and a non-empty street.
 * addressLayout, which both callbacks write to, and the camera idle listener are both set up in
 * onLoadData, so lookups start only after it has run.
 */
package com.peltafen.bushanoi.view.search;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.map.GoogleMapManager;
import com.peltafen.bushanoi.view.main.FocusAddress;
import com.peltafen.config.BusPreferences;
import com.peltafen.controller.GeoAddressController;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.model.Address;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.IconButton;
import com.peltafen.widget.ImageTextViewLayout;
import com.peltafen.widget.SearchInputLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import unnamed.AppUtils;

/**
 * Map Address Controller
 */

class MapAddressController extends BaseView implements View.OnClickListener,
        GoogleMap.OnCameraIdleListener, ResultListener<GeoAddressController.Geo2AddressData> {
    /**
     * Stays null until the asynchronous map request in onLoadData completes; the padding callback,
     * the delayed lookup and onError check it before use.
     */
    private GoogleMap map;
    /**
     * The one address being built; geocoding results overwrite its fields in place instead of
     * replacing the object.
     */
    private Address address;
    private GeoAddressController addressController;
    private ImageTextViewLayout addressLayout;
    /**
     * Created on the constructing thread, so the delayed lookup runs on that thread's looper.
     */
    private Handler handler;
    private SearchAddressActivity activity;
    private SearchInputLayout inputLayout;

    MapAddressController(int viewId, SearchAddressActivity activity, SearchInputLayout inputLayout){
        super(viewId, activity, R.string.bus_route_map_controller, R.layout.book_search_address_on_map);
        this.activity = activity;
        this.address = new Address();
        addressController = new GeoAddressController(this);
        handler = new Handler();
        this.inputLayout = inputLayout;
    }

    /**
     * fix padding for layout change compatibility
     * @param map
     */
    private void setMapPadding(final GoogleMap map) {
        // The top padding is twice the twelve-dp spacing and is added to the header height. The
        // bottom padding clears the footer plus ten dp, which keeps the map's centre and controls
        // between header and footer.
        final int topPadding = activity.getDimensionPixelSize(R.dimen.distance_twelve_dp) * 2;
        final int bottomPadding = activity.getDimensionPixelSize(R.dimen.distance_ten_dp)
                + activity.getDimensionPixelSize(R.dimen.footer_height);
        View header = rootView.findViewById(R.id.search_address_layout_top);
        // The header's measured height is only meaningful after layout, so the padding is applied
        // from this callback, and only if both the map and the view are present at that time.
        AndroidUtils.whenViewLaidOut(header, new AndroidUtils.ViewReadyListener() {
            @Override
            public void onViewReady(View view) {
                if (map != null && view != null) {
                    map.setPadding(0, view.getMeasuredHeight() + topPadding, 0, bottomPadding);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm_address:
                // Only an address with a valid coordinate and a street is handed to the activity;
                // anything else gets the error toast.
                if(address != null && !AppUtils.isInvalidLatLng(address.location) && !TextUtils.isEmpty(address.street)) {
                    activity.selectAddress(address, AddressType.MAP);
                }else{
                    ToastUtils.showBlackToast(activity, R.string.search_address_error);
                }
                break;
            case R.id.icon_location_btn:
                // Jumps to the last known device position only when the activity reports that
                // location is enabled.
                if(activity.checkLocationEnabled()){
                    LatLng latLng = FusedLocation.getInstance().findLastKnownLatLng();
                    GoogleMapManager.moveCameraToLocation(map, latLng);
                }
                break;
        }
    }

    @Override
    public void onError(int code, Throwable error) {
        // On a failed lookup the title shows the error text. The address still takes the camera
        // target as its location, plus a street built from the error text and the coordinates,
        // e.g. "<error text> (1.5 - 2.5)", so confirm can still accept the pin.
        addressLayout.setTitleData(R.string.search_address_error_sub);
        if (map != null){
            address.location = map.getCameraPosition().target;
        }
        if (!AppUtils.isInvalidLatLng(address.location)){
            address.street = activity.getResources().getString(R.string.search_address_error_sub) +
                    " (" + address.location.latitude + " - " + address.location.longitude + ")";
        }
    }

    @Override
    public void onCameraIdle() {
        // Shows the loading text at once; the lookup itself waits 300 ms.
        addressLayout.setTitleData(R.string.search_address_loading);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    addressController.queryAddress(map.getCameraPosition().target);
                }
                // Clears any runs posted by later idle events, so idle events within the 300 ms
                // window produce one lookup for the target current when the first run fires; e.g.
                // idles at 0 ms and 100 ms query once, at 300 ms.
                handler.removeCallbacksAndMessages(null);
            }
        }, 300);
    }

    @Override
    public void releaseBinding() {
        super.releaseBinding();
        // Drops the references to the activity and the input; onData checks inputLayout because of
        // this.
        this.activity = null;
        this.inputLayout = null;
    }

    @Override
    public void onData(Object dataObject) {
        // Hides the shared search field and the keyboard while this page is selected; inputLayout
        // may be null after releaseBinding.
        if (inputLayout != null)
            inputLayout.setVisibility(View.GONE);
        AndroidUtils.hideKeyboard(activity);
    }

    @Override
    public void onLoadData() {
        ExtendedTextView directionText = (ExtendedTextView) rootView.findViewById(R.id.search_address_direction_title);
        ImageView directionIcon = (ImageView) rootView.findViewById(R.id.search_address_icon_tint);
        addressLayout = (ImageTextViewLayout) rootView.findViewById(R.id.address_input_layout);
        ImageView markerIcon = (ImageView) rootView.findViewById(R.id.location_center_layout);

        //set icon for destination point
        if(activity.focusAddress == FocusAddress.A_FOCUS) {
            markerIcon.setImageResource(R.drawable.ic_marker_start);
            int directionColor = ContextCompat.getColor(activity, R.color.green_main);
            directionIcon.setColorFilter(directionColor);
            directionText.setTextValue(R.string.search_address_from);
            directionText.setTextColor(directionColor);
        }else {
            markerIcon.setImageResource(R.drawable.ic_maker_end);
            int directionColor = ContextCompat.getColor(activity, R.color.menu_selected_bkg);
            directionIcon.setColorFilter(directionColor);
            directionText.setTextValue(R.string.search_address_to);
            directionText.setTextColor(directionColor);
        }
        SupportMapFragment mapFragment = (SupportMapFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is requested only once; later calls keep the existing map and listener.
        if (map == null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // set map padding
                    setMapPadding(googleMap);
                    map = googleMap;
                    map.setOnCameraIdleListener(MapAddressController.this);
                    // Starts at the location passed to the activity when it is valid, otherwise at
                    // the stored user location.
                    if (!AppUtils.isInvalidLatLng(activity.location)) {
                        // move camera to search center latlng if search bound was existed
                        GoogleMapManager.moveCameraToLocation(map, activity.location);
                    } else {
                        GoogleMapManager.moveCameraToLocation(map, BusPreferences.getUserLocation());
                    }
                }
            });
        }
        IconButton locationButton = (IconButton) rootView.findViewById(R.id.icon_location_btn);
        locationButton.setOnClickListener(this);

        ExtendedTextView confirmAddressButton = (ExtendedTextView) rootView.findViewById(R.id.btn_confirm_address);
        confirmAddressButton.setOnClickListener(this);
    }

    @Override
    public void onComplete(int code, GeoAddressController.Geo2AddressData result) {
        // Copies the lookup result into the shared address and shows its display string as the
        // title; each result overwrites these fields.
        address.location = result.location;
        address.number = result.zoomLevel;
        address.street = result.languageCode;
        addressLayout.setTitle(address.toDisplayString());
    }
}
