/*
 * Drives card binding end to end against the HTTP server TestGateway runs. A fresh user first sees
 * an empty card list, then binds a debit card and finds it listed with bank, type and a masked
 * number. A wrong sign key must surface the gateway's own message, and the credit-card path checks
 * field validation, a wrong SMS code, the resend countdown and a final successful bind.
 */
package com.braratec.activity;

import static com.braratec.activity.TestGateway.GATEWAY;
import static com.braratec.activity.TestGateway.click;
import static com.braratec.activity.TestGateway.type;
import static com.braratec.activity.TestGateway.until;
import static com.braratec.activity.TestGateway.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braratec.R;
import com.braratec.utils.Utils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardBindTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void boundDebitCardIsListed() throws Exception {
        // A new user id per run is what lets the list start empty and show "请添加银行卡".
        Intent extras = TestGateway.cardListIntent(Utils.random());
        Robolectric.buildActivity(CardActivity.class, extras).setup();
        untilToast("请添加银行卡");
        TestGateway.untilCallsEnd();

        // After binding, the card-number field is expected to lock (not focusable) and the screen
        // to start CardActivity.
        ApplyActivity apply = TestGateway.bindCard(extras, "6222020000001234", "13800000001");
        assertFalse(apply.et_number.isFocusable());
        assertEquals(CardActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
        // The manifest must declare CardActivity singleTask; the check reads it back through the
        // PackageManager.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, apply.getPackageManager()
                .getActivityInfo(new ComponentName(apply, CardActivity.class), 0).launchMode);

        CardActivity cards = Robolectric.buildActivity(CardActivity.class, extras).setup().get();
        // A new CardActivity with the same extras loads the list again; the adapter appears once
        // the reply is in.
        until(() -> cards.rv_card.getAdapter() != null);
        View row = cards.rv_card.getAdapter().getView(0, null, cards.rv_card);
        assertEquals("工商银行", text(row, R.id.tv_bankname));
        assertEquals("借记卡", text(row, R.id.tv_type));
        // Card 6222020000001234 shows as its first four digits, three masked groups and its last
        // three digits, double-space separated.
        assertEquals("6222  ****  ****  ****  234", text(row, R.id.tv_cardnum));
    }

    @Test
    public void listShowsTheGatewaysFailMessage() throws Exception {
        // Only signKEY is wrong, so the gateway's "签名错误" reply text is what the screen must show.
        Intent extras = TestGateway.cardListIntent(Utils.random()).putExtra("signKEY", "wrongkey");
        Robolectric.buildActivity(CardActivity.class, extras).setup();
        untilToast("签名错误");
        TestGateway.untilCallsEnd();
    }

    @Test
    public void creditCardNeedsExpiryAndCvv2AndTheSentCode() throws Exception {
        Intent apply = new Intent().putExtra("MERCHANTNUMBER", TestGateway.MERCHANT)
                .putExtra("KEY", TestGateway.key("1")).putExtra("MERUSERID", Utils.random());
        ApplyActivity a = Robolectric.buildActivity(ApplyActivity.class, apply).setup().get();
        // With every field empty the screen refuses with "请填全信息后再申请".
        click(a, "获取验证码");
        untilToast("请填全信息后再申请");

        // Choosing rb_xinyong must reveal lv_dateCvv2 and line.
        a.findViewById(R.id.rb_xinyong).performClick();
        assertEquals(View.VISIBLE, a.lv_dateCvv2.getVisibility());
        assertEquals(View.VISIBLE, a.line.getVisibility());
        type(a, R.id.et_name, "李四");
        type(a, R.id.et_idmun, "110101199001015678");
        type(a, R.id.et_number, "6225880000005678");
        type(a, R.id.et_phone, "13800000002");
        type(a, R.id.et_validdate, "1230");
        click(a, "获取验证码");
        // Read straight after the click: everything but the CVV2 is filled, and the same refusal
        // must be the latest toast.
        assertEquals("请填全信息后再申请", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_cvv2, "123");
        click(a, "获取验证码");
        untilToast("短信验证码已发送，请查收！");
        // Once a code is sent, rb_jieji is expected disabled.
        assertFalse(a.findViewById(R.id.rb_jieji).isEnabled());
        String first = GATEWAY.lastSmsCode("13800000002");
        // Types a code sure to differ from the sent one: 111111 if 000000 was sent, else 000000.
        type(a, R.id.et_verificationcode, "000000".equals(first) ? "111111" : "000000");
        click(a, "确认签约");
        untilToast("短信验证码错误");
        until(() -> !a.progressDialog.isShowing());

        // Advancing the main looper 61 s lets the resend countdown finish, after which the button
        // must read "重新获取验证码".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取验证码", a.bt_apply.getText().toString());
        click(a, "重新获取验证码");
        untilToast("验证码发送成功");
        type(a, R.id.et_verificationcode, GATEWAY.lastSmsCode("13800000002"));
        click(a, "确认签约");
        untilToast("签约成功");
    }
}
