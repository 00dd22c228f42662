/*
 * Exposes one React Native method that passes a UnionPay transaction number and mode to
 * UPPayAssistEx.startPay from the current activity. It returns the int that startPay gives back to
 * JavaScript.
 */
package com.salesforce.kstore.pay.unionpay;

import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.unionpay.UPPayAssistEx;

public class UnionpayModule extends ReactContextBaseJavaModule {

    public UnionpayModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "UnionpayManager";
    }

    @ReactMethod
    public void addEvent( ReadableMap payParams, Callback callback){

        Log.d("Unionpay","入参："+payParams.toString());
        String tn = payParams.getString("tn");
        String mode = payParams.getString("mode");
        int i = UPPayAssistEx.startPay(getCurrentActivity(), null, null, tn, mode);
        // JavaScript gets null first and the startPay result second, and the call is skipped when
        // no callback is passed.
        if(callback!=null){
            callback.invoke(null,i);
        }
        Log.d("Unionpay","startPay结果："+i);
    }
}
