/*
 * Contract for a page that takes visibility changes and refreshes when ready.
 */
package com.umeng.umzid.cache;

interface Refreshable {

    /**
     * 设置页面可见性
     */
    public void setPageVisible(boolean pageVisible);

    /**
     * 页面是否准备好进行刷新
     */
    public boolean isReady();

    /**
     * 刷新
     */
    public void refresh3();
}
