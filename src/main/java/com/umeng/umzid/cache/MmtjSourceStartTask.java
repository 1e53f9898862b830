/*
 * Builds a "sourceStart" report task that carries the constructor's sid, typ and src under keys of
 * the same names.
 */
package com.umeng.umzid.cache;

/**
 * The start of an action on a source, such as a vote on a comic: the source id, a type or amount
 * and who did it.
 */
public class MmtjSourceStartTask extends MmtjReportTask {

    public MmtjSourceStartTask(String sid, int typ, String src) {
        super("sourceStart");
        put("sid", sid);
        put("typ", typ);
        put("src", src);
    }
}
