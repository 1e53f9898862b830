package com.umeng.umzid.cache;

import java.util.Locale;
import android.text.TextDirectionHeuristic;
import android.support.v4.text.TextUtilsCompat;

/**
* This class contains a list of pre-defined text direction heuristics.
*/
public final class TextDirectionHeuristics {

    /**
    * Always decides that the direction of the text is left to right.
    */
    public static final TextDirectionHeuristic LTR = new SimpleHeuristic(null, false);

    /**
    * Always decides that the direction of the text is right to left.
    */
    public static final TextDirectionHeuristic RTL = new SimpleHeuristic(null, true);

    /**
    * Decides by the first strong directional character, including directional
    * embedding and override characters. If there is none, decides that the
    * direction of the text is left to right.
    */
    public static final TextDirectionHeuristic FIRSTSTRONG_LTR = new SimpleHeuristic(FirstStrongHeuristic.INSTANCE, false);

    /**
    * Decides by the first strong directional character, including directional
    * embedding and override characters. If there is none, decides that the
    * direction of the text is right to left.
    */
    public static final TextDirectionHeuristic FIRSTSTRONG_RTL = new SimpleHeuristic(FirstStrongHeuristic.INSTANCE, true);

    /**
    * If the text contains any strong right to left character, decides that
    * the direction of the text is right to left, otherwise that it's left to
    * right.
    */
    public static final TextDirectionHeuristic ANYSTRONG_RTL = new SimpleHeuristic(AnyStrongHeuristic.RTL_DEFAULT, false);

    /**
    * Use the layout direction of the default locale.
    */
    public static final TextDirectionHeuristic LOCALE = LocaleHeuristic.INSTANCE;

    /**
    * values which indicate what directionality has been detected
    */
    private static final class TextDirectionAlgorithm {
            /**
             * Codes returned by analyze. NEUTRAL means no character in the range decided a
             * direction.
             */
            static final int RTL = 0;
            static final int LTR = 1;
            static final int NEUTRAL = 2;
    }

	private interface Heuristic {
    /**
    * Checks text to determine its general directionality (RTL, LTR or
    * UNKNOWN)
    * 
    * @param text
    *            The input text
    * @param start
    *            The start index
    * @param count
    *            The number of characters
    * @return The directionality of the text
    */
            int analyze(CharSequence text, int start, int count);
    }

    /**
     * rtl is the fixed answer when no heuristic is given, and the fallback when the heuristic
     * returns NEUTRAL.
     */
    private static class SimpleHeuristic extends BaseHeuristic {
            private final boolean rtl;

            SimpleHeuristic(Heuristic heuristic, boolean rtl) {
                    super(heuristic);
                    this.rtl = rtl;
            }

            @Override
            protected boolean isRtl() {
                    return rtl;
            }
    }

    /**
    * Simple default up-to-first-strong heuristic.
    */
    private static class FirstStrongHeuristic implements Heuristic {
            public static final FirstStrongHeuristic INSTANCE = new FirstStrongHeuristic();

            @Override
            public int analyze(CharSequence text, int start, int count) {
                    int result = TextDirectionAlgorithm.NEUTRAL;
                    int charIndex = start;
                    // charCount is the exclusive end index, so start 2 with count 3 scans indexes
                    // 2, 3 and 4.
                    int charCount = start + count;
                    while (charIndex < charCount
                                    && result == TextDirectionAlgorithm.NEUTRAL) {
                            // classifyAnyStrong is used here, so embedding and override marks
                            // decide the direction as well as plain strong letters. The loop stops
                            // at the first non-neutral result.
                            result = classifyAnyStrong(Character
                                            .getDirectionality(text.charAt(charIndex++)));
                    }
                    return result;
            }
    }

    /**
    * Looks for any strong character of one direction in the whole text.
    */
    private static class AnyStrongHeuristic implements Heuristic {
            public static final AnyStrongHeuristic RTL_DEFAULT = new AnyStrongHeuristic(
                            true);
            public static final AnyStrongHeuristic LTR_DEFAULT = new AnyStrongHeuristic(
                            false);

            // true: any right to left character decides right to left; false: any left to right character decides left to right
            private final boolean rtlDefault;

            private AnyStrongHeuristic(boolean rtlDefault) {
                    this.rtlDefault = rtlDefault;
            }

