/*
 * Fills one list row per BookComicBean, reusing recycled row views, loading the cover through
 * PageImageLoader and wiring each row's more button to the listener.
 */
package com.umeng.umzid.cache;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midafen.xmtj.book.R;
import com.midafen.xmtj.book.bean.BookComicBean;

import java.util.List;

/**
 * The comics of a book list: cover, name, author and feature of each, and a button that reports
 * the row to the OnComicSelectListener (which opens the comic's options).
 */
public class BookComicAdapter extends BaseAdapter {

    /**
     * Gets the row index; getItem turns it back into the comic as long as the list has not
     * changed.
     */
    public interface OnComicSelectListener {
        void onComicSelected(int position);
    }

    private final Activity activity;
    private final List<BookComicBean> comics;
    private OnComicSelectListener listener;

    public BookComicAdapter(Activity activity, List<BookComicBean> comics) {
        this.activity = activity;
        this.comics = comics;
    }

    public void setOnComicSelectListener(OnComicSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return comics.size();
    }

    @Override
    public BookComicBean getItem(int position) {
        return comics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids do not stay with a comic when the list changes
        // order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is offered; every field is set again below
        // because a recycled view still shows the previous comic.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.mkz_layout_book_comic_item, parent, false);
        }
        BookComicBean comic = getItem(position);
        // The cover URL gets the "!cover-200-x" suffix through appendSuffixForUrl before loading,
        // with the placeholder shown until the image arrives.
        PageImageLoader.load(activity, PageImageLoader.appendSuffixForUrl(comic.cover, "!cover-200-x"),
                R.drawable.mkz_bg_place_holder, (ImageView) convertView.findViewById(R.id.comic_iv));
        ((TextView) convertView.findViewById(R.id.comic_name_tv)).setText(comic.title);
        ((TextView) convertView.findViewById(R.id.author_tv)).setText(comic.author_title);
        ((TextView) convertView.findViewById(R.id.update_tv)).setText(comic.feature);
        // A new listener is set on each bind, so a recycled row reports the position it now shows,
        // not the one it was first built for.
        convertView.findViewById(R.id.more_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onComicSelected(position);
                }
            }
        });
        return convertView;
    }
}
