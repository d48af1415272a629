/*
 * Null-safe string checks: null and the empty string count as empty, and two strings match
 * ignoring case only when neither is empty.
 */
package com.zendanor.denonaudio;

public class StringUtils {
    public static boolean isEmpty (String string) {
        return string == null || string.equals("");
    }

    public static boolean equalsIgnoreCaseNonEmpty (String s1, String s2) {
        return !isEmpty(s1) && !isEmpty(s2) && s1.equalsIgnoreCase(s2);
    }
}
