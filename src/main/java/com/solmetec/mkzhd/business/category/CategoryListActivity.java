/*
 * Shows one category's comics on two swipeable pages, a hot list and a new list, each a
 * CategoryComicListFragment built from the CategoryMenu passed in the launching Intent. newIntent
 * packs the menu, and onCreate reads it back and finishes at once if it is absent. Otherwise
 * onCreate builds tab titles and fragments paired by index, installs custom tab views and links
 * the ViewPager to the tab strip. The tab provider stores the two tab icons in fields, and
 * onPageSelected swaps their selected and unselected drawables, so icon updates rely on the tab
 * views having been created first. A search action in the toolbar opens the search screen.
 */
package com.solmetec.mkzhd.business.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.umzid.cache.TaggedFragmentPagerAdapter;
import com.umeng.umzid.cache.ListUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.utils.StatusBarStyleUtil;
import com.solmetec.library.utils.StatusBarUtil;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CategoryMenu;
import com.solmetec.mkzhd.business.main.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类模块列表页面
 */
public class CategoryListActivity extends BaseToolBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Key under which newIntent stores the CategoryMenu and onCreate reads it back with
     * getSerializableExtra; both sides must use this same constant.
     */
    private static final String EXTRA_CATEGORY_MENU = "extra_category_menu";

    private MenuItem searchMenuItem;

    private CategoryMenu categoryMenu;

    private SmartTabLayout tabLayout;

    private ViewPager viewPager;

    private List<String> tabTitles;

    List<CategoryComicListFragment> fragments;

    /**
     * Builds the launch Intent; callers should use this rather than a bare Intent, or onCreate
     * finds no menu and closes.
     */
    public static Intent newIntent(Context context, CategoryMenu categoryMenu) {
        Intent intent = new Intent(context, CategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY_MENU, categoryMenu);
        return intent;
    }

    /**
     * The listener is set on the search item's action view, so taps on it arrive in this
     * activity's onClick rather than through menu item selection.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mkz_menu_rank_search, menu);
        searchMenuItem = menu.findItem(R.id.rank_search);
        searchMenuItem.setVisible(true);
        ImageView searchImageView = (ImageView) searchMenuItem.getActionView().findViewById(R.id.iv_search);
        searchImageView.setImageResource(R.drawable.mkz_ic_nav_search);
        searchMenuItem.getActionView().setOnClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_category_list);
        setNavigationIconRes(R.drawable.mkz_ic_nav_back_red1);
        setDividerVisible(false);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.mkz_white));
        StatusBarStyleUtil.applyStyle(this, StatusBarStyleUtil.getStyle(this));

        // Without a category there is nothing to list, so the activity closes and returns before
        // any view is looked up or configured.
        categoryMenu = (CategoryMenu) getIntent().getSerializableExtra(EXTRA_CATEGORY_MENU);
        if (categoryMenu == null) {
            finish();
            return;
        } else {
            setTitle(categoryMenu.getTitle());
        }

        tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab_layot);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        // Titles and fragments are paired by index: position 0 is the hot list with type "1",
        // position 1 the new list with type "2". The tab provider and onPageSelected both assume
        // this order.
        tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.mkz_hot));
        tabTitles.add(getString(R.string.mkz_new));

        fragments = new ArrayList<>();
        fragments.add(CategoryComicListFragment.newInstance("1", categoryMenu));
        fragments.add(CategoryComicListFragment.newInstance("2", categoryMenu));

        // Each tab view gets its title by position, and positions 0 and 1 keep their icon in a
        // field. Position 0 starts with the selected hot drawable and position 1 with the
        // unselected new drawable, matching setCurrentItem(0) below.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            public View createTabView(ViewGroup container, final int position, PagerAdapter adapter) {
                View pagerView = LayoutInflater.from(CategoryListActivity.this).inflate(R.layout.mkz_layout_category_list_tab, container, false);
                ImageView imageView = (ImageView) pagerView.findViewById(R.id.tab_iv);
                TextView textView = (TextView) pagerView.findViewById(R.id.tab_tv);
                textView.setText(tabTitles.get(position));
                if (position == 0) {
                    hotTabIcon = imageView;
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_category_hot_selected));
                } else if (position == 1) {
                    newTabIcon = imageView;
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_category_new_unselected));
                }
                return pagerView;
            }
        });
        // The pager needs its adapter before tabLayout.setViewPager, because SmartTabLayout builds
        // its tabs from the pager's adapter.
        viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    /**
     * Set only by the tab provider in onCreate; both stay null until the tab views exist.
     */
    private ImageView newTabIcon;
    private ImageView hotTabIcon;

    /**
     * 搜索
     */
    public void onClick(View v) {
        // Only the search id is handled; clicks from any other view fall through and do nothing.
        switch (v.getId()) {
            case R.id.rank_search:
                Intent intent = SearchActivity.newIntent(this);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, swiping to page 1 makes the new icon selected and the hot icon unselected.
        // Positions other than 0 and 1 leave both icons as they are.
        if (position == 0) {
            hotTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_category_hot_selected));
            newTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_category_new_unselected));
        } else if (position == 1) {
            hotTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_category_hot_unselected));
            newTabIcon.setImageDrawable(getResources().getDrawable(R.drawable.mkz_ic_category_new_selected));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the prebuilt fragment list instead of creating fragments on demand, so each page
     * keeps the instance made in onCreate.
     */
    private class CategoryPagerAdapter extends TaggedFragmentPagerAdapter {

        List<CategoryComicListFragment> fragments;

        CategoryPagerAdapter(FragmentManager fm, List<CategoryComicListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when the list is null or empty; getCount reports 0 in that case, so the
            // pager never asks for a position.
            return ListUtils.isNotEmpty(fragments) ? fragments.get(position) : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return ListUtils.isNotEmpty(fragments) ? fragments.size() : 0;
        }
    }
}
