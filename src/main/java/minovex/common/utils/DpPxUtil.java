/*
 * Single conversion from dp to pixels.
 */
package minovex.common.utils;

import android.content.Context;

public class DpPxUtil {

    /**
     * Converts dp to whole pixels for the context's display density, rounding to nearest.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // 10 dp at density 2.75 is 27.5, which rounds to 28.
        return Math.round(dp * density);
    }
}
