/*
 * Binds ranking rows that each hold one or two comics. getView inflates or reuses a row, caches
 * its left and right cells in a ComicRowHolder, and passes each comic to bindComic. bindComic
 * fills the cover, name, author and tag labels, plus a count line chosen by rankType and a rank
 * number derived from the row position. It also opens the comic's detail page on click.
 * setRankType must be called before rows are bound so the count line matches the tab.
 */
package com.solmetec.mkzhd.business.main.rank;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.List;

/**
 * 作用：排行榜单模块Adapter
 */

public class RankListAdapter extends ArrayListAdapter<List<ComicBean>>{

    /**
     * Rank type of the owning tab: 0 popular, 1 exclusive, 2 monthly ticket, 3 latest, 4
     * collection. Any other value, including 5, falls to the weekly click line.
     */
    private int rankType;
    /**
     * One params object shared by every label view; the right margin set in the constructor spaces
     * the labels 5dp apart.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public RankListAdapter(Context context) {
        super(context);
        layoutParams.rightMargin = DensityUtils.dp2px(context,5);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComicRowHolder comicRowHolder;
        // A new row stores its holder as the view's tag; a recycled row reads that tag back,
        // skipping repeat findViewById lookups.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.mkz_layout_rank_item, parent, false);
            comicRowHolder = new ComicRowHolder(convertView);
            convertView.setTag(comicRowHolder);
        }else{
            comicRowHolder = (ComicRowHolder) convertView.getTag();
        }
        List<ComicBean> list = (List<ComicBean>) getItem(position);
        int listSize = list.size();
        // A single-comic row, such as the last row of an odd-sized list, hides the right cell by
        // binding null.
        if (listSize == 1) {
            bindComic(comicRowHolder.leftItem, position, 0, list.get(0));
            bindComic(comicRowHolder.rightItem, position, 1, null);
        } else if (listSize == 2) {
            bindComic(comicRowHolder.leftItem, position, 0, list.get(0));
            bindComic(comicRowHolder.rightItem, position, 1, list.get(1));
        }


        return convertView;
    }

    public void setRankType(int type){
        rankType = type;
    }

    /**
     * index is 0 for the left cell and 1 for the right. A null comic makes the cell INVISIBLE
     * rather than GONE, so the cell still takes up its space in the row.
     */
    private void bindComic(ComicRowHolder.ComicCellHolder cellHolder,int position,int index,final ComicBean comicBean){
        if (comicBean != null) {
            cellHolder.rootView.setVisibility(View.VISIBLE);

            cellHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comic is captured as final on each bind, so a recycled cell's click
                    // opens the comic bound most recently.
                    RankListAdapter.this.context.startActivity(ComicDetailActivity.buildDetailIntent(comicBean.getComicId()));
                }
            });

            // Requests the cover with the "!cover-200-x" suffix appended to its URL, showing the
            // loading drawable until the image arrives.
            PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comicBean.getCover(), "!cover-200-x"), R.drawable.mkz_bg_loading_img_3_4, cellHolder.coverImage);

            cellHolder.nameView.setText(comicBean.getComicName());
            cellHolder.authorView.setText(comicBean.getAuthorName());

            // Labels are cleared first because a recycled cell still holds the previous comic's
            // label views.
            cellHolder.labelLayout.removeAllViews();
            List<String> labels = CommonUtils.parseTagNames(comicBean.getLabel());
            if (ListUtils.isEmpty(labels)){
                // INVISIBLE keeps the label row's space when a comic has no tags.
                cellHolder.labelLayout.setVisibility(View.INVISIBLE);
            }else{
                cellHolder.labelLayout.setVisibility(View.VISIBLE);

                TextView labelItem;
                for (String label : labels) {
                    labelItem = new TextView(context);
                    labelItem.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
                    labelItem.setTextColor(context.getResources().getColor(R.color.mkz_gray8));
                    labelItem.setText(label);
                    labelItem.setLayoutParams(layoutParams);
                    cellHolder.labelLayout.addView(labelItem);
                }
            }

            if (rankType == 0){
                //人气榜
                cellHolder.countView.setText(context.getString(R.string.mkz_week_click, CommonUtils.formatCount(comicBean.getReadCount())));
            }else if (rankType == 1){
                //独家榜
                cellHolder.countView.setText(context.getString(R.string.mkz_total_click, CommonUtils.formatCount(comicBean.getReadCount())));
            }else if (rankType == 2){
                //月票榜
                cellHolder.countView.setText(context.getString(R.string.mkz_month_ticket_num, CommonUtils.formatCount(comicBean.getTicketNum())));
            }else if (rankType == 3){
                //最新榜
                cellHolder.countView.setText(context.getString(R.string.mkz_week_click, CommonUtils.formatCount(comicBean.getReadCount())));
            }else if (rankType == 4){
                //收藏榜
                cellHolder.countView.setText(context.getString(R.string.mkz_total_collection_num, CommonUtils.formatCount(comicBean.getCollectionNum())));
            }else{

                cellHolder.countView.setText(context.getString(R.string.mkz_week_click, CommonUtils.formatCount(comicBean.getReadCount())));
            }


            // With two comics per row, rank = position*2 + index + 1. Row 0 holds ranks 1 and 2;
            // in row 1 the left cell is 3 and the right cell is 4.
            int index0 = position * 2 + index + 1;
            cellHolder.rankView.setText(""+index0);
            // Ranks 1 to 3 get white text on the first badge style; rank 4 onward uses gray text
            // on the second.
            if (index0 < 4) {
                cellHolder.rankView.setTextColor(getColor2(R.color.mkz_white));
                cellHolder.rankView.setBackgroundResource(R.drawable.mkz_bg_rank_number_style1);
            } else {
                cellHolder.rankView.setTextColor(getColor2(R.color.mkz_gray7));
                cellHolder.rankView.setBackgroundResource(R.drawable.mkz_bg_rank_number_style2);
            }


        } else {
            cellHolder.rootView.setVisibility(View.INVISIBLE);
        }

    }

    private class ComicRowHolder{
        private final ComicCellHolder leftItem;
        private final ComicCellHolder rightItem;

        /**
         * layout1 and layout2 are the left and right cells inside mkz_layout_rank_item.
         */
        ComicRowHolder(View itemView){
            leftItem = new ComicCellHolder(itemView.findViewById(R.id.layout1));
            rightItem = new ComicCellHolder(itemView.findViewById(R.id.layout2));
        }
        private class ComicCellHolder{
            private final View rootView;
            private final ImageView coverImage;
            private final TextView nameView;
            private final TextView authorView;
            private final LinearLayout labelLayout;
            private final TextView countView;
            private final TextView rankView;

            ComicCellHolder(View itemView){
                rootView = itemView;
                coverImage = (ImageView) itemView.findViewById(R.id.image);
                nameView = (TextView) itemView.findViewById(R.id.name);
                authorView = (TextView)itemView.findViewById(R.id.author);
                labelLayout = (LinearLayout)itemView.findViewById(R.id.label_layout);
                countView = (TextView) itemView.findViewById(R.id.count);
                rankView = (TextView) itemView.findViewById(R.id.rank_text);
            }
        }

    }


}
