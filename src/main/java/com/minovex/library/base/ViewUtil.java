/*
 * Converts between pixels and density-independent pixels for the context's display, returning 0
 * when the context is null.
 */
package com.minovex.library.base;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ViewUtil {

    public static int pxToDp(Context context, int px) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Uses the logical density, as dpToPx does; e.g. 320 px at 320 dpi gives 320 / 2 = 160 dp.
        float dpi = displayMetrics.densityDpi;
        return Math.round(px / (dpi / 160f));
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel; for example, 10 dp at density 1.5 gives 15 px, and 3 dp
        // gives 4.5, which rounds to 5.
        return Math.round(dp * displayMetrics.density);
    }
}
