/*
 * Adapter for a two-column grid of book lists built on a ListView: each item is a list of one or
 * two BookBeans filling the left and right cells of one row. bindBook fills a cell, sizes its
 * cover to the width and height given to the constructor and tags the cell with its BookBean.
 * onClick reads that tag back to call the OnBookClickListener.
 */
package com.solmetec.mkzhd.booklist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midafen.xmtj.book.bean.BookBean;
import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.FormatUtils;
import com.solmetec.mkzhd.R;

import java.util.List;

/**
 * 书单列表数据展示适配器
 */
public class BookListAdapter extends ArrayListAdapter<List<BookBean>> implements View.OnClickListener {

    /**
     * Cover size applied to every cell's layout params and passed to the image loader.
     */
    private int itemWidth;
    private int itemHeight;

    public interface OnBookClickListener {
        void onBookClick(BookBean bean);
    }

    /**
     * Null until setOnBookClickListener is called, and clicks are ignored until then.
     */
    OnBookClickListener listener;

    public BookListAdapter(Context context, int itemWidth, int itemHeight) {
        super(context);
        this.itemHeight = itemHeight;
        this.itemWidth = itemWidth;
    }

    /**
     * The adapter itself is every cell's click listener, and the clicked cell's tag tells which
     * book was chosen.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof BookBean && listener != null) {
            listener.onBookClick((BookBean) v.getTag());
        }
    }

    public void setOnBookClickListener(OnBookClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookRowHolder holder;
        // A new row view gets its holder stored as its tag, and recycled rows reuse that holder
        // instead of looking the views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_book_list, parent, false);
            holder = new BookRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BookRowHolder) convertView.getTag();
        }

        List<BookBean> bookBeanList = (List<BookBean>) getItem(position);
        int count = bookBeanList.size();
        if(count == 1){
            bindBook(holder.leftItem, bookBeanList.get(0));
            bindBook(holder.rightItem, null);
        }else if(count == 2){
            bindBook(holder.leftItem, bookBeanList.get(0));
            bindBook(holder.rightItem, bookBeanList.get(1));
        }
        return convertView;
    }

    private void bindBook(BookRowHolder.BookItemHolder itemHolder, BookBean bookBean) {
        if (bookBean != null) {
            itemHolder.root.setVisibility(View.VISIBLE);
            itemHolder.titleView.setText(bookBean.getTitle());
            itemHolder.collectView.setText(FormatUtils.formatCount(bookBean.getCollection_count()));
            itemHolder.countView.setText(bookBean.getComic_count() + "本");

            // Resizing on every bind keeps recycled covers at the same size.
            ViewGroup.LayoutParams layoutParams = itemHolder.coverView.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidth;
            itemHolder.coverView.setLayoutParams(layoutParams);

            itemHolder.root.setOnClickListener(this);
            itemHolder.root.setTag(bookBean);

            PageImageLoader.load(context, bookBean.getCover(),
                    R.drawable.mkz_bg_loading_img_3_2,
                    itemHolder.coverView, itemWidth, itemHeight, false, "!banner-600-x");
        } else {
            // A row with one book hides the right cell with INVISIBLE rather than GONE, so the
            // empty cell keeps its space in the row.
            itemHolder.root.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Holds the left and right cell holders of one row, found by the ids layout1 and layout2.
     */
    private class BookRowHolder{
        final BookItemHolder leftItem;
        final BookItemHolder rightItem;

        BookRowHolder(View view) {
            leftItem = new BookItemHolder(view.findViewById(R.id.layout1));
            rightItem = new BookItemHolder(view.findViewById(R.id.layout2));
        }

        private class BookItemHolder{
            final View root;
            final ImageView coverView;
            final TextView titleView;
            final TextView countView;
            final TextView collectView;
            final RelativeLayout parentLayout;

            BookItemHolder(View itemView) {
                root = itemView;
                coverView = (ImageView)itemView.findViewById(R.id.book_list_bg);
                titleView = (TextView)itemView.findViewById(R.id.book_list_title);
                countView = (TextView)itemView.findViewById(R.id.book_list_number);
                collectView = (TextView)itemView.findViewById(R.id.book_list_collect_number);
                parentLayout = (RelativeLayout)itemView.findViewById(R.id.book_list_parent);
            }
        }
    }
}
