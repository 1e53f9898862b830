/*
 * Shows comic entries as large grid cells. Each cell has a lateral cover image sized to the
 * constructor's width and height, a formatted read count, the comic name and its feature text.
 * getView inflates a cell only when no recycled view is passed in, and keeps a holder in the
 * cell's tag. It then rebinds every field from the item at the given position, so a reused cell
 * never keeps stale text.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.CommonUtils;

import java.util.List;

public class BigGridAdapter extends ArrayListAdapter<ComicBean> {

    private int itemWidth;
    private int itemHeight;

    public BigGridAdapter(Context c, List<ComicBean> list, int itemWidth, int itemHeight) {
        super(c, list);

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BigViewHolder holder;
        // The size goes into the cover's layout params only when the cell is inflated. Recycled
        // cells reuse those params, so itemWidth and itemHeight cannot vary by position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_pad_item_recommend_grid_big_style, parent, false);
            holder = new BigViewHolder(convertView);
            // 设置宽高
            ViewGroup.LayoutParams coverParams = holder.coverView.getLayoutParams();
            coverParams.height = itemHeight;
            coverParams.width = itemWidth;
            holder.coverView.setLayoutParams(coverParams);
            convertView.setTag(holder);
        } else {
            holder = (BigViewHolder) convertView.getTag();
        }
        ComicBean item = getItem(position);
        final String url = item.getCoverLateral();

        // The loader gets the same width and height that were set on the view, together with the
        // cover suffix string and the loading placeholder.
        PageImageLoader.load(context, url, R.drawable.mkz_bg_loading_img_16_9, holder.coverView, itemWidth, itemHeight, false, "!cover-400-x");
        holder.hotView.setText(CommonUtils.formatNumber(item.getReadCount()));
        holder.nameView.setText(item.getComicName());
        holder.introView.setText(item.getFeature());
        return convertView;
    }

    private class BigViewHolder {

        final ImageView coverView;
        final TextView hotView;
        final TextView nameView;
        final TextView introView;


        BigViewHolder(View itemView) {
            coverView = (ImageView) itemView.findViewById(R.id.image);
            hotView = (TextView) itemView.findViewById(R.id.tv_hot);
            nameView = (TextView) itemView.findViewById(R.id.name);
            introView = (TextView) itemView.findViewById(R.id.introduction);
        }
    }
}
