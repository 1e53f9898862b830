/*
 * Lists the child areas of one city and returns the tapped one to the caller. The city arrives as
 * a Serializable extra, and its child list feeds a CityAdapter. A tap sets RESULT_OK with the
 * district and the parent city's name and then finishes; CityListActivity forwards that result on.
 */
package com.solmetec.mkzhd.business.user.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.city.City;

/**
 * Description:   区域列表页面
 */
public class DistrictListActivity extends BaseToolBarActivity implements
    AdapterView.OnItemClickListener {

  public static Intent newIntent(Context context, City selectedCity) {
    Intent intent = new Intent(context, DistrictListActivity.class);
    intent.putExtra("extra_selected_city", selectedCity);
    return intent;
  }

  /**
   * Kept after onCreate so that onItemClick can add the parent city's name to the result.
   */
  private City selectedCity;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.mkz_title_city_list);
    setContentView(R.layout.mkz_activity_district_list);
    ListView listView = (ListView) findViewById(R.id.list);
    listView.setSelector(R.color.mkz_transparent);
    listView.setDividerHeight(1);
    listView.setDivider(getResources().getDrawable(R.drawable.mkz_bg_list_divider));
    listView.setOnItemClickListener(this);
    selectedCity = (City) getIntent().getSerializableExtra("extra_selected_city");
    // CityListFragment opens this screen only for cities whose child list is not empty.
    listView.setAdapter(new CityAdapter(this, selectedCity.getChildList()));
  }

  @Override
  protected int getThemeRes() {
    return R.style.MkzToolBarStyle_Gray;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // This list has no header, so position indexes the CityAdapter directly.
    if (parent.getAdapter() instanceof CityAdapter) {
      CityAdapter adapter = (CityAdapter) parent.getAdapter();
      City district = adapter.getItem(position);
      Intent intent = new Intent();
      intent.putExtra("extra_district", district);
      intent.putExtra("extra_city_name", selectedCity.getName());
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
  }

}
