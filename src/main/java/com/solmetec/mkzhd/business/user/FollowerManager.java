/*
 * Keeps one process-wide list of the user ids the signed-in user follows, and uses it to flag
 * items in follower lists. The two fetch methods take an observable of list results and may pair
 * it through Observable.zip with a network request for the current user's followings (page 1, size
 * 1000). Every item from the first source whose uid appears in the network reply gets
 * setIsFollow(true), and the network uids are written into the shared list. Once the list holds
 * ids, fetchFollowersIfLoggedIn flags items from the stored ids without a request. The single-id
 * add, remove and clear methods let other code keep the list current between fetches.
 */
package com.solmetec.mkzhd.business.user;

import android.content.Context;

import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import com.solmetec.mkzhd.bean.UserFollower;
import com.solmetec.mkzhd.bean.UserFollowerListResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class FollowerManager {

    /**
     * The nested holder class is initialised by the JVM only on first access, so INSTANCE is built
     * once, on the first getInstance call.
     */
    private static class InstanceHolder {
        static final FollowerManager INSTANCE = new FollowerManager();
    }

    /**
     * Static, so one list is shared by every caller. The add methods skip uids already present,
     * except when the list is empty: then addFollowerUids copies every input uid unchecked.
     */
    private static List<String> followedUserIds = new ArrayList<>();

    public static FollowerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Merges follower uids into the shared list. On an empty list every uid is appended, so
     * duplicates inside followers remain. Otherwise each uid is compared with equals against every
     * stored id and appended only if none match. Example: stored [a, b] and input uids [b, c] give
     * [a, b, c]. A null followers list throws NullPointerException in the for-each.
     */
    public void addFollowerUids(List<UserFollower> followers) {
        if (ListUtils.isEmpty(followedUserIds)) {
            for (UserFollower follower : followers) {
                followedUserIds.add(follower.getUid());
            }
        } else {
            for (UserFollower follower : followers) {
                boolean contained = false;
                for (String uid : followedUserIds) {
                    if (uid.equals(follower.getUid())) {
                        contained = true;
                    }
                }
                if (!contained) {
                    followedUserIds.add(follower.getUid());
                }
            }
        }
    }

    /**
     * Returns the shared list itself, so changes made through the returned reference change the
     * state every method here reads.
     */
    public List<String> getFollowerUids() {
        return followedUserIds;
    }

    /**
     * Always queries the network. zip waits for one item from each source, flags matches, and
     * replaces the stored ids with the network uids. If either source errors, the zip function
     * never runs and the stored ids stay as they were. The result is a new UserFollowerListResult
     * wrapping the same item objects from the first source. The flatMap re-emits that object
     * unchanged.
     */
    public Observable<UserFollowerListResult> fetchFollowersMerged(Observable<UserFollowerListResult> result, Context context) {
        Observable<UserFollowerListResult> fo = ApiManager.getInstance(context)
                .getUserFollowing(UserManager.getInstance().getUid(),
                        UserManager.getInstance().getSign(), 1, 1000);
        return Observable.zip(result, fo, new Func2<UserFollowerListResult, UserFollowerListResult, UserFollowerListResult>() {
            @Override
            public UserFollowerListResult call(UserFollowerListResult cacheResult, UserFollowerListResult networkResult){
                // Items are changed in place, and the flag is only ever set to true. Example:
                // items x and y with network uids [y] flag only y, and x keeps whatever flag it
                // already had.
                List<UserFollower> lists = cacheResult.getDataList(10);
                List<UserFollower> networkLits = networkResult.getDataList(10);
                for (UserFollower item : lists) {
                    for (UserFollower networkItem : networkLits) {
                        if (item.getUid().equals(networkItem.getUid())) {
                            item.setIsFollow(true);
                        }
                    }
                }

                // Clearing first drops ids missing from the latest reply. It also makes
                // addFollowerUids take its empty-list path, appending every network uid without
                // comparison.
                followedUserIds.clear();
                addFollowerUids(networkLits);

                UserFollowerListResult resultData = new UserFollowerListResult();
                resultData.setList(lists);

                return resultData;
            }
        }).flatMap(new Func1<UserFollowerListResult, Observable<UserFollowerListResult>>() {

            @Override
            public Observable<UserFollowerListResult> call(final UserFollowerListResult data) {
                return Observable.fromCallable(new Callable<UserFollowerListResult>() {

                    @Override
                    public UserFollowerListResult call() throws Exception {
                        return data;
                    }
                });
            }
        });
    }

    /**
     * Whether the network is queried is decided when this method is called, not when the returned
     * observable is subscribed. A list emptied or filled in between does not change which branch
     * runs.
     */
    public Observable<UserFollowerListResult> fetchFollowersIfLoggedIn(Observable<UserFollowerListResult> cacheObservable, Context context) {
        if (ListUtils.isEmpty(followedUserIds)) {
            final Observable<UserFollowerListResult> networkObservable = ApiManager.getInstance(context)
                    .getUserFollowing(UserManager.getInstance().getUid(),
                            UserManager.getInstance().getSign(), 1, 1000);
            return Observable.zip(cacheObservable, networkObservable, new Func2<UserFollowerListResult, UserFollowerListResult, UserFollowerListResult>() {
                @Override
                public UserFollowerListResult call(UserFollowerListResult cacheResult, UserFollowerListResult networkResult) {
                    List<UserFollower> lists = cacheResult.getDataList(10);
                    List<UserFollower> networkLits = networkResult.getDataList(10);
                    for (UserFollower item : lists) {
                        for (UserFollower networkItem : networkLits) {
                            if (item.getUid().equals(networkItem.getUid())) {
                                item.setIsFollow(true);
                            }
                        }
                    }

                    // Unlike fetchFollowersMerged, there is no clear here, so the network uids are
                    // merged into whatever ids the list holds when the zip fires.
                    FollowerManager.this.addFollowerUids(networkLits);

                    UserFollowerListResult resultData = new UserFollowerListResult();
                    resultData.setList(lists);

                    return resultData;
                }
            }).flatMap(new Func1<UserFollowerListResult, Observable<UserFollowerListResult>>() {

                @Override
                public Observable<UserFollowerListResult> call(final UserFollowerListResult data) {
                    return Observable.fromCallable(new Callable<UserFollowerListResult>() {

                        @Override
                        public UserFollowerListResult call() throws Exception {
                            return data;
                        }
                    });
                }
            });
        } else {
            // The stored ids are used alone. An item whose uid is not stored keeps its existing
            // flag.
            return cacheObservable.flatMap(new Func1<UserFollowerListResult, Observable<UserFollowerListResult>>() {
                @Override
                public Observable<UserFollowerListResult> call(final UserFollowerListResult data) {
                    return Observable.fromCallable(new Callable<UserFollowerListResult>() {

                        @Override
                        public UserFollowerListResult call() throws Exception {
                            // Inside fromCallable, the loop runs at subscription time and reads
                            // the shared list as it is then.
                            final List<UserFollower> dataList = data.getDataList(10);
                            for (UserFollower follower : dataList) {
                                for (String uid : followedUserIds) {
                                    if (follower.getUid().equals(uid)) {
                                        follower.setIsFollow(true);
                                    }
                                }
                            }

                            UserFollowerListResult result = new UserFollowerListResult();
                            result.setList(dataList);
                            return result;
                        }
                    });
                }
            });
        }
    }

    /**
     * contains uses equals, so this method adds a given id at most once.
     */
    public void addFollowerUid(String id) {
        if (!followedUserIds.contains(id)) {
            followedUserIds.add(id);
        }
    }

    /**
     * List.remove(Object) removes only the first equal element. A uid stored twice through the
     * unchecked first fill would leave one copy.
     */
    public void removeFollowerUid(String uid) {
        if (followedUserIds.contains(uid)) {
            followedUserIds.remove(uid);
        }
    }

    public void clearFollowers() {
        if (!ListUtils.isEmpty(followedUserIds)) {
            followedUserIds.clear();
        }
    }
}
