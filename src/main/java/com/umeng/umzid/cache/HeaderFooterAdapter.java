/*
 * Wraps a list of items for a RecyclerView and adds an optional header row at the top, an optional
 * footer row at the bottom, and an optional empty row for when the list is empty. Adapter
 * positions become list indexes by subtracting the header row. getItemViewType reserves types 100,
 * 101 and 102 for these extra rows, and onCreateViewHolder wraps their views in
 * PlaceholderViewHolder. Subclasses build and bind ordinary rows through createItemViewHolder,
 * bindItem and getExtraItemType. Click callbacks get the item and the list index captured when the
 * row was bound.
 */
package com.umeng.umzid.cache;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * The data of ListItems
     */
    protected List<T> data;
    protected ItemClickCallback<T> clickListener;

    protected View headerView;
    protected View footerView;

    protected View emptyView;
    private boolean hasHeader;
    private boolean hasFooter;
    private boolean hasEmpty;

    public HeaderFooterAdapter(List<T> data) {
        if (data != null) {
            // Copies the caller's list, so later changes to that list do not reach the adapter
            // without a notify call.
            this.data = new ArrayList<>(data);
        } else {
            this.data = new ArrayList<>();
        }
    }

    /**
     * Set initial data to the adapter
     *
     * @param data
     */
    public void setData(List<T> data) {
        // There is no null check here, unlike in the constructor; the ArrayList copy constructor
        // throws NullPointerException on a null list.
        this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /**
     * Retrieve current data
     *
     * @return
     */
    public List<T> getData() {
        // Returns the adapter's own list, so changes made through it skip every notify call.
        return this.data;
    }

    /**
     * Add data to the adapter
     *
     * @param data
     * @param append
     */
    public void addData(List<T> data, boolean append) {
        if (append) {
            // Appending inserts at the current size; otherwise the new items go before the
            // existing ones.
            insertData(data, this.data.size());
        } else {
            insertData(data, 0);
        }
    }

    public void insertData(List<T> data, int position) {
        this.data.addAll(position, data);
        // Adapter positions are shifted by the header row. Example: with a header and 3 items,
        // inserting 2 at 0 reports rows 1 and 2 as inserted.
        notifyItemRangeInserted(getHeaderCount() + position, data.size());
        // Rebinds every row from the insertion point to the end, footer included, so the stored
        // click indexes follow the shift; in the example the range starts at 1 and covers 6 - 1 -
        // 0 = 5 rows.
        notifyItemRangeChanged(getHeaderCount() + position, getItemCount() - getHeaderCount() - position);
    }

    public void addHeader(View header) {
        // Only sets the flag and the view and makes no notify call, so the row count changes
        // without the RecyclerView being told.
        hasHeader = true;
        headerView = header;
    }

    public void addFooter(View footer) {
        hasFooter = true;
        footerView = footer;
    }

    public void addEmptyView(View empty){
        hasEmpty = true;
        emptyView = empty;
    }

    protected void bindHeader(VH holder, int position) {

    }

    protected void bindFooter(VH holder, int position) {

    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItem(VH holder, T item, int position, int itemType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 100, 101 and 102 are reserved; a null view lets the type fall through to
        // createItemViewHolder.
        if (viewType == 100 && headerView != null) {
            // The cast is unchecked, so bindHeader and bindFooter receive this
            // PlaceholderViewHolder typed as VH.
            return (VH) new PlaceholderViewHolder(headerView);
        }

        if (viewType == 101 && footerView != null) {
            return (VH) new PlaceholderViewHolder(footerView);
        }

        if (viewType == 102 && emptyView != null){
            return (VH) new PlaceholderViewHolder(emptyView);
        }

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

        // Header, footer and empty checks all run before item binding; the empty row keeps its
        // supplied view as it is.
        if (position == 0 && hasHeader) {
            bindHeader(holder, position);
        } else if (position==getItemCount()-1 && hasFooter) {
            bindFooter(holder, position);
        }else if (hasEmpty && data.isEmpty()){
            //ignore
        } else {
            int type = getItemViewType(position);
            if (type != 100 && type != 101) {
                T item = getItem(position);
                // bindItem and the click callback get the list index, not the adapter position.
                bindItem(holder, item, getDataPosition(position), type);
                bindClickListener(holder, item, getDataPosition(position));
            }
        }

    }

    public T getItem(int position) {
        int dataPos = getDataPosition(position);
        T result;
        // Clamps out-of-range indexes to the first or last item; with a header, adapter position 0
        // maps to -1 and yields the first item. An empty list reaches data.get(-1), which throws
        // IndexOutOfBoundsException.
        if (dataPos <= 0 && data != null && !data.isEmpty()) {
            result = data.get(0);
        } else if (dataPos >= data.size()) {
            result = data.get(data.size() - 1);
        } else {
            result = data.get(dataPos);
        }
        return result;
    }

    protected int getDataPosition(int rawPosition) {
        if (hasHeader) {
            return rawPosition - 1;
        } else {
            return rawPosition;
        }
    }

    protected final void bindClickListener(VH holder, final T item, final int position) {
        if (clickListener != null) {
            // Each bind replaces the row's listener and captures the item and list index current
            // at that bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, item, position);
                }
            });
        }
    }

    public int getHeaderCount() {
        return hasHeader ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Header and footer each add one row; when either one is set the empty row is never
        // counted, so an empty list shows only those rows.
        if (hasHeader && hasFooter) {
            return data.size() + 2;
        } else if (hasHeader) {
            return data.size() + 1;
        } else if (hasFooter) {
            return data.size() + 1;
        }
        // An empty list with an empty view set shows that view as its one row.
        return hasEmpty && data.isEmpty() ? 1 : data.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Footer detection depends on getItemCount, so it follows the current list size.
        if (hasHeader && position == 0) {
            return 100;
        } else if (hasFooter && position == getItemCount() - 1) {
            return 101;
        }else if (hasEmpty && data.isEmpty()){
            return 102;
        }
        // Every other row is left to subclasses, which must not return 100, 101 or 102.
        return getExtraItemType(position);
    }

    /**
     * 获取其他类型的item
     *
     * @param position
     * @return
     */
    protected int getExtraItemType(int position) {
        // Receives the raw adapter position, header row included; by default every item has type
        // 0.
        return 0;
    }

    public interface ItemClickCallback<T> {
        /**
         * position is the index into the data list.
         */
        void onItemClick(View view, T item, int position);
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Only wraps the supplied view; any header or footer content comes from bindHeader and
         * bindFooter.
         */
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
