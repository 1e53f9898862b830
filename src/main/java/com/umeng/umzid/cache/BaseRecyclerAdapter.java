/*
 * Base RecyclerView adapter for a single row layout. onCreateViewHolder inflates getLayoutId()
 * into a BaseViewHolder, and onBindViewHolder hands the item at that position to the subclass's
 * bindItem. The list is held by reference, so one passed to the constructor is shared with the
 * caller, and addItems, setItems and clearItems change it in place and notify.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {
    protected List<T> items = new ArrayList<>();
    protected Context context;

    public BaseRecyclerAdapter(List<T> items, Context context) {
        this.context = context;
        // A null list becomes an empty one, so the later add and clear calls need no null checks.
        this.items = items == null ? new ArrayList<>() : items;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        bindItem(holder, items.get(position));
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(BaseViewHolder holder, T item);

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindHolder((BaseViewHolder) vh, position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void addItems(List<T> t) {
        if (t != null && t.size() > 0) {
            items.addAll(t);
            // The new rows start where the old list ended: with 3 items and 2 added, size is 5, so
            // start is 5 - 2 = 3 and count is 2.
            notifyItemRangeInserted(items.size() - t.size(), t.size());
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void clearItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(List<T> t) {
        // Copying first matters when t is this same list, for example from getItems(), because
        // clearing items would otherwise empty the source before addAll.
        List<T> temp = t == null ? new ArrayList<>() : new ArrayList<>(t);
        items.clear();
        items.addAll(temp);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(v);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The first lookup of an id searches the row with findViewById, and later lookups return
         * the cached view; the cast is unchecked, so a wrong L fails at the caller.
         */
        public <L extends View> L findView(int id) {
            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }
            return (L) v;
        }
    }
}
