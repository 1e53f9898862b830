/*
 * Full-width dialog anchored to the bottom of the screen that lists the share targets from
 * ShareHelper in a horizontal RecyclerView, spread evenly across the screen width. onViewCreated
 * must find the RecyclerView before setupRecyclerView runs, because setup uses that field. Tapping
 * a target passes its SHARE_MEDIA to the optional callback and then dismisses the dialog, and the
 * cancel view dismisses it without a callback.
 */
package com.solmetec.mkzhd.business.social.share;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solmetec.mkzhd.common.utils.DensityUtils;
import com.solmetec.mkzhd.AppInitializer;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BaseDialogFragment;

import java.util.List;

/**
 * 分享对话框
 */

public class ShareSnsDialog extends BaseDialogFragment implements View.OnClickListener {

    private ShareAdapter shareAdapter;
    //分享Item项目点击回调
    private ShareCallback shareCallback;
    //分享平台列表
    private RecyclerView recyclerView;

    /**
     * Depends on recyclerView already being assigned; onViewCreated calls it right after the
     * lookup.
     */
    private void setupRecyclerView() {
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The target list is fetched once here, and the adapter computes its spacing from that
        // list's size.
        shareAdapter = new ShareAdapter(context, ShareHelper.getShareTargets(context));
        recyclerView.setAdapter(shareAdapter);
    }

    /**
     * 新建分享对话框
     */
    public static ShareSnsDialog newInstance() {
        ShareSnsDialog fragment = new ShareSnsDialog();
        Bundle args = new Bundle();
        args.putInt("gravity", Gravity.BOTTOM);
        args.putInt("height", FrameLayout.LayoutParams.WRAP_CONTENT);
        args.putInt("width", FrameLayout.LayoutParams.MATCH_PARENT);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置分享回调
     */
    public void setShareCallback(ShareCallback shareCallback) {
        // The callback lives only in this field and not in the arguments, so a fragment recreated
        // by the system has none, and a tap then only dismisses the dialog.
        this.shareCallback = shareCallback;
    }


    @Override
    public void onClick(View v) {
        //关闭
        if (v.getId() == R.id.tv_common_share_cancel) {
            // dismissAllowingStateLoss lets the dismissal go ahead even if the host has already
            // saved its state.
            dismissAllowingStateLoss();
            return;
        }
        Object tag = v.getTag();
        // Only share rows carry an Integer tag (set in onBindViewHolder), so clicks on any other
        // view are ignored.
        if (tag != null && tag instanceof Integer) {
            int position = (Integer) tag;
            ShareHelper.ShareTarget shareTarget = shareAdapter.getItem(position);
            //回调选中的分享平台
            if (shareCallback != null) {
                // The callback runs before the dismissal, while the fragment is still showing.
                shareCallback.onShareSelected(shareTarget.media);
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press or an outside touch can close the dialog, and neither triggers the callback.
        setCancelable(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_share_platforms);
        view.findViewById(R.id.tv_common_share_cancel).setOnClickListener(this);
        setupRecyclerView();
    }

    /**
     * 分享对话框的recyclerview适配器
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareItemViewHolder> {

        private List<ShareHelper.ShareTarget> items;
        //每个item的宽度
        private final int itemWidth;
        //各item间以及item与RecyclerView两边的间隔
        private final int itemSpacing;
        private Context context;

        public ShareAdapter(Context context, List<ShareHelper.ShareTarget> items) {
            this.items = items;
            this.context = context;
            //每个item图标宽度为75dp
            itemWidth = DensityUtils.dpToPx(context, 75f);
            //(总宽-所有item图标宽度)/(item数+1)
            itemSpacing = (AppInitializer.screenWidth - itemWidth * items.size()) / (items.size() + 1);
        }

        public ShareHelper.ShareTarget getItem(int position) {
            return items.get(position);
        }

        @Override
        public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.stub_item_share_channel, parent, false);
            return new ShareItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ShareItemViewHolder holder, int position) {
            ShareHelper.ShareTarget target = items.get(position);
            holder.nameView.setText(target.name);
            holder.iconView.setImageResource(target.iconRes);
            //设置点击事件监听回调
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(ShareSnsDialog.this);
            //根据情况设置Item的宽度和padding
            int itemCount = getItemCount();
            // With a single item, its width absorbs both side gaps; with the numbers above it
            // would be 225 + 2 * 427 = 1079 px.
            if (itemCount == 1) {
                //只有一个Item，宽度两侧各加一个itemSpacing
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                layoutParams.width = itemWidth + itemSpacing * 2;
                holder.itemView.setLayoutParams(layoutParams);
            } else {
                //多个Item，第一个和最后一个的外侧Padding等于itemSpacing一半
                final int padding = itemSpacing / 2;
                if (position == 0) {
                    //第一个items
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    layoutParams.width = itemWidth + itemSpacing + padding;
                    holder.itemView.setPadding(padding, 0, 0, 0);
                    holder.itemView.setLayoutParams(layoutParams);
                } else if (position == itemCount - 1) {
                    //最后一个items
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    layoutParams.width = itemWidth + itemSpacing + padding;
                    holder.itemView.setPadding(0, 0, padding, 0);
                    holder.itemView.setLayoutParams(layoutParams);
                } else {
                    //不是第一个也不是最后一个
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    layoutParams.width = itemWidth + itemSpacing;
                    holder.itemView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Holds the icon and label views of one share row.
     */
    private static class ShareItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(com.umeng.umcrash.R.id.image);
            nameView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Receives the platform of the tapped share target.
     */
    interface ShareCallback {
        void onShareSelected(SHARE_MEDIA target);
    }
}
