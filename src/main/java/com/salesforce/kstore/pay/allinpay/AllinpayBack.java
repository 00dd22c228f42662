/*
 * Reads the payment result extras from its launching intent and, on a success code, posts the
 * order and trade identifiers to the server notify address. That address is a static that
 * AllinpayModule sets. If the address is unset, or the code is anything but success, the result is
 * only logged. The POST runs asynchronously. A received response of any status sends the user to
 * MainActivity, while a network failure is only logged and leaves this screen open.
 */
package com.salesforce.kstore.pay.allinpay;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.salesforce.kstore.MainActivity;
import com.salesforce.kstore.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AllinpayBack extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allinpayback);
        Bundle bundle = this.getIntent().getExtras();
        String RETCODE = bundle.getString("RETCODE");//支付结果信息
        String RETMSG = bundle.getString("RETMSG");//支付结果原因
        String orderid = bundle.getString("ORDERID");//商户订单号
        String TRADENO = bundle.getString("TRADENO");//交易流水号
        String CHNLTRXID = bundle.getString("CHNLTRXID");//银联支付系统流水号
        String FINTIME = bundle.getString("FINTIME");//支付完成时间
        Log.d("通联回调参数bundle---->",bundle.toString());
        // Calling equalsIgnoreCase on the literal tolerates a null RETCODE, which falls to the
        // failure branch.
        if("success".equalsIgnoreCase(RETCODE) && AllinPayConfig.backUrl != null){
            //支付成功，通知服务端
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder().readTimeout(5,TimeUnit.SECONDS).build();
            RequestBody formBody = new FormBody.Builder()
                    .add("orderid",orderid)
                    .add("tradeno",TRADENO)
                    .add("chnltrxid",CHNLTRXID)
                    .add("fintime",FINTIME)
                    .build();
            Request request = new Request.Builder()
                    .url(AllinPayConfig.backUrl)
                    .post(formBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            // enqueue returns at once, and the callbacks run later on an OkHttp worker thread
            // rather than the UI thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("通联快捷支付回调失败111","错误信息：" + e.toString());
                }
                @Override
                public void onResponse(Call call, Response response) {
                    // The body is never read and the status is not checked. Closing releases the
                    // connection before navigating.
                    response.close();
                    Intent intent = new Intent(AllinpayBack.this,MainActivity.class);
                    startActivity(intent);
                }
            });

        }else{
            //支付失败
            Log.e("通联快捷支付回调失败333","错误信息：" + RETMSG);
        }
    }
}
