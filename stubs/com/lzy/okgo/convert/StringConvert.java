package com.lzy.okgo.convert;

import okhttp3.Response;

/**
 * Stand-in for OkGo's string converter: the reply body as a String.
 */
public class StringConvert implements Converter<String> {

    public static StringConvert create() {
        return new StringConvert();
    }

    @Override
    public String convertSuccess(Response response) throws Exception {
        return response.body().string();
    }
}
