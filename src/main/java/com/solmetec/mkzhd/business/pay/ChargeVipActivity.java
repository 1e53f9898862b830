/*
 * Shows a VIP purchase screen: the user's avatar, name and VIP status, plus a grid of price plans
 * fetched from the API. The user picks a plan and then either logs in or goes on to payment.
 * onCreate binds the views, then starts observeLoginState and loadVipPrices. Later login-state
 * events and activity results call refreshUserInfo and refreshPayButton to redraw the screen. The
 * shared field vipPriceAdapter stays null until the plan list arrives, and it holds the selection
 * that refreshPayButton reads, so the pay button remains unclickable until plans load and one is
 * selected.
 */
package com.solmetec.mkzhd.business.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.ScreenUtils;
import com.solmetec.library.utils.StringUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.umeng.umzid.cache.StatisticsTracker;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserFundInfo;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.bean.VIPBean;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.Date;
import java.util.List;

/**
 * Handles clicks on the avatar and the name itself; the back arrow and the pay button get their
 * own anonymous listeners.
 */
public class ChargeVipActivity extends BaseRxActivity implements OnClickListener {
    private ImageView userImg;
    private TextView userNameTv;
    private TextView vipInfoTv;

    private GridView priceGrid;
    /**
     * Null until the first plan list arrives in loadVipPrices; refreshPayButton treats null as
     * nothing selected.
     */
    private VipPriceAdapter vipPriceAdapter;

    private TextView payBtn;
    private View payAmountLayout;
    private View moneyHintLayout;

    private FrameLayout topTitleLayout;
    private ImageView backIv;
    private TextView titleTv;
    private ImageView vipImg;

