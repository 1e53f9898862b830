/*
 * Wraps a list of chapter cache entries in one Serializable object so the whole list can be stored
 * or passed as a single value; the list is kept as given and is not copied.
 */
package com.solmetec.mkzhd.business.cache.data;

import java.io.Serializable;
import java.util.List;

public class ChapterCacheInfoList implements Serializable {

    List<ChapterCacheInfo> chapterList;

    public ChapterCacheInfoList(List<ChapterCacheInfo> chapterList) {
        this.chapterList = chapterList;
    }

    public List<ChapterCacheInfo> getChapterList() {
        return chapterList;
    }
}
