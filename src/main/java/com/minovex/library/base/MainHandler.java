/*
 * Posts work to the main thread through one Handler bound to the main looper, created when the
 * class loads; postDelay delays in milliseconds.
 */
package com.minovex.library.base;

import android.os.Handler;
import android.os.Looper;

public class MainHandler {
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public static Handler getInstance() {
        return mHandler;
    }

    public static void post(Runnable r) {
        mHandler.post(r);
    }

    public static void postDelay(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }
}
