/*
 * Runs the online address lookup page. Text from the search field reaches search after a typing
 * pause. Short queries show the saved favourites and history, and longer ones start a background
 * SearchTask. The task asks the autocomplete service within fromRadius, asks again within toRadius
 * when nothing came back, and parses the predictions; onPostExecute passes them to showResult only
 * if that task is still the current one. A click turns either a saved row or a suggestion into an
 * Address for the activity. The handler, searchTask and suggestions are shared state, used on the
 * main thread; only the fetching and parsing run in doInBackground.
 */
package com.peltafen.bushanoi.view.search.webapi;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.search.AddressSearchAdapter;
import com.peltafen.bushanoi.view.search.AddressSuggestion;
import com.peltafen.bushanoi.view.search.AddressType;
import com.peltafen.bushanoi.view.search.FavoriteAdapter;
import com.peltafen.bushanoi.view.search.HistoryAdapter;
import com.peltafen.bushanoi.view.search.SearchAddressActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.http.HttpUtils;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.model.Address;
import com.peltafen.model.SavedAddress;
import com.peltafen.widget.SearchInputLayout;
import com.peltafen.widget.TabContent;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.FavoritePointStore;
import unnamed.UserHistoryDao;

/**
 * Online address text search. Typed text goes to the autocomplete service that LoadApps
 * configures (AutoCompleteSettings: url, apiKey, radii, size) with a Places-style request
 * (input, key, location, radius, language) and answer ({"predictions": [{"description",
 * "structured_formatting": {"main_text", "secondary_text"}, "location": {"lat", "lng"}}]}). A
 * picked row is placed at its location and returned as an Address of type PLACE. While the
 * query is empty the list holds the saved favourites, then the recent history, returned as
 * FAVORITE and HISTORY.
 */
public class AddressSearchPage extends BaseView implements TextWatcher, AdapterView.OnItemClickListener {
    /**
     * Wait after the last keystroke before a query is sent; each new keystroke restarts it.
     */
    private static final long TYPING_DELAY_MS = 400;
    /**
     * Passed to each of the up to two fetches one search makes.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * Shorter trimmed queries are not sent; for example "a " trims to "a", length 1, so the
     * suggestions are cleared and the hint is shown.
     */
    private static final int MIN_QUERY_LENGTH = 2;

    private final SearchAddressActivity activity;
    /**
     * Holds only the pending delayed search, so removeCallbacksAndMessages(null) cancels exactly
     * that.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Rows behind adapter. showResult replaces them, short queries clear them, and showMessage
     * checks whether they are empty.
     */
    private final ArrayList<AddressSuggestion> suggestions = new ArrayList<>();
    private TabContent tabContent;
    private AddressSearchAdapter adapter;
    /**
     * The request in flight, or null; onPostExecute compares itself against this so an answer from
     * a replaced task is dropped.
     */
    private SearchTask searchTask;
    private FavoriteAdapter favoriteAdapter;
    private HistoryAdapter historyAdapter;

