/*
 * Builds the favorite requests for one comic through ApiManager, reading the user id and sign from
 * UserManager each time a request is built rather than once in the constructor, so every request
 * carries the login in place at that moment.
 */
package com.solmetec.mkzhd.business.read;

import android.content.Context;

import com.umeng.umzid.cache.ApiManager;
import rx.Observable;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.business.user.UserManager;

public class ReadFavoriteModel implements ReadContract2.FavoriteModel {

    private Context context;

    private UserManager userManager;

    private String comicId;

    public ReadFavoriteModel(Context context, String comicId) {
        this.context = context;
        this.comicId = comicId;
        userManager = UserManager.getInstance();
    }

    public String getComicId() {
        return comicId;
    }

    @Override
    public Observable<ComicUserInfo> getUserInfo() {
        // This call takes the comic id first, while the add and cancel calls take it last.
        return ApiManager.getInstance(context).getComicUserInfo(
                comicId, userManager.getUid(), userManager.getSign());
    }

    @Override
    public Observable<BaseResult> addFavorite() {
        return ApiManager.getInstance(context).addComicCollection(userManager.getUid(),
                userManager.getSign(), comicId);
    }

    @Override
    public Observable<BaseResult> cancelFavorite() {
        return ApiManager.getInstance(context).cancelComicCollection(userManager.getUid(),
                userManager.getSign(), comicId);
    }
}
