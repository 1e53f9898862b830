/*
 * Shows a hint for the comic given in its intent, which links to that comic's detail page, and
 * below it a horizontal row of related comics. onCreate reads the title and comic id that
 * createIntent put in the intent, colours the hint, and starts one related-comics request; the
 * result arrives after a one-second delay and is laid out by showRecommendations. The activity is
 * the click listener for both the hint and each recommended item, which opens that comic's detail
 * page and logs an analytics event.
 */
package com.solmetec.mkzhd.business.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.NetworkUtil;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.CacheControlUtil;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 漫画已经下架时时代表该漫画不能够在APP看了
 */

public class ComicUnshelvesActivity extends BaseToolBarActivity implements View.OnClickListener {

    private TextView hintView;
    /**
     * Read from the "comic_id" extra in onCreate; used both for the related-comics request and
     * when the hint is tapped.
     */
    private String comicId;

    public static Intent createIntent(Context context, String title, String comicId) {
        Intent intent = new Intent(context, ComicUnshelvesActivity.class);
        // These extra keys must match the ones onCreate reads back.
        intent.putExtra("title", title);
        intent.putExtra("comic_id", comicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        setContentView(R.layout.mkz_layout_comic_unshelves);
        String hint = getString(R.string.mkz_comic_unshelves);
        SpannableString spannable = new SpannableString(hint);
        ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(Color.parseColor("#B4B4B4"));
        ForegroundColorSpan orangeColorSpan = new ForegroundColorSpan(Color.parseColor("#FF7830"));
        // Gray covers characters 0 and 1 and orange runs from index 3 to the end, so the hint
        // string must be at least 3 characters long or setSpan throws; with EXCLUSIVE_INCLUSIVE,
        // text later inserted at the end would also be orange.
        spannable.setSpan(grayColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(orangeColorSpan, 3, hint.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        hintView = (TextView) findViewById(R.id.unshelves_hint);
        hintView.setText(spannable);
        // The hint itself is clickable and handled by the id check in onClick.
        hintView.setOnClickListener(this);
        comicId = intent.getStringExtra("comic_id");
        // Called after comicId is set, since the request needs it.
        onQualityChanged();
    }


    private void onQualityChanged() {
        String cacheControl;
        // When online, the cache header is built from 0 and 86400 (one day in seconds); when
        // offline, the preset CacheControlUtil.forceCache is used to read the cache.
        if (NetworkUtil.isConnected(this)) {
            // 联网时请求网络
            cacheControl = CacheControlUtil.netHeader(0, 86400);
        } else {
            // 无网络时读取缓存
            cacheControl = CacheControlUtil.forceCache;
        }

        // Asks for page 1 with 10 items; delay holds each emission back one second before it
        // reaches map and the main thread.
        ApiManager.getInstance(this)
                .getRelatedComics(comicId, 1, 10, cacheControl)
                .delay(1L, TimeUnit.SECONDS)
                .map(new Func1<ComicBeanNoCountResult, List<ComicBean>>() {
                    @Override
                    public List<ComicBean> call(ComicBeanNoCountResult result) {
                        return result.getDataList(10);
                    }
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ComicBean>>() {
                    @Override
                    public void call(List<ComicBean> comicBeans) {
                        showRecommendations(comicBeans);

                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored, so the recommendation area keeps the visibility given in
                    // the layout.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unshelves_hint) {
            startActivity(ComicDetailActivity.buildDetailIntent(comicId));
        }

        if (v.getTag() instanceof ComicBean) {
            // The tag set in showRecommendations carries the comic; the detail screen is started
            // first, then the event records its name, author and first label.
            startActivity(ComicDetailActivity.buildDetailIntent(((ComicBean) v.getTag()).getComicId()));
            ComicBean tag = (ComicBean) v.getTag();
            HashMap<String, String> map = new HashMap<>();
            map.put("comicTitle", tag.getComicName());
            map.put("authorTitle", tag.getAuthorName());
            map.put("themeTitle", CommonUtils.getFirstTagName(tag.getLabel()));
            MobclickAgent.onEvent(this, "detailAuthorProduction", map);
        }
    }

    /**
     * 猜你喜欢推荐
     */
    private void showRecommendations(List<ComicBean> recommends) {
        LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.recommend_scroll_layout);
        View recommendLayout = findViewById(R.id.recommend_layout);
        // A null or empty list hides the whole section; otherwise each comic gets one inflated
        // item appended to the scroll row.
        if (ListUtils.isEmpty(recommends)) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(this);
            int spacing = DensityUtils.dpToPx(this, 10);
            int itemWidth = DensityUtils.dpToPx(this, 96);
            int itemHeight = DensityUtils.dpToPx(this, 128);
            int textHeight = DensityUtils.dpToPx(this, 24);
            // One LayoutParams instance serves every item: 96 dp wide, 128 + 24 dp tall, with a 10
            // dp right gap; at density 2 that is 192 by 304 px with a 20 px gap.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight + textHeight);
            layoutParams.rightMargin = spacing;

            for (ComicBean comicBean : recommends) {
                // Inflating with attachToRoot false keeps the item detached, so addView can apply
                // the shared params.
                View itemLayout = inflater.inflate(R.layout.mkz_layout_detail_recommend_item, scrollLayout, false);
                itemLayout.setTag(comicBean);
                itemLayout.setOnClickListener(this);
                ImageView comicImg = (ImageView) itemLayout.findViewById(R.id.comic_img);
                // The cover is set to the 96 by 128 dp size, leaving 24 dp of the item's height
                // for the name.
                ViewGroup.LayoutParams params = comicImg.getLayoutParams();
                params.width = itemWidth;
                params.height = itemHeight;
                comicImg.setLayoutParams(params);
                // The fixed suffix is appended to the cover URL by PageImageLoader, and the
                // loading drawable shows until the image arrives.
                String imgUrl = PageImageLoader.appendSuffixForUrl(comicBean.getCover(), "!cover-200-x");
                PageImageLoader.load(this, imgUrl, R.drawable.mkz_bg_loading_img_3_4, comicImg);
                TextView comicName = (TextView) itemLayout.findViewById(R.id.comic_name);
                comicName.setText(comicBean.getComicName());
                // Items are appended to whatever the row already holds.
                scrollLayout.addView(itemLayout, layoutParams);
            }
        }
    }
}
