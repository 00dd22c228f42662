package com.facebook.react.bridge;

/**
 * Stand-in for React Native's JavaScript object built on the Java side.
 */
public interface WritableMap {
    void putString(String key, String value);

    void putInt(String key, int value);
}
