/*
 * Shows the flattened city list, where each String item is a letter row and every other item is a
 * City row. getItemViewType picks the row type from the item's class, and each type has its own
 * layout and holder, recycled separately.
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
 * Description:   用于处理两种Item类型的ListView
 * <p>Type0: City
 * Type1: String
 */
public class CityMixedAdapter extends ArrayListAdapter<Object> {

  public CityMixedAdapter(Context context, List<Object> objects) {
    super(context, objects);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // getViewTypeCount reports two types, so any convertView passed in came from a row of the same
    // type and the tag cast below matches.
    int itemType = getItemViewType(position);
    if (itemType == 0) {
      //Type0: City
      CityHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.mkz_layout_city_list_item, parent, false);
        holder = new CityHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (CityHolder) convertView.getTag();
      }
      City city = (City) getItem(position);
      holder.textView.setText(city.getName());
    } else {
      //Type1: String
      AlphaHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.mkz_layout_city_list_alpha_item, parent, false);
        holder = new AlphaHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (AlphaHolder) convertView.getTag();
      }
      holder.textView.setText((String) getItem(position));
    }
    return convertView;
  }

  @Override
  public int getItemViewType(int position) {
    Object item = getItem(position);
    if (item instanceof String) {
      return 1;
    }
    // Every non-String item is treated as a City and cast as one in getView.
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  private final class CityHolder {
    final TextView textView;

    CityHolder(View view) {
      textView = (TextView) view.findViewById(R.id.text);
    }
  }

  private final class AlphaHolder {
    final TextView textView;

    AlphaHolder(View view) {
      // The letter layout's root is the TextView itself, so no child lookup is needed.
      textView = (TextView) view;
    }
  }

}
