/*
 * Robolectric tests for the advert widget on NewsActivity, with server calls held by WithHeldIo's
 * io scheduler. openNews() builds the activity, lets the first layout run, releases the held calls
 * and idles again so their answers reach the views. stored() puts an advert and its bitmap
 * straight into the Advertisement table, so AdvertPresenter can find it without the server. Extra
 * presenters built for other pages show through the same activity's widget. The tests cover three
 * cases: a server advert being shown and kept, a stored advert being removed when the server
 * answers with width 0, and a fallback to the stored advert when the server is down.
 */
package com.peltafen.bushanoi.view.main.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithHeldIo;
import com.peltafen.bushanoi.view.news.NewsActivity;
import com.peltafen.controller.AdvertisementController.AdvsPageIndex;
import com.peltafen.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.AdvertisementDao;
import unnamed.BaseDialogFragment;
import unnamed.WebViewDialog;

/**
 * GetAdvs' advert on the news page (104) is shown with its image, kept in the
 * Advertisement table and opens its link; a page without one (width 0) drops the stored advert.
 * Server calls are held until the screen is laid out, then released with serve().
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertPresenterTest extends WithHeldIo {

    private NewsActivity openNews() {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The order matters: lay out first, then release the held calls, then idle again so their
        // responses are delivered.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        io.triggerActions();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Uses the campaign number as both the campaign and the response code. The advert expires
     * 3,600,000 ms (one hour) from now, so it is still valid during the test.
     */
    private static AdvertisementWidget.AdvertData stored(AdvsPageIndex page, int campaign, String link) {
        AdvertisementWidget.AdvertData advert = new AdvertisementWidget.AdvertData();
        advert.pageIndex = page;
        advert.campaignCode = campaign;
        advert.responseCode = campaign;
        advert.imageUrl = "http://www.transit.example:9149/adv/" + campaign + ".png";
        advert.linkUrl = link;
        advert.expireTime = System.currentTimeMillis() + 3_600_000L;
        advert.maxShowCount = 20;
        AdvertisementDao.save(RuntimeEnvironment.getApplication(), advert, true);
        // A 64×10 bitmap is stored apart from the row, keyed by campaign and page code, so the
        // widget has an image without a download.
        AdvertisementDao.updateBitmap(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(64, 10, Bitmap.Config.ARGB_8888), campaign, page.code);
        return advert;
    }

    @Test
    public void newsPageShowsServerAdvertKeepsItAndOpensItsLink() {
        NewsActivity activity = openNews();
        AdvertisementWidget widget = activity.getAdvertisementWidget();
        assertTrue(Waits.until(() -> widget.getVisibility() == View.VISIBLE));
        // Campaign 8 and, below, a maxShowCount of 10 come from the stub server's GetAdvs answer
        // for the news page.
        assertEquals(8, widget.getAdvert().campaignCode);
        assertNotNull(widget.getAdvert().bitmap);

        AdvertisementWidget.AdvertData kept = AdvertisementDao.findByPageId(activity, AdvsPageIndex.NEWS.code);
        assertEquals(8, kept.campaignCode);
        assertEquals(10, kept.maxShowCount);
        assertNotNull(kept.bitmap);

        widget.findViewById(R.id.advert_image).performClick();
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(BaseDialogFragment.TAG);
        assertTrue(dialog instanceof WebViewDialog);
        // The dialog receives the stored link as its "web_content" argument.
        assertEquals(kept.linkUrl, dialog.getArguments().getString("web_content"));
    }

    @Test
    public void widthZeroRemovesStoredAdvertAndEmptyLinkTapDoesNothing() {
        NewsActivity activity = openNews();
        stored(AdvsPageIndex.LOOKUP, 5, "");
        // Building the presenter loads the stored LOOKUP advert into the activity's shared widget
        // at once, as the next assertion shows.
        AdvertPresenter lookup = new AdvertPresenter(activity, AdvsPageIndex.LOOKUP);
        AdvertisementWidget widget = activity.getAdvertisementWidget();
        assertEquals(5, widget.getAdvert().campaignCode);
        // With false, the stored advert stays visible and no held call needs releasing.
        lookup.onPageShown(false);
        assertEquals(View.VISIBLE, widget.getVisibility());

        // a stored advert without a link is display-only
        widget.findViewById(R.id.advert_image).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(BaseDialogFragment.TAG));

        // the server has no advert for the lookup page: width 0
        lookup.onPageShown(true);
        // Releases the held GetAdvs call so that its width-0 answer can clear both the table row
        // and the widget.
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertNull(AdvertisementDao.findByPageId(activity, AdvsPageIndex.LOOKUP.code));
        assertNull(widget.getAdvert());
        assertEquals(View.GONE, widget.getVisibility());
    }

    @Test
    public void serverErrorShowsStoredAdvertAndCountsTheShow() throws Exception {
        NewsActivity activity = openNews();
        stored(AdvsPageIndex.ROUTER_SEARCH, 7, "http://www.transit.example:9149/adv/7.png");
        AdvertPresenter search = new AdvertPresenter(activity, AdvsPageIndex.ROUTER_SEARCH);
        // With the server stopped, the call fails. The finally block restarts the server even if
        // an assertion or call throws, so later tests still have it.
        StubServer.stop();
        try {
            search.onPageShown(true);
            io.triggerActions();
            ShadowLooper.idleMainLooper();
        } finally {
            StubServer.start();
        }
        AdvertisementWidget widget = activity.getAdvertisementWidget();
        assertEquals(View.VISIBLE, widget.getVisibility());
        // The fallback display counts as one show, both on the widget and in the table's offline
        // count.
        assertEquals(1, widget.getAdvert().showCount);
        assertEquals(1, AdvertisementDao.getOfflineCount(activity, AdvsPageIndex.ROUTER_SEARCH.code));
    }
}
