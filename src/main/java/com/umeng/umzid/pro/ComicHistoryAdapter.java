/*
 * Feeds a RecyclerView with reading-history comics held in the base class's items, in two modes.
 * In normal mode, tapping a row opens the comic through OnComicClickListener and clears its update
 * badge through markComicRead, and the read button calls OnReadClickListener. In edit mode, the
 * select area toggles the comic's id in selectedIds through onClick, and OnSelectionListener is
 * told after each change. Footer rows are ComicBeans with id "-1" or "-2", added and removed by
 * setNotMore and setLoading. Every method that changes items or calls notifyDataSetChanged has to
 * run on the main thread, as RecyclerView requires.
 */
package com.umeng.umzid.pro;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.solmetec.library.utils.StringUtils;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.read.ReadPrefs;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.umeng.umzid.cache.ApiManager;
import com.umeng.umzid.cache.BaseRecyclerAdapter;
import com.umeng.umzid.cache.CalendarUtils;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.TextFormatUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * List adapter for reading history. Ids "-1" (no more data) and "-2" (loading) mark footer
 * placeholder items, not real comics.
 */
public class ComicHistoryAdapter extends BaseRecyclerAdapter<ComicBean> implements View.OnClickListener {

    /**
     * Set at construction and by setEditMode. bindItem reads it to decide whether the select area
     * shows and how the read button looks.
     */
    private boolean editMode;
    /**
     * Kept apart from the base class's context and used for colours and for the look-time write.
     */
    private Context context2;
    private OnSelectionListener selectionListener;
    /**
     * Holds comic ids rather than beans, so a selection still matches after appendComics rebuilds
     * items.
     */
    private HashSet<String> selectedIds;
    /**
     * Required: the row click calls it without checking for null.
     */
    private OnComicClickListener comicClickListener;
    /**
     * Optional: it is set later through setReadListener and checked for null on each tap.
     */
    private OnReadClickListener readListener;


    public ComicHistoryAdapter(Context context, boolean editMode, OnSelectionListener selectionListener, OnComicClickListener comicClickListener) {
        // The adapter always starts with an empty list, and rows arrive through appendComics. The
        // selection starts empty too, whatever editMode is.
        super(new ArrayList<ComicBean>(), context);
        this.context2 = context;
        selectedIds = new HashSet<String>();
        this.editMode = editMode;
        this.selectionListener = selectionListener;
        this.comicClickListener = comicClickListener;
    }

    /**
     * Appended comics are deduplicated by ComicBean equality. The LinkedHashSet keeps first-seen
     * order, so existing items keep their positions.
     */
    public void appendComics(List<ComicBean> comics) {
        // Footers are not removed first, so a footer already at the end stays ahead of the new
        // comics: [A, -2] plus [B] gives [A, -2, B].
        items.addAll(comics);
        LinkedHashSet<ComicBean> h = new LinkedHashSet<ComicBean>(items);
        items.clear();
        items.addAll(h);
        notifyDataSetChanged();
    }

    public void clearComics() {
        // Footers are cleared as well, but selectedIds is left unchanged.
        items.clear();
        notifyDataSetChanged();
    }

    public void setReadListener(OnReadClickListener readListener) {
        this.readListener = readListener;
    }

