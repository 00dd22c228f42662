/*
 * Turns an OkHttp response body into a value of type T for OkGo requests. convertResponse first
 * settles the target type from a Type, a Class, or the subclass's own generic argument. It then
 * passes plain classes to parseClass and generic types to parseType; both read the body through
 * Convert.fromJson.
 */
package com.braratec.network.proxy;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;
import com.braratec.network.Convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvert<T> implements Converter<T> {

    /**
     * The resolved target type, set by a constructor or filled in on the first convertResponse
     * call and reused after that.
     */
    private Type type;
    private Class<T> clazz;

    public JsonConvert() {

    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertSuccess(Response response) throws Exception {
        return null;
    }

    public T convertResponse(Response response) throws Throwable {
        if (type == null) {
            if (clazz == null) {
                // 未指定类型时从子类的泛型参数中取得
                Type genType = getClass().getGenericSuperclass();
                // Works only when this object is a subclass that binds T, such as new
                // JsonConvert<Foo>(){}. A plain new JsonConvert() has Object as its superclass,
                // which is not a ParameterizedType, so the cast fails.
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else return parseClass(response, clazz);
        }

        if (type instanceof Class) {
            return parseClass(response, (Class<?>) type);
        }
        return parseType(response, type);
    }

    private T parseClass(Response response, Class<?> rawType) throws Exception {
        T data = null;
        if (rawType != null) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                JsonReader jsonReader = new JsonReader(responseBody.charStream());
                // String, JSONObject and JSONArray are built from the full body text. Every other
                // class is parsed by Convert.fromJson from the streaming reader, and the response
                // is closed after that.
                if (rawType == String.class) {
                    data = (T) responseBody.string();
                } else if (rawType == JSONObject.class) {
                    data = (T) new JSONObject(responseBody.string());
                } else if (rawType == JSONArray.class) {
                    data = (T) new JSONArray(responseBody.string());
                } else {
                    data = (T) Convert.fromJson(jsonReader, rawType);
                    response.close();
                }
            }
        }
        return data;
    }

    /**
     * Handles parameterized types such as List<Foo>, which have no single Class; a missing body
     * gives null, not an error.
     */
    private T parseType(Response response, Type type) throws Exception {
        T data = null;
        if (type != null) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                JsonReader jsonReader = new JsonReader(responseBody.charStream());
                data = (T) Convert.fromJson(jsonReader, type);
                response.close();
            }
        }
        return data;
    }

}
