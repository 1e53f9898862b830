// Stand-in for the Umeng share SDK (com.umeng.umsdk:share-core), which can't be had.
package com.umeng.socialize.bean;

/** The share/sign-in platforms the app names. */
public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    SINA
}
