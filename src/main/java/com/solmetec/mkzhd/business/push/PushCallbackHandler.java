/*
 * One shared instance takes each push-service result passed on by the receiver. Tag, tag-check and
 * mobile-number results only go to the debug log with their sequence number and error code. Alias
 * results are handed on with error code, alias and tags to the alias manager's callback.
 */
package com.solmetec.mkzhd.business.push;

import android.content.Context;

import com.umeng.umzid.cache.DebugLog;

import cn.jpush.android.api.JPushMessage;

/**
 * Handles the results of the push service's tag, alias and mobile-number operations, which it
 * reports to MkzJPushMessageReceiver. Each result is logged; an alias result also goes to
 * PushTagAliasManager's callback, which sets the alias again after a timeout (code 6002).
 */
public final class PushCallbackHandler {
    /**
     * Created eagerly, so every caller gets the same handler.
     */
    private static final PushCallbackHandler instance = new PushCallbackHandler();

    private PushCallbackHandler() {
    }

    public static PushCallbackHandler getInstance() {
        return instance;
    }

    public void handleTagResult(Context context, JPushMessage message) {
        DebugLog.logDebug("tag operation #" + message.getSequence() + " code " + message.getErrorCode()
                + " tags " + message.getTags());
    }

    public void handleCheckTagResult(Context context, JPushMessage message) {
        DebugLog.logDebug("tag check #" + message.getSequence() + " code " + message.getErrorCode());
    }

    public void handleAliasResult(Context context, JPushMessage message) {
        // Nothing is logged here, and the sequence number is not passed on; the callback decides
        // what the error code means.
        PushTagAliasManager.getInstance(context).tagAliasCallback
                .gotResult(message.getErrorCode(), message.getAlias(), message.getTags());
    }

    public void handleMobileNumberResult(Context context, JPushMessage message) {
        DebugLog.logDebug("mobile number operation #" + message.getSequence() + " code " + message.getErrorCode());
    }
}
