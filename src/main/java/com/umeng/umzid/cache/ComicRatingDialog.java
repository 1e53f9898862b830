/*
 * Shows a bottom sheet for rating a comic with a star bar. One star is stored as 20 points and
 * shown as 2 points, so 3.5 stars displays "7.0" and submits 70. The previous ComicScoreInfo
 * decides the state: with no earlier score, rating starts at 4 stars; with one, the sheet shows
 * the earliest next rating date and stays read-only until then. Without score info the sheet
 * closes at once. After submitting, the sheet thanks the user and closes, and it calls
 * ScoreCallback only after a first-time rating.
 */
package com.umeng.umzid.cache;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicScoreInfo;
import com.solmetec.mkzhd.common.utils.DialogUtils;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.views.MkzRatingBar;

import java.text.DecimalFormat;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 漫画评分对话框
 */
public class ComicRatingDialog extends LifecycleDialogFragment implements View.OnClickListener {

    private static final String ARGS_LAST_SCORE = "args_last_score";
    private static final String ARGS_COMIC_ID = "args_comic_id";
    private static final String ARGS_COMIC_NAME = "args_comic_name";


    /**
     * Found in onAttach from the parent fragment or the activity, and cleared in onDetach so late
     * callbacks do not reach a detached host.
     */
    private ScoreCallback listener2;
    private String comicId;
    /**
     * Read in onViewCreated; the mark button is wired only when this is non-null, so submitScore
     * can rely on it.
     */
    private ComicScoreInfo scoreInfo;
    private String comicName;
    private MkzRatingBar ratingBar;

    public static ComicRatingDialog newInstance(String comicId, String comicName, ComicScoreInfo lastScore) {
        ComicRatingDialog dialog = new ComicRatingDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_LAST_SCORE, lastScore);
        bundle.putString(ARGS_COMIC_ID, comicId);
        bundle.putString(ARGS_COMIC_NAME, comicName);

        bundle.putInt("gravity", Gravity.BOTTOM);
        bundle.putInt("height", WindowManager.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width", WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Parent fragment takes precedence over the activity; no target-fragment lookup is done
        // here.
        if (getParentFragment() instanceof ScoreCallback) {
            listener2 = ((ScoreCallback) getParentFragment());
        } else if (getActivity() instanceof ScoreCallback) {
            listener2 = ((ScoreCallback) getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_comic_rating, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read in onViewCreated, so they are not available before the view exists.
        scoreInfo = ((ComicScoreInfo) getArguments().getSerializable(ARGS_LAST_SCORE));
        comicId = getArguments().getString(ARGS_COMIC_ID);
        comicName = getArguments().getString(ARGS_COMIC_NAME, "");
        if (scoreInfo != null) {
            TextView markScoreView = view.findViewById(R.id.mark_score);
            TextView tipsView = view.findViewById(R.id.tips);
            final TextView scoreText = view.findViewById(R.id.score_tv);
            ratingBar = view.findViewById(R.id.rating);
            ratingBar.setOnStarChangeListener(new MkzRatingBar.OnStarChangeListener() {
                @Override
                public void onRatingChanged(MkzRatingBar ratingBar, float rating) {
                    // rating * 2 is formatted with one decimal place, e.g. 4 stars gives "8.0" and
                    // 2.5 stars gives "5.0".
                    DecimalFormat decimalFormat = new DecimalFormat(".0");
                    String score = decimalFormat.format(rating * 2);
                    scoreText.setText(score);
                }
            });

            // A positive score means the user has rated before, so the next allowed time decides
            // whether rating is open again.
            if (scoreInfo.getScore() > 0) {
                // 当前可以打分的时间
                long nextTime = (long) (scoreInfo.getUpdateTime() * 1000L + scoreInfo.getFrequency() * 1000L);
                // 下次允许评分的日期
                String date = CalendarUtils.getDateFormat("yyyy-MM-dd").format(nextTime);
                // The text and background set here describe the waiting state; the branch below
                // overwrites them once the waiting time has passed.
                tipsView.setText(getString(R.string.mkz_marked_score_tip));
                markScoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                markScoreView.setText(date + getString(R.string.mkz_after_can_mark_score));
                markScoreView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mkz_bg_tv_no_mark_score));
                // Before nextTime the bar becomes display-only and the button is disabled without
                // a click listener, so no score can be sent.
                if (CalendarUtils.currentTimeMillis() < nextTime) {
                    ratingBar.setIsIndicator(true);
                    markScoreView.setEnabled(false);
                } else {
                    // Once the wait is over, the sheet is set up the same way as for a first-time
                    // rating.
                    markScoreView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mkz_bg_tv_mark_score));
                    markScoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    markScoreView.setText(R.string.mkz_mark_score);
                    markScoreView.setEnabled(true);
                    markScoreView.setOnClickListener(this);
                    tipsView.setText(getString(R.string.mkz_mark_comic_name_score, this.comicName));
                }
                // Converts the stored score back to stars, e.g. 70 / 20 = 3.5 stars, the inverse
                // of the scaling used on submit.
                float rating = scoreInfo.getScore() / 20f;
                ratingBar.setRating(rating);
            } else {
                markScoreView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.mkz_bg_tv_mark_score));
                markScoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                markScoreView.setText(R.string.mkz_mark_score);
                markScoreView.setEnabled(true);
                markScoreView.setOnClickListener(this);
                tipsView.setText(getString(R.string.mkz_mark_comic_name_score, this.comicName));
                // A comic never rated by this user starts at 4 stars.
                ratingBar.setRating(4);
            }
        } else {
            // Without earlier score info the sheet closes immediately, and no listener is wired.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener2 = null;
    }

    /**
     * 提交评分
     */
    private void submitScore(int score) {
        // The loading dialog is dismissed in both callbacks before the sheet itself closes.
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(getContext(), "", false, null);
        UserManager manager = UserManager.getInstance();
        // Composed with lifecycleTransformer() and observed on the main thread, where the toasts
        // and dismissal run.
        ApiManager.getInstance(getContext()).addScore(manager.getUid(), manager.getSign(), comicId, score)
                .compose(this.lifecycleTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleResult((BaseResult) o);
                    }

                    // Every delivered result shows the thanks toast and closes the sheet; the
                    // success flag of the result is not read.
                    protected void handleResult(BaseResult result) {
                        DialogUtils.dismissDialog(loadingDialog);
                        DialogUtils.showToast(getContext(), getString(R.string.mkz_thank_mark_score), false);
                        dismissAllowingStateLoss();
                        if (listener2 != null) {
                            // Only a first-time rating (earlier score zero or below) notifies the
                            // host; re-rating an already scored comic does not.
                            if (scoreInfo.getScore() <= 0) {
                                listener2.onScored();
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // A failed request also closes the sheet after the failure toast, so the user
                    // must reopen it to retry.
                    protected void handleError(Throwable error) {
                        DialogUtils.dismissDialog(loadingDialog);
                        DialogUtils.showToast(getContext(), R.string.mkz_comment_add_failure, false);
                        dismissAllowingStateLoss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mark_score) {
            // The rating is scaled before the cast, so a fractional rating keeps its part:
            // 3.5 stars submits 70.
            submitScore((int) (ratingBar.getRating() * 20));
        } else if (v.getId() == R.id.cancel) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 评分结果确认接口
     */
    public interface ScoreCallback {
        void onScored();
    }
}
