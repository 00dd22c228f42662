/*
 * Bridges a React Native call to the card payment screen. addEvent stores the server notify
 * address for AllinpayBack. It then fires two asynchronous key requests for the merchant, type "0"
 * for the sign key and "1" for the DES key. It blocks until both callbacks have replaced their
 * null markers, then builds the CardActivity extras from the payment parameters. Each key moves
 * from null (pending) to either the fetched key or "" (failed). An empty key on either side ends
 * the call without opening the screen, and the callback argument is never invoked.
 */
package com.salesforce.kstore.pay.allinpay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.lzy.okgo.convert.StringConvert;
import com.braratec.Bean.Keyinfo;
import com.braratec.Bean.OrderInfo;
import com.braratec.activity.CardActivity;
import com.braratec.network.proxy.JsonCallback;
import com.braratec.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class AllinpayModule extends ReactContextBaseJavaModule {
    /**
     * Null while its request is pending, then the fetched key or "" on failure. volatile makes
     * writes from the network callbacks visible to the polling thread.
     */
    private volatile String desKey = null;
    private volatile String signKey = null;

    public AllinpayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "AllinpayManager";
    }

    @ReactMethod
    public void addEvent( ReadableMap payParams,Callback callback){
        Log.d("Unionpay","入参："+payParams.toString());
        // Stored in a static, so the latest call's address is the one AllinpayBack later posts to.
        AllinPayConfig.backUrl = payParams.getString("BACKURL")+"/fastpay/pay_notify";
        // Reset to the pending marker before the requests start, so keys left from an earlier call
        // cannot end the wait early.
        desKey = null;
        signKey = null;
        //获取SignKey
        Utils.getKey(getCurrentActivity().getApplicationContext(), payParams.getString("MERCHANTNUMBER"), "0", new JsonCallback<String>() {
            // convertResponse returns null and the following onSuccess does nothing. The key is
            // taken in convertSuccess.
            public String convertResponse(okhttp3.Response response)throws Throwable
            {
                return null;
            }

            public void onSuccess(com.lzy.okgo.model.Response<String> response){
            }
            @Override
            public String convertSuccess(okhttp3.Response response) throws Exception {
                // The body is read into a string before the response is closed, since it cannot be
                // read afterwards.
                String s = StringConvert.create().convertSuccess(response);
                response.close();
                Log.d("signKey---->", "response received");
                Keyinfo keyinfo = Utils.gsonKeyData(s);
                //通过Gson解析返回的json，根据respCode判断是否获取成功
                if(keyinfo.getRespCode().equals("success")){
                    //进行判断是否为空，来进行提醒
                    if (!Utils.isEmpty(keyinfo.getKey())) {
                        signKey = keyinfo.getKey();
                        Log.d("密钥signKey：","received");
                    } else {
                        Log.d("密钥signKey：",keyinfo.getRespMsg());
                    }
                }
                // Whatever the outcome, signKey leaves null here, which releases the wait loop. ""
                // marks a failed fetch.
                if (signKey == null) signKey = "";
                return s;
            }
            @Override
            public void onFailure(String errorCode, String error) {
                super.onFailure(errorCode, error);
                // A failed request also sets the failure marker, so the wait loop can still end.
                signKey = "";
            }
            @Override
            public void onSuccess(String s) {
                Log.d("mainactivit---->signKey","success");
            }
        });
        //获取DesKey
        Utils.getKey(getCurrentActivity().getApplicationContext(), payParams.getString("MERCHANTNUMBER"), "1", new JsonCallback<String>() {
            public String convertResponse(okhttp3.Response response)throws Throwable
            {
                return null;
            }

            public void onSuccess(com.lzy.okgo.model.Response<String> response){
            }
            @Override
            public String convertSuccess(okhttp3.Response response) throws Exception {
                String s = StringConvert.create().convertSuccess(response);
                response.close();
                Log.d("desKey---->", "response received");
                Keyinfo keyinfo = Utils.gsonKeyData(s);
                //通过Gson解析返回的json，根据respCode判断是否获取成功
                if(keyinfo.getRespCode().equals("success")){
                    //进行判断是否为空，来进行提醒
                    if (!Utils.isEmpty(keyinfo.getKey())) {
                        desKey = keyinfo.getKey();
                        Log.d("密钥desKey：","received");
                    } else {
                        Log.d("密钥desKey",keyinfo.getRespMsg());
                    }
                }
                // Guarantees desKey leaves null even when respCode is not success.
                if (desKey == null) desKey = "";
                return s;
            }
            @Override
            public void onFailure(String errorCode, String error) {
                super.onFailure(errorCode, error);
                // Failure marker that lets the wait loop finish.
                desKey = "";
            }
            @Override
            public void onSuccess(String s) {
                Log.d("mainactivity---->desKey","success");
            }
        });

        Intent intent = new Intent(getCurrentActivity(), CardActivity.class);
        Bundle bundle = new Bundle();
        //通联商户号
        bundle.putString("MERCHANTNUMBER",payParams.getString("MERCHANTNUMBER"));
        //等待两个密钥请求都完成，未取到密钥则不打开卡列表
        while( desKey==null || signKey == null){
            // Each pass sleeps 500 ms on the calling thread. The loop exits only after both
            // callbacks have replaced null, and an interrupt is printed without stopping the wait.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Returns silently when either key is missing, so CardActivity is not started and
        // JavaScript gets no reply.
        if (Utils.isEmpty(desKey) || Utils.isEmpty(signKey)) {
            return;
        }
        bundle.putString("desKEY", desKey);
        //获取SignKey
        bundle.putString("signKEY", signKey);
        //会员ID
        bundle.putString("MERUSERID",payParams.getString("MERUSERID"));
        bundle.putString("SUBJECT",payParams.getString("SUBJECT"));
        //交易金额
        bundle.putString("MONEY",payParams.getString("MONEY"));
        String str_Order_Id;
        // Ids starting with R pass through unchanged. Any other id gets 14 digits of local
        // yyyyMMddHHmmss time appended, e.g. "A100" becomes "A100" plus those digits, so calls in
        // different seconds give different ids. TRXRESERVE keeps the id as passed in.
        if(payParams.getString("ORDERID").startsWith("R")){
            str_Order_Id = payParams.getString("ORDERID");
        }else{
            str_Order_Id=payParams.getString("ORDERID")+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
         }
        //订单ID
        bundle.putString("ORDERID",str_Order_Id);
        //币种
        bundle.putString("CURRENCY","CNY");//币种
        //有效时间
        bundle.putString("VALIDTIME","5");
        //业务保留字段
        bundle.putString("TRXRESERVE",payParams.getString("ORDERID"));
        ReadableArray ORDERDETAIL = payParams.getArray("ORDERDETAIL");//获取ORDERDETAIL 数组
        List<OrderInfo> list = new ArrayList<>();
        // An exception while reading items is printed and leaves list holding the items finished
        // before it.
        try {
            for (int i = 0; i < ORDERDETAIL.size(); i++) {
                //实例化对象
                OrderInfo orderInfo = new OrderInfo();
                // Cast to ReadableNativeMap to use toHashMap.
                ReadableNativeMap ORDERDETAIL_object = (ReadableNativeMap) ORDERDETAIL.getMap(i);//获取ORDERDETAIL 数组的第i个元素（Object类型）
                HashMap<String,Object> ORDERDETAIL_object_hashMap = ORDERDETAIL_object.toHashMap();//获取ORDERDETAIL 数组第i个元素的hashmap
                // Only the five known keys are copied, via toString. Unknown keys are ignored,
                // absent ones leave that OrderInfo field unset, and a null value throws into the
                // catch below.
                for (Map.Entry<String,Object> entry: ORDERDETAIL_object_hashMap.entrySet()){//获取hashmap中的key和value
                    if (entry.getKey().equals("productName")) {//根据key对orderInfo进行处理
                        orderInfo.setProductName(entry.getValue().toString());
                    }
                    if (entry.getKey().equals("productNumber")) {//根据key对orderInfo进行处理
                        orderInfo.setProductNumber(entry.getValue().toString());
                    }
                    if (entry.getKey().equals("discount")) {//根据key对orderInfo进行处理
                        orderInfo.setDiscount(entry.getValue().toString());
                    }
                    if (entry.getKey().equals("originalAmount")) {//根据key对orderInfo进行处理
                        orderInfo.setOriginalAmount(entry.getValue().toString());
                    }
                    if (entry.getKey().equals("discountAmount")) {//根据key对orderInfo进行处理
                        orderInfo.setDiscountAmount(entry.getValue().toString());
                    }
                }
                //将处理好的orderInfo对象放入list中
                list.add(orderInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is put under the key OERDERDETAIL, and the cast to a Parcelable list depends on
        // OrderInfo being Parcelable.
        Log.d("mainactivity",list.toString());
        //将list封装到Bundle中
        bundle.putParcelableArrayList("OERDERDETAIL", (ArrayList<? extends Parcelable>) list);
        Log.d("请求参数", bundle.keySet().toString());
        intent.putExtras(bundle);
        // Starts the card screen from whatever activity is current after the wait.
        getCurrentActivity().startActivity(intent);
    }
}
