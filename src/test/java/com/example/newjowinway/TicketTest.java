/*
 * Drives the coach-ticket screens end to end under Robolectric against a stub server's store. It
 * covers searching on the ticket tab, paging and filtering a day's runs, and choosing passengers,
 * child tickets, insurance and discounts on the order screen. It also submits orders through to
 * the payment screen. setUp snapshots the orders, passengers and coupons tables and restore writes
 * them back, so rows a test books or adds do not reach the next test. Screens started for a result
 * are built and driven by the result helper, which then feeds their answer back to the screen that
 * started them.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AccountTest.click;
import static com.example.newjowinway.AccountTest.open;
import static com.example.newjowinway.AccountTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.host.Host;
import com.example.host.LocalActivityManagerShadow;
import com.example.host.TabActivityShadow;
import com.example.host.TabHostShadow;
import com.example.host.TabSpecShadow;
import com.example.model.PassengerModel;
import com.example.model.TicketBookModel;
import com.example.utils.Helper;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.squareup.timessquare.CalendarPickerView;

import java.io.Serializable;
import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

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

import stubs.server.Store;

/** Coach tickets (issue 8): search on the ticket tab, a day's runs, booking with passengers, coupon and insurance. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {
    /**
     * Tables a test can change by booking, adding passengers or using coupons; only these are
     * snapshotted and restored.
     */
    private static final String[] TABLES = {"orders", "passengers", "coupons"};
    /**
     * Snapshot taken before each test: for each table name, a list of copied rows.
     */
    private final Map<String, List<Map<String, Object>>> saved = new HashMap<>();
    private Store store;

    @Before
    public void setUp() {
        // The store comes from the shared host server, so every test sees the same rows; that is
        // why they are snapshotted here.
        store = Host.server().store;
        // Grants phone-state and location permissions up front so screens that check them go on
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Holds the store's lock while copying so the copy does not interleave with other code
        // that locks the same store.
        synchronized (store) {
            for (String t : TABLES) {
                List<Map<String, Object>> rows = new ArrayList<>();
                // Each row is copied into a new LinkedHashMap, keeping its key order, so later
                // changes to a stored row's fields do not reach the snapshot.
                for (Map<String, Object> r : store.t(t)) rows.add(new LinkedHashMap<>(r));
                saved.put(t, rows);
            }
        }
    }

    /** Puts back the orders, passengers and coupons the seeded user had. */
    @After
    public void restore() {
        synchronized (store) {
            // Clears and refills each list returned by store.t in place, putting back exactly the
            // rows saved in setUp.
            saved.forEach((t, rows) -> {
                store.t(t).clear();
                store.t(t).addAll(rows);
            });
        }
    }

    /**
     * The tab host shadows let the ticket tab's activity be fetched from the local activity
     * manager.
     */
    @Test
    @Config(shadows = {TabHostShadow.class, TabSpecShadow.class, TabActivityShadow.class, LocalActivityManagerShadow.class})
    public void searchPicksCitiesSwapsPicksADayAndKeepsTheLastThreeRoutes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity tab = main.getLocalActivityManager().getActivity("ticket");
        TextView from = tab.findViewById(R.id.main_startCity);
        TextView to = tab.findViewById(R.id.main_endCity);
        // Waits until the start city has text, so the screen's first load is done before the city
        // pickers are used.
        Host.until(() -> from.length() > 0);
        click(tab, R.id.main_startCity);
        result(main, CityChooseActivity.class, c -> city(c, "烟台"));
        click(tab, R.id.main_endCity);
        result(main, CityChooseActivity.class, c -> city(c, "青岛"));
        assertEquals("烟台", from.getText().toString());
        assertEquals("青岛", to.getText().toString());
        // The swap button: after it the start is 青岛, which is why the calendar is asked for 青岛 and
        // the search carries 青岛 first.
        click(tab, R.id.imageView4);
        click(tab, R.id.ticket_ccrq_layout);
        result(main, CalendarActivity.class, c -> {
            assertEquals("青岛", c.getIntent().getStringExtra("cityId"));
            CalendarPickerView cal = c.findViewById(R.id.calendar_view);
            Host.until(() -> selects(cal, day(10))); // 青岛 sells 10 days ahead
            // selects is false for a day outside the picker's range, so day 10 selectable and day
            // 11 not pins the range's end exactly.
            assertFalse(selects(cal, day(11)));
            assertTrue(selects(cal, day(10)));
            click(c, R.id.done_button);
        });
        assertEquals(day(10), text(tab, R.id.ticket_ccrq));
        click(tab, R.id.main_ticket_checkLine);
        // The search starts TicketBookActivity with start, end and date as the string extras
        // startName, endName and ccrq.
        Intent search = shadowOf(tab).getNextStartedActivity();
        assertEquals(TicketBookActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("青岛|烟台|" + day(10), search.getStringExtra("startName") + "|" + search.getStringExtra("endName")
                + "|" + search.getStringExtra("ccrq"));

        // Three more searches make four in all; only three are kept, so the first route falls out
        // and the list shows the newest first: 日照, 威海, 潍坊.
        for (String end : new String[] {"潍坊", "威海", "日照"}) {
            from.setText(end);
            click(tab, R.id.main_ticket_checkLine);
        }
        // A fresh MainActivity is built so the route list is read back from what the searches
        // stored, not from the first screen's views.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get().getLocalActivityManager().getActivity("ticket");
        ListView lines = again.findViewById(R.id.line_listview);
        assertEquals(3, lines.getCount());
        for (int i = 0; i < 3; i++) {
            View row = lines.getAdapter().getView(i, null, lines);
            assertEquals("青岛 — " + new String[] {"日照", "威海", "潍坊"}[i], text(row, R.id.common_line_item_line));
        }
        // Tapping row 2, the oldest kept route, fills both city fields from it.
        lines.performItemClick(null, 2, 2);
        assertEquals("青岛|潍坊", text(again, R.id.main_startCity) + "|" + text(again, R.id.main_endCity));
    }

    @Test
    public void theDaysRunsStepWithinThePresaleFilterAndOpenLoginOrTheOrder() {
        // book also waits for the presale range, so the previous and next limits below are in
        // place.
        TicketBookActivity book = book("青岛", "济南", day(0));
        ListView runs = book.findViewById(R.id.cc_listView);
        assertEquals(6, runs.getCount());
        // getView with a null convertView draws a fresh row; its run number, time, stations,
        // price, normal price and seat state are compared as one string.
        View first = runs.getAdapter().getView(0, null, runs);
        assertEquals("Q101 07:00 青岛长途汽车站 济南长途汽车总站 118 124 有票", String.join(" ",
                text(first, R.id.ticket_cc), text(first, R.id.ticket_starttime), text(first, R.id.ticket_startname),
                text(first, R.id.ticket_endname), text(first, R.id.ticket_price), text(first, R.id.ticket_normalpric),
                text(first, R.id.ticket_yp)));
        // On the first presale day, previous only toasts and the day stays.
        toast(book, R.id.ticket_previous, "已是预售时期内最早一天");
        assertEquals(day(0), text(book, R.id.ticket_today));

        // The evening slot leaves none of today's six runs.
        filter(book, R.id.ticket_cfsd, R.id.lv3, "晚上（18:00-24:00）");
        assertEquals(0, runs.getCount());
        // step waits for a new adapter, so the count below is the next day's answer rather than
        // the old list.
        step(book, () -> click(book, R.id.ticket_next));
        assertEquals(day(1), text(book, R.id.ticket_today));
        assertEquals(6, runs.getCount()); // the day's rows, not appended to the day before

        // filter returns the entries the popup offered, the no-limit choice first; picking one
        // start station leaves 5 of the 6 runs.
        assertEquals("[不限, 青岛长途汽车站, 青岛汽车北站]", filter(book, R.id.ticket_cccz, R.id.lv1, "青岛长途汽车站").toString());
        assertEquals(5, runs.getCount());
        assertEquals("[不限, 济南长途汽车总站, 济南长途汽车东站]", filter(book, R.id.ticket_xccz, R.id.lv2, "济南长途汽车总站").toString());
        // With both stations and the afternoon slot, two runs remain; row 1 of them is Q109.
        filter(book, R.id.ticket_cfsd, R.id.lv3, "下午（12:00-18:00）");
        assertEquals(2, runs.getCount());
        // Not logged in yet, so tapping a run opens LoginActivity instead of the order.
        runs.performItemClick(null, 1, 1);
        assertEquals(LoginActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        logIn();
        runs.performItemClick(null, 1, 1);
        Intent order = shadowOf(book).getNextStartedActivity();
        assertEquals(TicketOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Q109", ((TicketBookModel) order.getSerializableExtra("item")).getCc());
        // etpj comes back empty, so the joined string ends with the bar.
        assertEquals(day(1) + "|", order.getStringExtra("time") + "|" + order.getStringExtra("etpj"));

        step(book, () -> click(book, R.id.ticket_previous));
        assertEquals(day(0), text(book, R.id.ticket_today));
        // Back on today all six runs show again.
        assertEquals(6, runs.getCount());
        click(book, R.id.ticket_today);
        // Tapping the date starts the calendar for a result, with the start city and the ticket
        // icon as extras.
        Intent cal = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals("青岛|ticket", cal.getStringExtra("cityId") + "|" + cal.getStringExtra("icon"));
        // Hands the calendar back with result code 20 and day 10 as cxrq, the last presale day
        // found by the first test.
        step(book, () -> shadowOf(book).receiveResult(cal, 20, new Intent().putExtra("cxrq", day(10))));
        assertEquals(6, runs.getCount());
        // On the last presale day next only toasts and the day stays at day 10.
        toast(book, R.id.ticket_next, "已是预售时期内最后一天");
        assertEquals(day(10), text(book, R.id.ticket_today));
    }

    @Test
    public void withoutThePresaleRangeTheDayStillStepsAndShowsOnlyItsOwnRuns() {
        // Preselldays is a static field, so it is saved and put back in finally; otherwise later
        // tests would also see the missing address.
        String presell = StringUrl.Preselldays;
        try {
            StringUrl.Preselldays = StringUrl.URL + "gone/"; // answered 404
            Intent i = new Intent(RuntimeEnvironment.getApplication(), TicketBookActivity.class)
                    .putExtra("startName", "青岛").putExtra("endName", "济南").putExtra("ccrq", day(1));
            // Built directly rather than through book, which would wait for a presale range that
            // never arrives here.
            TicketBookActivity book = Robolectric.buildActivity(TicketBookActivity.class, i).setup().get();
            ListView runs = book.findViewById(R.id.cc_listView);
            Host.until(() -> runs.getCount() > 0);
            // With no presale limits each step loads its day instead of toasting.
            step(book, () -> click(book, R.id.ticket_previous));
            assertEquals(day(0) + " 6", text(book, R.id.ticket_today) + " " + runs.getCount());
            step(book, () -> click(book, R.id.ticket_next));
            assertEquals(day(1) + " 6", text(book, R.id.ticket_today) + " " + runs.getCount());
        } finally {
            StringUrl.Preselldays = presell;
        }
    }

    @Test
    public void aRunIsBookedWithANewPassengerAChildAFreeChildACouponAndInsuranceThenPaid() {
        // Logs the seeded user in through shared preferences; the picker and the booking need a
        // user.
        logIn();
        // Run Q103 from 青岛 to 济南 tomorrow, 118 adult fare at 08:30.
        TicketOrderActivity order = order("济南", "Q103");
        assertEquals("Q103车次 118 08:30 " + day(1), text(order, R.id.ticketorder_cc) + " " + text(order, R.id.ticketorder_price)
                + " " + text(order, R.id.ticketorder_time) + " " + text(order, R.id.ticketorder_date));
        choose(order, c -> {
            ListView people = people(c);
            // A new passenger is added through the form with name, ID number, phone and type 0,
            // expecting the success toast.
            click(c, R.id.addperson);
            AddPassenger add = open(c, AddPassenger.class);
            PassengerTest.fill(add, "王五", "370202198804123318", "13912345678", 0);
            PassengerTest.answer(() -> add.submit(null), "添加成功");
            ReflectionHelpers.callInstanceMethod(c, "onRestart"); // back from the form
            // After the restart the list is waited on until it holds five passengers, the new one
            // among them.
            Host.until(() -> people.getCount() == 5);
            // tap is false, so the free child's box is only inspected, drawn before any adult is
            // ticked.
            View red = check(people, "张小红", false);
            assertFalse(((CheckBox) red.findViewById(R.id.checkBox1)).isClickable()); // a free child waits for its adult
            // An adult is ticked before the free child; in the other order check's clickable
            // assertion would fail.
            check(people, "张三", true);
            check(people, "王五", true);
            check(people, "张小明", true);
            check(people, "张小红", true);
            // Confirms the four picks and finishes the picker with them as its result.
            click(c, R.id.add);
        });
        assertEquals("303.0", text(order, R.id.ticketorder_totalprice)); // 2 × 118 + 59 + 0 + 4 × 2 insurance
        click(order, R.id.ticket_hbyh);
        result(order, TicketOrderYouhui.class, y -> {
            assertEquals("303.0", y.getIntent().getStringExtra("orderPrice"));
            ListView offers = y.findViewById(R.id.youhui);
            Host.until(() -> offers.getAdapter() != null);
            // Finds the coupon by its discountcardno rather than its position, so the order of
            // offers does not matter.
            int c0101 = row(offers, o -> "C0101".equals(((Map<?, ?>) o).get("discountcardno")));
            offers.performItemClick(null, c0101, c0101);
        });
        // Coupon C0101 takes 10 off: 303 − 10 = 293.
        assertEquals("293.0", text(order, R.id.ticketorder_totalprice));
        // Two adults at 118 less the 10 coupon, one child at 59, one free child, insurance 2 × 4
        // people = 8, discount 10.
        assertEquals("118.0元 × 2人 -10优惠|59.0元 × 1人|1 人|(2元/人 × 4人) 共计8.0元|10", breakdown(order));
        // The notice opens a web page whose loaded address and title are checked against the stub
        // server.
        click(order, R.id.ticket_order_fill_lkxz);
        AllXzActivity notice = open(order, AllXzActivity.class);
        assertEquals("旅客购票须知", text(notice, R.id.head_text));
        String page = shadowOf((WebView) notice.findViewById(R.id.xzWeb)).getLastLoadedUrl();
        assertEquals("http://api.busline.example/html/HTMLPage3.html", page);
        assertTrue(Host.page(page).contains("<title>旅客购票须知</title>"));

        ((CheckBox) order.findViewById(R.id.ticket_checkbox_lkxz)).setChecked(true);
        // The notice box must be ticked before submitting; buy first waits out the click interval.
        buy(order);
        // peekNextStartedActivity does not consume the intent, so open below can still take the
        // PayActivity one.
        Host.until(() -> PayActivity.class.getName().equals(shadowOf(order).peekNextStartedActivity().getComponent().getClassName()));
        PayActivity pay = open(order, PayActivity.class);
        assertEquals("青岛长途汽车站|济南长途汽车总站|293.00", text(pay, R.id.order_pay_ticket_start) + "|"
                + text(pay, R.id.order_pay_ticket_end) + "|" + text(pay, R.id.order_pay_ticket_price));
        // The stored order is found by the orderID the payment screen was started with.
        Map<String, Object> booked = store.find("orders", "orderid", pay.getIntent().getStringExtra("orderID"));
        // Total with two decimals, four passengers and the coupon id.
        assertEquals("293.00|4|C0101", Store.s(booked, "Pricetotal") + "|" + Store.s(booked, "amount") + "|" + Store.s(booked, "discountID"));
        String collect = Store.s(booked, "getticketpassword"); // the order's own, not one every order shares
        assertTrue(collect, collect.matches("\\d{6}") && !collect.equals("123456"));
        // The used coupon is marked in the coupons table; restore puts it back for later tests.
        assertEquals("已使用", Store.s(store.find("coupons", "discountID", "C0101"), "fg"));
    }

    @Test
    public void passengersAreChosenWithinTheAdultLimitAndTheRunsChildRules() {
        logIn();
        // Two more adults under the seeded user make four, so the three-adult limit can be
        // reached; restore removes them afterwards.
        synchronized (store) {
            for (String n : new String[] {"赵一", "钱二"}) {
                store.t("passengers").add(new LinkedHashMap<>(Map.of("PassengerID", "T" + n, "username", AccountTest.SEEDED,
                        "PassengerName", n, "CredentialsNo", n, "PassengerPhone", "", "TicketType", "1", "isdefaultgetticket", "0",
                        "minorities", "汉", "adultPassengerID", "")));
            }
        }
        TicketOrderActivity order = order("济南", "Q103");
        choose(order, c -> {
            ListView people = people(c);
            // A child alone is refused: each order needs at least one adult ticket.
            check(people, "张小明", true);
            toast(c, R.id.add, "每单至少应有1张成人票");
            // Four adults ticked (plus the child) are refused at three adults per order.
            for (String n : new String[] {"张三", "李四", "赵一", "钱二"}) check(people, n, true);
            toast(c, R.id.add, "每单最多购买3张成人票");
            // Tapping a ticked box again unticks it; these three taps leave 张三 and the child 张小明.
            check(people, "钱二", true);
            check(people, "赵一", true);
            check(people, "李四", true);
            click(c, R.id.add);
        });
        assertEquals("181.0", text(order, R.id.ticketorder_totalprice)); // 118 + half fare 59 + 2 × 2 insurance
        List<PassengerModel> four = new ArrayList<>();
        // Four adults at 118 fed straight to onActivityResult with codes 10 and 20 bypass the
        // picker's own checks.
        for (int i = 0; i < 4; i++) four.add(new PassengerModel("", "成人" + i, "", "", 118, 1, 0, "P0101"));
        ShadowToast.reset();
        shadowOf(order).callOnActivityResult(10, 20, new Intent().putExtra("passenger", (Serializable) four));
        // The order screen refuses the list with its own toast and keeps the two passengers chosen
        // before.
        assertEquals("每单做多购买3张成人票", ShadowToast.getTextOfLatestToast());
        assertEquals("181.0", text(order, R.id.ticketorder_totalprice));
        assertTrue(breakdown(order).startsWith("118.0元 × 1人|59.0元 × 1人|")); // the refused list is not the order's

        TicketOrderActivity noFree = order("日照", "Q501"); // 黄岛: children at 28, no free children, no insurance
        // This run sells no insurance, so its checkbox is gone.
        assertEquals(View.GONE, noFree.findViewById(R.id.tic_order_ins_checkbox).getVisibility());
        choose(noFree, c -> {
            // The picker states the run sells no free child tickets and leaves the free child out
            // of the list.
            assertEquals("该车次暂不能购买免票儿童票", text(c, R.id.choosepass_child_icon));
            ListView people = people(c);
            assertEquals(-1, index(people, "张小红"));
            check(people, "张三", true);
            check(people, "张小明", true);
            click(c, R.id.add);
        });
        // One adult and one child on this run.
        assertEquals("83.0", text(noFree, R.id.ticketorder_totalprice));

        // Clearing userid logs the user out for the picker opened directly below.
        prefs().saveData("userid", "");
        // The ck icon with child and free-child flags set, as the order screen would pass them.
        Intent ck = new Intent(RuntimeEnvironment.getApplication(), ChoosePassenger.class).putExtra("icon", "ck")
                .putExtra("hasChildticket", "1").putExtra("mpetflag", "1");
        ChoosePassenger none = Robolectric.buildActivity(ChoosePassenger.class, ck).setup().get();
        // Without a user the picker toasts that login is needed and gets no passenger list.
        Host.until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        toast(none, R.id.add, "请选择乘客"); // no list came back
    }

    @Test
    public void insuranceTurnsOnAndOffAndACouponMustBeBelowTheFareWhileACardTakesARate() {
        logIn();
        TicketOrderActivity order = order("济南", "Q103");
        choose(order, c -> {
            check(people(c), "张三", true);
            click(c, R.id.add);
        });
        CheckBox ins = order.findViewById(R.id.tic_order_ins_checkbox);
        // One insured adult: 118 + 2 = 120; unticking removes the 2 and ticking puts it back.
        assertEquals("120.0", text(order, R.id.ticketorder_totalprice));
        ins.setChecked(false);
        assertEquals("118.0", text(order, R.id.ticketorder_totalprice));
        ins.setChecked(true);
        assertEquals("120.0", text(order, R.id.ticketorder_totalprice));

        // A coupon worth 119 is above the 118 fare, so it is refused although the insured total is
        // 120.
        Map<String, String> big = new HashMap<>(Map.of("cardTypeID", "0000", "discountParameter", "119", "discountcardno", "C0101"));
        ShadowToast.reset();
        // Fed with codes 14 and 24 as the coupon picker's answer would be.
        shadowOf(order).callOnActivityResult(14, 24, new Intent().putExtra("youhui", (Serializable) big));
        assertEquals("订单金额小于优惠券金额，优惠券暂不可用", ShadowToast.getTextOfLatestToast());
        assertEquals("120.0", text(order, R.id.ticketorder_totalprice));
        ins.setChecked(false);
        assertEquals("118.0", text(order, R.id.ticketorder_totalprice)); // the refused coupon takes nothing off later
        ins.setChecked(true);

        // Then a real pick from the coupon screen.
        click(order, R.id.ticket_hbyh);
        result(order, TicketOrderYouhui.class, y -> {
            ListView offers = y.findViewById(R.id.youhui);
            Host.until(() -> offers.getAdapter() != null);
            assertEquals(4, offers.getCount()); // C0101, C0102 (青岛), K0101, K0102
            int card = row(offers, o -> "K0102".equals(((Map<?, ?>) o).get("discountcardno")));
            offers.performItemClick(null, card, card);
        });
        assertEquals("90.5", text(order, R.id.ticketorder_totalprice)); // 118 × 0.75 + 2
        // The card shows its rate as 7.5折, i.e. 75 percent of the fare.
        assertEquals("7.5折", text(order, R.id.ticket_youhui));
        Map<String, Object> booked = booked(order); // with the card alone: the refused coupon is not sent
        // The order carries an empty discountID and the card in cardID.
        assertEquals("90.50||K0102", Store.s(booked, "Pricetotal") + "|" + Store.s(booked, "discountID") + "|" + Store.s(booked, "cardID"));

        // A second order screen with insurance unticked before passengers are chosen.
        TicketOrderActivity uninsured = order("济南", "Q103");
        ((CheckBox) uninsured.findViewById(R.id.tic_order_ins_checkbox)).setChecked(false);
        choose(uninsured, c -> {
            check(people(c), "张三", true);
            check(people(c), "张小明", true);
            click(c, R.id.add);
        });
        assertEquals("177.0", text(uninsured, R.id.ticketorder_totalprice)); // 118 + 59
        ListView chosen = uninsured.findViewById(R.id.passenger_listView);
        // Finds the chosen child by type 2, then removes it through its delete button and the
        // confirm dialog.
        int child = row(chosen, p -> ((PassengerModel) p).getType() == 2);
        chosen.getAdapter().getView(child, null, chosen).findViewById(R.id.delet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_pos).performClick();
        assertEquals("118.0", text(uninsured, R.id.ticketorder_totalprice)); // no insurance to take off
    }

    @Test
    public void theChildTicketLineOpensItsPickerOncePassengersAreChosenAndTheOrderCarriesTheTickets() {
        logIn();
        TicketOrderActivity order = order("济南", "Q103");
        // Before any passenger is chosen, the child ticket line only toasts.
        toast(order, R.id.ticket_child, "请先添加乘客");
        choose(order, c -> {
            check(people(c), "张三", true);
            click(c, R.id.add);
        });
        click(order, R.id.ticket_child);
        result(order, ChildActivity.class, child -> {
            // Two taps reach two children; the third only toasts and the count stays at 2.
            click(child, R.id.child_jia);
            click(child, R.id.child_jia);
            toast(child, R.id.child_jia, "最多只能购买2张儿童票");
            assertEquals("2", text(child, R.id.child_count));
            // One tap down leaves one child, which submit hands back.
            click(child, R.id.child_jian);
            click(child, R.id.child_submit);
        });
        assertEquals("181.0", text(order, R.id.ticketorder_totalprice)); // 118 + 59 + 2 × 2
        Map<String, Object> booked = booked(order);
        // amount counts the adult and the child; childamount counts only the child.
        assertEquals("181.00|2|1", Store.s(booked, "Pricetotal") + "|" + Store.s(booked, "amount") + "|" + Store.s(booked, "childamount"));

        // TicketAddActivity is built alone to check it shows a passenger list and its add button
        // opens AddPassenger.
        TicketAddActivity add = Robolectric.buildActivity(TicketAddActivity.class).setup().get();
        assertNotNull(add.findViewById(R.id.person_listView));
        // Clears intents started during setup, so the next one read is the add button's.
        shadowOf(add).clearNextStartedActivities();
        click(add, R.id.addperson);
        assertEquals(AddPassenger.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInsuranceLineOpensItsPickerOncePassengersAreChosenAndInsuranceIsTickedAndTheOrderCarriesTheUnits() {
        logIn();
        TicketOrderActivity order = order("济南", "Q103");
        // Before passengers, the insurance line only toasts too.
        toast(order, R.id.tic_order_con_ins, "请先添加乘客");
        choose(order, c -> {
            check(people(c), "张三", true);
            check(people(c), "张小明", true);
            click(c, R.id.add);
        });
        // With passengers chosen the line shows the insurance name.
        assertEquals("乘车意外险", text(order, R.id.tic_order_con_ins));
        // Unticks insurance; with it off, tapping the line starts nothing.
        click(order, R.id.tic_order_ins_checkbox);
        shadowOf(order).clearNextStartedActivities();
        click(order, R.id.tic_order_con_ins);
        assertNull(shadowOf(order).getNextStartedActivity());
        assertEquals("177.0", text(order, R.id.ticketorder_totalprice)); // unticked: 118 + 59, no insurance
        // Ticking again lets the line open its picker.
        click(order, R.id.tic_order_ins_checkbox);
        click(order, R.id.tic_order_con_ins);
        result(order, InsuranceActivity.class, insurance -> {
            // It starts at 2 units for 2 people at 2 each: 2 × 2 × 2 = 8.0.
            assertEquals("2 8.0元", text(insurance, R.id.insurance_count) + " " + text(insurance, R.id.insurance_total));
            // A tap down at 2 leaves 2, so 2 is the floor here.
            click(insurance, R.id.insurance_jian);
            assertEquals("2", text(insurance, R.id.insurance_count));
            // Eight taps take 2 to 10; the next is refused at the ten-unit limit, and 10 × 2 × 2 =
            // 40.0.
            for (int i = 2; i < 10; i++) click(insurance, R.id.insurance_jia);
            toast(insurance, R.id.insurance_jia, "最多只能购买10张保险票");
            assertEquals("10 40.0元", text(insurance, R.id.insurance_count) + " " + text(insurance, R.id.insurance_total));
            // Seven taps down, i from 10 to 4, leave 3 units.
            for (int i = 10; i > 3; i--) click(insurance, R.id.insurance_jian);
            click(insurance, R.id.insurance_submit);
        });
        assertEquals("189.0", text(order, R.id.ticketorder_totalprice)); // 118 + 59 + 3 units × 2 people × 2
        Map<String, Object> booked = booked(order);
        // The order stores 3 as its Insurance count.
        assertEquals("189.00|3", Store.s(booked, "Pricetotal") + "|" + Store.s(booked, "Insurance"));
    }

    // ---- helpers ----

    static String day(int fromToday) {
        // ISO yyyy-MM-dd from the local clock, e.g. day(1) is tomorrow; java.sql.Date.valueOf in
        // selects reads the same form.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    static void logIn() {
        // Login is only the seeded user id and the login flag in shared preferences; no server
        // login is made.
        prefs().saveData("userid", AccountTest.SEEDED);
        prefs().saveData(Myshared.ISLOGINSTATE, "1");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks and checks the toast the screen answers with at once. */
    static void toast(Activity a, int id, String toast) {
        // Resets first so an earlier toast cannot pass for this click's answer; if the click shows
        // none, the text is null and the assert fails.
        ShadowToast.reset();
        click(a, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static int row(ListView l, Predicate<Object> p) {
        for (int i = 0; i < l.getCount(); i++) {
            // Tests each item at its position; the first match wins.
            if (p.test(l.getItemAtPosition(i))) return i;
        }
        // Failing here stops a test from clicking a wrong row.
        throw new AssertionError("no such row");
    }

    static int index(ListView people, String name) {
        for (int i = 0; i < people.getCount(); i++) {
            // Matches the exact passenger name; the first such row is returned.
            if (((PassengerModel) people.getItemAtPosition(i)).getPassName().equals(name)) return i;
        }
        return -1;
    }

    /** The passenger list of a picker, once the server answered. */
    static ListView people(ChoosePassenger c) {
        ListView people = c.findViewById(R.id.person_listView);
        // The adapter is set only once the list arrived, so null means still waiting.
        Host.until(() -> people.getAdapter() != null);
        return people;
    }

    /** Taps a passenger's box (where it can be tapped when tap is true); returns the row as drawn before. */
    static View check(ListView people, String name, boolean tap) {
        int i = index(people, name);
        // A fresh row drawn without a convertView; the box tapped is that view's, and the returned
        // row shows the state before the tap.
        View row = people.getAdapter().getView(i, null, people);
        CheckBox box = row.findViewById(R.id.checkBox1);
        if (tap) {
            // The name is the message, so a box that cannot be tapped shows whose it was.
            assertTrue(name, box.isClickable());
            box.performClick();
        }
        return row;
    }

    /** Opens the passenger picker from the order screen, lets the user pick, and hands the choice back. */
    static void choose(TicketOrderActivity order, Consumer<ChoosePassenger> user) {
        // The passenger button starts the picker for a result; result then builds and drives it.
        click(order, R.id.ticketorder_daapas);
        result(order, ChoosePassenger.class, user);
    }

    /** Builds the screen host started for a result, lets the user act on it, and hands its result back to host. */
    static <T extends Activity> void result(Activity host, Class<T> type, Consumer<T> user) {
        // Takes, and so consumes, the next started-for-result intent and checks it targets the
        // expected screen.
        Intent i = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Built from that same intent so the screen sees the extras the host sent.
        T screen = Robolectric.buildActivity(type, i).setup().get();
        user.accept(screen);
        // The user step must end the screen; a screen left open would not have set its result.
        assertTrue(screen.isFinishing());
        // receiveResult pairs the intent with its request code, so the host's onActivityResult
        // gets the screen's result code and data.
        shadowOf(host).receiveResult(i, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void city(CityChooseActivity c, String name) {
        ListView list = c.findViewById(R.id.city_choose_list);
        // Waits for the cities to load, then taps the item equal to the name.
        Host.until(() -> list.getCount() > 0);
        int i = row(list, name::equals);
        list.performItemClick(null, i, i);
    }

    private static boolean selects(CalendarPickerView cal, String day) {
        try {
            // A day the picker cannot select either returns false or throws
            // IllegalArgumentException; both count as not selectable.
            return cal.selectDate(Date.valueOf(day));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The schedule list of a day, once its runs and the presale range came back. */
    private static TicketBookActivity book(String from, String to, String day) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TicketBookActivity.class)
                .putExtra("startName", from).putExtra("endName", to).putExtra("ccrq", day);
        TicketBookActivity book = Robolectric.buildActivity(TicketBookActivity.class, i).setup().get();
        ListView runs = book.findViewById(R.id.cc_listView);
        // Waits for the runs and for maxDate, which stays null until the presale range is known.
        Host.until(() -> runs.getCount() > 0 && ReflectionHelpers.getField(book, "maxDate") != null);
        return book;
    }

    /** The order screen of a run from 青岛 tomorrow, opened from the schedule list, once the run's rules came back. */
    private static TicketOrderActivity order(String to, String cc) {
        // Always tomorrow from 青岛, so order totals are tied to day(1)'s runs.
        TicketBookActivity book = book("青岛", to, day(1));
        ListView runs = book.findViewById(R.id.cc_listView);
        // Picks the run by its number rather than its position.
        int i = row(runs, r -> ((TicketBookModel) r).getCc().equals(cc));
        runs.performItemClick(null, i, i);
        // open takes the TicketOrderActivity intent the tap started and builds the screen from it.
        TicketOrderActivity order = open(book, TicketOrderActivity.class);
        // Waiting for mpetflag keeps tests from choosing passengers before the run's rules are
        // known.
        Host.until(() -> ReflectionHelpers.getField(order, "mpetflag") != null);
        return order;
    }

    /** Taps 提交订单; buyTicket drops a tap within Helper.INTERVAL of the one before (another test's), as a user's would not come. */
    private static void buy(TicketOrderActivity order) {
        // lastClickTime is a static field shared by every screen, so a submit in an earlier test
        // can still fall within the interval.
        Host.until(() -> System.currentTimeMillis() - (long) ReflectionHelpers.getStaticField(Helper.class, "lastClickTime")
                >= Helper.INTERVAL);
        // Called directly with a null view.
        order.buyTicket(null);
    }

    /** Agrees to the notice and submits; the order the server stored, once PayActivity opens for it. */
    private static Map<String, Object> booked(TicketOrderActivity order) {
        ((CheckBox) order.findViewById(R.id.ticket_checkbox_lkxz)).setChecked(true);
        buy(order);
        // A one-slot array lets the lambda keep the PayActivity intent it finds.
        Intent[] pay = new Intent[1];
        Host.until(() -> {
            // getNextStartedActivity consumes intents, so screens started before the payment one
            // are skipped over.
            Intent next = shadowOf(order).getNextStartedActivity();
            if (next != null && PayActivity.class.getName().equals(next.getComponent().getClassName())) pay[0] = next;
            return pay[0] != null;
        });
        // The store row for the orderID PayActivity was started with.
        return Host.server().store.find("orders", "orderid", pay[0].getStringExtra("orderID"));
    }

    /** Picks a filter entry from the popup the header item opens; returns the entries offered. */
    private static List<String> filter(TicketBookActivity book, int header, int list, String entry) {
        click(book, header);
        // The latest popup shown in the app; its list is found by the given id.
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(list);
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < choices.getCount(); i++) offered.add((String) choices.getItemAtPosition(i));
        // The entry's position among the offered strings is the one tapped.
        int i = offered.indexOf(entry);
        choices.performItemClick(null, i, i);
        return offered;
    }

    /** Changes the day and waits for the list of its answer. */
    private static void step(TicketBookActivity book, Runnable change) {
        ListView runs = book.findViewById(R.id.cc_listView);
        // A new answer installs a new adapter, which is what the wait below watches.
        ListAdapter before = runs.getAdapter();
        change.run();
        // Compares the adapter object, not the count, since a new day can have as many runs as the
        // old one.
        Host.until(() -> runs.getAdapter() != before);
    }

    /** The price breakdown the total opens: adults, children, free children, insurance, discount. */
    private static String breakdown(TicketOrderActivity order) {
        // Tapping the total opens the breakdown popup.
        click(order, R.id.ticket_end);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String s = text(pop, R.id.ticketpopwindow_crTextView);
        // Appends the other four fields after the adult one, each preceded by a bar.
        for (int id : new int[] {R.id.ticketpopwindow_childTextView, R.id.ticketpopwindow_attendchildTextView,
                R.id.ticketpopwindow_insuranceTextView, R.id.ticketpopwindow_discountTextView}) {
            s += "|" + text(pop, id);
        }
        return s;
    }
}
