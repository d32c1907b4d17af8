/*
 * Binds route-scan items to station rows in a load-more list. createItemViewHolder inflates the
 * row layout once per holder, and bindItemViewHolder fills that holder's three text views from the
 * item at the given position.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.bushanoi.R;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.LoadMoreRecyclerView;

import java.util.ArrayList;

/**
 * Rows of the debug route scan: the destination station, its distance from the start stop and the
 * scan status of the pair. Uses the station row layout.
 */
public class StationAdapter extends LoadMoreRecyclerView.ItemAdapter<SearchRouteFragment.RouteItem> {
  private final LayoutInflater inflater;

  public StationAdapter(Activity activity, ArrayList<SearchRouteFragment.RouteItem> items) {
    super(items);
    inflater = activity.getLayoutInflater();
  }

  @Override
  public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    return new RowHolder(inflater.inflate(R.layout.lookup_bus_station_item, parent, false));
  }

  @Override
  public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    SearchRouteFragment.RouteItem item = getItem(position);
    RowHolder row = (RowHolder) holder;
    row.name.setText(item.to.name2);
    // The distance is rounded to whole metres; for example, 152.6 becomes "153 m".
    row.distance.setText(Math.round(item.distance) + " m");
    row.status.setText(item.status);
  }

  /**
   * Reuses the station row's view ids for other content: the street-name view shows the distance
   * and the pass-router view shows the scan status.
   */
  static class RowHolder extends RecyclerView.ViewHolder {
    final ExtendedTextView name, distance, status;

    RowHolder(View view) {
      super(view);
      name = view.findViewById(R.id.bus_station_name);
      distance = view.findViewById(R.id.bus_station_street_name);
      status = view.findViewById(R.id.bus_station_pass_router);
    }
  }
}
