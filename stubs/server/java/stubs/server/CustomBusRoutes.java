/*
 * Stand-in backend (see StubServer): custom bus (定制公交, port 399), school bus (定制校车,
 * port 398) and the line search on 3000 (DataSearchLocal, DataSearchLocalXC), answered the way
 * DzResultActivity, DzMapPlaceActivity1, DzTimeAndPlaceActivity, XcDzTimeAndPlaceActivity,
 * DzOrderFillActivity, DzSchoolBusOrderFillActivity, DzDdqrActivity, LaunchCustom,
 * GetSchoolActivity and MineWddzActivity read them.
 *
 * Tables (seed.json): bus_lines (lineid, kind dzgj|dzxc, cityID, linename, linestate
 * 1 pending / 2 pending and bookable / 4 opened, prices, school_id, signups, creator, deptime),
 * bus_sites (site_id, lineid, seq, site_name, latitude, longitude, runtime = minutes after the
 * departure, onoff 1 boarding / 0 alighting), bus_runs (L_id, lineid, Deptime HHmm, seats,
 * return_time, return_seats, daily, monthly; school runs: price per term), bus_joins (lineid,
 * username), bus_schools; orders of type 定制公交 / 定制校车 go to "orders", less the user's
 * coupon or discount card ("coupons", "cards" of seed.json).
 */
