/*
 * Holds the counter fields of a comic as raw JSON strings for ComicDetail to merge in; only the
 * change time is parsed here, to a long.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.umeng.umzid.cache.ParseUtils;

@Keep
public class ComicDetailCount {

    private String score;
    private String vote;
    private String play;
    private String score_count;
    private String share_count;
    private String comment_count;

    /**
     * Gson fills this from either read_count or chapter_read_count, so both payload shapes land in
     * the same field.
     */
    @SerializedName(value = "read_count", alternate = "chapter_read_count")
    private String readCount;
    @SerializedName(value = "collection_count")
    private String collectionNum;
    @SerializedName(value = "change_time")
    private String changeTime;

    public String getScore() {
        return score;
    }

    public String getVote() {
        return vote;
    }

    public String getPlay() {
        return play;
    }

    public String getShareCount() {
        return share_count;
    }

    public String getReadCount() {
        return readCount;
    }

    public String getScoreCount() {
        return score_count;
    }

    public String getCommentNum() {
        return comment_count;
    }

    public String getCollectionNum() {
        return collectionNum;
    }

    /**
     * Parsed with 0 passed as the fallback; ComicDetail turns this long back into a string when
     * merging.
     */
    public long getChangeTime() {
        return ParseUtils.parseLongOr(changeTime,0L);
    }
}
