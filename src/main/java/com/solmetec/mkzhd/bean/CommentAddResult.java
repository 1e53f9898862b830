package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.Gson;
import com.umeng.umzid.cache.JsonValue;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ConvertData;

/**
 * Response wrapper for posting a comment; data holds the comment the server created.
 */
@Keep
public class CommentAddResult extends BaseResult implements ConvertData<CommentAddResult> {
    private CommentBean data;

    public CommentBean getData() {
        return data;
    }

    @Override
    public CommentAddResult convert(JsonValue t) throws Exception {
        // Parses the whole response as a new object, whatever this instance holds.
        return new Gson().fromJson(t, CommentAddResult.class);
    }
}
