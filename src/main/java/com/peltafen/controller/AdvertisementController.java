/*
 * Builds the advert request for the GetAdvs endpoint and describes its reply. AdvertRequest.create
 * fills the request from the activity's screen width, an OS type resource, the app version code
 * and the advert already shown. AdvertDeviceType turns the width into a size bucket, and
 * AdvsPageIndex gives each screen its numeric code. Replies map into AdvertResponse, whose class
 * goes to the base constructor with the listener.
 */
package com.peltafen.controller;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.main.advert.AdvertisementWidget;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;

import unnamed.ColumnMapping;

public class AdvertisementController extends ConnectionExecute<AdvertisementController.AdvertResponse> {

    public AdvertisementController(ResultListener<AdvertResponse> resultListener) {
        super(resultListener, AdvertResponse.class);
    }

    @Override
    public MethodType getIRequestMethodName() {
        return MethodType.ADVERTISEMENT;
    }

    public static class AdvertRequest {
        @ColumnMapping
        public int pageIndex;

        @ColumnMapping(index = 1)
        public short deviceType;

        @ColumnMapping(index = 2)
        public byte osType;

        @ColumnMapping(index = 3)
        public int versionCode;

        @ColumnMapping(index = 4)
        public int widgetId;

        @ColumnMapping(index = 5)
        public int displayCount;

        /**
         * Takes the screen's page, the activity for its display metrics and resources, and the
         * advert already on screen, which may be null for a first request.
         */
        public static AdvertRequest create(BaseActivity activity, AdvsPageIndex pageIndex, AdvertisementWidget.AdvertData data) {
            AdvertRequest r = new AdvertRequest();
            r.pageIndex = pageIndex.code;
            // The bucket's ordinal is sent, not its dpi. A 1080 px wide screen passes NONE (0),
            // MDPI (320), HDPI (480) and XHDPI (720) and stops at XXHDPI, so 4 is stored.
            r.deviceType = (byte) AdvertDeviceType.fromWidth(activity.getResources().getDisplayMetrics().widthPixels).ordinal();
            r.osType = (byte) activity.getResources().getInteger(R.integer.OS_TYPE);
            r.versionCode = AndroidUtils.getVersionCode(activity);
            // With no advert shown, the widget id is 0 and the count is 1. Otherwise the count is
            // one more than showCount, so a showCount of 2 sends 3.
            r.widgetId = data == null ? 0 : data.responseCode;
            r.displayCount = data != null ? (1 + data.showCount) : 1;
            return r;
        }
    }

    public enum AdvertDeviceType {
        NONE(0, 0, 0),
        MDPI(160, 320, 96),
        HDPI(240, 480, 144),
        XHDPI(320, 720, 192),
        XXHDPI(480, 1080, 288),
        XXXHDPI(640, 1440, 384);

        public int dpi;
        public int maxWidth = 0;
        public int iconSize = 0;

        AdvertDeviceType(int dpi, int maxWidth, int iconSize) {
            this.dpi = dpi;
            this.maxWidth = maxWidth;
            this.iconSize = iconSize;
        }

        /**
         * Returns the first constant, in declaration order, whose dpi is at least the given value.
         * So 200 gives HDPI, and 0 or less gives NONE. Anything above 640 falls back to XHDPI.
         */
        public static AdvertDeviceType fromDpi(int dpi) {
            AdvertDeviceType[] datas = AdvertDeviceType.values();
            for (int i = 0; i < datas.length; i++) {
                AdvertDeviceType dataType = datas[i];
                if (dpi <= dataType.dpi) {
                    return dataType;
                }
            }
            return XHDPI;
        }

        /**
         * Same scan over maxWidth. Widths above 1440 fall back to XXXHDPI, the largest bucket.
         */
        public static AdvertDeviceType fromWidth(int width) {
            AdvertDeviceType[] datas = AdvertDeviceType.values();
            for (int i = 0; i < datas.length; i++) {//tim gia tri width gan nhat
                AdvertDeviceType dataType = datas[i];
                if (width <= dataType.maxWidth) {
                    return dataType;
                }
            }
            return XXXHDPI;
        }
    }

    public enum AdvsPageIndex {
        NONE(100),
        ROUTER_SEARCH(101),
        ALERT_TO_STATION(102),
        LOOKUP(103),
        NEWS(104);

        public int code;

        AdvsPageIndex(int code) {
            this.code = code;
        }

        /**
         * Linear lookup by code. An unknown code such as 99 maps to NONE.
         */
        public static AdvsPageIndex fromCode(int code) {
            AdvsPageIndex[] values = AdvsPageIndex.values();
            for (AdvsPageIndex tmp : values) {
                if (tmp.code == code) {
                    return tmp;
                }
            }
            return NONE;
        }
    }


    public static class AdvertResponse {

        @ColumnMapping
        public String title;

        @ColumnMapping(index = 1)
        public String imageUrl;

        @ColumnMapping(index = 2)
        public int advertId;

        @ColumnMapping(index = 3)
        public int width;

        @ColumnMapping(index = 4)
        public int height;
    }
}
