/*
 * Binds ChapterInfo items into chapter rows for a RecyclerView, either as grid cells or as one of
 * two list styles, chosen by the LayoutType passed to the constructor. createItemViewHolder
 * inflates the layout for that style and makes the adapter the click listener of every row.
 * bindItem fills the row and stores its ChapterInfo as the row's tag, which onClick reads back to
 * call the registered ChapterClickListener. selectedChapterId is shared state: it marks the
 * selected row and also decides the viewed styling, so changing it through setSelectedChapterId
 * rebinds every row.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterInfo;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 章节目录适配器
 */
public class ChapterAdapter extends HeaderFooterAdapter<ChapterInfo, ChapterViewHolder> implements View.OnClickListener {
    /**
     * Built once from the constructor's context and reused for every row inflated in
     * createChapterHolder.
     */
    private LayoutInflater inflater;
    private ChapterClickListener chapterClickListener;
    /**
     * May be null; TextUtils.equals treats two nulls as equal, so a null selection matches only a
     * chapter whose id is also null.
     */
    private String selectedChapterId;

    /**
     * The constructor overwrites this default. Any value other than GRID_LAYOUT_MANAGER, including
     * null, takes the list path both when inflating and when binding.
     */
    ChapterLayouts.LayoutType layoutType = ChapterLayouts.LayoutType.GRID_LAYOUT_MANAGER;

