/*
 * Base for ListView-style adapters that keep their own ArrayList copy of the items, so later edits
 * to the caller's list never reach the adapter. A null list is allowed and reads as zero rows, and
 * setItems and clearItems both notify observers. Subclasses get the context and a LayoutInflater
 * for building row views.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayListAdapter can handle data which type is array list
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	public ArrayListAdapter(Context context) {
		this(context, null);
	}
	
	public ArrayListAdapter(Context context, List<T> items) {
		super();
		this.context = context;
		if (null != items) {
			this.items = new ArrayList<T>(items);
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
    }

	public List<T> getItems() {
		return this.items;
	}

	public void setItems(List<T> items) {
		if (null == items) {
			this.items = null;
		} else {
			this.items = new ArrayList<T>(items);
		}
		this.notifyDataSetChanged();
	}

	public void clearItems() {
		if (null != items) {
			items.clear();
		}
		this.notifyDataSetChanged();
	}

	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;

	@Override
	public int getCount() {
		// A null list, left by the one-argument constructor or by setItems(null), counts as zero
		// rows.
		return null == items ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return (T) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id follows the slot and not the item in it.
		return position;
	}

	protected String getString2(int resId) {
		return context.getString(resId);
	}

	@SuppressWarnings("deprecation")
	protected int getColor2(int resId) {
		return context.getResources().getColor(resId);
	}

}
