/*
 * Drives the pay screen for coach orders: which channels it offers, the server's refusal of wrong
 * pay parameters, and where each channel's answer leads. The orders and most helpers come from
 * OrdersTest, and the user logs in before every test. Steps that touch order CT0101 run inside
 * OrdersTest's keeping helper. Alipay and UnionPay answer unpaid unless setAnswerPaid(true) is
 * called. The UnionPay plug-in is run by hand: the intent the pay screen started is built as an
 * activity, and its result is handed back.
 */
package com.example.newjowinway;

import static com.example.newjowinway.OrdersTest.UNPAID;
import static com.example.newjowinway.OrdersTest.clickToast;
import static com.example.newjowinway.OrdersTest.coach;
import static com.example.newjowinway.OrdersTest.fg;
import static com.example.newjowinway.OrdersTest.follow;
import static com.example.newjowinway.OrdersTest.keeping;
import static com.example.newjowinway.OrdersTest.next;
import static com.example.newjowinway.OrdersTest.open;
import static com.example.newjowinway.OrdersTest.payFrom;
import static com.example.newjowinway.OrdersTest.row;
import static com.example.newjowinway.OrdersTest.shown;
import static com.example.newjowinway.OrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.alipay.sdk.app.PayTask;
import com.example.host.Host;
import com.switfpass.pay.activity.PayPlugin;
import com.unionpay.UPPayAssistEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.Store;

