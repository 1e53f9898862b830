/*
 * Shows the follower list of the user whose uid comes from the arguments, in pages of 10. Whether
 * that uid is the signed-in user changes the request used and the empty-state text. For the user's
 * own list, follow events from FollowManager update matching rows. A user-state emission of 1
 * rebuilds the list. Follow-button taps send logged-out users to login, ask for confirmation
 * before an unfollow, and otherwise follow. A successful server reply updates the row, the
 * FollowerManager uid set and the shared follow count.
 */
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

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.BaseListFragment;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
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
public class UserFollowerFragment extends BaseListFragment<UserFollower, UserFollowerListResult, UserFollowerListResult> implements FollowerListAdapter.FollowerItemListener {
    /**
     * Uid of the user whose followers are listed; read from the "uid" argument.
     */
    private String uid;
    /**
     * Fixed in onCreate by comparing the argument uid with the current user's uid at that moment.
     */
    boolean isSelf = false;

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
            isSelf = TextUtils.equals(uid, UserManager.getInstance().getUid());
        }
        // Only the user's own list listens for follow events. Delivery moves to the main thread
        // because refreshFollower touches the adapter, and bindToLifecycle ends the subscription
        // with the fragment.
        if (isSelf) {
            FollowManager.getFollowSubject()
                    .compose(this.<UserFollower>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserFollower>() {
                        @Override
                        public void call(UserFollower follower) {
                            refreshFollower(follower);
                        }
                    });
        }
        UserManager.getInstance().getStateObservable()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer state) {
                        // For a state of 1, the adapter is set to null before reload() is called,
                        // so the rows are rebuilt through createAdapter rather than kept from
                        // before.
                        if (state == 1) {
                            UserFollowerFragment.this.setAdapter((ArrayListAdapter) null);
                            UserFollowerFragment.this.reload();
                        }
                    }
                });
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // The text set here is overwritten in both branches below.
        View emptyView = super.createEmptyView(container);
        ((ImageView) emptyView.findViewById(R.id.empty_img)).setImageResource(R.drawable.mkz_default_peoplenull);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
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
    protected int getPageSize() {
        return 10;
    }

    @Override
    protected Observable<UserFollowerListResult> createRequest(boolean refresh, int page, int pageSize) {
        String selfUid = UserManager.getInstance().getUid();
        String sign = UserManager.getInstance().getSign();
        Observable<UserFollowerListResult> observable;
        // Checked on every request against the current uid, not against the isSelf value stored at
        // creation.
        if (uid.equals(selfUid)) {
            Observable<UserFollowerListResult> originObservable = ApiManager.getInstance(getContext())
                    .getUserFans(uid, sign, page, pageSize);
            observable = FollowerManager.getInstance()
                    .fetchFollowersMerged(originObservable, getContext());
        } else if (TextUtils.isEmpty(selfUid) || TextUtils.isEmpty(sign)) {
            observable = ApiManager.getInstance(getContext())
                    .getPersonFans(uid, page, pageSize);
        } else {
            Observable<UserFollowerListResult> originObservable = ApiManager.getInstance(getContext())
                    .getPersonFans(uid, page, pageSize);
            observable = FollowerManager.getInstance()
                    .fetchFollowersIfLoggedIn(originObservable, getContext());
        }
        return observable;
    }

    @Override
    protected ArrayListAdapter<UserFollower> createAdapter() {
        return new FollowerListAdapter(getContext(), this);
    }

    @Override
    protected UserFollowerListResult parseResponse(UserFollowerListResult result) {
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
        // Skipped while the list is empty, so that the adapter is not cast and updated in that
        // state.
        if (!isListEmpty()) {
            FollowerListAdapter adapter = (FollowerListAdapter) getAdapter();
            // When the event carries the same object this list holds, as after followUser or
            // unfollowUser below, updateFollower redraws without comparing flags.
            adapter.updateFollower(follower);
        }
    }

    /**
     * Network call runs on the io scheduler, and the result is handled on the main thread. The
     * loading dialog is dismissed on both success and error. Local state changes only when the
     * server reports success, and the server message is toasted either way.
     */
    private void followUser(final UserFollower follower) {
        UserManager userManager = UserManager.getInstance();
        final Context context = getContext();
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "", false, null);
        ApiManager.getInstance(context)
                .addFollow(userManager.getUid(), userManager.getSign(), follower.getUid())
                .compose(this.<FollowResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult followResult) {
                        DialogUtils.dismissDialog(loadingDialog);
                        DialogUtils.showToast(context, followResult.getMessage(), false);
                        if (followResult.isSuccess()) {
                            // The row object itself is changed and then redrawn, so the adapter
                            // holds the new state at once.
                            follower.setIsFollow(true);
                            UserFollowerFragment.this.getAdapter().notifyDataSetChanged();
                            FollowerManager.getInstance().addFollowerUid(follower.getUid());
                            UserHomeActivity.requestRefresh();
                            // Adds one to the shared count and emits this same object. On the
                            // user's own list that event returns through refreshFollower.
                            FollowManager.updateFollowCount(follower);
                        }
                    }
                }, new Action1<Throwable>() {
                    // On a network error only the dialog is closed. There is no toast, and the row
                    // keeps its state.
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
    }

    /**
     * Only the confirm button triggers the unfollow; no listener is given for the other button.
     */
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
     * Works like followUser, but uses the cancel call, removes the uid from FollowerManager and
     * lowers the count by one on success.
     */
    private void unfollowUser(final UserFollower follower) {
        UserManager userManager = UserManager.getInstance();
        final Context context = getContext();
        final Dialog loadingDialog = DialogUtils.createLoadingDialog(context, "", false, null);
        ApiManager.getInstance(context)
                .cancelFollow(userManager.getUid(), userManager.getSign(), follower.getUid())
                .compose(this.<FollowResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult followResult) {
                        DialogUtils.dismissDialog(loadingDialog);
                        DialogUtils.showToast(context, followResult.getMessage(), false);
                        if (followResult.isSuccess()) {
                            follower.setIsFollow(false);
                            UserFollowerFragment.this.getAdapter().notifyDataSetChanged();
                            FollowerManager.getInstance().removeFollowerUid(follower.getUid());
                            UserHomeActivity.requestRefresh();
                            FollowManager.updateFollowCount(follower);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogUtils.dismissDialog(loadingDialog);
                    }
                });
    }
}
