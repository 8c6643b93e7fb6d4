/*
 * Finds a view by id inside a View or an Activity, cast to the caller's type, returning null for a
 * null container or when the lookup throws.
 */
package com.minovex.library.base;

import android.app.Activity;
import android.view.View;

public class V {
    public static <T extends View> T get(View view, int id) {
        if (view == null) {
            return null;
        }
        try {
            return (T) view.findViewById(id);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T extends View> T get(Activity activity, int id) {
        if (activity == null) {
            return null;
        }
        try {
            return (T) activity.findViewById(id);
        } catch (Exception e) {
            return null;
        }
    }
}
