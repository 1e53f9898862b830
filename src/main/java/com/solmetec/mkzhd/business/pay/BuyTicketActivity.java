/*
 * Reuses the gold purchase screen for monthly tickets by overriding its hooks: title and unit
 * text, the ticket counts offered, the ticket balance taken from the fund info, the row labels and
 * the pay intent. The parent's grid, selection, balance refresh and login flow run unchanged.
 */
package com.solmetec.mkzhd.business.pay;

import android.content.Intent;

import com.solmetec.mkzhd.bean.UserFundInfo;

/**
 * Buying monthly tickets (月票) for voting: the gold screen with tickets as the unit. A ticket
 * costs 100 gold, that is one yuan, and is paid in PayMethodActivity as consume type 1, where
 * paying with gold is offered too.
 */
public class BuyTicketActivity extends ChargeMoneyActivity {

    @Override
    protected String getScreenTitle() {
        return "购买月票";
    }

    @Override
    protected String getUnitName() {
        return "张月票";
    }

    /** The amounts offered, in tickets. */
    @Override
    protected int[] getAmounts() {
        return new int[]{1, 5, 10, 20, 50, 100};
    }

    @Override
    protected long getBalance(UserFundInfo fundInfo) {
        return fundInfo.getTicket();
    }

    @Override
    protected String getAmountText(int amount) {
        // Unlike the gold screen, the label is the count itself, e.g. 5 shows as "5张月票". The
        // inherited price text gives ¥5.
        return amount + getUnitName();
    }

    /** The ticket order sends the count as its goods id; the gold price is 100 per ticket. */
    @Override
    protected Intent createPayIntent(int amount) {
        return PayMethodActivity.createIntent(this, 1, amount, amount, amount * 100);
    }
}
