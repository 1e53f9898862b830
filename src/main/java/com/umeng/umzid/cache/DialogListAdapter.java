/*
 * Feeds a ListView one text row per title; rows whose position is listed as disabled refuse
 * selection through isEnabled and are drawn at 40% opacity.
 */
package com.umeng.umzid.cache;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmetec.library.R;

import java.util.List;

/**
 * Rows of a bottom list dialog; the rows whose index is listed as disabled are shown greyed and
 * can't be chosen.
 */
public class DialogListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<String> titles;
    private final List<Integer> disabled;

    public DialogListAdapter(Activity activity, List<String> titles, List<Integer> disabled) {
        this.activity = activity;
        this.titles = titles;
        this.disabled = disabled;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // A null list means every row is enabled; contains boxes the int position and compares by
        // value, so listing 2 disables the third row.
        return disabled == null || !disabled.contains(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item layout's root must be a TextView, since both the recycled and the inflated view
        // are cast to one.
        TextView view = (TextView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.mkz_layout_dialog_list_item, parent, false));
        view.setText(getItem(position));
        view.setEnabled(isEnabled(position));
        view.setAlpha(isEnabled(position) ? 1f : 0.4f);
        return view;
    }
}
