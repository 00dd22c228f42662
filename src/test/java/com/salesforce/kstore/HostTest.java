/*
 * Checks the host's payment wiring against the shared gateway: addEvent fetching keys and opening
 * the card list, AllinpayBack posting a successful result to the back URL and returning to
 * MainActivity, the UnionPay and system modules answering through their callbacks, the manifest's
 * Weixin refresh receiver, and the weixin Utils byte helpers. Tests share static state, namely
 * GATEWAY with its notifications and AllinPayConfig.backUrl, so each test sets, or measures from,
 * what it relies on.
 */
package com.salesforce.kstore;

import static com.braratec.activity.TestGateway.GATEWAY;
import static com.braratec.activity.TestGateway.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ListView;

import com.braratec.Bean.OrderInfo;
import com.braratec.R;
import com.braratec.activity.CardActivity;
import com.braratec.activity.PayTest;
import com.braratec.activity.TestGateway;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableNativeMap;
import com.salesforce.kstore.pay.allinpay.AllinPayConfig;
import com.salesforce.kstore.pay.allinpay.AllinpayBack;
import com.salesforce.kstore.pay.unionpay.UnionpayModule;
import com.salesforce.kstore.pay.weixin.Utils;
import com.salesforce.kstore.pay.weixin.WeixinPayAppRegister;
import com.salesforce.kstore.system.SystemModule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HostTest {

    private static Map<String, NativeModule> hostModules() {
        return HostExample.modules(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void addEventOpensTheCardListThatPaysTheOrder() throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, NativeModule> modules = HostExample.modules(host);
        HostExample.addEvent(modules, "K2001");
        Intent cards = shadowOf(host).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), cards.getComponent().getClassName());
        // A separate fetch must match, so the gateway has to hand out the same key each time.
        assertEquals(TestGateway.key("1"), cards.getStringExtra("desKEY"));
        assertEquals(TestGateway.key("0"), cards.getStringExtra("signKEY"));
        // A K order id comes back with exactly 14 digits appended, while TRXRESERVE keeps it
        // unchanged.
        assertTrue(cards.getStringExtra("ORDERID").matches("K2001\\d{14}"));
        assertEquals("K2001", cards.getStringExtra("TRXRESERVE"));
        // CURRENCY and VALIDTIME are not among addEvent's params, yet they arrive as CNY and 5;
        // MONEY keeps its three decimals.
        assertEquals("001 水果 12.345 CNY 5", String.join(" ", cards.getStringExtra("MERUSERID"), cards.getStringExtra("SUBJECT"),
                cards.getStringExtra("MONEY"), cards.getStringExtra("CURRENCY"), cards.getStringExtra("VALIDTIME")));
        // The extra's key is spelled as written here; index 1 holding the second line shows that
        // order is kept.
        ArrayList<OrderInfo> lines = cards.getParcelableArrayListExtra("OERDERDETAIL");
        assertEquals("香蕉", lines.get(1).getProductName());
        // Derived from the BACKURL param with the notify path appended.
        assertEquals(GATEWAY.hostUrl() + "/fastpay/pay_notify", AllinPayConfig.backUrl);

        ListView shown = (ListView) PayTest.openPay(cards, "13800000021").findViewById(R.id.lv_order);
        assertEquals(2, shown.getAdapter().getCount());

        HostExample.addEvent(modules, "R2002");
        // Unlike K2001, this id arrives with nothing appended.
        assertEquals("R2002", shadowOf(host).getNextStartedActivity().getStringExtra("ORDERID"));

        // Cleared so the assertNull below sees only what the failing call starts.
        shadowOf(host).clearNextStartedActivities();
        // Until removed, key requests get a failure reply; the finally restores the gateway's own
        // handling for later tests.
        GATEWAY.server().createContext("/chl/qpay/getKeys", exchange -> PayTest.answer(exchange, "{\"respCode\":\"fail\",\"respMsg\":\"商户不存在\"}"));
        try {
            // The call must end within the 20 s join and open nothing when the key fetch fails.
            assertFalse(HostExample.addEvent(modules, "K2003").isAlive());
            assertNull(shadowOf(host).getNextStartedActivity());
        } finally {
            GATEWAY.server().removeContext("/chl/qpay/getKeys");
        }
    }

    @Test
    public void paymentResultIsPostedToTheBackUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent result = new Intent("SYBQUICKPAY").setPackage(app.getPackageName());
        assertEquals(AllinpayBack.class.getName(), app.getPackageManager().resolveActivity(result, 0).activityInfo.name);

        AllinPayConfig.backUrl = null;
        // With no back URL, a successful result must still create without throwing.
        Robolectric.buildActivity(AllinpayBack.class, new Intent(result).putExtra("RETCODE", "success")).create();

        AllinPayConfig.backUrl = GATEWAY.hostUrl() + "/fastpay/pay_notify";
        // Counted from here because notifications persist across tests.
        int before = GATEWAY.notifications.size();
        Robolectric.buildActivity(AllinpayBack.class, new Intent(result).putExtra("RETCODE", "fail")
                .putExtra("RETMSG", "余额不足").putExtra("ORDERID", "F1")).create();
        AllinpayBack back = Robolectric.buildActivity(AllinpayBack.class, new Intent(result).putExtra("RETCODE", "success")
                .putExtra("ORDERID", "S1").putExtra("TRADENO", "T1").putExtra("CHNLTRXID", "C1")
                .putExtra("FINTIME", "20261215120000")).create().get();
        until(() -> shadowOf(back).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        // Exactly one more: the fail result posted nothing and the success posted once.
        assertEquals(before + 1, GATEWAY.notifications.size());
        // Only these four fields are posted, under lowercase names; RETCODE is not among them.
        assertEquals("{chnltrxid=C1, fintime=20261215120000, orderid=S1, tradeno=T1}",
                GATEWAY.notifications.get(before).toString());
    }

    @Test
    public void unionpayAndSystemModulesAnswerTheirCallers() {
        Map<String, NativeModule> modules = hostModules();
        // A holder the lambda can write into, since captured locals must be effectively final.
        Object[][] answer = new Object[1][];
        ((UnionpayModule) modules.get("UnionpayManager")).addEvent(HostExample.map("tn", "201612151200", "mode", "01"),
                args -> answer[0] = args);
        // The callback runs before addEvent returns, with the -1 that UPPayAssistEx gives when no
        // plug-in is found.
        assertArrayEquals(new Object[] {null, -1}, answer[0]);

        Object[] info = new Object[1];
        ((SystemModule) modules.get("SystemModule")).getSystemInfo(value -> info[0] = value);
        Map<String, Object> map = ((ReadableNativeMap) info[0]).toHashMap();
        assertEquals(Build.MODEL, map.get("MODEL"));
        assertEquals(Build.BRAND, map.get("BRAND"));
        // The SDK level comes back as a number, not as text.
        assertEquals(Build.VERSION.SDK_INT, map.get("VERSION.SDK_INT"));
        assertEquals(Build.VERSION.RELEASE, map.get("VERSION.RELEASE"));
    }

    @Test
    public void weixinRefreshBroadcastReachesTheRegister() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Found through the manifest; get(0) throws if no receiver declares this action.
        String receiver = app.getPackageManager().queryBroadcastReceivers(refresh, 0).get(0).activityInfo.name;
        assertEquals(WeixinPayAppRegister.class.getName(), receiver);
        ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(app, refresh);
        // Registration shows only as the SDK's log line, which ShadowLog keeps.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("register app")));
    }

    @Test
    public void byteHelpersReadFilesUrlsStreamsAndBitmaps() throws Exception {
        File file = File.createTempFile("bytes", ".bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, Utils.toByteArray(file.getPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Utils.toByteArray(file.toURI().toString()));
        assertArrayEquals(new byte[] {4, 5}, Utils.toByteArray(new ByteArrayInputStream(new byte[] {4, 5})));
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        byte[] jpeg = Utils.toByteArray(bitmap, true);
        // The first two bytes, FF D8, are the JPEG start marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The helper recycles the bitmap it was given.
        assertTrue(bitmap.isRecycled());
    }
}
