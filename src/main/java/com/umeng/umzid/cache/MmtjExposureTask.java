/*
 * Builds an "exposure" report task with the set fields of the given MmtjData.
 */
package com.umeng.umzid.cache;

import com.solmetec.mkzhd.bean.mmtj.MmtjData;

/**
 * Items shown to the user.
 */
public class MmtjExposureTask extends MmtjReportTask {

    public MmtjExposureTask(MmtjData data) {
        super("exposure");
        putData(data);
    }
}
