/*
 * Smoke-checks that each screen builds from only the extras its caller sends, awaiting no gateway
 * call: the Application is app and OkGo already has a client, the demo MainActivity shows its four
 * buttons, and the card list, apply, quick-pay and result screens get through onCreate. Most
 * screens use create() alone, so the assertions see the freshly inflated layout before onStart or
 * onResume.
 */
package com.braratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.braratec.activity.ApplyActivity;
import com.braratec.activity.CardActivity;
import com.braratec.activity.MainActivity;
import com.braratec.activity.QuickPayActivity;
import com.braratec.activity.app;
import com.braratec.Bean.OrderInfo;
import com.lzy.okgo.OkGo;
import com.salesforce.kstore.pay.allinpay.AllinpayBack;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void appStartsIntoTheDemoScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof app);
        // A client is present at startup, before any request; SdkTest checks its timeouts.
        assertNotNull(OkGo.getInstance().getOkHttpClient());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each of the four ids must resolve to a Button, not just any view.
        for (int id : new int[] {R.id.deskey, R.id.key, R.id.query, R.id.pay}) {
            assertTrue(main.findViewById(id) instanceof Button);
        }
        assertEquals("获取DES密钥", ((Button) main.findViewById(R.id.deskey)).getText().toString());
    }

    @Test
    public void eachScreenInflatesWithItsCallersExtras() {
        // The same extras SdkTest sees the demo screen send, desKEY and signKEY, plus merchant,
        // user, order and amount.
        Intent card = new Intent().putExtra("MERCHANTNUMBER", "M").putExtra("signKEY", "s").putExtra("desKEY", "d")
                .putExtra("MERUSERID", "u").putExtra("ORDERID", "o").putExtra("MONEY", "1");
        Activity cards = Robolectric.buildActivity(CardActivity.class, card).create().get();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.tv_add).getVisibility());

        Intent apply = new Intent().putExtra("MERCHANTNUMBER", "M").putExtra("KEY", "d").putExtra("MERUSERID", "u");
        Activity applyScreen = Robolectric.buildActivity(ApplyActivity.class, apply).create().get();
        // A fresh ApplyActivity starts with lv_dateCvv2 hidden; CardBindTest shows rb_xinyong
        // bringing it back.
        assertEquals(View.GONE, applyScreen.findViewById(R.id.lv_dateCvv2).getVisibility());

        ArrayList<OrderInfo> lines = new ArrayList<>();
        Intent pay = new Intent().putExtra("acctno", "6222020000001234").putExtra("bankname", "工商银行")
                .putExtra("agreeid", "a").putExtra("MONEY", "1").putParcelableArrayListExtra("OERDERDETAIL", lines);
        // With an empty OERDERDETAIL list the screen has no lv_order at all; adding one line and
        // rebuilding makes it appear.
        Activity payScreen = Robolectric.buildActivity(QuickPayActivity.class, pay).create().get();
        assertNull(payScreen.findViewById(R.id.lv_order));
        lines.add(new OrderInfo());
        payScreen = Robolectric.buildActivity(QuickPayActivity.class, pay.putParcelableArrayListExtra("OERDERDETAIL", lines)).create().get();
        assertNotNull(payScreen.findViewById(R.id.lv_order));

        // Even with no extras, QuickPayActivity inflates and has bt_apply.
        assertNotNull(Robolectric.buildActivity(QuickPayActivity.class).create().get().findViewById(R.id.bt_apply));

        // The screen built from a SYBQUICKPAY intent reporting RETCODE fail must be created
        // without throwing.
        Intent back = new Intent("SYBQUICKPAY").putExtra("RETCODE", "fail").putExtra("RETMSG", "x");
        assertNotNull(Robolectric.buildActivity(AllinpayBack.class, back).create().get());
    }
}
