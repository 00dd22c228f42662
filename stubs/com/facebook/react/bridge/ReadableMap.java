package com.facebook.react.bridge;

/**
 * Stand-in for React Native's read view of a JavaScript object.
 */
public interface ReadableMap {
    String getString(String name);

    ReadableArray getArray(String name);
}
