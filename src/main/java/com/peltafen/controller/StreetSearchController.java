/*
 * Plans bus journeys between two places through the server and turns the binary reply into Route
 * objects. search sends the origin and destination coordinates and remembers the query plus a
 * one-time retry flag, which onError uses to resend once after a connection timeout. onComplete
 * decodes each route's bus legs, inserts walking segments between legs and at both ends, and
 * totals bus and walking distance. It always hands the listener a StreetSearchResult, which is
 * empty or partial if decoding fails. The activity is used only to open the fleet and station
 * DAOs.
 */
package com.peltafen.controller;

import android.app.Activity;

import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.model.Route;
import com.peltafen.model.RouteQuery;
import com.peltafen.model.Stop;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ColorPalette;
import unnamed.FleetDao;
import unnamed.PacketReader;
import unnamed.StationDao;

/**
 * Class xử lý nghiệp vụ chức năng Đường đi ngắn nhất
 */
public class StreetSearchController extends ConnectionExecute<StreetSearchController.StreetSearchResult> {

    // + Thời gian timeout
    private final static int REQUEST_TIMEOUT_MS = 30 * 1000;

    private Activity activity;
    private RouteQuery routeData;
    /**
     * Set on each search; true means one more attempt is allowed after a timeout.
     */
    private boolean retried = false;

    public StreetSearchController(Activity activity, ResultListener<StreetSearchResult> listener) {
        super(listener, StreetSearchResult.class);
        this.activity = activity;
    }

    public int search(RouteQuery routeData) {
        // A normal search permits exactly one retry.
        return searchWithRetry(routeData, true);
    }

    public int searchWithRetry(RouteQuery data, boolean hasRetry) {
        this.routeData = data;
        this.retried = hasRetry;
        // + Khởi tạo packet
        PacketReader packet = PacketReader.allocate(17);
        packet.writeFloat((float) routeData.from.location.latitude);
        packet.writeFloat((float) routeData.from.location.longitude);
        packet.writeFloat((float) routeData.to.location.latitude);
        packet.writeFloat((float) routeData.to.location.longitude);
        packet.writeByte((byte) 2);
        return request(packet.toByteArray());
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.ROUTE_BUYT_OPTION;
    }

    @Override
    public void onError(int id, Throwable e) {
        if (e instanceof FTExceptions) {
            ErrorCode err = ((FTExceptions) e).getErrorCode();
            // A first timeout clears the flag and resends the same query, so the listener sees no
            // error for it; a second timeout arrives with the flag false and is reported.
            if (err == ErrorCode.TIMEOUT_CONNECTION && retried) {
                retried = false;
                searchWithRetry(routeData, retried);
            } else {
                listener.onError(id, e);
            }
        } else {
            listener.onError(id, e);
        }
    }

