/*
 * Wraps a list of chapter pages; getData returns that list as stored, or null when it was never
 * set.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class ChapterPageList implements Serializable {
    List<ChapterPage> list;

    public List<ChapterPage> getData() {
        return list;
    }

}
