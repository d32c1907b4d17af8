/*
 * A layout that shows one image advertisement with a close button. It holds the current
 * AdvertData, which may be null, and moves between GONE and VISIBLE as that advert changes or its
 * image loads. A bitmap already held in the advert is shown directly through showCachedAd, and
 * each such showing can be counted and persisted as an impression. Otherwise the image is fetched
 * from imageUrl, then cached in both the advert and the store. AdvertData carries the advert's
 * schedule, counters and image, with reset methods that clear different subsets of fields.
 */
package com.peltafen.bushanoi.view.main.advert;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.peltafen.bushanoi.R;
import com.peltafen.controller.AdvertisementController;
import com.peltafen.widget.image.RecyclingImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;

import unnamed.AdvertisementDao;
import unnamed.ImageLoadCallback;

public class AdvertisementWidget extends RelativeLayout {
    /**
     * The advert being shown. Null means nothing to show, and setAdvert hides the widget in that
     * case.
     */
    private AdvertData advert;
    private RecyclingImageView adImage;
    private AdvertClickListener adClickListener;
    private View.OnClickListener closeListener;

    public AdvertisementWidget(Context context) {
        super(context);
        initView(context, null);
    }

    public AdvertisementWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AdvertisementWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdvertisementWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * All four constructors end here, so the inflated layout, the image reference and both click
     * handlers exist whichever constructor the framework uses.
     */
    private void initView(Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.advertisement_widget, this);
        adImage = (RecyclingImageView) findViewById(R.id.advert_image);
        findViewById(R.id.advert_image_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                if (closeListener != null) {
                    closeListener.onClick(view);
                }
            }
        });
        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks reach the listener only when a listener, an advert and a non-empty link
                // are all present. Otherwise the tap is ignored.
                if (adClickListener != null && advert != null &&
                        !TextUtils.isEmpty(advert.linkUrl)) {
                    adClickListener.onAdvertClick(advert);
                }
            }
        });
    }

    /**
     * The caller must ensure advert is non-null. showCachedAd, the only caller, checks this. The
     * incremented count is written to the store together with the advert's response code and page
     * code.
     */
    private void trackImpression() {
        advert.incrementShowCount();
        AdvertisementDao.updateOfflineCount(
                getContext(), advert.showCount, advert.responseCode, advert.pageIndex.code);
    }

    /**
     * An advert without an image URL is skipped entirely. The widget's visibility is then left as
     * it was.
     */
    private void loadImage() {
        if (advert == null || TextUtils.isEmpty(advert.imageUrl)) {
            return;
        }
        adImage.displayImage(advert.imageUrl, new ImageLoadCallback() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                hide();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // A loaded bitmap is kept on the advert and in the store, so later showings can
                // use showCachedAd without downloading again. A null bitmap hides the widget.
                if (bitmap != null && advert != null) {
                    advert.bitmap = bitmap;
                    AdvertisementDao.updateBitmap(getContext(), bitmap, advert.campaignCode, advert.pageIndex.code);
                    show();
                } else {
                    hide();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Nullable
    public AdvertData getAdvert() {
        return advert;
    }

    /**
     * Setting a non-null advert does not show the widget. It becomes visible only once a bitmap is
     * displayed.
     */
    public void setAdvert(@Nullable AdvertData advert) {
        this.advert = advert;
        if (null == advert) {
            hide();
        }
    }

    public void hide() {
        // Returns early when the widget is already in the requested state, so repeated calls do
        // not set the same visibility again. show below does the same.
        if (getVisibility() == View.GONE) {
            return;
        }
        setVisibility(View.GONE);
    }

    public void show() {
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        setVisibility(View.VISIBLE);
    }

    public void setAdClickListener(AdvertClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Returns true only when a bitmap is present and was displayed. Passing false counts the
     * display as an impression. With no advert or no bitmap the widget is hidden and false is
     * returned.
     */
    public boolean showCachedAd(boolean skipImpression) {
        if (null != advert && advert.hasBitmap()) {
            adImage.setImageBitmap(advert.bitmap);
            show();
            if (!skipImpression) {
                trackImpression();
            }
            return true;
        } else {
            hide();
            return false;
        }
    }

    /**
     * Downloads the image only when there is no cached bitmap and the advert has a URL. A
     * successful load then shows the widget through the loader callback.
     */
    public void refreshAd(boolean skipImpression) {
        if (!showCachedAd(skipImpression)) {
            if (null != advert && advert.hasImageUrl()) {
                loadImage();
            }
        }
    }

    /**
     * An expired advert is stored but kept hidden. The image is reloaded only when
     * justLoadNewImage is true. Otherwise any current display state is left unchanged.
     */
    public void bindAdvert(AdvertData advert, boolean justLoadNewImage) {
        setAdvert(advert);
        if (null == this.advert) {
            return;
        }
        if (this.advert.isExpired()) {
            hide();
            return;
        }
        if (justLoadNewImage) {
            loadImage();
        }
    }

    public interface AdvertClickListener {
        void onAdvertClick(AdvertData advert);
    }

    /**
     * Mutable holder for one advert. The presenter fills its fields from the server response, and
     * the widget reads them to display the image and count impressions.
     */
    public static class AdvertData {
        public AdvertisementController.AdvsPageIndex pageIndex;
        public int campaignCode;
        public String imageUrl;
        public String linkUrl;
        public long startTime;
        public long expireTime;
        public long lastShownTime;
        public int showCount;
        public String extraInfo;
        public int responseCode;
        public int maxShowCount;
        public Bitmap bitmap;

        {
            // Counters start at zero on every new instance, before any constructor code runs.
            responseCode = 0;
            showCount = 0;
            maxShowCount = 0;
        }

        /**
         * Builds a new instance from the schedule, text, count and image fields. The bitmap
         * reference is shared with the source, not duplicated.
         */
        @Override
        public AdvertData clone() {
            AdvertData arg = new AdvertData();
            arg.campaignCode = campaignCode;
            arg.imageUrl = imageUrl;
            arg.linkUrl = linkUrl;
            arg.startTime = startTime;
            arg.expireTime = expireTime;
            arg.lastShownTime = lastShownTime;
            arg.showCount = showCount;
            arg.extraInfo = extraInfo;
            arg.bitmap = bitmap;
            return arg;
        }

        public void incrementShowCount() {
            this.showCount++;
        }

        /**
         * An expireTime of 0, as left by resetAll or resetSchedule, always counts as expired.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() >= this.expireTime;
        }

        public boolean hasNoImageUrl() {
            return TextUtils.isEmpty(imageUrl);
        }

        public boolean hasBitmap() {
            return bitmap != null;
        }

        public boolean hasImageUrl() {
            return !TextUtils.isEmpty(imageUrl);
        }

        /**
         * Clears campaign, text, schedule, count and image. pageIndex, responseCode and
         * maxShowCount are left unchanged.
         */
        public void resetAll() {
            this.campaignCode = 0;
            this.imageUrl = "";
            this.linkUrl = "";
            this.startTime = 0;
            this.expireTime = 0;
            this.lastShownTime = 0;
            this.showCount = 0;
            this.extraInfo = "";
            this.bitmap = null;
        }

        public void resetShowCount() {
            this.showCount = 0;
        }

        /**
         * Drops only the image, so the next refresh must fetch it again from a new URL.
         */
        public void clearImage() {
            this.imageUrl = "";
            this.bitmap = null;
        }

        /**
         * Unlike resetAll, this keeps imageUrl and bitmap, so the presenter can rebind an advert
         * whose image did not change without downloading it again.
         */
        public void resetSchedule() {
            this.campaignCode = 0;
            this.linkUrl = "";
            this.startTime = 0;
            this.expireTime = 0;
            this.lastShownTime = 0;
            this.showCount = 0;
            this.extraInfo = "";
        }
    }
}
