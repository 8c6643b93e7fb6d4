/*
 * A null-safe emptiness check for text; isTextEmpty is the same test under another name.
 */
package com.minovex.library.base;

public class TextUtil {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isTextEmpty(CharSequence text) {
        return isEmpty(text);
    }
}
