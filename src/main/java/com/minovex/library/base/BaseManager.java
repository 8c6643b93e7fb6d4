/*
 * Holds the Application context for the base library. init must be called with a non-null
 * Application before any helper calls getContext, which throws until then.
 */
package com.minovex.library.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

public class BaseManager {

    @SuppressLint("StaticFieldLeak")
    private static Application sContext;

    public static void init(Application context) {
        if (context == null) {
            throw new RuntimeException("base library not init exception");
        }
        BaseManager.sContext = context;
    }

    @NonNull
    public static Context getContext() {
        if (sContext == null) {
            throw new RuntimeException("base library not init exception");
        }
        return sContext;
    }


}
