/*
 * Builds a "launch" report task that carries only its event name and no fields.
 */
package com.umeng.umzid.cache;

/**
 * A launch after a login or registration.
 */
public class MmtjLaunchTask extends MmtjReportTask {

    public MmtjLaunchTask() {
        super("launch");
    }
}
