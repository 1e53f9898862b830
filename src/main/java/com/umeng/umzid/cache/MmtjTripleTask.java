/*
 * Builds a "triple" report task that stores its three strings under the keys s, t and c.
 */
package com.umeng.umzid.cache;

/**
 * A free event of three values.
 */
public class MmtjTripleTask extends MmtjReportTask {

    public MmtjTripleTask(String s, String t, String c) {
        super("triple");
        put("s", s);
        put("t", t);
        put("c", c);
    }
}
