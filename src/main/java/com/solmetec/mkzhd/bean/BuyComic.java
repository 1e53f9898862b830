/*
 * Read-only record of a bought comic that exposes chapter_title as getUpdateChapterTitle and
 * parses chapter_count with a default of 0; only the auto-buy flag can be changed afterwards.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

@Keep
public class BuyComic {
    private String comic_id;
    private String title;
    private String cover;
    private String chapter_id;
    private String auto_status;
    private String chapter_title;
    private String chapter_count;
    private String author_title;

    public String getComicId() {
        return comic_id;
    }

    public String getChapterId() {
        return chapter_id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getUpdateChapterTitle() {
        return chapter_title;
    }

    public int getBuyChapterCount() {
        return ParseUtils.parseIntOr(chapter_count, 0);
    }

    public boolean isAutoBuy() {
        return "1".equals(auto_status);
    }

    public void setAutoBuy(boolean isAutoBuy) {
        // The flag is kept as "1" or "0" text, so isAutoBuy reads back what was set, and a null
        // auto_status reads as false.
        if (isAutoBuy) {
            auto_status = "1";
        } else {
            auto_status = "0";
        }
    }
}
