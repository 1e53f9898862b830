/*
 * Holds a Runnable posted on a Handler, plus an active flag. cancel clears the flag, removes the
 * task and every other pending callback or message on that Handler, and then drops the Handler.
 */
package com.umeng.umzid.cache;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

public class DelayedTask {
    public Handler handler;
    public Runnable task;
    public AtomicBoolean active = new AtomicBoolean(true);

    public void cancel() {
        active = new AtomicBoolean(false);
        if (null != handler) {
            handler.removeCallbacks(task);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
