/*
 * Immutable tab descriptor set once in the constructor. Being Serializable, it can be put into a
 * Bundle, for example as fragment arguments.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One tab of the rank pager: its title and the rank type it lists.
 */
@Keep
public class RankTabBean implements Serializable {
    private String rankName;
    private int rankType;

    public RankTabBean(String rankName, int rankType) {
        this.rankName = rankName;
        this.rankType = rankType;
    }

    public String getRankName() {
        return rankName;
    }

    public int getRankType() {
        return rankType;
    }
}
