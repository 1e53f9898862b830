/*
 * Treats a comment post as successful when the response carried a nonzero id; a missing id stays 0
 * and reads as failure.
 */
package com.solmetec.mkzhd.bean.cy;

import android.support.annotation.Keep;

import com.solmetec.mkzhd.common.MkzConvertNoData;

@Keep
public class CyCommentResult extends MkzConvertNoData<CyCommentResult> {

    private long id;

    public boolean isSuccess() {
        return id != 0;
    }

}
