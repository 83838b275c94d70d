/*
 * Stand-in backend (see StubServer): handlers of one area: content on port 3000 (splash image,
 * ads and news per city, app version, customer-service phones, the city list, feedback) and the
 * files the data points at (/img/*.png placeholders, /news/*.html pages, /download/*.apk), and on
 * port 80 the help and notice pages (the seed's "pages", by path) that HelpActivity and
 * AllXzActivity load. Written from their callers: FontActivity, MainActivity, CjkcActivity,
 * DzActivity, GongGaoActivity, MineAboutJowinActivity, UpdateService, KfServiceActivity,
 * MineYjfkActivity and the city picker (CityChooseActivity reads Table[i].cityname).
 */
package stubs.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContentRoutes {
    static final String HOST = "http://api.transit-app.example:3000/";

    private ContentRoutes() {
    }

    static void register(StubServer s) {
        for (String table : new String[] {"ads", "news"}) {
            String key = table.equals("ads") ? "CreateTime" : "newstime";
            for (Map<String, Object> row : s.store.t(table)) {
                LocalDateTime t = Rows.resolve(row, "_day", "_time");
                if (t != null) row.put(key, t.format(Rows.ISO));
            }
        }
        s.route(3000, "Splashscreen", r -> Reply.json(Reply.obj("Code", "0000", "Msg", "",
                "Table", Rows.pick(r.store.t("splash"), "splashpic"))));
        s.route(3000, "Advertisement", r -> Reply.json(Reply.obj("Code", "0000", "Msg", "",
                "Table", Rows.pick(r.store.where("ads", "cityname", r.p("cityID")), "adpic", "adjumpurl", "CreateTime", "adcomments"))));
        s.route(3000, "News", r -> Reply.json(Reply.obj("Code", "0000", "Msg", "",
                "Table", Rows.pick(r.store.where("news", "cityname", r.p("cityID")), "newtitle", "newscontent", "newstime"))));
        s.route(3000, "APPVersion", ContentRoutes::version);
        s.route(3000, "CustomerServicePhone", r -> Reply.json(Reply.obj("Code", "0000", "Msg", "",
                "Table", Rows.pick(r.store.t("servicephones"), "customerservicephone", "city"))));
        s.route(3000, "Joinupcity", r -> Reply.json(Reply.obj("Code", "0000", "Msg", "",
                "Table", Rows.pick(r.store.t("cities"), "cityname"))));
        s.route(3000, "Gkxs", ContentRoutes::feedback);
        for (Map<String, Object> row : s.store.t("pages")) {
            s.route(80, Store.s(row, "path"), r -> html(Store.s(row, "title"), Store.s(row, "text")));
        }
        for (String path : files()) {
            if (path.startsWith("img/") && path.endsWith(".png")) {
                String name = path.substring(4, path.length() - 4);
                s.route(3000, path, r -> Reply.bytes("image/png", Images.png(name)));
            } else if (path.startsWith("news/")) {
                s.route(3000, path, r -> page(r, HOST + path));
            } else if (path.startsWith("download/")) {
                s.route(3000, path, r -> Reply.bytes("application/vnd.android.package-archive", apk(r.store, HOST + path)));
            }
        }
    }

    /** The paths under HOST that seed.json names. */
    private static List<String> files() {
        List<String> out = new ArrayList<>();
        Pattern p = Pattern.compile(Pattern.quote(HOST) + "([A-Za-z0-9_./-]+)");
        try (InputStream in = ContentRoutes.class.getResourceAsStream("/seed.json")) {
            Matcher m = p.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                if (!out.contains(m.group(1))) out.add(m.group(1));
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json could not be read", e);
        }
        return out;
    }

    /** A notice page (a news row's newscontent URL, which an ad may link to too). */
    private static Reply page(Req r, String url) {
        Map<String, Object> n = r.store.find("news", "newscontent", url);
        if (n == null) return Reply.status(404, "no page " + url);
        return html(Store.s(n, "newtitle"), Store.s(n, "newstime").replace('T', ' '), Store.s(n, "newsbody"));
    }

    /** A plain HTML page: the title as its heading, then a paragraph each. */
    static Reply html(String title, String... paragraphs) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>";
        for (String p : paragraphs) html += "<p>" + p + "</p>";
        return Reply.bytes("text/html; charset=utf-8", (html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** The download of a version: a small stand-in payload naming the version. */
    private static byte[] apk(Store st, String url) {
        Map<String, Object> v = st.find("appversion", "downloadurl", url);
        String head = "stand-in package of " + (v == null ? url : "version " + Store.s(v, "version_id")
                + " (" + Store.s(v, "versionName") + ")") + "\n";
        // The payload is this text and then filler, 4096 bytes in all and not a ZIP archive, so
        // unlike a real APK of the declared type it cannot be installed.
        byte[] b = new byte[4096];
        byte[] h = head.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] = i < h.length ? h[i] : (byte) (i * 31);
        return b;
    }

    /** Version info for the platform (h_type 1 = Android): the app compares version_id with its versionCode. */
    private static Reply version(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> v = r.store.find("appversion", "h_type", r.p("h_type"));
        if (v != null) {
            Map<String, Object> row = Rows.pick(v, "downloadurl", "update_content", "loginexpdate", "updatetype", "version_id");
            row.put("servertime", Rows.now());
            row.put("size", String.format("%.1fKB", apk(r.store, Store.s(v, "downloadurl")).length / 1024.0));
            rows.add(row);
        }
        return Reply.json(Reply.obj("Code", "0000", "Msg", "", "Table", rows));
    }

    /** Feedback: Table "0" stored, "1" when the phone or the category (1-4) is missing. */
    private static Reply feedback(Req r) {
        if (r.p("telephone").trim().isEmpty() || !r.p("nrlb").matches("[1-4]")) {
            return Reply.code("1000", "请求参数非法", "Table", "1");
        }
        r.store.t("feedback").add(Reply.obj("username", r.p("username"), "name", r.p("name"),
                "telephone", r.p("telephone"), "email", r.p("email"), "ip", r.p("ip"),
                "nrtext", r.p("nrtext"), "nrlb", r.p("nrlb"), "createtime", Rows.now()));
        return Reply.code("0000", "提交成功", "Table", "0");
    }
}
