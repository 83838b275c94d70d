/*
 * Plain stand-in for the tour web app that the 旅游直通 tab shows (a web app of its own, not
 * rebuilt here): one page at "/" on port 80 of its hosts, computed from the request: the city
 * named by cityname, the user a live token in userid belongs to (else 未登录), and the tour trips
 * of that city that the store holds (the products of its tour orders).
 */
package stubs.server;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class TourPage {
    private TourPage() {
    }

    static void register(StubServer s) {
        s.route(80, "", TourPage::page);
    }

    private static Reply page(Req r) {
        String city = r.p("cityname");
        Map<String, Object> user = AccountRoutes.liveUser(r.store, r.p("userid"));
        Set<String> trips = new LinkedHashSet<>();
        for (Map<String, Object> o : r.store.where("orders", "ordertype", CarShareRoutes.TOUR)) {
            if (Store.s(o, "cityID").equals(city)) {
                trips.add(Store.s(o, "p_name") + "：" + Store.s(o, "startname") + "—" + Store.s(o, "endname"));
            }
        }
        return ContentRoutes.html(city + "旅游直通", "用户：" + (user == null ? "未登录" : Store.s(user, "username")),
                trips.isEmpty() ? "暂无旅游线路" : String.join("<br>", trips));
    }
}
