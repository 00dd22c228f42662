package com.facebook.react.bridge;

/**
 * Stand-in for React Native's JavaScript callback.
 */
public interface Callback {
    void invoke(Object... args);
}
