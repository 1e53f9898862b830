/*
 * Lists offline-cached comics with each one's download state and supports an edit mode for batch
 * selection. bindItem turns a bean's cache status code (10, 20, 30, 40 or any other) into a cover
 * mask, status text, progress ring and action button, and takes reading progress from the
 * separately supplied comicBeans list, matched by comic id. Selection is kept as a set of comic
 * ids rather than positions, so it follows a comic across rebinds; setSelectionMode clears it.
 * onClick dispatches by view id: the read button opens the reader or starts or pauses caching
 * through CacheService, the progress ring only starts or pauses, the select box toggles selection,
 * and the row goes to the external item listener. After a start or pause, a second tap on the same
 * view within one second opens the cache detail screen.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.utils.StringUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.business.cache.CacheDetailActivity;
import com.solmetec.mkzhd.business.cache.CacheService;
import com.solmetec.mkzhd.business.cache.data.CacheManager;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.cache.data.ChapterCachePage;
import com.solmetec.mkzhd.business.cache.data.ComicCacheBean;
import com.solmetec.mkzhd.business.read.ReadActivity;
import com.solmetec.mkzhd.common.views.MkzCircleProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 离线缓存管理adapter
 */
public class CacheListAdapter extends BaseRecyclerAdapter<ComicCacheBean> implements View.OnClickListener {


    /**
     * When true, rows show the select box and hide the read button; setSelectionMode changes it
     * and clears the selection at the same time.
     */
    private boolean selectionMode;
    /**
     * Package-visible; while null, row taps do nothing.
     */
    OnCacheClickListener itemClickListener;
    /**
     * Source of reading history; while null or empty, every row shows not-read and the read button
     * falls back to the first cached chapter and page.
     */
    List<ComicBean> comicBeans;

    private OnSelectionChangedListener selectionListener;

    /**
     * Keyed by comic id, so removeSelected and getSelectedBeans match items by getComicId, and a
     * set keeps one entry per id even when it is added twice.
     */
    private HashSet<String> selectedIds = new HashSet<>();

    /**
     * Starts with an empty list; rows appear only after the base adapter receives items.
     */
    public CacheListAdapter(Context context, boolean selectionMode) {
        super(new ArrayList<ComicCacheBean>(), context);
        this.selectionMode = selectionMode;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.mkz_layout_item_comic_cache;
    }

    /*
    comicId为"-1"或"-2"时返回2
    其他情况返回1
     */
    @Override
    public int getItemViewType(int position) {
        // An out-of-range position, a null bean or an empty id all fall through to type 1.
        // Example: id "-2" gives 2, id "123" gives 1.
        if (ListUtils.isNotEmpty(items) && position < items.size() && items.get(position) != null && !TextUtils.isEmpty(items.get(position).getComicId())) {
            if (items.get(position).getComicId().equals("-1") || items.get(position).getComicId().equals("-2")) {
                return 2;
            } else {
                return 1;
            }

        }
        return 1;
    }

