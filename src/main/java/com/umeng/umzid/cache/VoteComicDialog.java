/*
 * Shows a bottom dialog for spending monthly tickets on one comic: its cover, name and vote count,
 * the user's ticket balance, and a three-cell grid of amounts (1, 2 or 5). VoteAdapter holds the
 * selected amount, and each selection re-runs refreshVoteButton, which dims the vote button when
 * the balance is below that amount. vote sends the amount on an IO thread, handles the result on
 * the main thread, closes the dialog either way, and on success refreshes the fund info and tells
 * the VoteCallback found in onAttach. The comic and the statistics source come from the arguments
 * that newInstance sets.
 */
package com.umeng.umzid.cache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicDetail;
import com.solmetec.mkzhd.bean.task.UserDailyTasks;
import com.solmetec.mkzhd.business.detail.fanslist.ComicFansListActivity;
import com.solmetec.mkzhd.business.pay.BuyTicketActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.common.utils.MmtjManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 漫画月票投票弹窗
 *
 */
public class VoteComicDialog extends LifecycleDialogFragment implements View.OnClickListener {
    
    private String source;
    private ComicBean comic;
    private RecyclerView voteRecycler;
    private TextView monthTicketText;
    private TextView voteButton;
    private VoteAdapter voteAdapter;
    private VoteCallback voteCallback;

