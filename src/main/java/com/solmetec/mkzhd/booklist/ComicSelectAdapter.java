/*
 * Backs a ListView of comics for multi-selection. Each row shows cover, name, author and update
 * label, plus an on or off icon taken from selectedComics; the delete icon stays hidden. selectAll
 * and clearSelection rewrite the selection and redraw, and getSelectedComics exposes it. No click
 * handling is set here, so the code that holds the adapter must toggle single comics.
 */
package com.solmetec.mkzhd.booklist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ComicSelectAdapter extends ArrayListAdapter<ComicBean> {

    private Context context;

    /**
     * Checked against each item with contains, so membership follows ComicBean equality. It is
     * returned directly by getSelectedComics, so outside adds and removes show after the next
     * notifyDataSetChanged.
     */
    private List<ComicBean> selectedComics;

    private LayoutInflater inflater;

    public ComicSelectAdapter(Context context) {
        super(context);
        this.context = context;
        selectedComics = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void selectAll() {
        selectedComics.clear();
        // Copies only the items present now; comics that appear later stay unselected until
        // selectAll runs again.
        if (ListUtils.isNotEmpty(items)) {
            selectedComics.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedComics.clear();
        notifyDataSetChanged();
    }

    public List<ComicBean> getSelectedComics() {
        return selectedComics;
    }

    public class ComicSelectViewHolder {
        ImageView selectStatusIv;
        ImageView comicIv;
        TextView comicNameTv;
        TextView authorTv;
        TextView updateTv;
        ImageView deleteIv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComicSelectViewHolder holder = null;
        // A new row is inflated and tagged with its holder only when no recycled view is offered;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_creat_booklist_relative_comic_item, null, false);
            holder = new ComicSelectViewHolder();
            holder.selectStatusIv = (ImageView) convertView.findViewById(R.id.select_status_iv);
            holder.comicIv = (ImageView) convertView.findViewById(R.id.comic_iv);
            holder.comicNameTv = (TextView) convertView.findViewById(R.id.comic_name_tv);
            holder.authorTv = (TextView) convertView.findViewById(R.id.author_tv);
            holder.updateTv = (TextView) convertView.findViewById(R.id.update_tv);
            holder.deleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
            convertView.setTag(holder);
        } else {
            holder = (ComicSelectViewHolder) convertView.getTag();
        }
        ComicBean comic = getItem(position);
        // Visibility and icon are set on every bind, so a recycled row never keeps the previous
        // comic's selection state.
        holder.selectStatusIv.setVisibility(View.VISIBLE);
        if (ListUtils.isNotEmpty(selectedComics) && selectedComics.contains(comic)) {
            holder.selectStatusIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mkz_ic_add_comic_select_on));
        } else {
            holder.selectStatusIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mkz_ic_add_comic_select_off));
        }
        PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(),"!cover-200-x"),
                R.drawable.mkz_bg_place_holder,
                holder.comicIv);
        holder.comicNameTv.setText(comic.getComicName());
        holder.authorTv.setText(comic.getAuthorName());
        // Label order is finished text, then the last chapter title, then the chapter number;
        // otherwise an empty string clears text left from a recycled row.
        if (comic.isFinish()) {
            holder.updateTv.setText("完结");
        } else {
            if (TextUtils.isEmpty(comic.getLastChapterTitle())) {
                if (TextUtils.isEmpty(comic.getChapterNum())) {
                    holder.updateTv.setText("");
                } else {
                    holder.updateTv.setText(context.getString(R.string.mkz_update_to_chapter,
                            CommonUtils.formatChapterTitle(comic.getChapterNum())));
                }
            } else {
                holder.updateTv.setText(context.getString(R.string.mkz_update_to_chapter,
                        CommonUtils.formatChapterTitle(comic.getLastChapterTitle())));
            }
        }

        // The shared row layout also carries the delete icon that ComicDeleteAdapter shows, so it
        // is hidden here on each bind.
        holder.deleteIv.setVisibility(View.GONE);
        return convertView;
    }
}
