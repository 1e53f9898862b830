/*
 * Binds a list of chapter cache entries to adapter-view cells. Each cell's background, text color
 * and corner icons come from the entry's status code, price, VIP and purchase flags, the current
 * user's VIP state, and whether the chapter started within the last seven days and is still
 * unread. Status 0 is unselected and 1 is selected: the select, deselect, count and collect
 * methods only read or move entries between these two codes and leave every other status alone.
 * Each bulk change calls notifyDataSetChanged so the list redraws.
 */
package com.solmetec.mkzhd.business.cache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkzhd.business.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 漫画章节目录Adapter
 */
public class ChapterDirectoryAdapter extends ArrayListAdapter<ChapterCacheInfo> {

    /**
     * Kept so getView can resolve color resources.
     */
    private Context context;

    public ChapterDirectoryAdapter(Context context, List<ChapterCacheInfo> list) {
        super(context, list);
        this.context = context;
    }

    /**
     * Reverses the backing items in place, so later getItem positions and the order of
     * getSelectedChapters follow the new order.
     */
    public void reverseChapters(){
        Collections.reverse(items);
        notifyDataSetChanged();
    }

    /**
     * Only entries at status 0 become 1. Entries with any other code, such as 50 or 10, keep it,
     * so chapters drawn as downloaded or disabled are never selected.
     */
    public void selectAll() {
        for (ChapterCacheInfo cacheInfo:items){
            if (cacheInfo.getStatus() == 0){
                cacheInfo.setStatus(1);
            }
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (ChapterCacheInfo cacheInfo:items){
            if (cacheInfo.getStatus() == 1){
                cacheInfo.setStatus(0);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The returned list is new but holds the same entry objects, so changing an entry's status
     * through it also changes the adapter's entry. It is empty when no entry is at status 1.
     */
    public List<ChapterCacheInfo> getSelectedChapters(){
        List<ChapterCacheInfo> list = new ArrayList<>();
        for (ChapterCacheInfo chapterCacheInfo : items) {
            if (chapterCacheInfo.getStatus() == 1) {
                list.add(chapterCacheInfo);
            }
        }
        return list;
    }

    /**
     * Counts entries at status 0 or 1, which are the ones selectAll would leave selected. Example:
     * statuses 0, 1, 50, 10 give 2.
     */
    public int countSelectable(){
        int count = 0;
        for (ChapterCacheInfo cacheInfo:items){
            if (cacheInfo.getStatus() == 0 || cacheInfo.getStatus() == 1){
                count++;
            }
        }
        return count;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_directory, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view whose tag is not a ViewHolder gets a fresh holder that is not stored
            // as the tag, so it is rebuilt on every later reuse.
            if(convertView.getTag() instanceof ViewHolder){
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder(convertView);
            }
        }
        ChapterCacheInfo temp = getItem(i);
        // startTime is in seconds and is scaled with a long multiplier; the window is 604,800,000
        // ms. Example: a chapter that started three days ago gives 259,200,000 ms, which is under
        // the window, so it counts as new.
        boolean isNew = CalendarUtils.currentTimeMillis() - (temp.getStartTime()*1000L) < 7*24*60*60*1000;
        if (isNew && !temp.isRead()){
            viewHolder.rightImage.setVisibility(View.VISIBLE);
            viewHolder.rightImage.setImageResource(R.drawable.mkz_oval_red);
        } else {
            viewHolder.rightImage.setVisibility(View.GONE);
        }
        // Status 1 gets the checked background and white text. Codes 10, 20, 30 and 40 share the
        // disabled look, 50 gets the success look, and any other code, including 0, gets the plain
        // background.
        if (temp.getStatus() == 1){
            viewHolder.rootView.setBackgroundResource(R.drawable.mkz_bg_cache_chapter_checked);
            viewHolder.numText.setTextColor(context.getResources().getColor(R.color.mkz_white));
        } else if (temp.getStatus() == 10) {
            viewHolder.rootView.setBackgroundResource(R.drawable.mkz_bg_cache_chapter_disable);
            viewHolder.numText.setTextColor(context.getResources().getColor(R.color.mkz_black1));
        } else if (temp.getStatus() == 20) {
            viewHolder.rootView.setBackgroundResource(R.drawable.mkz_bg_cache_chapter_disable);
            viewHolder.numText.setTextColor(context.getResources().getColor(R.color.mkz_black1));
        } else if (temp.getStatus() == 40) {
            viewHolder.rootView.setBackgroundResource(R.drawable.mkz_bg_cache_chapter_disable);
            viewHolder.numText.setTextColor(context.getResources().getColor(R.color.mkz_black1));
        } else if (temp.getStatus() == 30) {
            viewHolder.rootView.setBackgroundResource(R.drawable.mkz_bg_cache_chapter_disable);
            viewHolder.numText.setTextColor(context.getResources().getColor(R.color.mkz_black1));
        } else if(temp.getStatus() == 50){
            viewHolder.rootView.setBackgroundResource(R.drawable.mkz_bg_cache_chapter_success);
            viewHolder.numText.setTextColor(context.getResources().getColor(R.color.mkz_black1));
        } else {
            viewHolder.rootView.setBackgroundResource(R.drawable.mkz_bg_cache_chapter);
            viewHolder.numText.setTextColor(context.getResources().getColor(R.color.mkz_black1));
        }
        // The downloaded badge shows only for status 50 and is hidden otherwise, so recycled cells
        // never keep a stale badge.
        if (temp.getStatus() == 50){
            viewHolder.rightDownImage.setVisibility(View.VISIBLE);
            viewHolder.rightDownImage.setImageResource(R.drawable.mkz_ic_has_download);
        } else {
            viewHolder.rightDownImage.setVisibility(View.GONE);
        }
        viewHolder.numText.setText(temp.getShowNumber());
        // In the selected state, the red new-chapter dot set above is replaced by a white circle.
        // The left icon is chosen with purchase first, then VIP, then a positive price, so a
        // bought paid chapter shows the bought icon rather than the price icon.
        if (temp.getStatus() == 1){
            if (isNew && !temp.isRead()){
                viewHolder.rightImage.setVisibility(View.VISIBLE);
                viewHolder.rightImage.setImageResource(R.drawable.mkz_oval_white_circle);
            } else {
                viewHolder.rightImage.setVisibility(View.GONE);
            }
            if (temp.hasBought()){
                viewHolder.leftImage.setVisibility(View.VISIBLE);
                viewHolder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_select_off);
            } else if (temp.isVip()){
                // 会员章节
                viewHolder.leftImage.setVisibility(View.VISIBLE);
                viewHolder.leftImage.setImageResource(R.drawable.mkz_ic_readlist_select_vip);

            } else if (temp.getPrice() > 0){
                viewHolder.leftImage.setVisibility(View.VISIBLE);
                viewHolder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_select_on);
            } else {
                viewHolder.leftImage.setVisibility(View.GONE);
            }
        } else {
            // An unselected VIP chapter shows the VIP icon when the user is VIP. Otherwise a
            // bought chapter shows the bought money icon and an unbought one still shows the VIP
            // icon. Non-VIP paid chapters show a bought or unbought money icon, and free chapters
            // hide the left image.
            if (temp.isVip()){
                if(UserManager.getInstance().isVip()){
                    viewHolder.leftImage.setVisibility(View.VISIBLE);
                    viewHolder.leftImage.setImageResource(R.drawable.mkz_ic_readlist_vip);
                } else {
                    if (temp.hasBought()){
                        // 已购
                        viewHolder.leftImage.setVisibility(View.VISIBLE);
                        viewHolder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_on);
                    } else {
                        viewHolder.leftImage.setVisibility(View.VISIBLE);
                        viewHolder.leftImage.setImageResource(R.drawable.mkz_ic_readlist_vip);
                    }
                }
            } else if (temp.getPrice() > 0){
                if (temp.hasBought()) {
                    viewHolder.leftImage.setVisibility(View.VISIBLE);
                    viewHolder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_on);
                } else {
                    viewHolder.leftImage.setVisibility(View.VISIBLE);
                    viewHolder.leftImage.setImageResource(R.drawable.mkz_ic_read_money_off);
                }
            } else {
                viewHolder.leftImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Looks up the cell's child views once per holder, so rebinding a reused view avoids repeated
     * findViewById calls.
     */
    private class ViewHolder {
        final View rootView;
        final ImageView leftImage, rightImage, rightDownImage;
        final TextView numText;

        ViewHolder(View view) {
            rootView = view.findViewById(R.id.root);
            leftImage = (ImageView) view.findViewById(R.id.left_image);
            rightImage = (ImageView) view.findViewById(R.id.right_image);
            rightDownImage = (ImageView) view.findViewById(R.id.right_down_image);
            numText = (TextView) view.findViewById(R.id.num);
        }
    }
}
