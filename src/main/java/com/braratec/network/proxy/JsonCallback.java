/*
 * Turns OkHttp's two Callback outcomes into one main-thread result API with string error codes:
 * "-1" with the exception text for a network IOException, the HTTP status and message for a
 * non-2xx reply, and "-2" when convertSuccess throws. Subclasses supply convertSuccess and
 * onSuccess and may override onFailure and onFinish.
 */
package com.braratec.network.proxy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.convert.Converter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The callback every request takes. convertSuccess runs on the HTTP worker thread and reads the
 * reply; onSuccess gets what it returned on the main thread. A network or HTTP error, or a throw
 * in convertSuccess, goes to onFailure on the main thread instead. onFinish runs last.
 */
public abstract class JsonCallback<T> implements Converter<T>, Callback {

    public abstract void onSuccess(T t);

    /**
     * The default only logs; SdkTest's Reply overrides it to keep the code.
     */
    public void onFailure(String errorCode, String error) {
        Log.e("JsonCallback", errorCode + " " + error);
    }

    public void onFinish(boolean isFromCache) throws Exception {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(false, null, "-1", e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            // On this error path the body is closed unread so its connection is released.
            response.close();
            deliver(false, null, String.valueOf(response.code()), response.message());
            return;
        }
        try {
            // convertSuccess runs here on the OkHttp thread, so it may block on the body but must
            // not touch views.
            deliver(true, convertSuccess(response), null, null);
        } catch (Exception e) {
            deliver(false, null, "-2", e.toString());
        }
    }

    private void deliver(final boolean success, final T t, final String errorCode, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    onSuccess(t);
                } else {
                    onFailure(errorCode, error);
                }
                try {
                    // A throw from onFinish is only logged, so it cannot escape the posted
                    // Runnable.
                    onFinish(false);
                } catch (Exception e) {
                    Log.e("JsonCallback", "onFinish", e);
                }
            }
        });
    }
}
