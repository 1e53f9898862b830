/*
 * Shows the reader's "more" menu as a full-width popup at the bottom of the window, with its two
 * button rows stacked or side by side depending on orientation. Collection, details and feedback
 * are passed to the title listener as codes 2, 7 and 3, and comment, share, score, vote and reward
 * are handled here. Every click dismisses the popup after its action starts. Scoring fetches the
 * comic's score info behind a cancelable loading dialog and then opens a rating dialog, and vote
 * and reward send a logged-out user to the login screen.
 */
package com.solmetec.mkzhd.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.Subscription;
import com.umeng.analytics.MobclickAgent;
import com.umeng.umzid.cache.ComicRatingDialog;
import com.umeng.umzid.cache.ComicDonateDialog;
import com.umeng.umzid.cache.VoteComicDialog;
import com.solmetec.mkzhd.business.social.share.ShareHelper;
import com.umeng.umzid.cache.ApiManager;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicScoreInfo;
import com.solmetec.mkzhd.business.detail.comment.CommentListActivity;
import com.solmetec.mkzhd.business.read.views.ReadTitleView;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.util.HashMap;

public class ReadMorePopup extends PopupWindow implements View.OnClickListener {
    private final ReadTitleView.OnTitleClickListener actionListener;
    private BaseRxActivity activity;
    private boolean isVertical;
    private ComicBean comicBean;
    /**
     * A value of 1 shows the collected icon, and any other value shows the not-collected icon.
     */
    private int collectStatus;
    /**
     * The score request is kept here so that cancelling the loading dialog can unsubscribe it.
     */
    private Subscription scoreSubscription;

