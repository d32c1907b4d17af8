/*
 * Builds the lookup screen: a search field above a pager that holds a fleet page and a station
 * page, plus an advert presenter. initViews relies on onInitView having already created the page
 * list and restored a LookupState from the activity's data under Key.LOOKUP_MANAGER. The stored
 * result status is used both as the selected tab index and as the page index, and its message is
 * the search text restored into that page. onMessage saves the state back, handleBack discards it,
 * and onReplaced cancels the advert request and releases the page bindings.
 */
package com.peltafen.bushanoi.view.lookup;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.Key;
import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.base.PageAdapter;
import com.peltafen.bushanoi.view.base.map.BaseMapManager;
import com.peltafen.bushanoi.view.base.map.GoogleMapManager;
import com.peltafen.bushanoi.view.lookup.fleet.FleetLookupPage;
import com.peltafen.bushanoi.view.main.advert.AdvertPresenter;
import com.peltafen.controller.AdvertisementController;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.model.Result;
import com.peltafen.widget.CustomViewPager;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.PagerSlidingTabStrip;
import com.peltafen.widget.SearchInputLayout;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.StationLookupPresenter;

/**
 * The lookup view contain search field and 2 lookup tabs for lookup fleet and station
 * */
@SuppressWarnings("deprecation")
public class LookupFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, ActivityResultListener, BaseMapManager.MapLoadListener {
    /**
     * Set by the two openers before the fragment is shown, and read only when the advert presenter
     * is told the page is shown.
     */
    private boolean standalone = false;

	public enum Tab {
        FLEET, STATION
	}
	
	/**
	 * Both openers build the same arguments and differ only in the standalone flag.
	 */
	public static void openFromBase(BaseActivity activity){
		LookupFragment fragment = new LookupFragment();
		fragment.setArguments(createArguments());
		fragment.standalone = false;
		activity.replaceFragment(fragment);
	}
	
	private static Bundle createArguments(){
		return argsForControllerAndLayout(ControllerId.LOOKUP, R.string.lookup_manager_title, R.layout.lookup_manager);
	}
	
	public static void openFromLookupActivity(LookupActivity activity){
		LookupFragment fragment = new LookupFragment();
		fragment.setArguments(createArguments());
		fragment.standalone = true;
		activity.replaceFragment(fragment);
	}
	
	// The root activity.
	private LookupActivity lookupActivity;
	// The tabs include station map and fleet map
	public CustomViewPager viewPager;
	// The search input component
	public ExtendedEditText searchEdit;
	// The pages shown in the tabs
	private ArrayList<BaseView>	pages;
	
	// The state of the controller.
	private LookupState	lookupState;
	// the advertisement presenter
	private AdvertPresenter advertPresenter;
	
	@Override
	public void onInitView(View v){
		super.onInitView(v);
		// The host must be a LookupActivity, or this cast throws ClassCastException.
		lookupActivity = (LookupActivity) getBaseActivity();
		lookupState = activity.getDataOrDefault(Key.LOOKUP_MANAGER, new LookupFragment.LookupState());
		pages = new ArrayList<BaseView>();
	}
	
	@Override
	public void onReplaced() {
		super.onReplaced();
		if (advertPresenter != null) {
			advertPresenter.cancelRequest();
			advertPresenter = null;
		}
		if (!AppUtils.isNullOrEmpty(pages)) {
			for (BaseView page : pages) {
				if (page != null) {
					page.releaseBinding();
				}
			}
		}
	}

	
	@Override
	protected void initViews(View v) {
		searchEdit = (ExtendedEditText) ((SearchInputLayout)v.findViewById(R.id.lookup_search_view))
				.getInputField();

		// Page order fixes the tab indices, with fleet at 0 and station at 1, matching the Tab
		// ordinals so that a status value can index pages directly.
		FleetLookupPage page = new FleetLookupPage(lookupActivity,LookupFragment.this);
		pages.add(page);
		
		StationLookupPresenter stationPage = new StationLookupPresenter(lookupActivity, LookupFragment.this);
		pages.add(stationPage);
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.lookup_tabs);