    @Override
    public void onComplete(int id, byte[] response) {
        // Starts empty so a null response or a decoding failure still yields a result, holding the
        // routes that were fully parsed before the error.
        ArrayList<Route> streets = new ArrayList();
        if (response != null) {
            try {
                PacketReader reader = PacketReader.wrap(response);
                final int streetCount = reader.readByte();
                FleetDao fleetDao = new FleetDao(activity);
                StationDao stationDao = new StationDao(activity);

                // Package received, it's time to parse it
                Route street;
                Stop lastStop;
                Stop stop;
                int numOfPoint;
                for (int i = 0; i < streetCount; i++) {
                    street = new Route();
                    // Coordinates arrive longitude first, then latitude.
                    float startLongitude = reader.readFloat();
                    float startLatitude = reader.readFloat();
                    street.start = new LatLng(startLatitude, startLongitude);
                    street.startName = reader.readString(reader.readShort());
                    street.group = reader.readByte();
                    street.stops = new ArrayList();
                    int totalStopDis = 0;
                    int totalTransDis = 0;
                    lastStop = null;
                    for (int j = 0; j < street.group; j++) {
                        stop = new Stop();
                        // false marks a bus leg; the walking segments built below use true.
                        stop.favorite = false;
                        stop.order = reader.readInt();
                        stop.startHour = reader.readShort();
                        stop.startMinute = reader.readShort();
                        numOfPoint = reader.readByte();

                        StringBuffer shortName = new StringBuffer();
                        // Joins numOfPoint integers with commas, e.g. 12 and 7 give "12,7"; with
                        // none, shortName is left unset.
                        for (int k = 0; k < numOfPoint; k++) {
                            shortName.append(reader.readInt());
                            shortName.append(",");
                        }
                        if (shortName.length() > 0) {
                            stop.shortName = shortName.substring(0, shortName.length() - 1);
                        }

                        stop.zone = reader.readInt();
                        stop.endHour = reader.readShort();
                        stop.endMinute = reader.readShort();
                        stop.distance = reader.readInt();
                        stop.duration = reader.readInt();
                        stop.priority = reader.readByte();
                        totalStopDis += stop.distance;

                        // Cycles colour indexes by leg position, e.g. with four palette colours
                        // the fifth leg (j = 4) gets 0.
                        stop.speed = j % ColorPalette.ROUTE_COLORS.length;
                        stop.address = fleetDao.getCodesByIds(stop.shortName);
                        stationDao.fillRouteNames(stop);

                        // + Đoạn đi bộ từ trạm xuống đến trạm lên tiếp theo
                        if (lastStop != null && lastStop.zone != stop.order) {
                            Stop wStop = new Stop();
                            wStop.favorite = true;
                            wStop.order = lastStop.zone;
                            wStop.name = lastStop.note;
                            wStop.location = lastStop.exitLocation;
                            wStop.zone = stop.order;
                            wStop.note = stop.name;
                            wStop.exitLocation = stop.location;
                            wStop.distance = AppUtils.distanceMeters(wStop.location, wStop.exitLocation);
                            totalTransDis += wStop.distance;
                            street.stops.add(wStop);
                        }

                        street.stops.add(stop);
                        lastStop = stop;
                    }

                    float endLongitude = reader.readFloat();
                    float endLatitude = reader.readFloat();
                    street.end = new LatLng(endLatitude, endLongitude);
                    street.endName = reader.readString(reader.readShort());

                    // A walk from the query origin to the route start, placed at the front when
                    // the two points are not the same spot (distance above 0).
                    int distance = AppUtils.distanceMeters(routeData.from.location, street.start);
                    if (distance > 0) {
                        stop = new Stop();
                        stop.favorite = true;
                        stop.order = 0;
                        stop.name = routeData.from.name;
                        stop.location = routeData.from.location;
                        stop.note = street.startName;
                        stop.exitLocation = street.start;
                        stop.distance = distance;

                        totalTransDis += distance;
                        street.stops.add(0, stop);
                    }

                    // + Đoạn đi bộ từ trạm cuối đến điểm đích
                    distance = AppUtils.distanceMeters(street.end, routeData.to.location);
                    if (distance > 0) {
                        // Uses the list's last element, which is a bus leg or the walk just
                        // inserted at index 0. With no legs and no leading walk the list is empty,
                        // so get throws and parsing ends through the catch.
                        lastStop = street.stops.get(street.stops.size() - 1);

                        stop = new Stop();
                        stop.favorite = true;
                        stop.order = lastStop.zone;
                        stop.name = lastStop.note;
                        stop.location = lastStop.exitLocation;
                        stop.note = routeData.to.name;
                        stop.exitLocation = routeData.to.location;
                        stop.distance = distance;

                        totalTransDis += distance;
                        street.stops.add(stop);
                    }

                    // subgroup is the total trip distance and index the walking part alone; e.g.
                    // legs of 3000 and 2000 with walks of 200 and 150 give 5350 and 350.
                    street.subgroup = totalStopDis + totalTransDis;
                    street.index = totalTransDis;
                    streets.add(street);
                }

            } catch (Exception e) {
                // Exceptions are only logged; the routes parsed so far are still delivered below.
                LogUtils.logMessage("SearchStreetController: " + e);
            }
        }
        listener.onComplete(this.id, new StreetSearchResult(streets));
    }

    @Override
    public int getRequestTimeout() {
        // A 30-second timeout for this request.
        return REQUEST_TIMEOUT_MS;
    }

    public static class StreetSearchResult {
        /**
         * Possibly empty, but not null when built by onComplete.
         */
        public ArrayList<Route> streets;

        public StreetSearchResult(ArrayList<Route> streets) {
            this.streets = streets;
        }
    }
}
