package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

/**
 * Stand-in for JPush's operation-result receiver (the JPush SDK can't be had): the stand-in push
 * service sends no result broadcast, so the callbacks are only reached when called directly.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Empty here; the SDK's receiver routes incoming JPush broadcasts to the callbacks below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
