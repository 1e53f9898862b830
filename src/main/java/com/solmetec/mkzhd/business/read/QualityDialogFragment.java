/*
 * Shows a dialog that lists every PageImageLoader.ImageQuality value, marks the one stored in
 * ReadPrefs for either reading or caching, and saves a tapped choice. The static factories put the
 * type and the window size into the arguments, onCreate reads the type back, and onViewCreated
 * loads the current preference and builds the list. Row taps and the close button both arrive in
 * onClick, because each bound row gets the fragment as its click listener and its position as the
 * view tag. A host found in onAttach is told through QualityListener after a new value has been
 * saved.
 */
package com.solmetec.mkzhd.business.read;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.cache.HeaderFooterAdapter;
import com.umeng.umzid.cache.ScreenUtils;
import com.umeng.umzid.cache.PageImageLoader;
import com.umeng.umzid.cache.LifecycleDialogFragment;
import com.solmetec.mkzhd.R;

import java.util.Arrays;
import java.util.List;

public class QualityDialogFragment extends LifecycleDialogFragment implements View.OnClickListener {

    /**
     * 选择阅读画质
     */
    private static final int TYPE_READ_QUALITY = 1;

    /**
     * 选择缓存画质
     */
    private static final int TYPE_CACHE_QUALITY = 2;

    /**
     * Either TYPE_READ_QUALITY or TYPE_CACHE_QUALITY; it picks the title and which ReadPrefs
     * getter and setter are used.
     */
    private int type;

    /**
     * The preference value loaded in onViewCreated; onClick compares the tapped value against it
     * so an unchanged choice is not written again.
     */
    private PageImageLoader.ImageQuality currentQuality;

    private PageImageLoader.ImageQuality selectedQuality;

    /**
     * Stays null when no host implements QualityListener; the choice is then still saved but
     * nobody is notified.
     */
    private QualityListener listener;

    private QualityAdapter adapter;

