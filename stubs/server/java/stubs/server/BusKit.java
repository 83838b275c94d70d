/*
 * Stand-in backend (see StubServer): helpers of the custom-bus, school-bus, car-sharing and tour
 * handlers (CustomBusRoutes, CarShareRoutes): cities, distances, times of day, dates relative to
 * today, money and the shared "orders" rows those handlers write.
 */
package stubs.server;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BusKit {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** The payment channels offered with every order (PayActivity splits it into A, W, Y). */
    static final String PAYTYPE = "A|W|Y";
    static final String UNPAID = "未付款订单";
    static final String PAID = "已付款";
    static final String CANCELLED = "订单已取消";
    private static final Pattern DAY_REF = Pattern.compile("\\{d([+-]\\d+)\\}");

    private BusKit() {
    }

    /** A city name as the app sends it ("青岛", "青岛市") reduced to its short form. */
    static String city(String s) {
        String c = s == null ? "" : s.trim();
        return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
    }

    static boolean sameCity(Map<String, Object> row, String key, String city) {
        return !city(city).isEmpty() && city(Store.s(row, key)).equals(city(city));
    }

    /** A number, or null when the text is not one. */
    static Double num(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        } catch (Exception e) {
            return null;
        }
    }

    static int integer(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Distance in metres from a point to a row's latitude/longitude. */
    static double metres(double lat, double lng, Map<String, Object> row) {
        return metres(lat, lng, num(Store.s(row, "latitude")), num(Store.s(row, "longitude")));
    }

    /** A coordinate pair as the *xy keys carry it: "longitude,latitude", as StringUtil.getLatLonPoint reads it. */
    static String xy(double lat, double lng) {
        return lng + "," + lat;
    }

    static String xy(Map<String, Object> row) {
        return Store.s(row, "longitude") + "," + Store.s(row, "latitude");
    }

    /** A money amount without a trailing ".0" ("12", "12.5"). */
    static String money(double v) {
        double r = Math.round(v * 100) / 100.0;
        if (r == Math.rint(r)) return String.valueOf((long) r);
        return String.valueOf(r);
    }

    /** A time of day sent as "HHmm" or "HH:mm", or null. */
    static LocalTime time(String s) {
        String d = s == null ? "" : s.replace(":", "").trim();
        if (!d.matches("\\d{4}")) return null;
        int h = Integer.parseInt(d.substring(0, 2)), m = Integer.parseInt(d.substring(2));
        return h < 24 && m < 60 ? LocalTime.of(h, m) : null;
    }

    /** "HH:mm" of a time of day given as "HHmm" or "HH:mm", plus some minutes. */
    static String clock(String hhmm, int plusMinutes) {
        LocalTime t = time(hhmm);
        return t == null ? "" : t.plusMinutes(plusMinutes).toString();
    }

    /** A date sent as yyyy-MM-dd, yyyyMMdd or with other separators (yyyy年M月d日), or null. */
    static LocalDate date(String s) {
        if (s == null) return null;
        String[] parts = s.trim().split("[^0-9]+");
        List<String> p = new ArrayList<>();
        for (String x : parts) if (!x.isEmpty()) p.add(x);
        try {
            if (p.size() == 1 && p.get(0).length() == 8) return LocalDate.parse(p.get(0), COMPACT);
            if (p.size() >= 3 && p.get(0).length() == 4) {
                return LocalDate.of(Integer.parseInt(p.get(0)), Integer.parseInt(p.get(1)), Integer.parseInt(p.get(2)));
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    static boolean workday(LocalDate d) {
        return d.getDayOfWeek().getValue() <= 5;
    }

    /** The school term a run sold today belongs to. */
    static String term(LocalDate today) {
        int m = today.getMonthValue();
        if (m >= 2 && m <= 7) return today.getYear() + "年春季学期";
        return (m == 1 ? today.getYear() - 1 : today.getYear()) + "年秋季学期";
    }

    /**
     * The seed writes dates as "{d+N}" (today plus N days) and the current school term as
     * "{term}" inside its strings so they never go stale; this fills them in once, when the
     * handlers are registered.
     */
    static void materialize(Store st, String... tables) {
        for (String t : tables) {
            for (Map<String, Object> row : st.t(t)) {
                for (Map.Entry<String, Object> e : row.entrySet()) e.setValue(resolve(e.getValue()));
            }
        }
    }

    private static Object resolve(Object v) {
        if (v instanceof String) {
            Matcher m = DAY_REF.matcher((String) v);
            StringBuffer out = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(out, LocalDate.now().plusDays(Long.parseLong(m.group(1))).format(DAY));
            }
            m.appendTail(out);
            return out.toString().replace("{term}", term(LocalDate.now()));
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<?>) v) l.add(resolve(x));
            return l;
        }
        return v;
    }

    /** The seeded or registered user with this phone, or null. */
    static Map<String, Object> user(Store st, String phone) {
        return phone == null || phone.trim().isEmpty() ? null : st.find("users", "username", phone.trim());
    }

    /** A new order row in the shared "orders" table, with the keys every order kind has. */
    static Map<String, Object> newOrder(Store st, String prefix, String type, String username) {
        String id = prefix + st.nextId();
        Map<String, Object> o = Reply.obj("orderid", id, "outsideorderid", "W" + id, "outorderid", "W" + id,
                "username", username, "ordertype", type, "fg", UNPAID, "refundbuttonfg", "0", "paytype", PAYTYPE,
                "createtime", java.time.LocalDateTime.now().withNano(0).toString());
        st.t("orders").add(o);
        return o;
    }

    /** The user's order of this type with the given value under key, or null. */
    static Map<String, Object> order(Store st, String type, String key, String value, String username) {
        for (Map<String, Object> o : st.where("orders", key, value)) {
            if (Store.s(o, "ordertype").equals(type) && Store.s(o, "username").equals(username)) return o;
        }
        return null;
    }

    static boolean cancelled(Map<String, Object> o) {
        return Store.s(o, "fg").contains("已取消");
    }

    static boolean paid(Map<String, Object> o) {
        return Store.s(o, "fg").contains(PAID);
    }
}
