/*
 * Parses JSON from a stream into any type, generic types included, through one shared Gson.
 */
package com.braratec.network;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

public class Convert {
    /**
     * One Gson serves every call; Gson instances are thread-safe.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(JsonReader reader, Type type) {
        return gson.fromJson(reader, type);
    }
}
