/*
 * Binds VIP charge records to the shared account-record row layout and adds no behaviour of its
 * own.
 */
package com.solmetec.mkzhd.business.user.account;

import android.content.Context;

import com.solmetec.mkzhd.bean.record.ChargeVipRecord;

public class ChargeVipRecordAdapter extends AccountRecordAdapter<ChargeVipRecord> {
    public ChargeVipRecordAdapter(Context context) {
        super(context);
    }
}
