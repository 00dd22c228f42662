package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Stand-in for React Native's JavaScript object, held in a HashMap.
 */
public class ReadableNativeMap implements ReadableMap, WritableMap {
    /**
     * Also writable here, while React Native writes through WritableNativeMap and keeps values
     * natively.
     */
    private final HashMap<String, Object> values;

    public ReadableNativeMap(HashMap<String, Object> values) {
        this.values = values;
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
