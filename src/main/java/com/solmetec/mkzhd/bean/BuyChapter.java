/*
 * Carries only the id of a purchased chapter, readable through getChapterId.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

/**
 * 购买章节Bean
 */
@Keep
public class BuyChapter {

    private String chapter_id;

    public String getChapterId() {
        return chapter_id;
    }

}
