package com.minovex.library.base;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from app assets and caches them by path in one static map, so each font file is
 * read once.
 */
public class FontUtils {

    private static final Map<String, Typeface> fontMap = new HashMap<>();

    public static Typeface getFontTypefaceFromAssert(String fontName) {
        try {
            // The lock covers both the check and the insert. A failed load throws out of the
            // block, returns null and caches nothing, so a later call retries.
            synchronized (fontMap) {
                if (!fontMap.containsKey(fontName)) {
                    Typeface typeface = Typeface.createFromAsset(BaseManager.getContext().getAssets(), fontName);
                    fontMap.put(fontName, typeface);
                }
                return fontMap.get(fontName);
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static Typeface getRobotoMedium() {
        return getFontTypefaceFromAssert("fonts/Roboto-Medium.ttf");
    }
}
