/*
 * Formats dates as strings. Each method builds a fresh SimpleDateFormat with the default time
 * zone; only MMddyyyyFormat is a shared instance.
 */
package com.minovex.library.base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String getTodayString() {
        // A compact day stamp with no separators and the year first, so it sorts as text;
        // AdBaseParamInterceptor sends it as today.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        return getFormatDate(new Date(System.currentTimeMillis()), df);
    }

    private static String getFormatDate(Date date, DateFormat df) {
        return df.format(date);
    }

    public static final DateFormat MMddyyyyFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

    /**
     * Current date as yyyy-MM-dd.
     */
    public static String getCurrentString() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return getFormatDate(new Date(System.currentTimeMillis()), df);
    }

    public static String getDateStringWithFormat(Date date, String format) {
        return getFormatDate(date, new SimpleDateFormat(format));
    }

    /**
     * Hour and minute of the given time, HH:mm.
     */
    public static String getHourString(long time) {
        // HH is the 24-hour clock, so afternoon times read 13:00 and later.
        return getFormatDate(new Date(time), new SimpleDateFormat("HH:mm"));
    }
}
