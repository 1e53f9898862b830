/*
 * A dialog anchored at the bottom that tells the user how many collected comics have updates and
 * lists those comics in a horizontal row. newInstance packs the update list into the arguments and
 * onCreate reads it back. onViewCreated finds the views and calls setupViews, which colours the
 * count in the headline and attaches an adapter over the list. Tapping a comic dismisses the
 * dialog, opens its detail screen and reports the view to the server. The go button notifies a
 * host that implements CollectUpdateListener, and the static shouldShow and markShown keep a
 * day-of-year value in preferences.
 */
package com.umeng.umzid.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.ColorInt;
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

import com.solmetec.library.base.bean.BaseResult;
import com.solmetec.library.base.bean.ComicBean;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.bean.CollectUpdateList;
import com.solmetec.mkzhd.business.detail.ComicDetailActivity;
import com.solmetec.mkzhd.business.user.UserManager;
import com.solmetec.mkzhd.common.utils.CommonUtils;
import com.solmetec.mkzhd.common.utils.DensityUtils;

import java.util.Calendar;
import java.util.List;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class CollectUpdateDialog extends LifecycleDialogFragment implements View.OnClickListener {

    private TextView countText;
    private RecyclerView recyclerView;

    private CollectUpdateList updateList;

    public CollectUpdateDialog() {
    }

    /**
     * Create the dialog only this way. onCreate reads update_list from the arguments without
     * checking for null.
     */
    public static CollectUpdateDialog newInstance(CollectUpdateList updateList) {
        CollectUpdateDialog instance = new CollectUpdateDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("gravity", Gravity.BOTTOM);
        arguments.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        arguments.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        arguments.putSerializable("update_list", updateList);
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        updateList = (CollectUpdateList) getArguments().getSerializable("update_list");
    }

    /**
     * Set only when the hosting context implements CollectUpdateListener, and cleared on detach.
     * While it is null, the go button just closes the dialog.
     */
    private CollectUpdateListener listener3;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CollectUpdateListener) {
            listener3 = (CollectUpdateListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener3 = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_collect_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countText = (TextView) view.findViewById(R.id.tv_num);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        view.findViewById(R.id.btn_go).setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        setupViews();
    }

    /**
     * Needs updateList from onCreate and the views found in onViewCreated, so it must run after
     * both.
     */
    private void setupViews() {
        final Context context = getContext();
        final String countStr = String.valueOf(updateList.getCount());
        String str = String.format("你收藏的漫画有%s部更新啦~", countStr);
        SpannableString spannableString = new SpannableString(str);
        @ColorInt int color = ContextCompat.getColor(context, R.color.mkz_red);
        // The template text has no digits, so indexOf lands on the inserted count. For a count of
        // 12 the span runs from index 7 to the exclusive end 9, covering the two digits.
        int index = str.indexOf(countStr);
        spannableString.setSpan(new ForegroundColorSpan(color), index, index + countStr.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        countText.setText(spannableString);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);

        final List<ComicBean> list = updateList.getList();
        final int margin = DensityUtils.dp2px(context, 17.5f);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The first item gets the margin on both sides and every later item only on its
                // right. The row therefore starts and ends with one margin, and neighbouring items
                // are one margin apart.
                if (position == 0) {
                    outRect.set(margin, 0, margin, 0);
                } else {
                    outRect.set(0, 0, margin, 0);
                }
            }
        });

        UpdateListAdapter adapter = new UpdateListAdapter(context, list);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Dismisses first, then starts ComicDetailActivity with the comic id. It then reports the view
     * through setComicLook with the user's uid and sign.
     */
    private void openComic(ComicBean comic) {
        dismiss();
        Context context = getContext();
        final String comicId = comic.getComicId();
        context.startActivity(ComicDetailActivity.newIntent(comicId));

        UserManager um = UserManager.getInstance();
        // The request runs on the io scheduler and delivers on the main thread. Both the success
        // and error callbacks have empty bodies, so neither outcome changes anything on screen.
        ApiManager.getInstance(context)
                .setComicLook(um.getUid(), um.getSign(), comicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1() {
            @Override
            public void call(Object o) {
                onResult((BaseResult)o);
            }
            public void onResult(BaseResult result) {
            }
        }, new Action1() {
            @Override
            public void call(final Object o) {
                onError((Throwable)o);
            }
            public void onError(Throwable throwable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons use dismissAllowingStateLoss, so a click that comes after the host has
        // saved its state does not throw. Only btn_go also calls the listener.
        if (id == R.id.btn_close) {
            // 关闭
            dismissAllowingStateLoss();
        } else if (id == R.id.btn_go) {
            // 去看
            dismissAllowingStateLoss();
            if (listener3 != null) {
                listener3.onGoClicked();
            }
        }
    }

    private class UpdateListAdapter extends RecyclerView.Adapter<UpdateViewHolder> {

        private final Context context;
        private final List<ComicBean> comics;

        public UpdateListAdapter(Context context, List<ComicBean> comics) {
            this.context = context;
            this.comics = comics;
        }

        @Override
        public UpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.mkz_collect_update_item, parent, false);
            return new UpdateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UpdateViewHolder holder, int position) {
            final ComicBean comic = comics.get(position);
            holder.nameView.setText(comic.getComicName());
            // An empty chapter number hides the label with INVISIBLE rather than GONE, so the
            // label keeps its space in the cell layout.
            if (TextUtils.isEmpty(comic.getChapterNum())) {
                holder.chapterView.setVisibility(View.INVISIBLE);
            } else {
                holder.chapterView.setVisibility(View.VISIBLE);
                holder.chapterView.setText(context.getString(R.string.mkz_update_chapter_to,
                        CommonUtils.formatNumber(comic.getChapterNum())));
            }

            // Here the suffix is added to the cover URL by appendSuffixForUrl before a plain load,
            // and the 3:4 placeholder shows meanwhile.
            PageImageLoader.load(context, PageImageLoader.appendSuffixForUrl(comic.getCover(),
                    "!cover-200-x"), R.drawable.mkz_bg_loading_img_3_4, holder.coverView);

            // The listener is replaced on every bind, so it always captures the comic now at this
            // position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComic(comic);
                }
            });
        }
        
        @Override
        public int getItemCount() {
            return comics.size();
        }
    }

    private static class UpdateViewHolder extends RecyclerView.ViewHolder {

        final ImageView coverView;
        final TextView chapterView;
        final TextView nameView;

        public UpdateViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.image);
            chapterView = (TextView) itemView.findViewById(R.id.chapter);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }

    // Shown at most once per day of the year
    public static boolean shouldShow(Context c) {
        // Compares only the day number, so this returns true unless markShown has already stored
        // today's day of the year.
        int day = CalendarUtils.getInstance().get(Calendar.DAY_OF_YEAR);
        return Prefs.getPreferences(c).getInt("mkz_collect_update_show",
                0) != day;
    }

    /**
     * Writes today's day of the year under the same key that shouldShow reads, so shouldShow
     * returns false for the rest of that day.
     */
    public static void markShown(Context c) {
        SharedPreferences sp = Prefs.getPreferences(c);
        int day = CalendarUtils.getInstance().get(Calendar.DAY_OF_YEAR);
        sp.edit().putInt("mkz_collect_update_show", day).apply();
    }

    /**
     * The host activity implements this to react to the go button; onAttach picks it up.
     */
    public interface CollectUpdateListener {
        void onGoClicked();
    }
}
