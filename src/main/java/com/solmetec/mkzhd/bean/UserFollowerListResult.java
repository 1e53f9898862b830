/*
 * Page of followers as a CountedDataList: getCount returns the count field as filled in, and
 * getDataList returns the same list whatever page number is asked for.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.solmetec.library.base.bean.CountedDataList;

import java.util.List;

@Keep
public class UserFollowerListResult implements CountedDataList<UserFollower> {
    private int count;
    private List<UserFollower> list;

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<UserFollower> getDataList(int page) {
        return list;
    }

    public void setList(List<UserFollower> list) {
        this.list = list;
    }
}
