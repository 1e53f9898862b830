/*
 * Binds young-mode comics into the item_yount_comic layout through ItemClickAdapter, which holds
 * the items list and calls bindItem for each row.
 */
package com.solmetec.mkzhd;

import android.content.Context;
import android.widget.ImageView;

import com.solmetec.mkzhd.bean.ComicBeanYount;
import com.umeng.umzid.cache.ItemClickAdapter;
import com.umeng.umzid.cache.PageImageLoader;

import java.util.List;

/**
 * The comics of the young-mode home list: cover, name and feature of each; a tap goes to the
 * listener set with setOnItemClickListener.
 */
public class YountComicAdapter extends ItemClickAdapter<ComicBeanYount> {

    public YountComicAdapter(List<ComicBeanYount> items, Context context) {
        super(items, context);
    }

    /** Shows the given comics in place of the current ones. */
    public void setData(List<ComicBeanYount> comics) {
        // Because the list is cleared first, passing the adapter's own items list leaves it empty,
        // and a null list throws.
        items.clear();
        items.addAll(comics);
        // Redraws every row, since the whole list was replaced.
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_yount_comic;
    }

    @Override
    protected void bindItem(ItemViewHolder holder, ComicBeanYount comic, int position) {
        ImageView cover = holder.findView(R.id.iv_cover);
        // A suffix is added to the cover URL before loading, and the loading drawable shows until
        // the image arrives.
        PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(), "!cover-400-x"),
                R.drawable.mkz_bg_loading_img_3_4, cover);
        holder.setText2(R.id.tv_name, comic.getComicName());
        holder.setText2(R.id.tv_feature, comic.getFeature());
    }
}
