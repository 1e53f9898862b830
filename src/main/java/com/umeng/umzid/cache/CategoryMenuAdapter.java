/*
 * Shows each CategoryMenu as a single image loaded from its URL, with a loading placeholder, sized
 * to the width and height given to the constructor; rows are reused through a ViewHolder kept in
 * each view's tag.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CategoryMenu;

import java.util.List;

public class CategoryMenuAdapter extends ArrayListAdapter<CategoryMenu> {
    private int itemWidth;
    private int itemHeight;

    public CategoryMenuAdapter(Context context, List<CategoryMenu> dataList, int itemWidth, int itemHeight) {
        super(context, dataList);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_category_menu, parent, false);
            holder = new ViewHolder(convertView);

            // The size is set only when a row is inflated; recycled rows keep these layout params,
            // so each position only needs its image loaded again.
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
            holder.image.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryMenu menu = getItem(position);
        String url = menu.getUrl();
        PageImageLoader.load(context, url, R.drawable.mkz_bg_loading_img_16_9, holder.image);
        return convertView;
    }

    private class ViewHolder {
        final ImageView image;

        ViewHolder(View v) {
            image = (ImageView) v.findViewById(R.id.image);
        }
    }
}
