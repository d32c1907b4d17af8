/*
 * Connects one page's advertisement slot to the advertisement server and the local advertisement
 * store. The constructor and bindWidget fill the widget from the store. onPageShown redisplays the
 * cached image and, when online, starts a request. onComplete then decides whether to keep,
 * replace or delete the stored advert before handing it to the widget. The widget and the store
 * are shared state, and this class only ever changes them on that request/response path.
 */
package com.peltafen.bushanoi.view.main.advert;

import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.controller.AdvertisementController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.LogUtils;

import unnamed.AdvertisementDao;
import unnamed.AppUtils;

public class AdvertPresenter implements ResultListener<AdvertisementController.AdvertResponse> {
    private static final int DEFAULT_TYPE = 0;
    private BaseActivity activity;
    private AdvertisementWidget widget;
    private AdvertisementController.AdvsPageIndex pageIndex;
    private AdvertisementController controller;

    /**
     * The widget must already be attached to the activity. The stored advert for this page code is
     * bound at once, so a cached ad can show before any network reply.
     */
    public AdvertPresenter(BaseActivity activity, AdvertisementController.AdvsPageIndex advsPageIndex) {
        this.activity = activity;
        this.widget = activity.getAdvertisementWidget();
        this.pageIndex = advsPageIndex;
        widget.setAdvert(AdvertisementDao.findByPageId(activity, pageIndex.code));
    }

    /**
     * Each call creates a new controller and overwrites the previous reference. The widget's
     * current advert is passed along with the page index.
     */
    private void requestAdvert() {
        controller = new AdvertisementController(this);
        controller.request(
                AdvertisementController.AdvertRequest.create(activity, pageIndex, widget.getAdvert()));
    }

    /**
     * Clearing the reference makes a repeated cancel a no-op.
     */
    public void cancelRequest() {
        if (controller != null) {
            controller.cancel();
            controller = null;
        }
    }

    @Override
    public void onComplete(int customCode, AdvertisementController.AdvertResponse dataObject) {
        LogUtils.logMessage("AdvertResponse: ");
        LogUtils.logObject(dataObject);
        // A null response falls back to refreshAd(false). That shows the cached bitmap and counts
        // an impression, or downloads the image if no bitmap is held.
        if (dataObject == null) {
            widget.refreshAd(false);
            return;
        }
        // A width of 0 deletes the page's stored advert and clears the widget, which hides it.
        if (dataObject.width == 0) {
            AdvertisementDao.deleteByPageId(activity, pageIndex.code);
            widget.setAdvert(null);
            return;
        }
        AdvertisementWidget.AdvertData currentAdvert = widget.getAdvert();
        boolean differentImage = true;
        // The same campaign with maxShowCount >= height keeps the current advert. Only its show
        // count is reset, both in the store (count 0, page -1) and in memory, and then it is
        // redisplayed without counting an impression.
        if (currentAdvert != null && currentAdvert.campaignCode == dataObject.width &&
                currentAdvert.maxShowCount >= dataObject.height) {
            AdvertisementDao.updateOfflineCount(activity, 0, currentAdvert.responseCode, -1);
            currentAdvert.resetShowCount();
            widget.refreshAd(true);
            return;
        }
        if (null == currentAdvert) {
            currentAdvert = new AdvertisementWidget.AdvertData();
        } else {
            // For example, a stored "A.png" against a response "a.PNG" counts as the same image,
            // so only the schedule fields are cleared and the bitmap is kept.
            differentImage = currentAdvert.hasNoImageUrl() ||
                    !currentAdvert.imageUrl.equalsIgnoreCase(dataObject.imageUrl);
            if (differentImage) {
                currentAdvert.resetAll();
            } else {
                currentAdvert.resetSchedule();
            }
        }
        currentAdvert.pageIndex = pageIndex;
        currentAdvert.campaignCode = dataObject.width;
        currentAdvert.imageUrl = dataObject.imageUrl;
        currentAdvert.linkUrl = dataObject.title;
        // advertId is multiplied by 1000 in long arithmetic, so a value such as 1700000000 gives
        // 1700000000000 without int overflow. The time-zone offset is then subtracted.
        currentAdvert.expireTime = (dataObject.advertId * 1000L) -
                AppUtils.getTimeZoneOffsetMillis();
        currentAdvert.maxShowCount = dataObject.height;
        currentAdvert.responseCode = dataObject.width;
        currentAdvert.showCount = 0;
        // The advert is persisted before binding. differentImage tells both the store and the
        // widget whether a new image must be fetched.
        AdvertisementDao.save(activity, currentAdvert, differentImage);
        widget.bindAdvert(currentAdvert, differentImage);
    }

    public void bindWidget() {
        widget.setAdvert(AdvertisementDao.findByPageId(activity, pageIndex.code));
    }

    /**
     * When connected, the cached ad is shown without counting an impression. A request is made
     * only if realNetwork is also true.
     */
    public void onPageShown(boolean realNetwork) {
        //Refresh ad display; the show count is only updated while offline
        widget.showCachedAd(activity.isNetworkConnected());
        //Request to ad server
        if (activity.isNetworkConnected() && realNetwork) {
            requestAdvert();
        }
    }

    @Override
    public void onError(int customCode, Throwable error) {
        // A failed request still redisplays the cached ad and counts it as an impression.
        widget.refreshAd(false);
    }
}
