package com.umeng.umzid.cache;

import java.util.Calendar;

/**
 * Time and date helpers.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * A Calendar set to now, in the default time zone and locale.
     */
    public static Calendar getInstance() {
        return Calendar.getInstance();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
