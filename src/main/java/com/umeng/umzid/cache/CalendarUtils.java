/*
 * Static helpers over java.util.Calendar and SimpleDateFormat, all working in the device's default
 * time zone and locale.
 */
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

    /**
     * Whole days left from now until the end time, counting a started day as one; 0 when the end
     * has passed. Both times are in milliseconds.
     */
    public static int getRemainingDays(long nowMillis, long endMillis) {
        if (endMillis <= nowMillis) {
            return 0;
        }
        long day = 24L * 60 * 60 * 1000;
        // Rounds up by adding one day less a millisecond before dividing: 1.5 days left gives (36
        // h + 24 h - 1 ms) / 24 h = 2, and exactly one day left gives 1.
        return (int) ((endMillis - nowMillis + day - 1) / day);
    }

    /**
     * A new SimpleDateFormat for the pattern in the default locale (not thread-safe, so one per use).
     */
    public static java.text.SimpleDateFormat getDateFormat(String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault());
    }

    /**
     * A Calendar set to the given time in milliseconds.
     */
    public static Calendar getCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Age in whole years today of someone born at the given time in milliseconds: the difference
     * of the years, less one while this year's birthday is still to come.
     */
    public static int getAge(long birthdayMillis) {
        Calendar now = Calendar.getInstance();
        Calendar birth = getCalendar(birthdayMillis);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        // Born on day 20 of a month: on day 10 of that month the month difference is 0 and 10 is
        // below 20, so a year difference of 24 gives 23; from day 20 on it gives 24.
        if (month < 0 || month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /**
     * Parses a "yyyy-MM-dd" date at local midnight; text that does not parse gives the epoch, so
     * callers always get a Date.
     */
    public static java.util.Date parseDate(String yyyyMMdd) {
        try {
            // The formatter is lenient by default, so an out-of-range month or day rolls over into
            // the next month or year instead of failing.
            return getDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (java.text.ParseException | NullPointerException e) {
            return new java.util.Date(0);
        }
    }

    /**
     * True when the time in milliseconds falls on today's date in the default time zone.
     */
    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = getCalendar(millis);
        // The year is compared along with the day of year, so two times in different years never
        // match even when their day numbers do.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
