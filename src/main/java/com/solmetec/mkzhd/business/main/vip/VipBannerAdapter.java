/*
 * Fills a grid with adverts, each cell showing the advert image and its title. A new row is
 * inflated, its cover is given the fixed size passed to the constructor, and a ViewHolder is kept
 * in the row's tag. A recycled row gets its holder back from the tag, so the views are looked up
 * once per row.
 */
package com.solmetec.mkzhd.business.main.vip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.Advert;

import java.util.List;

public class VipBannerAdapter extends ArrayListAdapter<Advert> {

    private int itemWidth;
    private int itemHeight;

    public VipBannerAdapter(Context context, List<Advert> items, int itemWidth, int itemHeight) {
        super(context, items);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only freshly inflated rows need sizing, because recycled rows keep the layout params set
        // here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_vip_banner, parent, false);
            holder = new ViewHolder(convertView);
            ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            holder.cover.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        Advert comic = getItem(position);
        // The cell width and height go to the loader together with the suffix, and the 16:9
        // placeholder shows until the image arrives.
        PageImageLoader.load(context, comic.getImageUrl(),
          R.drawable.mkz_bg_loading_img_16_9, holder.cover, itemWidth,itemHeight, false, "!cover-400-x");
        holder.nameText.setText(comic.getTitle());

        return convertView;
    }

    private class ViewHolder {

        final ImageView cover;
        final TextView nameText;

        ViewHolder(View root) {
            cover = (ImageView) root.findViewById(R.id.image);
            nameText = (TextView) root.findViewById(R.id.name);
        }

    }

}
