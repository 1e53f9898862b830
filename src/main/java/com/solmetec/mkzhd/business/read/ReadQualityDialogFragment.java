/*
 * Dialog that lets the user choose one image quality from every PageImageLoader.ImageQuality
 * constant. The "type" argument decides which preference is used: type 1 reads and writes the read
 * quality, and any other value uses the cache quality. onCreate reads the type. onViewCreated then
 * loads the stored quality from ReadPrefs, finds its row index and builds the adapter. Tapping a
 * row moves the highlight and dismisses the dialog; if the choice differs from the initial one, it
 * is saved and the listener found in onAttach is told.
 */
package com.solmetec.mkzhd.business.read;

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

import com.umeng.umzid.cache.HeaderFooterAdapter;
import com.umeng.umzid.cache.PageImageLoader;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BaseDialogFragment;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Description: 阅读/缓存质量选择对话框
 */
public class ReadQualityDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    //清晰度类型
    private int qualityType;
    //初始清晰度
    private PageImageLoader.ImageQuality initialQuality;
    //选择的清晰度
    private PageImageLoader.ImageQuality selectedQuality;
    //清晰度监听器
    private QualityChangeListener listener;
    //适配器
    private QualityAdapter adapter;

    /**
     * Builds the cache-quality picker. Besides the type, the arguments carry gravity, height and
     * width, with the width set to three fifths of the screen; for example, a 1080 px wide screen
     * gives 1080 * 3 / 5 = 648 px.
     */
    public static ReadQualityDialogFragment newTypeTwoInstance(Context context) {
        ReadQualityDialogFragment fragment = new ReadQualityDialogFragment();
        Bundle args = new Bundle();
        //type为2表示缓存
        args.putInt("type", 2);
        args.putInt("gravity", Gravity.CENTER);
        args.putInt("height", FrameLayout.LayoutParams.WRAP_CONTENT);
        args.putInt("width", DensityUtils.getScreenWidth(context) * 3 / 5);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 选取清晰度的Fragment
     */
    public static ReadQualityDialogFragment newTypeOneInstance(Context context) {
        // Uses the same layout arguments as the type-two factory, but type 1 makes the dialog show
        // the read-clarity title and use the read-quality preference.
        ReadQualityDialogFragment fragment = new ReadQualityDialogFragment();
        Bundle args = new Bundle();
        //type为1表示 选取清晰度
        args.putInt("type", 1);
        args.putInt("gravity", Gravity.CENTER);
        args.putInt("height", FrameLayout.LayoutParams.WRAP_CONTENT);
        args.putInt("width", DensityUtils.getScreenWidth(context) * 3 / 5);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looks for the listener on the host activity first, then on the parent fragment, then on
        // the target fragment. If none of them implements the interface, listener stays null and a
        // change is saved but not announced.
        if (context instanceof QualityChangeListener) {
            //如果Activity实现了回调接口，将Activity设置为监听器
            listener = (QualityChangeListener) context;
        } else if (getParentFragment() instanceof QualityChangeListener) {
            listener = (QualityChangeListener) getParentFragment();
        } else if (getTargetFragment() instanceof QualityChangeListener) {
            listener = (QualityChangeListener) getTargetFragment();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            //点击关闭按钮，关闭Dialog
            dismiss();
        } else if (v.getId() == R.id.container) {
            // The tag is the adapter position that bindItem stores on each row container.
            Integer position = (Integer) v.getTag();
            adapter.setSelectedPosition(position);
            // Read back from the adapter after the update, so selectedQuality matches the row that
            // was tapped.
            selectedQuality = adapter.getSelectedQuality();
            dismiss();
            // initialQuality was loaded in onViewCreated, so tapping the quality that is already
            // active only closes the dialog, with nothing saved and no callback.
            if (!selectedQuality.equals(initialQuality)) {
                //如果选中的清晰度和初始的不一样，通知监听器
                if (qualityType == 1) {
                    //保存阅读清晰度
                    ReadPrefs.setReadQuality(getContext(), selectedQuality);
                } else {
                    //保存缓存清晰度
                    ReadPrefs.setCacheQuality(getContext(), selectedQuality);
                }

                if (listener != null) {
                    listener.onQualityChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            //获取Fragment参数
            qualityType = args.getInt("type", 1);
        } else {
            qualityType = 1;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_quality, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer calls back into it.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.tv_dialog_title);
        if (qualityType == 1) {
            title.setText(R.string.read_switch_clarity);
        } else {
            title.setText(R.string.cache_clarity_selected);
        }
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.rv_quality_list);
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        List<PageImageLoader.ImageQuality> qualityList
                = Arrays.asList(PageImageLoader.ImageQuality.values());
        // initialPosition becomes the index of initialQuality in values() order; for example, if
        // it equals the second constant, the loop increments once and then breaks, giving 1.
        int initialPosition = 0;
        //获取图片清晰度设置
        if (qualityType == 1) {
            initialQuality = ReadPrefs.getReadQuality(context);
        } else {
            initialQuality = ReadPrefs.getCacheQuality(context);
        }
        for (PageImageLoader.ImageQuality quality : qualityList) {
            if (quality.equals(initialQuality)) {
                break;
            } else {
                initialPosition++;
            }
        }
        adapter = new QualityAdapter(qualityList, initialPosition);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adapter with one row per quality that remembers a single selected index, which drives each
     * row's background and check mark.
     */
    private class QualityAdapter extends HeaderFooterAdapter<PageImageLoader.ImageQuality, QualityViewHolder> {
        //选中的项的位置
        private int selectedPosition = 0;

        public QualityAdapter(List<PageImageLoader.ImageQuality> qualityList, int initialPosition) {
            super(qualityList);
            selectedPosition = initialPosition;
        }

        public PageImageLoader.ImageQuality getSelectedQuality() {
            return getItem(selectedPosition);
        }

        public void setSelectedPosition(int position) {
            // Only a real change of index rebinds the rows, and then only the old and the new row,
            // so the highlight moves without refreshing the whole list.
            if (selectedPosition != position) {
                int oldPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(oldPosition);
                notifyItemChanged(selectedPosition);
            }
        }

        @Override
        protected void bindItem(QualityViewHolder holder, PageImageLoader.ImageQuality entity, int i, int viewType) {
            holder.nameView.setText(entity.getLabel());
            // SD, HD and FLUENT each get their own description string.
            switch (entity) {
                case SD:
                    holder.descView.setText(R.string.read_quality_sd_desc);
                    break;
                case HD:
                    holder.descView.setText(R.string.read_quality_hd_desc);
                    break;
                case FLUENT:
                    holder.descView.setText(R.string.read_quality_fluent_desc);
                    break;
            }
            // The selected row gets one background resource and a visible check mark. Every other
            // row gets a second background and an INVISIBLE check, which keeps the check's layout
            // space so the rows stay aligned.
            if (selectedPosition == i) {
                holder.container.setBackgroundResource(2131231620);
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.container.setBackgroundResource(2131231619);
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            // The fragment is the click listener for every row, and the tag lets onClick tell
            // which row was tapped.
            holder.container.setTag(i);
            holder.container.setOnClickListener(ReadQualityDialogFragment.this);
        }

        @Override
        protected QualityViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.stub_item_quality, parent, false);
            return new QualityViewHolder(view);
        }
    }

    /**
     * Caches the container, name, description and check-mark views of one stub_item_quality row.
     */
    private static class QualityViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView nameView;
        TextView descView;
        ImageView checkView;

        public QualityViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            nameView = itemView.findViewById(R.id.tv_quality_name);
            descView = itemView.findViewById(R.id.tv_quality_desc);
            checkView = itemView.findViewById(R.id.iv_checked);
        }
    }

    /**
     * Called after a changed quality has been saved to ReadPrefs; it passes no argument.
     */
    public interface QualityChangeListener {
        void onQualityChanged();
    }
}
