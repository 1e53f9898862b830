package com.solmetec.mkzhd.business.user.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.pro.ij;
import com.umeng.umzid.pro.jd;
import com.umeng.umzid.pro.lj;
import com.umeng.umzid.pro.vl;
import com.solmetec.library.utils.DialogToastUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.UserFollower;
import com.solmetec.mkzhd.bean.UserFollowerListResult;
import com.solmetec.mkzhd.bean.social.FollowResult;
import com.solmetec.mkzhd.business.user.FollowManager;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.home.UserHomeActivity;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import rx.d;

/**
 * Paged list of users who follow userId; the follow button toggles the signed-in user's follow of
 * each row.
 */
public class FansListFragment extends BasePageListFragment<UserFollower, UserFollowerListResult, UserFollowerListResult> implements FollowerAdapter.FollowerListener {
	private String userId;
	boolean isSelf = false;

	@Override
	protected jd<UserFollower> createAdapter() {
		return new FollowerAdapter(getContext(), this);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			userId = getArguments().getString("uid");
			// isSelf is fixed here from the login state at creation; a later login does not change
			// it.
			isSelf = TextUtils.equals(userId, UserManager.getInstance().getUserId());
		}
		// Only the own fans list listens to follow events, so followers added elsewhere appear
		// here at once.
		if (isSelf) {
			FollowEvents.events()
					.a(bindToLifecycle())
					.a(ij.a())
					.b(new lj<UserFollower>() {
						@Override
						public void call(UserFollower follower) {
							onNewFollower(follower);
						}
					});
		}
		UserManager.getInstance().loginStateChanges()
				.a(bindToLifecycle())
				.a(ij.a())
				.b(new lj<Integer>() {
					@Override
					public void call(Integer integer) {
						// Login state 1 drops the old adapter and reloads page 1 so follow state
						// matches the new user.
						if (integer == 1) {
							setAdapter(null);
							reloadFirstPage();
						}
					}
				});
	}

	public static FansListFragment newInstance(String uid) {
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		FansListFragment fragment = new FansListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected d<UserFollowerListResult> requestPage(boolean isReload, int page, int pageSize) {
		String uid = UserManager.getInstance().getUserId();
		String token = UserManager.getInstance().getToken();
		// Own list is loaded with the token and marked by withFollowState; for anyone else,
		// logged-out viewers get the raw list and logged-in viewers get withFollowStatus.
		if (userId.equals(uid)) {
			d<UserFollowerListResult> r = ApiClient.getInstance(getContext()).getFans(userId, token, page, pageSize);
			return FollowManager.getInstance().withFollowState(r, getContext());
		}else if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)){
			return ApiClient.getInstance(getContext()).getFans(userId, page, pageSize);
		}else {
			d<UserFollowerListResult> r = ApiClient.getInstance(getContext()).getFans(userId, page, pageSize);
			return FollowManager.getInstance().withFollowStatus(r,getContext());
		}
	}

	@Override
	protected UserFollowerListResult processResult(UserFollowerListResult result) {
		return result;
	}

	@Override
    protected int getPageSize() {
        return 10;
    }

	@Override
	protected View createEmptyView(ViewGroup emptyParent) {
		View emptyView = super.createEmptyView(emptyParent);

		ImageView fansIconView = (ImageView) emptyView.findViewById(R.id.iv_user_active_icon);
		fansIconView.setImageResource(R.drawable.ic_my_followers_empty);

		// This title is set again below in both branches, so this first call has no lasting
		// effect.
		TextView tvEmptyContent = (TextView) emptyView.findViewById(R.id.tv_empty_title);
		tvEmptyContent.setText(R.string.user_no_fans);
		TextView tvEmptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_content);
		if (isSelf) {
			tvEmptyContent.setText(R.string.user_no_fans);
			tvEmptyTitle.setText(R.string.user_no_fans_hint);
		}else {
			tvEmptyContent.setText(R.string.user_no_fans_friend);
			tvEmptyTitle.setText(R.string.user_no_fans_hint_friend);
		}
		return emptyView;
	}

	@Override
	public void onQueryChanged(String key) {

	}

	@Override
	public void onFollowClick(final UserFollower follower) {
		// Logged-out users are sent to login instead of following; the tapped row is not
		// remembered.
		if (UserManager.getInstance().isLoggedOut()) {
			Context context = getContext();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {
			// Unfollowing asks for confirmation first; following runs at once.
			if (follower.isFollow()) {
				confirmUnfollow(follower);
			} else {
				followUser(follower);
			}
		}
	}

	private void confirmUnfollow(final UserFollower follower) {
		DialogToastUtils.showConfirmDialog(getActivity(), null, getString(R.string.confirm_unfollow), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				unfollowUser(follower);
			}
		}, null);
	}

    private void followUser(final UserFollower follower) {
		UserManager user = UserManager.getInstance();
		final Context context = getContext();
		// The loading dialog is closed on both success and error; a failed result still shows the
		// server message.
		final Dialog dialog = DialogToastUtils.showLoading(context, "", false, null);
		ApiClient.getInstance(context)
				.follow(user.getUserId(), user.getToken(), follower.getUid())
				.a(bindToLifecycle())
				.b(vl.d())
				.a(ij.a())
				.b(new lj<FollowResult>() {
					@Override
					public void call(FollowResult followResult) {
						DialogToastUtils.dismissDialog(dialog);
						DialogToastUtils.showToast(context, followResult.getMessage(), false);
						if (followResult.isSuccess()) {
							follower.setIsFollow(true);
							getAdapter().notifyDataSetChanged();

							// After the row is redrawn, the shared following set, the user home
							// page and the event stream are updated so other lists agree.
							FollowManager.getInstance().addFollowing(follower.getUid());
							UserHomeActivity.refresh();
							FollowEvents.publish(follower);
						}
					}
				}, new lj<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						DialogToastUtils.dismissDialog(dialog);
					}
				});
	}

	private void unfollowUser(final UserFollower follower) {
		UserManager user = UserManager.getInstance();
		final Context context = getContext();
		final Dialog dialog = DialogToastUtils.showLoading(context, "", false, null);
		ApiClient.getInstance(context)
				.unfollow(user.getUserId(), user.getToken(), follower.getUid())
				.a(bindToLifecycle())
				.b(vl.d())
				.a(ij.a())
				.b(new lj<FollowResult>() {
					@Override
					public void call(FollowResult result) {
						DialogToastUtils.dismissDialog(dialog);
						DialogToastUtils.showToast(context, result.getMessage(), false);
						if (result.isSuccess()) {

							follower.setIsFollow(false);
							getAdapter().notifyDataSetChanged();

							FollowManager.getInstance().removeFollowing(follower.getUid());
							UserHomeActivity.refresh();
							FollowEvents.publish(follower);
						}
					}
				}, new lj<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						DialogToastUtils.dismissDialog(dialog);
					}
				});
	}

	private void onNewFollower(UserFollower follower) {
		// An empty list has no adapter data to add to, so a new follower is not shown until a
		// reload.
		if (!isListEmpty()) {
			((FollowerAdapter)getAdapter()).prependFollower(follower);
		}
	}
}
