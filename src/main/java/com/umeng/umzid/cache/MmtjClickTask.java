/*
 * Builds a "click" report task with the set fields of the given MmtjData.
 */
package com.umeng.umzid.cache;

import com.solmetec.mkzhd.bean.mmtj.MmtjData;

/**
 * A click on an item.
 */
public class MmtjClickTask extends MmtjReportTask {

    public MmtjClickTask(MmtjData data) {
        super("click");
        putData(data);
    }
}
