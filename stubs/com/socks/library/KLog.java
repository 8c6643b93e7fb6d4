// Stand-in for KLog (com.socks.library.KLog): logs to android.util.Log when enabled.
package com.socks.library;

import android.util.Log;

public final class KLog {
    private static final String DEFAULT_TAG = "KLog";
    private static boolean sShowLog = true;

    private KLog() {
    }

    public static void init(boolean isShowLog) {
        sShowLog = isShowLog;
    }

    public static void a(Object msg) {
        a(DEFAULT_TAG, msg);
    }

    public static void a(String tag, Object msg) {
        log(Log.ASSERT, tag, msg);
    }

    public static void d(Object msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, Object msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(Object msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, Object msg) {
        log(Log.INFO, tag, msg);
    }

    public static void e(Object msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, Object msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void debug(Object msg) {
        log(Log.DEBUG, DEFAULT_TAG, msg);
    }

    private static void log(int priority, String tag, Object msg) {
        if (!sShowLog) {
            return;
        }
        String text;
        if (msg instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) msg);
        } else {
            text = String.valueOf(msg);
        }
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, text);
    }
}
