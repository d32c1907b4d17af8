/*
 * Calls the app's lookup controllers against the stub backend and checks the decoded replies. The
 * calls cover reverse geocoding, route search, live bus positions, data-update info, articles and
 * help, adverts, the survey trigger and the app-state check. Each helper builds a request, passes
 * a Reply to the controller, sends, and returns reply.get(); a null value or an error() result
 * marks the empty or refused cases. Tests that need routes or stations install the bundled
 * database first. The bus test sets StubServer.clock, a static shared across tests, which
 * resetClock returns to the system clock after the class.
 */
package com.peltafen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.feedback.survey.CustomerStatisticsServices;
import com.peltafen.bushanoi.view.getstart.ImportedDatabase;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.config.ConfigParam;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.model.Route;
import com.peltafen.model.RouteQuery;
import com.peltafen.model.Stop;
import com.peltafen.bushanoi.view.tracking.realtime.Bus;
import com.peltafen.sql.bo.Article;
import com.peltafen.sql.bo.Help;
import com.peltafen.sql.bo.User;
import com.peltafen.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import unnamed.ServerDataRequest;
import unnamed.UserDao;

/** The SearchBuyt methods that look things up, through the app's controllers against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ContentEndpointsTest extends WithStubServer {
    private Application app;

    /**
     * Runs once after every test in the class, so a fixed clock cannot leak into other classes.
     */
    @AfterClass
    public static void resetClock() {
        StubServer.clock = Clock.systemDefaultZone();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BusPreferences.init(app);
    }

    /**
     * Takes the Reply from the caller, so a test can send several queries before reading any
     * result.
     */
    private static void address(double lat, double lng, Reply<GeoAddressController.Geo2AddressData> reply) {
        new GeoAddressController(reply).queryAddress(new LatLng(lat, lng));
    }

    @Test
    public void geo2AddressNamesTheStreetNearestThePoint() {
        Reply<GeoAddressController.Geo2AddressData> boHo = new Reply<>();
        Reply<GeoAddressController.Geo2AddressData> cauGiay = new Reply<>();
        Reply<GeoAddressController.Geo2AddressData> sea = new Reply<>();
        // The two land points are expected to resolve to streets within 0.001 degrees of the
        // asserted values, with differing language codes. The sea point gets NO_RESULT_ERROR.
        address(21.0288, 105.8525, boHo);
        address(21.0336, 105.7991, cauGiay);
        address(16.0, 112.0, sea);
        assertEquals(21.0287, boHo.get().location.latitude, 0.001);
        assertEquals(105.799, cauGiay.get().location.longitude, 0.001);
        assertTrue(boHo.get().zoomLevel > 0);
        assertNotEquals(boHo.get().languageCode, cauGiay.get().languageCode);
        assertEquals(ErrorCode.NO_RESULT_ERROR, sea.error());
    }

    private List<Route> routes(double fromLat, double fromLng, double toLat, double toLng) {
        // A plain Activity built on each call gives the search controller its context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RouteQuery query = new RouteQuery();
        query.from.location = new LatLng(fromLat, fromLng);
        query.from.name = "A";
        query.to.location = new LatLng(toLat, toLng);
        query.to.name = "B";
        Reply<StreetSearchController.StreetSearchResult> reply = new Reply<>();
        new StreetSearchController(activity, reply).search(query);
        return reply.get().streets;
    }

    @Test
    public void routeBuytOptionFindsTheLinesBetweenThePoints() throws Exception {
        ImportedDatabase.install(app);
        List<Route> west = routes(21.0288, 105.8525, 21.0335, 105.7992);
        assertFalse(west.isEmpty());
        assertEquals("Bờ Hồ", west.get(0).startName);
        assertEquals("Cầu Giấy", west.get(0).endName);
        String lines = "";
        for (Stop stop : west.get(0).stops) lines += stop.favorite ? "" : stop.address + ";";
        assertTrue(lines, lines.contains("01") && lines.contains("09"));
        assertTrue(west.get(0).subgroup > 5000);

        List<Route> south = routes(21.0288, 105.8525, 20.9801, 105.8414);
        assertEquals("Bến xe Giáp Bát", south.get(0).endName);
        // Points far outside the stub's data give an empty list.
        assertTrue(routes(10.0, 106.0, 10.01, 106.01).isEmpty());
    }

    /**
     * lines is a line code such as "01"; the last two arguments are passed as null and false.
     */
    private static List<Bus> buses(int stationId, String lines) {
        Reply<VehicleStateRequest.VehicleStateResult> reply = new Reply<>();
        new VehicleStateRequest(reply).requestVehicleState(stationId, lines, null, false);
        return reply.get().buses;
    }

    @Test
    public void vehicleStateMovesTheBusesOfTheStationsLinesByTheClock() {
        // Fixing the clock makes the bus positions repeatable. The time is built in the local zone
        // and then used as an instant.
        StubServer.clock = Clock.fixed(ZonedDateTime.of(2026, 12, 15, 8, 0, 0, 0,
                ZoneId.of("Asia/Ho_Chi_Minh")).toInstant(), ZoneId.of("UTC"));
        List<Bus> line01 = buses(101, "01");
        assertFalse(line01.isEmpty());
        for (Bus bus : line01) {
            assertEquals("01", bus.routeId);
            assertEquals(1, bus.status);
        }
        List<Bus> line18 = buses(101, "18");
        assertEquals("18", line18.get(0).routeId);
        // Moving the clock 60 seconds on keeps the same first bus by plate, with a smaller
        // distance. Station 999 has no buses.
        StubServer.clock = Clock.fixed(StubServer.clock.instant().plusSeconds(60), ZoneId.of("UTC"));
        Bus later = buses(101, "01").get(0);
        assertEquals(line01.get(0).plate, later.plate);
        assertTrue(later.distance < line01.get(0).distance);
        assertTrue(buses(999, "01").isEmpty());
    }

    /**
     * version is the client's current data version, and dataHash is sent fixed.
     */
    private static ServerDataRequest.Result dataUpdate(int version, byte flag) {
        UpdateDataController.UpdateDataRequest request = new UpdateDataController.UpdateDataRequest();
        request.version = version;
        request.flag = flag;
        request.dataHash = "15";
        Reply<ServerDataRequest.Result> reply = new Reply<>();
        new ServerDataRequest(reply).sendRequest(request);
        return reply.get();
    }

    @Test
    public void getDataUpdateNamesTheNewerDumpOnItsFtpServer() {
        // If version 0 gets downloadType n, then version n - 1 gets 0 with the same .dat file, and
        // version n gets a null reply.
        ServerDataRequest.Result fresh = dataUpdate(0, UpdateDataController.UpdateDataRequest.CODE_FIRST);
        assertTrue(fresh.downloadType > 0);
        assertTrue(fresh.ftpModel.host.startsWith("ftp."));
        assertTrue(fresh.ftpModel.srcFile.endsWith(".dat"));
        ServerDataRequest.Result older = dataUpdate(fresh.downloadType - 1, UpdateDataController.UpdateDataRequest.CODE_FIRST);
        assertEquals(0, older.downloadType);
        assertEquals(fresh.ftpModel.srcFile, older.ftpModel.srcFile);
        assertNull(dataUpdate(fresh.downloadType, UpdateDataController.UpdateDataRequest.CODE_FIRST));
    }

    @Test
    public void articlesAndHelpAreListedByTheirType() {
        // All three requests are sent before any reply is read. The default request lists 2
        // articles, newest first; newsType 1 lists 1; pageIndex 2 gives null.
        ArticleController.ArticleRequest news = new ArticleController.ArticleRequest();
        Reply<ArrayList<Article>> newsReply = new Reply<>();
        new ArticleController(app, newsReply).sendRequest(news);
        ArticleController.ArticleRequest featured = new ArticleController.ArticleRequest();
        featured.newsType = 1;
        Reply<ArrayList<Article>> featuredReply = new Reply<>();
        new ArticleController(app, featuredReply).sendRequest(featured);
        ArticleController.ArticleRequest secondPage = new ArticleController.ArticleRequest();
        secondPage.pageIndex = 2;
        Reply<ArrayList<Article>> emptyReply = new Reply<>();
        new ArticleController(app, emptyReply).sendRequest(secondPage);
        assertEquals(2, newsReply.get().size());
        assertTrue(newsReply.get().get(0).publishedAt >= newsReply.get().get(1).publishedAt);
        assertEquals(1, featuredReply.get().size());
        assertNull(emptyReply.get());

        // Help type 0 lists 2 entries and type 1 lists 1 with a different title; type 7 gives
        // null.
        Reply<ArrayList<Help>> guide = new Reply<>();
        new HelpListController(guide).requestHelp((byte) 0);
        Reply<ArrayList<Help>> other = new Reply<>();
        new HelpListController(other).requestHelp((byte) 1);
        Reply<ArrayList<Help>> none = new Reply<>();
        new HelpListController(none).requestHelp((byte) 7);
        assertEquals(2, guide.get().size());
        assertEquals(1, other.get().size());
        assertNotEquals(guide.get().get(0).title, other.get().get(0).title);
        assertNull(none.get());
    }

    private static AdvertisementController.AdvertResponse advert(AdvertisementController.AdvsPageIndex page) {
        AdvertisementController.AdvertRequest request = new AdvertisementController.AdvertRequest();
        // Each page is sent as its enum code. The search advert's image name ends with its width,
        // the news advert's width differs, and LOOKUP answers width 0.
        request.pageIndex = page.code;
        Reply<AdvertisementController.AdvertResponse> reply = new Reply<>();
        new AdvertisementController(reply).request(request);
        return reply.get();
    }

    @Test
    public void getAdvsAnswersTheAdvertOfThePage() {
        AdvertisementController.AdvertResponse search = advert(AdvertisementController.AdvsPageIndex.ROUTER_SEARCH);
        AdvertisementController.AdvertResponse news = advert(AdvertisementController.AdvsPageIndex.NEWS);
        assertTrue(search.imageUrl.endsWith(search.width + ".png"));
        assertNotEquals(search.width, news.width);
        assertEquals(0, advert(AdvertisementController.AdvsPageIndex.LOOKUP).width);
    }

    @Test
    public void statisticsV2RequestOpensTheServersSurvey() throws Exception {
        ImportedDatabase.install(app);
        // Location permission, an empty config map and a verified local user with id 7 are set
        // before the activity starts. Clearing the map makes the wait below depend on this
        // activity's own app-state load.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConfigParam.getConfigs().clear();
        User user = new User();
        user.userId = 7;
        user.verified = true;
        new UserDao(app).replaceUser(user);
        BusActivity activity = Robolectric.buildActivity(BusActivity.class).setup().get();
        assertTrue(Waits.until(() -> ConfigParam.getConfigs().containsKey(ConfigParam.LOAD_APP_STATE_KEY)));
        // The survey request is sent only after the app state has loaded, and it ends with a
        // CustomerStatisticsServices fragment attached.
        new StatisticsRequest(activity).sendRequest();
        assertTrue(Waits.until(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof CustomerStatisticsServices)));
    }

    /**
     * status carries the database version and version carries the app version; configUrl is sent
     * empty.
     */
    private static ConfigParam.AppState appState(int dbVersion, int appVersion) {
        AppConfigController.AppConfigData sent = new AppConfigController.AppConfigData();
        sent.status = dbVersion;
        sent.version = appVersion;
        sent.configUrl = "";
        Reply<ConfigParam.AppState> reply = new Reply<>();
        new AppConfigController(reply).request(sent);
        return reply.get();
    }

    @Test
    public void loadAppsComparesTheVersionsSent() {
        // Database 0 and app 10 get both updates, type 2 and a positive article count. Sending
        // back the reported dbVersion and softVersion gets no updates and type 0.
        ConfigParam.AppState old = appState(0, 10);
        assertTrue(old.updateDatabase);
        assertTrue(old.updateSoft);
        assertEquals(2, old.type);
        assertTrue(old.articleNumber > 0);
        ConfigParam.AppState current = appState(old.dbVersion, old.softVersion);
        assertFalse(current.updateDatabase);
        assertFalse(current.updateSoft);
        assertEquals(0, current.type);
    }
}
