/*
 * Runs under Robolectric to check helpers that need Android. BitmapLruCache keeps bitmaps within a
 * size limit. ExpiringDiskCache drops files older than its age when it is reopened.
 * XmlObjectParser maps child elements onto NavigationItem fields. InputDialog hands its input
 * layout to a click callback. The XML tests read a string through contextServing. The dialog test
 * needs a live host activity, which it gets by launching WebViewActivity from the intent that
 * AndroidUtils.openTermsOfUse starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.util.Xml;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.menu.NavigationItem;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.widget.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Library pieces that need Android: image caches, the XML object parser, the input dialog. */
@RunWith(RobolectricTestRunner.class)
public class CacheXmlDialogTest {

    @Test
    public void memoryCacheKeepsWhatFitsAndDropsOnRemove() {
        Bitmap a = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Each 100 by 100 ARGB_8888 bitmap takes 4 bytes a pixel, 40,000 bytes, so two fit within
        // 100,000. The 200 by 200 one below takes 160,000 bytes.
        BitmapLruCache cache = new BitmapLruCache(100_000);

        assertTrue(cache.put("a", a));
        assertTrue(cache.put("b", b));
        assertSame(a, cache.get("a"));
        assertEquals(2, cache.keys().size());

        // put answers false for a bitmap larger than the whole limit.
        assertFalse(cache.put("big", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertSame(b, cache.remove("b"));
        assertNull(cache.get("b"));
    }

    @Test
    public void diskCacheDropsAFileOlderThanItsAge() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "expiring");
        // The age is 60, and the old file is backdated 120,000 ms below.
        ExpiringDiskCache cache = new ExpiringDiskCache(dir, 60);
        assertTrue(cache.saveStream("http://x/fresh.png", new ByteArrayInputStream(new byte[]{1, 2, 3}), null));
        assertTrue(cache.saveStream("http://x/old.png", new ByteArrayInputStream(new byte[]{4}), null));
        assertTrue(cache.get("http://x/fresh.png").exists());

        // A cache opened later knows the old file's age only from the disk.
        File old = cache.get("http://x/old.png");
        // setLastModified returns false if the file system refuses the change, so the assert
        // ensures the file really is backdated.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 120_000));
        ExpiringDiskCache later = new ExpiringDiskCache(dir, 60);
        // get still returns a File for the expired key, but that file no longer exists on disk.
        assertFalse(later.get("http://x/old.png").exists());
        assertTrue(later.get("http://x/fresh.png").exists());
    }

    @Test
    public void xmlDocumentBecomesObjects() throws Exception {
        String xml = "<menu><NavigationItem><ID>3</ID><Name>Tin tức</Name><Enable>true</Enable>"
                + "<IconRs>@drawable/button_bkg</IconRs><Index>2</Index></NavigationItem>"
                + "<NavigationItem><ID>abc</ID><Name>Trợ giúp</Name><Enable>yes</Enable></NavigationItem></menu>";
        // Resource id 1 is arbitrary: the wrapped Resources serve the same string for any id.
        List<NavigationItem> items = XmlObjectParser.parseList(contextServing(xml), 1, NavigationItem.class);

        assertEquals(2, items.size());
        NavigationItem news = items.get(0);
        assertEquals(3, news.id);
        assertEquals("Tin tức", news.name);
        assertTrue(news.enabled);
        // The @drawable reference in IconRs is resolved to that drawable's resource id.
        assertEquals(R.drawable.button_bkg, news.iconRes);
        assertEquals(2, news.index);
        // A number that does not parse is read as 0; anything but "true" is false.
        assertEquals(0, items.get(1).id);
        assertFalse(items.get(1).enabled);
    }

    @Test
    public void anEmptyElementLeavesItsFieldAtTheDefault() throws Exception {
        // Covers both an element with no text between its tags and a self-closed one.
        String xml = "<menu><NavigationItem><ID>3</ID><Name>Tin tức</Name><Enable></Enable><IconRs/></NavigationItem></menu>";
        List<NavigationItem> items = XmlObjectParser.parseList(contextServing(xml), 1, NavigationItem.class);
        assertEquals(1, items.size());
        assertFalse(items.get(0).enabled);
        assertEquals(0, items.get(0).iconRes);
    }

    /** A context whose XML resources all read the given document. */
    private static Context contextServing(String xml) {
        Context app = RuntimeEnvironment.getApplication();
        Resources real = app.getResources();
        // This Resources subclass uses the real assets, display metrics and configuration, and
        // overrides only getXml.
        Resources res = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    XmlPullParser pull = Xml.newPullParser();
                    pull.setInput(new StringReader(xml));
                    // XmlResourceParser extends XmlPullParser, so the dynamic proxy forwards each
                    // call to the plain pull parser by method name and parameter types. close
                    // returns null without reaching the pull parser.
                    return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                            new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) ->
                                    method.getName().equals("close") ? null
                                            : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(pull, args));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // Only getResources is overridden; every other call goes to the application context.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    @Test
    public void inputDialogShowsAndHandsOverTheText() {
        Activity starter = Robolectric.buildActivity(Activity.class).setup().get();
        // The started intent carries the title and url extras WebViewActivity needs, which gives
        // the dialog a real host activity.
        AndroidUtils.openTermsOfUse(starter);
        WebViewActivity host = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(starter).getNextStartedActivity()).setup().get();

        AtomicReference<View> clicked = new AtomicReference<>();
        // The callback stores whatever View the dialog passes to it.
        InputDialog dialog = new InputDialog(host, "Tên lộ trình", clicked::set);
        dialog.show();
        assertTrue(dialog.isShowing());

        dialog.getInputEditText().setText("Nhà - Trường");
        dialog.getOkButton().performClick();
        assertFalse(dialog.isShowing());
        // Clicking OK dismisses the dialog and passes the input layout, not the button, to the
        // callback. The typed text stays readable through that layout.
        assertSame(dialog.getInputLayout(), clicked.get());
        assertEquals("Nhà - Trường", dialog.getInputLayout().getEditText().getText().toString());
    }
}
