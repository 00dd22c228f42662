/*
 * Tests the quick-pay screen against the local gateway and, where a reply must be forced, against
 * handlers put on the same HTTP server for one test. Success is traced from a bound card to the
 * SYBQUICKPAY result intent; refusals cover an empty, an unrequested and a wrong code; forced
 * replies check that every pay reply ends its request and spinner, and that "processing" polls
 * payQuery three times and stops. form and answer also serve SdkTest's handlers.
 */
package com.braratec.activity;

import static com.braratec.activity.TestGateway.GATEWAY;
import static com.braratec.activity.TestGateway.click;
import static com.braratec.activity.TestGateway.type;
import static com.braratec.activity.TestGateway.until;
import static com.braratec.activity.TestGateway.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.braratec.Bean.OrderInfo;
import com.braratec.R;
import com.braratec.utils.Utils;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Two lines, 苹果 and 香蕉, each count 2 at 5.00, for the order list and orderDetail checks.
     */
    static ArrayList<OrderInfo> twoLines() {
        ArrayList<OrderInfo> lines = new ArrayList<>();
        for (String name : new String[] {"苹果", "香蕉"}) {
            OrderInfo line = new OrderInfo();
            line.setProductName(name);
            line.setProductNumber("2");
            line.setDiscountAmount("5.00");
            lines.add(line);
        }
        return lines;
    }

    /** Binds a card, opens the card list and taps the card. */
    public static QuickPayActivity openPay(Intent extras, String mobile) throws Exception {
        TestGateway.bindCard(extras, "6228480000009876", mobile);
        CardActivity cards = Robolectric.buildActivity(CardActivity.class, extras).setup().get();
        until(() -> cards.rv_card.getAdapter() != null);
        // Tapping row 0 must start an activity; its Intent is replayed to build QuickPayActivity
        // with the card's extras.
        cards.rv_card.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(QuickPayActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
    }

    @Test
    public void payWithTheSentCodeReportsTheResult() throws Exception {
        Intent extras = TestGateway.cardListIntent(Utils.random()).putParcelableArrayListExtra("OERDERDETAIL", twoLines());
        QuickPayActivity pay = openPay(extras, "13800000011");
        // Display checks: amount, bank of 6228480000009876, the same masking as the card list, and
        // one list row per order line.
        assertEquals("¥12.345", pay.tv_amount.getText().toString());
        assertEquals("农业银行", pay.tv_bankname1.getText().toString());
        assertEquals("6228  ****  ****  ****  876", pay.tv_acctnum.getText().toString());
        assertEquals(2, pay.lv_order.getAdapter().getCount());

        click(pay, "获取验证码");
        untilToast("短信验证码已发送，请注意查收");
        // 61 s of main-looper time ends the resend countdown and brings the "重新获取验证码" label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Clears earlier toasts so the next wait can only be met by the resend's message.
        ShadowToast.reset();
        click(pay, "重新获取验证码");
        untilToast("短信验证码已发送，请注意查收");

        type(pay, R.id.et_verificationcode, GATEWAY.lastSmsCode("13800000011"));
        click(pay, "确认支付");
        untilToast("支付成功！");
        // Success hands the result back by an implicit SYBQUICKPAY Intent limited to this package,
        // carrying RETCODE success, the caller's ORDERID, and TRADENO, CHNLTRXID and FINTIME.
        Intent result = shadowOf(pay).getNextStartedActivity();
        assertEquals("SYBQUICKPAY", result.getAction());
        assertEquals(pay.getPackageName(), result.getPackage());
        assertEquals("success", result.getStringExtra("RETCODE"));
        assertEquals(extras.getStringExtra("ORDERID"), result.getStringExtra("ORDERID"));
        for (String key : new String[] {"TRADENO", "CHNLTRXID", "FINTIME"}) {
            assertNotNull(key, result.getStringExtra(key));
        }
    }

    @Test
    public void payRefusesEmptyUnknownAndWrongCodes() throws Exception {
        QuickPayActivity pay = openPay(TestGateway.cardListIntent(Utils.random())
                .putParcelableArrayListExtra("OERDERDETAIL", new ArrayList<OrderInfo>()), "13800000012");
        click(pay, "确认支付");
        untilToast("短信验证码不能为空");
        type(pay, R.id.et_verificationcode, "123456");
        click(pay, "确认支付");
        // A code typed before any was requested is refused with "验证码错误，请先获取验证码".
        untilToast("验证码错误，请先获取验证码");

        click(pay, "获取验证码");
        untilToast("短信验证码已发送，请注意查收");
        String sent = GATEWAY.lastSmsCode("13800000012");
        // Picks a code sure to differ from the one sent, as in CardBindTest.
        type(pay, R.id.et_verificationcode, "123456".equals(sent) ? "654321" : "123456");
        click(pay, "确认支付");
        untilToast("短信验证码错误");
    }

    static Map<String, String> form(HttpExchange exchange) throws java.io.IOException {
        // GET fields come from the raw query; with no query the body is read as a UTF-8 form. Each
        // pair splits at its first "=" only, so values keep any later "=", and every pair is
        // expected to have one.
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> form = new HashMap<>();
        for (String pair : (query != null ? query : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void answer(HttpExchange exchange, String json) throws java.io.IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // The length given to sendResponseHeaders must match the bytes written, so it is
        // body.length and not json.length(): each Chinese character takes 3 UTF-8 bytes.
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Test
    public void everyPayReplyEndsItsRequestAndTheSpinner() throws Exception {
        // A one-element array, so the handler lambdas, which need effectively final captures, see
        // each reply set below.
        String[] reply = {"{\"respCode\":\"confirming\"}"};
        String[] paths = {"/chl/qpay/payAgree", "/chl/qpay/paysmsagree", "/chl/qpay/payConfirm"};
        // One handler answers all three pay paths with whatever reply[0] holds when the request
        // arrives.
        for (String path : paths) GATEWAY.server().createContext(path, exchange -> answer(exchange, reply[0]));
        try {
            Intent extras = TestGateway.cardListIntent(Utils.random()).putExtra("agreeid", "AG1").putExtra("acctno", "6222020000001234");
            QuickPayActivity pay = Robolectric.buildActivity(QuickPayActivity.class, extras).setup().get();
            click(pay, "获取验证码");
            untilToast("短信验证码已发送，请注意查收");
            reply[0] = "{\"respCode\":\"fail\",\"respMsg\":\"重发失败\"}";
            // A "fail" reply to the resend must show its respMsg, "重发失败".
            pay.bt_apply.performClick();
            untilToast("重发失败");
            TestGateway.untilCallsEnd();
            reply[0] = "{\"respCode\":\"processing\"}";
            type(pay, R.id.et_verificationcode, "123456");
            click(pay, "确认支付");
            // A "processing" reply to payConfirm must still close the progress dialog.
            until(() -> !pay.progressDialog.isShowing());

            reply[0] = "{\"respCode\":\"success\"}";
            // A fresh screen, since here "success" comes back on the very first send and must
            // report payment success.
            click(Robolectric.buildActivity(QuickPayActivity.class, extras).setup().get(), "获取验证码");
            untilToast("支付成功");
            TestGateway.untilCallsEnd();
        } finally {
            // HttpServer.createContext rejects a path that already has a context, so the handlers
            // are removed even when the test fails, letting later tests register them again.
            for (String path : paths) GATEWAY.server().removeContext(path);
        }
    }

    @Test
    public void processingReplyPollsPayQueryThreeTimes() throws Exception {
        // One map per request: payAgree's decoded form, then an empty map for each payQuery call.
        List<Map<String, String>> sent = new ArrayList<>();
        GATEWAY.server().createContext("/chl/qpay/payAgree", exchange -> {
            sent.add(form(exchange));
            answer(exchange, "{\"respCode\":\"processing\",\"respMsg\":\"处理中\"}");
        });
        GATEWAY.server().createContext("/chl/qpay/payQuery", exchange -> {
            sent.add(new HashMap<>());
            answer(exchange, "{\"respCode\":\"processing\",\"respMsg\":\"处理中\"}");
        });
        try {
            Intent extras = TestGateway.cardListIntent(Utils.random()).putExtra("MONEY", "0.1").putExtra("agreeid", "AG1").putExtra("acctno", "6222020000001234")
                    .putExtra("KEY", "k").putParcelableArrayListExtra("OERDERDETAIL", twoLines());
            QuickPayActivity pay = Robolectric.buildActivity(QuickPayActivity.class, extras).setup().get();
            click(pay, "获取验证码");
            // Four requests means payAgree plus three payQuery polls, after which the
            // "交易处理中，请稍后..." toast is expected.
            until(() -> sent.size() == 4 && "交易处理中，请稍后...".equals(ShadowToast.getTextOfLatestToast()));
            Map<String, String> payAgree = sent.get(0);
            // MONEY 0.1 goes out as amount 10, i.e. in hundredths: 0.1 × 100 = 10.
            assertEquals("10", payAgree.get("amount"));
            assertEquals("个性化文本", payAgree.get("trxreserve"));
            // orderDetail is the lines' JSON, keyed by OrderInfo's field names.
            assertTrue(payAgree.get("orderDetail").contains("\"productName\":\"香蕉\""));
            // After another second of wall time and an idle main looper, no fourth payQuery may
            // have been sent.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, sent.size());
        } finally {
            GATEWAY.server().removeContext("/chl/qpay/payAgree");
            GATEWAY.server().removeContext("/chl/qpay/payQuery");
        }
    }
}
