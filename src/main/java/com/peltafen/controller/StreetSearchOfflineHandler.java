package com.peltafen.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.peltafen.libs.utils.LogUtils;
import com.peltafen.model.Route;
import com.peltafen.model.RouteQuery;
import com.peltafen.model.Stop;
import com.peltafen.sql.bo.MapPlace;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AppUtils;
import unnamed.ColorPalette;
import unnamed.FleetDao;
import unnamed.PacketReader;
import unnamed.StationDao;
import unnamed.StationOfFleetTable;

/**
 * Class xử lý nghiệp vụ chức năng Đường đi ngắn nhất
 */
public class StreetSearchOfflineHandler {
    /**
     * Status codes. A non-zero status byte from the data is passed through unchanged, so it may
     * fall outside these values.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_NOT_FOUND = 1;
    public static final int STATUS_UNKNOWN = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_NO_DATA = 4;

    /**
     * 60 * 1000 = 60 000 ms, one minute.
     */
    public static final int TIMEOUT_MS = 60 * 1000;
    private Activity activity;
    private RouteQuery routeData;

    public StreetSearchOfflineHandler(Activity activity, RouteQuery routeData) {
        this.activity = activity;
        this.routeData = routeData;
    }

    /**
     * Parses a route search result from raw bytes, using the routeData given to the constructor. A
     * null or empty array gives STATUS_NO_DATA. A non-zero first byte returns that status with an
     * empty list.
     */
    public StreetSearchOfflineResult parseResponse(byte[] response) {
        StreetSearchOfflineResult result = new StreetSearchOfflineResult();

        ArrayList<Route> streets = new ArrayList();
        if (response == null || response.length == 0) {
            result.status = STATUS_NO_DATA;
            result.streets = streets;
            return result;
        } else {
            LogUtils.logMessage(Arrays.toString(response));
        }

        try {
            // + Khởi taạo đối tượng đọc packet
            PacketReader reader = PacketReader.wrap(response);
            byte status = reader.readByte();
            LogUtils.logMessage("SearchStreetOfflineHandle result code: " + status);
            if (status != STATUS_SUCCESS) {
                result.status = status;
                result.streets = streets;
                return result;
            }

            final int streetCount = reader.readByte();
            FleetDao fleetDao = new FleetDao(activity);
            StationDao stationDao = new StationDao(activity);
            StationOfFleetTable stationOfFleetTable = new StationOfFleetTable(activity);

            // + Khởi tạo đối tượng đại diện cho một tuyến
            Route street;
            // + Khởi tạo đối tượng đại diện cho trạm trước trạm đang xét (so sánh đựa theo chuỗi trạm xe đi qua)
            Stop lastStop;
            // + Khởi tạo đối tượng đại diện cho trạm đang xét
            Stop stop;
            int numOfPoint;
            // + Lập qua danh sách tuyến xe nhận được
            for (int i = 0; i < streetCount; i++) {
                // + Khởi tạo đối tượng đại diện cho tuyến đang xét
                street = new Route();

                // + Lấy chỉ số kinh độ điểm bắt đầu tuyến
                float longitude = reader.readFloat();
                // + Lấy chỉ số vĩ độ điểm bắt đầu tuyến
                float latitude = reader.readFloat();
                // + Xây dưng toặ độ điểm bắt đầu
                street.start = new LatLng(latitude, longitude);
                // + Lấy tên điểm đầu
                street.startName = reader.readString(reader.readShort());
                // + Lấy số chặng xe chạy
                street.group = reader.readByte();
                // + Khởi tạo đối tượng chứa list trạm dừng đón khách
                street.stops = new ArrayList();

                int totalStopDis = 0;
                int totalTransDis = 0;
                lastStop = null;
                // + Lặp qua danh sách trạm dừng tiếp theo
                for (int j = 0; j < street.group; j++) {
                    // Khởi tạo thông tin trạm đang xét
                    stop = new Stop();
                    stop.favorite = false;
                    // + Lấy id trạm bắt đầu chặng
                    stop.order = reader.readInt();
                    // + Lấy giờ bắt đầu chạy chặng
                    stop.startHour = reader.readShort();
                    // + Lấy phút bắt đầu chạy chặng
                    stop.startMinute = reader.readShort();
                    // + Lấy số trạm cùng tên sẽ đi qua
                    numOfPoint = reader.readByte();

                    // + Lấy danh sách id trạm
                    StringBuffer shortName = new StringBuffer();
                    for (int k = 0; k < numOfPoint; k++) {
                        shortName.append(reader.readInt());
                        shortName.append(",");
                    }
                    if (shortName.length() > 0) {
                        stop.shortName = shortName.substring(0, shortName.length() - 1);
                    }

                    // + Lấy id trạm kết thúc chạy chặng
                    stop.zone = reader.readInt();
                    // + Lấy giờ kết thúc chạy chặng
                    stop.endHour = reader.readShort();
                    // + Lấy phút kết thúc chạy chặng
                    stop.endMinute = reader.readShort();
                    // + Lấy khoảng cách chạy của chặng
                    stop.distance = reader.readInt();
                    // + Lấy khoảng thời gian chạy của chặng
                    stop.duration = reader.readInt();
                    // + Lấy thứ tự ưu tiên của tuyến
                    stop.priority = reader.readByte();
                    // + Cộng dồn khoảng cách một chạy đi lên tổng khoảng cách cần đi
                    totalStopDis += stop.distance;

                    // The leg index picks a colour slot cyclically, e.g. with 4 colours j = 5
                    // gives 1.
                    stop.speed = j % ColorPalette.ROUTE_COLORS.length;
                    // + Lấy mã hiệu xe của trạm
                    stop.address = fleetDao.getCodesByIds(stop.shortName);
                    // + Lấy tên của trạm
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
                        // Spherical distance truncated to whole metres, e.g. 152.9 becomes 152.
                        wStop.distance = (int) SphericalUtil.computeDistanceBetween(wStop.location, wStop.exitLocation);
                        totalTransDis += wStop.distance;
                        street.stops.add(wStop);
                    }

                    // + Lấy id tuyến
                    int routeId = -1;
                    try {
                        // A null or non-numeric shortName throws here and leaves routeId at -1,
                        // which skips the local lookup.
                        routeId = Integer.parseInt(stop.shortName.split(",")[0]);
                    } catch (Exception ignored) {
                    }

                    if (routeId >= 0) {
                        // + Cập nhật lại số thứ tự trạm theo dữ liệu trên máy
                        int startMinute = stationOfFleetTable.findStationOrder(routeId, stop.priority, stop.order);
                        int endMinute = stationOfFleetTable.findStationOrder(routeId, stop.priority, stop.zone);
                        // Both lookups must be non-negative, or the values read from the data are
                        // kept. The stored values are station positions from the local table, cast
                        // to short, not minutes.
                        if (startMinute >= 0 && endMinute >= 0) {
                            stop.startMinute = (short) startMinute;
                            stop.endMinute = (short) endMinute;
                        }
                    }
                    street.stops.add(stop);
                    lastStop = stop;
                }

                // The end point also arrives longitude first (x), then latitude (y).
                float x = reader.readFloat();
                float y = reader.readFloat();

                street.end = new LatLng(y, x);
                street.endName = reader.readString(reader.readShort());

                Stop firstStop = null, secondStop = null;
                if (!AppUtils.isNullOrEmpty(street.stops)) {
                    firstStop = street.stops.get(0);
                }

                // Unlike the online parser, the start walk targets the first stop's location and
                // falls back to the route start only when there are no stops.
                LatLng startPoint = firstStop != null ? firstStop.location : street.start;
                int distance = (int) SphericalUtil.computeDistanceBetween(routeData.from.location, startPoint);
                if (distance > 0) {
                    stop = new Stop();
                    stop.favorite = true;
                    stop.order = 0;
                    stop.name = routeData.from.name;
                    stop.location = routeData.from.location;
                    if (firstStop != null) {
                        // The walk's destination name prefers the first stop's name, then name2
                        // from the station table looked up by its order. If neither is found, note
                        // stays unset.
                        if (!TextUtils.isEmpty(firstStop.name)) {
                            stop.note = firstStop.name;
                        } else {
                            MapPlace place = stationDao.findById(firstStop.order);
                            if (place != null) {
                                stop.note = place.name2;
                            }
                        }
                    } else {
                        stop.note = "";
                    }
                    stop.exitLocation = startPoint;
                    stop.distance = distance;

                    totalTransDis += distance;
                    street.stops.add(0, stop);
                }
                // Read after the start walk is inserted, so with no legs the last stop is that
                // walk and the end walk starts from its exit point.
                if (!AppUtils.isNullOrEmpty(street.stops)) {
                    secondStop = street.stops.get(street.stops.size() - 1);
                }

                LatLng endPoint = secondStop != null ? secondStop.exitLocation : street.end;
                distance = (int) SphericalUtil.computeDistanceBetween(routeData.to.location, endPoint);

                if (distance > 0) {
                    stop = new Stop();
                    stop.favorite = true;
                    if (secondStop != null) {
                        stop.order = secondStop.zone;
                        stop.name = secondStop.note;
                        stop.location = secondStop.exitLocation;
                    } else {
                        stop.order = 0;
                        stop.name = "";
                        stop.location = null;
                    }
                    stop.note = routeData.to.name;
                    stop.exitLocation = routeData.to.location;
                    stop.distance = distance;

                    totalTransDis += distance;
                    street.stops.add(stop);
                }
                // Total of ride and walking distances, with index holding walking alone, e.g. 4200
                // ride + 350 walk give 4550 and 350.
                street.subgroup = totalStopDis + totalTransDis;
                street.index = totalTransDis;
                streets.add(street);
            }
        } catch (Exception e) {
            LogUtils.logException("SearchStreetOfflineHandle: ", e);
            result.status = STATUS_FAILED;
            result.streets = new ArrayList();
            return result;
        }

        result.status = STATUS_SUCCESS;
        result.streets = streets;
        return result;
    }

    /**
     * SOURCE retention: the annotation is dropped at compile time and only marks the status field
     * for source checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultStatus {
    }

    public static class StreetSearchOfflineResult {
        @ResultStatus
        public int status;
        public ArrayList<Route> streets;
    }

}
