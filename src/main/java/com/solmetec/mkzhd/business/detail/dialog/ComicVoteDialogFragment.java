/*
 * Shows a bottom-anchored dialog where the user picks how many tickets (1, 2 or 5) to vote for a
 * comic and submits the vote. newInstance packs the comic and an analytics source into arguments,
 * onCreate unpacks them, and onViewCreated binds cover, name, vote count and balance and builds
 * the amount grid. AmountAdapter owns the selected index, and each selection change calls
 * refreshVoteButton, which compares the cached ticket balance with the chosen amount. Submitting
 * calls the vote API and dismisses the dialog on any outcome; on success it refreshes the balance
 * and notifies the VoteListener found in onAttach.
 */
package com.solmetec.mkzhd.business.detail.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.mkzhd.base.fragment.BaseDialogFragment;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.fanslist.ComicFansListActivity;
import com.solmetec.mkzhd.business.pay.BuyTicketActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicVoteDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    private TextView ticketText;
    private RecyclerView amountList;
    private TextView voteButton;
    /**
     * Host callback resolved in onAttach and cleared in onDetach; it may be null when no host
     * implements VoteListener, so the success path null-checks it.
     */
    private VoteListener listener;

    private AmountAdapter amountAdapter;
    /**
     * Read from arguments in onCreate; view binding, the request and the analytics all dereference
     * it, so the dialog must be built through newInstance.
     */
    private ComicBean comic;
    /**
     * Used as the event id passed to MobclickAgent.onEvent when a vote is submitted.
     */
    private String source;

    /**
     * 创建Fragment的便捷方法
     *
     * @param comic  作品实体
     * @param source 业务入口。
     * @return 投票对话框
     */
    public static ComicVoteDialogFragment newInstance(ComicBean comic, String source) {
        // The bundle carries bottom gravity, full width and wrap-content height along with the
        // source and the comic. The comic is stored as Serializable, so it is still there when the
        // fragment is re-created from saved state.
        ComicVoteDialogFragment fragment = new ComicVoteDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("gravity", Gravity.BOTTOM);
        bundle.putInt("height", WindowManager.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width", WindowManager.LayoutParams.MATCH_PARENT);
        bundle.putString("source", source);
        bundle.putSerializable("comic", comic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The first host that implements VoteListener wins, checked in the order parent fragment,
        // target fragment, activity; if none does, listener stays null and a successful vote
        // notifies nobody.
        if (getParentFragment() instanceof VoteListener) {
            listener = (VoteListener) getParentFragment();
        } else if (getTargetFragment() instanceof VoteListener) {
            listener = (VoteListener) getTargetFragment();
        } else if (getActivity() instanceof VoteListener) {
            listener = (VoteListener) getActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, which holds for instances made by newInstance.
        Bundle argument = getArguments();
        source = argument.getString("source");
        comic = (ComicBean) argument.getSerializable("comic");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131427489, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fans-list button, the buy target and the vote button all share onClick, which tells
        // them apart by view id.
        TextView fansListButton = (TextView) view.findViewById(2131297362);
        fansListButton.setOnClickListener(this);
        ((TextView) view.findViewById(2131297519)).setText(2131690191);
        amountList = (RecyclerView) view.findViewById(2131297597);
        ticketText = (TextView) view.findViewById(2131297476);
        view.findViewById(2131296406).setOnClickListener(this);
        voteButton = (TextView) view.findViewById(2131296426);
        voteButton.setOnClickListener(this);
        bindComicInfo(view);
        updateTicketText();
        // This runs after the vote button's listener is attached because it ends in
        // refreshVoteButton, and setOnClickListener makes a view clickable; reversing the order
        // would re-enable a button the balance check had just disabled.
        setupAmountList();
    }

    private void bindComicInfo(View view) {
        ImageView coverView = (ImageView) view.findViewById(2131296499);
        // The cover address gets a fixed size suffix before it is loaded into the cover view.
        String imageUrl = ImageQualityUtil.buildImageUrl(comic.getCover(), "!cover-200-x");
        ImageQualityUtil.loadImageWithFallback(getContext(), imageUrl, 2131231025, coverView);
        ((TextView) view.findViewById(2131296502)).setText(comic.getComicName());
        TextView voteCountView = (TextView) view.findViewById(2131296506);
        // Only a ComicDetail carries a vote count; for a plain ComicBean the count view is made
        // INVISIBLE, which keeps its space so the layout does not shift.
        if (comic instanceof ComicDetail) {
            voteCountView.setText(getString(2131689862, ((ComicDetail) comic).getVoteCount()));
        } else {
            voteCountView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTicketText() {
        // Reads the ticket balance from the cached fund info. After a vote, this text is not
        // refreshed because the dialog is dismissed.
        String ticketTextContent = getString(2131689962, UserManager.getInstance().getUserFundInfo().getTicket());
        ticketText.setText(ticketTextContent);
    }

    /**
     * Opens the ticket purchase screen and closes this dialog; getActivity() must be non-null,
     * which holds while the fragment is attached and its buttons can be clicked.
     */
    private void openBuyTicket() {
        Activity activity = getActivity();
        activity.startActivity(new Intent(activity, BuyTicketActivity.class));
        dismissAllowingStateLoss();
    }

    private void setupAmountList() {
        // Fixed choices 1, 2 and 5 with index 0 preselected, so the initial vote is 1 ticket; in
        // the three-column vertical grid all three fit on one row.
        List<Integer> amounts = new ArrayList<>();
        amounts.add(1);
        amounts.add(2);
        amounts.add(5);
        Context context = getContext();
        AmountAdapter adapter = new AmountAdapter(context, amounts, 0);
        amountList.setAdapter(adapter);
        amountAdapter = adapter;
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        amountList.setLayoutManager(layoutManager);
        amountList.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(context, 10.0F)));
        // refreshVoteButton reads amountAdapter, so it must come after the field is assigned.
        refreshVoteButton();
    }

    /**
     * Disables voting whenever the cached balance is below the selected amount. Example: balance 3
     * with 5 selected gives 3 < 5, so the button is dimmed to half alpha and made unclickable;
     * selecting 2 restores full alpha and clickability. A balance equal to the amount is allowed.
     */
    private void refreshVoteButton() {
        int voteAmount = amountAdapter.getSelectedAmount();
        if (UserManager.getInstance().getUserFundInfo().getTicket() < voteAmount) {
            voteButton.setAlpha(0.5F);
            voteButton.setClickable(false);
        } else {
            voteButton.setAlpha(1.0F);
            voteButton.setClickable(true);
            voteButton.setOnClickListener(this);
        }
    }

    private void submitVote() {
        // Guards against a click arriving before setupAmountList has created the adapter.
        if (amountAdapter == null) {
            return;
        }
        final Context context = getContext();
        final int vote = amountAdapter.getSelectedAmount();
        final UserManager um = UserManager.getInstance();
        // A loading dialog is shown while the request runs; both result callbacks close it
        // together with this fragment.
        final Dialog dialog = DialogUtils.createLoadingDialog(context, getString(2131690084), true, null);
        // bindToLifecycle stops delivery once the fragment's lifecycle ends; the request runs on
        // the io scheduler and results arrive on the main thread, where views and toasts may be
        // touched.
        ApiClient.getInstance(context).voteMonthlyTicket(um.getUid(), um.getSign(), comic.getComicId(), vote)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        // Any server reply closes the dialog and toasts the server's message,
                        // whether or not the vote succeeded; the follow-up steps below run only
                        // for a successful result.
                        dismissAllowingStateLoss();
                        DialogUtils.dismissDialog(dialog);
                        DialogUtils.showToast(context, baseResult.getMessage(), false);
                        if (baseResult.isSuccess()) {
                            // Casts the host to BaseRxActivity, so the hosting activity must be
                            // one.
                            UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.MONTHLYTICKET);
                            // Reloads the fund info so the cached ticket balance reflects the spent
                            // tickets.
                            UserManager.getInstance().refreshFundInfo(context);
                            // Reports comic id, amount and user id using vote as captured when the
                            // request was sent.
                            MmtjManager.getInstance().reportSourceEvent(comic.getComicId(), vote, um.getUid());
                            if (listener != null) {
                                listener.onVoteSuccess(vote);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request also closes both dialogs but shows a fixed error text
                        // instead of a server message.
                        dismissAllowingStateLoss();
                        DialogUtils.dismissDialog(dialog);
                        DialogUtils.showToast(context, 2131690083, false);
                    }
                });
        // These analytics parameters are sent right after the request is subscribed, before any
        // reply, so the event counts submitted attempts rather than confirmed votes.
        Map<String, String> voteParams = new HashMap<>();
        voteParams.put("comicTitle", comic.getComicName());
        voteParams.put("authorTitle", comic.getAuthorName());
        voteParams.put("themeTitle", CommonUtils.getLabelText(comic.getLabel()));
        voteParams.put("voteAmount", String.valueOf(vote));
        MobclickAgent.onEvent(getActivity(), source, voteParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == 2131296406) {
            openBuyTicket();
        } else if (id == 2131296426) {
            submitVote();
        } else if (id == 2131297362) {
            // rank type 2 is the list opened from the vote dialog
            startActivity(ComicFansListActivity.newIntent(getActivity(), comic.getComicId(), comic.getComicName(), 2));
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference here means a reply arriving after detach cannot call back
        // into that host.
        listener = null;
    }

    /**
     * Gives each grid cell a left gap of spacing pixels and no other offset; with the 10dp passed
     * in, every cell starts 10dp after the edge before it.
     */
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.right = 0;
            outRect.left = 0;
            outRect.left = spacing;
        }
    }

    /**
     * Holds the amount label and the check mark shown on the selected cell.
     */
    private static class AmountViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        ImageView checkIcon;

        public AmountViewHolder(View itemView) {
            super(itemView);
            checkIcon = (ImageView) itemView.findViewById(2131297230);
            ImageView icon = (ImageView) itemView.findViewById(com.umeng.umcrash.R.id.image);
            text = (TextView) itemView.findViewById(com.umeng.umcrash.R.id.text);
        }
    }

    /**
     * Keeps the selection as an index into amounts; a click stores the new index, rebinds every
     * item through notifyDataSetChanged so the old check mark is cleared, then re-runs the balance
     * check on the vote button.
     */
    private class AmountAdapter extends RecyclerView.Adapter<AmountViewHolder> {
        private List<Integer> amounts;
        private Context context;
        private int selectedIndex;

        public AmountAdapter(Context context, List<Integer> amounts, int selectedIndex) {
            this.context = context;
            this.amounts = amounts;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getItemCount() {
            return amounts.size();
        }

        public int getSelectedAmount() {
            // selectedIndex must be a valid position in amounts; it starts at the constructor
            // value 0 and is only ever replaced by a non-negative adapter position.
            return amounts.get(selectedIndex);
        }

        @Override
        public AmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(2131427474, parent, false);
            return new AmountViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AmountViewHolder holder, int position) {
            Integer amount = amounts.get(position);
            // Example: amount 5 is shown as "X 5".
            holder.text.setText(String.format("X %d", amount));
            // Both branches set check visibility, text colour and background, because a recycled
            // holder keeps whatever its previous binding left.
            if (position == selectedIndex) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.text.setTextColor(ContextCompat.getColor(getContext(), 2131099836));
                holder.itemView.setBackgroundResource(2131231088);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.text.setTextColor(ContextCompat.getColor(getContext(), 2131099751));
                holder.itemView.setBackgroundResource(2131231087);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time because the bound position can be
                    // stale. It returns NO_POSITION (-1) while the adapter is updating; such a
                    // click is ignored.
                    int clicked = holder.getAdapterPosition();
                    if (clicked == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedIndex = clicked;
                    notifyDataSetChanged();
                    refreshVoteButton();
                }
            });
        }
    }

    /**
     * Implemented by whichever host onAttach finds; onVoteSuccess receives the number of tickets
     * voted and is called only after the server reports success.
     */
    public interface VoteListener {
        void onVoteSuccess(int vote);
    }
}
