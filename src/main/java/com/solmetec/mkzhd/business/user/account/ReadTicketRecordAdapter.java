/*
 * Binds read-ticket records to the shared account-record row layout and adds no behaviour of its
 * own.
 */
package com.solmetec.mkzhd.business.user.account;

import android.content.Context;

import com.solmetec.mkzhd.bean.record.ReadTicketRecord;

public class ReadTicketRecordAdapter extends AccountRecordAdapter<ReadTicketRecord>{
    public ReadTicketRecordAdapter(Context context) {
        super(context);
    }
}
