/*
 * Builds a WeChat SDK handle, lets it parse the launching intent, which calls back into onResp or
 * onReq, and then closes. A successful pay response becomes a local broadcast inside this process;
 * every other response and every request is dropped.
 */
package com.solmetec.mkzhd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat pay result (WeChat opens this class of the app's package) and passes a paid
 * result on to PayMethodActivity as the "com.solmetec.mkz.wx.PAY_RESULT" broadcast it waits for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // The result is handled at once; the screen has no view of its own and always closes.
        api.handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Incoming requests are ignored; only pay responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a paid result is passed on; a failed or cancelled one leaves the pay sheet open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The broadcast carries no extras, so the receiver learns only that a payment
            // succeeded, not which one.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.solmetec.mkz.wx.PAY_RESULT"));
        }
    }
}
