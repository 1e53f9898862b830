/*
 * Receives the result of a QQ wallet payment and passes success on to PayMethodActivity. The
 * intent goes to the QQ SDK both on creation and in onNewIntent, and the SDK answers through
 * onOpenResponse. A successful PayResponse sends the local broadcast that PayMethodActivity's
 * receiver listens for, plus a source report. The activity then closes whatever the outcome.
 */
package com.solmetec.mkzhd.business.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.solmetec.mkzhd.MkzApplication;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.MmtjManager;

/**
 * Description: 接收QQ钱包支付结果
 **/
public class QqPacketCallbackActivity extends Activity implements IOpenApiListener {
    private IOpenApi qqApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qqApi =  OpenApiFactory.getInstance(this,"YOUR_QQ_APP_ID");
        qqApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the activity is reused instead of recreated.
        setIntent(intent);
        qqApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        // A null, non-pay or failed response counts as not paid, and nothing is sent.
        boolean pay = response != null && response instanceof PayResponse && ((PayResponse) response).isSuccess();

        if (pay) {
            LocalBroadcastManager.getInstance(QqPacketCallbackActivity.this).sendBroadcast(new Intent("com.solmetec.mkz.qq.PAY_RESULT"));
            MmtjManager.getInstance().reportSourceEnd(MkzApplication.currentProcessName,MkzApplication.launchCount
                    , UserManager.getInstance().getUid());
        }

        finish();
    }
}
