/*
 * Loads one day's page of the update pager as a list whose items are each a List<ComicBean>. Index
 * 0 calls getUpdateComics, and any other index calls getWeekUpdateComics with a day index computed
 * by toWeekIndex from todayWeek. The week is kept in step with the parent: a reload recomputes
 * todayWeek and notifies an OnWeekChangeListener parent when it differs from selectedWeek. The
 * parent calls setSelectedWeek, which reloads the first page only when the value changes.
 * onCreateView builds its own status views instead of calling the base, and setViewState toggles
 * them.
 */
package com.solmetec.mkzhd.business.main.update;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import rx.android.schedulers.AndroidSchedulers;
import com.umeng.umzid.cache.ArrayListAdapter;
import rx.schedulers.Schedulers;
import com.solmetec.library.base.bean.ComicBean;
import com.umeng.umzid.cache.CalendarUtils;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.base.fragment.BasePageListFragment;
import com.solmetec.mkzhd.bean.ComicBeanNoCountResult;
import com.solmetec.mkzhd.bean.HorizontalComicTwoListResult;
import com.solmetec.mkzhd.common.retrofit.ApiClient;
import com.solmetec.mkzhd.common.retrofit.ApiConstants;

import java.util.Calendar;
import java.util.List;

import rx.Observable;
import com.umeng.umzid.pro.TwoComicRowAdapter;

/**
 * Description:分页显示每日更新漫画
 */

public class ComicUpdateListFragment extends BasePageListFragment<List<ComicBean>, HorizontalComicTwoListResult,
        ComicBeanNoCountResult> {
    /**
     * Pager position given to newInstance. 0 selects the update endpoint, and any other value
     * picks a day through toWeekIndex.
     */
    private int index;
    /**
     * Week value this page last loaded for, starting from the parent's todayWeek argument.
     */
    private int selectedWeek;
    /**
     * Set in onAttach only when the parent fragment implements the interface, and cleared in
     * onDetach.
     */
    private OnWeekChangeListener weekListener;
    /**
     * Starts from the calendar in onCreate rather than from the argument, and is recomputed on
     * each reload.
     */
    private int todayWeek;

    public static ComicUpdateListFragment newInstance(int index, int todayWeek) {
        ComicUpdateListFragment comicUpdateListFragment = new ComicUpdateListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("args_index", index);
        bundle.putInt("args_today_week", todayWeek);
        comicUpdateListFragment.setArguments(bundle);
        return comicUpdateListFragment;
    }

    @Override
    protected void fetchPage(boolean reload) {
        // Only a reload recomputes the week, so loading a later page keeps the day the list
        // started with.
        if (reload) {
            todayWeek = CalendarUtils.getInstance().get(Calendar.DAY_OF_WEEK);
            // The parent rebuilds its tabs when this differs from its own week. selectedWeek is
            // not changed by this call.
            if (selectedWeek != todayWeek && weekListener != null) {
                weekListener.onWeekChanged(index, todayWeek);
            }
        }
        super.fetchPage(reload);
    }

    @Override
    protected void setViewState(int newViewState) {
        // Each case sets all four status views, and a value with no case leaves them unchanged.
        switch (newViewState) {
            case 3:
                emptyView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                listProgressView.setVisibility(View.GONE);
                break;
            case 1:
                emptyView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                listProgressView.setVisibility(View.GONE);
                break;
            case 2:
                // While the list is refreshing, the progress view is not shown and all four views
                // keep their current state.
                if (!listContainer.isRefreshing()) {
                    emptyView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    listProgressView.setVisibility(View.GONE);
                }
                break;
            case 4:
                emptyView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                listProgressView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Also overwrites todayWeek, so toWeekIndex follows the week the parent passes. A repeated
     * value makes no request.
     */
    public void setSelectedWeek(int selectedWeek) {
        if (selectedWeek != this.selectedWeek) {
            this.todayWeek = selectedWeek;
            this.selectedWeek = selectedWeek;
            reloadFirstPage();
        }
    }

    @Override
    protected ArrayListAdapter<List<ComicBean>> createAdapter() {
        return new TwoComicRowAdapter(getContext());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof OnWeekChangeListener) {
            weekListener = (OnWeekChangeListener) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt("args_index");
            selectedWeek = getArguments().getInt("args_today_week");
        }
        todayWeek = CalendarUtils.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        layoutInflater = inflater;
        contentLayout = (FrameLayout) view.findViewById(R.id.content);
        // Fields are filled from differently named factory methods: createEmptyView's view becomes
        // errorView and createErrorView's retry view becomes listProgressView.
        emptyView = createContentView(contentLayout);
        progressView = createProgressView(contentLayout);
        errorView = createEmptyView(contentLayout);
        listProgressView = createErrorView(contentLayout);
        contentLayout.addView(emptyView);
        contentLayout.addView(progressView);
        // errorView is not added to the layout here; onViewCreated makes it the list's empty view
        // instead.
        contentLayout.addView(listProgressView);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        weekListener = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listContainer.getRefreshableView().setSelector(new ColorDrawable(0));
        listContainer.setEmptyView(errorView);
    }

    /**
     * Same mapping as the parent's toWeekIndex but using this page's todayWeek, so the two agree
     * only while both hold the same week.
     */
    private int toWeekIndex(int position) {
        return 6 - (position + 7 - todayWeek) % 7;
    }

    @Override
protected View createEmptyView(ViewGroup emptyViewLayout) {
        View view = super.createEmptyView(emptyViewLayout);
        TextView tvErrorText = (TextView) view.findViewById(R.id.error_text);
        tvErrorText.setText(R.string.failure_retry_tips);
        TextView tvErrorSecondText = (TextView) view.findViewById(R.id.error_second_text);
        tvErrorSecondText.setText(R.string.failure_retry_tips_with_network);
        TextView errorAction = (TextView) view.findViewById(R.id.error_action);
        // The action button is hidden, so its retry listener runs only if the button is made
        // visible. The listener skips the retry while a refresh is in progress.
        errorAction.setVisibility(View.GONE);
        errorAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listContainer.isRefreshing()) {
                    setViewState(2);
                    onRetry();
                }
            }
        });
        return view;
    }

    @Override
    protected Observable<ComicBeanNoCountResult> requestPage(boolean reload, int page, int pageSize) {
        // REVALIDATE on reload and "no-control" otherwise. Twice the page size, 16 comics, is
        // requested because each adapter item is a List<ComicBean>.
        String reavalidate = ApiConstants.REVALIDATE;
        if (!reload) {
            reavalidate = "no-control";
        }

        if (index == 0) {

            return ApiClient.getInstance(getContext())
                    .getUpdateComics(page, pageSize * 2, reavalidate)
                    .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
        return ApiClient.getInstance(getContext())
                .getWeekUpdateComics(toWeekIndex(index), page, pageSize * 2, reavalidate)
                .compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected View createErrorView(ViewGroup errorViewLayout) {
        // Clicking anywhere on this view shows progress and retries, without the refresh check
        // used by the error action.
        View view = layoutInflater.inflate(R.layout.pull_to_loading_status_view, errorViewLayout, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewState(2);
                onRetry();
            }
        });
        return view;
    }

    @Override
    protected HorizontalComicTwoListResult parseResponse(ComicBeanNoCountResult comicBeanNoCountResult) {
        return new HorizontalComicTwoListResult(comicBeanNoCountResult);
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
    }

    @Override
    protected int getPageSize() {
        return 8;
    }

    public interface OnWeekChangeListener {
        void onWeekChanged(int id, int currentWeek);
    }

}
