package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Stand-in for React Native's factory of JavaScript values.
 */
public class Arguments {

    public static WritableMap createMap() {
        // Gives a ReadableNativeMap, where React Native gives a WritableNativeMap.
        return new ReadableNativeMap(new HashMap<String, Object>());
    }
}
