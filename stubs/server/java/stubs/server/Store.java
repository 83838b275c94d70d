/*
 * Stand-in backend (see StubServer): the one in-memory store. Seeded from seed.json
 * (stubs/server/data) as named tables of rows; the calls add and change rows.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Map<String, List<Map<String, Object>>> tables;
    /** phone → last SMS code sent to it */
    public final Map<String, String> sms = new HashMap<>();
    private int seq = 1000;

    private Store(Map<String, List<Map<String, Object>>> tables) {
        this.tables = tables;
    }

    static Store seeded() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new Store(GSON.fromJson(r,
                    new TypeToken<LinkedHashMap<String, List<LinkedHashMap<String, Object>>>>() { }.getType()));
        } catch (Exception e) {
            throw new IllegalStateException("seed.json could not be read", e);
        }
    }

    /** The rows of a table (made empty when it is new). */
    public List<Map<String, Object>> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** The first row whose key holds the value, or null. */
    public Map<String, Object> find(String table, String key, String value) {
        for (Map<String, Object> row : t(table)) {
            if (value.equals(s(row, key))) return row;
        }
        return null;
    }

    /** The rows whose key holds the value. */
    public List<Map<String, Object>> where(String table, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : t(table)) {
            if (value.equals(s(row, key))) out.add(row);
        }
        return out;
    }

    /** A fresh id, unique in this store. */
    public String nextId() {
        return String.valueOf(++seq);
    }

    /** A row's value as a string ("" when absent; whole numbers without ".0"). */
    public static String s(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (v == null) return "";
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return String.valueOf(v);
    }
}
