/*
 * Holds a user's score record for a comic, read by Gson with score and update_time mapped from
 * score_value and score_time.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.umeng.umzid.cache.ParseUtils;

import java.io.Serializable;

@Keep
public class ComicScoreInfo implements Serializable {

    @SerializedName(value = "score_value")
    private String score;
    @SerializedName(value = "score_time")
    private String update_time;
    private String activity_value;
    private String is_collection;
    private String comic_look_time;
    private String is_auto_buy;
    private String frequency;
    private String frequency_unit;

    public int getScore() {
        return ParseUtils.parseIntOr(score, 0);
    }

    /**
     * Parses by hand with 0 as the fallback: null and any text that is not a long throw
     * NumberFormatException, which leaves time at 0.
     */
    public long getUpdateTime() {
        long time = 0L;
        try {
            time = Long.parseLong(update_time);
        } catch (NumberFormatException e) {
            //donothing
        }
        return time;
    }

    /**
     * Returns the fixed value 604800 parsed from a literal; the frequency field from the JSON does
     * not affect it, and getFrequencyUnit likewise returns a fixed string.
     */
    public long getFrequency(){
        return ParseUtils.parseLongOr("604800",0l);
    }

    public String getFrequencyUnit(){
        return "周";
    }
}
