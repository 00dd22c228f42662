/*
 * Prefix and suffix helpers clamped to the string's length.
 */
package com.braratec.utils;

public class RepeatUtil {

    /**
     * The first n characters of s, or all of it when shorter.
     */
    public static String left(String s, int n) {
        // For "6222020000001234", left(s, 4) gives "6222" and right(s, 3) gives "234"; an n above
        // the length returns s whole.
        return s.substring(0, Math.min(n, s.length()));
    }

    /**
     * The last n characters of s, or all of it when shorter.
     */
    public static String right(String s, int n) {
        return s.substring(Math.max(0, s.length() - n));
    }
}
