/*
 * Pairs a chapter id with its size, both held as text behind read-only getters.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

/**
 * 描述：漫画尺寸
 */

@Keep
public class ChapterSizeInfo {

    private String size;
    private String chapter_id;

    public String getChapterId() {
        return chapter_id;
    }

    public String getSize() {
        return size;
    }
}
