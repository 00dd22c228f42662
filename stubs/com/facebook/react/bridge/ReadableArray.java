/*
 * Holds maps only, while React Native's arrays hold any type.
 */
package com.facebook.react.bridge;

import java.util.List;

/**
 * Stand-in for React Native's read view of a JavaScript array of objects.
 */
public class ReadableArray {
    private final List<ReadableMap> items;

    public ReadableArray(List<ReadableMap> items) {
        this.items = items;
    }

    public int size() {
        return items.size();
    }

    public ReadableMap getMap(int index) {
        return items.get(index);
    }
}
