/*
 * Response bean that adds an id string, read through getId, to the code and message handling it
 * inherits from BaseResult.
 */
package com.midafen.xmtj.book.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.BaseResult;

/**
 * The answer of book/create/: the id of the new book list.
 */
@Keep
public class CreatBookResult extends BaseResult {

    private String id;

    public String getId() {
        return id;
    }
}
