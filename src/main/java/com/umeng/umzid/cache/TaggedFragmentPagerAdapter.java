/*
 * FragmentPagerAdapter that records the FragmentManager tag of each fragment it instantiates, so
 * that getFragment can later fetch the live fragment for a page by that tag. Only positions that
 * have passed through instantiateItem have a tag recorded.
 */
package com.umeng.umzid.cache;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class TaggedFragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private SparseArray<String> fragmentTags = new SparseArray<>();

    public TaggedFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The base class may return an existing fragment found by its tag instead of a new one,
        // and in either case its tag is remembered here.
        fragmentTags.put(position, fragment.getTag());
        return fragment;
    }

    public android.support.v4.app.Fragment getFragment(int position){
        return fragmentManager.findFragmentByTag(fragmentTags.get(position));
    }
}
