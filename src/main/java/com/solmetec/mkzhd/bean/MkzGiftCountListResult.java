/*
 * Parsed wrapper whose gift list stays null when the answer carries no list.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The gift/ list.
 */
@Keep
public class MkzGiftCountListResult {
    private List<MkzGift> list;

    public List<MkzGift> getList() {
        return list;
    }
}
