/*
 * Renders search results in a ListView and gives each comic a "fast look" or "continue reading"
 * button based on the reading history in ReadPrefs. getView copies the last read chapter and page
 * from a matching history entry into the displayed ComicBean. onClick later reads those fields
 * back to open ReadActivity either at the start or at the saved place. refreshHistory reloads the
 * history and redraws the rows.
 */
package com.solmetec.mkzhd.business.main.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.common.utils.CommonUtils;

import java.util.List;

public class SearchListAdapter extends ArrayListAdapter<ComicBean> implements View.OnClickListener{

    /**
     * Reading history loaded at construction and replaced by refreshHistory; getView scans it for
     * each row.
     */
    private List<ComicBean> history;

    public SearchListAdapter(Context context) {
        super(context);
        history = ReadPrefs.getHistoryWithNames(context);
    }

    public void refreshHistory() {
        history = ReadPrefs.getHistoryWithNames(context);
        // notifyDataSetChanged makes getView run again so the buttons reflect the new history.
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored in the view's tag, which saves repeating the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_search_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ComicBean comic = getItem(position);

        if (comic.getCover() != null && comic.getCover().endsWith(".gif")) {
            PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(), "!cover-200"),
                    R.drawable.mkz_bg_loading_img_3_4, holder.coverView);
        } else {
            PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(), "!cover-200-x"),
                    R.drawable.mkz_bg_loading_img_3_4, holder.coverView);
        }
        holder.comicNameView.setText(comic.getComicName());
        holder.authorNameView.setText(comic.getAuthorName());
        holder.featureView.setText(comic.getFeature());

        // Finished comics show the finish text. Otherwise an empty chapter number sets blank text,
        // so a recycled row does not keep the previous comic's chapter, and any other value is
        // formatted by CommonUtils.
        if (comic.isFinish()) {
            holder.chapterView.setText(R.string.mkz_update_finish);
        } else {
            if (TextUtils.isEmpty(comic.getChapterNum())) {
                holder.chapterView.setText("");
            } else {
                holder.chapterView.setText(context.getString(
                        R.string.mkz_update_chapter_to, CommonUtils.formatChapterNum(comic.getChapterNum())));
            }
        }

        // Linear scan by comic id. The first match is copied into the bean itself, so the values
        // stay on the list item for onClick. A comic that is not in the history keeps whatever
        // values it already had.
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).getComicId().equals(comic.getComicId())) {
                comic.setLastReadChapterId(history.get(i).getLastReadChapterId());
                comic.setLastPageId(history.get(i).getLastPageId());
                break;
            }
        }

        // Resuming needs both a chapter id and a page id. If either is empty, the red fast-look
        // button is shown; for example, a chapter id with no page id still gets fast look.
        if (TextUtils.isEmpty(comic.getLastReadChapterId())
                || TextUtils.isEmpty(comic.getLastPageId())) {
            holder.readView.setText(R.string.mkz_fast_look);
            holder.readView.setTextColor(ContextCompat.getColor(context, R.color.mkz_red));
            holder.readView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mkz_ic_searchlist_read, 0, 0);
        } else {
            holder.readView.setText(R.string.mkz_continue_read);
            holder.readView.setTextColor(ContextCompat.getColor(context, R.color.mkz_black3));
            holder.readView.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.mkz_ic_searchlist_continue, 0, 0);
        }

        // The row position stored in the tag lets the single adapter-wide click listener find the
        // comic.
        holder.readView.setTag(position);
        holder.readView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Object tagInt = v.getTag();
        // Views without an Integer tag are ignored. The same emptiness check as in getView chooses
        // between opening at the start and opening at the saved chapter and page.
        if (tagInt instanceof Integer) {
            ComicBean comic = getItem((Integer) tagInt);
            if (TextUtils.isEmpty(comic.getLastReadChapterId())
                    || TextUtils.isEmpty(comic.getLastPageId())) {
                context.startActivity(ReadActivity.createIntent(context, comic, false));
            } else {
                context.startActivity(ReadActivity.createIntentAt(context, comic,
                        comic.getLastReadChapterId(), comic.getLastPageId(), false));
            }
        }
    }

    private class ViewHolder {
        final ImageView coverView;
        final TextView comicNameView;
        final TextView authorNameView;
        final TextView featureView;
        final TextView chapterView;
        final TextView readView;

        ViewHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.image);
            comicNameView = (TextView) view.findViewById(R.id.comic_name);
            authorNameView = (TextView) view.findViewById(R.id.author_name);
            featureView = (TextView) view.findViewById(R.id.feature);
            chapterView = (TextView) view.findViewById(R.id.chapter);
            readView = (TextView) view.findViewById(R.id.read_view);
        }
    }
}
