/*
 * Shows the user's book lists in a two-page ViewPager under the tabs "我的收藏" and "我创建的", with its
 * own header because the toolbar is hidden. The add button opens CreatBookListActivity for a
 * result when a user is logged in. A RESULT_OK result reloads page 1 through createdFragment,
 * which the pager adapter keeps pointing at the live instance.
 */
package com.solmetec.mkzhd.booklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.umzid.cache.TaggedFragmentPagerAdapter;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.user.LoginActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout;

/**
 * 我的书单
 */
public class MyBookListActivity extends BaseToolBarActivity implements View.OnClickListener {
    MkzPageIndicatorLayout tabLayout;
    private ViewPager viewPager;
    private MyBookListPagerAdapter pagerAdapter;
    /**
     * Fragment for page 1. It is set both when getItem creates it and when instantiateItem returns
     * a fragment the FragmentManager restored. It stays null until page 1 has been instantiated.
     */
    BookListFragment createdFragment;
    private ImageView backButton;
    private ImageView addButton;

    public static Intent newIntent(Context context) {
        return new Intent(context, MyBookListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDividerVisible(false);
        getToolbar().setVisibility(View.GONE);
        this.setContentView(R.layout.mkz_mine_book_list_layout);
        // init view
        tabLayout = (MkzPageIndicatorLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        addButton = (ImageView) findViewById(R.id.book_mine_add);
        backButton = (ImageView) findViewById(R.id.book_mine_back);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // set adapter
        pagerAdapter = new MyBookListPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // set tab layout
        tabLayout.addTab("我的收藏");
        tabLayout.addTab("我创建的");

        // The second argument selects the first tab as the starting page.
        tabLayout.setViewPager(viewPager, 0);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.book_mine_back) {
            finish();
        } else if (view.getId() == R.id.book_mine_add) {
            if (UserManager.getInstance().isLoggedIn()) {
                // The request code 0x10 must match the one checked in onActivityResult.
                startActivityForResult(CreatBookListActivity.newIntent(this), 0x10);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x10) {
            // After a recreation the pager may not have built its pages yet; the restored page
            // then loads by itself.
            if (resultCode == Activity.RESULT_OK && createdFragment != null) {
                // The page reloads only on RESULT_OK, so a cancelled creation leaves the list as
                // it was.
                createdFragment.reload();
            }
        }
    }

    class MyBookListPagerAdapter extends TaggedFragmentPagerAdapter {

        public MyBookListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count is fixed at two pages. getItem sends every position other than 0 to the
            // createdFragment branch.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = BookListFragment.newInstance(BookListFragment.userBooksType);
            } else {
                // Reuses an existing instance, so the field and the page never diverge when
                // getItem is called again.
                if (createdFragment == null) {
                    createdFragment = BookListFragment.newInstance(BookListFragment.userFavoritesType);
                }
                fragment = createdFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass can return a fragment the FragmentManager already holds without
            // calling getItem. The field is therefore refreshed here rather than only in getItem.
            Object item = super.instantiateItem(container, position);
            if (position == 1) {
                createdFragment = (BookListFragment) item;
            }
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 保留页面，不销毁
        }
    }
}
