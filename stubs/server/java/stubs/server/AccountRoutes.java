/*
 * Stand-in backend (see StubServer): handlers of one area: the account (login, register, SMS
 * codes, password reset, profile, token login) and the user's saved passengers, on port 3000.
 * Written from their callers: LoginActivity, RegistActivity, ZhmmActivity1, MainActivity,
 * MinePersonalInfActivity, ChoosePassenger, MinePassenger, AddPassenger, EditPassenger.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountRoutes() {
    }

    static void register(StubServer s) {
        s.route(3000, "UserLogin", AccountRoutes::login);
        s.route(3000, "UserInsert", AccountRoutes::insert);
        s.route(3000, "VerifyCodeReg", r -> sendCode(r, true));
        s.route(3000, "VerifyCodeForgetPwd", r -> sendCode(r, false));
        s.route(3000, "UserPwdForgetEdit", AccountRoutes::resetPassword);
        s.route(3000, "UserEdit", AccountRoutes::edit);
        s.route(3000, "UserLoginToken", AccountRoutes::tokenLogin);
        s.route(3000, "Passengers", AccountRoutes::passengers);
    }

    static Map<String, Object> user(Store st, String phone) {
        return phone.isEmpty() ? null : st.find("users", "username", phone);
    }

    private static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    private static List<Map<String, Object>> userinfo(Map<String, Object> u) {
        List<Map<String, Object>> l = new ArrayList<>();
        l.add(Rows.pick(u, "telephone", "truename", "sex", "email", "IDcard"));
        return l;
    }

    /** Login: Code 0000 with Table "0" ok, "1" no such user, "2" wrong password. */
    private static Reply login(Req r) {
        String name = r.p("username");
        if (name.isEmpty() || r.p("password").isEmpty()) return Reply.code("1000", "请求参数非法");
        Map<String, Object> u = user(r.store, name);
        if (u == null) return Reply.code("0000", "用户名不存在", "Table", "1");
        if (!Store.s(u, "password").equals(r.p("password"))) return Reply.code("0000", "密码错误", "Table", "2");
        String token = token();
        r.store.t("tokens").add(Reply.obj("token", token, "username", name,
                "issued", String.valueOf(System.currentTimeMillis())));
        u.put("lastloginip", r.p("lastloginip"));
        u.put("lastlogintime", Rows.now());
        return Reply.code("0000", "登录成功", "Table", "0", "token", token, "userinfo", userinfo(u));
    }

    /** Token login: Table "0" with the profile while the token lives, "1" once it is unknown or expired. */
    private static Reply tokenLogin(Req r) {
        Map<String, Object> u = liveUser(r.store, r.p("token"));
        if (u == null) return Reply.code("0000", "登录已失效", "Table", "1");
        return Reply.code("0000", "登录成功", "Table", "0", "userinfo", userinfo(u));
    }

    /** The user a token belongs to while it lives, or null once it is unknown or expired. */
    static Map<String, Object> liveUser(Store st, String token) {
        Map<String, Object> t = st.find("tokens", "token", token);
        Map<String, Object> u = t == null ? null : user(st, Store.s(t, "username"));
        return u == null || expired(st, t) ? null : u;
    }

    /** A token lives for the days the app version row gives as loginexpdate. */
    private static boolean expired(Store st, Map<String, Object> token) {
        Map<String, Object> v = st.find("appversion", "h_type", "1");
        long days = v == null ? 30 : Long.parseLong(Store.s(v, "loginexpdate"));
        return System.currentTimeMillis() - Long.parseLong(Store.s(token, "issued")) > days * 86400000L;
    }

    private static String token() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append(Character.forDigit(RANDOM.nextInt(16), 16));
        return b.toString();
    }

    /** Sends (stores and prints) a 6-digit code: for registration to a new phone, for a reset to a known one. */
    private static Reply sendCode(Req r, boolean registration) {
        String phone = r.p("telephone");
        if (!isPhone(phone)) return Reply.code("1000", "手机号码格式不正确");
        boolean known = user(r.store, phone) != null;
        if (registration && known) return Reply.code("2001", "该手机号已注册");
        if (!registration && !known) return Reply.code("2001", "用户名不存在");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        r.store.sms.put(phone, code);
        System.out.println("[stub sms] " + phone + " <- " + code);
        return Reply.code("0000", "发送成功");
    }

    /** Checks the SMS code sent to a phone: null when it matches (and uses it up), else the refusal. */
    private static Reply checkCode(Req r, String phone) {
        String sent = r.store.sms.get(phone);
        if (sent == null) return Reply.code("2000", "验证码验证失败");
        if (!sent.equals(r.p("verifycode"))) return Reply.code("3000", "验证码错误");
        r.store.sms.remove(phone);
        return null;
    }

    private static Reply insert(Req r) {
        String phone = r.p("username");
        String pwd = r.p("password");
        if (!isPhone(phone) || !phone.equals(r.p("telephone")) || pwd.length() < 8 || pwd.length() > 20
                || r.p("verifycode").isEmpty()) {
            return Reply.code("1000", "请求参数非法");
        }
        if (user(r.store, phone) != null) return Reply.code("2001", "用户名已存在");
        Reply refused = checkCode(r, phone);
        if (refused != null) return refused;
        r.store.t("users").add(Reply.obj("username", phone, "password", pwd, "telephone", phone,
                "truename", "", "sex", "", "email", "", "IDcard", "", "origin", r.p("origin"),
                "marketingid", r.p("marketingid"), "membermac", r.p("membermac"), "regtime", Rows.now()));
        return Reply.code("0000", "注册成功");
    }

    private static Reply resetPassword(Req r) {
        String phone = r.p("telephone");
        String pwd = r.p("newpassword");
        if (!isPhone(phone) || pwd.length() < 8 || pwd.length() > 20 || r.p("verifycode").isEmpty()) {
            return Reply.code("1000", "请求参数非法");
        }
        Map<String, Object> u = user(r.store, phone);
        if (u == null) return Reply.code("2001", "用户名不存在");
        Reply refused = checkCode(r, phone);
        if (refused != null) return refused;
        u.put("password", pwd);
        return Reply.code("0000", "修改成功");
    }

    /** Profile edit: Table "0" saved, "1" no such user. */
    private static Reply edit(Req r) {
        Map<String, Object> u = user(r.store, r.p("telephone"));
        if (u == null) return Reply.code("0000", "用户名不存在", "Table", "1");
        u.put("sex", r.p("sex"));
        u.put("IDcard", r.p("idcard"));
        u.put("truename", r.p("truename"));
        u.put("email", r.p("email"));
        return Reply.code("0000", "操作成功", "Table", "0");
    }

    // ---- saved passengers: TicketType 1 adult, 2 child, 3 free child riding with an adult ----

    private static Reply passengers(Req r) {
        String name = r.p("username");
        if (name.isEmpty()) return Reply.code("1000", "请先登录");
        if (user(r.store, name) == null) return Reply.code("2001", "用户名不存在");
        switch (r.method()) {
            case "GET":
                return listPassengers(r.store, name);
            case "POST":
                return addPassenger(r, name);
            case "SET":
                return setPassenger(r, name);
            case "DELETE":
                return deletePassenger(r, name);
            default:
                return Reply.code("1000", "请求参数非法");
        }
    }

    static Map<String, Object> passenger(Store st, String user, String id) {
        for (Map<String, Object> p : st.where("passengers", "username", user)) {
            if (Store.s(p, "PassengerID").equals(id)) return p;
        }
        return null;
    }

    /** The free child riding with an adult, or null. */
    private static Map<String, Object> childOf(Store st, String user, String adultId) {
        for (Map<String, Object> p : st.where("passengers", "username", user)) {
            if (Store.s(p, "TicketType").equals("3") && Store.s(p, "adultPassengerID").equals(adultId)) return p;
        }
        return null;
    }

    /**
     * Each row names its partner under adultPassengerID/adultName/adultCredentialsNo: a free
     * child its adult, an adult the free child riding with it (AddPassenger offers only adults
     * with none; EditPassenger sends it back, or "" to unbind).
     */
    private static Reply listPassengers(Store st, String user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : st.where("passengers", "username", user)) {
            Map<String, Object> row = Rows.pick(p, "PassengerID", "PassengerName", "CredentialsNo", "PassengerPhone",
                    "isdefaultgetticket", "TicketType", "minorities");
            String type = Store.s(p, "TicketType");
            Map<String, Object> partner = type.equals("3") ? passenger(st, user, Store.s(p, "adultPassengerID"))
                    : type.equals("1") ? childOf(st, user, Store.s(p, "PassengerID")) : null;
            row.put("adultPassengerID", partner == null ? "" : Store.s(partner, "PassengerID"));
            row.put("adultName", partner == null ? "" : Store.s(partner, "PassengerName"));
            row.put("adultCredentialsNo", partner == null ? "" : Store.s(partner, "CredentialsNo"));
            rows.add(row);
        }
        return Reply.code("0000", "查询成功", "returnvalue", "0", "Table", rows);
    }

    /** Checks the passenger fields sent: null when they are usable, else the refusal. */
    private static Reply checkFields(Req r) {
        if (r.p("PassengerName").trim().isEmpty() || r.p("CredentialsNo").trim().isEmpty()) {
            return Reply.code("1000", "请完善旅客信息");
        }
        if (!r.p("TicketType").matches("[123]")) return Reply.code("1000", "请选择旅客类型");
        return null;
    }

    private static boolean idTaken(Store st, String user, String credentialsNo, String exceptId) {
        for (Map<String, Object> p : st.where("passengers", "username", user)) {
            if (Store.s(p, "CredentialsNo").equalsIgnoreCase(credentialsNo) && !Store.s(p, "PassengerID").equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    /** The adult a free child may ride with: the user's own adult with no free child yet (besides this one). */
    private static Reply checkAdult(Store st, String user, String adultId, String childId) {
        Map<String, Object> a = passenger(st, user, adultId);
        if (a == null || !Store.s(a, "TicketType").equals("1")) return Reply.code("1000", "所选陪同成人无效");
        Map<String, Object> c = childOf(st, user, adultId);
        if (c != null && !Store.s(c, "PassengerID").equals(childId)) return Reply.code("1000", "该成人已有免票儿童陪同");
        return null;
    }

    private static void fill(Map<String, Object> p, Req r) {
        p.put("PassengerName", r.p("PassengerName").trim());
        p.put("CredentialsType", r.p("CredentialsType"));
        p.put("CredentialsNo", r.p("CredentialsNo").trim());
        p.put("TicketType", r.p("TicketType"));
        p.put("PassengerPhone", r.p("PassengerPhone"));
        p.put("isdefaultgetticket", r.p("isdefaultgetticket"));
        p.put("PassengerType", r.p("PassengerType"));
        p.put("minorities", r.p("minorities"));
    }

    /** Add: Code 0000 with Table "0" added, "3" this ID number is already saved. */
    private static Reply addPassenger(Req r, String user) {
        Reply refused = checkFields(r);
        if (refused != null) return refused;
        if (idTaken(r.store, user, r.p("CredentialsNo").trim(), "")) {
            return Reply.code("0000", "当前身份证号已添加过", "Table", "3");
        }
        String adult = r.p("TicketType").equals("3") ? r.p("adultPassengerID") : "";
        if (!adult.isEmpty()) {
            refused = checkAdult(r.store, user, adult, "");
            if (refused != null) return refused;
        }
        Map<String, Object> p = Reply.obj("PassengerID", "P" + r.store.nextId(), "username", user);
        fill(p, r);
        p.put("adultPassengerID", adult);
        r.store.t("passengers").add(p);
        return Reply.code("0000", "添加成功", "Table", "0");
    }

    /** Edit: Code 0000 with Table "0" saved, else Table "1"/"3" with Msg; adultPassengerID binds or unbinds the free child. */
    private static Reply setPassenger(Req r, String user) {
        String id = r.p("PassengerID");
        Map<String, Object> p = passenger(r.store, user, id);
        if (p == null) return Reply.code("0000", "乘客不存在", "Table", "1");
        Reply refused = checkFields(r);
        if (refused != null) return refused;
        if (!r.p("TicketType").equals(Store.s(p, "TicketType"))) return Reply.code("0000", "旅客类型不可修改", "Table", "1");
        if (idTaken(r.store, user, r.p("CredentialsNo").trim(), id)) {
            return Reply.code("0000", "当前身份证号已添加过，请勿重复使用", "Table", "3");
        }
        String partner = r.p("adultPassengerID");
        String type = Store.s(p, "TicketType");
        if (type.equals("3") && !partner.isEmpty()) {
            refused = checkAdult(r.store, user, partner, id);
            if (refused != null) return refused;
        }
        Map<String, Object> newChild = null;
        if (type.equals("1") && !partner.isEmpty()) {
            newChild = passenger(r.store, user, partner);
            boolean free = newChild != null && Store.s(newChild, "TicketType").equals("3")
                    && (Store.s(newChild, "adultPassengerID").isEmpty() || Store.s(newChild, "adultPassengerID").equals(id));
            if (!free) return Reply.code("0000", "所选免票儿童无效", "Table", "1");
        }
        fill(p, r);
        if (type.equals("3")) {
            p.put("adultPassengerID", partner);
        } else if (type.equals("1")) {
            Map<String, Object> old = childOf(r.store, user, id);
            if (old != null && old != newChild) old.put("adultPassengerID", "");
            if (newChild != null) newChild.put("adultPassengerID", id);
        }
        return Reply.code("0000", "修改成功", "Table", "0");
    }

    private static Reply deletePassenger(Req r, String user) {
        Map<String, Object> p = passenger(r.store, user, r.p("PassengerID"));
        if (p == null) return Reply.code("2000", "乘客不存在");
        r.store.t("passengers").remove(p);
        Map<String, Object> child = childOf(r.store, user, Store.s(p, "PassengerID"));
        if (child != null) child.put("adultPassengerID", "");
        return Reply.code("0000", "删除成功");
    }
}
