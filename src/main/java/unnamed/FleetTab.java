package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.collection.ArrayMap;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.lookup.fleet.FleetAdapter;
import com.peltafen.bushanoi.view.lookup.fleet.FleetInfoLayout;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.TabContent;

import java.util.ArrayList;

/**
 * Fleet tab of the station tracking screen: the routes that pass the tracked station. A tap opens
 * the route on the map.
 */
public class FleetTab extends BaseView implements AdapterView.OnItemClickListener {
  private final BaseActivity activity;
  private final MapPlace station;
  private ArrayMap<String, Fleet> fleets;

  /**
   * fleets is keyed by route code; when null the routes are read from the station's route codes
   * (station.phone) on first show.
   */
  public FleetTab(BaseActivity activity, MapPlace station, ArrayMap<String, Fleet> fleets) {
    super(activity, R.string.lookup_fleet_title, R.layout.lookup_fleet);
    this.activity = activity;
    this.station = station;
    this.fleets = fleets;
  }

  @Override
  public void onLoadData() {
    TabContent tabContent = (TabContent) rootView;
    tabContent.listView.setOnItemClickListener(this);
    tabContent.alertText.setText(R.string.lookup_not_fleet);
    if (fleets == null) {
      fleets = new FleetDao(activity).getByCodesAndStation(station.phone, station.placeId);
    }
    tabContent.bindAdapter(new FleetAdapter(activity, new ArrayList<>(fleets.values())));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Fleet fleet = (Fleet) parent.getItemAtPosition(position);
    FleetInfoLayout.showForRoute(activity, fleet);
  }
}
