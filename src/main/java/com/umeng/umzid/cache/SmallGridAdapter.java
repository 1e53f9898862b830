/*
 * Shows comic entries as small grid cells with a cover image, the name and the feature text. The
 * cover view is sized once, when the cell is inflated, to the constructor's width and height.
 * Recycled cells get their holder back from the view tag. The variants A, B and C reuse this
 * behaviour unchanged.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;

import java.util.List;

public class SmallGridAdapter extends ArrayListAdapter<ComicBean> {

    private int itemWidth;
    private int itemHeight;

    public SmallGridAdapter(Context c, List<ComicBean> list, int itemWidth, int itemHeight) {
        super(c, list);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SmallViewHolder holder;
        // Only new cells are sized here. Recycled cells keep the layout params set at this point.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_pad_item_recommend_grid_small_style, parent, false);
            holder = new SmallViewHolder(convertView);
            // 设置宽高
            ViewGroup.LayoutParams coverParams = holder.coverView.getLayoutParams();
            coverParams.height = itemHeight;
            coverParams.width = itemWidth;
            holder.coverView.setLayoutParams(coverParams);
            convertView.setTag(holder);
        } else {
            holder = (SmallViewHolder) convertView.getTag();
        }

        ComicBean item = getItem(position);

        final String url = item.getCover();

        // Loads getCover with the placeholder drawable, using the same width and height that were
        // set on the view, plus the cover suffix string.
        PageImageLoader.load(context, url, R.drawable.mkz_bg_loading_img_3_4, holder.coverView, itemWidth, itemHeight, false, "!cover-200-x");

        holder.nameView.setText(item.getComicName());
        holder.introView.setText(item.getFeature());
        return convertView;
    }

    private class SmallViewHolder {

        final ImageView coverView;
        final TextView nameView;
        final TextView introView;


        SmallViewHolder(View itemView) {
            coverView = (ImageView) itemView.findViewById(R.id.image);
            nameView = (TextView) itemView.findViewById(R.id.name);
            introView = (TextView) itemView.findViewById(R.id.introduction);
        }
    }
}
