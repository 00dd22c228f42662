package com.facebook.react.bridge;

/**
 * Stand-in for React Native's JavaScript promise.
 */
public interface Promise {
    void resolve(Object value);
}