            @Override
            public int analyze(CharSequence text, int start, int count) {
                    int result = TextDirectionAlgorithm.NEUTRAL;

                    int charIndex = start;
                    int charCount = start + count;

                    boolean haveStrong = false;

                    // Unlike the first-strong scan, this one uses classifyFirstStrong. Only L, R
                    // and AL characters count here, and embedding and override marks are neutral.
                    while (charIndex < charCount) {
                            int charDirectionality = Character
                                            .getDirectionality(text.charAt(charIndex++));
                            switch (TextDirectionHeuristics
                                            .classifyFirstStrong(charDirectionality)) {
                            // With rtlDefault, the first right-to-left character returns at once,
                            // and left-to-right characters only set haveStrong. Without rtlDefault
                            // the roles swap.
                            case TextDirectionAlgorithm.RTL:
                                    if (rtlDefault) {
                                            return TextDirectionAlgorithm.RTL;
                                    }
                                    haveStrong = true;
                                    break;

                            case TextDirectionAlgorithm.LTR:
                                    if (rtlDefault) {
                                            haveStrong = true;
                                            break;
                                    } else {
                                            return TextDirectionAlgorithm.LTR;
                                    }
                            }
                    }
                    // This is reached only when no character of the deciding direction was seen.
                    // Strong characters of the other direction then decide the result. For
                    // RTL_DEFAULT, "abc" gives LTR, and "123" stays NEUTRAL and falls back to
                    // isRtl.
                    if (haveStrong) {
                            result = rtlDefault ? TextDirectionAlgorithm.LTR
                                            : TextDirectionAlgorithm.RTL;
                    }
                    return result;
            }
    }

    private abstract static class BaseHeuristic implements TextDirectionHeuristic {
            private final Heuristic heuristic;

            public BaseHeuristic(Heuristic heuristic) {
                    this.heuristic = heuristic;
            }

            @Override
            public boolean isRtl(char[] array, int start, int count) {
                    return isRtl(java.nio.CharBuffer.wrap(array), start, count);
            }

            @Override
            public boolean isRtl(CharSequence text, int start, int count) {
                    // The range check is written as length minus count so that start plus count
                    // cannot overflow. With length 5, start 3 and count 3, 5-3=2 is less than 3,
                    // so the range is rejected.
                    if (text == null || start < 0 || count < 0
                                    || text.length() - count < start) {
                            throw new IllegalArgumentException();
                    }
                    // With no heuristic the text is checked but never scanned.
                    return heuristic == null ? isRtl() : resolve(text, start, count);
            }

            protected abstract boolean isRtl();

            private boolean resolve(CharSequence text, int start, int count) {
                    // Any result other than LTR or RTL, that is NEUTRAL, falls back to the
                    // subclass default.
                    switch (heuristic.analyze(text, start, count)) {
                    case TextDirectionAlgorithm.LTR:
                            return false;
                    case TextDirectionAlgorithm.RTL:
                            return true;
                    default:
                            return isRtl();
                    }
            }
    }

    /**
    * Algorithm that uses the Locale-specific default directionality to
    * determine the result. This is a singleton class, the instance is the
    * LOCALE field on TextDirectionHeuristics.
    */
    private static class LocaleHeuristic extends BaseHeuristic {
            public static final LocaleHeuristic INSTANCE = new LocaleHeuristic();

            public LocaleHeuristic() {
                    super(null);
            }

            /**
             * The default locale is read on every call, so a change of default locale takes effect
             * without rebuilding this instance.
             */
            @Override
            protected boolean isRtl() {
                    // layout direction 1 means right to left
                    return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
            }
    }

	/**
	 * Only plain strong characters are classified. Everything else, including embeddings, is
	 * NEUTRAL.
	 */
	static int classifyFirstStrong(int dir) {
            switch (dir) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    return TextDirectionAlgorithm.LTR;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    return TextDirectionAlgorithm.RTL;
            default:
                    return TextDirectionAlgorithm.NEUTRAL;
            }
    }

	/**
	 * Embedding and override marks count as strong in their own direction.
	 */
	static int classifyAnyStrong(int dir) {
            switch (dir) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    return TextDirectionAlgorithm.LTR;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    return TextDirectionAlgorithm.RTL;
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    return TextDirectionAlgorithm.LTR;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    return TextDirectionAlgorithm.RTL;
            default:
                    return TextDirectionAlgorithm.NEUTRAL;
            }
    }
}
