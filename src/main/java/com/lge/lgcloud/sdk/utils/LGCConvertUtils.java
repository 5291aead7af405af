/*
 * Parses decimal text to a long, with a fallback value.
 */
package com.lge.lgcloud.sdk.utils;

public class LGCConvertUtils {

    /**
     * Returns defaultValue when the text is null or not a decimal long.
     */
    public static long convertToLong(String text, long defaultValue) {
        try {
            // Surrounding whitespace is trimmed first, so " 42 " gives 42; null fails in trim and
            // falls to the default.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
