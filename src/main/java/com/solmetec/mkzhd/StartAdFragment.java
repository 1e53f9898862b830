/*
 * Shows one start-up advert, picked at random from the StartAdvert passed in through newInstance,
 * and counts down its display time before asking the host to close it. onViewCreated finds the
 * views and calls setupViews, which loads the advert image and optional logo (from cached files
 * when present, otherwise from URLs) and starts a one-second timer that keeps the remaining count
 * in the skip text view's tag. A tap on the skip text closes at once; a tap on the image acts by
 * the advert's action type. It may open a web page or deep link and close when that screen
 * returns, or close directly.
 */
package com.solmetec.mkzhd;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import com.umeng.umzid.cache.StartAdvertCache;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.library.utils.LinkUtil;
import com.solmetec.mkzhd.bean.StartAdvert;
import com.solmetec.mkzhd.business.WebViewActivity;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Subscription;

public class StartAdFragment extends BaseRxFragment implements View.OnClickListener {

    /**
     * Holds the host activity if it implements OnCloseListener; it is null before attach, after
     * detach, or when the host does not implement it, and then closeAd does nothing.
     */
    private OnCloseListener callback;
    private rx.Subscription timerSubscription;
    private StartAdvert advert;
    private ImageView logoView;
    private ImageView adImageView;
    private StartAdvert.AdContent adContent;
    private TextView skipTextView;

    private void setupViews() {
        loadAdImages();
        startCountdown();
    }

    /**
     * Needs advert and skipTextView to be set. The tag starts at the advert's show time and each
     * tick subtracts one: with 3 seconds the ticks leave 2, then 1, and the third tick reaches 0
     * and calls closeAd.
     */
    private void startCountdown() {
        int duration = advert.getShowTime();
        // When skipping is not allowed the text is made INVISIBLE, which keeps its layout space,
        // and no click listener is attached.
        if (advert.isSkip()) {
            showSkipText(advert.getSkipTitle(), duration);
            skipTextView.setVisibility(View.VISIBLE);
            skipTextView.setOnClickListener(this);
        } else {
            skipTextView.setVisibility(View.INVISIBLE);
        }
        skipTextView.setTag(duration);
        // Composed with bindToLifecycle from the base fragment and kept in timerSubscription, so
        // cancelCountdown can stop it once an advert action takes over.
        timerSubscription = rx.Observable.interval(1L, 1L, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Integer count = ((Integer) skipTextView.getTag()) - 1;
                        if (count == 0) {
                            closeAd();
                        } else {
                            skipTextView.setTag(count);
                            if (advert.isSkip())
                                showSkipText(advert.getSkipTitle(), count);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Colors only the count with base_color; lastIndexOf finds the count at the end even if the
     * same digits appear in the title, e.g. "Skip" and 5 give "Skip 5" with the span over index 5
     * to 6.
     */
    private void showSkipText(String skipTitle, int count) {
        String countStr = String.valueOf(count);
        String skipText = skipTitle + " " + countStr;
        SpannableString sp = new SpannableString(skipText);
        int color = ContextCompat.getColor(getContext(), R.color.base_color);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        int start = skipText.lastIndexOf(countStr);
        int end = start + countStr.length();
        sp.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        skipTextView.setText(sp);
    }

    /**
     * Returns without content, which leaves adContent null and the image without a click listener.
     * The picked index also names the cached file, so content entry 2 is looked up as file "2".
     */
    private void loadAdImages() {
        List<StartAdvert.AdContent> adsources = advert.getContent();
        if (adsources == null || adsources.isEmpty())
            return;
        Random random = new Random();
        int index = random.nextInt(adsources.size());
        adContent = adsources.get(index);
        File file = StartAdvertCache.getAdFile(getContext(), "" + index);
        if (file.exists()) {
            RequestOptions transform = RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this).load(file).apply(transform).into(adImageView);
        } else {
            String url = ImageQualityUtil.buildImageUrl(adContent.getUrl(), "!banner-800-x");
            Glide.with(this).load(url).into(adImageView);
        }
        String isShowLogo = advert.getIsShowLogo();
        // Only the exact string "1" shows the logo, and a null flag hides it; the logo has its own
        // cached file named "logo".
        if ("1".equals(isShowLogo)) {
            logoView.setVisibility(View.VISIBLE);
            file = StartAdvertCache.getAdFile(getContext(), "logo");
            if (file.exists()) {
                RequestOptions transform = RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(this).load(file).apply(transform).into(logoView);
            } else {
                String url = ImageQualityUtil.buildImageUrl(advert.getLogoUrl(), "!banner-800-x");
                Glide.with(this).load(url).into(logoView);
            }

        }
        adImageView.setOnClickListener(this);
    }

    private void cancelCountdown() {
        if (timerSubscription != null)
            timerSubscription.unsubscribe();
    }

    /**
     * The action type falls back from the content to the advert and finally to "4", which does
     * nothing. Types 1 and 2 open a URL, taking the content's link before the advert's; type 3
     * closes at once; unknown types are ignored.
     */
    private void onAdClicked() {
        if (adContent == null)
            return;
        String actionType = adContent.getActionType();
        if (actionType == null)
            actionType = advert.getType();
        if (actionType == null)
            actionType = "4";
        switch (actionType) {
            case "4":
                return;
            case "1":
            case "2":
                String actionUrl = adContent.getActionUrl();
                if (TextUtils.isEmpty(actionUrl)) {
                    actionUrl = advert.getAction_url();
                }
                if (TextUtils.isEmpty(actionUrl))
                    return;
                // http and https links go to the in-app web view; anything else is turned into an
                // intent by LinkUtil.
                if (actionUrl.startsWith("http:") || actionUrl.startsWith("https:")) {
                    startActivityForResult(WebViewActivity.buildIntent(
                            actionUrl,
                            ""), 222);
                    cancelCountdown();
                } else {
                    Uri uri = Uri.parse(actionUrl);
                    Intent intent = new LinkUtil.Builder(uri).build();
                    try {
                        // The countdown is cancelled only after the activity starts, so if no
                        // activity handles the link the exception is swallowed and the timer still
                        // closes the advert.
                        startActivityForResult(intent, 222);
                        cancelCountdown();
                    } catch (ActivityNotFoundException e) {
                    }
                }
                break;
            case "3":
                cancelCountdown();
                closeAd();
                break;
            default:
                break;
        }

    }

    private void closeAd() {
        if (callback != null)
            callback.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 222:
                closeAd();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCloseListener) {
            callback = (OnCloseListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                closeAd();
                break;
            case R.id.img_iv:
                onAdClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the advert that newInstance put there; a fragment created any other way has no
        // arguments and fails here.
        Bundle arguments = getArguments();
        advert = (StartAdvert) arguments.getSerializable("ad");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_ad, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views have to be found before setupViews, which loads images into them and starts
        // the countdown.
        logoView = (ImageView) view.findViewById(R.id.logo_iv);
        adImageView = (ImageView) view.findViewById(R.id.img_iv);
        skipTextView = (TextView) view.findViewById(R.id.close_btn);
        setupViews();
    }


    public static StartAdFragment newInstance(StartAdvert advert) {
        StartAdFragment fragment = new StartAdFragment();
        Bundle args = new Bundle();
        args.putSerializable("ad", advert);
        fragment.setArguments(args);

        return fragment;
    }
}