    @Override
    protected ChapterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createChapterHolder(parent, viewType);
    }

    @Override
    protected void bindItem(ChapterViewHolder holder, ChapterInfo item, int position, int viewType) {
        bindChapter(holder, item, position, viewType);
    }

    public ChapterAdapter(Context context, List<ChapterInfo> chapters, String selectedChapterId, ChapterLayouts.LayoutType layoutType) {
        super(chapters);

        this.inflater = LayoutInflater.from(context);
        this.layoutType = layoutType;
        this.selectedChapterId = selectedChapterId;
    }

    public void setChapterClickListener(ChapterClickListener chapterClickListener) {
        this.chapterClickListener = chapterClickListener;
    }

    /**
     * 设置已选中的 ChapterId
     */
    public void setSelectedChapterId(String chapterId) {
        // Rebinding only on a real change avoids redrawing every row when the same id is set
        // again; notifyDataSetChanged rebinds all rows because both the old and the new selected
        // row must change.
        if (!TextUtils.equals(chapterId, selectedChapterId)) {
            selectedChapterId = chapterId;
            notifyDataSetChanged();
        }
    }

    public String getSelectedChapterId() {
        return selectedChapterId;
    }

    /**
     * 绑定章节信息
     */
    protected void bindChapter(ChapterViewHolder holder, ChapterInfo chapter, int position, int viewType) {
        // Rows are recycled, so the tag is set on every bind; onClick depends on it holding the
        // chapter currently shown.
        holder.itemView.setTag(chapter);
        holder.numText.setText(chapter.getShowNumber());
        holder.itemView.setSelected(TextUtils.equals(selectedChapterId, chapter.getChapterId()));//已选中

        // The checks run in order, so bought wins over VIP and VIP wins over a plain price; for
        // example, a bought VIP chapter shows the money-on icon.
        if (chapter.hasBought()) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_on);
        } else if (chapter.isVip()) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_readlist_vip);
        } else if (chapter.getPrice() > 0) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_off);
        } else {
            holder.leftImage.setVisibility(View.GONE);
        }

        // getStartTime is in seconds and is scaled to milliseconds before subtracting; the limit
        // is 604,800,000 ms. A chapter that started 3 days ago differs by 259,200,000 ms, which is
        // below the limit, so it counts as new.
        boolean isNew = (CalendarUtils.currentTimeMillis() - chapter.getStartTime() * 1000L) < 7 * 24 * 60 * 60 * 1000L; // 7日内的新话
        // This is the same test that sets the selected state above, so in this adapter the viewed
        // chapter is exactly the selected one.
        boolean hasViewed = TextUtils.equals(selectedChapterId, chapter.getChapterId()); // 是否已查看

        if (hasViewed) {
            holder.rightImage.setVisibility(View.VISIBLE);//已查看
            holder.rightImage.setImageResource(R.drawable.mkz_ic_has_look);
            holder.root.setBackgroundColor(holder.root.getResources().getColor(R.color.mkz_viewed_comic));
        } else {
            if (isNew && !chapter.isRead()) {
                holder.rightImage.setVisibility(View.VISIBLE);
                holder.rightImage.setImageResource(R.drawable.mkz_oval_red);
                holder.root.setBackgroundColor(holder.root.getResources().getColor(R.color.mkz_normal_comic));
            } else {
                holder.rightImage.setVisibility(View.GONE);
                holder.root.setBackgroundColor(holder.root.getResources().getColor(R.color.mkz_normal_comic));
            }
        }

        // The grid path only adds the download icon. The list path below overwrites the left icon,
        // background, row text and right icon drawable that were set above.
        if (layoutType == ChapterLayouts.LayoutType.GRID_LAYOUT_MANAGER) {
            //网格布局的标识
            if (chapter.isDownload()) {
                holder.rightDownImage.setVisibility(View.VISIBLE);
                holder.rightDownImage.setImageResource(R.drawable.mkz_ic_has_download);
            } else {
                holder.rightDownImage.setVisibility(View.GONE);
            }
        } else {
            //linear layout
            if (chapter.hasBought()) {//价格信息
                holder.leftImage.setVisibility(View.VISIBLE);
                holder.leftImage.setImageResource(R.drawable.ic_readlist_money1_on);
            } else if (chapter.isVip()) {
                holder.leftImage.setVisibility(View.VISIBLE);
                holder.leftImage.setImageResource(R.drawable.ic_readlist_vip1);
            } else if (chapter.getPrice() > 0) {
                holder.leftImage.setVisibility(View.VISIBLE);
                holder.leftImage.setImageResource(R.drawable.ic_readlist_money1_off);
            } else {
                holder.leftImage.setVisibility(View.GONE);
            }
            // This white background replaces the colour set earlier, so list rows never show the
            // viewed colour; a viewed row is marked by orange text instead.
            holder.root.setBackgroundColor(holder.root.getResources().getColor(R.color.white));
            String title = chapter.getTitle();//章节标题
            holder.numText.setText(title);
            // Only the drawable changes; visibility stays as set above. A chapter that is both
            // viewed and new and unread therefore shows this icon instead of the viewed one.
            if (isNew && !chapter.isRead()) { //新章节标记
                holder.rightImage.setImageResource(R.drawable.ic_readlist_new);
            }
            if (hasViewed) { //已查看，和正常的不一样
                holder.root.setBackgroundColor(holder.root.getResources().getColor(R.color.white));
                holder.numText.setTextColor(Color.parseColor("#FF7830"));
            } else {
                // The colour is set on both branches so that a recycled holder does not keep the
                // orange colour from an earlier viewed row.
                holder.numText.setTextColor(Color.parseColor("#28292D"));
            }
            if (chapter.isDownload()) {//下载状态
                holder.rightDownText.setVisibility(View.VISIBLE);
                holder.rightDownText.setText("已缓存");
            } else {
                holder.rightDownText.setVisibility(View.GONE);
            }
            SimpleDateFormat simpleDateFormat = CalendarUtils.getDateFormat("yyyy-MM-dd");
            // The start time is in seconds, as in the new-chapter test, so it is scaled to
            // milliseconds for Date.
            String date = simpleDateFormat.format(new Date(chapter.getStartTime() * 1000L));//时间
            holder.timeText.setText(date);

            /**设置漫画章节封面
             */
            ViewGroup.LayoutParams layoutParams = holder.rootParent.getLayoutParams();
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) holder.topLayout.getLayoutParams();
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();

            // Only LINEAR_LAYOUT_MANAGER shows the cover, at 88dp row height. Every other list
            // style gets 65dp, a hidden cover and zero margins. Both branches set every value so
            // that no earlier bind leaves anything behind.
            if (layoutType == ChapterLayouts.LayoutType.LINEAR_LAYOUT_MANAGER) { //横版带图
                layoutParams.height = DensityUtils.dp2px(holder.rootParent.getContext(), 88);

                topLayoutParams.setMargins(DensityUtils.dp2px(holder.topLayout.getContext(), 10), DensityUtils.dp2px(holder.topLayout.getContext(), 5), 0, 0);
                bottomLayoutParams.setMargins(DensityUtils.dp2px(holder.topLayout.getContext(), 10), DensityUtils.dp2px(holder.topLayout.getContext(), 5), 0, 0);

                holder.coverImageParent.setVisibility(View.VISIBLE);
                holder.coverImage.setVisibility(View.VISIBLE);
                String url = PageImageLoader.appendSuffixForUrl(chapter.getCover(), "!banner-600");
                GlideImageLoader.load(holder.coverImage, url, R.drawable.mkz_bg_loading_img_3_2);
            } else {
                layoutParams.height = DensityUtils.dp2px(holder.rootParent.getContext(), 65);
                holder.coverImage.setVisibility(View.GONE);
                holder.coverImageParent.setVisibility(View.GONE);
                bottomLayoutParams.setMargins(0, 0, 0, 0);
                topLayoutParams.setMargins(0, 0, 0, 0);
            }

            // The edited params objects are set back on their views so the new height and margins
            // take effect.
            holder.rootParent.setLayoutParams(layoutParams);
            holder.topLayout.setLayoutParams(topLayoutParams);
            holder.bottomLayout.setLayoutParams(bottomLayoutParams);

        }
    }

    protected ChapterViewHolder createChapterHolder(ViewGroup parent, int viewType) {
        View view;
        if (layoutType == ChapterLayouts.LayoutType.GRID_LAYOUT_MANAGER) {
            view = inflater.inflate(R.layout.mkz_layout_item_directory, parent, false);
        } else {
            view = inflater.inflate(R.layout.mkz_layout_item_directory_tw_layout, parent, false);
        }
        // Every row shares the adapter as its one click listener; the row's tag tells onClick
        // which chapter was tapped.
        view.setOnClickListener(this);
        return new ChapterViewHolder(view);
    }

    /**
     * 是否是视图类型为 100 或 101 的特殊 Item
     */
    public boolean isSpecialItem(int position) {
        // Compares the view type reported by the base adapter for this position against the two
        // values.
        return (getItemViewType(position) == 100 || getItemViewType(position) == 101);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when the view's tag is not a ChapterInfo, or when no listener has
        // been set.
        if (v.getTag() instanceof ChapterInfo && chapterClickListener != null) {
            chapterClickListener.onChapterClick(v, (ChapterInfo) v.getTag());
        }
    }

    public interface ChapterClickListener {
        void onChapterClick(View v, ChapterInfo chapter);
    }
}
