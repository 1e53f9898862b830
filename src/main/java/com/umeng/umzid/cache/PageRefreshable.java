/*
 * Callback a host uses to make a page reload its contents.
 */
package com.umeng.umzid.cache;

/**
 * 页面刷新接口
 */
public interface PageRefreshable {
    void refresh();
}