package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CustomBusRoutes {
    static final String BUS = "定制公交";
    static final String SCHOOL = "定制校车";
    /** How far a searched point may be from a line's station. */
    private static final double RADIUS = 3000;
    /** How close a proposed line's ends must be to an existing line's stations to count as it. */
    private static final double SAME_LINE = 1000;

    private CustomBusRoutes() {
    }

    static void register(StubServer s) {
        BusKit.materialize(s.store, "orders", "bus_joins");
        for (int port : new int[] {399, 398}) {
            final String kind = port == 399 ? "dzgj" : "dzxc";
            s.route(port, "linelist_ykt_nosite", r -> lineList(r, kind, true));
            s.route(port, "linelist_dkt_nosite", r -> lineList(r, kind, false));
            s.route(port, "order_cancel", r -> cancel(r, kind));
            s.route(port, "order_detail", r -> detail(r, kind));
            s.route(port, "line_dkt_join", r -> join(r, kind));
            s.route(port, "mydz", r -> mine(r, kind));
        }
        s.route(399, "linedetail_dkt", CustomBusRoutes::busStops);
        s.route(399, "linedetail_ykt", CustomBusRoutes::busDetail);
        s.route(399, "orderlinelist", CustomBusRoutes::calendar);
        s.route(399, "order_insert", CustomBusRoutes::busOrder);
        s.route(399, "userdemand_insert", CustomBusRoutes::busProposal);
        s.route(398, "linedetail_dkt", CustomBusRoutes::schoolStops);
        s.route(398, "linedetail_ykt", CustomBusRoutes::schoolDetail);
        s.route(398, "order_insert", CustomBusRoutes::schoolOrder);
        s.route(398, "userdemand_insert", CustomBusRoutes::schoolProposal);
        s.route(398, "schoollist", CustomBusRoutes::schools);
        s.route(3000, "DataSearchLocal", r -> search(r, "dzgj"));
        s.route(3000, "DataSearchLocalXC", r -> search(r, "dzxc"));
    }

    // ---- lines, stations, runs ----

    private static Map<String, Object> line(Store st, String kind, String lineid) {
        Map<String, Object> l = st.find("bus_lines", "lineid", lineid.trim());
        return l != null && Store.s(l, "kind").equals(kind) ? l : null;
    }

    private static List<Map<String, Object>> sites(Store st, Map<String, Object> line, String onoff) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : st.where("bus_sites", "lineid", Store.s(line, "lineid"))) {
            if (onoff == null || Store.s(x, "onoff").equals(onoff)) out.add(x);
        }
        out.sort(Comparator.comparingInt(x -> BusKit.integer(Store.s(x, "seq"), 0)));
        return out;
    }

    private static List<Map<String, Object>> runs(Store st, Map<String, Object> line) {
        List<Map<String, Object>> out = st.where("bus_runs", "lineid", Store.s(line, "lineid"));
        out.sort(Comparator.comparing(x -> Store.s(x, "Deptime")));
        return out;
    }

    private static Map<String, Object> school(Store st, Map<String, Object> line) {
        Map<String, Object> sc = st.find("bus_schools", "school_id", Store.s(line, "school_id"));
        return sc == null ? Reply.obj() : sc;
    }

    /** The departure time shown for a line: its first run, or the time asked for when proposed. */
    private static String firstTime(Store st, Map<String, Object> line) {
        List<Map<String, Object>> rs = runs(st, line);
        return rs.isEmpty() ? Store.s(line, "deptime") : Store.s(rs.get(0), "Deptime");
    }

    /** Sign-ups: those counted in the seed, the proposer and every user who joined. */
    private static int signups(Store st, Map<String, Object> line) {
        return BusKit.integer(Store.s(line, "signups"), 0) + (Store.s(line, "creator").isEmpty() ? 0 : 1)
                + st.where("bus_joins", "lineid", Store.s(line, "lineid")).size();
    }

    private static boolean opened(Map<String, Object> line) {
        return Store.s(line, "linestate").equals("4");
    }

    private static boolean pending(Map<String, Object> line) {
        String s = Store.s(line, "linestate");
        return s.equals("1") || s.equals("2");
    }

    private static boolean bookable(Map<String, Object> line) {
        String s = Store.s(line, "linestate");
        return s.equals("4") || s.equals("2");
    }

    private static String firstName(List<Map<String, Object>> l) {
        return l.isEmpty() ? "" : Store.s(l.get(0), "site_name");
    }

    private static String lastName(List<Map<String, Object>> l) {
        return l.isEmpty() ? "" : Store.s(l.get(l.size() - 1), "site_name");
    }

    private static Map<String, Object> stop(Map<String, Object> x) {
        return Reply.obj("site_name", Store.s(x, "site_name"), "runtime", Store.s(x, "runtime"),
                "latitude", Store.s(x, "latitude"), "longitude", Store.s(x, "longitude"), "site_id", Store.s(x, "site_id"));
    }

    /** The school as the last stop of a school line. */
    private static Map<String, Object> schoolStop(Store st, Map<String, Object> line) {
        Map<String, Object> sc = school(st, line);
        return Reply.obj("site_name", Store.s(sc, "school_name"), "runtime", Store.s(line, "schoolruntime"),
                "latitude", Store.s(sc, "latitude"), "longitude", Store.s(sc, "longitude"), "site_id", Store.s(sc, "school_id"));
    }

    // ---- lists ----

    private static Reply lineList(Req r, String kind, boolean openedOnes) {
        String city = BusKit.city(r.p("cityID"));
        if (city.isEmpty()) return Reply.code("0002", "请选择城市", "Table", List.of());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : r.store.where("bus_lines", "kind", kind)) {
            if (!BusKit.sameCity(l, "cityID", city) || (openedOnes ? !opened(l) : !pending(l))) continue;
            List<Map<String, Object>> on = sites(r.store, l, "1");
            if (kind.equals("dzgj")) {
                rows.add(Reply.obj("qdzmc", firstName(on), "zdzmc", lastName(sites(r.store, l, "0")),
                        "price", Store.s(l, "price"), "lineid", Store.s(l, "lineid"), "linestate", Store.s(l, "linestate"),
                        "linename", Store.s(l, "linename"), "yzmseats", String.valueOf(signups(r.store, l))));
            } else {
                rows.add(Reply.obj("qdzmc", firstName(on), "school_name", Store.s(school(r.store, l), "school_name"),
                        "perprice", Store.s(l, "perprice"), "lineid", Store.s(l, "lineid"), "linename", Store.s(l, "linename"),
                        "school_id", Store.s(l, "school_id"), "linestate", Store.s(l, "linestate"),
                        "yzmseats", String.valueOf(signups(r.store, l))));
            }
        }
        if (rows.isEmpty()) {
            return Reply.code("0001", openedOnes ? "该城市暂无已开通线路" : "该城市暂无待开通线路", "Table", rows);
        }
        return Reply.code("0000", "成功", "Table", rows);
    }

    // ---- line details ----

    /** linedetail_dkt (399): every stop of the line, in order, under "startstations". */
    private static Reply busStops(Req r) {
        Map<String, Object> l = line(r.store, "dzgj", r.p("lineid"));
        if (l == null) return Reply.code("0001", "线路不存在", "startstations", List.of());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> x : sites(r.store, l, null)) rows.add(stop(x));
        return Reply.code("0000", "成功", "startstations", rows);
    }

    /** linedetail_ykt (399): boarding and alighting stops and the runs (L_id, Deptime HHmm). */
    private static Reply busDetail(Req r) {
        Map<String, Object> l = line(r.store, "dzgj", r.p("lineid"));
        if (l == null) {
            return Reply.code("0001", "线路不存在", "startstations", List.of(), "endstations", List.of(), "deptime", List.of());
        }
        List<Map<String, Object>> on = new ArrayList<>(), off = new ArrayList<>(), times = new ArrayList<>();
        for (Map<String, Object> x : sites(r.store, l, "1")) on.add(stop(x));
        for (Map<String, Object> x : sites(r.store, l, "0")) off.add(stop(x));
        if (bookable(l)) {
            for (Map<String, Object> x : runs(r.store, l)) {
                times.add(Reply.obj("L_id", Store.s(x, "L_id"), "Deptime", Store.s(x, "Deptime")));
            }
        }
        return Reply.code("0000", "成功", "linename", Store.s(l, "linename"), "price", Store.s(l, "price"),
                "startstations", on, "endstations", off, "deptime", times);
    }

    /** linedetail_dkt (398): the boarding stops and then the school, under "Table". */
    private static Reply schoolStops(Req r) {
        Map<String, Object> l = line(r.store, "dzxc", r.p("lineid"));
        if (l == null) return Reply.code("0001", "线路不存在", "Table", List.of());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> x : sites(r.store, l, "1")) rows.add(stop(x));
        rows.add(schoolStop(r.store, l));
        return Reply.code("0000", "成功", "Table", rows);
    }

    /** linedetail_ykt (398): "station" (boarding stops), "school" and "deptime" (with term and price). */
    private static Reply schoolDetail(Req r) {
        Map<String, Object> l = line(r.store, "dzxc", r.p("lineid"));
        if (l == null) return Reply.code("0001", "线路不存在", "station", List.of(), "school", List.of(), "deptime", List.of());
        List<Map<String, Object>> on = new ArrayList<>(), times = new ArrayList<>();
        for (Map<String, Object> x : sites(r.store, l, "1")) on.add(stop(x));
        String term = BusKit.term(LocalDate.now());
        if (bookable(l)) {
            for (Map<String, Object> x : runs(r.store, l)) {
                times.add(Reply.obj("L_id", Store.s(x, "L_id"), "Deptime", Store.s(x, "Deptime"),
                        "price", Store.s(x, "price"), "s_term", term));
            }
        }
        return Reply.code("0000", "成功", "station", on, "school", List.of(schoolStop(r.store, l)), "deptime", times);
    }

    // ---- order-fill calendar ----

    private static Map<String, Object> busRun(Store st, String lid) {
        Map<String, Object> run = st.find("bus_runs", "L_id", lid.trim());
        if (run == null) return null;
        Map<String, Object> l = line(st, "dzgj", Store.s(run, "lineid"));
        return l == null || !bookable(l) ? null : run;
    }

    /** Working days a run can be booked day by day: tomorrow through 28 days on (day numbers unique). */
    private static List<LocalDate> dailyDays(Store st, Map<String, Object> run) {
        List<LocalDate> out = new ArrayList<>();
        int seats = BusKit.integer(Store.s(run, "seats"), 0);
        for (int i = 1; i <= 28; i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            if (BusKit.workday(d) && booked(st, run, d, false) < seats) out.add(d);
        }
        return out;
    }

    /** The working days of next month, sold together as the monthly package. */
    private static List<LocalDate> monthDays() {
        List<LocalDate> out = new ArrayList<>();
        LocalDate first = LocalDate.now().withDayOfMonth(1).plusMonths(1);
        for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
            if (BusKit.workday(d)) out.add(d);
        }
        return out;
    }

    /** Seats of a run already sold for a day (return trips only when back is true). */
    private static int booked(Store st, Map<String, Object> run, LocalDate d, boolean back) {
        int n = 0;
        String day = d.format(BusKit.DAY);
        for (Map<String, Object> o : st.where("orders", "L_id", Store.s(run, "L_id"))) {
            if (!Store.s(o, "ordertype").equals(BUS) || BusKit.cancelled(o)) continue;
            if (back && !Store.s(o, "roundtrip").equals("1")) continue;
            Object dates = o.get("dates");
            if (dates instanceof List && ((List<?>) dates).contains(day)) n++;
        }
        return n;
    }

    private static Map<String, Object> dayRow(LocalDate d, String lid) {
        return Reply.obj("someday_y", String.valueOf(d.getYear()), "someday_m", String.valueOf(d.getMonthValue()),
                "someday_d", String.format("%02d", d.getDayOfMonth()), "L_id", lid);
    }

    /** orderlinelist: which options a run offers, its bookable days and its prices. */
    private static Reply calendar(Req r) {
        Map<String, Object> run = busRun(r.store, r.p("l_id"));
        if (run == null) return Reply.code("0001", "班次不存在");
        Map<String, Object> l = line(r.store, "dzgj", Store.s(run, "lineid"));
        String lid = Store.s(run, "L_id");
        boolean daily = Store.s(run, "daily").equals("1"), monthly = Store.s(run, "monthly").equals("1");
        boolean ret = BusKit.time(Store.s(run, "return_time")) != null;
        List<Map<String, Object>> days = new ArrayList<>(), next = new ArrayList<>();
        if (daily) for (LocalDate d : dailyDays(r.store, run)) days.add(dayRow(d, lid));
        if (monthly) for (LocalDate d : monthDays()) next.add(dayRow(d, lid));
        Map<String, Object> info = Reply.obj("Deptime", Store.s(run, "Deptime"),
                "Dprice", Store.s(l, "price"), "DSprice", Store.s(l, "DSprice"),
                "Bprice", Store.s(l, "Bprice"), "BSprice", Store.s(l, "BSprice"),
                "return_time", ret ? Store.s(run, "return_time") : "", "return_timenext", ret ? Store.s(run, "return_time") : "");
        return Reply.code("0000", "成功", "monthly", monthly ? "1" : "0", "daily", daily ? "1" : "0",
                "monthly_isret", monthly && ret ? "1" : "0", "daily_isret", daily && ret ? "1" : "0",
                "somedate", days, "somedatenext", next, "lineinformation", List.of(info));
    }

    // ---- orders ----

    private static Map<String, Object> site(List<Map<String, Object>> l, String id) {
        for (Map<String, Object> x : l) if (Store.s(x, "site_id").equals(id.trim())) return x;
        return null;
    }

    private static boolean hasUnpaid(Store st, String type, String lid, String username) {
        for (Map<String, Object> o : st.where("orders", "L_id", lid)) {
            if (Store.s(o, "ordertype").equals(type) && Store.s(o, "username").equals(username)
                    && Store.s(o, "fg").equals(BusKit.UNPAID)) return true;
        }
        return false;
    }

    private static Reply refuse(String code) {
        return Reply.json(Reply.obj("returnvalue", code));
    }

    /**
     * order_insert (399): returnvalue 0 with zje, ddh, paytype; 9001 an unpaid order on this run,
     * 9005 a day is full, 9007 the return trip is full; 9002 unknown user, 9003 the run or option
     * can't be booked, 9004 wrong stops, 9006 wrong days, 9009 the coupon or card can't be used.
     */
    private static Reply busOrder(Req r) {
        String user = r.p("username").trim();
        if (BusKit.user(r.store, user) == null) return refuse("9002");
        Map<String, Object> run = busRun(r.store, r.p("L_id1"));
        if (run == null) return refuse("9003");
        Map<String, Object> l = line(r.store, "dzgj", Store.s(run, "lineid"));
        Map<String, Object> on = site(sites(r.store, l, "1"), r.p("vsid1"));
        Map<String, Object> off = site(sites(r.store, l, "0"), r.p("vsid2"));
        if (on == null || off == null) return refuse("9004");
        boolean monthly = r.p("monthly").equals("1");
        boolean round = r.p("roundtrip").equals("1");
        if (!monthly && !r.p("monthly").equals("0")) return refuse("9003");
        if (round && BusKit.time(Store.s(run, "return_time")) == null) return refuse("9003");
        List<LocalDate> dates = new ArrayList<>();
        if (monthly) {
            if (!Store.s(run, "monthly").equals("1")) return refuse("9003");
            dates.addAll(monthDays());
        } else {
            if (!Store.s(run, "daily").equals("1")) return refuse("9003");
            String ds = r.p("daystr").trim();
            if (ds.isEmpty() || ds.length() % 2 != 0 || !ds.matches("\\d+")) return refuse("9006");
            List<LocalDate> open = new ArrayList<>();
            for (int i = 1; i <= 28; i++) {
                LocalDate d = LocalDate.now().plusDays(i);
                if (BusKit.workday(d)) open.add(d);
            }
            for (int i = 0; i < ds.length(); i += 2) {
                int day = Integer.parseInt(ds.substring(i, i + 2));
                LocalDate hit = null;
                for (LocalDate d : open) if (d.getDayOfMonth() == day) hit = d;
                if (hit == null || dates.contains(hit)) return refuse("9006");
                dates.add(hit);
            }
            Collections.sort(dates);
        }
        if (hasUnpaid(r.store, BUS, Store.s(run, "L_id"), user)) return refuse("9001");
        int seats = BusKit.integer(Store.s(run, "seats"), 0), back = BusKit.integer(Store.s(run, "return_seats"), 0);
        for (LocalDate d : dates) {
            if (booked(r.store, run, d, false) >= seats) return refuse("9005");
            if (round && booked(r.store, run, d, true) >= back) return refuse("9007");
        }
        double one = BusKit.num(Store.s(l, monthly ? "Bprice" : "price"));
        double two = BusKit.num(Store.s(l, monthly ? "BSprice" : "DSprice"));
        int n = monthly ? 1 : dates.size();
        Double pay = discounted(r, user, "01", n * (round ? two : one));
        if (pay == null) return refuse("9009");
        String total = BusKit.money(pay);
        String original = BusKit.money(n * (round ? 2 * one : one));
        List<String> dayList = new ArrayList<>();
        for (LocalDate d : dates) dayList.add(d.format(BusKit.DAY));
        String dep = BusKit.clock(Store.s(run, "Deptime"), 0);

        Map<String, Object> o = BusKit.newOrder(r.store, "71", BUS, user);
        useCoupon(r, o);
        o.put("startname", Store.s(on, "site_name"));
        o.put("endname", Store.s(off, "site_name"));
        o.put("cc", Store.s(l, "lineid"));
        o.put("fcsj", dayList.get(0) + " " + BusKit.clock(Store.s(run, "Deptime"), BusKit.integer(Store.s(on, "runtime"), 0)));
        o.put("pricetotal", total);
        o.put("lineid", Store.s(l, "lineid"));
        o.put("L_id", Store.s(run, "L_id"));
        o.put("cityID", Store.s(l, "cityID"));
        o.put("Deptime", dep);
        o.put("Deptime2", round ? BusKit.clock(Store.s(run, "return_time"), 0) : "");
        o.put("v_sid1", Store.s(on, "site_name"));
        o.put("v_sid2", Store.s(off, "site_name"));
        o.put("vsid1", Store.s(on, "site_id"));
        o.put("vsid2", Store.s(off, "site_id"));
        o.put("dayscount", String.valueOf(dates.size()));
        o.put("runtime", String.valueOf(BusKit.integer(Store.s(off, "runtime"), 0) - BusKit.integer(Store.s(on, "runtime"), 0)));
        o.put("originaltotal", original);
        o.put("Pricetotal", total);
        o.put("daystr", String.join(",", dayList));
        o.put("dates", dayList);
        o.put("monthly", monthly ? "1" : "0");
        o.put("roundtrip", round ? "1" : "0");
        return Reply.json(Reply.obj("returnvalue", "0", "zje", total, "ddh", Store.s(o, "orderid"), "paytype", BusKit.PAYTYPE));
    }

    /** The student the order is for: the student rows kept by the account handlers. */
    private static Map<String, Object> student(Store st, String sid) {
        return sid.trim().isEmpty() ? null : st.find("students", "s_id", sid.trim());
    }

    /**
     * order_insert (398): a term on a school run; returnvalue 0 with zje (term price less the
     * student's balance), ddh, paytype; 9001 an unpaid order on this run, 9005 the run is full;
     * 9002 unknown user, 9003 the run can't be booked, 9004 wrong stop or school, 9008 no student,
     * 9009 the coupon or card can't be used.
     */
    private static Reply schoolOrder(Req r) {
        String user = r.p("username").trim();
        if (BusKit.user(r.store, user) == null) return refuse("9002");
        Map<String, Object> run = r.store.find("bus_runs", "L_id", r.p("L_id").trim());
        Map<String, Object> l = run == null ? null : line(r.store, "dzxc", Store.s(run, "lineid"));
        if (l == null || !bookable(l)) return refuse("9003");
        Map<String, Object> on = site(sites(r.store, l, "1"), r.p("vsid"));
        if (on == null || !r.p("school_id").trim().equals(Store.s(l, "school_id"))) return refuse("9004");
        Map<String, Object> stu = student(r.store, r.p("s_id"));
        if (stu == null) return refuse("9008");
        if (hasUnpaid(r.store, SCHOOL, Store.s(run, "L_id"), user)) return refuse("9001");
        int sold = 0;
        for (Map<String, Object> o : r.store.where("orders", "L_id", Store.s(run, "L_id"))) {
            if (Store.s(o, "ordertype").equals(SCHOOL) && !BusKit.cancelled(o)) sold++;
        }
        if (sold >= BusKit.integer(Store.s(run, "seats"), 0)) return refuse("9005");
        double price = BusKit.num(Store.s(run, "price"));
        Double balance = BusKit.num(Store.s(stu, "balance"));
        Double pay = discounted(r, user, "02", Math.max(0, price - (balance == null ? 0 : balance)));
        if (pay == null) return refuse("9009");
        String total = BusKit.money(pay);
        Map<String, Object> sc = school(r.store, l);
        String term = BusKit.term(LocalDate.now());
        String dep = BusKit.clock(Store.s(run, "Deptime"), 0);

        Map<String, Object> o = BusKit.newOrder(r.store, "72", SCHOOL, user);
        useCoupon(r, o);
        o.put("startname", Store.s(on, "site_name"));
        o.put("endname", Store.s(sc, "school_name"));
        o.put("cc", Store.s(l, "lineid"));
        o.put("fcsj", term + " " + BusKit.clock(Store.s(run, "Deptime"), BusKit.integer(Store.s(on, "runtime"), 0)));
        o.put("pricetotal", total);
        o.put("lineid", Store.s(l, "lineid"));
        o.put("L_id", Store.s(run, "L_id"));
        o.put("cityID", Store.s(l, "cityID"));
        o.put("Deptime", dep);
        o.put("site_name", Store.s(on, "site_name"));
        o.put("school_name", Store.s(sc, "school_name"));
        o.put("school_id", Store.s(sc, "school_id"));
        o.put("vsid", Store.s(on, "site_id"));
        o.put("s_id", Store.s(stu, "s_id"));
        o.put("s_name", Store.s(stu, "s_name"));
        o.put("s_term", term);
        o.put("runtime", String.valueOf(BusKit.integer(Store.s(l, "schoolruntime"), 0) - BusKit.integer(Store.s(on, "runtime"), 0)));
        o.put("originaltotal", BusKit.money(price));
        o.put("Pricetotal", total);
        return Reply.json(Reply.obj("returnvalue", "0", "zje", total, "ddh", Store.s(o, "orderid"), "paytype", BusKit.PAYTYPE));
    }

    /**
     * An amount less the coupon (discountID, an amount below it) or times the discount card
     * (cardID, a rate) sent with an order of this service; null when what was sent is not the
     * user's to use. Nothing or "empty" sent means none.
     */
    private static Double discounted(Req r, String user, String serviceType, double amount) {
        String c = r.p("discountID").trim(), k = r.p("cardID").trim();
        if (!c.isEmpty() && !c.equals("empty")) {
            Map<String, Object> row = r.store.find("coupons", "discountID", c);
            Double off = row == null ? null : BusKit.num(Store.s(row, "discount"));
            if (off == null || off >= amount || !Store.s(row, "username").equals(user)
                    || !Store.s(row, "ServiceTypeID").equals(serviceType) || !TicketRoutes.couponState(row).equals("未使用")) return null;
            amount -= off;
        }
        if (!k.isEmpty() && !k.equals("empty")) {
            Map<String, Object> row = r.store.find("cards", "discountcardno", k);
            Double rate = row == null ? null : BusKit.num(Store.s(row, "discountParameter"));
            if (rate == null || !Store.s(row, "username").equals(user)
                    || !List.of(Store.s(row, "ServiceTypeIDs").split(",")).contains(serviceType)) return null;
            amount *= rate;
        }
        return amount;
    }

    /** Marks the coupon sent with an order as used by it. */
    private static void useCoupon(Req r, Map<String, Object> order) {
        Map<String, Object> row = r.store.find("coupons", "discountID", r.p("discountID").trim());
        if (row != null) {
            row.put("fg", "已使用");
            row.put("orderid", Store.s(order, "orderid"));
        }
    }

    private static String typeOf(String kind) {
        return kind.equals("dzgj") ? BUS : SCHOOL;
    }

    /** order_cancel: returnvalue 0 cancelled, 1 no such order of this user, 2 not an unpaid order. */
    private static Reply cancel(Req r, String kind) {
        Map<String, Object> o = BusKit.order(r.store, typeOf(kind), "orderid", r.p("orderid").trim(), r.p("username").trim());
        if (o == null) return Reply.json(Reply.obj("returnvalue", "1", "Msg", "订单不存在"));
        if (!Store.s(o, "fg").equals(BusKit.UNPAID)) return Reply.json(Reply.obj("returnvalue", "2", "Msg", "该订单不能取消"));
        o.put("fg", BusKit.CANCELLED);
        return Reply.json(Reply.obj("returnvalue", "0", "Msg", "订单已取消"));
    }

    /** order_detail: the order (by its outside order id) under "orderdetail", and its paytype. */
    private static Reply detail(Req r, String kind) {
        String type = typeOf(kind);
        Map<String, Object> o = BusKit.order(r.store, type, "outsideorderid", r.p("orderid").trim(), r.p("username").trim());
        if (o == null) return Reply.code("0001", "订单不存在", "orderdetail", List.of(), "paytype", "");
        Map<String, Object> row = kind.equals("dzgj")
                ? pick(o, "lineid", "Deptime", "Deptime2", "v_sid1", "v_sid2", "dayscount", "runtime", "originaltotal",
                        "Pricetotal", "daystr")
                : pick(o, "lineid", "Deptime", "site_name", "school_name", "runtime", "originaltotal", "Pricetotal");
        Map<String, Object> out = Reply.obj("Ordertype", type, "orderid", Store.s(o, "orderid"), "fg", Store.s(o, "fg"));
        out.putAll(row);
        return Reply.code("0000", "成功", "paytype", Store.s(o, "paytype"), "orderdetail", List.of(out));
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = Reply.obj();
        for (String k : keys) m.put(k, Store.s(row, k));
        return m;
    }

    // ---- sign-ups and proposals ----

    /** line_dkt_join: Table 0 signed up, 1 already signed up, 2 no such line, 3 not pending, 9 unknown user. */
    private static Reply join(Req r, String kind) {
        String user = r.p("username").trim();
        if (BusKit.user(r.store, user) == null) return Reply.code("0002", "用户不存在", "Table", "9");
        Map<String, Object> l = line(r.store, kind, r.p("lineid"));
        if (l == null) return Reply.code("0001", "线路不存在", "Table", "2");
        if (!pending(l)) return Reply.code("0001", "该线路不在报名中", "Table", "3");
        if (Store.s(l, "creator").equals(user)) return Reply.code("0001", "您已报过名", "Table", "1");
        for (Map<String, Object> j : r.store.where("bus_joins", "lineid", Store.s(l, "lineid"))) {
            if (Store.s(j, "username").equals(user)) return Reply.code("0001", "您已报过名", "Table", "1");
        }
        r.store.t("bus_joins").add(Reply.obj("lineid", Store.s(l, "lineid"), "username", user,
                "telephone", r.p("telephone"), "cityID", Store.s(l, "cityID"), "jointime", LocalDate.now().format(BusKit.DAY)));
        return Reply.code("0000", "报名成功", "Table", "0", "yzmseats", String.valueOf(signups(r.store, l)));
    }

    /** Whether a line has a boarding stop near the start and (bus) an alighting stop near the end. */
    private static boolean near(Store st, Map<String, Object> l, double qlat, double qlng, Double zlat, Double zlng) {
        boolean start = false, end = zlat == null;
        for (Map<String, Object> x : sites(st, l, "1")) start |= BusKit.metres(qlat, qlng, x) <= SAME_LINE;
        if (zlat != null) for (Map<String, Object> x : sites(st, l, "0")) end |= BusKit.metres(zlat, zlng, x) <= SAME_LINE;
        return start && end;
    }

    private static Map<String, Object> newLine(Store st, String kind, String city, String user, String name, String time) {
        Map<String, Object> l = Reply.obj("lineid", (kind.equals("dzgj") ? "DZ" : "XC") + st.nextId(), "kind", kind,
                "cityID", city, "linename", name, "linestate", "1", "signups", "0", "creator", user, "deptime", time);
        st.t("bus_lines").add(l);
        return l;
    }

    private static void addSite(Store st, Map<String, Object> l, int seq, String name, double lat, double lng, int runtime, String onoff) {
        st.t("bus_sites").add(Reply.obj("site_id", "S" + st.nextId(), "lineid", Store.s(l, "lineid"), "seq", String.valueOf(seq),
                "site_name", name, "latitude", String.valueOf(lat), "longitude", String.valueOf(lng),
                "runtime", String.valueOf(runtime), "onoff", onoff));
    }

    /** userdemand_insert (399): Table 0 the line is proposed, 8 such a line exists, 9 bad request. */
    private static Reply busProposal(Req r) {
        String user = r.p("telephone").trim().isEmpty() ? r.p("logid").trim() : r.p("telephone").trim();
        Double qlat = BusKit.num(r.p("qlatitude")), qlng = BusKit.num(r.p("qlongitude"));
        Double zlat = BusKit.num(r.p("zlatitude")), zlng = BusKit.num(r.p("zlongitude"));
        String city = BusKit.city(r.p("cityID")), time = r.p("getontime").trim();
        if (BusKit.user(r.store, user) == null || qlat == null || qlng == null || zlat == null || zlng == null
                || city.isEmpty() || BusKit.time(time) == null || r.p("qdzmc").trim().isEmpty() || r.p("zdzmc").trim().isEmpty()) {
            return Reply.code("0002", "请完善需求信息", "Table", "9");
        }
        for (Map<String, Object> l : r.store.where("bus_lines", "kind", "dzgj")) {
            if (BusKit.sameCity(l, "cityID", city) && near(r.store, l, qlat, qlng, zlat, zlng)) {
                return Reply.code("0001", "已有线路，可直接报名", "Table", "8", "lineid", Store.s(l, "lineid"));
            }
        }
        double m = BusKit.metres(qlat, qlng, zlat, zlng);
        String start = r.p("qdzmc").trim(), end = r.p("zdzmc").trim();
        Map<String, Object> l = newLine(r.store, "dzgj", city, user, start + "—" + end, time);
        l.put("price", String.valueOf((long) Math.ceil(0.0009 * m)));
        l.put("mile", String.valueOf(Math.round(m)));
        l.put("note", r.p("note"));
        addSite(r.store, l, 1, start, qlat, qlng, 0, "1");
        addSite(r.store, l, 2, end, zlat, zlng, (int) Math.max(10, Math.round(m / 1000 * 2)), "0");
        return Reply.code("0000", "成功", "Table", "0", "lineid", Store.s(l, "lineid"));
    }

    /** userdemand_insert (398): Table 0 proposed, 1 this user proposed it already, 8 such a line exists, 9 bad request. */
    private static Reply schoolProposal(Req r) {
        String user = r.p("username").trim().isEmpty() ? r.p("telephone").trim() : r.p("username").trim();
        Double qlat = BusKit.num(r.p("qlatitude")), qlng = BusKit.num(r.p("qlongitude"));
        String city = BusKit.city(r.p("cityID")), time = r.p("getontime").trim();
        Map<String, Object> sc = r.store.find("bus_schools", "school_id", r.p("schoolid").trim());
        if (BusKit.user(r.store, user) == null || qlat == null || qlng == null || sc == null || city.isEmpty()
                || BusKit.time(time) == null || r.p("qdzmc").trim().isEmpty()) {
            return Reply.code("0002", "请完善需求信息", "Table", "9");
        }
        for (Map<String, Object> l : r.store.where("bus_lines", "school_id", Store.s(sc, "school_id"))) {
            if (!Store.s(l, "kind").equals("dzxc") || !near(r.store, l, qlat, qlng, null, null)) continue;
            if (Store.s(l, "creator").equals(user)) return Reply.code("0001", "您已发起过这条线路", "Table", "1");
            return Reply.code("0001", "线路已存在", "Table", "8", "lineid", Store.s(l, "lineid"));
        }
        String start = r.p("qdzmc").trim();
        double m = BusKit.metres(qlat, qlng, sc);
        Map<String, Object> l = newLine(r.store, "dzxc", city, user, start + "—" + Store.s(sc, "school_name"), time);
        l.put("school_id", Store.s(sc, "school_id"));
        l.put("perprice", "20");
        l.put("schoolruntime", String.valueOf(Math.max(10, Math.round(m / 1000 * 2))));
        l.put("note", r.p("note"));
        addSite(r.store, l, 1, start, qlat, qlng, 0, "1");
        return Reply.code("0000", "成功", "Table", "0", "lineid", Store.s(l, "lineid"));
    }

    /** mydz: the user's proposed (我的发起) and joined (已报名) lines of the city, under "mydz". */
    private static Reply mine(Req r, String kind) {
        String user = r.p("username").trim(), city = BusKit.city(r.p("cityID"));
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> mineLines = new ArrayList<>(), joined = new ArrayList<>();
        for (Map<String, Object> l : r.store.where("bus_lines", "kind", kind)) {
            if (!user.isEmpty() && Store.s(l, "creator").equals(user)) mineLines.add(l);
        }
        for (Map<String, Object> j : r.store.where("bus_joins", "username", user)) {
            Map<String, Object> l = user.isEmpty() ? null : line(r.store, kind, Store.s(j, "lineid"));
            if (l != null && !mineLines.contains(l)) joined.add(l);
        }
        for (int pass = 0; pass < 2; pass++) {
            for (Map<String, Object> l : pass == 0 ? mineLines : joined) {
                if (!city.isEmpty() && !BusKit.sameCity(l, "cityID", city)) continue;
                String type = pass == 0 ? "我的发起" : "已报名";
                String time = BusKit.clock(firstTime(r.store, l), 0);
                List<Map<String, Object>> on = sites(r.store, l, "1");
                if (kind.equals("dzgj")) {
                    rows.add(Reply.obj("r_type", type, "qdzmc", firstName(on), "zdzmc", lastName(sites(r.store, l, "0")),
                            "deptime", time, "price", Store.s(l, "price"), "lineid", Store.s(l, "lineid"),
                            "linestate", Store.s(l, "linestate"), "cityID", Store.s(l, "cityID")));
                } else {
                    rows.add(Reply.obj("r_type", type, "qdzmc", firstName(on), "school_name", Store.s(school(r.store, l), "school_name"),
                            "deptime", time, "perprice", Store.s(l, "perprice"), "lineid", Store.s(l, "lineid"),
                            "linestate", Store.s(l, "linestate"), "school_id", Store.s(l, "school_id"), "cityID", Store.s(l, "cityID")));
                }
            }
        }
        return Reply.code(rows.isEmpty() ? "0001" : "0000", rows.isEmpty() ? "暂无您的定制信息" : "成功", "mydz", rows);
    }

    /** schoollist: the city's schools whose name contains the typed text. */
    private static Reply schools(Req r) {
        String city = BusKit.city(r.p("cityID")), text = r.p("schoolname").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> sc : r.store.t("bus_schools")) {
            if (BusKit.sameCity(sc, "cityID", city) && Store.s(sc, "school_name").contains(text)) {
                rows.add(pick(sc, "school_id", "school_name", "school_type", "longitude", "latitude"));
            }
        }
        if (rows.isEmpty()) return Reply.code("0001", "未找到相关学校", "Table", rows);
        return Reply.code("0000", "成功", "Table", rows);
    }

    // ---- search ----

    /**
     * DataSearchLocal / DataSearchLocalXC: lines of the city with a boarding stop within 3 km of
     * the origin and an alighting stop (school lines: the school) within 3 km of the destination,
     * nearest stops first, as the 22 RouteDetailModel keys.
     */
    private static Reply search(Req r, String kind) {
        Double olat = BusKit.num(r.p("originLatitude")), olng = BusKit.num(r.p("originLongitude"));
        Double dlat = BusKit.num(r.p("destinationLatitude")), dlng = BusKit.num(r.p("destinationLongitude"));
        String city = BusKit.city(r.p("cityID"));
        if (olat == null || olng == null || dlat == null || dlng == null) {
            return Reply.code("0002", kind.equals("dzgj") ? "请选择起点和终点" : "请选择起点和学校", "Table", List.of());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Double> order = new ArrayList<>();
        for (Map<String, Object> l : r.store.where("bus_lines", "kind", kind)) {
            if (!BusKit.sameCity(l, "cityID", city) || !(opened(l) || pending(l))) continue;
            Map<String, Object> on = nearest(sites(r.store, l, "1"), olat, olng);
            Map<String, Object> off = kind.equals("dzgj") ? nearest(sites(r.store, l, "0"), dlat, dlng) : schoolStop(r.store, l);
            if (on == null || off == null) continue;
            double d1 = BusKit.metres(olat, olng, on), d2 = BusKit.metres(dlat, dlng, off);
            if (d1 > RADIUS || d2 > RADIUS) continue;
            String first = firstTime(r.store, l);
            int t1 = BusKit.integer(Store.s(on, "runtime"), 0), t2 = BusKit.integer(Store.s(off, "runtime"), 0);
            Map<String, Object> row = Reply.obj(
                    "originname", r.p("originkeywords"), "origindistance", String.valueOf(Math.round(d1)), "originxy", BusKit.xy(olat, olng),
                    "startname", Store.s(on, "site_name"), "startxy", BusKit.xy(on), "starttime", BusKit.clock(first, t1),
                    "endname", Store.s(off, "site_name"), "endxy", BusKit.xy(off), "endtime", BusKit.clock(first, t2),
                    "destinationname", r.p("destinationkeywords"), "destinationdistance", String.valueOf(Math.round(d2)),
                    "destinationxy", BusKit.xy(dlat, dlng),
                    "lineid", Store.s(l, "lineid"), "linestate", Store.s(l, "linestate"),
                    "qdzbm", Store.s(on, "site_id"), "zdzbm", Store.s(off, "site_id"),
                    "qdzmc", Store.s(on, "site_name"), "zdzmc", Store.s(off, "site_name"),
                    "linename", Store.s(l, "linename"), "price", Store.s(l, kind.equals("dzgj") ? "price" : "perprice"),
                    "dcyxsj", String.valueOf(t2 - t1), "yzmseats", String.valueOf(signups(r.store, l)));
            int at = 0;
            while (at < order.size() && order.get(at) <= d1 + d2) at++;
            order.add(at, d1 + d2);
            rows.add(at, row);
        }
        if (rows.isEmpty()) return Reply.code("0001", "暂无符合条件的线路，您可以发起定制", "Table", rows);
        return Reply.code("0000", "成功", "Table", rows);
    }

    private static Map<String, Object> nearest(List<Map<String, Object>> l, double lat, double lng) {
        Map<String, Object> best = null;
        for (Map<String, Object> x : l) {
            if (best == null || BusKit.metres(lat, lng, x) < BusKit.metres(lat, lng, best)) best = x;
        }
        return best;
    }
}
