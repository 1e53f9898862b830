/*
 * Carries just the coupon id of one ticket, as text, read through getCoupon_id.
 */
package com.solmetec.mkzhd.bean.task;

import android.support.annotation.Keep;

/**
 * A read ticket (coupon) owned by the user.
 */
@Keep
public class ReadTicket {

    private String coupon_id;

    public String getCoupon_id() {
        return coupon_id;
    }
}
