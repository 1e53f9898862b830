/*
 * Response to adding a comment: Gson parses the whole element into a new instance, carrying the
 * base result fields and the created comment under data.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

@Keep
public class CommentAddResult extends BaseResult implements ConvertData<CommentAddResult> {
    private CommentBean data;

    public CommentBean getData() {
        return data;
    }

    @Override
    public CommentAddResult convert(JsonElement t) throws Exception {
        return new Gson().fromJson(t, CommentAddResult.class);
    }
}
