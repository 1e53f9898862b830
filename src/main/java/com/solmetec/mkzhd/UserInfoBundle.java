/*
 * Adds nothing to UserAccountData: it forwards all four parts unchanged, so a bundle can go
 * wherever the account data type is expected.
 */
package com.solmetec.mkzhd;

import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.UserRelationInfo;
import com.solmetec.mkzhd.bean.update.UserThridPartBindInfo;

/**
 * The same four-part user holder as UserAccountData, under the name the account screens use.
 */
public class UserInfoBundle extends UserAccountData {

    public UserInfoBundle(UserInfo userInfo, UserFundInfo fundInfo, UserRelationInfo relationInfo,
                          UserThridPartBindInfo bindInfo) {
        super(userInfo, fundInfo, relationInfo, bindInfo);
    }
}
