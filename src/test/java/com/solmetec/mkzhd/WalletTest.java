/*
 * Drives the wallet screens under Robolectric against the backend returned by StandIn.server().
 * Accounts come from register(), and gold, tickets, paid orders and redeem codes are seeded
 * straight on that backend. Each flow clicks real views, then takes the launched activity with
 * start(), so screens open in the order a user taps them. Assertions look in three places: the
 * views and toasts, the request the app last sent to a path via lastCall, and the backend's own
 * state (order status, gold, tickets, VIP). waitFor is used wherever the result only appears after
 * the click has been handled.
 */
package com.solmetec.mkzhd;

import static com.solmetec.mkzhd.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetec.mkzhd.business.pay.BuyTicketActivity;
import com.solmetec.mkzhd.business.pay.ChargeMoneyActivity;
import com.solmetec.mkzhd.business.pay.ChargeVipActivity;
import com.solmetec.mkzhd.business.pay.PayMethodActivity;
import com.solmetec.mkzhd.business.pay.QqPacketCallbackActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.account.GoldRecordFragment;
import com.solmetec.mkzhd.business.user.account.MyAccountActivity;
import com.solmetec.mkzhd.business.user.account.MyAccountRecordActivity;
import com.solmetec.mkzhd.business.user.vipexchange.VipExchangeActivity;
import com.solmetec.mkzhd.wxapi.WXPayEntryActivity;
import com.solmetec.standin.Backend;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The wallet from the mine tab: balances, buying VIP, gold and tickets, the records, redeeming a code. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Read again before every test; the seeding calls and the assertions on orders, gold and VIP
     * all go through this one object.
     */
    private Backend backend;

    @Before
    public void backend() {
        backend = StandIn.server().backend();
    }

    @Test
    public void theWalletShowsTheAccountsGoldAndTickets() {
        String uid = register();
        backend.creditGold(uid, 500);
        backend.creditTickets(uid, 3);
        MyAccountActivity wallet = openWallet();
        TextView gold = wallet.findViewById(R.id.money_value);
        // Only the gold is awaited, and the ticket count is asserted right after, so both values
        // must be set by the same update or the ticket check can fail.
        waitFor(() -> "500".equals(gold.getText().toString()));
        assertEquals("3", text(wallet, R.id.ticket_value));
        // An account without VIP shows the buy-VIP prompt in the wallet's VIP row.
        assertEquals(wallet.getString(R.string.mkz_buy_vip_tip), text(wallet, R.id.vip_tip_tv));
    }

    @Test
    public void anUnpaidVipOrderLeavesTheAccountWithoutVipAndShowsTheFailure() {
        String uid = register();
        ChargeVipActivity plans = openVipPlans(openWallet());
        PayMethodActivity sheet = payForFirstPlan(plans);
        // The first plan costs 15 yuan, shown with the yuan sign and no decimals.
        assertEquals("¥15", text(sheet, R.id.price_to_pay));
        sheet.findViewById(R.id.pay_method_zfb).performClick();
        // Alipay (the stand-in) answers unpaid: the sheet shows its memo and stays open.
        waitFor(() -> ShadowToast.showedToast("支付未完成"));
        assertEquals("1", lastCall("/vip/payment/").params().get("order_num"));
        // The order exists on the backend but stays UNPAID, and neither the backend nor
        // UserManager counts the account as VIP.
        assertEquals("UNPAID", backend.orderStatus(backend.lastOrderId()));
        assertFalse(sheet.isFinishing());
        assertFalse(backend.isVip(uid));
        assertFalse(UserManager.getInstance().isVip());
        assertEquals(plans.getString(R.string.mkz_not_vip), text(plans, R.id.tv_vip_info));
    }

    @Test
    public void aVipOrderPaidInTheQqWalletMakesTheAccountVip() {
        String uid = register();
        MyAccountActivity wallet = openWallet();
        ChargeVipActivity plans = openVipPlans(wallet);
        PayMethodActivity sheet = payForFirstPlan(plans);
        // Kept so the wait below can tell when the QQ click has created a new order.
        String earlierOrder = backend.lastOrderId();
        // Turns the QQ SDK's test answer on for this flow only; the finally block turns it off so
        // later tests don't inherit it.
        OpenApiFactory.setTestAnswer(true, true);
        try {
            sheet.findViewById(R.id.pay_method_qq).performClick();
            // The QQ order is created after the click; waiting for lastOrderId to change keeps the
            // test from marking the earlier order paid.
            waitFor(() -> !Objects.equals(earlierOrder, backend.lastOrderId()));
            // The test's own call: the order is paid, and QQ returns to the app's callback screen.
            backend.markOrderPaid(backend.lastOrderId());
            // Launching the callback activity with a VIEW intent is the return from QQ; the sheet
            // is expected to close only after this.
            Robolectric.buildActivity(QqPacketCallbackActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("qwalletYOUR_QQ_APP_ID://pay"))).setup();
        } finally {
            OpenApiFactory.setTestAnswer(false, false);
        }
        waitFor(sheet::isFinishing);
        assertTrue(ShadowToast.showedToast(sheet.getString(R.string.mkz_charge_success)));
        // The VIP flag in UserManager arrives later than the sheet closing, so it is awaited
        // separately.
        waitFor(() -> UserManager.getInstance().isVip());
        assertTrue(backend.isVip(uid));
        // Both the plans and the wallet are still the instances opened earlier, so they must
        // refresh themselves without being reopened.
        assertEquals(View.VISIBLE, plans.findViewById(R.id.vip_img).getVisibility());
        assertTrue(text(plans, R.id.tv_vip_info).endsWith("到期"));
        assertEquals(plans.getString(R.string.mkz_continue_vip_fee), text(plans, R.id.btn_pay));
        // The wallet shows the VIP member's end date, and its VIP row opens the plans again to renew.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.vip_tag).getVisibility());
        assertTrue(text(wallet, R.id.vip_tip_tv).endsWith("到期"));
        // The returned screen is unused; the call only exercises the VIP row of a wallet that now
        // belongs to a VIP member.
        openVipPlans(wallet);
    }

    @Test
    public void theGoldRecordTabListsTheAccountsGoldRecords() {
        String uid = register();
        backend.creditGold(uid, 500);
        MyAccountActivity wallet = openWallet();
        // Runs pending main-looper work so the toolbar menu is in place before its item is looked
        // up.
        ShadowLooper.idleMainLooper();
        // The records open from the toolbar's message_status action view, not from a row of the
        // wallet.
        wallet.getToolbar().getMenu().findItem(R.id.message_status).getActionView().performClick();
        MyAccountRecordActivity records = start(wallet, MyAccountRecordActivity.class);
        ListView goldList = recordList(records, GoldRecordFragment.class);
        waitFor(() -> goldList.getAdapter() != null && goldList.getAdapter().getCount() > 2);
        // Row 0 is the header space under the tabs; the stand-in's one record follows.
        String row = texts(goldList.getAdapter().getView(1, null, goldList));
        // The row's joined text must hold the type, the memo and the 500 seeded above; the text
        // itself is the failure message.
        assertTrue(row, row.contains("充值") && row.contains("测试充值") && row.contains("500"));
    }

    @Test
    public void buyingGoldMakesAGoldOrderOfTheChosenAmount() {
        String uid = register();
        MyAccountActivity wallet = openWallet();
        wallet.findViewById(R.id.charge_whole_btn).performClick();
        ChargeMoneyActivity charge = start(wallet, ChargeMoneyActivity.class);
        // A new account starts at zero gold in the recharge screen's balance line.
        assertEquals("余额：0元宝", text(charge, R.id.balance_text));
        pickFirstAmount(charge);
        // pickFirstAmount has already tapped pay, so the pay sheet is the next launched activity.
        PayMethodActivity sheet = start(charge, PayMethodActivity.class);
        // Gold is not bought with gold: that option is hidden here.
        assertEquals(View.GONE, sheet.findViewById(R.id.pay_method_gold).getVisibility());
        assertEquals("¥6", text(sheet, R.id.price_to_pay));
        sheet.findViewById(R.id.pay_method_zfb).performClick();
        waitFor(() -> ShadowToast.showedToast("支付未完成"));
        // For the first amount, priced at 6 yuan, the order is sent with order_num 600.
        assertEquals("600", lastCall("/gold/payment/").params().get("order_num"));
        assertEquals("UNPAID", backend.orderStatus(backend.lastOrderId()));
        // An unpaid order credits nothing, so the balance stays 0.
        assertEquals(0, backend.gold(uid));
    }

    @Test
    public void ticketsPaidWithGoldSpendTheAccountsGold() {
        String uid = register();
        backend.creditGold(uid, 500);
        MyAccountActivity wallet = openWallet();
        TextView gold = wallet.findViewById(R.id.money_value);
        // Waiting here also gives the later check a known starting value of 500 on screen.
        waitFor(() -> "500".equals(gold.getText().toString()));
        wallet.findViewById(R.id.buy_month_ticket_whole_btn).performClick();
        BuyTicketActivity buy = start(wallet, BuyTicketActivity.class);
        pickFirstAmount(buy);
        PayMethodActivity sheet = start(buy, PayMethodActivity.class);
        // Unlike the gold purchase, the ticket sheet offers gold as a method.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.pay_method_gold).getVisibility());
        sheet.findViewById(R.id.pay_method_gold).performClick();
        waitFor(sheet::isFinishing);
        // Gold payment is sent as pay_type 401; one ticket takes 100 gold, so 500 drops to 400 and
        // tickets go from 0 to 1.
        assertEquals("401", lastCall("/ticket/payment/").params().get("pay_type"));
        assertEquals(400, backend.gold(uid));
        assertEquals(1, backend.tickets(uid));
        // The wallet below the closed sheet must refresh both values; the gold is awaited and the
        // tickets are read after it.
        waitFor(() -> "400".equals(gold.getText().toString()));
        assertEquals("1", text(wallet, R.id.ticket_value));
    }

    @Test
    public void payingWithGoldThatIsNotThereOpensTheRechargeInstead() {
        register();
        PayMethodActivity sheet = payForFirstPlan(openVipPlans(openWallet()));
        // With zero gold the sheet shows the insufficient-gold row before any click.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.gold_inequacy_and_charge).getVisibility());
        // The last VIP payment request, kept to prove the gold click sends no new one.
        Backend.Seen earlierOrder = lastCall("/vip/payment/");
        sheet.findViewById(R.id.pay_method_gold).performClick();
        // The gold click must launch the recharge screen instead of paying.
        start(sheet, ChargeMoneyActivity.class);
        ShadowLooper.idleMainLooper();
        // assertSame on the recorded call shows that no further /vip/payment/ request was made.
        assertSame(earlierOrder, lastCall("/vip/payment/"));
    }

    @Test
    public void weChatPayNeedsTheWeChatApp() {
        register();
        PayMethodActivity sheet = payForFirstPlan(openVipPlans(openWallet()));
        Backend.Seen earlierOrder = lastCall("/vip/payment/");
        sheet.findViewById(R.id.pay_method_wx).performClick();
        ShadowLooper.idleMainLooper();
        // Robolectric's package manager has no WeChat installed, so the sheet only toasts and
        // sends no order.
        assertEquals(sheet.getString(R.string.mkz_toast_wx_not_installed), ShadowToast.getTextOfLatestToast());
        assertSame(earlierOrder, lastCall("/vip/payment/"));
        assertFalse(sheet.isFinishing());
    }

    @Test
    public void onlyAPaidWeChatResultIsPassedOnToThePaySheet() {
        List<String> results = new ArrayList<>();
        // Records every action received on the pay-result broadcast, so the list shows how many
        // results were passed on.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, new IntentFilter("com.solmetec.mkz.wx.PAY_RESULT"));
        // errCode -2, a cancelled payment: the entry activity still finishes but broadcasts
        // nothing.
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(-2)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(cancelled.isFinishing());
        assertTrue(results.isEmpty());
        // errCode 0, a paid result, gives exactly one broadcast.
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(0)).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("com.solmetec.mkz.wx.PAY_RESULT"), results);
    }

    @Test
    public void aRedeemCodeTheTestAddedGrantsItsVipOnceAndASecondTryIsRefused() {
        String uid = register();
        // Built from the uid so the code differs for each registered account.
        String code = "VIP-" + uid;
        backend.addRedeemCode(code, "vip", 1);
        VipExchangeActivity redeem = Robolectric.buildActivity(VipExchangeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The code is typed with surrounding spaces; the cdkey asserted below is the bare code, so
        // the input must be trimmed before sending.
        type(redeem, R.id.exchange_code_et, " " + code + " ");
        redeem.findViewById(R.id.exchange_btn).performClick();
        waitFor(redeem::isFinishing);
        assertEquals(code, lastCall("/exchange/add/").params().get("cdkey"));
        // The success message is a custom toast view, so its text is read from R.id.text inside
        // that view.
        assertEquals("兑换成功", text(ShadowToast.getLatestToast().getView(), R.id.text));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(redeem).getResultCode());
        assertTrue(backend.isVip(uid));

        // A second screen with the same code must be refused: the error toast appears and the
        // screen stays open.
        VipExchangeActivity again = Robolectric.buildActivity(VipExchangeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        type(again, R.id.exchange_code_et, code);
        again.findViewById(R.id.exchange_btn).performClick();
        waitFor(() -> "兑换码无效或已使用".equals(text(ShadowToast.getLatestToast().getView(), R.id.text)));
        assertFalse(again.isFinishing());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The wallet, opened from the mine tab's account row. */
    private static MyAccountActivity openWallet() {
        // Each call builds and sets up a new MainActivity; the wallet is the activity launched by
        // the mine tab's account row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMineTab(main).getView().findViewById(R.id.account_layout).performClick();
        return start(main, MyAccountActivity.class);
    }

    /** The VIP plans, opened from the wallet's VIP row. */
    private static ChargeVipActivity openVipPlans(MyAccountActivity wallet) {
        wallet.findViewById(R.id.click_buy_vip).performClick();
        return start(wallet, ChargeVipActivity.class);
    }

    /** Picks the first plan (the stand-in's one month at 15 yuan) and opens the pay sheet. */
    private static PayMethodActivity payForFirstPlan(ChargeVipActivity plans) {
        GridView grid = plans.findViewById(R.id.vip_price_grid_layout);
        // The plan grid fills after the screen opens, so the first cell is clicked only once the
        // adapter has rows.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // performItemClick needs a view; one made by the adapter for position 0 serves as the
        // tapped cell, with id 0.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        plans.findViewById(R.id.btn_pay).performClick();
        return start(plans, PayMethodActivity.class);
    }

    /**
     * What WeChat sends back to the app's pay entry after a payment (errCode 0 paid, -2 cancelled):
     * the SDK's message channel with the result, plus the token key WeChat's answers carry.
     */
    private static Intent fromWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes errCode into the bundle under the SDK's keys, so the entry activity can
        // read it back.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        // send starts an activity through the application; Robolectric records that start instead
        // of launching it, and getNextStartedActivity returns its intent.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** Picks the first amount of the gold or ticket screen and taps pay. */
    private static void pickFirstAmount(ChargeMoneyActivity screen) {
        // Also called with BuyTicketActivity, which must therefore extend ChargeMoneyActivity and
        // share its amount_grid and btn_pay ids. The adapter is read without waiting, so the
        // amounts must be there as soon as the screen is set up.
        GridView amounts = screen.findViewById(R.id.amount_grid);
        amounts.performItemClick(amounts.getAdapter().getView(0, null, amounts), 0, 0);
        screen.findViewById(R.id.btn_pay).performClick();
    }

    /** The list of one record tab of the records screen. */
    private static ListView recordList(MyAccountRecordActivity records, Class<? extends Fragment> tab) {
        // Lets the record tabs attach and create their views before the search.
        ShadowLooper.idleMainLooper();
        for (Fragment host : records.getSupportFragmentManager().getFragments()) {
            // The tabs are found one level down, in the child fragment managers of the activity's
            // fragments.
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    return firstList(f.getView());
                }
            }
        }
        // Reached when no fragment of the class exists or none has a view yet.
        throw new AssertionError(tab.getSimpleName() + " is not shown");
    }

    /**
     * Depth-first search returning the first ListView in child order, or null; a view that is not
     * a ViewGroup ends the loop at once and gives null.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = firstList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