		viewPager = (CustomViewPager) v.findViewById(R.id.lookup_pager);
		// The saved status picks the page and the saved message becomes its text; a status outside
		// 0..1 throws IndexOutOfBoundsException.
		pages.get(lookupState.getResult().status).setStringValue(lookupState.getResult().message);
		
		PageAdapter adapter = new PageAdapter(pages);
		adapter.setOnFinishListener(new PageAdapter.OnFinishListener() {

			@Override
			public void onFinish() {
				// The fleet tab is item 0, where the pager already rests, so onPageSelected is
				// called directly to bind the search field; any other tab is reached by moving the
				// pager.
				if (lookupState.getResult().status == Tab.FLEET.ordinal()) {
					onPageSelected(lookupState.getResult()
							.status);
				} else
					viewPager
							.setCurrentItem(lookupState.getResult().status);
			}

		});
		
		viewPager.setAdapter(adapter);

		tabs.setViewPager(viewPager);
		// Tab changes reach onPageSelected through this listener.
		tabs.setOnPageChangeListener(this);

		advertPresenter = new AdvertPresenter(lookupActivity, AdvertisementController.AdvsPageIndex.LOOKUP);
		advertPresenter.onPageShown(standalone);
	}

	public int getSearchHeight () {
		return searchEdit.getMeasuredHeight();
	}

	@Override
	public void onMapLoaded(GoogleMap map) {
		// A null map is ignored; otherwise the map is forwarded only to the page of the stored
		// tab, and only if that page listens for map loads.
		if (map == null)
			return;
		GoogleMapManager.moveCameraToCurrentLocation(map);
		BaseView pageCurrent = pages.get(lookupState.getResult().status);
		if (pageCurrent instanceof BaseMapManager.MapLoadListener)
			((BaseMapManager.MapLoadListener) pageCurrent).onMapLoaded(map);
	}

	@Override
	public synchronized void onMessage(int msgId, Object payload) {
		// The payload must be a LookupState or this cast throws; the current search text is stored
		// as its message so the next initViews can restore it into the page.
		LookupState data = (LookupState) payload;
		data.getResult().message = searchEdit.getText().toString();
		activity.putData(Key.LOOKUP_MANAGER, data);
		AndroidUtils.hideKeyboard(activity);
	}
	

	@Override
	public void handleBack() {
		activity.removeData(Key.LOOKUP_MANAGER);
		activity.finish();
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting fleet sends EnableScroll, which getProperty turns into paging off; any other
		// tab sends DisableScroll, which turns paging on.
		if (position == Tab.FLEET.ordinal()) {
			getProperty("EnableScroll");
		}else getProperty("DisableScroll");
		// Watchers are cleared before setText so the new text doesn't reach the previous page,
		// then the newly shown page receives the field through onData.
		searchEdit.clearTextWatchers();
		BaseView pageCurrent = pages.get(position);
		searchEdit.setText(pageCurrent.getStringValue());
		pageCurrent.onData(searchEdit);		
	}

	@Override
	public synchronized Object getProperty(String command) {
		if ("DisableScroll".equals(command)) {
			viewPager.setPagingEnabled(true);
		}else if ("EnableScroll".equals(command)) {
			viewPager.setPagingEnabled(false);
		}
		// After handling a scroll command, the return value still comes from the base
		// implementation.
		return super.getProperty(command);
	}

	@Override
	public synchronized Object getSetting(String key) {
		if ("HeightSearch".equals(key)) {
			// Before initViews has run, searchEdit is null and the height is reported as 0.
			if (searchEdit != null)
				return searchEdit.getMeasuredHeight();
			else
				return 0;
		}

		// StationSelected and FleetPosition both return the same LookupState object, not a copy.
		if ("StationSelected".equals(key)) {	
			return lookupState;
		}
		
		if ("FleetPosition".equals(key)) return lookupState;
		return super.getSetting(key);
	}


	/**
	 * The state of lookup controller
	 * */
	public static class LookupState {
        public int pageIndex = 0;
		public int scrollPosition = 0;
		// The station opened from the station tab and that tab's page cursor.
		public int stationId;
		public int cursor;
		public Result result = new Result();

		
		/**
		 * Replaces a null result on demand, so getResult never returns null even if the public
		 * field was cleared.
		 */
		public Result getResult () {
			if (result == null) result = new Result ();
			return result;
		}
	}
	
}
