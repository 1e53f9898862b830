/*
 * Keeps the signed-in user's follow count in step with follow and unfollow actions, and broadcasts
 * each change. Callers either pass a ready UserFollower to updateFollowCount or a uid and flag to
 * postFollowChange, which wraps them and takes the same path; the count is changed first, then the
 * event is emitted.
 */
package com.solmetec.mkzhd.business.user.social;

import rx.Observable;
import rx.subjects.PublishSubject;
import com.solmetec.mkzhd.bean.UserFollower;
import com.solmetec.mkzhd.business.user.UserManager;

public final class FollowManager {
    /**
     * Shared by every caller; as a PublishSubject it hands subscribers only the events emitted
     * after they subscribe.
     */
    private static final PublishSubject<UserFollower> followSubject = PublishSubject.create();

    /**
     * Moves the stored count by exactly one, up for a follow and down for an unfollow, with no
     * bound checks.
     */
    public static void updateFollowCount(UserFollower follower) {
        UserManager userManager = UserManager.getInstance();
        int followCount = userManager.getUserRelationInfo().getFollowCount();
        if (follower.isFollow()) {
            ++followCount;
        } else {
            --followCount;
        }
        userManager.getUserRelationInfo().setFollowCount(followCount);
        // Emitted after the new count is stored, so subscribers that read the count see the
        // updated value.
        followSubject.onNext(follower);
    }

    public static void postFollowChange(String uid, boolean isFollow) {
        UserFollower follower = new UserFollower();
        follower.setUid(uid);
        follower.setIsFollow(isFollow);
        updateFollowCount(follower);
    }

    public static Observable<UserFollower> getFollowSubject() {
        return followSubject;
    }
}
