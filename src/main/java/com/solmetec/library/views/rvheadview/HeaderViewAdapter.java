/*
 * Maps three position ranges onto one list: headers first, then the wrapped adapter's items, then
 * footers. getItemViewType tags header and footer positions with reserved negative types, and
 * onCreateViewHolder decodes them back to list indexes. Item calls pass to the wrapped adapter
 * with the header count subtracted, and its observer adds that count back when forwarding changes.
 * Header and footer holders are never bound. Grids widen them to a full row through a span lookup,
 * and staggered grids by marking them full span when attached.
 */
package com.solmetec.library.views.rvheadview;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that wraps another adapter and adds header views before its items and
 * footer views after them. Data-change notifications of the wrapped adapter are forwarded with
 * positions shifted past the headers. In a grid, headers and footers take a whole row.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Header i gets view type MIN_VALUE + i, and footer i gets MIN_VALUE / 2 + i.
    private static final int HEADER_VIEW_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE / 2;

    // List order is display order, and a view's index is what its view type encodes.
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    private RecyclerView.Adapter wrappedAdapter;

    // Registered on the wrapped adapter, it shifts every position by the current header count. For
    // example, with 2 headers an insert at wrapped position 0 is announced at 2.
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // notifyItemMoved moves one item only, so a multi-item move is reported as a full data
            // change.
            if (itemCount == 1) {
                notifyItemMoved(fromPosition + getHeadersCount(), toPosition + getHeadersCount());
            } else {
                notifyDataSetChanged();
            }
        }
    };

    public HeaderViewAdapter(RecyclerView.Adapter adapter) {
        setWrappedAdapter(adapter);
    }

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    // Moves the observer from the old adapter to the new one, so only the current adapter's
    // changes are forwarded. With null, only headers and footers remain.
    public void setWrappedAdapter(RecyclerView.Adapter adapter) {
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterAdapterDataObserver(observer);
        }
        wrappedAdapter = adapter;
        if (wrappedAdapter != null) {
            wrappedAdapter.registerAdapterDataObserver(observer);
        }
        // Everything is refreshed, since every item position may have changed.
        notifyDataSetChanged();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // The new header is the last header, just before the first item.
        notifyItemInserted(headerViews.size() - 1);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // getItemCount already includes the new footer, so the last position is where it went in.
        notifyItemInserted(getItemCount() - 1);
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    public int getFootersCount() {
        return footerViews.size();
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < headerViews.size();
    }

    public boolean isFooter(int position) {
        // Example: with 2 headers, 5 items and 1 footer, position 7 is the footer and position 8
        // is out of range.
        return position >= headerViews.size() + getWrappedCount() && position < getItemCount();
    }

    private int getWrappedCount() {
        return wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getWrappedCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return HEADER_VIEW_TYPE + position;
        }
        if (isFooter(position)) {
            // In that example, position 7 gets FOOTER_VIEW_TYPE + 7 - 2 - 5, the type of footer
            // index 0.
            return FOOTER_VIEW_TYPE + position - headerViews.size() - getWrappedCount();
        }
        // With 2 headers, list position 3 becomes wrapped position 1.
        return wrappedAdapter.getItemViewType(position - headerViews.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A type in either reserved range is turned back into a list index; any other type belongs
        // to the wrapped adapter.
        if (viewType >= HEADER_VIEW_TYPE && viewType < HEADER_VIEW_TYPE + headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - HEADER_VIEW_TYPE));
        }
        if (viewType >= FOOTER_VIEW_TYPE && viewType < FOOTER_VIEW_TYPE + footerViews.size()) {
            return new FixedViewHolder(footerViews.get(viewType - FOOTER_VIEW_TYPE));
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer views come ready-made, so there is nothing to bind.
        if (!(holder instanceof FixedViewHolder)) {
            wrappedAdapter.onBindViewHolder(holder, position - headerViews.size());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!(holder instanceof FixedViewHolder)) {
            // The payload form is forwarded as well, so partial updates reach the wrapped adapter
            // with their payloads.
            wrappedAdapter.onBindViewHolder(holder, position - headerViews.size(), payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // A plain grid gets a span lookup giving headers and footers a whole row;
        // HeaderViewGridLayoutManager already does this and ignores the call.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager
                && !(((GridLayoutManager) layoutManager).getSpanSizeLookup() instanceof FullRowSpanSizeLookup)) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            // The previous lookup is kept and still answers for the wrapped items.
            grid.setSpanSizeLookup(new FullRowSpanSizeLookup(grid, grid.getSpanSizeLookup()));
        }
        if (wrappedAdapter != null) {
            wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (wrappedAdapter != null) {
            wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof FixedViewHolder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // Staggered grids have no span lookup, so header and footer views are made full span
            // when they appear.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        } else {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof FixedViewHolder)) {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    /**
     * Holder of a header or footer view.
     */
    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            // A view can have only one parent, so it is removed from any old parent before the
            // holder takes it as itemView.
            super(detach(view));
        }

        private static View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }
    }

    /**
     * Span lookup giving headers and footers the whole row and asking the previous lookup for
     * item positions.
     */
    private class FullRowSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup itemLookup;

        FullRowSpanSizeLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup itemLookup) {
            this.grid = grid;
            this.itemLookup = itemLookup;
        }

        @Override
        public int getSpanSize(int position) {
            if (isHeader(position) || isFooter(position)) {
                // For example, with 3 spans a header or footer takes all 3.
                return grid.getSpanCount();
            }
            // Positions are shifted past the headers, so the previous lookup sees wrapped
            // positions.
            return itemLookup.getSpanSize(position - getHeadersCount());
        }
    }
}
