/*
 * Stand-in backend (see StubServer): handlers of one area: payment, for an order of any kind in
 * the shared orders table. PaySend checks the pay parameters (3000), GetTN gives a UnionPay trade
 * number (3000), GetWFTToken a WeChat (SwiftPass) token (802), and signatures.aspx (80) decrypts
 * the Alipay fields and answers the signed order string. Written from PayActivity.
 * Nothing here marks an order paid: that is the payment channel's word, which this stand-in
 * never hears (the SDK stand-ins answer unpaid).
 */
package stubs.server;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

final class PayRoutes {
    /** The Alipay order fields, in the order of the signed string (out_trade_no before subject: PayActivity cuts between them). */
    private static final String[] ALIPAY_FIELDS = {"partner", "seller_id", "out_trade_no", "subject", "body", "total_fee",
        "notify_url", "service", "payment_type", "_input_charset", "it_b_pay", "return_url"};
    private static KeyPair signingKey;

    private PayRoutes() {
    }

    static void register(StubServer s) {
        s.route(3000, "PaySend", PayRoutes::paySend);
        s.route(3000, "GetTN", r -> channelTicket(r, "tn", "TN", "Table"));
        s.route(802, "GetWFTToken", r -> channelTicket(r, "wfttoken", "WFT", "token_id"));
        s.route(80, "signatures.aspx", PayRoutes::alipaySign);
    }

    /** Why an order can't be paid with this amount now, or null when it can. */
    private static String refusal(Map<String, Object> o, BigDecimal amount) {
        if (o == null) return "订单不存在";
        if (!Store.s(o, "fg").equals(TicketRoutes.UNPAID)) return "订单状态不可支付";
        if (!Rows.sameMoney(TicketRoutes.amount(o), amount)) return "支付金额与订单金额不符";
        return null;
    }

    /** The pay parameters: Table "0" lets the app open the channel, anything else is "非法的支付参数". */
    private static Reply paySend(Req r) {
        Map<String, Object> o = r.store.find("orders", "orderid", r.p("outtradeno"));
        String why = refusal(o, Rows.money(r.p("totalfee")));
        String channel = r.p("paymenttype");
        String letter = channel.equals("支付宝客户端") ? "A" : channel.equals("银联手机") ? "Y" : channel.equals("微信手机") ? "W" : "";
        if (why == null && (letter.isEmpty() || !Store.s(o, "paytype").contains(letter))) why = "不支持的支付方式";
        if (why != null) return Reply.code("1000", why, "Table", "1");
        o.put("paymenttype", channel);
        return Reply.code("0000", "校验成功", "Table", "0");
    }

    /** A UnionPay trade number (GetTN, under Table) or a SwiftPass token (GetWFTToken, under token_id) for an unpaid order; pricetotal is in fen. */
    private static Reply channelTicket(Req r, String rowKey, String prefix, String replyKey) {
        Map<String, Object> o = r.store.find("orders", "orderid", r.p("orderid"));
        BigDecimal fen = Rows.money(r.p("pricetotal"));
        // whole fen: the order's amount exactly
        String why = refusal(o, fen == null ? null : fen.movePointLeft(2));
        if (why == null && fen.movePointLeft(2).compareTo(TicketRoutes.amount(o)) != 0) why = "支付金额与订单金额不符";
        if (why != null) return Reply.code("1000", why, replyKey, "");
        String ticket = prefix + System.currentTimeMillis() + r.store.nextId();
        o.put(rowKey, ticket);
        return Reply.code("0000", "成功", replyKey, ticket);
    }

    /** Decrypts one field: "\"" + Base64(DES/CBC/PKCS5(value, key item[4..12], iv "YOUR_KEY")) + "\"". */
    private static String decrypt(String quoted, String item) throws Exception {
        String b64 = quoted.replace("\"", "").trim();
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(item.substring(4, 12).getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec("YOUR_KEY".getBytes(StandardCharsets.UTF_8)));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
    }

    /** The signed Alipay order string for an unpaid order whose total_fee matches; 400 with the reason otherwise. */
    private static Reply alipaySign(Req r) throws Exception {
        String item = r.p("ys_p_item").replace("\"", "").trim();
        if (item.length() < 12) return Reply.status(400, "ys_p_item missing");
        StringBuilder order = new StringBuilder();
        String tradeNo = null;
        String fee = null;
        for (String f : ALIPAY_FIELDS) {
            String v;
            try {
                v = decrypt(r.p(f), item);
            } catch (Exception e) {
                return Reply.status(400, f + " could not be decrypted");
            }
            if (f.equals("out_trade_no")) tradeNo = v;
            if (f.equals("total_fee")) fee = v;
            if (order.length() > 0) order.append('&');
            order.append(f).append("=\"").append(v).append('"');
        }
        String why = refusal(r.store.find("orders", "orderid", tradeNo), Rows.money(fee));
        if (why != null) return Reply.status(400, why);
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key().getPrivate());
        sig.update(order.toString().getBytes(StandardCharsets.UTF_8));
        String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(sig.sign()), StandardCharsets.UTF_8);
        return Reply.text(order + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
    }

    /** This server's own signing key (made once; nothing checks it). */
    private static KeyPair key() throws Exception {
        if (signingKey == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            signingKey = g.generateKeyPair();
        }
        return signingKey;
    }
}
