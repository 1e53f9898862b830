/*
 * Builds a "read" report task with the set fields of the given MmtjData.
 */
package com.umeng.umzid.cache;

import com.solmetec.mkzhd.bean.mmtj.MmtjData;

/**
 * A chapter read.
 */
public class MmtjReadTask extends MmtjReportTask {

    public MmtjReadTask(MmtjData data) {
        super("read");
        putData(data);
    }
}
