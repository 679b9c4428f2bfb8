/*
 * Compares two strings by value, treating two nulls as equal and a null against a non-null as
 * unequal.
 */
package com.syvabex.lockscreen.util;

/**
 * String 专用工具类
 *
 */
public class StringUtils {

    /**
     * NULL安全，两边都是 null 时为 true
     */
    public static boolean equalsNullSafe(String StringA, String StringB) {
        if (StringA == null) {
            return StringB == null;
        } else {
            return StringA.equals(StringB);
        }
    }
}
