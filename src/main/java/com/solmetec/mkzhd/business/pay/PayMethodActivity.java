/*
 * Shows a payment-method dialog for the purchase described in the launch intent and carries the
 * chosen method through to a platform payment. A click picks a PayMethod. startPay checks that the
 * WeChat or QQ app can pay, then consumeType picks one of three order requests. A 200 response
 * goes to handleOrder, which passes the server's order info to the Alipay, WeChat or QQ SDK, or
 * finishes a Yuanbao order at once. Alipay results return through payHandler on the main thread,
 * while WeChat and QQ results arrive as local broadcasts caught by payResultReceiver. Each success
 * path ends in onPaySuccess, which unregisters the receiver, refreshes the balance, reports and
 * closes the dialog.
 */
package com.solmetec.mkzhd.business.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.umeng.umzid.cache.StatisticsTracker;
import com.solmetec.mkzhd.MkzApplication;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.pay.OrderInfo;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Description:支付方式弹出框
 **/
public class PayMethodActivity extends Activity implements View.OnClickListener {
    /**
     * Clickable rows for each payment method plus the close button; initViews binds all five to
     * onClick.
     */
    private View qqView;
    private View wxView;
    private View alipayView;
    private View goldView;
    private View closeView;

    /**
     * priceToPay shows money. The other three belong to the gold row and are only filled in when
     * consumeType is not 0.
     */
    private TextView priceToPay;
    private TextView goldBalanceView;
    private TextView goldInequacyView;
    private TextView priceToPayByGold;

    /**
     * Purchase kind from the intent. startPay sends 0 to the gold order, 1 to the goods order and
     * 2 to the VIP order; any other value creates no order.
     */
    private int consumeType;
    /**
     * Price as passed by the caller. It is shown on screen and sent to statistics and to the
     * shared amount field, but not to any order request.
     */
    private int money;
    /**
     * Price in gold, compared with the user's gold balance both for the notice in updateGoldView
     * and for the choice in onClick between ordering and recharging.
     */
    private int goldNum;
    /**
     * Quantity sent as a string with every order request; the VIP statistics label it as months.
     */
    private int goodsNum;
    /**
     * Null until the first WeChat or QQ payment starts; registerPayReceiver replaces it each time.
     */
    private BroadcastReceiver payResultReceiver;
    /**
     * Statistics parameters built by the gold and VIP order methods. onPaySuccess sends them again
     * in the gold success event, so createGoldOrder must set them before a gold payment completes.
     */
    private HashMap<String, String> payParams;

    /**
     * Builds the launch intent that onCreate reads. Any extra missing from an intent built another
     * way reads as 0, which makes the purchase a gold order.
     */
    public static Intent createIntent(Context context, int consumeType, int money, int goodsNum, int goldNum) {
        Intent intent = new Intent(context, PayMethodActivity.class);
        intent.putExtra("consumeType", consumeType);
        intent.putExtra("money", money);
        intent.putExtra("goodsNum", goodsNum);
        intent.putExtra("goldNum", goldNum);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_dialog_money_pay);

        priceToPay = (TextView) findViewById(R.id.price_to_pay);
        priceToPayByGold=(TextView)findViewById(R.id.price_to_pay_by_gold);
        goldBalanceView=(TextView) findViewById(R.id.gold_remainder_amount);

        consumeType = getIntent().getIntExtra("consumeType", 0);
        money = getIntent().getIntExtra("money", 0);
        // For example, money 12345 shows as ¥12,345. Locale.US fixes the separator to a comma
        // whatever the device locale.
        priceToPay.setText("¥" + String.format(Locale.US, "%,d", money));
        goldNum=getIntent().getIntExtra("goldNum",0);
        goodsNum=getIntent().getIntExtra("goodsNum",0);
        // For consumeType 0 this hides the gold row, so the Yuanbao method is only offered for
        // goods and VIP purchases.
        updateGoldView(consumeType,goldNum);
        initViews();

