/*
 * Base for adapters that hold a list and give views to a pager. It supplies the count, the rule
 * that a page's object is its view, and removal of that view. instantiateItem is left to
 * subclasses, which must add the view to the container and return it so that isViewFromObject and
 * destroyItem match.
 */
package com.solmetec.mkzhd.common.views.autopager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Base adapter of the looping banners: getCount() is the real item count, LoopViewPager repeats it. */
public abstract class LoopPagerAdapter<T> extends PagerAdapter {

    protected final Context context;
    /** The real items; subclasses map a page position onto it modulo getCount(). */
    protected final List<T> sharedDetailJson;

    public LoopPagerAdapter(Context context, List<T> items) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.sharedDetailJson = items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return sharedDetailJson.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }
}
