/*
 * Drives a list of chapter pages for reading, in which every page becomes one row kind: a
 * paid-chapter wall, an image-load error, a chapter-load error, or a regular page that subclasses
 * build through createChapterHolder and bindChapterHolder. The row kind comes from
 * getExtraItemType, createPageHolder inflates a matching holder, and bindPage fills it. Purchases,
 * ticket use, feedback and reload requests go out through ActionListener, and two views in the
 * paid wall use a separate click listener. The rows share per-chapter auto-buy selections, the
 * header and footer flags, and the last regular page bound.
 */
package com.umeng.umzid.cache;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterPage;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.List;

/**
 * 多页试图 适配器
 */
public abstract class ChapterPageAdapter extends HeaderFooterAdapter<ChapterPage, HeaderFooterAdapter.PlaceholderViewHolder> implements View.OnClickListener {
    /**
     * Row kinds returned by getExtraItemType and switched on in createPageHolder and bindPage;
     * TYPE_FOOTER is matched only in createItemHolder.
     */
    private static final int TYPE_FEE = 1;
    private static final int TYPE_IMAGE_ERROR = 2;
    private static final int TYPE_CHAPTER_ERROR = 3;
    private static final int TYPE_FOOTER = 101;

    public boolean debugMode = false;
    private boolean feeEnabled = true;

    /**
     * Holder for both error row kinds. Its reload and feedback buttons carry the holder itself as
     * their tag, so that onClick can find the current adapter position at click time.
     */
    private static class ErrorHolder extends PlaceholderViewHolder {
        final TextView errorText;
        final View reloadButton;
        final View feedbackButton;

        public ErrorHolder(View itemView) {
            super(itemView);
            errorText = (TextView) itemView.findViewById(R.id.error_txt);
            reloadButton = itemView.findViewById(R.id.btn_reload);
            feedbackButton = itemView.findViewById(R.id.btn_feedback);
        }
    }

    /**
     * Inner class because its constructor registers the outer adapter as click listener. Every
     * bind shows one of the three audience layouts and hides the other two.
     */
    private class FeeHolder extends PlaceholderViewHolder {
        final TextView chapterTitle;
        final TextView price;
        //未登录
        final View needLoginLayout;
        final TextView needLoginBuyVip;
        final Button needLoginButton;
        final TextView loginAutoCheck;
        final Button loginTicketButton;
        //已登录 普通用户
        final View normalLayout;
        final TextView normalTicketBalance;
        final TextView normalBuyVip;
        final TextView normalBalance;
        final Button normalBuy;
        final TextView normalAutoCheck;
        final Button normalTicketButton;
        //已登录 vip用户
        final View vipLayout;
        final TextView vipTicketBalance;
        final TextView originPrice;
        final TextView vipName;
        final TextView vipBalance;
        final Button vipBuy;
        final TextView vipAutoCheck;
        final Button vipTicketButton;

