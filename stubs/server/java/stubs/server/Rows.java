/*
 * Stand-in backend (see StubServer): helpers shared by the account, content, ticket and pay
 * handlers: dates relative to today, money, row projections and the seed's relative dates.
 */
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Rows {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private Rows() {
    }

    static LocalDate today() {
        return LocalDate.now();
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    /** A date sent as yyyyMMdd or yyyy-MM-dd (any separators), or null. */
    static LocalDate date(String s) {
        String d = s.replaceAll("[^0-9]", "");
        if (d.length() != 8) return null;
        try {
            return LocalDate.parse(d, COMPACT);
        } catch (Exception e) {
            return null;
        }
    }

    /** A money amount, or null when it is not a number. */
    static BigDecimal money(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Two amounts within a cent of each other (the app sends float arithmetic). */
    static boolean sameMoney(BigDecimal a, BigDecimal b) {
        return a != null && b != null && a.subtract(b).abs().compareTo(new BigDecimal("0.011")) < 0;
    }

    /** A copy of each row with just the keys asked for ("" where a row lacks one). */
    static List<Map<String, Object>> pick(List<Map<String, Object>> rows, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows) out.add(pick(row, keys));
        return out;
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> m = Reply.obj();
        for (String k : keys) m.put(k, Store.s(row, k));
        return m;
    }

    /**
     * The seed writes dates as offsets from the day the server starts, so they never go stale:
     * takes the offset in days under dayKey and the time of day (HH:mm, optional) under timeKey
     * out of the row and returns that date-time, or null when the row has no offset.
     */
    static LocalDateTime resolve(Map<String, Object> row, String dayKey, String timeKey) {
        if (!row.containsKey(dayKey)) return null;
        LocalDate d = today().plusDays(Long.parseLong(Store.s(row, dayKey)));
        String t = Store.s(row, timeKey);
        row.remove(dayKey);
        row.remove(timeKey);
        return t.isEmpty() ? d.atStartOfDay() : d.atTime(Integer.parseInt(t.substring(0, 2)), Integer.parseInt(t.substring(3, 5)));
    }
}
