/*
 * Pure string functions that use nothing beyond TextUtils: a digits-only test for chapter titles,
 * a joiner that drops consecutive duplicate parts of a city name, and middle masking for names and
 * phone numbers. On null input they give false, an empty string and the null itself, in that
 * order.
 */
package com.umeng.umzid.cache;

import android.text.TextUtils;

/**
 * Small text helpers: chapter titles, city names and masked account names.
 */
public final class TextFormatUtils {

    private TextFormatUtils() {
    }

    /**
     * True when a chapter title is a bare number such as "12", so callers can show it as
     * "第12话"; an empty title counts too, null does not.
     */
    public static boolean isChapterNumber(String title) {
        // isDigitsOnly uses Character.isDigit, so digits from other Unicode scripts also pass.
        return title != null && TextUtils.isDigitsOnly(title);
    }

    /**
     * A stored city name is "province city", for example "广东 广州" or "北京 北京". Repeated
     * parts are dropped and the rest is joined without spaces: "广东广州", "北京".
     */
    public static String formatCityName(String cityName) {
        if (cityName == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String last = null;
        // trim() keeps leading spaces from producing an empty first part. Only a part equal to the
        // one just before it is dropped, so "北京 广州 北京" keeps all three parts: "北京广州北京".
        for (String part : cityName.trim().split("\\s+")) {
            if (!part.equals(last)) {
                builder.append(part);
            }
            last = part;
        }
        return builder.toString();
    }

    /**
     * Keeps the first and last {@code keep} characters and masks the rest, for example
     * maskMiddle(1, "漫画迷", "*") gives "漫*迷".
     */
    public static String maskMiddle(int keep, String text, String mask) {
        return maskMiddle(keep, keep, text, mask);
    }

    /**
     * Keeps {@code head} characters at the start and {@code tail} at the end and puts one mask per
     * hidden character in between, for example maskMiddle(3, 4, "13812345678", "*") gives
     * "138****5678". Text too short to hide anything past the head keeps only its head visible.
     */
    public static String maskMiddle(int head, int tail, String text, String mask) {
        if (TextUtils.isEmpty(text) || head < 0 || tail < 0) {
            return text;
        }
        int length = text.length();
        // Nothing is masked when the head covers the whole text: maskMiddle(3, 4, "138", "*")
        // gives "138".
        if (length <= head) {
            return text;
        }
        if (length <= head + tail) {
            // Example: maskMiddle(3, 4, "1381234", "*") has length 7, which is not above 3 + 4, so
            // tail becomes 0 and the result is "138****".
            tail = 0;
        }
        StringBuilder builder = new StringBuilder(text.substring(0, head));
        for (int i = head; i < length - tail; i++) {
            // The mask is appended once per hidden character, so a mask longer than one character
            // makes the result longer than the text.
            builder.append(mask);
        }
        return builder.append(text.substring(length - tail)).toString();
    }
}
