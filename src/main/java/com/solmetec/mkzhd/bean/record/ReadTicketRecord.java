/*
 * Adapts a reading ticket entry to AccountRecord with title, sub title and amount as given and no
 * icon.
 */
package com.solmetec.mkzhd.bean.record;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;

@Keep
public class ReadTicketRecord implements AccountRecord {

    private String id;
    private String title;
    private String sun_title;
    private String amount;
    private String create_time;

    @Override
    public String getShowType() {
        return title;
    }

    @Override
    public String getContent() {
        return sun_title;
    }

    @Override
    public String getShowAmount() {
        return amount;
    }

    @Override
    public int getShowResId() {
        // 0 is never a valid Android resource id, so this record offers no icon.
        return 0;
    }

    @Override
    public long getCreateTime() {
        return ParseUtils.parseLongOr(create_time, 0L);
    }
}
