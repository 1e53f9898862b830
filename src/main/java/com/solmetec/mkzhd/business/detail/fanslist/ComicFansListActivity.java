/*
 * Opens the ranking screen of one comic on a chosen tab. onCreate builds one fragment and one
 * indicator tab per rank type in a single loop, so fragment positions and tab positions always
 * match. It finds the tab whose rank type equals the requested one, and the indicator is bound to
 * the pager with that tab selected.
 */
package com.solmetec.mkzhd.business.detail.fanslist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.common.views.pageindicator.MkzPageIndicatorLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The rankings of one comic in three tabs: fans (activity), monthly-ticket votes and gifts.
 * Each tab is a ComicFansListFragment of that rank type.
 */
public class ComicFansListActivity extends BaseToolBarActivity {

    private static final String EXTRA_COMIC_ID = "extra_comic_id";
    private static final String EXTRA_COMIC_NAME = "extra_comic_name";
    private static final String EXTRA_RANK_TYPE = "extra_rank_type";
    /** Rank types of the tabs, in tab order: 1 fans, 2 tickets, 3 gifts. */
    private static final int[] RANK_TYPES = {1, 2, 3};
    /**
     * Titles are paired with RANK_TYPES by index, so both arrays must keep the same order and
     * length.
     */
    private static final String[] TAB_TITLES = {"粉丝榜", "月票榜", "打赏榜"};

    public static Intent createIntent(Context context, String comicId, String comicName) {
        // Opens on the fans tab, rank type 1.
        return newIntent(context, comicId, comicName, 1);
    }

    /**
     * @param rankType the tab to open on: 1 fans, 2 tickets, 3 gifts
     */
    public static Intent newIntent(Context context, String comicId, String comicName, int rankType) {
        Intent intent = new Intent(context, ComicFansListActivity.class);
        intent.putExtra(EXTRA_COMIC_ID, comicId);
        intent.putExtra(EXTRA_COMIC_NAME, comicName);
        intent.putExtra(EXTRA_RANK_TYPE, rankType);
        return intent;
    }

    public static Intent createIntentWithTab(Context context, String comicId, String comicName, int rankType) {
        return newIntent(context, comicId, comicName, rankType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_comic_fans_list);
        String comicId = getIntent().getStringExtra(EXTRA_COMIC_ID);
        setTitle(getIntent().getStringExtra(EXTRA_COMIC_NAME));
        // Defaults to 1, the fans tab, when the extra is missing.
        int rankType = getIntent().getIntExtra(EXTRA_RANK_TYPE, 1);

        final List<Fragment> fragments = new ArrayList<>();
        MkzPageIndicatorLayout indicator = (MkzPageIndicatorLayout) findViewById(R.id.fans_indicator);
        // Stays 0 when the requested rank type matches no entry, so an unknown type opens the
        // first tab; for example, rankType 3 selects index 2.
        int currentItem = 0;
        for (int i = 0; i < RANK_TYPES.length; i++) {
            fragments.add(ComicFansListFragment.newInstance(comicId, RANK_TYPES[i], null));
            indicator.addTab(TAB_TITLES[i]);
            if (RANK_TYPES[i] == rankType) {
                currentItem = i;
            }
        }
        ViewPager pager = (ViewPager) findViewById(R.id.fans_pager);
        // A limit of two, with three tabs, keeps every fragment alive, so switching tabs does not
        // rebuild their lists.
        pager.setOffscreenPageLimit(RANK_TYPES.length - 1);
        // All fragments are created up front, and getItem returns those same instances instead of
        // building new ones per position.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        indicator.setViewPager(pager, currentItem);
    }
}
