/*
 * A retained, UI-less fragment that routes runtime permission results to RxJava subjects. Callers
 * store a BehaviorSubject per permission name with putSubject and then call requestPermissions2.
 * The system answers in onRequestPermissionsResult, which adds a rationale flag for each name and
 * passes everything to notifyPermissionResults. That method emits one Permission for each name,
 * completes the subject, and removes it from the map, so each subject carries exactly one result.
 */
package com.umeng.umzid.cache;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import rx.subjects.BehaviorSubject;

public class RxPermissionsFragment extends Fragment {

    // Contains all the current permission requests.
    // Once granted or denied, they are removed from it.
    private Map<String, BehaviorSubject<Permission>> pendingSubjects = new HashMap<>();

    /**
     * log writes to Logcat only while this is true.
     */
    private boolean loggingEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes keeps pendingSubjects alive between a
        // request and its result.
        setRetainInstance(true);
    }


    @TargetApi(Build.VERSION_CODES.M)
    void requestPermissions2(String[] permissions) {
        // The fixed request code 42 must match the check in onRequestPermissionsResult, or results
        // are ignored.
        requestPermissions(permissions, 42);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results with any other request code are not delivered to subjects.
        if (requestCode == 42) {
            boolean[] shouldShowRequestPermissionRationale = new boolean[permissions.length];

            for (int i = 0; i < permissions.length; i++) {
                shouldShowRequestPermissionRationale[i] = shouldShowRequestPermissionRationale(permissions[i]);
            }

            notifyPermissionResults(permissions, grantResults, shouldShowRequestPermissionRationale);
        }
    }


    void notifyPermissionResults(String[] permissions, int[] grantResults, boolean[] shouldShowRequestPermissionRationale) {
        for (int i = 0, size = permissions.length; i < size; i++) {

            log("onRequestPermissionsResult  " + permissions[i]);
            // Find the corresponding subject
            BehaviorSubject<Permission> subject = pendingSubjects.get(permissions[i]);
            // A missing subject ends the whole loop with return, so names later in the same result
            // get no emission either.
            if (subject == null) {//当没有找到对应subject时就不能把权限正确返回回来，不会触发requestEach返回值
                // No subject found
                Log.e("RxPermissions", "RxPermissions.onRequestPermissionsResult invoked but didn't find the corresponding permission request.");
                return;
            }
            // Removed before emitting, so a new request for the same name can register a fresh
            // subject.
            pendingSubjects.remove(permissions[i]);
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // onNext comes before onCompleted; a BehaviorSubject also replays this last value to
            // anyone who subscribes afterwards.
            subject.onNext(new Permission(permissions[i], granted, shouldShowRequestPermissionRationale[i]));
            subject.onCompleted();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isGranted(String permission) {
        // checkSelfPermission needs API 23, which the TargetApi annotation marks; the fragment
        // must be attached for getActivity to be non-null.
        return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    boolean isRevoked(String permission) {
        return getActivity().getPackageManager().isPermissionRevokedByPolicy(permission, getActivity().getPackageName());
    }

    public BehaviorSubject<Permission> getSubject(String permission) {
        return pendingSubjects.get(permission);
    }

    public boolean containsSubject(String permission) {
        return pendingSubjects.containsKey(permission);
    }

    public BehaviorSubject<Permission> putSubject(String permission, BehaviorSubject<Permission> subject) {
        // Replaces any subject already stored for this name and returns the old one, or null if
        // there was none.
        return pendingSubjects.put(permission, subject);
    }

    void log(String message) {
        if (loggingEnabled) {
            Log.d("RxPermissions", message);
        }
    }
}
