/*
 * Hosts the VIP exchange-code screen: sets the layout, back icon and title, then places a new
 * VipExchangeFragment into R.id.content under fragmentTag.
 */
package com.solmetec.mkzhd.business.user.vipexchange;

import android.os.Bundle;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

/**
 * 类描述：VIP兑换码activity
 */
public class VipExchangeActivity extends BaseToolBarActivity {

    private final String fragmentTag = "fragment_vip_exchange";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_vip_exchange);
        setNavigationIconRes(R.drawable.mkz_ic_nav_back_red1);
        setTitle(R.string.mkz_exchange_vip);
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved.
        if (getIntent() != null){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, VipExchangeFragment.newInstance(), fragmentTag)
                    .commitAllowingStateLoss();
        }
    }
}