/** Paying an order: the server's check of the pay parameters, then each channel's stand-in (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The toast expected whenever the server rejects the parameters a channel asks with.
     */
    private static final String REFUSED = "非法的支付参数";

    @Before
    public void signIn() {
        OrdersTest.login();
    }

    @Test
    public void unpaidOrderStartsEachChannelAndStaysUnpaid() {
        keeping(() -> {
            PayActivity p = payScreen();
            // Alipay answering unpaid ends in a failure toast. UnionPay ends in a cancel message,
            // and WeChat ends in a request to its plug-in.
            clickToast(p.findViewById(R.id.pay_zhi_fb), "支付失败");
            p.findViewById(R.id.pay_yin_lian).performClick();
            assertEquals("用户取消了支付", unionPay(p));
            p.findViewById(R.id.pay_wei_xin).performClick();
            // The wait needs both a request to the plug-in and a token equal to the wfttoken now
            // stored on the order.
            Host.until(() -> PayPlugin.getLastRequest() != null
                    && PayPlugin.getLastRequest().getTokenId().equals(Store.s(row("CT0101"), "wfttoken")));
            // None of the three attempts changes the order's status.
            assertEquals(UNPAID, fg("CT0101"));
        }, "CT0101");
    }

    @Test
    public void paidAnswerOpensTheResultPageWhoseButtonsLeadToMainAndMe() {
        // These flags are static, so the finally block resets them for the tests that follow.
        PayTask.setAnswerPaid(true);
        UPPayAssistEx.setAnswerPaid(true);
        try {
            keeping(() -> {
                PayActivity p = payScreen();
                p.findViewById(R.id.pay_zhi_fb).performClick();
                PayResultActivity r = follow(p, PayResultActivity.class);
                assertEquals("CT0101", r.getIntent().getStringExtra("orderid"));
                r.findViewById(R.id.pay_result_back_to_main).performClick();
                // Each result-page button is checked by the class of the next activity it starts.
                assertEquals(MainActivity.class.getName(), next(r).getComponent().getClassName());
                r.findViewById(R.id.pay_result_to_dd).performClick();
                assertEquals(MineActivity.class.getName(), next(r).getComponent().getClassName());

                // A second pay screen covers UnionPay's paid path.
                PayActivity u = payScreen();
                u.findViewById(R.id.pay_yin_lian).performClick();
                assertEquals("支付成功！", unionPay(u));
                // The negative button of the success dialog leads on to the result page.
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                assertEquals(PayResultActivity.class.getName(), next(u).getComponent().getClassName());
            }, "CT0101");
        } finally {
            PayTask.setAnswerPaid(false);
            UPPayAssistEx.setAnswerPaid(false);
        }
    }

    @Test
    public void channelsFollowPaytypeAndTheServerChecksThePayParameters() {
        // paytype lists channel letters joined by bars: "A|Y" shows the Alipay and UnionPay
        // buttons, and "W" shows only WeChat.
        PayActivity p = pay("CT0103", "226.00", "A|Y");
        assertTrue(shown(p, R.id.pay_zhi_fb));
        assertTrue(shown(p, R.id.pay_yin_lian));
        assertFalse(shown(p, R.id.pay_wei_xin));
        PayActivity w = pay("CT0101", "120.00", "W");
        assertFalse(shown(w, R.id.pay_zhi_fb) || shown(w, R.id.pay_yin_lian));
        assertTrue(shown(w, R.id.pay_wei_xin));

        clickToast(p.findViewById(R.id.pay_zhi_fb), REFUSED); // the order is paid already
        clickToast(pay("CT0101", "1.00", "A|W|Y").findViewById(R.id.pay_yin_lian), REFUSED); // not the order's amount
        keeping(() -> {
            synchronized (Host.server().store) {
                // The stored order's paytype changes after screen w has already offered WeChat.
                row("CT0101").put("paytype", "A|Y");
            }
            clickToast(w.findViewById(R.id.pay_wei_xin), REFUSED); // a channel the order does not take
        }, "CT0101");
        // Screen p's refused Alipay attempt started no activity for a result.
        assertNull(shadowOf(p).getNextStartedActivityForResult());
    }

    @Test
    public void eachChannelAsksForTheOrdersAmountInWholeFen() {
        keeping(() -> {
            synchronized (Host.server().store) {
                row("CT0101").put("Pricetotal", "36.10"); // 36.10f × 100 is 3609.9998
            }
            TicketDdxqActivity d = coach("CT0101", UNPAID, "1");
            Host.until(() -> text(d, R.id.ticketorder_totalprice).equals("36.10"));
            // Waiting for the new total first means the pay screen opens with 36.10.
            PayActivity p = payFrom(d, R.id.ticket_ddxq_but2);
            p.findViewById(R.id.pay_yin_lian).performClick();
            assertEquals("用户取消了支付", unionPay(p));
            p.findViewById(R.id.pay_wei_xin).performClick();
            // The plug-in's cancel message and a WeChat request together show that the server
            // accepted each amount. Truncating 3609.9998 would give 3609 fen instead of 3610. The
            // stored token must also start with "WFT".
            Host.until(() -> Store.s(row("CT0101"), "wfttoken").startsWith("WFT") && PayPlugin.getLastRequest() != null
                    && PayPlugin.getLastRequest().getTokenId().equals(Store.s(row("CT0101"), "wfttoken")));
        }, "CT0101");
    }

    /** The pay screen as the unpaid coach order's detail opens it once loaded. */
    private static PayActivity payScreen() {
        TicketDdxqActivity d = coach("CT0101", UNPAID, "1");
        // The detail screen must show the seeded total before its pay button is used.
        Host.until(() -> text(d, R.id.ticketorder_totalprice).equals("120.00"));
        return payFrom(d, R.id.ticket_ddxq_but2);
    }

    /** The pay screen opened with a coach order's extras as the booking screen puts them. */
    private static PayActivity pay(String id, String price, String paytype) {
        // The keys are those a booking screen passes; only id, price and paytype vary between
        // calls.
        return open(PayActivity.class, "icon", "ticket", "orderID", id, "price", price, "zje", price, "start", "青岛",
                "end", "济南", "ticketTime", "2030-01-0108:30:00", "ticketCount", "1", "paytype", paytype);
    }

    /** Runs the UnionPay plug-in the pay screen started and hands its answer back; the dialog's message. */
    private static String unionPay(PayActivity p) {
        // A one-element array lets the lambda keep the intent it matched.
        IntentForResult[] started = new IntentForResult[1];
        // Earlier started intents are consumed until the UnionPay plug-in's intent appears.
        Host.until(() -> (started[0] = shadowOf(p).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent().getClassName().equals(com.unionpay.uppay.PayActivity.class.getName()));
        // The plug-in must be launched with the tn stored on the order.
        assertEquals(Store.s(row("CT0101"), "tn"), started[0].intent.getStringExtra("tn"));
        Activity plugin = Robolectric.buildActivity(com.unionpay.uppay.PayActivity.class, started[0].intent).create().get();
        // Only create is run on the plug-in. Whatever result it set is passed back through
        // receiveResult, and the pay screen's dialog message says what it made of that result.
        shadowOf(p).receiveResult(started[0].intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
