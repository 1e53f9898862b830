/*
 * Binds ComicBean items into RecyclerView rows of the search item layout. It loads a sized cover
 * image, hides the read button, and opens the comic's detail screen when the row content is
 * tapped.
 */
package com.solmetec.mkzhd.business.main.search;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.BaseRecyclerAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;

import java.util.List;

public class SearchItemAdapter extends BaseRecyclerAdapter<ComicBean>{

    private Context hostContext;
    /**
     * These view fields are reassigned on every bindItem call, so they only refer to the row bound
     * most recently.
     */
    private ImageView coverView;
    private TextView comicNameView;
    private TextView authorNameView;
    private TextView featureView;
    private TextView readView;
    public SearchItemAdapter(List<ComicBean> beanList, Context context) {
        super(beanList, context);
        // Kept so the click listener can start the detail activity.
        this.hostContext = context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mkz_layout_search_item;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final ComicBean item) {
        coverView = (ImageView) holder.findView(R.id.image);
        comicNameView = (TextView) holder.findView(R.id.comic_name);
        authorNameView = (TextView) holder.findView(R.id.author_name);
        featureView = (TextView) holder.findView(R.id.feature);
        readView = (TextView) holder.findView(R.id.read_view);

        comicNameView.setText(item.getComicName());
        authorNameView.setText(item.getAuthorName());
        featureView.setText(item.getFeature());
        // Covers ending in .gif get the "!cover-200" suffix and all others get "!cover-200-x"; a
        // null cover takes the second branch.
        if (item.getCover() != null && item.getCover().endsWith(".gif")) {
            PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(item.getCover(), "!cover-200"),
                    R.drawable.mkz_bg_loading_img_3_4, coverView);
        } else {
            PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(item.getCover(), "!cover-200-x"),
                    R.drawable.mkz_bg_loading_img_3_4, coverView);
        }

        readView.setVisibility(View.GONE);
        // The listener captures the final item, so each row opens its own comic even after the
        // view fields are rebound.
        holder.findView(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              hostContext.startActivity(ComicDetailActivity.createIntent(item.getComicId()));
            }
        });

    }
}