        // The amount and a type flag go into shared static fields that onPaySuccess and
        // QqPacketCallbackActivity later pass to reportSourceEnd. Types other than 0 and 2 leave
        // launchCount as it was.
        MkzApplication.currentProcessName = "" + money;  //设置当前支付的金额
        switch (consumeType) {
            case 0:
                MkzApplication.launchCount = 0;
                break;
            case 2:
                MkzApplication.launchCount = 1;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the balance from UserManager on every resume, so returning from
        // ChargeMoneyActivity updates the balance text and the shortage notice.
        updateGoldView(consumeType,goldNum);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * price is the gold price goldNum. Example: price 500 with a balance of 300 shows the recharge
     * notice; a balance of 500 hides it, because only a strictly greater price counts as short.
     * INVISIBLE keeps the notice's space in the layout.
     */
    private void updateGoldView(int consumeType,int price){
        if(consumeType != 0){
            long gold = UserManager.getInstance().getUserFundInfo().getGold();
            findViewById(R.id.pay_method_gold).setVisibility(View.VISIBLE);
            goldInequacyView = (TextView) findViewById(R.id.gold_inequacy_and_charge);
            if (price > gold) {
                goldInequacyView.setVisibility(View.VISIBLE);
                goldInequacyView.setText(Html.fromHtml("元宝余额不足，<u><font color='#FF7830'>充值</font></u>"));
            } else {
                goldInequacyView.setVisibility(View.INVISIBLE);
            }
            priceToPayByGold.setVisibility(View.VISIBLE);
            priceToPayByGold.setText(getString(R.string.mkz_yuanbao_to_pay, price));
            goldBalanceView.setText(getString(R.string.mkz_gold_balance, gold));
        }else{
            findViewById(R.id.pay_method_gold).setVisibility(View.GONE);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        qqView = findViewById(R.id.pay_method_qq);
        wxView = findViewById(R.id.pay_method_wx);
        alipayView = findViewById(R.id.pay_method_zfb);
        goldView= findViewById(R.id.pay_method_gold);
        closeView=findViewById(R.id.pay_close);

        qqView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        alipayView.setOnClickListener(this);
        goldView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * 点击控件首部监听事件
     */
    @Override
    public void onClick(View v) {
        // Each row maps to one PayMethod. The gold row checks the balance again at click time
        // rather than relying on the notice shown earlier.
        if (v.getId() == R.id.pay_method_qq) {
            startPay(getString(R.string.mkz_pay_qq), PayMethod.QqPacketHD);
        } else if (v.getId() == R.id.pay_method_wx) {
            startPay(getString(R.string.mkz_pay_wx), PayMethod.WxApp);
        } else if (v.getId() == R.id.pay_method_zfb) {
            startPay(getString(R.string.mkz_pay_qq), PayMethod.AliApp);
        } else if(v.getId()==R.id.pay_method_gold){
            long gold = UserManager.getInstance().getUserFundInfo().getGold();
            findViewById(R.id.pay_method_gold).setVisibility(View.VISIBLE);
            goldInequacyView = (TextView) findViewById(R.id.gold_inequacy_and_charge);
            // A shortfall opens the recharge screen and creates no order; onResume refreshes the
            // row when the user comes back.
            if (goldNum > gold) {
                openChargeMoney();
            } else {
                startPay(getString(R.string.mkz_pay_qq), PayMethod.Yuanbao);
            }
        }else if(v.getId()==R.id.pay_close){
            finish();
        }
    }

    /**
     * 打开充值界面
     */
    private void openChargeMoney() {
        startActivity(new Intent(PayMethodActivity.this, ChargeMoneyActivity.class));
    }

    /**
     * 支付
     *
     * @param payType   支付方式
     * @param payMethod 支付方式
     */
    private void startPay(String payType, PayMethod payMethod) {
        // Only WeChat and QQ are checked up front. A missing or outdated app shows a toast and
        // returns before any order is created on the server, while Alipay and Yuanbao go straight
        // to ordering.
        switch (payMethod) {
            case WxApp: {
                IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                if (!api.isWXAppInstalled()) {
                    DialogUtils.showToast(this, R.string.mkz_toast_wx_not_installed, false);
                    return;
                }
                if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                    DialogUtils.showToast(this, R.string.mkz_toast_wx_not_supported, false);
                    return;
                }
                break;
            }
            case QqPacketHD: {
                IOpenApi api = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
                if (!api.isMobileQQInstalled()) {
                    DialogUtils.showToast(this, R.string.mkz_toast_qq_not_installed, false);
                    return;
                }
                if (!api.isMobileQQSupportApi("pay")) {
                    DialogUtils.showToast(this, R.string.mkz_toast_qq_not_supported, false);
                    return;
                }
                break;
            }
        }

        switch (consumeType) {
            case 0:
                createGoldOrder(payType, payMethod);
                break;
            case 2:
                createVipOrder(payType, payMethod);
                break;
            case 1:
                createGoodsOrder(payMethod);
                break;
            default:
        }
    }

    /**
     * 购买元宝
     */
    private void createGoldOrder(String payType, final PayMethod payMethod) {
        // A fresh map for each order, kept in the field because onPaySuccess sends it again in the
        // success event. For money 30 the cost reads RMB30.
        payParams=new HashMap<>();
        payParams.put("payType", payType);
        payParams.put("cost", "RMB" + money);
        StatisticsTracker.onEvent(this, "chargeGoldAffirm", payParams);

        UserManager userManager = UserManager.getInstance();
        String uid = userManager.getUid();
        String sign = userManager.getSign();
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // so the callbacks below can show toasts. Any code other than 200 and any error both end
        // in the same generic failure toast.
        ApiManager.getInstance(this).goldPayment(uid, sign, payMethod.getValue(), String.valueOf(goodsNum), "{}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        OrderInfo result = (OrderInfo) o;
                        if (result.getCode() != 200) {
                            DialogUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                        } else {
                            handleOrder(result, payMethod);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object arg) {
                        DialogUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                    }
                });
    }

    /**
     * 购买商品
     */
    private void createGoodsOrder(final PayMethod payMethod) {
        // Unlike the gold and VIP orders, this one sends no statistics event and leaves payParams
        // untouched.
        UserManager userManager = UserManager.getInstance();
        String uid = userManager.getUid();
        String sign = userManager.getSign();
        ApiManager.getInstance(this).ticketPayment(uid, sign, payMethod.getValue(), 1, String.valueOf(goodsNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        OrderInfo result = (OrderInfo) o;
                        if (result.getCode() != 200) {
                            DialogUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                        } else {
                            handleOrder(result, payMethod);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object arg) {
                        DialogUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                    }
                });
    }

    /**
     * 购买VIP
     */
    private void createVipOrder(String payType, final PayMethod payMethod) {
        // Example with goodsNum 3 and money 30: amount is 3个月, and cost is YB3000 for a Yuanbao
        // payment or RMB30 for the other methods.
        payParams = new HashMap<>();
        payParams.put("amount", goodsNum + "个月");
        payParams.put("payType", payType);
        if (payMethod == PayMethod.Yuanbao) {
            payParams.put("cost", "YB" + money * 100);
        } else {
            payParams.put("cost", "RMB" + money);
        }
        StatisticsTracker.onEvent(this, "chargeVIPAffirm", payParams);
        UserManager userManager = UserManager.getInstance();
        String uid = userManager.getUid();
        String sign = userManager.getSign();
        // Threading is the same as in the gold order, but a non-200 code here shows the server's
        // own message instead of the generic failure text.
        ApiManager.getInstance(this).vipPayment(uid, sign, payMethod.getValue(), String.valueOf(goodsNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        OrderInfo result = (OrderInfo) o;
                        if (result.getCode() != 200) {
                            DialogUtils.showToast(PayMethodActivity.this, result.getMessage(), false);
                        } else {
                            handleOrder(result, payMethod);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object arg) {
                        DialogUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                    }
                });
    }

    /**
     * 处理订单
     *
     * @param orderInfo  订单信息
     * @param payMethod 支付方式
     */
    private void handleOrder(OrderInfo orderInfo, PayMethod payMethod) {
        // Reached only after a 200 code. The three platform methods start an external payment
        // whose result arrives later. A Yuanbao order needs no further step, and any other method
        // does nothing.
        switch (payMethod) {
            case AliApp:
                payWithAlipay(orderInfo);
                break;
            case WxApp:
                payWithWeChat(orderInfo);
                break;
            case QqPacketHD:
                payWithQq(orderInfo);
                break;
            case Yuanbao:
                handleYuanbaoOrder(orderInfo);
            default:
        }
    }

    private void handleYuanbaoOrder(OrderInfo result) {
        if (result.getCode() == 200) {
            // The order has already succeeded on the server, so the balance is polled right away
            // and the dialog closes through onPaySuccess.
            UserManager.getInstance().pollFundInfo(getApplicationContext(), 3);
            DialogUtils.showToast(PayMethodActivity.this, R.string.mkz_charge_success, true);
            onPaySuccess();
        } else {
            DialogUtils.showToast(PayMethodActivity.this, result.getMessage(), false);
        }
    }

    /**
     * 调用QQ支付
     *
     * @param orderInfo 订单信息
     */
    private void payWithQq(OrderInfo orderInfo) {
        // Registered before the request is sent so that the success broadcast from
        // QqPacketCallbackActivity is received.
        registerPayReceiver();
        Map<String, String> info = orderInfo.getInfo();
        PayApi api = new PayApi();
        api.appId = info.get("appId");
        api.nonce = info.get("nonce");
        // Needs a numeric timeStamp entry, since Long.parseLong throws NumberFormatException if it
        // is missing or not a number. The same string is reused as serialNumber below.
        api.timeStamp = Long.parseLong(info.get("timeStamp"));
        api.tokenId = info.get("tokenId");
        api.pubAcc = info.get("pubAcc");
        api.pubAccHint = info.get("pubAccHint");
        api.bargainorId = info.get("bargainorId");
        api.sig = info.get("sig");
        api.sigType = info.get("sigType");
        api.callbackScheme = "qwalletYOUR_QQ_APP_ID";
        api.serialNumber = info.get("timeStamp");

        // If checkParams rejects the fields, nothing is sent and the receiver stays registered
        // until onDestroy or a later payment.
        if (api.checkParams()) {
            IOpenApi qqApi = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
            qqApi.execApi(api);
        }
    }

    /**
     * 调用支付宝支付
     *
     * @param orderInfo 订单信息
     */
    private void payWithAlipay(OrderInfo orderInfo) {
        // Created before the worker thread starts, so payHandler is already set when the result
        // message is posted.
        initPayHandler();
        // 订单信息
        final String alipayParam = (String) orderInfo.getInfo().get("alipay_param");
        // payV2 blocks until the user leaves the Alipay screen, so it runs on a new thread. Its
        // result map goes back as message 16 to the main-thread handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayMethodActivity.this);
                Map<String, String> result = alipay.payV2(alipayParam, true);
                Message msg = new Message();
                msg.what = 16;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取支付宝支付结果
     */
    private void initPayHandler() {
        // Bound to the main looper so the success path and toasts run on the UI thread although
        // the message comes from the pay thread. Only what 16 is acted on, and the callback
        // returns true for every message.
        payHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 16) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultStatus = result.get("resultStatus");
                    String resultInfo = result.get("memo");
                    // Only resultStatus 9000 is treated as success; any other status shows the
                    // memo text from the same map.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();  //支付成功
                    } else {
                        DialogUtils.showToast(PayMethodActivity.this, resultInfo, false);
                    }
                }

