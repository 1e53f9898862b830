/*
 * Shows advert cells in a grid through ArrayListAdapter. Each cell is an inflated layout with one
 * image view. That view is resized to the width and height given to the constructor and then
 * loaded from the advert's image URL. Cells are reused through a holder kept in the view tag, so
 * each cell is sized only once.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.Advert;

import java.util.List;

public class AdvertGridAdapter extends ArrayListAdapter<Advert> {

    private int itemWidth;
    private int itemHeight;

    public AdvertGridAdapter(Context c, List<Advert> list, int itemWidth, int itemHeight) {
        super(c, list);

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AdvertViewHolder holder;
        // Only a newly inflated cell gets a holder and its fixed cover size here. A recycled cell
        // skips this step because its layout params already hold the size.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_pad_item_recommend_grid_advert, parent, false);
            holder = new AdvertViewHolder(convertView);
            // 设置宽高
            ViewGroup.LayoutParams coverParams = holder.coverView.getLayoutParams();
            coverParams.height = itemHeight;
            coverParams.width = itemWidth;
            holder.coverView.setLayoutParams(coverParams);
            convertView.setTag(holder);
        } else {
            holder = (AdvertViewHolder) convertView.getTag();
        }
        Advert item = getItem(position);
        final String url = item.getImageUrl();
        PageImageLoader.load(context, url, R.drawable.mkz_bg_loading_img_16_9, holder.coverView,
                itemWidth, itemHeight, false, "!cover-400-x");

        return convertView;
    }

    private class AdvertViewHolder {

        final ImageView coverView;

        AdvertViewHolder(View itemView) {
            coverView = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
