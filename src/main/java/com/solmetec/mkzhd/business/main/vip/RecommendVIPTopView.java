/*
 * Shows one comic as a full-width card: a cover sized to the screen width at a 16:9 ratio, a
 * popularity line with the formatted read count, the name and the feature text. initView inflates
 * the layout and fixes the cover size once. bindComic fills the texts, loads the cover and stores
 * the comic id as the view's tag, and onClick reads that tag back to open the comic detail screen.
 * A click before any bindComic call does nothing, because the tag is still empty.
 */
package com.solmetec.mkzhd.business.main.vip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.common.utils.CommonUtils;

/**
 * 推荐页专用漫画view
 * */
public class RecommendVIPTopView extends FrameLayout implements View.OnClickListener {

    private ImageView coverImage;
    private TextView readCountText;
    private TextView nameText;
    private TextView featureText;

    private int coverWidth;
    private int coverHeight;

    public RecommendVIPTopView(Context context) {
        super(context);
        initView(context);
    }

    public RecommendVIPTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_recom_top_comic_item, this, true);
        coverImage = (ImageView) findViewById(R.id.image);

        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        coverWidth = AppInitializer.screenWidth;
        // Integer math truncates: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px.
        coverHeight = coverWidth * 9 / 16;
        lp.width = coverWidth;
        lp.height = coverHeight;

        coverImage.setLayoutParams(lp);
        readCountText = (TextView) findViewById(R.id.read_count);
        nameText = (TextView) findViewById(R.id.name);
        featureText = (TextView) findViewById(R.id.feature);
        // The listener is registered on this view itself, so onClick receives this view and reads
        // its tag.
        setOnClickListener(this);
    }

    public void bindComic(ComicBean comic) {
        Context context = getContext();
        readCountText.setText(
          context.getString(R.string.mkz_recommend_popularity_count,
            CommonUtils.formatCount(comic.getReadCount())));
        nameText.setText(comic.getComicName());
        featureText.setText(comic.getFeature());

        // The suffix is added to the lateral cover URL before loading, and the 16:9 placeholder
        // matches the cover's shape.
        String coverUrl = PageImageLoader.appendSuffixForUrl(
          comic.getCoverLateral(), "!banner-600-x");
        PageImageLoader.load(getContext(), coverUrl,
          R.drawable.mkz_bg_loading_img_16_9, coverImage);

        // Read back in onClick; the tag is replaced on each bind, so a reused card opens the comic
        // bound last.
        setTag(comic.getComicId());
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (!TextUtils.isEmpty(tag)) {
            getContext().startActivity(
              ComicDetailActivity.buildDetailIntent(tag));
        }
    }

}
