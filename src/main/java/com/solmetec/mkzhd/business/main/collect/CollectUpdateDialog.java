/*
 * Bottom-anchored dialog that shows the user's collected comics that have updates, as a horizontal
 * strip. newInstance stores the update list in the arguments, and onCreate reads it back.
 * onViewCreated then finds the views and calls setupList, which builds a title with the count
 * highlighted and binds the adapter. Tapping a comic dismisses the dialog, opens its detail screen
 * and reports it as read to the server. "View all" dismisses and notifies the host if the host
 * implements UpdateListener. The static pair shouldShowUpdate and markUpdateShown limits showing
 * to once per day-of-year, using a stored preference.
 */
package com.solmetec.mkzhd.business.main.collect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.umzid.pro.ij;
import com.umeng.umzid.pro.lj;
import com.umeng.umzid.pro.vl;
import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.library.utils.DensityUtils;
import com.solmetec.library.utils.ImageQualityUtil;
import com.solmetec.library.utils.NumberFormatUtils;
import com.solmetec.library.utils.PreferenceUtils;
import com.solmetec.library.utils.TimeUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BaseDialogFragment;
import com.solmetec.mkzhd.bean.CollectUpdateList;
import com.solmetec.mkzhd.business.detail.comicdetail.ComicDetailBaseActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.retrofit.ApiClient;

import java.util.Calendar;
import java.util.List;

/**
 * Description: 收藏更新列表
 */
