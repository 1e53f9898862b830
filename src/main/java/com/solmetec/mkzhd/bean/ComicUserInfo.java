/*
 * Per-user state for a comic as parsed from JSON; of its fields only the collection and auto-buy
 * flags are exposed, each true only for the string "1".
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ComicUserInfo implements Serializable {

    private String scrore_value;
    private long score_time;
    private String activity_value;
    private String is_collection;
    private long comic_look_time;
    private String is_auto_buy;

    public boolean isMyFavorite() {
        return "1".equals(is_collection);
    }

    public boolean isAutoBuy() {
        return "1".equals(is_auto_buy);
    }
}
