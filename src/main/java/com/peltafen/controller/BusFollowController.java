/*
 * Sends a request to follow one bus: the caller fills a BusFollowParam, follow hands it to the
 * base request under the FOLLOW_BUS endpoint, and the listener is typed for the raw response
 * bytes.
 */
package com.peltafen.controller;

import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;
import com.google.gson.annotations.SerializedName;

import unnamed.ColumnMapping;

/**
 * Class xử lý nghiệp vụ chức năng theo dõi sát sao một xe
 */
public class BusFollowController extends ConnectionExecute<byte[]> {

    public BusFollowController(ResultListener<byte[]> listener) {
        // Only the listener is passed, with no result class, which matches the raw byte[] result
        // type.
        super(listener);
    }

    public void follow(BusFollowParam param) {
        request(param);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.FOLLOW_BUS;
    }

    public static class BusFollowParam {
        /**
         * Values for the status field below.
         */
        public static final byte STATUS_ACTIVE = 0;
        public static final byte STATUS_INACTIVE = 1;

        @ColumnMapping(index = 0)
        @SerializedName("id")
        public int busId;
        /**
         * This is the only field here without SerializedName, so Gson uses its field name,
         * routeName, as the JSON key.
         */
        @ColumnMapping(index = 1)
        public String routeName;
        @ColumnMapping(index = 2)
        @SerializedName("stationId")
        public int stationId;
        @ColumnMapping(index = 3)
        @SerializedName("fleetCode")
        public String fleetCode;
        @ColumnMapping(index = 4)
        @SerializedName("busPlate")
        public String busPlate;
        @ColumnMapping(index = 5)
        @SerializedName("distance")
        public int distance;
        @ColumnMapping(index = 6)
        @SerializedName("status")
        public byte status;
        @ColumnMapping(index = 7)
        @SerializedName("deviceType")
        public byte deviceType;
        @ColumnMapping(index = 8)
        @SerializedName("configDistance")
        public int configDistance;
    }
}
