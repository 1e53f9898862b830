/*
 * Backs a RecyclerView list of comics: each row shows a cover, name, author, an update label and a
 * selection icon, with the delete icon hidden. addComics appends comics and removes duplicates. A
 * separate selectedComics list drives the icons through selectAll and clearSelection. A row tap is
 * passed to an OnComicClickListener with the comic and its index, and the adapter itself changes
 * no selection on a tap.
 */
package com.solmetec.mkzhd.booklist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.BaseRecyclerAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ComicClickAdapter extends BaseRecyclerAdapter<ComicBean> implements View.OnClickListener {

    private Context context;

    /**
     * Instance field, so each adapter holds its own listener.
     */
    private OnComicClickListener clickListener;

    /**
     * Membership is tested with contains, so ComicBean equality decides which rows show as
     * selected. getSelectedComics returns this list itself, so changes made by callers appear
     * after the next notify.
     */
    private List<ComicBean> selectedComics;

    @Override
    public void onClick(View v) {

    }

    public void addComics(List<ComicBean> comics) {
        items.addAll(comics);
        // drop duplicates while keeping the original order
        Set set = new LinkedHashSet(items);
        // Rebuilding items from the set keeps the first occurrence of each equal comic: items [A,
        // B] plus [B, C] ends as [A, B, C].
        items.clear();
        items.addAll(set);
        notifyDataSetChanged();
    }

    public void clearComics() {
        // Only items are cleared; selectedComics keeps its entries, so a comic that comes back
        // through addComics shows as selected again.
        items.clear();
        notifyDataSetChanged();
    }

    public ComicClickAdapter(Context context) {
        super(new ArrayList<ComicBean>(), context);
        this.context = context;
        selectedComics = new ArrayList<>();
    }

    public void setOnComicClickListener(OnComicClickListener listener) {
        clickListener = listener;
    }

    public void selectAll() {
        selectedComics.clear();
        // Copies only the current items; comics added later stay unselected until selectAll runs
        // again.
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

    @Override
    protected int getLayoutId() {
        return R.layout.mkz_layout_creat_booklist_relative_comic_item;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final ComicBean comic) {
        LinearLayout rootView = (LinearLayout) holder.findView(R.id.booklist_relative_comic_item_ll);
        ImageView selectStatusIv = (ImageView) holder.findView(R.id.select_status_iv);
        ImageView comicIv = (ImageView) holder.findView(R.id.comic_iv);
        TextView comicNameTv = (TextView) holder.findView(R.id.comic_name_tv);
        TextView authorTv = (TextView) holder.findView(R.id.author_tv);
        TextView updateTv = (TextView) holder.findView(R.id.update_tv);
        ImageView deleteIv = (ImageView) holder.findView(R.id.delete_iv);

        selectStatusIv.setVisibility(View.VISIBLE);
        if (ListUtils.isNotEmpty(selectedComics) && selectedComics.contains(comic)) {
            selectStatusIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mkz_ic_add_comic_select_on));
        } else {
            selectStatusIv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.mkz_ic_add_comic_select_off));
        }
        PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(),"!cover-200-x"),
                R.drawable.mkz_bg_place_holder,
                comicIv);
        comicNameTv.setText(comic.getComicName());
        authorTv.setText(comic.getAuthorName());
        // Label order: a finished comic gets fixed text. Otherwise the label uses the last chapter
        // title, or else the chapter number, formatted into mkz_update_to_chapter. With neither,
        // the label is cleared so a recycled row shows no stale text.
        if (comic.isFinish()) {
            updateTv.setText("完结");
        } else {
            if (TextUtils.isEmpty(comic.getLastChapterTitle())) {
                if (TextUtils.isEmpty(comic.getChapterNum())) {
                    updateTv.setText("");
                } else {
                    updateTv.setText(context.getString(R.string.mkz_update_to_chapter,
                            CommonUtils.formatChapterTitle(comic.getChapterNum())));
                }
            } else {
                updateTv.setText(context.getString(R.string.mkz_update_to_chapter,
                        CommonUtils.formatChapterTitle(comic.getLastChapterTitle())));
            }
        }
        // The row layout is shared with ComicDeleteAdapter, which shows this icon.
        deleteIv.setVisibility(View.GONE);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The index is looked up at tap time, so it reflects later inserts. It is the
                    // first equal item's index, or -1 once the comic has been cleared.
                    clickListener.onComicClick(comic, items.indexOf(comic));
                }
            }
        });
    }

    public interface OnComicClickListener {
        void onComicClick(ComicBean comic, int position);
    }
}
