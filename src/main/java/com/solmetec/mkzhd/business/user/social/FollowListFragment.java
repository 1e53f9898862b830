/*
 * Shows a paged list of the users a given user follows, ten per page, with a follow or unfollow
 * button on each row. For the viewer's own list, requestPage uses the token call and marks every
 * returned user as followed; for other users it uses the same login-based branches as the fan
 * list. Row taps open login or run followUser or unfollowUser, which update the row,
 * FollowerManager's uid set and FollowEvents; unfollowing on the own list removes the row. On the
 * own list, FollowEvents are applied by updateFollower, which adds or removes rows and switches
 * between the list and the empty view; rootView2 keeps the empty view so that switch can check it.
 * A user state value of 1 drops the adapter and reloads page one.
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
import rx.functions.Func1;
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

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The pager base calls the overridden hooks, while FollowerListAdapter calls back onFollowClick
 * and onAvatarClick for a row.
 */
public class FollowListFragment extends BasePageListFragment<UserFollower, UserFollowerListResult, UserFollowerListResult> implements FollowerListAdapter.FollowerItemListener {
	/**
	 * Set from the "uid" argument in onCreate; requestPage calls equals on it, so the fragment
	 * expects to be built through newInstance.
	 */
	private String userId;
	/**
	 * Null until createEmptyView runs; updateFollower reads its visibility to decide whether to
	 * show the list again.
	 */
	private View rootView2;
	/**
	 * Computed once in onCreate against the uid logged in at that moment; it is not recomputed
	 * later.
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
			isSelf = TextUtils.equals(userId, UserManager.getInstance().getUid());
		}
		// Only the own list follows FollowEvents, so another user's list never changes from local
		// follow or unfollow taps.
		if (isSelf) {
			FollowEvents.events()
					.compose(this.<UserFollower>bindToLifecycle())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<UserFollower>() {
						@Override
						public void call(UserFollower follower) {
							updateFollower(follower);
						}
					});
		}
		UserManager.getInstance().getStateObservable()
				.compose(this.<Integer>bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer integer) {
						if (integer == 1) {
							// Setting the adapter to null first discards rows loaded before the
							// state change, then page one is fetched again.
							setAdapter(null);
							reloadFirstPage();
						}
					}
				});
	}

	/**
	 * Stores the uid under the same "uid" key that onCreate reads back.
	 */
	public static FollowListFragment newInstance(String uid) {
		Bundle bundle = new Bundle();
		bundle.putString("uid", uid);
		FollowListFragment fragment = new FollowListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected Observable<UserFollowerListResult> requestPage(boolean isReload, int page, int pageSize) {
		String currentUserId = UserManager.getInstance().getUid();
		final String token = UserManager.getInstance().getSign();
		// Own list: every entry is by definition someone the viewer follows, so the flags are
		// forced on instead of being looked up.
		if (userId.equals(currentUserId)) {
			return ApiClient.getInstance(getContext()).getFollowing(userId, token, page, pageSize).flatMap(new Func1<UserFollowerListResult, Observable<UserFollowerListResult>>() {
				@Override
				public Observable<UserFollowerListResult> call(final UserFollowerListResult result) {
					// fromCallable runs the marking when the inner observable is subscribed, after
					// the server page has arrived.
					return Observable.fromCallable(new Callable<UserFollowerListResult>() {
						@Override
						public UserFollowerListResult call() throws Exception {
							List<UserFollower> users = result.getDataList(10);
							for (UserFollower user : users) {
								user.setIsFollow(true);
							}
							// The new result carries only the list; other fields of the server
							// result are not copied into it.
							UserFollowerListResult userFollower = new UserFollowerListResult();
							userFollower.setList(users);
							return userFollower;
						}
					});
				}
			});
		}else if (TextUtils.isEmpty(currentUserId) || TextUtils.isEmpty(token)){
			// Without a uid or token, rows keep whatever follow flags the server returned.
			return ApiClient.getInstance(getContext()).getFollowing(userId, page, pageSize);
		}else {
			// A logged-in viewer's request for someone else's list is passed through
			// fetchFollowersIfLoggedIn before reaching the pager.
			Observable<UserFollowerListResult> r = ApiClient.getInstance(getContext()).getFollowing(userId, page, pageSize);
			return FollowerManager.getInstance().fetchFollowersIfLoggedIn(r, getContext());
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
		View emptyView = super.createEmptyView(emptyParent);

		ImageView fansIconView = (ImageView) emptyView.findViewById(R.id.empty_img);
		fansIconView.setImageResource(R.drawable.ic_my_followers_empty);

		TextView tvEmptyContent = (TextView) emptyView.findViewById(R.id.empty_text);
		TextView tvEmptyTitle = (TextView) emptyView.findViewById(R.id.empty_action_text);
		// Own and others' empty lists use different wording; the image is the same for both.
		if (isSelf) {
			tvEmptyContent.setText(R.string.user_no_following);
			tvEmptyTitle.setText(R.string.user_no_following_hint);
		}else {
			tvEmptyContent.setText(R.string.user_no_following_friend);
			tvEmptyTitle.setText(R.string.user_no_following_hint_friend);
		}
		// Keeping the view lets updateFollower tell whether the empty state is on screen when a
		// follow event arrives.
		rootView2 = emptyView;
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
		// A logged-out tap only opens the login screen; no request is sent.
		if (UserManager.getInstance().isLoggedOut()) {
			Context context = getContext();
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {
			// A followed row asks for confirmation before unfollowing; an unfollowed row follows
			// at once.
			if (follower.isFollow()) {
				confirmUnfollow(follower);
			} else {
				followUser(follower);
			}
		}
	}

	private void confirmUnfollow(final UserFollower follower) {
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
        ApiClient.getInstance(context)
				.follow(user.getUid(), user.getSign(), follower.getUid())
                .compose(this.<FollowResult>bindToLifecycle())
				.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult followResult) {
						DialogUtils.dismissDialog(dialog);
						DialogUtils.showToast(context, followResult.getMessage(), false);
						// The server message is toasted whatever the outcome; the flag,
						// FollowerManager's set, the home refresh and the event happen only when
						// isSuccess is true.
						if (followResult.isSuccess()) {
							follower.setIsFollow(true);
							getAdapter().notifyDataSetChanged();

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
		// Runs on an io thread with callbacks on the main thread, tied to the fragment's lifecycle
		// like followUser.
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
							follower.setIsFollow(false);
							// On the own list the row is removed and shared follow state updated;
							// on another user's list the row only redraws with the new flag, and
							// the shared following set is updated as well.
							if (isSelf) {
								((FollowerListAdapter)getAdapter()).removeFollower(follower);
								FollowerManager.getInstance().removeFollowerUid(follower.getUid());
								UserHomeActivity.requestRefresh();
							}else {
								getAdapter().notifyDataSetChanged();
								FollowerManager.getInstance().removeFollowerUid(follower.getUid());
							}
							// Published in both branches, so an own list in another fragment also
							// drops the row through updateFollower.
							FollowEvents.publish(follower);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// An error only closes the dialog; the row and its flag stay as they were.
						DialogUtils.dismissDialog(dialog);
					}
				});
	}

	/**
	 * Applies a FollowEvents user to the own list: a set flag adds the row, a cleared flag removes
	 * it.
	 */
	private void updateFollower(final UserFollower follower) {
		final FollowerListAdapter adapter;
		// An empty list gets a fresh adapter installed so the first followed user can appear
		// without a reload.
		if (isListEmpty()) {
			adapter = new FollowerListAdapter(getContext(), this);
			setAdapter(adapter);
		} else {
			adapter = (FollowerListAdapter) getAdapter();
		}
		if (follower.isFollow()) {
			// Rows are added through the adapter only, so the pager's paging counters are not
			// touched.
			adapter.addFollower(follower);
			// 空视图正在显示时切换回列表状态
			if (rootView2 != null && rootView2.getVisibility() == View.VISIBLE) {
				showStateView(1);
			}
		}else {
			// Removing the last row makes the adapter empty; then state view 3 is shown and the
			// pager data is cleared so the next load starts over.
			adapter.removeFollower(follower);
			if (adapter.isEmpty()) {
				showStateView(3);
				clearData();
			}
		}
	}
}
