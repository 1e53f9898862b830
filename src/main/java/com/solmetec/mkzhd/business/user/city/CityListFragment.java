/*
 * Loads the city tree from the API and flattens it into one pinyin-sorted list with a letter row
 * before each group, plus a side letter bar for jumping between groups. buildSectionIndex fills
 * sectionLetters and sectionPositions. The letter bar, the scroll listener and
 * updateOverlayForPosition all read those two lists, which stay empty until loading succeeds. A
 * tap on a city either returns it at once or opens its districts with request 111.
 */
package com.solmetec.mkzhd.business.user.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.umzid.cache.LoadingStateFragment;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.ApiManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.city.City;
import com.solmetec.mkzhd.common.views.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Description:   城市列表
 * <p>1.右侧边栏可对应滚动
 * 2.有Type0、Type1两种Item类型
 */
public class CityListFragment extends LoadingStateFragment implements
    AdapterView.OnItemClickListener {

  /**
   * 直辖市及港澳台的地区代码，这些地区本身作为城市显示
   */
  private static final List<Integer> municipalityCodes = Arrays.asList(110000, 120000, 310000, 500000, 710000, 810000, 820000);

  private ListView listView;
  private QuickAlphabeticBar alphaBar;
  private TextView overlayText;
  public List<String> sectionLetters;
  public List<Integer> sectionPositions;
  private Handler handler;
  private boolean scrolling;
  /**
   * True between a touch on the letter bar and its release; while it is set, scroll events neither
   * move nor hide the overlay.
   */
  private boolean touchingLetter;
  private final Runnable hideOverlayTask = new Runnable() {
    @Override
    public void run() {
      overlayText.setVisibility(View.GONE);
    }
  };
  //列表头数量（有选中城市时为1）
  private int headerCount;

  /**
   * The name is stored under args_selected_city; a null or empty name gives a list without the
   * header row.
   */
  public static CityListFragment newInstance(String cityName) {
    CityListFragment fragment = new CityListFragment();
    Bundle args = new Bundle();
    args.putString("args_selected_city", cityName);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
  }

  @Override
  protected View createContentView(ViewGroup container) {
    return LayoutInflater.from(getContext()).inflate(R.layout.mkz_fragment_city_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = (ListView) view.findViewById(R.id.list);
    listView.setDividerHeight(0);
    listView.setSelector(R.color.mkz_transparent);
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != SCROLL_STATE_IDLE;
        if (!touchingLetter && scrollState == SCROLL_STATE_IDLE) {
          hideOverlayDelayed();
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The adapter check skips scroll callbacks that arrive before buildSectionIndex has set an
        // adapter.
        if (!touchingLetter && listView != null
            && listView.getAdapter() != null && scrolling) {
          updateOverlayForPosition(firstVisibleItem);
        }
      }
    });
    listView.setOnItemClickListener(this);

    alphaBar = (QuickAlphabeticBar) view.findViewById(R.id.quick_alpha_bar);
    alphaBar.setTextSizeAndColor(getContext().getResources().getColor(R.color.mkz_gray4), 24);
    alphaBar.setOnTouchingLetterChangedListener(new QuickAlphabeticBar.OnTouchingLetterChangedListener() {

      @Override
      public void onTouchingLetterChanged(int switchPosition) {
        touchingLetter = true;
        // switchPosition indexes the letters given to setAlphas, which are sectionLetters in
        // order, so the same index in sectionPositions gives that letter's row, header included.
        int position = sectionPositions.get(switchPosition);
        listView.setSelection(position);
        updateOverlayForPosition(position);
      }

      @Override
      public void onTouchingLetterReleased() {
        touchingLetter = false;
        hideOverlayDelayed();
      }
    });
    overlayText = (TextView) view.findViewById(R.id.overlay_alpha_text);

    if (getArguments() != null) {
      String selectedCity = getArguments().getString("args_selected_city", null);
      if (!TextUtils.isEmpty(selectedCity)) {
        //添加Header
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.mkz_layout_city_list_header, null);
        TextView selectedCityTextView = (TextView) headerView.findViewById(R.id.selected_city);
        selectedCityTextView.setText(selectedCity);
        // Adding the header here, before an adapter is set, is what shifts every entry of
        // sectionPositions by headerCount.
        listView.addHeaderView(headerView);
        headerCount = 1;
      } else {
        headerCount = 0;
      }
    }

    sectionLetters = new ArrayList<>();
    sectionPositions = new ArrayList<>();
  }

  /**
   * Removing the pending task first keeps at most one hide queued, so each call restarts the 500
   * ms delay.
   */
  private void hideOverlayDelayed() {
    handler.removeCallbacks(hideOverlayTask);
    handler.postDelayed(hideOverlayTask, 500);
  }

  /**
   * Finds the first section that starts after position and shows the letter of the section before
   * it. With one header and rows [header, a, Anqing, b, Baoding, Beijing], sectionPositions is [1,
   * 3, 5]. Position 4 stops at 5 and shows "b", while position 0 stops at index 0 and shows
   * nothing. A position at or past the last entry matches nothing and leaves the overlay
   * unchanged.
   */
  private void updateOverlayForPosition(int position) {
    //遍历sectionPositions
    for (int i = 0; i < sectionPositions.size(); i++) {
      int pinyinPosition = sectionPositions.get(i);
      if (pinyinPosition > position) {
        if (i < 1) {
          break;
        }
        //前移一位，因为使用sectionPositions映射的position获取的是后一位
        i--;
        if (i < sectionLetters.size() && !TextUtils.isEmpty(sectionLetters.get(i))) {
          overlayText.setText(sectionLetters.get(i));
          overlayText.setVisibility(View.VISIBLE);
        }
        break;
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The state set here is replaced by state 1, 3 or 4 once the request ends.
    showState(2);
    loadCities();
  }

  @Override
  protected void onRetry() {
    loadCities();
  }

  private void loadCities() {
    // The request runs on the io scheduler, and both callbacks run on the main thread because they
    // change views.
    ApiManager.getInstance(getContext()).getCities().compose(this.<List<City>>bindToLifecycle()).
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
          @Override
          public void call(Object o) {
            onCitiesLoaded((List<City>) o);
          }

          public void onCitiesLoaded(List<City> cities) {
            // A null or empty result shows state 3 and builds no index, so the list is left
            // without an adapter.
            if (ListUtils.isEmpty(cities)) {
              CityListFragment.this.showState(3);
            } else {
              CityListFragment.this.showState(1);
              buildSectionIndex(cities);
            }
          }
        }, new Action1() {
          @Override
          public void call(Object o) {
            onLoadFailed((Throwable) o);
          }

          public void onLoadFailed(Throwable throwable) {
            CityListFragment.this.showState(4);
          }
        });
  }

  /**
   * Entries are first collected into a TreeSet. Each municipality code adds one converted entry,
   * and every other top-level entry adds its children. Top-level entries themselves are never
   * listed.
   */
  private void buildSectionIndex(List<City> cities) {
    List<Object> adapterList = new ArrayList<>();
    // 按拼音排序
    TreeSet<City> sections = new TreeSet<>(new Comparator<City>() {
      @Override
      public int compare(City o1, City o2) {
        // Entries sort by pinyin and then by id as a string, so "12" comes before "9". Two entries
        // equal on both count as one, and the second is dropped.
        int result = o1.getPinyin().compareTo(o2.getPinyin());
        if (result != 0) {
          return result;
        }
        return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
      }
    });
    for (City city : cities) {
      List<City> selectedCities = city.getChildList();
      if (municipalityCodes.contains(city.getId())) {
        //直辖市本身作为城市显示
        sections.add(city.convertMunicipalityCity());
      } else {
        if (selectedCities != null) {
          for (City selectedCity : selectedCities) {
            sections.add(selectedCity);
          }
        }
      }
    }

    String previousLetter = " ";

    // tmpList holds the current section's cities and is flushed into adapterList when the next
    // letter starts, so each letter row comes before its cities.
    List<Object> tmpList = new ArrayList<>();
    // i counts entries taken from the set and letterCount the letter rows added so far; their sum
    // plus headerCount is the next row's index in the list view.
    int letterCount = 0;
    int i = 0;
    for (Iterator<City> iterator = sections.iterator(); iterator.hasNext(); ) {
      City area = iterator.next();
      String fullPinyin = area.getPinyin();
      String pinyin = TextUtils.isEmpty(fullPinyin) ? "" : fullPinyin.substring(0, 1);
      //首字母为空时忽略此项
      if (TextUtils.isEmpty(pinyin)) {
        i++;
        continue;
      }
      //不是空格，且与上一个首字母不同
      if (!" ".equals(pinyin) && !previousLetter.equals(pinyin)) {
        adapterList.addAll(tmpList);
        tmpList = new ArrayList<>();
        previousLetter = pinyin;
        sectionLetters.add(pinyin);
        //因为添加了Header，所以加上headerCount的距离
        sectionPositions.add(headerCount + i + letterCount);
        //添加字母分类项
        adapterList.add(pinyin);
        letterCount++;
      }
      tmpList.add(area);
      i++;
    }
    //添加最后一组城市
    if (!ListUtils.isEmpty(tmpList)) {
      adapterList.addAll(tmpList);
    }
    //列表末尾位置，用于滚动时定位最后一个分组
    sectionPositions.add(headerCount + sections.size() - 1 + letterCount);

    CityMixedAdapter adapter = new CityMixedAdapter(getContext(), adapterList);
    listView.setAdapter(adapter);
    alphaBar.setAlphas(sectionLetters.toArray(new String[sectionLetters.size()]));
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    //跳过Header
    if (position - listView.getHeaderViewsCount() >= 0) {
      Object object = listView.getAdapter().getItem(position);
      if (object instanceof City) {
        City city = (City) object;
        if (ListUtils.isEmpty(city.getChildList())) {
          //如果根本没有下级区域，则返回
          Intent intent = new Intent();
          intent.putExtra("extra_district", city);
          getActivity().setResult(Activity.RESULT_OK, intent);
          getActivity().finish();
        } else {
          // Starting it from the activity means request 111 reaches
          // CityListActivity.onActivityResult, which forwards the picked district and finishes.
          getActivity().startActivityForResult(DistrictListActivity.newIntent(getActivity(), city), 111);
        }
      }
    }
  }

}
