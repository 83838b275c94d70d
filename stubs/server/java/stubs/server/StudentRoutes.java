/*
 * Stand-in backend (see StubServer): the school-bus students of a user (port 398), rows of table
 * "students" keyed by s_id; school-bus orders take a student's balance off the term price.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StudentRoutes {
    private StudentRoutes() {
    }

    static void register(StubServer s) {
        s.route(398, "studentdetail", r -> list(r, r.p("cityID").trim()));
        s.route(398, "studentdetailinmine", r -> list(r, ""));
        s.route(398, "studentdetailupdate", StudentRoutes::update);
    }

    /** The user's students (of one city when it is given): Table rows as ChoosePassenger and MinePassenger read them. */
    private static Reply list(Req r, String city) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> stu : r.store.where("students", "username", r.p("username").trim())) {
            if (city.isEmpty() || BusKit.sameCity(stu, "cityid", city)) rows.add(stu);
        }
        return Reply.code("0000", "成功", "Table", rows);
    }

    /**
     * Adds a student (no s_id) or changes the user's student s_id: returnvalue 0, or 1 for an
     * unknown user or student, or a missing name or guardian phone.
     */
    private static Reply update(Req r) {
        String user = r.p("username").trim();
        Map<String, Object> stu = r.p("s_id").isEmpty() ? null : r.store.find("students", "s_id", r.p("s_id").trim());
        boolean known = r.p("s_id").isEmpty() || (stu != null && user.equals(Store.s(stu, "username")));
        if (BusKit.user(r.store, user) == null || !known || r.p("s_name").trim().isEmpty() || r.p("contacttel").trim().isEmpty()) {
            return Reply.code("0000", "参数错误", "returnvalue", "1");
        }
        if (stu == null) {
            stu = Reply.obj("s_id", "S" + r.store.nextId(), "username", user, "balance", "0", "school_id", "");
            r.store.t("students").add(stu);
        }
        stu.put("s_name", r.p("s_name"));
        stu.put("s_sex", r.p("s_sex"));
        stu.put("s_grade", r.p("s_grade"));
        stu.put("s_class", r.p("s_class"));
        stu.put("contactname1", r.p("contactname"));
        stu.put("contacttel1", r.p("contacttel"));
        stu.put("contactname2", r.p("contactname2"));
        stu.put("contacttel2", r.p("contacttel2"));
        stu.put("cityid", r.p("cityID"));
        if (r.store.find("bus_schools", "school_id", r.p("school_id")) != null) stu.put("school_id", r.p("school_id"));
        return Reply.code("0000", "成功", "returnvalue", "0");
    }
}
