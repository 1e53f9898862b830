/*
 * Adapter for GoldRecord items that adds nothing to AccountRecordAdapter except fixing its type.
 */
package com.solmetec.mkzhd.business.user.account;

import android.content.Context;

import com.solmetec.mkzhd.bean.record.GoldRecord;

public class GoldRecordAdapter extends AccountRecordAdapter<GoldRecord> {

    public GoldRecordAdapter(Context context) {
        super(context);
    }
}
