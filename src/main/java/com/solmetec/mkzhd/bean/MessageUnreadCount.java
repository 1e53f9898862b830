/*
 * Unread message count kept as a string and parsed to an int by getCount, with 0 as the fallback.
 */
package com.solmetec.mkzhd.bean;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

@Keep
public class MessageUnreadCount {
    private String count;

    public int getCount() {
        return ParseUtils.parseIntOr(count, 0);
    }

}
