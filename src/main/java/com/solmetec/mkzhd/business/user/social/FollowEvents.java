/*
 * Gives the fans and follow lists a second set of names for FollowManager's follow-change stream.
 * Publishing goes through FollowManager.updateFollowCount, and both getters return the same
 * FollowManager subject.
 */
package com.solmetec.mkzhd.business.user.social;

import rx.Observable;
import com.solmetec.mkzhd.bean.UserFollower;

/**
 * The follow-change bus under the names the fans and follow lists use. It is FollowManager's
 * subject: publishing adjusts the signed-in user's follow count and re-emits the change.
 */
public final class FollowEvents {

    /**
     * Private and empty, so no instances exist. Only the static members are used.
     */
    private FollowEvents() {
    }

    /**
     * The follower's isFollow() must already hold the new state.
     */
    public static void publish(UserFollower follower) {
        // Nothing is checked here. The follower is handed to FollowManager as is.
        FollowManager.updateFollowCount(follower);
    }

    public static Observable<UserFollower> events() {
        return FollowManager.getFollowSubject();
    }

    /**
     * Same subject as events(). The two names are interchangeable.
     */
    public static Observable<UserFollower> getFollowObservable() {
        return FollowManager.getFollowSubject();
    }
}
