/*
 * Renders account history records as list rows, each showing a type label, an amount, and a line
 * joining the formatted creation time with the record's content. Row views are reused through a
 * holder kept in the view tag, and one date formatter built in the constructor serves every row.
 * Subclasses only fix the record type.
 */
package com.solmetec.mkzhd.business.user.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.record.AccountRecord;

import java.text.SimpleDateFormat;

public abstract class AccountRecordAdapter<T extends AccountRecord> extends ArrayListAdapter<T> {

    private SimpleDateFormat dateFormat;

    public AccountRecordAdapter(Context context) {
        super(context);
        // The pattern gives year.month.day followed by 24-hour hour:minute.
        dateFormat = CalendarUtils.getDateFormat("yyyy.MM.dd HH:mm");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // Only new rows are inflated, with attachment left to the list. A recycled row was built
        // here earlier, so its tag is a ViewHolder.
        if(null == convertView) {
            view = inflater.inflate(R.layout.mkz_layout_account_record_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        AccountRecord item = (AccountRecord) getItem(position);
        holder.contentView.setText(item.getShowType());
        holder.valueView.setText(item.getShowAmount());
        // createTime is in seconds, and the 1000L factor turns it into milliseconds using long
        // arithmetic, so 3,000,000 seconds gives 3,000,000,000 ms without int overflow.
        holder.timeView.setText(dateFormat.format(item.getCreateTime() * 1000L) + " " + item.getContent());
        return view;
    }

    private static class ViewHolder {
        final TextView valueView;
        final ImageView tagView;
        final TextView contentView;
        final TextView timeView;

        ViewHolder(View view){
            valueView = (TextView) view.findViewById(R.id.value);
            tagView = (ImageView) view.findViewById(R.id.value_tag);
            contentView = (TextView) view.findViewById(R.id.content);
            timeView = (TextView)view.findViewById(R.id.time);
        }

    }
}
