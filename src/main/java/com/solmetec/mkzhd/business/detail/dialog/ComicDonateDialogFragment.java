/*
 * Lets the user spend gold on a gift for a comic. onCreate reads the comic and an analytics source
 * name from the arguments. onViewCreated wires the buttons, shows the user's gold and loads the
 * gift list, falling back to a built-in list of eight gifts when the request fails or returns
 * nothing. GiftAdapter holds the selected position, and each change of selection re-checks whether
 * the user's gold covers that gift's price to enable the donate button. donate sends the selected
 * gift, logs analytics and a payment report, and on a successful result refreshes the user's funds
 * and passes the price to the listener found in onAttach.
 */
package com.solmetec.mkzhd.business.detail.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BaseDialogFragment;
import com.solmetec.mkzhd.bean.MkzGift;
import com.solmetec.mkzhd.bean.MkzGiftCountListResult;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.fanslist.ComicFansListActivity;
import com.solmetec.mkzhd.business.pay.ChargeMoneyActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @category 漫画详情礼物赞赏弹窗
 */
public class ComicDonateDialogFragment extends BaseDialogFragment implements View.OnClickListener{
    private RecyclerView recyclerView;
    private TextView goldText;
    private TextView donateButton;
    private TextView fansButton;

    /**
     * Read from the "comic" argument in onCreate; it supplies the id and names for the donate
     * request, the analytics and the fans list.
     */
    private ComicBean comic;

    /**
     * Null until a gift list has been shown, and donate returns early while it is null.
     */
    private GiftAdapter adapter;
    private OnDonateListener listener;
    /**
     * Used as the analytics event name in donate, for example "detailReward" when opened from the
     * detail menu.
     */
    private String source;

    private void updateGoldText() {
        // Reads the cached fund info, so the text shows the gold known when the view was created;
        // it is not updated here after a donation.
        long gold = UserManager.getInstance().getUserFundInfo().getGold();
        String text = getString(R.string.user_current_gold, gold);
        goldText.setText(text);
    }

    private void openCharge(){
        Activity activity = getActivity();
        activity.startActivity(new Intent(activity, ChargeMoneyActivity.class));
        dismissAllowingStateLoss();
    }