public class CollectUpdateDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host context implements UpdateListener. It is cleared in
     * onDetach so the detached dialog no longer holds the host.
     */
    private UpdateListener updateListener;
    /**
     * Called from onDismiss when non-null, so it fires on every dismissal path: close, view all,
     * item tap or cancel.
     */
    private DismissCallback dismissCallback;

    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * Read from the "update_list" argument in onCreate. It must be present before onViewCreated
     * calls setupList, which reads its count and list.
     */
    private CollectUpdateList updateList;

    private static class CollectViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView chapterView;
        final TextView nameView;

        public CollectViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(com.umeng.umcrash.R.id.image);
            chapterView = (TextView) itemView.findViewById(R.id.update_txt);
            nameView = (TextView) itemView.findViewById(R.id.comic_title);
        }
    }

    /**
     * A non-static inner class, so each row's click can reach the dialog's jumpToComic.
     */
    private class UpdateAdapter extends RecyclerView.Adapter<CollectViewHolder> {
        private final Context context;
        private final List<ComicBean> comics;

        public UpdateAdapter(Context context, List<ComicBean> comics) {
            this.context = context;
            this.comics = comics;
        }

        @Override
        public void onBindViewHolder(CollectViewHolder holder, int position) {
            final ComicBean comic = comics.get(position);
            holder.nameView.setText(comic.getComicName());

            // INVISIBLE rather than GONE keeps the chapter line's space, so rows without a chapter
            // number stay the same height as the others.
            if (TextUtils.isEmpty(comic.getChapterNum())) {
                holder.chapterView.setVisibility(View.INVISIBLE);
            } else {
                holder.chapterView.setVisibility(View.VISIBLE);
                // The chapter number is formatted by NumberFormatUtils and inserted into a string
                // resource as its format argument.
                holder.chapterView.setText(context.getString(2131690211, NumberFormatUtils.format(comic.getChapterNum())));
            }
            // Appends the "!cover-200-x" suffix to the cover address before loading it into the
            // row's image view.
            String coverUrl = ImageQualityUtil.buildImageUrl(comic.getCover(), "!cover-200-x");
            ImageQualityUtil.loadImageWithFallback(context, coverUrl, 2131231025, holder.coverView);
            // The listener is set again on every bind, so a recycled holder always opens the comic
            // it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpToComic(comic);
                }
            });
        }

        @Override
        public int getItemCount() {
            return comics.size();
        }

        @Override
        public CollectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(2131427466, parent, false);
            return new CollectViewHolder(view);
        }
    }

    /**
     * Dismisses first, then opens the detail screen, then reports the comic as read using the
     * current uid and token. Both result callbacks are empty, so success and failure of the report
     * are both ignored.
     */
    private void jumpToComic(ComicBean bean) {
        dismiss();
        Context context = getContext();
        context.startActivity(ComicDetailBaseActivity.newIntent(bean.getComicId()));
        UserManager manager = UserManager.getInstance();
        ApiClient.getInstance(context).markCollectUpdateRead(manager.getUid(), manager.getToken(), bean.getComicId())
                .b(vl.d())
                .a(ij.a())
                .b(new lj<BaseResult>() {
                            @Override
                            public void call(BaseResult result) {
                            }
                        }
                        , new lj<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });
    }

    /**
     * Lets a caller learn of dismissal, whichever action caused it.
     */
    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * Implemented by the host to react to the "view all" button after the dialog has closed.
     */
    public interface UpdateListener {
        void onViewAll();
    }


    private void setupList() {
        Context context = getContext();
        // The count text is needed twice: once to build the sentence and once to find where to
        // color it.
        String countStr = String.valueOf(updateList.getCount());
        String formatStr = String.format("你收藏的漫画有%s部更新啦~", countStr);
        SpannableString str = new SpannableString(formatStr);
        int highlight = ContextCompat.getColor(context, 2131099836);
        // indexOf finds the first copy of the count, and the prefix has no digits. For example, a
        // count of 3 gives "你收藏的漫画有3部更新啦~", where "3" sits at index 7, so the span covers [7, 8).
        int index = formatStr.indexOf(countStr);
        str.setSpan(
                new ForegroundColorSpan(highlight),
                index,
                index + countStr.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        titleView.setText(str);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        final List<ComicBean> comics = updateList.getList();
        // The gap of 17.5dp is converted to pixels once and reused for every item.
        final int offset = DensityUtils.dpToPx(context, 17.5f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets the gap on both sides and every other item only on its
                // right. For three items this gives one gap at the start, one between each pair
                // and one at the end.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(offset, 0, offset, 0);
                } else {
                    outRect.set(0, 0, offset, 0);
                }
            }
        });
        UpdateAdapter adapter = new UpdateAdapter(context, comics);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement UpdateListener, "view all" just closes the dialog.
        if (context instanceof UpdateListener) {
            this.updateListener = (UpdateListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            // dismissAllowingStateLoss avoids the exception that dismiss throws when a click
            // arrives after the host has saved its state.
            this.dismissAllowingStateLoss();
        } else if (v.getId() == R.id.view_all) {
            // The dialog closes before the host is told, so the host's view-all action runs with
            // the dialog already gone.
            this.dismissAllowingStateLoss();
            if (this.updateListener != null) {
                this.updateListener.onViewAll();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        // Requires creation through newInstance. Without arguments, getArguments() is null and
        // this line throws.
        this.updateList = (CollectUpdateList) this.getArguments().getSerializable("update_list");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131427478, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        updateListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissCallback != null) {
            this.dismissCallback.onDismissed();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tip_title);
        recyclerView = (RecyclerView) view.findViewById(R.id.comic_list);
        view.findViewById(R.id.view_all).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        // Must run after both view lookups, because setupList writes to titleView and
        // recyclerView.
        setupList();
    }

    public static CollectUpdateDialog newInstance(CollectUpdateList list) {
        CollectUpdateDialog dialog = new CollectUpdateDialog();
        Bundle bundle = new Bundle();
        // Layout values stored in the arguments next to the list. This class itself reads back
        // only "update_list".
        bundle.putInt("gravity", Gravity.BOTTOM);
        bundle.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        bundle.putSerializable("update_list", list);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * 是否显示（每天首次显示）
     */
    public static boolean shouldShowUpdate(Context context) {
        // The stored value defaults to 0, which never equals a day-of-year (1 to 366), so the
        // first call on a device returns true.
        int dayOfYear = TimeUtils.getCalendar().get(Calendar.DAY_OF_YEAR);
        return PreferenceUtils.getPreferences(context).getInt("mkz_collect_update_show", 0) != dayOfYear;
    }

    /**
     * 标记收藏更新弹窗展示过
     */
    public static void markUpdateShown(Context context) {
        SharedPreferences preferences = PreferenceUtils.getPreferences(context);
        int dayOfYear = TimeUtils.getCalendar().get(Calendar.DAY_OF_YEAR);
        // Stores today's day-of-year, so shouldShowUpdate returns false until the day changes.
        // apply writes in the background, but later reads still see the new value.
        preferences.edit().putInt("mkz_collect_update_show", dayOfYear).apply();
    }
}
