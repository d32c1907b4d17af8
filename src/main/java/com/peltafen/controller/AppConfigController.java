/*
 * Declares the request that loads app configuration. It pairs the LOAD_APPS endpoint with
 * ConfigParam.AppState as the typed result handed to the base class, and adds a positional holder
 * for configuration fields.
 */
package com.peltafen.controller;

import com.peltafen.config.ConfigParam;
import com.peltafen.libs.http.ResultListener;

import unnamed.ColumnMapping;

/**
 * Class xử lý nghiệp vụ kiểm tra phiên bản ứng dụng
 * <p/>
 */
public class AppConfigController extends ConnectionExecute<ConfigParam.AppState> {

    public AppConfigController(ResultListener<ConfigParam.AppState> listener) {
        // Passes AppState.class to the base class along with the listener, matching the generic
        // result type.
        super(listener, ConfigParam.AppState.class);
    }

    @Override
    public MethodType getIRequestMethodName() {
        return MethodType.LOAD_APPS;
    }

    /**
     * Class dữ liệu trả về
     */
    public static class AppConfigData {
        /**
         * Only this field has no explicit index; the rest are numbered 1 to 10 in declaration
         * order.
         */
        @ColumnMapping public int status;
        @ColumnMapping(index = 1) public int version;
        @ColumnMapping(index = 2) public long updateTime;
        @ColumnMapping(index = 3) public long expireTime;
        @ColumnMapping(index = 4) public long serverTime;
        @ColumnMapping(index = 5) public long cacheTime;
        @ColumnMapping(index = 6) public byte flags;
        @ColumnMapping(index = 7) public boolean enabled;
        @ColumnMapping(index = 8) public String configUrl;
        @ColumnMapping(index = 9) public int maxItems;
        @ColumnMapping(index = 10) public int timeoutSeconds;
    }

}
