// Stand-in for the fusion SDK core's CommonUtil (outside code that cannot be had here): string
// checks.
package com.lanrelor.reunion.utils;

public class CommonUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNoneBlank(String text) {
        return !isBlank(text);
    }
}
