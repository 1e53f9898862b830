/*
 * Shows a bottom sheet that lets the user tip a comic with one gift from a grid, paid in gold.
 * newInstance packs the comic and source string into the arguments, and onCreate reads them back.
 * When the view is created, the sheet shows the balance and requests the gift list; an empty list
 * or an error falls back to a built-in list. showGifts installs the adapter with the first gift
 * selected. Every change of selection checks the price against the balance, and donate() then
 * sends the request, records analytics and, on success, passes the price to the DonateCallback
 * found in onAttach.
 */
package com.umeng.umzid.cache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.MkzGift;
import com.solmetec.mkzhd.bean.MkzGiftCountListResult;
import com.solmetec.mkzhd.bean.mmtj.MmtjData;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.fanslist.ComicFansListActivity;
import com.solmetec.mkzhd.business.pay.ChargeMoneyActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 漫画打赏对话框
 */
public class ComicDonateDialog extends LifecycleDialogFragment implements View.OnClickListener {

    /**
     * Argument key for the analytics event name later passed to StatisticsTracker.trackEvent.
     */
    private static final String ARGS_SOURCE = "source";
    private static final String ARGS_COMIC = "comic";


    private TextView donateButton;
    /**
     * Stays null until showGifts has run, which is why donate() checks it before use.
     */
    private GiftAdapter adapter;
    /**
     * Stays null when no host implements DonateCallback; the successful-donation path then skips
     * the notification.
     */
    private DonateCallback listener;
    private TextView rewardRankText;
    private TextView balanceText;
    private RecyclerView giftList;
    private String source;
    private ComicBean comic;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is searched in a fixed order: parent fragment, then target fragment, then
        // activity, and the first one that implements DonateCallback wins.
        if (getParentFragment() instanceof DonateCallback) {
            listener = (DonateCallback) getParentFragment();
        } else if (getTargetFragment() instanceof DonateCallback) {
            listener = (DonateCallback) getTargetFragment();
        } else if (getActivity() instanceof DonateCallback) {
            listener = (DonateCallback) getActivity();
        }
    }

    /**
     * 创建打赏对话框
     */
    public static ComicDonateDialog newInstance(ComicBean comic, String source) {
        ComicDonateDialog dialog = new ComicDonateDialog();
        Bundle bundle = new Bundle();
        // Besides the comic and source, the bundle carries bottom gravity, wrap-content height and
        // match-parent width under plain string keys, placing the dialog as a full-width sheet
        // along the bottom.
        bundle.putInt("gravity", Gravity.BOTTOM);
        bundle.putInt("height", WindowManager.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width", WindowManager.LayoutParams.MATCH_PARENT);
        bundle.putString(ARGS_SOURCE, source);
        bundle.putSerializable(ARGS_COMIC, comic);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the dialog was built through newInstance; without arguments the bundle is null
        // and these reads fail.
        Bundle bundle = getArguments();
        source = bundle.getString(ARGS_SOURCE);
        comic = ((ComicBean) bundle.getSerializable(ARGS_COMIC));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_donate_comic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rewardRankText = ((TextView) view.findViewById(R.id.reward_rank));
        rewardRankText.setOnClickListener(this);
        view.findViewById(R.id.btn_charge).setOnClickListener(this);
        giftList = view.findViewById(R.id.vote_recycler);
        balanceText = view.findViewById(R.id.tv_money);
        donateButton = view.findViewById(R.id.btn_donate);
        donateButton.setOnClickListener(this);

        // Both run only after the views above are bound, because they write into balanceText,
        // giftList and donateButton.
        showBalance();
        loadGifts();
    }

    private void showBalance() {
        UserManager manager = UserManager.getInstance();
        // The current gold value from the user's fund info fills the placeholder of the balance
        // string resource.
        String balance = getString(R.string.mkz_my_money_balance, manager.getUserFundInfo().getGold());
        balanceText.setText(balance);
    }

    private void loadGifts() {
        // Unlike the donation request, this subscription goes through lifecycleTransformer(), and
        // results arrive on the main thread, where the RecyclerView is touched.
        ApiManager.getInstance(getContext()).getGiftList(CacheControlUtil.oneDay, 1, 10)
                .compose(lifecycleTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((MkzGiftCountListResult) o);
                    }

                    protected void handleResult(MkzGiftCountListResult result) {
                        // A null result or an empty list is treated the same as a network error:
                        // the built-in gifts are shown instead, so the grid never stays blank.
                        if (result != null && ListUtils.isNotEmpty(result.getList())) {
                            showGifts(result.getList());
                        } else {
                            showGifts(defaultGifts());
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    protected void handleError(Throwable error) {
                        showGifts(defaultGifts());
                    }
                });
    }

    private void showGifts(List<MkzGift> gifts) {
        // An empty or null list leaves the grid and the button untouched; both callers in practice
        // pass a non-empty list.
        if (gifts != null && !gifts.isEmpty()) {
            Context context = getContext();
            // Selection starts at index 0, so the first gift is preselected and getSelectedGift()
            // is valid right away.
            GiftAdapter adapter = new GiftAdapter(context, gifts, 0);
            giftList.setAdapter(adapter);
            this.adapter = adapter;
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            giftList.setLayoutManager(layoutManager);
            // Called only after this.adapter is assigned, since updateDonateButton dereferences
            // it.
            updateDonateButton();
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch that leaves the sheet for another screen dismisses it with state loss
        // allowed, so the call does not fail if the host state has already been saved.
        switch (v.getId()) {
            case R.id.reward_rank:
                // 打赏排行榜
                startActivity(ComicFansListActivity.createIntentWithTab(getActivity(), comic.getComicId()
                        , comic.getComicName(), 1));
                dismissAllowingStateLoss();
                break;
            case R.id.btn_charge:
                goToCharge();
                break;
            case R.id.btn_donate:
                donate();
                break;
        }
    }

    private void goToCharge() {
        Activity activity = getActivity();
        Intent charge = new Intent(activity, ChargeMoneyActivity.class);
        activity.startActivity(charge);
        dismissAllowingStateLoss();
    }

    private void donate() {
        // Without an adapter, meaning the gifts have not loaded yet, a tap does nothing.
        final GiftAdapter adapter = this.adapter;
        if (adapter != null) {
            final MkzGift gift = adapter.getSelectedGift();
            final UserManager instance = UserManager.getInstance();
            // The loading dialog is created here, and the callbacks below dismiss it only while
            // the fragment is still added.
            final Dialog loadingDialog = DialogUtils.createLoadingDialog(
                    getContext(), getString(R.string.mkz_requesting), true, null);
            // The callbacks can run after the sheet closes, so the activity and application
            // context are taken up front.
            final Activity activity = getActivity();
            final Context appContext = activity.getApplicationContext();
            // No lifecycle transformer is applied here, so the callbacks still run after the sheet
            // is closed; the isAdded checks below guard the fragment calls.
            ApiManager.getInstance(getContext()).addGiftPlay(
                    instance.getUid(), instance.getSign(), comic.getComicId(), gift.getId(), 1, gift.getPrice())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleResult((BaseResult) o);
                        }

                        // The dialog closes and the loading dialog is dismissed whether the server
                        // accepts the payment or not, unless the sheet is already gone; the result
                        // message is only shown as a toast.
                        protected void handleResult(BaseResult baseResult) {
                            if (isAdded()) {
                                dismissAllowingStateLoss();
                                loadingDialog.dismiss();
                            }
                            if (baseResult.isSuccess()) {
                                // The host activity must be a BaseRxActivity for the daily-task
                                // check; any other activity type makes this cast throw.
                                UserDailyTasks.checkTaskStatus((BaseRxActivity) activity,
                                        UserDailyTasks.TaskType.REWARDAUTHOR);
                                DialogUtils.showToast(appContext, "打赏" + gift.getTitle() + "成功", false);
                                // The balance is re-read from the server through the application
                                // context, because the sheet may already be gone.
                                UserManager.getInstance().refreshFundInfo(appContext);
                                if (listener != null) {
                                    // Reports the price of the one gift sent, in gold.
                                    listener.onDonated(gift.getPrice());
                                }
                            } else {
                                DialogUtils.showToast(appContext, baseResult.getMessage(), false);
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }

                        protected void handleError(Throwable error) {
                            // The sheet closes on a network failure too, and a generic failure
                            // toast replaces any server message.
                            if (isAdded()) {
                                dismissAllowingStateLoss();
                                loadingDialog.dismiss();
                            }
                            DialogUtils.showToast(appContext, R.string.mkz_request_failure, false);
                        }
                    });

            /*********** 上报打赏数据 ***********/
            Map<String, String> params = new HashMap<>();
            params.put("comicTitle", comic.getComicName());
            params.put("authorTitle", comic.getAuthorName());
            // Only the comic's first tag is reported as its theme.
            params.put("themeTitle", CommonUtils.getFirstTagName(comic.getLabel()));
            params.put("rewardAmount", String.valueOf(gift.getPrice()));
            // The event name is the source string taken from the arguments.
            StatisticsTracker.trackEvent(getActivity(), source, params);

            // 上报Mmtj数据
            MmtjData mmtjData = MmtjData
                    .build()
                    .setCid(comic.getComicId())
                    .setGiftID(gift.getId())
                    .setUid(UserManager.getInstance().getUid());
            // The payment report carries the comic id, gift id and user id, and like the event
            // above it runs before the server has answered.
            MmtjManager.getInstance().reportPayment(mmtjData);
        }
    }

    /**
     * Precondition: adapter is set and has a selected gift. With 50 gold and a selected gift
     * priced 88 the button becomes unclickable at half opacity; picking a gift priced 10 restores
     * it.
     */
    private void updateDonateButton() {
        int price = adapter.getSelectedGift().getPrice();
        if (UserManager.getInstance().getUserFundInfo().getGold() < price) {
            donateButton.setClickable(false);
            donateButton.setAlpha(0.5f);
        } else {
            donateButton.setClickable(true);
            donateButton.setAlpha(1f);
        }
    }

    /**
     * Fallback catalogue: each gift is a run of seven strings in the order id, title, price,
     * cover, thumb, intro, remark.
     */
    private static List<MkzGift> defaultGifts() {
        String[] localGifts = new String[]{
                "9",
                "爱心猫粮",
                "1",
                "http://static.example/image/20171201/5a210a1e2f1cc-100x100.jpg",
                "http://static.example/image/20180806/5b67bcd590cb1-100x100.png",
                "",
                "",

                "10",
                "南瓜喵",
                "10",
                "http://static.example/image/20171204/5a24c3b13ae09-100x100.jpg",
                "http://static.example/image/20180806/5b67bcc231388-100x100.png",
                "",
                "",

                "11",
                "喵喵玩具",
                "50",
                "http://static.example/image/20171204/5a24c42c6f170-100x100.jpg",
                "http://static.example/image/20180806/5b67bc8942639-100x100.png",
                "",
                "",

                "12",
                "喵喵毛线",
                "88",
                "http://static.example/image/20171204/5a24c46b9d267-100x100.jpg",
                "http://static.example/image/20180806/5b67bc76beb4f-100x100.png",
                "",
                "",

                "13",
                "喵喵项圈",
                "100",
                "http://static.example/image/20171204/5a24c4ab8eb59-100x100.jpg",
                "http://static.example/image/20180806/5b67bc6535896-100x100.png",
                "",
                "",

                "14",
                "喵喵手纸",
                "200",
                "http://static.example/image/20171204/5a24c4cd354c2-100x100.jpg",
                "http://static.example/image/20180806/5b67bc54584ce-100x100.png",
                "",
                "",

                "15",
                "喵喵跑车",
                "520",
                "http://static.example/image/20171204/5a24c50323919-100x100.jpg",
                "http://static.example/image/20180806/5b67bc3a6bf6e-100x100.png",
                "",
                "",

                "16",
                "喵喵别墅",
                "1314",
                "http://static.example/image/20171204/5a24c52db5823-100x100.jpg",
                "http://static.example/image/20180806/5b67bc19a06a4-100x100.png",
                "",
                ""
        };
        List<MkzGift> gifts = new ArrayList<>(8);
        // The loop count of 8 must match the number of seven-field records in the array; for i =
        // 3, j runs over entries 21 to 27.
        for (int i = 0; i < 8; i++) {
            MkzGift gift = new MkzGift();
            int j = i * 7;
            gift.setId(localGifts[j++]);
            gift.setTitle(localGifts[j++]);
            gift.setPrice(localGifts[j++]);
            gift.setCover(localGifts[j++]);
            gift.setThumb(localGifts[j++]);
            gift.setIntro(localGifts[j++]);
            // The last field uses j without incrementing, because the next record begins at the
            // next i * 7.
            gift.setRemark(localGifts[j]);
            gifts.add(gift);
        }
        return gifts;
    }


    /**
     * Caches the four views of one grid cell so binding does not search the item layout again.
     */
    private static class GiftViewHolder extends RecyclerView.ViewHolder {
        ImageView selectIcon;
        ImageView giftImage;
        TextView titleText;
        TextView priceText;

        public GiftViewHolder(View itemView) {
            super(itemView);
            selectIcon = ((ImageView) itemView.findViewById(R.id.select_iv));
            giftImage = ((ImageView) itemView.findViewById(R.id.image));
            titleText = ((TextView) itemView.findViewById(R.id.text));
            priceText = ((TextView) itemView.findViewById(R.id.tv_price));
        }
    }

    /**
     * Inner (non-static) so item clicks can call the outer updateDonateButton; selectedIndex is
     * the only selection state in the sheet.
     */
    private class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder> {

        private Context context;
        private List<MkzGift> gifts;
        private int selectedIndex;
        private int iconSize;

        public GiftAdapter(Context context, List<MkzGift> gifts, int selected) {
            this.context = context;
            this.gifts = gifts;
            this.selectedIndex = selected;
            // The thumbnail load size is fixed at 60dp converted to pixels for the current screen
            // density.
            iconSize = DensityUtils.dp2px(context, 60);
        }

        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.mkz_comic_donate_item, parent, false);
            return new GiftViewHolder(itemView);
        }

        public MkzGift getSelectedGift() {
            // Assumes the list is non-empty and selectedIndex is in range; showGifts guarantees
            // the first and clicks set it from a bound position.
            return gifts.get(selectedIndex);
        }

        @Override
        public void onBindViewHolder(final GiftViewHolder holder, final int position, List<Object> payloads) {
            // A bind with no payload does the full bind below; a payload, such as the one sent by
            // item clicks, only toggles the check mark and does not reload the image.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (position == selectedIndex) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onBindViewHolder(final GiftViewHolder holder, final int position) {
            MkzGift gift = gifts.get(position);
            holder.titleText.setText(gift.getTitle());
            PageImageLoader.load(context, gift.getThumb(), R.drawable.default_donate_circle_bg
                    , holder.giftImage, iconSize, iconSize, true, "!avatar-100");
            // The price is shown as its number followed by the gold unit text.
            holder.priceText.setText(gift.getPrice() + "元宝");
            if (position == selectedIndex) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured, so it stays correct
                    // if items have moved since binding.
                    selectedIndex = holder.getAdapterPosition();
                    // Every item is rebound with a payload so the old check mark is hidden and the
                    // new one shown; the payload path skips image loading.
                    notifyItemRangeChanged(0, gifts.size(), "changeViewStatus");
                    // Each new selection re-checks whether the balance covers its price.
                    updateDonateButton();
                }
            });
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }
    }

    /**
     * 打赏回调接口
     */
    public interface DonateCallback {
        /**
         * 打赏完成
         * @param price 实际打赏总价格，元宝
         */
        void onDonated(int price);
    }

}
