/*
 * Drives the custom bus and school bus screens under Robolectric. Each test builds an activity,
 * clicks its views, waits with Host.until for data that loads later, and then checks texts, list
 * rows, toasts and the intents the screen starts. Robolectric does not launch started activities
 * by itself: next takes the intent from the application shadow, open or follow builds the activity
 * from it, and results go back by hand through receiveResult. Shared state lives in server.store,
 * which setUp snapshots and restore puts back, and in the Myshared preferences, where login marks
 * a user as signed in. The helpers at the end hold the repeated steps: picking a place, a
 * departure, calendar days or a coupon.
 */
package com.example.newjowinway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.support.v4.view.ViewPager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.example.host.Host;
import com.example.host.LocalActivityManagerShadow;
import com.example.host.TabActivityShadow;
import com.example.host.TabHostShadow;
import com.example.host.TabSpecShadow;
import com.example.model.DateInfo;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.Store;
import stubs.server.StubServer;

/**
 * Custom bus and school bus (issue 10): find a line, see it on the map, sign up, pick times and
 * stops, order, propose a line, my lines; through the screens with the backend stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadow.class, TabSpecShadow.class, TabActivityShadow.class, LocalActivityManagerShadow.class})
public class CustomBusTest {
    // A place is held as name, latitude and longitude strings. pickPlace parses the last two into
    // an Address, while results puts all three into the search intent unchanged.
    private static final String[] LICUN = {"李村公园", "36.1566", "120.431"};
    private static final String[] WUSI = {"五四广场", "36.0618", "120.3843"};
    // These are the tables that setUp snapshots and restore puts back. A change a test makes to
    // any other table stays for the tests after it.
    private static final String[] TABLES = {"bus_lines", "bus_sites", "bus_joins", "orders", "coupons", "bus_runs"};

    // The server comes from Host.server(). Tests read and write its store directly to check
    // sign-ups and coupons and to change lines and prices.
    private StubServer server;
    // Holds the per-table copies taken in setUp. JUnit builds a new test instance for each test,
    // so this map starts empty every time.
    private final Map<String, List<Map<String, Object>>> saved = new HashMap<>();

    @Before
    public void setUp() {
        server = Host.server();
        // The copy runs under the store's monitor, so code that also synchronizes on the store
        // cannot change a table partway through the copy.
        synchronized (server.store) {
            for (String t : TABLES) {
                List<Map<String, Object>> rows = new ArrayList<>();
                // Each row goes into a new LinkedHashMap, which keeps its column order. Later puts
                // on the live rows, such as the price and linestate changes made in two tests,
                // therefore do not reach the snapshot.
                for (Map<String, Object> row : server.store.t(t)) rows.add(new LinkedHashMap<>(row));
                saved.put(t, rows);
            }
        }
        // Every test starts with this city in the preferences, the same value the intents built
        // here carry.
        new Myshared(RuntimeEnvironment.getApplication()).saveData("city", "青岛");
    }

    /** What the tests signed up for, proposed, ordered or spent is put back as seeded. */
    @After
    public void restore() {
        synchronized (server.store) {
            for (String t : TABLES) {
                // The live lists are cleared and refilled in place, so any holder of those list
                // objects sees the seeded rows again. Rows a test added, such as a bus_joins
                // sign-up or a proposed line, are dropped here.
                server.store.t(t).clear();
                // The snapshot rows themselves go back in, not copies; the next setUp copies them
                // again before any test can touch them.
                server.store.t(t).addAll(saved.get(t));
            }
        }
    }

    /** Job 1: the "用车" tab opens custom bus, school bus, car-sharing and Fszl, with the header's city. */
    @Test
    public void yongcheTabOpensEachServiceWithTheHeaderCity() {
        // setup() takes the activity through create, start and resume, so the tab host and its
        // child activities exist before the tab is checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_tab_button1)).setChecked(true);
        // The tab's content is a child activity held by the main activity's LocalActivityManager
        // under the id "dz"; its buttons are clicked directly.
        Activity tab = main.getLocalActivityManager().getActivity("dz");
        ((TextView) main.findViewById(R.id.main_location)).setText("济南");

        // The header text changes after the tab has opened, so the city extras checked below show
        // that each click reads the header at click time.
        tab.findViewById(R.id.zuche).performClick();
        // zuche and cjkc both start DzActivity and differ only in the type extra, 1 or 2; zhuanche
        // starts CjkcActivity with the city.
        Intent bus = next(DzActivity.class);
        assertEquals("济南", bus.getStringExtra("city"));
        assertEquals(1, bus.getIntExtra("type", 0));
        tab.findViewById(R.id.cjkc).performClick();
        assertEquals(2, next(DzActivity.class).getIntExtra("type", 0));
        tab.findViewById(R.id.zhuanche).performClick();
        assertEquals("济南", next(CjkcActivity.class).getStringExtra("city"));

        tab.findViewById(R.id.fszl).performClick();
        Activity fszl = follow(FszlActivity.class);
        fszl.findViewById(R.id.e_yongche).performClick();
        // The Fszl screen's e_yongche button shows an alert, and its positive button starts an
        // intent that is checked only by its data string.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passing null skips the class check, which needs a component; this intent is identified
        // by its data alone.
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.yilian.yiyongche", next(null).getDataString());
    }

    /**
     * Job 2: start and end picked on the map (or a school), cleared, then "查看班线": the lines
     * matching the points, or every opened and pending line of the city, switched by radio;
     * tapping one needs login.
     */
    @Test
    public void dzFindsLinesByPointsOrSchoolOrListsThemAll() {
        DzActivity dz = Robolectric.buildActivity(DzActivity.class,
                new Intent().putExtra("city", "青岛").putExtra("type", 1)).setup().get();
        // Only the start is picked, so the first check-line click stops at the missing end with a
        // toast and starts nothing.
        pickPlace(dz, R.id.dz_start, LICUN);
        dz.findViewById(R.id.main_dzfw_checkLine).performClick();
        assertEquals("请选择终点", ShadowToast.getTextOfLatestToast());
        pickPlace(dz, R.id.dz_end, WUSI);
        dz.findViewById(R.id.main_dzfw_checkLine).performClick();
        DzResultActivity found = follow(DzResultActivity.class);
        // The result list fills after the server answers, so the test waits for a row before
        // comparing ids. For Licun to Wusi only the opened DZ001 matches, and no pending line
        // does.
        Host.until(() -> !lines(found, R.id.dz_result_listview_already).isEmpty());
        assertEquals(List.of("DZ001"), lines(found, R.id.dz_result_listview_already));
        assertEquals(List.of(), lines(found, R.id.dz_result_listview_no));

        // Clearing the start alone gives the start toast even though the end is set. Clearing both
        // switches to list-all mode, which returns the city's lines: DZ001 and DZ002 opened, DZ003
        // to DZ005 pending.
        dz.findViewById(R.id.main_dz_start_delet).performClick();
        dz.findViewById(R.id.main_dzfw_checkLine).performClick();
        assertEquals("请选择起点", ShadowToast.getTextOfLatestToast());
        dz.findViewById(R.id.main_dz_end_delet).performClick();
        dz.findViewById(R.id.main_dzfw_checkLine).performClick();
        DzResultActivity all = follow(DzResultActivity.class);
        // Both lists fill from the same answer, so the wait covers both counts before the exact
        // ids are compared.
        Host.until(() -> lines(all, R.id.dz_result_listview_already).size() == 2
                && lines(all, R.id.dz_result_listview_no).size() == 3);
        assertEquals(List.of("DZ001", "DZ002"), lines(all, R.id.dz_result_listview_already));
        assertEquals(List.of("DZ003", "DZ004", "DZ005"), lines(all, R.id.dz_result_listview_no));
        ((RadioButton) all.findViewById(R.id.dz_result_rg_no)).setChecked(true);
        assertEquals(View.GONE, all.findViewById(R.id.dz_result_listview_already).getVisibility());
        assertEquals(View.VISIBLE, all.findViewById(R.id.dz_result_listview_no).getVisibility());
        // No login() has run in this test, so tapping a pending line leads to LoginActivity
        // instead of a line screen.
        tap(all, R.id.dz_result_listview_no, 0);
        next(LoginActivity.class);

        // Type 2 is the school bus: the end field opens GetSchoolActivity instead of the map, and
        // the chosen school's name fills dz_end.
        DzActivity xc = Robolectric.buildActivity(DzActivity.class,
                new Intent().putExtra("city", "青岛").putExtra("type", 2)).setup().get();
        pickPlace(xc, R.id.dz_start, LICUN);
        xc.findViewById(R.id.dz_end).performClick();
        Intent ask = next(GetSchoolActivity.class);
        // The school screen is built from the captured intent, and its result is handed back by
        // receiveResult because Robolectric does not return results on its own.
        GetSchoolActivity schools = Robolectric.buildActivity(GetSchoolActivity.class, ask).setup().get();
        ((EditText) schools.findViewById(R.id.school_edittext)).setText("二中");
        ListView list = schools.findViewById(R.id.school_list);
        Host.until(() -> list.getAdapter() != null);
        tap(schools, R.id.school_list, 0);
        shadowOf(xc).receiveResult(ask, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        assertEquals("青岛第二中学", text(xc, R.id.dz_end));
        xc.findViewById(R.id.main_dzfw_checkLine).performClick();
        DzResultActivity school = follow(DzResultActivity.class);
        Host.until(() -> !lines(school, R.id.dz_result_listview_already).isEmpty());
        assertEquals(List.of("XC001"), lines(school, R.id.dz_result_listview_already));

        // From this new start to the school found by "实验", no opened line matches. The pending
        // XC003 is listed instead, and its row shows a sign-up count ending in "人报名开通".
        pickPlace(xc, R.id.dz_start, new String[] {"台东", "36.0852", "120.3555"});
        xc.findViewById(R.id.dz_end).performClick();
        ask = next(GetSchoolActivity.class);
        schools = Robolectric.buildActivity(GetSchoolActivity.class, ask).setup().get();
        ((EditText) schools.findViewById(R.id.school_edittext)).setText("实验");
        ListView found2 = schools.findViewById(R.id.school_list);
        Host.until(() -> found2.getAdapter() != null);
        tap(schools, R.id.school_list, 0);
        shadowOf(xc).receiveResult(ask, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
        xc.findViewById(R.id.main_dzfw_checkLine).performClick();
        DzResultActivity pending = follow(DzResultActivity.class);
        Host.until(() -> !lines(pending, R.id.dz_result_listview_no).isEmpty());
        assertEquals(List.of("XC003"), lines(pending, R.id.dz_result_listview_no));
        ListView rows = pending.findViewById(R.id.dz_result_listview_no);
        // getView with a null convertView inflates a fresh row, so its text can be read without
        // laying out the ListView.
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.item_dz_result_no_tv_person)).getText().toString().endsWith("人报名开通"));
    }

    /**
     * Job 3: a pending line on the map with its route and stops, signed up for; an opened line
     * with its four points and departures, going on to the order screens (bus and school bus).
     */
    @Test
    public void mapShowsTheLineAndSignsUpOrGoesOnToOrder() {
        // The user is logged in, so tapping a line opens its map screen instead of LoginActivity.
        login();
        DzResultActivity all = open(DzResultActivity.class, results("dzgj"));
        Host.until(() -> lines(all, R.id.dz_result_listview_no).size() == 3);
        tap(all, R.id.dz_result_listview_no, 0);
        DzMapPlaceActivity1 pending = follow(DzMapPlaceActivity1.class);
        // One polyline means the route came back and was drawn; the stops and the price are read
        // only after that.
        Host.until(() -> map(pending).getPolylines().size() == 1);
        ListView stops = pending.findViewById(R.id.pen_listview);
        assertEquals("台东", rowText(stops, 0, R.id.d_item_map_place_place));
        assertEquals(2, stops.getCount());
        // A pending line shows an approximate daily one-way price ("约"), while an opened line
        // shows the exact ￥8 below.
        assertEquals("每日单程：约 ￥7", text(pending, R.id.dz_map_place_tv_place));
        pending.findViewById(R.id.dz_map_place_sure).performClick();
        Host.until(() -> "报名成功，后期将有短信提示".equals(ShadowToast.getTextOfLatestToast()));
        // The sign-up is checked in the store itself, as a bus_joins row for DZ003; restore
        // removes it again.
        assertNotNull(server.store.find("bus_joins", "lineid", "DZ003"));

        // With points set, tapping the opened DZ001 opens the map screen. In list-all mode, as the
        // next test shows, the same tap opens the time screen.
        DzResultActivity found = open(DzResultActivity.class, results("dzgj", LICUN, WUSI));
        Host.until(() -> !lines(found, R.id.dz_result_listview_already).isEmpty());
        tap(found, R.id.dz_result_listview_already, 0);
        DzMapPlaceActivity1 opened = follow(DzMapPlaceActivity1.class);
        Host.until(() -> map(opened).getPolylines().size() == 1);
        assertEquals("李村公园（出发地）", text(opened, R.id.pen_tv_origin));
        assertEquals("五四广场", text(opened, R.id.pen_tv_end));
        assertEquals("每日单程：￥8", text(opened, R.id.dz_map_place_tv_place));
        // The opened line's map screen also carries the departure grid, here with four cells.
        assertEquals(4, ((GridView) opened.findViewById(R.id.dz_t_p_gv_time)).getCount());
        opened.findViewById(R.id.dz_map_place_sure).performClick();
        // The order intent carries the run id and the stop ids of origin and end: run 10011 with
        // S0011 and S0014.
        Intent order = next(DzOrderFillActivity.class);
        assertEquals("10011", order.getStringExtra("l_id"));
        assertEquals("S0011", order.getStringExtra("vsid1"));
        assertEquals("S0014", order.getStringExtra("vsid2"));

        String[] school = {"青岛第二中学", "36.1062", "120.464"};
        // For the school bus the end is the school. Its order intent names SCH01 as vsid2 and
        // carries the price as a float, compared with zero tolerance.
        DzResultActivity xc = open(DzResultActivity.class, results("dzxc", LICUN, school));
        Host.until(() -> !lines(xc, R.id.dz_result_listview_already).isEmpty());
        tap(xc, R.id.dz_result_listview_already, 0);
        DzMapPlaceActivity1 xcMap = follow(DzMapPlaceActivity1.class);
        Host.until(() -> map(xcMap).getPolylines().size() == 1);
        assertEquals("青岛第二中学", text(xcMap, R.id.pen_tv_end));
        xcMap.findViewById(R.id.dz_map_place_sure).performClick();
        Intent xcOrder = next(DzSchoolBusOrderFillActivity.class);
        assertEquals("SCH01", xcOrder.getStringExtra("vsid2"));
        assertEquals(1200f, xcOrder.getFloatExtra("price", 0), 0);
    }

    /**
     * Job 4: the departure (cell 3 opens the further times), boarding and alighting stop (or the
     * school), with stop times relative to the departure, go on to the order screens.
     */
    @Test
    public void timeAndStopScreensPickDepartureAndStops() {
        login();
        DzResultActivity all = open(DzResultActivity.class, results("dzgj"));
        Host.until(() -> lines(all, R.id.dz_result_listview_already).size() == 2);
        tap(all, R.id.dz_result_listview_already, 0);
        // In list-all mode an opened line goes straight to the time and stop screen; three
        // boarding stops show that the line data has loaded.
        DzTimeAndPlaceActivity bus = follow(DzTimeAndPlaceActivity.class);
        Host.until(() -> ((ListView) bus.findViewById(R.id.dz_t_p_lv_start)).getCount() == 3);
        assertEquals("更多时间", rowText(bus.findViewById(R.id.dz_t_p_gv_time), 3, R.id.item_d_time));
        GridView times = bus.findViewById(R.id.dz_t_p_gv_time);
        // Cell 1 is picked and its view taken, then cell 0 is picked. Rebinding position 1 into
        // that same view must drop the picked look, so the recycled cell's text must not stay
        // white.
        tap(bus, R.id.dz_t_p_gv_time, 1);
        View cell = times.getAdapter().getView(1, null, times);
        tap(bus, R.id.dz_t_p_gv_time, 0);
        TextView recycled = times.getAdapter().getView(1, cell, times).findViewById(R.id.item_d_time);
        assertNotEquals(Color.WHITE, recycled.getCurrentTextColor());
        // Choosing departure 3 in the dialog shifts the stop times: boarding stop 1 now reads
        // 08:18, and the order goes out with run 10014 instead of 10011.
        pickLaterDeparture(bus, 3);
        assertEquals("08:18", rowText(bus.findViewById(R.id.dz_t_p_lv_start), 1, R.id.item_d_place_tv_time));
        // Row 1 of each list becomes the boarding and alighting stop, sent as vsid1 S0012 and
        // vsid2 S0015.
        tap(bus, R.id.dz_t_p_lv_start, 1);
        tap(bus, R.id.dz_t_p_lv_end, 1);
        bus.findViewById(R.id.dz_t_p_tv_sure).performClick();
        Intent order = next(DzOrderFillActivity.class);
        assertEquals("10014", order.getStringExtra("l_id"));
        assertEquals("S0012", order.getStringExtra("vsid1"));
        assertEquals("S0015", order.getStringExtra("vsid2"));

        DzResultActivity schools = open(DzResultActivity.class, results("dzxc"));
        Host.until(() -> !lines(schools, R.id.dz_result_listview_already).isEmpty());
        tap(schools, R.id.dz_result_listview_already, 0);
        // The school line lists one end row, the school, so only the boarding stop is picked; the
        // later departure makes the school's time 08:05.
        XcDzTimeAndPlaceActivity xc = follow(XcDzTimeAndPlaceActivity.class);
        Host.until(() -> ((ListView) xc.findViewById(R.id.dz_t_p_lv_end)).getCount() == 1);
        pickLaterDeparture(xc, 3);
        assertEquals("08:05", rowText(xc.findViewById(R.id.dz_t_p_lv_end), 0, R.id.item_d_place_tv_time));
        tap(xc, R.id.dz_t_p_lv_start, 2);
        xc.findViewById(R.id.dz_t_p_tv_sure).performClick();
        Intent xcOrder = next(DzSchoolBusOrderFillActivity.class);
        // The school order uses different extra keys from the bus order: "L_id" for the run and
        // "vsid" for the boarding stop, with the school as vsid2.
        assertEquals("20014", xcOrder.getStringExtra("L_id"));
        assertEquals("X0013", xcOrder.getStringExtra("vsid"));
        assertEquals("SCH01", xcOrder.getStringExtra("vsid2"));
    }

    /** Job 5 (bus): single days on the calendar, return trip, a coupon then a card, notice, submit → PayActivity. */
    @Test
    public void busOrderOfSingleDaysWithCouponReachesPayment() {
        DzOrderFillActivity fill = orderFill();
        // In single-day mode the return time 17:50 shows before any day is picked.
        fill.findViewById(R.id.dong_dz_order_fill_rb_dan).performClick();
        assertEquals("17:50", text(fill, R.id.dong_dz_order_fill_tv_fan_time));
        // Worked price: 2 days at 8 one way give 16.0, and 30.0 with return, so the return leg
        // adds 7 a day. The return box starts checked; the two clicks turn it off and back on.
        pickDays(fill, 2);
        assertEquals("30.0", text(fill, R.id.dong_dz_order_fill_tv_order_all_price));
        fill.findViewById(R.id.dong_dz_order_fill_cb_is_get_back).performClick();
        assertEquals("16.0", text(fill, R.id.dong_dz_order_fill_tv_order_all_price));
        fill.findViewById(R.id.dong_dz_order_fill_cb_is_get_back).performClick();
        // The coupon at index 0 takes ¥20 off; the card at index 1, shown as 9.0折, then replaces
        // it.
        chooseCoupon(fill, R.id.dzgj_hbyh, "30.0", 0);
        assertEquals("¥20", text(fill, R.id.dzgj_youhui));
        chooseCoupon(fill, R.id.dzgj_hbyh, "30.0", 1); // the card instead: the order carries it alone
        assertEquals("9.0折", text(fill, R.id.dzgj_youhui));
        // The notice link opens AllXzActivity with icon 2. Submitting before the notice box is
        // ticked only shows a toast.
        fill.findViewById(R.id.dz_order_fill_lkxz).performClick();
        assertEquals(2, next(AllXzActivity.class).getIntExtra("icon", 0));
        fill.findViewById(R.id.dz_order_fill_tv_send).performClick();
        assertEquals("请阅读并同意《定制公交购票须知》", ShadowToast.getTextOfLatestToast());
        ((CheckBox) fill.findViewById(R.id.dz_order_fill_check_xuzhi)).setChecked(true);
        fill.findViewById(R.id.dz_order_fill_tv_send).performClick();
        PayActivity pay = follow(PayActivity.class);
        // The total of 27 is the card applied to 30.0, since 30 × 0.9 = 27. Coupon C0103 stays
        // unused in the store because the card replaced it.
        assertEquals("预定从李村公园 至 五四广场共计： 2天，费用共计：27元。", text(pay, R.id.order_detial));
        assertEquals("未使用", Store.s(server.store.find("coupons", "discountID", "C0103"), "fg"));
    }

    /** Job 5 (school bus): student, balance, coupon, notice, submit → PayActivity. */
    @Test
    public void schoolOrderForAStudentWithBalanceAndCouponReachesPayment() {
        login();
        synchronized (server.store) { // a later departure costs more; the first one is ordered at its own price
            server.store.find("bus_runs", "L_id", "20014").put("price", "1300");
        }
        // The school time screen is opened directly with the school extras. Clicking sure without
        // a pick orders the first departure, 06 : 30, at 1200.
        XcDzTimeAndPlaceActivity xc = open(XcDzTimeAndPlaceActivity.class, new Intent().putExtra("icon", "as")
                .putExtra("id", "XC001").putExtra("school_id", "SCH01").putExtra("school_name", "青岛第二中学"));
        Host.until(() -> ((ListView) xc.findViewById(R.id.dz_t_p_lv_end)).getCount() == 1);
        xc.findViewById(R.id.dz_t_p_tv_sure).performClick();
        DzSchoolBusOrderFillActivity fill = follow(DzSchoolBusOrderFillActivity.class);
        assertEquals("06 : 30", text(fill, R.id.dzschoolorder_time));
        assertEquals("¥ 1200.0", text(fill, R.id.dz_sb_order_fill_tv_1));
        // Coupons are refused until a student has been added.
        fill.findViewById(R.id.xcdzgj_hbyh).performClick();
        assertEquals("请添加学生信息", ShadowToast.getTextOfLatestToast());

        fill.findViewById(R.id.dzschoolorder_xsxx).performClick();
        Intent none = next(ChoosePassenger.class);
        ChoosePassenger backed = open(ChoosePassenger.class, none);
        // Backing out without a pick returns a result that leaves the student text empty.
        backed.onBackPressed(); // left with no student picked
        shadowOf(fill).receiveResult(none, shadowOf(backed).getResultCode(), shadowOf(backed).getResultIntent());
        assertEquals("", text(fill, R.id.xc_order_s_info));
        fill.findViewById(R.id.dzschoolorder_xsxx).performClick();
        Intent ask = next(ChoosePassenger.class);
        assertEquals("SCH01", ask.getStringExtra("school_id"));
        ChoosePassenger students = Robolectric.buildActivity(ChoosePassenger.class, ask).setup().get();
        ListView list = students.findViewById(R.id.qpr_listView);
        // The child count reaches 1 once the student row is laid out; that row's own radio button
        // picks the student, and add returns the choice.
        Host.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.radioButton).performClick();
        students.findViewById(R.id.add).performClick();
        shadowOf(fill).receiveResult(ask, shadowOf(students).getResultCode(), shadowOf(students).getResultIntent());
        assertEquals("张小明(男)", text(fill, R.id.xc_order_s_info));
        // Worked amounts: the 50.0 balance comes off the 1200.0 fare, giving 1150.0, and the
        // coupon at index 0 takes 15 more, giving 1135.0.
        assertEquals("¥ 50.0", text(fill, R.id.xc_order_jy));
        assertEquals("1150.0", text(fill, R.id.xc_order_yf_price));
        chooseCoupon(fill, R.id.xcdzgj_hbyh, "1150.0", 0);
        assertEquals("1135.0", text(fill, R.id.xc_order_yf_price));
        chooseCoupon(fill, R.id.xcdzgj_hbyh, "1150.0", 0); // chosen again, it replaces itself
        assertEquals("1135.0", text(fill, R.id.xc_order_yf_price));

        ((CheckBox) fill.findViewById(R.id.xc_order_lkxz_checkbox)).setChecked(true);
        fill.findViewById(R.id.dz_sb_order_fill_tv_send).performClick();
        PayActivity pay = follow(PayActivity.class);
        // The message argument shows the whole detail text if the ending does not match.
        assertTrue(text(pay, R.id.order_detial), text(pay, R.id.order_detial).endsWith("定制校车，费用共计：1135元。"));
    }

    /** Job 6: propose a line (start, end, time, estimated price), then it is under my lines. */
    @Test
    public void proposedLineShowsUnderMyLines() {
        login();
        DzResultActivity all = open(DzResultActivity.class, results("dzgj"));
        // include2 on the result screen opens LaunchCustom; submitting it empty only shows a toast
        // and keeps the screen open.
        all.findViewById(R.id.include2).performClick();
        LaunchCustom launch = follow(LaunchCustom.class);
        launch.findViewById(R.id.launch_custon_sure).performClick();
        assertEquals("请完善需求信息", ShadowToast.getTextOfLatestToast());
        pickPlace(launch, R.id.launch_custon_start, new String[] {"崂山风景区", "36.19", "120.6"});
        pickPlace(launch, R.id.launch_custon_end, WUSI);
        // The estimate follows from the two picked points and shows before any time is set.
        assertEquals("约22.0元", text(launch, R.id.launch_custon_price));
        launch.findViewById(R.id.launch_custon_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker, and the positive button writes the time, zero-padded, as
        // 07:05.
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:05", text(launch, R.id.launch_custon_time));
        launch.findViewById(R.id.launch_custon_sure).performClick();
        // The screen finishes once the line has been accepted, so the toast is read only after
        // that.
        Host.until(launch::isFinishing);
        assertEquals("已成功发起一条定制线路", ShadowToast.getTextOfLatestToast());

        // My bus lines grow from two to three, with the new proposal at row 1 showing its start,
        // type and time; restore removes it afterwards.
        ListView mine = myLines("bus");
        Host.until(() -> mine.getCount() == 3);
        assertEquals("崂山风景区", rowText(mine, 1, R.id.yao_minewddz_tv_start));
        assertEquals("我的发起", rowText(mine, 1, R.id.yao_minewddz_tv_type));
        assertEquals("07:05", rowText(mine, 1, R.id.yao_minewddz_tv_time));
    }

    /** Job 7: my proposed and joined lines (bus and school bus); one open for booking goes on to its times and stops. */
    @Test
    public void myLinesOpenTheBookableOneForTimesAndStops() {
        login();
        // There are two passes, bus and school bus. Each expects a proposed row 0 without a pay
        // button and a joined row 1 whose pay button starts that kind's time screen.
        String[] icons = {"bus", "xc"};
        List<Class<? extends Activity>> screens = List.of(DzTimeAndPlaceActivity.class, XcDzTimeAndPlaceActivity.class);
        Intent[] booking = new Intent[2];
        for (int k = 0; k < 2; k++) {
            // mine is a new local on each pass and effectively final, so the lambda can capture
            // it.
            ListView mine = myLines(icons[k]);
            Host.until(() -> mine.getCount() == 2);
            assertEquals("我的发起", rowText(mine, 0, R.id.yao_minewddz_tv_type));
            assertEquals("已报名", rowText(mine, 1, R.id.yao_minewddz_tv_type));
            assertEquals(View.GONE, mine.getAdapter().getView(0, null, mine).findViewById(R.id.yao_minewddz_pay).getVisibility());
            mine.getAdapter().getView(1, null, mine).findViewById(R.id.yao_minewddz_pay).performClick();
            booking[k] = next(screens.get(k));
        }
        // The bookable bus line is DZ004, which loads two boarding stops; the school one is XC003
        // at SCH03.
        assertEquals("DZ004", booking[0].getStringExtra("id"));
        DzTimeAndPlaceActivity times = open(DzTimeAndPlaceActivity.class, booking[0]);
        Host.until(() -> ((ListView) times.findViewById(R.id.dz_t_p_lv_start)).getCount() == 2);
        assertEquals("XC003", booking[1].getStringExtra("id"));
        assertEquals("SCH03", booking[1].getStringExtra("school_id"));
    }

    /** Rules of the result and map screens: a search near no line shows the server's message; a second sign-up is refused. */
    @Test
    public void emptySearchAndRepeatedSignUp() {
        login();
        // A point far from every line makes both bus types show the server's message in dz_nodate
        // instead of a list.
        String[] far = {"远处", "35.5", "119.5"};
        for (String dz : new String[] {"dzgj", "dzxc"}) {
            DzResultActivity none = open(DzResultActivity.class, results(dz, far, WUSI));
            TextView message = none.findViewById(R.id.dz_nodate);
            Host.until(() -> message.getVisibility() == View.VISIBLE);
            assertEquals("暂无符合条件的线路，您可以发起定制", message.getText().toString());
        }
        DzResultActivity all = open(DzResultActivity.class, results("dzgj"));
        Host.until(() -> lines(all, R.id.dz_result_listview_no).size() == 3);
        // Pending row 1 is a line this user has already joined, so a second sign-up is refused
        // with a toast.
        tap(all, R.id.dz_result_listview_no, 1);
        DzMapPlaceActivity1 joined = follow(DzMapPlaceActivity1.class);
        joined.findViewById(R.id.dz_map_place_sure).performClick();
        Host.until(() -> "您已报过名,可在个人中心我的定制校车中查看".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Rules of the bus order: only working days can be picked, a second tap unpicks; the coupon
     * needs days and is dropped when the days no longer cover it; the monthly package has its own
     * one-way and return prices and is ordered whole.
     */
    @Test
    public void orderDaysCouponAndMonthlyPackageRules() {
        DzOrderFillActivity fill = orderFill();
        fill.findViewById(R.id.dong_dz_order_fill_rb_dan).performClick();
        // Coupons need at least one picked day.
        fill.findViewById(R.id.dzgj_hbyh).performClick();
        assertEquals("请先选择购买的天数", ShadowToast.getTextOfLatestToast());
        // The first in-month non-working day of this month's grid is tapped, which only shows a
        // toast.
        GridView days = page(fill, 500);
        for (int i = 0; i < days.getCount(); i++) {
            DateInfo d = (DateInfo) days.getAdapter().getItem(i);
            if (d.isThisMonth() && !d.isWork()) {
                days.performItemClick(null, i, i);
                break;
            }
        }
        assertEquals("今天不发车！", ShadowToast.getTextOfLatestToast());
        GridView nextMonth = page(fill, 501);
        int last = nextMonth.getCount() - 1; // past the days on sale; next month's grid may have more cells
        // The toast is reset first, so the assertion below proves that the tap on the last cell of
        // next month raised the same message again.
        ShadowToast.reset();
        nextMonth.performItemClick(null, last, last);
        assertEquals("今天不发车！", ShadowToast.getTextOfLatestToast());
        // first is the cell index of the first picked day; tapping it again below unpicks it.
        int first = pickDays(fill, 2);
        View cell = days.getAdapter().getView(first, null, days); // a picked day's cell, reused for another month's day
        boolean fromSunday = ((DateInfo) days.getAdapter().getItem(0)).isThisMonth(); // then next month ends outside it
        GridView grid = fromSunday ? nextMonth : days;
        View reused = grid.getAdapter().getView(fromSunday ? grid.getCount() - 1 : 0, cell, grid);
        // The reused cell, now showing a day outside its month, must carry a ColorDrawable
        // background.
        assertTrue(reused.findViewById(R.id.item_date).getBackground() instanceof ColorDrawable);
        // Worked case: with the ¥20 coupon on 30.0, unpicking one day leaves 15.0 with return.
        // That is below 20, so the coupon is dropped with a toast and the discount reads ¥0.
        chooseCoupon(fill, R.id.dzgj_hbyh, "30.0", 0);
        days.performItemClick(null, first, first);
        assertEquals("15.0", text(fill, R.id.dong_dz_order_fill_tv_order_all_price));
        assertEquals("优惠券金额大于订单金额，暂不可用", ShadowToast.getTextOfLatestToast());
        assertEquals("¥0", text(fill, R.id.dzgj_youhui));

        // The monthly package hides the calendar and prices the whole month: 280 with return and
        // 150 one way, and 150 goes to payment.
        fill.findViewById(R.id.dong_dz_order_fill_rb_bao).performClick();
        assertEquals(View.GONE, fill.findViewById(R.id.dz_order_calendar).getVisibility());
        assertEquals("280", text(fill, R.id.dong_dz_order_fill_tv_order_all_price));
        fill.findViewById(R.id.dong_dz_order_fill_cb_is_get_back).performClick();
        assertEquals("150", text(fill, R.id.dong_dz_order_fill_tv_order_all_price));
        ((CheckBox) fill.findViewById(R.id.dz_order_fill_check_xuzhi)).setChecked(true);
        fill.findViewById(R.id.dz_order_fill_tv_send).performClick();
        PayActivity pay = follow(PayActivity.class);
        assertTrue(text(pay, R.id.order_detial), text(pay, R.id.order_detial).endsWith("天，费用共计：150元。"));
    }

    /** Line data that fails to load, or a run no longer sold, closes the time or order screen with a message. */
    @Test
    public void screensWithoutLineDataCloseWithAMessage() {
        login();
        // This intent for DZ001's time screen is reused for both opens below.
        Intent bus = new Intent().putExtra("icon", "as").putExtra("id", "DZ001").putExtra("dz", "dzgj");
        // The StringUrl fields are static and can be changed, so the originals are kept here and
        // put back in finally; otherwise later tests would use the broken address.
        String detail = StringUrl.linedetail_ykt, calendar = StringUrl.orderlinelist;
        try {
            StringUrl.linedetail_ykt = StringUrl.DZURL + "gone/"; // answered 404
            // When the line detail fails, the time screen shows the network toast and finishes
            // itself.
            DzTimeAndPlaceActivity failed = open(DzTimeAndPlaceActivity.class, bus);
            Host.until(failed::isFinishing);
            assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
            StringUrl.linedetail_ykt = detail;
            DzTimeAndPlaceActivity times = open(DzTimeAndPlaceActivity.class, bus);
            Host.until(() -> ((ListView) times.findViewById(R.id.dz_t_p_lv_start)).getCount() == 3);
            // With the calendar address broken, the order screen opened from the time screen
            // finishes itself.
            StringUrl.orderlinelist = StringUrl.DZURL + "gone/";
            times.findViewById(R.id.dz_t_p_tv_sure).performClick();
            DzOrderFillActivity fill = follow(DzOrderFillActivity.class);
            Host.until(fill::isFinishing);
            StringUrl.orderlinelist = calendar;
            // The reset makes sure the last toast comes from the closed line and not from an
            // earlier failure.
            ShadowToast.reset();
            times.findViewById(R.id.dz_t_p_tv_sure).performClick();
            // The line is closed after sure was clicked but before follow builds the order screen,
            // so that screen loads the closed line; restore puts linestate back afterwards.
            synchronized (server.store) { // the line closes after its times were shown
                server.store.find("bus_lines", "lineid", "DZ001").put("linestate", "1");
            }
            DzOrderFillActivity closed = follow(DzOrderFillActivity.class);
            Host.until(closed::isFinishing);
            assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
        } finally {
            StringUrl.linedetail_ykt = detail;
            StringUrl.orderlinelist = calendar;
        }
    }

    // ---- steps ----

    private static void login() {
        // Marks a user as logged in through the preferences the screens read. Robolectric gives
        // each test fresh preferences, so every test that needs a login calls this.
        Myshared shared = new Myshared(RuntimeEnvironment.getApplication());
        shared.saveData("userid", "13800000000");
        shared.saveData(Myshared.ISLOGINSTATE, "1");
    }

    /** DzResultActivity in list-all mode, or searching from one point to another. */
    private static Intent results(String dz, String[]... points) {
        // start_name stays "" unless exactly two points are given; any other count leaves list-all
        // mode. For example, results("dzgj", LICUN, WUSI) sets start_name 李村公园 and start_lat
        // 36.1566, through to end_lng 120.3843.
        Intent i = new Intent().putExtra("dzType", dz).putExtra("city", "青岛").putExtra("start_name", "");
        if (points.length == 2) {
            i.putExtra("start_name", points[0][0]).putExtra("start_lat", points[0][1]).putExtra("start_lng", points[0][2])
                    .putExtra("end_name", points[1][0]).putExtra("end_lat", points[1][1]).putExtra("end_lng", points[1][2]);
        }
        return i;
    }

    /** Opens GetMapActivity from the view, finds the place by name there, taps it and hands the result back. */
    private static void pickPlace(Activity from, int view, String[] place) {
        from.findViewById(view).performClick();
        Intent ask = next(GetMapActivity.class);
        GetMapActivity map = open(GetMapActivity.class, ask);
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(place[0]);
        a.setLatitude(Double.parseDouble(place[1]));
        a.setLongitude(Double.parseDouble(place[2]));
        // The screen's private geocoder field is read by reflection, and its shadow is made to
        // answer with this one address, so the search list gets exactly one row.
        shadowOf(ReflectionHelpers.<Geocoder>getField(map, "geocoder")).setFromLocation(List.of(a));
        ((EditText) map.findViewById(R.id.get_map_et)).setText(place[0]);
        map.findViewById(R.id.get_map_search).performClick();
        Host.until(() -> ((ListView) map.findViewById(R.id.get_map_list)).getCount() == 1);
        tap(map, R.id.get_map_list, 0);
        // The map screen's result is delivered by hand to the opener's onActivityResult.
        shadowOf(from).receiveResult(ask, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    /** Taps cell 3 of the departure grid and, in the dialog of every departure, the given one. */
    private static void pickLaterDeparture(Activity screen, int which) {
        // Cell 3 opens a dialog of every departure, and picking one must close it.
        tap(screen, R.id.dz_t_p_gv_time, 3);
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        GridView all = more.findViewById(R.id.dialog_time_choose_grid);
        all.performItemClick(null, which, which);
        assertFalse(more.isShowing());
    }

    /** The order screen of DZ001's first run (07:10, day by day or monthly, with return), as the time screen opens it. */
    private static DzOrderFillActivity orderFill() {
        login();
        DzTimeAndPlaceActivity times = open(DzTimeAndPlaceActivity.class,
                new Intent().putExtra("icon", "as").putExtra("id", "DZ001").putExtra("dz", "dzgj"));
        Host.until(() -> ((ListView) times.findViewById(R.id.dz_t_p_lv_start)).getCount() == 3);
        times.findViewById(R.id.dz_t_p_tv_sure).performClick();
        DzOrderFillActivity fill = follow(DzOrderFillActivity.class);
        // The single price 8 appears only once the line and calendar data have loaded, so callers
        // get a ready screen.
        Host.until(() -> text(fill, R.id.dong_dz_order_fill_tv_dan_price).equals("8"));
        return fill;
    }

    /** The calendar grid of a pager page (500 is this month). */
    private static GridView page(DzOrderFillActivity fill, int position) {
        ViewPager pager = fill.findViewById(R.id.dz_order_fill_viewpager);
        // Each page's grid carries its position as its view id, which is how it is found after
        // paging.
        pager.setCurrentItem(position);
        // Pages are built after setCurrentItem, so the test waits until the grid exists.
        Host.until(() -> pager.findViewById(position) != null);
        return pager.findViewById(position);
    }

    /** Taps the first bookable days of the calendar, paging on while a month has too few; the cell of the first. */
    private static int pickDays(DzOrderFillActivity fill, int count) {
        int first = -1;
        // Pages run from 500 upward until count days are picked. With a count of 0 no page is read
        // and -1 comes back.
        for (int p = 500, picked = 0; picked < count; p++) {
            GridView grid = page(fill, p);
            for (int i = 0; i < grid.getCount() && picked < count; i++) {
                DateInfo d = (DateInfo) grid.getAdapter().getItem(i);
                if (d.isThisMonth() && d.isWork()) {
                    grid.performItemClick(null, i, i);
                    // Only the first pick sets first, and later picks keep it; the value is the
                    // index on the page where that pick fell.
                    first = picked++ == 0 ? i : first;
                }
            }
        }
        return first;
    }

    /** Opens the coupon screen for the amount shown, picks an offer (coupons first, then cards) and hands it back. */
    private static void chooseCoupon(Activity order, int view, String amount, int offer) {
        order.findViewById(view).performClick();
        Intent ask = next(TicketOrderYouhui.class);
        // The coupon screen gets the current order price as text, which must equal the amount
        // expected.
        assertEquals(amount, ask.getStringExtra("orderPrice"));
        TicketOrderYouhui offers = open(TicketOrderYouhui.class, ask);
        Host.until(() -> ((ListView) offers.findViewById(R.id.youhui)).getAdapter() != null);
        tap(offers, R.id.youhui, offer);
        shadowOf(order).receiveResult(ask, shadowOf(offers).getResultCode(), shadowOf(offers).getResultIntent());
    }

    private static ListView myLines(String icon) {
        // icon "bus" or "xc" chooses which kind of my lines is listed.
        MineWddzActivity mine = open(MineWddzActivity.class, new Intent().putExtra("icon", icon));
        return mine.findViewById(R.id.mine_wddz_listView);
    }

    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.dz_map_place_map_way)).getMap();
    }

    /** The line ids a result list shows. */
    private static List<String> lines(Activity a, int list) {
        AdapterView<?> v = a.findViewById(list);
        List<String> ids = new ArrayList<>();
        // A list with no adapter yet gives an empty result, so conditions such as "not empty" can
        // be polled before the server answers.
        for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
            // Each item is read through its getLineid method by reflection, whatever its type.
            ids.add(ReflectionHelpers.callInstanceMethod(v.getAdapter().getItem(i), "getLineid"));
        }
        return ids;
    }

    // Clicks a row by position, passing no view and the position as the id.
    private static void tap(Activity a, int list, int position) {
        ((AdapterView<?>) a.findViewById(list)).performItemClick(null, position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String rowText(AdapterView<?> list, int position, int id) {
        // Inflates a fresh row view, so the text does not depend on what is laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the activity and runs it through to resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity started (of the given class, unless null). */
    private static Intent next(Class<? extends Activity> type) {
        // A one-element array lets the lambda store the intent it polled. getNextStartedActivity
        // removes each intent from the queue, so every started intent is taken once.
        Intent[] i = new Intent[1];
        Host.until(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // A null type skips the check, which is needed for intents that have no component.
        if (type != null) assertEquals(type.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    private static <T extends Activity> T follow(Class<T> type) {
        // The started intent of the expected class becomes the new activity's intent.
        return open(type, next(type));
    }
}