    /**
     * The comic is stored as Serializable so it survives in the arguments; full width, content
     * height and bottom gravity are stored beside it.
     */
    public static VoteComicDialog newInstance(ComicBean comic, String source) {
        VoteComicDialog voteComicDialog = new VoteComicDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("gravity", Gravity.BOTTOM);
        bundle.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        bundle.putString("source", source);
        bundle.putSerializable("comic", comic);
        voteComicDialog.setArguments(bundle);
        return voteComicDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The first match wins: a parent fragment is preferred over a target fragment, which is
        // preferred over the activity; if none implements VoteCallback, the field stays null.
        if (getParentFragment() instanceof VoteCallback) {
            voteCallback = (VoteCallback) getParentFragment();
        } else if (getTargetFragment() instanceof VoteCallback) {
            voteCallback = (VoteCallback) getTargetFragment();
        } else if (getActivity() instanceof VoteCallback) {
            voteCallback = (VoteCallback) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is used without a null check, so the dialog must be created through
        // newInstance.
        source = bundle.getString("source");
        comic = (ComicBean) bundle.getSerializable("comic");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_vote_comic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ticket_rank).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_title)).setText(R.string.mkz_title_vote);
        voteRecycler = (RecyclerView) view.findViewById(R.id.vote_recycler);
        monthTicketText = (TextView) view.findViewById(R.id.tv_month_ticket);
        view.findViewById(R.id.btn_charge).setOnClickListener(this);
        voteButton = (TextView) view.findViewById(R.id.btn_vote);
        voteButton.setOnClickListener(this);

        // voteButton is found before setupVoteList runs, because setupVoteList ends with
        // refreshVoteButton, which reads both voteButton and voteAdapter.
        bindComicInfo(view);
        loadMonthTicket();

        setupVoteList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a request finishing after detach does not call back into the old host;
        // vote checks the field for null.
        voteCallback = null;
    }

    private void bindComicInfo(View view) {
        ImageView comicImage = (ImageView) view.findViewById(R.id.comic_img);
        String coverUrl = PageImageLoader.appendSuffixForUrl(comic.getCover(), "!cover-200-x");
        PageImageLoader.load(getContext(), coverUrl, R.drawable.mkz_bg_loading_img_3_4, comicImage);

        TextView titleText = (TextView) view.findViewById(R.id.comic_name);
        titleText.setText(comic.getComicName());

        TextView countText = (TextView) view.findViewById(R.id.comic_ticket);
        // Only a ComicDetail carries a vote count. Otherwise the text is made INVISIBLE rather
        // than GONE, so its space in the layout is kept.
        if (comic instanceof ComicDetail) {
            String countString =  getString(R.string.mkz_get_count_ticket, ((ComicDetail)comic).getVoteCount());
            countText.setText(countString);
        } else {
            countText.setVisibility(View.INVISIBLE);
        }
    }

    private void loadMonthTicket() {
        // Reads the balance cached in UserManager when the view is built; this text is not updated
        // after a vote, because the dialog closes on every result.
        String text = getString(R.string.mkz_my_month_ticket, UserManager.getInstance().getUserFundInfo().getTicket());
        monthTicketText.setText(text);
    }

    private void setupVoteList() {
        List<Integer> votes = new ArrayList<>();
        votes.add(1);
        votes.add(2);
        votes.add(5);

        Context context = getContext();
        // Index 0 selects the first option, so the dialog opens with 1 ticket chosen.
        VoteAdapter adapter = new VoteAdapter(context, votes, 0);
        voteRecycler.setAdapter(adapter);
        voteAdapter = adapter;

        // Three spans with vertical orientation (value 1) put the three amounts in one row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setOrientation(1);
        voteRecycler.setLayoutManager(layoutManager);

        SpaceItemDecoration divider = new SpaceItemDecoration(DensityUtils.dp2px(context, 10));
        voteRecycler.addItemDecoration(divider);

        // Sets the button's initial state for the default amount of 1 against the current balance.
        refreshVoteButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charge:
                openCharge();
                break;
            case R.id.ticket_rank:
                // Opens the comic's fans list on tab index 2 and closes the dialog.
                Intent intent = ComicFansListActivity.createIntentWithTab(getActivity(),
                        comic.getComicId(), comic.getComicName(), 2);
                startActivity(intent);
                dismiss();
                break;
            case R.id.btn_vote:
                vote();
                break;
        }
    }

    private void openCharge() {
        Activity activity = getActivity();
        // Uses the activity to start the purchase screen, then dismisses; the host activity must
        // still be attached when the button is tapped.
        activity.startActivity(new Intent(activity, BuyTicketActivity.class));
        dismiss();
    }

    private void vote() {
        // voteAdapter is set in setupVoteList, so a tap before the list is built does nothing.
        if (voteAdapter != null) {

            // context is captured before the request because both callbacks dismiss the dialog
            // first and then still need a context for the toast.
            final Context context = getContext();
            final int num = voteAdapter.getSelectedVote();
            final UserManager userManager = UserManager.getInstance();
            final Dialog xDialog = DialogUtils.createLoadingDialog(context, getString(R.string.mkz_requesting), true, null);

            // lifecycleTransformer comes from the base dialog class; the request runs on
            // Schedulers.io and its results are delivered on the main thread, where views and
            // dialogs may be touched.
            ApiManager.getInstance(context).addVote(userManager.getUid(), userManager.getSign(), comic.getComicId(), num)
                    .compose(lifecycleTransformer())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResult>() {
                        @Override
                        public void call(BaseResult baseResult) {
                            // The dialog and the loading dialog close on every result, and the
                            // server's message is shown whether the vote succeeded or failed.
                            dismiss();
                            DialogUtils.dismissDialog(xDialog);
                            DialogUtils.showToast(context, baseResult.getMessage(), false);
                            if (baseResult.isSuccess()) {
                                // Casts the host to BaseRxActivity, so the daily task check
                                // assumes that type of host activity.
                                UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.MONTHLYTICKET);
                                UserManager.getInstance().refreshFundInfo(context);
                                MmtjManager.getInstance().reportSourceEvent(comic.getComicId(), num, userManager.getUid());
                                // May be null if no host implements VoteCallback or the dialog has
                                // already detached.
                                if (voteCallback != null) {
                                    voteCallback.onVoteSuccess(num);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Transport errors show a generic failure message instead of a server
                            // message.
                            dismiss();
                            DialogUtils.dismissDialog(xDialog);
                            DialogUtils.showToast(context, R.string.mkz_request_failure, false);
                        }
                    });

            // 数据统计
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("comicTitle", comic.getComicName());
            hashMap.put("authorTitle", comic.getAuthorName());
            hashMap.put("themeTitle", CommonUtils.getFirstTagName(comic.getLabel()));
            hashMap.put("voteAmount", String.valueOf(num));

            // Tracked right after subscribing, so each tap that sends a request is counted,
            // whatever the result.
            StatisticsTracker.trackEvent(getActivity(), source, hashMap);
        }
    }

    private void refreshVoteButton() {
        int vote = voteAdapter.getSelectedVote();
        // Example: with a balance of 3, choosing 5 dims the button to 0.5 alpha and stops clicks,
        // while choosing 2 restores full alpha and clicks.
        if (UserManager.getInstance().getUserFundInfo().getTicket() < vote) {
            voteButton.setAlpha(0.5f);
            voteButton.setClickable(false);
        } else {
            voteButton.setAlpha(1f);
            voteButton.setClickable(true);
            // Re-attaching the listener keeps taps routed to onClick once the button is clickable
            // again.
            voteButton.setOnClickListener(this);
        }
    }

    private class VoteAdapter extends RecyclerView.Adapter<VoteViewHolder> {
        
        private Context context;
        private List<Integer> voteOptions;
        /**
         * Position of the one selected amount; it must stay within voteOptions, since
         * getSelectedVote indexes the list with it.
         */
        private int selectedIndex;

        public VoteAdapter(Context context, List<Integer> voteOptions, int selectedIndex) {
            this.context = context;
            this.voteOptions = voteOptions;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.mkz_comic_vote_item, parent, false);
            return new VoteViewHolder(view);
        }

        public int getSelectedVote() {
            return voteOptions.get(selectedIndex);
        }

        @Override
        public void onBindViewHolder(final VoteViewHolder holder, int position) {

            Integer num = voteOptions.get(position);
            // Shows each amount with a prefix; for example, 5 becomes "X 5".
            holder.textView.setText(String.format("X %d", num));

            // Both branches set the icon, colour and background, so a recycled holder drops the
            // previous selection styling.
            if (position == selectedIndex) {
                holder.selectImage.setVisibility(View.VISIBLE);
                holder.textView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.mkz_red));
                holder.itemView.setBackgroundResource(R.drawable.mkz_bg_vote_item_selected);
            } else {
                holder.selectImage.setVisibility(View.GONE);
                holder.textView.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.mkz_black3));
                holder.itemView.setBackgroundResource(R.drawable.mkz_bg_vote_item);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is used instead of the captured position, which can be
                    // stale after items are rebound. It returns NO_POSITION (-1) while the adapter
                    // is updating; such a click is ignored.
                    int clicked = holder.getAdapterPosition();
                    if (clicked == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedIndex = clicked;
                    // Rebinds every cell so that only the new position is styled as selected, then
                    // re-checks the button against the new amount.
                    notifyDataSetChanged();
                    refreshVoteButton();
                }
            });
        }

        @Override
        public int getItemCount() {
            return voteOptions.size();
        }
    }
    
    private static class VoteViewHolder extends RecyclerView.ViewHolder {

        ImageView selectImage;
        ImageView imageView;
        TextView textView;

        public VoteViewHolder(View itemView) {
            super(itemView);
            selectImage = (ImageView) itemView.findViewById(R.id.select_image);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Gives each grid cell only a left inset of spacing; with 10dp at density 3, each of the three
     * cells is pushed 30px right.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // All four sides are reset before the left one is set, so no value from an earlier
            // pass carries over.
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.right = 0;
            outRect.left = 0;
            outRect.left = spacing;
        }
    }

    /**
     * onVoteSuccess receives the amount just voted, and is called only after the server reports
     * success.
     */
    public interface VoteCallback {
        void onVoteSuccess(int voteCount);
    }
}
