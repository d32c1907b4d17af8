/*
 * Keeps one shared best-known device location and forwards it to a single registered listener. The
 * location is fed by fused updates from Google Play services, a map's my-location callback or the
 * platform's last-known fixes. startLocationUpdates must run first: it creates the location
 * request, API client and LocationManager, connects, and registers GPS or GNSS status tracking,
 * and onConnected then subscribes to updates. Fixes arriving through onLocationChanged are
 * restamped with the current time and kept only when isBetterLocation accepts them.
 * stopLocationUpdates tears the client down and clears the stored fix.
 */
package com.peltafen.libs.gps;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.LocationSource.OnLocationChangedListener;
import com.google.android.gms.maps.model.LatLng;

import com.peltafen.libs.utils.LogUtils;

import java.util.List;

import unnamed.AppLog;

public class FusedLocation implements LocationListener,
		GpsStatus.Listener,
		ConnectionCallbacks,
		LocationSource,
		OnConnectionFailedListener, OnMyLocationChangeListener {
	public static final float MILLIS_PER_SECOND = 1000.0f;

	/**
	 * Mirrors the GoogleApiClient state as reported by the connection callbacks; only those
	 * callbacks write it, not connect or disconnect.
	 */
	public enum ClientStatus {
		DISCONNECTED, CONNECTED, SUSPENDED
	}

	private static FusedLocation instance;

	/**
	 * The thresholds used by every filtering check. Each startLocationUpdates run that gets past
	 * its staleness check resets them to fresh GpsState values.
	 */
	private static final GpsState defaultConfig = new GpsState();

	private Location lastLocation;

	/**
	 * -1 means no status event has been seen yet, so the first real event always passes the change
	 * check in onGpsStatusChanged; reset restores it.
	 */
	private int lastGpsStatus = -1;

	private ClientStatus clientStatus = ClientStatus.DISCONNECTED;

	private GpsStatus.Listener gpsStatusListener;
	private GoogleApiClient googleApiClient;
	private ConnectionCallbacks connectionCallbacks;
	private OnConnectionFailedListener connectionFailedListener;
	private OnLocationChangedListener locationListener;
	private LocationRequest locationRequest;
	private LocationManager locationManager;
	private FusedLocationProviderApi fusedApi = LocationServices.FusedLocationApi;
	/** From Android 12 on GpsStatus listeners are refused; GnssStatus brings the same events. */
	private final GnssStatus.Callback gnssCallback = Build.VERSION.SDK_INT < 24 ? null : new GnssStatus.Callback() {
		// Each GNSS callback maps to the matching GpsStatus event constant and goes through
		// onGpsStatusChanged, so the GnssStatus path and the older listener path share one
		// listener and one change check.
		@Override public void onStarted() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED); }
		@Override public void onStopped() { onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED); }
		@Override public void onFirstFix(int ttffMillis) { onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX); }
		@Override public void onSatelliteStatusChanged(GnssStatus status) { onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS); }
	};

	/**
	 * Twenty seconds. startLocationUpdates returns early while the stored fix is younger than
	 * this, so repeated start calls do not reconnect.
	 */
	private static final int LOCATION_STALE_MS = 20 * 1000;

	private FusedLocation() {
	}

	public static FusedLocation getInstance() {
		if (instance == null) {
			instance = new FusedLocation();
		}

		return instance;
	}

	/**
	 * Determines whether one Location reading is better than the current
	 * Location fix
	 *
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new
	 *            one
	 * @param state
	 *            thresholds used for the comparison
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation, GpsState state) {
		// The checks run in order and the first match decides: no fix, a zero coordinate, no
		// current fix, an older fix, an expired current fix, poor accuracy, then speed.
		if (location == null)
			return false;

		if (location.getLatitude() == 0 || location.getLongitude() == 0) {
			return false;
		}

		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// nếu vị trí mới cũ hơn vị trí hiện tại
		if (timeDelta < 0) {
			// Fixes from onLocationChanged carry their arrival time, so this rejects only stamps
			// earlier than the stored one, such as a Location passed straight to updateLocation.
			return false;
		}

		// nếu quá lâu từ lần lấy vị trí trước, cũng lấy vị trí này
		if (timeDelta > state.expiredTime) {
			// Once the stored fix is older than expiredTime, the new one wins even if it is
			// inaccurate or implies an impossible speed.
			return true;
		}

		// A maxAccuracy of 0 or less turns the cap off; otherwise an accuracy radius in metres
		// above the cap rejects the fix.
		if (state.maxAccuracy > 0 && location.getAccuracy() > state.maxAccuracy) {
			return false;
		}

		float distance = location.distanceTo(currentBestLocation);

		// nếu vận tốc hợp lệ thì lấy kết quả
		if (isVelocityValid(distance, timeDelta, state)) {
			return true;
		}

		return false;
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isAnyProviderEnabled(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		// lấy về gps provider
		boolean netLocationEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// lấy về mạng provider
		boolean networkLocationEnabled = lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return !(!netLocationEnabled && !networkLocationEnabled);
	}

	/**
	 * Checks that the speed implied by the distance and elapsed time stays
	 * below the allowed maximum.
	 */
	public static boolean isVelocityValid(float distance, long deltaTime,
			GpsState state) {

		// A zero or negative interval fails before the distance check, so two fixes stamped in the
		// same millisecond are rejected even at the same position.
		if (deltaTime <= 0) {
			return false;
		}

		// nếu quãng đường di chuyển bằng 0
		if (distance == 0) {
			return true;
		}

		float deltaTimeInSecond = deltaTime / MILLIS_PER_SECOND;
		// nếu vận tốc không hợp lệ , lấy về false;
		float V = distance / deltaTimeInSecond;
		if (V >= state.maxVelocity) {
			LogUtils.logMessage("FusedLocation isValidateByVelocity distance error: " + distance + "; maxAllowVelocity: "
					+ state.maxVelocity + "; V = " + V + ";deltaTime = " + deltaTime);
			return false;
		}

		return true;
	}

	protected synchronized void buildGoogleApiClient(Context context) {
		// The client is built once and registers this singleton for its callbacks;
		// stopLocationUpdates clears the field so the next start builds a fresh one.
		if (googleApiClient == null) {
			googleApiClient = new Builder(context)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
	}

	@Override
	public void activate(OnLocationChangedListener onLocationChangedListener) {
		locationListener = onLocationChangedListener;
	}

	protected synchronized void initLocationManager(Context context) {
		if (locationManager == null) {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	/**
	 * Initializes parameters used when updating the user's location.
	 *
	 * @param context
	 * @param locationInterval
	 *            update interval in milliseconds
	 */
	protected synchronized void createLocationRequest(Context context,
			int locationInterval) {
		// nếu locationrequest là null, khởi tạo
		if (locationRequest == null) {
			// The request is created only on the first call. Later calls, even after
			// stopLocationUpdates, keep the first interval because this field is never cleared.
			locationRequest = LocationRequest.create();
			// Use high accuracy
			locationRequest
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Set the update interval
			locationRequest
					.setInterval(locationInterval);
			// Set the fastest update interval
			locationRequest
					.setFastestInterval(locationInterval);
		}
	}

	public ClientStatus getClientStatus() {
		return clientStatus;
	}

	public LatLng getLatLng() {
		if (lastLocation == null)
			return null;
		return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public FusedLocationProviderApi getFusedApi() {
		return fusedApi;
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	public LatLng findLastKnownLatLng() {
		// Falls back to platform last-known fixes only when no fix is stored and
		// initLocationManager has run; among enabled providers, the smallest accuracy radius wins.
		if (lastLocation == null && locationManager != null) {
			List<String> matchingProviders = this.locationManager.getProviders(true);
			for (String provider : matchingProviders) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    if (lastLocation == null || location.getAccuracy() < lastLocation.getAccuracy()) {
                        // The chosen fix is stored directly, skipping isBetterLocation and the
                        // restamp, so its getTime is the provider's own fix time.
                        this.lastLocation = location;
                    }
                }
            }
        }

		if (lastLocation == null)
			return null;

		return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
	}

	/**
	 * Return the speed of the location, an object return with km/h
	 *
	 */
	public int getSpeedKmh() {
		if (lastLocation == null)
			return 0;

		// getSpeed is in m/s; the conversion multiplies by 3.6 and truncates, so 12.5 m/s gives 45
		// and 2.9 m/s gives 10.
		float speedKmh = lastLocation.getSpeed() * 3600 / 1000;
		return (int) speedKmh;
	}

	public boolean isLocationStale(int locationStaleMs) {
		if (lastLocation == null)
			return true;
		// Age is measured from getTime, which is the arrival time for fixes that come through
		// onLocationChanged; with no fix stored, the location always counts as stale.
		long locationAge = System.currentTimeMillis() - lastLocation.getTime();
		return locationAge > locationStaleMs;

	}

	@Override
	public void onConnected(Bundle bundle) {
		clientStatus = ClientStatus.CONNECTED;

		// dùng vị trí cuối cùng nếu chưa quá defaultConfig.expiredTime milisecond
		Location newLocation = fusedApi.getLastLocation(googleApiClient);

		if (newLocation != null) {
			// The fused last location is used only if it is younger than expiredTime, and it is
			// restamped to now so it is compared as a fresh reading.
			if (System.currentTimeMillis() - newLocation.getTime() < defaultConfig.expiredTime) {
				newLocation.setTime(System.currentTimeMillis());
				onLocationChanged(newLocation);
			}
		}

		fusedApi.requestLocationUpdates(googleApiClient,
				locationRequest, this);

		if (connectionCallbacks != null) {
			connectionCallbacks.onConnected(bundle);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		clientStatus = ClientStatus.DISCONNECTED;

		if (connectionFailedListener != null) {
			connectionFailedListener.onConnectionFailed(connectionResult);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		clientStatus = ClientStatus.SUSPENDED;

		if (connectionCallbacks != null) {
			connectionCallbacks.onConnectionSuspended(i);
		}
	}

	@Override
	public void onGpsStatusChanged(int event) {
		// Only a change of event is forwarded: a second STARTED in a row, or a stream of
		// SATELLITE_STATUS events, reaches the listener once.
		if (lastGpsStatus != event) {
			lastGpsStatus = event;
			if (gpsStatusListener != null) {
				gpsStatusListener.onGpsStatusChanged(event);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The incoming Location is modified in place, so time deltas in isBetterLocation measure
		// gaps between arrivals rather than provider fix times.
		location.setTime(System.currentTimeMillis());
		updateLocation(location);
	}

	@Override
	public void onMyLocationChange(Location location) {
		onLocationChanged(location);
	}

	public void updateLocation(Location location) {
		// nếu vị trí mới là vị trí tốt hơn vị trí cũ,
		// lấy vị trí mới làm chuẩn
		if (isBetterLocation(location, lastLocation, defaultConfig)) {
			this.lastLocation = location;
		}

		// The listener receives the stored best fix even when the new one was rejected, so it may
		// get the same Location again; nothing is sent before the first accepted fix.
		if (locationListener != null && lastLocation != null) {
			locationListener.onLocationChanged(lastLocation);
		}
	}

	public void reset() {
		gpsStatusListener = null;
		lastGpsStatus = -1;
	}

	public void setConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
		this.connectionCallbacks = connectionCallbacks;
	}

	public void setLastLocation(Location location) {
		lastLocation = location;
	}

	public void setGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListener = listener;
	}

	public void setConnectionFailedListener(OnConnectionFailedListener listener) {
		connectionFailedListener = listener;
	}

	public void setLocationListener(OnLocationChangedListener listener) {
		locationListener = listener;
	}

	public void startLocationUpdates(Context context) {
		if (lastLocation != null) {
			// The early return happens even if no client was ever connected, for example after
			// setLastLocation stored a recent fix.
			if (System.currentTimeMillis() - lastLocation.getTime() < LOCATION_STALE_MS) {
				return;
			}
		}

		AppLog.logDebug("startLocationUpdates ..............................");

		defaultConfig.setConfig(new GpsState());
		createLocationRequest(context, defaultConfig.interval);
		buildGoogleApiClient(context);
		initLocationManager(context);

		googleApiClient.connect();
		// Android 12 and above get the GNSS callback and older releases the GpsStatus listener;
		// stopLocationUpdates uses the same version test to remove whichever one was added.
		if (Build.VERSION.SDK_INT >= 31) locationManager.registerGnssStatusCallback(gnssCallback);
		else locationManager.addGpsStatusListener(this);
	}

	public void stopLocationUpdates(Context context) {
		AppLog.logError("stopLocationUpdates ...................");

		if (googleApiClient != null) {
			googleApiClient.disconnect();
			googleApiClient = null;
		}

		if (locationManager != null) {
			if (Build.VERSION.SDK_INT >= 31) locationManager.unregisterGnssStatusCallback(gnssCallback);
			else locationManager.removeGpsStatusListener(this);
			locationManager = null;
		}

		// Clearing the fix also stops the next startLocationUpdates from taking its twenty-second
		// early return.
		lastLocation = null;
	}

    @Override
    public void deactivate() {

	}
}
