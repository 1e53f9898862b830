/*
 * Builds a "sourceEnd" report task whose three values, sid, typ and src, are stored through put
 * under keys of the same names.
 */
package com.umeng.umzid.cache;

/**
 * The end of an action on a source, such as a finished payment: the source id, a type and who did
 * it.
 */
public class MmtjSourceEndTask extends MmtjReportTask {

    public MmtjSourceEndTask(String sid, int typ, String src) {
        super("sourceEnd");
        put("sid", sid);
        put("typ", typ);
        put("src", src);
    }
}
