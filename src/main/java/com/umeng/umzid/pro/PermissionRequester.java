/*
 * Turns a set of permission names into one Boolean answer. Permissions that are already granted
 * become immediate granted results. The rest are tied to BehaviorSubjects kept on a fragment that
 * is found by tag or added on first need, and only those without a subject yet are asked for, in a
 * single requestPermissions call.
 */
package com.umeng.umzid.pro;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.umeng.umzid.cache.Permission;
import com.umeng.umzid.cache.RxPermissionsFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * Asks for runtime permissions through a headless RxPermissionsFragment added to the activity and
 * answers whether all of them were granted.
 */
public class PermissionRequester {
    /**
     * Fragment tag that lets repeated calls find and share one fragment and its subjects.
     */
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads the activity's current grant state through ContextCompat, without asking the user.
     */
    public Boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> asked = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                results.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            // Created lazily, so a request where everything is already granted never touches the
            // FragmentManager.
            if (fragment == null) {
                fragment = fragment();
            }
            BehaviorSubject<Permission> subject = fragment.getSubject(permission);
            // An existing subject means this permission already has a pending request; the new
            // call joins that subject instead of asking again.
            if (subject == null) {
                subject = BehaviorSubject.create();
                fragment.putSubject(permission, subject);
                asked.add(permission);
            }
            results.add(subject);
        }
        // fragment is always non-null here, because any entry in asked came from the branch that
        // created it.
        if (!asked.isEmpty()) {
            fragment.requestPermissions(asked.toArray(new String[0]), 42);
        }
        // concat keeps the input order, and toList emits only after every source has completed. An
        // empty permissions array gives true, since the loop finds nothing denied.
        return Observable.concat(Observable.from(results)).toList().map(new Func1<List<Permission>, Boolean>() {
            @Override
            public Boolean call(List<Permission> answers) {
                for (Permission answer : answers) {
                    if (!answer.granted) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private RxPermissionsFragment fragment() {
        FragmentManager manager = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            // commitNow attaches the fragment synchronously, so it is in place before
            // requestPermissions runs.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
