/*
 * Fragment screen showing one bus station's name, address, passing routes and place options, with
 * a map menu item and back navigation. show and showWithStation both replace the current fragment
 * with a new instance built from the BUS_STATION_INFO arguments; only showWithStation first hands
 * the station to the activity helper under that controller id. onInitView reads the station back
 * through getController, and initViews fills the layout from it.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.PointType;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.ControllerId;
import com.peltafen.bushanoi.view.lookup.LookupFragment;
import com.peltafen.bushanoi.view.lookup.LookupOptionLayout;
import com.peltafen.bushanoi.view.tracking.realtime.TrackingBusLayout;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.PointInfo;
import com.peltafen.sql.bo.Place;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.RowItemList;

public class StationInfoFragment extends BaseFragment {

	/**
	 * The station read from the controller in onInitView; initViews, the click handlers and the
	 * menu handler all read it from here.
	 */
	protected MapPlace station;

	public static void show(BaseActivity activity) {
		StationInfoFragment f = new StationInfoFragment();
		f.setArguments(createArgs());

		activity.replaceFragment(f);
	}

	private static Bundle createArgs() {
		// The arguments tie the fragment to the BUS_STATION_INFO controller, the title string, the
		// station info layout and the map menu.
		return buildArgs(ControllerId.BUS_STATION_INFO, R.string.lookup_bus_station_title,
				R.layout.lookup_bus_station_info, R.menu.map);
	}

	public static void showWithStation(BaseActivity activity, MapPlace station) {
		// The station is sent before the fragment is created and swapped in, so it is already
		// handed over when the new fragment initializes.
		activity.getHelper().sendData(ControllerId.BUS_STATION_INFO, station);

		StationInfoFragment f = new StationInfoFragment();
		f.setArguments(createArgs());
		activity.replaceFragment(f);
	}

	@Override
	public void onInitView(View view) {
		super.onInitView(view);
		station = (MapPlace) getController();
	}

	@Override
	protected void initViews(View view) {
		final ExtendedTextView stationName = (ExtendedTextView) view
				.findViewById(R.id.bus_station_info_name);
		stationName.setText(station.name2);

		final ExtendedTextView streetName = (ExtendedTextView) view
				.findViewById(R.id.bus_station_info_address);

		// The address line is hidden when the address is null or empty; otherwise it is prefixed
		// with the street-name label.
		if (TextUtils.isEmpty(station.address)) {
			AndroidUtils.hideView(streetName);
		} else {
			streetName.setText(getString(R.string.lookup_bus_station_street_name) + " "
					+ station.address);
		}

		final ExtendedTextView passRouter = (ExtendedTextView) view
				.findViewById(R.id.bus_station_info_pass_router);
		// This string is shown after the passing-routes label and must be non-null; the replace
		// adds a space after each comma, so "01,32" becomes "01, 32".
		passRouter.setText(getString(R.string.lookup_bus_station_pass_router) + " "
				+ station.phone.replace(",", ", "));

		final RowItemList alert = (RowItemList) view.findViewById(R.id.bus_station_info_alert);
		alert.setIconResourceWithTint(R.drawable.ic_row_item_alert, R.color.color_main);
		alert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		alert.setVisibility(View.GONE);

		final RowItemList trackingBus = (RowItemList) view
				.findViewById(R.id.bus_station_info_tracking_bus);
		trackingBus.setIconResourceWithTint(R.drawable.ic_row_item_stop, R.color.color_main);

		// The tracking row is hidden when the current controller is TRACKING_INFO; otherwise
		// tapping it opens bus tracking for this station.
		if (getCurrentControllerId() != ControllerId.TRACKING_INFO) {
			trackingBus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TrackingBusLayout.openForRoute(activity, station);
				}
			});
			trackingBus.setVisibility(View.VISIBLE);
		} else {
			trackingBus.setVisibility(View.GONE);
		}

		LookupOptionLayout option = (LookupOptionLayout) view.findViewById(R.id.bus_station_option);
		// Builds a Place from the station for the option bar: priority carries placeId, the point
		// type is STATION, and category is the favorite id found for that type and placeId.
		Place p = new Place();
		p.priority = station.placeId;
		p.pointType = new PointInfo(PointType.STATION);
		p.address = station.address;
		p.title = station.name2;
		p.location = station.location;
		p.category = new FavoritePointStore(activity).findId(PointType.STATION.getValue(),
				station.placeId);
		option.bindPlace(p);
		option.setupSaveClick();
	}

	@Override
	public void handleBack() {
		super.handleBack();

		// After the base class handles back, this returns to the tracking screen when the current
		// controller is TRACKING_INFO, and otherwise to the lookup screen.
		if (getCurrentControllerId() == ControllerId.TRACKING_INFO) {
			TrackingBusLayout.show(activity);
		} else {
			LookupFragment.openFromBase(activity);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The map item opens BusStationInfoFragment with the same station.
		if (id == R.id.menu_map) {
			BusStationInfoFragment.showWithStation(activity, station);
		}

		// Returns true for every item, so any menu selection counts as handled here, including
		// items other than menu_map.
		return true;
	}

}
