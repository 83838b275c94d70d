/*
 * Drives the profile tab's screens with Robolectric against the stub server from Host. The tests
 * check which screen each click starts, the extras it passes, the toasts shown and the store rows
 * that change. Login, typing and clicking go through AccountTest's helpers. Tests that edit a row
 * either use a fresh account from newUser or put the row's values back in a finally block. The
 * private helpers read what an activity's shadow recorded after a click.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AccountTest.SEEDED;
import static com.example.newjowinway.AccountTest.click;
import static com.example.newjowinway.AccountTest.clickFor;
import static com.example.newjowinway.AccountTest.loggedIn;
import static com.example.newjowinway.AccountTest.newUser;
import static com.example.newjowinway.AccountTest.open;
import static com.example.newjowinway.AccountTest.prefs;
import static com.example.newjowinway.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.host.Host;
import com.example.utils.Myshared;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;
import stubs.server.Store;

/** The "我" tab: its entries, profile and logout, feedback, coupons and the about page, against the server. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    /**
     * Fetched afresh before each test; tests read and change rows through its store.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @Test
    public void entriesOpenTheirScreensOrTheLoginScreenWhenLoggedOut() {
        // This order pairs index by index with the opened array below.
        int[] entries = {R.id.mine_person_inf, R.id.mine_order_rl, R.id.mine_custom_bus_rl,
                R.id.mine_custom_school_bus_rl, R.id.mine_red_encelope_rl, R.id.mine_common_passenger_rl,
                R.id.mine_common_student_rl, R.id.mine_feedback_rl};
        AccountTest.Me mine = new AccountTest.Me();
        // While logged out, each of these entries leads to the login screen.
        for (int id : entries) assertEquals("LoginActivity", started(mine.get(), id));
        // The about entry opens even without a login.
        assertEquals("MineAboutJowinActivity", started(mine.get(), R.id.mine_about_newjoun_rl));

        loggedIn(mine, SEEDED, "123456");
        String[] opened = {"MinePersonalInfActivity username=" + SEEDED, "MineOrderListActivity", "MineWddzActivity icon=bus",
                "MineWddzActivity icon=xc", "MineDiscountActivity username=" + SEEDED, "MinePassenger icon=bus",
                "MinePassenger icon=dz", "MineYjfkActivity username=" + SEEDED};
        // Each expected string is the started class's simple name followed by each extra as
        // key=value, as built by started.
        for (int i = 0; i < entries.length; i++) assertEquals(opened[i], started(mine.get(), entries[i]));
    }

    @Test
    public void profileRefusesABadIdCardSavesAValidOneAndLogsOut() {
        // A fresh user keeps these profile edits off the seeded account.
        String phone = newUser("secret123");
        AccountTest.Me mine = new AccountTest.Me();
        loggedIn(mine, phone, "secret123");
        click(mine.get(), R.id.mine_person_inf);
        MinePersonalInfActivity profile = open(mine.get(), MinePersonalInfActivity.class);
        assertEquals("身份证", ((TextView) profile.findViewById(R.id.mine_per_inf_sfz)).getHint().toString());
        type(profile, R.id.mine_per_inf_sex, "女");
        type(profile, R.id.mine_per_inf_name, "李四");
        type(profile, R.id.mine_per_inf_email, "lisi@mail.example");
        type(profile, R.id.mine_per_inf_sfz, "370202198503154517");
        // This number differs from the one accepted below only in its last digit, and it is
        // refused as invalid. The next one is 17 characters long and is refused for its length.
        clickFor(profile, R.id.mine_per_inf_save, "身份证无效，不是合法的身份证号码");
        type(profile, R.id.mine_per_inf_sfz, "37020219851503154");
        clickFor(profile, R.id.mine_per_inf_save, "身份证号码长度应该为15位或18位");
        Map<String, Object> user = server.store.find("users", "username", phone);
        // Neither refusal reached the server, so IDcard is still empty.
        assertEquals("", Store.s(user, "IDcard"));

        type(profile, R.id.mine_per_inf_sfz, "370202198503154516");
        clickFor(profile, R.id.mine_per_inf_save, "操作成功");
        assertTrue(profile.isFinishing());
        // The four fields are joined into one string so a single assert shows them all.
        assertEquals("女 370202198503154516 李四 lisi@mail.example", Store.s(user, "sex") + " " + Store.s(user, "IDcard")
                + " " + Store.s(user, "truename") + " " + Store.s(user, "email"));

        // Going back and reopening the profile shows that the saved name is read back.
        mine.back();
        click(mine.get(), R.id.mine_person_inf);
        profile = open(mine.get(), MinePersonalInfActivity.class);
        assertEquals("李四", ((TextView) profile.findViewById(R.id.mine_per_inf_name)).getText().toString());
        // Quitting logs out: the login state becomes "0", token and userid are removed, the tab
        // shows its logged-out name, and the entry again leads to the login screen.
        click(profile, R.id.mine_per_inf_quit);
        assertTrue(profile.isFinishing());
        Myshared prefs = prefs();
        assertEquals("0", prefs.getString(Myshared.ISLOGINSTATE, ""));
        assertNull(prefs.getString("token", null));
        assertNull(prefs.getString("userid", null));
        mine.back();
        assertEquals("未登录", ((TextView) mine.get().findViewById(R.id.mine_username)).getText().toString());
        assertEquals("LoginActivity", started(mine.get(), R.id.mine_person_inf));
    }

    @Test
    public void feedbackNeedsACategoryAndIsStored() {
        String phone = newUser("secret123");
        AccountTest.Me mine = new AccountTest.Me();
        loggedIn(mine, phone, "secret123");
        click(mine.get(), R.id.mine_feedback_rl);
        MineYjfkActivity form = open(mine.get(), MineYjfkActivity.class);
        // The phone field starts filled with the logged-in username.
        assertEquals(phone, ((TextView) form.findViewById(R.id.yjfk_telep)).getText().toString());
        type(form, R.id.yjfk_nrtext, "车站指示不清楚");
        // Text alone is refused; once the category button is pressed the same submit succeeds.
        // That category is stored as "3".
        clickFor(form, R.id.yao_yjfk_submit, "请填写手机号并选择产品类型");
        click(form, R.id.yjfk_cplb_yc);
        clickFor(form, R.id.yao_yjfk_submit, "提交成功,感谢您提的宝贵意见");
        assertTrue(form.isFinishing());
        List<Map<String, Object>> rows = server.store.where("feedback", "username", phone);
        assertEquals(1, rows.size());
        assertEquals("3 车站指示不清楚", Store.s(rows.get(0), "nrlb") + " " + Store.s(rows.get(0), "nrtext"));
    }

    @Test
    public void couponsShowUsedAndUnusedApart() {
        AccountTest.Me mine = new AccountTest.Me();
        loggedIn(mine, SEEDED, "123456");
        click(mine.get(), R.id.mine_red_encelope_rl);
        ListView list = open(mine.get(), MineDiscountActivity.class).findViewById(R.id.discount_listView);
        // The adapter is set only after the server replies, so the test waits for it.
        Host.until(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        // There is one row per coupon the store holds for the user.
        assertEquals(server.store.where("coupons", "username", SEEDED).size(), rows.getCount());
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            String status = ((TextView) row.findViewById(R.id.personal_discount_status)).getText().toString();
            // getCreatedFromResId gives the drawable the row's background came from. A used coupon
            // gets one mipmap and any other status gets the other.
            int back = shadowOf(row.findViewById(R.id.discount_back).getBackground()).getCreatedFromResId();
            assertEquals(status, status.equals("已使用") ? R.mipmap.youhui2 : R.mipmap.youhui1, back);
            seen.add(status);
        }
        // The seeded user must hold both kinds so that both branches above are checked.
        assertTrue(seen.toString(), seen.contains("已使用") && seen.contains("未使用"));

        // A new user has no coupons, so the screen shows a toast instead of rows.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), MineDiscountActivity.class)
                .putExtra("username", newUser("secret123"));
        Robolectric.buildActivity(MineDiscountActivity.class, none).setup();
        Host.until(() -> "暂无优惠劵或优惠卡".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutShowsTheVersionAndChecksForAnUpdate() {
        MineAboutJowinActivity about = about();
        assertEquals("当前版本号:1.0", ((TextView) about.findViewById(R.id.mine_about_version)).getText().toString());
        // The server's version equals the app's, so the check reports no update.
        clickFor(about, R.id.mine_ab_version, "当前已是最新版本");

        Map<String, Object> v = server.store.find("appversion", "h_type", "1");
        String was = Store.s(v, "version_id");
        String wasType = Store.s(v, "updatetype");
        // Raising version_id makes the server offer an update.
        v.put("version_id", "2");
        try {
            click(about, R.id.mine_ab_version);
            // The dialog shows the row's update_content; confirming it starts UpdateService with
            // the row's downloadurl.
            Host.until(() -> ShadowDialog.getLatestDialog() != null);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals(Store.s(v, "update_content"), ((TextView) ask.findViewById(R.id.widget_alert_msg)).getText().toString());
            ask.findViewById(R.id.widget_alert_pos).performClick();
            assertEquals(Store.s(v, "downloadurl"), update(about));

            // With updatetype "Y", the click starts the service without a new dialog, so the
            // latest dialog is still the first one.
            v.put("updatetype", "Y");
            click(about, R.id.mine_ab_version);
            Host.until(() -> shadowOf(about).peekNextStartedService() != null);
            assertEquals(Store.s(v, "downloadurl"), update(about));
            assertEquals(ask, ShadowDialog.getLatestDialog());
        } finally {
            // Restored in finally so the row keeps its seeded values whatever the asserts did.
            v.put("version_id", was);
            v.put("updatetype", wasType);
        }
    }

    @Test
    public void aboutOpensNoticesHelpAndServicePhonesThatCallOnceAllowed() {
        MineAboutJowinActivity about = about();
        click(about, R.id.mine_ab_gg);
        ListView notices = open(about, GongGaoActivity.class).findViewById(R.id.fwgg_listView1);
        Host.until(() -> notices.getAdapter() != null);
        // The notice list has one row per news entry the store holds for that city.
        assertEquals(server.store.where("news", "cityname", "青岛").size(), notices.getAdapter().getCount());
        click(about, R.id.mine_ab_help);
        WebView help = open(about, HelpActivity.class).findViewById(R.id.help_webview);
        assertEquals("http://api.app-service.example/html/helper.html", shadowOf(help).getLastLoadedUrl());
        // Host.page fetches the loaded page so its title can be checked.
        assertTrue(Host.page(shadowOf(help).getLastLoadedUrl()).contains("<title>帮助中心</title>"));

        click(about, R.id.mine_ab_kf);
        KfServiceActivity kf = open(about, KfServiceActivity.class);
        ListView phones = kf.findViewById(R.id.kf_listview);
        Host.until(() -> phones.getAdapter() != null);
        assertEquals(server.store.t("servicephones").size(), phones.getAdapter().getCount());
        String first = Store.s(server.store.t("servicephones").get(0), "customerservicephone");
        // CALL_PHONE is not granted yet, so confirming starts the permission request instead of a
        // call.
        confirmCall(phones, "确定拨打" + first + "？");
        // no call: the permission is asked for
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(kf).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(kf).getLastRequestedPermission().requestedPermissions[0]);
        // Once the permission is granted, the same confirm starts ACTION_CALL with a tel: uri of
        // the first phone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        confirmCall(phones, "确定拨打" + first + "？");
        Intent call = shadowOf(kf).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + first, call.getAction() + " " + call.getData());
    }

    private MineAboutJowinActivity about() {
        // Each call builds a new tab and opens the about screen from it.
        AccountTest.Me mine = new AccountTest.Me();
        click(mine.get(), R.id.mine_about_newjoun_rl);
        return open(mine.get(), MineAboutJowinActivity.class);
    }

    /** Taps the first phone and confirms the dialog that asks. */
    private static void confirmCall(ListView phones, String question) {
        // Clicking the view from getView(0) fires the item listener for position 0. The dialog is
        // read at once, without waiting, so it must already be shown when the click returns.
        phones.performItemClick(phones.getAdapter().getView(0, null, phones), 0, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) ask.findViewById(R.id.widget_alert_title)).getText().toString());
        ask.findViewById(R.id.widget_alert_pos).performClick();
    }

    /** The url handed to the UpdateService the screen started. */
    private static String update(Activity a) {
        // getNextStartedService takes the intent off the shadow's queue, so the next call sees the
        // service started after it.
        Intent i = shadowOf(a).getNextStartedService();
        assertEquals(UpdateService.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url");
    }

    /** Taps an entry: the screen it opened and the extras it handed over. */
    private static String started(Activity a, int id) {
        click(a, id);
        // getNextStartedActivity likewise takes this click's intent off the queue; if the click
        // started nothing, i is null.
        Intent i = shadowOf(a).getNextStartedActivity();
        // The greedy ".*\." strips everything up to the last dot, e.g.
        // "com.example.newjowinway.LoginActivity" becomes "LoginActivity".
        StringBuilder b = new StringBuilder(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        if (i.getExtras() != null) {
            for (String k : i.getExtras().keySet()) b.append(' ').append(k).append('=').append(i.getExtras().get(k));
        }
        return b.toString();
    }
}
