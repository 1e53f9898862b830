/*
 * Binds rows of up to four comics into list rows, with four cells per row showing a cover, a
 * feature line and a name, and opens a comic's detail screen when a cell is tapped. getView reuses
 * or inflates the row layout, keeps its cell views in a RowHolder stored as the view tag, and
 * hands each slot to bindCell with either a comic or null. bindCell stores the comic as the cell's
 * tag and registers the adapter as the cell's click listener, so onClick can read the comic back
 * from the tapped view. The cover size given to the constructor is used for every cell.
 */
package com.solmetec.mkzhd.business.category;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;

import java.util.List;

/**
 * 类描述: 按4个一组写，下拉加载4的整数倍
 */
@SuppressWarnings("ResourceType")
public class CategoryComicListAdapter extends ArrayListAdapter<List<ComicBean> > implements View.OnClickListener {

    /**
     * Cover height and width shared by every cell, fixed at construction and applied both to each
     * cover's layout params and to the image request.
     */
    private final int itemHeight;
    private final int itemWidth;

    /**
     * Arguments come as width then height, while the fields are declared with height first.
     */
    public CategoryComicListAdapter(Context context, int w, int h) {
        super(context);
        this.itemHeight = h;
        this.itemWidth = w;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("mkz_log", "CategoryComicListAdapter getView position = "+position);
        RowHolder rowHolder = null;
        // A recycled row already carries its RowHolder in the tag, so the view lookups happen only
        // once per inflated row.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_category_comic, parent, false);
            rowHolder = new RowHolder(convertView);
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (RowHolder) convertView.getTag();
        }

        // ComicRowList yields rows of one to four comics. Each branch fills the cells it has data
        // for and binds the rest with null, so a recycled row does not keep showing comics from
        // its previous position. Example: a three-comic row binds cells one to three and hides the
        // fourth.
        List<ComicBean> dataList = (List<ComicBean>) getItem(position);
        int dataLen = dataList.size();
        if (dataLen == 1) {
            bindCell(rowHolder.first, dataList.get(0));
            bindCell(rowHolder.second, null);
            bindCell(rowHolder.third, null);
            bindCell(rowHolder.fourth, null);
        } else if (dataLen == 2) {
            bindCell(rowHolder.first, dataList.get(0));
            bindCell(rowHolder.second, dataList.get(1));
            bindCell(rowHolder.third, null);
            bindCell(rowHolder.fourth, null);
        } else if (dataLen == 3) {
            bindCell(rowHolder.first, dataList.get(0));
            bindCell(rowHolder.second, dataList.get(1));
            bindCell(rowHolder.third, dataList.get(2));
            bindCell(rowHolder.fourth, null);
        } else if (dataLen == 4) {
            bindCell(rowHolder.first, dataList.get(0));
            bindCell(rowHolder.second, dataList.get(1));
            bindCell(rowHolder.third, dataList.get(2));
            bindCell(rowHolder.fourth, dataList.get(3));
        }
        return convertView;
    }

    /**
     * A null comic makes the cell INVISIBLE rather than GONE, so it still takes its space and the
     * filled cells keep their column positions.
     */
    private void bindCell(RowHolder.CellHolder cell, ComicBean data) {

        if (null != data) {
            cell.root.setVisibility(View.VISIBLE);
            // onClick reads the comic kept in this tag to get the comic id.
            cell.root.setTag(data);
            cell.root.setOnClickListener(this);
            // The cover's layout params are resized before the image request so that the view and
            // the requested image share the same dimensions.
            ViewGroup.LayoutParams params = cell.cover.getLayoutParams();
            params.height = itemHeight;
            params.width = itemWidth;
            cell.cover.setLayoutParams(params);
            // The drawable is the placeholder shown until the cover URL finishes loading.
            PageImageLoader.load(context, data.getCover(), R.drawable.mkz_bg_loading_img_3_4, cell.cover, itemWidth, itemHeight,
                    false, "!cover-200-x");

            if (data.getCopyright() == 1) {
                cell.exclusiveFlag.setVisibility(View.VISIBLE);//独家
                cell.vipFlag.setVisibility(View.GONE);
            } else {
                cell.exclusiveFlag.setVisibility(View.GONE);
                if (data.isVip()) {
                    cell.vipFlag.setVisibility(View.VISIBLE);//vip
                } else {
                    cell.vipFlag.setVisibility(View.GONE);
                }
            }
            cell.exclusiveFlag.setVisibility(View.GONE);
            cell.vipFlag.setVisibility(View.GONE);

            cell.chapter.setText(data.getFeature());
            cell.name.setText(data.getComicName());
        } else {
            cell.root.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Only views carrying a ComicBean tag start the detail screen, which opens with that comic's
     * id; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ComicBean) {
            context.startActivity(ComicDetailActivity.newIntent(((ComicBean) v.getTag()).getComicId()));
        }
    }

    /**
     * Looks up the four cell containers, layout1 to layout4, once per inflated row.
     */
    private class RowHolder {

        final CellHolder first;
        final CellHolder second;
        final CellHolder third;
        final CellHolder fourth;

        RowHolder(View convertView) {
            first = new CellHolder(convertView.findViewById(R.id.layout1));
            second = new CellHolder(convertView.findViewById(R.id.layout2));
            third = new CellHolder(convertView.findViewById(R.id.layout3));
            fourth = new CellHolder(convertView.findViewById(R.id.layout4));
        }

        /**
         * Caches a cell's views. Each view is found within that cell's root, so the four cells,
         * which reuse the same ids, each get their own views.
         */
        private class CellHolder {
            final View root;

            final ImageView cover;
            final TextView chapter;
            final TextView name;
            final TextView exclusiveFlag;
            final TextView vipFlag;

            CellHolder(View root) {
                this.root = root;
                cover = (ImageView) root.findViewById(R.id.image);
                chapter = (TextView) root.findViewById(R.id.chapter);
                name = (TextView) root.findViewById(R.id.name);
                exclusiveFlag = (TextView) root.findViewById(R.id.tv_exclusive_flag);
                vipFlag = (TextView) root.findViewById(R.id.tv_vip_flag);
            }
        }
    }
}
