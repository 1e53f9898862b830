/*
 * Shows a paged list of the users who follow a given user, ten per page, with a follow or unfollow
 * button on each row. requestPage picks one of three server calls by whether the viewed uid is the
 * logged-in uid and whether a uid and token exist. A row tap either opens login or runs followUser
 * or unfollowUser; on success these flip the row's flag, update FollowerManager's uid set, ask
 * UserHomeActivity to refresh and publish the user on FollowEvents. On the viewer's own list,
 * FollowEvents of followed users are put at the top of a non-empty list. A user state value of 1
 * drops the adapter and reloads page one.
 */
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

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.umeng.umzid.cache.DialogUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.UserFollower;
import com.solmetec.mkzhd.bean.UserFollowerListResult;
import com.solmetec.mkzhd.bean.social.FollowResult;
import com.solmetec.mkzhd.business.user.FollowerManager;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.business.user.home.UserHomeActivity;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import rx.Observable;

/**
 * The pager base calls createAdapter, requestPage, parseResponse and getPageSize, while
 * FollowerListAdapter calls back onFollowClick and onAvatarClick for a row.
 */
public class FansListFragment extends BasePageListFragment<UserFollower, UserFollowerListResult, UserFollowerListResult> implements FollowerListAdapter.FollowerItemListener {
	/**
	 * Set from the "uid" argument in onCreate; requestPage calls equals on it, so the fragment
	 * expects to be built through newInstance.
	 */
	private String userId;
	/**
	 * Computed once in onCreate against the uid logged in at that moment; a later login or logout
	 * does not change it.
	 */
	boolean isSelf = false;

