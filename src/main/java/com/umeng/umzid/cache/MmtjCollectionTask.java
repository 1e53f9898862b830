/*
 * Builds a "collection" report task, for a collect or uncollect, with the set fields of the given
 * MmtjData.
 */
package com.umeng.umzid.cache;

import com.solmetec.mkzhd.bean.mmtj.MmtjData;

/**
 * A comic collected or removed from the collection.
 */
public class MmtjCollectionTask extends MmtjReportTask {

    public MmtjCollectionTask(MmtjData data) {
        super("collection");
        putData(data);
    }
}
