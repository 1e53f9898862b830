package com.solmetec.mkzhd.common.utils;

import com.umeng.umzid.cache.aiv;
import com.umeng.umzid.cache.aiw;
import com.umeng.umzid.cache.aix;
import com.umeng.umzid.cache.aiy;
import com.umeng.umzid.cache.aiz;
import com.umeng.umzid.cache.aja;
import com.umeng.umzid.cache.ajb;
import com.umeng.umzid.cache.ajc;
import com.umeng.umzid.cache.ajd;
import com.umeng.umzid.cache.aje;
import com.umeng.umzid.cache.ajf;
import com.umeng.umzid.cache.ajg;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton reporter. Every report is queued on one background thread, so reports run in the order
 * they were called.
 */
public class MmtjManager {

    private String eventKey;
    private String eventValue;

    private static class Holder {
        private static MmtjManager INSTANCE = new MmtjManager();
    }

    public static MmtjManager getInstance() {
        return Holder.INSTANCE;
    }

    private MmtjManager() {
        // Blocks a second construction through reflection once the holder instance exists.
        if (Holder.INSTANCE != null) {
            throw new IllegalStateException();
        }
    }

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    public void reportUserEvent(String key, String value) {
        // These fields are shared across callers without synchronization. The values are passed
        // into the event right away, so the queued task does not read the fields later.
        this.eventKey = key;
        this.eventValue = value;
        UserManager userManager = UserManager.getInstance();
        aja event = new aja(userManager.getUid(), eventKey, eventValue);
        executor.execute(event);
    }

    public void reportCollection(String cid, boolean alreadyFav, boolean isView) {
        MmtjData data = MmtjData.build()
                .setCid(cid)
                .setUid(UserManager.getInstance().getUid())
                .setCollectionType(alreadyFav ? "0" : "1")
                .setIsCollection(isView ? "1" : "0");
        aiv event = new aiv(data);
        executor.execute(event);
    }

    public void reportPageView(String ttyp) {
        aje task = new aje(ttyp);
        executor.execute(task);
    }

    public void reportLaunch() {
        ajg task = new ajg();
        executor.execute(task);
    }

    public void reportExposure(MmtjData data) {
        aiw event = new aiw(data);
        executor.execute(event);
    }

    public void reportClick(MmtjData data) {
        aiy event = new aiy(data);
        executor.execute(event);
    }

    public void reportRead(MmtjData option) {
        aiz event = new aiz(option);
        executor.execute(event);
    }

    public void reportPayment(MmtjData option) {
        aix task = new aix(option);
        executor.execute(task);
    }

    public void reportStay(String ttyp, boolean isStart) {
        // Uses the same task type as reportPageView but with the start/stop flag, to record how
        // long a page stayed open.
        aje task = new aje(ttyp, isStart, true);
        executor.execute(task);
    }

    public void reportTaskEvent(String taskType, String step) {
        ajd task = new ajd(taskType, step);
        executor.execute(task);
    }

    public void reportSourceEvent(String sid, int typ, String src) {
        ajb task = new ajb(sid, typ, src);
        executor.execute(task);
    }

    public void reportSourceEnd(String sid, int typ, String src) {
        ajf task = new ajf(sid, typ, src);
        executor.execute(task);
    }

    public void reportTriple(String s, String t, String c) {
        ajc task = new ajc(s, t, c);
        executor.execute(task);
    }
}
