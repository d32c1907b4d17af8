/*
 * Hosts the address picker: it reads the caller's intent extras, narrows the static search bounds
 * around a passed location, and builds the pages shown in a ViewPager with a tab strip. Each page
 * receives the shared search input. When a page is selected, the activity clears the input's text
 * watchers, shows the field and hands the edit text to that page. A page delivers its choice
 * through selectAddress or onAddressPicked, which put the address, the focus ordinal and the
 * address type into a RESULT_OK intent and finish the activity. Pages are released in onDestroy.
 */
package com.peltafen.bushanoi.view.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.OnAddressPickedListener;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.NavigationBackActivity;
import com.peltafen.bushanoi.view.main.FocusAddress;
import com.peltafen.bushanoi.view.search.webapi.AddressSearchPage;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.model.Address;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.PagerSlidingTabStrip;
import com.peltafen.widget.SearchInputLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.StationSearchPage;

public class SearchAddressActivity extends NavigationBackActivity implements ViewPager.OnPageChangeListener,
        GoogleApiClient.OnConnectionFailedListener, OnAddressPickedListener {

    //intent extra
    public final static String LOCATION_EXTRA = "LOCATION_EXTRA_NAME.SearchAddressActivity";

    /**
     * Holds a serializable SearchType; when absent, SEARCH_ROUTE is used.
     */
    public final static String SEARCH_TYPE_EXTRA = "SEARCH_TYPE.SearchAddressActivity";

    /**
     * Result extra carrying the AddressType ordinal as an int.
     */
    public final static String ADDRESS_TYPE_EXTRA = "ADDRESS_TYPE.SearchAddressActivity";

    public final static String STATION_ID_EXTRA  = "STATION_ID.SearchAddressActivity";

    public enum Tab {
        FAVORITE, MAP, STATION
    }

    /**
     * Static, so bounds narrowed by one launch remain for later launches that pass no location;
     * the initial value applies until the first narrowing.
     */
    public static LatLngBounds searchBounds = new LatLngBounds(
            new LatLng(20.807043, 105.536245), //sw
            new LatLng(21.156231, 106.058846)); //ne

    protected ViewPager pager;
    protected PagerSlidingTabStrip tabStrip;
    public SearchInputLayout searchInput;
    public ExtendedEditText searchEditText;
    protected FocusAddress focusAddress;
    /**
     * The index in this list matches the pager position and the id given to each page.
     */
    protected List<BaseView> pages;
    /**
     * Last selected pager position; starts at the first page.
     */
    private int currentPage = 0;
    /**
     * Centre passed by the caller, or null; it is also the starting point of the map page.
     */
    public LatLng location = null;
    private SearchType searchType;

    @Override
    public int getLayoutResId() {
        return R.layout.search_address_activity;
    }

    /**
     * Fallback page set with the station page first, the address page second and no map page; it
     * also forces the soft keyboard open with focus in the search field.
     */
    private void initPages(){
        pages.add(new StationSearchPage(0, this, searchInput));
        pages.add(new AddressSearchPage(1, this, searchInput));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        searchEditText.requestFocus();
        AndroidUtils.showKeyboardForEditText(this, searchEditText);
    }

    @Override
    public void onAddressPicked(final int addressType, Address address) {
        final Intent localIntent = new Intent();
        localIntent.putExtra("ADDRESS_EXTRA_NAME", address);
        // The focus ordinal is only sent when a focus was passed in.
        if (focusAddress != null) {
            localIntent.putExtra("ADDRESS_FOCUS_TYPE", focusAddress.ordinal());
        }
        localIntent.putExtra(ADDRESS_TYPE_EXTRA, addressType);
        setResult(Activity.RESULT_OK, localIntent);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Forwards a connection failure to the currently selected page as event 0 with no payload.
        pages.get(currentPage).onEvent(0, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location = null;
        // Stays 0 only if reading the extras throws; a missing radius extra gives 5000 metres.
        int radius = 0;
        try {
            radius = getIntent().getIntExtra("RADIUS_EXTRA_NAME", 5000);
            location = getIntent().getParcelableExtra(LOCATION_EXTRA);
            focusAddress = (FocusAddress) getIntent().getSerializableExtra("ADDRESS_FOCUS_TYPE");
            Serializable searchTypeExtra = getIntent().getSerializableExtra(SEARCH_TYPE_EXTRA);
            if (searchTypeExtra != null){
                searchType = (SearchType) searchTypeExtra;
            } else {
                searchType = SearchType.SEARCH_ROUTE;
            }
        } catch (Exception ignore){

        }
        if (location != null) {
            // square bounds around the given location, radius metres in each direction
            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            // For example, radius 5000 places the four offset points 5 km north, east, south and
            // west, so the bounds span about 10 km each way.
            final double arcDistance = (double) radius;
            boundBuilder.include(
                    SphericalUtil.computeOffset(location, arcDistance, 0.0));
            boundBuilder.include(
                    SphericalUtil.computeOffset(location, arcDistance, 90.0));
            boundBuilder.include(
                    SphericalUtil.computeOffset(location, arcDistance, 180.0));
            boundBuilder.include(
                    SphericalUtil.computeOffset(location, arcDistance, 270.0));
            searchBounds = boundBuilder.build();
        }

        // With no focus extra the title is left as it is.
        if(focusAddress == FocusAddress.A_FOCUS) {
            setTitle(getResources().getString(R.string.search_address_from));
        }else if(focusAddress == FocusAddress.B_FOCUS){
            setTitle(getResources().getString(R.string.search_address_to));
        } else if(focusAddress == FocusAddress.TRACKING_FOCUS){
            setTitle(getResources().getString(R.string.search_address_select_for_tracking));
        }

        searchInput = (SearchInputLayout) findViewById(R.id.search_view);
        searchEditText = (ExtendedEditText)searchInput.getInputField();

        pages = new ArrayList<>();
        // The address, map and station pages are used only for a non-tracking search with a
        // network connection; otherwise initPages builds the two-page set.
        if (searchType != SearchType.TRACKING && isNetworkConnected()) {
            pages.add(new AddressSearchPage(0, this, searchInput));
            pages.add(new MapAddressController(1, this, searchInput));
            pages.add(new StationSearchPage(2, this, searchInput));
        }else{
            initPages();
        }

        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(new SearchPagerAdapter(pages));

        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        tabStrip.setViewPager(pager);
        tabStrip.setOnPageChangeListener(this);
        // setCurrentItem on the item already shown does not report a selection, so when the start
        // page is the first page its selection handler is called directly to bind the search
        // input.
        if (currentPage == pages.get(0).getId()) {
            onPageSelected(currentPage);
        } else {
            pager.setCurrentItem(currentPage);
        }
    }
    @Override
    protected void onDestroy() {
        // Lets each page drop its activity references before the activity is destroyed; null
        // entries are skipped.
        if (!AppUtils.isNullOrEmpty(pages)){
            for (BaseView page : pages){
                if (page != null)
                    page.releaseBinding();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow behaves like back, which here simply finishes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Removes the previous page's watchers so that typing only reaches the newly selected
        // page.
        searchEditText.clearTextWatchers();
        // The map page hides the search field again in its onData; the text pages need it shown.
        searchInput.setVisibility(View.VISIBLE);
        pages.get(position).onData(searchEditText);
    }

    public FocusAddress getFocusAddress() {
        return focusAddress;
    }

    public LatLng getLocation() {
        return location;
    }

    public void selectAddress(Address address, AddressType type) {
        // Sends the enum's ordinal as the type.
        onAddressPicked(type.ordinal(), address);
    }
}
