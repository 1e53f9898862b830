/*
 * Snapshot of a comic's id, name and author, copied at construction, so later changes to the comic
 * are not seen.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.ComicBean;

/**
 * One line of the search suggestions, taken from a found comic.
 */
@Keep
public class SearchSuggest {
    private String comicId;
    private String comicName;
    private String authorName;

    /**
     * Reads the comic at once; a null comic throws NullPointerException.
     */
    public SearchSuggest(ComicBean comic) {
        this.comicId = comic.getComicId();
        this.comicName = comic.getComicName();
        this.authorName = comic.getAuthorName();
    }

    public String getComicId() {
        return comicId;
    }

    public String getComicName() {
        return comicName;
    }

    public String getAuthorName() {
        return authorName;
    }
}
