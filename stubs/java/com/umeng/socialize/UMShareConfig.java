// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core), which can't be had.
package com.umeng.socialize;

/** Options handed to UMShareAPI.setShareConfig. */
public class UMShareConfig {

    private boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean needAuth) {
        needAuthOnGetUserInfo = needAuth;
    }
}
