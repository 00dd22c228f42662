/*
 * Shared helpers for Robolectric tests of the payment screens. until pumps the main looper while
 * polling a condition, and it is the wait behind every other helper: key fetches one key through
 * Utils.getKey, cardListIntent builds the card list's extras from two fetches, and bindCard walks
 * CardActivity and ApplyActivity through signing, reading the SMS code back from GATEWAY.
 */
package com.braratec.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braratec.R;
import com.braratec.network.proxy.JsonCallback;
import com.braratec.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;

import gateway.QuickPayGateway;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the gateway stand-in once and points qpay.url at it before Url is loaded. */
public class TestGateway {
    /**
     * One per JVM, since the static initializer runs once per class load.
     */
    public static final QuickPayGateway GATEWAY;
    public static final String MERCHANT = "YOUR_MERCHANT_NUMBER";

    static {
        try {
            GATEWAY = QuickPayGateway.start(0);
        } catch (Exception e) {
            // Static initializers cannot throw checked exceptions, so a failed start surfaces as
            // ExceptionInInitializerError on first use of the class.
            throw new IllegalStateException(e);
        }
        System.setProperty("qpay.url", GATEWAY.baseUrl());
    }

    /** Idles the main looper until the condition holds, for at most 15 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Each pass idles, checks, then sleeps 20 ms, so at most about 750 checks fit in the 15000
        // ms.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs what was posted to the main looper, so the condition sees work handed back to
            // the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
        }
        assertTrue("timed out", false);
    }

    public static void untilToast(String text) throws Exception {
        // Only the latest toast counts; one already replaced by another toast never matches.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Idles until every HTTP call has returned from its callback. */
    public static void untilCallsEnd() throws Exception {
        // OkHttp counts an enqueued call as running until its callback returns.
        until(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    public static String key(String keyType) throws Exception {
        // A one-element array lets the anonymous callback hand the key back; if none arrives,
        // until fails with the timeout.
        String[] key = new String[1];
        Utils.getKey(RuntimeEnvironment.getApplication(), MERCHANT, keyType, new JsonCallback<String>() {
            @Override
            public String convertSuccess(Response response) throws Exception {
                key[0] = Utils.gsonKeyData(StringConvert.create().convertSuccess(response)).getKey();
                return key[0];
            }

            @Override
            public void onSuccess(String s) {
            }
        });
        until(() -> key[0] != null);
        return key[0];
    }

    /** The extras the demo's query button gives the card list, with both keys fetched. */
    public static Intent cardListIntent(String user) throws Exception {
        // Two round trips: type "0" fills signKEY and "1" fills desKEY; ORDERID is fresh on every
        // call.
        return new Intent().putExtra("MERCHANTNUMBER", MERCHANT).putExtra("signKEY", key("0"))
                .putExtra("desKEY", key("1")).putExtra("MERUSERID", user).putExtra("SUBJECT", "订单的标题")
                .putExtra("MONEY", "12.345").putExtra("ORDERID", Utils.random()).putExtra("CURRENCY", "CNY")
                .putExtra("VALIDTIME", "5").putExtra("TRXRESERVE", "个性化文本");
    }

    /** Binds a debit card through the card list and ApplyActivity, as a user does. */
    public static ApplyActivity bindCard(Intent cardList, String acctno, String mobile) throws Exception {
        CardActivity cards = Robolectric.buildActivity(CardActivity.class, cardList).setup().get();
        // The shadow records the started intent instead of launching it, and the next line builds
        // ApplyActivity from it.
        cards.findViewById(R.id.tv_add).performClick();
        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        type(apply, R.id.et_name, "张三");
        type(apply, R.id.et_idmun, "110101199001011234");
        type(apply, R.id.et_number, acctno);
        type(apply, R.id.et_phone, mobile);
        click(apply, "获取验证码");
        // Ensures the gateway has issued the code before lastSmsCode reads it.
        untilToast("短信验证码已发送，请查收！");
        type(apply, R.id.et_verificationcode, GATEWAY.lastSmsCode(mobile));
        click(apply, "确认签约");
        untilToast("签约成功");
        return apply;
    }

    public static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text contains the string, ignoring case; if none matches,
        // this throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
