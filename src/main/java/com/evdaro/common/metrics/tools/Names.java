/*
 * Replaces a null or empty string with a fixed placeholder and returns any other string unchanged.
 */
package com.evdaro.common.metrics.tools;

public class Names {
    public static String checkNotEmpty(String s) {
        if (s != null && !s.isEmpty()) return s;

        return "EMPTY";
    }
}
