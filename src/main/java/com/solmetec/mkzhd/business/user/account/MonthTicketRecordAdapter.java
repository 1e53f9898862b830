/*
 * Adapter for MonthTicketRecord items that adds nothing to AccountRecordAdapter except fixing its
 * type.
 */
package com.solmetec.mkzhd.business.user.account;

import android.content.Context;

import com.solmetec.mkzhd.bean.record.MonthTicketRecord;

public class MonthTicketRecordAdapter extends AccountRecordAdapter<MonthTicketRecord> {

    public MonthTicketRecordAdapter(Context context) {
        super(context);
    }
}
