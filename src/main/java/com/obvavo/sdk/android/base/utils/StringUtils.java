/*
 * Treats null and zero-length text alike as empty; text of only whitespace counts as not empty.
 */
package com.obvavo.sdk.android.base.utils;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
