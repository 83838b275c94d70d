/*
 * Covers app start-up under Robolectric: the splash and welcome route, MainActivity's four-tab
 * host (run with custom shadows for the tab classes), the city from a location or the city
 * chooser, the news marquee and ad carousel, the update check and its download service, and
 * auto-login from a stored token. Expected values are read from the test server's store, and the
 * UI is awaited with Host.until. Any store row, static URL, extra HTTP server or timer a test
 * changes registers an undo action. restoreStore runs those actions after each test while holding
 * the store's lock, so the next test starts from the seeded data.
 */
package com.example.newjowinway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.host.Host;
import com.example.host.LocalActivityManagerShadow;
import com.example.host.TabActivityShadow;
import com.example.host.TabHostShadow;
import com.example.host.TabSpecShadow;
import com.example.imageview.ViewFlow;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Store;

/** The start (issue 6): Splash → Welcome/Font → Main with its tabs, city, ads, news, update, auto-login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadow.class, TabSpecShadow.class, TabActivityShadow.class, LocalActivityManagerShadow.class})
public class StartTest {
    // Cleanup actions, run in the order they were added.
    private final List<Runnable> undo = new ArrayList<>();

    /** Answers every point with 济南市, as AMap's reverse geocoding names the city of a fix there. */
    @Implements(Geocoder.class)
    public static class JinanGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and the limit are ignored, so any location yields a one-element
            // list. The app shows the city as "济南", without the suffix.
            Address a = new Address(Locale.CHINA);
            a.setLocality("济南市");
            return Collections.singletonList(a);
        }
    }

    @After
    public void restoreStore() {
        // Holding the store's lock keeps the server from answering while rows are restored.
        synchronized (store()) {
            undo.forEach(Runnable::run);
        }
    }

    @Test
    public void firstLaunchWelcomesThenEveryLaunchShowsTheSplashImageAndOpensMain() throws Exception {
        Host.server();
        // The first launch goes to WelcomeActivity and sets the first-login flag to "1".
        Intent welcome = launched(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("1", prefs().getString(Myshared.ISFIRSTLOGIN, "0"));
        Activity page = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        page.findViewById(R.id.welcome_start).performClick();
        assertEquals(FontActivity.class.getName(), launched(page).getComponent().getClassName());

        // With the flag set, a second launch skips WelcomeActivity and goes straight to
        // FontActivity.
        Intent font = launched(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(FontActivity.class.getName(), font.getComponent().getClassName());
        FontActivity splash = Robolectric.buildActivity(FontActivity.class, font).setup().get();
        ImageView image = splash.findViewById(R.id.fontpage_iv);
        Host.until(() -> image.getDrawable() != null);
        assertEquals(360, image.getDrawable().getIntrinsicWidth()); // the portrait picture Splashscreen names
        Host.until(() -> shadowOf(splash).peekNextStartedActivity() != null); // after its 5 s
        assertEquals(MainActivity.class.getName(), launched(splash).getComponent().getClassName());
    }

    @Test
    public void anEmptySplashReplyStillOpensMain() throws Exception {
        Host.server();
        String was = StringUrl.Splashscreen;
        // The static URL is put back after the test.
        undo.add(() -> StringUrl.Splashscreen = was);
        StringUrl.Splashscreen = serve(ex -> {
            // A length of -1 sends a 200 reply with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        FontActivity splash = Robolectric.buildActivity(FontActivity.class).setup().get();
        Host.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), launched(splash).getComponent().getClassName());
    }

    @Test
    public void mainHostsFourTabsSwitchedByTheRadioButtonsAndALoginShowsOnMeAndTheTourTab() {
        ActivityController<MainActivity> shown = mainShown();
        MainActivity main = shown.get();
        assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof TicketActivity);
        // The three arrays are parallel: button i must show tab class i and give the header
        // visibility i. The loop ends back on the ticket tab.
        int[] buttons = {R.id.main_tab_button1, R.id.main_tab_button2, R.id.main_tab_button3, R.id.main_tab_botton0};
        Class<?>[] tabs = {YueZCActivity.class, WebViewActivity.class, MineActivity.class, TicketActivity.class};
        int[] header = {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Activity tab = main.getLocalActivityManager().getCurrentActivity();
            assertEquals(tabs[i], tab.getClass());
            assertEquals(header[i], main.findViewById(R.id.main_exits).getVisibility());
            if (tab instanceof WebViewActivity) {
                // Before login, the web tab's URL has an empty userid and its page reports no
                // user.
                assertEquals("http://weixin.app.example/?userid=&cityname=青岛", loaded(tab, R.id.webview_tab_web));
                assertTrue(Host.page(loaded(tab, R.id.webview_tab_web)).contains("用户：未登录"));
            }
        }

        main.findViewById(R.id.main_tab_button3).performClick();
        Activity mine = main.getLocalActivityManager().getCurrentActivity();
        mine.findViewById(R.id.mine_person_inf).performClick();
        shown.pause().stop(); // the login screen covers MainActivity until it closes
        AccountTest.logIn(AccountTest.open(mine, LoginActivity.class), AccountTest.SEEDED, "123456");
        shown.restart().start().resume();
        assertEquals(AccountTest.SEEDED, ((TextView) mine.findViewById(R.id.mine_username)).getText().toString());
        main.findViewById(R.id.main_tab_button2).performClick();
        String tour = loaded(main.getLocalActivityManager().getCurrentActivity(), R.id.webview_tab_web);
        // After login, the stored token is passed as userid, while the city stays Qingdao.
        assertEquals("http://wx.service.example/?userid=" + prefs().getString("token", "") + "&cityname=青岛", tour);
        String page = Host.page(tour);
        assertTrue(page, page.contains("用户：" + AccountTest.SEEDED) && page.contains("青岛—崂山海上观光一日游"));
    }

    @Test
    @Config(shadows = JinanGeocoder.class)
    public void theFixNamesTheCityItsNewsAndAdsAndAChosenCityComesBack() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A GPS position stored as the last known location. With JinanGeocoder installed, it
        // resolves to Jinan.
        fix.setLatitude(36.65);
        fix.setLongitude(117.12);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = main();
        assertCity(main, "济南");
        TextView marquee = main.findViewById(R.id.main_activity_news);
        Host.until(() -> marquee.length() > 0 && carousel(main).getAdapter() != null);
        // The marquee equals the first title alone. Under the format checked for Qingdao below,
        // that holds when Jinan has a single news row.
        assertEquals(Store.s(store().where("news", "cityname", "济南").get(0), "newtitle"), marquee.getText().toString());
        assertEquals(store().where("ads", "cityname", "济南").size(), carousel(main).getAdapter().getCount());

        main.findViewById(R.id.main_location).performClick();
        ShadowActivity host = shadowOf((Activity) main);
        // The chooser is started for a result, with the current city in its "city" extra.
        Intent choose = host.getNextStartedActivityForResult().intent;
        assertEquals("济南", choose.getStringExtra("city"));
        CityChooseActivity cities = Robolectric.buildActivity(CityChooseActivity.class, choose).setup().get();
        ListView list = cities.findViewById(R.id.city_choose_list);
        Host.until(() -> list.getCount() == store().t("cities").size());
        int yantai = 0;
        while (!"烟台".equals(list.getItemAtPosition(yantai))) yantai++;
        list.performItemClick(list.getAdapter().getView(yantai, null, list), yantai, yantai);
        ShadowActivity picked = shadowOf(cities);
        assertTrue(cities.isFinishing());
        // The chooser finishes itself on a pick, and its result is handed to MainActivity by hand.
        host.receiveResult(choose, picked.getResultCode(), picked.getResultIntent());
        assertCity(main, "烟台");

        main.findViewById(R.id.main_location).performClick();
        choose = host.getNextStartedActivityForResult().intent;
        cities = Robolectric.buildActivity(CityChooseActivity.class, choose).setup().get();
        cities.findViewById(R.id.head_back).performClick(); // backs out without choosing
        host.receiveResult(choose, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertCity(main, "烟台");
    }

    @Test
    public void aFixArrivingWhileAnotherTabIsShownStillNamesTheCity() {
        Host.server();
        // Only create is run, and the Mine tab opens before the location answer arrives. The city
        // must still default to Qingdao in the header, the ticket tab and the preferences.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.findViewById(R.id.main_tab_button3).performClick(); // before the location client answers
        assertCity(main, "青岛");
    }

    @Test
    public void withoutAFixTheCityIsQingdaoWhoseNewsRunAndAdsFlip() {
        MainActivity main = main();
        assertCity(main, "青岛");
        TextView marquee = main.findViewById(R.id.main_activity_news);
        ViewFlow ads = carousel(main);
        Host.until(() -> marquee.length() > 0 && ads.getAdapter() != null);
        List<Map<String, Object>> news = store().where("news", "cityname", "青岛");
        StringBuilder titles = new StringBuilder();
        // Rebuilds the expected marquee text: every title but the last becomes "*title" plus three
        // spaces, and the last is appended bare. For titles A and B that gives "*A   B".
        for (int i = 0; i < news.size(); i++) {
            String t = Store.s(news.get(i), "newtitle");
            titles.append(i == news.size() - 1 ? t : "*" + t + "   ");
        }
        assertEquals(titles.toString(), marquee.getText().toString());
        assertEquals(store().where("ads", "cityname", "青岛").size(), ads.getAdapter().getCount());
        assertEquals(0, ads.getSelectedItemPosition());
        // 4.5 s of main-looper time must move the carousel from the first ad to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(1, ads.getSelectedItemPosition());
    }

    @Test
    public void theMarqueeOpensTheNoticesAndANoticeAndAnAdOpensItsNews() {
        MainActivity main = main();
        TextView marquee = main.findViewById(R.id.main_activity_news);
        ViewFlow ads = carousel(main);
        Host.until(() -> marquee.length() > 0 && ads.getAdapter() != null);
        Map<String, Object> notice = store().where("news", "cityname", "青岛").get(0);

        marquee.performClick();
        Activity notices = Robolectric.buildActivity(GongGaoActivity.class, launched(main)).setup().get();
        ListView list = notices.findViewById(R.id.fwgg_listView1);
        Host.until(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Store.s(notice, "newtitle"), ((TextView) row.findViewById(R.id.news_item_title)).getText().toString());
        // The notice list shows newstime with its "T" replaced by two spaces.
        assertEquals(Store.s(notice, "newstime").replace("T", "  "),
                ((TextView) row.findViewById(R.id.news_item_time)).getText().toString());
        list.performItemClick(row, 0, 0);
        Activity detail = Robolectric.buildActivity(NewsDetialActivity.class, launched(notices)).setup().get();
        // The detail page's WebView last loaded exactly the notice's newscontent.
        assertEquals(Store.s(notice, "newscontent"), loaded(detail, R.id.webgonggao));

        Map<String, Object> ad = store().where("ads", "cityname", "青岛").get(0);
        // Clicking the shown ad opens NewsDetail with its comment, date (the first ten characters
        // of CreateTime) and jump URL.
        ads.getSelectedView().performClick();
        Activity news = Robolectric.buildActivity(NewsDetail.class, launched(main)).setup().get();
        assertEquals(Store.s(ad, "adcomments"), ((TextView) news.findViewById(R.id.news_detail_title)).getText().toString());
        assertEquals(Store.s(ad, "CreateTime").substring(0, 10),
                ((TextView) news.findViewById(R.id.news_detail_date)).getText().toString());
        assertEquals(Store.s(ad, "adjumpurl"), loaded(news, R.id.tv_home_news_data));
    }

    @Test
    public void aNewerVersionOfAnotherTypeDownloadsItsFileShowingProgress() throws Exception {
        // Version 2 with update type "Y" starts the download service without asking first.
        Map<String, Object> version = version("2", "Y");
        MainActivity main = main();
        Intent[] started = new Intent[1];
        Host.until(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
        assertNull(dialog("版本升级？"));
        assertEquals(Store.s(version, "downloadurl"), started[0].getStringExtra("url"));

        UpdateService service;
        // The server answers nothing while its store is held, so the download cannot end while
        // starting the service idles the main looper.
        synchronized (Host.server().store) {
            service = Robolectric.buildService(UpdateService.class, started[0]).create().startCommand(0, 1).get();
        }
        // The service's private handler is read so the test can watch its messages.
        Handler handler = ReflectionHelpers.getField(service, "handler");
        long end = System.currentTimeMillis() + 15000;
        // DOWNLOAD_SUCCESS (3) ends the download; its handling opens the installer and exits the process, so it is dropped here.
        while (!handler.hasMessages(3)) {
            assertTrue("download did not end", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        handler.removeMessages(3);
        // Cancelling the service's timer stops its periodic work before the notification is read.
        service.timer.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // The saved file must begin with the text the server serves for version 2.
        assertTrue(new String(Files.readAllBytes(service.updateFile.toPath()), "UTF-8").startsWith("stand-in package of version 2 "));
        Notification shown = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        View view = shown.contentView.apply(app(), null);
        int progress = ((ProgressBar) view.findViewById(R.id.content_view_progress)).getProgress();
        // The progress must have advanced, and the text must be the downloaded string followed by
        // the same percentage.
        assertTrue(progress > 0);
        assertEquals(app().getString(R.string.downloaded) + progress + "%",
                ((TextView) view.findViewById(R.id.content_view_text1)).getText().toString());
    }

    @Test
    public void aDownloadThatBreaksOffOrBringsNothingFailsAndStops() throws Exception {
        // The latch holds every request until the service exists and its handler has been read, so
        // the result cannot be missed.
        CountDownLatch go = new CountDownLatch(1);
        undo.add(go::countDown); // before the server stops, should the test end early
        int[] asked = {0};
        String url = serve(ex -> {
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            boolean first = asked[0]++ == 0;
            // A length of 0 starts a chunked body. The first request then writes 8192 zero bytes
            // and throws to break the connection, and every later request gets headers with no
            // body.
            ex.sendResponseHeaders(200, first ? 0 : -1); // first a package whose connection drops after 8 KB, then an empty one
            if (first) {
                ex.getResponseBody().write(new byte[8192]);
                ex.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            ex.close();
        });
        // The version row now points the download at this test's server.
        version("2", "Y").put("downloadurl", url);
        main();
        Intent[] started = new Intent[1];
        Host.until(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);

        UpdateService first = Robolectric.buildService(UpdateService.class, started[0]).create().startCommand(0, 1).get();
        // Each service's timer is cancelled after the test, even if it fails earlier.
        undo.add(first.timer::cancel);
        Handler handler = ReflectionHelpers.getField(first, "handler");
        go.countDown();
        long end = System.currentTimeMillis() + 15000;
        // DOWNLOAD_FAIL is 2; DOWNLOAD_SUCCESS (3) would open the installer and exit the process, so it is dropped.
        while (!handler.hasMessages(2) && !handler.hasMessages(3)) {
            assertTrue("download did not end", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Only the failure message may be pending. The success message is removed either way so
        // the installer never runs.
        boolean installed = handler.hasMessages(3);
        handler.removeMessages(3);
        assertFalse(installed);
        Host.until(StartTest::failed);

        // A second start of the same intent now gets an empty body and must fail in the same way.
        UpdateService second = Robolectric.buildService(UpdateService.class, started[0]).create().startCommand(0, 1).get();
        undo.add(second.timer::cancel);
        Host.until(StartTest::failed);
    }

    /** The service showed the download error and stopped itself. */
    private static boolean failed() {
        // Each call consumes one stopped-service intent. It returns false until one exists, then
        // checks that it came from UpdateService and that notification 0 shows the download error
        // text.
        Intent stopped = shadowOf(app()).getNextStoppedService();
        if (stopped == null) return false;
        assertEquals(UpdateService.class.getName(), stopped.getComponent().getClassName());
        View view = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0).contentView.apply(app(), null);
        assertEquals(app().getString(R.string.downloaderror), ((TextView) view.findViewById(R.id.content_view_text1)).getText().toString());
        return true;
    }

    @Test
    public void onlyANewerVersionIsOfferedAndTypeNAsksFirst() {
        MainActivity same = main();
        // Waiting for version_id means MainActivity has read the seeded version row, so the
        // absence of a dialog and of a service below is meaningful.
        Host.until(() -> ReflectionHelpers.getField(same, "version_id") != null);
        assertNull(dialog("版本升级？"));
        assertNull(shadowOf(app()).getNextStartedService());

        Map<String, Object> version = version("2", "N");
        main();
        // Update type "N" asks first: the dialog shows update_content, and no service starts until
        // its positive view is clicked.
        Host.until(() -> dialog("版本升级？") != null);
        Dialog ask = dialog("版本升级？");
        assertEquals(Store.s(version, "update_content"), ((TextView) ask.findViewById(R.id.widget_alert_msg)).getText().toString());
        assertNull(shadowOf(app()).getNextStartedService());
        ask.findViewById(R.id.widget_alert_pos).performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        assertEquals(Store.s(version, "downloadurl"), started.getStringExtra("url"));
    }

    @Test
    public void aLiveStoredTokenRefreshesTheProfile() {
        // A token issued just now. MainActivity must log in with it and copy these profile fields
        // from the user's row into preferences.
        Map<String, Object> user = token(0);
        main();
        Host.until(() -> "1".equals(prefs().getString(Myshared.ISLOGINSTATE, "")));
        for (String key : new String[] {"truename", "sex", "email", "IDcard"}) {
            assertEquals(Store.s(user, key), prefs().getString(key, ""));
        }
        assertNull(dialog("亲，您的用户名已失效，请重新登陆~~"));
    }

    @Test
    public void anExpiredTokenEndsTheLoginAndOffersToLogInAgain() {
        // The token's age is one day more than the version row's loginexpdate, so it counts as
        // expired.
        token(Long.parseLong(Store.s(store().find("appversion", "h_type", "1"), "loginexpdate")) + 1);
        MainActivity main = main();
        Host.until(() -> dialog("亲，您的用户名已失效，请重新登陆~~") != null);
        assertEquals("0", prefs().getString(Myshared.ISLOGINSTATE, ""));
        // The expired token is removed from preferences, not just marked logged out.
        assertNull(prefs().getString("token", null));
        dialog("亲，您的用户名已失效，请重新登陆~~").findViewById(R.id.widget_alert_pos).performClick();
        assertEquals(LoginActivity.class.getName(), launched(main).getComponent().getClassName());
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Myshared prefs() {
        // Each call wraps the application's preferences in a new Myshared.
        return new Myshared(app());
    }

    private static Store store() {
        return Host.server().store;
    }

    /** MainActivity opened as FontActivity opens it, with the location permission granted. */
    private static MainActivity main() {
        return mainShown().get();
    }

    private static ActivityController<MainActivity> mainShown() {
        Host.server();
        // Permissions are granted before setup so MainActivity can request a location.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A server of this test's own on the stub address, answering with the handler until the test ends; returns its URL. */
    private String serve(HttpHandler handler) throws IOException {
        String addr = System.getProperty("stub.addr", "127.0.0.1");
        // Port 0 lets the system pick a free port, which is read back from the bound address for
        // the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress(addr, 0), 0);
        http.createContext("/", handler);
        http.start();
        undo.add(() -> http.stop(0));
        return "http://" + addr + ":" + http.getAddress().getPort() + "/";
    }

    private static Intent launched(Activity from) {
        // Consumes the next started activity and fails if there is none.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static ViewFlow carousel(MainActivity main) {
        return main.findViewById(R.id.venue_detail_viewflow);
    }

    private static String loaded(Activity page, int web) {
        return shadowOf((WebView) page.findViewById(web)).getLastLoadedUrl();
    }

    /** Header, ticket tab's start city and the city setting, once the location client has answered. */
    private static void assertCity(MainActivity main, String city) {
        // The ticket tab is looked up by its "ticket" id in the local activity manager.
        TextView start = main.getLocalActivityManager().getActivity("ticket").findViewById(R.id.main_startCity);
        // A stored city means the location answer has been applied; header, ticket tab and
        // preference must then all name the same city.
        Host.until(() -> prefs().getString("city", null) != null);
        assertEquals(city, ((TextView) main.findViewById(R.id.main_location)).getText().toString());
        assertEquals(city, start.getText().toString());
        assertEquals(city, prefs().getString("city", null));
    }

    /** The shown dialog with this title, or null. */
    private static Dialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView t = d.findViewById(R.id.widget_alert_title);
            // Only dialogs that are still showing and carry the custom title view can match.
            if (d.isShowing() && t != null && title.equals(t.getText().toString())) return d;
        }
        return null;
    }

    /** Sets the store's app version row (restored after the test). */
    private Map<String, Object> version(String id, String type) {
        Map<String, Object> row = store().find("appversion", "h_type", "1");
        // The row is copied before it changes so undo can restore it in place, keeping the same
        // map the store holds.
        Map<String, Object> was = new LinkedHashMap<>(row);
        undo.add(() -> {
            row.clear();
            row.putAll(was);
        });
        row.put("version_id", id);
        row.put("updatetype", type);
        return row;
    }

    /** A token of the seeded user issued days ago, stored as a login leaves it (a run already counted); returns the user. */
    private Map<String, Object> token(long days) {
        Map<String, Object> user = store().find("users", "username", "13800000000");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("token", "t" + days);
        row.put("username", Store.s(user, "username"));
        // issued lies days × 86400000 ms before now, so days 0 gives a token issued this moment.
        row.put("issued", String.valueOf(System.currentTimeMillis() - days * 86400000L));
        store().t("tokens").add(row);
        // The token row is removed again after the test.
        undo.add(() -> store().t("tokens").remove(row));
        prefs().saveData("token", "t" + days);
        // A login count of 1 stores the token as an earlier login would have left it.
        prefs().saveData("loginCount", 1);
        return user;
    }
}
