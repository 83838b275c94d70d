/*
 * Stand-in backend (see StubServer): intercity car-sharing (城际约租, port 297), answered the way
 * CjkcActivity, CalendarActivity, CjkcPinLineActivity, CjkcBookActivity, CjkcOrderActivity,
 * CjkcZhenCheActivity and CjyzDdxqActivity read it, and the tour portal's order detail and
 * cancel (port 296) as LvDdxqActivity reads them.
 *
 * Tables (seed.json): cj_stations (code, name, cityshortname), cj_lines (xlbh, kind P shared
 * ride | Z whole car, qdzbm, zdzbm, the Chinese keys the app reads, ysts = days on sale),
 * cj_runs (cc, xlbh, 时间 HH:mm, 座位数, 单价), cj_sites (site_id, xlbh, site_name, address,
 * lc = km from the line's start, runtime = minutes after departure, onoff 1 boarding / 0
 * alighting), cj_cartypes (xlbh, 编号, 车型, 车型编号, 座位数, 整车价, 里程). Orders of type
 * 城际约租车 and 旅游直通 are rows of "orders".
 */
package stubs.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CarShareRoutes {
    static final String CJYZ = "城际约租车";
    static final String TOUR = "旅游直通";

    private CarShareRoutes() {
    }

    static void register(StubServer s) {
        BusKit.materialize(s.store, "orders");
        s.route(297, "startcity", CarShareRoutes::startStations);
        s.route(297, "endcity", CarShareRoutes::endStations);
        s.route(297, "ccjh_rqxl", CarShareRoutes::dateRange);
        s.route(297, "ccjh_select_pj2", CarShareRoutes::lines);
        s.route(297, "ccjh_select", CarShareRoutes::runs);
        s.route(297, "linesite_select", CarShareRoutes::sites);
        s.route(297, "linesite_select_sj", CarShareRoutes::siteTimes);
        s.route(297, "order_kc_insert", CarShareRoutes::sharedOrder);
        s.route(297, "order_kc_insert_all", CarShareRoutes::wholeCarOrder);
        s.route(297, "order_detail", CarShareRoutes::detail);
        s.route(297, "order_kc_cancel", CarShareRoutes::cancel);
        s.route(296, "order_detail", CarShareRoutes::tourDetail);
        s.route(296, "OrderCancel", CarShareRoutes::tourCancel);
    }

    // ---- stations, lines, runs ----

    private static String stationName(Store st, String code) {
        Map<String, Object> x = st.find("cj_stations", "code", code);
        return x == null ? "" : Store.s(x, "name");
    }

    private static List<Map<String, Object>> linesOf(Store st, String city) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : st.t("cj_lines")) if (BusKit.sameCity(l, "cityshortname", city)) out.add(l);
        return out;
    }

    private static List<Map<String, Object>> between(Store st, String qdzbm, String zdzbm) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : st.where("cj_lines", "qdzbm", qdzbm.trim())) {
            if (Store.s(l, "zdzbm").equals(zdzbm.trim())) out.add(l);
        }
        return out;
    }

    private static List<Map<String, Object>> runsOf(Store st, Map<String, Object> line) {
        List<Map<String, Object>> out = st.where("cj_runs", "xlbh", Store.s(line, "xlbh"));
        out.sort(Comparator.comparing(x -> Store.s(x, "时间")));
        return out;
    }

    private static boolean departed(Map<String, Object> run, LocalDate d) {
        LocalTime t = BusKit.time(Store.s(run, "时间"));
        return d.isBefore(LocalDate.now()) || (d.equals(LocalDate.now()) && (t == null || !t.isAfter(LocalTime.now())));
    }

    /** First day on sale: today while a shared run has still to leave (or for a whole car), else tomorrow. */
    private static LocalDate firstDay(Store st, Map<String, Object> line) {
        if (Store.s(line, "kind").equals("Z")) return LocalDate.now();
        for (Map<String, Object> run : runsOf(st, line)) if (!departed(run, LocalDate.now())) return LocalDate.now();
        return LocalDate.now().plusDays(1);
    }

    private static LocalDate lastDay(Map<String, Object> line) {
        return LocalDate.now().plusDays(Math.max(1, BusKit.integer(Store.s(line, "ysts"), 7)) - 1);
    }

    private static boolean onSale(Store st, Map<String, Object> line, LocalDate d) {
        return d != null && !d.isBefore(firstDay(st, line)) && !d.isAfter(lastDay(line));
    }

    /** Seats of a run sold for a day (paidOnly: those paid for). */
    private static int sold(Store st, Map<String, Object> run, LocalDate d, boolean paidOnly) {
        int n = 0;
        for (Map<String, Object> o : st.where("orders", "cc", Store.s(run, "cc"))) {
            if (!Store.s(o, "ordertype").equals(CJYZ) || BusKit.cancelled(o) || !Store.s(o, "rq").equals(d.format(BusKit.DAY))) continue;
            if (paidOnly && !BusKit.paid(o)) continue;
            n += BusKit.integer(Store.s(o, "amount"), 0);
        }
        return n;
    }

    private static Reply table(String key, List<Map<String, Object>> rows, String empty) {
        if (rows.isEmpty()) return Reply.code("0001", empty, key, rows);
        return Reply.code("0000", "成功", key, rows);
    }

    /** startcity: the stations of the city that lines start from (qdzbm, qdzmc). */
    private static Reply startStations(Req r) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, Object> l : linesOf(r.store, r.p("cityshortname"))) {
            String code = Store.s(l, "qdzbm");
            rows.putIfAbsent(code, Reply.obj("qdzbm", code, "qdzmc", stationName(r.store, code)));
        }
        return table("Table", new ArrayList<>(rows.values()), "当前城市暂未接入服务");
    }

    /** endcity: the stations reached from the chosen start (zdzbm, zdzmc). */
    private static Reply endStations(Req r) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, Object> l : linesOf(r.store, r.p("cityshortname"))) {
            if (!Store.s(l, "qdzbm").equals(r.p("qdzbm").trim())) continue;
            String code = Store.s(l, "zdzbm");
            rows.putIfAbsent(code, Reply.obj("zdzbm", code, "zdzmc", stationName(r.store, code)));
        }
        return table("Table", new ArrayList<>(rows.values()), "暂无到达站点");
    }

    /** ccjh_rqxl: the days on sale between two stations (Begindate, Enddate yyyyMMdd), or 7777 with Msg. */
    private static Reply dateRange(Req r) {
        List<Map<String, Object>> ls = between(r.store, r.p("qdzbm"), r.p("zdzbm"));
        if (ls.isEmpty()) return Reply.code("7777", "该线路暂未开通，敬请期待");
        LocalDate begin = null, end = null;
        for (Map<String, Object> l : ls) {
            LocalDate b = firstDay(r.store, l), e = lastDay(l);
            if (begin == null || b.isBefore(begin)) begin = b;
            if (end == null || e.isAfter(end)) end = e;
        }
        if (end.isBefore(begin)) return Reply.code("7777", "该线路暂无可预订班次");
        return Reply.code("0000", "成功", "Begindate", begin.format(BusKit.COMPACT), "Enddate", end.format(BusKit.COMPACT));
    }

    /** ccjh_select_pj2: lines between two stations on sale that day, shared (P) or whole-car (Z, one row per car type). */
    private static Reply lines(Req r) {
        String kind = r.p("Xfg").trim();
        LocalDate d = BusKit.date(r.p("rq"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : between(r.store, r.p("qdzbm"), r.p("zdzbm"))) {
            if (!Store.s(l, "kind").equals(kind) || !onSale(r.store, l, d)) continue;
            Map<String, Object> base = Reply.obj("线路编号", Store.s(l, "xlbh"), "线路名称", Store.s(l, "线路名称"),
                    "起点", stationName(r.store, Store.s(l, "qdzbm")), "终点", stationName(r.store, Store.s(l, "zdzbm")),
                    "途径", Store.s(l, "途径"), "运行时间", Store.s(l, "运行时间"));
            if (kind.equals("P")) {
                Map<String, Object> row = new LinkedHashMap<>(base);
                row.putAll(Reply.obj("单价", Store.s(l, "单价"), "车型", Store.s(l, "车型"), "车型编号", Store.s(l, "车型编号"),
                        "座位数", Store.s(l, "座位数")));
                rows.add(row);
            } else {
                for (Map<String, Object> c : r.store.where("cj_cartypes", "xlbh", Store.s(l, "xlbh"))) {
                    Map<String, Object> row = new LinkedHashMap<>(base);
                    row.putAll(Reply.obj("整车价", Store.s(c, "整车价"), "车型", Store.s(c, "车型"), "车型编号", Store.s(c, "车型编号"),
                            "座位数", Store.s(c, "座位数"), "编号", Store.s(c, "编号"), "里程", Store.s(c, "里程")));
                    rows.add(row);
                }
            }
        }
        return table("Table1", rows, "暂无线路");
    }

    /** ccjh_select: the runs of a shared line on a day, with seats, sold, paid and left. */
    private static Reply runs(Req r) {
        Map<String, Object> l = r.store.find("cj_lines", "xlbh", r.p("xlbh").trim());
        LocalDate d = BusKit.date(r.p("rq"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (l != null && Store.s(l, "kind").equals("P") && onSale(r.store, l, d)) {
            for (Map<String, Object> run : runsOf(r.store, l)) {
                if (departed(run, d)) continue;
                int seats = BusKit.integer(Store.s(run, "座位数"), 0), sold = sold(r.store, run, d, false);
                rows.add(Reply.obj("车次", Store.s(run, "cc"), "时间", Store.s(run, "时间"), "座位数", String.valueOf(seats),
                        "已订张数", String.valueOf(sold), "已付款张数", String.valueOf(sold(r.store, run, d, true)),
                        "余票", String.valueOf(Math.max(0, seats - sold)), "单价", Store.s(run, "单价")));
            }
        }
        return table("Table", rows, "暂无班次");
    }

    private static List<Map<String, Object>> sitesOf(Store st, String xlbh) {
        List<Map<String, Object>> out = st.where("cj_sites", "xlbh", xlbh);
        out.sort(Comparator.comparingInt(x -> BusKit.integer(Store.s(x, "lc"), 0)));
        return out;
    }

    /** linesite_select: the line's boarding (onoff 1) and alighting (onoff 0) sites. */
    private static Reply sites(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> x : sitesOf(r.store, r.p("xlbh").trim())) {
            rows.add(Reply.obj("site_id", Store.s(x, "site_id"), "site_name", Store.s(x, "site_name"), "address", Store.s(x, "address"),
                    "lc", Store.s(x, "lc"), "runtime", Store.s(x, "runtime"), "onoff", Store.s(x, "onoff")));
        }
        return table("Table", rows, "暂无站点");
    }

    /** linesite_select_sj: the sites of a run with the time the car reaches each (ddsj HH:mm). */
    private static Reply siteTimes(Req r) {
        Map<String, Object> run = r.store.find("cj_runs", "cc", r.p("cc").trim());
        List<Map<String, Object>> rows = new ArrayList<>();
        if (run != null) {
            for (Map<String, Object> x : sitesOf(r.store, Store.s(run, "xlbh"))) {
                rows.add(Reply.obj("site_id", Store.s(x, "site_id"), "site_name", Store.s(x, "site_name"), "address", Store.s(x, "address"),
                        "lc", Store.s(x, "lc"), "onoff", Store.s(x, "onoff"),
                        "ddsj", BusKit.clock(Store.s(run, "时间"), BusKit.integer(Store.s(x, "runtime"), 0))));
            }
        }
        return table("Table", rows, "暂无站点");
    }

    // ---- orders ----

    private static Map<String, Object> site(Store st, String xlbh, String id, String onoff) {
        for (Map<String, Object> x : st.where("cj_sites", "xlbh", xlbh)) {
            if (Store.s(x, "site_id").equals(id.trim()) && Store.s(x, "onoff").equals(onoff)) return x;
        }
        return null;
    }

    /** The checks both order kinds share; null when they pass, else the refusal. */
    private static Reply checkBuyer(Req r) {
        if (BusKit.user(r.store, r.p("username")) == null) return Reply.code("9002", "用户不存在，请重新登录");
        if (r.p("PassengerID").trim().isEmpty() || r.p("getticketname").trim().isEmpty()
                || r.p("getticketElectronicNo").trim().isEmpty()) {
            return Reply.code("9003", "请选择取票人");
        }
        return null;
    }

    private static Map<String, Object> newOrder(Req r, Map<String, Object> line, LocalDate d, String time, int amount, String total) {
        Map<String, Object> o = BusKit.newOrder(r.store, "73", CJYZ, r.p("username").trim());
        String from = stationName(r.store, Store.s(line, "qdzbm")), to = stationName(r.store, Store.s(line, "zdzbm"));
        o.put("startname", from);
        o.put("endname", to);
        o.put("fcsj", d.format(BusKit.DAY) + " " + time);
        o.put("pricetotal", total);
        o.put("xlbh", Store.s(line, "xlbh"));
        o.put("kind", Store.s(line, "kind"));
        o.put("rq", d.format(BusKit.DAY));
        o.put("pmsj", d.format(BusKit.DAY) + "T" + time + ":00");
        o.put("qdzmc", from);
        o.put("zdzmc", to);
        o.put("amount", String.valueOf(amount));
        o.put("originaltotal", total);
        o.put("Pricetotal", total);
        o.put("PassengerID", r.p("PassengerID").trim());
        o.put("getticketname", r.p("getticketname").trim());
        o.put("getticketElectronicNo", r.p("getticketElectronicNo").trim());
        o.put("specialservices", r.p("specialservices"));
        o.put("cityshortname", Store.s(line, "cityshortname"));
        return o;
    }

    private static Reply ordered(Map<String, Object> o) {
        return Reply.code("0000", "下单成功", "paytype", Store.s(o, "paytype"),
                "Table", List.of(Reply.obj("orderid", Store.s(o, "orderid"), "pricetotal", Store.s(o, "pricetotal"))));
    }

    /** order_kc_insert: a shared ride on a run; refuses more passengers than seats are left. */
    private static Reply sharedOrder(Req r) {
        Reply no = checkBuyer(r);
        if (no != null) return no;
        Map<String, Object> l = r.store.find("cj_lines", "xlbh", r.p("xlbh").trim());
        Map<String, Object> run = r.store.find("cj_runs", "cc", r.p("cc").trim());
        if (l == null || !Store.s(l, "kind").equals("P") || run == null || !Store.s(run, "xlbh").equals(Store.s(l, "xlbh"))) {
            return Reply.code("9004", "班次不存在");
        }
        LocalDate d = BusKit.date(r.p("rq"));
        if (!onSale(r.store, l, d) || departed(run, d)) return Reply.code("9006", "该日期的班次不可预订");
        Map<String, Object> on = site(r.store, Store.s(l, "xlbh"), r.p("sk_sid1"), "1");
        Map<String, Object> off = site(r.store, Store.s(l, "xlbh"), r.p("xk_sid2"), "0");
        if (on == null || off == null || BusKit.integer(Store.s(off, "lc"), 0) <= BusKit.integer(Store.s(on, "lc"), 0)) {
            return Reply.code("9004", "上下车站点有误");
        }
        int amount = BusKit.integer(r.p("amount"), 0);
        if (amount < 1) return Reply.code("9003", "请添加乘客人数");
        int left = BusKit.integer(Store.s(run, "座位数"), 0) - sold(r.store, run, d, false);
        if (amount > left) return Reply.code("9005", left <= 0 ? "该班次已售完" : "余票不足，仅剩" + left + "张");
        String total = BusKit.money(amount * BusKit.num(Store.s(run, "单价")));
        Map<String, Object> o = newOrder(r, l, d, Store.s(run, "时间"), amount, total);
        o.put("cc", Store.s(run, "cc"));
        o.put("sk_sid1", Store.s(on, "site_name"));
        o.put("xk_sid2", Store.s(off, "site_name"));
        o.put("sk_id", Store.s(on, "site_id"));
        o.put("xk_id", Store.s(off, "site_id"));
        o.put("lc", String.valueOf(BusKit.integer(Store.s(off, "lc"), 0) - BusKit.integer(Store.s(on, "lc"), 0)));
        o.put("runtime", String.valueOf(BusKit.integer(Store.s(off, "runtime"), 0) - BusKit.integer(Store.s(on, "runtime"), 0)));
        return ordered(o);
    }

    /** order_kc_insert_all: a whole car of one type (xid), rq = yyyy-MM-ddTHH:mm. */
    private static Reply wholeCarOrder(Req r) {
        Reply no = checkBuyer(r);
        if (no != null) return no;
        Map<String, Object> l = r.store.find("cj_lines", "xlbh", r.p("xlbh").trim());
        if (l == null || !Store.s(l, "kind").equals("Z")) return Reply.code("9004", "线路不存在");
        Map<String, Object> car = null;
        for (Map<String, Object> c : r.store.where("cj_cartypes", "xlbh", Store.s(l, "xlbh"))) {
            if (Store.s(c, "编号").equals(r.p("xid").trim())) car = c;
        }
        if (car == null) return Reply.code("9004", "车型不存在");
        String rq = r.p("rq").trim();
        int cut = rq.indexOf('T');
        LocalDate d = BusKit.date(cut < 0 ? rq : rq.substring(0, cut));
        LocalTime t = cut < 0 ? null : BusKit.time(rq.substring(cut + 1));
        if (t == null || !onSale(r.store, l, d) || !LocalDateTime.of(d, t).isAfter(LocalDateTime.now())) {
            return Reply.code("9006", "请选择有效的上客时间");
        }
        int amount = BusKit.integer(r.p("amount"), 0), seats = BusKit.integer(Store.s(car, "座位数"), 0);
        if (amount < 1) return Reply.code("9003", "请输入乘车人数");
        if (amount > seats) return Reply.code("9005", "人数超过限乘坐人数" + seats + "人");
        if (r.p("upaddress").trim().isEmpty() || r.p("goaddress").trim().isEmpty()) return Reply.code("9003", "请输入上下客地点");
        String total = BusKit.money(BusKit.num(Store.s(car, "整车价")));
        Map<String, Object> o = newOrder(r, l, d, t.toString(), amount, total);
        o.put("cc", Store.s(l, "xlbh"));
        o.put("sk_sid1", r.p("upaddress").trim());
        o.put("xk_sid2", r.p("goaddress").trim());
        o.put("xid", Store.s(car, "编号"));
        o.put("cartype", Store.s(car, "车型"));
        o.put("lc", Store.s(car, "里程"));
        o.put("runtime", Store.s(l, "运行时间"));
        return ordered(o);
    }

    /** order_detail (297): the order by its outside order id under "Table", and its paytype. */
    private static Reply detail(Req r) {
        Map<String, Object> o = BusKit.order(r.store, CJYZ, "outsideorderid", r.p("orderid").trim(), r.p("username").trim());
        if (o == null) return Reply.code("0001", "订单不存在", "Table", List.of(), "paytype", "");
        Map<String, Object> row = Reply.obj("Ordertype", CJYZ, "orderid", Store.s(o, "orderid"), "fg", Store.s(o, "fg"));
        for (String k : new String[] {"xlbh", "cc", "pmsj", "qdzmc", "zdzmc", "sk_sid1", "xk_sid2", "runtime", "amount",
                "originaltotal", "Pricetotal"}) {
            row.put(k, Store.s(o, k));
        }
        return Reply.code("0000", "成功", "paytype", Store.s(o, "paytype"), "Table", List.of(row));
    }

    /** order_kc_cancel: Code 0000 when an unpaid order of the user is cancelled. */
    private static Reply cancel(Req r) {
        Map<String, Object> o = BusKit.order(r.store, CJYZ, "orderid", r.p("orderid").trim(), r.p("username").trim());
        if (o == null) return Reply.code("0001", "订单不存在");
        if (!Store.s(o, "fg").equals(BusKit.UNPAID)) return Reply.code("0002", "该订单不能取消");
        o.put("fg", BusKit.CANCELLED);
        return Reply.code("0000", "取消成功");
    }

    // ---- tour portal (296) ----

    /** order_detail (296): the tour order by its outside order id under "orderdetail", and its paytype. */
    private static Reply tourDetail(Req r) {
        Map<String, Object> o = BusKit.order(r.store, TOUR, "outsideorderid", r.p("orderid").trim(), r.p("username").trim());
        if (o == null) return Reply.code("0001", "订单不存在", "orderdetail", List.of(), "paytype", "");
        Map<String, Object> row = Reply.obj("orderid", Store.s(o, "orderid"), "fg", Store.s(o, "fg"));
        for (String k : new String[] {"p_name", "orderdate", "contactName", "contactTel", "stationName"}) row.put(k, Store.s(o, k));
        for (String k : new String[] {"adultamount", "childamount", "elderamount"}) row.put(k, BusKit.integer(Store.s(o, k), 0));
        for (String k : new String[] {"originaltotal", "pricetotal", "verification"}) row.put(k, Store.s(o, k));
        return Reply.code("0000", "成功", "paytype", Store.s(o, "paytype"), "orderdetail", List.of(row));
    }

    /** OrderCancel (296): Code 0000 when an unpaid tour order of the user is cancelled; Msg either way. */
    private static Reply tourCancel(Req r) {
        Map<String, Object> o = BusKit.order(r.store, TOUR, "orderid", r.p("orderid").trim(), r.p("username").trim());
        if (o == null) return Reply.code("0001", "订单不存在");
        if (!Store.s(o, "fg").equals(BusKit.UNPAID)) return Reply.code("0002", "该订单不能取消");
        o.put("fg", BusKit.CANCELLED);
        return Reply.code("0000", "订单已取消");
    }
}