    /**
     * Receives the tapped bean and its index in items at the moment of the tap.
     */
    public interface OnComicClickListener {
        void onComicClick(ComicBean comicBean, int position);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Switching mode in either direction drops the selection.
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void selectAll() {
        for (ComicBean comicBean : items) {
            // Ids that are null or empty are skipped. Because selectedIds is a set, an id already
            // selected is stored only once.
            if (!TextUtils.isEmpty(comicBean.getComicId()))
                selectedIds.add(comicBean.getComicId());
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns a copy, so callers cannot change the adapter's selection.
     */
    public Set<String> getSelectedIds() {
        return new HashSet<String>(selectedIds);
    }

    /**
     * Builds fresh beans that carry only the id, the reading position and the read time, with type
     * "101". The order follows the list, not the selection set.
     */
    public List<ComicBean> getSelectedComics() {
        // Example: items [A, B, C] with B and A selected gives beans for A and then B.
        List<ComicBean> bookShelfBeans = new ArrayList<>();
        for (ComicBean comicBean : items) {
            // For each item, this scans the selection and stops at the first matching id, so the
            // cost is the item count times the selection size.
            for (String comicId : selectedIds) {
                if (!TextUtils.isEmpty(comicBean.getComicId()) && comicBean.getComicId().equals(comicId)) {
                    ComicBean bookShelfBean = new ComicBean();
                    bookShelfBean.setComicId(comicBean.getComicId());
                    bookShelfBean.setLastReadChapterId(comicBean.getLastReadChapterId());
                    bookShelfBean.setLastPageId(comicBean.getLastPageId());
                    bookShelfBean.setReadTime(comicBean.getReadTime());
                    bookShelfBean.setType("101");
                    bookShelfBeans.add(bookShelfBean);
                    break;
                }
            }
        }
        return bookShelfBeans;
    }


    /**
     * Replaces the set with a copy of the argument but does not refresh the views.
     */
    public void setSelectedIds(Set<String> selectedIds) {
        this.selectedIds.clear();
        // The copy means later changes to the caller's set do not reach the adapter.
        this.selectedIds = new HashSet<>(selectedIds);
    }


    @Override
    public int getItemViewType(int position) {
        // View type 2 is used for the "-1" and "-2" placeholders and type 1 for everything else,
        // including items with an empty id.
        if (ListUtils.isNotEmpty(items) && items.get(position) != null && !TextUtils.isEmpty(items.get(position).getComicId())) {
            return !(items.get(position).getComicId().equals("-1") || items.get(position).getComicId().equals("-2")) ? 1 : 2;
        } else {
            return 1;
        }
    }

    @Override
    protected int getLayoutId() {
        // One layout serves content rows and both footers. bindItem switches ll_notMore,
        // ll_loading and rl_content inside it.
        return R.layout.mkz_layout_item_comic_history;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final ComicBean comic) {
        // Items with a null or empty id bind nothing, so a recycled view keeps whatever it showed
        // before.
        if (null != comic && !TextUtils.isEmpty(comic.getComicId())) {
            if (comic.getComicId().equals("-1")) {    //没有更多
                View ll_notMore = holder.findView(R.id.ll_notMore);
                ll_notMore.setVisibility(View.VISIBLE);
                View ll_loading = holder.findView(R.id.ll_loading);
                ll_loading.setVisibility(View.GONE);
                View rl_content = holder.findView(R.id.rl_content);
                rl_content.setVisibility(View.GONE);
                View rl_not_more = holder.findView(R.id.relativeLayout);
                // The empty click listener keeps footer rows from reacting to the handler set for
                // content rows on a recycled view.
                rl_not_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else if (comic.getComicId().equals("-2")) {    //加载更多
                View ll_notMore = holder.findView(R.id.ll_notMore);
                ll_notMore.setVisibility(View.GONE);
                View ll_loading = holder.findView(R.id.ll_loading);
                ll_loading.setVisibility(View.VISIBLE);
                View rl_content = holder.findView(R.id.rl_content);
                rl_content.setVisibility(View.GONE);
                View rl_loading = holder.findView(R.id.relativeLayout);
                // This empty listener does the same job as the one on the no-more footer.
                rl_loading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                // Content rows must reset both footer blocks, because the recycled view may have
                // shown a footer before.
                View ll_loading = holder.findView(R.id.ll_loading);
                ll_loading.setVisibility(View.GONE);
                View ll_notMore = holder.findView(R.id.ll_notMore);
                ll_notMore.setVisibility(View.GONE);
                View rl_content = holder.findView(R.id.rl_content);
                rl_content.setVisibility(View.VISIBLE);

                RelativeLayout relativeLayout = (RelativeLayout) holder.findView(R.id.relativeLayout);
                View select_layout = holder.findView(R.id.select_layout);
                ImageView selectImage = (ImageView) holder.findView(R.id.select_image);
                RoundedImageView cover = (RoundedImageView) holder.findView(R.id.image);
                final ImageView updateImage = (ImageView) holder.findView(R.id.iv_update);
                ImageView maskImage = (ImageView) holder.findView(R.id.mask_image);
                TextView undercarriageText = (TextView) holder.findView(R.id.undercarriage);
                TextView titleText = (TextView) holder.findView(R.id.name);
                TextView last_chapter = (TextView) holder.findView(R.id.last_chapter);
                TextView updateChapter = (TextView) holder.findView(R.id.update_chapter);

                TextView collect_layout = (TextView) holder.findView(R.id.read_layout);

                // Status 0 shows the mask and the label and hides the read button. The cover loads
                // the same way in both branches.
                if (comic.getStatus() == 0) {//已下架
                    PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(), "!cover-400-x"),
                            R.drawable.mkz_bg_loading_img_3_4, cover);
                    maskImage.setVisibility(View.VISIBLE);
                    undercarriageText.setVisibility(View.VISIBLE);
                    collect_layout.setVisibility(View.GONE);
                } else {
                    PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(), "!cover-400-x"),
                            R.drawable.mkz_bg_loading_img_3_4, cover);
                    maskImage.setVisibility(View.GONE);
                    undercarriageText.setVisibility(View.GONE);
                    collect_layout.setVisibility(View.VISIBLE);
                }

                titleText.setText(comic.getComicName());
                // The update badge shows only for logged-in users, and only when the latest update
                // is newer than both the last look time and the read time.
                if (comic.getLatest_start_time() > comic.getComic_look_time() && comic.getLatest_start_time() > comic.getReadTime() && UserManager.getInstance().isLoggedIn()) {
                    updateImage.setVisibility(View.VISIBLE);
                } else {
                    updateImage.setVisibility(View.GONE);
                }
                // Uses the chapter title when present. Otherwise a bare-number last read chapter
                // such as "12" uses has_read1, and any other value uses has_read2.
                if (StringUtils.isNotEmpty(comic.getChapterTitle())) {
                    last_chapter.setText(context.getString(R.string.mkz_bookshelf_has_read2, comic.getChapterTitle()));
                } else {
                    if (TextFormatUtils.isChapterNumber(comic.getLastReadChapter())) {
                        last_chapter.setText(context.getString(R.string.mkz_bookshelf_has_read1, comic.getLastReadChapter()));
                    } else {
                        last_chapter.setText(context.getString(R.string.mkz_bookshelf_has_read2, comic.getLastReadChapter()));
                    }
                }
                // A finished comic shows the finish label instead of its latest chapter. An
                // unfinished comic with no latest title sets empty text, so text from a recycled
                // row does not remain.
                if (comic.isFinish()) {
                    updateChapter.setText(R.string.mkz_update_finish);
                } else {
                    if (TextUtils.isEmpty(comic.getLastChapterTitle())) {
                        updateChapter.setText("");
                    } else {
                        updateChapter.setText(context.getString(R.string.mkz_update_to_chapter, CommonUtils.formatChapterName(comic.getLastChapterTitle())));
                    }
                }
                // Set on every bind, replacing the listener of the row this view showed before.
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!comic.getComicId().equals("-1") && !comic.getComicId().equals("-2")) {
                            // The index is looked up with equals at tap time, so it is -1 if the
                            // comic has since left items.
                            comicClickListener.onComicClick(comic, items.indexOf(comic));
                            // Hides the badge at once, before the server confirms.
                            markComicRead(updateImage, comic.getComicId());
                        }
                    }
                });
                if (editMode) {
                    select_layout.setVisibility(View.VISIBLE);
                    if (selectedIds.contains(comic.getComicId())) {
                        selectImage.setImageResource(R.drawable.mkz_pic_favorite_choose_on);
                    } else {
                        selectImage.setImageResource(R.drawable.mkz_pic_favorite_choose_off);
                    }
                    // The bean tag tells the shared onClick which comic to toggle.
                    select_layout.setTag(comic);
                    select_layout.setOnClickListener(this);
                    collect_layout.setVisibility(View.VISIBLE);
                    // The tag is the item's current index, looked up with equals, so it can be
                    // stale if the list later changes.
                    collect_layout.setTag(items.indexOf(comic));
                    // The read button also gets this adapter's listener, but its Integer tag makes
                    // onClick ignore it.
                    collect_layout.setOnClickListener(this);
                    // Fires on every bind of a cell in edit mode.
                    if (selectionListener != null) {
                        selectionListener.onSelectionChanged();
                    }
                    // The read button is greyed out and made not clickable while editing.
                    collect_layout.setClickable(false);
                    // The setClickable(false) above must stay after setOnClickListener, because
                    // setting a listener makes a view clickable again.
                    collect_layout.setBackgroundResource(R.drawable.mkz_bg_rec_999999);
                    collect_layout.setTextColor(context2.getResources().getColor(R.color.mkz_black3));
                } else {
                    // Normal mode undoes each change that edit mode made: clickability,
                    // background, text colour and listener.
                    collect_layout.setClickable(true);
                    collect_layout.setBackgroundResource(R.drawable.mkz_bg_rec_ff7830);
                    collect_layout.setTextColor(context2.getResources().getColor(R.color.mkz_guide));
                    select_layout.setVisibility(View.GONE);
                    collect_layout.setVisibility(View.VISIBLE);
                    collect_layout.setTag(items.indexOf(comic));
                    collect_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readListener != null) {
                                readListener.onReadClick(comic);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only views tagged with a ComicBean, which are the select areas, toggle a selection. The
        // read button's Integer tag falls through.
        if (v.getTag() instanceof ComicBean) {
            ComicBean comicBean = (ComicBean) v.getTag();
            String comicId = comicBean.getComicId();
            if (selectedIds.contains(comicId)) {
                selectedIds.remove(comicId);
            } else {
                selectedIds.add(comicId);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
            // The rebind redraws every check mark, and bindItem then calls onSelectionChanged
            // again for each visible row in edit mode.
            notifyDataSetChanged();
        }
    }

    /**
     * Called after each toggle in onClick and on every bind in edit mode, so it may run many times
     * per change. getSelectedIds gives the current selection.
     */
    public interface OnSelectionListener {
        void onSelectionChanged();
    }

    public boolean isListEmpty() {
        // Footers count as items, so a list holding only a footer is not empty.
        return null == items || items.size() < 1;
    }

    /**
     * Hides the badge first, then subscribes setComicLook on the io scheduler. There is no
     * observeOn, so both callbacks run off the main thread, and neither one touches a view.
     */
    public void markComicRead(View updateImage, final String comicId) {
        updateImage.setVisibility(View.GONE);
        UserManager userManager = UserManager.getInstance();
        // uid and sign are read from UserManager at the moment of the call.
        ApiManager.getInstance(context).setComicLook(userManager.getUid(), userManager.getSign(), comicId)
                .subscribeOn(Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleResult((BaseResult) o);
            }

            public void handleResult(BaseResult baseResult) {
                if (baseResult.isSuccess()) {
                    // The look time is stored in seconds, because the millisecond clock value is
                    // divided by 1000. Failures leave it unchanged, even though the badge was
                    // already hidden.
                    ReadPrefs.setComicLookTime(context2, comicId, (CalendarUtils.currentTimeMillis() / 1000L));
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            // Errors are dropped here. Passing an error action still keeps a failure from reaching
            // RxJava's default path, where a missing onError throws.
            public void handleError(Throwable throwable) {

            }
        });
    }

    /**
     * Called with the row's full bean when the read button is tapped outside edit mode.
     */
    public interface OnReadClickListener {
        void onReadClick(ComicBean comicBean);
    }


    /**
     * The "no more" footer is added only once. It is removed only when it is the last item, so a
     * later loading footer can keep it in the list.
     */
    public void setNotMore(boolean isNoMoreData) {
        // Example: [A, B] becomes [A, B, -1], and a second call leaves it as it is.
        if (isNoMoreData) {
            if (!hasComic("-1")) {
                ComicBean more = new ComicBean();
                more.setComicId("-1");
                items.add(more);
            }
        } else {
            if (!ListUtils.isEmpty(items) && !TextUtils.isEmpty(items.get(items.size() - 1).getComicId()) && items.get(items.size() - 1).getComicId().equals("-1")) {
                items.remove(items.size() - 1);
            }
        }
        notifyDataSetChanged();
    }

    public int getComicCount() {
        return getItemCount();
    }

    /**
     * Removing the loading footer does not refresh the views; only adding it calls notifyDataSetChanged().
     */
    public void setLoading(boolean isLoadData) {
        ComicBean loading = new ComicBean();
        loading.setComicId("-2");
        if (!isLoadData) {
            // Removes only the first "-2". setLoading(true) adds one only when none exists, so the
            // list holds at most one.
            int pos = -1;
            for (int i = 0; i < items.size(); i++) {
                // This reads getComicId() without a null check, unlike the bind code, so an item
                // with a null id fails here and in hasComic.
                if (items.get(i).getComicId().equals("-2")) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                items.remove(pos);
            }
        } else {
            if (!hasComic("-2")) {
                items.add(loading);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A linear scan by id, used so each footer is added at most once.
     */
    private boolean hasComic(String id) {
        for (ComicBean bookShelfBean : items) {
            if (bookShelfBean.getComicId().equals(id)) {
                return true;
            }
        }
        return false;
    }
}