                return true;
            }
        });
    }

    /**
     * Recreated through initPayHandler by each Alipay payment; null until the first one.
     */
    private Handler payHandler;

    /**
     * 支付成功，显示toast，更新余额，上报统计
     */
    private void onPaySuccess() {
        // Unregistering first stops a later broadcast from running this method a second time.
        // Alipay and Yuanbao may have no receiver at all, which the null check in
        // unregisterPayReceiver covers.
        unregisterPayReceiver();
        DialogUtils.showToast(PayMethodActivity.this, R.string.mkz_charge_success, true);
        // Only gold purchases report this event, using the payParams set in createGoldOrder.
        if(consumeType==0){
            StatisticsTracker.onEvent(this, "chargeGoldSucceed", payParams);
        }
        UserManager.getInstance().pollFundInfo(PayMethodActivity.this, 3);
        // Passes the amount and flag stored in onCreate.
        MmtjManager.getInstance().reportSourceEnd(MkzApplication.currentProcessName, MkzApplication.launchCount
                , UserManager.getInstance().getUid());
        finish();
    }

    /**
     * 调用微信支付
     *
     * @param orderInfo 订单信息
     */
    private void payWithWeChat(OrderInfo orderInfo) {
        // Registered first so the broadcast carrying the WeChat result reaches onPaySuccess. The
        // fields come from the order info under lowercase keys, unlike the camel-case keys of the
        // QQ order.
        registerPayReceiver();
        PayReq req = new PayReq();
        Map<String, String> info = orderInfo.getInfo();
        req.appId = info.get("appid");
        req.partnerId = info.get("partnerid");
        req.prepayId = info.get("prepayid");
        req.nonceStr = info.get("noncestr");
        req.timeStamp = info.get("timestamp");
        req.packageValue = info.get("package");
        req.sign = info.get("sign");

        IWXAPI api = WXAPIFactory.createWXAPI(PayMethodActivity.this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        api.sendReq(req);
    }

    /**
     * 注册广播接收者，用来接收支付结果
     */
    private void registerPayReceiver() {
        // Dropping the previous receiver first means a repeated tap never leaves two receivers
        // that would each run onPaySuccess.
        unregisterPayReceiver(); //先注销
        payResultReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast on either action counts as a successful payment; the intent's
                // contents are not read.
                onPaySuccess();
            }
        };
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.solmetec.mkz.wx.PAY_RESULT");
        intentFilter.addAction("com.solmetec.mkz.qq.PAY_RESULT");
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, intentFilter);
    }

    /**
     * 反注册广播接收者
     */
    private void unregisterPayReceiver() {
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver when the dialog closes without a success, for example through the
        // close button.
        unregisterPayReceiver(); //反注册下
    }


}
