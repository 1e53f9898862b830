/*
 * Forwards each call unchanged to ShareHelper: share2 shares a comic, and shareLink shares a link
 * with an image, texts, an icon resource and a url.
 */
package com.umeng.umzid.cache;

import android.app.Activity;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.business.social.share.ShareHelper;

/**
 * The share launcher under the name the book-list and find screens call it by; the work is
 * ShareHelper's.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    public static void share2(Activity activity, ComicBean comic) {
        ShareHelper.shareComic(activity, comic);
    }

    public static void shareLink(Activity activity, String imageUrl, String title, String text, String description,
                                 int iconRes, String url) {
        // The argument order matches ShareHelper.shareLink exactly, so the two must change
        // together.
        ShareHelper.shareLink(activity, imageUrl, title, text, description, iconRes, url);
    }
}
