/*
 * Robolectric tests for NewsActivity's two pager tabs, with server calls held by WithHeldIo.
 * open() builds the activity and lets it lay out without releasing anything; serve() then releases
 * the held calls and idles so their answers land. page() selects a tab and reads the activity's
 * private pages list, so a test can inspect a NewsListPage's articles and request. The tests
 * follow the order open, serve, page. A tab opened later needs another serve for its own request.
 */
package com.peltafen.bushanoi.view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.WithHeldIo;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.bo.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ArticleStore;
import unnamed.WebViewDialog;

/**
 * Both news tabs list ArticleRequest's pages; a tapped article opens with its title and is
 * stored as read. Server calls are held until the pages are laid out (the local server answers
 * faster than a first layout pass), then released with serve().
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest extends WithHeldIo {
    private NewsActivity activity;

    private NewsActivity open() {
        activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Gives the first layout pass time to run before any held call is released.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private void serve() {
        io.triggerActions();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Selecting the tab and idling lets its page be built first. Reflection then reads the private
     * "pages" list. A lookup failure becomes an AssertionError, so it fails the test instead of
     * being swallowed.
     */
    private NewsListPage page(int position) {
        ViewPager pager = activity.findViewById(R.id.lookup_pager);
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            java.lang.reflect.Field pages = NewsActivity.class.getDeclaredField("pages");
            pages.setAccessible(true);
            return (NewsListPage) ((List<?>) pages.get(activity)).get(position);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bothTabsListArticlesAndTapOpensOneMarkedRead() {
        open();
        serve();
        NewsListPage news = page(0);
        assertEquals(2, news.articles.size());
        // A successful fetch records its time, so any positive value shows that the request
        // completed.
        assertTrue(BusPreferences.getLastArticleRequestTime() > 0);

        NewsListPage featured = page(1);
        // Selecting the second tab queues that tab's request; serve() releases it.
        serve();
        assertEquals(1, featured.articles.size());
        assertEquals(Article.NewsType.fromValue((byte) 1), featured.articles.get(0).type);

        RecyclerView list = featured.recyclerView.listView;
        // lay the list out now (Robolectric's frames don't always come during the test)
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        // the row's second line
        assertEquals("Đăng ký vé tháng ngay trên ứng dụng.",
                ((TextView) list.getChildAt(0).findViewById(R.id.news_item_content)).getText().toString());
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Article article = featured.articles.get(0);
        assertTrue(article.read);
        // getIdsByType(1) maps article ids for type 1. A non-zero value for this id shows the tap
        // stored the article as read.
        assertTrue(new ArticleStore(activity).getIdsByType(1).get(article.articleId) != 0);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(WebViewDialog.TAG);
        assertTrue(dialog instanceof WebViewDialog);
        // The toolbar sits outside the dialog's own view, so it is found from the root view.
        Toolbar toolbar = dialog.getView().getRootView().findViewById(R.id.toolbar);
        assertEquals(article.title, toolbar.getTitle().toString());
    }

    @Test
    public void theFirstListIsAskedForOnceItsPageIsBuilt() {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).create();
        activity = controller.get();
        // This serve runs after create only, before the pages are shown. The list must still be
        // filled after start, resume, visible and a second serve.
        serve();
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        serve();
        assertEquals(2, page(0).articles.size());
    }

    @Test
    public void storedReadIdsLoadMoreAndRefreshKeepOnePageList() {
        open();
        // Marks article id 1 as read in the store before the list arrives, so the loaded list must
        // carry that flag.
        new ArticleStore(activity).insertIfAbsent(1, 0);
        serve();
        NewsListPage news = page(0);
        assertEquals(2, news.articles.size());
        for (Article a : news.articles) assertEquals(a.articleId == 1, a.read);

        // a later page that comes back empty keeps the list as it is
        news.onLoadMore(1);
        serve();
        assertEquals(2, news.request.pageIndex);
        assertEquals(2, news.articles.size());

        // pull to refresh starts again at page 1 and replaces the list instead of adding to it
        news.refresh();
        serve();
        assertEquals(1, news.request.pageIndex);
        assertEquals(2, news.articles.size());
    }

    @Test
    public void offlineRefreshShowsErrorAndSendsNothing() {
        open();
        serve();
        NewsListPage news = page(0);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Page 3 is a marker: an offline refresh must not reset it to 1, which shows no request
        // was started.
        news.request.pageIndex = 3;
        news.refresh();
        assertEquals(3, news.request.pageIndex);
        assertEquals(View.VISIBLE, news.recyclerView.errorView.getVisibility());
    }
}
