/*
 * Feeds the emotion pager its fragments straight from the list given to the constructor, which is
 * kept as is rather than copied, so every position passed in must be below that list's size.
 */
package com.solmetec.mkzhd.emtion;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, one per emotion group.
 */
public class EmotionFragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public EmotionFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