    /**
     * 编辑模式的实现方式：
     * 1、使用selectionMode控制Item是否为编辑状态
     * 2、使用selectedIds标记选中的Item
     */
    @Override
    protected void bindItem(BaseViewHolder holder, ComicCacheBean comicCacheBean) {
        RelativeLayout comicCache = (RelativeLayout) holder.findView(R.id.comic_cache_item);
        View selectLayout = holder.findView(R.id.select_layout);
        ImageView selectImage = (ImageView) holder.findView(R.id.select_image);

        RoundedImageView image = (RoundedImageView) holder.findView(R.id.image);
        RoundedImageView maskimage = (RoundedImageView) holder.findView(R.id.mask_image);
        TextView undercarriage = (TextView) holder.findView(R.id.undercarriage);
        TextView name = (TextView) holder.findView(R.id.name);
        TextView lastChapter = (TextView) holder.findView(R.id.last_chapter);
        TextView cacheStatus = (TextView) holder.findView(R.id.cache_status);
        View cacheReadLayout = holder.findView(R.id.read_layout);
        TextView cacheReadText = (TextView) holder.findView(R.id.cache_button);
        MkzCircleProgressBar cacheProgressbar = (MkzCircleProgressBar) holder.findView(R.id.cache_progress);
        // Listener and tag are set on every bind because holders are reused; onClick reads the
        // bean back from the tag of the clicked view.
        cacheProgressbar.setOnClickListener(this);
        cacheProgressbar.setTag(comicCacheBean);

        comicCache.setOnClickListener(this);
        comicCache.setTag(comicCacheBean);
//        界面显示
        PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comicCacheBean.getCover(),
                "!cover-200-x"), R.drawable.mkz_bg_loading_img_3_4, image);
        name.setText(comicCacheBean.getComicName());
        // Status 0 shows the off-shelf label and the dimming mask; any other value hides them.
        if (comicCacheBean.getStatus() == 0) {
            cacheReadLayout.setVisibility(View.GONE);
            undercarriage.setVisibility(View.VISIBLE);
            maskimage.setVisibility(View.VISIBLE);
        } else {
            cacheReadLayout.setVisibility(View.VISIBLE);
            undercarriage.setVisibility(View.GONE);
            maskimage.setVisibility(View.GONE);
        }
        cacheReadLayout.setVisibility(View.GONE);
        int cacheColor = ContextCompat.getColor(context, R.color.mkz_red);
        int grayColor = ContextCompat.getColor(context, R.color.mkz_gray7);
        // The ring starts visible on every bind; only status 40 hides it.
        cacheProgressbar.setVisibility(View.VISIBLE);
        // Status 30: paused label in red with the ring showing the cached fraction, e.g. 3 of 12
        // chapters gives 3 / 12f * 100 = 25.
        if (comicCacheBean.getCacheStatus() == 30) {
            maskimage.setVisibility(View.VISIBLE);
            String string = context.getString(R.string.mkz_cache_status_pause);
            cacheStatus.setTextColor(cacheColor);
            cacheStatus.setText(string);
            // Casting to float before dividing keeps partial progress from truncating to 0 in
            // integer division.
            cacheProgressbar.setProgress((int) (comicCacheBean.getCachedChapter() / (float) comicCacheBean.getTotalChapter() * 100));
            cacheProgressbar.setStatus(MkzCircleProgressBar.Status.End);
            cacheReadText.setText(context.getString(R.string.mkz_bookshelf_start_download));
        } else if (comicCacheBean.getCacheStatus() == 10) {
            maskimage.setVisibility(View.VISIBLE);
            String string = context.getString(R.string.mkz_cache_status_partial, comicCacheBean.getCachedChapter());
            SpannableString spannableString = new SpannableString(string);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(cacheColor);
            // Only the first four characters are coloured, so the formatted string must be at
            // least four characters long or setSpan throws.
            spannableString.setSpan(colorSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            cacheStatus.setText(spannableString);
            cacheProgressbar.setStatus(MkzCircleProgressBar.Status.Starting);
            cacheProgressbar.setProgress((int) (comicCacheBean.getCachedChapter() / (float) comicCacheBean.getTotalChapter() * 100));
            cacheReadText.setText(context.getString(R.string.mkz_bookshelf_pause_download));
        } else if (comicCacheBean.getCacheStatus() == 20) {
            maskimage.setVisibility(View.GONE);
            String string = context.getString(R.string.mkz_cache_status_pause);
            cacheStatus.setTextColor(cacheColor);
            cacheStatus.setText(string);
            cacheProgressbar.setStatus(MkzCircleProgressBar.Status.End);
            cacheProgressbar.setProgress((int) (comicCacheBean.getCachedChapter() / (float) comicCacheBean.getTotalChapter() * 100));
            cacheReadText.setText(context.getString(R.string.mkz_bookshelf_start_download));
        } else if (comicCacheBean.getCacheStatus() == 40) {
            maskimage.setVisibility(View.GONE);
            String string = context.getString(R.string.mkz_cache_status_partial, comicCacheBean.getCachedChapter());
            cacheStatus.setText(new SpannableString(string));
            if (TextUtils.isEmpty(comicCacheBean.getLastReadChapterTitle())) {
                cacheReadText.setText(context.getString(R.string.mkz_bookshelf_read));
                cacheReadText.setTextColor(Color.parseColor("#3BCDCD"));
                cacheReadText.setBackgroundResource(R.drawable.mkz_corn_back_cache_read_green);
            } else {
                cacheReadText.setText(context.getString(R.string.mkz_cache_status_continue));
                cacheReadText.setTextColor(cacheColor);
                cacheReadText.setBackgroundResource(R.drawable.mkz_bg_rec_ff7830);
            }
            cacheProgressbar.setVisibility(View.GONE);
            cacheProgressbar.setStatus(MkzCircleProgressBar.Status.End);
            cacheStatus.setTextColor(grayColor);
            cacheReadLayout.setVisibility(View.VISIBLE);
        } else {
            maskimage.setVisibility(View.GONE);
            cacheStatus.setText(R.string.mkz_cache_status_pending);
            cacheProgressbar.setStatus(MkzCircleProgressBar.Status.End);
            cacheReadText.setText(context.getString(R.string.mkz_bookshelf_start_download));
            cacheStatus.setTextColor(cacheColor);
        }
        bindLastRead(lastChapter, comicCacheBean);
//        选中效果显示
        if (selectionMode) {
            selectLayout.setVisibility(View.VISIBLE);
            maskimage.setVisibility(View.VISIBLE);
            boolean contains = this.selectedIds.contains(comicCacheBean.getComicId());
            if (contains) {
                selectImage.setImageResource(R.drawable.mkz_pic_favorite_choose_on);
            } else {
                selectImage.setImageResource(R.drawable.mkz_pic_favorite_choose_off);
            }
            selectLayout.setTag(comicCacheBean);
            selectLayout.setOnClickListener(this);
            cacheReadLayout.setVisibility(View.GONE);

            if (this.selectionListener != null) {
                this.selectionListener.onSelectionChanged();
            }
        } else {
            // Outside edit mode the mask stays only for statuses 10 and 30; statuses 0 and 30 are
            // cleared here because both set it above.
            if (comicCacheBean.getCacheStatus() != 10 && comicCacheBean.getCacheStatus() != 30) {
                maskimage.setVisibility(View.GONE);
            }
            selectLayout.setVisibility(View.GONE);

            // Tag and listener are set only outside edit mode, so taps on the read button in edit
            // mode find nothing new to dispatch.
            cacheReadLayout.setTag(comicCacheBean);
            cacheReadLayout.setOnClickListener(this);
        }
    }

    /**
     * 设置编辑模式并清空选中
     */
    public void setSelectionMode(boolean selectionMode, OnSelectionChangedListener selectionListener) {
        // Selection is cleared on every mode change, including entering it; a null listener stops
        // the selection callbacks.
        this.selectionMode = selectionMode;
        this.selectedIds.clear();
        notifyDataSetChanged();
        this.selectionListener = selectionListener;
    }

    /**
     * 设置用于查找阅读记录的漫画列表
     */
    public void setComicBeans(List<ComicBean> comicBeans) {
        // Kept by reference, so later changes to the caller's list show up on the next bind and
        // the next read-button tap.
        this.comicBeans = comicBeans;
    }

    /**
     * 是否处于编辑状态
     */
    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Ids that are already selected are not added twice; the redraw updates every check box.
        for (ComicCacheBean item : items) {
            this.selectedIds.add(item.getComicId());
        }
        notifyDataSetChanged();
    }

    /**
     * 清除所有选择
     */
    public void clearSelection() {
        this.selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * 是否全选
     */
    public boolean isAllSelected() {
        // Compares id count with item count, e.g. 5 ids for 5 items gives true; an empty list with
        // nothing selected also gives true.
        return selectedIds.size() == items.size();
    }

    /**
     * 获取选中的
     */
    public List<ComicCacheBean> getSelectedBeans() {
        // Nothing selected yields the immutable empty list; otherwise matching items are returned
        // in list order.
        List<ComicCacheBean> result = null;
        if (this.selectedIds.isEmpty()) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<>();
            for (ComicCacheBean item : items) {
                if (this.selectedIds.contains(item.getComicId())) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * 设置选中的bean
     */
    public void setSelectedBeans(List<ComicCacheBean> selectedBeans) {
        // Replaces the whole selection but does not redraw, so the caller must refresh the list to
        // show it.
        this.selectedIds.clear();
        for (ComicCacheBean b : selectedBeans) {
            this.selectedIds.add(b.getComicId());
        }
    }

    /**
     * 删除掉所有选中的
     */
    public void removeSelected() {
        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException.
        for (Iterator<ComicCacheBean> iterator = items.iterator(); iterator.hasNext(); ) {
            ComicCacheBean item = iterator.next();
            if (selectedIds.contains(item.getComicId())) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }


    /**
     * 找到该bean并更新
     */
    public void updateBean(ComicCacheBean comicCacheBean) {
        // Matches with ComicCacheBean.equals, replaces only the first match, and redraws only when
        // one was found.
        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(comicCacheBean)) {
                items.set(i, comicCacheBean);
                found = true;
                break;
            }
        }
        if (found) {
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by id returning the first match or null; every item needs a non-null comic id.
     */
    public ComicCacheBean findById(String comicId) {
        for (ComicCacheBean item : items) {
            if (item.getComicId().equals(comicId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 绑定阅读进度
     */
    private void bindLastRead(TextView lastRead, ComicCacheBean comicCacheBean) {
        ComicBean bean = findComicBean(comicCacheBean);
        if (bean != null && StringUtils.isNotEmpty(bean.getLastReadChapter())) {
            String title = bean.getLastReadChapter();
            // Titles that TextFormatUtils treats as chapter numbers use the has_read1 format;
            // other titles use has_read2.
            if (TextFormatUtils.isChapterNumber(title)) {
                lastRead.setText(context.getString(R.string.mkz_bookshelf_has_read1, title));
            } else {
                lastRead.setText(context.getString(R.string.mkz_bookshelf_has_read2, title));
            }
        } else {
            lastRead.setText(context.getString(R.string.mkz_bookshelf_has_not_read));
        }
    }

    /**
     * 通过Cache查找到Bean
     */
    private ComicBean findComicBean(ComicCacheBean comicCacheBean) {
        // Matched by comic id; a null or empty comicBeans list, or no match, gives null.
        if (ListUtils.isNotEmpty(comicBeans)) {
            for (ComicBean bean : comicBeans) {
                if (bean.getComicId().equals(comicCacheBean.getComicId())) {
                    return bean;
                }
            }
        }
        return null;
    }


    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.read_layout) {
            //点击阅读按钮
            final ComicCacheBean cache = (ComicCacheBean) v.getTag();

            // The reader gets its chapter list from the chapters cached for this comic.
            List<ChapterCacheInfo> chapterCacheInfoList = CacheManager.getChapterCachesForComic(cache);
            List<ChapterInfo> chapterInfoList = new ArrayList<>();
            for (ChapterCacheInfo cacheInfo : chapterCacheInfoList) {
                chapterInfoList.add(cacheInfo.toChapterInfo());
            }
            //是否有阅读记录
            ComicBean comicBean = findComicBean(cache);
            String lastReadChapterId = null;
            String lastReadPageId = null;
            if (comicBean != null) {
                lastReadChapterId = comicBean.getLastReadChapterId();
                lastReadPageId = comicBean.getLastPageId();
            }
            // 没有阅读记录时默认从第一话第一页开始
            if (lastReadChapterId == null || lastReadPageId == null) {
                List<ChapterCacheInfo> chapters = CacheManager.loadChapterCaches(cache);
                List<ChapterCachePage> pages = null;
                if (!(ListUtils.isEmpty(chapters))) {
                    lastReadChapterId = chapters.get(0).getChapterId();
                    pages = CacheManager.loadChapterPages(cache.getComicId(), lastReadChapterId);
                }
                if (!(ListUtils.isEmpty(pages))) {
                    lastReadPageId = pages.get(0).getPageId();
                }
            }
            Intent intent;
            // Only a fully cached comic opens the reader: at the chosen chapter and page when both
            // ids are known, otherwise through the plain intent.
            if (cache.getCacheStatus() == 40) {
                //已缓存的状态，直接跳转到阅读页面
                if (lastReadChapterId != null && lastReadPageId != null) {
                    intent = ReadActivity.createFullIntent(
                            context,
                            cache.toComicBean(),
                            true, chapterInfoList,
                            lastReadChapterId,
                            lastReadPageId,
                            Collections.emptyList(),
                            false
                    );
                    context.startActivity(intent);
                } else {
                    intent = ReadActivity.createIntent(context, cache.toComicBean(), false);
                    context.startActivity(intent);
                }
                notifyDataSetChanged();
            } else if (cache.getCacheStatus() == 10) {
                //正在缓存的状态，先暂停
                intent = CacheService.createPauseIntent(context, cache.getComicId(), null);
                context.startService(intent);
                cache.setCacheStatus(30);
                notifyDataSetChanged();
                //1秒内再次点击跳到缓存详情页
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(CacheDetailActivity.newIntent(context, cache));
                    }
                });
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v != null) {
                            v.setOnClickListener(CacheListAdapter.this);
                        }
                    }
                }, 1000);
            } else {
                //其他状态，开始缓存
                intent = CacheService.createStartIntent(context, cache.getComicId());
                context.startService(intent);
                cache.setCacheStatus(10);
                notifyDataSetChanged();
                //1秒内再次点击跳到缓存详情页
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(CacheDetailActivity.newIntent(context, cache));
                    }
                });
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v != null) {
                            v.setOnClickListener(CacheListAdapter.this);
                        }
                    }
                }, 1000);
            }
        } else if (v.getId() == R.id.select_layout) {
            //编辑状态下点击
            ComicCacheBean comicCacheBean = (ComicCacheBean) v.getTag();
            String comicId = comicCacheBean.getComicId();
            // Tapping the select box toggles the comic's id; the redraw updates the check mark and
            // the listener can update the count.
            if (selectedIds.contains(comicId)) {
                selectedIds.remove(comicId);
            } else {
                selectedIds.add(comicId);
            }
            notifyDataSetChanged();
            if (this.selectionListener != null) {
                this.selectionListener.onSelectionChanged();
            }
        } else if (v.getId() == R.id.comic_cache_item) {
            // Row taps reach the outside listener only; with none set they are ignored.
            if (itemClickListener != null) {
                ComicCacheBean comicCacheBean = (ComicCacheBean) v.getTag();
                itemClickListener.onItemClick(comicCacheBean);
            }
        } else if (v.getId() == R.id.cache_progress) {
            // The progress ring only starts or pauses: status 10 pauses and every other status
            // starts, with the same one-second window for opening the detail screen.
            final ComicCacheBean cache = (ComicCacheBean) v.getTag();
            Intent intent;
            if (cache.getCacheStatus() == 10) {
                //正在缓存的状态，先暂停
                intent = CacheService.createPauseIntent(context, cache.getComicId(), null);
                context.startService(intent);
                cache.setCacheStatus(30);
                notifyDataSetChanged();
                //1秒内再次点击跳到缓存详情页
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(CacheDetailActivity.newIntent(context, cache));
                    }
                });
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v != null) {
                            v.setOnClickListener(CacheListAdapter.this);
                        }
                    }
                }, 1000);
            } else {
                //其他状态，开始缓存
                intent = CacheService.createStartIntent(context, cache.getComicId());
                context.startService(intent);
                cache.setCacheStatus(10);
                notifyDataSetChanged();
                //1秒内再次点击跳到缓存详情页
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(CacheDetailActivity.newIntent(context, cache));
                    }
                });
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v != null) {
                            v.setOnClickListener(CacheListAdapter.this);
                        }
                    }
                }, 1000);
            }
        }
    }


    /**
     * Receives the bean of a tapped row, read from that row's tag.
     */
    public interface OnCacheClickListener {
        public void onItemClick(ComicCacheBean comicCacheBean);
    }

    public void setOnItemClickListener(OnCacheClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Called after each select-box toggle and on every bind in edit mode.
     */
    public interface OnSelectionChangedListener {
        public void onSelectionChanged();
    }

}
