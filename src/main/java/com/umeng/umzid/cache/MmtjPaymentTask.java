/*
 * Builds a "payment" report task with the set fields of the given MmtjData.
 */
package com.umeng.umzid.cache;

import com.solmetec.mkzhd.bean.mmtj.MmtjData;

/**
 * A payment or gift.
 */
public class MmtjPaymentTask extends MmtjReportTask {

    public MmtjPaymentTask(MmtjData data) {
        super("payment");
        putData(data);
    }
}
