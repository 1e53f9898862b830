/*
 * Binds each discover feed item to one text row whose only content is the item's link. A recycled
 * row is reused when the list passes one back.
 */
package com.solmetec.mkzhd.business.main.find;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.find.FindBean;
import com.umeng.umzid.cache.ArrayListAdapter;

/**
 * Rows of the discover feed; each shows the link it opens.
 */
public class FindListAdapter extends ArrayListAdapter<FindBean.ListBean> {

    public FindListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // item_find_list must have a TextView as its root, because the inflated or recycled view
        // is cast to one directly.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_find_list, parent, false));
        row.setText(getItem(position).getLink());
        return row;
    }
}
