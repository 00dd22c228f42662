package com.lzy.okgo.convert;

import okhttp3.Response;

/**
 * Stand-in for OkGo's converter: turns an HTTP reply into the value a callback gets.
 */
public interface Converter<T> {
    T convertSuccess(Response response) throws Exception;
}
