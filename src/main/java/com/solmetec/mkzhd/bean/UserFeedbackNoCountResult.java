/*
 * Wraps an already fetched feedback list as a CountedDataList whose count is fixed at
 * Integer.MAX_VALUE and whose list is the same for every page number.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

@Keep
public class UserFeedbackNoCountResult implements CountedDataList<UserFeedback> {
    private int count;
    private List<UserFeedback> list;

    public UserFeedbackNoCountResult(List<UserFeedback> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public List<UserFeedback> getDataList(int page) {
        return list;
    }
}
