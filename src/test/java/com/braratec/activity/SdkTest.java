/*
 * Checks the SDK's plumbing rather than its screens: the demo key buttons keep the gateway's DES
 * and sign keys in statics and pass them to CardActivity; Utils request helpers reach the gateway
 * with a sign over every sent field plus the key, while the key itself is not sent; getSign and
 * getEncryption join sorted, non-empty pairs; JsonConvert parses beans, lists and raw strings; and
 * requests use the Application's OkHttp client.
 */
package com.braratec.activity;

import static com.braratec.activity.TestGateway.GATEWAY;
import static com.braratec.activity.TestGateway.MERCHANT;
import static com.braratec.activity.TestGateway.until;
import static com.braratec.activity.TestGateway.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.braratec.Bean.AgreeInfo;
import com.braratec.Bean.Agreeapply;
import com.braratec.Bean.Keyinfo;
import com.braratec.R;
import com.braratec.network.proxy.JsonCallback;
import com.braratec.network.proxy.JsonConvert;
import com.braratec.network.proxy.RequestProxy;
import com.braratec.utils.DESUtil;
import com.braratec.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    @Test
    public void demoKeysAreKeptAndCarriedToTheCardList() throws Exception {
        // The keys live in statics that can outlast a test, so they are cleared first and the wait
        // below only ends once these clicks store new ones.
        MainActivity.deskey1 = "";
        MainActivity.signkey1 = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.deskey).performClick();
        main.findViewById(R.id.key).performClick();
        untilToast("接收成功");
        until(() -> !MainActivity.deskey1.isEmpty() && !MainActivity.signkey1.isEmpty());
        // Per these assertions key("1") is the DES key and key("0") the sign key.
        assertEquals(TestGateway.key("1"), MainActivity.deskey1);
        assertEquals(TestGateway.key("0"), MainActivity.signkey1);

        main.findViewById(R.id.query).performClick();
        Intent cards = shadowOf(main).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals(MainActivity.deskey1, cards.getStringExtra("desKEY"));
        assertEquals(MainActivity.signkey1, cards.getStringExtra("signKEY"));
        assertNotEquals(cards.getStringExtra("desKEY"), cards.getStringExtra("signKEY"));
    }

    /** A callback that keeps the parsed reply. */
    static class Reply extends JsonCallback<String> {
        /**
         * volatile because reply is written on an OkHttp thread and failure on the main thread
         * while the test thread polls them.
         */
        volatile Agreeapply reply;
        volatile String failure;

        @Override
        public String convertSuccess(Response response) throws Exception {
            // Reading the body here sets reply before the main-thread delivery, so await does not
            // need the main looper to run.
            String s = StringConvert.create().convertSuccess(response);
            reply = Utils.gsonAgreeapplyData(s);
            return s;
        }

        @Override
        public void onSuccess(String s) {
        }

        @Override
        public void onFailure(String errorCode, String error) {
            failure = errorCode;
        }
    }

    private static Agreeapply await(Reply reply) throws Exception {
        // Returns once convertSuccess has parsed a reply; a failure sets only failure.
        until(() -> reply.reply != null);
        return reply.reply;
    }

    @Test
    public void utilsRequestsReachTheGatewaySigned() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String signKey = TestGateway.key("0");
        Reply query = new Reply();
        // "订单号不存在" for an unknown order shows the sign was accepted, while the same call with a
        // wrong key gets "签名错误".
        Utils.out_query(context, MERCHANT, "no-such-order", signKey, query);
        assertEquals("订单号不存在", await(query).getRespMsg());
        Reply badSign = new Reply();
        Utils.out_query(context, MERCHANT, "no-such-order", "wrong", badSign);
        assertEquals("签名错误", await(badSign).getRespMsg());
        Reply resend = new Reply();
        // The resend and confirm helpers must likewise get past the sign check.
        Utils.repeat_payagree(context, "u", MERCHANT, signKey, "no-such-order", "AG1", "", resend);
        assertEquals("订单号不存在", await(resend).getRespMsg());
        Reply confirm = new Reply();
        Utils.request_payagreeconfirm(context, "u", MERCHANT, signKey, "AG1", "no-such-order", "123456", null, confirm);
        assertEquals("订单号不存在", await(confirm).getRespMsg());

        List<Map<String, String>> sent = new ArrayList<>();
        String[] paths = {"/chl/qpay/payAgree", "/chl/qpay/payQuery"};
        for (String path : paths) {
            // Handlers put on the shared server record each decoded form in arrival order.
            GATEWAY.server().createContext(path, exchange -> {
                sent.add(PayTest.form(exchange));
                PayTest.answer(exchange, "{\"respCode\":\"fail\",\"respMsg\":\"x\"}");
            });
        }
        try {
            Reply pay = new Reply();
            Utils.payappleyagree(context, "u", MERCHANT, signKey, "s", "CNY", "12.345", "AG1", "o1", "5", "", "[]", pay);
            // Awaiting the pay reply before the GET keeps sent in a known order: index 0 is
            // payAgree, 1 is payQuery.
            await(pay);
            Map<String, Object> get = new HashMap<>();
            get.put("chlMerno", MERCHANT);
            get.put("orderid", "no-such-order");
            get.put("key", signKey);
            Reply viaGet = new Reply();
            // The GET path sends its fields as a query string, which form reads back.
            RequestProxy.getInstance().get(com.braratec.utils.Url.PAYQUERY, get, context, viaGet);
            await(viaGet);
        } finally {
            for (String path : paths) GATEWAY.server().removeContext(path);
        }
        // Amount 12.345 is sent as 1235: 12.345 × 100 = 1234.5, rounded to 1235.
        assertEquals("1235", sent.get(0).get("amount"));
        assertEquals("no-such-order", sent.get(1).get("orderid"));
        // For both requests the key is absent from the form, yet the sign equals getSign over the
        // other fields with key added, so the key only enters the hash.
        for (Map<String, String> form : sent) {
            assertFalse(form.containsKey("key"));
            Map<String, Object> signed = new HashMap<>(form);
            signed.remove("sign");
            signed.put("key", signKey);
            assertEquals(RequestProxy.getSign(signed), form.get("sign"));
        }
    }

    @Test
    public void signAndEncryptionSortPairsAndSkipEmptyValues() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", "1");
        map.put("empty", "");
        map.put("key", "k");
        // The sorted pairs give a=1&b=2&key=k with the empty value dropped; getSign must return
        // their MD5 as 32 upper-case hex digits, leading zeros kept by %032X.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("a=1&b=2&key=k".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), RequestProxy.getSign(map));

        map.remove("key");
        // Without key the same rule gives "a=1&b=2&", trailing & included, encrypted under the
        // 8-character key.
        assertEquals(DESUtil.encryptDES("a=1&b=2&", "12345678"), Utils.getEncryption(map, "12345678"));
        // A 5-character key is too short for DES, and getEncryption is expected to return null
        // rather than throw.
        assertNull(Utils.getEncryption(map, "short"));
    }

    private static Response response(String json) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    @Test
    public void jsonConvertParsesBeansListsAndStrings() throws Throwable {
        Keyinfo keyinfo = new JsonConvert<Keyinfo>(Keyinfo.class).convertResponse(response("{\"respCode\":\"success\",\"key\":\"abc\"}"));
        assertEquals("abc", keyinfo.getKey());
        // A TypeToken carries the List<AgreeInfo> element type that a plain Class cannot.
        List<AgreeInfo> cards = new JsonConvert<List<AgreeInfo>>(new TypeToken<List<AgreeInfo>>() {}.getType())
                .convertResponse(response("[{\"bankname\":\"工商银行\",\"accttype\":\"00\"}]"));
        assertEquals("工商银行", cards.get(0).getBankname());
        // Asked for String, the converter returns the raw body "[]" instead of parsing it.
        assertEquals("[]", new JsonConvert<String>(String.class).convertResponse(response("[]")));
    }

    @Test
    public void requestsGoThroughTheApplicationsClient() throws Exception {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // 15000 ms matches the 15-second read timeout set in init.initOkGo.
        assertEquals(15000, client.readTimeoutMillis());
        TestGateway.key("0");
        // key("0") is expected to make a real request, and a pooled connection afterwards shows it
        // went through this very client.
        assertTrue(client.connectionPool().connectionCount() > 0);
    }
}
