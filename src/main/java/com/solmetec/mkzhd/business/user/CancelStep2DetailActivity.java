/*
 * Lists the assets the user would give up by cancelling: remaining VIP days, gold, tickets and
 * read cards. Each appears as a row only when its amount is above zero. The rows are built once in
 * onCreate from UserManager's fund info and bound by a RecyclerView adapter that fills each row's
 * title, icon and optional description. The next button returns result 11112, which
 * CancelStep2Activity takes as confirmation. With no fund info every amount stays zero and the
 * list is empty.
 */
package com.solmetec.mkzhd.business.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ItemClickAdapter;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.library.utils.StringUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserFundInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class CancelStep2DetailActivity extends BaseToolBarActivity {

    private RecyclerView recyclerView;

    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_account_cancel_step2_detail);
        setTitle(R.string.mkz_cancel_account);
        initViews();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller's onActivityResult receives 11112.
                setResult(11112);
                finish();
            }
        });

        ArrayList<CancelItem> listItems = onQualityChanged();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ItemClickAdapter<CancelItem>(listItems, this) {
            @Override
            protected int getLayoutId() {
                return R.layout.mkz_item_cancel_detail;
            }

            @Override
            protected void bindItem(ItemClickAdapter.ItemViewHolder holder, CancelItem item, int position) {
                holder.setText2(R.id.item_cancel_tv_title, item.getTitle());
                ((ImageView) holder.findView(R.id.item_cancel_iv)).setImageResource(item.getIconRes());
                String desc = item.getDescription();
                // The description line is shown only when the text is not empty, and hidden
                // otherwise, so recycled rows do not keep old text.
                if (StringUtils.isNotEmpty(desc)) {
                    holder.findView(R.id.item_cancel_tv_desc).setVisibility(View.VISIBLE);
                    holder.setText2(R.id.item_cancel_tv_desc, desc);
                } else {
                    holder.findView(R.id.item_cancel_tv_desc).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the rows in a fixed order: VIP days, gold, tickets, then cards.
     */
    private ArrayList<CancelItem> onQualityChanged() {
        ArrayList<CancelItem> listItems = new ArrayList<>();
        // These zero defaults mean no row is added for any amount when fund info is missing.
        int vipLeftTime = 0;
        long totalGold = 0;
        long totalTicket = 0;
        int totalReadCard = 0;
        Calendar instance = Calendar.getInstance();
        UserFundInfo userFundInfo = UserManager.getInstance().getUserFundInfo();
        if (userFundInfo != null) {
            long nowMillis = instance.getTimeInMillis();
            // The VIP end time is multiplied by 1000 so it is in milliseconds like nowMillis.
            vipLeftTime = CalendarUtils.getRemainingDays(nowMillis, userFundInfo.getVipEndTime() * 1000L);
            totalGold = userFundInfo.getGold();
            totalTicket = userFundInfo.getTicket();
            totalReadCard = userFundInfo.getReadTicketCount();
        }
        if (vipLeftTime > 0) {
            listItems.add(new CancelItem(R.drawable.mkz_ic_zhzx_hjvip, "黑金VIP" + vipLeftTime + "天"));
        }
        if (totalGold > 0) {
            listItems.add(new CancelItem(R.drawable.mkz_ic_zhzx_yb, "元宝*" + totalGold));
        }

        if (totalTicket > 0) {
            listItems.add(new CancelItem(R.drawable.mkz_ic_zhzx_yp, "月票*" + totalTicket));
        }

        // The description is built only from read cards, so it is non-empty only when
        // totalReadCard is positive. For example, 3 cards give the title "卡券*3" and the
        // description "阅读券3".
        String readCardDesc = "";
        if (totalReadCard > 0) {
            readCardDesc = readCardDesc.concat("阅读券" + totalReadCard);
        }
        if (StringUtils.isNotEmpty(readCardDesc)) {
            CancelItem cancelItem = new CancelItem(R.drawable.mkz_ic_zhzx_kq, "卡券*" + totalReadCard);
            cancelItem.setDescription(readCardDesc);
            listItems.add(cancelItem);
        }

        return listItems;
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.cancel_rv);
        nextButton = (TextView) findViewById(R.id.cancel_tv_next);
    }

    /**
     * Row model for the list. Only the card row gets a description.
     */
    private class CancelItem {
        private int iconRes;
        private String title;
        private String description;

        public CancelItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
