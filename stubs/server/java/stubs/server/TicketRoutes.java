/*
 * Stand-in backend (see StubServer): handlers of one area: coach tickets on port 3000 (presale
 * days, schedules, insurance strategy, coupons and discount cards) and the shared orders table
 * (Orders GET lists every kind; GETASID/POST/CANCEL are the coach order's; REFUNDISVALID/REFUND
 * serve coach and tour orders). Written from their callers: TicketBookActivity,
 * CalendarActivity, TicketOrderActivity, TicketOrderYouhui, MineDiscountActivity,
 * MineOrderListActivity, TicketDdxqActivity, LvDdxqActivity, TuiPiaoActivity.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class TicketRoutes {
    static final String COACH = "长途车";
    static final String UNPAID = "未付款订单";
    static final String CANCELLED = "订单已取消";
    static final String REFUNDED = "已退票";
    private static final BigDecimal REFUND_FEE = new BigDecimal("0.10");

    private TicketRoutes() {
    }

    static void register(StubServer s) {
        for (Map<String, Object> o : s.store.t("orders")) {
            LocalDateTime dep = Rows.resolve(o, "_day", "_time");
            if (dep != null) {
                o.put("fcsj", dep.format(Rows.MINUTE));
                o.put("pmsj", dep.format(Rows.ISO));
                o.put("rq", dep.format(Rows.COMPACT));
            }
            LocalDateTime made = Rows.resolve(o, "_created", "_createdtime");
            if (made != null) o.put("createtime", made.format(Rows.STAMP));
        }
        for (Map<String, Object> c : s.store.t("coupons")) {
            LocalDateTime b = Rows.resolve(c, "_begin", "");
            LocalDateTime e = Rows.resolve(c, "_end", "");
            if (b != null && e != null) {
                c.put("begindate", b.format(Rows.DAY));
                c.put("enddate", e.format(Rows.DAY));
                c.put("usedate", b.format(Rows.DAY) + "至" + e.format(Rows.DAY));
            }
        }
        s.route(3000, "Preselldays", TicketRoutes::presell);
        s.route(3000, "LongDistanceScheduling", TicketRoutes::schedules);
        s.route(3000, "Insurancestrategy", TicketRoutes::insurance);
        s.route(3000, "DiscountsJoin", TicketRoutes::discounts);
        s.route(3000, "DiscountUserCenter", TicketRoutes::userCoupons);
        s.route(3000, "Orders", TicketRoutes::orders);
    }

    // ---- cities, stations, runs ----

    /** The city row a station belongs to, or null. */
    static Map<String, Object> cityOf(Store st, String stationCode) {
        for (Map<String, Object> c : st.t("cities")) {
            if (station(c, stationCode) != null) return c;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> station(Map<String, Object> city, String code) {
        Object l = city.get("stations");
        if (!(l instanceof List)) return null;
        for (Object o : (List<Object>) l) {
            if (code.equals(Store.s((Map<String, Object>) o, "skzbm"))) return (Map<String, Object>) o;
        }
        return null;
    }

    static String stationName(Store st, String code) {
        Map<String, Object> c = cityOf(st, code);
        return c == null ? "" : Store.s(station(c, code), "skzmc");
    }

    /** Days on sale from today (a date is on sale from today to today + preselldays). */
    private static boolean onSale(Map<String, Object> city, LocalDate d) {
        LocalDate today = Rows.today();
        return !d.isBefore(today) && !d.isAfter(today.plusDays(Long.parseLong(Store.s(city, "preselldays"))));
    }

    private static Reply presell(Req r) {
        Map<String, Object> c = r.store.find("cities", "cityname", r.p("cityID"));
        List<Map<String, Object>> rows = new ArrayList<>();
        if (c != null) rows.add(Rows.pick(c, "preselldays"));
        return Reply.json(Reply.obj("Code", "0000", "Msg", "", "Table", rows));
    }

    /** Orders still holding seats (not cancelled, not refunded). */
    private static boolean holdsSeats(Map<String, Object> o) {
        String fg = Store.s(o, "fg");
        return !fg.equals(CANCELLED) && !fg.equals(REFUNDED);
    }

    /** Seat numbers taken on a run's day. */
    private static TreeSet<Integer> takenSeats(Store st, String cc, String rq) {
        TreeSet<Integer> taken = new TreeSet<>();
        for (Map<String, Object> o : st.where("orders", "cc", cc)) {
            if (!COACH.equals(Store.s(o, "ordertype")) || !rq.equals(Store.s(o, "rq")) || !holdsSeats(o)) continue;
            for (String n : Store.s(o, "phstring").split(",")) {
                if (!n.trim().isEmpty()) taken.add(Integer.parseInt(n.trim()));
            }
        }
        return taken;
    }

    /** Runs from a start city to an end city (or end station name) on a day within the presale range. */
    private static Reply schedules(Req r) {
        LocalDate d = Rows.date(r.p("rq"));
        if (d == null) return Reply.code("1000", "请求参数非法");
        String from = r.p("cityID").trim();
        String to = r.p("zdzmc").trim();
        Map<String, Object> city = r.store.find("cities", "cityname", from);
        List<Map<String, Object>> rows = new ArrayList<>();
        if (city != null && onSale(city, d)) {
            List<Map<String, Object>> runs = new ArrayList<>(r.store.t("schedules"));
            runs.sort(Comparator.comparing(x -> Store.s(x, "time")));
            for (Map<String, Object> run : runs) {
                Map<String, Object> start = station(city, Store.s(run, "skzbm"));
                Map<String, Object> endCity = cityOf(r.store, Store.s(run, "zdzbm"));
                if (start == null || endCity == null) continue;
                String endName = Store.s(station(endCity, Store.s(run, "zdzbm")), "skzmc");
                if (!to.equals(Store.s(endCity, "cityname")) && !to.equals(endName)) continue;
                int left = Integer.parseInt(Store.s(run, "seats")) - takenSeats(r.store, Store.s(run, "cc"), d.format(Rows.COMPACT)).size();
                Map<String, Object> row = Rows.pick(run, "yhpj", "qppj", "cc");
                row.put("skzmc", Store.s(start, "skzmc"));
                row.put("zdzmc", endName);
                row.put("fcsj", d.format(Rows.DAY) + "T" + Store.s(run, "time") + ":00");
                row.put("sp", String.valueOf(Math.max(left, 0)));
                row.put("skzbm", Store.s(run, "skzbm"));
                row.put("zdzbm", Store.s(run, "zdzbm"));
                row.putAll(Rows.pick(run, "lc", "cx"));
                row.put("cityID", from);
                row.putAll(Rows.pick(run, "tsfcsj", "etpj"));
                rows.add(row);
            }
        }
        return Reply.code("0000", rows.isEmpty() ? "暂无班次" : "查询成功", "Table", rows);
    }

    /** The insurance and child-ticket policy of the run's departure station. */
    private static Reply insurance(Req r) {
        Map<String, Object> run = r.store.find("schedules", "cc", r.p("cc"));
        if (run == null || !Store.s(run, "skzbm").equals(r.p("stationID"))) return Reply.code("1000", "班次不存在");
        Map<String, Object> policy = r.store.find("insurance", "stationID", r.p("stationID"));
        if (policy == null) return Reply.code("2000", "暂无保险策略");
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(Rows.pick(policy, "hasInsurance", "hasChildticket", "mpetflag", "InsurancePrice"));
        return Reply.code("0000", "查询成功", "Table", rows);
    }

    // ---- coupons (Yhq, fixed amounts) and discount cards (Yhk, rates) ----

    /** A coupon's state as the user sees it: 已使用, 已过期 or 未使用. */
    static String couponState(Map<String, Object> c) {
        if (Store.s(c, "fg").equals("已使用")) return "已使用";
        LocalDate end = Rows.date(Store.s(c, "enddate"));
        return end != null && Rows.today().isAfter(end) ? "已过期" : "未使用";
    }

    private static boolean usable(Map<String, Object> c, String serviceType, String city) {
        return couponState(c).equals("未使用")
                && (serviceType.isEmpty() || serviceType.equals(Store.s(c, "ServiceTypeID")))
                && (Store.s(c, "cityname").isEmpty() || Store.s(c, "cityname").equals(city));
    }

    private static boolean cardFits(Map<String, Object> k, String serviceType) {
        return serviceType.isEmpty() || List.of(Store.s(k, "ServiceTypeIDs").split(",")).contains(serviceType);
    }

    private static Reply discounts(Req r) {
        String type = r.p("ServiceTypeID");
        List<Map<String, Object>> yhq = new ArrayList<>();
        for (Map<String, Object> c : r.store.where("coupons", "username", r.p("username"))) {
            if (usable(c, type, r.p("cityID"))) yhq.add(Rows.pick(c, "discountID", "usedate", "discount"));
        }
        List<Map<String, Object>> yhk = new ArrayList<>();
        for (Map<String, Object> k : r.store.where("cards", "username", r.p("username"))) {
            if (cardFits(k, type)) yhk.add(Rows.pick(k, "discountcardno", "useInRange", "discountParameter", "cardTypeID"));
        }
        return Reply.json(Reply.obj("Code", "0000", "Msg", "", "Yhq", yhq, "Yhk", yhk));
    }

    private static Reply userCoupons(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : r.store.where("coupons", "username", r.p("username"))) {
            Map<String, Object> row = Rows.pick(c, "usedate", "ServiceType", "discount");
            row.put("fg", couponState(c));
            rows.add(row);
        }
        return Reply.json(Reply.obj("Code", "0000", "Msg", "", "Table", rows));
    }

    // ---- orders ----

    /** An order's amount to pay (coach rows keep it as Pricetotal, the others as pricetotal). */
    static BigDecimal amount(Map<String, Object> o) {
        String a = Store.s(o, "Pricetotal");
        return Rows.money(a.isEmpty() ? Store.s(o, "pricetotal") : a);
    }

    /** When the trip starts: pmsj (coach), orderdate (tour), else fcsj. */
    static LocalDateTime departure(Map<String, Object> o) {
        String p = Store.s(o, "pmsj");
        if (!p.isEmpty()) return LocalDateTime.parse(p, Rows.ISO);
        String day = Store.s(o, "orderdate").isEmpty() ? Store.s(o, "fcsj") : Store.s(o, "orderdate");
        LocalDate d = Rows.date(day.substring(0, Math.min(10, day.length())));
        return d == null ? null : d.atStartOfDay();
    }

    /** The user's order with this id, or null. */
    static Map<String, Object> order(Store st, String user, String id) {
        Map<String, Object> o = st.find("orders", "orderid", id);
        return o != null && !user.isEmpty() && Store.s(o, "username").equals(user) ? o : null;
    }

    private static Reply orders(Req r) {
        String user = r.p("username");
        switch (r.method()) {
            case "GET":
                return list(r, user);
            case "GETASID":
                return detail(r, user);
            case "POST":
                return buy(r, user);
            case "CANCEL":
                return cancel(r, user);
            case "REFUNDISVALID":
                return refundCheck(r, user);
            case "REFUND":
                return refund(r, user);
            default:
                return Reply.code("1000", "请求参数非法");
        }
    }

    /** Every order of the user, newest first, with the keys the list reads for each kind. */
    private static Reply list(Req r, String user) {
        if (AccountRoutes.user(r.store, user) == null) return Reply.code("2001", "用户名不存在", "returnvalue", "1");
        List<Map<String, Object>> mine = new ArrayList<>(r.store.where("orders", "username", user));
        mine.sort(Comparator.comparing((Map<String, Object> o) -> Store.s(o, "createtime").replace('T', ' ')).reversed());
        return Reply.code("0000", "查询成功", "returnvalue", "0", "Jyxorder", Rows.pick(mine, "orderid", "ordertype", "fg",
                "startname", "endname", "cc", "fcsj", "outorderid", "outsideorderid", "refundbuttonfg"));
    }

    private static boolean paid(Map<String, Object> o) {
        return Store.s(o, "fg").contains("已付款");
    }

    private static Reply detail(Req r, String user) {
        Map<String, Object> o = order(r.store, user, r.p("orderid"));
        List<Map<String, Object>> head = new ArrayList<>();
        List<Map<String, Object>> people = new ArrayList<>();
        if (o == null || !COACH.equals(Store.s(o, "ordertype"))) {
            return Reply.code("2000", "订单不存在", "ctorderdetail", head, "passengerdetail", people, "paytype", "");
        }
        Map<String, Object> row = Rows.pick(o, "cc", "startcity", "endcity", "pmsj", "Insurance", "jph", "originaltotal",
                "skz", "jpk", "getticketpassword", "phstring", "Pricetotal", "jphywm", "discount");
        if (!paid(o)) {
            row.put("jph", "");
            row.put("jpk", "");
            row.put("jphywm", "");
        }
        head.add(row);
        for (Map<String, Object> p : passengersOf(o)) {
            boolean child = !Store.s(p, "TicketType").equals("1");
            people.add(Reply.obj("PassengerName", Store.s(p, "PassengerName"),
                    "CredentialsNo", child ? "0" : Store.s(p, "CredentialsNo")));
        }
        return Reply.code("0000", "查询成功", "ctorderdetail", head, "passengerdetail", people, "paytype", Store.s(o, "paytype"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> passengersOf(Map<String, Object> o) {
        Object l = o.get("passengers");
        return l instanceof List ? (List<Map<String, Object>>) l : new ArrayList<>();
    }

    /** The PassengerID list in the Passenger param: Base64 of "Passengers":[{"PassengerID":"…"},…,] (trailing comma). */
    private static List<String> passengerIds(String param) {
        List<String> ids = new ArrayList<>();
        try {
            String text = new String(Base64.getMimeDecoder().decode(param), StandardCharsets.UTF_8);
            String json = "{" + text.replaceAll(",\\s*]", "]") + "}";
            for (JsonElement e : JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("Passengers")) {
                ids.add(e.getAsJsonObject().get("PassengerID").getAsString());
            }
        } catch (Exception e) {
            return null;
        }
        return ids;
    }

    private static boolean none(String v) {
        return v.isEmpty() || v.equals("empty") || v.equals("null");
    }

    /** Books seats on a run: Code 0000 with returnvalue "0|0", zje, ddh, paytype; "1|0" when seats ran out. */
    private static Reply buy(Req r, String user) {
        Store st = r.store;
        if (AccountRoutes.user(st, user) == null) return Reply.code("2001", "用户名不存在");
        Map<String, Object> run = st.find("schedules", "cc", r.p("cc"));
        Map<String, Object> city = run == null ? null : cityOf(st, Store.s(run, "skzbm"));
        if (city == null || !Store.s(run, "skzbm").equals(r.p("skzbm")) || !Store.s(run, "zdzbm").equals(r.p("zdzbm"))
                || !Store.s(city, "cityname").equals(r.p("cityID"))) {
            return Reply.code("1000", "班次不存在");
        }
        LocalDate day = Rows.date(r.p("rq"));
        if (day == null || !onSale(city, day)) return Reply.code("1000", "所选日期不在预售期内");
        List<String> ids = passengerIds(r.p("Passenger"));
        if (ids == null || ids.isEmpty()) return Reply.code("1000", "乘客信息有误");
        List<Map<String, Object>> people = new ArrayList<>();
        int adults = 0;
        int children = 0;
        int free = 0;
        for (String id : ids) {
            Map<String, Object> p = AccountRoutes.passenger(st, user, id);
            if (p == null && id.matches("P[12]")) { // a child ticket without an ID, as the order screen adds it
                p = Reply.obj("PassengerID", id, "PassengerName", "儿童票" + id.substring(1), "CredentialsNo", "", "TicketType", "2");
            }
            if (p == null || people.contains(p)) return Reply.code("1000", "乘客信息有误");
            people.add(p);
            String t = Store.s(p, "TicketType");
            if (t.equals("1")) adults++;
            else if (t.equals("2")) children++;
            else free++;
        }
        if (!r.p("amount").equals(String.valueOf(people.size()))) return Reply.code("1000", "乘客人数有误");
        if (adults == 0) return Reply.code("1000", "儿童须由成人陪同乘车");
        if (adults > 3) return Reply.code("1000", "每单最多购买3张成人票");
        Map<String, Object> policy = st.find("insurance", "stationID", Store.s(run, "skzbm"));
        if (policy == null) return Reply.code("2000", "暂无乘车规定");
        if (children > 0 && !Store.s(policy, "hasChildticket").equals("1")) return Reply.code("1000", "该班次不售儿童票");
        if (free > 0 && !Store.s(policy, "mpetflag").equals("1")) return Reply.code("1000", "该班次不提供免票儿童乘车");
        for (Map<String, Object> p : people) {
            if (Store.s(p, "TicketType").equals("3")
                    && !ids.contains(Store.s(p, "adultPassengerID"))) {
                return Reply.code("1000", Store.s(p, "PassengerName") + "须与陪同成人同行");
            }
        }
        int units;
        try {
            units = Integer.parseInt(r.p("InsuranceAmount"));
        } catch (NumberFormatException e) {
            units = 0;
        }
        if (units < 0 || units > 0 && !Store.s(policy, "hasInsurance").equals("1")) return Reply.code("1000", "该班次不提供乘车保险");

        BigDecimal adultFare = Rows.money(Store.s(run, "yhpj"));
        BigDecimal childFare = Store.s(run, "etpj").isEmpty() ? adultFare.divide(new BigDecimal(2), 2, RoundingMode.HALF_EVEN)
                : Rows.money(Store.s(run, "etpj"));
        BigDecimal fares = adultFare.multiply(new BigDecimal(adults)).add(childFare.multiply(new BigDecimal(children)));
        BigDecimal ins = units == 0 ? BigDecimal.ZERO
                : Rows.money(Store.s(policy, "InsurancePrice")).multiply(new BigDecimal(units * people.size()));
        String couponId = r.p("discountID");
        String cardNo = r.p("cardID");
        if (!none(couponId) && !none(cardNo)) return Reply.code("1000", "优惠券与优惠卡不能同时使用");
        Map<String, Object> coupon = null;
        BigDecimal discounted = fares;
        if (!none(couponId)) {
            coupon = st.find("coupons", "discountID", couponId);
            if (coupon == null || !Store.s(coupon, "username").equals(user) || !usable(coupon, "04", Store.s(city, "cityname"))) {
                return Reply.code("1000", "优惠券不可用");
            }
            BigDecimal value = Rows.money(Store.s(coupon, "discount"));
            if (value.compareTo(fares) > 0) return Reply.code("1000", "订单金额小于优惠券金额，优惠券暂不可用");
            discounted = fares.subtract(value);
        } else if (!none(cardNo)) {
            Map<String, Object> card = st.find("cards", "discountcardno", cardNo);
            if (card == null || !Store.s(card, "username").equals(user) || !cardFits(card, "04")) return Reply.code("1000", "优惠卡不可用");
            BigDecimal rate = Rows.money(Store.s(card, "discountParameter"));
            // the rate applies to the whole fare with one adult, else to one adult's fare (as the order page shows it)
            discounted = adults == 1 ? fares.multiply(rate)
                    : adultFare.multiply(rate).add(adultFare.multiply(new BigDecimal(adults - 1))).add(childFare.multiply(new BigDecimal(children)));
            discounted = discounted.setScale(2, RoundingMode.HALF_UP);
        }

        String rq = day.format(Rows.COMPACT);
        TreeSet<Integer> taken = takenSeats(st, Store.s(run, "cc"), rq);
        int seats = Integer.parseInt(Store.s(run, "seats"));
        List<String> mySeats = new ArrayList<>();
        for (int n = 1; n <= seats && mySeats.size() < adults + children; n++) {
            if (!taken.contains(n)) mySeats.add(String.format("%02d", n));
        }
        if (mySeats.size() < adults + children) return Reply.code("0000", "余票不足", "returnvalue", "1|0");

        String n = st.nextId();
        String orderId = "CT" + n;
        LocalDateTime dep = day.atTime(LocalTime.parse(Store.s(run, "time")));
        String from = Store.s(station(city, Store.s(run, "skzbm")), "skzmc");
        String to = stationName(st, Store.s(run, "zdzbm"));
        List<Map<String, Object>> riders = new ArrayList<>();
        for (Map<String, Object> p : people) riders.add(Rows.pick(p, "PassengerID", "PassengerName", "CredentialsNo", "TicketType"));
        BigDecimal total = discounted.add(ins);
        Map<String, Object> o = Reply.obj("orderid", orderId, "username", user, "ordertype", COACH, "fg", UNPAID,
                "startname", from, "endname", to, "cc", Store.s(run, "cc"),
                "fcsj", dep.format(Rows.MINUTE),
                "outorderid", "W" + Rows.today().format(Rows.COMPACT) + n, "outsideorderid", "W" + Rows.today().format(Rows.COMPACT) + n,
                "refundbuttonfg", Store.s(station(city, Store.s(run, "skzbm")), "refundonline"),
                "startcity", from, "endcity", to, "skz", from, "pmsj", dep.format(Rows.ISO), "rq", rq,
                "amount", String.valueOf(people.size()), "adultamount", String.valueOf(adults),
                "childamount", String.valueOf(children), "freeamount", String.valueOf(free),
                "Insurance", String.valueOf(units), "InsurancePrice", Store.s(policy, "InsurancePrice"),
                "originaltotal", Rows.money(fares.add(ins)), "discount", Rows.money(fares.subtract(discounted)).replaceAll("\\.00$", ""),
                "Pricetotal", Rows.money(total), "discountID", none(couponId) ? "" : couponId, "cardID", none(cardNo) ? "" : cardNo,
                "getticketname", r.p("getticketname"), "getticketCredentialsNo", r.p("getticketCredentialsNo"),
                "getticketElectronicNo", r.p("getticketElectronicNo"), "getticketpassword", r.p("getticketpassword"),
                "phstring", String.join(",", mySeats), "jph", rq + n, "jpk", "JP" + n, "jphywm", rq + n,
                "paytype", Store.s(city, "paytype"), "passengers", riders, "createtime", Rows.now());
        st.t("orders").add(o);
        if (coupon != null) {
            coupon.put("fg", "已使用");
            coupon.put("orderid", orderId);
        }
        return Reply.code("0000", "抢座成功", "returnvalue", "0|0", "zje", Rows.money(total), "ddh", orderId,
                "paytype", Store.s(city, "paytype"));
    }

    /** Cancels an unpaid coach order: returnvalue "0|0" done, "0|1" wrong state, "1|1" no such order. */
    private static Reply cancel(Req r, String user) {
        Map<String, Object> o = order(r.store, user, r.p("orderid"));
        if (o == null || !COACH.equals(Store.s(o, "ordertype"))) return Reply.code("2000", "订单不存在", "returnvalue", "1|1");
        if (!Store.s(o, "fg").equals(UNPAID)) return Reply.code("0000", "订单状态不可取消", "returnvalue", "0|1");
        o.put("fg", CANCELLED);
        o.put("refundbuttonfg", "0");
        o.put("canceltime", Rows.now());
        for (Map<String, Object> c : r.store.where("coupons", "orderid", Store.s(o, "orderid"))) {
            c.put("fg", "未使用");
            c.put("orderid", "");
        }
        return Reply.code("0000", "订单已取消", "returnvalue", "0|0");
    }

    /** What a refund of a paid order gives back: the amount less a 10% fee. */
    private static BigDecimal refundable(Map<String, Object> o) {
        BigDecimal a = amount(o);
        return a.subtract(a.multiply(REFUND_FEE).setScale(2, RoundingMode.HALF_UP));
    }

    /** A paid order whose refund is open online (refundbuttonfg "1") and whose trip has not started. */
    private static boolean canRefund(Map<String, Object> o) {
        LocalDateTime dep = departure(o);
        return paid(o) && Store.s(o, "refundbuttonfg").equals("1") && dep != null && dep.isAfter(LocalDateTime.now());
    }

    /** returnvalue "0" = the user's paid order, returnvalue2 "0" = refundable online; PrefundPrice = what comes back. */
    private static Reply refundCheck(Req r, String user) {
        Map<String, Object> o = order(r.store, user, r.p("orderid"));
        boolean found = o != null && paid(o);
        boolean ok = found && canRefund(o);
        return Reply.code("0000", ok ? "可退票" : "本订单暂不支持网上退票", "returnvalue", found ? "0" : "1",
                "returnvalue2", ok ? "0" : "1", "PrefundPrice", ok ? Rows.money(refundable(o)) : "0");
    }

    private static Reply refund(Req r, String user) {
        Map<String, Object> o = order(r.store, user, r.p("orderid"));
        if (o == null || !canRefund(o)) {
            return Reply.code("2000", "退款申请提交失败", "jyxsp_order_refundreturnvalue", "1",
                    "ExpKpydRefundreturnvalue", "1", "ExpOrderRefundIsvaildreturnvalue", "1");
        }
        o.put("fg", REFUNDED);
        o.put("refundbuttonfg", "0");
        o.put("refundamount", Rows.money(refundable(o)));
        o.put("refundreason", r.p("refundreason"));
        o.put("refundtime", Rows.now());
        return Reply.code("0000", "退款申请已受理", "jyxsp_order_refundreturnvalue", "0",
                "ExpKpydRefundreturnvalue", "0", "ExpOrderRefundIsvaildreturnvalue", "0");
    }
}
