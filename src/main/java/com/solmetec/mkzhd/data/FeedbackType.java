/*
 * Maps the feedback category codes "1" to "6" to their label string resources. Lookup by code
 * falls back to TYPE_OTHER.
 */
package com.solmetec.mkzhd.data;

import android.text.TextUtils;

import com.solmetec.mkzhd.R;

public enum FeedbackType {

    TYPE_PIC("1", R.string.mkz_feedback_pic),
    TYPE_VIP("2", R.string.mkz_feedback_vip),
    TYPE_CONTENT("3", R.string.mkz_feedback_content),
    TYPE_FUNCTION("4", R.string.mkz_feedback_function),
    TYPE_CRASH("5", R.string.mkz_feedback_crash),
    TYPE_OTHER("6", R.string.mkz_feedback_other);

    public final String code;
    public final int labelRes;

    FeedbackType(String code, int labelRes) {
        this.code = code;
        this.labelRes = labelRes;
    }

    /**
     * TextUtils.equals accepts null. A null or unknown code, such as "9", returns TYPE_OTHER,
     * while "3" returns TYPE_CONTENT.
     */
    public static FeedbackType fromCode(String code) {
        for (FeedbackType type : values()) {
            if (TextUtils.equals(code, type.code)) {
                return type;
            }
        }
        return TYPE_OTHER;
    }
}
