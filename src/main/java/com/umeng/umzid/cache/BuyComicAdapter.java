/*
 * Shows purchased comics two per row: each adapter entry is a List<BuyComic> of one or two comics,
 * bound to the left and right halves of one row layout. getView builds a ViewHolder once per
 * inflated view and keeps it in the view's tag, then bindItem fills each half. Each half's root
 * and cancel-auto-buy button are tagged with a Pair of flat position and comic. Cancel-button
 * clicks go to the listener passed to the constructor, and root clicks come to onClick here, which
 * opens the comic detail screen.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.BuyComic;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.common.utils.CommonUtils;

import java.util.List;

/**
 * 购买漫画适配器
 */
public class BuyComicAdapter extends ArrayListAdapter<List<BuyComic>> implements View.OnClickListener {

    /**
     * Set in the constructor before any row exists, then attached to every cancel-auto-buy button
     * when an ItemHolder is built.
     */
    private View.OnClickListener clickListener;

    /**
     * Caches the two halves of one row so findViewById runs once per inflated view rather than on
     * every bind.
     */
    private class ViewHolder {

        final ItemHolder leftItem;
        final ItemHolder rightItem;

        ViewHolder(View view) {
            leftItem = new ItemHolder(view.findViewById(R.id.layout1));
            rightItem = new ItemHolder(view.findViewById(R.id.layout2));
        }

        private class ItemHolder {
            final View root;
            final ImageView cover;
            final TextView name;
            final TextView updateChapter;
            final TextView buyCount;
            final TextView cancelAutoBuy;

            ItemHolder(View root) {
                this.root = root;
                cover = (ImageView) root.findViewById(R.id.image);
                name = (TextView) root.findViewById(R.id.name);
                updateChapter = (TextView) root.findViewById(R.id.update_chapter);
                buyCount = (TextView) root.findViewById(R.id.buy_count);
                cancelAutoBuy = (TextView) root.findViewById(R.id.cancel_auto_buy);
                // The outside listener reads the Pair of position and comic that bindItem puts in
                // this button's tag.
                cancelAutoBuy.setOnClickListener(clickListener);
            }
        }
    }

    public BuyComicAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    /**
     * 修改是否自动购买
     */
    public void toggleAutoBuy(BuyComic buyComic) {
        // Only the in-memory bean is flipped; the redraw lets bindItem switch the button's label,
        // colour and background to match.
        buyComic.setAutoBuy(!buyComic.isAutoBuy());
        notifyDataSetChanged();
    }


    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_buy_comic_two, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 绑定item
        List<BuyComic> items = getItem(i);
        // Row i holds flat positions 2i and 2i+1, e.g. row 3 shows comics 6 and 7; size 1 is the
        // last row of an odd-length list. Sizes other than 1 and 2 bind nothing.
        int size = items.size();
        if (size == 1) {
            bindItem(holder.leftItem, items.get(0), i * 2);
            // A null comic makes bindItem hide the right half; the position passed here is not
            // used in that case.
            bindItem(holder.rightItem, null, i * 2);
        } else if (size == 2) {
            bindItem(holder.leftItem, items.get(0), i * 2);
            bindItem(holder.rightItem, items.get(1), i * 2 + 1);
        }
        return convertView;
    }


    /**
     * 绑定item
     */
    private void bindItem(ViewHolder.ItemHolder holder, BuyComic buyComic, int position) {
        if (buyComic != null) {
            holder.root.setVisibility(View.VISIBLE);
            // The button is tagged here and again after styling, so the Pair is in place before
            // any click can read it.
            holder.cancelAutoBuy.setTag(new Pair<>(position, buyComic));
            holder.root.setTag(new Pair<>(position, buyComic));
            // Root clicks come to this adapter's onClick, which reads the same Pair from the tag.
            holder.root.setOnClickListener(this);

            // 封面
            PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(buyComic.getCover(),
                    "!cover-200-x"), R.drawable.mkz_bg_loading_img_3_4, holder.cover);
            // 书名
            holder.name.setText(buyComic.getTitle());
            // 更新到
            holder.updateChapter.setText(context.getString(R.string.mkz_update_chapter_to3,
                    CommonUtils.formatChapterTitle(buyComic.getUpdateChapterTitle())));
            // 已购话数
            holder.buyCount.setText(buyComic.getBuyChapterCount()+"话");
            //自动购买
            if (buyComic.isAutoBuy()){
                // With auto-buy on, the button offers cancelling in grey; with it off, it offers
                // restoring in red.
                holder.cancelAutoBuy.setTextColor(context.getResources().getColor(R.color.mkz_black3));
                holder.cancelAutoBuy.setText(R.string.mkz_bookshelf_cancel_auto_buy);
                holder.cancelAutoBuy.setBackgroundResource(R.drawable.mkz_bg_corner_buy_auto);
            }else {
                holder.cancelAutoBuy.setTextColor(context.getResources().getColor(R.color.mkz_red));
                holder.cancelAutoBuy.setText(R.string.mkz_bookshelf_restore_auto_buy);
                holder.cancelAutoBuy.setBackgroundResource(R.drawable.mkz_bg_corner_buy_auto_canceled);
            }
            // 绑定数据
            holder.cancelAutoBuy.setTag(new Pair<>(position, buyComic));
        } else {
            // INVISIBLE rather than GONE keeps the empty half's space, so the left comic keeps its
            // width.
            holder.root.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        //跳转到漫画详情页
        @SuppressWarnings("unchecked")
        Pair<Integer, BuyComic> pair = (Pair<Integer, BuyComic>) view.getTag();
        // Only the comic from the Pair is used; its id and auto-buy flag go into the detail
        // intent.
        BuyComic buyComic = pair.second;
        context.startActivity(ComicDetailActivity.createIntent(buyComic.getComicId(),buyComic.isAutoBuy()));

    }

}
