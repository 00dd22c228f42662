package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the OkGo HTTP library (not served by a registry): a small replacement that hands
 * each request to the OkHttp client it is given.
 */
public class OkGo {
    private static final OkGo instance = new OkGo();
    /**
     * Null until setOkHttpClient is called, while OkGo itself starts with a default client.
     */
    private OkHttpClient okHttpClient;

    public static OkGo getInstance() {
        return instance;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }
}