    @Override
    protected void onCreate(Bundle arg0) {
        applyWindowStyle();
        super.onCreate(arg0);
        // The status bar height is added both to the title bar's height and as its top padding, so
        // the bar grows into the status bar area while its contents stay below it.
        int statusBarHeight = ScreenUtils.getStatusBarHeight((Context) this);
        setContentView(R.layout.mkz_activity_charge_vip);
        topTitleLayout = (FrameLayout) findViewById(R.id.top_title);
        topTitleLayout.getLayoutParams().height += statusBarHeight;
        topTitleLayout.setPadding(0, statusBarHeight, 0, 0);

        titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(R.string.mkz_mkz_vip);

        backIv = (ImageView) findViewById(R.id.back_iv);
        backIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        userImg = (ImageView) findViewById(R.id.user_img);
        vipImg = (ImageView) findViewById(R.id.vip_img);
        userNameTv = (TextView) findViewById(R.id.tv_name);
        vipInfoTv = (TextView) findViewById(R.id.tv_vip_info);
        userImg.setOnClickListener(this);
        userNameTv.setOnClickListener(this);

        priceGrid = (GridView) findViewById(R.id.vip_price_grid_layout);
        // Four plan cells per row.
        priceGrid.setNumColumns(4);
        payAmountLayout = findViewById(R.id.pay_amount_layout);
        payAmountLayout.setVisibility(View.INVISIBLE);
        payAmountLayout.setVisibility(View.GONE);

        moneyHintLayout = findViewById(R.id.money_hint_layout);
        moneyHintLayout.setVisibility(View.GONE);

        payBtn = (TextView) findViewById(R.id.btn_pay);
        // The pay button starts disabled; refreshPayButton enables it once a plan is selected.
        payBtn.setClickable(false);

        // The user header is drawn before the plan request starts, and the plan request reads the
        // login state once when it is built.
        observeLoginState();
        loadVipPrices();
        StatisticsTracker.onEvent(this, "chargeVIP");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void observeLoginState() {
        // The header is drawn once right away, because the subscription below only reacts to later
        // state events.
        refreshUserInfo();
        // 监听登录/登出动作
        UserManager.getInstance()
                .getStateObservable()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        // Only state value 5 redraws the header and the button; every other value
                        // is ignored, and stream errors are swallowed.
                        if (state.intValue() == 5) {
                            refreshUserInfo();
                            refreshPayButton();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // ignore
                    }
                });
    }

    private void refreshUserInfo() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            UserFundInfo fundInfo = userManager.getUserFundInfo();
            UserInfo info = userManager.getUserInfo();
            userNameTv.setText(info.getUsername());
            // Clears any pending avatar request on this view first, so an older load cannot finish
            // later and replace the new avatar.
            Glide.with(this).clear(userImg);
            PageImageLoader.load(
                    this,
                    PageImageLoader.appendSuffixForUrl(
                            info.getAvatar(),
                            "!avatar-100"),
                    userImg,
                    0,
                    R.drawable.mkz_default_login_mine_avatar);
            if (fundInfo.isVip()) {
                long seconds = fundInfo.getVipEndTime();
                // getVipEndTime is treated as seconds since the epoch, so it is multiplied by 1000
                // because Date takes milliseconds.
                Date date = new Date(seconds * 1000);
                String dateStr = CalendarUtils.getDateFormat("yyyy-MM-dd").format(date);
                vipInfoTv.setText(getString(R.string.mkz_charge_vip_expire_date, dateStr));
                vipImg.setVisibility(View.VISIBLE);
                payBtn.setText(R.string.mkz_continue_vip_fee);
            } else {
                vipImg.setVisibility(View.INVISIBLE);
                vipInfoTv.setText(R.string.mkz_not_vip);
                payBtn.setText(R.string.mkz_open_vip);
            }
        } else {
            // The logged-out branch resets the header but leaves the pay button text as it was.
            userImg.setImageResource(R.drawable.mkz_default_login_mine_avatar);
            userNameTv.setText("游客");
            vipInfoTv.setText("您暂未开通VIP");
            vipImg.setVisibility(View.INVISIBLE);
        }
    }

    private void loadVipPrices() {
        // Plan list type: "2" only when the user is logged in and is_first_vip is exactly "0".
        // Being logged out, an empty flag or any other value keeps "1".
        String userType = "1";
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedOut()) {
            userType = "1";
        } else if (TextUtils.isEmpty(userManager.getUserInfo().getIs_first_vip())) {
            userType = "1";
        } else if (userManager.getUserInfo().getIs_first_vip().equals("0")) {
            //是老用户
            userType = "2";
        }
        ApiManager.getInstance(this).getVipList(userType)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<VIPBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(final List<VIPBean> vipBeens) {
                        // The last plan starts out selected, so with four plans the index is 3. An
                        // empty list gives -1, which getSelectedItem reads as no selection, and
                        // the button stays disabled.
                        final VipPriceAdapter adapter = new VipPriceAdapter(ChargeVipActivity.this, vipBeens, vipBeens.size() - 1);
                        // A new adapter and click listener are installed on each emission, so the
                        // selection always belongs to the latest list.
                        priceGrid.setAdapter(adapter);
                        priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                adapter.setSelectedPosition(position);
                                refreshPayButton();
                            }
                        });
                        // The field is assigned before refreshPayButton runs, so that call sees
                        // the new selection.
                        vipPriceAdapter = adapter;
                        refreshPayButton();
                    }
                });
    }

    private void refreshPayButton() {
        final UserManager userManager = UserManager.getInstance();
        // Button text is only updated while logged in; the logged-out text comes from the layout
        // or from an earlier refresh.
        if (userManager.isLoggedIn()) {
            // 刷新按钮
            if (userManager.getUserFundInfo().isVip()) {
                // 是vip 显示续费
                payBtn.setText(R.string.mkz_continue_vip_fee);
            } else {
                payBtn.setText(R.string.mkz_open_vip);
            }
        }
        // 刷新按钮
        final VIPBean selected = vipPriceAdapter == null ? null : vipPriceAdapter.getSelectedItem();
        if (selected == null) {
            // 未选中
            payBtn.setClickable(false);
            payBtn.setBackgroundResource(R.drawable.mkz_bg_btn_pay_disable);
        } else {
            payBtn.setClickable(true);
            payBtn.setBackgroundResource(R.drawable.mkz_bg_btn_pay_able);
            // The listener captures the plan selected at the time of this refresh, so every
            // refresh replaces it. Login is checked again at click time, so a logged-out user is
            // sent to login first.
            payBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userManager.isLoggedOut()) {
                        goToLogin();
                    } else {
                        goToPay(selected);
                    }
                }
            });
        }
    }

    private void goToPay(VIPBean selected) {
        // The first amount is price / 100, the same scaling the grid uses for display, and the raw
        // price is passed alongside it.
        startActivity(PayMethodActivity.createIntent(this, 2, selected.getPrice() / 100, selected.getNumber(), selected
                .getPrice()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 48:
                    refreshPayButton();
                    break;
                // 16 is the request code goToLogin uses, so a successful login redraws both the
                // header and the button. Code 48 refreshes only the button.
                case 16:
                    refreshUserInfo();
                    refreshPayButton();
                    break;
            }
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 16);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_name:
            case R.id.user_img:
                // 如果没有登陆, 跳转到登录界面
                if (UserManager.getInstance().isLoggedOut()) {
                    goToLogin();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Caches each cell's views on the convertView tag, so recycled grid cells skip findViewById.
     */
    private static class ViewHolder {
        View rootView;
        LinearLayout selectStatusLayout;
        // icon推荐
        TextView recommendTv;
        TextView titleTv;
        // 优惠活动
        ImageView saleTypeIv;
        TextView saleRemarkTv;
        // 原价
        TextView originalPriceTv;
        // 实际价格
        TextView priceTv;
    }

    private class VipPriceAdapter extends ArrayListAdapter<VIPBean> {
        /**
         * -1 means no plan is selected; any other value is an index into the items list.
         */
        private int selectedPosition;

        public VipPriceAdapter(Context context, List<VIPBean> items, int selectedIndex) {
            super(context, items);
            this.selectedPosition = selectedIndex;
        }

        public VIPBean getSelectedItem() {
            // Returns null for -1. Any other value is passed straight to getItem, so it must be a
            // valid index.
            return selectedPosition == -1 ? null : (VIPBean) getItem(selectedPosition);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // Redraws every cell so the selected background moves to the new position.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh cell is inflated and its holder stored in the tag. A recycled cell reuses
            // the holder but must still have every field reset below, because it may have shown
            // another plan.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mkz_vip_price_item, parent, false);
                holder = new ViewHolder();
                holder.rootView = convertView;
                holder.selectStatusLayout = (LinearLayout) convertView.findViewById(R.id.ll_select_status);
                holder.recommendTv = (TextView) convertView.findViewById(R.id.recommend_tv);
                holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.priceTv = (TextView) convertView.findViewById(R.id.tv_price);
                holder.originalPriceTv = (TextView) convertView.findViewById(R.id.original_price_tv);
                holder.saleTypeIv = (ImageView) convertView.findViewById(R.id.sale_type_iv);
                holder.saleRemarkTv = (TextView) convertView.findViewById(R.id.sale_remark_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置数据
            VIPBean vipBean = (VIPBean) getItem(position);
            // 推荐
            if (vipBean.getIs_recom().equals("0")) {
                holder.recommendTv.setVisibility(View.GONE);
            } else {
                if (StringUtils.isNotEmpty(vipBean.getRecom_remark())) {
                    holder.recommendTv.setVisibility(View.VISIBLE);
                    holder.recommendTv.setText(vipBean.getRecom_remark());
                } else {
                    holder.recommendTv.setVisibility(View.GONE);
                }
            }
            holder.titleTv.setText(vipBean.getTitle());
            // The original price is divided by 100 and prefixed with the money symbol; the current
            // price below uses the same scaling but no symbol.
            holder.originalPriceTv.setText(getString(R.string.mkz_money_symbol) + vipBean.getOriginal_price() / 100);
            //为原价格加上删除线，
            holder.originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.priceTv.setText(vipBean.getPrice() / 100 + "");
            //赠送或减免
            if (vipBean.getSales_type() == 1) {
                holder.saleTypeIv.setImageDrawable(ContextCompat.getDrawable(ChargeVipActivity.this, R.drawable.mkz_icon_vip_zeng));
            } else {
                holder.saleTypeIv.setImageDrawable(ContextCompat.getDrawable(ChargeVipActivity.this, R.drawable.mkz_icon_vip_jian));
            }
            holder.saleRemarkTv.setText(vipBean.getSales_remark());
            if (selectedPosition == -1) {
                // 全未选中
                holder.selectStatusLayout.setBackgroundResource(R.drawable.mkz_bg_charge_vip_item_unselect);
            } else {
                // 有选中
                holder.selectStatusLayout.setBackgroundResource(R.drawable.mkz_bg_charge_vip_item_selected);
                // Only the cell at selectedPosition keeps the selected background; all other cells
                // are set to unselected.
                if (position == selectedPosition) {
                    holder.selectStatusLayout.setBackgroundResource(R.drawable.mkz_bg_charge_vip_item_selected);
                } else {
                    holder.selectStatusLayout.setBackgroundResource(R.drawable.mkz_bg_charge_vip_item_unselect);
                }
            }
            return convertView;
        }
    }

}
