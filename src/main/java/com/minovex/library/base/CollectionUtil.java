/*
 * Treats null and zero-size collections alike as empty, sparing callers a separate null check.
 */
package com.minovex.library.base;

import java.util.Collection;

public class CollectionUtil {

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }
}
