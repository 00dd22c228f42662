package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;

import okhttp3.Callback;
import okhttp3.Request;

/**
 * Stand-in for OkGo's request builder: collects the tag and parameters, then sends the request
 * through the client that OkGo was given.
 */
@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected final HttpParams params = new HttpParams();
    private Object tag;

    BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(HttpParams httpParams) {
        params.urlParams.putAll(httpParams.urlParams);
        params.fileParams.putAll(httpParams.fileParams);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    abstract Request.Builder builder();

    public void execute(Callback callback) {
        OkGo.getInstance().getOkHttpClient().newCall(builder().tag(tag).build()).enqueue(callback);
    }
}
