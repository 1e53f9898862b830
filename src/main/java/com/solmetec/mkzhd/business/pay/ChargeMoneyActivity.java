/*
 * Shows a grid of purchase amounts, the current balance, and a pay button that stays disabled
 * until a cell is picked. A pick stores its position in the adapter, which redraws the selection.
 * Paying sends a logged-out user to login and otherwise starts the intent from createPayIntent.
 * The balance is read again on every UserManager state change, after the login result and once at
 * creation. Subclasses change the unit by overriding the protected hooks, which the adapter and
 * the balance text call each time they bind.
 */
package com.solmetec.mkzhd.business.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.umeng.umzid.cache.ArrayListAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Buying gold (元宝): the user picks an amount and pays for it in PayMethodActivity as consume
 * type 0. One yuan buys 100 gold, the rate the backend charges. BuyTicketActivity reuses this
 * screen for monthly tickets by overriding the hooks below.
 */
public class ChargeMoneyActivity extends BaseToolBarActivity {

    /** Request code of the login started by the pay button. */
    private static final int REQUEST_LOGIN = 16;

    private TextView balanceText;
    private TextView payButton;
    private AmountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_charge_amount);
        setTitle(getScreenTitle());
        balanceText = (TextView) findViewById(R.id.balance_text);
        payButton = (TextView) findViewById(R.id.btn_pay);
        GridView amountGrid = (GridView) findViewById(R.id.amount_grid);
        // The values come from the overridable getAmounts, so a subclass's amounts fill the grid.
        adapter = new AmountAdapter(this, getAmounts());
        amountGrid.setAdapter(adapter);
        amountGrid.setOnItemClickListener((parent, view, position, id) -> {
            // The selection lives in the adapter so each bind can mark its cell.
            // notifyDataSetChanged redraws all cells, which clears the previous pick.
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
            payButton.setEnabled(true);
        });
        // Disabled until the first pick. pay() also returns early with no selection.
        payButton.setEnabled(false);
        payButton.setOnClickListener(v -> pay());

        // The balance follows every state change: login, logout, and the fund refresh that
        // PayMethodActivity polls for after a payment.
        UserManager.getInstance().getStateObservable()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> refreshBalance(), error -> { });
        // Also called directly, so the balance shows even before the state stream has emitted.
        refreshBalance();
    }

    private void refreshBalance() {
        UserManager userManager = UserManager.getInstance();
        // Logged out, the balance is 0 and getBalance is not called. Logged in, the hook picks
        // gold or tickets from the fund info, e.g. "余额：120元宝".
        long balance = userManager.isLoggedIn() ? getBalance(userManager.getUserFundInfo()) : 0;
        balanceText.setText("余额：" + balance + getUnitName());
    }

    /** Paying needs an account, so a logged-out user is sent to login first. */
    private void pay() {
        // -1 means no cell has been picked, and then nothing happens.
        if (adapter.selectedPosition < 0) {
            return;
        }
        if (UserManager.getInstance().isLoggedOut()) {
            // Started for a result so onActivityResult can refresh the balance when login returns.
            // The user has to tap pay again afterwards.
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        } else {
            // The selected position maps back to its amount, e.g. position 2 of the gold list is
            // 68.
            startActivity(createPayIntent(adapter.getItem(adapter.selectedPosition)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshed whatever the result code, because refreshBalance reads the login state from
        // UserManager itself.
        if (requestCode == REQUEST_LOGIN) {
            refreshBalance();
        }
    }

    protected String getScreenTitle() {
        return "充值元宝";
    }

    protected String getUnitName() {
        return "元宝";
    }

    /** The amounts offered, in the unit bought: yuan for gold. */
    protected int[] getAmounts() {
        // Each yuan buys 100 gold, as getAmountText shows, e.g. 68 is listed as 6800元宝 for ¥68.
        return new int[]{6, 30, 68, 128, 328, 648};
    }

    protected long getBalance(UserFundInfo fundInfo) {
        return fundInfo.getGold();
    }

    protected String getAmountText(int amount) {
        return amount * 100 + getUnitName();
    }

    /**
     * Both screens price one unit at one yuan. For gold the amount already is yuan;
     * BuyTicketActivity keeps this, so one ticket shows ¥1.
     */
    protected int getPriceYuan(int amount) {
        return amount;
    }

    /** Gold is consume type 0; the order asks for the amount of gold, here amount * 100. */
    protected Intent createPayIntent(int amount) {
        // For 68 yuan the call passes consume type 0, then 68, 6800 and 6800.
        return PayMethodActivity.createIntent(this, 0, amount, amount * 100, amount * 100);
    }

    private class AmountAdapter extends ArrayListAdapter<Integer> {

        /**
         * -1 means nothing is picked. Only the grid's click listener changes it.
         */
        int selectedPosition = -1;

        AmountAdapter(Context context, int[] amounts) {
            super(context, toList(amounts));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mkz_item_charge_amount, parent, false);
            }
            int amount = getItem(position);
            ((TextView) convertView.findViewById(R.id.amount_text)).setText(getAmountText(amount));
            ((TextView) convertView.findViewById(R.id.price_text)).setText("¥" + getPriceYuan(amount));
            // The selected state is set on every bind, so a recycled cell drops an old selection.
            convertView.setSelected(position == selectedPosition);
            return convertView;
        }
    }

    /**
     * Boxes the amounts in array order, so grid positions equal array indexes.
     */
    private static List<Integer> toList(int[] amounts) {
        List<Integer> list = new ArrayList<>();
        for (int amount : amounts) {
            list.add(amount);
        }
        return list;
    }
}
