/*
 * Robolectric tests drive the intercity car-sharing screens through a stub server: station and
 * date search, shared-ride booking from line to payment, whole-car booking, the passenger count,
 * the calendar, and how the screens cope with sparse server data. The screens load their data from
 * the server, so each test waits with Host.until before it asserts. Screens are chained by hand:
 * next waits for the intent a screen started, open checks that intent's target class and builds
 * it, and a child screen's result is handed back with receiveResult. All tests share the server's
 * store, always touched under its lock; the order count kept before each test lets dropOrders trim
 * what the test added, and tests that edit other tables restore them in finally.
 */
package com.example.newjowinway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.host.Host;
import com.example.host.LocalActivityManagerShadow;
import com.example.host.TabActivityShadow;
import com.example.host.TabHostShadow;
import com.example.host.TabSpecShadow;
import com.example.imageview.ViewFlow;
import com.example.model.TimeModel;
import com.example.utils.Helper;
import com.example.utils.Myshared;
import com.squareup.timessquare.CalendarPickerView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StubServer;

/** Intercity car-sharing (城际约租): search, shared ride and whole car up to the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class CarShareTest {
    /**
     * Computed once when the class loads; it is both the day the search picks and the day every
     * stored order's rq must carry.
     */
    private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);
    /**
     * The stub server shared by all tests; holding its store's monitor also keeps the server from
     * answering, which orderDetailPaysOnceLoaded relies on.
     */
    private final StubServer server = Host.server();
    /**
     * Size of the "orders" table when the current test began; dropOrders cuts the table back to
     * it.
     */
    private int orders;

    @Before
    public void keepOrders() {
        synchronized (server.store) {
            // Orders are only appended, so everything from this index on belongs to the test about
            // to run.
            orders = server.store.t("orders").size();
        }
        // Host.URLS starts empty for each test, so the URL checks see only requests this test
        // made.
        Host.URLS.clear();
    }

    /** The orders a test made leave the store, so no other test sees them. */
    @After
    public void dropOrders() {
        synchronized (server.store) {
            List<Map<String, Object>> t = server.store.t("orders");
            // Removes the tail in place: with 5 orders before and 6 after, only index 5 goes; with
            // none added the sublist is empty and nothing changes.
            t.subList(orders, t.size()).clear();
        }
    }

    /** Job 1: ads, stations from the grids (the chosen one highlighted), date, login, 拼车 and 包车. */
    @Test
    public void searchPicksStationsAndDateThenNeedsLogin() {
        CjkcActivity a = search("胶州汽车总站", "青岛汽车北站");
        ViewFlow ads = a.findViewById(R.id.cj_venue_detail_viewflow);
        // The ad adapter is set only once the server's ads arrive.
        Host.until(() -> ads.getAdapter() != null);
        assertEquals(3, ads.getAdapter().getCount());
        assertEquals("胶州汽车总站", text(a, R.id.cjkc_text_start));
        assertEquals("青岛汽车北站", text(a, R.id.cjkc_text_end));
        assertEquals(TOMORROW.toString(), text(a, R.id.cjkc_text_date));

        // Not logged in yet, so both 拼车 and 包车 lead to LoginActivity instead of a booking screen.
        a.findViewById(R.id.cjkc_check_pin).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.cjkc_check_bao).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

        // With the login flag saved, the same click now opens the line list, carrying the
        // stations' codes rather than their names.
        login();
        a.findViewById(R.id.cjkc_check_pin).performClick();
        Intent pin = next(a);
        assertEquals(CjkcPinLineActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("JZZ", pin.getStringExtra("qdzbm"));
        assertEquals("QDBZ", pin.getStringExtra("zdzbm"));
        assertEquals(TOMORROW.toString(), pin.getStringExtra("date"));
        // "P" marks a shared ride; the whole-car form is opened with "Z", as
        // wholeCarWithoutSeatCountRefusesTheCount shows.
        assertEquals("P", pin.getStringExtra("xFg"));
        // This pair has shared rides only: 包车 asks first and stays.
        a.findViewById(R.id.cjkc_check_bao).performClick();
        // Waits for the server's refusal, which arrives as a toast rather than a new screen.
        Host.until(() -> "该线路暂不提供包车服务".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Job 2: line, time (price, then sites with arrival times), sites, count, collector, terms, order. */
    @Test
    public void sharedRideBooksUpToPayment() {
        // Logs in first so the clicks go straight to booking instead of detouring through
        // LoginActivity.
        login();
        // The reverse direction of the first test; this pair offers both a shared line and a whole
        // car.
        CjkcActivity a = search("青岛汽车北站", "胶州汽车总站");
        a.findViewById(R.id.cjkc_check_pin).performClick();
        CjkcPinLineActivity lines = open(next(a), CjkcPinLineActivity.class);
        ListView lineList = lines.findViewById(R.id.cjkc_pinline_listview);
        Host.until(() -> lineList.getAdapter() != null);
        assertEquals(1, lineList.getAdapter().getCount());
        lineList.performItemClick(null, 0, 0);

        CjkcBookActivity book = open(next(lines), CjkcBookActivity.class);
        ListView on = book.findViewById(R.id.cjkc_t_p_lv_start), off = book.findViewById(R.id.cjkc_t_p_lv_end);
        // Price and both site lists are filled from server answers, so all are awaited before
        // tapping.
        Host.until(() -> on.getAdapter() != null && off.getAdapter() != null);
        assertEquals("35 元", text(book, R.id.cjkc_book_price));
        // Sites are chosen before any time, so the later time change can be shown to keep them.
        tap(on, 1);
        tap(off, 1);
        // Choosing a time replaces the boarding list's adapter; keeping the old one lets the wait
        // below tell when the reload has landed.
        Object first = on.getAdapter();
        tap(book.findViewById(R.id.cjkc_t_p_gv_time), 1);
        Host.until(() -> on.getAdapter() != first && off.getAdapter().getCount() == 2);
        // Rendering row 1 through the adapter reads its arrival time without depending on the
        // list's layout.
        TextView at = on.getAdapter().getView(1, null, on).findViewById(R.id.item_d_place_tv_time);
        assertEquals("约 10:15", at.getText().toString());
        // Another time shows the first sites chosen again, and those go on.
        book.findViewById(R.id.cjkc_book_check).performClick();
        Intent shown = next(book);
        assertEquals("P1011", shown.getStringExtra("goStartBm"));
        assertEquals("P1013", shown.getStringExtra("goEndBm"));
        assertEquals("60", shown.getStringExtra("lc"));
        tap(on, 1);
        tap(off, 1);
        book.findViewById(R.id.cjkc_book_check).performClick();

        Intent toOrder = next(book);
        assertEquals("CJ101-1000", toOrder.getStringExtra("cc"));
        assertEquals("51", toOrder.getStringExtra("lc"));
        assertEquals("6", toOrder.getStringExtra("site"));
        // The order screen takes price and seats left ("6") from this intent.
        CjkcOrderActivity order = open(toOrder, CjkcOrderActivity.class);
        // Two adds make two passengers, so payment expects amount 2 and total 2 × 35 = "70".
        order.findViewById(R.id.cjkc_pinche_order_add).performClick();
        order.findViewById(R.id.cjkc_pinche_order_add).performClick();
        // Fills the ticket collector from ChoosePassenger; the collector's phone then shows in the
        // order form.
        collector(order, R.id.cjkc_pinche_order_addqpr);
        assertEquals("13800000000", text(order, R.id.cjkc_pinche_order_qprtelep));
        // The terms box must be ticked or submit does not go on to payment.
        order.findViewById(R.id.cjyz_pin_order_checkbox_lkxz).performClick();
        order.findViewById(R.id.cjkc_pin_order_submit).performClick();

        Map<String, Object> o = paid(order, "70", 2);
        // Both request names are checked against the URLs gathered since keepOrders cleared them.
        AccountTest.keptOutOfUrls("getticketCredentialsNo", "order_kc_insert/");
        assertEquals("CJ101-1000", o.get("cc"));
        // The stored order keeps the chosen site names, not their codes.
        assertEquals("流亭立交桥", o.get("sk_sid1"));
        assertEquals("胶州市政府", o.get("xk_sid2"));
    }

    /** Job 3: car, price and seats, contact, count, pick-up place from the search, drop-off, time, needs, terms, order. */
    @Test
    public void wholeCarBooksUpToPayment() {
        login();
        CjkcActivity a = search("青岛汽车北站", "胶州汽车总站");
        a.findViewById(R.id.cjkc_check_bao).performClick();
        CjkcZhenCheActivity car = open(next(a), CjkcZhenCheActivity.class);
        // The car type text is empty until the server's answer fills the form.
        Host.until(() -> !text(car, R.id.cjkc_zhenche_chexing).isEmpty());
        assertEquals("300元", text(car, R.id.cjkc_zhengche_price));
        // Six seats: the count below is refused at 7 and accepted at 3.
        assertEquals("（限坐6人）", text(car, R.id.cjkc_zhengche_count));

        // The chosen passenger's name fills the contact field.
        collector(car, R.id.cjkc_zhengche_et_add);
        assertEquals("张三", text(car, R.id.cjkc_zhengche_et_passname));
        // The pick-up field opens a keyword search whose chosen address comes back as a result.
        car.findViewById(R.id.cjkc_zhengche_tx_geton_place).performClick();
        Intent toSearch = next(car);
        KeywordSearchActivity search = open(toSearch, KeywordSearchActivity.class);
        Address found = new Address(Locale.CHINA);
        found.setFeatureName("五四广场");
        found.setAddressLine(0, "青岛市市南区东海西路");
        found.setLatitude(36.06);
        found.setLongitude(120.38);
        // Gives the search screen's private Geocoder a single canned address, so the search
        // returns it without a real lookup.
        shadowOf((Geocoder) ReflectionHelpers.getField(search, "geocoder")).setFromLocation(List.of(found));
        ((EditText) search.findViewById(R.id.get_map_et)).setText("五四广场");
        search.findViewById(R.id.get_map_search).performClick();
        ListView places = search.findViewById(R.id.get_map_list);
        // The list shows exactly the one canned address once the search has run.
        Host.until(() -> places.getAdapter().getCount() == 1);
        tap(places, 0);
        // Hands the search's result to the form as if it had returned on its own.
        shadowOf(car).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The form shows the address line, not the feature name typed into the search.
        assertEquals("青岛市市南区东海西路", text(car, R.id.cjkc_zhengche_tx_geton_place));

        ((EditText) car.findViewById(R.id.cjkc_zhengche_tx_getoff_place)).setText("胶州市政府");
        car.findViewById(R.id.cjkc_zhengche_tx_geton_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06:00", text(car, R.id.cjkc_zhengche_tx_geton_time));
        ((EditText) car.findViewById(R.id.cjkc_zhengche_specialneed_ed)).setText("带儿童座椅");
        car.findViewById(R.id.cjyz_bao_order_checkbox_lkxz).performClick();
        EditText count = car.findViewById(R.id.cjkc_zhengche_pass_count);
        count.setText("7");
        // 7 is more than the 6 seats, so submit is refused and the count field emptied for a new
        // entry.
        car.findViewById(R.id.cjkc_zhengche_submit).performClick();
        assertEquals("人数超过限乘坐人数，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", count.getText().toString());
        count.setText("3");
        car.findViewById(R.id.cjkc_zhengche_submit).performClick();

        // A whole car is priced per car: 3 passengers still pay "300", not 3 × 300.
        Map<String, Object> o = paid(car, "300", 3);
        AccountTest.keptOutOfUrls("getticketCredentialsNo", "order_kc_insert_all/");
        assertEquals("青岛市市南区东海西路", o.get("sk_sid1"));
        // pmsj joins the search day with the picked time, e.g. tomorrow followed by "T06:00:00".
        assertEquals(TOMORROW + "T06:00:00", o.get("pmsj"));
        assertEquals("带儿童座椅", o.get("specialservices"));
    }

    /** The count stays within the seats left and the total is count × price. */
    @Test
    public void orderCountStaysWithinSeatsLeftAndTotalFollowsIt() {
        // The price has a trailing space and "2" seats are left; the totals below show the space
        // does not upset the sum.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CjkcOrderActivity.class)
                .putExtra("price", "35 ").putExtra("site", "2").putExtra("date", "20300101");
        CjkcOrderActivity order = Robolectric.buildActivity(CjkcOrderActivity.class, i).setup().get();
        // Three adds stop at the 2 seats left, so the total is 2 × 35 = 70.0.
        for (int n = 0; n < 3; n++) order.findViewById(R.id.cjkc_pinche_order_add).performClick();
        assertEquals("2 人", text(order, R.id.cjkc_pinche_order_pass_count));
        assertEquals("70.0", text(order, R.id.cjkc_pin_order_totalprice));
        // Three subtractions stop at 0, not below, and the total follows to 0.0.
        for (int n = 0; n < 3; n++) order.findViewById(R.id.cjkc_pinche_order_jian).performClick();
        assertEquals("0 人", text(order, R.id.cjkc_pinche_order_pass_count));
        assertEquals("0.0", text(order, R.id.cjkc_pin_order_totalprice));
    }

    /** The calendar offers only the line's days on sale; for stations without a line it hands back the server's message. */
    @Test
    public void calendarKeepsToDaysOnSaleOrTellsWhyNot() {
        // A station pair with a shared line on sale.
        CalendarActivity c = calendar("QDBZ", "JZZ");
        CalendarPickerView view = c.findViewById(R.id.calendar_view);
        LocalDate last = LocalDate.now().plusDays(6);
        // The picker is only bounded once the server's sale days arrive, so the test waits until
        // the sixth day from today can be chosen.
        Host.until(() -> selects(view, last));
        // selectDate lets the picker's exclusive bound itself through, so the day past it is checked.
        assertFalse(selects(view, last.plusDays(2)));
        // Past days are never offered, even right after loading.
        assertFalse(selects(view, LocalDate.now().minusDays(1)));

        // A pair with no line: the calendar closes itself instead of showing days.
        CalendarActivity none = calendar("JZZ", "HDZ");
        Host.until(none::isFinishing);
        // Result code 30 carries the server's message back to the caller in "msg".
        assertEquals(30, shadowOf(none).getResultCode());
        assertEquals("该线路暂未开通，敬请期待", shadowOf(none).getResultIntent().getStringExtra("msg"));
    }

    /** A line without alighting sites, or without any, has its sites asked for when the user confirms. */
    @Test
    public void bookingWithoutSitesAsksForThem() {
        List<Map<String, Object>> sites;
        synchronized (server.store) {
            // A copy of the whole table, so finally can put it back however the test changed it.
            sites = new ArrayList<>(server.store.t("cj_sites"));
            // Drops only CJ101's sites with onoff "0", which leaves the alighting list empty as
            // asserted below.
            server.store.t("cj_sites").removeIf(x -> "CJ101".equals(x.get("xlbh")) && "0".equals(x.get("onoff")));
        }
        try {
            CjkcBookActivity book = book();
            ListView on = book.findViewById(R.id.cjkc_t_p_lv_start), off = book.findViewById(R.id.cjkc_t_p_lv_end);
            Host.until(() -> on.getAdapter() != null);
            // The boarding list loads while the alighting list stays empty.
            assertEquals(0, off.getAdapter().getCount());
            // Confirming with no alighting site is refused with a toast.
            book.findViewById(R.id.cjkc_book_check).performClick();
            assertEquals("请选择到达站点", ShadowToast.getTextOfLatestToast());

            synchronized (server.store) {
                // Now no site of CJ101 remains at all.
                server.store.t("cj_sites").removeIf(x -> "CJ101".equals(x.get("xlbh")));
            }
            CjkcBookActivity none = book();
            GridView times = none.findViewById(R.id.cjkc_t_p_gv_time);
            Host.until(() -> times.getAdapter() != null);
            // A time is chosen first, so the refusal comes from the missing sites, not a missing
            // time.
            tap(times, 1);
            none.findViewById(R.id.cjkc_book_check).performClick();
            assertEquals("请选择到达站点", ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (server.store) {
                // Clear and addAll refill the same list object the server holds, rather than
                // replacing it.
                server.store.t("cj_sites").clear();
                server.store.t("cj_sites").addAll(sites);
            }
        }
    }

    /** A car type without a seat count takes no count rather than crashing the form. */
    @Test
    public void wholeCarWithoutSeatCountRefusesTheCount() {
        login();
        Map<String, Object> car;
        Object seats;
        synchronized (server.store) {
            // CX02's seat count is taken out of the store; remove hands back the old value for
            // finally.
            car = server.store.find("cj_cartypes", "编号", "CX02");
            seats = car.remove("座位数");
        }
        try {
            // Opened directly as the search would open it for a whole car, with xFg "Z".
            CjkcZhenCheActivity z = open(new Intent(RuntimeEnvironment.getApplication(), CjkcZhenCheActivity.class)
                    .putExtra("start", "青岛汽车北站").putExtra("end", "胶州汽车总站").putExtra("city", "青岛")
                    .putExtra("qdzbm", "QDBZ").putExtra("zdzbm", "JZZ").putExtra("date", TOMORROW.toString())
                    .putExtra("xFg", "Z"), CjkcZhenCheActivity.class);
            Host.until(() -> !text(z, R.id.cjkc_zhenche_chexing).isEmpty());
            collector(z, R.id.cjkc_zhengche_et_add);
            ((EditText) z.findViewById(R.id.cjkc_zhengche_tx_geton_place)).setText("五四广场");
            ((EditText) z.findViewById(R.id.cjkc_zhengche_tx_getoff_place)).setText("胶州市政府");
            z.findViewById(R.id.cjkc_zhengche_tx_geton_time).performClick();
            ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            z.findViewById(R.id.cjyz_bao_order_checkbox_lkxz).performClick();
            ((EditText) z.findViewById(R.id.cjkc_zhengche_pass_count)).setText("3");
            // Every other field is filled, so the count alone stops submit.
            z.findViewById(R.id.cjkc_zhengche_submit).performClick();
            // With no seat count on record, even 3 passengers are refused with the over-limit
            // toast.
            assertEquals("人数超过限乘坐人数，请重新输入", ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (server.store) {
                // Puts the seat count back so later tests see CX02 as before.
                car.put("座位数", seats);
            }
        }
    }

    /** An unpaid order's 支付 waits for its detail, then opens payment for its passengers. */
    @Test
    public void orderDetailPaysOnceLoaded() {
        login();
        CjyzDdxqActivity d;
        synchronized (server.store) { // the detail is answered once the test lets go
            d = open(new Intent(RuntimeEnvironment.getApplication(), CjyzDdxqActivity.class).putExtra("orderID", "7300001")
                    .putExtra("outsideorderid", "W7300001").putExtra("fg", "未付款订单"), CjyzDdxqActivity.class);
            // While the store is locked the detail cannot arrive, so 支付 starts nothing.
            d.findViewById(R.id.order_pay).performClick();
            assertNull(shadowOf(d).getNextStartedActivity());
        }
        // After the lock is released the detail fills the passenger amount, which 支付 waits for.
        Host.until(() -> !text(d, R.id.cjyz_order_pass_amount).isEmpty());
        d.findViewById(R.id.order_pay).performClick();
        // The payment screen gets the passenger count from the loaded detail: 2.
        assertEquals(2, next(d).getIntExtra("amount", 0));
    }

    /** The 用车 tab hands car-sharing the header's city without its 市, whatever its length. */
    @Test
    @Config(shadows = {TabHostShadow.class, TabSpecShadow.class, TabActivityShadow.class, LocalActivityManagerShadow.class})
    public void yongcheTabKeepsTheWholeCityName() {
        // The Config shadows let MainActivity host its tab activities under Robolectric.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_button1).performClick();
        // The 用车 tab's activity, held by the local activity manager under "dz".
        Activity tab = main.getLocalActivityManager().getActivity("dz");
        ((TextView) main.findViewById(R.id.main_location)).setText("哈尔滨市");
        tab.findViewById(R.id.zhuanche).performClick();
        Intent[] i = new Intent[1];
        // The tab's activity starts through the application, so the started intent is read from
        // the application's shadow.
        Host.until(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("哈尔滨", i[0].getStringExtra("city"));
    }

    // ---- helpers ----

    /** CjkcBookActivity as CjkcPinLineActivity opens it for the shared line 青岛汽车北站—胶州汽车总站 tomorrow. */
    private static CjkcBookActivity book() {
        // Opens the booking screen directly, with the extras CjkcPinLineActivity would pass for
        // CJ101.
        return open(new Intent(RuntimeEnvironment.getApplication(), CjkcBookActivity.class)
                .putExtra("cjkc_start", "青岛汽车北站").putExtra("cjkc_end", "胶州汽车总站").putExtra("cjkc_date", TOMORROW.toString())
                .putExtra("xlbh", "CJ101").putExtra("city", "青岛").putExtra("qdzbm", "QDBZ").putExtra("zdzbm", "JZZ")
                .putExtra("cxbm", "SW7"), CjkcBookActivity.class);
    }

    /**
     * Saves a user id and the login flag where the screens read login state.
     */
    private static void login() {
        Myshared m = new Myshared(RuntimeEnvironment.getApplication());
        m.saveData("userid", "13800000000");
        m.saveData(Myshared.ISLOGINSTATE, "1");
    }

    /** CjkcActivity as YueZCActivity opens it, with both stations picked and tomorrow from the calendar. */
    private static CjkcActivity search(String start, String end) {
        // The search screen gets only the city; stations and date are picked through its own
        // dialogs below.
        CjkcActivity a = Robolectric.buildActivity(CjkcActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CjkcActivity.class).putExtra("city", "青岛")).setup().get();
        station(a, R.id.cjkc_start, start);
        station(a, R.id.cjkc_end, end);
        a.findViewById(R.id.cjkc_date).performClick();
        Intent request = next(a);
        CalendarActivity c = open(request, CalendarActivity.class);
        CalendarPickerView view = c.findViewById(R.id.calendar_view);
        // Waiting on the day after tomorrow shows the sale days have loaded; tomorrow is selected
        // last so it stays the chosen day.
        Host.until(() -> selects(view, TOMORROW.plusDays(1)));
        assertTrue(selects(view, TOMORROW));
        // Done sets the calendar's result, which is handed back to the search screen next.
        c.findViewById(R.id.done_button).performClick();
        shadowOf(a).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        return a;
    }

    /** Opens a station grid, taps the named station and checks that it, and only it, is highlighted. */
    private static void station(CjkcActivity a, int field, String name) {
        // The picker drops a tap that comes within Helper.INTERVAL of the one before, as a user's would not.
        Host.until(() -> System.currentTimeMillis() - (long) ReflectionHelpers.getStaticField(Helper.class, "lastClickTime")
                >= Helper.INTERVAL);
        // Opens the station dialog, awaited below.
        a.findViewById(field).performClick();
        GridView[] grid = new GridView[1];
        // The grid is taken from the latest dialog once it shows, so a dialog from an earlier pick
        // is not used.
        Host.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && (grid[0] = d.findViewById(R.id.dialog_time_choose_grid)) != null;
        });
        // Linear scan for the station by its getDeptime text; it ends only when a match is found.
        int at = 0;
        while (!((TimeModel) grid[0].getAdapter().getItem(at)).getDeptime().equals(name)) at++;
        tap(grid[0], at);
        // Each cell is rendered fresh; only the tapped one has white text.
        for (int i = 0; i < grid[0].getAdapter().getCount(); i++) {
            TextView cell = grid[0].getAdapter().getView(i, null, grid[0]).findViewById(R.id.city_grid_item_name);
            assertEquals(i == at, cell.getCurrentTextColor() == Color.WHITE);
        }
    }

    private static CalendarActivity calendar(String qdzbm, String zdzbm) {
        // "icon" "cjyz" sets the calendar up for car-sharing, as the search screen's own request
        // does.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("cityId", "青岛").putExtra("qdzbm", qdzbm).putExtra("zdzbm", zdzbm).putExtra("icon", "cjyz");
        return open(i, CalendarActivity.class);
    }

    /**
     * True when the picker accepts the day as a selection; it also moves the selection to that
     * day.
     */
    private static boolean selects(CalendarPickerView view, LocalDate day) {
        try {
            // java.sql.Date.valueOf turns the LocalDate into a Date at local midnight.
            return view.selectDate(java.sql.Date.valueOf(day));
        } catch (IllegalArgumentException outside) {
            // The picker throws IllegalArgumentException for days outside its range; that counts
            // as not selectable.
            return false;
        }
    }

    /** Picks the first adult in ChoosePassenger ("qpr") and hands the choice back. */
    private static void collector(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent request = next(from);
        ChoosePassenger c = open(request, ChoosePassenger.class);
        ListView list = c.findViewById(R.id.qpr_listView);
        // Rows exist only after the passenger list is loaded and laid out.
        Host.until(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.radioButton).performClick();
        c.findViewById(R.id.add).performClick();
        // Hands ChoosePassenger's result back to the screen that asked.
        shadowOf(from).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** Checks the payment screen was opened for the order and returns the order the server keeps. */
    private Map<String, Object> paid(Activity from, String total, int amount) {
        // Submit opens payment; its intent carries the total, passenger count and order id.
        Intent pay = next(from);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(total, pay.getStringExtra("zje"));
        assertEquals(amount, pay.getIntExtra("amount", 0));
        assertEquals("cjyz", pay.getStringExtra("icon"));
        synchronized (server.store) {
            // The order id in the payment intent must match an order the server stored.
            Map<String, Object> o = server.store.find("orders", "orderid", pay.getStringExtra("orderID"));
            assertNotNull(o);
            // The store keeps the amount as text, so the int is compared as its string.
            assertEquals(String.valueOf(amount), o.get("amount"));
            assertEquals(TOMORROW.toString(), o.get("rq"));
            return o;
        }
    }

    private static void tap(AdapterView<?> list, int position) {
        // A rendered row is passed as the clicked view, and the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        // Polls until the activity has started something; each call takes one intent off the
        // shadow's queue.
        Host.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // Fails at once if the intent targets another screen, before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is showing and has made its first
        // requests.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        // Only for views that are TextViews; the text is read as a plain string.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
