/*
 * Fills a grid with comics, each cell showing the upright cover at a fixed size, the comic name
 * and its feature text. A row is inflated once, its cover is sized to the constructor's width and
 * height, and its ViewHolder is kept in the row tag. Recycled rows reuse that holder and only get
 * new data. It shares its row layout with VipComicAdapter but loads the upright cover with a 3:4
 * placeholder.
 */
package com.solmetec.mkzhd.business.main.vip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;

import java.util.List;

public class VipPopularAdapter extends ArrayListAdapter<ComicBean> {

    private int itemWidth;
    private int itemHeight;

    public VipPopularAdapter(Context context, List<ComicBean> items, int itemWidth, int itemHeight) {
        super(context, items);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_vip, parent, false);
            holder = new ViewHolder(convertView);
            // Sizing happens only for new rows, because recycled rows keep these params.
            ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
            lp.height = itemHeight;
            lp.width = itemWidth;
            holder.cover.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        ComicBean comic = getItem(position);
        // The cell size and the suffix are passed with the upright cover URL, and the 3:4
        // placeholder matches a portrait cell.
        PageImageLoader.load(context, comic.getCover(),
          R.drawable.mkz_bg_loading_img_3_4, holder.cover, itemWidth,itemHeight, false, "!cover-400-x");
        holder.nameText.setText(comic.getComicName());
        holder.descText.setText(comic.getFeature());

        return convertView;
    }

    private class ViewHolder {

        final ImageView cover;
        final TextView nameText;
        final TextView descText;

        ViewHolder(View root) {
            cover = (ImageView) root.findViewById(R.id.image);
            nameText = (TextView) root.findViewById(R.id.name);
            descText = (TextView) root.findViewById(R.id.desc);
        }

    }

}
