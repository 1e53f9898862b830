/*
 * Lets the user score a comic with a star bar and sends the score to the server. newInstance packs
 * the comic id, name and previous score, plus bottom, full-width layout entries. onViewCreated
 * reads them and, depending on whether a previous score exists and whether its lock time has
 * passed, either shows the old rating read-only or enables the submit action. A tap on that action
 * turns stars into a 0 to 100 score, and submitRating posts it behind a loading dialog, then
 * closes this dialog on success or failure. The listener, found in onAttach, is told only when the
 * comic had no earlier score.
 */
package com.solmetec.mkzhd.business.detail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BaseDialogFragment;
import com.solmetec.mkzhd.bean.ComicScoreInfo;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.views.MkzRatingBar;

import java.text.DecimalFormat;

/**
 * 漫画详情评分
 */
public class ComicDetailRatingDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * 漫画评分结果回调接口
     */
    public interface OnRatingSubmittedListener {
        /**
         * Called after a successful submit, and only when the earlier score was zero or less, so a
         * re-rating does not trigger it.
         */
        public void onRatingSubmitted();
    }

    /**
     * 上一次评分信息
     */
    private ComicScoreInfo lastScore;
    /**
     * 漫画ID
     */
    private String comicId;
    /**
     * 漫画名称
     */
    private String comicName;
    /**
     * 漫画评分控件
     */
    private MkzRatingBar ratingBar;
    /**
     * 评分结果回调接口
     */
    private OnRatingSubmittedListener listener;

    /**
     * The request is bound to the fragment lifecycle, so its reply is dropped once that lifecycle
     * ends; the network call runs on the io scheduler and both callbacks run on the main thread.
     */
    private void submitRating(int score) {
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(getContext(), "", false, null);
        UserManager userManager = UserManager.getInstance();
        ApiClient.getInstance(getContext())
                .submitComicScore(userManager.getUid(), userManager.getSign(), comicId, score)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        DialogUtils.dismissDialog(loadingDialog);
                        DialogUtils.showToast(getContext(), getString(R.string.detail_submit_rating_success), false);
                        dismissAllowingStateLoss();
                        // A previous score above zero means the comic was rated before, so the
                        // listener only hears about first ratings.
                        if (listener != null && lastScore.getScore() <= 0) {
                            listener.onRatingSubmitted();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(loadingDialog);
                        // Both outcomes close the dialog; a failure only shows a toast, and the
                        // listener is not called.
                        DialogUtils.showToast(getContext(), R.string.detail_submit_rating_failed, false);
                        dismissAllowingStateLoss();
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins over the activity; if neither implements the interface, the
        // listener stays null and a successful submit reports to no one.
        if (getParentFragment() instanceof OnRatingSubmittedListener) {
            listener = (OnRatingSubmittedListener) getParentFragment();
        } else if (getActivity() instanceof OnRatingSubmittedListener) {
            listener = (OnRatingSubmittedListener) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_comic_rating_action) {
            // The multiply applies before the cast, so half stars are kept: a rating of 3.5
            // gives 70. Scores are stars times 20, on a 0 to 100 scale.
            int score = (int) (ratingBar.getRating() * 20);
            submitRating(score);
        } else if (v.getId() == R.id.iv_close) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_comic_rating, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the success callback cannot reach a host this dialog no longer
        // belongs to.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here rather than in onCreate and must be non-null, so the dialog is
        // expected to be built through newInstance.
        lastScore = (ComicScoreInfo) getArguments().getSerializable("args_last_score");
        comicId = getArguments().getString("args_comic_id");
        comicName = getArguments().getString("args_comic_name", "");
        // With no previous score info the dialog closes at once, and the rating bar is never set
        // up.
        if (lastScore != null) {
            TextView actionText = (TextView) view.findViewById(R.id.tv_comic_rating_action);
            TextView hitText = (TextView) view.findViewById(R.id.tv_comic_rating_hint);
            final TextView scoreText = (TextView) view.findViewById(R.id.tv_comic_rating_score);
            ratingBar = (MkzRatingBar) view.findViewById(R.id.rating_bar);
            ratingBar.setOnStarChangeListener(new MkzRatingBar.OnStarChangeListener() {
                @Override
                public void onRatingChanged(MkzRatingBar ratingBar, float rating) {
                    // Stars are shown on a 10-point scale with one decimal: 3.5 stars gives "7.0".
                    String score = new DecimalFormat(".0").format(rating * 2);
                    scoreText.setText(score);
                }
            });
            // A score above zero means the user has rated before, and the unlock time below
            // decides whether they may rate again.
            if (lastScore.getScore() > 0) {
                // Update time and frequency are both scaled from seconds to milliseconds before
                // adding: an update time of 1,000,000 and a frequency of 86,400 unlock at
                // 1,086,400,000 ms.
                long unlockTime = (long) (lastScore.getUpdateTime() * 1000L + lastScore.getFrequency() * 1000L);
                String unlockTimeFormat = CalendarUtils.getDateFormat("yyyy-MM-dd").format(unlockTime);
                hitText.setText(getString(R.string.hint_comic_rating_again));
                // These are the locked-state look and text, showing the unlock date; the else
                // branch below replaces them once the unlock time has passed.
                actionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                actionText.setText(unlockTimeFormat + getString(R.string.action_comic_rating_unlock));
                actionText.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_f6_round_btn));
                long now = CalendarUtils.currentTimeMillis();
                // 未到可再次评分的时间时只展示上次评分
                if (now < unlockTime) {
                    // While locked, the star bar only displays and the action view is disabled
                    // with no click listener attached, so onClick never sees it.
                    ratingBar.setIsIndicator(true);
                    actionText.setEnabled(false);
                } else {
                    actionText.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_ef6f49_round_btn));
                    actionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    actionText.setText(R.string.detail_to_rating);
                    actionText.setEnabled(true);
                    actionText.setOnClickListener(this);

                    hitText.setText(getString(R.string.hint_comic_rating_first_feel, comicName));
                }
                // Converts the stored 0 to 100 score back to stars, so 70 gives 3.5, the inverse
                // of the conversion in onClick.
                float score = lastScore.getScore() / 20.0F;
                ratingBar.setRating(score);
            } else {
                actionText.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_ef6f49_round_btn));
                actionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                actionText.setText(R.string.detail_to_rating);
                actionText.setEnabled(true);
                actionText.setOnClickListener(this);
                hitText.setText(getString(R.string.hint_comic_rating_first_feel, comicName));
                // A first-time rater starts from four stars, which would submit as a score of 80.
                ratingBar.setRating(4f);
            }

        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 获取评分对话框
     *
     * @param comicId   漫画ID
     * @param comicName 漫画名称
     * @param lastScore 上一次评分信息
     * @return 评分对话框
     */
    public static ComicDetailRatingDialogFragment newInstance(String comicId, String comicName, ComicScoreInfo lastScore) {
        ComicDetailRatingDialogFragment fragment = new ComicDetailRatingDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("args_last_score", lastScore);
        args.putString("args_comic_id", comicId);
        args.putString("args_comic_name", comicName);
        // The gravity, height and width entries request a bottom-placed, full-width dialog as tall
        // as its content; onViewCreated reads only the three data entries.
        args.putInt("gravity", Gravity.BOTTOM);
        args.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        fragment.setArguments(args);
        return fragment;
    }
}
