/*
 * Tab page that lists ticket sale points, filters them as the user types and shows the chosen one
 * on a Google map. onLoadData wires up the list, the search field and the map fragment, and
 * setupMap configures the map when it arrives asynchronously. Each text change zips the loaded
 * ticket list with the normalized query, filters by code on an IO thread and rebinds the list on
 * the main thread. Tapping a row stores it in selectedPoint and shows it as the only marker.
 * Tapping that marker's info window opens a detail dialog for selectedPoint.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseTabPage;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.sql.bo.Ticket;
import com.peltafen.widget.SearchInputLayout;
import com.peltafen.widget.TabContent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * Chỉ dẫn đến những điểm bán vé
 */
public class ServicePointLookup extends BaseTabPage implements AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * Assigned in onLoadData before the search listener is added, so the filter started by setText
	 * there can already bind to it.
	 */
	private TabContent listContent;
	private TicketActivity activity;
    /**
     * Null until the map arrives through getMapAsync, so every map helper checks it first.
     */
    private GoogleMap map;
    /**
     * The last marker added. A tap on the map shows its info window again.
     */
    private Marker selectedMarker;
    /**
     * The last row tapped. The info window click reads it to open the detail dialog.
     */
    private Ticket selectedPoint;
    /**
     * Observable.just holds the list loaded once in the constructor. Every search filters that
     * same snapshot.
     */
    private Observable<ArrayList<Ticket>> sourceList;

    public ServicePointLookup(TicketActivity activity, ArrayList<Ticket> list) {
		super(activity, R.string.ticket_register_tab_service_point, R.layout.lookup_ticket);
		this.activity = activity;
		this.sourceList = Observable.just(new TicketDao(activity).getAll());
	}

	private void clearMap() {
		if (map != null) {
			map.clear();
		}
	}

	private Marker addMarker(LatLng position, String title, String snippet) {
		// Adds nothing and returns null when the position is invalid or the map is not ready.
		// selectedMarker then keeps its earlier value.
		if (AppUtils.isInvalidLatLng(position) || map == null) return null;

		MarkerOptions options = new MarkerOptions();
		options.position(position);
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_ticket_office));
		// Anchor (0.5, 1) puts the bottom centre of the icon on the position.
		options.anchor(0.5f, 1f);
		options.title(title);
		options.snippet(snippet);
		selectedMarker = map.addMarker(options);
		selectedMarker.showInfoWindow();
		return selectedMarker;
	}

	private void moveCameraTo(LatLng position) {
		if (!AppUtils.isInvalidLatLng(position) && map != null) {
			float mapZoom = BusPreferences.getMapZoom();
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, mapZoom));
		}
	}

	private void showLocation(LatLng position, String title, String snippet) {
		// Clearing first leaves only one marker on the map. The camera move is skipped under the
		// same conditions as the marker.
		clearMap();
		addMarker(position, title, snippet);
		moveCameraTo(position);
	}

	private void setupMap(GoogleMap map) {
		if (map == null) return;

    	UiSettings settings = map.getUiSettings();
		settings.setZoomControlsEnabled(false);
		settings.setMapToolbarEnabled(false);
		settings.setMyLocationButtonEnabled(false);

		// The my-location layer is turned on only when fine location permission is granted,
		// because the map throws a SecurityException without it.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
		}

		// Clears earlier listeners. An info window click listener is set again below.
		map.setOnMarkerClickListener(null);
		map.setOnInfoWindowClickListener(null);
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// A tap on the map would normally close the info window, so this reopens it for
				// the last marker.
				if (selectedMarker != null) selectedMarker.showInfoWindow();
			}
		});

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, and the map then asks
                // getInfoContents for the contents.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
            	LinearLayout info = new LinearLayout(activity);
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(activity);
                title.setTextColor(Color.BLACK);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(activity);
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Does nothing if no row has been tapped yet.
				if (selectedPoint != null)
					activity.showDialogFragment(TicketOfficeFragment.newInstance(selectedPoint));
			}
		});

		// The starting camera uses the last known fused location, then the saved user location,
		// and is left unmoved when both are invalid.
		LatLng location = FusedLocation.getInstance().findLastKnownLatLng();
		if (AppUtils.isInvalidLatLng(location)) {
			location = BusPreferences.getUserLocation();
		}

		if (!AppUtils.isInvalidLatLng(location)) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, BusPreferences.getMapZoom()));
		}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items are Ticket rows, and the tapped one becomes the point that the info
		// window opens.
		Ticket model = (Ticket) parent.getItemAtPosition(position);
		selectedPoint = model;
		showLocation(model.location, model.name, model.name3.trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(final CharSequence text, int start, int before, int count) {
		// The query is trimmed and lowercased before normalizing. Each keystroke starts a new
		// filtering subscription.
		Observable<String> inputSource = Observable.just(SearchNormalizer.normalize(text.toString().trim().toLowerCase()));
		// Both sources emit once, so zip produces one filtered list per keystroke and then
		// completes.
		Observable.zip(sourceList, inputSource, new BiFunction<ArrayList<Ticket>, String, ArrayList<Ticket>>() {
			@Override
			public ArrayList<Ticket> apply(@NonNull ArrayList<Ticket> source, @NonNull String input) {
				// An empty query returns the full list unfiltered.
				if (TextUtils.isEmpty(input)) {
					return source;
				}

				ArrayList<Ticket> filteredList = new ArrayList<>();
				for (Ticket model : source) {
					// contains is case-sensitive, so a code matches only when it holds the
					// normalized lowercase query as written. For example, the query "ab" matches
					// the code "xaby" but not "XABY". Rows with a null code are skipped.
					if (model.code != null && model.code.contains(input)) {
						filteredList.add(model);
					}
				}
				return filteredList;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<ArrayList<Ticket>>() {
			@Override
			public void accept(@NonNull ArrayList<Ticket> result) {
				// Hiển thị lại giá trị cho adapter sau khi lọc
				listContent.bindAdapter(new TicketAdapter(activity, result));
				// Saves the raw text so onLoadData can put it back into the search field.
				setStringValue(text.toString());
			}
		}).subscribe();
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void releaseBinding() {
		// Removes the map fragment from the activity's fragment manager before the parent releases
		// its own bindings.
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		Fragment fragment = fragmentManager.findFragmentById(R.id.ticket_office_map);

		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment);
			transaction.commit();
		}

		super.releaseBinding();
	}

    @Override
    public void onLoadData() {
		// Thiết lập giá trị cho listview
		listContent = (TabContent) rootView.findViewById(R.id.TicketOfficeLayout_tabcontent);
		listContent.listView.setOnItemClickListener(this);

		SearchInputLayout searchingWrapper = (SearchInputLayout) rootView.findViewById(R.id.search_view);
		EditText searchingInput = searchingWrapper.getInputField();
		searchingInput.addTextChangedListener(this);
		// setText fires onTextChanged, which performs the first filter and bind with the restored
		// query.
		searchingInput.setText(getStringValue());

		listContent.alertText.setText(R.string.lookup_not_ticket);
		listContent.showProgress();

		SupportMapFragment mapFragment = ((SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.ticket_office_map));

		// The map is requested only once. Later loads reuse the map already set.
		if (map == null) {
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					map = googleMap;
					setupMap(map);
				}
			});
		}
    }
}
