/*
 * Pairs a feedback list with its total count, kept as text; the constructor sets only the list, so
 * count stays null until setCount is called.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UserFeedbackResult {

    private String count;
    private List<UserFeedback> list;

    public UserFeedbackResult(List<UserFeedback> list) {
        this.list=list;
    }

    public String getCount() {
        return count;
    }

    public List<UserFeedback> getDataList() {
        return list;
    }

    public void setCount(String count) {
        this.count=count;
    }

    public void setList(List<UserFeedback> list) {
        this.list=list;
    }
}
