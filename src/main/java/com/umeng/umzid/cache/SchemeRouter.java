/*
 * open() trims the link, turns it into an Intent with resolve(), and starts it. Every failed step
 * ends quietly: no context, an empty link, an unknown scheme, a missing parameter or no matching
 * activity. resolve() compares the scheme without regard to case, builds a route list from the
 * host and the path, and picks the target by the first segment of the route.
 */
package com.umeng.umzid.cache;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solmetec.library.base.BaseApplication;
import com.solmetec.mkzhd.YoungModePasswordActivity;
import com.solmetec.mkzhd.business.WebViewActivity;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens an in-app link (banner, advert or web-page link): http(s) pages open in the in-app browser;
 * the app's own links ({@code xmtj://mkzhd/<route>?...}, also written {@code mkzhd://<route>?...})
 * open the screen their route names: {@code web?url=&title=} the in-app browser, {@code comic/...}
 * with {@code comic_id} the comic detail page, {@code young/pwd} the young-mode password screen
 * (which reads the link's own parameters); any other app link goes to the screen of this app whose
 * manifest entry declares it (a user's home page: {@code xmtj://mkzhd/user/home?uid=}).
 * Anything else is ignored.
 */
public final class SchemeRouter {

    private static final String APP_HOST = "mkzhd";

    private SchemeRouter() {
    }

    public static void open(Context context, String link) {
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = resolve(link.trim());
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity, such as the
            // application, requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The log shows the link as it was passed in, before trimming. The failure is
            // otherwise ignored.
            DebugLog.logError("SchemeRouter: no screen for " + link);
        }
    }

    private static Intent resolve(String link) {
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        scheme = scheme.toLowerCase();
        if (scheme.equals("http") || scheme.equals("https")) {
            // The whole link goes to the in-app browser with an empty title.
            return WebViewActivity.buildIntent(link, "");
        }
        // Only the scheme was lowered. The host and route segments below are compared exactly as
        // written.
        if (!scheme.equals("xmtj") && !scheme.equals(APP_HOST)) {
            return null;
        }
        // The route is the host plus the path, without the app's own host name:
        // xmtj://mkzhd/comic/detail and mkzhd://comic/detail both give [comic, detail].
        List<String> route = new ArrayList<>();
        if (!TextUtils.isEmpty(uri.getHost()) && !uri.getHost().startsWith("mkz")) {
            route.add(uri.getHost());
        }
        route.addAll(uri.getPathSegments());
        if (route.isEmpty()) {
            return null;
        }
        String first = route.get(0);
        if (first.equals("web")) {
            String url = uri.getQueryParameter("url");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            String title = uri.getQueryParameter("title");
            return WebViewActivity.buildIntent(url, title == null ? "" : title);
        }
        if (first.equals("comic")) {
            String comicId = uri.getQueryParameter("comic_id");
            if (TextUtils.isEmpty(comicId)) {
                comicId = uri.getQueryParameter("id");
            }
            if (TextUtils.isEmpty(comicId)) {
                return null;
            }
            return ComicDetailActivity.newIntent(comicId);
        }
        if (first.equals("young") && route.size() > 1 && route.get(1).equals("pwd")) {
            // The class is named explicitly, with the application as the context, and the full uri
            // is passed as the data.
            return new Intent(Intent.ACTION_VIEW, uri, BaseApplication.getInstance(), YoungModePasswordActivity.class);
        }
        // setPackage restricts matching to this app's manifest, so another app that registers the
        // same scheme never receives the link. If nothing matches, open() catches the resulting
        // ActivityNotFoundException.
        return new Intent(Intent.ACTION_VIEW, uri)
                .setPackage(BaseApplication.getInstance().getPackageName());
    }
}
