package com.lanrelor.sdk.core.utils;

public class StringHelper {

    /**
     * True for null and for a string with nothing but white space.
     */
    public static boolean isRealEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
