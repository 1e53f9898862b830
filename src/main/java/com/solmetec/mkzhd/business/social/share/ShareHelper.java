/*
 * Shares a comic or a link through a share sheet and the Umeng share SDK. Both public entry points
 * build a single text and pass it to the private share method, which is the only place the sheet
 * and the SDK are used. Only comic shares carry a comic id, so only they report a finished share
 * to the server with the signed-in user's uid and sign. On error, the platform list from
 * getShareTargets is searched again to find the name shown in the not-installed toast, so a
 * platform needs an entry there for the message to appear.
 */
package com.solmetec.mkzhd.business.social.share;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.business.user.UserManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solmetec.mkzhd.R;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.DialogUtils;

import rx.functions.Actions;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a comic to a social platform client: the share sheet offers the platforms, the share SDK
 * sends to the one picked, or says its client is not installed; a comic's share done is reported.
 */
public final class ShareHelper {

    /**
     * Only static helpers; no instances are ever made.
     */
    private ShareHelper() {
    }

    public static void shareComic(Activity activity, ComicBean comic) {
        shareComic(activity, comic, null);
    }

    /** url, when given, is the link shared along with the comic's name. */
    public static void shareComic(Activity activity, ComicBean comic, String url) {
        if (activity == null || comic == null) {
            return;
        }
        // With a url, the text is the name, a space, then the url; for example, name A and url u
        // give "A u". Without a url, it is the name alone.
        share(activity, comic.getComicId(), url == null ? comic.getComicName() : comic.getComicName() + " " + url);
    }

    /** Shares a web page: its title and text with the link; the image and icon are what a client would show. */
    public static void shareLink(Activity activity, String imageUrl, String title, String text, String description,
                                 int iconRes, String url) {
        if (activity == null) {
            return;
        }
        // A null comic id means a finished link share is never reported. A null text drops the
        // separating space, so only the url is sent.
        share(activity, null, (text == null ? "" : text + " ") + url);
    }

    /** The platforms a share sheet offers, in the order the sheet lists them. */
    public static List<ShareTarget> getShareTargets(Context context) {
        // A fresh list is built on every call, so a caller may change it without affecting the
        // sheet or the error lookup.
        List<ShareTarget> targets = new ArrayList<>();
        targets.add(new ShareTarget(SHARE_MEDIA.WEIXIN, "微信", R.drawable.ic_share_weixin));
        targets.add(new ShareTarget(SHARE_MEDIA.QQ, "QQ", R.drawable.mkz_ic_user_qq));
        targets.add(new ShareTarget(SHARE_MEDIA.SINA, "微博", R.drawable.ic_share_sina));
        return targets;
    }

    /** One platform of the share sheet: the share SDK's platform, its name and icon. */
    public static final class ShareTarget {
        public final SHARE_MEDIA media;
        public final String name;
        public final int iconRes;

        public ShareTarget(SHARE_MEDIA media, String name, int iconRes) {
            this.media = media;
            this.name = name;
            this.iconRes = iconRes;
        }
    }

    private static void share(final Activity activity, final String comicId, final String text) {
        // Nothing is sent until the user picks a platform, because the SDK share is started only
        // from the sheet's callback.
        ShareSnsDialog sheet = ShareSnsDialog.newInstance();
        sheet.setShareCallback(new ShareSnsDialog.ShareCallback() {
            @Override
            public void onShareSelected(SHARE_MEDIA target) {
                new ShareAction(activity).setPlatform(target).withText(text).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        // The report runs on the io scheduler, and both its result and any error
                        // are dropped, so a failed report is silent.
                        if (comicId != null) {
                            UserManager user = UserManager.getInstance();
                            ApiManager.getInstance(activity).addShare(user.getUid(), user.getSign(), comicId)
                                    .subscribeOn(Schedulers.io()).subscribe(Actions.empty(), Actions.empty());
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // The failing platform is matched against the sheet's list, and every
                        // error on a listed platform shows the not-installed message. A platform
                        // missing from the list gets no toast.
                        for (ShareTarget shown : getShareTargets(activity)) {
                            if (shown.media == platform) {
                                DialogUtils.showToast(activity, "未安装" + shown.name + "客户端", false);
                            }
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                    }
                }).share();
            }
        });
        // The cast requires a FragmentActivity; any other Activity throws a ClassCastException
        // here.
        sheet.show(((FragmentActivity) activity).getSupportFragmentManager(), "share");
    }
}
