/*
 * Backs a ListView of comics that can be removed one by one. Each row shows the cover, name,
 * author and update label, hides the selection icon and shows a delete icon. Rows reuse
 * convertView through a view holder kept in the view's tag. A tap on the delete icon reports the
 * row position to the listener given at construction. The adapter never removes the item itself.
 */
package com.solmetec.mkzhd.booklist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.CommonUtils;

import java.util.List;

public class ComicDeleteAdapter extends ArrayListAdapter<ComicBean> {

    private Context context;

    private LayoutInflater inflater;

    private OnComicDeleteListener deleteListener;

    public ComicDeleteAdapter(Context context, OnComicDeleteListener listener) {
        super(context);
        this.context = context;
        this.deleteListener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void setItems(List<ComicBean> list) {
        // Keeps the caller's list itself, not a copy, so an entry the caller removes disappears
        // from the rows at the next notifyDataSetChanged.
        items = list;
        notifyDataSetChanged();
    }

    /**
     * Holds a row's child views so recycled rows skip the findViewById lookups.
     */
    public class ComicDeleteViewHolder {
        ImageView selectStatusIv;
        ImageView comicIv;
        TextView comicNameTv;
        TextView authorTv;
        TextView updateTv;
        ImageView deleteIv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ComicDeleteViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_creat_booklist_relative_comic_item, null, false);
            holder = new ComicDeleteViewHolder();
            holder.selectStatusIv = (ImageView) convertView.findViewById(R.id.select_status_iv);
            holder.comicIv = (ImageView) convertView.findViewById(R.id.comic_iv);
            holder.comicNameTv = (TextView) convertView.findViewById(R.id.comic_name_tv);
            holder.authorTv = (TextView) convertView.findViewById(R.id.author_tv);
            holder.updateTv = (TextView) convertView.findViewById(R.id.update_tv);
            holder.deleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
            convertView.setTag(holder);
        } else {
            // Every row inflated above is tagged with a holder, so a recycled view always carries
            // a ComicDeleteViewHolder.
            holder = (ComicDeleteViewHolder) convertView.getTag();
        }
        ComicBean comic = getItem(position);
        holder.selectStatusIv.setVisibility(View.GONE);
        PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(),"!cover-200-x"),
                R.drawable.mkz_bg_place_holder,
                holder.comicIv);
        holder.comicNameTv.setText(comic.getComicName());
        holder.authorTv.setText(comic.getAuthorName());
        if (comic.isFinish()) {
            // Label order is finished text, then the last chapter title, then the chapter number;
            // otherwise an empty string clears any recycled text.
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

        holder.deleteIv.setVisibility(View.VISIBLE);
        // The listener is reattached on every bind, so the captured position matches the row's
        // current item. A view first bound at position 0 and later rebound at position 5 reports
        // 5.
        holder.deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onComicDelete(position);
                }
            }
        });
        return convertView;
    }

    public interface OnComicDeleteListener {
        void onComicDelete(int position);
    }
}
