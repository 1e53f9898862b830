/*
 * Binds a list of EmotionTab records to icon views in a RecyclerView and forwards taps and long
 * presses to one listener, handing it the whole list. The adapter never changes a tab's selected
 * flag itself; after whoever holds the list changes a flag, notifyTabChanged redraws that one tab.
 */
package com.solmetec.mkzhd.emtion;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmetec.mkzhd.R;

import java.util.List;

/**
 * The tab row of the emotion panel. Each tab shows its group icon and is highlighted while
 * selected; clicks are reported with the whole tab list so the host can move the selection.
 */
public class EmotionTabAdapter extends RecyclerView.Adapter<EmotionTabAdapter.TabViewHolder> {

    private final Context context;
    private final List<EmotionTab> data;
    /**
     * May stay null; both click handlers check it before calling.
     */
    private OnEmotionTabClickListener listener;

    public EmotionTabAdapter(Context context, List<EmotionTab> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnTabClickListener(OnEmotionTabClickListener listener) {
        this.listener = listener;
    }

    public List<EmotionTab> getData() {
        return data;
    }

    /** Redraws one tab after its selected flag changed. */
    public void notifyTabChanged(int position) {
        notifyItemChanged(position);
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mkz_item_emotion_tab, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        EmotionTab tab = data.get(position);
        // An empty or null url falls back to the local drawable, which may itself be null and then
        // clears the icon.
        if (TextUtils.isEmpty(tab.iconUrl)) {
            holder.iconView.setImageDrawable(tab.iconId);
        } else {
            Glide.with(context).load(tab.iconUrl).into(holder.iconView);
        }
        // The selected tab is drawn on a light grey ground.
        holder.itemView.setBackgroundColor(tab.selected ? 0xFFEEEEEE : Color.TRANSPARENT);
        // Listeners are set again on every bind, and the position is read from the holder at click
        // time, so a recycled or moved row reports where it is now rather than where it was first
        // bound; a row already removed reports RecyclerView.NO_POSITION.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition(), data);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, holder.getAdapterPosition(), data);
                }
                // The long press is always consumed, even with no listener, so it is never
                // followed by a click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;

        TabViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.emotion_tab_icon);
        }
    }

    public interface OnEmotionTabClickListener {
        void onItemClick(View view, int position, List<EmotionTab> data);

        void onItemLongClick(View view, int position, List<EmotionTab> data);
    }
}
