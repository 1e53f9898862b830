/*
 * Immutable holder for the four parts of one user's account, all set together in the constructor.
 * Each final field keeps the reference passed in, null included, so later changes to those objects
 * show through.
 */
package com.solmetec.mkzhd;

import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.UserRelationInfo;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;

/**
 * Holds the four parts of the current user's account: profile, funds, relations and bindings.
 */
public class UserAccountData {

    private final UserInfo userInfo;
    private final UserFundInfo fundInfo;
    private final UserRelationInfo relationInfo;
    private final UserThridPartBindInfo bindInfo;

    public UserAccountData(UserInfo userInfo, UserFundInfo fundInfo, UserRelationInfo relationInfo,
                           UserThridPartBindInfo bindInfo) {
        this.userInfo = userInfo;
        this.fundInfo = fundInfo;
        this.relationInfo = relationInfo;
        this.bindInfo = bindInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public UserFundInfo getFundInfo() {
        return fundInfo;
    }
}
