/*
 * BaseAdapter contract that adds refresh plus the removal of one item or of a range, leaving all
 * three to subclasses.
 */
package com.umeng.umzid.cache;

import android.widget.BaseAdapter;

public abstract class ManagedListAdapter extends BaseAdapter {

	public abstract void refresh();

	public abstract void removeAt(int index);

	public abstract void removeRange(int index, int n);
}
