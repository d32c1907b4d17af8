/*
 * Shows a dialog that lists the stations matching a text query, one page at a time. bindViews must
 * run before setUpContent, because it creates the TextState and StationDao that search uses.
 * setUpContent then sets a page size of 20 and searches with empty text. Each load-more request
 * advances the query cursor in a background task and appends the next page.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.zdebug.ZdebugActivity;
import com.peltafen.model.TextState;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StationLookupFragment extends BaseDialogFragment implements LoadMoreRecyclerView.OnLoadMoreListener, LoadMoreRecyclerView.OnItemClickListener<MapPlace> {

  public static StationLookupFragment newInstance() {
    StationLookupFragment fragment = new StationLookupFragment();
    fragment.setArguments(createDefaultArguments(R.string.lookup_station_title, R.layout.zsearch_bus_station));
    return fragment;
  }

  private ArrayList<MapPlace> stations;
  private StationDao stationDao;

  private TextState stationQuery;
  private StationListAdapter adapter;

  private ZdebugActivity activity33;
  private ExtendedRecyclerView recyclerView;

  /**
   * The text is trimmed and lower-cased into the shared TextState, and its cursor is left
   * unchanged. An empty result shows the not-found message in place of a new adapter.
   */
  private void search(String query) {
    stationQuery.setText(query.trim().toLowerCase());
    stations = stationDao.search(stationQuery);
    if (stations.isEmpty()) {
      recyclerView.showEmpty(R.string.lookup_not_station);
    } else {
      adapter = new StationListAdapter(stations, activity33, null);
      adapter.setOnItemClickListener(this);
      recyclerView.showAdapter(adapter);
    }
  }

  @Override
  public void onItemClick(MapPlace station, RecyclerView.ViewHolder viewHolder) {
    activity33.showFragment(SearchRouteFragment.newInstance(station));
  }

  @Override
  public void onLoadMore(int position) {
    new LoadMoreTask().execute();
  }

  public class LoadMoreTask extends AsyncTask<Void, Void, Void> {

    private List<MapPlace> moreStations;

    @Override
    protected Void doInBackground(Void... params) {
      try {
        Thread.sleep(100L);
        // The cursor advances before the query, so the query fetches the next page. An interrupted
        // sleep skips both steps and leaves moreStations null.
        stationQuery.cursor++;
        moreStations = stationDao.search(stationQuery);
      } catch (InterruptedException ignored) {
      }
      return null;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      recyclerView.setLockVisible(true);
    }

    @Override
    protected void onPostExecute(Void result) {
      // Stations are appended only when some came back and the list exists. showList and the
      // release of the lock set in onPreExecute happen in every case.
      if (moreStations != null && moreStations.size() > 0 && stations != null) {
        stations.addAll(moreStations);
      }
      recyclerView.showList();
      recyclerView.setLockVisible(false);
    }
  }

  @Override
  public void bindViews(View v) {
    super.bindViews(v);
    // The host activity must be a ZdebugActivity, or this cast throws.
    activity33 = (ZdebugActivity) getActivity();
    stationQuery = new TextState();
    stationDao = new StationDao(activity33);
  }

  @Override
  public void setUpContent(View v) {
    recyclerView = (ExtendedRecyclerView) v.findViewById(R.id.lookup_recyclerview);
    recyclerView.setLoadMoreListener(this);
    recyclerView.listView.setPageSize(20);
    recyclerView.stopRefreshing();
    recyclerView.showProgress();

    search("");
  }
}
