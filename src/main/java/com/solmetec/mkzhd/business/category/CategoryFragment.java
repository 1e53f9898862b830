/*
 * Hosts the category screen: a search field on top and a ViewPager holding a single
 * CategoryMenuFragment page. onCreateView inflates the layout and wraps it with the status bar,
 * and onViewCreated then wires the search click and builds the pager. Tapping the search field
 * opens the search screen and records a categorySearch analytics event.
 */
package com.solmetec.mkzhd.business.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmetec.library.base.fragment.BaseRxFragment;
import com.umeng.umzid.cache.ListUtils;
import com.umeng.umzid.cache.DebugLog;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CategoryTabBean;
import com.solmetec.mkzhd.business.main.search.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseRxFragment implements View.OnClickListener {

    private TextView searchView;
    private ViewPager viewPager;

    private CategoryPagerAdapter pagerAdapter;
    /**
     * The pager adapter shares this list by reference, so any change here changes the adapter's
     * pages.
     */
    List<CategoryMenuFragment> pages = new ArrayList<>();


    public static CategoryFragment newInstance(CategoryTabBean tabInfo) {
        CategoryFragment f = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tab_info", tabInfo);
        f.setArguments(bundle);
        return f;
    }

    public CategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logDebug("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mkz_fragment_category, container, false);
        return wrapWithStatusBar(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchView = (TextView) view.findViewById(R.id.search_tv);
        searchView.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        setupPager();
    }

    private void setupPager() {
        CategoryMenuFragment fragment1  = new CategoryMenuFragment();
        // Clearing first keeps the list at one page when the view, and with it this setup, is
        // created again.
        pages.clear();
        pages.add(fragment1);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        pagerAdapter = new CategoryPagerAdapter(this.getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Only the search field registers this listener; any other id falls through unhandled.
        switch (view.getId()) {
            case R.id.search_tv:
                this.startActivity(SearchActivity.newIntent(this.getContext()));
                MobclickAgent.onEvent(this.getContext(), "categorySearch");
                break;
            default:
                break;
        }
    }


    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        List<CategoryMenuFragment> items = new ArrayList<CategoryMenuFragment>();

        public CategoryPagerAdapter(FragmentManager fm, List<CategoryMenuFragment> items) {
            super(fm);
            // The adapter keeps the caller's list itself, not a copy, and replaces its empty
            // default list with it.
            this.items = items;
        }

        @Override
        public Fragment getItem(int position) {
            return items.get(position);
        }

        /**
         * Returning POSITION_NONE makes the ViewPager treat every page as gone on
         * notifyDataSetChanged and rebuild it.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            // Reports zero pages whenever the list is null or empty.
            return ListUtils.isNotEmpty(items)? items.size() : 0;
        }

        /**
         * Leaving this empty skips the base class's removal and state saving, so a page fragment
         * stays in the child fragment manager once it is added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
