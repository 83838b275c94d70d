/*
 * Drives the passenger screens under Robolectric against the test server that Host starts, and
 * checks both what the screens show and the rows left in the server's store. Before any screen is
 * built, each test signs in a newly registered user by writing its id and login flag straight into
 * shared preferences. Screens are reached from the list screen or built directly with an "icon"
 * extra that selects their mode. Each action is followed by a wait for the toast or dialog the
 * screen answers with. Store reads happen under the store's lock so they do not interleave with
 * the server's own handling.
 */
package com.example.newjowinway;

import static com.example.newjowinway.AccountTest.click;
import static com.example.newjowinway.AccountTest.open;
import static com.example.newjowinway.AccountTest.prefs;
import static com.example.newjowinway.AccountTest.type;
import static com.example.newjowinway.TicketTest.index;
import static com.example.newjowinway.TicketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.host.Host;
import com.example.model.PassengerModel;
import com.example.utils.Myshared;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Reply;
import stubs.server.Store;

/** Passengers (issue 8): a new user's saved passengers and students, added, listed, edited, linked and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PassengerTest {
    /**
     * The adult ID number used in the first test. The validation test reuses it: its last case
     * saves it, and a second form is then refused as a duplicate.
     */
    private static final String ADULT = "370202198804123318";
    /**
     * The username registered in setUp. Every store lookup and removal in this class filters on
     * it.
     */
    private String user;

    @Before
    public void setUp() {
        Host.server();
        user = AccountTest.newUser("secret123");
        // Writing the user id and login flag directly makes the screens treat the user as logged
        // in without going through the login screen.
        prefs().saveData("userid", user);
        prefs().saveData(Myshared.ISLOGINSTATE, "1");
    }

    @Test
    public void passengersAreAddedListedEditedLinkedUnlinkedAndDeleted() {
        // The list is built in "bus" mode and returned only after it toasts that there are no
        // passengers, which also shows that a new user starts with none.
        ActivityController<MinePassenger> mine = mine("bus", "您还没有添加过乘客，可在添加常用人中添加");
        // Type entries follow fill's order, so this adds an adult and the next line adds a child.
        add(mine.get(), "王大", ADULT, 0);
        add(mine.get(), "王小", "370202202003031551", 1);
        click(mine.get(), R.id.addperson);
        AddPassenger free = open(mine.get(), AddPassenger.class);
        // Type 2 is the free child, whose form also needs a companion adult before it can be
        // submitted.
        fill(free, "王小红", "370202201806012413", "13912345678", 2);
        // Tapping the companion row makes the form load the user's adults. At this point the only
        // adult is 王大, so companion expects exactly that one entry.
        click(free, R.id.attend_layout);
        companion(free, "王大(" + ADULT + ")");
        answer(() -> free.submit(null), "添加成功");
        // Returning reloads the list; three rows mean all three adds reached the server.
        ListView people = back(mine);
        assertEquals(3, people.getCount());

        EditPassenger adult = edit(mine.get(), "王大");
        // The adult's edit screen shows the free child linked to it in the "name(ID)" form.
        assertEquals("王小红(370202201806012413)", text(adult, R.id.edit_adult_attendchile));
        // Removing the link and confirming the alert clears the child's adultPassengerID on
        // submit.
        click(adult, R.id.edit_deletattend_child);
        ok(ShadowAlertDialog.getLatestAlertDialog());
        type(adult, R.id.editpass_telep, "13912345670");
        answer(() -> adult.submit(null), "修改成功");
        // One assertion joins both checks: an empty link for the child, then a bar, then the
        // adult's new phone, which gives exactly "|13912345670".
        assertEquals("|13912345670", partner("王小红") + "|" + Store.s(row("王大"), "PassengerPhone"));

        back(mine);
        EditPassenger child = edit(mine.get(), "王小红");
        click(child, R.id.edit_attend_layout);
        companion(child, "王大(" + ADULT + ")");
        answer(() -> child.submit(null), "修改成功");
        // Relinking from the child's side stores the adult's PassengerID on the child's row.
        assertEquals(Store.s(row("王大"), "PassengerID"), partner("王小红"));

        people = back(mine);
        int i = index(people, "王小");
        // A long press on the row found by name opens the delete confirmation; the index is passed
        // as both position and id.
        people.getOnItemLongClickListener().onItemLongClick(people, null, i, i);
        // The custom dialog's positive view confirms the delete, and the server then removes the
        // row.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_alert_pos).performClick();
        // The lambda needs an effectively final variable, and people is reassigned above.
        ListView list = people;
        Host.until(() -> list.getCount() == 2);
        assertEquals(-1, index(people, "王小"));
        // The row is gone from the server's store as well as from the screen.
        assertNull(row("王小"));

        synchronized (Host.server().store) { // the user deleted the others elsewhere
            // Removing the rows directly in the store, under its lock, leaves the server with none
            // for this user while the screen still shows one.
            Host.server().store.t("passengers").removeIf(p -> user.equals(Store.s(p, "username")));
        }
        // Resetting first means only a toast from this reload can end the wait below.
        ShadowToast.reset();
        mine.pause().stop().restart().start().resume();
        Host.until(() -> "您还没有添加过乘客，可在添加常用人中添加".equals(ShadowToast.getTextOfLatestToast()));
        // Zero rows show that the reload cleared the stale entry from the screen, and did not just
        // toast.
        assertEquals(0, people.getCount());
    }

    @Test
    public void aPassengerNeedsAPhoneAValidNewIdNumberAndAnAgeThatFitsItsType() {
        // The form is built straight from an intent, without the list screen, because only its
        // checks matter here.
        AddPassenger add = Robolectric.buildActivity(AddPassenger.class, screen(AddPassenger.class, "ck")).setup().get();
        // Each case holds ID, phone, type entry and expected toast, run in order on one form. The
        // cases cover a bad phone, a wrong ID length, a bad check digit, a bad month, an adult ID
        // given a child type, and a letter in the ID. Only the last, valid case adds a row.
        String[][] cases = {
            {ADULT, "1234", "0", "请输入合法的手机号"},
            {"37020219880412331", "13912345678", "0", "身份证号码长度应该为15位或18位"},
            {"370202198804123319", "13912345678", "0", "身份证无效，不是合法的身份证号码"},
            {"370202198813123318", "13912345678", "0", "身份证月份无效"},
            {ADULT, "13912345678", "1", "请输入合法儿童身份证号"},
            {ADULT, "13912345678", "2", "请输入合法儿童身份证号"},
            {"370202198A04123318", "13912345678", "1", "身份证15位号码都应为数字；18位号码除最后一位外都应为数字"},
            {ADULT, "13912345678", "0", "添加成功"},
        };
        for (String[] c : cases) {
            // Each fill overwrites the previous case's values on the same form.
            fill(add, "李雷", c[0], c[1], Integer.parseInt(c[2]));
            answer(() -> add.submit(null), c[3]);
        }
        // A new form with a different name but the saved ID must be refused, because the loop's
        // last case already saved that ID.
        AddPassenger again = Robolectric.buildActivity(AddPassenger.class, screen(AddPassenger.class, "ck")).setup().get();
        fill(again, "韩梅", ADULT, "13912345678", 0);
        answer(() -> again.submit(null), "当前身份证号已添加过，请勿重复使用");
    }

    @Test
    public void studentsAreAddedListedEditedAndOfferedForTheSchoolBus() {
        // In "dz" mode the list shows students, with its own empty-list toast.
        ActivityController<MinePassenger> mine = mine("dz", "您还没有添加过学生信息，可在添加学生中添加");
        click(mine.get(), R.id.addperson);
        AddPassenger add = open(mine.get(), AddPassenger.class);
        // Submitting before anything is filled must give the incomplete-student toast.
        answer(() -> add.submit(null), "请完善学生信息");
        type(add, R.id.addpass_stu_name, "韩梅梅");
        click(add, R.id.student_girl);
        click(add, R.id.cxqu_school_year);
        // The assertion further down expects the current year as the grade, so entry 6 of the
        // school-year dialog is the one that maps to it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        type(add, R.id.cxqu_school_class, "3班");
        type(add, R.id.addpass_stu_jhr_name, "韩父");
        // The first guardian's phone is deliberately too short, so the submit below fails only on
        // phone validation.
        type(add, R.id.addpass_stu_jhr_telep, "139123");
        type(add, R.id.addpass_stu_jhr_name1, "韩母");
        type(add, R.id.addpass_stu_jhr_telep1, "13912345679");
        answer(() -> add.submit(null), "请输入合法的手机号");
        type(add, R.id.addpass_stu_jhr_telep, "13912345678");
        answer(() -> add.submit(null), "添加成功");
        ListView students = back(mine);
        PassengerModel s = (PassengerModel) students.getItemAtPosition(0);
        // The joined values show how a student fills the list model: getPassId holds the sex,
        // getPassengerIDKey the first guardian's name, getPassTelep that guardian's phone and
        // getContactname2 the second guardian.
        assertEquals("韩梅梅|女|韩父|13912345678|韩母|3班|" + java.time.Year.now(), String.join("|", s.getPassName(),
                s.getPassId(), s.getPassengerIDKey(), s.getPassTelep(), s.getContactname2(), s.getS_class(), s.getS_grade()));

        // The row view is built by the adapter itself so its edit icon can be clicked, the same
        // path edit() uses for passengers.
        students.getAdapter().getView(0, null, students).findViewById(R.id.imageView1).performClick();
        EditPassenger edit = open(mine.get(), EditPassenger.class);
        assertEquals("韩梅梅|3班", text(edit, R.id.edit_stu_name) + "|" + text(edit, R.id.cxqu_school_class));
        type(edit, R.id.cxqu_school_class, "4班");
        answer(() -> edit.submit(null), "修改成功");

        Intent pick = screen(ChoosePassenger.class, "xsxx").putExtra("city", "青岛").putExtra("school_id", "S01");
        // The picker in "xsxx" mode, given a city and school id, lists the students offered for
        // the school bus.
        ListView offered = Robolectric.buildActivity(ChoosePassenger.class, pick).setup().get().findViewById(R.id.qpr_listView);
        Host.until(() -> offered.getAdapter() != null);
        PassengerModel o = (PassengerModel) offered.getItemAtPosition(0);
        // The id must match the one read before editing, so the offered student is the edited row,
        // now in class 4.
        assertEquals("韩梅梅|4班|" + s.getId(), o.getPassName() + "|" + o.getS_class() + "|" + o.getId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aListLongerThanTheScreenHandsBackTheCollectorOrStudentChecked() {
        synchronized (Host.server().store) {
            // Numbers 10 to 24 add fifteen passengers and fifteen students, so the picker list
            // outgrows the screen. Starting at 10 keeps each ID number at 18 characters, 16 fixed
            // plus two digits.
            for (int n = 10; n < 25; n++) {
                Host.server().store.t("passengers").add(Reply.obj("PassengerID", "L" + n + user, "username", user,
                        "PassengerName", "乘客" + n, "CredentialsNo", "3702021988041233" + n, "PassengerPhone", "13912345678",
                        "isdefaultgetticket", "0", "TicketType", "1", "minorities", "汉", "adultPassengerID", ""));
                Host.server().store.t("students").add(Reply.obj("s_id", "L" + n + user, "username", user, "s_name", "学生" + n,
                        "s_sex", "1", "s_grade", "2024", "s_class", "1班", "contactname1", "家长", "contacttel1", "13912345678",
                        "contactname2", "", "contacttel2", "", "cityid", "青岛", "school_id", "", "balance", "0"));
            }
        }
        // Each mode pairs the picker's icon with the name expected in the first visible row.
        String[][] modes = {{"qpr", "乘客10"}, {"xsxx", "学生10"}};
        for (String[] m : modes) {
            Intent pick = screen(ChoosePassenger.class, m[0]).putExtra("city", "青岛").putExtra("school_id", "S01");
            ChoosePassenger c = Robolectric.buildActivity(ChoosePassenger.class, pick).setup().get();
            ListView list = c.findViewById(R.id.qpr_listView);
            // The wait is on laid-out child views, not the adapter. Fewer children than items then
            // proves the list scrolls.
            Host.until(() -> list.getChildCount() > 0);
            assertTrue(list.getChildCount() < list.getCount());
            // The first visible row's radio button is checked, and add must return exactly that
            // model in the result's "qpr" extra.
            list.getChildAt(0).findViewById(R.id.radioButton).performClick();
            click(c, R.id.add);
            List<PassengerModel> picked = (List<PassengerModel>) shadowOf(c).getResultIntent().getSerializableExtra("qpr");
            assertEquals(1, picked.size());
            assertEquals(m[1], picked.get(0).getPassName());
        }
    }

    // ---- helpers ----

    private static Intent screen(Class<?> type, String icon) {
        // Each screen in these tests gets its mode from the "icon" extra of its launching intent.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("icon", icon);
    }

    /** The "我的乘车人" screen of a mode, once it said the user has none yet. */
    private static ActivityController<MinePassenger> mine(String icon, String none) {
        // Resetting first keeps an earlier screen's toast from ending the wait.
        ShadowToast.reset();
        ActivityController<MinePassenger> c = Robolectric.buildActivity(MinePassenger.class, screen(MinePassenger.class, icon)).setup();
        Host.until(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        return c;
    }

    /** The user comes back to the list, which loads again. */
    private static ListView back(ActivityController<MinePassenger> c) {
        ListView list = c.get().findViewById(R.id.person_listView);
        // The adapter is captured before the lifecycle cycle, and the wait ends only when a new
        // adapter replaces it, that is, when the reload has finished and not while old data is
        // still shown.
        ListAdapter before = list.getAdapter();
        c.pause().stop().restart().start().resume();
        Host.until(() -> list.getAdapter() != before);
        return list;
    }

    /** Adds a passenger from the list's add entry. */
    private static void add(MinePassenger mine, String name, String id, int type) {
        click(mine, R.id.addperson);
        AddPassenger add = open(mine, AddPassenger.class);
        // Every added passenger gets the same valid phone; only name, ID and type vary.
        fill(add, name, id, "13912345678", type);
        answer(() -> add.submit(null), "添加成功");
    }

    /** Fills the passenger form; type is the dialog's entry: 0 adult, 1 child, 2 free child. */
    static void fill(AddPassenger add, String name, String id, String phone, int type) {
        type(add, R.id.addpass_name, name);
        type(add, R.id.addpass_id, id);
        type(add, R.id.addpass_telep, phone);
        click(add, R.id.addpass_type);
        // The type dialog is the latest alert after the click; ok then presses its positive
        // button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(type);
        ok(dialog);
    }

    /** Confirms a dialog (its button answers through the main looper). */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handling is posted to the main looper, so idling it runs that handling
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the adult a free child rides with from the dialog the server's list fills. */
    private static void companion(android.app.Activity form, String adult) {
        // The alert seen before is kept so the wait can tell when the dialog filled from the
        // server's list appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Arrays.toString renders the items as "[entry]", so exactly one adult must be offered
        // before the first is chosen.
        assertEquals("[" + adult + "]", java.util.Arrays.toString(dialog.getItems()));
        dialog.clickOnItem(0);
    }

    /** Does something and waits for the toast the screen answers with. */
    static void answer(Runnable action, String toast) {
        // Resetting before acting means the wait ends on this action's answer. A different toast
        // then fails the assertion instead of timing out.
        ShadowToast.reset();
        action.run();
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static EditPassenger edit(MinePassenger mine, String name) {
        ListView people = mine.findViewById(R.id.person_listView);
        // The adapter builds the named row's view so its edit icon can be clicked, which starts
        // EditPassenger.
        people.getAdapter().getView(index(people, name), null, people).findViewById(R.id.imageView1).performClick();
        return open(mine, EditPassenger.class);
    }

    private Map<String, Object> row(String name) {
        synchronized (Host.server().store) {
            // Only this user's passengers are searched, matched by exact name; the first match is
            // returned and null if none matches.
            for (Map<String, Object> p : Host.server().store.where("passengers", "username", user)) {
                if (Store.s(p, "PassengerName").equals(name)) return p;
            }
            return null;
        }
    }

    private String partner(String name) {
        // An empty value means the passenger is linked to no adult.
        return Store.s(row(name), "adultPassengerID");
    }
}
