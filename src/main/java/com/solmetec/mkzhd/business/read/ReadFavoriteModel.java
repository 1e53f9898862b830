package com.solmetec.mkzhd.business.read;

import android.content.Context;

import com.umeng.umzid.cache.ain;
import com.umeng.umzid.cache.asq;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.mkzhd.bean.ComicUserInfo;
import com.solmetec.mkzhd.business.user.UserManager;

/**
 * Favorite requests for one comic, signed with the current user's uid and sign.
 */
public class ReadFavoriteModel implements ReadContract2.FavoriteModel {

    private Context context;

    private UserManager userManager;

    private String comicId;

    public ReadFavoriteModel(Context context, String comicId) {
        this.context = context;
        this.comicId = comicId;
        userManager = UserManager.getInstance();
    }

    /**
     * The presenter reads this to build the push tag "comic_collection_<comicId>".
     */
    public String getComicId() {
        return comicId;
    }

    @Override
    public asq<ComicUserInfo> getUserInfo() {
        // The argument order here, comic first then user, differs from addFavorite and
        // cancelFavorite.
        return ain.a(context).c(
                comicId, userManager.getUid(), userManager.getSign());
    }

    @Override
    public asq<BaseResult> addFavorite() {
        return ain.a(context).o(userManager.getUid(),
                userManager.getSign(), comicId);
    }

    @Override
    public asq<BaseResult> cancelFavorite() {
        return ain.a(context).p(userManager.getUid(),
                userManager.getSign(), comicId);
    }
}
