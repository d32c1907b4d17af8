/*
 * Runs a paged station search in the background and shows the results in the tab's list. search
 * cancels any running task and starts a new one for the trimmed, lower-cased text. onLoadMore
 * advances the page cursor and starts a follow-up task. Each SearchTask copies the text and cursor
 * when it is built. onPostExecute applies a result only if it comes from the latest task: a fresh
 * search replaces the list, and a next page is appended. The task field also marks that a query is
 * in flight, which onLoadMore checks.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.search.AddressType;
import com.peltafen.bushanoi.view.search.SearchAddressActivity;
import com.peltafen.model.Address;
import com.peltafen.model.TextState;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.SearchInputLayout;
import com.peltafen.widget.TabContent;
import com.peltafen.widget.loadmore.LoadMoreListView;

import java.util.ArrayList;

/**
 * Address picker page that searches the bus stops of the local database by name or street, a page
 * of StationDao.PAGE_SIZE rows at a time, and returns the picked stop as an Address of type
 * STATION.
 */
public class StationSearchPage extends BaseView implements TextWatcher, AdapterView.OnItemClickListener,
    LoadMoreListView.OnLoadMoreListener {
  private final SearchAddressActivity activity;
  private final TextState searchState = new TextState();
  private final ArrayList<MapPlace> stations = new ArrayList<>();
  private TabContent tabContent;
  private StationListAdapter adapter;
  /**
   * The running query. It is cleared once its result is applied, and onPostExecute compares
   * against it so that a late result from a replaced task is dropped.
   */
  private SearchTask task;
  /**
   * False once a page came back short, so scrolling to the end asks no more.
   */
  private boolean hasMore;

  public StationSearchPage(int id, SearchAddressActivity activity, SearchInputLayout searchInput) {
    super(id, activity, R.string.lookup_station_title, R.layout.lookup_fleet);
    this.activity = activity;
  }

  @Override
  public void onLoadData() {
    tabContent = (TabContent) rootView;
    adapter = new StationListAdapter(stations);
    tabContent.listView.setAdapter(adapter);
    tabContent.listView.setOnItemClickListener(this);
    tabContent.listView.setOnLoadMoreListener(this);
    tabContent.alertText.setText(R.string.lookup_not_station);
    search("");
  }

  /**
   * Receives the search field when the page is selected.
   */
  @Override
  public void onData(Object data) {
    EditText searchField = (EditText) data;
    searchField.addTextChangedListener(this);
    search(searchField.getText().toString());
  }

  private void search(String text) {
    // The list views exist only after onLoadData, so a search before then is ignored; onLoadData
    // runs its own empty search.
    if (tabContent == null) return;
    // Only one query runs at a time, so the newest text wins.
    if (task != null) task.cancel(true);
    searchState.setText(text.trim().toLowerCase());
    tabContent.showProgress();
    task = new SearchTask(false);
    task.execute(searchState.text);
  }

  @Override
  public void onLoadMore() {
    // While a task is still running, or once the last page came back short, nothing is loaded.
    // onLoadMoreComplete is still called so the list stops waiting for more.
    if (task != null || !hasMore) {
      tabContent.listView.onLoadMoreComplete();
      return;
    }
    // The cursor is advanced before the task is built, because the SearchTask constructor copies
    // it.
    searchState.cursor++;
    task = new SearchTask(true);
    task.execute(searchState.text);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    search(s.toString());
  }

  @Override
  public void afterTextChanged(Editable s) {
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    MapPlace station = (MapPlace) parent.getItemAtPosition(position);
    if (station == null) return;
    Address address = new Address();
    address.location = station.location;
    address.street = station.name2;
    // a picked station carries its id in type (the tracking search looks the station up by it)
    address.type = station.placeId;
    activity.selectAddress(address, AddressType.STATION);
  }

  @Override
  public void releaseBinding() {
    if (task != null) task.cancel(true);
    super.releaseBinding();
  }

  private class SearchTask extends AsyncTask<String, Void, ArrayList<MapPlace>> {
    private final boolean nextPage;
    private final TextState state = new TextState();

    SearchTask(boolean nextPage) {
      this.nextPage = nextPage;
      // A snapshot of the text and cursor, so typing or paging while this task runs does not
      // change what it queries.
      state.text = searchState.text;
      state.cursor = searchState.cursor;
    }

    @Override
    protected ArrayList<MapPlace> doInBackground(String... text) {
      return new StationDao(activity).search(state);
    }

    @Override
    protected void onPostExecute(ArrayList<MapPlace> result) {
      // A result from a task that search or onLoadMore has since replaced is discarded.
      if (task != this || tabContent == null) return;
      task = null;
      if (!nextPage) stations.clear();
      stations.addAll(result);
      // A full page means more rows may follow. If PAGE_SIZE is 20, a page of 20 rows keeps paging
      // on and a page of 7 stops it.
      hasMore = result.size() >= StationDao.PAGE_SIZE;
      tabContent.listView.onLoadMoreComplete();
      // An empty list hides the list view and shows the not-found text that onLoadData set.
      if (stations.isEmpty()) {
        tabContent.showAlert();
        tabContent.listView.setVisibility(View.GONE);
      } else {
        adapter.setItems(stations);
        tabContent.showListAndReload();
      }
    }
  }
}
