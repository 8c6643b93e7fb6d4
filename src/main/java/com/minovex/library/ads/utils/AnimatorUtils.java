/*
 * Holds an empty marker annotation that is kept only in source, not in class files.
 */
package com.minovex.library.ads.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AnimatorUtils {
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimatorType {
    }
}