    /**
     * The favourite rows followed by the history rows, each drawn by its own adapter.
     */
    private final BaseAdapter savedAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Favourites come first and history rows are shifted after them; with 3 favourites and
            // 5 history rows there are 8 rows, and position 4 is history row 1.
            return favoriteAdapter.getCount() + historyAdapter.getCount();
        }

        @Override
        public SavedAddress getItem(int position) {
            return isFavorite(position) ? favoriteAdapter.getItem(position)
                    : historyAdapter.getItem(position - favoriteAdapter.getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the ListView from recycling a favourite row's view for a history
            // row, or the other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isFavorite(position) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return isFavorite(position) ? favoriteAdapter.getView(position, convertView, parent)
                    : historyAdapter.getView(position - favoriteAdapter.getCount(), convertView, parent);
        }
    };

    public AddressSearchPage(int id, SearchAddressActivity activity, SearchInputLayout searchInput) {
        super(id, activity, R.string.search_input_point_hint, R.layout.lookup_fleet);
        this.activity = activity;
    }

    @Override
    public void onLoadData() {
        // The layout root must be a TabContent, which holds the list, progress bar and alert text
        // used below.
        tabContent = (TabContent) rootView;
        adapter = new AddressSearchAdapter(activity, suggestions);
        // Favourites and history are read once here, when the page loads its data.
        favoriteAdapter = new FavoriteAdapter(activity, new FavoritePointStore(activity).getAllSorted());
        historyAdapter = new HistoryAdapter(activity, new UserHistoryDao(activity).getRecentHistory());
        tabContent.listView.setOnItemClickListener(this);
        // An empty query puts the saved rows up at once, before any search field is handed over.
        search("");
    }

    /**
     * Receives the search field when the page is selected.
     */
    @Override
    public void onData(Object data) {
        EditText searchField = (EditText) data;
        // From here on, edits reach onTextChanged; the text already in the field is searched at
        // once, without the delay.
        searchField.addTextChangedListener(this);
        search(searchField.getText().toString());
    }

    /**
     * Event 0: the connection to the location service failed.
     */
    @Override
    public void onEvent(int type, Object object) {
        // Events that arrive before onLoadData built the views are ignored.
        if (type == 0 && tabContent != null) {
            showMessage(R.string.login_waiting_not_connect_server);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Waits for a pause in typing so one request goes out per word, not per letter.
        handler.removeCallbacksAndMessages(null);
        // The text is taken now because the field's contents may change before the delayed
        // runnable runs.
        final String text = s.toString();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                search(text);
            }
        }, TYPING_DELAY_MS);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void search(String text) {
        // Until onLoadData has run there is no list to show anything in.
        if (tabContent == null) return;
        if (searchTask != null) {
            // The older request is cancelled and forgotten, so only the newest query's answer can
            // be shown.
            searchTask.cancel(true);
            searchTask = null;
        }
        String query = text.trim();
        // The adapter is chosen before the length check, so a one-letter query shows the empty
        // suggestion list rather than the saved rows.
        tabContent.listView.setAdapter(query.isEmpty() ? savedAdapter : adapter);
        if (query.length() < MIN_QUERY_LENGTH) {
            suggestions.clear();
            adapter.notifyDataSetChanged();
            showMessage(R.string.search_input_point_hint);
            // With nothing saved, the hint stays in place of an empty list.
            if (query.isEmpty() && savedAdapter.getCount() > 0) tabContent.showList(savedAdapter);
            return;
        }
        if (!activity.isNetworkConnected()) {
            showMessage(R.string.confirm_not_network);
            return;
        }
        AutoCompleteSettings settings = BusPreferences.getAutoComplete();
        // Without a service URL in the settings the query has nowhere to go, so the server message
        // is shown.
        if (TextUtils.isEmpty(settings.url)) {
            showMessage(R.string.login_waiting_not_connect_server);
            return;
        }
        tabContent.showProgress();
        // Settings, centre and language are fixed when the task starts, so the background work
        // reads no fields of the page.
        searchTask = new SearchTask(settings, searchCenter(), BusPreferences.getLanguageCode(activity));
        searchTask.execute(query);
    }

    private LatLng searchCenter() {
        LatLng location = activity.getLocation();
        // Without a device position, the centre of SearchAddressActivity.searchBounds is used.
        return location != null ? location : SearchAddressActivity.searchBounds.getCenter();
    }

    private void showMessage(int textRes) {
        tabContent.progressBar.setVisibility(View.GONE);
        tabContent.alertText.setText(textRes);
        // The alert shows only while no rows are listed, so a message never covers results.
        tabContent.alertText.setVisibility(suggestions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showResult(ArrayList<AddressSuggestion> result) {
        suggestions.clear();
        if (result != null) suggestions.addAll(result);
        tabContent.showList(adapter);
        // Null means the fetch or parse failed in doInBackground; an empty list means the service
        // answered with no rows.
        if (result == null) {
            showMessage(R.string.login_waiting_not_connect_server);
        } else if (result.isEmpty()) {
            showMessage(R.string.no_result);
        }
    }

    private boolean isFavorite(int position) {
        // Only meaningful for savedAdapter positions, where favourites come first.
        return position < favoriteAdapter.getCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof SavedAddress) {
            Address address = ((SavedAddress) item).address;
            // saved rows keep their label in name, which the result does not carry; the caller shows street
            if (TextUtils.isEmpty(address.street)) address.street = ((SavedAddress) item).name;
            // Whether the row was a favourite or a history entry is decided from its position in
            // the list.
            activity.selectAddress(address, isFavorite(position) ? AddressType.FAVORITE : AddressType.HISTORY);
            return;
        }
        AddressSuggestion suggestion = (AddressSuggestion) item;
        // A prediction without a location cannot be placed, so it is refused with a toast.
        if (suggestion.location == null) {
            ToastUtils.showBlackToast(activity, R.string.search_address_error);
            return;
        }
        Address address = new Address();
        address.location = suggestion.location;
        // The primary text is used first, then the full description. If both are empty, the pair
        // is joined: an empty primary with secondary "Hanoi" gives ", Hanoi".
        address.street = suggestion.primaryText.length() > 0 ? suggestion.primaryText.toString()
                : !TextUtils.isEmpty(suggestion.description) ? suggestion.description
                : suggestion.primaryText + ", " + suggestion.secondaryText;
        // The type is stored as its ordinal.
        address.type = AddressType.PLACE.ordinal();
        activity.selectAddress(address, AddressType.PLACE);
    }

    @Override
    public void releaseBinding() {
        // Drops a pending delayed search and stops a running request before the page lets go of
        // its views.
        handler.removeCallbacksAndMessages(null);
        if (searchTask != null) searchTask.cancel(true);
        super.releaseBinding();
    }

    /**
     * Builds the request URL for one radius.
     */
    static String buildUrl(AutoCompleteSettings settings, String query, LatLng center, int radius, String language)
            throws java.io.UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(settings.url);
        // A URL that already carries a query string gets '&'; otherwise the parameters start with
        // '?'.
        url.append(settings.url.contains("?") ? '&' : '?');
        url.append("input=").append(URLEncoder.encode(query, HttpUtils.ENCODING));
        url.append("&key=").append(URLEncoder.encode(settings.apiKey == null ? "" : settings.apiKey, HttpUtils.ENCODING));
        // Locale.US keeps a dot as the decimal mark, so 21.0285, 105.8542 becomes
        // "21.028500,105.854200"; a comma locale would break the lat,lng pair.
        url.append("&location=").append(String.format(Locale.US, "%f,%f", center.latitude, center.longitude));
        url.append("&radius=").append(radius);
        url.append("&language=").append(language);
        return url.toString();
    }

    /**
     * Reads the predictions array; at most max rows.
     */
    static ArrayList<AddressSuggestion> parse(String json, int max) throws org.json.JSONException {
        ArrayList<AddressSuggestion> result = new ArrayList<>();
        // An empty body yields no rows instead of a JSON error.
        if (TextUtils.isEmpty(json)) return result;
        JSONArray predictions = new JSONObject(json).optJSONArray("predictions");
        if (predictions == null) return result;
        // Stops once max rows are collected; with max 10 and 15 predictions, only the first 10 are
        // kept.
        for (int i = 0; i < predictions.length() && result.size() < max; i++) {
            JSONObject item = predictions.getJSONObject(i);
            String description = item.optString("description");
            JSONObject format = item.optJSONObject("structured_formatting");
            // Without structured_formatting, the description becomes the main line and the second
            // line stays empty.
            String main = format != null ? format.optString("main_text") : description;
            String secondary = format != null ? format.optString("secondary_text") : "";
            AddressSuggestion suggestion = new AddressSuggestion(main, secondary, description);
            JSONObject location = item.optJSONObject("location");
            // optDouble gives NaN for a missing lat or lng, so the location may hold NaN values.
            if (location != null) suggestion.location = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
            result.add(suggestion);
        }
        return result;
    }

    private class SearchTask extends AsyncTask<String, Void, ArrayList<AddressSuggestion>> {
        private final AutoCompleteSettings settings;
        private final LatLng center;
        private final String language;

        SearchTask(AutoCompleteSettings settings, LatLng center, String language) {
            this.settings = settings;
            this.center = center;
            this.language = language;
        }

        /**
         * Returns null when the service cannot be reached.
         */
        @Override
        protected ArrayList<AddressSuggestion> doInBackground(String... query) {
            try {
                // A size of 0 or less means no cap.
                int max = settings.size > 0 ? settings.size : Integer.MAX_VALUE;
                ArrayList<AddressSuggestion> result = parse(HttpUtils.fetchTextWithTimeout(
                        buildUrl(settings, query[0], center, settings.fromRadius, language), TIMEOUT_MS), max);
                // A second request is made only if the first found nothing, toRadius is larger and
                // the task was not cancelled; with the defaults that is 5000 m, then 30000 m.
                if (result.isEmpty() && settings.toRadius > settings.fromRadius && !isCancelled()) {
                    result = parse(HttpUtils.fetchTextWithTimeout(
                            buildUrl(settings, query[0], center, settings.toRadius, language), TIMEOUT_MS), max);
                }
                return result;
            } catch (Exception e) {
                // Any failure, whether network, encoding or JSON, becomes null, which showResult
                // reports as the server message.
                LogUtils.logException("AddressSearchPage: ", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<AddressSuggestion> result) {
            // A task that is no longer the current one leaves the list alone.
            if (searchTask == this && tabContent != null) {
                searchTask = null;
                showResult(result);
            }
        }
    }
}
