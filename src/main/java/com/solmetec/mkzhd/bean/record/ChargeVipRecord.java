/*
 * Maps a VIP purchase entry onto AccountRecord: title and sub title as labels, amount as given, an
 * icon chosen by pay type, and create time parsed to a long.
 */
package com.solmetec.mkzhd.bean.record;

import android.support.annotation.Keep;

import com.umeng.umzid.cache.ParseUtils;
import com.solmetec.mkzhd.R;

@Keep
public class ChargeVipRecord implements AccountRecord {

    private String id;
    private String title;
    private String sun_title;
    private String amount;
    private String create_time;
    private String order_fee;
    private String pay_type;
    private String pay_type_title;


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
        // pay_type is a string, and parseIntOr is given 0 as its default. Only 401 gives the gold
        // icon; any other value returns 0, which is never a valid Android resource id.
        int payType = ParseUtils.parseIntOr(pay_type, 0);
        switch (payType) {
            case 401:
                return R.drawable.mkz_ic_gold;
        }
        return 0;
    }

    @Override
    public long getCreateTime() {
        return ParseUtils.parseLongOr(create_time, 0L);
    }
}
