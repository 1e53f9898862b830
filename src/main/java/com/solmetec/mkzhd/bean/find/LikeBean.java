/*
 * Carries only the id of a liked discovery article, kept as text and read through getArticle_id.
 */
package com.solmetec.mkzhd.bean.find;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A discovery article the user has liked.
 */
@Keep
public class LikeBean implements Serializable {

    private String article_id;

    public String getArticle_id() {
        return article_id;
    }
}