    public ReadMorePopup(BaseRxActivity activity, boolean isVertical, ComicBean comicBean, ReadTitleView.OnTitleClickListener actionListener, int collectStatus) {
        super(activity);
        this.activity = activity;
        this.isVertical = isVertical;
        this.comicBean = comicBean;
        this.actionListener = actionListener;
        this.collectStatus = collectStatus;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_popup_read_show_more, null);
        LinearLayout moreRootView = (LinearLayout) contentView.findViewById(R.id.read_show_more_root);
        LinearLayout leftLayout = (LinearLayout) contentView.findViewById(R.id.read_more_buttom_left);
        LinearLayout rightLayout = (LinearLayout) contentView.findViewById(R.id.read_more_buttom_right);
        // In vertical mode both rows take the full width at 60dp tall and stack. Otherwise each
        // gets width 0 and weight 1, so the two split one row equally.
        if (isVertical) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(activity, 60.0F));
            leftLayout.setLayoutParams(p);
            rightLayout.setLayoutParams(p);
            moreRootView.setOrientation(LinearLayout.VERTICAL);
        } else {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, DensityUtils.dip2px(activity, 60.0F), 1f);
            leftLayout.setLayoutParams(p);
            rightLayout.setLayoutParams(p);
            moreRootView.setOrientation(LinearLayout.HORIZONTAL);
        }

        // The items must be bound before `setContentView`, since `bindItems` looks the buttons up
        // in the inflated tree.
        bindItems(contentView);


        //设置view
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window spans the full width but is only as tall as its content, which fits the
        // bottom placement in `show`.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        // 设置背景
        Resources resources = activity.getResources();
        setBackgroundDrawable(new ColorDrawable(resources.getColor(R.color.mkz_read_bg_title_bar)));
        // 设置animation style
        setAnimationStyle(R.style.mkz_ani_push_top);
    }

    private void bindItems(View contentView) {
        TextView tvCollection = (TextView) contentView.findViewById(R.id.tab_more_bottom_collection);
        if (collectStatus == 1) {
            tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_ic_detail_coll_on, 0, 0);
        } else {
            tvCollection.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_read_coll_off, 0, 0);
        }
        tvCollection.setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_bottom_details).setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_bottom_comment).setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_bottom_share).setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_bottom_score).setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_bottom_ticket).setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_bottom_reward).setOnClickListener(this);
        contentView.findViewById(R.id.tab_more_bottom_feedback).setOnClickListener(this);
    }

    public void show() {
        // The menu always opens at the bottom, whatever the orientation.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // The numeric codes are the only thing that tells the listener which menu item was
        // pressed, so they must stay in step with what the listener expects.
        if (view.getId() == R.id.tab_more_bottom_collection) {
            actionListener.onTitleMenuClick(view, 2);
        } else if (view.getId() == R.id.tab_more_bottom_details) {
            actionListener.onTitleMenuClick(view, 7);
        } else if (view.getId() == R.id.tab_more_bottom_comment) {
            showComment();
        } else if (view.getId() == R.id.tab_more_bottom_share) {
            share();
        } else if (view.getId() == R.id.tab_more_bottom_score) {
            showScore();
        } else if (view.getId() == R.id.tab_more_bottom_ticket) {
            vote();
        } else if (view.getId() == R.id.tab_more_bottom_reward) {
            reward();
        } else if (view.getId() == R.id.tab_more_bottom_feedback) {
            actionListener.onTitleMenuClick(view, 3);
        }
        // Dismissal follows every branch, including a click on an unmatched id. The dialog,
        // activity or request started above has already been launched by then.
        dismiss();
    }

    private void showScore() {
        UserManager userManager = UserManager.getInstance();
        // Cancelling the loading dialog unsubscribes the score request, so neither the rating
        // dialog nor the failure toast appears.
        final Dialog dialog = DialogUtils.createLoadingDialog(activity, "", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (scoreSubscription != null && !scoreSubscription.isUnsubscribed()) {
                    scoreSubscription.unsubscribe();
                }
            }
        });
        // The request is bound to the activity lifecycle. It runs on Schedulers.io() and delivers its
        // result on the main thread. Both the success and the failure path dismiss the progress dialog.
        scoreSubscription = ApiManager.getInstance(activity).getComicScoreInfo(comicBean.getComicId(), userManager.getUid(), userManager.getSign())
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicScoreInfo>() {
                    @Override
                    public void call(ComicScoreInfo comicScoreInfo) {
                        DialogUtils.dismissDialog(dialog);
                        // The rating dialog is shown through the activity's support fragment
                        // manager with the fetched score info and the tag "score".
                        ComicRatingDialog.newInstance(comicBean.getComicId(), comicBean.getComicName(), comicScoreInfo)
                                .show(activity.getSupportFragmentManager(), "score");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(dialog);
                        DialogUtils.showToast(activity, "获取评论信息失败", false);
                    }
                });
        // The analytics event is recorded as soon as the request starts, not only when it
        // succeeds.
        HashMap<String, String> map = new HashMap<>();
        map.put("comicTitle", comicBean.getComicName());
        map.put("authorTitle", comicBean.getAuthorName());
        map.put("themeTitle", CommonUtils.getFirstTagName(comicBean.getLabel()));
        MobclickAgent.onEvent(activity, "detailGrade", map);
    }

    /**
     * 打开评论列表
     */
    private void showComment() {
        // A comic status of 0 shows a tip instead of opening the comment list.
        if (comicBean.getStatus() == 0) {
            DialogUtils.showToast(activity, R.string.mkz_comic_down_frame_tip, false);
        } else {
            Intent intent = CommentListActivity.createIntent(activity, comicBean.getComicId(), 0);
            activity.startActivity(intent);
        }

    }

    private void vote() {
        // A logged-out user is sent to login, and the vote dialog is not reopened afterwards.
        if (UserManager.getInstance().isLoggedOut()) {

            goLogin();
        } else {
            // The dialog opens only when the comic is non-null and the host is a
            // `FragmentActivity`. Otherwise the click just closes the popup.
            if (comicBean != null && activity instanceof FragmentActivity) {
                FragmentActivity ac = (FragmentActivity) this.activity;
                VoteComicDialog.newInstance(comicBean, "readEndVote").show(ac.getSupportFragmentManager(), "");
            }

        }
    }


    private void reward() {
        if (UserManager.getInstance().isLoggedOut()) {

            goLogin();
        } else {
            if (comicBean != null && activity instanceof FragmentActivity) {
                FragmentActivity ac = (FragmentActivity) this.activity;
                // Reward follows the same login and host checks as `vote`, opening the donate
                // dialog with its own source tag.
                ComicDonateDialog.newInstance(comicBean, "readEndReward").show(ac.getSupportFragmentManager(), "");
            }

        }
    }

    private void share() {
        // With a null comic nothing happens. With a non-null comic the analytics event is sent
        // even when the share call is skipped by the instanceof check.
        if (comicBean != null) {
            if (activity instanceof Activity) {
                ShareHelper.shareComic(activity, comicBean, "http://a.app.qq.com/o/simple.jsp?pkgname=com.solmetec.mkzhd");
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("comicTitle", comicBean.getComicName());
            map.put("authorTitle", comicBean.getAuthorName());
            map.put("themeTitle", CommonUtils.getFirstTagName(comicBean.getLabel()));
            MobclickAgent.onEvent(activity, "readEndShare", map);
        }
    }


    private void goLogin() {
        // A plain explicit intent with no result callback, so the action that needed login has to
        // be tapped again.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
