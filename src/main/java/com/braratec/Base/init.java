/*
 * Gives the OkGo singleton one OkHttp client whose connect, read and write timeouts are each 15
 * seconds.
 */
package com.braratec.Base;

import android.app.Application;

import com.lzy.okgo.OkGo;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Process-wide setup, run once by the Application.
 */
public class init {

    /**
     * Builds the HTTP client that every OkGo request of the SDK then goes through.
     */
    public static void initOkGo(Application application) {
        // Each limit bounds one phase of a call; SdkTest expects readTimeoutMillis to be 15000.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
        OkGo.getInstance().setOkHttpClient(client);
    }
}
