// Stand-in for the Tencent QQ Connect SDK (qqopensdk), which can't be had.
package com.tencent.tauth;

import android.content.Context;
import android.os.Bundle;

import com.tencent.open.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * QQ Connect session. No QQ session can be opened through this stand-in, so requests fail as
 * the real SDK does when the QQ service can't be reached.
 */
public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public JSONObject request(String url, Bundle params, String method)
            throws IOException, JSONException, HttpUtils.NetworkUnavailableException,
            HttpUtils.HttpStatusException {
        throw new HttpUtils.NetworkUnavailableException("QQ Connect (" + appId + ") is not available");
    }

    public void logout(Context context) {
        // No session is ever opened, so there is nothing to close.
    }
}
