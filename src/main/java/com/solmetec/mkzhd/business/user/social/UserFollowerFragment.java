package com.solmetec.mkzhd.business.user.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.aei;
import com.umeng.umzid.cache.agd;
import com.umeng.umzid.cache.ain;
import com.umeng.umzid.cache.asq;
import com.umeng.umzid.cache.ata;
import com.umeng.umzid.cache.atl;
import com.umeng.umzid.cache.ayg;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UserFollower;
import com.solmetec.mkzhd.bean.UserFollowerListResult;
import com.solmetec.mkzhd.bean.social.FollowResult;
import com.solmetec.mkzhd.business.user.FollowerManager;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.home.UserHomeActivity;
import com.solmetec.mkzhd.common.utils.DialogUtils;

/**
 * 用户粉丝列表fragment
 */
public class UserFollowerFragment extends agd<UserFollower, UserFollowerListResult, UserFollowerListResult> implements FollowerListAdapter.FollowerItemListener {
    /**
     * The user whose fans are listed, read from the arguments bundle in onCreate.
     */
    private String uid;
    /**
     * True only when uid equals the signed-in uid. It is decided once in onCreate and controls
     * both the follow-event subscription and the empty-state wording.
     */
    boolean isSelf = false;

    /**
     * The uid travels in the arguments bundle so that it survives fragment recreation.
     */
    public static UserFollowerFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("uid", userId);
        UserFollowerFragment fragment = new UserFollowerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            // TextUtils.equals is used because either uid may be null, which would throw on
            // String.equals.
            isSelf = TextUtils.equals(uid, UserManager.getInstance().getUid());
        }
        // Follow changes made elsewhere are applied to this list only when it shows the signed-in
        // user's own fans. The subscription is bound to this fragment's lifecycle through v().
        if (isSelf) {
            FollowManager.getFollowSubject()
                    .a(v())
                    .a(ata.a())
                    .b(new atl<UserFollower>() {
                        @Override
                        public void call(UserFollower follower) {
                            refreshFollower(follower);
                        }
                    });
        }
        UserManager.getInstance().getStateObservable()
                .a(v())
                .a(ata.a())
                .b(new atl<Integer>() {
                    @Override
                    public void call(Integer state) {
                        // On state 1 the adapter is cleared and the list is reloaded, so follow
                        // flags computed for a previous session are not kept.
                        if (state == 1) {
                            UserFollowerFragment.this.a((aei) null);
                            UserFollowerFragment.this.p();
                        }
                    }
                });
    }

    @Override
    protected View b(ViewGroup container) {
        View emptyView = super.b(container);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.mkz_default_peoplenull);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        // This default is overwritten by both branches below. It only matters if isSelf handling
        // changes.
        emptyText.setText(R.string.mkz_no_fans);
        TextView actionText = (TextView) emptyView.findViewById(R.id.empty_action_text);
        if (isSelf) {
            emptyText.setText(R.string.mkz_no_fans);
            actionText.setText(R.string.mkz_no_fans_action);
        } else {
            emptyText.setText(R.string.mkz_others_no_fans);
            actionText.setText(R.string.mkz_others_no_fans_action);
        }
        return emptyView;
    }

    @Override
    protected int h() {
        // Page size passed to the load method below.
        return 10;
    }

    @Override
    protected asq<UserFollowerListResult> a(boolean refresh, int page, int pageSize) {
        String selfUid = UserManager.getInstance().getUid();
        String sign = UserManager.getInstance().getSign();
        asq<UserFollowerListResult> observable;
        if (uid.equals(selfUid)) {
            asq<UserFollowerListResult> originObservable = ain.a(getContext())
                    .e(uid, sign, page, pageSize);
            observable = FollowerManager.getInstance()
                    .fetchFollowersMerged(originObservable, getContext());
        } else if (TextUtils.isEmpty(selfUid) || TextUtils.isEmpty(sign)) {
            observable = ain.a(getContext())
                    .c(uid, page, pageSize);
        } else {
            asq<UserFollowerListResult> originObservable = ain.a(getContext())
                    .c(uid, page, pageSize);
            observable = FollowerManager.getInstance()
                    .fetchFollowersIfLoggedIn(originObservable, getContext());
        }
        return observable;
    }

    @Override
    protected aei<UserFollower> j() {
        return new FollowerListAdapter(getContext(), this);
    }

    @Override
    protected UserFollowerListResult a(UserFollowerListResult result) {
        return result;
    }

    @Override
    public void onAvatarClick(String uid) {
    }

    @Override
    public void onFollowClick(UserFollower follower) {
        if (UserManager.getInstance().isLoggedOut()) {
            Context context = getContext();
            context.startActivity(new Intent(context, LoginActivity.class));
        } else if (follower.isFollow()) {
            confirmUnfollow(follower);
        } else {
            followUser(follower);
        }
    }

    private void refreshFollower(UserFollower follower) {
        // Skipped while k() is true, so that f() is not cast and updated in that state.
        if (!k()) {
            FollowerListAdapter adapter = (FollowerListAdapter) f();
            adapter.updateFollower(follower);
        }
    }

    /**
     * Network call runs on ayg.c(), and the result is handled on ata.a(). The loading dialog is
     * dismissed on both success and error. Local state changes only when the server reports
     * success, and the server message is toasted either way.
     */
    private void followUser(final UserFollower follower) {
        UserManager userManager = UserManager.getInstance();
        final Context context = getContext();
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "", false, null);
        ain.a(context)
                .t(userManager.getUid(), userManager.getSign(), follower.getUid())
                .a(v())
                .b(ayg.c())
                .a(ata.a())
                .b(new atl<FollowResult>() {
                    @Override
                    public void call(FollowResult followResult) {
                        DialogUtils.dismissDialog(loadingDialog);
                        DialogUtils.showToast(context, followResult.getMessage(), false);
                        if (followResult.isSuccess()) {
                            follower.setIsFollow(true);
                            UserFollowerFragment.this.f().notifyDataSetChanged();
                            FollowerManager.getInstance().addFollowerUid(follower.getUid());
                            UserHomeActivity.notifyFollowChanged();
                            // Must run after setIsFollow, because updateFollowCount reads
                            // isFollow() to decide between +1 and -1. It also broadcasts the
                            // change to subscribers.
                            FollowManager.updateFollowCount(follower);
                        }
                    }
                }, new atl<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
    }

    private void confirmUnfollow(final UserFollower follower) {
        DialogUtils.showConfirmDialog(getActivity(), null,
                getString(R.string.mkz_cancel_follow_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unfollowUser(follower);
                    }
                }, null
        );
    }

    /**
     * Mirror of followUser. The flag is set to false before updateFollowCount, so the count drops
     * by one.
     */
    private void unfollowUser(final UserFollower follower) {
        UserManager userManager = UserManager.getInstance();
        final Context context = getContext();
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "", false, null);
        ain.a(context)
                .u(userManager.getUid(), userManager.getSign(), follower.getUid())
                .a(v())
                .b(ayg.c())
                .a(ata.a())
                .b(new atl<FollowResult>() {
                    @Override
                    public void call(FollowResult followResult) {
                        DialogUtils.dismissDialog(loadingDialog);
                        DialogUtils.showToast(context, followResult.getMessage(), false);
                        if (followResult.isSuccess()) {
                            follower.setIsFollow(false);
                            UserFollowerFragment.this.f().notifyDataSetChanged();
                            FollowerManager.getInstance().removeFollowerUid(follower.getUid());
                            UserHomeActivity.notifyFollowChanged();
                            FollowManager.updateFollowCount(follower);
                        }
                    }
                }, new atl<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
    }
}
