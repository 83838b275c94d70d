/*
 * Drives the registration, login and password reset screens under Robolectric against the
 * StubServer, checking the toast each step answers with, the stored session values and the
 * server's records. Helpers fill fields by view id, click, and wait on the main looper through
 * Host.until, because replies come from other threads; open builds the next activity from the
 * intent the current one started. setUp clears the recorded URLs, so keptOutOfUrls sees only the
 * current test's requests. The server's store outlives each test, so fresh phones and new users
 * are picked by searching it.
 */
package com.example.newjowinway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.host.Host;
import com.example.utils.Myshared;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import stubs.server.Store;

/** Register, log in and reset the password, from the "我" tab through the login screen, against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A user the store already holds; the tests log in as it with the password 123456.
     */
    static final String SEEDED = "13800000000";
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Host.URLS.clear();
    }

    @Test
    public void registerFromTheLoginScreenThenLogIn() {
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // With no session, this entry opens LoginActivity, which open() checks.
        click(mine, R.id.mine_feedback_rl);
        LoginActivity login = open(mine, LoginActivity.class);
        click(login, R.id.login_to_regist);
        RegistActivity reg = open(login, RegistActivity.class);
        click(reg, R.id.register_lkxz);
        WebView terms = open(reg, AllXzActivity.class).findViewById(R.id.xzWeb);
        // The terms page address is checked first, then fetched from the server to show that it
        // serves that page.
        assertEquals("http://api.busline.example/html/HTMLPage2.html", shadowOf(terms).getLastLoadedUrl());
        assertTrue(Host.page(shadowOf(terms).getLastLoadedUrl()).contains("<title>旅客注册须知</title>"));

        String phone = freshPhone();
        type(reg, R.id.regist_et_phone, phone);
        clickFor(reg, R.id.regist_send, "发送成功");
        TextView send = reg.findViewById(R.id.regist_send);
        // After a successful send, the button is locked behind a 60-second countdown; idling the
        // looper's clock for 60 seconds unlocks it.
        assertFalse(send.isClickable());
        assertEquals("60秒", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isClickable());
        assertEquals("发送验证码", send.getText().toString());

        // lastSms gives the code the server recorded as sent to that phone.
        fillRegistration(reg, phone, server.lastSms(phone), "secret123", "secret123");
        click(reg, R.id.register_checkbox_zhuce);
        clickFor(reg, R.id.regist_to_regist, "注册成功");
        assertTrue(reg.isFinishing());
        Intent back = shadowOf(reg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // Registration returns to login with CLEAR_TOP, and the test builds that login screen from
        // the same intent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        logIn(Robolectric.buildActivity(LoginActivity.class, back).setup().get(), phone, "secret123");
        assertEquals(phone, prefs().getString("userid", ""));
        // Checks that the register and login endpoints were called and that the password never
        // appeared in any URL.
        keptOutOfUrls("secret123", "/UserInsert/", "/UserLogin/");
    }

    @Test
    public void registerRefusesBadInputUsedPhoneAndWrongCode() {
        RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(reg, R.id.regist_et_phone, "12345");
        clickFor(reg, R.id.regist_send, "填写不正确，请核对手机号码!");
        type(reg, R.id.regist_et_phone, SEEDED);
        clickFor(reg, R.id.regist_send, "该手机号已注册");
        // The box toggles on each click: this click ticks it so the server checks can run, and the
        // second click further down unticks it to get the agreement message.
        click(reg, R.id.register_checkbox_zhuce);
        fillRegistration(reg, SEEDED, "123456", "secret123", "secret123");
        // The seeded phone already belongs to a user, so the server refuses the registration.
        clickFor(reg, R.id.regist_to_regist, "用户名已存在");
        type(reg, R.id.regist_et_phone, "12345");
        clickFor(reg, R.id.regist_to_regist, "请求参数非法");

        String phone = freshPhone();
        type(reg, R.id.regist_et_phone, phone);
        // No code was ever sent to this fresh phone (the code field still holds 123456), and this
        // gives a different message from the wrong-code case below.
        clickFor(reg, R.id.regist_to_regist, "验证码验证失败");
        // Ends any countdown still running from the earlier sends, so the send button accepts the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        clickFor(reg, R.id.regist_send, "发送成功");
        type(reg, R.id.regist_yzm, wrong(server.lastSms(phone)));
        clickFor(reg, R.id.regist_to_regist, "验证码错误");

        type(reg, R.id.regist_yzm, server.lastSms(phone));
        type(reg, R.id.regist_et_pwd, "short");
        // A short password gets the length message even though the two passwords also differ here,
        // so length is checked first.
        clickFor(reg, R.id.regist_to_regist, "密码长度不符合");
        fillRegistration(reg, phone, server.lastSms(phone), "secret123", "secret124");
        clickFor(reg, R.id.regist_to_regist, "两次输入的密码不一致");
        type(reg, R.id.regist_et_pwd1, "secret123");
        click(reg, R.id.register_checkbox_zhuce);
        clickFor(reg, R.id.regist_to_regist, "请阅读并同意旅客注册须知");
        // The box is still unticked, so the expected message shows that the empty-field check
        // answers before the agreement check.
        type(reg, R.id.regist_yzm, "");
        clickFor(reg, R.id.regist_to_regist, "注册信息不完整");
        // None of the refused attempts may have created the user.
        assertNull(server.store.find("users", "username", phone));
    }

    @Test
    public void logInFromMeStoresTheSession() {
        Me mine = new Me();
        // Before login, the tab shows the not-logged-in label.
        assertEquals("未登录", ((TextView) mine.get().findViewById(R.id.mine_username)).getText().toString());
        click(mine.get(), R.id.mine_person_inf);
        logIn(open(mine.get(), LoginActivity.class), SEEDED, "123456");

        Myshared prefs = prefs();
        String token = prefs.getString("token", "");
        // The stored token must map to the seeded user in the server's tokens table.
        assertEquals(SEEDED, Store.s(server.store.find("tokens", "token", token), "username"));
        assertEquals(SEEDED, prefs.getString("userid", ""));
        assertEquals("张三 男 zhangsan@mail.example 370202198503154516", prefs.getString("truename", "") + " "
                + prefs.getString("sex", "") + " " + prefs.getString("email", "") + " " + prefs.getString("IDcard", ""));
        assertEquals("1", prefs.getString(Myshared.ISLOGINSTATE, ""));
        assertEquals(1, prefs.getInt("loginCount", 0));
        // The stored url carries the session token and the city name.
        assertEquals("http://wx.service.example/?userid=" + token + "&cityname=青岛", prefs.getString("url", ""));
        // Returning to the tab makes it show the logged-in phone as its user name.
        mine.back();
        assertEquals(SEEDED, ((TextView) mine.get().findViewById(R.id.mine_username)).getText().toString());
    }

    @Test
    public void logInRefusesEmptyFieldsUnknownUserAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, SEEDED);
        click(login, R.id.login_login);
        assertEquals("请完善登录信息", ShadowToast.getTextOfLatestToast());
        // No dialog is expected, which the test takes to mean that no request was sent for the
        // incomplete form.
        assertNull("no request is made", ShadowDialog.getLatestDialog());
        type(login, R.id.login_phone, freshPhone());
        type(login, R.id.login_pwd, "123456");
        clickFor(login, R.id.login_login, "用户名不存在");
        type(login, R.id.login_phone, SEEDED);
        type(login, R.id.login_pwd, "1234567");
        clickFor(login, R.id.login_login, "密码错误");
        // Failed logins keep the screen open and store no token.
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("token", ""));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        String phone = newUser("oldpass123");
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // This entry also needs a login, so it opens the login screen.
        click(mine, R.id.mine_order_rl);
        LoginActivity login = open(mine, LoginActivity.class);
        click(login, R.id.login_lost_pwd);
        ZhmmActivity1 reset = open(login, ZhmmActivity1.class);
        type(reset, R.id.zhmm_et_phone, phone);
        clickFor(reset, R.id.zhmm_send_yzm, "发送成功");
        fillReset(reset, phone, server.lastSms(phone), "newpass123", "newpass123");
        clickFor(reset, R.id.zhmm_submit, "修改成功");
        // The reset screen closes on success, leaving the earlier login screen to log in with the
        // new password.
        assertTrue(reset.isFinishing());
        logIn(login, phone, "newpass123");
        keptOutOfUrls("newpass123", "/UserPwdForgetEdit/", "/UserLogin/");
    }

    /** The calls were made, and no URL requested carried the secret (a password, an ID number) or a verification code. */
    static void keptOutOfUrls(String secret, String... paths) {
        // Matching is by substring, so a path only has to occur somewhere in a recorded URL.
        for (String path : paths) assertTrue(path, Host.URLS.stream().anyMatch(u -> u.contains(path)));
        // Any URL carrying a verifycode= parameter also fails the check, whatever its value.
        for (String u : Host.URLS) assertFalse(u, u.contains(secret) || u.contains("verifycode="));
    }

    @Test
    public void resetRefusesUnknownPhoneWrongAndReusedCode() {
        String phone = newUser("oldpass123");
        String unknown = freshPhone();
        ZhmmActivity1 reset = Robolectric.buildActivity(ZhmmActivity1.class).setup().get();
        type(reset, R.id.zhmm_et_phone, unknown);
        clickFor(reset, R.id.zhmm_send_yzm, "用户名不存在");
        fillReset(reset, unknown, "123456", "newpass123", "newpass123");
        clickFor(reset, R.id.zhmm_submit, "用户名不存在");

        type(reset, R.id.zhmm_et_phone, phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        clickFor(reset, R.id.zhmm_send_yzm, "发送成功");
        String code = server.lastSms(phone);
        fillReset(reset, phone, code, "newpass123", "newpass124");
        clickFor(reset, R.id.zhmm_submit, "两次密码输入不一致");
        fillReset(reset, phone, code, "short", "short");
        clickFor(reset, R.id.zhmm_submit, "密码长度不能小于8位字母或数字");
        fillReset(reset, phone, wrong(code), "newpass123", "newpass123");
        clickFor(reset, R.id.zhmm_submit, "验证码错误");
        fillReset(reset, phone, code, "newpass123", "newpass123");
        // Only the correct code with matching passwords of sufficient length succeeds, after the
        // refused tries with that same code.
        clickFor(reset, R.id.zhmm_submit, "修改成功");

        ZhmmActivity1 again = Robolectric.buildActivity(ZhmmActivity1.class).setup().get();
        fillReset(again, phone, code, "other12345", "other12345");
        // A code already used by a successful reset is refused on a new screen.
        clickFor(again, R.id.zhmm_submit, "验证码验证失败");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_pwd, "oldpass123");
        // The old password is now refused, showing that the reset took effect.
        clickFor(login, R.id.login_login, "密码错误");
    }

    // ---- helpers, shared with MineTest ----

    /** The "我" tab on its own, kept so the test can bring it back to the front. */
    static final class Me {
        /**
         * Built through setup, so the tab is created, started and resumed.
         */
        private final ActivityController<MineActivity> c =
                Robolectric.buildActivity(MineActivity.class).setup();

        MineActivity get() {
            return c.get();
        }

        /** The user comes back to the tab from a screen it opened. */
        void back() {
            // Pauses and stops the tab, then restarts and resumes it, the path an activity takes
            // when it comes back into view.
            c.pause().stop().restart().start().resume();
        }
    }

    /** The "我" tab after the user logged in through the login screen a tab entry opened. */
    static MineActivity loggedIn(Me mine, String phone, String pwd) {
        click(mine.get(), R.id.mine_feedback_rl);
        logIn(open(mine.get(), LoginActivity.class), phone, pwd);
        mine.back();
        return mine.get();
    }

    static void logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_pwd, pwd);
        click(login, R.id.login_login);
        // A successful login finishes the screen; Host.until fails after its time limit if it
        // never does.
        Host.until(login::isFinishing);
    }

    /** Builds the activity the screen just started, checking it is the one expected. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // opened only once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Clicks and waits for the toast the screen answers with (after the server's reply, if any). */
    static void clickFor(Activity a, int id, String toast) {
        // Clearing old toasts first keeps an earlier message from ending the wait.
        ShadowToast.reset();
        click(a, id);
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static Myshared prefs() {
        return new Myshared(RuntimeEnvironment.getApplication());
    }

    /** A phone no user has and no code was sent to (the server's store lives for the whole JVM). */
    static String freshPhone() {
        StubServer s = Host.server();
        // Locked on the store so that a search and the insert in newUser, which takes the same
        // lock, are not interleaved.
        synchronized (s.store) {
            for (int n = 0; ; n++) {
                // Candidates run 13713130000, 13713130001 and so on; the first one with no user
                // and no recorded SMS is returned.
                String p = String.format("1371313%04d", n);
                if (s.store.find("users", "username", p) == null && s.lastSms(p) == null) return p;
            }
        }
    }

    /** A registered user with an empty profile, as registration leaves it. */
    static String newUser(String pwd) {
        StubServer s = Host.server();
        synchronized (s.store) {
            String p = freshPhone();
            // Profile fields are empty strings; username and telephone both hold the phone, and
            // the password is stored as given.
            Map<String, Object> u = new LinkedHashMap<>();
            for (String k : new String[] {"truename", "sex", "email", "IDcard"}) u.put(k, "");
            u.put("username", p);
            u.put("telephone", p);
            u.put("password", pwd);
            s.store.t("users").add(u);
            return p;
        }
    }

    private static String wrong(String code) {
        // Switches the sixth character between 0 and 1 so that the code surely differs: 482930
        // gives 482931, 482931 gives 482930, and any other sixth digit becomes 0; the code needs
        // at least six characters.
        return code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
    }

    /**
     * Sets all four registration fields in one call and leaves the agreement box as it is.
     */
    private static void fillRegistration(Activity reg, String phone, String code, String pwd, String pwd1) {
        type(reg, R.id.regist_et_phone, phone);
        type(reg, R.id.regist_yzm, code);
        type(reg, R.id.regist_et_pwd, pwd);
        type(reg, R.id.regist_et_pwd1, pwd1);
    }

    private static void fillReset(Activity reset, String phone, String code, String pwd, String pwd1) {
        type(reset, R.id.zhmm_et_phone, phone);
        type(reset, R.id.zhmm_yzm, code);
        type(reset, R.id.zhmm_et_pwd1, pwd);
        type(reset, R.id.zhmm_et_pwd2, pwd1);
    }
}