	@Override
	protected ArrayListAdapter<UserFollower> createAdapter() {
		return new FollowerListAdapter(getContext(), this);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			userId = getArguments().getString("uid");
			// TextUtils.equals counts two nulls as equal, so a null argument with no logged-in uid
			// also makes isSelf true.
			isSelf = TextUtils.equals(userId, UserManager.getInstance().getUid());
		}
		// Only the own list subscribes, so fan lists of other users never change from local follow
		// events.
		if (isSelf) {
			FollowEvents.events()
					.compose(this.<UserFollower>bindToLifecycle())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<UserFollower>() {
						@Override
						public void call(UserFollower follower) {
							onNewFollower(follower);
						}
					});
		}
		// bindToLifecycle ends this subscription with the fragment, and observeOn keeps the
		// adapter work on the main thread.
		UserManager.getInstance().getStateObservable()
				.compose(this.<Integer>bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer integer) {
						// Setting the adapter to null first discards the rows and follow flags
						// loaded before the state change, then page one is fetched again.
						if (integer == 1) {
							setAdapter(null);
							reloadFirstPage();
						}
					}
				});
	}

	/**
	 * Stores the uid under the same "uid" key that onCreate reads back.
	 */
	public static FansListFragment newInstance(String uid) {
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		FansListFragment fragment = new FansListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected Observable<UserFollowerListResult> requestPage(boolean isReload, int page, int pageSize) {
		String uid = UserManager.getInstance().getUid();
		String token = UserManager.getInstance().getSign();
		// Own list is loaded with the token and marked by fetchFollowersMerged; for anyone else,
		// logged-out viewers get the raw list and logged-in viewers get fetchFollowersIfLoggedIn.
		if (userId.equals(uid)) {
			// page and pageSize come straight from the base pager; pageSize is the 10 returned by
			// getPageSize.
			Observable<UserFollowerListResult> r = ApiClient.getInstance(getContext()).getFans(userId, token, page, pageSize);
			return FollowerManager.getInstance().fetchFollowersMerged(r, getContext());
		}else if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)){
			return ApiClient.getInstance(getContext()).getFans(userId, page, pageSize);
		}else {
			Observable<UserFollowerListResult> r = ApiClient.getInstance(getContext()).getFans(userId, page, pageSize);
			return FollowerManager.getInstance().fetchFollowersIfLoggedIn(r,getContext());
		}
	}

	/**
	 * The request already yields the list result type, so it passes through unchanged.
	 */
	@Override
	protected UserFollowerListResult parseResponse(UserFollowerListResult result) {
		return result;
	}

	@Override
    protected int getPageSize() {
        return 10;
    }

	@Override
	protected View createEmptyView(ViewGroup emptyParent) {
		// The base empty view supplies the image and text views looked up below; only their
		// content is replaced.
		View emptyView = super.createEmptyView(emptyParent);

		ImageView fansIconView = (ImageView) emptyView.findViewById(R.id.empty_img);
		fansIconView.setImageResource(R.drawable.ic_my_followers_empty);

		TextView tvEmptyContent = (TextView) emptyView.findViewById(R.id.empty_text);
		tvEmptyContent.setText(R.string.user_no_fans);
		TextView tvEmptyTitle = (TextView) emptyView.findViewById(R.id.empty_action_text);
		// Both branches overwrite the text set just above, so the wording depends only on isSelf.
		if (isSelf) {
			tvEmptyContent.setText(R.string.user_no_fans);
			tvEmptyTitle.setText(R.string.user_no_fans_hint);
		}else {
			tvEmptyContent.setText(R.string.user_no_fans_friend);
			tvEmptyTitle.setText(R.string.user_no_fans_hint_friend);
		}
		return emptyView;
	}

	/**
	 * Avatar taps do nothing in this list.
	 */
	@Override
	public void onAvatarClick(String key) {

	}

	@Override
	public void onFollowClick(final UserFollower follower) {
		// A logged-out tap only opens the login screen; no request is sent and the row keeps its
		// flag.
		if (UserManager.getInstance().isLoggedOut()) {
			Context context = getContext();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {
			// The row's current flag picks the action: a followed row asks for confirmation first,
			// an unfollowed row follows at once.
			if (follower.isFollow()) {
				confirmUnfollow(follower);
			} else {
				followUser(follower);
			}
		}
	}

	private void confirmUnfollow(final UserFollower follower) {
		// unfollowUser runs only from the listener passed here.
		DialogUtils.showConfirmDialog(getActivity(), null, getString(R.string.confirm_unfollow), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				unfollowUser(follower);
			}
		}, null);
	}

    private void followUser(final UserFollower follower) {
		UserManager user = UserManager.getInstance();
		final Context context = getContext();
		// The loading dialog is dismissed in both the result and the error callback, so either
		// outcome closes it.
		final Dialog dialog = DialogUtils.createLoadingDialog(context, "", false, null);
		// The request runs on an io thread, its callbacks run on the main thread, and
		// bindToLifecycle stops them once the fragment's lifecycle ends.
		ApiClient.getInstance(context)
				.follow(user.getUid(), user.getSign(), follower.getUid())
				.compose(this.<FollowResult>bindToLifecycle())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<FollowResult>() {
					@Override
					public void call(FollowResult followResult) {
						DialogUtils.dismissDialog(dialog);
						// The server message is toasted whatever the outcome; local state changes
						// only when isSuccess is true.
						DialogUtils.showToast(context, followResult.getMessage(), false);
						if (followResult.isSuccess()) {
							follower.setIsFollow(true);
							getAdapter().notifyDataSetChanged();

							// After the row redraws, shared state follows: the uid joins
							// FollowerManager's set, the user home page is asked to refresh and
							// FollowEvents listeners receive the user.
							FollowerManager.getInstance().addFollowerUid(follower.getUid());
							UserHomeActivity.requestRefresh();
							FollowEvents.publish(follower);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// An error only closes the dialog; the row keeps its flag and no message
						// is shown.
						DialogUtils.dismissDialog(dialog);
					}
				});
	}

	private void unfollowUser(final UserFollower follower) {
		UserManager user = UserManager.getInstance();
		final Context context = getContext();
		final Dialog dialog = DialogUtils.createLoadingDialog(context, "", false, null);
		ApiClient.getInstance(context)
				.unfollow(user.getUid(), user.getSign(), follower.getUid())
				.compose(this.<FollowResult>bindToLifecycle())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<FollowResult>() {
					@Override
					public void call(FollowResult result) {
						DialogUtils.dismissDialog(dialog);
						DialogUtils.showToast(context, result.getMessage(), false);
						if (result.isSuccess()) {

							// Mirrors followUser: the flag is cleared, the row redraws and the uid
							// leaves FollowerManager's set.
							follower.setIsFollow(false);
							getAdapter().notifyDataSetChanged();

							FollowerManager.getInstance().removeFollowerUid(follower.getUid());
							UserHomeActivity.requestRefresh();
							FollowEvents.publish(follower);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						DialogUtils.dismissDialog(dialog);
					}
				});
	}

	/**
	 * Receives FollowEvents on the own list only.
	 */
	private void onNewFollower(UserFollower follower) {
		// Nothing is added to an empty list, and only users whose flag is set are inserted, at the
		// top.
		if (!isListEmpty() && follower.isFollow()) {
			((FollowerListAdapter)getAdapter()).prependFollower(follower);
		}
	}
}
