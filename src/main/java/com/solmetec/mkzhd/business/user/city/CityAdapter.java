/*
 * Renders a flat list of City entries as single-line rows showing each entry's name. ListView
 * reuses rows, so the ViewHolder stored in each row's tag does the TextView lookup and hides the
 * divider only when a row is first inflated.
 */
package com.solmetec.mkzhd.business.user.city;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.umzid.cache.ArrayListAdapter;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.city.City;

import java.util.List;

/**
 * Description:   区域选择列表适配器
 */
public class CityAdapter extends ArrayListAdapter<City> {

  public CityAdapter(Context context, List<City> entities) {
    super(context, entities);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.mkz_layout_city_list_item, parent, false);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
    } else {
      // A recycled row already carries its holder and its hidden divider, so neither needs to be
      // set again.
      holder = (ViewHolder) convertView.getTag();
    }
    City entity = getItem(position);
    holder.textView.setText(entity.getName());
    return convertView;
  }

  private final class ViewHolder {
    final TextView textView;

    ViewHolder(View view) {
      view.findViewById(R.id.divider).setVisibility(View.GONE);
      textView = (TextView) view.findViewById(R.id.text);
    }
  }

}
