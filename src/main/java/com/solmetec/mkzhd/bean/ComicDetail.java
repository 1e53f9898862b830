/*
 * Extends the shared comic bean with detail fields kept as raw strings from the JSON, and exposes
 * numeric getters that parse them on each call. CombinComicDetailCount copies a separately fetched
 * ComicDetailCount over the counter fields, so the getters report the newer counts after it runs.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;
import com.solmetec.library.base.bean.ComicBean;

import java.io.Serializable;

@Keep
public class ComicDetail extends ComicBean implements Serializable {

    private String content;
    private String author_id;
    private String notice;
    private String score;
    private String number;
    private String vote;
    private String play;
    private String share_count;
    private String start_time;
    private String score_count;
    private String commmentCount;

    public String getAuthorId() {
        return author_id;
    }

    public String getNotice() {
        return notice;
    }

    public String getContent() {
        return content;
    }

    /**
     * Each numeric getter parses its string on demand with 0 passed as the fallback, so an absent
     * field still yields a number rather than an exception from the getter.
     */
    public int getScore() {
        return ParseUtils.parseIntOr(score, 0);
    }

    public int getNumber() {
        return ParseUtils.parseIntOr(number,0);
    }

    public long getStartTime() {
        return ParseUtils.parseLongOr(start_time,0L);
    }

    public int getScoreCount() {
        return ParseUtils.parseIntOr(score_count,0);
    }

    public int getVoteCount() {
        return ParseUtils.parseIntOr(vote,0);
    }

    public int getPlayCount() {
        return ParseUtils.parseIntOr(play,0);
    }

    public int getShareCount() {
        return ParseUtils.parseIntOr(share_count,0);
    }

    public int getCommmentCount() {
        return ParseUtils.parseIntOr(commmentCount,0);
    }


    /**
     * Overwrites every counter, including the inherited readCount, collectionNum and changeTime,
     * with the values from the count object, null ones included; content, notice and the other
     * fields stay untouched.
     */
    public void CombinComicDetailCount(ComicDetailCount comicDetailCount) {
        score = comicDetailCount.getScore();
        vote = comicDetailCount.getVote();
        play = comicDetailCount.getPlay();
        readCount = comicDetailCount.getReadCount();
        score_count = comicDetailCount.getScoreCount();
        collectionNum = comicDetailCount.getCollectionNum();
        // The count object has already parsed change_time to a long, so this stores that number as
        // text, e.g. "0" when its parse fell back to 0.
        changeTime = String.valueOf(comicDetailCount.getChangeTime());
        commmentCount = comicDetailCount.getCommentNum();
        share_count = comicDetailCount.getShareCount();
    }
}
