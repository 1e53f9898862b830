/*
 * Wraps comments with a total count and serves them through the CountedDataList interface.
 */
package com.solmetec.mkzhd.bean.cy;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;
import com.solmetec.mkzhd.common.MkzConvertNoData;

import java.util.List;

@Keep
public class CyCommentListResult extends MkzConvertNoData<CyCommentListResult>
        implements CountedDataList<CyCommentBean> {

    private int cmt_cnt;
    private List<CyCommentBean> comments;

    /**
     * Replaces the cmt_cnt total read from the response.
     */
    public void setCount(int count) {
        this.cmt_cnt = count;
    }

    @Override
    public int getCount() {
        return cmt_cnt;
    }

    /**
     * The page argument is not used; the same list comes back for any page.
     */
    @Override
    public List<CyCommentBean> getDataList(int page) {
        return comments;
    }

}
