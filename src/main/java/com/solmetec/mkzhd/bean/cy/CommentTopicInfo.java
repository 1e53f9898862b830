/*
 * Holds the topic_id from a comment-topic response, exposed as a long by getTopicId.
 */
package com.solmetec.mkzhd.bean.cy;

import android.support.annotation.Keep;

import com.solmetec.mkzhd.common.MkzConvertNoData;

@Keep
public class CommentTopicInfo extends MkzConvertNoData<CommentTopicInfo> {

    private long topic_id;

    public long getTopicId() {
        return topic_id;
    }

}
