/*
 * Declares the pieces of an avatar-upload screen. The Model returns RxJava observables for the
 * image upload and the user-info update. The Presenter reports through ResultCallback with a key
 * and a message. The ContractView supplies the activity, the choice and loading dialogs, and a
 * lifecycle-binding transformer.
 */
package com.solmetec.mkzhd.business.user.center;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import rx.Observable;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.bean.UploadImageResult;

import java.io.File;
import java.util.Map;

public interface AvatarUploadContract {

    interface Model {

        Observable<UploadImageResult> uploadAvatar(final File file);

        Observable<BaseResult> updateUserInfo(Map<String, String> params);

    }

    interface Presenter {

        void start();

        void uploadAvatar(File file, ResultCallback callback);

        void submitAuth(String key, final String value, ResultCallback callback);

        void detach();

        interface ResultCallback {

            void onResult(String key, String msg);

        }

    }

    interface ContractView {

        Activity getActivity();

        void showChoices(String titles[], DialogInterface.OnClickListener listener);

        void showAvatar(Uri imageUri);

        Dialog showLoading(String msg, DialogInterface.OnCancelListener listener);

        void hideLoading();

        <T> Observable.Transformer<T, T> bindLifecycle();
    }

}