        public FeeHolder(View itemView) {
            super(itemView);
            chapterTitle = (TextView) itemView.findViewById(R.id.chapter_title);
            price = (TextView) itemView.findViewById(R.id.price);
            //未登录
            needLoginLayout = itemView.findViewById(R.id.need_login_layout);
            needLoginBuyVip = (TextView) itemView.findViewById(R.id.need_login_buy_vip);
            // clickListener2 is read when the holder is built, so setClickListener must be called
            // before paid rows are created. Holders built earlier keep the listener that was set
            // at that time, or none.
            needLoginBuyVip.setOnClickListener(clickListener2);
            needLoginButton = (Button) needLoginLayout.findViewById(R.id.need_login);
            needLoginButton.setOnClickListener(clickListener2);
            loginAutoCheck = (TextView) needLoginLayout.findViewById(R.id.login_auto_check);
            loginAutoCheck.setOnClickListener(ChapterPageAdapter.this);
            loginTicketButton = (Button) needLoginLayout.findViewById(R.id.login_read_ticket_btn);
            loginTicketButton.setOnClickListener(ChapterPageAdapter.this);
            //已登录 普通用户
            normalLayout = itemView.findViewById(R.id.normal_layout);
            normalTicketBalance = (TextView) normalLayout.findViewById(R.id.normal_read_ticket_balance);
            normalBuyVip = (TextView) itemView.findViewById(R.id.normal_buy_vip);
            normalBuyVip.setOnClickListener(ChapterPageAdapter.this);
            normalBalance = (TextView) normalLayout.findViewById(R.id.normal_balance);
            normalBuy = (Button) normalLayout.findViewById(R.id.normal_buy);
            normalBuy.setOnClickListener(ChapterPageAdapter.this);
            normalAutoCheck = (TextView) normalLayout.findViewById(R.id.normal_auto_check);
            normalAutoCheck.setOnClickListener(ChapterPageAdapter.this);
            normalTicketButton = (Button) normalLayout.findViewById(R.id.normal_read_ticket_btn);
            normalTicketButton.setOnClickListener(ChapterPageAdapter.this);
            //已登录 vip用户
            vipLayout = itemView.findViewById(R.id.vip_layout);
            vipTicketBalance = (TextView) vipLayout.findViewById(R.id.read_ticket_balance);
            originPrice = (TextView) itemView.findViewById(R.id.origin_price);
            // setFlags replaces all paint flags with strike-through. It is set once here because
            // every bind reuses this holder.
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            vipName = (TextView) itemView.findViewById(R.id.vip_name);
            vipBalance = (TextView) vipLayout.findViewById(R.id.vip_balance);
            vipBuy = (Button) vipLayout.findViewById(R.id.vip_buy);
            vipBuy.setOnClickListener(ChapterPageAdapter.this);
            vipAutoCheck = (TextView) vipLayout.findViewById(R.id.vip_auto_check);
            vipAutoCheck.setOnClickListener(ChapterPageAdapter.this);
            vipTicketButton = (Button) vipLayout.findViewById(R.id.vip_read_ticket_btn);
            vipTicketButton.setOnClickListener(ChapterPageAdapter.this);
        }
    }

    /**
     * Footer holder. It wraps the footer view directly instead of inflating a layout.
     */
    protected class LoadingHolder extends PlaceholderViewHolder {

        TextView loadingText;
        View noMoreLayout;

        public LoadingHolder(View itemView) {
            super(itemView);
            this.loadingText = (TextView) itemView.findViewById(R.id.loading);
            this.noMoreLayout = itemView.findViewById(R.id.no_more_layout);
        }
    }


    /**
     * Each assignment to activity or inflater must happen before any holder is created or bound,
     * because createPageHolder and bindFeeHolder use them without a null check.
     */
    private UserManager userManager = UserManager.getInstance();

    protected ReadActivity activity;

    protected LayoutInflater inflater;

    protected boolean headerShown;
    protected boolean footerShown;
    protected boolean loadFailed;
    protected boolean readMode;
    protected boolean autoBuy;
    final private int discountIndex = " 您是VIP会员，享8折优惠".indexOf("8折");
    /**
     * 章节索引-选中状态 map
     */
    private SparseIntArray selectionStates = new SparseIntArray();

    /**
     * Holds the page most recently bound as a regular page, which follows bind order rather than
     * position.
     */
    private ChapterPage lastPage;

    private ActionListener listener;

    protected abstract PlaceholderViewHolder createChapterHolder(ViewGroup parent);

    protected abstract void bindChapterHolder(PlaceholderViewHolder holder, ChapterPage page, int position);

