/*
 * Drives the avatar change and single-field profile updates for a view. start offers the avatar
 * sources, and only index 1 asks for the camera permission and then launches the camera with a
 * timestamped output file in an "mkz" folder under the public pictures directory. detach builds
 * the same file again from photoFileName and passes its Uri to the view. uploadAvatar sends a file
 * through the model and, when a URL comes back, chains into submitUserInfo with the "avatar" key,
 * which updates the server and then the locally saved UserInfo. Each flow keeps one Subscription,
 * so a new call or a dialog cancel drops the previous request.
 */
package com.solmetec.mkzhd.business.user.center;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.pro.PermissionUtil;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.UploadImageResult;
import com.solmetec.mkzhd.bean.UserInfo;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.DialogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AvatarPresenter implements AvatarUploadContract.Presenter {

    private AvatarUploadContract.ContractView view;
    private AvatarUploadContract.Model model;
    /**
     * Name of the last generated capture file. It stays null until openCamera runs with storage
     * mounted, and detach reads it to find the photo again.
     */
    private String photoFileName;
    /**
     * At most one request per flow is live: each new call, and the matching cancel listener,
     * unsubscribes the Subscription held here.
     */
    private Subscription updateSubscription;
    private Subscription uploadSubscription;
    /**
     * Shared by both flows. uploadAvatar stores its dialog here and the chained submitUserInfo
     * dismisses it, so after a successful upload the dialog stays open until the profile update
     * ends.
     */
    private Dialog progressDialog;

    public AvatarPresenter(AvatarUploadContract.ContractView view,
                           AvatarUploadContract.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void start() {
        final Context context = view.getActivity();
        // The labels come from a string array resource. Only index 1 leads to the camera; every
        // other index hides the loading indicator.
        view.showChoices(context.getResources().getStringArray(R.array.mkz_avatar_source), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 1) {
                    // ask for the camera permission before opening the camera
                    PermissionUtil.requestPermissions(view.getActivity(), new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onResult(Boolean isGrant) {
                            if (isGrant) {
                                openCamera();
                            } else {
                                // On denial a common dialog explains that camera permission is
                                // missing; both of its button listeners are passed as null.
                                DialogUtils.showCommonDialog(view.getActivity(), context.getString(R.string.mkz_no_camera_permission_title),
                                        context.getString(R.string.mkz_no_camera_permission_tip), false, view.getActivity().getString(R.string.mkz_i_know),
                                        view.getActivity().getString(R.string.mkz_cancel), null, null);
                            }
                        }
                    }, new String[]{Manifest.permission.CAMERA});
                } else {
                    view.hideLoading();
                }
            }
        });
    }

    /**
     * Without mounted external storage no EXTRA_OUTPUT is set and photoFileName is not refreshed,
     * yet the camera is still started with request code 102.
     */
    private void openCamera() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定照片保存路径（SD卡）
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File capture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mkz");
            if (!capture.exists()) {
                // mkdir creates only this one level, and its boolean result is not checked.
                capture.mkdir();
            }
            // generatePhotoFileName also records the name in photoFileName, and detach relies on
            // that.
            File photo = new File(capture, generatePhotoFileName());
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            } else {
                camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, toContentUri(photo));
            }
        }
        view.getActivity().startActivityForResult(camera, 102);
    }

    /**
     * Rebuilds the capture path with the same folder and Uri rules as openCamera, so the Uri shown
     * matches the one the camera was told to write. With no stored name or no mounted storage it
     * shows a not-found toast instead.
     */
    @Override
    public void detach() {
        if (photoFileName != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File capture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "mkz");
            File photo = new File(capture, photoFileName);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                view.showAvatar(Uri.fromFile(photo));
            } else {
                view.showAvatar(toContentUri(photo));
            }
        } else {
            DialogUtils.showToast(view.getActivity(), R.string.mkz_capture_not_found, false);
        }
    }

    /**
     * The name is built from CalendarUtils.currentTimeMillis() with "%d". It is kept in
     * photoFileName so the capture and display steps agree on one file.
     */
    private String generatePhotoFileName() {
        // timestamp-based file name
        photoFileName = String.format("%d.jpg", CalendarUtils.currentTimeMillis());
        // Example: a currentTimeMillis() of 1234567 gives "1234567.jpg".
        return photoFileName;
    }

    private Uri toContentUri(File file) {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(view.getActivity(), "com.solmetec.mkzhd.provider", file);
    }

    @Override
    public void uploadAvatar(File file, final ResultCallback callback) {
        // A null or missing file returns with no dialog, no request and no callback.
        if (file == null || !file.exists()) {
            return;
        }
        // Cancels an upload that is still running, so only the latest one can reach the update
        // chain.
        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
            uploadSubscription.unsubscribe();
        }
        String message = view.getActivity().getString(R.string.mkz_uploading_avatar);
        // Cancelling this dialog runs uploadCancelListener, which unsubscribes the upload.
        progressDialog = view.showLoading(message, uploadCancelListener);
        // The work is bound to the view lifecycle and subscribed on the io scheduler, and its
        // result is observed on the main thread. The UI callbacks below rely on the latter.
        uploadSubscription = model.uploadAvatar(file)
                .compose(view.bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The raw Action1 delivers Object, so this cast assumes the model emits
                        // UploadImageResult.
                        onSuccess((UploadImageResult) o);
                    }

                    public void onSuccess(UploadImageResult uploadImageResult) {
                        // A null or empty URL ends the flow by dismissing the dialog. Otherwise
                        // the URL is saved as "avatar" with showDialog false, which reuses the
                        // upload dialog still on screen.
                        if (!TextUtils.isEmpty(uploadImageResult.getUrl())) {
                            submitUserInfo("avatar", uploadImageResult.getUrl(), false, null, callback);
                        } else {
                            DialogUtils.dismissDialog(progressDialog);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onFailure((Throwable) o);
                    }

                    public void onFailure(Throwable throwable) {
                        // Errors only dismiss the dialog; the callback is not called.
                        DialogUtils.dismissDialog(progressDialog);
                    }
                });
    }

    /**
     * A fixed "temp.jpg" at the external storage root, separate from the timestamped capture
     * files.
     */
    public static File getTempFile() {
        return new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    }

    @Override
    public void submitAuth(String key, String value, ResultCallback callback) {
        // Always shows the updating dialog, unlike the avatar path, which reuses the upload
        // dialog.
        submitUserInfo(key, value, true, view.getActivity().getString(R.string.mkz_updating_user_info), callback);
    }

    /**
     * Sends one key/value pair. On a successful result the same pair is copied into the cached
     * UserInfo and passed to the callback.
     */
    public void submitUserInfo(final String key, final String value, boolean showDialog, String message, final ResultCallback callback) {
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
        }
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        // With showDialog false, progressDialog keeps whatever the caller stored, and it is still
        // dismissed below on either outcome.
        if (showDialog)
            progressDialog = view.showLoading(message, updateCancelListener);
        updateSubscription = model.updateUserInfo(params)
                .compose(view.bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onSuccess((BaseResult) o);
                    }

                    public void onSuccess(BaseResult baseResult) {
                        DialogUtils.dismissDialog(progressDialog);
                        // The server message is toasted for both successful and failed results.
                        DialogUtils.showToast(view.getActivity(), baseResult.getMessage(), false);
                        if (baseResult.isSuccess()) {
                            UserManager manager = UserManager.getInstance();
                            UserInfo info = manager.getUserInfo();
                            // Only these five keys are written into the saved UserInfo. "citycode"
                            // and any other key skip the local save but still reach the callback.
                            switch (key) {
                                case "avatar":
                                    info.setAvatar(value);
                                    manager.saveUserInfo(view.getActivity(), info);
                                    break;
                                case "username":
                                    info.setUsername(value);
                                    // A username change also stores CanModifyName as "0".
                                    info.setCanModifyName("0");
                                    manager.saveUserInfo(view.getActivity(), info);
                                    break;
                                case "nickname":
                                    info.setNickname(value);
                                    manager.saveUserInfo(view.getActivity(), info);
                                    break;
                                case "sex":
                                    info.setSex(value);
                                    manager.saveUserInfo(view.getActivity(), info);
                                    break;
                                case "birthday":
                                    info.setBirthday(value);
                                    manager.saveUserInfo(view.getActivity(), info);
                                    break;
                                case "citycode":
                                    break;
                                default:
                                    break;
                            }
                            if (callback != null) {
                                callback.onResult(key, value);
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onFailure((Throwable) o);
                    }

                    public void onFailure(Throwable throwable) {
                        // Errors are printed and the dialog is dismissed; the callback is not
                        // invoked.
                        throwable.printStackTrace();
                        DialogUtils.dismissDialog(progressDialog);
                    }
                });
    }

    /**
     * Reaches the user only when submitUserInfo shows its own dialog; the avatar chain relies on
     * uploadCancelListener instead.
     */
    private DialogInterface.OnCancelListener updateCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
                updateSubscription.unsubscribe();
            }
        }
    };
    private DialogInterface.OnCancelListener uploadCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
                uploadSubscription.unsubscribe();
            }
        }
    };

}
