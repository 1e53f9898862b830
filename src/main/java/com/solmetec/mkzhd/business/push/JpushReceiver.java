package com.solmetec.mkzhd.business.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.umzid.cache.afg;
import com.umeng.umzid.cache.asq;
import com.umeng.umzid.cache.ata;
import com.umeng.umzid.cache.atl;
import com.umeng.umzid.cache.ayg;
import com.umeng.umzid.cache.vg;
import com.umeng.umzid.cache.vo;
import com.umeng.umzid.cache.vr;
import com.umeng.umzid.cache.vu;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver for JPush intents. It branches on the action string, and only custom messages
 * and notification opens lead to further work.
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception is swallowed so that onReceive never throws. This includes the
        // NullPointerException raised when an intent carries no extras.
        try {
            Bundle bundle = intent.getExtras();
            afg.a("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                afg.a("[MyReceiver] 接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                afg.a("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                // Only custom messages are processed further; plain notifications are just
                // recorded.
                processMessage(context, bundle);
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                afg.a("[MyReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                afg.a("[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                String extra = bundle.getString("cn.jpush.android.EXTRA");
                afg.a("[MyReceiver] 用户点击打开了通知  extra = " + extra);
                if (!TextUtils.isEmpty(extra)) {
                    // The extra must parse to a map whose "link" entry is a String. Any other type
                    // throws, and the outer catch swallows it.
                    String link = (String) new vg().a(extra, Map.class).get("link");
                    if (!TextUtils.isEmpty(link)) {
                        Intent i = new Intent();
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(link));
                        // The context here belongs to a receiver, not an activity, so starting an
                        // activity from it requires NEW_TASK.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // If no installed app can handle the link, the tap does nothing.
                        try {
                            context.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                afg.a("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Defaults to false when the connection extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                afg.a("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                afg.a("[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
        }
    }

    // 打印所有的 intent extra 数据
    private static String formatExtras(Bundle bundle) {
        // Builds a text dump of every extra. NOTIFICATION_ID is read as an int and
        // CONNECTION_CHANGE as a boolean. EXTRA is expanded into one line per JSON key, and every
        // other key is read with the generic get.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA adds no lines to the dump.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    afg.a("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // On malformed JSON, EXTRA adds no lines and the loop moves on to the
                    // remaining keys.
                    afg.b("Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private static void processMessage(final Context context, final Bundle bundle) {
        // handleMessageExtra runs inside this chain, and its Boolean result is reported in the
        // success callback. The error callback is empty, so failures are dropped silently.
        asq.a(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return handleMessageExtra(context, bundle);
            }
        }).b(ayg.b())
                .a(ata.a())
                .b(new atl<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            afg.a("message:" + bundle.getString("cn.jpush.android.EXTRA") + " process status:" + aBoolean);
                        }
                    },
                        new atl<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
    }

    /**
     * Returns true only when message_type is 811, 822, 812 or 821 and the user is logged in. It
     * returns false for a null bundle, an empty extra, unparsable JSON, a missing message_type or
     * a non-numeric message_type.
     */
    private static boolean handleMessageExtra(final Context context, Bundle bundle) {
        if (bundle == null || TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
            return false;
        }
        String extra = bundle.getString("cn.jpush.android.EXTRA");

        vo extraNode = null;
        try {
            extraNode = new vg().a(extra, vo.class);
        } catch (vu e) {
        }
        if (extraNode == null) {
            return false;
        }
        vr messageTypeNode = extraNode.c("message_type");
        if (messageTypeNode == null) {
            return false;
        }
        // The value -1 matches no case below, so an unset type leads to false.
        int messageType = -1;
        try {
            messageType = messageTypeNode.e();
        } catch (NumberFormatException e) {
            return false;
        }
        boolean processed = false;
        // 811 and 822 refresh the fund; 812 and 821 refresh user info. Every other type is left
        // unprocessed.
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
     * Returns true as soon as the refresh has been requested, whatever the refresh itself later
     * yields.
     */
    private static boolean refreshFundIfLoggedIn(Context context) {
        UserManager userManager = UserManager.getInstance();
        //已退出登录 则不响应
        if (userManager.isLoggedOut()) {
            return false;
        }
        userManager.refreshFund(context);
        return true;
    }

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
