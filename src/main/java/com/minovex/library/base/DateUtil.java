package com.minovex.library.base;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * Eight digits, year, month and day with leading zeros, in the device's default time zone.
     */
    public static String getTodayString() {
        // A new formatter per call, since SimpleDateFormat must not be shared between threads.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        return getFormatDate(new Date(System.currentTimeMillis()), df);
    }

    private static String getFormatDate(Date date, DateFormat df) {
        return df.format(date);
    }
}
