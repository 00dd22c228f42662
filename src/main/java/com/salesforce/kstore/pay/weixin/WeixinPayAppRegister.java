/*
 * Registers the app with WeChat using WeixinPayConfig.APP_ID whenever a broadcast reaches this
 * receiver, creating a fresh API instance each time.
 */
package com.salesforce.kstore.pay.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinPayAppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

        // 将该app注册到微信
        msgApi.registerApp(WeixinPayConfig.APP_ID);
    }
}
