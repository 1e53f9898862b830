/*
 * Carries just the id of one recommended comic, as text, read through getComic_id.
 */
package com.solmetec.mkzhd.bean.task;

import android.support.annotation.Keep;

/**
 * A comic recommended by the task center.
 */
@Keep
public class RecomTask {

    private String comic_id;

    public String getComic_id() {
        return comic_id;
    }
}
