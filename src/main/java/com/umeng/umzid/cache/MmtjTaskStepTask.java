/*
 * Builds a "taskStep" report task that holds the task type and the step under matching keys.
 */
package com.umeng.umzid.cache;

/**
 * A step of a task, such as a tab or page the user opened.
 */
public class MmtjTaskStepTask extends MmtjReportTask {

    public MmtjTaskStepTask(String taskType, String step) {
        super("taskStep");
        put("taskType", taskType);
        put("step", step);
    }
}
