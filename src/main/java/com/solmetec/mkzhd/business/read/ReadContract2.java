/*
 * Declares the three roles of the reader's favorite feature: a presenter that refreshes, toggles
 * and exposes the favorite state, a view that supplies schedulers, strings, toasts, dialogs and
 * login navigation, and a model that issues the user info, add and cancel requests for one comic.
 */
package com.solmetec.mkzhd.business.read;

import android.app.Dialog;
import android.content.DialogInterface;

import rx.Observable;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.bean.ComicUserInfo;

public interface ReadContract2 {

    interface ReadPresenter {

        void refreshFavoriteState();

        void toggleFavorite(boolean shouldFavorite);

        FavoriteState getFavoriteState();
    }

    interface ReadView {

        BaseRxActivity getActivity();

        <T> Observable.Transformer<T, T> applySchedulers();

        String getString3(int id);

        void showToast(String text);

        Dialog showDialog(String text);

        void dismissDialog(Dialog dialog);

        void showConfirmDialog(String text, DialogInterface.OnClickListener listener);

        /**
         * Receives the FavoriteState status codes 0, 1 or 2.
         */
        void setFavoriteState(int status);

        void navigateToLogin();

    }

    interface FavoriteModel {

        Observable<ComicUserInfo> getUserInfo();

        Observable<BaseResult> addFavorite();

        Observable<BaseResult> cancelFavorite();

        String getComicId();
    }
}
