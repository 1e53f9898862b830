/*
 * Common read-only view of one account history entry: labels, amount, icon, time.
 */
package com.solmetec.mkzhd.bean.record;

public interface AccountRecord {

    String getShowType();

    String getContent();

    String getShowAmount();

    int getShowResId();

    long getCreateTime();

}
