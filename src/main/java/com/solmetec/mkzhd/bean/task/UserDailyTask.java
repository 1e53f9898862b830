/*
 * Holds one task entry: its numeric id, title, icon, award text, status, and progress measured
 * against complete. Only status and progress have setters, so those are the two fields that can
 * change locally after the entry is loaded.
 */
package com.solmetec.mkzhd.bean.task;

import android.support.annotation.Keep;

/**
 * One daily or novice task with its progress; status 0 means open.
 */
@Keep
public class UserDailyTask {

    private int task_id;
    private int status;
    private String title;
    private String icon;
    private String award;
    private int progress;
    /**
     * The target that progress is compared with; setProgress stores its value as given, with no
     * clamp to this number.
     */
    private int complete;

    public int getTask_id() {
        return task_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getAward() {
        return award;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getComplete() {
        return complete;
    }
}
