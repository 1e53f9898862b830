/*
 * Queues analytics events for background sending. A lazily created singleton builds one task
 * object per report call, from plain arguments or from an MmtjData, and hands it to a single
 * shared worker thread. Tasks therefore run one at a time, in the order they were submitted, and
 * callers never wait for them to finish.
 */
package com.solmetec.mkzhd.common.utils;

import com.umeng.umzid.cache.MmtjCollectionTask;
import com.umeng.umzid.cache.MmtjExposureTask;
import com.umeng.umzid.cache.MmtjPaymentTask;
import com.umeng.umzid.cache.MmtjClickTask;
import com.umeng.umzid.cache.MmtjReadTask;
import com.umeng.umzid.cache.MmtjUserEventTask;
import com.umeng.umzid.cache.MmtjSourceStartTask;
import com.umeng.umzid.cache.MmtjTripleTask;
import com.umeng.umzid.cache.MmtjTaskStepTask;
import com.umeng.umzid.cache.MmtjPageViewTask;
import com.umeng.umzid.cache.MmtjSourceEndTask;
import com.umeng.umzid.cache.MmtjLaunchTask;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MmtjManager {

    private String eventKey;
    private String eventValue;

    /**
     * The holder class is initialized on the first getInstance call. JVM class initialization
     * ensures the instance is created once, even across threads.
     */
    private static class Holder {
        private static MmtjManager INSTANCE = new MmtjManager();
    }

    public static MmtjManager getInstance() {
        return Holder.INSTANCE;
    }

    private MmtjManager() {
        // INSTANCE is still null while the holder creates the first instance. Only a second
        // construction, for example through reflection, reaches the throw.
        if (Holder.INSTANCE != null) {
            throw new IllegalStateException();
        }
    }

    /**
     * Static and shared by every call. Each execute only queues the task and returns.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public void reportUserEvent(String key, String value) {
        // These fields keep only the latest key and value, and every call overwrites them.
        this.eventKey = key;
        this.eventValue = value;
        UserManager userManager = UserManager.getInstance();
        MmtjUserEventTask event = new MmtjUserEventTask(userManager.getUid(), eventKey, eventValue);
        executor.execute(event);
    }

    public void reportCollection(String cid, boolean alreadyFav, boolean isView) {
        // With alreadyFav true and isView false, the collection type is "0" and the is-collection
        // flag is "0". With alreadyFav false and isView true, they are "1" and "1".
        MmtjData data = MmtjData.build()
                .setCid(cid)
                .setUid(UserManager.getInstance().getUid())
                .setCollectionType(alreadyFav ? "0" : "1")
                .setIsCollection(isView ? "1" : "0");
        MmtjCollectionTask event = new MmtjCollectionTask(data);
        executor.execute(event);
    }

    public void reportPageView(String ttyp) {
        MmtjPageViewTask task = new MmtjPageViewTask(ttyp);
        executor.execute(task);
    }

    public void reportLaunch() {
        MmtjLaunchTask task = new MmtjLaunchTask();
        executor.execute(task);
    }

    public void reportExposure(MmtjData data) {
        MmtjExposureTask event = new MmtjExposureTask(data);
        executor.execute(event);
    }

    public void reportClick(MmtjData data) {
        MmtjClickTask event = new MmtjClickTask(data);
        executor.execute(event);
    }

    public void reportRead(MmtjData option) {
        MmtjReadTask event = new MmtjReadTask(option);
        executor.execute(event);
    }

    public void reportPayment(MmtjData option) {
        MmtjPaymentTask task = new MmtjPaymentTask(option);
        executor.execute(task);
    }

    public void reportStay(String ttyp, boolean isStart) {
        // Reuses the page-view task type, but with the three-argument constructor instead of the
        // one-argument form used in reportPageView.
        MmtjPageViewTask task = new MmtjPageViewTask(ttyp, isStart, true);
        executor.execute(task);
    }

    public void reportTaskEvent(String taskType, String step) {
        MmtjTaskStepTask task = new MmtjTaskStepTask(taskType, step);
        executor.execute(task);
    }

    public void reportSourceEvent(String sid, int typ, String src) {
        MmtjSourceStartTask task = new MmtjSourceStartTask(sid, typ, src);
        executor.execute(task);
    }

    public void reportSourceEnd(String sid, int typ, String src) {
        MmtjSourceEndTask task = new MmtjSourceEndTask(sid, typ, src);
        executor.execute(task);
    }

    public void reportTriple(String s, String t, String c) {
        MmtjTripleTask task = new MmtjTripleTask(s, t, c);
        executor.execute(task);
    }
}
