package com.solmetec.mkzhd.business.social.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solmetec.library.base.bean.ComicBean;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solmetec.mkzhd.R;
import com.umeng.umzid.cache.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares a comic to a social platform client. Only the clients the share SDK finds installed are
 * offered; with none installed the user is told so.
 */
public final class ShareHelper {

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
        share(activity, comic.getComicName(), url == null ? comic.getComicName() : comic.getComicName() + " " + url);
    }

    /** Shares a web page: its title and text with the link; the image and icon are what a client would show. */
    public static void shareLink(Activity activity, String imageUrl, String title, String text, String description,
                                 int iconRes, String url) {
        if (activity == null) {
            return;
        }
        share(activity, title, (text == null ? "" : text + " ") + url);
    }

    /** The platforms a share sheet offers, in the order the sheet lists them. */
    public static List<ShareTarget> getShareTargets(Context context) {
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

    private static void share(Activity activity, String subject, String text) {
        UMShareAPI shareAPI = UMShareAPI.get(activity);
        for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
            if (shareAPI.isInstall(activity, media)) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(Intent.createChooser(intent, subject));
                return;
            }
        }
        DialogUtils.showToast(activity, "未安装可分享的客户端", false);
    }
}