    /**
     * The dialog width is three fifths of ScreenUtils.getScreenWidth(context); for example, 1080 gives 648.
     */
    public static QualityDialogFragment newReadQualityDialog(Context context) {
        QualityDialogFragment dialog = new QualityDialogFragment();
        int width = ScreenUtils.getScreenWidth(context);
        Bundle args = new Bundle();
        args.putInt("type", TYPE_READ_QUALITY);
        args.putInt("gravity", Gravity.CENTER);
        args.putInt("height", WindowManager.LayoutParams.WRAP_CONTENT);
        args.putInt("width", width * 3 / 5);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same arguments as newReadQualityDialog except the type, so this dialog reads and writes the
     * cache quality preference instead.
     */
    public static QualityDialogFragment newCacheQualityDialog(Context context) {
        QualityDialogFragment dialog = new QualityDialogFragment();
        int width = ScreenUtils.getScreenWidth(context);
        Bundle args = new Bundle();
        args.putInt("type", TYPE_CACHE_QUALITY);
        args.putInt("gravity", Gravity.CENTER);
        args.putInt("height", WindowManager.LayoutParams.WRAP_CONTENT);
        // Multiplying before the integer division truncates only once; a width of 1081 gives 3243
        // / 5 = 648.
        args.putInt("width", width * 3 / 5);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing type falls back to reading quality; any stored value other than
            // TYPE_READ_QUALITY is later treated as the cache type, since the checks only test for
            // TYPE_READ_QUALITY.
            type = args.getInt("type", TYPE_READ_QUALITY);
        } else {
            type = TYPE_READ_QUALITY;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked first, then the parent fragment, then the target fragment; the
        // first that implements QualityListener wins.
        if (context instanceof QualityListener) {
            listener = (QualityListener) context;
        } else if (getParentFragment() instanceof QualityListener) {
            listener = (QualityListener) getParentFragment();
        } else if (getTargetFragment() instanceof QualityListener) {
            listener = (QualityListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so a later callback cannot reach a host that is gone.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mkz_dialog_read_quality, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        if (type == TYPE_READ_QUALITY) {
            title.setText(R.string.mkz_select_read_quality);
        } else {
            title.setText(R.string.mkz_select_cache_quality);
        }
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.quality_recycler);
        Context context = getContext();
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Rows follow the declaration order returned by ImageQuality.values().
        List<PageImageLoader.ImageQuality> data = Arrays.asList(PageImageLoader.ImageQuality.values());
        if (type == TYPE_READ_QUALITY) {
            currentQuality = ReadPrefs.getReadQuality(context);
        } else {
            currentQuality = ReadPrefs.getCacheQuality(context);
        }
        // Finds the position of the saved value; if it is the third constant the loop breaks at 2,
        // and if it matches none the index ends at data.size(), so no row is marked.
        int selectedIndex = 0;
        for (PageImageLoader.ImageQuality quality : data) {
            if (quality.equals(currentQuality)) {
                break;
            }
            selectedIndex++;
        }
        adapter = new QualityAdapter(data, selectedIndex);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            // dismiss() is also called before the preference is saved.
            dismiss();
        } else if (v.getId() == R.id.quality_layout) {
            // The tag is the row position set in bindItem; the cast unboxes it from Integer.
            int position = (int) v.getTag();
            adapter.setSelectedIndex(position);
            selectedQuality = adapter.getSelectedQuality();
            dismiss();
            // Tapping the already saved value only closes the dialog, with no write and no
            // callback.
            if (!selectedQuality.equals(currentQuality)) {
                if (type == TYPE_READ_QUALITY) {
                    ReadPrefs.setReadQuality(getContext(), selectedQuality);
                } else {
                    ReadPrefs.setCacheQuality(getContext(), selectedQuality);
                }
                // The listener runs after the preference is written, so it can read the new value
                // from ReadPrefs.
                if (listener != null) {
                    listener.onQualityChanged();
                }
            }
        }
    }

    private static class QualityViewHolder extends RecyclerView.ViewHolder {

        View qualityLayout;

        TextView nameView;

        TextView descView;

        ImageView checkIcon;

        public QualityViewHolder(View itemView) {
            super(itemView);
            qualityLayout = itemView.findViewById(R.id.quality_layout);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            checkIcon = (ImageView) itemView.findViewById(R.id.image_select);
        }
    }

    /**
     * Inner rather than static so rows can use the enclosing fragment as their click listener; it
     * keeps the single selected position.
     */
    private class QualityAdapter extends HeaderFooterAdapter<PageImageLoader.ImageQuality, QualityViewHolder> {

        private int selectedIndex = 0;

        public QualityAdapter(List<PageImageLoader.ImageQuality> data, int selectedIndex) {
            super(data);
            this.selectedIndex = selectedIndex;
        }

        public PageImageLoader.ImageQuality getSelectedQuality() {
            return getItem(selectedIndex);
        }

        public void setSelectedIndex(int position) {
            // Only the old and new rows are redrawn; selecting the current position does nothing.
            if (selectedIndex != position) {
                int oldSelected = selectedIndex;
                selectedIndex = position;
                notifyItemChanged(oldSelected);
                notifyItemChanged(selectedIndex);
            }
        }

        protected void bindItem(QualityViewHolder viewHolder, PageImageLoader.ImageQuality quality, int position, int itemType) {
            viewHolder.nameView.setText(quality.getLabel());
            switch (quality) {
                case SD:
                    viewHolder.descView.setText(R.string.mkz_quality_sd_tip);
                    break;
                case HD:
                    viewHolder.descView.setText(R.string.mkz_quality_hd_tip);
                    break;
                case FLUENT:
                    viewHolder.descView.setText(R.string.mkz_quality_fluent_tip);
                    break;
                default:
                    break;
            }
            // INVISIBLE keeps the icon's space, so selected and unselected rows keep the same
            // layout.
            if (selectedIndex == position) {
                viewHolder.qualityLayout.setBackgroundResource(R.drawable.mkz_read_quality_bg_checked);
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.qualityLayout.setBackgroundResource(R.drawable.mkz_read_quality_bg);
                viewHolder.checkIcon.setVisibility(View.INVISIBLE);
            }
            // Position and the shared listener are set again on every bind, so a recycled row
            // reports its current position.
            viewHolder.qualityLayout.setTag(position);
            viewHolder.qualityLayout.setOnClickListener(QualityDialogFragment.this);
        }

        protected QualityViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View rootView = getLayoutInflater().inflate(R.layout.mkz_read_quality_item, parent, false);
            return new QualityViewHolder(rootView);
        }
    }

    /**
     * 通过Activity或者Fragment接受画质改变事件
     */
    public interface QualityListener {
        /**
         * Called only when the user picked a different value and it has been saved.
         */
        void onQualityChanged();
    }
}
