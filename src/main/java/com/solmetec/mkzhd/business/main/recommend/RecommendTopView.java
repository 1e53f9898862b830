/*
 * Header view that inflates a layout with a cover, read count, name and feature text, and sizes
 * the cover to the full screen width at a 16:9 ratio. The whole view is its own click target. A
 * click opens the comic detail screen for the id stored as the clicked view's tag. If the fragment
 * field holds a RecommendTabFragment, the click is also reported to it with the comic and source
 * tag.
 */
package com.solmetec.mkzhd.business.main.recommend;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;

/**
 * 动漫精选TAB头布局
 */

public class RecommendTopView extends FrameLayout implements View.OnClickListener {

    private int imageHeight;
    private int imageWidth;
    private ImageView coverImage;
    private TextView readCountView;
    private TextView nameView;
    private TextView featureView;
    private Fragment fragment;
    private String sourceTag;
    private ComicBean comic;

    public RecommendTopView(Context context) {
        super(context);
        init(context);
    }

    public RecommendTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors funnel here, so the sizing runs for views built in code and from XML
     * alike. Height is width*9/16 in integer arithmetic: a 1080-pixel screen gives 9720/16 = 607
     * pixels, rounded down.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_recom_top_comic_item, this, true);
        coverImage = (ImageView) findViewById(R.id.image);
        ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
        imageWidth = AppInitializer.screenWidth;
        imageHeight = imageWidth * 9 / 16;
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        coverImage.setLayoutParams(layoutParams);
        readCountView = (TextView) findViewById(R.id.read_count);
        nameView = (TextView) findViewById(R.id.name);
        featureView = (TextView) findViewById(R.id.feature);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag must be a String or the cast throws. An empty or missing tag skips the detail
        // screen, but the fragment callback below still runs.
        String id = (String) v.getTag();
        if(!TextUtils.isEmpty(id)){
            getContext().startActivity(ComicDetailActivity.buildDetailIntent(id));
        }
        if (fragment instanceof RecommendTabFragment) {
            ((RecommendTabFragment)fragment).onComicAction(comic, sourceTag);
        }
    }
}
