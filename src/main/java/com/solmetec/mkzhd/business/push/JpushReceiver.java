/*
 * Handles the broadcasts the JPush SDK sends and picks a branch by intent action. Most actions are
 * only logged. A custom message goes to processMessage, which reads a numeric "message_type" from
 * the EXTRA JSON on a background thread. It then asks UserManager to refresh fund or user data,
 * but only while a user is logged in. An opened notification instead reads a "link" field from
 * EXTRA and hands it to SchemeRouter.
 */
package com.solmetec.mkzhd.business.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.SchemeRouter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            DebugLog.logDebug("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                DebugLog.logDebug("[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                DebugLog.logDebug("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                DebugLog.logDebug("[MyReceiver] 接收到推送下来的通知");
                // Bundle.getInt returns 0 when the key is absent, so a missing id logs as 0.
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                DebugLog.logDebug("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                DebugLog.logDebug("[MyReceiver] 用户点击打开了通知  extra = " + extra);
                if (!TextUtils.isEmpty(extra)) {
                    // EXTRA is parsed as a JSON object into a Map, and only a non-empty "link"
                    // string leads to navigation; other fields are ignored here.
                    String link = (String) new Gson().fromJson(extra, Map.class).get("link");
                    if (!TextUtils.isEmpty(link)) {
                        // The app's router opens the screen the link names, in a new task since
                        // this context is a receiver's. A link no screen handles does nothing.
                        SchemeRouter.open(context, link);
                    }
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                DebugLog.logDebug("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // The connection flag defaults to false when the extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                DebugLog.logDebug("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                DebugLog.logDebug("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
        }
    }

    // 打印所有的 intent extra 数据
    private static String formatExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Writes each extra as its own "\nkey:..., value:..." line. The notification id and the
        // connection flag are read with their typed getters, EXTRA is expanded field by field, and
        // any other key is printed through bundle.get.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA adds nothing to the output and is noted in a separate log line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    DebugLog.logDebug("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        // For example, an EXTRA of {"message_type":811} appends
                        // "key:cn.jpush.android.EXTRA, value: [message_type - 811]".
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Invalid JSON drops only the EXTRA lines; the other keys are still listed.
                    DebugLog.logError("Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * The parsing and the UserManager calls run on the computation scheduler, and the true/false
     * result is logged on the main thread. The error action keeps RxJava 1 from throwing
     * OnErrorNotImplementedException when the callable fails.
     */
    private static void processMessage(final Context context, final Bundle bundle) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return handleMessageExtra(context, bundle);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            DebugLog.logDebug("message:" + bundle.getString("cn.jpush.android.EXTRA") + " process status:" + aBoolean);
                        }
                    },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
    }

    /**
     * Returns true only when EXTRA holds a known message_type and the matching refresh was started
     * for a logged-in user. Every other path returns false.
     */
    private static boolean handleMessageExtra(final Context context, Bundle bundle) {
        if (bundle == null || TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
            return false;
        }
        String extra = bundle.getString("cn.jpush.android.EXTRA");

        JsonObject extraNode = null;
        try {
            // Malformed JSON leaves extraNode null, which leads to the false return below.
            extraNode = new Gson().fromJson(extra, JsonObject.class);
        } catch (JsonSyntaxException e) {
        }
        if (extraNode == null) {
            return false;
        }
        // Returns null when "message_type" is absent.
        JsonPrimitive messageTypeNode = extraNode.getAsJsonPrimitive("message_type");
        if (messageTypeNode == null) {
            return false;
        }
        int messageType = -1;
        try {
            // A quoted number also works: "812" as a JSON string parses to 812 and routes to the
            // user-info refresh. A value such as "abc" throws NumberFormatException and returns
            // false.
            messageType = messageTypeNode.getAsInt();
        } catch (NumberFormatException e) {
            return false;
        }
        boolean processed = false;
        // Types 811 and 822 refresh fund data, and 812 and 821 refresh user info. Any other value
        // leaves processed false.
        switch (messageType) {
            case 811:
            case 822:
                processed = refreshFundIfLoggedIn(context);
                break;
            case 812:
            case 821:
                processed = refreshUserInfoIfLoggedIn(context);
                break;
        }
        return processed;
    }

    /**
     * Returns true once refreshFundInfo has been called, and false with no call when the user is
     * logged out.
     */
    private static boolean refreshFundIfLoggedIn(Context context) {
        UserManager userManager = UserManager.getInstance();
        //已退出登录 则不响应
        if (userManager.isLoggedOut()) {
            return false;
        }
        userManager.refreshFundInfo(context);
        return true;
    }

    /**
     * Follows the same login check as refreshFundIfLoggedIn, but calls refreshUserInfo instead.
     */
    private static boolean refreshUserInfoIfLoggedIn(Context context) {
        UserManager userManager = UserManager.getInstance();
        //已退出登录 则不响应
        if (userManager.isLoggedOut()) {
            return false;
        }
        userManager.refreshUserInfo(context);
        return true;
    }
}
