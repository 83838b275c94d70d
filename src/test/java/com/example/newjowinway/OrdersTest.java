/*
 * Exercises the order list and the detail screens for coach, tour, car-share and custom or school
 * bus orders against the stub server's orders table. Most tests open a detail screen directly with
 * the extras the list passes, then click pay, cancel or refund. They wait with Host.until for a
 * toast or a started screen, then read the order's fg from the store. keeping snapshots the named
 * rows before a body runs and writes them back afterwards. The helpers in the middle section are
 * static and package-visible.
 */
package com.example.newjowinway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.host.Host;
import com.example.model.OrderModel;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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

import stubs.server.Store;

/** My orders: the list, and the detail of each kind of order with its pay, cancel and refund (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * UNPAID and PAID are fg values an order can have; REFUND_TAKEN and NO_REFUND are the toasts
     * for an accepted and a refused online refund.
     */
    static final String UNPAID = "未付款订单";
    static final String PAID = "已付款订单";
    static final String TOUR = "旅游直通";
    static final String REFUND_TAKEN = "您的退款申请已受理,系统将在10个工作日内核实退款，请留意查收";
    static final String NO_REFUND = "本订单暂不支持网上退票，请到车站办理";

    /**
     * Lets keeping run bodies that throw checked exceptions, such as barcode's.
     */
    interface Body {
        void run() throws Exception;
    }

    @Before
    public void signIn() {
        // Before each test, only the userid preference is written, with the seeded user's phone.
        login();
    }

    @Test
    public void myOrdersShowEachKindInItsTabAndOpenItsDetail() {
        MineOrderListActivity a = open(MineOrderListActivity.class);
        ListView car = a.findViewById(R.id.mine_order_list_car);
        ListView dz = a.findViewById(R.id.mine_order_list_dz);
        ListView tour = a.findViewById(R.id.mine_order_list_cjyz);
        // Only the tour list is awaited; the coach and custom lists are checked without waiting,
        // so they must already be filled by then.
        Host.until(() -> at(tour, "7400004") >= 0);
        for (String id : new String[] {"CT0101", "CT0102", "CT0103", "CT0104", "CT0105"}) assertTrue(id, at(car, id) >= 0);
        for (String id : new String[] {"7100001", "7200001", "7300001"}) assertTrue(id, at(dz, id) >= 0);
        View row = car.getAdapter().getView(at(car, "CT0105"), null, car);
        assertEquals("青岛长途汽车站", text(row, R.id.mine_order_ct_item_tv_start_station));
        assertEquals("已退票", text(row, R.id.mine_order_ct_item_tv_show_canceled));

        // Selecting the tour tab shows its list and hides the coach list.
        a.findViewById(R.id.mine_order_rb_cjyz).performClick();
        assertEquals(View.VISIBLE, tour.getVisibility());
        assertEquals(View.GONE, car.getVisibility());

        // Each entry holds the list, the order id and the detail screen it should open. Custom bus
        // and school bus orders both open DzDdqrActivity.
        Object[][] opens = {{car, "CT0102", TicketDdxqActivity.class}, {dz, "7300001", CjyzDdxqActivity.class},
            {dz, "7100001", DzDdqrActivity.class}, {dz, "7200001", DzDdqrActivity.class}, {tour, "7400002", LvDdxqActivity.class}};
        for (Object[] o : opens) {
            int p = at((ListView) o[0], (String) o[1]);
            ((ListView) o[0]).performItemClick(null, p, p);
            Intent i = next(a);
            assertEquals(((Class<?>) o[2]).getName(), i.getComponent().getClassName());
            assertEquals(o[1], i.getStringExtra("orderID"));
            // The list hands over the order's fg as the store holds it.
            assertEquals(fg((String) o[1]), i.getStringExtra("fg"));
        }
    }

    @Test
    public void unpaidCoachOrderShowsItsRunAndIsPaidOrCancelled() {
        keeping(() -> {
            TicketDdxqActivity d = coach("CT0101", UNPAID, "1");
            Host.until(() -> text(d, R.id.ticketorder_cc).equals("车次Q103"));
            // The date shown is the first ten characters of the row's pmsj.
            assertEquals(Store.s(row("CT0101"), "pmsj").substring(0, 10), text(d, R.id.ticketorder_time));
            assertEquals("08:30:00", text(d, R.id.ticketorder_date));
            // An unpaid order hides the ticket block.
            assertFalse(shown(d, R.id.tic_ddxq_bc_inf));

            PayActivity p = payFrom(d, R.id.ticket_ddxq_but2);
            assertEquals("青岛长途汽车站", text(p, R.id.order_pay_ticket_start));
            assertEquals("济南长途汽车总站", text(p, R.id.order_pay_ticket_end));
            assertEquals("120.00", text(p, R.id.order_pay_ticket_price));

            // Cancelling an unpaid coach order closes the screen and sets the stored fg.
            clickToast(d.findViewById(R.id.ticket_ddxq_but1), "订单已取消");
            assertTrue(d.isFinishing());
            assertEquals("订单已取消", fg("CT0101"));
        }, "CT0101");
    }

    @Test
    public void paidCoachOrderShowsItsTicketAndIsRefunded() {
        keeping(() -> {
            TicketDdxqActivity d = coach("CT0102", PAID, "1");
            Host.until(() -> text(d, R.id.tic_order_jph).equals("8601020102"));
            assertTrue(shown(d, R.id.tic_ddxq_bc_inf));
            assertEquals("01", text(d, R.id.tic_order_zwh));
            assertEquals("123456", text(d, R.id.tic_order_qpmm));
            // The ticket number also appears as a barcode image.
            barcode(d.findViewById(R.id.ddxq_jphimg), "8601020102");
            ListView people = d.findViewById(R.id.tic_ddxq_ccr_listview);
            // Row 1 of the passenger list is a child who bought insurance.
            View child = people.getAdapter().getView(1, null, people);
            assertEquals("张小红", text(child, R.id.ticket_ddxq_ccr_item_name));
            assertEquals("儿童", text(child, R.id.ticket_ddxq_ccr_item_idcard));
            assertEquals("已购买保险票", text(child, R.id.ticket_ddxq_ccr_item_ins));
            // A paid order hides the pay button, and but1 leads to the refund screen.
            assertFalse(shown(d, R.id.ticket_ddxq_but2));

            d.findViewById(R.id.ticket_ddxq_but1).performClick();
            TuiPiaoActivity t = follow(d, TuiPiaoActivity.class);
            assertEquals("86.00", text(t, R.id.tuipiao_dd_price));
            assertEquals("8.60", text(t, R.id.tuipiao_sxf));
            // The refund is the price less the fee, 86.00 − 8.60 = 77.40, the fee being a tenth of
            // the price.
            assertEquals("77.40", text(t, R.id.tuipiao_shiji_price));
            ((CheckBox) t.findViewById(R.id.check1)).setChecked(true);
            clickToast(t.findViewById(R.id.tuipiao_submit), REFUND_TAKEN);
            assertEquals("行程有变", Store.s(row("CT0102"), "refundreason"));
            // A freshly opened list shows the order as refunded.
            assertEquals("已退票", listed("CT0102").getFg());
        }, "CT0102");
    }

    @Test
    public void tourOrderIsPaidCancelledOrRefunded() {
        keeping(() -> {
            LvDdxqActivity d = other(LvDdxqActivity.class, "7400001", UNPAID, TOUR, "0");
            Host.until(() -> text(d, R.id.lv_order_yfj).equals("300"));
            // The passenger counts come from the order's detail reply.
            assertEquals("成人票2张，儿童票1张，老年票0张", text(d, R.id.mine_order_lv_tv_person_amount));
            assertEquals("购买 青岛—崂山海上观光一日游 共计:300元。", text(payFrom(d, R.id.order_pay), R.id.order_detial));
            clickToast(d.findViewById(R.id.order_cancel), "订单已取消");
            assertTrue(d.isFinishing());
            assertEquals("订单已取消", fg("7400001"));

            LvDdxqActivity r = other(LvDdxqActivity.class, "7400002", PAID, TOUR, "1");
            Host.until(() -> text(r, R.id.lv_order_tv_xfm).equals("消费码:886601234567"));
            barcode(r.findViewById(R.id.lv_order_img_xfm), "886601234567");
            // A paid tour order hides pay, and order_cancel opens the refund screen instead of
            // cancelling.
            assertFalse(shown(r, R.id.order_pay));
            r.findViewById(R.id.order_cancel).performClick();
            TuiPiaoActivity t = follow(r, TuiPiaoActivity.class);
            assertEquals("青岛—崂山海上观光一日游", text(t, R.id.lv_tuipiao_name));
            assertEquals("22.00", text(t, R.id.tuipiao_sxf));
            // Here 22.00 is the fee and 198.00 is left to refund; together they make 220.00, so
            // the fee is again a tenth.
            assertEquals("198.00", text(t, R.id.tuipiao_shiji_price));
            clickToast(t.findViewById(R.id.tuipiao_submit), REFUND_TAKEN);
            assertEquals("已退票", listed("7400002").getFg());
        }, "7400001", "7400002");
    }

    @Test
    public void carShareOrderIsPaidOrCancelled() {
        keeping(() -> {
            CjyzDdxqActivity d = other(CjyzDdxqActivity.class, "7300001", UNPAID, "城际约租车", "0");
            Host.until(() -> text(d, R.id.mine_order_cjyz_cc).equals("CJ101"));
            assertEquals("65 分钟", text(d, R.id.cjyz_order_yxsj));
            assertEquals("购买从青岛汽车北站 至 胶州汽车总站共2张票，共计：70元。", text(payFrom(d, R.id.order_pay), R.id.order_detial));
            // The car-share screen's success toast differs from the other kinds.
            clickToast(d.findViewById(R.id.order_cancel), "取消成功");
            assertTrue(d.isFinishing());
            assertEquals("订单已取消", fg("7300001"));
        }, "7300001");
    }

    @Test
    public void customAndSchoolBusOrdersArePaidOrCancelledFromTheLayout() {
        keeping(() -> {
            // Each case gives the order id, its type, the bus number shown and the pay screen's
            // summary.
            String[][] cases = {{"7100001", "定制公交", "DZ002", "预定从青岛北站 崂山区政府共计： 2天，费用共计：36元。"},
                {"7200001", "定制校车", "XC001", "预定定制校车，费用共计：1200元。"}};
            for (String[] c : cases) {
                DzDdqrActivity d = other(DzDdqrActivity.class, c[0], UNPAID, c[1], "0");
                Host.until(() -> text(d, R.id.mine_order_dz_item_tv_tv_bus_number).equals(c[2]));
                // Only the custom bus order shows layout_dgts.
                assertEquals(c[0].equals("7100001"), shown(d, R.id.layout_dgts));
                assertEquals(c[3], text(payFrom(d, R.id.order_pay), R.id.order_detial));
                clickToast(d.findViewById(R.id.order_cancel), "订单已取消");
                assertTrue(d.isFinishing());
                assertEquals("订单已取消", fg(c[0]));
            }
        }, "7100001", "7200001");
    }

    @Test
    public void aFailedOrderListClosesItsSpinnerAndSaysSo() {
        // TicketOrderBuy is a static field, so it is saved here and restored in finally for later
        // tests.
        String orders = StringUrl.TicketOrderBuy;
        try {
            StringUrl.TicketOrderBuy = StringUrl.URL + "gone/"; // answered 404
            ShadowToast.reset();
            open(MineOrderListActivity.class);
            // The spinner is the latest dialog right after opening; the error toast must also
            // dismiss it.
            Dialog spinner = ShadowDialog.getLatestDialog();
            Host.until(() -> ShadowToast.showedToast("网络连接异常"));
            assertFalse(spinner.isShowing());
        } finally {
            StringUrl.TicketOrderBuy = orders;
        }
    }

    /** Screens opened from a list that went stale: the server refuses, the order stays paid. */
    @Test
    public void refusedCancelsAndRefundsLeaveTheOrder() {
        // Each screen is opened with extras that disagree with the store, e.g. CT0102 as unpaid
        // while the store holds it paid. The server refuses each action with that screen's own
        // toast.
        refused(coach("CT0102", UNPAID, "1"), R.id.ticket_ddxq_but1, "网络连接异常");
        refused(coach("CT0103", PAID, "1"), R.id.ticket_ddxq_but1, NO_REFUND);
        refused(other(LvDdxqActivity.class, "7400002", UNPAID, TOUR, "0"), R.id.order_cancel, "该订单不能取消");
        refused(other(LvDdxqActivity.class, "7400003", PAID, TOUR, "1"), R.id.order_cancel, NO_REFUND);
        refused(other(CjyzDdxqActivity.class, "7300002", UNPAID, "城际约租车", "0"), R.id.order_cancel, "取消失败");
        refused(other(DzDdqrActivity.class, "7100002", UNPAID, "定制公交", "0"), R.id.order_cancel, "网络连接异常");
        // No refused action changed any row.
        for (String id : new String[] {"CT0102", "CT0103", "7400002", "7400003", "7300002", "7100002"}) assertEquals(PAID, fg(id));
    }

    /** A paid order that can't be refunded online, and a cancelled one, offer neither pay nor cancel. */
    @Test
    public void ordersPastPayingOfferNoAction() {
        // CT0103 is paid but opened with refundbuttonfg "0", so neither button shows.
        hidden(coach("CT0103", PAID, "0"), R.id.ticket_ddxq_but1, R.id.ticket_ddxq_but2);
        hidden(coach("CT0104", "订单已取消", "0"), R.id.ticket_ddxq_but1, R.id.ticket_ddxq_but2);
        hidden(other(LvDdxqActivity.class, "7400003", PAID, TOUR, "0"), R.id.order_pay, R.id.order_cancel);
        hidden(other(CjyzDdxqActivity.class, "7300002", PAID, "城际约租车", "0"), R.id.order_pay, R.id.order_cancel);
        hidden(other(DzDdqrActivity.class, "7100003", "订单已取消", "定制公交", "0"), R.id.order_pay, R.id.order_cancel);
    }

    // ---- shared with PayTest ----

    /** Signed in as the seeded user, who has orders of every kind in every state. */
    static void login() {
        // Only the userid preference is written.
        new Myshared(RuntimeEnvironment.getApplication()).saveData("userid", "13800000000");
    }

    static Map<String, Object> row(String id) {
        // keeping restores a row by editing the returned map in place, so it treats this map as
        // the store's own row.
        return Host.server().store.find("orders", "orderid", id);
    }

    static String fg(String id) {
        return Store.s(row(id), "fg");
    }

    /** Runs the body, then puts the orders' rows back as they were. */
    static void keeping(Body body, String... ids) {
        // rows keeps the live maps and copies keeps shallow snapshots taken before the body runs.
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> copies = new ArrayList<>();
        for (String id : ids) {
            rows.add(row(id));
            copies.add(new LinkedHashMap<>(row(id)));
        }
        try {
            body.run();
        } catch (Exception e) {
            // Checked exceptions are wrapped so JUnit reports a failure. AssertionError is not an
            // Exception, so failed asserts pass through unchanged.
            throw new AssertionError(e);
        } finally {
            // The store's monitor is held while rows are rewritten, so code that synchronizes on
            // the same store never sees a half-restored row.
            synchronized (Host.server().store) {
                for (int i = 0; i < ids.length; i++) {
                    // Clearing and refilling keeps the same map object, so every holder of it sees
                    // the restored values.
                    rows.get(i).clear();
                    rows.get(i).putAll(copies.get(i));
                }
            }
        }
    }

    static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        // Extras are taken as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The coach order's detail, opened with the extras the order list puts. */
    static TicketDdxqActivity coach(String id, String fg, String refund) {
        // outOrderID is "W" plus the id from index 2, e.g. CT0101 gives W0101.
        return open(TicketDdxqActivity.class, "orderID", id, "outOrderID", "W" + id.substring(2), "fg", fg, "refundbuttonfg", refund);
    }

    static <T extends Activity> T other(Class<T> c, String id, String fg, String type, String refund) {
        // Here the whole id follows "W", e.g. 7300001 gives W7300001.
        return open(c, "orderID", id, "outsideorderid", "W" + id, "fg", fg, "orderType", type, "refundbuttonfg", refund);
    }

    static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled; each poll removes an
        // intent from the queue.
        Host.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T follow(Activity from, Class<T> c) {
        Intent i = next(from);
        assertEquals(c.getName(), i.getComponent().getClassName());
        // The screen is built from the started intent, so it gets the extras its caller passed.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static PayActivity payFrom(Activity detail, int button) {
        detail.findViewById(button).performClick();
        return follow(detail, PayActivity.class);
    }

    static void clickToast(View v, String toast) {
        // The reset keeps an earlier toast with the same text from ending the wait.
        ShadowToast.reset();
        v.performClick();
        Host.until(() -> ShadowToast.showedToast(toast));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        // INVISIBLE and GONE both count as not shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---- this class's own ----

    private static void refused(Activity a, int button, String toast) {
        clickToast(a.findViewById(button), toast);
        // A refusal leaves the screen open and starts no other screen.
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private static void hidden(Activity a, int... ids) {
        for (int id : ids) assertFalse(a.getClass().getSimpleName(), shown(a, id));
    }

    /** The order's position in a list of My orders, or -1. */
    private static int at(ListView lv, String id) {
        // The null check gives -1 while the list is not loaded yet, so callers polling with
        // Host.until simply try again.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (((OrderModel) lv.getAdapter().getItem(i)).getOrderID().equals(id)) return i;
        }
        return -1;
    }

    /** The order as a freshly opened My orders shows it. */
    private static OrderModel listed(String id) {
        MineOrderListActivity a = open(MineOrderListActivity.class);
        int[] lists = {R.id.mine_order_list_car, R.id.mine_order_list_dz, R.id.mine_order_list_cjyz};
        OrderModel[] found = new OrderModel[1];
        Host.until(() -> {
            for (int l : lists) {
                ListView lv = a.findViewById(l);
                // Each of the three lists is searched, and a match in a later list overwrites one
                // from an earlier list.
                if (at(lv, id) >= 0) found[0] = (OrderModel) lv.getAdapter().getItem(at(lv, id));
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The image shows the CODE_128 barcode of the content (bars black). */
    private static void barcode(ImageView img, String content) throws Exception {
        // The same content is encoded at 700 by 150, and row 75 is compared column by column: each
        // set module must be an opaque black pixel and each unset one any other colour. This
        // requires the image to be at least 700 pixels wide.
        BitMatrix m = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, 700, 150);
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        for (int x = 0; x < m.getWidth(); x++) assertEquals(m.get(x, 75), b.getPixel(x, 75) == 0xff000000);
    }
}
