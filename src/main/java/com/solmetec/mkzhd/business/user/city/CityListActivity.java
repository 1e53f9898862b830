/*
 * Hosts the city list screen and passes the optional current city to CityListFragment as a
 * fragment argument. The fragment opens DistrictListActivity from this activity with request code
 * 111, so the picked district comes back here and is passed to this activity's own caller, extras
 * unchanged, before it finishes.
 */
package com.solmetec.mkzhd.business.user.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

/**
 * Description:   城市列表
 **/
public class CityListActivity extends BaseToolBarActivity {

  /**
   * @param context
   * @param city    当前选中城市，不为空时显示在列表头部
   */
  public static Intent newIntent(Context context, String city) {
    Intent intent = new Intent(context, CityListActivity.class);
    intent.putExtra("extra_selected_city", city);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.mkz_title_city_list);
    setContentView(R.layout.mkz_activity_content);
    // A null or empty value makes the fragment show no header row.
    String city = getIntent().getStringExtra("extra_selected_city");
    // Using replace rather than add means a re-created activity swaps in the new fragment instead
    // of stacking a second one.
    getSupportFragmentManager().beginTransaction().replace(R.id.content, CityListFragment.newInstance(city)).commit();
  }

  @Override
  protected int getThemeRes() {
    return R.style.MkzToolBarStyle_Gray;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 111: 区域列表页面的请求码
    if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
      setResult(Activity.RESULT_OK, data);
      finish();
    }
  }

}
