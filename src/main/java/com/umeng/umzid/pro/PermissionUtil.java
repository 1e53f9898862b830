/*
 * Runtime-permission helpers built on a PermissionRequester wrapped around the calling Activity.
 * Checks are synchronous through isGranted. Requests return an rx Observable<Boolean> whose value
 * is handed to a PermissionCallback. requestPermissions also binds to a BaseRxActivity's lifecycle
 * and delivers on the main thread, while showPermissionDenied reports a refusal through
 * DialogUtils.showToast.
 */
package com.umeng.umzid.pro;

import android.Manifest;
import android.app.Activity;

import com.umeng.umzid.cache.DialogUtils;

import com.solmetec.library.base.activity.BaseRxActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public final class PermissionUtil {
    public interface PermissionCallback {
        void onResult(Boolean granted);
    }

    public static boolean checkPermission(Activity activity, String permission) {
        PermissionRequester requester = new PermissionRequester(activity);
        // The Boolean is unboxed on return, so a null from isGranted would throw a
        // NullPointerException here.
        Boolean granted = requester.isGranted(permission);
        return granted;
    }

    public static boolean hasWriteStoragePermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestWriteStoragePermission(final Activity activity, final PermissionCallback callback, int requestId) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        PermissionRequester requester = new PermissionRequester(activity);
        // This subscription adds no lifecycle binding, thread switch or error handler, so the
        // callback runs on whichever thread the Observable emits on.
        requester.request(new String[]{permission})
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        // Reports whether the permission was granted.
                        callback.onResult(granted);
                    }
                });
    }

    public static void requestPermissions(final Activity activity, final PermissionCallback callback, String... permission) {
        PermissionRequester requester = new PermissionRequester(activity);
        Observable<Boolean> request = requester.request(permission);
        if (activity instanceof BaseRxActivity) {
            // The activity's bindToLifecycle transformer lets the activity's lifecycle end the
            // subscription before the callback runs.
            request = request.compose(((BaseRxActivity) activity).bindToLifecycle());
        }
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        callback.onResult(granted);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {

                    }
                });
    }

    /** Tells the user that a permission was refused and what the app needed it for. */
    public static void showPermissionDenied(Activity activity, String message) {
        DialogUtils.showToast(activity, message, true);
    }
}
