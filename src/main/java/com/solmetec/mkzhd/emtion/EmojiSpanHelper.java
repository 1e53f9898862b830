/*
 * Scans the text with a regular expression for bracketed names, asks EmojiHelper for a drawable
 * for each one, and covers each known name with an image span as tall as the view's text.
 */
package com.solmetec.mkzhd.emtion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns emoji names in text, such as "[smile]", into image spans sized to the text of the view
 * that shows them. Names without a drawable in EmojiHelper's map for the type stay plain text.
 */
public class EmojiSpanHelper {

    /**
     * Matches one bracket pair around at least one character that is not a bracket; in "[a[b]"
     * only "[b]" matches, and "[]" never does.
     */
    private static final Pattern EMOJI_NAME = Pattern.compile("\\[[^\\[\\]]+\\]");

    public static SpannableString parseEmoji(int emotionType, Context context, TextView textView, String text) {
        SpannableString spannable = new SpannableString(text);
        // Text size in pixels, truncated, so a 14.7 px text gives 14 px square images.
        int size = (int) textView.getTextSize();
        Matcher matcher = EMOJI_NAME.matcher(text);
        while (matcher.find()) {
            int drawableRes = EmojiHelper.lookupEmojiCode(emotionType, matcher.group());
            if (drawableRes == -1) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
            if (drawable == null) {
                continue;
            }
            drawable.setBounds(0, 0, size, size);
            spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