    @Override
    protected PlaceholderViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every non-footer holder is built through createPageHolder.
        return createPageHolder(parent, viewType);
    }

    @Override
    protected void bindItem(PlaceholderViewHolder itemHolder, ChapterPage item, final int position, final int type) {
        bindPage(itemHolder, item, position, type);
    }

    @Override
    public PlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Goes through createItemHolder so the footer view can be intercepted. createItemHolder in
        // turn calls super.onCreateViewHolder, which keeps this override from calling itself.
        return createItemHolder(parent, viewType);
    }

    @Override
    protected void bindFooter(PlaceholderViewHolder itemHolder, int position) {
        bindLoadingHolder(itemHolder, position);
    }

    public ChapterPageAdapter(List data) {
        super(data);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * 加载页面数据
     *
     * @param chapterIndex 章节索引
     * @param pages        页面列表
     * @param totalImgs    总图片数
     */
    public void loadPages(int chapterIndex, List<ChapterPage> pages, long totalImgs) {
        // Replaces the whole page list and redraws everything. The chapterIndex and totalImgs
        // arguments do not affect the result.
        data.clear();
        data.addAll(pages);
        notifyDataSetChanged();
    }

    /**
     * 移除页面数据
     */
    public void removePage(int position) {
        // The same index is used for the data list and for the adapter notification.
        data.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 刷新
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 设置头视图、尾视图
     */
    public void setHeaderAndFooter(View headView, View footView) {
        // Adds both views and then redraws every row once.
        addHeader(headView);
        addFooter(footView);
        notifyDataSetChanged();
    }

    public void showHeader() {
        // The guard makes repeated calls cheap: row 0 is redrawn only on the first switch from
        // hidden to shown.
        if (!headerShown) {
            headerShown = true;
            notifyItemChanged(0);
        }
    }

    public void setReadMode(boolean night) {
        // Row 0 is redrawn only when the mode actually changes.
        if (readMode != night) {
            readMode = night;
            notifyItemChanged(0);
        }
    }

    public void showFooter() {
        // The last adapter row is redrawn once, the first time the footer switches to shown.
        // bindLoadingHolder then shows the no-more layout.
        if (!footerShown) {
            footerShown = true;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setLoadFailed(boolean failed) {
        // Redraws the last row only when the flag changes, so bindLoadingHolder can swap between
        // the loading text and the error text.
        if (loadFailed != failed) {
            loadFailed = failed;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void clearLoadFailures() {
        // A single full refresh runs, and only if at least one page had its failure flag cleared.
        // For example, two failed pages out of ten lead to one notifyDataSetChanged, while none
        // lead to no refresh.
        boolean flag = false;
        for (ChapterPage page : data) {
            if (page.isLoadFailure()) {
                flag = true;
                page.setLoadFailure(false);
            }
        }
        if (flag) {
            notifyDataSetChanged();
        }
    }

    public PlaceholderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // The footer type becomes a LoadingHolder only when a footer view exists. Otherwise it
        // falls through to the base adapter like every other type.
        if (viewType == TYPE_FOOTER && footerView != null) {
            return new LoadingHolder(footerView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }


    /**
     * 元宝余额
     */
    private long getGold2() {
        // Reads the balance fresh on every call, so each bind and each buy click sees the current
        // value. It expects the fund info to be non-null.
        return UserManager.getInstance().getUserFundInfo().getGold();
    }

    private int getTicketCount() {
        // A missing ticket list counts as zero tickets, so the ticket button then offers to get a
        // ticket.
        return UserManager.getInstance().getReadTicketList() == null ? 0 : UserManager.getInstance().getReadTicketList().getCount();
    }


    public ChapterPage getLastPage() {
        return lastPage;
    }

    protected void bindPage(final PlaceholderViewHolder holder, ChapterPage page, final int position, int type) {
        // An error branch reaches listener without a null check, so setActionListener must be
        // called before any error row is bound.
        if (type == TYPE_FEE) {
            bindFeeHolder(holder, page, position);
        } else if (type == TYPE_IMAGE_ERROR) {
            // An image error is shown again only within 30 seconds of the failure, or while the
            // listener reports zero chapters. After that the failure flag is cleared and the row,
            // still an error view here, is redrawn as a normal chapter page, which retries the load.
            if (listener.getChapterCount() == 0 || System.currentTimeMillis() - page.getFailTime() <= 30000) {//失败后30秒内重复提示
                bindImageError(holder, page, position);
            } else {//清楚失败状态重新加载
                page.setLoadFailure(false);
                bindChapterHolder(holder, page, position);
                lastPage = page;
                // Posted instead of being called directly, because RecyclerView does not allow
                // change notifications while it is binding or laying out. By the time the runnable
                // runs, the page no longer reports a failure, so the rebind picks the normal row
                // type.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the redraw if the row was removed or recycled out of the adapter
                        // before the runnable ran.
                        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            notifyItemChanged(holder.getAdapterPosition());
                        }
                    }
                });
            }
        } else if (type == TYPE_CHAPTER_ERROR) {
            bindChapterError(holder, page, position);
            // Each bind of a chapter-error row asks for a chapter reload once more than 50 seconds
            // have passed since the failure, and only when the listener reports at least one
            // chapter. For example, a failure 60 seconds old triggers onReloadChapter, and one 40
            // seconds old only shows the error.
            if (listener.getChapterCount() != 0 && System.currentTimeMillis() - page.getFailTime() > 50000) {
                listener.onReloadChapter(page.getChapterIndex());
            }
        } else {
            bindChapterHolder(holder, page, position);
            lastPage = page;
        }
    }


    /**
     * 图片加载失败布局
     */
    private void bindImageError(PlaceholderViewHolder holder, ChapterPage page, int position) {
        // The instanceof check makes a mismatched holder a silent no-op instead of a cast failure.
        if (holder instanceof ErrorHolder) {
            ErrorHolder errorHolder = (ErrorHolder) holder;
            errorHolder.errorText.setText(R.string.mkz_image_load_error);
            // Both buttons keep this holder as their tag, and onClick reads it back to find the
            // current position.
            errorHolder.reloadButton.setTag(holder);
            errorHolder.reloadButton.setOnClickListener(this);
            errorHolder.feedbackButton.setTag(holder);
            errorHolder.feedbackButton.setOnClickListener(this);
        }
    }

    /**
     * Same wiring as bindImageError, and only the message differs. onClick tells the two cases
     * apart by the page's state rather than by the text.
     */
    private void bindChapterError(PlaceholderViewHolder holder, ChapterPage page, int position) {
        if (holder instanceof ErrorHolder) {
            ErrorHolder errorHolder = (ErrorHolder) holder;
            errorHolder.errorText.setText(R.string.mkz_chapter_load_error);
            errorHolder.reloadButton.setTag(holder);
            errorHolder.reloadButton.setOnClickListener(this);
            errorHolder.feedbackButton.setTag(holder);
            errorHolder.feedbackButton.setOnClickListener(this);
        }
    }

    private void bindFeeHolder(PlaceholderViewHolder holder, ChapterPage page, int position) {
        if (holder instanceof FeeHolder) {
            FeeHolder feeHolder = (FeeHolder) holder;
            feeHolder.chapterTitle.setText(page.getTitle());
            int vipPrice;
            if (userManager.isVip()) {
                // VIP price is 80 percent of the list price, rounded up. For example, a price of
                // 11 gives 11 × 0.8 = 8.8, which becomes 9, and a price of 15 gives 12. For
                // non-VIP users the name vipPrice simply holds the list price.
                vipPrice = (int) Math.ceil(page.getPrice() * 0.8f);
            } else {
                vipPrice = page.getPrice();
            }
            // Built as HTML so that only the number is colored. Html.fromHtml turns the font tag
            // into a colored span.
            String price = "需支付" + "<font color='#FF7830'>" + String.valueOf(vipPrice) + "</font>元宝!";
            feeHolder.price.setText(Html.fromHtml(price));
            // Checked before the VIP status, so a logged-out user always sees the login layout.
            // Each branch sets every shared view's visibility because holders are recycled between
            // users and pages.
            if (!userManager.isLoggedIn()) {//未登录
                feeHolder.needLoginLayout.setVisibility(View.VISIBLE);
                feeHolder.normalLayout.setVisibility(View.GONE);
                feeHolder.vipLayout.setVisibility(View.GONE);
                feeHolder.vipName.setVisibility(View.GONE);
                feeHolder.originPrice.setVisibility(View.GONE);
                feeHolder.normalBuyVip.setVisibility(View.GONE);
                feeHolder.needLoginBuyVip.setVisibility(View.VISIBLE);
                // A VIP-only page offers to read it free with VIP, and any other page offers a VIP
                // discount.
                if (page.isVip()) {
                    feeHolder.needLoginBuyVip.setText(R.string.mkz_read_buy_vip_for_free);
                } else {
                    feeHolder.needLoginBuyVip.setText(R.string.mkz_read_buy_vip_for_discount);
                }
                feeHolder.needLoginBuyVip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                feeHolder.needLoginBuyVip.setTag(page);
                feeHolder.needLoginButton.setTag(page);
                feeHolder.loginAutoCheck.setTag(page);
                updateSelection(feeHolder.loginAutoCheck, page);
                // Logged-out users always get the get-ticket label. onClick therefore routes this
                // button to onGetTicket.
                feeHolder.loginTicketButton.setText(R.string.mkz_get_read_ticket);
                feeHolder.loginTicketButton.setTag(page);
            } else if (userManager.isVip()) {//已登录 vip用户
                feeHolder.needLoginLayout.setVisibility(View.GONE);
                feeHolder.normalLayout.setVisibility(View.GONE);
                feeHolder.vipLayout.setVisibility(View.VISIBLE);
                feeHolder.vipName.setVisibility(View.VISIBLE);
                feeHolder.originPrice.setVisibility(View.VISIBLE);
                feeHolder.normalBuyVip.setVisibility(View.GONE);
                feeHolder.needLoginBuyVip.setVisibility(View.GONE);
                // Shows the undiscounted list price, which the constructor struck through.
                feeHolder.originPrice.setText(activity.getString(R.string.mkz_read_origin_price_format, page.getPrice()));
                feeHolder.vipName.setText("已享受VIP优惠八折购");
                feeHolder.vipBalance.setText("元宝 " + String.valueOf(getGold2()));
                feeHolder.vipTicketBalance.setText("阅读劵 " + String.valueOf(getTicketCount()));
                // The label chosen here is also the state that onClick reads to decide between
                // getting and using a ticket.
                if (getTicketCount() > 0) {
                    feeHolder.vipTicketButton.setText(R.string.mkz_use_read_ticket);
                } else {
                    feeHolder.vipTicketButton.setText(R.string.mkz_get_read_ticket);
                }
                feeHolder.vipTicketButton.setTag(page);
                feeHolder.vipBuy.setTag(page);
                // The label compares the discounted price with the balance, the same comparison
                // the VIP buy click makes. For example, price 11 costs 9, so a balance of 8 shows
                // the top-up label.
                if (vipPrice > getGold2()) {
                    feeHolder.vipBuy.setText(R.string.mkz_read_balance_less_to_charge);
                } else {
                    feeHolder.vipBuy.setText(R.string.mkz_pay_now);
                }
                feeHolder.vipAutoCheck.setTag(page);
                updateSelection(feeHolder.vipAutoCheck, page);
            } else {//已登录 普通用户
                feeHolder.needLoginLayout.setVisibility(View.GONE);
                feeHolder.normalLayout.setVisibility(View.VISIBLE);
                feeHolder.vipLayout.setVisibility(View.GONE);
                feeHolder.vipName.setVisibility(View.GONE);
                feeHolder.originPrice.setVisibility(View.GONE);
                feeHolder.normalBuyVip.setVisibility(View.VISIBLE);
                feeHolder.needLoginBuyVip.setVisibility(View.GONE);
                if (page.isVip()) {
                    feeHolder.normalBuyVip.setText(R.string.mkz_read_buy_vip_for_free);
                } else {
                    feeHolder.normalBuyVip.setText(R.string.mkz_read_buy_vip_for_discount);
                }
                feeHolder.normalBuyVip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                feeHolder.normalBalance.setText("元宝 " + String.valueOf(getGold2()));
                feeHolder.normalTicketBalance.setText("阅读劵 " + String.valueOf(getTicketCount()));
                if (getTicketCount() > 0) {
                    feeHolder.normalTicketButton.setText(R.string.mkz_use_read_ticket);
                } else {
                    feeHolder.normalTicketButton.setText(R.string.mkz_get_read_ticket);
                }
                feeHolder.normalTicketButton.setTag(page);
                feeHolder.normalBuy.setTag(page);
                if (vipPrice > getGold2()) {
                    feeHolder.normalBuy.setText(R.string.mkz_read_balance_less_to_charge);
                } else {
                    feeHolder.normalBuy.setText(R.string.mkz_pay_now);
                }
                feeHolder.normalAutoCheck.setTag(page);
                updateSelection(feeHolder.normalAutoCheck, page);
            }
        }
    }

    private void updateSelection(View view, ChapterPage page) {
        // A value of -1 marks a chapter with no stored choice. The first bind takes the current
        // autoBuy default and stores it, so a later change to autoBuy does not affect chapters
        // already shown.
        int select = selectionStates.get(page.getChapterIndex(), -1);
        if (select == -1) {
            view.setSelected(autoBuy);
            selectionStates.put(page.getChapterIndex(), autoBuy ? 1 : 0);
        } else {
            view.setSelected(select == 1);
        }
    }

    protected PlaceholderViewHolder createPageHolder(ViewGroup parent, int viewType) {
        // Picks one of two fee layouts through useFeeLayout, which subclasses may override. Both
        // error kinds share one layout and are told apart only at bind time.
        if (viewType == TYPE_FEE) {
            if (useFeeLayout()) {
                return new FeeHolder(inflater.inflate(R.layout.mkz_layout_read_fee_item, parent, false));
            } else {
                return new FeeHolder(inflater.inflate(R.layout.mkz_layout_read_fee_item_h, parent, false));
            }
        } else if (viewType == TYPE_CHAPTER_ERROR) {
            return new ErrorHolder(inflater.inflate(R.layout.mkz_layout_page_error_item, parent, false));
        } else if (viewType == TYPE_IMAGE_ERROR) {
            return new ErrorHolder(inflater.inflate(R.layout.mkz_layout_page_error_item, parent, false));
        }
        return createChapterHolder(parent);
    }

    @Override
    public int getExtraItemType(int position) {
        // The order of these checks matters. A page without an id is always a paid wall, even if
        // it is also flagged as failed. A failed page counts as an image error before the dummy id
        // is checked.
        ChapterPage page = (ChapterPage) getItem(position);
        if (page.getPageId() == null) {
            return TYPE_FEE;
        }
        if (page.isLoadFailure()) {
            return TYPE_IMAGE_ERROR;
        }
        if (TextUtils.equals(page.getPageId(), "dummy")) {
            return TYPE_CHAPTER_ERROR;
        }
        return super.getExtraItemType(position);
    }

    protected void bindLoadingHolder(PlaceholderViewHolder holder, int position) {
        if (holder instanceof LoadingHolder) {
            LoadingHolder footerHolder = (LoadingHolder) holder;
            // Once the footer is shown, the no-more layout wins and the loading text is left as it
            // was.
            if (footerShown) {
                footerHolder.noMoreLayout.setVisibility(View.VISIBLE);
            } else {
                footerHolder.noMoreLayout.setVisibility(View.GONE);
                if (loadFailed) {
                    footerHolder.loadingText.setText(R.string.mkz_loading_error);
                } else {
                    footerHolder.loadingText.setText(R.string.mkz_loading);
                }
            }
        }
    }

    protected boolean useFeeLayout() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Toggles the box and records the choice per chapter. Other visible fee rows of the same
        // chapter keep their old look until they are rebound.
        if (v.getId() == R.id.login_auto_check || v.getId() == R.id.normal_auto_check || v.getId() == R.id.vip_auto_check) {
            if (v.getTag() instanceof ChapterPage) {
                v.setSelected(!v.isSelected());
                selectionStates.put(((ChapterPage) v.getTag()).getChapterIndex(), v.isSelected() ? 1 : 0);
            }
        } else if (v.getId() == R.id.normal_buy_vip) {
            if (listener != null) {
                listener.onBuyVipClick();
            }
        } else if (v.getId() == R.id.normal_buy) {
            if (!(v.getTag() instanceof ChapterPage)) return;
            if (listener != null) {
                ChapterPage page = (ChapterPage) v.getTag();
                long balance = getGold2();
                // Non-VIP users pay the list price. Too little balance goes to
                // onInsufficientBalance instead of a purchase.
                if (page.getPrice() > balance) {
                    listener.onInsufficientBalance();
                } else {
                    // A missing key reads as 0 in SparseIntArray, so an unknown chapter buys
                    // without auto-buy. The position passed on is the page's index in the data
                    // list, and it is -1 if the page is no longer there.
                    boolean selected = selectionStates.get(page.getChapterIndex()) == 1;
                    listener.onBuyChapter(selected, data.indexOf(page), page, page.getPrice());
                }
            }
        } else if (v.getId() == R.id.vip_buy) {
            if (!(v.getTag() instanceof ChapterPage)) return;
            if (listener != null) {
                ChapterPage page = (ChapterPage) v.getTag();
                // Recomputes the same rounded-up 80 percent price as bindFeeHolder, so the shown
                // price and the charged price match. For example, price 11 charges 9.
                int price = (int) Math.ceil(page.getPrice() * 0.8f);
                long balance = getGold2();
                if (price > balance) {
                    listener.onInsufficientBalance();
                } else {
                    boolean selected = selectionStates.get(page.getChapterIndex()) == 1;
                    listener.onBuyChapter(selected, data.indexOf(page), page, price);
                }
            }
        } else if (v.getId() == R.id.btn_feedback) {//图片加载失败 反馈
            if (v.getTag() instanceof PlaceholderViewHolder && listener != null) {
                // The position is read at click time from the holder stored in the tag, so rows
                // that moved since binding still resolve to their current page.
                final int pos = ((PlaceholderViewHolder) v.getTag()).getAdapterPosition();
                ChapterPage page = (ChapterPage) getItem(pos);
                if (page.isLoadFailure()) {
                    listener.onPageFeedback(page);
                } else if (TextUtils.equals(page.getPageId(), "dummy")) {
                    listener.onChapterErrorClick(page.getChapterIndex());
                }
            }
        } else if (v.getId() == R.id.btn_reload) {//重新加载
            if (v.getTag() instanceof PlaceholderViewHolder && listener != null) {
                final PlaceholderViewHolder holder = (PlaceholderViewHolder) v.getTag();
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() <= getData().size()) {
                    ChapterPage page = (ChapterPage) getItem(holder.getAdapterPosition());
                    // For an image failure, this clears the flag and redraws the row as a normal
                    // page, then clears failed neighbors from the same chapter. A dummy page
                    // instead asks the listener to reload its whole chapter.
                    if (page.isLoadFailure()) {
                        page.setLoadFailure(false);
                        notifyItemChanged(holder.getAdapterPosition());
                        clearFailuresAround(page, holder.getAdapterPosition());
                    } else if (TextUtils.equals(page.getPageId(), "dummy")) {
                        listener.onReloadChapter(page.getChapterIndex());
                    }
                }
            }
        } else if (v.getId() == R.id.normal_read_ticket_btn || v.getId() == R.id.vip_read_ticket_btn || v.getId() == R.id.login_read_ticket_btn) {
            Button mButton = (Button) v;
            if (!(v.getTag() instanceof ChapterPage)) return;
            if (listener != null) {
                ChapterPage page = (ChapterPage) v.getTag();
                // The button text decides the action. The get-ticket label requests a ticket, and
                // any other label uses one on this page, passing its index in the data list.
                if (activity.getString(R.string.mkz_get_read_ticket).equals(mButton.getText()))
                    listener.onGetTicket(page);
                else
                    listener.onUseTicket(page, data.indexOf(page));
            }
        }
    }

    private void clearFailuresAround(ChapterPage page, int position) {
        // Walks backward from the row before the reloaded one, clearing failure flags and
        // redrawing each cleared row. It stops at the first row outside the data list or with a
        // smaller chapter index. For example, if rows 4 to 7 belong to chapter 3 and row 3 to
        // chapter 2, a reload at row 5 clears rows 4, 6 and 7 and stops at rows 3 and 8.
        for (int i = position - 1; i >= 0; --i) {
            if (getDataPosition(i) < 0) break;
            ChapterPage iPage = (ChapterPage) getItem(i);
            if (iPage.getChapterIndex() < page.getChapterIndex()) break;
            if (iPage.isLoadFailure()) {
                iPage.setLoadFailure(false);
                notifyItemChanged(i);
            }
        }
        // Walks forward the same way and stops when the data list ends or a larger chapter index
        // appears.
        for (int i = position + 1; getDataPosition(i) < data.size(); ++i) {
            ChapterPage iPage = (ChapterPage) getItem(i);
            if (iPage.getChapterIndex() > page.getChapterIndex()) break;
            if (iPage.isLoadFailure()) {
                iPage.setLoadFailure(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Listener for the logged-out buy-VIP text and login button. The other paid-wall views go to
     * this adapter's onClick.
     */
    private View.OnClickListener clickListener2;

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener2 = listener;
    }

    /**
     * Callbacks for the host. getChapterCount acts as a gate: while it returns zero, image errors
     * keep showing and chapter-error rows never trigger an automatic reload. onBuyChapter receives
     * the auto-buy choice, the data-list index and the amount actually charged.
     */
    public interface ActionListener {

        void onBuyChapter(boolean autoBuy, int position, ChapterPage page, int cost);

        void onChapterErrorClick(int chapterIndex);

        void onReloadChapter(int chapterIndex);

        void onPageFeedback(ChapterPage page);

        int getChapterCount();

        void onBuyVipClick();

        void onInsufficientBalance();

        void onUseTicket(ChapterPage page, int position);

        void onGetTicket(ChapterPage page);
    }


}
