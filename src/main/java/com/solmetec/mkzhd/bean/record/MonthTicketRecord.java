/*
 * Adapts a monthly ticket entry to AccountRecord with title, sub title and amount as given, the
 * month ticket icon and a parsed create time.
 */
package com.solmetec.mkzhd.bean.record;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;
import com.solmetec.mkzhd.R;

@Keep
public class MonthTicketRecord implements AccountRecord {

    private String id;
    private String title;
    private String sun_title;
    private String amount;
    private String create_time;
    private String comic_title;
    private String amount_type;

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
        return R.drawable.mkz_ic_month_ticket;
    }

    @Override
    public long getCreateTime() {
        // Parsed again on each call, with 0L as the default handed to parseLongOr.
        return ParseUtils.parseLongOr(create_time, 0L);
    }
}
