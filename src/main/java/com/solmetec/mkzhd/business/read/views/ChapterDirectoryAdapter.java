/*
 * Renders a chapter list as directory rows, each with the chapter's display number and up to three
 * icons: a left one for bought, VIP or priced chapters, a right one for the current chapter or a
 * new unread one, and a download mark. The current chapter id is shared state. getView compares
 * each row's id against it to set the selected state and the right icon. setChapters and
 * setCurrentChapterId refresh only when that id changes.
 */
package com.solmetec.mkzhd.business.read.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节目录列表的adapter
 */
public class ChapterDirectoryAdapter extends ArrayListAdapter<ChapterInfo> {

    /**
     * Read only when a row is first inflated, so it styles new rows once and recycled rows are
     * never restyled.
     */
    private boolean highlightCurrent;
    /**
     * May be null. TextUtils.equals treats two nulls as equal, so a null id matches only a chapter
     * whose id is also null.
     */
    private String currentChapterId;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param chapters 章节列表
     */
    public ChapterDirectoryAdapter(Context context, List<ChapterInfo> chapters, boolean highlightCurrent, String currentChapterId) {
        super(context, chapters);
        this.highlightCurrent = highlightCurrent;
        this.currentChapterId = currentChapterId;
    }

    /**
     * 同步章节数据
     *
     * @param currentChapterId 当前选中章节话ID
     * @param chapters         章节列表
     */
    public void setChapters(String currentChapterId, List<ChapterInfo> chapters) {
        // The passed list is applied only when the current id changes. A call with the same id
        // ignores the chapters and redraws nothing.
        if (!TextUtils.equals(currentChapterId, this.currentChapterId)) {
            // The list is copied, so later changes to the caller's list do not reach the adapter.
            // A null list is stored as null.
            this.items = chapters == null ? null : new ArrayList<>(chapters);
            this.currentChapterId = currentChapterId;
            notifyDataSetChanged();
        }
    }

    /**
     * 设置当前章节ID
     *
     * @param currentChapterId 当前章节话ID
     */
    public void setCurrentChapterId(String currentChapterId) {
        if (!TextUtils.equals(currentChapterId, this.currentChapterId)) {
            this.currentChapterId = currentChapterId;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int i, View originalConvertView, ViewGroup container) {
        DebugLog.logDebugWithTag("DataOpt", "章节position=" + i);
        View convertView = originalConvertView;
        ViewHolder holder;
        // A newly inflated row stores its holder in the tag, so recycled views can reuse the child
        // views already looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_directory, container, false);
            holder = new ViewHolder(convertView);
            if (highlightCurrent) {
                holder.rootView.setBackgroundResource(R.drawable.mkz_bg_conner_chapter_read);
                holder.numText.setTextColor(context.getResources().getColor(R.color.mkz_white));
            }
            convertView.setTag(holder);
        } else {
            // A recycled view without a holder tag gets a fresh lookup, and that holder is not
            // written back into the tag.
            if (convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder(convertView);
            }
        }
        ChapterInfo chapterInfo = getItem(i);

        holder.numText.setText(chapterInfo.getShowNumber());
        // Every bind sets this flag explicitly, so a recycled row never keeps the selection of the
        // chapter it showed before.
        holder.rootView.setSelected(TextUtils.equals(currentChapterId, chapterInfo.getChapterId()));
        // Branch order sets priority. A bought chapter shows the bought icon even if it is VIP or
        // priced, and a VIP chapter shows the VIP icon before its price is checked. A free,
        // non-VIP chapter hides the icon.
        if (chapterInfo.hasBought()) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_on);
        } else if (chapterInfo.isVip()) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_readlist_vip);
        } else if (chapterInfo.getPrice() > 0) {
            holder.leftImage.setVisibility(View.VISIBLE);
            holder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_off);
        } else {
            holder.leftImage.setVisibility(View.GONE);
        }
        // getStartTime is in seconds and is scaled to milliseconds before comparing with CalendarUtils.currentTimeMillis().
        // For example, a start time 3 days old gives 259,200,000 ms, which is under the
        // 604,800,000 ms week, so the chapter counts as new. The int product 604,800,000 fits
        // within int range.
        boolean isNew = (CalendarUtils.currentTimeMillis() - chapterInfo.getStartTime() * 1000L) < 7 * 24 * 3600 * 1000;//一周
        // The current chapter gets the watched icon even when it is new and unread. The red dot
        // marks only other chapters under a week old that are not read.
        if (TextUtils.equals(currentChapterId, chapterInfo.getChapterId())) { //当前正在看的章节
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.rightImage.setImageResource(R.drawable.mkz_ic_has_look);
        } else if (isNew && !chapterInfo.isRead()) {  //是否为新章节
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.rightImage.setImageResource(R.drawable.mkz_oval_red);
        } else {
            holder.rightImage.setVisibility(View.GONE);
        }
        if (chapterInfo.isDownload()) { //是否已经下载了
            holder.rightDownImage.setVisibility(View.VISIBLE);
            holder.rightDownImage.setImageResource(R.drawable.mkz_ic_has_download);
        } else {
            holder.rightDownImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the five child views of a directory row so getView does not call findViewById on every
     * bind.
     */
    private class ViewHolder {
        final View rootView;
        final ImageView leftImage;
        final ImageView rightImage;
        final ImageView rightDownImage;
        final TextView numText;

        ViewHolder(View convertView) {
            rootView = convertView.findViewById(R.id.root);
            leftImage = (ImageView) convertView.findViewById(R.id.left_image);
            rightImage = (ImageView) convertView.findViewById(R.id.right_image);
            rightDownImage = (ImageView) convertView.findViewById(R.id.right_down_image);
            numText = (TextView) convertView.findViewById(R.id.num);
        }
    }

}
