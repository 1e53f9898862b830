/*
 * RecyclerView adapter for one row layout whose rows report clicks to an ItemClickListener.
 * onCreateViewHolder inflates getLayoutId() into an ItemViewHolder, and onBindViewHolder sets a
 * click handler on the row before calling the subclass's bindItem with the item and its position.
 * The list passed in is kept by reference, so it is shared with the caller and the field's initial
 * empty list is replaced.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemClickAdapter<T> extends RecyclerView.Adapter {
    protected List<T> items = new ArrayList<>();
    protected Context context;
    protected ItemClickListener listener;

    public ItemClickAdapter(List<T> items, Context context) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(ItemViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindHolder((ItemViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
        return new ItemViewHolder(v);
    }

    public void bindHolder(final ItemViewHolder holder, final int position) {
        // The handler reads listener when clicked, not when bound, so a listener set after binding
        // still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured at bind time, and the size check keeps a click on an
                // emptied list from calling get.
                if (listener != null && items.size() > 0) {
                    int index = position;
                    if (index < 0)
                        index = 0;
                    listener.onItemClick(items.get(index), index);
                }
            }
        });
        bindItem(holder, items.get(position), position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        SparseArray<View> views = new SparseArray<>();

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Each id is looked up once with findViewById, and later calls are served from the
         * SparseArray cache.
         */
        public <L extends View> L findView(int id) {
            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }
            return (L) v;
        }

        public void setText2(int id, CharSequence text) {
            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }

            // An id that is not a TextView is ignored silently; setText2 shares the same cache as
            // findView.
            if (v instanceof TextView)
                ((TextView) v).setText(text);
        }
    }

    public interface ItemClickListener<T> {
        void onItemClick(T t, int position);
    }
}
