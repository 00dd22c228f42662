/*
 * Sends signed GET and POST requests through OkGo. Each request adds a "sign" entry computed by
 * getSign over the current parameters, removes "key", converts the map with convertToParams, and
 * executes it with the caller's tag and callback. Because "key" is removed only after signing, it
 * takes part in the signature but is never sent. The caller's map is changed in place.
 */
package com.braratec.network.proxy;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.braratec.md5.SybUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestProxy {
    private static RequestProxy instance;
    private Map<String, Object> params;

    private RequestProxy() {
        params = new HashMap<>();
    }

    /**
     * Lazily created singleton. The second null check inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static RequestProxy getInstance() {
        if (instance == null) {
            synchronized (RequestProxy.class) {
                if (instance == null) {
                    instance = new RequestProxy();
                }
            }
        }
        return instance;
    }


    public<T> void post(String url, Map<String, Object> params,Object tag, JsonCallback<T> callback) {

        if (params == null) params = new HashMap<>();
        // getSign runs before the put, so the new "sign" entry is not part of its own input; if
        // signing fails the entry is null and convertToParams drops it.
        params.put("sign", getSign(params));
        params.remove("key");
        HttpParams httpParams = convertToParams(params);
        PostRequest postRequest = OkGo.post(url).tag(tag);
        postRequest.params(httpParams).execute(callback);
    }
    /**
     * Replaces the value under key with its UTF-8 URL-decoded form, in place. An absent key leaves
     * the map unchanged, and a present value must be a String for the cast.
     */
    public void map_contain(Map<String, Object> params,String key){
        if (params.containsKey(key)) {
            try {
                params.put(key,URLDecoder.decode((String) params.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    public <T> void get(String url, Map<String, Object> params, Object tag, JsonCallback<T> callback) {
        if (params == null) params = new HashMap<>();
        params.put("sign", getSign(params));
        params.remove("key");
        HttpParams httpParams = convertToParams(params);
        GetRequest getRequest = OkGo.get(url).tag(tag);
        getRequest.params(httpParams).execute(callback);
    }


    /**
     * Copies each entry into HttpParams through the matching typed put. Values of any other type
     * and null values are skipped silently, and a null map gives null.
     */
    public static HttpParams convertToParams(Map<String, Object> param) {
        HttpParams params = null;
        if (param != null) {
            params = new HttpParams();
            Set<String> keys = param.keySet();
            for (String key : keys) {
                Object obj = param.get(key);
                if (obj instanceof Integer) params.put(key, (Integer) obj);
                else if (obj instanceof String) params.put(key, (String) obj);
                else if (obj instanceof Long) params.put(key, (Long) obj);
                else if (obj instanceof Float) params.put(key, (Float) obj);
                else if (obj instanceof Boolean) params.put(key, (Boolean) obj);
                else if (obj instanceof Double) params.put(key, (Double) obj);
                else if (obj instanceof Character) params.put(key, (Character) obj);
                else if (obj instanceof File) params.put(key, (File) obj);
            }
        }
        return params;
    }

    /**
     * Entries are sorted by key, joined as key=value pairs with "&", hashed with SybUtil.md5 and
     * upper-cased. For {b=2, key=K, a=1} the hashed string is "a=1&b=2&key=K".
     */
    public static String getSign(Map<String, Object> map) {
        String sign = null;
        try {
            // 先将参数以其参数名的字典序升序进行排序
            List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(
                    map.entrySet());
            Collections.sort(infoIds,
                    new Comparator<Map.Entry<String, Object>>() {
                        @Override
                        public int compare(Map.Entry<String, Object> o1,
                                           Map.Entry<String, Object> o2) {
                            return (o1.getKey()).compareTo(o2.getKey());
                        }
                    });
            // 遍历排序后的字典,将所有参数按"key=value"格式拼接在一起
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Object> item : infoIds) {
                // Entries with an empty key, a File value, a null value or an empty toString are
                // left out of the signed string.
                if (!TextUtils.isEmpty(item.getKey())) {
                    String key = item.getKey();
                    if (!(item.getValue() instanceof File)) {
                        if (item.getValue() != null) {
                            String val = item.getValue().toString();
                            if (!TextUtils.isEmpty(val)) {
                                builder.append(key).append("=").append(val)
                                        .append("&");
                            }
                        }
                    }
                }
            }
            String toSign= builder.toString();
            // Drops the trailing "&". If no entry was appended the string is empty, substring
            // throws, and the catch makes the method return null.
            toSign=toSign.substring(0, toSign.length() - 1);
            sign = SybUtil.md5(toSign.getBytes()).toUpperCase();
        } catch (Exception e) {
            sign = null;
        }
        return sign;
    }

}
