/*
 * Formats values for display: large counts in 万 and 亿 units, bare chapter numbers as 第N话 titles,
 * birthdays as star-sign names, and comma-separated category ids as names looked up in
 * CategoryTabs.categoryNames. Several public methods are aliases that forward to one
 * implementation, so changing the main method changes every alias. Two DecimalFormat instances are
 * the only shared state.
 */
package com.umeng.umzid.cache;

import android.text.TextUtils;

import com.solmetec.mkzhd.common.utils.CategoryTabs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Display formatting of counts, chapter titles, birthdays and comic labels. CommonUtils extends
 * this class, so callers reach these as CommonUtils.x.
 */
public class FormatUtils {

    /**
     * DecimalFormat is not thread-safe, so each shared instance is used only inside a block
     * synchronized on it. The 万 and 亿 in the patterns are literal suffixes.
     */
    private static final DecimalFormat tenThousandFormat = new DecimalFormat("#.##万");
    private static final DecimalFormat hundredMillionFormat = new DecimalFormat("#.##亿");

    /**
     * Thirteen names, with Capricorn repeated at the end, so an index of month plus one still
     * works past the December cutoff.
     */
    private static final String[] zodiacNames = {
            "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"
    };

    /**
     * Per-month day cutoffs, one for each of the 12 months.
     */
    private static final int[] zodiacCutoffDays = {
            20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22
    };

    /**
     * Counts below ten thousand as they are, then in 万 and 亿 with up to two decimals: 9999 gives
     * "9999", 12345 gives "1.23万", 320000000 gives "3.2亿".
     */
    public static String formatCount(long count) {
        if (count < 10000L) {
            return String.valueOf(count);
        } else if (count < 100000000L) {
            synchronized (tenThousandFormat) {
                // Dividing by 10000d gives a double, so "#.##" can keep up to two decimals. 12345
                // becomes 1.2345 and prints as "1.23", and trailing zeros are dropped, so 20000
                // gives "2万".
                return tenThousandFormat.format(count / 10000d);
            }
        } else {
            synchronized (hundredMillionFormat) {
                return hundredMillionFormat.format(count / 100000000d);
            }
        }
    }

    public static String formatNumber(long count) {
        return formatCount(count);
    }

    /**
     * A chapter title that is a bare number is shown as "第N话"; any other title as it is, and null
     * as "".
     */
    public static String formatChapterTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        // TextFormatUtils.isChapterNumber decides which titles count as a number; if it accepts
        // "12", the result is "第12话".
        return TextFormatUtils.isChapterNumber(title) ? "第" + title + "话" : title;
    }

    public static String formatChapterName(String title) {
        return formatChapterTitle(title);
    }

    public static String formatChapterNum(String chapterNum) {
        return formatChapterTitle(chapterNum);
    }

    public static String formatNumber(String chapterNum) {
        return formatChapterTitle(chapterNum);
    }

    /**
     * The star sign of a birthday given in milliseconds, for example "天秤座" for October 1st.
     */
    public static String formatBirthday(long birthdayMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(birthdayMillis);
        // Calendar.MONTH is zero-based, from 0 for January to 11 for December, which matches the
        // indexes of both arrays. The date is read in the device's default time zone.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // A day before its month's cutoff belongs to the sign that began in the previous month.
        // For December 25, month is 11 and 25 is not below 22, so the index is 12, the repeated
        // Capricorn.
        return day < zodiacCutoffDays[month] ? zodiacNames[month] : zodiacNames[month + 1];
    }

    public static String getBirthdayText(long birthdayMillis) {
        return formatBirthday(birthdayMillis);
    }

    /**
     * The category names of a comma-separated label id string, in order; unknown and non-numeric
     * ids are skipped, and null gives an empty list.
     */
    public static List<String> splitLabels(String label) {
        List<String> names = new ArrayList<>();
        if (TextUtils.isEmpty(label)) {
            return names;
        }
        for (String id : label.split(",")) {
            try {
                // trim lets ids carry spaces, as in "1, 2". An id missing from the map gives null
                // and is skipped below.
                String name = CategoryTabs.categoryNames.get(Integer.parseInt(id.trim()));
                if (name != null) {
                    names.add(name);
                }
            } catch (NumberFormatException e) {
                // not a category id
            }
        }
        return names;
    }

    /**
     * The category names of a label id string joined with commas, for example "恋爱,古风".
     */
    public static String formatLabel(String label) {
        return TextUtils.join(",", splitLabels(label));
    }

    public static String getLabelText(String label) {
        return formatLabel(label);
    }
}