    private void donate() {
        if(adapter == null){
            return;
        }
        // The selected gift is sent once, with quantity one at its listed price; with a fresh list
        // it is the first gift, at position 0.
        final MkzGift gift = adapter.getSelectedGift();
        UserManager userManager = UserManager.getInstance();
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(getContext(), getString(R.string.toast_donate_ing), true, null);
        final Activity activity = getActivity();
        final Context appContext = activity.getApplicationContext();
        // This call has no bindToLifecycle, unlike loadGifts, so its callbacks can run after the
        // dialog closes. The activity and application context are therefore taken up front.
        ApiClient.getInstance(getContext())
                .donateGift(
                        userManager.getUid(),
                        userManager.getSign(),
                        comic.getComicId(),
                        gift.getId(),
                        1,
                        gift.getPrice())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        // The request is not bound to the lifecycle, so the dismissals are guarded
                        // by isAdded, while the toast, task check and fund refresh still run
                        // through the captured activity and context.
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                            loadingDialog.dismiss();
                        }
                        // The server can answer with a failure result instead of an error; that
                        // case shows the server's own message and does not notify the listener.
                        if (baseResult.isSuccess()) {
                            // Casts the captured activity to BaseRxActivity, so this dialog must
                            // be hosted by such an activity for a successful donation.
                            UserDailyTasks.checkTaskStatus((BaseRxActivity) activity, UserDailyTasks.TaskType.REWARDAUTHOR);
                            DialogUtils.showToast(appContext, "打赏" + gift.getTitle() + "成功", false);
                            // Refreshes the cached funds so later reads of the user's gold see the
                            // spent amount.
                            UserManager.getInstance().refreshFundInfo(appContext);
                            if (listener != null) {
                                listener.onDonated(gift.getPrice());
                            }
                        } else {
                            DialogUtils.showToast(appContext, baseResult.getMessage(), false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                            loadingDialog.dismiss();
                        }
                        DialogUtils.showToast(appContext, R.string.toast_donate_failed, false);
                    }
                });
        // The analytics event and payment report are sent right after the request starts, before
        // its result is known, so they are recorded whatever the outcome.
        Map<String,String> params = new HashMap<>();
        params.put("comicTitle",comic.getComicName());
        params.put("authorTitle",comic.getAuthorName());
        params.put("themeTitle",CommonUtils.getLabelText(comic.getLabel()));
        params.put("rewardAmount",String.valueOf(gift.getPrice()));
        MobclickAgent.onEvent(getActivity(),source,params);
        MmtjData data = MmtjData.build().setCid(comic.getComicId()).setGiftID(gift.getId()).setUid(UserManager.getInstance().getUid());
        MmtjManager.getInstance().reportPayment(data);
    }

    /**
     * Builds the fallback gifts from a flat table of eight records with seven strings each, in the
     * order id, title, price, cover, thumb, intro and remark, so record i starts at index i*7; for
     * example, the third gift's price is values[16].
     */
    private static List<MkzGift> buildMockGifts() {
        String[] values = new String[]{
                "9", "爱心猫粮", "1", "http://images.example/image/20171201/5a210a1e2f1cc-100x100.jpg", "http://images.example/image/20180806/5b67bcd590cb1-100x100.png", "", "",
                "10", "南瓜喵", "10", "http://images.example/image/20171204/5a24c3b13ae09-100x100.jpg", "http://images.example/image/20180806/5b67bcc231388-100x100.png", "", "",
                "11", "喵喵玩具", "50", "http://images.example/image/20171204/5a24c42c6f170-100x100.jpg", "http://images.example/image/20180806/5b67bc8942639-100x100.png", "", "",
                "12", "喵喵毛线", "88", "http://images.example/image/20171204/5a24c46b9d267-100x100.jpg", "http://images.example/image/20180806/5b67bc76beb4f-100x100.png", "", "",
                "13", "喵喵项圈", "100", "http://images.example/image/20171204/5a24c4ab8eb59-100x100.jpg", "http://images.example/image/20180806/5b67bc6535896-100x100.png", "", "",
                "14", "喵喵手纸", "200", "http://images.example/image/20171204/5a24c4cd354c2-100x100.jpg", "http://images.example/image/20180806/5b67bc54584ce-100x100.png", "", "",
                "15", "喵喵跑车", "520", "http://images.example/image/20171204/5a24c50323919-100x100.jpg", "http://images.example/image/20180806/5b67bc3a6bf6e-100x100.png", "", "",
                "16", "喵喵别墅", "1314", "http://images.example/image/20171204/5a24c52db5823-100x100.jpg", "http://images.example/image/20180806/5b67bc19a06a4-100x100.png", "", ""};
        List<MkzGift> gifts = new ArrayList<>(8);
        // The loop count must match the number of records: extra records would be ignored, and
        // fewer would throw an index error.
        for (int i = 0; i < 8; i++) {
            MkzGift gift = new MkzGift();
            gift.setId(values[i * 7]);
            gift.setTitle(values[i * 7 + 1]);
            gift.setPrice(values[i * 7 + 2]);
            gift.setCover(values[i * 7 + 3]);
            gift.setThumb(values[i * 7 + 4]);
            gift.setIntro(values[i * 7 + 5]);
            gift.setRemark(values[i * 7 + 6]);
            gifts.add(gift);
        }
        return gifts;
    }

    private void loadGifts() {
        // Requests page 1 with 10 items of the gift-list type, bound to the lifecycle so neither
        // callback runs after the fragment's lifecycle ends.
        ApiClient
                .getInstance(getContext())
                .getGiftList(ApiConstants.GIFT_LIST_TYPE,1,10)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MkzGiftCountListResult>() {
                    @Override
                    public void call(MkzGiftCountListResult result) {
                        // A null result or an empty list falls back to the built-in gifts, the
                        // same as a failed request, so the grid is never left empty.
                        if(result == null || !ListUtils.isNotEmpty(result.getList())){
                            showGifts(buildMockGifts());
                        }else {
                            showGifts(result.getList());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showGifts(buildMockGifts());
                    }
                });
    }

    /**
     * Must run after the button's click listener is set, because setting a listener makes a view
     * clickable again; onViewCreated sets it before loadGifts can reach here.
     */
    private void updateDonateButton(){
        int price = adapter.getSelectedGift().getPrice();
        long gold = UserManager.getInstance().getUserFundInfo().getGold();
        // Gold is a long and the price an int, so the price is widened for the compare: 50 gold
        // against a price of 88 dims the button to half alpha and makes it unclickable.
        if(gold < price){
            donateButton.setClickable(false);
            donateButton.setAlpha(0.5f);
        }else {
            donateButton.setClickable(true);
            donateButton.setAlpha(1f);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The lookup order is parent fragment, then target fragment, then activity, and the first
        // one that implements OnDonateListener is used; if none does, the listener stays null.
        if (getParentFragment() != null && getParentFragment() instanceof OnDonateListener) {
            listener = (OnDonateListener) getParentFragment();
        } else if (getTargetFragment() != null && getTargetFragment() instanceof OnDonateListener) {
            listener = (OnDonateListener) getTargetFragment();
        } else if (getActivity() instanceof OnDonateListener) {
            listener = (OnDonateListener) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_up:
                openCharge();
                break;
            case R.id.tv_donate_btn:
                donate();
                break;
            case R.id.tv_fans_list:
                startActivity(ComicFansListActivity.newIntent(getActivity(),comic.getComicId(),comic.getComicName(),1));
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The arguments must be non-null here, so the dialog must be created through newInstance.
        source = arguments.getString("source");
        comic = (ComicBean) arguments.getSerializable("comic");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_comic_donate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fansButton = (TextView) view.findViewById(R.id.tv_fans_list);
        fansButton.setOnClickListener(this);
        view.findViewById(R.id.iv_top_up).setOnClickListener(this);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_regard);
        goldText = (TextView) view.findViewById(R.id.tv_gold);
        donateButton = (TextView) view.findViewById(R.id.tv_donate_btn);
        donateButton.setOnClickListener(this);
        // The gold text is shown before the gifts load; the donate button's state is set only once
        // showGifts has run.
        updateGoldText();
        loadGifts();
    }

    public static ComicDonateDialogFragment newInstance(ComicBean comic,String source) {
        ComicDonateDialogFragment fragment = new ComicDonateDialogFragment();
        Bundle args = new Bundle();
        args.putInt("gravity", Gravity.BOTTOM);
        args.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        args.putString("source",source);
        args.putSerializable("comic", comic);
        fragment.setArguments(args);
        return fragment;
    }

    private void showGifts(List<MkzGift> gifts){
        // Null or empty lists are ignored, which leaves any adapter that is already in place
        // unchanged.
        if(gifts == null || gifts.isEmpty()){
            return;
        }
        Context context = getContext();
        // Each new list starts with the first gift selected; the adapter field is set before
        // updateDonateButton, which reads the selection through it.
        GiftAdapter giftAdapter = new GiftAdapter(context, gifts,0);
        recyclerView.setAdapter(giftAdapter);
        this.adapter = giftAdapter;
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        updateDonateButton();
    }

    private static class GiftViewHolder extends RecyclerView.ViewHolder{

        ImageView coverView;
        ImageView thumbView;
        TextView titleView;
        TextView priceView;
        public GiftViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.view_selection_cover);
            thumbView = (ImageView)itemView.findViewById(R.id.image);
            titleView = (TextView)itemView.findViewById(R.id.text);
            priceView = (TextView) itemView.findViewById(R.id.tv_donate_price);
        }
    }

    private class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder>{

        private Context context;
        private List<MkzGift> gifts;
        /**
         * Index into gifts of the highlighted gift; getSelectedGift reads gifts at this index, so
         * it must stay between 0 and size minus one.
         */
        private int selectedPosition;
        private int thumbSize;

        public GiftAdapter(Context context,List<MkzGift>gifts,int selectedPosition){
            this.context = context;
            this.gifts = gifts;
            this.selectedPosition = selectedPosition;
            // Thumbnails load at a 60dp square, converted to pixels once per adapter.
            this.thumbSize = DensityUtils.dp2px(context,60f);
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(context)
                    .inflate(R.layout.item_comic_gift, parent, false);
            GiftViewHolder viewHolder = new GiftViewHolder(itemView);
            return viewHolder;
        }

        public MkzGift getSelectedGift(){
            return gifts.get(selectedPosition);
        }

        @Override
        public void onBindViewHolder(final GiftViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; any payload, such as the selection payload
            // sent on a tap, only toggles the highlight, so the thumbnail is not loaded again.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (position == selectedPosition) {
                    holder.coverView.setVisibility(View.VISIBLE);
                } else {
                    holder.coverView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onBindViewHolder(final GiftViewHolder holder, int position) {
            MkzGift gift = gifts.get(position);
            holder.titleView.setText(gift.getTitle());
            ImageQualityUtil.loadImageSized(context,gift.getThumb(), R.drawable.ic_loading_thumb,holder.thumbView,thumbSize,thumbSize,true,"!avatar-100");
            holder.priceView.setText(gift.getPrice() + "元宝");
            if (position == selectedPosition) {
                holder.coverView.setVisibility(View.VISIBLE);
            } else {
                holder.coverView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current adapter position is read at click time, not the
                    // position captured at bind time, which can be out of date after the list
                    // changes.
                    selectedPosition = holder.getAdapterPosition();
                    // Every item is refreshed with a payload so both the old and the new highlight
                    // update; then the button re-checks gold against the newly selected price.
                    notifyItemRangeChanged(0, gifts.size(), "changeViewStatus");
                    updateDonateButton();
                }
            });
        }
    }

    public interface OnDonateListener {
        /**
         * Receives the gift's price after the server reports a successful donation.
         */
        void onDonated(int price);
    }
}
