/*
 * Fills recycled comic rows. The cover URL gets a resize suffix and goes to PageImageLoader with a
 * 3:4 loading drawable. The name, author and feature texts are set directly from the ComicBean at
 * that position.
 */
package com.solmetec.mkzhd.business.main.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;

/**
 * One comic a row: cover, name, author and feature line (the typed and filtered comic lists).
 */
public class ComicListAdapter extends ArrayListAdapter<ComicBean> {

    public ComicListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled. Every field is set again below, so a
        // reused row never keeps the previous comic's texts.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_comic_list_item, parent, false);
        }
        ComicBean comic = getItem(position);
        // The cover URL gets "!cover-200-x" appended before loading. The loading drawable and the
        // row's ImageView are passed along with it.
        PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(), "!cover-200-x"),
                R.drawable.mkz_bg_loading_img_3_4, (ImageView) convertView.findViewById(R.id.image));
        ((TextView) convertView.findViewById(R.id.name)).setText(comic.getComicName());
        ((TextView) convertView.findViewById(R.id.author)).setText(comic.getAuthorName());
        ((TextView) convertView.findViewById(R.id.feature)).setText(comic.getFeature());
        return convertView;
    }
}
